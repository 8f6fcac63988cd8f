/*
 * Shows the listings of one building. Its data comes either from a network request or, when
 * offline, from JSON saved on the device. onCreate reads the BuildingEntity and propertyType from
 * the Intent. Both data routes end in setData, which fills the sale-count line and the listing
 * list, then calls initListView. initListView binds the list adapter and an image pager built from
 * the first listing's picture paths. Each pager page loads its image from the web or, when
 * offline, decodes a saved file; tapping a page opens the full-screen viewer.
 */
package com.telreza.fxb;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.telreza.ae.mobile.HttpUtils;
import com.telreza.ae.mobile.JsonTools;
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
import com.telreza.listadapter.BuildingEntity;
import com.telreza.listadapter.HouseInfoAdapter;
import com.telreza.listadapter.HouseInfoEntity;
import com.homelink.kxd.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.photolist.ui.Img_FullScreenActivity;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONObject;

public class HouseInfoActivity extends com.nostra13.universalimageloader.BaseActivity {
    public static final String TAG = HouseInfoActivity.class.getSimpleName();
	ListView listView;
	DisplayImageOptions options;
	ViewPager pager;
	BuildingEntity mBuildingEntity;

	TextView saleStatusTextView;
	String propertyType;
	ArrayList<HouseInfoEntity> mListHouseInfoEntities;

	private LinearLayout ll_focus_indicator_container = null;
	private int preSelImgIndex = 0;
	private GetHouseInfoAsyncTask mTask;
	/**
	 * Shared by every instance because it is static; the map keeps whatever is put in for as long
	 * as the process lives.
	 */
	public static HashMap<String, String> imagesCache = new HashMap<String, String>();

	@Override
	protected void onDestroy() {
		// cancel(false) lets a running request finish, but AsyncTask then skips onPostExecute,
		// which is where the dialog is normally dismissed. So the dialog has to be closed here.
		if (mTask != null) {
			mTask.cancel(false);
			mTask.mDlg.dismiss();
		}
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_house_info);
		initStatusStyle(R.color.common_btn_yellow);
		// InitView must run before initData, because initData reaches initListView, which reads
		// the list that InitView creates. initData must also run before the next lines read
		// mBuildingEntity.
		InitImgUrl();
		InitView();
		initData();
		if ( NetUtil.isNetConnected(this)){
				// The building's houseId is sent to the server as the premiseid parameter.
				mTask = new GetHouseInfoAsyncTask(this, mBuildingEntity.houseId);
				mTask.execute();
			
		}else{
			//若无网络，直接加载保存的本地数据
			T.showShort(this, "无可用的网络");
			// The saved JSON for this building's file and property type goes through the same
			// ResponseData path as a server reply, so setData handles both sources alike.
			JSONObject jo = F.getNativeJsonBuildingData(mBuildingEntity.fileUrl, propertyType,"propertySource",false);
			ResponseData responseData = JsonTools.getResponseData(jo.toString());
			setData(responseData);
			
		}
		 FontManager.changeFonts(this);

	}

	void InitView(){
		TextView tv_title = (TextView) findViewById(R.id.tv_main_title_bar);
		tv_title.setText(getResources().getString(R.string.tv_houseinfo));
		ImageButton btnLeft = (ImageButton) findViewById(R.id.imageBtn_left);
        PushApplication.setReturnIcon(this, btnLeft);
		ll_focus_indicator_container = (LinearLayout)findViewById(R.id.ll_focus_indicator_container);
		pager = (ViewPager) findViewById(R.id.pager);
        saleStatusTextView = (TextView) findViewById(R.id.tv_sale_status);
        listView = (ListView) findViewById(R.id.listview);
        mListHouseInfoEntities = new ArrayList<HouseInfoEntity>();
	}
    void initData(){
    	mBuildingEntity = (BuildingEntity) getIntent().getSerializableExtra("BuildingEntity");
    	// If the Intent carries no BuildingEntity, an empty one is used, so later field reads such
    	// as houseId and fileUrl get default values instead of failing on null.
    	if ( mBuildingEntity == null){
    		mBuildingEntity = new BuildingEntity();
    	}
    	propertyType = getIntent().getStringExtra("propertyType");
    	
    	// A missing URL shows ic_empty and a failed load shows ic_error. RGB_565 uses 2 bytes per
    	// pixel instead of the 4 of ARGB_8888, which halves bitmap memory. Images fade in over 300
    	// ms.
    	options = new DisplayImageOptions.Builder()
        .showImageForEmptyUri(R.drawable.ic_empty)
        .showImageOnFail(R.drawable.ic_error)
        .resetViewBeforeLoading(true)
        .cacheOnDisk(true)
        .imageScaleType(ImageScaleType.EXACTLY)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .considerExifParams(true)
        .displayer(new FadeInBitmapDisplayer(300))
        .build();
    	// Here the list has only just been created empty, so this call binds nothing; the real
    	// binding happens when setData calls it again.
    	initListView();
    }
    
