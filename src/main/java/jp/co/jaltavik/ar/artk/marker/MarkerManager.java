/*
 * Keeps a registry of MarkerDTO settings keyed by marker id, and turns the registered ids into the
 * pattern string that ARToolKit is configured with. Markers are added either as ready-made objects
 * or by id with default settings. CustomRenderer later looks them up by the id the tracker
 * reports, and getMarkerDto returns null for an id never added.
 */
package jp.co.jaltavik.ar.artk.marker;

import android.util.SparseArray;

import jp.co.jaltavik.ar.artk.render.RenderObjectType;

public class MarkerManager {

    protected int markerSize = 80;
    protected SparseArray<MarkerDTO> markerInfos;

    public MarkerManager() {
        markerInfos = new SparseArray<MarkerDTO>();
    }

    /**
     * マーカーを登録
     * @param marker
     */
    public void addMarker(MarkerDTO marker) {
        // Keyed by the DTO's own markerId; registering the same id again replaces the earlier
        // entry.
        markerInfos.put(marker.markerId, marker);
    }

    /**
     * マーカーを追加
     * @param markerId
     */
    public void addMarker(int markerId) {
        MarkerDTO mdto = createMarkerDto(markerId);
        markerInfos.put(markerId, mdto);
    }

    /**
     * マーカーを追加
     * @param markerId
     * @param renderType
     */
    public void addMarker(int markerId, RenderObjectType renderType) {
        MarkerDTO mdto = createMarkerDto(markerId);
        mdto.renderType  = renderType;
        markerInfos.put(markerId, mdto);
    }

    public MarkerDTO createMarkerDto(int markerId) {
        MarkerDTO mdto = new MarkerDTO();
        mdto.markerId = markerId;
        return mdto;
    }

    /**
     * ARTK用マーカーパターン指定文字列を取得
     * @return
     */
    public String getARTKTargetString() {
        // Example: ids 7 and 3 with size 80 give "multi_barcode;2;3,7;80", because SparseArray
        // iterates its keys in ascending order; with no markers the result is
        // "multi_barcode;0;;80".
        String markerTarget = "multi_barcode;" + String.valueOf(markerInfos.size()) + ";";
        for (int i = 0, cnt = 0; i < markerInfos.size(); i++) {
            if (cnt != 0)
                markerTarget += ",";

            markerTarget += String.valueOf(markerInfos.valueAt(i).markerId);
            cnt++;
        }
        markerTarget += ";" + String.valueOf(markerSize);

        return markerTarget;
    }

    public int getMarkerSize(){
        return markerSize;
    }

    public MarkerDTO getMarkerDto(int markerId) {
        return markerInfos.get(markerId);
    }
}
