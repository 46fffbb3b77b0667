package com.selnenix.sdk;

/**
 * 解析設定クラス
 */
public class AnalyzeOption {

    /**
     * 解析レベル
     */
    private int analizeLevel = 3;

    /**
     * 最大読み取り個数
     */
    private int maxCodeCount = 10;

    /**
     * 線の太さ
     */
    private int thickness = 3;

    /**
     * 座標点表示の有無
     */
    private boolean drawBasePoint = false;

    /**
     * 解析レベルを取得する。
     * 
     * @return 解析レベル
     */
    public int getAnalizeLevel() {
        return analizeLevel;
    }

    /**
     * 解析レベルを設定する。
     * 
     * @param analizeLevel 解析レベル
     */
    public void setAnalizeLevel(int analizeLevel) {
        this.analizeLevel = analizeLevel;
    }

    /**
     * 最大読み取り件数を取得する。
     * 
     * @return 最大読み取り件数
     */
    public int getMaxCodeCount() {
        return maxCodeCount;
    }

    /**
     * 最大読み取り件数を設定する。
     * 
     * @param maxCodeCount 最大読み取り件数
     */
    public void setMaxCodeCount(int maxCodeCount) {
        this.maxCodeCount = maxCodeCount;
    }

    /**
     * 線の太さを取得する。
     * 
     * @return 線の太さ
     */
    public int getThickness() {
        return thickness;
    }

    /**
     * 線の太さを設定する。
     * 
     * @param thickness 線の太さ
     */
    public void setThickness(int thickness) {
        this.thickness = thickness;
    }

    /**
     * 座標点表示の有無を取得する。
     * 
     * @return 座標点を表示する場合はtrue
     */
    public boolean isDrawBasePoint() {
        return drawBasePoint;
    }

    /**
     * 座標点表示の有無を設定する。
     * 
     * @param drawBasePoint 座標点表示の有無
     */
    public void setDrawBasePoint(boolean drawBasePoint) {
        this.drawBasePoint = drawBasePoint;
    }
}
