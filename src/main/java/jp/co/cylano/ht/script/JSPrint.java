/*
 * Exposes a print label to Rhino scripts as the "Print" class, reading and writing the wrapped
 * Print's label data and converting target and value between strings and bytes with the
 * application's charset. print and printAndRequest show the activity's progress dialog and run
 * Print.print() on a new thread, then post the result through the Handler so the follow-up work
 * runs on the Handler's thread. request builds the next page URL from the last stored result code.
 * Only the getters and functions that test print for null tolerate an unset print; the rest
 * require it.
 */
package jp.co.cylano.ht.script;

import android.os.Handler;

import java.io.UnsupportedEncodingException;

import jp.co.cylano.ht.activity.imp.ActivityDataMethodImpl;
import jp.co.cylano.ht.activity.logicactivity.HTActivity;
import jp.co.cylano.ht.application.GlobeApplication;
import jp.co.cylano.ht.ui.Print;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.annotations.JSFunction;
import org.mozilla.javascript.annotations.JSGetter;
import org.mozilla.javascript.annotations.JSSetter;

public class JSPrint extends JSEntity{
	Print print;
	/**
	 * Created with no Looper argument, so it binds to the thread that constructs this object, and
	 * posts from the worker threads below run there.
	 */
	Handler handler = new Handler();

	public JSPrint(){
	}
	
	/**
	 * ラベル種類を取得する
	 */	
	@JSGetter
	public int getType() {
		// Main type fills the high byte and second type the low byte: main 2 and second 5 give
		// 2*256+5 = 517.
		return print.getPrint().getMaintype() * 256 + print.getPrint().getSecondtype();
	}
	
	/**
	 * ラベル種類を設定する
	 * @param type
	 */	
	@JSSetter
	public void setType(int type) {
		// Inverse of getType: 517/256 = 2 and 517%256 = 5.
		print.getPrint().setMaintype((byte) (type / 256));
		print.getPrint().setSecondtype((byte) (type % 256));
	}
	
	/**
	 * get print url
	 */	
	@JSGetter
	public String getUrl() {
		return print.getPrint().getUrl();
	}
	
	/**
	 * set print url
	 */
	@JSSetter
	public void setUrl(String url) {
		print.getPrint().setUrl(url);
	}
	
