/*
 * Wraps an on-screen Button for scripts running in Rhino. It exposes the button's colours, text,
 * visibility, disabled state, width and URL as properties, and sends each tap either to a script
 * handler or to a data request. setButton must be called first, since it links the widget back to
 * this wrapper and most members dereference button. Setters that change the view post their change
 * through runOnUiThread, while getters read the view directly. A request disposes a matching data
 * operator for an action-typed button and otherwise asks the activity to load the button's URL,
 * with an optional confirm dialog first.
 */
package jp.co.cylano.ht.script;

import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import jp.co.cylano.ht.activity.imp.ActivityDataMethodImpl;
import jp.co.cylano.ht.activity.logicactivity.BaseActivity;
import jp.co.cylano.ht.activity.logicactivity.HTActivity;
import jp.co.cylano.ht.activity.logicactivity.R;
import jp.co.cylano.ht.application.GlobeApplication;
import jp.co.cylano.ht.ui.Button;
import jp.co.cylano.ht.ui.IDataOperator;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.annotations.JSConstructor;
import org.mozilla.javascript.annotations.JSFunction;
import org.mozilla.javascript.annotations.JSGetter;
import org.mozilla.javascript.annotations.JSSetter;

public class JSButton extends JSEntity{
	Button button;
	/**
	 * Colour strings set from script; when null or empty, the getters fall back to the colours on
	 * the button's entity.
	 */
	String bgColor;
	String fgColor;
	String url;
	/**
	 * Set by confirm() and never cleared here, so once set, every later request shows the dialog.
	 */
	boolean confirm;
	String confirmInfo;
	/**
	 * The script callback; when it is null, a click performs request() instead.
	 */
	Function clickFunction;
	@JSConstructor
	public JSButton(){
		
	}
	@JSFunction
	public void setOnClickListener(String jsFunction){
		// Looks the name up in the page's global scope; a name that does not hold a function makes
		// the cast throw.
		Scriptable globe = ((HTActivity)button.context).jsExecution.getGlobe();//获取全局变量
		clickFunction = (Function)globe.get(jsFunction, globe);
	}
	@JSFunction
	public void setClickHandler(Function clickFunction)
	{
		this.clickFunction = clickFunction;
	}
	public void clickCallBack(){
		executeClick();
	}
	public void executeClick(){
		// Enters a Rhino Context only when the thread has none, and the flag makes finally exit
		// only that one, leaving an outer script's context in place.
		boolean entered = false;
		try {
			if(clickFunction==null){
				request();
			}else{
				Context context = Context.getCurrentContext();
				if(context==null)
				{
					context = Context.enter() ;
					entered = true;
				}
				ScriptableObject globe = ((HTActivity)button.context).jsExecution.getGlobe();
				Object [] objs ;
				if(clickFunction!=null){
					objs = new Object[] { this};
					// The handler gets this wrapper as its only argument, with the page global as
					// both scope and this.
					clickFunction.call(context, globe, globe, objs);
				}
			}
		} catch (Exception e) {
			// Errors from the request or the script go to the page's script error display instead
			// of reaching the caller.
			e.printStackTrace();
			((HTActivity)(button.context)).jsExecution.showJSError(e.getMessage());
		} finally {
			if(entered)
				Context.exit();
		}
	}

