/*
 * Adapter that shows one list row per distribution entry and handles the row's two buttons: the
 * footprint icon and the distribute button. Each bound row gets the view id position + 1000, so
 * the async image callback and refreshRecord can find it again in the ListView. The footprint
 * click fetches the entry's distribution records on a background task, then setDisRecord expands
 * the panel and fills it. The distribute button either opens an authentication popup, when the
 * summed distribution count has reached the application limit, or hands the click to the supplied
 * share listener. A successful share inserts a record on the server, and refreshRecord then bumps
 * the counts. The dmId field is set by each onClick, and both background tasks read it when they
 * run.
 */
package com.telreza.listadapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.renren.Renren;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.weibo.TencentWeibo;

import com.telreza.ae.mobile.HttpUtils;
import com.telreza.ae.mobile.RequestData;
import com.telreza.ae.mobile.ResponseData;
import com.telreza.app.PushApplication;
import com.telreza.baidupush.client.Send2Web;
import com.telreza.bean.CWebData;
import com.telreza.common.util.F;
import com.telreza.common.util.ImageUtil;
import com.telreza.common.util.L;
import com.telreza.common.util.NetUtil;
import com.telreza.common.util.SyncImageLoader;
import com.telreza.common.util.T;
import com.telreza.common.util.VerificationUtil;
import com.telreza.fxb.AuthActivity;
import com.telreza.fxb.ZzDmDistributeActivity;
import com.homelink.kxd.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 分销-》 制作单页，适配器
 */
public class DmMakeAdapter extends BaseAdapter implements View.OnClickListener{
	private static final String TAG = DmMakeAdapter.class.getSimpleName();
	
	private Context mContext; // 容器对象
	private SyncImageLoader mSyncImageLoader; // 异步加载图片工具对象
	private ArrayList<DistributeEntity> mDistributeEntityList; // 列表数据
	private ListView mListView; // list 对象
	private BitmapFactory.Options options;//Bitmap加载图片选项
	private LayoutInflater mInflater; // 加载视图对象
	private View.OnClickListener onShareClickListener; // 分享到微信等渠道监听事件
	private OnekeyShare oks; // 分享控制对象
	/**
	 * Holds the positions of rows whose record panel is expanded, so a recycled row can restore
	 * its open or closed state in getView; add and remove keep each position at most once.
	 */
	private List<Integer> iList = new ArrayList<Integer>(); // 展开记录的行索引列表
	/**
	 * Written by every onClick and read later inside both tasks' doInBackground, so a task uses
	 * the dmId of the most recent click, not the one current when it was created.
	 */
	private String dmId; // 单页id
	/**
	 * When true, the next rebinding of a recycled row clears every expanded position and collapses
	 * the row. refreshRecord and setDisRecord reset it to false.
	 */
	private boolean isNotifyAdapter = false;
	/**
	 * Overwritten on every platform share in the customize callback; its "shareData" entry is the
	 * map from which AddDisRecordAsyncTask reads channel and disId.
	 */
	final Map<String, Object> objMap = new HashMap<String, Object>(); // 保存最近一次分享的参数
	
