/*
 * Builds a table of single-line text cells from a GridEntity and serves it as one HtView. The
 * constructor inflates a scroll-wrapped table layout and calls setSize for font size and cell
 * height. It then creates rows × cols cells, applying grid-wide colours first and then overrides
 * from each matching GridCellsEntity, which may fill in text or swap the cell for a component
 * built by the activity. Enabled text cells are kept in order in allEditList, so an editor action
 * moves focus through them and wraps at the end. Text cells are indexed by row and column in
 * grid_et.
 */
package jp.co.cylano.ht.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.cylano.entity.GridCellsEntity;
import jp.co.cylano.entity.GridEntity;
import jp.co.cylano.entity.UIComponents;
import jp.co.cylano.ht.activity.imp.ActivityDataMethodImpl;
import jp.co.cylano.ht.activity.io.data.ByteMothedFactory;
import jp.co.cylano.ht.activity.logicactivity.BaseActivity;
import jp.co.cylano.ht.activity.logicactivity.R;
import jp.co.cylano.ht.application.GlobeApplication;
import jp.co.cylano.ht.custom.CustomEditText;
import jp.co.cylano.ht.custom.CustomScrollView;
import jp.co.cylano.ht.script.JSGrid;
import jp.co.cylano.utils.DataUtils;

public class Grid implements HtView {
	private GridEntity ge;

	private TableLayout table;

	// 渲染layout之后的view
	private CustomScrollView mainView;

	/**
	 * Keys are "row,column", both 1-based, so the second row's third cell is "2,3". Cells replaced
	 * by an add-on component are not stored; disabled text cells are.
	 */
	private Map<String, EditText> grid_et = new HashMap<String, EditText>();

	/**
	 * Enabled text cells in row-major creation order; toNextEdit walks this list, so its order is
	 * the Enter-key focus order.
	 */
	private List<EditText> allEditList = new ArrayList<EditText>();

	// 存放grid的view
	private List<View> getFocusView = new ArrayList<View>();

	/**
	 * 0 means the default horizontal text scale is left alone; setSize sets 2 for size codes 11–20
	 * and 0.5 for 21–30.
	 */
	private float grid_fontScaleX = 0.0f;

	private float grid_fontSize;

	/**
	 * Cell height in pixels set by setSize, and also used as the height of add-on components.
	 */
	private int heigth;

	private ActivityDataMethodImpl activity;

	private GlobeApplication globe;

	private JSGrid jsGrid;

	public static final String NEXT_LINE = "#br";

