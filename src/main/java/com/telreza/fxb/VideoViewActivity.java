/*
 * Plays one video full screen in landscape, either from a local path or from a remote stream found
 * by id; both come from the starting intent's extras. A looping loading animation covers the
 * screen until the player reports it is prepared. Then playback starts, the media controller stays
 * shown and the overlay is hidden. For a remote id, LoadUserJsonTask checks the account against
 * the PolyvSDKClient readtoken and then starts LoadVideoJsonTask, which picks an HLS or MP4
 * address and hands it to the VideoView on the UI thread. Any failed check shows a toast and
 * finishes the activity.
 */
package com.telreza.fxb;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.easefun.polyvsdk.PolyvSDKClient;
import com.easefun.polyvsdk.SDKUtil;
import com.homelink.kxd.R;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoViewActivity extends Activity implements View.OnTouchListener, MediaPlayer.OnCompletionListener{
	private String localPath;
	private String hash;

	private MediaController mediaController;
	private VideoView videoView;
	/**
	 * Playback position in milliseconds, saved in onPause and used by onResume to seek back.
	 */
	private int stopPosition;
	boolean playing;
	int leftTime;
	/**
	 * Set true together with playing in onPrepared; onResume clears both until the player is
	 * prepared again.
	 */
	private boolean prepared; 
	
	private ImageView mImageView = null;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The layout is looked up by name through reflection, so a wrong name gives id 0 rather
		// than a compile error.
		setContentView(getResourseIdByName("layout", "video_view"));
		
		initStatusStyle(R.color.common_btn_yellow);
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		
		videoView = (VideoView) findViewById(getResourseIdByName("id","videoView"));
		
		// Extras may be missing, and getString can return null, so both values are checked for
		// null and empty before use.
		Bundle b = getIntent().getExtras();
		String path = "";
		String vid = "";
		if(b != null){
			path = b.getString("path");
			vid = b.getString("vid");
		}
		mImageView = (ImageView) findViewById(getResourseIdByName("id", "imageLoading"));
		mImageView.setBackgroundColor(getResources().getColor(android.R.color.black));
		mImageView.setImageResource(getResourseIdByName("drawable", "big_image_loading"));
		mImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		// The animation is started in a posted Runnable so it runs once the view is attached; the
		// cast requires big_image_loading to be an AnimationDrawable.
		mImageView.post(new Runnable() {
			
			@SuppressLint("NewApi")
			@Override
			public void run() {
				AnimationDrawable mAnimationDrawable = (AnimationDrawable)mImageView.getDrawable();
				mAnimationDrawable.start();
			}
		});
		// If both path and vid are given, the local URI is set first and the vid lookup may later
		// replace it and clear playLocal.
		if (path != null && path.length() > 0) {
			playLocal = true;
			localPath = path;
			SDKUtil.saveVideo(path, '0');
			videoView.setVideoURI(Uri.parse(path));
		}
		if (vid != null && vid.length() > 0) {
			new LoadUserJsonTask().execute(vid);
		}
				
		mediaController = new MediaController(this);
		mediaController.setAnchorView(videoView);
		videoView.setMediaController(mediaController);
		// Playback begins only here, once the player has buffered enough to report it is prepared.
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				if (playLocal) {
					SDKUtil.saveVideo(localPath, '0');
				}
				videoView.start();
				// A timeout of 0 keeps the controller on screen until it is hidden explicitly.
				mediaController.show(0);
				mImageView.setVisibility(View.GONE);
				playing = true;
				prepared = true;
			}
		});
		videoView.setOnTouchListener(this);
		videoView.setOnCompletionListener(this);
	}

	protected void initStatusStyle(int color){
	    // Translucent status bars need API 19, so older devices keep the default status bar.
	    if (android.os.Build.VERSION.SDK_INT >= 19) {
	        setTranslucentStatus(true);
	        SystemBarTintManager tintManager = new SystemBarTintManager(this);
	        tintManager.setStatusBarTintEnabled(true);
	        tintManager.setStatusBarTintResource(color);
	    }
	}
	
	@TargetApi(19)
	private void setTranslucentStatus(boolean on) {
	    Window win = getWindow();
	    WindowManager.LayoutParams winParams = win.getAttributes();
	    final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
	    if (on) {
	        // Only the translucent-status bit is changed; the other window flags are kept.
	        winParams.flags |= bits;
	    } else {
	        winParams.flags &= ~bits;
	    }
	    win.setAttributes(winParams);
	}

	@Override
	public void onPause() {
		super.onPause();
		// The position is read before pausing so that onResume can seek back to it.
		stopPosition = videoView.getCurrentPosition();
		videoView.pause();
		playing = false;
	}

	@Override
	public void onResume() {
		// onResume also runs on first start, when stopPosition is still 0, so playback is asked to
		// begin at the start.
		playing = false;
		prepared = false;
		super.onResume();
		videoView.seekTo(stopPosition);
		videoView.start();
	}
	
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		// The activity always reports RESULT_OK with an empty intent, however playback went.
		setResult(RESULT_OK, intent);
		finish();
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		mediaController.show(0);
		// Returning true consumes the touch, so every tap on the video only brings the controller
		// back.
		return true;
	}
	

	/**
	 * True only while the source is a local file; onPrepared checks it before calling
	 * SDKUtil.saveVideo again.
	 */
	private boolean playLocal;
	class LoadUserJsonTask extends AsyncTask<String, Void, String> {
		
		
		@Override
		protected String doInBackground(String... args) {
			try {
				// Only the first ten characters of the vid go to loadUserJson; the full vid is
				// passed on to LoadVideoJsonTask.
				JSONObject userObject = SDKUtil.loadUserJson(args[0].substring(0, 10));
				// Stored in a field because LoadVideoJsonTask needs it later to build the HLS
				// address.
				hash = userObject.getString("hash");
				String readtoken = userObject.getString("readtoken");
				// Toasts and finish must run on the main thread, so every outcome reached in this
				// background method is posted through runOnUiThread.
				if (!PolyvSDKClient.getInstance().getReadtoken().equals(readtoken)) {
					runOnUiThread(new Runnable(){
						@Override
						public void run() {
							Toast.makeText(VideoViewActivity.this, "readtoken不可用", Toast.LENGTH_SHORT).show();
							finish();
						}
					});
				} else {
					boolean outflow = userObject.getBoolean("outflow");
					boolean timeoutflow = userObject.getBoolean("timeoutflow");
					if (outflow || timeoutflow) {
						runOnUiThread(new Runnable(){
							@Override
							public void run() {
								Toast.makeText(VideoViewActivity.this, "服务不可用", Toast.LENGTH_SHORT).show();
								finish();
							}
						});
					} else {
						// The video lookup is started only after the readtoken and flow checks
						// pass, so the two requests always run in that order.
						new LoadVideoJsonTask().execute(args[0]);
					}
				}
			} catch (JSONException e) {
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						Toast.makeText(VideoViewActivity.this, "服务不可用", Toast.LENGTH_SHORT).show();
						finish();
					}
				});
				e.printStackTrace();
			}
			return null;
		}
	}
	
	class LoadVideoJsonTask extends AsyncTask<String, Void, String> {
		
		
		@Override
		protected String doInBackground(String... args) {
			try {
				JSONObject videoObject = SDKUtil.loadVideoJson(args[0]);
				final String hlsIndex = videoObject.getString("hlsIndex");
				final JSONArray mp4 = videoObject.getJSONArray("mp4");
				int seed = videoObject.getInt("seed");
				int status = videoObject.getInt("status");
				// Any status below 60 is treated as not playable, and the activity closes.
				if (status < 60) {
					runOnUiThread(new Runnable(){
						@Override
						public void run() {
							Toast.makeText(VideoViewActivity.this, "视频不可播放", Toast.LENGTH_SHORT).show();
							finish();
						}
					});
				} else {
					if (seed == 1) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The hash is inserted after the hlsIndex segment, for example
								// ".../hlsIndex/abc.m3u8" becomes ".../hlsIndex/<hash>/abc.m3u8".
								String slink = hlsIndex.replaceAll("hlsIndex/", "hlsIndex/" + hash + "/");
								videoView.setVideoURI(Uri.parse(slink));
							}
						});
					} else {
						runOnUiThread(new Runnable() {	
							@Override
							public void run() {
								try {
									// Only the first entry of the mp4 array is played.
									videoView.setVideoURI(Uri.parse(mp4.get(0).toString()));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
					}
					// Cleared so that onPrepared no longer treats the stream as a local file.
					playLocal = false;
					
				}
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						Toast.makeText(VideoViewActivity.this, "视频不可播放", Toast.LENGTH_SHORT).show();
						finish();
					}
				});
			}
			return null;
		}
	}

	/**
	 * Reads resource ids by reflection from the nested classes of the app package's R. Each class
	 * name, such as "<package>.R$layout", is split at "$", and the part "layout" is compared with
	 * className. Returns 0 if the class or the field is not found.
	 */
	public int getResourseIdByName(String className, String name) {
		int id = 0;
		try {
			Class<?>[] classes = Class.forName(getPackageName() + ".R").getClasses();
			Class<?> desireClass = null;

			for (int i = 0; i < classes.length; ++i) {
				if (classes[i].getName().split("\\$")[1].equals(className)) {
					desireClass = classes[i];
					break;
				}
			}

			if (desireClass != null) {
				// The fields are static, so the object passed to getInt is ignored.
				id = desireClass.getField(name).getInt(desireClass);
			}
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

	@Override
	public void onCompletion(MediaPlayer mp) {
		System.out.println("video end");
		// When playback ends, the video is rewound to 1 ms without restarting it; the controller
		// can then be used to play it again.
		videoView.seekTo(1);
	}
}
