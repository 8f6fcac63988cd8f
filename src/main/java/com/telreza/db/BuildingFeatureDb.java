/*
 * Stores building feature rows (an id and a name) in a local SQLite table. It bulk-inserts them
 * from a server response and reads them back. open() must run before the insert, delete and query
 * methods, and close() releases the helper and database. insertInfoData converts the response into
 * a list of ContentValues through CWebData and inserts them one by one. deleteAllData and
 * deleteTable empty the table.
 */
package com.telreza.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.telreza.ae.mobile.ResponseData;
import com.telreza.bean.CWebData;

import java.util.List;

public class BuildingFeatureDb {
	
	public static final String KEY_ID = "_id";
	public static final String KEY_FEATURE_ID = "id";
	public static final String KEY_NAME = "name";
	
	public static final String TABLE_BUILDING_FEATURE = "building_feature";
	
	private Context mContext = null;
	private SQLiteDatabase mSQLiteDatabase = null;
	private UserDBHelper mDatabaseHelper = null;
	
	public BuildingFeatureDb(Context context) {
		mContext = context;
	}
	
	/**
	 * 打开数据库
	 * @throws SQLException
	 */
	public void open() throws SQLException {
		mDatabaseHelper = new UserDBHelper(mContext);
		mSQLiteDatabase = mDatabaseHelper.getWritableDatabase();
		mDatabaseHelper.onCreate(mSQLiteDatabase);
	}
	
	/**
	 * 关闭数据库
	 */
	public void close() {
		mDatabaseHelper.close();
		if (mSQLiteDatabase != null) {
			mSQLiteDatabase.close();
		}
	}
	
	
	/**
	 * 插入响应数据中的所有楼盘特色，返回最后插入的行id
	 */
	public long insertInfoData(ResponseData responseData) {
		
		// Unlike BuildingDetailDb, an unopened instance returns 0 here, the same value as an empty
		// list.
		if (mSQLiteDatabase == null){
			return 0;
		}
		
		long initialId = 0;
		try {
			
			List<ContentValues> initialValuesList = CWebData.convertResponseData2ContentValues(responseData);
			// The inserts run without a transaction, so an exception partway leaves the earlier
			// rows stored. Only the id of the last insert is returned.
			for (ContentValues initialValues : initialValuesList) {
				initialId = mSQLiteDatabase.insert(TABLE_BUILDING_FEATURE, KEY_ID,
						initialValues);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return initialId;

	}

	/**
	 * 删除所有楼盘特色数据
	 */
	public boolean deleteAllData() {
		try {
			// A null where clause removes every row. The result is true only if the table held at
			// least one row.
			return mSQLiteDatabase.delete(TABLE_BUILDING_FEATURE, null, null) > 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Return a Cursor over all building features in the database
	 * 
	 * @return Cursor over all building features
	 */
	public Cursor fetchAllData() {
		Cursor mCursor = null;
		try {
			// Empty column array selects every column. No sort order is given.
			mCursor = mSQLiteDatabase.query(TABLE_BUILDING_FEATURE, new String[]{},
					null, null, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return mCursor;
	}

	/**
	 * Return a Cursor over the features with the given name
	 * 
	 * @param name
	 *            name of the feature to retrieve
	 * @return Cursor over the matching features
	 */
	public Cursor fetchIdByName(String name) {
		Cursor mCursor = null;
		try {
			// Returns whole rows, not just the id, for features whose name matches exactly, newest
			// first.
			String where = KEY_NAME + "=?";
			String[] selectionArgs = new String[] { name};
			mCursor = mSQLiteDatabase.query(TABLE_BUILDING_FEATURE,
					new String[]{}, where,
					selectionArgs, null, null, KEY_ID + " desc");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return mCursor;
	}

	public void deleteTable(String tableName) {
		try {
			String sql = "delete from "+tableName;
			mSQLiteDatabase.execSQL(sql);
		} catch (Exception e) {
			Log.e("db", tableName+"不存在");
		}
		

	}

}
