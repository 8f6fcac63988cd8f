/*
 * Binds RecordEntity pre-registration records to list rows, and reuses row views through a
 * ViewHolder kept in each row's tag. The constructor loads one Typeface from the app assets, and
 * initView applies it to each newly inflated row through FontManager. setInfo writes the premises
 * name and a sentence built from the agent and customer names and phones, the record time and the
 * status text from EnumData.ConvertStatus. It shows the protection-period line only for some
 * status codes.
 */
package com.telreza.listadapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telreza.bean.EnumData;
import com.telreza.common.util.FontManager;
import com.telreza.common.util.VerificationUtil;
import com.homelink.kxd.R;

import java.util.ArrayList;

public class RecordAdapter extends BaseAdapter {

	private Context mContext;
	private Typeface tf ;
	private LayoutInflater mInflater;
	private ArrayList<RecordEntity> mRecordEntityList;

	public RecordAdapter(LayoutInflater inflater,
			ArrayList<RecordEntity> recordEntityList, Context mContext) {
		mInflater = inflater;
		mRecordEntityList = recordEntityList;
		this.mContext = mContext;
		// The font is loaded once per adapter and shared by every row it inflates.
		tf = Typeface.createFromAsset(mContext.getAssets(),"fonts/STXIHEI.TTF");
	}

	@Override
	public View getView(int position, View v, ViewGroup arg2) {

		final RecordEntity entity = mRecordEntityList.get(position);
		ViewHolder viewHolder;
		final View currentView;
		if (v == null) {
			currentView = mInflater.inflate(
					R.layout.list_item_record_balance_query, null, false);
			viewHolder = new ViewHolder();
			initView(currentView, viewHolder);
			currentView.setTag(viewHolder);
		} else {
			currentView = v;
			viewHolder = (ViewHolder) currentView.getTag();
		}
		setInfo(position, entity, viewHolder);
		return currentView;
	}

	private void initView(View currentView, ViewHolder viewHolder) {
	
		// The font is applied only at inflation, so recycled rows keep it without applying it
		// again.
		FontManager.changeFonts(currentView,mContext,tf);
		viewHolder.premisesNameView = (TextView) currentView
				.findViewById(R.id.tv_query_prsName);
		viewHolder.recordInfoView = (TextView) currentView
				.findViewById(R.id.tv_query_info);
		viewHolder.proPeriodView = (TextView) currentView.findViewById(R.id.tv_query_proPeriod);
	}

	private void setInfo(int position, RecordEntity entity,
			ViewHolder viewHolder) {

		viewHolder.proPeriodView.setText("保护期至 " + VerificationUtil.replaceNullStr(entity.protectPeriod));
		// The line is hidden when the status is 7 or higher and also when it is 1 or 2; for
		// example, status 5 shows it, while 2 and 8 hide it.
		viewHolder.proPeriodView.setVisibility((entity.status >= 7)? View.GONE: View.VISIBLE);
		if (entity.status == 1 || entity.status == 2) {
			
			viewHolder.proPeriodView.setVisibility(View.GONE);
		}
		// Null text fields pass through VerificationUtil.replaceNullStr before they are displayed.
		viewHolder.premisesNameView.setText(VerificationUtil.replaceNullStr(entity.premisesName));

		viewHolder.recordInfoView
				.setText("经纪人 "+ VerificationUtil.replaceNullStr(entity.brkName)+" (" + entity.brkPhone + ") " + "的客户 " + VerificationUtil.replaceNullStr(entity.cstName)+" ("
						+ VerificationUtil.replaceNullStr(entity.cstPhone) + ") 于 "+ VerificationUtil.replaceNullStr(entity.recordTime)+" 预登记,当前状态为 "
						+ EnumData.ConvertStatus(entity.status));
	}

	@Override
	public int getCount() {

		// The list must not be null; unlike RankingAdapter, there is no null check here.
		return mRecordEntityList.size();
	}

	@Override
	public Object getItem(int position) {

		// Positions at or beyond the count return null instead of throwing.
		return (position >= getCount()) ? null : mRecordEntityList.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	class ViewHolder {

		TextView premisesNameView;
		TextView recordInfoView;
		TextView proPeriodView;

	}

}
