/*
 * Mutable public-field record for one customer, with no logic. Callers fill and read every field
 * directly.
 */
package com.zenlelio.format;

public class CustData {
	public int id;
	public String empid,mobil,custname,custno,msn,gmail,bankno,bankname,address,email,country,ps,pic;
	public int state;
	public double gpsla,gpslo,discount;
	public String c1,c2,c3,s1,s2,s3,m1,m2,m3,deptno,createdate,createtime,birtime;
	public int nCountry;// 國別
	public int nTR;// 內貿
	public int nTradetype;// 交易條件
}
