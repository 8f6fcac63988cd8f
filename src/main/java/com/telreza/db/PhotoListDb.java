/*
 * Caches a house's media list of pictures, videos and 360 pictures in a per-house table of the
 * UserDBHelper database, tagging each row with a media type of 0, 1 or 2 so that one table holds
 * all three. The constructor picks the table name, and open creates the helper and runs its create
 * and upgrade steps on the writable handle. The insert, delete and fetch methods then use that
 * handle until close. Fetch methods return cursors over all columns, filtered by media type,
 * property type, video type or layout, or null if the query throws.
 */
package com.telreza.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.telreza.common.util.F;

import java.util.List;

/**
 * 数据库操作类
 * 
 * 
 */
public class PhotoListDb {

	/** 媒体类型 */
    public static final int MEDIA_PIC = 0;
    public static final int MEDIA_VIDEO = 1;
    public static final int MEDIA_360PIC = 2;
    
	/** 数据库对应的表名 */
	public static String TABLE_PHOTO_LIST = "photolist";
	
	/** 字段名-图片列表 */
	public static final String KEY_ID = "_id";
	public static final String KEY_MEDIA_TYPE = "media_type";	// 0、图片 1、视频 2、360图片
	public static final String KEY_Type = "propertyType";
	public static final String KEY_IMG = "url";
	
	/** 字段名-视频列表 */
	public static final String KEY_VIDEO_TYPE = "video_type";
	public static final String KEY_VIDEO_URL = "video_url";
	public static final String KEY_VIDEO_ICON = "video_icon";
	public static final String KEY_VIDEO_DESC = "video_desc";
	
	/** 字段名-360图片列表 */
	public static final String KEY_PANO_LAYOUT = "pano_layout";
	public static final String KEY_PANO_URL = "pano_url";
	public static final String KEY_PANO_PIC = "pano_pic";
	public static final String KEY_PANO_NAME = "pano_name";
	
	/** 数据库访问类操作数据库的临时存放对象 */
	private Context mContext = null;

	/** 操作数据库类的对像 */
	private SQLiteDatabase mSQLiteDatabase = null;

	/** 数据库操作对象 */
	private UserDBHelper mDatabaseHelper = null;

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            应用程序上下文
	 */
	public PhotoListDb(Context context, String houseId) {
		mContext = context;
		
		// TABLE_PHOTO_LIST is static, so every instance uses the name set by the most recent
		// constructor; dashes become underscores, so house id a-b-c gives photolist_a_b_c, and a
		// null houseId throws here.
		TABLE_PHOTO_LIST = "photolist_" + houseId.replace("-", "_");
	}

	/**
	 * 建立连接
	 * 
	 * @throws SQLException
	 *             抛出数据库异常
	 */
	public void open() throws SQLException {
		mDatabaseHelper = new UserDBHelper(mContext);
		mSQLiteDatabase = mDatabaseHelper.getWritableDatabase();
		
		// 如果指定的表不存在，则建该表
		mDatabaseHelper.onCreate(mSQLiteDatabase);
		// Besides onCreate, the helper's upgrade step from version 1 to 2 is invoked directly on
		// every open, whatever version the stored database has.
		mDatabaseHelper.onUpgrade(mSQLiteDatabase, 1, 2);
	}

	/**
	 * 关闭连接
	 */
	public void close() {
		mDatabaseHelper.close();
		if (mSQLiteDatabase != null) {
			mSQLiteDatabase.close();
		}
	}

