/*
 * Serializable record for one building list row, filled field by field by its callers. Its
 * layoutID defaults to list_item_building, the only layout that BuildingAdapter_NoUse.getView
 * binds.
 */
package com.telreza.listadapter;

import com.homelink.kxd.R;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

//楼盘列表项
public class BuildingEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public int layoutID = R.layout.list_item_building;
	
	/**
	 * BuildingAdapter_NoUse reads only the last "/" segment of this value, as the file name in
	 * F.BUILDING_PIC_PATH.
	 */
	public String imageBuildingId = "";
	public String imageTagId = "";
	
	public String propertyType = "";
	public String houseId = "";
	public String houseName = "";
	/**
	 * Expected as "lat,lng"; it is parsed only when it splits into exactly two parts.
	 */
	public String gps = "";
	public String saleTag = "";//saleWindowType
	public String discount = "";
	public String address = "";
	public String phone = "";
	public boolean bOnline = false;
	public String fileMd5 ="";//离线服务zip包MD5属性
	/**
	 * Relative path that is appended to HttpUtils.WEB_PATH when the zip is downloaded.
	 */
	public String fileUrl ="";//离线服务zip包uri属性
	public String fileSize = "";//离线服务zip包大小
	public String dateType = "";//到期时间0认购1签约
	public String price;
	public String propertyName;//物业公司名
	//楼盘Id和楼盘名的键值对
	public Map<String, String> mapBuildingIdandName = new HashMap<String, String>(); 
	public String customerName = "";
	public String customerPhone = "";
	public String isSupport = "";//是否支持后代下单
	public boolean isTop = false;//是否置顶
	public String hasVideo = "";//是否有视频
	public int customerSex = 2;//客户性别
	public String has360Video;
	public String mainType;
	public boolean isPart = false;//部分名单字段 判断是否是部分名单的楼盘
	public String addr = "";
	public String activity;
}
