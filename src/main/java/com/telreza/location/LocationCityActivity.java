/*
 * Shows the located city above a list of every city name read from the local city database, and
 * stores whichever city the user picks. The located name first comes from preferences and can
 * later be replaced through a callback registered with BuildingActivity. locCity always holds the
 * name currently displayed. Picking a city saves it in two places and, only when the screen was
 * launched from the splash screen, continues to the main tabs before closing.
 */
package com.telreza.location;

import java.util.ArrayList;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.homelink.kxd.R;
import com.tabhost.frameworks.MainTabActivity;
import com.telreza.app.PushApplication;
import com.telreza.bean.CWebData;
import com.telreza.common.util.FontManager;
import com.telreza.db.CityDb;
import com.telreza.fxb.BuildingActivity;

/**
 * 城市选择：定位城市和全部城市（city.db），选中后保存城市标签
 */
public class LocationCityActivity extends Activity {

	private final ArrayList<String> cityNames = new ArrayList<String>();
	private String locCity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location_city);
		FontManager.changeFonts(this);

		// All names are read synchronously here, and the cursor and database are closed before the
		// list is built, so the adapter works from the copied strings.
		CityDb cityDb = new CityDb(this);
		cityDb.open();
		Cursor cursor = cityDb.fetchAllData();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				cityNames.add(cursor.getString(cursor.getColumnIndex(CityDb.KEY_NAME)));
			}
			cursor.close();
		}
		cityDb.close();

		final TextView tvLocCity = (TextView) findViewById(R.id.tv_loc_city);
		showLocCity(tvLocCity, PushApplication.getInstance().getSpUtil().getBaiduLocTag());
		// 楼盘页打开本页后传来定位城市
		BuildingActivity.setLocateIn(new BuildingActivity.LocateIn() {
			@Override
			public void getCityName(String cityName) {
				showLocCity(tvLocCity, cityName);
			}
		});
		tvLocCity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty name means location failed, so tapping the 定位失败 text selects nothing.
				if (!locCity.isEmpty()) {
					selectCity(locCity);
				}
			}
		});
		ListView lvCity = (ListView) findViewById(R.id.lv_city);
		lvCity.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, cityNames));
		lvCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectCity(cityNames.get(position));
			}
		});
	}

	private void showLocCity(TextView tvLocCity, String city) {
		locCity = city;
		tvLocCity.setText(city.isEmpty() ? "定位失败" : city);
	}

	private void selectCity(String city) {
		PushApplication.getInstance().getSpUtil().setSelectedCityTag(city);
		CWebData.setCityTag(this, city);
		// When opened from any other caller, the activity just finishes and returns to the screen
		// that opened it.
		if ("SplashActivity".equals(getIntent().getStringExtra("from"))) {
			startActivity(new Intent(this, MainTabActivity.class));
		}
		finish();
	}
}
