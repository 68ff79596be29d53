/*
 * Plays a frame animation for voice playback: while playing, an AnimationDrawable background is
 * shown instead of the still image, and stopping brings the image back. setResource sets both
 * resources and keeps the background as the AnimationDrawable. startPlay loads the default pair if
 * that has not happened yet, clears the foreground image and starts the animation.
 */
package com.tallavel.tools.ui;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.tallavel.lib.R;

/**
 * 语音播放按钮<br>
 * 播放时以 AnimationDrawable 作为背景播放动画，停止时恢复图片资源
 */
public class VoicePlayImageView extends ImageView {

	private AnimationDrawable mAudioAnimation;
	private int mImageResourceId = R.drawable.voice_in;
	/** AnimationDrawable xml 描述 */
	private int mAnimationResId = R.anim.voice_play_in;

	public VoicePlayImageView(Context context) {
		super(context);
		init();
	}

	public VoicePlayImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public VoicePlayImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {

	}

	/**
	 * 设置当前图片资源和动画资源
	 * 
	 * @param imageResourceId
	 * @param animationResourceId
	 *            AnimationDrawable xml 描述
	 */
	public void setResource(int imageResourceId, int animationResourceId) {
		mImageResourceId = imageResourceId;
		mAnimationResId = animationResourceId;
		setImageResource(mImageResourceId);
		setBackgroundResource(mAnimationResId);
		// The background resource must be an AnimationDrawable, otherwise this cast throws
		// ClassCastException.
		mAudioAnimation = (AnimationDrawable) getBackground();
	}

	public void startPlay() {
		// On the first play, the voice_in image and voice_play_in animation are loaded unless
		// setResource has already run.
		if (mAudioAnimation == null) {
			setResource(mImageResourceId, mAnimationResId);
		}
		// A call while the animation is running does nothing, so it does not restart.
		if (!mAudioAnimation.isRunning()) {
			setImageDrawable(null);
			mAudioAnimation.start();
		}
	}

	public void stopPlay() {
		if (mAudioAnimation != null) {
			mAudioAnimation.stop();
		}
		// The image is restored even if the animation was never started.
		setImageResource(mImageResourceId);
	}

}
