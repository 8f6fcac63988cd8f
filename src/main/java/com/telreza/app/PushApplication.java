/*
 * Application singleton that holds process-wide services and shared screen state, plus static
 * helpers for strings and permission lists. onCreate stores the instance first and then builds the
 * push client, Gson, the preference helper and the notification manager. After that it initializes
 * the map SDK and the image loader. The getters rebuild any of these lazily if they are null, and
 * the databases are created on first request. Screens pass the tab index, the pager and the
 * loading flags to each other through the getter/setter pairs and public fields.
 */
package com.telreza.app;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.baidu.frontia.FrontiaApplication;
import com.baidu.mapapi.SDKInitializer;
import com.telreza.baidupush.server.BaiduPush;
import com.telreza.common.util.ImageUtil;
import com.telreza.common.util.SharePreferenceUtil;
import com.telreza.db.MessageDB;
import com.telreza.db.NewsDB;
import com.telreza.db.UserDb;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.homelink.kxd.R;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.tabhost.frameworks.MainTabActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class PushApplication extends FrontiaApplication {
	/**
	 * Set in onCreate; getInstance returns null until then.
	 */
	private static PushApplication mApplication;
	/**
	 * 底部菜单节点下标
	 */
	private int tuokTabCurrentIndex;
	
	/**
	 * Loading flags shared between screens through isLoadRank/isLoadDistribute and their setters;
	 * both start false.
	 */
	private boolean loadRank = false;
	
	private boolean loadDistribute = false;

	private ViewPager pager;

	public final static String API_KEY = "YOUR_API_KEY";
	public final static String SECRIT_KEY = "YOUR_SECRET_KEY";

	/**
	 * 表情组索引-表情(name - id)
	 */
	private Map<String, Integer> mFaceMap = new LinkedHashMap<String, Integer>();

	private BaiduPush mBaiduPushServer;
	private SharePreferenceUtil mSpUtil;
	private Gson mGson;
	private NewsDB mNewsDB;
	private MessageDB mMsgDB;
	private UserDb mUserDB;

	private Notification mNotification;
	private NotificationManager mNotificationManager;

	public static final String SP_FILE_NAME = "push_msg_sp";
	public static final String NO_NET = "无可用的网络";
	public final static int STATUS_COLOR = R.color.common_btn_yellow;

	public static final int NUM_PAGE = 6;
	public static final int[] heads = { R.drawable.blank,  };

	public static int NUM = 20;
	/**
	 * 是否第一次登录
	 */
	public static boolean isFirstLogin = true;

	/**
	 * 是否已发布
	 */
	public static boolean isPublished = false;

	public static synchronized PushApplication getInstance() {

		return mApplication;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned before anything else so getInstance returns this instance from here on.
		mApplication = this;
		initData();
		SDKInitializer.initialize(getApplicationContext());
		PushApplication.initImageLoader(getApplicationContext());

	}

	private void initData() {
		mBaiduPushServer = new BaiduPush("POST", SECRIT_KEY, API_KEY);
		// This Gson serializes and deserializes only fields marked with @Expose.
		mGson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation()
				.create();
		mSpUtil = new SharePreferenceUtil(this, SP_FILE_NAME);
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

	}

	/**
	 * The lazy getters rebuild their object with the same settings as initData when it is null;
	 * the synchronized ones do this under the instance lock.
	 */
	public synchronized BaiduPush getBaiduPush() {
		if (mBaiduPushServer == null) {
			mBaiduPushServer = new BaiduPush("POST", SECRIT_KEY, API_KEY);
		}
		return mBaiduPushServer;
	}

	public synchronized Gson getGson() {
		if (mGson == null) {
			mGson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation()
					.create();
		}
		return mGson;
	}

	public NotificationManager getNotificationManager() {
		if (mNotificationManager == null) {
			mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		}
		return mNotificationManager;
	}

	/**
	 * The first call only constructs the NewsDB; every later call runs open() on the cached
	 * instance before returning it.
	 */
	public synchronized NewsDB getNewsDB() {
		if (mNewsDB == null) {
			mNewsDB = new NewsDB(this);
		} else {
			mNewsDB.open();
		}
		return mNewsDB;
	}

	public synchronized MessageDB getMessageDB() {
		if (mMsgDB == null) {
			mMsgDB = new MessageDB(this);
		}
		return mMsgDB;
	}

	public synchronized SharePreferenceUtil getSpUtil() {
		if (mSpUtil == null) {
			mSpUtil = new SharePreferenceUtil(this, SP_FILE_NAME);
		}
		return mSpUtil;
	}

	/**
	 * Returns null rather than an empty map when no faces are present, so callers must check for
	 * null.
	 */
	public Map<String, Integer> getFaceMap() {
		if (!mFaceMap.isEmpty()) {
			return mFaceMap;
		}
		return null;
	}

	/**
	 * 构建通知栏通知
	 */
	public void showNotification() {
		// When the message-notify preference is off, nothing is built and mNotification keeps its
		// previous value.
		if (mSpUtil.getMsgNotify()) {
			int icon = R.drawable.ic_launcher;
			CharSequence tickerText = "??????\ufffd?\u6b63\ufffd?\ufffd\ufffd????\ufffd\ufffd??\ufffd?";
			long when = System.currentTimeMillis();
			mNotification = new Notification(icon, tickerText, when);
			// The ongoing flag keeps the user from clearing the notification.
			mNotification.flags = Notification.FLAG_ONGOING_EVENT;
			RemoteViews contentView = new RemoteViews(getPackageName(),
					R.layout.notify_status_bar_latest_event_view);
			// heads has a single entry, so getHeadIcon must return 0 here or the array lookup
			// throws.
			contentView.setImageViewResource(R.id.icon,
					heads[mSpUtil.getHeadIcon()]);
			contentView.setTextViewText(R.id.title, mSpUtil.getNick());
			contentView.setTextViewText(R.id.text, tickerText);
			// Calls setTime on the layout's time view with the same timestamp the notification
			// carries.
			contentView.setLong(R.id.time, "setTime", when);
			mNotification.contentView = contentView;
			Intent intent = new Intent(this, MainTabActivity.class);
			// FLAG_UPDATE_CURRENT puts the new intent's extras on an existing matching
			// PendingIntent.
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
					intent, PendingIntent.FLAG_UPDATE_CURRENT);
			mNotification.contentIntent = contentIntent;
		}
	}
	/** 
	 * 初始化图片加载器配置信息
	 * @param context 
	 */
	public static void initImageLoader(Context context) {  
	    // Runs image tasks below normal thread priority and keeps one size per image in memory.
	    // Disk files are named by MD5 with a 50 MB cap, and the most recently queued request is
	    // served first (LIFO).
	    ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)  
	            .threadPriority(Thread.NORM_PRIORITY - 2)  
	            .denyCacheImageMultipleSizesInMemory()  
	            .diskCacheFileNameGenerator(new Md5FileNameGenerator())  
	            .diskCacheSize(50 * 1024 * 1024) // 50 Mb  
	            .tasksProcessingOrder(QueueProcessingType.LIFO)  
	            .writeDebugLogs()  
	            .build();  
	        // Initialize ImageLoader with configuration.  
	    ImageLoader.getInstance().init(config);  
	}
	
	/**
	 * 上一条节点的下标
	 * 
	 * @return 上一条节点的下标
	 */
	public int getTuokTabCurrentIndex() {
		return tuokTabCurrentIndex;
	}

	/**
	 * 设置上一条节点的下标
	 * 
	 * @param tuokTabCurrentIndex
	 *            上一条节点的下标
	 */
	public void setTuokTabCurrentIndex(int tuokTabCurrentIndex) {
		this.tuokTabCurrentIndex = tuokTabCurrentIndex;
	}
	

	public boolean isLoadRank() {
		return loadRank;
	}

	public void setLoadRank(boolean loadRank) {
		this.loadRank = loadRank;
	}

	public void setPager(ViewPager pager) {
		this.pager = pager;
	}

	public ViewPager getPager() {
		return pager;
	}

	public boolean isLoadDistribute() {
		return loadDistribute;
	}

	public void setLoadDistribute(boolean loadDistribute) {
		this.loadDistribute = loadDistribute;
	}
	
	public static Map<String, Integer> getShareChannelMap() {
		// A new map is built on each call, mapping share-channel keys to fixed integer codes, so
		// callers can modify the result without affecting later calls.
		Map<String, Integer> shareChannelMap = new HashMap<String, Integer>();
		shareChannelMap.put("QQ", 30);// QQ（移动应用）
		shareChannelMap.put("SinaWeibo", 20);// 新浪微博
		shareChannelMap.put("TencentWeibo", 50);// 腾讯微博
		shareChannelMap.put("QZone", 40);// QQ空间
		shareChannelMap.put("Wechat", 0);// 微信好友
		shareChannelMap.put("WechatMoments", 10);// 微信朋友圈
		shareChannelMap.put("YixinMoments", 70);// 易信朋友圈
		shareChannelMap.put("Renren", 60);// 人人网
		return shareChannelMap;
	}
	
	/**
	 * 是否有操作权限
	 * @param authrity权限列表
	 * @param authrityFlag权限标识
	 * @return
	 */
	public static boolean hasAuthrity(String authrity,int authrityFlag){
		// Each of start, middle and end is true when its pattern is absent, and the result is
		// false only when all three are true. For "3,12,5" and flag 12, ",12," is found, so middle
		// is false and the result is true. For flag 1, no pattern matches and the result is false.
		// A one-character list is compared directly, so "5" with flag 5 gives true.
		boolean start = false;
		start = authrity.startsWith(new StringBuilder().append(authrityFlag).append(",").toString()) ? false : true;
		boolean middle = false;
		middle = authrity.indexOf("," + authrityFlag + ",") == -1 ? true : false;
		boolean end = false;
		end = authrity.endsWith("," + authrityFlag) ? false : true;
		
		boolean flag = true;
		if(authrity != null && authrity.length() == 1){
			flag = new StringBuilder().append(authrityFlag).toString().equals(authrity) ? true:false;
		}else if(start == true && middle == true && end == true){
			flag = false;
		}else{
			flag = true;
		}
		return flag;
	}

	/**
	    * 全角字符转换成半角字符
	    * @param input String.
	    * @return 半角字符串.
	    */
	public static String toDBC(String input) {
	    // The ideographic space 12288 becomes an ASCII space, and full-width forms 65281 to 65374
	    // become ASCII 33 to 126 by subtracting 65248. For example, full-width '！' (65281) becomes
	    // '!' (33), and other characters are kept.
	    char[] c = input.toCharArray();
	    for (int i = 0; i < c.length; i++) {
	        if (c[i] == 12288) {
	        	c[i] = (char) 32;
	        	
	        }else if (c[i] > 65280
	                && c[i] < 65375) {
	        	c[i] = (char) (c[i] - 65248);
	        }
	    }
	    return new String(c);
	}
	
	/**
	 * 过滤字符串
	 * @param str（要过滤的字符串）
	 * @return
	 * @throws PatternSyntaxException
	 */
	public static String StringFilter(String str) throws PatternSyntaxException {   
		/**
		 * 【】！（）；，
		 */
		String str0 = str.replaceAll("【", "[").replaceAll("】", "]")
				.replaceAll("！", "!").replaceAll("（", " (")
				.replaceAll("）", ") ").replaceAll("；", "; ")
				.replaceAll("，", ", ").replaceAll("、", "、 ").replaceAll("。", "。 ");
	   // Full-width punctuation is already ASCII here, with spaces padded around brackets and
	   // after separators, so "（甲）；" is now " (甲) ; ". The pattern deletes the corner brackets,
	   // and trimming gives "(甲) ;".
	   String   regEx="[『』]"; // 清除掉特殊字符   
	   Pattern   p   =   Pattern.compile(regEx);   
	   Matcher   m   =   p.matcher(str0);   
	   return   m.replaceAll("").trim(); 
	} 
	/**
	 * 设置返回图标
	 * @param context
	 * @param imgBtnLeft
	 */
	public static void setReturnIcon(Context context,ImageButton imgBtnLeft){
			imgBtnLeft.setVisibility(View.VISIBLE);
			imgBtnLeft.setImageDrawable(context.getResources().getDrawable(R.drawable.dm_statistics_back));
	}

	/** 
	 * 设置主菜单消息提示图标
	 * @param viewTip 
	 * @param context 
	 * @param TipIconId 
	 */
	public static void setMainTabMsgTip(ImageView viewTip,Context context,int TipIconId) {  
			// Does nothing when viewTip is null; otherwise it shows the resource icon after
			// passing it through ImageUtil.generatorContactCountIcon.
			if(viewTip!=null)
				viewTip.setImageBitmap(ImageUtil.generatorContactCountIcon(context, 
						ImageUtil.getResIcon(context, TipIconId)));
	}
	
	/**
	 * Holds -1 until setmPfLimitCount is called.
	 */
	private int mPfLimitCount = -1;


	public void setmPfLimitCount(int mPfLimitCount) {
		this.mPfLimitCount = mPfLimitCount;
	}

	public int getmPfLimitCount() {
		return mPfLimitCount;
	}

	/**
	 * Public state shared across screens; dmSourcePosition starts at -1 and bNeedRefresh starts
	 * true.
	 */
	public String dmMakeVideo;
	public String dmSourceId;

	public ArrayList<String> dmMakePicList = new ArrayList<String>();
	public int dmSourcePosition = -1;
	public boolean bNeedRefresh = true;

	public int zzRtn = 0;
}
