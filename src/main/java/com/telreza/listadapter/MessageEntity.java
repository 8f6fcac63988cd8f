/*
 * Mutable message record with public fields; the no-argument constructor sets every text field
 * except id to an empty string and the numbers to 0, while the other constructor copies all eight
 * arguments.
 */
package com.telreza.listadapter;

/**
 * 消息体类
 *
 */
public class MessageEntity {
	public String name;
	public int type;
	public String value, path, time;
	public int isNew;
	public int isCome;
	public String id;

	public MessageEntity() {
		name = "";
		type = 0;
		value = "";
		path = "";
		time = "";
		isNew = 0;
		isCome = 0;
	}

	public MessageEntity(String id, String name, int type, String value,
			String path, String time, int isNew, int isCome) {
		this.id = id;
		this.name = name;
		this.type = type;
		this.value = value;
		this.path = path;
		this.time = time;
		this.isNew = isNew;
		this.isCome = isCome;
	}
}
