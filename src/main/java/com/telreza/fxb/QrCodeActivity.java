/*
 * Shows a QR code image stored locally under F.BUILDING_PIC_PATH, using the last path segment of
 * the "qrcodeUrl" extra as the file name. filePath, set in initData, is shared with the download
 * handler, which copies that file into F.DOWNLOAD_PATH under the house name, while the view
 * handler opens WebViewActivity on WEB_PATH plus the "shareUrl" extra.
 */
package com.telreza.fxb;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.telreza.ae.mobile.HttpUtils;
import com.telreza.app.PushApplication;
import com.telreza.common.util.F;
import com.telreza.common.util.FontManager;
import com.telreza.common.util.L;
import com.telreza.common.util.T;
import com.homelink.kxd.R;
import com.img.task.FileUtil;
import com.view.WebViewActivity;

import java.io.File;

/**
 * 二维码页面
 * 
 */
public class QrCodeActivity extends Activity {

    public static final String TAG = QrCodeActivity.class.getSimpleName();
	String mQrCodeUrl;
	String mShareUrl;
	String mHouseName;
	String filePath;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_qrcode);
        initView();
        initData();
        FontManager.changeFonts(this);
    }

    void initView(){

    	// 标题栏左右按钮
        TextView tv = (TextView) findViewById(R.id.tv_main_title_bar);
        tv.setText("二维码");
        
        ImageButton btnLeft = (ImageButton)findViewById(R.id.imageBtn_left);
        PushApplication.setReturnIcon(QrCodeActivity.this, btnLeft);
    }
	
	void initData(){
		mQrCodeUrl = getIntent().getStringExtra("qrcodeUrl");
		mShareUrl = getIntent().getStringExtra("shareUrl");
		mHouseName = getIntent().getStringExtra("houseName");
    	ImageView imQrCode = (ImageView)findViewById(R.id.im_qrcode);
    	// With no URL the method returns before filePath is set, so a later download finds it null
    	// and shows the same not-found message.
    	if (mQrCodeUrl == null || mQrCodeUrl.length() == 0) {
    		T.showLong(this, "二维码不存在!");
    		return;
    	}
		// Only the last segment is kept; "a/b/qr.png" becomes F.BUILDING_PIC_PATH + "qr.png".
		String[] splitsStrings = mQrCodeUrl.split("/");
		filePath = (splitsStrings.length > 0) ? F.BUILDING_PIC_PATH + splitsStrings[splitsStrings.length - 1]:"";

		try {
			if (!filePath.isEmpty()) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPurgeable = true;
				Bitmap bitmap = BitmapFactory.decodeFile(filePath,options);
				// decodeFile gives null for a missing or unreadable file, which leaves the image
				// view unchanged.
				if (bitmap != null) {
					imQrCode.setImageBitmap(bitmap);
				}
			}
		} catch(OutOfMemoryError err) {
			String errorString = "加载内存出错OutOfMemoryError:" + err.toString();
			L.e(TAG, errorString);
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
	}
	
    public void onLeftButton(View view) {
    	finish();
    }
	
    public void OnButtonDownloadClick(View v) {
		File sourceFile = filePath == null ? null : new File(filePath);
		if(sourceFile == null || !sourceFile.exists()){
			T.showShort(this, "二维码不存在!");
			return;
		}
    	
		File dir = new File(F.DOWNLOAD_PATH);
        
        if (!dir.exists()) {
            dir.mkdirs();
        }
        
        // The copy keeps the source extension: source "qr.png" with house name "H" is saved as
        // "H.png". If filePath has no dot, end is -1 and substring throws, which the catch prints,
        // so nothing is copied.
        int end = filePath.lastIndexOf(".");
        
        try{
        	String name = mHouseName+filePath.substring(end);         
             	       	
        	File destFile = new File(F.DOWNLOAD_PATH +name);
        	FileUtil.forTransfer(sourceFile, destFile);
        	T.showLong(this, "下载到" + F.DOWNLOAD_PATH + name);
        	
        }catch(Exception e){
        	e.printStackTrace();
        	
        }
		
    }
 
    
    /**
     * 浏览按钮的点击事件
     * @param v
     *            当前点击的View
     */
    public void OnButtonViewClick(View v) {
    	Intent intent = new Intent(this, WebViewActivity.class);
    	intent.putExtra("url", HttpUtils.WEB_PATH + mShareUrl);
    	intent.putExtra("houseName", mHouseName);
    	startActivity(intent);
    }
	
}
