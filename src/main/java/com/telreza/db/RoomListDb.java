/*
 * Stores the floor-plan list of one property in its own SQLite table, inside the database that
 * UserDBHelper manages, and reads the rows back as cursors or HouseTypeEntity objects. The
 * constructor sets the static table name, and open() must come next, because it creates that table
 * and adds its status column. Every query uses the connection opened there. The name is static, so
 * the most recently constructed instance picks the table for all instances and for UserDBHelper.
 * Failures are printed and returned as 0, false or null.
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

/** 
 * @ClassName: RoomListDb 
 * @Description: 楼盘户型列表 
 */
public class RoomListDb {
	// Database fields
	/**作为唯一的描述符**/
	public static final String KEY_ID = "_id";
	
	
	/**
	 * Every constructor call reassigns this name, and UserDBHelper reads it when it creates and
	 * upgrades the room table.
	 */
	public static String TABLE_ROOM_LIST = "roomlist";
	
	public static final String KEY_HouseId = "premiseId";// 楼盘Id
	public static final String KEY_PropertyType = "propertyType";// 物业类型
	public static final String KEY_RoomID = "id";// 户型ID
	public static final String KEY_RoomCont = "roomCont";// 户型名称
	public static final String KEY_RoomArea = "area";// 户型面积
	public static final String KEY_RoomName = "name";// 户型分室
	public static final String KEY_IMG = "picUrl";// 户型图片
	public static final String KEY_STATUS = "status";// 户型销控信息
	
	private Context mContext = null;
	private SQLiteDatabase mSQLiteDatabase = null;
	private UserDBHelper mDatabaseHelper = null;

	/**
	 * 构造方法
	 * 
	 * @param context
	 */
	public RoomListDb(Context context,String houseId,String propertyType,boolean isMain) {
		mContext = context;
		// Hyphens become underscores so the id can sit in an unquoted table name; e.g. houseId
		// "12-34" with type "1" gives roomlist_12_34_1, or roomlist_12_34_1_main when isMain is
		// true.
		String house = houseId.replace("-", "_");
		if (!isMain) {
			TABLE_ROOM_LIST = "roomlist_"+house+"_"+propertyType;
		}else{
			TABLE_ROOM_LIST = "roomlist_"+house+"_"+propertyType+"_main";
		}
		
		
	}

	/**
	 * 打开数据库（读写），如果打开失败会抛出异常
	 * 
	 * @throws SQLException
	 */
	public void open() throws SQLException {
		// SQLiteOpenHelper runs onCreate only for a new file, so it is called here directly: its
		// create-if-not-exists statements add the table named by the current TABLE_ROOM_LIST, and
		// onUpgrade(1, 2) then adds missing columns such as status.
		mDatabaseHelper = new UserDBHelper(mContext);
		mSQLiteDatabase = mDatabaseHelper.getWritableDatabase();
		mDatabaseHelper.onCreate(mSQLiteDatabase);
		mDatabaseHelper.onUpgrade(mSQLiteDatabase, 1, 2);
	}

	/**
	 * 关闭数据库
	 */
	public void close() {
		mDatabaseHelper.close();
		if (mSQLiteDatabase != null) {
			mSQLiteDatabase.close();
		}
	}

