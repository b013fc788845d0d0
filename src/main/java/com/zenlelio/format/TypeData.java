/*
 * Public-field record for a type entry with season, country and extra cost.
 */
package com.zenlelio.format;

public class TypeData {
	public int id;
	public double nAddcost;
	public int nSeason;// 季節類別
	public int nCountry;// 國別與匯率
	public String desc,icon,country,season;
}
