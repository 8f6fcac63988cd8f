/*
 * Binds a list of BuildingEntity rows into building list items. getView inflates a row once and
 * keeps its child views in a ViewHolder stored as the view tag. setInfo then fills the texts, the
 * sale-status and offline icons, and a picture decoded from the local building picture folder.
 * initListener wires the download button and starts a DistanceAsyncTask, which waits in the
 * background for a stored own location and then writes the formatted distance into the row. The
 * download button opens a dialog that queues the building's zip with the system DownloadManager
 * and records the download id in shared preferences.
 */
package com.telreza.listadapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.telreza.ae.mobile.HttpUtils;
import com.telreza.bean.CNativeData;
import com.telreza.common.util.F;
import com.telreza.common.util.L;
import com.telreza.common.util.SharePreferenceUtil;
import com.download.CompleteReceiver;
import com.homelink.kxd.R;

import java.io.File;
import java.util.ArrayList;

//楼盘列表适配器
public class BuildingAdapter_NoUse implements ListAdapter {

	TextView tView;
	private Context ctx;
	/**
	 * Backing list, kept by reference from the constructor, so getCount and getView read whatever
	 * the caller's list holds at call time.
	 */
	private ArrayList<BuildingEntity> coll;
	private CompleteReceiver completeReceiver;

	public BuildingAdapter_NoUse(Context ctx, ArrayList<BuildingEntity> coll, CompleteReceiver complRecv) {
		this.ctx = ctx;
		this.coll = coll;
		this.completeReceiver = complRecv;
	}
	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	public int getCount() {
		return coll.size();
	}

