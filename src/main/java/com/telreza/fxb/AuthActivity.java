/*
 * Lets a user submit a name, a partner company and two photos (an ID card and a business card) for
 * authorization, or view them read-only once that is done or pending. initData reads the stored
 * auth status. When it is none or failed, the screen stays editable and GetCompanyListAsyncTask
 * fills `books` and the company table. Otherwise the fields are filled from the local user table,
 * editing is switched off and LoadCardImgAsyncTask fetches the stored pictures. Photos go from a
 * camera-or-album popup through a crop step into onActivityResult, which saves them to fixed files
 * that UpdateAuthAsyncTask uploads after onSubmitClick validates the input.
 */
package com.telreza.fxb;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.autoComplate.AutoCompleteAdater;
import com.baidu.mobstat.StatService;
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
import com.telreza.common.util.ToptipUtil;
import com.telreza.common.util.VerificationUtil;
import com.telreza.db.CompanyDb;
import com.telreza.db.UserDb;
import com.homelink.kxd.R;
import com.img.task.PicUtil;
import com.view.CircularImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class AuthActivity extends BaseActivity {
	public static final String TAG = AuthActivity.class.getSimpleName();
	Button submitButton;
	EditText nameEditText;
	AutoCompleteTextView companyAutoCompleteTextView;
	String sourceActivity;
	/**
	 * Entries have the form "name-brename-jianpin-code" and are built by GetCompanyListAsyncTask;
	 * the array stays null until that task succeeds, and while it is null onSubmitClick refuses to
	 * submit.
	 */
	String[] books;
	CircularImageView idcardImageView;
	CircularImageView cardImageView;
	
	/**
	 * Decides which slot the next cropped photo fills: true means the ID card, false the business
	 * card. It must be set before the picker opens, because onActivityResult reads it only when
	 * the crop returns.
	 */
	boolean bGetIdCard;
	
	/**
	 * These become true only when a cropped photo is saved during this activity instance; image
	 * files already on disk do not count, so both photos must be picked again before submitting.
	 */
	boolean isSelSfz=false;
	boolean isSelCard=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auth);
		initStatusStyle(R.color.common_btn_yellow);
		
		// initView must run first, because initData and initListener write to the views it looks
		// up.
		initView();
		initData();
		initListener();
		FontManager.changeFonts(this);
	}
	
	@Override
	void initView(){		
		
		TextView tv_title = (TextView)findViewById(R.id.tv_main_title_bar); 
		tv_title.setText(getResources().getString(R.string.tv_auth));
		
		ImageButton imgBtn = ((ImageButton)findViewById(R.id.imageBtn_left));
		PushApplication.setReturnIcon(AuthActivity.this, imgBtn);		
		
		submitButton = (Button)findViewById(R.id.btn_submit);
		nameEditText = (EditText)findViewById(R.id.et_name);
		companyAutoCompleteTextView = (AutoCompleteTextView)findViewById(R.id.auto_company);	
		
		idcardImageView = (CircularImageView)findViewById(R.id.imageview_idcard);
		cardImageView = (CircularImageView)findViewById(R.id.imageview_card);
		
	}

	@Override
	void initData() {
		isSelSfz=false;
		isSelCard=false;
		Intent intent = getIntent();
		if(intent != null ){
			sourceActivity = intent.getStringExtra("sourceActivity");
		}
		
		// The stored int is compared with AuthStatus ordinals, so it only matches if it was saved
		// as an ordinal in the same enum order.
		int nStatus = CNativeData.getAuthStatus(AuthActivity.this);
		
		if(nStatus == EnumData.AuthStatus.AuthFailed.ordinal() || nStatus == EnumData.AuthStatus.NoAuth.ordinal()){
			//未认证或未通过认证
			idcardImageView.setImageDrawable(getResources().getDrawable(R.drawable.default_sfz));
			cardImageView.setImageDrawable(getResources().getDrawable(R.drawable.default_card));
		}else{
			// Shows the images cached under the fixed names that onActivityResult writes;
			// decodeFile returns null for a missing or unreadable file, and the view then keeps
			// its layout image.
			Bitmap bitmap_sfz=BitmapFactory.decodeFile(F.DB_PATH+"shenfenzheng.jpg", null);
			Bitmap bitmap_card=BitmapFactory.decodeFile(F.DB_PATH+"mingpian.jpg", null);
			if (bitmap_sfz!=null) {
				idcardImageView.setImageBitmap(bitmap_sfz);
			}
			if (bitmap_card!=null) {
				cardImageView.setImageBitmap(bitmap_card);
			}
		}
	
	
		
		
		// Authed or pending users get a read-only screen: server pictures are downloaded, fields
		// are filled and input is disabled.
		if(nStatus == EnumData.AuthStatus.Authed.ordinal() || nStatus == EnumData.AuthStatus.Authing.ordinal()){
			if(NetUtil.isNetConnected(this)) {
				LoadCardImgAsyncTask task = new LoadCardImgAsyncTask(this);
				task.execute();
			}else{
				T.showShort(this, "无可用的网络");
			}
			
			UserDb userDb = new UserDb(this);		
			userDb.open();
			
			Cursor queryData =  userDb.fetchAllUserInfoData();
			// Only the first row of the user table is used; if the cursor is null or empty, the
			// fields stay blank.
			if (queryData != null && queryData.moveToNext()) {
				String userName    = queryData.getString(queryData.getColumnIndex("name"));
				String companyName = queryData.getString(queryData.getColumnIndex("distributor"));
				nameEditText.setText(userName);
				companyAutoCompleteTextView.setText(companyName);
			}
			userDb.close();
			
			// INVISIBLE rather than GONE keeps the button's space in the layout.
			submitButton.setVisibility(View.INVISIBLE);
			nameEditText.setFocusable(false);
			nameEditText.setFocusableInTouchMode(false);
			companyAutoCompleteTextView.setFocusable(false);
			companyAutoCompleteTextView.setFocusableInTouchMode(false);
			
			RelativeLayout layout_idcard = (RelativeLayout)findViewById(R.id.layout_idcard);	
			RelativeLayout layout_card = (RelativeLayout)findViewById(R.id.layout_card);
			// The photo pickers are opened from these layouts, so making them unclickable stops
			// replacing the photos.
			layout_idcard.setClickable(false);
			layout_card.setClickable(false);
			
			TextView tv_toptip = (TextView)findViewById(R.id.tv_toptip);	
			tv_toptip.setText(getResources().getString(R.string.toptip_authed));
			
		}else{
			// The company list is fetched only in editable mode; without a network `books` stays
			// null, and submitting then reports that no partner company was chosen.
			if(NetUtil.isNetConnected(this)) {
				GetCompanyListAsyncTask task = new GetCompanyListAsyncTask(this);
				task.execute();
			}else{
				T.showShort(this, "无可用的网络");
			}
		}
	}

	@Override
	void initListener() {
		
        // Starts with a null cursor and shows the "name" column in text1; with a threshold of 1,
        // suggestions start after the first typed character.
        AutoCompleteAdater cursorAdapter = new AutoCompleteAdater(this, R.layout.list_item_simple,
        		null, "name", R.id.text1);
        
        companyAutoCompleteTextView.setThreshold(1); // 设置用户输入几个字符时，开始查询
        companyAutoCompleteTextView.setAdapter(cursorAdapter);
	}
	
	@SuppressLint("NewApi")
	public void onSubmitClick(View v){
		String name = nameEditText.getText().toString();
		String company = companyAutoCompleteTextView.getText().toString();
		
		// Suggestions look like "Acme-AC-ac-01", so split keeps "Acme" as the company; a plainly
		// typed name has no hyphen and stays whole. Input made only of hyphens splits into an
		// empty array, and the method then does nothing.
		String[] strTemp = company.split("-");
		if(strTemp.length> 0){
			company = strTemp[0];
			
			// Removing spaces shortens the string exactly when the name contains one: "Li Ming"
			// has 7 characters and "LiMing" has 6, so the space check fires.
			String nameFilter = name.replace(" ", "");
			
			// The checks run in order, and only the first failing one shows its message.
			if(name.isEmpty()){
				T.showShort(this, "姓名未填写!");
			}else if(nameFilter.length() < name.length()){
				T.showShort(this, "姓名有空格!");
			}else if(company.isEmpty()){
				T.showShort(this, "公司未填写!");
			}else if(books == null ){
				T.showShort(this, "没有选择合作公司!");
			}else if(!ToptipUtil.isCompanyInList(company, books)){
				T.showShort(this, "输入的公司名称未与我公司合作!");
			}
			//身份证和名片都选择了才可提交
			else if (isSelSfz==false) {
				T.showShort(this, "身份证为空!");
			}else if (isSelCard==false) {
				T.showShort(this, "名片为空!");
			}else{
				// The upload reads the two files saved in onActivityResult, so both photo flags
				// must already be true here.
				if(NetUtil.isNetConnected(this)) {
					UpdateAuthAsyncTask task = new UpdateAuthAsyncTask(this, name, company);
					task.execute();
				}else{
					T.showShort(this, "无可用的网络");
				}			
			}
		}
	}
	
	public void onLeftButton(View v){
		// Result code 1002 with an empty Intent is set only for callers that passed "rank",
		// "cstDetail" or "dist"; any other caller gets the default result.
		if (!(VerificationUtil.verificationIsEmptyStr(sourceActivity))) {
			if ("rank".equals(sourceActivity) || "cstDetail".equals(sourceActivity) || "dist".equals(sourceActivity)) {
				AuthActivity.this.setResult(1002, new Intent() );
			}
		}		
		this.finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Back behaves like the title-bar button, and the key is then still passed to the
		// superclass.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(!(VerificationUtil.verificationIsEmptyStr(sourceActivity))) {
				if ("rank".equals(sourceActivity) || "cstDetail".equals(sourceActivity) || "dist".equals(sourceActivity)) {
					AuthActivity.this.setResult(1002, new Intent() );
				}
			}
			AuthActivity.this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Posts user/findPartnerList with the account id, stores the reply in CompanyDb, then rebuilds
	 * `books` from the whole table.
	 */
	private class GetCompanyListAsyncTask extends AsyncTask<Integer, Integer, ResponseData> {
		
		ProgressDialog mDlg;
		Context mContext;
		String idcardFileName;
		String cardFielName;
		
		public GetCompanyListAsyncTask(Context context) {
			mContext = context;
			mDlg = new ProgressDialog(context);
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			mDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mDlg.setMessage("数据加载中...");
			mDlg.setIndeterminate(false);
		}
		
		@SuppressLint("NewApi") 
		@Override
		protected ResponseData doInBackground(Integer... params) {
			RequestData requestData = new RequestData();
			requestData.setModule("user");
			requestData.setMethodName("findPartnerList");
			LinkedHashMap<String, Object> parameterMap = new LinkedHashMap<String, Object>();
			String name = PushApplication.getInstance().getSpUtil().getId();
			parameterMap.put("acc_id", name);
			requestData.setParameterMap(parameterMap);

			ResponseData responseData = null;
			try {
				// Any exception leaves the result null, and onPostExecute only logs the failure.
				responseData = Send2Web.httpPostJson(HttpUtils.SERVER_PATH, requestData);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return responseData;
		}
		
		@SuppressLint("NewApi") 
		@Override
		protected void onPostExecute(ResponseData result) {
			super.onPostExecute(result);
			if(mDlg.isShowing()){
				mDlg.dismiss();
			}
			if (result != null){
				if (result.isSuccess()){
					
					CompanyDb companyDb = new CompanyDb(mContext);
					companyDb.open();
					// After the insert, the full table is read back, so `books` holds every stored
					// company and not just the ones in this reply.
					companyDb.insertInfoData(result);
					Cursor cursor = companyDb.fetchAllData();
					ArrayList<String> data = new ArrayList<String>();
					while(cursor != null && cursor.moveToNext()){
						String name = cursor.getString(cursor.getColumnIndex("name"));			
						String brename = cursor.getString(cursor.getColumnIndex("brename"));			
						String spell = cursor.getString(cursor.getColumnIndex("jianpin"));			
						String code = cursor.getString(cursor.getColumnIndex("code"));			
						
						// The fields are joined with "-": for example "Acme", "AC", "ac" and "01"
						// give "Acme-AC-ac-01", which onSubmitClick splits back at the hyphens.
						name = name+"-"+brename+"-"+spell+"-"+code;
						data.add(name);
					}
					
					// `books` is replaced only on success, so a failed refresh leaves any earlier
					// list in place.
					books = new String[data.size()];
					for(int i = 0; i < data.size(); i++){						
						books[i] = data.get(i);
					}
					
					if(cursor != null){
						cursor.close();
						cursor = null;
					}
					
					companyDb.close();

					ArrayAdapter<String> adapter = new ArrayAdapter<String>(
							mContext, R.layout.list_item_simple, books);

					L.v("获取成功");
				}else{
					L.e(result.getFMessage());
				}
			}else{
				L.e("获取失败");
			}
		}
	}
	
	/**
	 * Carries the name and company already checked in onSubmitClick and uploads them with both
	 * photo files.
	 */
	private class UpdateAuthAsyncTask extends AsyncTask<Integer, Integer, ResponseData> {
		
		Context mContext;
		String name;
		String company;
		
		public UpdateAuthAsyncTask(Context context, String nameString, String companyString) {
			mContext = context;
			name = nameString;
			company  = companyString;
		}
		
		@SuppressLint("NewApi") 
		@Override
		protected ResponseData doInBackground(Integer... params) {
			RequestData requestData = new RequestData();
			requestData.setModule("user");
			requestData.setMethodName("submitAgent");
			LinkedHashMap<String, Object> parameterMap = new LinkedHashMap<String, Object>();
			String id = PushApplication.getInstance().getSpUtil().getId();
			parameterMap.put("acc_id", id);	
			
			// The request also sends the city selected in the shared preferences, along with the
			// account id.
			String city = PushApplication.getInstance().getSpUtil().getSelectedCityTag();
			parameterMap.put("city", city);	
			
			parameterMap.put("username", name);
			parameterMap.put("companyname", company);
			requestData.setParameterMap(parameterMap);
			
			// The ID card file comes first and the business card second; both use the fixed names
			// that onActivityResult writes.
			List<File> listfiles=new ArrayList<File>();
			File idcardfile=new File(F.DB_PATH+"shenfenzheng.jpg");
			File cardfile=new File(F.DB_PATH+"mingpian.jpg");
			listfiles.add(idcardfile);
			listfiles.add(cardfile);
			
			ResponseData responseData = null;
			try {
				responseData = Send2Web.httpPostFile(HttpUtils.SERVER_PATH, requestData, listfiles);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return responseData;
		}
		
		@SuppressLint("NewApi") 
		@Override
		protected void onPostExecute(ResponseData result) {
			super.onPostExecute(result);
			
			if (result != null){
				if (result.isSuccess()){
					T.showShort(mContext, getResources().getString(R.string.toptip_auth_submit));
					
					UserDb userDb = new UserDb(mContext);
					userDb.open();
					
					// On success, the local user row for this phone number is set to the Authing
					// ordinal, stored as a string. The next time the screen opens, it is
					// read-only.
					String mobile = PushApplication.getInstance().getSpUtil().getUserPhone();
					String status = EnumData.AuthStatus.Authing.ordinal() +"";
					
					userDb.updateInfoData(mobile, name, company, status);
					
					userDb.close();
					
					// Here 1002 is returned only for "rank" and "dist", not for "cstDetail" as on
					// the back paths.
					if(!(VerificationUtil.verificationIsEmptyStr(sourceActivity))) {
						if ("rank".equals(sourceActivity) || "dist".equals(sourceActivity)) {
							AuthActivity.this.setResult(1002, new Intent() );
						}
					}
					AuthActivity.this.finish();
				}else{
					L.e(result.getFMessage());
					T.showShort(mContext, result.getFMessage());
				}
			}else{
				// A null result means the post threw or returned nothing.
				T.showShort(mContext, "提交失败");
			}
		}
	}

	
	//////////////////////////////////////////////////////////////////////////////////////////
	// 以下是拍照相关
	public void onGetIDCardClick(View view){
		// Marks the ID card slot as the target before the shared picker popup opens.
		bGetIdCard = true;
		showIDCardDlg(view);
	}
	
	public void onGetCardClick(View view){
		// Marks the business card slot as the target before the same popup opens.
		bGetIdCard = false;
		showIDCardDlg(view);
	}
	
	public void showIDCardDlg(View parent)
	{
		// The popup spans the full display width and fills the parent's height.
		int width = this.getWindowManager().getDefaultDisplay().getWidth();
		int height = this.getWindowManager().getDefaultDisplay().getHeight();

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.pop_take_pic, null, false);

		final PopupWindow popupWindow = new PopupWindow(view, width, ViewGroup.LayoutParams.FILL_PARENT, true);
		popupWindow.setFocusable(true);

		// A non-null background, even an empty one, is what lets a focusable PopupWindow close on
		// an outside touch or Back on older platform versions.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		// The shared pop_take_pic layout contains a username section that this screen hides.
		View private_view = view.findViewById(R.id.username_view);
		//display none
		private_view.setVisibility(View.GONE);
		Button button;	
		button = (Button)view.findViewById(R.id.BtnTakePic);
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CameraAndAlbum.GetCamera(AuthActivity.this,true);
				popupWindow.dismiss();
			}
		});
		
		button = (Button)view.findViewById(R.id.BtnAlbum);
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				CameraAndAlbum.GetAlbum(AuthActivity.this);
				popupWindow.dismiss();
			}
		});
		
		button = (Button)view.findViewById(R.id.BtnCancel);
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				popupWindow.dismiss();
			}
		});

		// The popup is anchored to the window of the clicked view, at the top and centred
		// horizontally.
		popupWindow.showAtLocation(parent, Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, 0);
	}
	
	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data){
		
		// 用户没有进行有效的设置操作，返回
        if (resultCode == 0)
        {
            return;
        }
        
        
		if(resultCode !=0)
		{
		    // Request codes form a chain: 1 (camera) and 2 (album) both lead into a 320 by 200
		    // crop, which returns under code 3.
		    if (requestCode == 1) {// 如果是直接从相机获取
		    	// The captured image is read from temp.jpg under F.CAMERA_PATH, not from the
		    	// Intent, so this branch runs even when data is null.
		    	File file = new File(F.CAMERA_PATH,
						"temp.jpg");
				System.out.println("------------------------" + file.getPath());
				CameraAndAlbum.startPhotoZoom(Uri.fromFile(file), this,
						320, 200);
		    }
		}
        
		// The album and crop results need the returned Intent, so they are skipped when it is
		// null.
		if (data != null){
			if (requestCode == 2) {// 如果从相册选取
				CameraAndAlbum.startPhotoZoom(data.getData(), this,
						320, 200);
			}
			if (requestCode == 3) {// 返回的结果,获取裁剪后的照片
				Bundle extras = data.getExtras();
				// The cropped image arrives as a Bitmap in the "data" extra; without it, neither
				// the flags nor the files change.
				if (extras != null && extras.getParcelable("data") != null) {
					Bitmap photo = extras.getParcelable("data");
					
					// The file is saved first so that UpdateAuthAsyncTask can upload it and
					// initData can show it on a later visit.
					if(bGetIdCard)
					{
						//保存到文件，以便提交
						F.SaveToFile(F.DB_PATH, "shenfenzheng.jpg", photo);		
						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						photo.compress(Bitmap.CompressFormat.JPEG, 75, stream);
						
						idcardImageView.setImageBitmap(photo);
						isSelSfz=true;
					}else{
						//保存到文件，以便提交
						F.SaveToFile(F.DB_PATH, "mingpian.jpg", photo);		
						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						photo.compress(Bitmap.CompressFormat.JPEG, 75, stream);  
						
						cardImageView.setImageBitmap(photo);
						isSelCard=true;
					}
					
				}
			}

			// The superclass is called only when data is non-null.
			super.onActivityResult(requestCode, resultCode, data);
		}
		
	}

	/**
	 * Asks the server for the two picture paths, downloads any that are not already present
	 * locally, and then shows them.
	 */
	private class LoadCardImgAsyncTask extends AsyncTask<Integer, Integer, ResponseData> {
		
		Context mContext;
		String idcardFileName;
		String cardFielName;
		
		public LoadCardImgAsyncTask(Context context) {
			mContext = context;
		}
		
		@SuppressLint("NewApi") 
		@Override
		protected ResponseData doInBackground(Integer... params) {
			RequestData requestData = new RequestData();
			requestData.setModule("user");
			requestData.setMethodName("getBrokerAuthPicture");
			LinkedHashMap<String, Object> parameterMap = new LinkedHashMap<String, Object>();
			String id = PushApplication.getInstance().getSpUtil().getId();
			parameterMap.put("acc_id", id);	
			requestData.setParameterMap(parameterMap);

			ResponseData responseData = null;
			try {
				responseData = Send2Web.httpPostJson(HttpUtils.SERVER_PATH, requestData);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			
			if(responseData != null && responseData.isSuccess()){
				//下载图片
				ContentValues contentValues = CWebData.convertResultData2ContentValues(responseData);
				
				// Either key may be missing or empty; that picture is then skipped and its file
				// name stays null.
				String idcarUrl = contentValues.getAsString("idcarUrl");
				String busicardUrl = contentValues.getAsString("busicardUrl");
				
				//idcar
				if(idcarUrl != null && !idcarUrl.isEmpty()){
					String idcarUrlfull = HttpUtils.WEB_PATH+idcarUrl;
					
					// The local name is the last path segment: "/upload/a/123.jpg" gives
					// "123.jpg". A path with no "/" (index -1), or with only a leading one (index
					// 0), is skipped.
					int index = idcarUrl.lastIndexOf("/");
					if(index > 0 && index < idcarUrl.length()){
						String idcarFileName = idcarUrl.substring(index+1);
						this.idcardFileName=idcarFileName;
						//如果存在就不下载
						File file = new File(F.DB_PATH+idcarFileName);
						// An existing file with the same name is reused, so a server picture that
						// changes under the same name is not downloaded again.
						if(!file.exists()){
							//下载
							PicUtil.getbitmapAndwrite(idcarUrlfull,F.DB_PATH+idcarFileName);
							
						}
					}
				
				}
				
				//busicar
				if(busicardUrl != null && !busicardUrl.isEmpty()){
					String busicardUrlfull = HttpUtils.WEB_PATH+busicardUrl;
					
					int index = busicardUrl.lastIndexOf("/");
					if(index > 0 && index < busicardUrl.length()){
						String busicardUrlFile = busicardUrl.substring(index+1);
						this.cardFielName=busicardUrlFile;
						//如果存在就不下载
						File file = new File(F.DB_PATH+busicardUrlFile);
						if(!file.exists()){
							//下载
							PicUtil.getbitmapAndwrite(busicardUrlfull,F.DB_PATH+busicardUrlFile);
						}
					}
				
				}
			}
			
			return responseData;
		}
		
		@SuppressLint("NewApi") 
		@Override
		protected void onPostExecute(ResponseData result) {
			super.onPostExecute(result);
			
			try {

				// If no file name was set, the concatenation appends "null". The decode then finds
				// nothing, and the view keeps what initData showed.
				Bitmap bitmap_sfz=BitmapFactory.decodeFile(F.DB_PATH+idcardFileName, null);
				if (bitmap_sfz!=null) {
					idcardImageView.setImageBitmap(bitmap_sfz);
				}
				
				Bitmap bitmap_card=BitmapFactory.decodeFile(F.DB_PATH+cardFielName, null);
				if (bitmap_card!=null) {
					cardImageView.setImageBitmap(bitmap_card);
				}		
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The Baidu statistics onResume and onPause calls are made in pairs, one in each lifecycle
		// callback, for page tracking.
		StatService.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
