/*
 * Draws a two-state switch from two rectangles and flips its state on every completed touch,
 * reporting the new state to an OnChangedListener. mOnSlip stays true from finger down to finger
 * up or cancel, and callers read it through isOnSlip.
 */
package com.tallavel.tools.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * On/off switch. A tap or a slide flips it when the finger lifts and tells the listener; setCheck
 * only sets the state.
 */
public class SlipButton extends View {
	public interface OnChangedListener {
		void OnChanged(boolean CheckState);
	}

	private boolean mChecked = false;
	private boolean mOnSlip = false;
	private OnChangedListener mListener;
	private final Paint mPaint = new Paint();

	public SlipButton(Context context) {
		super(context);
	}

	public SlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void SetOnChangedListener(OnChangedListener listener) {
		mListener = listener;
	}

	public void setCheck(boolean checked) {
		mChecked = checked;
		invalidate();
	}

	/**
	 * True while a finger is on the switch.
	 */
	public boolean isOnSlip() {
		return mOnSlip;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// getAction is not masked, so secondary-pointer events match no case and are only
		// consumed.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mOnSlip = true;
			break;
		case MotionEvent.ACTION_UP:
			mOnSlip = false;
			// Every lift toggles, wherever the finger moved. A cancel, such as a parent taking the
			// gesture, does not.
			mChecked = !mChecked;
			invalidate();
			if (mListener != null) {
				mListener.OnChanged(mChecked);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			mOnSlip = false;
			break;
		}
		// Consuming ACTION_DOWN is what makes the view receive the later UP of the same gesture.
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// Asks for 52 by 28 dp, which is 104 by 56 pixels at density 2. resolveSize keeps an exact
		// size from the parent and caps the size at an at-most limit.
		setMeasuredDimension(resolveSize(Math.round(52 * density), widthMeasureSpec),
				resolveSize(Math.round(28 * density), heightMeasureSpec));
	}

	/**
	 * Green track with the knob on the right when on, grey with the knob on the left when off.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		mPaint.setColor(mChecked ? Color.rgb(76, 175, 80) : Color.rgb(189, 189, 189));
		canvas.drawRect(0, 0, width, height, mPaint);
		mPaint.setColor(Color.WHITE);
		// The knob fills the half on the state's side, inset by 2 pixels. At width 104 it runs
		// from 54 to 102 when on.
		int left = mChecked ? width / 2 : 0;
		canvas.drawRect(left + 2, 2, left + width / 2 - 2, height - 2, mPaint);
	}
}
