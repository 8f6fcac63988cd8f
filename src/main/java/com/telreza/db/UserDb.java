/*
 * Keeps the signed-in user's profile in a single SQLite table, user_info. open must run before
 * anything else, because every method goes through the database handle it sets, and close releases
 * both the helper and the handle. The insertInfoData overloads are the write path. Each one
 * updates the row whose phone matches, or else clears the table and inserts, so at most one user
 * row is kept. Reads order by _id descending, so the newest row comes first.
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
import com.telreza.app.PushApplication;
import com.telreza.bean.CWebData;
import com.telreza.common.util.L;

public class UserDb {

	/**
	 * Passed to insert as the null-column hack, and used by the reads to sort by newest row.
	 */
	public static final String KEY_ID = "_id";

	// 个人信息字段

	public static final String KEY_NAME = "name";
	public static final String KEY_NICKNAME = "nickname";
	public static final String KEY_PHONE = "phone";
	public static final String KEY_SEX = "sex";
	public static final String KEY_COMPANY = "distributor";
	public static final String KEY_MANAGER = "manager";
	public static final String KEY_QQ = "qqNum";// qq
	public static final String KEY_WXH = "wxhNum";// 微信号
	public static final String KEY_JOB = "job";
	public static final String KEY_CARD_CODE_URL = "cardCode";
	public static final String KEY_QRCODE_URL = "qrCode";
	public static final String KEY_ICONURL = "picUrl";// 头像
	public static final String KEY_CREATE_TIME = "createTime";
	public static final String KEY_LASTEST_LOGIN_TIME = "lastestLoginTime";
	public static final String KEY_CARD_COUNT = "cardCount";
	public static final String KEY_SIGNAL = "signal";
	public static final String KEY_AUTHORITY = "authority";
	public static final String KEY_AUTH_STATUS = "authStatus";
	public static final String KEY_MNGTEL = "mngTel";//服务地区 服务电话
	public static final String KEY_CITY = "city";//城市

	public static final String TABLE_USER_INFO = "user_info";

	private Context mContext = null;
	/**
	 * Stays null until open runs. Until then most methods fail inside their try and return their
	 * default, and two insertInfoData overloads return 0 up front.
	 */
	private SQLiteDatabase mSQLiteDatabase = null;
	private UserDBHelper mDatabaseHelper = null;

	public UserDb(Context context) {
		this.mContext = context;
	}

	/**
	 * Runs the delete inside a transaction. Any failure, including a call before open, is only
	 * logged.
	 */
	public void resertTables() {
		SQLiteDatabase db = mSQLiteDatabase;
		try {
			db.beginTransaction();
			String sql = "delete from " + TABLE_USER_INFO;
			db.execSQL(sql);
			db.setTransactionSuccessful();
			db.endTransaction();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("db", "删除所有表操作失败！");
		}
	}

	/**
	 * 打开数据库
	 * 
	 * @throws SQLException
	 */
	public void open() throws SQLException {

		mDatabaseHelper = new UserDBHelper(mContext);
		mSQLiteDatabase = mDatabaseHelper.getWritableDatabase();
		// onCreate and then onUpgrade(1, 2) are called directly after getting the writable handle,
		// so both run on every open.
		mDatabaseHelper.onCreate(mSQLiteDatabase);
		// 升级数据库时使用,有新版本需要升级时使用，版本号每次+1即可
		int oldVersion = 1;
		int newVersion = 2;
		mDatabaseHelper.onUpgrade(mSQLiteDatabase, oldVersion, newVersion);
	}

	public void close() {
		if (null != mDatabaseHelper) {
			mDatabaseHelper.close();
		}
		if (null != mSQLiteDatabase) {
			mSQLiteDatabase.close();
		}
	}


	/**
	 * @Title: insertInfoData
	 * @Description: 每次注册第一条数据改变后，此表数据必须为一条
	 * @param initialValues
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	public long insertInfoData(ContentValues initialValues) {
		// On the update branch this holds the number of rows changed. On the insert branch it
		// holds the new row id, or -1 from insert. Any exception sets it to -1.
		long nResult = 0;
		if (null == mSQLiteDatabase)
			return nResult;
		try {
			// A known phone keeps its row and overwrites the columns. Example: the table holds
			// phone A and the values carry phone B, so the A row is deleted and B is inserted as
			// the only row.
			if (initialValues.containsKey(KEY_PHONE) && isExist(initialValues.getAsString(KEY_PHONE))) {
				nResult = nResult
						+ mSQLiteDatabase.update(TABLE_USER_INFO,
								initialValues, KEY_PHONE + "=?",
								new String[] { initialValues.getAsString(KEY_PHONE) });
			} else {
				deleteAllData();// 如果有第二个用户，删除之前，继续执行咋加
				nResult = nResult + mSQLiteDatabase.insert(TABLE_USER_INFO, KEY_ID, initialValues);
			}
		} catch (Exception e) {
			e.printStackTrace();
			nResult = -1;
		}

		return nResult;
	}
	

	@SuppressLint("NewApi")
	public long insertInfoData(ResponseData response,int authStatus) {
		long nResult = 0;
		if (null == mSQLiteDatabase)
			return nResult;
		try {
			ContentValues initialValues = CWebData.convertResultData2ContentValues(response);
			CWebData.convertResponseData2ContentValues(response);


			// The phone saved in preferences fills KEY_PHONE only when the response lacks it, so
			// the match below can still find the stored row.
			String phone = PushApplication.getInstance().getSpUtil().getUserPhone();
			if(!phone.isEmpty()&&!initialValues.containsKey(KEY_PHONE)){
				initialValues.put(KEY_PHONE, phone);
			}
			
			//如果有已经存在的手机号,则清除手机号
			if(initialValues.containsKey("mobile")){
				initialValues.remove("mobile");
			}
			
			initialValues.put(KEY_AUTH_STATUS, authStatus);
			// Sex arrives as 女 or 男 and is stored as 2 or 1. Any other value is written unchanged.
			if(initialValues.containsKey(KEY_SEX)){
				if(initialValues.getAsString(KEY_SEX).equals("女")){
					initialValues.remove(KEY_SEX);
					initialValues.put(KEY_SEX, "2");
				}else if(initialValues.getAsString(KEY_SEX).equals("男")){
					initialValues.remove(KEY_SEX);
					initialValues.put(KEY_SEX, "1");
				}
			}
			

			if (initialValues.containsKey(KEY_PHONE) && isExist(initialValues.getAsString(KEY_PHONE))) {
				nResult = nResult
						+ mSQLiteDatabase.update(TABLE_USER_INFO,
								initialValues, KEY_PHONE + "=?",
								new String[] { initialValues.getAsString(KEY_PHONE) });
			} else {
				deleteAllData();// 如果有第二个用户，删除之前，继续执行咋加
				nResult = nResult + mSQLiteDatabase.insert(TABLE_USER_INFO, KEY_ID, initialValues);
			}
		} catch (Exception e) {
			L.e(e.toString());
			nResult = -1;
		}

		return nResult;
	}
	/**
	 * 用户修改审核状态
	 *
	 * @param phone
	 * @param authStatus
	 */
	public boolean insertInfoData(String phone,int authStatus){
		// True only when an existing row was updated. The insert branch and any exception leave it
		// false, even if the insert itself succeeds.
		boolean nResult = false;
		try {
			// Only phone and authStatus are written here. When the phone is new, the table is
			// cleared first, so no other profile column is set.
			ContentValues initialValues = new ContentValues();
			initialValues.put(KEY_AUTH_STATUS, authStatus);
			initialValues.put(KEY_PHONE, phone);
			
			if (isExist(phone)) {
				nResult = mSQLiteDatabase.update(TABLE_USER_INFO,
						initialValues, KEY_PHONE + "=?",
						new String[] { phone }) > 0;
			} else {
				deleteAllData();// 如果有第二个用户，删除之前，继续执行咋加
				mSQLiteDatabase.insert(TABLE_USER_INFO, KEY_ID, initialValues);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return nResult;
	}


	/**
	 * 删除指定行的数据
	 * 
	 * @param rowId
	 *            行ID
	 * @return true--删除成功，false--删除失败
	 */
	public boolean deleteSingleInfoData(long rowId) {
		boolean nResult = false;
		try {
			// True when at least one row with this _id was removed.
			nResult = mSQLiteDatabase.delete(TABLE_USER_INFO, KEY_ID + "="
					+ rowId, null) > 0;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return nResult;
	}

	/**
	 * 将所有数据删除
	 * 
	 * @return
	 */
	public boolean deleteAllData() {
		boolean nResult = false;
		try {
			// A null where clause removes every row. Returns false when the table was already
			// empty or the delete failed.
			nResult = mSQLiteDatabase.delete(TABLE_USER_INFO, null, null) > 0;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return nResult;
	}

	public Cursor fetchAllUserInfoData() {
		Cursor mCursor = null;
		try {
			// An empty column array selects every column. The caller gets null on failure and must
			// close the returned cursor.
			mCursor = mSQLiteDatabase.query(TABLE_USER_INFO, new String[] {},
					null, null, null, null, KEY_ID + " desc");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return mCursor;
	}

	/**
	 * @Description :获取城市，没有时返回空字符串
	 * @return String
	 */
	public String getCity() {
		String ret = "";
		try {
			String[] columns = new String[1];
			columns[0] = KEY_CITY;
			// Reads only the newest row's city. No row, a null value or an error each give the
			// empty string.
			Cursor mCursor = mSQLiteDatabase.query(TABLE_USER_INFO, columns,
					null, null, null, null, KEY_ID + " desc");
			if(mCursor!=null){
				if(mCursor.moveToFirst()){
	                ret = mCursor.getString(mCursor.getColumnIndex(KEY_CITY));   
	            }				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return (ret != null) ? ret : "";
	}
	
	public boolean updateInfoData(String phone, String name, String company,
			String cfmResult) {
		boolean nResult = false;
		try {
			ContentValues args = new ContentValues();
			// cfmResult is stored as a string in authStatus. Returns true only when a row with
			// this phone was changed.
			args.put(UserDb.KEY_NAME, name);
			args.put(UserDb.KEY_COMPANY, company);
			args.put(UserDb.KEY_AUTH_STATUS, cfmResult);
			nResult = mSQLiteDatabase.update(UserDb.TABLE_USER_INFO, args,
					UserDb.KEY_PHONE + "=?", new String[] { phone }) > 0;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return nResult;
	}


	/**
	 * @Description :删除表，如果存在的话
	 * @return void
	 */
	public void deleteTable(String tableName) {
		try {
			// Deletes the rows of the named table but keeps the table. The name goes into the SQL
			// text as given, and a failure is only logged.
			String sql = "delete from " + tableName;
			mSQLiteDatabase.execSQL(sql);
		} catch (Exception e) {
			Log.e("db", tableName + "不存在");
		}

	}

	// /////////////////自定义方法///////////////////////////

	public boolean isExist(String phone) {
		try {
			String[] columns = new String[] {};
			String selection = KEY_PHONE + "=?";
			String[] selectionArgs = new String[] { phone };

			// Counts the rows with this phone and closes the cursor before returning. A null
			// cursor or an error counts as not existing.
			Cursor mCursor = mSQLiteDatabase.query(TABLE_USER_INFO, columns,
					selection, selectionArgs, null, null, KEY_ID + " desc");
			if (null != mCursor) {
				int nCount = mCursor.getCount();
				mCursor.close();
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

}
