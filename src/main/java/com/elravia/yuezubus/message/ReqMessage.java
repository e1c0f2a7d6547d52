package com.elravia.yuezubus.message;

/**
 * Request sent from the UI to MessageCenter; the single-argument form leaves the payload null.
 */
public class ReqMessage extends EventMessage {

	public ReqMessage(int action) {
		super(action, null);
	}

	public ReqMessage(int action, Object arg) {
		super(action, arg);
	}

}
