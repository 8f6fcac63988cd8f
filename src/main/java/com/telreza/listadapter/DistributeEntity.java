package com.telreza.listadapter;

import java.io.Serializable;

/**
 * Serializable with no declared serialVersionUID, so the stream id is computed from the class
 * shape and changes when fields change.
 */
public class DistributeEntity  implements Serializable{
	public	String	 dmID;//直邮ID
	public	String	 theme;//主题	
	public	String   issueTime;//下发时间
	public	String   dmImgUrl;//直邮小图
	public	String   disId;//下发列表实体ID
	public	String   name;//下发人名称	
	public	String   degest;//摘要
	public	String   record;//是否已阅‘非 /是’
	public  int 	isBrower;//是否浏览 0：未浏览 1：已浏览
	public  int 	totalCount;//用户量
	public  int 	brower;//浏览量
	public  int 	distri;//下发量
	
	
	
	
}
