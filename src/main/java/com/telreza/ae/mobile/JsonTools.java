/*
 * Turns server JSON text into app data. getResponseData walks a two-level object into a
 * ResponseData: each nested key other than "datas" becomes a text entry of the result map, and
 * each object in a "datas" array becomes one row of text fields. setBuildingDetailResponseData2Db
 * reads the object under "result", copies its present, non-null fields into one building detail
 * row, saves the images it names under F.BUILDING_PIC_PATH, and calls deleteData and then
 * insertInfoData on the activity and room list stores. getJson reads a UTF-8 file into one string.
 */
package com.telreza.ae.mobile;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;

import com.telreza.common.util.F;
import com.telreza.common.util.L;
import com.telreza.db.ActivityListDb;
import com.telreza.db.BuildingDetailDb;
import com.telreza.db.RoomListDb;
import com.img.task.PicUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonTools {

	private static final String TAG = "JsonTools";

	/**
	 * Each top-level value must itself be JSON object text; a number or array there makes new
	 * JSONObject throw, and the default response comes back. Nested keys from several top-level
	 * objects share one result map, so a later key replaces an earlier value, while all "datas"
	 * rows are appended to one list. Example:
	 * {"r":{"fsuccess":1,"fmessage":"ok","datas":[{"id":7}]}} gives result {fsuccess="1",
	 * fmessage="ok"} and one row {id="7"}.
	 */
	public static ResponseData getResponseData(String _jsonData) {

		// Returned unchanged, as FAIL with an empty message, whenever a JSONException escapes the
		// parse. On success its result map is replaced by the parsed one, so the flag then comes
		// only from the JSON, and a reply without "fsuccess" reads as not successful.
		ResponseData d = new ResponseData(ResponseData.FAIL, "");

		try {

			Map<String, Object> result = new LinkedHashMap<String, Object>();
			List<Map<String, Object>> responsedata = new ArrayList<Map<String, Object>>();

			JSONObject jsonObject = new JSONObject(_jsonData);

			Iterator<String> iterator = jsonObject.keys();
			while (iterator.hasNext()) {
				String key = iterator.next();
				// getString gives the text of any value, so an object value arrives as JSON text
				// and is parsed again on the next line.
				String value = jsonObject.getString(key);

				JSONObject jsonObject2 = new JSONObject(value);

				if (jsonObject2.has(ResponseData.FLAG)) {
					// getInt accepts numeric strings and longs; a non-numeric value throws
					// JSONException, which is caught below.
					int fsuccess = jsonObject2.getInt(ResponseData.FLAG);
				}
				if (jsonObject2.has(ResponseData.RESPONSE_MSG)) {
					String fmessage = jsonObject2.getString(ResponseData.RESPONSE_MSG);
				}

				if (jsonObject2 != null) {

					Iterator<String> it = jsonObject2.keys();

					while (it.hasNext()) {
						String key2 = it.next();
						// Nested values are read as text too, so numbers land in the result map as
						// strings, e.g. 1 becomes "1"; isSuccess parses that text form.
						String value2 = jsonObject2.getString(key2);

						// Only this exact key is expanded into rows; any other key, even one
						// holding an array, is kept as a single text entry.
						if (key2.equals("datas")) {
							JSONArray jsonArray = new JSONArray(value2);

							for (int i = 0; i < jsonArray.length(); i++) {
								Map<String, Object> eachData = new LinkedHashMap<String, Object>();
								// Each element must be an object; anything else fails the cast
								// with ClassCastException, which is not the JSONException caught
								// below.
								JSONObject jsonObject3 = (JSONObject) jsonArray.opt(i);

								Iterator<String> it3 = jsonObject3.keys();
								while (it3.hasNext()) {
									String key3 = it3.next();
									String value3 = jsonObject3.getString(key3);

									eachData.put(key3, value3);
								}

								// One map per element, added even when the element has no keys, so
								// the row count equals the array length.
								responsedata.add(eachData);
							}

						} else {
							L.i(key2 + ":" + value2);
							result.put(key2, value2);
						}

					}
				}
			}

			// Both are set only after every top-level entry parses; a failure partway returns the
			// default response with nothing read so far.
			d.setResult(result);
			d.setResponsedata(responsedata);

			return d;

		} catch (JSONException e) {

			e.printStackTrace();
		}

		return d;
	}

	/**
	 * premiseId and propertyType are passed to the activity and room list store constructors,
	 * while the type list parsed from the JSON is what goes into their rows. An exception not
	 * caught locally is printed and ends the method, so all later writes are skipped.
	 */
	@SuppressLint("NewApi")
	public static void setBuildingDetailResponseData2Db (String premiseId, String propertyType, String jsonData, Context context) {
		try {
			JSONObject jsonObject = new JSONObject(jsonData);
            // isNull is true for a missing key and for JSON null, so either ends the call with
            // nothing written.
            if (jsonObject.isNull("result")) {
                return ;
            }
			String strResult = jsonObject.getString("result");
			// Reparsed from text, so "result" may hold an object or a string containing object
			// text.
			jsonObject = new JSONObject(strResult);

			ContentValues contentValues = new ContentValues();
			contentValues.put("premiseId", premiseId);

            String ptype = "";
            //判断物业类型  优先可选
            if (!jsonObject.isNull("propertyList")) {
                JSONArray jsonArray = new JSONArray(jsonObject.getString("propertyList"));
                String ptypes = "";
                if (jsonArray != null) {
                    for (int j = 0; j < jsonArray.length(); j++) {
                        JSONObject jsonObject2 = (JSONObject) jsonArray.opt(j);
                        if (!jsonObject2.isNull("type")) {
                            // Types are joined with commas and no spaces; elements without a
                            // non-null "type" are skipped, so types "1", absent and "2" give
                            // "1,2".
                            if (ptypes.isEmpty()) {
                                ptypes = jsonObject2.getString("type");
                            } else {
                                ptypes += "," + jsonObject2.getString("type");
                            }
                        }
                    }
                }
                // The activity and room rows below are stored with the same list of types.
                ptype = ptypes;
                contentValues.put("propertyType", ptypes);
            } else {

                // Used only when no propertyList is present; if neither key is set, the detail row
                // gets no propertyType column and the activity and room rows get an empty string.
                if (!jsonObject.isNull("propertyType")) {
                    ptype = jsonObject.getString("propertyType");
                    contentValues.put("propertyType", jsonObject.getString("propertyType"));
                }

            }

            if (!jsonObject.isNull("managerPhone")) {
                contentValues.put("managerPhone", jsonObject.getString("managerPhone"));
            }

            if (!jsonObject.isNull("property")) {
				// "property" is stored twice, here as currentproperty and again under its own name
				// further down.
				contentValues.put("currentproperty", jsonObject.getString("property"));
			}

            if (!jsonObject.isNull("comPoli")) {
                contentValues.put("comPoli", jsonObject.getString("comPoli"));
            }
			// The saved file is named after the last path segment of the value stored in the row,
			// since both come from the same F.AddMiddleSizeSuffix result.
			if (!jsonObject.isNull("picture")) {
				//下载图片到本地文件并存储到内容表
				contentValues.put("picture", F.AddMiddleSizeSuffix(jsonObject.getString("picture")));
				// Download errors are caught here, so a failed image still lets the row be
				// written.
				try {
                    String imageUri = HttpUtils.WEB_PATH + F.AddMiddleSizeSuffix(jsonObject.getString("picture"));
					// split drops trailing empty strings; for a path ending in img/p1.jpg the name
					// is p1.jpg, and an existing file of that name is not fetched again.
					String[] strings = imageUri.split("/");
					if (strings.length > 0) {
						String name = strings[strings.length - 1];
						File file = new File(F.BUILDING_PIC_PATH + name);
						if (!file.exists()) {
							PicUtil.getbitmapAndwrite(imageUri, F.BUILDING_PIC_PATH  + name);
						}
					}
				} catch (Exception ex) {
					L.e("buildingDetail", "预览图下载失败");
				}
			}

            if (!jsonObject.isNull("picCount")) {
                contentValues.put("picCount", jsonObject.getString("picCount"));
            }

            if (!jsonObject.isNull("policyDateS")) {
                contentValues.put("policyDateS", jsonObject.getString("policyDateS"));
            }


            if (!jsonObject.isNull("policyDateE")) {
                contentValues.put("policyDateE", jsonObject.getString("policyDateE"));
            }

            if (!jsonObject.isNull("endType")) {
                contentValues.put("endType", jsonObject.getString("endType"));
            }

            if (!jsonObject.isNull("endDate")) {
                contentValues.put("endDate", jsonObject.getString("endDate"));
            }

            if (!jsonObject.isNull("ruler")) {
                contentValues.put("ruler", jsonObject.getString("ruler"));
            }

            if (!jsonObject.isNull("feature")) {
                contentValues.put("feature", jsonObject.getString("feature"));
            }

            if (!jsonObject.isNull("buildName")) {
				contentValues.put("buildName", jsonObject.getString("buildName"));
			}
			if (!jsonObject.isNull("discount")) {
				contentValues.put("discount", jsonObject.getString("discount"));
			}

            if (!jsonObject.isNull("news")) {
                contentValues.put("news", jsonObject.getString("news"));
            }

            if (!jsonObject.isNull("sellPoint")) {
                contentValues.put("sellPoint", jsonObject.getString("sellPoint"));
            }

            if (!jsonObject.isNull("target")) {
                contentValues.put("target", jsonObject.getString("target"));
            }

			if (!jsonObject.isNull("extend")) {
				contentValues.put("extend", jsonObject.getString("extend"));
			}

            if (!jsonObject.isNull("support")) {
                contentValues.put("support", jsonObject.getString("support"));
            }

            if (!jsonObject.isNull("city")) {
				contentValues.put("city", jsonObject.getString("city"));
			}
			// A price of "0" is treated like a missing price and leaves the column unset.
			if (!jsonObject.isNull("price") && !"0".equals(jsonObject.getString("price"))) {
				contentValues.put("price", jsonObject.getString("price"));
			}
			if (!jsonObject.isNull("openTime")) {
				contentValues.put("openTime", jsonObject.getString("openTime"));
			}
			if (!jsonObject.isNull("inTime")) {
				contentValues.put("inTime", jsonObject.getString("inTime"));
			}
			if (!jsonObject.isNull("sales")) {
				contentValues.put("sales", jsonObject.getString("sales"));
			}
			if (!jsonObject.isNull("property")) {
				contentValues.put("property", jsonObject.getString("property"));
			}
			if (!jsonObject.isNull("disgust")) {
				contentValues.put("disgust", jsonObject.getString("disgust"));
			}
			if (!jsonObject.isNull("alias")) {
				contentValues.put("alias", jsonObject.getString("alias"));
			}

			if (!jsonObject.isNull("address")) {
				contentValues.put("address", jsonObject.getString("address"));
			}
			if (!jsonObject.isNull("develop")) {
				contentValues.put("develop", jsonObject.getString("develop"));
			}
			if (!jsonObject.isNull("buildType")) {
				contentValues.put("buildType", jsonObject.getString("buildType"));
			}
			if (!jsonObject.isNull("decoration")) {
				contentValues.put("decoration", jsonObject.getString("decoration"));
			}

			if (!jsonObject.isNull("saleAdress")) {
				contentValues.put("saleAdress", jsonObject.getString("saleAdress"));
			}
			if (!jsonObject.isNull("ageLimit")) {
				contentValues.put("ageLimit", jsonObject.getString("ageLimit"));
			}
			if (!jsonObject.isNull("propertyCom")) {
				contentValues.put("propertyCom", jsonObject.getString("propertyCom"));
			}
			if (!jsonObject.isNull("propertyCost")) {
				contentValues.put("propertyCost", jsonObject.getString("propertyCost"));
			}

			if (!jsonObject.isNull("floorArea")) {
				contentValues.put("floorArea", jsonObject.getString("floorArea"));
			}
			if (!jsonObject.isNull("buildArea")) {
				contentValues.put("buildArea", jsonObject.getString("buildArea"));
			}
			if (!jsonObject.isNull("parking")) {
				contentValues.put("parking", jsonObject.getString("parking"));
			}
			if (!jsonObject.isNull("afforest")) {
				contentValues.put("afforest", jsonObject.getString("afforest"));
			}

			if (!jsonObject.isNull("water")) {
				contentValues.put("water", jsonObject.getString("water"));
			}
			if (!jsonObject.isNull("power")) {
				contentValues.put("power", jsonObject.getString("power"));
			}
			if (!jsonObject.isNull("supervis")) {
				contentValues.put("supervis", jsonObject.getString("supervis"));
			}
			if (!jsonObject.isNull("mainCount")) {
				// Stored as an integer, unlike the other fields; getInt takes numeric text such as
				// "12", but text like "n/a" throws and skips every write after this point.
				contentValues.put("mainCount", jsonObject.getInt("mainCount"));
			}

			if (!jsonObject.isNull("shareUrl")) {
				contentValues.put("shareUrl", jsonObject.getString("shareUrl"));
			}

			if (!jsonObject.isNull("codeUrl")) {
				contentValues.put("codeUrl", jsonObject.getString("codeUrl"));
				//获取二维码
				try {
                    // Unlike the building picture, this code image and the manager picture below
                    // are fetched on every call, with no check for an existing file.
                    String imageUri = HttpUtils.WEB_PATH + jsonObject.getString("codeUrl");
					String[] strings = imageUri.split("/");
					if (strings.length > 0) {
						String name = strings[strings.length - 1];
						PicUtil.getbitmapAndwrite(imageUri, F.BUILDING_PIC_PATH  + name);
					}
				} catch (Exception ex) {
					L.e("buildingDetail", "二维码下载失败");
				}
			}


			if (!jsonObject.isNull("gps")) {
				contentValues.put("gps", jsonObject.getString("gps"));
			}
            if (!jsonObject.isNull("propertyId")) {
                contentValues.put("propertyId", jsonObject.getString("propertyId"));
            }

			if (!jsonObject.isNull("serviceTel")) {
				contentValues.put("serviceTel", jsonObject.getString("serviceTel"));
			}
			if (!jsonObject.isNull("plotRatio")) {
				contentValues.put("plotRatio", jsonObject.getString("plotRatio"));
			}
			if (!jsonObject.isNull("presell")) {
				contentValues.put("presell", jsonObject.getString("presell"));
			}
			if (!jsonObject.isNull("managerId")) {
				contentValues.put("managerId", jsonObject.getString("managerId"));
			}
			if (!jsonObject.isNull("online")) {
				contentValues.put("online", jsonObject.getString("online"));
			}
			if (!jsonObject.isNull("canSell")) {
				contentValues.put("canSell", jsonObject.getString("canSell"));
			}
			if (!jsonObject.isNull("managerPic")) {
				contentValues.put("managerPic", jsonObject.getString("managerPic"));
				//获取经理头像
				try {
                    String imageUri =HttpUtils.WEB_PATH + jsonObject.getString("managerPic");
					String[] strings = imageUri.split("/");
					if (strings.length > 0) {
						String name = strings[strings.length - 1];
						PicUtil.getbitmapAndwrite(imageUri, F.BUILDING_PIC_PATH  + name);
					}
				} catch (Exception ex) {
					L.e("buildingDetail", "二维码下载失败");
				}
			}

            // When "activity" is absent the activity store is not touched at all. Otherwise the
            // text is kept in the detail row and also becomes the title of one activity row,
            // inserted after deleteData runs.
            if (!jsonObject.isNull("activity")) {
                String activity = jsonObject.getString("activity");
                contentValues.put("activity", activity);
                ActivityListDb db = new ActivityListDb(context,premiseId,propertyType);
                db.open();
                {
                    db.deleteData();

                    ContentValues activityValues = new ContentValues();
                    activityValues.put("premiseId", premiseId);
                    activityValues.put("propertyType", ptype);
                    activityValues.put("title", activity);

                    db.open();
                    db.deleteData();
                    db.insertInfoData(activityValues);
                    db.close();
                }
            }


			BuildingDetailDb db = new BuildingDetailDb(context);
			db.open();

			{
				// Inserted only after all fields and the activity row are handled; a result above
				// zero takes the success branch.
				long id = db.insertInfoData(contentValues);
				if (id > 0) {
					L.i("楼盘详情写入成功");

				} else {
					L.i("楼盘详情写入失败");
				}
			}

			db.close();

            // Must stay after the detail insert, because contentValues is reassigned for each room
            // below. When "roomList" is absent the room store is not touched.
            if (!jsonObject.isNull("roomList")) {
                JSONArray jsonArray = new JSONArray(jsonObject.getString("roomList"));
                if (jsonArray != null) {
                    RoomListDb roomListDb = new RoomListDb(context,premiseId,propertyType, true);
                    roomListDb.open();
                    {
                        roomListDb.deleteData();

                        for (int i = 0 ; i < jsonArray.length(); i++) {
                            contentValues = new ContentValues();
                            // premiseId and the parsed type list go in first; a room element with
                            // a key of the same name replaces them, since its keys are copied
                            // afterwards.
                            contentValues.put("premiseId", premiseId);
                            contentValues.put("propertyType", ptype);
                            JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
                            Iterator<String> it = jsonObject2.keys();

                            while (it.hasNext()) {
                                String key2 = it.next();
                                // Every value is copied as text under the element's own key, so
                                // each row carries exactly the element's keys plus the two above.
                                String value2 = jsonObject2.getString(key2);

                                // An empty picUrl falls to the else branch and is stored as an
                                // empty string with no download.
                                if (key2.equals("picUrl") && !value2.isEmpty()) {
                                    value2 = F.AddMiddleSizeSuffix(value2);
                                    contentValues.put(key2,value2);
                                    //楼盘图片存储在楼盘资源目录
                                    String imageUri = HttpUtils.WEB_PATH + value2;

                                    int pos = imageUri.lastIndexOf("/");
                                    if (pos > 0) {
                                        String name = imageUri.substring(pos + 1);
                                        File file = new File(F.BUILDING_PIC_PATH + name);
                                        if (!file.exists()) {
                                            // Not wrapped in its own try: if
                                            // PicUtil.getbitmapAndwrite throws here, the outer
                                            // catch ends the method and the remaining rooms are
                                            // not inserted.
                                            PicUtil.getbitmapAndwrite(imageUri, F.BUILDING_PIC_PATH  + name);
                                        }
                                    }
                                } else {
                                    contentValues.put(key2 , value2);
                                }
                            }

                            roomListDb.insertInfoData(contentValues);
                        }

                    }
                    roomListDb.close();
                }

            }
        } catch (JSONException e) {
            // Both handlers only print the trace; the caller gets no signal, and rows and files
            // already written stay in place.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

	}

	/**
	 * Reads UTF-8 lines and joins them with no separator, so line breaks are dropped; on a read
	 * error it returns whatever was read so far.
	 */
	private String getJson(String fileName) {

		StringBuilder stringBuilder = new StringBuilder();
		try {
			File file = new File(fileName);
			FileInputStream fis;
			fis = new FileInputStream(file);
			InputStreamReader isr = new InputStreamReader(fis, "UTF-8");
			BufferedReader br = new BufferedReader(isr);
			String line;
			while ((line = br.readLine()) != null) {
				stringBuilder.append(line);
			}
		} catch (IOException e) {

			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return stringBuilder.toString();

	}

}
