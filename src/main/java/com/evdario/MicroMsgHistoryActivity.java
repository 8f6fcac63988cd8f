/*
 * Lists the chat history rows returned by the message database, one per conversation, and opens
 * the send screen for the tapped row. The list is filled once in onCreate from getHistoryMsg, with
 * an empty-view fallback. Each row shows the name, the date, the last content and an icon loaded
 * from the web root.
 */
package com.evdario;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.telreza.ae.mobile.HttpUtils;
import com.telreza.app.PushApplication;
import com.telreza.common.util.TimeUtil;
import com.telreza.listadapter.MessageHistoryEntity;
import com.homelink.kxd.R;

/**
 * 聊天记录：每个楼盘销售经理一行（最后一条消息），点击继续聊天
 */
public class MicroMsgHistoryActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.x_activity_micromsg_history);
		ListView listView = (ListView) findViewById(R.id.listview);
		listView.setEmptyView(findViewById(R.id.tv_empty));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 表名即会话的call_id
				Intent intent = new Intent(MicroMsgHistoryActivity.this, MicroMsgSendActivity.class);
				MessageHistoryEntity item = (MessageHistoryEntity) parent.getItemAtPosition(position);
				// The row's userId is passed under the "houseId" key.
				intent.putExtra("houseId", item.userId);
				startActivity(intent);
			}
		});
		// 作为MicroMsgTabActivity的页面，只有最后启动的一页会收到onResume，故在此填充
		listView.setAdapter(new ArrayAdapter<MessageHistoryEntity>(this, 0,
				PushApplication.getInstance().getMessageDB().getHistoryMsg(this)) {
			// getView is overridden, so the layout id 0 passed to the ArrayAdapter constructor is
			// never used.
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Rows are recycled, so a new one is inflated only when the list has none to
				// reuse.
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.x_list_item_msg_history, parent, false);
				}
				// An all-digit date is parsed as a long and formatted by TimeUtil.getDate; any
				// other text is shown as stored.
				MessageHistoryEntity item = getItem(position);
				((TextView) convertView.findViewById(R.id.tv_name)).setText(item.name);
				((TextView) convertView.findViewById(R.id.tv_date)).setText(item.date.matches("\\d+") ? TimeUtil.getDate(Long.parseLong(item.date)) : item.date);
				((TextView) convertView.findViewById(R.id.tv_content)).setText(item.content);
				// icon is a path appended to WEB_PATH, which has no trailing slash.
				ImageLoader.getInstance().displayImage(HttpUtils.WEB_PATH + item.icon,
						(ImageView) convertView.findViewById(R.id.iv_icon));
				return convertView;
			}
		});
	}
}
