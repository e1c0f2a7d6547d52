package com.elravia.yuezubus.message.data;

public class ReqLoadBusList {
	public  String  startStation;//string	是	出发站
	public  String endStation;//string	是	到达站
	public  String startTime;//string	是	出发日期
}
