/*
 * Builds a bordered grid from a TableEntity inside a HorizontalScrollView inflated from
 * table_layout. The border lines are the table's background showing through row margins and
 * through thin spacer views between cells. Each cell is a RelativeLayout, and each of its
 * components comes from the activity's buildView. Components are placed by margins computed from
 * 1-based column and row coordinates, with sizes chosen by type. Radio buttons whose default is
 * "2" become the checked member of their group.
 */
package jp.co.cylano.ht.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.cylano.entity.TableEntity;
import jp.co.cylano.entity.TableRowEntity;
import jp.co.cylano.entity.TdEntity;
import jp.co.cylano.entity.UIComponents;
import jp.co.cylano.ht.activity.imp.ActivityDataMethodImpl;
import jp.co.cylano.ht.activity.io.data.ByteMothedFactory;
import jp.co.cylano.ht.activity.logicactivity.BaseActivity;
import jp.co.cylano.ht.activity.logicactivity.R;
import jp.co.cylano.ht.application.GlobeApplication;

/**
 * 
 * @ClassName   : Table
 * @Description : 表格控件
 */
public class Table implements HtView{

	private TableEntity te;
	private HorizontalScrollView mainView;
	private TableLayout table;
	/**
	 * Border width in pixels, used for row margins and for spacer widths.
	 */
	private int border;
	private GlobeApplication globe;
	private ActivityDataMethodImpl activity;
	
