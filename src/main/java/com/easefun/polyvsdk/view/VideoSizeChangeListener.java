/*
 * Copies the player's reported video size into the view and fixes the surface to that size, which
 * lets the size check in SurfaceCallback pass.
 */
package com.easefun.polyvsdk.view;

import android.media.MediaPlayer;

class VideoSizeChangeListener implements MediaPlayer.OnVideoSizeChangedListener {

    final MyVideoView videoView;

    VideoSizeChangeListener(MyVideoView myVideoView) {
        this.videoView = myVideoView;
    }

    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        videoView.videoWidth = mp.getVideoWidth();
        videoView.videoHeight = mp.getVideoHeight();
        // A zero width or height means the size is not yet known, so the surface is left as it is.
        if (videoView.videoWidth != 0 && videoView.videoHeight != 0) {
            videoView.getHolder().setFixedSize(videoView.videoWidth, videoView.videoHeight);
        }
    }
}
