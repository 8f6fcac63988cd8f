/*
 * Holds one news item's content text, its date string and a layout id, set directly or through the
 * three-argument constructor.
 */
package com.telreza.listadapter;

public class NewsCenterEntity {
	
	public String content;
	public String date;
	public int layoutID;
	public NewsCenterEntity() {
	}
	public NewsCenterEntity(String content,String date,int layoutID){
		this.content = content;
		this.date = date;
		this.layoutID = layoutID;
	}
	
}
