package com.telreza.expandtabview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.homelink.kxd.R;

/**
 * List filter for a status tab; it reports the item text as both id and label.
 */
public class Right2FilterView extends RelativeLayout implements ViewBaseAction{
	private String items[] = null;
	private ListView mListView;
	private OnSelectListener mOnSelectListener;
	private TextAdapter adapter;

	public Right2FilterView(Context context, String[] itemsData) {
		super(context);
		items = itemsData;
		init(context);
	}

	private void init(Context context) {
		((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_distance, this, true);
		setBackgroundDrawable(getResources().getDrawable(R.drawable.x_choosearea_bg_right));
		mListView = (ListView) findViewById(R.id.listView);
		adapter = new TextAdapter(context, items, R.drawable.choose_item_right, R.drawable.choose_eara_item_selector );
		adapter.setTextSize(17f);
		mListView.setAdapter(adapter);
		adapter.setOnItemClickListener(new TextAdapter.OnItemClickListener() {
			
			@Override
			public void onItemClick(View view, int position) {
				if(mOnSelectListener!=null){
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

	@Override
	public void showMenu() {
		
	}

	@Override
	public void hideMenu() {
		
	}

}
