/*
 * Lays out one page of server-described components on a RelativeLayout. parser walks the page's
 * component list and asks HTActivity.buildView for each view. Hints, messages, print jobs and
 * subxml are handled on the side; every other view gets a size and margins from grid coordinates,
 * using the application's column width (getBitmap) and row height (getClospan_height). It reads
 * and fills shared state on the activity, such as hintList, radioButtonMap, allInputEntityList,
 * lastInput and lastY. After the main layout is parsed, buildSubxml parses head and foot subxml
 * pages into their own layouts by calling parser again, and queued hints play on a background
 * thread.
 */
package jp.co.cylano.ht.activity.logicactivity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import jp.co.cylano.entity.Components;
import jp.co.cylano.entity.HintEntity;
import jp.co.cylano.entity.InputEntity;
import jp.co.cylano.entity.MessageEntity;
import jp.co.cylano.entity.PageEntity;
import jp.co.cylano.entity.SubxmlEntity;
import jp.co.cylano.ht.application.GlobeApplication;
import jp.co.cylano.ht.ui.Button;
import jp.co.cylano.ht.ui.Checkbox;
import jp.co.cylano.ht.ui.Combobox;
import jp.co.cylano.ht.ui.FileBrosewer;
import jp.co.cylano.ht.ui.FileUI;
import jp.co.cylano.ht.ui.Grid;
import jp.co.cylano.ht.ui.Hint;
import jp.co.cylano.ht.ui.HtMessage;
import jp.co.cylano.ht.ui.HtView;
import jp.co.cylano.ht.ui.Image;
import jp.co.cylano.ht.ui.Image_Button;
import jp.co.cylano.ht.ui.Input;
import jp.co.cylano.ht.ui.Print;
import jp.co.cylano.ht.ui.RadioButton;
import jp.co.cylano.ht.ui.Select;
import jp.co.cylano.ht.ui.Subxml;
import jp.co.cylano.ht.ui.Text;

public class SelectView {
	private RelativeLayout selectLayout;
	private ScrollView mScrollView;
	HTActivity activity;
	Context mContext;

	/**
	 * mContext must be the HTActivity that holds R.id.selectlayout and R.id.selectScroll, since it
	 * is cast and searched for both views here.
	 */
	public SelectView(Context mContext) {

		this.mContext = mContext;
		activity = (HTActivity) mContext;
		selectLayout = (RelativeLayout) activity
				.findViewById(R.id.selectlayout);
		mScrollView = (ScrollView) activity
				.findViewById(R.id.selectScroll);
		selectLayout.setOnTouchListener(activity.screenTouch);

	}

