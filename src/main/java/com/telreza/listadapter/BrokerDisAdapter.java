/*
 * Shows DistributeEntity records as rows with a thumbnail, name, theme, optional issue time and
 * two counts, loading thumbnails in the background through the shared SyncImageLoader. getView
 * sets each row's view id to its position plus 1000. imageLoadListener uses that id to find the
 * row in the ListView when a load finishes or fails. refreshRecord adds to one entity's distri
 * count and calls notifyDataSetChanged so the visible rows are rebound.
 */
package com.telreza.listadapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telreza.ae.mobile.HttpUtils;
import com.telreza.common.util.ImageUtil;
import com.telreza.common.util.SyncImageLoader;
import com.telreza.common.util.VerificationUtil;
import com.homelink.kxd.R;

import java.util.ArrayList;

public class BrokerDisAdapter extends BaseAdapter implements View.OnClickListener{
	private LayoutInflater mInflater;
	private ArrayList<DistributeEntity> mDistributeEntityList;
	private Context mContext;
	private ListView mListView;
	private SyncImageLoader mSyncImageLoader;

	private static final String TAG = BrokerDisAdapter.class.getSimpleName();
	private BitmapFactory.Options options;
	public BrokerDisAdapter(Context context, ArrayList<DistributeEntity> al, ListView listView, 
			SyncImageLoader syncImageLoader, LayoutInflater l) {
		this.mContext = context;
		this.mSyncImageLoader = syncImageLoader;
		this.mDistributeEntityList = al;
		this.mListView = listView;
		mInflater = l;
		options = new BitmapFactory.Options();
		options.inSampleSize = 2;
		options.inPurgeable=true;
	}

	@Override
	public int getCount() {
		return mDistributeEntityList.size();
	}

	@Override
	public Object getItem(int position) {
		return position >= getCount() ? null : mDistributeEntityList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final DistributeEntity entity = mDistributeEntityList.get(position);
		ViewHolder holder = null;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_broker_dm_dis,null,false);
			holder = new ViewHolder();
			initView(position, convertView, holder);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// row id lets the image loader callback find this row again
		convertView.setId(position + 1000);
		setInfo(position, entity, holder);
		return convertView;
	}

	class ViewHolder {
		ImageView dmImgView;
		TextView nameView;
		TextView themeView;
		TextView browerView;
		TextView distriView;
		TextView issueTimeView;
	}
	
	private void initView(final int p, View convertView, ViewHolder holder) {
		holder.dmImgView = (ImageView)convertView.findViewById(R.id.iv_distribute_dmIcon);
		holder.nameView = (TextView)convertView.findViewById(R.id.tv_distribute_dmName);
		holder.themeView = (TextView)convertView.findViewById(R.id.tv_distribute_dmTheme);
		holder.issueTimeView = (TextView)convertView.findViewById(R.id.tv_distribute_issueTime);
		holder.distriView = (TextView)convertView.findViewById(R.id.tv_distribute_distriCount);
		holder.browerView = (TextView)convertView.findViewById(R.id.tv_distribute_browseCount);
	}

	private void setInfo(final int p, final DistributeEntity entity, ViewHolder holder){
		// An empty image URL shows the placeholder and starts no load.
		if(VerificationUtil.verificationIsEmptyStr(entity.dmImgUrl)){
			holder.dmImgView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.empty_pic));
		}else{
			// The placeholder is shown while loading, so a recycled row does not keep its old image.
			holder.dmImgView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.empty_pic));
			// The position p is handed to the loader and comes back as downloadPosition in the
			// listener.
			mSyncImageLoader.loadImage(p, HttpUtils.WEB_PATH + entity.dmImgUrl, imageLoadListener);
		}
		
		holder.nameView.setText(entity.name);
		holder.themeView.setText(entity.theme);
		if(VerificationUtil.verificationIsEmptyStr(entity.issueTime)){
			// Visibility is set in both branches because a recycled row may still be hidden from
			// an earlier item.
			holder.issueTimeView.setVisibility(View.GONE);
		}else{
			holder.issueTimeView.setVisibility(View.VISIBLE);
			holder.issueTimeView.setText(entity.issueTime + "   ");
		}
		
		
		// String concatenation turns the counts into text, so setText does not take a number as a
		// string resource id.
		holder.distriView.setText(entity.distri + "");
		holder.browerView.setText(entity.brower + "");
	}

	SyncImageLoader.OnImageLoadListener imageLoadListener = new SyncImageLoader.OnImageLoadListener() {
		@Override
		public void onImageLoad(Integer downloadPosition, Drawable drawable) {
			// findViewById only reaches rows currently attached to the ListView. A row scrolled
			// away or rebound to another position no longer has this id, so the result is dropped.
			View subView = mListView.findViewById(downloadPosition + 1000);
			if(subView != null){
				ImageView dmImgIcon = (ImageView)subView.findViewById(R.id.iv_distribute_dmIcon); 
				if(dmImgIcon != null && drawable != null){
					// A null drawable leaves the placeholder in place; otherwise the image is
					// scaled to 60 by 60.
					dmImgIcon.setImageDrawable(ImageUtil.zoomDrawable(drawable, 60, 60));
				}
			}
		}

		@Override
		public void onError(Integer downloadPosition) {
			View subView = mListView.findViewById(downloadPosition + 1000);
			if(subView != null){
				ImageView dmImgIcon = (ImageView)subView.findViewById(R.id.iv_distribute_dmIcon); 
				if(dmImgIcon != null){
					// A failed load puts the placeholder back on the row if the row is still
					// found.
					dmImgIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.empty_pic));
				}
			}
		}
	};
	
	@Override
	public void onClick(View v) {
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		// A null observer is ignored instead of being passed on to BaseAdapter.
		if (observer != null) {
		      super.unregisterDataSetObserver(observer);
		}
	}
	
	public void refreshRecord(int p, int shareSuccCount)
	{
		// p indexes the adapter's list directly, so it must be a current position. The new count
		// shows once notifyDataSetChanged makes the ListView rebind its rows.
		final DistributeEntity entity = mDistributeEntityList.get(p);
		entity.distri += shareSuccCount;
		
		notifyDataSetChanged();
	}

}