	public Object getItem(int position) {
		return coll.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Every position reports its own view type, matching getViewTypeCount returning the list size,
	 * so the list only hands back a recycled row that was built for that same position.
	 */
	public int getItemViewType(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final BuildingEntity entity = coll.get(position);
		// Only rows whose layoutID is list_item_building are built and bound; for any other id the
		// convertView passed in is returned unchanged.
		int itemLayout = entity.layoutID;
		if(itemLayout == R.layout.list_item_building)
		{
			ViewHolder viewHolder = null;
			if (convertView == null)
            {
				LinearLayout lay = new LinearLayout(ctx);
				// With attachToRoot true, inflate returns the new LinearLayout, so the row is the
				// item layout wrapped in it, and initView's findViewById calls search through that
				// wrapper.
				convertView = ((LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(itemLayout, lay, true);
				viewHolder = new ViewHolder();
				// Child lookups run once per inflated row; recycled rows reuse the holder from the
				// tag and skip them.
				initView(entity, convertView, viewHolder);
				convertView.setTag(viewHolder);
            }
            else
            {
                viewHolder = (ViewHolder) convertView.getTag();
            }
			// Binding runs for new and recycled rows alike, so every getView rewrites the texts
			// and starts a fresh distance task.
			setInfo(entity, viewHolder);
			initListener(entity, viewHolder);
		}
		return convertView;
	}

	@Override
	public int getViewTypeCount() {
		return coll.size();
	}
	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isEmpty() {
		// Reports non-empty even when coll has no items.
		return false;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {

	}
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	}
	
	/**
	 * 初始化itemView空间
	 * @param convertView
	 * @param viewHolder
	 */
	private void initView(BuildingEntity entity, View convertView, ViewHolder viewHolder)
	{
		viewHolder.buildingImageView = (ImageView) convertView.findViewById(R.id.imageView_building);
		viewHolder.tagImageView = (ImageView) convertView.findViewById(R.id.imageView_tag);
		viewHolder.onlineImageView = (ImageView) convertView.findViewById(R.id.imageView_online);
		viewHolder.hasVideoImageView = (ImageView) convertView.findViewById(R.id.imageView_video);
		viewHolder.houseNameTextView = (TextView) convertView.findViewById(R.id.tv_houseName);
		viewHolder.distanceTextView = (TextView) convertView.findViewById(R.id.tv_distance);
		viewHolder.favourableTextView = (TextView) convertView.findViewById(R.id.tv_favourable);
		viewHolder.deadlinesTextView = (TextView) convertView.findViewById(R.id.tv_deadlines);
		viewHolder.phoneTextView = (TextView) convertView.findViewById(R.id.tv_phone);
		viewHolder.downloadButton = (Button) convertView.findViewById(R.id.btn_download);
	}
	
	/**
	 * 设置itemView各控件信息
	 * @param entity
	 * @param viewHolder
	 */
	private void setInfo(BuildingEntity entity, ViewHolder viewHolder)
	{
		viewHolder.houseNameTextView.setText(entity.houseName);
		// Hidden but still taking space until DistanceAsyncTask posts a non-empty distance and
		// makes it visible.
		viewHolder.distanceTextView.setVisibility(View.INVISIBLE);
		
		viewHolder.favourableTextView.setText(entity.discount);
		viewHolder.phoneTextView.setText(entity.price + "元/平  " + entity.propertyName);
		String strDateType = null;
		// dateType "0" picks the first label and any other value the second; the label is then
		// followed by entity.address.
		if(entity.dateType.equals("0"))
			strDateType = "认购截止";
		else
			strDateType = "签约截止";
		viewHolder.deadlinesTextView.setText(strDateType + ": " + entity.address);
		// The icon is swapped only for offline buildings; online ones keep the layout's default
		// image.
		if(entity.bOnline == false)
			viewHolder.onlineImageView.setImageDrawable(this.ctx.getResources().getDrawable(R.drawable.icon_offline));
		
		// saleTag must equal one of four exact strings to set a tag icon; any other value leaves
		// the image as it is.
		if(entity.saleTag.equals("首次开盘")) 
			viewHolder.tagImageView.setImageDrawable(this.ctx.getResources().getDrawable(R.drawable.icon_building_new));
		else if(entity.saleTag.equals("在售"))
			viewHolder.tagImageView.setImageDrawable(this.ctx.getResources().getDrawable(R.drawable.icon_building_saling));
		else if(entity.saleTag.equals("售罄"))
			viewHolder.tagImageView.setImageDrawable(this.ctx.getResources().getDrawable(R.drawable.icon_building_saled));
		else if(entity.saleTag.equals("待售"))
			viewHolder.tagImageView.setImageDrawable(this.ctx.getResources().getDrawable(R.drawable.icon_building_sale));

		try {
			// Only the last path segment names the cached file, e.g. "pics/a/b.jpg" gives "b.jpg";
			// "/" splits to an empty array, which the length check skips.
			String[] splitStrings = entity.imageBuildingId.split("/");
			if(splitStrings.length > 0)
			{
				BitmapFactory.Options options = new BitmapFactory.Options(); 
				// A sample size of 2 decodes at half width and half height, a quarter of the
				// pixels.
				options.inSampleSize = 2;
				options.inPurgeable = true;
				Bitmap bm = BitmapFactory.decodeFile(F.BUILDING_PIC_PATH+splitStrings[splitStrings.length-1], options);
				// decodeFile returns null when the file is absent or cannot be decoded, and the
				// image view then keeps its current picture.
				if(bm != null)
					viewHolder.buildingImageView.setImageBitmap(bm);
			}
		}catch(OutOfMemoryError e){
			String string = new String("内存不足");
			L.e(string);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A zip already present in the download folder hides the button, since there is nothing
		// left to fetch.
		if(isExistNativeZip(entity.fileUrl)){
			viewHolder.downloadButton.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * 设置按钮事件监听器
	 * 和异步操作
	 * @param entity
	 * @param viewHolder
	 */
	private void initListener(final BuildingEntity entity, ViewHolder viewHolder)
	{
		// setOnClickListener replaces the previous listener, so after recycling a click acts on
		// the entity bound most recently.
		viewHolder.downloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDownloadDlg(v, entity);
			}
		});
		
		//计算距离
		String[] splitStrings = entity.gps.split(",");
		if(splitStrings.length == 2)
		{
			double lat = Double.valueOf(splitStrings[0]);
			double lng = Double.valueOf(splitStrings[1]);
			//在异步任务中读取自己的gps，然后算出距离
			DistanceAsyncTask distanceAsyncTask = new DistanceAsyncTask(this.ctx, viewHolder.distanceTextView);
			distanceAsyncTask.execute(lat, lng);
		}
	}
	

	
	public void showDownloadDlg(View v, final BuildingEntity entity){
		// The download URL is WEB_PATH followed by the entity's relative fileUrl, and the local
		// file name is derived from that full URL.
		final String apkUrl = HttpUtils.WEB_PATH + entity.fileUrl;
		final String fileName = F.ConvertNetFileNameToNativeFileName(apkUrl);
		Dialog dialog = new AlertDialog.Builder(ctx)
                .setMessage("点击下载楼盘全部图片，以便离线时查看。建议您在wifi环境下下载。")
				.setPositiveButton("下载", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
			            DownloadManager downloadManager = (DownloadManager) ctx.getSystemService(Context.DOWNLOAD_SERVICE);
			            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(apkUrl));
			            // The file goes under the public external directory "KXD/Download" with
			            // the derived name.
			            request.setDestinationInExternalPublicDir("KXD/Download", fileName);
			            // 设置一些基本显示信息
			            request.setTitle(entity.houseName+"资源包");
			            request.setDescription("下载中");
			            // enqueue returns an id right away; the transfer then runs in the system
			            // download service after the dialog closes.
			            long id = downloadManager.enqueue(request);
			            //保存下载id到本地
				        SharePreferenceUtil spUtil = new SharePreferenceUtil(ctx, "download_id_sp");
				        // Stores the enqueue id together with the native file name in the
				        // "download_id_sp" preferences.
				        spUtil.addBuildingListZipId(id, F.ConvertNetFileNameToNativeFileName(apkUrl));

						
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						
					}
				}).create();
		dialog.show();
		
	}
	
