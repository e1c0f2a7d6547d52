package com.elravia.yuezubus.utils.cal;

/**
 * A calendar day: year, month (1-12) and day of the month.
 */
public class CustomDate {
	public int year;
	public int month;
	public int day;

	/** Today. */
	public CustomDate() {
		this.year = DateUtil.getYear();
		this.month = DateUtil.getMonth();
		this.day = DateUtil.getCurrentMonthDay();
	}

	/**
	 * Values are stored as given. Nothing checks the month or day range.
	 */
	public CustomDate(int year, int month, int day) {
		this.year = year;
		this.month = month;
		this.day = day;
	}

	@Override
	public String toString() {
		return year + "-" + month + "-" + day;
	}
}
