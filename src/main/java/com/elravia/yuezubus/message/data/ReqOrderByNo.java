/*
 * Single-order query body: the token, its md5 signature, and the order number to look up.
 */
package com.elravia.yuezubus.message.data;

public class ReqOrderByNo {
	private String token;
	private String md5;		//MD5(token+PRIVATE_KEY)
	private String orderNo;		//订单号

	public void setToken(String token) {
		this.token = token;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}
}
