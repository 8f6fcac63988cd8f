/*
 * Wraps the hot_city table of the database reached through UserDBHelper. Open creates the helper,
 * takes a writable handle and makes sure the table exists; the insert, delete and query methods
 * then use that shared handle until close. Rows come from a server response that CWebData converts
 * to ContentValues. Only insertInfoData checks the handle, so calling the other methods before
 * open makes them throw inside their try blocks and return false or null.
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

/**
 * 数据库操作类
 * 
 */
public class HotCityDb {

	/** _id */
	public static final String KEY_ID = "_id";

	/** cityName */
	public static final String KEY_CITY_NAME = "name";

	/** quanping */
	public static final String KEY_CITY_QUANPIN = "quanpin";
	
	/** cityId */
	public static final String KEY_CITY_ID = "id";
	
	/** 数据库对应的表名 */
	public static final String TABLE_HOT_CITY = "hot_city";

	/** 数据库访问类操作数据库的临时存放对象 */
	private Context mContext = null;

	/** 操作数据库类的对像 */
	private SQLiteDatabase mSQLiteDatabase = null;

	/** 数据库操作对象 */
	private UserDBHelper mDatabaseHelper = null;

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            应用程序上下文
	 */
	public HotCityDb(Context context) {
		mContext = context;
	}

	/**
	 * 建立连接
	 * 
	 * @throws SQLException
	 *             抛出数据库异常
	 */
	public void open() throws SQLException {
		mDatabaseHelper = new UserDBHelper(mContext);
		mSQLiteDatabase = mDatabaseHelper.getWritableDatabase();
		
		// 如果指定的表不存在，则建该表
		mDatabaseHelper.onCreate(mSQLiteDatabase);
	}

	/**
	 * 关闭连接
	 */
	public void close() {
		// Closes the helper first and then the handle it returned; this needs open to have run,
		// because mDatabaseHelper is used without a null check.
		mDatabaseHelper.close();
		if (mSQLiteDatabase != null) {
			mSQLiteDatabase.close();
		}
	}

	/**
	 * 插入响应数据中的记录
	 * 
	 * @param responseData
	 *            服务器返回的数据
	 * @return 返回最后创建行的编号
	 */
	public long insertInfoData(ResponseData responseData) {
		long rowId = 0;
		if (mSQLiteDatabase == null) {
			return rowId;
		}
		try {
			// 设置初始值
			List<ContentValues> lstInitialValues = CWebData.convertResponseData2ContentValues(responseData);
			// Each converted row is inserted in list order and rowId keeps only the last insert's
			// id, so an empty list returns 0 and a rejected last row returns the -1 from
			// SQLiteDatabase.insert.
			for (ContentValues initialValues : lstInitialValues) {
				rowId = mSQLiteDatabase
						.insert(TABLE_HOT_CITY, KEY_ID, initialValues);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rowId;
	}

	/**
	 * 删除所有记录
	 * 
	 * @return 如果删除数据成功，返回true; 否则，返回false.
	 */
	public boolean deleteAllData() {
		boolean flag = false;
		try {
			// A null where clause deletes every row; flag is true only when at least one row was
			// removed, so a table that is already empty gives false.
			flag = mSQLiteDatabase.delete(TABLE_HOT_CITY, null, null) > 0;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return flag;
	}

	/**
	 * 返回一个Cursor对象的查询记录集
	 * 
	 * @return 返回所有热门城市记录的Cursor对象
	 */
	public Cursor fetchAllData() {
		Cursor cursor = null;
		try {
			// An empty column array makes Android select every column.
			cursor = mSQLiteDatabase.query(TABLE_HOT_CITY, new String[] {}, null,
					null, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}

	public void deleteTable(String tableName){
		try {
			String sql = "delete from " + tableName;
			mSQLiteDatabase.execSQL(sql);
		} catch (Exception e) {
			Log.e("db", tableName + "不存在");
		}
	}
}
