/*
 * Updates the PolyvVideoView overlay from the video view's state callbacks: a loading spinner is
 * shown while loading and the play button is hidden once playback starts, while pause and stop are
 * only logged.
 */
package com.easefun.polyvsdk.view;

import android.util.Log;
import android.view.View;

class VideoStateListener implements MyVideoView.VideoStateChangedListener {

    final PolyvVideoView videoView;

    VideoStateListener(PolyvVideoView polyvVideoView) {
        this.videoView = polyvVideoView;
    }

    public void onLoading(boolean loading) {
        Log.v("PolyvVideoView", "onLoading");
        if (loading) {
            videoView.loadingProgressBar.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the spinner's layout space.
            videoView.loadingProgressBar.setVisibility(View.INVISIBLE);
        }
    }

    public void onPaused(boolean completion) {
        Log.v("PolyvVideoView", "onPaused");
    }

    public void onStarted(boolean start) {
        Log.v("PolyvVideoView", "onStarted");
        if (start) {
            videoView.playButton.setVisibility(View.INVISIBLE);
        }
    }

    public void onStopPlayBack(boolean stop) {
        Log.v("PolyvVideoView", "onStopPlayBack");
    }
}
