/*
 * Builds a confirm dialog with a title, a message and OK and Cancel buttons, and sizes it to 90%
 * of the screen width. Subclasses must supply onOK, whose return value decides whether the dialog
 * closes. They may override onCancel, which runs just before the dialog always closes.
 */
package com.tallavel.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallavel.lib.R;

/**
 * 自定义弹框(带标题、提示语、确定、取消)
 */
public abstract class ConfirmDialog extends Dialog implements View.OnClickListener {
	public Context mContext;
	public TextView mTitle;
	public TextView mHint;
	public Button mOK;
	public Button mCancel;
	public LinearLayout mLlTitleLayout;
	public View mDialogView;

	public ConfirmDialog(Context context) {
		super(context, R.style.mydialog);
		init(context);
	}

	public ConfirmDialog(Context context, int theme) {
		super(context, theme);
		init(context);
	}

	public ConfirmDialog(Context context, String title, String hint) {
		super(context, R.style.mydialog);
		init(context);
		setTitle(title);
		setHint(hint);
	}

	/**
	 * Every constructor runs this before the text setters, so the view fields are non-null by the
	 * time setTitle or setHint is called. Because a superclass constructor calls it, an override
	 * runs before the subclass's own field initializers.
	 */
	protected void init(Context context) {
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mDialogView = inflater.inflate(R.layout.dialog_confirm, null);

		mTitle = mDialogView.findViewById(R.id.dc_title);
		mHint = mDialogView.findViewById(R.id.dc_content);
		mOK = mDialogView.findViewById(R.id.dc_ok);
		mOK.setOnClickListener(this);
		mCancel = mDialogView.findViewById(R.id.dc_cancel);
		mCancel.setOnClickListener(this);
		
		setContentView(mDialogView);

		// 调整dialog背景大小
		try {
			Window window = this.getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			// This only works when the context is an Activity. Any other context throws
			// ClassCastException, which is caught, and the width stays as the theme set it. On a
			// 1080-pixel-wide display the width becomes round(972.0) = 972.
			lp.width = (int) Math.round(((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth() * 0.9);
			window.setAttributes(lp);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.dc_ok) {
			if (onOK())
				dismiss();
		} else if (view.getId() == R.id.dc_cancel) {
			onCancel();
			dismiss();
		}
	}

	public void setTitle(String text) {
		if (text != null) {
			mTitle.setText(text);
		}
	}

	public void setHint(String text) {
		if (text != null) {
			mHint.setText(text);
		}
	}
	
	//可重写的按钮点击事件回调
	/** @return 是否关闭dialog */
	public abstract boolean onOK();

	public void onCancel() {
	}

}
