/*
 * Keeps a MyMediaController's popup window in line with the view it watches. Each layout change
 * recomputes the window layout, and the window manager gets the new parameters only while the
 * controller is showing.
 */
package com.easefun.polyvsdk.view;

import android.view.View;

class MediaControllerLayoutListener implements
		View.OnLayoutChangeListener
{
	final MyMediaController controller;

	MediaControllerLayoutListener(MyMediaController mediaController)
	{
		controller = mediaController;
	}

	public void onLayoutChange(View v, int left, int top, int right,
			int bottom, int oldLeft, int oldTop, int oldRight,
			int oldBottom)
	{
		controller.updateWindowLayout();
		if (controller.showing)
			controller.windowManager.updateViewLayout(controller.windowView,
					controller.windowLayoutParams);

	}

}
