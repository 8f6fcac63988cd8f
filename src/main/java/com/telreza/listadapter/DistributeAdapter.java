/*
 * Binds a list of distribution entities to ListView rows, each showing an image, text and counts,
 * plus a collapsible panel of share records. getView gives each row the view id position + 1000,
 * and the image-load callback and refreshRecord use that id to find the row again later. Expanded
 * positions are kept in iList: tapping the footprint icon either collapses the panel or fetches
 * records through GetDisRecordtAsyncTask, and setDisRecord then renders them and records the
 * position. Tapping the distribute button compares the summed distri counts with a limit and
 * either opens a popup leading to AuthActivity or hands the click to an outside listener.
 * showShare builds a share sheet whose callback submits a record through AddDisRecordAsyncTask,
 * and on success refreshRecord updates the counts.
 */
package com.telreza.listadapter;

import android.annotation.SuppressLint;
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
import com.telreza.fxb.DmDistributeActivity;
import com.homelink.kxd.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DistributeAdapter extends BaseAdapter implements
		View.OnClickListener {
	private static final String TAG = DistributeAdapter.class.getSimpleName(); 
	private Context mContext;
	private ArrayList<DistributeEntity> mDistributeEntityList;
	private ListView mListView;
	private LayoutInflater mInflater;
	/**
	 * Holds list positions, not entity ids, of rows whose record panel is open; each add checks
	 * indexOf first, so a position appears at most once.
	 */
	private List<Integer> iList = new ArrayList<Integer>();
	private SyncImageLoader mSyncImageLoader;
	private OnekeyShare oks;
	private BitmapFactory.Options options;
	/**
	 * Overwritten by every onClick with the tapped entity's dmID; both async tasks read this field
	 * inside doInBackground instead of capturing it, so they send whatever the latest click
	 * stored.
	 */
	private String premisesDmId;
	/**
	 * refreshRecord and setDisRecord reset this to false, so redraws they trigger keep the panels
	 * listed in iList open.
	 */
	private boolean isNotifyAdapter = false;		// 标识getView()中是否需要清空iList中记录的展开位置
	/**
	 * Receives the share parameters under the key "shareData" in the share callback, which then
	 * passes that map to AddDisRecordAsyncTask.
	 */
	final Map<String, Object> objMap = new HashMap<String, Object>();
	/**
	 * Compared in onClick with getHasPfCount; -1 skips the check entirely.
	 */
	private int mPfLimitCount=-1;					//默认没有限制
	private View.OnClickListener onShareClickListener;				//分享点击事件
	
	/**
	 * The list is stored by reference, so refreshRecord's changes to distri land in the caller's
	 * list too.
	 */
	public DistributeAdapter(Context context,
			ArrayList<DistributeEntity> distributeEntityList, ListView listView,
			SyncImageLoader syncImageLoader, LayoutInflater inflater,int pfLimitCount,View.OnClickListener onShareClickListener) {
		this.mContext = context;
		this.mSyncImageLoader = syncImageLoader;
		this.mDistributeEntityList = distributeEntityList;
		this.mListView = listView;
		this.mInflater = inflater;
		this.options = new BitmapFactory.Options();
		this.options.inSampleSize = 2;
		this.options.inPurgeable = true;
		this.mPfLimitCount = pfLimitCount;
		this.onShareClickListener = onShareClickListener;
	}

	public boolean isNotifyAdapter() {
		return isNotifyAdapter;
	}

	public void setNotifyAdapter(boolean isNotifyAdapter) {
		this.isNotifyAdapter = isNotifyAdapter;
	}

	/**
	 * New rows inflate the layout and look up their children once; recycled rows reuse the holder
	 * and reset panel visibility, either all collapsed when isNotifyAdapter is set or per position
	 * from iList.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DistributeEntity model = mDistributeEntityList.get(position);
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_dm_distribute,
					null, false);
			viewHolder = new ViewHolder();
			initView(position, convertView, viewHolder);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			// While the flag stays true, every recycled row's bind clears iList again, so all
			// panels collapse.
			if (this.isNotifyAdapter) {
				this.iList.clear();
				viewHolder.recordLayoutView.setVisibility(View.GONE);
				setFootPrint(viewHolder.footPrintView,
						R.drawable.footprint_expand);
			} else {
				if (this.iList.indexOf(position) == -1) {
					viewHolder.recordLayoutView.setVisibility(View.GONE);
					setFootPrint(viewHolder.footPrintView,
							R.drawable.footprint_expand);
				} else {
					viewHolder.recordLayoutView.setVisibility(View.VISIBLE);
					setFootPrint(viewHolder.footPrintView,
							R.drawable.footprint_collapse);
				}
			}
		}
		// onClick and showShare parse these tags back into the list position.
		viewHolder.footPrintView.setTag(position);
		viewHolder.distributeBtnView.setTag(position);
		// Row 3 gets id 1003; onImageLoad and refreshRecord call findViewById(p + 1000) to find
		// the row currently showing position p.
		convertView.setId(position + 1000);
		initListener(viewHolder);
		setInfo(position, model, viewHolder);
		return convertView;
	}

	/**
	 * 初始化View
	 * 
	 * @param position
	 * @param convertView
	 * @param viewHolder
	 */
	private void initView(int position, View convertView,
			ViewHolder viewHolder) {
		viewHolder.dmImgView = (ImageView) convertView
				.findViewById(R.id.iv_distribute_dmIcon);
		viewHolder.nameView = (TextView) convertView
				.findViewById(R.id.tv_distribute_dmName);
		viewHolder.themeView = (TextView) convertView
				.findViewById(R.id.tv_distribute_dmTheme);
		viewHolder.issueTimeView = (TextView) convertView
				.findViewById(R.id.tv_distribute_issueTime);
		viewHolder.distriView = (TextView) convertView
				.findViewById(R.id.tv_distribute_distriCount);
		viewHolder.browerView = (TextView) convertView
				.findViewById(R.id.tv_distribute_browseCount);
		viewHolder.recordView = (TextView) convertView
				.findViewById(R.id.tv_distribute_record);
		viewHolder.footPrintView = (ImageView) convertView
				.findViewById(R.id.ib_footprint);
		viewHolder.distributeBtnView = (Button) convertView
				.findViewById(R.id.btn_distribute);
		viewHolder.distributeArrowView = (ImageView) convertView
				.findViewById(R.id.iv_distribute);
		viewHolder.recordLayoutView = convertView
				.findViewById(R.id.layout_distribute_record);
		viewHolder.noReadView = (ImageView) convertView
				.findViewById(R.id.iv_dm_no_read);
		viewHolder.hlineView = convertView.findViewById(R.id.item_hline);
	}

	/**
	 * 初始化事件
	 * 
	 * @param viewHolder
	 */
	private void initListener(ViewHolder viewHolder) {
		viewHolder.footPrintView.setOnClickListener(this);
		viewHolder.distributeBtnView.setOnClickListener(this);
	}

	/**
	 * 设置信息显示
	 * 
	 * @param position
	 * @param model
	 * @param viewHolder
	 */
	private void setInfo(int position, DistributeEntity model,
			ViewHolder viewHolder) {
		// 判断是否为最后一行
		// The divider under the row is hidden for the last row only.
		viewHolder.hlineView.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);

		// 判断是否图片为空
		if (VerificationUtil.verificationIsEmptyStr(model.dmImgUrl)) {
			viewHolder.dmImgView.setImageDrawable(mContext.getResources()
					.getDrawable(R.drawable.empty_pic));
		} else {			
			// The placeholder goes in before the async load, so a recycled row doesn't keep the
			// previous entity's picture until the callback arrives.
			viewHolder.dmImgView.setImageDrawable(mContext.getResources()
					.getDrawable(R.drawable.empty_pic));
			// The load is keyed by position, and imageLoadListener maps that position back to a
			// row through the +1000 id.
			mSyncImageLoader.loadImage(position,
					(HttpUtils.WEB_PATH + model.dmImgUrl),
					imageLoadListener);
		}

		viewHolder.nameView.setText(model.name);
		viewHolder.themeView.setText(model.theme);
		// An isBrower of 0 shows the unread marker; any other value hides it.
		viewHolder.noReadView.setVisibility(model.isBrower == 0 ? View.VISIBLE
				: View.GONE);
		if (VerificationUtil.verificationIsEmptyStr(model.issueTime)) {
			viewHolder.issueTimeView.setVisibility(View.GONE);
		} else {
			viewHolder.issueTimeView.setVisibility(View.VISIBLE);
			viewHolder.issueTimeView.setText(model.issueTime + "   ");
		}
		// Appending "" turns the number into text; setText(int) would be read as a string resource
		// id.
		viewHolder.distriView.setText(model.distri + "");
		viewHolder.browerView.setText(model.brower + "");
		viewHolder.recordView.setText(model.record);
	}

	/**
	 * If the row for a position has been scrolled off and rebound, getView has already changed its
	 * id, so findViewById returns null and the result is dropped instead of landing on the wrong
	 * row.
	 */
	SyncImageLoader.OnImageLoadListener imageLoadListener = new SyncImageLoader.OnImageLoadListener() {

		@Override
		public void onImageLoad(Integer position, Drawable drawable) {

			View view = mListView.findViewById(position + 1000);
			if (view != null) {
				ImageView drImg = (ImageView) view
						.findViewById(R.id.iv_distribute_dmIcon);
				if (null != drImg && null != drawable) {
					// The drawable is passed to ImageUtil.zoomDrawable with 60, 60 before display.
					drImg.setImageDrawable(ImageUtil.zoomDrawable(drawable, 60, 60));
				}
			}

		}

		@Override
		public void onError(Integer position) {
			// A failed load puts the empty_pic placeholder back on the row, if it is still on
			// screen.
			View view = mListView.findViewById(position + 1000);
			if (view != null) {
				ImageView drImg = (ImageView) view
						.findViewById(R.id.iv_distribute_dmIcon);
				if (null != drImg) {
					drImg.setImageDrawable(mContext.getResources().getDrawable(
							R.drawable.empty_pic));
				}
			}
		}

	};

	@Override
	public int getCount() {
		return mDistributeEntityList.size();
	}

	@Override
	public Object getItem(int index) {
		// An index past the end yields null instead of throwing; a negative index still goes
		// straight to list.get.
		return index >= getCount() ? null : mDistributeEntityList.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	/**
	 * ViewHolder类
	 * 
	 */
	class ViewHolder {
		ImageView dmImgView;
		TextView nameView;
		TextView themeView;
		TextView issueTimeView;
		TextView distriView;
		TextView browerView;
		TextView recordView;
		ImageView footPrintView;
		Button distributeBtnView;
		ImageView distributeArrowView;
		View recordLayoutView;
		ImageView noReadView;
		View hlineView;
	}

	/**
	 * 得到已分享的数量
	 * @return
	 */
	private int getHasPfCount(){
		int totalPf=0;
		
		if(null!=this.mDistributeEntityList&&this.mDistributeEntityList.size()>0){
			for(DistributeEntity record:this.mDistributeEntityList){
				totalPf+=record.distri;
			}
			return totalPf;
		}
		return totalPf;
	}
	@Override
	public void onClick(View v) {

		// Both clickable views carry their position as a tag set in getView, so the tag always
		// parses to an int here.
		int p = Integer.parseInt(v.getTag().toString());
		DistributeEntity entity = mDistributeEntityList.get(p);
		premisesDmId = entity.dmID;
		switch (v.getId()) {
		case R.id.ib_footprint:

			// Relies on the icon sitting two levels below a view that contains
			// layout_distribute_record.
			View recordLayoutView = (View) v.getParent().getParent();
			recordLayoutView = recordLayoutView
					.findViewById(R.id.layout_distribute_record);
			int pIndex = this.iList.indexOf(p);
			// Collapsing is done locally; expanding goes through a network fetch, and the panel
			// opens and iList changes only after the fetch succeeds, in setDisRecord.
			if (recordLayoutView.isShown()) {
				recordLayoutView.setVisibility(View.GONE);
				this.setFootPrint((ImageView) v, R.drawable.footprint_expand);
				if (pIndex != -1) {
					iList.remove(pIndex);
				}
			} else {
				searchDisRecord(v);
			}
			break;
		case R.id.btn_distribute:
			// With a limit of 5 and distri totals of 5, the auth popup shows; a limit of -1 always
			// goes to sharing.
			if(this.getHasPfCount()>=this.mPfLimitCount&&this.mPfLimitCount!=-1){
				showGoAuthDlg(v);
			}else{
				// Swaps this adapter for the outside listener and fires it right away; later taps
				// on that button reach the outside listener directly until getView rebinds the row
				// and initListener sets this adapter again.
				v.setOnClickListener(this.onShareClickListener);
				v.performClick();
			}
			
			break;
		}
	}
	/*
	 * 显示去认证的对话框
	 */
	public void showGoAuthDlg(View parent){
		
		View dialogView=mInflater.inflate(R.layout.sub_no_auth_v3, null,false);
		ImageView iconView=(ImageView)dialogView.findViewById(R.id.iv_auth_tip);
		iconView.setImageResource(R.drawable.icon_default);
		final PopupWindow pw=new PopupWindow(dialogView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT,true);
		pw.setFocusable(true);
		
		View layout_no_auth=dialogView.findViewById(R.id.layout_no_auth);
		layout_no_auth.setVisibility(View.VISIBLE);
		
		Button btnOk=(Button)dialogView.findViewById(R.id.btn_auth);
		btnOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//跳入到认证中
				if (pw != null && pw.isShowing()) {
					pw.dismiss();
				}
				Intent pageIntent=new Intent(mContext,AuthActivity.class);
				pageIntent.putExtra("sourceActivity","dist");
				((DmDistributeActivity)mContext).getParent().startActivityForResult(pageIntent, 1001);
			}
		});
		Button btnCancel=(Button)dialogView.findViewById(R.id.btn_know);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (pw != null && pw.isShowing()) {
					pw.dismiss();
				}
			}
		});
		
		pw.showAtLocation(parent, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	public void handleActivityResult(int requestCode,int resultCode,Intent data){
		
	}
	
	/**
	 * Reads the row position from the button's tag and configures one OnekeyShare instance with
	 * the entity's theme, digest, image and a share link.
	 */
	public void showShare(View v) {
		int p = Integer.parseInt(v.getTag().toString());
		DistributeEntity entity = mDistributeEntityList.get(p);
		// 初始化分享SDK

		ShareSDK.initSDK(mContext, "YOUR_SHARESDK_APP_KEY");
		oks = new OnekeyShare();

		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		// Stays empty when no local file name can be derived from dmImgUrl, so the share sheet
		// then gets an empty image path.
		String nativeAbolutePath = "";
		String fileName = F.ConvertNetFileNameToNativeFileName(entity.dmImgUrl);
		if (!VerificationUtil.verificationIsEmptyStr(fileName))  {
			nativeAbolutePath = F.DM_PIC_PATH + fileName;
		}

		// The same link, carrying dmId, this device's id and its coordinate tag, serves as title
		// URL, content URL and site URL.
		String shareUrl = HttpUtils.WEB_PATH
				+ "/aewebcontrol/premise/dmShow.jsp?dmId=" + entity.dmID + "&mobileId="+PushApplication.getInstance().getSpUtil().getId()+"&coord="+PushApplication.getInstance().getSpUtil().getBaiduGpsTag();
		// 通知栏标题
		oks.setNotification(R.drawable.ic_launcher,
				mContext.getString(R.string.app_name));
		oks.setDisId(entity.disId);
		// 标题
		oks.setTitle(entity.theme);

		// 标题的网络链接
		oks.setTitleUrl(shareUrl);

		// 分享文本
		oks.setText(entity.degest);

		// 分享图片的本地绝对路径
		oks.setImagePath(nativeAbolutePath);

		// 网络链接
		oks.setUrl(shareUrl);

		// 评论
		oks.setComment(entity.theme);

		// 分享此内容的网站名称
		oks.setSite(mContext.getString(R.string.app_name));

		// 分享此内容的网站地址
		oks.setSiteUrl(shareUrl);

		// 隐藏短信平台
		oks.addHiddenPlatform(ShortMessage.NAME);

		// 分享完成后用于回调的View

		TextView callBackView = (TextView) ((View) v.getParent().getParent())
				.findViewById(R.id.tv_callback);
		// Tagging the callback view with the row position lets AddDisRecordAsyncTask find the
		// entity to update once the record is saved.
		callBackView.setTag(p);
		oks.setCallBackView(callBackView);
		oks.setmOnClickListener(onClickListener);
		// 自定义分享内容，并提交分享记录
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
			@Override
			public void onShare(Platform platform,
					Platform.ShareParams paramsToShare) {
				// AddDisRecordAsyncTask later reads the "channel" and "disId" entries from this
				// map.
				objMap.put("shareData", paramsToShare.toMap());
				// 新浪微博和腾讯微博在文本后附加链接
				if (SinaWeibo.NAME.equals(platform.getName())
						|| TencentWeibo.NAME.equals(platform.getName())) {
					// Weibo platforms get the link appended to the text; Renren instead gets the
					// full network image URL.
					paramsToShare.setText(paramsToShare.getText()
							+ paramsToShare.toMap().get("url"));
				} else if (Renren.NAME.equals(platform.getName())) {
					paramsToShare.setImageUrl(HttpUtils.WEB_PATH
							+ entity.dmImgUrl);
				}
				// Without a network connection the share still goes ahead, but no distribution
				// record is submitted.
				if (NetUtil.isNetConnected(mContext)) {
					AddDisRecordAsyncTask associateCusomerAsyncTask = new AddDisRecordAsyncTask(
							mContext,callBackView, (HashMap<String, Object>) objMap
									.get("shareData"));
					associateCusomerAsyncTask.execute();
				} else{
					T.showShort(mContext, "无可用的网络");
				}

			}

		});

		// 启动分享GUI
		oks.show(mContext);
	}

	/**
	 * Adds shareSuccCount to the entity's distri, redraws, and re-fetches the record panel if it
	 * is open so the new share appears in it.
	 */
	public void refreshRecord(int p, int shareSuccCount) {
		// Cleared so the notifyDataSetChanged redraw keeps open panels open instead of emptying
		// iList.
		this.isNotifyAdapter = false;
		DistributeEntity distributeEntity = mDistributeEntityList.get(p);
		distributeEntity.distri += shareSuccCount;

		notifyDataSetChanged();
		
		//分享记录已展开时，先收起再重新查询
		View convertView=this.mListView.findViewById(p+1000);
		if(convertView!=null){			
			ImageView footPrintView = (ImageView) convertView
			.findViewById(R.id.ib_footprint);
			View recordLayoutView =  convertView
			.findViewById(R.id.layout_distribute_record);
			int pIndex = this.iList.indexOf(p);
			if (recordLayoutView.isShown()) {
				recordLayoutView.setVisibility(View.GONE);
				this.setFootPrint(footPrintView, R.drawable.footprint_expand);
				if (pIndex != -1) {
					iList.remove(pIndex);
				}
				// The panel is hidden by now, so the simulated click takes onClick's expand branch
				// and fetches fresh records.
				footPrintView.performClick();
			} 
		}
		
		// 刷新数目
		 View rootView = (View) this.mListView.getParent();
	     if(rootView!=null){
	    	TextView pfTextView = (TextView) rootView				
				.findViewById(R.id.tv_premises_dm_pf);
	    	if(pfTextView!=null){
	    		String oriPfCountStr=pfTextView.getText().toString();
				if (VerificationUtil.verificationIsEmptyStr(oriPfCountStr)) {
					pfTextView.setText("1");
				} else if (VerificationUtil.verificationIsNumber(oriPfCountStr)) {
					pfTextView.setText(Integer.parseInt(oriPfCountStr) + 1 + "");
				}
	    	}
	       
	     }
	}

	// 传给分享界面的点击监听
	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			v.getId();
		}
	};

	private void setFootPrint(ImageView view, int drawableId) {
		if (view != null)
			view.setImageDrawable(mContext.getResources().getDrawable(
					drawableId));
	}

	/**
	 * Called only after a successful fetch, which starts only when the panel is hidden, so in
	 * practice it takes the expand branch: it shows the panel, switches the icon and adds the
	 * position to iList.
	 */
	private void setDisRecord(View v, ResponseData responseData) {
		this.isNotifyAdapter = false;
		int p = Integer.parseInt(v.getTag().toString());
		View recordLayoutView = (View) v.getParent().getParent();
		recordLayoutView = recordLayoutView
				.findViewById(R.id.layout_distribute_record);
		// 记录下打开的位置
		int pIndex = this.iList.indexOf(p);
		if (recordLayoutView.isShown()) {
			recordLayoutView.setVisibility(View.GONE);
			this.setFootPrint((ImageView) v, R.drawable.footprint_expand);
			if (pIndex != -1) {
				iList.remove(pIndex);
			}
		} else {
			recordLayoutView.setVisibility(View.VISIBLE);
			this.setFootPrint((ImageView) v, R.drawable.footprint_collapse);
			if (pIndex == -1) {
				iList.add(p);
			}
		}
		if (null != responseData) {

			List<ContentValues> contentValues = CWebData
					.convertResponseData2ContentValues(responseData);

			String recordInfo = "";
			if (null != contentValues && contentValues.size() > 0) {
				for (int i = 0; i < contentValues.size(); i++) {
					ContentValues contentValue = contentValues.get(i);
					String channel = VerificationUtil
							.replaceNullStr(contentValue
									.getAsString("f_channel"));
					String distTime = VerificationUtil
							.replaceNullStr(contentValue
									.getAsString("f_distTime"));
					String brower = VerificationUtil
							.replaceNullStr(contentValue
									.getAsString("f_brower"));
					String distri = VerificationUtil
							.replaceNullStr(contentValue
									.getAsString("f_distri"));

					// A row with time T, channel X, brower 3 and distri 1 renders as "1、T 分享到 X;"
					// followed by a line with 3 reads and 1 call; rows are numbered from 1.
					recordInfo += (i + 1) + "、" + distTime + " 分享到 "
							+ channel + ";\n" + "\t     已阅读次数：" + brower
							+ " 带来电话：" + distri + "\n\n";
				}
			}

			TextView textView = (TextView) recordLayoutView
					.findViewById(R.id.tv_distribute_record);
			if (null != textView) {
				// An empty response, or one with no rows, shows "暂无记录" instead of a blank panel.
				if (VerificationUtil.verificationIsEmptyStr(recordInfo)) {
					recordInfo = "暂无记录";
				}
				textView.setText(recordInfo);
			}

		}

	}

	/**
	 * 查询分享记录
	 */
	private void searchDisRecord(View v) {
		// Checked before starting the task so no progress dialog appears when offline.
		if (NetUtil.isNetConnected(mContext)) {
			GetDisRecordtAsyncTask getDisRecordtAsyncTask = new GetDisRecordtAsyncTask(
					mContext, v);
			getDisRecordtAsyncTask.execute();
		} else {
			T.showShort(mContext, "无可用的网络");
		}
	}

	/**
	 * Shows a spinner during the request, posts the premises module's findBrokerDmDistribute with
	 * the account id and premisesDmId, and on success passes the tapped icon and the response to
	 * setDisRecord.
	 */
	private class GetDisRecordtAsyncTask extends
	AsyncTask<Integer, Integer, ResponseData> {
		Context mContext;
		ProgressDialog mDlg;
		View view;

		public GetDisRecordtAsyncTask(Context context, View v) {
			this.mContext = context;
			mDlg = new ProgressDialog(context);
			view = v;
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
			ResponseData responseData = null;

			// Re-checked on the background thread because connectivity may change after
			// searchDisRecord's check.
			if (!NetUtil.isNetConnected(mContext)) {
				responseData = new ResponseData(0, "无可用的网络");
			} else {
				RequestData requestData = new RequestData();
				requestData.setModule("premises");
				requestData.setMethodName("findBrokerDmDistribute");
				LinkedHashMap<String, Object> parameterMap = new LinkedHashMap<String, Object>();
				parameterMap.put("acc_id", PushApplication.getInstance().getSpUtil().getId());
				parameterMap.put("premisesDmId", premisesDmId);
				requestData.setParameterMap(parameterMap);

				try {
					responseData = Send2Web
							.httpPostJson(HttpUtils.SERVER_PATH,
									requestData);
				} catch (Exception e) {
					// An exception leaves responseData null, which onPostExecute reports as a
					// failed server connection.
					L.e(TAG, e.toString());
				}
			}

			return responseData;
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(ResponseData responseData) {
			super.onPostExecute(responseData);

			// The dialog is dismissed before any result handling, so it closes on success and on
			// failure alike.
			if (mDlg.isShowing()) {
				mDlg.dismiss();
			}

			if (responseData == null) {
				L.e("连接服务器失败");
				T.showLong(mContext, "连接服务器失败");
			} else if (!responseData.isSuccess()) {
				L.e(TAG, responseData.getFMessage());
				T.showLong(mContext, responseData.getFMessage());
			} else {
				setDisRecord(view, responseData);
			}
		}

	}
	
	
	/**
	 * 提交分享记录
	 */
	private class AddDisRecordAsyncTask extends
	AsyncTask<Integer, Integer, ResponseData> {
		Context mContext;
		ProgressDialog mDlg;
		View v;
		HashMap<String, Object> mMap;
		public AddDisRecordAsyncTask(Context context, View view,HashMap<String, Object> map) {
			this.mContext = context;
			mDlg = new ProgressDialog(context);
			v=view;
			mMap=map;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@SuppressLint("NewApi")
		@Override
		protected ResponseData doInBackground(Integer... params) {
			ResponseData responseData = null;

			if (!NetUtil.isNetConnected(mContext)) {
				responseData = new ResponseData(0, "无可用的网络");
			} else {
				RequestData requestData = new RequestData();
				requestData.setModule("premises");
				requestData.setMethodName("insertBrokerDmDistribute");
				LinkedHashMap<String, Object> parameterMap = new LinkedHashMap<String, Object>();
				parameterMap.put("acc_id", PushApplication.getInstance().getSpUtil().getId());
				parameterMap.put("premisesDmId", premisesDmId);
				// The channel value is turned into text; a missing entry becomes "null".
				parameterMap.put("channel", mMap.get("channel")+"");
				parameterMap.put("disId", mMap.get("disId"));
				requestData.setParameterMap(parameterMap);

				try {
					responseData = Send2Web
							.httpPostJson(HttpUtils.SERVER_PATH,
									requestData);
				} catch (Exception e) {
					L.e(TAG, e.toString());
				}
			}

			return responseData;
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(ResponseData responseData) {
			super.onPostExecute(responseData);

			if (mDlg.isShowing()) {
				mDlg.dismiss();
			}

			if (responseData == null) {
				L.e("连接服务器失败");
				T.showLong(mContext, "连接服务器失败");
			} else if (!responseData.isSuccess()) {
				L.e(TAG, responseData.getFMessage());
				T.showLong(mContext, responseData.getFMessage());
			} else {
				// v is the callback TextView that showShare tagged with the row position, so only
				// that entity's distri goes up, by one.
				refreshRecord(Integer.parseInt(v.getTag().toString()), 1);
			}
		}

	}
	/*
	 * 忽略为null的observer，不传给父类
	 */
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}
	
}
