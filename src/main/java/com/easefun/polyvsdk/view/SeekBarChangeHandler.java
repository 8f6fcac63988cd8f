package com.easefun.polyvsdk.view;

import android.widget.SeekBar;

/**
 * Seek bar listener that pauses periodic progress refresh while the thumb is dragged and resumes
 * it once on release.
 */
class SeekBarChangeHandler implements  SeekBar.OnSeekBarChangeListener {

    final MyMediaController controller;

    SeekBarChangeHandler(MyMediaController mController) {
        this.controller = mController;
    }

    public void onStartTrackingTouch(SeekBar bar) {
        // A one-hour timeout keeps the controls up for the whole drag; release shortens it back to
        // 3000 ms.
        controller.show(3600000);

        controller.dragging = true;

        // By removing these pending progress messages we make sure
        // that a) we won't update the progress while the user adjusts
        // the seekbar and b) once the user is done dragging the thumb
        // we will post one of these messages to the queue again and
        // this ensures that there will be exactly one message queued up.
        controller.handler.removeMessages(2);
    }

    public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
        if (!fromuser) {
            // We're not interested in programmatically generated changes to
            // the progress bar's position.
            return;
        }

        // The bar runs 0..1000, so progress is a per-mille of duration; 500 of a 120000 ms clip
        // gives 60000. The long cast keeps duration times 1000 from overflowing int.
        long newposition = ((long) controller.player.getDuration() * progress) / 1000L;
        // Seeking happens on every user move, not only on release, so playback follows the thumb
        // live.
        controller.player.seekTo( (int) newposition);
        if (controller.timeText != null) {
            controller.timeText.setText(controller.stringForTime( (int) newposition));
        }
    }

    public void onStopTrackingTouch(SeekBar bar) {
        // Dragging must be cleared before refreshing, or the progress loop that checks it would
        // stop re-posting.
        controller.dragging = false;
        controller.updatePausePlay();
        controller.updateProgress();
        controller.show(3000);

        // Ensure that progress is properly updated in the future,
        // the call to show() does not guarantee this because it is a no op if we are already showing
        controller.handler.sendEmptyMessage(2);
    }
}
