/*
 * Shows a house's photo album as a swipeable ViewPager, with seven category buttons that switch
 * between picture categories. On create, if the network is up, GetAlbumAsyncTask posts a
 * getPhotoList request and stores the returned rows in PhotoListDb for houseId. Its onPostExecute
 * then hides the buttons whose category has no images and reloads the pager. Offline, the same
 * rows come from a locally stored JSON file and go through the same database write and UI refresh.
 * initGalleryView is the single place the pager is filled: it reads URLs for the current nType
 * from the database and hands them to ImagePagerAdapter, and tapping a page opens the full-screen
 * viewer.
 */
package com.telreza.fxb;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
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
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.telreza.ae.mobile.HttpUtils;
import com.telreza.ae.mobile.RequestData;
import com.telreza.ae.mobile.ResponseData;
import com.telreza.app.PushApplication;
import com.telreza.baidupush.client.Send2Web;
import com.telreza.bean.CWebData;
import com.telreza.common.util.F;
import com.telreza.common.util.FontManager;
import com.telreza.common.util.L;
import com.telreza.common.util.NetUtil;
import com.telreza.common.util.T;
import com.telreza.db.PhotoListDb;
import com.telreza.listadapter.BuildingEntity;
import com.homelink.kxd.R;
import com.img.task.FileUtil;
import com.nostra13.universalimageloader.ImageGridActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.photolist.provider.Images;
import com.photolist.ui.Img_FullScreenActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhotoActivity extends com.nostra13.universalimageloader.BaseActivity
{
	public static final String TAG = PhotoActivity.class.getSimpleName();
	
	/**
	 * Taken from the "building" intent extra; houseId and fileUrl are read from it, and initData
	 * replaces a missing extra with an empty entity.
	 */
	BuildingEntity mBuildingEntity;

	String mPropertyType;
	
	/**
	 * Index into vctBtns (0..6) of the highlighted button; SetButtonColor compares against it to
	 * decide whether the pager must be reloaded.
	 */
	int mType;
	/**
	 * Server category code of the pictures on show, always one of the typeArr values;
	 * initGalleryView uses it as the query key.
	 */
	int nType;
	String houseId;
	
	/**
	 * Holds full URLs (HttpUtils.WEB_PATH already prefixed); initGalleryView clears and refills
	 * it, and onGalleryItemClickListener indexes it by position.
	 */
	ArrayList<String> mlistImgUrl; //当前图片类型的全部图片url
    public static  HashMap<String,String> imagesCache = new HashMap<String,String>();
	// 图片类型按钮
	private Vector<Button> vctBtns;
	/**
	 * Six dividers, one after each of the first six buttons, so index i pairs with button i and
	 * the seventh button has none.
	 */
	private Vector<View> vctBtnVlines;
	
	/**
	 * Category codes in button order: typeArr[i] belongs to btn_photo(i+1), matching the switch in
	 * onClickListener, e.g. index 1 is btn_photo2 and code 70.
	 */
	private int[] typeArr = {10, 70, 60, 50, 40, 20, 30};
	
	private LinearLayout ll_focus_indicator_container = null;
	private Gallery gallery = null;
	/**
	 * View id of the indicator dot last drawn as selected; dots use their position as id, so this
	 * is also a position.
	 */
	private int preSelImgIndex = 0;
	
	DisplayImageOptions options;
	ViewPager pager;
	private static final String STATE_POSITION = "STATE_POSITION";
	
	
	
	/** 相册文本控件 */
	private PagerTitleStrip indicatorTextView;

	/**
	 * 用来判断用户是否有网络
	 */
	boolean bHaveNetWork;
	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo);
		initStatusStyle(R.color.common_btn_yellow);
		// Must run before initData, because initData reaches initGalleryView, which needs pager
		// and vctBtns set up.
		InitView(savedInstanceState);
		
		// At this point the pager shows whatever rows the database already holds for this houseId;
		// the task or the offline branch refreshes it afterwards.
		initData();
		if (NetUtil.isNetConnected(this))
		{
			GetAlbumAsyncTask task = new GetAlbumAsyncTask(this);
			task.execute();
			bHaveNetWork = true;
		} else
		{
			T.showShort(this, "无可用的网络");
			bHaveNetWork = false;
			JSONObject jsonObject;
			try
			{
				// Expects {"result": {"datas": [{"propertyType", "url"}, ...]}}; result and datas
				// are read with getString and parsed again, so they may be nested objects or JSON
				// text.
				jsonObject = F.getNativeJsonBuildingData(
						mBuildingEntity.fileUrl, mPropertyType,
						"photoList", false);
				if (jsonObject.has("result"))
				{
					JSONObject resultObject = new JSONObject(
							jsonObject.getString("result"));
					if (resultObject.has("datas"))
					{
						JSONArray jsonArray = new JSONArray(
								resultObject.getString("datas"));
						List<ContentValues> listContentValues = new ArrayList<ContentValues>();
						for (int i = 0; i < jsonArray.length(); i++)
						{
							JSONObject subJsonObject = (JSONObject) jsonArray.opt(i);
							// Entries lacking either key are skipped rather than stored
							// half-filled.
							if (subJsonObject
									.has("propertyType")
									&& subJsonObject.has("url"))
							{

								ContentValues contentValues = new ContentValues();
								contentValues
										.put("propertyType",
												subJsonObject
														.getString("propertyType"));
								/**
								 * 添加图片url路径到数据库
								 */
								contentValues.put("url",
										subJsonObject.getString("url"));

								listContentValues.add(contentValues);
							}
						}
						PhotoListDb db = new PhotoListDb(this, houseId);
						db.open();
						// Clears the type 0 rows before inserting, so reopening the screen
						// replaces the album instead of adding duplicates; this is the same write
						// the async task does.
						db.deleteDataByType(0);
						db.insertInfoData(listContentValues, 0);
						db.close();

						// displayBtns runs before setInfo so the buttons reflect the rows just
						// written when the pager is rebuilt.
						displayBtns();
						setInfo();
					}
				}
			} catch (Exception e)
			{
				// Any file or JSON error is only printed; the screen keeps what initData already
				// showed.
				e.printStackTrace();
			}
		}

		// 字体修改
		FontManager.changeFonts(this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		// Stores the page index under STATE_POSITION in the saved-state bundle.
		outState.putInt(STATE_POSITION, pager.getCurrentItem());
	}

	private void InitView(Bundle savedInstanceState)
	{
		TextView titleTextView = (TextView) findViewById(R.id.tv_main_title_bar);
		titleTextView.setText(getResources().getString(R.string.tv_photo));
		ImageButton imageBtnLeft = (ImageButton) findViewById(R.id.imageBtn_left);
		PushApplication.setReturnIcon(this, imageBtnLeft);
		
		Button btnRight = (Button)findViewById(R.id.btn_right);
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setText(getString(R.string.btn_all));
		
		// 图片序号指示点
		ll_focus_indicator_container = (LinearLayout) findViewById(R.id.ll_focus_indicator_container);
		indicatorTextView = (PagerTitleStrip) findViewById(R.id.tv_count);
		gallery = (Gallery) findViewById(R.id.banner_gallery);
		// Order matters: vctBtns index i must line up with typeArr[i], the divider list and the
		// indexes passed to SetButtonColor.
		vctBtns = new Vector<Button>(7);
		vctBtns.add((Button) findViewById(R.id.btn_photo1));
		vctBtns.add((Button) findViewById(R.id.btn_photo2));
		vctBtns.add((Button) findViewById(R.id.btn_photo3));
		vctBtns.add((Button) findViewById(R.id.btn_photo4));
		vctBtns.add((Button) findViewById(R.id.btn_photo5));
		vctBtns.add((Button) findViewById(R.id.btn_photo6));
		vctBtns.add((Button) findViewById(R.id.btn_photo7));
		
		vctBtnVlines = new Vector<View>(6);
		vctBtnVlines.add((View)findViewById(R.id.btn_photo1_vline));
		vctBtnVlines.add((View)findViewById(R.id.btn_photo2_vline));
		vctBtnVlines.add((View)findViewById(R.id.btn_photo3_vline));
		vctBtnVlines.add((View)findViewById(R.id.btn_photo4_vline));
		vctBtnVlines.add((View)findViewById(R.id.btn_photo5_vline));
		vctBtnVlines.add((View)findViewById(R.id.btn_photo6_vline));
		
		// All seven buttons share one listener, which dispatches on the view id.
		for (int i = 0; i < vctBtns.size(); i++)
		{
			vctBtns.elementAt(i).setOnClickListener(onClickListener);
		}
		
		
		pager = (ViewPager) findViewById(R.id.pager);

		Bundle bundle = getIntent().getExtras();
		assert bundle != null;
		bundle.getStringArray("com.nostra13.example.universalimageloader.IMAGES");
		bundle.getInt("com.nostra13.example.universalimageloader.IMAGE_POSITION", 0);

		if (savedInstanceState != null) {
			savedInstanceState.getInt(STATE_POSITION);
		}

		// Empty URIs show ic_empty and failures ic_error; RGB_565 uses 2 bytes per pixel instead
		// of 4, and pages fade in over 300 ms.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_error)
				.resetViewBeforeLoading(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(300)).build();
	}

	private void initData()
	{
		Intent intent = getIntent();
		mBuildingEntity = (BuildingEntity) intent.getSerializableExtra("building");
		if(mBuildingEntity==null){
			mBuildingEntity = new BuildingEntity();
		}
		mPropertyType = intent.getStringExtra("propertyType");
		// Index 0 and code 10 both point at btn_photo1, the first entry of typeArr.
		mType = 0; //当前选中的类型按钮序号
		nType = 10; //图片分类型，服务器认为的分类型
		houseId = mBuildingEntity.houseId;

		mlistImgUrl = new ArrayList<String>();
		
		// mType is already 0 here, so SetButtonColor only recolors; that is why initGalleryView is
		// called explicitly next.
		SetButtonColor(0);
		initGalleryView();
	}

	/**
	 * Walks typeArr and counts non-empty URLs per category, hiding the buttons with none. This
	 * method never makes a button visible again, so one hidden by an earlier call stays GONE.
	 * Example: if code 60 (index 2) has no rows, btn_photo3 and btn_photo3_vline go GONE. If code
	 * 30 (index 6) has none, only btn_photo7 hides, as it has no divider.
	 */
	private void displayBtns()
	{
		PhotoListDb db = new PhotoListDb(this, this.houseId);
		db.open();

		for (int i = 0; i < typeArr.length; i++)
		{
			// 该类型所有可用图片url
			ArrayList<String> tempImgUrl = new ArrayList<String>();
			Cursor cursor = db.fetchDataByType(typeArr[i]);
			if (cursor != null)
			{
				while (cursor.moveToNext())
				{
					String url = cursor.getString(cursor
							.getColumnIndex("url"));
					// Empty URLs do not count, so a category holding only empty entries loses its
					// button.
					if (!url.isEmpty())
					{
						tempImgUrl.add(HttpUtils.WEB_PATH + url);
					}
				}
				if (tempImgUrl.size() == 0)
				{
					 vctBtns.get(i).setVisibility(View.GONE);
					 if(i!=typeArr.length-1){ //如果当前按钮不是右边界，同时隐藏当前按钮的竖线
						 vctBtnVlines.get(i).setVisibility(View.GONE);
					 }
				}
				cursor.close();
			}else{ //cursor == null
				 vctBtns.get(i).setVisibility(View.GONE);
				 if(i!=typeArr.length-1){ //如果当前按钮不是右边界
					 vctBtnVlines.get(i).setVisibility(View.GONE);
				 }
			}
		}
		db.close();
	}

	/**
	 * Runs on every category change: it rebuilds the URL list for nType, installs a fresh
	 * ImagePagerAdapter and jumps back to the first page.
	 */
	@SuppressLint("NewApi")
	private void initGalleryView()
	{
		//每次图片类型按钮点击后，先清空原先的图片资源数组
		mlistImgUrl.clear();
		
		PhotoListDb db = new PhotoListDb(this, houseId);
		db.open();
		Cursor cursor = db.fetchDataByType(nType); //根据图片分类型nType查询所有该类型的图片资源
		if (cursor != null)
		{
			while (cursor.moveToNext())
			{
				String url = cursor.getString(cursor
						.getColumnIndex("url"));
				if (!url.isEmpty())
				{
					mlistImgUrl.add(HttpUtils.WEB_PATH + url);
				}
			}
			
			cursor.close();
		}
		db.close();
		// Copies the list into an array, so the adapter keeps its own snapshot even after
		// mlistImgUrl is cleared on the next reload.
		String[] drawables = new String[mlistImgUrl.size()];
		for (int i = 0; i < mlistImgUrl.size(); i++)
		{
			drawables[i] = mlistImgUrl.get(i);
		}
		if(drawables != null) {
			
		    pager.setAdapter(new ImagePagerAdapter(drawables));
		    pager.setCurrentItem(0);
		}
	}
	
	/**
	 * Builds one 24x24-pixel dot per URL, each with its position as view id, so
	 * onGalleryItemSelectListener can find a dot by position with findViewById.
	 */
	private void initFocusIndicatorContainer()
	{
		this.ll_focus_indicator_container.removeAllViews();
		for (int k = 0; k < mlistImgUrl.size(); k++)
		{
			ImageView imageView = new ImageView(this);
			imageView.setId(k);
			ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_XY;
			imageView.setScaleType(scaleType);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					24, 24);
			imageView.setLayoutParams(layoutParams);
			imageView.setPadding(5, 5, 5, 5);

			imageView.setImageResource(R.drawable.ic_focus);
			this.ll_focus_indicator_container.addView(imageView);
		}
	}

	public void onLeftButton(View view)
	{
		finish();
	}
	
	/**
	 * Opens the grid of all photos, passing the building entity and its houseId.
	 */
	public void onRightSettingButton(View view)
	{
		Intent intent = new Intent(this, ImageGridActivity.class);
		Bundle bundle=new Bundle();
		bundle.putSerializable("building", mBuildingEntity);
		intent.putExtras(bundle);
		intent.putExtra("houseId", mBuildingEntity.houseId);
		startActivity(intent);
	}
	
	// 按钮点击事件
	View.OnClickListener onClickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			// nType is set before SetButtonColor because SetButtonColor may call initGalleryView,
			// which queries by nType.
			switch (v.getId())
			{
			case R.id.btn_photo1:
				nType = 10;
				SetButtonColor(0);
				break;
			case R.id.btn_photo2:
				nType = 70;
				SetButtonColor(1);
				break;
			case R.id.btn_photo3:
				nType = 60;
				SetButtonColor(2);
				break;
			case R.id.btn_photo4:
				nType = 50;
				SetButtonColor(3);
				break;
			case R.id.btn_photo5:
				nType = 40;
				SetButtonColor(4);
				break;
			case R.id.btn_photo6:
				nType = 20;
				SetButtonColor(5);
				break;
			case R.id.btn_photo7:
				nType = 30;
				SetButtonColor(6);
				break;
			}
		}
	};

	// 按钮点击事件，改变按钮颜色
	private void SetButtonColor(int index)
	{
		for (int i = 0; i < vctBtns.size(); i++)
		{
			if (i == index)
			{
				vctBtns.elementAt(i).setTextColor(getResources().getColor(R.color.orange));
			} else
			{
				vctBtns.elementAt(i).setTextColor(getResources().getColor(R.color.black));
			}
		}
		if (mType != index)
		{
			initGalleryView();
		}
		// Updated after the comparison so the check above sees the previous index.
		mType = index;
	}

	/**
	 * Reloads the pager for the current category, then fills the static Images.listPhotoUrls with
	 * the URLs of every category stored under media type 0.
	 */
	private void setInfo()
	{
		initGalleryView();

		/** 将全类型的图片url存入Images.listPhotoUrls */
		Images.listPhotoUrls.clear();
		PhotoListDb db = new PhotoListDb(this, this.houseId);
		db.open();
		Cursor cursor = db.fetchAllDataByMediaType(0);
		if (cursor != null)
		{
			while (cursor.moveToNext())
			{
				String url = cursor.getString(cursor.getColumnIndex("url"));
				if (!url.isEmpty())
				{
					Images.listPhotoUrls.add(HttpUtils.WEB_PATH + url);
				}
			}
			cursor.close();
		}
		db.close();
	}
	
	/**
	 * Distance between the first two pointers, so the event must carry at least two; e.g. points
	 * (0,0) and (3,4) give 5.
	 */
	private float spacing(MotionEvent event)
	{
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	/**
	 * Writes the average of the first two pointer positions into point; e.g. (0,0) and (4,2) give
	 * (2,1).
	 */
	private void midPoint(PointF point, MotionEvent event)
	{
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	
	/**
	 * Swaps the dot drawables: the previous selection goes back to ic_focus and the new position
	 * gets ic_focus_select. Both lookups rely on initFocusIndicatorContainer having made a dot for
	 * each position.
	 */
	AdapterView.OnItemSelectedListener onGalleryItemSelectListener = new AdapterView.OnItemSelectedListener()
	{
		@Override
		public void onNothingSelected(AdapterView<?> parent)
		{
			
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int selIndex, long id)
		{
			// 初始化图片序号
			ImageView preSelImg = ((ImageView) ll_focus_indicator_container
					.findViewById(preSelImgIndex));
			preSelImg.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_focus));
			// 设置选中点
			ImageView currentSelImg = (ImageView) ll_focus_indicator_container
					.findViewById(selIndex);
			currentSelImg.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_focus_select));

			preSelImgIndex = selIndex;
		}
	};
	
	AdapterView.OnItemClickListener onGalleryItemClickListener = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id)
		{
			String sPath;
			
			Log.i("image","hint"+(position+1)+".jpg");
			// Builds a local file path from the building picture directory and the URL's file
			// name, rather than passing the remote URL.
			sPath = F.BUILDING_PIC_PATH + FileUtil.getFileName(mlistImgUrl.get(position));
			
			Intent intent = new Intent(PhotoActivity.this, Img_FullScreenActivity.class);
			intent.putExtra("imgPath", sPath);
			startActivity(intent);
		
		}	
	};
	
	/**
	 * Makes one page per URL from item_pager_image. The page view itself is the key object, which
	 * is what destroyItem removes and isViewFromObject compares against.
	 */
	private class ImagePagerAdapter extends PagerAdapter {

		private String[] images;
		private LayoutInflater inflater;

		ImagePagerAdapter(String[] images) {
			this.images = images;

			inflater = getLayoutInflater();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return images.length;
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			View imageLayout = inflater.inflate(R.layout.item_pager_image,
					view, false);
			assert imageLayout != null;
			ImageView imgview = (ImageView) imageLayout
					.findViewById(R.id.image);
			final ProgressBar spinner = (ProgressBar) imageLayout
					.findViewById(R.id.loading);
			// Online, pages load through the image loader with a spinner; offline, the same URL is
			// looked up in the building picture directory.
			if (bHaveNetWork) {

				imageLoader.displayImage(images[position], imgview, options,
						new SimpleImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
								spinner.setVisibility(View.VISIBLE);
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								// 任何失败类型都提示读取失败
								String message = "图片读取失败";
								Toast.makeText(PhotoActivity.this, message,
										Toast.LENGTH_SHORT).show();
								spinner.setVisibility(View.GONE);
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								spinner.setVisibility(View.GONE);
							}
						});
			} else {
				F.setImageViewFromBuildingPicDir(
						images[position], F.BUILDING_PIC_PATH, imgview);
			}

			// Copied into a final local so the click listener below can use the position.
			final int pos = position;
			// 设置点击事件
			imgview.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Log.i("image", "hint" + (pos + 1) + ".jpg");
					Intent intent = new Intent(PhotoActivity.this,
							Img_FullScreenActivity.class);
					// Unlike onGalleryItemClickListener, passes the URL unchanged and tags the
					// caller as PhotoActivity.
					intent.putExtra("imgPath", images[pos]);
					intent.putExtra("fromActivity", "PhotoActivity");
					startActivity(intent);

				}
			});

			// Adds at index 0 and returns the same view, so destroyItem and isViewFromObject work
			// on this object.
			view.addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}
		

		@Override
		public CharSequence getPageTitle(int position) {
			// Title shown in the PagerTitleStrip; e.g. position 2 of 5 pages gives "3/5".
			return (position+1)+"/"+images.length;
		}
	}

	
    @Override 
	protected void onResume() { 
		super.onResume();
		// Pairs with StatService.onPause below so the Baidu stats library can time this page.
		StatService.onResume(this);
	} 
	
	/**
	 * on the activity onPause() 
	 */
	@Override 
	protected void onPause() { 
		super.onPause();
		StatService.onPause(this);
	} 
	
	/**
	 * Runs the request and the database write on a background thread, then refreshes the buttons
	 * and pager on the UI thread in onPostExecute.
	 */
	private class GetAlbumAsyncTask extends AsyncTask<Integer, Integer, ResponseData>
	{
		 ProgressDialog mDlg;
		 Context mContext;
		public GetAlbumAsyncTask(Context context)
		{
			mContext = context;
		}

		@Override
		protected void onPreExecute()
		{
			System.out.println("pretExecute------");
			super.onPreExecute();
		}

		@SuppressLint("NewApi")
		@Override
		protected ResponseData doInBackground(Integer... arg0)
		{
			// Sends module "premises" and method "getPhotoList" with acc_id, premiseId and
			// propertyType; the LinkedHashMap keeps the parameters in that insertion order.
			RequestData requestData = new RequestData();
			requestData.setModule("premises");
			requestData.setMethodName("getPhotoList");
			LinkedHashMap<String, Object> parameterMap = new LinkedHashMap<String, Object>();
			parameterMap.put("acc_id", PushApplication.getInstance().getSpUtil().getId());
			parameterMap.put("premiseId", houseId);/*房屋id*/
			parameterMap.put("propertyType", mPropertyType);

			requestData.setParameterMap(parameterMap);
			ResponseData responseData = null;
			try
			{
				responseData = Send2Web.httpPostJson(HttpUtils.SERVER_PATH, requestData);
				
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			
			List<ContentValues> listContentValues = CWebData
			.convertResponseData2ContentValues(responseData);
			// The same clear-then-insert of type 0 rows as the offline path, done here so disk
			// work stays off the UI thread.
			PhotoListDb db = new PhotoListDb(mContext, houseId);
			db.open();
			db.deleteDataByType(0);
			db.insertInfoData(listContentValues, 0);
			db.close();
	
			return responseData;
		}
		
		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(ResponseData data)
		{
			super.onPostExecute(data);
			
			// Runs whatever the outcome, so the buttons always match the stored rows; the pager is
			// only rebuilt, via setInfo, when the server reports success.
			displayBtns();
			
			if (data == null)
			{
				L.e("获取相册失败");
			} else
			{
				if (data.isSuccess())
				{
					L.v("获取相册成功");
					
					setInfo();
				} else
				{
					L.e(data.getFMessage());
				}
			}
		}
	}
}
