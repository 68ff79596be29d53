/*
 * Wraps a single MediaPlayer held in mPlayer. Every startPlay overload ends in the Uri or resource
 * form, and each of those first releases any current player. The Uri form prepares asynchronously
 * and starts playback, with an optional seek, once it is prepared. Completion and error callbacks
 * release the finished player on a background thread, clear mPlayer if it still points to that
 * player, and then call the caller's listener.
 */
package com.symeto.lib.tools;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import com.symeto.lib.listener.OnMyMediaPlayerCompletionListener;
import com.symeto.lib.listener.OnMyMediaPlayerErrorListener;

import java.io.IOException;
import java.net.URLEncoder;

/**
 * Easy MediaPlayer.
 *
 */
public class MyMediaPlayer {
	public static final int MODE_PERCENT = 1 ;
	public static final int MODE_MILLISECONDS = 2 ;
	private MediaPlayer mPlayer = null ;

	public MyMediaPlayer() {

	}

	public void startPlay(Context context, String text, String targetLanguage,  OnMyMediaPlayerCompletionListener cl, OnMyMediaPlayerErrorListener el) {
		String urf8Text = text ;
		try {
			// The text is URL-encoded as UTF-8 for the query string, and if encoding fails nothing
			// plays and no listener is called.
			urf8Text = URLEncoder.encode(urf8Text, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return ;
		}
		// textlen is the length of the encoded text, not the original.
		String url = "http://translate.google.com.hk/translate_tts?ie=UTF-8&q=" + urf8Text + "&tl=" + targetLanguage + "&total=1&idx=0&textlen="+urf8Text.length()+"&client=t&prev=input";
		startPlay(context, url, cl, el) ;
	}
	
	public void startPlay(Context context, String path, OnMyMediaPlayerCompletionListener cl, OnMyMediaPlayerErrorListener el) {
		startPlay(context, path, 0, MODE_MILLISECONDS, cl, el) ;
	}
	
	/**
	 * @param progress 进度
	 * @param mode 进度是按毫秒还是百分比的形式传的
	 */
	public void startPlay(Context context, String path, int progress, int mode, OnMyMediaPlayerCompletionListener cl, OnMyMediaPlayerErrorListener el) {
		if(path != null){
			startPlay(context, Uri.parse(path), progress, mode, cl, el) ;
		}
	}
	
	public void startPlay(final Context context, final Uri uri, final int progress, final int mode, final OnMyMediaPlayerCompletionListener cl, OnMyMediaPlayerErrorListener el) {
		if(uri != null){
			// Releasing first keeps only one player alive at a time.
			stopPlay();
			try {
				mPlayer = new MediaPlayer() ;
				mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mPlayer.setDataSource(context, uri);
				setOnCompletionListener(cl) ;
				setOnErrorListener(el) ;
				mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						mPlayer.start();
						// A progress of 0 or less starts from the beginning, and an unknown mode
						// skips the seek. Example in MODE_PERCENT: 50 with a 200000 ms duration
						// seeks to 100000 ms.
						if(progress > 0){
							if(mode == MODE_MILLISECONDS){
								mPlayer.seekTo(progress);
							} else if(mode == MODE_PERCENT){
								seekTo(getMilliseconds(progress));
							} 
						}
					}
				}) ;
				// prepareAsync returns at once, and playback begins only in onPrepared.
				mPlayer.prepareAsync();  //异步加载，必须添加监听
			}catch (IOException e) {
				// Only IOException is caught here. The player is released and the error listener
				// is told.
				stopPlay() ;
				// An IOException from setDataSource is reported through the error listener as an
				// unknown error with an IO extra code.
				if(el != null) el.onError(this, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO) ;
			}
		}
	}
	
	public void startPlay(Context context, int resid, OnMyMediaPlayerCompletionListener cl, OnMyMediaPlayerErrorListener el) {
		stopPlay() ;
		// create already prepares the player, and the listeners are attached only after it
		// returns.
		mPlayer = MediaPlayer.create(context, resid);
		setOnCompletionListener(cl) ;
		setOnErrorListener(el) ;
		// create returns null when the resource cannot be opened or prepared.
		if(mPlayer != null) mPlayer.start();  
	}

	public void stopPlay() {
		stopPlay(mPlayer);
		mPlayer = null ;
	}

	
	public void stopPlay(final MediaPlayer player) {
		if(player != null){
			try {
				// Release runs on its own thread so the caller is not blocked.
				new Thread(new Runnable() {
					@Override
					public void run() {
						player.release();
					}
				}).start();

			} catch (Exception e) {
				e.printStackTrace();
			} 
		}
	}
	
	public void setOnErrorListener(final OnMyMediaPlayerErrorListener listener){
		if(mPlayer != null){
			mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {  
				
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					stopPlay(mp) ;
					// This check leaves alone a newer player started since this one failed.
					if(mp == mPlayer) mPlayer = null ;
					boolean ret = false ;
					if(listener != null){
						ret = listener.onError(MyMediaPlayer.this, what, extra) ;
					}
					// The listener's return value goes back to MediaPlayer as whether the error
					// was handled.
					return ret ;
				}
			});
		}
	}
	
	public void setOnCompletionListener(final OnMyMediaPlayerCompletionListener listener){
		if(mPlayer != null){
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					stopPlay(mp) ;
					if(mp == mPlayer) mPlayer = null ;
					if(listener != null){
						listener.onCompletion(MyMediaPlayer.this) ;
					}
				}
			});
		}
	}
	
	public MediaPlayer getMediaPlayer(){
		return mPlayer ;
	}
	
	public int getProgress(int milliseconds) {
		int progress = 0 ;
		if(mPlayer != null && milliseconds > 0){
			int duration = mPlayer.getDuration();
			if(duration > 0){
				// Example: 30000 ms of a 120000 ms duration gives 25, using integer division.
				progress = milliseconds*100/duration;
			}
		}
		return progress ;
	}
	
	public int getMilliseconds(int progress) {
		int milliseconds = 0 ;
		if(progress > 0 && progress <= 100 && mPlayer != null){
			int duration = mPlayer.getDuration();
			if(duration > 0){
				// Example: 25 percent of 120000 ms gives 30000. A progress outside 1 to 100 gives
				// 0.
				milliseconds = progress*duration/100;
			}
		}
		return milliseconds ;
	}
	
	public void seekTo(int milliseconds) {
		// Zero or negative positions are ignored, so this cannot seek back to the very start.
		if(mPlayer != null && milliseconds > 0){
			mPlayer.seekTo(milliseconds);
		}
	}

	public int getPlayedMilliseconds() {
		return mPlayer == null ? 0 : mPlayer.getCurrentPosition();
	}

	public boolean isPlaying() {
		return mPlayer == null ? false : mPlayer.isPlaying();
	}
}
