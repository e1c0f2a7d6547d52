package com.elravia.yuezubus.data;

/**
 * 已登录用户 (prefs "userInfo": user / psd)
 */
public class User {
	private String phone;		//手机号
	private String psd;			//密码

	/**
	 * Global.getUser builds this only when a phone was saved; psd falls back to "".
	 */
	public User(String phone, String psd) {
		this.phone = phone;
		this.psd = psd;
	}

	public String getPhone() {
		return phone;
	}

	public String getPsd() {
		return psd;
	}
}
