/*
 * Toggles playback of a MyMediaController's player when its view is clicked, then keeps the
 * controller visible for three seconds.
 */
package com.easefun.polyvsdk.view;

import android.util.Log;
import android.view.View;

class PauseClickListener implements View.OnClickListener
{

	final MyMediaController controller;

	PauseClickListener(MyMediaController mediaController)
	{
		controller = mediaController;
	}

	public void onClick(View v)
	{
		Log.v("MediaController", "into the mPauseListener");
		controller.togglePlayback();
		controller.show(3000);

	}

}
