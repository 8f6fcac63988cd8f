/*
 * Shows the user's forecast (报备) records in a four-tab list, with each tab filtered by status and
 * read from the local ForecastDb table. Each full onResume resets to the first tab and runs
 * GetForecastAsyncTask, which checks auth and contract status on the server, then replaces the
 * local table with the server's list and redraws it through initListView. The other server calls
 * are nested AsyncTasks that post through Send2Web: delete a record, add a pre-registration,
 * upload a photo record, and check permission before loading buildings. Tab index fields, the auth
 * and contract flags, the building map and the shared progressDialog tie these flows together.
 */
package com.telreza.fxb;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.zenretra.popup.CPopupView;
import com.telreza.ae.mobile.HttpUtils;
import com.telreza.ae.mobile.RequestData;
import com.telreza.ae.mobile.ResponseData;
import com.telreza.app.PushApplication;
import com.telreza.baidupush.client.Send2Web;
import com.telreza.bean.CNativeData;
import com.telreza.bean.CWebData;
import com.telreza.bean.EnumData;
import com.telreza.common.util.CameraAndAlbum;
import com.telreza.common.util.F;
import com.telreza.common.util.FontManager;
import com.telreza.common.util.L;
import com.telreza.common.util.NetUtil;
import com.telreza.common.util.T;
import com.telreza.common.util.TimeUtil;
import com.telreza.common.util.VerificationUtil;
import com.telreza.contact.ContactListViewActivity;
import com.telreza.contact.CustomerListViewActivity;
import com.telreza.db.CustomerDb;
import com.telreza.db.ForecastDb;
import com.telreza.db.UserDb;
import com.telreza.listadapter.BuildingEntity;
import com.telreza.listadapter.CustomerEntity;
import com.telreza.listadapter.ForecastAdapter;
import com.telreza.listadapter.ForecastEntity;
import com.homelink.kxd.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Vector;

