/*
 * Serializable record of one direct-mail material: its id, theme, content, image path, upload time
 * and user counts.
 */
package com.telreza.listadapter;

import java.io.Serializable;

public class DmFodderEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	public String dmFodderID ;//素材ID	
	public String theme;//主题	
	public String content;//内容	
	public String dmFodderImgUrl;//素材图地址路径	
	public String createTime;//上传时间	
	public int useCount;//使用用户数 	
	public int totalCount;//总用户数 	
}
