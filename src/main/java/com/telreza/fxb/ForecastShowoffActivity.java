/*
 * Builds a boast text from the ForecastEntity extra and shares it, with a link to the app download
 * page, to WeChat Moments, QQ or WeChat through ShareSDK. The activity listens for the share
 * result itself. Completion sets result code 1007 and closes the screen, while errors and cancels
 * only show a toast and keep it open.
 */
package com.telreza.fxb;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.telreza.ae.mobile.HttpUtils;
import com.telreza.app.PushApplication;
import com.telreza.common.util.T;
import com.telreza.common.util.TimeUtil;
import com.telreza.listadapter.ForecastEntity;
import com.homelink.kxd.R;

import java.util.HashMap;

/**
 * 炫耀认购成功：显示报备的认购信息并分享，分享成功返回 1007，报备列表不再刷新
 */
public class ForecastShowoffActivity extends BaseActivity implements PlatformActionListener {

	private static final int RESULT_SHARED = 1007;
	String shareText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forecast_showoff);
		((TextView) findViewById(R.id.tv_main_title_bar)).setText("炫耀一下");
		PushApplication.setReturnIcon(this, (ImageButton) findViewById(R.id.imageBtn_left));
		ForecastEntity entity = (ForecastEntity) getIntent().getSerializableExtra("entity");
		String date = "";
		try {
			// dateRengou holds milliseconds as a string; if it does not parse, the date stays
			// blank and the text is still built.
			date = TimeUtil.getTime3(Long.valueOf(entity.dateRengou));
		} catch (Exception e) {
			e.printStackTrace();
		}
		shareText = "我的客户" + entity.name + "于" + date + "成功认购" + entity.houseName + "，开新单助我成交！";
		((TextView) findViewById(R.id.tv_showoff)).setText(shareText);
	}

	public void onLeftButton(View view) {
		finish();
	}

	public void sharePlat(View v) {
		// Any view other than the two named icons falls through to WeChat friends.
		String platName = v.getId() == R.id.iv_plat_wxf ? WechatMoments.NAME
				: v.getId() == R.id.iv_plat_qq ? QQ.NAME : Wechat.NAME;
		String shareUrl = HttpUtils.WEB_PATH + "/index/KxdAppDownload.html";
		Platform platform = ShareSDK.getPlatform(this, platName);
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle("开新单");
		sp.setTitleUrl(shareUrl);
		sp.setText(shareText);
		sp.setUrl(shareUrl);
		// Sent as a web page, so title, text and URL travel together as one link.
		sp.setShareType(Platform.SHARE_WEBPAGE);
		platform.setPlatformActionListener(this);
		platform.share(sp);
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		T.showShort(this, "分享成功");
		// Set before finish so the calling screen receives 1007 in onActivityResult.
		setResult(RESULT_SHARED);
		finish();
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		T.showShort(this, "分享失败");
	}

	@Override
	public void onCancel(Platform platform, int action) {
		T.showShort(this, "分享已取消");
	}
}
