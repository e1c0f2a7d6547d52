/*
 * Holds a token reply: an error code, an error message and the token text, each with a setter and
 * no getter.
 */
package com.elravia.yuezubus.data;

public class Token {
	private int errorCode;		//0 成功
	private String errorMsg;		//错误信息
	private String resObject;		//token

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public void setResObject(String resObject) {
		this.resObject = resObject;
	}
}
