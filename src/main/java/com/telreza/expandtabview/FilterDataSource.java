/*
 * Supplies the fixed option lists for the filter drop-downs, plus labels for the four filter-type
 * codes. Each list method builds a new array on every call. The exception is the property-type
 * list, which is read from a string-array resource through the given Context. Most lists start
 * with the no-limit option 不限.
 */
package com.telreza.expandtabview;

import android.content.Context;

import com.homelink.kxd.R;

public class FilterDataSource {
	
	/**
	 * Type codes that getDataTypeName understands.
	 */
	public static final int FILTER_DATA_TYPE_LOCATION = 1;	// 位置筛选
	public static final int FILTER_DATA_TYPE_DISTANCE = 2;	// 距离筛选
	public static final int FILTER_DATA_TYPE_PRICE = 3;		// 价格筛选
	public static final int FILTER_DATA_TYPE_SORT = 4;  // 排序筛选
	
	/**
	 * @Description : 户型下拉框数据源
	 * @return String[]
	 */
	 public static String[] createHouseFilterItems()
	 { 
		 String items[] = { "不限", "一居", "二居", "三居",
			"四居", "五居", "五居以上" };   
		 
	     return items; 
	 }
	
	 /**
	  * @Description : 物业类型下拉框数据源，取自资源数组
	  * @return String[]
	  */
	 public static String[] createTypeFilterItems(Context context)
	 { 
	     // The contents come from the spinnerPropertyType resource, so they follow the resource
	     // configuration.
	     return context.getResources().getStringArray(R.array.spinnerPropertyType); 
	 }
	
	 /**
	  * @Description : 状态下拉框数据源
	  * @return String[]
	  */
	 public static String[] createStatusFilterItems()
	 {    
	     String items[] = {  "不限", "待审核", "审核失败", "审核成功未带看", "带看确认成功", "已排号", 
	    		 				 		"已认购", "已签约", "待结佣", "已结佣", "已退卡", "未报备"};   
	     return items; 
	 }
	 
	 /**
	  * @Description : 状态下拉框数据源（精简）
	  * @return String[]
	  */
	 public static String[] createStatusFilterItems2()
	 {    
	     // Has nine entries instead of twelve, so positions differ from createStatusFilterItems.
	     // An index from one list cannot be used with the other.
	     String items[] = {  "不限", "待审核", "审核成功未带看", "带看审核成功", "已排号", 
    		 				 		"已认购", "已签约", "待结佣", "已结佣"};   
	     return items; 
	 }
	 
	
	 /**
	  * @Description : 结佣状态下拉框数据源
	  * @return String[]
	  */
	 public static String[] createCommisStatusFilterItems()
	 {    
	     String items[] = {  "不限", "待结佣",   "已结佣"};   
	     return items; 
	 }
	 
	/**
	 * 按创建时间倒序
	 * 按跟进时间倒序 
	 * 按姓名首字母排序
	 * 
	 * @return
	 */
	 public static String[] createSortFilterItems()
	 {    
	     // This list has no no-limit entry, so index 0 is the creation-time sort.
	     String items[] = {  "创建时间倒序",   "跟进时间倒序","姓名首字母排序"};   
	     return items; 
	 }
	 
	 /**
	  * @Description : 面积下拉框数据源
	  * @return String[]
	  */
	 public static String[] createAreaFilterItems()
	 {    
	     String items[] = {  "不限", "70平米以下", "70-90平米", "90-120平米", 
	    		 				 		"120-140平米", "140-180平米", "180平米以上"};  
	     return items; 
	 } 
	
	 /**
	  * @Description : 楼盘特色下拉框数据源
	  * @return String[]
	  */
	 public static String[] createFeaturesFilterItems()
	 {    
	     String items[] = {  "不限", "销量更新", "地铁沿线", "环线房", 
	    		 				 		"不限购", "现房", "学区房", "精装楼盘", "休闲度假"};   
	     return items; 
	 }  
	 
	 
	 /**
	  * @Description : 楼层下拉框数据源
	  * @return String[]
	  */
	 public static String[] createFloorFilterItems()
	 {    
	     String items[] = {  "不限", "1-7层", "8-15层", "16-23层", 
	    		 				 		"23层以上" };   
	     return items; 
	 } 
	 
	 /**
	  * Maps a type code to its label, for example FILTER_DATA_TYPE_PRICE (3) gives 价格. Any other
	  * code gives the empty string.
	  */
	 public static String getDataTypeName(int type)
	 {
		 String typeName = "";
		 if(FILTER_DATA_TYPE_LOCATION == type)
			 typeName = "位置";
		 else if(FILTER_DATA_TYPE_DISTANCE == type)
			 typeName = "距离";
		 else if(FILTER_DATA_TYPE_PRICE == type)
			 typeName = "价格";
		 else if(FILTER_DATA_TYPE_SORT == type)
			 typeName = "排序";
		 
		 return typeName;
	 }
	 
}
