package com.elravia.yuezubus.utils.cal;

import android.content.Context;

public class CalendarViewBuilder {

	/** count calendar views, each showing the current month. */
	public CalendarView[] createMassCalendarViews(Context context, int count, CalendarView.CallBack callBack) {
		CalendarView[] views = new CalendarView[count];
		for (int i = 0; i < count; i++) {
			// Each constructor reports the current month, so the callback hears it count times.
			views[i] = new CalendarView(context, callBack);
		}
		return views;
	}
}
