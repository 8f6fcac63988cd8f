package com.telreza.listadapter;

/**
 * 结佣查询
 */
public class BalanceEntity {
	public String premisesName; //楼盘名称
	public String buildingName; //楼栋名称
	public String roomNum; //房号
	public String cstName; //客户名称
	public String cstPhone; //客户电话
	public String brkName; //经纪人名称
	public String brkPhone; //经纪人电话
	public String signDate; //签约日期
	public int status; //结佣进度
	/**
	 * Whole yuan, appended straight after the status text.
	 */
	public int amount; //结佣金额
	public int totalCount; //共计条数
}
