/*
 * Exposes to scripts either a text Input or an Image_Button, whichever was wired in with setInput
 * or setImageButton. When imageButton is set, most setters return early and getters return fixed
 * defaults (null, 0, false or ""). Value reads come from the button's entity value or its default
 * value. Widget changes are posted through runOnUiThread. Script callbacks are stored as global
 * function names and looked up in the activity's jsExecution scope at call time. A missing
 * function, or an undefined result, counts as true. Exceptions are shown through showJSError, and
 * the boolean callbacks then return false.
 */
package jp.co.cylano.ht.script;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import jp.co.cylano.ht.activity.logicactivity.HTActivity;
import jp.co.cylano.ht.activity.logicactivity.R;
import jp.co.cylano.ht.ui.Image_Button;
import jp.co.cylano.ht.ui.Input;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.annotations.JSFunction;
import org.mozilla.javascript.annotations.JSGetter;
import org.mozilla.javascript.annotations.JSSetter;

public class JSInput extends JSEntity{
	Input input;
	Image_Button imageButton;
	/**
	 * Holds the name of a global function, not the function itself; it is resolved on each
	 * onEditFinishedCallBack.
	 */
	String onEditFinishedFunction;
	@JSSetter
	public void setText(final String text){
		// Text cannot be set on a button-backed wrapper.
		if(imageButton != null){
			return;
		}
		// Remembered here; the scan-before-validate and edit-finished callbacks reset it to null.
		this.text = text;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(input != null){
					// The filter's no-validate flag is set before setText, and the text is tagged
					// with the JSInput origin.
					input.filter.setNoValidate(true);
					input.setText(text,Input.From.JSInput.getValue());
					// Puts the cursor after the last character of the new text.
					input.input.setSelection(input.input.getText().toString().length());
				}
			}
		});
	}
	public String text;
	
	@JSFunction
	public void setOnEditFinishedListener(String function){
		onEditFinishedFunction = function;
	}

	@JSGetter
	public String getText(){
		if(imageButton != null){
			// Returns the button entity's value, or the element's default value while that is
			// null.
			return imageButton.getEntity().getValue()!=null?imageButton.getEntity().getValue():imageButton.getIe().getDefaultValue();
		}
		else{
			// format 11 shows the number with thousands separators
			 if( input.getIe().getFormat() == 11 ){
				// For example "1,234,567" is returned as "1234567".
				return input.input.getText().toString().replace(",", "");
			} else {
				return input.input.getText().toString();
			}
		}
	}
	
	@JSSetter
	public void setValue(String value){
		// setValue and setText are the same operation.
		setText(value);
	}
	
	@JSGetter
	public String getValue(){
		if(imageButton != null){
			return imageButton.getEntity().getValue()!=null?imageButton.getEntity().getValue():imageButton.getIe().getDefaultValue();
		}
		else{
			 if( input.getIe().getFormat() == 11 ){
				return input.input.getText().toString().replace(",", "");
			} else {
				return input.input.getText().toString();
			}
		}
	}
	
	private String bgColor;
	@JSSetter
	public void setBgColor(final String bgColor){
		if(imageButton != null){
			return;
		}
		this.bgColor = bgColor;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(input != null){
					try {
						// Color.parseColor accepts forms such as "#RRGGBB"; a bad string throws,
						// which is caught and reported here, but the bgColor field has already
						// been updated.
						input.input.setBackgroundDrawable(input.getBg(Color.parseColor(bgColor)));
					} catch (Exception e) {
						e.printStackTrace();
						((HTActivity)input.context).jsExecution.showJSError(e.getMessage());
					}
				}
			}
		});
	}
	
	
	@JSGetter
	public String getBgColor(){
		if(imageButton != null){
			return null;
		}
		if(bgColor == null){
			// Read from the element definition's bytes on first use and cached.
			bgColor = new String(input.getIe().getBgcolor());
		}
		return bgColor;
	}
	
	private String fgColor;
	@JSSetter
	public void setFgColor(final String fgColor){
		if(imageButton != null){
			return;
		}
		this.fgColor = fgColor;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(input != null) {
					try {
						input.input.setTextColor(Color.parseColor(fgColor));
					} catch (Exception e) {
						e.printStackTrace();
						((HTActivity)input.context).jsExecution.showJSError(e.getMessage());
					}
				}
			}
		});
	}
	
	@JSGetter
	public String getFgColor(){
		if(imageButton != null){
			return null;
		}
		if(fgColor == null && input != null){
			// Falls back to the decimal ARGB value of the current text color, e.g. opaque black
			// gives "-16777216"; getFgcolor handles this form with parseInt.
			fgColor = "" + input.input.getTextColors().getDefaultColor();
		}
		return fgColor;
	}

	@JSSetter
	public void setBgcolor(int bgcolor) {
		if(imageButton != null){
			return;
		}
		// Left-pads the hex digits to six: 255 gives "ff", then "0000ff", then "#0000ff". Values
		// above 0xFFFFFF keep their eight digits.
		String color = Integer.toHexString(bgcolor);
		if(color.length() < 6){
			int len = color.length();
			for (int i = 0; i < 6 - len; i++) {
				color = "0" + color;
			}
		}
		setBgColor("#" + color);
	}

	@JSGetter
	public int getBgcolor() {
		if(imageButton != null){
			return 0;
		}
		// Parsed as a long and narrowed so eight digits fit: "#0000ff" gives 255, and "ffffffff"
		// gives -1.
		return (int) Long.parseLong(getBgColor().replace("#",""), 16);
	}

	@JSSetter
	public void setFgcolor(int fgcolor) {
		if(imageButton != null){
			return;
		}
		String color = Integer.toHexString(fgcolor);
		if(color.length() < 6){
			int len = color.length();
			for (int i = 0; i < 6 - len; i++) {
				color = "0" + color;
			}
		}
		setFgColor("#" + color);
	}

	@JSGetter
	public int getFgcolor() {
		if(imageButton != null){
			return 0;
		}
		// A string without '#' is the decimal fallback from getFgColor.
		if(!getFgColor().startsWith("#")){
			return Integer.parseInt(getFgColor());
		}
		return (int) Long.parseLong(getFgColor().replace("#",""), 16);
	}
	
	@JSSetter
	public void setVisible(final boolean visiable){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(input != null){
					// The element stores 0 for visible and 1 for hidden, the inverse of the
					// boolean.
					input.getIe().setVisible((byte) (visiable == true ? 0:1));
					input.input.getIe().setVisible((byte) (visiable == true ? 0:1));
					// Both the inner edit field and the outer view are changed, so a later
					// getVisible, which reads the outer view, agrees.
					input.input.setVisibility(visiable==true?View.VISIBLE:View.INVISIBLE);
					input.getView().setVisibility(visiable==true?View.VISIBLE:View.INVISIBLE);
				}
				if(imageButton != null){
					imageButton.getIe().setVisible((byte) (visiable == true ? 0:1));
					imageButton.setVisibility(visiable==true?View.VISIBLE:View.INVISIBLE);
				}
			}
		});
	}
	
	@JSGetter
	public boolean getVisible() {
		if(input != null){
			// When both widgets are set, the input wins.
			return (input.getView().getVisibility() == View.VISIBLE ? true:false);
		}
		else if(imageButton != null){
			return (imageButton.getView().getVisibility() == View.VISIBLE ? true:false);
		}
		return false;
	}

	public void setInput(Input input) {
		this.input = input;
	}

	public void setImageButton(Image_Button imageButton) {
		this.imageButton = imageButton;
	}

	@JSSetter
	public void setDisable(final Boolean disable){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(input != null){
					// Disabled is stored as 1, enabled as 0, on both element definitions.
					input.getIe().setDisable((byte) (disable==true?1:0));
					input.input.getIe().setDisable((byte) (disable==true?1:0));
					if(disable){
						input.input.setEnabled((false));
						input.input.setFocusableInTouchMode(false);
						// Removing the key listener blocks typing; the enable branch restores
						// input.defaultKeyListener.
						input.input.setKeyListener(null);
						// Disabled look: a flat grey fill with a dark grey border and light text.
						GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,new int[] {Color.GRAY, Color.GRAY});
						gd.setCornerRadius(1.0f);
						gd.setStroke(2, Color.parseColor("#555555"));
						input.input.setBackgroundDrawable(gd);
						input.input.setTextColor(Color.parseColor("#eeeeee"));
						if(input.getScanButton() != null){
							input.getScanButton().setClickable(false);
						}
						if(input.getDateButton() != null){
							input.getDateButton().setClickable(false);
						}
					}else{
						input.input.setEnabled(true);
						input.input.setFocusableInTouchMode(true);
						input.input.setKeyListener(input.defaultKeyListener);
						int color = Color.WHITE;
						try {
							// On re-enable, the background comes from the element's bgcolor, with
							// '#' added if missing; white is used when parsing fails.
							String bg = new String(input.getIe().getBgcolor());
							if(!bg.startsWith("#")){
								bg = "#" + bg;
							}
							color = Color.parseColor(bg);
						} catch (Exception e) {
							e.printStackTrace();
						}
						input.input.setBackgroundDrawable(input.getBg(color));
						// Restores the element's own text color after the light disabled color.
						input.setFgcolor();
						if(input.getScanButton() != null){
							input.getScanButton().setClickable(true);
						}
						if(input.getDateButton() != null){
							input.getDateButton().setClickable(true);
						}
					}
				}
				if(imageButton != null){
					if(disable){
						imageButton.setEnabled(false);
						GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,new int[] {Color.GRAY, Color.parseColor("#777777")});
						gd.setCornerRadius(4.0f);
						imageButton.setBackgroundDrawable(gd);
					}else{
						imageButton.setEnabled(true);
						// Restores the stock button_style background.
						imageButton.setBackgroundResource(R.drawable.button_style);
					}
				}
			}
		});
	}
	
	@JSGetter
	public boolean getDisable() {
		if(input != null){
			// Read back from the widget's enabled state, not from the stored flag.
			return !input.input.isEnabled();
		}
		else if(imageButton != null){
			return !imageButton.isEnabled();
		}
		return false;
	}

	@JSSetter
	public void setAutoBadHint(int b) {
		if(imageButton != null){
			return;
		}
		// Only 1 turns it on; any other value turns it off.
		input.setExecuteAutoBadHint(b == 1);
	}

	@JSGetter
	public int getAutoBadHint() {
		if(imageButton != null){
			return 0;
		}
		return input.isExecuteAutoBadHint() ? 1 : 0;
	}

	@JSSetter
	public void setProperty(int property) {
		if(imageButton != null){
			return;
		}
		// Stored as decimal text in the barcode bytes, so setProperty(3) stores "3".
		input.getIe().setBarcode((""+property).getBytes());
	}

	@JSGetter
	public int getProperty() {
		if(imageButton != null){
			return 0;
		}
		// Returned when the stored bytes are not a decimal integer.
		int property = 65535;
		try {
			property = Integer.parseInt(new String(input.getIe().getBarcode()));
		} catch (Exception e) {}
		return property;
	}
	
	String scanBeforeValidateFunction;
	@JSFunction
	public void setOnScanBeforeValidateListener(String functionName){
		scanBeforeValidateFunction = functionName;
	}
	
	String scanFunction;
	@JSFunction
	public void setOnScanListener(String functionName){
		scanFunction = functionName;
	}
	
	String onEditFunction;
	@JSFunction
	public void setOnEditListener(String functionName){
		onEditFunction = functionName;
	}
	
	String focusChangeListener;
	@JSFunction
	public void setOnFocusChangeListener(String functionName){
		focusChangeListener = functionName;
	}
	
	String onQuickScanListener;
	
	@JSFunction
	public String getCodeType(){
		if(imageButton != null){
			return "";
		}
		return input.getCodeType();
	}

	@JSFunction
	public void setAttrValidateEnable(final int enable){
		if(imageButton != null){
			return;
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The field and the method call get the same flag.
				input.attrValidateEnable = (enable == 1)?true:false;
				input.attrValidateEnable((enable==1)?true:false);
			}
		});
	}
	
	@JSSetter
	public void setFocus(final Boolean focus){
		if(imageButton != null){
			return;
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Only true has an effect; false does not clear focus.
				if(focus){
					input.input.setFocusable(true);
					input.input.requestFocus();
				}
			}
		});
	}
	
	@JSGetter
	public Boolean getFocus(){
		if(imageButton != null){
			return false;
		}
		return input.input.isFocused();
	}
	
	@JSFunction
	public void requestFocus(){
		if(imageButton != null){
			return;
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				input.input.setFocusable(true);
				input.input.requestFocus();
			}
		});
	}
	
	/**
	 * Lets a script veto a scan before validation: the arguments are (this, type, code), the
	 * reverse of scanCallBack's order. A non-boolean result fails the cast and yields false.
	 */
	public boolean scanBeforeValidateCallBack(String code,String type){
		Context ctx = Context.getCurrentContext();
		boolean entered = false;
		if (ctx == null) {
			ctx = Context.enter();
			entered = true;
		}
		HTActivity htActivity = (HTActivity)input.context;
		// Clears the cached text before the script runs.
		text = null;
		Scriptable scope = htActivity.jsExecution.getGlobe();
		try {
			Object scanBefore = scope.get(scanBeforeValidateFunction, scope);
			// A missing global comes back as a non-function value, so no handler means the scan
			// proceeds.
			if(scanBefore == null || !(scanBefore instanceof Function)){
				return true;
			}
			Object[] params = new Object[]{ this,type,code };
			Object result  = ((Function) scanBefore).call(ctx, scope, scope, params);
			if(result instanceof Undefined ){
				return true;
			}
			return (Boolean) result;
		} catch (Exception e) {
			e.printStackTrace();
			htActivity.jsExecution.showJSError(e.getMessage());
			return false;
		} finally {
			if (entered) {
				Context.exit();
			}
		}
	}
	
	/**
	 * Calls the scan handler with (this, code, type); true from a missing handler or undefined
	 * result, and false on any error.
	 */
	public boolean scanCallBack(String code,String type){
		Context ctx = Context.getCurrentContext();
		boolean entered = false;
        if (ctx == null) {
            ctx = Context.enter();
            entered = true;
        }
        HTActivity htActivity = (HTActivity)input.context;
        Scriptable scope = htActivity.jsExecution.getGlobe();
        try {
        	Object scan = scope.get(scanFunction, scope);
        	if(scan == null || !(scan instanceof Function)){
        		return true;
        	}	
        	Object[] params = new Object[]{ this,code,type };
        	Object result = ((Function) scan).call(ctx, scope, scope, params);
        	if(result instanceof Undefined ){
				return true;
			}
        	return (Boolean) result;
		} catch (Exception e) {
			e.printStackTrace();
			htActivity.jsExecution.showJSError(e.getMessage());
			return false;
		} finally {
			if (entered) {
				Context.exit();
			}
		}
	}
	
	/**
	 * Notifies the edit handler with this and the new text; its result is ignored.
	 */
	public void editCallBack(String text){
		Context ctx = Context.getCurrentContext();
		boolean entered = false;
        if (ctx == null) {
            ctx = Context.enter();
            entered = true;
        }
        HTActivity htActivity = (HTActivity)input.context;
        Scriptable scope = htActivity.jsExecution.getGlobe();
        try {
        	Object edit = scope.get(onEditFunction, scope);
        	if(edit == null || !(edit instanceof Function)){
        		return;
        	}	
        	Object[] params = new Object[]{ this,text };
        	((Function) edit).call(ctx, scope, scope, params);
		} catch (Exception e) {
			e.printStackTrace();
			htActivity.jsExecution.showJSError(e.getMessage());
		} finally {
			if (entered) {
				Context.exit();
			}
		}
	}
	
	/**
	 * Passes the focus state to the handler as a boxed Boolean.
	 */
	public void focusChangeCallBack(boolean hasFocus){
		Context ctx = Context.getCurrentContext();
		boolean entered = false;
        if (ctx == null) {
            ctx = Context.enter();
            entered = true;
        }
        HTActivity htActivity = (HTActivity)input.context;
        Scriptable scope = htActivity.jsExecution.getGlobe();
        try {
        	Object edit = scope.get(focusChangeListener, scope);
        	if(edit == null || !(edit instanceof Function)){
        		return;
        	}	
        	Object[] params = new Object[]{ this,Boolean.valueOf(hasFocus) };
        	((Function) edit).call(ctx, scope, scope, params);
		} catch (Exception e) {
			e.printStackTrace();
			htActivity.jsExecution.showJSError(e.getMessage());
		} finally {
			if (entered) {
				Context.exit();
			}
		}
	}
	
	public boolean onEditFinishedCallBack(){
		Context ctx = Context.getCurrentContext();
		boolean entered = false;
		if (ctx == null) {
			ctx = Context.enter();
			entered = true;
		}
		// Unlike the other callbacks, this one also works for a button-backed wrapper by taking
		// the context from the button.
		HTActivity htActivity = (HTActivity)(input != null ? input.context : imageButton.getContext());
		text = null;
		Scriptable scope = htActivity.jsExecution.getGlobe();
		try {
			Object scanBefore = scope.get(onEditFinishedFunction, scope);
			if(scanBefore == null || !(scanBefore instanceof Function)){
				return true;
			}
			Object[] params = new Object[]{ this };
			Object result  = ((Function) scanBefore).call(ctx, scope, scope, params);
			if(result instanceof Undefined ){
				return true;
			}
			return (Boolean) result;
		} catch (Exception e) {
			e.printStackTrace();
			htActivity.jsExecution.showJSError(e.getMessage());
			return false;
		} finally {
			if (entered) {
				Context.exit();
			}
		}
	}
	
	@Override
	public String getClassName() {
		return "Input";
	}
}
