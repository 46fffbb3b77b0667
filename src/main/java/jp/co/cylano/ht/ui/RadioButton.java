/*
 * Builds a radio-style input from an InputEntity. The constructor copies the entity's layout
 * fields into a RadioButtonEntity and splits its text into a stored value and a shown label, which
 * also fill a MultiOption. It then styles the view from the application globals and the saved font
 * setting, and derives the view height from the size code. getStateDrawable, getDrawable and
 * zoomImg scale the check images to that height. When the button becomes checked, it logs the
 * param and label and calls the attached JSRadioButton if one is set; compareTo orders views by Y,
 * then X.
 */
package jp.co.cylano.ht.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;

import java.io.UnsupportedEncodingException;

import jp.co.cylano.entity.InputEntity;
import jp.co.cylano.entity.RadioButtonEntity;
import jp.co.cylano.ht.activity.io.data.ByteMothedFactory;
import jp.co.cylano.ht.activity.logicactivity.HTActivity;
import jp.co.cylano.ht.activity.logicactivity.R;
import jp.co.cylano.ht.application.GlobeApplication;
import jp.co.cylano.ht.custom.CustomRadioButton;
import jp.co.cylano.ht.script.JSRadioButton;
import jp.co.cylano.utils.Logout;

/**
 *
 * @ClassName   : RadioButton
 * @Description : 自定义单选框
 */
