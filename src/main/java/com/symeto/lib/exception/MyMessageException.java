/*
 * Exception carrying a caller-chosen message; the second constructor also stores a cause for
 * stack-trace printing.
 */
package com.symeto.lib.exception;

public class MyMessageException extends MyException {
	public static final long serialVersionUID = -6298620635982172000L;
	public MyMessageException(String message) {
		super(message);
	}
	
	public MyMessageException(Exception e, String message) {
		// The cause is not passed to super, so getMessage shows the given message rather than the
		// cause's message.
		super(message);
		mCatchedException = e;
	}
}
