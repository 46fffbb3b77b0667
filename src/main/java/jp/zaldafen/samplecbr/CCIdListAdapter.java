/*
 * Keeps a list of ID strings for a list view and handles its delete buttons, and the adapter
 * itself is the click listener of every row. getView stamps each delete button with its row
 * position, onClick removes that row, and notifyDataSetChanged also refreshes the activity's count
 * label.
 */
package jp.zaldafen.samplecbr;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * The list of ColorBit IDs read so far: one row each, numbered, with a delete button.
 */
public class CCIdListAdapter extends ArrayAdapter<String> implements View.OnClickListener {

	private final List<String> rowItems;
	private final Context context;
	private final int resourceId;

	public CCIdListAdapter(Context context, int resourceId, List<String> items) {
		super(context, resourceId, items);
		this.rowItems = items;
		this.context = context;
		this.resourceId = resourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(resourceId, parent, false);
			// The listener is set once, when the row is inflated, because recycled rows keep it.
			convertView.findViewById(R.id.delete).setOnClickListener(this);
		}
		((TextView) convertView.findViewById(R.id.number_text)).setText("" + (position + 1));
		((TextView) convertView.findViewById(R.id.ccid_text)).setText(rowItems.get(position));
		// The tag is reset on each call because a recycled row may now show another position.
		convertView.findViewById(R.id.delete).setTag(position);
		return convertView;
	}

	/**
	 * Adds an ID not yet listed.
	 *
	 * @return false when the ID is listed already
	 */
	public boolean addItem(String item) {
		// The check uses equals, so an equal ID string already listed returns false and nothing is
		// added.
		if (rowItems.contains(item)) {
			return false;
		}
		add(item);
		return true;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// The count label is found only when the context is an Activity. Otherwise no label is
		// updated.
		TextView count = context instanceof Activity ? (TextView) ((Activity) context).findViewById(R.id.count) : null;
		if (count != null) {
			count.setText(context.getString(R.string.color_code_count, "" + rowItems.size()));
		}
	}

	@Override
	public void onClick(View v) {
		rowItems.remove((int) (Integer) v.getTag());
		notifyDataSetChanged();
	}
}
