/*
 * Adapts a list of strings to a ListView: the count and the items come straight from pos_list, and
 * getView puts each string into the bind_text view of a printer_dialog_title layout.
 */
package jp.co.cylano.ht.activity.logicactivity.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import jp.co.cylano.ht.activity.logicactivity.R;

/**
 * Rows of PosPreference's list: one "address:port" a row, from the list passed in, so changes to it
 * show after notifyDataSetChanged.
 */
public class PosListAdapter extends BaseAdapter {

	private Context context;
	private List<String> pos_list;

	public PosListAdapter(Context context, List<String> pos_list) {
		this.context = context;
		this.pos_list = pos_list;
	}

	@Override
	public int getCount() {
		return pos_list.size();
	}

	@Override
	public Object getItem(int position) {
		return pos_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a fresh row on every call and never uses convertView; with a null parent,
		// layout parameters from the XML root are not applied.
		RelativeLayout layout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.printer_dialog_title, null);
		TextView text = (TextView) layout.findViewById(R.id.bind_text);
		text.setText(pos_list.get(position));
		return layout;
	}
}
