/*
 * An EditText that handles hardware keys for its host activity. On devices whose model string
 * contains "BHT" the key code is first remapped, and each key down and key up is logged. Each key
 * is then consumed here, passed to the activity, or given to the stock EditText. Only the
 * single-argument constructor or setContext sets the activity, so until then every
 * activity-dependent branch is skipped. Enter is swallowed on key down and becomes an
 * IME_ACTION_DONE editor action on key up.
 */
package jp.co.cylano.ht.custom;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import java.lang.reflect.Method;

import jp.co.cylano.entity.InputEntity;
import jp.co.cylano.ht.activity.logicactivity.BaseActivity;
import jp.co.cylano.utils.KeyCodeSwitchUtils;
import jp.co.cylano.utils.Logout;

public class CustomEditText extends EditText
{

	/**
	 * Set and read only through setIe and getIe; nothing else in this class uses it.
	 */
	private InputEntity ie;
	public InputEntity getIe() {
		return ie;
	}
	public void setIe(InputEntity ie) {
		this.ie = ie;
	}
	/**
	 * Null unless the context given was a BaseActivity, and every branch that uses it checks for
	 * null first.
	 */
	BaseActivity activity ; 
	public CustomEditText(Context context, AttributeSet attrs, int defStyle)
	{	
		super(context, attrs, defStyle);
	}
	public CustomEditText(Context context, AttributeSet attrs)
	{	
		super(context, attrs);

	}
	/**
	 * Only this constructor captures the activity; the two inflation constructors leave it null.
	 */
	public CustomEditText(Context context)
	{
		super(context);
		if(context instanceof BaseActivity){
			activity = (BaseActivity)context;
		}
	}
	public void setContext(Context context){
		if(context instanceof BaseActivity){
			activity = (BaseActivity)context;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// The remap runs before logging and all comparisons, so the log and every check see the
		// remapped code.
		if(Build.MODEL.contains("BHT")){
			keyCode = KeyCodeSwitchUtils.switchBHTScanKeyBoard(keyCode);
		}
		Logout.writeKeyBoardLog(Logout.KEYBOARD_STATE_KEY_DOWN, keyCode);//输出键盘日志
		// Keys taken over by the activity's key map, hint mode and Enter are consumed here
		if((activity!=null&&(activity.isHint||(activity.keyMap.get("y")!=null&&(keyCode==KeyEvent.KEYCODE_DPAD_DOWN||keyCode==KeyEvent.KEYCODE_DPAD_UP||keyCode==KeyEvent.KEYCODE_DPAD_LEFT
				||keyCode==KeyEvent.KEYCODE_DPAD_RIGHT))
				||(keyCode==KeyEvent.KEYCODE_DPAD_DOWN&&activity.keyMap.get("v")!=null)||(keyCode==KeyEvent.KEYCODE_DPAD_UP&&activity.keyMap.get("^")!=null)||
				(keyCode==KeyEvent.KEYCODE_DPAD_LEFT&&activity.keyMap.get("<")!=null)||(keyCode==KeyEvent.KEYCODE_DPAD_RIGHT&&activity.keyMap.get(">")!=null)
		)
		)||keyCode==KeyEvent.KEYCODE_ENTER){
			// Consuming the key keeps the EditText from handling it. In hint mode every key is
			// swallowed, letters included, and when the key map has "y" all four arrows are
			// swallowed.
			return true ;
		}
		else{
			// Up and Down keys not claimed by the key map go to the activity, whose return value
			// decides whether the event counts as consumed.
			if(activity!=null&&(keyCode==KeyEvent.KEYCODE_DPAD_DOWN||keyCode==KeyEvent.KEYCODE_DPAD_UP))
			{
					return activity.onKeyDown(keyCode, event);//键盘上下的事件处理
			}else{
				
				// Key codes that pass isInputCanDefineKeyCode keep the base class's own return
				// value.
				if(KeyCodeSwitchUtils.isInputCanDefineKeyCode(keyCode)){
					return super.onKeyDown(keyCode, event);
				}else{
					// The base class still handles the key, but returning true stops the event
					// from propagating further.
					super.onKeyDown(keyCode, event);
					return true;
				}
			}
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if(Build.MODEL.contains("BHT")){
			keyCode = KeyCodeSwitchUtils.switchBHTScanKeyBoard(keyCode);
		}
		Logout.writeKeyBoardLog(Logout.KEYBOARD_STATE_KEY_UP, keyCode);//输出键盘日志
		// On models whose name contains DT-X400, the key codes 1010, 1011 and 1012 go to the
		// activity on key up and skip the field's own handling.
		if(activity!=null&&Build.MODEL.contains("DT-X400")&&
				(keyCode==1010||keyCode==1011||keyCode==1012)){
			return activity.onKeyUp(keyCode, event);
		}
		if(keyCode==KeyEvent.KEYCODE_ENTER){
			// onEditorAction with DONE runs any editor action listener on this view, as a soft
			// keyboard Done key would.
			onEditorAction(EditorInfo.IME_ACTION_DONE);
			return true;
		}
		if(KeyCodeSwitchUtils.isInputCanDefineKeyCode(keyCode)){
			return super.onKeyUp(keyCode, event);
		}else{
			super.onKeyUp(keyCode, event);
			return true;
		}

	}
	
	
	/**
	 * Looks the method up by reflection and calls it on the given edit, not on this view. Any
	 * failure, such as the method not existing on an older platform, is printed and ignored.
	 */
	protected void setShowSoftInputOnFocus2(EditText edit, boolean show)
	{
		try {
	        Method method = EditText.class.getMethod("setShowSoftInputOnFocus",
	                boolean.class);
	        method.setAccessible(true);
	        method.invoke(edit, show);
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
	}
}
