/*
 * Binds a list of building entities to swipeable list rows, showing each building's name, its
 * distance from the last stored location, price, deadline or address, sale tag, local cover
 * picture and activity link. In fillValues, the row's views are collected into a holder and filled
 * from the entity, and then the swipe menu is wired. Pinning reorders the shared list in place,
 * swaps in a new adapter over the same list and tells the server from a background task. The
 * download item opens a popup that queues the building's resource package with the system
 * DownloadManager. The pre-registration item fetches the broker's authority from the server before
 * it opens the pre-registration screen. All server calls run on AsyncTasks through Send2Web
 * against HttpUtils.SERVER_PATH.
 */
package com.telreza.listadapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenretra.popup.CPopupView;
import com.telreza.ae.mobile.HttpUtils;
import com.telreza.ae.mobile.RequestData;
import com.telreza.ae.mobile.ResponseData;
import com.telreza.app.PushApplication;
import com.telreza.baidupush.client.Send2Web;
import com.telreza.bean.CNativeData;
import com.telreza.common.util.F;
import com.telreza.common.util.FontManager;
import com.telreza.common.util.L;
import com.telreza.common.util.NetUtil;
import com.telreza.common.util.SharePreferenceUtil;
import com.telreza.common.util.T;
import com.telreza.common.util.VerificationUtil;
import com.telreza.contact.ContactListViewActivity;
import com.telreza.contact.CustomerListViewActivity;
import com.telreza.db.CustomerDb;
import com.telreza.db.ForecastDb;
import com.telreza.fxb.ActivityActivity;
import com.telreza.fxb.BuildingActivity;
import com.telreza.fxb.PreForecastActivity;
import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.homelink.kxd.R;
import com.xlistview.XListView;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Swipe adapter whose rows are inflated in generateView and bound in fillValues. The swipe layout
 * id returned by getSwipeLayoutResourceId is what fillValues uses to find the row's SwipeLayout.
 */
public class BuildingListViewAdapter extends BaseSwipeAdapter {

	private final static String TAG = BuildingListViewAdapter.class
			.getSimpleName();

	/**
	 * The same list object the caller passed in. Pin and unpin reorder it in place and hand it
	 * unchanged to the replacement adapter, so the caller sees the new order.
	 */
	private ArrayList<BuildingEntity> coll; // 楼盘信息数据
	BuildingActivity activity;
	private Context mContext;

	private Typeface tf;
	/**
	 * Together with entity.isPart, decides whether the pre-registration swipe item is shown when
	 * mType is not 0.
	 */
	private boolean mBAuthValid = false;
	private String mPropertyType;

	/**
	 * A value of 0 hides the pre-registration item and makes the deadline line show the plain
	 * address. Any other value enables the deadline and authority logic.
	 */
	private int mType;

	private XListView.IXListViewListener mXListViewListener;

	/**
	 * Either null or exactly two numbers parsed from the stored "a:b" location tag. Element 0 and
	 * element 1 are passed in that order as the first two arguments of CNativeData.getGpsDistance.
	 */
	private double[] gpsValues;// 当前定位的坐标

	public BuildingListViewAdapter(Context mContext, BuildingActivity activity,
			ArrayList<BuildingEntity> coll, boolean bAuthValid,
			String propertyType, int type,
			XListView.IXListViewListener xListViewListener) {
		this.mContext = mContext;
		this.coll = coll;
		this.activity = activity;
		this.mBAuthValid = bAuthValid;
		this.mPropertyType = propertyType;
		this.mType = type;
		tf = Typeface.createFromAsset(mContext.getAssets(), "fonts/STXIHEI.TTF");

		this.mXListViewListener = xListViewListener;

		// Reads the stored location once, at construction. Rows bound later use this snapshot even
		// if the preference changes, until a new adapter is built, for example by a pin toggle.
		SharePreferenceUtil sp = new SharePreferenceUtil(mContext);
		String gps = sp.getBaiduGpsTag();
		if (gps.length() > 0) {
			String[] splitStr = gps.split(":");
			// Only a tag with exactly one colon fills gpsValues. For example, "39.9:116.4" gives
			// {39.9, 116.4}. An empty tag or any other shape leaves gpsValues null, and rows then
			// show an empty distance.
			if (splitStr.length == 2) {
				gpsValues = new double[2];
				gpsValues[0] = Double.valueOf(splitStr[0]);
				gpsValues[1] = Double.valueOf(splitStr[1]);
			}
		}
	}

