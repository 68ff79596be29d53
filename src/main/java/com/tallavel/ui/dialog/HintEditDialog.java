/*
 * Shows a title, a message and an editable text field with OK and Cancel buttons, sized to 90% of
 * the screen width. On OK the subclass receives the EditText itself, reads or checks its content,
 * and returns true to close or false to stay open, for example so an invalid entry can be
 * corrected. Cancel calls onCancel and then always dismisses.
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
import android.widget.EditText;
import android.widget.TextView;

import com.tallavel.lib.R;

/**
 * 自定义弹框(描述语 + 输入框)
 */
public abstract class HintEditDialog extends Dialog implements View.OnClickListener {
	private Context mContext;
	private TextView mTitle;
	private TextView mHintText;
	private EditText mEditText;
	private Button mOK;
	private Button mCancel;
	private View mDialogView;

	public HintEditDialog(Context context) {
		super(context, R.style.mydialog);
		init(context);
	}

	public HintEditDialog(Context context, int theme) {
		super(context, theme);
		init(context);
	}

	public HintEditDialog(Context context, String title, String hintText, String editText, String editHint) {
		super(context, R.style.mydialog);
		init(context);
		setTitle(title);
		setHint(hintText);
		setEdit(editText, editHint);
	}

	protected void init(Context context) {
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mDialogView = inflater.inflate(R.layout.dialog_hint_edit, null);

		mTitle = mDialogView.findViewById(R.id.dhe_title);
		mHintText = mDialogView.findViewById(R.id.dhe_hint_text);
		mEditText = mDialogView.findViewById(R.id.dhe_edit_text);
		mOK = mDialogView.findViewById(R.id.dhe_ok);
		mOK.setOnClickListener(this);
		mCancel = mDialogView.findViewById(R.id.dhe_cancel);
		mCancel.setOnClickListener(this);
		
		setContentView(mDialogView);

		// 调整dialog背景大小
		try {
			Window window = this.getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			// If the context is not an Activity, the cast throws ClassCastException, which is
			// caught below, and the width falls back to the theme's.
			lp.width = (int) Math.round(((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth() * 0.9);
			window.setAttributes(lp);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.dhe_ok) {
			if (onOK(mEditText))
				dismiss();
		} else if (view.getId() == R.id.dhe_cancel) {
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
			mHintText.setText(text);
		}
	}

	/**
	 * The text and the hint are set independently, and a null for either leaves that part of the
	 * field unchanged.
	 */
	public void setEdit(String text, String hint) {
		if (text != null) {
			// After the text is set, the cursor moves to its end, for example offset 3 for "abc",
			// so typing continues after the preset value.
			mEditText.setText(text);
			// 设置光标位置
			mEditText.setSelection(text.length());
		}
		if (hint != null) {
			mEditText.setHint(hint);
		}
	}
	
	//可重写的按钮点击事件回调
	/** @return 是否关闭dialog */
	public abstract boolean onOK(EditText editText);
	
	public void onCancel() {
	}


}
