package com.zenlelio.lib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

public class QpandnFF extends Activity {
	String mWho =null;
	int nDept=1;
	String mDBPath=Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "zenlelio/data/20123/qmtrio.sdb";
	int nTradetype=5;
	private ArrayList<String>  mCountryList = new ArrayList<>();
	private ArrayList<Integer> mCountryIdList = new ArrayList<>();
	private ArrayList<String > mTypeList = new ArrayList<>();
	private ArrayList<Integer> mTypeIdList = new ArrayList<>();	
	private static final String[] deptStr = 
		{ "","","","","","","","",""};	
	public ProgressDialog myDialog = null;

	/***
	 * 儲存在別的檔案
	 * @param pvData
	 * @param WHO
	 * @param pMode
	 */
	private double SaveinQQ(RepData pvData,String WHO,int pMode) {
		// Returns the row id of the last insert (the qhead row when a head was written), or -1
		// when nothing was inserted or the last insert failed.
		double sReturn = -1;

		// iName must contain at least one "~", or reading LIMITD[1] throws. LIMITD[1] is the form
		// date used in every delete, query, insert and update here.
		String[] LIMITD=pvData.iName.split("~");			
		ContentValues value;
		SQLiteDatabase db = Utilis.getDB(this);    	
		SQLiteDatabase mdb=null;  
		String SQLDEL;
		String pKind="30";
		// Mode to kind: 0→31, 1 and 4→20, 2→30, 3 and 5→10. The kind goes into TR, QKIND and the
		// form-number prefix.
		switch (pMode) {
			case 0:
				pKind="31";				
				break;
			case 1:
				pKind="20";
				
				break;
			case 2:
				pKind="30";
				
				break;
			case 3:
				pKind="10";
				
				break;				
			case 4:
				pKind="20";
				break;	
			case 5:
				pKind="10";
				break;	
		}
		// The delete runs first so that re-posting the same date replaces earlier rows of this
		// kind. It only removes rows whose QKIND equals pKind, filtered by USER or DEPTNO equal to
		// WHO; mode 2 also requires USER='888'. A pMode outside 0–5 deletes nothing and keeps kind
		// "30".
		SQLDEL="delete from qitems where FORMDATE=? and EMPID='PAN' and QKIND=?";
		if (pMode == 1 ) {
			SQLDEL=SQLDEL + " and USER=?";     
			db.execSQL(SQLDEL, new Object[] { LIMITD[1], pKind, String.valueOf(WHO) }); //delete	
		}	
		if (pMode == 3 ) {
			SQLDEL=SQLDEL + " and DEPTNO=?";     
			db.execSQL(SQLDEL, new Object[] { LIMITD[1], pKind, String.valueOf(WHO) }); //delete	
		}	
		if (pMode == 4 ) {
			SQLDEL=SQLDEL + " and USER=?";     
			db.execSQL(SQLDEL, new Object[] { LIMITD[1], pKind, String.valueOf(WHO) }); //delete	
		}	
		if (pMode == 5 ) {
			SQLDEL=SQLDEL + " and DEPTNO=?";     
			db.execSQL(SQLDEL, new Object[] { LIMITD[1], pKind, String.valueOf(WHO) }); //delete	
		}			
		if (pMode == 0 ) {
			SQLDEL=SQLDEL + " and DEPTNO=?";     
			db.execSQL(SQLDEL, new Object[] { LIMITD[1], pKind, String.valueOf(WHO) }); //delete   刪除一個門市的
		}			
		if (pMode == 2 ) {   //
			SQLDEL=SQLDEL + " and DEPTNO=? and USER='888'";     
			db.execSQL(SQLDEL, new Object[] { LIMITD[1], pKind, String.valueOf(WHO) }); //delete   刪除一個門市的
		}		
		
		// 一進來，先從盤點明細中，將未上傳的記錄(如果重覆，先刪除):
		StringBuffer SQLb=new StringBuffer();
		File fileQmtrio  = new File(mDBPath);
		// openOrCreateDatabase makes an empty file when none exists, and the qpandn query then
		// fails because the table is absent.
		mdb = SQLiteDatabase.openOrCreateDatabase(fileQmtrio, null); 
  
		// Columns are read by position below: 0 GOODSNO, 1 UNITPRICE, 2 DISCOUNT, 3 EXPRICE, 4
		// DATA. The query filters on WHO, while the rows written and the final update use mWho, so
		// both must name the same user for the update to reach the rows read.
		SQLb.append("select GOODSNO,UNITPRICE,DISCOUNT,EXPRICE,DATA,CDT,ID from qpandn where USER=? and PNDNFKIND=" + nDept +"");
		SQLb.append(" and PNDNADAY=? and ID>10");
		Cursor cursorx =mdb.rawQuery(SQLb.toString(), new String[] { String.valueOf(WHO), LIMITD[1] });
		  		 
		
		
		Toast.makeText(this, WHO +" TOOT_REC!! =" + cursorx.getCount(), Toast.LENGTH_SHORT).show();
		myDialog=ProgressDialog.show(QpandnFF.this, "盤好過帳中.....", "請稍候.............", true);  
		
		if (cursorx.getCount()>0) {
				
			cursorx.moveToFirst();
			int tTot=0;
		    int tTotm=0;
		    int tTotp=0;	 
			double tMoney=0;		
			double tCost=0;
			double tExtPrice=0;
			
			String CDT="";
			
			int gcountry;
			int gtype;
			String iCOUNTRY;
			String iTYPE;
			String[] FIELDA;
			String[] FIELDB;
			String msFno;
			String mFormno;
			int cindex;
			int index;

			// The form prefix is deptStr[0] and deptStr[1], then the first digit of pKind, then
			// the first character of the current year format. For example, pKind "31" contributes
			// "3".
			msFno=deptStr[0] + deptStr[1] + pKind.substring(0, 1) + Utilis.getCurrentYearFormat().substring(0, 1);
			mFormno=getNFormno(msFno);  // 資料庫的進貨表
		
			
			// Takes twelve characters starting at index 2, so getSystemTime must return at least
			// 14. The same stamp goes on every item and head row of this run.
			CDT= DateUtil.getSystemTime().substring(2,14);			
			// 銷售明細
			for (int ii=0;ii<cursorx.getCount();ii++) {
				StringBuffer mySqlBuf =new StringBuffer();
				mySqlBuf.append("select * from qdetail ");
				
				
				mySqlBuf.append(" where GOODSNO=? order by MID desc LIMIT 1");
				// Only the newest qdetail row (highest MID) for the goods number supplies product
				// data. When there is none, this qpandn row posts nothing, but the cursor still
				// advances.
				Cursor cs = db.rawQuery(mySqlBuf.toString(), new String[] { String.valueOf(cursorx.getString(0)) });
				if (cs.getCount()>0) {
					cs.moveToFirst();			
					String iSTATE=cs.getString(cs.getColumnIndex("STATE"));	
					String iSUPPLY=cs.getString(cs.getColumnIndex("SUPPLY"));
					String iSOURCENO=cs.getString(cs.getColumnIndex("SOURCENO"));	
					String iGOODSNO=cursorx.getString(0);					
					String iGOODSNAME=cs.getString(cs.getColumnIndex("GOODSNAME"));	
					String iCOLORNO=cs.getString(cs.getColumnIndex("COLORNO"));
					String iUNIT=cs.getString(cs.getColumnIndex("UNIT"));	
					String iCOLOR=cs.getString(cs.getColumnIndex("COLOR"));	
					String iSIZE=cs.getString(cs.getColumnIndex("SIZE"));	
					String iPIC=cs.getString(cs.getColumnIndex("PIC"));				
					String iSEASON=cs.getString(cs.getColumnIndex("SEASON"));	
					String iBATCH=cs.getString(cs.getColumnIndex("BATCH"));			
					String iYEAR=cs.getString(cs.getColumnIndex("UNIT2"));						
					double iP0=cs.getDouble(cs.getColumnIndex("P0"));	
					double iP1=cs.getDouble(cs.getColumnIndex("P1"));			
					double iP2=cs.getDouble(cs.getColumnIndex("P2"));				
					double iP3=cs.getDouble(cs.getColumnIndex("P3"));			
					double iP4=cs.getDouble(cs.getColumnIndex("P4"));				
					double iP5=cs.getDouble(cs.getColumnIndex("P5"));	
					double iBILLRATE=cs.getDouble(cs.getColumnIndex("BILLRATE"));  // 庫存表
					
					gtype=cs.getInt(cs.getColumnIndex("GOODSTYPE"));  	  //COUNTRY，GOODSTYPE要用名稱
					// Ids missing from the lookup lists fall back to the raw column text, so
					// GOODSTYPE and COUNTRY may hold either a name or a number.
					index = mTypeIdList.indexOf(gtype);
					if (index >= 0) {
					    iTYPE= mTypeList.get(index);
					}   else {
						iTYPE=cs.getString(cs.getColumnIndex("GOODSTYPE"));	
					}
					gcountry=cs.getInt(cs.getColumnIndex("COUNTRY"));  	  //COUNTRY，GOODSTYPE要用名稱
					cindex = mCountryIdList.indexOf(gcountry);
					if (cindex >= 0) {
					      iCOUNTRY= mCountryList.get(cindex);
					}   else {
						iCOUNTRY=cs.getString(cs.getColumnIndex("COUNTRY"));	
					}					
					// 用全形逗號切開多筆明細
					FIELDA=cursorx.getString(4).split("，");

				 	for (int ij=0;ij<FIELDA.length;ij++) {								
				 		FIELDB=FIELDA[ij].split(",");   // 某筆盤點記錄中的多個明細			

		 			    // pMode<=3 看第6欄，pMode>3 看第5欄
						if ( ( Utilis.toInt(FIELDB[5])!=0 &&  pMode<=3 )  || ( Utilis.toInt(FIELDB[4])!=0 &&  pMode>=4 )    ) {		
						 	value = new ContentValues();
						 	
							value.put("TR",  pKind);
							value.put("QKIND", pKind);			
							value.put("ID",iSTATE);
						
							// Modes 1, 3, 4 and 5 file the row under deptStr[5], and modes 0 and 2
							// under mWho. Any other mode sets neither DEPTNO nor USER.
							if (pMode==1  || pMode==3 ) {	
								value.put("DEPTNO", deptStr[5]);	 // iSupply
								value.put("USER", mWho);	// 盤點
								
							} else if (pMode==0  || pMode==2 ) {
								value.put("DEPTNO", mWho);	// 門市
								value.put("USER", mWho);	// 盤點								
							}	else if (pMode==4 || pMode==5  ) {		
								value.put("DEPTNO", deptStr[5]);	 // iSupply
								value.put("USER", mWho);	// 盤點					
							}		
								
							value.put("USERNAME", "");
						
							value.put("SUPPLY",iSUPPLY);	
				
							
							value.put("FORMDATE", LIMITD[1]);	// 進貨日期
							value.put("FORMNO", mFormno);				
							value.put("CREATEDATETIME",CDT);
							value.put("ISCONFIRM","Y");
							value.put("ISCHECK","N");
							value.put("EMPID","PAN");	// 作業人員編號
							value.put("EMPNAME","盤");	// 作業人員名稱
									

							value.put("TRADETYPE", ""+nTradetype);   
							// 商品資料
							
							value.put("SOURCENO", iSOURCENO);
							value.put("GOODSNO", iGOODSNO);
							value.put("GOODSTYPE",iTYPE);
							value.put("GOODSNAME",iGOODSNAME);	
				
							value.put("UNIT2", iCOLORNO);	// 編號

							double aCost=0;
							double aMoney=0;
							
							
							
					 		switch (pMode) {
					 		// Modes 0 and 2 store the count negated in UNIT30 and negate cost and
					 		// money too. A negative raw count is tallied in tTotp because it
					 		// becomes positive once negated.
					 		case 0: 	value.put("UNIT30", Utilis.toInt(FIELDB[5]) * -1);
								value.put("UNIT10",   0  );
								value.put("UNIT20",   0  );	
								aCost=Utilis.toInt(FIELDB[5]) * -1 *iP1;
								// Money is count × unit price × discount percent. UNITPRICE is
								// read with getInt, so a fractional price is truncated. Example:
								// count 3, price 500, discount 80 gives 3 × 500 × 80 / 100 = 1200.
								aMoney=Utilis.toInt(FIELDB[5]) * -1 *cursorx.getInt(1) *cursorx.getDouble(2)/100;
								if    (Utilis.toInt(FIELDB[5])<0){	
									tTotp=tTotp+Utilis.toInt(FIELDB[5]);		
								}
								else {						
									tTotm=tTotm+Utilis.toInt(FIELDB[5]);			
								}								
								
								break;
					 		
					 		case 2: value.put("UNIT30", Utilis.toInt(FIELDB[5]) * -1);
								value.put("UNIT10",   0  );
								value.put("UNIT20",   0  );	
								
								aCost=Utilis.toInt(FIELDB[5]) * -1 *iP1;
								aMoney=Utilis.toInt(FIELDB[5]) * -1 *cursorx.getInt(1) *cursorx.getDouble(2)/100;
								if	(Utilis.toInt(FIELDB[5])<0){ 	
									tTotp=tTotp+Utilis.toInt(FIELDB[5]);		
								}
								else{						
									tTotm=tTotm+Utilis.toInt(FIELDB[5]);			
								}								
								
								break;
							// Modes 1 and 4 post to UNIT20 and modes 3 and 5 to UNIT10, each
							// keeping the count's sign.
							case 1: value.put("UNIT20", Utilis.toInt(FIELDB[5]));
								value.put("UNIT10",   0  );
								value.put("UNIT30",   0  );				
							
								aCost=Utilis.toInt(FIELDB[5]) *iP1;
								aMoney=Utilis.toInt(FIELDB[5]) *cursorx.getInt(1) *cursorx.getDouble(2)/100;
								if    (Utilis.toInt(FIELDB[5])<0){	
									tTotm=tTotm+Utilis.toInt(FIELDB[5]);		
								}
								else {
									tTotp=tTotp+Utilis.toInt(FIELDB[5]);		
								}						
								 
								break;
								
					 		case 3: 
								value.put("UNIT10", Utilis.toInt(FIELDB[5]));
								value.put("UNIT20", 0  );
								value.put("UNIT30", 0  );

								aCost=Utilis.toInt(FIELDB[5]) *iP1;
								aMoney=Utilis.toInt(FIELDB[5]) *cursorx.getInt(1) *cursorx.getDouble(2)/100;
								if    (Utilis.toInt(FIELDB[5])<0){
									tTotm=tTotm+Utilis.toInt(FIELDB[5]);		
								}
								else {
									tTotp=tTotp+Utilis.toInt(FIELDB[5]);		
								}									   
								break;								
								
					 		case 4: 
								value.put("UNIT20", Utilis.toInt(FIELDB[4]));
								value.put("UNIT10",   0  );
								value.put("UNIT30",   0  );				
							
								aCost=Utilis.toInt(FIELDB[4]) *iP1;
								aMoney=Utilis.toInt(FIELDB[4]) *cursorx.getInt(1) *cursorx.getDouble(2)/100;
								if    (Utilis.toInt(FIELDB[4])<0){
									tTotm=tTotm+Utilis.toInt(FIELDB[4]);		
								}
								else {
									tTotp=tTotp+Utilis.toInt(FIELDB[4]);		
								}									 
								 
								break;
								
					 		case 5: 
								value.put("UNIT10", Utilis.toInt(FIELDB[4]));
								value.put("UNIT20", 0  );
								value.put("UNIT30", 0  );

								aCost=Utilis.toInt(FIELDB[4]) *iP1;
								aMoney=Utilis.toInt(FIELDB[4]) *cursorx.getInt(1) *cursorx.getDouble(2)/100;
								if    (Utilis.toInt(FIELDB[4])<0){
									tTotm=tTotm+Utilis.toInt(FIELDB[4]);		
								}
								else {
									tTotp=tTotp+Utilis.toInt(FIELDB[4]);		
								}									   
								break;		
					 		}
							value.put("HANDNO","+1");					
							value.put("UNIT", 0);	// 廠牌
							value.put("UNIT40",   0);	



							value.put("P0", Double.valueOf(iP0));
							value.put("P1", Double.valueOf(iP1));
							value.put("P2", Double.valueOf(iP2));
							value.put("P3", Double.valueOf(iP3));
							value.put("P4", Double.valueOf(iP4));
							value.put("P5", Double.valueOf(iP5));

							value.put("ORDDATE",iUNIT);
							value.put("FINEDATE","");
							value.put("RATE", Double.valueOf(iBILLRATE));							
							value.put("COLORS",iCOLOR);
							value.put("SIZES",iSIZE);	
							value.put("PIC",iPIC);	
							
							value.put("SEASON",iSEASON);	
							value.put("BATCH",iBATCH);						
							value.put("COUNTRY", iCOUNTRY);   
							value.put("YEAR", iYEAR);   						
							// The qpandn row's EXPRICE is added once per posted entry, so a row
							// with three nonzero entries adds it three times.
							tExtPrice=tExtPrice+cursorx.getDouble(3);       // DISMONEY 小記
							value.put("GOODSNOS", cursorx.getString(0) + "-" + FIELDB[0] + "-"+  FIELDB[2]);  // 25123512-256-s		
							 


							value.put("COLOR", FIELDB[0]);  
							value.put("SIZE", FIELDB[2]);		
							value.put("UNIT1", FIELDB[1]);   // 非價格，是轉入轉出的型態編號

							
							
							
							value.put("RATEPRICE",0);		 // 是價格
							value.put("UNITPRICE",cursorx.getString(1));
							value.put("DISCOUNT",cursorx.getString(2));

							value.put("ACOST",aCost);
							value.put("SUBPRICE",aMoney);
							value.put("REALSUM",0);		     // 銷售需要      	
							tMoney=tMoney+aMoney;					
							tCost=tCost+aCost;				
							sReturn=db.insert("qitems",null,value);													
				        }  // 要看每一筆, FIELDB.length多次	
				 		
				 	}  // FIELDA  多筆資料	的for迴圈
				}   // if getCount 		
				 cs.close(); 
				 cursorx.moveToNext();
			}  // 明細的迴圈				

			
			// A head row needs nonzero money, cost or tTot totals, plus a successful last item
			// insert.
			if (tMoney!=0 || tCost!=0  || tTot!=0 ) {
				// sReturn holds the result of the last insert only. insert returns -1 on failure
				// and sReturn starts at -1, so no head is written when no item row was inserted or
				// when the final insert failed.
				if (sReturn>=0) {	
					value = new ContentValues();
				 	value.put("TR",  pKind);
					value.put("QKIND", pKind);
					
					value.put("ID", pKind);
					if (pMode==1 || pMode==3) {

						value.put("DEPTNO", deptStr[5]);	 // iSupply
						value.put("USER", mWho);	// 盤點
						
					} else if (pMode==0  || pMode==2 ) {
						value.put("DEPTNO", mWho);	// 門市
						value.put("USER", mWho);	// 盤點								
					}		else if (pMode==4 || pMode==5 ) {		
					value.put("DEPTNO", deptStr[5]);	 
					value.put("USER", mWho);	// 盤點					
					}							

					value.put("USERNAME", "");
					
					value.put("FORMDATE", LIMITD[1]);	// 進貨日期
					value.put("FORMNO", mFormno);
					// This is string concatenation, not a sum. tTotp 5 and tTotm -2 give "+5-2",
					// while ATOT below holds the numeric 3.
					value.put("HANDNO","+"+tTotp+tTotm);		
					value.put("CREATEDATETIME",CDT);
					
					value.put("ISCONFIRM","Y");           // 這邊的確認是 進貨表
					value.put("ISCHECK","N");
					
					value.put("EMPID","PAN");	// 作業人員編號
					value.put("EMPNAME","盤");	// 作業人員名稱
					value.put("TRADETYPE", ""+nTradetype);
					value.put("ATOT", tTotp+tTotm);				
					value.put("ASUM", tMoney);   
					value.put("BSUM", tMoney);

					value.put("COSTS", Double.valueOf(tCost));
					value.put("CASH", 0);   // CASH
					value.put("CARD", 0);
					value.put("ORDCASH", 0);   // CASH
					value.put("ORDCARD", 0);					
					value.put("TURESUM",0);
		
					value.put("DISMONEY", tExtPrice);	// 小記總合
					value.put("BANKNO","1");	// 銀行ID
					value.put("BANKNAME",deptStr[0]+deptStr[1]);	// 銀行名稱
					
					value.put("ATMDATE","");	// 匯入日期
					value.put("ATM", 0);	// 匯款
					value.put("TRCASH", 0);	// 現金
					value.put("PS","");	// 備註	
					value.put("PS1","");	// 備註	
					value.put("PS2","");	// 備註	
					value.put("FINEDATE","");	// 預計到貨日	
					value.put("ORDDATE","");           //  下定日
					value.put("ISLIST","");
					value.put("BILLRATE",0);				
					sReturn=db.insert("qhead",null,value);	
					Toast.makeText(this,mWho +" 盤點表已成功過帳!! " , Toast.LENGTH_SHORT).show();
				}							
			}		
			
			// pMode 4 另外再做一張進貨單
			if ( pMode == 4 ) {
				cursorx.moveToFirst();
				tMoney=0;		
				tCost=0;
				tExtPrice=0;
				 tTot=0;
			     tTotm=0;
			     tTotp=0;	 
				
				 msFno=deptStr[0] + deptStr[1] + "1" + Utilis.getCurrentYearFormat().substring(0, 1);
				 mFormno=getNFormno(msFno);  // 資料庫的進貨表				
				 // 銷售明細
				 for (int ii=0;ii<cursorx.getCount();ii++) {
					StringBuffer mySqlBuf =new StringBuffer();
					mySqlBuf.append("select * from qdetail ");
					mySqlBuf.append(" where GOODSNO=? order by MID desc LIMIT 1");
					Cursor cs = db.rawQuery(mySqlBuf.toString(), new String[] { String.valueOf(cursorx.getString(0)) });
					if (cs.getCount()>0) {
						cs.moveToFirst();			
						String iSTATE=cs.getString(cs.getColumnIndex("STATE"));	
						String iSUPPLY=cs.getString(cs.getColumnIndex("SUPPLY"));
						String iSOURCENO=cs.getString(cs.getColumnIndex("SOURCENO"));	
						String iGOODSNO=cursorx.getString(0);					
						String iGOODSNAME=cs.getString(cs.getColumnIndex("GOODSNAME"));	
						String iCOLORNO=cs.getString(cs.getColumnIndex("COLORNO"));
						String iUNIT=cs.getString(cs.getColumnIndex("UNIT"));	
						String iCOLOR=cs.getString(cs.getColumnIndex("COLOR"));	
						String iSIZE=cs.getString(cs.getColumnIndex("SIZE"));	
						String iPIC=cs.getString(cs.getColumnIndex("PIC"));				
						String iSEASON=cs.getString(cs.getColumnIndex("SEASON"));	
						String iBATCH=cs.getString(cs.getColumnIndex("BATCH"));			
						String iYEAR=cs.getString(cs.getColumnIndex("UNIT2"));						
						double iP0=cs.getDouble(cs.getColumnIndex("P0"));	
						double iP1=cs.getDouble(cs.getColumnIndex("P1"));			
						double iP2=cs.getDouble(cs.getColumnIndex("P2"));				
						double iP3=cs.getDouble(cs.getColumnIndex("P3"));			
						double iP4=cs.getDouble(cs.getColumnIndex("P4"));				
						double iP5=cs.getDouble(cs.getColumnIndex("P5"));	
						double iBILLRATE=cs.getDouble(cs.getColumnIndex("BILLRATE"));  // 庫存表
						
						gtype=cs.getInt(cs.getColumnIndex("GOODSTYPE"));  	  //COUNTRY，GOODSTYPE要用名稱
						index = mTypeIdList.indexOf(gtype);
						if (index >= 0) {
						    iTYPE= mTypeList.get(index);
						}   else {
							iTYPE=cs.getString(cs.getColumnIndex("GOODSTYPE"));	
						}
						gcountry=cs.getInt(cs.getColumnIndex("COUNTRY"));  	  //COUNTRY，GOODSTYPE要用名稱
						cindex = mCountryIdList.indexOf(gcountry);
						if (cindex >= 0) {
						      iCOUNTRY= mCountryList.get(cindex);
						}   else {
							iCOUNTRY=cs.getString(cs.getColumnIndex("COUNTRY"));	
						}					
						// 用全形逗號切開多筆明細
						FIELDA=cursorx.getString(4).split("，");
					 	for (int ij=0;ij<FIELDA.length;ij++) {
					 		FIELDB=FIELDA[ij].split(",");  // 某筆盤點記錄中的多個明細
							if (   Utilis.toInt(FIELDB[4])!=0    ) {		

								 	value = new ContentValues();
									value.put("TR", "10");
									value.put("QKIND", "10");			
									value.put("ID", iSTATE);							
									value.put("DEPTNO", deptStr[5]);	 // iSupply
									value.put("USER", mWho);	// 盤點											
									value.put("USERNAME", "");
									value.put("SUPPLY", iSUPPLY);
									value.put("FORMDATE", LIMITD[1]);	// 進貨日期
									value.put("FORMNO", mFormno);				
									value.put("CREATEDATETIME",CDT);
									value.put("ISCONFIRM","Y");
									value.put("EMPID","PAN");	// 作業人員編號
									value.put("EMPNAME","盤進");	// 作業人員名稱
											

									value.put("TRADETYPE","1");   
									// 商品資料
									
									value.put("SOURCENO", iSOURCENO);
									value.put("GOODSNO", iGOODSNO);
									value.put("GOODSTYPE", iTYPE);
									value.put("GOODSNAME", iGOODSNAME);	
						
									value.put("UNIT2", iCOLORNO);	// 編號
		
									double aCost=0;
									double aMoney=0;
									
											
									
									value.put("UNIT10", Utilis.toInt(FIELDB[4]));
									value.put("UNIT20",   0  );
									value.put("UNIT30",   0  );	

									aCost=Utilis.toInt(FIELDB[4]) *iP1;
									// Here money uses cost price P1 instead of the row's unit
									// price. Count 2, P1 300, discount 90 gives 2 × 300 × 90 / 100
									// = 540.
									aMoney=Utilis.toInt(FIELDB[4]) *iP1 *cursorx.getDouble(2)/100;
									if    (Utilis.toInt(FIELDB[4])<0){
										tTotm=tTotm+Utilis.toInt(FIELDB[4]);			
									}
									else {						
										tTotp=tTotp+Utilis.toInt(FIELDB[4]);									
									}									
									value.put("HANDNO","+1");										
									value.put("UNIT", 0);	// 廠牌
									value.put("UNIT40",   0);	



									value.put("P0", Double.valueOf(iP0));
									value.put("P1", Double.valueOf(iP1));
									value.put("P2", Double.valueOf(iP2));
									value.put("P3", Double.valueOf(iP3));
									value.put("P4", Double.valueOf(iP4));
									value.put("P5", Double.valueOf(iP5));

									value.put("ORDDATE","" );
									value.put("FINEDATE","");
									value.put("RATE", Double.valueOf(iBILLRATE));							
									value.put("COLORS",iCOLOR);
									value.put("SIZES",iSIZE);	
									value.put("PIC",iPIC);	
									
									value.put("SEASON",iSEASON);	
									value.put("BATCH",iBATCH);						
									value.put("COUNTRY", iCOUNTRY);   
									value.put("YEAR", iYEAR);   						
									tExtPrice=tExtPrice+cursorx.getDouble(3);       // DISMONEY 小記
									value.put("GOODSNOS", cursorx.getString(0) + "-" + FIELDB[0] + "-"+  FIELDB[2]);  // 25123512-256-s		
									 
		
									value.put("COLOR", FIELDB[0]);  
									value.put("SIZE", FIELDB[2]);		
									value.put("UNIT1", FIELDB[1]);   // 非價格，是轉入轉出的型態編號
									
									
									
									value.put("RATEPRICE",0);		 // 是價格
									value.put("UNITPRICE",cursorx.getString(1));
									value.put("DISCOUNT",cursorx.getString(2));
									value.put("ACOST",aCost);
									value.put("SUBPRICE",aMoney);
									value.put("REALSUM",0);		     // 銷售需要      	
									tMoney=tMoney+aMoney;					
									tCost=tCost+aCost;				
									sReturn=db.insert("qitems",null,value);													
						        
							}  // 要看每一筆, FIELDB.length多次	
					 		
					 	}  // FIELDA  多筆資料	的for迴圈
					}   // if getCount 		
					 cs.close(); 
					 cursorx.moveToNext();
				}  // 明細的迴圈				

				
				if (tMoney!=0 || tCost!=0  || tTot!=0 ) {
					if (sReturn>=0) {
				 		value = new ContentValues();
						value.put("TR",  "10");
						value.put("QKIND", "10");
						
						value.put("ID", "10");

						value.put("DEPTNO", deptStr[5]);	 // iSupply
						value.put("USER", mWho);	// 盤點
											

						value.put("USERNAME", "");
						
						value.put("FORMDATE", LIMITD[1]);	// 進貨日期
						value.put("FORMNO", mFormno);
						value.put("HANDNO","+"+tTotp + "-" + tTotm);		
						value.put("CREATEDATETIME",CDT);
						
						value.put("ISCONFIRM","Y");           // 這邊的確認是 進貨表
						value.put("ISCHECK","N");
						
						value.put("EMPID","PAN");	// 作業人員編號
						value.put("EMPNAME","盤進");	// 作業人員名稱
						value.put("TRADETYPE", ""+nTradetype);    
						value.put("ATOT", tTotp+tTotm);				
						value.put("ASUM", tMoney);   
						value.put("BSUM", tMoney);

						value.put("COSTS", Double.valueOf(tCost));
						value.put("CASH", 0);   // CASH
						value.put("CARD", 0);
						value.put("ORDCASH", 0);   // CASH
						value.put("ORDCARD", 0);					
						value.put("TURESUM",0);
			
						value.put("DISMONEY", tExtPrice);	// 小記總合
						value.put("BANKNO","1");	// 銀行ID
						value.put("BANKNAME",deptStr[0]+deptStr[1]);	// 銀行名稱
						sReturn=db.insert("qhead",null,value);	
						Toast.makeText(this,mWho +" 盤點表已成功過帳!! " , Toast.LENGTH_SHORT).show();
					}							
				}		
			}
			// 將盤點的記錄改成已盤點，DEPTSNO改成盤點的單號，但是沒在明細表放進貨的單號
			mdb.execSQL("update qpandn set PNDNSTATE='2',DEPTSNO=?,CDT=? where USER=? and PNDNFKIND=" + nDept +" and PNDNADAY=?",
					new Object[] { String.valueOf(mFormno), DateUtil.getSystemTime().substring(2,14), String.valueOf(mWho), LIMITD[1] });
		}      
		myDialog.dismiss();
		//Close your database here
		db.close(); 
		mdb.close(); 
		cursorx.close();
		return sReturn;		
	}	   

	/**
	 * Row passed into SaveinQQ. Only iName is read there, and its second "~" part is the form
	 * date. As a non-static inner class, it needs an enclosing QpandnFF instance.
	 */
	public class RepData {
		public int iSort;	
		public String iName;
		public String iNumber;
		public String iImpo;
		public String iPic;
		public String iGoods;	
		public String iMoney;
		public String iUnit2;
		public String iCompany;
		public String iCountry;
		public String iFormdate;			
	}	
}
