/*
 * Holds one saved contact: the owner, name, ID number, phone, and a checkStatus flag that the
 * payment page reads. The key, owner and phone have setters only.
 */
package com.elravia.yuezubus.data;

/**
 * 常用联系人; checkStatus 1 = 选中乘车, 0 = 未选中
 */
public class ContactUser {
	private int pk;		//主键
	private String user_id;		//所属用户
	private String contact_name;		//姓名
	private String contact_id;		//身份证号
	private String contact_phone;		//手机号
	private int checkStatus;		//选中状态

	public void setPk(int pk) {
		this.pk = pk;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getContact_name() {
		return contact_name;
	}

	public void setContact_name(String contact_name) {
		this.contact_name = contact_name;
	}

	public String getContact_id() {
		return contact_id;
	}

	public void setContact_id(String contact_id) {
		this.contact_id = contact_id;
	}

	public void setContact_phone(String contact_phone) {
		this.contact_phone = contact_phone;
	}

	/**
	 * PayContactListAdapter keeps a contact only when this returns 1. Any other value, including
	 * the default 0, leaves the contact out.
	 */
	public int getCheckStatus() {
		return checkStatus;
	}

	public void setCheckStatus(int checkStatus) {
		this.checkStatus = checkStatus;
	}
}