	/**
	 * 插入一条记录
	 * 
	 * @param initialValues
	 *            新建记录中的字段值对象ContentValues
	 * @return 返回创建行的编号
	 */
	public long insertInfoData(ContentValues initialValues) {
		// Returns 0 without inserting when open has not run, and the -1 from insert when the row
		// is rejected.
		long rowId = 0;
		try {
			// 设置初始值
			if(mSQLiteDatabase != null)
			{
				rowId = mSQLiteDatabase
						.insert(TABLE_PHOTO_LIST, KEY_ID, initialValues);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rowId;
	}

	/**
	 * 插入多条记录
	 * 
	 * @param listInitialValues
	 *            新建记录中的字段值对象ContentValues列表
	 * @param mediaType
	 *            媒体类型
	 * @return 返回最后创建行的编号
	 */
	public long insertInfoData(List<ContentValues> listInitialValues, int mediaType) {
		long rowId = 0;
		try {
			// 设置初始值
			if(mSQLiteDatabase != null)
			{
				for (ContentValues initialValues : listInitialValues) {
					// The caller's ContentValues are changed in place: each one gets the given
					// media type and has its url rewritten by F.AddMiddleSizeSuffix, so after the
					// call the list holds the values that were stored.
					initialValues.put(KEY_MEDIA_TYPE, mediaType);
					// 多加一个尺寸
					if(initialValues.containsKey(KEY_IMG))
					{
						String url = initialValues.getAsString(KEY_IMG);
						initialValues.put(KEY_IMG, F.AddMiddleSizeSuffix(url));
					}
					
					// Rows are inserted one at a time with no transaction; rowId ends as the id of
					// the last row, or 0 for an empty list.
					rowId = mSQLiteDatabase
							.insert(TABLE_PHOTO_LIST, KEY_ID, initialValues);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rowId;
	}
	
	/**
	 * 删除所有记录
	 * 
	 * @return 如果删除数据成功，返回true; 否则，返回false.
	 */
	public boolean deleteData() {
		boolean flag = false;
		try {
			flag = mSQLiteDatabase.delete(TABLE_PHOTO_LIST, null, null) > 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * 删除指定媒体类型的记录
	 * 
	 * @return 如果删除数据成功，返回true; 否则，返回false.
	 */
	public boolean deleteDataByType(int media_type) {
		boolean flag = false;
		try {
			// The type goes into the where clause as a number, so only rows with that media_type
			// are removed, and true means at least one row was.
			flag = mSQLiteDatabase.delete(TABLE_PHOTO_LIST, KEY_MEDIA_TYPE +"=" + media_type, null) > 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}
	
	/**
	 * 返回一个Cursor对象的查询记录集
	 * 
	 * @return 返回指定媒体类型记录的Cursor对象
	 */
	public Cursor fetchAllDataByMediaType(int media_type) {
		Cursor cursor = null;
		try {
			// An empty column array makes the query return every column.
			cursor = mSQLiteDatabase.query(TABLE_PHOTO_LIST, new String[] {}, KEY_MEDIA_TYPE +"="+media_type,
					null, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}
	
	/**
	 * 返回一个Cursor对象的查询记录集
	 * 
	 * @return 返回指定propertyType记录的Cursor对象
	 */
	public Cursor fetchDataByType(int propertyType) {
		Cursor cursor = null;
		try {
			cursor = mSQLiteDatabase.query(TABLE_PHOTO_LIST, new String[] {}, KEY_Type +"="+propertyType,
					null, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}
	
	/**
	 * 返回一个Cursor对象的查询记录集
	 * 
	 * @return 返回指定视频类型记录的Cursor对象
	 */
	public Cursor fetchDataByVideoType(int propertyType) {
		Cursor cursor = null;
		try {
			cursor = mSQLiteDatabase.query(TABLE_PHOTO_LIST, new String[] {}, KEY_VIDEO_TYPE +"="+propertyType,
					null, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}
	
	/**
	 * 返回一个Cursor对象的查询记录集
	 * 
	 * @return 返回所有360图片记录的Cursor对象
	 */
	public Cursor fetchDataByVideo360() {
		Cursor cursor = null;
		try {
			// 2 is the MEDIA_360PIC value, so this matches every 360 picture regardless of layout.
			cursor = mSQLiteDatabase.query(TABLE_PHOTO_LIST, new String[] {}, KEY_MEDIA_TYPE +"=2",
					null, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}
	
	/**
	 * 返回一个Cursor对象的查询记录集
	 * 
	 * @return 返回指定户型的360图片记录的Cursor对象
	 */
	public Cursor fetchDataByVideo360LayoutId(String layoutId) {
		Cursor cursor = null;
		try {
			// The layout id is bound as an argument, and String.valueOf turns a null id into the
			// text null rather than a SQL NULL.
			cursor = mSQLiteDatabase.query(TABLE_PHOTO_LIST, new String[] {}, KEY_MEDIA_TYPE +"=2 and "+KEY_PANO_LAYOUT+"=?",
					new String[] { String.valueOf(layoutId) }, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return cursor;
	}
	
	public void deleteTable(String tableName){
		try {
			// Clears all rows of any named table through the shared handle; any failure, including
			// a missing table or a handle that was never opened, is logged as the table not
			// existing.
			String sql = "delete from " + tableName;
			mSQLiteDatabase.execSQL(sql);
		} catch (Exception e) {
			Log.e("db", tableName + "不存在");
		}
	}
}
