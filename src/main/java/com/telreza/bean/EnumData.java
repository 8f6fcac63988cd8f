/*
 * Integer codes and label converters for area ranges, deal statuses, property types and building
 * image categories. Each category has an int-to-label method and a label-to-int method that match
 * labels exactly in both directions, so a round trip returns the input for every known code. It
 * also holds the AuthStatus enum, whose ordinals are the values CNativeData.getAuthStatus reads
 * from the database, and the ForecastStatus enum.
 */
package com.telreza.bean;

public class EnumData {

	/**
	 * Area codes step by 10 from 0, and 0 means no limit.
	 */
	public final static int Area_BX=0;//不限 
	public final static int Area_LOW_70=10;//70平米以下 
	public final static int Area_70_90=20;//70-90平米 
	public final static int Area_90_120=30;//90-120平米 
	public final static int Area_120_140=40;//120-140平米 
	public final static int Area_140_180=50;//140-180平米 
	public final static int Area_HIGH_180=60;//180平米以上 
	
	/**
	 * Status codes are declared out of numeric order but cover 0–13 with each value used once, so
	 * a switch over them has no duplicate cases.
	 */
	public final static int STATUS_BX = 0;   		//不限
	public final static int STATUS_DJY = 10;   		//待结佣
	public final static int STATUS_DKDSH = 4;   	//带看待审核
	public final static int STATUS_DKSHCG = 5;  	//带看审核成功
	public final static int STATUS_DKSHSB = 6;  	//带看审核失败
	public final static int STATUS_DSH = 1;   		//待审核
	public final static int STATUS_SHCGWDK = 3; 	//审核成功未带看
	public final static int STATUS_SHSB = 2;   		//审核失败 
	public final static int STATUS_WBB = 13;   		//未报备 
	public final static int STATUS_YBK = 7;   		//已排号
	public final static int STATUS_YQY = 9;   		//已签约
	public final static int STATUS_YRG = 8;   		//已认购
	public final static int STATUS_YTK = 12;   		//已退卡 
	public final static int STATUS_YJY = 11;   		//已结佣 
	//房产类型
	public final static int PropertyType_BX=0;//不限,
	/**
	 * Property type codes run from 0 to 130 in steps of 10, and 0 again means no limit.
	 */
	public final static int PropertyType_JZZHT=10;//建筑综合体,
	
	public final static int PropertyType_PTZZ=20;//普通住宅,
	public final static int PropertyType_SP=30;//商铺,
	
	public final static int PropertyType_JDSGY=40;//酒店式公寓,
	public final static int PropertyType_HYYF=50;//花园洋房,
	
	public final static int PropertyType_GY=60;//公寓,
	public final static int PropertyType_BS=70;//别墅,
	
	public final static int PropertyType_SZ=80;//商住,
	public final static int PropertyType_XJF=90;//限价房,
	
	public final static int PropertyType_XZL=100;//写字楼,
	public final static int PropertyType_JJSYF=110;//经济适用房,
	
	public final static int PropertyType_ZZXSPF=120;//自住型商品房,
	public final static int PropertyType_LZF=130;//廉租房,


	
	/**
	 * An unknown code hits default and returns "", never null.
	 */
	public static String ConvertPropertyType(int type) {
		String strType="";
		switch (type) {
		case PropertyType_BX:
			strType = "不限";
			break;
		case PropertyType_JZZHT:
			strType = "建筑综合体";
			break;
		case PropertyType_PTZZ:
			strType = "普通住宅";
			break;
		case PropertyType_SP:
			strType = "商铺";
			break;
		case PropertyType_JDSGY:
			strType = "酒店式公寓";
			break;
		case PropertyType_HYYF:
			strType = "花园洋房";
			break;
		case PropertyType_GY:
			strType = "公寓";
			break;
		case PropertyType_BS:
			strType = "别墅";
			break;
		case PropertyType_SZ:
			strType = "商住";
			break;
		case PropertyType_XJF:
			strType = "限价房";
			break;
		case PropertyType_XZL:
			strType = "写字楼";
			break;
		case PropertyType_JJSYF:
			strType = "经济适用房";
			break;
		case PropertyType_ZZXSPF:
			strType = "自住型商品房";
			break;
		case PropertyType_LZF:
			strType = "廉租房";
			break;
		default:
			break;
		}
		return strType;
	}
	/**
	 * Unknown text returns 0, the same as the "不限" code, so a bad label cannot be told apart from
	 * "no limit"; a null argument throws NullPointerException at equals.
	 */
	public static int ConvertPropertyType(String strType) {
		int type=0;
		if (strType.equals("不限")) {
			type =PropertyType_BX;
		}else if (strType.equals("建筑综合体")) {
			type =PropertyType_JZZHT;
		}else if (strType.equals("普通住宅")) {
			type =PropertyType_PTZZ;
		}else if (strType.equals("商铺")) {
			type =PropertyType_SP;
		}else if (strType.equals("酒店式公寓")) {
			type =PropertyType_JDSGY;
		}else if (strType.equals("花园洋房")) {
			type =PropertyType_HYYF;
		}else if (strType.equals("公寓")) {
			type =PropertyType_GY;
		}else if (strType.equals("别墅")) {
			type =PropertyType_BS;
		}else if (strType.equals("商住")) {
			type =PropertyType_SZ;
		}else if (strType.equals("限价房")) {
			type =PropertyType_XJF;
		}else if (strType.equals("写字楼")) {
			type =PropertyType_XZL;
		}else if (strType.equals("经济适用房")) {
			type =PropertyType_JJSYF;
		}else if (strType.equals("自住型商品房")) {
			type =PropertyType_ZZXSPF;
		}else if (strType.equals("廉租房")) {
			type =PropertyType_LZF;
		}

		return type;
	}

