/*
 * Binds a list of DistributeEntity records to rows of a ListView, and reuses row views through a
 * ViewHolder kept in each row's tag. getView inflates or reuses a row and gives it the id position
 * + 1000. setInfo then fills the text fields, and it either shows a placeholder or asks the
 * SyncImageLoader to fetch the image for that position. The loader's callbacks later look up the
 * row by the same id inside mListView, so the row that currently carries that id gets the picture.
 * refreshRecord adds to one record's distributed count and triggers a redraw.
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

public class MyselfDisAdapter extends BaseAdapter implements View.OnClickListener {

	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * The list is held by reference, so refreshRecord changes entries in place and getCount
	 * follows whatever size the caller's list has.
	 */
	private ArrayList<DistributeEntity> mDistributeEntityList;
	private SyncImageLoader mSyncImageLoader;
	/**
	 * Used only by the image callbacks, which search it for the row whose id is position + 1000.
	 */
	private ListView mListView;
	private static final String TAG = BrokerDisAdapter.class.getSimpleName();
	private BitmapFactory.Options options;

	public MyselfDisAdapter(Context context,
			ArrayList<DistributeEntity> distributeEntityList, ListView listView,
			SyncImageLoader syncImageLoader, LayoutInflater inflater) {
		mContext = context;
		mSyncImageLoader = syncImageLoader;
		mDistributeEntityList = distributeEntityList;
		mListView = listView;
		mInflater = inflater;
		options = new BitmapFactory.Options();
		options.inSampleSize = 2; // width，hight设为原来的二分一
		options.inPurgeable = true;

	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {

		final DistributeEntity entity = mDistributeEntityList.get(position);
		ViewHolder viewHolder;
		final View currentView;
		// A null convertView means there is no row to recycle, so a new row is inflated and its
		// ViewHolder lookups run once; recycled rows reuse the holder from their tag.
		if (v == null) {
			// 节约资源
			currentView = mInflater.inflate(R.layout.list_item_myself_dm_dis,
					null, false);
			viewHolder = new ViewHolder();
			initView(position, currentView, viewHolder);
			currentView.setTag(viewHolder);
		} else {
			currentView = v;
			viewHolder = (ViewHolder) currentView.getTag();
		}
		// The id must use the same offset as the lookups in imageLoadListener; for example,
		// position 3 gets id 1003, and onImageLoad(3, ...) then searches for 1003.
		currentView.setId(position + 1000);
		setInfo(position, entity, viewHolder);
		return currentView;
	}

	private void initView(int position, View currentView, ViewHolder viewHolder) {

		viewHolder.dmImgView = (ImageView) currentView
				.findViewById(R.id.iv_distribute_dmIcon);
		viewHolder.slogan = (TextView) currentView
				.findViewById(R.id.tv_distribute_slogan);
		viewHolder.themeView = (TextView) currentView
				.findViewById(R.id.tv_distribute_dmTheme);
		viewHolder.issueTimeView = (TextView) currentView
				.findViewById(R.id.tv_distribute_issueTime);
		viewHolder.distriView = (TextView) currentView
				.findViewById(R.id.tv_distribute_distriCount);
		
		viewHolder.browerView = (TextView) currentView
				.findViewById(R.id.tv_distribute_browseCount);

	}

	private void setInfo(int position, DistributeEntity entity,
			ViewHolder viewHolder) {

		// An empty URL shows the placeholder at once; otherwise the image is requested by
		// position, and the result arrives later through imageLoadListener.
		if (VerificationUtil.verificationIsEmptyStr(entity.dmImgUrl)) {

			viewHolder.dmImgView.setImageDrawable(mContext.getResources()
					.getDrawable(R.drawable.empty_pic));
		} else {

			// The request URL is HttpUtils.WEB_PATH followed by the entity's relative dmImgUrl.
			mSyncImageLoader
					.loadImage(
							position,
							new StringBuilder(String.valueOf(HttpUtils.WEB_PATH))
									.append(entity.dmImgUrl).toString(),
							imageLoadListener);
		}
		viewHolder.themeView.setText(entity.theme);

		// A missing issue time hides the view entirely; a present one is shown with three trailing
		// spaces appended.
		if (VerificationUtil.verificationIsEmptyStr(entity.issueTime)) {

			viewHolder.issueTimeView.setVisibility(View.GONE);
		} else {

			viewHolder.issueTimeView.setVisibility(View.VISIBLE);
			viewHolder.issueTimeView.setText(new StringBuilder(String.valueOf(entity.issueTime))
					.append("   ").toString());
		}
		viewHolder.slogan.setText(entity.name);
		// Appending to an empty StringBuilder turns the count fields into their string form before
		// they are set as text.
		viewHolder.distriView.setText(new StringBuilder().append(entity.distri)
				.toString());
		viewHolder.browerView.setText(new StringBuilder().append(entity.brower)
				.toString());

	}

	@Override
	public int getCount() {

		return mDistributeEntityList.size();
	}

	@Override
	public Object getItem(int position) {

		// Positions at or beyond the count return null instead of throwing; a negative position
		// still reaches ArrayList.get.
		return (position >= getCount()) ? null : mDistributeEntityList
				.get(position);
	}

	@Override
	public long getItemId(int position) {

		// The id is just the position, so it does not stay with a record if the list is reordered.
		return position;
	}

	@Override
	public void onClick(View v) {
	}

	SyncImageLoader.OnImageLoadListener imageLoadListener = new SyncImageLoader.OnImageLoadListener() {

		@Override
		public void onImageLoad(Integer position, Drawable drawable) {

			// A null result means no row in the list currently has this id, and the loaded image
			// is then dropped.
			View view = mListView.findViewById(position + 1000);
			if (view != null) {
				ImageView imageView = (ImageView) view
						.findViewById(R.id.iv_distribute_dmIcon);
				if (imageView != null && drawable != null) {

					// The drawable is passed through ImageUtil.zoomDrawable with 60 and 60 before
					// it is shown.
					drawable = ImageUtil.zoomDrawable(drawable, 60, 60);
					imageView.setImageDrawable(drawable);
				}

			}
		}

		@Override
		public void onError(Integer position) {

			// Looks up the row the same way as onImageLoad and puts the placeholder in its image
			// view.
			View view = mListView.findViewById(position + 1000);
			if (view != null) {
				ImageView imageView = (ImageView) view
						.findViewById(R.id.iv_distribute_dmIcon);
				if (imageView != null && imageView != null) {

					imageView.setImageDrawable(mContext.getResources()
							.getDrawable(R.drawable.empty_pic));
				}
			}
		}
	};

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		// A null observer is ignored instead of being passed to the base class.
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}

	/**
	 * Caches the six child views of a row so binding does not repeat findViewById.
	 */
	class ViewHolder {

		ImageView dmImgView;
		TextView themeView;
		TextView slogan;
		TextView issueTimeView;
		TextView distriView;
		TextView browerView;

	}

	/**
	 * 累加分享成功次数并刷新数据
	 */

	public void refreshRecord(int position, int shareSuccCount) {
		
		// The position must be a valid index. For example, if distri is 5 and shareSuccCount is 2,
		// distri becomes 7, and notifyDataSetChanged makes visible rows rebind through getView
		// with the new total.
		DistributeEntity distributeEntity = mDistributeEntityList
				.get(position);
		distributeEntity.distri += shareSuccCount;
		notifyDataSetChanged();

	}
}
