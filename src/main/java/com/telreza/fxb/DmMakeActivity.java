/*
 * Builds a DM from three inputs: a primary picture or video shown in addView1, a library item
 * shown in addView2, and the ad text typed into editText. Pickers and detail screens are started
 * through the grandparent activity, so their results arrive there and must be passed on to
 * handleActivityResult, which updates the flags, the views and the lists held in PushApplication.
 * setPreviewEnable re-evaluates the preview button after every result and every text change. When
 * PushApplication.isPublished is set, onResume wipes all of this state, including the shared
 * picture list and the recorded video file, and then clears the flag.
 */
package com.telreza.fxb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.telreza.app.PushApplication;
import com.telreza.common.util.CameraAndAlbum;
import com.telreza.common.util.F;
import com.telreza.common.util.FontManager;
import com.telreza.common.util.ImageUtil;
import com.telreza.common.util.VerificationUtil;
import com.telreza.common.util.VideoUtil;
import com.telreza.listadapter.DmFodderEntity;
import com.homelink.kxd.R;
import com.img.task.PicUtil;

import java.io.File;
import java.util.ArrayList;

public class DmMakeActivity extends BaseActivity implements
		android.view.View.OnClickListener {

	/**
	 * Holds this activity; it is cast back to Activity to reach the grandparent, which starts
	 * every picker and detail screen.
	 */
	private Context context;
	private LayoutInflater inflater;
	private ImageView addView1, addView2;
	/**
	 * Display height in pixels, used only to place the add popup one sixth of the way down the
	 * screen.
	 */
	private int screenHeight;
	
	/**
	 * hasPic and hasVideo are set as a pair so at most one is true after any result; hasFodder
	 * becomes true only once a library image exists on disk; all three gate setPreviewEnable.
	 */
	private boolean hasPic,hasVideo,hasFodder;
	/**
	 * -1 means nothing chosen, 1 a picture, 0 a video; it also decides which detail screen the
	 * first slot opens and is sent to the preview screen.
	 */
	private int addType = -1;
	private DmFodderEntity entity;
	
	private EditText editText;
	private Button previewBtn;

	/**
	 * Compared against resultCode, not requestCode: 1002 is the success result expected from the
	 * video recorder and the library screen.
	 */
	private static final int REQUEST_PUBLISH_CODE = 1002;
	/**
	 * Request code shared by the library screen and both detail screens; their resultCode (1002,
	 * 1003 or 1004) tells the branches apart.
	 */
	private static final int REQUEST_DMSOURCE_CODE = 1001;
	/**
	 * Local path of the chosen library image, built from the last segment of the returned URL.
	 */
	private String dmFodderPath;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dm_make);
		// initView must run before initListener, because the listeners attach to the views it
		// looks up; initData only fills screenHeight.
		initView();
		initData();
		initListener();
		FontManager.changeFonts(this);
	}

	@Override
	void initView() {
		this.context = this;
		this.inflater = LayoutInflater.from(this);
		this.addView1 = (ImageView) findViewById(R.id.iv_dm_make_add1);
		this.addView2 = (ImageView) findViewById(R.id.iv_dm_make_add2);
		this.previewBtn = (Button) findViewById(R.id.btn_dm_make_preview);
		this.editText = (EditText) findViewById(R.id.dm_make_guangg);
		
	}

	@Override
	void initData() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		this.screenHeight = dm.heightPixels;
	}

	@Override
	void initListener() {
		this.addView1.setOnClickListener(this);
		this.addView2.setOnClickListener(this);
		this.editText.addTextChangedListener(textWather);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.iv_dm_make_add1:
			// When the first slot already holds a video or a picture, a tap opens that media's
			// detail screen; otherwise the add popup is shown.
			if (this.addType==0&&hasVideo) {
				Intent intent= new Intent(this, DmMakeVideoDetailActivity.class);
				((Activity)this.context).getParent()
				.getParent().startActivityForResult(intent,REQUEST_DMSOURCE_CODE);
			}
			else if (this.addType==1&&hasPic) {
				Intent intent= new Intent(this, DmMakePicDetailActivity.class);
				((Activity)this.context).getParent()
				.getParent().startActivityForResult(intent,REQUEST_DMSOURCE_CODE);
			}
			else {
				showAddDlg(v);
			}
			break;

		case R.id.iv_dm_make_add2:
			Intent intent = new Intent(this.context, DmSourceActivity.class);
			// With no library item chosen yet, the shared selection index is reset to -1 before
			// the library screen opens.
			if (!this.hasFodder) {
				PushApplication.getInstance().dmSourcePosition = -1;
			}
			((Activity)this.context).getParent()
			.getParent().startActivityForResult(intent,REQUEST_DMSOURCE_CODE);
			break;
		}
	}

	/**
	 * Select Source Pic Dialog
	 * 
	 * @param parent
	 */
	public void showAddDlg(View parent) {
		final View view = inflater.inflate(R.layout.pop_take_pic, null, false);
		// Reveals the video row of the shared take-picture layout, which this screen uses
		// alongside camera and album.
		view.findViewById(R.id.ll_video).setVisibility(View.VISIBLE);
		final PopupWindow pw = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		pw.setFocusable(true);
		// The popup is given a background so the back key and outside touches dismiss it.
		pw.setBackgroundDrawable(new BitmapDrawable()); // 响应onKey
		Button btnTakeVideo = (Button) view.findViewById(R.id.BtnTakeVideo);
		btnTakeVideo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pw.dismiss();
				Intent intent = new Intent(DmMakeActivity.this,
						RecordVideo2Activity.class);
				((Activity) context).getParent().getParent()
						.startActivityForResult(intent, 5);
			}
		});
		Button btnTakePic = (Button) view.findViewById(R.id.BtnTakePic);
		btnTakePic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CameraAndAlbum.GetCamera(((Activity)context).getParent().getParent(), true);
				pw.dismiss();
			}
		});
		Button btnAlbum = (Button) view.findViewById(R.id.BtnAlbum);
		btnAlbum.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CameraAndAlbum.GetAlbum(((Activity)context).getParent().getParent());
				pw.dismiss();
			}
		});
		// 取消相机 Button Listener
		Button btnCancel = (Button) view.findViewById(R.id.BtnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pw.dismiss();
			}
		});
		// On a 1920-pixel-high screen the popup is drawn 320 pixels below the top, centred
		// horizontally.
		pw.showAtLocation(parent, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0,
				screenHeight / 6);
	}
