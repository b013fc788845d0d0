/*
 * Shows a sales-performance bonus reconciliation in three drill-down lists: per-employee totals
 * for a week, month or chosen date range, then one employee's daily or per-customer breakdown,
 * then the single forms behind one row. Each level is filled either from the local SQLite tables
 * qitems, qhead and qcust or, when cloud import is enabled and the device is online, by a
 * background HTTP POST whose reply a Handler parses on the UI thread. Floor and Floor1 record
 * which list is showing and how it was reached; the exit button and the print and CSV exports read
 * them. The totals fields are reset and summed by getGroupData or mHandlerQDR_30, and showTitleA
 * displays them. SQLADD is a SQL fragment placed into every query and can be replaced from the
 * options menu.
 */
package com.zenlelio.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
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

import androidx.core.content.FileProvider;

import com.zenlelio.format.IDialog;
import com.fenrero.main.R;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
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
 *
 * 業績獎金對帳表
 *
 */
public class QRep_14 extends Activity{
	/**
	 * Message code the background threads send with obtainMessage(1, ...); every Handler here acts
	 * only on this value.
	 */
	protected static final int REFRESH_DATA = 0x00000001;
	/**
	 * Company data split from btns on "!&!"; only element 0 is used, as the first line of the
	 * printed and CSV reports.
	 */
	String[] compStr;
    DatePicker dp1, dp2;
	
    /**
	 * ListView 資料
	 */
    ReportAdapter mAdapter = null;
	/**
	 * Adapter of the second list: the daily or per-customer rows for the employee picked at the
	 * top level (Floor 1).
	 */
	ReportAdapter mAdapter1 = null;
	/**
	 * Adapter of the third list: the single qhead forms behind the row picked at Floor 1 (Floor
	 * 2).
	 */
	ReportAdapter mAdapter2 = null;

	/**
	 * 顯示日期範圍
	 */
	TextView mTextDuration = null;

	
	/**
	 * 紀錄開始/結束日期的範圍內模式
	 */
	int mMode = 103;//月統計

	/**
	 * 
	 * 紀錄各個群組模式
	 */
	interface GroupMode {
		/**
		 * The shown code never reads these group codes.
		 */
		int TOP1 = 1;
		int TOP2 = 2;
		int TOP3 = 3;
		int TOP4 = 4;
	}

	private final int RESULT_GALLERY=6666;
	/**
	 * Folder the CSV export is written to: the external storage root followed by an ini value,
	 * with SalesReport.txt added at export time.
	 */
	final String myImportPath = Environment.getExternalStorageDirectory().getAbsolutePath()+
			          	  Utilis.getIni(this,"SYS", "YEAR", 7);
	String SD_PATH =Environment.getExternalStorageDirectory().getAbsolutePath();
	String pathName="/ZenleLio/cualbun";
	
	/**
	 * The end date of duration
	 */
	String mEndDay = null;
	/**
	 * The start date of duration
	 */
	String mStartDay = null;
	
	/**
	 * Permission code from the ini file; when it is 1, the gross-margin figure in brackets is left
	 * out of the totals and of cloud rows.
	 */
	private int PSWD =Utilis.toInt(Utilis.getIni(this,"SYS", "DEPT", 5));//權限碼,為1時不顯示差額
	
    /**
     * Set to 1 in onCreate when the two DEPT ini values differ; it then selects the "31" kind
     * instead of the default 30.
     */
    int nPart = 0;
    /**
     * 各列表目前點選的位置
     */
    int locations = 0,locationa=0;
    /**
     * SQL filter inserted into every local query and sent to the server as SQLADD;
     * onOptionsItemSelected replaces it. Because it is also sent as a POST value, it must contain
     * no semicolon, as the parameter lists are split on ";".
     */
    String SQLADD="(QKIND ='30' OR QKIND ='31') and ISCONFIRM='Y' ";
    
	/**
	 * Progress dialog shown while a cloud request runs; the worker thread dismisses it in its
	 * finally block, so it closes on success and on failure alike.
	 */
	public ProgressDialog myDialog  = null;

	/**
	 * Rebuilt by each worker thread just before its request from the IMPORT ini host and folder
	 * plus a script name.
	 */
	String uriAPI = null;
    /**
     * Report titles indexed by nKind/10-1: nKind 30 gives 30/10-1 = 2, and nKind 31 also gives
     * 31/10-1 = 2, because integer division drops the 1.
     */
    String[] menu_E={"廠商","出貨","業務","員購"};
    /**
     * Choices offered on a top-level row: index 0 daily report, 1 customer report, 2 return, which
     * does nothing.
     */
    String[] menu_S={"達成業績日報表","達成業績客戶表","返回"};
    /**
     * Choices on a Floor 1 row: index 0 opens the transaction details, 1 returns.
     */
    String[] menu_B={"交易明細","返回"};
    /**
     * Export choices: index 0 prints to the label printer, 1 writes and shares the CSV, 2 returns.
     */
    String[] menu_C={"列印業績明細","輸出CSV","返回"};
	
    String mKind = null;
    /**
     * Kind code passed to DBCloud in onResume and used through nKind/10-1 to pick report titles;
     * only 30 or 31 is ever assigned.
     */
    int nKind =0;
    
	String btns = null;//公司資料,以 !&! 隔開
	/**
	 * Cloud switch: a value above 0 (with a network and IMPORT flag 3 equal to 1) sends every
	 * query to the server instead of the local database.
	 */
	int mCloud =Utilis.toInt(Utilis.getIni(this,"SYS", "DEPT_SEND", 4));//大於0時向雲端取得資料
	int ORS =Utilis.toInt(Utilis.getIni(this,"SYS", "DEPT_SEND", 6));
	/**
	 * Employee id of the row last opened or exported; the Floor 1 and Floor 2 queries and the
	 * cloud EMPID parameter use it.
	 */
	String theEmp;
	/**
	 * Copy of the top-level row that was opened, kept so the Floor 1 print and CSV headers can
	 * repeat its figures.
	 */
	public String pt_iGoods,pt_iName,pt_iImpo,pt_iCountry,pt_iCompany;
	public String pt_iMoney,pt_iNumber;
	/**
	 * Report totals: TT10 receivable, TM10 non-performance amount, TT30 item count, TR10 achieved
	 * performance before discounts, and cloud-only balances in TM30 and TS30. getGroupData zeroes
	 * them before each query.
	 */
	int TT10 = 0,TM10 = 0,TT30 = 0,TM30 = 0,TS30 = 0,TR10=0;
	int R10 = 0;
	int StkT=0,StkM=0;
	/**
	 * Sum of every employee's rounding discount for the period, taken off the achieved figure for
	 * the bonus and the gross margin.
	 */
	int TDisM=0;//尾數折讓總計
	
	/**
	 * Per-row scratch values; S30 holds achieved performance minus the discount, the base for the
	 * bonus.
	 */
	int T10 = 0,M10 = 0,T30 = 0,M30 = 0,S30 = 0;
    /**
     * Profit is the total bonus and Profits the total non-performance amount; DisM is the discount
     * of the row being built.
     */
    int Profit = 0,Profits = 0,DisM = 0;

	// 點選日期后的年/月/日 完整物件
	private int mYear1=0, mYear2=0;
	/**
	 * Date parts chosen in the date-range dialog. Months are kept 1-based here, while DatePicker
	 * works 0-based.
	 */
	private int mMonth1=0, mMonth2=0;
	private int mDay1=0, mDay2=0;

