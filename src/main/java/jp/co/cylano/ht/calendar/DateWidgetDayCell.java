/*
 * A caller fills the cell with setData and marks it with setSelected; both call invalidate, so
 * onDraw repaints from the stored flags. A tap goes through the click listener set in the
 * constructor to the OnItemClick given to setItemClick, if there is one.
 */
package jp.co.cylano.ht.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;

import java.util.Calendar;

/**
 * One day of the HTCalendar grid: draws its day number (grey outside the viewed month, red on
 * holidays, framed when today, reversed when selected) and reports a tap to its OnItemClick.
 */
public class DateWidgetDayCell extends View {

	public interface OnItemClick {
		void OnClick(DateWidgetDayCell item);
	}

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Holds only this cell's date; getDate returns a new Calendar, so changing the returned value
	 * leaves this one untouched.
	 */
	private final Calendar date = Calendar.getInstance();
	private OnItemClick itemClick;
	private int day;
	private boolean today;
	private boolean holiday;
	private boolean otherMonth;

	public DateWidgetDayCell(Context context, int width, int height, float textSize) {
		super(context);
		setFocusable(true);
		setLayoutParams(new LinearLayout.LayoutParams(width, height));
		paint.setTextSize(textSize);
		paint.setTextAlign(Paint.Align.CENTER);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemClick != null) {
					itemClick.OnClick(DateWidgetDayCell.this);
				}
			}
		});
	}

	public void setItemClick(OnItemClick itemClick) {
		this.itemClick = itemClick;
	}

	public Calendar getDate() {
		Calendar copy = Calendar.getInstance();
		copy.setTimeInMillis(date.getTimeInMillis());
		return copy;
	}

	public void setData(int year, int month, int day, boolean today, boolean holiday,
			int currentMonth, int dayOfWeek) {
		// Cleared first so that time fields from the previous date don't carry over; after set the
		// date is midnight of that day.
		date.clear();
		date.set(year, month, day);
		this.day = day;
		this.today = today;
		this.holiday = holiday;
		this.otherMonth = month != currentMonth;
		invalidate();
	}

	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth();
		int h = getHeight();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(isSelected() ? Color.rgb(0x33, 0x66, 0xCC) : Color.WHITE);
		canvas.drawRect(1, 1, w - 1, h - 1, paint);
		if (today) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.rgb(0xFF, 0x99, 0x00));
			paint.setStrokeWidth(3);
			canvas.drawRect(2, 2, w - 2, h - 2, paint);
			paint.setStyle(Paint.Style.FILL);
		}
		int color = holiday ? Color.RED : Color.BLACK;
		if (otherMonth) {
			color = Color.GRAY;
		}
		// Selection overrides the holiday and other-month colours: white text on the blue fill.
		paint.setColor(isSelected() ? Color.WHITE : color);
		// Places the baseline so the glyphs sit centred: ascent is negative, so with h 60, ascent
		// -20 and descent 5, y is (60+20-5)/2 = 37.5, and the text spans 17.5 to 42.5 around the
		// middle at 30.
		canvas.drawText(String.valueOf(day), w / 2f, (h - paint.ascent() - paint.descent()) / 2f, paint);
	}
}
