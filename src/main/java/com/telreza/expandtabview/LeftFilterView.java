/*
 * Drop-down panel with the left background that lists text options in a ListView, optionally
 * paired with a parallel array of ids. When a row is tapped and a listener is registered, it
 * records the label in showText. It then reports the matching id, or the label itself as the id
 * when there are no ids. The first row starts highlighted.
 */
package com.telreza.expandtabview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.homelink.kxd.R;

public class LeftFilterView extends RelativeLayout implements ViewBaseAction{
	private String items[] = null;
	/**
	 * Matches items by position, so it needs at least as many entries as items. When null, the
	 * labels double as ids.
	 */
	private String itemIds[] = null;
	private String showText = "item1";
	/**
	 * Id of the last tapped row, set only when itemIds is present.
	 */
	private String showId = "";
	private ListView mListView;
	private OnSelectListener mOnSelectListener;
	private TextAdapter adapter;

	public LeftFilterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public LeftFilterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public LeftFilterView(Context context, String[] itemsData) {
		super(context);
		items = itemsData;
		init(context);
	}
	
	public LeftFilterView(Context context, String[] itemsData, String[] itemsId) {
		super(context);
		items = itemsData;
		itemIds = itemsId;
		init(context);
	}

	public String getShowText() {
		return showText;
	}
	

	private void init(Context context) {
		((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_distance, this, true);
		setBackgroundDrawable(getResources().getDrawable(R.drawable.choosearea_bg_left));
		mListView = (ListView) findViewById(R.id.listView);
		// Uses the adapter constructor that also takes the id array when ids were supplied.
		if(itemIds != null)
		{
			adapter = new TextAdapter(context, items, itemIds, R.drawable.choose_item_right, R.drawable.choose_eara_item_selector );
		}
		else 
		{
			adapter = new TextAdapter(context, items, R.drawable.choose_item_right, R.drawable.choose_eara_item_selector );
		}
		adapter.setTextSize(17f);
		mListView.setAdapter(adapter);
		adapter.setOnItemClickListener(new TextAdapter.OnItemClickListener() {
			
			@Override
			public void onItemClick(View view, int position) {
				if(mOnSelectListener!=null){
					showText = items[position];
					// Example: items {A, B} and ids {10, 20}, so tapping position 1 reports (20,
					// B).
					if (itemIds != null) {
						showId = itemIds[position];
						mOnSelectListener.getValue(showId, items[position]);
					} else {
						mOnSelectListener.getValue(items[position], items[position]);
					}
				}
				
			}

		});
		adapter.setSelectedPosition(0);
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		mOnSelectListener = onSelectListener;
	}

	public interface OnSelectListener {
		void getValue(String id, String showText);
	}
	

	@Override
	public void showMenu() {
		
	}

	@Override
	public void hideMenu() {
		
	}


}
