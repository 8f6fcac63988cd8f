/*
 * Receives Baidu push broadcasts, bind results and connectivity changes, and handles each one by
 * its intent action. Pushed messages go through parseMessage, which can do one of three things:
 * store chat messages in a MessageDB for each receiver, store a news item, or force a logout. It
 * may also raise a single reused notification through showNotify. Bind results go through
 * paraseContent, which saves the push appid, channel id and user id in preferences, sets push
 * tags, and reports the ids to the server in a background task until one report succeeds. Every
 * branch except the message branch then calls the static ehList listeners in list order. ehList
 * and mNewNum are static, so all receiver instances share them for the life of the process.
 */
package com.telreza.baidupush.client;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;

import com.baidu.android.pushservice.PushManager;
import com.telreza.ae.mobile.HttpUtils;
import com.telreza.ae.mobile.RequestData;
import com.telreza.ae.mobile.ResponseData;
import com.telreza.app.PushApplication;
import com.telreza.bean.Message;
import com.telreza.bean.NewsItem;
import com.telreza.bean.User;
import com.telreza.common.util.F;
import com.telreza.common.util.L;
import com.telreza.common.util.NetUtil;
import com.telreza.common.util.SharePreferenceUtil;
import com.telreza.common.util.TimeUtil;
import com.telreza.db.MessageDB;
import com.telreza.fxb.NewsCenterActivity;
import com.telreza.listadapter.MessageEntity;
import com.homelink.kxd.R;
import com.img.task.PicUtil;
import com.evdario.MicroMsgSendActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class PushMessageReceiver extends BroadcastReceiver {
	public static final String TAG = PushMessageReceiver.class.getSimpleName();

	/**
	 * Every notification uses this one id, so each new one replaces the previous one in the status
	 * bar instead of stacking.
	 */
	public static final int NOTIFY_ID = 0;

	public static final String RESPONSE = "response";

	// 新消息数
	public static int mNewNum = 0;

	/**
	 * Shared by every receiver instance and called in insertion order. Nothing in this class
	 * removes entries.
	 */
	public static ArrayList<EventHandler> ehList = new ArrayList<EventHandler>();

	/**
	 * 事件处理
	 * 
	 */
	public interface EventHandler {
		void onMessage(Message message);

		void onBind(String method, int errorCode, String content);

		void onNetChange(boolean isNetConnected);

		void onNotify(String title, String content);

		void onNewFriend(User user);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		L.i("listener num = " + ehList.size());

		if (intent.getAction().equals(
				"com.baidu.android.pushservice.action.MESSAGE")) {
			// 消息
			String message = intent.getExtras().getString("message_string");
			String customMSG = intent.getExtras().getString(
					"extra_extra_custom_content");
			L.i("onMessage: " + message + "  oncustomMSG:" + customMSG);
			try {
				Message msgItem = new Message(0L, message, "");
				parseMessage(context, msgItem, customMSG);
				// A handler with empty bodies is built for each message, so its onMessage call
				// does nothing. Adding it grows ehList by one per pushed message, which the
				// listener count logged at the top shows.
				EventHandler eventHandler = new EventHandler() {
					@Override
					public void onNotify(String title, String content) {
					}

					@Override
					public void onNewFriend(User user) {
					}

					@Override
					public void onNetChange(boolean isNetConnected) {
					}

					@Override
					public void onMessage(Message message) {
					}

					@Override
					public void onBind(String method, int errorCode,
							String content) {
					}
				};
				eventHandler.onMessage(msgItem);
				ehList.add(eventHandler);

			} catch (Exception e) {
				// parseMessage catches JSONException itself, so other failures such as a bad cast
				// or a null end here. The message is dropped, and only a stack trace is printed.
				e.printStackTrace();
			}

		} else if (intent.getAction().equals(
				"com.baidu.android.pushservice.action.RECEIVE")) {
			// 处理绑定等方法的返回数据

			// 获取方法
			String method = intent
					.getStringExtra("method");
			// 方法返回错误码
			int errorCode = intent.getIntExtra("error_msg",
					0);
			// 返回内容
			String content = new String(
					intent.getByteArrayExtra("content"));

			L.i("onMessage: method : " + method + ", result : "
					+ errorCode + ", content : " + content);

			// The error code comes from the error_msg extra with a default of 0. A missing extra
			// therefore counts as a successful bind, and the content is parsed as bind JSON.
			paraseContent(context, errorCode, content);

			// 通知监听者绑定结果
			for (int i = 0; i < ehList.size(); i++) {
				ehList.get(i).onBind(method, errorCode, content);
			}

		} else if (intent.getAction().equals("method_bind")) {
			// 获取方法
			String method = intent
					.getStringExtra("method");
			// 方法返回错误码
			int errorCode = intent.getIntExtra("error_msg",
					0);
			// 返回内容
			String content = new String(
					intent.getByteArrayExtra("content"));

			L.i("onMessage: method : " + method + ", result : "
					+ errorCode + ", content : " + content);

			// Handled the same way as the RECEIVE branch: paraseContent stores the ids, then every
			// listener gets the bind result.
			paraseContent(context, errorCode, content);

			// 通知监听者绑定结果
			for (int i = 0; i < ehList.size(); i++) {
				ehList.get(i).onBind(method, errorCode, content);
			}
		} else if (intent.getAction().equals(
				"com.baidu.android.pushservice.action.notification.CLICK")) {
			// The title and content extras of the tapped notification are passed to each listener.
			// Either one is null if the extra is absent.
			L.d(TAG, "intent=" + intent.toUri(0));

			// 通知点击
			String title = intent.getStringExtra("notification_title");
			String content = intent.getStringExtra("notification_content");
			for (int i = 0; i < ehList.size(); i++) {
				ehList.get(i).onNotify(title, content);
			}

		} else if (intent.getAction().equals(
				ConnectivityManager.CONNECTIVITY_ACTION)) {
			// Connectivity is read once, and that same value goes to every listener.
			boolean isNetConnected = NetUtil.isNetConnected(context); 
			for (int i = 0; i < ehList.size(); i++) {
				ehList.get(i).onNetChange(isNetConnected);
			}
		}
	}

	/**
	 * 解析消息
	 * 
	 * @param context
	 * @param msg
	 * @param oncustomMSG
	 */
	private void parseMessage(Context context, Message msg, String oncustomMSG) {
		// Dispatches on the integer type field. Type 0 stores chat messages for a receiver, any
		// positive type stores a news item, and -1 forces a logout. Other negative values and a
		// missing type are ignored. A JSON error at any step abandons the rest of the message.
		JSONObject msgJson;
		L.i("gson ====" + msg.toString());
		try {
			// 获取message内容

			msgJson = new JSONObject(msg.getMessage());
			if (!msgJson.isNull("type")) {
				// 获取消息类型
				int type = msgJson.getInt("type");
				if(type==0) {
					if (!msgJson.isNull("receiver")) {
						String receiver = msgJson.getString("receiver");
												
						// The receiver name becomes a directory under db/, so it must resolve
						// inside that directory. For example, a receiver of ../x resolves outside,
						// and the whole msgs array is skipped with only a log line.
						if (!isWithinDir(F.APP_PATH + "db/", F.APP_PATH + "db/" + receiver + "/")) {
							L.e(TAG, "invalid receiver: " + receiver);
						} else if (!msgJson.isNull("msgs")) {
							JSONArray jsonArray = new JSONArray(
									msgJson.getString("msgs"));
							if (jsonArray != null) {
								for (int i = 0; i < jsonArray.length(); i++) {
									@SuppressWarnings("rawtypes")
									LinkedHashMap map = new LinkedHashMap();
									// opt returns elements as they are, so a non-object element
									// fails this cast. The exception then reaches onReceive, and
									// the remaining elements are abandoned.
									JSONObject subJsonObject = (JSONObject) jsonArray
											.opt(i);													
									String content = "";
									String sender = "";
									String sendTime = "";
									if (!subJsonObject.isNull("content")) {
										content = subJsonObject.getString("content");										
									}
									if (!subJsonObject.isNull("sender")) {
										sender = subJsonObject.getString("sender");										
									}
									if (!subJsonObject.isNull("sendTime")) {
										sendTime = subJsonObject.getString("sendTime");										
									}
									// Hyphens in the sender become underscores before the sender
									// is used as the conversation key. As a result, senders a-b
									// and a_b share one conversation.
									sender = sender.replace("-", "_");
									//消息的发送时间条目
									MessageEntity targetTime = new MessageEntity();
									// Two rows are stored per incoming message: a time row of type
									// 0 that carries only sendTime, then a content row of type 1.
									// isCome 1 marks both as received.
									targetTime.id = sender;
									targetTime.type = 0;
									targetTime.time = ""+sendTime;
									targetTime.isCome = 1;
									
									//聊天消息内容
									MessageEntity item = new MessageEntity();
									item.id = sender;
									item.type = 1;
									item.value = content;
									item.time = ""+sendTime;
									item.isCome = 1;
									
									String dbPATH = F.APP_PATH + "db/"
											+ receiver + "/";
									
									// A new MessageDB is opened for every element, in the
									// receiver's own directory. The time row is saved before the
									// content row.
									MessageDB mMessageDB =  new MessageDB(dbPATH);
									//存储时间条目
									mMessageDB.saveMsg(sender,targetTime);
									//存储接收的聊天消息
									mMessageDB.saveMsg(sender,item);
									
									
									// 判断登录账号与消息接收者是否一致
									if(receiver.equals(PushApplication.getInstance().getSpUtil().getId())){
										
										// A notification is raised only for the logged-in account,
										// and only when the chat screen is not on top. msg is
										// overwritten with each element's content, so with several
										// elements the last one notified supplies the ticker.
										if(!isTopActivity(context)){
											msg.setMessage(content);
											showNotify(msg,sender,true);
										}
										
									}
								}

							}
						}
					} else {
						L.e(TAG, "\u6ca1\u6709\u5b9a\u4e49\u63a5\u53d7\u8005,\u6d88\u606f\u5c06\u5ffd\u7565");
					}
				}else if(type>0){
					//type>0 存为新闻消息并通知
					String content = msgJson.getString("content");
					// Both content and imgUrl are required. getString throws when either is
					// absent, and the message is then abandoned before anything is stored.
					msg.setMessage(content);
					
					String imgUrl = msgJson.getString("imgUrl");
					
					if (imgUrl != null && !imgUrl.isEmpty()) {
						String imgUri = imgUrl;
						// A URL with no http anywhere in it is treated as relative and prefixed
						// with HttpUtils.WEB_PATH.
						if (!imgUrl.contains("http")) {
							imgUri = HttpUtils.WEB_PATH + imgUrl;
						}
						
						// The cache name is the text after the last slash; for example, pics/a.png
						// gives a.png. A slash only at index 0 is kept, so /a.png stays /a.png.
						// isWithinDir then rejects any name that resolves outside F.CACHE_PATH.
						int lastSlash = imgUrl.lastIndexOf("/");
						String imgName = imgUrl;
						if (lastSlash > 0) {
							imgName = imgUrl.substring(lastSlash+1);
						}						
						if (isWithinDir(F.CACHE_PATH, F.CACHE_PATH + imgName)) {
							PicUtil.getbitmapAndwrite(imgUri, F.CACHE_PATH + imgName);
						} else {
							L.e(TAG, "invalid image name: " + imgName);
						}
					}					
					//用于存储数据库
					NewsItem item = new NewsItem(type, msg.getMessage(), imgUrl, System.currentTimeMillis(), 1);		
					PushApplication.getInstance().getNewsDB().saveMsg("table_news",item);					
					SharePreferenceUtil spUtil = PushApplication.getInstance()
							.getSpUtil();
					
					int start_time = TimeUtil.convertHHmm2Int(spUtil.getPushStartTime());
					int end_time = TimeUtil.convertHHmm2Int(spUtil.getPushEndTime());
					int now_time = TimeUtil.convertHHmm2Int(TimeUtil.getHourAndMin(System.currentTimeMillis()));
					
					// Both bounds are inclusive. With the toggle on, a start later than the end (a
					// window that crosses midnight) never matches, so no news notification
					// appears. With the toggle off, the notification always appears.
					if( !spUtil.getPushToggle() || ( now_time>=start_time && now_time <=end_time) ) {
						// 推送开关关闭或当前时间在推送时段内时显示通知
						showNotify(msg,"",false);							
					}
					
				}else if(type==-1){
					// 返回type==-1 ,代表被强制下线
					PushApplication.getInstance().getSpUtil().setId("");
					// Only the account id is cleared. The stored push ids and the update flag are
					// left as they are.
					PushApplication.getInstance().getSpUtil().setIsForcedLogout(true);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示推送消息
	 * 
	 * @param msg
	 * @param sender
	 * @param isPersonal
	 */
	private void showNotify(Message msg, String sender,boolean isPersonal) {
		// Counts every notification since the process started. Nothing here resets it, so the
		// count in the content text keeps rising.
		mNewNum++;
		PushApplication app = PushApplication.getInstance();
		int icon = R.drawable.logo;
		CharSequence tickerText = msg.getMessage();
		long when = System.currentTimeMillis();
		Notification notification = new Notification(icon, tickerText, when);
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		// Sound and vibration are added to the defaults, and auto-cancel removes the notification
		// once it is tapped.
		notification.defaults = notification.defaults | Notification.DEFAULT_SOUND;
		notification.defaults = notification.defaults | Notification.DEFAULT_VIBRATE;
		notification.contentView = null;

		Intent messageIntent = null;
		if(isPersonal){
			//进入聊天界面
			messageIntent = new Intent(app,MicroMsgSendActivity.class);
			messageIntent.putExtra("houseId", sender);			
		}else{
			//进入消息中心列表
			messageIntent = new Intent(app, NewsCenterActivity.class);
		}
	
		// Request code 0 with FLAG_UPDATE_CURRENT reuses the pending intent for the same target
		// activity and replaces its extras. Tapping a chat notification therefore opens the latest
		// sender's houseId.
		PendingIntent contentIntent = PendingIntent.getActivity(app, 0, messageIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(PushApplication.getInstance(),
				tickerText, app.getSpUtil().getNick() + " (" + mNewNum + "\u6761\u65b0\u6d88\u606f)",
				contentIntent);
		//通过通知管理器来发起通知
		app.getNotificationManager().notify(NOTIFY_ID, notification);
	}

	/**
	 * 解析返回的绑定码
	 * 
	 * @param context
	 * @param errorCode
	 * @param content
	 */
	private void paraseContent(Context context, int errorCode, String content) {
		// Only errorCode 0 is handled. The ids are read from response_params and saved before the
		// server update is considered.
		if (errorCode == 0) {
			String appid = "";
			String channelid = "";
			String userid = "";
			try {
				JSONObject jsonContent = new JSONObject(content);
				JSONObject params = jsonContent
						.getJSONObject("response_params");
				appid = params.getString("appid");
				channelid = params.getString("channel_id");
				userid = params.getString("user_id");

				SharePreferenceUtil spUtil = PushApplication.getInstance()
						.getSpUtil();
				spUtil.setAppId(appid);
				spUtil.setChannelId(channelid);
				spUtil.setUserId(userid);

				// The server update runs only when both ids are non-empty and the flag is unset.
				// The flag is set only after a successful response, so a failed update is tried
				// again on the next bind.
				if (!userid.isEmpty() && !channelid.isEmpty()
						&& !spUtil.getIsBaiduUpdatad()) {
					// 更新百度pushID
					UpdataBaiduIdAsyncTask task = new UpdataBaiduIdAsyncTask(context);
					task.execute();
					
					L.i("baidu updated!");
				}
			} catch (JSONException e) {
				L.e(TAG, "Parse bind json infos error: " + e);
			}
			// 设置百度云推Tag
			List<String> listTags = new ArrayList<String>();
			// Tags are set even when parsing failed. In that case, any field not read before the
			// failure stays an empty string.
			listTags.add(userid);
			listTags.add(appid);
			PushManager.setTags(context, listTags);
		}
	}
	
    /**
     * Resolves both paths canonically, so .. segments are followed, then accepts the target only
     * if it equals the base or lies under it. Appending the separator matters: with base /data/db,
     * the target /data/dbx fails and /data/db/u1 passes. An IOException counts as outside.
     */
    private static boolean isWithinDir(String basePath, String path) {
        try {
            String base = new File(basePath).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.equals(base) || target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Reads the top activity of the most recent task and checks whether its class name contains
     * MicroMsgSendActivity.TAG_D. A true result suppresses chat notifications in parseMessage.
     */
    private boolean isTopActivity(Context mContext){
        boolean isTop = false;
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);  
        ComponentName cn = am.getRunningTasks(1).get(0).topActivity;  
        L.d(TAG,"isTopActivity = "+cn.getClassName());
        L.d(TAG,"TargetActivity = "+MicroMsgSendActivity.TAG_D);
        if(cn.getClassName().contains(MicroMsgSendActivity.TAG_D)){  
        	isTop = true;
        }  
        L.d(TAG,"isTop = "+isTop);
        return isTop;
    }
    
    /**
     * Off the main thread, posts the stored account id and the Baidu user and channel ids to the
     * server's updateMobileBaiduPushInfo method. Success is then recorded in preferences.
     */
    private class UpdataBaiduIdAsyncTask extends AsyncTask<Integer, Integer, ResponseData> {
    	Context mContext;
    	
    	public UpdataBaiduIdAsyncTask(Context context) {
    		mContext = context;
		}
    	
		@SuppressLint("NewApi")
		@Override
		protected ResponseData doInBackground(Integer... params) {
			RequestData requestData = new RequestData();
			requestData.setModule("user");
			requestData.setMethodName("updateMobileBaiduPushInfo");

			SharePreferenceUtil spUtil = PushApplication.getInstance().getSpUtil();
			LinkedHashMap<String, Object> parameterMap = new LinkedHashMap<String, Object>();
			parameterMap.put("acc_id", spUtil.getId());			
			parameterMap.put("userId", spUtil.getUserId());
			parameterMap.put("channelId", spUtil.getChannelId());
			parameterMap.put("deviceType", "3");						
			requestData.setParameterMap(parameterMap);
			
			ResponseData responseData = null;
			try {
				// httpPostJson wraps any failure in a RuntimeException. Catching it here leaves
				// responseData null, which onPostExecute logs as a failed update.
				responseData = Send2Web.httpPostJson(HttpUtils.SERVER_PATH, requestData);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return responseData;
		}
		
		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(ResponseData responseData) {
			super.onPostExecute(responseData);
			if (responseData == null) {
				L.v("\u66f4\u65b0\u767e\u5ea6id\u5931\u8d25");
			}else {
				// Only a successful response sets the flag that skips the update on later binds.
				if(responseData.isSuccess()){
					PushApplication.getInstance().getSpUtil().setIsBaiduUpdatad(true);
					L.v("\u66f4\u65b0\u767e\u5ea6id\u6210\u529f");
				}else{
					L.v(responseData.getFMessage());
				}
			}			
		}
    	
    }
}