	@Override
	public int getSwipeLayoutResourceId(int position) {
		return R.id.swipe;
	}

	@Override
	public View generateView(int position, ViewGroup parent) {
		View v = LayoutInflater.from(mContext).inflate(
				R.layout.list_item_building, parent, false);
		return v;
	}

	@Override
	public void fillValues(int position, View convertView) {
		// The position indexes straight into coll, so coll must not be changed without the list
		// view being refreshed, or positions will not match rows.
		final BuildingEntity entity = coll.get(position);

		final int pos = position;

		// A new holder is made on every bind rather than stored on the view, so every findViewById
		// in initView runs again for each row shown.
		final ViewHolder viewHolder = new ViewHolder();

		initView(convertView, viewHolder);

		setInfo(entity, viewHolder);
		initListener(entity, viewHolder);

		final SwipeLayout swipeLayout = (SwipeLayout) convertView
				.findViewById(getSwipeLayoutResourceId(position));

		// The pin icon and its label reflect entity.isTop at bind time. Tapping flips the flag and
		// rebuilds the adapter, so the row is redrawn instead of being updated here.
		if (entity.isTop) {
			viewHolder.toTopImageView.setImageDrawable(mContext.getResources()
					.getDrawable(R.drawable.building_up_select));
			viewHolder.isTopView.setText("取消置顶");
		} else {
			viewHolder.toTopImageView.setImageDrawable(mContext.getResources()
					.getDrawable(R.drawable.building_up));
			viewHolder.isTopView.setText("置顶");
		}
		swipeLayout.addSwipeListener(new SimpleSwipeListener() {
			@Override
			public void onOpen(SwipeLayout layout) {
			}
		});
		swipeLayout
				.setOnDoubleClickListener(new SwipeLayout.DoubleClickListener() {
					@Override
					public void onDoubleClick(SwipeLayout layout,
							boolean surface) {
					}
				});

		// Captured as the anchor view for the download popup, which is shown at the top of that
		// view's window.
		final ImageView toTopImageView = viewHolder.toTopImageView;
		convertView.findViewById(R.id.ll_download).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						showDownloadDlg(toTopImageView, entity);
						swipeLayout.close();
					}
				});

		// Toggles the pin. The local list and the flag change right away, and the server request
		// runs in parallel. A failed request only shows a toast; it does not restore the local
		// order.
		convertView.findViewById(R.id.ll_toTop).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						swipeLayout.close();

						if (entity.isTop) {
							entity.isTop = false;
							DeleteBuildingToTopAsyncTask task = new DeleteBuildingToTopAsyncTask(
									mContext, entity.houseName, entity.houseId);
							task.execute();

							// Removes the unpinned entry, then re-inserts it at the first entry
							// that is not pinned, just after the remaining pinned block. Example:
							// [A*, B*, C, D] with B unpinned at position 1 gives [A*, C, D], so
							// the index is 1 and the result is [A*, B, C, D]. If no remaining
							// entry is unpinned, or the list becomes empty, the index stays 0.
							coll.remove(pos);
							int inputIndex = 0;
							for (int i = 0; i < coll.size(); i++) {
								BuildingEntity tmp = coll.get(i);
								if (tmp.isTop == false) {
									inputIndex = i;
									break;
								}
							}
							coll.add(inputIndex, entity);
							// A new adapter over the same list is set on the activity's list view
							// so the rows redraw in the new order. The listener's onRefresh is
							// then called, when a listener was given.
							BuildingListViewAdapter adapter = new BuildingListViewAdapter(
									mContext, activity, coll, mBAuthValid,
									mPropertyType, mType, mXListViewListener);
							activity.listView.setAdapter(adapter);

							if (mXListViewListener != null) {
								mXListViewListener.onRefresh();
							}

						} else {
							entity.isTop = true;
							AddBuildingToTopAsyncTask task = new AddBuildingToTopAsyncTask(
									mContext, entity.houseName, entity.houseId);
							task.execute();

							// Pinning moves the entry to the head of the list, index 0, ahead of
							// any entries that were already pinned.
							coll.remove(pos);
							coll.add(0, entity);
							BuildingListViewAdapter adapter = new BuildingListViewAdapter(
									mContext, activity, coll, mBAuthValid,
									mPropertyType, mType, mXListViewListener);
							activity.listView.setAdapter(adapter);
							if (mXListViewListener != null) {
								mXListViewListener.onRefresh();
							}
						}
					}
				});

		// Visibility rule for the pre-registration item: always hidden when mType is 0; otherwise
		// shown only when both mBAuthValid and entity.isPart are true.
		View ydjView = convertView.findViewById(R.id.ll_forecast);
		if (this.mType == 0) {
			ydjView.setVisibility(View.GONE);
		} else {
			ydjView.setVisibility(mBAuthValid && entity.isPart ? View.VISIBLE
					: View.GONE);
		}

		convertView.findViewById(R.id.ll_forecast).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The network check runs first, so without a connection only a toast
						// appears and no progress dialog or request is started.
						if (!NetUtil.isNetConnected(mContext)) {
							T.showShort(mContext, "无可用的网络");
						} else {
							GetAuthrityAsyncTask task = new GetAuthrityAsyncTask(
									mContext, swipeLayout, entity, view);
							task.execute();
						}
					}
				});
	}

	@Override
	public int getCount() {
		return coll.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Applies the shared typeface to every text view in the row before the holder fields are
	 * looked up. Each id must exist in list_item_building for the casts to succeed.
	 */
	private void initView(View convertView, ViewHolder viewHolder) {

		FontManager.changeFonts(convertView, mContext, tf);
		viewHolder.buildingImageView = (ImageView) convertView
				.findViewById(R.id.imageView_building);
		viewHolder.tagImageView = (ImageView) convertView
				.findViewById(R.id.imageView_tag);
		viewHolder.onlineImageView = (ImageView) convertView
				.findViewById(R.id.imageView_online);
		viewHolder.hasVideoImageView = (ImageView) convertView
				.findViewById(R.id.imageView_video);
		viewHolder.activityLayout = (LinearLayout) convertView
				.findViewById(R.id.ll_activity);
		viewHolder.activityTextView = (TextView) convertView
				.findViewById(R.id.tv_activity);
		viewHolder.houseNameTextView = (TextView) convertView
				.findViewById(R.id.tv_houseName);
		viewHolder.distanceTextView = (TextView) convertView
				.findViewById(R.id.tv_distance);
		viewHolder.favourableTextView = (TextView) convertView
				.findViewById(R.id.tv_favourable);
		viewHolder.deadlinesTextView = (TextView) convertView
				.findViewById(R.id.tv_deadlines);
		viewHolder.phoneTextView = (TextView) convertView
				.findViewById(R.id.tv_phone);
		viewHolder.toTopImageView = (ImageView) convertView
				.findViewById(R.id.img_toTop);
		viewHolder.distanceImageView = (ImageView) convertView
				.findViewById(R.id.img_distance);
		viewHolder.isTopView = (TextView) convertView
				.findViewById(R.id.tv_istop_delete);
		viewHolder.toTopTriangleImageView = (ImageView) convertView
				.findViewById(R.id.imageView_totop_triangle);
	}

	/**
	 * Fills every text and image in the row from one entity. It assumes that gps, price, activity,
	 * saleTag and imageBuildingId on the entity are non-null, since their methods are called
	 * directly.
	 */
	private void setInfo(BuildingEntity entity, ViewHolder viewHolder) {
		viewHolder.houseNameTextView.setText(entity.houseName);

		// 获取距离
		String[] splitGPSStrings = entity.gps.split(",");
		// The entity's coordinates use a comma separator, unlike the colon in the stored location
		// tag. For example, "39.9,116.4" gives lat 39.9 and lng 116.4. Any other shape leaves the
		// distance text as it was.
		if (splitGPSStrings.length == 2) {

			double lat = Double.valueOf(splitGPSStrings[0]);
			double lng = Double.valueOf(splitGPSStrings[1]);

			if (gpsValues != null && gpsValues.length == 2) {
				double distance = CNativeData.getGpsDistance(gpsValues[0],
						gpsValues[1], lat, lng);
				viewHolder.distanceTextView.setText(CNativeData
						.convertDouble2StringDistance(distance));
			} else {
				viewHolder.distanceTextView.setText("");
			}
		}

		viewHolder.favourableTextView.setText(entity.discount);
		// The price is cut to its first 8 characters plus "..." when longer. For example,
		// "12345678901" becomes "12345678...". It is then followed by two spaces and the property
		// name.
		viewHolder.phoneTextView
				.setText((entity.price.length() > 8 ? entity.price.substring(0,
						8) + "..." : entity.price)
						+ "  " + entity.propertyName);

		String dataType = "";
		if (entity != null) {
			dataType = entity.dateType;
		}

		// Deadline line: mType 0 shows addr. For a partner building with a non-empty dateType
		// other than "0", code "10" shows a subscription deadline and "20" a signing deadline,
		// both using entity.address; other codes show nothing. All remaining cases clear the line
		// and then show addr for non-partner buildings.
		if (mType == 0) {
			viewHolder.deadlinesTextView.setText(entity.addr);
		} else if (!VerificationUtil.verificationIsEmptyStr(dataType)
				&& !"0".equals(dataType) && entity.isPart) {
			if ("10".equals(dataType)) {
				viewHolder.deadlinesTextView.setText("认购截止:" + entity.address);
			} else if ("20".equals(dataType)) {
				viewHolder.deadlinesTextView.setText("签约截止:" + entity.address);
			} else {
				viewHolder.deadlinesTextView.setText("");
			}
		} else {
			viewHolder.deadlinesTextView.setText("");

			if (!entity.isPart) {
				viewHolder.deadlinesTextView.setText(entity.addr);
			}
		}

		if (entity.bOnline == false) {
			viewHolder.onlineImageView.setVisibility(View.INVISIBLE);
		}
		// A non-empty activity string shows the activity bar, prefixed with a tab. An empty one
		// hides the whole bar.
		if (entity.activity.isEmpty() == false) {// 活动
			viewHolder.activityLayout.setVisibility(View.VISIBLE);
			viewHolder.activityTextView.setText("\t" + entity.activity);
		} else {
			viewHolder.activityLayout.setVisibility(View.GONE);
		}

		// Only the four exact sale labels map to tag icons. Any other value leaves the tag image
		// as the layout or an earlier bind set it.
		if (entity.saleTag.equals("首次开盘")) {
			viewHolder.tagImageView.setImageDrawable(mContext.getResources()
					.getDrawable(R.drawable.icon_building_new));
		} else if (entity.saleTag.equals("在售")) {
			viewHolder.tagImageView.setImageDrawable(mContext.getResources()
					.getDrawable(R.drawable.icon_building_saling));
		} else if (entity.saleTag.equals("售罄")) {
			viewHolder.tagImageView.setImageDrawable(mContext.getResources()
					.getDrawable(R.drawable.icon_building_saled));
		} else if (entity.saleTag.equals("待售")) {
			viewHolder.tagImageView.setImageDrawable(mContext.getResources()
					.getDrawable(R.drawable.icon_building_sale));
		}

		// The default picture is set first, so it stays visible when the decode returns null or
		// throws.
		viewHolder.buildingImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_default));
		try {
			// Only the last path segment of the image id is used as a file name under the local
			// building picture folder; when the file does not exist the default image is shown.
			String[] splitStrings = entity.imageBuildingId.split("/");
			if (splitStrings.length > 0) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// A sample size of 2 halves both width and height. A 1000×800 picture decodes to
				// 500×400, a quarter of the pixels.
				options.inSampleSize = 2;
				options.inPurgeable = true;

				Bitmap bitmap = BitmapFactory.decodeFile(
						F.BUILDING_PIC_PATH
								+ splitStrings[splitStrings.length - 1], options);
				if (bitmap != null) {
					viewHolder.buildingImageView.setImageBitmap(bitmap);
				}
			}
		} catch (OutOfMemoryError e) {
			L.e("内存不足");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The video marker is shown only for the exact string "true". Null or any other value
		// hides it.
		if (entity.hasVideo != null && entity.hasVideo.equals("true")) {
			viewHolder.hasVideoImageView.setVisibility(View.VISIBLE);
		} else {
			viewHolder.hasVideoImageView.setVisibility(View.GONE);
		}

		// The corner triangle is drawn only for pinned entries, and cleared to no image otherwise.
		if (entity.isTop) {
			viewHolder.toTopTriangleImageView.setImageDrawable(mContext
					.getResources().getDrawable(R.drawable.triangle));
		} else {
			viewHolder.toTopTriangleImageView.setImageDrawable(null);
		}
	}

	/**
	 * 初始化事件监听
	 */
	private void initListener(final BuildingEntity entity,
			final ViewHolder viewHolder) {

		viewHolder.activityTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Passes the whole entity as a serializable extra, plus its main type, id and name
				// as separate extras, to the activity screen.
				Intent intent = new Intent(mContext, ActivityActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("building", entity);
				intent.putExtras(bundle);

				intent.putExtra("propertyType", entity.mainType);
				intent.putExtra("buildId", entity.houseId);
				intent.putExtra("prsName", entity.houseName);
				mContext.startActivity(intent);

			}
		});

	}

	/**
	 * True when a file already exists under F.DOWNLOAD_PATH with the local name that
	 * F.ConvertNetFileNameToNativeFileName derives from the URL.
	 */
	private boolean isExistNativeZip(String fileUrl) {
		File file = new File(F.DOWNLOAD_PATH
				+ F.ConvertNetFileNameToNativeFileName(fileUrl));
		return file.exists();
	}

	/**
	 * Plain holder for one row's views, filled by initView and read by setInfo and fillValues
	 * during a single bind.
	 */
	class ViewHolder {
		ImageView buildingImageView;
		ImageView tagImageView;
		ImageView onlineImageView;
		ImageView hasVideoImageView;
		LinearLayout activityLayout;
		TextView activityTextView;
		TextView houseNameTextView;
		TextView distanceTextView;
		TextView favourableTextView;
		TextView deadlinesTextView;
		TextView phoneTextView;
		TextView isTopView;
		ImageView toTopImageView;
		ImageView distanceImageView;
		ImageView toTopTriangleImageView;
	}

	/**
	 * Background task that computes a distance string from two coordinates passed to execute,
	 * waiting for a stored location tag to appear.
	 */
	private class DistanceAsyncTask extends AsyncTask<Double, Double, String> {

		Context mContext;
		TextView distanceTextView;

		public DistanceAsyncTask(Context context, TextView disTextView) {
			mContext = context;
			distanceTextView = disTextView;
		}

		@SuppressLint("NewApi")
		@Override
		protected String doInBackground(Double... params) {
			SharePreferenceUtil sp = new SharePreferenceUtil(mContext);

			// While the location tag is empty, it sleeps one second and checks again. It returns
			// as soon as the tag has two parts and exactly two coordinates were passed.
			while (true) {
				String gps = sp.getBaiduGpsTag();
				if (gps.length() > 0) {
					String[] splitStr = gps.split(":");
					if (splitStr.length == 2 && params.length == 2) {
						double distance = CNativeData.getGpsDistance(
								Double.valueOf(splitStr[0]),
								Double.valueOf(splitStr[1]), params[0],
								params[1]);
						return CNativeData.convertDouble2StringDistance(distance);
					}
				} else {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					continue;
				}
			}
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(String distance) {
			super.onPostExecute(distance);

			// The text view is updated and made visible only for a non-empty result.
			if (distance != null && !distance.isEmpty()) {
				distanceTextView.setText(distance);
				distanceTextView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Posts a pin request for one building for the current account. The houseName field is stored
	 * but not sent.
	 */
	private class AddBuildingToTopAsyncTask extends
			AsyncTask<Integer, Integer, ResponseData> {

		Context mContext;
		String houseName;
		String buildingId;

		public AddBuildingToTopAsyncTask(Context context,
				String houseNameString, String buildingIdString) {
			mContext = context;
			houseName = houseNameString;
			buildingId = buildingIdString;
		}

		@SuppressLint("NewApi")
		@Override
		protected ResponseData doInBackground(Integer... params) {

			// The request names module "premises" and method "insertPremisesTop", with the account
			// id and the building id as "premiseId".
			RequestData requestData = new RequestData();
			requestData.setModule("premises");
			requestData.setMethodName("insertPremisesTop");
			LinkedHashMap<String, Object> parameterMap = new LinkedHashMap<String, Object>();
			parameterMap.put("acc_id", PushApplication.getInstance()
					.getSpUtil().getId());
			parameterMap.put("premiseId", buildingId);
			requestData.setParameterMap(parameterMap);
			ResponseData responseData = null;
			try {
				responseData = Send2Web.httpPostJson(HttpUtils.SERVER_PATH,
						requestData);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return responseData;
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(ResponseData data) {
			super.onPostExecute(data);
			// A null response means the post threw or returned nothing and is shown as a
			// connection failure. A non-success response shows the server's message.
			if (data == null) {
				L.e("连接服务器失败");
				T.showLong(mContext, "连接服务器失败");
			} else {
				if (data.isSuccess()) {
					L.v("添加楼盘置顶成功");
				} else {
					L.e(data.getFMessage());
					T.showShort(mContext, data.getFMessage());
				}
			}
		}
	}

	/**
	 * Mirror of the pin task that sends "deletePremisesTop" with the same parameters. It reports
	 * server messages with a long toast rather than a short one.
	 */
	private class DeleteBuildingToTopAsyncTask extends
			AsyncTask<Integer, Integer, ResponseData> {

		Context mContext;
		String houseName;
		String buildingId;

		public DeleteBuildingToTopAsyncTask(Context context,
				String houseNameString, String buildingIdString) {
			mContext = context;
			houseName = houseNameString;
			buildingId = buildingIdString;
		}

		@SuppressLint("NewApi")
		@Override
		protected ResponseData doInBackground(Integer... params) {

			RequestData requestData = new RequestData();
			requestData.setModule("premises");
			requestData.setMethodName("deletePremisesTop");
			LinkedHashMap<String, Object> parameterMap = new LinkedHashMap<String, Object>();
			parameterMap.put("acc_id", PushApplication.getInstance()
					.getSpUtil().getId());
			parameterMap.put("premiseId", buildingId);
			requestData.setParameterMap(parameterMap);
			ResponseData responseData = null;
			try {
				responseData = Send2Web.httpPostJson(HttpUtils.SERVER_PATH,
						requestData);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return responseData;
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(ResponseData data) {
			super.onPostExecute(data);
			if (data == null) {
				L.e("连接服务器失败");
				T.showLong(mContext, "连接服务器失败");
			} else {
				if (data.isSuccess()) {
					L.v("删除楼盘置顶成功");
				} else {
					L.e(data.getFMessage());
					T.showLong(mContext, data.getFMessage());
				}
			}
		}
	}

	/**
	 * Submits a customer pre-registration for a building. On success, it stores the record locally
	 * and closes the popup that started it.
	 */
	private class AddPreForecastAsyncTask extends
			AsyncTask<Integer, Integer, ResponseData> {

		Context mContext;
		ProgressDialog mDlg;

		String houseName;
		String houseId;
		String phone;
		String name;
		PopupWindow pw;

		public AddPreForecastAsyncTask(Context context,
				String houseNameString, String houseId, String phoneString,
				String nameString, PopupWindow pw) {
			mContext = context;
			houseName = houseNameString;
			this.houseId = houseId;
			phone = phoneString;
			name = nameString;
			this.pw = pw;
			mDlg = new ProgressDialog(context);
		}

		/**
		 * The progress dialog is shown on the UI thread before the request starts, and
		 * onPostExecute always dismisses it, whatever the outcome.
		 */
		@Override
		protected void onPreExecute() {
			System.out.println("pretExecute------");
			super.onPreExecute();
			mDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mDlg.setMessage("提交中...");
			mDlg.setIndeterminate(false);
			mDlg.show();
		}

		@SuppressLint("NewApi")
		@Override
		protected ResponseData doInBackground(Integer... params) {

			// Sends module "distriRecord", method "generateDistribRecord", with the account id,
			// the house id, and the phone and name typed in the popup.
			RequestData requestData = new RequestData();
			requestData.setModule("distriRecord");
			requestData.setMethodName("generateDistribRecord");
			LinkedHashMap<String, Object> parameterMap = new LinkedHashMap<String, Object>();
			parameterMap.put("acc_id", PushApplication.getInstance()
					.getSpUtil().getId());
			parameterMap.put("houseID", houseId);
			parameterMap.put("phonenumber", phone);
			parameterMap.put("name", name);
			requestData.setParameterMap(parameterMap);

			ResponseData responseData = null;
			try {
				responseData = Send2Web.httpPostJson(HttpUtils.SERVER_PATH,
						requestData);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return responseData;
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(ResponseData data) {
			super.onPostExecute(data);

			mDlg.dismiss();
			if (data == null) {
				L.e("连接服务器失败");
				T.showLong(mContext, "连接服务器失败");
			} else {
				// Only a successful response writes local data. The popup stays open on failure,
				// so the user can correct the input and submit again.
				if (data.isSuccess()) {
					T.showLong(mContext, "预登记申请提交成功！审核中...");
					L.v("提交预登记成功");
					ForecastEntity forecastEntity = new ForecastEntity();
					forecastEntity.phone = phone;
					forecastEntity.name = name;
					forecastEntity.houseName = houseName;
					// createTime is the current epoch time in milliseconds, stored as a string,
					// and the new record's status starts at "1".
					forecastEntity.createTime = "" + System.currentTimeMillis();
					forecastEntity.status = "1";

					ForecastDb db = new ForecastDb(mContext);
					db.open();
					db.insertInfoData(forecastEntity);
					db.close();

					// 更新到客户列表
					CustomerEntity customerEntity = new CustomerEntity();
					customerEntity.name = name;
					customerEntity.phone = phone;

					CustomerDb customerDb = new CustomerDb(mContext);
					customerDb.open();
					// The customer table is keyed by phone here. An existing phone is updated with
					// the new name, and otherwise a new customer is inserted.
					if (customerDb.isExist(customerEntity.phone)) {
						customerDb.updateInfoData(customerEntity);
					} else {
						customerDb.insertInfoData(customerEntity);
					}
					customerDb.close();
					pw.dismiss();
				} else {
					L.e(data.getFMessage());
					T.showLong(mContext, data.getFMessage());
				}
			}
		}
	}

	/**
	 * Shows a full-screen popup at the top of v's window that offers to download the building's
	 * resource package from HttpUtils.WEB_PATH plus entity.fileUrl.
	 */
	public void showDownloadDlg(View v, final BuildingEntity entity) {
		final String apkUrl = HttpUtils.WEB_PATH + entity.fileUrl;
		final String fileName = F.ConvertNetFileNameToNativeFileName(apkUrl);

		AlertDialog dialog = new AlertDialog.Builder(mContext)
				.setMessage("点击下载楼盘全部图片，以便离线时查看。建议您在wifi环境下下载。")
				.setPositiveButton("下载", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						DownloadManager downloadManager = (DownloadManager) mContext
								.getSystemService(Context.DOWNLOAD_SERVICE);

						DownloadManager.Request request = new DownloadManager.Request(
								Uri.parse(apkUrl));
						// 设置下载路径和文件名
						request.setDestinationInExternalPublicDir(
								"KXD/Download", fileName);
						request.setTitle(entity.houseName + "资源包");
						request.setDescription("下载中");

						long downloadId = downloadManager.enqueue(request);
						SharePreferenceUtil spUtil = new SharePreferenceUtil(
								mContext, "download_id_sp");
						spUtil.addBuildingListZipId(downloadId,
								F.ConvertNetFileNameToNativeFileName(apkUrl));
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();

		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogView = inflater.inflate(R.layout.pop_download, null, false);

		// A focusable popup needs a background drawable set for outside touches and the back key
		// to dismiss it.
		final PopupWindow pw = new PopupWindow(dialogView,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		pw.setFocusable(true);
		pw.setBackgroundDrawable(new BitmapDrawable());

		Button btnOK = (Button) dialogView.findViewById(R.id.BtnOk);
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DownloadManager downloadManager = (DownloadManager) mContext
						.getSystemService(Context.DOWNLOAD_SERVICE);

				// Saves the file under "KXD/Download" in public external storage, named by the
				// local file-name conversion, so isExistNativeZip looks up the same name under
				// F.DOWNLOAD_PATH.
				DownloadManager.Request request = new DownloadManager.Request(
						Uri.parse(apkUrl));
				// 设置下载路径和文件名
				request.setDestinationInExternalPublicDir(
						"KXD/Download", fileName);
				request.setTitle(entity.houseName + "资源包");
				request.setDescription("下载中");

				// Stores the pairing of the returned download id and the local file name in the
				// "download_id_sp" preferences before the popup is closed.
				long downloadId = downloadManager.enqueue(request);
				SharePreferenceUtil spUtil = new SharePreferenceUtil(mContext,
						"download_id_sp");
				spUtil.addBuildingListZipId(downloadId,
						F.ConvertNetFileNameToNativeFileName(apkUrl));

				pw.dismiss();
			}
		});
		Button btnCancel = (Button) dialogView.findViewById(R.id.BtnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pw.dismiss();
			}
		});

		pw.showAtLocation(v, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * Full-screen popup for entering a customer's phone and name for pre-registration against the
	 * given building.
	 */
	public void showCustomerForecastDlg(View parent, final String buildingName) {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogView = inflater.inflate(R.layout.pop_customer_forecast,
				null, false);

		final PopupWindow pw = new PopupWindow(dialogView,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		pw.setFocusable(true);
		pw.setBackgroundDrawable(new BitmapDrawable());

		final Spinner saleHouseSpinner = (Spinner) dialogView
				.findViewById(R.id.spinnerSaleHouse);
		// The spinner has exactly one entry, buildingName, so the selected item is always that
		// name.
		String[] adapterData = { buildingName };
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext,
				android.R.layout.simple_spinner_item, adapterData);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		saleHouseSpinner.setAdapter(adapter);

		RelativeLayout layoutAddFromBook = (RelativeLayout) dialogView
				.findViewById(R.id.layout_getbook);
		RelativeLayout layoutAddFromCustomer = (RelativeLayout) dialogView
				.findViewById(R.id.layout_getcustomer);
		layoutAddFromBook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// the intent is built but never started
				new Intent(mContext, ContactListViewActivity.class);
			}
		});
		layoutAddFromCustomer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// the intent is built but never started
				new Intent(mContext, CustomerListViewActivity.class);
			}
		});

		final EditText phoneEditText = (EditText) dialogView
				.findViewById(R.id.edit_phone);
		final EditText nameEditText = (EditText) dialogView
				.findViewById(R.id.edit_name);

		Button btnOK = (Button) dialogView.findViewById(R.id.BtnOK);
		btnOK.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				if (NetUtil.isNetConnected(mContext)) {
					// buildingName fills both the house name, through the spinner selection, and
					// the house id argument. The request's houseID and the stored houseName are
					// therefore the same string.
					AddPreForecastAsyncTask addTask = new AddPreForecastAsyncTask(
							mContext,
							(String) saleHouseSpinner.getSelectedItem(),
							buildingName, phoneEditText.getText().toString(),
							nameEditText.getText().toString(), pw);
					addTask.execute();
				} else {
					T.showShort(mContext, "无可用的网络");
				}
			}
		});
		Button btnCancel = (Button) dialogView.findViewById(R.id.BtnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pw.dismiss();
			}
		});

		pw.showAtLocation(parent, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * Fetches the broker's authority code from the server and opens the pre-registration screen
	 * only when that code includes AUTHRITY_YDJ. Its dialogs and intents use the adapter's own
	 * mContext.
	 */
	private class GetAuthrityAsyncTask extends
			AsyncTask<Integer, Integer, ResponseData> {
		ProgressDialog mDlg;
		SwipeLayout mSwipeLayout;
		BuildingEntity mEntity;
		View mView;

		public GetAuthrityAsyncTask(Context context, SwipeLayout swipeLayout,
				BuildingEntity entity, View view) {
			mDlg = new ProgressDialog(context);
			mSwipeLayout = swipeLayout;
			mEntity = entity;
			mView = view;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mDlg.setMessage("验证权限中...");
			mDlg.setIndeterminate(false);
			mDlg.show();
		}

		@SuppressLint("NewApi")
		@Override
		protected ResponseData doInBackground(Integer... params) {

			// Sends module "user", method "getBrokerAuth", with only the account id.
			RequestData requestData = new RequestData();
			requestData.setModule("user");
			requestData.setMethodName("getBrokerAuth");
			LinkedHashMap<String, Object> parameterMap = new LinkedHashMap<String, Object>();
			parameterMap.put("acc_id", PushApplication.getInstance()
					.getSpUtil().getId());
			requestData.setParameterMap(parameterMap);
			ResponseData responseData = null;
			try {
				responseData = Send2Web.httpPostJson(HttpUtils.SERVER_PATH,
						requestData);
				// Writes the outer authrity field from the background thread so onPostExecute can
				// read it. If the post yields null, the exception is caught and the field keeps
				// its previous value.
				authrity = responseData.getValueInResult("authority") + "";
			} catch (Exception e) {
				L.e(TAG, e.toString());
			}
			return responseData;
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(ResponseData data) {
			super.onPostExecute(data);
			if (mDlg != null) {
				mDlg.dismiss();
			}

			// A null or unsuccessful response closes the dialog and does nothing else: no screen
			// and no message.
			if (data != null && data.isSuccess()) {

				if (PushApplication
						.hasAuthrity(authrity, AUTHRITY_YDJ)) {
					Intent intent = new Intent(mContext,
							PreForecastActivity.class);
					intent.putExtra("building", mEntity);
					mContext.startActivity(intent);
					mSwipeLayout.close();
				} else {
					// Without the needed authority, a forbid popup is anchored to the tapped view.
					// The cast requires mContext to be an Activity.
					CPopupView.showForbidDlg ( mView,(Activity)mContext
							) ;
				}
			}
		}
	}

	/**
	 * Last authority value read by GetAuthrityAsyncTask. It is shared by all rows of this adapter
	 * instance.
	 */
	private String authrity;

	/**
	 * Authority code passed to PushApplication.hasAuthrity to allow the pre-registration screen.
	 */
	private static final int AUTHRITY_YDJ = 5;
}
