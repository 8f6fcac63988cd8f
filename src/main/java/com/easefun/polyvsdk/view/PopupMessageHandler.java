/*
 * Runs the popup controller's timed work: message 1 hides it, and message 2 redraws the progress
 * and reschedules itself while the controller is shown, playing and not being dragged.
 */
package com.easefun.polyvsdk.view;

import android.os.Handler;
import android.os.Message;

class PopupMessageHandler extends  Handler {

    final PopupMediaController controller;

    PopupMessageHandler(PopupMediaController popupMediaController) {
        controller = popupMediaController;
    }

    public void handleMessage(Message msg) {
        int pos;
        switch (msg.what) {
            case 1:
                controller.hide();
                break;
            case 2:
                pos = controller.setProgress();
                if (!controller.dragging && controller.showing && controller.player.isPlaying()) {
                    msg = obtainMessage(2);
                    // The delay lines the next update up with a whole second: at 2350 ms it waits
                    // 650 ms.
                    sendMessageDelayed(msg, 1000 - (pos % 1000));
                }
                break;
        }
    }
}
