/*
 * Shows a guide image and works out how many DMs the user may make. Authenticated users get -1 at
 * once, both on makeDmView's tags and as the global distribution limit. Other users, when online,
 * trigger GetDistributeLimitCountAsyncTask, which posts a findDistributeLimitCount request. On
 * success it stores pf_limit in PushApplication and make_limit as makeDmView's default tag, with 0
 * under R.id.sc__position.
 */
package com.telreza.fxb;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.telreza.ae.mobile.HttpUtils;
import com.telreza.ae.mobile.RequestData;
import com.telreza.ae.mobile.ResponseData;
import com.telreza.app.PushApplication;
import com.telreza.baidupush.client.Send2Web;
import com.telreza.bean.CNativeData;
import com.telreza.bean.EnumData;
import com.telreza.common.util.FontManager;
import com.telreza.common.util.L;
import com.telreza.common.util.NetUtil;
import com.telreza.common.util.T;
import com.homelink.kxd.R;

import java.io.InputStream;
import java.util.LinkedHashMap;

public class DmMakeGuideActivity extends BaseActivity {

	private static final String TAG = DmMakeGuideActivity.class.getSimpleName();

	private ImageView guideView;
	/**
	 * makeDmView's tags carry the make limit and a position of 0 once loadLimitCount or the task
	 * has run.
	 */
	private View makeDmView,showGuideView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dm_make_guide);

		initView();
		initData();
		FontManager.changeFonts(this);
	}

	@Override
	void initView() {
		this.guideView = (ImageView) findViewById(R.id.iv_dm_make_guide);
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// A sample size of 2 halves each side, so a 1080 by 1920 guide is decoded as 540 by 960,
		// and RGB_565 uses 2 bytes per pixel instead of 4.
		opt.inSampleSize = 2;
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		InputStream is = getResources().openRawResource(R.drawable.dm_make_guide);
		this.guideView.setImageBitmap(BitmapFactory.decodeStream(is, null, opt));
		this.makeDmView = findViewById(R.id.layout_dm_make);
	}

	@Override
	void initData() {
		//load Limit Count
		loadLimitCount();
	}

	public void loadLimitCount() {
		boolean bAuthed;
		// The stored status is compared with the ordinal of the Authed enum value.
		if (CNativeData.getAuthStatus(this) == EnumData.AuthStatus.Authed.ordinal()) {
			bAuthed = true;
		}
		else{
			bAuthed = false;
		}
		if (bAuthed) {
			// Authenticated users skip the network call; -1 is written both as the make limit tag
			// and as the distribution limit.
			this.makeDmView.setTag(-1);
			this.makeDmView.setTag(R.id.sc__position,0);
			PushApplication.getInstance().setmPfLimitCount(-1);
		}else {
			// When offline, only a toast is shown and makeDmView keeps no limit tag.
			if (NetUtil.isNetConnected(this)) {
				GetDistributeLimitCountAsyncTask task = new GetDistributeLimitCountAsyncTask(
						this);
				task.execute();
			} else {
				T.showShort(this, "无可用的网络");
			}			
		}
	}

	/**
	 * 获取派发及制作数量限制
	 */
	private class GetDistributeLimitCountAsyncTask extends
			AsyncTask<Integer, Integer, ResponseData> {

		Context mContext;

		public GetDistributeLimitCountAsyncTask(Context context) {
			mContext = context;
		}

		@SuppressLint("NewApi")
		@Override
		protected ResponseData doInBackground(Integer... params) {
			ResponseData responseData = null;
			// Connectivity is checked again on the background thread; if it is gone, a failed
			// ResponseData with code 0 and that message is returned.
			if (!NetUtil.isNetConnected(mContext)) {

				responseData = new ResponseData(0, "无可用的网络");
				return responseData;
			} else {
				// 1.组织发送内容
				RequestData requestData = new RequestData();
				requestData.setModule("discover");
				requestData.setMethodName("findDistributeLimitCount");
				// 2.组织参数
				LinkedHashMap<String, Object> parameterMap = new LinkedHashMap<String, Object>();
				// 将参数加入你数据信息
				requestData.setParameterMap(parameterMap);
				// 3.上传服务器
				try {

					// Any exception during the post is logged and leaves responseData null, which
					// onPostExecute reports as a connection failure.
					responseData = Send2Web.httpPostJson(
							HttpUtils.SERVER_PATH, requestData);

				} catch (Exception ex) {
					L.e(TAG, ex.toString());
				}
			}
			return responseData;
		}

		// 处理返回的结果
		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(ResponseData responseData) {
			super.onPostExecute(responseData);
			// A null response means the request never completed; an unsuccessful one shows the
			// server's own message.
			if (responseData == null) {
				L.e("连接服务器失败");
				T.showLong(mContext, "连接服务器失败");
			} else if (!responseData.isSuccess()) {
				L.e(TAG, responseData.getFMessage());
				T.showLong(mContext, responseData.getFMessage());
			} else {
				// Each result value is turned into text and parsed, so a value of 5 becomes "5"
				// and then the int 5.
				int intLimitCount = Integer.parseInt(responseData.getResult()
						.get("pf_limit") + "");
				PushApplication.getInstance().setmPfLimitCount(intLimitCount);
				intLimitCount = Integer.parseInt(responseData.getResult()
						.get("make_limit") + "");
				// The make limit goes on makeDmView's default tag, and its position tag is set to
				// 0, as in the authenticated path.
				makeDmView.setTag(intLimitCount);
				makeDmView.setTag(R.id.sc__position,0);

			}
		}
	}

}
