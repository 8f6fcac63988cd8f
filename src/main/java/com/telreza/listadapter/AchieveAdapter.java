/*
 * Turns AchieveEntity records into ListView rows showing year, time, premises name and a message
 * whose wording and background drawables depend on the record's status. getView reuses recycled
 * rows through a ViewHolder kept in the view tag. initView looks up the four TextViews once per
 * inflated row, and setInfo refills them on every call. The adapter reads the list given to its
 * constructor directly, so callers that change that list must notify the adapter before the
 * ListView redraws.
 */
package com.telreza.listadapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.homelink.kxd.R;

import java.util.ArrayList;

public class AchieveAdapter extends BaseAdapter implements View.OnClickListener{
	private LayoutInflater mInflater;
	private ArrayList<AchieveEntity> mAchieveEntityList;
	private Context mContext;
	private ListView mListView;

	private static final String TAG = AchieveAdapter.class.getSimpleName();
	private BitmapFactory.Options options;
	public AchieveAdapter(Context context, ArrayList<AchieveEntity> al, ListView listView, LayoutInflater l) {
		this.mContext = context;
		this.mAchieveEntityList = al;
		this.mListView = listView;
		mInflater = l;
		options = new BitmapFactory.Options();
		options.inSampleSize = 2;
		options.inPurgeable=true;
	}

	@Override
	public int getCount() {
		return mAchieveEntityList.size();
	}

	@Override
	public Object getItem(int position) {
		// A position at or past the end returns null instead of throwing, but a negative position
		// still throws from ArrayList.get.
		return position >= getCount() ? null : mAchieveEntityList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so an item's id changes when earlier items are inserted or
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final AchieveEntity entity = mAchieveEntityList.get(position);
		ViewHolder holder = null;

		if (convertView == null) {
			// Inflating with a null parent means the layout parameters declared on the row's root
			// element are not applied.
			convertView = mInflater.inflate(R.layout.list_item_achieve,null,false);
			holder = new ViewHolder();
			initView(position, convertView, holder);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Runs for new and recycled rows alike, so every field setInfo writes is overwritten with
		// this position's data.
		setInfo(position, entity, holder);
		
		return convertView;
	}

	class ViewHolder {
		TextView yearView;
		TextView timeView;
		TextView premisesView;
		TextView infoView;
	}
	
	private void initView(final int p, View convertView, ViewHolder holder) {
		holder.yearView = (TextView)convertView.findViewById(R.id.tv_time_year);
		holder.timeView = (TextView)convertView.findViewById(R.id.tv_time_hour);
		holder.premisesView = (TextView)convertView.findViewById(R.id.tv_achieve_premises);
		holder.infoView = (TextView)convertView.findViewById(R.id.tv_achieve_msg);
	}

	private void setInfo(final int p, final AchieveEntity entity, ViewHolder holder){
		holder.yearView.setText(entity.year);
		holder.timeView.setText(entity.time);
		holder.premisesView.setText(entity.premisesName);
		
		// setting a background drawable resets padding, so it is saved and restored
		int paddingBottom = holder.premisesView.getPaddingBottom();
		int paddingTop = holder.premisesView.getPaddingTop();
		int paddingRight = holder.premisesView.getPaddingRight();
		int paddingLeft = holder.premisesView.getPaddingLeft();
		
		int infoPaddingBottom = holder.infoView.getPaddingBottom();
		int infoPaddingTop = holder.infoView.getPaddingTop();
		int infoPaddingRight = holder.infoView.getPaddingRight();
		int infoPaddingLeft = holder.infoView.getPaddingLeft();
		
		// Status 1, 2 and 3 each get their own wording and a blue, green or yellow named drawable
		// pair, and only status 3 appends the price. Any other status leaves the message text and
		// both backgrounds as the recycled row last had them.
		if(entity.status == 1){
			holder.infoView.setText("客户" + entity.name + "在" + entity.premisesName + "成功带看\n"
					+ entity.roomStr);
			holder.premisesView.setBackground(mContext.getResources().getDrawable(R.drawable.achieve_blue_1));
			holder.infoView.setBackground(mContext.getResources().getDrawable(R.drawable.achieve_blue_2));
		}else if(entity.status == 2){
			holder.infoView.setText("客户" + entity.name + "在" + entity.premisesName + "成功认购\n"
					+ entity.roomStr);
			holder.premisesView.setBackgroundResource(R.drawable.achieve_green_1);
			holder.infoView.setBackgroundResource(R.drawable.achieve_green_2);
			
			holder.premisesView.setBackgroundResource(R.drawable.achieve_green_1);
			holder.infoView.setBackgroundResource(R.drawable.achieve_green_2);
		}else if(entity.status == 3){
			// price is a double, so it prints in Java's default form: 1500000 shows as 1500000.0,
			// and 12000000 or more switches to exponent form such as 1.2E7.
			holder.infoView.setText("客户" + entity.name + "在" + entity.premisesName + "成功签约\n"
					+ entity.roomStr + "\n总价：" + entity.price + "元");
			holder.premisesView.setBackgroundResource(R.drawable.achieve_yellow_1);
			holder.infoView.setBackgroundResource(R.drawable.achieve_yellow_2);
		}
		
		// The restore runs after whichever branch set a background, so both views keep the padding
		// they had before this call.
		holder.premisesView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
		holder.infoView.setPadding(infoPaddingLeft, infoPaddingTop, infoPaddingRight, infoPaddingBottom);
	}
	
	@Override
	public void onClick(View v) {}

}
