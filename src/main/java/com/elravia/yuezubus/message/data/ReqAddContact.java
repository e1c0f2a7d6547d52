/*
 * Request body for adding contacts: the token, its md5 signature, and the list of ReqContact
 * entries to create, all set through setters only.
 */
package com.elravia.yuezubus.message.data;

import java.util.List;

public class ReqAddContact {
	private String token;
	private String md5;		//MD5(token+PRIVATE_KEY)
	private List<ReqContact> contactList;		//新增联系人

	public void setToken(String token) {
		this.token = token;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public void setContactList(List<ReqContact> contactList) {
		this.contactList = contactList;
	}
}
