package com.elravia.yuezubus.data;

/**
 * 下单结果; orderNo is set only when state is 0
 */
public class CreatOrderInfo {
	private int state;		//0 成功
	private String msg;		//提示信息
	private String orderNo;		//订单号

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

	/**
	 * Test getState() first; for other states getMsg carries the reason.
	 */
	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}
}
