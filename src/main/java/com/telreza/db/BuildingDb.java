/*
 * Keeps a local copy of the building list in building_overview, replaced in full each time a
 * ResponseData arrives. open() obtains a writable database from UserDBHelper, runs its onCreate
 * and then its onUpgrade from 1 to 2. It must be called before any other method, because the
 * database field starts null. insertInfoData clears the table, converts the response through
 * CWebData, rewrites image URLs with F.AddSmallSizeSuffix, and inserts the rows. Lookups by
 * building id, name or phone return cursors, and convertCursor2CustomerEntity turns the cursor's
 * current row into a BuildingEntity.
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
import com.telreza.common.util.F;
import com.telreza.common.util.L;
import com.telreza.listadapter.BuildingEntity;

import java.util.List;

public class BuildingDb {
	public static final String TABLE_BUILDING_OVERVIEW = "building_overview";// 楼盘表
	
    public static final String KEY_ID = "_id";
	public static final String KEY_HouseId = "premisesId";// 楼盘ID
	public static final String KEY_HouseName = "houseName";// 名字	
	public static final String KEY_SALE_TAG = "sale_tag";
	public static final String KEY_DISCOUNT = "discount";// 优惠点
	/**
	 * The column is named deadlines, and convertCursor2CustomerEntity copies it into
	 * entity.address, while KEY_ADDR fills entity.addr.
	 */
	public static final String KEY_ADDRESS = "deadlines";//地址
	/**
	 * Values pass through F.AddSmallSizeSuffix on insert and are read back into
	 * entity.imageBuildingId.
	 */
	public static final String KEY_IMG = "img_s";//图片
	public static final String KEY_PHONE = "phonenumber";//电话
	public static final String KEY_GPS = "gps";
	public static final String KEY_IsOnLine = "isOnline";
	public static final String KEY_FileMd5 = "fileMd5";

	public static final String KEY_FileUrl = "fileUrl";

	public static final String KEY_FileSize = "fileSize";
	public static final String KEY_Price = "price";
	public static final String KEY_MainType = "mainType";
	public static final String KEY_PropertyName = "propertyName";
	/**
	 * The stored column is dateType, which convertCursor2CustomerEntity copies into
	 * entity.dateType.
	 */
	public static final String KEY_DataType = "dateType";
	public static final String KEY_HasVideo = "hasVideo";//视频	
	public static final String KEY_Has360Video = "has360Video";//有无360视频
	public static final String KEY_Activity = "activity";//活动
	public static final String KEY_ISSUPPORT = "isSupport";
	public static final String KEY_IsTop = "isTop";
	public static final String KEY_ISPART = "isPart";
	public static final String KEY_ADDR = "addr";
	
	private Context mContext = null;
	private SQLiteDatabase mSQLiteDatabase = null;
	private UserDBHelper mDatabaseHelper = null;

	public BuildingDb(Context context) {
		this.mContext = context;
	}

	public void open() throws SQLException {
		mDatabaseHelper = new UserDBHelper(mContext);
		mSQLiteDatabase = mDatabaseHelper.getWritableDatabase();
		mDatabaseHelper.onCreate(mSQLiteDatabase);
		// onUpgrade is called with versions 1 and 2 on every open, whatever version the stored
		// database has.
		mDatabaseHelper.onUpgrade(mSQLiteDatabase,1,2);
	}

	public void close() {
		// The helper is closed first and is used without a null check, so close must follow
		// open().
		mDatabaseHelper.close();
		if (mSQLiteDatabase != null) {
			mSQLiteDatabase.close();
		}
	}

	/**
	 * 用返回数据替换所有楼盘记录
	 * 
	 * @param data
	 * @return
	 */
	public long insertInfoData(ResponseData data) {
		// Returns 0 and leaves the table untouched if open() was not called.
		if (mSQLiteDatabase == null) {
			return 0;
		}
		// 先删除所有房源数据
		this.deleteAllData();
		// 转换
		long insertCount = 0;
		// The old rows are already gone at this point, so a response that fails to convert leaves
		// the table empty. With no transaction, an exception partway keeps only the rows inserted
		// so far.
		try {
			List<ContentValues> lstInitialValues = CWebData
					.convertResponseData2ContentValues(data);
			for (ContentValues initialValues : lstInitialValues) {
				// Only rows that carry an image column get the small-size suffix; other rows are
				// inserted exactly as converted.
				if (initialValues.containsKey(KEY_IMG)) {
					String url = initialValues.getAsString(KEY_IMG);
					url = F.AddSmallSizeSuffix(url);
					initialValues.put(KEY_IMG, url);
				}
				// The total adds the row id each insert returns, or -1 on failure, so three rows
				// with ids 1, 2 and 3 give 6.
				insertCount += mSQLiteDatabase.insert(
						BuildingDb.TABLE_BUILDING_OVERVIEW, KEY_ID,
						initialValues);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return insertCount;
	}

	/**
	 * 删除记录根据号码
	 * @param phone
	 * @return
	 */
	public boolean deleteData(String phone) {
		boolean bDeleted = false;
		try {
			// Every row sharing this phonenumber is deleted; false means no row matched or the
			// delete threw.
			if (mSQLiteDatabase.delete(TABLE_BUILDING_OVERVIEW, KEY_PHONE + "=?",
					new String[] { phone }) > 0)
				bDeleted = true;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return bDeleted;
	}

	/**
	 * 返回所有数据
	 * 
	 *@return
	 */
	public Cursor fetchAllData() {
		Cursor cursor = null;
		try {
			// Rows come in table order with all columns, and the result is null if the query
			// throws.
			cursor = mSQLiteDatabase.query(TABLE_BUILDING_OVERVIEW,
					new String[] {}, null, null, null, null,
					null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}
	
	/**
	 * 返回某楼盘数据
	 * 
	 * @param houseId
	 * @return
	 */
	public Cursor fetchDataByHouseId(String houseId) {
		Cursor cursor = null;
		try {
			String selection = KEY_HouseId + "=?";
			String[] selectionArgs = new String[] { houseId };
			// Every row holding this id matches, newest row id first.
			cursor = mSQLiteDatabase.query(TABLE_BUILDING_OVERVIEW,
					new String[] {}, selection, selectionArgs, null, null,
					KEY_ID + " desc");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}
	
	/**
	 * 返回某姓名或者号码数据
	 * 
	 * @param str name or phonenumber
	 * @return
	 */
	public Cursor fetchDataByNameOrPhone(String str) {
		Cursor cursor = null;
		try {
			// Matches either the building name or the phone number.
			String selection = " " + KEY_HouseName + " = ? or " + KEY_PHONE + "=?";
			// The same value is bound to both placeholders, and both use = rather than LIKE, so
			// only an exact name or an exact phone matches.
			String[] selectionArgs = new String[] { str,str };
			cursor = mSQLiteDatabase.query(TABLE_BUILDING_OVERVIEW,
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
			// Any thrown error falls through to false.
			String selection = KEY_PHONE + "=?";
			String[] selectionArgs = new String[] { phone };
			cursor = mSQLiteDatabase.query(TABLE_BUILDING_OVERVIEW,
					new String[] {}, selection, selectionArgs, null, null,
					KEY_ID + " desc");

			// Only the count is kept, because the cursor is closed before either return.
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
			// Any error, such as a missing table, is only logged.
			String sql = "delete from " + tableName;
			mSQLiteDatabase.execSQL(sql);
		} catch (Exception e) {
			Log.e("db", tableName + "不存在");
		}
	}

	/**
	 * 清空表相关数据
	 */
	public void resertTables() {
		try {
			// The delete is committed because the transaction is marked successful before it ends;
			// if execSQL throws, the error is printed and logged.
			mSQLiteDatabase.beginTransaction();

			mSQLiteDatabase.execSQL("delete from " + TABLE_BUILDING_OVERVIEW);
			mSQLiteDatabase.setTransactionSuccessful();
			mSQLiteDatabase.endTransaction();

		} catch (Exception e) {
			e.printStackTrace();
			Log.e("db", "删除所有表操作失败！");
		}
	}

	/**
	 * 删除一个表中的所有数据
	 * 
	 * @return
	 */
	public boolean deleteAllData() {
		boolean flag = false;
		try {
			// A null where clause removes all rows, so false means the table was already empty or
			// the delete failed.
			if (mSQLiteDatabase.delete(TABLE_BUILDING_OVERVIEW, null, null) > 0)
				flag = true;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * Cursor 转楼盘实体
	 * 
	 * @param cursor
	 * @return
	 */
	public BuildingEntity convertCursor2CustomerEntity(Cursor cursor) {
		// The entity is created outside the try, so a failed read returns it filled only up to the
		// failing field, not null. Each column's text passes through F.getValidString before use.
		BuildingEntity entity = new BuildingEntity();
		try {
			// getColumnIndex returns -1 for a column the cursor lacks, and getString then throws,
			// which stops the copy at that field.
			entity.houseId = F.getValidString(cursor
					.getString(cursor.getColumnIndex(BuildingDb.KEY_HouseId)));
			entity.houseName = F.getValidString(cursor.getString(cursor
					.getColumnIndex(BuildingDb.KEY_HouseName)));

			entity.saleTag = F.getValidString(cursor.getString(cursor
					.getColumnIndex(BuildingDb.KEY_SALE_TAG)));
			entity.discount = F.getValidString(cursor.getString(cursor
					.getColumnIndex(BuildingDb.KEY_DISCOUNT)));

			entity.address = F.getValidString(cursor.getString(cursor
					.getColumnIndex(BuildingDb.KEY_ADDRESS)));

			entity.phone = F.getValidString(cursor.getString(cursor
					.getColumnIndex(BuildingDb.KEY_PHONE)));
			// The validated text must equal "true" exactly, so "True" or "1" give false; isTop and
			// isPart below follow the same rule.
			entity.bOnline = F
					.getValidString(
							cursor.getString(cursor
									.getColumnIndex(BuildingDb.KEY_IsOnLine)))
					.equals("true");
			entity.gps = F.getValidString(cursor.getString(cursor
					.getColumnIndex(BuildingDb.KEY_GPS)));

			entity.imageBuildingId = F.getValidString(cursor.getString(cursor
					.getColumnIndex(BuildingDb.KEY_IMG)));
			entity.fileMd5 = F.getValidString(cursor.getString(cursor
					.getColumnIndex(BuildingDb.KEY_FileMd5)));
			entity.fileUrl = F.getValidString(cursor.getString(cursor
					.getColumnIndex(BuildingDb.KEY_FileUrl)));
			entity.fileSize = F.getValidString(cursor.getString(cursor
					.getColumnIndex(BuildingDb.KEY_FileSize)));
			entity.price = F.getValidString(cursor.getString(cursor
					.getColumnIndex(BuildingDb.KEY_Price)));

			entity.mainType = F.getValidString(cursor.getString(cursor
					.getColumnIndex(BuildingDb.KEY_MainType)));
			entity.propertyName = F.getValidString(cursor.getString(cursor
					.getColumnIndex(BuildingDb.KEY_PropertyName)));
			entity.dateType = F.getValidString(cursor.getString(cursor
					.getColumnIndex(BuildingDb.KEY_DataType)));
			entity.hasVideo = F.getValidString(cursor.getString(cursor
					.getColumnIndex(BuildingDb.KEY_HasVideo)));
			entity.has360Video = F.getValidString(cursor.getString(cursor
					.getColumnIndex(BuildingDb.KEY_Has360Video)));
			entity.activity = F.getValidString(cursor.getString(cursor
					.getColumnIndex(BuildingDb.KEY_Activity)));
			
			entity.isSupport = F.getValidString(cursor.getString(cursor
					.getColumnIndex(BuildingDb.KEY_ISSUPPORT)));
			entity.isTop = F
					.getValidString(
							cursor.getString(cursor
									.getColumnIndex(BuildingDb.KEY_IsTop)))
					.equals("true");
			entity.isPart = F
					.getValidString(
							cursor.getString(cursor
									.getColumnIndex(BuildingDb.KEY_ISPART)))
					.equals("true");
			entity.addr = F.getValidString(cursor.getString(cursor
					.getColumnIndex(BuildingDb.KEY_ADDR)));
		} catch (Exception e) {
			// Only a fixed message is logged, without the exception itself, and the partly filled
			// entity is still returned.
			L.e("ConvertCursor2CustomerEntity失败");
		}
		return entity;
	}
}
