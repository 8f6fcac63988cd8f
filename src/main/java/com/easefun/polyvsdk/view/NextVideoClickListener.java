/*
 * Moves the video view's shared currentIndex forward through the given id list and restarts
 * playback with the selected id.
 */
package com.easefun.polyvsdk.view;

import android.view.View;

class NextVideoClickListener implements View.OnClickListener {

    final MyVideoView videoView;

    private final String[] videoIds;

    NextVideoClickListener(MyVideoView videoView, String[] videoIds) {
        this.videoView = videoView;
        this.videoIds = videoIds;
    }

    public void onClick(View v) {
        // At the last index the index stays where it is, so with three ids and index 2 the last
        // video is replayed; with an empty list nothing plays.
        if (videoView.currentIndex < videoIds.length - 1) {
            videoView.currentIndex += 1;
        }
        if (videoView.currentIndex <= videoIds.length - 1) {
            videoView.stopPlayback();
            videoView.setVideoId(videoIds[videoView.currentIndex]);
            videoView.start();
        } else if (videoView.currentIndex > videoIds.length) {
            videoView.stopPlayback();
            videoView.setVideoId(videoIds[videoIds.length - 1]);
            videoView.start();
        }
    }
}
