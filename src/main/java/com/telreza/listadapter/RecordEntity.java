/*
 * Holds one customer pre-registration record: premises, agent and customer names and phones, a
 * status code, the record time, the protection-period end and a total count of records.
 */
package com.telreza.listadapter;

public class RecordEntity {

	/**
	 * Shown after the protection-period label in RecordAdapter, unless the status hides that line.
	 */
	public String protectPeriod;
	/**
	 * 楼盘名称
	 */
	public String premisesName;
	/**
	 * 经纪人姓名
	 */
	public String brkName;
	/**
	 * 经纪人号码
	 */
	public String brkPhone;
	/**
	 * 客户姓名
	 */
	public String cstName;
	/**
	 * 预登记状态
	 */
	
	public int status;
	/**
	 * 预登记时间
	 */
	public String recordTime;
	/**
	 * 指示记录总数
	 */
	public int totalCount;
	/**
	 * 客户手机号码
	 */
	public String cstPhone;
	
}
