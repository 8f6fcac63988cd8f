/*
 * Data for one row of the customer list, sortable by the pinyin of the customer's name.
 */
package com.telreza.listadapter;

import com.homelink.kxd.R;
import com.pinyin.PingYinUtil;

import java.io.Serializable;

/**
 * 摘要:《我的客源》列表项数据模型实体
 *
 */
public class CustomerEntity implements Serializable, Comparable<CustomerEntity> {

	public String customerId;
	
	/**
	 * By default a row uses list_item_customer; the adapter only renders rows set to
	 * list_item_customer_detail.
	 */
	public int layoutID = R.layout.list_item_customer;
	
	private static final long serialVersionUID = 1L;
	public String name = "";
	/**
	 * 性别
	 */
	public int sex;
	
	public String phone = "";
	
	/**
	 * 客户备注
	 */
	public String note;
	
	// 物业类别
	public String propertyType;
	
	/**
	 * 栋座信息
	 */
	public String floor;
	
	public String houseType;
	// 楼盘名称
	public String houseName;
	
	// 客户状态
	public String status = "";
		
	/**
	 * 最小价格
	 */
	public String price_from;
	/**
	 * 最大价格
	 */
	public String price_to;
	
	public String createTime;
	
	public String updated;
	
	/**
	 * 闹钟ID
	 */
	public String alarmId;
	
	// 按姓名拼音排序
	@Override
	public int compareTo(CustomerEntity another) {
		// Both names are converted to pinyin and those strings are compared, so Chinese names sort
		// by their romanisation.
		String thisCompare = PingYinUtil.getPingYin(name);
		String anotherCompare = PingYinUtil.getPingYin(another.name);
		return thisCompare.compareTo(anotherCompare);
	}
}
