/*
 * Only applies the shared yellow status-bar style on create; no layout or listeners are set here.
 */
package com.telreza.fxb;

import android.os.Bundle;

import com.homelink.kxd.R;

public class BuildingQrCodeActivity extends  BaseActivity {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        initStatusStyle(R.color.common_btn_yellow);
	}
}