	public Table(Context context , TableEntity te) {
		this.te = te;
		// The context must be both an ActivityDataMethodImpl and a BaseActivity, or the casts
		// throw.
		activity = (ActivityDataMethodImpl)context;
		globe = ((GlobeApplication) ((BaseActivity)context).getApplication());
		mainView = (HorizontalScrollView) LayoutInflater.from(context).inflate(R.layout.table_layout, null);
		table = (TableLayout)mainView.findViewById(R.id.table);
		border = te.getBorder();
		
		// A border colour is accepted with or without a leading '#'. An empty value or a parse
		// error leaves white.
		int bgcolor = Color.WHITE;
		if (te.getBorderColor() != null) {
			try {
				String bg = new String(te.getBorderColor(),globe.getCode());
				if (!"".equals(bg)) {
					if (!bg.startsWith("#")) {
						bgcolor = Color.parseColor("#" + bg);
					} else {
						bgcolor = Color.parseColor(bg);
					}
				}
			} catch (Exception e) {
				bgcolor = Color.WHITE;
				Log.w("Button", "bgcolor parse error!use the default.");
			}
		} else {
			bgcolor = Color.WHITE;
		}
		table.setBackgroundColor(bgcolor);
		
		for (int i = 0; i < te.getRowList().size(); i++) {
			TableRowEntity tre = te.getRowList().get(i);
			 
			TableRow row =  new TableRow(context);
			
			TableLayout.LayoutParams trLayout = new TableLayout.LayoutParams();
			//最后一行加下端的边框线
			if (i == te.getRowList().size() - 1) {
				trLayout.bottomMargin = border;
			}
			// Row colours always get a '#' prefix, unlike the border colour; a parse error gives
			// black.
			int rowBgColor = Color.BLACK;
			if (tre.getBgcolor() != null) {
				try {
					String bg = new String(tre.getBgcolor(),globe.getCode());
					if (!"".equals(bg)) {
						rowBgColor = Color.parseColor("#" + bg);
					}
				} catch (Exception e) {
					rowBgColor = Color.BLACK;
					Log.w("Button", "bgcolor parse error!use the default.");
				}
			} 
			row.setBackgroundColor(rowBgColor);
			// Row height is the row count times the pixel row height. Example: 2 rows at 30 px
			// gives 60.
			trLayout.height = tre.getHeight() * globe.getClospan_height();
			// Top, left and right margins expose the table background as lines. The bottom margin
			// is added only on the last row, so lines between rows are one border wide.
			trLayout.topMargin = border;
			trLayout.rightMargin = border;
			trLayout.leftMargin = border;
			
			for (int j = 0; j < tre.getTdList().size(); j++) {
				TdEntity td = tre.getTdList().get(j);
				//加入td之间的边框线
				if (j != 0) {
					// The spacer is border pixels wide, spans the row height and uses the border
					// colour.
					TableRow.LayoutParams vLine = new TableRow.LayoutParams(border, TableRow.LayoutParams.MATCH_PARENT);
					TextView v = new TextView(context);
					v.setBackgroundColor(bgcolor);
					row.addView(v ,vLine);
				}
				
				// A cell fills the row unless its width is positive; that width is in columns and
				// becomes pixels via getBitmap.
				TableRow.LayoutParams tdLayout = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT);
				int w = td.getWidth();
				if (w > 0) {
					tdLayout.width = (int) (w * globe.getBitmap());
				}
				RelativeLayout element = new RelativeLayout(context);
				for (int k = 0; k < td.getComponentList().size(); k++) {
					UIComponents entity = td.getComponentList().get(k);
					HtView view = activity.buildView(entity);
					boolean isRb = false;
					if (view instanceof RadioButton) {
						RadioButton rb = (RadioButton)view;
						// param names the group in radioButtonMap.
						String param = new String(rb.getRbe().getParam());
						String defaultValue = new String(rb.getRbe().getDefaultValue());
						if ("2".equals(defaultValue)) {
							// The group list must exist and be non-empty here, or get(size−1)
							// throws.
							ArrayList<RadioButton> rbList = activity.radioButtonMap.get(param);
							//同组只能勾选一个：除最后一个外全部取消，最后一个设为选中
							for (int l = 0; l < (rbList.size() - 1); l++) {
								rbList.get(l).setChecked(false);
							}
							rbList.get((rbList.size() - 1)).setChecked(true); 
						}
						isRb = true;
						// Every radio button in a cell gets the activity's shared click listener,
						// whatever its default.
						rb.setOnClickListener(activity.rbClickListener);
					}
					LayoutParams view_params = null;
					// Image size is the end minus the start coordinates, in columns and rows;
					// half-row mode halves the height, and 0×0 falls back to wrap content.
					// Example: x 2→12 and y 1→3 with 10 px columns and 30 px rows gives 100×60.
					if (view instanceof Image) {
						Image img = (Image)view;
						float width = img.getEntity().getEndX() - view.getXcorrd();
						float height = img.getEntity().getEndY() - view.getYcorrd();
						if (activity.isHalfRowMode()) {
							height = height /2;
						}
						if (width == 0 && height == 0) {
							view_params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						} else {
							view_params = new LayoutParams((int)(width * globe.getBitmap()),(int) (height * globe.getClospan_height()));
						}
					} else {
						// This default is overridden below for inputs, image buttons, buttons,
						// comboboxes, radio buttons and checkboxes.
						view_params = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT);
					}
					
					float top;
					float left;
					// Adjust values are tenths of a column or row, so adjustX 5 shifts half a
					// column. FileUI ignores them.
					if (!(view instanceof FileUI)) {
						top = view.getAdjustY() / 10f;
						left= view.getAdjustX() / 10f;
					} else {
						top = left = 0;
					}
					
					// Example: x 3, 10 px columns and adjustX 5 give (3−1)×10 + 5 = 25 px.
					view_params.leftMargin = (int) ((view.getXcorrd() - 1) * globe.getBitmap() + (int)(left * globe.getBitmap()));
					view_params.topMargin = (view.getYcorrd() - 1 ) * globe.getClospan_height()+ (int)(top * globe.getClospan_height());
					
					// Input width is in columns, with 0 treated as 10. Height is the view's own
					// height, or wrap content when it is not positive.
					if (view instanceof Input) {
						Input in = (Input)view;
						byte width2 = in.getIe().getWidth();
						if (width2 == 0) {
							width2 = 10;
						}
						int w2 = (int)(globe.getBitmap() * width2);
						view_params.width = w2;
						int x = in.getXcorrd();
						// A 5 px right margin is added only when the global width does not exceed
						// the cell's width.
						if (globe.getWidth() <= td.getWidth()) {
							view_params.rightMargin = 5;
						}
						
						if (in.getHeigth() <= 0) {
							view_params.height = LayoutParams.WRAP_CONTENT;
						} else {
							view_params.height = in.getHeigth();
						}
					}
					// Image buttons size like inputs, except that the height is always taken from
					// getHeigth.
					if (view instanceof Image_Button) {
						Image_Button ib = (Image_Button)view;
						byte width2 = ib.getEntity().getWidth();
						if (width2 == 0) {
							width2 = 10;
						}
						int w2 = (int)(globe.getBitmap() * width2);
						view_params.width = w2;
						int x = ib.getXcorrd();
						if (globe.getWidth() <= td.getWidth()) {
							view_params.rightMargin = 5;
						}
						view_params.height = ib.getHeigth(); 
					}
					if (view instanceof Button) {
						Button b = (Button)view;
						// A positive button height is reduced by one pixel; otherwise the height
						// wraps content.
						if (b.getHeigth() <= 0) {
							view_params.height = LayoutParams.WRAP_CONTENT;
						} else {
							view_params.height = b.getHeigth() - 1;
						}
					}
					if (view instanceof Combobox) {
						Combobox cb = (Combobox)view;
						view_params.height = cb.getHeigth();
					}
					// Radio buttons and checkboxes use the height field they computed from their
					// size code.
					if (isRb) {
						RadioButton rb = (RadioButton)view;
						view_params.height = (int) rb.height;
					}
					if (view instanceof Checkbox) {
						Checkbox box = (Checkbox)view;
						view_params.height = (int) box.height;
					}
					
					element.addView(view.getView(), view_params);
				}
				
				// Each cell is added after all of its components, after the spacer added for every
				// cell but the first.
				row.addView(element, tdLayout);
			}
			table.addView(row,trLayout);
		}
	}

	@Override
	public int getAdjustX() {
		return ByteMothedFactory.parserAdjust(te.getAdjustx());
	}

	@Override
	public int getAdjustY() {
		return ByteMothedFactory.parserAdjust(te.getAdjusty());
	}

	@Override
	public View getView() {
		return mainView;
	}

	@Override
	public int getXcorrd() {
		return te.getX();
	}

	@Override
	public int getYcorrd() {
		return te.getY();
	}
	public TableEntity getTe() {
		return te;
	}
	public void setTe(TableEntity te) {
		this.te = te;
	}
}
