/*
 * Stores building detail rows in a local SQLite table and turns a stored row into a display-ready
 * BuildingDetailEntity. Callers create the object, call open() to obtain a writable database from
 * UserDBHelper, then use the insert, delete and query methods, and finally call close().
 * insertInfoData keeps at most one row per premiseId by deleting the old rows before inserting.
 * convertCursor2CustomerEntity reads the cursor's current row and joins many columns into labelled
 * multi-line strings. For the commission text it also builds a span that colours the end date red
 * while that date is still ahead.
 */
package com.telreza.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;

import com.telreza.common.util.L;
import com.telreza.common.util.TimeUtil;
import com.telreza.common.util.VerificationUtil;
import com.telreza.listadapter.BuildingDetailEntity;

public class BuildingDetailDb {
	
	/**
	 * Passed to insert as the null-column hack, and most queries here sort on it descending, so
	 * the newest inserted row comes first.
	 */
	public static final String KEY_ID = "_id";
	public static final String KEY_PROPERTYID = "propertyId";
	/**
	 * Key column for replacement in insertInfoData and for deleteDataByHouseId; fetchDataByHouseId
	 * and isExistByHouseId write the literal "premiseId=?", so renaming this column means changing
	 * those strings too.
	 */
	public static final String KEY_HouseId =       "premiseId";
	public static final String KEY_BuildName =     "buildName";
	public static final String KEY_IMGURL = "picture";//楼盘封面小图
	public static final String KEY_IMGCOUNT = "picCount";//楼盘封面小图数量
	public static final String KEY_ENDTYPE = "endType";//有效期结束条件
	/**
	 * Text of this column is the part of the commission block that convertCursor2CustomerEntity
	 * may colour red.
	 */
	public static final String KEY_EndDate  = "endDate";
	public static final String KEY_CURRENTPROPERTY  = "currentproperty";
	public static final String KEY_Address =       "address";
	public static final String KEY_GPS =       "gps";
	public static final String KEY_InTime =        "inTime";
	public static final String KEY_OpenTime =        "openTime";
	public static final String KEY_Decoration =        "decoration";
	public static final String KEY_Develop =        "develop";
	public static final String KEY_Property =        "property";
	public static final String KEY_PropertyType =   "propertyType";
	public static final String KEY_SaleAdress =        "saleAdress";
	public static final String KEY_AgeLimit =        "ageLimit";
	public static final String KEY_PropertyCom =        "propertyCom";
	public static final String KEY_PropertyCost =        "propertyCost";
	public static final String KEY_FloorArea =        "floorArea";
	public static final String KEY_BuildArea =        "buildArea";
	public static final String KEY_Afforest =        "afforest";
	public static final String KEY_Disgust =        "disgust";
	public static final String KEY_Supervis =        "supervis";
	public static final String KEY_PlotRatio =        "plotRatio";
	public static final String KEY_Water =        "water";
	public static final String KEY_Power =        "power";
	public static final String KEY_Parking =        "parking";
	public static final String KEY_Support =        "support";
	public static final String KEY_Extend =        "extend";
	public static final String KEY_Target =        "target";
	public static final String KEY_SellPoint =        "sellPoint";
	public static final String KEY_QrCodeUrl =        "codeUrl";
	public static final String KEY_News =        "news";
	public static final String KEY_PreSell =        "presell";
	public static final String KEY_Price =        "price";//楼盘均价
	public static final String KEY_Feature = "feature";//楼盘特色标签
	public static final String KEY_Sales = "sales";//楼盘未售套数
	public static final String KEY_PolicyDateS = "policyDateS";//楼盘政策有效起日
	public static final String KEY_PolicyDateE = "policyDateE";//楼盘政策有效止日
	public static final String KEY_COMPOLI = "comPoli";//楼盘佣金政策
	public static final String KEY_Ruler = "ruler";// 佣金结算方式
	public static final String KEY_MANAGERPHONE = "managerPhone";//经纪人电话
	public static final String KEY_MainCount = "mainCount";//主力户型数量
	public static final String KEY_MainType = "mainType";//主力户型类型
	public static final String KEY_CANSELL = "canSell";//是否可售
	public static final String KEY_Online ="online";
	public static final String KEY_Discount ="discount";
	public static final String KEY_City ="city";
	public static final String KEY_ShareUrl ="shareUrl";
	public static final String KEY_BuildType = "buildType";
	public static final String KEY_Alias = "alias";
	public static final String KEY_ServiceTel = "serviceTel";
	public static final String KEY_ManagerId = "managerId";//经纪人id
	public static final String KEY_Manage_ICON = "managerPic";//经纪人头像
	public static final String KEY_ACTIVITY= "activity";//佣金类别
	
