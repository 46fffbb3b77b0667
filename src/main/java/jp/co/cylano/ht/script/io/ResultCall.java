/*
 * Bridges the AR module back to the app: resultCallback hands the marker string to the ARHandler
 * and triggers its script callback, and setActivity stores the AR activity on the application.
 */
package jp.co.cylano.ht.script.io;

import android.app.Activity;
import android.app.Application;

import java.io.Serializable;

import jp.co.cylano.ht.activity.io.hander.ARHandler;
import jp.co.cylano.ht.application.GlobeApplication;
import jp.pelveno.ar.arSample.io.ARCallback;

public class ResultCall implements Serializable, ARCallback {

    @Override
    public void resultCallback(Application application, String callMarker) {
        hashCode();
        // The Application must be a GlobeApplication; otherwise this cast throws.
        ARHandler handler = (ARHandler) ((GlobeApplication) application).activity.arHander;
        handler.setCallMarker(callMarker);
        handler.executeARCallback();
    }

    @Override
    public void setActivity(Activity arActivity) {
        GlobeApplication app = ((GlobeApplication) arActivity.getApplication());
        app.arActivity = arActivity;
    }
}
