/*
 * Feeds a list view with one row per BatchListFile, showing each file's URL in the batch_file_name
 * text of a batch_list_item layout.
 */
package jp.co.cylano.ht.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import jp.co.cylano.ht.activity.batchModel.BatchListFile;
import jp.co.cylano.ht.activity.logicactivity.R;

public class BatchAdapter extends BaseAdapter {

	private Context ctx;
	private List<BatchListFile> batchFileList;

	public BatchAdapter(Context _ctx, List<BatchListFile> _batchList) {
		ctx = _ctx;
		this.batchFileList = _batchList;
	}

	@Override
	public int getCount() {
		return this.batchFileList.size();
	}

	@Override
	public Object getItem(int position) {
		return batchFileList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row layout is inflated on every call and convertView is not reused, so each row
		// drawn costs one inflation.
		RelativeLayout ll = (RelativeLayout) LayoutInflater.from(ctx).inflate(
				R.layout.batch_list_item, null);
		TextView tv_filename = (TextView) ll.findViewById(R.id.batch_file_name);
		String tv_name = batchFileList.get(position).getUrl();
		tv_filename.setText(tv_name);
		return ll;
	}
}
