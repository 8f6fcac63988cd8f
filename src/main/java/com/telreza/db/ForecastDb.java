/*
 * Stores forecast records for customers and houses in a local table, filled either from a
 * ForecastEntity or from server responses and read back through cursors. open() must run first,
 * since every method shares the connection it sets. A row's status value and its f_properiod
 * deadline decide which of the valid, checking, finished and failure queries it falls into. Those
 * queries compare deadlines against today's date as produced by dateFormat.
 * convertCursor2ForecastEntity turns the current cursor row back into an entity for callers.
 */
package com.telreza.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.telreza.ae.mobile.ResponseData;
import com.telreza.bean.CWebData;
import com.telreza.listadapter.CustomerEntity;
import com.telreza.listadapter.ForecastEntity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * 约看管理操作数据
 * 
 */
public class ForecastDb {

	private Context mContext = null;
	/**
	 * Formats today's date as zero-padded year-month-day text for the deadline comparisons. The
	 * comparison is textual, so it orders by day only when stored deadlines share this form.
	 */
	public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	private SQLiteDatabase mSQLiteDatabase = null;
	private UserDBHelper mDatabaseHelper = null;

	public static String TABLE_Forecast = "forecast_info";

	public static final String KEY_ID = "_id"; // rowId 主键

	public static final String KEY_PHONE = "phonenumber"; // 客户手机号
	public static final String KEY_NAME = "name"; // 客户名字
	public static final String KEY_HOUSEID = "houseId"; // 房源Id
	public static final String KEY_HOUSENAME = "f_name"; // 房源名字
	public static final String KEY_DEADLINES = "f_properiod"; // 有效期
	public static final String KEY_STATUS = "f_status"; // 状态
	public static final String KEY_CODE = "f_code";
	/**
	 * Server-side record id: convertCursor2ForecastEntity reads it into distribId, and
	 * deleteInfoDataByDistribId matches on it.
	 */
	public static final String KEY_FORECAST_ID = "id";
	public static final String KEY_BUILDNAME = "f_buildName";
	public static final String KEY_ROOMNUM = "f_roomNum";

	public static final String KEY_DAIKAN = "time_daikan"; // 带看日期
	public static final String KEY_BANKA = "time_banka"; // 办卡日期
	public static final String KEY_RENGOU = "time_rengou"; // 认购日期
	public static final String KEY_QIANYUE = "time_qianyue"; // 签约日期
	public static final String KEY_JIEYONG = "time_jieyong"; // 结佣日期
	public static final String KEY_CREATETIME = "time_forecast"; // 创建预测的日期

	public ForecastDb(Context context) {
		mContext = context;
	}

	// 打开方法
	public void open() throws SQLException {
		mDatabaseHelper = new UserDBHelper(mContext);
		mSQLiteDatabase = mDatabaseHelper.getWritableDatabase();
		mDatabaseHelper.onCreate(mSQLiteDatabase);
	}

	// 关闭方法
	public void close() {
		if (mDatabaseHelper != null) {
			mDatabaseHelper.close();
		}
		if (mSQLiteDatabase != null) {
			mSQLiteDatabase.close();
		}
	}

