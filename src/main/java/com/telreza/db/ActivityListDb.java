/*
 * Wraps a SQLite table of activity rows whose name depends on a building id and a property type.
 * The constructor fixes the shared table name, and open() gets a writable database from
 * UserDBHelper and runs its onCreate. The insert, delete, query and clear methods then act on
 * whatever name TABLE_ACTIVITY_LIST holds when they are called. open() must run before any data
 * method, because the database field starts null: the insert methods then return 0, and the others
 * fail inside their try and return false or null.
 */
package com.telreza.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.telreza.listadapter.HouseTypeEntity;

import java.util.List;

public class ActivityListDb {
	// 表名，构造时按楼盘和物业类型重新生成
	public static String TABLE_ACTIVITY_LIST = "activitylist";
	
	public static final String KEY_ID = "_id"; //id
	
	public static final String KEY_ActivityID = "id";
	public static final String KEY_TITLE = "title";
	public static final String KEY_HouseId = "premiseId";
	public static final String KEY_PropertyType = "propertyType";
	
	private Context mContext = null;
	private SQLiteDatabase mSQLiteDatabase = null;
	private UserDBHelper mDatabaseHelper = null;

	public ActivityListDb(Context context,String houseId,String propertyType) {
		this.mContext = context;
		// This overwrites the shared static name, so a second instance redirects every earlier
		// one; a houseId of "a-b" with type "1" gives "activitylist_a_b_1".
		TABLE_ACTIVITY_LIST = "activitylist_"+houseId.replace("-", "_")+"_"+propertyType;
	}

	// 打开数据库
	public void open() throws SQLException {
		mDatabaseHelper = new UserDBHelper(mContext);
		mSQLiteDatabase = mDatabaseHelper.getWritableDatabase();
		mDatabaseHelper.onCreate(mSQLiteDatabase);
	}

	public void close() {
		// The helper is closed before the database, and it is used without a null check, so close
		// must follow open().
		mDatabaseHelper.close();
		if (mSQLiteDatabase != null) {
			mSQLiteDatabase.close();
		}
	}

	// 插入一条记录
	public long insertInfoData(ContentValues initialValues) {
		long insert = 0;
		try {
			if (mSQLiteDatabase != null) {
				// Passing KEY_ID as the null-column hack lets an empty ContentValues still insert
				// a row; insert returns the new row id, or -1 when the insert fails.
				insert = mSQLiteDatabase.insert(TABLE_ACTIVITY_LIST, KEY_ID,
						initialValues);
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
		return insert;
	}

	// 插入多条记录，返回最后一条的行号
	public long insertInfoData(List<ContentValues> listInitialValues) {
		long insert = 0;
		try {
			if (mSQLiteDatabase != null) {
				// Each insert overwrites the result, so rows given ids 7 and 8 return 8. A failed
				// insert returns -1 without stopping the loop, while an exception such as a null
				// list ends it and keeps the last id reached.
				for(ContentValues initialValues:listInitialValues){
					insert = mSQLiteDatabase.insert(TABLE_ACTIVITY_LIST, KEY_ID,
							initialValues);
				}
				
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
		return insert;
	}
	

	/**
	 * 删除一个表中的所有数据
	 * 
	 * @return
	 */
	public boolean deleteData() {
		boolean flag = false;
		try {
			// A null where clause deletes every row, and delete returns how many it removed, so an
			// already empty table also gives false.
			if (mSQLiteDatabase.delete(TABLE_ACTIVITY_LIST, null, null) > 0)
				flag = true;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	public Cursor fetchAllData() {
		Cursor cursor = null;
		try {
			// An empty projection array selects all columns; the rows come unsorted, and the
			// result is null if the query throws.
			cursor = mSQLiteDatabase.query(TABLE_ACTIVITY_LIST,
					new String[] {}, null, null, null, null,
					null);

		} catch (Exception e) {

			e.printStackTrace();
		}
		return cursor;
	}

	/**
	 * 清空表相关数据
	 */
	public void resertTables() {
		try {
			// The delete is committed because the transaction is marked successful before it ends;
			// if execSQL throws, the error is printed and logged.
			mSQLiteDatabase.beginTransaction();

			mSQLiteDatabase.execSQL("delete from " + TABLE_ACTIVITY_LIST);
			mSQLiteDatabase.setTransactionSuccessful();
			mSQLiteDatabase.endTransaction();

		} catch (Exception e) {
			e.printStackTrace();
			Log.e("db", "删除所有表操作失败！");
		}
	}

	/**
	 * Cursor 转房型实体
	 * 
	 * @param cursor
	 * @return
	 */
	public HouseTypeEntity convertCursor2HouseTypeEntity(Cursor cursor) {
		HouseTypeEntity entity = null;
		try {
			entity = new HouseTypeEntity();
		
		} catch (Exception e) {

			e.printStackTrace();
		}
		return entity;
	}
}
