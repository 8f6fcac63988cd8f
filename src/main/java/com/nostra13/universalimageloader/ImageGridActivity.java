/*
 * Shows every picture of one building in a grid and opens the tapped one full screen. onCreate
 * reads the "houseId" extra, loads all picture rows from PhotoListDb into imageUrls as absolute
 * web addresses, and closes the database. Only then does it attach the adapter, which reads that
 * list by position.
 */
package com.nostra13.universalimageloader;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.homelink.kxd.R;
import com.photolist.ui.Img_FullScreenActivity;
import com.telreza.ae.mobile.HttpUtils;
import com.telreza.app.PushApplication;
import com.telreza.db.PhotoListDb;

import java.util.ArrayList;

/**
 * 楼盘全部图片的网格，点击全屏查看
 */
public class ImageGridActivity extends BaseActivity {

	/**
	 * Filled once in onCreate; grid positions index straight into it.
	 */
	private ArrayList<String> imageUrls = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_grid);
		initStatusStyle(R.color.common_btn_yellow);
		((TextView) findViewById(R.id.tv_main_title_bar)).setText(getString(R.string.tv_photo));
		PushApplication.setReturnIcon(this, (ImageButton) findViewById(R.id.imageBtn_left));

		PhotoListDb db = new PhotoListDb(this, getIntent().getStringExtra("houseId"));
		db.open();
		Cursor cursor = db.fetchAllDataByMediaType(PhotoListDb.MEDIA_PIC);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String url = cursor.getString(cursor.getColumnIndex("url"));
				// Rows with an empty url are left out, so positions count only usable images.
				if (!url.isEmpty()) {
					// Prefixed with WEB_PATH, which expects a stored url that begins with "/".
					imageUrls.add(HttpUtils.WEB_PATH + url);
				}
			}
			cursor.close();
		}
		db.close();

		GridView gridView = (GridView) findViewById(R.id.gridview);
		gridView.setAdapter(new ImageAdapter());
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ImageGridActivity.this, Img_FullScreenActivity.class);
				intent.putExtra("imgPath", imageUrls.get(position));
				// "PhotoActivity" makes Img_FullScreenActivity load imgPath through ImageLoader as
				// a network address instead of decoding a local file.
				intent.putExtra("fromActivity", "PhotoActivity");
				startActivity(intent);
			}
		});
	}

	/**
	 * Public with a single View parameter, the signature an android:onClick handler requires.
	 */
	public void onLeftButton(View view) {
		finish();
	}

	private class ImageAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return imageUrls.size();
		}

		@Override
		public Object getItem(int position) {
			return imageUrls.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView = (ImageView) convertView;
			if (imageView == null) {
				imageView = new ImageView(ImageGridActivity.this);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// Cells fill the column width at a fixed height of 240 pixels, and images are
				// cropped to fit.
				imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 240));
			}
			// Called on every bind, recycled cells included, so each cell shows the image for its
			// current position.
			imageLoader.displayImage(imageUrls.get(position), imageView);
			return imageView;
		}
	}
}
