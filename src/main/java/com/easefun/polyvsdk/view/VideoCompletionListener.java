/*
 * Marks playback as finished by setting both the current and the target state to 5, hides the
 * controller, and forwards the event to the client's completion listener with the view's own
 * player.
 */
package com.easefun.polyvsdk.view;

import android.media.MediaPlayer;

class VideoCompletionListener implements MediaPlayer.OnCompletionListener {

    final MyVideoView videoView;

    VideoCompletionListener(MyVideoView myVideoView) {
        this.videoView = myVideoView;
    }

    public void onCompletion(MediaPlayer mp) {
        videoView.currentState = 5;
        videoView.targetState = 5;
        if (videoView.mediaController != null) {
            videoView.mediaController.hide();
        }
        if (videoView.onCompletionListener != null) {
            videoView.onCompletionListener.onCompletion(videoView.mediaPlayer);
        }
    }
}
