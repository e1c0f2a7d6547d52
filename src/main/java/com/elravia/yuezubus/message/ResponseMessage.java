package com.elravia.yuezubus.message;

/**
 * Result message carrying a parsed response back to subscribers.
 */
public class ResponseMessage extends EventMessage{

	public ResponseMessage(int action, Object arg) {
		super(action, arg);
	}

}
