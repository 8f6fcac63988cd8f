/*
 * Gives read access to a city table kept in a prepackaged SQLite file. open first copies the raw
 * resource R.raw.city into the app's databases directory when no city.db is there yet. It then
 * opens that file directly, without a helper, and fetchAllData queries every row and column of the
 * city table.
 */
package com.telreza.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.homelink.kxd.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CityDb {

	private static final String DB_NAME = "city.db";
	public static final String TABLE_CITY = "city";
	public static final String KEY_ID = "id";
	public static final String KEY_NAME = "name";
	public static final String KEY_PINYIN = "pinyin";
	/**
	 * With the usual /data data directory this gives /data/data/com.homelink.kxd/databases/.
	 */
	public String DB_PATH_INNER = "/data" + Environment.getDataDirectory().getAbsolutePath()
			+ "/com.homelink.kxd/databases/";
	private Context mContext = null;
	private SQLiteDatabase mSQLiteDatabase = null;

	public CityDb(Context context) {
		this.mContext = context;
	}

	public void open() throws SQLException {
		try {
			// Exceptions from copying or opening are printed and swallowed, leaving
			// mSQLiteDatabase null, and fetchAllData then returns null.
			copyDatabase();
			mSQLiteDatabase = SQLiteDatabase.openOrCreateDatabase(DB_PATH_INNER + DB_NAME, null);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void close() {
		if (mSQLiteDatabase != null) {
			mSQLiteDatabase.close();
		}
	}

	public Cursor fetchAllData() {

		Cursor cursor = null;
		try {
			String[] columns = new String[] {};
			cursor = mSQLiteDatabase.query(TABLE_CITY, columns, null, null, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}

	private void copyDatabase() {

		try {
			// 打开APK中的数据库
			File dir = new File(DB_PATH_INNER);
			dir.mkdirs();
			// 判断数据库文件是否存在，若不存在则执行复制，否则直接打开数据库

			File dbfile = new File(DB_PATH_INNER + DB_NAME);
			// An existing file is kept as is, so a changed resource only reaches installs that
			// have no copy yet.
			if (dbfile.exists()) {
				return;
			}
			InputStream myInput;
			myInput = mContext.getResources().openRawResource(R.raw.city);
			// 复制打开的数据库
			String outFileName = DB_PATH_INNER + DB_NAME;
			FileOutputStream myOutput = new FileOutputStream(outFileName);
			byte[] buffer = new byte[1024];

			int length = 0;
			// read returns -1 at the end of the stream, which ends the loop; each pass writes only
			// the bytes just read into the 1024-byte buffer.
			while ((length = myInput.read(buffer)) > 0) {

				myOutput.write(buffer, 0, length);

			}
			myOutput.close();
			myInput.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

}
