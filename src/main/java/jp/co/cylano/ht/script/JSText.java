/*
 * Wraps a Text label for scripts as "Text", keeping its properties in a TextEntity that the script
 * constructor creates or that setUIText takes from an existing widget. Setters write the entity at
 * once and push visual changes to the widget on the UI thread through runOnUiThread or View.post,
 * skipping the widget when none is bound. getUIText builds the widget lazily from the entity.
 * Colors are offered as "#rrggbb" strings and as integer variants that convert through hexadecimal
 * text.
 */
package jp.co.cylano.ht.script;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import jp.co.cylano.entity.TextEntity;
import jp.co.cylano.ht.activity.logicactivity.HTActivity;
import jp.co.cylano.ht.application.GlobeApplication;
import jp.co.cylano.ht.ui.Text;

import org.mozilla.javascript.annotations.JSConstructor;
import org.mozilla.javascript.annotations.JSFunction;
import org.mozilla.javascript.annotations.JSGetter;
import org.mozilla.javascript.annotations.JSSetter;

public class JSText extends JSEntity{
	private Text text;
	private String bgColor;
	private String fgColor;
	private int x;
	private int y;
	private int visible;
	TextEntity te;
	PageUtils page;
		
	public JSText(){	
	}
	
	@JSConstructor
	public JSText(PageUtils page){
		te = new TextEntity();
		this.page = page;
	}
	
	public void setUIText(Text t){
		text = t;
		// Binding replaces this object's entity with the widget's, so later setters write straight
		// into the widget's data; setJsText links the widget back to this wrapper.
		te = text.getTe();
		t.setJsText(this);
	}

	public Text getUIText(){
		// Created on first request from the current entity and the page's activity; setters called
		// afterwards reach this widget.
		if(null == text)text = new Text(page.activity,te);
		return text;
	}
	
	@JSSetter
	public void setBgColor(final String color){
		final int parsed = Color.parseColor(color);
		bgColor = color;
		// Stored as the string's bytes in the platform default charset.
		te.setBgcolor(color.getBytes());
		// Widget changes are posted to the UI thread. The color is parsed first, so an invalid
		// string throws before anything is stored.
		runOnUiThread(new Runnable(){
			public void run() {
				if (text != null){
					text.setBackgroundColor(parsed);
				}				
			}
		});
	}

	@JSGetter
	public String getBgColor(){
		// Once a string is cached here it takes precedence over the entity.
		if(bgColor==null && te.getBgcolor()!=null){
			// Falls back to the stored entity, which is shared with the widget once bound.
			bgColor = new String(te.getBgcolor());
		}
		return bgColor;
	}	
	
	@JSSetter
	public void setFgColor(final String color){
		final int parsed = Color.parseColor(color);
		fgColor = color;
		te.setFgcolor(color.getBytes());
		runOnUiThread(new Runnable(){
			public void run() {
				if (text != null){
					text.setTextColor(parsed);
				}
			}
		});
	}
	
	@JSGetter
	public String getFgColor(){
		if(fgColor==null && te.getFgcolor()!=null){
			fgColor =new String(te.getFgcolor());
		}
		return fgColor;
	}
	
	@JSSetter
	public void setBgcolor(int color){
		// Example: 0xFF00 gives "ff00", padded to "00ff00" and sent as "#00ff00"; a value with
		// alpha bits such as 0x80FF0000 yields eight digits, unpadded "#80ff0000", which
		// Color.parseColor reads as ARGB.
		String c = Integer.toHexString(color);
		if (c.length() < 6){
			int len = c.length();
			for (int i = 0; i < 6 - len; i++){
				c = "0" + c;
			}
		}
		c = "#" + c;
		setBgColor(c);
	}
	
	@JSGetter
	public int getBgcolor(){
		String color = getBgColor();
		color = color.replace("#", "");
		// Parsed as a long so eight-digit strings above 0x7fffffff fit before narrowing:
		// "#80ff0000" becomes a negative int.
		return (int) Long.parseLong(color, 16);
	}
	
