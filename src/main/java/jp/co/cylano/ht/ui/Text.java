/*
 * Builds one text cell of a grid-style screen from a TextEntity record, turning its packed style
 * bytes into TextView alignment, size, stretch, bold, underline, colours, visibility and enabled
 * state. The constructor does all of this once, and calls setPosition and setTextBold in that
 * order. The height field carries the scaled row height into line spacing, minimum height, the
 * background image size and the explicit height. getHTLayoutParams then places the view in a
 * RelativeLayout by grid column and row. A click can show a popup copy of the text through the
 * hosting BaseActivity's shared float layout, flags and window manager.
 */
package jp.co.cylano.ht.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;

import jp.co.cylano.entity.TextEntity;
import jp.co.cylano.ht.activity.io.data.ByteMothedFactory;
import jp.co.cylano.ht.activity.logicactivity.BaseActivity;
import jp.co.cylano.ht.activity.logicactivity.HTActivity;
import jp.co.cylano.ht.activity.logicactivity.R;
import jp.co.cylano.ht.application.GlobeApplication;
import jp.co.cylano.ht.script.JSText;
import jp.co.cylano.utils.DataUtils;
import jp.co.cylano.utils.PaintBorderTool;

/**
 * text类
 *
 */
public class Text extends TextView implements HtView {

	/**
	 * 父容器
	 */
	public Context context;
	/**
	 * 页面配置
	 */
	public GlobeApplication globe;
	/**
	 * js对象
	 */
	public JSText jsText;
	/**
	 * 文本大小相关参数
	 */
	public float height;

	public void setJsText(JSText jsText) {
		this.jsText = jsText;
	}

	public JSText getJsText() {
		return jsText;
	}

	/**
	 * text实体
	 */
	private TextEntity te;

