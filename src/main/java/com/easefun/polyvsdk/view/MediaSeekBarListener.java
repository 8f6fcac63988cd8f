/*
 * Lets a seek bar drive a PopupMediaController's player. A move by the user seeks at once. While a
 * drag lasts, the controller stays shown and its periodic progress refresh (message 2) is paused.
 */
package com.easefun.polyvsdk.view;

import android.util.Log;
import android.widget.SeekBar;

class MediaSeekBarListener implements SeekBar.OnSeekBarChangeListener{
	
	final PopupMediaController controller;
	
	MediaSeekBarListener(PopupMediaController controller){
		this.controller=controller;
	}
	
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromuser) {
		
		if(fromuser){
			// Progress runs from 0 to 1000 here: a 200000 ms video at progress 250 seeks to 50000
			// ms. The long multiply stops durations over 2147483 ms (about 36 minutes) from
			// overflowing int.
			long newposition = (long) controller.player.getDuration() * progress / 1000L;
			controller.player.seekTo((int) newposition);
			Log.d("MediaController", "change to"+newposition);
			if (controller.currentTimeView != null)
				controller.currentTimeView.setText(controller.stringForTime((int) newposition));
			
		}
		
		
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
		// An hour-long timeout keeps the controller visible for the whole drag;
		// onStopTrackingTouch brings it back down to five seconds.
		controller.show(3600000);

		controller.dragging = true;
		// Drops pending refreshes so they do not move the thumb while the user holds it.
		controller.handler.removeMessages(2);
		
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
		controller.dragging = false;
		controller.updateProgress();
		controller.refreshControls();
		controller.show(5000);

		// Restarts the refresh loop that onStartTrackingTouch stopped.
		controller.handler.sendEmptyMessage(2);
		
	}
	
}
