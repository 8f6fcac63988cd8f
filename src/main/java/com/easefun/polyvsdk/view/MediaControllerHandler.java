/*
 * Runs the timing for a MyMediaController on this handler's thread. Message 1 hides the
 * controller. Message 2 refreshes its progress display and reschedules itself while the controller
 * is showing, not being dragged and the player is playing.
 */
package com.easefun.polyvsdk.view;

import android.os.Handler;
import android.os.Message;

class MediaControllerHandler extends Handler
{
	final MyMediaController controller;

	MediaControllerHandler(MyMediaController mediaController)
	{
		this.controller = mediaController;
	}

	public void handleMessage(Message msg)
	{
		int pos;
		switch (msg.what)
		{
		case 1:
			controller.hide();
			break;
		case 2:
			pos = controller.updateProgress();
			if (!controller.dragging && controller.showing
					&& controller.player.isPlaying())
				sendMessageDelayed(obtainMessage(2), 1000 - pos % 1000);
			break;
		default:
			break;
		}
	}
}
