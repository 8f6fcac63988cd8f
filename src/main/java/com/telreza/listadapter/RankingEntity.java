/*
 * Holds one leaderboard row: its rank, head image path, the texts shown as name and company, the
 * count text, an account id and a total.
 */
package com.telreza.listadapter;

public class RankingEntity {

	
	public int ranking;
	public int index;
	public String headImgUrl;
	public String brkName;
	public String disbName;
	/**
	 * 阅读次数，派单数 ，带来电话量
	 */
	public String count;
	/**
	 * 排行榜总数
	 */
	public int totalCount;
	public String accId;
	
}
