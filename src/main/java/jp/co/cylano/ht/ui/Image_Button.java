/*
 * Renders a square-styled image button from a ButtonEntity. The entity type picks the icon, and
 * visibility and disable flags come from the entity. Its height is the application's base row
 * height scaled by the entity size code. Position and adjust offsets pass straight through from
 * the entity. A capture flag records whether a non-empty barcode was supplied.
 */
package jp.co.cylano.ht.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;

import jp.co.cylano.entity.ButtonEntity;
import jp.co.cylano.entity.InputEntity;
import jp.co.cylano.ht.activity.logicactivity.BaseActivity;
import jp.co.cylano.ht.activity.logicactivity.R;
import jp.co.cylano.ht.application.GlobeApplication;
import jp.co.cylano.ht.custom.CustomImageButton;
import jp.co.cylano.ht.script.JSInput;

public class Image_Button extends CustomImageButton implements HtView {

	ButtonEntity entity;

	Context context;

	boolean capture;

	public JSInput jsInput;

	public JSInput getJsInput() {
		return jsInput;
	}

	public void setJsInput(JSInput jsInput) {
		this.jsInput = jsInput;
	}

	InputEntity ie;

	String param;

	public String getParam() {
		return param;
	}

	public void setParam(String param) {
		this.param = param;
	}

	public InputEntity getIe() {
		return ie;
	}

	public void setIe(InputEntity ie) {
		this.ie = ie;
	}

	public Image_Button(Context context, ButtonEntity entity) {
		super(context);
		this.entity = entity;
		this.context = context;

		this.setBackgroundResource(R.drawable.button_style);
		if (entity.getType() == 7) {
			this.setImageResource(R.drawable.camera_image);
		} else if (entity.getType() == 11) {
			this.setImageResource(R.drawable.write);
		}
		this.setScaleType(ImageView.ScaleType.FIT_CENTER);
		this.setPadding(0, 0, 0, 0);

		// Base height comes from the GlobeApplication; the context must be a BaseActivity. setSize
		// must run after this, because it scales the stored value in place.
		heigth = ((GlobeApplication) ((BaseActivity) context).getApplication())
				.getClospan_height();
		setSize();
		// Visible value 1 hides the button but keeps its layout space.
		if (entity.getVisible() == 1) {
			this.setVisibility(View.INVISIBLE);
		}
		// A disabled button gets a gray gradient with 4 px corners in place of the styled
		// background.
		if (entity.getDisable() == 1) {
			this.setEnabled(false);
			GradientDrawable drawable = new GradientDrawable(
					GradientDrawable.Orientation.BOTTOM_TOP, new int[] { Color.GRAY,
							Color.parseColor("#777777") });
			drawable.setCornerRadius(4);
			this.setBackgroundDrawable(drawable);
		}
	}

	public boolean isCapture() {
		return capture;
	}

	public ButtonEntity getEntity() {
		return entity;
	}

	public void setEntity(ButtonEntity entity) {
		this.entity = entity;
	}

	/**
	 * Any non-null, non-empty barcode sets capture to true.
	 */
	public void setCapture(String barcode) {
		if (barcode == null || "".equals(barcode)) {
			capture = false;
		} else {
			capture = true;
		}
	}

	@Override
	public int getAdjustX() {
		return entity.getAdjustX();
	}

	@Override
	public int getAdjustY() {
		return entity.getAdjustY();
	}

	@Override
	public int getXcorrd() {
		return entity.getX();
	}

	@Override
	public int getYcorrd() {
		return entity.getY();
	}

	int heigth;

	/**
	 * Scales heigth in place. Codes 2 to 10 multiply it by (code+1)/2, e.g. 4 gives 2.5. Codes 12
	 * to 20 repeat codes 2 to 10. Code 21 doubles it, and codes 22 to 30 double the factor of
	 * codes 2 to 10. Base 40 with code 24 gives 200, and base 33 with code 2 truncates 49.5 to 49.
	 * Other codes keep the base.
	 */
	private void setSize() {
		switch (entity.getSize()) {
		case 2:
			heigth = (int) (heigth * 1.5);
			break;
		case 3:
			heigth = heigth * 2;
			break;
		case 4:
			heigth = (int) (heigth * 2.5);
			break;
		case 5:
			heigth = heigth * 3;
			break;
		case 6:
			heigth = (int) (heigth * 3.5);
			break;
		case 7:
			heigth = heigth * 4;
			break;
		case 8:
			heigth = (int) (heigth * 4.5);
			break;
		case 9:
			heigth = heigth * 5;
			break;
		case 10:
			heigth = (int) (heigth * 5.5);
			break;
		case 12:
			heigth = (int) (heigth * 1.5);
			break;
		case 13:
			heigth = heigth * 2;
			break;
		case 14:
			heigth = (int) (heigth * 2.5);
			break;
		case 15:
			heigth = heigth * 3;
			break;
		case 16:
			heigth = (int) (heigth * 3.5);
			break;
		case 17:
			heigth = heigth * 4;
			break;
		case 18:
			heigth = (int) (heigth * 4.5);
			break;
		case 19:
			heigth = heigth * 5;
			break;
		case 20:
			heigth = (int) (heigth * 5.5);
			break;
		case 21:
			heigth = heigth * 2;
			break;
		case 22:
			heigth = (int) (heigth * 1.5 * 2);
			break;
		case 23:
			heigth = heigth * 2 * 2;
			break;
		case 24:
			heigth = (int) (heigth * 2 * 2.5);
			break;
		case 25:
			heigth = heigth * 2 * 3;
			break;
		case 26:
			heigth = (int) (heigth * 2 * 3.5);
			break;
		case 27:
			heigth = heigth * 2 * 4;
			break;
		case 28:
			heigth = (int) (heigth * 2 * 4.5);
			break;
		case 29:
			heigth = heigth * 2 * 5;
			break;
		case 30:
			heigth = (int) (heigth * 2 * 5.5);
			break;
		}
	}

	public int getHeigth() {
		return heigth;
	}

	public void setHeigth(int heigth) {
		this.heigth = heigth;
	}

	@Override
	public View getView() {
		return this;
	}

}
