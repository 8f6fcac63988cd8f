/*
 * Shows the 360-degree videos of one property, grouped by layout, and opens the chosen one in
 * VideoViewActivity. onCreate reads the intent, then starts GetAlbumAsyncTask when a network is
 * present. The task posts a request, rewrites this house's rows tagged 2 in PhotoListDb and, back
 * on the UI thread, builds the layout spinner, pages the first layout's entries into the ViewPager
 * and refills Images.listPhotoUrls. Choosing another spinner entry re-reads the database and swaps
 * in a new pager adapter. initData must run before the task, because the task reads houseId and
 * mPropertyType.
 */
package com.telreza.fxb;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.PagerTitleStrip;
import android.support.v4.view.ViewPager;
import android.util.FloatMath;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.telreza.ae.mobile.HttpUtils;
import com.telreza.ae.mobile.RequestData;
import com.telreza.ae.mobile.ResponseData;
import com.telreza.app.PushApplication;
import com.telreza.baidupush.client.Send2Web;
import com.telreza.bean.CWebData;
import com.telreza.bean.Selection;
import com.telreza.common.util.FontManager;
import com.telreza.common.util.L;
import com.telreza.common.util.NetUtil;
import com.telreza.common.util.T;
import com.telreza.db.PhotoListDb;
import com.telreza.listadapter.BuildingEntity;
import com.homelink.kxd.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.photolist.provider.Images;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 全景视频
 * 
 */
public class Video360Activity extends com.nostra13.universalimageloader.BaseActivity {
	public static final String TAG = Video360Activity.class.getSimpleName();
	TextView tvVideoDesc;
	ViewPager pager;
	private LinearLayout ll_focus_indicator_container = null;
	private PagerTitleStrip indicatorTextView;

	Spinner spinner;
	ImageView spinnerArrow;

	/**
	 * The title entry with an empty id comes first, then one entry per layout, in spinner order.
	 */
	List<Selection> mListLayoutEntities;

	/**
	 * Scratch list refilled from the database for the selected layout each time initGalleryView
	 * runs.
	 */
	ArrayList<VideoInfoEntity> mListVideoInfoEntities;

	DisplayImageOptions options;
	private static final String STATE_POSITION = "STATE_POSITION";
	/**
	 * Index into mListLayoutEntities, which matches the spinner positions. Position 0 is the title
	 * entry, so 1 picks the first real layout.
	 */
	private int selectIndex = 1;

	BuildingEntity mBuildingEntity;
	String mPropertyType;
	/**
	 * Used both as the PhotoListDb key and as the premiseId sent to the server.
	 */
	String houseId;

