/*
 * Stores pushed news messages in a SQLite file, one table per caller-supplied name. Every read or
 * write first creates its table if needed, so the first call on a new name works. Table names pass
 * through quoteTable, while values are either bound as parameters or concatenated as numbers. Read
 * methods build NewsItem objects from the _id, type, message, imgUrl, date and isNew columns, and
 * the 1-or-0 isNew flag drives the counting and clearing methods. The constructor opens the file,
 * close releases it, and open reopens it in read-write mode.
 */
package com.telreza.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telreza.app.PushApplication;
import com.telreza.bean.NewsItem;
import com.telreza.common.util.F;
import com.telreza.common.util.L;

import java.io.File;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class NewsDB {
	// 数据库名  
	public final  static String MSG_DBNAME="message.db"; 
	public static final String MSG_TABLE="table_news";
	
	// 操作数据库类的对像
	private  SQLiteDatabase db = null;   
	
	/**
	 * Makes sure a directory named after the current user id exists under F.APP_PATH, then opens
	 * or creates message.db under F.DB_PATH; on any failure db stays null and later calls fail
	 * inside their own try blocks.
	 */
	public NewsDB(Context context) {
		try {
			// 创建目录
			String dbPATH = F.APP_PATH + "db/"
					+ PushApplication.getInstance().getSpUtil().getId() + "/";
			File dirWork = new File(dbPATH);
			if (!dirWork.exists()) {
				dirWork.mkdirs();
			}
			db = SQLiteDatabase.openOrCreateDatabase(F.DB_PATH
					+ MSG_DBNAME, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void createTable(String table) {
		try {
			db.execSQL("CREATE table IF NOT EXISTS "
					+ quoteTable(table)
					+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT,type INTEGER, message TEXT,imgUrl TEXT, date TEXT,isNew INTEGER)");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static String quoteTable(String table) {
		// Wraps the name in double quotes with a leading underscore and doubles any embedded
		// quotes, so ab"c becomes "_ab""c"; a null name becomes "_null".
		return "\"_" + String.valueOf(table).replace("\"", "\"\"") + "\"";
	}
	
	public void saveMsg(String table, NewsItem msg) {
		try {
			createTable(table);
			db.execSQL(
					"insert into " + quoteTable(table)
							+ " (type,message,imgUrl, date,isNew) values(?,?,?,?,?)",
					new Object[] { msg.type, msg.message, msg.imgUrl,
							msg.time, msg.isNew });
		} catch (Exception e) {
			L.e(e.toString());
		}
	}
	
	public List<NewsItem> getMsg(String table, int pageIndex) {
		
		List<NewsItem> list = new LinkedList<NewsItem>();

		int pagesize = 10;
		// The limit grows with the page instead of using an offset: pageIndex 0 reads the newest
		// 10 rows and pageIndex 2 reads the newest 30.
		int startIndex = (pageIndex + 1) * pagesize;

		try {
			createTable(table);
			Cursor c = db.rawQuery(
					"SELECT * from " + quoteTable(table) + " ORDER BY _id DESC LIMIT "
							+ startIndex, null);
			while (c.moveToNext()) {
				int id = c.getInt(c.getColumnIndex("_id"));
				int type = c.getInt(c.getColumnIndex("type"));
				long time = c.getLong(c.getColumnIndex("date"));
				String message = c.getString(c.getColumnIndex("message"));
				String imgUrl = c.getString(c.getColumnIndex("imgUrl"));
				int isNew = c.getInt(c.getColumnIndex("isNew"));

				NewsItem msg = new NewsItem(id, type, message, imgUrl, time, isNew);
				list.add(msg);
			}
			
			c.close();
			
			// Rows were read newest first, so reversing returns them oldest first; for example,
			// ids 30 down to 21 come back as 21 up to 30.
			Collections.reverse(list);

			return list;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Unlike the isNew overload, a failure here returns null rather than a list.
		return null;
	}
	
	public List<NewsItem> getMsg(String table, boolean isNew) {

		List<NewsItem> list = new LinkedList<NewsItem>();

		try {
			createTable(table);

			int nIsNew = 0;
			// The boolean maps onto the stored flag, true to 1 and false to 0; the results stay
			// newest first.
			if (isNew) {
				nIsNew = 1;
			}

			Cursor c = db.rawQuery("SELECT * from " + quoteTable(table) + " where isNew="
					+ nIsNew + " ORDER BY _id DESC ", null);
			while (c.moveToNext()) {
				int id = c.getInt(c.getColumnIndex("_id"));
				int type = c.getInt(c.getColumnIndex("type"));
				long time = c.getLong(c.getColumnIndex("date"));
				String message = c.getString(c.getColumnIndex("message"));
				String imgUrl = c.getString(c.getColumnIndex("imgUrl"));
				int ISNew = c.getInt(c.getColumnIndex("isNew"));

				NewsItem msgItem = new NewsItem(id, type, message, imgUrl, time, ISNew);

				list.add(msgItem);
			}

			c.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return list;
	}
	
	public int getNewCount(String table) {
		int count = 0;

		try {
			createTable(table);
			Cursor c = db.rawQuery("SELECT isNew from " + quoteTable(table)
					+ " where isNew=1", null);
			// The count is the number of matching rows in the cursor; any failure returns 0.
			count = c.getCount();
			c.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return count;
	}
	
	public int getNewCount(String table, int type) {
		int count = 0;

		try {
			createTable(table);
			Cursor c = db.rawQuery("SELECT isNew from " + quoteTable(table)
					+ " where isNew=1 and type=" + type, null);
			count = c.getCount();
			c.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return count;
	}
	
	public void updateMessageItem(String table, NewsItem msgItem,
			boolean bNew) {

		try {
			createTable(table);
			// Only a row whose flag is still 1 is changed, so repeating the call for the same item
			// has no further effect.
			String sql = "update " + quoteTable(table)
					+ " set isNew=0 where isNew=1 and _id=" + msgItem.id;

			db.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	public void clearNewCount(String table) {
		try {
			createTable(table);
			db.execSQL("update " + quoteTable(table) + " set isNew=0 where isNew=1");

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除消息
	 * @param table
	 * @param type
	 */
	public void deleteData(String table, int type) {
		try {
			createTable(table);
			db.execSQL("delete from " + quoteTable(table) + " where type='" + type
					+ "'");

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void deleteData(String table, int type, String msg,
			String time) {
		try {
			createTable(table);
			// Message and date are bound as parameters, so text that contains quotes matches
			// literally; a row must satisfy all three conditions to be deleted.
			db.execSQL("delete from " + quoteTable(table)
					+ " where type=" + type + " and message=? and date=?",
					new Object[] { msg, time });

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 打开数据库
	 */
	public void open() {
		// Reopens only a handle that exists and has been closed; OPEN_READWRITE does not create
		// the file, and if the constructor left db null this does nothing.
		if (db != null && !db.isOpen()) {
			try {
				// 创建目录
				String dbPATH = F.APP_PATH + "db/"
						+ PushApplication.getInstance().getSpUtil().getId() + "/";
				File dirWork = new File(dbPATH);
				if (!dirWork.exists()) {
					dirWork.mkdirs();
				}
				db = SQLiteDatabase.openDatabase(F.DB_PATH
						+ MSG_DBNAME, null, SQLiteDatabase.OPEN_READWRITE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/** 
	 * 关闭数据库连接 
	 */  
	public void close(){
		if(db!=null){
			db.close();
		}
	}  
}
