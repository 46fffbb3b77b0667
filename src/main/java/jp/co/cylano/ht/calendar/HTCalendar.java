/*
 * Shows a date picker as a sized window, with a grid of six rows of seven day cells, buttons to
 * move by month or year, and a return of the tapped date to the activity that started it. onCreate
 * builds the view tree first, then sizes the window, then calls updateDate, which moves
 * calStartDate back to the first grid day (on or before the 1st) and has updateCalendar fill each
 * cell by stepping one day at a time. The navigation handlers change iMonthViewCurrentMonth and
 * iMonthViewCurrentYear, point calStartDate at the 1st of that month and repeat updateDate. A cell
 * tap copies its date into calSelected, formats it by the "date" extra and finishes with result
 * code 5.
 */
package jp.co.cylano.ht.calendar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import jp.co.cylano.ht.activity.logicactivity.HTActivity;
import jp.co.cylano.ht.activity.logicactivity.R;
import jp.co.cylano.ht.application.GlobeApplication;

@SuppressWarnings("rawtypes")
public class HTCalendar extends Activity
{
	private Context calContext;
	/**
	 * Holds the six grid rows; updateCalendar invalidates it, so it must be built before the first
	 * updateDate call.
	 */
	LinearLayout layContent = null;
	// 当前年
	private int mYear;
	// 当前月
	private int mMonth;
	// 当前日
	private int mDay;

	/**
	 * Cell side in units of a 480-wide reference screen, scaled by the real width, so a 720-wide
	 * screen gives 720*50/480 = 75.
	 */
	private static final int iDayCellSize = 50;
	private float textSize;
	// 当前选中的日期
	private Calendar calSelected = Calendar.getInstance();
	// 日历起始日期
	private Calendar calStartDate = Calendar.getInstance();
	/**
	 * Scratch calendar that updateCalendar walks forward from calStartDate, one day per cell.
	 */
	private Calendar calCalendar = Calendar.getInstance();
	/**
	 * Set once when the activity is created, so the "today" mark stays on that date while the
	 * activity lives.
	 */
	private Calendar calToday = Calendar.getInstance();
	/**
	 * Month of the page being shown, 0-11 as in Calendar.MONTH; it can differ from calStartDate's
	 * month, because the grid starts in the previous month.
	 */
	private int iMonthViewCurrentMonth = 0;
	private int iMonthViewCurrentYear = 0;
	/**
	 * Exactly the 42 grid cells in row order; cell i shows calStartDate plus i days.
	 */
	private ArrayList<DateWidgetDayCell> days = new ArrayList();
	private TextView dayTextView, monthTextView, yearTextView;
	private TextView bottomTextView;
	/**
	 * updateStartDateForMonth handles only SUNDAY and MONDAY; any other value leaves the grid
	 * starting on the 1st.
	 */
	private int iFirstDayOfWeek = Calendar.SUNDAY;
	private GlobeApplication globe;
	/**
	 * Patterns are picked by number 1-8 in formatDateValue; any number outside 2-8 uses this one.
	 */
	private final static String DATE_FORMAT1 = "yyyyMMdd"; //結果 20130110
	private final static String DATE_FORMAT2 = "yyyy-MM-dd"; // 結果 2013-01-10
	private final static String DATE_FORMAT3 = "yyyy/MM/dd"; // 結果 2013/01/10
	private final static String DATE_FORMAT4 = "yyMMdd"; // 結果 130128
	private final static String DATE_FORMAT5 = "yy-MM-dd"; // 结果 13-01-28
	private final static String DATE_FORMAT6 = "yy/MM/dd"; // 结果 13/01/28
	private final static String DATE_FORMAT7 = "MMdd"; // 結果 0128
	private final static String DATE_FORMAT8 = "MM/dd"; // 結果 01/28

