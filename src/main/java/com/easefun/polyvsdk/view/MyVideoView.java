/*
 * Plays one video URI through an Android MediaPlayer drawn onto this SurfaceView and drives an
 * optional PopupMediaController and a VideoStateChangedListener. Two fields steer it: currentState
 * is where the player actually is, and targetState is what callers last asked for. start, pause
 * and seekTo record their request even before the player is ready, and the prepared callback
 * carries it out later. openVideo builds a player only once both a URI and a surface exist, so
 * either may arrive first. Destroying the surface releases the player and clears both states.
 */
package com.easefun.polyvsdk.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.easefun.polyvsdk.SDKUtil;

import java.io.File;
import java.io.IOException;
import java.util.Map;

public class MyVideoView extends SurfaceView implements
		PopupMediaController.MediaPlayerControl {

	/**
	 * Handler message that shows the bundled "msg" text as a long toast; message 1,
	 * MSG_OPEN_VIDEO's value, instead drops any such toasts still queued.
	 */
	private static final int MSG_ERROR = 2;

	private static final int MSG_OPEN_VIDEO = 0x1;
	/**
	 * Player states held in currentState and targetState. isInPlaybackState treats ERROR, IDLE and
	 * PREPARING as states in which the MediaPlayer is not queried or controlled.
	 */
	private static final int STATE_BUFFERING = 8;
	private static final int STATE_ERROR = -1;
	private static final int STATE_IDLE = 0;

	private static final int STATE_PAUSED = 4;
	private static final int STATE_PLAYBACK_COMPLETED = 5;
	private static final int STATE_PLAYING = 3;
	private static final int STATE_PREPARED = 2;
	private static final int STATE_PREPARING = 1;
	private static final int STATE_RESUMING = 7;
	private static final int STATE_SUSPENDED = 6;
	boolean canPause;
	boolean canSeekBackward;
	boolean canSeekForward;
	int currentIndex = 0;
	int currentState = STATE_IDLE;
	Context context;
	MediaPlayer.OnErrorListener errorListener;
	MediaPlayer mediaPlayer = null;
	OnPreparedListener preparedListener;
	/**
	 * Seek position in milliseconds requested while not in a playback state; 0 means none, and
	 * both seekTo and setVideoURI reset it.
	 */
	int seekWhenPrepared;
	int targetState = STATE_IDLE;
	int videoHeight;
	int videoSarHeight;
	int videoSarWidth;
	float videoScale;
	int videoWidth;
	MediaPlayer.OnCompletionListener onCompletionListener;
	PopupMediaController mediaController;
	private int lastPlayerState;
	private int viewHeight;
	private int viewWidth;
	private Map headers;
	private int duration;

	private boolean localVideo;
	SurfaceHolder surfaceHolder = null;
	private String currentVideoId;
	/**
	 * Last percentage reported by the internal buffering listener; openVideo resets it to 0 for
	 * each new player.
	 */
	int bufferPercentage;
	View bufferingIndicator;

    private MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener;

	String videoTitle;
	private Uri videoUri;
	private VideoStateChangedListener stateChangedListener;

	String tag = "PolyvVideoView";
	private WindowManager windowManager;
	/**
	 * Buffering flag passed to the listener through Loading: true on buffering start, false on
	 * buffering end or on prepare.
	 */
	private boolean isLoading=false;
	/**
	 * start, pause and stopPlayback each set all three flags and report them together, so exactly
	 * one of them is true after each call.
	 */
	private boolean isStarted=false;
	private boolean isPaused=false;
	private boolean isStopped=false;

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds this view, so
	 * postErrorMessage may be called from any thread and the toast still appears on that thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler messageHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 1:
				MyVideoView.this.messageHandler
						.removeMessages(MyVideoView.MSG_ERROR);
				return;

			case MSG_ERROR:
				String message = msg.getData().getString("msg");
				Toast.makeText(context, message, Toast.LENGTH_LONG).show();
			}
		}

	};

    /**
     * Records the size the player reports and sizes the surface buffer to it; a zero width or
     * height is skipped, so the holder keeps its earlier size.
     */
    MediaPlayer.OnVideoSizeChangedListener videoSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener()
	{
		public void onVideoSizeChanged(MediaPlayer mp, int width, int height)
		{
			videoWidth = width;
			videoHeight = height;
			videoSarWidth = mp.getVideoWidth();
			videoSarHeight = mp.getVideoHeight();
			if (videoWidth != 0 && videoHeight != 0)
			{
				getHolder().setFixedSize(videoWidth, videoHeight);
			}

		}
	};

	/**
	 * Runs when prepareAsync finishes. It marks the player PREPARED before calling the user
	 * listener, so getDuration and getCurrentPosition already work inside it. It then applies any
	 * pending seek and starts only if a start was requested in the meantime.
	 */
	OnPreparedListener internalPreparedListener = new OnPreparedListener()
	{
		public void onPrepared(MediaPlayer mp)
        {
            currentState = STATE_PREPARED;
            isLoading = false;
            Loading(isLoading);
            canPause = canSeekBackward = canSeekForward = true;
            if (preparedListener != null)
                preparedListener.onPrepared(mp);
            if (mediaController != null)
                mediaController.setEnabled(MyVideoView.this.isInPlaybackState());
            videoWidth = mp.getVideoWidth();
            videoHeight = mp.getVideoHeight();
            int seekToPosition = seekWhenPrepared; // seekWhenPrepared may
                                                   // be changed by
                                                   // seekTo()
            if (seekToPosition != 0)
                seekTo(seekToPosition);
            // With a known video size the controller is also shown. Either way, playback begins
            // only when targetState is PLAYING, for example after start() was called during
            // PREPARING.
            if ((videoWidth != 0) && (videoHeight != 0))
            {
                getHolder().setFixedSize(videoWidth, videoHeight); // 设置视频的大小

                if (mediaController != null)
                    mediaController.show();
                if (targetState == STATE_PLAYING)
                    start();
            } else if (targetState == STATE_PLAYING)
                start();
        }

	};

	/**
	 * Turns the player's buffering start and end events into Loading(true) and Loading(false).
	 * Other info codes are ignored, and returning true reports every event as handled.
	 */
	MediaPlayer.OnInfoListener infoListener = new MediaPlayer.OnInfoListener()
	{
		@Override
		public boolean onInfo(MediaPlayer mp, int what, int extra)
		{
			if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START)
			{
				// 开始缓冲
				Loading(isLoading = true);
			} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END)
			{
				// 缓冲完成
				Loading(isLoading = false);
			} 
			return true;
		}
	};

	/**
	 * Setting targetState to COMPLETED as well keeps surfaceChanged from calling start again on a
	 * finished video.
	 */
	private MediaPlayer.OnCompletionListener internalCompletionListener = new MediaPlayer.OnCompletionListener()
	{
		public void onCompletion(MediaPlayer mp)
        {
            currentState = STATE_PLAYBACK_COMPLETED;
            targetState = STATE_PLAYBACK_COMPLETED;
            if (mediaController != null)
                mediaController.hide();
            if (onCompletionListener != null)
                onCompletionListener.onCompletion(mp);
        }

	};

	/**
	 * Marks both states ERROR and hides the controller. A repeat error while already in ERROR
	 * returns before reaching errorListener. Returning true tells MediaPlayer the error was
	 * handled, so it does not go on to call the completion listener.
	 */
	private MediaPlayer.OnErrorListener internalErrorListener = new MediaPlayer.OnErrorListener()
	{
		public boolean onError(MediaPlayer mp, int framework_err, int impl_err)
        {
            if (currentState == STATE_ERROR)
                return true;
            currentState = STATE_ERROR;
            targetState = STATE_ERROR;

            if (mediaController != null)
                mediaController.hide();
            if (errorListener != null)
            {
                errorListener.onError(mediaPlayer, framework_err, impl_err);
                return true;
            }
            return true;
        }

	};

    private MediaPlayer.OnBufferingUpdateListener internalBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener()
	{
		public void onBufferingUpdate(MediaPlayer mp, int percent)
		{
			bufferPercentage = percent;

		}
	};

	SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback()
	{
		// On a surface resize, starts playback (after any pending seek) only when a player exists
		// and the last request was to play.
		public void surfaceChanged(SurfaceHolder holder, int format, int w, int h)
        {
            videoWidth = w;
            videoHeight = h;
            boolean isValidState = targetState == STATE_PLAYING;
            boolean hasValidSize = videoWidth == w && videoHeight == h;

            if (mediaPlayer != null && isValidState && hasValidSize)
            {
                if (seekWhenPrepared != 0)
                    seekTo(seekWhenPrepared);
                start();
            }

        }

		// A new surface may be the last missing piece, so openVideo is tried here; it returns
		// early while no URI is set.
		public void surfaceCreated(SurfaceHolder holder)
        {
            surfaceHolder = holder;
            openVideo();
        }

		// Releases the player with clearTargetState true. When a new surface later runs openVideo,
		// the prepared callback sees targetState IDLE and does not start playback on its own.
		public void surfaceDestroyed(SurfaceHolder holder)
        {
            surfaceHolder = null;
            if (mediaController != null)
                mediaController.hide();
            releaseMediaPlayer(true);
        }

	};

	public MyVideoView(Context context)
	{
		super(context);
		this.context = context;
		initVideoView();
	}

	public MyVideoView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
		this.context = context;
		initVideoView();
	}

	public MyVideoView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		initVideoView();
		this.context = context;
	}

	/**
	 * Called from openVideo and from setMediaController, so the controller is wired whichever of
	 * the two happens last. The popup is anchored to the parent view when there is one, otherwise
	 * to this view.
	 */
	private void attachMediaController()
	{
		if ((mediaPlayer != null) && (mediaController != null))
		{
			mediaController.setMediaPlayer(this);
			View anchorView = (getParent() instanceof View) ? (View) getParent()
					: this;
			mediaController.setAnchorView(anchorView);
			mediaController.setEnabled(isInPlaybackState());
		}
	}

	/**
	 * True while a player exists and currentState is anything other than ERROR, IDLE or PREPARING,
	 * for example PREPARED, PLAYING, PAUSED or PLAYBACK_COMPLETED.
	 */
	private boolean isInPlaybackState()
	{
		return ((mediaPlayer != null) && (currentState != STATE_ERROR)
				&& (currentState != STATE_IDLE) && (currentState != STATE_PREPARING));
	}

	/**
	 * Stores the text in the message bundle under "msg", the key the handler reads back for its
	 * toast.
	 */
	void postErrorMessage(String errormsg)
	{
		Message msg = new Message();
		msg.what = MSG_ERROR;
		Bundle data = new Bundle();
		data.putString("msg", errormsg);
		msg.setData(data);
		messageHandler.sendMessage(msg);
	}

	/**
	 * reset and then release free the native player. With clearTargetState false, as openVideo
	 * passes it, a pending start request survives the reopen.
	 */
	void releaseMediaPlayer(boolean clearTargetState)
	{
		if (mediaPlayer != null)
		{
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
			currentState = STATE_IDLE;
			if (clearTargetState)
				targetState = STATE_IDLE;
		}
	}

	private void toggleMediaController()
	{
		if (mediaController.isShowing())
			mediaController.hide();
		else
			mediaController.show();
	}

	/**
	 * Forwards the buffering state to stateChangedListener without a null check, so
	 * setOnVideoStateChangeListener must be called before the first prepare, buffering event,
	 * start, pause or stop.
	 */
	public void Loading(boolean isLoading)
	{
		stateChangedListener.onLoading(isLoading);
	}

	public boolean canPause()
	{
		return canPause;
	}

	public boolean canSeekBackward()
	{
		return canSeekBackward;
	}

	public boolean canSeekForward()
	{
		return canSeekForward;
	}

	/**
	 * Reports 0 once the player is gone, rather than the last stored percentage.
	 */
	public int getBufferPercentage()
	{
		if (mediaPlayer != null)
			return bufferPercentage;
		return 0;
	}

	public int getCurrentPosition()
	{
		if (isInPlaybackState())
			return mediaPlayer.getCurrentPosition();

		return 0;
	}

	public String getCurrentVideoId()
	{
		return currentVideoId;
	}

	/**
	 * Asks the player once and caches the answer in duration; openVideo resets it to -1 for each
	 * new player. Outside a playback state it returns -1, and a cached value of 0 or less means
	 * the player is asked again on the next call.
	 */
	public int getDuration()
	{
		if (isInPlaybackState())
		{
			if (duration > 0)
				return duration;
			else
			{
				duration = mediaPlayer.getDuration();
				return duration;
			}
		} else
		{
			duration = -1;
			return duration;
		}

	}

	public MediaPlayer getMediaPlayer()
	{
		return mediaPlayer;
	}

	/**
	 * Finds a resource id by reflection on the app's generated R class. Each nested class name,
	 * such as "pkg.R$layout", is split at '$' and its second part compared with className; then
	 * the static int field called name is read. Any lookup failure prints a stack trace and
	 * returns 0.
	 */
	public int getResourseIdByName(String className, String name)
	{
		int id = 0;
		try
		{
			Class r = Class.forName(context.getPackageName() + ".R");
			Class[] classes = r.getClasses();
			Class desireClass = null;

			for (int i = 0; i < classes.length; i++)
			{
				if (classes[i].getName().split("\\$")[1].equals(className))
				{
					desireClass = classes[i];
					break;
				}
			}
			if (desireClass != null)
				id = desireClass.getField(name).getInt(desireClass);
		} catch (ClassNotFoundException e)
		{
			e.printStackTrace();
		} catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		} catch (SecurityException e)
		{
			e.printStackTrace();
		} catch (IllegalAccessException e)
		{
			e.printStackTrace();
		} catch (NoSuchFieldException e)
		{
			e.printStackTrace();
		}

		return id;
	}

	/**
	 * Registers surfaceCallback, which drives openVideo and the release of the player, and takes
	 * focus so that onKeyDown receives key events.
	 */
	private void initVideoView()
	{
		videoWidth = 0;
		videoHeight = 0;
		getHolder().addCallback(surfaceCallback);
		getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
		currentState = STATE_IDLE;
		targetState = STATE_IDLE;

	}

	public boolean isPlaying()
	{
		return (isInPlaybackState()) && (mediaPlayer.isPlaying());
	}

	/**
	 * Returns true only when an active network exists and is both connected and in the CONNECTED
	 * state. A missing ConnectivityManager or no active network gives false.
	 */
	final boolean isNetworkAvailable()
	{
		ConnectivityManager conn = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conn == null)
			return false;
		NetworkInfo info = conn.getActiveNetworkInfo();
		if (info == null)
			return false;
		boolean isConnected = (info.isConnected()) && (info.getState()
				== NetworkInfo.State.CONNECTED);
        return isConnected;
	}

	final void openVideo()
	{
		// surfaceCreated and setVideoURI both call this method, so whichever of the two happens
		// second starts the loading.
		if ((videoUri == null) || (surfaceHolder == null))
			return;

		// Asks music apps that listen for this action to pause before the video's audio starts.
		Intent i = new Intent("com.android.music.musicservicecommand");
		i.putExtra("command", "pause");
		context.sendBroadcast(i);

		// Any earlier player is dropped but targetState is kept, so a start requested before this
		// reopen still takes effect on prepare.
		releaseMediaPlayer(false);
        try
        {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(this.internalPreparedListener);
            mediaPlayer.setOnVideoSizeChangedListener(videoSizeChangedListener);
            // duration and bufferPercentage are reset so that no value from the previous video
            // carries over to the new one.
            duration = -1;
            mediaPlayer.setOnCompletionListener(internalCompletionListener);
            mediaPlayer.setOnErrorListener(this.internalErrorListener);
            mediaPlayer.setOnBufferingUpdateListener(this.internalBufferingUpdateListener);
            bufferPercentage = 0;
            mediaPlayer.setDataSource(context, videoUri, headers);
            mediaPlayer.setDisplay(surfaceHolder);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setScreenOnWhilePlaying(true);
            mediaPlayer.setOnInfoListener(this.infoListener);

            // Preparation is asynchronous; internalPreparedListener moves the state on from
            // PREPARING when it completes.
            mediaPlayer.prepareAsync();
            currentState = STATE_PREPARING;
            attachMediaController();
        } catch (IOException e)
		{
			// A failing data source goes through internalErrorListener as what 1
			// (MediaPlayer.MEDIA_ERROR_UNKNOWN), so errorListener hears about it the same way as a
			// playback error.
			Log.w(this.tag, "Unable to open content: " + videoUri, e);
			this.internalErrorListener.onError(mediaPlayer, 1, 0);
			currentState = STATE_ERROR;
			targetState = STATE_ERROR;
			return;

        } catch (IllegalArgumentException e)
        {
            Log.w(this.tag, "Unable to open content: " + videoUri, e);
            this.internalErrorListener.onError(mediaPlayer, 1, 0);
            currentState = STATE_ERROR;
            targetState = STATE_ERROR;
        }

    }

	/**
	 * While a player is ready and a controller is set, keys other than back, volume, menu and the
	 * call keys act on playback. Headset hook and play/pause toggle playing and return true. Media
	 * stop pauses a playing video and shows the controller. Any other key shows or hides the
	 * controller. Every path except the toggle keys ends in super.onKeyDown.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean res = (keyCode == KeyEvent.KEYCODE_BACK)
				|| (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
				|| (keyCode == KeyEvent.KEYCODE_VOLUME_UP)
				|| (keyCode == KeyEvent.KEYCODE_MENU)
				|| (keyCode == KeyEvent.KEYCODE_CALL)
				|| (keyCode == KeyEvent.KEYCODE_ENDCALL) ? false : true;

		if ((isInPlaybackState()) && (res) && (mediaController != null))
		{
			if ((keyCode == KeyEvent.KEYCODE_HEADSETHOOK)
					|| (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE))
			{
				if (mediaPlayer.isPlaying())
				{
					pause();
					mediaController.show();
				} else
				{
					start();
					mediaController.hide();
				}
				return true;
			}
			if ((keyCode == KeyEvent.KEYCODE_MEDIA_STOP)
					&& (mediaPlayer.isPlaying()))
			{
				pause();
				mediaController.show();
			} else
			{
				toggleMediaController();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * getDefaultSize uses the video size only when the spec is UNSPECIFIED. Under AT_MOST or
	 * EXACTLY the parent's size wins, so the layout params set by setVideoSize decide the final
	 * size.
	 */
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

	/**
	 * Returns false, so ACTION_DOWN is not consumed and the rest of the gesture is not delivered
	 * here; each tap therefore toggles the controller once.
	 */
	public boolean onTouchEvent(MotionEvent ev)
    {
        if ((isInPlaybackState()) && (mediaController != null))
            toggleMediaController();
        return false;
    }

	public boolean onTrackballEvent(MotionEvent ev)
    {
        if ((isInPlaybackState()) && (mediaController != null))
        {
            toggleMediaController();
        }
        return false;
    }

    /**
     * targetState becomes PAUSED even if the player is not ready, which cancels a pending start
     * from the prepared callback or from surfaceChanged. The listener is told started=false,
     * paused=true and stopped=false.
     */
    public void pause()
    {
        if ((isInPlaybackState()) && (mediaPlayer.isPlaying()))
        {
            mediaPlayer.pause();
            currentState = STATE_PAUSED;
        }
        targetState = STATE_PAUSED;
        isStarted = false;
        isPaused = true;
        isStopped = false;
        stateChangedListener.onStarted(isStarted);
        stateChangedListener.onPaused(isPaused);
        stateChangedListener.onStopPlayBack(isStopped);
    }

	public void playLocalVideo(boolean islocal)
	{
		localVideo = islocal;
	}

	/**
	 * Seeks at once in a playback state; otherwise it stores msec for the prepared callback or
	 * surfaceChanged to apply.
	 */
	public void seekTo(int msec)
    {
        if (isInPlaybackState())
        {
            mediaPlayer.seekTo(msec);
            seekWhenPrepared = 0;
        } else
            seekWhenPrepared = msec;

    }

	/**
	 * Looks up the downloaded file for vid through SDKUtil. If the file exists, SDKUtil.saveVideo
	 * gets its path and the first character of vid, and then the path is opened as the video URI.
	 * A missing file only shows a toast.
	 */
	public void setLocalVideo(String vid)
	{
		File tmp = SDKUtil.getDownloadFileByVid(vid);
		if (tmp.exists())
		{
			SDKUtil.saveVideo(tmp.getPath(), vid.charAt(0));
			setVideoURI(Uri.parse(tmp.getPath()));
		} else
			Toast.makeText(context, "文件不存在", Toast.LENGTH_LONG).show();
	}

	/**
	 * The indicator starts hidden; a null indicator is stored as given.
	 */
	public void setMediaBufferingIndicator(View bufferingIndicator)
	{
		if (bufferingIndicator != null)
			bufferingIndicator.setVisibility(View.GONE);
		this.bufferingIndicator = bufferingIndicator;
	}

	/**
	 * Hides the previous controller before the swap, then attaches the new one at once if a player
	 * already exists.
	 */
	public void setMediaController(PopupMediaController mediaController)
	{
		if (this.mediaController != null)
			this.mediaController.hide();

		this.mediaController = mediaController;
		attachMediaController();
	}

	/**
	 * Replaces the internal listener that fills bufferPercentage. openVideo registers whichever
	 * listener is set, so the change applies from the next openVideo on.
	 */
	public void setOnBufferingUpdateListener(
			MediaPlayer.OnBufferingUpdateListener paramOnBufferingUpdateListener)
    {
        internalBufferingUpdateListener = paramOnBufferingUpdateListener;
    }

	public void setOnCompletionListener(
			MediaPlayer.OnCompletionListener onCompletionListener)
    {
        this.onCompletionListener = onCompletionListener;
    }

	public void setOnErrorListener(MediaPlayer.OnErrorListener errorListener)
    {
        this.errorListener = errorListener;
    }

	/**
	 * Replaces infoListener, the one that calls Loading on buffering events. Like the buffering
	 * listener, it is registered in openVideo, so the next player gets it.
	 */
	public void setOnInfoListener(MediaPlayer.OnInfoListener infoListener)
    {
        this.infoListener = infoListener;
    }

	public void setOnPreparedListener(OnPreparedListener preparedListener)
    {
        this.preparedListener = preparedListener;
    }

	public void setOnVideoStateChangeListener(
			VideoStateChangedListener videoStateListener)
    {
        this.stateChangedListener = videoStateListener;
    }

	/**
	 * Stores the id for getCurrentVideoId and starts a VideoUrlLoadTask with it.
	 */
	public void setVideoId(String vid)
    {
        currentVideoId = vid;
        VideoUrlLoadTask task = new VideoUrlLoadTask(this);
        String[] vids = new String[] { vid };
        task.execute(vids);
    }

	/**
	 * Loads the id at currentIndex and gives the controller next and previous click listeners over
	 * the same array. currentIndex must lie inside vids, and mediaController is used without a
	 * null check, so setMediaController must come first.
	 */
	public void setVideoIds(String[] vids)
    {
        setVideoId(vids[this.currentIndex]);
        this.mediaController.setPrevNextListeners(
                new NextVideoClickListener(this, vids),
                new PreviousVideoClickListener(this, vids));
    }

	public void setVideoPath(String path)
    {
        setVideoURI(Uri.parse(path));
    }

	/**
	 * Fits a box with aspect ratio videoScale inside the size given to setViewSize and centres it;
	 * rule 13 is CENTER_IN_PARENT. Example: a 1080x720 view (ratio 1.5) and a scale of 2.0 give
	 * 1080 by 540. Before setViewSize the ratio is 0/0, which is NaN, so the comparison fails and
	 * the result is 0x0.
	 */
	public void setVideoSize(float videoScale)
    {
        int videoWidth0 = 0;
        int videoHeight0 = 0;
        if (videoScale > (float) viewWidth / viewHeight)
        {
            videoWidth0 = viewWidth;
            videoHeight0 = (int) (viewWidth / videoScale);
        } else
        {
            videoWidth0 = (int) (viewHeight * videoScale);
            videoHeight0 = viewHeight;
        }

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                videoWidth0, videoHeight0);
        layoutParams.width = videoWidth0;
        layoutParams.height = videoHeight0;
        layoutParams.addRule(13);

        setLayoutParams(layoutParams);
    }

	/**
	 * Same fit as setVideoSize(float), with the ratio taken from a width and height. Example:
	 * 720x1280 in an 800x800 view gives a ratio of 0.5625, below 1.0, so the height is 800 and the
	 * width is (int)(0.5625 × 800) = 450.
	 */
	public void setVideoSize(int videoWidth0, int videoHeight0 )
	{
		float videoScale = (float) videoWidth0 / (float) videoHeight0;
		int newWidth = 0;
		int newHeight = 0;
		if (videoScale > (float) viewWidth / (float) viewHeight)
		{
			newWidth = viewWidth;
			newHeight = (int) ((float) viewWidth / videoScale);
		} else
		{
			newWidth = (int) (videoScale * viewHeight);
			newHeight = viewHeight;
		}

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				newWidth, newHeight);
		layoutParams.width = newWidth;
		layoutParams.height = newHeight;
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		setLayoutParams(layoutParams);
	}

	public void setVideoURI(Uri uri)
    {
        setVideoURI(uri, null);
    }

	/**
	 * Clears any pending seek and opens the new source, or waits for a surface. It then sends
	 * message 1, so error toasts still queued from an earlier source are dropped.
	 */
	public void setVideoURI(Uri uri, Map headers)
    {
        videoUri = uri;
        this.headers = headers;

        seekWhenPrepared = 0;
        openVideo();
        messageHandler.sendEmptyMessage(1);
    }

	/**
	 * Stores the box that both setVideoSize methods fit the video into; call it before them.
	 */
	public void setViewSize(int viewWidth, int viewHeight)
    {
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
    }

	/**
	 * targetState becomes PLAYING even before prepare, so internalPreparedListener or
	 * surfaceChanged starts playback later. The listener is told started=true, paused=false and
	 * stopped=false at once.
	 */
	public void start()
    {
        if (isInPlaybackState())
        {
            mediaPlayer.start();
            currentState = STATE_PLAYING;
        }
        targetState = STATE_PLAYING;
        isStarted = true;
        isPaused = false;
        isStopped = false;

        stateChangedListener.onStarted(isStarted);
        stateChangedListener.onPaused(isPaused);
        stateChangedListener.onStopPlayBack(isStopped);
    }

	/**
	 * Stops and releases the player without a reset and clears both states. With no player,
	 * nothing happens and the listener is not told.
	 */
	public void stopPlayback()
    {
        if (mediaPlayer != null)
        {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            currentState = STATE_IDLE;
            targetState = STATE_IDLE;
            isStarted = false;
            isPaused = false;
            isStopped = true;
            stateChangedListener.onStarted(isStarted);
            stateChangedListener.onPaused(isPaused);
            stateChangedListener.onStopPlayBack(isStopped);
        }

    }

	/**
	 * Callbacks from start, pause and stopPlayback (the first three, always called together) and
	 * from buffering and prepare events (onLoading).
	 */
	public interface VideoStateChangedListener {
		public void onStarted(boolean isStarted);
		
		public void onPaused(boolean isPaused);
		
		public void onStopPlayBack(boolean isStopped);
		
		public void onLoading(boolean isLoading);
	}
}
