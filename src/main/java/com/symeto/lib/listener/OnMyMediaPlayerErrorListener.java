/*
 * Callback receiving a MyMediaPlayer with what and extra codes, returning a boolean.
 */
package com.symeto.lib.listener;

import com.symeto.lib.tools.MyMediaPlayer;

public interface OnMyMediaPlayerErrorListener {

	boolean onError(MyMediaPlayer mp, int what, int extra);
}
