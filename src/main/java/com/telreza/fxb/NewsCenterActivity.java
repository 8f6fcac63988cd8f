/*
 * Shows stored news messages in an expandable list with three fixed groups (deadlines, status,
 * system), fed from the "table_news" database table through NewsDB. initData reads every message,
 * splits it by type 1, 2 or 3 into the per-group lists held in childs, and installs a new
 * ExpandableAdapter plus the click listeners. Each row view the adapter builds carries its group
 * and child position (and for children the message text and time) as view tags. The long-click
 * handler reads those tags to delete a whole group or one message, then calls initData again to
 * rebuild the list. Tapping an unread child marks it read both on screen and in the database.
 */
package com.telreza.fxb;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.telreza.ae.mobile.HttpUtils;
import com.telreza.app.PushApplication;
import com.telreza.bean.NewsItem;
import com.telreza.common.util.F;
import com.telreza.common.util.FontManager;
import com.telreza.common.util.T;
import com.telreza.common.util.TimeUtil;
import com.telreza.db.NewsDB;
import com.homelink.kxd.R;
import com.photolist.ui.Img_FullScreenActivity;
import com.tabhost.frameworks.MainTabActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsCenterActivity extends BaseActivity {
	public static final String TAG = NewsCenterActivity.class.getSimpleName();

	ExpandableListView expandableListView;
	/**
	 * Per-group message lists indexed by group position (0, 1, 2), replaced on every initData call
	 * and shared with the click listener so a tap resolves to the same NewsItem the adapter drew.
	 */
	List<List<NewsItem>> childs;

	/**
	 * Marks an unread message as read: it recolours the row black, persists the change, and clears
	 * isNew in memory so later redraws stay black without reloading.
	 */
	ExpandableListView.OnChildClickListener onChildClickListener = new ExpandableListView.OnChildClickListener() {

		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
			TextView contentTextView = (TextView) v.findViewById(R.id.tv_content);
			TextView dateTextView = (TextView) v.findViewById(R.id.tv_date);
			NewsItem item = childs.get(groupPosition).get(childPosition);
			if (item.isNew == 1) {
				contentTextView.setTextColor(getResources().getColor(R.color.black));
				dateTextView.setTextColor(getResources().getColor(R.color.black));
				NewsDB msgDb = new NewsDB(NewsCenterActivity.this);
				msgDb.updateMessageItem("table_news", item, false);
				msgDb.close();
				item.isNew = 0;
			}
			// Returning false leaves the click unconsumed, so the list's default child-click
			// handling still runs.
			return false;
		}
	};

	/**
	 * Long-press works on both group headers and child rows by reading the tags set in
	 * getGroupView/getChildView: tv_date holds the group position, and tv_content holds the child
	 * position or -1 for a header.
	 */
	AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @SuppressWarnings("deprecation")
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
			final int groupPos = (Integer) view.getTag(R.id.tv_date);
			int childPos = (Integer) view.getTag(R.id.tv_content);
			// -1 is the marker getGroupView stores, so this branch handles a long-press on a group
			// header.
			if (childPos == -1) {
				Dialog alertDialog = new AlertDialog.Builder(NewsCenterActivity.this).setMessage("删除该类型的所有消息？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						NewsDB msgDb = new NewsDB(NewsCenterActivity.this);
						// Group positions 0..2 map to stored types 1..3, matching how initData
						// buckets items by type; e.g. the second header (groupPos 1) deletes type
						// 2.
						msgDb.deleteData("table_news", groupPos + 1);// 参数为组位置（0,1,2..）+1
						msgDb.close();
						// Reloads everything and sets a fresh adapter so the deleted rows and the
						// group's red dot disappear.
						initData();
						T.showShort(NewsCenterActivity.this, "删除成功");
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).create();
				alertDialog.show();
			} else {
				// The message text and the time string tagged by getChildView identify the single
				// row to delete, together with its type (groupPos + 1).
				final String content = (String) view.getTag(R.id.tv1);
				final String time = (String) view.getTag(R.id.tv2);
				Dialog alertDialog1 = new AlertDialog.Builder(NewsCenterActivity.this).setMessage("删除消息？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						NewsDB msgDb1 = new NewsDB(NewsCenterActivity.this);
						msgDb1.deleteData("table_news", groupPos + 1, content, time);
						msgDb1.close();
						initData();
						T.showShort(NewsCenterActivity.this, "删除成功");
					}

				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).create();
				alertDialog1.show();
			}
			return true;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_center);
		initStatusStyle(R.color.common_btn_yellow);
		initView();
		initData();
		FontManager.changeFonts(this);
	}

	@Override
	void initView() {
		TextView titleTextView = (TextView) findViewById(R.id.tv_main_title_bar);
		titleTextView.setText(getResources().getString(R.string.tv_newscenter));

		ImageButton btnLeft = (ImageButton) findViewById(R.id.imageBtn_left);
		PushApplication.setReturnIcon(this, btnLeft);

		Button btnRight = (Button) findViewById(R.id.btn_right);
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setText("设置");

		expandableListView = (ExpandableListView) findViewById(R.id.expand_list_view);
	}

	@Override
	void initData() {
		List<Map<String, String>> groups = new ArrayList<Map<String, String>>();
		Map<String, String> group1 = new HashMap<String, String>();
		group1.put("group", getString(R.string.news_deadlines));
		groups.add(group1);
		Map<String, String> group2 = new HashMap<String, String>();
		group2.put("group", getString(R.string.news_status));
		groups.add(group2);
		Map<String, String> group3 = new HashMap<String, String>();
		group3.put("group", getString(R.string.news_system));
		groups.add(group3);

		List<NewsItem> child1 = new ArrayList<NewsItem>();
		List<NewsItem> child2 = new ArrayList<NewsItem>();
		List<NewsItem> child3 = new ArrayList<NewsItem>();
		NewsDB msgDb = new NewsDB(this);
		List<NewsItem> listMessageItems = msgDb.getMsg("table_news", true);
		List<NewsItem> listMessageItems2 = msgDb.getMsg("table_news", false);
		// Items from the getMsg(..., true) query come first, followed by those from the false
		// query, and each group keeps that relative order.
		listMessageItems.addAll(listMessageItems2);
		msgDb.close();
		// Any message whose type is not 1, 2 or 3 is dropped and never shown.
		for (NewsItem messageItem : listMessageItems) {
			if (messageItem.type == 1) {
				child1.add(messageItem);
			} else if (messageItem.type == 2) {
				child2.add(messageItem);
			} else if (messageItem.type == 3) {
				child3.add(messageItem);
			}
		}
		childs = new ArrayList<List<NewsItem>>();
		childs.add(child1);
		childs.add(child2);
		childs.add(child3);

		// 初始化ExpandableAdapter
		ExpandableAdapter viewAdapter = new ExpandableAdapter(this, groups, childs);
		expandableListView.setAdapter(viewAdapter);
		expandableListView.setOnChildClickListener(onChildClickListener);
		expandableListView.setOnItemLongClickListener(onItemLongClickListener);
	}

	/**
	 * Returns to the main tab screen with the fourth tab (index 3) selected, then closes this
	 * screen.
	 */
	public void onLeftButton(View view) {
		Intent intent = new Intent(this, MainTabActivity.class);
		intent.putExtra("CurrentTab", 3);
		startActivity(intent);
		finish();
	}

	public void onRightSettingButton(View view) {
		Intent intent = new Intent(this, NewsCenterSettingActivity.class);
		startActivity(intent);
	}

	/**
	 * Builds every group and child view by inflating a new layout and ignores convertView, so tags
	 * and listeners are always set on a fresh view.
	 */
	class ExpandableAdapter extends BaseExpandableListAdapter {
		List<Map<String, String>> groups;
		List<List<NewsItem>> childs;

		private Context context;

		DialogInterface.OnClickListener listener1 = null;

		public ExpandableAdapter(Context context, List<Map<String, String>> groups, List<List<NewsItem>> childs) {
			this.groups = groups;
			this.childs = childs;
			this.context = context;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return childs.get(groupPosition).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		public boolean hasStableIds() {
			return false;
		}

		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			// Each header rendering opens the database to count unread messages of type
			// groupPosition + 1, which controls whether the red dot shows.
			String text = groups.get(groupPosition).get("group");
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout llayout = (LinearLayout) inflater.inflate(R.layout.expand_group, null);

			TextView title = (TextView) llayout.findViewById(R.id.tv_title);
			ImageView reddot = (ImageView) llayout.findViewById(R.id.iv_reddot);
			NewsDB msgDb = new NewsDB(NewsCenterActivity.this);
			int count = msgDb.getNewCount("table_news", groupPosition + 1);
			reddot.setVisibility(count == 0 ? View.INVISIBLE : View.VISIBLE);
			msgDb.close();
			title.setText(text);
			// Tag tv_content = -1 marks this view as a header for the long-click handler.
			llayout.setTag(R.id.tv_date, groupPosition);
			llayout.setTag(R.id.tv_content, -1);
			return llayout;
		}

		@SuppressLint("NewApi")
		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			RelativeLayout rlayout = (RelativeLayout) inflater.inflate(R.layout.expand_child, null);
			// Alternating stripes: even child positions are white and odd ones are grey, e.g.
			// children 0, 1, 2 become white, grey, white.
			if (childPosition % 2 == 0) {
				rlayout.setBackgroundColor(getResources().getColor(R.color.white));
			} else {
				rlayout.setBackgroundColor(getResources().getColor(R.color.grey));
			}
			TextView contentTextView = (TextView) rlayout.findViewById(R.id.tv_content);
			TextView dateTextView = (TextView) rlayout.findViewById(R.id.tv_date);
			final ImageView imageView = (ImageView) rlayout.findViewById(R.id.imageView);
			final NewsItem newsItem = childs.get(groupPosition).get(childPosition);
			contentTextView.setText(newsItem.message);
			dateTextView.setText(TimeUtil.getDate(newsItem.time));
			dateTextView.setVisibility(View.VISIBLE);
			// The cached image file name is the part of imgUrl after the last '/', e.g.
			// "img/2/a.jpg" gives "a.jpg". If the only slash is at index 0, or there is none, the
			// whole string is used.
			if (newsItem.imgUrl != null && !newsItem.imgUrl.isEmpty()) {
				int lastIndexOf = newsItem.imgUrl.lastIndexOf("/");
				String picName = newsItem.imgUrl;
				if (lastIndexOf > 0) {
					picName = newsItem.imgUrl.substring(lastIndexOf + 1);
				}
				// BitmapFactory.decodeFile returns null when the cached file is missing or
				// unreadable, and the ImageView then shows nothing.
				Bitmap bitmap = BitmapFactory.decodeFile(F.CACHE_PATH + picName, null);

				imageView.setImageBitmap(bitmap);
				imageView.setVisibility(View.VISIBLE);
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(NewsCenterActivity.this, Img_FullScreenActivity.class);
						// The full-screen viewer gets the remote path (WEB_PATH plus the full
						// imgUrl), not the cached local file.
						intent.putExtra("imgPath", HttpUtils.WEB_PATH + newsItem.imgUrl);
						intent.putExtra("fromActivity", "PhotoActivity");
						startActivity(intent);
					}
				});
			}
			if (newsItem.isNew == 1) {
				contentTextView.setTextColor(getResources().getColor(R.color.red));
				dateTextView.setTextColor(getResources().getColor(R.color.red));
			} else {
				contentTextView.setTextColor(getResources().getColor(R.color.black));
				dateTextView.setTextColor(getResources().getColor(R.color.black));
			}
			// These four tags are the only way the long-click handler learns which row was
			// pressed. The time is stored as a String because the delete call takes it in that
			// form.
			rlayout.setTag(R.id.tv_date, groupPosition);
			rlayout.setTag(R.id.tv_content, childPosition);
			rlayout.setTag(R.id.tv1, newsItem.message);
			rlayout.setTag(R.id.tv2, "" + newsItem.time);
			return rlayout;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return childs.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groups.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return groups.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
