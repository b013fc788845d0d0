package com.zenlelio.lib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlelio.adapter.TableAdapter;
import com.fenrero.main.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Report screen. Background download threads post their text replies to the handlers below. Each
 * handler parses one reply format and fills either the table layout or the ranking adapter on the
 * UI thread.
 */
public class QRep_01 extends Activity {
	int Wwidth;
	ReportAdapter mAdapter = null;
	
	private final int RESULT_GALLERY = 6666;
	private final int COUNTRY_CODE = 1001;
	/**
	 * Field initializers run once, while the activity instance is being built. Settings read here
	 * are fixed for the life of this instance.
	 */
	final String myAlbunList=Environment.getExternalStorageDirectory().getAbsolutePath()+Utilis.getIni(this, "SYS", "YEAR",8)+File.separator+"Goods_albun.lst";
	String countryN="";
	int country=0;
	private List<HashMap<String, Object>> albun_list = null;
	
	/**
	 * One line of the ranking list. The list is kept in descending iSort order where it is sorted.
	 */
	public class RepData {
		public String iPic;
		public String iFormdate;
		public String iGoods;
		public String iName;
		public String iCountry;
		public String iNumber;
		public String iImpo;
		public String iMoney;
		public String iCompany;
		public String iUnit2;
		public int iSort;
	}
	
	int mGroupMode = 1;
	String mEndDay=null;
	String mStartDay=null;
	String dbEndDay=null;
	String dbStartDay=null;
	String mLimitDay=null;
	int WeiLa=0;
	int PSWD=0;


