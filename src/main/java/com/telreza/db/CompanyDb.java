package com.telreza.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.telreza.ae.mobile.ResponseData;
import com.telreza.bean.CWebData;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Wraps the company_info table of the shared UserDBHelper database; call open() first.
 */
public class CompanyDb {

	// table header
	public static final String TABLE_Company_INFO = "company_info";
	public static final String KEY_ID = "_id";
	public static final String KEY_FULL_NAME = "name";
	public static final String KEY_ABBR_NAME = "brename";
	public static final String KEY_ABBR_SPELL = "jianpin";
	public static final String KEY_SERIAL = "code";
	private Context mContext = null;
	private SQLiteDatabase mSQLiteDatabase = null;
	private UserDBHelper mDatabaseHelper = null;

	public CompanyDb(Context context) {
		this.mContext = context;
	}

	public void resertTables() {
		try {
			// If execSQL throws, endTransaction is skipped and the transaction stays open on this
			// connection.
			mSQLiteDatabase.beginTransaction();
			mSQLiteDatabase.execSQL("delete from " + TABLE_Company_INFO);
			mSQLiteDatabase.setTransactionSuccessful();
			mSQLiteDatabase.endTransaction();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("db", "删除所有表操作失败！");
		}
	}

	public void open() throws SQLException {
		try {
			mDatabaseHelper = new UserDBHelper(mContext);
			mSQLiteDatabase = mDatabaseHelper.getWritableDatabase();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void close() {
		if (mDatabaseHelper != null) {
			mDatabaseHelper.close();
		}

		if (mSQLiteDatabase != null) {
			mSQLiteDatabase.close();
		}
	}

	/**
	 * Inserts two fixed sample companies; the formatted date is computed and then discarded.
	 */
	public long insertInfoData() {
		long rowId = 0;
		try {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date curDate = new Date(System.currentTimeMillis());
			formatter.format(curDate);
			ContentValues initialValues = new ContentValues();
			initialValues.put(KEY_FULL_NAME, "示例地产");
			initialValues.put(KEY_ABBR_NAME, "示例");
			initialValues.put(KEY_ABBR_SPELL, "SLDC");
			initialValues.put(KEY_SERIAL, "001");

			ContentValues initialValues2 = new ContentValues();
			initialValues2.put(KEY_FULL_NAME, "样板置业");
			initialValues2.put(KEY_ABBR_NAME, "样板");
			initialValues2.put(KEY_ABBR_SPELL, "YBZY");
			initialValues2.put(KEY_SERIAL, "002");

			if (mSQLiteDatabase != null) {
				// The result is the sum of both row ids, or -1 if an exception is thrown; it stays
				// 0 when the database was not opened.
				rowId += mSQLiteDatabase.insert(TABLE_Company_INFO, KEY_ID, initialValues);
				rowId += mSQLiteDatabase.insert(TABLE_Company_INFO, KEY_ID, initialValues2);
			}

		} catch (Exception e) {
			e.printStackTrace();
			rowId = -1;
		}

		return rowId;
	}

	/**
	 * Replaces the company list with the rows of the response inside a
	 * transaction.
	 * 
	 * @param responseData
	 * @return sum of the inserted row ids, or -1 if failed
	 */
	public long insertInfoData(ResponseData responseData) {
		if (mSQLiteDatabase == null)
			return 0;

		// The delete and the inserts share one transaction, so an exception before
		// setTransactionSuccessful rolls the delete back when endTransaction runs in the
		// finally block.
		mSQLiteDatabase.beginTransaction();
		deleteAllData();
		long rowId = 0;
		try {
			List<ContentValues> lstInitialValues = CWebData
					.convertResponseData2ContentValues(responseData);
			for (ContentValues initialValues : lstInitialValues) {
				rowId += mSQLiteDatabase.insert(TABLE_Company_INFO, KEY_ID, initialValues);
			}

			mSQLiteDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			rowId = -1;
		} finally {
			mSQLiteDatabase.endTransaction();
		}

		return rowId;
	}

	/**
	 * Delete a single company row
	 * 
	 * @param rowId
	 * @return true for succeeded, otherwise false
	 */
	public boolean deleteSingleInfoData(long rowId) {
		try {
			// rowId is a long, so joining it into the WHERE text cannot inject SQL.
			return mSQLiteDatabase.delete(TABLE_Company_INFO, KEY_ID + "=" + rowId, null) > 0;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Delete all data in the company table
	 * 
	 * @return true if any row was deleted
	 */
	public boolean deleteAllData() {
		try {
			return mSQLiteDatabase.delete(TABLE_Company_INFO, null, null) > 0;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Return a cursor over all companies ordered by id, newest first
	 * 
	 * @return Cursor for all companies, null if failed
	 */
	public Cursor fetchAllData() {

		Cursor cursor = null;
		try {
			String[] columns = new String[] {};
			cursor = mSQLiteDatabase.query(TABLE_Company_INFO, columns, null, null, null, null, KEY_ID
					+ " desc");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}

	/**
	 * 搜索关键字
	 * 
	 * @param keyword
	 */
	public Cursor query(String keyword) {

		Cursor cursor = null;
		try {
			String[] columns = new String[] {};

			// All four columns are matched as substrings of the keyword; a keyword holding % or _
			// acts as a LIKE wildcard.
			String selection = KEY_FULL_NAME + " like ? or " + KEY_ABBR_NAME + " like ? or "
					+ KEY_ABBR_SPELL + " like ? or " + KEY_SERIAL + " like ?";
			String[] selectionArgs = new String[] { "%" + keyword + "%", "%" + keyword + "%",
					"%" + keyword + "%", "%" + keyword + "%" };
			cursor = mSQLiteDatabase.query(TABLE_Company_INFO, columns, selection, selectionArgs,
					null, null, KEY_ID + " desc");

		} catch (Exception e) {
			e.printStackTrace();
		}

		return cursor;
	}

	/**
	 * Updates only the name column; the remaining parameters are unused.
	 */
	public boolean updateInfoData(long rowId, String name, int sex, int year, int month,
			int day) {
		try {
			ContentValues args = new ContentValues();
			args.put(KEY_FULL_NAME, name);

			return mSQLiteDatabase.update(TABLE_Company_INFO, args, KEY_ID + "=" + rowId, null) > 0;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * The table name is joined into the SQL text directly, so it must come from code.
	 */
	public void deleteTable(String tableName) {
		try {
			String sql = "delete from " + tableName;
			mSQLiteDatabase.execSQL(sql);

		} catch (Exception e) {
			Log.e("db", tableName + "不存在");
		}
	}

}
