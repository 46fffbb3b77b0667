/*
 * Builds a drop-down selector for a form screen from an InputEntity and returns an inner styled
 * button as its view. The constructor's buildView reads style, colors, font, size and width from
 * the entity and preferences, and parses the option text into key and label collections. A click
 * shows either an in-place popup list (style 2) or a separate selection activity (other styles).
 * The selected key is held in defaultValue. JSCombobox callbacks are fired on focus changes and,
 * for the popup, on selection.
 */
package jp.co.cylano.ht.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v7.widget.ListPopupWindow;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.co.cylano.entity.InputEntity;
import jp.co.cylano.ht.activity.adapter.ListPopupAdapter;
import jp.co.cylano.ht.activity.imp.ActivityDataMethodImpl;
import jp.co.cylano.ht.activity.io.data.ByteMothedFactory;
import jp.co.cylano.ht.activity.logicactivity.BaseActivity;
import jp.co.cylano.ht.activity.logicactivity.ComboBoxMoreActivity;
import jp.co.cylano.ht.activity.logicactivity.ComboBoxSimpleActivity;
import jp.co.cylano.ht.application.GlobeApplication;
import jp.co.cylano.ht.custom.CustomButton;
import jp.co.cylano.ht.script.JSCombobox;
import jp.co.cylano.utils.ArrowView;
import jp.co.cylano.utils.Logout;

