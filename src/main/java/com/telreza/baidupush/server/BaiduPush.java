package com.telreza.baidupush.server;

/**
 * 百度推送服务端接口的参数（请求方式、密钥）
 */
public class BaiduPush {
	private String mHttpMethod;
	private String mSecretKey;
	private String mApiKey;

	public BaiduPush(String httpMethod, String secretKey, String apiKey) {
		mHttpMethod = httpMethod;
		mSecretKey = secretKey;
		mApiKey = apiKey;
	}
}
