/*
 * Skips playback 15 seconds ahead when its view is clicked, then refreshes the controller's
 * progress display and keeps it visible for five seconds.
 */
package com.easefun.polyvsdk.view;

import android.util.Log;
import android.view.View;

class FastForwardClickListener implements View.OnClickListener {
	
	final PopupMediaController controller;
	
	FastForwardClickListener(PopupMediaController controller){
		this.controller=controller;
	}
	
	public void onClick(View view) {
		Log.v("MediaController", "into the mFfw button");
		int pos = controller.player.getCurrentPosition();
		pos += 15000; // milliseconds
		// Near the end, for example at 590000 ms of a 600000 ms video, this asks for 605000 ms, so
		// keeping the target in range is up to the player's seekTo.
		controller.player.seekTo(pos);
		controller.updateProgress();
		controller.show(5000);
	}

}
