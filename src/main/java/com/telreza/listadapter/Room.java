/*
 * A public-field holder for one room's id, name, sales, price and area.
 */
package com.telreza.listadapter;

public class Room {

	public String roomid;
	public String name;
	public String sales;
	public String cont;
	public String price;
	public String area;
}
