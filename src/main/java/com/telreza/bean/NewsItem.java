/*
 * A message-center entry with public fields. The shorter constructor leaves id at 0; the longer
 * one also sets id.
 */
package com.telreza.bean;

/**
 * 消息中心的一条消息
 */
public class NewsItem {
	public int id;
	public int type;
	public String message;
	public String imgUrl;
	public long time;
	public int isNew;

	public NewsItem(int type, String message, String imgUrl, long time, int isNew) {
		this.type = type;
		this.message = message;
		this.imgUrl = imgUrl;
		this.time = time;
		this.isNew = isNew;
	}

	public NewsItem(int id, int type, String message, String imgUrl, long time, int isNew) {
		this(type, message, imgUrl, time, isNew);
		this.id = id;
	}
}
