/*
 * Plays the one recorded DM video, stored as `VID_DM_MAKE.mp4` under `F.DMMAKE_VIDEO_PATH`, on a
 * SurfaceView, and can delete it. A tap on play hides the play and cover images and reads the
 * camera's supported preview sizes. It then builds a MediaPlayer and prepares it synchronously.
 * `onPrepared` sets the surface size and starts playback, and `onCompletion` shows the play button
 * again. Every exit finishes with result code 1004, and deleting also clears `dmMakeVideo` on the
 * application.
 */
package com.telreza.fxb;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.telreza.app.PushApplication;
import com.telreza.common.util.F;
import com.telreza.common.util.FontManager;
import com.telreza.common.util.L;
import com.homelink.kxd.R;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * 自制DM单-视频信息页面
 */
public class DmMakeVideoDetailActivity extends BaseActivity implements
		OnClickListener,MediaPlayer.OnBufferingUpdateListener,MediaPlayer.OnCompletionListener,OnPreparedListener, SurfaceHolder.Callback  {
	/**
	 * Hidden when playback starts and shown again by `onCompletion`, so the user can replay.
	 */
	private ImageView playView;//播放按钮  
	private ImageView defaultView;//默认图  
	/**
	 * A new player is created on each play tap; only `onDestroy` releases it.
	 */
	private MediaPlayer mediaPlayer;  
	
    private SurfaceView surfaceView;// 视频显示  
    private SurfaceHolder surfaceHolder;  
    private int videoWidth;  
    private int videoHeight;  
    
	private Context context;
	private LayoutInflater inflater;
	private ImageButton imgBtnLeft;
    private TextView titleTextView; 

	private Camera camera;//相机 
	private Camera.Parameters			cameraParams;
	
	//分辨率列表
    private boolean isVideoSizeSupport = true;
    /**
     * Index k holds the width and height of the camera's k-th supported preview size. Only index 0
     * is read, in `onPrepared`.
     */
    private SparseIntArray widthArray = new SparseIntArray();
    private SparseIntArray heightArray = new SparseIntArray();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_dm_make_video);
        initStatusStyle(R.color.common_btn_yellow);
		initView();
		initData();
		initListener();
		FontManager.changeFonts(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	void initView() {
		this.context = this;
		this.inflater = LayoutInflater.from(this);
		this.titleTextView = (TextView) findViewById(R.id.tv_main_title_bar);
		this.imgBtnLeft = (ImageButton) findViewById(R.id.imageBtn_left);
		this.playView = (ImageView) findViewById(R.id.dm_make_play);  
		this.defaultView = (ImageView) findViewById(R.id.btn_dm_make_default_img);

		this.surfaceView = (SurfaceView) this.findViewById(R.id.btn_dm_make_surface);  
		this.surfaceHolder = this.surfaceView.getHolder();  
		// The surface callbacks below only log, so playback does not wait for the surface to be
		// created.
		this.surfaceHolder.addCallback(this);  
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);  
	}

	@Override
	void initData() {
		PushApplication.setReturnIcon(DmMakeVideoDetailActivity.this, this.imgBtnLeft);
		this.titleTextView.setText("自制DM单拓客");
	}

	@Override
	void initListener() {
	}

	@SuppressWarnings("deprecation")
	public void onPlayClick(View view)
	{
		playView.setVisibility(View.GONE);
		defaultView.setVisibility(View.GONE);
		surfaceView.setVisibility(View.VISIBLE);

		// The sizes must be read before `playVideo`, because `onPrepared` depends on `widthArray`,
		// `heightArray` and `isVideoSizeSupport`.
		initFixSize();
		// A missing or unreadable video file only prints a stack trace; the surface stays visible
		// and nothing plays.
		try {
			this.playVideo();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void initFixSize()
	{
        // This opens the default camera on every play tap and releases it once its parameters are read.
        camera = Camera.open();
        // `cameraParams` outlives the released camera, and only its preview size list is used
        // afterwards.
        cameraParams = camera.getParameters();
        camera.release();
        camera = null;
        List<Size> tempList = cameraParams.getSupportedPreviewSizes(); 	//事先得到支持的尺寸
        if(tempList != null && tempList.size() > 0){
        	// Each size is written at its list index. A later tap overwrites the same keys, so
        	// index 0 always holds the current first size.
        	for(int k = 0; k < tempList.size(); k++){
        		widthArray.put(k, tempList.get(k).width);
        		heightArray.put(k, tempList.get(k).height);
        	}
        }else{
        	isVideoSizeSupport = false;
        }
	}
	
    //页面按钮监听事件
  	@Override
  	public void onClick(View v) {
  		
  	}

	/**
	 * 视频返回拓客DM单
	 */
	public void onReturnClick(View v){
		Intent intent = new Intent();
		setResult(1004, intent);
		finish();
	}
    
    public void onLeftButton(View v){
    	Intent intent = new Intent();
    	setResult(1004, intent);
    	finish();
    }

	public void onDeleteClick(View v) {
		// Uses the same fixed path that `playVideo` plays, so one file is the whole video state.
		// Clearing `dmMakeVideo` lets other screens see that no video is present.
		File file = new File(F.DMMAKE_VIDEO_PATH+"VID_DM_MAKE.mp4");
        if (file.exists()) {
            file.delete();
        } 
		PushApplication.getInstance().dmMakeVideo = "";
		Intent intent = new Intent();
    	setResult(1004, intent);
    	finish();
	}
    
	private void playVideo() throws IllegalArgumentException, IllegalStateException,  
        IOException {  
		this.mediaPlayer = new MediaPlayer();  
		// The data source must be set before `setDisplay` and `prepare`, following the MediaPlayer
		// state order.
		mediaPlayer.setDataSource(F.DMMAKE_VIDEO_PATH+"VID_DM_MAKE.mp4");  
		  
		mediaPlayer.setDisplay(surfaceHolder);  //设置预览的SurfaceHolder
		mediaPlayer.prepare();  
		
		mediaPlayer.setOnBufferingUpdateListener(this);  
		mediaPlayer.setOnCompletionListener(this);  
		mediaPlayer.setOnPreparedListener(this);  
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);  
		L.i("mplayer", ">>>play video");
	}
	
	@Override   
	public void surfaceChanged(SurfaceHolder holder, int format, int width,  
	        int height)   
	{  
		L.i("cat", ">>>surface changed"); 
	}  
	  
	@Override  
	public void surfaceCreated(SurfaceHolder holder) {  
		L.i("cat", ">>>surface created"); 
	}  
	  
	/** 
	* SurfaceView销毁 
	*/  
	@Override 
	public void surfaceDestroyed(SurfaceHolder holder) {  
		L.v("mplayer", ">>>surface destroyed"); 
	}
	
	/** 
	* 在缓冲了一部分数据播放的时候执行 
	* @param arg0 
	* @param bufferingProgress 
	*/  
	@Override 
	public void onBufferingUpdate(MediaPlayer arg0, int bufferingProgress) {  
		L.v("mplayer", bufferingProgress + "");
	}  
	  
	/** 
	* 在播放完毕被回调 
	* @param arg0 
	*/  
	@Override 
	public void onCompletion(MediaPlayer arg0) {  
		playView.setVisibility(View.VISIBLE);
	}  

	/** 
	* 在MediaPlayer处于可以播放的状态下执行 
	* @param arg0 
	*/  
	@Override 
	public void onPrepared(MediaPlayer arg0) {
		if(isVideoSizeSupport){
			// Example: if the camera lists 1280×720 first, the surface is fixed at 1280×720
			// whatever the video's own size.
			surfaceHolder.setFixedSize(widthArray.get(0), heightArray.get(0));
			mediaPlayer.start();
		}else{
			videoWidth = mediaPlayer.getVideoWidth();  
			videoHeight = mediaPlayer.getVideoHeight();
			  
			// The video's own size serves only as a check here. If either dimension is 0 (no video
			// track reported), playback does not start and the play button stays hidden.
			if (videoHeight != 0 && videoWidth != 0) {  
				surfaceHolder.setFixedSize(1920, 1080);  
				mediaPlayer.start();  
			}
		}
	}
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
        // Releasing the player frees its decoder and surface binding; the field is set to null so
        // no released player is used again.
        if (mediaPlayer != null) {  
        	mediaPlayer.release();  
        	mediaPlayer = null;  
        }  
        
		if (camera != null) {		//释放相机
			camera.lock();
			camera.release();
		}  
    }

}
