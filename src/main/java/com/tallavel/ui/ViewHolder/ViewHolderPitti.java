/*
 * Extends the title-and-description row with a progress bar that the user drags along a touch
 * strip. A GestureDetector on the strip turns the finger's horizontal position into a percentage
 * of the strip width while dragging. The touch listener reports the final value to the listener
 * when the finger lifts, and taps that are not drags go to onSingleTapUp. mIsScrolling is shared
 * by both handlers and updateProgress, and it keeps outside updates from overwriting the bar
 * during a drag.
 */
package com.tallavel.ui.ViewHolder;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.tallavel.lib.R;

public class ViewHolderPitti extends ViewHolderItti {
	public LinearLayout mPittiLayout;
	public ProgressBar mProgressBar;
	public View mTouchView;

	/**
	 * True from the first scroll of a drag until the drag ends; ACTION_UP reports the final
	 * progress when a listener is set.
	 */
	private boolean mIsScrolling = false;
	private onProgressChangedListener mListener;
	public GestureDetector mGestureDetector;

	@Override
	public void init() {
		super.init();
		mProgressBar.setProgress(0);
	}

	@Override
	public void findViews(View convertView) {
		super.findViews(convertView);
		mPittiLayout = convertView.findViewById(R.id.ipitti_layout);
		mProgressBar = convertView.findViewById(R.id.ipitti_progressbar);
		mTouchView = convertView.findViewById(R.id.ipitti_touch_view);

		// This is 20dp of side padding in pixels, for example 40px at density 2.
		int paddingPx = Math.round(20 * convertView.getContext().getResources().getDisplayMetrics().density);
		mPittiLayout.setPadding(paddingPx, 0, paddingPx, 0);

		mName.setSingleLine();
		mDescription.setSingleLine();

		mGestureDetector = new GestureDetector(convertView.getContext(), new GestureDetector.OnGestureListener() {

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// A tap counts only when no drag is in progress, and it returns true only if a
				// listener received it.
				boolean result = false;
				if (!mIsScrolling) {
					if (mListener != null) {
						mListener.onSingleTapUp();
						result = true;
					}
				}
				return result;
			}

			@Override
			public void onShowPress(MotionEvent e) {
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				float pos = e2.getX();
				// The cast applies to x before the multiply, so the math is integer. For example,
				// x = 150.7 on a 300px strip gives 150 * 100 / 300 = 50.
				int progress = (int) pos * 100 / mTouchView.getWidth();
				mProgressBar.setProgress(progress);

				// The listener hears onScroll once per drag, on the first scroll event.
				if (!mIsScrolling) {
					mIsScrolling = true;
					if (mListener != null) {
						mListener.onScroll();
					}
				}

				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				return false;
			}

			@Override
			public boolean onDown(MotionEvent e) {
				// Claiming the down event makes the touch listener return true for it, so the
				// strip keeps receiving the rest of the gesture.
				return true;
			}
		});

		mTouchView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean result = false;
				// On ACTION_UP during a drag with a listener, the final progress is reported. Every
				// other case falls through to the plain gesture handling. Any up or cancel ends
				// the drag.
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					if (mIsScrolling && mListener != null) {
						mListener.onProgressChanged(mProgressBar.getProgress());
						mIsScrolling = false;
						result = mGestureDetector.onTouchEvent(event);
						break;
					}
				default:
					result = mGestureDetector.onTouchEvent(event);
					break;
				}
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
					mIsScrolling = false;
				return result;
			}
		});

	}

	public void updateProgress(int progress) {
		// Outside progress is dropped during a drag so it cannot move the bar away from the
		// finger.
		if (!mIsScrolling)
			mProgressBar.setProgress(progress);
	}

	public void setOnProgressChangedListener(onProgressChangedListener listener) {
		mListener = listener;
	}

	public static interface onProgressChangedListener {
		public void onProgressChanged(int progress);

		public void onScroll();

		public void onSingleTapUp();
	}
}
