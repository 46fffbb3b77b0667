/*
 * Receives a result string along with the Application, and is given the Activity.
 */
package jp.pelveno.ar.arSample.io;

import android.app.Activity;
import android.app.Application;

public interface ARCallback {

    public void resultCallback(Application app, String result);
    public void setActivity(Activity activity);

}
