/*
 * Builds a hyperlink-style TextView placed on a grid. The constructor copies grid scale values
 * from the application, sizes the view in grid units, decodes colors from the entity and draws a
 * bordered, semi-transparent background. A tap shows a hint popup, but only after addInnerView has
 * built it, placed it beside the link and added it to the activity's layout. A long tap on type 1
 * entries asks the activity to load the entity's URL. The context must be an
 * ActivityDataMethodImpl, since several steps cast it.
 */
package jp.co.cylano.ht.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.co.cylano.entity.AnchorEntity;
import jp.co.cylano.ht.activity.imp.ActivityDataMethodImpl;
import jp.co.cylano.ht.activity.io.data.ByteMothedFactory;
import jp.co.cylano.ht.application.GlobeApplication;

/***
 * 超连接组件
 */
public class AnchorUI extends TextView implements HtView {

	Context htContext;
	/*** the hole screen than widht scale of bitmap */
	float bitmap;
	/*** the width of button */
	int width = 0;
	/*** the hight of button */
	int height = 0;
	/*** the width of popus View */
	int popusWidth = 160;
	/*** the high of popus View */
	int popusHeight = 80;
	/*** the gap between the button and the popus View */
	int borderWidth = 2;
	boolean isDraw = false;
	/**
	 * Popup built by addInnerView; it stays null for mode 1 entries or before that call, and then
	 * a tap does nothing.
	 */
	InnerAnchorUI anchorUI;
	/*** the font's size */
	float fontSize;
	/*** the hole screen high scale with each span */
	int clospan_height;
	int screenWidth;
	/**
	 * Stays 0 when no foreground color is given or it fails to parse; InnerAnchorUI treats 0 as no
	 * color and keeps its default text color.
	 */
	int fgcolor;
	int bgcolor;
	/*** the alpha of the background, between 0 and 255 */
	int alpha = 0;
	String bordercolor;
	AnchorEntity entity;
	android.widget.RelativeLayout.LayoutParams parentInnerParams;

	public android.widget.RelativeLayout.LayoutParams getParentInnerParams() {
		return parentInnerParams;
	}

	public void setParentInnerParams(android.widget.RelativeLayout.LayoutParams parentInnerParams) {
		this.parentInnerParams = parentInnerParams;
	}

	public AnchorUI(Context context) {
		super(context);
	}

