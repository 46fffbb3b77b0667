/*
 * Shows a list of MultiOption entries passed in the launching intent, lets the user pick one, and
 * returns its key to the caller through setResult with the extras "param" and "check". The list is
 * paged in blocks of ten. firstIndex holds the start of the current block: the D-pad left and
 * right keys and horizontal flings move it by ten, and scrolling resets it to the first visible
 * row. showPage writes "current/total" into a floating overlay text view. Digit keys pick the nth
 * visible row and Enter picks the selected row; the overlay added to the window in onCreate is
 * removed in onDestroy.
 */
package jp.co.cylano.ht.activity.logicactivity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.cylano.ht.ui.MultiOption;

/**
 * マルチコードの内容表示画面
 * 
 * 
 */
public class ComboBoxMoreActivity extends Activity {

	private ListView list;

	private int fgcolor;

	private int bgcolor;

	private String paramName;

	private String checked;

	/**
	 * Last digit value passed to numberSelectItems; the 0 key is stored as 10.
	 */
	private int keyDownNumber;

	Handler mHandler = new Handler();

	private GestureDetector mGestureDetector;

	/**
	 * Page shown in the overlay, 1-based; setPage compares against it.
	 */
	private int nowPage;

	/**
	 * Number of ten-row pages, rounded up in onCreate.
	 */
	private int allPage;

	/**
	 * Position of the first row of the current page; MyOnScrollListener keeps it in step with
	 * scrolling, and paging keys and flings move it by ten.
	 */
	private int firstIndex = 0;

	ArrayList<MultiOption> options = new ArrayList<MultiOption>();

	/**
	 * Overlay that shows the page label; it is attached to the window manager rather than the
	 * layout, so onDestroy has to remove it.
	 */
	public TextView mDialogText;

	/**
	 * Tracks whether mDialogText is visible, so showPage, onDown and the idle-scroll handler only
	 * toggle it when needed.
	 */
	private boolean show = false;

	public WindowManager mWindowManager;

	/**
	 * Shared with the selection listener, which stores the last highlighted row in its curPos.
	 */
	private ComboBoxAdapter adapter;

