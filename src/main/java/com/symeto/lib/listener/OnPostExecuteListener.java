/*
 * Single callback receiving a result object and an exception.
 */
package com.symeto.lib.listener;

public interface OnPostExecuteListener {

	void postExecute(Object obj, Exception exceptionError);
}
