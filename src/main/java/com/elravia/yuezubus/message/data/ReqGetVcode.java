package com.elravia.yuezubus.message.data;

public class ReqGetVcode {
	public String phone;//string	是	用户号码
}
