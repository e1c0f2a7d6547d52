package com.elravia.yuezubus.data;

import com.tencent.mm.sdk.modelpay.PayReq;

/**
 * 微信支付参数; the parser fills the fields of the PayReq held here.
 */
public class WeixinParam {
	private int state;			//0 成功
	private String msg;			//提示信息
	/**
	 * Created with the holder and never replaced, so getPayReq never returns null.
	 */
	private PayReq payReq = new PayReq();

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

	public PayReq getPayReq() {
		return payReq;
	}
}