	public static final String TABLE_BUILDING_DETAIL = "building_detail";
	
	private Context mContext = null;
	/**
	 * Null until open() runs; the query and delete methods catch the resulting exception and
	 * return null, false or nothing instead of failing.
	 */
	private SQLiteDatabase mSQLiteDatabase = null;
	private UserDBHelper mDatabaseHelper = null;
	
	public BuildingDetailDb(Context context) {
		mContext = context;
	}
	
	/**
	 * Must be called before any other method. It calls the helper's onCreate on the freshly opened
	 * database as well as getWritableDatabase.
	 */
	public void open() throws SQLException {
		mDatabaseHelper = new UserDBHelper(mContext);
		mSQLiteDatabase = mDatabaseHelper.getWritableDatabase();
		mDatabaseHelper.onCreate(mSQLiteDatabase);
	}
	
	/**
	 * Expects open() to have run first, because the helper reference is used without a null check.
	 */
	public void close() {
		mDatabaseHelper.close();
		if (mSQLiteDatabase != null) {
			mSQLiteDatabase.close();
		}
	}
	

	
	
	/**
	 * 插入楼盘详情，先删除同一楼盘的旧数据
	 */
	public long insertInfoData(ContentValues initialValues) {
		// Guard for an unopened instance; callers can tell this case apart by the -1, since the
		// exception path below returns 0.
		if (mSQLiteDatabase == null)
			return -1;
		long initialId = 0;
		try {
			String houseId =initialValues.getAsString(KEY_HouseId);
			// Deleting rows with the same premiseId first keeps one row per building. A failed
			// delete is caught inside deleteDataByHouseId, so the insert still runs. The two steps
			// are not in a transaction.
			deleteDataByHouseId(houseId);
	    	initialId=mSQLiteDatabase.insert(TABLE_BUILDING_DETAIL, KEY_ID,initialValues);
		} catch (Exception e) {
			e.printStackTrace();
			L.e("楼盘详情添加失败");
		}
		
		// Holds the new row id from insert (-1 if insert reports an error), or 0 if an exception
		// was thrown before the insert finished.
		return initialId;

	}

	/**
	 * 删除指定楼盘id的详情数据
	 */
	
	public boolean deleteDataByHouseId(String houstId) {
		
		try {
			// Bound as a selection argument, so the id is not spliced into the SQL. Returns true
			// only when at least one row was removed.
			return mSQLiteDatabase.delete(TABLE_BUILDING_DETAIL, KEY_HouseId + "=?", new String[] { houstId }) > 0;
			
		} catch (Exception e) {
			e.printStackTrace();

		}
		return false;
	}