public class RadioButton extends CustomRadioButton implements View.OnFocusChangeListener, HtView,Comparable<HtView>{
	/**
	 * Source of the coordinates and adjust values reported through HtView, so replacing it with
	 * setRbe changes where layouts place this view.
	 */
	private RadioButtonEntity rbe;
	private InputEntity ie;
	/**
	 * State set under which the checked image is chosen in getStateDrawable.
	 */
	private static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };
	/**
	 * Pixel height derived from the size code; Table reads it for layout and getDrawable scales
	 * the check images to it. If it is still 0, getDrawable overwrites it with the image height.
	 */
	public float height = 0;
	private HTActivity activity;
	public Context context;
	/**
	 * Key, label and checked flag for this choice; setOption replaces it and also pushes the label
	 * and flag into the view.
	 */
	MultiOption option = new MultiOption();
	/**
	 * Optional; when non-null it receives checkedCallback each time this button becomes checked.
	 */
	public JSRadioButton js_radiobutton;

    public RadioButton(Context context) {
        super(context);
    }

	public RadioButton(Context context, InputEntity ie) {
		super(context);
		// The context must be an HTActivity whose application is a GlobeApplication, or these
		// casts throw ClassCastException.
		activity = ((HTActivity) context);
		GlobeApplication globe = ((GlobeApplication) ((HTActivity) context).getApplication());
		// Encoding name used to decode every byte field below.
		String code = globe.getCode();
		this.setIe(ie);
		this.context = context;
		rbe = new RadioButtonEntity();
		rbe.setMode(ie.getMode());
		rbe.setSize(ie.getSize());
		rbe.setX(ie.getX());
		rbe.setY(ie.getY());
		rbe.setParam(ie.getParam(false));
		rbe.setDefaultValue(ie.getDefaultValue());
		rbe.setBgcolor(ie.getBgcolor());
		rbe.setFgcolor(ie.getFgcolor());
		rbe.setWidth(ie.getWidth());
		rbe.setAdjustX(ie.getAdjustX());
		rbe.setAdjustY(ie.getAdjustY());
		try {
			// The text is split on ':' into value and label. "A:Apple" gives value A and label
			// Apple, "Apple" gives Apple for both, and parts after the second are ignored.
			String[] s = new String(ie.getStrText(), code).split(":");
			if (s.length == 1) {
				rbe.setValue(s[0].getBytes());
				rbe.setScreenText(s[0].getBytes());
				option.setKey(s[0]);
				option.setValue(s[0]);
			} else {
				rbe.setValue(s[0].getBytes());
				rbe.setScreenText(s[1].getBytes());
				option.setKey(s[0]);
				option.setValue(s[1]);
			}
			// A default value of "2" marks the option as checked; the view's own checked state is
			// not set here.
			if ("2".equals(new String(rbe.getDefaultValue()))) {
				option.checked = true;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The left padding is the per-column pixel width from getBitmap, truncated to int.
		int wpadding = (int) globe.getBitmap();
		
		setPadding(wpadding, 1, 0, 1);
		setIncludeFontPadding(false);
		setSingleLine();
		
		setGravity(Gravity.CENTER_VERTICAL);
		setText(new String(rbe.getScreenText()));
		// A missing or unrecognised font_name keeps Typeface.DEFAULT.
		SharedPreferences preferences = context.getSharedPreferences("setting", Activity.MODE_PRIVATE); 
		String font = preferences.getString("font_name", "normal");
		Typeface type = Typeface.DEFAULT;
		switch (font) {
		    case "normal" :
		    	type = Typeface.DEFAULT;
		    	break;
		    case "sans" :
		    	type = Typeface.SANS_SERIF;
				break;
			case "serif" :
				type = Typeface.SERIF;
				break;
			case "monospace" :
				type = Typeface.MONOSPACE;
				break;
		    default :
		        break;
		}
		this.setTypeface(type);
		//设置显示大小
		float pageFontSize = globe.getFontSize();
		
		// Codes 1–10 scale text and height by 1 + 0.5×(n−1). Codes 11–20 use the multiplier of
		// n−10 and stretch glyphs ×2 horizontally; 21–30 double the multiplier of n−20 and squeeze
		// glyphs ×0.5. Example: code 4 with font 12 and row height 20 gives text 30 and height 50.
		byte fontSize = rbe.getSize();
		float heig = globe.getClospan_height();
		// Height starts at one row, so codes 1, 11 and unknown codes keep a single row height.
		height = heig;
		switch (fontSize) {
		case 1:
			setTextSize(globe.getFontSize());
			break;
		case 2:
			setTextSize(globe.getFontSize() * 1.5f);
			height = (float) (heig * 1.5);
			break;
		case 3:
			setTextSize(globe.getFontSize() * 2.0f);
			height = heig * 2.0f;
			break;
		case 4:
			setTextSize(globe.getFontSize() * 2.5f);
			height = (float) (heig * 2.5);
			break;
		case 5:
			setTextSize(globe.getFontSize() * 3);
			height = heig * 3.0f;
			break;
		case 6:
			setTextSize(globe.getFontSize() * 3.5f);
			height = (float) (heig * 3.5);
			break;
		case 7:
			setTextSize(globe.getFontSize() * 4);
			height = heig * 4.0f;
			break;
		case 8:
			setTextSize(globe.getFontSize() * 4.5f);
			height = (float) (heig * 4.5);
			break;
		case 9:
			setTextSize(globe.getFontSize() * 5);
			height = heig * 5.0f;
			break;
		case 10:
			setTextSize(globe.getFontSize() * 5.5f);
			height = (float) (heig * 5.5);
			break;
		case 11:
			setTextSize(globe.getFontSize());
			setTextScaleX(2.0f);
			break;
		case 12:
			setTextSize(globe.getFontSize() * 1.5f);
			height = (float) (heig * 1.5);
			setTextScaleX(2.0f);
			break;
		case 13:
			setTextSize(globe.getFontSize() * 2.0f);
			height = heig * 2.0f;
			setTextScaleX(2.0f);
			break;
		case 14:
			setTextSize(globe.getFontSize() * 2.5f);
			height = (float) (heig * 2.5);
			setTextScaleX(2.0f);
			break;
		case 15:
			setTextSize(globe.getFontSize() * 3);
			height = heig * 3.0f;
			setTextScaleX(2.0f);
			break;
		case 16:
			setTextSize(globe.getFontSize() * 3.5f);
			height = (float) (heig * 3.5);
			setTextScaleX(2.0f);
			break;
		case 17:
			setTextSize(globe.getFontSize() * 4);
			height = heig * 4.0f;
			setTextScaleX(2.0f);
			break;
		case 18:
			setTextSize(globe.getFontSize() * 4.5f);
			height = (float) (heig * 4.5);
			setTextScaleX(2.0f);
			break;
		case 19:
			setTextSize(globe.getFontSize() * 5);
			height = heig * 5.0f;
			setTextScaleX(2.0f);
			break;
		case 20:
			setTextSize(globe.getFontSize() * 5.5f);
			height = (float) (heig * 5.5);
			setTextScaleX(2.0f);
			break;
		case 21:
			setTextSize(globe.getFontSize() * 2.0f);
			height = 2.0f * heig;
			setTextScaleX(0.5f);
			break;
		case 22:
			setTextSize(globe.getFontSize() * 1.5f * 2.0f);
			height = 2.0f * heig;
			height = (float) (height * 1.5);
			setTextScaleX(0.5f);
			break;
		case 23:
			setTextSize(globe.getFontSize() * 2.0f * 2.0f);
			height = heig * 2.0f * 2.0f;
			setTextScaleX(0.5f);
			break;
		case 24:
			setTextSize(globe.getFontSize() * 2.5f * 2.0f);
			height = (float) (heig * 2.0f * 2.5);
			setTextScaleX(0.5f);
			break;
		case 25:
			setTextSize(globe.getFontSize() * 3 * 2.0f);
			height = heig * 2.0f * 3.0f;
			setTextScaleX(0.5f);
			break;
		case 26:
			setTextSize(globe.getFontSize() * 3.5f * 2.0f);
			height = (float) (heig * 2.0f * 3.5);
			setTextScaleX(0.5f);
			break;
		case 27:
			setTextSize(globe.getFontSize() * 4 * 2.0f);
			height = heig * 2.0f * 4.0f;
			setTextScaleX(0.5f);
			break;
		case 28:
			setTextSize(globe.getFontSize() * 4.5f * 2.0f);
			height = (float) (heig * 2.0f * 4.5);
			setTextScaleX(0.5f);
			break;
		case 29:
			setTextSize(globe.getFontSize() * 5 * 2.0f);
			height = heig * 2.0f * 5.0f;
			setTextScaleX(0.5f);
			break;
		case 30:
			setTextSize(globe.getFontSize() * 5.5f * 2.0f);
			height = (float) (heig * 2.0f * 5.5);
			setTextScaleX(0.5f);
			break;
		default:
			setTextSize(globe.getFontSize());
			break;
		}
		
		// The fractional height is truncated to whole pixels for both the minimum and the fixed
		// height.
		this.setMinHeight((int) height);
		this.setMinHeight((int) height);
		this.setHeight((int) height);
		this.setFocusable(true);
		this.setOnFocusChangeListener(this);
		this.clearFocus();
		// The colour bytes are hex without '#', e.g. "FF0000" becomes #FF0000. A parse failure is
		// only logged and keeps the default background.
		if (rbe.getBgcolor() != null) {
			try {
				setBackgroundColor(Color.parseColor("#" + new String(rbe.getBgcolor(), code))); 
			} catch (Exception e) {
				Log.w("Button", "bgcolor parse error!use the default.");
			}
		}
		
		// The entity colour is used when it is non-empty, otherwise the activity's fgcolor; white
		// is used when neither exists or parsing fails.
		byte[] fgcolor = null;
		if (rbe.getFgcolor() != null && rbe.getFgcolor().length > 0) {
			fgcolor = rbe.getFgcolor();
		} else {
			fgcolor = activity.fgcolor;
		}
		
		if (fgcolor != null) {
			try {
				setTextColor(Color.parseColor("#" + new String(fgcolor, code)));
			} catch (Exception e) {
				setTextColor(Color.WHITE);
			}
		} else {
			setTextColor(Color.WHITE);
		}
		
		this.setOnCheckedChangeListener(new MyOnCheckChanger());
		// This runs after height is final, because getDrawable scales the images to it.
		this.setButtonDrawable(getStateDrawable());
	}

	/**
	 * A StateListDrawable uses the first matching entry, and a checked button is also enabled, so
	 * the checked image must be added first. A resource that fails to decode leaves its state
	 * without an image.
	 */
	public StateListDrawable getStateDrawable() {
		StateListDrawable bg = new StateListDrawable();
		Drawable trueDrawable = getDrawable(R.drawable.rb_true);
		Drawable falseDrawable = getDrawable(R.drawable.rb_false);
		if (trueDrawable != null) {
			bg.addState(CHECKED_STATE_SET, trueDrawable);
		}
		if (falseDrawable != null) {
			bg.addState(View.ENABLED_STATE_SET, falseDrawable);
		}
		return bg;
	}

	/**
	 * Decodes the resource and scales it to the current height, keeping its aspect ratio. Example:
	 * a 40×40 image with height 60 becomes 60×60. A zero height is first replaced by the bitmap's
	 * own height, so the image keeps its size.
	 */
	private Drawable getDrawable(int rb) {
		Bitmap bm = BitmapFactory.decodeResource(this.getResources(), rb);
		if ( null == bm )
			return null;
		if (height == 0) {
			height = bm.getHeight();
		}
		int w = (int) (((float) bm.getWidth() / bm.getHeight()) * height);
		int h = (int) height;
		return new BitmapDrawable(zoomImg(bm, w, h));
	}

	/**
	 * Scales each axis independently by target/source, with filtering, into a new bitmap.
	 */
	private static Bitmap zoomImg(Bitmap bm, int newWidth, int newHeight) {
		int width = bm.getWidth();
		int height = bm.getHeight();
		float scaleHeight = ((float) newHeight) / height;
		float scaleWidth = ((float) newWidth) / width;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		return Bitmap.createBitmap(bm, 0, 0, width, height, matrix,true);
	}
	
	public RadioButtonEntity getRbe() {
		return rbe;
	}
	
	public void setRbe(RadioButtonEntity rbe) {
		this.rbe = rbe;
	}
	
	@Override
	public int getXcorrd() {
		return rbe.getX();
	}

	/**
	 * Acts only when the button becomes checked; unchecking does nothing.
	 */
	class MyOnCheckChanger implements OnCheckedChangeListener{
		@Override
		public void onCheckedChanged(CompoundButton button, boolean arg1) {
			if (arg1) {
				Logout.writeInputLog(Logout.INPUT_STATE_TO_PARAM, RadioButton.this
						.getRbe().getParam(), RadioButton.this.getText().toString());
				if (js_radiobutton != null) {
					js_radiobutton.checkedCallback(RadioButton.this);
				}
			}
		}
		
	}
	
	@Override
	public int getYcorrd() {
		return rbe.getY();
	}

	@Override
	public int getAdjustX() {
		// Raw adjust bytes are converted by ByteMothedFactory.parserAdjust; Table divides the
		// result by 10.
		return ByteMothedFactory.parserAdjust(rbe.getAdjustX());
	}
	
	@Override
	public int getAdjustY() {
		return ByteMothedFactory.parserAdjust(rbe.getAdjustY());
	}


	/**
	 * Row-major order: a smaller Y sorts first, then a smaller X, and equal coordinates give 0.
	 * Example: (x5,y2) against (x1,y3) gives −1.
	 */
	@Override
	public int compareTo(HtView another) {
		if (this.getYcorrd() > another.getYcorrd()){
			return 1;
		} else {
			if (this.getYcorrd() == another.getYcorrd()) {
				if (this.getXcorrd() > another.getXcorrd()){
					return 1;
				} else if (this.getXcorrd() == another.getXcorrd()) {
					return 0;
				} else {
					return -1;
				}	
			} else {
				return -1;
			}
		}
	}

	@Override
	public void onFocusChange(View view, boolean arg1) {
		setFocusable(true);
	}

	public MultiOption getOption() {
		return option;
	}

	/**
	 * Applies the option's label and checked flag to the view; setChecked can fire
	 * MyOnCheckChanger.
	 */
	public void setOption(MultiOption option) {
		this.option = option;
		setText(option.value);
		setChecked(option.checked);
	}

	public InputEntity getIe() {
		return ie;
	}

	public void setIe(InputEntity ie) {
		this.ie = ie;
	}

	@Override
	public View getView() {
		return this;
	}
}
