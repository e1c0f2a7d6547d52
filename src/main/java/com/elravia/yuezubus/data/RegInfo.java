/*
 * Holds a reply with a numeric state, a message and a data field kept as plain text. Any structure
 * inside data is left for the caller to parse.
 */
package com.elravia.yuezubus.data;

/**
 * {"state","msg","data"} reply with data as text
 */
public class RegInfo {
	private int state;		//0 成功
	private String msg;		//提示信息
	private String data;		//数据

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

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
