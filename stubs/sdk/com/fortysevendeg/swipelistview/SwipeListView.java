// Stand-in for the fortysevendeg SwipeListView: a plain ListView.
package com.fortysevendeg.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class SwipeListView extends ListView {
	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