	public AnchorUI(Context context, AnchorEntity entity) {
		super(context);
		htContext = context;
		// The cast requires an ActivityDataMethodImpl context; the copied scale values are what
		// the size and position methods use later.
		GlobeApplication application = (GlobeApplication) ((ActivityDataMethodImpl) context)
		        .getApplication();
		fontSize = application.getFontSize();
		bitmap = application.getBitmap();
		clospan_height = application.getClospan_height();
		screenWidth = application.getWidth();
		this.entity = entity;

		setSingleLine(true);

		// Mode 1 shows the alt text on the link itself, and addInnerView then builds no popup.
		if (this.entity.getMode() == 1) {
			this.setText(this.entity.getAlt());
		}

		int w = this.entity.getWidth();
		int h = this.entity.getHight();
		// Width is in grid columns scaled by bitmap, 10 columns when unset, so w=5 and bitmap 12.0
		// give 60 px; height counts rows, one row when unset, so h=3 and a row height of 40 give
		// 120 px.
		if (w <= 0) {
			width = (int) (10 * application.getBitmap());
		} else {
			width = (int) (w * application.getBitmap());
		}
		if (h <= 0) {
			this.height = application.getClospan_height();
		} else {
			height = application.getClospan_height() * h;
		}
		this.setWidth(width);
		this.setHeight(height);

		// Clamps to the 0–255 range that setAlpha accepts, so 300 becomes 255 and -5 becomes 0.
		if (this.entity.getAlpha() > 255) {
			alpha = 255;
		} else if (this.entity.getAlpha() < 0) {
			alpha = 0;
		} else {
			alpha = this.entity.getAlpha();
		}
		// 背景颜色
		if ((!(this.entity.getBgcolor() == null) && (!"".equals(this.entity.getBgcolor())))) {
			try {
				// Bytes are decoded with the application's charset, and a missing # is prefixed,
				// so "FF0000" and "#FF0000" parse the same; on a parse error bgcolor stays 0.
				String background = new String(this.entity.getBgcolor(), application.getCode());
				if (!"".equals(background)) {
					// 传递过来的值中,#是编码过来,所以需要在解析
					if (background.indexOf("#") != -1) {
						bgcolor = Color.parseColor(background);
					} else {
						// 直接向tring的前面加上一个#
						bgcolor = Color.parseColor("#" + background);
					}
					setBackgroundColor(bgcolor);
				} else {
					bgcolor = Color.GRAY;
					setBackgroundColor(Color.GRAY);
				}
			} catch (Exception e) {
				Log.w("AnchorUI", "bgcolor parse error!use the default.");
			}
		}

		// 文字颜色
		if (!(this.entity.getFgcolor() == null)) {
			try {
				String foreground = new String(this.entity.getFgcolor(), application.getCode());
				if (!"".equals(foreground)) {
					if (foreground.indexOf("#") != -1) {
						fgcolor = Color.parseColor(foreground);
					} else {
						// 直接向tring的前面加上一个#
						fgcolor = Color.parseColor("#" + foreground);
					}
					setTextColor(fgcolor);
				}
			} catch (Exception e) {
				Log.w("AnchorUI", "fgcolor parse error!use the default.");
			}
		}

		// border的color
		if (!(this.entity.getBordercolor() == null)) {
			bordercolor = this.entity.getBordercolor();
		}

		// Both gradient stops are bgcolor, so this is a solid fill with a 1 px border; it replaces
		// the earlier setBackgroundColor, which is why bgcolor must be worked out first.
		StateListDrawable sd = new StateListDrawable();
		int[] colors = new int[] { bgcolor, bgcolor };
		GradientDrawable grd = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
		grd.setCornerRadius(1);
		// An empty border color draws no stroke, while a null one draws gray.
		if (!"".equals(bordercolor)) {
			if (bordercolor != null && (!"".equals(bordercolor))) {
				try {
					if (bordercolor.indexOf("#") != -1) {
						grd.setStroke(1, Color.parseColor(bordercolor));
					} else {
						grd.setStroke(1, Color.parseColor("#" + bordercolor));
					}
				} catch (Exception e) {
					Log.w("AnchorUI", "bordercolor parse error!use the default.");
					// Nulling the bad value makes addInnerView, which parses without a try, fall
					// back to gray instead of throwing.
					bordercolor = null;
					grd.setStroke(1, Color.GRAY);
				}
			} else {
				grd.setStroke(1, Color.GRAY);
			}
		}
		// 向StateListDrawable中添加不同的状态颜色
		sd.addState(new int[] { android.R.attr.state_enabled }, grd);
		setBackgroundDrawable(sd);
		setPadding(1, 1, 1, 1);

		setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				if (AnchorUI.this.entity.getType() == 1) {
					String url = AnchorUI.this.entity.getUrl();
					((ActivityDataMethodImpl) htContext).getData(url, 0);
				}
				// Returning true consumes the long press so the click listener does not also fire.
				return true;
			}
		});
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if ((anchorUI != null) && (!anchorUI.isShown())) {
					anchorUI.setVisibility(View.VISIBLE);
				}
			}
		});

		// Done after setBackgroundDrawable so the transparency reaches the drawable actually
		// shown.
		getBackground().setAlpha(alpha);
	}

	public class TouchLinstener implements OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			event.getAction();
			// Returns false, leaving the touch event unconsumed for other handlers.
			return false;
		}
	}

	@Override
	public int getXcorrd() {
		return entity.getX();
	}

	@Override
	public int getYcorrd() {
		return entity.getY();
	}

	@Override
	public int getAdjustX() {
		return ByteMothedFactory.parserAdjust(entity.getAdjustx());
	}

	@Override
	public int getAdjustY() {
		return ByteMothedFactory.parserAdjust(entity.getAdjusty());
	}

	public void addInnerView() {
		if (entity.getMode() == 1) {
			return;
		}
		int left = getComponentsLeft();
		int right = left + width;
		int top = getComponentsTop();
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
		        RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The popup goes right when more than popusWidth pixels remain past the link, else left:
		// screenWidth 480 and right 90 leave 390 > 160, giving leftMargin 92; left 380 and right
		// 400 leave 80, giving 380 - 2 - 160 = 218.
		if (screenWidth - right > popusWidth) {
			param.topMargin = top;
			param.leftMargin = right + borderWidth;
		} else {
			param.topMargin = top;
			param.leftMargin = left - borderWidth - popusWidth;
		}
		anchorUI = null;
		anchorUI = new InnerAnchorUI(htContext, bgcolor, fgcolor, popusWidth, popusHeight, alpha,
		        entity.getAlt());
		anchorUI.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				anchorUI.setVisibility(View.INVISIBLE);
			}
		});
		// Starts hidden; the anchor's click shows it and its own click hides it again.
		anchorUI.setVisibility(View.INVISIBLE);

		StateListDrawable sd = new StateListDrawable();
		int[] colors = new int[] { bgcolor, bgcolor };
		GradientDrawable grd = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
		grd.setCornerRadius(2);
		// Same border rules as the constructor; an unparsable color was already nulled there, so
		// this falls to gray.
		if (!"".equals(bordercolor)) {
			if (bordercolor != null && (!"".equals(bordercolor))) {
				if (bordercolor.indexOf("#") != -1) {
					grd.setStroke(1, Color.parseColor(bordercolor));
				} else {
					grd.setStroke(1, Color.parseColor("#" + bordercolor));
				}
			} else {// 默认颜色，因为用户不能指定为无，所以用默认的颜色。
				grd.setStroke(1, Color.GRAY);
			}
		}
		// 向StateListDrawable中添加不同的状态颜色
		sd.addState(new int[] { android.R.attr.state_enabled }, grd);
		anchorUI.setBackgroundDrawable(sd);
		anchorUI.setPadding(1, 1, 1, 1);
		anchorUI.getBackground().setAlpha(alpha);
		((ActivityDataMethodImpl) htContext).layout.addView(anchorUI, param);

	}

	/**
	 * Converts the 1-based column x plus adjustx tenths of a column to pixels: x=3, adjustx=5 and
	 * bitmap 12.0 give 2*12 + (int)(0.5*12) = 30.
	 */
	public int getComponentsLeft() {
		float rs = (entity.getAdjustx() / 10f);
		int x = entity.getX() - 1;
		return (int) (x * bitmap + (int) (rs * bitmap));
	}

	/**
	 * Same for rows: y=2, adjusty=5 and row height 40 give 40 + 20 = 60.
	 */
	public int getComponentsTop() {
		int adjusty = entity.getAdjusty();
		float ry = (adjusty / 10f);
		int y = entity.getY() - 1;
		return y * clospan_height + (int) (ry * clospan_height);
	}

	@Override
	public View getView() {
		return this;
	}

	/**
	 * Popup body that shows the alt text at the popup width; addInnerView then swaps its
	 * background for the bordered drawable.
	 */
	public class InnerAnchorUI extends TextView {

		boolean isDraw;

		public InnerAnchorUI(Context context) {
			super(context);
		}

		public InnerAnchorUI(Context context, int bgcolor, int fgcolor, int popusWidth,
		        int popusHeight, int alpha, String desc) {
			super(context);
			this.setBackgroundColor(bgcolor);
			if (fgcolor != 0)
				this.setTextColor(fgcolor);
			this.setWidth(popusWidth);
			this.setText(desc);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
		}

	}

}