	/**
	 * onCreate
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// データ準備
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.combobox_more);
		this.mGestureDetector = new GestureDetector(new MyGestureListener());
		// get data
		Bundle bundle = this.getIntent().getExtras();
		// The intent must carry extras, since getExtras returns null when there are none; "data"
		// must be a serialized ArrayList of MultiOption.
		this.checked = bundle.getString("checked");
		this.options = (ArrayList<MultiOption>) bundle.getSerializable("data");
		this.bgcolor = bundle.getInt("bgcolor");
		this.fgcolor = bundle.getInt("fgcolor");
		this.paramName = bundle.getString("param");
		// Rounds up: 25 options give 25/10 = 2, plus one for the remainder, so 3 pages; an empty
		// list gives 0 pages.
		this.allPage = this.options.size() / 10;
		if (this.options.size() % 10 > 0) {
			this.allPage++;
		}
		this.mWindowManager = (WindowManager) getSystemService("window");
		LayoutInflater inflate = (LayoutInflater) getSystemService("layout_inflater");
		// Inflated with no parent because it is attached straight to the window below, and it
		// starts hidden.
		this.mDialogText = ((TextView) inflate.inflate(R.layout.list_position,
				null));
		this.mDialogText.setVisibility(View.INVISIBLE);

		this.list = (ListView) this.findViewById(R.id.data_content);
		// Routes list touches through the gesture detector so that flings page and onDown toggles
		// the overlay; the detector's result decides whether the list still handles the touch
		// itself.
		this.list.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return ComboBoxMoreActivity.this.mGestureDetector
						.onTouchEvent(event);
			}
		});

		this.list
				.setOnScrollListener(new ComboBoxMoreActivity.MyOnScrollListener());
		this.list.setOnKeyListener(new MyOnKeyListener());

		this.adapter = (new ComboBoxAdapter(this, R.layout.combobox_option,
				this.options, this.checked, this.paramName, this.bgcolor,
				this.fgcolor));
		this.list.setAdapter(this.adapter);
		this.list
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0,
							View currView, int currItem, long arg3) {
						// curPos holds the previously selected adapter position; subtracting the
						// first visible position turns it into a child index, and getChildAt gives
						// null once that row has scrolled off. The new row and the old one go to
						// the adapter's refreshUI, then curPos is updated for the next selection.
						View preView = null;
						if ((adapter.curPos >= 0)
								&& (adapter.curPos != currItem)) {
							preView = list.getChildAt(adapter.curPos
									- list.getFirstVisiblePosition());
						}
						adapter.refreshUI(currView, preView);
						adapter.curPos = currItem;
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});
		// ページ番号表示用のオーバーレイ（フォーカス・タッチを受け取らない）
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, 2,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, -3);
		// Must be balanced by removeView in onDestroy.
		this.mWindowManager.addView(this.mDialogText, lp);

		// set the option select status
		int i = 1;
		// Marks every option whose key equals the checked key; i keeps the index of the last match
		// and stays 1 if none matches.
		for (int index = 0; index < this.options.size(); index++) {
			MultiOption map = this.options.get(index);
			if (map.getKey().equals(this.checked)) {
				map.setChecked(true);
				i = index;
			}
		}
		// Selects the row above the match: a match at index 5 selects row 4, and no match selects
		// row 0.
		this.list.setSelection(i - 1);
		showPage();
	}

	/**
	 * Derives the page from firstIndex, so firstIndex 23 gives 23/10+1 = 3. It then forces page 1
	 * when the list shows its top row and the last page when it shows its last row, so the label
	 * matches the screen at both ends. The label reads like "3/5", and the overlay is made visible
	 * if it was hidden.
	 */
	public void showPage() {
		int firstI = this.list.getFirstVisiblePosition();
		int lastN = this.list.getLastVisiblePosition();

		this.nowPage = ((this.firstIndex / 10) + 1);
		if (this.nowPage <= 0) {
			this.nowPage = 1;
		}
		if (firstI == 0) {
			this.nowPage = 1;
		} else if (lastN == this.options.size() - 1) {
			this.nowPage = this.allPage;
		}
		this.mDialogText.setText(this.nowPage + "/" + this.allPage);
		if (!this.show) {
			this.mDialogText.setVisibility(View.VISIBLE);
			this.show = true;
		}
	}

	/**
	 * Writes a page number into tv: blank for numbers past allPage, yellow text for the current
	 * page; the colour is only set here, never reset.
	 */
	public void setPage(TextView tv, int page) {
		if (page > this.allPage) {
			tv.setText("");
		} else {
			tv.setText("" + page);
			if (this.nowPage == page)
				tv.setTextColor(Color.YELLOW);
		}
	}

