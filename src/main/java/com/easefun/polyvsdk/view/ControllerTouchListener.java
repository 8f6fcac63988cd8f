/*
 * Keeps the popup controller on screen for five seconds after any touch on the view it watches. It
 * returns false, so the view's own handling still gets the touch.
 */
package com.easefun.polyvsdk.view;

import android.view.MotionEvent;
import android.view.View;

class ControllerTouchListener implements View.OnTouchListener{
	final PopupMediaController controller;
	ControllerTouchListener(PopupMediaController controller)
	{
		this.controller=controller;
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		controller.show(5000);
		return false;
	}
}