	@JSGetter
	public String getFgColor() {
		if(fgColor==null||"".equals(fgColor)){
			return new String(button.getBe().getFgcolor());
		}
		return fgColor;
	}
	@JSSetter
	public void setFgColor(final String fgColor) {
		// The colour is parsed before it is stored, so an invalid string throws
		// IllegalArgumentException and the old colour stays.
		final int color = Color.parseColor(fgColor);
		this.fgColor = fgColor;
		runOnUiThread(new Runnable(){
			@Override
			public void run()
			{
				button.setTextColor(color); 
			}
		});

	}
	@JSSetter
	public void setBgcolor(int color)
	{
		// Pads the hex to six digits: 255 becomes "ff", then "0000ff", so setBgColor gets
		// "#0000ff". Longer values, such as ints with alpha, keep all their digits.
		String colorString = Integer.toHexString(color);
		if(colorString.length()<6)
		{
			int len = colorString.length();
			for(int i = 0 ;i < 6-len ; i ++)
			{
				colorString = "0"+colorString;
			}
		}
		setBgColor("#"+colorString);
	}
	@JSGetter
	public int getBgcolor()
	{
		String color = getBgColor();
		color = color.replace("#", "");
		// Parses the hex back: "#0000ff" gives 255.
		return (int) Long.parseLong(color, 16);
	}
	@JSSetter
	public void setFgcolor(int color){
		String colorString = Integer.toHexString(color);
		if(colorString.length()<6)
		{
			int len = colorString.length();
			for(int i = 0 ;i < 6-len ; i ++)
			{
				colorString = "0"+colorString;
			}
		}
		setFgColor("#" + colorString);
	}
	@JSGetter
	public int getFgcolor()
	{
		String color = getFgColor();
		color =  color.replace("#", "");
		// Long.parseLong accepts eight-digit values like "ff000000" that would overflow
		// Integer.parseInt, and the cast keeps the low 32 bits as a signed int.
		return (int) Long.parseLong(color, 16);
	}
	@JSGetter
	public String getBgColor() {
		if(bgColor==null||"".equals(bgColor)){
			return new String(button.getBe().getBgcolor());
		}
		return bgColor;
	}
	@JSSetter
	public void setBgColor(final String bgColor) {
		// Unlike setFgColor, the string is stored without being parsed here, and Button.setBg
		// reads it on the UI thread.
		this.bgColor = bgColor;
		runOnUiThread(new Runnable(){
			@Override
			public void run()
			{
				button.setBg(bgColor);
			}
		});
	}
	@Override
	public String getClassName() {
		return "Button";
	}
	public Button getButton() {
		return button;
	}
	public void setButton(Button button) {
		this.button = button;
		// Also registers this wrapper on the widget, so each holds a reference to the other.
		button.setJs_button(this);
	}
	@JSGetter
	public String getUrl() {
		return button.getBe().getUrl();
	}
	@JSSetter
	public void setUrl(String url) {
		button.getBe().setUrl(url);
	}
	