	/**
	 * 宣告ListView物件
	 */
	ListView mListView = null;
	/**
	 * ListView for Floor 1, hidden until a top-level row is opened.
	 */
	ListView mListView1 = null;
	/**
	 * ListView for Floor 2, shown only after a Floor 1 row's details are opened.
	 */
	ListView mListView2 = null;
	/**
	 * Depth of the list being shown: 0 top level, 1 breakdown, 2 form details. The exit button
	 * steps back one level, and the options menu only re-queries at 0.
	 */
	int Floor = 0;
	/**
	 * How Floor 1 was reached: 1 from the daily report, 2 from the customer report. The Floor 2
	 * query uses it to choose between one date and a whole period filtered by customer.
	 */
	int Floor1 = 0;
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode)
		{
		 	// Request 1001: any result other than RESULT_OK closes this screen.
		 	case 1001:
			if(resultCode != RESULT_OK)
			{
				finish();
			}
			break;
		 	
		}
	}

	
	/**
	 * Prepares the three lists and the buttons, chooses the kind from the ini DEPT values, loads
	 * the first monthly report through chkMode, and adds the drill-down click handlers.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qrep01);
		mTextDuration = (TextView)findViewById(R.id.text_duration);
		mStartDay = DateUtil.getCurrentDate();
		mEndDay = mStartDay;
	   // Compares two DEPT ini entries; when they differ, the employee-purchase kind 31 is used,
	   // otherwise the normal kind 30.
	   if(!Utilis.getIni(this,"SYS", "DEPT", 1).equalsIgnoreCase(
			   Utilis.getIni(this,"SYS", "DEPT", 6))){
		   nPart = 1;
	   }
	   if(nPart == 1){
		   mKind="31";//員購出貨部門
		   nKind = 31;//員購出貨部門
	   }else{
		   mKind="3%";//正常出貨部門
		   nKind = 30;//正常出貨部門
	   }
	   
		((Button)findViewById(R.id.btn_exit)).setOnClickListener(new MainClick());
		((LinearLayout)findViewById(R.id.layout_bottom)).setVisibility(View.GONE);
		((LinearLayout)findViewById(R.id.layout_tops)).setVisibility(View.GONE);
		((LinearLayout)findViewById(R.id.layout_top)).setVisibility(View.VISIBLE);

		((Button)findViewById(R.id.btn_prev_date)).setOnClickListener(new MainClick());
		((Button)findViewById(R.id.btn_next_date)).setOnClickListener(new MainClick());

		((Button)findViewById(R.id.btn_btn1)).setOnClickListener(new MainClick());
		((Button)findViewById(R.id.btn_btn2)).setOnClickListener(new MainClick());
		((Button)findViewById(R.id.btn_btn3)).setOnClickListener(new MainClick());
		
		((Button)findViewById(R.id.btn_btn4)).setText("輸出");
		((Button)findViewById(R.id.btn_btn4)).setOnClickListener(new MainClick());
		
		((TextView)findViewById(R.id.text_r10t)).setText("業績:");
		((TextView)findViewById(R.id.text_tott)).setText("達成業績:");
    	((TextView)findViewById(R.id.text_rp0t)).setText("非業績:");
    	((TextView)findViewById(R.id.text_t10t)).setText("應收:");
    	((TextView)findViewById(R.id.text_t30t)).setText("件數:");
    	((TextView)findViewById(R.id.text_r30t)).setText("業績獎金:");
		
		// All three lists share one layout; visibility alone decides which level the user sees.
		mListView = (ListView) findViewById(R.id.list_item);
		mListView1 = (ListView) findViewById(R.id.list_item1);
		mListView2 = (ListView) findViewById(R.id.list_item2);
		
		mAdapter = new ReportAdapter(this);
		mAdapter1 = new ReportAdapter(this);
		mAdapter2 = new ReportAdapter(this);
		
		mListView.setAdapter(mAdapter);
		mListView1.setAdapter(mAdapter1);
		mListView2.setAdapter(mAdapter2);
		
		// The company string must be present, because compStr[0] is read without a check when
		// printing.
		btns = Utilis.getIni(this,"USER", "COMPANY", 9);
		compStr = btns.split("!&!");
		
		// mMode starts at 103, so the screen opens on the current month's totals before any click
		// handler exists.
		chkMode();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

				// Position is stored in a field because the dialog callback runs later and reads
				// it from there.
				locationa =position;
				Utilis.runVibrate(QRep_14.this);
				DialogUtilis.showDialog(QRep_14.this, "請選擇以下功能", -1, 
                menu_S, new IDialog() {
					
					@Override
					public void onDialogFinish(int dlgID, String myInput) {
						
						// Cases 0 and 1 follow the same steps and differ only in the SQL builder,
						// the discount mode (1 for one day, 2 for one customer), the column that
						// fills iGoods and the Floor1 value.
						switch(dlgID){
						case 0://達成業績日報表
							
							// Clears the Floor 1 rows first, so a new query never adds to the
							// previous breakdown.
							if(mAdapter1.mList!=null) mAdapter1.mList.clear();
							
							if(mAdapter.getCount()>0){
								// The top-level row holds the EMPID in iFormdate, which becomes
								// theEmp for the breakdown queries.
								RepData datas = (RepData) mAdapter.getItem(locationa);
								theEmp = datas.iFormdate;
								pt_iGoods = datas.iGoods;
								pt_iImpo = datas.iImpo;
								pt_iName = datas.iName;
								pt_iMoney = datas.iMoney;
								pt_iCountry = datas.iCountry;
								pt_iNumber = datas.iNumber;
								pt_iCompany = datas.iCompany;
								
							  	String dbStartDay = "";
							  	String dbEndDay = "";
							  	// Recovers the commission percentage from the row label, e.g. a
							  	// label ending in "5" gives pcnts 5; a missing value in qcust
							  	// gives whatever Utilis.toInt returns for it.
							  	int pcnts =Utilis.toInt(datas.iCompany.replace("抽成%: ", ""));
							  	
								// Stored dates use "/" while the tables store "-", so both ends
								// are converted before querying.
								if (mStartDay != null && mStartDay.length() > 0) {
									dbStartDay = mStartDay.replace("/", "-");
								}
								if (mEndDay != null && mEndDay.length() > 0) {
									dbEndDay = mEndDay.replace("/", "-");
								}
								//======================>向雲端索取
								if(Utilis.haveInternet(QRep_14.this)&&
										Utilis.toInt(Utilis.getIni(QRep_14.this,"SYS", "IMPORT", 3))==1 
										&& 	mCloud>0	){
									// Builds values and field names in two parallel ';'-separated
									// strings; after splitting, the name at each index is paired
									// with the value at the same index as a POST parameter.
									StringBuffer bfstr = new StringBuffer();
									StringBuffer bfstrF= new StringBuffer();
									bfstr.append(Utilis.getIni(QRep_14.this,"SYS", "IMPORT", 2))
									.append(";");
									bfstrF.append("UID")
									.append(";");
									bfstr.append(dbStartDay)
									.append(";");
									bfstrF.append("BGDAY")
									.append(";");
									bfstr.append(dbEndDay)
									.append(";");
									bfstrF.append("ENDAY")
									.append(";");
									bfstr.append(theEmp)
									.append(";");
									bfstrF.append("EMPID")
									.append(";");
									bfstr.append(Utilis.getIni(QRep_14.this,"SYS", "DEPT", 6))
									.append(";");
									bfstrF.append("DEPTAA")
									.append(";");
									bfstr.append(SQLADD);
									bfstrF.append("SQLADD");
									
									// Values are matched to names by position, so no value may
									// contain ';' or later pairs shift.
									String[] fields = bfstr.toString().split(";");
								    String[] fieldFs = bfstrF.toString().split(";");
  
						    		// The dialog is cancelable-indeterminate and blocks the screen
						    		// until the worker's finally block dismisses it.
						    		myDialog = ProgressDialog.show(QRep_14.this, "資料處理中.....", "請稍候.............", true);
						    		
						    	    // The request runs off the UI thread; the reply is posted to
						    	    // mHandlerQDR_31, which fills the Floor 1 list on the main
						    	    // thread.
						    	    new Thread() {
						    	        public void run() {	
						    	        	try {
						    	        		uriAPI = "http://"+
						    	        				 Utilis.getIni(QRep_14.this,"SYS", "IMPORT", 1)+
						    	        				 File.separator+Utilis.getIni(QRep_14.this,"SYS", "IMPORT", 2)+
						    	        				 File.separator+"qdeptrep_31.php";
						    		        	HttpPost httpRequest = new HttpPost(uriAPI);
						    		        	Log.i("DOWNLOAD_2", "呼叫執行緒PHP___到此一遊"+uriAPI);
						    		        	
						    	                List<NameValuePair> params = new ArrayList<NameValuePair>();
						    	                for(int x=0; x<fields.length; x++) {
						    	                	params.add(new BasicNameValuePair(fieldFs[x], fields[x]));
						    	                }
						    	                
						    	                try {
						    	                    httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
						    	                    HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
						    	                    if (httpResponse.getStatusLine().getStatusCode() == 200) {
						    	                        String strResult =EntityUtils.toString(httpResponse.getEntity());
						    	                        // Only an HTTP 200 reply is forwarded; any other
						    	                        // status or an exception leaves the lists unchanged,
						    	                        // and only the dialog is closed.
						    	                        mHandlerQDR_31.obtainMessage(1, strResult).sendToTarget();
						    	                    }
						    	                } catch (Exception e) {
						    	                    e.printStackTrace();
						    	                }  

						    	        	}catch (Exception e) {
						    	                e.printStackTrace();
						    	            }finally{
						    	            	myDialog.dismiss();
						    	            }
						    	        }
						    	    }.start();
								}else{
									//======================>本機資料庫查詢
									
								  SQLiteDatabase db = Utilis.getDB(QRep_14.this);
								  StringBuffer mBuf = new StringBuffer();
								  // Groups this employee's confirmed qitems by FORMDATE over the
								  // period, giving one row per day.
								  mBuf.append(makeSQLforPrinter(dbStartDay,dbEndDay,theEmp));
								  Cursor cs = db.rawQuery(mBuf.toString(), null);
								  Toast.makeText(QRep_14.this, "Found__"+cs.getCount(), Toast.LENGTH_LONG).show();
								  if (cs != null) {
									  if (cs.getCount() > 0) {
										  while (cs.moveToNext()) {
											  	RepData data = new RepData();
												data.iFormdate = theEmp;
												data.iGoods = datas.iGoods;
												data.iName = cs.getString(0);
												
												// Mode 1 sums the qhead discounts whose FORMDATE or
												// FINEDATE equals this row's date.
												DisM = getDismoney(db,data.iName,theEmp,1);
												
												data.iCountry = cs.getString(2)+"件"+"/折"+DisM;
												data.iImpo = "應收金額:"+cs.getString(3);
												// Column 5 is sum(SUBPRICE-UNIT30*P2); the day's
												// discount is taken off before the bonus is worked
												// out.
												data.iCompany = "達成業績:"+(cs.getInt(5)-DisM);
												// Integer arithmetic truncates: 12345 achieved at 3%
												// gives 12345*3 = 37035, then 37035/100 = 370.
												data.iMoney ="業績獎金:"+((cs.getInt(5)-DisM)*pcnts/100);
												mAdapter1.mList.add(data);
										  }
										  // Switches to Floor 1 and records that it was reached
										  // from the daily report, so the Floor 2 query looks up
										  // one date.
										  Floor = 1;
										  Floor1 =1;
										  ((Button)findViewById(R.id.btn_btn0)).setVisibility(View.INVISIBLE);
											((Button)findViewById(R.id.btn_btn1)).setVisibility(View.INVISIBLE);
											((Button)findViewById(R.id.btn_btn2)).setVisibility(View.INVISIBLE);
											((Button)findViewById(R.id.btn_btn3)).setVisibility(View.INVISIBLE);

											((Button)findViewById(R.id.btn_prev_date)).setVisibility(View.INVISIBLE);
										  ((Button)findViewById(R.id.btn_next_date)).setVisibility(View.INVISIBLE);
										  ((ListView)findViewById(R.id.list_item)).setVisibility(View.GONE);
										  ((ListView)findViewById(R.id.list_item1)).setVisibility(View.VISIBLE);
										  // The list only shows the new rows after this notify;
										  // with no matching rows, the screen stays at the top
										  // level.
										  mAdapter1.notifyDataSetChanged();
										  // Header shows the employee id and name from the
										  // top-level row plus the period.
										  mTextDuration.setText(datas.iGoods+"/ "+mStartDay+"~"+mEndDay);
								  		}
								  }

								  cs.close();
								  db.close();
								}
							}
							
							
							
							break;
						case 1://達成業績客戶表
							
							// Same steps as the daily report, but grouped by customer (USER,
							// USERNAME) rather than by date.
							if(mAdapter1.mList!=null) mAdapter1.mList.clear();
							
							if(mAdapter.getCount()>0){
								RepData datas = (RepData) mAdapter.getItem(locationa);
								theEmp = datas.iFormdate;
								pt_iGoods = datas.iGoods;
								pt_iImpo = datas.iImpo;
								pt_iName = datas.iName;
								pt_iMoney = datas.iMoney;
								pt_iCountry = datas.iCountry;
								pt_iNumber = datas.iNumber;
								pt_iCompany = datas.iCompany;
								
							  	String dbStartDay = "";
							  	String dbEndDay = "";
							  	StringBuffer mBuf = new StringBuffer();
							  	int pcnts =Utilis.toInt(datas.iCompany.replace("抽成%: ", ""));
							  	
								if (mStartDay != null && mStartDay.length() > 0) {
									dbStartDay = mStartDay.replace("/", "-");
								}
								if (mEndDay != null && mEndDay.length() > 0) {
									dbEndDay = mEndDay.replace("/", "-");
								}

								// The SQL is built before the cloud check, but only the local
								// branch uses it.
								mBuf.append(makeSQLforPrinterUser(dbStartDay,dbEndDay,theEmp));
								//======================>向雲端索取
								if(Utilis.haveInternet(QRep_14.this)&&
										Utilis.toInt(Utilis.getIni(QRep_14.this,"SYS", "IMPORT", 3))==1 
										&& 	mCloud>0	){
									StringBuffer bfstr = new StringBuffer();
									StringBuffer bfstrF= new StringBuffer();
									bfstr.append(Utilis.getIni(QRep_14.this,"SYS", "IMPORT", 2))
									.append(";");
									bfstrF.append("UID")
									.append(";");
									bfstr.append(dbStartDay)
									.append(";");
									bfstrF.append("BGDAY")
									.append(";");
									bfstr.append(dbEndDay)
									.append(";");
									bfstrF.append("ENDAY")
									.append(";");
									bfstr.append(theEmp)
									.append(";");
									bfstrF.append("EMPID")
									.append(";");
									bfstr.append(Utilis.getIni(QRep_14.this,"SYS", "DEPT", 6))
									.append(";");
									bfstrF.append("DEPTAA")
									.append(";");
									bfstr.append(SQLADD);
									bfstrF.append("SQLADD");
									
									String[] fields = bfstr.toString().split(";");
								    String[] fieldFs = bfstrF.toString().split(";");
  
						    		myDialog = ProgressDialog.show(QRep_14.this, "資料處理中.....", "請稍候.............", true);
						    		
						    	    new Thread() {
						    	        public void run() {	
						    	        	try {
						    	        		uriAPI = "http://"+
						    	        				 Utilis.getIni(QRep_14.this,"SYS", "IMPORT", 1)+
						    	        				 File.separator+Utilis.getIni(QRep_14.this,"SYS", "IMPORT", 2)+
						    	        				 File.separator+"qdeptrep_31.php";
						    		        	HttpPost httpRequest = new HttpPost(uriAPI);
						    		        	Log.i("DOWNLOAD_2", "呼叫執行緒PHP___到此一遊"+uriAPI);
						    		        	
						    	                List<NameValuePair> params = new ArrayList<NameValuePair>();
						    	                for(int x=0; x<fields.length; x++) {
						    	                	params.add(new BasicNameValuePair(fieldFs[x], fields[x]));
						    	                }
						    	                
						    	                try {
						    	                    httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
						    	                    HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
						    	                    if (httpResponse.getStatusLine().getStatusCode() == 200) {
						    	                        String strResult =EntityUtils.toString(httpResponse.getEntity());
						    	                        mHandlerQDR_31.obtainMessage(1, strResult).sendToTarget();
						    	                    }
						    	                } catch (Exception e) {
						    	                    e.printStackTrace();
						    	                }  

						    	        	}catch (Exception e) {
						    	                e.printStackTrace();
						    	            }finally{
						    	            	myDialog.dismiss();
						    	            }
						    	        }
						    	    }.start();
								}else{
									//======================>本機資料庫查詢
									
								  SQLiteDatabase db = Utilis.getDB(QRep_14.this);
								  Cursor cs = db.rawQuery(mBuf.toString(), null);
								  Toast.makeText(QRep_14.this, "Found__"+cs.getCount(), Toast.LENGTH_LONG).show();
								  if (cs != null) {
									  if (cs.getCount() > 0) {
										  while (cs.moveToNext()) {
											  	RepData data = new RepData();
												data.iFormdate = theEmp;
												// Customer name goes to the first column and the
												// customer code to the second; the Floor 2 query
												// later reads that code back from iName.
												data.iGoods = cs.getString(1);
												data.iName = cs.getString(0);
												
												// Mode 2 sums the discounts over the period for this
												// employee and this customer code.
												DisM = getDismoney(db,data.iName,theEmp,2);
												
												data.iCountry = cs.getString(2)+"件"+"/折"+DisM;
												data.iImpo = "應收金額:"+cs.getString(3);
												data.iCompany = "達成業績:"+(cs.getInt(5)-DisM);
												data.iMoney ="業績獎金:"+((cs.getInt(5)-DisM)*pcnts/100);
												mAdapter1.mList.add(data);
										  }
										  Floor = 1;
										  // Marks the customer route, so the Floor 2 query filters
										  // by period and USER instead of one date.
										  Floor1 =2;
										  ((Button)findViewById(R.id.btn_btn0)).setVisibility(View.INVISIBLE);
											((Button)findViewById(R.id.btn_btn1)).setVisibility(View.INVISIBLE);
											((Button)findViewById(R.id.btn_btn2)).setVisibility(View.INVISIBLE);
											((Button)findViewById(R.id.btn_btn3)).setVisibility(View.INVISIBLE);

											((Button)findViewById(R.id.btn_prev_date)).setVisibility(View.INVISIBLE);
										  ((Button)findViewById(R.id.btn_next_date)).setVisibility(View.INVISIBLE);
										  ((ListView)findViewById(R.id.list_item)).setVisibility(View.GONE);
										  ((ListView)findViewById(R.id.list_item1)).setVisibility(View.VISIBLE);
										  mAdapter1.notifyDataSetChanged();
										  mTextDuration.setText(datas.iGoods+"/ "+mStartDay+"~"+mEndDay);
								  		}
								  }

								  cs.close();
								  db.close();
								}
							}
							

							break;
						case 2:
							
							break;
						}
					}
				});
			}
		});
		
		// Floor 1 click: opens the qhead forms behind one daily or customer row into the third
		// list.
		mListView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

				// Kept in a field for the delayed dialog callback; mHandlerQDR_3A4 also reads it.
				locations =position;
				Utilis.runVibrate(QRep_14.this);
				DialogUtilis.showDialog(QRep_14.this, "請選擇以下功能", -1, 
                menu_B, new IDialog() {
					
					@Override
					public void onDialogFinish(int dlgID, String myInput) {
						switch(dlgID){
						case 0://交易明細
							if(mAdapter2.mList!=null) mAdapter2.mList.clear();
							
							// The row is taken from mAdapter1, whose iName holds either a date or
							// a customer code depending on Floor1.
							if(mAdapter1.getCount()>0){
								RepData datas = (RepData) mAdapter1.getItem(locations);
								
								//======================>向雲端索取
								if(Utilis.haveInternet(QRep_14.this)&&
										Utilis.toInt(Utilis.getIni(QRep_14.this,"SYS", "IMPORT", 3))==1 
										&& 	mCloud>0	){
									StringBuffer bfstr = new StringBuffer();
									StringBuffer bfstrF= new StringBuffer();
									bfstr.append(Utilis.getIni(QRep_14.this,"SYS", "IMPORT", 2))
									.append(";");
									bfstrF.append("UID")
									.append(";");
									// The row's iName is sent as both BGDAY and ENDAY, so the
									// server gets a one-day range built from it.
									bfstr.append(datas.iName)
									.append(";");
									bfstrF.append("BGDAY")
									.append(";");
									bfstr.append(datas.iName)
									.append(";");
									bfstrF.append("ENDAY")
									.append(";");
									bfstr.append(theEmp)
									.append(";");
									bfstrF.append("EMPID")
									.append(";");
									bfstr.append(Utilis.getIni(QRep_14.this,"SYS", "DEPT", 6))
									.append(";");
									bfstrF.append("DEPTAA")
									.append(";");
									bfstr.append(SQLADD);
									bfstrF.append("SQLADD");
									
									String[] fields = bfstr.toString().split(";");
								    String[] fieldFs = bfstrF.toString().split(";");
  
						    		myDialog = ProgressDialog.show(QRep_14.this, "資料處理中.....", "請稍候.............", true);
						    		
						    	    new Thread() {
						    	        public void run() {	
						    	        	try {
						    	        		uriAPI = "http://"+
						    	        				 Utilis.getIni(QRep_14.this,"SYS", "IMPORT", 1)+
						    	        				 File.separator+Utilis.getIni(QRep_14.this,"SYS", "IMPORT", 2)+
						    	        				 File.separator+"qdeptrep_32.php";
						    		        	HttpPost httpRequest = new HttpPost(uriAPI);
						    		        	Log.i("DOWNLOAD_2", "呼叫執行緒PHP___到此一遊"+uriAPI);
						    		        	
						    	                List<NameValuePair> params = new ArrayList<NameValuePair>();
						    	                for(int x=0; x<fields.length; x++) {
						    	                	params.add(new BasicNameValuePair(fieldFs[x], fields[x]));
						    	                }
						    	                
						    	                try {
						    	                    httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
						    	                    HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
						    	                    if (httpResponse.getStatusLine().getStatusCode() == 200) {
						    	                        String strResult =EntityUtils.toString(httpResponse.getEntity());
						    	                        // The reply goes to mHandlerQDR_32, which fills the
						    	                        // third list and sets Floor to 2.
						    	                        mHandlerQDR_32.obtainMessage(1, strResult).sendToTarget();
						    	                    }
						    	                } catch (Exception e) {
						    	                    e.printStackTrace();
						    	                }  

						    	        	}catch (Exception e) {
						    	                e.printStackTrace();
						    	            }finally{
						    	            	myDialog.dismiss();
						    	            }
						    	        }
						    	    }.start();
								}else{
									//======================>本機資料庫查詢
									
								  SQLiteDatabase db = Utilis.getDB(QRep_14.this);
								  StringBuffer mBuf = new StringBuffer();
								  
								  String[] args;
								  // Floor1 1 means iName is a date: it selects forms dated that
								  // day by FORMDATE or by a non-empty FINEDATE.
								  if(Floor1==1){
										mBuf.append("select FORMNO,USER,USERNAME,HANDNO,BSUM,CASH,CARD,ORDCASH,ORDCARD,ATM");
										mBuf.append(" from qhead ");
										mBuf.append(" where  (( FORMDATE = ?").
										append(" and ISCONFIRM='Y' ) or ").
										append(" ( FINEDATE<>'' and FINEDATE=?").
										append(" and ISCONFIRM='Y') )");
										mBuf.append(" and EMPID=? and ").append(SQLADD);
										mBuf.append(" order by FORMNO");
										// The date is bound twice, once for FORMDATE and once for
										// FINEDATE, followed by the employee id.
										args = new String[]{datas.iName, datas.iName, theEmp};
								  }else{
									  
									  // Any other Floor1 value, including 0, treats iName as a
									  // customer code and searches the whole period.
									  String Bg = "";
									  String En = "";
									  if (mStartDay != null && mStartDay.length() > 0) {
											Bg = mStartDay.replace("/", "-");
										}
										if (mEndDay != null && mEndDay.length() > 0) {
											En = mEndDay.replace("/", "-");
										}
										
										//彙總
										mBuf.append("select FORMNO,USER,USERNAME,HANDNO,BSUM,CASH,CARD,ORDCASH,ORDCARD,ATM");
										// SQLADD is placed straight into the SQL text, while the
										// dates, the customer code and the employee are bound as
										// arguments.
										mBuf.append(" from qhead where ").append(SQLADD);
										mBuf.append(" and  (( FORMDATE >= ?").
										append(" and FORMDATE <= ? ) or ").
										append(" ( FINEDATE<>'' and FINEDATE >= ?").
										append(" and FINEDATE <= ?").
										append(" ))");
										mBuf.append(" and USER=?").
										append(" and EMPID=?").
										append(" order by FORMNO");
										// Argument order must match the placeholders: start and
										// end for FORMDATE, start and end for FINEDATE, then USER
										// and EMPID.
										args = new String[]{Bg, En, Bg, En, datas.iName, theEmp};
								  }
								  
								  
								  // Result columns in order: FORMNO, USER, USERNAME, HANDNO, BSUM,
								  // CASH, CARD, ORDCASH, ORDCARD, ATM, which the row labels below
								  // read by index.
								  Cursor cs = db.rawQuery(mBuf.toString(), args);
								  if (cs != null) {
									  if (cs.getCount() > 0) {
										  while (cs.moveToNext()) {
											  RepData data = new RepData();
												data.iFormdate = theEmp;
												// Customer code and name are joined with "/" in the
												// first column; the form number goes in iName.
												data.iGoods = cs.getString(1)+"/"+cs.getString(2);
												data.iName = cs.getString(0);
												
												data.iCountry = cs.getString(3);
												data.iImpo =  "應收:"+cs.getString(4);
												data.iMoney = "現金:"+cs.getString(5)+" 卡:"+cs.getString(6)+" 匯:"+cs.getString(9);
												
												data.iCompany = "訂金:"+cs.getString(7)+" 卡:"+cs.getString(8);
												
												mAdapter2.mList.add(data);
										  }
										  // Floor moves to 2 only when rows were found, so the
										  // exit button then returns to Floor 1.
										  Floor = 2;
										  mAdapter2.notifyDataSetChanged();
										  ((ListView)findViewById(R.id.list_item1)).setVisibility(View.GONE);
										  ((ListView)findViewById(R.id.list_item2)).setVisibility(View.VISIBLE);
										  mTextDuration.setText(datas.iGoods+"/ "+mStartDay+"~"+mEndDay);
								  		}
								  }

								  cs.close();
								  db.close();
								}
							}
							break;
							default:
								break;
						}
					}
				});
			}
		});
		
	}
	
	/**
	 * Coming back to the screen always shows the top level again, whatever depth was showing
	 * before.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Runs before the lists are reset, with the kind code chosen in onCreate.
		DBCloud.aa0_aa1_auto_HI(this,nKind);
		
		// Resets both depth markers so the exit button and the export match the top-level list now
		// visible.
		Floor = 0;
		Floor1 = 0;
		((Button)findViewById(R.id.btn_btn0)).setVisibility(View.VISIBLE);
		((Button)findViewById(R.id.btn_btn1)).setVisibility(View.VISIBLE);
		((Button)findViewById(R.id.btn_btn2)).setVisibility(View.VISIBLE);
		((Button)findViewById(R.id.btn_btn3)).setVisibility(View.VISIBLE);

		((ListView)findViewById(R.id.list_item)).setVisibility(View.VISIBLE);
		
		((Button)findViewById(R.id.btn_prev_date)).setVisibility(View.VISIBLE);
		((Button)findViewById(R.id.btn_next_date)).setVisibility(View.VISIBLE);
		((ListView)findViewById(R.id.list_item1)).setVisibility(View.GONE);

		// Only redraws the existing top-level rows; no new query runs on resume.
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * List adapter that binds each RepData's strings to a list_posh row; it reuses recycled views
	 * through a ViewHolder kept in the view's tag.
	 */
	private class ReportAdapter extends BaseAdapter {
		/**
		 * 利用前面定義的ViewHolder 連結器,來連結我們需要顯示的元件清單
		 */
		private LayoutInflater mInflater;
		/**
		 * Filled directly by the query and handler code and cleared before each reload; calls to
		 * notifyDataSetChanged must follow changes.
		 */
		public LinkedList<RepData> mList = new LinkedList<RepData>();
		
		/**
		 * 建構式 初始化清單的連結器
		 * @param context
		 */
		public ReportAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}
		
		public RepData getData(int Position){
	        return mList.get(Position);
	    }
		/**
		 * 回傳清單大小
		 */
		public int getCount() {
			return mList.size();
		}
		/**
		 * 根據position回傳相對應物件
		 */
		public Object getItem(int position) {
			return mList.get(position);
		}
		/**
		 * 回傳0
		 */
		public long getItemId(int position) {
			// Every row returns id 0, so click handlers rely on position alone.
			return 0;
		}
		/**
		 * 顯示我們定義的列表配置方式,同時回傳給系統
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			// A ViewHolder keeps references to children views to avoid unneccessary
			// calls to findViewById() on each row.
			ReportAdapter.ViewHolder holder;
			// When convertView is not null, we can reuse it directly, there is no need
			// to re-inflate it. We only inflate a new View when the convertView supplied
			// by ListView is null.
			if (convertView == null) {
				// Inflated without a parent, so the row layout's own layout parameters are not
				// applied from the list.
				convertView = mInflater.inflate(R.layout.list_posh, null);
				// Creates a ViewHolder and store references to the children views
				// we want to bind data to.
				holder = new ReportAdapter.ViewHolder();
				holder.imageItem=(ImageView)convertView.findViewById(R.id.img_ppic);
				//第一欄
				holder.textGoodsNo = (TextView)convertView.findViewById(R.id.text_pgoodsno);//條碼
				holder.textImpo = (TextView)convertView.findViewById(R.id.text_pimpo);//進價
				
				//第二欄
				holder.textName = (TextView) convertView.findViewById(R.id.text_pname);//品名
				holder.textMoney= (TextView) convertView.findViewById(R.id.text_pmoney);//售價
				holder.textNumber= (TextView)convertView.findViewById(R.id.text_pnumber);//原價
				
				//第三欄
				holder.textCountry = (TextView) convertView.findViewById(R.id.text_pcountry);//全形個數
				
				holder.textCompany = (TextView) convertView.findViewById(R.id.text_pcompany);//型號
				
				// Bind the data efficiently with the holder.
				convertView.setTag(holder);
			} else {
				// Get the ViewHolder back to get fast access to the TextView
				// and the ImageView.
				holder = (ReportAdapter.ViewHolder) convertView.getTag();
			}
			DecimalFormat df = new DecimalFormat("0.00");
			// Bind the data efficiently with the holder.
			RepData data = mList.get(position);

			//第一欄
			holder.textGoodsNo.setText(data.iGoods);
			holder.textName.setText(data.iName);
			holder.textCountry.setText(data.iCountry);
			holder.textCompany.setText(data.iCompany);
			holder.textMoney.setText(data.iMoney);
			holder.textNumber.setText(data.iNumber);
			holder.textImpo.setText(data.iImpo);
			// The image view is located but never given a picture here, so the row image is
			// whatever the layout sets.
			return convertView;
		}
		/**
		 * 各個顯示物件的連結器
		 *
		 */
		private class ViewHolder {
			//第一欄
			TextView textImpo;
			TextView textName;
			TextView textCountry;
			TextView textGoodsNo;

			//第二欄
			TextView textMoney;
			TextView textNumber;
			ImageView imageItem;
			TextView textCompany;
		}

	}
	
	/**
	 * 列表每列的資料
	 */
	public class RepData{
		//第一欄
		public String iPic;
		/**
		 * iGoods is the first-column title: employee id/name, customer name, or customer/name
		 * depending on the level.
		 */
		public String iGoods;
		public String iName;
		public String iCompany;
		public String iFormdate;
		
		//第二欄
		public String iImpo;
		public String iCountry;
		
		//第三欄
		public String iNumber;
		
		public String iMoney;
		public String iUnit2;
		
		/**
		 * The shown code never sets or reads this field.
		 */
		public int iSort;
		
	}

	/**
	 * 按鈕監聽
	 *
	 */
	 class MainClick implements View.OnClickListener {

		/**
		 * Handles exit/back, the week, month and range modes, export, and the previous/next period
		 * buttons.
		 */
		@Override
		public void onClick(View v) {
			int id = v.getId();
			Utilis.runVibrate(QRep_14.this);
			switch (id) {
			case R.id.btn_exit:
				
				// At Floor 0 exit closes the screen; deeper levels step back one list instead.
				if(Floor==0){
					finish();
				}else{
					// Back from Floor 1 restores the mode buttons and the top list, and puts back
					// the plain period text.
					if(Floor==1){
						Floor =0;
						Floor1=0;
						((Button)findViewById(R.id.btn_btn0)).setVisibility(View.VISIBLE);
						((Button)findViewById(R.id.btn_btn1)).setVisibility(View.VISIBLE);
						((Button)findViewById(R.id.btn_btn2)).setVisibility(View.VISIBLE);
						((Button)findViewById(R.id.btn_btn3)).setVisibility(View.VISIBLE);
						
						((Button)findViewById(R.id.btn_prev_date)).setVisibility(View.VISIBLE);
						((Button)findViewById(R.id.btn_next_date)).setVisibility(View.VISIBLE);
						((ListView)findViewById(R.id.list_item)).setVisibility(View.VISIBLE);
						((ListView)findViewById(R.id.list_item1)).setVisibility(View.GONE);
						mTextDuration.setText(" " + mStartDay + "~" + mEndDay);
					}else if(Floor==2){
						Floor=1;
						((ListView)findViewById(R.id.list_item1)).setVisibility(View.VISIBLE);
						((ListView)findViewById(R.id.list_item2)).setVisibility(View.GONE);
					}
				}
				break;
			// Each mode button sets mMode and re-queries through chkMode, which also relabels the
			// previous/next buttons.
			case R.id.btn_btn1://週統計
				mMode = 102;
				chkMode();
				break;

			case R.id.btn_btn2://月統計
				mMode = 103;
				chkMode();
				break;

			case R.id.btn_btn3://日期範圍
				mMode = 104;
				chkMode();
				break;

			// Export shows a menu; both outputs depend on Floor, with Floor 0 exporting the totals
			// and Floor 1 the chosen employee's breakdown.
			case R.id.btn_btn4://輸出
				Utilis.runVibrate(QRep_14.this);
				DialogUtilis.showDialog(QRep_14.this, "請選擇以下功能", -1, menu_C, new IDialog() {
					
					@Override
					public void onDialogFinish(int dlgID, String myInput) {
						
						switch(dlgID){
						// Builds a text label-printer job and sends it over a socket; Loca is the
						// running vertical position of each printed line.
						case 0:
							StringBuffer sPrintB = new StringBuffer();
							String  sepa="\r\n";
							int Loca=0;
							// "XXXX" fills characters 2 to 5 until the real length is known, and
							// is overwritten near the end.
							sPrintB.append("^QXXXX,0,0"+sepa);
							sPrintB.append("^W56"+sepa+"^H6" +sepa+"^P1"+sepa+
							"^S4" +sepa+"^AD"+sepa+"^C1" +sepa+"^R0"+sepa+
							"~Q+0"+sepa+
							"^O0"+sepa+"^D0"+sepa+
							"^E11"+sepa+"~R20"+sepa+"^L"+sepa+
							"Dy2-me-dd"+sepa+"Th:m:s"+sepa);
							Loca+=2;
							// Each AZ line carries x, y, two size values, two zeros, then the
							// text; only y grows through Loca.
							sPrintB.append("AZ,"+(10)+","+(Loca)+","+2+","+2+","+0+","+0+","+compStr[0]+sepa);
							// At Floor 0 the header prints the report totals; at Floor 1 it prints
							// the employee row copied into the pt_ fields.
							if(Floor==0){
								Loca+=50;
								sPrintB.append("AZ,"+(30)+","+(Loca)+","+2+","+2+","+0+","+0+","+menu_E[nKind/10-1]+"業績獎金對帳"+sepa);
								Loca+=50;
								sPrintB.append("AZ,"+(20)+","+(Loca)+","+1+","+2+","+0+","+0+","+"期間: 自"+mStartDay+"~"+mEndDay+sepa);
								Loca+=50;
								sPrintB.append("AZ,"+(20)+","+(Loca)+","+1+","+2+","+0+","+0+","+"總應收:$"+TT10+sepa);
								sPrintB.append("AZ,"+(232)+","+(Loca)+","+1+","+2+","+0+","+0+","+"達成業績:$"+TR10+sepa);
								Loca+=50;
								sPrintB.append("AZ,"+(20)+","+(Loca)+","+1+","+2+","+0+","+0+","+"總件數 : "+TT30+sepa);
								Loca+=50;
								sPrintB.append("AZ,"+(20)+","+(Loca)+","+1+","+2+","+0+","+0+","+"不算業績:$"+Profits+sepa);
								sPrintB.append("AZ,"+(232)+","+(Loca)+","+1+","+2+","+0+","+0+","+"業績獎金:$"+Profit+sepa);
								Loca+=35;
								sPrintB.append("AZ,"+(10)+","+(Loca)+","+1+","+2+","+0+","+0+","+"--------------------------------------"+sepa);
								
							}else if(Floor == 1){
								Loca+=50;
								sPrintB.append("AZ,"+(30)+","+(Loca)+","+2+","+2+","+0+","+0+","+pt_iGoods+"_"+menu_E[nKind/10-1]+"業績明細"+sepa);
								Loca+=50;
								sPrintB.append("AZ,"+(20)+","+(Loca)+","+1+","+2+","+0+","+0+","+"期間: 自"+mStartDay+"~"+mEndDay+sepa);
								Loca+=50;
								sPrintB.append("AZ,"+(20)+","+(Loca)+","+1+","+2+","+0+","+0+","+pt_iName+sepa);
								sPrintB.append("AZ,"+(232)+","+(Loca)+","+1+","+2+","+0+","+0+","+pt_iImpo+sepa);
								Loca+=50;
								sPrintB.append("AZ,"+(20)+","+(Loca)+","+1+","+2+","+0+","+0+","+pt_iCountry+sepa);
								sPrintB.append("AZ,"+(232)+","+(Loca)+","+1+","+2+","+0+","+0+","+pt_iCompany+sepa);
								Loca+=50;
								sPrintB.append("AZ,"+(20)+","+(Loca)+","+1+","+2+","+0+","+0+","+pt_iMoney+sepa);
								Loca+=35;
								sPrintB.append("AZ,"+(10)+","+(Loca)+","+1+","+2+","+0+","+0+","+"--------------------------------------"+sepa);
							}
							
							// Floor 1 prints the breakdown rows; any other Floor, including 2,
							// prints the top-level rows.
							ReportAdapter pAdapter = (Floor==1) ? mAdapter1 : mAdapter;
							for(int ij=0;ij< pAdapter.getCount();ij++){
								RepData datas = (RepData) pAdapter.getItem(ij);
								theEmp = datas.iFormdate;
								// Every row takes 35+25+25+25 = 110 units of height, with two
								// lines printed side by side at x 20 and x 232.
								Loca+=35;
								sPrintB.append("AZ,"+(10)+","+(Loca)+","+1+","+1+","+0+","+0+","+"業務:"+datas.iGoods+sepa);
								Loca+=25;
								sPrintB.append("AZ,"+(20)+","+(Loca)+","+1+","+1+","+0+","+0+","+datas.iName+sepa);
								sPrintB.append("AZ,"+(232)+","+(Loca)+","+1+","+1+","+0+","+0+","+datas.iImpo+sepa);
								
								Loca+=25;
								sPrintB.append("AZ,"+(20)+","+(Loca)+","+1+","+1+","+0+","+0+","+datas.iCompany+sepa);
								sPrintB.append("AZ,"+(232)+","+(Loca)+","+1+","+1+","+0+","+0+","+datas.iMoney+sepa);
								Loca+=25;
								sPrintB.append("AZ,"+(20)+","+(Loca)+","+1+","+1+","+0+","+0+","+datas.iCountry+sepa);
							}
							Loca+=25;
							sPrintB.append("AZ,"+(10)+","+(Loca)+","+1+","+2+","+0+","+0+","+"--------------------------------------"+sepa);
							// The buffer already holds the header here, so the footer and the send
							// always run.
							if(sPrintB.toString().length()>0){
								Loca+=65;
								sPrintB.append("AZ,"+(20)+","+(Loca)+","+1+","+1+","+0+","+0+","+"[管制單]:這是一份內部結算明細清冊，"+sepa);
	                            Loca+=30;
	                            sPrintB.append("AZ,"+(20)+","+(Loca)+","+1+","+1+","+0+","+0+","+"並由相關人員檢視後,進行催帳事宜。"+sepa);
	                            Loca+=30;
	                            sPrintB.append("AZ,"+(20)+","+(Loca)+","+1+","+1+","+0+","+0+","+"印製:"+DateUtil.getCurrentTime()+sepa);
	                            
								Loca+=60;
								// 將 ^QXXXX 的長度欄位換成實際長度
								String lenS =	"0000"+(int)(Loca/7.2);
								// Takes the last four digits, e.g. "0069", and writes them over
								// characters 2 to 5 of the header.
								sPrintB.replace(2, 6,lenS.substring(lenS.length()-4,lenS.length()));
								sPrintB.append("E"+sepa);

								// Printer host and port come from BAR_IP entries 4 and 5 in the
								// ini file.
								String address = Utilis.getIni(QRep_14.this,"SYS", "BAR_IP", 4);
								int port = Utilis.toInt(Utilis.getIni(QRep_14.this,"SYS", "BAR_IP", 5));
								// The callback toasts success or failure; duration 1 is
								// Toast.LENGTH_LONG.
								new SocketAsyncTask(address, port, sPrintB.toString(), success -> {
										if(success)
											Toast.makeText(QRep_14.this, "已成功傳送資訊到條碼機!!", 1).show();
										else
											Toast.makeText(QRep_14.this, "傳送資訊到條碼機失敗!!", 1).show();
								}).execute();
							}
							
							
							break;
						// Writes a ';'-separated text report, headed by company and print time,
						// then shares it through a chooser.
						case 1://輸出csv
							StringBuffer sPrintB1 = new StringBuffer();
                            String  sepa1="\r\n";
                            sPrintB1.append(";"+compStr[0]+";;;印製:"+DateUtil.getCurrentTime()+sepa1);
                            
                            // At Floor 0 it lists the totals and every top-level row; at Floor 1,
                            // the employee row and its breakdown; at Floor 2, only the header and
                            // footer.
                            if(Floor==0){
                            	sPrintB1.append(";"+menu_E[nKind/10-1]+"業績獎金對帳");
                    			sPrintB1.append(";;期間: 自"+mStartDay+";~"+mEndDay+";"+sepa1);
                    			sPrintB1.append(sepa1);
                    			// The CSV adds the total discount TDisM, which the printed Floor 0
                    			// header leaves out.
                    			sPrintB1.append("總應收:$;"+TT10+";達成業績:$;"+TR10+";總件數 : "+TT30+";尾數折讓:"+TDisM+";業績獎金:$;"+Profit+";"+sepa1);
                    			sPrintB1.append(sepa1);
                    			
                    			for(int ij=0;ij< mAdapter.getCount();ij++){
    								RepData datas = (RepData) mAdapter.getItem(ij);
    								theEmp = datas.iFormdate;
    								sPrintB1.append(datas.iGoods+";"+datas.iName+";"+datas.iImpo+";"+datas.iCompany+
    								";"+datas.iMoney+";"+datas.iCountry+sepa1);
                    			}
                            }else if(Floor == 1){
                            	sPrintB1.append(";"+pt_iGoods+menu_E[nKind/10-1]+"業績明細");
                    			sPrintB1.append(";期間: 自"+mStartDay+";~"+mEndDay+";"+sepa1);
                    			sPrintB1.append(sepa1);
                    			sPrintB1.append(pt_iName+";"+pt_iImpo+";"+pt_iCountry+";"+pt_iCompany+";"+pt_iMoney+";"+sepa1);
                    			sPrintB1.append(sepa1);
                    			for(int ij=0;ij< mAdapter1.getCount();ij++){
    								RepData datas = (RepData) mAdapter1.getItem(ij);
    								theEmp = datas.iFormdate;
    								sPrintB1.append(datas.iGoods+";"+datas.iName+";"+datas.iImpo+";"+datas.iCompany+
    								";"+datas.iMoney+";"+datas.iCountry+sepa1);
                    			}
                            }
                            
                            sPrintB1.append(sepa1);
                            
                            if(sPrintB1.toString().length()>0){
                                    sPrintB1.append(";"+"[管制單]:這是一份內部結算明細清冊，"+sepa1);
                                    sPrintB1.append(";"+"並由相關人員檢視後,進行催帳事宜。"+sepa1);
                                    File myFile = null;
                                    // Always the same file name, so each export replaces the
                                    // previous one.
                                    String batchFile = myImportPath+File.separator+"SalesReport.txt";
                                    myFile = new File(batchFile);
    								// An existing file is deleted first, so the output never holds
    								// data from an older export.
    								if( myFile.exists() )	myFile.delete();
    								
    								// The stream is closed in finally even when writing fails;
    								// exceptions are caught and ignored, and sharing goes ahead
    								// anyway.
    								try {
    								    Writer out = new BufferedWriter(new OutputStreamWriter(
    								      new FileOutputStream(myFile), "UTF-8"));
    								    try {
    								      out.write(sPrintB1.toString());
    								    } finally {
    								      out.close();
    								    }
    								} catch (Exception e) {
    								    
    								}
                                    
                                    Intent i = new Intent(Intent.ACTION_SEND); 
                                    i.setType("image/jpeg"); 
                                    // FileProvider needs a provider declared with the authority
                                    // package name + ".provider" that covers myImportPath;
                                    // otherwise getUriForFile throws.
                                    Uri U = FileProvider.getUriForFile(QRep_14.this,
											QRep_14.this.getApplicationContext().getPackageName() + ".provider",
											myFile);
                                    
                                    String uriText = "請選擇存入媒體種類";
                                    i.putExtra(Intent.ACTION_SENDTO, uriText);
                                    
                                    // The file reaches the receiving app as EXTRA_STREAM; the
                                    // prompt text is the chooser title.
                                    i.putExtra(Intent.EXTRA_STREAM, U);
                                    startActivity(Intent.createChooser(i, uriText));

                            }
							break;
						}
					}
				});
				break;
			// Week mode moves both ends back 7 days; month mode moves the start back a month and
			// derives the end from the new start. Range mode moves nothing but still re-queries.
			case R.id.btn_prev_date:
				switch (mMode) {
				case 102:
					mStartDay = DateUtil.addDate(mStartDay, -7);
					mEndDay = DateUtil.addDate(mEndDay, -7);
					break;
				// The end is computed from the already shifted start, so the order of these two
				// lines matters.
				case 103:
					mStartDay = DateUtil.addMonth(mStartDay, -1, true);
					mEndDay = DateUtil.addMonth(mStartDay, 1);
					break;
				}
				setCondition();
				// Re-queries from scratch; getGroupData clears the top list and the totals before
				// filling them.
				getGroupData(QRep_14.this, mStartDay, mEndDay, null, null);
				mAdapter.notifyDataSetChanged();
				break;

			case R.id.btn_next_date:
				switch (mMode) {
				case 102:
					mStartDay = DateUtil.addDate(mStartDay, 7);
					mEndDay = DateUtil.addDate(mEndDay, 7);
					break;
				case 103:
					// The end is again derived from the new start, as in the previous button.
					mStartDay = DateUtil.addMonth(mStartDay, 1, true);
					mEndDay = DateUtil.addMonth(mStartDay, 1);

					break;
				}
				setCondition();
				getGroupData(QRep_14.this, mStartDay, mEndDay, null, null);
				mAdapter.notifyDataSetChanged();
				break;
			}
		}
	 }

	/**
	 * 虛擬鍵在這裡判斷如何離開本支程式,會詢問是否離開
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always asks to confirm closing, even when a Floor 1 or 2 list is showing; the exit
		// button is what steps back through levels.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.str_msg))
					.setMessage(getString(R.string.msg_rep14_exit))
					.setPositiveButton(getString(R.string.str_ok), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					})
					.setNegativeButton(getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
					})
					.show();
			// Returning true consumes the key, so the screen closes only through finish() in the
			// dialog.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 設定顯示項目(綁定)
	 */
	private void setCondition() {
		// Shows the period as stored, with "/" separators.
		mTextDuration.setText(" " + mStartDay + "~" + mEndDay);
	}


	/**
	 * 
	 * 群組
	 * 
	 * 
	 * @param context 應用程式的上下文
	 * @param dbStartDay 查詢日期,起始日期
	 * @param dbEndDay 查詢日期,結束日期
	 * @param condition 其他欄位條件
	 * @param conditionValue 其他欄位條件的值
	 */
	public void getGroupData(Context context, String dbStartDay, String dbEndDay,
			String condition, String conditionValue) {
		
		// Clears the top list at once; in the cloud path it stays empty until mHandlerQDR_30 adds
		// rows.
		if (mAdapter.mList != null) {
			mAdapter.mList.clear();
		}

		// Converts "/" to "-" to match the stored dates; null or empty dates are passed on
		// unchanged.
		if (dbStartDay != null && dbStartDay.length() > 0) {
			dbStartDay = dbStartDay.replace("/", "-");
		}
		if (dbEndDay != null && dbEndDay.length() > 0) {
			dbEndDay = dbEndDay.replace("/", "-");
		}
		
		// All totals restart at zero here, because both the local loop and mHandlerQDR_30 only add
		// to them.
		TT10 = 0;
		TM10 = 0;
		TT30 = 0;
		TM30 = 0;
		TS30 = 0;
		StkT =0;
		StkM =0;
		Profit =0;
		Profits=0;
		TR10=0;
		TDisM=0;
		//======================>向雲端索取
		if(Utilis.haveInternet(context)&&
				Utilis.toInt(Utilis.getIni(context,"SYS", "IMPORT", 3))==1 
				&& 	mCloud>0	){
			// EMPID is sent from DEPT entry 1 in the ini file, not from theEmp, since this query
			// covers all employees.
			StringBuffer bfstr = new StringBuffer();
			StringBuffer bfstrF= new StringBuffer();
			bfstr.append(Utilis.getIni(this,"SYS", "IMPORT", 2))
			.append(";");
			bfstrF.append("UID")
			.append(";");
			bfstr.append(dbStartDay)
			.append(";");
			bfstrF.append("BGDAY")
			.append(";");
			bfstr.append(dbEndDay)
			.append(";");
			bfstrF.append("ENDAY")
			.append(";");
			bfstr.append(Utilis.getIni(this,"SYS", "DEPT", 1))
			.append(";");
			bfstrF.append("EMPID")
			.append(";");
			bfstr.append(Utilis.getIni(this,"SYS", "DEPT", 6))
			.append(";");
			bfstrF.append("DEPTAA")
			.append(";");
			bfstr.append(SQLADD);
			bfstrF.append("SQLADD");
			
			String[] fields = bfstr.toString().split(";");
		    String[] fieldFs = bfstrF.toString().split(";");
		    
     		// Uses this Activity, not the context parameter, for the dialog and ini lookups.
     		myDialog = ProgressDialog.show(this, "資料處理中.....", "請稍候.............", true);
    		
    	    new Thread() {
    	        public void run() {	
    	        	try {
    	        		// The top-level report uses qdeptrep_30.php; its reply goes to
    	        		// mHandlerQDR_30, which also refreshes the totals.
    	        		uriAPI = "http://"+
    	        				 Utilis.getIni(QRep_14.this,"SYS", "IMPORT", 1)+
    	        				 File.separator+Utilis.getIni(QRep_14.this,"SYS", "IMPORT", 2)+
    	        				 File.separator+"qdeptrep_30.php";
    		        	HttpPost httpRequest = new HttpPost(uriAPI);
    		        	Log.i("DOWNLOAD_2", "呼叫執行緒PHP___到此一遊"+uriAPI);
    		        	
    	                List<NameValuePair> params = new ArrayList<NameValuePair>();
    	                for(int x=0; x<fields.length; x++) {
    	                	params.add(new BasicNameValuePair(fieldFs[x], fields[x]));
    	                }
    	                
    	                try {
    	                    httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
    	                    HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
    	                    if (httpResponse.getStatusLine().getStatusCode() == 200) {
    	                        String strResult =EntityUtils.toString(httpResponse.getEntity());
    	                        mHandlerQDR_30.obtainMessage(1, strResult).sendToTarget();
    	                    }
    	                } catch (Exception e) {
    	                    e.printStackTrace();
    	                }  

    	        	}catch (Exception e) {
    	                e.printStackTrace();
    	            }finally{
    	            	// Dismissed whether or not the request worked, so the dialog cannot stay
    	            	// open after a failure.
    	            	myDialog.dismiss();
    	            }
    	        }
    	    }.start();
		}else{
		  // Local path: one grouped query over qitems, then per-employee lookups in qcust and
		  // qhead on the same connection before it is closed.
		  SQLiteDatabase db = Utilis.getDB(context);

		  try {
				StringBuffer bufCategory = new StringBuffer();
				
				// Toast shows the dates with "-" separators, as sent to the query.
				Toast.makeText(this, "對帳自_" + dbStartDay + "至_" + dbEndDay + "為止",Toast.LENGTH_LONG).show();
				
				bufCategory=bufCategory.delete(0, bufCategory.toString().length());
				// Columns: 0 EMPID, 1 receivable sum(SUBPRICE), 2 count sum(UNIT30), 3
				// non-performance sum(UNIT30*P2), 4 achieved sum(SUBPRICE-UNIT30*P2).
				bufCategory.append("select EMPID,");
				bufCategory.append("sum(SUBPRICE),sum(UNIT30),sum(UNIT30*P2),sum(SUBPRICE-UNIT30*P2)");
				bufCategory.append(" from qitems");
				// A confirmed line counts when its FORMDATE, or its non-empty FINEDATE, falls
				// within the period; the two tests are ORed.
				bufCategory.append(" where  (( FORMDATE >= ? and FORMDATE <= ?").
				append(" and ISCONFIRM='Y' ) or ").
				append(" ( FINEDATE<>'' and FINEDATE >= ? and FINEDATE <= ?").
				append(" and ISCONFIRM='Y' )) and ");

				// SQLADD joins the date test with AND, so the menu choice narrows the kinds
				// counted.
				bufCategory.append(SQLADD);
				bufCategory.append(" group by EMPID");
				
				// The four placeholders take start and end for FORMDATE, then start and end for
				// FINEDATE.
				Cursor cursorGroup = db.rawQuery(bufCategory.toString(),
						new String[]{dbStartDay, dbEndDay, dbStartDay, dbEndDay});
				
				if (cursorGroup != null && cursorGroup.getCount() > 0) {
					cursorGroup.moveToFirst();
					for (int i = 0; i < cursorGroup.getCount(); i++) {

						RepData data = new RepData();
						// EMPID is kept in iFormdate because the drill-down reads it back from
						// there as theEmp.
						data.iFormdate =cursorGroup.getString(0);//EMPID
						theEmp =data.iFormdate;
						// Name and commission come from qcust rows with TR '40'; with no match
						// both stay null, which shows as "null" in the title.
						String[] empData = getEmpName(db,theEmp);
						data.iGoods =theEmp+"/"+empData[0];//EMPID+EMP NAME
						// Commission is stored in the label so the Floor 1 click can parse it back
						// into pcnts.
						data.iCompany ="抽成%: "+empData[1];
						// Mode 0 ignores its date argument and uses the mStartDay and mEndDay
						// fields, which the callers here pass in anyway.
						DisM = getDismoney( db,mStartDay, theEmp,0);//每人期間尾數折讓總數

						// TR10 adds the achieved amount before discounts; the discounted amount
						// adds up in StkT.
						TR10 +=cursorGroup.getInt(4);
						// Column 3 is the non-performance amount shown as Profits.
						Profits +=cursorGroup.getInt(3);
						
						data.iImpo = "達成業績:"+cursorGroup.getInt(4);
						
						
						T10 = cursorGroup.getInt(1);
						TT10 += T10;
						
						// TM10 totals the same column and is used for the bracketed gross margin
						// in showTitleA.
						M10 =  cursorGroup.getInt(3);
						TM10 += M10;
						
						T30 = cursorGroup.getInt(2);
						TT30 += T30;
						
						data.iName ="應收:"+cursorGroup.getInt(1)+"尾數折讓:"+DisM;//應收,折扣
						TDisM +=DisM;
						// Bonus base is achieved minus discount. Example: achieved 10000 with
						// discount 150 at 5% gives S30 9850 and a bonus of 9850*5/100 = 492.
						S30 = cursorGroup.getInt(4)-DisM;
						StkT +=S30;
						// A null commission is passed to Utilis.toInt as it is, so the bonus
						// depends on what that returns.
						Profit  +=(S30*Utilis.toInt(empData[1])/100);
						data.iCountry ="件數小計:"+  cursorGroup.getInt(2);
						data.iMoney ="業績獎金:"+(S30*Utilis.toInt(empData[1])/100);
						
						mAdapter.mList.add(data);
						cursorGroup.moveToNext();
					}

				}

				// Closing the database here also ends the helper lookups, which all ran above on
				// the same connection.
				cursorGroup.close();
				db.close();
				// Totals are drawn only after the loop has summed every row; on an exception they
				// are not redrawn.
				showTitleA();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 顯示
	 */
	private void showTitleA() {

		((TextView) findViewById(R.id.text_tot)).setText("$:"+StkT);
		((TextView) findViewById(R.id.text_mtot)).setText("");
		((TextView) findViewById(R.id.text_r10)).setText("$:"+TR10);
		((TextView) findViewById(R.id.text_t10)).setText("$:"+TT10);
		// With permission code 1 the margin is blanked; otherwise it shows receivable minus
		// non-performance minus discounts, e.g. 50000-8000-300 = 41700.
		if(PSWD==1){
			((TextView) findViewById(R.id.text_m10)).setText("");
		}else{
			((TextView) findViewById(R.id.text_m10)).setText("("+(TT10-TM10- TDisM)+")");//總毛利
		}
		
		((TextView) findViewById(R.id.text_t30)).setText("$:"+TT30);//總件數
		((TextView) findViewById(R.id.text_m30)).setText("(折:"+TDisM+")");//總折讓
		((TextView) findViewById(R.id.text_r30)).setText("$:"+Profit);//業績獎金
		((TextView) findViewById(R.id.text_rp0)).setText("$:"+Profits);
	}

	
	/**
	 * 製作搜尋列印單子,只針對qitems 的各種單據
	 */
	private String makeSQLforPrinter(String Bg,String En,String mEmpid) {
		// Columns: 0 FORMDATE, 1 EMPID, 2 count, 3 receivable, 4 non-performance, 5 achieved; the
		// daily report reads 0, 2, 3 and 5.
		StringBuffer mBuf = new StringBuffer();
		mBuf.append("select FORMDATE,EMPID,sum(UNIT30),sum(SUBPRICE),");
		mBuf.append("sum(UNIT30*P2),sum(SUBPRICE-UNIT30*P2)");

		mBuf.append(" from qitems ");
		// Dates are escaped with DatabaseUtils.sqlEscapeString, which quotes them into the SQL
		// text instead of binding them.
		mBuf.append(" where  (( FORMDATE >= ").append(DatabaseUtils.sqlEscapeString(Bg)).append(" and FORMDATE <= ").append(DatabaseUtils.sqlEscapeString(En)).
		append(" and ISCONFIRM='Y' ) or ").
		append(" ( FINEDATE<>'' and FINEDATE>=").append(DatabaseUtils.sqlEscapeString(Bg)).append(" and FINEDATE <= ").append(DatabaseUtils.sqlEscapeString(En)).
		append(" and ISCONFIRM='Y' ))");
		mBuf.append(" and EMPID=").append(DatabaseUtils.sqlEscapeString(mEmpid)).append(" and ");

		mBuf.append(SQLADD);
		// Grouping by EMPID and FORMDATE gives one row per day; a line matched only through
		// FINEDATE is still grouped under its own FORMDATE.
		mBuf.append(" group by EMPID,FORMDATE");

		return mBuf.toString();
	
	}
	
	/**
	 * Same filters as makeSQLforPrinter, but grouped by customer: column 0 is USER and column 1
	 * USERNAME, with the same sums at 2 to 5.
	 */
	private String makeSQLforPrinterUser(String Bg,String En,String mEmpid) {
		StringBuffer mBuf = new StringBuffer();
		mBuf.append("select USER,USERNAME,sum(UNIT30),sum(SUBPRICE),");
		mBuf.append("sum(UNIT30*P2),sum(SUBPRICE-UNIT30*P2)");
		mBuf.append(" from qitems ");
		mBuf.append(" where  (( FORMDATE >= ").append(DatabaseUtils.sqlEscapeString(Bg)).append(" and FORMDATE <= ").append(DatabaseUtils.sqlEscapeString(En)).
		append(" and ISCONFIRM='Y' ) or ").
		append(" ( FINEDATE<>'' and FINEDATE>=").append(DatabaseUtils.sqlEscapeString(Bg)).append(" and FINEDATE <= ").append(DatabaseUtils.sqlEscapeString(En)).
		append(" and ISCONFIRM='Y' ))");
		mBuf.append(" and EMPID=").append(DatabaseUtils.sqlEscapeString(mEmpid)).append(" and ");


		mBuf.append(SQLADD);
		// One row per customer code and name; the same code with two names gives two rows.
		mBuf.append(" group by USER,USERNAME");

		return mBuf.toString();
	
	}

	
	/**
	 * 顯示搜尋起始/結束日期
	 */
	private View makeDateDialog() {
		
		// Wrapping the view in a ScrollView keeps both date pickers reachable on small screens.
		ScrollView scrollView = new ScrollView(this);
		
		View view = LayoutInflater.from(this).inflate(R.layout.search_date, null,false);
		scrollView.addView(view);
		
		// Defaults cover the current month: day 1 of this month to the day before day 1 of next
		// month.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DATE, 1);
		
		mYear1 = c.get(Calendar.YEAR);
		// Calendar months start at 0, so 1 is added; init below takes 1 away again.
		mMonth1 = c.get(Calendar.MONTH) + 1;
		mDay1 = c.get(Calendar.DAY_OF_MONTH);

		// Going to the first of next month and back one day gives the last day, e.g. 30 in a
		// 30-day month.
		c.add(Calendar.MONTH, 1);
		c.add(Calendar.DATE, -1);

		mYear2 = c.get(Calendar.YEAR);
		mMonth2 = c.get(Calendar.MONTH) + 1;
		mDay2 = c.get(Calendar.DAY_OF_MONTH);

		dp1 = (DatePicker) view.findViewById(R.id.dp1);
		// The listeners copy every change into the fields that the OK button of chkMode reads.
		dp1.init(mYear1, mMonth1-1, mDay1, new DatePicker.OnDateChangedListener() {
			
			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				mYear1 = year;
				mMonth1 = monthOfYear + 1;
				mDay1 = dayOfMonth;

			}
		});
		dp2 = (DatePicker) view.findViewById(R.id.dp2);
		dp2.init(mYear2, mMonth2-1, mDay2, new DatePicker.OnDateChangedListener() {
			
			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				mYear2 = year;
				mMonth2 = monthOfYear + 1;
				mDay2 = dayOfMonth;
			}
		});
		
		return scrollView;
	}
	
	/**
	 * Sums qhead DISMONEY for one employee under SQLADD; mode 0 uses the period, 1 the single date
	 * Aday, 2 the period with USER equal to Aday.
	 */
	private int getDismoney(SQLiteDatabase sdb,String Aday,String who,int mode) {
		
		int dism = 0;
		// The period comes from the fields, not the arguments, converted to "-" form as in the
		// other queries.
		String dbStartDay = mStartDay;
		String dbEndDay = mEndDay;
		if (dbStartDay != null && dbStartDay.length() > 0) {
			dbStartDay = dbStartDay.replace("/", "-");
		}
		if (dbEndDay != null && dbEndDay.length() > 0) {
			dbEndDay = dbEndDay.replace("/", "-");
		}
		
		StringBuffer SQLH_Dismoney=new StringBuffer();
		
		List<String> args = new ArrayList<String>();
		// The EMPID placeholder comes first, so who is always the first argument, before the
		// mode's dates.
		SQLH_Dismoney.append("select sum(DISMONEY) from qhead where ").append(SQLADD).
		append(" and ISCONFIRM='Y' ").
		append(" and EMPID=?");
		args.add(who);
		// Mode 0 matches FORMDATE in the period, or a non-empty FINEDATE in it.
		if(mode ==0){
			SQLH_Dismoney.append(" and  (( FORMDATE >= ? and FORMDATE <= ?").
			append(" ) or ").
			append(" ( FINEDATE<>'' and FINEDATE >= ? and FINEDATE <= ?").
			append(" ))");
			args.add(dbStartDay);
			args.add(dbEndDay);
			args.add(dbStartDay);
			args.add(dbEndDay);
		}else if(mode ==1){
			// Mode 1 matches Aday exactly on either FORMDATE or FINEDATE.
			SQLH_Dismoney.append(" and ( FORMDATE = ? ")
			.append("or  FINEDATE=? ) ");
			args.add(Aday);
			args.add(Aday);
		}else if(mode ==2){
			// Mode 2 adds the period and then USER; Aday is therefore bound last, as the customer
			// code.
			SQLH_Dismoney.append(" and  (( FORMDATE >= ? and FORMDATE <= ?").
			append(" ) or ").
			append(" ( FINEDATE<>'' and FINEDATE >= ? and FINEDATE <= ?").
			append(" ))").
			append(" and USER=?");
			args.add(dbStartDay);
			args.add(dbEndDay);
			args.add(dbStartDay);
			args.add(dbEndDay);
			args.add(Aday);
		}
		
		// Any other mode value runs with only the EMPID filter, summing that employee's discounts
		// across all dates.
		Cursor cursorH = sdb.rawQuery(SQLH_Dismoney.toString(), args.toArray(new String[0]));
		// dism stays 0 when the cursor has no row.
		if (cursorH != null && cursorH.getCount() > 0) {
			cursorH.moveToFirst();
			dism = cursorH.getInt(0);
		}
		cursorH.close();
		return dism;
	}
	
	/**
	 * Looks up an employee in qcust with TR '40' and returns name, commission (GPSLO) and PIC.
	 */
	private String[] getEmpName(SQLiteDatabase sdb,String empid) {
		
		Cursor empCS = sdb.rawQuery(
				"select CUSTNAME,GPSLO,PIC from qcust where CUSTNO=? and TR='40'", new String[]{empid});
        // Always three entries; they stay null when no row matches.
        String[] empname =new String[3];

        // Only the first matching row is used.
        if(empCS != null && empCS.getCount() > 0){
        		empCS.moveToFirst();
        		empname[0] =empCS.getString(0);
        		empname[1] =empCS.getString(1);//GPSLO抽成%
        		empname[2] =empCS.getString(2);
            }
           
          empCS.close(); 
      
		return empname;

	}

	
	/**
	 * 依據模式鈕,查詢資料
	 */
	private void chkMode() {
		String day = "";
		String[] days = null;
		// 102 and 103 query at once for the current week or month; 104 waits for the date dialog's
		// OK.
		switch (mMode) {
		case 102://週統計
			// Utilis.getWeekDate must return "start~end"; the two halves become the period.
			day = Utilis.getWeekDate();
			days = day.split("~");
			mStartDay = days[0];
			mEndDay = days[1];
			((Button)findViewById(R.id.btn_next_date)).setVisibility(View.VISIBLE);
			((Button)findViewById(R.id.btn_next_date)).setText("下一週");
			((Button)findViewById(R.id.btn_prev_date)).setVisibility(View.VISIBLE);
			((Button)findViewById(R.id.btn_prev_date)).setText("上一週");
			
			// Title uses menu_E[nKind/10-1], index 2 for both kinds.
			setTitle(getString(R.string.app_name)+menu_E[nKind/10-1]+":[週統計]");
			getGroupData(QRep_14.this, mStartDay, mEndDay, null, null);
			mAdapter.notifyDataSetChanged();
			
			break;
			
		case 103://月統計
			// Same "start~end" split as the week case, from Utilis.getMonthDate.
			day = Utilis.getMonthDate();
			days = day.split("~");
			mStartDay = days[0];
			mEndDay = days[1];
			((Button)findViewById(R.id.btn_next_date)).setVisibility(View.VISIBLE);
			((Button)findViewById(R.id.btn_next_date)).setText("下個月");
			((Button)findViewById(R.id.btn_prev_date)).setVisibility(View.VISIBLE);
			((Button)findViewById(R.id.btn_prev_date)).setText("上個月");
			setTitle(getString(R.string.app_name)+menu_E[nKind/10-1]+":[月統計]");
			getGroupData(QRep_14.this, mStartDay, mEndDay, null, null);
			mAdapter.notifyDataSetChanged();
			break;

		case 104://期間統計
			// Range mode queries only after OK; Cancel keeps the old period and rows.
			new AlertDialog.Builder(this)
					.setTitle("銷貨單 搜尋(起始、結束日期)")
					.setView(makeDateDialog())
					.setNegativeButton(getString(R.string.str_cancel), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					})
					.setPositiveButton(getString(R.string.str_ok), new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							// Formats the picked dates as year/MM/DD with "/", the same form
							// mStartDay uses elsewhere.
							String startDay = mYear1 + "/" + Utilis.formatDate(mMonth1) + "/" + Utilis.formatDate(mDay1);
							String endDay = mYear2 + "/" + Utilis.formatDate(mMonth2) + "/" + Utilis.formatDate(mDay2);

							mStartDay = startDay;
							mEndDay = endDay;
							mTextDuration.setText(mStartDay + "~" + mEndDay);
							setTitle(getString(R.string.app_name)+":[日期範圍]");
							((Button)findViewById(R.id.btn_next_date)).setVisibility(View.VISIBLE);
							((Button)findViewById(R.id.btn_next_date)).setText("自訂");
							((Button)findViewById(R.id.btn_prev_date)).setVisibility(View.VISIBLE);
							((Button)findViewById(R.id.btn_prev_date)).setText("範圍");
							// Reloads the top list for the picked range; the previous and next
							// buttons then re-query it without shifting.
							getGroupData(QRep_14.this, mStartDay, mEndDay, null, null);
							mAdapter.notifyDataSetChanged();

						}
					}).show();
			break;
		}
		// Runs right after the switch, so in range mode the old period shows until OK sets the new
		// one.
		setCondition();
	}

	/**
	 * 製作Menu選項
	 * 
	 * @param menu
	 * @return
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		// The item ids are the MENU_ constants below; onOptionsItemSelected turns each into a
		// SQLADD filter.
		super.onCreateOptionsMenu(menu);
		menu.add(0, MENU_MAIN, 0, "銷貨+員購");
		menu.add(0, MENU_DETAIL, 1, "銷貨(不計員購)");
		menu.add(0, MENU_S1S2, 2, "員購(不計銷貨)");
		menu.add(0, MENU_S1, 3, "零售(不計員購)");
		menu.add(0, MENU_S2, 4, "零售(含員購)");
		return true;
	}
	/**
	 * Option ids; each maps to one SQLADD filter in onOptionsItemSelected.
	 */
	private final static int MENU_MAIN = 1;
	private final static int MENU_S1 = 4;
	private final static int MENU_S2 = 5;
	private final static int MENU_S1S2 = 3;
	private final static int MENU_DETAIL = 2;
	
	
	/**
	 * 選單項目
	 * 
	 * @param item
	 * @return
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every choice replaces SQLADD completely, including the ISCONFIRM='Y' part of its default
		// value.
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case MENU_MAIN:
			//銷貨單+員購
			SQLADD="(QKIND ='30' OR QKIND ='31' OR QKIND ='40' OR QKIND ='41')";
			break;
		case MENU_DETAIL:
			SQLADD="(QKIND ='30' OR QKIND ='31')";
			break;
		case MENU_S1S2:
			SQLADD="(QKIND ='40' OR QKIND ='41')";
			break;
		case MENU_S1:
			SQLADD="TRADETYPE='5' and (QKIND ='30' OR QKIND ='31')";
			break;
		case MENU_S2:
			SQLADD="TRADETYPE='5' and (QKIND ='30' OR QKIND ='31' OR QKIND ='40' OR QKIND ='41')";
			break;	
		default:
			break;
		}
		// Re-queries only at the top level; at deeper levels the new filter applies to the next
		// query.
		if(Floor ==0){
			setCondition();
			getGroupData(QRep_14.this, mStartDay, mEndDay, null, null);
			mAdapter.notifyDataSetChanged();
		}else{
			// The filter has already changed even though the list was not reloaded.
			Toast.makeText(QRep_14.this, "請返回第一層,才可以這些選項!!", Toast.LENGTH_LONG).show();
		}
		return true;
	}
	
	
	
	/**
	 * 處理 qdeptrep_30.php 回傳的資料
	 */
	Handler mHandlerQDR_30 = new Handler() {
		// Parses the qdeptrep_30.php reply: one employee per CRLF line with comma-separated
		// numbers, summed into the totals.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_DATA:
				String Hresult = null;
				if (msg.obj instanceof String) {
					Hresult = (String) msg.obj;
				}
				if (Hresult != null) {
					Log.i("DOWNLOAD_5_mHandlerQC===", "" + Hresult);
					
					// Only a reply whose first CRLF appears after index 2 is parsed; an empty or
					// very short reply adds no rows.
					if(Hresult.indexOf("\r\n")>2){
						
						// Every line must have at least 12 fields, since indexes up to 11 are
						// read.
						String[] Linea = Hresult.split("\r\n");
					      for(int xx=0;xx<Linea.length;xx++){
					          // Fields are split on commas, so a value containing a comma shifts
					          // every later column.
					          String[] Lines = Linea[xx].split(",");
					          RepData data = new RepData();

								  // Field 1 is the employee id, used as the title and as the key
								  // for drill-down.
								  data.iGoods =Lines[1].trim();//empID
								  data.iFormdate =Lines[1].trim();
								  // Field 10 minus field 11 adds to TR10, and field 10 alone adds
								  // to Profits.
								  TR10 +=Utilis.toInt(Lines[10])-Utilis.toInt(Lines[11]);
								  Profits +=Utilis.toInt(Lines[10]);
								  
								  data.iImpo = "前帳:"+(Utilis.toInt(Lines[10])-Utilis.toInt(Lines[11]));
								  
								  
								  T10 = Utilis.toInt(Lines[2]);
								  TT10 += T10;
								  
								  M10 =  Utilis.toInt(Lines[3]);
								  TM10 += M10;
								  
								  T30 = Utilis.toInt(Lines[4]);
								  TT30 += T30;

								  M30 = Utilis.toInt(Lines[5]);
								  TM30 += M30;
								  S30 =Utilis.toInt(Lines[6]);
								  StkT +=S30;
								  
								  R10 = Utilis.toInt(Lines[7]);
								  StkM += R10;
								  
								  // The bonus total here is receivable minus fields 4, 5, 6, 7 and
								  // 9, e.g. 1000-(300+200+100+50+20) = 330.
								  Profit  +=T10-(T30+M30+S30+R10+Utilis.toInt(Lines[9]));
								  
								  data.iCompany ="結欠:"+Utilis.toInt(Lines[10]) ;
								  // The bracketed margin is hidden for permission code 1, as in
								  // showTitleA.
								  if(PSWD==1){
									  data.iName ="應收:"+T10;//應收,折扣
								  }else{
									  data.iName ="應收:"+T10+"("+(T10-M10)+")";//應收,折扣
								  }
								  
								  // Paid is fields 4+6, card fields 5+7, and unpaid is receivable
								  // minus all four.
								  data.iCountry ="已收:"+(T30+S30) +" 卡:"+ (M30+R10);
								  data.iMoney ="未收:"+(T10-(T30+M30+S30+R10));
							          mAdapter.mList.add(data);
					} mAdapter.notifyDataSetChanged();
					}
				}
				// Totals are redrawn even when the reply was empty, showing the zeros set by
				// getGroupData.
				showTitleA();
				break;
			}
		}
	};

	/**
	 * Parses the qdeptrep_31.php reply into Floor 1 rows and switches the screen to that list.
	 */
	Handler mHandlerQDR_31 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_DATA:
				String Hresult = null;
				if (msg.obj instanceof String) {
					Hresult = (String) msg.obj;
				}

  				if (Hresult != null) {

					Log.i("DOWNLOAD_6_mHandlerQC===", "" + Hresult);
					
					// Short replies are ignored, so Floor and the buttons stay as they were.
					if(Hresult.indexOf("\r\n")>2){
						String[] Linea = Hresult.split("\r\n");
					      for(int xx=0;xx<Linea.length;xx++){
					          String[] Lines = Linea[xx].split(",");
					          RepData data = new RepData();
							  data.iFormdate =Lines[1];
							  data.iGoods =Lines[1];
							  // iGoods ends up as field 2; field 1 fills iFormdate and iName.
							  data.iGoods =Lines[2];
							  data.iName =Lines[1];
							  data.iCountry =Lines[3];
							  data.iImpo = "應收:"+Lines[4];
							  data.iMoney ="現金:"+Lines[5]+" 匯卡:"+Lines[6];
							  data.iCompany ="訂金:"+Lines[7]+" 卡:"+Lines[8];
							          mAdapter1.mList.add(data);
					}
					      // Sets Floor to 1 but leaves Floor1 unchanged, so a later local Floor 2
					      // query takes the period-and-customer branch unless Floor1 is 1.
					      Floor = 1;
						  ((Button)findViewById(R.id.btn_btn0)).setVisibility(View.INVISIBLE);

							((Button)findViewById(R.id.btn_btn1)).setVisibility(View.INVISIBLE);
							((Button)findViewById(R.id.btn_btn2)).setVisibility(View.INVISIBLE);
							((Button)findViewById(R.id.btn_btn3)).setVisibility(View.INVISIBLE);

							((Button)findViewById(R.id.btn_prev_date)).setVisibility(View.INVISIBLE);
						  ((Button)findViewById(R.id.btn_next_date)).setVisibility(View.INVISIBLE);
						  ((ListView)findViewById(R.id.list_item)).setVisibility(View.GONE);
						  ((ListView)findViewById(R.id.list_item1)).setVisibility(View.VISIBLE);
					      mAdapter1.notifyDataSetChanged();
					}

				}
				break;
			}
		}
	};
	
	/**
	 * Parses the qdeptrep_32.php reply into Floor 2 form rows, reading fields 1 to 9 of each line.
	 */
	Handler mHandlerQDR_32 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_DATA:
				String Hresult = null;
				if (msg.obj instanceof String) {
					Hresult = (String) msg.obj;
				}

  				if (Hresult != null) {

					Log.i("DOWNLOAD_6_mHandlerQC===", "" + Hresult);
					
					if(Hresult.indexOf("\r\n")>2){
						String[] Linea = Hresult.split("\r\n");
					      for(int xx=0;xx<Linea.length;xx++){
					          String[] Lines = Linea[xx].split(",");
					          RepData data = new RepData();
							  // Fields 2 and 3 are joined with "/", matching the customer
							  // code/name title of the local query.
							  data.iGoods =Lines[2]+"/"+Lines[3];
							  data.iName =Lines[1];
							  data.iCountry =Lines[4];
							  data.iImpo = "應收:"+Lines[5];
							  data.iMoney ="現金:"+Lines[6]+" 匯卡:"+Lines[7];
							  data.iCompany ="訂金:"+Lines[8]+" 卡:"+Lines[9];
							          mAdapter2.mList.add(data);
					}
					      // Moves to Floor 2, so the exit button next returns to the Floor 1 list.
					      Floor = 2;
					      mAdapter2.notifyDataSetChanged();
					      ((ListView)findViewById(R.id.list_item1)).setVisibility(View.GONE);
						  ((ListView)findViewById(R.id.list_item2)).setVisibility(View.VISIBLE);
					}

				}
				break;
			}
		}
	};
	
	/**
	 * Opens MkqrSt with the reply text and the summary of one top-level row.
	 */
	Handler mHandlerQDR_3A4 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_DATA:
				String Hresult = null;
				if (msg.obj instanceof String) {
					Hresult = (String) msg.obj;
				}
  				if (Hresult != null) {
					Log.i("DOWNLOAD_6_mHandlerQC===", "" + Hresult);
					if(Hresult.indexOf("\r\n")>2){
						// Reads mAdapter at index locations, which the Floor 1 click sets.
						RepData datas = (RepData) mAdapter.getItem(locations);
						// Keeps the text after the first "rep12;"; if it is missing, indexOf gives
						// -1 and the substring starts at index 5.
						Hresult = Hresult.substring(Hresult.indexOf("rep12;")+6);
						
						Intent myIn = new Intent();
						myIn.putExtra("SERCH", datas.iFormdate);//EmpID
						myIn.putExtra("QKIND", ""+nKind);
						myIn.putExtra("MODE", 5);
						myIn.putExtra("DEPTNO", datas.iFormdate);
						myIn.putExtra("BUFSTR", Hresult);
						myIn.putExtra("BUFTITLE", datas.iGoods+
			                          ";"+datas.iImpo+
			                          ";"+datas.iName+
			                          ";"+datas.iCountry+
			                          ";"+datas.iMoney+
			                          ";"+datas.iCompany);
				        myIn.putExtra("STARTDAY", mStartDay);
				        myIn.putExtra("ENDDAY", mEndDay);
						myIn.setClass(QRep_14.this, MkqrSt.class);
						QRep_14.this.startActivity(myIn);		
					}
				}
				break;
			}
		}
	};

}
