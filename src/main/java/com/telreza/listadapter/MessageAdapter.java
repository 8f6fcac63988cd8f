/*
 * Renders a chat history in which every row inflates one layout that holds all variants and shows
 * only the parts its message type needs. Text, image and voice messages share the outgoing bubble.
 * The text is hidden for images, and only voice messages get a click-to-play listener. The adapter
 * keeps the caller's list itself, so upDateMsg appends to that same list.
 */
package com.telreza.listadapter;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.homelink.kxd.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telreza.ae.mobile.HttpUtils;
import com.telreza.common.util.TimeUtil;

import java.io.IOException;
import java.util.List;

/**
 * 与销售经理的聊天列表。type: 0 时间行，1 收到的文字，4 发出的文字，5 发出的图片(path)，6 发出的语音(path，value为时长)
 */
public class MessageAdapter extends BaseAdapter {
	private Activity mActivity;
	private String mManagerIcon;
	private List<MessageEntity> mList;

	public MessageAdapter(Activity activity, String managerIcon, List<MessageEntity> list) {
		mActivity = activity;
		mManagerIcon = managerIcon;
		mList = list;
	}

	/**
	 * 加一条消息并刷新
	 */
	public void upDateMsg(MessageEntity msg) {
		mList.add(msg);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mActivity.getLayoutInflater().inflate(R.layout.x_list_item_message, parent, false);
		}
		final MessageEntity msg = mList.get(position);
		TextView timeView = (TextView) convertView.findViewById(R.id.tv_msg_time);
		View comeLayout = convertView.findViewById(R.id.layout_msg_come);
		View toLayout = convertView.findViewById(R.id.layout_msg_to);
		TextView toView = (TextView) convertView.findViewById(R.id.tv_msg_to);
		ImageView picView = (ImageView) convertView.findViewById(R.id.iv_msg_pic);
		// Every visibility is set on every call because a recycled row may still show another
		// type's parts. Any type other than 0, 1 or 4 and above leaves all three sections hidden.
		timeView.setVisibility(msg.type == 0 ? View.VISIBLE : View.GONE);
		comeLayout.setVisibility(msg.type == 1 ? View.VISIBLE : View.GONE);
		toLayout.setVisibility(msg.type >= 4 ? View.VISIBLE : View.GONE);
		// The listener is cleared first so that a recycled voice row does not keep playing audio
		// when it shows a text message.
		toView.setOnClickListener(null);
		switch (msg.type) {
		case 0:
			// 发出的时间是毫秒数，推送来的时间原样显示
			timeView.setText(msg.time.matches("\\d+") ? TimeUtil.getDate(Long.parseLong(msg.time)) : msg.time);
			break;
		case 1:
			((TextView) convertView.findViewById(R.id.tv_msg_come)).setText(msg.value);
			ImageLoader.getInstance().displayImage(HttpUtils.WEB_PATH + mManagerIcon,
					(ImageView) convertView.findViewById(R.id.iv_msg_icon));
			break;
		case 5:
			BitmapFactory.Options options = new BitmapFactory.Options();
			// A sample size of 4 decodes at a quarter of each side, which is a sixteenth of the
			// pixels.
			options.inSampleSize = 4;
			picView.setImageBitmap(BitmapFactory.decodeFile(msg.path, options));
			break;
		case 6:
			toView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					play(msg.path);
				}
			});
			break;
		}
		toView.setVisibility(msg.type == 5 ? View.GONE : View.VISIBLE);
		// For voice, the value is shown after a "((( " marker, so a value of 5 shows "((( 5".
		toView.setText(msg.type == 6 ? "((( " + msg.value : msg.value);
		picView.setVisibility(msg.type == 5 ? View.VISIBLE : View.GONE);
		return convertView;
	}

	private void play(String path) {
		// Each tap creates its own player. It is released when playback completes or when setup
		// throws an IOException. prepare() is synchronous and runs on the calling thread.
		MediaPlayer player = new MediaPlayer();
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
		try {
			player.setDataSource(path);
			player.prepare();
			player.start();
		} catch (IOException e) {
			player.release();
		}
	}
}
