/*
 * Maps a MarkerDTO to one of two reusable shapes, then copies the DTO's colour, offset and scale
 * onto that shape before returning it for drawing.
 */
package jp.co.jaltavik.ar.artk.render;

import jp.co.jaltavik.ar.artk.marker.MarkerDTO;
import jp.co.jaltavik.ar.artk.render.object.ISimpleObject;
import jp.co.jaltavik.ar.artk.render.object.LineBox;
import jp.co.jaltavik.ar.artk.render.object.SimplePlane;

public class RenderObjectBuilder {

    /**
     * Both shapes are built once with side 80 and shared by every call, so each call overwrites
     * the settings from the previous one.
     */
    private LineBox lineBox = new LineBox(80.0f);
    private SimplePlane plane = new SimplePlane(80.0f);

    MarkerDTO markerDto;

    public RenderObjectBuilder() {

    }

    public RenderObjectBuilder(MarkerDTO markerDto) {
        this.markerDto = markerDto;
    }

    public void setMarkerDto(MarkerDTO markerDto) {
        this.markerDto = markerDto;
    }

    public ISimpleObject getRnderObject() {
        ISimpleObject ro  = null;

        // setMarkerDto, or the constructor, must have supplied a non-null DTO before this is
        // called.
        switch (markerDto.renderType) {
            case LINEBOX :
                ro = lineBox;
                break;
            case PLANE :
            default:
                ro = plane;
                break;
        }

        ro.setColorArray(markerDto.colors);
        ro.setOffset(markerDto.offsetX, markerDto.offsetY);
        ro.setScale(markerDto.scaleX, markerDto.scaleY);

        return ro;
    }
}
