/*
 * Gives the page scripts data that is fixed when the object is built. The single-value
 * constructors chain to the device-id one, so each page's payload ends up in mData. The list
 * constructors turn rows into a JSON array string. onLoaded is how the page calls back into native
 * code, and it acts only when a hidden view was supplied.
 */
package com.telreza.bean;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;

import com.telreza.ae.mobile.HttpUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * 网页（assets下的html）通过 "myObject" 调用的对象：
 * getData() 页面要的数据，getTitle() 图表标题，getType() 类型，getWebPath() 网页/文件根地址，
 * onLoaded() 页面画完后调用，点击隐藏的TextView让界面接着加载列表。
 */
public class JSInterface {
	private Handler mHandler;
	private TextView mHideView;
	private String mData;
	private String mTitle;
	private int mType;

	/** dtm.html：数据为设备号，页面用它取动态码图片 */
	public JSInterface(Activity activity, Handler handler, WebView webView, String deviceId) {
		// The activity, handler and web view are not kept, so onLoaded does nothing for pages
		// built through this constructor.
		mData = deviceId;
	}

	/** resellCardTemp.html：type 0 数据为视频路径，否则为以";"分隔的图片路径 */
	public JSInterface(Activity activity, Handler handler, WebView webView, int type, String urls) {
		this(activity, handler, webView, urls);
		mType = type;
	}

	/** statistics.html：图表数据和标题 */
	public JSInterface(Activity activity, Handler handler, WebView webView, String chartData,
			String title) {
		this(activity, handler, webView, chartData);
		mTitle = title;
	}

	/** record.html：数据为各行组成的JSON数组 */
	public JSInterface(Activity activity, Handler handler, WebView webView, TextView hideView,
			List<ContentValues> list) {
		mHandler = handler;
		mHideView = hideView;
		// Each ContentValues row becomes one JSON object of string values. For example, a row
		// {amount=5} becomes {"amount":"5"}, because getAsString turns numbers into text.
		JSONArray array = new JSONArray();
		for (ContentValues values : list) {
			JSONObject object = new JSONObject();
			try {
				for (String key : values.keySet()) {
					object.put(key, values.getAsString(key));
				}
			} catch (Exception e) {
				// If a put fails, only the rest of that row's keys are lost; the partly filled
				// object is still added to the array.
				e.printStackTrace();
			}
			array.put(object);
		}
		mData = array.toString();
	}

	/** balance.html：同 record.html（页面不读状态） */
	public JSInterface(Activity activity, Handler handler, WebView webView, TextView hideView,
			List<ContentValues> list, int status) {
		this(activity, handler, webView, hideView, list);
	}

	/**
	 * These getters return null or 0 for any value the chosen constructor did not set.
	 */
	@JavascriptInterface
	public String getData() {
		return mData;
	}

	@JavascriptInterface
	public String getTitle() {
		return mTitle;
	}

	@JavascriptInterface
	public int getType() {
		return mType;
	}

	@JavascriptInterface
	public String getWebPath() {
		return HttpUtils.WEB_PATH;
	}

	@JavascriptInterface
	public void onLoaded() {
		if (mHideView != null) {
			// JavaScript calls arrive on a background thread, so the click is posted to the
			// handler instead of being run directly.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mHideView.performClick();
				}
			});
		}
	}
}
