/*
 * Builds each picker row in getView and colours it through paint, which is also how refreshUI
 * moves the highlight by repainting only the two rows involved. curPos is written by the caller,
 * and getView reads it, so a row drawn again keeps its highlight. A row's click listener closes
 * the hosting activity with RESULT_OK.
 */
package jp.co.cylano.ht.activity.logicactivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.cylano.ht.ui.MultiOption;

/**
 * Rows of the ComboBox pickers: "n.label" in the page's colours, the checked option and the
 * highlighted row drawn reversed. A tapped row returns its key to the page, as Enter does.
 */
public class ComboBoxAdapter extends BaseAdapter {

	private final Context context;
	private final int layout;
	private final ArrayList<MultiOption> options;
	/**
	 * Key of the option already chosen; a row whose key equals it is drawn reversed, and an option
	 * with a null key never matches.
	 */
	private final String checked;
	/**
	 * Sent back unchanged in the result intent's "param" extra.
	 */
	private final String param;
	/**
	 * bg and fg swap roles in paint: plain rows show fg text on bg, reversed rows show bg text on
	 * fg.
	 */
	private final int bg;
	private final int fg;
	/** Row highlighted last, -1 for none. */
	public int curPos = -1;

	public ComboBoxAdapter(Context context, int layout, ArrayList<MultiOption> options,
			String checked, String param, int bg, int fg) {
		this.context = context;
		this.layout = layout;
		this.options = options;
		this.checked = checked;
		this.param = param;
		this.bg = bg;
		this.fg = fg;
	}

	@Override
	public int getCount() {
		return options.size();
	}

	@Override
	public Object getItem(int position) {
		return options.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = convertView;
		// Inflates only when no recycled row is offered; a recycled row is fully repainted below,
		// so no colour from its last position survives.
		if (row == null) {
			row = LayoutInflater.from(context).inflate(layout, parent, false);
		}
		MultiOption option = options.get(position);
		TextView text = (TextView) row.findViewById(R.id.option_value);
		// Numbering is 1-based: position 0 with value "Apple" reads "1.Apple".
		text.setText((position + 1) + "." + option.getValue());
		boolean mark = option.getKey() != null && option.getKey().equals(checked);
		paint(row, mark || position == curPos);
		// The listener is set again on every bind so that it captures this position; otherwise a
		// recycled row would return the key of the row it last showed.
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The casts below need context to be the picker Activity itself; finish hands this
				// result back to the activity that started it.
				intent.setClass(context, HTActivity.class);
				intent.putExtra("param", param);
				intent.putExtra("check", options.get(position).getKey());
				((Activity) context).setResult(Activity.RESULT_OK, intent);
				((Activity) context).finish();
			}
		});
		return row;
	}

	/**
	 * Draws cur reversed and gives prev back its plain colours.
	 */
	public void refreshUI(View cur, View prev) {
		if (prev != null) {
			paint(prev, false);
		}
		if (cur != null) {
			paint(cur, true);
		}
	}

	/**
	 * Sets both the background and the text colour every time, so a row never keeps colours from
	 * an earlier state.
	 */
	private void paint(View row, boolean reversed) {
		TextView text = (TextView) row.findViewById(R.id.option_value);
		row.setBackgroundColor(reversed ? fg : bg);
		text.setTextColor(reversed ? bg : fg);
	}
}
