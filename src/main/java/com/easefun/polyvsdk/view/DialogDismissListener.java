/*
 * Dismisses the dialog whichever button is pressed; it serves as the positive-button action of the
 * tip dialog built by VideoViewMessageHandler.
 */
package com.easefun.polyvsdk.view;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnClickListener {

    final VideoViewMessageHandler handler;

    DialogDismissListener(VideoViewMessageHandler handler) {
        this.handler = handler;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
