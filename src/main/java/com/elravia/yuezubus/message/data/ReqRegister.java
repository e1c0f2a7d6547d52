package com.elravia.yuezubus.message.data;

public class ReqRegister {
	public String pwd;
	public String phone;//string	是	用户手机号
	public String ckVal;//string	是	验证码
	public String md5;//string	是	md5
}
