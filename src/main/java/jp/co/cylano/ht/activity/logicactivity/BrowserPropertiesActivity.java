/*
 * Shows a list of property strings for one file, with the file name as a header row. The strings,
 * name and caller's position come from the extras "properties", "fileName" and "position". Tapping
 * any row returns RESULT_OK carrying the caller's position and the tapped row index, then
 * finishes. PropertiesAdapter inflates one text row per string.
 */
package jp.co.cylano.ht.activity.logicactivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import jp.co.cylano.ht.R;

/**
 * class name：BrowserPropertiesActivity<BR>
 * class description：文件属性<BR>
 * PS：<BR>
 *
 */
public class BrowserPropertiesActivity extends Activity{
	String[] values;//属性数组
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		this.setContentView(R.layout.file_properties);
		
		ListView listView = (ListView)findViewById(R.id.list_properties);
		
		Bundle b = this.getIntent().getExtras();
		String fileName = b.getString("fileName");
		// Final so the click listener can return it unchanged, letting the caller tell which item
		// these properties belong to.
		final int parentPosition = b.getInt("position");
		
		values = b.getStringArray("properties");
	
		TextView tView = (TextView) LayoutInflater
			.from(BrowserPropertiesActivity.this).inflate(
				R.layout.file_properties_title, null);
		tView.setText(fileName);
		tView.setHeight(80);
		// Added before setAdapter, because older ListView versions require headers to be added
		// first.
		listView.addHeaderView(tView);
		
		listView.setAdapter(new PropertiesAdapter(values, 
				BrowserPropertiesActivity.this, R.layout.file_properties_context));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View v,
					int index, long id) {
				Intent intent = new Intent();
				intent.setClass(BrowserPropertiesActivity.this,
						HTActivity.class);
				
				Bundle bundle = new Bundle();
				bundle.putInt("position",parentPosition);
				// index counts the header, so the title row is 0 and property i arrives as i+1.
				bundle.putInt("index",index);
				intent.putExtras(bundle);
				
				// The caller reads the two extras from this intent when the result is delivered.
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		
		super.onCreate(savedInstanceState);
	}
	
	
	/**
	 * class name：BrowserPropertiesActivity<BR>
	 * class description：属性列表适配器<BR>
	 * PS：<BR>
	 *
	 */		
	public class PropertiesAdapter extends BaseAdapter{
		String[] data;
		Context context;
		int layoutID;

		public PropertiesAdapter(String[] data, Context context, int layoutID) {
			super();
			this.data = data;
			this.context = context;
			this.layoutID = layoutID;
		}

		public int getCount() {
			// Counts only the property strings; ListView adds the header row itself.
			return data.length;
		}

		public Object getItem(int position) {
			return data[position];
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new row on every call and ignores convertView.
			LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(layoutID,
					null);

			TextView textView = (TextView) layout.findViewById(R.id.properties_context);
			textView.setText(data[position]);
			return layout;
		}
	}
}
