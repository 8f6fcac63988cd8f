/*
 * Shows the photos of a self-made DM sheet in a grid and lets the user view, delete or add them;
 * the grid and this activity share the name list `PushApplication.getInstance().dmMakePicList`.
 * The list holds photo file names plus at most one empty string, which marks the "add" cell.
 * Tapping a named cell opens a full-screen preview with a delete button. Tapping the empty cell
 * opens a camera/album chooser, and `onActivityResult` stores the new image and updates the list.
 * Leaving through the back key or the left button finishes with result code 1003.
 */
package com.telreza.fxb;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.telreza.app.PushApplication;
import com.telreza.common.util.CameraAndAlbum;
import com.telreza.common.util.F;
import com.telreza.common.util.FontManager;
import com.telreza.common.util.ImageUtil;
import com.telreza.common.util.VerificationUtil;
import com.telreza.listadapter.DmMakePicAdapter;
import com.homelink.kxd.R;
import com.img.task.PicUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * 自制DM单-拍照/照片信息页面
 */
public class DmMakePicDetailActivity extends BaseActivity implements OnClickListener {
	/**
	 * Used by `showDlg` and `showNameInputDlg` to inflate the popup layouts.
	 */
	private LayoutInflater inflater;
    private GridView gridView;
    private DmMakePicAdapter adapter;
    private Context context;
    /**
     * Holds only the preview popup from `showDlg`, so that `onClick` can dismiss it after a delete
     * or an image tap; the chooser popup uses its own local variable.
     */
    private PopupWindow pw;
    private ImageButton imgBtnLeft;
    private TextView titleTextView; 
    /**
     * Screen size in pixels, filled by `initData`. It sizes the adapter's cells and the preview
     * bitmap, and sets the chooser popup's offset.
     */
    private int screenWidth;
    private int screenHeight;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sc_commis_pics);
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
		this.gridView = (GridView) findViewById(R.id.gv_zc_sc_pics);
	}

	@Override
	void initData() {
		// The metrics must be read before `setAdapter`, because the adapter is built with
		// `screenWidth`.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		this.screenWidth = dm.widthPixels;
		this.screenHeight = dm.heightPixels;
		PushApplication.setReturnIcon(DmMakePicDetailActivity.this, imgBtnLeft);
		this.titleTextView.setText("自制DM单拓客");
		setAdapter();
	}

	@Override
	void initListener() {
	}

	//设置DM单图片Adapter
	private void setAdapter(){
		// The adapter gets the application's list object itself, not a copy made here. Every add
		// or remove in this class therefore changes what the grid shows once
		// `notifyDataSetChanged` is called. The adapter also gets `onClickListener`, so cell taps
		// go to the preview or the chooser.
		this.adapter = new DmMakePicAdapter(context, PushApplication.getInstance().dmMakePicList, inflater, onClickListener, screenWidth);
        gridView.setAdapter(adapter);
	}
	
	public void onLeftButton(View v){
    	Intent intent = new Intent();
    	// Both exit paths send back the same code with an empty intent, so the caller cannot tell
    	// the back key from the title-bar button.
    	setResult(1003, intent);
    	finish();
    }
	
	@Override
	public void onBackPressed(){
		Intent intent = new Intent();
    	setResult(1003, intent);
    	finish();
	}
	
	//图片信息浏览页面按钮监听事件
	OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// A cell's tag is its file name. A null or empty tag marks the placeholder cell, so
			// that tap opens the chooser instead of the preview.
			if(v.getTag()!=null && !VerificationUtil.verificationIsEmptyStr(v.getTag().toString())){
				showDlg(v);
			}else{
				showNameInputDlg(v);
			}
		}
	};
	
	//图片页面按钮监听事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_zc_sc_picdetail_del://删除图片
			// The tag was copied from the tapped grid cell in `showDlg`, so this is the file name
			// being previewed.
			String picName = ""+v.getTag();
			File file = new File(F.DMMAKE_PIC_PATH+picName);
	        if (file.exists()) {
	            file.delete();
	        } 
			
			ArrayList<String> picNameList = PushApplication.getInstance().dmMakePicList;
			if(picNameList!=null && picNameList.size()>0){
				// The placeholder is added again only if the name was actually removed and no
				// placeholder exists yet. Example: five photos and no placeholder; deleting one
				// leaves four names plus `""`, so the add cell shows again.
				if(picNameList.remove(picName) && !picNameList.contains("")){
					picNameList.add("");
				}
			}
			
			if(pw!=null && pw.isShowing()){
				pw.dismiss();
			}
			
			// Called after the popup closes so the grid redraws without the deleted name.
			adapter.notifyDataSetChanged();
			
			break;
		case R.id.iv_zc_sc_picdetail:
			// Tapping the preview image only closes the preview; nothing in the list changes.
			if(pw!=null && pw.isShowing()){
				pw.dismiss();
			}
			
			break;
		}
	}

	//图片浏览页面
	public void showDlg(View v) {
	      // Every click in this layout goes to the activity's own `onClick`, which tells delete
	      // from image taps by view id.
	      final View view = inflater.inflate(R.layout.commis_pic_detail, null, false);
	      final View tvdel = view.findViewById(R.id.tv_zc_sc_picdetail_del);
	      final ImageView iv = (ImageView)view.findViewById(R.id.iv_zc_sc_picdetail);
	      tvdel.setOnClickListener(this);
	      iv.setOnClickListener(this);
	      ImageView iv2 = (ImageView)v;
	      // Passes the file name on to the delete button, so `onClick` knows which file and list
	      // entry to remove.
	      tvdel.setTag(iv2.getTag());
	      // If the file cannot be decoded, the `empty_pic` drawable is shown instead. Either
	      // bitmap is scaled to fit 20 px less than the screen width and 150 px less than the
	      // screen height.
	      Bitmap bm = BitmapFactory.decodeFile(F.DMMAKE_PIC_PATH+iv2.getTag());
	      if(bm!=null){
	    	  iv.setImageBitmap(ImageUtil.zoomPic(bm, screenWidth-20, screenHeight-150));
	      }else{
	    	  bm = BitmapFactory.decodeResource(getResources(), R.drawable.empty_pic);
	    	  iv.setImageBitmap(ImageUtil.zoomPic(bm, screenWidth-20, screenHeight-150));
	      }
	      // Assigned to the field, which replaces any earlier preview reference, so `onClick`
	      // always dismisses the latest one.
	      pw = new PopupWindow(view, LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
	      pw.setFocusable(true);
	      pw.setBackgroundDrawable(new BitmapDrawable());
	      pw.showAtLocation(v, Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	
	public void showNameInputDlg(View parent) {
		final View view = inflater.inflate(R.layout.pop_take_pic, null, false);
		// This local `pw` hides the field, so each button listener closes this chooser and never
		// the preview popup.
		final PopupWindow pw = new PopupWindow(view, LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
		pw.setFocusable(true);
		pw.setBackgroundDrawable(new BitmapDrawable());

		Button btnTakePic = (Button)view.findViewById(R.id.BtnTakePic);
		btnTakePic.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The camera and album screens report back through `onActivityResult`, with
				// request codes 1 and 2.
				CameraAndAlbum.GetCamera(context, true); 
				pw.dismiss();
			}
		});
		
		Button btnAlbum = (Button)view.findViewById(R.id.BtnAlbum);
		btnAlbum.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CameraAndAlbum.GetAlbum(context);
				pw.dismiss();
			}
		});
		
		Button btnCancel = (Button)view.findViewById(R.id.BtnCancel);
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pw.dismiss();
			}
		});
		
		// Shown from the top of the screen, pushed down by a sixth of the screen height.
		pw.showAtLocation(parent, Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, screenHeight/6);
	}

	/**
	 * 处理拍照或者照片，更新GridView中照片
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// A result code of 0 means the camera, album or crop screen was cancelled, so nothing is
    	// stored.
    	if(resultCode==0){
    		return;
    	}
    	
    	// The camera result is read from the fixed file `temp.jpg` under `F.CAMERA_PATH`, not from
    	// the intent, so this branch runs even when `data` is null.
    	if (requestCode == 1){//照相返回
    		Bitmap bmp = PicUtil.getSmallBitmap(F.CAMERA_PATH+"temp.jpg");
            if (bmp != null) {
		      // The current time in milliseconds is the file name, so each new photo gets its own
		      // name, e.g. `1700000000000.png`.
		      String picName = System.currentTimeMillis()+".png";
		      F.SaveToFile(F.APP_PATH, "DmMake/Pic/"+picName, bmp);
		      // Removes the placeholder, appends the new name, then adds the placeholder back only
		      // while fewer than five names remain. Example: `["a","b",""]` becomes
		      // `["a","b","c",""]`, but four names plus a fifth makes five entries and no
		      // placeholder, so the grid stops offering "add".
		      PushApplication.getInstance().dmMakePicList.remove("");
		      PushApplication.getInstance().dmMakePicList.add(picName);
		      
		      if(PushApplication.getInstance().dmMakePicList.size()<5){
		    	  PushApplication.getInstance().dmMakePicList.add("");
		      }
			  
		      adapter.notifyDataSetChanged();
            }
    	}
    	// Album and crop results come in the intent, so both branches need `data` to be non-null.
    	if(data!=null){	
    		if (requestCode == 2){ //相册返回
 		      	Uri uri = data.getData();
 		        // The album result is a content URI; `CameraAndAlbum.getPath` turns it into a file
 		        // path so `PicUtil` can decode a reduced bitmap.
 		        String picPath=CameraAndAlbum.getPath(this, uri);
 	            Bitmap bmp = PicUtil.getSmallBitmap(picPath);
	            if (bmp != null) {
	  		      String picName = System.currentTimeMillis()+".png";
	  		      F.SaveToFile(F.APP_PATH, "DmMake/Pic/"+picName, bmp);
	  		      PushApplication.getInstance().dmMakePicList.remove("");
	  		      PushApplication.getInstance().dmMakePicList.add(picName);
	  		      
	  		      if(PushApplication.getInstance().dmMakePicList.size()<5){
	  		    	  PushApplication.getInstance().dmMakePicList.add("");
	  		      }
	  			  
	  		      adapter.notifyDataSetChanged();
	            }
    		}
    		
        	if (requestCode == 3) {//裁剪返回
 		      	// The crop result carries the bitmap itself under the extra key `data`, so no file
 		      	// is read here.
 		      	Bundle extras = data.getExtras();
 		        if (extras != null) {
 		      	  	String picName = System.currentTimeMillis()+".png";
 		      	  	Bitmap photo = extras.getParcelable("data");
 		      	  	F.SaveToFile(F.APP_PATH, "DmMake/Pic/"+picName, photo);
	 		      	PushApplication.getInstance().dmMakePicList.remove("");	 		      	    
	 		      	PushApplication.getInstance().dmMakePicList.add(picName);
	 		      	
	 		      	if(PushApplication.getInstance().dmMakePicList.size()<5){
	 		    	  	PushApplication.getInstance().dmMakePicList.add("");
	 		      	}
	 		      	
	 		      	adapter.notifyDataSetChanged();
 		        }
        	}
        	
    		super.onActivityResult(requestCode, resultCode, data);
    	}
    }
}
