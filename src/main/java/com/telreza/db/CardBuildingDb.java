/*
 * Caches building cards from a server response in the building_card table of the database reached
 * through UserDBHelper, and reads them back as cursors or CardBuildingEntity objects. open must
 * run first to set mSQLiteDatabase, which the other methods use, and close releases the helper and
 * the database. insertInfoData empties the table before converting and inserting the response
 * rows, so the table holds only the latest response. convertCursor2CustomerEntity maps the current
 * row of a fetched cursor back to an entity.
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
import com.telreza.listadapter.CardBuildingEntity;

import java.util.List;

public class CardBuildingDb {

	// table header
	public static final String TABLE_BUILDING_CARD = "building_card";
	public static final String KEY_ID = "_id";
	public static final String KEY_HouseId = "premisesId";
	public static final String KEY_HouseName = "houseName";
	public static final String KEY_SALE_TAG = "sale_tag";
	public static final String KEY_DISCOUNT = "discount";
	/**
	 * The entity's address field is stored in and read from this column.
	 */
	public static final String KEY_ADDRESS = "deadlines";
	public static final String KEY_IMG = "img_s";
	public static final String KEY_Price = "price";
	public static final String KEY_PropertyName = "propertyName";
	public static final String KEY_Activity = "activity";
	public static final String KEY_PropertyType = "propertyType";
	public static final String KEY_SHARE_URL = "shareUrl";
	public static final String KEY_HasVideo = "hasVideo";
	private Context mContext = null;
	private SQLiteDatabase mSQLiteDatabase = null;
	private UserDBHelper mDatabaseHelper = null;

	public CardBuildingDb(Context context) {
		this.mContext = context;
	}

	/**
	 * Each call creates a new helper and gets the writable database. It then calls the helper's
	 * onCreate and onUpgrade from 1 to 2 on that database directly, so both run on every open, not
	 * only on first creation or a version change.
	 */
	public void open() throws SQLException {
		mDatabaseHelper = new UserDBHelper(mContext);
		mSQLiteDatabase = mDatabaseHelper.getWritableDatabase();

		mDatabaseHelper.onCreate(mSQLiteDatabase);
		mDatabaseHelper.onUpgrade(mSQLiteDatabase, 1, 2);
	}

	public void close() {
		// Call only after open, since the helper is closed before the database handle.
		mDatabaseHelper.close();
		if (mSQLiteDatabase != null) {
			mSQLiteDatabase.close();
		}
	}

	/**
	 * Replaces the table contents with the rows of the response.
	 * 
	 * @param data
	 * @return sum of the inserted row ids
	 */
	public long insertInfoData(ResponseData data) {
		// Returns 0 without deleting anything when open has not set the database.
		if(mSQLiteDatabase == null)
			return 0;
		// The old rows are deleted before conversion starts and outside any transaction, so a
		// later exception leaves only the rows inserted up to that point.
		deleteAllData();
		long rowId = 0;
		try {
			List<ContentValues> lstInitialValues = CWebData.convertResponseData2ContentValues(data);
			for(ContentValues initialValues : lstInitialValues)
			{
				if(initialValues.containsKey(KEY_IMG))
				{
					// The stored image value becomes the result of F.AddSmallSizeSuffix applied to
					// it; rows without the image key are inserted unchanged.
					initialValues.put(KEY_IMG, F.AddSmallSizeSuffix(initialValues.getAsString(KEY_IMG)));
				}
				// insert returns the new row id, or -1 on failure, and the ids are summed: three
				// rows with ids 1, 2 and 3 give 6. An exception stops the loop and returns the sum
				// so far.
				rowId += mSQLiteDatabase.insert(TABLE_BUILDING_CARD, KEY_ID, initialValues);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return rowId;
	}

	public Cursor fetchAllData() {

		Cursor cursor = null;
		try {
			// An empty column array makes the query select every column.
			String[] columns = new String[] {};
			cursor = mSQLiteDatabase.query(TABLE_BUILDING_CARD, columns, null, null, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}

	public Cursor fetchDataByHouseId(String houseId) {
		Cursor cursor = null;
		try {
			String[] columns = new String[] {};
			String selection = KEY_HouseId + "=?";
			String[] selectionArgs = new String[] { houseId };
			// Returns rows with the given premisesId, highest _id first; houseId is bound as an
			// argument rather than concatenated into the SQL.
			cursor = mSQLiteDatabase.query(TABLE_BUILDING_CARD, columns, selection, selectionArgs,
					null, null, KEY_ID + " desc");

		} catch (Exception e) {
			e.printStackTrace();
		}

		return cursor;
	}

	public void deleteTable(String tableName) {
		try {
			// The table name is concatenated into the SQL, and any failure, such as a missing
			// table, is only logged.
			String sql = "delete from " + tableName;
			mSQLiteDatabase.execSQL(sql);

		} catch (Exception e) {
			Log.e("db", tableName + "不存在");
		}
	}

	public void resertTables() {
		try {
			// Clears building_card within a transaction; exceptions are printed and logged, not
			// rethrown.
			mSQLiteDatabase.beginTransaction();
			mSQLiteDatabase.execSQL("delete from " + TABLE_BUILDING_CARD);
			mSQLiteDatabase.setTransactionSuccessful();
			mSQLiteDatabase.endTransaction();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("db", "删除所有表操作失败！");
		}
	}

	/**
	 * Delete all data in the building card table
	 * 
	 * @return true if any row was deleted
	 */
	public boolean deleteAllData() {
		try {
			// Returns false both for an already empty table and for a failure such as an unopened
			// database.
			return mSQLiteDatabase.delete(TABLE_BUILDING_CARD, null, null) > 0;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	public CardBuildingEntity convertCursor2CustomerEntity(Cursor c) {
		CardBuildingEntity cardEntity = new CardBuildingEntity();
		try {
			// Each column is read by name from the cursor's current row and passed through
			// F.getValidString. If a read throws, the exception is caught and logged, and this
			// field and the later ones keep whatever the new entity had.
			cardEntity.houseId = F.getValidString(c.getString(c.getColumnIndex(KEY_HouseId)));
			cardEntity.houseName = F.getValidString(c.getString(c.getColumnIndex(KEY_HouseName)));
			cardEntity.saleTag = F.getValidString(c.getString(c.getColumnIndex(KEY_SALE_TAG)));
			cardEntity.discount = F.getValidString(c.getString(c.getColumnIndex(KEY_DISCOUNT)));
			cardEntity.address = F.getValidString(c.getString(c.getColumnIndex(KEY_ADDRESS)));
			cardEntity.imageBuildingId = F.getValidString(c.getString(c.getColumnIndex(KEY_IMG)));
			cardEntity.price = F.getValidString(c.getString(c.getColumnIndex(KEY_Price)));
			cardEntity.propertyName = F.getValidString(c.getString(c.getColumnIndex(KEY_PropertyName)));
			cardEntity.activity = F.getValidString(c.getString(c.getColumnIndex(KEY_Activity)));
			cardEntity.shareUrl = F.getValidString(c.getString(c.getColumnIndex(KEY_SHARE_URL)));
			cardEntity.hasVideo = F.getValidString(c.getString(c.getColumnIndex(KEY_HasVideo)));
		} catch (Exception e) {
			L.e("ConvertCursor2CustomerEntity失败");
		}

		return cardEntity;
	}
}
