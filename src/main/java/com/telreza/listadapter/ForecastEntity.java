/*
 * Holds one list row's data. The constructor sets layoutID to list_item_forecast, which is the
 * only layout ForecastAdapter fills. The five date fields hold numeric strings, and a non-empty
 * one marks its stage as reached.
 */
package com.telreza.listadapter;

import com.homelink.kxd.R;

import java.io.Serializable;

public class ForecastEntity implements  Serializable {
	
	public ForecastEntity(){
		layoutID = R.layout.list_item_forecast;
	}
	
	public int layoutID;//插入布局ID
	public String name;//购房者姓名
	public String phone;//联系方式
	public String houseId;//楼盘id
	public String houseName; //楼盘名字
	public String deadlines; //保护截止时间
	public String code;//分销号
	//保护状态
	public String dateDaikan;
	public String dateBanka;
	public String dateRengou;
	public String dateQianyue;
	public String dateJieyong;
	public String status;
	public String distribId;
	public String createTime;
	public String roomNum;
	public String buildName;
	
}
