/*
 * Wraps a platform SpeechRecognizer, which is created in the constructor with this object
 * registered as its recognition listener. startListening builds a recognize-speech intent with the
 * language, the web-search model, a maximum result count and the caller's package, and hands it to
 * the recognizer. Each callback only logs through MyLog, gated by the static mOpenLog flag, and
 * results are not passed on to callers. getErrorString maps SpeechRecognizer error codes to
 * Chinese descriptions.
 */
package com.symeto.lib.tools;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import java.util.List;

public class MySpeechRecognizer implements RecognitionListener {
	public static final String TAG = "MySpeechRecognizer";
	/**
	 * The flag is private, static and has no setter in this class, so every instance logs.
	 */
	private static boolean mOpenLog = true;
	public Context mContext = null;
	public SpeechRecognizer mSpeechRecognizer = null;

	public MySpeechRecognizer(Context context) {
		mContext = context;
		// The platform requires SpeechRecognizer to be created and used on the main thread.
		mSpeechRecognizer = SpeechRecognizer.createSpeechRecognizer(context);
		mSpeechRecognizer.setRecognitionListener(this);
	}

	public void startListening(String language, int resultNum) {
		if (mSpeechRecognizer != null) {
            //start recognize
			Intent speech = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			speech.putExtra(RecognizerIntent.EXTRA_LANGUAGE, language);
            speech.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,  RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH);
            // resultNum caps how many candidate strings onResults can receive.
            speech.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, resultNum);
			// Identifies the calling app to the recognition service.
			speech.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE,
					mContext.getPackageName());

			mSpeechRecognizer.startListening(speech);
		}
	}

	@Override
	public void onReadyForSpeech(Bundle params) {
		MyLog.d(mOpenLog, TAG, "onReadyForSpeech:" + params);
	}

	@Override
	public void onBeginningOfSpeech() {
		MyLog.d(mOpenLog, TAG, "onBeginningOfSpeech");
	}

	@Override
	public void onRmsChanged(float rmsdB) {
		MyLog.d(mOpenLog, TAG, "onRmsChanged:" + rmsdB);
	}

	@Override
	public void onBufferReceived(byte[] buffer) {
		MyLog.d(mOpenLog, TAG, "onBufferReceived:" + buffer.length);
	}

	@Override
	public void onEndOfSpeech() {
		MyLog.d(mOpenLog, TAG, "onEndOfSpeech");
	}

	@Override
	public void onError(int error) {
		MyLog.d(mOpenLog, TAG, "onError:" + error);
	}

	@Override
	public void onResults(Bundle results) {
		// The result list is read only when logging is on.
		if (mOpenLog) {
			List<String> data = results
					.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
			for (String r : data) {
				MyLog.d(mOpenLog, TAG, "onResults:" + r);
			}
		}
	}

	@Override
	public void onPartialResults(Bundle partialResults) {
		if (mOpenLog) {
			List<String> data = partialResults
					.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
			for (String r : data) {
				MyLog.d(mOpenLog, TAG, "onPartialResults:" + r);
			}
		}
	}

	@Override
	public void onEvent(int eventType, Bundle params) {
		MyLog.d(mOpenLog, TAG, "onEvent: eventType = " + eventType
				+ ", params = " + params);
	}

	/**
	 * 获取错误描述（如果该手机语音识别不能用时）
	 * @param errorCode
	 * @return 错误描述
	 */
	public static String getErrorString(int errorCode){
		// Every branch below, including the default, replaces this empty value.
		String message = "" ;
		switch (errorCode){
			case SpeechRecognizer.ERROR_AUDIO:
				message  = "录音设备错误" ;
				break ;
			case SpeechRecognizer.ERROR_CLIENT:
				message  = "其他客户端错误" ;
				break ;
			case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
				message = "权限不足" ;
				break ;
			case SpeechRecognizer.ERROR_NETWORK:
				message =  "网络连接错误" ;
				break ;
			case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
				message = "网络连接超时" ;
				break ;
			case SpeechRecognizer.ERROR_NO_MATCH:
				message = "没有匹配项" ;
				break ;
			case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
				message = "识别服务繁忙" ;
				break ;
			case SpeechRecognizer.ERROR_SERVER:
				message = "识别服务器错误" ;
				break ;
			case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
				message = "无语音输入" ;
				break ;
			// Any code not listed above maps to an unknown error.
			default:
				message = "未知错误" ;
				break ;
		}
		return  message ;
	}

}