private void initListView() {
    	// The adapter gets every listing, but only the first listing's picture paths feed the
    	// pager and its indicator dots.
    	if ( mListHouseInfoEntities.size() > 0){
    		HouseInfoAdapter houseInfoAdapter = new HouseInfoAdapter(HouseInfoActivity.this, mListHouseInfoEntities, mBuildingEntity, propertyType);
    		listView.setAdapter(houseInfoAdapter);
    		//先初始化焦点区
        	InitFocusIndicatorContainer(mListHouseInfoEntities.get(0).listImgUrl.size());
    		if ( mListHouseInfoEntities.get(0).listImgUrl != null && mListHouseInfoEntities.get(0).listImgUrl.size() > 0){
				String[] urlStrings = new String[mListHouseInfoEntities.get(0).listImgUrl.size()];
				for ( int i = 0; i < mListHouseInfoEntities.get(0).listImgUrl.size(); i++){
					// Each page URL is WEB_PATH followed by the stored relative path, so three
					// stored paths give three absolute URLs and three pages.
					urlStrings[i] = new StringBuilder(String.valueOf(HttpUtils.WEB_PATH)).append(mListHouseInfoEntities.get(0).listImgUrl.get(i)).toString();
				}
				pager.setAdapter(new ImagePagerAdapter(urlStrings));
				pager.setCurrentItem(0);
			}
    		
    	}
	}


/**
 * Dots are found by id because InitFocusIndicatorContainer gives the dot at index i the id i.
 * preSelImgIndex starts at 0, so the first selection resets dot 0.
 */
AdapterView.OnItemSelectedListener onGalleryItemSelectListener = new AdapterView.OnItemSelectedListener() {
    /**
     * 图片切换的监听，更新对应的焦点图片
     */
    @Override
    public void onItemSelected(AdapterView<?> arg0,
            View arg1, int selIndex, long arg3) {
        // 将上次选中的图片对应位置的焦点恢复为未选中
        ImageView preSelImg = (ImageView) ll_focus_indicator_container
                .findViewById(preSelImgIndex);
        preSelImg.setImageDrawable(getResources().getDrawable(
                R.drawable.ic_focus));
        //当前获取选中的图片对应的焦点
        ImageView currentSelImg = (ImageView) ll_focus_indicator_container
                .findViewById(selIndex);
        currentSelImg.setImageDrawable(getResources().getDrawable(
                R.drawable.ic_focus_select));
        // 赋值 作为下一次的上次
        preSelImgIndex = selIndex;

    }
    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }
};
/**
 * Logs the 1-based position, so index 0 logs "hint1.jpg".
 */
