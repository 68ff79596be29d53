/*
 * Shows which child of a ViewFlipper is displayed, either as one coloured bar per child or, above
 * 20 children, as an "index/count" text. setViewFlipper stores the flipper and calls initView,
 * which rebuilds the children and puts a listener on the flipper's in-animation. Each time that
 * animation ends, refresh recolours the bars or rewrites the text from getDisplayedChild. clear
 * removes all children and hides the indicator; it runs when there is no flipper or the flipper
 * has no children.
 */
package com.tallavel.tools.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.tallavel.lib.R;

/**
 * 适用于 ViewFlipper 的指示器<br>
 * 在 ViewFlipper 的进入动画结束时刷新，因此 ViewFlipper 需要设置进入动画
 */
public class ViewFlipperIndicator extends LinearLayout {
	private Context mContext;
	private TextView mTextView;

	/**
	 * Up to 20 children show bars; 21 or more switch to text.
	 */
	private int MAX_DOT_NUMBER = 20;
	/** 每个 item 高度 */
	private int ITEM_HEIGHT = 4;
	/**
	 * Gap in dp after each bar except the last, turned into pixels by display density: at density
	 * 2.0 the 2 dp become 4 px.
	 */
	private int ITEM_PADDING = 2;

	protected DisplayMetrics mDisplayMetrics;
	private ViewFlipper mViewFlipper;

	public ViewFlipperIndicator(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public ViewFlipperIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public ViewFlipperIndicator(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	private void init() {
		mDisplayMetrics = mContext.getResources().getDisplayMetrics();
	}

	/**
	 * Text mode shows a one-based index, so the first of 5 children reads "1/5". The dot loop
	 * casts every child to ImageView, which holds only when mTextView is null.
	 */
	public void refresh() {
		// A missing or empty flipper clears and hides the indicator instead.
		if (mViewFlipper != null && mViewFlipper.getChildCount() != 0) {
			int index = mViewFlipper.getDisplayedChild();
			if (mTextView != null) {
				mTextView
						.setText((index + 1) + "/" + mViewFlipper.getChildCount());
			} else {
				for (int i = 0; i < getChildCount(); i++) {
					ImageView view = (ImageView) getChildAt(i);
					if (index == i) {
						view.setBackgroundColor(getResources().getColor(
								R.color.blue));
					} else {
						view.setBackgroundColor(getResources().getColor(
								R.color.light_gray));
					}
				}
			}
		} else {
			clear();
		}

	}

	/**
	 * 设置 {@link ViewFlipper} 实例:<br>
	 * 用法：<br>
	 * <code>
	 * mViewFlipper.setOutAnimation(mAnimationOut);<br>
	 * mViewFlipper.setInAnimation(mAnimationIn);<br>
	 * mIndicator.setViewFlipper(mViewFlipper);<br>
	 * </code>
	 * @param viewFlipper
	 */
	public void setViewFlipper(ViewFlipper viewFlipper) {
		mViewFlipper = viewFlipper;
		initView();
	}

	/**
	 * @see #setViewFlipper(ViewFlipper)
	 */
	public void initView() {
		// Clearing first keeps a repeated call from adding a second set of bars.
		clear();
		if (mViewFlipper == null || mViewFlipper.getChildCount() == 0) {
			return;
		}
		setVisibility(View.VISIBLE);
		// This replaces any listener already on the in-animation; without an in-animation refresh
		// is never called automatically.
		setAnimationListener(mViewFlipper.getInAnimation());
		int size = mViewFlipper.getChildCount();
		if (size <= MAX_DOT_NUMBER) {
			for (int i = 0; i < size; i++) {
				ImageView img = new ImageView(mContext);
				// Zero-based wrap width with weight 1 makes the bars share the row; height is 4 dp
				// rounded to pixels, so at density 1.5 it is 6 px.
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
						Math.round(ITEM_HEIGHT * mDisplayMetrics.density));
				param.weight = 1;

				if (i == size - 1) {
					param.setMargins(0, 0, 0, 0);
				} else {
					param.setMargins(0, 0,
							Math.round(ITEM_PADDING * mDisplayMetrics.density),
							0);
				}

				img.setLayoutParams(param);
				img.setAdjustViewBounds(true);
				img.setBackgroundColor(getResources().getColor(
						R.color.light_gray));
				addView(img);
			}
			int index = mViewFlipper.getDisplayedChild();
			// Only the displayed child's bar turns blue, and only if that index has a bar.
			if (index < getChildCount()) {
				getChildAt(index).setBackgroundColor(
						getResources().getColor(R.color.blue));
			}
		} else {
			// Text mode: with 25 children and the third shown, the text reads "3/25".
			mTextView = new TextView(mContext);
			mTextView.setTextSize(10);
			mTextView.setTextColor(Color.BLUE);
			mTextView.setText((mViewFlipper.getDisplayedChild() + 1) + "/"
					+ mViewFlipper.getChildCount());
			addView(mTextView);
		}
	}

	/** 移除所有dot */
	public void clear() {
		removeAllViews();
		// Nulling the label puts refresh back into bar mode.
		mTextView = null;
		setVisibility(View.GONE);
	}

	/**
	 * 动画监听
	 * 
	 * @param animation
	 *            InAnimation
	 */
	public void setAnimationListener(Animation animation) {
		if (animation != null) {
			animation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					refresh();
				}
			});
		}
	}
}
