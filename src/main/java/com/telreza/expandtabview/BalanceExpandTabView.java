/*
 * Adds nothing to ExpandTabView; layout inflation and all tab and popup behaviour come from the
 * parent.
 */
package com.telreza.expandtabview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 结佣查询页的下拉筛选标签栏，行为同ExpandTabView
 */
public class BalanceExpandTabView extends ExpandTabView {

	public BalanceExpandTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