	/**
	 * Return a Cursor over all building details in the database
	 * 
	 * @return Cursor over all building details
	 */
	public Cursor fetchAllData() {
		Cursor mCursor = null;
		try {
			// An empty column array makes the query select every column. Returns null if the query
			// throws.
			mCursor = mSQLiteDatabase.query(TABLE_BUILDING_DETAIL, new String[]{}, null,null, null, null, KEY_ID + " desc");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mCursor;
	}

	/**
	 * Return a Cursor over the rows whose name or phone equals the given string
	 * 
	 * @return Cursor over the matching rows
	 */
	public Cursor fetchDataByNameOrPhone(String str) {
		Cursor mCursor = null;
		try {
			// Both placeholders receive the same string, so a row matches if either column equals
			// it.
			String where = " name = ? or phone=?";
			String[] selectionArgs = new String[] { str, str};
			mCursor = mSQLiteDatabase.query(TABLE_BUILDING_DETAIL, new String[]{}, where,selectionArgs, null, null, KEY_ID + " desc");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mCursor;
	}
	
	/**
	 * 通过楼盘id获取楼盘详情数据
	 * @param id
	 * @return
	 */
	
	public Cursor fetchDataByHouseId(String id){
		Cursor mCursor = null;
		try {
			String where = "premiseId=?";
			String[] selectionArgs = new String[] { id};
			mCursor = mSQLiteDatabase.query(TABLE_BUILDING_DETAIL, new String[]{}, where,selectionArgs, null, null, KEY_ID + " desc");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mCursor;
	}
	
	/**
	 * 判断该电话的数据是否存在
	 * @param phone
	 * @return
	 */
	public boolean isExist(String phone){
		try {
			String where = "phone=?";
			String[] selectionArgs = new String[] { phone};
			// Only the row count is used, and the cursor is closed before returning.
			Cursor mCursor = mSQLiteDatabase.query(TABLE_BUILDING_DETAIL, new String[]{}, where,selectionArgs, null, null, KEY_ID + " desc");
			if(mCursor!=null){
				int nCount =  mCursor.getCount();
				mCursor.close();
				return nCount > 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	
	}
	
	/**
	 * 判断该楼盘id的数据是否存在
	 * @param houseId
	 * @return
	 */
	public boolean isExistByHouseId(String houseId){
		try {
			String where = "premiseId=?";
			String[] selectionArgs = new String[] { houseId};
			Cursor mCursor = mSQLiteDatabase.query(TABLE_BUILDING_DETAIL, new String[]{}, where,selectionArgs, null, null, KEY_ID + " desc");
			if(mCursor!=null){
				int nCount =  mCursor.getCount();
				mCursor.close();
				return nCount > 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
		
	}

	public void deleteTable(String tableName) {
		try {
			// The table name is joined directly into the statement. If the statement fails, only a
			// log line is written.
			String sql = "delete from "+tableName;
			mSQLiteDatabase.execSQL(sql);
		} catch (Exception e) {
			Log.e("db", tableName+"不存在");
		}
		

	}

	public void resertTables() {

		try {
			// 开启事务
			mSQLiteDatabase.beginTransaction();
			mSQLiteDatabase.execSQL("delete from "+TABLE_BUILDING_DETAIL);
			mSQLiteDatabase.setTransactionSuccessful();
			mSQLiteDatabase.endTransaction();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("db", "删除所有表操作失败！");
		}

	}

	/**
	 * Reads the cursor's current row, so the caller must have moved it onto a row first. Any
	 * exception, such as a missing column whose index is -1, stops filling at that point. The
	 * entity is returned with only the fields set before the failure. Nulls in concatenated fields
	 * appear as the text "null".
	 */
	public BuildingDetailEntity convertCursor2CustomerEntity(Cursor cursor,boolean isShowYjzc) {
		BuildingDetailEntity detail = new BuildingDetailEntity();
		try {
			detail.managerPhone = cursor.getString(cursor.getColumnIndex(KEY_MANAGERPHONE));
			detail.propertyType = cursor.getString(cursor.getColumnIndex(KEY_PropertyType));
			detail.imgUrl = cursor.getString(cursor.getColumnIndex(KEY_IMGURL));
			detail.imgCount = cursor.getString(cursor.getColumnIndex(KEY_IMGCOUNT));
			detail.comPoli = cursor.getString(cursor.getColumnIndex(KEY_COMPOLI));
			detail.propertyId = cursor.getString(cursor.getColumnIndex(KEY_PROPERTYID));
			detail.activity = cursor.getString(cursor.getColumnIndex(KEY_ACTIVITY));//佣金类别
			// Prefix of the commission block: the validity range, a line break, then the end-type
			// label and a full-width colon. Its length is where the red span starts.
			String yijinAndTime = "有效期:"+cursor.getString(cursor.getColumnIndex(KEY_PolicyDateS))
						+ "至"+ cursor.getString(cursor.getColumnIndex(KEY_PolicyDateE))+"\n"
						+cursor.getString(cursor.getColumnIndex(KEY_ENDTYPE))+"：";
			String yongjinBiaoguo =  cursor.getString(cursor.getColumnIndex(KEY_EndDate));
			// The commission policy line is included only when isShowYjzc is true. Either way, the
			// ruler line follows.
			String yongjinzhengce =  isShowYjzc ?"\n"+detail.comPoli:"";
			String yongjinJieshao =  "\n"+cursor.getString(cursor.getColumnIndex(KEY_Ruler));
			SpannableString styledText = new SpannableString(yijinAndTime+yongjinBiaoguo+yongjinzhengce+yongjinJieshao);
			try {
				// 结束日期尚未到达时，将其标红
				String currentTime = TimeUtil.getTime3(System.currentTimeMillis()).replace("-", "");
				String endTime ="";
				if(!VerificationUtil.verificationIsEmptyStr(yongjinBiaoguo)){
					endTime = yongjinBiaoguo.replace("-", "");
				}
				if(!VerificationUtil.verificationIsEmptyStr(endTime)){
					// A non-numeric value makes Long.valueOf throw. The inner catch logs it, and
					// the text is kept without colour.
					long currentTimeLong = Long.valueOf(currentTime);
					long endTimeLong = Long.valueOf(endTime);
					if(currentTimeLong<endTimeLong){
						// The span covers exactly the end-date substring, from the prefix length
						// to the prefix length plus the end-date length, and only while the
						// current time is still before it.
						styledText.setSpan(new ForegroundColorSpan(Color.RED), yijinAndTime.length(), yijinAndTime.length()+yongjinBiaoguo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					
					}
				}
			} catch (Exception e) {
				L.e(e.toString());
			}
			detail.yongjinzhengce =styledText;
			detail.tesebiaoqian = cursor.getString(cursor.getColumnIndex(KEY_Feature));
			detail.discount_detail = cursor.getString(cursor.getColumnIndex(KEY_Discount));
			detail.building_trends = cursor.getString(cursor.getColumnIndex(KEY_News)); 
			detail.salling_points = cursor.getString(cursor.getColumnIndex(KEY_SellPoint));
			detail.targe_customer = cursor.getString(cursor.getColumnIndex(KEY_Target));
			detail.sale_skills = cursor.getString(cursor.getColumnIndex(KEY_Extend));
			detail.sale_support = cursor.getString(cursor.getColumnIndex(KEY_Support));
			// If the price is null, the average-price line is left out entirely instead of showing
			// "null".
			String temp_price =   cursor.getString(cursor.getColumnIndex(KEY_Price));
			detail.project_overview ="所属区县："+cursor.getString(cursor.getColumnIndex(KEY_City))+
					(temp_price==null?"":"\n均价：" + cursor.getString(cursor.getColumnIndex(KEY_Price)))+"\n开盘时间："
					+ cursor.getString(cursor.getColumnIndex(KEY_OpenTime)) + "\n在售房源套数：" 
					+cursor.getString(cursor.getColumnIndex(KEY_Sales));
			// Short summary reused from the same columns as the expanded text below. Units such as
			// square metres and percent are appended after the raw values.
			detail.project_detail = "开盘时间：" + cursor.getString(cursor.getColumnIndex(KEY_OpenTime)) + "\n入住时间：" + cursor.getString(cursor.getColumnIndex(KEY_InTime)) + "\n物业类型：" + cursor.getString(cursor.getColumnIndex(KEY_Property)) + "\n嫌恶设施：" + cursor.getString(cursor.getColumnIndex(KEY_Disgust));
			detail.project_detail_expand = "项目名称:"+cursor.getString(cursor.getColumnIndex(KEY_BuildName)) + "\n项目别名:" + cursor.getString(cursor.getColumnIndex(KEY_Alias))+"\n楼盘地址:"+cursor.getString(cursor.getColumnIndex(KEY_Address))+
						"\n开发商名称:"+cursor.getString(cursor.getColumnIndex(KEY_Develop))+"\n开盘时间:"+cursor.getString(cursor.getColumnIndex(KEY_OpenTime))+
						"\n交房时间:"+cursor.getString(cursor.getColumnIndex(KEY_InTime))+"\n物业类型:"+cursor.getString(cursor.getColumnIndex(KEY_Property))+
						"\n建筑类型:"+cursor.getString(cursor.getColumnIndex(KEY_BuildType))+"\n装修情况:"+cursor.getString(cursor.getColumnIndex(KEY_Decoration))+
						"\n开发商售楼处地址:"+cursor.getString(cursor.getColumnIndex(KEY_SaleAdress))+"\n产权年限:"+cursor.getString(cursor.getColumnIndex(KEY_AgeLimit))+
						"\n物业公司:"+cursor.getString(cursor.getColumnIndex(KEY_PropertyCom))+"\n物业费:"+cursor.getString(cursor.getColumnIndex(KEY_PropertyCost))
						+"\n规划面积:"+cursor.getString(cursor.getColumnIndex(KEY_FloorArea))+"平米\n建筑面积:"+cursor.getString(cursor.getColumnIndex(KEY_BuildArea))+"平米\n车位配比:"+
						cursor.getString(cursor.getColumnIndex(KEY_Parking))+"\n绿化率:"+cursor.getString(cursor.getColumnIndex(KEY_Afforest))+"%\n水电情况:水"+cursor.getString(cursor.getColumnIndex(KEY_Water))
						+"； 电"+cursor.getString(cursor.getColumnIndex(KEY_Power))+"\n监理公司:"+cursor.getString(cursor.getColumnIndex(KEY_Supervis)) + "\n嫌恶设施:"+cursor.getString(cursor.getColumnIndex(KEY_Disgust));
			detail.houseType_main_count =  cursor.getInt(cursor.getColumnIndex(KEY_MainCount));
			detail.manager_id = cursor.getString(cursor.getColumnIndex(KEY_ManagerId));
			detail.shareUrl = cursor.getString(cursor.getColumnIndex(KEY_ShareUrl));
			detail.qrcodeUrl =  cursor.getString(cursor.getColumnIndex(KEY_QrCodeUrl));
			detail.manager_icon = cursor.getString(cursor.getColumnIndex(KEY_Manage_ICON));
			// Boolean.valueOf gives true only for the text "true" in any letter case; null or any
			// other text gives false.
			detail.bOnline = Boolean.valueOf(cursor.getString(cursor.getColumnIndex(KEY_Online)));
			detail.bCanSell = Boolean.valueOf(cursor.getString(cursor.getColumnIndex(KEY_CANSELL)));
			
			detail.address =  cursor.getString(cursor.getColumnIndex(KEY_Address));
			detail.serviceTel = cursor.getString(cursor.getColumnIndex(KEY_ServiceTel));
			detail.currentProperty = cursor.getString(cursor.getColumnIndex(KEY_CURRENTPROPERTY));
		}  catch (Exception e) {
			e.printStackTrace();
		}
		return detail;
		
	}

		
	
}