	// 传给分享界面的按钮监听
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			v.getId();
		}
	};
	
	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param distributeEntityList
	 * @param listView
	 * @param syncImageLoader
	 * @param inflater
	 */
	public DmMakeAdapter(Context context,ArrayList<DistributeEntity> distributeEntityList,ListView listView,SyncImageLoader syncImageLoader,LayoutInflater inflater,View.OnClickListener onClickListener)
	{
		this.mContext = context;
		this.mSyncImageLoader = syncImageLoader;
		this.mDistributeEntityList = distributeEntityList;
		this.mListView = listView;
		this.mInflater = inflater;
        options = new BitmapFactory.Options();
        options.inSampleSize = 2; 
        //提示系统回收
        options.inPurgeable = true;
        this.onShareClickListener = onClickListener;
	}
	
	public boolean isNotifyAdapter() {
		return isNotifyAdapter;
	}

	public void setNotifyAdapter(boolean isNotifyAdapter) {
		this.isNotifyAdapter = isNotifyAdapter;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		DistributeEntity entity = mDistributeEntityList.get(position);
		ViewHolder viewHolder = null;
		
		if(convertView == null)
		{
			convertView = mInflater.inflate(R.layout.list_item_dm_distribute, null, false);
			viewHolder = new ViewHolder();
			
			initView(position,convertView, viewHolder);
			convertView.setTag(viewHolder);
		}
		else
		{
			// The tag was set when this view was first inflated, so the holder's cached child
			// views belong to this row layout even though it now shows another position.
			viewHolder = (ViewHolder) convertView.getTag();

			if(isNotifyAdapter)
			{
				iList.clear();
				viewHolder.recordLayoutView.setVisibility(View.GONE);
				setFootPrint(viewHolder.footPrintView,R.drawable.footprint_expand);
			}
			else
			{
				// A recycled view may have shown a different position before, so the panel and
				// icon are always reset from iList instead of being left from the old row.
				int p = iList.indexOf(position);
				if(p == -1)
				{
					viewHolder.recordLayoutView.setVisibility(View.GONE);
					setFootPrint(viewHolder.footPrintView,R.drawable.footprint_expand);
				}
				else
				{
					viewHolder.recordLayoutView.setVisibility(View.VISIBLE);
					setFootPrint(viewHolder.footPrintView,R.drawable.footprint_collapse);
				}
			}
		}
		
		// Both buttons carry their position as a tag, because onClick parses it back with
		// Integer.parseInt to look up the entity.
		viewHolder.footPrintView.setTag(position);
		viewHolder.distributeBtnView.setTag(position);
		// For example, position 3 gets id 1003, which onImageLoad and refreshRecord look up with
		// findViewById. Rebinding a recycled view replaces its old id, so a late callback for a
		// position that has scrolled away finds nothing and is ignored.
		convertView.setId(position + 1000);
		
		// Listeners are set again on every bind because the distribute case in onClick replaces
		// the button's listener with the share listener; this call restores the adapter as the
		// listener.
		initListener(viewHolder);
		setInfo(position,entity, viewHolder);
		
		return convertView;
	}

	/**
	 * 初始化视图
	 * 
	 * @param position
	 * @param convertView
	 * @param viewHolder
	 */
	private void initView(int position,View convertView, ViewHolder viewHolder) {
		viewHolder.dmImgView = (ImageView) convertView.findViewById(R.id.iv_distribute_dmIcon);
		viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_distribute_dmName);
		viewHolder.themeView = (TextView) convertView.findViewById(R.id.tv_distribute_dmTheme);
		viewHolder.issueTimeView = (TextView) convertView.findViewById(R.id.tv_distribute_issueTime);
		viewHolder.distriView = (TextView) convertView.findViewById(R.id.tv_distribute_distriCount);
		viewHolder.browerView = (TextView) convertView.findViewById(R.id.tv_distribute_browseCount);
		viewHolder.recordView = (TextView) convertView.findViewById(R.id.tv_distribute_record);
		viewHolder.footPrintView = (ImageView) convertView.findViewById(R.id.ib_footprint);
		viewHolder.distributeBtnView = (Button) convertView.findViewById(R.id.btn_distribute);
		viewHolder.distributeArrowView = (ImageView) convertView.findViewById(R.id.iv_distribute);
		viewHolder.recordLayoutView = convertView.findViewById(R.id.layout_distribute_record);
		viewHolder.noReadView = (ImageView) convertView.findViewById(R.id.iv_dm_no_read);
	}
	
	/**
	 * 初始化视图事件
	 * 
	 * @param viewHolder
	 */
	private void initListener(ViewHolder viewHolder)
	{
		viewHolder.footPrintView.setOnClickListener(this);
		viewHolder.distributeBtnView.setOnClickListener(this);
	}

	/**
	 * 设置展示数据
	 * 
	 * @param entity
	 * @param viewHolder
	 */
	private void setInfo(int position,DistributeEntity entity,ViewHolder viewHolder) {	
		if(VerificationUtil.verificationIsEmptyStr(entity.dmImgUrl))
		{
			// Both branches show the placeholder first, so a recycled row never keeps the previous
			// entry's image while the new one loads.
			viewHolder.dmImgView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.empty_pic));
		}
		else
		{
			viewHolder.dmImgView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.empty_pic));
			// The position is passed as the load key; imageLoadListener gets it back and maps it
			// to the row id position + 1000.
			mSyncImageLoader.loadImage(position, HttpUtils.WEB_PATH + entity.dmImgUrl, imageLoadListener);
		}
		
		viewHolder.nameView.setText(entity.name);
		viewHolder.themeView.setText(entity.theme);
		
		viewHolder.noReadView.setVisibility(View.GONE);
		
		if(VerificationUtil.verificationIsEmptyStr(entity.issueTime))
		{
			viewHolder.issueTimeView.setVisibility(View.GONE);
		}
		else
		{
			viewHolder.issueTimeView.setVisibility(View.VISIBLE);
			viewHolder.issueTimeView.setText(entity.issueTime + "   ");
		}
		
		// Concatenating with "" turns the numeric counts into text, because setText with a bare
		// int would be read as a string resource id.
		viewHolder.distriView.setText(entity.distri + "");
		viewHolder.browerView.setText(entity.brower + "");
		viewHolder.recordView.setText(entity.record);
	}
	
	@Override
	public int getCount() {
		return mDistributeEntityList.size();
	}

	@Override
	public Object getItem(int index) {
		// Returns null instead of throwing for an index at or past the end; a negative index still
		// reaches ArrayList.get.
		return (index >= getCount()) ? null : mDistributeEntityList.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}
	
	/**
	 * 获取已拨打数
	 * 
	 * @return
	 */
	private int getHasPfCount()
	{
		// Sums distri over every entry, so the limit check in onClick counts distributions across
		// the whole list rather than for the clicked entry. An empty or null list gives 0.
		int totalPf = 0;
		
		if(mDistributeEntityList == null || mDistributeEntityList.size() <= 0)
		{
			return totalPf;
		}
		else
		{
			for(DistributeEntity entity : mDistributeEntityList)
			{
				totalPf += entity.distri;
			}
		}
		
		return totalPf;
	}
	
	/**
	 * 点击事件处理
	 * 
	 * @param v
	 */
	@Override
	public void onClick(View v) {
		
		// The tag is the position stored in getView; the switch below only handles the footprint
		// and distribute ids, and both of them carry this tag.
		int p = Integer.parseInt(v.getTag().toString());
		DistributeEntity entity = (DistributeEntity) mDistributeEntityList.get(p);
		this.dmId = entity.dmID;
		
		switch(v.getId())
		{
			//展开/收起记录
			case R.id.ib_footprint : {
				// The record panel lies two parent levels above the clicked icon, in the same row.
				View recordView =  ((View)(v.getParent()).getParent()).findViewById(R.id.layout_distribute_record);
				int pIndex = iList.indexOf(p);
				// Collapsing is done locally with no request; expanding goes through
				// searchDisRecord, and only the task's successful result makes the panel visible.
				if(recordView.isShown())
				{
					recordView.setVisibility(View.GONE);
					setFootPrint((ImageView)v,R.drawable.footprint_expand);
					
					if(pIndex != -1)
					{
						iList.remove(pIndex);
					}
				}
				else
				{
					searchDisRecord(v);
				}
				
				break;
			}
			
			//分销：超出限额时提示认证，否则分享
			case R.id.btn_distribute : {
				// A limit of -1 turns the check off. For example, with a limit of 5 and distri
				// values 2 and 3, the sum 5 reaches the limit and the popup is shown; with 2 and 2
				// the share goes ahead.
				if(getHasPfCount() >= PushApplication.getInstance().getmPfLimitCount() &&  PushApplication.getInstance().getmPfLimitCount() != -1)
				{
					showGoAuthDlg(v);
				}
				else
				{
					// After its listener is swapped, performClick dispatches this same click to
					// the share listener. The button keeps that listener until getView binds the
					// row again.
					v.setOnClickListener(onShareClickListener);
					v.performClick();
				}
				
				break;
			}
		}
	}
	
	public void showGoAuthDlg(View parent)
	{
		View dialogView = mInflater.inflate(R.layout.sub_no_auth_v3, null, false);
		ImageView tipView = (ImageView) dialogView.findViewById(R.id.iv_auth_tip);
		tipView.setImageResource(R.drawable.icon_default);
		// 弹出浮动层
		final PopupWindow pw = new PopupWindow(dialogView,ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, true);
		pw.setFocusable(true);
		dialogView.findViewById(R.id.layout_no_auth).setVisibility(View.VISIBLE);
		
		Button btnOk = (Button)dialogView.findViewById(R.id.btn_auth);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(pw != null && pw.isShowing())
				{
					pw.dismiss();
				}
				// The cast below requires the adapter's context to be a ZzDmDistributeActivity;
				// any other context throws ClassCastException when the button is pressed.
				Intent intent = new Intent(mContext,AuthActivity.class);
				intent.putExtra("sourceActivity", "dist");
				((ZzDmDistributeActivity)mContext).startActivity(intent);
			}
		});
		
		Button btnCancel = (Button)dialogView.findViewById(R.id.btn_know);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(pw != null && pw.isShowing())
				{
					pw.dismiss();
				}
			}
		});
		
		pw.showAtLocation(parent, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0); 	
	}
	
	public void handleActivityResult(int requestCode, int resultCode, Intent data)
	{
	}
	
	/**
	 * 点击分享 事件
	 * 
	 * @param v
	 */
	public void showShare(View v) {
		// The tag must hold a list position, as the distribute button's tag set in getView does.
		int p = Integer.parseInt(v.getTag().toString());
		final DistributeEntity entity = (DistributeEntity) mDistributeEntityList.get(p);
		
		ShareSDK.initSDK(mContext, "SHARESDK_APP_KEY");
		oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();

		String imagePath;
		// Shares a local copy of the image from F.DM_PIC_PATH when a file name can be derived from
		// the image URL; otherwise the image path is left empty.
		String imgFileName = F.ConvertNetFileNameToNativeFileName(entity.dmImgUrl);
		if (VerificationUtil.verificationIsEmptyStr(imgFileName)) {
			imagePath = "";
		} else {
			imagePath = F.DM_PIC_PATH + imgFileName;
		}

		// The same page URL, built from the entity's dmId and this device's id from the settings
		// helper, is used as title URL, link and site URL below.
		String shareUrl = HttpUtils.WEB_PATH + "/aewebcontrol/premise/resellDm.jsp?dmId=" + entity.dmID + "&mobileId=" + PushApplication.getInstance().getSpUtil().getId();

		oks.setNotification(R.drawable.ic_launcher,mContext.getString(R.string.app_name));
		oks.setDisId(entity.disId);
		oks.setTitle(entity.theme);
		oks.setTitleUrl(shareUrl);
		oks.setText(entity.degest);
		oks.setImagePath(imagePath);
		oks.setUrl(shareUrl);
		oks.setComment(entity.theme);
		oks.setSite(mContext.getString(R.string.app_name));
		oks.setSiteUrl(shareUrl);
		oks.addHiddenPlatform(ShortMessage.NAME);

		// The hidden callback text view in the same row is tagged with the position;
		// AddDisRecordAsyncTask later reads this tag to know which row to refresh.
		final TextView callBackView = (TextView) ((View)v.getParent().getParent()).findViewById(R.id.tv_callback); 
		callBackView.setTag(p);
		oks.setCallBackView(callBackView);
		oks.setmOnClickListener(onClickListener);//设置按钮监听
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
			@Override
			public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
				// Stored before the text is changed below, so the recorded map holds the
				// parameters as ShareSDK supplied them.
				objMap.put("shareData", paramsToShare.toMap());
				
				// 微博平台在文本后追加链接，人人网使用网络图片
				if (SinaWeibo.NAME.equals(platform.getName())
						|| TencentWeibo.NAME.equals(platform.getName())) {
					// The two weibo platforms get the link appended to the text; Renren is given
					// the network image URL instead of the local file.
					paramsToShare.setText(paramsToShare.getText() + paramsToShare.toMap().get("url") + "");
				} else if (Renren.NAME.equals(platform.getName())) {
					paramsToShare.setImageUrl(HttpUtils.WEB_PATH + entity.dmImgUrl);
				}
				
				//添加分享记录
				if (NetUtil.isNetConnected(mContext)) {
					// The cast assumes toMap returns a HashMap. A record insert starts for each
					// platform the callback fires for.
					AddDisRecordAsyncTask task = new AddDisRecordAsyncTask(mContext,callBackView,(HashMap<String,Object>)objMap.get("shareData"));
					task.execute();
				} else {
					T.showShort(mContext, "无可用的网络");
				}
			}
		});
		
		// 启动分享GUI
		oks.show(mContext);
	}
	
	/**
	 * 添加分销记录成功之后 动态刷新适配器
	 * 
	 * @param p
	 * @param shareSuccCount
	 */
	public void refreshRecord(int p,int shareSuccCount)
	{
		// Cleared so that the notifyDataSetChanged below rebinds rows from iList instead of
		// collapsing every row.
		this.isNotifyAdapter = false;
		DistributeEntity distributeEntity = mDistributeEntityList.get(p);
		
		distributeEntity.distri += shareSuccCount;
		
		notifyDataSetChanged(); // 动态刷新

		//重置分销历史记录
		View convertView = mListView.findViewById(p + 1000);
		// The row may be scrolled off screen, in which case only the counts change. If its record
		// panel is open, it is closed and the footprint is clicked, which goes through onClick to
		// searchDisRecord and reopens the panel with fresh records.
		if (convertView != null) {			
			ImageView footPrintView = (ImageView) convertView.findViewById(R.id.ib_footprint);
			View recordView = convertView.findViewById(R.id.layout_distribute_record);			
			int pIndex = iList.indexOf(p);
			
			if (recordView.isShown()) {
				recordView.setVisibility(View.GONE);				
				setFootPrint(footPrintView,R.drawable.footprint_expand);
				if (pIndex != -1) {
					iList.remove(pIndex);
				}
				footPrintView.performClick();
			}
		}
		
		// The total in the list's parent view rises by exactly 1 whatever shareSuccCount is. For
		// example, "4" becomes "5" and an empty text becomes "1"; text that is not a number is
		// left as it is.
		View rootView = (View)mListView.getParent();
		if(rootView != null)
		{
			//刷新已分销数
			TextView pfTextView = (TextView) rootView.findViewById(R.id.tv_employee_pf);
			if(pfTextView != null)
			{
				String oriPfCountStr = pfTextView.getText().toString();
				if(VerificationUtil.verificationIsEmptyStr(oriPfCountStr))
				{
					pfTextView.setText("1");
				}
				else if(VerificationUtil.verificationIsNumber(oriPfCountStr))
				{
					pfTextView.setText((Integer.parseInt(oriPfCountStr) + 1)  + "");
				}
			}
		}
	}
	
	
	/**
	 * 图片异步获取监听事件
	 */
	SyncImageLoader.OnImageLoadListener imageLoadListener = new SyncImageLoader.OnImageLoadListener() {

		@Override
		public void onImageLoad(Integer position, Drawable drawable) {
			// The position key from setInfo leads back to the row id; a null view means that
			// position is not currently bound.
			View view =  mListView.findViewById(position + 1000);
			if(view != null)
			{
				ImageView preImageView = (ImageView) view.findViewById(R.id.iv_distribute_dmIcon);
				if((preImageView != null) && (drawable != null))
				{
					// A null drawable is ignored here, so the placeholder set in setInfo stays.
					preImageView.setImageDrawable(ImageUtil.zoomDrawable(drawable, 60, 60));
				}
			}
		}

		@Override
		public void onError(Integer position) {
			View view =  mListView.findViewById(position + 1000);
			if(view != null)
			{
				ImageView preImageView = (ImageView) view.findViewById(R.id.iv_distribute_dmIcon);
				if((preImageView != null))
				{
					preImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.empty_pic));
				}
			}
		}
	};
	
	/**
	 * 设置足印
	 * 
	 * @param view
	 * @param drawableId
	 */
	private void setFootPrint(ImageView view,int drawableId)
	{
		if(view != null)
		{
			view.setImageDrawable(mContext.getResources().getDrawable(drawableId));
		}
	}
	
	/**
	 * 设置分销记录信息
	 * 
	 * @param v
	 * @param data
	 */
	private void setDisRecord(View v,ResponseData data)
	{
		// Called only with a successful response from GetDisRecordtAsyncTask. It toggles the panel
		// against its current visibility, and since searchDisRecord is only reached while the
		// panel is hidden, this normally opens it.
		this.isNotifyAdapter = false;
		
		int p = Integer.parseInt(v.getTag().toString());
		View recordView =  ((View)(v.getParent()).getParent()).findViewById(R.id.layout_distribute_record);
		int pIndex = iList.indexOf(p);
		
		if(recordView.isShown())
		{
			recordView.setVisibility(View.GONE);
			setFootPrint((ImageView)v,R.drawable.footprint_expand);
			
			if(pIndex != -1)
			{
				iList.remove(pIndex);
			}
		}
		else
		{
			recordView.setVisibility(View.VISIBLE);
			ImageView fPrintView = (ImageView)v;
			setFootPrint(fPrintView,R.drawable.footprint_collapse);
			
		  if(pIndex == -1)
			{
				iList.add(p);
			}
		}
		
		//设置分销记录信息
		if(data != null)
		{
			// Each record becomes a numbered block. For example, a record with time T, channel C,
			// brower 3 and distri 1 gives "1、T 分享到 C;" then an indented line "已阅读次数：3 带来电话：1" and
			// a blank line.
			List<ContentValues> contentValues = CWebData.convertResponseData2ContentValues(data);
			String recordInfo = "";
			if(contentValues != null && contentValues.size() > 0)
			{
				for(int i = 0;i<contentValues.size();i++)
				{
					ContentValues contentValue = contentValues.get(i);
					String channel = VerificationUtil.replaceNullStr(contentValue.getAsString("f_channel"));
					String distTime = VerificationUtil.replaceNullStr(contentValue.getAsString("f_distTime"));
					String brower = VerificationUtil.replaceNullStr(contentValue.getAsString("f_brower"));
					String distri = VerificationUtil.replaceNullStr(contentValue.getAsString("f_distri"));
					
    				recordInfo += (i+1) + "、" ;
			    recordInfo += distTime + " 分享到 " + channel + ";\n" ;
			    recordInfo += "\t     已阅读次数：" + brower + " 带来电话："+ distri + "\n\n";
				}
			}
			
			TextView textView = (TextView) recordView.findViewById(R.id.tv_distribute_record);
			if(textView != null)
			{
				// An empty result list leaves recordInfo empty, so the panel shows the no-record
				// text instead of a blank area.
				if(VerificationUtil.verificationIsEmptyStr(recordInfo))
				{
					recordInfo = "暂无记录";
				}
				textView.setText(recordInfo);
			}
		}
	}
	
	/**
	 * 搜索分销记录
	 */
	private void searchDisRecord(View v)
	{
		// Checking here avoids creating the task and its progress dialog while offline; the task
		// checks again in the background.
		if(NetUtil.isNetConnected(mContext))
		{
			GetDisRecordtAsyncTask task = new GetDisRecordtAsyncTask(mContext, v);
			task.execute();
		}
		else
		{
			T.showShort(mContext, "无可用的网络");
		}
	}
	
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		// A null observer is ignored instead of being passed to BaseAdapter.
		if(observer != null)
		{
			super.unregisterDataSetObserver(observer);
		}
	}
	
	/**
	 * 获取分销记录
	 */
	private class GetDisRecordtAsyncTask extends AsyncTask<Integer, Integer, ResponseData>
	{
		Context mContext;
		ProgressDialog mDlg;
		View view;

		//构造函数
		public GetDisRecordtAsyncTask(Context context,View v)
		{
			this.mContext = context;
			// The dialog is owned by the parent activity of the context, so the context must be an
			// Activity that is hosted in a parent activity.
			mDlg = new ProgressDialog(((Activity)context).getParent());
			this.view = v;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			mDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mDlg.setMessage("加载中,请稍候...");
			mDlg.setIndeterminate(false);
			mDlg.show();
		}

		@SuppressLint("NewApi")
		@Override
		protected ResponseData doInBackground(Integer... params) {
			if(!NetUtil.isNetConnected(mContext))
			{
				// Offline gives a failed ResponseData carrying the message, while a failed request
				// gives null; onPostExecute shows a different toast for each.
				return new ResponseData(0, "无可用的网络");
			}
			else
			{
				RequestData requestData = new RequestData();
				requestData.setModule("discover");
				requestData.setMethodName("findZzDmDistributeRecord");

				LinkedHashMap<String,Object> parameterMap = new LinkedHashMap<String,Object>();
				parameterMap.put("dmId", dmId);

				requestData.setParameterMap(parameterMap);

				ResponseData data = null;

				try {
					// Any exception from the post is only logged, and null is returned.
					data = Send2Web.httpPostJson(HttpUtils.SERVER_PATH, requestData);
				} catch (Exception e) {
					L.e(TAG,e.toString());
				}

				return data;
			}
  	}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(ResponseData data) {
			super.onPostExecute(data);

			if(mDlg.isShowing())
			  	  {
					  mDlg.dismiss();
				  }

			if(data == null)
			{
				L.e("连接服务器失败");
				T.showLong(mContext, "连接服务器失败");
			}
			else if(!data.isSuccess())
			{
				L.e(TAG,data.getFMessage());
				T.showLong(mContext, data.getFMessage());
			}
			else
			{
				//设置分销记录信息
				setDisRecord(view,data);
			}
		}
	}
	
	/**
	 * 新增分销记录
	 */
	private class AddDisRecordAsyncTask extends AsyncTask<Integer, Integer, ResponseData>
	{
		Context mContext;
		ProgressDialog mDlg;
		View v;
		HashMap<String,Object> mMap;

		//构造函数
		public AddDisRecordAsyncTask(Context context,View view,HashMap<String,Object> map)
		{
			this.mContext = context;
			mDlg = new ProgressDialog(context);
			this.v = view;
			this.mMap = map;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@SuppressLint("NewApi")
		@Override
		protected ResponseData doInBackground(Integer... params) {
			if(!NetUtil.isNetConnected(mContext))
			{
				return new ResponseData(0, "无可用的网络");
			}
			else
			{
				RequestData requestData = new RequestData();
				requestData.setModule("discover");
				requestData.setMethodName("insertZzDmDistribute");

				LinkedHashMap<String,Object> parameterMap = new LinkedHashMap<String,Object>();
				// channel and disId come from the platform's share parameters saved in objMap; the
				// account id comes from the application's settings helper.
				parameterMap.put("acc_id", PushApplication.getInstance().getSpUtil().getId());
				parameterMap.put("dmId", dmId);
				parameterMap.put("channel","" + mMap.get("channel"));
				parameterMap.put("disId",mMap.get("disId"));

				requestData.setParameterMap(parameterMap);

				ResponseData data = null;

				try {
					data = Send2Web.httpPostJson(HttpUtils.SERVER_PATH, requestData);
				} catch (Exception e) {
					L.e(TAG,e.toString());
				}

				return data;
			}
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(ResponseData data) {
			super.onPostExecute(data);

			// This dialog is created but never shown in this task, so the dismiss branch does not
			// run.
			if(mDlg.isShowing())
	  {
	   mDlg.dismiss();
	  }

			if(data == null)
			{
				L.e("连接服务器失败");
				T.showLong(mContext, "连接服务器失败");
			}
			else if(!data.isSuccess())
			{
				L.e(TAG,data.getFMessage());
				T.showLong(mContext, data.getFMessage());
			}
			else
			{
				//刷新数据
				refreshRecord(Integer.parseInt(v.getTag().toString()),1);
			}
		}
	}
	
	/**
	 * View
	 */
	class ViewHolder{
		ImageView dmImgView; // 单页图片
		TextView nameView; // 名字
		TextView themeView; // 标题
		TextView issueTimeView; // 发布时间
		TextView distriView; // 分销存活数（次）
		TextView browerView; // 浏览次数
		TextView recordView; // 分销记录
		ImageView footPrintView;  // 足印（查看分销记录）
		Button distributeBtnView; // 分销 按钮
		ImageView distributeArrowView; // 分销箭头
		View recordLayoutView; // 分销记录窗口 layout
		ImageView noReadView; // 标识单页未读
	}

}