	/**
	 * 向户型表中插入一条记录
	 * 
	 * @param initialValues
	 * @return 返回行ID
	 */
	public long insertInfoData(ContentValues initialValues) {
		// The result stays 0 when no connection is open or insert throws. KEY_ID as the
		// null-column hack lets empty values still insert a row.
		long ll = 0;
		try {
			if (mSQLiteDatabase != null) {
				ll = mSQLiteDatabase.insert(TABLE_ROOM_LIST, KEY_ID, initialValues);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ll;
	}

	/**
	 * 批量插入数据
	 * 
	 * @param list
	 * @return 返回最后插入的行ID
	 */
	public long insertInfoData(List<ContentValues> list) {
		// No transaction wraps the loop, so an exception keeps the rows already inserted and skips
		// the rest; an empty list returns 0.
		long ll = 0;
		try {
			if (mSQLiteDatabase != null) {
				for (ContentValues values : list) {
					ll = mSQLiteDatabase.insert(TABLE_ROOM_LIST, KEY_ID, values);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ll;
	}

	/**
	 * 删除所有数据
	 */
	public boolean deleteData() {
		boolean flag = false;
		try {
			// A null where-clause removes every row; an empty table therefore gives false.
			flag = mSQLiteDatabase.delete(TABLE_ROOM_LIST, null, null) > 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * 返回所有记录的游标，按户型名称升序
	 * 
	 * @return Cursor
	 */
	public Cursor fetchAllData() {
		Cursor cursor = null;
		try {
			// An empty column array selects every column. roomCont is compared as text, so "10"
			// sorts before "2". The caller closes the cursor.
			cursor = mSQLiteDatabase.query(TABLE_ROOM_LIST, new String[] {},
					null, null, null, null, KEY_RoomCont+" asc");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}

	/**
	 * @param string
	 * @return
	 * @Description:根据姓名或电话查询记录
	 */
	public Cursor fetchDataByNameOrPhone(String string) {
		Cursor cursor = null;
		try {
			// The same string binds both placeholders, so a row matches when either column equals
			// it.
			String selection = " name = ? or phone=?";
			String[] selectionArgs = new String[] { string, string };
			cursor = mSQLiteDatabase.query(TABLE_ROOM_LIST, new String[] {},
					selection, selectionArgs, null, null, "_id desc");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}

	/**
	 * Description:根据电话判断是否已存在该记录
	 * @param strPhoneNumber 电话
	 * @return
	 */
	public boolean isExist(String strPhoneNumber) {
		try {
			String selection = "phone=?";
			String[] selectionArgs = new String[] { strPhoneNumber };
			Cursor cursor = mSQLiteDatabase.query(TABLE_ROOM_LIST, new String[] {},
					selection, selectionArgs, null, null, "_id desc");
			if (cursor != null) {
				int exist = cursor.getCount();
				cursor.close();
				return exist > 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	
	/****************************************** 删除数据 *****************************************************/
	/**
	 * 删除表
	 * @param Table
	 */
	public void deleteTable(String Table){
		try {
			// Only rows are removed; the table itself stays.
			String sql1 = "delete from "+Table;
			mSQLiteDatabase.execSQL(sql1);
		} catch (Exception e) {
			Log.e("db", Table+"不存在");
		}
	}
	
	/**
	 * 清空户型表
	 */
	public void resertTables(){
		try {
			mSQLiteDatabase.beginTransaction();
			mSQLiteDatabase.execSQL("delete from "+ TABLE_ROOM_LIST);
			mSQLiteDatabase.setTransactionSuccessful();
			mSQLiteDatabase.endTransaction();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("db", "删除所有表操作失败！");
		}
	}
	


	/**
	 * 将数据封装成对象
	 * @param cursor
	 * @return entity，失败时为null
	 */
	public HouseTypeEntity convertCursor2HouseTypeEntity(Cursor cursor) {
		// Reads the cursor's current row, so the caller must already have moved the cursor onto a
		// row; any exception yields null rather than a partly filled entity.
		HouseTypeEntity entity = null;
		try {
			entity = new HouseTypeEntity();
			entity.houseId = cursor.getString(cursor
					.getColumnIndex(RoomListDb.KEY_HouseId));// 楼盘ID
			entity.propertyType = cursor.getString(cursor
					.getColumnIndex(RoomListDb.KEY_PropertyType));// 物业类型
			entity.roomId = cursor.getString(cursor
					.getColumnIndex(RoomListDb.KEY_RoomID));// 户型ID
			entity.roomCont = cursor.getString(cursor
					.getColumnIndex(RoomListDb.KEY_RoomCont));// 户型名称
			entity.area = cursor.getString(cursor
					.getColumnIndex(RoomListDb.KEY_RoomArea));// 户型面积
			entity.name = cursor.getString(cursor
					.getColumnIndex(RoomListDb.KEY_RoomName));// 户型分室
			entity.status = cursor.getString(cursor
					.getColumnIndex(RoomListDb.KEY_STATUS));// 销控信息
			entity.imageBuildingId = cursor.getString(cursor
					.getColumnIndex(RoomListDb.KEY_IMG));// 户型图片

		} catch (Exception e) {
			e.printStackTrace();
			entity = null;
		}

		return entity;
	}
}