	private boolean isExistNativeZip(String fileUrl){
		// Checks F.DOWNLOAD_PATH for the name converted from fileUrl alone.
		File file = new File(F.DOWNLOAD_PATH + F.ConvertNetFileNameToNativeFileName(fileUrl));
		return file.exists();
	}

	
	/**
	 * Caches one row's child views so that binding never repeats findViewById.
	 */
	class ViewHolder
	{
		ImageView buildingImageView;
		ImageView tagImageView;
		ImageView onlineImageView;
		ImageView hasVideoImageView;
		
		TextView distanceTextView;
		TextView deadlinesTextView;
		TextView favourableTextView;
		TextView houseNameTextView;
		TextView phoneTextView;
		
		Button downloadButton;
	}
	
	/**
	 * 开启异步任务 计算距离 
	 *
	 */
	private class DistanceAsyncTask extends AsyncTask<Double, Double, String >
	{
		Context mContext;
		TextView distanceTextView;
	    public DistanceAsyncTask(Context context, TextView disTextView){
	    	mContext = context;
	    	this.distanceTextView = disTextView;
	    }
	    
		@SuppressLint("NewApi")
		@Override
		protected String doInBackground(Double... params) {
			SharePreferenceUtil sp = new SharePreferenceUtil(mContext);

			// Polls the stored location every second while it is empty, so the task finishes only
			// once a location has been saved.
			while(true){
				String gps = sp.getBaiduGpsTag();
				if(gps.length() > 0){
					// The stored own location uses "lat:lng" with a colon, unlike the comma form
					// of entity.gps.
					String[] splitStr = gps.split(":");
					if(splitStr.length == 2 && params.length == 2){
						//去读取自己的gps，然后算出距离
						double distance = CNativeData.getGpsDistance(Double.valueOf(splitStr[0]),
								Double.valueOf(splitStr[1]), params[0], params[1]);
						return  CNativeData.convertDouble2StringDistance(distance);
					}
				}
				else{
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		
		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(String distance) {
			super.onPostExecute(distance);
			// A null or empty result leaves the distance view invisible.
			if (distance != null && !distance.isEmpty()) {
				distanceTextView.setText(distance);
				distanceTextView.setVisibility(View.VISIBLE);
			}
		}
	}

}
