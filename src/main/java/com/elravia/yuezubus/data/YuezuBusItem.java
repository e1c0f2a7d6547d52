/*
 * Plain data holder for one bus run record, with a getter and setter per field and a toString that
 * prints all of them. The setters for the code, name, type, end time, car code, state, station and
 * driver fields trim surrounding whitespace and pass null through unchanged. The Date, Integer,
 * car type and car plate setters store the value exactly as given. Nothing is validated, so any
 * field may be null.
 */
package com.elravia.yuezubus.data;

import java.util.Date;

public class YuezuBusItem {
    private Integer pk;									//主键
    
    private String bbCode;								//班次编号

    private String bbName;								//班次名称

    private String bbType;								//班次类型

    /**
     * Unlike the two start time fields, the end time is kept as text, not as a Date.
     */
    private String bbEndTime;							//班次结束时间

    private Date bbStartTime;							//班次开始时间

    private Date bbStartTimeEnd;							//班次开始时间(结束)

    /**
     * The seat counts and the price are boxed Integers, so they stay null until set, and unboxing
     * an unset one throws NullPointerException.
     */
    private Integer bbSeateNum;							//座位全部数

    private Integer bbRemainNum;							//剩余席位

    private String bbCarCode;							//小员班车编号

    private String bbState;								//小员班车是否已满

    private String bbStartStation;						//班次开始站点

    private String bbEndStation;							//班次结束站点

    private Integer bbPrice;								//价格

    private String bbDriverCode;							//司机ID

    private String carType;								//车型
    private String carPlate;							//车牌

	public Integer getPk() {
		return pk;
	}

	public void setPk(Integer pk) {
		this.pk = pk;
	}

	public String getBbCode() {
		return bbCode;
	}

	public void setBbCode(String bbCode) {
		// Trims before storing, e.g. " A01 " is kept as "A01"; a null argument stays null instead
		// of throwing.
		this.bbCode = bbCode == null ? null : bbCode.trim();
	}

	public String getBbName() {
		return bbName;
	}

	public void setBbName(String bbName) {
		this.bbName = bbName == null ? null : bbName.trim();
	}

	public String getBbType() {
		return bbType;
	}

	public void setBbType(String bbType) {
		this.bbType = bbType == null ? null : bbType.trim();
	}

	public String getBbEndTime() {
		return bbEndTime;
	}

	public void setBbEndTime(String bbEndTime) {
		this.bbEndTime = bbEndTime == null ? null : bbEndTime.trim();
	}

	public Date getBbStartTime() {
		return bbStartTime;
	}

	public void setBbStartTime(Date bbStartTime) {
		// The Date object itself is stored, not a copy, so later changes to it by the caller show
		// up here.
		this.bbStartTime = bbStartTime;
	}

	public Integer getBbSeateNum() {
		return bbSeateNum;
	}

	public void setBbSeateNum(Integer bbSeateNum) {
		this.bbSeateNum = bbSeateNum;
	}

	public Integer getBbRemainNum() {
		return bbRemainNum;
	}

	/**
	 * Nothing ties this count to bbSeateNum; a caller can set more remaining seats than total
	 * seats.
	 */
	public void setBbRemainNum(Integer bbRemainNum) {
		this.bbRemainNum = bbRemainNum;
	}

	public String getBbCarCode() {
		return bbCarCode;
	}

	public void setBbCarCode(String bbCarCode) {
		this.bbCarCode = bbCarCode == null ? null : bbCarCode.trim();
	}

	public String getBbState() {
		return bbState;
	}

	public void setBbState(String bbState) {
		this.bbState = bbState == null ? null : bbState.trim();
	}

	public String getBbStartStation() {
		return bbStartStation;
	}

	public void setBbStartStation(String bbStartStation) {
		this.bbStartStation = bbStartStation == null ? null : bbStartStation.trim();
	}

	public String getBbEndStation() {
		return bbEndStation;
	}

	public void setBbEndStation(String bbEndStation) {
		this.bbEndStation = bbEndStation == null ? null : bbEndStation.trim();
	}

	public Integer getBbPrice() {
		return bbPrice;
	}

	public void setBbPrice(Integer bbPrice) {
		this.bbPrice = bbPrice;
	}

	public String getBbDriverCode() {
		return bbDriverCode;
	}

	public void setBbDriverCode(String bbDriverCode) {
		this.bbDriverCode = bbDriverCode == null ? null : bbDriverCode.trim();
	}

	public Date getBbStartTimeEnd() {
		return bbStartTimeEnd;
	}

	public void setBbStartTimeEnd(Date bbStartTimeEnd) {
		this.bbStartTimeEnd = bbStartTimeEnd;
	}

	public String getCarType() {
		return carType;
	}

	public void setCarType(String carType) {
		// Stored without trimming, unlike the text setters above.
		this.carType = carType;
	}
	
	public String getCarPlate() {
		return carPlate;
	}

	public void setCarPlate(String carPlate) {
		this.carPlate = carPlate;
	}

	@Override
	public String toString() {
		// Prints every field in declaration order, with unset ones as "null".
		return "YuezuBusItem [pk=" + pk + ", bbCode=" + bbCode + ", bbName="
				+ bbName + ", bbType=" + bbType + ", bbEndTime=" + bbEndTime
				+ ", bbStartTime=" + bbStartTime + ", bbStartTimeEnd="
				+ bbStartTimeEnd + ", bbSeateNum=" + bbSeateNum
				+ ", bbRemainNum=" + bbRemainNum + ", bbCarCode=" + bbCarCode
				+ ", bbState=" + bbState + ", bbStartStation=" + bbStartStation
				+ ", bbEndStation=" + bbEndStation + ", bbPrice=" + bbPrice
				+ ", bbDriverCode=" + bbDriverCode + ", carType=" + carType
				+ ", carPlate=" + carPlate + "]";
	}
    
}