//	Resume
	@Override
	public void onResume() {
		// Runs only once after publishing: every field, both slot images, the text and the shared
		// lists go back to the empty state, then the flag is cleared.
		if (PushApplication.isPublished) {
			//reset parameter
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.add_pic);
			if(bitmap!=null){
				addView1.setImageBitmap(bitmap);
				addView2.setImageBitmap(bitmap);
			}
			editText.setText("");			
			addType = -1;		
			
			hasPic = false;
			hasVideo = false;
			hasFodder = false;
			entity = null;
			dmFodderPath = null;
			
			PushApplication.getInstance().dmSourcePosition = -1;
			//clear pic list
			if (PushApplication.getInstance().dmMakePicList!=null) {
				PushApplication.getInstance().dmMakePicList.clear();
			}
			// The recorded video always uses this fixed file name, so deleting it discards the
			// previous recording.
			File file = new File(F.DMMAKE_VIDEO_PATH+"VID_DM_MAKE.mp4");
			if(file.exists()){
				file.delete();
			}
			// An empty string always disables the preview button.
			this.setPreviewEnable("");
			PushApplication.isPublished = false;
		}
	}
	
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {

		// Cancelled results change nothing, not even the preview button.
		if (resultCode == RESULT_CANCELED)
			return;
		// The camera photo is read from a fixed temp file rather than from data, which is why this
		// branch sits before the data null check.
		if (requestCode == 1) {
			Bitmap photo;
			photo = PicUtil
					.getSmallBitmap(F.CAMERA_PATH + "temp.jpg");
			if (photo != null) {
				// Each saved picture is named from the current millisecond time and appended to
				// the shared list that the picture detail screen edits.
				String imgName = System.currentTimeMillis()+".png";
				F.SaveToFile(F.APP_PATH, "DmMake/Pic/"+imgName, photo);
				addView1.setImageBitmap(photo);
				addType = 1;
				hasPic = true;
				hasVideo = false;
				PushApplication.getInstance().dmMakePicList.add(imgName);
			}
			this.setPreviewEnable(this.editText.getText().toString());
		}
		if (data != null) {
			/*
			 * 录制视频回传
			 */
			if (requestCode == 5 && resultCode == REQUEST_PUBLISH_CODE) {
				// The recorder writes to the same fixed file, so the thumbnail is taken from it
				// and scaled to 50 by 50.
				Bitmap bitmap = VideoUtil.createVideoThumbnail(
						F.DMMAKE_VIDEO_PATH
								+ "VID_DM_MAKE.mp4");
				if (bitmap != null) {
					addView1.setImageBitmap(ImageUtil.zoomPic(bitmap, 50, 50));
					PushApplication.getInstance().dmMakeVideo = "VID_DM_MAKE.mp4";
					addType = 0;
					hasVideo = true;
					hasPic = false;
				}
			}
			if (requestCode == 2) {
				// Album results carry a content URI that is resolved to a file path before
				// decoding.
				String path = CameraAndAlbum.getPath(context, data.getData());
				Bitmap photo;
				photo = PicUtil.getSmallBitmap(path);
				if (photo != null) {
					String imgName = System.currentTimeMillis()+".png";
					F.SaveToFile(F.APP_PATH, "DmMake/Pic/"+imgName, photo);
					addView1.setImageBitmap(photo);
					addType = 1;
					hasPic = true;
					hasVideo = false;
					PushApplication.getInstance().dmMakePicList.add(imgName);
				}
			}
			if (requestCode == 3) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					// Request 3 returns the bitmap itself in the "data" extra rather than a file.
					Bitmap photo = (Bitmap) bundle.getParcelable("data");
					if (photo != null) {
						String imgName = System.currentTimeMillis()+".png";
						F.SaveToFile(F.APP_PATH, "DmMake/Pic/"+imgName, photo);
						addView1.setImageBitmap(photo);
						addType = 1;
						hasPic = true;
						hasVideo = false;
						PushApplication.getInstance().dmMakePicList.add(imgName);
					}
				}
			}
			/*
			 * 点击素材库之选回传
			 * RequestCode 为 1001，resultCode为1002
			 */
			if (requestCode == REQUEST_DMSOURCE_CODE&&resultCode == REQUEST_PUBLISH_CODE) {
				// Only the file name is kept: for "a/b/c.jpg" the path becomes
				// DMMAKE_FODDER_PIC_PATH plus "c.jpg", and hasFodder is set only if that file
				// exists.
				String imgPath=data.getStringExtra("imgUrl");
				String [] paths=imgPath.split("/");
				this.dmFodderPath="";
				// The entity is replaced on every library result and is sent unchanged to the
				// preview screen.
				entity = (DmFodderEntity) data.getSerializableExtra("entity");
				if(paths!=null&&paths.length>0){					
					this.dmFodderPath=F.DMMAKE_FODDER_PIC_PATH+paths[paths.length-1];
					File file = new File(this.dmFodderPath);          
					if(file.exists()){
						Bitmap bitmap = ImageUtil.decodeSampledBitmapFromResource(this.dmFodderPath, 80, 80);
						addView2.setImageBitmap(bitmap);
						this.hasFodder = true;
					}
				}
			}
			/**
			 * RequestCode 为 1001，resultCode为1003
			 */
			if (requestCode == REQUEST_DMSOURCE_CODE&&resultCode == 1003) {
				ArrayList<String> picList=PushApplication.getInstance().dmMakePicList;
				// After the picture detail screen edits the list, a single empty entry counts as
				// no pictures at all.
				if (picList.size()==1&&VerificationUtil.verificationIsEmptyStr(picList.get(0))) {
					picList.clear();
				}
				if (picList.size()>0) {
					// remove("") drops the first empty-string entry; the newest remaining picture
					// is then shown, sampled down to about 80 by 80.
					picList.remove("");
					String pic=picList.get(picList.size()-1);
					Bitmap bitmap=ImageUtil.decodeSampledBitmapFromResource(F.DMMAKE_PIC_PATH+pic, 80, 80);
					addView1.setImageBitmap(bitmap);
				}
				else {
					Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
							R.drawable.add_pic);
					if(bitmap!=null){
						addView1.setImageBitmap(bitmap);
					}	
					// With no pictures left the slot reverts to the placeholder and both media
					// flags are cleared.
					addType = -1;
					hasPic = false;
					hasVideo = false;
				}
			}
			/**
			 * RequestCode 为 1001，resultCode为1004
			 */
			if (requestCode == REQUEST_DMSOURCE_CODE&&resultCode == 1004) {
				String video=PushApplication.getInstance().dmMakeVideo;
				// After the video detail screen, an empty dmMakeVideo means the video was removed,
				// so the slot is reset.
				if (VerificationUtil.verificationIsEmptyStr(video)) {
					Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
							R.drawable.add_pic);
					if(bitmap!=null){
						addView1.setImageBitmap(bitmap);
					}					
					addType = -1;
					hasPic = false;
					hasVideo = false;
				}
			}
			// Applies to every result that carried data; the camera branch repeats this call
			// because it does not need data.
			this.setPreviewEnable(this.editText.getText().toString());
		}
	}
	
	private TextWatcher textWather = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Re-checks the button on every keystroke, with the current flags and the new text.
			setPreviewEnable(s+"");
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};
	
	/**
	 * set previewButton if you can click
	 * @param s
	 */
	private void setPreviewEnable(String s){
		// Example: text "sale", a library image chosen and hasPic true gives an enabled yellow
		// button; clearing the text turns it grey and disabled again.
		if (VerificationUtil.verificationIsEmptyStr(s.toString())||(!this.hasFodder)
				||(!this.hasPic&&!this.hasVideo)) {
			this.previewBtn.setEnabled(false);
			this.previewBtn.setBackgroundColor(getResources().getColor(R.color.common_btn_grey));
		}
		else {
			this.previewBtn.setEnabled(true);
			this.previewBtn.setBackgroundColor(getResources().getColor(R.color.common_btn_yellow));
		}
	}
	
	public void onReturnListClick(View v){
		Intent intent= new Intent(this, ZzDmDistributeActivity.class);
		startActivity(intent);
	}
	
	public void onPreviewClick(View v){
		Intent intent= new Intent(this, ZzDmPreview1Activity.class);
		// The preview receives everything it needs to render: the library entity, the ad text
		// under "ggy", the media type and the library image path.
		intent.putExtra("entity", entity);
		intent.putExtra("ggy", this.editText.getText().toString());
		intent.putExtra("addType", addType);
		intent.putExtra("dmFodderPath", this.dmFodderPath);
		startActivity(intent);
	}
}
