/*
 * Public-field record with contact, bank, location and trade fields. Note that nState is a String
 * here.
 */
package com.zenlelio.format;

public class FactData {
	public int id;
	public String factno,factname,desc,mobile,deptno,empid,address,email,gmail,country,time,bankno,bankname,birtime,msn,pic;
	public String nState;
	public int nCountry,nTR,nTradetype;// 國別,交易條件
	public double dGpsLA,dGpsLO,dDiscount;// 經緯度
}
