package com.tallavel.tools;

import com.symeto.lib.exception.MyException;

import java.util.List;

public interface ListViewDownloadCallBack {
	List<Object> download(int index, int size) throws MyException;
}
