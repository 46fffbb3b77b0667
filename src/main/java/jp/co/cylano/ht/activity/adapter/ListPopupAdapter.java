/*
 * Turns a list of strings into drop-down rows: refreshUI stores the look to use and calls
 * notifyDataSetChanged so shown rows redraw, getView builds or reuses one TextView a row with that
 * look, and a tap reports the row's position to the listener.
 */
package jp.co.cylano.ht.activity.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of the Combobox drop-down (style 2): one text a row, in the combobox's text size and
 * colours; "Combo_Gradient_Color" "1" draws the row background as a gradient.
 */
public class ListPopupAdapter extends BaseAdapter {

	public interface OnItemClickListener {
		void onItemClick(int position);
	}

	private final Context context;
	private final List<String> list;
	private OnItemClickListener listener;
	private float textSize;
	private ColorStateList textColors;
	private int bgColor;
	/**
	 * Until refreshUI runs, rows get a plain background of bgColor, which starts at 0, fully
	 * transparent.
	 */
	private String gradient = "0";

	public ListPopupAdapter(Context context, List<String> list) {
		this.context = context;
		this.list = list;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Takes the combobox's current text size (px), text colours, background and gradient setting.
	 */
	public void refreshUI(float textSize, ColorStateList textColors, int bgColor, String gradient) {
		this.textSize = textSize;
		this.textColors = textColors;
		this.bgColor = bgColor;
		this.gradient = gradient;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled TextView keeps its old text size and colours when textSize is still 0 or
		// textColors null, since those steps are skipped.
		TextView text = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		text.setText(list.get(position));
		text.setPadding(10, 10, 10, 10);
		if (textSize > 0) {
			text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		}
		if (textColors != null) {
			text.setTextColor(textColors);
		}
		if ("1".equals(gradient)) {
			// The gradient runs from opaque white at the top to bgColor at the bottom.
			text.setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
					new int[] { 0xFFFFFFFF, bgColor }));
		} else {
			text.setBackgroundColor(bgColor);
		}
		// A new listener is set on each call, capturing the current position, so a reused view
		// reports its new row.
		text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no listener set, taps are ignored.
				if (listener != null) {
					listener.onItemClick(position);
				}
			}
		});
		return text;
	}
}
