/*
 * Exposes a measuring device to Rhino scripts. The script constructor picks a device controller by
 * model name, create connects it to a normalized MAC address, and setOnManometerListener names the
 * script function for readings. The two callbacks resolve the stored function names in the page's
 * global scope and call them with one argument. Errors are printed and shown through the page's
 * script error display.
 */
package jp.co.cylano.ht.script.measurer;

import jp.co.cylano.ht.application.GlobeApplication;
import jp.co.cylano.ht.script.PageUtils;
import jp.co.cylano.measurer.IMeasurerController;
import jp.co.cylano.measurer.pm2657.PM2657Controller;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.annotations.JSConstructor;
import org.mozilla.javascript.annotations.JSFunction;

public class JSMeasurerController extends ScriptableObject{

	private PageUtils page;

	private IMeasurerController controller;

	/**
	 * Names of global script functions, not function objects; each callback looks them up again,
	 * so a function redefined in script is picked up.
	 */
	public String connBackFunction;
	public String measurerFunction;

	/**
	 * Kept for Rhino's defineClass; page and controller stay null here.
	 */
	public JSMeasurerController(){
	}

	@JSConstructor
	public JSMeasurerController(PageUtils page, String model){
		this.page = page;

		// Only the model "PM2657", in any letter case, gets a controller; any other model leaves
		// it null, so create and release do nothing.
		if(model.equalsIgnoreCase("PM2657")){
			controller = new PM2657Controller();
		}

		if(controller != null){
			controller.init(this, (GlobeApplication)page.activity.getApplication());
		}
	}

	@JSFunction
	public void create(String macAddress, String connBackFunction){

		this.connBackFunction = connBackFunction;

		if(controller != null){

			try{
				controller.connect(formatMac(macAddress));
			}catch(Exception e){
				e.printStackTrace();
				page.activity.jsExecution.showJSError(e.getMessage());
			}
		}
	}

	@JSFunction
	public void release(){
		if(controller != null){
			controller.disconnect();
			// Once released the controller is gone for good; a new script object is needed to
			// connect again.
			controller = null;
		}
	}

	@JSFunction
	public void setOnManometerListener(String measurerFunction){
		this.measurerFunction = measurerFunction;
	}

	public void connectCallback(int isConnect){
		// Reuses the Rhino Context bound to this thread if there is one, otherwise enters one here
		// and exits it on every return path below.
		Context context = Context.getCurrentContext();
		boolean entered = false;
		if (context == null) {
			context = Context.enter();
			entered = true;
		}

		// JS文件的作用范围
		Scriptable scope = this.page.activity.jsExecution.getGlobe();
		Object func = scope.get(connBackFunction, scope);
		if(func == null){
			if (entered) {
				Context.exit();
			}
			return ;
		}

		try{
			// Only a callable value is invoked, with the global scope as both scope and this.
			if (func instanceof Function) {
				Object[] args = new Object[1];
				args[0] = isConnect;
				((Function) func).call(context, scope, scope, args);
			}
		}catch(Exception e){
			e.printStackTrace();
			this.page.activity.jsExecution.showJSError(e.getMessage());
		}finally{
			if (entered) {
				Context.exit();
			}
		}
	}

	public void receiveCallback(String receiveStr){
		Context context = Context.getCurrentContext();
		boolean entered = false;
		if (context == null) {
			context = Context.enter();
			entered = true;
		}

		// JS文件的作用范围
		Scriptable scope = this.page.activity.jsExecution.getGlobe();
		Object func = scope.get(measurerFunction, scope);
		if(func == null){
			if (entered) {
				Context.exit();
			}
			return ;
		}

		try{
			if (func instanceof Function) {
				Object[] args = new Object[1];
				args[0] = receiveStr;
				((Function) func).call(context, scope, scope, args);
			}
		}catch(Exception e){
			e.printStackTrace();
			this.page.activity.jsExecution.showJSError(e.getMessage());
		}finally{
			if (entered) {
				Context.exit();
			}
		}
	}

	protected String formatMac(String mac) {
		// Expects twelve hex digits once colons are removed, so "aabbccddeeff" and
		// "aa:bb:cc:dd:ee:ff" both give "aa:bb:cc:dd:ee:ff"; fewer pairs leave "null" groups, and
		// more than six pairs overflow the array.
		mac = mac.replace(":", "");
		Object[] temps = new Object[6];

		for(int i = 0; i < mac.length(); i += 2){
			temps[i/2] = mac.substring(i, i + 2);
		}

		return String.format("%s:%s:%s:%s:%s:%s", temps);
	}

	@Override
	public String getClassName(){
		return "JSMeasurerController";
	}

}
