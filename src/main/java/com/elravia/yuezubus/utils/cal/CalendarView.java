/*
 * Draws one month as a 6 × 7 grid of day numbers on the canvas and turns taps into callback calls.
 * showMonth fills the two parallel cell arrays. onSizeChanged derives the square cell size from
 * them, onDraw paints the cells, and onTouchEvent maps a tap to a cell index for clickCell. The
 * callback must be non-null when the view is built, because the constructor already reports the
 * starting month through changeDate. A tap on a greyed day of a neighbouring month either swipes
 * the enclosing ViewPager one page or redraws this view in place.
 */
package com.elravia.yuezubus.utils.cal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.elravia.yuezubus.R;

/**
 * A month grid of 6 rows x 7 columns (Sunday first) drawn on the canvas. Cells are squares of
 * cellSpace pixels from the top left corner. Days of the previous and next month are greyed.
 */
public class CalendarView extends View {

	/**
	 * clickDate gets jump = true only when the tapped day belongs to the previous or next month.
	 * changeDate gets the 1st of the month now on show. onMesureCellHeight gets the cell side in
	 * pixels after each size change.
	 */
	public interface CallBack {
		void clickDate(CustomDate date, boolean jump);

		void changeDate(CustomDate date);

		void onMesureCellHeight(int cellSpace);
	}

	private static final int TOTAL_ROW = 6;
	private static final int TOTAL_COL = 7;
	private static final int TYPE_PREV = 0;
	private static final int TYPE_CURRENT = 1;
	private static final int TYPE_NEXT = 2;

	private CallBack callBack;
	/** The shown month (day is 1). */
	private CustomDate showDate;
	/**
	 * Index is row * 7 + column. Each entry holds the day number shown in that cell, and cellType
	 * at the same index tells which month that number belongs to.
	 */
	private int[] cellDay = new int[TOTAL_ROW * TOTAL_COL];
	private int[] cellType = new int[TOTAL_ROW * TOTAL_COL];

	/**
	 * Stays 0 until the first onSizeChanged, and onTouchEvent ignores taps while it is 0.
	 */
	private int cellSpace;
	private Paint textPaint;
	private Paint circlePaint;
	private int touchSlop;
	/**
	 * Recorded on ACTION_DOWN and compared on ACTION_UP, so that a drag is not taken for a tap.
	 */
	private float downX, downY;

	public CalendarView(Context context, CallBack callBack) {
		super(context);
		this.callBack = callBack;
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextAlign(Paint.Align.CENTER);
		circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		circlePaint.setStyle(Paint.Style.FILL);
		circlePaint.setColor(getResources().getColor(R.color.mainColor));
		showMonth(new CustomDate());
		callBack.changeDate(showDate);
	}

	/** Shows the month of date, without telling the callback. */
	public void showMonth(CustomDate date) {
		// Shifts the cell index by the weekday of the 1st. For example, with the 1st on a
		// Wednesday (first = 3) and a 30-day previous month, cell 0 gets day −2 and shows 28
		// greyed, and cell 3 shows 1. In a 31-day month, cell 34 gets day 32 and shows the next
		// month's 1.
		showDate = new CustomDate(date.year, date.month, 1);
		CustomDate prev = DateUtil.addMonth(showDate, -1);
		int prevDays = DateUtil.getMonthDays(prev.year, prev.month);
		int monthDays = DateUtil.getMonthDays(showDate.year, showDate.month);
		int first = DateUtil.getWeekDayOfFirst(showDate.year, showDate.month);
		for (int i = 0; i < cellDay.length; i++) {
			int day = i - first + 1;
			if (day < 1) {
				cellDay[i] = prevDays + day;
				cellType[i] = TYPE_PREV;
			} else if (day > monthDays) {
				cellDay[i] = day - monthDays;
				cellType[i] = TYPE_NEXT;
			} else {
				cellDay[i] = day;
				cellType[i] = TYPE_CURRENT;
			}
		}
		invalidate();
	}

	public CustomDate getShowDate() {
		return showDate;
	}

	public CallBack getCallBack() {
		return callBack;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Takes the smaller fit so that all cells stay square and inside the view. For example, w
		// = 700 and h = 540 give min(90, 100) = 90 pixels per cell and a text size of 30.
		cellSpace = Math.min(h / TOTAL_ROW, w / TOTAL_COL);
		textPaint.setTextSize(cellSpace / 3f);
		callBack.onMesureCellHeight(cellSpace);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int black = getResources().getColor(R.color.blackColor);
		int grey = getResources().getColor(R.color.textHintColor);
		int white = getResources().getColor(R.color.whiteColor);
		for (int i = 0; i < cellDay.length; i++) {
			// Cell centre. For example, i = 9 is column 2, row 1, so with a 90-pixel cell it is
			// (225, 135). The baseline is then lowered by a third of the text size so that the
			// digits sit roughly centred.
			float cx = (i % TOTAL_COL + 0.5f) * cellSpace;
			float cy = (i / TOTAL_COL + 0.5f) * cellSpace;
			if (cellType[i] == TYPE_CURRENT) {
				if (DateUtil.isToday(showDate.year, showDate.month, cellDay[i])) {
					canvas.drawCircle(cx, cy, cellSpace * 0.4f, circlePaint);
					textPaint.setColor(white);
				} else {
					textPaint.setColor(black);
				}
			} else {
				textPaint.setColor(grey);
			}
			canvas.drawText(String.valueOf(cellDay[i]), cx, cy + textPaint.getTextSize() / 3, textPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			float x = event.getX();
			float y = event.getY();
			// Counts as a tap only if both axes moved less than the touch slop, and never before a
			// size is known.
			if (cellSpace > 0 && Math.abs(x - downX) < touchSlop && Math.abs(y - downY) < touchSlop) {
				int col = (int) (x / cellSpace);
				int row = (int) (y / cellSpace);
				// Taps in the space right of or below the grid (the view can be larger than 7 × 6
				// cells) fall outside every cell and are ignored.
				if (col < TOTAL_COL && row < TOTAL_ROW) {
					clickCell(row * TOTAL_COL + col);
				}
			}
			break;
		}
		// Always consumes the event. If ACTION_DOWN were not claimed, ACTION_UP would never reach
		// this view.
		return true;
	}

	private void clickCell(int index) {
		if (cellType[index] == TYPE_CURRENT) {
			callBack.clickDate(new CustomDate(showDate.year, showDate.month, cellDay[index]), false);
			return;
		}
		// PREV cells lead one month back and NEXT cells one month forward. The same step moves the
		// pager page, so the page direction matches the month direction.
		int step = cellType[index] == TYPE_PREV ? -1 : 1;
		CustomDate month = DateUtil.addMonth(showDate, step);
		callBack.clickDate(new CustomDate(month.year, month.month, cellDay[index]), true);
		if (getParent() instanceof ViewPager) {
			// the pager listener fills the new page with that month
			ViewPager pager = (ViewPager) getParent();
			pager.setCurrentItem(pager.getCurrentItem() + step, true);
		} else {
			// Without a pager, this view moves to the new month itself and reports it through
			// changeDate.
			showMonth(month);
			callBack.changeDate(showDate);
		}
	}
}