	/**
	 * 功能：弹出框关毕。
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaches the overlay added in onCreate, which the window manager would otherwise keep
		// holding.
		this.mWindowManager.removeView(this.mDialogText);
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
	 * 方向キーによる選択移動・ページ送り
	 * 
	 * @param keyCode
	 */
	private void dropSelectItems(int keyCode) {
		// The key listener returns false after this call, so the list's own D-pad handling still
		// runs; this method only adds wrap-around and paging.
		int selectedPos = this.list.getSelectedItemPosition();
		if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
			// At the top, UP wraps to the last row; DOWN at the bottom wraps to row 0.
			if (selectedPos == 0) {
				this.list.setSelection(this.options.size() - 1);
			}
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			if (selectedPos == this.options.size() - 1) {
				this.list.setSelection(0);
			}
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
			// LEFT on the first page jumps to the last row; otherwise it goes back ten, floored at
			// 0, so with 25 rows firstIndex 20 goes to 10.
			if (this.firstIndex == 0) {
				this.firstIndex = (this.options.size() - 1);
			} else {
				this.firstIndex -= 10;
				if (this.firstIndex < 0) {
					this.firstIndex = 0;
				}
			}
			this.list.setSelection(this.firstIndex);
			showPage();
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			// RIGHT wraps to 0 once the last row is visible; otherwise it advances ten, capped at
			// the option count, so firstIndex 10 goes to 20.
			if (this.list.getLastVisiblePosition() == this.options.size() - 1) {
				this.firstIndex = 0;
			} else {
				this.firstIndex += 10;
				if (this.firstIndex > this.options.size()) {
					this.firstIndex = this.options.size();
				}
			}
			this.list.setSelection(this.firstIndex);
			showPage();
		}
	}

	/**
	 * List項目を指定番号で選択します。
	 * 
	 * @param index
	 *            番号
	 */
	private void numberSelectItems(int index) {
		// index runs from 1 to 10 and counts from the top visible row: with row 12 at the top, key
		// 3 returns option 14. A number larger than the count of visible rows is ignored.
		int first = this.list.getFirstVisiblePosition();
		int last = this.list.getLastVisiblePosition();

		// 选择值与列表数量进行比较
		if (last - first + 1 < index) {
			return;
		}
		Intent intent = new Intent();
		intent.setClass(ComboBoxMoreActivity.this, HTActivity.class);
		intent.putExtra("param", this.paramName);
		// 获得当前光标的文本内容
		intent.putExtra("check", this.options.get(index - 1 + first).getKey());
		setResult(RESULT_OK, intent);
		finish();
	}

	private class MyOnKeyListener implements View.OnKeyListener {

		@Override
		public boolean onKey(View view, int keyCode, KeyEvent event) {
			// Only key-down events act, and every path returns false, so the list still processes
			// the key.
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				// Enterキー
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					// Returns the key of the row the list currently has selected.
					int selectedPos = ComboBoxMoreActivity.this.list
							.getSelectedItemPosition();
					Intent intent = new Intent();
					intent.setClass(ComboBoxMoreActivity.this, HTActivity.class);
					intent.putExtra("param", ComboBoxMoreActivity.this.paramName);
					// 獲得當前光標的文本内容
					intent.putExtra("check",
							ComboBoxMoreActivity.this.options.get(selectedPos).getKey());
					ComboBoxMoreActivity.this.setResult(RESULT_OK,
							intent);
					ComboBoxMoreActivity.this.finish();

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
					// The 0 key stands for the tenth visible row.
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

	/**
	 *屏幕拖动事件
	 * 
	 * 
	 */
	class MyGestureListener implements GestureDetector.OnGestureListener {
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// Only mostly horizontal flings count, and both the X speed and the X distance must
			// reach 40. A leftward swipe, where the start X lies more than 40 right of the end,
			// goes to the next page, and a rightward swipe goes to the previous one, mirroring the
			// RIGHT and LEFT keys. Returning true marks the fling as handled.
			if ((e1 != null) && (e2 != null)
					&& (Math.abs(e1.getY() - e2.getY()) < Math.abs(e1.getX()
							- e2.getX()))) {
				if ((Math.abs(velocityX) >= 40.0F)
						&& (e1.getX() - e2.getX() > 40.0F)) {
					// 右
					if (list.getLastVisiblePosition() == options.size() - 1) {
						firstIndex = 0;
					} else {
						firstIndex += 10;
						if (firstIndex > options.size()) {
							firstIndex = options.size();
						}
					}
					list.setSelection(firstIndex);
					showPage();
					return true;
				}
				if ((Math.abs(velocityX) >= 40.0F)
						&& (e1.getX() - e2.getX() < -40.0F)) {
					// 左
					if (firstIndex == 0) {
						firstIndex = (options.size() - 1);
					} else {
						firstIndex -= 10;
						if (firstIndex < 0) {
							firstIndex = 0;
						}

					}
					list.setSelection(firstIndex);
					showPage();
					return true;
				}

			}
			return false;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			// ページ番号表示の切り替え
			if (show) {
				mDialogText.setVisibility(View.INVISIBLE);
				show = false;
			} else {
				mDialogText.setVisibility(View.VISIBLE);
				show = true;
			}
			return false;
		}
	}

	class MyOnScrollListener implements AbsListView.OnScrollListener {
		int first;

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Keeps firstIndex at the top visible row, so key and fling paging continue from
			// wherever the user scrolled.
			ComboBoxMoreActivity.this.firstIndex = firstVisibleItem;
			showPage();
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Hides the page label once scrolling stops.
			if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
					&& (ComboBoxMoreActivity.this.show)) {
				ComboBoxMoreActivity.this.mDialogText
						.setVisibility(View.INVISIBLE);
				ComboBoxMoreActivity.this.show = false;
			}
		}
	}
}
