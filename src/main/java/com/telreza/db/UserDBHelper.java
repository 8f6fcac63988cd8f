/*
 * Opens the app's SQLite database at F.DB_PATH plus user.db and defines its schema. onCreate
 * builds every table with create-if-not-exists statements. onUpgrade brings the tables to version
 * 2 by adding each column only after checkColumnExist1 shows it is missing. Because both steps can
 * be repeated without harm, RoomListDb.open calls them directly each time it opens, as well as the
 * framework calling them. The room, photo, activity and forecast table names are read from static
 * fields of other classes at the moment of each call, so the table they name is the one created or
 * altered.
 */
package com.telreza.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.telreza.common.util.F;

/** 
 * @ClassName: UserDBHelper 
 * @Description: 数据库创建与升级操作 
 */
public class UserDBHelper extends SQLiteOpenHelper{
	/**
	 * Log tag used by checkColumnExist1.
	 */
	public static final String TAG = UserDBHelper.class.getSimpleName();
	public static final int DB_INIT_VERSION = 1;
	/**当前数据库的版本**/
	public static final int DB_VERSION = 2;
	/**
	 * Joined to F.DB_PATH in the constructor, so the file lives under that directory rather than
	 * under a bare name.
	 */
	public static final String DB_NAME = "user.db";

	/**
	 * 调用父类的构造函数
	 * @param context
	 */
	public UserDBHelper(Context context) {
		// Version 2 tells SQLiteOpenHelper to call onUpgrade for a file recorded at version 1; the
		// null factory gives default cursors.
		super(context, F.DB_PATH + DB_NAME, null, DB_VERSION);
	}

