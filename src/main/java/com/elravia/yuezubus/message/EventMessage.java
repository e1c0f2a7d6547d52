/*
 * Pairs an int action code with an untyped argument; both are fixed once constructed.
 */
package com.elravia.yuezubus.message;

public class EventMessage {

    private int mAction;
    private Object argObject;

	public EventMessage(int action, Object arg) {
        this.mAction = action;
        this.argObject=arg;
    }

	public int getAction() {
		return mAction;
	}

	public Object getArg()
	{
		return argObject;
	}
	

	
}
