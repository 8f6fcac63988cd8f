/*
 * Plain public-field row: a name and counts, kept as strings except totalCount.
 */
package com.telreza.listadapter;

public class EmployeeDmEntity {
	/** 用户姓名 */
	public String brkName;

	public String pfCount;

	public String ydCount;

	public String dhCount;

	public int totalCount;

	public String brkCount;
}
