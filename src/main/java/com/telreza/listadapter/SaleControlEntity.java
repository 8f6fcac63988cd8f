package com.telreza.listadapter;

public class SaleControlEntity {

    public String unitId ;    //单元ID
    
    public String roomId ;//房间ID
    
    public String salestatus ;//状态
    
    public String layoutId ;

    /**
     * Coordinates are kept as strings, so callers must parse them before doing any arithmetic.
     */
    public String x ;  //X坐标
    public String y ;  //Y坐标

    public String roomNum ;//房间号


}
