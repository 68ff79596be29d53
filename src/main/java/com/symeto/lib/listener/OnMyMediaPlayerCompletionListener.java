/*
 * Callback interface receiving a MyMediaPlayer through onCompletion.
 */
package com.symeto.lib.listener;

import com.symeto.lib.tools.MyMediaPlayer;

public interface OnMyMediaPlayerCompletionListener {
	void onCompletion(MyMediaPlayer mp);
}
