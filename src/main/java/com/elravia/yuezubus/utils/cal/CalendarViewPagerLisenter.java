package com.elravia.yuezubus.utils.cal;

import android.support.v4.view.ViewPager;

/**
 * Moving one page right shows the next month, one page left the previous one. The views around
 * the selected page are kept on the neighbouring months so a swipe shows the right month.
 */
public class CalendarViewPagerLisenter implements ViewPager.OnPageChangeListener {

	/** The page ChooseDateActivity starts on. */
	private static final int START_POSITION = 498;

	private CalendarView[] views;
	/**
	 * This must equal the page the pager starts on, or every month is off by the gap.
	 */
	private int currIndex = START_POSITION;

	public CalendarViewPagerLisenter(CustomViewPagerAdapter<CalendarView> adapter) {
		views = adapter.getAllItems();
		arrange(currIndex, viewAt(currIndex).getShowDate());
	}

	@Override
	public void onPageSelected(int position) {
		// Months moved equal pages moved, so a jump from 498 to 500 adds two months.
		CustomDate month = DateUtil.addMonth(viewAt(currIndex).getShowDate(), position - currIndex);
		arrange(position, month);
		currIndex = position;
		CalendarView view = viewAt(position);
		view.getCallBack().changeDate(view.getShowDate());
	}

	/** Shows month on the page at position and the neighbouring months on the pages around it. */
	private void arrange(int position, CustomDate month) {
		int n = views.length;
		// With 3 views k runs -1..1. With 4 views it runs -1..2, one more ahead.
		for (int k = -(n - 1) / 2; k <= n / 2; k++) {
			viewAt(position + k).showMonth(DateUtil.addMonth(month, k));
		}
	}

	private CalendarView viewAt(int position) {
		int n = views.length;
		// This keeps the index non-negative: with 3 views, -1 gives (-1 + 3) % 3 = 2.
		return views[(position % n + n) % n];
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
