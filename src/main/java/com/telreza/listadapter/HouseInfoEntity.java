package com.telreza.listadapter;

import com.homelink.kxd.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Data for one building row. The constructor sets layoutID to the layout that HouseInfoAdapter
 * renders; if it is changed, the row will not be built.
 */
public class HouseInfoEntity {
    public String buildId; //楼盘id
    public int layoutID;

    public float area; //面积
    public String huxing; // 户型1
    public int price_cov; //价格(元/㎡)
    public String huxing2;// 户型2
    public String houseName; // 楼盘名称
    public String time_kaipan; // 开盘时间
    public String time_ruzhu; //入住时间
    public int floor_count; //楼层
    public int house_count; //户数
    public String ratio; //容积率
    public int remain_count; //剩余套数
    public String hasDetail;//是否有管销

    public String img_plan; //户型图

    public List<String> listImgUrl = new ArrayList<String>();//图片地址

    public List<Room> roomList = new ArrayList<Room>();//房源户型列表

    public HouseInfoEntity() {
        layoutID = R.layout.list_item_houseinfo;
    }
}
