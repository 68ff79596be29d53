/*
 * Plays spoken text or audio while keeping a VoicePlayImageView animating. speek chooses between
 * network speech through MyMediaPlayer and on-device TextToSpeech; both paths stop the animation
 * and call the caller's completion listener when playback ends. Both engines are created lazily
 * and reused, and mView holds the view of the latest playback, which the stop methods act on.
 * stopVoicePlay stops the animation and both engines, and every speek call runs it first.
 */
package com.tallavel.tools;

import android.content.Context;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.widget.Toast;

import com.tallavel.tools.ui.VoicePlayImageView;
import com.symeto.lib.listener.OnMyMediaPlayerCompletionListener;
import com.symeto.lib.listener.OnMyMediaPlayerErrorListener;
import com.symeto.lib.network.NetworkUtil;
import com.symeto.lib.tools.MyHandler;
import com.symeto.lib.tools.MyMediaPlayer;
import com.symeto.lib.tools.file.FileHelper;

import java.util.HashMap;
import java.util.Locale;

public class VoicePlayer {

	private VoicePlayImageView mView;

	private MyMediaPlayer mMyMediaPlayer;
	private TextToSpeech mTTS;
	
	/**
	 * Runs the TTS completion work posted from the utterance callback.
	 */
	private MyHandler mHandler = new MyHandler();

	public void speek(Context context, String text, Locale targetLanguage,
			VoicePlayImageView view, OnCompletionListener cl, OnErrorListener el) {
		if (context == null)
			return;

		// Stopping before mView is replaced ends the previous view's animation.
		stopVoicePlay();
		mView = view;
		// Network speech needs an open connection and API level 7 (ECLAIR_MR1) or later. Otherwise
		// the on-device engine is used, and that path takes no error listener.
		if (NetworkUtil.isOpenNetwork(context)
				&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
			startNetworkSpeeking(context, text, targetLanguage, view, cl, el);
		} else {
			startTtsSpeeking(context, text, targetLanguage, view, cl);
		}
	}


	public void startTtsSpeeking(final Context context, final String text,
			final Locale targetLanguage, final VoicePlayImageView view,
			final OnCompletionListener cl) {
		if (text == null || text.length() == 0)
			return;
		if (mTTS != null) {
			ttsSpeek(context, text, targetLanguage, view, cl);
		} else {
			// The first call creates the engine and speaks from onInit, without checking the
			// status it receives; later calls speak at once.
			mTTS = new TextToSpeech(context, new TextToSpeech.OnInitListener() {

				@Override
				public void onInit(int status) {
					ttsSpeek(context, text, targetLanguage, view, cl);
				}
			});
		}
	}

