/*
 * Holds one scheduled bus run as shown in the booking list: route cities and stations, start time,
 * prices, and seat and bus details. It implements Serializable so a whole run can be put into a
 * Bundle, which YuezuListAdapter does when a row is tapped. The getters and setters store and
 * return values without checks or conversion.
 */
package com.elravia.yuezubus.data.bus;

import java.io.Serializable;

/**
 * Bus time table
 * 班次信息
 */
public class BusTimeTable implements Serializable{
    
	/**
	 * Fixed version tag for Java serialization; an object written under a different value fails to
	 * read back with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	private int id;                     /* id */
    private String code;                /* 当前官滚班次的编号 */
    private String startCityName;       /* 出发站点所在城市名称 */
    private String destCityName;        /* 下车站点所在城市名称 */
    private String startStationName;    /* 出发站点名称 */
    private String destStationName;     /* 下车站点名称 */

    /**
     * Kept as text; YuezuListAdapter shows only the part after the first space, so the value is
     * expected to hold a date, a space and a time.
     */
    private String startTime;            /* 班次开始时间 */
    /**
     * The adapter treats this as hundredths and divides it by 100.0, so 1250 displays as 12.5;
     * halfPrice is an int while this is a long.
     */
    private long fullPrice;            /* 全价 */
    private int halfPrice;               /* 半价 */
    private boolean is_circle;              /* 是否为多班次 */
    
    /**
     * Kept as text, not a number, so it may hold a non-numeric value; the adapter parses it and
     * shows counts over 99 as "99+".
     */
    private String remainSeat;              /* 剩余座位数 */
    private String busType;                 /* 车身大小 */
    
    private String userStation;             /* 乘车点 */
    private String passStation;            /* 途经点 */
    private String passTime;               /* 途经时间 */

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getStartCityName() {
		return startCityName;
	}
	public void setStartCityName(String startCityName) {
		this.startCityName = startCityName;
	}
	public String getDestCityName() {
		return destCityName;
	}
	public void setDestCityName(String destCityName) {
		this.destCityName = destCityName;
	}
	public String getStartStationName() {
		return startStationName;
	}
	public void setStartStationName(String startStationName) {
		this.startStationName = startStationName;
	}
	public String getDestStationName() {
		return destStationName;
	}
	public void setDestStationName(String destStationName) {
		this.destStationName = destStationName;
	}
	public String getStartTime() {
		return startTime;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public long getFullPrice() {
		return fullPrice;
	}
	public void setFullPrice(long fullPrice) {
		this.fullPrice = fullPrice;
	}
	public int getHalfPrice() {
		return halfPrice;
	}
	public void setHalfPrice(int halfPrice) {
		this.halfPrice = halfPrice;
	}
	public boolean isIs_circle() {
		return is_circle;
	}
	public void setIs_circle(boolean is_circle) {
		this.is_circle = is_circle;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getRemainSeat() {
		return remainSeat;
	}
	public void setRemainSeat(String remainSeat) {
		this.remainSeat = remainSeat;
	}
	public String getBusType() {
		return busType;
	}
	public void setBusType(String busType) {
		this.busType = busType;
	}
	public String getUserStation() {
		return userStation;
	}
	public void setUserStation(String userStation) {
		this.userStation = userStation;
	}
	public String getPassStation() {
		return passStation;
	}
	public void setPassStation(String passStation) {
		this.passStation = passStation;
	}
	public String getPassTime() {
		return passTime;
	}
	public void setPassTime(String passTime) {
		this.passTime = passTime;
	}

	@Override
	public String toString() {
		// Prints every field in declaration order, with unset strings as "null".
		return "BusTimeTable [id=" + id + ", code=" + code
				+ ", startCityName=" + startCityName + ", destCityName="
				+ destCityName + ", startStationName=" + startStationName
				+ ", destStationName=" + destStationName + ", startTime="
				+ startTime + ", fullPrice=" + fullPrice + ", halfPrice="
				+ halfPrice + ", is_circle=" + is_circle + ", remainSeat="
				+ remainSeat + ", busType=" + busType + ", userStation="
				+ userStation + ", passStation=" + passStation + ", passTime="
				+ passTime + "]";
	}
    
}