	@JSSetter
	public void setFgcolor(int color){
		// Same hex padding as setBgcolor, applied to the text color.
		String c = Integer.toHexString(color);
		if (c.length() < 6){
			int len = c.length();
			for (int i = 0; i < 6 - len; i++){
				c = "0" + c;
			}
		}
		c = "#" + c;
		setFgColor(c);
	}
	
	@JSGetter
	public int getFgcolor(){
		String color = getFgColor();
		color = color.replace("#", "");
		return (int) Long.parseLong(color, 16);
	}
	
	@JSSetter
	public void setText(String text){
		setValue(text);
	}
	
	@JSGetter
	public String getText(){
		return getValue();
	}
	
	@JSSetter
	public void setValue(final String value){
		// The entity changes at once; the widget text is set later on its own thread, passed
		// through adaptiveText.
		te.setValue(value);
		if (text != null){
			final Text t = this.text;
			text.post(new Runnable() {
	
				@Override
				public void run() {
					t.setText(t.adaptiveText(value));
				}
			});
		}
	}
	
	@JSGetter
	public String getValue(){
		return te.getValue();
	}
	
	@JSGetter
	public int getX(){
		return te.getX();
	}
	
	@JSSetter
	public void setX(int x){
		// Narrowed to a byte, so values outside -128 to 127 wrap, for example 200 becomes -56.
		te.setX((byte) x);
	}
	
	@JSGetter
	public int getY(){
		return te.getY();
	}
	
	@JSSetter
	public void setY(int y){
		te.setY((byte) y);
	}
	
	/**
	 * setX and setY only change the entity; this call moves the widget using its own column and
	 * row, with leftMargin = (column-1)*scale, so column 3 at scale 10.0 gives 20, and topMargin =
	 * (row-1) times the row height.
	 */
	@JSFunction
	public void updateLocation(){
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (text == null) return;
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) text.getLayoutParams();
				HTActivity activity = (HTActivity) text.getContext();
				GlobeApplication globeapp = (GlobeApplication) activity.getApplication();		
				float scale = globeapp.getBitmap();
				params.leftMargin = (int) ((text.getXcorrd()-1)*scale);
				params.topMargin = (text.getYcorrd()-1)*globeapp.getClospan_height();
				activity.layout.updateViewLayout(text, params);
			}
		});
	}
	
	@JSGetter
	public boolean getVisible(){
		// Reads the widget directly, so a widget must already be bound or created.
		return (this.text.getVisibility() == View.VISIBLE);
	}
	
	@JSSetter
	public void setVisible(final boolean visiable){
		runOnUiThread(new Runnable() {		
			@Override
			public void run() {
				if (text == null) return;
				// Hiding uses INVISIBLE, so the label keeps its space in the layout.
				text.setVisibility(visiable ? View.VISIBLE : View.INVISIBLE);
			}
		});	
	}
	
	@JSSetter
	public void setGravity(final String gravity){
		if(gravity == null) return;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (text == null) return;
				// Strings other than center, left and right are ignored.
				if(gravity.equals("center")){
					text.setGravity(Gravity.CENTER);
				}else if(gravity.equals("left")){
					text.setGravity(Gravity.LEFT);
				}else if(gravity.equals("right")){
					text.setGravity(Gravity.RIGHT);
				}
			}
		});
	}
	
	@JSGetter
	public String getGravity(){
		int gravity = text.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK;
		// Only the horizontal part is mapped back to center, left or right. Other values return
		// null.
		switch(gravity){
		case Gravity.CENTER_HORIZONTAL:
			return "center";
		case Gravity.LEFT:
			return "left";
		case Gravity.RIGHT:
			return "right";
		default: return null;
		}
	}

	@Override
	public String getClassName() {
		// Class name reported to Rhino for this object.
		return "Text";
	}
	
}