	@JSFunction
	public void request(){
		if(confirm){
			showConfirm(confirmInfo);
		}else{
			ActivityDataMethodImpl activity = (ActivityDataMethodImpl) button.context  ;
			// The action type code comes from a string resource. For an action button, the first
			// operator whose action equals the entity key is disposed, and no data is loaded.
			int actFlag = Integer.parseInt(activity.getResources().getString(R.string.dataoperate_action));
			//请求类型为 dataOperator.action
			if(button.getBe().getType()==actFlag){
				String action = button.getBe().getKey();
				for(IDataOperator operator:activity.dataOperators){
					if(operator.getDor().getAction().equals(action)){
						operator.dispose();
						return ;
					}	
				}
			}
			// Reached for non-action buttons and for action buttons with no matching operator.
			activity.getData(button.getBe().getUrl(),button.getBe().getType());
		}
	}
	@JSFunction
	public void confirm(String conf){
		confirm = true ;
		confirmInfo = conf ;
	}
	//jsGetter
	@JSGetter
	public boolean getVisible() {
		return button.getVisibility()==View.VISIBLE;
	}
	//JSSetter
	@JSSetter
	public void setVisible(final boolean visible) {
		runOnUiThread(new Runnable(){
			@Override
			public void run()
			{
				// The entity stores the inverse flag, 1 for hidden and 0 for visible. A hidden
				// button is made INVISIBLE, so it still takes its space in the layout.
				button.getBe().setVisible((byte) (!visible?1:0));
				if(visible){
					button.setVisibility(View.VISIBLE);
				}else{
					button.setVisibility(View.INVISIBLE);
				}
			}
		});

	}
	//JSGetter
	@JSGetter
	public boolean getDisable() {
		return !button.isTouchable();
	}
	//JSSetter
	@JSSetter
	public void setDisable(final boolean disable) {
		runOnUiThread(new Runnable(){
			@Override
			public void run()
			{
				// An entity flag of 1 means disabled and touchability is set to the opposite;
				// getDisable reads the state back from the view.
				button.getBe().setDisable((byte) (disable?1:0));
				button.setTouchable(!disable);
			}
		});

	}
	@JSSetter
	public void setText(final String text) {
		runOnUiThread(new Runnable(){
			@Override
			public void run()
			{
				// Non-empty text makes the button focusable unless the app turns off button focus
				// as a whole; empty text leaves focusability unchanged.
				if(!text.equals("")&&!GlobeApplication.getGlobe().isButtonFocusDisable()){
					button.setFocusable(true);
					button.setFocusableInTouchMode(true);
				}
				button.getBe().setValue(text);
				button.setText(text);
					// Calls setTouchable with its current value, so that state is applied again
					// after the text changes.
					button.setTouchable(button.isTouchable());
			}
		});

	}
	@JSGetter
	public String getText() {
		return (String) button.getText();
	}
	@JSSetter
	public void setValue(String value) {
		setText(value);
	}
	@JSGetter
	public String getValue() {
		return (String) button.getText();
	}
	@JSGetter
	public int getWidth() {
		GlobeApplication globe = (GlobeApplication)(((BaseActivity)button.context).getApplication());
		// Widths are scaled by the app's getBitmap factor: script units times the factor gives
		// pixels, and the getter divides back and truncates.
		return (int)(button.getWidth()/globe.getBitmap());
	}
	@JSSetter
	public void setWidth(final int width) {
		runOnUiThread(new Runnable(){
			@Override
			public void run()
			{
				GlobeApplication globe = (GlobeApplication)(((BaseActivity)button.context).getApplication());
				// Widths of zero or less are ignored, and after a resize the background is set
				// again from the entity colour.
				if(width>0){
					button.setWidth((int) (globe.getBitmap()*width));
					button.setBg(new String(button.getBe().getBgcolor()));
				}
			}
		});
	}
	
	public void showConfirm(String conf){
		// The dialog shows confirmInfo, not the conf argument, and each of its buttons carries the
		// dialog in its tag so the shared listener can dismiss it.
		Dialog dialog = new Dialog(button.context, R.style.dialog); 
	    
        dialog.setContentView(R.layout.button_confirm);
        android.widget.Button confirm = (android.widget.Button)dialog.findViewById(R.id.confirm);
        android.widget.Button cancle = (android.widget.Button)dialog.findViewById(R.id.cancel);
        cancle.setTag(dialog);
        confirm.setTag(dialog);
        TextView conf_text = (TextView)dialog.findViewById(R.id.dialog_msg);
        conf_text.setText(confirmInfo);
        OnClickListener listener = new OnClickListener();
        confirm.setOnClickListener(listener);
        cancle.setOnClickListener(listener);
        dialog.show();

	}
	/**
	 * Confirm dismisses the dialog and then runs the same operator-or-getData path as request(),
	 * without the confirm check; cancel only dismisses it.
	 */
	class OnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if(id==R.id.confirm){
				Dialog dialog = (Dialog) v.getTag();
				dialog.dismiss();
				ActivityDataMethodImpl activity = (ActivityDataMethodImpl) button.context  ; 
				int actFlag = Integer.parseInt(activity.getResources().getString(R.string.dataoperate_action));
				//请求类型为 dataOperator.action
				if(button.getBe().getType()==actFlag){
					String action = button.getBe().getKey();
					for(IDataOperator operator:activity.dataOperators){
						if(operator.getDor().getAction().equals(action)){
							operator.dispose();
							return ;
						}	
					}
				}
				activity.getData(button.getBe().getUrl(),button.getBe().getType());
			}else{
				Dialog dialog = (Dialog) v.getTag();
				dialog.dismiss();
			}
		}
	}

}
