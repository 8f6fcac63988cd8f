/*
 * Drop-down panel that lists plain text options in a ListView, using the left2 background. On a
 * tap it reports the option's text as both id and label to the registered listener, and remembers
 * it for getShowText. The first row starts highlighted.
 */
package com.telreza.expandtabview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.homelink.kxd.R;

public class Left2FilterView extends RelativeLayout implements ViewBaseAction{
	/**
	 * Set only by the String[] constructor. The XML constructors leave it null.
	 */
	private String items[] = null;
	/**
	 * Keeps this placeholder until a row is tapped while a listener is registered.
	 */
	private String showText = "item1";
	private ListView mListView;
	private OnSelectListener mOnSelectListener;
	private TextAdapter adapter;

	public Left2FilterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public Left2FilterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public Left2FilterView(Context context, String[] itemsData) {
		super(context);
		items = itemsData;
		init(context);
	}

	public String getShowText() {
		return showText;
	}
	

	private void init(Context context) {
		((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_distance, this, true);
		setBackgroundDrawable(getResources().getDrawable(R.drawable.choosearea_bg_left2));
		mListView = (ListView) findViewById(R.id.listView);
		adapter = new TextAdapter(context, items, R.drawable.choose_item_right, R.drawable.choose_eara_item_selector );
		adapter.setTextSize(17f);
		mListView.setAdapter(adapter);
		adapter.setOnItemClickListener(new TextAdapter.OnItemClickListener() {
			
			@Override
			public void onItemClick(View view, int position) {
				// Without a listener the tap is ignored, and showText does not change either.
				if(mOnSelectListener!=null){
					showText = items[position];
					mOnSelectListener.getValue(items[position], items[position]);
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
	

	/**
	 * Both menu callbacks do nothing here.
	 */
	@Override
	public void showMenu() {
		
	}

	@Override
	public void hideMenu() {
		
	}


}
