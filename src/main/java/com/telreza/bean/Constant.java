/*
 * Compile-time constants shared across the app: two token strings, an app key string and the
 * TEXT_MAX limit of 60.
 */
package com.telreza.bean;

public class Constant {

	public final static String Readtoken="YOUR_READ_TOKEN";
	public final static String Writetoken="YOUR_WRITE_TOKEN";
	
	public final static int TEXT_MAX=60;
	public final static String WinxinAppKey="YOUR_WEIXIN_APP_ID";
}