public class Combobox extends android.widget.Button implements HtView, View.OnClickListener,
		Comparable<HtView> {
	/**
	 * Entity describing this control; it is read again after construction by dealWithDefault, the
	 * coordinate getters, the adjust getters and the popup's logging.
	 */
	private InputEntity ie;
	/**
	 * Option key to label, in first-insertion order; this order is the order of options passed to
	 * the selection activity.
	 */
	public LinkedHashMap<String, String> valueMap = new LinkedHashMap<String, String>();
	public Context context;
	/**
	 * The button actually placed on screen; getView returns this, not the Combobox instance
	 * itself.
	 */
	public android.widget.Button combobox;
	public RelativeLayout comboboxLayout;
	/**
	 * Display mode taken from the entity's barcode bytes; 2 selects the popup list, and any other
	 * value, including the kept default 1 when parsing fails, selects the activity.
	 */
	private int style = 1;
	/**
	 * Raw ";"-separated option segments, malformed ones included; their count decides which
	 * selection activity opens.
	 */
	private String[] data;
	/**
	 * dataList and keyList are parallel: the popup position i shows dataList[i] and selects
	 * keyList[i].
	 */
	public List<String> dataList = new ArrayList<>();
	public List<String> keyList = new ArrayList<>();
	public int comboboxWidth;
	int bgColor = Color.parseColor("#FFFFFF");
	int fgColor = Color.parseColor("#000000");
	private String param;
	/**
	 * Holds the currently selected option key, not its label; it starts as the first option's key
	 * and is updated by a popup selection or setDefaultValue.
	 */
	private String defaultValue;
	/**
	 * Row height after scaling by the size code; it also sizes the arrow drawable and the
	 * horizontal padding.
	 */
	private int heigth;
	/**
	 * Created lazily on the first popup show and reused afterwards, so its item listener is
	 * attached only once.
	 */
	private ListPopupWindow mListPop;

	private ListPopupAdapter adapter;
	public JSCombobox js_combobox;
	public BaseActivity activity;

	public Combobox(Context context, InputEntity ie) {
		super(context);
		this.ie = ie;
		this.context = context;
		// Builds the widget at once, so the context must already be a BaseActivity when the
		// constructor runs.
		buildView();
	}

	public void buildView() {
		try {// 调整式，调整样式
			String str = new String(this.ie.getBarcode());
			try {
				this.style = Integer.parseInt(str);
			} catch (Exception e) {
			}
			// This cast throws ClassCastException for any other context type, and only
			// UnsupportedEncodingException is caught below.
			BaseActivity activity = (BaseActivity) this.context;
			final GlobeApplication globeApplication = (GlobeApplication) activity
					.getApplication();

			this.combobox = new CustomButton(context);
			if (ie.getBgcolor() != null) {
				String bgColor = new String(ie.getBgcolor());
				if (!"".equals(bgColor)) {
					// Entity colors may be stored without the leading '#', e.g. "FF0000" becomes
					// "#FF0000"; a value that still fails to parse keeps the white default.
					if (!bgColor.startsWith("#")) {
						bgColor = "#" + bgColor;
					}
					try {
						this.bgColor = Color.parseColor(bgColor);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// The String bgColor above is scoped to its block, so this passes the int field,
			// either parsed or still white.
			this.combobox.setBackgroundDrawable(getBg(bgColor));
			String code = globeApplication.getCode();
			// Text is decoded with the application's charset and line separators are removed
			// before splitting, so a multi-line definition reads as one list.
			String strText = new String(ie.getStrText(), code).replaceAll(
					System.getProperty("line.separator"), "");
			this.data = strText.trim().split(";");
			this.param = new String(ie.getParam(false), code);
			for (int i = 0, len = data.length; i < len; i++) {
				// Only segments with exactly one ':' are kept; "A:Apple;B:Banana" gives keys A and
				// B, while "C:x:y" or a blank segment is skipped.
				String[] tmp = data[i].split(":");
				if (tmp.length == 2) {
					// The default comes only from segment 0; if that segment is malformed,
					// defaultValue stays null unless dealWithDefault finds the entity default
					// among the keys.
					if(i == 0){
						defaultValue = tmp[0].trim();
					}
					// The map key and the keyList entry are both trimmed. A repeated key
					// replaces the map value in its first position, while the lists keep both
					// copies.
					this.valueMap.put(tmp[0].trim(), tmp[1]);
					keyList.add(tmp[0].trim());
					dataList.add(tmp[1]);
				}
			}
			// Must run after the map is filled, since it looks the default key up in valueMap.
			dealWithDefault();
			this.combobox.setTextColor(Color.BLACK);
			this.combobox.setSingleLine();
			this.combobox.clearFocus();
			this.combobox.setFocusable(true);
			this.combobox.setFocusableInTouchMode(true);
			this.combobox.setOnFocusChangeListener(new MyOnFocusChange());
			this.combobox.setInputType(EditorInfo.TYPE_NULL);
			SharedPreferences preferences=context.getSharedPreferences("setting",
					   Context.MODE_PRIVATE);
			
			String fontName=preferences.getString("font_name", "normal");
			Typeface typeface = Typeface.DEFAULT;
			switch (fontName) {
			case "normal":
				typeface = Typeface.DEFAULT;
				break;
			case "sans":
				typeface = Typeface.SANS_SERIF;
				break;
			case "serif":
				typeface = Typeface.SERIF;
				break;
			case "monospace":
				typeface = Typeface.MONOSPACE;
				break;
			}
			
			combobox.setTypeface(typeface);


			// Size codes scale font and height together: 1-10 multiply by 1 to 5.5 in 0.5 steps,
			// 11-20 repeat that with text stretched to double width, and 21-30 double the factor
			// with text squeezed to half width. With a row height of 40, code 2 gives 60 and code
			// 22 gives 120. Any other code keeps the base font and height.
			byte result = this.ie.getSize();// 判断控件大小，调整式字号
			heigth = globeApplication.getClospan_height();
			switch (result) {
			case 1:
				this.combobox.setTextSize(globeApplication.getFontSize());
				combobox.setGravity(Gravity.TOP);
				break;
			case 2:
				this.combobox.setTextSize(globeApplication.getFontSize() * 1.5f);
				heigth = (int) (1.5 * heigth);
				break;
			case 3:
				this.combobox.setTextSize(globeApplication.getFontSize() * 2);
				heigth = heigth * 2;
				break;
			case 4:
				this.combobox.setTextSize(globeApplication.getFontSize() * 2.5f);
				heigth = (int) (2.5 * heigth);
				break;
			case 5:
				this.combobox.setTextSize(globeApplication.getFontSize() * 3f);
				heigth = heigth * 3;
				break;
			case 6:
				this.combobox.setTextSize(globeApplication.getFontSize() * 3.5f);
				heigth = (int) (3.5 * heigth);
				break;
			case 7:
				this.combobox.setTextSize(globeApplication.getFontSize() * 4f);
				heigth = heigth * 4;
				break;
			case 8:
				this.combobox.setTextSize(globeApplication.getFontSize() * 4.5f);
				heigth = (int) (4.5 * heigth);
				break;
			case 9:
				this.combobox.setTextSize(globeApplication.getFontSize() * 5f);
				heigth = heigth * 5;
				break;
			case 10:
				this.combobox.setTextSize(globeApplication.getFontSize() * 5.5f);
				heigth = (int) (5.5 * heigth);
				break;
			case 11:
				this.combobox.setTextSize(globeApplication.getFontSize());
				combobox.setGravity(Gravity.TOP);
				combobox.setTextScaleX(2);
				break;
			case 12:

				this.combobox.setTextSize(globeApplication.getFontSize() * 1.5f);
				combobox.setTextScaleX(2);
				heigth = (int) (1.5 * heigth);
				break;
			case 13:

				this.combobox.setTextSize(globeApplication.getFontSize() * 2f);
				combobox.setTextScaleX(2);
				heigth = heigth * 2;
				break;
			case 14:

				this.combobox.setTextSize(globeApplication.getFontSize() * 2.5f);
				combobox.setTextScaleX(2);
				heigth = (int) (2.5 * heigth);
				break;
			case 15:

				this.combobox.setTextSize(globeApplication.getFontSize() * 3f);
				combobox.setTextScaleX(2);
				heigth = heigth * 3;
				break;
			case 16:

				this.combobox.setTextSize(globeApplication.getFontSize() * 3.5f);
				combobox.setTextScaleX(2);
				heigth = (int) (3.5 * heigth);
				break;
			case 17:
				this.combobox.setTextSize(globeApplication.getFontSize() * 4f);
				combobox.setTextScaleX(2);
				heigth = heigth * 4;
				break;
			case 18:
				this.combobox.setTextSize(globeApplication.getFontSize() * 4.5f);
				combobox.setTextScaleX(2);
				heigth = (int) (4.5 * heigth);
				break;
			case 19:
				this.combobox.setTextSize(globeApplication.getFontSize() * 5f);
				combobox.setTextScaleX(2);
				heigth = heigth * 5;
				break;
			case 20:
				this.combobox.setTextSize(globeApplication.getFontSize() * 5.5f);
				combobox.setTextScaleX(2);
				heigth = (int) (5.5 * heigth);
				break;
			case 21:
				this.combobox.setTextSize(globeApplication.getFontSize() * 2);
				combobox.setTextScaleX((float) 0.5);
				heigth = heigth * 2;
				break;
			case 22:
				this.combobox.setTextSize(globeApplication.getFontSize() * 1.5f
						* 2);
				combobox.setTextScaleX((float) 0.5);
				heigth = (int) (heigth * 1.5 * 2);
				break;
			case 23:
				this.combobox.setTextSize(globeApplication.getFontSize() * 2f
						* 2);
				combobox.setTextScaleX((float) 0.5);
				heigth = heigth * 2 * 2;
				break;
			case 24:
				this.combobox.setTextSize(globeApplication.getFontSize() * 2.5f
						* 2);
				combobox.setTextScaleX((float) 0.5);
				heigth = (int) (heigth * 2 * 2.5);
				break;
			case 25:
				this.combobox.setTextSize(globeApplication.getFontSize() * 3f
						* 2);
				combobox.setTextScaleX((float) 0.5);
				heigth = heigth * 2 * 3;
				break;
			case 26:
				this.combobox.setTextSize(globeApplication.getFontSize() * 3.5f
						* 2);
				combobox.setTextScaleX((float) 0.5);
				heigth = (int) (heigth * 2 * 3.5);
				break;
			case 27:
				this.combobox.setTextSize(globeApplication.getFontSize() * 4f
						* 2);
				heigth = heigth * 2 * 4;
				combobox.setTextScaleX((float) 0.5);
				break;
			case 28:
				this.combobox.setTextSize(globeApplication.getFontSize() * 4.5f
						* 2);
				combobox.setTextScaleX((float) 0.5);
				heigth = (int) (heigth * 2 * 4.5);
				break;
			case 29:
				this.combobox.setTextSize(globeApplication.getFontSize() * 5f
						* 2);
				combobox.setTextScaleX((float) 0.5);
				heigth = heigth * 2 * 5;
				break;
			case 30:
				this.combobox.setTextSize(globeApplication.getFontSize() * 5.5f
						* 2);
				combobox.setTextScaleX((float) 0.5);
				heigth = (int) (heigth * 2 * 5.5);
				break;

			default:
				this.combobox.setTextSize(globeApplication.getFontSize());
				break;
			}
			byte width = ie.getWidth();// 控件宽度
			// Width is in units of the application's bitmap value; zero or negative uses 10 units,
			// e.g. a unit of 8 gives 80.
			if (width <= 0) {
				this.comboboxWidth = (int) (globeApplication.getBitmap() * 10);
				this.combobox.setWidth((int) (globeApplication.getBitmap() * 10));// 默认
			} else {
				this.comboboxWidth = (int) (globeApplication.getBitmap() * width);
				this.combobox.setWidth((int) (globeApplication.getBitmap() * width));
			}
			byte[] fgcolors;// 获取字体颜色
			// An entity color takes precedence over the activity-wide one; when both are null the
			// text stays black from the earlier setTextColor call.
			if (ie.getFgcolor() != null && ie.getFgcolor().length > 0) {
				fgcolors = ie.getFgcolor();
			} else {
				fgcolors = activity.fgcolor;
			}

			if (fgcolors != null) {
				try {
					String fgcolor = new String(fgcolors, code);
					// fgColor is stored separately so it can be passed to the selection activity;
					// on a parse failure it keeps its previous value while the text falls back to
					// black.
					fgColor = Color.parseColor("#" + fgcolor);
					this.combobox.setTextColor(getFg("#" + fgcolor));
				} catch (Exception e) {
					Log.w("Input", "fgcolor parse error!use the default.");// 字体颜色异常
					this.combobox.setTextColor(getFg("#000000"));
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Runs after the try block so the arrow, padding and click listener are still set when
		// decoding fails. Padding is a tenth of the height, e.g. 6 for a height of 60.
		ArrowView arrow = new ArrowView(context, null, heigth);

		Drawable drawable = arrow.getDrawable();

		this.combobox.setCompoundDrawables(null, null, drawable, null);
		combobox.setPadding(heigth / 10, 0, heigth / 10, 0);
		this.combobox.setIncludeFontPadding(false);
		this.combobox.setOnClickListener(this);
	}

	public void dealWithDefault(){
		// An entity default that matches a key overrides the first-option default; otherwise the
		// first option stays selected. If neither yields a label, the text is left unchanged.
		String defaultVal = ie.getDefaultValue().trim();
		if (valueMap.containsKey(defaultVal)) {
			defaultValue = defaultVal;
		}
		String textVal = valueMap.get(defaultValue);
		if (textVal != null) {
			combobox.setText(textVal.trim());
		}		
	}
	@Override
	public View getView() {
		return combobox;
	}

	@Override
	public int getXcorrd() {
		return ie.getX();
	}

	@Override
	public int getYcorrd() {
		return ie.getY();
	}

	/**
	 * 展示弹出列表
	 */
	public void show() {
		// Only style 2 uses the in-place popup; every other style opens a separate selection
		// screen.
		if (style == 2) {
			showList();
		} else {
			showContent();
		}
	}

	/**
	 * 调整式为2风格,显示popupmenu
	 */
	public void showList() {
		if (mListPop == null) {
			adapter = new ListPopupAdapter(context, dataList);
			mListPop = new ListPopupWindow(context);
			mListPop.setAdapter(adapter);
			mListPop.setWidth(LayoutParams.WRAP_CONTENT);
			mListPop.setHeight(LayoutParams.WRAP_CONTENT);
			mListPop.setAnchorView(combobox);
			mListPop.setModal(true);

			// A selection updates the label and key, notifies script code only if it has
			// registered for selection events, logs the key against the entity's param, and then
			// passes the key on, which requires the context to be an ActivityDataMethodImpl.
			adapter.setOnItemClickListener(new ListPopupAdapter.OnItemClickListener() {
				@Override
				public void onItemClick(int position) {
					mListPop.dismiss();
					combobox.setText(dataList.get(position));
					setDefaultValue(keyList.get(position));
					if (js_combobox != null && js_combobox.selectedListened) {
						js_combobox.selectedCallBack();
					}
					Logout.writeInputLog(Logout.INPUT_STATE_TO_PARAM, ie.getParam(false),
							keyList.get(position));
					((ActivityDataMethodImpl) context).dealFun21Button(keyList.get(position));
				}
			});
		}

		SharedPreferences prefSetting = context.getSharedPreferences(
				"setting", Context.MODE_PRIVATE);
		String c_gr_config = prefSetting.getString(
				"Combo_Gradient_Color", "1");

		// Refreshed on every show, not only at creation, so the list follows the button's current
		// text size and colors and the current gradient preference.
		adapter.refreshUI(combobox.getTextSize(), combobox.getTextColors(),
				bgColor, c_gr_config);
		mListPop.show();
		mListPop.getListView().setItemsCanFocus(true);
	}

	/**
	 * 调整式不为2风格,启动选择画面
	 */
	public void showContent() {
		final InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The soft keyboard is hidden first so it does not stay over the selection screen.
		imm.hideSoftInputFromWindow(combobox.getWindowToken(), 0);
		Intent intent = new Intent();
		intent.putExtra("checked", defaultValue);
		List<MultiOption> list = new ArrayList<MultiOption>();
		// Built from valueMap, so a repeated key appears once, with its last label.
		Iterator<?> iter = this.valueMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String> en = (Map.Entry) iter.next();
			MultiOption p = new MultiOption(en.getKey(), en.getValue());
			list.add(p);
		}
		intent.putExtra("data", (Serializable) list);
		intent.putExtra("param", param);
		intent.putExtra("bgcolor", bgColor);
		intent.putExtra("fgcolor", fgColor);

		Activity activity = (Activity) context;
		// The count includes malformed segments; for example 11 segments with one malformed still
		// select ComboBoxMoreActivity.
		if (data.length > 10) {
			intent.setClass(context, ComboBoxMoreActivity.class);
			
		} else {
			intent.setClass(context, ComboBoxSimpleActivity.class);

		}
		// The choice comes back to the hosting activity's onActivityResult with request code 1.
		activity.startActivityForResult(intent, 1);
	}

	@Override
	public void onClick(View view) {
		// Focus is taken before showing so the focus listener, and any script callback, runs
		// before the list appears.
		if (!combobox.isFocused()) {
			combobox.requestFocusFromTouch();
		}
		show();
	}

	public boolean isNum(String str) {
		// Requires one or more digits over the whole string, so an empty string or "12a" returns
		// false.
		return str.matches("\\d+");
	}

	public InputEntity getIe() {
		return ie;
	}

	public void setIe(InputEntity ie) {
		this.ie = ie;
	}

	@Override
	public int getAdjustX() {
		return ByteMothedFactory.parserAdjust(ie.getAdjustX());
	}

	@Override
	public int getAdjustY() {
		return ByteMothedFactory.parserAdjust(ie.getAdjustY());
	}

	@Override
	public int compareTo(HtView o) {
		// Orders row-major: by y first, then by x, e.g. (x=5,y=1) sorts before (x=0,y=2) and after
		// (x=0,y=1).
		if (this.getYcorrd() > o.getYcorrd()) {
			return 1;
		} else if (this.getYcorrd() == o.getYcorrd()) {
			if (this.getXcorrd() > o.getXcorrd()) {
				return 1;
			} else if (this.getXcorrd() == o.getXcorrd()) {
				return 0;
			} else {
				return -1;
			}
		} else {
			return -1;
		}
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	class MyOnFocusChange implements View.OnFocusChangeListener {

		@Override
		public void onFocusChange(View view, boolean hasFocus) {
			// Forwards focus changes only when script code has attached a JSCombobox.
			if (js_combobox != null) {
				js_combobox.focusChangeCallBack(hasFocus);
			}
		}

	}

	public int getHeigth() {
		return heigth;
	}

	public void setHeigth(int heigth) {
		this.heigth = heigth;
	}

	/**
	 * 设置获得焦点时颜色
	 */
	public ColorStateList getFg(String textColor) {
		SharedPreferences preferences = context.getSharedPreferences(
				"setting", Context.MODE_PRIVATE);
		// The focus color comes from the settings preference; an absent or unparsable value falls
		// back to the normal text color. textColor itself must be parseable or parseColor throws,
		// which buildView catches.
		String focusColor = preferences.getString("InputFocusFgColor",
				textColor);
		try {
			Color.parseColor(focusColor);
		} catch (Exception e) {
			focusColor = textColor;
		}
		int[] colors = { Color.parseColor(focusColor),
				Color.parseColor(focusColor), Color.parseColor(textColor) };
		// ColorStateList uses the first matching state set, so pressed and focused must come
		// before the enabled-only entry, which would otherwise match every enabled state.
		int[][] states = new int[3][];
		states[0] = new int[] { android.R.attr.state_pressed,
				android.R.attr.state_enabled };
		states[1] = new int[] { android.R.attr.state_enabled,
				android.R.attr.state_focused };
		states[2] = new int[] { android.R.attr.state_enabled };
		return new ColorStateList(states, colors);
	}

	/**
	 * 设置背景
	 */
	public StateListDrawable getBg(int color) {
		SharedPreferences preferences = context.getSharedPreferences(
				"setting", Context.MODE_PRIVATE);
		String background = "";
		int bgDefault = Color.parseColor("#ffc2b7");
		try {
			// A missing or unparsable preference leaves the fallback color in place.
			bgDefault = Color.parseColor(preferences.getString(
					"InputFocusBgColor", background));
		} catch (Exception e) {

		}
		String b_gr_config = preferences.getString("Combo_Gradient_Color", "1");
		StateListDrawable sd = new StateListDrawable();
		// Corner and stroke scale with the row height, e.g. a height of 40 gives a radius of 5.0
		// and a stroke of 2.
		float corner = GlobeApplication.getGlobe().getClospan_height() / 10f + 1;
		int linewid = GlobeApplication.getGlobe().getClospan_height() / 30 + 1;

		// Setting "2" draws solid fills; any other value draws two-color bottom-to-top gradients.
		if (b_gr_config.equals("2")) {
			GradientDrawable pressed = new GradientDrawable(
					GradientDrawable.Orientation.BOTTOM_TOP, new int[] {
							bgDefault, bgDefault });// 底部到顶部
			pressed.setCornerRadius(corner);
			pressed.setStroke(linewid, color);
			// Focused and pressed states are added before the enabled state because
			// StateListDrawable picks the first match; the reverse order would always show the
			// normal background.
			sd.addState(new int[] { android.R.attr.state_focused }, pressed);
			sd.addState(new int[] { android.R.attr.state_pressed }, pressed);

			GradientDrawable unable = new GradientDrawable(
					GradientDrawable.Orientation.BOTTOM_TOP, new int[] { color,
							color });
			unable.setCornerRadius(corner);
			unable.setStroke(linewid, Color.parseColor("#999999"));
			sd.addState(new int[] { android.R.attr.state_enabled }, unable);
		} else {
			GradientDrawable pressed = new GradientDrawable(
					GradientDrawable.Orientation.BOTTOM_TOP, new int[] {
							bgDefault, Color.parseColor("#999999") });// 底部到顶部
			pressed.setCornerRadius(corner);
			pressed.setStroke(linewid, color);
			sd.addState(new int[] { android.R.attr.state_focused }, pressed);
			sd.addState(new int[] { android.R.attr.state_pressed }, pressed);

			GradientDrawable unable = new GradientDrawable(
					GradientDrawable.Orientation.BOTTOM_TOP,
					new int[] { Color.parseColor("#777777"), color });
			unable.setCornerRadius(corner);
			unable.setStroke(linewid, Color.parseColor("#999999"));
			sd.addState(new int[] { android.R.attr.state_enabled }, unable);
		}
		return sd;

	}
}
