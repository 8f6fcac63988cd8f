/*
 * Shows one building's detail page from the local table first, then refreshes it from the server.
 * onCreate reads the BuildingEntity and property type from the intent, paints what building_detail
 * already holds, and starts GetBuildingDetailAsyncTask. That task fetches getPremisesDetail,
 * writes the reply into the table and calls initData again, so the screen is always drawn from the
 * database rather than straight from the response. The click handlers open related screens,
 * passing on the building and property type.
 */
package com.telreza.fxb;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.evdario.MicroMsgSendActivity;
import com.homelink.kxd.R;
import com.telreza.ae.mobile.HttpUtils;
import com.telreza.ae.mobile.JsonTools;
import com.telreza.ae.mobile.RequestData;
import com.telreza.app.PushApplication;
import com.telreza.baidumap.BuildingMapActivity;
import com.telreza.baidupush.client.Send2Web;
import com.telreza.bean.CNativeData;
import com.telreza.bean.EnumData;
import com.telreza.common.util.F;
import com.telreza.common.util.FontManager;
import com.telreza.common.util.L;
import com.telreza.common.util.NetUtil;
import com.telreza.common.util.T;
import com.telreza.db.BuildingDetailDb;
import com.telreza.listadapter.BuildingDetailEntity;
import com.telreza.listadapter.BuildingEntity;

import java.util.LinkedHashMap;

/**
 * 楼盘详情：取服务器详情存入building_detail表后显示，并进入相册、视频/360、户型、周边、二维码、地图、咨询经理、活动、楼盘DM
 */
public class BuildingDetailActivity extends BaseActivity {

