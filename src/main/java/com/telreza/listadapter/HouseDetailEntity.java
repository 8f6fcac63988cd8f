/*
 * Builds a house layout record from a ContentValues row. Every field starts as an empty string,
 * and the static converter copies over only the keys that are present, so absent keys leave ""
 * rather than null. Two key sets are read for name, area and orientation, and the later set wins
 * when both appear.
 */
package com.telreza.listadapter;

import android.content.ContentValues;

/**
 * 楼盘户型信息
 */
public class HouseDetailEntity {

    public String layoutId = "";
    /**
     * 户型名称
     */
    public String layoutName = "";
    /**
     * 面积
     */
    public String area = "";
    /**
     * 朝向
     */
    public String orient = "";
    /**
     * 价格
     */
    public String price = "";

    /**
     * 户型描述
     */
    public String note = "";

    /**
     * 户型图
     */
    public String layoutImg = "";

    public String shareUrl = "";

    public String status = "";

    /**
     * Returns a new entity on each call. A key that is present with a null value sets the field to
     * null, since getAsString returns null in that case.
     */
    public static HouseDetailEntity convertContentValue2HouseDataEntity(
            ContentValues contentValues) {
        HouseDetailEntity entity = new HouseDetailEntity();
        if (contentValues.containsKey("f_layid")) {
            entity.layoutId = contentValues.getAsString("f_layid");
        }
        if(contentValues.containsKey("f_info")) {
            entity.layoutName =contentValues.getAsString("f_info");
        }
        if (contentValues.containsKey("f_area")) {
            entity.area = contentValues.getAsString("f_area");
        }
        if(contentValues.containsKey("f_price")){
            entity.price = contentValues.getAsString("f_price");
        }
        if(contentValues.containsKey("f_direction")){
            entity.orient= contentValues.getAsString("f_direction");
        }
        // Checked after f_info, f_area and f_direction, so the later key overrides. For example,
        // with both "f_area"="80" and "size"="85" present, area ends as "85". Price and layoutId
        // each come from only one key.
        if(contentValues.containsKey("layoutName")){
            entity.layoutName= contentValues.getAsString("layoutName");
        }
        if(contentValues.containsKey("size")){
            entity.area= contentValues.getAsString("size");
        }
        if(contentValues.containsKey("orient")){
            entity.orient = contentValues.getAsString("orient");
        }
        if(contentValues.containsKey("note")){
            entity.note= contentValues.getAsString("note");
        }
        if(contentValues.containsKey("layoutImg")){
            entity.layoutImg= contentValues.getAsString("layoutImg");
        }
        if(contentValues.containsKey("shareUrl")){
            entity.shareUrl= contentValues.getAsString("shareUrl");
        }
        if(contentValues.containsKey("status")){
            entity.status= contentValues.getAsString("status");
        }
        return entity;
    }
}
