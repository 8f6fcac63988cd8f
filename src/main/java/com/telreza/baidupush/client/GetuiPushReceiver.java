/*
 * Receives broadcasts from the Getui push SDK and turns them into stored records, chat screen
 * updates and status bar notifications. Action 10001 carries a payload: onReceive acknowledges it,
 * copies an optional params.dmid into the dmId field, then hands the text to parseMessage and to
 * every registered EventHandler. parseMessage branches on the JSON "type": chat messages go to a
 * per-receiver MessageDB, positive types are saved as news items, and -1 clears the saved account
 * id and flags a forced logout. Action 10002 saves the client id and uploads it through
 * UpdataGetuiIdAsyncTask when an account id is stored. showNotify reads dmId, so onReceive must
 * set it before parseMessage runs.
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
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.telreza.ae.mobile.HttpUtils;
import com.telreza.ae.mobile.RequestData;
import com.telreza.ae.mobile.ResponseData;
import com.telreza.app.PushApplication;
import com.telreza.bean.Message;
import com.telreza.bean.NewsItem;
import com.telreza.bean.User;
import com.telreza.common.util.F;
import com.telreza.common.util.L;
import com.telreza.common.util.SharePreferenceUtil;
import com.telreza.common.util.TimeUtil;
import com.telreza.common.util.VerificationUtil;
import com.telreza.db.BuildingDb;
import com.telreza.db.MessageDB;
import com.telreza.fxb.DmNewsPreviewActivity;
import com.telreza.fxb.NewsCenterActivity;
import com.telreza.listadapter.MessageEntity;
import com.homelink.kxd.R;
import com.igexin.sdk.PushManager;
import com.img.task.PicUtil;
import com.evdario.MicroMsgSendActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个推服务的广播接收器
 */
public class GetuiPushReceiver extends BroadcastReceiver{

