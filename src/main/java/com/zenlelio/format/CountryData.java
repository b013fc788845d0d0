/*
 * Public-field record for one country entry. It has no behaviour, so callers fill and read the
 * fields directly.
 */
package com.zenlelio.format;

public class CountryData {
	public int id;
	public String name;
	public double rate;
	//---------------------------------------
	// 印章圖檔、匯率
	//---------------------------------------	
	public String icon;
	//---------------------------------------
	// 經緯度範圍
	//---------------------------------------
	public double lamin,lamax,lomin,lomax;
}
