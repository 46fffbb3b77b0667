/*
 * Base for script wrappers. runOnUiThread posts to the global activity when one exists and the
 * caller is off the main thread; otherwise it runs inline.
 */
package jp.co.cylano.ht.script;

import android.os.Looper;

import jp.co.cylano.ht.application.GlobeApplication;

import org.mozilla.javascript.ScriptableObject;

public abstract class JSEntity extends ScriptableObject{
	
	public abstract String getClassName() ;
	protected  void runOnUiThread(Runnable runnable){
		if(GlobeApplication.getGlobe().activity!=null && Looper.myLooper()!=Looper.getMainLooper())
			GlobeApplication.getGlobe().activity.runOnUiThread(runnable);
		else runnable.run();;
	}
}
