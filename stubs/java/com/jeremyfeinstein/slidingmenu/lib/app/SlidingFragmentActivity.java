package com.jeremyfeinstein.slidingmenu.lib.app;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;

/*
 * Stands in for SlidingMenu's SlidingFragmentActivity (com.jeremyfeinstein.slidingmenu library):
 * a FragmentActivity with a menu view behind its content. Here content and menu share one
 * FrameLayout; the menu starts hidden, toggle() shows or hides it over the content and
 * showContent() hides it.
 */
public class SlidingFragmentActivity extends FragmentActivity {
	private FrameLayout mFrame;
	private View mContent;
	private View mBehind;

	private FrameLayout getFrame() {
		if (mFrame == null) {
			mFrame = new FrameLayout(this);
			super.setContentView(mFrame);
		}
		return mFrame;
	}

	@Override
	public void setContentView(int layoutResID) {
		setContentView(getLayoutInflater().inflate(layoutResID, getFrame(), false));
	}

	@Override
	public void setContentView(View view) {
		getFrame().removeView(mContent);
		mContent = view;
		mFrame.addView(view, 0);
	}

	/**
	 * The library throws in onPostCreate if this is never called; here nothing checks, and toggle
	 * or showContent would then meet a null mBehind.
	 */
	public void setBehindContentView(int layoutResID) {
		setBehindContentView(getLayoutInflater().inflate(layoutResID, getFrame(), false));
	}

	public void setBehindContentView(View view) {
		getFrame().removeView(mBehind);
		mBehind = view;
		view.setVisibility(View.GONE);
		mFrame.addView(view);
	}

	public void toggle() {
		mBehind.setVisibility(mBehind.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}

	public void showContent() {
		mBehind.setVisibility(View.GONE);
	}
}
