/*
 * Feeds a ListView with rows for a list of DmFodderEntity items, each showing an image, theme,
 * upload time, use count and a choose control. getView inflates or recycles a row, gives it id
 * position+1000, attaches the shared click listener and fills it through setInfo. Images arrive
 * later from SyncImageLoader, and its callbacks find the row again by that id. selectItem marks
 * the row that gets the highlighted background, and mDmSourcePosition marks the row whose choose
 * control looks selected.
 */
package com.telreza.listadapter;

import android.content.Context;
import android.content.res.ColorStateList;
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
import com.telreza.common.util.TimeUtil;
import com.telreza.common.util.VerificationUtil;
import com.homelink.kxd.R;

import java.util.ArrayList;

public class DmFodderAdapter extends BaseAdapter {
	private Context mContext;
	private ListView mListView;
	private SyncImageLoader mSyncImageLoader;
	private ArrayList<DmFodderEntity> mEntityList;
	/**
	 * Row drawn with the highlighted background; -1 means none, since no position is negative.
	 */
	private int selectItem = -1;
	private android.view.LayoutInflater mInflater;
	private BitmapFactory.Options options;
	private android.view.View.OnClickListener mOnClickListener;
	/**
	 * Row whose choose control shows the selected icon and text; -1 means none.
	 */
	private int mDmSourcePosition = -1;

	public DmFodderAdapter(Context context,
			ArrayList<DmFodderEntity> entityList, ListView listView,
			SyncImageLoader syncImageLoader, LayoutInflater inflater,
			View.OnClickListener listener, int dmSourcePosition) {
		mContext = context;
		mSyncImageLoader = syncImageLoader;
		this.mEntityList = entityList;
		mListView = listView;
		mInflater = inflater;
		options = new BitmapFactory.Options();
		options.inSampleSize = 2;
		options.inPurgeable = true;
		mOnClickListener = listener;
		mDmSourcePosition = dmSourcePosition;
	}

	@Override
	public int getCount() {
		return mEntityList.size();
	}