	Map<String, String> mMapLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_360);
		initStatusStyle(R.color.common_btn_yellow);
		// initView and initData both run before the task starts, so the views and houseId are
		// ready when its callbacks use them.
		initView(savedInstanceState);
		initData();
		if (NetUtil.isNetConnected(this)) {
			GetAlbumAsyncTask getPhotoAlbumAsyncTask = new GetAlbumAsyncTask(this);
			getPhotoAlbumAsyncTask.execute();
		} else {
			// Without a network no load is started, and the content area is hidden instead of
			// showing an empty pager.
			T.showShort(this, "无可用的网络");
			findViewById(R.id.relativeView).setVisibility(View.INVISIBLE);
		}
		// Runs after setContentView and initView, so the fonts are applied to views that already
		// exist.
		FontManager.changeFonts(Video360Activity.this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saves the current pager page under STATE_POSITION.
		outState.putInt(STATE_POSITION, pager.getCurrentItem());
	}

	private void initView(Bundle savedInstanceState) {
		TextView titleTextView = (TextView) findViewById(R.id.tv_main_title_bar);
		titleTextView.setText(getResources().getString(R.string.tv_video360));
		ImageButton imageBtnLeft = (ImageButton) findViewById(R.id.imageBtn_left);
		PushApplication.setReturnIcon(Video360Activity.this, imageBtnLeft);

		/** spinner start **/
		spinner = (Spinner) findViewById(R.id.spinner);
		spinnerArrow = (ImageView) findViewById(R.id.iv_spinner_arrow);
		/** spinner end **/
		tvVideoDesc = (TextView) findViewById(R.id.tv_desc);
		ll_focus_indicator_container = (LinearLayout) findViewById(R.id.ll_focus_indicator_container);
		indicatorTextView = (PagerTitleStrip) findViewById(R.id.tv_count);

		pager = (ViewPager) findViewById(R.id.pager);

		Bundle bundle = getIntent().getExtras();
		assert bundle != null;
		String[] imageUrls = bundle
				.getStringArray("com.nostra13.example.universalimageloader.IMAGES");
		int pagerPosition = bundle
				.getInt("com.nostra13.example.universalimageloader.IMAGE_POSITION", 0);
		if (savedInstanceState != null) {
			// 获取保存的值
			savedInstanceState.getInt(STATE_POSITION);
		}

		// Shows fallback drawables for an empty or failed URI, clears the view before each load
		// and caches images on disk. RGB_565 uses 2 bytes per pixel against 4 for ARGB_8888, and
		// the fade-in lasts 300 ms.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_error)
				.resetViewBeforeLoading(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(300)).build();
	}

	private void initData() {
		Intent intent = this.getIntent();
		mBuildingEntity = (BuildingEntity) intent
				.getSerializableExtra("building");
		// A missing "building" extra falls back to an empty entity, so reading houseId below does
		// not dereference null.
		if (mBuildingEntity == null) {
			mBuildingEntity = new BuildingEntity();
		}

		mPropertyType = intent
				.getStringExtra("propertyType");
		houseId = mBuildingEntity.houseId;

		mListLayoutEntities = new ArrayList<Selection>();
		mListVideoInfoEntities = new ArrayList<VideoInfoEntity>();

		mMapLayout = new HashMap<String, String>();

		// Resets the selection to the first real layout, just after the title entry.
		selectIndex = 1;

	}

	private void initSpinner(List<ContentValues> listLayoutContentValues) {
		mListLayoutEntities.clear();
		Selection entityTitle = new Selection();
		entityTitle.setName("样板间户型选择");
		entityTitle.setId("");
		mListLayoutEntities.add(entityTitle);

		// An entry that lacks either layoutId or layoutStr is skipped, so a malformed layout does
		// not appear in the spinner.
		for (ContentValues contentValues : listLayoutContentValues) {
			if (contentValues.containsKey("layoutId")
					&& contentValues.containsKey("layoutStr")) {
				Selection entity = new Selection();
				entity.setName(contentValues.getAsString("layoutStr"));
				entity.setId(contentValues.getAsString("layoutId"));
				mListLayoutEntities.add(entity);

			}

		}

		if (mListLayoutEntities.size() > 0) {
			ArrayAdapter<Selection> adapter = new ArrayAdapter<Selection>(this,
					R.layout.spinner_normal_show, mListLayoutEntities);
			adapter.setDropDownViewResource(R.layout.drop_down_item);
			spinner.setAdapter(adapter);

			spinner.setOnItemSelectedListener(onSpinnarItemSelectListener);

			spinnerArrow.setVisibility(View.VISIBLE);
		} else {
			spinnerArrow.setVisibility(View.INVISIBLE);
		}

	}

	AdapterView.OnItemSelectedListener onSpinnarItemSelectListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// Position 0 is the title entry. Skipping it ignores the initial selection the spinner
			// reports when its adapter is set, and a tap on the title keeps the current gallery.
			if (position > 0) {
				selectIndex = position;
				initGalleryView();
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	};

	@SuppressLint("NewApi")
	private void initGalleryView() {
		// Needs at least one real layout after the title entry, otherwise selectIndex would point
		// past the list.
		if (mListLayoutEntities.size() > 1) {
			mListVideoInfoEntities.clear();
			PhotoListDb database = new PhotoListDb(this,
					houseId);
			database.open();
			Cursor cursorLayout = database
					.fetchDataByVideo360LayoutId(mListLayoutEntities.get(
							selectIndex).getId());

			if (null != cursorLayout) {
				while (cursorLayout.moveToNext()) {
					String panoName = cursorLayout.getString(cursorLayout
							.getColumnIndex("pano_name"));
					String panoUrl = cursorLayout.getString(cursorLayout
							.getColumnIndex("pano_url"));
					String panoPic = cursorLayout.getString(cursorLayout
							.getColumnIndex("pano_pic"));
					String panoLayout = cursorLayout.getString(cursorLayout
							.getColumnIndex("pano_layout"));

					VideoInfoEntity entity = new VideoInfoEntity();
					entity.panoName = panoName;
					entity.panoUrl = panoUrl;
					// The database holds only the picture's path, so the server's web root is
					// prefixed. For example, a stored "a.jpg" becomes WEB_PATH followed by
					// "a.jpg".
					entity.imgUrl = HttpUtils.WEB_PATH + panoPic;
					entity.panoLayout = panoLayout;
					mListVideoInfoEntities.add(entity);

				}

				// The cursor is closed before the database, and only when the query returned one.
				cursorLayout.close();
			}
			database.close();

			if (mListVideoInfoEntities.size() > 0) {
				// The adapter gets a copy, so clearing the list for another layout leaves the shown
				// pages intact; a new adapter is set after each refill.
				pager.setAdapter(new ImagePagerAdapter(
						new ArrayList<VideoInfoEntity>(mListVideoInfoEntities)));
				// Each new layout starts on its first video.
				pager.setCurrentItem(0);
			}
		}
	}

	/**
	 * Pages over its own copy of the entry list. Each page view is also the key object, so
	 * isViewFromObject is an equality check and destroyItem removes that same view.
	 */
	private class ImagePagerAdapter extends PagerAdapter {

		private LayoutInflater inflater = getLayoutInflater();
		ArrayList<VideoInfoEntity> mlstVideo;

		ImagePagerAdapter(ArrayList<VideoInfoEntity> lstEntity) {
			mlstVideo = lstEntity;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return mlstVideo.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Builds a one-based counter for the title strip. Position 0 of 3 entries gives "1/3".
			return (position + 1) + "/" + mlstVideo.size();
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			View imageLayout = inflater.inflate(R.layout.item_pager_image, view,
					false);
			assert imageLayout != null;
			ImageView imgview = (ImageView) imageLayout
					.findViewById(R.id.image);
			final ProgressBar spinner = (ProgressBar) imageLayout
					.findViewById(R.id.loading);
			final ImageView playView = (ImageView) imageLayout
					.findViewById(R.id.img_play);
			playView.setVisibility(View.VISIBLE);

			// The pager also builds pages next to the visible one, so this text may belong to an
			// off-screen page until setPrimaryItem sets the visible one.
			tvVideoDesc.setText(mlstVideo.get(position).panoName);

			imageLoader.displayImage(mlstVideo.get(position).imgUrl, imgview,
					options, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							spinner.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							Toast.makeText(Video360Activity.this, "图片读取失败",
									Toast.LENGTH_SHORT).show();

							spinner.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							spinner.setVisibility(View.GONE);

						}
					});

			// Final copy of position so the click listeners below can capture it.
			final int pos = position;
			imgview.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent;
					Log.i("image", "hint" + (pos + 1) + ".jpg");

					try {
						intent = new Intent(Video360Activity.this,
								VideoViewActivity.class);
						// The video address goes to VideoViewActivity under the "vid" extra. The
						// play icon below does the same, so both the picture and the icon open the
						// video.
						intent.putExtra("vid", mlstVideo.get(pos).panoUrl);
						startActivityForResult(intent, 1);

					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(Video360Activity.this, e.getMessage(),
								Toast.LENGTH_SHORT).show();
					}

				}
			});

			playView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent;
					Log.i("image", "hint" + (pos + 1) + ".jpg");

					try {
						intent = new Intent(Video360Activity.this,
								VideoViewActivity.class);
						intent.putExtra("vid", mlstVideo.get(pos).panoUrl);
						startActivityForResult(intent, 1);

					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(Video360Activity.this, e.getMessage(),
								Toast.LENGTH_SHORT).show();
					}

				}
			});

			// The page is added to the container and returned as the key object that destroyItem
			// later removes.
			view.addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			super.setPrimaryItem(container, position, object);
			// Runs for the page the pager treats as current, so the description tracks the visible
			// video and not a neighbour built in instantiateItem.
			tvVideoDesc.setText(mlstVideo.get(position).panoName);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		/**
		 * Keeps no state. Pages are rebuilt from the entry list, and saveState returns null.
		 */
		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}
	}

	/**
	 * 异步下载线程
	 */
	private class GetAlbumAsyncTask extends
			AsyncTask<Integer, Integer, ResponseData> {

		/**
		 * Used to open PhotoListDb from the worker thread and again in onPostExecute.
		 */
		Context mContext;

		public GetAlbumAsyncTask(Context context) {
			super();

			mContext = context;
		}

		@SuppressLint("NewApi")
		@Override
		protected ResponseData doInBackground(Integer... params) {
			RequestData requestData = new RequestData();
			requestData.setModule("premises");
			requestData.setMethodName("getPhotoList");
			LinkedHashMap<String, Object> parameterMap = new LinkedHashMap<String, Object>();
			// The three parameters go in insertion order, because the map is a LinkedHashMap.
			parameterMap.put("acc_id", PushApplication
					.getInstance().getSpUtil().getId());
			parameterMap.put("premiseId", houseId);
			parameterMap.put("propertyType", mPropertyType);
			requestData.setParameterMap(parameterMap);

			ResponseData responseData = null;
			try {
				responseData = Send2Web.httpPostJson(HttpUtils.SERVER_PATH,
						requestData);
			} catch (Exception e) {
				// The exception is only printed, so responseData stays null and the conversion and
				// table rewrite below still run with it.
				e.printStackTrace();
			}

			List<ContentValues> listContentValues = CWebData
					.convert360PicResult2ContentValues(responseData);

			PhotoListDb databasePhotoList = new PhotoListDb(
					mContext, houseId);

			databasePhotoList.open();
			// Rows tagged 2 for this house are deleted before the new ones are inserted, so
			// repeated loads replace them rather than add to them.
			databasePhotoList
					.deleteDataByType(2);
			databasePhotoList.insertInfoData(listContentValues,
					2);

			databasePhotoList.close();

			// The response is returned so onPostExecute can build the layout list from it. The
			// layout data itself is not stored here.
			return responseData;
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(ResponseData responseData) {
			super.onPostExecute(responseData);

			if (null == responseData) {
				L.e("获取相册失败");
			} else {
				if (responseData.isSuccess()) {
					L.v("获取相册成功");

					List<ContentValues> listLayoutContentValues = CWebData
							.convert360PicLayoutResult2ContentValues(responseData);
					initSpinner(listLayoutContentValues);
					// Called directly with selectIndex 1, because the spinner's own callback
					// ignores position 0.
					initGalleryView();

					// Images.listPhotoUrls is static, so it is shared beyond this activity. It is
					// cleared, then refilled with the full URL of every media-type-1 row whose
					// video_icon is not empty.
					Images.listPhotoUrls.clear();

					PhotoListDb database = new PhotoListDb(mContext,
							houseId);
					database.open();
					Cursor cursor = database
							.fetchAllDataByMediaType(1);
					if (null != cursor) {
						while (cursor.moveToNext()) {
							String videoIcon = cursor
									.getString(cursor
											.getColumnIndex("video_icon"));
							if (!videoIcon.isEmpty()) {
								Images.listPhotoUrls.add(HttpUtils.WEB_PATH
										+ videoIcon);
							}
						}
						cursor.close();
					}
					database.close();
				} else {
					L.e(responseData.getFMessage());
				}
			}
		}
	}

	/**
	 * One pager page: the picture URL, display name, video address and layout, filled from the
	 * cursor columns in initGalleryView. Each field defaults to an empty string.
	 */
	private class VideoInfoEntity {
		String imgUrl = "";
		String panoName = "";
		String panoUrl = "";
		String panoLayout = "";

		public VideoInfoEntity() {
		}
	}

	public void onLeftButton(View v) {
		finish();
	}

	/**
	 * Euclidean distance between the first two touch pointers. Pointers at (0,0) and (3,4) give 5.
	 * The event must carry at least two pointers.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	/**
	 * Writes the midpoint of the first two pointers into point. (0,0) and (4,6) give (2,3).
	 */
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	@Override
	protected void onResume() {
		// Paired with StatService.onPause below, so Baidu Mobile Stats can measure the time spent
		// on this screen.
		super.onResume();
		// 百度移动统计数据
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 百度移动统计数据
		StatService.onPause(this);
	}
}
