/*
 * Feeds ActivityEntity records into a ListView as rows with title, issue time, detail, validity
 * period and a picture read from local storage by the last segment of the record's image URL.
 * getView fills only rows whose entity uses the list_item_activity layout and caches the looked-up
 * views in a ViewHolder on the view tag. showDownloadDlg is a separate entry point. It asks for
 * confirmation, hands the entity's file to the system DownloadManager and records the returned
 * download id in shared preferences.
 */
package com.telreza.listadapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.telreza.ae.mobile.HttpUtils;
import com.telreza.common.util.F;
import com.telreza.common.util.ImageUtil;
import com.telreza.common.util.L;
import com.telreza.common.util.SharePreferenceUtil;
import com.homelink.kxd.R;

import java.util.ArrayList;

public class ActivityAdapter implements ListAdapter {
	TextView tView;
	private Context ctx;
	private ArrayList<ActivityEntity> coll;
	private int mScreenWidth;

	public ActivityAdapter(Context context, ArrayList<ActivityEntity> coll, int screenWidth) {
		ctx = context;
		this.coll = coll;
		mScreenWidth = screenWidth;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	@Override
	public int getCount() {
		return coll.size();
	}

	@Override
	public Object getItem(int position) {
		return coll.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Each position is its own view type, and getViewTypeCount returns the list size to match.
		// Because ListView recycles views only within a type, a convertView passed back here was
		// built for this same position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ActivityEntity entity = coll.get(position);
		int layoutID = entity.layoutID;
		
		if (layoutID == R.layout.list_item_activity) {
			ViewHolder holder = null;

			if (convertView == null) {
				LinearLayout ll = new LinearLayout(ctx);
			    LayoutInflater vi = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// With attachToRoot true, inflate returns the new LinearLayout wrapper rather than
				// the layout's own root, so the row view is that wrapper and findViewById searches
				// down into the inflated content.
				convertView = vi.inflate(layoutID,ll,true);
				holder = new ViewHolder();
				initView(entity, convertView, holder);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			setInfo(entity, holder);
			initListener(entity, holder);

		} 
		// For any other layoutID nothing is built, and convertView is returned exactly as it was
		// passed in.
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
		return false;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver paramDataSetObserver) {}

	@Override
	public void unregisterDataSetObserver(DataSetObserver paramDataSetObserver) {}

	class ViewHolder {
		TextView titleTextView;
		TextView timeTextView;
		TextView detailTextView;
		TextView activityTimeTextView;
		ImageView imageView;
	}
	
	private void initView(final ActivityEntity entity, View convertView, ViewHolder holder) {
		holder.imageView = (ImageView)convertView.findViewById(R.id.img_activity);
		holder.titleTextView = (TextView)convertView.findViewById(R.id.tv_title);
		holder.timeTextView = (TextView)convertView.findViewById(R.id.tv_time);
		holder.detailTextView = (TextView)convertView.findViewById(R.id.tv_detail);
		holder.activityTimeTextView = (TextView)convertView.findViewById(R.id.tv_activity_time);
	}

	private void setInfo(ActivityEntity entity, ViewHolder holder){
		holder.titleTextView.setText(entity.title);
		holder.timeTextView.setText(entity.issueTime);
		holder.detailTextView.setText(entity.detail);
		holder.activityTimeTextView.setText(entity.validTime);
		
		try{
			// Only the part after the last slash is used: an imageUrl of "pic/2/a.jpg" loads
			// F.BUILDING_PIC_PATH + "a.jpg". A null imageUrl throws here and ends in the Exception
			// handler.
			String filePaths[] = entity.imageUrl.split("/");
			if(filePaths.length > 0){
				BitmapFactory.Options bmOptions = new BitmapFactory.Options();
				// A sample size of 2 decodes at half width and half height, a quarter of the
				// pixels, before the result is scaled.
				bmOptions.inSampleSize = 2;
				bmOptions.inPurgeable = true;

				Bitmap bitmap = BitmapFactory.decodeFile(F.BUILDING_PIC_PATH  + filePaths[filePaths.length - 1],bmOptions);
				// decodeFile returns null when the file is missing or cannot be decoded, and the
				// ImageView then keeps whatever it showed before.
				if(bitmap != null){
					// Both target sizes are the screen width less 60, so a width of 720 gives 660
					// by 660.
					holder.imageView.setImageBitmap(ImageUtil.zoomPic(bitmap, mScreenWidth - 60, mScreenWidth - 60));
				}
			}
		}catch(OutOfMemoryError e){
			// An OutOfMemoryError while decoding or scaling is logged, and the row is left without
			// a new image instead of ending the app.
			L.e("内存不足");
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void initListener(final ActivityEntity entity, ViewHolder holder) {
	}
	
	//显示下载信息框
	public void showDownloadDlg(View v, final ActivityEntity entity){
		// The remote URL is WEB_PATH plus the entity's relative fileUrl, and the local file name
		// is derived from that same URL.
		final String apkUrl = HttpUtils.WEB_PATH + entity.fileUrl;
		final String fileName = F.ConvertNetFileNameToNativeFileName(apkUrl);
		
		Dialog albumDlg = new AlertDialog.Builder(ctx)
				.setMessage("点击下载。建议您在wifi环境下下载。")
				.setPositiveButton("下载", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						DownloadManager downloadManager = (DownloadManager)ctx.getSystemService(Context.DOWNLOAD_SERVICE);
						DownloadManager.Request reqeust = new DownloadManager.Request(Uri.parse(apkUrl));
						// The file is saved under KXD/Download in public external storage with the
						// converted local name, while the notification title uses entity.fileName.
						reqeust.setDestinationInExternalPublicDir("KXD/Download", fileName);
						reqeust.setTitle(entity.fileName);
						reqeust.setDescription("下载中");
						
						long downloadId = downloadManager.enqueue(reqeust);
						
						//记录zipid
						SharePreferenceUtil spUtil = new SharePreferenceUtil(ctx, "download_id_sp");
						// Pairs the id returned by enqueue with the local file name in the
						// download_id_sp preferences.
						spUtil.addBuildingListZipId(downloadId, F.ConvertNetFileNameToNativeFileName(apkUrl));
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				})
				.create();
			albumDlg.show();
	}
}
