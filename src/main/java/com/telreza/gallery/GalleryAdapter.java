/*
 * Feeds a Gallery with images decoded from local files, one ImageView per position, and reuses
 * views the Gallery hands back. Map keys are looked up directly by position, so the map is
 * expected to hold the keys 0 to size minus one. getCount is the number of entries, and a null map
 * shows nothing.
 */
package com.telreza.gallery;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.homelink.kxd.R;
import com.telreza.common.util.F;

import java.util.HashMap;

/**
 * 户型图画廊：位置 -> 本地图片文件名（在F.BUILDING_PIC_PATH下）；
 * 每项的tag(R.id.sc__pic1)是图片的完整路径
 */
public class GalleryAdapter extends BaseAdapter {
	private Activity mActivity;
	private HashMap<Integer, String> mImages;

	public GalleryAdapter(Activity activity, HashMap<Integer, String> images) {
		mActivity = activity;
		mImages = images;
	}

	@Override
	public int getCount() {
		return mImages == null ? 0 : mImages.size();
	}

	@Override
	public Object getItem(int position) {
		return mImages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new ImageView(mActivity);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));
		}
		String path = F.BUILDING_PIC_PATH + mImages.get(position);
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A sample size of 2 decodes at half width and half height, which is a quarter of the
		// pixels. For example, 2000x1500 becomes 1000x750.
		options.inSampleSize = 2;
		imageView.setImageBitmap(BitmapFactory.decodeFile(path, options));
		// The full path is stored under this key so that code holding the view can recover which
		// file it shows.
		imageView.setTag(R.id.sc__pic1, path);
		return imageView;
	}
}
