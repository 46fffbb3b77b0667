/*
 * Adapts a MAC-to-IP HashMap for a ListView, one row per entry. Each row shows the key, the
 * print_binded string and the value. The row at an index is the entry at that index of the map's
 * entry-set array, and the preference click handlers use the same lookup.
 */
package jp.co.cylano.ht.activity.logicactivity.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import jp.co.cylano.ht.activity.logicactivity.R;

public class PrinterBindAdapter extends BaseAdapter {
	
	private Context context;
	private HashMap<String,String> mac_ip;
	
	public PrinterBindAdapter(Context context,HashMap<String,String> mac_ip){
		this.context = context;
		this.mac_ip = mac_ip;
	}

	@Override
	public int getCount() {
		return mac_ip.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the index itself rather than a map entry.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		RelativeLayout layout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.printer_dialog_title, null);
		TextView text = (TextView) layout.findViewById(R.id.bind_text);
		
		// Rebuilds the array on every call. Row order is HashMap iteration order, which can change
		// after puts or removes.
		Object[] infos = mac_ip.entrySet().toArray();
		Map.Entry<String,String> info = (Map.Entry<String, String>) infos[position];
		text.setText(info.getKey()+context.getString(R.string.print_binded)+info.getValue());
		
		
		return layout;
	}

}
