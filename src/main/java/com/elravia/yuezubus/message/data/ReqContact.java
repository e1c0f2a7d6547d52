/*
 * One new contact inside ReqAddContact: name, ID number and phone, without the key, owner or check
 * flag that ContactUser also holds.
 */
package com.elravia.yuezubus.message.data;

public class ReqContact {
	private String contact_name;		//姓名
	private String contact_id;		//身份证号
	private String contact_phone;		//手机号

	public void setContact_name(String contact_name) {
		this.contact_name = contact_name;
	}

	public void setContact_id(String contact_id) {
		this.contact_id = contact_id;
	}

	public void setContact_phone(String contact_phone) {
		this.contact_phone = contact_phone;
	}
}
