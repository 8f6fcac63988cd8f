/*
 * Wraps a MyVideoView in a RelativeLayout inflated from a layout found by name at runtime, adding
 * a play button, a loading bar and text views for buffering and percent. Almost every public
 * method forwards straight to the inner MyVideoView. This class itself only wires the play button
 * to start, registers a VideoStateListener with the inner view, and in manual play mode starts a
 * CoverImageLoadTask for the current video id. The two- and three-argument constructors perform
 * the same lookups, so a change to one belongs in the other too.
 */
package com.easefun.polyvsdk.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Map;

public class PolyvVideoView extends RelativeLayout implements View.OnClickListener {
    private static final String TAG = "PolyvVideoView";
	/**
	 * Play modes for setPlayMode: AUTO starts playback, and MANUAL loads a preview for the current
	 * video id.
	 */
	public static final int MODE_AUTO = 1;
    public static final int MODE_MANUAL = 2;
    private Context context;
    private LayoutInflater layoutInflater;
    private View rootView;
    private RelativeLayout backgroundLayout;
    private TextView percentTextView, bufferingTextView;
    MyVideoView videoView;
    ProgressBar loadingProgressBar;
    ImageButton playButton;

    public PolyvVideoView(Context context) {
        // This constructor delegates to the two-argument one, which inflates the layout.
        this(context, null);
    }

    /**
     * Each widget is found by resource name through getResourseIdByName, which returns 0 when a
     * name is missing. videoView and playButton are dereferenced right away, so layout_video must
     * define myvideoview and btn_video.
     */
    public PolyvVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        // With attachToRoot true, the layout is added under this view and inflate returns this
        // view itself, so rootView is this.
        this.rootView = layoutInflater.inflate(getResourseIdByName("layout",
                "layout_video"), this, true);
        this.videoView = ((MyVideoView) findViewById(getResourseIdByName("id",
                "myvideoview")));
        this.loadingProgressBar = ((ProgressBar) findViewById(getResourseIdByName(
                "id", "loadingprogress")));
        this.playButton = ((ImageButton) findViewById(getResourseIdByName("id",
                "btn_video")));
        this.bufferingTextView = ((TextView) findViewById(getResourseIdByName(
                "id", "bufferingIndicator")));
        this.percentTextView = ((TextView) findViewById(getResourseIdByName(
                "id", "precent")));
        this.backgroundLayout = ((RelativeLayout) findViewById(
                getResourseIdByName("id", "background")));

        this.playButton.setOnClickListener(this);
        // The inner view calls its state listener without null checks on start, pause, stop and
        // buffering, so this registration has to come before any of them.
        this.videoView.setOnVideoStateChangeListener(new VideoStateListener(this));
        // Hands the buffering text view to the inner view, which hides it at once.
        this.videoView.setMediaBufferingIndicator(this.bufferingTextView);

