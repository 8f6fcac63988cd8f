/*
 * Jumps playback back five seconds when its view is clicked, then refreshes the controller's
 * progress and keeps it shown for five seconds.
 */
package com.easefun.polyvsdk.view;

import android.util.Log;
import android.view.View;

class RewindClickListener implements View.OnClickListener{
	
	final PopupMediaController controller;
	
	RewindClickListener(PopupMediaController controller){
		this.controller=controller;
	}
	
	public void onClick(View v) {
		Log.v("MediaController", "into the mRew button");
		int pos = controller.player.getCurrentPosition();
		pos -= 5000; // milliseconds
		// At 3000 ms this asks for -2000, so keeping the target in range is up to the player's
		// seekTo.
		controller.player.seekTo(pos);
		controller.updateProgress();
		controller.show(5000);
	}
}
