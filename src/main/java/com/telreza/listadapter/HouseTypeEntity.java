/*
 * Serializable house type record. The constructor presets layoutID so that HouseTypeAdapter binds
 * it, and HouseInfoAdapter sends one with only roomId set to HouseTypeDetailActivity.
 */
package com.telreza.listadapter;

import com.homelink.kxd.R;

import java.io.Serializable;

public class HouseTypeEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    public int layoutID; // layout布局ID

    public String name; // 房源名称

    public String area; // 面积
    public String roomCont; // 户型

    public String houseId; // 楼盘ID

    public String roomId; // 户型ID
    public String imageBuildingId;//楼盘图片id
    public String status;//房源状态
    public String propertyType;//物业类型

    public HouseTypeEntity(){
        this.layoutID = R.layout.list_item_housetype;
    }
}
