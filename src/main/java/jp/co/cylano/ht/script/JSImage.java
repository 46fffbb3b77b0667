/*
 * Exposes one on-screen image to Rhino scripts. The properties mirror fields of the entity behind
 * the image: setters write straight through to it, and getters cache or re-read it. Visual changes
 * are handed to runOnUiThread and end in reViewImage or a visibility change. A click runs a script
 * function, given this wrapper as its only argument, or falls back to request(), which fetches
 * data for the entity's URL and type. setImage must come before any other call, since nearly every
 * member dereferences image.
 */
package jp.co.cylano.ht.script;

import android.view.View;

import jp.co.cylano.ht.activity.imp.ActivityDataMethodImpl;
import jp.co.cylano.ht.activity.logicactivity.HTActivity;
import jp.co.cylano.ht.ui.Image;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.annotations.JSFunction;
import org.mozilla.javascript.annotations.JSGetter;
import org.mozilla.javascript.annotations.JSSetter;

public class JSImage extends JSEntity{ 
	private static final long serialVersionUID = 1L;
	private Image image;
	/**
	 * Set by setOnClickListener or setClickHandler; while it is null, clickCallBack falls back to
	 * request().
	 */
	Function clickFunction;
	
	@JSFunction
	public void changeImage(final String name){
		// setName and reViewImage run in the same runnable, so the entity already holds the new
		// name when the image is redrawn.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setName(name);
				image.reViewImage();
			}
		});
	}

	@JSFunction
	public void changeImageMode(final int mode){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setMode(mode);
				image.reViewImage();
			}
		});
	}

	public Image getImage() {
		return image;
	}
	public void setImage(Image image) {
		this.image = image;
	}

	@Override
	public String getClassName() {
		return "Image";
	}

	private String url;
	@JSGetter
	public String getUrl() {
		if(url == null){
			// Cached after the first read; later reads return this copy, and only setUrl replaces
			// it.
			url = new String(image.getEntity().getUrl());
		}
		return url;
	}

	@JSSetter
	public void setUrl(String url) {
		this.url = url;
		image.getEntity().setUrl(this.url);
	}

	private int mode;
	@JSGetter
	public int getMode() {
		// Re-read from the entity on every call, so the field only mirrors the entity's type.
		if(mode != image.getEntity().getType()){
			mode = image.getEntity().getType();
		}
		return mode;
	}

	@JSSetter
	public void setMode(int mode) {
		this.mode = mode;
		// The entity stores a byte, so values outside -128..127 wrap; for example setMode(300)
		// stores 44.
		image.getEntity().setType((byte)this.mode);
	}

	private int x;
	@JSGetter
	public int getX() {
		if(x != image.getEntity().getX()){
			x = image.getEntity().getX();
		}
		return x;
	}

	@JSSetter
	public void setX(int x) {
		this.x = x;
		// Narrowed to a byte like mode, so setX(200) stores -56; the same holds for y, endX and
		// endY.
		image.getEntity().setX((byte)this.x);
	}

	private int y;
	@JSGetter
	public int getY() {
		if(y != image.getEntity().getY()){
			y = image.getEntity().getY();
		}
		return y;
	}

	@JSSetter
	public void setY(int y) {
		this.y = y;
		image.getEntity().setY((byte)this.y);
	}

	private int endX;
	@JSGetter
	public int getEndX() {
		if(endX != image.getEntity().getEndX()){
			endX = image.getEntity().getEndX();
		}
		return endX;
	}

	@JSSetter
	public void setEndX(int endX) {
		this.endX = endX;
		image.getEntity().setEndX((byte)this.endX);
	}

	private int endY;
	@JSGetter
	public int getEndY() {
		if(endY != image.getEntity().getEndY()){
			endY = image.getEntity().getEndY();
		}
		return endY;
	}

	@JSSetter
	public void setEndY(int endY) {
		this.endY = endY;
		image.getEntity().setEndY((byte)this.endY);
	}

	private String name;
	@JSGetter
	public String getName() {
		if(name == null){
			// Cached like url: once non-null it is not re-read, but setName refreshes it.
			name = image.getEntity().getName();
		}
		return name;
	}

	@JSSetter
	public void setName(String name) {
		this.name = name;		
		image.getEntity().setName(this.name);
	}

	@JSFunction
	public void setOnClickListener(String functionName){
        // The named global must hold a function, otherwise the cast throws; image.context must be
        // an HTActivity.
        Scriptable globe = ((HTActivity)image.context).jsExecution.getGlobe();
		clickFunction = (Function)globe.get(functionName, globe);
	}
	@JSFunction
	public void setClickHandler(Function f){
		clickFunction = f;
	}
	
	public void clickCallBack(){
		boolean entered = false;
		try {
			if(clickFunction == null){
				request();
				return;
			}
			// A Rhino Context is entered only when this thread has none, and the finally block
			// exits only in that case, keeping enter and exit balanced.
			Context ctx = Context.getCurrentContext();
	        if (ctx == null) {
	            ctx = Context.enter();
	            entered = true;
	        }
	        ScriptableObject scope = ((HTActivity)image.context).jsExecution.getGlobe();
	       	if(clickFunction != null){
	       		Object[] params = new Object[]{ this };
	       		clickFunction.call(ctx, scope, scope, params);
	       	}
		} catch (Exception e) {
			// Script and cast errors are not rethrown; they are printed and shown to the user
			// through showJSError.
			e.printStackTrace();
			((HTActivity)image.context).jsExecution.showJSError(e.getMessage());
		} finally {
			if (entered) {
				Context.exit();
			}
		}
	}
	
	@JSFunction
	public void request(){
		((ActivityDataMethodImpl)image.context).getData(image.getEntity().getUrl(),image.getEntity().getType());
	}
	
	@JSFunction
	public void flush(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				image.reViewImage();
			}
		});
	}
	@JSFunction
	public void hidden(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// INVISIBLE hides the image but keeps its layout space; show() reverses it.
				image.getView().setVisibility(View.INVISIBLE);
			}
		});
	}
	@JSFunction
	public void show(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				image.getView().setVisibility(View.VISIBLE);
			}
		});
	}
}
