/*
 * Builds a labelled check box from an InputEntity. The constructor copies the entity's layout,
 * colour and hint fields into a CheckboxEntity. It splits the entity text into a MultiOption, then
 * styles the view from the application's font size, its row height and a saved font choice. The
 * size code sets the text size, the horizontal scale and the stored height, and that height then
 * sizes both the view and the check images made by getStateDrawable. Each check change updates the
 * option, writes an input log entry and, when js_checkbox is set, calls the script object.
 */
package jp.co.cylano.ht.ui;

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

import jp.co.cylano.entity.CheckboxEntity;
import jp.co.cylano.entity.InputEntity;
import jp.co.cylano.ht.activity.io.data.ByteMothedFactory;
import jp.co.cylano.ht.activity.logicactivity.HTActivity;
import jp.co.cylano.ht.activity.logicactivity.R;
import jp.co.cylano.ht.application.GlobeApplication;
import jp.co.cylano.ht.custom.CustomCheckBox;
import jp.co.cylano.ht.script.JSCheckbox;
import jp.co.cylano.utils.Logout;

public class Checkbox extends CustomCheckBox implements View.OnFocusChangeListener,
		HtView, Comparable<HtView> {

	private InputEntity ie;
	private CheckboxEntity ce ;
	private HTActivity activity;
	/**
	 * Holds the key, the visible value and the checked flag. The listener and setOption keep this
	 * in step with the widget.
	 */
	MultiOption option;
	public Context context;
	/**
	 * Only stored and returned through getWth and setWth in this class.
	 */
	private int wth ;
	/**
	 * Pixel height, taken from the application's row height and multiplied by the size code's
	 * factor. getDrawable also reads it to scale the check images, so it must be final before the
	 * button drawable is built.
	 */
	public float height ;

	public Checkbox(Context context, InputEntity ie){
		super(context);
		this.option = new MultiOption();
		// The context must be an HTActivity, or this cast throws ClassCastException.
		this.activity = (HTActivity)context;
		GlobeApplication app = (GlobeApplication)activity.getApplication();
		// Charset name used below to decode the text and the colour bytes.
		String code = app.getCode();
		setIe(ie);
		this.context =context;
		this.clearFocus();
		
		this.ce = new CheckboxEntity();
		this.ce.setMode(ie.getMode()); 
		this.ce.setSize(ie.getSize());
		this.ce.setX(ie.getX());
		this.ce.setY(ie.getY());
		this.ce.setParam(ie.getParam(false));

		this.ce.setDefaultValue(ie.getDefaultValue());
		this.ce.setMax(ie.getMax());
		this.ce.setMin(ie.getMin());
		this.ce.setGoodhint(ie.getGoodhint());
		this.ce.setBadhint(ie.getBadhint());
		this.ce.setFgcolor(ie.getFgcolor());
		this.ce.setBgcolor(ie.getBgcolor());
		this.ce.setWidth(ie.getWidth());
		this.ce.setAdjustX(ie.getAdjustX());
		this.ce.setAdjustY(ie.getAdjustY());
		this.ce.setM_badHint(ie.getM_badHint());
		this.ce.setM_goodHint(ie.getM_goodHint());
		String[] content;
		try {
			// The text is read as "key:value". For example "A01:Apple" gives key A01 and label
			// Apple, while "Apple" alone gives Apple for both. Anything after a second colon is
			// dropped.
			content = new String(ie.getStrText(),code).split(":");
			if(content.length==1){
				this.option.key = content[0];
				this.option.value = content[0];
			}else{
				this.option.key = content[0];
				this.option.value = content[1];
			}
			// A default value of "2" starts the box checked; this decode uses the platform default
			// charset, not code.
			if("2".equals(new String(this.ce.getDefaultValue()))){
				this.option.checked = true;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		float bitmap = app.getBitmap();
		// The float from the application is truncated to int for the left padding.
		this.setPadding((int)bitmap, 0, 0, 0);
		this.setIncludeFontPadding(false);
		this.setSingleLine();
		this.setGravity(Gravity.CENTER_VERTICAL);
		this.setText(option.value);
		this.setChecked(option.checked);
		bitmap = app.getBitmap();
        this.height = app.getClospan_height();
        // The font name comes from the private "setting" preferences, and any unknown name falls
        // back to Typeface.DEFAULT.
        SharedPreferences preferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
		String font = preferences.getString("font_name", "normal");
		Typeface t = Typeface.DEFAULT;

		switch (font) {
		case "normal":
			t = Typeface.DEFAULT;
			break;

		case "sans":
			t = Typeface.SANS_SERIF;
			break;

		case "serif":
			t = Typeface.SERIF;
			break;
		case "monospace":
			t = Typeface.MONOSPACE;
			break;

		default:
			t = Typeface.DEFAULT;
		}

		this.setTypeface(t);

        // For codes 1 to 10, code n multiplies text and height by (n+1)/2. Codes 11 to 20 use the
        // factor of n-10 with text stretched twice as wide, and code 11 keeps the height. Codes 21
        // to 30 double the factor of n-20 and halve the width. For example, font 12, row height 20
        // and code 13 give text 24, height 40 and scaleX 2. Other codes keep the base size.
        switch (ce.getSize()){
		case 1:
			//正常字体
			this.setTextSize(app.getFontSize());
			break;
		case 2:
			//纵向倍角
			setTextSize(app.getFontSize()*1.5f);
			height*=1.5f;
			break;
		case 3:
			//纵向倍宽
			setTextSize(app.getFontSize()*2f);
			height*=2f;
			break;
		case 4:
			//纵向三倍角
			setTextSize(app.getFontSize()*2.5f);
			height*=2.5f;
			break;
		case 5:
			//纵向三倍宽
			setTextSize(app.getFontSize()*3f);
			height*=3f;
			break;
			case 6:
			//纵向四倍角
			setTextSize(app.getFontSize()*3.5f);
			height*=3.5f;
			break;
		case 7:
			//纵向四倍宽
			setTextSize(app.getFontSize()*4f);
			height*=4f;
			break;
		case 8:
			//纵向五倍角
			setTextSize(app.getFontSize()*4.5f);
			height*=4.5f;
			break;
		case 9:
			//纵向五倍宽
			setTextSize(app.getFontSize()*5f);
			height*=5f;
			break;
		case 10:
			//纵向六倍角
			setTextSize(app.getFontSize()*5.5f);
			height*=5.5f;
			break;
//宽字体
		case 11:
			//正常字体
			this.setTextSize(app.getFontSize());
			//设置字符长度缩放为原来的 2 倍
			this.setTextScaleX(2f);
//这里设置文本范围控制属性无法改变view的大小,对应地view在控制点控制文本的时候
//就必须对应地扩大。
			break;
		case 12:
			//横向倍角
			setTextSize(app.getFontSize()*1.5f);
			height*=1.5f;
			this.setTextScaleX(2f);
			break;
		case 13:
			//横向倍宽
			setTextSize(app.getFontSize()*2f);
			height*=2f;
			this.setTextScaleX(2f);
			break;
		case 14:
			//横向二倍角
			setTextSize(app.getFontSize()*2.5f);
			height*=2.5f;
			this.setTextScaleX(2f);
			break;
		case 15:
			//横向二倍宽
			setTextSize(app.getFontSize()*3f);
			height*=3f;
			this.setTextScaleX(2f);
			break;
			case 16:
			//横向三倍角
			setTextSize(app.getFontSize()*3.5f);
			height*=3.5f;
			this.setTextScaleX(2f);
			break;
		case 17:
			//横向三倍宽
			setTextSize(app.getFontSize()*4f);
			height*=4f;
			this.setTextScaleX(2f);
			break;
		case 18:
			//横向四倍角
			setTextSize(app.getFontSize()*4.5f);
			height*=4.5f;
			this.setTextScaleX(2f);
			break;
		case 19:
			//横向四倍宽
			setTextSize(app.getFontSize()*5f);
			height*=5f;
			this.setTextScaleX(2f);
			break;
		case 20:
			//横向五倍角
			setTextSize(app.getFontSize()*5.5f);
			height*=5.5f;
			this.setTextScaleX(2f);
			break;
			
//窄字体
		case 21:
			//正常窄字体
			this.setTextSize(app.getFontSize()*2);
			height*=2;
			this.setTextScaleX(0.5f);
			break;
		case 22:
			//纵窄向倍角
			setTextSize(app.getFontSize()*1.5f*2);
			height*=1.5f*2;
			this.setTextScaleX(0.5f);
			break;
		case 23:
			//纵窄向倍宽
			setTextSize(app.getFontSize()*2f*2);
			height*=2f*2;
			this.setTextScaleX(0.5f);
			break;
		case 24:
			//纵窄向三倍角
			setTextSize(app.getFontSize()*2.5f*2);
			height*=2f*2.5f;
			this.setTextScaleX(0.5f);
			break;
		case 25:
			//纵窄向三倍宽
			setTextSize(app.getFontSize()*3f*2);
			height*=2f*3f;
			this.setTextScaleX(0.5f);
			break;
			case 26:
			//纵窄向四倍角
			setTextSize(app.getFontSize()*3.5f*2);
			height*=2f*3.5f;
			this.setTextScaleX(0.5f);
			break;
		case 27:
			//纵窄向四倍宽
			setTextSize(app.getFontSize()*4f*2);
			height*=2f*4f;
			this.setTextScaleX(0.5f);
			break;
		case 28:
			//纵窄向五倍角
			setTextSize(app.getFontSize()*4.5f*2);
			height*=2f*4.5f;
			this.setTextScaleX(0.5f);
			break;
		case 29:
			//纵窄向五倍宽
			setTextSize(app.getFontSize()*5f*2);
			height*=2f*5f;
			this.setTextScaleX(0.5f);
			break;
		case 30:
			//纵窄向六倍角
			setTextSize(app.getFontSize()*5.5f*2);
			height*=2f*5.5f;
			this.setTextScaleX(0.5f);
			break;
		default:
			//正常字体
			this.setTextSize(app.getFontSize());
			break;
        }
        // The scaled height is truncated to whole pixels here.
        this.setHeight((int)height);
		
		setFocusable(true);
		setOnFocusChangeListener(this);
		// The colour bytes are decoded with code and prefixed with "#", so "FF0000" gives red. A
		// parse failure only logs and keeps the default background.
		if(ce.getBgcolor()!=null){
		try {
			this.setBackgroundColor(Color.parseColor("#"+new String(ce.getBgcolor(),code)));
		} catch (Exception e) {
			Log.w("Button", "bgcolor parse error!use the default.");
		}
		}
		// The foreground colour is taken from the entity when it is non-empty, then from the
		// activity. When neither is set, or parsing fails, the text falls back to white.
		byte[] fgcolor;
		if(ce.getFgcolor()!=null && ce.getFgcolor().length>0){
			fgcolor = ce.getFgcolor();
		}else{
			fgcolor = activity.fgcolor;
		}
		if(fgcolor != null){
			try {
				this.setTextColor(Color.parseColor("#"+new String(fgcolor,code)));
			} catch (Exception e2) {
				Log.w("Button", "fgcolor parse error!use the default.");
				setTextColor(Color.WHITE);
			}
		}else{
			//复选框在黑背景下，文字正常为白色
			setTextColor(Color.WHITE);
		}
		this.setOnCheckedChangeListener(new MyOnCheckChanger());
		// The barcode field carries the box style as a number. Non-numeric text leaves sym at 1.
		String str = new String(ie.getBarcode());
		int sym = 1; //圆 默认值
		try {
			sym = Integer.parseInt(str);
		} catch (Exception e) {
		}
		// This must run after height is set, because the images are scaled to it.
		this.setButtonDrawable(getStateDrawable(sym));
		
		
	}
	/**
	 * 根据配置信息获得选择器,目前只支持圆和方
	 * @param sym
	 * @return
	 */
	public StateListDrawable getStateDrawable(int sym){
		// Code 2 selects the square images and every other value selects the round ones. The
		// checked entry is added first because StateListDrawable uses the first matching state, so
		// an enabled checked box shows the check image rather than the enabled-only entry.
		StateListDrawable drawable = new StateListDrawable();
		Drawable check = null;
		Drawable uncheck = null;
		switch (sym) {
		case 2://方
			check = getDrawable(R.drawable.check_on);
			uncheck = getDrawable(R.drawable.check_off);
			break;			
		case 1://圆
		default:
			check = getDrawable(R.drawable.ckb_true);
			uncheck = getDrawable(R.drawable.ckb_false);
			break;
		}
		  if (check != null) {
		  drawable.addState(new int[] { android.R.attr.state_checked }, check);
		  }
		  
		  if (uncheck != null) {
		  drawable.addState(new int[] { android.R.attr.state_enabled }, uncheck);
		  }
		  
		  return drawable;
	}
	
	private static final int[] CHECKED_STATE_SET = {
	    android.R.attr.state_checked
	};
	
	/**
	 * 根据配置信息获得相应图片
	 * @param resId 
	 * @return
	 */
	private Drawable getDrawable(int resId){
		
		// A null bitmap makes this return null, and getStateDrawable then skips that state. If
		// height is still zero, the first image's own height becomes the height for both images.
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId);
        if (bitmap == null) {
            return null;
        } else {
        	 if(height == 0){
             	height = (float) bitmap.getHeight();
             }
        	 // The width keeps the image's ratio. For example a 50x20 image at height 30 becomes
        	 // 75x30.
        	 float n = (float) bitmap.getWidth()/bitmap.getHeight();
             return new BitmapDrawable(zoomImg(bitmap, (int)(n*height),(int)height));
        }
	}
	/**
	 * 按照指定宽高重新绘制图片
	 * @param bm 原始图片
	 * @param newWidth 目标宽
	 * @param newHeight 目标高
	 * @return
	 */
	private static Bitmap zoomImg(Bitmap bm, int newWidth ,int newHeight){
	// 获得图片的宽高
	int width = bm.getWidth();
	// This local shadows the height field and holds the source bitmap's height.
	int height = bm.getHeight();
	// 计算缩放比例
	float scaleWidth = ((float) newWidth) / width;
	float scaleHeight = ((float) newHeight) / height;
	// 取得想要缩放的matrix参数
	Matrix matrix = new Matrix();
	// The width and height factors are independent, so a 40x40 image scaled to 60x30 gets 1.5 and
	// 0.75. The filter flag asks for smoothed scaling.
	matrix.postScale(scaleWidth, scaleHeight);
	// 得到新的图片
	return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
	}
	public CheckboxEntity getCe() {
		return ce;
	}
	public void setCe(CheckboxEntity ce) {
		// Replacing the entity also changes the coordinates, the adjustments and the param written
		// to the log on later check changes.
		this.ce = ce;
	}
	public int getXcorrd() {
		// The coordinates come from the entity and drive compareTo.
		return ce.getX();
	}
	public int getYcorrd() {
		return ce.getY();
	}
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Only marks the view focusable again, whatever hasFocus is.
		v.setFocusable(true);
		
	}
	public int getAdjustX() {
		// The raw adjust bytes are turned into an int by ByteMothedFactory.parserAdjust.
		return ByteMothedFactory.parserAdjust(this.ce.getAdjustX());
	}
	public int getAdjustY() {
		return ByteMothedFactory.parserAdjust(this.ce.getAdjustY());
	}
	public int getWth() {
		return wth;
	}
	public void setWth(int wth) {
		this.wth = wth;
	}
	/* (non-Javadoc)
	 * 实现Checkbox的排序
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@Override
	public int compareTo(HtView tv) {
		// Sorts top to bottom, then left to right. A view at (x5,y2) against one at (x1,y3) gives
		// -1 because its y is smaller. At the same y a larger x gives 1, and equal x and y give 0.
		int result = -1;
		if(this.getYcorrd()>tv.getYcorrd()){
			result =1;
		}else if(this.getYcorrd()==tv.getYcorrd()){
			if(this.getXcorrd()>tv.getXcorrd()){
				result =1;
			}else if(this.getXcorrd()==tv.getXcorrd()){
				result =0;
			}else{
				result =-1;
			}
		}else{
			result =-1;
		}
		return result;
	}
	public MultiOption getOption() {
		return option;
	}
	public void setOption(MultiOption option) {
		this.option = option;
		// setChecked fires MyOnCheckChanger when the state changes, so replacing the option can
		// also log and call the script.
		this.setText(option.value);
		this.setChecked(option.checked);
	}
	public InputEntity getIe() {
		return ie;
	}
	public void setIe(InputEntity ie) {
		this.ie = ie;
	}
	class MyOnCheckChanger implements CompoundButton.OnCheckedChangeListener{
		@Override
		public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
			// Keeps the option's flag in step with the widget. The log records the entity param
			// with the label text currently shown.
			option.checked = isChecked;
//			保存表单日志
			Logout.writeInputLog(Logout.INPUT_STATE_TO_PARAM, ce.getParam(), getText().toString());
			if(js_checkbox!=null){
				js_checkbox.checkedCallback(Checkbox.this, isChecked);
			}
		}
	}
	/**
	 * When this is null no script callback is made on check changes.
	 */
	public JSCheckbox js_checkbox;
	@Override
	public View getView() {
		return this;
	}

}
