/*
 * Shows a three-entry menu for a hyperlink. The "type" extra decides what Open does. Type 7 opens
 * the "url" extra as a URI, type 6 just closes, and types 1 to 5 open a file by that name under a
 * fixed storage folder with a matching MIME type. The info entry shows the "info" extra in a
 * toast. Resume and pause are reported to the analytics agent.
 */
package jp.co.cylano.ht.activity.logicactivity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class HyperLinkClickListActivity extends Activity {
	private ListView tdList;
	private int type;
	private String info,url;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.hyperlink_click_list);
		
		// Defaults to 1, so a missing type opens the file as HTML.
		type=getIntent().getIntExtra("type", 1);
		info=getIntent().getStringExtra("info");
		url=getIntent().getStringExtra("url");
		
		tdList=(ListView)findViewById(R.id.hyper_list);
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(HyperLinkClickListActivity.this,R.layout.hyperlink_click_list_text,new String[]{"Open","Infomation","Close"});
		tdList.setAdapter(arrayAdapter);
		tdList.setOnItemClickListener(new MyItemOnClickListener());
	}
	
	
	class MyItemOnClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Positions follow the order of the entries in the adapter above: 0 opens, 1 shows the
			// info, 2 closes.
			if(position==0){
				if(type==7){
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW,uri);
					try{
						startActivity(intent);
					}catch(ActivityNotFoundException e){
						Toast.makeText(HyperLinkClickListActivity.this, getResources().getString(R.string.open_file_error), Toast.LENGTH_SHORT).show();
					}
					finish();
				}else if(type==6){
					finish();
				}else{
					openFile(type,url);
				}
			}else if(position==1){
				Toast.makeText(HyperLinkClickListActivity.this, info, Toast.LENGTH_SHORT).show();
			}else if(position==2){
				finish();
			}
		}
		
	}
	
	public void openFile(int type,String fName){
		String mimeType;
		// For example, type 4 opens the file as a PDF. A type outside 1 to 5 returns without
		// finishing, so the menu stays open.
		if(type==1){
			mimeType="text/html";
		}else if(type==2){
			mimeType="application/msword";
		}else if(type==3){
			mimeType = "application/vnd.ms-excel"; 
		}else if(type==4){
			mimeType = "application/pdf"; 
		}else if(type==5){
			mimeType = "image/*"; 
		}else{
			return;
		}
		Intent intent = new Intent();
		// The name is appended to a fixed folder path, so the "url" extra is treated as a relative
		// file name here.
		File file = new File("/mnt/sdcard/htClient/"+fName);
		intent.setAction(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		intent.setDataAndType(Uri.fromFile(file),mimeType);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(HyperLinkClickListActivity.this, getResources().getString(R.string.open_file_error), Toast.LENGTH_SHORT).show();
		}
		finish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPause so the analytics agent can track the time spent on this screen.
		MobclickAgent.onResume(this);	
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	
	}
}
