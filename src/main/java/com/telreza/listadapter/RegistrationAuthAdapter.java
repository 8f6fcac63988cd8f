/*
 * Backs a list of pending pre-registration viewing requests and runs two flows for each row. The
 * send button opens a popup that collects the report text into the shared map field. It then opens
 * a share popup, whose choice builds title, text and shareUrl from that map and hands them to a
 * ShareSDK platform. The SDK callbacks are re-posted through UIHandler to handleMessage, and only
 * a completed share starts SendDeveloperAsyncTask, which raises the row's submitDisCount. The
 * audit button opens an AuthDialog whose OK view carries a parameter map; AuthAsyncTask posts that
 * map and removes the row on success. Both flows index mLookQrEntityList by the position captured
 * when their dialog opened.
 */
package com.telreza.listadapter;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.telreza.ae.mobile.HttpUtils;
import com.telreza.ae.mobile.RequestData;
import com.telreza.ae.mobile.ResponseData;
import com.telreza.app.PushApplication;
import com.telreza.baidupush.client.Send2Web;
import com.telreza.common.util.AuthDialog;
import com.telreza.common.util.F;
import com.telreza.common.util.L;
import com.telreza.common.util.NetUtil;
import com.telreza.common.util.T;
import com.telreza.common.util.VerificationUtil;
import com.homelink.kxd.R;
import com.img.task.PicUtil;

import java.io.File;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the row-button click listener, as the ShareSDK result listener and as the callback
 * that receives share results re-posted on the UI side.
 */
public class RegistrationAuthAdapter extends BaseAdapter implements View.OnClickListener,PlatformActionListener,Handler.Callback {
	private static final String TAG = RegistrationAuthAdapter.class
			.getSimpleName();

	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<LookQrEntity> mLookQrEntityList;
	private View.OnClickListener mOnClickListener;

	/**
	 * Shared by the send popup, the share listener and handleMessage. The OK button of the send
	 * popup replaces it, and it is read again when a share completes, so a later send replaces the
	 * values a pending share will report.
	 */
	Map<String, Object> map;
	/**
	 * Holds the popup opened most recently. showShareDlg stores the share popup here in place of
	 * the send popup, so the cancel handlers and SendDeveloperAsyncTask dismiss whichever popup is
	 * current.
	 */
	private PopupWindow pw = null;
	final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Mirrored into the open AuthDialog by setHasFailPic and passed to each new AuthDialog.
	 */
	private boolean hasFailPic =false;
	/**
	 * title, text and shareUrl are written by onShareClickListener just before a share_ method
	 * reads them.
	 */
	private String title;	
	private String text;	
	private String shareUrl;
	/**
	 * The audit dialog opened most recently; it stays null until showAuthDlg runs.
	 */
	private AuthDialog authDialog;
	
	/**
	 * Stores the caller's list reference itself, so the row removals and count increments made
	 * here change the caller's list. ShareSDK is initialised once for each adapter.
	 */
	public RegistrationAuthAdapter(Context context,
			ArrayList<LookQrEntity> data, LayoutInflater inflater, int measuredWidth,
			int measuredHeight, View.OnClickListener onClickListener) {
		super();
		mContext = context;
		mInflater = inflater;
		mLookQrEntityList = data;
		mOnClickListener = onClickListener;
		ShareSDK.initSDK(mContext, "YOUR_SHARESDK_APP_KEY");
	}

	public boolean isHasFailPic() {
		return hasFailPic;
	}


	/**
	 * Also pushes the flag into the dialog if one has been created, so an open audit dialog sees
	 * the change.
	 */
	public void setHasFailPic(boolean hasFailPic) {
		this.hasFailPic = hasFailPic;
		if (authDialog!=null) authDialog.setmHasFailPic(hasFailPic);
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LookQrEntity entity = mLookQrEntityList.get(position);

		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_ydj_auth, null,
					false);
			viewHolder = new ViewHolder();
			initView(position, convertView, viewHolder);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		convertView.setId(position);
		
		// The row position travels as the button tag; showSendDlg parses it back to find the
		// entity.
		viewHolder.sendButton.setTag(position);
		viewHolder.authButton.setTag(position);
		viewHolder.sendButton.setOnClickListener(this);
		viewHolder.authButton.setOnClickListener(this);
		setInfo(position, entity, viewHolder);

