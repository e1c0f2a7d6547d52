/*
 * Payment request body: the token, the md5 signature, the order number to pay, and coupon and
 * red-packet codes.
 */
package com.elravia.yuezubus.message.data;

/**
 * Also used for the Alipay request (ACTION_AliPay).
 */
public class ReqWeixinPay {
	private String token;
	private String md5;		//MD5(token+PRIVATE_KEY)
	private String orderNo;		//订单号
	/**
	 * Like redPackageCode, this stays null unless its setter is called.
	 */
	private String couponCode;		//优惠券
	private String redPackageCode;		//红包

	public void setToken(String token) {
		this.token = token;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public void setCouponCode(String couponCode) {
		this.couponCode = couponCode;
	}

	public void setRedPackageCode(String redPackageCode) {
		this.redPackageCode = redPackageCode;
	}
}
