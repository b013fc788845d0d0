/*
 * Public-field record pairing two price strings with icon, year and season.
 */
package com.zenlelio.format;

public class PpriData {
	public int id;
	public String apri,bpri,icon,year,season;
	//-------------------------------------
	//  icon:型錄圖檔
	//-------------------------------------	
}
