/*
 * Holds one message-history row together with the layout id to render it with; the constructor
 * copies all six arguments into public, mutable fields.
 */
package com.telreza.listadapter;

public class MessageHistoryEntity {
	public int layoutID;
	public String userId;
	public String name;
	public String date;
	public String content;
	public String icon;
	
	public MessageHistoryEntity(String userId, String name, String date, String content,String icon, int layoutID) {
		this.userId = userId;
		this.name = name;
		this.date = date;
		this.content = content;
		this.icon=icon;
		this.layoutID = layoutID;
	}
}