	/**
	 * Builds the views of pageEntity into layout. Page colors and the background are taken only
	 * when layout is the activity's main layout. Head and foot layouts leave them alone and return
	 * before subxml, hints and the end-of-page setup.
	 */
	public void parser(PageEntity pageEntity, RelativeLayout layout) {
		if (layout == activity.layout) {
			activity.fgcolor = pageEntity.getFgcolor();
			activity.bgcolor = pageEntity.getBgcolor();
			try {
				GlobeApplication globeApplication = ((GlobeApplication) activity
						.getApplication());
				// The bgcolor bytes are decoded with the application's charset to test whether
				// they name an image file instead of a color.
				String name = new String(pageEntity.getBgcolor(),
						globeApplication.getCode());
				// Matches names ending in jpg, jpeg, bmp, gif or png in any letter case, such as
				// "logo.PNG".
				String imgReg = "^.*?\\.([j,J][p,P][g,G]|[j,J][p,P][e,E][g,G]"
						+ "|[b,B][m,M][p,P]"
						+ "|[g,G][i,I][f,F]"
						+ "|[p,P][n,N][g,G])$";
				if (name.matches(imgReg)) {
					SharedPreferences preferences = mContext
							.getSharedPreferences("setAddress",
									Activity.MODE_PRIVATE);
					// The image is read from the folder saved under "file_download", which
					// defaults to htClient on external storage. A missing slash is added, so
					// "/sdcard/dl" plus "a.png" becomes "/sdcard/dl/a.png".
					String path = preferences.getString("file_download",
							Environment.getExternalStorageDirectory()
									.getPath() + "/htClient/");
					if (!path.endsWith("/"))
						path = path + "/";
					path = path + name;
					System.out.println("path:" + path);
					activity.mainScroll.setBackgroundDrawable(new BitmapDrawable(
							path));
					// The main layout is made transparent so the scroll view's bitmap shows
					// through it.
					activity.layout.setBackgroundColor(Color
							.parseColor("#00000000"));
				} else
					activity.setViewBgColor(mScrollView,
							pageEntity.getBgcolor());
			} catch (Exception e) {
				// Any failure while decoding or loading the image falls back to treating bgcolor
				// as a color.
				activity.setViewBgColor(mScrollView, pageEntity.getBgcolor());
			}
		}
		// A file browser of style 1 draws the whole page itself, so no component is laid out.
		if (activity.fileBrosewer != null && activity.fileBrosewer.getStyle() == 1) {
			activity.fileBrosewer.loadView(layout, pageEntity.getBitmap());
			return;
		}
		Select s = null;
		GlobeApplication ge = (GlobeApplication) ((BaseActivity) mContext)
				.getApplication();
		// bit is the pixel width of one column. It turns column counts and x coordinates into
		// pixels.
		float bit = ge.getBitmap();
		// Set to 1 once a FileUI has been added, so any later FileUI on the same page is skipped.
		int file = 0;
		for (Components com : pageEntity.getComponentsList()) {
			HtView view = activity.buildView(com);
			// 封装subxml到subxmlMap
			if (view == null) {
				// Subxml views are not added here; the head and foot subxml pages are built by
				// buildSubxml.
				continue;
			} else if (view instanceof Subxml) {
				continue;
			} else if (view instanceof Hint) {
				// Hints are only collected at this point and are played after the page is built.
				activity.hintList.add((Hint) view);
				continue;
			} else if (view instanceof HtMessage) {
				MessageEntity message = ((HtMessage) view).getMe();
				// A message ends the activity. With forward "file_download" it is shown as type 1,
				// with no forward as type 0, and with any other forward it is not shown before
				// finishing.
				if (activity.forward != null) {
					if (activity.forward.equals("file_download")) {
						activity.showMessageByActivity("", 1,
								message.getValue());
					}
				} else {
					activity.showMessageByActivity("", 0, message.getValue());
				}
				activity.mWindowManager.removeView(activity.floatLayout);
				activity.finish();
				return;
			} else if (view instanceof Select) {
				s = (Select) view;
				// When a Select check fails, the layout is emptied and the loop stops. The input
				// lists, lastInput and the rest of parser still run.
				if (!s.validator()) {
					layout.removeAllViews();
					String error_title = mContext.getResources().getString(
							R.string.attr_validator_error_title);
					String error_context = mContext.getResources().getString(
							R.string.attr_validator_error_context);
					activity.showMessageByActivity("", -1, error_context);
					break;
				}
			} else if (view instanceof RadioButton) {
				System.out.println("buildView RadioButton");
				RadioButton rb = (RadioButton) view;
				String param = new String(rb.getRbe().getParam());
				String selected = new String(rb.getRbe().getDefaultValue());
				// A default of "2" checks only the last button in this param's group list and
				// unchecks every earlier one.
				if ("2".equals(selected)) {
					List<RadioButton> rbList = activity.radioButtonMap.get(param);
					int len = rbList.size() - 1;
					for(int index = 0; index < len; index++) {
						rbList.get(index).setChecked(false);
					}
					rbList.get(rbList.size() - 1).setChecked(true);
				}
				// 为所有的RadioButton添加点击监听
				rb.setOnClickListener(activity.rbClickListener);
			} else if (view instanceof Print) {
				Print print = (Print) view;
				// The non-cancelable dialog stays up while print runs on a worker thread. The
				// result is handled back on the activity's handler.
				activity.proDialog = new ProgressDialog(mContext);
				activity.proDialog.setTitle(mContext
						.getResources().getString(R.string.printer_info));
				activity.proDialog.setMessage(mContext
						.getResources().getString(R.string.printing));
				activity.proDialog.setCancelable(false);
				activity.proDialog.show();
				Runnable r = new Runnable() {
					@Override
					public void run() {
						int result = print.print();
						Runnable runnable = new Runnable() {
							@Override
							public void run() {
								if (activity.proDialog != null
										&& activity.proDialog
												.isShowing()) {
									activity.proDialog.dismiss();
								}
								int printResult = result;
								String url = print.getPrint().getUrl();
								// -4 -- 无法连接到打印机
								if (result == -4) {
									Toast.makeText(mContext,
											mContext.getResources().getString(R.string.printer_connect_error),Toast.LENGTH_LONG).show();
								}
								// The separator is "&" when the url already has a query, otherwise
								// "?". So "a?x=1" becomes "a?x=1&_pr=..." and "a" becomes
								// "a?_pr=...".
								if (url.contains("?"))
									url = url + "&";
								else {
									if (url.indexOf("?") == -1) {
										url = url + "?";
									}
								}
								// last is 258 only when maintype is 1 and secondtype is 2. In that
								// case a positive result is sent as the character with that code,
								// so 65 gives "_pr=A". Otherwise the number itself is sent, as in
								// "_pr=-4".
								int last = print.getPrint().getMaintype() * 256
										+ print.getPrint().getSecondtype();
								// The result goes back to the server as a new request even after
								// the connection-error toast.
								if (printResult > 0 && last == 258) {
									char r = (char) printResult;
									url = url + "_pr=" + r;
								} else {
									url = url + "_pr=" + printResult;
								}
								((HTActivity) mContext).getData(url, mContext);
							}
						};
						activity.handler.post(runnable);
					}
				};
				Thread t = new Thread(r);
				t.start();
				// Print views are not added to the layout.
				continue;
			}
			RelativeLayout.LayoutParams layoutParams = null;
			if (view instanceof Select) {
				s = (Select) view;
				// A Select spans the activity width and uses its own height.
				int height = s.getSelectHeight();
				layoutParams = new RelativeLayout.LayoutParams(
						(int) activity.width, height);
			} else if (view instanceof FileBrosewer) {
				((FileBrosewer) view).loadView(layout, pageEntity.getBitmap());
				continue;
			} else if (view instanceof FileUI && file == 0) {
				// Only the first FileUI on the page is added, at the full application width.
				layoutParams = new RelativeLayout.LayoutParams(
						ge.getWidth(),
						LayoutParams.WRAP_CONTENT);
			} else if (view instanceof FileUI && file == 1) {
				continue;
			} else if (view instanceof Image) {
				// Image size in grid units is the end coordinate minus the start coordinate. With
				// x 3, endX 13 and bit 20, the width is 200 px.
				float width = (float) ((Image) view).getEntity().getEndX()
						- view.getXcorrd();
				float height = (float) ((Image) view).getEntity().getEndY()
						- view.getYcorrd();
				if(activity.isHalfRowMode()) {//半行模式下，高度折半
					height = height/2;
				}
				// An image with no extent keeps its natural size.
				if (width == 0 && height == 0) {
					layoutParams = new RelativeLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
				} else {
					layoutParams = new RelativeLayout.LayoutParams(
							(int) (width * bit),
							(int) (height * ge.getClospan_height()));
				}
			} else {
				layoutParams = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			}
			if (view instanceof Text) {
				// Text supplies its own params in place of the ones chosen above; its margins are
				// still set further down.
				layoutParams = ((Text) view).getHTLayoutParams();
			}

			if (view instanceof Input) {
				Input input = (Input) view;
				int dataWidth = input.getIe().getWidth();
				// 部品を幅がゼロの場合は部品の長さによって幅を計算します
				if (dataWidth == 0) {
					// With a width of 0 and a len of 9, the input is 10 columns wide.
					dataWidth = input.getIe().getLen() + 1;
				}
				int inputWidth = (int) (dataWidth * bit);
				InputEntity ie = input.getIe();
				// Scan inputs, and inputs with bar 12, get 32 px more, unless their type is 8 or
				// the activity's startCameraButton is set.
				if (input.isScanInput() || ie.getBar() == 12) {
					if (ie.getType() != 8 && !activity.startCameraButton) {
						inputWidth = inputWidth + 32;
					}
				}
				layoutParams.width = inputWidth;
				input.getXcorrd();
				// An input at least as wide as the application width gets a 5 px right margin.
				if (ge.getWidth() <= inputWidth) {
					layoutParams.rightMargin = 5;
				}
				if (input.getHeigth() <= 0) {
					layoutParams.height = LayoutParams.WRAP_CONTENT;
				} else {
					layoutParams.height = input.getHeigth();
				}
			}
			if (view instanceof Image_Button) {
				Image_Button ib = (Image_Button) view;
				byte width = ib.getEntity().getWidth();
				float wi = width;
				// A width of 0 falls back to 10 columns. The right-margin test uses the button's
				// end column, x plus width, in pixels.
				if (wi == 0)
					wi = 10;
				layoutParams.width = (int) (wi * bit);
				float lastNum = ib.getXcorrd() + wi;
				if (ge.getWidth() <= lastNum * bit) {
					layoutParams.rightMargin = 5;
				}
				layoutParams.height = ib.getHeigth();
			}
			if (view instanceof Grid) {
				Grid grid = (Grid) view;
				// Grid width and height are counts of columns and rows. A value of zero or less
				// keeps the size chosen above.
				if (grid.getGe().getWidth() > 0)
					layoutParams.width = (int) (grid.getGe().getWidth() * ge
							.getBitmap());
				if (grid.getGe().getHeight() > 0)
					layoutParams.height = grid.getGe().getHeight()
							* ge.getClospan_height();
			}
			if(view instanceof Button) {
				Button button = (Button) view;
				if(button.getHeigth() <= 0){
					layoutParams.height = LayoutParams.WRAP_CONTENT;
				}else {
					layoutParams.height = button.getHeigth()-1;
				}
			}
			if (view instanceof Combobox) {
				layoutParams.height = ((Combobox) view).getHeigth();
			}
			if (view instanceof RadioButton)
				layoutParams.height = (int) ((RadioButton) view).height;
			if (view instanceof Checkbox)
				layoutParams.height = (int) ((Checkbox) view).height;
			// Adjust values are in tenths of a cell and are ignored for FileUI.
			float ffy = 0;
			float ffx = 0;
			if(!(view instanceof FileUI)){
				ffy = view.getAdjustY() / 10f;
				ffx = view.getAdjustX() / 10f;
			}
			// With x 5, bit 12 and adjustX 5, the left margin is 4*12 + (int)(0.5*12) = 54 px.
			layoutParams.leftMargin = (int)((view.getXcorrd()-1)*bit) + (int)(ffx*bit);
			// Row y starts (y-1) row heights down. This is halved in half-row mode before the
			// tenth-of-a-row adjustment is added.
			layoutParams.topMargin = (view.getYcorrd() - 1) * ge.getClospan_height();
			layoutParams.topMargin = (activity.isHalfRowMode()) ? layoutParams.topMargin/2 : layoutParams.topMargin;
			layoutParams.topMargin += (int)(ffy*ge.getClospan_height());
			// lastY ends up as the y of the last view added.
			activity.lastY = view.getYcorrd();
			layout.addView(view.getView(), layoutParams);
			if (view instanceof FileUI) {
				file = 1;
			}
		}
		// Inputs, combos, checkboxes and radio buttons are gathered into one list, which is then
		// sorted by its natural order.
		if (activity.allInputEntityList == null) {
			activity.allInputEntityList = new LinkedList<>();
		}
		activity.allInputEntityList.addAll(activity.inputList);
		activity.allInputEntityList.addAll(activity.comboMap.values());
		for (List v : activity.checkboxMap.values()) {
			activity.allInputEntityList.addAll(v);
		}
		for (List<RadioButton> v : activity.radioButtonMap.values()) {
			activity.allInputEntityList.addAll(v);
		}
		Collections.sort(activity.allInputEntityList);
		if (activity.allInputEntityList.size() != 0) {
			int len = activity.allInputEntityList.size();
			// Walking from the end finds the last input in sort order that is neither disabled nor
			// hidden. If there is none, lastInput keeps its earlier value.
			for(int index = len-1; index >= 0; index--) {
				HtView temp = (HtView) activity.allInputEntityList.get(index);
				if (temp instanceof Input) {
					Input input = (Input) temp;
					if (!(input.getIe().getDisable() == 1 || input.getIe()
							.getVisible() == 1)) {// 对其隐藏属性及不可编辑属性的判断
						activity.lastInput= input;
						break;
					}
				}
			}
		}
		if (s != null) {
			// Page text is set only for the last Select met in the loop.
			s.setPageText();
		}


		// Head and foot layouts stop here, which also keeps buildSubxml from being reached again
		// from its own parser calls.
		if(layout != activity.layout)
			return;
		buildSubxml();

		if (activity.hintList.size() > 0) {
			new Thread() {
				@Override
				public void run() {
					// The first pass records the index of the last hint that will actually play.
					// It skips names in goodHintNames and badHintNames, and "#@commbusy".
					if (activity.hintList.size() > 0) {
						int lastPlayed = -1;
						for (int j = 0; j < activity.hintList.size(); j++) {
							String n = activity.hintList.get(j).getHe().getName();
							if (!(activity.goodHintNames.contains(n)
									|| activity.badHintNames.contains(n)
									|| "#@commbusy".equalsIgnoreCase(n))) {
								lastPlayed = j;
							}
						}
						for (int i = 0; i < activity.hintList.size(); i++) {

							HintEntity he = activity.hintList.get(i).getHe();
							if (activity.goodHintNames.contains(he.getName())
									|| activity.badHintNames.contains(he
									.getName())
									|| "#@commbusy".equalsIgnoreCase(he
									.getName())) {
								continue;
							}
							int kind = he.getMethod();
							int buzz_time = he.getTime();
							int buzz_cycle = he.getDelay();
							int loop = he.getCount();
							String name = he.getName();
							activity.disptachHint(false, kind, buzz_time,
									loop, buzz_cycle, name);
							// isLastHint is set right after the last playable hint is dispatched.
							if (i == lastPlayed) {
								activity.isLastHint = true;
							}
							try {
								// Each hint waits for its own length, with times in 100 ms units.
								// Time 3, count 2 and delay 5 give 3*2*100 + 5*1*100 + 100 = 1200
								// ms.
								if (loop == 1) {
									Thread.currentThread().sleep(
											buzz_time * 100 + 100);
								} else {
									sleep(buzz_time * loop * 100 + buzz_cycle
											* (loop - 1) * 100 + 100);
								}
							} catch (Exception e) {
							}
						}
					}
				}
			}.start();
		}
		// This end-of-page setup runs only for the main page, after all its views exist.
		if (activity.isSplash) {
			activity.splashStart();
		}
		// 21、22功能键的处理

		activity.func21And22Dispose();
		activity.setInputMethodShow();
//		画面表示時に初期表示有無（iniflg）が”あり”設定された入力部品にiniが設定された場合、その値を編集ボックスに自動表示する
		activity.disposeInputDefaultValue();
	}

