/*
 * Lists phone numbers from the device contacts, sorted by display name, and returns the one the
 * user taps to the caller. Each phone row is its own entry, so a contact with two numbers appears
 * twice. The map list built here feeds both the adapter and the click handler, so their positions
 * line up.
 */
package com.telreza.contact;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.telreza.app.PushApplication;
import com.homelink.kxd.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 从手机通讯录选择联系人，返回 name、phone
 */
public class ContactListViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_list);
		((TextView) findViewById(R.id.tv_main_title_bar)).setText("通讯录");
		PushApplication.setReturnIcon(this, (ImageButton) findViewById(R.id.imageBtn_left));
		final List<Map<String, String>> contacts = new ArrayList<Map<String, String>>();
		// The projection order fixes the column indexes: 0 is the name and 1 is the number.
		Cursor cursor = getContentResolver().query(Phone.CONTENT_URI,
				new String[] { Phone.DISPLAY_NAME, Phone.NUMBER }, null, null, Phone.DISPLAY_NAME);
		// A null cursor just leaves the list empty.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("name", cursor.getString(0));
				map.put("phone", cursor.getString(1));
				contacts.add(map);
			}
			cursor.close();
		}
		ListView listView = (ListView) findViewById(R.id.listview);
		listView.setAdapter(new SimpleAdapter(this, contacts, android.R.layout.simple_list_item_2,
				new String[] { "name", "phone" }, new int[] { android.R.id.text1, android.R.id.text2 }));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				// position indexes contacts directly, matching the adapter's order.
				data.putExtra("name", contacts.get(position).get("name"));
				data.putExtra("phone", contacts.get(position).get("phone"));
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
