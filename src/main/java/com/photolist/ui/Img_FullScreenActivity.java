/*
 * Shows one image full screen in a plain black ImageView and closes on tap. The "fromActivity"
 * extra decides whether the image is loaded as a network address or decoded from a local file.
 */
package com.photolist.ui;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 全屏查看一张图片：从相册类界面(fromActivity为"PhotoActivity")传来的是网络地址，其余为本地文件路径；点击关闭
 */
public class Img_FullScreenActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView imageView = new ImageView(this);
		imageView.setBackgroundColor(0xff000000);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		setContentView(imageView);
		String imgPath = getIntent().getStringExtra("imgPath");
		if ("PhotoActivity".equals(getIntent().getStringExtra("fromActivity"))) {
			ImageLoader.getInstance().displayImage(imgPath, imageView);
		} else {
			// decodeFile returns null for a missing or unreadable file, which leaves only the
			// black background.
			imageView.setImageBitmap(BitmapFactory.decodeFile(imgPath));
		}
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
