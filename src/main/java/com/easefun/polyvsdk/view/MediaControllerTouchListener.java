/*
 * Hides a showing MyMediaController when a touch starts on the watched view. It returns false, so
 * the touch still reaches the view's own handling.
 */
package com.easefun.polyvsdk.view;

import android.view.MotionEvent;
import android.view.View;

class MediaControllerTouchListener implements View.OnTouchListener
{
	final MyMediaController controller;

	MediaControllerTouchListener(MyMediaController mediaController)
	{
		controller = mediaController;
	}

	public boolean onTouch(View v, MotionEvent event)
	{
		if ((event.getAction() == MotionEvent.ACTION_DOWN)
				&& (controller.showing))
		{
			controller.hide();
		}
		return false;
	}

}
