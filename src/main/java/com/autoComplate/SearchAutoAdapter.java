/*
 * Shows the saved search history for one preference key as a filterable list. The whole history is
 * parsed into mHistoryList, and performFiltering copies the matching entries into mShowList, which
 * is the only list the adapter reports. The list therefore stays empty until performFiltering is
 * first called, and it must be called again after initSearchHistory to show reloaded entries. Each
 * row's fill button carries its entry as the tag.
 */
package com.autoComplate;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.homelink.kxd.R;

import java.util.ArrayList;

/**
 * 搜索历史列表：历史以逗号相连存在SharedPreferences(SEARCH_HISTORY_DB)的某个键下，最近的在前
 */
public class SearchAutoAdapter extends BaseAdapter {
	public static final String SEARCH_HISTORY_DB = "search_history";

	private Context mContext;
	private String mKey;
	private View.OnClickListener mOnClickListener;
	private ArrayList<SearchAutoData> mHistoryList = new ArrayList<SearchAutoData>();
	/**
	 * The subset actually displayed; getCount, getItem and getView read only this list.
	 */
	private ArrayList<SearchAutoData> mShowList = new ArrayList<SearchAutoData>();

	/**
	 * @param key 历史所在的键
	 * @param maxMatch 调用处都为-1（不限条数），不用
	 * @param onClickListener 行右侧填入按钮的点击，按钮的tag是该行的SearchAutoData
	 */
	public SearchAutoAdapter(Context context, String key, int maxMatch, View.OnClickListener onClickListener) {
		mContext = context;
		mKey = key;
		mOnClickListener = onClickListener;
		initSearchHistory();
	}

	/**
	 * 重新读取历史
	 */
	public void initSearchHistory() {
		SharedPreferences sp = mContext.getSharedPreferences(SEARCH_HISTORY_DB, Context.MODE_PRIVATE);
		mHistoryList.clear();
		// A missing key gives [""] and "a,,b" gives "a", "", "b"; the length check skips the empty
		// pieces.
		for (String item : sp.getString(mKey, "").split(",")) {
			if (item.length() > 0) {
				mHistoryList.add(new SearchAutoData(item));
			}
		}
	}

	/**
	 * 显示包含text的历史，text为空时显示全部
	 */
	public void performFiltering(String text) {
		mShowList.clear();
		for (SearchAutoData data : mHistoryList) {
			// Plain case-sensitive substring match; an empty text matches every entry.
			if (data.getContent().contains(text)) {
				mShowList.add(data);
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mShowList.size();
	}

	@Override
	public Object getItem(int position) {
		return mShowList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.x_list_item_search_auto, parent, false);
		}
		SearchAutoData data = mShowList.get(position);
		((TextView) convertView.findViewById(R.id.tv_auto_content)).setText(data.getContent());
		ImageView fillView = (ImageView) convertView.findViewById(R.id.iv_auto_fill);
		// Set on every bind because recycled rows keep the tag from their previous position.
		fillView.setTag(data);
		fillView.setOnClickListener(mOnClickListener);
		return convertView;
	}
}
