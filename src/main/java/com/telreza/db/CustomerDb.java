/*
 * Stores customer records in the customer_info table of the database reached through UserDBHelper,
 * using the phone number to match existing rows. Rows come either from a single CustomerEntity or
 * from a server ResponseData. Both paths check isExist by phone and update the matching rows
 * instead of inserting another, and f_updated records which path last wrote a row. The query
 * methods return cursors for lists and searches, and convertCursor2CustomerEntity turns a cursor
 * row back into an entity. open must run before the other instance methods; findCustomerId opens
 * and closes its own instance.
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
import com.telreza.bean.EnumData;
import com.telreza.common.util.VerificationUtil;
import com.telreza.listadapter.CustomerEntity;

import java.util.ArrayList;
import java.util.List;

public class CustomerDb {

	// table header
	public static final String TABLE_Customer = "customer_info";
	public static final String KEY_ID = "_id";
	public static final String KEY_NAME = "f_name";
	public static final String KEY_SEX = "f_sex";
	public static final String KEY_PHONE = "f_phone";
	public static final String KEY_CreateTime = "f_createTime";
	public static final String KEY_STATUS = "f_status";
	public static final String KEY_CustomerId = "f_id";
	public static final String KEY_NOTE = "f_remark";
	public static final String KEY_PropertyType = "f_protype";
	public static final String KEY_HouseName = "f_housename";
	public static final String KEY_FollowUpTime = "f_followupTime";
	public static final String KEY_HouseType = "f_layout";
	public static final String KEY_FLOOR = "f_floortype";
	public static final String KEY_PRICE_FROM = "f_totalprices";
	public static final String KEY_PRICE_TO = "f_totalpricee";
	/**
	 * Set to "1" for rows written from a server response and to "0" for rows written from a
	 * CustomerEntity.
	 */
	public static final String KEY_Updated = "f_updated";
	public static final String KEY_ALARM_ID = "f_prompt_id";
	

	private Context mContext = null;
	private SQLiteDatabase mSQLiteDatabase = null;
	private UserDBHelper mDatabaseHelper = null;

	public CustomerDb(Context context) {
		this.mContext = context;
	}

	public void open() throws SQLException {
		mDatabaseHelper = new UserDBHelper(mContext);
		mSQLiteDatabase = mDatabaseHelper.getWritableDatabase();
		// After getting the writable database, open also calls the helper's onCreate on it
		// directly every time.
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

	/**
	 * Returns the new row id for an insert, 0 when an existing phone led to an update or the
	 * database is not open, and -1 on an exception. The result of the update itself is discarded.
	 */
	public long insertInfoData(CustomerEntity entity) {
		long customerId = 0;
		try {
			ContentValues initialValues = convertEntity2ContentValues(entity);
			String customerPhone = initialValues.getAsString(KEY_PHONE);

			if (mSQLiteDatabase != null) {
				if (isExist(customerPhone)) {
					updateInfoData(entity);
				} else {
					customerId = mSQLiteDatabase.insert(TABLE_Customer, KEY_ID, initialValues);

				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			customerId = -1;
		}

		return customerId;
	}

	/**
	 * Inserts the customers of the response, or updates them by phone when
	 * they already exist, marking each one as updated.
	 * 
	 * @param responseData
	 * @return sum of inserted row ids and updated row counts, 0 if failed
	 */
	public long insertInfoData(ResponseData responseData) {
		if (mSQLiteDatabase == null)
			return 0;

		long rowId = 0;
		try {
			List<ContentValues> lstInitialValues = CWebData
					.convertResponseData2ContentValues(responseData);
			for (ContentValues initialValues : lstInitialValues) {
				// Every server row is marked before it is written, so rows that are updated also
				// change from "0" to "1".
				initialValues.put(KEY_Updated, "1");
				String customerPhone = initialValues.getAsString(KEY_PHONE);
				if(isExist(customerPhone))
				{
					String updateUserSql = KEY_PHONE + "=?";
					// update returns the number of matched rows and insert returns a row id, and
					// both are added to the total: one existing phone matching one row plus a new
					// row with id 7 gives 8. An exception resets the total to 0, but rows already
					// written stay.
					rowId += mSQLiteDatabase.update(TABLE_Customer, initialValues, updateUserSql,
							new String[] { customerPhone });
				}
				else
				{
					rowId += mSQLiteDatabase.insert(TABLE_Customer, KEY_ID, initialValues);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			rowId = 0;
		}

		return rowId;
	}

	/**
	 * Delete the customers with the given phone
	 * 
	 * @param phone
	 * @return true for succeeded, otherwise false
	 */
	public boolean deleteData(String phone) {
		try {
			// Removes every row with this phone, not just one.
			return mSQLiteDatabase.delete(TABLE_Customer, KEY_PHONE + "=?", new String[] { phone }) > 0;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Return a cursor over all customers ordered by creation time, newest
	 * first
	 * 
	 * @return Cursor for all customers, null if failed
	 */
	public Cursor fetchAllData() {

		Cursor cursor = null;
		try {
			String[] columns = new String[] {};
			cursor = mSQLiteDatabase.query(TABLE_Customer, columns, null, null, null, null,
					KEY_CreateTime + " desc");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}

	public Cursor fetchDataByNameOrPhoneIndistinct(String input) {
		Cursor cursor = null;
		try {
			String[] columns = new String[] {};

			// When VerificationUtil.verificationIsEmptyStr reports the input empty, the selection
			// and its arguments are both dropped and every customer is returned. Otherwise the
			// input is wrapped in % for a substring match on name or phone, and any % or _ inside
			// it also act as wildcards.
			boolean isEmpty = VerificationUtil.verificationIsEmptyStr(input);
			String selection = KEY_NAME + " like ? or " + KEY_PHONE + " like ?";
			String[] selectionArgs = new String[] { "%" + input + "%", "%" + input + "%" };
			cursor = mSQLiteDatabase.query(TABLE_Customer, columns, isEmpty ? null : selection,
					isEmpty ? null : selectionArgs, null, null, KEY_CreateTime + " desc");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}

	public Cursor fetchDataByNameOrPhoneDistinct(String input) {
		Cursor cursor = null;
		try {
			String[] columns = new String[] {};

			// Exact match on either name or phone, so a name equal to the searched value also
			// matches; the highest _id comes first.
			String selection = KEY_NAME + " = ? or " + KEY_PHONE + " = ?";
			String[] selectionArgs = new String[] { input, input };
			cursor = mSQLiteDatabase
					.query(TABLE_Customer, columns, selection, selectionArgs, null,
							null, "_id desc");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;

	}

	/**
	 * The server id of the stored customer with this phone, or "" when there is none.
	 */
	public static String findCustomerId(Context context, String phone) {
		String customerId = "";
		CustomerDb db = new CustomerDb(context);
		db.open();
		// The phone is matched against both name and phone, and only the first row, the one with
		// the highest _id, is read.
		Cursor cursor = db.fetchDataByNameOrPhoneDistinct(phone);
		if (cursor != null) {
			if (cursor.moveToNext()) {
				customerId = cursor.getString(cursor.getColumnIndex(KEY_CustomerId));
			}
			cursor.close();
		}
		db.close();
		return customerId;
	}

	public Cursor fetchDataByType(String houseType, String propertyType, String status,
			String sort) {
		// sort must not be null: it is compared before the try block, so a null sort throws to the
		// caller instead of returning null. Only the follow-up label switches the column; every
		// other value sorts by creation time, always descending.
		String sortString = KEY_CreateTime;
		if (sort.equals("跟进时间倒序")) {
			sortString = KEY_FollowUpTime;
		} else if (sort.equals("姓名首字母排序")) {
			// the name sort keeps the creation time order
		}

		Cursor cursor = null;
		try {
			String[] columns = new String[] {};
			String selection = "";
			List<String> selectionArgs = new ArrayList<String>();

			// The literal "不限" skips a filter, and any other value adds an equality clause. For
			// example, houseType "A" with propertyType "不限" gives the selection f_layout=? with
			// args ["A"]; with both filters set, the clauses are joined by and.
			if (!houseType.equals("不限")) {
				selection += KEY_HouseType + "=?";
				selectionArgs.add(houseType);
			}

			if (!propertyType.equals("不限")) {
				if (selection.length() > 0) {
					selection += " and ";
				}
				selection += KEY_PropertyType + "=?";
				// The property type label is passed through EnumData.ConvertPropertyType and
				// turned into a string before binding, so the match is against that converted
				// value.
				selectionArgs.add(String.valueOf(EnumData.ConvertPropertyType(propertyType)));
			}

			// When both filters are skipped, the selection is the empty string with no args, which
			// the query treats as no WHERE clause, so every row is returned.
			cursor = mSQLiteDatabase.query(TABLE_Customer, columns, selection,
					selectionArgs.toArray(new String[0]), null, null, sortString + " desc");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}

	/**
	 * Updates the customer rows that have the entity's phone.
	 * 
	 * @param entity
	 * @return true if any row was updated
	 */
	public boolean updateInfoData(CustomerEntity entity) {
		try {
			ContentValues updateValues = convertEntity2ContentValues(entity);
			String updateUserSql = KEY_PHONE + "=?";
			// Every row with the entity's phone gets all converted columns, including f_updated
			// reset to "0".
			return mSQLiteDatabase.update(TABLE_Customer, updateValues, updateUserSql,
					new String[] { entity.phone }) > 0;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Counts the rows with this phone and closes the cursor before answering; a failed query also
	 * answers false.
	 */
	public boolean isExist(String phone) {
		try {
			String[] columns = new String[] {};
			String selection = KEY_PHONE + "=?";
			String[] agrs = new String[] { phone };
			Cursor cursor = mSQLiteDatabase.query(TABLE_Customer, columns, selection, agrs, null,
					null, KEY_ID + " desc");
			if (cursor != null) {
				boolean isExist = cursor.getCount() > 0;
				cursor.close();
				return isExist;
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	public void deleteTable(String tableName) {
		try {
			// The given name is concatenated into the SQL, and any failure is only logged.
			String sql = "delete from " + tableName;
			mSQLiteDatabase.execSQL(sql);

		} catch (Exception e) {
			Log.e("db", tableName + "不存在");
		}
	}

	public void resertTables() {
		try {
			// Clears customer_info within a transaction; exceptions are printed and logged, not
			// rethrown.
			mSQLiteDatabase.beginTransaction();
			mSQLiteDatabase.execSQL("delete from " + TABLE_Customer);
			mSQLiteDatabase.setTransactionSuccessful();
			mSQLiteDatabase.endTransaction();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("db", "删除所有表操作失败！");
		}
	}

	/**
	 * Builds the full column set from an entity and always sets f_updated to "0". _id is left out,
	 * so inserts get a new id.
	 */
	private ContentValues convertEntity2ContentValues(CustomerEntity entity) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_NAME, entity.name);
		initialValues.put(KEY_PHONE, entity.phone);
		initialValues.put(KEY_SEX, entity.sex);
		initialValues.put(KEY_PropertyType, entity.propertyType);
		initialValues.put(KEY_HouseName, entity.houseName);
		initialValues.put(KEY_HouseType, entity.houseType);
		initialValues.put(KEY_FLOOR, entity.floor);
		initialValues.put(KEY_PRICE_FROM, entity.price_from);
		initialValues.put(KEY_PRICE_TO, entity.price_to);
		initialValues.put(KEY_NOTE, entity.note);
		initialValues.put(KEY_CreateTime, entity.createTime);
		initialValues.put(KEY_STATUS, entity.status);
		initialValues.put(KEY_CustomerId, entity.customerId);
		initialValues.put(KEY_Updated, "0");
		initialValues.put(KEY_ALARM_ID, entity.alarmId);

		return initialValues;
	}

	public CustomerEntity convertCursor2CustomerEntity(Cursor c) {
		CustomerEntity customerEntity = new CustomerEntity();
		// Reads the cursor's current row by column name with no exception handling, so the cursor
		// must be on a row and contain every column. sex is read as an int and the rest as
		// strings.
		customerEntity.name = c.getString(c.getColumnIndex(KEY_NAME));
		customerEntity.phone = c.getString(c.getColumnIndex(KEY_PHONE));
		customerEntity.sex = c.getInt(c.getColumnIndex(KEY_SEX));
		customerEntity.propertyType = c.getString(c.getColumnIndex(KEY_PropertyType));
		customerEntity.houseName = c.getString(c.getColumnIndex(KEY_HouseName));
		customerEntity.houseType = c.getString(c.getColumnIndex(KEY_HouseType));
		customerEntity.floor = c.getString(c.getColumnIndex(KEY_FLOOR));
		customerEntity.price_from = c.getString(c.getColumnIndex(KEY_PRICE_FROM));
		customerEntity.price_to = c.getString(c.getColumnIndex(KEY_PRICE_TO));
		customerEntity.note = c.getString(c.getColumnIndex(KEY_NOTE));
		customerEntity.createTime = c.getString(c.getColumnIndex(KEY_CreateTime));
		customerEntity.status = c.getString(c.getColumnIndex(KEY_STATUS));
		customerEntity.customerId = c.getString(c.getColumnIndex(KEY_CustomerId));
		customerEntity.updated = c.getString(c.getColumnIndex(KEY_Updated));
		customerEntity.alarmId = c.getString(c.getColumnIndex(KEY_ALARM_ID));
	

		return customerEntity;
	}
}
