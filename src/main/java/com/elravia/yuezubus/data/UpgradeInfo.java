/*
 * Holds a version-check reply: the state, a message, the latest version name, change notes, and
 * where the package can be fetched.
 */
package com.elravia.yuezubus.data;

/**
 * 版本检查结果
 */
public class UpgradeInfo {
	private int state;		//0 成功
	private String msg;		//提示信息
	/**
	 * This is text, the same type CurrentVersion.getVerName returns, so comparing the two needs no
	 * conversion.
	 */
	private String numberCn;		//最新版本号
	private String detail;		//更新说明
	private String packageAdrr;		//安装包地址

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

	public String getNumberCn() {
		return numberCn;
	}

	public void setNumberCn(String numberCn) {
		this.numberCn = numberCn;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getPackageAdrr() {
		return packageAdrr;
	}

	public void setPackageAdrr(String packageAdrr) {
		this.packageAdrr = packageAdrr;
	}
}
