/*
 * Hides a showing popup controller as soon as a touch begins on the view it is attached to.
 */
package com.easefun.polyvsdk.view;

import android.view.MotionEvent;
import android.view.View;

class PopupTouchListener implements View.OnTouchListener {

    final PopupMediaController mediaController;

    PopupTouchListener(PopupMediaController mediaController) {
        this.mediaController = mediaController;
    }

    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (mediaController.showing) {
                mediaController.hide();
            }
        }
        // Returning false leaves the touch unconsumed, so the view's other touch handling still
        // runs.
        return false;
    }
}
