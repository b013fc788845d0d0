/*
 * Public-field record for one catalogue item: ids, text lists, price components and display
 * counters. It holds no logic, so keeping the fields consistent with each other is up to the code
 * that fills them.
 */
package com.zenlelio.format;

public class ItemData {
	public int nMid;
	public int nSeason;// 季節類別
	public int nAccountId;//廠商帳戶ID
	public int nTR;
	public int nGoodsType;// 型錄種類ID(對應到機別)
	public int nQualityID,nWashID;
	/**
	 * nUnit1 and nUnit2 are Strings despite the prefix, while nUnit below is an int.
	 */
	public String country,time,nUnit1,nUnit2,GoodsNo;
	public String mAtList,mCountList,sourceNo,mPS,goodsname,pic1,pic2;
	public double dP0,dP1,dP2,dP3,dP4,dP5;// 售價、工資、印花、車花、綁縫、固定
	public double dBill,dBillRate;//原幣金額、原幣幣別
	public double dAddCost;//附加費用
	public int nCountry;
	public int nUnit;//單位
	public String supply,mColors,mColorsNo,mSizes,batch;
	//----------------------------------------
	// 畫面顯示參數
	//----------------------------------------	
	public int nTotalCount;// 總出貨量
	public int nState;// 0 正常 1 預訂
}
