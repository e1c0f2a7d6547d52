package com.elravia.yuezubus.utils.cal;

import java.util.Calendar;

/**
 * Date helpers for the month calendar. Months are 1-12.
 */
public class DateUtil {

	/** Index = getWeekDay() - 1 (Sunday first). */
	public static String[] weekName = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };

	public static int getYear() {
		return Calendar.getInstance().get(Calendar.YEAR);
	}

	public static int getMonth() {
		return Calendar.getInstance().get(Calendar.MONTH) + 1;
	}

	public static int getCurrentMonthDay() {
		return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
	}

	/** Today's weekday, 1..7 with 1 = Sunday. */
	public static int getWeekDay() {
		return Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
	}

	/** Number of days in the given month. */
	public static int getMonthDays(int year, int month) {
		Calendar c = Calendar.getInstance();
		// Clearing drops the time fields of now. Setting day 1 keeps the date valid in any month.
		c.clear();
		c.set(year, month - 1, 1);
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/** Weekday of the 1st of the month, 0 = Sunday .. 6 = Saturday. */
	public static int getWeekDayOfFirst(int year, int month) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, 1);
		// DAY_OF_WEEK is 1 for Sunday, so this gives the grid column of the 1st.
		return c.get(Calendar.DAY_OF_WEEK) - 1;
	}

	/** The 1st of the month count months after (or before, if negative) the month of date. */
	public static CustomDate addMonth(CustomDate date, int count) {
		// Months are counted from year 0. 2024-01 minus one gives 24287, which is year 2023 and
		// month 11 + 1 = 12.
		int index = date.year * 12 + (date.month - 1) + count;
		return new CustomDate(index / 12, index % 12 + 1, 1);
	}

	public static boolean isToday(int year, int month, int day) {
		return year == getYear() && month == getMonth() && day == getCurrentMonthDay();
	}
}
