package com.zenlelio.format;

/**
 * Supplier and item defaults. Each numbered option field holds one of the small codes listed
 * beside it, and every one starts at 0.
 */
public class DefaultData {
	//供應商基本設定			
	public int nAccountId=0,nAccountIndex=0,nBarOut=0,nFileOut=0,nPrintOut=0;//畫面顯示及鎖訂使用
	public int nCa1,nCa2,nCa3,nCb1,nCb2,nCb3,nCc1,nCc2,nCc3,nCd1,nCd2,nCd3;
	public int nYear,nSeason,nCountry = 0;
	public String batch,employ,factno,country,nHid,strCountryPic;
	
	//商品項目設定
	public double dBillRate = 0;              //0 原幣幣別 1 匯率 
	public int nItemState = 0;                //0 品牌年度季節 1 供應商 2 型錄      
	public int nSourceNumber = 0;             //0 流水號遞增 1 6碼流水號 2 資料夾
	public int nItemProduct = 0;              //0 固定資料夾 1 型錄名稱
	public int nItemFirst = 0;                //0 顯示指定項目 1 使用預設
	
    
}
