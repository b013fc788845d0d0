package com.zenlelio.lib;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;
import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class MkqrSt extends Activity {
	
	private String[] tradeStr;
	
	Paint mPaintT5 , mPaintT7 ;
	public Bitmap vBitmap = Bitmap.createBitmap(1200, 1600, Bitmap.Config.RGB_565);
	public Canvas vBitmapCanvas = new Canvas(vBitmap);
	
	String uriAPI = null;
	

	DecimalFormat df = new DecimalFormat();

	String mKind = null;
	String mDept = "";
	
	private double allSum = 0;

	// column x positions of the report
	int[] xx = {50, 210, 320, 430, 520, 640, 760, 865, 970, 1075, 1180, 1285, 1390, 1495, 1595, 0, 0};
	int stdX = -10;
	int stdY = 50;
	int locX = 120;
	int locY = 45;
	// current row on the page
	int max = 0;
	// rows per page
	int mmax = 15;
	int PageT = 0;
	String mSerch = null;

	private void printAday(int xMode)
	{
		vBitmap = Bitmap.createBitmap(1650, 1200, Bitmap.Config.RGB_565);
		vBitmapCanvas = new Canvas(vBitmap);
		mmax = 20;
		xx[0]=610 ;
		xx[1]=750;
		xx[2]=840;
		xx[3]=940;
		xx[4]=1080;
		xx[5]=1260;
		xx[6]=1390;
		xx[7]=1520;
		xx[8]=1650;
		
		StringBuffer mBuf = new StringBuffer();
		if(mSerch!=null && mSerch.length()>0){
			mSerch = mSerch.replace("/", "-") ;
			String SQL_ALLSUM = "select round(sum(BSUM)-(sum(CASH)+sum(CARD)+sum(ORDCASH)+sum(ORDCARD)+sum(ATM))) from qhead where QKIND='"+ mKind + "' " ;
			int ORS = Utilis.toInt(Utilis.getIni(this, "SYS", "DEPT_SEND", 6));
			String SQL_ALLSUM1;
			if(ORS==2){SQL_ALLSUM1 = SQL_ALLSUM + " and ISCONFIRM='Y' and ISCHECK='N'"; }
			else {  SQL_ALLSUM1 = SQL_ALLSUM + " and (ISCONFIRM='Y' or (ISCHECK='Y' and ISCONFIRM='N'))"; }		
			if(mDept.length()>0) SQL_ALLSUM1 = SQL_ALLSUM1 + " and DEPTNO='" + mDept + "'" ;
			
			
			String SQL_TODAY_TOTAL = "select round(sum(TURESUM)),round(sum(BSUM)),round(sum(BSUM-TURESUM-TRCASH)),round(sum(DISMONEY)),sum(CASH),sum(CARD),sum(ATM),sum(TRCASH),sum(ATOT),sum(ORDCASH),sum(ORDCARD)";
			SQL_TODAY_TOTAL = SQL_TODAY_TOTAL + " from qhead where (((FORMDATE= '"+mSerch+"' or FINEDATE = '"+mSerch+"') and ISCONFIRM='Y' ) or (ORDDATE= '"+mSerch+"' and ISCHECK='Y' )) and QKIND ='"+mKind+"'";
			if(mDept.length()>0) SQL_TODAY_TOTAL = SQL_TODAY_TOTAL + " and DEPTNO='" + mDept + "'" ;
			
			String SQL_TODAY_PART = "select PS1,round(sum(BSUM))";
			SQL_TODAY_PART = SQL_TODAY_PART + " from qhead where (((FORMDATE= '"+mSerch+"' or FINEDATE = '"+mSerch+"') and ISCONFIRM='Y' ) or (ORDDATE= '"+mSerch+"' and ISCHECK='Y' )) and QKIND ='"+mKind+"'";
			if(mDept.length()>0) SQL_TODAY_PART = SQL_TODAY_PART + " and DEPTNO='" + mDept + "'" ;
			String SQL_TODAY_PART1= SQL_TODAY_PART + " group by PS1" ;

			mBuf.delete(0, mBuf.toString().length());
			mBuf.append("select FORMNO,USER,USERNAME,EMPNAME,TURESUM,BSUM,BSUM-TURESUM-TRCASH,DISMONEY,CASH,CARD,ATM,TRCASH,PS1,HANDNO,TRADETYPE,ORDCASH,ORDCARD");
			mBuf.append(" from qhead where  (((FORMDATE= '"+mSerch+"' or FINEDATE = '"+mSerch+"') and ISCONFIRM='Y' ) or (ORDDATE= '"+mSerch+"' and ISCHECK='Y' ))");
			
			
			if(mDept.length()>0) mBuf.append(" and DEPTNO='" + mDept + "'") ;
			mBuf.append(" and QKIND ='"+mKind+"' order by FORMNO,CREATEDATETIME");
			String SQL_TODAY = mBuf.toString();
			
			//品號
			//品名
			//件數
			//單價
			//折扣
			//小計
			String SQL_TODAY_QITEMS = "select GOODSNOS,GOODSNAME,UNIT" + mKind.substring(0, 1) + "0,UNITPRICE,DISCOUNT,SUBPRICE from qitems where FORMNO ='mFORMNO' order by CREATEDATETIME desc";
			
			if(xMode!=2) SQL_TODAY_QITEMS="WITHOUT";

			//判斷是否連上伺服器
			if(Utilis.haveInternet(this) && Utilis.toInt(Utilis.getIni(this, "SYS", "IMPORT", 3))==1 && !Utilis.getIni(this, "SYS", "DEPT_SEND", 4).equalsIgnoreCase("0")){

				StringBuffer bfstr = new StringBuffer();
				StringBuffer bfstrF= new StringBuffer();
				
				bfstr.append(Utilis.getIni(this, "SYS", "IMPORT", 2)).append(";");bfstrF.append("UID").append(";");
				
				bfstr.append(SQL_ALLSUM1).append(";");bfstrF.append("SQL_ALLSUM").append(";");
				
				bfstr.append(SQL_TODAY_TOTAL).append(";");bfstrF.append("SQL_TODAY_TOTAL").append(";");
				bfstr.append(SQL_TODAY_PART1).append(";");bfstrF.append("SQL_TODAY_PART").append(";");
				bfstr.append(SQL_TODAY_QITEMS).append(";");bfstrF.append("SQL_TODAY_QITEMS").append(";");
				bfstr.append(""+SQL_TODAY);bfstrF.append("SQL_TODAY");
				
				String[] fields = bfstr.toString().split(";");
				String[] fieldFs = bfstrF.toString().split(";");
				uriAPI = "http://" + Utilis.getIni(this, "SYS", "IMPORT", 1)+ File.separator + Utilis.getIni(this, "SYS", "IMPORT", 2)+ File.separator+  "qrep_today.php";
				
				HttpPost httpRequest = new HttpPost(uriAPI);
				Log.i("DOWNLOAD_2", "呼叫執行緒PHP___到此一遊"+uriAPI);
				List<NameValuePair> params=new ArrayList<NameValuePair>();
				
				for(int x=0;x<fields.length;x++){
					params.add(new BasicNameValuePair(fieldFs[x], fields[x]));
				}	
				
				try
				{	
					httpRequest.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
					HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
					if(httpResponse.getStatusLine().getStatusCode() == 200)
					{				
						// 取得回應字串
						String strResult = EntityUtils.toString(httpResponse.getEntity());
						
						mHandlerQDR_TODAY.obtainMessage(1, strResult).sendToTarget(); 
					}
				}
				catch (Exception e){
					e.printStackTrace();
				}
				
			}
			else
			{
				SQLiteDatabase db=Utilis.getDB(this);
				Cursor allcs = db.rawQuery(SQL_ALLSUM1,null);
				allcs.moveToFirst();
				allSum = allcs.getDouble(0);
				allcs.close();
				makeTitle(xMode);
				Cursor csS = db.rawQuery(SQL_TODAY_TOTAL,null);
				if(csS.getCount()>0)
				{
					csS.moveToFirst();
					for(int y=0; y<=7; y++)
					{
						vBitmapCanvas.drawText("" + df.format(csS.getDouble(y)), stdX + xx[y] + 60 - getNT4(""+df.format(csS.getDouble(y))), stdY + locX - 60, mPaintT7);
					}
					vBitmapCanvas.drawText(csS.getInt(8)+"(件)", stdX + 150, stdY + locX - 60, mPaintT7);
				}
				csS.close();
				
				Cursor cs = db.rawQuery(SQL_TODAY,null);
				if(cs.getCount()>0)
				{

					PageT = Math.round(((cs.getCount()-1) / mmax)+1);
					while (cs.moveToNext())
					{
						vBitmapCanvas.drawText("" + cs.getString(0), stdX + 50, stdY + locX + (max * locY ), mPaintT7);
						vBitmapCanvas.drawText("" + cs.getString(1)+"/"+cs.getString(2), stdX + 230, stdY + locX + (max * locY ), mPaintT7);
						vBitmapCanvas.drawText("" + cs.getString(3), stdX + 460, stdY + locX + (max * locY ), mPaintT7);
						
						for(int y=0; y<=7; y++)
						{
							vBitmapCanvas.drawText("" + df.format(cs.getDouble(y+4)), stdX + xx[y] + 60 - getNT7(""+df.format(cs.getDouble(y+4))), stdY + locX + (max * locY ), mPaintT7);
						}
						
						vBitmapCanvas.drawText("" + cs.getString(12), stdX + 50, stdY + locX + 20 + (max * locY ), mPaintT7);
						vBitmapCanvas.drawText("" + cs.getString(13), stdX + 160, stdY + locX + 20 + (max * locY ), mPaintT7);
						vBitmapCanvas.drawText("" + tradeStr[cs.getInt(14)], stdX + 230, stdY + locX + 20 + (max * locY ), mPaintT7);
						
						vBitmapCanvas.drawRect(stdX + 45, stdY + locX + ((max-1) * locY ) + 24 , stdX + 1600, stdY + locX + (max * locY ) + 24, mPaintT5);
						if(xMode==2)
						{
							String SQL_QITEMS = SQL_TODAY_QITEMS.replace("mFORMNO", cs.getString(0)) ;
							Cursor csi = db.rawQuery(SQL_QITEMS,null);
							
							if(csi.getCount()>0)
							{
								vBitmapCanvas.drawText("貨 號 & 品 名", stdX + 400, stdY + locX + 20 + (max * locY ), mPaintT7);
								vBitmapCanvas.drawText("件 數", stdX + xx[0] + 20, stdY + locX + 20 + (max * locY ), mPaintT7);
								vBitmapCanvas.drawText("單 價", stdX + xx[1] + 20, stdY + locX + 20 + (max * locY ), mPaintT7);
								vBitmapCanvas.drawText("折 數", stdX + xx[2] + 20, stdY + locX + 20 + (max * locY ), mPaintT7);
								vBitmapCanvas.drawText("小 計", stdX + xx[3] + 20, stdY + locX + 20 + (max * locY ), mPaintT7);
								
								max++;
								if((max % mmax) == 0){
									saved(xMode);
									makeTitle(xMode);
									max = 0;
								}
								
								while(csi.moveToNext())
								{
									vBitmapCanvas.drawText("" + csi.getString(0), stdX + 170, stdY + locX + (max * locY ), mPaintT7);
									vBitmapCanvas.drawText("" + csi.getString(1), stdX + 400, stdY + locX + (max * locY ), mPaintT7);
									for(int y=0; y<=3; y++)
									{
										vBitmapCanvas.drawText("" + df.format(csi.getDouble(y+2)), stdX + xx[y] + 60 - getNT7(""+df.format(csi.getDouble(y+2))), stdY + locX + (max * locY ), mPaintT7);
									}
									
									max++;
									if((max % mmax) == 0){
										saved(xMode);
										makeTitle(xMode);
										max = 0;
									}
								}
							}
							else
							{
								max++;
							}
						}
						else
						{
							max++;
							if((max % mmax) == 0){
								saved(xMode);
								makeTitle(xMode);
								max = 0;
							}
						}
					}

					if(max!=0) saved(xMode);
				}
				cs.close();
				db.close();
				
				makePic();
			}
		}
		else
		{
			finish();
		}
	}
}
