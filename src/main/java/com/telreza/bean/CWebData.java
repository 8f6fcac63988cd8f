/*
 * Turns server responses held in a ResponseData (a result map plus a responsedata list of row
 * maps) into ContentValues or list-adapter entity objects. convertResultData2ContentValues is the
 * shared first step for several converters: it flattens the result map into strings, and callers
 * then parse one of its values as a JSON array and build one ContentValues per element. The entity
 * converters instead walk the responsedata rows and match each key to a field, most of them also
 * copying f_totalCount from the result into every entity. The house-info converter also downloads
 * building images into a local folder when no cached file exists. setCityTag registers a city tag
 * with the push SDK and saves the city in preferences.
 */
package com.telreza.bean;

import android.content.ContentValues;
import android.content.Context;
import android.widget.ImageView;

import com.telreza.ae.mobile.HttpUtils;
import com.telreza.ae.mobile.ResponseData;
import com.telreza.app.PushApplication;
import com.telreza.common.util.F;
import com.telreza.common.util.L;
import com.telreza.common.util.VerificationUtil;
import com.telreza.listadapter.AchieveEntity;
import com.telreza.listadapter.BalanceEntity;
import com.telreza.listadapter.CardBuildingEntity;
import com.telreza.listadapter.CardEntity;
import com.telreza.listadapter.DistributeEntity;
import com.telreza.listadapter.DmFodderEntity;
import com.telreza.listadapter.EmployeeDmEntity;
import com.telreza.listadapter.HouseInfoEntity;
import com.telreza.listadapter.LookQrEntity;
import com.telreza.listadapter.RankingEntity;
import com.telreza.listadapter.RecordEntity;
import com.telreza.listadapter.Room;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.Tag;
import com.img.task.PicUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and no fields; each converter builds a new list or ContentValues per
 * call, so the caller owns what comes back.
 */
public class CWebData {
	

	/**
	 * ResponseData对象的上view转换，即json中responsedata的封装
	 * data 需要转化的ResponseData对象
	 * 
	 * @return List<ContentValues> 将ResponseData中responsedata装换为一转ContentValues
	 */
	public static List<ContentValues> convertResponseData2ContentValues(ResponseData data){
		// A new list is created up front and returned on every path, so a null response yields an
		// empty list rather than null.
		List<ContentValues> listContentValues = new ArrayList<ContentValues>();
		if(data==null){
			return listContentValues;
		}else{
			data.getResult();
			List<Map<String, Object>> responsedata = data.getResponsedata();
			// Each row map of responsedata becomes one ContentValues, keeping row order.
			for(Map<String, Object> mapresponsedata : responsedata){
				ContentValues initialValues = new ContentValues(); 
				Set<Entry<String, Object>> entrySet = mapresponsedata.entrySet();
				for (Entry<String, Object> entry : entrySet) {
					// The cast requires every value to be a String. The literal text "null" is
					// stored as an empty string, e.g. {"name":"null"} becomes name="" while
					// {"name":"A"} stays "A".
					String str = (String) entry.getValue();
					if(str.equals("null")) {
						str="";
					}
					initialValues.put(entry.getKey(),str);
				}
				listContentValues.add(initialValues);
			}
			return listContentValues;
		}
	}
	
