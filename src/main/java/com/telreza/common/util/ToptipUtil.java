/*
 * Returns true once any list entry contains company as a substring; AB matches XABY, and an empty
 * company matches any non-empty list.
 */
package com.telreza.common.util;

public class ToptipUtil {
	public static boolean isCompanyInList(String company, String[] list){
		boolean bInList = false;
		for(int i=0; i<list.length; i++){
			if(list[i].contains(company)){
				bInList = true;
				break;
			}
		}
		return bInList;
	}
}
