/*
 * Binds RankingEntity rows to a ListView, and reuses row views through a ViewHolder kept in each
 * row's tag. Each row's id is set to its position, so the SyncImageLoader callback, which is keyed
 * by position, can find the row's head image view. setInfo picks a top-three badge from the
 * ranking and a count label from mDmType. It also moves the head image's top margin depending on
 * whether the badge shows, using a margin captured from the first row bound. setmDmType changes
 * the label for rows bound after the call.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telreza.ae.mobile.HttpUtils;
import com.telreza.common.util.SyncImageLoader;
import com.telreza.common.util.VerificationUtil;
import com.homelink.kxd.R;

import java.util.ArrayList;

public class RankingAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<RankingEntity> mRankingEntityList;
	private SyncImageLoader mSyncImageLoader;
	private ListView mListView;
	/**
	 * Selects the count label: 0 and 1 each have their own label, and any other value falls
	 * through to the phone-call label.
	 */
	private int mDmType;
	private BitmapFactory.Options options;
	/**
	 * Starts at 50 and is replaced by the layout's own head-image margin only if the very first
	 * setInfo call is for position 0.
	 */
	private int topMargin = 50;
	/**
	 * True only until the first setInfo call, whatever position that call binds.
	 */
	private boolean isSet = true;
	
	public RankingAdapter(Context context,
			ArrayList<RankingEntity> rankingEntityList, int dmType, ListView listView,
			SyncImageLoader syncImageLoader) {
		mContext = context;
		mRankingEntityList = rankingEntityList;
		mDmType = dmType;
		mSyncImageLoader = syncImageLoader;
		mListView = listView;
		options = new BitmapFactory.Options();
		options.inSampleSize = 2; // width，hight设为原来的二分一
		options.inPurgeable = true;
		

	}
	/**
	 * 0：阅读排行榜
	 * 1：派单排行榜
	 * 2：带来电话排行榜
	 * @param dmType
	 */
	public void setmDmType(int dmType){
		// Only stores the value; rows already on screen keep their old label until they are bound
		// again.
		mDmType = dmType;
	}
	@Override
	public View getView(int position, View v, ViewGroup parent) {

		final RankingEntity entity = mRankingEntityList.get(position);
		ViewHolder viewHolder;
		final View currentView;
		if (v == null) {
			// With attachToRoot true, inflate returns the new LinearLayout that wraps the item
			// layout, so that wrapper is the row view that gets the id and the tag.
			LayoutInflater inflate = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			currentView = inflate.inflate(R.layout.list_item_dm_ranking,
					new LinearLayout(mContext), true);
			viewHolder = new ViewHolder();
			initView(position, currentView, viewHolder);
			currentView.setTag(viewHolder);
		} else {
			currentView = v;
			viewHolder = (ViewHolder) currentView.getTag();
		}
		// The image callbacks find the row with mListView.findViewById(position), so this id must
		// equal the position used in loadImage.
		currentView.setId(position);
		setInfo(position, entity, viewHolder);
		return currentView;
	}

	private void initView(int position, View currentView, ViewHolder viewHolder) {
		viewHolder.indexView = (TextView) currentView
				.findViewById(R.id.tv_ranking_listItem_index);
		viewHolder.aheadMarkView = (ImageView) currentView
				.findViewById(R.id.iv_ranking_listItem_aheadMark);
		viewHolder.headImgView = (ImageView) currentView
				.findViewById(R.id.iv_ranking_listItem_headImg);
		// The tag is set only when a row is inflated, so a recycled row keeps the tag from the
		// position it was first created for.
		viewHolder.headImgView.setTag("headImg_" + position);
		viewHolder.brkNameView = (TextView) currentView
				.findViewById(R.id.tv_ranking_listItem_name);
		
		viewHolder.companyView = (TextView) currentView
				.findViewById(R.id.tv_ranking_listItem_company);
		
		viewHolder.typeTextView = (TextView) currentView
				.findViewById(R.id.tv_ranking_listItem_type);
		viewHolder.countVIew = (TextView) currentView
				.findViewById(R.id.tv_ranking_listItem_number);
		viewHolder.accIdView = (TextView) currentView.findViewById(R.id.tv_ranking_listItem_accId);

	}

	private void setInfo(int position, RankingEntity entity,
			ViewHolder viewHolder) {
		
		viewHolder.indexView.setText(new StringBuilder().append(entity.ranking).toString());
		// Stays 0 for rankings outside 1 to 3, but it is read only when the ranking is within that
		// range.
		int markImgRId = 0;
		switch (entity.ranking) {
		case 1:
			markImgRId = R.drawable.ranking_top1;
			break;
		case 2:
			markImgRId = R.drawable.ranking_top2;
			break;
		case 3:
			markImgRId = R.drawable.ranking_top3;
			break;
		default:
			break;
		}
		// This is the live LayoutParams object of the head image, so the topMargin assignments at
		// the end of setInfo change it directly.
		android.widget.RelativeLayout.LayoutParams params =(RelativeLayout.LayoutParams) viewHolder.headImgView.getLayoutParams();
		// If the first bind is for position 0, its margin is remembered; if the first bind is for
		// any other position, isSet is still cleared, and topMargin stays at 50.
		if (position == 0 && isSet) {
			topMargin = params.topMargin;
		}
		isSet = false;
		// Only rankings 1, 2 and 3 show the badge; every other ranking hides it with GONE.
		if (entity.ranking >= 1 && entity.ranking <= 3) {
			viewHolder.aheadMarkView.setVisibility(View.VISIBLE);
			viewHolder.aheadMarkView.setImageDrawable(mContext.getResources()
					.getDrawable(markImgRId));
			

		} else {
			viewHolder.aheadMarkView.setVisibility(View.GONE);
		}
		
		if (VerificationUtil.verificationIsEmptyStr(entity.headImgUrl)) {

			viewHolder.headImgView.setImageDrawable(mContext.getResources()
					.getDrawable(R.drawable.empty_pic));
		} else {
			mSyncImageLoader
					.loadImage(
							position,
							new StringBuilder(String.valueOf(HttpUtils.WEB_PATH))
									.append(entity.headImgUrl).toString(),
							imageLoadListener);
		}
		
		viewHolder.brkNameView.setText(entity.brkName);
		viewHolder.companyView.setText(entity.disbName);
		//0：阅读排行榜；1：派单排行榜；2：带来电话排行榜
		String typeTxt = (mDmType == 0) ? "阅读次数：" : ((mDmType == 1) ? "派单数："
				: "带来电话量：");
		viewHolder.typeTextView.setText(typeTxt);
		
		viewHolder.countVIew.setText(entity.count);
		viewHolder.accIdView.setText(entity.accId);
		
		// Rows with a badge get the captured margin and all others get 0; for example, with a
		// captured margin of 20, a rank-2 row gets 20 and a rank-7 row gets 0.
		if (viewHolder.aheadMarkView.getVisibility() == View.VISIBLE) {
			
			params.topMargin = topMargin;
		}else {
			params.topMargin = 0;
		}

	}
	@Override
	public int getCount() {

		// A null list counts as zero rows.
		return (mRankingEntityList == null) ? 0 : mRankingEntityList.size();
	}

	@Override
	public Object getItem(int position) {

		// Positions at or beyond the count return null instead of throwing.
		return (position >= getCount()) ? null : mRankingEntityList
				.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}

	SyncImageLoader.OnImageLoadListener imageLoadListener = new SyncImageLoader.OnImageLoadListener() {

		@Override
		public void onImageLoad(Integer position, Drawable drawable) {

			// If no row currently has this position as its id, view is null and the image is not
			// applied.
			View view = mListView.findViewById(position);
			if (view != null) {
				ImageView imageView = (ImageView) view
						.findViewById(R.id.iv_ranking_listItem_headImg);
				imageView.setImageDrawable(drawable);
			}
		}

		@Override
		public void onError(Integer position) {

			// Uses the same position-as-id lookup as onImageLoad and shows the placeholder.
			View view = mListView.findViewById(position);
			if (view != null) {
				ImageView imageView = (ImageView) view
						.findViewById(R.id.iv_ranking_listItem_headImg);
				imageView.setImageDrawable(mContext.getResources()
						.getDrawable(R.drawable.empty_pic));
			}
		}
	};

	class ViewHolder {

		TextView indexView;
		ImageView aheadMarkView;
		ImageView headImgView;
		TextView brkNameView;
		TextView companyView;
		TextView typeTextView;
		TextView countVIew;
		TextView accIdView;

	}

}
