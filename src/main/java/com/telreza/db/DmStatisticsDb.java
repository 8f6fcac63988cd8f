/*
 * Keeps one local table of personal statistics rows in step with server responses. A caller opens
 * the database and replaces the table's contents with resertDmStatisticsData. It then reads rows
 * back through queryDmStatisticsData and convertCursorToEntity, and finally releases the cursor
 * and the connection. Every method shares the connection that open() sets, and each returns a
 * neutral value (false, 0 or null) when that connection is missing.
 */
package com.telreza.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telreza.ae.mobile.ResponseData;
import com.telreza.bean.CWebData;
import com.telreza.bean.DmStatistics;
import com.telreza.common.util.L;

import java.util.List;

public class DmStatisticsDb {
	private static final String TAG = DmStatisticsDb.class.getSimpleName();

	private Context context = null;
	private SQLiteDatabase sqliteDataBase = null;
	private UserDBHelper dBHelper = null;

	public static final String TABLE_DMSTATISTICS = "dmStatistics_info";

	public static final String KEY_ID = "_id";
	public static final String KEY_ZRDATA = "f_zrData";
	public static final String KEY_TOTALACCOUNT = "f_totalAccount";
	public static final String KEY_NEWADDACCOUNT = "f_newAddAccount";
	public static final String KEY_MONTH_NEWADDACCOUNT = "f_month_newAddAccount";
	public static final String KEY_TODAY_NEWADDACCOUNT = "f_today_newAddAccount";
	public static final String KEY_TB_ZR = "f_tb_zr";
	public static final String KEY_TB_SZ = "f_tb_sz";
	public static final String KEY_TYPE = "f_type";
	public static final String KEY_CHARTDATA = "f_chartData";

	public DmStatisticsDb(Context ctx) {
		this.context = ctx;
	}

	/**
	 * onCreate is called on every open, not only when the database file is first created, so its
	 * statements run each time. If getting the database fails, sqliteDataBase stays null, and the
	 * other methods treat that as not open.
	 */
	public void open() {
		try {
			dBHelper = new UserDBHelper(context);
			sqliteDataBase = dBHelper.getWritableDatabase();
			dBHelper.onCreate(sqliteDataBase);
		} catch (Exception e) {
			L.e(TAG, e.toString());
		}
	}

	/**
	 * The helper is closed before the database handle, and any failure is only logged.
	 */
	public void close() {
		try {
			if (dBHelper != null) {
				dBHelper.close();
			}
			if (sqliteDataBase != null) {
				sqliteDataBase.close();
			}
		} catch (Exception e) {
			L.e(TAG, e.toString());
		}
	}

	public void closeCursor(Cursor cursor) {
		try {
			if ((cursor != null) && (!cursor.isClosed())) {
				cursor.close();
			}
		} catch (Exception e) {
			L.e(TAG, e.toString());
		}
	}

	/**
	 * 重置用户个人统计数据数据
	 * 
	 * @param returndata
	 * @return
	 */
	public boolean resertDmStatisticsData(ResponseData returndata) {
		boolean isSuccess = false;
		if ((returndata == null) || (sqliteDataBase == null)) {
			return isSuccess;
		}
		// Delete and insert share one transaction. If insertData throws, endTransaction runs
		// without setTransactionSuccessful, so the delete is rolled back and the old rows stay.
		try {
			sqliteDataBase.beginTransaction();
			this.deleteData();
			this.insertData(returndata);
			sqliteDataBase.setTransactionSuccessful();
			isSuccess = true;
		} catch (Exception e) {
			L.e(TAG, e.toString());
		} finally {
			sqliteDataBase.endTransaction();
		}
		return isSuccess;
	}

	/**
	 * 插入用户个人统计数据数据
	 * 
	 * @param returndata
	 * @return
	 */
	public long insertData(ResponseData returndata) throws Exception {
		long insert = 0;
		if (sqliteDataBase == null) {
			return insert;
		}
		List<ContentValues> list = CWebData.convertResponseData2ContentValues(returndata);
		// A null or empty conversion result inserts nothing and returns 0.
		if ((list == null) || (list.size() <= 0)) {
			return insert;
		}
		// Sums the value each insert returns, which SQLiteDatabase gives as the new row id or -1,
		// so the result is not a row count; rows landing at ids 4 and 5 give 9.
		for (ContentValues initialValues : list) {
			insert += sqliteDataBase.insert(TABLE_DMSTATISTICS, KEY_ID, initialValues);
		}
		return insert;
	}

	/**
	 * 删除用户个人统计数据
	 */
	public void deleteData() throws Exception {
		if (sqliteDataBase == null) {
			return;
		}
		// A null where clause removes every row in the table.
		sqliteDataBase.delete(TABLE_DMSTATISTICS, null, null);
	}

	/**
	 * 查询用户个人统计数据
	 * 
	 * @return
	 */
	public Cursor queryDmStatisticsData(String type) {
		Cursor cursor = null;
		try {
			String where = null;
			String[] whereArgs = null;
			// A null type leaves the where clause and its arguments null, so every row is
			// returned; otherwise the type is bound as an argument rather than joined into the
			// SQL.
			if (type != null) {
				where = KEY_TYPE + "=? ";
				whereArgs = new String[] { type };
			}
			// Returns null if the query fails or open() never set the database; a returned cursor
			// must be released with closeCursor.
			cursor = sqliteDataBase.query(TABLE_DMSTATISTICS, null, where, whereArgs, null, null, null);
		} catch (Exception e) {
			L.e(TAG, e.toString());
		}
		return cursor;
	}

	// 将用户个人统计数据列表转化为bean对象
	public DmStatistics convertCursorToEntity(Cursor cursor) {
		// Reads only the cursor's current row and never moves it, so the caller must position the
		// cursor first; an empty cursor gives null.
		if ((cursor == null) || (cursor.getCount() == 0)) {
			return null;
		}
		DmStatistics dmStatistics = null;
		try {
			dmStatistics = new DmStatistics();
			dmStatistics.setZrData(cursor.getString(cursor.getColumnIndex(KEY_ZRDATA)));
			dmStatistics.setTotalAccount(cursor.getString(cursor.getColumnIndex(KEY_TOTALACCOUNT)));
			dmStatistics.setNewAddAccount(cursor.getString(cursor.getColumnIndex(KEY_NEWADDACCOUNT)));
			dmStatistics.setNewAddAccountMonth(cursor.getString(cursor.getColumnIndex(KEY_MONTH_NEWADDACCOUNT)));
			dmStatistics.setNewAddAccountToday(cursor.getString(cursor.getColumnIndex(KEY_TODAY_NEWADDACCOUNT)));
			dmStatistics.setTbZr(cursor.getString(cursor.getColumnIndex(KEY_TB_ZR)));
			dmStatistics.setTbSz(cursor.getString(cursor.getColumnIndex(KEY_TB_SZ)));
			dmStatistics.setType(cursor.getString(cursor.getColumnIndex(KEY_TYPE)));
			dmStatistics.setChartData(cursor.getString(cursor.getColumnIndex(KEY_CHARTDATA)));
		} catch (Exception e) {
			L.e(TAG, e.toString());
			// A column missing from the result, or an unpositioned cursor, throws inside the try,
			// and the half-filled object is dropped so callers get null.
			dmStatistics = null;
		}
		return dmStatistics;
	}
}
