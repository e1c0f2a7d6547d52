/*
 * Timetable query body: a travel date as text plus the start and destination city names, with no
 * token or signature.
 */
package com.elravia.yuezubus.message.data;

public class ReqBusTimeTable {
	private String date;		//yyyy-MM-dd
	private String startCityName;		//出发城市
	private String destCityName;		//到达城市

	public void setDate(String date) {
		this.date = date;
	}

	public void setStartCityName(String startCityName) {
		this.startCityName = startCityName;
	}

	public void setDestCityName(String destCityName) {
		this.destCityName = destCityName;
	}
}
