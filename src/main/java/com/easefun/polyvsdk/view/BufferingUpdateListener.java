/*
 * Copies the player's latest buffering percentage into the video view's bufferPercentage field,
 * replacing the previous value on each update.
 */
package com.easefun.polyvsdk.view;

import android.media.MediaPlayer;

class BufferingUpdateListener implements MediaPlayer.OnBufferingUpdateListener {

    final MyVideoView videoView;

    BufferingUpdateListener(MyVideoView myVideoView) {
        this.videoView = myVideoView;
    }

    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        videoView.bufferPercentage = percent;
    }
}
