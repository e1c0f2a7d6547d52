/*
 * Holds the result of submitting an order. state and msg have getters, while the pickup code and
 * password can be set but not read back.
 */
package com.elravia.yuezubus.data;

public class SubmitOrderInfo {
	private int state;		//0 成功
	private String msg;		//提示信息
	private String ticketCode;		//取票码
	private String ticketPwd;		//取票密码

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setTicketCode(String ticketCode) {
		this.ticketCode = ticketCode;
	}

	public void setTicketPwd(String ticketPwd) {
		this.ticketPwd = ticketPwd;
	}
}
