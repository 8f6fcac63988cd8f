/*
 * Handles alarm broadcasts. When the intent action is "ALARM", it reads the content, customerName
 * and customerPhone extras and posts a status-bar notification. The notification auto-cancels,
 * plays the default sound and vibration, and opens NewsCenterActivity when tapped. It then stores
 * the same reminder as a news entry through the application's NewsDB. Any other action is only
 * logged.
 */
package com.telreza.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telreza.bean.NewsItem;
import com.telreza.common.util.L;
import com.telreza.fxb.NewsCenterActivity;
import com.homelink.kxd.R;

public class AlarmReceiver extends BroadcastReceiver {

	private String TAG = getClass().getName();
	private Notification notification;
	private NotificationManager nmManager;
	/**
	 * Fixed notification id, so each alarm replaces the previous alarm notification instead of
	 * stacking a new one.
	 */
	private final static int ID = 0x00;
	/**
	 * Fetched when the receiver object is constructed, so it depends on PushApplication.onCreate
	 * having already stored the instance.
	 */
	PushApplication application = PushApplication.getInstance();
	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();
		L.d(TAG, "闹铃，action====>" + action);
		intent.getStringExtra("alarmTime");
		String content = intent.getStringExtra("content");
		String customerName = intent.getStringExtra("customerName");
		String customerPhone = intent.getStringExtra("customerPhone");

		if ("ALARM".equals(action)) {
			nmManager = (NotificationManager) context  
	                .getSystemService(android.content.Context.NOTIFICATION_SERVICE);  
		  
				String tipstr = "开新单客户提醒";
				notification = new Notification(R.drawable.ic_launcher, tipstr,
	                    System.currentTimeMillis()); 
	             notification.flags = Notification.FLAG_AUTO_CANCEL;
	             notification.defaults |= Notification.DEFAULT_SOUND;
	             notification.defaults |= Notification.DEFAULT_VIBRATE;
	             notification.contentView = null;
	             Intent temp = new Intent(application,NewsCenterActivity.class);
	             PendingIntent pi = PendingIntent.getActivity(application, 0,
	                             temp,0);  
	             // recoverBuilder starts a builder from the notification built above, keeping its
	             // icon, ticker, flags and defaults, then adds the title, text and tap intent.
	             notification = Notification.Builder.recoverBuilder(application, notification).setContentTitle("客户"+customerName)
	                          .setContentText(content).setContentIntent(pi).build();
	  
	                  
	                  
	             nmManager.notify(ID, notification); 

			
			// Rebuilt only after posting, so the notification shows the raw content while the
			// saved item carries a reminder prefix, the customer name, the phone in parentheses
			// and a tab before the content; e.g. name A, phone 123, content x ends with "A(123)" +
			// tab + "x".
			content ="闹钟提醒:客户"+customerName+"("+customerPhone+")\t"+content;
			NewsItem item = new NewsItem(1, content, "", System.currentTimeMillis(), 1);
			PushApplication.getInstance().getNewsDB()
					.saveMsg("table_news", item);
		}
		
	}

}
