/*
 * Splash settings: a display time and a url, added on top of ControlComponents.
 */
package jp.co.cylano.entity;

public class SplashEntity extends ControlComponents {
    private int time;

    private String url;

    public int getTime() {
        return time;
    }

    /**
     * Read as unsigned and clamped to 1..127: 0 becomes 1, and the byte -1 (255) becomes 127.
     */
    public void setTime(byte time) {
        this.time = time;
        this.time = this.time & 0xff;
        if (this.time < 1) {
            this.time = 1;
        }
        if (this.time > 127) {
            this.time = 127;
        }
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