	/**
	 * get Target
	 */	
	@JSGetter
	public String getTarget() {
		GlobeApplication application = (GlobeApplication) ((HTActivity)print.context).getApplication();
		String target = "";
		try {
			// Decoded with the charset named by getCode(); if that charset is unsupported the
			// stack trace is printed and "" is returned.
			target =  new String(print.getPrint().getTarget(),application.getCode());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return target;
	}
	
	/**
	 * set target
	 */	
	@JSSetter
	public void setTarget(String target) {
		GlobeApplication application = (GlobeApplication) ((HTActivity)print.context).getApplication();
		try {
			// If the charset is unsupported, the stored target is left as it was.
			print.getPrint().setTarget(target.getBytes(application.getCode()));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * get value
	 */	
	@JSGetter
	public String getValue() {
		if(print == null)return "";
		GlobeApplication application = (GlobeApplication) ((HTActivity)print.context).getApplication();
		String value = "";
		try {
			value =  new String(print.getPrint().getValue(),application.getCode());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return value;
	}
	
	/**
	 * set value
	 */	
	@JSSetter
	public void setValue(String value) {
		if( print == null)return;
		// A null or empty string is ignored, so this setter cannot clear an existing value.
		if(value == null || value.equals("")) return;
		GlobeApplication application = (GlobeApplication) ((HTActivity)print.context).getApplication();
		try {
			print.getPrint().setValue(value.getBytes(application.getCode()));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * print result content
	 */	
	@JSFunction
	public String getResultContent() {
		if( print == null)return null;
		// An empty result string is reported as null, the same as when no print is bound.
		if(!print.str_PrintResult.equals(""))
			return print.str_PrintResult;
		return null;
	}
	
	/**
	 * 印刷を実行します。
	 */	
	@JSFunction
	public void print(final Function printCallback) {
		if(print == null)return;
		HTActivity activity = ((HTActivity)print.context);
		final String printId = print.getPrint().getId();
		if(activity.jsExecution != null && activity.jsExecution.pageUtils != null){
			// Printing starts only when the page's map has this id and it maps to false; otherwise
			// nothing runs and the callback is never invoked.
			if(activity.jsExecution.pageUtils.autoPrintMap.containsKey(printId)){
				if(!activity.jsExecution.pageUtils.autoPrintMap.get(printId)){
					activity.proDialog.show();
					Runnable waitPrint = new Runnable() {
						@Override
						public void run() {
							// Blocking print call on the worker thread; the dialog is dismissed
							// and the callback invoked only after it returns.
							int resultCode = print.print();
							handler.post(new PrintCallBack(resultCode,printCallback));
						}
					};
					new Thread(waitPrint).start();
				}
			}
		}
	};
	
	/**
	 * 印刷後次のページにリクエストします。
	 * 成功:URL=xxxxx?_pr=結果コード 失敗:URL=xxxxx
	 */	
	@JSFunction
	public void printAndRequest() {
		if(print == null)return;
		final ActivityDataMethodImpl activity = (ActivityDataMethodImpl)print.context;
		final String printId = print.getPrint().getId();
		if(activity.jsExecution != null && activity.jsExecution.pageUtils != null){
			if(activity.jsExecution.pageUtils.autoPrintMap.containsKey(printId)){
				if(!activity.jsExecution.pageUtils.autoPrintMap.get(printId)){
					activity.proDialog.show();
					Runnable waitPrint = new Runnable() {
						@Override
						public void run() {
							final int resultCode = print.print();
							// Inner instance of the activity, carrying this print and its result
							// code to the Handler thread.
							ActivityDataMethodImpl.PrintResultCallBack p = activity.new PrintResultCallBack();
							p.setPrint(print);
							p.setResultCode(resultCode);
							handler.post(p);
						}
					};
					new Thread(waitPrint).start();
				}
			}
		}
	};
	
	/**
	 * 最後の印刷実行後に次のページへリクエストします。
	 * 成功:URL=xxxxx?_pr=結果コード 失敗:URL=xxxxx
	 */	
	@JSFunction
	public void request(){
		final int printResultCode = print._pr;
		HTActivity activity = ((HTActivity)print.context);
		String urlStr = print.getPrint().getUrl();
		// Example: URL "next.html" with result 0 becomes "next.html?&_pr=0", and "next.html?a=1"
		// becomes "next.html?a=1&_pr=0"; with NOT_PRINT the URL is requested unchanged.
		if(printResultCode != Print.NOT_PRINT){
			if(urlStr.indexOf("?") == -1){
				urlStr += "?";
			}
			urlStr += ("&_pr=" + printResultCode);
		}
		activity.jsExecution.pageUtils.requestUrl(urlStr,1);
	}

	/**
	 * print call back.
	 */	
	class PrintCallBack implements Runnable{
		
		Function printCallback;
		int resultCode;
		public PrintCallBack(int resultCode,Function printCallback){
			this.printCallback = printCallback; 
			this.resultCode = resultCode;
		}

		@Override
		public void run() {
			HTActivity activity = ((HTActivity)print.context);
			activity.proDialog.dismiss();
			// The dialog is dismissed even when no callback was passed.
			if(printCallback != null && printCallback instanceof Function){
				org.mozilla.javascript.Context cxt = org.mozilla.javascript.Context.getCurrentContext(); 
				boolean entered = false;
				// Reuses the thread's current Rhino context if there is one; otherwise enters one
				// and exits it in finally so the enter and exit calls stay paired.
				if(cxt == null){ cxt = org.mozilla.javascript.Context.enter(); entered = true; }
				ScriptableObject theScope = activity.jsExecution.getGlobe();
				Object[] params = new Object[2];
				params[0] = JSPrint.this;
				// The script callback receives this object and the integer result code; any
				// exception it throws is shown through showJSError instead of propagating.
				params[1] = resultCode;
				try{
					printCallback.call(cxt,theScope,theScope,params);
				}catch(Exception ex){
					activity.jsExecution.showJSError(ex.getMessage());
				}finally{
					if(entered) org.mozilla.javascript.Context.exit();
				}
			}
		}
	}

	@Override
	public String getClassName() {
		// Class name reported to Rhino for this object.
		return "Print";
	}
	
}
