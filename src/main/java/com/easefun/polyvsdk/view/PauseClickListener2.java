/*
 * Toggles between pause and play through the popup controller, then keeps the controller visible
 * for 5000 ms, longer than the 3000 ms used by the seek buttons.
 */
package com.easefun.polyvsdk.view;

import android.util.Log;
import android.view.View;

class PauseClickListener2 implements View.OnClickListener {

    final PopupMediaController popupMediaController;

    PauseClickListener2(PopupMediaController mediaController) {
        this.popupMediaController = mediaController;
    }

    public void onClick(View v) {
        Log.v("MediaController", "into the mPauseListener");
        popupMediaController.doPauseResume();
        popupMediaController.show(5000);
    }
}
