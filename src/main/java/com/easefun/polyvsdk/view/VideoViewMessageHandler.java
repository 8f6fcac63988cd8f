/*
 * Carries out UI work posted to the video view's handler: message 1 forces a relayout and redraw,
 * and message 2 shows a tip dialog that cannot be cancelled.
 */
package com.easefun.polyvsdk.view;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;

class VideoViewMessageHandler extends Handler {

    final MyVideoView videoView;

    VideoViewMessageHandler(MyVideoView videoView) {
        this.videoView = videoView;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                videoView.requestLayout();
                videoView.invalidate();
                break;
            case 2:
                // The message text comes from the msg key of the message bundle, and the title and
                // button strings are looked up by resource name.
                new AlertDialog.Builder(videoView.context).setTitle(
                        videoView.getResourseIdByName("string", "tip")).setMessage(
                        msg.getData().getString("msg")).setPositiveButton(
                        videoView.getResourseIdByName("string", "dismiss"),new DialogDismissListener(this)).setCancelable(false).show();
                break;
        }

    }
}
