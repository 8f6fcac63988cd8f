package com.easefun.polyvsdk.view;

import android.app.AlertDialog;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.util.Log;

/**
 * Sets both states to -1, lets a client handler consume the error, otherwise shows a dialog if
 * attached to a window.
 */
class VideoErrorListener implements MediaPlayer.OnErrorListener {

    final MyVideoView videoView;

    VideoErrorListener(MyVideoView videoView) {
        this.videoView = videoView;
    }

    public boolean onError(MediaPlayer mp, int framework_err, int impl_err) {
        Log.d(videoView.tag, "Error: " + framework_err + "," + impl_err);
        videoView.currentState = -1;
        videoView.targetState = -1;
        if (videoView.mediaController != null) {
            videoView.mediaController.hide();
        }

        /* If an error handler has been supplied, use it and finish. */
        if (videoView.errorListener != null) {
            // Only a true return stops the default dialog; false still falls through to it.
            if (videoView.errorListener.onError(videoView.mediaPlayer, framework_err, impl_err)) {
                return true;
            }
        }

        /* Otherwise, pop up an error dialog so the user knows that
         * something bad has happened. Only try and pop up the dialog
         * if we're attached to a window. When we're going away and no
         * longer have a window, don't bother showing the user an error.
         */
        if (videoView.getWindowToken() != null) {
            Resources r = videoView.context.getResources();
            int messageId;

            if (framework_err == MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK) {
                messageId = android.R.string.VideoView_error_text_invalid_progressive_playback;
            } else {
                messageId = android.R.string.VideoView_error_text_unknown;
            }

            new AlertDialog.Builder(videoView.context)
                    .setTitle(android.R.string.VideoView_error_title)
                    .setMessage(messageId)
                    .setPositiveButton(android.R.string.VideoView_error_button,
                            new ErrorDialogClickListener(this))
                    .setCancelable(false)
                    .show();
        }
        // Always returns true, so the player does not also report completion on its own.
        return true;
    }
}
