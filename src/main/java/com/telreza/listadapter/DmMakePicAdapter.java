/*
 * Fills a picture grid from file names under F.DMMAKE_PIC_PATH, and appends an empty entry to the
 * caller's own list when it has fewer than five names; that entry is drawn as an add icon. getView
 * reuses rows through ViewHolder and calls setInfo, which decodes each file at half size, scales
 * it to a square a quarter of the screen wide and tags the ImageView with its name.
 */
package com.telreza.listadapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.telreza.common.util.F;
import com.telreza.common.util.ImageUtil;
import com.telreza.common.util.L;
import com.telreza.common.util.VerificationUtil;
import com.homelink.kxd.R;

import java.util.ArrayList;

public class DmMakePicAdapter extends BaseAdapter {
	Context context;
	/** 存放图片名称的ArrayList */
	ArrayList<String> mPicPaths;
	private static final String TAG = DmMakePicAdapter.class.getSimpleName();
	private LayoutInflater mInflater;
	private OnClickListener mOnClickListener;
	public static final int PICPATH = R.id.sc__pic3;
	private int mScreenWidth;
	public DmMakePicAdapter(Context context, ArrayList<String> picPath, LayoutInflater mInflater2, OnClickListener onClickListener, int screenWidth) {

		this.context = context;
		mPicPaths = picPath;
		mInflater = mInflater2;
		mOnClickListener = onClickListener;
		// 对图片进行处理
		this.mScreenWidth = screenWidth;
		// Field initializers run before the constructor body, so options already exists here even
		// though it is declared below. A sample size of 2 halves each side, e.g. a 2000x1500 photo
		// decodes as 1000x750.
		options.inSampleSize = 2;
		options.inPurgeable = true;
		// 不足5张时追加一个空项，用作“添加”按钮
		if (mPicPaths.size() < 5)
			mPicPaths.add("");
	}
	/** 解码图片的配置 */
	BitmapFactory.Options options = new BitmapFactory.Options();
	@Override
	public int getCount() {
		return mPicPaths.size();
	}

	@Override
	public Object getItem(int position) {
		return mPicPaths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final String picName = mPicPaths.get(position);
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();

			// 获取控件
			convertView = mInflater.inflate(R.layout.grid_item_commis_pic, null, false);
			initView(position, convertView, holder);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		convertView.setId(position);
		// 绑定数据
		setInfo(position, picName, holder);
		 // The listener is attached on every bind and receives the ImageView, whose tag holds the
		 // name set in setInfo.
		 holder.imageView.setOnClickListener(mOnClickListener);
		return convertView;
	}

	/**
	 * 初始化界面控件
	 * 
	 * @param position
	 *            位置坐标
	 * @param convertView
	 *            convertView
	 * @param holder
	 *            内部类ViewHolder
	 */
	private void initView(int position, View convertView, ViewHolder holder) {
		holder.imageView = (ImageView) convertView.findViewById(R.id.iv_zc_sc_commis_item);
	
	}

	/**
	 * 填充数据
	 * 
	 * @param position
	 *            位置坐标
	 * @param picName
	 *            图片名称
	 * @param holder
	 *            内部类ViewHolder
	 */
	private void setInfo(int position, String picName, ViewHolder holder) {
		if(!VerificationUtil.verificationIsEmptyStr(picName)){
				Bitmap mBitmap;
				try {
					// decodeFile returns null rather than throwing for a missing or unreadable
					// file; then no bitmap is set, but the name is still tagged below.
					mBitmap = BitmapFactory.decodeFile(F.DMMAKE_PIC_PATH+picName, options);
					if(mBitmap != null) {
						// For example, a 1080 px wide screen gives a 270x270 thumbnail.
						holder.imageView.setImageBitmap(ImageUtil.zoomPic(mBitmap,mScreenWidth/4,mScreenWidth/4));
						
				}
				holder.imageView.setTag(picName);
			} catch (OutOfMemoryError evt) {
				String errorString = "加载内存出错OutOfMemoryError:" + evt.toString();
				L.e(errorString);
			}catch (Exception e) {
				L.e(TAG, e.toString());
			}
		}else {
			// Empty names get the bundled add icon, scaled the same way and tagged with an empty
			// string.
			Bitmap mBitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.add5);
				if(mBitmap != null) {
					holder.imageView.setImageBitmap(ImageUtil.zoomPic(mBitmap,mScreenWidth/4,mScreenWidth/4));
					holder.imageView.setTag("");
			}
		
		}
	}

	class ViewHolder {

		/** 图片 */
		ImageView imageView;

	}
}
