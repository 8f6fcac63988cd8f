/*
 * Plain data holder for one visit record; LookQrAdapter reads its customer, broker, premises and
 * audit fields and sends premisesId and disRecordId in requests.
 */
package com.telreza.listadapter;

public class LookQrEntity {
	public String premisesName;
	public String buildingName;
	public String roomNum;
	public String cstName;
	public String cstPhone;
	public int sex;
	public String signDate;
	public String proPeriod;
	public String premisesId;
	public String distriName;
	public String brkName;
	public String brkPhone;
	public String disRecordId;
	public int submitDisCount;
	public String auditTime;
	public int totalCount;
	public int typeCount;
	public int picCount;
}