	/**
	 * Must arrive as the "building" extra; onCreate reads houseName from it immediately.
	 */
	BuildingEntity mBuildingEntity;
	String mPropertyType;
	/**
	 * Starts empty so initData shows blank labels while the table has no row for this building.
	 */
	BuildingDetailEntity mDetail = new BuildingDetailEntity();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_building_detail);
		initStatusStyle(R.color.common_btn_yellow);
		mBuildingEntity = (BuildingEntity) getIntent().getSerializableExtra("building");
		mPropertyType = getIntent().getStringExtra("propertyType");
		((TextView) findViewById(R.id.tv_main_title_bar)).setText(mBuildingEntity.houseName);
		PushApplication.setReturnIcon(this, (ImageButton) findViewById(R.id.imageBtn_left));
		initData();
		// Without a network only the stored row is shown and no refresh is attempted.
		if (NetUtil.isNetConnected(this)) {
			new GetBuildingDetailAsyncTask(this).execute();
		} else {
			T.showShort(this, "无可用的网络");
		}
		FontManager.changeFonts(this);
	}

	/**
	 * 显示本地楼盘详情表中的数据
	 */
	@Override
	void initData() {
		// Opened and closed within this method; the cursor is closed before the database.
		BuildingDetailDb db = new BuildingDetailDb(this);
		db.open();
		Cursor c = db.fetchDataByHouseId(mBuildingEntity.houseId);
		if (c != null) {
			// Only the first matching row is used; with no row, mDetail keeps its previous value.
			if (c.moveToNext()) {
				// 佣金政策说明只对已认证经纪人显示
				mDetail = db.convertCursor2CustomerEntity(c, CNativeData.getAuthStatus(this) == EnumData.AuthStatus.Authed.ordinal());
			}
			c.close();
		}
		db.close();

		// An empty count gives an empty label rather than a total of zero; imgCount "12" shows
		// 共12张图片.
		setText(R.id.tv_pic_count, TextUtils.isEmpty(mDetail.imgCount) ? "" : "共" + mDetail.imgCount + "张图片");
		setText(R.id.tv_discount, mDetail.discount_detail);
		setText(R.id.tv_feature, mDetail.tesebiaoqian);
		setText(R.id.tv_address, mDetail.address);
		setText(R.id.tv_activity, TextUtils.isEmpty(mDetail.activity) ? "" : "活动：" + mDetail.activity);
		setText(R.id.tv_main_count, "主力户型(" + mDetail.houseType_main_count + ")");
		setText(R.id.tv_overview, mDetail.project_overview);
		((TextView) findViewById(R.id.tv_commission)).setText(mDetail.yongjinzhengce);
		setText(R.id.tv_trends, mDetail.building_trends);
		setText(R.id.tv_sellpoint, mDetail.salling_points);
		setText(R.id.tv_target, mDetail.targe_customer);
		setText(R.id.tv_skills, mDetail.sale_skills);
		setText(R.id.tv_support, mDetail.sale_support);
		setText(R.id.tv_detail, mDetail.project_detail_expand);
		// The picture is read from the local picture folder under a name derived from its URL;
		// nothing is downloaded here, so it appears only if that file already exists.
		if (mDetail.imgUrl != null) {
			Bitmap bitmap = BitmapFactory.decodeFile(F.BUILDING_PIC_PATH + F.ConvertNetFileNameToNativeFileName(mDetail.imgUrl));
			if (bitmap != null) {
				((ImageView) findViewById(R.id.im_building)).setImageBitmap(bitmap);
			}
		}
	}

	/**
	 * Null becomes an empty string so a missing field clears the label.
	 */
	private void setText(int id, String text) {
		((TextView) findViewById(id)).setText(text == null ? "" : text);
	}

	/**
	 * Used by screens that expect the "building" and "propertyType" keys; screens that use other
	 * keys build their own intents below.
	 */
	private Intent buildingIntent(Class<?> cls) {
		Intent intent = new Intent(this, cls);
		intent.putExtra("building", mBuildingEntity);
		intent.putExtra("propertyType", mPropertyType);
		return intent;
	}

	public void onLeftButton(View view) {
		finish();
	}

	public void onPhotoClick(View view) {
		startActivity(buildingIntent(PhotoActivity.class));
	}

	public void onVideoClick(View view) {
		startActivity(buildingIntent(Video360Activity.class));
	}

	/**
	 * This screen takes the entity under "BuildingEntity" instead of "building", so buildingIntent
	 * does not fit.
	 */
	public void onHouseTypeClick(View view) {
		Intent intent = new Intent(this, HouseTypeListActivity.class);
		intent.putExtra("BuildingEntity", mBuildingEntity);
		intent.putExtra("propertyType", mPropertyType);
		startActivity(intent);
	}

	public void onAroundClick(View view) {
		Intent intent = new Intent(this, AroundDetailActivity.class);
		intent.putExtra("houseId", mBuildingEntity.houseId);
		intent.putExtra("fileUrl", mBuildingEntity.fileUrl);
		startActivity(intent);
	}

	/**
	 * Both URLs come from mDetail, so they are empty until a detail row has been loaded.
	 */
	public void onQrCodeClick(View view) {
		Intent intent = new Intent(this, QrCodeActivity.class);
		intent.putExtra("qrcodeUrl", mDetail.qrcodeUrl);
		intent.putExtra("shareUrl", mDetail.shareUrl);
		intent.putExtra("houseName", mBuildingEntity.houseName);
		startActivity(intent);
	}

	public void onMapClick(View view) {
		Intent intent = new Intent(this, BuildingMapActivity.class);
		intent.putExtra("fromBuildingDetailActivity", true);
		intent.putExtra("houseId", mBuildingEntity.houseId);
		startActivity(intent);
	}

	public void onChatClick(View view) {
		Intent intent = new Intent(this, MicroMsgSendActivity.class);
		intent.putExtra("houseId", mBuildingEntity.houseId);
		startActivity(intent);
	}

	public void onActivityClick(View view) {
		// Adds buildId and prsName on top of the standard building and propertyType extras.
		Intent intent = buildingIntent(ActivityActivity.class);
		intent.putExtra("buildId", mBuildingEntity.houseId);
		intent.putExtra("prsName", mBuildingEntity.houseName);
		startActivity(intent);
	}

	public void onDmClick(View view) {
		Intent intent = new Intent(this, PremisesDmDistributeActivity.class);
		intent.putExtra("propertyId", mBuildingEntity.houseId);
		intent.putExtra("prsName", mBuildingEntity.houseName);
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the onPause call so page statistics cover only the time the screen is
		// visible.
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	private class GetBuildingDetailAsyncTask extends AsyncTask<Integer, Integer, String> {
		Context mContext;

		public GetBuildingDetailAsyncTask(Context context) {
			mContext = context;
		}

		@SuppressLint("NewApi")
		@Override
		protected String doInBackground(Integer... params) {
			// Asks module premises, method getPremisesDetail for this account, building and
			// property type.
			RequestData requestData = new RequestData();
			requestData.setModule("premises");
			requestData.setMethodName("getPremisesDetail");
			LinkedHashMap<String, Object> parameterMap = new LinkedHashMap<String, Object>();
			parameterMap.put("acc_id", PushApplication.getInstance().getSpUtil().getId());
			parameterMap.put("premiseId", mBuildingEntity.houseId);
			parameterMap.put("propertyType", mPropertyType);
			requestData.setParameterMap(parameterMap);
			String json = null;
			try {
				json = Send2Web.httpPostJsonForBuildingDetail(HttpUtils.SERVER_PATH, requestData);
				// A null reply skips the database write and leaves the old row in place.
				if (json != null) {
					JsonTools.setBuildingDetailResponseData2Db(mBuildingEntity.houseId, mPropertyType, json, mContext);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Non-null means a reply arrived; an exception during the database write is only
			// printed, and json is still returned.
			return json;
		}

		@Override
		protected void onPostExecute(String json) {
			super.onPostExecute(json);
			if (json == null) {
				L.e("获取楼盘详情失败");
				T.showShort(mContext, "连接服务器失败");
			}
			// Runs on both success and failure, so the screen always shows whatever the table now
			// holds.
			initData();
		}
	}
}
