/*
 * Lets the user pick one of the saved customers and returns name, phone and sex to the caller. All
 * rows are read from the customer database into entities before the list is shown. The database is
 * closed right after, so taps need no further queries. customers and rows are filled in the same
 * loop, so one list position indexes both.
 */
package com.telreza.contact;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.telreza.app.PushApplication;
import com.telreza.db.CustomerDb;
import com.telreza.listadapter.CustomerEntity;
import com.homelink.kxd.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 从我的客户中选择，返回 name、phone、sex
 */
public class CustomerListViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_list);
		((TextView) findViewById(R.id.tv_main_title_bar)).setText("我的客户");
		PushApplication.setReturnIcon(this, (ImageButton) findViewById(R.id.imageBtn_left));
		final List<CustomerEntity> customers = new ArrayList<CustomerEntity>();
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		CustomerDb db = new CustomerDb(this);
		// open must come before fetchAllData, and the cursor is closed before db.close.
		db.open();
		Cursor cursor = db.fetchAllData();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// The entity keeps sex, which the two-line rows don't show but the result returns.
				CustomerEntity customer = db.convertCursor2CustomerEntity(cursor);
				customers.add(customer);
				Map<String, String> map = new HashMap<String, String>();
				map.put("name", customer.name);
				map.put("phone", customer.phone);
				rows.add(map);
			}
			cursor.close();
		}
		// Runs even when the cursor is null, because open always ran.
		db.close();
		ListView listView = (ListView) findViewById(R.id.listview);
		listView.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
				new String[] { "name", "phone" }, new int[] { android.R.id.text1, android.R.id.text2 }));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CustomerEntity customer = customers.get(position);
				Intent data = new Intent();
				data.putExtra("name", customer.name);
				data.putExtra("phone", customer.phone);
				data.putExtra("sex", customer.sex);
				// 调用方按 resultCode 0 读取结果
				setResult(0, data);
				finish();
			}
		});
	}

	/**
	 * Back button handler that finishes without setting any result data.
	 */
	public void onLeftButton(View view) {
		finish();
	}
}
