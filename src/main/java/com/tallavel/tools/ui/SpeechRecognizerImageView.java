/*
 * An ImageView that shows the state of a MySpeechRecognizer through its drawable: idle, preparing,
 * ready and three sound-level steps. startListening builds the recognizer on its first call,
 * overriding its callbacks to swap the drawable and then forward each event to the optional
 * RecognitionListener. Later calls reuse the same recognizer. The drawable fields are public, so
 * callers can assign other resources before the states are shown.
 */
package com.tallavel.tools.ui;

import android.content.Context;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.tallavel.lib.R;
import com.symeto.lib.tools.MySpeechRecognizer;

public class SpeechRecognizerImageView extends ImageView {
	public RecognitionListener	mListener;
	public MySpeechRecognizer	mSpeechRecognizer;
	public int					mIdle		= R.drawable.speech_recognizer_idle;
	public int					mPrepare	= R.drawable.speech_recognizer_prepare;
	public int					mReady		= R.drawable.speech_recognizer_ready;
	public int					mRmsLevel1	= R.drawable.speech_recognizer_rms_level_1;
	public int					mRmsLevel2	= R.drawable.speech_recognizer_rms_level_2;
	public int					mRmsLevel3	= R.drawable.speech_recognizer_rms_level_3;

	public SpeechRecognizerImageView(Context context) {
		super(context);
		init();
	}

	public SpeechRecognizerImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SpeechRecognizerImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	public void setRecognitionListener(RecognitionListener listener) {
		mListener = listener;
	}

	protected void init() {
		// Field initializers have already run at this point in each constructor, so mIdle holds
		// its drawable.
		setImageResource(mIdle);
	}
	
	public void startListening(String language, int maxResults) {
		// The prepare drawable shows only on the first call, while the recognizer is being built;
		// later calls go straight to startListening on the existing one.
		if (mSpeechRecognizer == null) {
			setImageResource(mPrepare);
			mSpeechRecognizer = new MySpeechRecognizer(getContext()) {

				public void onReadyForSpeech(Bundle params) {
					super.onReadyForSpeech(params);
					setImageResource(mReady);
					if (mListener != null)
						mListener.onReadyForSpeech(params);
				}

				public void onRmsChanged(float rmsdB) {
					super.onRmsChanged(rmsdB);
					// dB thresholds pick the drawable: below 22 ready, 22 to under 27 level 1, 27
					// to under 33 level 2, 33 and up level 3; for example, 30 dB shows level 2.
					if (rmsdB < 22) {
						setImageResource(mReady);
					} else if (rmsdB < 27) {
						setImageResource(mRmsLevel1);
					} else if (rmsdB < 33) {
						setImageResource(mRmsLevel2);
					} else if (rmsdB >= 33) {
						setImageResource(mRmsLevel3);
					}
					if (mListener != null)
						mListener.onRmsChanged(rmsdB);
				}

				public void onEndOfSpeech() {
					super.onEndOfSpeech();
					setImageResource(mIdle);
					if (mListener != null)
						mListener.onEndOfSpeech();
				}

				public void onError(int error) {
					super.onError(error);
					setImageResource(mIdle);
					if (mListener != null)
						mListener.onError(error);
				}

				// Results leave the drawable unchanged; the icon returns to idle only through
				// onEndOfSpeech or onError.
				public void onResults(Bundle results) {
					super.onResults(results);
					if (mListener != null)
						mListener.onResults(results);
				}
			};
		}
		mSpeechRecognizer.startListening(language, maxResults);
	}
}
