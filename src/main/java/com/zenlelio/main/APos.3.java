package com.zenlelio.main;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Button;
import android.widget.Toast;
import com.zenlelio.format.PItemData;
import com.zenlelio.lib.DBCloud;
import com.zenlelio.lib.DBUtil;
import com.zenlelio.lib.DateUtil;
import com.zenlelio.lib.Utilis;
import com.fenrero.main.R;

public class APos extends Activity {
	/**
	 * Static, and msKind is built from it only once, when the class loads. Changing myKind later
	 * does not update msKind.
	 */
	private static int myKind = 30;			//系统选择的模式类型
	private static String msKind = "" + myKind;		//系统选择的模式类型String
	
	/* 系统批号列表 */
	private final String[] Ps1Str = Utilis.getIni(this,"QRP","6X3QR",
			9).split("!&!");

	private String[] deptStr = Utilis.getIni(this,"SYS","DEPT",
			9).split("!&!");
	
	private String mBankn="";	//银行
	
	private int mMode;			//现在模式
	private int nPart;
	
	private String msCust;		//交易对象
	private String msFno;		//销售单号

	private String msFD;		//单据录入日期

	private int mFD;			//1=使用msFD作为单据日期


	private int msTrade;		//交易性质
	
	String mDept;			//现在使用单位
	String aDept;			//默认使用单位
	String rDept;			//单据单位
	
	private int nQhis;        	//是否启用销售历史	1=启用
	private String fQhis;		//查重销售量历史
	
	int of_line;				//0=只读本地资料数据库 1=可连接远程数据库

	private PItemData data;		//销售明细区的各个字段
	private PItemData datax;		//销售表头数据


	@Override
	public void onResume() {
		super.onResume();
		
		deptStr = Utilis.getIni(this,"SYS","DEPT",
        					9).split("!&!");
		
		mDept = getIntent().getStringExtra("pos_dept");
		// Joins the first two DEPT entries. The result is also the form-number prefix used when
		// searching for blank forms.
		mBankn=deptStr[0]+deptStr[1];
		
		// "SOS" maps to the first configured department. Every other value is used as given.
		if(mDept.equalsIgnoreCase("SOS")){
			datax.mDeptno = deptStr[0];
		}else{
			datax.mDeptno = mDept;
		}
		rDept = datax.mDeptno;	//单据单位
		
		/*
    	 * 与SEASON设定中记录的时间相差超过6时,自动与远程同步
    	 */
		String Tnow = DateUtil.getSystemTime().substring(2,12);
		String[] T = Utilis.getIni(this,"SYS","SEASON",
				9).split("!&!");
		
    	// The two syncs are independent. This one compares against T[3] and the next against T[1].
    	// Both need network access and of_line == 1.
    	if(Utilis.haveInternet(this) && of_line == 1 &&
    			(Utilis.toDouble(Tnow) - Utilis.toDouble(T[3])) > 6){
    		DBCloud.aa0_aa1_auto_HI(APos.this, myKind);
    	}
    	
    	if(Utilis.haveInternet(this) && of_line == 1 &&
    			(Utilis.toDouble(Tnow) - Utilis.toDouble(T[1])) > 6){
    		DBCloud.aa0_aa1_auto_qdetail_n(APos.this);
    	}
    } 
    
    
    
	/*
	 * 取得该客户未完成的单据列表("日期,单号")
	 */
	public String[] getNNList(String CustNO){
		try
		{
			/*
			 * 具有下列要件者列出
			 * 1.TR不为Y2
			 * 2.未接单且未结帐
			 * 3.排除单号以部门+5或部门+6开头者
			 */
			String[] lists=null;
			StringBuffer lst = new StringBuffer();
			SQLiteDatabase db = Utilis.getDB(this);
			StringBuffer buf = new StringBuffer();
			buf.append("select FORMDATE,FORMNO from qhead where TR<>'Y2' and ISCONFIRM='N' and ISCHECK='N' and " +
					"USER=? and (FORMNO not like ? and  FORMNO not like ?)");
			// The two LIKE patterns leave out form numbers that start with aDept followed by 5 or
			// 6.
			Cursor cs = db.rawQuery(buf.toString(), new String[]{CustNO, aDept + "5%", aDept + "6%"});
			if(cs.getCount()>0){
				while(cs.moveToNext()){
					lst.append(cs.getString(0)).append(",").append(cs.getString(1)).append(";");
				}
				// Drops the trailing ";" before splitting, so "D1,F1;D2,F2;" gives
				// {"D1,F1","D2,F2"}. When no rows match, lists stays null.
				lists = lst.toString().substring(0,(lst.toString().length()-1)).split(";");
			}
			buf.delete(0, buf.toString().length());
			
			/* 有留货资料时提醒 */
			buf.append("select FORMDATE,FORMNO from qhead where ISCONFIRM='R' and ISCHECK='Y' and USER=?" +
					" and ATOT>0 ");
			cs = db.rawQuery(buf.toString(), new String[]{CustNO});
			if(cs.getCount()>0){
				// A reminder only; it does not change the returned list. 0 is the short toast
				// duration.
				Toast.makeText(this, CustNO+"有留貨資料,請留意!!", 0).show();
			}
			cs.close();
			db.close();
			return lists;
		}
		catch(Exception e)
		{
			// Any failure also returns null, the same as a customer with no open forms.
			return null;
		}
	}
	
