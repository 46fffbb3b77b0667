/*
 * Exposes a barcode-scanning screen to page scripts as the Rhino host object "ColorBit". Scripts
 * start the scanner, register global function names as listeners, and draw or show text through a
 * ColorBitCallBack that other code installs with setColorbitcallback. The scanner side calls
 * scanFinishedCallBack and closedCallBack, which look up the registered name in the script's
 * global scope and call it with the scanned string. Script errors from those calls are reported
 * through the activity's handler.
 */
package jp.co.cylano.ht.script.colorbit;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import jp.co.cylano.ht.activity.imp.ActivityDataMethodImpl;
import jp.co.cylano.ht.activity.logicactivity.HTActivity;
import jp.co.cylano.ht.script.PageUtils;
import jp.co.cylano.scan.callback.ColorBitCallBack;
import jp.zaldafen.samplecbr.ColorBitActivity;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.annotations.JSConstructor;
import org.mozilla.javascript.annotations.JSFunction;

public class JSColorBit extends ScriptableObject{
	private static final long serialVersionUID = 1L;
	
	ActivityDataMethodImpl activity  = null;
	String onScanFinishedFunction;
	String onClosedFunction;
	ColorBitCallBack colorbitcallback;

	@Override
	public String getClassName() {
		return "ColorBit";
	}

	/**
	 * Public no-argument constructor that Rhino needs when the class is registered; an object
	 * built this way has no activity until the page constructor runs.
	 */
	public JSColorBit(){}

	/**
	 * Registers this instance on the activity's script execution as jsColorBit, so the scanner
	 * callbacks reach the most recently constructed ColorBit object.
	 */
	@JSConstructor
	public JSColorBit(PageUtils page) {
		this.activity = page.activity;
		this.activity.jsExecution.jsColorBit = this;
	}

	@JSFunction
	public void setOnScanFinishedListener(String functionName) {
		this.onScanFinishedFunction = functionName;
	}

	@JSFunction
	public void drawColorBit(String text, int x, int y) {
		drawColorBitPos(text, x, y, "#000000", "bottom");
	}
	
	@JSFunction
	public void drawColorBitPos(String text, int x, int y, String color, String type) {
		// Drawing is silently dropped until a callback has been installed with
		// setColorbitcallback.
		if(colorbitcallback == null) {
			return;
		}
		colorbitcallback.draw(text, x, y, color, type);
	}

	//ColorBit的callback
	public void scanFinishedCallBack(String barcodeString) {
		// A null or empty listener name means no script function is called.
		if (onScanFinishedFunction != null
				&& !"".equals(onScanFinishedFunction)) {
			final HTActivity activity = (HTActivity)this.activity;
			// This runs on CBController's worker thread, so a Context is entered for the call.
			Context ctx = Context.enter();
			try {
				Scriptable globe = activity.jsExecution.getGlobe();
				// The name is looked up on each call, so a script that redefines the function gets
				// the new one; a value that is not a Function is ignored.
				Object found = globe.get(onScanFinishedFunction, globe);
				Function f = found instanceof Function ? (Function) found : null;
				if (f != null)
					f.call(ctx, globe, globe, new Object[] { barcodeString });
				
			} catch (final Exception e) {
				e.printStackTrace();
				// The error text is shown from a Runnable posted to the activity's handler rather
				// than from the calling thread.
				activity.handler.post(new Runnable() {
					@Override
					public void run() {
						activity.jsExecution.showJSError(e.getMessage());
					}
				});
			} finally {
				Context.exit();
			}
		}
	}
	
	@JSFunction
	public void startColorBit(String buttonText, int colorbitTime) {
		Intent intent = new Intent(activity, ColorBitActivity.class);
		intent.putExtra("button_text", buttonText);
		intent.putExtra("colorbit_time", colorbitTime);
		intent.putExtra("colorbit_isglasses", true);
		// The focus mode comes from the "setAddress" preferences and defaults to
		// "FOCUS_MODE_NORMAL" when unset.
		SharedPreferences sp = activity.getSharedPreferences("setAddress", Activity.MODE_PRIVATE);
		intent.putExtra("focus_mode", sp.getString("scan_focus_mode",  "FOCUS_MODE_NORMAL"));
		intent.putExtra("callback", new ColorBitCallBack());
		// Request code 10 identifies this scan when the activity receives the result.
		activity.startActivityForResult(intent, 10);
	}
	
	@JSFunction
	public void showColorBitInfo(String text) {
		if(colorbitcallback == null) {
			return;
		}
		colorbitcallback.show(text);
	}

	@JSFunction
	public void setOnClosedListener(String text) {
		onClosedFunction = text;
	}
	
	//ColorBit的callback
	public void closedCallBack(String barcodeString) {
		if (onClosedFunction != null
				&& !"".equals(onClosedFunction)) {
			final HTActivity activity = (HTActivity)this.activity;
			try {
				// Unlike scanFinishedCallBack, this reuses the Context stored by the script
				// execution instead of entering and exiting a new one.
				Context ctx = activity.jsExecution.getCtx();
				Scriptable globe = activity.jsExecution.getGlobe();
				Object found = globe.get(onClosedFunction, globe);
				Function f = found instanceof Function ? (Function) found : null;
				if (f != null)
					f.call(ctx, globe, globe, new Object[] { barcodeString });
				
			} catch (final Exception e) {
				e.printStackTrace();
				activity.handler.post(new Runnable() {
					@Override
					public void run() {
						activity.jsExecution.showJSError(e.getMessage());
					}
				});
			}
		}
	}

	public ColorBitCallBack getColorbitcallback() {
		return colorbitcallback;
	}

	public void setColorbitcallback(ColorBitCallBack colorbitcallback) {
		this.colorbitcallback = colorbitcallback;
	}
	

}