	/**
	 * Same pattern as ConvertPropertyType(int): an unmatched code gives "".
	 */
	public static String ConvertArea(int type) {
		String strType="";
		switch (type) {
		case Area_BX:
			strType="不限";
			break;
		case Area_LOW_70:
			strType="70平米以下";
			break;
		case Area_70_90:
			strType="70-90平米";
			break;
		case Area_90_120:
			strType="90-120平米";
			break;
		case Area_120_140:
			strType="120-140平米";
			break;
		case Area_140_180:
			strType="140-180平米";
			break;
		case Area_HIGH_180:
			strType="180平米以上";
			break;
		default:
			break;
		}
		return strType;
	}

	/**
	 * Unmatched text falls back to 0 (Area_BX), and null throws NullPointerException.
	 */
	public static int ConvertArea(String strType) {
		int type=0;
		if (strType.equals("不限")) {
			type =Area_BX;
		}else if (strType.equals("70平米以下")) {
			type =Area_LOW_70;
		}else if (strType.equals("70-90平米")) {
			type = Area_70_90;
		}else if (strType.equals("90-120平米")) {
			type = Area_90_120;
		}else if (strType.equals("120-140平米")) {
			type = Area_120_140;
		}else if (strType.equals("140-180平米")) {
			type = Area_140_180;
		}else if (strType.equals("180平米以上")) {
			type = Area_HIGH_180;
		}

		return type;
	}

	/**
	 * Example: 7 gives "已排号", and ConvertStatus("已排号") gives 7 back.
	 */
	public static String ConvertStatus(int type) {
		String strType="";
		switch (type) {
		case STATUS_BX:
			strType="不限";
			break;
		case STATUS_DJY:
			strType="待结佣";
			break;
		case STATUS_DKDSH:
			strType="带看待审核";
			break;
		case STATUS_DKSHCG:
			strType="带看审核成功";
			break;
		case STATUS_DKSHSB:
			strType="带看审核失败";
			break;
		case STATUS_DSH:
			strType="待审核";
			break;
		case STATUS_SHCGWDK:
			strType="审核成功未带看";
			break;
		case STATUS_SHSB:
			strType="审核失败";
			break;
		case STATUS_WBB:
			strType="未报备";
			break;
		case STATUS_YBK:
			strType="已排号";
			break;
		case STATUS_YQY:
			strType="已签约";
			break;
		case STATUS_YRG:
			strType="已认购";
			break;
		case STATUS_YTK:
			strType="已退卡";
			break;
		case STATUS_YJY:
			strType="已结佣";
			break;
		default:
			break;
		}
		return strType;
	}