	/**
	 * Builds head and foot subxml pages that have dialog 5 into main_head and main_foot.
	 */
	public void buildSubxml() {
		if(activity.subxmlMap.get("head") != null || activity.subxmlMap.get("foot") != null) {
			//移除以免二次展示
			SubxmlEntity headSE = activity.subxmlMap.remove("head");
			SubxmlEntity footSE = activity.subxmlMap.remove("foot");
			// Only dialog 5 is built. A head or foot with any other dialog value is dropped, since
			// it has already been removed from the map.
			if (headSE != null && headSE.getDialog() == 5) {
				// The subxml is copied into a PageEntity so that parser can lay it out like a
				// page.
				PageEntity p = new PageEntity();
				p.setBitmap(headSE.getBitmap());
				p.setDialog(headSE.getDialog() );
				p.setWidth(headSE.getWidth());
				p.setHeight(headSE.getHeight());
				p.setComponentsList(headSE.getComponentsList());
				p.setBgcolor(headSE.getBgcolor());
				p.setFgcolor(headSE.getFgcolor());
				p.setName(headSE.getName());
				RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) activity.headScroll.getLayoutParams();
				GlobeApplication gApplication = (GlobeApplication) activity.getApplication();
				// The head strip is sized to its row count times the row height, so 2 rows of 30
				// px give 60 px.
				param.height = gApplication.getClospan_height() * headSE.getHeight();
				RelativeLayout layout = (RelativeLayout) activity.findViewById(R.id.main_head);
				// A missing or empty subxml color falls back to the main page's bgcolor.
				byte [] bgColor = (p.getBgcolor() != null && p.getBgcolor().length > 0) ? p.getBgcolor() : activity.bgcolor;
				activity.setViewBgColor(activity.headScroll, bgColor);
				// layout is not activity.layout, so parser leaves the page colors alone and
				// returns before reaching buildSubxml again.
				parser(p, layout);
			}
			// The foot is built the same way as the head, into main_foot and footScroll.
			if (footSE != null && footSE.getDialog() == 5) {
				PageEntity p = new PageEntity();
				p.setBitmap(footSE.getBitmap());
				p.setDialog(footSE.getDialog() );
				p.setWidth(footSE.getWidth());
				p.setHeight(footSE.getHeight());
				p.setComponentsList(footSE.getComponentsList());
				p.setBgcolor(footSE.getBgcolor());
				p.setFgcolor(footSE.getFgcolor());
				p.setName(footSE.getName());
				RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) activity.footScroll.getLayoutParams();
				GlobeApplication gApplication = (GlobeApplication) activity.getApplication();
				param.height = gApplication.getClospan_height() * footSE.getHeight();
				RelativeLayout layout = (RelativeLayout) activity.findViewById(R.id.main_foot);
				byte [] bgColor = (p.getBgcolor() != null && p.getBgcolor().length > 0) ? p.getBgcolor() : activity.bgcolor;
				activity.setViewBgColor(activity.footScroll, bgColor);
				parser(p, layout);
			}
		}
	}
}
