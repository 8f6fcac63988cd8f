/*
 * Shows the house-type list for one building, backed by a local table that is refreshed from the
 * server when a network is available. onCreate reads the building and property type from the
 * intent, which already displays any stored rows. It then either starts an async request or,
 * offline, loads a stored JSON file. Both paths pass the response to setData, which replaces that
 * building's rows and fetches missing pictures, and then initListView rebuilds the adapter from
 * the table. Tapping a row opens HouseTypeDetailActivity, and the rows in listArray must match the
 * adapter for that lookup to work.
 */
package com.telreza.fxb;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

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
import com.telreza.db.RoomListDb;
import com.telreza.listadapter.BuildingEntity;
import com.telreza.listadapter.HouseTypeAdapter;
import com.telreza.listadapter.HouseTypeEntity;
import com.homelink.kxd.R;
import com.img.task.PicUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 户型列表
 */
public class HouseTypeListActivity extends BaseActivity {
	public static final String TAG=HouseTypeListActivity.class.getSimpleName();

	private ListView listView;
   
    /**
     * Rows currently bound to the list view; onItemClick reads this list by the clicked position.
     */
    List<HouseTypeEntity> listArray;
    
    BuildingEntity mBuildingEntity;
    
    /**
     * Together with mBuildingEntity.houseId, this keys both the local table and the server
     * request.
     */
    String mPropertyType;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_housetype_list);
		initStatusStyle(R.color.common_btn_yellow);//初始化状态栏样式
		initView();
		// initVaule must run before the branch below, because both paths read mBuildingEntity and
		// mPropertyType; it also shows cached rows before any refresh.
		initVaule();
		
		//获取全部户型列表
		if(NetUtil.isNetConnected(this)){
			// When online but no building was passed, nothing is fetched and the list stays empty.
			if(mBuildingEntity!=null){
				GetHouseTypeListAsyncTask mAsyncTask=new GetHouseTypeListAsyncTask(this);
				mAsyncTask.execute();
			}
		}else{
			try{
				// Offline path: the bundled JSON for this building and property type goes through
				// the same setData and initListView steps as a server response.
				JSONObject json=F.getNativeJsonBuildingData(mBuildingEntity.fileUrl, mPropertyType, "roomList", true);
				ResponseData mResponseData=JsonTools.getResponseData(json.toString());
				if(mResponseData!=null){
					setData(mResponseData,false);
					initListView();
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}	
		
		FontManager.changeFonts(this);//设置字体       
	}	

   /**
    * 初始化元素
    */
	@Override
	void initView() {
		TextView titleTextView=(TextView)findViewById(R.id.tv_main_title_bar);
		titleTextView.setText(getResources().getString(R.string.tv_housetype_list));
		//左导航
		ImageButton imageBtnLeft=(ImageButton)findViewById(R.id.imageBtn_left);	
		PushApplication.setReturnIcon(this, imageBtnLeft);
		listView=(ListView)findViewById(R.id.listview);
		listView.setOnItemClickListener(itemClick);
	}

	/**
	 * 初始化变量
	 */
	private void initVaule(){
		// The list is read from the local database keyed by houseId and propertyType; a missing
		// BuildingEntity only shows a toast, so the offline step that uses mBuildingEntity will fail.
		mBuildingEntity=(BuildingEntity) getIntent().getSerializableExtra("BuildingEntity");
		if(mBuildingEntity==null){
			T.showShort(this, "楼盘Id获取错误");
		}else{
			mPropertyType=getIntent().getExtras().getString("propertyType");
			initListView();
		}
	}
	/**
	 * 初始化列表数据
	 */
	private void initListView(){
		// A fresh list replaces the old one, so clicks always index the rows of the adapter built
		// from it; when the query returns nothing the adapter is cleared.
		listArray=new ArrayList<HouseTypeEntity>();
		RoomListDb mDb=new RoomListDb(this, mBuildingEntity.houseId,mPropertyType, false);
		mDb.open();
		Cursor c=mDb.fetchAllData();
		if(c!=null){
			while(c.moveToNext()){
				HouseTypeEntity item=mDb.convertCursor2HouseTypeEntity(c);
				if(item!=null)
					listArray.add(item);
			}
		}
		mDb.close();	
		
		// An empty query sets a null adapter, so rows from an earlier load are not left on screen.
		if(listArray.size()>0){
			HouseTypeAdapter mDetailAdapter=new HouseTypeAdapter(HouseTypeListActivity.this, listArray);
			listView.setAdapter(mDetailAdapter);
		}else{
			listView.setAdapter(null);
		}		
	}
	
    /**
     * 返回键
     * @param v
     */
    public void onLeftButton(View v){
		this.finish();
	}
    
    /**
     * 将数据保存到本地数据库，并下载缺少的户型图片
     * @param mResponseData
     */
    private void setData(ResponseData mResponseData,boolean bNewWork){
		List<ContentValues> listContentValue=CWebData.convertResponseData2ContentValues(mResponseData);
		
		RoomListDb mDb=new RoomListDb(this, mBuildingEntity.houseId,mPropertyType, false);
		mDb.open();
		// All rows for this houseId and property type are removed before inserting, so each
		// response replaces the set instead of adding to it; an empty response leaves the table
		// empty.
		mDb.deleteData();
		for(ContentValues values:listContentValue){
			// Each row is tagged with both keys so later queries for this building and type find
			// it.
			values.put("premiseId", mBuildingEntity.houseId);
			values.put("propertyType", mPropertyType);
	    	if(values.containsKey("picUrl")){
	    		// The middle-size picture path is what gets stored, so the list and the file check
	    		// below use the same name.
	    		String imgUrl = F.AddMiddleSizeSuffix(values.getAsString("picUrl"));
	    		values.put("picUrl", imgUrl);
	    		String url=HttpUtils.WEB_PATH+imgUrl;
	            // The file name is the text after the last slash, e.g. WEB_PATH + "a/b.jpg" gives
	            // "b.jpg" under BUILDING_PIC_PATH; with no slash past position 0 the download is
	            // skipped.
	            int index=url.lastIndexOf("/");
	        	if(index>0){
	        		String name=url.substring(index+1);
	        		File file=new File(F.BUILDING_PIC_PATH+name);
	        		// Only pictures not already on disk are fetched; existing files are reused.
	        		if(!file.exists())
	        		   PicUtil.getbitmapAndwrite(url, F.BUILDING_PIC_PATH+name); 
	            }
	    	}
			mDb.insertInfoData(values);
		}
		mDb.close();				
	}

    

    
    AdapterView.OnItemClickListener itemClick=new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			Intent intent = new Intent(HouseTypeListActivity.this,HouseTypeDetailActivity.class);  
	        Bundle bundle = new Bundle();
	        // The position maps straight into listArray, which initListView keeps in the same
	        // order as the adapter.
	        bundle.putSerializable("HouseTypeEntity", listArray.get(position)); 
	        bundle.putSerializable("BuildingEntity", mBuildingEntity); 
	        bundle.putString("propertyType", mPropertyType);
	        intent.putExtras(bundle);
	        startActivity(intent);			
		}
	};
    

    
    /**
	 * 获取楼盘的户型列表
	 */
	private class GetHouseTypeListAsyncTask extends AsyncTask<Integer, Integer, ResponseData>{
		Context mContext;
		ProgressDialog mDlg;
		
		/**
		 * The dialog is built with the activity context given here and is shown in onPreExecute.
		 */
		public GetHouseTypeListAsyncTask(Context context) {
			mContext=context;
			mDlg= new ProgressDialog(mContext);
		}
		
		@Override
		protected void onPreExecute() {
			System.out.println("pretExecute------");
			super.onPreExecute();
			mDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mDlg.setMessage("正在获取全部户型...");
            mDlg.setIndeterminate(false);
            mDlg.show();
		}
		
		@SuppressLint("NewApi")
		@Override
		protected ResponseData doInBackground(Integer... params) {			
			RequestData request = new RequestData();
			request.setModule("premises");
			request.setMethodName("getLayoutList");   
			// A LinkedHashMap keeps the parameters in the order acc_id, premiseId, propertyType.
			LinkedHashMap<String, Object> map=new LinkedHashMap<String, Object>();	
			map.put("acc_id", PushApplication.getInstance().getSpUtil().getId());
			map.put("premiseId", mBuildingEntity.houseId);
			map.put("propertyType", mPropertyType);
			request.setParameterMap(map);
			ResponseData mData=null;
			try{
			    // If this call throws, or returns null and the isSuccess check throws, the
			    // exception is caught and mData stays null, which onPostExecute treats as a
			    // failure.
			    mData=Send2Web.httpPostJson(HttpUtils.SERVER_PATH, request);	
				if(mData.isSuccess())
					setData(mData,true);	
			}catch(Exception e){
				e.printStackTrace();
			}
			return mData;
		}
		
		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(ResponseData result) {
			super.onPostExecute(result);
			// The dialog is dismissed in every outcome; the list is rebuilt only on success, so a
			// failure keeps the rows already shown.
			mDlg.dismiss();
			if(result==null){
				L.e("获取户型列表失败");
			}else if(result.isSuccess()){
				L.v("获取户型列表成功");
				initListView();
			}else{
				L.e(result.getFMessage());
			}
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Baidu page statistics need onResume and onPause to be called in pairs for each visit to
		// this screen.
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	
  
}