	public Grid(Context mainContext,
			final GridEntity ge) {
		super();
		this.ge = ge;
		// The context must be both an ActivityDataMethodImpl and a BaseActivity whose application
		// is a GlobeApplication, or these casts throw ClassCastException.
		activity = (ActivityDataMethodImpl) mainContext;
		globe = (GlobeApplication) ((BaseActivity) mainContext)
				.getApplication();

		// 第一层包装
		mainView = (CustomScrollView) LayoutInflater.from(mainContext)
				.inflate(R.layout.table_layout, null);
		table = (TableLayout) mainView.findViewById(R.id.table);

		// The border colour bytes are decoded with the application's charset, and "#" is added
		// when missing, so "ff0000" becomes "#ff0000". Decoding or parse failures fall back to
		// grey, and an empty string leaves the outer background unchanged.
		if (ge.getBorderColor() != null) {
			try {
				byte[] mybytes = ge.getBorderColor();
				String code = globe.getCode();
				String borderColor = new String(mybytes, code);

				if (!"".equals(borderColor)) {
					if (!borderColor.startsWith("#"))
						borderColor = "#" + borderColor;

					mainView.findViewById(R.id.table_out).setBackgroundColor(
							Color.parseColor(borderColor));
				}
			} catch (Exception e) {
				mainView.findViewById(R.id.table_out).setBackgroundColor(
						Color.parseColor("#888888"));
			}
		}

		// Grey table background plus the 1-pixel top and left margins given to rows and cells lets
		// the grey show through as grid lines.
		table.setBackgroundColor(Color.parseColor("#888888"));
		((RelativeLayout.LayoutParams) table.getLayoutParams()).topMargin = ge
				.getBorder();

		((RelativeLayout.LayoutParams) table.getLayoutParams()).leftMargin = ge
				.getBorder();

		mainView.findViewById(R.id.right_border).getLayoutParams().width = ge
				.getBorder();

		mainView.findViewById(R.id.buttom_border).getLayoutParams().height = ge
				.getBorder();

		// The font name read from the "setting" preferences picks the typeface; an unknown name
		// keeps Typeface.DEFAULT.
		SharedPreferences settings = mainContext.getSharedPreferences(
				"setting", 0);
		// 获取设置可缓存读取
		String lo = settings.getString("font_name", "normal");

		// 获取字体样式（monospace,serif,sans）
		Typeface typeface = Typeface.DEFAULT;
		switch (lo) {
		case "normal":
			typeface = Typeface.DEFAULT;
			break;
		case "sans":
			typeface = Typeface.SANS_SERIF;
			break;
		case "serif":
			typeface = Typeface.SERIF;
			break;
		case "monospace":
			typeface = Typeface.MONOSPACE;
			break;
		}
		// 设置字体大小
		setSize(ge.getSize());
		// Row i and column j are 1-based to match the (column, row) arguments of isContainCell,
		// setValueToCell and the grid_et key.
		for (int i = 1; i <= ge.getRows(); i++) {
			TableRow tableRow = new TableRow(mainContext);
			// 设置行高
			int rowHeight = 1;
			// Heights count in units of globe.getClospan_height(): a cellHeight of 2 with a unit
			// of 30 gives 60 px, and 0 or a negative value falls back to one unit.
			if (ge.getCellHeight() > 0) {
				rowHeight = ge.getCellHeight();
			}

			TableLayout.LayoutParams RowParam = new TableLayout.LayoutParams(
					TableRow.LayoutParams.MATCH_PARENT, rowHeight
							* globe.getClospan_height());
			tableRow.setMinimumHeight(rowHeight * globe.getClospan_height());

			if (i != 1) {
				RowParam.topMargin = 1;
			}

			// 设置列宽
			for (int j = 1; j <= ge.getCols(); j++) {
				TableRow.LayoutParams cellParam = new TableRow.LayoutParams(
						TableRow.LayoutParams.WRAP_CONTENT,
						TableRow.LayoutParams.MATCH_PARENT);
				if (j != 1) {
					cellParam.leftMargin = 1;
				}

				// 为每一列设置默认的宽度
				float cellWidth = 5;
				cellParam.width = (int) (globe.getBitmap() * cellWidth);

				// 如果设置了cell宽度
				if (ge.getCellWidth() > 0) {
					cellWidth = ge.getCellWidth();
					cellParam.width = (int) (globe.getBitmap() * cellWidth);
				}

				final CustomEditText et = new CustomEditText(mainContext);

				et.setSingleLine();

				/**
				 * 当点回车时切换下一个焦点
				 */
				et.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					// Soft-keyboard actions arrive with a null event, while hardware keys are
					// handled only on key down. The method returns true even when focus does not
					// move, so the action is always consumed and never reaches the default
					// handler.
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						boolean handled = false;

						// 当actionId == XX_UNSPECIFIED 或者 XX_DONE 或者 XX_NEXT
						if (event == null) {
							if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED
									|| actionId == EditorInfo.IME_ACTION_DONE
									|| actionId == EditorInfo.IME_ACTION_NEXT) {
								handled = true;
							}
						} else {
							if (event.getAction() == KeyEvent.ACTION_DOWN) {
								if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED
										|| actionId == EditorInfo.IME_ACTION_DONE
										|| actionId == EditorInfo.IME_ACTION_NEXT) {
									handled = true;
								}
							}
						}

						// 切换下一个文本框
						if (handled) {
							// Focus moves only if et is in allEditList, so disabled cells and
							// cells replaced by an add-on do nothing here.
							toNextEdit(et);
						}
						return true;
					}
				});

				et.setBackgroundResource(R.drawable.grid_input_style);
				// 设置背景色和字体颜色
				View cellText = null;

				// 处理背景色
				int bgcolor = Color.WHITE;
				// 处理字体颜色
				int fgcolor = Color.BLACK;
				/*
				 * 1.先取出grid的bgcolor 2.在取出grid的fgcolor 3.如果grid中没有
				 * bgcolor或者有这个 bgcolor
				 * ，但是为""，那么用#ffffff，如果有bgcolor，但是不等于""，那么
				 * 就把自己的bgcolor设置错grid的bgcolor
				 */
				try {

					// An empty grid bgcolor means white. A missing or empty grid fgcolor falls
					// back to the activity's fgcolor, and empty text there means black. Any
					// exception leaves a white background.
					byte[] realBgcolorBytes = ge.getBgcolor();
					String code = globe.getCode();
					String realBgcolor = new String(realBgcolorBytes, code);
					byte[] realFgcolorBytes = ge.getFgcolor() != null&&ge.getFgcolor().length>0?ge
							.getFgcolor()
							: activity.fgcolor;
					String code1 = globe.getCode();
					String realFgcolor = new String(realFgcolorBytes, code1);

					if (!"".equals(realBgcolor)) {
						if (!realBgcolor.startsWith("#")) {
							realBgcolor = "#" + realBgcolor;
						}
						bgcolor = Color.parseColor(realBgcolor);
					} else {
						bgcolor = Color.WHITE;
					}

					if (!"".equals(realFgcolor)) {
						if (!realFgcolor.startsWith("#"))
							realFgcolor = "#" + realFgcolor;

						fgcolor = Color.parseColor(realFgcolor);
					} else {
						fgcolor = Color.BLACK;
					}
				} catch (Exception e) {
					bgcolor = Color.WHITE;

				}

				et.setBackgroundColor(bgcolor);
				et.setTextColor(fgcolor);
				et.setPadding(5, 0, 5, 0);
				et.setTypeface(typeface);
				et.setTextSize(grid_fontSize);
				et.setHeight(heigth);
				if (grid_fontScaleX != 0.0f) {
					et.setTextScaleX(grid_fontScaleX);
				}
				et.setOnFocusChangeListener(new CellOnfocusListener(et));

				cellText = et;

				/**
				 * 获取gridcellentity列表遍历 如果j,i在封锁列表中
				 * 1.先取出grid的bgcolor 2.在取出grid的fgcolor
				 * 3.如果cell中没有bgcolor或者有这个 bgcolor ，但是为""，那么用#ffffff 4.
				 * 如果cell中没有fgcolor或者有这个fgcolor ，但是为""，那么用#000000
				 */
				byte editable = ge.getEditable();

				// Every cell entity that contains (j, i) is applied in list order. bgcolor,
				// fgcolor and editable persist across iterations, so later entries override
				// earlier ones. The label lets a failed component build skip to the next entity.
				combine: for (int z = 0; z < ge.getCellsList().size(); z++) {
					GridCellsEntity gridCellsEntity = ge
							.getCellsList().get(z);

					if (gridCellsEntity.isContainCell(j, i)) {

						// 处理行高
						if (gridCellsEntity.isRow()
								&& gridCellsEntity.getCellHeight() > 0
								&& j == 1) {

							RowParam.height = gridCellsEntity.getCellHeight()
									* globe.getClospan_height();
							tableRow.setMinimumHeight(gridCellsEntity
									.getCellHeight() * globe.getClospan_height());
							et.setHeight(gridCellsEntity.getCellHeight()
									* globe.getClospan_height());
						}

						// 处理列宽
						if (gridCellsEntity.isColumn()
								&& gridCellsEntity.getCellWidth() > 0) {
							cellParam.width = (int) (gridCellsEntity
									.getCellWidth() * globe.getBitmap());
						}

						try {

							byte[] cellBgcolorBytes = gridCellsEntity
									.getBgcolor();
							String code = globe.getCode();
							String cellBgcolor = new String(cellBgcolorBytes,
									code);

							// An empty cell colour keeps the grid-level value. A null background
							// array makes new String throw, which also skips the foreground
							// override and only logs a warning.
							if ("".equals(cellBgcolor)) {
								// 啥也不用做
							} else {
								bgcolor = Color
										.parseColor(cellBgcolor.startsWith("#") ? cellBgcolor : "#" + cellBgcolor);
							}

							if (gridCellsEntity.getFgcolor() != null && gridCellsEntity.getFgcolor().length > 0) {
								byte[] cellFgcolorBytes = gridCellsEntity
										.getFgcolor();

								String cellFgcolor = new String(cellFgcolorBytes,
										code);

								if ("".equals(cellFgcolor)) {
									// 啥也不用做
								} else {
									fgcolor = Color
											.parseColor(cellFgcolor.startsWith("#") ? cellFgcolor : "#" + cellFgcolor);
								}
							}


						} catch (Exception e1) {
							Log.w("GridCell",
									"bgcolor parse error!use the default.");
						}

						if (gridCellsEntity.getEditable() != 0) {
							editable = gridCellsEntity.getEditable();
						}

						// 设置cell的值
						gridCellsEntity.setValueToCell(
								globe.getCode(), j, i, et);
						et.setSelection(et.getText().length());
						et.setBackgroundColor(bgcolor);
						et.setTextColor(fgcolor);

						// 是否有addons内容
						if (gridCellsEntity.getComList().size() > 0) {

							// 封装一个view
							RelativeLayout relativeLayout = new RelativeLayout(
									mainContext);
							RelativeLayout.LayoutParams addViewParam = new RelativeLayout.LayoutParams(
									RelativeLayout.LayoutParams.WRAP_CONTENT,
									RelativeLayout.LayoutParams.WRAP_CONTENT);

							final UIComponents uiComponents = gridCellsEntity
									.getComList()
									.get(gridCellsEntity.getComList().size() - 1);

							try {
								relativeLayout.setBackgroundColor(bgcolor);
							} catch (Exception e) {
								relativeLayout.setBackgroundColor(Color.WHITE);
							}

							byte[] addonsFgcolorBytes = uiComponents
									.getFgcolor() != null&&uiComponents.getFgcolor().length>0?uiComponents
									.getFgcolor()
									: activity.fgcolor;

							// An empty add-on foreground colour is forced to black before the
							// activity builds the component.
							if ("".equals(new String(addonsFgcolorBytes))) {

								uiComponents.setFgcolor("000000".getBytes());
							}
							final HtView customView = activity
									.buildView(uiComponents);

							// If the activity returns no view, the cell stays as it was and the
							// loop moves on to the next entity.
							if (customView == null) {
								continue combine;
							}
							final View addView = customView.getView();
							// Cell alignment is applied to the add-on only when the cell has
							// exactly one component.
							if (gridCellsEntity.getComList().size() == 1) {
								gridCellsEntity.setCellAlign(
										globe.getCode(), addViewParam);
							}
							addViewParam.height = heigth;
							relativeLayout.addView(addView, addViewParam);
							cellText = relativeLayout;
						}
					}
				}
				et.setSelection(0);
				// A value of 1 disables et; otherwise only cells still showing et itself join
				// allEditList. The tag is Boolean true in every branch.
				if (editable == (byte) 1) {
					// 这个是直接禁用掉的
					et.setClickable(false);
					et.setFocusable(false);
					et.setEnabled(false);
					et.setTag(new Boolean(true));
				} else if (cellText instanceof EditText) {
					et.setTag(new Boolean(true));
					allEditList.add(et);
				} else {
					et.setTag(new Boolean(true));
				}
				if (cellText instanceof EditText) {
					grid_et.put(i + "," + j, et);
				}
				setPosition(cellText);
				tableRow.addView(cellText, cellParam);

				// 把view添加到焦点列表中
				if (cellText instanceof EditText
						&& cellText.isFocusable()) {
					activity.currentAllView.add(cellText);

					// 第一次获取焦点
					if (activity.isFirstFocus) {
						cellText.requestFocusFromTouch();
						activity.isFirstFocus = false;
					}
				}
			}

			// 添加行到表格中
			table.addView(tableRow, RowParam);

		}

	}

	/**
	 * 按POSITION设置单元格文本的对齐方式
	 * 
	 * @param cell
	 */
	private void setPosition(View cell) {
		// The position value is expanded to eight binary digits. In the first pair, a 1 in the
		// second digit alone means right and 1s in both mean centre; the second pair sets bottom
		// or vertical centre the same way. For example, digits 1,1,0,1 give centre-horizontal and
		// bottom. Add-on wrappers are not EditTexts and keep their own alignment.
		boolean isX = false;
		boolean isY = false;
		int x = Gravity.LEFT;
		int y = Gravity.TOP;
		if (cell instanceof EditText) {

			// 判断X轴对齐
			// 因为不提供单独的xy对齐方式，所以以POSITION为准
			byte[] bytes = DataUtils.get10To2(ge.getPosition(), 8);
			if (bytes[0] == 1) {
				isX = true;
			}

			if (bytes[1] == 1) {
				if (!isX)
					x = Gravity.RIGHT;
				else
					x = Gravity.CENTER_HORIZONTAL;
			}

			// 判断Y轴对齐

			if (bytes[2] == 1) {
				isY = true;
			}

			if (bytes[3] == 1) {

				if (!isY)
					y = Gravity.BOTTOM;
				else
					y = Gravity.CENTER_VERTICAL;
			}

			((EditText) cell).setGravity(x | y);
		}
	}

	@Override
	public int getAdjustX() {
		// The raw adjust bytes are converted to an offset by ByteMothedFactory.parserAdjust;
		// getAdjustY does the same for y.
		return ByteMothedFactory.parserAdjust(ge.getAdjustx());
	}

	@Override
	public int getAdjustY() {
		return ByteMothedFactory.parserAdjust(ge.getAdjusty());
	}

	/**
	 * key的监听
	 * 
	 */
	private class ViewKeyListener implements View.OnKeyListener {

		View addView;

		ViewKeyListener(View view) {
			this.addView = view;
		}

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Up and down arrows move through getFocusView on key down. An Enter key release on an
			// EditText is consumed, and everything else passes through.
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
				toNextView(addView, keyCode);
				return true;
			} else if (event.getAction() == KeyEvent.ACTION_DOWN
					&& keyCode == KeyEvent.KEYCODE_DPAD_UP) {
				toLastView(addView, keyCode);
				return true;
			} else if (event.getAction() == KeyEvent.ACTION_UP
					&& keyCode == KeyEvent.KEYCODE_ENTER
					&& addView instanceof EditText) {
				return true;
			}
			return false;
		}

	}

	/**
	 * On gaining focus the cell selects all its text, so typing replaces it. A cell with input
	 * type 0 hides the soft keyboard.
	 */
	class CellOnfocusListener implements View.OnFocusChangeListener {
		EditText et = null;

		public CellOnfocusListener(EditText et) {
			this.et = et;
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (!hasFocus)
				return;
			et.selectAll();
			// 软键盘打开问题
			if (et.getInputType() == 0) {
				((InputMethodManager) activity
						.getSystemService(Context.INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(et.getWindowToken(), 0);
			}

		}
	}

	private void setSize(int size) {
		// fontsize 1–9 raises the multiplier 10% per step and 129–137 lowers it 10% per step above
		// 128, so 3 gives 1.3 and 130 gives 0.8. Any other value leaves 1.0.
		int fontsize = ge.getFontSize();
		float add = 1.0f;// 字体的倍率

		if (fontsize > 0 && fontsize < 10) {
			add += 0.1f * fontsize;
		} else if (fontsize > 128 && fontsize < 138) {
			add -= 0.1f * (fontsize - 128);
		}

		// Codes 1–10 scale font and height by 1 + 0.5 × (size − 1). Codes 11–20 repeat that with
		// double-width text, and 21–30 double the factor with half-width text. The int height is
		// truncated: a 25 px unit at size 2 gives 37 px.
		heigth = globe.getClospan_height();
		switch (size) {
		case 1:
			grid_fontSize = globe.getFontSize() * add;
			break;
		case 2:
			grid_fontSize = globe.getFontSize() * add * 1.5f;
			heigth *= 1.5;
			break;
		case 3:
			grid_fontSize = globe.getFontSize() * add * 2;
			heigth *= 2;
			break;
		case 4:
			grid_fontSize = globe.getFontSize() * add * 2.5f;
			heigth *= 2.5;
			break;
		case 5:
			grid_fontSize = globe.getFontSize() * add * 3;
			heigth *= 3;
			break;
		case 6:
			grid_fontSize = globe.getFontSize() * add * 3.5f;
			heigth *= 3.5;
			break;
		case 7:
			grid_fontSize = globe.getFontSize() * add * 4;
			heigth *= 4;
			break;
		case 8:
			grid_fontSize = globe.getFontSize() * add * 4.5f;
			heigth *= 4.5;
			break;
		case 9:
			grid_fontSize = globe.getFontSize() * add * 5;
			heigth *= 5;
			break;
		case 10:
			grid_fontSize = globe.getFontSize() * add * 5.5f;
			heigth *= 5.5;
			break;
		case 11:
			grid_fontSize = globe.getFontSize() * add;
			grid_fontScaleX = 2;
			break;

		case 12:
			grid_fontSize = globe.getFontSize() * add * 1.5f;
			grid_fontScaleX = 2;
			heigth *= 1.5;
			break;
		case 13:
			grid_fontSize = globe.getFontSize() * add * 2;
			grid_fontScaleX = 2;
			heigth *= 2;
			break;
		case 14:
			grid_fontSize = globe.getFontSize() * add * 2.5f;
			grid_fontScaleX = 2;
			heigth *= 2.5;
			break;
		case 15:
			grid_fontSize = globe.getFontSize() * add * 3;
			grid_fontScaleX = 2;
			heigth *= 3;
			break;
		case 16:
			grid_fontSize = globe.getFontSize() * add * 3.5f;
			grid_fontScaleX = 2;
			heigth *= 3.5;
			break;
		case 17:
			grid_fontSize = globe.getFontSize() * add * 4;
			grid_fontScaleX = 2;
			heigth *= 4;
			break;
		case 18:
			grid_fontSize = globe.getFontSize() * add * 4.5f;
			grid_fontScaleX = 2;
			heigth *= 4.5;
			break;
		case 19:
			grid_fontSize = globe.getFontSize() * add * 5;
			grid_fontScaleX = 2;
			heigth *= 5;
			break;
		case 20:
			grid_fontSize = globe.getFontSize() * add * 5.5f;
			grid_fontScaleX = 2;
			heigth *= 5.5;
			break;
		case 21:
			grid_fontSize = globe.getFontSize() * add * 2;
			grid_fontScaleX = 0.5f;
			heigth *= 2;
			break;
		case 22:
			grid_fontSize = globe.getFontSize() * add * 1.5f * 2;
			grid_fontScaleX = 0.5f;
			heigth *= 1.5 * 2;
			break;
		case 23:
			grid_fontSize = globe.getFontSize() * add * 2 * 2;
			grid_fontScaleX = 0.5f;
			heigth *= 2 * 2;
			break;
		case 24:
			grid_fontSize = globe.getFontSize() * add * 2.5f * 2;
			grid_fontScaleX = 0.5f;
			heigth *= 2.5 * 2;
			break;
		case 25:
			grid_fontSize = globe.getFontSize() * add * 3 * 2;
			grid_fontScaleX = 0.5f;
			heigth *= 3 * 2;
			break;
		case 26:
			grid_fontSize = globe.getFontSize() * add * 3.5f * 2;
			grid_fontScaleX = 0.5f;
			heigth *= 3.5 * 2;
			break;
		case 27:
			grid_fontSize = globe.getFontSize() * add * 4 * 2;
			grid_fontScaleX = 0.5f;
			heigth *= 4 * 2;
			break;
		case 28:
			grid_fontSize = globe.getFontSize() * add * 4.5f * 2;
			grid_fontScaleX = 0.5f;
			heigth *= 4.5 * 2;
			break;
		case 29:
			grid_fontSize = globe.getFontSize() * add * 5 * 2;
			grid_fontScaleX = 0.5f;
			heigth *= 5 * 2;
			break;
		case 30:
			grid_fontSize = globe.getFontSize() * add * 5.5f * 2;
			grid_fontScaleX = 0.5f;
			heigth *= 5.5 * 2;
			break;
		default:
			grid_fontSize = globe.getFontSize() * add;
			break;
		}
	}

	private void toNextEdit(EditText et) {
		// Cells are matched by identity, and the last one wraps to the first. A cell not in the
		// list leaves focus unchanged.
		for (int i = 0; i < allEditList.size(); i++) {
			EditText edit = allEditList.get(i);
			if (et == edit) {
				// 如果是最后一个
				if (i == allEditList.size() - 1) {
					allEditList.get(0).requestFocus();
				} else
					allEditList.get(i + 1).requestFocus();
				return;
			}
		}
	}

	/**
	 * 焦点下移到下一个视图，最后一个时交给activity处理
	 *
	 * @param view
	 * @param keyCode
	 */
	private void toNextView(View view, int keyCode) {
		// The last view hands the key to the activity's directionKeyDown with the whole grid view,
		// so focus can leave the grid.
		for (int i = 0; i < getFocusView.size(); i++) {
			View focusView = getFocusView.get(i);
			if (view == focusView) {
				// 如果是最后一个
				if (i == getFocusView.size() - 1) {
					activity.directionKeyDown(mainView, keyCode);
				} else
					getFocusView.get(i + 1).requestFocusFromTouch();
				return;
			}
		}
	}

	private void toLastView(View view, int keyCode) {
		// Mirrors toNextView: the first view hands the key to the activity instead of wrapping.
		for (int i = 0; i < getFocusView.size(); i++) {
			View focusView = getFocusView.get(i);
			if (view == focusView) {
				// 如果是第一个
				if (i == 0) {
					activity.directionKeyDown(mainView, keyCode);
				} else
					getFocusView.get(i - 1).requestFocusFromTouch();
				return;
			}
		}
	}

	@Override
	public View getView() {
		// Returns the outer scroll wrapper, not the table, so borders and scrolling come along
		// with it.
		return mainView;
	}

	@Override
	public int getXcorrd() {
		return ge.getX();
	}

	@Override
	public int getYcorrd() {
		return ge.getY();
	}

	public GridEntity getGe() {
		return ge;
	}

	public void setGe(GridEntity ge) {
		this.ge = ge;
	}

	/**
	 * Returns the live map built by the constructor, not a copy.
	 */
	public Map<String, EditText> getGrid_et() {
		return grid_et;
	}

	public void setGrid_et(Map<String, EditText> grid_et) {
		this.grid_et = grid_et;
	}

	public JSGrid getJsGrid() {
		return jsGrid;
	}

	public void setJsGrid(JSGrid jsGrid) {
		this.jsGrid = jsGrid;
	}

}
