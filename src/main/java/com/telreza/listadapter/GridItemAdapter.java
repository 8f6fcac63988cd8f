/*
 * Grid adapter built from parallel arrays of titles and icon ids. getView inflates grid_item,
 * caches the title and image in a ViewHolder, colours titles by position, hides the cell at
 * position 8 and gives each cell the id position + 1002. Cell 0 also shows a red dot whenever
 * NewsDB reports new items in table_news.
 */
package com.telreza.listadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telreza.db.NewsDB;
import com.homelink.kxd.R;

import java.util.ArrayList;
import java.util.List;

/**
 * GridView适配器
 */
public class GridItemAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<GridItemEntity> gridItemList = new ArrayList<GridItemEntity>();
	
	//上下文Context
	private Context mContext;

	/**
	 * 内部类 持有item控件引用
	 */
	private class ViewHolder {
		public TextView title;
		public ImageView image;
	}

	/**
	 * The loop runs over iconIds, so titles must be at least as long or construction throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public GridItemAdapter(String[] titles, int[] iconIds, Context context) {
		inflater = LayoutInflater.from(context);
		mContext = context;
		for (int i = 0; i < iconIds.length; i++) {
			GridItemEntity entity = new GridItemEntity(titles[i], iconIds[i]);
			gridItemList.add(entity);
		}
	}

	@Override
	public int getCount() {
		return gridItemList != null ? gridItemList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return gridItemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.grid_item, null);

			holder = new ViewHolder();
			
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The news database is opened and closed on every bind of cell 0, so the dot reflects the
		// count at draw time.
		if(position == 0){
			ImageView reddoImageView = (ImageView) convertView.findViewById(R.id.iv_me_griditem_reddot);
			if(reddoImageView != null){
				NewsDB messagesDB = new NewsDB(mContext);
				messagesDB.open();
				reddoImageView.setVisibility((messagesDB.getNewCount("table_news")==0)? View.INVISIBLE:View.VISIBLE);
				messagesDB.close();
			}
		}
		
		
		//生成单个GridView所有组件
		holder.title.setText(gridItemList.get(position).getTitle());
		holder.image.setImageResource(gridItemList.get(position).getImageId());
		setTextColor(holder,position);
		if(position == 8)
		{
			holder.title.setVisibility(View.INVISIBLE);
			holder.image.setVisibility(View.INVISIBLE);
		}
		//为item设置ID
		convertView.setId(position + 1002);
		return convertView;
	}
	
	private void setTextColor(ViewHolder holder, int position)
	{
		// Positions 0 to 3 and 6 use my_text_color1; every other position uses my_text_color2.
		switch (position) {
		case 0:
		case 1:
		case 2:
		case 3:
			holder.title.setTextColor(mContext.getResources().getColor(R.color.my_text_color1));
			break;
		case 6:
			holder.title.setTextColor(mContext.getResources().getColor(R.color.my_text_color1));
			break;
		default:
			holder.title.setTextColor(mContext.getResources().getColor(R.color.my_text_color2));
			break;
		}
	}
}
