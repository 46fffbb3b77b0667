package jp.co.cylano.scan.callback;

import android.app.Application;

import java.io.Serializable;
import java.util.HashMap;

import jp.co.cylano.ht.activity.imp.ActivityDataMethodImpl;
import jp.co.cylano.ht.application.GlobeApplication;
import jp.co.cylano.ht.script.JSExecution;
import jp.co.cylano.ht.script.colorbit.JSColorBit;
import jp.zaldafen.samplecbr.ColorBitResult;
import jp.zaldafen.samplecbr.callback.ColorBitCallBackInterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridges a ColorBit scan to the script layer: call() hands params to the script side and blocks
 * the calling thread until draw() or show() supplies a result.
 */
public class ColorBitCallBack implements Serializable,ColorBitCallBackInterface {
	private ColorBitResult result;
	Thread thread;
	/** Set by draw(), which may run before call() waits, even on the same thread. */
	private boolean answered;

	@Override
	public ColorBitResult call(final int x, final int y, String params, Application application) {
		GlobeApplication globe = (GlobeApplication) application;
		ActivityDataMethodImpl activity = (ActivityDataMethodImpl) globe.activity;
		JSExecution js = activity == null ? null : activity
				.jsExecution;
		JSColorBit jsColorBit = js == null ? null : js.jsColorBit;
		// Without an activity, script engine or ColorBit object nothing can answer, so the call
		// returns null instead of blocking.
		if (jsColorBit == null) {
			return null;
		}
		// draw() later notifies on this same thread object, so it must be stored before the script
		// side is triggered.
		thread = Thread.currentThread();
		answered = false;
		result = null;
		jsColorBit.setColorbitcallback(ColorBitCallBack.this);
		jsColorBit.scanFinishedCallBack(params);
		// block until draw() delivers the result
		try {
			synchronized(thread){
				while (!answered) {
					thread.wait();
				}
			}
		} 
		catch (InterruptedException e) {
			e.printStackTrace();
		}
		return result;
	}

	public void draw(String text, int type, int alpha, String color, String position) {
		if (text != null) {
			try {
				JSONObject para = new JSONObject(text);
				String name = para.getString("name");
				String value = para.getString("value");
				HashMap<String, String> param = new HashMap<String, String>();
				// Names are comma separated and values semicolon separated; pairs are stored only
				// when both counts match, e.g. "a,b" with "1;2" gives {a=1, b=2}, else the map
				// stays empty.
				String[] names = name.split("\\,");
				String[] values = value.split("\\;");
				if (names.length == values.length) {
					for (int i = 0; i < names.length; i++) {
						param.put(names[i], values[i]);
					}
				}
				// A type of -1 marks the show() path, which carries no alpha, colour or position.
				if(type==-1){
					this.result = new ColorBitResult(param);
				}
				else{
					this.result = new ColorBitResult(param,type,alpha,color,position);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		// Runs even when text is null or the JSON fails to parse, so the waiting caller always wakes;
		// result then stays null.
		synchronized(thread){
			answered = true;
			thread.notify();
		}
	}
	
	public void show(String text) {
		this.draw(text, -1, -1, null,null);
	}
}