AdapterView.OnItemClickListener onGalleryItemClickListener = new AdapterView.OnItemClickListener() {
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int Clickindex,
            long arg3) {
    String STR = "image"; 
    
   Log.i(STR, "hint" + (Clickindex+1) + ".jpg");       
    }
};
/**
 * 进行动态创建对应的焦点图片区域
 * 
 * @param indicatorCount
 *            对应的焦点图片的数量
 */
private void InitFocusIndicatorContainer(int indicatorCount) {
	
    // Ids 0 to count-1 match the positions the selection listener looks up. The size is 24 by 24
    // pixels with 5 pixels of padding on each side, which leaves 14 pixels for the drawable.
    for (int i = 0; i < indicatorCount; i++) {
        ImageView mImageView = new ImageView(this);
        mImageView.setId(i);
        mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
                24, 24);
        mImageView.setLayoutParams(mParams);
        mImageView.setPadding(5, 5, 5, 5);
        mImageView.setImageResource(R.drawable.ic_focus);
        // 添加到对应的容器中
        ll_focus_indicator_container.addView(mImageView);
    }
}
	

	private void InitImgUrl() {
		
	}
	
	/**
	 * Takes the clicked View so it can act as a click handler, and only finishes the activity.
	 */
	public void onLeftButton(View view) {
		finish();
	}
	
	/**
	 * Builds pages on demand from absolute image URLs. The page count and the "n/total" titles
	 * come from the array length.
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
			// The object is the page layout returned by instantiateItem, so removing it undoes the
			// add done there.
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return images.length;
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			View imageLayout = inflater.inflate(R.layout.item_pager_image, view, false);
			assert imageLayout != null;
			ImageView imgview = (ImageView) imageLayout.findViewById(R.id.image);
			final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);
			// Connectivity is checked per page, so a page built after the network drops is read
			// from disk even when earlier pages came from the web.
			if ( NetUtil.isNetConnected(HouseInfoActivity.this)){
				//有网络的话，直接显示
			   imageLoader.displayImage(images[position], imgview, options, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							spinner.setVisibility(View.VISIBLE);
						}
		
						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							Toast.makeText(HouseInfoActivity.this, "图片读取失败", Toast.LENGTH_SHORT).show();
		
							spinner.setVisibility(View.GONE);
						}
		
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							spinner.setVisibility(View.GONE);
						}
					});
			}else{
				//若无网络，直接加载保存的本地数据
				String filePath = new StringBuilder(String.valueOf(F.BUILDING_PIC_PATH_NoX)).append("/").append(F.ConvertNetFileNameToNativeFileName(images[position])).toString();
				   FileInputStream f;
					try {
						f = new FileInputStream(filePath);
						BitmapFactory.Options o2 = new BitmapFactory.Options();
					       o2.inSampleSize = 1;
					       Bitmap bm = BitmapFactory.decodeStream(new BufferedInputStream(f), null, o2);
							imgview.setImageBitmap(bm);  
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} 
					
			}

			// Copies the position into a final local so the click listener keeps the value it had
			// when this page was built.
			final int pos = position;
			imgview.setOnClickListener(new View.OnClickListener() {
				/**
			     * 图片点击的监听，跳转到Img_FullScreenActivity
			     */
				@Override
				public void onClick(View arg0) {
		    	String STR = "image"; 
		    	
		   Log.i(STR, "hint" + (pos+1) + ".jpg");     
		   Intent startIntent = new Intent(HouseInfoActivity.this,
		           Img_FullScreenActivity.class);
		   // The viewer always gets the web URL, even when this page was decoded from a local
		   // file.
		   startIntent.putExtra("imgPath", images[pos]);
		   startIntent.putExtra("fromActivity", "PhotoActivity");
		   startActivity(startIntent);
				}
			});

			// The ViewPager places pages by its own position records, so inserting at child index
			// 0 does not change which page shows.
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
		 
			// Position 1 of 5 images gives the title "2/5".
			return new StringBuilder().append(position+1).append("/").append(images.length).toString();
	 }
		
		
	}
	
	/**
	 * Runs on the UI thread for both the online and the offline route. It updates the sale line,
	 * then replaces the listing list and rebinds the views.
	 */
	private void setData(ResponseData responseData){
    	ContentValues values = CWebData.convertResultData2ContentValues(responseData);
    	String strStatus = "";
		
		// The counts are shown only when both keys are present. For example, allNum 20 and saleNum
		// 5 give "总套数:20套\t可售套数:5套"; otherwise the line is hidden.
		if (values.containsKey("allNum") && values.containsKey("saleNum")){
            strStatus =  new StringBuilder(strStatus).append("总套数:").append(values.getAsString("allNum")).append("套").toString();		            
            strStatus =  new StringBuilder(strStatus).append("\t可售套数:").append(values.getAsString("saleNum")).append("套").toString();
            saleStatusTextView.setText(strStatus);
            saleStatusTextView.setVisibility(View.VISIBLE);
		}else{
			 saleStatusTextView.setVisibility(View.GONE);
		}
	
		
		// This replaces the list reference, so the adapter built next gets the new data.
		mListHouseInfoEntities = CWebData.convertResponseData2HouseInfoEntity(responseData);
		initListView();
		if ( mListHouseInfoEntities.isEmpty()){
			T.showLong(this, "无房源信息");
		}
	
    }
	
	/**
	 * Runs the listing request off the UI thread behind a spinner dialog. The dialog is made in
	 * the constructor, so it exists whenever mTask is set, which onDestroy relies on.
	 */
	private class GetHouseInfoAsyncTask extends AsyncTask<Integer, Integer, ResponseData>{
		//显示进度的对话框
        ProgressDialog mDlg;
        Context mContext;
        String houseId;
        
        public GetHouseInfoAsyncTask(Context context,String  houseIdString){
            mContext=context;
            houseId = houseIdString;
            mDlg=new ProgressDialog(context);
        }
        
        @Override  
        protected void onPreExecute() {
        	System.out.println("pretExecute------");
            super.onPreExecute();
                //设置风格为旋转进度条
            mDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);    
            mDlg.setMessage("正在获取房源信息...");    
            mDlg.setIndeterminate(false);
                mDlg.show();
        }
        
		@SuppressLint("NewApi") @Override
		protected ResponseData doInBackground(Integer... values) {

			// The request calls getPropertySource in the premises module. It sends the stored
			// account id, the building id and the property type; a LinkedHashMap keeps these
			// parameters in insertion order.
			RequestData requestData = new RequestData();
			requestData.setModule("premises");
			requestData.setMethodName("getPropertySource");
			LinkedHashMap<String, Object> parameters = new LinkedHashMap<String, Object>();
			parameters.put("acc_id", PushApplication.getInstance().getSpUtil().getId());
			parameters.put("premiseid", houseId);
			parameters.put("propertyType", propertyType);
			requestData.setParameterMap(parameters);
			 
			ResponseData responseData = null;

			// Any exception leaves the result null, which onPostExecute treats as a failure that
			// is logged but not shown to the user.
			try{
				responseData = Send2Web.httpPostJson(HttpUtils.SERVER_PATH, requestData);
			}catch(Exception e){
				e.printStackTrace();
			}
			return responseData;
		}
		
		@SuppressLint("NewApi") 
		@Override
		protected void onPostExecute(ResponseData responseData) {
			super.onPostExecute(responseData);
			// The dialog is dismissed before any branch, so every outcome closes it.
			mDlg.dismiss();
			if ( responseData == null) {
				L.e("获取房源信息失败");
			}else {
				if (responseData.isSuccess()){
					L.v("获取房源信息成功");
					setData(responseData);
					
				} else {
					L.e(responseData.getFMessage());
                    T.showShort(mContext, responseData.getFMessage());
				}
			}

		}	
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPause, so the statistics service records each period the screen is in
		// front.
		StatService.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	
}
