/*
 * Turns a string array into plain TextView rows and marks one row with a selected background. A
 * click on a row stores its position, redraws the list through notifyDataSetChanged, then tells
 * the OnItemClickListener. setSelectedPosition can also be called from outside to move the
 * highlight without a click.
 */
package com.telreza.expandtabview;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * 下拉筛选列表适配器：选中行用选中背景，其余行用普通背景
 */
public class TextAdapter extends BaseAdapter {
	private Context mContext;
	private String items[];
	/**
	 * -1 matches no row, so every row starts with the normal background until a position is set.
	 */
	private int selectedPosition = -1;
	private float textSize = 15f;
	private int selectedDrawable;
	private int normalDrawable;
	private OnItemClickListener mOnItemClickListener;

	public TextAdapter(Context context, String[] itemsData, int selectedDrawableId, int normalSelectorId) {
		mContext = context;
		items = itemsData;
		selectedDrawable = selectedDrawableId;
		normalDrawable = normalSelectorId;
	}

	/**
	 * The ids are kept by the filter view itself; rows show only the texts.
	 */
	public TextAdapter(Context context, String[] itemsData, String[] itemsId, int selectedDrawableId, int normalSelectorId) {
		this(context, itemsData, selectedDrawableId, normalSelectorId);
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
		// Redraws the visible rows so the old highlight is cleared and the new one is drawn.
		notifyDataSetChanged();
	}

	public void setTextSize(float size) {
		textSize = size;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	@Override
	public int getCount() {
		// A null array yields an empty list instead of failing.
		return items == null ? 0 : items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Recycled rows keep their padding, layout and colour; only the values that depend on
		// position or on setters are reset below.
		TextView view = (TextView) convertView;
		if (view == null) {
			view = new TextView(mContext);
			// 12dp converted to pixels; the left padding is twice that, for example 24dp, and the
			// other sides are 12dp.
			int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, mContext.getResources().getDisplayMetrics());
			view.setPadding(pad * 2, pad, pad, pad);
			view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
			view.setTextColor(0xff333333);
		}
		view.setText(items[position]);
		// Applied on every bind, so a setTextSize call also reaches recycled rows at the next
		// redraw.
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		view.setBackgroundResource(position == selectedPosition ? selectedDrawable : normalDrawable);
		// A new listener per bind captures this row's position and replaces the one a recycled
		// view carried.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setSelectedPosition(position);
				if (mOnItemClickListener != null) {
					mOnItemClickListener.onItemClick(v, position);
				}
			}
		});
		return view;
	}

	public interface OnItemClickListener {
		void onItemClick(View view, int position);
	}
}
