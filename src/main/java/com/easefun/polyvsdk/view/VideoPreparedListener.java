package com.easefun.polyvsdk.view;

import android.media.MediaPlayer;
import android.util.Log;

/**
 * Marks the player prepared (state 2) and starts or shows controls depending on whether the
 * surface already matches the video size.
 */
class VideoPreparedListener implements MediaPlayer.OnPreparedListener {

    final MyVideoView videoView;

    VideoPreparedListener(MyVideoView myVideoView) {
        this.videoView = myVideoView;
    }

    public void onPrepared(MediaPlayer mp) {
        videoView.currentState = 2;

        videoView.canSeekForward = videoView.canSeekBackward = videoView.canPause = true;

        if (videoView.preparedListener != null) {
            videoView.preparedListener.onPrepared(videoView.mediaPlayer);
        }
        if (videoView.mediaController != null) {
            videoView.mediaController.setEnabled(true);
        }
        videoView.videoWidth = mp.getVideoWidth();
        videoView.videoHeight = mp.getVideoHeight();

        // Read into a local first, because seekTo can change seekWhenPrepared.
        int seekToPosition = videoView.seekWhenPrepared; // seekWhenPrepared may be
        // changed after seekTo()
        // call
        if (seekToPosition != 0) {
            videoView.seekTo(seekToPosition);
        }

        if (videoView.videoWidth != 0 && videoView.videoHeight != 0) {
            Log.i("videoview", "video size: " + videoView.videoWidth + "," + videoView.videoHeight);
            videoView.setVideoSize(videoView.videoWidth, videoView.videoHeight);

            // The surface already has this size, so no surfaceChanged callback will come to start
            // playback; start here instead.
            if (videoView.videoSarWidth == videoView.videoWidth && videoView.videoSarHeight == videoView.videoHeight) {
                // We didn't actually change the size (it was already at the size
                // we need), so we won't get a "surface changed" callback, so
                // start the video here instead of in the callback.
                if (videoView.targetState == 3) {
                    videoView.start();
                    if (videoView.mediaController != null) {
                        videoView.mediaController.show();
                    }
                } else if (!videoView.isPlaying()
                        && (seekToPosition != 0 || videoView.getCurrentPosition() > 0)) {
                    // Paused partway into a video: show the controls with no timeout so they stay
                    // visible.
                    if (videoView.mediaController != null) {
                        // Show the media controls when we're paused into a video and make 'em stick.
                        videoView.mediaController.show(0);
                    }
                }
            }
        } else {
            // We don't know the video size yet, but should start anyway.
            // The video size might be reported to us later.
            if (videoView.targetState == 3) {
                videoView.start();
            }
        }
    }
}
