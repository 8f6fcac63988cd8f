/*
 * Push server entry point built from an HTTP method, a secret key and an API key.
 */
package com.telreza.baidupush.server;

/**
 * 百度推送服务端接口：调用处只创建，不用其参数
 */
public class BaiduPush {

	public BaiduPush(String httpMethod, String secretKey, String apiKey) {
	}
}