	/**
	 * The context must be a BaseActivity, because both the application lookup and the fallback
	 * foreground colour cast it. Defaults are white text with no padding, and later steps may
	 * override them.
	 */
	public Text(Context context, TextEntity te) {
		super(context);
		this.te = te;
		this.context = context;
		String code = null;

		globe = (GlobeApplication) ((BaseActivity) context).getApplication();
		code = globe.getCode();
		this.setText(te.getValue());
		this.setSingleLine(false);
		this.setTextColor(Color.WHITE);
		this.setPadding(0, 0, 0, 0);
		this.setIncludeFontPadding(false);

		// 根据mode设置文本的对齐方式
		byte[] result = DataUtils.get10To2(te.getMode(), 8);
		// The gravity chosen here from mode elements 0 and 2 lasts only until the later
		// setPosition call, which sets the gravity again from the position byte.
		if (result[0] == 1 && result[2] == 1) {
			this.setGravity(Gravity.CENTER);
		} else if (result[0] == 1 && result[2] == 0) {
			this.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		} else if (result[0] == 0 && result[2] == 1) {
			this.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		}
		byte size = te.getSize();
		height = globe.getClospan_height();
		byte textWidth = te.getWidth();
		// 文本宽度
		if (textWidth > 0) {
			// The width is a column count times the per-column pixel size, so textWidth 4 with a
			// column size of 12.5 gives 50 px. A zero or negative width leaves the view unbounded
			// and horizontally scrolling.
			this.setWidth((int) (globe.getBitmap() * textWidth));
		} else {
			this.setHorizontallyScrolling(true);
		}
		// 字号缩放比例：1-9为放大，129-137为缩小
		int fontSize = te.getFontSize();
		// The font-size code adjusts the base size in tenths: code 3 gives 1.3 and code 130 gives
		// 1.0 - 0.2 = 0.8. Any other code leaves the scale at 1.
		float scaleValue = 1;
		if (fontSize > 0 && fontSize < 10) {
			scaleValue = 1f + fontSize * 0.1f;
		} else if (fontSize > 128 && fontSize < 138) {
			scaleValue = 1.0f - (fontSize - 128) * 0.1f;
		}

		// Codes 1-10 grow the text and row height in half steps from 1x to 5.5x. Codes 11-20 use
		// the same steps with glyphs stretched to double width. Codes 21-30 double the same steps
		// with glyphs squeezed to half width. For example, code 2 with base size 20 and scale 1.3
		// gives 20 * 1.5 * 1.3 = 39.
		switch (size) {
		case 1:
			this.setTextSize(globe.getFontSize() * scaleValue);
			break;
		case 2:
			this.setTextSize(globe.getFontSize() * 1.5f * scaleValue);
			this.height = (float) (this.height * 1.5);
			break;
		case 3:
			this.setTextSize(globe.getFontSize() * 2f * scaleValue);
			this.height = this.height * 2;
			break;
		case 4:
			this.setTextSize(globe.getFontSize() * 2.5f * scaleValue);
			this.height = (float) (this.height * 2.5);
			break;
		case 5:
			this.setTextSize(globe.getFontSize() * 3f * scaleValue);
			this.height = this.height * 3;
			break;
		case 6:
			this.setTextSize(globe.getFontSize() * 3.5f * scaleValue);
			this.height = (float) (this.height * 3.5);
			break;
		case 7:
			this.setTextSize(globe.getFontSize() * 4f * scaleValue);
			this.height = this.height * 4;
			break;
		case 8:
			this.setTextSize(globe.getFontSize() * 4.5f * scaleValue);
			this.height = (float) (this.height * 4.5);
			break;
		case 9:
			this.setTextSize(globe.getFontSize() * 5f * scaleValue);
			this.height = this.height * 5;
			break;
		case 10:
			this.setTextSize(globe.getFontSize() * 5.5f * scaleValue);
			this.height = (float) (this.height * 5.5);
			break;
		case 11:
			this.setTextSize(globe.getFontSize() * scaleValue);
			this.setTextScaleX(2);
			break;
		case 12:
			this.setTextSize(globe.getFontSize() * 1.5f * scaleValue);
			this.height = (float) (this.height * 1.5);
			this.setTextScaleX(2);
			break;
		case 13:
			this.setTextSize(globe.getFontSize() * 2f * scaleValue);
			this.height = this.height * 2;
			this.setTextScaleX(2);
			break;
		case 14:
			this.setTextSize(globe.getFontSize() * 2.5f * scaleValue);
			this.height = (float) (this.height * 2.5);
			this.setTextScaleX(2);
			break;
		case 15:
			this.setTextSize(globe.getFontSize() * 3f * scaleValue);
			this.height = this.height * 3;
			this.setTextScaleX(2);
			break;
		case 16:
			this.setTextSize(globe.getFontSize() * 3.5f * scaleValue);
			this.height = (float) (this.height * 3.5);
			this.setTextScaleX(2);
			break;
		case 17:
			this.setTextSize(globe.getFontSize() * 4f * scaleValue);
			this.height = this.height * 4;
			this.setTextScaleX(2);
			break;
		case 18:
			this.setTextSize(globe.getFontSize() * 4.5f * scaleValue);
			this.height = (float) (this.height * 4.5);
			this.setTextScaleX(2);
			break;
		case 19:
			this.setTextSize(globe.getFontSize() * 5f * scaleValue);
			this.height = this.height * 5;
			this.setTextScaleX(2);
			break;
		case 20:
			this.setTextSize(globe.getFontSize() * 5.5f * scaleValue);
			this.height = (float) (this.height * 5.5);
			this.setTextScaleX(2);
			break;
		// Code 21 falls outside the 22-30 pattern (step times two): it uses 2x rather than 1x
		// times two, which makes it match code 23 / 2 only in width scaling.
		case 21:
			this.setTextSize(globe.getFontSize() * 2f * scaleValue);
			this.height = this.height * 2;
			this.setTextScaleX(0.5f);
			break;
		case 22:
			this.setTextSize(globe.getFontSize() * 1.5f * 2 * scaleValue);
			this.height = (float) (this.height * 2 * 1.5);
			this.setTextScaleX(0.5f);
			break;
		case 23:
			this.setTextSize(globe.getFontSize() * 2f * 2 * scaleValue);
			this.height = this.height * 2 * 2;
			this.setTextScaleX(0.5f);
			break;
		case 24:
			this.setTextSize(globe.getFontSize() * 2.5f * 2 * scaleValue);
			this.height = (float) (this.height * 2 * 2.5);
			this.setTextScaleX(0.5f);
			break;
		case 25:
			this.setTextSize(globe.getFontSize() * 3f * 2 * scaleValue);
			this.height = this.height * 2 * 3;
			this.setTextScaleX(0.5f);
			break;
		case 26:
			this.setTextSize(globe.getFontSize() * 3.5f * 2 * scaleValue);
			this.height = (float) (this.height * 2 * 3.5);
			this.setTextScaleX(0.5f);
			break;
		case 27:
			this.setTextSize(globe.getFontSize() * 4f * 2 * scaleValue);
			this.height = this.height * 2 * 4;
			this.setTextScaleX(0.5f);
			break;
		case 28:
			this.setTextSize(globe.getFontSize() * 4.5f * 2 * scaleValue);
			this.height = (float) (this.height * 2 * 4.5);
			this.setTextScaleX(0.5f);
			break;
		case 29:
			this.setTextSize(globe.getFontSize() * 5f * 2 * scaleValue);
			this.height = this.height * 2 * 5;
			this.setTextScaleX(0.5f);
			break;
		case 30:
			this.setTextSize(globe.getFontSize() * 5.5f * 2 * scaleValue);
			this.height = (float) (this.height * 2 * 5.5);
			this.setTextScaleX(0.5f);
			break;
		default:
			this.setTextSize(globe.getFontSize() * scaleValue);
			break;
		}
		// With a multiplier of 0, each line is exactly the scaled row height apart. This is why
		// height must be scaled before this call.
		this.setLineSpacing(this.height, 0); // 设置文本的行间距
		// Height mode 1 resets the row height to one base row after the line spacing has been
		// fixed. The minimum height and background image then use a single row.
		if (globe.getHeightMode() == 1) {
			this.height = globe.getClospan_height();// 设置文本的高度固定
		}

		setPosition();

		// 设置文本的加粗
		setTextBold();
		// 设置文本的最小高度，保证文本的纵向显示比例
		this.setMinHeight((int) this.height);
		this.setMinimumHeight((int) this.height);
		byte reHeight = te.getHeight();

		// 文本高度
		if (reHeight > 0) {
			// The cast applies to height before the multiplication, so a height of 30.5 with
			// reHeight 2 gives 30 * 2 = 60 px.
			this.setHeight((int) height * reHeight);
		}
		// 偏移量,暂未用到
		int x = te.getX();

		int stringByteNum = te.getValue().getBytes().length;

		// The listener receives the text as it stands now, before any later replacement from the
		// cache.
		this.setOnClickListener(new TextOnClickListener(getText().toString()));

		// 背景色
		if (te.getBgcolor() != null) {
			try {
				if (te.getBgcolor().length != 0) {
					// The colour bytes are decoded with the application's configured charset. Any
					// failure in this block keeps the existing background and only logs a warning.
					String bgColor = new String(te.getBgcolor(), code);
					// A value ending in jpg, jpeg, bmp, gif or png, in any letter case, is treated
					// as an image file name rather than a colour.
					boolean matches = bgColor
							.matches("^.*?\\.([j,J][p,P][g,G]|[j,J][p,P][e,E][g,G]|[b,B][m,M][p,P]|[g,G][i,I][f,F]|[p,P][n,N][g,G])$");
					// 文件格式判断
					if (matches) {
						SharedPreferences sharedPreferences = context.getSharedPreferences("setAddress",
								Context.MODE_PRIVATE);
						// Images are looked up under the download directory stored in the
						// "setAddress" preferences. When that is unset, the default is htClient on
						// external storage, and a slash is added if the path lacks one.
						String fileDownload = sharedPreferences.getString("file_download", Environment.getExternalStorageDirectory().getPath()
								+ "/htClient/");

						String imgPath = fileDownload;
						if (!fileDownload.endsWith("/")) {
							imgPath = fileDownload + "/";
						}

						imgPath = imgPath + bgColor;
						// This is the average width of one character of the current text, not the
						// full text width. It is 0 for empty text, and getBgDrawable then keeps
						// the image's own width.
						int width = (int) this.getCharacterWidth();

						// 设置带有图片的textDrawBelt（与textDiv一样：文字靠上）
						if (te.getName(false).equalsIgnoreCase("drawbelt")) {
							// A drawbelt keeps its text at the top and stretches its image across
							// the whole screen width.
							setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
							width = globe.getWidth();
						}
						// If the file cannot be decoded, getBgDrawable returns null, and the view
						// gets no background drawable.
						this.setBackgroundDrawable(getBgDrawable(imgPath, width, (int) height));
					} else {
						// A colour without a leading "#" gets one, so "FF0000" is parsed as
						// "#FF0000".
						String fmtBgColor = bgColor;// 格式化后的颜色
						if (!fmtBgColor.startsWith("#")) {
							fmtBgColor = "#" + fmtBgColor;
						}
						int colorInt = Color.parseColor(fmtBgColor);
						this.setBackgroundDrawable(getBg(colorInt));
					}
				}
			} catch (Exception e) {

				Log.w("Text", "bgcolor parse error!use the default.");
			}
		}

		byte[] fColor = null;
		if (te.getFgcolor() != null && te.getFgcolor().length > 0) {
			fColor = te.getFgcolor();
		} else {
			// Without its own foreground bytes, the text falls back to the activity-wide
			// foreground colour.
			fColor = ((BaseActivity) context).fgcolor;
		}
		// 前景色
		try {
			if (fColor != null && fColor.length != 0) {

				String foreColor = new String(fColor, code);

				// An empty or unparseable colour keeps the white set at the start.
				if (!"".equals(foreColor)) {

					// 格式化颜色前缀
					if (!foreColor.startsWith("#")) {
						foreColor = "#" + foreColor;
					}
					int fcolorInt = Color.parseColor(foreColor); // 颜色16进制字符串通过Parseint转颜色值
					this.setTextColor(fcolorInt);
				}
			}
		} catch (Exception e) {

			Log.w("Text", "fgcolor parse error!use the default.");
		}
		// The meaning of the visible flag flips with the page mode. In change mode 2, flag 1 hides
		// the text. In any other mode, flag 0 hides it. INVISIBLE keeps the layout space.
		if (globe.getChangeVisible() == 2) { // 动态改变时
			if (te.getVisible() == 1) {
				this.setVisibility(View.INVISIBLE);
			}
		} else {

			if (te.getVisible() == 0) {
				this.setVisibility(View.INVISIBLE);
			}

		}
		// The disable flag follows the same flipped rule as visibility: flag 1 disables in mode 2,
		// and flag 0 disables otherwise.
		if (globe.getChangeDisable() == 2) {
			if (te.getDisable() == 1) {
				this.setEnabled(false);
			}
		} else {
			if (te.getDisable() == 0) {
				this.setEnabled(false);
			}
		}

		// 名称以=开头时，从缓存中获取文本
		String tag = te.getName(true);
		// A name such as "=price" looks up the key "price" in the shared cache. A missing key
		// keeps the entity's own value.
		if (tag != null && tag.startsWith("=")) {
			String key = tag.substring(1);
			if (globe.cacheData.containsKey(key)) {
				setText(globe.cacheData.get(key));
			}
		}
	}

