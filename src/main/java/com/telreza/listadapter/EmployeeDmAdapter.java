/*
 * Shows a table of EmployeeDmEntity rows, with one text column each for brkName, pfCount, ydCount
 * and dhCount. getView inflates a row only when no recycled view is offered; it then finds the
 * four TextViews and fixes their width once. On every call it sets the row id and background and
 * copies the entity's strings into the holder.
 */
package com.telreza.listadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.homelink.kxd.R;

import java.util.ArrayList;

public class EmployeeDmAdapter extends BaseAdapter {

	/** 上下文 */
	private Context mContext;

	/** 员工DM数据列表 */
	private ArrayList<EmployeeDmEntity> mEmployeeDmEntityList;

	/** 装填器 */
	private LayoutInflater mInflater;

	/** 列标题单元格的宽度 */
	private int mCellWidth;

	public EmployeeDmAdapter(Context context, ArrayList<EmployeeDmEntity> employeeDmList, LayoutInflater inflater, int cellWidth) {
		mContext = context;
		mInflater = inflater;
		mEmployeeDmEntityList = employeeDmList;
		mCellWidth = cellWidth;
	}

	@Override
	public int getCount() {
		// Reads the size on each call, so the adapter follows the caller's list, which it holds by
		// reference.
		return mEmployeeDmEntityList.size();
	}

	@Override
	public Object getItem(int index) {
		// An index past the end yields null instead of throwing; a negative index still reaches
		// ArrayList.get, which throws.
		if (index >= getCount()) {
			return null;
		}
		return mEmployeeDmEntityList.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		EmployeeDmEntity employeeDmEntity = mEmployeeDmEntityList.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			// 取得控件
			convertView = mInflater.inflate(R.layout.list_item_employee_dm, null, false);
			initView(position, convertView, holder);
			// 设置风格
			initStyle(position, convertView, holder);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 以行的位置作为每一行的ID
		convertView.setId(position);
		// 异行换色
		convertView.setBackgroundColor(mContext.getResources().getColor((position % 2 == 0) ? R.color.white : R.color.table_row_grey));
		// 绑定数据
		setInfo(position, employeeDmEntity, holder);
		return convertView;
	}

	/**
	 * 初始化界面控件
	 * 
	 * @param position
	 *            位置
	 * @param convertView
	 *            convertView
	 * @param holder
	 *            ViewHolder
	 */
	private void initView(int position, View convertView, ViewHolder holder) {
		holder.brkNameView = (TextView) convertView.findViewById(R.id.column1);
		holder.pfCountView = (TextView) convertView.findViewById(R.id.column2);
		holder.ydCountView = (TextView) convertView.findViewById(R.id.column3);
		holder.dhCountView = (TextView) convertView.findViewById(R.id.column4);
	}

	/**
	 * 初始化风格
	 * 
	 * @param position
	 *            位置
	 * @param convertView
	 *            convertView
	 * @param holder
	 *            ViewHolder
	 */
	private void initStyle(int position, View convertView, ViewHolder holder) {
		holder.brkNameView.setWidth(mCellWidth);
		holder.pfCountView.setWidth(mCellWidth);
		holder.ydCountView.setWidth(mCellWidth);
		holder.dhCountView.setWidth(mCellWidth);
	}

	/**
	 * 填充数据
	 * 
	 * @param position
	 *            位置
	 * @param employeeDmEntity
	 *            该行对应的数据
	 * 
	 * @param holder
	 *            ViewHolder
	 */
	private void setInfo(int position, EmployeeDmEntity employeeDmEntity, ViewHolder holder) {
		// The counts are stored as strings, so setText shows them exactly as held in the entity,
		// with no number formatting.
		holder.brkNameView.setText(employeeDmEntity.brkName);
		holder.pfCountView.setText(employeeDmEntity.pfCount);
		holder.ydCountView.setText(employeeDmEntity.ydCount);
		holder.dhCountView.setText(employeeDmEntity.dhCount);
	}

	// --------------------------------------内部类-------------------------------------
	class ViewHolder {

		TextView brkNameView;
		TextView pfCountView;
		TextView ydCountView;
		TextView dhCountView;
	}
}