        setClickable(true);
        setFocusable(true);
    }

    public PolyvVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        this.rootView = layoutInflater.inflate(getResourseIdByName("layout",
                "layout_video"), this, true);
        this.videoView = ((MyVideoView) findViewById(getResourseIdByName("id",
                "myvideoview")));
        this.loadingProgressBar = ((ProgressBar) findViewById(getResourseIdByName(
                "id", "loadingprogress")));
        this.playButton = ((ImageButton) findViewById(getResourseIdByName("id",
                "btn_video")));
        this.bufferingTextView = ((TextView) findViewById(getResourseIdByName(
                "id", "bufferingIndicator")));
        this.percentTextView = ((TextView) findViewById(getResourseIdByName(
                "id", "precent")));
        this.backgroundLayout = ((RelativeLayout) findViewById(
                getResourseIdByName("id", "background")));
        this.playButton.setOnClickListener(this);
        this.videoView.setOnVideoStateChangeListener(new VideoStateListener(this));
        this.videoView.setMediaBufferingIndicator(this.bufferingTextView);
        setClickable(true);
        setFocusable(true);

    }

    public int getBufferPercentage() {
        return this.videoView.getBufferPercentage();
    }

    public int getCurrentPosition() {
        return this.videoView.getCurrentPosition();
    }

    public String getCurrentVideoId() {
        return this.videoView.getCurrentVideoId();
    }

    public MediaPlayer getMediaPlayer() {
        return this.videoView.getMediaPlayer();
    }

	/**
	 * Same reflection lookup as in MyVideoView: it reads the static int field called name from the
	 * nested R class whose part after '$' equals className, and returns 0 on any failure. It reads
	 * context, so it works only after the constructor has stored it.
	 */
	public int getResourseIdByName(String className, String name) {
		int id = 0;
		try {
			Class r = Class.forName(context.getPackageName() + ".R");
			Class[] classes = r.getClasses();
			Class desireClass = null;
			for (int i = 0; i < classes.length; i++)
				if (classes[i].getName().split("\\$")[1].equals(className)) {
					desireClass = classes[i];
					break;
				}
			if (desireClass != null)
				id = desireClass.getField(name).getInt(desireClass);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}

		return id;
	}

    public MyVideoView getVideoView() {
        return this.videoView;
    }

    public boolean isPlaying() {
        return this.videoView.isPlaying();
    }

    /**
     * Only the play button gets this listener, so any click here means start.
     */
    public void onClick(View v) {
        start();
    }

    public void pause() {
        this.videoView.pause();
    }

    public void seekTo(int msec) {
        this.videoView.seekTo(msec);
    }

    /**
     * Takes a View visibility constant such as View.VISIBLE or View.GONE.
     */
    public void setLoadingBarVisibility(int visibility) {
        this.loadingProgressBar.setVisibility(visibility);
    }

    public void setLocalVideo(String vid) {
        this.videoView.setLocalVideo(vid);
    }

    public void setMediaController(
            PopupMediaController paramPopupMediaController) {
        this.videoView.setMediaController(paramPopupMediaController);
    }

    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener paramOnBufferingUpdateListener)
    {
        this.videoView.setOnBufferingUpdateListener(paramOnBufferingUpdateListener);
    }

    public void setOnCompletionListener(
            MediaPlayer.OnCompletionListener paramOnCompletionListener) {
        this.videoView.setOnCompletionListener(paramOnCompletionListener);
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener paramOnErrorListener) {
        this.videoView.setOnErrorListener(paramOnErrorListener);
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener paramOnInfoListener) {
        this.videoView.setOnInfoListener(paramOnInfoListener);
    }

    public void setOnPreparedListener(OnPreparedListener paramOnPreparedListener)
    {
        this.videoView.setOnPreparedListener(paramOnPreparedListener);
    }

    /**
     * Values other than MODE_MANUAL and MODE_AUTO are ignored. MANUAL reads getCurrentVideoId, so
     * setVideoId should come first, or the preview task gets null.
     */
    public void setPlayMode(int mode)
    {
        if (mode == MODE_MANUAL)
        {
            this.setPreview(getCurrentVideoId());
        }else if (mode == MODE_AUTO)
        {
            this.start();
        }
    }

    public void setPreview(String vid)
    {
        // Starts a CoverImageLoadTask for vid, given this view.
        CoverImageLoadTask task = new CoverImageLoadTask(this);
        task.execute(new String[] { vid });
    }

    public void setVideoId(String vid)
    {
        videoView.setVideoId(vid);
    }

    public void setVideoIds(String[] vids)
    {
        videoView.setVideoIds(vids);
    }

    public void setVideoPath(String paramString)
    {
        this.videoView.setVideoPath(paramString);
    }

    public void setVideoSize(float paramFloat)
    {
        videoView.setVideoSize(paramFloat);
    }

    public void setVideoSize(int width, int height)
    {
        videoView.setVideoSize(width, height);
    }

    public void setVideoURI(Uri paramUri)
    {
        this.videoView.setVideoURI(paramUri);
    }

    public void setVideoURI(Uri paramUri, Map paramMap)
    {
        this.videoView.setVideoURI(paramUri, paramMap);
    }

    public void setViewSize(int paramInt1, int paramInt2)
    {
        this.videoView.setViewSize(paramInt1, paramInt2);
    }

    public void start()
    {
        // Removes the inner view's background drawable, then starts playback, or records the
        // request until the player is prepared.
        this.videoView.setBackgroundDrawable(null);
        this.videoView.start();
    }

    public void stopPlayback()
    {
        // Releases the inner player. A later start only records the request until openVideo runs
        // again, for example through setVideoURI or a new surface.
        this.videoView.stopPlayback();
    }
}