	/**
	 * The equals chain checks labels in a different order from the switch above, but each label
	 * appears once, so the order does not change results; unknown text returns STATUS_BX (0).
	 */
	public static int ConvertStatus(String strType) {
		int type=0;
		if (strType.equals("不限")) {
			type =STATUS_BX;
		}else if (strType.equals("待审核")) {
			type = STATUS_DSH;
		}else if (strType.equals("审核失败")) {
			type = STATUS_SHSB;
		}else if (strType.equals("审核成功未带看")) {
			type = STATUS_SHCGWDK;
		}else if (strType.equals("带看待审核")) {
			type = STATUS_DKDSH;
		}else if (strType.equals("带看审核成功")) {
			type = STATUS_DKSHCG;
		}else if (strType.equals("带看审核失败")) {
			type =STATUS_DKSHSB;
		}else if (strType.equals("已排号")) {
			type = STATUS_YBK;
		}else if (strType.equals("已认购")) {
			type = STATUS_YRG;
		}else if (strType.equals("已签约")) {
			type = STATUS_YQY;
		}else if (strType.equals("待结佣")) {
			type = STATUS_DJY;
		}else if (strType.equals("已结佣")) {
			type = STATUS_YJY;
		}else if (strType.equals("已退卡")) {
			type = STATUS_YTK;
		}else if (strType.equals("未报备")) {
			type = STATUS_WBB;
		}
		return type;
	}
	
	
	/**
	 * Video category codes; no converter here handles them, and BUILDINGVIDEO_YLJG (40) has no
	 * label anywhere in this class.
	 */
	public final static int BUILDINGVIDEO_KPKD = 10;      //开盘看点
	public final static int BUILDINGVIDEO_SP = 20;        //视频
	public final static int BUILDINGVIDEO_QW = 30;        //全屋
	public final static int BUILDINGVIDEO_HX = 50;        //户型
	public final static int BUILDINGVIDEO_YLJG = 40;
	public final static int BUILDINGVIDEO_YBJ = 60;       //样板间
	
	
	
	/**
	 * Image category codes are declared out of numeric order, and 0 means no limit.
	 */
	public final static int BUILDINGIMG_XGT = 10;      //效果图
	public final static int BUILDINGIMG_GHT = 20;        //规划图
	public final static int BUILDINGIMG_SGJDT = 30;        //施工进度图
	public final static int BUILDINGIMG_HXT = 50;        //户型图
	public final static int BUILDINGIMG_JTPT = 40;      //交通配套图
	public final static int BUILDINGIMG_YBJ = 70;       //样板间
	public final static int BUILDINGIMG_SJT = 60;        //实景图
	public final static int BUILDINGIMG_BX = 0;        //不限

	/**
	 * BUILDINGIMG_JTPT maps to "交通配套", and the reverse method matches that same text.
	 */
	public static String ConvertBuildingImg(int type) {
		String strType="";
		switch (type) {
		case BUILDINGIMG_BX:
			strType="不限";
			break;
		case BUILDINGIMG_XGT:
			strType="效果图";
			break;
		case BUILDINGIMG_GHT:
			strType="规划图";
			break;
		case BUILDINGIMG_SGJDT:
			strType="施工进度图";
			break;
		case BUILDINGIMG_HXT:
			strType="户型图";
			break;
		case BUILDINGIMG_JTPT:
			strType="交通配套";
			break;
		case BUILDINGIMG_YBJ:
			strType="样板间";
			break;
		case BUILDINGIMG_SJT:
			strType="实景图";
			break;
		default:
			break;
		}
		return strType;
	}

	/**
	 * Unknown or empty text returns 0 (BUILDINGIMG_BX); null throws NullPointerException.
	 */
	public static int ConvertBuildingImg(String strType) {
		int type=0;
		if (strType.equals("不限")) {
			type =BUILDINGIMG_BX;
		}else if (strType.equals("效果图")) {
			type = BUILDINGIMG_XGT;
		}else if (strType.equals("规划图")) {
			type = BUILDINGIMG_GHT;
		}else if (strType.equals("施工进度图")) {
			type = BUILDINGIMG_SGJDT;
		}else if (strType.equals("户型图")) {
			type = BUILDINGIMG_HXT;
		}else if (strType.equals("交通配套")) {
			type = BUILDINGIMG_JTPT;
		}else if (strType.equals("样板间")) {
			type =BUILDINGIMG_YBJ;
		}else if (strType.equals("实景图")) {
			type = BUILDINGIMG_SJT;
		}
		return type;
	}

	/**
	 * Ordinals 0–3 follow the declaration order, which getAuthStatus depends on when it stores
	 * NoAuth.ordinal() as its default.
	 */
	public enum AuthStatus {
		Authing, Authed, AuthFailed,NoAuth;


		/**
		 * Overloads the built-in valueOf(String) and maps 0–3 to the constants in declaration
		 * order, so valueOf(x.ordinal()) == x; any other int returns null.
		 */
		public static AuthStatus valueOf(int value) {
			AuthStatus aa = null;

			switch (value) {
				case 0:
					aa = Authing;
					break;
				case 1:
					aa = Authed;
					break;
				case 2:
					aa = AuthFailed;
					break;
				case 3:
					aa = NoAuth;
					break;
			}

			return aa;
		}
	}

	/**
	 * Six constants with ordinals 0–5; no numeric conversion for them is defined in this class.
	 */
	public enum ForecastStatus {
		NoShow, Showed, Card, Subscribe, Signed, Paid
	}


}
