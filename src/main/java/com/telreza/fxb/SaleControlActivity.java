/*
 * Shows the sales-control grid of rooms in one building and lets the user filter it by unit and
 * sale status. On creation a background task posts a findBuildingRoom request, fills the unit list
 * and the room list, and adds one button per unit. The grid is then built from the currently
 * selected unit. Tapping a grid cell starts a second task that fetches that room's layout details
 * and shows them in a popup. The init calls in onCreate must run in order: initView sets
 * titleTextView before initData writes to it, and initExpandView creates the filter views before
 * initListener attaches to them.
 */
package com.telreza.fxb;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.zenretra.popup.CPopupView;
import com.telreza.ae.mobile.HttpUtils;
import com.telreza.ae.mobile.RequestData;
import com.telreza.ae.mobile.ResponseData;
import com.telreza.app.PushApplication;
import com.telreza.baidupush.client.Send2Web;
import com.telreza.bean.CWebData;
import com.telreza.common.util.FontManager;
import com.telreza.common.util.L;
import com.telreza.common.util.NetUtil;
import com.telreza.common.util.T;
import com.telreza.expandtabview.ExpandTabView;
import com.telreza.expandtabview.FilterDataSource;
import com.telreza.expandtabview.LeftFilterView;
import com.telreza.expandtabview.RightFilterView;
import com.telreza.listadapter.BuildingEntity;
import com.telreza.listadapter.GridSaleControllerItemAdapter;
import com.telreza.listadapter.HouseDetailEntity;
import com.telreza.listadapter.SaleControlEntity;
import com.homelink.kxd.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class SaleControlActivity extends BaseActivity implements
		OnClickListener {

	/**
	 * Holds the two filter views; a view's index in this list is its tab position in
	 * expandTabView, and getPositon relies on that.
	 */
	private ArrayList<View> mViewArray = new ArrayList<View>();

	private ExpandTabView expandTabView;
	private LeftFilterView viewLeft;
	private RightFilterView viewRight;

	TextView titleTextView;
	LinearLayout unitLayout;
	GridView gridView;

	String houseId;
	String mPropertyType;
	BuildingEntity mBuildingEntity; // 楼栋信息
	ArrayList<BuildingEntity> listArray;
	/**
	 * One unit of the building as returned by the server; unitCount is shown in the unit button
	 * label, and the index in lstSaleUnitEntities is the selection value used by the grid filters.
	 */
	private class SaleUnitEntity{
		public String unitId;
		public String unitName;
		public int unitCount;
	};
	/**
	 * Filled once by GetSaleControlAsyncTask; every grid refresh filters this full list again
	 * instead of refetching.
	 */
	List<SaleControlEntity> listSaleControlEntities;
	List<SaleUnitEntity> lstSaleUnitEntities;
	/**
	 * Zero-based index into lstSaleUnitEntities; it stays 0 until a unit button is tapped, so the
	 * first unit is shown after loading.
	 */
	int m_nSelectUnit = 0;
	int m_nSelectStatus = 0;

	int[] btnColors = { R.color.black, R.color.orange_light,
			R.color.common_deep_green, R.color.common_light_blue,
			R.color.red, R.color.orange_dark, R.color.grey,
			};


	private String[] titles = { "101", "102", "103", "104", "105", "106",
			"107", "108", "109", "110", "201", "202", "203", "204",
			"205", "206", "207", "208", "209", "210"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sale_control);
		initStatusStyle(R.color.common_btn_yellow);
		initView();
		initData();
		initExpandView();
		initListener();
		// Without a network only a toast is shown, and the unit bar and grid stay empty.
		if (NetUtil.isNetConnected(this)) {
			GetSaleControlAsyncTask asyncTask = new GetSaleControlAsyncTask(this,
					houseId);
			asyncTask.execute();
		} else {
			T.showShort(this, "无可用的网络");
		}

		// 使用自定义字体
		FontManager.changeFonts(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports resume and pause to the statistics service so it can measure time spent on this
		// screen.
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	void initView() {
		titleTextView = (TextView) findViewById(R.id.tv_main_title_bar);
		ImageButton imageBtnLeft =  (ImageButton) findViewById(R.id.imageBtn_left);
		PushApplication.setReturnIcon(this, imageBtnLeft);
		unitLayout = (LinearLayout) findViewById(R.id.ll_unit);
		gridView = (GridView) findViewById(R.id.gridview);
	}

	@Override
	void initData() {

		houseId = getIntent().getStringExtra("houseId");
		mBuildingEntity = (BuildingEntity) getIntent().getSerializableExtra("BuildingEntity");
		// Unlike the other two extras, this is read through getExtras().
		mPropertyType = getIntent().getExtras().getString("propertyType");

		listSaleControlEntities = new ArrayList<SaleControlEntity>();
		lstSaleUnitEntities = new ArrayList<SaleControlActivity.SaleUnitEntity>();

		String houseName = getIntent().getStringExtra("houseName");
		// The title is set here, so initView must already have looked up titleTextView.
		titleTextView.setText(houseName + "销控详细");

	}

	private void initExpandView() {

		mViewArray.clear();
		// The house-type filter goes first and the floor filter second, matching the tab labels
		// added to mTextArray below.
		viewLeft = new LeftFilterView(this, FilterDataSource.createHouseFilterItems());
		viewRight = new RightFilterView(this, FilterDataSource.createFloorFilterItems());
		mViewArray.add(viewLeft);
		mViewArray.add(viewRight);
		ArrayList<String> mTextArray = new ArrayList<String>();
		mTextArray.add("户型");
		mTextArray.add("楼层");

		expandTabView = (ExpandTabView) findViewById(R.id.expandtab_view);
		expandTabView.setValue(mTextArray, mViewArray);
		expandTabView.setTitle("户型", 0);
		expandTabView.setTitle("楼层", 1);
	}
	/**
	 * Builds a new adapter on each call by filtering rooms first by unit, then by status. The
	 * click listener captures this filtered list, so a grid position maps to the room shown there
	 * and not to the full list.
	 */
	private void initGridView(int selectUnit,int saleStatus) {
		
		final List<SaleControlEntity> lstStatusSelectControlEntities = selectSaleStatusEntities(selectSaleControlEntities(selectUnit),saleStatus);
		GridSaleControllerItemAdapter adapter = new GridSaleControllerItemAdapter(
				lstStatusSelectControlEntities, this);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Every grid position within the filtered list starts a detail request.
				if (position < lstStatusSelectControlEntities.size()) {
					GetHouseDetailAsyncTask asyncTask = new GetHouseDetailAsyncTask(SaleControlActivity.this, lstStatusSelectControlEntities.get(position).roomId);
					asyncTask.execute();
				}
			}
		});
	}
	
	/**
	 * Returns the rooms whose unitId equals that of the unit at selectUnit. An index at or beyond
	 * the unit count, for example before any units have loaded, yields an empty list rather than
	 * an exception.
	 */
	private List<SaleControlEntity> selectSaleControlEntities(int selectUnit){

		final List<SaleControlEntity> lstSelectEntities = new ArrayList<SaleControlEntity>();

		
		if (selectUnit < lstSaleUnitEntities.size()) {
			String unitId = lstSaleUnitEntities.get(selectUnit).unitId;
			for (SaleControlEntity saleControlEntity : listSaleControlEntities) {
				if (saleControlEntity.unitId.equals(unitId)) {
					lstSelectEntities.add(saleControlEntity);
				}
			}
		}
		
		return lstSelectEntities;
	}
	
	private List<SaleControlEntity> selectSaleStatusEntities(List<SaleControlEntity> lstEntities, int status){
		
		List<SaleControlEntity> lstSelectEntities = new ArrayList<SaleControlEntity>();
		
		// Status 0 means no status filter. Otherwise the integer is compared as text, so 30
		// matches rooms whose salestatus is "30".
		if (status != 0) {
			for (SaleControlEntity saleControlEntity : lstEntities) {
				if (saleControlEntity.salestatus.equals("" + status)) {
					lstSelectEntities.add(saleControlEntity);
				}
			}
		}else {
			// Returns the input list itself rather than a copy.
			lstSelectEntities = lstEntities;
		}
		
		return lstSelectEntities;
	}
	@Override
	void initListener() {
		viewLeft.setOnSelectListener(new LeftFilterView.OnSelectListener() {
			
			@Override
			public void getValue(String distance, String showText) {
				// Both filters only update their tab title; the selected value is not applied to
				// the grid here.
				onRefresh(viewLeft, showText);
			}
		});
		viewRight.setOnSelectListener(new RightFilterView.OnSelectListener() {
			
			@Override
			public void getValue(String distance, String showText) {
				onRefresh(viewRight, showText);
			}
		});
		
	}
	public void onLeftButton(View view){
		finish();
		
	}
	

	/**
	 * Closes the open filter panel, then updates the tab title only when the view belongs to
	 * mViewArray and the shown text differs.
	 */
	private void onRefresh(View view, String showText) {
		expandTabView.onPressBack();
		int position = getPositon(view);
		if (position >= 0
				&& !expandTabView.getTitle(position).equals(showText)) {
			expandTabView.setTitle(showText, position);
		}
	}


	/**
	 * Compares by reference rather than equals, so only the exact view instances added in
	 * initExpandView match; any other view gives -1.
	 */
	private int getPositon(View tView) {
		for (int i = 0; i < mViewArray.size(); i++) {
			if (mViewArray.get(i) == tView) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Maps each status button to its code from 10 to 70; an id not listed keeps 0, which shows
	 * every status. The status is not stored, so later unit taps reset the grid to all statuses.
	 */
	public void onSaleStatusClick(View v) {

		int nSaleStatus = 0;
		switch (v.getId()) {
		case R.id.btn_daishou:
			nSaleStatus = 10;
			break;

		case R.id.btn_yuyue:
			nSaleStatus = 20;
			break;

		case R.id.btn_yuliu:
			nSaleStatus = 30;
			break;

		case R.id.btn_xiaoding:
			nSaleStatus = 40;
			break;

		case R.id.btn_rengou:
			nSaleStatus = 50;
			break;

		case R.id.btn_qianyue:
			nSaleStatus = 60;
			break;

		case R.id.btn_feishou:
			nSaleStatus = 70;
			break;
		}
		initGridView(m_nSelectUnit, nSaleStatus);
	}

	@Override
	public void onClick(View v) {
		Object obj = v.getTag();
		// Reads the tag as a zero-based unit index. A view with no tag or a non-numeric tag makes
		// this throw. Only the selection changes and the grid is not refreshed here.
		m_nSelectUnit = Integer.parseInt(obj.toString());
	}


	/**
	 * Loads the units and rooms of the building identified by houseId. The result is processed on
	 * the UI thread in onPostExecute.
	 */
	private class GetSaleControlAsyncTask extends
			AsyncTask<Integer, Integer, ResponseData> {
		ProgressDialog mDlg;
		Context mContext;
		String houseId;

		public GetSaleControlAsyncTask(Context context, String houseIdString) {
			mContext = context;
			houseId = houseIdString;
			mDlg = new ProgressDialog(context);
		}

		@Override
		protected void onPreExecute() {
			System.out.println("pretExecute------");
			super.onPreExecute();
			mDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mDlg.setMessage("正在获取房源信息...");
			mDlg.setIndeterminate(false);
			mDlg.show();
		}

		@SuppressLint("NewApi")
        @Override
		protected ResponseData doInBackground(Integer... arg0) {

			RequestData req = new RequestData();
			req.setModule("premises");
			req.setMethodName("findBuildingRoom");

			LinkedHashMap<String, Object> parameterMap = new LinkedHashMap<String, Object>();
			parameterMap.put("acc_id", PushApplication.getInstance()
					.getSpUtil().getId());
			// The houseId extra is sent as the buildingId parameter.
			parameterMap.put("buildingId", houseId);
			req.setParameterMap(parameterMap);

			ResponseData res = null;
			try {
				// Any exception leaves res null, which onPostExecute treats as a failure.
				res = Send2Web.httpPostJson(HttpUtils.SERVER_PATH, req);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return res;
		}

		@SuppressLint("NewApi")
        @Override
		protected void onPostExecute(ResponseData result) {
			super.onPostExecute(result);
			// The dialog is dismissed before any branch so it closes on failure as well.
			mDlg.dismiss();
			// A null result is only logged, with no message to the user, while a server error
			// below is both logged and shown as a toast.
			if (result == null) {
				L.e("获取房源信息失败");
			} else if (result.isSuccess()) {
				L.v("获取房源信息成功");
				List<ContentValues> listContentValuse = CWebData
						.convertResponseData2ContentValues(result);
				List<ContentValues> lstUnits = CWebData.convertSaleControlResult2ContentValues(result);
				int id = 0;
				
				// 单元信息
				for (ContentValues contentValues : lstUnits) {
					SaleUnitEntity entity = new SaleUnitEntity();
					// Keys missing from the response leave the field at its default, null for
					// strings or 0 for the count.
					if(contentValues.containsKey("f_unitId"))
					{
						entity.unitId = contentValues.getAsString("f_unitId");
					}
					if(contentValues.containsKey("f_unitName"))
					{
						entity.unitName = contentValues.getAsString("f_unitName");
					}
					if(contentValues.containsKey("f_count"))
					{
						entity.unitCount = contentValues.getAsInteger("f_count");
					}
					
					lstSaleUnitEntities.add(entity);
					
					Button unitButton = new Button(SaleControlActivity.this);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT, 1.0f);
					unitButton.setLayoutParams(lp);
					unitButton.setGravity(Gravity.CENTER);
					
					// setBackground needs API level 16, which is why the method is annotated with
					// NewApi.
					unitButton.setBackground(getResources().getDrawable(R.drawable.button_style));
					unitButton.setText(entity.unitName + "("+ entity.unitCount + "套)");
					id++;
					// id is incremented before capture, so sId is one-based and sId - 1 is the
					// unit's index; for the third unit id becomes 3, the tag is 2, and a tap calls
					// initGridView(2, 0).
					final int sId = id;
					unitButton.setTag(id -1);
					unitButton.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// A unit tap always resets the status filter to 0 (all) and records
							// the unit for later status taps.
							initGridView(sId - 1, 0);
							m_nSelectUnit = sId - 1;
							
						}
					});
					// Buttons are appended to whatever unitLayout already holds, one per unit in
					// response order.
					unitLayout.addView(unitButton);
				}
			
				// Rooms are kept in response order and grouped only when filtered by unitId.
				for (ContentValues contentValues : listContentValuse) {
					SaleControlEntity entity = new SaleControlEntity();
					if(contentValues.containsKey("f_roomId"))
					{
						entity.roomId = contentValues.getAsString("f_roomId");
					}
					if(contentValues.containsKey("f_roomNum"))
					{
						entity.roomNum = contentValues.getAsString("f_roomNum");
					}
					if(contentValues.containsKey("f_x"))
					{
						entity.x = contentValues.getAsString("f_x");
					}
					if(contentValues.containsKey("f_y"))
					{
						entity.y = contentValues.getAsString("f_y");
					}
					if(contentValues.containsKey("f_layoutId"))
					{
						entity.layoutId = contentValues.getAsString("f_layoutId");
					}
					if(contentValues.containsKey("f_saleStatus"))
					{
						entity.salestatus = contentValues.getAsString("f_saleStatus");
					}
					if(contentValues.containsKey("f_unitId"))
					{
						entity.unitId = contentValues.getAsString("f_unitId");
					}
					
					listSaleControlEntities.add(entity);
				}
				
				// First render after loading, using the current unit selection and no status
				// filter.
				initGridView(m_nSelectUnit, 0);
			} else {
				L.e(result.getFMessage());
				T.showShort(mContext, result.getFMessage());
			}
		}
	}

	/**
	 * Fetches the detail of one room and shows it in a popup anchored to the grid.
	 */
	private class GetHouseDetailAsyncTask extends
			AsyncTask<Integer, Integer, ResponseData> {
		ProgressDialog mDlg;
		Context mContext;
		/**
		 * Holds the roomId of the tapped cell, passed in by the grid click listener, and is sent
		 * below as roomId.
		 */
		String layoutId;

		public GetHouseDetailAsyncTask(Context context, String layoutIdString) {
			mContext = context;
			layoutId = layoutIdString;
			mDlg = new ProgressDialog(context);
		}

		@Override
		protected void onPreExecute() {
			System.out.println("pretExecute------");
			super.onPreExecute();
			mDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mDlg.setMessage("查看中...");
			mDlg.setIndeterminate(false);
			mDlg.show();
		}

		@SuppressLint("NewApi")
        @Override
		protected ResponseData doInBackground(Integer... arg0) {

			RequestData req = new RequestData();
			req.setModule("premises");
			req.setMethodName("findRoomLayoutInfo");

			LinkedHashMap<String, Object> parameterMap = new LinkedHashMap<String, Object>();
			parameterMap.put("acc_id", PushApplication.getInstance()
					.getSpUtil().getId());
			// The request is keyed by roomId, not by layout.
			parameterMap.put("roomId", layoutId);
			req.setParameterMap(parameterMap);

			ResponseData res = null;
			try {
				res = Send2Web.httpPostJson(HttpUtils.SERVER_PATH, req);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return res;
		}

		@SuppressLint("NewApi")
        @Override
		protected void onPostExecute(ResponseData result) {
			super.onPostExecute(result);
			mDlg.dismiss();
			if (result == null) {
				L.e("获取户型详情失败");
			} else if (result.isSuccess()) {
				L.v("获取户型详情成功");
				ContentValues cv = CWebData
						.convertResultData2ContentValues(result);
				// A successful response with no fields only shows a "no data" toast instead of the
				// popup.
				if (cv.size() == 0) {
					T.showShort(mContext, "无数据");
				} else {
					HouseDetailEntity infoEntity = HouseDetailEntity
							.convertContentValue2HouseDataEntity(cv);
					// The popup also receives the building entity and property type read from the
					// intent in initData.
					CPopupView.showToHouseTypeDetailDlg(gridView, SaleControlActivity.this,
							infoEntity, mBuildingEntity, mPropertyType);
				}
			} else {
				// Unlike the sale-control task, a server error here is only logged and not shown
				// to the user.
				L.e(result.getFMessage());
			}
		}
	}

}
