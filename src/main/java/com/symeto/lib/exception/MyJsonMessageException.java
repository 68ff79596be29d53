/*
 * Message exception that carries a numeric result code and turns a non-zero code into a localized
 * text. With a static Context set, code 5 looks up the string resource named "error_code_5" in the
 * app's package. When there is no context, the code is 0 or no such resource exists, it falls back
 * to the constructor message.
 */
package com.symeto.lib.exception;

import android.content.Context;

public class MyJsonMessageException extends MyMessageException {
	public static final long serialVersionUID = -6298620635982172100L;
	/**
	 * The context is static and shared, so setContext must run before any message lookup can be
	 * localized.
	 */
	public static Context mContext;
	public static final String Error_Code_Prefix = "error_code_";
	public int mResult;
	public static void setContext(Context context) {
		mContext = context;
	}
	
	public MyJsonMessageException(int result, String message) {
		super(message);
		mResult = result;
	}
	
	public int getResult() {
		return mResult;
	}
	
	@Override
	public String getMessage() {
		if (mResult != 0) {
			return getMessage(mResult);
		} else {
			return super.getMessage();
		}
	}
	
	public String getMessage(int errorCode) {
		if (mContext == null) {
			return super.getMessage();
		} else {
			String rStringName = Error_Code_Prefix + errorCode;
			int rStringID = mContext.getResources().getIdentifier(rStringName, "string", mContext.getPackageName());
			// getIdentifier yields 0 when no resource has that name, so that case uses the plain
			// message.
			if (rStringID > 0) {
				return mContext.getResources().getString(rStringID);
			} else {
				return super.getMessage();
			}
		}
	}
}
