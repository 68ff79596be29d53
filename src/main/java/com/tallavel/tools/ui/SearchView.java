/*
 * A search bar that inflates an EditText and a button into itself; pressing the button passes the
 * current input and hint to the registered OnSearchListener, and the input is cleared when the
 * listener returns true. With no listener set, the button does nothing.
 */
package com.tallavel.tools.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallavel.lib.R;

public class SearchView extends LinearLayout implements View.OnClickListener {

	public EditText			mEtSearchText;
	public TextView			mTvSearchButton;
	public OnSearchListener	mListener;

	public SearchView(Context context) {
		super(context);
		initView(context);
	}

	public SearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public void initView(Context context) {
		// Inflating with this view as the root attaches the search_view children directly, so
		// findViewById on this view finds them.
		LayoutInflater.from(context).inflate(R.layout.search_view, this);
		mEtSearchText = findViewById(R.id.search_text);
		mTvSearchButton = findViewById(R.id.search_button);
		mTvSearchButton.setOnClickListener(this);
	}

	public void onClick(View v) {
		if (v.getId() == R.id.search_button) {
			if (mListener != null) {
				// Input and hint are read as strings at click time; the field is cleared only
				// after the callback returns true.
				if (mListener.OnSearch(mEtSearchText.getText().toString(), mEtSearchText.getHint().toString()))
					mEtSearchText.setText("");
			}
		}
	}

	public void setHint(String hint) {
		mEtSearchText.setHint(hint);
	}

	public void setEditTextBackground(int resid) {
		mEtSearchText.setBackgroundResource(resid);
	}
	
	public void setButtonBackground(int resid) {
		mTvSearchButton.setBackgroundResource(resid);
	}
	
	public String getText() {
		return mEtSearchText.getText().toString();
	}
	
	public void setText(String text) {
		mEtSearchText.setText(text);
	}

	public void setOnSearchListener(OnSearchListener listener) {
		mListener = listener;
	}

	public interface OnSearchListener {
		/**
		 * 点击搜索后的回调方法[注意在本方法中不要手动调用setText,否则会修正![这里限制了只能清空了才可以,或者返回false不清空]]
		 * @return true-清空输入框[where in this OnSearch(),will modify any changes if you call 'setText()']
		 */
		boolean OnSearch(String input, String hint);
	}
}
