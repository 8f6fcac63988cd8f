/*
 * Serializable value holder for one AchieveAdapter row, where status 1, 2 or 3 selects that row's
 * wording and backgrounds.
 */
package com.telreza.listadapter;

import java.io.Serializable;

public class AchieveEntity implements Serializable{
	private static final long serialVersionUID = 1L;
	public String year = "";
	public String time = "";
	public String premisesName = "";
	public String name = "";
	public int status = 0;
	public String roomStr = "";
	public double price = 0;
}
