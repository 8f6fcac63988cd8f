/*
 * A push message with a timestamp, text and sender id. Only the text can be changed after
 * construction, and head_id stays 0 because nothing here sets it.
 */
package com.telreza.bean;

/**
 * 推送消息
 */
public class Message {
	private long time_samp;
	private String message;
	private String user_id;
	private int head_id;

	public Message(long time_samp, String message, String user_id) {
		this.time_samp = time_samp;
		this.message = message;
		this.user_id = user_id;
	}

	public long getTime_samp() {
		return time_samp;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getUser_id() {
		return user_id;
	}

	public int getHead_id() {
		return head_id;
	}
}
