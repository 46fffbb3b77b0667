/*
 * Lists the file names passed in the "file" extra through a FileAdapter. The button returns the
 * choice to the caller as a RESULT_OK intent that carries "fileIndex" and echoes "componentIndex"
 * back.
 */
package jp.co.cylano.ht.activity.logicactivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import jp.co.cylano.ht.activity.adapter.FileAdapter;

public class FileSelectActivity extends Activity {
	/**
	 * Starts at -1, meaning no selection, and is sent back as "fileIndex". Nothing in this class
	 * assigns it.
	 */
	public int index = -1;
	FileAdapter adapter;
	int componentIndex = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.file_upload_select_warn);
		setContentView(R.layout.file_select);
		ListView listView = (ListView) findViewById(R.id.list_view);
		Intent inIntent = getIntent();
		Bundle inBundle = inIntent.getExtras();
		// Assumes the caller always supplies extras. Without them, getExtras returns null and this
		// line throws.
		String[] file = inBundle.getStringArray("file");
		// Kept only so the result tells the caller which component the chosen file belongs to.
		componentIndex = inBundle.getInt("componentIndex");
		adapter = new FileAdapter(file, this, R.layout.filelistview);
		listView.setAdapter(adapter);
		
		Button butt = (Button) findViewById(R.id.listview_button);
		butt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				// The intent serves only as the result data for setResult. HTActivity is not
				// started from here.
				intent.setClass(FileSelectActivity.this, HTActivity.class);
				Bundle bundle = new Bundle();
		        bundle.putInt("fileIndex", index);
		        bundle.putInt("componentIndex", componentIndex);
		        intent.putExtras(bundle);
		        
				FileSelectActivity.this.setResult(RESULT_OK, intent);
				FileSelectActivity.this.finish();
			}
		});
	}
}