	String[] dataSend=Utilis.getIni(this, "SYS", "DATA_SEND",9).split("!&!");
	int off_line=Utilis.toInt(Utilis.getIni(this, "SYS", "IMPORT",3));
	int nPart=0;
	String isSupply="1";
	int orderMode=9;
	StringBuffer sPrintB=new StringBuffer();
	String[] deptStr=Utilis.getIni(this, "SYS", "DEPT",9).split("!&!");
	String[] ImportStr=Utilis.getIni(this, "SYS", "IMPORT",9).split("!&!");
	int mCloud=Utilis.toInt(Utilis.getIni(this, "SYS", "DEPT_SEND",4));
	String clouds="http://"+Utilis.getIni(this, "SYS", "IMPORT",1)+File.separator+Utilis.getIni(this, "SYS", "IMPORT",2)+File.separator;
	String uriAPI1=clouds+"qrep01_1.php",uriAPI2=clouds+"qrep01_2.php",uriAPI3=clouds+"qrep01_3.php",uriAPI30=clouds+"qrep01_30.php";
	String SQLADD="";
	int deptN=1;
	String mDept="";
	String mPart="";
	int ColNoSizN=0;
	public ProgressDialog myDialog=null;
	/**
	 * Index 0 is left empty so that the ranking modes can be used as 1-based numbers.
	 */
	String[] mode_E={"","新品排行","暢銷排行","下單排行","追加排行","預購排行"};
	String mKind=null;
	final String myImportPath=Environment.getExternalStorageDirectory().getAbsolutePath()+Utilis.getIni(this, "SYS", "YEAR",7);
	final String myPath= Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"zenlelio/IMPORT/";
	final String defPic=Environment.getExternalStorageDirectory().getAbsolutePath()+"/zenlelio/para/img_additem.png";
	int nKind=30;
	String btns=null;
	int TT10=0;
    int TM10=0;
    int TT30=0;
    int TM30=0;
	int TS30=0;
	int StkT=0;
	int StkM=0;
	int T10=0;
	int M10=0;
	int T30=0;
	int M30=0;
	int S30=0;
	int Profit=0;
	int Profits=0;

	
	private int mYear1 = 0;  //年、月、日
    private int mYear2 = 0;
    private int mMonth1 = 0;
    private int mMonth2 = 0;
    private int mDay1 = 0;
    private int mDay2 = 0;
    ListView   mListView=null;//列表
    ExpandableListView mExpandListView=null;
    int tableHeight=30;
    int tabless=6;
    private LinearLayout lTableView=null;
	private LinearLayout mLayoutRoot=null;
	private ArrayList<String> mArrayColorNumber=new ArrayList<String>();
	private ArrayList<String> mArrayColorName=new ArrayList<String>();
	LinkedList<String> mSizeLink = new LinkedList<String>();
	LinkedList<String> mSizeLink1 = new LinkedList<String>();
	LinkedList<String> mColorLink = new LinkedList<String>();
	HashMap<Integer,Integer> mCountRow = new HashMap<Integer,Integer>();
	HashMap<Integer,String> mCountCell = new HashMap<Integer,String>();
	
	
	/**
	 * This Handler is bound to the thread that builds the activity. A message with what == 1 must
	 * carry the reply as a String; any other payload is ignored.
	 */
	Handler mHandlerQm = new Handler() {// 定义一个Handler，用于处理下载线程与UI间通讯
		@Override
		public void handleMessage(android.os.Message msg){
			String Hresult = null;
			switch (msg.what) {
			case 1:
				if (msg.obj instanceof String) {
					Hresult = (String) msg.obj;
				}
				if (Hresult != null) {
					// indexOf gives -1 when there is no line break. The reply needs at least three
					// characters before its first break to be drawn.
					if(Hresult.indexOf("\r\n")>2){
						mLayoutRoot.removeAllViews();
						mCountRow.clear();
						mCountCell.clear();
						String[] Lines = Hresult.split("\r\n");
						for(int xx=0;xx<Lines.length;xx++){
							// Each cell's key is row*200 + column. Row 2, column 5 is stored under
							// 405. A line with 200 or more fields would overwrite cells of the
							// next row.
							mCountRow.put(xx, (xx*200));
							String[] data=Lines[xx].split(",");
							// Each line has two leading fields followed by groups of three. For
							// example, 11 fields give (11-2)/3 = 3. The last line decides the
							// count used for the header width.
							ColNoSizN=(data.length-2)/3;
							for(int jj=0;jj<data.length;jj++){
								mCountCell.put((xx*200)+jj,data[jj]);
							}
						}
						if(mCountCell.size()>0){
							ArrayList<TableAdapter.TableRow> table = new ArrayList<TableAdapter.TableRow>();
							table.removeAll(table);
							
							// Builds deptN + 2 rows. With deptN = 1 that gives rows 0..2.
							for (int i=0; i<=(deptN+1); i++) {  
					        	TableAdapter.TableCell[] titles=new TableAdapter.TableCell[(2+(ColNoSizN*3))]; 
					        	for(int k=0;k<titles.length;k++){
					        		// With Wwidth 720 and tabless 6, each cell is 720/6 - 8 = 112
					        		// wide.
					        		int cellWidth = Wwidth / tabless - 8;
								 	int tableHeight=QRep_01.this.tableHeight;
								 	titles[k] = new TableAdapter.TableCell(cellWidth,tableHeight, 0);  
					    	    }
					        	table.add(new TableAdapter.TableRow(titles));
					        }
							TableAdapter.TableRow tableRow;
					        tableRow = table.get(0);
					        for(int i = 0;i<=(deptN+1);i++)  {  
								TableRowView row = new TableRowView(QRep_01.this,tableRow,1,i);
								mLayoutRoot.addView(row);
							}  
						}
					}
				}
				break;
			default:
				break;
			}
    	}
	}; 
	