	public void ttsSpeek(Context context, String text, Locale targetLanguage,
			VoicePlayImageView view, OnCompletionListener cl) {
		if (mTTS == null)
			return;
		// An unsupported language only shows a toast naming it; nothing plays and no listener is
		// called.
		if (mTTS.isLanguageAvailable(targetLanguage) == TextToSpeech.LANG_NOT_SUPPORTED) {
			Toast.makeText(context,
					"不支持" + targetLanguage.getDisplayLanguage() + "发音",
					Toast.LENGTH_SHORT).show();
		} else {
			mTTS.setLanguage(targetLanguage);
			HashMap<String, String> params = new HashMap<String, String>();
			// The text doubles as the utterance id. Without an id the engine does not report
			// utterance completion, so the listener set below would never fire.
			params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, text);
			// QUEUE_FLUSH drops anything still queued. view must be non-null here, unlike the
			// null-checked startViewPlay used on the network path.
			mTTS.speak(text, TextToSpeech.QUEUE_FLUSH, params);
			view.startPlay();
			setTtsCompleteOperate(view, cl);
		}
	}

	/**
	 * Completion arrives on a TextToSpeech thread, so the work is posted to mHandler. stopViewPlay
	 * acts on whatever mView is at that moment, not on the view passed here.
	 */
	public void setTtsCompleteOperate(final VoicePlayImageView view, final OnCompletionListener cl) {
		mTTS.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {

			@Override
			public void onUtteranceCompleted(final String utteranceId) {
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						stopViewPlay();
						if (cl != null)
							cl.onCompletion(VoicePlayer.this);
					}
				});
			}
		});
	}

	public void stopTtsSpeeking() {
		if (mTTS != null && mTTS.isSpeaking()) {
			mTTS.stop();
		}
	}


	public static interface OnCompletionListener {
		void onCompletion(VoicePlayer mp);
	}

	public static interface OnErrorListener {
		boolean onError(VoicePlayer mp, int what, int extra);
	}

	/**
	 * Both media player listeners stop the current mView animation before notifying the caller.
	 */
	private OnMyMediaPlayerCompletionListener newMyMediaPlayerOnCompletionListener(
			final VoicePlayImageView view, final OnCompletionListener cl) {
		return new OnMyMediaPlayerCompletionListener() {

			@Override
			public void onCompletion(MyMediaPlayer mp) {
				stopViewPlay();
				if (cl != null)
					cl.onCompletion(VoicePlayer.this);
			}
		};
	}

	private OnMyMediaPlayerErrorListener newMyMediaPlayerOnErrorListener(
			final Context context, final VoicePlayImageView view,
			final OnErrorListener el) {
		return new OnMyMediaPlayerErrorListener() {

			@Override
			public boolean onError(MyMediaPlayer mp, int what, int extra) {
				stopViewPlay();
				Toast.makeText(context, "\u93be\ue15f\u6581\u6fb6\u8fab\u89e6", Toast.LENGTH_SHORT)
						.show();
				// The caller's error listener runs after the toast; its return value is ignored.
				if (el != null)
					el.onError(VoicePlayer.this, what, extra);
				return false;
			}
		};
	}

	public void startNetworkSpeeking(final Context context, String text,
			Locale targetLanguage, VoicePlayImageView view, OnCompletionListener cl, OnErrorListener el) {
		if (text == null || text.length() == 0)
			return;
		if (mMyMediaPlayer == null)
			mMyMediaPlayer = new MyMediaPlayer();
		// The language is passed as the Locale's language code, for example "en" for
		// Locale.ENGLISH.
		mMyMediaPlayer.startPlay(context, text, targetLanguage.getLanguage(),
				newMyMediaPlayerOnCompletionListener(view, cl),
				newMyMediaPlayerOnErrorListener(context, view, el));
		mView = view;
		startViewPlay();
	}

	public void startPlay(Context context, String url, VoicePlayImageView view, OnCompletionListener cl, OnErrorListener el) {
		if (url == null || url.length() == 0)
			return;
		if (mMyMediaPlayer == null)
			mMyMediaPlayer = new MyMediaPlayer();
		mMyMediaPlayer.startPlay(context, url,
				newMyMediaPlayerOnCompletionListener(view, cl),
				newMyMediaPlayerOnErrorListener(context, view, el));
		mView = view;
		startViewPlay();

	}

	public void startPlay(Context context, byte[] voiceBytes, 
			VoicePlayImageView view, OnCompletionListener cl, OnErrorListener el) {
		// Every call writes to the same voice.mp3, overwriting the previous clip, and then plays
		// it by path.
		String path = FileHelper.getFolderPath(null)
				+ "/voice.mp3";
		FileHelper.writeFile(path, voiceBytes);
		startPlay(context,path,view,cl,el);
	}
	
	public void stopNetworkSpeeking() {
		if (mMyMediaPlayer != null)
			mMyMediaPlayer.stopPlay();
	}


	public void stopViewPlay() {
		if (mView != null)
			mView.stopPlay();
	}

	public void startViewPlay() {
		if (mView != null)
			mView.startPlay();
	}

	/**
	 * Each stop checks for null first, so this also works before anything has played.
	 */
	public void stopVoicePlay() {
		stopViewPlay();
		stopTtsSpeeking();
		stopNetworkSpeeking();
	}
}
