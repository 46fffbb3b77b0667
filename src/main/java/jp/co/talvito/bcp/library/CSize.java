package jp.co.talvito.bcp.library;

/**
 * Width and height pair, one per rotation in BarRotate.
 */
class CSize {
    private int width;
    private int height;

    public CSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
