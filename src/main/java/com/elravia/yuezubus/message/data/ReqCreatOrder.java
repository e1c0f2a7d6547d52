/*
 * Order creation body, signed with token and md5. It carries the timetable entry, channel, contact
 * mobile and insurance choice. Passengers are split into full-fare and half-fare lists of
 * ReqCreateOrderUserInfo. Every field has a setter and none has a getter.
 */
package com.elravia.yuezubus.message.data;

import java.util.List;

public class ReqCreatOrder {
	private String busTimeTableId;		//班次id
	private String channel;		//渠道
	private String token;
	private String md5;		//MD5(token+PRIVATE_KEY)
	private String mobile;		//联系手机
	/**
	 * This is text, not a number, so a choice is set as "2" rather than 2.
	 */
	private String insurance;		//保险 0/2/4/6
	private List<ReqCreateOrderUserInfo> fullTicketList;		//全票乘客
	private List<ReqCreateOrderUserInfo> halfTicketList;		//半票乘客

	public void setBusTimeTableId(String busTimeTableId) {
		this.busTimeTableId = busTimeTableId;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setInsurance(String insurance) {
		this.insurance = insurance;
	}

	public void setFullTicketList(List<ReqCreateOrderUserInfo> fullTicketList) {
		this.fullTicketList = fullTicketList;
	}

	public void setHalfTicketList(List<ReqCreateOrderUserInfo> halfTicketList) {
		this.halfTicketList = halfTicketList;
	}
}
