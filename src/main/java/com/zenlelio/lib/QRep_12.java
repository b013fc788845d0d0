/*
 * Builds a three-level receivables report over the qhead sales headers: per-department totals for
 * a date range, then per-day totals for one department, then the single forms of one day. Each
 * level has its own ReportAdapter and ListView, and Floor records which level is showing. Every
 * level writes SQL text filtered by SQLADD and then runs it one of two ways. Either it goes to the
 * local SQLite database, or, when online with cloud import enabled, it is posted with the range
 * and department to a server script whose reply reaches the UI thread through a Handler. Both ways
 * yield the same text layout: records split by ";SSSS\r\n" and fields by commas, with record 0 a
 * header that the show methods skip. The show methods fill RepData rows and add to the running
 * totals that showTitleA and the printouts read, while printing builds a label-printer command
 * buffer, saves it to a file and sends it over a socket.
 */
package com.zenlelio.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlelio.format.IDialog;
import com.fenrero.main.R;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Activity hosting the report; it starts in the mode given by the "search_mode" extra and then
 * reacts to the mode and date buttons, to taps on the three lists and to the options menu.
 */
public class QRep_12 extends Activity {
	/**
	 * Message code used by all four Handlers below; a message with any other code is ignored by
	 * them.
	 */
	protected static final int REFRESH_DATA = 1;
	private static final int MENU_MAIN = Menu.FIRST;
	private static final int MENU_DETAIL = Menu.FIRST + 1;
	private static final int MENU_S1S2 = Menu.FIRST + 2;
	private static final int MENU_S1 = Menu.FIRST + 3;
	private static final int MENU_S2 = Menu.FIRST + 4;
	/**
	 * One adapter per level: mAdapter holds departments (level 0), mAdapter1 days of one
	 * department (level 1), mAdapter2 forms of one day (level 2).
	 */
	ReportAdapter mAdapter = null;
	ReportAdapter mAdapter1 = null;
	ReportAdapter mAdapter2 = null;
	TextView mTextDuration = null;
	/**
	 * Range mode: 101 single day, 102 week, 103 month, 104 user-picked range; onCreate overwrites
	 * this start value from the intent, and the prev/next buttons move the range according to it.
	 */
	int mMode = 103;
	private final int RESULT_GALLERY = 6666;
	int mGroupMode = GroupMode.TOP1;
	/**
	 * Storage root joined with an ini value; both printouts are written as a file into this
	 * directory before being sent to the printer. Field initializers like this run before
	 * onCreate.
	 */
	final String myImportPath = Environment.getExternalStorageDirectory().getAbsolutePath() + Utilis.getIni(this, "SYS", "YEAR", 7);
	final String myPath = Environment.getExternalStorageDirectory().getAbsolutePath();
	/**
	 * Range bounds as shown to the user, with "/" separators; every query path converts them to
	 * "-" before putting them into SQL.
	 */
	String mEndDay = null;
	String mStartDay = null;
	/**
	 * When 1, the receivable text of each department and the total beside it leave out the
	 * bracketed figure (receivable minus COSTS minus TRCASH).
	 */
	private int PSWD= Utilis.toInt(Utilis.getIni(this, "SYS", "DEPT", 5));
	/**
	 * Set to 1 in onCreate when the first and sixth DEPT ini fields differ; it then chooses nKind
	 * 31 instead of 30.
	 */
	int nPart=0;
	/**
	 * Positions of the last tapped row at level 0 (locationa) and level 1 (locations); the dialog
	 * callbacks and the A4 reply handler read them later, so they decide which department or day a
	 * slow reply belongs to.
	 */
	int locations,locationa;
	String SQLADM="";
	/**
	 * QKIND filter appended to every query in this class; the options menu swaps it, and the
	 * default admits kinds 30, 31, 40 and 41.
	 */
	String SQLADD="(a.QKIND ='30' OR a.QKIND ='31' OR a.QKIND ='40' OR a.QKIND ='41')";
	public ProgressDialog myDialog=null;
	String uriAPI=null;
	/**
	 * Indexed as menu_E[nKind/10-1]: with nKind 30 or 31, integer division gives 3 and the index
	 * 2, so titles and printouts always use the third entry here.
	 */
	String[] menu_E ={"廠商","出貨","銷貨","員購"};
	/**
	 * Choices offered when a department row is tapped; the chosen position selects case 0 to 3 of
	 * the switch in the level-0 click handler.
	 */
	String[] menu_S ={"月報表","列印月報表","列印A4月報表","返回"};
	String[] menu_A ={"月報表","列印月報表","列印A4月報表","返回"};
	/**
	 * Choices offered when a day row is tapped at level 1; position 0 opens the form list, 1 does
	 * nothing.
	 */
	String[] menu_B ={"交易明細","返回"};
	String mKind=null;
	int nKind=0;
	/**
	 * Ini values split on "!&!": compStr[0] heads both printouts, deptStr[0] and deptStr[5] are
	 * compared in onCreate and sent to the server, ImportStr[0] and [1] build the request address
	 * and [1] is also sent as UID, and ImportStr[2] must equal 1 for the cloud path.
	 */
	String[] compStr = Utilis.getIni(this, "USER", "COMPANY", 9).split("!&!");
	String[] deptStr = Utilis.getIni(this, "SYS", "DEPT", 9).split("!&!");
	String[] ImportStr = Utilis.getIni(this, "SYS", "IMPORT", 9).split("!&!");
	/**
	 * The cloud path is taken only when the device is online, ImportStr[2] is 1 and mCloud is
	 * above 0. ORS equal to 2 drops the order-date branch (ORDDATE in range, ISCHECK 'Y',
	 * ISCONFIRM 'N') from every query.
	 */
	int mCloud= Utilis.toInt(Utilis.getIni(this, "SYS", "DEPT_SEND",4));	
	int ORS = Utilis.toInt(Utilis.getIni(this, "SYS", "DEPT_SEND",6));
	/**
	 * Department code, name and picture of the tapped level-0 row; listDeptname and listPic label
	 * the rows and title of levels 1 and 2.
	 */
	String listDeptno="",listDeptname="",listPic="";
	/**
	 * Running totals filled by showList and read by showTitleA and the summary printout: TT10 sums
	 * BSUM, TM10 COSTS, TT30 CASH, TM30 CARD plus ATM, StkT ORDCASH, StkM ORDCARD, TTrcash TRCASH,
	 * TTmacc MINTO, Profit the unpaid part of the range, TR10 the balance before the range and
	 * Profits the balance up to the end day; the unprefixed names hold one row's values.
	 */
	double  TT10 =0, TM10=0, TT30=0, TM30=0, TS30=0, StkT=0, StkM=0,T10=0, M10= 0, T30= 0, M30= 0 , S30 = 0 , Profit=0 , Profits=0, Trcash=0,TTrcash=0,Tmacc=0,TTmacc=0;
	double  R10,TR10;
	/**
	 * Picked range from the date dialog, with months kept 1-based (the DatePicker itself is
	 * 0-based).
	 */
	private int mYear1 =0,mYear2=0;
	private int mMonth1 =0,mMonth2=0;
	private int mDay1 =0,mDay2=0;
	ListView mListView =null;
	ListView mListView1 =null;
	ListView mListView2 =null;
	/**
	 * Current level: 0 department list, 1 day list, 2 form list; the exit button steps back one
	 * level and the options menu reloads only at 0.
	 */
	int Floor=0;
	LinkedList<String> mSizeLink = new LinkedList<String>();// 要顯示的尺码
	// 顏色表
	LinkedList<String> mColorLink = new LinkedList<String>();// 要顯示的顔色

