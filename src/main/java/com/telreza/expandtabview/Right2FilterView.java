/*
 * Behaves exactly like RightFilterView; its OnSelectListener extends the parent's, so
 * setOnSelectListener accepts either type.
 */
package com.telreza.expandtabview;

import android.content.Context;

/**
 * List filter for a status tab; it works as RightFilterView does.
 */
public class Right2FilterView extends RightFilterView {

	public interface OnSelectListener extends RightFilterView.OnSelectListener {
	}

	public Right2FilterView(Context context, String[] itemsData) {
		super(context, itemsData);
	}
}
