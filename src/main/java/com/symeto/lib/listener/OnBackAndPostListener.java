/*
 * Two-step task callback: doinBackground computes a result, postExecute receives it or an
 * exception.
 */
package com.symeto.lib.listener;

import com.symeto.lib.exception.MyException;

public interface OnBackAndPostListener {

	Object doinBackground(Object obj) throws MyException ;

	void postExecute(Object obj, Exception exceptionError);

}
