/*
 * Stores follow-up records for customers in a local table and tracks whether each has reached the
 * server through an updated flag: 0 for records written locally and 1 for records that came from
 * or were confirmed by the server. open() must run before any other call, since every method uses
 * the connection it sets, and close() releases it. Phone, create time and content together
 * identify a record: isExist, the server merge in the two-argument insertInfoData and
 * setDataUpdated all match on that triple. Readers get cursors ordered newest row first.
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
import com.telreza.listadapter.CustomerEntity;

import java.util.List;

/**
 * 跟进记录操作
 * 
 * @description: 1、跟进记录操作
 * 
 */
public class FollowUpDb {
	private Context mContext = null;
	private SQLiteDatabase mSQLiteDatabase = null;
	private UserDBHelper mDatabaseHelper = null;

	public static final String TABLE_FollowUp = "followup_info";

	public static final String KEY_ID = "_id";

	public static final String KEY_HOUSE_ID = "houseId"; // 跟进房源ID

	public static final String KEY_PHONE = "phone"; // 客户电话

	public static final String KEY_CONTENT = "content"; // 跟进内容

	public static final String KEY_CreateTime = "createTime"; // 跟进时间

	public static final String KEY_UPDATED = "updated"; // 是否已更新至服务端 (默认：0，更新后：1)

	public FollowUpDb(Context context) {
		this.mContext = context;
	}

	/**
	 * Unlike DmStatisticsDb.open, failures propagate to the caller, and onCreate is invoked on
	 * every open.
	 */
	public void open() throws SQLException {
		mDatabaseHelper = new UserDBHelper(mContext);
		mSQLiteDatabase = mDatabaseHelper.getWritableDatabase();
		mDatabaseHelper.onCreate(mSQLiteDatabase);
	}

	public void close() {
		if (mDatabaseHelper != null) {
			mDatabaseHelper.close();
		}
		if (mSQLiteDatabase != null) {
			mSQLiteDatabase.close();
		}
	}

