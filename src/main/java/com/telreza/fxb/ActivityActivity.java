/*
 * Shows the list of activities for the building whose id arrives in the launching intent, and
 * opens a detail screen when one is tapped. onCreate reads the intent extras in initData and then,
 * if online, starts GetActivityInfoAsyncTask with buildId. The task posts that id, turns each
 * returned record into an ActivityEntity, caches each record's icon in a local folder, and then
 * binds the list. Taps pass the chosen entity, together with the building, prsName and
 * propertyType, on to ActivityDetailActivity.
 */
package com.telreza.fxb;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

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
import com.telreza.listadapter.ActivityAdapter;
import com.telreza.listadapter.ActivityEntity;
import com.telreza.listadapter.BuildingEntity;
import com.homelink.kxd.R;
import com.img.task.PicUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class ActivityActivity extends BaseActivity implements OnItemClickListener{
	
	/**
	 * Display width in pixels, read in initData and passed to every ActivityAdapter that is
	 * created.
	 */
	private int screenWidth;
	String buildId;
	private String prsName;
	private String mPropertyType;
	private BuildingEntity mBuildingEntity;
	ArrayList<ActivityEntity> listArray;
	ListView listView;
	private GetActivityInfoAsyncTask mTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activity);
		initStatusStyle(R.color.common_btn_yellow);
		initView();
		// Must run before the task is built, because buildId is read from the intent inside
		// initData.
		initData();
	
		if(NetUtil.isNetConnected(this)){			
		mTask = new GetActivityInfoAsyncTask(this,buildId);
		mTask.execute();
		}else{
			T.showShort(this, "无可用的网络");
		}		
		initListener();
		FontManager.changeFonts(this);
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		// cancel(false) does not interrupt doInBackground, but AsyncTask then skips onPostExecute,
		// so the dialog is dismissed here because onPostExecute will not do it.
		if (mTask != null) {
			mTask.cancel(false);
			mTask.mDlg.dismiss();
		}
		super.onDestroy();
	}
	
	@Override
	void initView() {
		TextView tvTitle=(TextView) findViewById(R.id.tv_main_title_bar);
		tvTitle.setText("活动列表");
		ImageButton imageLeftBtn=(ImageButton) findViewById(R.id.imageBtn_left);
		PushApplication.setReturnIcon(this,imageLeftBtn);
		listView=(ListView) findViewById(R.id.listview);
	}

	@Override
	void initData() {
		DisplayMetrics dm=new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		screenWidth=dm.widthPixels;

		listArray=new ArrayList<ActivityEntity>();
		
		Intent intent = getIntent();
		buildId=intent.getStringExtra("buildId");
		prsName=intent.getStringExtra("prsName");
		mBuildingEntity=(BuildingEntity) intent.getSerializableExtra("building");
		mPropertyType=intent.getStringExtra("propertyType");
		// listArray was just created empty, so no adapter is set at this point. The list is bound
		// only after the task returns.
		initListView();
	}

	@Override
	void initListener() {
		listView.setOnItemClickListener(this);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position is used directly as the index into listArray, which is the list the adapter was
		// built from.
		ActivityEntity entity=listArray.get(position);
		Intent intentNext=new Intent(this,ActivityDetailActivity.class);
		Bundle bundle=new Bundle();
		bundle.putSerializable("building", mBuildingEntity);
		bundle.putSerializable("entity",entity);
		intentNext.putExtra("prsName", prsName);
		intentNext.putExtra("propertyType", mPropertyType);
		intentNext.putExtras(bundle);
		startActivity(intentNext);
	}
	
	private void initListView(){
		// Builds a new adapter over listArray each time it is called and does nothing while the
		// list is empty.
		if(listArray.size() > 0){
			ActivityAdapter adapter=new ActivityAdapter(this,listArray,screenWidth);
			listView.setAdapter(adapter);
		}
	}
	public void onLeftButton(View view) {
		finish();
	}
	
	private class GetActivityInfoAsyncTask extends AsyncTask<Integer, Integer, ResponseData> {
		ProgressDialog mDlg;
		Context mContext;
		String houseId;
		
		
		public GetActivityInfoAsyncTask(Context context, String houseIdString) {
			mContext = context;
			houseId = houseIdString;
			mDlg = new ProgressDialog(context);
		}
		@Override
		protected void onPreExecute() {
			System.out.println("pretExecute------");
			super.onPreExecute();
			
			mDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mDlg.setMessage("正在获取活动列表...");
			mDlg.show();
		}
		@SuppressLint("NewApi")
		@Override
		protected ResponseData doInBackground(Integer... params) {
			RequestData requestData = new RequestData();
			requestData.setModule("premises");
			requestData.setMethodName("findPremisesActivity");
			
			LinkedHashMap<String,Object>paraMap = new LinkedHashMap<String,Object>();

			paraMap.put("acc_id",PushApplication.getInstance().getSpUtil().getId());
			// The building id taken from the intent is sent as premiseId.
			paraMap.put("premiseId", houseId);
			
			requestData.setParameterMap(paraMap);
			ResponseData responseData = null;
			try {
				responseData = Send2Web.httpPostJson(HttpUtils.SERVER_PATH,requestData);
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
				L.e("获取房源信息失败");
			} else {
				if (data.isSuccess()) {
					L.v("获取房源信息成功");
					List<ContentValues> listContentValues = CWebData.convertResponseData2ContentValues(data);
					CWebData.convertResultData2ContentValues(data);
					// Copies only the keys that are present, so a missing field leaves the
					// matching entity field at its default.
					for(ContentValues values:listContentValues){
						ActivityEntity activityEntity=new ActivityEntity();
						if(values.containsKey("f_titie")){
							activityEntity.title=values.getAsString("f_titie");
						}
						if(values.containsKey("f_id")){
							activityEntity.activityId=values.getAsString("f_id");
						}
						if(values.containsKey("f_issueTime")){
							activityEntity.issueTime=values.getAsString("f_issueTime");
						}
						if(values.containsKey("f_icon")){
							activityEntity.imageUrl=values.getAsString("f_icon");
							// The cache file name is the last path segment of the full icon URL.
							// For example, a URL ending in /img/a.png is stored as a.png under
							// F.BUILDING_PIC_PATH, and it is downloaded only when that file does
							// not already exist.
							String buildPicurl = HttpUtils.WEB_PATH + activityEntity.imageUrl;
							String[] arrSplit = buildPicurl.split("/");
							if (arrSplit.length > 0) {
								String fileName = arrSplit[arrSplit.length - 1];

								if (!new File(F.BUILDING_PIC_PATH
										+ fileName).exists()) {
									PicUtil.getbitmapAndwrite(buildPicurl,
											F.BUILDING_PIC_PATH
													+ fileName);
								}
							}
						}
						if(values.containsKey("f_desc")){
							activityEntity.detail=values.getAsString("f_desc");
						}
						if(values.containsKey("f_fileName")){
							activityEntity.fileName=values.getAsString("f_fileName");
						}
						if(values.containsKey("f_fileUrl")){
							activityEntity.fileUrl=values.getAsString("f_fileUrl");
						}
						if(values.containsKey("f_time")){
							activityEntity.validTime=values.getAsString("f_time");
						}
						listArray.add(activityEntity);
					}				
					
					// Binds the filled list. If nothing was returned, no adapter is set and only
					// the toast below appears.
					initListView();
					if(listArray.isEmpty())
						T.showLong(mContext, "无活动列表信息");
				} else {
					L.e(data.getFMessage());
					T.showShort(mContext, data.getFMessage());
				}
			}
		}
	}
}
