/*
 * Fetches the items for a range of positions and reports failure through MyException.
 */
package com.tallavel.tools;

import com.symeto.lib.exception.MyException;

import java.util.List;

public interface ListViewDownloadCallBack {
	List<Object> download(int startPosition, int endPosition) throws MyException;
}