	public static final int NOTIFY_ID = 0;
	public static final String TAG = PushMessageReceiver.class.getSimpleName();
	/**
	 * Static count of notifications shown, incremented by every showNotify call and never reset
	 * here; it appears in the notification text as the new message count.
	 */
	public static int mNewNum=0;
	/**
	 * Serves as both PendingIntent request code and notification id; it is incremented only when a
	 * news notification with a dmId is built.
	 */
	public static int NOTICEID = 0;
	/**
	 * Static, so it is shared by all receiver instances; each listener gets onBind("", 0, data)
	 * with the raw payload text.
	 */
	public static ArrayList<EventHandler> ehList = new ArrayList<EventHandler>();
	/**
	 * Holds params.dmid for the current broadcast only; showNotify uses it to choose between the
	 * news center and the dm preview screen.
	 */
	public String dmId="";
	@Override
	public void onReceive(Context context, Intent intent) {
		// Reset on each broadcast so a dmid from an earlier payload cannot steer this broadcast's
		// notification.
		dmId="";
		String action =intent.getAction();
		L.d(TAG, "action====>" + action);
		if("ALARM".equals(action)){
			L.d(TAG, "闹铃，action====>" + action);
		}
		Bundle bundle = intent.getExtras();
		Log.d("GetuiSdkDemo", "onReceive() action=" + bundle.getInt("action"));

		switch (bundle.getInt("action")) {
		case 10001:
			// 获取透传数据
			String appid = bundle.getString("appid");
			byte[] payload = bundle.getByteArray("payload");

			String taskid = bundle.getString("taskid");
			String messageid = bundle.getString("messageid");

			// 第三方回执调用接口
			boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
			System.out.println("第三方回执接口调用" + (result ? "成功" : "失败"));

			if (payload != null) {
				String data = new String(payload);
				
				Log.d("透传消息", "Got Payload:" + data);
				// params is a JSON string that is parsed a second time, e.g.
				// {"params":"{\"dmid\":\"7\"}"} sets dmId to "7"; a params object without dmid
				// throws, is caught here and leaves dmId empty.
				try{
					JSONObject jsonMsg = new JSONObject(data);
					if(!jsonMsg.isNull("params")){
						String params = jsonMsg.getString("params");
						if(!VerificationUtil.verificationIsEmptyStr(params)){
							JSONObject pJsonMsg = new JSONObject(params);
							dmId = pJsonMsg.getString("dmid");
						}
					}
				}catch(JSONException e){
					e.printStackTrace();
				}

				// parseMessage catches JSONException itself, but any other exception thrown from
				// it skips the listener loop for this payload.
				try{
					Message message = new Message(0L, data, "");
					parseMessage(context, message, "");
					for (int i = 0; i < ehList.size(); i++) {
						ehList.get(i).onBind("", 0, data);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			break;
		// 获取ClientID(CID)，并将CID与当前用户帐号关联上传到服务器
		case 10002:
			// The client id is saved even when empty; the upload needs both a non-empty client id
			// and a non-empty stored account id.
			String clientid = bundle.getString("clientid");
			SharePreferenceUtil spUtil = PushApplication.getInstance().getSpUtil();
			spUtil.setClientId(clientid);
			if(!clientid.isEmpty()){
				if(spUtil.getId().length()>0){
					UpdataGetuiIdAsyncTask updataGetuiIdAsyncTask = new UpdataGetuiIdAsyncTask(context);
					updataGetuiIdAsyncTask.execute();
				}
				L.i("Getui updated!");
			}
			
			break;
		default:
			break;
		}
	}

	private void parseMessage(Context context, final Message message, String m) {
		L.i("gson ====" + message.toString());
		try {
			
			JSONObject jsonMsg = new JSONObject(message.getMessage());
			if(!jsonMsg.isNull("type")){
				int type = jsonMsg.getInt("type");
				if(type==0){//聊天消息
					if(!jsonMsg.isNull("receiver")){
						String receiver = jsonMsg.getString("receiver");
						// Canonical path check keeps the receiver inside the db folder, e.g. a
						// receiver of "../x" resolves outside F.APP_PATH + "db/" and the whole
						// msgs batch is dropped.
						if(!jsonMsg.isNull("msgs") && isInsideFolder(F.APP_PATH + "db/", F.APP_PATH + "db/" + receiver + "/")){
							JSONArray jsonArray = new JSONArray(jsonMsg.getString("msgs"));
							if(jsonArray!=null){
								for(int i=0;i<jsonArray.length();i++){
									@SuppressWarnings({ "unchecked", "rawtypes" })
									LinkedHashMap<String, Object> _map = new LinkedHashMap();
									JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
									String content = "";
									String sender ="";
									String sendTime="";
									if(!jsonObject.isNull("content")){
										content = jsonObject.getString("content");
									}
									if(!jsonObject.isNull("sender")){
										sender = jsonObject.getString("sender");
									}
									if(!jsonObject.isNull("sendTime")){
										sendTime = jsonObject.getString("sendTime");
									}
									// Default display name; when the sender matches a BuildingDb
									// row, the building's houseName is put in front of it.
									String call_name="销售经理";
									BuildingDb buildingDb=new BuildingDb(context);
									buildingDb.open();
									Cursor cursor=buildingDb.fetchDataByHouseId(sender);
									if (cursor!=null && cursor.moveToNext()) {
										call_name=cursor.getString(cursor.getColumnIndex("houseName"))+call_name;
									}
									

									buildingDb.close();
									// Hyphens become underscores before the sender is used as the
									// MessageDB key, entity id and notification houseId, so "a-b"
									// is stored as "a_b".
									sender = sender.replace("-", "_");
									// Each incoming chat line is saved as two entries in order: a
									// type-0 time marker, then a type-1 content row, both marked
									// isCome=1.
									MessageEntity times = new MessageEntity();
									times.id = sender;
									times.name = call_name;
									times.type = 0;
									times.time = sendTime + "";
									times.isCome=1;
									MessageEntity chatEntity = new MessageEntity();
									chatEntity.id = sender;
									chatEntity.name = call_name;
									chatEntity.type = 1;
									chatEntity.value = content;
									chatEntity.time = sendTime + "";
									chatEntity.isCome=1;
									
									String MsgFile = F.APP_PATH + "db/" + receiver + "/";
									MessageDB db = new MessageDB(MsgFile);
									db.saveMsg(sender, times);
									db.saveMsg(sender, chatEntity);
									
									// Messages for a receiver other than the logged-in account are
									// stored but raise no UI update or notification.
									if(receiver.equals(PushApplication.getInstance().getSpUtil().getId())){
										// If the chat screen is in front, its static adapter and
										// list are updated directly; otherwise a notification is
										// raised with the message content as its text.
										if(isTopActivity(context)){
											MicroMsgSendActivity.adapter.upDateMsg(chatEntity);
											MicroMsgSendActivity.listView.setAdapter(MicroMsgSendActivity.adapter);
											MicroMsgSendActivity.listView.setStackFromBottom(true);
										}else{
											// This overwrites the shared Message text, so each
											// later line in the batch replaces it again.
											message.setMessage(content);
											showNotify(message, sender, true);
										}
									}
								}
							}
						}
					}else{
						L.e(TAG,"没有定义接受者,消息将忽略");
					}
				}else if(type>0){//新闻消息通知
					// Both content and imgUrl must be present; a missing key throws JSONException,
					// caught below, and the news item is neither saved nor shown.
					String content = jsonMsg.getString("content");
					message.setMessage(content);
					
					String imgUrl = jsonMsg.getString("imgUrl");
					if(imgUrl!=null&&!imgUrl.isEmpty()){
						String imageAbsoluteUri = imgUrl;
						// A URL without "http" is treated as relative, e.g. "img/a.png" is fetched
						// from HttpUtils.WEB_PATH + "img/a.png" and cached as F.CACHE_PATH +
						// "a.png".
						if(!imgUrl.contains("http") )
							imageAbsoluteUri = HttpUtils.WEB_PATH+imgUrl;
						
						String picName = imgUrl;
						int index = imgUrl.lastIndexOf("/");
						if(index>0)
							picName=imgUrl.substring(index+1);
							
						PicUtil.getbitmapAndwrite(imageAbsoluteUri, F.CACHE_PATH + picName);
					}
					// The item is saved before the time window check, so it is stored even when no
					// notification is shown.
					NewsItem newsItem = new NewsItem(type, message.getMessage(),imgUrl, System.currentTimeMillis(), 1);
					
					PushApplication.getInstance().getNewsDB().saveMsg("table_news", newsItem);
					SharePreferenceUtil spUtil = PushApplication.getInstance().getSpUtil();
					int start_time = TimeUtil.convertHHmm2Int(spUtil.getPushStartTime());
					int end_time = TimeUtil.convertHHmm2Int(spUtil.getPushEndTime());
					int now_time = TimeUtil.convertHHmm2Int(TimeUtil.getHourAndMin(System.currentTimeMillis()));
					// A notification appears when the push toggle is off, or when now lies between
					// start and end inclusive; because both comparisons must hold, a window whose
					// start is after its end never matches.
					if (!(spUtil.getPushToggle()) || (now_time >= start_time && now_time <= end_time)) {
						showNotify(message,"", false);
					}
				}else if(type==-1){
					// Type -1 clears the stored account id and sets the forced logout flag, with
					// no notification.
					PushApplication.getInstance().getSpUtil().setId("");
					PushApplication.getInstance().getSpUtil().setIsForcedLogout(true);
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void showNotify(Message message,String houseId,boolean isTalk) {
		mNewNum++;
		Intent intent;
		PushApplication application = PushApplication.getInstance();
		int icon = R.drawable.logo;
		CharSequence tickerText = message.getMessage();
		long when = System.currentTimeMillis();
		Notification notification = new Notification(icon, tickerText, when);
		notification.flags = Notification.FLAG_AUTO_CANCEL;// 点击通知栏后取消
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		notification.contentView = null;
		PendingIntent contentIntent = null;
		
		if(isTalk){
			intent = new Intent(application, MicroMsgSendActivity.class);
			intent.putExtra("houseId", houseId);
			// Using houseId.hashCode() as request code gives each sender its own PendingIntent,
			// and FLAG_UPDATE_CURRENT refreshes its houseId extra.
			contentIntent = PendingIntent.getActivity(application, houseId.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
		}else{
			if(VerificationUtil.verificationIsEmptyStr(dmId)){
				intent = new Intent(application, NewsCenterActivity.class);
				contentIntent = PendingIntent.getActivity(application, 0, intent, 0);
			}else{
				intent = new Intent(application, DmNewsPreviewActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("dmId", dmId);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtras(bundle);
				
				// NOTICEID++ gives each dm preview intent a distinct request code so earlier
				// notifications keep their own dmId extras.
				contentIntent = PendingIntent.getActivity(application, NOTICEID++, intent,Intent.FLAG_ACTIVITY_NEW_TASK);
				notification.contentIntent = contentIntent;
			}
		}
		notification.setLatestEventInfo(PushApplication.getInstance(), tickerText, application.getSpUtil().getNick() + " (" + mNewNum + "条新消息)", contentIntent);
		// Dm news notifications always use id 0, so each one replaces the previous; chat and plain
		// news notifications use the current NOTICEID.
		application.getNotificationManager().notify(!isTalk && !VerificationUtil.verificationIsEmptyStr(dmId)?0:NOTICEID, notification);
	}

	/**
	 * Canonical paths resolve ".." segments before comparison; appending the separator stops a
	 * sibling such as "db2" from matching "db". An IOException counts as outside.
	 */
	private static boolean isInsideFolder(String base, String path) {
		try {
			String basePath = new File(base).getCanonicalPath();
			String targetPath = new File(path).getCanonicalPath();
			return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Looks only at the top activity of the front task and matches when its class name contains
	 * MicroMsgSendActivity.TAG_D.
	 */
	private boolean isTopActivity(Context context) {
		boolean isTop = false;
		ActivityManager am = (ActivityManager) context.getSystemService(android.content.Context.ACTIVITY_SERVICE);
		ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
		L.d(TAG, "isTopActivity = "+cn.getClassName());
		L.d(TAG, "TargetActivity = "+MicroMsgSendActivity.TAG_D);
		if (cn.getClassName().contains(MicroMsgSendActivity.TAG_D)) {
			isTop = true;
		}
		L.d(TAG, "isTop = "+isTop);
		return isTop;
	}

	// 这里定义的是一个消息的回调接口
	public static interface EventHandler {

	    public void onNewFriend(User user);// 添加好友

	    public void onMessage(Message message);// 接收聊天消息

	    public void onNotify(String title, String content);

	    public void onBind(String method, int errorCode, String content);

	    public void onNetChange(boolean isNetConnected);

	}

	/**
	 * Posts the account id, the Getui client id as "userId" and deviceType "3" to the user
	 * module's updateMobilePushInfo method; values are read from SharePreferenceUtil when the task
	 * runs, not when it is built.
	 */
	private class UpdataGetuiIdAsyncTask extends AsyncTask<Integer, Integer, ResponseData> {
		Context mContext;
		
		public UpdataGetuiIdAsyncTask(Context context){
			mContext = context;
		}
		
		@Override
		@SuppressLint("NewApi")
		protected ResponseData doInBackground(Integer... params) {
			
			RequestData requestData = new RequestData();
	        //设置请求的模块
	        requestData.setModule("user");
	        //设置请求的方法名
	        requestData.setMethodName("updateMobilePushInfo");
	        SharePreferenceUtil spUtil = PushApplication.getInstance().getSpUtil();
	        LinkedHashMap<String, Object> parameterMap = new LinkedHashMap<String, Object>();
	        parameterMap.put("acctId", spUtil.getId());
	        parameterMap.put("userId", spUtil.getClientId());
	        parameterMap.put("deviceType", "3");
	        requestData.setParameterMap(parameterMap);
			// Stays null when the request throws, which onPostExecute logs as a failed update.
			ResponseData responseData = null;
			try {
				responseData = Send2Web.httpPostJson(HttpUtils.SERVER_PATH, requestData);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return responseData;
		}
		
		@SuppressLint("NewApi")
		@Override
	    protected void onPostExecute(ResponseData responseData ) {
            super.onPostExecute(responseData);
           
			// The outcome is only logged; nothing is retried or stored.
			if(responseData!=null){
				if(responseData.isSuccess())
					L.v("更新百度id成功");
				else
					L.v(responseData.getFMessage());
			}else{
				L.v("更新百度id失败");
			}
		}
	}
}