	/*
	 * 初始化表头
	 */
	private void iniHead(){
		SQLiteDatabase db = Utilis.getDB(this);
		
		/*
		 * 表头的"客户"栏位
		 */
		if(nPart == 1 && myKind == 20){
			datax.mUser = deptStr[0];
		}else if(nPart == 0 && myKind == 31){
			datax.mUser = "Z"+mDept;
		}else{
			// myKind/10 selects the INIH slot, so both 30 and 31 read slot 3.
			datax.mUser = Utilis.getIni(this, "INIH", "USER", myKind/10);
		}
		msCust = datax.mUser;	//交易对象
		
		
		Cursor cursorC;
		
    	/*
		 * 读取交易对象的交易性质、折扣与名称
		 */
		if(myKind != 10){
			/*这里提供的栏位"TRADETYPE"'客户的交易性质
			*"DISCOUNT"'客户的交易折扣*/
			cursorC = db.rawQuery("select * from qcust where CUSTNO=?", new String[]{msCust});
		}else{
			/*这里提供的栏位"TRADETYPE"'厂商的交易性质
			*"DISCOUNT"'厂商的交易折扣*/
			cursorC = db.rawQuery("select * from qfact where FACTNO=?", new String[]{msCust});
		}

		if(cursorC.getCount() > 0){
			cursorC.moveToFirst();
			datax.nTrade = cursorC.getInt(cursorC.getColumnIndex("TRADETYPE"));
			datax.dDiscount = cursorC.getDouble(cursorC.getColumnIndex("DISCOUNT"));		//单据折扣
			if(myKind != 10){
				datax.mUsername = cursorC.getString(cursorC.getColumnIndex("CUSTNAME"));	//单据客户名称
			}else{
				datax.mUsername = cursorC.getString(cursorC.getColumnIndex("FACTNAME"));	//单据厂商名称
			}
		}else{
			/*
			 * 找不到时改用INIH里的设定,并在需要时建立一笔相关的资料
			 */
			datax.mUsername = Utilis.getIni(this, "INIH", "USERNAME", myKind/10);	//单据客户名称
			datax.nTrade = Utilis.toInt(Utilis.getIni(this, "INIH", "USERTRADE", myKind/10));		//单据交易性质
			
			// Creates the record only when it is missing, so repeated calls do not duplicate it.
			if(!DBUtil.CFact.isQFactExist(this, msCust, "", myKind)){
				DBUtil.CFact.createNewFact(this, msCust, mDept, 1, myKind);
			}
		}
		
		datax.mKind = msKind;		//单据状态
		msTrade = datax.nTrade;
		cursorC.close();

		/* 寻找金额全为0且没有明细的空白单据,以便重复使用
		 * NisEmpty=1 表示找到空白单据
		 */
		int NisEmpty = 0;
		StringBuffer mySqlBuf = new StringBuffer();
		mySqlBuf.delete(0, mySqlBuf.toString().length());
		mySqlBuf.append("select FORMNO,HANDNO from qhead");
		mySqlBuf.append(" where TR<>'Y2' and ISCONFIRM='N' and ISCHECK='N' and FORMNO like ?");
		// The prefix is mBankn, then the first character of msKind, then the first two characters
		// of the year format. With myKind 30 this adds "3".
		String formnoPattern = mBankn + msKind.substring(0, 1) + DateUtil.getCurrentYearFormat1().substring(0,2) + "%";
		mySqlBuf.append(" and ATOT=0 and ASUM=0 and CASH=0 and CARD=0 and ORDCASH=0 and ORDCARD=0 and ATM=0 and TRCASH=0");
		mySqlBuf.append(" order by FORMNO desc LIMIT 10");

		Cursor cs = db.rawQuery(mySqlBuf.toString(), new String[]{formnoPattern});
		if(cs.getCount() > 0){
			while(cs.moveToNext()){
				msFno = cs.getString(cs.getColumnIndex("FORMNO"));
				
				mySqlBuf.delete(0, mySqlBuf.toString().length());
				mySqlBuf.append("select FORMNO from qitems");
				mySqlBuf.append(" where FORMNO =?");
				Cursor csi = db.rawQuery(mySqlBuf.toString(), new String[]{msFno});
				// The first form number with no qitems rows is kept in msFno and reused. If none
				// qualifies, msFno is replaced at the new-number step.
				if(csi == null || csi.getCount() <= 0){
					NisEmpty=1;	//现存空单据
					break;
				}else{
					csi.close();
				}
			}
		}

		db.close();
		cs.close();
		
		mMode = 0;
		datax.mTR = msKind;
		datax.nID = 0;
		
		if(mDept.equalsIgnoreCase("SOS")){
			datax.mDeptno = deptStr[0];
		}else{
			datax.mDeptno = mDept;
		}
		rDept = datax.mDeptno;	//单据单位
		datax.mIslist = deptStr[1];
		nQhis = 0;
		fQhis = "1";
		((Button)findViewById(R.id.btn_dis03)).setText("標準");
		
		/* 没有空白单据时取新单号 */
		if(NisEmpty == 0){
			// A new number is taken only when no blank form can be reused.
			msFno = Utilis.getNFormno(this, msKind.substring(0, 1));
		}
		
		/* 单据日期
		 */
		if(mFD == 1 && msFD.length() > 0 &&
				(myKind == 30 || myKind == 31)){
			datax.mFormdate = msFD;
		}else{
			String FormD = DateUtil.getCurrentDate();
			/* 5点(含)以前算前一天
			 */
			if(Utilis.toInt(DateUtil.getSystemTime().substring(8,10))<=5){
				FormD = DateUtil.addDate(FormD, -1);
			}
			FormD = FormD.replace("/", "-"); //转为数据库格式
			datax.mFormdate = FormD;	//销售日期
		}
		datax.mIsconfirm = "N";		//是否接单
		datax.mIscheck = "N";		//是否结帐
		datax.mEmpid = Utilis.getIni(this, "INIH", "EMPID", myKind/10);		//单据业务员ID
		datax.mEmpname = Utilis.getIni(this, "INIH", "EMPNAME", myKind/10);	//单据业务员名
		datax.mBankno = Utilis.getIni(this, "INIH", "BANK", myKind/10);		//单据银行别
		datax.mBankname = mBankn;            //单据银行名
		datax.dRate = Utilis.toDouble(Utilis.getIni(this, "INIH", "BANKRATE", myKind/10));	//单据信用卡百分比
		
		datax.mFno = msFno;	//销售单号
		datax.mHandno = "+0";	//待定单号
		datax.mOrddate = "";	//接单日期
		datax.mFinedate = "";	//结帐日期
		datax.dOrdcash = 0;		//接单现金
		datax.dOrdcard = 0;		//接单信用卡
		datax.dCash = 0;		//现金
		datax.dCard = 0;		//信用卡
		datax.dAtot = 0;		//应收货款总额="总金额-折扣-折让"
		datax.dAsum = 0;		//总金额
		datax.dBsum = 0;		//折扣前金额
		datax.dCosts = 0;		//成本
		datax.dTuresum = 0;		//退货金额
		datax.dDismoney = 0;	//折让
		datax.dAtm = 0;		//ATM付款
		datax.dTrcash = 0; 	//现金刷卡机-信用卡
		datax.mhPs = "";	//单据备註
		datax.mhPs1 = Ps1Str[0];	//单据批号
		datax.mhPs2 = "";			//单据其他说明
		
		datax.dInc = 0;
		datax.dMic = 0;	//记数器
		
		iniMode();
		iniScreenData();
		
		/* 写入表头
		 */
		ContentValues value = new ContentValues();
		// Called after datax is fully filled and the screen is set up. NisEmpty is passed on
		// together with msFno.
		upDBH(this, NisEmpty, msFno, value, datax);

    }

	/*
	 * 初始化明细
	 */
	private void iniItems(){
		// Clears every detail field so values from the previous line do not carry over.
		data.mBatch = null;
		data.mSupply = null;
		data.mGoodsNo = null;
		data.mSourceNo = null;
		data.mGoodsNos = null;
		data.mGoodsType = null;
		data.mGoodsName = null;
		data.mColors = null;
		data.mSizes = null;
		
		data.dUnit = 0;
		data.dUnit10 = 0;
		data.dUnit20 = 0;
		data.dUnit30 = 0;
		data.dUnit40 = 0;
		data.dUnitprice = 0;
		data.dAcost = 0;
		data.dRateprice = 0;
		data.dRealsum = 0;
		data.dsubprice = 0;
		
		data.dP0 = 0;
		data.dP1 = 0;
		data.dP2 = 0;
		data.dP3 = 0;
		data.dP4 = 0;
		data.dP5 = 0;
		
		data.mColor = null;
		data.mSize = null;
		data.mPic = null;
		data.nSeason = 0;
		data.mUnit1 = null;
		data.mUnit2 = null;
		data.mCountry = null;
		data.mYear = null;
		data.mPS = null;

	}

}
