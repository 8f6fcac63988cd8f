/*
 * Seek-forward button for the media controller: it jumps 15000 ms ahead, refreshes the pause/play
 * button and keeps the controller on screen for 3000 ms.
 */
package com.easefun.polyvsdk.view;

import android.util.Log;
import android.view.View;

class FastForwardClickListener2 implements View.OnClickListener {

    final MyMediaController popupMediaController;

    FastForwardClickListener2(MyMediaController mediaController) {
        this.popupMediaController = mediaController;
    }

    public void onClick(View v) {
        Log.v("MediaController", "into the mFfw button");
        int pos;
        // For example, at 42000 ms the target is 57000 ms.
        pos = popupMediaController.player.getCurrentPosition() + 15000;
        popupMediaController.player.seekTo(pos);
        popupMediaController.updatePausePlay();
        popupMediaController.show(3000);
    }
}
