/*
 * Declares a start action and marker input passed as one String.
 */
package jp.pelveno.ar.arSample.io;

public interface ARInterface {

    public void start();
    public void setMarker(String markers);

}
