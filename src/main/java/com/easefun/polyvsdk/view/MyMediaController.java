/*
 * Builds a playback bar and shows it in its own panel window, sized and placed over an anchor
 * view, to drive an external MediaPlayerControl. show adds the window only once the anchor is
 * attached, refreshes the pause icon, queues handler message 2 and restarts the delayed message 1.
 * hide removes the window and drops pending message 2. The helper listener and handler classes
 * receive this instance and work through its package-private fields and methods such as dragging,
 * updateProgress and togglePlayback.
 */
package com.easefun.polyvsdk.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;


/**
 * 以独立窗口盖在锚点view上的播放控制条：快退5秒/暂停/快进15秒、进度条和时间，
 * 锚点移动时跟随，到时自动隐藏（handler消息1隐藏，消息2刷新进度）
 */
public class MyMediaController extends FrameLayout {
	/**
	 * Package-private so the helper classes in this package can reach the player and the state
	 * flags.
	 */
	PopupMediaController.MediaPlayerControl player;
	/**
	 * While true, updateProgress leaves the seek bar and time labels alone and returns 0.
	 */
	boolean dragging;
	/**
	 * Tracks whether windowView is currently added to the WindowManager, which keeps show from
	 * adding it twice and hide from removing it when absent.
	 */
	boolean showing;
	Handler handler = new MediaControllerHandler(this);
	TextView timeText;
	WindowManager windowManager;
	View windowView;
	WindowManager.LayoutParams windowLayoutParams = new WindowManager.LayoutParams();
	private View anchor;
	private SeekBar seekBar;
	private TextView endTimeText;
	private ImageButton pauseButton;

	public MyMediaController(Context context, View anchor, PopupMediaController.MediaPlayerControl player) {
		super(context);
		this.anchor = anchor;
		this.player = player;
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		LinearLayout bar = new LinearLayout(context);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		bar.setBackgroundColor(0xcc000000);
		bar.setClickable(true);
		addButton(bar, android.R.drawable.ic_media_rew).setOnClickListener(new RewindClickListener2(this));
		pauseButton = addButton(bar, android.R.drawable.ic_media_pause);
		pauseButton.setOnClickListener(new PauseClickListener(this));
		addButton(bar, android.R.drawable.ic_media_ff).setOnClickListener(new FastForwardClickListener2(this));
		timeText = new TextView(context);
		timeText.setTextColor(0xffffffff);
		bar.addView(timeText);
		seekBar = new SeekBar(context);
		// Progress is kept in thousandths of the duration, so the bar's scale does not depend on
		// clip length.
		seekBar.setMax(1000);
		seekBar.setOnSeekBarChangeListener(new SeekBarChangeHandler(this));
		bar.addView(seekBar, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		endTimeText = new TextView(context);
		endTimeText.setTextColor(0xffffffff);
		bar.addView(endTimeText);
		addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

		windowView = this;
		// 点控制条以外的区域隐藏
		windowView.setOnTouchListener(new MediaControllerTouchListener(this));
		windowLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
		// A panel window attaches to the anchor's window through the token set in
		// updateWindowLayout; show only adds the window once that token is non-null.
		windowLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
		windowLayoutParams.format = PixelFormat.TRANSLUCENT;
		// Not focusable, so key events stay with the app window below; layout-in-screen lets x and
		// y be the anchor's on-screen coordinates.
		windowLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		// Registered once here on the anchor for the controller's whole lifetime.
		anchor.addOnLayoutChangeListener(new MediaControllerLayoutListener(this));
	}

	private ImageButton addButton(LinearLayout bar, int icon) {
		ImageButton button = new ImageButton(getContext());
		button.setImageResource(icon);
		button.setBackgroundColor(0);
		bar.addView(button);
		return button;
	}

	/**
	 * 窗口位置、大小与锚点一致
	 */
	void updateWindowLayout() {
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		windowLayoutParams.x = location[0];
		windowLayoutParams.y = location[1];
		windowLayoutParams.width = anchor.getWidth();
		windowLayoutParams.height = anchor.getHeight();
		windowLayoutParams.token = anchor.getWindowToken();
	}

	/**
	 * @param timeout 毫秒后自动隐藏，0不自动隐藏
	 */
	public void show(int timeout) {
		// If the anchor is not attached yet, nothing is added and showing stays false, but the
		// icon update and messages below still run.
		if (!showing && anchor.getWindowToken() != null) {
			updateWindowLayout();
			windowManager.addView(windowView, windowLayoutParams);
			showing = true;
		}
		updatePausePlay();
		handler.sendEmptyMessage(2);
		// Message 1 is removed before being re-sent, so repeated show calls restart the countdown
		// instead of stacking several.
		handler.removeMessages(1);
		// A timeout of 0 leaves no pending message 1 at all.
		if (timeout != 0) {
			handler.sendMessageDelayed(handler.obtainMessage(1), timeout);
		}
	}

	public void hide() {
		if (showing) {
			handler.removeMessages(2);
			windowManager.removeView(windowView);
			showing = false;
		}
	}

	/**
	 * 刷新进度条与时间
	 * 
	 * @return 当前位置（毫秒）
	 */
	int updateProgress() {
		if (dragging) {
			return 0;
		}
		int position = player.getCurrentPosition();
		int duration = player.getDuration();
		// A zero or unknown duration leaves the bar where it was, but the labels are still
		// updated.
		if (duration > 0) {
			// 1000L makes the product a long. Position 30000 of 120000 gives 30000000 / 120000 =
			// 250, whereas int math would overflow once position passes about 2147483 ms.
			seekBar.setProgress((int) (1000L * position / duration));
		}
		endTimeText.setText(stringForTime(duration));
		timeText.setText(stringForTime(position));
		return position;
	}

	void updatePausePlay() {
		pauseButton.setImageResource(player.isPlaying() ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
	}

	void togglePlayback() {
		if (player.isPlaying()) {
			player.pause();
		} else {
			player.start();
		}
		updatePausePlay();
	}

	String stringForTime(int timeMs) {
		return PopupMediaController.stringForTime(timeMs);
	}
}
