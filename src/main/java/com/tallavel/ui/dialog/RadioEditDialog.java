/*
 * Shows a title, two radio buttons and a text field with OK and Cancel buttons, sized to 90% of
 * the screen width. The radio buttons get no listener or state here, so their checked state comes
 * from the layout and from the user's taps. On OK both buttons and the EditText go to onOK, which
 * reads them and returns whether to dismiss. Cancel runs onCancel and always dismisses.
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
import android.widget.RadioButton;
import android.widget.TextView;

import com.tallavel.lib.R;

/**
 * 自定义弹框(一组单选 + 输入框)
 */
public abstract class RadioEditDialog extends Dialog implements View.OnClickListener {
	private Context mContext;
	private TextView mTitle;
	private RadioButton mRadioLeft;
	private RadioButton mRadioRight;
	private EditText mEditText;
	private Button mOK;
	private Button mCancel;
	private View mDialogView;

	public RadioEditDialog(Context context) {
		super(context, R.style.mydialog);
		init(context);
	}

	public RadioEditDialog(Context context, int theme) {
		super(context, theme);
		init(context);
	}

	/**
	 * There is no message setter, so only the title and the initial field text can be preset. A
	 * null for either keeps the layout's values.
	 */
	public RadioEditDialog(Context context, String title, String editText) {
		super(context, R.style.mydialog);
		init(context);
		setTitle(title);
		setEdit(editText);
	}

	protected void init(Context context) {
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mDialogView = inflater.inflate(R.layout.dialog_radio_edit, null);

		mTitle = mDialogView.findViewById(R.id.dre_title);
		mRadioLeft = mDialogView.findViewById(R.id.dre_radio_left);
		mRadioRight = mDialogView.findViewById(R.id.dre_radio_right);
		mEditText = mDialogView.findViewById(R.id.dre_edit_text);
		mOK = mDialogView.findViewById(R.id.dre_ok);
		mOK.setOnClickListener(this);
		mCancel = mDialogView.findViewById(R.id.dre_cancel);
		mCancel.setOnClickListener(this);
		
		setContentView(mDialogView);

		// 调整dialog背景大小
		try {
			Window window = this.getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.width = (int) Math.round(((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth() * 0.9);
			window.setAttributes(lp);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View view) {
		// When onOK returns false the dialog stays open, so the subclass can reject a combination
		// such as an empty field.
		if (view.getId() == R.id.dre_ok) {
			if (onOK(mRadioLeft, mRadioRight, mEditText))
				dismiss();
		} else if (view.getId() == R.id.dre_cancel) {
			onCancel();
			dismiss();
		}
	}

	public void setTitle(String text) {
		if (text != null) {
			mTitle.setText(text);
		}
	}

	/**
	 * The cursor goes to the end of the new text, for example offset 2 for "12". A null leaves the
	 * field untouched.
	 */
	public void setEdit(String text) {
		if (text != null) {
			mEditText.setText(text);
			// 设置光标位置
			mEditText.setSelection(text.length());
		}
	}
	
	//可重写的按钮点击事件回调
	/** @return 是否关闭dialog */
	public abstract boolean onOK(RadioButton leftRadio, RadioButton rightRadio, EditText editText);
	
	public void onCancel() {
	}


}
