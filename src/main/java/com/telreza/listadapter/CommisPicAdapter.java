/*
 * Grid adapter over ContentValues rows, each with a "commPixId" and a "picUrl". Each cell shows
 * the picture cached under F.COMMIS_PIC_PATH, scaled to a square a quarter of the screen width
 * wide, or the add5 drawable when none is cached. The image view is tagged with the row's id and
 * local path so that the one shared click listener can tell cells apart. The static loadPicToLocal
 * fills that cache using the same last-segment file naming that setInfo reads.
 */
package com.telreza.listadapter;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.telreza.ae.mobile.HttpUtils;
import com.telreza.common.util.F;
import com.telreza.common.util.ImageUtil;
import com.telreza.common.util.L;
import com.telreza.common.util.VerificationUtil;
import com.homelink.kxd.R;
import com.img.task.PicUtil;

import java.io.File;
import java.util.List;

public class CommisPicAdapter extends BaseAdapter {
	private static final String TAG = CommisPicAdapter.class.getSimpleName();
	/**
	 * setTag(int, Object) needs a key that is an app resource id, so a view id serves as the key
	 * for the path tag.
	 */
	public static final int PICPATH = R.id.sc__pic3;
	
	Context context;
	/**
	 * One options object is shared by every decode; the constructor sets it to sample size 2, half
	 * width and half height.
	 */
	BitmapFactory.Options options = new BitmapFactory.Options();
	List<ContentValues> mListContentValues;
	/** 装载LayoutInflater */
	private LayoutInflater mInflater;
	/** 图片点击监听器 */
	private View.OnClickListener mOnClickListener;
	/** 屏幕宽度 */
	private int mScreenWidth;
	
	/**
	 * Overwritten by every setInfo call, so these hold only the values of the row bound most
	 * recently.
	 */
	private String commPixId;
	private String picUrl;
	
	public CommisPicAdapter(Context context, List<ContentValues> listContentValues, LayoutInflater inflater,
			View.OnClickListener onClickListener, int screenWidth) {
		this.context = context;
		mListContentValues = listContentValues;
		mInflater = inflater;
		mOnClickListener = onClickListener;
		mScreenWidth = screenWidth;
		options.inSampleSize = 2;
		options.inPurgeable = true;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ContentValues contentValues =  mListContentValues.get(position);
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.grid_item_commis_pic, null, false);
			viewHolder =  new ViewHolder();
			initView(position, convertView, viewHolder);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// The cell's id becomes its position, giving callers a way to find a cell's row.
		convertView.setId(position);
		setInfo(position, contentValues, viewHolder);
		// Every cell shares one listener, which depends on the image view's tags rather than on
		// its position.
		viewHolder.imageView.setOnClickListener(mOnClickListener);
		return convertView;
	}
	
	private void initView(int position, View convertView, ViewHolder viewHolder)
	{
		viewHolder.imageView = (ImageView) convertView.findViewById(R.id.iv_zc_sc_commis_item);
	}
	
	private void setInfo(int position, ContentValues contentValues, ViewHolder viewHolder)
	{
		commPixId = contentValues.getAsString("commPixId");
		picUrl = contentValues.getAsString("picUrl");
		
		if(!VerificationUtil.verificationIsEmptyStr(picUrl))
		{
			// ScCommisPicsActivity fetches the file in the background; while it is not on disk
			// the decode below returns null and the layout's picture is shown, not a reused row's.
			try {
				String[] splitsStrings = picUrl.split("/");
				if(splitsStrings.length > 0)
				{
					Bitmap bitmap = BitmapFactory.decodeFile(F.COMMIS_PIC_PATH+splitsStrings[splitsStrings.length-1], options);
					// Scaled to a square of a quarter of the screen width, e.g. a screen 1080 wide
					// gives 270 by 270.
					if(bitmap != null)
						viewHolder.imageView.setImageBitmap(ImageUtil.zoomPic(bitmap, mScreenWidth/4, mScreenWidth/4));
					else
						viewHolder.imageView.setImageResource(R.drawable.add5);
					
					// The plain tag carries the row's id; the keyed tag below carries the local
					// file path.
					viewHolder.imageView.setTag(commPixId);
					
					viewHolder.imageView.setTag(PICPATH, F.COMMIS_PIC_PATH+splitsStrings[splitsStrings.length-1]);
				}
			}catch(OutOfMemoryError e){
				String string = new String("加载内存出错OutOfMemoryError:" + e.toString());
				L.e(string);
			}catch (Exception e) {
				L.e(TAG, e.toString());
			}
		}
		else {
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.add5);// 默认图片
			if(bitmap != null)
			{
				viewHolder.imageView.setImageBitmap(ImageUtil.zoomPic(bitmap, mScreenWidth/4, mScreenWidth/4));
				// An empty tag marks a cell with no picture URL.
				viewHolder.imageView.setTag("");
			}
		}
	}
	
	/**
	 * Static, so it can run without an adapter; e.g. url "up/x.jpg" is fetched only when
	 * COMMIS_PIC_PATH + "x.jpg" is absent, and any failure is only logged.
	 */
	public static void loadPicToLocal(String url)
	{
		try {
			String imageUri = HttpUtils.WEB_PATH + url;
			String[] splitStrings = imageUri.split("/");
			if(splitStrings.length > 0)
			{
				String fileName = splitStrings[splitStrings.length-1];
				if(!new File(F.COMMIS_PIC_PATH+fileName).exists())
				{
					PicUtil.getbitmapAndwrite(imageUri, F.COMMIS_PIC_PATH+fileName);
				}
			}
		} catch (Exception e) {
			L.e(TAG,e.toString());
		}
	}

	@Override
	public int getCount() {
		return mListContentValues.size();
	}

	@Override
	public Object getItem(int position) {
		return mListContentValues.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	
	class ViewHolder
	{
		ImageView imageView;
	}

}
