/*
 * Shows a list of file names, each with an icon picked from its extension or, when none matches,
 * from whether path plus the name is a directory. Tapping a row toggles it as the single selected
 * row, shades it light gray, and copies the selection into the index field of the hosting
 * FileSelectActivity, with -1 meaning nothing is selected.
 */
package jp.co.cylano.ht.activity.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

import jp.co.cylano.ht.activity.logicactivity.FileSelectActivity;
import jp.co.cylano.ht.activity.logicactivity.R;

public class FileAdapter extends BaseAdapter implements View.OnClickListener {

	private String[] data;
	private Context context;
	private int layoutID;
	/**
	 * Position of the highlighted row, or -1 when no row is selected.
	 */
	private int selectedPosition = -1;
	private String path;

	public FileAdapter(String[] data, Context context, int layoutId) {
		this.data = data;
		this.context = context;
		this.layoutID = layoutId;
	}

	@Override
	public int getCount() {
		return data.length;
	}

	@Override
	public Object getItem(int position) {
		return data[position];
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View layout = null;
		ViewHolder viewHolder = null;		
		if (convertView == null) {
			layout = (LinearLayout) LayoutInflater.from(context).inflate(layoutID,
					null);
			viewHolder = new ViewHolder();
			viewHolder.textView = (TextView) layout.findViewById(R.id.tv_filename);
			viewHolder.imageView = (ImageView) layout.findViewById(R.id.file);
			layout.setTag(viewHolder);
		} else {
			layout = convertView;
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.textView.setText(data[position]);
        // Names ending in .jpg, .jpeg, .bmp, .gif or .png in any letter case, such as "photo.JPG",
        // get the image icon; .txt and .apk are checked next, in that order.
        if(data[position].matches("^.*?\\.([j,J][p,P][g,G]|[j,J][p,P][e,E][g,G]|[b,B][m,M][p,P]|[g,G][i,I][f,F]|[p,P][n,N][g,G])$"))
		{
			viewHolder.imageView.setImageResource(R.drawable.file_image);
		}else if(data[position].matches("^.*?\\.([t,T][x,X][t,T])$"))
		{
			viewHolder.imageView.setImageResource(R.drawable.file_text);
		}else if(data[position].matches("^.*?\\.([a,A][p,P][k,K])$"))
		{
			viewHolder.imageView.setImageResource(R.drawable.file);
		}else 
		{
			// setPath must have been called first, and path needs its trailing separator because
			// it is joined directly: "/sdcard/" plus "DCIM" gives "/sdcard/DCIM".
			File file = new File(path + data[position]);
			if(file.isDirectory())
			{
				viewHolder.imageView.setImageResource(R.drawable.file_directory);
			}else
			{
				viewHolder.imageView.setImageResource(R.drawable.file_unknow);
			}
		}
		viewHolder.textView.setTextSize(15.0f);
		viewHolder.textView.setOnClickListener(null);
		if (position == selectedPosition) {
            layout.setBackgroundColor(Color.LTGRAY);
        } else {
            layout.setBackgroundColor(Color.WHITE);
        }
		// The position is stored under its own tag key, so it sits beside the ViewHolder kept in
		// the plain tag and onClick can read it back.
		layout.setTag(R.id.position, position);
		layout.setOnClickListener(this);
		return layout;
	}
	
	class ViewHolder {
		public TextView textView;
		public ImageView imageView;
	}
	
	public void setPath(String path)
	{
		this.path = path ;
	}

	@Override
	public void onClick(View v) {
		// The context must be a FileSelectActivity, since it is cast here. With row 2 selected,
		// tapping row 2 gives -1 and tapping row 5 gives 5.
		int position = (Integer)v.getTag(R.id.position);
		FileSelectActivity activity = (FileSelectActivity)context;
		if(position == selectedPosition)
		{
			selectedPosition = -1;
			activity.index = -1 ; 
		}else
		{
			selectedPosition = position;
			activity.index = position;
		}
		notifyDataSetChanged();
	}

}