	@Override
	public Object getItem(int index) {
		// Positions past the end return null instead of throwing.
		if (index >= getCount()) {
			return null;
		}
		return mEntityList.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	/**
	 * 此处的position即是资源的角标，这里可不能造粗率的对待啊. 注意回收
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DmFodderEntity dmFodderEntity = mEntityList.get(position);
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_dm_source, null,
					false);
			viewHolder = new ViewHolder();
			initView(position, convertView, viewHolder);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The offset id lets the image callbacks find this row by position: position 3 becomes id
		// 1003, and onImageLoad(3, …) looks up 1003. It is set on every bind, so a recycled view
		// answers to its new position.
		convertView.setId(position+1000);
		initListener(viewHolder);
		setInfo(position, dmFodderEntity, viewHolder,convertView);
		// Every other row has its background cleared, because a recycled view may still carry the
		// highlight from an earlier position.
		if (position == selectItem) {
			convertView.setBackground(mContext.getResources().getDrawable(
					R.drawable.bg_general));
		} else {
			convertView.setBackground(null);
		}
		return convertView;
	}

	/**
	 * Runs only on a fresh inflate, so the choose icon, text and colours saved here are the
	 * layout's defaults, captured before setInfo can overwrite them with the selected look.
	 */
	private void initView(int position, View convertView, ViewHolder holder) {
		holder.dmImgView = (ImageView) convertView
				.findViewById(R.id.iv_dm_source_icon);
		holder.themeView = (TextView) convertView
				.findViewById(R.id.tv_dm_source_name);
		holder.uploadTimeView = (TextView) convertView
				.findViewById(R.id.tv_dm_source_upload_time);
		holder.useCountView = (TextView) convertView
				.findViewById(R.id.tv_dm_source_useCount);
		holder.noReadView = (ImageView) convertView
				.findViewById(R.id.iv_dm_source_no_read);
		holder.chooseView = convertView
				.findViewById(R.id.layout_dm_source_choose);
		ImageView chooseIcon = (ImageView) convertView
				.findViewById(R.id.iv_dm_source_choose);
		TextView chooseText = (TextView) convertView
				.findViewById(R.id.tv_dm_source_choose);
		if (chooseIcon != null) {
			holder.chooseIconDefault = chooseIcon.getDrawable();
		}
		if (chooseText != null) {
			holder.chooseTextDefault = chooseText.getText();
			holder.chooseColorDefault = chooseText.getTextColors();
		}
	}

	private void initListener(ViewHolder holder) {
		holder.chooseView.setOnClickListener(mOnClickListener);
	}

	private void setInfo(int position, DmFodderEntity dmFodderEntity,
			ViewHolder holder, View convertView) {
		// Both branches show the placeholder first, so a recycled row never keeps another item's
		// image; a non-empty path then starts an async load keyed by position.
		if (VerificationUtil.verificationIsEmptyStr(dmFodderEntity.dmFodderImgUrl)) {
			holder.dmImgView.setImageDrawable(mContext.getResources()
					.getDrawable(R.drawable.empty_pic));
		} else {
			holder.dmImgView.setImageDrawable(mContext.getResources()
					.getDrawable(R.drawable.empty_pic));
			mSyncImageLoader.loadImage(position, HttpUtils.WEB_PATH
					+ dmFodderEntity.dmFodderImgUrl, imageLoadListener);
		}
		holder.themeView.setText(dmFodderEntity.theme);
		// createTime must parse as a long; null or non-numeric text makes parseLong throw
		// NumberFormatException.
		holder.uploadTimeView.setText(TimeUtil.getTime3(Long
				.parseLong(dmFodderEntity.createTime)));
		holder.useCountView.setText(dmFodderEntity.useCount + "");
		// The click listener can read the entity, the position and the image path from these three
		// tags.
		holder.chooseView.setTag(R.id.sc__position, dmFodderEntity);
		holder.chooseView.setTag(R.id.selected_view, Integer.valueOf(position));
		holder.chooseView.setTag(dmFodderEntity.dmFodderImgUrl);

		if (convertView != null) {
			// Only the chosen row is set to the selected look; other rows get back the look the
			// layout was inflated with.
			if (position == mDmSourcePosition) {
				ImageView imageView = (ImageView) convertView
						.findViewById(R.id.iv_dm_source_choose);
				TextView textView = (TextView) convertView
						.findViewById(R.id.tv_dm_source_choose);
				if (imageView != null) {
					imageView.setImageDrawable(mContext.getResources()
							.getDrawable(R.drawable.circle_sel));
				}

				if (textView != null) {
					textView.setText("已  选");
					textView.setTextColor(mContext.getResources().getColor(
							R.color.common_orange));
				}
			} else {
				ImageView imageView = (ImageView) convertView
						.findViewById(R.id.iv_dm_source_choose);
				TextView textView = (TextView) convertView
						.findViewById(R.id.tv_dm_source_choose);
				if (imageView != null) {
					imageView.setImageDrawable(holder.chooseIconDefault);
				}

				// Text and colour are restored only when a default colour was captured, that is,
				// when the inflated layout had the choose text view.
				if (textView != null && holder.chooseColorDefault != null) {
					textView.setText(holder.chooseTextDefault);
					textView.setTextColor(holder.chooseColorDefault);
				}
			}
		}
	}

	/**
	 * Takes effect on the next getView for each row; this method does not request a redraw itself.
	 */
	public void setSelectItem(int selectItem) {
		this.selectItem = selectItem;
	}

	SyncImageLoader.OnImageLoadListener imageLoadListener = new SyncImageLoader.OnImageLoadListener() {

		@Override
		public void onImageLoad(Integer t, Drawable drawable) {
			// The result belongs to the row with id t+1000; if that row has scrolled away or been
			// rebound to another position, the lookup finds nothing and the drawable is dropped.
			View view = mListView.findViewById(t + 1000);
			if (view != null) {
				ImageView imageView = (ImageView) view
						.findViewById(R.id.iv_dm_source_icon);
				if (imageView != null) {
					// A null drawable leaves the placeholder in place; otherwise the drawable goes
					// through ImageUtil.zoomDrawable with 60 and 60.
					if (drawable != null) {
						imageView.setImageDrawable(ImageUtil.zoomDrawable(
								drawable, 60, 60));
					}
				}
			}
		}

		@Override
		public void onError(Integer t) {
			// Uses the same id lookup as onImageLoad; on failure the row shows the placeholder
			// again.
			View view = mListView.findViewById(t + 1000);
			if (view != null) {
				ImageView imageView = (ImageView) view
						.findViewById(R.id.iv_dm_source_icon);
				if (imageView != null) {
						imageView.setImageDrawable(mContext.getResources()
								.getDrawable(R.drawable.empty_pic));
				}
			}
		}
	};

	/**
	 * Per-row cache of child views and the choose control's inflated defaults, stored as the row's
	 * tag.
	 */
	class ViewHolder {
		ImageView dmImgView;
		TextView themeView;
		TextView uploadTimeView;
		TextView useCountView;
		ImageView noReadView;
		View chooseView;
		Drawable chooseIconDefault;
		CharSequence chooseTextDefault;
		ColorStateList chooseColorDefault;
	};

}