	/**
	 * Shared by every day cell; it both marks the selection and ends the activity with the chosen
	 * date.
	 */
	private DateWidgetDayCell.OnItemClick mydayCellClick = new DateWidgetDayCell.OnItemClick()
	{
		@Override
		public void OnClick(DateWidgetDayCell item)
		{
			// 设置选中
			calSelected.setTimeInMillis(item.getDate().getTimeInMillis());
			item.setSelected(true);

			// Redraws so only the tapped cell stays selected before the window closes.
			updateCalendar();

			//主画面に返す処理
			Intent intent = ((HTCalendar) calContext).getIntent();
			//inputIdを取得
			String inputText = intent.getExtras().getString("inputId");
			//formatを取得
			int dateForm = intent.getExtras().getInt("date");

			//selectDateを設定
			intent.putExtra("selectDate", HTCalendar.this.formatDateValue(dateForm));
			intent.putExtra("inputId", inputText);
			intent.setClass(HTCalendar.this, HTActivity.class);
			// Result code 5 plus the reused intent are delivered when finish() closes the
			// activity.
			HTCalendar.this.setResult(5, intent);
			HTCalendar.this.finish();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		globe = (GlobeApplication) this.getApplication();
		// 无标题
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 首先获取当前日历
		mYear = calSelected.get(Calendar.YEAR);
		// Zero-based month, so the label shows mMonth + 1.
		mMonth = calSelected.get(Calendar.MONTH);

		// Example: density 2, width 960, scaling ratio 1 gives 22/2*2*(960/480)*1 = 44.
		textSize = (22.0F / globe.getDensity()) * 2 * (globe.getWidth() / 480.0F) * globe.getScalingRatio();

		// Kept so the click handler can get back to this activity's intent.
		calContext = this;

		// The cells must exist before updateDate fills them, so the view is set before the date
		// update.
		this.setContentView(generateContentView());

		// カレンダーサイズの設定
		WindowManager.LayoutParams params = getWindow().getAttributes();

		// Both window sides scale with the screen width; a 480-wide screen gives a 450 by 420
		// window.
		params.width = globe.getWidth() * 450 / 480;
		params.height = globe.getWidth() * 420/480;

		getWindow().setAttributes(params);
		// calStartDate still holds the current time here, so the first page shows the current
		// month.
		this.updateDate();

	}

	/**
	 * 产生内容界面,用一个LinearLayout作为容器 包含:顶部控制界面 + 日历内容 + 底部文本
	 * 
	 * @return
	 */
	private View generateContentView()
	{
		LinearLayout layTotal = createLayout(LinearLayout.VERTICAL);
		layTotal.setPadding(8, 8, 8, 8);
		layTotal.setGravity(Gravity.CENTER_HORIZONTAL);

		// 顶部控制界面
		LinearLayout layTop = createLayout(LinearLayout.HORIZONTAL);
		// Top bar height, 60 per 480 of screen width, matching the button width.
		LinearLayout.LayoutParams Params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, globe.getWidth() * 60 / 480);

		// 日历的内容界面
		layContent = createLayout(LinearLayout.VERTICAL);
		layContent.setPadding(0, 0, 0, 0);
		// 初始化顶部按钮
		generateTopButtons(layTop);
		// 初始化日历内容区:6*7单元格
		generateCalendar(layContent);

		// The addView order stacks the buttons, then the grid, then the bottom text.
		layTotal.addView(layTop, Params);
		Params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layTotal.addView(layContent, Params);

		bottomTextView = new TextView(this);
		bottomTextView.setPadding(20, 0, 20, 0);

		layTotal.addView(bottomTextView);

		return layTotal;

	}

	/**
	 * 初始化日历,使用6个LinearLayout,每个包含7个单元格
	 * 
	 * @param parent
	 */
	private void generateCalendar(LinearLayout parent)
	{
		// Cleared so a rebuild cannot leave old cells in the list and break its match with the
		// grid.
		days.clear();

		parent.setGravity(Gravity.CENTER);

		// 42 cells fit every month: a 31-day month whose 1st is a Saturday needs 6 lead days + 31
		// = 37.
		for (int iRowIndex = 0; iRowIndex < 6; iRowIndex++)
		{
			View v = generateCalendarRow();
			parent.addView(v);

		}
	}