		return convertView;
	}

	private void initView(int position, View convertView, ViewHolder viewHolder) {
		viewHolder.cstNameView = (TextView) convertView
				.findViewById(R.id.tv_zc_ydj_auth_cstName);
		viewHolder.cstSexView = (TextView) convertView
				.findViewById(R.id.tv_zc_ydj_auth_sex);
		viewHolder.cstPhoneView = (TextView) convertView
				.findViewById(R.id.tv_zc_ydj_auth_phone);
		viewHolder.infoView = (TextView) convertView
				.findViewById(R.id.tv_zc_ydj_auth_info);
		
		viewHolder.sendButton = (Button) convertView
				.findViewById(R.id.btn_zc_ydj_auth_send);
		viewHolder.authButton = (Button) convertView
				.findViewById(R.id.btn_zc_ydj_auth_auth);
	}

	/**
	 * Fills one row. A name longer than four characters is cut, so a six-character name shows its
	 * first four. A sex value of 1 gives the male label, and any other value gives the female one.
	 */
	private void setInfo(int position, LookQrEntity entity,
			ViewHolder viewHolder) {
		
		//姓名
		if (entity != null && !VerificationUtil.verificationIsEmptyStr(entity.cstName)) {
			// 姓名只显示前四个字
			String name = entity.cstName.length() > 4 ? entity.cstName
					.substring(0, 4) : entity.cstName;
			viewHolder.cstNameView.setText(name);
		} else {
			viewHolder.cstNameView.setText("");
		}
				
		//性别
		String sex = " (女士) ";
		if (entity.sex==1) {
			sex = " (先生) ";
		}
		viewHolder.cstSexView.setText(sex);
		
		//手机号码
		viewHolder.cstPhoneView.setText(entity.cstPhone);
		
		//报送按钮
		String buttonStr = "报送开发商" + "\n(" + entity.submitDisCount + ")";
		viewHolder.sendButton.setText(buttonStr);
		
		//详情
		viewHolder.infoView.setText(entity.distriName + "经纪人" + "\n"
				+ entity.brkName + " " + entity.brkPhone + "\n于"
				+ entity.auditTime + "\n提交" + entity.premisesName + "带看预登记申请.");
				
	}

	@Override
	public int getCount() {
		return mLookQrEntityList.size();
	}

	@Override
	public Object getItem(int index) {
		// An index past the end gives null instead of throwing.
		if (index >= getCount()) {
			return null;
		}
		return mLookQrEntityList.get(index);
	}

	@Override
	public long getItemId(int index) {
		// Ids are plain positions, so they shift after AuthAsyncTask removes a row.
		return index;
	}

	class ViewHolder {
		TextView cstNameView;
		TextView cstSexView;
		TextView cstPhoneView;
		TextView infoView;
		Button sendButton;
		Button authButton;
	}

	
	/**
	 * Dispatches on the clicked button's layout id; the row id set in getView is not involved.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_zc_ydj_auth_send:
			showSendDlg(view);
			break;
		
		case R.id.btn_zc_ydj_auth_auth:
			// The flag is cleared before a new dialog is built, so each audit starts without a
			// failure picture marked.
			setHasFailPic(false);
			showAuthDlg(view);
			break;
		
		default:;
		}

	}

	/**
	 * 显示 报送dialog
	 */
	public void showSendDlg(final View parent) {
		// The tag set in getView is the row position as an Integer, read back through its string
		// form.
		int position = Integer.parseInt(String.valueOf(parent.getTag()));
		final LookQrEntity entity = mLookQrEntityList.get(position);
		View dialogView = mInflater.inflate(R.layout.zc_sh_dialog1, null, false);
		final TextView nameText = (TextView) dialogView
				.findViewById(R.id.tv_zc_auth1_dialog_cstName);
		final TextView phoneText = (TextView) dialogView
				.findViewById(R.id.et_zc_auth1_dialog_phone);
		final CheckBox hidePhoneCb = (CheckBox) dialogView
				.findViewById(R.id.cb_zc_auth1_dialog_hidden);

		final EditText contentText = (EditText) dialogView
				.findViewById(R.id.et_zc_auth1_dialog_content);
		
		nameText.setText(entity.cstName);
		phoneText.setText(entity.cstPhone);		
		contentText.setText(entity.auditTime+"\n提交"+entity.premisesName+"带看预登记申请.");
		
		// A full-screen, focusable popup, so taps outside its content do not reach the list behind
		// it.
		pw = new PopupWindow(dialogView, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT, true);
		pw.setFocusable(true);
		// Captured separately so the OK listener can store the row index in the map.
		final int p = Integer.parseInt("" + parent.getTag());
		Button btnOk = (Button) dialogView
				.findViewById(R.id.btn_zc_auth1_dialog_ok);
		final String disId = entity.disRecordId;
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String content = contentText.getText().toString();
				int isHide = 0;
				if (hidePhoneCb.isChecked()) {
					isHide = 1;
				}
				// An empty text, or one longer than 50 characters (for example 51), shows a
				// message and leaves the popup open with nothing stored.
				if (VerificationUtil.verificationIsEmptyStr(content)) {
					T.showShort(mContext, "内容不能为空!");
					return;
				}
				if (content.length() > 50) {
					T.showShort(mContext, "内容超过50个字符!");
					return;
				}

				// A fresh map for each confirmed send. isHide is stored as the string "0" or "1",
				// while sex and position are stored as ints.
				map = new HashMap<String, Object>();
				map.put("content", content);
				map.put("name", nameText.getText().toString());
				map.put("sex", entity.sex);
				map.put("phone", phoneText.getText().toString());
				map.put("isHide", "" + isHide);
				map.put("disRecordId", disId);
				map.put("position", p);
				
				// The send popup is closed first because showShareDlg overwrites pw with the share
				// popup.
				if (pw!=null && pw.isShowing()) {
					pw.dismiss();
				}
				
				// 加载分享页面 
				showShareDlg(parent);
			}
		});

		Button btnCancel = (Button) dialogView
				.findViewById(R.id.btn_zc_auth1_dialog_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (pw!=null && pw.isShowing()) {
					pw.dismiss();
				}
			}
		});
		pw.showAtLocation(parent, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * 微信分享
	 */
	private void share_WxFriend() {
		// The launcher icon is copied to a cache file on each share, because the platform takes an
		// image by file path.
		String sharePicPath = F.CACHE_PATH + "ic_launcher.png";
		// 将图片复制到SDCARD上
		PicUtil.copyImage2SDCard(mContext, R.drawable.ic_launcher, sharePicPath);

		Platform platform = ShareSDK.getPlatform(mContext, Wechat.NAME);
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle(title);
		sp.setText(text);
		sp.setImagePath(sharePicPath);
		sp.setUrl(shareUrl);
		// Sent as a webpage share, so the Wechat card links to shareUrl.
		sp.setShareType(Platform.SHARE_WEBPAGE);

		platform.setPlatformActionListener(this);
		
		// 执行分享 
		platform.share(sp);
	}

	/**
	 * QQ分享
	 */
	private void share_QQFriend() {
		String sharePicPath = F.CACHE_PATH + "ic_launcher.png";
		// 将图片复制到SDCARD上
		PicUtil.copyImage2SDCard(mContext, R.drawable.ic_launcher, sharePicPath);

		// For QQ the link is given through setTitleUrl, not setUrl.
		Platform platform = ShareSDK.getPlatform(QQ.NAME);
		QQ.ShareParams sp = new QQ.ShareParams();
		sp.setTitle(title);
		sp.setTitleUrl(shareUrl);
		sp.setText(text);
		sp.setImagePath(sharePicPath);

		platform.setPlatformActionListener(this);
		
		platform.share(sp);
	}

	private void share_ShortMessage(){
		ShortMessage.ShareParams sp = new ShortMessage.ShareParams();
		// The address is left empty and the text joins title and text, so the message carries the
		// customer line and the report text.
		sp.setAddress("");
		sp.setText(title+"\n"+text+" 【开新单】");
		
		Platform platform = ShareSDK.getPlatform(mContext, ShortMessage.NAME);
        platform.setPlatformActionListener(this); // 设置分享事件回调
        // 执行短信分享
		platform.share(sp);

	}
	
	
	/** 分享按钮的监听事件 */
	View.OnClickListener onShareClickListener = new View.OnClickListener() {

		// Reached only from the share popup, which opens after the send popup has filled map. When
		// isHide is "1", the phone keeps its first three characters and everything from index 7
		// on, so 13812345678 becomes 138****5678.
		public void onClick(View v) {
			String isHide = "" + map.get("isHide");
			String orginPhone = "" + map.get("phone");
			String phone = orginPhone;
			if ("1".equals(isHide)) {
				phone = orginPhone.substring(0, 3) + "****"
						+ orginPhone.substring(7);
			}
			
			String sex = "";
			// sex was stored as an int, so its string form parses back; 1 selects the male label.
			int sexInt = Integer.parseInt("" + map.get("sex"));
			if (sexInt == 1) {
				sex = "(先生)";
			} else {
				sex = "(女士)";
			}
			
			title = "客户：" + map.get("name") + sex + "\n手机：" + phone;
			text = "" + map.get("content");
						
			String name = "" + map.get("name");
			
			String line = " ";
			
			// The n parameter joins the encoded name with the encoded sex label. In the remark,
			// spaces are turned into newlines and colons into "点" before encoding, and apptype is
			// fixed at 1.
			shareUrl = HttpUtils.WEB_PATH+"/aewebcontrol/premise/share/subDeveloper.html?n="+
					URLEncoder.encode(name)+URLEncoder.encode(sex)+"&p="+URLEncoder.encode(phone)+"&remark="+
					URLEncoder.encode(text.replaceAll(line,"\n").replace(":", "点"))+"&apptype="+1;


			// Dispatches on which of the three share entries was tapped.
			switch (v.getId()) {
			// 微信
			case R.id.tv_wechat_share:
				share_WxFriend();
				break;

			// QQ
			case R.id.tv_qq_share:
				share_QQFriend();
				break;
								
			// 短信
			case R.id.tv_shortmsg_share:
				share_ShortMessage();
				break;
			
			default:;			
			}
		}
	};

	@Override
	public void onCancel(Platform platform, int action) {
		// Code 3 marks a cancel. The result goes through UIHandler so that handleMessage does the
		// message and any server call.
		Message msg = new Message();
		msg.arg1 = 3;
		msg.arg2 = action;
		msg.obj = platform;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onComplete(Platform plat, int action,
			HashMap<String, Object> res) {
		// Code 1 marks success; the platform's result map is not used.
		Message msg = new Message();
		msg.arg1 = 1;
		msg.arg2 = action;
		msg.obj = plat;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public boolean handleMessage(Message msg) {
		String text = "";
		switch (msg.arg1) {
		case 1: {
			// 成功
			text = "分享成功";
			// Only a successful share reports to the server, so a failed or cancelled share leaves
			// the submission count unchanged.
			sendDeveloper(map);
		}
			break;
		case 2: {
			// 失败
			text = "分享失败";
		}
			break;
		case 3: {
			// 取消
			text = "分享已取消";
		}
			break;
		}
		if (!VerificationUtil.verificationIsEmptyStr(text))
			T.showShort(mContext, text);
		return false;
	}

	@Override
	public void onError(Platform palt, int action, Throwable t) {
		// Code 2 marks failure. msg.obj is left unset, and handleMessage does not read it.
		t.printStackTrace();

		Message msg = new Message();
		msg.arg1 = 2;
		msg.arg2 = action;
		UIHandler.sendMessage(msg, this);
	}
	
	/**
	 * 显示 分享dialog
	 */
	public void showShareDlg(View parent) {
		// All three share entries use the same listener, which tells them apart by view id. The
		// new popup replaces pw.
		View dialogView = mInflater.inflate(R.layout.zc_sh_send_dialog, null, false);
		
		TextView weixinTv = (TextView) dialogView.findViewById(R.id.tv_wechat_share);
		TextView qqTv = (TextView) dialogView.findViewById(R.id.tv_qq_share);
		TextView msgTv = (TextView) dialogView.findViewById(R.id.tv_shortmsg_share);
		
		weixinTv.setOnClickListener(onShareClickListener);
		qqTv.setOnClickListener(onShareClickListener);
		msgTv.setOnClickListener(onShareClickListener);
		
		pw = new PopupWindow(dialogView, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT, true);
		pw.setFocusable(true);
		
		Button btnCancel = (Button) dialogView
				.findViewById(R.id.btn_zc_send_dialog_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (pw!=null && pw.isShowing()) {
					pw.dismiss();
				}
			}
		});
		pw.showAtLocation(parent, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	
	/**
	 * 显示 审批dialog
	 */
	public void showAuthDlg(View parent) {
		// A new AuthDialog is built on every call, with the shared list, the hide listener, the
		// current fail-picture flag and the OK listener.
		authDialog = new AuthDialog(mContext, parent, mLookQrEntityList, mOnClickListener,
				mDialogHideListener, hasFailPic, mOkListener);
		authDialog.show();
		// The window is stretched to fill the screen after show().
		Window win = authDialog.getWindow();
		LayoutParams params = new LayoutParams();
		params.height = LayoutParams.FILL_PARENT;
		params.width = LayoutParams.FILL_PARENT;
		win.setAttributes(params);
		// The colour resource id is resolved through Resources before use as the background.
		authDialog.getWindow().setBackgroundDrawable(new ColorDrawable(mContext.getResources().getColor(R.color.transparent_half)));
	}

	/**
	 * Used by AuthDialog to close itself; it does nothing if the dialog is already gone.
	 */
	private View.OnClickListener mDialogHideListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (authDialog!=null && authDialog.isShowing()) {
				authDialog.dismiss();
			}
		}
	};

	/**
	 * The clicked view's tag must be a map holding auditStatus, disRecordId, proPeriod and
	 * position, which AuthAsyncTask reads.
	 */
	private View.OnClickListener mOkListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			@SuppressWarnings("unchecked")
			Map<String, Object> map=(Map<String, Object>) v.getTag();
			doAuth(map);
		}
	};

	/**
	 * 审批
	 */
	private void doAuth(Map<String, Object> map) {
		
		// A network check is made before the task starts, and doInBackground checks again.
		if (NetUtil.isNetConnected(mContext)) {
			AuthAsyncTask authAsyncTask = new AuthAsyncTask(mContext,map);
			authAsyncTask.execute();
		} else {
			T.showShort(mContext, "无可用的网络");
		}
	}
	
	/**
	 * 保存报送开发商
	 */
	private void sendDeveloper(Map<String, Object> map) {
		
		// Called from handleMessage with the shared map after a successful share.
		if (NetUtil.isNetConnected(mContext)) {
			SendDeveloperAsyncTask authAsyncTask = new SendDeveloperAsyncTask(mContext,map);
			authAsyncTask.execute();
		} else {
			T.showShort(mContext, "无可用的网络");
		}
	}
	
	/**
	 * 审批 AsyncTask
	 */
	private class AuthAsyncTask extends
	AsyncTask<Integer, Integer, ResponseData> {
		/**
		 * These fields shadow the adapter's own mContext and map inside the task.
		 */
		Context mContext;
		ProgressDialog mDlg;
		Map<String, Object> mMap;
		
		public AuthAsyncTask(Context context,Map<String, Object> map) {
			super();
			mContext = context;
			// The progress dialog is built in the constructor, so on the thread that creates the
			// task.
			mDlg = new ProgressDialog(context);
			mMap=map;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mDlg.setMessage("审核中,请稍候...");
			mDlg.setIndeterminate(false);
			mDlg.show();
		}

		@SuppressLint("NewApi")
		@Override
		protected ResponseData doInBackground(Integer... params) {
			ResponseData resultData = null;
			
			// When offline, the task builds a ResponseData locally instead of returning null.
			if (!NetUtil.isNetConnected(mContext)) {
				resultData = new ResponseData(0, "无可用的网络");
			} else {
				RequestData requestData = new RequestData();
				requestData.setModule("discover");
				requestData.setMethodName("updateDistribRecord");
				
				LinkedHashMap<String, Object> parameterMap = new LinkedHashMap<String, Object>();
				// Sent with the current account id taken from the application's stored settings.
				parameterMap.put("acc_id", PushApplication.getInstance()
						.getSpUtil().getId());
				parameterMap.put("auditStatus", mMap.get("auditStatus"));
				parameterMap.put("disRecordId", mMap.get("disRecordId"));			
				// Converted through string concatenation, so a missing proPeriod is sent as the
				// text "null".
				parameterMap.put("proPeriod", ""+mMap.get("proPeriod"));

				requestData.setParameterMap(parameterMap);
				List<File> listFiles = new ArrayList<File>();
				// The failure picture is attached only when the file exists; otherwise the post
				// carries no files.
				File iconFile = new File(F.DB_PATH + "authfail.jpg");
				if (iconFile.exists()) {
					listFiles.add(iconFile);
				}

				// An exception is logged and leaves resultData null, which onPostExecute reports
				// as a failed connection.
				try {
					resultData = Send2Web.httpPostFile(HttpUtils.SERVER_PATH,
							requestData, listFiles);
				} catch (Exception e) {
					L.e(TAG, e.toString());
				}
			}
			return resultData;
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(ResponseData result) {
			super.onPostExecute(result);
			if (mDlg.isShowing()) {
				mDlg.dismiss();
			}

			// Three outcomes: no response, a response marked unsuccessful whose message is shown,
			// or success.
			if (result == null) { // 连接服务器失败
				L.e("连接服务器失败");
				T.showLong(mContext, "连接服务器失败");
			} else if (!result.isSuccess()) {
				L.e(TAG, result.getFMessage());
				T.showLong(mContext, result.getFMessage());
			} else {
				// The success message is shown only when the dialog is still open; the row is
				// removed either way.
				if (authDialog!=null && authDialog.isShowing()) {
					T.showLong(mContext, "操作成功");
					authDialog.dismiss();
				}
				
				// The audited row leaves the list at the position stored when its dialog opened,
				// and notifyDataSetChanged redraws the rows.
				int p=Integer.parseInt(""+mMap.get("position"));
				// 删除提交的记录 
				mLookQrEntityList.remove(p);
				notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * 报送开发商 AsyncTask
	 */
	private class SendDeveloperAsyncTask extends
	AsyncTask<Integer, Integer, ResponseData> {
		/**
		 * Same structure as AuthAsyncTask, but it reports a developer submission and attaches no
		 * files.
		 */
		Context mContext;
		ProgressDialog mDlg;
		Map<String, Object> mMap;
		
		public SendDeveloperAsyncTask(Context context,Map<String, Object> map) {
			super();
			mContext = context;
			mDlg = new ProgressDialog(context);
			mMap=map;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mDlg.setMessage("处理中,请稍候...");
			mDlg.setIndeterminate(false);
			mDlg.show();
		}

		@SuppressLint("NewApi")
		@Override
		protected ResponseData doInBackground(Integer... params) {
			ResponseData resultData = null;
			
			if (!NetUtil.isNetConnected(mContext)) {
				resultData = new ResponseData(0, "无可用的网络");
			} else {
				RequestData requestData = new RequestData();
				requestData.setModule("discover");
				requestData.setMethodName("insertSubmitDeveloper");
				
				// Only content, disRecordId and isHide are sent; the name, phone and position stay
				// on the device.
				LinkedHashMap<String, Object> parameterMap = new LinkedHashMap<String, Object>();
				parameterMap.put("content", mMap.get("content"));
				parameterMap.put("disRecordId", mMap.get("disRecordId"));			
				parameterMap.put("isHide", mMap.get("isHide"));

				requestData.setParameterMap(parameterMap);

				try {
					resultData = Send2Web.httpPostJson(HttpUtils.SERVER_PATH,
							requestData);
				} catch (Exception e) {
					L.e(TAG, e.toString());
				}
			}
			return resultData;
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(ResponseData result) {
			super.onPostExecute(result);
			if (mDlg.isShowing()) {
				mDlg.dismiss();
			}

			// Errors are handled the same way as in AuthAsyncTask.
			if (result == null) { // 连接服务器失败
				L.e("连接服务器失败");
				T.showLong(mContext, "连接服务器失败");
			} else if (!result.isSuccess()) {
				L.e(TAG, result.getFMessage());
				T.showLong(mContext, result.getFMessage());
			} else {
				// Closes the share popup if it is still showing.
				if (pw!=null && pw.isShowing()) {
					pw.dismiss();
				}
				
				// The stored position picks the row whose count goes up by one, for example from 2
				// to 3; the button label shows the new count when the rows are redrawn.
				int p=Integer.parseInt(""+mMap.get("position"));
				// 记录 +1 
				LookQrEntity lookQrEntity = mLookQrEntityList.get(p);
				lookQrEntity.submitDisCount += 1;
				notifyDataSetChanged();
			}
		}
	}
	
}
