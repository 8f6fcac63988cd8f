/*
 * Renders BalanceEntity records as rows showing a premises name and one sentence about the
 * customer's signing and the commission state. The typeface is loaded from assets once in the
 * constructor and applied only when a row is first inflated, so recycled rows already carry it.
 * setInfo rewrites both texts on every getView call.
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
import com.homelink.kxd.R;

import java.util.ArrayList;

/**
 * 结佣记录查询，数据适配器
 */
public class BalanceAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<BalanceEntity> mBalanceEntityList;
	private Context mContext;
	private Typeface tf;
		
	public BalanceAdapter(LayoutInflater layoutInflater,
			ArrayList<BalanceEntity> al, Context context) {
		this.mInflater = layoutInflater;
		this.mBalanceEntityList = al;
		this.mContext = context;
		tf = Typeface.createFromAsset(mContext.getAssets(), "fonts/STXIHEI.TTF");
	}

	@Override
	public int getCount() {
		return mBalanceEntityList.size();
	}

	@Override
	public Object getItem(int position) {
		// A position at or past the end gives null instead of an exception.
		return position >= getCount() ? null : mBalanceEntityList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final BalanceEntity entity = mBalanceEntityList.get(position);
		ViewHolder holder;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_record_balance_query,null,false);
			holder = new ViewHolder();
			initView(convertView, holder);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		setInfo(position, entity, holder);
		return convertView;
	}

	class ViewHolder {
		TextView premisesNameView;
		TextView balanceInfoView;
	}
	
	private void initView(View convertView, ViewHolder holder) {
		FontManager.changeFonts(convertView, mContext, tf);
		holder.premisesNameView = (TextView)convertView.findViewById(R.id.tv_query_prsName);
		holder.balanceInfoView = (TextView)convertView.findViewById(R.id.tv_query_info);
	}

	private void setInfo(final int p, final BalanceEntity entity, ViewHolder holder){
		holder.premisesNameView.setText(entity.premisesName);
		// Fields are concatenated as they are, so a null field shows as the text "null".
		String str = "客户 " + entity.cstName + " (" + entity.cstPhone + ") 已于" + entity.signDate + "签约"
				+ entity.buildingName + entity.roomNum + "。";
		
		// Status 1 gets a fixed sentence with no broker or amount. Any other status names the
		// broker and maps status + 8 through EnumData.ConvertStatus, so status 2 looks up 10, and
		// the amount follows.
		if(entity.status == 1){
			str += "目前客户还未进行结佣登记，结佣金额暂未统计。";
		}else{
			str += "经纪人 " + entity.brkName + " (" + entity.brkPhone + " ) " +
					EnumData.ConvertStatus(entity.status + 8) + entity.amount + "元";
		}
		
		holder.balanceInfoView.setText(str);
	}
}