		Handler mHandlerQDR_11 = new Handler() {// 定义一个Handler，用于处理下载线程与UI间通讯
			@Override
			public void handleMessage(android.os.Message msg) {
				String Hresult = null;
				switch (msg.what) {
				case 1:
					if (msg.obj instanceof String) {
						Hresult = (String) msg.obj;
					}
					if (Hresult != null) {
						// The reply must contain the record terminator "SSSS\r\n" after its first
						// three characters.
						if(Hresult.indexOf("SSSS\r\n")>2){
							if(mAdapter.mList !=null){
								mAdapter.mList.clear();
							}
							// Drops everything up to and including the 6-character "rep01;"
							// marker.
							Hresult=Hresult.substring((Hresult.indexOf("rep01;")+6));
							Log.i("DOWNLOAD_11",Hresult);
							// Strips the final "SSSS\r\n" and then splits on ";SSSS\r\n". So
							// "a;b;SSSS\r\nc;d;SSSS\r\n" gives the records "a;b" and "c;d;". Each
							// record needs at least 14 fields.
							String[] LineH=Hresult.substring(0,(Hresult.length()-6)).split(";SSSS\r\n");
							for ( int xx = 0; xx < LineH.length; xx++ ) {
								String[] Lineshh=LineH[xx].split(";");
								RepData data=new RepData();
								if (Lineshh[4] != null && Lineshh[4].length() > 10 && Lineshh[4].indexOf("20123") > 0) {
									data.iPic=Lineshh[4].replace(Lineshh[4].substring(0, Lineshh[4].indexOf("20123/")),myPath);
								} else {
									data.iPic=defPic ;
								}
								data.iFormdate=Lineshh[0] ;
								data.iGoods=Lineshh[0] ;
								data.iName=Lineshh[1] ;
								data.iCountry=Lineshh[2] ;//產地
								data.iNumber=Lineshh[3] ;
								data.iUnit2=Lineshh[5] ;
								// A non-zero PSWD hides cost and margin figures, both in the rows
								// and in the summary labels.
								if(PSWD==0){
									data.iImpo="進:"+Lineshh[6]+"/$:"+Lineshh[7]+" 存:"+Lineshh[8] ;
									data.iCompany="毛:"+Lineshh[11]+" "+Lineshh[12]+"%";
								}else{
									data.iImpo="進:"+Lineshh[6]+" 存:"+Lineshh[8] ;
									data.iCompany="";}
								data.iMoney="銷:"+Lineshh[9]+" /$:"+Lineshh[10] ;
								
								TS30+= Utilis.toInt(Lineshh[12]);
								TT30+= Utilis.toInt(Lineshh[9]);
								TM30+= Utilis.toInt(Lineshh[10]);
								
								data.iSort=Utilis.toInt(Lineshh[9]);
								
								TT10+= Utilis.toInt(Lineshh[6]);
								StkT+= Utilis.toInt(Lineshh[8]);
								StkM+= Utilis.toInt(Lineshh[13]);
								
								Profit+= Utilis.toInt(Lineshh[11]);
		    					if(TM30>0){
		    						// Integer division happens before rounding, so the percentage
		    						// is truncated. Profit 250 against TM30 1000 gives 25. The
		    						// TM30 > 0 guard avoids division by zero.
		    						Profits=Math.round((Profit*100)/TM30);
		    					}else{
		    						Profits=0;
		    					}									
								// Inserts before the first entry with a smaller iSort, which keeps
								// the list in descending order. Because the test is strict, equal
								// keys keep their arrival order: inserting 7 into [9,5,5] lands at
								// index 1, and inserting 5 goes to the end.
								if(mAdapter.mList.size()>0){
									int fnd=0;
									for(int sort=0; sort < mAdapter.mList.size(); sort++){
										RepData dataS=mAdapter.mList.get(sort);
										if(data.iSort>dataS.iSort){
											mAdapter.mList.add( sort,data);
											fnd=1;
											break;
										}
									}
									if(fnd==0){
										mAdapter.mList.add(data);
									}
								}else{
									mAdapter.mList.add(data);
								}
							}
							
							
							// Notified once, after the whole list is rebuilt.
							mAdapter.notifyDataSetChanged();
							((TextView)findViewById(R.id.text_tot)).setText("T:"+StkT);
							((TextView)findViewById(R.id.text_t10)).setText("T:"+TT10);
							((TextView)findViewById(R.id.text_t30)).setText("T:"+TT30);	
							if(PSWD!=0){
								((TextView)findViewById(R.id.text_mtot)).setText("xxxxxx");
								((TextView)findViewById(R.id.text_r10)).setText("xxxxxx");
								((TextView)findViewById(R.id.text_m10)).setText("xxxxxx");
								((TextView)findViewById(R.id.text_m30)).setText("xxxxxx");
								((TextView)findViewById(R.id.text_r30)).setText("xxxxxx");
								((TextView)findViewById(R.id.text_rp0)).setText("xxxxxx");
							}else{
								((TextView)findViewById(R.id.text_mtot)).setText("$:"+StkM);
								((TextView)findViewById(R.id.text_r10)).setText("$:"+(TM30-TM10));
								((TextView)findViewById(R.id.text_m10)).setText("$:"+TM10);
								((TextView)findViewById(R.id.text_m30)).setText("$:"+TM30);
								((TextView)findViewById(R.id.text_r30)).setText("$:"+Profit);
								((TextView)findViewById(R.id.text_rp0)).setText("%:"+Profits);
							}
						}
					}
					break;
				default:
					break;
				}
			}
		};	
		Handler mHandlerQDR_12 = new Handler() {// 定义一个Handler，用于处理下载线程与UI间通讯
			@Override
			public void handleMessage(android.os.Message msg) {
				String Hresult = null;
				switch (msg.what) {
				case 1:
					if (msg.obj instanceof String) {
						Hresult = (String) msg.obj;
					}
					if (Hresult != null) {
						if(Hresult.indexOf("SSSS\r\n")>2){
							if(mAdapter.mList !=null){
								mAdapter.mList.clear();
							}
							Hresult=Hresult.substring((Hresult.indexOf("rep01;")+6));
							String[] LineH=Hresult.substring(0,(Hresult.length()-6)).split(";SSSS\r\n");
							for ( int xx = 0; xx < LineH.length; xx++ ) {
								String[] Lineshh=LineH[xx].split(";");
								RepData data=new RepData();
								// Figures for the current store. They only appear in the iCompany
								// text.
								int IT30=Utilis.toInt(Lineshh[2]);
								int IM30=Utilis.toInt(Lineshh[3]);
								int IS30=Utilis.toInt(Lineshh[4]);
								if (Lineshh[8] != null && Lineshh[8].length() > 10 && Lineshh[8].indexOf("20123") > 0) {
									data.iPic=Lineshh[8].replace(Lineshh[8].substring(0, Lineshh[8].indexOf("20123/")),myPath);
								} else {
									data.iPic=defPic ;
								}
								data.iFormdate=Lineshh[0] ;
								data.iGoods=Lineshh[0] ;
								data.iName=Lineshh[1] ;
								data.iCountry=Lineshh[5] ;//產地
								data.iNumber=Lineshh[6] ;
								data.iUnit2=Lineshh[7] ;
								
								T10= Utilis.toInt(Lineshh[9]);
								TT10+=T10;
								M10= Utilis.toInt(Lineshh[10]);
								TT30+=M10;
								T30= Utilis.toInt(Lineshh[11]);
								TT30+=T30;
								M30= Utilis.toInt(Lineshh[12]);
								TM30+=M30;
								S30= Utilis.toInt(Lineshh[13]);
								TS30+=S30;
								// Ranks by this record's sales amount.
								data.iSort=M30;
								if(PSWD==0){
									// Margin is sales amount minus S30. For example, 1200 - 900
									// shows 300.
									data.iMoney="總銷:"+T30+" /$:"+M30+"/毛:"+(M30-S30);
									data.iCompany="本銷:"+IT30+" /$"+IM30+"/毛:"+(IM30-IS30);
								}else{
									data.iMoney="總銷:"+T30+" /$:"+M30;
									data.iCompany="本銷:"+IT30+" /$"+IM30;
								}
								
								// Recomputed on every record, so after the loop these reflect all
								// records.
								StkT =TT10-TT30;
		    					StkM =TT30- TS30;
								Profit=TM30-TM10;
		    					if(TM30>0){
		    						Profits=Math.round((Profit*100)/TM30);
		    					}else{
		    						Profits=0;
		    					}
		    					if(PSWD==0){
		    						data.iImpo="總進:"+T10+" /$:"+M10+" 總存:"+(T10-T30);
		    					}else{
		    						data.iImpo="總進:"+T10+" 總存:"+(T10-T30);
		    					}
		    					if(mAdapter.mList.size()>0){
									int fnd=0;
									for(int sort=0; sort < mAdapter.mList.size(); sort++){
										RepData dataS=mAdapter.mList.get(sort);
										if(data.iSort>dataS.iSort){
											mAdapter.mList.add( sort,data);
											fnd=1;
											break;
										}
									}
									if(fnd==0){
										mAdapter.mList.add(data);
									}
								}else{
									mAdapter.mList.add(data);
								}
							}
							
							
							mAdapter.notifyDataSetChanged();
							((TextView)findViewById(R.id.text_tot)).setText("T:"+StkT);
							((TextView)findViewById(R.id.text_t10)).setText("T:"+TT10);
							((TextView)findViewById(R.id.text_t30)).setText("T:"+TT30);
							if(PSWD!=0){
								((TextView)findViewById(R.id.text_mtot)).setText("xxxxxx");
								((TextView)findViewById(R.id.text_r10)).setText("xxxxxx");
								((TextView)findViewById(R.id.text_m10)).setText("xxxxxx");
								((TextView)findViewById(R.id.text_m30)).setText("xxxxxx");
								((TextView)findViewById(R.id.text_r30)).setText("xxxxxx");
								((TextView)findViewById(R.id.text_rp0)).setText("xxxxxx");
							}else{
								((TextView)findViewById(R.id.text_mtot)).setText("$:"+StkM);
								((TextView)findViewById(R.id.text_r10)).setText("$:"+(TM30-TM10));
								((TextView)findViewById(R.id.text_m10)).setText("$:"+TM10);
								((TextView)findViewById(R.id.text_m30)).setText("$:"+TM30);
								((TextView)findViewById(R.id.text_r30)).setText("$:"+Profit);
								((TextView)findViewById(R.id.text_rp0)).setText("%:"+Profits);
							}
						}
					}
					break;
				default:
					break;
				}
			}
		};	
		
		
		Handler mHandlerQDR_13 = new Handler() {// 定义一个Handler，用于处理下载线程与UI间通讯
			@Override
			public void handleMessage(android.os.Message msg) {
				String Hresult = null;
				switch (msg.what) {
				case 1:
					if (msg.obj instanceof String) {
						Hresult = (String) msg.obj;
					}
					if (Hresult != null) {
						if(Hresult.indexOf("SSSS\r\n")>2){
							if(mAdapter.mList !=null){
								mAdapter.mList.clear();
							}
							Log.i("DOWNLOAD_13",Hresult);
							// Splitting on "S\r\n" leaves piece 0 as the header before the first
							// terminator, so records start at index 1. Each record needs at least
							// 9 fields.
							String[] LineH=Hresult.split("S\r\n");
							for ( int xx = 1; xx < LineH.length; xx++ ) {
								String[] Lineshh=LineH[xx].split(";");
								RepData data=new RepData();
								int IT30=Utilis.toInt(Lineshh[2]);
								// Parsed, but the results are not used.
								Utilis.toInt(Lineshh[3]);
								Utilis.toInt(Lineshh[4]);
								if (Lineshh[8] != null && Lineshh[8].length() > 10 && Lineshh[8].indexOf("20123") > 0) {
									data.iPic=Lineshh[8].replace(Lineshh[8].substring(0, Lineshh[8].indexOf("20123/")),myPath);
								} else {
									data.iPic=defPic ;
								}
								data.iFormdate=Lineshh[0] ;
								data.iGoods=Lineshh[0] ;
								data.iName=Lineshh[1] ;
								data.iCountry=Lineshh[5] ;//產地
								data.iNumber=Lineshh[6] ;
								data.iUnit2=Lineshh[7] ;
								
								T30= 0;
								M30= 0;
								S30= 0;
								T10= 0;
								M10= 0;
								data.iSort=M30;
								data.iMoney="";
								data.iCompany="本訂:"+IT30;
								data.iImpo="";
		    					// This report keeps arrival order. Every iSort here is 0.
		    					mAdapter.mList.add(data);
							}
							
							mAdapter.notifyDataSetChanged();
							((TextView)findViewById(R.id.text_tot)).setText("T:"+StkT);
							((TextView)findViewById(R.id.text_t10)).setText("T:"+TT10);
							((TextView)findViewById(R.id.text_t30)).setText("T:"+TT30);
							if(PSWD!=0){
								((TextView)findViewById(R.id.text_mtot)).setText("xxxxxx");
								((TextView)findViewById(R.id.text_r10)).setText("xxxxxx");
								((TextView)findViewById(R.id.text_m10)).setText("xxxxxx");
								((TextView)findViewById(R.id.text_m30)).setText("xxxxxx");
								((TextView)findViewById(R.id.text_r30)).setText("xxxxxx");
								((TextView)findViewById(R.id.text_rp0)).setText("xxxxxx");
							}else{
								((TextView)findViewById(R.id.text_mtot)).setText("$:"+StkM);
								((TextView)findViewById(R.id.text_r10)).setText("$:"+(TM30-TM10));
								((TextView)findViewById(R.id.text_m10)).setText("$:"+TM10);
								((TextView)findViewById(R.id.text_m30)).setText("$:"+TM30);
								((TextView)findViewById(R.id.text_r30)).setText("$:"+Profit);
								((TextView)findViewById(R.id.text_rp0)).setText("%:"+Profits);
							}
						}
					}
					break;
				default:
					break;
				}
			}
		};	
		
		
		Handler mHandlerQDR_30 = new Handler() {// 定义一个Handler，用于处理下载线程与UI间通讯
			@Override
			public void handleMessage(android.os.Message msg) {
				String Hresult = null;
				switch (msg.what) {
				case 1:
					if (msg.obj instanceof String) {
						Hresult = (String) msg.obj;
					}
					if (Hresult != null) {
						Log.i("DOWNLOAD_REP_01_30",Hresult);
						if (Hresult.indexOf("SSSS\r\n") > 2) {
						String[] LineH=Hresult.split("S\r\n");
						// At least one record must follow the header; otherwise a toast is shown
						// instead.
						if(LineH.length>1){
							SQLiteDatabase db=Utilis.getDB(QRep_01.this);	
							int mkqrGoods =Utilis.toInt(dataSend[3]);
							albun_list = new ArrayList<HashMap<String, Object>>();
							HashMap<String, Object> mapn = null;
							int iP0,ig=0,Toot=0;
							StringBuffer isList = new StringBuffer();
							StringBuffer isList1 = new StringBuffer();
							StringBuffer isList2 = new StringBuffer();
							String separator=";";
							String GoodsNo,GoodsM,goodsPic;
							String GoodsNOO,SupplyM="";
							// The first record's goods number opens the first album entry.
							String[] Linesh1=LineH[1].split(separator);
							GoodsNOO=Linesh1[0];
							for(int xx=1;xx < LineH.length;xx++){
								String[] Lineshh=LineH[xx].split(separator);
								String GoodsN=Lineshh[0];
								// a new goods number or nine entries close the current album entry
								if(!GoodsN.equalsIgnoreCase(GoodsNOO) || ig==9){
									mapn = new HashMap<String, Object>();
									// Takes the newest QDETAIL row for the goods, highest MID
									// first.
									String squarybars = "select SOURCENO,GOODSNAME,SUPPLY,PIC,PS,P0 from QDETAIL where GOODSNO=? order by MID DESC LIMIT 1";// P0入價
									Cursor csQdetail = db.rawQuery(squarybars, new String[]{GoodsNOO});
									if (csQdetail.getCount() > 0) {
										csQdetail.moveToFirst();
										iP0=csQdetail.getInt(csQdetail.getColumnIndex("P0"));
										GoodsNo=GoodsNOO+"/"+csQdetail.getString(csQdetail.getColumnIndex("SOURCENO"));
										if(mkqrGoods==0){
											GoodsM=csQdetail.getString(csQdetail.getColumnIndex("GOODSNAME"));
										}else{
											GoodsM=csQdetail.getString(csQdetail.getColumnIndex("PS"));
										}
										goodsPic=csQdetail.getString(csQdetail.getColumnIndex("PIC"));
										SupplyM=csQdetail.getString(csQdetail.getColumnIndex("SUPPLY"));
									}else{
										// With no detail row, the price shows 99999 and a fixed
										// picture is used. SupplyM keeps the supplier field of the
										// previous record, which is set further down.
										iP0=99999;
										GoodsM=GoodsNo=GoodsNOO;
										goodsPic=Environment.getExternalStorageDirectory().getAbsolutePath()+"/zenlelio/para/04.jpg";
									}
									if(SupplyM.length()>0){
										squarybars = "select FACTNAME,MOBIL from qfact where FACTNO=?";
										Cursor csf=db.rawQuery(squarybars,new String[]{SupplyM});
										if(csf.getCount()>0){
											csf.moveToFirst();
											// Appends the MOBIL column to the supplier number, for
											// example "F01/0912...".
											SupplyM=SupplyM+"/"+csf.getString(1);
										}
										csf.close();
									}
									csQdetail.close();
									mapn.put("eno",""+GoodsNo);
									mapn.put("ename",""+GoodsM);
									mapn.put("epics",""+goodsPic);
									mapn.put("eprice",""+iP0+" x "+Toot+" 件");
									mapn.put("supply",""+SupplyM);
									mapn.put("ecolor",""+isList1.toString());
									mapn.put("esize",""+isList.toString());
									mapn.put("ebars",""+isList2.toString());
									albun_list.add(mapn);
									
									// The buffers are emptied after each flush so the next entry
									// starts empty.
									isList.delete(0,isList.toString().length());
									isList1.delete(0,isList1.toString().length());
									isList2.delete(0,isList2.toString().length());
									
									Toot=0;
									ig=0;
									GoodsNOO=GoodsN;
								}
								// Remembers this record's supplier field. The flush of the next
								// entry reads it when that entry has no detail row.
								SupplyM = Lineshh[1];
								// Distributes entries round-robin across the three strings.
								// Entries 0, 3 and 6 go to esize, 1, 4 and 7 to ecolor, and 2, 5
								// and 8 to ebars, so each string holds at most three entries.
								if(ig % 3 == 0){
									isList.append(""+Lineshh[3]+Lineshh[4]+"("+Lineshh[5]+")");
								}else if(ig % 3 == 1){
									isList1.append(""+Lineshh[3]+Lineshh[4]+"("+Lineshh[5]+")");
								}else{
									isList2.append(""+Lineshh[3]+Lineshh[4]+"("+Lineshh[5]+")");
								}
								// Toot is the quantity total of the entry being built. It is shown
								// in eprice as "price x Toot 件".
								Toot+=Utilis.toInt(Lineshh[5]);//數量
								ig++;
							}
							String keyPrice="eprice";
							String keyPics="epics";
							// The last group is still open when the loop ends. It is written here
							// the same way as in the loop, except that SupplyM is cleared when no
							// detail row exists.
							if(ig % 9 != 0) {
								String squarybars = "select SOURCENO,GOODSNAME,SUPPLY,PIC,PS,P0 from QDETAIL where GOODSNO=? order by MID DESC LIMIT 1";// P0入價
								Cursor csQdetail = db.rawQuery(squarybars, new String[]{GoodsNOO});
								if (csQdetail.getCount() > 0) {
									csQdetail.moveToFirst();
									iP0=csQdetail.getInt(csQdetail.getColumnIndex("P0"));
									GoodsNo=GoodsNOO+"/"+csQdetail.getString(csQdetail.getColumnIndex("SOURCENO"));
									if(mkqrGoods==0){
										GoodsM=csQdetail.getString(csQdetail.getColumnIndex("GOODSNAME"));
									}else{
										GoodsM=csQdetail.getString(csQdetail.getColumnIndex("PS"));
									}
									goodsPic=csQdetail.getString(csQdetail.getColumnIndex("PIC"));
									SupplyM=csQdetail.getString(csQdetail.getColumnIndex("SUPPLY"));
								}else{
									iP0=99999;
									GoodsM=GoodsNo=GoodsNOO;
									goodsPic=Environment.getExternalStorageDirectory().getAbsolutePath()+"/zenlelio/para/04.jpg";
									SupplyM="";
								}
								csQdetail.close();
								mapn = new HashMap<String, Object>();
								mapn.put("eno",""+GoodsNo);
								mapn.put("ename",""+GoodsM);
								mapn.put(keyPics,""+goodsPic);
								mapn.put(keyPrice,""+iP0+" x "+Toot+" 件");
								mapn.put("supply",""+SupplyM);
								mapn.put("ecolor",""+isList1.toString());
								mapn.put("esize",""+isList.toString());
								mapn.put("ebars",""+isList2.toString());
								albun_list.add(mapn);
							}
							
							db.close();
							// The list file is written and Mkqr is opened only when at least one
							// entry was built.
							if(albun_list.size()>0){
								try{
									FileOutputStream istream=new FileOutputStream(myAlbunList);
									ObjectOutputStream os=new ObjectOutputStream(istream);
									if(albun_list!=null&&albun_list.size()>0){
										os.writeObject(albun_list);
									}
									os.close();
									istream.close();
									new Bundle();
									Intent intent=new Intent();
									Bundle bundle=new Bundle();
									// Comma-joined parameters in this order: list file path,
									// "ZZZ", isSupply, "123", start day, end day, orderMode.
									bundle.putString("Mkqrs", myAlbunList+",ZZZ,"+isSupply+",123,"+mStartDay+","+mEndDay+","+orderMode);
									intent.setClass(QRep_01.this, Mkqr.class);
									intent.putExtras(bundle);
									// Started only after both streams are closed, so Mkqr opens a
									// complete file. A failed write skips the launch.
									startActivity(intent);
								}catch(Exception e){}
							}
						 }else{
							 Toast.makeText(QRep_01.this, "查不到相符的資料 !!",Toast.LENGTH_SHORT).show();
						 } 
						}
					}
					break;
				default:
					break;
				}
			}
		};
}
