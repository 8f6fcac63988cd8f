// Stand-in for the daimajia BaseSwipeAdapter: rows are made by generateView when none is recycled, then filled by fillValues.
package com.daimajia.swipe.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class BaseSwipeAdapter extends BaseAdapter {
	public abstract int getSwipeLayoutResourceId(int position);

	public abstract View generateView(int position, ViewGroup parent);

	public abstract void fillValues(int position, View convertView);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// No item manager here, unlike daimajia's, to track open rows.
		View v = convertView == null ? generateView(position, parent) : convertView;
		fillValues(position, v);
		return v;
	}
}
