/*
 * Public-field record for one purchase-order line: dates, goods, size and colour, bank data and
 * many money totals. It has no logic, so keeping the totals consistent with each other is up to
 * the code that fills them.
 */
package com.zenlelio.format;

public class PItemData {
	//採購單資料
	public String mTime,mOrddate,mFinedate,mAtmdate,mYear,mTR,mKind,mGoodsName,mGoodsType,mGoodsNo,mSourceNo;
	public String mSizes,mColors,mUnit1,mUnit2,mEmpid,mEmpname,mUser,mUsername,mDeptno,mSize,mColor,mCountry;
	public String mFno,mFormdate,mHandno,mBankno,mBankname,mIslist,mIscheck;
	public String mhPs,mhPs1,mhPs2,mPic,mBatch;//輸出型錄
	public int nID,nKind,nSeason;
	public double dRate,dRateprice,dUnitprice,dUnit,dUnit10,dUnit20,dUnit30,dUnit40,dAtm,dCosts;
	public double dP0,dP1,dP2,dP3,dP4,dP5,dsubprice;
	public double dDiscount,dRealsum,dTuresum,dDismoney,dAsum,dBsum,dCard,dCash,dTrcash,dOrdcard,dOrdcash,dAcost,dAtot;
	/**
	 * These two are ints, unlike the other d-prefixed fields, which are doubles.
	 */
	public int dInc,dMic;
	public String mIsconfirm,mGoodsNos,mSupply;
	public String mPS;
	public int nTrade;
}
