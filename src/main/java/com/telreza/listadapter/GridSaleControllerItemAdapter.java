/*
 * Fills a grid with one cell per room, showing the room number on a background colour chosen by
 * its sale status. The colours are read once from a resource array, whose order must match the
 * order of STATUS.
 */
package com.telreza.listadapter;

import android.app.Activity;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.homelink.kxd.R;

import java.util.Arrays;
import java.util.List;

/**
 * 销控表格：每格一个房间号，底色表示销售状态
 * （10待售 20预约 30预留 40小定 50认购 60签约 70非售）
 */
public class GridSaleControllerItemAdapter extends BaseAdapter {
	private static final List<String> STATUS = Arrays.asList("10", "20", "30", "40", "50", "60", "70");
	private List<SaleControlEntity> mList;
	private Activity mActivity;
	private int[] mColors;

	public GridSaleControllerItemAdapter(List<SaleControlEntity> list, Activity activity) {
		mList = list;
		mActivity = activity;
		// The TypedArray is copied into a plain int array and recycled at once. An entry that is
		// not a colour reads as 0.
		TypedArray colors = activity.getResources().obtainTypedArray(R.array.x_sale_status_colors);
		mColors = new int[colors.length()];
		for (int i = 0; i < mColors.length; i++) {
			mColors[i] = colors.getColor(i, 0);
		}
		colors.recycle();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.x_grid_item_sale_control, parent, false);
		}
		SaleControlEntity entity = mList.get(position);
		TextView roomView = (TextView) convertView.findViewById(R.id.tv_room_num);
		roomView.setText(entity.roomNum);
		// 未知状态用最后一种颜色（非售）
		int index = STATUS.indexOf(entity.salestatus);
		// For example, status "40" is index 3 and gets mColors[3]. A status of "99" or null gives
		// -1 and falls back to the last colour.
		roomView.setBackgroundColor(mColors[index >= 0 ? index : mColors.length - 1]);
		return convertView;
	}
}