	// 每行设置为7个Cell
	private View generateCalendarRow()
	{
		LinearLayout layRow = createLayout(LinearLayout.HORIZONTAL);
		layRow.setGravity(Gravity.CENTER);

		for (int i = 0; i < 7; i++)
		{
			// Square cells, both sides scaled from iDayCellSize.
			DateWidgetDayCell dayCell = new DateWidgetDayCell(this, globe.getWidth() * iDayCellSize/480, globe.getWidth() * iDayCellSize/480,
					textSize);
			dayCell.setItemClick(mydayCellClick);
			layRow.addView(dayCell);
			// Added in the same order as the row layout, so list index equals grid position.
			days.add(dayCell);
		}

		return layRow;
	}

	// 日历控制按钮
	private void generateTopButtons(LinearLayout layTop)
	{
		Button btn;

		int iWidth = globe.getWidth() * 60 / 480;

		yearTextView = new TextView(this);
		// Together with the month label this reads like "2013/1".
		yearTextView.setText(mYear + "" + "/");
		yearTextView.setTextSize(textSize);
		yearTextView.setTextColor(Color.WHITE);

		monthTextView = new TextView(this);
		monthTextView.setText((mMonth + 1) + "");
		monthTextView.setTextSize(textSize);
		monthTextView.setTextColor(Color.WHITE);

		btn = new Button(this);
		btn.setLayoutParams(new LinearLayout.LayoutParams(iWidth,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		btn.setBackgroundResource(R.drawable.prev_month);
		Button btnPrevYear = new Button(this);
		btnPrevYear.setLayoutParams(new LinearLayout.LayoutParams(iWidth,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		btnPrevYear.setBackgroundResource(R.drawable.prev_year);
		Button btnNext = new Button(this);
		btnNext.setLayoutParams(new LinearLayout.LayoutParams(iWidth,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		btnNext.setBackgroundResource(R.drawable.next_month);
		Button btnNextYear = new Button(this);
		btnNextYear.setLayoutParams(new LinearLayout.LayoutParams(iWidth,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		btnNextYear.setBackgroundResource(R.drawable.next_year);

		// 上一个月
		btn.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				setPrevMonthViewItem();
			}
		});
		// 下一个月
		btnNext.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				setNextMonthViewItem();
			}
		});
		//上一年
		btnPrevYear.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				setPrevYearViewItem();
			}
		});
		//次年
		btnNextYear.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				setNextYearViewItem();
			}
		});

		layTop.setGravity(Gravity.CENTER);
		// Left to right: previous year, previous month, year label, month label, next month, next
		// year.
		layTop.addView(btnPrevYear);
		layTop.addView(btn);
		layTop.addView(yearTextView);
		layTop.addView(monthTextView);
		layTop.addView(btnNext);
		layTop.addView(btnNextYear);
	}

	/**
	 * 创建一个简单的线性布局
	 * 
	 * @param iOrientation
	 *            布局的方向
	 * @return
	 */
	private LinearLayout createLayout(int iOrientation)
	{
		LinearLayout lay = new LinearLayout(this);
		lay.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		lay.setOrientation(iOrientation);
		return lay;
	}

	/**
	 * 更新日期显示
	 */
	private void updateDate()
	{
		// 首先判断本月的起始位置
		this.updateStartDateForMonth();
		this.updateCalendar();
	}

	/**
	 * 更新日历起始时间
	 */
	private void updateStartDateForMonth()
	{
		// The shown month is recorded before the start date is moved back into the previous month.
		iMonthViewCurrentMonth = this.calStartDate.get(Calendar.MONTH);
		iMonthViewCurrentYear = this.calStartDate.get(Calendar.YEAR);
		this.calStartDate.set(Calendar.DATE, 1);
		int iDay = 0;
		int iStartDay = iFirstDayOfWeek;
		if (iStartDay == Calendar.MONDAY)
		{
			// DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so a 1st falling on Sunday gives
			// -1 and becomes 6 lead days.
			iDay = calStartDate.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY;
			if (iDay < 0)
			{
				iDay = 6;
			}
		}
		if (iStartDay == Calendar.SUNDAY)
		{
			// Gives 0-6 lead days; for example, a 1st on Wednesday (4) gives 3, so the grid starts
			// on the Sunday before.
			iDay = calStartDate.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
			if (iDay < 0)
			{
				iDay = 6;
			}
		}
		// Adding a negative DAY_OF_WEEK moves back whole days and crosses into the previous month
		// when needed.
		this.calStartDate.add(Calendar.DAY_OF_WEEK, -iDay);
	}

	/**
	 * 更新日历
	 */
	public void updateCalendar()
	{
		// calSelected starts at the current time, so this is only false when it sits exactly at
		// the epoch.
		boolean hasSelected = calSelected.getTimeInMillis() != 0;
		final int iSelectedYear = calSelected.get(Calendar.YEAR);
		final int iSelectedMonth = calSelected.get(Calendar.MONTH);
		final int iSelectedDay = calSelected.get(Calendar.DATE);

		// 设置日期
		calCalendar.setTimeInMillis(this.calStartDate.getTimeInMillis());
		for (int i = 0; i < days.size(); i++)
		{
			final int iYear = calCalendar.get(Calendar.YEAR);
			final int iMonth = calCalendar.get(Calendar.MONTH);
			final int iDay = calCalendar.get(Calendar.DATE);
			final int iDayOfWeek = calCalendar.get(Calendar.DAY_OF_WEEK);
			DateWidgetDayCell day = days.get(i);
			// 判断是否是当天
			boolean bToday = false;
			if (calToday.get(Calendar.YEAR) == iYear)
			{
				if (calToday.get(Calendar.MONTH) == iMonth)
				{
					if (calToday.get(Calendar.DATE) == iDay)
					{
						bToday = true;
					}
				}

			}
			boolean bHoliday = false;
			// New Year's Day and every Saturday and Sunday are flagged as holidays.
			if (((iMonth == Calendar.JANUARY) && (iDay == 1)))
			{
				// 元旦节
				bHoliday = true;
			}
			else if ((iDayOfWeek == Calendar.SUNDAY)
					|| (iDayOfWeek == Calendar.SATURDAY))
			{
				// 周六和周日设为节假日
				bHoliday = true;
			}
			// The shown month is passed along with each date, so cells from neighbouring months
			// can be told apart.
			day.setData(iYear, iMonth, iDay, bToday, bHoliday,
					iMonthViewCurrentMonth, iDayOfWeek);

			// Compares full year, month and day, so a selected date also shows in the lead or
			// trailing days of a neighbouring page.
			if (hasSelected
					&& ((iSelectedDay == iDay && (iSelectedMonth == iMonth) && (iSelectedYear == iYear))))
			{
				day.setSelected(true);
			}
			else
			{
				day.setSelected(false);
			}
			// 将日历增加一天
			calCalendar.add(Calendar.DATE, 1);
		}

		// 刷新日历显示
		layContent.invalidate();
	}

	/**
	 * 设置上一月
	 */
	private void setPrevMonthViewItem()
	{
		// January (0) goes to -1, which wraps to December (11) of the previous year.
		iMonthViewCurrentMonth--;
		if (iMonthViewCurrentMonth == -1)
		{
			iMonthViewCurrentMonth = 11;
			iMonthViewCurrentYear--;
		}
		// The day is set to 1 first, because calStartDate may sit on the 29th-31st of the previous
		// month, and a lenient set of MONTH to February would then roll into March.
		calStartDate.set(Calendar.DAY_OF_MONTH, 1);
		calStartDate.set(Calendar.MONTH, iMonthViewCurrentMonth);
		calStartDate.set(Calendar.YEAR, iMonthViewCurrentYear);
		// 刷新日历
		this.updateDate();
		// 更新文本日期
		this.updateCenterTextView(iMonthViewCurrentMonth, iMonthViewCurrentYear);
	}

	/**
	 * 设置下一月
	 */
	private void setNextMonthViewItem()
	{
		iMonthViewCurrentMonth++;
		if (iMonthViewCurrentMonth == 12)
		{
			iMonthViewCurrentMonth = 0;
			iMonthViewCurrentYear++;
		}
		calStartDate.set(Calendar.DAY_OF_MONTH, 1);
		calStartDate.set(Calendar.MONTH, iMonthViewCurrentMonth);
		calStartDate.set(Calendar.YEAR, iMonthViewCurrentYear);
		// 刷新日历
		this.updateDate();
		// 更新文本日期
		this.updateCenterTextView(iMonthViewCurrentMonth, iMonthViewCurrentYear);
	}
	
	/**
	 * 设置上一年
	 */
	private void setPrevYearViewItem()
	{
		// Only the year moves; the shown month stays the same.
		iMonthViewCurrentYear--;

		calStartDate.set(Calendar.DAY_OF_MONTH, 1);
		calStartDate.set(Calendar.MONTH, iMonthViewCurrentMonth);
		calStartDate.set(Calendar.YEAR, iMonthViewCurrentYear);
		// 刷新日历
		this.updateDate();
		// 更新文本日期
		this.updateCenterTextView(iMonthViewCurrentMonth, iMonthViewCurrentYear);
	}
	
	/**
	 * 设置下一年
	 */
	private void setNextYearViewItem()
	{
		iMonthViewCurrentYear++;

		calStartDate.set(Calendar.DAY_OF_MONTH, 1);
		calStartDate.set(Calendar.MONTH, iMonthViewCurrentMonth);
		calStartDate.set(Calendar.YEAR, iMonthViewCurrentYear);
		// 刷新日历
		this.updateDate();
		// 更新文本日期
		this.updateCenterTextView(iMonthViewCurrentMonth, iMonthViewCurrentYear);
	}

	/**
	 * 更新日历中部信息
	 * 
	 * @param iMonthViewCenterMonth
	 * @param iMonthViewCenterYear
	 */
	private void updateCenterTextView(int iMonthViewCenterMonth,
			int iMonthViewCenterYear)
	{
		// Uses the same "year/" and 1-based month format as generateTopButtons.
		yearTextView.setText(iMonthViewCenterYear + "" + "/");
		monthTextView.setText((iMonthViewCenterMonth + 1) + "");
	}

	public void careateCalderRow()
	{
			
	}
	
	/**
	 * Formats calSelected in the default locale and time zone; for January 10, 2013, number 3
	 * gives "2013/01/10" and number 7 gives "0110".
	 */
	private String formatDateValue(int formatNum)
	{
		 String dateFormat = DATE_FORMAT1;
		 switch(formatNum)
		 {
		 case 2:
			 dateFormat = DATE_FORMAT2;
			 break;
		 case 3:
			 dateFormat = DATE_FORMAT3;
			 break;
		 case 4:
			 dateFormat = DATE_FORMAT4;
			 break;
		 case 5:
			 dateFormat = DATE_FORMAT5;
			 break;
		 case 6:
			 dateFormat = DATE_FORMAT6;
			 break;
		 case 7:
			 dateFormat = DATE_FORMAT7;
			 break;
		 case 8:
			 dateFormat = DATE_FORMAT8;
			 break;
		 default:
			 break;
		 }
		  SimpleDateFormat sDateFormat = new SimpleDateFormat(dateFormat);
		  return sDateFormat.format(calSelected.getTime());//选中的日期
	}  
	/**
	 * Pads single-digit values with a zero, so 7 becomes "07" while 12 stays "12".
	 */
	private String format(int x)
	{
		String s = "" + x;
		if (s.length() == 1)
			s = "0" + s;
		return s;
	}
}
