package com.elravia.yuezubus.message.data;

public class ReqLogin {
	
	public String pwd;
	public String phone;//string	是	用户手机号
	public String md5;//string	是	md5
}
