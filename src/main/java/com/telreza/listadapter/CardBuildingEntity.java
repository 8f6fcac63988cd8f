/*
 * Serializable record for one building card row, with list_item_building2 as its default layout
 * and a share URL.
 */
package com.telreza.listadapter;

import com.homelink.kxd.R;

import java.io.Serializable;

//楼盘列表项
public class CardBuildingEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public int layoutID = R.layout.list_item_building2;
	
	public String imageBuildingId = "";
	public String imageTagId = "";
	
	public String propertyType = "";
	public String houseId = "";
	public String houseName = "";
	public String saleTag = "";//saleWindowType
	public String discount = "";
	public String address = "";

	public String price;
	public String propertyName;//物业公司名

	public String activity = "";
	public String shareUrl = "";
	public String hasVideo = "";//是否有视频
}
