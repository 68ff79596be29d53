/*
 * Exception subclass built only from its superclass constructors; it adds no behaviour of its own.
 */
package com.symeto.lib.exception;

public class MyDebugException extends MyException {
	public static final long serialVersionUID = -6298620635982173000L;

	public MyDebugException() {
		super();
	}
	
	public MyDebugException(Exception e) {
		super(e);
	}
	
	public MyDebugException(String message) {
		super(message);
	}
}