	/**
	 * 背景
	 *
	 * @param colorValue
	 * @return
	 */
	private Drawable getBg(int colorValue) {

		// This builds a solid background of colorValue with the entity's border style. The border
		// colour comes from the entity's bytes and stays black when they are empty or cannot be
		// decoded or parsed.
		byte borderValue = te.getBorder();// 边线样式属性
		int borderColor = Color.BLACK;

		try {
			String foreColor = new String(te.getBorderColor(), globe.getCode());
			if (!"".equals(foreColor)) {
				if (!foreColor.startsWith("#")) {
					foreColor = "#" + foreColor;
				}
				borderColor = Color.parseColor(foreColor); // 颜色16进制字符串通过Parseint转颜色值
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Both gradient colours are the same, so the fill is flat.
		Drawable drawable = PaintBorderTool.getBorderDrawable(borderValue, colorValue, borderColor, 0, 1,
				GradientDrawable.Orientation.BL_TR, new int[] { colorValue, colorValue });

		return drawable;
	}

	/**
	 * 设置文本的加粗
	 */
	private void setTextBold() {
		// The typeface family comes from the "font_name" entry in the "setting" preferences.
		// Unknown values fall back to the default family.
		String font_name_value = context.getSharedPreferences("setting", Context.MODE_PRIVATE).getString(
				"font_name", "normal");
		Typeface font_name = null;// 字体
		switch (font_name_value) {
		case "normal":
			font_name = Typeface.DEFAULT;
			break;
		case "sans":
			font_name = Typeface.SANS_SERIF;
			break;
		case "serif":
			font_name = Typeface.SERIF;
			break;
		case "monospace":
			font_name = Typeface.MONOSPACE;
			break;
		default:
			font_name = Typeface.DEFAULT;
			break;
		}
		// Elements 0-3 of the bold byte select bold, italic, underline and strike-through. The
		// bold and italic bits combine, so both set give BOLD_ITALIC.
		byte[] result = DataUtils.get10To2(te.getBold(), 8);
		int i = 0;

		if (result[0] == 1) {
			i = i | Typeface.BOLD;
		}
		if (result[1] == 1) {
			i = i | Typeface.ITALIC;
		}
		// 下划线和删除线通过画笔标志设置
		int flags = 0;
		if (result[2] == 1) {
			flags = flags | Paint.UNDERLINE_TEXT_FLAG;
		}
		if (result[3] == 1) {
			flags = flags | Paint.STRIKE_THRU_TEXT_FLAG;
		}

		// setFlags replaces every paint flag, including anti-aliasing. For this reason
		// anti-aliasing must be switched back on afterwards, not before.
		this.getPaint().setFlags(flags);
		this.getPaint().setAntiAlias(true);
		this.setTypeface(font_name, i);
	}

	public TextEntity getTe() {
		return te;
	}

	public void setTe(TextEntity te) {
		this.te = te;
	}

	@Override
	public int getXcorrd() {
		return this.te.getX();
	}

	@Override
	public int getYcorrd() {
		return this.te.getY();
	}

	/**
	 * The adjustments are parsed from raw bytes. getHTLayoutParams treats them as tenths of a
	 * column or row.
	 */
	@Override
	public int getAdjustX() {
		return ByteMothedFactory.parserAdjust(this.te.getAdjustX());
	}

	@Override
	public int getAdjustY() {
		return ByteMothedFactory.parserAdjust(this.te.getAdjustY());
	}

	/**
	 * 设置控件位置和方向
	 */
	private void setPosition() {
		// Position elements 0 and 1 choose the horizontal placement: both set means centre, only
		// element 1 means right, and anything else means left. Elements 2 and 3 choose the
		// vertical placement in the same way: centre, bottom, or else top.
		byte[] position = DataUtils.get10To2(te.getPosition(), 8);

		int gravity = 0;
		// 横向
		if (position[0] == 1 && position[1] == 1) {
			gravity = Gravity.CENTER_HORIZONTAL;
		} else if (position[1] == 1) {
			gravity = Gravity.RIGHT;
		} else {
			gravity = Gravity.LEFT;
		}
		// 纵向
		if (position[2] == 1 && position[3] == 1) {
			gravity = gravity | Gravity.CENTER_VERTICAL;
		} else if (position[3] == 1) {
			gravity = gravity | Gravity.BOTTOM;
		} else {
			gravity = gravity | Gravity.TOP;
		}
		this.setGravity(gravity);
	}

	/**
	 * 动态缩放bitmap
	 *
	 * @param bitmap
	 *            bitmap对象
	 * @param w
	 *            缩放后的宽
	 * @param h
	 *            缩放后的高
	 * @return
	 */
	public Bitmap zoomImg(Bitmap bitmap, int w, int h) {
		// The scale factors map the source size onto w x h with filtering. For example, 100x50
		// scaled to 200x25 uses factors 2.0 and 0.5.
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Matrix matrix = new Matrix();
		float scaleWidht = ((float) w / width);
		float scaleHeight = ((float) h / height);
		matrix.postScale(scaleWidht, scaleHeight);
		return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
	}

	/**
	 * 获取背景图片
	 *
	 * @param src
	 *            路径
	 * @param w
	 *            宽
	 * @param h
	 *            高
	 * @return
	 */
	public BitmapDrawable getBgDrawable(String src, int w, int h) {
		// Decoding reads the file from storage. A missing or unreadable file yields null rather
		// than an exception.
		Bitmap bmp = BitmapFactory.decodeFile(src);
		if (bmp == null) {

			return null;
		}
		// A zero width or height means the bitmap's own size on that axis.
		if (w == 0) {
			w = bmp.getWidth();
		}
		if (h == 0) {
			h = bmp.getHeight();
		}
		if (w != 0 || h != 0) {
			Bitmap newbmp = zoomImg(bmp, w, h);
			return new BitmapDrawable(newbmp);
		} else {

			return new BitmapDrawable(bmp);
		}

	}

	/**
	 * 获取单个字符宽度
	 *
	 * @return
	 */
	public float getCharacterWidth() {
		// The average glyph width is multiplied by the horizontal stretch, so double-width sizes
		// report twice the plain width.
		return getCharacterWidth(this.getText().toString(), this.getTextSize()) * this.getTextScaleX();
	}

	/**
	 * 获取单个字符宽度
	 *
	 * @return
	 */
	public float getCharacterWidth(String text, float size) {
		// The measurement uses a fresh Paint with only the text size set, not this view's typeface
		// or style. The result is total width divided by character count; for example, "ab"
		// measuring 20 px gives 10.
		if (text == null || "".equals(text)) {
			return 0;
		}
		Paint textPaint = new Paint();
		textPaint.setTextSize(size);
		float textwidth = textPaint.measureText(text);
		return (textwidth / text.length());
	}

	/**
	 * 获取文本框位置参数
	 *
	 * @return
	 */
	public LayoutParams getHTLayoutParams() {

		// The size wraps the content; only the margins carry the grid position.
		int w = LayoutParams.WRAP_CONTENT;
		int h = LayoutParams.WRAP_CONTENT;
		LayoutParams lp = new LayoutParams(w, h);
		// 坐标出现的位移
		float bitmap = globe.getBitmap();
		float y = getAdjustY() / Float.valueOf(10);
		float x = getAdjustX() / Float.valueOf(10);

		// Columns and rows are 1-based and the adjustment is in tenths. For example, column 3 with
		// 12 px per column and adjustX 5 gives 2 * 12 + (int) (0.5 * 12) = 30 px.
		lp.leftMargin = (int) ((getXcorrd() - 1) * bitmap) + (int) (x * bitmap);
		lp.topMargin = (getYcorrd() - 1) * globe.getClospan_height() + (int) (y * globe.getClospan_height());

		// A drawbelt spans the full screen width from the left edge. Its column offset moves into
		// left padding, except when the background is an image.
		if (te.getName(false).equalsIgnoreCase("drawbelt")) {
			lp.width = globe.getWidth();
			lp.rightMargin = 0;
			lp.leftMargin = 0;
			try {
				boolean matches = te.getBgcolor() != null && new String(te.getBgcolor(), globe.getCode())
						.matches("^.*?\\.([j,J][p,P][g,G]|[j,J][p,P][e,E][g,G]|[b,B][m,M][p,P]|[g,G][i,I][f,F]|[p,P][n,N][g,G])$");
				if (!matches) {
					setPadding((int) ((getXcorrd() - 1) * bitmap) + (int) (x * bitmap), 0, 0, 0);
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		return lp;
	}

	/**
	 * 手动换行
	 *
	 * @param content
	 * @return
	 */
	public String adaptiveText(String content) {
		// This relies on the laid-out width, so it must run after layout. At width 0, each
		// character ends up on its own line.
		Paint paint = this.getPaint();
		float viewWidth = this.getWidth() - this.getPaddingLeft() - this.getPaddingRight();
		if (TextUtils.isEmpty(content)) {
			return "";
		}

		// An entity height of 0 leaves the text unwrapped.
		if (te.getHeight() == 0) {
			return content;
		}

		content = content.replaceAll("\r", "");
		// Carriage returns are dropped first. split discards trailing empty strings, so trailing
		// blank lines do not survive.
		String[] contentList = content.split("\n");

		StringBuilder stringBuilder = new StringBuilder();

		boolean firstLine = true;
		for (String str : contentList) {
			if (!firstLine) {
				stringBuilder.append("\n");
			}
			firstLine = false;
			if (paint.measureText(str) <= viewWidth) {
				stringBuilder.append(str);
			} else {
				// 折行
				float w = 0;
				int j = 0; // 当前字符索引
				// The index advances only when a character is appended. A character that overflows
				// starts a new line and is measured again there.
				while (j != str.length()) {
					char temp = str.charAt(j);
					float word_width = paint.measureText(String.valueOf(temp));
					w = w + word_width;
					// A single character wider than the line is still appended on its own, which
					// keeps the loop advancing. For example, with a 25 px line and 10 px
					// characters, the third character pushes the width to 30, so a newline is
					// added and the character is placed again.
					if (w <= viewWidth || (w > viewWidth && w == word_width)) { // 未超出行宽，或该行只有这一个字符时直接追加
						stringBuilder.append(String.valueOf(temp));
						j++;
					} else {
						// 超出行宽时换行，当前字符放到下一行重新计算
						stringBuilder.append("\n");
						w = 0;
					}
				}
			}
		}
		return stringBuilder.toString();
	}

	@Override
	public View getView() {
		return this;
	}

	/**
	 * 点击控件跳出浮窗
	 *
	 */
	class TextOnClickListener implements OnClickListener {
		private String content;

		public TextOnClickListener(String content) {
			this.content = content;
		}

		@Override
		public void onClick(View v) {
			// 获取setting文件设置，判断是否开启TextToast效果
			String val = Setting.getValue(context, "TextToastEnable", "enable");
			// The popup is on unless the "TextToastEnable" setting is exactly "disable".
			if (val.equals("disable")) {
				return;
			}

			// 计算text框右端在窗口中的X轴坐标
			int[] location = new int[2];
			Text.this.getLocationInWindow(location);
			// The popup only appears when the text's right edge reaches or passes the screen
			// width. Text that fits on screen ignores clicks.
			int startX = location[0] + Text.this.getWidth();
			// 由于textDrawBelt的整体type发生改变，所以需要单独计算其起始位置
			if (te.getName(false).equals("drawbelt")) {
				// 由于在计算布局位置的时候，textDrawBelt特殊化处理为父容器（movielinealyout）进行填充，
				// 所以需要把原点从父容器的原点进行OFFSET
				float x = Text.this.getAdjustX() / Float.valueOf(10);
				// A drawbelt fills its parent, so its right edge is computed from the full width
				// minus the column offset that was moved into padding.
				startX = (int) (Text.this.getWidth() - (te.getX() - 1) * globe.getBitmap() - (int) (x * globe.getBitmap()));
				// 加上文本框在窗口中的X坐标
				startX = startX + location[0];
			}
			if (startX < globe.getWidth()) {
				return;
			}
			BaseActivity activity = (BaseActivity) context;
			RelativeLayout toast = activity.floatLayout;
			// 判断是否为点击同一控件且浮窗是否显示状态，如果为是则隐藏浮窗并加以标识，否则显示浮窗
			if (activity.floatShow && activity.textShow == Text.this) {
				toast.setVisibility(View.INVISIBLE);
				activity.floatShow = false;
				activity.textShow = null;
			} else {
				// 回收前面一个Toast布局
				toast.removeAllViews();
				TextView tv = new TextView(context);
				tv.setTextColor(Color.parseColor("#000000"));
				tv.setTextSize(18);
				tv.setText(Text.this.getText());
				tv.setBackgroundResource(R.drawable.text_bg_down);
				LayoutParams lytParmas = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				// 文本在屏幕上半部分时浮窗显示在文本下方，否则显示在文本上方
				if (location[1] <= globe.getHeight() / 2) {
					// In the top half of the screen the popup hangs below the text. The visible
					// frame's top is subtracted so that y is measured from the window area below
					// the status bar.
					activity.lp.gravity = Gravity.TOP | Gravity.LEFT;
					Rect outRect = new Rect();
					Text.this.getWindowVisibleDisplayFrame(outRect);
					int mTopHeight = outRect.top;
					// 设置浮窗的y坐标
					activity.lp.y = location[1] + Text.this.getHeight() - mTopHeight;
				} else {
					tv.setBackgroundResource(R.drawable.text_bg_up);
					activity.lp.gravity = Gravity.BOTTOM | Gravity.LEFT;
					// 设置浮窗的y坐标（距窗口底部）
					activity.lp.y = globe.getHeight() - location[1];
				}
				// When less than 150 px remain between the text's left edge and the screen edge,
				// the popup is pinned 160 px from the right. Otherwise it starts at the entity's
				// column times the column size.
				if ((globe.getWidth() - location[0]) < 150) {
					lytParmas.width = LayoutParams.WRAP_CONTENT;
					activity.lp.x = globe.getWidth() - 160;
				} else {
					tv.setGravity(Gravity.LEFT);
					activity.lp.x = (int) (te.getX() * globe.getBitmap());
				}
				lytParmas.rightMargin = 5;
				toast.addView(tv, lytParmas);
				// The popup is positioned through the activity's window manager with its shared
				// layout params. floatShow and textShow record what is shown, for the toggle check
				// on the next click.
				activity.mWindowManager.updateViewLayout(toast, activity.lp);
				toast.setVisibility(View.VISIBLE);
				activity.floatShow = true;
				activity.textShow = Text.this;
			}
		}

		/**
		 * The popup is hidden by casting the context to HTActivity and making its float layout
		 * invisible.
		 */
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// 浮窗由windowManager管理，隐藏时将其父布局设为不可见
				((HTActivity) context).floatLayout.setVisibility(View.INVISIBLE);
			}
		};
	}

}
