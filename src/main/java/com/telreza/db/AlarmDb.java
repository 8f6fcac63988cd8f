/*
 * Stores follow-up reminders in the alarm_info table, looked up by customer phone. The constructor
 * opens the database at once through UserDBHelper, so every method can be called straight away,
 * and close() releases the helper and the database. Rows arrive one at a time from explicit
 * fields, or in bulk from a ResponseData; in the bulk case each converted row either updates the
 * rows with the same phone or is inserted. Reads return cursors, and deleteExpiredAlarm removes
 * rows whose warn_time, read as epoch milliseconds, has already passed.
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

public class AlarmDb {
	private Context mContext = null;
	private SQLiteDatabase mSQLiteDatabase = null;
	private UserDBHelper mDatabaseHelper = null;

	public static final String TABLE_ALARM = "alarm_info";
	public static final String KEY_ID = "_id";
	public static final String KEY_PHONE = "customer_phone";
	public static final String KEY_CreateTime = "createTime";
	public static final String KEY_AlarmTime = "warn_time";
	public static final String KEY_CONTENT = "remark";
	public static final String KEY_Updated = "f_updated";

	public AlarmDb(Context context) {
		this.mContext = context;
		// Any error from open() propagates out of the constructor, so no instance exists without
		// an opened database.
		open();
	}

	/**
	 * 打开数据库
	 * 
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
		// Each field is checked on its own, so close skips any field that was never set.
		if (mDatabaseHelper != null) {
			mDatabaseHelper.close();
		}
		if (mSQLiteDatabase != null) {
			mSQLiteDatabase.close();
		}
	}

	/**
	 * 创建一条提醒记录
	 * 
	 * @param phone
	 * @param createTime
	 * @param alarmTime
	 * @param content
	 * @return 行号，失败时为 -1
	 */
	public long insertInfoData(String phone, String createTime,
			String alarmTime, String content) {
		long insert = 0;
		try {
			ContentValues initialValues = new ContentValues();
			initialValues.put(KEY_PHONE, phone);
			initialValues.put(KEY_CreateTime, createTime);
			initialValues.put(KEY_AlarmTime, alarmTime);
			initialValues.put(KEY_CONTENT, content);
			// Reminders created here get an empty update flag, while rows merged from a
			// ResponseData get "1".
			initialValues.put(KEY_Updated, "");
			insert = mSQLiteDatabase.insert(TABLE_ALARM, KEY_ID,
					initialValues);
		} catch (Exception e) {
			e.printStackTrace();
			// -1 matches what SQLiteDatabase.insert itself returns on failure, so callers can test
			// for -1 in either case.
			insert = -1;
		}

		return insert;
	}

	public long insertInfoData(ResponseData data) {
		if (mSQLiteDatabase == null) {
			// Unlike the field-based insert, an unopened database gives 0 here rather than -1.
			return 0;
		}
		long insertCount = 0;
		try {
			List<ContentValues> lstInitialValues = CWebData
					.convertResponseData2ContentValues(data);
			for (ContentValues initialValues : lstInitialValues) {
				initialValues.put(KEY_Updated, "1");
				// The lookup key is read from the customer_phone column, matching isExist and
				// the update.
				String phone = initialValues.getAsString(KEY_PHONE);
				// An existing phone adds the number of rows the update changed, for example 1; a
				// new phone adds the row id that insert returns, for example 12, so those two rows
				// give 13.
				if (isExist(phone)) {
					// 存在，更新
					insertCount += mSQLiteDatabase.update(TABLE_ALARM,
							initialValues, KEY_PHONE + "=?", new String[] { phone });
				}
				else
				{
					insertCount += mSQLiteDatabase.insert(TABLE_ALARM,
							AlarmDb.KEY_ID, initialValues);
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception throws away the running total and returns 0, but rows written before
			// the failure stay, since there is no transaction.
			insertCount = 0;
		}
		return insertCount;
	}

	/**
	 * 删除记录根据号码
	 * 
	 * @param phone
	 * @return
	 */
	public boolean deleteData(String phone) {
		boolean deleteNum = false;
		try {
			// Removes every row with this phone; the result is true if at least one row went.
			if (mSQLiteDatabase.delete(TABLE_ALARM, KEY_PHONE + "=?",
					new String[] { phone }) > 0)
				deleteNum = true;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return deleteNum;
	}
	
	/**
	 * 删除提醒时间已过的记录
	 */
	public int deleteExpiredAlarm(){
		int deleteCount = 0;
		Cursor cursor = fetchAllData();
		if(cursor!=null){
			// A null cursor from a failed query gives 0; otherwise rows are walked newest
			// createTime first.
			while(cursor.moveToNext()){
				String phone = cursor.getString(cursor.getColumnIndex(AlarmDb.KEY_PHONE));
				String id = cursor.getString(cursor.getColumnIndex(AlarmDb.KEY_ID));
				String alarmTime = cursor.getString(cursor.getColumnIndex(AlarmDb.KEY_AlarmTime));
				try{
					// warn_time must hold a decimal count of epoch milliseconds. A value such as
					// "1000" is below System.currentTimeMillis(), so its row is deleted. A null or
					// non-numeric value throws NumberFormatException, which the empty catch skips
					// so the sweep goes on.
					double dAlarmTime = Long.valueOf(alarmTime);
					if(dAlarmTime<System.currentTimeMillis()){
						// Deleting by row id removes only this alarm, and the count adds the
						// rows removed.
						deleteCount += mSQLiteDatabase.delete(TABLE_ALARM, KEY_ID + "=?",
								new String[] { id });
					}
					}catch (Exception e){
					}				
			}
		}
		return deleteCount;
	}
	

	/**
	 * 返回所有数据
	 * 
	 * @return
	 */
	public Cursor fetchAllData() {
		Cursor cursor = null;
		try {
			// An empty projection returns all columns, ordered by createTime descending; the
			// result is null if the query throws.
			cursor = mSQLiteDatabase.query(TABLE_ALARM,
					new String[] {}, null, null, null, null,
					KEY_CreateTime+" desc");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}

	/**
	 * 返回某号码数据
	 * 
	 * @param phone
	 * @return
	 */
	public Cursor fetchDataByPhone(String phone) {
		Cursor cursor = null;
		try {
			String selection = KEY_PHONE + " = ?";
			String[] selectionArgs = new String[] { phone };
			// Matches the phone exactly, newest row id first, and returns null if the query
			// throws.
			cursor = mSQLiteDatabase.query(TABLE_ALARM,
					new String[] {}, selection, selectionArgs, null, null,
					KEY_ID + " desc");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}

	/**
	 * 是否存在该记录
	 * 
	 * @param phone
	 * @return
	 */
	public boolean isExist(String phone) {
		try {
			Cursor cursor = null;
			String selection = KEY_PHONE + "=?";
			String[] selectionArgs = new String[] { phone };
			cursor = mSQLiteDatabase.query(TABLE_ALARM,
					new String[] {}, selection, selectionArgs, null, null,
					KEY_ID + " desc");

			// Only the count leaves this method, because the cursor is closed before either
			// return; a thrown query error also gives false.
			if (cursor != null) {
				int nCount = cursor.getCount();
				cursor.close();
				if (nCount > 0) {
					return true;
				} else {
					return false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 删除表
	 * 
	 * @param tableName
	 */
	public void deleteTable(String tableName) {
		try {
			// Clears all rows; a table that does not exist throws and is only logged.
			String sql = "delete from " + tableName;
			mSQLiteDatabase.execSQL(sql);
		} catch (Exception e) {
			Log.e("db", tableName + "不存在");
		}
	}

}
