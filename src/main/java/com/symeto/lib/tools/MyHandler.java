/*
 * Runs an OnBackAndPostListener's doinBackground on a new thread, then posts postExecute back to
 * the thread this Handler is bound to, passing the result and an exception. One overload shows a
 * ProgressDialog while the work runs, and the other swaps the visibility of two views. A
 * MyMessageException is always passed on, while other exceptions reach the listener only when
 * MyException.IS_DEBUG is set. An optional network check can abort before any work, showing a
 * toast.
 */
package com.symeto.lib.tools;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.symeto.lib.exception.MyDebugException;
import com.symeto.lib.exception.MyException;
import com.symeto.lib.exception.MyMessageException;
import com.symeto.lib.listener.OnBackAndPostListener;
import com.symeto.lib.network.NetworkUtil;

import java.lang.ref.WeakReference;

/**
 * Easy Handler.
 *
 */
public class MyHandler extends Handler {

	/**
	 * 向其他对象传递参数
	 */
	public WeakReference<Object> mObjRef ;

	public MyHandler() {

	}

	/**
	 * Held weakly, so the handler does not keep the object alive, and getObject returns null once
	 * it is collected.
	 */
	public MyHandler(Object object) {
		mObjRef = new WeakReference<Object>(object) ;
	}

	public Object getObject(){
		return mObjRef == null ? null : mObjRef.get() ;
	}

	public ProgressDialog excuteByThread(Context context, String alertTextString, OnBackAndPostListener listener) {
		return excuteByThread(context, alertTextString, listener, true) ;
	}

	/**
	 * 耗时操作（后台线程与主线程交替）
	 * @param context
	 * @param alertTextString 提示：如果为null不提示
	 * @param listener
	 */
	public ProgressDialog excuteByThread(Context context, String alertTextString, final OnBackAndPostListener listener, boolean isCheckNetworkAvailable){
        ProgressDialog progressDialog = null  ;
		if(listener == null){
			return progressDialog ;
		}

		// On failure this returns null before any dialog exists, and the listener is never called.
		if(isCheckNetworkAvailable && !NetworkUtil.isOpenNetwork(context)){
			MyToast.show(context, "网络不可用");
			return progressDialog ;
		}

		//提示
		progressDialog = new ProgressDialog(context) ;
		// A dialog is created even with null text but shown only with text. The unshown dialog is
		// later skipped because it is not showing.
		if(alertTextString != null){
			progressDialog.setTitle("提示");  
			progressDialog.setMessage(alertTextString);
			progressDialog.show(); 
		}
		final ProgressDialog dialog = progressDialog ;
		//进行后台操作
		new Thread(new Runnable() {
			public void run() {
				Exception exception = null  ;
				Object result = null ;
				try {
					result = listener.doinBackground(null);
				}catch (MyDebugException mdex) {
					// When the debug flag is off, the listener gets a null exception and a null
					// result, and cannot tell failure from a null return.
					if(MyException.IS_DEBUG){
						exception = mdex ;
					}
				}catch (MyMessageException memex) {
					exception = memex ;
				}catch (Exception ex) {
					if(MyException.IS_DEBUG){
						exception = ex ;
					}
				}

				final Exception finalException = exception ;
				final Object finalResult = result ;
				// postExecute and the dialog dismissal run on this handler's looper, so the
				// handler must be bound to the main looper for the UI work to be done there.
				post(new Runnable() {
					public void run() {
						if(dialog != null){
							if(dialog.isShowing()){
								try {
									dialog.dismiss() ;
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
						listener.postExecute(finalResult, finalException) ;
					}
				});
			}
		}).start() ;

        // Returned as soon as the thread starts, while the work is still running.
        return dialog;
	}

	public void excuteByThread(final View showWhenProcessing, final View hideWhenProcessing, final int hideCode, final OnBackAndPostListener listener) {
        excuteByThread(showWhenProcessing, hideWhenProcessing, hideCode, listener, true) ;
    }
	
	/**
	 * 耗时操作（后台线程与主线程交替），正在执行时，隐藏查询按钮，显示进度条
	 * @param listener 可以为null
	 */
	public void excuteByThread(final View showWhenProcessing, final View hideWhenProcessing, final int viewHideCode, final OnBackAndPostListener listener, boolean isCheckNetworkAvailable) {
		if(listener == null){
			return ;
		}

		// The network check needs a context, which comes only from showWhenProcessing, so it is
		// skipped when that view is null.
		if(showWhenProcessing != null){
			Context context = showWhenProcessing.getContext() ;
			if(isCheckNetworkAvailable && !NetworkUtil.isOpenNetwork(context)){
				MyToast.show(context, "网络不可用");
				return ;
			}
		}

		if(hideWhenProcessing != null){
			hideWhenProcessing.setVisibility(viewHideCode);
		}
		if(showWhenProcessing != null){
			showWhenProcessing.setVisibility(View.VISIBLE);
		}

		new Thread(new Runnable() {
			public void run() {
				Exception exception = null  ;
				Object result = null ;
				try {
					result = listener.doinBackground(null);
				}catch (MyDebugException mdex) {
					if(MyException.IS_DEBUG){
						exception = mdex ;
					}
				}catch (MyMessageException memex) {
					exception = memex ;
				}catch (Exception ex) {
					if(MyException.IS_DEBUG){
						exception = ex ;
					}
				}

				final Exception finalException = exception ;
				final Object finalResult = result ;
				post(new Runnable() {
					public void run() {
						if(hideWhenProcessing != null){
							hideWhenProcessing.setVisibility(View.VISIBLE);
						}
						if(showWhenProcessing != null){
							showWhenProcessing.setVisibility(viewHideCode);
						}

						listener.postExecute(finalResult, finalException) ;
					}
				});
			}
		}).start() ;
	}
}
