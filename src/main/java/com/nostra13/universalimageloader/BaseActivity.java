/*
 * Base for the image screens, giving subclasses the shared ImageLoader instance and a helper that
 * tints the status bar.
 */
package com.nostra13.universalimageloader;

import android.app.Activity;
import android.view.WindowManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.readystatesoftware.systembartint.SystemBarTintManager;

/**
 * 图片浏览界面的基类：共用的图片加载器和状态栏颜色
 */
public abstract class BaseActivity extends Activity {

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	protected void initStatusStyle(int sourceId) {
		// The status bar is made translucent first so the tint manager can draw its colored view
		// behind it.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(sourceId);
	}
}
