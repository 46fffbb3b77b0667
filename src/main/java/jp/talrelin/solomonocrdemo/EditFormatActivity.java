/*
 * Lets the user review a list of format strings handed in by the caller, remove checked ones, and
 * add new ones built by BuildFormatActivity, then hands the edited list back. onCreate reads the
 * list, the limit, the newline flag and the group names from the launching intent. The add button
 * starts BuildFormatActivity, and onActivityResult appends the format it returns. The back key
 * packs mFormatList into the result under the same key it was read from. mFormatList is the one
 * piece of shared state, and every change to it is followed by updateView so the list and the
 * count label stay in step.
 */
package jp.talrelin.solomonocrdemo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * フォーマット編集処理に関するアクティビティ.
 * 
 */
public class EditFormatActivity extends Activity {
	private boolean mIsEnabledNewline;
	/**
	 * Stays 0 if the caller gives no limit, and then the add button only ever shows the maximum
	 * message.
	 */
	private int mFormatCountMax = 0;
	private List<String> mFormatList = new ArrayList<String>();
	private String[] mGroupNames;
	private ListView mListViewDialog;
	
	/**
	 * Tags the BuildFormatActivity launch so onActivityResult can tell its result apart.
	 */
	private static final int msBuildFormatRequestCode = 1001;
	
	/**
     * リストの内容を表示する.
	 *
     */
    private void updateView() {
		// A fresh adapter is built on each call over mFormatList, so the list reflects its current
		// contents.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				this, android.R.layout.simple_list_item_multiple_choice, mFormatList);
		mListViewDialog.setAdapter(adapter);
		TextView textView = (TextView) findViewById(R.id.text_view_edit_format);
		textView.setText(String.format("登録フォーマット数 = %d(最大%d)", mFormatList.size(), mFormatCountMax));
    }
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed build leaves the list unchanged.
		if(RESULT_OK == resultCode) {
			switch(requestCode) {
			case msBuildFormatRequestCode:
				String format = data.getStringExtra("ocr_format_build_format");
				// Duplicates are refused by equals comparison, so the list holds each format
				// string at most once.
				if (mFormatList.indexOf(format) < 0) {
					mFormatList.add(format);
					updateView();
				}
				else {
					Toast.makeText(this, 
							String.format("It is already in the list : %s.", format),
							Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				// 何もしない.
				break;
			}
		}
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_format);
		
		{
			View button = findViewById(R.id.button_edit_format_delete);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int count = mListViewDialog.getCount();
					SparseBooleanArray items = mListViewDialog.getCheckedItemPositions();
					// Walks from the last position down so that removing an item never shifts the
					// positions still to be checked; e.g. with positions 1 and 3 checked in a list
					// of five, removing 3 first leaves 1 where it was.
					for(int index = count - 1; 0 <= index; --index) {
						if(items.get(index) == true) {
							mFormatList.remove(index);
						}
					}
					updateView();
				}
			});
		}
		
		{
			View button = findViewById(R.id.button_edit_format_add);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Example: with a limit of 5 and 5 formats registered, the build screen is not
					// opened.
					if (mFormatList.size() < mFormatCountMax) {
						Intent intentDialog = new Intent(EditFormatActivity.this, BuildFormatActivity.class);
						// Passes on the newline flag and group names this activity received,
						// unchanged.
						intentDialog.putExtra("ocr_fomat_build_is_enabled_newline", mIsEnabledNewline);
						intentDialog.putExtra("ocr_format_group_names", mGroupNames);
						startActivityForResult(intentDialog, msBuildFormatRequestCode);
					}
					else {
						Toast.makeText(EditFormatActivity.this, 
								String.format("Oops! The number of formats is the maximum(%d).", mFormatCountMax),
								Toast.LENGTH_SHORT).show();
					}
				}
			});
		}

		try {
			Intent intent = getIntent();

			mIsEnabledNewline = intent.getBooleanExtra(
					"ocr_fomat_build_is_enabled_newline", true);
			mFormatCountMax = intent.getIntExtra("ocr_format_count_max", 0);

			{
				// If this extra is missing, iterating it throws, and the catch below reports that
				// and closes the activity.
				String formats[] = intent.getStringArrayExtra("ocr_format_edit");
				mFormatList.clear();
				for (final String e : formats) {
					mFormatList.add(e);
				}
			}

			mGroupNames = intent.getStringArrayExtra("ocr_format_group_names");

			// Must be assigned before updateView, which uses it.
			mListViewDialog = (ListView) findViewById(R.id.list_view_edit_format);
			updateView();
		}
		catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			finish();
		}
    }

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
        switch(keyCode){
        case KeyEvent.KEYCODE_BACK:
        	Intent intent = new Intent();
			// The result is set before the key goes to the superclass, so it is in place when the
			// activity closes.
			intent.putExtra("ocr_format_edit", mFormatList.toArray(new String[mFormatList.size()]));
			setResult(RESULT_OK, intent);
        	break;
		default:
			// 処理なし.
			break;
		}
        
        return super.onKeyDown(keyCode, event);
    }

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