	HashMap<Integer, Integer> mCountRow = new HashMap<Integer, Integer>();
	HashMap<Integer, String> mCountCell = new HashMap<Integer, String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Layout is set first because every findViewById below depends on it.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qrep01);
		mTextDuration = (TextView) findViewById(R.id.text_duration);
		// Both bounds start at today until chkMode sets the range for the mode.
		mEndDay = mStartDay = DateUtil.getCurrentDate();
		// Without the extra the mode is 104, so the range dialog opens at start.
		mMode = getIntent().getIntExtra("search_mode", 104);
		// Differing first and sixth DEPT fields mark a branch, which limits the report to kind 31;
		// otherwise kind 30 is used with the "3%" pattern.
		if(!deptStr[0].equalsIgnoreCase(deptStr[5]))
			nPart=1; 
		if(nPart==1) {
			mKind="31";
			nKind=31;
		}else {
			mKind="3%";
			nKind=30;
		}
		((Button) findViewById(R.id.btn_exit)).setOnClickListener(new MainClick());   //back
		((LinearLayout) findViewById(R.id.layout_bottom)).setVisibility(View.GONE);
		((LinearLayout) findViewById(R.id.layout_tops)).setVisibility(View.GONE);
		((LinearLayout) findViewById(R.id.layout_top)).setVisibility(View.VISIBLE);
		((Button) findViewById(R.id.btn_prev_date)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_next_date)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_btn0)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_btn1)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_btn2)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_btn3)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_btn4)).setText("輸出");
		((Button) findViewById(R.id.btn_btn4)).setOnClickListener(new MainClick());
		((TextView) findViewById(R.id.text_r10t)).setText("前帳:");
		((TextView) findViewById(R.id.text_tott)).setText("訂金:");
		((TextView) findViewById(R.id.text_rp0t)).setText("結欠:");
		// Labels use payable wording for kinds 10, 20 and 21 and receivable wording for all
		// others.
		if(nKind==10 || nKind==20 || nKind==21) {
			((TextView) findViewById(R.id.text_t10t)).setText("應付:");
			((TextView) findViewById(R.id.text_t30t)).setText("已付:");
			((TextView) findViewById(R.id.text_r30t)).setText("未付:");
		}else{
			((TextView) findViewById(R.id.text_t10t)).setText("應收:");
			((TextView) findViewById(R.id.text_t30t)).setText("已收:"); 
			((TextView) findViewById(R.id.text_r30t)).setText("未收:");
		}	
		// Adapters are attached before chkMode runs because chkMode fills mAdapter straight away
		// on the local path.
		mListView = (ListView) findViewById(R.id.list_item);
		mListView1 = (ListView) findViewById(R.id.list_item1);
		mListView2 = (ListView) findViewById(R.id.list_item2);
		mAdapter = new ReportAdapter(this);
		mAdapter1 = new ReportAdapter(this);
		mAdapter2 = new ReportAdapter(this);
		mListView.setAdapter(mAdapter);
		mListView1.setAdapter(mAdapter1);
		mListView2.setAdapter(mAdapter2);
		// Loads level 0 for the start mode, or opens the range dialog when the mode is 104.
		chkMode();
		// Level-0 tap: remembers the row and offers the month list, the two printouts or nothing.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position,  long ids) {
				locationa=position;
				Utilis.runVibrate(QRep_12.this);
				DialogUtilis.showDialog(QRep_12.this, "請選擇以下功能", -1,menu_S, new IDialog() {
		          public void onDialogFinish(int pos, String choice) {
		        	String dbStartDay="";  
		        	String dbEndDay="";
		    		switch(pos) {
						// Month list: the old level-1 rows are cleared first so rows of a
						// previously tapped department do not mix in.
						case 0://月報表
							if (mAdapter1.mList != null) 
								mAdapter1.mList.clear();
							// An empty department list leaves nothing to open, so the tap does
							// nothing.
							if(mAdapter.getCount()>0) {
								RepData datas = (RepData) mAdapter.getItem(locationa);
								// Saved so showList31 can label each day row with the department
								// name and picture.
								listDeptno=datas.iFormdate;
								listDeptname=datas.iGoods;
								listPic=datas.iPic;
					              if (mStartDay != null && mStartDay.length() > 0)
					            	  dbStartDay = mStartDay.replace("/", "-");
					              if (mEndDay != null && mEndDay.length() > 0)
					            	  dbEndDay = mEndDay.replace("/", "-");
					              // One row per date for the department, with ATOT, BSUM, CASH,
					              // CARD, ORDCASH, ORDCARD and ATM summed; the left join on qmacc
					              // with QNOM '0000' adds that day's MINTO, or NULL when none
					              // exists.
					              StringBuffer mBuf = new StringBuffer();
					              mBuf.append("select a.FORMDATE,a.DEPTNO,sum(a.ATOT),sum(a.BSUM),sum(a.CASH),sum(a.CARD),sum(a.ORDCASH),sum(a.ORDCARD),sum(a.ATM),b.MINTO");
					              mBuf.append(" from qhead as a left join qmacc as b on ( a.DEPTNO=b.DEPTNO and a.FORMDATE=b.FORMDATE and b.QNOM='0000')");
					              // A header counts when its FORMDATE or its FINEDATE falls in the
					              // range with ISCONFIRM 'Y', or, through the next branch, when
					              // its ORDDATE does for checked but unconfirmed headers.
					              mBuf.append(" where  (( a.FORMDATE >= '").append(dbStartDay).append("' and a.FORMDATE <= '").append(dbEndDay).append("' and a.ISCONFIRM='Y' ) or ");
					              mBuf.append(" ( a.FINEDATE<>'' and a.FINEDATE>='").append(dbStartDay).append("' and a.FINEDATE <= '").append(dbEndDay).append("' and a.ISCONFIRM='Y' )");
					              // Both branches close the outer bracket opened above, so the
					              // department and kind filters that follow apply to all the date
					              // cases together.
					              if(ORS !=2) 
					            	  mBuf.append(" or ( a.ORDDATE<>'' and a.ORDDATE>='").append(dbStartDay).append("' and a.ORDDATE <= '").append(dbEndDay).append("' and a.ISCHECK='Y' and a.ISCONFIRM='N')) ");
					              else
					            	  mBuf.append(")");
					              mBuf.append(" and a.DEPTNO='").append(datas.iFormdate).append("' and ");
					              // Headers with TR 'Y2' are left out only when the query is sent
					              // to the server; the local query for this level keeps them.
					              if(Utilis.haveInternet(QRep_12.this) && Utilis.toInt(ImportStr[2])==1 && mCloud>0) {
										mBuf.append(" a.TR<>'Y2' and ");
					              }
					              mBuf.append(SQLADD);
					              mBuf.append(" group by a.DEPTNO,a.FORMDATE");
								// Cloud path: names and values are built as two ";"-joined lists
								// and then split back into arrays paired by index, so no value may
								// contain ";" or every name after it would shift onto the wrong
								// value.
								if(Utilis.haveInternet(QRep_12.this) && Utilis.toInt(ImportStr[2])==1 && mCloud>0) {
									StringBuffer bfstr = new StringBuffer();
									StringBuffer bfstrF = new StringBuffer();
									bfstr.append(ImportStr[1]).append(";");bfstrF.append("UID").append(";");
									bfstr.append(dbStartDay).append(";");bfstrF.append("BGDAY").append(";");
									bfstr.append(dbEndDay).append(";");bfstrF.append("ENDAY").append(";");
									bfstr.append(datas.iFormdate).append(";");bfstrF.append("DEPTNO").append(";");
									bfstr.append(deptStr[5]).append(";");bfstrF.append("DEPTAA").append(";");
									bfstr.append(mBuf.toString()).append("");bfstrF.append("SQLADD");							
									final String[] fields = bfstr.toString().split(";");
									final String[] fieldFs = bfstrF.toString().split(";");
									// The dialog is closed in the worker's finally block, so it
									// goes away whether the request succeeds, fails or returns
									// another status.
									myDialog = ProgressDialog.show(QRep_12.this, "資料處理中.....", "請稍候.............", true);
									new Thread() {
										public void run() {
										    try {
										    	// Request address is ImportStr[0], then
										    	// ImportStr[1], then the script name, joined with
										    	// File.separator.
										    	uriAPI="http://"+ImportStr[0]+File.separator+ImportStr[1]+File.separator+"qdeptrep_31_N.php";
										    	HttpPost httpRequest = new HttpPost(uriAPI);
									            Log.i("DOWNLOAD_2", "呼叫執行緒PHP___到此一遊"+ uriAPI);
									             List <NameValuePair> params = new ArrayList<NameValuePair>();
												 for (int x = 0; x < fields.length; x++) 
													  params.add(new BasicNameValuePair(fieldFs[x], fields[x])); 
												 try {
												  httpRequest.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
												  HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
												  // Only a 200 reply reaches the handler; any other
												  // status or exception leaves the lists as they were.
												  if(httpResponse.getStatusLine().getStatusCode()==200){ 	                   
													  String strResult =EntityUtils.toString(httpResponse.getEntity()); 
													  // The Handler was created on the main thread, so
													  // showList31 runs there and may touch views.
													  mHandlerQDR_31.obtainMessage(REFRESH_DATA, strResult).sendToTarget();
												  }
												 }catch(Exception e){ e.printStackTrace();}
		                           			}catch(Exception e) {
		                           				e.printStackTrace();
		                           			}finally {
		                           				myDialog.dismiss();
		                           			}
		                           			
		                           		}
		                           	}.start();
								}else {
									// Local path: the query runs on the device database and its
									// rows are turned into the same text layout the server
									// returns.
									SQLiteDatabase db = Utilis.getDB(QRep_12.this);
					            	Cursor cs = db.rawQuery(mBuf.toString(), null);
					            	if (cs.getCount() > 0) {
					              	  // The leading "reporting" record is a header, which
					              	  // showList31 skips by starting at index 1, just as it does
					              	  // for server replies.
					              	  String Report31 = "reporting;SSSS\r\n";  
						              for(cs.moveToFirst(); !cs.isAfterLast(); cs.moveToNext()){ 
						            	  // Columns 0 and 1 (date, department) are copied as text
						            	  // and 2 to 8 are rounded sums, e.g. 1234.6 becomes 1235.
						            	  // Column 9, MINTO, is appended raw, so a missing qmacc
						            	  // row gives the text "null".
						            	  for(int xx=0;xx<9;xx++) {
						            		  if(xx<=1)
						            			  Report31 = Report31 + cs.getString(xx)+",";
						            		  else
						            			  Report31 = Report31 + Math.round(cs.getDouble(xx))+",";             		  
						            	  }
						            	  Report31= Report31 + cs.getString(9) + ";SSSS\r\n";			            
						              }	            	
						              // Runs only when rows exist; with none the screen stays at
						              // level 0.
						              showList31(datas.iFormdate,Report31.split(";SSSS\r\n"));
					            	}
					            	cs.close();				
					            	db.close();
								}
							}
							break;
						case 1: //列印月報表
							// Printout of one department's days, built from the makeSQLforPrinter
							// column layout read from the local database only.
							RepData datas = (RepData) mAdapter.getItem(locationa);
							if (mStartDay != null && mStartDay.length() > 0)
					              dbStartDay = mStartDay.replace("/", "-");
					              if (mEndDay != null && mEndDay.length() > 0)
					            	  dbEndDay = mEndDay.replace("/", "-");
					              StringBuffer mBuf = new StringBuffer();
					              mBuf.append(makeSQLforPrinter(dbStartDay,dbEndDay,datas.iFormdate));
					              SQLiteDatabase db = Utilis.getDB(QRep_12.this);
					              StringBuffer sPrintB = new StringBuffer(); 
					              Cursor cs = db.rawQuery(mBuf.toString(), null);
					  	          int Loca=0;
					  	          String sepa = "\r\n";
					  				// "XXXX" keeps four characters free; after the content is
					  				// built they are replaced by the computed length below.
					  				sPrintB.append("^QXXXX,0,0"+sepa);
					  				sPrintB.append("^W56" + sepa + "^H6" + sepa + "^P1" + sepa + "^S4" + sepa + "^AD" + sepa + "^C1" + sepa + "^R0"+ sepa + "~Q+0" + sepa + "^O0" + sepa + "^D0" + sepa + "^E11"+ sepa + "~R20" + sepa + "^L" + sepa + "Dy2-me-dd" + sepa + "Th:m:s" + sepa);
					  			    // Loca is the vertical position of the next line; each printed
					  			    // line adds a fixed step to it.
					  			    Loca+=2;
				                      sPrintB.append("AZ,30,"+Loca+",2,2,0,0,"+compStr[0]+sepa);
				                      Loca+=50;
							          sPrintB.append("AZ,40,"+Loca+",2,2,0,0,<<"+menu_E[nKind/10-1]+"月報表>>"+sepa);
							          Loca+=50;
								      sPrintB.append("AZ,30,"+Loca+",1,2,0,0,期間: "+dbStartDay+ " ~ "+ dbEndDay+ sepa);	
								      Loca+=50;
								      sPrintB.append("AZ,30,"+Loca+",1,2,0,0,門市: "+datas.iGoods+sepa);
								      Loca+=35;
								      sPrintB.append("AZ,12,"+Loca+",1,2,0,0,======================================"+sepa);
							          Loca+=50;
                                      sPrintB.append("AZ,30,"+Loca+",1,2,0,0,"+datas.iImpo+sepa);
                                      // Takes the text of iName before its "(" and the text of
                                      // iMoney from "收支:" onward, so both depend on the layout
                                      // showList gives those strings.
                                      sPrintB.append("AZ,232,"+Loca+",1,2,0,0,"+datas.iName.substring(0,datas.iName.indexOf("("))+sepa);
							          Loca+=50;
                                      sPrintB.append("AZ,30,"+Loca+",1,2,0,0,"+datas.iCountry+sepa);
							          Loca+=50;
                                      sPrintB.append("AZ,30,"+Loca+",1,2,0,0,"+datas.iCompany+sepa);
                                      sPrintB.append("AZ,232,"+Loca+",1,2,0,0,"+datas.iMoney.substring(datas.iMoney.indexOf("收支:"))+sepa);
                                      // One block per day: column 0 date, 2 ATOT, 3 BSUM, 14
                                      // MINTO, and money totals from columns 4 to 8.
                                      if (cs.getCount() > 0) {
                                      cs.moveToFirst();
                                      for (int ij = 0; ij < cs.getCount(); ij++) {
  							    	   Loca+=30;
  							    	   sPrintB.append("AZ,12,"+Loca+",1,2,0,0,--------------------------------------"+sepa);
  							           Loca+=35;
  							    	   sPrintB.append("AZ,20,"+Loca+",1,1,0,0,日期:"+cs.getString(0)+sepa);
							    	   sPrintB.append("AZ,212,"+Loca+",1,1,0,0,件數:"+Math.round(cs.getDouble(2))+sepa);
							    	   Loca+=35;
							    	   sPrintB.append("AZ,20,"+Loca+",1,1,0,0,應收:"+Math.round(cs.getDouble(3))+sepa);
							    	   // MINTO is printed only when it is present and not zero;
							    	   // otherwise a fixed zero text is printed.
							    	   if(cs.getString(14)!=null && cs.getInt(14)!=0)
							    	      sPrintB.append("AZ,212,"+Loca+",1,1,0,0,收支:"+Math.round(cs.getDouble(14))+sepa);
							    	   else
								    	  sPrintB.append("AZ,212,"+Loca+",1,1,0,0,收支:0.0"+sepa);
							    	   Loca+=35;
							    	   // 入金 is CASH plus ORDCASH and 票刷匯 is CARD plus ORDCARD plus
							    	   // ATM, e.g. 300+50 gives 350 and 200+0+100 gives 300.
							    	   sPrintB.append("AZ,30,"+Loca+",1,2,0,0,入金:"+Math.round(cs.getDouble(4)+cs.getDouble(6))+sepa);
							    	   sPrintB.append("AZ,232,"+Loca+",1,2,0,0,票刷匯:"+Math.round(cs.getDouble(5)+cs.getDouble(7)+cs.getDouble(8))+sepa);
  							    	   cs.moveToNext();
                                      }
                                      }
                                      db.close();
                                      cs.close();
                                      Loca+=35;
                                      sPrintB.append("AZ,10,"+Loca+",1,2,0,0,======================================"+sepa);
                					  // Length written into the header: with Loca at 600,
                					  // (600+100)/7.32 is 95.6, cast to 95, padded to "000095",
                					  // and the last four characters "0095" replace characters 2
                					  // to 5, the "XXXX" placeholder.
                					  String lenS ="0000"+((int)((Loca+100)/7.32));
	                    	    	  sPrintB.replace(2, 6, lenS.substring(lenS.length()-4, lenS.length()));
	         					  sPrintB.append("E"+sepa);
								  // The file is deleted and written anew for each printout, so it
								  // always holds only the last buffer.
								  String batchFile=myImportPath+File.separator+"zenlelio_barprint.txt";
								  File myFile = new File(batchFile);
			                      if (myFile.exists())
				                 	myFile.delete(); 
			                      try { BufferedWriter bw = new BufferedWriter(new FileWriter(myFile));
				                      if (sPrintB.toString() != null && sPrintB.toString().length() > 0)
				                            bw.write(sPrintB.toString());
				                         bw.close();	                   
				                    } catch (IOException e) {
				                    	e.printStackTrace();
				                    }

			                      // Printer address comes from field 4 and the port from field 5
			                      // of the BAR_IP ini entry.
			                      String address = Utilis.getIni(QRep_12.this, "SYS", "BAR_IP",4);
			                      int port =Utilis.toInt(Utilis.getIni(QRep_12.this, "SYS", "BAR_IP", 5));
			                      // The send runs as an async task; its callback only reports
			                      // success or failure with a toast.
			                      new SocketAsyncTask(address, port, sPrintB.toString(), (result) -> {
			                          if (result) Toast.makeText(QRep_12.this,"已成功傳送資訊到條碼機!!",Toast.LENGTH_LONG).show();
			                          else Toast.makeText(QRep_12.this,"傳送失敗!!",Toast.LENGTH_LONG).show();
			                          }).execute();
                          break;
						// A4 printout: gathers the same per-day rows as the label printout and
						// hands them to MkqrSt to lay out.
						case 2: //列印A4月報表
							RepData datasA4 = (RepData) mAdapter.getItem(locationa);
							if (mStartDay != null && mStartDay.length() > 0)
				              dbStartDay = mStartDay.replace("/", "-");
				              if (mEndDay != null && mEndDay.length() > 0)
				            	  dbEndDay = mEndDay.replace("/", "-");
				              StringBuffer mBuf1 = new StringBuffer();
				              mBuf1.append(makeSQLforPrinter(dbStartDay,dbEndDay,datasA4.iFormdate));
								// Cloud path sends QKIND (nKind) in place of DEPTAA, and its reply
								// goes to mHandlerQDR_3A4, which starts MkqrSt itself.
								if(Utilis.haveInternet(QRep_12.this) && Utilis.toInt(ImportStr[2])==1 && mCloud>0) {
									StringBuffer bfstr = new StringBuffer();
									StringBuffer bfstrF = new StringBuffer();
									bfstr.append(ImportStr[1]).append(";");bfstrF.append("UID").append(";");
									bfstr.append(dbStartDay).append(";");bfstrF.append("BGDAY").append(";");
									bfstr.append(dbEndDay).append(";");bfstrF.append("ENDAY").append(";");
									bfstr.append(datasA4.iFormdate).append(";");bfstrF.append("DEPTNO").append(";");
									bfstr.append(nKind+"").append(";");bfstrF.append("QKIND").append(";");
									bfstr.append(mBuf1.toString()).append("");bfstrF.append("SQLADD");							
									final String[] fields = bfstr.toString().split(";");
									final String[] fieldFs = bfstrF.toString().split(";");
									myDialog = ProgressDialog.show(QRep_12.this, "資料處理中.....", "請稍候.............", true);
									new Thread() {
										public void run() {
										    try {
										    	uriAPI="http://"+ImportStr[0]+File.separator+ImportStr[1]+File.separator+"qrep12_pA4.php";
										    	HttpPost httpRequest = new HttpPost(uriAPI);
									            Log.i("DOWNLOAD_2", "呼叫執行緒PHP___到此一遊"+ uriAPI);
									             List <NameValuePair> params = new ArrayList<NameValuePair>();
												 for (int x = 0; x < fields.length; x++) 
													  params.add(new BasicNameValuePair(fieldFs[x], fields[x])); 
												 try {
												  httpRequest.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
												  HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
												  if(httpResponse.getStatusLine().getStatusCode()==200){ 	                   
													  String strResult =EntityUtils.toString(httpResponse.getEntity()); 
													  mHandlerQDR_3A4.obtainMessage(REFRESH_DATA, strResult).sendToTarget();
												  }
												 }catch(Exception e){ e.printStackTrace();}
		                           			}catch(Exception e) {
		                           				e.printStackTrace();
		                           			}finally {
		                           				myDialog.dismiss();
		                           			}
		                           			
		                           		}
		                           	}.start();
								}else {
					              SQLiteDatabase db1 = Utilis.getDB(QRep_12.this);
					              Cursor cs1 = db1.rawQuery(mBuf1.toString(), null);
					              StringBuffer bBuf = new StringBuffer();
					              if (cs1.getCount() > 0) {
				            	    for (cs1.moveToFirst(); !cs1.isAfterLast(); cs1.moveToNext()) { 
										// Columns 0 to 13 are written, each followed by ";", with
										// 0 and 1 as text and the rest rounded; the row then ends
										// with ";SSSS\r\n", so each row ends ";;SSSS\r\n". The
										// MINTO column 14 is not passed on.
										for(int i=0; i<=13;i++) {
											if(i<=1)
												bBuf.append(cs1.getString(i)).append(";");
											else
												bBuf.append(Math.round(cs1.getDouble(i))).append(";");
										}
										bBuf.append(";SSSS\r\n");		        		        	  
				            	    }
				              	  cs1.close();
				            	  // After all rows a ";HHHH\r\n" record closes the buffer; with no
				            	  // rows the buffer stays empty.
				            	  bBuf.append(";HHHH\r\n");
					              }
					              db1.close();
					              // MkqrSt starts only when rows were found. BUFTITLE joins the
					              // six display strings of the department row with ";".
					              if(bBuf.toString().length()>0) {
									  Intent intent = new Intent(); 
									  intent.putExtra("SERCH",datasA4.iFormdate);
									  intent.putExtra("QKIND", nKind+"");
									  intent.putExtra("MODE", 5);
									  intent.putExtra("DEPTNO", datasA4.iFormdate); 
									  intent.putExtra("BUFSTR",bBuf.toString());
									  intent.putExtra("BUFTITLE", datasA4.iGoods+";"+datasA4.iImpo+";"+datasA4.iName+";"+datasA4.iCountry+";"+datasA4.iMoney+";"+datasA4.iCompany);
									  intent.putExtra("STARTDAY", mStartDay); 
									  intent.putExtra("ENDDAY", mEndDay); 
									  intent.setClass(QRep_12.this, MkqrSt.class);  															
									  startActivity(intent); 						
					              } 
								}		
              				  break;	  
						 // "返回" only closes the dialog.
						 case 3:  //返回 
							 break;					 
					    }
		             }
				});
			}
		});
		
		// Level-1 tap: remembers the row and offers the form list for that day.
		mListView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position,  long ids) {
				locations=position;
				Utilis.runVibrate(QRep_12.this);
				DialogUtilis.showDialog(QRep_12.this, "請選擇以下功能", -1,menu_B, new IDialog() { 
		          public void onDialogFinish(int pos, String choice) {
		    		switch(pos) {
		    		case 0://交易明細
		    			// The old level-2 rows are cleared so forms of a previously tapped day do
		    			// not mix in.
		    			if (mAdapter2.mList != null) 
		    				mAdapter2.mList.clear();
		    			if(mAdapter1.getCount()>0) {
				              // At this level iName holds the row's date and iFormdate its
				              // department code, as set by showList31.
				              RepData datas = (RepData) mAdapter1.getItem(locations);
				              listDeptno=datas.iFormdate;
							  listDeptname=datas.iGoods;
							  listPic=datas.iPic;
				              StringBuffer mBuf = new StringBuffer();
				              // One row per header: form number, customer code and name, HANDNO,
				              // the money columns and the customer picture from qcust.
				              mBuf.append("select a.FORMNO,a.USER,a.USERNAME,a.HANDNO,a.BSUM,a.CASH,a.CARD,a.ORDCASH,a.ORDCARD,a.ATM,b.PIC");
				              mBuf.append(" from qhead as a left join qcust as b on (a.USER=b.CUSTNO)");
				              // The same three date tests as the month list, but each compared for
				              // equality with the single tapped date.
				              mBuf.append(" where  (( a.FORMDATE = '").append(datas.iName).append("' and a.ISCONFIRM='Y' ) or ");
				              mBuf.append(" ( a.FINEDATE<>'' and a.FINEDATE='").append(datas.iName).append("' and a.ISCONFIRM='Y')");
				              if(ORS !=2) 
				            	  mBuf.append(" or ( a.ORDDATE<>'' and a.ORDDATE='").append(datas.iName).append("' and a.ISCHECK='Y' and a.ISCONFIRM='N' )) ");
				              else
				            	  mBuf.append(")");  
				              mBuf.append(" and a.DEPTNO='").append(datas.iFormdate).append("' and ");
				              if(Utilis.haveInternet(QRep_12.this) && Utilis.toInt(ImportStr[2])==1 && mCloud>0) 
									mBuf.append(" a.TR<>'Y2' and ");
				              mBuf.append(SQLADD).append(" order by a.FORMNO");
								if(Utilis.haveInternet(QRep_12.this) && Utilis.toInt(ImportStr[2])==1 && mCloud>0) {
									StringBuffer bfstr = new StringBuffer();
									StringBuffer bfstrF = new StringBuffer();
									bfstr.append(ImportStr[1]).append(";");bfstrF.append("UID").append(";");
									// BGDAY and ENDAY are both the tapped date, since this level
									// covers one day.
									bfstr.append(datas.iName).append(";");bfstrF.append("BGDAY").append(";");
									bfstr.append(datas.iName).append(";");bfstrF.append("ENDAY").append(";");
									bfstr.append(datas.iFormdate).append(";");bfstrF.append("DEPTNO").append(";");
									bfstr.append(deptStr[5]).append(";");bfstrF.append("DEPTAA").append(";");
									bfstr.append(mBuf.toString()).append("");bfstrF.append("SQLADD");							
									final String[] fields = bfstr.toString().split(";");
									final String[] fieldFs = bfstrF.toString().split(";");
									myDialog = ProgressDialog.show(QRep_12.this, "資料處理中.....", "請稍候.............", true);
									new Thread() {
										public void run() {
										    try {
										    	uriAPI="http://"+ImportStr[0]+File.separator+ImportStr[1]+File.separator+"qdeptrep_32_N44.php";
										    	HttpPost httpRequest = new HttpPost(uriAPI);
									            Log.i("DOWNLOAD_2", "呼叫執行緒PHP___到此一遊"+ uriAPI);
									             List <NameValuePair> params = new ArrayList<NameValuePair>();
												 for (int x = 0; x < fields.length; x++) 
													  params.add(new BasicNameValuePair(fieldFs[x], fields[x])); 
												 try {
												  httpRequest.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
												  HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
												  if(httpResponse.getStatusLine().getStatusCode()==200){ 	                   
													  String strResult =EntityUtils.toString(httpResponse.getEntity()); 
													  mHandlerQDR_32.obtainMessage(REFRESH_DATA, strResult).sendToTarget();
												  }
												 }catch(Exception e){ e.printStackTrace();}
		                           			}catch(Exception e) {
		                           				e.printStackTrace();
		                           			}finally {
		                           				myDialog.dismiss();
		                           			}
		                           			
		                           		}
		                           	}.start();
								}else { 
									// Local path: the header record comes first so showList32 can
									// skip index 0.
									SQLiteDatabase db = Utilis.getDB(QRep_12.this);
						            String Report32 = "reporting;SSSS\r\n"; 
						            Cursor cs = db.rawQuery(mBuf.toString(), null);
						            if (cs.getCount() > 0) {
							              for(cs.moveToFirst(); !cs.isAfterLast(); cs.moveToNext()){ 
							            	  // Columns 0 to 9 are joined as raw text and column
							            	  // 10, the picture, ends the record; a NULL column
							            	  // becomes the text "null" through string
							            	  // concatenation.
							            	  for(int xx=0;xx<10;xx++) 
							            		  Report32 = Report32 + cs.getString(xx)+",";     	
							            	  Report32= Report32 + cs.getString(10) + ";SSSS\r\n";			            
							              }
						            }
						            cs.close();
						            db.close();
						            // Called even when no rows are found, which still moves the
						            // screen to an empty level 2.
						            showList32(Report32.split(";SSSS\r\n"));			
								}
							}
		    		  		break;						
		    		case 1:  // 返回
		    			break;		  
		    		}
					}
				});
			}
		});		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent dataR) {
		super.onActivityResult(requestCode, resultCode, dataR);
		switch (requestCode) {
		case 1001:
			if (resultCode != RESULT_OK) {
				finish();
			}
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	    DBCloud.aa0_aa1_auto_qmacc(this);
		DBCloud.aa0_aa1_auto_HI(this, nKind);		
		Floor=0;
		  ((Button) findViewById(R.id.btn_btn0)).setVisibility(View.VISIBLE);
		  ((Button) findViewById(R.id.btn_btn1)).setVisibility(View.VISIBLE);
		  ((Button) findViewById(R.id.btn_btn2)).setVisibility(View.VISIBLE);
		  ((Button) findViewById(R.id.btn_btn3)).setVisibility(View.VISIBLE);
		  ((Button) findViewById(R.id.btn_btn4)).setVisibility(View.VISIBLE);
		  ((ListView) findViewById(R.id.list_item)).setVisibility(View.VISIBLE);
		  ((Button) findViewById(R.id.btn_prev_date)).setVisibility(View.VISIBLE);
		  ((Button) findViewById(R.id.btn_next_date)).setVisibility(View.VISIBLE);
		  
		  ((ListView) findViewById(R.id.list_item1)).setVisibility(View.GONE);	
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 顯示目前查詢的日期區間
	 */
	private void setCondition() {
		// Range text shown above the list, with the stored "/" form of the dates.
		mTextDuration.setText(" " + mStartDay + "~" + mEndDay);
	}

	/**
	 * Loads level 0: one row per department that has headers in the range. The two trailing
	 * parameters are not read.
	 */
	public void getGroupData(Context context, String dbStartDay, String dbEndDay, String condition, String conditionValue) {
		// List and totals are reset before any query, so showList starts adding from zero; on the
		// cloud path the list stays empty until the reply arrives.
		if (mAdapter.mList != null) 
			mAdapter.mList.clear();
		if (dbStartDay != null && dbStartDay.length() > 0) 
			dbStartDay = dbStartDay.replace("/", "-");
        if (dbEndDay != null && dbEndDay.length() > 0) 
            dbEndDay = dbEndDay.replace("/", "-");
        TT10=0;TM10=0; TT30=0;TM30=0;TS30=0; StkT=0; StkM=0;Profit=0; Profits=0;TR10=0;Trcash=0;TTrcash=0;Tmacc=0;TTmacc=0;   // 總收/支

		StringBuffer bufCategory = new StringBuffer();
		StringBuffer bufSecond = new StringBuffer();
		// Dates in the toast are already in the "-" form used by the queries.
		Toast.makeText(this, "對帳自_" + dbStartDay + "至_" + dbEndDay + "為止", Toast.LENGTH_LONG).show();
		StringBuffer bufCategory1 = bufCategory.delete(0, bufCategory.toString().length());
 		// First query: per department, totals over all headers up to the end day with no start
 		// bound, joined with qcust for name and picture; its BSUM minus payments gives the balance
 		// up to the end day.
 		bufCategory1.append("select a.DEPTNO,b.CUSTNAME,b.PIC,")
  	      .append("sum(a.BSUM),sum(a.COSTS),sum(a.CASH),sum(a.CARD),sum(a.ORDCASH),sum(a.ORDCARD),sum(a.ATOT),sum(a.DISMONEY),sum(a.ATM),sum(a.TRCASH)")
  	      .append(" from qhead as a left join qcust as b on (a.DEPTNO=b.CUSTNO)");
 		bufCategory1.append(" where  (( a.FORMDATE <= '").append(dbEndDay).append("' and a.ISCONFIRM='Y' ) or ")
  	      .append(" ( a.FINEDATE<>'' and a.FINEDATE <= '").append(dbEndDay).append("' and a.ISCONFIRM='Y' )");
		 if(ORS !=2) 
			 bufCategory1.append(" or ( a.ORDDATE<>'' and a.ORDDATE <= '").append(dbEndDay).append("' and a.ISCHECK='Y'  and a.ISCONFIRM='N')) and ");
		 else
			 bufCategory1.append(") and ");
	  		// TR 'Y2' headers are left out on both paths at this level.
	  		bufCategory1.append(" a.TR<>'Y2' and ");
	     bufCategory1.append(SQLADD).append(" group by a.DEPTNO order by a.DEPTNO");
	     // Second query is a template: "%SDEPTNO" is replaced by each department code in turn, and
	     // the subquery adds that department's MINTO sum over the range.
	     bufSecond.append("select a.DEPTNO,")
	     .append("sum(a.BSUM),sum(a.COSTS),sum(a.CASH),sum(a.CARD),sum(a.ORDCASH),sum(a.ORDCARD),sum(a.ATOT),sum(a.DISMONEY),sum(a.ATM),sum(a.TRCASH),(select sum(b.MINTO) from qmacc as b where b.FORMDATE >= '"+ dbStartDay+"' and b.FORMDATE <= '"+dbEndDay+"' and b.DEPTNO= '%SDEPTNO' and b.QNOM='0000' ) ")
	     .append(" from qhead as a ");

 		bufSecond.append(" where  (( a.FORMDATE >= '").append(dbStartDay).append("' and a.FORMDATE <= '").append(dbEndDay).append("' and a.ISCONFIRM='Y' ) or ");
 		bufSecond.append(" ( a.FINEDATE<>'' and a.FINEDATE >= '").append(dbStartDay).append("' and a.FINEDATE <= '").append(dbEndDay).append("' and a.ISCONFIRM='Y' )");
		if(ORS !=2)
		     bufSecond.append(" or ( a.ORDDATE<>'' and a.ORDDATE>='").append(dbStartDay).append("' and a.ORDDATE <= '").append(dbEndDay).append("' and a.ISCHECK='Y' and a.ISCONFIRM='N' ))");
		else 
			bufSecond.append(")");		
		bufSecond.append(" and a.DEPTNO= '%SDEPTNO' and ");
		bufSecond.append(" a.TR<>'Y2' and ");
	     bufSecond.append(SQLADD).append(" group by a.DEPTNO");
		// Cloud path sends both query texts, as SQLADM and SQLADD. The reply is passed to showList
		// through mHandlerQDR_30, so it must follow the sixteen-field record layout built below.
		if(Utilis.haveInternet(context) && Utilis.toInt(ImportStr[2])==1 && mCloud>0) {
			StringBuffer bfstr = new StringBuffer();
			StringBuffer bfstrF = new StringBuffer();
			bfstr.append(ImportStr[1]).append(";");bfstrF.append("UID").append(";");
			bfstr.append(dbStartDay).append(";");bfstrF.append("BGDAY").append(";");
			bfstr.append(dbEndDay).append(";");bfstrF.append("ENDAY").append(";");
			bfstr.append(deptStr[0]).append(";");bfstrF.append("DEPTNO").append(";");
			bfstr.append(deptStr[5]).append(";");bfstrF.append("DEPTAA").append(";");
			bfstr.append(bufCategory1.toString()).append(";");bfstrF.append("SQLADM").append(";");
			bfstr.append(bufSecond.toString()).append("");bfstrF.append("SQLADD");						
					final String[] fields = bfstr.toString().split(";");
					final String[] fieldFs = bfstrF.toString().split(";");
					myDialog = ProgressDialog.show(this, "資料處理中.....", "請稍候.............", true);
					new Thread() {
						public void run() {
						    try {
						    	uriAPI="http://"+ImportStr[0]+File.separator+ImportStr[1]+File.separator+"qdeptrep_30_N44.php";
						    	HttpPost httpRequest = new HttpPost(uriAPI);
					            Log.i("DOWNLOAD_2", "呼叫執行緒PHP___到此一遊"+ uriAPI);
					             List <NameValuePair> params = new ArrayList<NameValuePair>();
								 for (int x = 0; x < fields.length; x++) 
									  params.add(new BasicNameValuePair(fieldFs[x], fields[x])); 
								 try {
								  httpRequest.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
								  HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
								  if(httpResponse.getStatusLine().getStatusCode()==200){ 	                   
									  String strResult =EntityUtils.toString(httpResponse.getEntity()); 
									  mHandlerQDR_30.obtainMessage(REFRESH_DATA, strResult).sendToTarget();
								  }
								 }catch(Exception e){ e.printStackTrace();}
                   			}catch(Exception e) {
                   				e.printStackTrace();
                   			}finally {
                   				myDialog.dismiss();
                   			}
                   			
                   		}
                   	}.start();		
		}else {
			// Local path: runs the first query, then the second once per department, merging both
			// into one text record.
			SQLiteDatabase db = Utilis.getDB(context);
			Cursor cursorGroup = null;
			Cursor csd = null; 
			try {
				cursorGroup = db.rawQuery(bufCategory1.toString(), null);
				if (cursorGroup != null && cursorGroup.getCount() > 0) {
					  cursorGroup.moveToFirst();  String ReportStr="DEPTREP_30_REPORTING;SSSS\r\n"; 
					  for (int i = 0; i < cursorGroup.getCount(); i++, cursorGroup.moveToNext()) {
									RepData datas = new RepData();
							        // Balance up to the end day: BSUM minus CASH, CARD, ORDCASH,
							        // ORDCARD and ATM, e.g. 1000-(300+200+50+0+100)=350.
							        double sumOwl = cursorGroup.getDouble(3) - (cursorGroup.getDouble(5)+ cursorGroup.getDouble(6)+cursorGroup.getDouble(7)+cursorGroup.getDouble(8)+ cursorGroup.getDouble(11));  // ----已付款
				                    String SQL = bufSecond.toString();
				                    String SQLL = SQL.replace("%SDEPTNO", cursorGroup.getString(0));    
						            csd = db.rawQuery(SQLL, null);  						            
									// A department with no headers inside the range gets no
									// record, even when it has a balance from before.
									if (csd.getCount() > 0) {
										csd.moveToFirst();
										// Record layout: fields 0 to 2 are department, name and
										// picture, 3 to 13 are the eleven sums of the second query
										// (BSUM, COSTS, CASH, CARD, ORDCASH, ORDCARD, ATOT,
										// DISMONEY, ATM, TRCASH, MINTO), 14 is the balance up to
										// the end day and 15 the unpaid part of the range.
										ReportStr = ReportStr+ cursorGroup.getString(0)+","+cursorGroup.getString(1)+","+cursorGroup.getString(2);  
										double sumOwl2 = csd.getDouble(1) - (csd.getDouble(3)+ csd.getDouble(4)+csd.getDouble(5)+csd.getDouble(6)+ csd.getDouble(9));	 // -------已收款
										for(int xx=1;xx<=11;xx++)							      			  
											ReportStr= ReportStr+","+csd.getDouble(xx);
							      		  ReportStr=ReportStr+","+sumOwl+","+sumOwl2;    // qmacc 未收款
							      	  ReportStr= ReportStr + ";SSSS\r\n";
									} 
							csd.close();
					  }
					  // Called only when departments exist; with none the list stays cleared.
					  showList(ReportStr.split(";SSSS\r\n"));
	            	}
				// 沒有資料時也關閉並更新總計
				cursorGroup.close();
				db.close();	
				// Runs whether or not rows were found, so an empty range shows zero totals.
				showTitleA(); 
			} catch (Exception e) {
				e.printStackTrace();
		  }
		}		
	}

	/**
	 * Turns department records into level-0 rows and adds each to the running totals, skipping
	 * header record 0.
	 */
	private void showList(String[] dataS) {
		  for(int xx=1;xx<dataS.length ; xx++) {
		      String[] Lines= dataS[xx].split(",");
              RepData data = new RepData();
              data.iGoods = Lines[0].trim()+"/"+Lines[1].trim();
              data.iFormdate=Lines[0].trim();  // DEPTNO
              data.iPic=Lines[2].trim();  // PIC
              // Balance before the range is field 14 minus field 15, e.g. 500 up to the end day
              // and 350 unpaid in the range gives 150. Profits adds field 14 itself.
              TR10=Math.round(TR10) + Math.round(Utilis.toDouble(Lines[14])-Utilis.toDouble(Lines[15])); Profits = Math.round(Profits) + Math.round(Utilis.toDouble(Lines[14]));
              data.iImpo = "前帳:"+ Math.round(Utilis.toDouble(Lines[14])-Utilis.toDouble(Lines[15]));  // 前帳 
              // Each field is checked for the text "null" and for empty text because NULL sums
              // travel as that text in the record.
              if(!Lines[3].equalsIgnoreCase("null")  && Lines[3].length() > 0)                      
        		  T10 = Utilis.toDouble(Lines[3]);
              else
            	  T10= 0;    // 應收                             
              TT10 = Math.round(TT10 + T10); 
              if(!Lines[4].equalsIgnoreCase("null") && Lines[4].length() > 0)
            	  M10 = Utilis.toDouble(Lines[4]);
              else
            	  M10 = 0;                                  
              TM10 = Math.round(TM10 + M10);
              if(!Lines[5].equalsIgnoreCase("null") && Lines[5].length() > 0)
            	  T30 = Utilis.toDouble(Lines[5]);    // 收入                                                                                                             
              TT30 = Math.round(TT30 + T30);      
              if(!Lines[6].equalsIgnoreCase("null")  && Lines[6].length() > 0)
            	  M30 = Utilis.toDouble(Lines[6]);
              else
            	  M30 = 0;                                
              // ATM is added to the card figure, so TM30 and the "卡:" part count card and ATM
              // together.
              if (!Lines[11].equalsIgnoreCase("null") && Lines[11].length() > 0)
            	 M30 = M30 + Utilis.toDouble(Lines[11]); 
              TM30 = Math.round(TM30 + M30);                                  		  
              if(!Lines[7].equalsIgnoreCase("null") && Lines[7].length() > 0)
            	  S30 = Utilis.toDouble(Lines[7]);
              else
            	  S30 = 0;                              
              StkT = Math.round(StkT + S30);
              if(!Lines[8].equalsIgnoreCase("null") && Lines[8].length() > 0)
            	  R10 = Utilis.toDouble(Lines[8]);
              else
            	  R10 = 0;                               
              StkM = Math.round(StkM + R10); 
              if(!Lines[12].equalsIgnoreCase("null") && Lines[12].length() > 0)
            	  Trcash = Utilis.toDouble(Lines[12]);
              else
            	  Trcash = 0;                                  
              TTrcash = Math.round(TTrcash + Trcash);        
              if(!Lines[13].equalsIgnoreCase("null") && Lines[13].length() >0)
            	  Tmacc = Utilis.toDouble(Lines[13]);
              else
            	  Tmacc =0;                                
              TTmacc = Math.round(TTmacc+Tmacc);
              // Unpaid in the range is BSUM minus CASH, CARD with ATM, ORDCASH and ORDCARD, e.g.
              // 1000-(300+300+50+0)=350.
              Profit = Math.round(Profit + ( T10 - (T30 + M30 + S30 + R10))); // Profit =未收款
              data.iCompany = "結欠:"+Math.round(Utilis.toInt(Lines[14]));
              // When PSWD is 1 only the receivable is shown; otherwise BSUM minus COSTS minus
              // TRCASH follows in brackets.
              if ( PSWD==1)
            	  data.iName = "應收:"+Math.round(T10);  
              else  
                  data.iName = "應收:"+Math.round(T10) + "("+Math.round(T10-M10-Trcash)+")";  // 設定權限
              // The summary printout splits iCountry at "卡:" and iMoney at "收支:", so these texts
              // must keep those markers.
              data.iCountry = "已收:"+Math.round(T30+S30) +" 卡:"+Math.round(M30+R10);
              data.iMoney = "未收:"+Math.round(T10-(T30+M30+S30+R10))+"收支:"+Math.round(Tmacc);
              mAdapter.mList.add(data);
		     }
	        mAdapter.notifyDataSetChanged();	
	}
	
	/**
	 * Turns day records into level-1 rows: field 0 date, 1 department, 2 ATOT, 3 BSUM, 4 CASH, 5
	 * CARD, 6 ORDCASH, 7 ORDCARD, 8 ATM, 9 MINTO.
	 */
	private void showList31(String Adeptno, String[] dataS) {
		  for(int xx=1;xx<dataS.length ; xx++) {
		      String[] Lines= dataS[xx].split(",");
              RepData data = new RepData();
              data.iGoods = listDeptname;
              data.iName=Lines[0];
              data.iCountry=Lines[2];
              data.iPic=listPic;
              data.iFormdate=Lines[1];
              // MINTO is shown only when the record has a tenth field that is neither empty nor
              // "null".
              if(Lines.length>9 && Lines[9].length()>0 && !Lines[9].equalsIgnoreCase("null"))
            	  data.iImpo="應收:"+Math.round(Utilis.toDouble(Lines[3]))+"/收支:"+Math.round(Utilis.toDouble(Lines[9]));
              else
            	  data.iImpo="應收:"+Math.round(Utilis.toDouble(Lines[3]));
              data.iMoney="現金:"+Math.round(Utilis.toDouble(Lines[4]))+" 卡:"+Math.round(Utilis.toDouble(Lines[5]))+" 匯:"+Math.round(Utilis.toDouble(Lines[8]));
              data.iCompany="訂金:"+Math.round(Utilis.toDouble(Lines[6]))+" 卡:"+Math.round(Utilis.toDouble(Lines[7]));
              mAdapter1.mList.add(data);
		     }
	         // Moving to level 1 hides the mode and date buttons, so the range cannot change while
	         // the day list is open.
	         Floor=1;
			  ((Button) findViewById(R.id.btn_btn0)).setVisibility(View.INVISIBLE);
			  ((Button) findViewById(R.id.btn_btn1)).setVisibility(View.INVISIBLE);
			  ((Button) findViewById(R.id.btn_btn2)).setVisibility(View.INVISIBLE);
			  ((Button) findViewById(R.id.btn_btn3)).setVisibility(View.INVISIBLE);
			  ((Button) findViewById(R.id.btn_btn4)).setVisibility(View.INVISIBLE);
			  ((Button) findViewById(R.id.btn_prev_date)).setVisibility(View.INVISIBLE);
			  ((Button) findViewById(R.id.btn_next_date)).setVisibility(View.INVISIBLE);
			  
			  ((ListView) findViewById(R.id.list_item)).setVisibility(View.GONE);
			  ((ListView) findViewById(R.id.list_item1)).setVisibility(View.VISIBLE);
	        mAdapter1.notifyDataSetChanged();
	        // Title shows the department passed in and the current range.
	        mTextDuration.setText(Adeptno+"/ "+mStartDay+"~"+mEndDay);	
	}
	
	/**
	 * Turns form records into level-2 rows: field 0 form number, 1 and 2 customer code and name, 3
	 * HANDNO, 4 BSUM, 5 to 9 payments, 10 picture.
	 */
	private void showList32(String[] dataS) {
		  for(int xx=1;xx<dataS.length ; xx++) {
		      String[] Lines= dataS[xx].split(",");
              RepData data = new RepData();
              data.iGoods=Lines[1]+"/"+Lines[2];
              data.iName=Lines[0];
              data.iCountry=Lines[3]; 
              data.iPic=Lines[10];
              data.iImpo="應收:"+Math.round(Utilis.toDouble(Lines[4]))+"";
              data.iMoney="現金:"+Math.round(Utilis.toDouble(Lines[5]))+" 卡:"+Math.round(Utilis.toDouble(Lines[6]))+" 匯:"+Math.round(Utilis.toDouble(Lines[9]));
              data.iCompany="訂金:"+Math.round(Utilis.toDouble(Lines[7]))+" 卡:"+Math.round(Utilis.toDouble(Lines[8]));      
              mAdapter2.mList.add(data);
		     }
		  // Level 2 only swaps the lists; the buttons stay hidden from level 1.
		  Floor=2;
	      mAdapter2.notifyDataSetChanged();
	  	  ((ListView) findViewById(R.id.list_item1)).setVisibility(View.GONE);
		  ((ListView) findViewById(R.id.list_item2)).setVisibility(View.VISIBLE);
	      mTextDuration.setText(listDeptname+"/ "+mStartDay+"~"+mEndDay);	
	}

	/**
	 * Writes the running totals into the header fields; it reads only the totals, so it must run
	 * after showList has added every row.
	 */
	private void showTitleA() {
	  ((TextView) findViewById(R.id.text_tot)).setText("$:"+Math.round(StkT));
	  ((TextView) findViewById(R.id.text_mtot)).setText("卡:"+Math.round(StkM));  
	  ((TextView) findViewById(R.id.text_r10)).setText("$:"+Math.round(TR10)); //前帳金額
	  ((TextView) findViewById(R.id.text_t10)).setText("$:"+Math.round(TT10));
	  // Same rule as each row: with PSWD 1 the bracketed figure is blanked.
	  if ( PSWD==1) 
		 ((TextView) findViewById(R.id.text_m10)).setText("");
	  else 
		 ((TextView) findViewById(R.id.text_m10)).setText("("+Math.round(TT10-TM10-TTrcash)+")");
	  ((TextView) findViewById(R.id.text_t30)).setText("$:"+Math.round(TT30)+" 收支$:"+Math.round(TTmacc));
	  ((TextView) findViewById(R.id.text_m30)).setText("卡:"+Math.round(TM30));
	  ((TextView) findViewById(R.id.text_r30)).setText("$:"+Math.round(Profit));
	  ((TextView) findViewById(R.id.text_rp0)).setText("$:"+Math.round(Profits));
	}
	
	/**
	 * Query for both printouts, one row per date of one department. Columns 0 to 14 are FORMDATE,
	 * DEPTNO, ATOT, BSUM, CASH, CARD, ORDCASH, ORDCARD, ATM, ASUM, TRCASH, form count, TURESUM,
	 * DISMONEY and MINTO.
	 */
	private String makeSQLforPrinter(String Bg,String En,String mDept) {
		StringBuffer mBuf = new StringBuffer();
	    mBuf.append("select a.FORMDATE,a.DEPTNO,sum(a.ATOT),sum(a.BSUM),sum(a.CASH),sum(a.CARD),sum(a.ORDCASH),sum(a.ORDCARD),sum(a.ATM),sum(a.ASUM),sum(a.TRCASH),count(a.FORMNO),sum(a.TURESUM),sum(a.DISMONEY),b.MINTO");
	    mBuf.append(" from qhead as a left join qmacc as b on(a.DEPTNO=b.DEPTNO and a.FORMDATE=b.FORMDATE and QNOM='0000') ");
	    // Same date rules as the month list: FORMDATE or FINEDATE in range when confirmed, plus
	    // ORDDATE in range for checked unconfirmed headers unless ORS is 2.
	    mBuf.append(" where  ((( a.FORMDATE >= '").append(Bg).append("' and a.FORMDATE <= '").append(En).append("' ) and a.ISCONFIRM='Y' ) or ");
	    mBuf.append(" (( a.FINEDATE<>'' and a.FINEDATE>='").append(Bg).append("' and a.FINEDATE <= '").append(En).append("' ) and a.ISCONFIRM='Y' )");
	    if(ORS !=2)
	        mBuf.append(" or (( a.ORDDATE<>'' and a.ORDDATE>='").append(Bg).append("' and ORDDATE <= '").append(En).append("' ) and a.ISCHECK='Y' and a.ISCONFIRM='N' ))");
	    else
			mBuf.append(")");  
	    mBuf.append(" and a.DEPTNO='").append(mDept).append("' and ");
		mBuf.append(" a.TR<>'Y2' and ");
	    mBuf.append(SQLADD);
	    mBuf.append(" group by a.DEPTNO,a.FORMDATE");
		return mBuf.toString();
	}
	
	/**
	 * Builds the range dialog view; both pickers start on the current month, and their listeners
	 * keep the m*1 and m*2 fields in step with what the user picks.
	 */
	private View makeDateDialog() {
		ScrollView sv = new ScrollView(this);
		View view = (View) LayoutInflater.from(this).inflate(R.layout.search_date, null, false);
		sv.addView(view);
		Calendar c = Calendar.getInstance();
		// Day 1 of this month gives the start; adding a month and then going back one day gives
		// the last day, e.g. 30 for a 30-day month.
		c.set(Calendar.DATE, 1);		
		mYear1 = c.get(Calendar.YEAR);
		mMonth1= c.get(Calendar.MONTH) + 1;
		mDay1 = c.get(Calendar.DATE);
		
		c.add(Calendar.MONTH, 1);
		c.add(Calendar.DAY_OF_MONTH, -1);
		mYear2 = c.get(Calendar.YEAR);
		mMonth2= c.get(Calendar.MONTH) + 1;
		mDay2 = c.get(Calendar.DATE);
	
		dp1 = (DatePicker) view.findViewById(R.id.dp1);
		// The picker month is 0-based, so one is subtracted when setting it and added back in the
		// listener.
		dp1.init(mYear1, mMonth1 - 1, mDay1, new DatePicker.OnDateChangedListener() {
			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				mYear1 = year;
				mMonth1 = monthOfYear + 1;
				mDay1 = dayOfMonth;
			}
		});
		
		dp2 = (DatePicker) view.findViewById(R.id.dp2);
		dp2.init(mYear2, mMonth2 - 1, mDay2, new DatePicker.OnDateChangedListener() {
			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				mYear2 = year;
				mMonth2 = monthOfYear + 1;
				mDay2 = dayOfMonth;
			}
		});
		return sv;
	}

	DatePicker dp1, dp2;

	/**
	 * 分析選項
	 */
	private void chkMode() {
		// Sets the range for the current mode, relabels the prev/next buttons and reloads level 0.
		switch (mMode) {
		case 101: // 1:單日
			mEndDay = mStartDay = DateUtil.getCurrentDate();
			((Button) findViewById(R.id.btn_next_date)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_next_date)).setText("下一日");
			((Button) findViewById(R.id.btn_prev_date)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_prev_date)).setText("上一日");	
			setTitle(getString(R.string.app_name)+menu_E[nKind/10-1]+":[每日結算]"); // 設置TITLE
			getGroupData(this, mStartDay, mEndDay, null, null);
			mAdapter.notifyDataSetChanged();
			break;

		case 102: // 2:週
			// Week and month ranges come as "start~end" text split on "~".
			String day = Utilis.getWeekDate();
			String[] days = day.split("~");
			mStartDay = days[0];
			mEndDay = days[1];
			((Button) findViewById(R.id.btn_next_date)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_next_date)).setText("下一週");
			((Button) findViewById(R.id.btn_prev_date)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_prev_date)).setText("上一週");
			setTitle(getString(R.string.app_name)+menu_E[nKind/10-1]+":[週統計]");
			getGroupData(this, mStartDay, mEndDay, null, null);
			mAdapter.notifyDataSetChanged();
			break;

		case 103: // 3:月
			day = Utilis.getMonthDate();
			days = day.split("~");
			mStartDay = days[0];
			mEndDay = days[1];
			((Button) findViewById(R.id.btn_next_date)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_next_date)).setText("下個月");
			((Button) findViewById(R.id.btn_prev_date)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_prev_date)).setText("上個月");
			setTitle(getString(R.string.app_name)+menu_E[nKind/10-1]+":[月統計]");
			getGroupData(this, mStartDay, mEndDay, null, null);
			mAdapter.notifyDataSetChanged();
			break;

		case 104: // 4 選擇日期範圍
			// Mode 104 loads nothing until OK is pressed; Cancel leaves the range and list as they
			// were.
			new AlertDialog.Builder(this).setTitle("銷貨單 搜尋(起始、結束日期)").setView(makeDateDialog()).setNegativeButton(getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) {    }
			}).setPositiveButton(getString(R.string.str_ok), new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		                // Dates are built as year/month/day with Utilis.formatDate applied to
		                // month and day.
		                String startDay = mYear1 + "/" + Utilis.formatDate(mMonth1)
		                        + "/" + Utilis.formatDate(mDay1);
		                String endDay = mYear2 + "/" + Utilis.formatDate(mMonth2)
		                        + "/" + Utilis.formatDate(mDay2);
		                mStartDay = startDay;
		                mEndDay = endDay;
		                mTextDuration.setText(mStartDay + "~" + mEndDay);
		    			setTitle(getString(R.string.app_name)+":[日期範圍]");
		    			((Button) findViewById(R.id.btn_next_date)).setVisibility(View.VISIBLE);
		    			((Button) findViewById(R.id.btn_next_date)).setText("自訂");
		    			((Button) findViewById(R.id.btn_prev_date)).setVisibility(View.VISIBLE);
		    			((Button) findViewById(R.id.btn_prev_date)).setText("範圍");
		    			getGroupData(QRep_12.this, mStartDay, mEndDay, null, null);
		    			mAdapter.notifyDataSetChanged();
		            }
		    }).show();	
			break;
		}
		// For mode 104 this runs before the dialog is answered, so the old range shows until OK
		// writes the new one.
		setCondition();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, 1, 0, "銷貨+員購");
		menu.add(0, 2, 1, "銷貨(不計員購)");
		menu.add(0, 3, 2, "員購(不計銷貨)");
		menu.add(0, 4, 3, "零售(不計員購)");
		menu.add(0, 5, 4, "零售(含員購)");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case 1:
			SQLADD="(a.QKIND ='30' OR a.QKIND ='31' OR a.QKIND ='40' OR a.QKIND ='41')";
			break;
		case 2:
			SQLADD="(a.QKIND ='30' OR a.QKIND ='31')";
			break;
		case 3:
			SQLADD="(a.QKIND ='40' OR a.QKIND ='41')";
			break;
		case 4:
			SQLADD="a.TRADETYPE='5' and (a.QKIND ='30' OR a.QKIND ='31')";
			break;
		case 5:
			SQLADD="a.TRADETYPE='5' and (a.QKIND ='30' OR a.QKIND ='31' OR a.QKIND ='40' OR a.QKIND ='41')";
			break;
		}
		// Only level 0 reloads at once; deeper levels get a toast asking to return first.
		if(Floor==0) {
			setCondition();
			getGroupData(this, mStartDay, mEndDay, null, null);
			mAdapter.notifyDataSetChanged();
		}else {
			Toast.makeText(this, "請返回第一層,才可以這些選項!!", Toast.LENGTH_LONG).show();
		}
		return true;
	}

	/**
	 * 表格資料 adapter
	 */
	private class ReportAdapter extends BaseAdapter {
		public LinkedList<RepData> mList = new LinkedList<RepData>(); // 顯示資料
		private LayoutInflater mInflater;

		/**
		 * 處理器
		 * 
		 * @param context
		 */
		public ReportAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public RepData getData(int Position) {
			return mList.get(Position);
		}

		/*
		 * (non-Javadoc)
		 * @see android.widget.Adapter#getCount()
		 */
		public int getCount() {
			return mList.size();
		}

		/*
		 * (non-Javadoc)
		 * @see android.widget.Adapter#getItem(int)
		 */
		public Object getItem(int position) {
			return mList.get(position);
		}

		/*
		 * (non-Javadoc)
		 * @see android.widget.Adapter#getItemId(int)
		 */
		public long getItemId(int position) {
			return 0;
		}

		/*
		 * (non-Javadoc)
		 * @see android.widget.Adapter#getView(int, android.view.View,
		 * android.view.ViewGroup)
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_posh, null);
				holder = new ViewHolder();
				holder.imageItem = (ImageView) convertView.findViewById(R.id.img_ppic);
				holder.textGoodsNo = (TextView) convertView.findViewById(R.id.text_pgoodsno);
				holder.textImpo = (TextView) convertView.findViewById(R.id.text_pimpo);
				holder.textName = (TextView) convertView.findViewById(R.id.text_pname);
				holder.textMoney = (TextView) convertView.findViewById(R.id.text_pmoney);
				holder.textNumber = (TextView) convertView.findViewById(R.id.text_pnumber);
				holder.textCountry = (TextView) convertView.findViewById(R.id.text_pcountry);
				holder.textCompany = (TextView) convertView.findViewById(R.id.text_pcompany);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			DecimalFormat df = new DecimalFormat("0.00");
			RepData data = (RepData) mList.get(position);
			String ppic = data.iPic;
			// Picture paths longer than ten characters that contain the fixed directory segment
			// after position 0 have everything before that segment swapped for this device's
			// storage root.
			if (data.iPic != null && data.iPic.length() > 10) {
				if (data.iPic.indexOf("/zenlelio") > 0) 
					ppic = (data.iPic).replace(data.iPic.substring(0, data.iPic.indexOf("/zenlelio")), myPath);
				}
			// Picture is loaded within an 80 by 80 limit.
			holder.imageItem.setImageBitmap(Utilis.getLimitBitmap(ppic, 80, 80));   // set  image
			holder.textGoodsNo.setText(data.iGoods);
			holder.textName.setText(data.iName);
			holder.textCountry.setText(data.iCountry);
			holder.textCompany.setText(data.iCompany);
			holder.textMoney.setText(data.iMoney);
			holder.textNumber.setText(data.iNumber);
			holder.textImpo.setText(data.iImpo);
			return convertView;
		}

		/**
		 * 保存列表項目的各個 View
		 */
		private class ViewHolder {
			ImageView imageItem;
			TextView textGoodsNo;
			TextView textName;
			TextView textMoney;
			TextView textNumber; 
			TextView textCountry;
			TextView textCompany;
			TextView textImpo;
		}
	}

	/**
	 * 分群方式
	 */
	interface GroupMode { // 紀錄目前的分群狀態
		public static final int TOP1 = 1;

		public static final int TOP2 = 2;

		public static final int TOP3 = 3;

		public static final int TOP4 = 4;
	}

	/**
	 * Display strings of one row; their meaning depends on level: iFormdate is the department code
	 * at levels 0 and 1, iName holds the receivable text at 0, the date at 1 and the form number
	 * at 2.
	 */
	public class RepData {
		public String iFormdate; // 分群用的欄位
		public String iGoods;
		public String iName;
		public String iMoney;
		public String iCountry;
		public String iCompany;
		public String iNumber;
		public String iImpo;
		public String iUnit2;
		public String iPic;
		public int iSort;
	}
	
	/**
	 * Handles the mode buttons, the summary printout, the exit button that walks back through the
	 * levels, and the prev/next buttons.
	 */
	class MainClick implements View.OnClickListener {
		public void onClick(View v) {
			int id = v.getId();
			Utilis.runVibrate(QRep_12.this);
			switch (id) {
			case R.id.btn_btn0:
				// Each mode button sets mMode and lets chkMode recompute the range and reload.
				mMode = 101; // 1:單日
				chkMode();
				break;
			case R.id.btn_btn1:
				mMode = 102; // 2:週
				chkMode();
				break;
			case R.id.btn_btn2:
				mMode = 103; // 3:月
				chkMode();
				break;
			case R.id.btn_btn3:
				mMode = 104; // 4: 選擇日期範圍
				chkMode();				
				break;
			case R.id.btn_btn4:
                 // Summary printout built from the level-0 rows and the running totals now on
                 // screen, so it matches the last load.
                 StringBuffer sPrintB = new StringBuffer();  
				 String sepa = "\r\n";
		 	     int Loca=0;
		 	     sPrintB.append("^QXXXX,0,0"+sepa);
		 	     sPrintB.append("^W56" + sepa + "^H6" + sepa + "^P1" + sepa + "^S4" + sepa + "^AD" + sepa + "^C1" + sepa + "^R0"+ sepa + "~Q+0" + sepa + "^O0" + sepa + "^D0" + sepa + "^E11"+ sepa + "~R20" + sepa + "^L" + sepa + "Dy2-me-dd" + sepa + "Th:m:s" + sepa);
				  Loca+=2;
			      sPrintB.append("AZ,10,"+Loca+",2,2,0,0,"+compStr[0]+sepa);
			      Loca+=50;
			      sPrintB.append("AZ,50,"+Loca+",2,2,0,0,"+menu_E[nKind/10-1]+"總帳對帳單"+sepa);
			      Loca+=50;
				  sPrintB.append("AZ,30,"+Loca+",1,2,0,0,期間: 自"+mStartDay+ "~"+ mEndDay+ sepa);	
			      Loca+=50;
				  sPrintB.append("AZ,30,"+Loca+",1,2,0,0,總前帳:$"+TR10+sepa);
			      sPrintB.append("AZ,232,"+Loca+",1,2,0,0,總應收:$" + Math.round(TT10)+ sepa);
			      Loca+=50;
			      sPrintB.append("AZ,30,"+Loca+",1,2,0,0,總入金:$" + Math.round(TT30)+ sepa);
			      sPrintB.append("AZ,232,"+Loca+",1,2,0,0,總票刷:" + Math.round(TM30)+ sepa);
			      Loca+=50;
			      sPrintB.append("AZ,30,"+Loca+",1,2,0,0,本未收:$"+Math.round(Profit)+sepa);
			      sPrintB.append("AZ,232,"+Loca+",1,2,0,0,總未收:$"+Math.round(Profits)+sepa); 
			      Loca+=50;
			      sPrintB.append("AZ,30,"+Loca+",1,2,0,0,本收支:$"+TTmacc+sepa);  
			      sPrintB.append("AZ,232,"+Loca+",1,2,0,0,總現存:$"+Math.round(TT30+TTmacc)+sepa);  
			      Loca+=35;
			      sPrintB.append("AZ,10,"+Loca+",1,2,0,0,--------------------------------------"+sepa);
		          SQLiteDatabase db = Utilis.getDB(QRep_12.this);
			      for (int ij=0; ij<mAdapter.getCount(); ij++) {
			          RepData datas = (RepData) mAdapter.getItem(ij);
				      // Looks up the department in qcust with TR '20'; when found, its name and
				      // MOBIL value are appended to the store line.
				      Cursor cs = db.rawQuery("select CUSTNAME,MOBIL from qcust where CUSTNO='"+datas.iFormdate+"' and TR='20'", null);
			          if(cs.getCount()>0) {
			        	  cs.moveToFirst();
					      Loca+=35;
					      sPrintB.append("AZ,10,"+Loca+",1,1,0,0,門市:"+datas.iGoods+"/"+cs.getString(0)+" ("+cs.getString(1)+")"+sepa);
			          }else {
					      Loca+=35;
					      sPrintB.append("AZ,10,"+Loca+",1,1,0,0,門市:"+datas.iGoods+sepa);
				      }
				      cs.close();
				    // iMoney is split at "收支:" and iCountry at "卡:" so the paid and card parts
				    // print in separate columns.
				    int sep1=datas.iMoney.indexOf("收支:");    
			        sPrintB.append("AZ,300,"+Loca+",1,1,0,0,"+datas.iMoney.substring(sep1).trim()+sepa);
				      Loca+=25;
					  sPrintB.append("AZ,30,"+Loca+",1,1,0,0,"+datas.iImpo+sepa);
					  sPrintB.append("AZ,200,"+Loca+",1,1,0,0,"+datas.iName+sepa);
					  int sep=datas.iCountry.indexOf("卡:");   
				      Loca+=25;
					  sPrintB.append("AZ,30,"+Loca+",1,1,0,0,"+datas.iCountry.substring(0,sep)+sepa);
					  sPrintB.append("AZ,200,"+Loca+",1,1,0,0,"+datas.iMoney.substring(0,sep1)+sepa);
				      Loca+=25;
					  sPrintB.append("AZ,30,"+Loca+",1,1,0,0,"+datas.iCountry.substring(sep)+sepa);
					  sPrintB.append("AZ,200,"+Loca+",1,1,0,0,"+datas.iCompany+sepa);
			      } db.close();
			      Loca+=25;
			      sPrintB.append("AZ,10,"+Loca+",1,2,0,0,--------------------------------------"+sepa);
	              if(sPrintB.toString().length()>0) {
			      Loca+=65;
			      sPrintB.append("AZ,30,"+Loca+",1,1,0,0,[管制單]:這是一份內部結算明細清冊，"+sepa);
			      Loca+=30;
			      sPrintB.append("AZ,10,"+Loca+",1,1,0,0,並由相關人員檢視後,進行催帳事宜。"+sepa);
			      Loca+=30;
				  sPrintB.append("AZ,10,"+Loca+",1,1,0,0,印製:"+DateUtil.getCurrentTime()+sepa);
			 	     Loca+=60;
					  // Length here has no offset: with Loca at 720, 720/7.2 gives 100, padded
					  // "0000100" and cut to "0100", which replaces the "XXXX" placeholder.
					  String lenS ="0000"+((int)(Loca/7.2));
					  sPrintB.replace(2, 6, lenS.substring(lenS.length()-4, lenS.length()));
			          sPrintB.append("E"+sepa);
			          String batchFile=myImportPath+File.separator+"zenlelio_barprint.txt";
					  File myFile = new File(batchFile);
			          if (myFile.exists())
						 	myFile.delete(); 
			          try { BufferedWriter bw = new BufferedWriter(new FileWriter(myFile));
				      if (sPrintB.toString() != null && sPrintB.toString().length() > 0)
				    	  bw.write(sPrintB.toString());
				      bw.close();	                   
				    } catch (IOException e) { e.printStackTrace(); }
			        String address = Utilis.getIni(QRep_12.this, "SYS", "BAR_IP",4);
			        int port =Utilis.toInt(Utilis.getIni(QRep_12.this, "SYS", "BAR_IP", 5));
			        new SocketAsyncTask(address, port, sPrintB.toString(), (result) -> {
			                          if (result) Toast.makeText(QRep_12.this,"已成功傳送資訊到條碼機!!",Toast.LENGTH_LONG).show();
			                          else Toast.makeText(QRep_12.this,"傳送資訊到條碼機失敗!!",Toast.LENGTH_LONG).show();
			                          }).execute();
	              }
                  break;
			case R.id.btn_exit:
				// Exit closes the screen at level 0; at level 1 it restores the level-0 controls
				// and range text; at level 2 it only swaps back to the day list.
				if(Floor==0)	{
					finish(); 
				}else if(Floor==1) {
				  Floor=0;
				  ((Button) findViewById(R.id.btn_btn0)).setVisibility(View.VISIBLE);
				  ((Button) findViewById(R.id.btn_btn1)).setVisibility(View.VISIBLE);
				  ((Button) findViewById(R.id.btn_btn2)).setVisibility(View.VISIBLE);
				  ((Button) findViewById(R.id.btn_btn3)).setVisibility(View.VISIBLE);
				  ((Button) findViewById(R.id.btn_btn4)).setVisibility(View.VISIBLE);
				  ((Button) findViewById(R.id.btn_prev_date)).setVisibility(View.VISIBLE);
				  ((Button) findViewById(R.id.btn_next_date)).setVisibility(View.VISIBLE);
				  ((ListView) findViewById(R.id.list_item)).setVisibility(View.VISIBLE);
				  ((ListView) findViewById(R.id.list_item1)).setVisibility(View.GONE);
				  mTextDuration.setText(" "+mStartDay+"~"+mEndDay);				
				}else if(Floor==2){					
				  Floor=1;
				  ((ListView) findViewById(R.id.list_item1)).setVisibility(View.VISIBLE);	
				  ((ListView) findViewById(R.id.list_item2)).setVisibility(View.GONE);
				}
				break;
			case R.id.btn_next_date:
				// Next moves by one day or seven days, or by a month through DateUtil; mode 104
				// keeps the range and just reloads it.
				switch (mMode) {
				case 101: // 1:單日
					mStartDay = DateUtil.addDate(mStartDay, 1);
					mEndDay = mStartDay;
					break;

				case 102: // 2:週
					mStartDay = DateUtil.addDate(mStartDay, 7);
					mEndDay = DateUtil.addDate(mEndDay, 7);
					break;

				case 103: // 3:月
					mStartDay = DateUtil.addMonth(mStartDay, 1, true);
					mEndDay = DateUtil.addMonth(mStartDay, 1);
					break;

				case 104: // 4: anytime
					break;
				}
				setCondition();
				getGroupData(QRep_12.this, mStartDay, mEndDay, null, null);
				mAdapter.notifyDataSetChanged();
				break;

			case R.id.btn_prev_date:
				// Prev mirrors next with negative steps.
				switch (mMode) {
				case 101: // 1:單日
					mStartDay = DateUtil.addDate(mStartDay, -1);
					mEndDay = mStartDay;
					break;

				case 102: // 2:週
					mStartDay = DateUtil.addDate(mStartDay, -7);
					mEndDay = DateUtil.addDate(mEndDay, -7);
					break;

				case 103: // 3:月
					mStartDay = DateUtil.addMonth(mStartDay, -1, true);
					mEndDay = DateUtil.addMonth(mStartDay, 1);
					break;

				case 104: // 4: anytime
					break;
				}
				setCondition();
				getGroupData(QRep_12.this, mStartDay, mEndDay, null, null);
				mAdapter.notifyDataSetChanged();
				break;
			}
		}
	}
	/**
	 * Receives the level-0 reply. A reply is used only when the record separator appears after
	 * position 2, and the totals are redrawn in every case, showing zeros when the reply was
	 * unusable.
	 */
	Handler mHandlerQDR_30 = new Handler() {
		public void handleMessage(Message msg) {
			String Hresult = null; 
			switch (msg.what) {
			case REFRESH_DATA:
				if (msg.obj instanceof String) 
					Hresult =  (String) msg.obj;
				if (Hresult != null) { // set listView
					Log.i("DOWNLOAD_5_mHandlerQC===", ""+Hresult);
				    if (Hresult.indexOf(";SSSS\r\n") > 2) { 
					   String[] Linea = Hresult.split(";SSSS\r\n");
					   showList(Linea);
			        }
	        	} showTitleA(); 
				break;
			}
		}
	};
	/**
	 * Receives the level-1 reply and titles the day list with the department field of the first
	 * data record; a reply with only a header is ignored.
	 */
	Handler mHandlerQDR_31 = new Handler() {
		public void handleMessage(Message msg) {
			String Hresult = null;
			switch (msg.what) {
			case REFRESH_DATA:
				if (msg.obj instanceof String) 
					Hresult =  (String) msg.obj;
				if (Hresult != null) { // set listView
					Log.i("DOWNLOAD_6_mHandlerQC===", ""+Hresult);
				    if (Hresult.indexOf(";SSSS\r\n") > 2) { 
					   String[] Linea = Hresult.split(";SSSS\r\n");
					   if(Linea.length>1) {
						   String[] Lines = Linea[1].split(",");
						   showList31(Lines[1],Linea);
					   }
				    }
	        	} 
				break;
			}
		}
	};
	/**
	 * Receives the level-2 reply; a reply with only a header is ignored and the screen stays on
	 * level 1.
	 */
	Handler mHandlerQDR_32 = new Handler() {
		public void handleMessage(Message msg) {
			String Hresult = null;
			switch (msg.what) {
			case REFRESH_DATA:
				if (msg.obj instanceof String) 
					Hresult =  (String) msg.obj;
				if (Hresult != null) { // set listView
					Log.i("DOWNLOAD_6_mHandlerQC===", ""+Hresult);
				    if (Hresult.indexOf(";SSSS\r\n") > 2) { 
					   String[] Linea = Hresult.split(";SSSS\r\n");
					   if(Linea.length>1) {
						   String[] Lines = Linea[1].split(",");
						   showList32(Linea);
					   }
				    }
	        	} 
				break;
			}
		}
	};
	/**
	 * Receives the A4 reply, cuts off everything up to and including the "rep12;" marker, and
	 * starts MkqrSt with the rest as BUFSTR. The title comes from the level-0 row at locationa at
	 * the moment the reply arrives.
	 */
	Handler mHandlerQDR_3A4 = new Handler() {
		public void handleMessage(Message msg) {
			String Hresult = null;
			switch (msg.what) {
			case REFRESH_DATA:
				if (msg.obj instanceof String) 
					Hresult =  (String) msg.obj;
				if (Hresult != null) { // set listView
					Log.i("DOWNLOAD_6_mHandlerQC===", ""+Hresult);
					if (Hresult.indexOf("\r\n") > 2) { 
						RepData datas = (RepData) mAdapter.getItem(locationa);
	        		    Hresult  = Hresult.substring(Hresult.indexOf("rep12;")+"rep12;".length());
						Intent intent = new Intent(); 
						intent.putExtra("SERCH",datas.iFormdate);
						intent.putExtra("QKIND", nKind+"");
						intent.putExtra("MODE", 5);
						intent.putExtra("DEPTNO", datas.iFormdate); 
						intent.putExtra("BUFSTR",Hresult);
						intent.putExtra("BUFTITLE", datas.iGoods+";"+datas.iImpo+";"+datas.iName+";"+datas.iCountry+";"+datas.iMoney+";"+datas.iCompany);
						intent.putExtra("STARTDAY", mStartDay); 
						intent.putExtra("ENDDAY", mEndDay); 
						intent.setClass(QRep_12.this, MkqrSt.class);  															
						startActivity(intent); 
	        	    }
	        	} 
				break;
			}
		}
	};
}