	/**
	 * Reads the result value named key as a JSON array of objects and flattens it: every value of
	 * every object becomes its own ContentValues under that same key, and the object keys are
	 * dropped. For example key "tags" with [{"a":"1","b":"2"},{"c":"3"}] gives three entries
	 * tags=1, tags=2, tags=3, with order inside one object following JSONObject key iteration. A
	 * missing key gives an empty list; a parse error keeps the entries added before it.
	 */
	public static List<ContentValues> getNativeJsonData(ResponseData data,String key) {

		List<ContentValues> cvList = new ArrayList<ContentValues>();
		ContentValues values = convertResultData2ContentValues(data);
		if (values.containsKey(key)) {
			try {
				// 数组中每个对象的每个值都单独存为一条，键为传入的key
				JSONArray array = new JSONArray(values.getAsString(key));
				if (array != null) {
					for (int j = 0; j < array.length(); j++) {
						// opt returns the element as it is, so an element that is not an object
						// makes the cast throw ClassCastException, which the JSONException catch
						// does not handle.
						JSONObject object = (JSONObject) array.opt(j);
						Iterator<String> iterator = object.keys();
						while (iterator.hasNext()) {
							String jsonObjKey = iterator.next();
							String jsonObjValue = object.getString(jsonObjKey);
							ContentValues cv = new ContentValues();
							cv.put(key, jsonObjValue);
							cvList.add(cv);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return cvList;
	}

	/**
	 * ResponseData对象的跟view转换，只有json中的result的封装
	 * 
	 * @return ContentValues 将ResponseData中result装换为ContentValues
	 */
	public static ContentValues convertResultData2ContentValues(ResponseData data){
		// Values are kept as strings, and several callers below parse some of them again as JSON
		// array text.
		ContentValues initialValues = new ContentValues(); 
		// A null response gives an empty ContentValues, so every caller's containsKey check fails
		// and that caller returns an empty list.
		if(data!=null){
			Map<String, Object> result = data.getResult();
			Set<Entry<String, Object>> entrySet = result.entrySet();
			for (Entry<String, Object> entry : entrySet) {
				String str = (String) entry.getValue(); 
				// Keys fsuccess and fmessage are dropped, as are values equal to the text "null".
				// Unlike convertResponseData2ContentValues, a "null" value is left out rather than
				// set to empty, so containsKey is false for it. For example {fsuccess:"1",
				// list:"[...]", note:"null"} leaves only list.
				if(!entry.getKey().equals("fsuccess")&&!entry.getKey().equals("fmessage")&&!str.equals("null")){//过滤掉两个无用的
					initialValues.put(entry.getKey(), str);
				}
			}
			return initialValues;
		}else{
			return initialValues;
		}
		
	}
	/**
	 * 跟进记录的封装
	 * @param data
	 * @return
	 */
	public static List<ContentValues> convertFollowupResult2ContentValues(ResponseData data) {
		List<ContentValues> list = new ArrayList<ContentValues>();
		// Follow-up rows are read from a responsedata entry inside the result map, as JSON array
		// text, not from getResponsedata().
		ContentValues cv = convertResultData2ContentValues(data);
		if(cv.containsKey("responsedata")){
			try {
				JSONArray array = new JSONArray(cv.getAsString("responsedata"));
				if (array != null) {
					for (int j = 0; j < array.length(); j++) {
						JSONObject object = (JSONObject) array.opt(j);
						ContentValues innerCV = new ContentValues();
						// Only f_content, f_premisesId and f_time are copied. Absent or JSON-null
						// fields are left out of innerCV, so getAsString on them later returns
						// null, and each array element still adds one entry even if all three are
						// missing.
						if (!object.isNull("f_content")) {
							innerCV.put("f_content", object.getString("f_content"));
						}
						if (!object.isNull("f_premisesId")) {
							innerCV.put("f_premisesId", object.getString("f_premisesId"));
						}
						if (!object.isNull("f_time")) {
							innerCV.put("f_time", object.getString("f_time"));
						}
						list.add(innerCV);
					}
					return list;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}
	/**
	 * 楼盘视频的封装
	 * @param data
	 * @return
	 */
	public static List<ContentValues> convertVideoResult2ContentValues(ResponseData data) {
		List<ContentValues> list = new ArrayList<ContentValues>();
		// Same pattern as the follow-up converter, reading the dataVideo array and copying
		// video_url, video_type, video_icon and video_desc when each is present and non-null.
		ContentValues cv = convertResultData2ContentValues(data);
		if(cv.containsKey("dataVideo")){
			try {
				JSONArray array = new JSONArray(cv.getAsString("dataVideo"));
				if (array != null) {
					for (int j = 0; j < array.length(); j++) {
						JSONObject object = (JSONObject) array.opt(j);
						ContentValues innerCV = new ContentValues();
						if (!object.isNull("video_url")) {
							innerCV.put("video_url", object.getString("video_url"));
						}
						if (!object.isNull("video_type")) {
							innerCV.put("video_type", object.getString("video_type"));
						}
						if (!object.isNull("video_icon")) {
							innerCV.put("video_icon", object.getString("video_icon"));
						}
						if (!object.isNull("video_desc")) {
							innerCV.put("video_desc", object.getString("video_desc"));
						}
						list.add(innerCV);
					}
					return list;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}
	/**
	 * 360图片的封装
	 * @param data
	 * @return
	 */
	public static List<ContentValues> convert360PicResult2ContentValues(ResponseData data) {
		List<ContentValues> list = new ArrayList<ContentValues>();
		// Same pattern over the dataPano array; each element gives one entry holding whichever of
		// pano_name, pano_url, pano_layout and pano_pic it has.
		ContentValues cv = convertResultData2ContentValues(data);
		if(cv.containsKey("dataPano")){
			try {
				JSONArray array = new JSONArray(cv.getAsString("dataPano"));
				if (array != null) {
					for (int j = 0; j < array.length(); j++) {
						JSONObject object = (JSONObject) array.opt(j);
						ContentValues innerCV = new ContentValues();
						if (!object.isNull("pano_name")) {
							innerCV.put("pano_name", object.getString("pano_name"));
						}
						if (!object.isNull("pano_url")) {
							innerCV.put("pano_url", object.getString("pano_url"));
						}
						if (!object.isNull("pano_layout")) {
							innerCV.put("pano_layout", object.getString("pano_layout"));
						}
						if (!object.isNull("pano_pic")) {
							innerCV.put("pano_pic", object.getString("pano_pic"));
						}
						list.add(innerCV);
					}
					return list;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}	
	
	/**
	 * 360图片点布局图片的封装
	 * @param data
	 * @return
	 */
	public static List<ContentValues> convert360PicLayoutResult2ContentValues(ResponseData data) {
		List<ContentValues> list = new ArrayList<ContentValues>();
		// Same pattern over the dataLayout array, copying layoutId and layoutStr when present and
		// non-null.
		ContentValues cv = convertResultData2ContentValues(data);
		if(cv.containsKey("dataLayout")){
			try {
				JSONArray array = new JSONArray(cv.getAsString("dataLayout"));
				if (array != null) {
					for (int j = 0; j < array.length(); j++) {
						JSONObject object = (JSONObject) array.opt(j);
						ContentValues innerCV = new ContentValues();
						if (!object.isNull("layoutId")) {
							innerCV.put("layoutId", object.getString("layoutId"));
						}
						if (!object.isNull("layoutStr")) {
							innerCV.put("layoutStr", object.getString("layoutStr"));
						}
						list.add(innerCV);
					}
					return list;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	
	/**
	 * 楼盘信息的封装
	 * @param data
	 * @return
	 */
	public static ArrayList<HouseInfoEntity> convertResponseData2HouseInfoEntity(ResponseData data){
		// Gallery URLs from imgUrlList are collected first, and this same list object is later
		// attached to every HouseInfoEntity built below, so all entities share one list.
		List<String> listImgUrl = new ArrayList<String>();
		ContentValues viewCV = convertResultData2ContentValues(data);
		if(viewCV.containsKey("imgUrlList")){
			try {
				JSONArray array = new JSONArray(viewCV.getAsString("imgUrlList"));
				if (array != null) {
					for (int j = 0; j < array.length(); j++) {
						JSONObject object = (JSONObject) array.opt(j);
						String picUrl ="";
						// Elements without a picUrl, or with a JSON null there, are skipped
						// entirely: neither listed nor downloaded.
						if (!object.isNull("picUrl")) {
							picUrl = object.getString("picUrl");
							//缓存首页图片的图片路径
							listImgUrl.add(picUrl);
							// The cache file name is the text after the last slash of the full
							// URL; e.g. WEB_PATH plus "upload/a/b.jpg" is cached as
							// BUILDING_PIC_PATH + "b.jpg". Two URLs ending in the same name
							// therefore share one cache file.
							String urlPath = HttpUtils.WEB_PATH+picUrl;
							String arrPicUrl[] = urlPath.split("/");
							if (arrPicUrl.length >0) {
								String picName = arrPicUrl[arrPicUrl.length - 1];
								//缓存图片
								File file = new File(F.BUILDING_PIC_PATH+picName);
								// The download runs only when no file of that name exists, so an
								// image that is already cached is not fetched again by this
								// method.
								if(!file.exists()){
									PicUtil.getbitmapAndwrite(urlPath, F.BUILDING_PIC_PATH+picName);
								}
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		ArrayList<HouseInfoEntity> houseInfoEntities = new ArrayList<HouseInfoEntity>();
		if(viewCV.containsKey("buildingList")){
			try {
				// Each building object becomes one HouseInfoEntity. Its plain fields go through
				// innerCV, while roomList is parsed into Room objects.
				String strJson = viewCV.getAsString("buildingList");
				JSONArray array = new JSONArray(strJson);
				if (array != null) {
					for (int j = 0; j < array.length(); j++) {
						JSONObject object = (JSONObject) array.opt(j);
						HouseInfoEntity item = new HouseInfoEntity();
						ContentValues innerCV = new ContentValues();
						Iterator<String> iterator = object.keys();
						while (iterator.hasNext()) {
							String jsonObjKey = iterator.next();
							// getString returns any value as text, including nested arrays, which
							// is why roomList can be parsed again from jsonObjValue below.
							String jsonObjValue = object.getString(jsonObjKey);
							
							//户型列表
							if(!jsonObjKey.equals("roomList")){
								innerCV.put(jsonObjKey, jsonObjValue);
							}else{
								try {
									// Each room field is set only when present and non-null;
									// otherwise the Room keeps its default. A malformed roomList
									// is caught here, so the building is still added, with only
									// the rooms parsed before the error.
									JSONArray arrayInner = new JSONArray(jsonObjValue);
									if (arrayInner != null) {
										for (int k = 0; k < arrayInner.length(); k++) {
											JSONObject objRoom = (JSONObject) arrayInner.opt(k);
											Room room = new Room();
											if (!objRoom.isNull("roomid")) {
												room.roomid = objRoom.getString("roomid");
											}
											if (!objRoom.isNull("price")) {
												room.price = objRoom.getString("price");
											}
											if (!objRoom.isNull("area")) {
												room.area = objRoom.getString("area");
											}
											if (!objRoom.isNull("cont")) {
												room.cont = objRoom.getString("cont");
											}
											if (!objRoom.isNull("sales")) {
												room.sales = objRoom.getString("sales");
											}
											if (!objRoom.isNull("name")) {
												room.name = objRoom.getString("name");
											}
											// item.roomList must already be a list; rooms are
											// appended in array order.
											item.roomList.add(room);
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							// A building's own picUrl is cached as well. This check runs for every
							// key, after picUrl has already gone into innerCV. Unlike the gallery
							// loop it also requires a non-empty value, so an empty picUrl, which
							// would leave only WEB_PATH to split, downloads nothing.
							if(jsonObjKey.equals("picUrl")){
								String urlPath = HttpUtils.WEB_PATH+jsonObjValue;
								String arrPicUrl[] = urlPath.split("/");
								
								if (jsonObjValue.length() >0 && arrPicUrl.length >0) {
									String picName = arrPicUrl[arrPicUrl.length - 1];
									File file = new File(F.BUILDING_PIC_PATH+picName);
									if(!file.exists()){
										PicUtil.getbitmapAndwrite(urlPath, F.BUILDING_PIC_PATH+picName);
									}
								}
								
							}
						}
						
						// Fields are mapped after the key loop, so key order in the JSON does not
						// matter; missing keys leave these fields null.
						item.houseName = innerCV.getAsString("name");
						item.time_kaipan = innerCV.getAsString("openTime");
						item.time_ruzhu = innerCV.getAsString("settleTime");
						item.hasDetail = innerCV.getAsString("hasDetail");
						item.buildId = innerCV.getAsString("buildId");
						try {
							// floorNum and houseNum are parsed in separate try blocks. A bad or
							// missing number (Integer.valueOf(null) throws) then leaves only that
							// count at its default and does not drop the building.
							item.floor_count = Integer.valueOf(innerCV.getAsString("floorNum"));
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							item.house_count = Integer.valueOf(innerCV.getAsString("houseNum"));
						} catch (Exception e) {
							e.printStackTrace();
						}
						item.ratio = innerCV.getAsString("ratio");
						
						item.img_plan = innerCV.getAsString("picUrl");
						item.listImgUrl = listImgUrl;
						houseInfoEntities.add(item);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// When only gallery images came back, one otherwise empty entity carries the URL list so
		// callers still receive it; e.g. 3 images and no buildings gives a single entity with
		// those 3 URLs.
		if(listImgUrl.size()>0 && houseInfoEntities.size() == 0){
			HouseInfoEntity entity = new HouseInfoEntity();
			entity.listImgUrl = listImgUrl;
			houseInfoEntities.add(entity);
		}
		
		return houseInfoEntities;
	}
	
	/**
	 * 销控情况的封装
	 * @param data
	 * @return
	 */
	public static List<ContentValues> convertSaleControlResult2ContentValues(ResponseData data) {
		List<ContentValues> list = new ArrayList<ContentValues>();
		// Same pattern over the dataUnit array, copying f_unitId, f_unitName and f_count as
		// strings when present and non-null.
		ContentValues cv = convertResultData2ContentValues(data);
		if(cv.containsKey("dataUnit")){
			try {
				JSONArray array = new JSONArray(cv.getAsString("dataUnit"));
				if (array != null) {
					for (int j = 0; j < array.length(); j++) {
						JSONObject object = (JSONObject) array.opt(j);
						ContentValues innerCV = new ContentValues();
						if (!object.isNull("f_unitId")) {
							innerCV.put("f_unitId", object.getString("f_unitId"));
						}
						if (!object.isNull("f_unitName")) {
							innerCV.put("f_unitName", object.getString("f_unitName"));
						}
						if (!object.isNull("f_count")) {
							innerCV.put("f_count", object.getString("f_count"));
						}
						list.add(innerCV);
					}
					return list;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}
	

	/**
	 * 排行榜信息封装
	 * @param data
	 * @return
	 */
	@SuppressWarnings("unused")
	public static ArrayList<RankingEntity> convertResponseData2RankingEntity(ResponseData data){
		// A null response or a response with no rows gives an empty list.
		ArrayList<RankingEntity> list = new ArrayList<RankingEntity>();
		if(data != null){
			//排行榜总人数
			int totalCount = Integer.parseInt(String.valueOf(data.getResult().get("f_totalCount")));
			List<Map<String, Object>> responseData = data.getResponsedata();
			if(responseData != null && responseData.size()>0){
				for(Map<String,Object> map : responseData){
					RankingEntity entity = new RankingEntity();
					Set<Entry<String, Object>> entrySet = map.entrySet();
					// Keys are matched against known names and other keys are ignored. f_index and
					// f_ranking must be integer text, or parseInt throws and no list is returned.
					for (Entry<String, Object> entry : entrySet) {
						String key = entry.getKey();
						String value = (String) entry.getValue();
						if("f_brkName".equals(key)){
							entity.brkName = value;
						}else if("f_psUrl".equals(key)){
							entity.headImgUrl = value;
						}else if("f_accId".equals(key)){
							entity.accId = value;
						}else if("f_dbName".equals(key)){
							entity.disbName = value;
						}else if("f_num".equals(key)){
							entity.count = value;
						}else if("f_index".equals(key)){
							entity.index = Integer.parseInt(value);
						}else if("f_ranking".equals(key)){
							entity.ranking = Integer.parseInt(value);
						}
						// totalCount is assigned inside the entry loop, once per key, so a row
						// with no keys keeps the entity's default.
						entity.totalCount = totalCount;
					}
					list.add(entity);
				}
				return list;
			}else{
				return list;
			}
		}else{
			return list;
		}
	}
	
	/**
	 * 派发计信息封装
	 * @param data
	 * @return
	 */
	@SuppressWarnings("unused")
	public static ArrayList<DistributeEntity> convertResponseData2DistributeEntity(ResponseData data){
		ArrayList<DistributeEntity> list = new ArrayList<DistributeEntity>();
		if(data != null){
			//派发计总个数
			List<Map<String, Object>> responseData = data.getResponsedata();
			// Same f_totalCount rule as the ranking converter. Among row fields, f_isBrower,
			// f_distri and f_brower must be integer text; the rest are copied as strings.
			int totalCount = Integer.parseInt(String.valueOf(data.getResult().get("f_totalCount")));
			if(responseData != null && responseData.size()>0){
				for(Map<String,Object> map : responseData){
					DistributeEntity entity = new DistributeEntity();
					Set<Entry<String, Object>> entrySet = map.entrySet();
					for (Entry<String, Object> entry : entrySet) {
						String key   = entry.getKey();
						String value = (String) entry.getValue();
						if("f_dmID".equals(key)){
							entity.dmID = value;
						}else if("f_dmImgUrl".equals(key)){
							entity.dmImgUrl = value;
						}else if("f_name".equals(key)){
							entity.name = value;
						}else if("f_theme".equals(key)){
							entity.theme = value;
						}else if("f_issueTime".equals(key)){
							entity.issueTime = value;
						}else if("f_isBrower".equals(key)){
							entity.isBrower = Integer.parseInt(value);
						}else if("f_distri".equals(key)){
							entity.distri = Integer.parseInt(value);
						}else if("f_brower".equals(key)){
							entity.brower = Integer.parseInt(value);
						}else if("f_record".equals(key)){
							entity.record = value;
						}else if("f_disId".equals(key)){
							entity.disId= value;
						}else if("f_degest".equals(key)){
							entity.degest = value;
						}
						entity.totalCount = totalCount;
					}
					list.add(entity);
				}
				return list;
			}else{
				return list;
			}
		}else{
			return list;
		}
	}
	
	/**
	 * 优择计信息封装
	 * @param data
	 * @return
	 */
	@SuppressWarnings("unused")
	public static ArrayList<DmFodderEntity> convertResponseData2DmFodderntity(ResponseData data){
		ArrayList<DmFodderEntity> list = new ArrayList<DmFodderEntity>();
		if(data != null){
			//优择计总个数
			List<Map<String, Object>> responseData = data.getResponsedata();
			// Same f_totalCount rule. f_userCount, which must be integer text, is stored in
			// useCount, and f_degest is stored in content.
			int totalCount = Integer.parseInt(String.valueOf(data.getResult().get("f_totalCount")));
			if(responseData != null && responseData.size()>0){
				for(Map<String,Object> map : responseData){
					DmFodderEntity entity = new DmFodderEntity();
					Set<Entry<String, Object>> entrySet = map.entrySet();
					for (Entry<String, Object> entry : entrySet) {
						String key   = entry.getKey();
						String value = (String) entry.getValue();
						if("f_dmFodderID".equals(key)){
							entity.dmFodderID = value;
						}else if("f_dmFodderImgUrl".equals(key)){
							entity.dmFodderImgUrl = value;
						}else if("f_theme".equals(key)){
							entity.theme = value;
						}else if("f_createTime".equals(key)){
							entity.createTime = value;
						}else if("f_userCount".equals(key)){
							entity.useCount = Integer.parseInt(value);
						}else if("f_degest".equals(key)){
							entity.content = value;
						}
						entity.totalCount = totalCount;
					}
					list.add(entity);
				}
				return list;
			}else{
				return list;
			}
		}else{
			return list;
		}
	}
	
	/**
	 * 我的报备列表信息封装
	 * @param data
	 * @return
	 */
	@SuppressWarnings("unused")
	public static ArrayList<RecordEntity> convertResponseData2RecordEntity(ResponseData data){
		ArrayList<RecordEntity> list = new ArrayList<RecordEntity>();
		if(data != null){
			//我的报备总个数
			List<Map<String, Object>> responseData = data.getResponsedata();
			// Same f_totalCount rule. In each row only f_status is parsed as an integer; the
			// broker, customer, time and period fields are copied as strings.
			int totalCount = Integer.parseInt(String.valueOf(data.getResult().get("f_totalCount")));
			if(responseData != null && responseData.size()>0){
				for(Map<String,Object> map : responseData){
					RecordEntity entity = new RecordEntity();
					Set<Entry<String, Object>> entrySet = map.entrySet();
					for (Entry<String, Object> entry : entrySet) {
						String key   = entry.getKey();
						String value = (String) entry.getValue();
						if("f_premisesName".equals(key)){
							entity.premisesName = value;
						}else if("f_brokerName".equals(key)){
							entity.brkName = value;
						}else if("f_brokerPhone".equals(key)){
							entity.brkPhone = value;
						}else if("f_customerName".equals(key)){
							entity.cstName = value;
						}else if("f_customerPhone".equals(key)){
							entity.cstPhone = value;
						}else if("f_recordTime".equals(key)){
							entity.recordTime = value;
						}else if("f_proPeriod".equals(key)){
							entity.protectPeriod = value;
						}else if("f_status".equals(key)){
							entity.status = Integer.parseInt(value);
						}
						entity.totalCount = totalCount;
					}
					list.add(entity);
				}
				return list;
			}else{
				return list;
			}
		}else{
			return list;
		}
	}

	/**
	 * 结算列表信息封装
	 * @param data
	 * @return
	 */
	@SuppressWarnings("unused")
	public static ArrayList<BalanceEntity> convertResponseData2BalanceEntity(ResponseData data){
		ArrayList<BalanceEntity> list = new ArrayList<BalanceEntity>();
		if(data != null){
			//结算总个数
			List<Map<String, Object>> responseData = data.getResponsedata();
			// Same f_totalCount rule. f_status must be integer text, while f_amount is parsed only
			// when VerificationUtil.verificationIsNumber accepts it; otherwise amount keeps its
			// default.
			int totalCount = Integer.parseInt(String.valueOf(data.getResult().get("f_totalCount")));
			if(responseData != null && responseData.size()>0){
				for(Map<String,Object> map : responseData){
					BalanceEntity entity = new BalanceEntity();
					Set<Entry<String, Object>> entrySet = map.entrySet();
					for (Entry<String, Object> entry : entrySet) {
						String key   = entry.getKey();
						String value = (String) entry.getValue();
						if("f_premisesName".equals(key)){
							entity.premisesName = value;
						}else if("f_brokerName".equals(key)){
							entity.brkName = value;
						}else if("f_brokerPhone".equals(key)){
							entity.brkPhone = value;
						}else if("f_customerName".equals(key)){
							entity.cstName = value;
						}else if("f_customerPhone".equals(key)){
							entity.cstPhone = value;
						}else if("f_buildingName".equals(key)){
							entity.buildingName = value;
						}else if("f_roomNum".equals(key)){
							entity.roomNum = value;
						}else if("f_signDate".equals(key)){
							entity.signDate = value;
						}else if("f_status".equals(key)){
							entity.status = Integer.parseInt(value);
						}else if("f_amount".equals(key) && VerificationUtil.verificationIsNumber(value)){
							entity.amount = Integer.parseInt(value);
						}
						entity.totalCount = totalCount;
					}
					list.add(entity);
				}
				return list;
			}else{
				return list;
			}
		}else{
			return list;
		}
	}

	/**
	 * 员工列表信息封装
	 * @param data
	 * @return
	 */
	@SuppressWarnings("unused")
	public static ArrayList<EmployeeDmEntity> convertResponseData2EmployeeDmEntity(ResponseData data){
		ArrayList<EmployeeDmEntity> list = new ArrayList<EmployeeDmEntity>();
		if(data != null){
			//经纪人总个数
			List<Map<String, Object>> responseData = data.getResponsedata();
			// Same f_totalCount rule. f_distri, f_brower and f_rec go into pfCount, ydCount and
			// dhCount as strings, so no row field is parsed as a number.
			int totalCount = Integer.parseInt(String.valueOf(data.getResult().get("f_totalCount")));
			if(responseData != null && responseData.size()>0){
				for(Map<String,Object> map : responseData){
					EmployeeDmEntity entity = new EmployeeDmEntity();
					Set<Entry<String, Object>> entrySet = map.entrySet();
					for (Entry<String, Object> entry : entrySet) {
						String key   = entry.getKey();
						String value = (String) entry.getValue();
						if("f_brokerName".equals(key)){
							entity.brkName = value;
						}else if("f_distri".equals(key)){
							entity.pfCount = value;
						}else if("f_brower".equals(key)){
							entity.ydCount = value;
						}else if("f_rec".equals(key)){
							entity.dhCount = value;
						}else if("f_rec".equals(key)){
							entity.dhCount = value;
						}
						entity.totalCount = totalCount;
					}
					list.add(entity);
				}
				return list;
			}else{
				return list;
			}
		}else{
			return list;
		}
	}
	
	/**
	 * 查看二维码列表信息封装
	 * @param data
	 * @return
	 */
	@SuppressWarnings("unused")
	public static ArrayList<LookQrEntity> convertResponseData2LookQrEntity(ResponseData data){
		ArrayList<LookQrEntity> list = new ArrayList<LookQrEntity>();
		if(data != null){
			//我的客户总个数
			List<Map<String, Object>> responseData = data.getResponsedata();
			// Same f_totalCount rule. f_sex, f_submitDisCount, f_typeCount and f_picCount must be
			// integer text, and f_prsId is stored as premisesId.
			int totalCount = Integer.parseInt(String.valueOf(data.getResult().get("f_totalCount")));
			if(responseData != null && responseData.size()>0){
				for(Map<String,Object> map : responseData){
					LookQrEntity entity = new LookQrEntity();
					Set<Entry<String, Object>> entrySet = map.entrySet();
					for (Entry<String, Object> entry : entrySet) {
						String key   = entry.getKey();
						String value = (String) entry.getValue();
						if("f_premisesName".equals(key)){
							entity.premisesName = value;
						}else if("f_customerName".equals(key)){
							entity.cstName = value;
						}else if("f_customerPhone".equals(key)){
							entity.cstPhone = value;
						}else if("f_brokerName".equals(key)){
							entity.brkName = value;
						}else if("f_brokerPhone".equals(key)){
							entity.brkPhone = value;
						}else if("f_auditTime".equals(key)){
							entity.auditTime = value;
						}else if("f_sex".equals(key)){
							entity.sex = Integer.parseInt(value);
						}else if("f_distriName".equals(key)){
							entity.distriName = value;
						}else if("f_disRecordId".equals(key)){
							entity.disRecordId = value;
						}else if("f_submitDisCount".equals(key)){
							entity.submitDisCount = Integer.parseInt(value);
						}else if("f_signDate".equals(key)){
							entity.signDate = value;
						}else if("f_roomNum".equals(key)){
							entity.roomNum = value;
						}else if("f_buildingName".equals(key)){
							entity.buildingName = value;
						}else if("f_typeCount".equals(key)){
							entity.typeCount = Integer.parseInt(value);
						}else if("f_picCount".equals(key)){
							entity.picCount = Integer.parseInt(value);
						}else if("f_proPeriod".equals(key)){
							entity.proPeriod = value;
						}else if("f_prsId".equals(key)){
							entity.premisesId = value;
						}
						entity.totalCount = totalCount;
					}
					list.add(entity);
				}
				return list;
			}else{
				return list;
			}
		}else{
			return list;
		}
	}
	
	/**
	 * 支持选项封装
	 * @param data
	 * @return
	 */
	@SuppressWarnings("unused")
	public static ArrayList<Selection> convertResponseData2SelectionEntity(ResponseData data){
		// No f_totalCount is read, so a result without it does not fail here. Each row fills a
		// Selection through its setters for id, name and isSupport.
		ArrayList<Selection> list = new ArrayList<Selection>();
		if(data != null){
			List<Map<String, Object>> responseData = data.getResponsedata();
			if(responseData != null && responseData.size()>0){
				for(Map<String,Object> map : responseData){
					Selection entity = new Selection();
					Set<Entry<String, Object>> entrySet = map.entrySet();
					for (Entry<String, Object> entry : entrySet) {
						String key   = entry.getKey();
						String value = (String) entry.getValue();
						if("id".equals(key)){
							entity.setId(value);
						}else if("name".equals(key)){
							entity.setName(value);
						}else if("isSupport".equals(key)){
							entity.setIsSupport(value);
						}
					}
					list.add(entity);
				}
				return list;
			}else{
				return list;
			}
		}else{
			return list;
		}
	}
	
	/**
	 *修改密码
	 *@param OldPwd 旧密码
	 *@param NewPwd 新密码
	 */
	public static boolean submitChangePwd(String OldPwd,String NewPwd){
		JSONObject obj = new JSONObject();
		try {
			obj.put("OldPwd", OldPwd);
			obj.put("NewPwd", NewPwd);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return true;
	}
	
	/**
	 *用户修改的新手机号和验证码
	 * @param newPhone 新手机号
	 * @param verCode 验证码
	 */
	public static boolean submitChangePhone(String newPhone,String verCode){
		JSONObject obj = new JSONObject();
		try {
			obj.put("newPhone", newPhone);
			obj.put("verCode", verCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return true;
	}
	
	/**
	 *请求新手机号的验证码
	 * @param newPhone 新手机号
	 */
	public static boolean submitRequestVerCode(String newPhone){
		JSONObject obj = new JSONObject();
		try {
			obj.put("newPhone", newPhone);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return true;
	}
	
	/**
	 *更新当前用户信息
	 *@param phone 手机号
	 *@param name  用户名
	 *@param sex	性别
	 */
	public static boolean updateMyInfo(String phone,String name,int sex){
		JSONObject obj = new JSONObject();
		try {
			obj.put("phone", phone);
			obj.put("name", name);
			obj.put("sex", sex);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return true;
	}
	
	/**
	 *认证信息
	 *@param name 用户名
	 *@param company 公司名称
	 *@param idcard 身份证正面照
	 *@param card 名片
	 */
	public static boolean submitAuthInfo(String name,String company,ImageView idcard,ImageView card){
		JSONObject obj = new JSONObject();
		try {
			obj.put("name", name);
			obj.put("company", company);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return true;
	}
	/**
	 * 设置城市标签
	 * @param newCity 城市
	 */
	public static void setCityTag(Context context,String newCity) {
		// An empty city is ignored; a null city throws NullPointerException at isEmpty.
		if(!newCity.isEmpty()){
			Tag tag = new Tag();
			tag.setName(newCity);
			Tag[] tags = {tag};
			// Sends a one-element tag array to the push SDK. The returned code is only logged, and
			// the city is saved to preferences whatever the code is, so it is recorded locally
			// even when the SDK call reports an error.
			int errorcode = PushManager.getInstance().setTag(context, tags);
			L.v("城市标签设置返回值"+errorcode);
			PushApplication.getInstance().getSpUtil().setBaiduCityTag(newCity);
		}
	}
	/**
	 * 楼盘列表信息封装
	 * @param data
	 * @return
	 */
	@SuppressWarnings("unused")
	public static ArrayList<CardBuildingEntity> convertResponseData2CardBuildingEntity(ResponseData data){
		// No total count is read here. In each row the literal "null" is filtered only for
		// discount, price and activity, which keep their defaults; other fields copy "null" text
		// as it is.
		ArrayList<CardBuildingEntity> list = new ArrayList<CardBuildingEntity>();
		if(data != null){
			List<Map<String, Object>> responseData = data.getResponsedata();
			if(responseData != null && responseData.size()>0){
				for(Map<String,Object> map : responseData){
					CardBuildingEntity entity = new CardBuildingEntity();
					Set<Entry<String, Object>> entrySet = map.entrySet();
					for (Entry<String, Object> entry : entrySet) {
						String key   = entry.getKey();
						String value = (String) entry.getValue();
						if("propertyType".equals(key)){
							entity.propertyType = value;
						}else if("premisesId".equals(key)){
							entity.houseId = value;
						}else if("houseName".equals(key)){
							entity.houseName = value;
						}else if("sale_tag".equals(key)){
							entity.saleTag = value;
						}else if("discount".equals(key)){
							if(!"null".equals(value)) {
								entity.discount = value;
							}
						}else if("deadlines".equals(key)){
							// The deadlines value is stored in address; likewise premisesId goes
							// to houseId and img_s to imageBuildingId.
							entity.address = value;
						}else if("price".equals(key)){
							if(!"null".equals(value)) {
								entity.price = value;
							}
						}else if("propertyName".equals(key)){
							entity.propertyName = value;
						}else if("activity".equals(key)){
							if(!"null".equals(value)) {
								entity.activity = value;
							}
						}else if("shareUrl".equals(key)){
							entity.shareUrl = value;
						}else if("img_s".equals(key)){
							entity.imageBuildingId = value;
						}
					}
					list.add(entity);
				}
				return list;
			}else{
				return list;
			}
		}else{
			return list;
		}
	}
	/**
	 * 业绩列表信息封装
	 * @param data
	 * @return
	 */
	@SuppressWarnings("unused")
	public static ArrayList<AchieveEntity> convertResponseData2AchieveEntity(ResponseData data){
		ArrayList<AchieveEntity> list = new ArrayList<AchieveEntity>();
		if(data != null){
			// No total count is read here. Rows keep the order of responsedata, and unknown keys
			// are ignored.
			List<Map<String, Object>> responseData = data.getResponsedata();
			if(responseData != null && responseData.size()>0){
				for(Map<String,Object> map : responseData){
					AchieveEntity entity = new AchieveEntity();
					Set<Entry<String, Object>> entrySet = map.entrySet();
					for (Entry<String, Object> entry : entrySet) {
						String key   = entry.getKey();
						String value = (String) entry.getValue();
						if("year".equals(key)){
							entity.year = value;
						}else if("time".equals(key)){
							entity.time = value;
						}else if("premisesName".equals(key)){
							entity.premisesName = value;
						}else if("name".equals(key)){
							entity.name = value;
						}else if("status".equals(key)){
							// status must be integer text and price must be decimal text for
							// Double.parseDouble; otherwise the exception propagates and no list
							// is returned.
							entity.status = Integer.parseInt(value);
						}else if("roomStr".equals(key)){
							entity.roomStr = value;
						}else if("price".equals(key)){
							entity.price = Double.parseDouble(value);
						}
					}
					list.add(entity);
				}
				return list;
			}else{
				return list;
			}
		}else{
			return list;
		}
	}
	
	/**
	 * 名片封装
	 * @param data
	 * @return
	 */
	@SuppressWarnings("unused")
	public static ArrayList<CardEntity> convertResponseData2CardEntity(ResponseData data){
		ArrayList<CardEntity> list = new ArrayList<CardEntity>();
		if(data != null){
			// No total count is read here. Each row map gives one CardEntity, and unknown keys are
			// ignored.
			List<Map<String, Object>> responseData = data.getResponsedata();
			if(responseData != null && responseData.size()>0){
				for(Map<String,Object> map : responseData){
					CardEntity entity = new CardEntity();
					Set<Entry<String, Object>> entrySet = map.entrySet();
					for (Entry<String, Object> entry : entrySet) {
						String key   = entry.getKey();
						String value = (String) entry.getValue();
						// f_default must be integer text. f_id goes to cardBgId, while f_cardBgId
						// goes to defaultCardBgId.
						if("f_default".equals(key)){
							entity.defaultFlag = Integer.parseInt(value);
						}else if("f_url".equals(key)){
							entity.url = value;
						}else if("f_id".equals(key)){
							entity.cardBgId = value;
						}else if("f_cardBgId".equals(key)){
							entity.defaultCardBgId = value;
						}
					}
					list.add(entity);
				}
				return list;
			}else{
				return list;
			}
		}else{
			return list;
		}
	}
	

}
