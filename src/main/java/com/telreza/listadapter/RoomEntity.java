/*
 * Serializable record of one room's string fields, with layoutID defaulting to the
 * list_item_housetype layout for rows that show it.
 */
package com.telreza.listadapter;

import com.homelink.kxd.R;

import java.io.Serializable;

public class RoomEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	public int layoutID = R.layout.list_item_housetype;     // 显示的布局ID
    
    public String roomId ;    //房间ID
    
    public String houseId ;//房屋户型ID
    
    public String roomCont ;
    
    public String area ;// 面积
    
    public String name ;  //房间名字

    public String propertyType ;

}
