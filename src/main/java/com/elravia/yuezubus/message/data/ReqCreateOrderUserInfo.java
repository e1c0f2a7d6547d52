/*
 * One passenger in ReqCreatOrder's ticket lists: ID card number and name.
 */
package com.elravia.yuezubus.message.data;

public class ReqCreateOrderUserInfo {
	private String cardId;		//身份证号
	private String username;		//姓名

	public void setCardId(String cardId) {
		this.cardId = cardId;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
