/*
 * Lists the room types in a building, one row per Room, reusing recycled rows. Each row shows the
 * name and the cont value joined by " - ". The sales count appears inside the 余…套 phrase, so sales
 * 5 shows 余5套.
 */
package com.telreza.listadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.homelink.kxd.R;

import java.util.List;

/**
 * 楼栋下的户型列表：户型名 - 户型，余几套
 */
public class HouseInfoSubAdapter extends BaseAdapter {
	private Context mContext;
	private List<Room> mRooms;

	public HouseInfoSubAdapter(Context context, List<Room> rooms) {
		mContext = context;
		mRooms = rooms;
	}

	@Override
	public int getCount() {
		// The adapter holds the caller's list rather than a copy, so changes to it appear after
		// notifyDataSetChanged.
		return mRooms.size();
	}

	@Override
	public Object getItem(int position) {
		return mRooms.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.x_list_item_house_info_sub, parent, false);
		}
		Room room = mRooms.get(position);
		((TextView) convertView.findViewById(R.id.tv_room_name)).setText(room.name + " - " + room.cont);
		((TextView) convertView.findViewById(R.id.tv_room_sales)).setText("余" + room.sales + "套");
		return convertView;
	}
}
