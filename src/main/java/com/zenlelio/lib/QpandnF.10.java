package com.zenlelio.lib;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class QpandnF extends Activity {
	
	/**
	 * The value is split on "!&!". Piece 1 is sent as UID and piece 2 is parsed into of_line, so
	 * it must have at least three pieces.
	 */
	private String[] importStr= Utilis.getIni(this, "SYS","IMPORT",9).split("!&!");
	/**
	 * 0 means offline: heads are deleted outright and no upload is attempted. Any other value uses
	 * the cloud path when online.
	 */
	int of_line=Utilis.toInt(importStr[2]); 
	
	String uriAPI1 = clouds+"qpandngetdat.php";
	String bankn = deptStr[0] + deptStr[1];
	int nDept = 1;
	int nTradetype=5;
	int nDiscount=100;
	String mDBPath = Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"zenlelio/data/20123/qmtrio.sdb";
	
	/**
	 * This date is a sentinel. While Ldate still equals it, the opening stock in qmtrs is not
	 * rebuilt.
	 */
	String Ldate = "2012-03-14";
	String Ddate = null;	
	String mWho = null;    
	
	Handler mHandlerQpandnf;
	
	private void startIniDb(Context context) {
		SQLiteDatabase db_chk=SQLiteDatabase.openOrCreateDatabase(new File(mDBPath),null);
		String SQL_INI = "\tCREATE TABLE  IF NOT EXISTS zpandn ("+
				   "\t    XID        int,"+
				   "\t    GOODSNO        VARCHAR( 20 ),"+
				   "\t    GOODSNAME      VARCHAR( 20 ),"+
				   "\t    P1             DOUBLE,"+
				   "\t    P2             DOUBLE,"+
				   "\t    P3             DOUBLE,"+
				   "\t    P4             DOUBLE,"+
				   "\t    P5             DOUBLE,"+
				   "\t    PIC            TEXT( 128 ),"+
				   "\t    COLORNO   VARCHAR( 8 ),"+
				   "\t    COLOR          VARCHAR( 8 ),"+
				   "\t    SIZE               VARCHAR( 6 ),"+
				   "\t    UNIT10         DOUBLE,"+
				   "\t    UNIT20         DOUBLE,"+
				   "\t    UNIT21         DOUBLE,"+
				   "\t    UNIT34         DOUBLE"+			   
				   "\t); ";
		db_chk.execSQL(SQL_INI);
		
		// Only zpandn is created above, so qmtrs must already exist in this file.
		SQL_INI = "create index IF NOT EXISTS qmtrsG on qmtrs (GOODSNO)";
		db_chk.execSQL(SQL_INI);

		// Both work tables are emptied first so each run starts from scratch.
		Cursor cs=db_chk.rawQuery("select distinct XID from zpandn",null);
		if (cs.getCount()>0) {db_chk.execSQL("delete from zpandn");}
	
		cs=db_chk.rawQuery("select distinct ID from qmtrs",null);
		if (cs.getCount()>0) {db_chk.execSQL("delete from qmtrs");}
		
		cs.close();	
		db_chk.close();
				
		// Online and not offline: the server computes the result through mode 1. Otherwise it is
		// computed locally from the year database.
		if (Utilis.haveInternet(this) && of_line!=0){
			  goCloud(1);
		}else{
		     
			  File fileQmtrio = new File(mDBPath);   	
			  SQLiteDatabase pdb=SQLiteDatabase.openOrCreateDatabase(fileQmtrio,null);

			  // This shadows the field. YEAR item 4 is appended with no separator, so it must
			  // carry its own leading one.
			  String mDBPath = Environment.getExternalStorageDirectory().getAbsolutePath()+ Utilis.getIni(this, "SYS","YEAR",4);			
			  
			  pdb.execSQL("attach database ? as cwdb",new String[]{mDBPath});
			  //先算日報表 再算盤存
			  String SQL="insert into zpandn (XID,GOODSNO,GOODSNAME,P1,P2,P3,P4,P5,PIC,COLORNO,COLOR,"
			      +"SIZE,UNIT10,UNIT20,UNIT21,UNIT34) "
			      +"select 0,a.GOODSNO,max(a.GOODSNAME),max(a.P1),max(a.P2),min(a.P3),max(a.P4),min(a.P5),"
		          +"max(a.PIC),a.COLOR,a.UNIT1,a.SIZE,sum(a.UNIT10),sum(a.UNIT20),0,sum(a.UNIT30+a.UNIT40)"
			      +" from cwdb.qitems as a";
			  // mWho binds to the first placeholder. The window excludes Ldate and includes Ddate.
			  if      (nDept==2){SQL += " where a.SUPPLY=? and a.QKIND<>'21' and a.ISCONFIRM='Y'";}
		      else if (nDept==1){SQL += " where a.DEPTNO=? and a.QKIND<>'20'   and a.ISCONFIRM='Y'";}
			  else                {SQL += " where a.DEPTNO=? and a.QKIND<>'21' and a.ISCONFIRM='Y'";}            
			  SQL += " and a.FORMDATE>? and a.FORMDATE<=? group by a.GOODSNO,a.COLOR,a.UNIT1,a.SIZE "; 	
			  // String.valueOf turns a null mWho or Ddate into the text "null".
			  pdb.execSQL(SQL,new Object[]{String.valueOf(mWho),String.valueOf(Ldate),String.valueOf(Ddate)});
			  SystemClock.sleep(1000);
			  //業務 未出貨   
		      if (nDept==1){
			     // Unshipped sales rows set only UNIT21. The same goods key can therefore have two
			     // rows in zpandn.
			     SQL= "insert into zpandn (XID,GOODSNO,GOODSNAME,P1,P2,P3,P4,P5,PIC,COLORNO,COLOR,"
				     +"SIZE,UNIT10,UNIT20,UNIT21,UNIT34) "
				     +"select 0,a.GOODSNO,max(a.GOODSNAME),max(a.P1),max(a.P2),min(a.P3),max(a.P4),min(a.P5),"
			         +"max(a.PIC),a.COLOR,a.UNIT1,a.SIZE,0,0,sum(a.UNIT20),0"
			         +" from cwdb.qitems as a where a.USER =? and (a.QKIND='20' or a.QKIND='21')" 
				     +"  and a.ISCONFIRM='Y' and a.FORMDATE>? and a.FORMDATE<=? group by a.GOODSNO,a.COLOR,a.UNIT1,a.SIZE"; 
			     pdb.execSQL(SQL,new Object[]{String.valueOf(mWho),String.valueOf(Ldate),String.valueOf(Ddate)});  	
		      }
			  
		      if (!Ldate.equalsIgnoreCase("2012-03-14")) {
			      SQL = "insert into qmtrs (GOODSNO,ID) "
				     +"select a.GOODSNOS,sum(a.UNIT10)-sum(a.UNIT20)-sum(a.UNIT30)-sum(a.UNIT40) from cwdb.qitems as a";
				  if      (nDept==2){SQL += " where a.SUPPLY=? and a.QKIND<>'21' and a.ISCONFIRM='Y'";}
				  else if (nDept==1){SQL += " where a.DEPTNO=? and a.ISCONFIRM='Y'";} 
				  else                {SQL += " where a.DEPTNO=? and a.QKIND<>'21' and a.ISCONFIRM='Y'";}          
				  SQL += " and a.FORMDATE<=? group by a.GOODSNOS "; 	
				  pdb.execSQL(SQL,new Object[]{String.valueOf(mWho),String.valueOf(Ldate)});
				  SystemClock.sleep(1000);
				  //業務 未出貨              
				  if (nDept==1){
					 // This adds a second row per GOODSNOS, so readers must sum qmtrs by goods.
					 SQL= "insert into qmtrs (GOODSNO,ID) "
					     +"select a.GOODSNOS,sum(a.UNIT20) from cwdb.qitems as a where a.USER =? and (a.QKIND='20' or a.QKIND='21')" 
						 +"  and a.ISCONFIRM='Y' and a.FORMDATE<=? group by a.GOODSNOS"; 
					 pdb.execSQL(SQL,new Object[]{String.valueOf(mWho),String.valueOf(Ldate)});  	
				  }
			  }
					 
			  pdb.close();
			  getStart();
		}		
		
	}
	
	
	private void goDelQhead(String Formno){
		 
		SQLiteDatabase db = Utilis.getDB(this); 		
		// Items are always removed, even when no matching head exists.
		db.execSQL("delete from qitems where FORMNO=? and EMPID='PAN'",new Object[]{String.valueOf(Formno)});		

		Cursor csH=db.rawQuery("select TR,QKIND from qhead where FORMNO=? and EMPID='PAN'",new String[]{String.valueOf(Formno)});
		if (csH.getCount()>0){
			csH.moveToFirst();
			String delKind=csH.getString(1);
			if (of_line==0){
			   db.execSQL("delete from qhead where FORMNO=? and EMPID='PAN'",new Object[]{String.valueOf(Formno)});
			   Toast.makeText(this, "刪除資料成功", 0).show();
			}else{
			   // The head is kept as a Y2 record, and its QKIND becomes the first character plus
			   // "2" ("30" gives "32"). QKIND must be non-empty and the system time at least 14
			   // characters long.
			   db.execSQL("update qhead set TR='Y2',ID='1008',QKIND=?"
					  		+ ", CREATEDATETIME=?"
					  		+ ",ISCONFIRM='N',ISCHECK='N',"
					  		+ "BANKNAME=? where FORMNO=? and EMPID='PAN'",
					  		new Object[]{delKind.substring(0,1)+"2", DateUtil.getSystemTime().substring(2,14), bankn, String.valueOf(Formno)});
               if (Utilis.haveInternet(this)){  //刪除
            	   // Only mode 1 pushes at once. Other online modes leave the Y2 row in place.
            	   if (of_line==1){
            		  DBCloud.aa1_aa0_update_HI(this);  
            	   }
               }			   
			   Toast.makeText(this, "刪除資料且製作Y2成功", 0).show();
			}		
		}
		csH.close();
		db.close();
							
	}
	
	private void goCloud(final int nMode){					
		
		StringBuffer bfstr = new StringBuffer();
		StringBuffer bfstrF = new StringBuffer();
		
		bfstr.append(importStr[1]).append(";"); bfstrF.append("UID").append(";");     //上傳目標
		bfstr.append(mWho).append(";");   bfstrF.append("WHO").append(";");     //業務代號
		bfstr.append(bankn).append(";");   bfstrF.append("MDEPT").append(";");        //登入時BANKNAME字串
		bfstr.append(nDept).append(";");   bfstrF.append("NDEPT").append(";");    //登入時DEPT
		bfstr.append(Ldate).append(";");   bfstrF.append("LDATE").append(";");    //盤存到的日期
		bfstr.append(Ddate).append(";");   bfstrF.append("DDATE").append(";");    //盤存的日期
		bfstr.append(nMode).append(";");   bfstrF.append("MODE").append(";");          //讀方式
		bfstr.append(nTradetype).append(";");   bfstrF.append("TRADETYPE").append(";");  //tradetype
		bfstr.append(nDiscount).append(";");   bfstrF.append("DISCOUNT").append(";");        //discount
		bfstr.append(Utilis.getIni(this, "SYS","YEAR",1) + Utilis.getIni(this, "SYS","YEAR",2));    bfstrF.append("QYEARS");
		// Names and values are paired by position. A value containing ';' shifts the pairs and can
		// overrun fieldFs.
		final String[] fields=bfstr.toString().split(";");
		final String[] fieldFs=bfstrF.toString().split(";");

		// The request runs off the UI thread. Only a 200 reply posts message 1, and failures post
		// nothing. mHandlerQpandnf must be set before the reply arrives.
		new Thread(){ 		    	 			
			@Override
			public void run(){
			     try {
							HttpPost httpRequest=new HttpPost(uriAPI1);
							Log.i("DOWNLOAD_2", "取得上存的數據"+uriAPI1);
							List<NameValuePair> params=new ArrayList<NameValuePair>();	
							
							for (int x = 0; x < fields.length; x++) {  
								  params.add(new BasicNameValuePair(fieldFs[x],fields[x]));
							}
							   							  
						    try {
							     httpRequest.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
							     HttpResponse httpResponse=new DefaultHttpClient().execute(httpRequest);   //連接服務器
							   
							     if (httpResponse.getStatusLine().getStatusCode()==200){
								     String strResult=EntityUtils.toString(httpResponse.getEntity());//取得返回值
								     mHandlerQpandnf.obtainMessage(1,strResult).sendToTarget();												
							     }												
						    } catch(Exception e) {
								e.printStackTrace();
						    } 							
				   } catch(Exception e) {
					    e.printStackTrace();
				   }
			}
		}.start(); 	
	}

}
