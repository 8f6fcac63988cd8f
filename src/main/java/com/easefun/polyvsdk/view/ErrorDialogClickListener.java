package com.easefun.polyvsdk.view;

import android.content.DialogInterface;

/**
 * After the error dialog is acknowledged, tells the client that playback is over.
 */
class ErrorDialogClickListener implements DialogInterface.OnClickListener {

    final VideoErrorListener outer;

    ErrorDialogClickListener(VideoErrorListener videoErrorListener) {
        this.outer = videoErrorListener;
    }

    public void onClick(DialogInterface dialog, int whichButton) {
        /* If we get here, there is no onError listener, so
         * at least inform them that the video is over.
         */
        if (outer.videoView.onCompletionListener != null) {
            outer.videoView.onCompletionListener.onCompletion(outer.videoView.mediaPlayer);
        }
    }
}
