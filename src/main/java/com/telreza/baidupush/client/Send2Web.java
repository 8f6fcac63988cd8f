/*
 * Static HTTP helpers on the Apache HttpClient that send form posts, JSON posts, multipart uploads
 * and GET requests. The JSON and multipart posts first add android and apptype entries to the
 * caller's RequestData parameter map, then serialize it with Gson. They pass the response to
 * getResponseData, which turns a 200 body into a ResponseData through JsonTools, or returns null
 * otherwise. Each call builds its own DefaultHttpClient, so no connection state is shared between
 * calls. Failure handling differs by method: some methods swallow exceptions and return a default,
 * and others rethrow them.
 */
package com.telreza.baidupush.client;

import android.util.Log;

import com.telreza.ae.mobile.HttpUtils;
import com.telreza.ae.mobile.JsonTools;
import com.telreza.ae.mobile.RequestData;
import com.telreza.ae.mobile.ResponseData;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.FormBodyPart;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class Send2Web {
	
	/**
	 * Posts three form fields to a fixed address. adultCT 1 sends sex 1, and any other value sends
	 * 2. The returned status is only logged.
	 */
	public static void Send2Web(String name, String phone,
			int adultCT) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();  

		nameValuePairs.add(new BasicNameValuePair("name",name));
		nameValuePairs.add(new BasicNameValuePair("phone",phone));
		nameValuePairs.add(new BasicNameValuePair("sex",adultCT==1?"1":"2"));
		int returncode = httpPostData("http://userdata-service.example/userdata/datasave_single/",nameValuePairs);

		Log.i("http_post_return", "code:"+returncode);
		
	}

	public static int httpPostData(String url,List<NameValuePair> nameValuePairs)
	{  
		// Returns the HTTP status code, or 0 when encoding or the request fails. 0 therefore
		// stands for any failure.
		int returncode=0;
		HttpClient httpclient = new DefaultHttpClient();  
		HttpPost httppost = new HttpPost(url);  

		try {  
		httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));  
		HttpResponse response = httpclient.execute(httppost);  

		int code = response.getStatusLine().getStatusCode();  
		returncode = code;
		} catch (Exception e) {  
		e.printStackTrace();  
		} 
		return returncode;  
	} 
	
	/**
	 * 传json数据上传
	 * @param urlString
	 * @param requestData
	 * @return
	 */
	public static ResponseData httpPostJson(String urlString,
			RequestData requestData) {
		// Sends the RequestData as a UTF-8 JSON body and returns the parsed response. The result
		// is null when the status isn't 200 or the body can't be read.
		HttpPost httpPost = new HttpPost(urlString);
		httpPost.addHeader("Content-Type", "application/json");
		httpPost.setHeader("Accept","application/json");
		try {
			// 添加android标识
			requestData.getParameterMap().put("android", true);
			requestData.getParameterMap().put("apptype", "1");
			Gson gson = new Gson();
			String json = gson.toJson(requestData);
			httpPost.setEntity(new StringEntity(json.toString(),"UTF-8"));		
			
			
			// Only the connection timeout is set, to 10000 ms. Reads use the client's defaults.
			HttpParams httpParams = new BasicHttpParams();
			// 设置连接超时时间为10秒
			HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
			HttpClient httpclient = new DefaultHttpClient(httpParams);
			HttpResponse response = httpclient.execute(httpPost);
			return getResponseData(response);
		} catch (UnsupportedEncodingException e) {
			// Encoding errors become IllegalArgumentException. Every other failure, including
			// network errors, is rethrown as RuntimeException, so callers must catch it to go on.
			throw new IllegalArgumentException(
					"Unable to encode http parameters.");
		} catch (Throwable t) {
			throw new RuntimeException(t);
		}
	}
	
	/**
	 * 传json数据上传，返回原始响应文本
	 * @param urlString
	 * @param requestData
	 * @return
	 */
	public static String httpPostJsonForBuildingDetail(String urlString,
			RequestData requestData) {
		// Sends the same request as httpPostJson, but returns the raw body text instead of a
		// ResponseData.
		HttpPost httpPost = new HttpPost(urlString);
		httpPost.addHeader("Content-Type", "application/json");
		httpPost.setHeader("Accept","application/json");
		try {
			// 添加android标识
			requestData.getParameterMap().put("android", true);
			requestData.getParameterMap().put("apptype", "1");
			Gson gson = new Gson();
			String json = gson.toJson(requestData);
			httpPost.setEntity(new StringEntity(json.toString(),"UTF-8"));		
			
			
			HttpParams httpParams = new BasicHttpParams();
			// 设置连接超时时间为10秒
			HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
			HttpClient httpclient = new DefaultHttpClient(httpParams);
			HttpResponse response = httpclient.execute(httpPost);
			return getBuildingDetailResponseData(response);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException(
					"Unable to encode http parameters.");
		} catch (Throwable t) {
			throw new RuntimeException(t);
		}
	}
	
	/**
	 * 传json数据+图片上传
	 * @param url
	 * @param requestData
	 * @param uploadingFileList
	 * @return
	 */
	public static ResponseData httpPostFile(String url, RequestData requestData, List<File> uploadingFileList) {
		// Any failure, including an unreadable file, is rethrown as RuntimeException.
		try {
			// 创建一个新的HttpClient
			 HttpClient httpclient = new DefaultHttpClient();
			// 使用HTTP/1.1协议
			httpclient.getParams().setParameter("http.protocol.version",HttpVersion.HTTP_1_1);

			// 创建一个新的HttpPost
			HttpPost httpPost = new HttpPost(url);
			// The JSON goes into a part named requestData. Each file then becomes its own part
			// named after the file, so two files with the same name give two parts under one name.
			// A null list sends only the JSON part.
			MultipartEntity mpentity = new MultipartEntity();

			// 添加android标识
			requestData.getParameterMap().put("android", true);
			requestData.getParameterMap().put("apptype", "1");

			Gson gson = new Gson();
			String json = gson.toJson(requestData);
			// The explicit UTF-8 charset keeps non-ASCII text in the JSON part intact.
			ContentBody requestBody = new StringBody(json, Charset.forName("UTF-8"));
			FormBodyPart formBody = new FormBodyPart("requestData", requestBody);
			mpentity.addPart(formBody);
			
			if (uploadingFileList != null) {
				for(int i=0; i<uploadingFileList.size(); i++) {
					File uploadingFile = uploadingFileList.get(i);
					ContentBody fileBody = new FileBody(uploadingFile);
					mpentity.addPart(uploadingFile.getName(), fileBody);
				}
			}
			
			// 请求
			httpPost.setEntity(mpentity);
			HttpResponse response = httpclient.execute(httpPost);

			return getResponseData(response);
		} catch (Throwable t) {
			throw new RuntimeException(t);
		}
	}
	
	/**
	 * 利用HttpGet获取请求地址的JSON数据，
	 * 返回其中results的formatted_address
	 * @param url
	 * @return
	 */
	public static String httpGet(String url)
	{
		// The default text is returned on any failure. An empty results array returns an empty
		// string instead.
		String result = "\u6ca1\u6709\u627e\u5230\u5730\u5740";

	    try {		
			HttpClient client=new DefaultHttpClient();
		    HttpGet get=new HttpGet(url);
		    HttpResponse response=client.execute(get);
		    HttpEntity resEntity=response.getEntity();
		    StringBuilder builder=new StringBuilder();
		    String line;
		    BufferedReader reader=new BufferedReader(new InputStreamReader(resEntity.getContent()));
		    line=reader.readLine();
		    while(line!=null)
		    {
		    	// Lines are joined again with newlines here, unlike getResponseData, which joins
		    	// them with no separator.
		    	builder.append(line+"\n");
		    	line=reader.readLine();
		    }
		    
		    Log.i("cat",">>>>>>"+builder.toString());

			JSONObject jsonObject = new JSONObject(builder.toString());
			JSONArray jsonArray = jsonObject.getJSONArray("results");
			String addresses ="";
			// Each formatted_address is followed by a newline. For example, two results a and b
			// give the text a, newline, b, newline.
			for(int j=0;j<jsonArray.length();j++){
				JSONObject subJsonObject = (JSONObject) jsonArray.opt(j);					
				addresses = addresses + subJsonObject.getString("formatted_address")+"\n";					
			}
			result = addresses;
	    
	    }catch(Exception e){
	    	e.printStackTrace();
	    }
		return result;
		
	}  
	
	/**
	 * Fetches the URL as UTF-8 text through HttpUtils, then converts the JSON with JsonTools.
	 */
	public static ResponseData getResponseData(String urlString) {
		String jsonString = HttpUtils.getJsonContent(urlString, "utf-8");
		return JsonTools.getResponseData(jsonString);
	}
	
	public static ResponseData getResponseData(HttpResponse response) {		
		try {
			// A status other than 200, a missing entity, or a read or parse error all give null.
			// Callers therefore see a single outcome for every failure.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                HttpEntity resEntity = response.getEntity();
                if(resEntity != null){
                	try {
						// Lines are joined with no separator before JsonTools parses the whole
						// text.
						BufferedReader todReader = new BufferedReader(new InputStreamReader(resEntity.getContent()));
						String todText;
						StringBuilder todJsonStringBuilder = new StringBuilder();
						while ((todText = todReader.readLine()) != null) {
							todJsonStringBuilder.append(todText);
						}
						return JsonTools.getResponseData(todJsonStringBuilder.toString());
					} catch (Exception e) {
						e.printStackTrace();
					} 
                }
            }
		} catch (Exception e) {
			e.printStackTrace();
		}	
		return null;
	}
	public static String getBuildingDetailResponseData(HttpResponse response) {		
		try {
			// Works like getResponseData but returns the joined body text. It returns null on a
			// non-200 status, a missing entity or a read error.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                HttpEntity resEntity = response.getEntity();
                if(resEntity != null){
                	try {
						BufferedReader todReader = new BufferedReader(new InputStreamReader(resEntity.getContent()));
						String todText;
						StringBuilder todJsonStringBuilder = new StringBuilder();
						while ((todText = todReader.readLine()) != null) {
							todJsonStringBuilder.append(todText);
						}
						return todJsonStringBuilder.toString();
					} catch (Exception e) {
						e.printStackTrace();
					} 
                }
            }
		} catch (Exception e) {
			e.printStackTrace();
		}	
		return null;
	}
	/**
	 * Post方式发送请求
	 * @param params 请求参数
	 * @param url 请求地址
	 * @return
	 */
	public static String doPost(List<NameValuePair> params, String url) throws Exception{
	     // Unlike the other posts, network errors propagate to the caller. A non-200 status is
	     // logged and returns null, and null params send no body.
	     String result=null;
	     HttpClient httpClient = new DefaultHttpClient();
	     HttpPost httpPost = new HttpPost(url);
	     if(params!=null){
	       HttpEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
	       httpPost.setEntity(entity);
	     }
	     //发送POST请求
	     HttpResponse httpResp = httpClient.execute(httpPost);
	     
	     //判断状态码是否为200
	     if(httpResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
	    	 //获取返回数据
	    	 result = EntityUtils.toString(httpResp.getEntity(), "UTF-8");
	     }else{
	    	 Log.i("HttpPost", "HttpPost\u65b9\u5f0f\u8bf7\u6c42\u5931\u8d25");
	     } 
	     return result;
	}
}