	// 插入一条客户信息
	public long insertInfoData(ForecastEntity entity) {

		// The conversion writes contact, house, deadline and stage-date columns only; status, id,
		// code, build name and room number are not set from the entity by this path.
		ContentValues initialValues = this.convertEntity2ContentValues(entity);

		long insert = 0;
		try {
			if (null != mSQLiteDatabase) {
				insert = mSQLiteDatabase.insert(TABLE_Forecast, KEY_ID, initialValues);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Returns the new row id, 0 when the database is not open, and -1 on an exception.
			insert = -1;
		}

		return insert;
	}

	/**
	 * 保存服务器返回的数据
	 * 
	 * @param returndata
	 * @return
	 */
	public long insertInfoData(ResponseData returndata) {
		long insert = 0;
		if (mSQLiteDatabase == null) {
			return insert;
		}
		try {
			// Server rows are inserted as they come, so their keys must be column names of this
			// table. The result sums the returned row ids and becomes -1 on any exception, while
			// rows already written stay.
			List<ContentValues> list = CWebData.convertResponseData2ContentValues(returndata);
			for (ContentValues initialValues : list) {
				insert += mSQLiteDatabase.insert(TABLE_Forecast, KEY_ID, initialValues);
			}
		} catch (Exception e) {
			e.printStackTrace();
			insert = -1;
		}
		return insert;
	}

	/**
	 * 
	 * 进行本地数据更新
	 * 
	 * @param returndata
	 * @param customer
	 * @return
	 */
	public long insertInfoData(ResponseData returndata, CustomerEntity customer) {
		long insert = 0;
		if (mSQLiteDatabase == null) {
			return insert;
		}
		try {
			List<ContentValues> list = CWebData.convertResponseData2ContentValues(returndata);
			for (ContentValues initialValues : list) {
				// Builds each row from the customer's phone and name plus selected server fields,
				// renaming premiseId to houseId; a missing server field is simply not set. Every
				// server row is inserted, with no check for an existing match.
				ContentValues values = new ContentValues();
				values.put(KEY_PHONE, customer.phone);
				values.put(KEY_NAME, customer.name);
				if (initialValues.getAsString("f_name") != null) {
					values.put(KEY_HOUSENAME, initialValues.getAsString("f_name"));
				}
				if (initialValues.getAsString("premiseId") != null) {
					values.put(KEY_HOUSEID, initialValues.getAsString("premiseId"));
				}
				if (initialValues.getAsString("f_properiod") != null) {
					values.put(KEY_DEADLINES, initialValues.getAsString("f_properiod"));
				}
				// Status is read as an integer, so a value that cannot be read as a number is left
				// out.
				if (initialValues.getAsInteger("f_status") != null) {
					values.put(KEY_STATUS, initialValues.getAsInteger("f_status"));
				}
				insert += mSQLiteDatabase.insert(TABLE_Forecast, KEY_ID, values);
			}
		} catch (Exception e) {
			e.printStackTrace();
			insert = -1;
		}
		return insert;
	}

	// 根据rowId删除一条客户信息
	public boolean deleteSingleInfoData(long rowId) {
		boolean isSuccess = false;
		try {
			// True when at least one row with that _id was removed; rowId is a long, so the clause
			// holds only a number.
			isSuccess = mSQLiteDatabase.delete(TABLE_Forecast, KEY_ID + "=" + rowId, null) > 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isSuccess;
	}

	// 根据手机号码删除盈客信息
	public boolean deleteInfoData(String phone) {
		boolean isUp = false;
		try {
			// Removes every forecast for the phone; false when none matched or the delete threw.
			isUp = mSQLiteDatabase.delete(TABLE_Forecast, KEY_PHONE + "=?", new String[] { phone }) > 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isUp;
	}

	/**
	 * 根据id删除数据
	 * 
	 * @param id
	 * @return
	 */
	public boolean deleteInfoDataByDistribId(String id) {
		boolean isSuccess = false;
		try {
			isSuccess = mSQLiteDatabase.delete(TABLE_Forecast, KEY_FORECAST_ID + "=?", new String[] { id }) > 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isSuccess;
	}

	// 删除所有的预测数据
	public boolean deleteAllData() {
		boolean isSuccess = false;
		try {

			// Returns false when the table was already empty, since delete then reports 0 rows.
			isSuccess = mSQLiteDatabase.delete(TABLE_Forecast, null, null) > 0;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return isSuccess;

	}

	// query method.
	// 查询所有的客户信息
	@SuppressLint("NewApi")
	public Cursor fetchAllData() {
		Cursor cursor = null;

		// Returns null when open() has not set the database; otherwise rows are ordered by their
		// time_forecast value, descending.
		if (mSQLiteDatabase == null) {
			return cursor;
		}

		try {
			cursor = mSQLiteDatabase.query(TABLE_Forecast, new String[] {}, null, null, null, null, KEY_CREATETIME
					+ " desc");
		} catch (NoSuchMethodError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}

	// 根据手机号来获取客户信息
	@SuppressLint("NewApi")
	public Cursor fetchDataByPhone(String phoneNumber) {
		Cursor cursor = null;

		try {
			String where = KEY_PHONE + "=?";
			String[] whereStr = new String[] { phoneNumber };
			cursor = mSQLiteDatabase.query(TABLE_Forecast, new String[] {}, where, whereStr, null, null, KEY_ID
					+ " desc");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}

	/**
	 * 根据房源名称获取数据
	 * 
	 * @param houseName
	 * @return
	 */
	public Cursor fetchDataByHouseName(String houseName) {
		Cursor cursor = null;
		try {
			String where = KEY_HOUSENAME + "=?";
			String[] whereStr = new String[] { houseName };
			cursor = mSQLiteDatabase.query(TABLE_Forecast, new String[] {}, where, whereStr, null, null, KEY_ID
					+ " desc");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}

	/**
	 * 查询有效的预测数据 未到期，已跟进
	 * 
	 * @return
	 */
	public Cursor fetchDataValid() {
		Cursor cursor = null;
		try {
			// A row is valid when its status is one of the listed values and its deadline is today
			// or later. Because today is bound as the same text form, a deadline equal to today's
			// date still matches.
			String where = "(" + KEY_STATUS + "=" + "3" + " or " + KEY_STATUS + "=" + "4" + " or " + KEY_STATUS + "="
					+ "5" + " or " + KEY_STATUS + "=" + "7" + " or " + KEY_STATUS + "=" + "8" + " or " + KEY_STATUS
					+ "=" + "9" + " or " + KEY_STATUS + "=" + "10" + " or " + KEY_STATUS + "=" + "12"
					+ ")" + " and " + KEY_DEADLINES + " >= ?";
			String[] whereStr = new String[] { dateFormat.format(Calendar.getInstance().getTime()) };
			cursor = mSQLiteDatabase.query(TABLE_Forecast, new String[] {}, where, whereStr, null, null, KEY_CREATETIME
					+ " desc");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}

	/**
	 * 查询审核中的数据
	 * 
	 * @return
	 */
	public Cursor fetchDataChecking() {
		Cursor cursor = null;
		try {
			// Only status 1 qualifies here, and fetchDataFailure excludes it even when its
			// deadline has passed.
			String where = KEY_STATUS + "=" + "1";
			cursor = mSQLiteDatabase.query(TABLE_Forecast, new String[] {}, where, null, null, null, KEY_CREATETIME
					+ " desc");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}

	/**
	 * 查询已结佣的数据
	 * 
	 * @return
	 */
	public Cursor fetchDataFinished() {
		Cursor cursor = null;
		try {
			// Finished rows are ordered by their time_jieyong value rather than by creation time.
			String where = KEY_STATUS + "=" + "11";
			cursor = mSQLiteDatabase.query(TABLE_Forecast, new String[] {}, where, null, null, null, KEY_JIEYONG
					+ " desc");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}

	/**
	 * 查询无效的预测数据 已失败，超过有效期 条件：已失败，超过有效期，状态不是审核中，状态不是成功
	 * 
	 * @return
	 */
	public Cursor fetchDataFailure() {
		Cursor cursor = null;
		try {
			// A row lands here when its status is 2 or 6, or its deadline is before today, but
			// statuses 11 and 1 are always excluded. For example, a status 3 row with a past
			// deadline is included, while a status 11 row with a past deadline is not and stays
			// under fetchDataFinished. For the statuses listed in fetchDataValid, the deadline
			// alone decides which of the two queries returns the row.
			String where = "(" + KEY_STATUS + "=" + "2" + " or " + KEY_STATUS + "=" + "6" + " or " + KEY_DEADLINES
					+ " < ?" + ")" + " and " + KEY_STATUS + " <> 11" + " and " + KEY_STATUS
					+ " <> 1";
			String[] whereStr = new String[] { dateFormat.format(Calendar.getInstance().getTime()) };
			cursor = mSQLiteDatabase
					.query(TABLE_Forecast, new String[] {}, where, whereStr, null, null, KEY_CREATETIME + " desc");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}

	// 根据rowId跟新一条客户信息
	public boolean updateInfoData(long rowId, String name, int sex, int year, int month, int day) {
		// Only the name column changes. With no try block here, errors such as an unopened
		// database reach the caller.
		ContentValues newValues = new ContentValues();
		newValues.put(KEY_NAME, name);

		return mSQLiteDatabase.update(TABLE_Forecast, newValues, KEY_ID + "=" + rowId, null) > 0;
	}

	// 删除表
	public void deleteTable() {
		String tableName = TABLE_Forecast;
		try {
			// Drops the table itself, not just its rows; any failure is logged as the table not
			// existing.
			String sql = "drop table " + tableName;
			mSQLiteDatabase.execSQL(sql);
			Log.d("db", "had deleted table: " + tableName);
		} catch (Exception e) {
			Log.e("db", tableName + "不存在");
		}
	}

	private ContentValues convertEntity2ContentValues(ForecastEntity entity) {
		ContentValues initialValues = new ContentValues();
		// Exceptions, such as one from a null entity, are swallowed, and whatever values were put
		// before the failure are returned.
		try {
			initialValues.put(KEY_PHONE, entity.phone);
			initialValues.put(KEY_NAME, entity.name);
			initialValues.put(KEY_HOUSEID, entity.houseId);
			initialValues.put(KEY_HOUSENAME, entity.houseName);
			initialValues.put(KEY_DEADLINES, entity.deadlines);
			initialValues.put(KEY_DAIKAN, entity.dateDaikan);
			initialValues.put(KEY_BANKA, entity.dateBanka);
			initialValues.put(KEY_RENGOU, entity.dateRengou);
			initialValues.put(KEY_QIANYUE, entity.dateQianyue);
			initialValues.put(KEY_JIEYONG, entity.dateJieyong);
			initialValues.put(KEY_CREATETIME, entity.createTime);
		} catch (Exception e) {

		}
		return initialValues;
	}

	/**
	 * 将数据转换为ForecastEntity
	 * 
	 * @param cursor
	 * @return
	 */
	public ForecastEntity convertCursor2ForecastEntity(Cursor cursor) {
		// Reads the cursor's current row with no checks: the cursor must be positioned on a row
		// and its result must include every listed column, or getString throws to the caller.
		ForecastEntity entity = new ForecastEntity();
		entity.name = cursor.getString(cursor.getColumnIndex(KEY_NAME));
		entity.phone = cursor.getString(cursor.getColumnIndex(KEY_PHONE));
		entity.houseId = cursor.getString(cursor.getColumnIndex(KEY_HOUSEID));
		entity.houseName = cursor.getString(cursor.getColumnIndex(KEY_HOUSENAME));
		entity.deadlines = cursor.getString(cursor.getColumnIndex(KEY_DEADLINES));
		entity.dateDaikan = cursor.getString(cursor.getColumnIndex(KEY_DAIKAN));
		entity.dateBanka = cursor.getString(cursor.getColumnIndex(KEY_BANKA));
		entity.dateRengou = cursor.getString(cursor.getColumnIndex(KEY_RENGOU));
		entity.dateQianyue = cursor.getString(cursor.getColumnIndex(KEY_QIANYUE));
		entity.dateJieyong = cursor.getString(cursor.getColumnIndex(KEY_JIEYONG));
		entity.createTime = cursor.getString(cursor.getColumnIndex(KEY_CREATETIME));
		entity.status = cursor.getString(cursor.getColumnIndex(KEY_STATUS));
		entity.distribId = cursor.getString(cursor.getColumnIndex(KEY_FORECAST_ID));
		entity.buildName = cursor.getString(cursor.getColumnIndex(KEY_BUILDNAME));
		entity.code = cursor.getString(cursor.getColumnIndex(KEY_CODE));
		entity.roomNum = cursor.getString(cursor.getColumnIndex(KEY_ROOMNUM));
		return entity;
	}
}
