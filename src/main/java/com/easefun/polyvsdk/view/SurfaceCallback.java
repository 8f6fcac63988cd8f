/*
 * Ties the video view to its drawing surface: playback opens once the surface exists, starts when
 * the surface reaches the video's size, and the player is released when the surface goes away.
 */
package com.easefun.polyvsdk.view;

import android.view.SurfaceHolder;

class SurfaceCallback implements SurfaceHolder.Callback {

    final MyVideoView videoView;

    SurfaceCallback(MyVideoView myVideoView) {
        this.videoView = myVideoView;
    }

    // after the surface is created
    public void surfaceCreated(SurfaceHolder holder) {
        videoView.surfaceHolder = holder;
        videoView.openVideo();
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        videoView.videoSarWidth = w;
        videoView.videoSarHeight = h;
        boolean isValidState = (videoView.targetState == 3);
        // Starting here needs target state 3 and a surface equal to the video size, for example
        // 1280x720 on both; any pending seek position is applied first.
        boolean hasValidSize = (videoView.videoWidth == w && videoView.videoHeight == h);
        if (videoView.mediaPlayer != null && isValidState && hasValidSize) {
            if (videoView.seekWhenPrepared != 0) {
                videoView.seekTo(videoView.seekWhenPrepared);
            }
            videoView.start();
            if (videoView.mediaController != null) {
                videoView.mediaController.show();
            }
        }
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        videoView.surfaceHolder = null;
        if (videoView.mediaController != null) videoView.mediaController.hide();
        // The player is kept only when the current state is 6.
        if (videoView.currentState != 6) videoView.releaseMediaPlayer(true);
    }
}
