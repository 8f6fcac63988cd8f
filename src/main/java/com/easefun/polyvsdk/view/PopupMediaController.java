/*
 * Builds a playback bar inside a PopupWindow that is shown over an anchor view at its screen
 * position and size, driving whatever MediaPlayerControl is set. Callers set the player and the
 * anchor first. show does nothing visible until the anchor exists and is attached; it then
 * refreshes the pause icon, queues handler message 2 and restarts the delayed message 1. hide
 * dismisses the popup and drops message 2. The class also defines the MediaPlayerControl interface
 * and the time formatter that MyMediaController shares.
 */
package com.easefun.polyvsdk.view;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * MyVideoView的播放控制条：盖在锚点view上弹出，含上一个/快退/暂停/快进/下一个、进度条和时间，
 * 到时自动隐藏（handler消息1隐藏，消息2刷新进度）
 */
public class PopupMediaController extends FrameLayout {
	/**
	 * Null until setMediaPlayer is called; setProgress and refreshControls check for that.
	 */
	MediaPlayerControl player;
	boolean dragging;
	/**
	 * True while the popup is shown; guards against showing twice or dismissing while hidden.
	 */
	boolean showing;
	TextView currentTimeView;
	Handler handler = new PopupMessageHandler(this);
	private View anchor;
	private PopupWindow window;
	private SeekBar seekBar;
	private TextView endTimeView;
	private ImageButton pauseButton;
	private ImageButton prevButton;
	private ImageButton nextButton;

	public PopupMediaController(Context context) {
		super(context);
		LinearLayout bar = new LinearLayout(context);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		bar.setBackgroundColor(0xcc000000);
		bar.setClickable(true);
		bar.setOnTouchListener(new ControllerTouchListener(this));
		// Prev and next start with no listener and are hidden; setPrevNextListeners attaches
		// handlers and reveals them.
		prevButton = addButton(bar, android.R.drawable.ic_media_previous, null);
		addButton(bar, android.R.drawable.ic_media_rew, new RewindClickListener(this));
		pauseButton = addButton(bar, android.R.drawable.ic_media_pause, new PauseClickListener2(this));
		addButton(bar, android.R.drawable.ic_media_ff, new FastForwardClickListener(this));
		nextButton = addButton(bar, android.R.drawable.ic_media_next, null);
		prevButton.setVisibility(View.GONE);
		nextButton.setVisibility(View.GONE);
		currentTimeView = new TextView(context);
		currentTimeView.setTextColor(0xffffffff);
		bar.addView(currentTimeView);
		seekBar = new SeekBar(context);
		seekBar.setMax(1000);
		seekBar.setOnSeekBarChangeListener(new MediaSeekBarListener(this));
		bar.addView(seekBar, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		endTimeView = new TextView(context);
		endTimeView.setTextColor(0xffffffff);
		bar.addView(endTimeView);
		addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		// 点控制条以外的区域隐藏
		setOnTouchListener(new PopupTouchListener(this));
		window = new PopupWindow(this);
		// A null background means only the bar's own color is drawn over the anchor.
		window.setBackgroundDrawable(null);
	}

	private ImageButton addButton(LinearLayout bar, int icon, View.OnClickListener listener) {
		ImageButton button = new ImageButton(getContext());
		button.setImageResource(icon);
		button.setBackgroundColor(0);
		button.setOnClickListener(listener);
		bar.addView(button);
		return button;
	}

	public void setMediaPlayer(MediaPlayerControl player) {
		this.player = player;
		refreshControls();
	}

	public void setAnchorView(View view) {
		anchor = view;
	}

	/**
	 * Note the argument order: next comes first, then prev. Both buttons become visible even if a
	 * listener is null.
	 */
	public void setPrevNextListeners(View.OnClickListener next, View.OnClickListener prev) {
		nextButton.setOnClickListener(next);
		prevButton.setOnClickListener(prev);
		nextButton.setVisibility(View.VISIBLE);
		prevButton.setVisibility(View.VISIBLE);
	}

	public void show() {
		// Default auto-hide after 3000 ms.
		show(3000);
	}

	/**
	 * @param timeout 毫秒后自动隐藏，0不自动隐藏
	 */
	public void show(int timeout) {
		// The anchor must be set via setAnchorView and attached to a window; otherwise no popup is
		// shown and showing stays false.
		if (!showing && anchor != null && anchor.getWindowToken() != null) {
			int[] location = new int[2];
			anchor.getLocationOnScreen(location);
			window.setWidth(anchor.getWidth());
			window.setHeight(anchor.getHeight());
			// NO_GRAVITY makes x and y absolute screen offsets, matching getLocationOnScreen, so
			// the popup covers the anchor exactly.
			window.showAtLocation(anchor, Gravity.NO_GRAVITY, location[0], location[1]);
			showing = true;
		}
		refreshControls();
		handler.sendEmptyMessage(2);
		// Removing message 1 before re-sending it restarts the countdown on every show.
		handler.removeMessages(1);
		if (timeout != 0) {
			handler.sendMessageDelayed(handler.obtainMessage(1), timeout);
		}
	}

	public void hide() {
		if (showing) {
			handler.removeMessages(2);
			window.dismiss();
			showing = false;
		}
	}

	public boolean isShowing() {
		return showing;
	}

	/**
	 * 刷新进度条与时间
	 * 
	 * @return 当前位置（毫秒）
	 */
	int setProgress() {
		// Returns 0 rather than the position when there is no player or the user is dragging the
		// seek bar.
		if (player == null || dragging) {
			return 0;
		}
		int position = player.getCurrentPosition();
		int duration = player.getDuration();
		if (duration > 0) {
			// 1000L keeps the multiply in long. 45000 of 180000 ms gives 250, whereas int math
			// would overflow once position passes about 2147483 ms.
			seekBar.setProgress((int) (1000L * position / duration));
		}
		endTimeView.setText(stringForTime(duration));
		currentTimeView.setText(stringForTime(position));
		return position;
	}

	/**
	 * The same refresh, with the position result discarded.
	 */
	void updateProgress() {
		setProgress();
	}

	void refreshControls() {
		if (player != null) {
			pauseButton.setImageResource(player.isPlaying() ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
		}
	}

	void doPauseResume() {
		if (player.isPlaying()) {
			player.pause();
		} else {
			player.start();
		}
		refreshControls();
	}

	static String stringForTime(int timeMs) {
		// Negative times clamp to 0. For example, 3725000 ms is 3725 s: hours 1, minutes 62 % 60 =
		// 2, seconds 5, giving "1:02:05"; 65000 ms gives "01:05".
		int totalSeconds = Math.max(timeMs, 0) / 1000;
		int hours = totalSeconds / 3600;
		if (hours > 0) {
			return String.format(Locale.US, "%d:%02d:%02d", hours, totalSeconds / 60 % 60, totalSeconds % 60);
		}
		// Under an hour the hour field is omitted; Locale.US keeps ASCII digits whatever the
		// device locale.
		return String.format(Locale.US, "%02d:%02d", totalSeconds / 60 % 60, totalSeconds % 60);
	}

	/**
	 * The operations both controllers call; positions and durations are in milliseconds, as
	 * stringForTime treats them.
	 */
	public interface MediaPlayerControl {
		void start();

		void pause();

		int getDuration();

		int getCurrentPosition();

		void seekTo(int pos);

		boolean isPlaying();
	}
}
