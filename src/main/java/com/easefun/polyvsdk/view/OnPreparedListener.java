/*
 * Prepare callback type that MyVideoView and PolyvVideoView accept, with the same method as
 * MediaPlayer.OnPreparedListener.
 */
package com.easefun.polyvsdk.view;

import android.media.MediaPlayer;

public abstract interface OnPreparedListener extends
		MediaPlayer.OnPreparedListener {
	public abstract void onPrepared(MediaPlayer mplayer);
}
