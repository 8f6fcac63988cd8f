/*
 * A plain holder for statistics values, all kept as String, with one getter and setter per field.
 * None of them validates or converts anything, so callers must parse numbers or chart content
 * themselves.
 */
package com.telreza.bean;

/**
 * DM中间实体
 *
 */
public class DmStatistics {

	//总共n个
	private String totalAccount;
	//本周新增n个
	private String newAddAccount;
	//本期新增n个
	private String newAddAccountMonth;
	//本日新增n个
	private String newAddAccountToday;
	//类型
	private String type;
	//与上期相比
	private String tbSz;
	//表单数据
	private String chartData;
	//转入数据
	private String zrData;
	//与上周相比
	private String tbZr;
	
	
	
	
	/**
	 * Each accessor reads or writes its field directly. Fields start as null and stay null until
	 * set, so any getter can return null, and an empty string is kept as given.
	 */
	public String getTotalAccount() {
		return totalAccount;
	}
	public void setTotalAccount(String totalAccount) {
		this.totalAccount = totalAccount;
	}
	public String getNewAddAccount() {
		return newAddAccount;
	}
	public void setNewAddAccount(String newAddAccount) {
		this.newAddAccount = newAddAccount;
	}
	public String getNewAddAccountMonth() {
		return newAddAccountMonth;
	}
	public void setNewAddAccountMonth(String newAddAccountMonth) {
		this.newAddAccountMonth = newAddAccountMonth;
	}
	public String getNewAddAccountToday() {
		return newAddAccountToday;
	}
	public void setNewAddAccountToday(String newAddAccountToday) {
		this.newAddAccountToday = newAddAccountToday;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getTbSz() {
		return tbSz;
	}
	public void setTbSz(String tbSz) {
		this.tbSz = tbSz;
	}
	public String getChartData() {
		return chartData;
	}
	public void setChartData(String chartData) {
		this.chartData = chartData;
	}
	public String getZrData() {
		return zrData;
	}
	public void setZrData(String zrData) {
		this.zrData = zrData;
	}
	public String getTbZr() {
		return tbZr;
	}
	public void setTbZr(String tbZr) {
		this.tbZr = tbZr;
	}
	
	
}
