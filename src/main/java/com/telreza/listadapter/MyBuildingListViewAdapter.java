/*
 * Binds building cards from a list into rows of list_item_building2 using a view holder. getView
 * inflates a row once, caches its child views in a ViewHolder tag, and calls setInfo on every
 * bind. setInfo refills the text, the sale-tag icon, the video marker and the picture. The picture
 * is decoded from a file path with the shared sampling options, and the default icon stays when
 * decoding yields nothing or fails.
 */
package com.telreza.listadapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telreza.common.util.F;
import com.telreza.common.util.L;
import com.telreza.fxb.ActivityActivity;
import com.telreza.fxb.MyBuildingActivity;
import com.homelink.kxd.R;

import java.util.ArrayList;

public class MyBuildingListViewAdapter extends BaseAdapter {

	private static final String TAG = MyBuildingListViewAdapter.class
			.getSimpleName();
	/**
	 * The caller's list is kept as is; getCount and getView read it directly, so it must not
	 * shrink while the list is shown.
	 */
	private ArrayList<CardBuildingEntity> coll;
	private Context mContext;
	private BitmapFactory.Options options;
	MyBuildingActivity activity;

	public MyBuildingListViewAdapter(Context context, MyBuildingActivity activity,
			ArrayList<CardBuildingEntity> coll) {
		this.mContext = context;
		this.coll = coll;
		this.activity = activity;
		// 缩小采样，并允许系统回收位图内存
		options = new BitmapFactory.Options();
		// Each dimension is halved, so an 800x600 image decodes as 400x300, a quarter of the
		// pixels.
		options.inSampleSize = 2;
		options.inPurgeable = true;
	}

	@Override
	public int getCount() {
		return coll.size();
	}

	@Override
	public Object getItem(int position) {
		// Callers get the Integer position back, not the CardBuildingEntity.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		ImageView buildingImageView;
		ImageView hasVideoImageView;
		TextView houseNameTextView;
		TextView favourableTextView;
		TextView locationTextView;
		TextView phoneTextView;
		LinearLayout activityLayout;
		TextView activityTextView;
		ImageView tagImageView;
	}

	private void initView(CardBuildingEntity entity, View convertView,
			ViewHolder viewHolder) {
		viewHolder.buildingImageView = (ImageView) convertView
				.findViewById(R.id.imageView_building);
		viewHolder.tagImageView = (ImageView) convertView.findViewById(R.id.imageView_tag);
		viewHolder.activityLayout = (LinearLayout) convertView
				.findViewById(R.id.ll_activity);
		viewHolder.activityTextView = (TextView) convertView
				.findViewById(R.id.tv_activity);
		viewHolder.houseNameTextView = (TextView) convertView
				.findViewById(R.id.tv_houseName);
		viewHolder.favourableTextView = (TextView) convertView
				.findViewById(R.id.tv_favourable);
		viewHolder.locationTextView = (TextView) convertView
				.findViewById(R.id.tv_location);
		viewHolder.phoneTextView = (TextView) convertView
				.findViewById(R.id.tv_phone);
		viewHolder.hasVideoImageView = (ImageView) convertView
				.findViewById(R.id.imageView_video);
	}

	private void setInfo(CardBuildingEntity entity, ViewHolder viewHolder) {
		viewHolder.houseNameTextView.setText(entity.houseName);
		viewHolder.favourableTextView.setText(entity.discount);
		String priceStr = entity.price;
		// Prices longer than 8 characters keep only the first 6 plus "...", e.g. 10 characters
		// become 9; a price of exactly 8 stays whole.
		if(priceStr.length()>8){
			priceStr = priceStr.substring(0, 6) + "...";
		}
		viewHolder.phoneTextView.setText(priceStr + "  " + entity.propertyName);
		String ads = entity.address;
    	// Addresses over 11 characters are cut to 8 plus "...", e.g. 12 become 11; 9 to 11
    	// characters are left whole.
    	viewHolder.locationTextView.setText(ads.length()>11?ads.substring(0, 8)+"...":ads);
		// activity must not be null; an empty string hides the whole activity row, and both
		// branches set visibility because recycled rows carry the previous state.
		if (!entity.activity.isEmpty()) {
			viewHolder.activityLayout.setVisibility(View.VISIBLE);
			viewHolder.activityTextView.setText("\t" + entity.activity);
		} else {
			viewHolder.activityLayout.setVisibility(View.GONE);
		}
		
		// Only these four saleTag values pick an icon; any other value sets none here.
		if(entity.saleTag.equals("首次开盘"))
			viewHolder.tagImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_building_new));
		else if(entity.saleTag.equals("在售"))
			viewHolder.tagImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_building_saling));
		else if(entity.saleTag.equals("售罄"))
			viewHolder.tagImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_building_saled));
		else if(entity.saleTag.equals("待售"))
			viewHolder.tagImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_building_sale));
		
		// Reset to the default first so a recycled row does not keep the previous building's
		// bitmap when the decode below yields nothing.
		viewHolder.buildingImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_default));
		try {
			// Only the last path segment names the file inside the local building picture folder;
			// when the file does not exist the default image is shown.
			String[] splitStrings = entity.imageBuildingId.split("/");
			// An id made only of slashes splits into an empty array, hence the length check;
			// otherwise the last segment is used, e.g. "a/b/c.jpg" gives "c.jpg".
			if (splitStrings.length > 0) {
				Bitmap bm = BitmapFactory.decodeFile(F.BUILDING_PIC_PATH
						+ splitStrings[splitStrings.length - 1], options);
				if (bm != null)
					viewHolder.buildingImageView.setImageBitmap(bm);
			}
		} catch (OutOfMemoryError error) {
			// OutOfMemoryError is an Error, not an Exception, so it needs its own catch; the
			// default image then stays.
			L.e("内存不足");
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// Null-safe check: only the exact string "true" shows the video marker, and it is hidden
		// otherwise so recycled rows do not keep it.
		if (entity.hasVideo != null && entity.hasVideo.equals("true"))
			viewHolder.hasVideoImageView.setVisibility(View.VISIBLE);
		else
			viewHolder.hasVideoImageView.setVisibility(View.GONE);

	}

	/**
	 * Opens ActivityActivity with the building's houseId as the buildId extra when the activity
	 * text is tapped.
	 */
	private void initListener(final BuildingEntity entity, ViewHolder viewHolder) {
		viewHolder.activityTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext, ActivityActivity.class);
				intent.putExtra("buildId", entity.houseId);
				mContext.startActivity(intent);
			}
		});
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CardBuildingEntity entity = coll.get(position);
		ViewHolder viewHolder = null;
		// Inflating against parent with attachToRoot false gives the row the list's layout params
		// without adding it to the list.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.list_item_building2, parent, false);
			viewHolder = new ViewHolder();
			initView(entity, convertView, viewHolder);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		setInfo(entity, viewHolder);
		return convertView;
	}
}
