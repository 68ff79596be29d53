/*
 * Shows a title, a tappable choice text that acts as a drop-down, and a text field, with OK and
 * Cancel buttons. Tapping the choice text builds a popup list once from loadSpinnerList and then
 * toggles it, and picking a row copies that string into the choice text. OK passes the choice
 * TextView and the EditText to onOK, which returns whether to close, and Cancel runs onCancel and
 * always closes. setMode shows or hides the choice row, and the three-argument constructor uses it
 * to make an edit-only dialog.
 */
package com.tallavel.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallavel.lib.R;
import com.tallavel.tools.ui.OneListPopupWindow;
import com.tallavel.ui.ViewHolder.ViewHolderItti;
import com.symeto.lib.tools.ViewHolder;

import java.util.List;

/**
 * 自定义弹框(标题 + 选择框 + 输入框)
 */
public abstract class SpinnerEditDialog extends Dialog implements View.OnClickListener {
	/**
	 * These are the mode values setMode accepts. Any other value leaves the visibility unchanged.
	 */
	public static final int MODE_SPINNER_EDIT = 1;
	public static final int MODE_EDIT = 2;
	private Context mContext;
	private TextView mTitle;
	private LinearLayout mSpinnerLayout;
	private TextView mSpinnerText;
	private EditText mEditText;
	private Button mOK;
	private Button mCancel;
	private View mDialogView;

	// PopupWindow
	protected OneListPopupWindow mPopupWindow;

	public SpinnerEditDialog(Context context) {
		super(context, R.style.mydialog);
		init(context);
	}

	public SpinnerEditDialog(Context context, int theme) {
		super(context, theme);
		init(context);
	}

	/**
	 * This constructor does not call setMode, so the choice row keeps whatever visibility the
	 * layout gives it.
	 */
	public SpinnerEditDialog(Context context, String title, String spinnerText, String editText) {
		super(context, R.style.mydialog);
		init(context);
		setTitle(title);
		setSpinner(spinnerText);
		setEdit(editText);
	}

	public SpinnerEditDialog(Context context, String title, String editText) {
		super(context, R.style.mydialog);
		init(context);
		setMode(MODE_EDIT);
		setTitle(title);
		setEdit(editText);
	}

	protected void init(Context context) {
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mDialogView = inflater.inflate(R.layout.dialog_spinner_edit, null);

		mTitle = mDialogView.findViewById(R.id.dse_title);
		mSpinnerLayout = mDialogView.findViewById(R.id.dse_spinner_layout);
		mSpinnerText = mDialogView.findViewById(R.id.dse_spinner_text);
		mSpinnerText.setOnClickListener(this);
		mEditText = mDialogView.findViewById(R.id.dse_edit_text);
		mOK = mDialogView.findViewById(R.id.dse_ok);
		mOK.setOnClickListener(this);
		mCancel = mDialogView.findViewById(R.id.dse_cancel);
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
	public void onClick(View v) {
		if (v.getId() == R.id.dse_spinner_text) {
			togglePopupWindow(mSpinnerText);
		} else if (v.getId() == R.id.dse_ok) {
			if (onOK(mSpinnerText, mEditText))
				dismiss();
		} else if (v.getId() == R.id.dse_cancel) {
			onCancel();
			dismiss();
		}
	}

	protected void togglePopupWindow(final TextView textView) {
		if (textView == null)
			return;
		// The popup is built only on first use and then reused. loadSpinnerList is called again
		// only while it keeps returning null or an empty list, and in that case the tap does
		// nothing.
		if (mPopupWindow == null) {
			List<String> list = loadSpinnerList();
			if (list == null || list.size() == 0)
				return;
			
			// The popup's width is the choice text's width at the moment it is first created, and
			// later size changes are not applied. The raw List cast passes the strings in, and the
			// callbacks cast each Object item back to String.
			mPopupWindow = new OneListPopupWindow(mContext, (List) list, textView.getWidth()) {
				@Override
				public void onListGetView(Object itemObject, ViewHolder vh, final int position, View view, ViewGroup viewGroup) {
					// This cast assumes the popup's rows use ViewHolderItti holders. Each row
					// shows its string in the holder's mName view.
					ViewHolderItti holder = (ViewHolderItti) vh;
					holder.mName.setText((String) itemObject);
				}

				@Override
				public void onListItemClick(Object itemObject, ViewHolder vh, AdapterView<?> parent, View view, int position,
						long id) {
					// Selecting a row only changes the text shown. onOK reads the choice from this
					// TextView later.
					textView.setText((String) itemObject);
				}
			};
		}

		if (mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		} else {
			mPopupWindow.showAsDropDown(textView);
		}
	}

	public void setMode(int newMode) {
		switch (newMode) {
		case MODE_SPINNER_EDIT:
			mSpinnerLayout.setVisibility(View.VISIBLE);
			break;
		case MODE_EDIT:
			mSpinnerLayout.setVisibility(View.GONE);
			break;
		default:
		}
	}

	public void setTitle(String text) {
		if (text != null) {
			mTitle.setText(text);
		}
	}

	public void setSpinner(String text) {
		if (text != null) {
			mSpinnerText.setText(text);
		}
	}

	public void setEdit(String text) {
		if (text != null) {
			mEditText.setText(text);
			// 设置光标位置
			mEditText.setSelection(text.length());
		}
	}

	// 可重写的方法 --- 加载选择框列表内容
	/** @return List<String> spinnerList */
	public List<String> loadSpinnerList() {
		return null;
	}

	// 可重写的按钮点击事件回调方法 --- 提交按钮点击后验证输入信息
	/** @return 是否关闭dialog */
	public abstract boolean onOK(TextView spinnerText, EditText editText);

	// 可重写的按钮点击事件回调方法 --- 取消按钮回调
	public void onCancel() {
	}

}
