/*
 * Shows the card QR code image stored as cardcode.jpg under F.DB_PATH full screen. A long press
 * opens a popup where Save copies the file to F.CARD_PATH and shows the new path in a toast, while
 * Cancel closes the popup and the activity. onCreate runs initView before initListener because the
 * listener is attached to iv_code, which initView looks up.
 */
package com.telreza.fxb;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.baidu.mobstat.StatService;
import com.telreza.common.util.F;
import com.telreza.common.util.FontManager;
import com.telreza.common.util.T;
import com.homelink.kxd.R;
import com.img.task.PicUtil;

public class CardCodeActivity extends BaseActivity
{

	private static final String TAG = CardActivity.class.getSimpleName();
	
	private LayoutInflater inflater;

	private ImageView iv_code;
	private ImageView iv_card_close;

	/**
	 * Kept so the anonymous Save listener can show its toast.
	 */
	private Context context = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pop_card_code);
        initStatusStyle(R.color.common_btn_yellow);
		initView();
		initListener();
        FontManager.changeFonts(this);

	}

	@SuppressLint("NewApi")
	@Override
	protected void onResume()
	{
		super.onResume();
		StatService.onResume(this);
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	void initView()
	{

		context = this;
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		iv_code = (ImageView) findViewById(R.id.iv_card_code);

		iv_card_close = (ImageView) findViewById(R.id.iv_card_close);
		iv_card_close.bringToFront();

		// 加载名片二维码图片
		Bitmap bmp_code = BitmapFactory.decodeFile(F.DB_PATH + "cardcode.jpg",
				null);
		// decodeFile yields null when the file is missing or cannot be decoded; the image view
		// then keeps whatever the layout gives it.
		if (null != bmp_code)
		{
			iv_code.setImageBitmap(bmp_code);
		}

		iv_code.setLongClickable(true);

		getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);



	}

	@Override
	void initListener()
	{
		iv_code.setOnLongClickListener(new View.OnLongClickListener()
		{

			@Override
			public boolean onLongClick(View v)
			{
				showCodeDealDialog(v);
				// Returning true consumes the long press.
				return true;
			}
		});
	}

	public void onCodeClose(View v)
	{
		finish();
	}

	/**
	 * 弹出二维码保存/取消窗口
	 */
	public void showCodeDealDialog(View parent)
	{
		View view = inflater.inflate(R.layout.pop_card_code_deal, null, false);

		// A new full-screen popup is built on each long press.
		final PopupWindow pw = new PopupWindow(view,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		// 此属性父布局背景需要获取焦点
		pw.setFocusable(true);

		Button btnSave = (Button) view.findViewById(R.id.BtnSave);
		btnSave.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String oldpath = F.DB_PATH + "cardcode.jpg";
				String newpath = F.CARD_PATH + "cardcode.jpg";
				boolean bCopyFileOk = PicUtil.copyFile(oldpath, newpath);
				// If the copy fails there is no toast, but the popup is still dismissed below.
				if (bCopyFileOk)
				{
					T.show(context, newpath, 5000);
				}
				if (pw != null && pw.isShowing())
				{
					pw.dismiss();
				}
				
			}
		});

		Button btnCancel = (Button) view.findViewById(R.id.BtnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (pw != null && pw.isShowing())
				{
					pw.dismiss();
				}
				// Unlike Save, Cancel also closes the whole activity.
				finish();
			}
		});

		pw.showAtLocation(parent, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0,
				0);
	}

}
