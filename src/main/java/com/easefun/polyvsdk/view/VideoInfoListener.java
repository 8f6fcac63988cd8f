/*
 * Handles player info events: when a client info listener is set, it receives every event in place
 * of the built-in handling, which pauses on buffering start and resumes on buffering end.
 */
package com.easefun.polyvsdk.view;

import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;

class VideoInfoListener implements MediaPlayer.OnInfoListener {

    final MyVideoView videoView;

    VideoInfoListener(MyVideoView videoView) {
        this.videoView = videoView;
    }

    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        Log.d(videoView.tag, " OnInfo : ( " + what + " , " + extra + ")");
        if (videoView.infoListener != null){
            videoView.infoListener.onInfo(mp, what, extra);
        }
        else if (videoView.mediaPlayer != null) {
            // 701 and 702 are MediaPlayer's buffering-start and buffering-end codes, and the
            // buffering indicator is shown or hidden along with them.
            if (what == 701) {
                videoView.mediaPlayer.pause();
                if (videoView.bufferingIndicator != null) {
                    videoView.bufferingIndicator.setVisibility(View.VISIBLE);
                }
            } else if (what == 702) {
                videoView.mediaPlayer.start();
                if (videoView.bufferingIndicator != null) {
                    videoView.bufferingIndicator.setVisibility(View.GONE);
                }
            }
        }
        // Returns true for every event.
        return true;
    }
}
