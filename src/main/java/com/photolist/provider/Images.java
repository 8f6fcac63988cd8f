/*
 * Keeps one static list of photo addresses shared across the whole process.
 */
package com.photolist.provider;

import java.util.ArrayList;

/**
 * 全屏浏览用的图片地址列表
 */
public class Images {
	public static ArrayList<String> listPhotoUrls = new ArrayList<String>();
}
