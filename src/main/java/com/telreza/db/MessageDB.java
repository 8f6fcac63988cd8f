package com.telreza.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telreza.app.PushApplication;
import com.telreza.common.util.F;
import com.telreza.listadapter.BuildingDetailEntity;
import com.telreza.listadapter.MessageEntity;
import com.telreza.listadapter.MessageHistoryEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 消息数据库操作类
 * 
 * 
 */
public class MessageDB {

	/** 数据库名 */
	public final static String MSG_DBNAME = "message.db";

	/** 数据库的表名 */
	private static final String HISTORY_TABLE_NAME = "msg_history";

	/** 操作数据库类的对像 */
	private SQLiteDatabase db = null;

	/**
	 * The per-user directory under APP_PATH is created, but the database itself is opened at
	 * DB_PATH. Any failure leaves db null, and every later call then ends in a caught exception.
	 */
	public MessageDB(Context context) {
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

	public MessageDB(String dbPATH) {
		try {
			// 创建目录
			File dirWork = new File(dbPATH);
			if (!dirWork.exists()) {
				dirWork.mkdirs();
			}
			// dbPATH must end with a separator, because the file name is appended directly.
			db = SQLiteDatabase.openOrCreateDatabase(dbPATH + MSG_DBNAME, null);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 创建数据库表
	 * 
	 * @param table
	 *            表名
	 */
	private void createTable(String table) {
		try {
			db.execSQL("CREATE table IF NOT EXISTS "
					+ quoteTable(table)
					+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, type INTEGER, value TEXT, path TEXT,time TEXT, isCome INTEGER,isNew INTEGER)");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static String quoteTable(String table) {
		// Table names get a leading underscore and embedded double quotes are doubled. For
		// example, ab"c becomes "_ab""c". A null name becomes "_null".
		return "\"_" + String.valueOf(table).replace("\"", "\"\"") + "\"";
	}

	/**
	 * 保存一条消息
	 * 
	 * @param table
	 *            表名
	 * @param msg
	 *            消息实体
	 */
	public void saveMsg(String table, MessageEntity msg) {

		// The table is created on demand, so saving to a new name needs no setup step.
		createTable(table);

		try {
			db.execSQL(
							"insert into " + quoteTable(table)
									+ " (name, type,value,path,time,isCome,isNew) values(?,?,?,?,?,?,?)",
							new Object[] { msg.name, msg.type, msg.value,
									msg.path, msg.time, msg.isCome, msg.isNew });

			// 更新历史表
			if (msg.type != 0) {

				createHistoryTable();

				// 更新
				String value = msg.value;
				// Types 5 and 2 are shown in history as an image placeholder, and types 6 and 3 as
				// a voice placeholder. Other types keep their text.
				if (msg.type == 5
						|| msg.type == 2) {
					// 图片
					value = "[图片]";
				} else if (msg.type == 6
						|| msg.type == 3) {
					// 语音
					value = "[语音]";
				}
				// The delete runs before the insert, so history holds at most one row per table
				// name, the latest message. These two statements are not in one transaction.
				db.execSQL("delete from " + HISTORY_TABLE_NAME + " where userId=?",
						new Object[] { table });
				db.execSQL(
								"insert into "
										+ HISTORY_TABLE_NAME
										+ " (userId,name,date,content,icon) values(?,?,?,?,?)",
								new Object[] { table, msg.name, msg.time, value,
										"" });
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 获取消息
	 * 
	 * @param table
	 *            表名
	 * @param pageIndex
	 *            分页索引
	 * @return 消息列表
	 */
	public List<MessageEntity> getMsg(String table, int pageIndex) {

		List<MessageEntity> list = new ArrayList<MessageEntity>();

		int pagesize = 10;
		// LIMIT grows with the page instead of using an offset, so all earlier pages come back
		// too. For example, pageIndex 0 gives 10 rows and pageIndex 2 gives 30, oldest first.
		int startIndex = (pageIndex + 1) * pagesize;

		createTable(table);

		try {
			Cursor c = db.rawQuery(
					"SELECT * from " + quoteTable(table) + " ORDER BY _id LIMIT "
							+ startIndex, null);
			while (c.moveToNext()) {
				String name = c.getString(c.getColumnIndex("name"));
				int type = c.getInt(c.getColumnIndex("type"));
				String value = c.getString(c.getColumnIndex("value"));
				String path = c.getString(c.getColumnIndex("path"));
				String time = c.getString(c.getColumnIndex("time"));
				int isCome = c.getInt(c.getColumnIndex("isCome"));
				int isNew = c.getInt(c.getColumnIndex("isNew"));

				MessageEntity msg = new MessageEntity(table, name, type, value,
						path, time, isCome, isNew);
				list.add(msg);
			}

			// If a read throws, the cursor is not closed, and the rows read so far are still
			// returned.
			c.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return list;
	}

	public List<MessageEntity> getMsg(String fromName, boolean isNew) {

		List<MessageEntity> list = new LinkedList<MessageEntity>();

		createTable(fromName);

		try {

			int nIsNew = 0;
			if (isNew) {
				nIsNew = 1;
			}

			// Only rows whose isNew matches the flag are returned, newest first.
			Cursor c = db.rawQuery(
					"SELECT * from " + quoteTable(fromName) + " where isNew=" + nIsNew
							+ " ORDER BY _id DESC ", null);
			while (c.moveToNext()) {
				String name = c.getString(c.getColumnIndex("name"));
				int type = c.getInt(c.getColumnIndex("type"));
				String value = c.getString(c.getColumnIndex("value"));
				String path = c.getString(c.getColumnIndex("path"));
				String time = c.getString(c.getColumnIndex("time"));
				int isCome = c.getInt(c.getColumnIndex("isCome"));
				int ISNew = c.getInt(c.getColumnIndex("isNew"));

				MessageEntity msg = new MessageEntity(fromName, name, type,
						value, path, time, isCome, ISNew);
				list.add(msg);
			}

			c.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return list;
	}

	public int getNewCount(String table) {
		int count = 0;

		createTable(table);

		try {
			Cursor c = db.rawQuery("SELECT isNew from " + quoteTable(table)
					+ " where isNew=1", null);
			// The count is the number of rows with isNew=1 in this table.
			count = c.getCount();
			c.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return count;
	}

	public int getNewCount(String table, int type) {
		int count = 0;

		createTable(table);

		try {
			Cursor c = db.rawQuery("SELECT isNew from " + quoteTable(table)
					+ " where isNew=1 and type=" + type, null);
			count = c.getCount();
			c.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return count;
	}

	/**
	 * bNew is not used. The item's id is the only key, and the row is changed only if it is still
	 * new.
	 */
	public void updateMessageItem(String table, MessageEntity msgItem,
			boolean bNew) {
		createTable(table);

		try {
			String sql = "update " + quoteTable(table)
					+ " set isNew=0 where isNew=1 and _id=?";

			db.execSQL(sql, new Object[] { msgItem.id });

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void clearNewCount(String table) {
		createTable(table);

		try {

			db.execSQL("update " + quoteTable(table) + " set isNew=0 where isNew=1");

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 关闭数据库连接
	 */
	public void close() {
		if (db != null) {
			db.close();
		}
	}

	private void createHistoryTable() {
		try {

			db.execSQL("CREATE table IF NOT EXISTS " + HISTORY_TABLE_NAME
					+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, userId TEXT, name TEXT, date TEXT, content TEXT, icon TEXT)");

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null on any failure, but an empty list when there is no history.
	 */
	public ArrayList<MessageHistoryEntity> getHistoryMsg(Context ctx) {

		try {

			ArrayList<MessageHistoryEntity> list = new ArrayList<MessageHistoryEntity>();

			createHistoryTable();

			Cursor c = db
					.rawQuery(
							"SELECT * from " + HISTORY_TABLE_NAME
									+ " ORDER BY _id DESC ", null);
			while (c.moveToNext()) {
				String userId = c.getString(c.getColumnIndex("userId"));
				String name = c.getString(c.getColumnIndex("name"));
				String date = c.getString(c.getColumnIndex("date"));
				String content = c.getString(c.getColumnIndex("content"));
				String icon = c.getString(c.getColumnIndex("icon"));

				// 查临时表
				BuildingDetailDb detailDb = new BuildingDetailDb(ctx);
				detailDb.open();
				// Table names keep underscores, while house ids use hyphens. The underscores are
				// turned back into hyphens for the lookup.
				Cursor detailCursor = detailDb.fetchDataByHouseId(userId.replace("_", "-"));
				if (detailCursor != null
						&& detailCursor.moveToNext()) {
					BuildingDetailEntity mBuildingDetailEntity = detailDb.convertCursor2CustomerEntity(
							detailCursor, false);
					if (mBuildingDetailEntity != null) {
						// The manager icon from the detail record replaces the stored icon, which
						// saveMsg always writes as an empty string.
						icon = mBuildingDetailEntity.manager_icon;
					}
				}
				detailDb.close();

				MessageHistoryEntity msgItem = new MessageHistoryEntity(userId,
						name, date, content, icon, 0);
				list.add(msgItem);
			}

			c.close();

			return list;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
