/*
 * Order list query body carrying just the token and its md5 signature.
 */
package com.elravia.yuezubus.message.data;

public class ReqMyOrder {
	private String token;
	private String md5;		//MD5(token+PRIVATE_KEY)

	public void setToken(String token) {
		this.token = token;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}
}
