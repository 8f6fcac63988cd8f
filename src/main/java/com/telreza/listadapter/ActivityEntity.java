/*
 * Holds one ActivityAdapter row. layoutID defaults to the only layout that adapter fills, and
 * imageUrl, unlike the other strings, starts null.
 */
package com.telreza.listadapter;

import com.homelink.kxd.R;

import java.io.Serializable;

public class ActivityEntity implements Serializable{
	private static final long serialVersionUID = 1L;
	public int layoutID = R.layout.list_item_activity;
	public String title = "";
	public String issueTime = "";
	public String detail = "";
	public String imageUrl;
	public String fileName = ""; //下载，文件名
	public String fileUrl = ""; //下载，文件地址
	public String validTime = "";
	public String activityId = "";
}
