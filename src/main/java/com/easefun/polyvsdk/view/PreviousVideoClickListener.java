/*
 * Moves the video view's shared currentIndex back through the id list and restarts playback with
 * the chosen id.
 */
package com.easefun.polyvsdk.view;

import android.view.View;

class PreviousVideoClickListener implements View.OnClickListener {

    final MyVideoView videoView;

    private final String[] videoIds;

    PreviousVideoClickListener(MyVideoView videoView, String[] videoIds) {
        this.videoView = videoView;
        this.videoIds = videoIds;
    }

    public void onClick(View v) {
        if (videoView.currentIndex >= 1) {
            videoView.currentIndex -= 1;
        }
        // At index 0 the first video is replayed; an index past the end, such as 5 with three ids,
        // becomes 4 and falls through to the first id.
        if (videoView.currentIndex >= 0 && videoView.currentIndex <= videoIds.length - 1) {
            videoView.stopPlayback();
            videoView.setVideoId(videoIds[videoView.currentIndex]);
            videoView.start();
        } else if (videoView.currentIndex < 0 || videoView.currentIndex >= videoIds.length) {
            videoView.stopPlayback();
            videoView.setVideoId(videoIds[0]);
            videoView.start();
        }
    }
}
