/*
 * Serializable holder for AR setup values: plane colors, marker and vertex arrays, a marker
 * description string and a marker size, on top of what ARWindow carries. Setters store the given
 * array references without copying them, so later changes to a caller's array show through the
 * getters.
 */
package jp.pelveno.ar.arSample.bean;

import java.io.Serializable;

public class ARParams extends ARWindow implements Serializable {

    private float[] colors;
    private float[] markerPointer;
    private float[] vertexPointer;
    private String markers;
    private int markerSize;

    public int getMarkerSize() {
        return markerSize;
    }

    public void setMarkerSize(int markerSize) {
        this.markerSize = markerSize;
    }

    public float[] getColors() {
        return colors;
    }

    public String getMarkers() {
        return markers;
    }

    public void setMarkers(String markers) {
        this.markers = markers;
    }

    public void setColors(float[] colors) {
        this.colors = colors;
    }

    public float[] getMarkerPointer() {
        return markerPointer;
    }

    public void setMarkerPointer(float[] markerPointer) {
        this.markerPointer = markerPointer;
    }

    public float[] getVertexPointer() {
        return vertexPointer;
    }

    public void setVertexPointer(float[] vertexPointer) {
        this.vertexPointer = vertexPointer;
    }
}
