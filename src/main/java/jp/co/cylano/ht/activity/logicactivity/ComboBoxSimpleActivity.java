/*
 * Shows the MultiOption list passed in the launching intent, without paging, and returns the
 * chosen option's key to the caller through setResult under "check", alongside the "param" extra
 * it was given. Enter returns the selected row. Digit keys 1 to 9 and 0 return the first to tenth
 * visible row, and D-pad up and down wrap at the ends of the list.
 */
package jp.co.cylano.ht.activity.logicactivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import jp.co.cylano.ht.ui.MultiOption;

/**
 * コードの内容表示画面
 * 
 * 
 */
public class ComboBoxSimpleActivity extends Activity {

	private ListView list;

	private String paramName;

	private String checked;

	/**
	 * Last digit value passed to numberSelectItems; the 0 key is stored as 10.
	 */
	private int keyDownNumber;
	
	private java.util.ArrayList<MultiOption> options;
	/**
	 * onCreate
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// データ準備
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.combobox_simple);

		// get data
		Bundle bundle = this.getIntent().getExtras();
		// Needs extras on the intent, because getExtras returns null when there are none; "data"
		// must be a serialized ArrayList of MultiOption.
		this.checked = bundle.getString("checked");
		this.options = (ArrayList<MultiOption>) bundle.getSerializable("data");
		this.paramName = bundle.getString("param");
		int bgcolor = bundle.getInt("bgcolor");
		int fgcolor = bundle.getInt("fgcolor");

		this.list = (ListView) this.findViewById(R.id.data_content);

		// Final so the selection listener below can read and update its curPos.
		final ComboBoxAdapter typeAdapter = (new ComboBoxAdapter(this,
				R.layout.combobox_option, this.options, this.checked,
				this.paramName, bgcolor, fgcolor));
		this.list.setAdapter(typeAdapter);
		this.list.setOnKeyListener(new ComboBoxSimpleActivity.MyOnKeyListener());

		this.list
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0,
							View currView, int currItem, long arg3) {
						// curPos is the previously selected adapter position; minus the first
						// visible position it becomes a child index, and getChildAt gives null
						// once that row is off screen. Both rows go to refreshUI, and curPos then
						// moves to the new item.
						View preView = null;
						if ((typeAdapter.curPos >= 0)
								&& (typeAdapter.curPos != currItem)) {
							preView = list.getChildAt(typeAdapter.curPos
									- list.getFirstVisiblePosition());
						}
						typeAdapter.refreshUI(currView, preView);
						typeAdapter.curPos = currItem;
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});
	}

	/**
	 * onResume
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * onPause
	 */
	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * List項目を指定番号で選択します。
	 * 
	 * @param index
	 *            番号
	 */
	private void numberSelectItems(int index) {
		// Counts from the top visible row: with row 4 at the top, key 2 returns option 5. A number
		// larger than the count of visible rows does nothing.
		int first = this.list.getFirstVisiblePosition();
		int last = this.list.getLastVisiblePosition();

		if (last - first + 1 < index) {
			return;
		}
		Intent intent = new Intent();
		intent.setClass(ComboBoxSimpleActivity.this, HTActivity.class);
		intent.putExtra("param", this.paramName);
		// 获得当前光标的文本内容
		intent.putExtra("check", this.options.get(index - 1 + first).getKey());
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * 
	 * @param keyCode
	 */
	private void dropSelectItems(int keyCode) {
		// ボタンがUP、DPADの場合選択移動、
		int selectedPos = this.list.getSelectedItemPosition();
		// Only wrap-around is added here, and the key listener returns false, so ordinary moves
		// are left to the list. LEFT and RIGHT reach this method but match no branch.
		if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
			if (selectedPos == 0) {
				this.list.setSelection(this.options.size() - 1);
			}
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			if (selectedPos == this.options.size() - 1) {
				this.list.setSelection(0);
			}
		}
	}
	
	private class MyOnKeyListener implements View.OnKeyListener {

		@Override
		public boolean onKey(View view, int keyCode, KeyEvent event) {
			// Only key-down events act, and false is returned on every path, so the list still
			// handles the key.
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					int selectedPos = ComboBoxSimpleActivity.this.list
							.getSelectedItemPosition();
					// With no selection, getSelectedItemPosition gives a negative value, so Enter
					// is ignored rather than indexing out of range.
					if ((selectedPos < 0) || (selectedPos > options.size() - 1)) {
						return false;
					}

					Intent intent = new Intent();
					intent.setClass(ComboBoxSimpleActivity.this, HTActivity.class);
					intent.putExtra("param", ComboBoxSimpleActivity.this.paramName);
					// 獲得當前光標的文本内容
					intent.putExtra("check", options
							.get(selectedPos).getKey());
					ComboBoxSimpleActivity.this.setResult(RESULT_OK, intent);
					ComboBoxSimpleActivity.this.finish();

				} else if (keyCode == KeyEvent.KEYCODE_1) {
					keyDownNumber = 1;
					numberSelectItems(keyDownNumber);
				} else if (keyCode == KeyEvent.KEYCODE_2) {
					keyDownNumber = 2;
					numberSelectItems(keyDownNumber);
				} else if (keyCode == KeyEvent.KEYCODE_3) {
					keyDownNumber = 3;
					numberSelectItems(keyDownNumber);

				} else if (keyCode == KeyEvent.KEYCODE_4) {
					keyDownNumber = 4;
					numberSelectItems(keyDownNumber);

				} else if (keyCode == KeyEvent.KEYCODE_5) {
					keyDownNumber = 5;
					numberSelectItems(keyDownNumber);

				} else if (keyCode == KeyEvent.KEYCODE_6) {
					keyDownNumber = 6;
					numberSelectItems(keyDownNumber);

				} else if (keyCode == KeyEvent.KEYCODE_7) {
					keyDownNumber = 7;
					numberSelectItems(keyDownNumber);

				} else if (keyCode == KeyEvent.KEYCODE_8) {
					keyDownNumber = 8;
					numberSelectItems(keyDownNumber);

				} else if (keyCode == KeyEvent.KEYCODE_9) {
					keyDownNumber = 9;
					numberSelectItems(keyDownNumber);

				} else if (keyCode == KeyEvent.KEYCODE_0) {
					// 0 selects the tenth visible row.
					keyDownNumber = 10;
					numberSelectItems(keyDownNumber);

				} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
					dropSelectItems(KeyEvent.KEYCODE_DPAD_UP);
				} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
					dropSelectItems(KeyEvent.KEYCODE_DPAD_DOWN);
				} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
					dropSelectItems(KeyEvent.KEYCODE_DPAD_LEFT);
				} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
					dropSelectItems(KeyEvent.KEYCODE_DPAD_RIGHT);
				}
			}
			return false;
		}
	}
}