	public long insertInfoData(String houseid, String phone, String content, String createtime) {
		long insert = 0;
		try {
			ContentValues initialValues = new ContentValues();
			initialValues.put(KEY_HOUSE_ID, houseid);
			initialValues.put(KEY_PHONE, phone);
			initialValues.put(KEY_CONTENT, content);
			initialValues.put(KEY_CreateTime, createtime);
			// A record created here starts with updated 0 until setDataUpdated marks it.
			initialValues.put(KEY_UPDATED, 0);
			if (mSQLiteDatabase != null) {
				insert = mSQLiteDatabase.insert(TABLE_FollowUp, KEY_ID, initialValues);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Returns the new row id, 0 when the database is not open, and -1 if building or
			// inserting the row throws.
			insert = -1;
		}
		return insert;
	}

	/**
	 * 插入从web获取到的跟进记录数据
	 * 
	 * @param returndata
	 * @return
	 */
	public long insertInfoData(ResponseData returndata, CustomerEntity customer) {
		long insert = 0;
		if (mSQLiteDatabase == null) {
			return insert;
		}
		try {
			// Each server row is mapped field by field: f_time to createTime, f_content to content
			// and f_premisesId to houseId. Phone comes from the customer, and updated is set to 1
			// because the record came from the server.
			List<ContentValues> list = CWebData.convertFollowupResult2ContentValues(returndata);
			for (ContentValues initialValues : list) {
				ContentValues initValues = new ContentValues();
				initValues.put(KEY_PHONE, customer.phone);
				initValues.put(KEY_UPDATED, 1);
				// A field absent from the server row is left out of initValues, so an update keeps
				// the stored value for that column.
				if (null != initialValues.getAsString("f_time")) {
					initValues.put(KEY_CreateTime, initialValues.getAsString("f_time"));
				}
				if (null != initialValues.getAsString("f_content")) {
					initValues.put(KEY_CONTENT, initialValues.getAsString("f_content"));
				}
				if (null != initialValues.getAsString("f_premisesId")) {
					initValues.put(KEY_HOUSE_ID, initialValues.getAsString("f_premisesId"));
				}
				String createTime = initValues.getAsString(KEY_CreateTime);
				String content = initValues.getAsString(KEY_CONTENT);
				// A row with the same phone, create time and content is updated in place rather
				// than duplicated. Only new rows add to the returned sum of row ids.
				if (!this.isExist(customer.phone, createTime, content)) {
					insert += mSQLiteDatabase.insert(TABLE_FollowUp, KEY_ID, initValues);
				} else {
					mSQLiteDatabase.update(TABLE_FollowUp, initValues, KEY_PHONE + "=? and " + KEY_CreateTime
							+ "=? and " + KEY_CONTENT + "=?", new String[] { customer.phone, createTime, content });
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception turns the result into -1, although rows written before the failure
			// stay, because no transaction wraps the loop.
			insert = -1;
		}
		return insert;
	}

	public boolean isExist(String phone, String time, String content) {
		try {
			String where = KEY_PHONE + "=?" + " and " + KEY_CreateTime + "=? and" + " " + KEY_CONTENT + "=?";
			String[] whereStr = new String[] { phone, time, content };
			// An empty column array makes the query select all columns. Only the count is used,
			// and the cursor is closed before returning.
			Cursor cursor = mSQLiteDatabase.query(TABLE_FollowUp, new String[] {}, where, whereStr, null, null,
					KEY_ID + " desc");
			if (cursor != null) {
				int count = cursor.getCount();
				cursor.close();
				return count > 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns false both when nothing matches and when the query throws.
		return false;
	}

	// 根据rowId删除一条跟进记录
	public boolean deleteSingleInfoData(long rowId) {
		boolean isSuccess = false;
		try {
			// rowId is a long, so the where clause built from it holds only a number; true means
			// at least one row was removed.
			isSuccess = mSQLiteDatabase.delete(TABLE_FollowUp, KEY_ID + "=" + rowId, null) > 0;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return isSuccess;
	}

	// 查询所有的跟进记录
	public Cursor fetchAllData() {
		Cursor cursor = null;
		try {
			// Ordering by _id descending lists the most recently inserted rows first. Null is
			// returned if the query fails, and the caller must close any cursor it gets.
			cursor = mSQLiteDatabase.query(TABLE_FollowUp, new String[] {}, null, null, null, null, KEY_ID + " desc");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}

	// 根据手机号获取跟进记录
	public Cursor fetchDataByPhone(String phone) {
		Cursor cursor = null;
		try {
			String where = KEY_PHONE + "=?";
			String[] whereStr = new String[] { phone };
			cursor = mSQLiteDatabase.query(TABLE_FollowUp, new String[] {}, where, whereStr, null, null, KEY_ID
					+ " desc");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}

	// 根据HouseID和手机号获取跟进记录
	public Cursor fetchDataByHouseId(String houseid, String phone) {
		Cursor cursor = null;
		try {
			// Both the house id and the phone must match.
			String where = KEY_HOUSE_ID + "=? and " + KEY_PHONE + "=?";
			String[] whereStr = new String[] { houseid, phone };
			cursor = mSQLiteDatabase.query(TABLE_FollowUp, new String[] {}, where, whereStr, null, null, KEY_ID
					+ " desc");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}

	/**
	 * 根据rowId跟新一条跟进记录 目前支持更改：电话号码
	 * 
	 * @param rowId
	 * @param name
	 * @return
	 */
	public boolean updateInfoData(long rowId, String name, int sex, int year, int month, int day) {
		boolean isAdded = false;
		try {
			ContentValues newValues = new ContentValues();
			newValues.put(KEY_PHONE, name);

			isAdded = mSQLiteDatabase.update(TABLE_FollowUp, newValues, KEY_ID + "=" + rowId, null) > 0;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return isAdded;
	}

	/**
	 * 
	 * 更新跟进记录状态：是否被更新 默认：0，更新后：1
	 * 
	 * @param phone
	 * @param time
	 * @param content
	 * @return
	 */
	public boolean setDataUpdated(String phone, String time, String content) {
		boolean isAdded = false;
		try {
			ContentValues newValues = new ContentValues();
			newValues.put(KEY_UPDATED, "1");

			// Matches on the same phone, time and content triple as isExist; returns false when no
			// row matched or the update threw.
			isAdded = mSQLiteDatabase.update(TABLE_FollowUp, newValues, KEY_PHONE + "=? and " + KEY_CreateTime
					+ "=? and " + KEY_CONTENT + "=?", new String[] { phone, time, content }) > 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isAdded;
	}

	public void deleteTable(String tableName) {
		try {
			// Removes all rows from the named table but keeps the table itself; any failure is
			// logged as the table not existing.
			String sql = "delete from " + tableName;
			mSQLiteDatabase.execSQL(sql);
		} catch (Exception e) {
			Log.e("db", tableName + "不存在");
		}
	}

	public void resertTables() {
		try {
			// Empties only the follow-up table, inside a transaction.
			mSQLiteDatabase.beginTransaction();
			String sql = "delete from " + TABLE_FollowUp;
			mSQLiteDatabase.execSQL(sql);
			mSQLiteDatabase.setTransactionSuccessful();
			mSQLiteDatabase.endTransaction();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("db", "删除所有表操作失败！");
		}
	}

}