public class ForecastActivity extends BaseActivity implements 
	OnTabChangeListener{
	public static final String TAG = ForecastActivity.class.getSimpleName();
	
	/**
	 * Permission index passed to PushApplication.hasAuthrity together with the server's authority
	 * string; GetAuthrityAsyncTask only loads the building list when it passes.
	 */
	private final static int AUTHRITY_YDJ = 5;
	private ListView listView;
	private TextView totalTextView;
	/**
	 * Zero-based position of the highlighted tab. SetButtonColor compares the new position against
	 * it to decide whether nSelectIndex must change.
	 */
	int mType;
	ArrayList<ForecastEntity> listArray;
	
	private Vector<Button> vctBtns;
	
	private LayoutInflater inflater;	
	/**
	 * One-based, so tab position i maps to i+1. initListView turns 1 to 4 into the valid,
	 * checking, finished and failure queries; any other value falls through to fetchAllData.
	 */
	int nSelectIndex;	//选中的菜单项
	int nPreSelectIndex;
	int nCount;
	private ImageView icon;
	/**
	 * Filled on the background thread of GetAuthrityAsyncTask and read in its onPostExecute for
	 * the permission check.
	 */
	private String authrity;
	
	EditText phoneEditText;
	EditText nameEditText;
	ImageButton btnMan;
	ImageButton btnWomen;
	/**
	 * Toggled by the two sex buttons in the customer popup; AddPreForecastAsyncTask sends "1" when
	 * true and "2" otherwise.
	 */
	boolean bSelectSexMan=false;
	/**
	 * Keys are building names and values are "id,isSupport" strings built by
	 * GetBuildingListAsyncTask. Insertion order is kept, so the spinner lists names in the order
	 * the server sent them.
	 */
	Map<String, String> mapBuildingIdandName;
	/**
	 * Written by GetForecastAsyncTask in the background, then recomputed from CNativeData at the
	 * start of initListView's gating.
	 */
	boolean bAuthed;
	/**
	 * Starts true in initVaule so the first render never shows the no-contract layout.
	 * GetForecastAsyncTask sets it from the server's contState, and initListView's second gate
	 * reads it.
	 */
	boolean bContactValid;
	TabHost tabHost = null;
	private LocalActivityManager manager = null;
	/**
	 * Parallel to tab_text: entry i is both the tab tag and the label position, and onTabChanged
	 * maps tag i to nSelectIndex i+1.
	 */
	private String[] tag_id = { "valid", "waitAuth", "commis", "novalid" };
	private String[] tab_text = { "有效","待审核", "已结佣", "已失效" };
	/**
	 * Cleared when the share screen returns 1007 so the next onResume skips its reset and reload
	 * once; onResume sets it back to true.
	 */
	boolean doResume = true;
	private static final int SHARE_REQUEST_CODE = 1008;
	/**
	 * Created by the GetForecastAsyncTask constructor and dismissed at the end of initListView,
	 * which that task's onPostExecute always calls.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Written by GetAuthrityAsyncTask from the server's authResult before it stores the value in
	 * UserDb.
	 */
	private int authStatus = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forecast);
		// The LocalActivityManager must exist and receive dispatchCreate before initView passes it
		// to tabHost.setup. Each tab's content is an activity Intent, which TabHost can only host
		// through this manager.
		manager = new LocalActivityManager(this, true);
		manager.dispatchCreate(savedInstanceState);
		// Order matters: initView finds the TabHost, initVaule needs it to add tabs, and
		// initListener registers the tab listener only after the tabs exist.
		initView();
		initVaule();
		initListener();
		FontManager.changeFonts(this);
	}
	
	/**
	 * Set when a contact or customer picker returns its data, so the next onResume keeps the
	 * filled popup form instead of resetting tabs and reloading.
	 */
	boolean bFromContractActivity;
	@Override
	@SuppressLint("NewApi")
	protected void onResume() {
		super.onResume();
		if(!doResume)
		{
			doResume = true;
			return;
		}
		if(!bFromContractActivity){
			// Set explicitly because SetButtonColor(0) leaves nSelectIndex alone when mType is
			// already 0.
			nSelectIndex = 1;
			mType = 0;
			setInitButtonColor();
			SetButtonColor(0);
			cleanBottomLine();
			setBottomLine(0);
			// If another tab was showing, this switch fires onTabChanged, which redraws from the
			// local table before the network refresh finishes.
			tabHost.setCurrentTab(0);
			if(NetUtil.isNetConnected(this)){
				GetForecastAsyncTask mGetForecastAsyncTask = new GetForecastAsyncTask(this);
				mGetForecastAsyncTask.execute();
			}else{
				T.showShort(this, "无可用的网络");
			}
		}else{
			bFromContractActivity = false;
		}
		StatService.onResume(this);
	}

	
	@Override
	void initView() {
		inflater = LayoutInflater.from(this);
		
		TextView title = (TextView) findViewById(R.id.tv_main_title_bar);
		title.setText(getResources().getString(R.string.tv_forecast));
		
		// The four photo buttons share onClickListener, which only records nType and recolors the
		// matching tab title.
		vctBtns=new Vector<Button>(4);
		vctBtns.add((Button) findViewById(R.id.btn_photo1));	
		vctBtns.add((Button) findViewById(R.id.btn_photo2));	
		vctBtns.add((Button) findViewById(R.id.btn_photo3));
		vctBtns.add((Button) findViewById(R.id.btn_photo4));
		for(int nIndex=0;nIndex<vctBtns.size();++nIndex)
		{
			vctBtns.elementAt(nIndex).setOnClickListener(onClickListener);
		}
		mType=0;
		
		listView = (ListView)findViewById(R.id.listview);
		
		totalTextView = (TextView) findViewById(R.id.tv_total);

		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		// setup(manager) is required before addTab can accept Intent content.
		tabHost.setup(manager);
		
		// No tabs have been added yet, so getChildAt(0) returns null and the coloring is skipped.
		// Only the mType and nSelectIndex bookkeeping runs here.
		SetButtonColor(0);
		
	}
	
	private void initVaule() {
		bContactValid = true;
		listArray=new ArrayList<ForecastEntity>();
		nSelectIndex=1;
		mapBuildingIdandName = new LinkedHashMap<String, String>();
		nCount=0;
		// Passing true bypasses the auth and contract gates, so the first render shows whatever
		// local rows exist or the empty prompt.
		initListView(true);
		
		initTabData();
	}
	
	/**
	 * Hides the underline on every tab; callers then show one with setBottomLine, so exactly one
	 * tab is underlined.
	 */
	private void cleanBottomLine(){
		for (int i = 0; i < tag_id.length; i++) {
			View mView = tabHost.getTabWidget().getChildAt(i);	
			if(mView!=null){
				View mView_bottom_line = mView
						.findViewById(R.id.layout_tab_bottom_line);
				if(mView_bottom_line!=null){
					mView_bottom_line.setVisibility(View.GONE);
				}
			}
		}
	}

	
	private void setBottomLine(int selectedTabNum) {
		View mView = tabHost.getTabWidget().getChildAt(selectedTabNum);	
		if(null!=mView){
			View mView_bottom_line = mView
					.findViewById(R.id.layout_tab_bottom_line);
			if(mView_bottom_line!=null){
				mView_bottom_line.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Each tab gets its own inflated indicator layout and an Intent for DmRankingTabActivity. Only
	 * the first tab starts with its underline visible, matching the initial current tab.
	 */
	private void initTabData() {	
		for (int i = 0; i < tag_id.length; i++) {
			Intent intent = new Intent(this, DmRankingTabActivity.class);
			RelativeLayout mRelativeLayout = (RelativeLayout) inflater
					.inflate(R.layout.api_viewpager_dm_employee_tab_item, null);
			View bottom_line = (View)mRelativeLayout.findViewById(R.id.layout_tab_bottom_line);			
			if(0==i){
				bottom_line.setVisibility(View.VISIBLE);
			}else{
				bottom_line.setVisibility(View.GONE);
			}
			TextView tvTab = (TextView) mRelativeLayout
					.findViewById(R.id.tv_title);
			tvTab.setText(tab_text[i]);
			tabHost.addTab(tabHost
					.newTabSpec(tag_id[i])
					.setIndicator(mRelativeLayout)
					.setContent(intent));
		}
	}
	
	@Override
	public void onTabChanged(String tabId) {
		cleanBottomLine();
		setInitButtonColor();
		for (int i = 0; i < tag_id.length; i++) {
			if (tag_id[i].equals(tabId)) {
				setBottomLine(i);
				SetButtonColor(i);
				nSelectIndex = i+1;
				initListView(false);
			}
		}
	}
	
	@SuppressLint("NewApi")
	private void initListView(boolean logic){
		// The same listArray instance is handed to the adapter, so positions in the click,
		// long-click and share handlers index into this freshly filled list.
		listArray.clear();
		ForecastDb sqLiteDB;
		Cursor mCursor;
		sqLiteDB = new ForecastDb(this);
		sqLiteDB.open();
		switch (nSelectIndex) {
		case 1:
			mCursor=sqLiteDB.fetchDataValid();
			break;
		case 2:
			mCursor=sqLiteDB.fetchDataChecking();
			break;
		case 3:
			mCursor=sqLiteDB.fetchDataFinished();
			break;
		case 4:
			mCursor=sqLiteDB.fetchDataFailure();
			break;
		default:
			mCursor=sqLiteDB.fetchAllData();		
			break;
		}
		if(mCursor!=null){
			try {
				// If a row fails to convert, the loop stops and the rows read so far are still
				// shown; the finally block closes the cursor either way.
				while (mCursor.moveToNext()) {
					ForecastEntity mForecastEntity = sqLiteDB.convertCursor2ForecastEntity(mCursor);
					listArray.add(mForecastEntity);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				mCursor.close();
			}
		}
		sqLiteDB.close();

		// Recomputed from locally stored status rather than taken from the background task, so
		// this gate reflects whatever CNativeData holds at render time.
		bAuthed = CNativeData
				.getAuthStatus(this) == EnumData.AuthStatus.Authed.ordinal();
		
		
		TextView tvToptip = (TextView) findViewById(R.id.tv_toptip);
		Button forecastBtn = (Button)findViewById(R.id.btn_auth);
		LinearLayout forecastLayout = (LinearLayout)findViewById(R.id.layout_go_forecast);
		// Reset to defaults on every call because the empty-list branch below hides the button and
		// shows the layout instead.
		forecastBtn.setVisibility(View.VISIBLE);
		forecastLayout.setVisibility(View.GONE);
		// With logic false, an unauthorized user sees the no-auth layout. Its button carries the
		// btn_auth id, so onGoClickListener opens AuthActivity.
		if (!bAuthed && !logic) {
			listView.setVisibility(View.GONE);
			findViewById(R.id.layout_no_contract).setVisibility(View.GONE);
			findViewById(R.id.layout_no_auth).setVisibility(View.VISIBLE);
			tvToptip.setText(getString(R.string.toptip_no_auth));
			forecastBtn.setText("去认证");
			forecastBtn.setTag("Auth");
			forecastBtn.setOnClickListener(onGoClickListener);
		}else if(!bContactValid && !logic){
			listView.setVisibility(View.GONE);
			findViewById(R.id.layout_no_contract).setVisibility(View.VISIBLE);
			findViewById(R.id.layout_no_auth).setVisibility(View.GONE);
			tvToptip.setText(getString(R.string.toptip_no_auth));
			forecastBtn.setText("去认证");
			forecastBtn.setTag("Auth");
			forecastBtn.setOnClickListener(onGoClickListener);
		}else {
			findViewById(R.id.layout_no_contract).setVisibility(View.GONE);
			// totalTextView is only rewritten in this non-empty branch, so after an empty result
			// it keeps the previous count.
			if(listArray.size()>0){
				listView.setVisibility(View.VISIBLE);
				findViewById(R.id.layout_no_auth).setVisibility(View.GONE);
				ForecastAdapter detailAdapter=new ForecastAdapter(this,listArray,onShowOffClickListener,nSelectIndex);
				listView.setAdapter(detailAdapter);
				listView.setOnItemClickListener(itemClick);
				listView.setOnItemLongClickListener(itemLongClick);
				totalTextView.setText("共有"+listArray.size()+"条报备");
			}else {
				listView.setVisibility(View.GONE);
				findViewById(R.id.layout_no_auth).setVisibility(View.VISIBLE);
				tvToptip.setText(getString(R.string.toptip_no_forecast));
				
				// The empty state swaps the button for the clickable layout. Its id is not
				// btn_auth, so onGoClickListener routes it to onRightSettingButton, which runs the
				// permission check.
				forecastLayout.setVisibility(View.VISIBLE);
				forecastBtn.setVisibility(View.GONE);
				forecastBtn.setText("预登记");
				forecastBtn.setTag("Forecast");
				forecastLayout.setOnClickListener(onGoClickListener);
			}
		}
		
		// This is where the dialog from GetForecastAsyncTask closes. Calls from tab switches find
		// it already dismissed or null and skip.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
	
	View.OnClickListener onShowOffClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The adapter is expected to tag each share view with its row position; the tag is
			// turned into text and parsed. A non-numeric tag would throw NumberFormatException.
			int position = Integer.parseInt(v.getTag() + "");
			if (listArray != null && listArray.size() > 0) {
				ForecastEntity entity = listArray.get(position);
				Intent intent = new Intent(ForecastActivity.this, ForecastShowoffActivity.class);
				Bundle data = new Bundle();
				data.putSerializable("entity", entity);
				intent.putExtras(data);
				// A result code of 1007 from this screen makes onActivityResult clear doResume, so
				// returning does not reset the tab and reload.
				startActivityForResult(intent,SHARE_REQUEST_CODE);
			}
		}
	};
	
	
	@Override
	void initListener() {	
		tabHost.setOnTabChangedListener(this);
	}
	
	private void setInitButtonColor() {
		for (int i = 0; i < tag_id.length; i++) {
			View mView = tabHost.getTabWidget().getChildAt(i);
			if(null!=mView){
				View mView_tv_title = mView
						.findViewById(R.id.tv_title);
				if(mView_tv_title!=null && mView_tv_title instanceof TextView){
					((TextView) mView_tv_title).setTextColor(getResources()
							.getColor(R.color.black));
				}
			}
		}
	}
	
	/**
	 * Colors the chosen tab title orange and updates the selection state. For example, with mType
	 * 0, SetButtonColor(2) sets nSelectIndex 3 and mType 2; a second call with 2 leaves
	 * nSelectIndex unchanged.
	 */
	private void SetButtonColor(int mPosition) {
		View mView = tabHost.getTabWidget().getChildAt(mPosition);
		if(null!=mView){
			View mView_tv_title = mView
					.findViewById(R.id.tv_title);
			if(mView_tv_title!=null && mView_tv_title instanceof TextView){
				((TextView) mView_tv_title).setTextColor(getResources()
						.getColor(R.color.orange));
			}
		}
		if(mType!=mPosition) {
			nSelectIndex=mPosition+1;
		}
		mType=mPosition;
	}
	
	/**
	 * These buttons only change nType, mType and title colors; they neither switch the TabHost nor
	 * call initListView.
	 */
	View.OnClickListener onClickListener=new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_photo1:
				nType=0;
				SetButtonColor(0);
				break;
			case R.id.btn_photo2:
				nType=1;
				SetButtonColor(1);
				break;
			case R.id.btn_photo3:
				nType=2;	
				SetButtonColor(2);
				break;
			case R.id.btn_photo4:
				nType=3;	
				SetButtonColor(3);
				break;
			
			default:
				break;
			}
		}
	};
	
	int nType;
	
	View.OnClickListener onGoClickListener=new OnClickListener() {
		@Override
		public void onClick(View v) {	
			// The same listener serves both the auth button and the empty-list layout, so the view
			// id decides which flow runs.
			if(v.getId()==R.id.btn_auth) {
				startActivity(new Intent(ForecastActivity.this, AuthActivity.class));
			}else {
				onRightSettingButton(v);
			}
		}
	};
	
	/**
	 * Runs GetAuthrityAsyncTask, whose result decides between the auth popup, the forbid popup and
	 * loading buildings. The passed view becomes the anchor for any popup it shows.
	 */
	public void onRightSettingButton(View view){
		if(!NetUtil.isNetConnected(ForecastActivity.this)){
			T.showShort(ForecastActivity.this, "无可用的网络");
		}else{
			GetAuthrityAsyncTask task = new GetAuthrityAsyncTask(ForecastActivity.this, view);
			task.execute();
		}
	}
	
	AdapterView.OnItemClickListener itemClick=new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
			// Finds the customer by the record's phone and opens the first match in
			// CustomerDetailActivity; if nothing matches, the click does nothing.
			ForecastEntity entity=listArray.get(position);
			CustomerDb customerDb; 
			customerDb = new CustomerDb(ForecastActivity.this);
			customerDb.open();
			Cursor mCursor= customerDb.fetchDataByNameOrPhoneDistinct(entity.phone);
			if(mCursor!=null){
				if(mCursor.moveToNext()){
					CustomerEntity customerEntity = customerDb.convertCursor2CustomerEntity(mCursor);
					Intent intent = new Intent(ForecastActivity.this, CustomerDetailActivity.class);
					Bundle data = new Bundle();
					data.putSerializable("customer", customerEntity);
					intent.putExtras(data);
					startActivity(intent);
				}
				mCursor.close();
			}
			customerDb.close();
		}
	};
	

	
	AdapterView.OnItemLongClickListener itemLongClick=new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {
			Dialog dlg = new AlertDialog.Builder(ForecastActivity.this).setMessage("删除报备？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							// The entity is read when the user confirms, by the captured position,
							// and the server delete runs before the local row is removed in the
							// task's onPostExecute.
							ForecastEntity mForecastEntity = listArray.get(position);
							DeleteForecastAsyncTask mDeleteForecastAsyncTask = new DeleteForecastAsyncTask(ForecastActivity.this,mForecastEntity);
							mDeleteForecastAsyncTask.execute();
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							
						}
					}).create();
			dlg.show();
			// Returning true consumes the long press, so no item click follows it.
			return true;
		}
	};
	
	/**
	 * Full-screen focusable popup telling the user identity authentication is needed. Both buttons
	 * dismiss it, and the confirm button also opens AuthActivity.
	 */
	public void showGoAuthDlg(final View parent) {
		View mView = inflater.inflate(R.layout.sub_no_auth_v3, null, false);
		ImageView icon = (ImageView) mView.findViewById(R.id.iv_auth_tip);
		icon.setImageResource(R.drawable.icon_default);
		TextView tvToptip = (TextView) mView.findViewById(R.id.tv_auth_toptip);
		tvToptip.setText("只有通过身份认证才可以预登记哦，快去进行认证吧！");
		
		final PopupWindow pw = new PopupWindow(mView,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
				true);
		pw.setFocusable(true);
		mView.findViewById(R.id.layout_no_auth).setVisibility(View.VISIBLE);
		Button btnOk = (Button)mView.findViewById(R.id.btn_auth);
		btnOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(null!=pw&&pw.isShowing()){
					pw.dismiss();
				}
				Intent intent = new Intent(ForecastActivity.this,
						AuthActivity.class);
				startActivity(intent);
			}
		});  
		Button btnCancel = (Button)mView.findViewById(R.id.btn_know);
		btnCancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(null!=pw&&pw.isShowing()){
					pw.dismiss();
				}
			}
		});
		pw.showAtLocation(parent, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	
	public void onShowForecastClick(View view) {
		showShowForecastDlg(view);
	}
	
	/**
	 * Popup form for registering a customer against a building. Names come from
	 * mapBuildingIdandName, the contact fields can be filled from a picker or by phone lookup, and
	 * the OK button submits through AddPreForecastAsyncTask.
	 */
	public void showCustomerForecastDlg(View parent) {
		int nWindowWidth = getWindowManager().getDefaultDisplay().getWidth();
		int nWindowHeight = getWindowManager().getDefaultDisplay().getHeight();
		LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mView = mLayoutInflater.inflate(R.layout.pop_customer_forecast, null, false);
		final PopupWindow pw = new PopupWindow(mView, nWindowWidth, LayoutParams.MATCH_PARENT, true);
	    pw.setFocusable(true);
	    pw.setBackgroundDrawable(new BitmapDrawable());
	    final Spinner mSpinnerSaleHouse = (Spinner)mView.findViewById(R.id.spinnerSaleHouse); 
	    // The array is sized to the map, so an empty map gives an empty spinner, and
	    // getSelectedItem later returns null.
	    String postForecastBtnName[] = new String[mapBuildingIdandName.size()];
	    int nIndex=0;
	    for(Entry<String, String> entry:mapBuildingIdandName.entrySet()){
	    	postForecastBtnName[nIndex++] = entry.getKey();
	    }
	    ArrayAdapter<String> adapter = new ArrayAdapter<String>(ForecastActivity.this, android.R.layout.simple_spinner_item, postForecastBtnName);
	    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    mSpinnerSaleHouse.setAdapter(adapter);
		
	    RelativeLayout layoutAddFromBook = (RelativeLayout) mView.findViewById(R.id.layout_getbook);
	    RelativeLayout layoutAddFromCustomer = (RelativeLayout) mView.findViewById(R.id.layout_getcustomer);
	    layoutAddFromBook.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ForecastActivity.this, ContactListViewActivity.class);
				// Both pickers use request code 0; their data comes back through the resultCode 0
				// branch of onActivityResult, which fills the two edit texts.
				startActivityForResult(intent,0);
			}
		});
	    
	    layoutAddFromCustomer.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ForecastActivity.this, CustomerListViewActivity.class);
				startActivityForResult(intent,0);
			}
		});
	    
	    phoneEditText = (EditText) mView.findViewById(R.id.edit_phone);
		nameEditText = (EditText) mView.findViewById(R.id.edit_name);
		btnMan = (ImageButton) mView.findViewById(R.id.imgbtn_man);
		btnWomen = (ImageButton) mView.findViewById(R.id.imgbtn_women);
		
		btnMan.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				bSelectSexMan = true;
				btnMan.setImageDrawable(getResources().getDrawable(R.drawable.sex_man));
				btnWomen.setImageDrawable(getResources().getDrawable(R.drawable.sex_women_noselect));
			}
		});
		
		btnWomen.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				bSelectSexMan = false;
				btnMan.setImageDrawable(getResources().getDrawable(R.drawable.sex_man_noselect));
				btnWomen.setImageDrawable(getResources().getDrawable(R.drawable.sex_women));
			}
		});
		
		phoneEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				// The lookup runs only when the text is exactly 11 characters. The first matching
				// customer's f_name column then overwrites the name field.
				if(phoneEditText.getText().toString().length() == 11){
									
					CustomerDb sqLiteDB; 
					sqLiteDB = new CustomerDb(ForecastActivity.this);
					sqLiteDB.open();
					Cursor mCursor= sqLiteDB.fetchDataByNameOrPhoneDistinct(phoneEditText.getText().toString());
					if(mCursor!=null){
						if(mCursor.moveToNext()){
							String name = mCursor.getString(mCursor.getColumnIndex("f_name"));
							nameEditText.setText(name);
						}
					}
					sqLiteDB.close();
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				
			}
		});
		
		Button btnOK = (Button) mView.findViewById(R.id.BtnOK);
		btnOK.setOnClickListener(new View.OnClickListener() {
			
			@SuppressLint("NewApi")
			public void onClick(View v) {
				
				// Checks run in order (phone present, name present, name at most 12 characters,
				// phone format), and the first failure returns after its message.
				if(!VerificationUtil.verificationEditText(ForecastActivity.this,phoneEditText, "手机号输入为空")) {
					return;
				}
				if(!VerificationUtil.verificationEditText(ForecastActivity.this,nameEditText, "客户姓名输入为空")) {
					return;
				}
				
				if(nameEditText.getText().toString().length()>12)
				{
					T.showShort(ForecastActivity.this, "姓名最大长度不能超过12字!");
					return;
				}
				
				if(!VerificationUtil.isPhoneNumberValid(ForecastActivity.this,phoneEditText.getText().toString())){
					return;
				}
				
				// The value looked up is the full "id,isSupport" string built in
				// GetBuildingListAsyncTask, and it is sent as houseID. With no selection, the
				// lookup key is null and so is sHouseId.
				String sHouseId = mapBuildingIdandName.get((String) mSpinnerSaleHouse.getSelectedItem());
				
				if(sHouseId!=null && sHouseId.isEmpty()) {
				}
				
				if(NetUtil.isNetConnected(ForecastActivity.this)){
					AddPreForecastAsyncTask mAddPreForecastAsyncTask = new AddPreForecastAsyncTask(ForecastActivity.this, (String) mSpinnerSaleHouse.getSelectedItem(), sHouseId, phoneEditText.getText().toString(), nameEditText.getText().toString(), pw);
					mAddPreForecastAsyncTask.execute();
				}else{
					T.showShort(ForecastActivity.this, "无可用的网络");
				}
			}
		});  
		Button btnCancel = (Button) mView.findViewById(R.id.BtnCancel);
		btnCancel.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				pw.dismiss();
			}
		});
		// Anchored at the top with a vertical offset of one twelfth of the screen height, e.g. 160
		// pixels on a 1920-pixel display.
		pw.showAtLocation(parent, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, nWindowHeight/12);
	}

	
	public void showShowForecastDlg(View parent) {
		// The background stays grey while the popup is open; every button except the album and
		// camera pair's popup dismissal path calls setBackgroundWhite to restore it.
		setBackgroundGrey();
		
		int nWindowWidth = getWindowManager().getDefaultDisplay().getWidth();
		int nWindowHeight = getWindowManager().getDefaultDisplay().getHeight();
		LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mView = mLayoutInflater.inflate(R.layout.pop_forecast_show, null, false);
		// Width is the screen width minus 40 pixels, e.g. 1040 on a 1080-pixel display.
		final PopupWindow pw = new PopupWindow(mView, nWindowWidth-40, LayoutParams.WRAP_CONTENT, true);
	    Button btnTakePic = (Button) mView.findViewById(R.id.BtnTakePic);
	    btnTakePic.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
			    // Request code 4 is handled in onActivityResult, which saves the returned
			    // thumbnail and records its path for upload.
			    startActivityForResult(intent, 4);
				setBackgroundWhite();
			}
		});
	    Button btnAlbum = (Button) mView.findViewById(R.id.BtnAlbum);
	    btnAlbum.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				
				CameraAndAlbum.GetOriginalAlbum(ForecastActivity.this);
				setBackgroundWhite();
			}
		});
	    Button btnForecast = (Button) mView.findViewById(R.id.BtnForecast);
	    btnForecast.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				if(NetUtil.isNetConnected(ForecastActivity.this)){
					// The task uploads whatever picture path was last cached by the camera or
					// album branch of onActivityResult.
					AddShowForecastAsyncTask mAddShowForecastAsyncTask = new AddShowForecastAsyncTask(ForecastActivity.this);
					mAddShowForecastAsyncTask.execute();
					pw.dismiss();
					setBackgroundWhite();
				}else{
					T.showShort(ForecastActivity.this, "无可用的网络");
				}
			}
		});
	    Button btnCancel = (Button) mView.findViewById(R.id.BtnCancel);
	    btnCancel.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				pw.dismiss();
				setBackgroundWhite();
			}
		});
	    // Offset down by one sixth of the screen height, e.g. 320 pixels on a 1920-pixel display.
	    pw.showAtLocation(parent, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, nWindowHeight/6);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Branches are tested in order, so a camera or album result that carries data never
			// reaches the final resultCode 0 branch.
			if (requestCode == SHARE_REQUEST_CODE
					&& resultCode == 1007) {
				doResume = false;
			} else if (requestCode ==4 && null!=data) {
				// With no output URI in the capture Intent, the camera returns only the small
				// bitmap under the "data" extra, and that bitmap is what gets saved.
				Bitmap mbitmap = (Bitmap) data.getExtras().get("data");
				FileOutputStream fout = null;
				// The name combines F.CAMERA_PATH with a time string, so each capture gets its own
				// file.
				String filename = String.format("%sIMG_%s.jpg",
						F.CAMERA_PATH,
						TimeUtil.getTime2(System.currentTimeMillis()));
				// update cache
				PushApplication.getInstance().getSpUtil()
						.setPictureCachePath(filename);
				try {
					fout = new FileOutputStream(filename);
					mbitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} finally {
					if (fout != null) {
						try {
							fout.flush();
							fout.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				
			} else if (requestCode == 3 && null!=data) {
				// Resolves the chosen image's file path through the MediaStore DATA column; if the
				// column is missing or the cursor is empty, the cache keeps its previous path.
				Uri selectedImage = data.getData();
				String[] filePathColumn = { MediaStore.Images.Media.DATA };

				Cursor cursor = this.getContentResolver().query(
						selectedImage,
						filePathColumn, null, null, null);
				if (cursor != null) {
					try {
						int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
						if (cursor.moveToFirst() && columnIndex >= 0) {
							String picturePath = cursor.getString(columnIndex);
							// update cache

							PushApplication.getInstance().getSpUtil()
									.setPictureCachePath(picturePath);
						}
					} finally {
						cursor.close();
					}
				}
			} else if(resultCode == 0 && null!=data){
				String nameString = data.getStringExtra("name");
				String phoneString = data.getStringExtra("phone");
				if(!nameString.isEmpty()){
					nameEditText.setText(nameString);
				}
				if(!phoneString.isEmpty()){
					phoneEditText.setText(phoneString);
				}
				// Tells the onResume that follows to keep the popup's fields instead of resetting
				// and reloading.
				bFromContractActivity = true;
			}
	}
	
	private void setBackgroundGrey(){
		findViewById(R.id.layout_forecast).setBackgroundColor(getResources().getColor(R.color.grey_add2));
		findViewById(R.id.layout_no_auth).setBackgroundColor(getResources().getColor(R.color.grey_add2));
		findViewById(R.id.layout_button).setBackgroundColor(getResources().getColor(R.color.grey_add2));
	}
	
	/**
	 * Restores each area to its own normal color: white, light grey and light orange, rather than
	 * one shared color.
	 */
	private void setBackgroundWhite(){
		findViewById(R.id.layout_forecast).setBackgroundColor(getResources().getColor(R.color.white));
		findViewById(R.id.layout_no_auth).setBackgroundColor(getResources().getColor(R.color.grey_add1));
		findViewById(R.id.layout_button).setBackgroundColor(getResources().getColor(R.color.orange_light));
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	
	@Override
	public void onBackPressed() {
		AlertDialog.Builder mDialog = new AlertDialog.Builder(this);
		mDialog.setTitle("提示");
		mDialog.setMessage("是否退出开新单?");
		mDialog.setPositiveButton("退出", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				System.exit(0);
			}
		});
		mDialog.setNeutralButton("最小化", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				startActivity(intent);
			}
		});
		mDialog.setNegativeButton("取消", null);
		mDialog.show();
	}
	
	private class GetForecastAsyncTask extends AsyncTask<Integer, Integer, ResponseData>{
		
		Context mContext;
		
		public GetForecastAsyncTask(Context mContext){
			this.mContext = mContext;
			// Assigns the activity-wide progressDialog rather than a private one, so initListView
			// can dismiss it when the refresh completes.
			progressDialog = new ProgressDialog(mContext);
		}
		
		protected void onPreExecute() {
			System.out.println("pretExecute------");
			super.onPreExecute();
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage("更新报备信息...");
			progressDialog.setIndeterminate(false);
			progressDialog.show();
		}
		
		@SuppressLint("NewApi")
		@Override
		protected ResponseData doInBackground(Integer... arg0) {
			// Both statuses stay 0 if the auth request fails, returns null, or lacks a parsable
			// value, because the exception is caught after logging.
			int authStatus = 0;
			int contractStatus = 0;
			RequestData requestData1 = new RequestData();	
			requestData1.setModule("user");
			requestData1.setMethodName("getBrokerAuth");
			LinkedHashMap<String, Object> parameterMap1 = new LinkedHashMap<String, Object>();
			String acc_idString = PushApplication.getInstance().getSpUtil().getId();
			parameterMap1.put("acc_id", acc_idString);
			requestData1.setParameterMap(parameterMap1);
			ResponseData mResponseData1 = null;
			try {
				// send data,get response
				mResponseData1 = Send2Web.httpPostJson(HttpUtils.SERVER_PATH,
						requestData1);
				authStatus = Integer.parseInt((String) mResponseData1
						.getValueInResult("authResult"));
				contractStatus = Integer.parseInt((String) mResponseData1
						.getValueInResult("contState"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			ResponseData mResponseData = null;
			bAuthed = authStatus == EnumData.AuthStatus.Authed.ordinal();
			// Only contState 1 counts as a valid contract.
			bContactValid = (contractStatus==1 ? true : false);
			// The record list is fetched only for an authorized user with a valid contract;
			// otherwise null is returned and the local rows are left as they are.
			if(bAuthed && bContactValid){
				RequestData requestData = new RequestData();
				requestData.setModule("distriRecord");
				requestData.setMethodName("getDistrList");
				LinkedHashMap<String, Object> parameterMap = new LinkedHashMap<String, Object>();
				String acc_id = PushApplication.getInstance().getSpUtil()
						.getId();
				parameterMap.put("acc_id", acc_id);
				requestData.setParameterMap(parameterMap);
				try {
					// send data,get response
					mResponseData = Send2Web.httpPostJson(HttpUtils.SERVER_PATH,
							requestData);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return mResponseData;
		}

		@SuppressLint("NewApi")
		protected void onPostExecute(ResponseData mResponseData) {
			super.onPostExecute(mResponseData);
			
			if(null==mResponseData){
				L.e("获取报备信息失败");
			}else{
				if(mResponseData.isSuccess()){
					L.v("获取报备信息成功");
					ForecastDb mForecastDb = new ForecastDb(mContext);
					mForecastDb.open();
					// All local rows are deleted before inserting, so on success the table mirrors
					// the server's list exactly.
					mForecastDb.deleteAllData();
					mForecastDb.insertInfoData(mResponseData);
					mForecastDb.close();
				}else{
					L.e(mResponseData.getFMessage());
				}
			}
			// Runs on every outcome, redrawing from the local table and closing the progress
			// dialog.
			initListView(false);
		}
		
	}
	
	private class GetBuildingListAsyncTask extends AsyncTask<Integer, Integer, ResponseData>{
		Context mContext;
		ProgressDialog mDlg;
		
		public GetBuildingListAsyncTask(Context mContext){
			this.mContext = mContext;
			this.mDlg = new ProgressDialog(mContext);
		}
		
		protected void onPreExecute() {
			System.out.println("pretExecute------");
			super.onPreExecute();
			mDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mDlg.setMessage("正在获取楼盘列表，请稍后...");
			mDlg.setIndeterminate(false);
			mDlg.show();
		}
		
		@SuppressLint("NewApi")
		@Override
		protected ResponseData doInBackground(Integer... arg0) {
			RequestData requestData = new RequestData();
			requestData.setModule("distriRecord");
			requestData.setMethodName("getPremisesList");
			LinkedHashMap<String, Object> parameterMap = new LinkedHashMap<String, Object>();
			String acc_id = PushApplication.getInstance().getSpUtil()
					.getId();
			parameterMap.put("acc_id", acc_id);
			requestData.setParameterMap(parameterMap);
			ResponseData mResponseData = null;
			try {
				// send data,get response
				mResponseData = Send2Web.httpPostJson(HttpUtils.SERVER_PATH,
						requestData);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return mResponseData;
		}

		@SuppressLint("NewApi")
		protected void onPostExecute(ResponseData mResponseData) {
			super.onPostExecute(mResponseData);
			mDlg.dismiss();
			if(null==mResponseData){
				L.e("连接服务器失败");
				T.showShort(mContext, "连接服务器失败");
			}else{
				if(mResponseData.isSuccess()){
					
					L.v("获取楼盘列表成功");
					List<ContentValues> listContentValues =CWebData.convertResponseData2ContentValues(mResponseData);
					// A fresh map replaces the old one only on success, so a failure keeps the
					// previous buildings.
					mapBuildingIdandName = new LinkedHashMap<String, String>();
					for(ContentValues mContentValues : listContentValues){
						// Rows without both id and name are skipped. Each value is "id,isSupport",
						// e.g. id 12 with isSupport 1 gives "12,1". A repeated name overwrites the
						// earlier value but keeps its original position.
						if(mContentValues.containsKey("id") && mContentValues.containsKey("name")){
							String id = mContentValues.getAsString("id");
							String name = mContentValues.getAsString("name");
							mapBuildingIdandName.put(name, id+","+mContentValues.getAsString("isSupport"));
						}
					}
					
				}else{
					T.showShort(mContext, mResponseData.getFMessage());
					L.e(mResponseData.getFMessage());
				}
			}
			// PreForecastActivity is opened on every outcome, including failures, with the current
			// map wrapped in a BuildingEntity.
			BuildingEntity mBuildingEntity = new BuildingEntity();
			mBuildingEntity.mapBuildingIdandName = mapBuildingIdandName;
			Intent intent = new Intent(ForecastActivity.this,PreForecastActivity.class);
			intent.putExtra("building", mBuildingEntity);
			startActivity(intent);
		}
		
	}
	
	private class AddPreForecastAsyncTask extends AsyncTask<Integer, Integer, ResponseData>{
		Context mContext;
		PopupWindow pw;
		ProgressDialog mDlg;
		String houseName;
		String houseId;
		String phone;
		String name;
		
		
		public AddPreForecastAsyncTask(Context mContext, String houseName, String houseId, String phone, String name, PopupWindow pw){
			this.mContext = mContext;
			this.houseName = houseName;
			this.houseId = houseId;
			this.phone = phone;
			this.name = name;
			this.pw = pw;
			this.mDlg = new ProgressDialog(mContext);
		}
		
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
		protected ResponseData doInBackground(Integer... arg0) {
			RequestData requestData = new RequestData();
			requestData.setModule("distriRecord");
			requestData.setMethodName("generateDistribRecord");
			LinkedHashMap<String, Object> parameterMap = new LinkedHashMap<String, Object>();
			String acc_id = PushApplication.getInstance().getSpUtil()
					.getId();
			
			
			parameterMap.put("acc_id", acc_id);	
			parameterMap.put("houseID", houseId);	
			parameterMap.put("phonenumber", phone);	
			parameterMap.put("name", name);	
			// The sex value is read from the activity field when the request runs, not when the
			// task is created.
			parameterMap.put("sex", bSelectSexMan?"1":"2");	
			requestData.setParameterMap(parameterMap);
			ResponseData mResponseData = null;
			try {
				// send data,get response
				mResponseData = Send2Web.httpPostJson(HttpUtils.SERVER_PATH, requestData);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return mResponseData;
		}

		@SuppressLint("NewApi")
		protected void onPostExecute(ResponseData mResponseData) {
			super.onPostExecute(mResponseData);
			mDlg.dismiss();
			if(null==mResponseData){
				L.e("连接服务器失败");
				T.showLong(mContext, "连接服务器失败");
			}else {
				if(mResponseData.isSuccess()){
					T.showLong(mContext, "预登记申请提交成功！审核中...");
					L.v("提交预登记成功");
					// The new record is stored locally at once with status "1" and the current
					// time in milliseconds as text, so it shows before the next server sync.
					ForecastEntity  forecastEntity = new ForecastEntity();
					forecastEntity.phone = this.phone;
					forecastEntity.name = this.name;
					forecastEntity.houseName = this.houseName;
					forecastEntity.createTime = System.currentTimeMillis()+"";					
					forecastEntity.status = "1";
					ForecastDb mForecastDb=new ForecastDb(mContext);
					mForecastDb.open();
					mForecastDb.insertInfoData(forecastEntity);
					mForecastDb.close();
					
					CustomerEntity customerEntity = new CustomerEntity();
					customerEntity.name = this.name;
					customerEntity.phone = this.phone;
					CustomerDb customerDb = new CustomerDb(mContext);
					customerDb.open();
					// The customer is updated when the phone already exists and inserted
					// otherwise, so each phone keeps one local customer row.
					if(customerDb.isExist(customerEntity.phone)){
						customerDb.updateInfoData(customerEntity);
					}else{
						customerDb.insertInfoData(customerEntity);
					}
					customerDb.close();
					
					// Calling onResume resets to the first tab and refetches the server list,
					// which replaces the locally inserted record with the server's copy.
					onResume();
					// The popup closes only on success; after a failure it stays open with the
					// entered values so the user can retry.
					pw.dismiss();
				}else{
					L.e(mResponseData.getFMessage());
					T.showLong(mContext, mResponseData.getFMessage());
				}
			}
		}
	}
	
	private class AddShowForecastAsyncTask extends AsyncTask<Integer, Integer, ResponseData>{
		Context mContext;
		ProgressDialog mDlg;
		public AddShowForecastAsyncTask(Context mContext){
			this.mContext = mContext;
			this.mDlg = new ProgressDialog(mContext);
		}
		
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
		protected ResponseData doInBackground(Integer... arg0) {
			RequestData requestData = new RequestData();
			requestData.setModule("distriRecord");
			requestData.setMethodName("generateLookRecord");
			LinkedHashMap<String, Object> parameterMap = new LinkedHashMap<String, Object>();
		
			String acc_id = PushApplication.getInstance().getSpUtil()
					.getId();
			
			parameterMap.put("acc_id", acc_id);
			// distID is sent empty, so the upload carries only the account id and the picture.
			parameterMap.put("distID", "");
			requestData.setParameterMap(parameterMap);
			List<File> listFiles = new ArrayList<File>();
			String picPathString = PushApplication.getInstance().getSpUtil().getPictureCachePath();
			File idcardFile = new File(picPathString);
			// The cached picture is attached only if the file exists; otherwise the request is
			// posted with an empty file list.
			if (idcardFile.exists()) {
				listFiles.add(idcardFile);
			}
			
			ResponseData mResponseData = null;
			try {
				// send data,get response
				mResponseData = Send2Web.httpPostFile(HttpUtils.SERVER_PATH,
						requestData, listFiles);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return mResponseData;
		}

		@SuppressLint("NewApi")
		protected void onPostExecute(ResponseData mResponseData) {
			super.onPostExecute(mResponseData);
			
			mDlg.dismiss();
			if(null == mResponseData){
				T.showShort(mContext, "提交带看报备失败");
				L.e("提交带看报备失败");
			}else if(mResponseData.isSuccess()){
				T.showShort(mContext, "提交带看报备成功");
				L.v("提交带看报备成功");
			}else{
				T.showShort(mContext, mResponseData.getFMessage());
				L.e(mResponseData.getFMessage());
			}
		}
		
	}

	private class DeleteForecastAsyncTask extends AsyncTask<Integer, Integer, ResponseData>{
		Context mContext;
		ProgressDialog mDlg;
		ForecastEntity forecastEntity;
		public DeleteForecastAsyncTask(Context mContext, ForecastEntity forecastEntity){
			this.mContext = mContext;
			this.forecastEntity = forecastEntity;
			this.mDlg = new ProgressDialog(mContext);
		}
		
		protected void onPreExecute() {
			System.out.println("pretExecute------");
			super.onPreExecute();
		}
		
		@SuppressLint("NewApi")
		@Override
		protected ResponseData doInBackground(Integer... arg0) {
			RequestData requestData = new RequestData();
			requestData.setModule("distriRecord");
			requestData.setMethodName("deleteDistriRecord");
			LinkedHashMap<String, Object> parameterMap = new LinkedHashMap<String, Object>();
			String acc_id = PushApplication.getInstance().getSpUtil()
					.getId();
			parameterMap.put("acc_id", acc_id);	
			// The server identifies the record by distribId, and the same id later removes the
			// local row.
			parameterMap.put("distribId", this.forecastEntity.distribId);	
			requestData.setParameterMap(parameterMap);
			ResponseData mResponseData = null;
			try {
				// send data,get response
				mResponseData = Send2Web.httpPostJson(HttpUtils.SERVER_PATH,
						requestData);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return mResponseData;
		}

		@SuppressLint("NewApi")
		protected void onPostExecute(ResponseData mResponseData) {
			super.onPostExecute(mResponseData);
			if(null==mResponseData){
				T.showLong(mContext,"连接服务器失败");
			}else {
				if(mResponseData.isSuccess()){
					T.showLong(mContext,"删除成功");
					ForecastDb sqLiteDB=new ForecastDb(ForecastActivity.this);
					sqLiteDB.open();
					// The local row is removed only after the server confirms, and the list is
					// redrawn from the table for the current tab.
					sqLiteDB.deleteInfoDataByDistribId(forecastEntity.distribId);
					sqLiteDB.close();
					initListView(false);
				}else{
					String errorString = mResponseData.getFMessage();
					// An empty server message is replaced with a generic delete-failed text so the
					// toast is never blank.
					if(errorString.isEmpty()){
						errorString = "删除失败";
					}
					T.showLong(mContext,errorString);
				}
			}
		}
	}
	
	private class GetAuthrityAsyncTask extends AsyncTask<Integer, Integer, ResponseData>{
		Context mContext;
		
		ProgressDialog mDlg;
		View mView;
		
		public GetAuthrityAsyncTask(Context mContext, View mView){
			this.mContext = mContext;
			this.mDlg = new ProgressDialog(mContext);
			this.mView = mView;
		}
		
		protected void onPreExecute() {
			super.onPreExecute();
			mDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mDlg.setMessage("验证权限中...");
			mDlg.setIndeterminate(false);
			mDlg.show();
		}
		
		@SuppressLint("NewApi")
		@Override
		protected ResponseData doInBackground(Integer... arg0) {
			RequestData requestData = new RequestData();	
			requestData.setModule("user");
			requestData.setMethodName("getBrokerAuth");
			LinkedHashMap<String, Object> parameterMap = new LinkedHashMap<String, Object>();
			String acc_id = PushApplication.getInstance().getSpUtil()
					.getId();
			parameterMap.put("acc_id", acc_id);
			requestData.setParameterMap(parameterMap);
			ResponseData mResponseData = null;
			try {
				// send data,get response
				mResponseData = Send2Web.httpPostJson(HttpUtils.SERVER_PATH,
						requestData);
				// Concatenation with an empty string turns a missing authority value into the text
				// "null" rather than a null reference.
				authrity = ""+mResponseData.getValueInResult("authority");
				authStatus = Integer.parseInt((String)mResponseData
						.getValueInResult("authResult"));
				
				// The fresh auth status is saved for the current user's phone before onPostExecute
				// checks CNativeData.
				UserDb mUserDb = new UserDb(ForecastActivity.this);
				mUserDb.open();
				mUserDb.insertInfoData(PushApplication.getInstance().getSpUtil().getUserPhone(), authStatus);
				mUserDb.close();
			} catch (Exception e) {
				L.e(TAG, e.toString());
			}
			return mResponseData;
		}

		@SuppressLint("NewApi")
		protected void onPostExecute(ResponseData mResponseData) {
			super.onPostExecute(mResponseData);
			if(null!=mDlg)mDlg.dismiss();
			// A null response ends silently after the dialog is dismissed; nothing is shown to the
			// user.
			if(null==mResponseData){

			}else {
				if(mResponseData.isSuccess()){
					// Auth is read from stored data, which the background step has just updated
					// when the request succeeded.
					boolean bAuthed =   CNativeData.getAuthStatus(ForecastActivity.this) == EnumData.AuthStatus.Authed.ordinal();
					if(!bAuthed){
						showGoAuthDlg(mView);
					}else {
						// Only an authorized user who also holds permission AUTHRITY_YDJ reaches
						// the building list; lacking it brings up the forbid popup at the same
						// anchor view.
						if(PushApplication.hasAuthrity(authrity, AUTHRITY_YDJ)){
							if(NetUtil.isNetConnected(mContext)){
								GetBuildingListAsyncTask mGetBuildingListAsyncTask = new GetBuildingListAsyncTask(ForecastActivity.this);
								mGetBuildingListAsyncTask.execute();
							}else{
								T.showShort(mContext, "无可用的网络");
							}
						}else{
							CPopupView.showForbidDlg(mView, ForecastActivity.this);
						}
					}
				}
			}
		}
	}
}
