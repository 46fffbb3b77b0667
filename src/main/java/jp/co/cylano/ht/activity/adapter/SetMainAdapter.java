/*
 * Each settings entry is one TextView whose compound drawable shows the icon, so no layout file is
 * inflated; getView reuses a passed-in TextView and sets title, padding, gravity and icon position
 * on every call.
 */
package jp.co.cylano.ht.activity.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import jp.co.cylano.ht.activity.logicactivity.setting.SetMainActivity.SetOption;

/**
 * Entries of the settings menu: each option's icon with its title, beside it for style 0 (list),
 * above it for any other style (grid).
 */
public class SetMainAdapter extends BaseAdapter {

	private final Context context;
	private final List<SetOption> list;
	/**
	 * Fixed at construction; 0 lays entries out as list rows, any other value as grid cells.
	 */
	private final int style;

	public SetMainAdapter(Context context, List<SetOption> list, int style) {
		this.context = context;
		this.list = list;
		this.style = style;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView text = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		SetOption option = list.get(position);
		text.setText(option.getTitle());
		text.setPadding(16, 16, 16, 16);
		text.setCompoundDrawablePadding(16);
		if (style == 0) {
			text.setGravity(Gravity.CENTER_VERTICAL);
			// Passing 0 for the other three positions clears them, so a reused view never keeps an
			// icon on the wrong side.
			text.setCompoundDrawablesWithIntrinsicBounds(option.getIconRes(), 0, 0, 0);
		} else {
			text.setGravity(Gravity.CENTER);
			// The icon goes above the centred title, the grid form.
			text.setCompoundDrawablesWithIntrinsicBounds(0, option.getIconRes(), 0, 0);
		}
		return text;
	}
}
