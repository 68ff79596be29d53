/*
 * Base checked exception whose static switches decide when an instance is thrown and how much it
 * reports. openDebug turns on debug mode and stores a package prefix, which getMessage uses to
 * append the first matching stack frame. The throw helpers read the same global flags, so throwing
 * can be limited to debug mode and, when BYPASS_WRONG is false, to strict mode too. These static
 * flags are shared by every instance and every thread.
 */
package com.symeto.lib.exception;

import org.json.JSONObject;

public class MyException extends Exception {
	public static final long serialVersionUID = -6298620635982170000L;
	public static boolean IS_DEBUG = false;
	public static boolean BYPASS_WRONG = true;
	private static String mPackgeName;
	
	/**
	 * Wrapped cause; when set, its stack trace is used in place of this exception's trace for both
	 * printing and the frame lookup.
	 */
	protected Exception mCatchedException;
	
	public MyException() {
		super();
	}
	
	public MyException(Exception e) {
		super(e.getMessage());
		mCatchedException = e;
	}
	
	public MyException(String message) {
		super(message);
	}
	
	public static void openDebug(String packgeName, boolean bypassWrong)
	{
		IS_DEBUG = true;
		BYPASS_WRONG = bypassWrong;
		// The prefix is kept after closeDebug, but getMessage ignores it unless IS_DEBUG is true.
		mPackgeName = packgeName;
	}
	
	public static void closeDebug()
	{
		IS_DEBUG = false;
		BYPASS_WRONG = true;
	}
	
	@Override
	public String getMessage() {
		if (IS_DEBUG && null != mPackgeName && mPackgeName.length() != 0) {
			String s = super.getMessage();
			try {
				StackTraceElement[] elems = null;
				if (mCatchedException != null) {
					elems = mCatchedException.getStackTrace();
				} else {
					elems = this.getStackTrace();
				}
				// Only the first frame whose class name starts with the prefix is appended. For
				// example, prefix "a.b" matches the first "a.b..." frame, and later frames are
				// skipped.
				for (StackTraceElement trace : elems) {
					if (trace.getClassName().startsWith(mPackgeName)) {
						s += "\n class: " + trace.getClassName();
						s += "\n method: " + trace.getMethodName();
						s += "\n line: " + trace.getLineNumber();
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return s;
		} else {
			return super.getMessage();
		}
	}
	
	public void throwWhenDebugBypassWrong() throws MyException {
		if (!BYPASS_WRONG) {
			throwWhenDebug();
		}
	}
	
	public void throwWhenDebug() throws MyException
	{
		if (IS_DEBUG) {
			throwAlways();
		}
	}
	
	/**
	 * Despite the name, this throws only when BYPASS_WRONG is false; otherwise it returns
	 * silently.
	 */
	public void throwAlwaysBypassWrong() throws MyException {
		if (!BYPASS_WRONG) {
			throwAlways();
		}
	}
	
	public void throwAlways() throws MyException
	{
		if (mCatchedException != null) {
			mCatchedException.printStackTrace();
		} else {
			this.printStackTrace();
		}
		// The stack trace is printed before the throw, so the trace appears even if the caller
		// swallows the exception.
		throw this;
	}
	
	public void throwWhenDebug(JSONObject jsonObj, String jsonKey, String... exceptValues) throws MyException {
		if (IS_DEBUG) {
			throwAlways(jsonObj, jsonKey, exceptValues);
		}
	}
	
	/**
	 * Returns without throwing only when the key's string value equals one of exceptValues. A
	 * missing key, a failed lookup or an unlisted value all fall through to throwAlways.
	 */
	public void throwAlways(JSONObject jsonObj, String jsonKey, String[] exceptValues) throws MyException {
		try {
			String value = jsonObj.getString(jsonKey);
			if (value != null) {
				for (String exceptValue : exceptValues) {
					if (value.equals(exceptValue)) {
						return;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		throwAlways();
	}
}
