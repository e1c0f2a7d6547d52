/*
 * Holds one order with its state strings, route, times, prices, ticket count and pickup codes. The
 * states and the yes/no flags are strings, so they are compared as text. pk, startCity and endCity
 * can be set but not read back.
 */
package com.elravia.yuezubus.data;

import java.util.Date;

/**
 * 订单信息; prices in fen except insurancePrice (yuan per ticket)
 */
public class MyOrderInfo {
	private int pk;		//主键
	/**
	 * This is held as text, so match it with equals rather than ==.
	 */
	private String orderState;		//NEW / PAYED / CANCEL
	private String payState;		//UNPAYED / PAYED
	private String startCity;		//出发城市
	private String endCity;		//到达城市
	private String startStation;		//出发站
	private String endStation;		//到达站
	/**
	 * The getter returns this same Date object, so a caller that changes it also changes the
	 * order's time.
	 */
	private Date startTime;		//发车时间
	private Date orderTime;		//下单时间
	/**
	 * This is boxed, so it can be null, and unboxing a null into a long throws
	 * NullPointerException. In fen, a value of 3500 is 35.00 yuan.
	 */
	private Long orderPrice;		//单张票价
	/**
	 * This is a primitive, so it reads 0 until set, unlike the boxed price fields.
	 */
	private long orderTotalPrice;		//总价
	/**
	 * This is boxed like orderPrice, so it is null until set and must be checked before unboxing.
	 */
	private Integer insurancePrice;		//保险
	private String orderNo;		//订单号
	private int orderTicketNum;		//票数
	private String busTimeCode;		//班次编号
	/**
	 * This holds text, so test it with "1".equals(...); any other value, or null, fails that test.
	 */
	private String isCircle;		//"1" 多班次
	private String orderSitiCode;		//检票口
	private String ticketCode;		//取票码
	private String ticketPwd;		//取票密码
	/**
	 * This is a string, not a boolean: "true".equals(isElec) is false for null and for "TRUE".
	 */
	private String isElec;		//"true" 电子票

	public void setPk(int pk) {
		this.pk = pk;
	}

	public String getOrderState() {
		return orderState;
	}

	public void setOrderState(String orderState) {
		this.orderState = orderState;
	}

	public String getPayState() {
		return payState;
	}

	public void setPayState(String payState) {
		this.payState = payState;
	}

	public void setStartCity(String startCity) {
		this.startCity = startCity;
	}

	public void setEndCity(String endCity) {
		this.endCity = endCity;
	}

	public String getStartStation() {
		return startStation;
	}

	public void setStartStation(String startStation) {
		this.startStation = startStation;
	}

	public String getEndStation() {
		return endStation;
	}

	public void setEndStation(String endStation) {
		this.endStation = endStation;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public Date getOrderTime() {
		return orderTime;
	}

	public void setOrderTime(Date orderTime) {
		this.orderTime = orderTime;
	}

	public Long getOrderPrice() {
		return orderPrice;
	}

	public void setOrderPrice(Long orderPrice) {
		this.orderPrice = orderPrice;
	}

	public long getOrderTotalPrice() {
		return orderTotalPrice;
	}

	public void setOrderTotalPrice(long orderTotalPrice) {
		this.orderTotalPrice = orderTotalPrice;
	}

	public Integer getInsurancePrice() {
		return insurancePrice;
	}

	public void setInsurancePrice(Integer insurancePrice) {
		this.insurancePrice = insurancePrice;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public int getOrderTicketNum() {
		return orderTicketNum;
	}

	public void setOrderTicketNum(int orderTicketNum) {
		this.orderTicketNum = orderTicketNum;
	}

	public String getBusTimeCode() {
		return busTimeCode;
	}

	public void setBusTimeCode(String busTimeCode) {
		this.busTimeCode = busTimeCode;
	}

	public String getIsCircle() {
		return isCircle;
	}

	public void setIsCircle(String isCircle) {
		this.isCircle = isCircle;
	}

	public String getOrderSitiCode() {
		return orderSitiCode;
	}

	public void setOrderSitiCode(String orderSitiCode) {
		this.orderSitiCode = orderSitiCode;
	}

	public String getTicketCode() {
		return ticketCode;
	}

	public void setTicketCode(String ticketCode) {
		this.ticketCode = ticketCode;
	}

	public String getTicketPwd() {
		return ticketPwd;
	}

	public void setTicketPwd(String ticketPwd) {
		this.ticketPwd = ticketPwd;
	}

	public String getIsElec() {
		return isElec;
	}

	public void setIsElec(String isElec) {
		this.isElec = isElec;
	}
}