	/**
	 * Besides the framework's first-creation call, RoomListDb.open calls this on every open, so
	 * each statement uses "if not exists" and leaves existing tables and their rows untouched.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			// The create statements share one transaction, so they are committed together at
			// setTransactionSuccessful and endTransaction.
			db.beginTransaction();
			// 用户表
			db.execSQL("create table if not exists user_info("
					+ "_id INTEGER PRIMARY KEY," // 自增ID
					+ "phone TEXT," // 电话
					+ "name TEXT, " // 姓名
					+ "nickname TEXT, " // 昵称
					+ "sex TEXT," // 性别
					+ "distributor TEXT," // 所属经销商
					+ "picUrl TEXT," // 头像
					+ "lastestLoginTime TEXT," // 最近一次登录时间
					+ "authStatus TEXT,"// 认证状态
					+ "time_forecast TEXT)");// 预测字段

			// 所属经销商
			db.execSQL("create table if not exists company_info("
					+ "_id INTEGER PRIMARY KEY, " // 主键
					+ "name TEXT, "// 名字
					+ "brename TEXT, "// 简称
					+ "jianpin TEXT, "// 简拼
					+ "code TEXT)");// 代号

			// 客户信息跟踪表
			db.execSQL("create table if not exists customer_info("
					+ "_id INTEGER PRIMARY KEY," // 自增ID
					+ "f_phone TEXT,"// 客户电话号码
					+ "f_name TEXT, " // 客户姓名
					+ "f_sex TEXT," // 性别
					+ "f_protype TEXT," // 意向房源
					+ "f_housename TEXT," // 意向房源名称
					+ "f_layout TEXT," // 意向户型
					+ "f_floortype TEXT," // 物业类型
					+ "f_totalprices TEXT," // 开始总价
					+ "f_totalpricee TEXT," // 结束总价
					+ "f_remark TEXT," // 客户备注
					+ "f_status INTEGER," // 客户状态 0：表示该添加到服务器上；1：表示已添加到服务器上；2：表示删除到服务器上
					+ "f_id TEXT," // 服务器端ID
					+ "f_createTime TEXT," // 添加到服务器上面的时间
					+ "f_followupTime TEXT," // 跟进时间
					+ "f_updated INTEGER)");// 0：有更新时间；1：不是最新的

			// 客户跟进记录表
			db.execSQL("create table if not exists followup_info("
					+ "_id INTEGER PRIMARY KEY, " // 主键
					+ "houseId TEXT, "// 楼盘Id
					+ "phone TEXT, " // 客户电话号码
					+ "content TEXT, " // 本次跟进内容
					+ "createTime TEXT, " // 创建时间
					+ "updated INTEGER)");// 0：有更新时间；1：不是最新的

			// 机会维护客户预测表
			db.execSQL("create table if not exists "
					+ ForecastDb.TABLE_Forecast + "(" 
					+ "_id INTEGER PRIMARY KEY," // 自增ID
					+ "id TEXT," // 机会维护id
					+ "phonenumber TEXT," // 用户手机号
					+ "name TEXT, " // 用户名
					+ "f_properiod TEXT," // 客户所需楼盘
					+ "houseId TEXT," // 楼盘Id
					+ "f_name TEXT," // 来访时间段
					+ "time_daikan TEXT," // 带看时间
					+ "time_banka TEXT, " // 办卡时间
					+ "time_rengou TEXT," // 认购时间
					+ "time_qianyue TEXT," // 签约时间
					+ "time_jieyong TEXT," // 结佣时间
					+ "f_status TEXT,"//当前状态
					+ "time_forecast TEXT)");// 预测到访时间

			// 楼盘简介详解
			db.execSQL("create table if not exists building_overview("
					+ "_id INTEGER PRIMARY KEY," // 自增ID
					+ "premisesId TEXT," // 楼盘ID
					+ "houseName TEXT," // 楼盘名字
					+ "area TEXT," // 楼盘地址
					+ "propertyType TEXT," // 物业类型
					+ "img_s TEXT," // 楼盘图片
					+ "sale_tag TEXT," // 上下架
					+ "gps TEXT," // 地址坐标
					+ "deadlines TEXT," // 优惠有效期
					+ "discount TEXT," // 优惠描述
					+ "phonenumber TEXT,"// 客服电话
					+ "fileMd5 TEXT,"// 文件MD5
					+ "fileUrl TEXT,"// 文件链接
					+ "fileSize TEXT,"// 文件大小 用String存储
					+ "isOnline TEXT)");// 是否为在线报备

			// 楼盘介绍内容
			db.execSQL("create table if not exists building_detail("
					+ "_id INTEGER PRIMARY KEY," // 自增ID
					+ "premiseId TEXT," // 楼盘ID
					+ "propertyType TEXT," // 物业类型
					+ "picture TEXT,"// 首页楼盘图片
					+ "picCount TEXT,"// 楼盘图片张数
					+ "policyDateS TEXT,"// 报备保护期始
					+ "policyDateE TEXT,"// 报备保护期止
					+ "endDate TEXT,"// 报备截止日
					+ "ruler TEXT,"// 报备规则
					+ "feature TEXT,"// 楼盘特色
					+ "buildName TEXT,"// 楼盘名称
					+ "discount TEXT,"// 优惠说明
					+ "news TEXT,"// 最新消息
					+ "sellPoint TEXT,"// 楼盘卖点
					+ "target TEXT,"// 目标客户
					+ "extend TEXT,"// 可拓展方向
					+ "support TEXT,"// 楼盘扶持
					+ "city TEXT,"// 区域位置
					+ "price TEXT,"// 楼盘均价
					+ "openTime TEXT,"// 开盘时间
					+ "inTime TEXT,"// 入住时间
					+ "sales TEXT,"// 销售情况
					+ "property TEXT,"// 物业公司
					+ "disgust TEXT,"// 厌恶因素
					+ "alias TEXT,"// 楼盘别名
					+ "address TEXT,"// 楼盘地址
					+ "develop TEXT,"// 开发公司
					+ "buildType TEXT,"// 建筑类型
					+ "decoration TEXT,"// 装修标准
					+ "saleAdress TEXT,"// 售楼地址
					+ "ageLimit TEXT,"// 持有年限
					+ "propertyCom TEXT,"// 物业公司
					+ "propertyCost TEXT,"// 物业费用
					+ "floorArea TEXT,"// 占地面积
					+ "buildArea TEXT,"// 建筑面积
					+ "parking TEXT,"// 停车位
					+ "afforest TEXT,"// 绿化率
					+ "water TEXT,"// 供水系统
					+ "power TEXT,"// 供电系统
					+ "supervis TEXT,"// 供气系统
					+ "mainCount INTEGER,"// 主力户型数量
					+ "shareUrl TEXT,"// 分享链接
					+ "codeUrl TEXT,"// 微信二维码
					+ "managerId TEXT,"// 楼盘经理ID
					+ "managerPic TEXT,"// 楼盘经理头像
					+ "online TEXT)");

			// 户型列表
			db.execSQL("create table if not exists "
					+ RoomListDb.TABLE_ROOM_LIST + "("
					+ "_id INTEGER PRIMARY KEY," // 自增ID
					+ "premiseId TEXT," // 楼盘ID
					+ "propertyType TEXT," // 物业类型
					+ "id TEXT," // 户型ID
					+ "roomCont TEXT," // 户型名称
					+ "area TEXT," // 户型面积
					+ "name TEXT," // 户型标题
					+ "picUrl TEXT)"); // 户型图

			// 楼盘图片列表
			db.execSQL("create table if not exists "
					+ PhotoListDb.TABLE_PHOTO_LIST + "("
					+ "_id INTEGER PRIMARY KEY," // 自增ID
					+ "propertyType TEXT," // 物业类型
					+ "url TEXT)"); // 图片url

			// 楼盘特色列表
			db.execSQL("create table if not exists building_feature("
					+ "_id INTEGER PRIMARY KEY," // 自增ID
					+ "name TEXT," // 名字
					+ "id TEXT)"); // ID

			// 统计信息数据表
			db.execSQL("create table if not exists dmStatistics_info("
					+ "_id INTEGER PRIMARY KEY,"// 自增ID
					+ "f_zrData TEXT," // 昨日数据
					+ "f_totalAccount TEXT,"// 总数据
					+ "f_newAddAccount TEXT,"// 最新数据
					+ "f_month_newAddAccount TEXT, "// 本月数据
					+ "f_today_newAddAccount TEXT,"// 本日数据
					+ "f_type TEXT,"// 类型
					+ "f_tb_zr TEXT,"// 图表
					+ "f_tb_sz TEXT,"// 数值
					+ "f_chartData TEXT)");// tableview的数据

			// 闹钟提醒数据表
			db.execSQL("create table if not exists alarm_info("
					+ "_id INTEGER PRIMARY KEY,"// 自增ID
					+ "customer_phone TEXT," // 客户电话号码
					+ "createTime TEXT,"// 当前时间
					+ "warn_time TEXT,"// 提醒时间
					+ "remark TEXT, "// 备注
					+ "f_updated TEXT)");// 更新类型

			// 楼盘活动列表
			db.execSQL("create table if not exists "
					+ ActivityListDb.TABLE_ACTIVITY_LIST
					+ "(" 
					+ "_id INTEGER PRIMARY KEY," // 自增ID
					+ "premiseId TEXT," // 楼盘ID
					+ "propertyType TEXT," // 物业类型
					+ "id TEXT," // 活动ID
					+ "title TEXT)"); // 活动标题

			// 热点城市列表
			db.execSQL("create table if not exists hot_city("
					+ "_id INTEGER PRIMARY KEY," // 自增ID
					+ "name TEXT," // 城市名称
					+ "id TEXT)"); // 城市ID

			// 楼盘卡片表
			db.execSQL("create table if not exists building_card("
					+ "_id INTEGER PRIMARY KEY," // 自增ID
					+ "premisesId TEXT," // 楼盘ID
					+ "houseName TEXT," // 楼盘名字
					+ "propertyName TEXT," // 物业名称
					+ "propertyType TEXT," // 物业类型
					+ "img_s TEXT," // 楼盘图片
					+ "sale_tag TEXT," // 上下架
					+ "price TEXT," // 楼盘均价
					+ "deadlines TEXT," // 优惠有效期
					+ "discount TEXT," // 优惠描述
					+ "activity TEXT," // 楼盘活动
					+ "shareUrl TEXT)"); // 分享连接

			// Without this mark, endTransaction would roll back every table created above.
			db.setTransactionSuccessful();
			db.endTransaction();
		} catch (Exception e) {
			// The exception is printed and not rethrown, so a caller such as RoomListDb.open
			// carries on as if the schema were in place.
			e.printStackTrace();
		}
	}

	/**
	 * oldVersion is ignored: every column check runs whenever newVersion is at least 2, both when
	 * the framework upgrades a version-1 file and when RoomListDb.open calls this with (1, 2).
	 * onCreate's definitions lack these columns, so a database built only by onCreate has them
	 * only after this method runs.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if(newVersion>=2){
			// One try covers all the ALTER statements, so an exception skips the remaining checks,
			// while columns already added stay; the next call retries whatever is still missing.
			try {
				// SQLite's ADD COLUMN fails when the column already exists and has no
				// if-not-exists form, so each column is checked first; this makes repeated calls
				// no-ops.
				if (!checkColumnExist1(db, "user_info", "qqNum")) {
					db.execSQL("ALTER TABLE user_info ADD COLUMN qqNum TEXT");
				}
				if (!checkColumnExist1(db, "user_info", "qrCode")) {
					db.execSQL("ALTER TABLE user_info ADD COLUMN qrCode TEXT");
				}
				if (!checkColumnExist1(db, "user_info", "authority")) {
					db.execSQL("ALTER TABLE user_info ADD COLUMN authority TEXT");
				}
				if (!checkColumnExist1(db, "user_info", "manager")) {
					db.execSQL("ALTER TABLE user_info ADD COLUMN manager TEXT");
				}
				if (!checkColumnExist1(db, "user_info", "mngTel")) {
					db.execSQL("ALTER TABLE user_info ADD COLUMN mngTel TEXT");
				}
				if (!checkColumnExist1(db, "user_info", "city")) {
					db.execSQL("ALTER TABLE user_info ADD COLUMN city TEXT");
				}
				if (!checkColumnExist1(db, "user_info", "wxhNum")) {
					db.execSQL("ALTER TABLE user_info ADD COLUMN wxhNum TEXT");
				}
				if (!checkColumnExist1(db, "user_info", "job")) {
					db.execSQL("ALTER TABLE user_info ADD COLUMN job TEXT");
				}
				if (!checkColumnExist1(db, "user_info", "signal")) {
					db.execSQL("ALTER TABLE user_info ADD COLUMN signal TEXT");
				}
				if (!checkColumnExist1(db, "user_info", "cardCode")) {
					db.execSQL("ALTER TABLE user_info ADD COLUMN cardCode TEXT");
				}
				if (!checkColumnExist1(db, "user_info", "cardCount")) {
					db.execSQL("ALTER TABLE user_info ADD COLUMN cardCount TEXT");
				}
				// The only column added to customer_info.
				if (!checkColumnExist1(db, "customer_info", "f_prompt_id")) {
					db.execSQL("ALTER TABLE customer_info ADD COLUMN f_prompt_id TEXT");
				}
				// The building_overview additions start here and run through addr.
				if (!checkColumnExist1(db, "building_overview", "propertyName")) {
					db.execSQL("ALTER TABLE building_overview ADD COLUMN propertyName TEXT");
				}
				if (!checkColumnExist1(db, "building_overview", "dateType")) {
					db.execSQL("ALTER TABLE building_overview ADD COLUMN dateType TEXT");
				}
				if (!checkColumnExist1(db, "building_overview", "mainType")) {
					db.execSQL("ALTER TABLE building_overview ADD COLUMN mainType TEXT");
				}
				if (!checkColumnExist1(db, "building_overview", "hasVideo")) {
					db.execSQL("ALTER TABLE building_overview ADD COLUMN hasVideo TEXT");
				}
				if (!checkColumnExist1(db, "building_overview", "has360Video")) {
					db.execSQL("ALTER TABLE building_overview ADD COLUMN has360Video TEXT");
				}
				if (!checkColumnExist1(db, "building_overview", "price")) {
					db.execSQL("ALTER TABLE building_overview ADD COLUMN price TEXT");
				}
				if (!checkColumnExist1(db, "building_overview", "activity")) {
					db.execSQL("ALTER TABLE building_overview ADD COLUMN activity TEXT");
				}
				if (!checkColumnExist1(db, "building_overview", "isSupport")) {
					db.execSQL("ALTER TABLE building_overview ADD COLUMN isSupport TEXT");
				}
				if (!checkColumnExist1(db, "building_overview", "isTop")) {
					db.execSQL("ALTER TABLE building_overview ADD COLUMN isTop TEXT");
				}
				if (!checkColumnExist1(db, "building_overview", "isPart")) {
					db.execSQL("ALTER TABLE building_overview ADD COLUMN isPart TEXT");
				}
				if (!checkColumnExist1(db, "building_overview", "addr")) {
					db.execSQL("ALTER TABLE building_overview ADD COLUMN addr TEXT");
				}
				// The building_detail additions start here and run through managerPhone.
				if (!checkColumnExist1(db, "building_detail", "gps")) {
					db.execSQL("ALTER TABLE building_detail ADD COLUMN gps TEXT");
				}
				if (!checkColumnExist1(db, "building_detail", "serviceTel")) {
					db.execSQL("ALTER TABLE building_detail ADD COLUMN serviceTel TEXT");
				}
				if (!checkColumnExist1(db, "building_detail", "plotRatio")) {
					db.execSQL("ALTER TABLE building_detail ADD COLUMN plotRatio TEXT");
				}
				
				if (!checkColumnExist1(db, "building_detail", "presell")) {
					db.execSQL("ALTER TABLE building_detail ADD COLUMN presell TEXT");
				}
				
				if (!checkColumnExist1(db, "building_detail", "mainType")) {
					db.execSQL("ALTER TABLE building_detail ADD COLUMN mainType TEXT");
				}
				
				if (!checkColumnExist1(db, "building_detail", "propertyId")) {
					db.execSQL("ALTER TABLE building_detail ADD COLUMN propertyId TEXT");
				}
				if (!checkColumnExist1(db, "building_detail", "endType")) {
					db.execSQL("ALTER TABLE building_detail ADD COLUMN endType TEXT");
				}
				if (!checkColumnExist1(db, "building_detail", "currentproperty")) {
					db.execSQL("ALTER TABLE building_detail ADD COLUMN currentproperty TEXT");
				}
				if (!checkColumnExist1(db, "building_detail", "canSell")) {
					db.execSQL("ALTER TABLE building_detail ADD COLUMN canSell TEXT");
				}
				if (!checkColumnExist1(db, "building_detail", "comPoli")) {
					db.execSQL("ALTER TABLE building_detail ADD COLUMN comPoli TEXT");
				}
				if (!checkColumnExist1(db, "building_detail", "activity")) {
					db.execSQL("ALTER TABLE building_detail ADD COLUMN activity TEXT");
				}
				if (!checkColumnExist1(db, "building_detail", "managerPhone")) {
					db.execSQL("ALTER TABLE building_detail ADD COLUMN managerPhone TEXT");
				}
				// The name is read from RoomListDb at call time, so only the room table most
				// recently named there gains status here. RoomListDb.open runs this right after
				// creating that table, which gives each per-property table the column that
				// RoomListDb.KEY_STATUS reads.
				if (!checkColumnExist1(db, RoomListDb.TABLE_ROOM_LIST, "status")) {
					db.execSQL("ALTER TABLE "+RoomListDb.TABLE_ROOM_LIST+" ADD COLUMN status TEXT");
				}
				
				// Media, video and panorama columns go into whichever table
				// PhotoListDb.TABLE_PHOTO_LIST names at the time of the call.
				if (!checkColumnExist1(db, PhotoListDb.TABLE_PHOTO_LIST, "media_type")) {
					db.execSQL("ALTER TABLE "+PhotoListDb.TABLE_PHOTO_LIST+" ADD COLUMN media_type TEXT");
				}
				if (!checkColumnExist1(db, PhotoListDb.TABLE_PHOTO_LIST, "video_url")) {
					db.execSQL("ALTER TABLE "+PhotoListDb.TABLE_PHOTO_LIST+" ADD COLUMN video_url TEXT");
				}
				if (!checkColumnExist1(db, PhotoListDb.TABLE_PHOTO_LIST, "video_type")) {
					db.execSQL("ALTER TABLE "+PhotoListDb.TABLE_PHOTO_LIST+" ADD COLUMN video_type TEXT");
				}
				if (!checkColumnExist1(db, PhotoListDb.TABLE_PHOTO_LIST, "video_icon")) {
					db.execSQL("ALTER TABLE "+PhotoListDb.TABLE_PHOTO_LIST+" ADD COLUMN video_icon TEXT");
				}
				if (!checkColumnExist1(db, PhotoListDb.TABLE_PHOTO_LIST, "video_desc")) {
					db.execSQL("ALTER TABLE "+PhotoListDb.TABLE_PHOTO_LIST+" ADD COLUMN video_desc TEXT");
				}
				if (!checkColumnExist1(db, PhotoListDb.TABLE_PHOTO_LIST, "pano_name")) {
					db.execSQL("ALTER TABLE "+PhotoListDb.TABLE_PHOTO_LIST+" ADD COLUMN pano_name TEXT");
				}
				if (!checkColumnExist1(db, PhotoListDb.TABLE_PHOTO_LIST, "pano_url")) {
					db.execSQL("ALTER TABLE "+PhotoListDb.TABLE_PHOTO_LIST+" ADD COLUMN pano_url TEXT");
				}
				if (!checkColumnExist1(db, PhotoListDb.TABLE_PHOTO_LIST, "pano_layout")) {
					db.execSQL("ALTER TABLE "+PhotoListDb.TABLE_PHOTO_LIST+" ADD COLUMN pano_layout TEXT");
				}
				if (!checkColumnExist1(db, PhotoListDb.TABLE_PHOTO_LIST, "pano_pic")) {
					db.execSQL("ALTER TABLE "+PhotoListDb.TABLE_PHOTO_LIST+" ADD COLUMN pano_pic TEXT");
				}
				// Adds three columns to the table named by ForecastDb.TABLE_Forecast, checked one
				// by one like the others.
				if (!checkColumnExist1(db, ForecastDb.TABLE_Forecast, "f_buildName")) {//楼盘名称
					db.execSQL("ALTER TABLE "+ForecastDb.TABLE_Forecast+" ADD COLUMN f_buildName TEXT");
				}
				if (!checkColumnExist1(db, ForecastDb.TABLE_Forecast, "f_code")) {
					db.execSQL("ALTER TABLE "+ForecastDb.TABLE_Forecast+" ADD COLUMN f_code TEXT");
				}
				if (!checkColumnExist1(db, ForecastDb.TABLE_Forecast, "f_roomNum")) {
					db.execSQL("ALTER TABLE "+ForecastDb.TABLE_Forecast+" ADD COLUMN f_roomNum TEXT");
				}
				// building_card and hot_city each gain one column.
				if (!checkColumnExist1(db, "building_card", "hasVideo")) {
					db.execSQL("ALTER TABLE building_card ADD COLUMN hasVideo TEXT");
				}
				if (!checkColumnExist1(db, "hot_city", "quanpin")) {
					db.execSQL("ALTER TABLE hot_city ADD COLUMN quanpin TEXT");
				}
				
			} catch (Exception e){
				// The exception is not rethrown, so SQLiteOpenHelper still records version 2; the
				// skipped columns are retried only through later direct calls.
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 判断表中是否存在指定列
	 * @param db
	 * @param tabName 表名
	 * @param colName 列名
	 * @return 存在返回true，查询失败或不存在返回false
	 */
	private boolean checkColumnExist1(SQLiteDatabase db, String tabName, String colName){
		// Stays false when the query fails, so a table that cannot be read counts as lacking the
		// column.
		boolean result = false ;
		Cursor cursor = null ;
		try{
			// LIMIT 0 returns no rows, but the cursor still carries the table's column names, so
			// the check reads the schema without scanning data. A missing table makes rawQuery
			// throw, and the catch below gives false.
			cursor = db.rawQuery( "SELECT * FROM " + tabName + " LIMIT 0" , null);
			// getColumnIndex returns -1 for an absent name; e.g. a room table without status gives
			// -1, the result is false, and onUpgrade runs its ALTER.
			result = cursor != null && cursor.getColumnIndex(colName) != -1 ;
		}catch (Exception e){
			Log.e(TAG,"checkColumnExists1..." + e.getMessage()) ;
		}finally{
			// The cursor is closed in finally, so it is released whether the probe succeeded or
			// threw.
			if(null != cursor && !cursor.isClosed()){
				cursor.close();
			}
		}
		// Only true when the query ran and the column name was found.
		return result ;
	}

}
