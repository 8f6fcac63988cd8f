/*
 * Dialog for auditing one record, picked from the list by the parent view's tag. It shows the
 * customer's name, phone and premises. The period text, the add-picture icon and the cancel button
 * are all handled by the caller's listeners. mHasFailPic decides on OK whether the shared failure
 * picture under DB_PATH is kept, so the caller should call setmHasFailPic(true) once a picture has
 * been added.
 */
package com.telreza.common.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.TextView;

import com.homelink.kxd.R;
import com.telreza.listadapter.LookQrEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 带看预登记的审核框。parent的tag为记录的位置；保护期和添加图片由 onClickListener 处理；
 * 点确定时 auditStatus("3"通过/"2"不通过)、disRecordId、proPeriod(毫秒)、position 放在按钮的tag上交给 okListener。
 */
public class AuthDialog extends Dialog {
	private boolean mHasFailPic;

	public AuthDialog(Context context, View parent, ArrayList<LookQrEntity> list,
			View.OnClickListener onClickListener, View.OnClickListener hideListener,
			boolean hasFailPic, final View.OnClickListener okListener) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.x_auth_dialog);
		mHasFailPic = hasFailPic;
		// The tag must be a decimal index into list; for example, tag 2 selects list.get(2). A
		// non-numeric tag or an out-of-range index throws here.
		final int position = Integer.parseInt(String.valueOf(parent.getTag()));
		final LookQrEntity entity = list.get(position);
		((TextView) findViewById(R.id.x_tv_auth_info)).setText(entity.cstName + "  " + entity.cstPhone
				+ "\n" + entity.premisesName);
		final TextView proPeriodText = (TextView) findViewById(R.id.tv_zc_auth2_dialog_proPeriod);
		proPeriodText.setText(entity.proPeriod);
		proPeriodText.setOnClickListener(onClickListener);
		findViewById(R.id.iv_zc_auth2_dialog_addPic).setOnClickListener(onClickListener);
		final RadioButton passButton = (RadioButton) findViewById(R.id.x_rb_auth_pass);
		findViewById(R.id.x_btn_auth_cancel).setOnClickListener(hideListener);
		findViewById(R.id.x_btn_auth_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 本条记录没有添加图片时，不上传以前留下的图片
				if (!mHasFailPic) {
					new File(F.DB_PATH + "authfail.jpg").delete();
				}
				Map<String, Object> map = new HashMap<String, Object>();
				// A checked pass button gives "3". Anything else gives "2", including the case
				// where no button is checked.
				map.put("auditStatus", passButton.isChecked() ? "3" : "2");
				map.put("disRecordId", entity.disRecordId);
				// Text that is not in yyyy-MM-dd form becomes 0 through
				// convertFormatTimeToTimeMillis.
				map.put("proPeriod", TimeUtil.convertFormatTimeToTimeMillis(
						proPeriodText.getText().toString(), "yyyy-MM-dd"));
				map.put("position", position);
				// The map travels on the OK button's tag, so okListener must read v.getTag()
				// rather than ask the dialog.
				v.setTag(map);
				okListener.onClick(v);
			}
		});
	}

	public void setmHasFailPic(boolean hasFailPic) {
		mHasFailPic = hasFailPic;
	}
}
