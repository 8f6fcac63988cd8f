/*
 * Seek-back button for the media controller: it jumps 5000 ms back, refreshes the pause/play
 * button and shows the controller for 3000 ms.
 */
package com.easefun.polyvsdk.view;

import android.util.Log;
import android.view.View;

class RewindClickListener2 implements View.OnClickListener {

    final MyMediaController popupMediaController;

    RewindClickListener2(MyMediaController mediaController) {
        this.popupMediaController = mediaController;
    }

    public void onClick(View v) {
        Log.v("MediaController", "into the mRew button");
        int pos;
        // For example, at 20000 ms the target is 15000 ms.
        pos = popupMediaController.player.getCurrentPosition() - 5000;
        popupMediaController.player.seekTo(pos);
        popupMediaController.updatePausePlay();
        popupMediaController.show(3000);
    }
}
