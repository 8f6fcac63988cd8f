package com.telreza.listadapter;

import android.text.SpannableString;

import java.io.Serializable;

public class BuildingDetailEntity  implements Serializable {
	/**
	 * Changing this breaks reading of instances serialized with the previous value.
	 */
	private static final long serialVersionUID = 2L;
	
	//获取楼盘详细信息
	public  String propertyId;//物业类型id
	public  String propertyType="";//物业类型名称
	public  String discount_detail="";//折扣详情
	public  String imgUrl = "";//图片文件路径
	public  String imgCount="";//图片总数
	public  String building_trends="";//楼盘简介
	public  String qrcodeUrl="";//二维码地址
	public  String shareUrl="";//分享链接地址
	public  String salling_points="";//项目卖点
	public  String targe_customer="";//目标客户
	public  String sale_skills="";//销售技巧
	public  String sale_support="";//销售支持
	public  String address;//项目位置
	public  String project_overview="";//项目概述
	public  String project_detail="";//项目配置信息
	public  String project_detail_expand="";//项目配置信息展开
	/**
	 * Held as SpannableString so styled text can be kept; it starts as an empty span.
	 */
	public	SpannableString yongjinzhengce=new SpannableString("");//佣金政策
	public  String tesebiaoqian="";//特色标签
	public  String manager_id;//管理者id
	public  String manager_icon ="";//管理者头像
	public  String serviceTel;//服务电话
	public  String managerPhone;//管理者电话
	public  boolean bOnline=false;//楼盘是否有效
	//判断楼盘是否可售状态
	public	boolean bCanSell=false;
	//判断当前登录物业信息
	public String currentProperty="";
	//该项目物业政策说明
	public String comPoli ="";
	public int houseType_main_count;
	
	public String activity = "";
}
