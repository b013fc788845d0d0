package com.zenlelio.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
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
	ReportAdapter mAdapter = null;
	private String[] importStr = Utilis.getIni(this, "SYS", "IMPORT", 9).split("!&!"); // 資料匯入
	String[] compStr = Utilis.getIni(this, "USER", "COMPANY", 9).split("!&!");
	int of_line = Utilis.toInt(importStr[2]);
	String uriAPI2 = clouds+"qpandn_report.php"; //參數接收 PHP
	StringBuffer sPrintB = new StringBuffer();
	int nDept = 1,nState=0;
	String mDBPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "zenlelio/data/20123/qmtrio.sdb";
	String SD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
	String myFilePath = SD_PATH + pathName + "/qpandnf_01.csv"; 
	String Ldate="2012-03-14", Ddate = null, mWho = null;
	Handler mHandlerQpandnfReport;
	
	//盤點彙總列表: 雲端或本機 sdb 載入 mAdapter
	private void getGroupData(Context context, String aWho, int xState, String condition, String conditionValue) {
		if(mAdapter.mList!=null) {
			mAdapter.mList.clear();
		}
			
		if (Utilis.haveInternet(this) && of_line !=0 && xState == 2) {//有連線線上 cloud 
			goCloud(5);
			
		}else {
			StringBuffer mSQL = new StringBuffer();
			String[] whoArgs = null;
			mSQL.append("select USER,USERNAME,PNDNADAY,PNDNBDAY,")
				.append("ASTKN,ASTKM,ASTN,ASTM,APANN,APANM,ADEFN,ADEFM,EXPRICE,APIN,DEPTSNO")
				.append(" from qpandn where ");
				mSQL.append("ID=3 and PNDNFKIND="+nDept+" and PNDNSTATE="+xState);
				if (xState != 2) {
					if (aWho.length()> 0 && nState==0) { //查詢特定廠商
						mSQL.append(" and USER=?");
						whoArgs = new String[]{String.valueOf(mWho)};
					}
					mSQL.append(" order by USER,USERNAME,PNDNADAY,PNDNBDAY"); 
				}else {
					mSQL.append(" and USER in (select distinct USER from `qpandn` group by USER having (PNDNADAY=MAX(PNDNADAY)))");
					mSQL.append(" order by USER,USERNAME,PNDNADAY,PNDNBDAY"); 
				}
				
			File fileQmtrio;
			fileQmtrio = new File(mDBPath);
			String[] ss = null;
		    SQLiteDatabase mdb= SQLiteDatabase.openOrCreateDatabase(fileQmtrio, null);
			SQLiteDatabase db = Utilis.getDB(this);
			
			Cursor csm, cs;
			csm = mdb.rawQuery(mSQL.toString(),whoArgs);

			Toast.makeText(this, mWho +"_State_"+ xState +"_"+csm.getCount()+"盤點表_nDept"+nDept, Toast.LENGTH_SHORT).show();

			if(csm.getCount() > 0) {
				csm.moveToFirst();
		
				for(int xx=0; xx < csm.getCount(); xx++) {
					RepDataPan data = new RepDataPan();
					data.iPic = SD_PATH + File.separator + "zenlelio/para/04.jpg"; //預設圖
					ss = new String[]{String.valueOf(csm.getString(0))};
					if (nDept ==2) {//從供應商取得圖片
						cs = db.rawQuery("select PIC from qfact where FACTNO=?", ss);
					}else {//從客戶取得圖片
						cs = db.rawQuery("select PIC from qcust where CUSTNO=?", ss);
					}
					if(cs.getCount() > 0 ){
						cs.moveToFirst();
						data.iPic = cs.getString(0);
					}
					cs.close();
					
					data.iGoods = csm.getString(0)+ "/" + csm.getString(1);
					data.iName = csm.getString(3)+ "~" + csm.getString(2);
					data.iNumber ="補價:"+ csm.getDouble(12);
					data.iCountry ="本銷:"+ csm.getString(6) +"/"+ csm.getDouble(7);
					data.iImpo ="應盤"+ csm.getString(4) +"/"+ csm.getDouble(5);
					if(csm.getInt(13) !=0) {  //暫盤存量
						data.iMoney = "暫盤:"+ csm.getString(13) +"/已盤:"+ csm.getString(8);
					}else {
						data.iMoney = "已盤:"+ csm.getString(8) +"/"+ csm.getDouble(9);
					}
					data.iCompany = "盤差:"+ csm.getString(10) +"/"+ csm.getDouble(11);
					data.iFormdate = csm.getString(0);
					data.iFormno = csm.getString(14);
					mAdapter.mList.add(data); //使用自訂的listview
					csm.moveToNext();
				}//for(xx
			}//if(csm
			db.close();
			mdb.close();
			csm.close();
		}
	}

	
	//指定廠商盤點清冊: mode 0 畫面呈現, 1/2 csv 送出 (2 且有連線時由雲端產生)
	private void reportPanDetail(Context context, String aWho, int mode) { //
		File fileQmtrio;
		fileQmtrio = new File(mDBPath);
				    			
		StringBuffer mSQL = new StringBuffer();
		String SQLMAIN="", SQLDETAIL="";
		int totItems = 0;
		String qkindStr = "",BufTitle="";
		
		//盤點彙總
		mSQL.append("select USERNAME,LASTSTKN,LASTSTKM,AINN,AINM,ASTKN,ASTKM,ASTN,ASTM,ADEFN,ADEFM,APANN,APANM from qpandn where USER='"+mWho+"' and PNDNADAY='"+ Ddate +"'");   //指定的前後期 
		mSQL.append(" and PNDNFKIND=" + nDept + " and ID=3"); //進銷存檔頭
		SQLMAIN = mSQL.toString();
		
		//盤點明細
		mSQL.delete(0, mSQL.toString().length()); //重設
		mSQL.append("select GOODSNO,GOODSNAME,DATA,UNITPRICE,DISCOUNT from qpandn where USER='"+mWho+"' and PNDNADAY='"+ Ddate +"'");   //指定的前後期 
		mSQL.append(" and PNDNFKIND=" + nDept + " and ID<>3 order by GOODSNO"); //進銷存檔身
		SQLDETAIL = mSQL.toString();
		
		if (!Utilis.haveInternet(this) || of_line ==0 || mode != 2){//無連線資訊非上雲,LOCAL SDB
			SQLiteDatabase mdb= SQLiteDatabase.openOrCreateDatabase(fileQmtrio, null);
			Cursor csm;
			
			csm = mdb.rawQuery(SQLMAIN, null);
			
			if(csm.getCount() > 0) { //已盤點資料
				String aData[],dataD[],sepa = ";SSSS\r\n";
				String Goodss;
				sPrintB = new StringBuffer();

				csm.moveToFirst();

				//--- 合計-------------------------------------
				String aWhoName = csm.getString(csm.getColumnIndex("USERNAME"));
				int aLastStkN = csm.getInt(csm.getColumnIndex("LASTSTKN"));
				Double aLastStkM = csm.getDouble(csm.getColumnIndex("LASTSTKM"));
				int aAinN = csm.getInt(csm.getColumnIndex("AINN"));
				Double aAinM = csm.getDouble(csm.getColumnIndex("AINM"));
				int aAstkN = csm.getInt(csm.getColumnIndex("ASTKN"));
				Double aAstkM = csm.getDouble(csm.getColumnIndex("ASTKM"));
				int aAstN = csm.getInt(csm.getColumnIndex("ASTN"));
				Double aAstM = csm.getDouble(csm.getColumnIndex("ASTM"));
				int aAdefN = csm.getInt(csm.getColumnIndex("ADEFN")) * -1;
				Double aAdefM = csm.getDouble(csm.getColumnIndex("ADEFM")) * -1;  //盤差金額取負
				int aApanN = csm.getInt(csm.getColumnIndex("APANN"));
				Double aApanM = csm.getDouble(csm.getColumnIndex("APANM"));
				
				qkindStr = mWho +"/"+ aWhoName +"  自上期盤點:"+ Ldate + "後 到"+ Ddate +" 盤點清冊 ";
				BufTitle = aLastStkN + ";"+ aLastStkM +";"+ aAinN +";"+ aAinM +";"+ aAstN +";"+ aAstM +";"+ aAstkN +";"+ aAstkM; //合計
				//--- 合計-------------------------------------

				Cursor cs = mdb.rawQuery(SQLDETAIL, null);

				if(cs.getCount() > 0) {
					if (mode == 0) { //以 MkqrSt 畫面呈現
						while(cs.moveToNext()) {  // 同 qpandn row 不同顏色/編號 一對多
							aData = cs.getString(cs.getColumnIndex("DATA")).split("，");
							for(int ii=0; ii< aData.length; ii++) {
								if (aData[ii].length() > 10) {
								dataD = aData[ii].split(",");
										if(Utilis.toInt(dataD[6]) != 0) { //盤存 dataD[6] 非0才列印
											Goodss = cs.getString(cs.getColumnIndex("GOODSNO"))+"-"+ dataD[0]+"-"+ dataD[2];
											totItems++;
											sPrintB.append("["+ dataD[1]+"] "+ Goodss+";").append(dataD[6]+";").append(cs.getString(cs.getColumnIndex("UNITPRICE"))+";");
											if( Utilis.toInt(cs.getString(cs.getColumnIndex("DISCOUNT"))) == 100) {
												sPrintB.append(sepa);     //無折扣不顯示
											}else {
												sPrintB.append(Utilis.toInt(cs.getString(cs.getColumnIndex("DISCOUNT")))+sepa); //折扣數	
											}
										} //if(dataD
								} //if(item
							}//for(int ii
						}//while(cs
					}else if (mode ==1 || mode ==2) { //====== 以 csv 方式送出
						 
						 sPrintB.append(mWho +"/"+ aWhoName +",自上期盤點:"+ Ldate + "後,,,,,到"+ Ddate +",為止的盤點清冊,\r\n");
						 sPrintB.append("[顏色] 貨品編號,貨品名稱,應存,盤存,單價,折數,,[顏色] 貨品編號,貨品名稱,應存,盤存,單價,折數,\r\n");
						 
						 while(cs.moveToNext()) {  // 同 qpandn row 不同顏色/編號 一對多
							 aData = cs.getString(cs.getColumnIndex("DATA")).split("，");
							 
							 for(int ii=0; ii< aData.length; ii++) {
								 if (aData[ii].length() > 10) {
								
								 dataD = aData[ii].split(",");
										 if(Utilis.toInt(dataD[6]) != 0) { //盤存 dataD[6] 非0才列印
											 Goodss = cs.getString(cs.getColumnIndex("GOODSNO"))+"-"+ dataD[0]+"-"+ dataD[2];
											 totItems++;
											 sPrintB.append("["+ dataD[1]+"] "+ Goodss+",").append(cs.getString(cs.getColumnIndex("GOODSNAME"))+",").append(dataD[6] +",");
											 if (mode ==2) { //本期盤存
												 sPrintB.append(dataD[4] +",");
											 }else{
												 sPrintB.append(",");
								    		 }
											 sPrintB.append(cs.getString(cs.getColumnIndex("UNITPRICE"))+",");
											 sPrintB.append(Utilis.toInt(cs.getString(cs.getColumnIndex("DISCOUNT"))) + ",,");
											 if( totItems % 2 == 0) { //每行兩筆
												 sPrintB.append("\r\n");
											 }
										 } //if(dataD
								 } //if(item
							 }//for(int ii
						 }
						 sPrintB.append("\r\n");
						 sPrintB.append("\r\n");
						 sPrintB.append("\r\n");
						 sPrintB.append("上期盤存量,"+ aLastStkN +",,,,,,上期盤存小計,"+ aLastStkM+",\r\n");
						 sPrintB.append("本期進退量,"+ aAinN +",,,,,,本期進退小計,"+ aAinM+",\r\n");
						 sPrintB.append("本期已銷量,"+ aAstN +",,,,,,本期已銷小計,"+ aAstM+",\r\n");
						 sPrintB.append("本期應盤量,"+ aAstkN +",,,,,,本期應盤小計,"+ aAstkM+",\r\n");
						 sPrintB.append("本期盤差量,"+ aAdefN +",,,,,,本期盤差小計,"+ aAdefM+",\r\n");
						 sPrintB.append("本期盤存量,"+ aApanN +",,,,,,本期盤存小計,"+ aApanM+",\r\n");
						 sPrintB.append("\r\n");
						 sPrintB.append("本期結算量,"+ (aAstN + aAdefN) +",,,,,,本期盤差小計,"+ (aAstM + aAdefM) +",\r\n"); 
					 }
				}//if cs
				cs.close();
			} //csm
			csm.close();
			mdb.close();
		} else { //上雲: 將查詢參數送至伺服器
			String theFile = "/wamp/www/" + importStr[1] + "/IMPORT/20123/AA0_" + mWho + "_pandnfreport.csv";
			SQLDETAIL = "SELECT `GOODSNO`,`GOODSNAME`,`DATA`,`UNITPRICE`,`DISCOUNT`  into outfile '" + theFile
					+ "' fields terminated by ';' lines terminated by '\r\n' FROM `qpandn` where `USER`='" + mWho
					+ "' and `PNDNADAY`='" + Ddate + "'  and `PNDNFKIND`=" + nDept + " and `ID`<>3 order by `GOODSNO`";
			StringBuffer bfstr = new StringBuffer();  //欄位值
			StringBuffer bfstrF = new StringBuffer(); //欄位名稱
			bfstr.append(importStr[1]).append("@#@");
			bfstrF.append("UID").append("@#@");
			bfstr.append(mWho).append("@#@");
			bfstrF.append("USER").append("@#@");
			bfstr.append(Ddate).append("@#@");
			bfstrF.append("PNDNADAY").append("@#@");
			bfstr.append(nDept).append("@#@");
			bfstrF.append("PNDNFKIND").append("@#@");
			bfstr.append(SQLMAIN).append("@#@");
			bfstrF.append("SQLMAIN").append("@#@");
			bfstr.append(SQLDETAIL);
			bfstrF.append("SQLDETAIL");
			String[] fields = bfstr.toString().split("@#@");
			String[] fieldFs = bfstrF.toString().split("@#@");
			new Thread() {
				@Override
				public void run() {
					try {
						HttpPost httpRequest = new HttpPost(uriAPI2);
						Log.i("DOWNLOAD_2", "取得上存的數據" + uriAPI2);
						List<NameValuePair> params = new ArrayList<>();
						for (int x = 0; x < fields.length; x++) {
							params.add(new BasicNameValuePair(fieldFs[x], fields[x]));
						}
						try {
							httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
							HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
							if (httpResponse.getStatusLine().getStatusCode() == 200) {
								String strResult = EntityUtils.toString(httpResponse.getEntity());
								mHandlerQpandnfReport.obtainMessage(1, strResult).sendToTarget(); //交由 Handler 處理回傳
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
		if(totItems > 0) { //印出資料
			if (mode == 0) {
				Intent intent = new Intent();
				intent.putExtra("SERCH", compStr[0]);             //編號
				intent.putExtra("QKIND", qkindStr); 
				intent.putExtra("MODE", 13);             //功能選項 for 盤點
				intent.putExtra("DEPTNO", compStr[0]);             //公司別
				intent.putExtra("BUFSTR", sPrintB.toString());                  //每行各欄明細
				intent.putExtra("BUFTITLE", BufTitle);                     //合計
				intent.putExtra("STARTDAY", Ldate);           //開始日期
				intent.putExtra("ENDDAY", Ddate);               //結束日期
				intent.setClass(this,MkqrSt.class);
				startActivity(intent);
			
			} else {   //寫出 csv 檔後分享
				try {
					Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(myFilePath), "UTF-8"));

					try {
						out.write(sPrintB.toString());
					} finally {
						out.close();
					}
				} catch (Exception e) {
				}
				Intent send = new Intent(Intent.ACTION_SEND);
				send.setType("image/jpeg");
				Uri U = FileProvider.getUriForFile(this, this.getApplicationContext().getPackageName() + ".provider",new File(myFilePath));
				String uriText = "https://www.google.com/cloudprint/addpublicprinter.html?printerid=PRINTER_ID&key=PRINTER_KEY";
				send.putExtra(Intent.ACTION_SENDTO, uriText);
				send.putExtra(Intent.EXTRA_STREAM, U);
				startActivity(Intent.createChooser(send, uriText));
			}
		}
	
	}//reportPanDetail()
	
	//包裝資料物件 class
	public class RepDataPan {
		public String iPic;
        public String iGoods;
        public String iName;
        public String iNumber;
        public String iCountry;
        public String iImpo;
        public String iMoney;
        public String iCompany; 
        public String iFormdate;
        public String iFormno;
        public String iUnit2;
        public int iSort; 
	}
}
