/*
 * Shows an account statement per customer or supplier for a chosen period and prints it. The
 * screen drills down in three steps: a summary row per party, then that party's documents, then
 * the goods lines of one document. Each step reads from the local SQLite database, or from a PHP
 * endpoint when the device is online and both the IMPORT setting and mCloud allow it. In the
 * online case a worker thread posts the SQL text, and a Handler parses the reply on the UI thread.
 * Floor records the level on screen (0 list_item, 1 list_item1, 2 list_item2), and the exit button
 * steps back through it. Summary totals are kept in shared double fields that are reset, refilled
 * and then shown by showTitleA.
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
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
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

import java.io.File;
import java.math.BigDecimal;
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
 * Declares all report state as fields because the dialog callbacks, the worker threads' handlers
 * and the print routines read the same state. That state includes the tapped position, the party
 * key, the period days and the running totals.
 */
public class QRep_02 extends Activity {	
	/**
	 * R10 holds the current party's ORDCARD sum while a summary row is built. TR10 adds up every
	 * shown party's previous balance (前帳) for the header and the summary print.
	 */
	double R10 ; 
	double TR10 ; 


	/**
	 * USERN is the party key used in queries. It comes from the "QRep_user" extra only for the
	 * QCustff and QFactff callers. makeSQLstr replaces it with the key of the tapped summary row,
	 * and exit sets it to null.
	 */
	String  USERN ; 
    /**
     * There is one adapter per drill level: mAdapter for the party summary, mAdapter1 for one
     * party's documents and mAdapter2 for one document's goods lines. Going back a level therefore
     * only swaps list visibility and keeps the parent rows.
     */
    ReportAdapter mAdapter = null;
    ReportAdapter mAdapter1 = null;
    ReportAdapter mAdapter2 = null;

    TextView mTextDuration = null;

    /**
     * mMode selects the period: 101 is a day, 102 a week, 103 a month and 104 a custom range.
     * Starting at 103 makes the chkMode call in onCreate load the current month.
     */
    int mMode = 103;
    DecimalFormat df = new DecimalFormat();  

    /**
     * REFRESH_DATA is the only message code the handlers act on. Each worker thread sends the
     * response body as msg.obj with this code.
     */
    protected static final int REFRESH_DATA = 1;
    private final int RESULT_GALLERY = 6666;
    /**
     * These field initialisers read settings through Utilis.getIni once, when the activity object
     * is constructed, so a settings change takes effect only for a new instance.
     */
    final 	String myImportPath = Environment.getExternalStorageDirectory().getAbsolutePath() + Utilis.getIni(this,"SYS","YEAR",7);
    /**
     * When PSWD is 0, showTitleA shows the ASUM total minus the COSTS total; any other value shows
     * empty brackets.
     */
    int PSWD=Utilis.toInt(Utilis.getIni(this,"SYS","DEPT",5));
	/**
	 * Any ORS value other than 2 adds the ORDDATE alternative to every qhead where clause, so
	 * documents with an order date in range count as well.
	 */
	int ORS=Utilis.toInt(Utilis.getIni(this,"SYS","DEPT_SEND",6));
    
    /**
     * The company setting is split on "!&!" with limit -1, so empty parts keep their index. Print
     * headers and footers read index 0, and index 2 to 4.
     */
    private String[] compStr=Utilis.getIni(this,"USER","COMPANY",9).split("!&!", -1);
    String mEndDay=null;
	String mStartDay=null;
	String dbEndDay=null;
	String dbStartDay=null;
    /**
     * Pswd, nPart and Loca are plain ints. Loca is the running vertical offset for printer lines
     * and is shared by every print routine.
     */
    int Pswd=0;	
    int nPart=0;
    int Loca=0;	
    /**
     * sepa ends every printer command line appended to a print buffer.
     */
    String sepa="\r\n";
    /**
     * sPrintB collects printer text for the document prints. ListPrintTitle replaces it with a
     * fresh buffer from PosUtilis.getPrintKind, then ListPrint, ListDetailPrintLocal or
     * mHandlerQDR_2P append rows to it.
     */
    StringBuffer sPrintB=new StringBuffer();	
    /**
     * mBuf holds the most recently built SQL text. ListPrint passes it to ListDetailPrintLocal,
     * which clears it and reuses it for the goods query.
     */
    StringBuffer mBuf = new StringBuffer();	
    /**
     * locations stores the tapped row's position. The menu callbacks and mHandlerQDR_22 and
     * mHandlerQDR_2PA4 read the row at this index later, after the dialog or the request finishes.
     */
    int locations=0;
    String mDept="";	
    /**
     * mCloud must be above 0 for any online fetch, together with haveInternet and the IMPORT
     * setting at index 3 being 1.
     */
    int mCloud=Utilis.toInt(Utilis.getIni(this,"SYS", "DEPT_SEND",4));
    /**
     * Builds the endpoint base from two IMPORT settings. The five URIs below serve, in order, the
     * party summary, the documents list, the goods lines, the receipt print and the A4 print.
     */
    String clouds ="http://" + Utilis.getIni(this,"SYS", "IMPORT",1) + File.separator +
    		Utilis.getIni(this,"SYS", "IMPORT",2) + File.separator;
	String uriAPI1=clouds +"qrep02_1.php";
	String uriAPI2=clouds +"qrep02_2.php";
	String uriAPI3=clouds +"qrep02_3.php";
	String uriAPIP=clouds +"qrep02_p.php";	
	String uriAPIPA4=clouds +"qrep02_pA4.php";	
	public ProgressDialog myDialog = null;
	/**
	 * barStr holds the BAR_IP setting split on "!&!". Index 8 equal to "4" or "5" makes the goods
	 * queries select and group by SOURCENO instead of GOODSNO.
	 */
	String[] barStr;

	// MENU
	String[] menu_E  = {"廠商", "出貨", "銷貨","員購" };
	/**
	 * menu_E above is indexed as nKind/10 - 1: kinds 10 and 11 give 0, 20 and 21 give 1, 30 and 31
	 * give 2, 40 and 41 give 3. menu_S entry 0 is a separator, and the row-menu switch only
	 * handles 1 to 5, so choosing 0 or 6 closes the dialog and does nothing.
	 */
	String[] menu_S  = {"--------","交易對帳單", "列印交易對帳單", "列印交易明細對帳單", "列印交易對帳A4單", "列印交易明細對帳A4單","返回"};
	String[] menu_B  = {"交易明細清單", "返回"};
	/**
	 * mKind is nKind as text, except that 11 becomes "10". Its first character builds filters such
	 * as QKIND like '2%' and column names such as UNIT20 for kind 21.
	 */
	String mKind=null;
	int nKind=0;
    /**
     * isPrintDetail values: 0 is a receipt, 1 a receipt with goods lines, 3 an A4 statement and 4
     * an A4 statement with goods lines. The value is also passed to MkqrSt as MODE.
     */
    int isPrintDetail=3;
    /**
     * mWho is the caller tag. "QCustff" and "QFactff" restrict the queries to USERN and change how
     * zero-balance parties are treated.
     */
    String  mWho="";	
	
	/**
	 * For qhead kinds the totals are: TT10 sums ASUM, TM10 sums COSTS, TT30 sums CASH and TM30
	 * sums CARD. For kinds 10, 20 and 21, TT10 is money, TT30 is the distinct goods count and StkT
	 * is pieces.
	 */
	double TT10 = 0;
	double TM10 = 0; 	
	double TT30 = 0;
	double TM30 = 0; 
	double TS30 = 0; 
	/**
	 * For qhead kinds StkT sums ORDCASH and StkM sums ORDCARD. T10, M10, T30, M30 and S30 hold one
	 * party's values while its row is built.
	 */
	double StkT=0, StkM=0;
	double T10=0, T11=0, M10=0;
	double T30=0, M30=0, S30=0;
	/**
	 * Profit adds each party's unsettled amount for the period. Profits adds each party's
	 * cumulative outstanding up to the end day.
	 */
	double Profit=0,Profits=0;
	/**
	 * TAtm sums ATM (匯) and TTrcash sums TRCASH (代運/墊). MAtm and MTrcash hold the current party's
	 * rounded values.
	 */
	double TAtm=0, MAtm=0;
	double TTrcash=0, MTrcash=0;
	/**
	 * These hold the range picked in the date dialog. Months are stored 1-based, while Calendar
	 * and DatePicker use 0-based months.
	 */
	private int mYear1 = 0, mYear2 = 0;
	private int mMonth1 = 0, mMonth2 = 0;
	private int mDay1 = 0, mDay2 = 0;
	ListView mListView=null;
	ListView mListView1=null;
	ListView mListView2=null;
	/**
	 * Floor is 0 for the summary, 1 for the documents and 2 for the goods lines. getView loads
	 * pictures only at 2, and the exit button uses Floor to go back one level.
	 */
	int Floor=0;
	LinkedList<String> mSizeLink=new LinkedList<String>();
	LinkedList<String> mColorLink=new LinkedList<String>();
  	HashMap<Integer,Integer> mCountRow = new HashMap<Integer,Integer>();
	HashMap<Integer,String> mCountCell = new HashMap<Integer,String>();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Reads the kind, caller and department from the intent, wires the buttons, attaches the
        // three adapters, then lets chkMode load the default month.
        super.onCreate(savedInstanceState);
 
        setContentView(R.layout.qrep01);
        // "#,##0" formats with grouping and no decimals, for example 12345.6 becomes "12,346".
        df.applyPattern("#,##0");

		mTextDuration = (TextView) findViewById(R.id.text_duration);

		// Both days start at today; chkMode replaces them with the month range because mMode
		// starts at 103.
		mEndDay = mStartDay = DateUtil.getCurrentDate();		
		mDept=getIntent().getStringExtra("QRep_Dept");
		barStr=Utilis.getIni(this,"SYS","BAR_IP",9).split("!&!");		
		
		// When the extra is absent, nKind defaults to 30.
		nKind = getIntent().getIntExtra("QRep_02",30);			
		mKind = nKind + "";
		// Kind 11 uses supplier tables in its own branches, but its QKIND filters use "10", so it
		// matches the same documents as kind 10.
		if(nKind==11) {
			mKind="10";
		}
		
		// QRep_who is read with no null check, so every caller must supply it.
		mWho = getIntent().getStringExtra("QRep_who");
		if(mWho.equalsIgnoreCase("QCustff") || mWho.equalsIgnoreCase("QFactff") ){
			USERN = getIntent().getStringExtra("QRep_user");
		}

		((Button) findViewById(R.id.btn_exit)).setOnClickListener(new MainClick());	
		
		// Only layout_top, with the date and mode buttons, is used; the bottom bar and the
		// alternate top bar are hidden.
		LinearLayout layoutB = (LinearLayout) findViewById(R.id.layout_bottom);
		layoutB.setVisibility(View.GONE);  					
		LinearLayout layoutA = (LinearLayout) findViewById(R.id.layout_tops);
		layoutA.setVisibility(View.GONE);	
		LinearLayout layoutT = (LinearLayout) findViewById(R.id.layout_top);
		layoutT.setVisibility(View.VISIBLE);
	
		((Button) findViewById(R.id.btn_prev_date)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_next_date)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_btn0)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_btn1)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_btn2)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_btn3)).setOnClickListener(new MainClick());

		((Button) findViewById(R.id.btn_btn4)).setText("輸出");
		((Button) findViewById(R.id.btn_btn4)).setOnClickListener(new MainClick());


		
  		((TextView) findViewById(R.id.text_r10t)).setText("前帳:");
  		((TextView) findViewById(R.id.text_rp0t)).setText("未結:");
  		// Kinds 10, 20 and 21 are summarised from qitems and have no receivable or cash figures,
  		// so those captions are blanked. The other kinds label the qhead totals.
  		if (nKind==10 || nKind==20 || nKind==21) {
  			((TextView) findViewById(R.id.text_t10t)).setText("");
  			((TextView) findViewById(R.id.text_t30t)).setText("");
  			((TextView) findViewById(R.id.text_r30t)).setText("");
  			((TextView) findViewById(R.id.text_tott)).setText("");
		}else{
  			((TextView) findViewById(R.id.text_t10t)).setText("應收:");
  			((TextView) findViewById(R.id.text_t30t)).setText("收現:");
  			((TextView) findViewById(R.id.text_r30t)).setText("未收:");			
  			((TextView) findViewById(R.id.text_tott)).setText("訂金:");         	    		    					
		}

		mListView = (ListView) findViewById(R.id.list_item);
		mListView1 = (ListView) findViewById(R.id.list_item1);
		mListView2 = (ListView) findViewById(R.id.list_item2);
		
        mAdapter = new ReportAdapter(this);
        mAdapter1 = new ReportAdapter(this);
        mAdapter2 = new ReportAdapter(this);
		
		mListView.setAdapter(mAdapter);
		mListView1.setAdapter(mAdapter1);
		mListView2.setAdapter(mAdapter2);
		// nPart is 0 when the DEPT settings at index 1 and index 6 are equal, and 1 otherwise.
		if(Utilis.getIni(this,"SYS","DEPT",1).equalsIgnoreCase(Utilis.getIni(this,"SYS","DEPT",6))){
			nPart=0;
		}else{
			nPart=1;
		}
		
		// Called after the adapters are attached, because modes 101 to 103 fill mAdapter at once.
		chkMode();	 

		// A tap on a summary row opens the action menu. Its choices load that party's documents or
		// print its statement, always for the row saved in locations.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long ids) {
				// The position is kept in a field because the dialog callback runs after this
				// method returns.
				locations=position;
				Utilis.runVibrate(QRep_02.this);										
				DialogUtilis.showDialog(QRep_02.this, "請選擇以下功能", -1,menu_S,new IDialog(){
			         public void onDialogFinish(int itemNo,String retVal){
			     		switch(itemNo)
					   		{
					   		// Loads the tapped party's documents into mAdapter1 and switches to
					   		// level 1.
					   		case 1:	
					   			String  sQof="";
								RepData datas =(RepData)mAdapter.getItem(locations);
								int Sok = 0;	
								// makeSQLstr also sets USERN to the row's party key and changes
								// "/" to "-" in mStartDay and mEndDay. As a result the USER,
								// STARTDAY and ENDDAY values posted below match the query text.
								sQof=makeSQLstr(datas,mBuf) ;	
					       		if(Utilis.haveInternet(QRep_02.this) && (Utilis.toInt(Utilis.getIni(QRep_02.this,"SYS", "IMPORT",3))==1) && (mCloud>0))	{
					       			StringBuffer bfstr=new StringBuffer();	
					       			StringBuffer bfstrF=new StringBuffer();	
					       			bfstr.append(Utilis.getIni(QRep_02.this,"SYS", "IMPORT",2)).append(";");	
					       			bfstrF.append("UID").append(";");
					       			bfstr.append(mKind).append(";");				
					       			bfstrF.append("QKIND").append(";");			       			
					       			bfstr.append(USERN).append(";");
					       			bfstrF.append("USER").append(";");
					       			bfstr.append(mDept).append(";");
					       			bfstrF.append("DEPTNO").append(";");		
					       			bfstr.append(mStartDay).append(";");			       			
					       			bfstrF.append("STARTDAY").append(";");
					       			bfstr.append(mEndDay).append(";");					       			
					       			bfstrF.append("ENDDAY").append(";");	
									bfstr.append(sQof);						       			
					       			bfstrF.append("SQLADD");	
					           		// Values and names are joined with ";" and split again, then
					           		// paired by index. A value containing ";" would shift every
					           		// later pair, so the SQL text must not contain one. The SQL
					           		// goes last, paired with SQLADD.
					           		final String[] fields=bfstr.toString().split(";");				       				           		
					           		final String[] fieldFs=bfstrF.toString().split(";");	
					           		// The progress dialog is dismissed in the thread's finally
					           		// block. A failed request or a status other than 200 leaves
					           		// the lists and the level unchanged.
					           		myDialog = ProgressDialog.show(QRep_02.this, "資料處理中.....", "請稍候.............", true);
					           		new Thread() {
					           			public void run() {
					           				try{	   					
					           					HttpPost httpRequest =new HttpPost(uriAPI2);					       		                      		
					           					Log.i("DOWNLOAD_2","呼叫執行緒PHP___到此一遊" + uriAPI2);		           					
					           					List <NameValuePair> params = new ArrayList <NameValuePair>();			
							           			for(int x=0;x<(fields.length) ;x++  ){
							           				params.add(new BasicNameValuePair(fieldFs[x], fields[x]));	
							           			}                   	
					           					try{	                		
					          						httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));				
					           						HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
					           						if(httpResponse.getStatusLine().getStatusCode() == 200){
					           							String strResult = EntityUtils.toString(httpResponse.getEntity());			           					       						
				           					       		// The body goes to mHandlerQDR_22, which fills
				           					       		// mAdapter1 on the UI thread.
				           					       		mHandlerQDR_22.obtainMessage(REFRESH_DATA,  strResult).sendToTarget();
					           						}
					           					}catch (Exception e){
					           						e.printStackTrace();
					           					}
					           				}catch (Exception e){
					           					e.printStackTrace();
					           				}finally{
					           					myDialog.dismiss();
					           				}
					           			}
					           		}.start(); 						       			
					       		}else{
					       			// Local path: runs the same SQL on the device database and
					       			// builds the document rows directly.
					       			SQLiteDatabase db=Utilis.getDB(QRep_02.this);			       		
					       			Cursor cs = db.rawQuery(sQof, null);
					    			// Kinds 10, 20 and 21 read the qitems or qhead shapes built in
					    			// makeSQLstr's later branches. The qhead kinds read columns 0
					    			// FORMNO, 1 FORMDATE, 2 HANDNO, 3 BSUM, 4 CASH, 5 CARD, 6
					    			// ORDCASH, 7 ORDCARD, 8 ASUM, 9 DISMONEY, 10 ATM, 11 TRCASH.
					    			if (nKind!=30 && nKind!=31 && nKind!=40 && nKind!=41 && nKind!=11) {
					    				// The kind 10 columns are 0 FORMNO, 1 FORMDATE, 2 SUBPRICE
					    				// sum, 3 UNIT10 sum, 4 GOODSNO count.
					    				if(nKind==10){
						    	    		if(cs.getCount()>0){
						    	    			while(cs.moveToNext()){
						    	    				RepData data = new RepData();
								    	    		data.iGoods=cs.getString(1);
								    	    		// iName holds FORMNO, which the level-1 tap later
								    	    		// uses as the document number.
								    	    		data.iName=cs.getString(0);
								    	    		data.iImpo="應付:" + new BigDecimal(Math.round(cs.getDouble(2))).toString();
								    	    		data.iMoney="件數:" + cs.getString(3);
								    	    		data.iCompany="款數:" + cs.getString(4);
						    	    				mAdapter1.mList.add(data);
						    	    			}
						    	    			Sok=2;		    	    		
						    	    		}
					    				}else{
						    	    		if(cs.getCount()>0){
						    	    			while(cs.moveToNext()){
						    	    				RepData data = new RepData();
						    	    				data.iGoods=cs.getString(1);
								    	    		data.iName=cs.getString(0);
								    	    		data.iCountry=cs.getString(2);
								           		// Column 12 is USER. The query also matches
								           		// documents whose DEPTNO is the party, so when USER
								           		// differs, the amount is labelled as passed to that
								           		// user. The amount is ASUM plus TRCASH, for example
								           		// 1200 + 50 shows 1250.
								           		if(datas.iFormdate.equalsIgnoreCase(cs.getString(12))){
								       	    		data.iImpo="出貨:" + new BigDecimal(Math.round(cs.getDouble(8) + cs.getDouble(11))).toString();
								       	    	}else{
								       	    		data.iImpo="轉給(" + cs.getString(12) +")" + new BigDecimal(Math.round(cs.getDouble(8) + cs.getDouble(11))).toString();
								       	    	}	    		    					    	    		
								        	    // Each payment part is appended only when it is
								        	    // nonzero. For example, CASH 300 and ATM 100 give
								        	    // "現金:300 匯:100", and a document with no payments
								        	    // keeps the bare label.
								        	    data.iMoney="現金:";	
												data.iCompany="訂金";			        	    	
								        	    if(cs.getDouble(4) != 0){
								        	    		data.iMoney=data.iMoney +  new BigDecimal(Math.round(cs.getDouble(4))).toString();
								        	    	} 
								        	    	if(cs.getDouble(5) != 0){
								        	    		data.iMoney=data.iMoney + " 票刷:" + new BigDecimal(Math.round(cs.getDouble(5))).toString();
								        	    	} 
								        	    	if(cs.getDouble(10) != 0){
								        	    		data.iMoney=data.iMoney + " 匯:" + new BigDecimal(Math.round(cs.getDouble(10))).toString();
								        	    	}			        	    	
								        	    	if(cs.getDouble(6) != 0){
								        	    		data.iCompany=data.iCompany +  new BigDecimal(Math.round(cs.getDouble(6))).toString();
								        	    	} 
								        	    	if(cs.getDouble(7) != 0){
								        	    		data.iCompany=data.iCompany +  " 票刷:" + new BigDecimal(Math.round(cs.getDouble(7))).toString();
								        	    	} 
								        	    	if(cs.getDouble(11) !=0 ){
								        	    		data.iCompany=data.iCompany +  " 墊:" + new BigDecimal(Math.round(cs.getDouble(11))).toString();
								        	    	} 	   			    	    			
												mAdapter1.mList.add(data);
						    	    			}
						    	    			Sok=2;		    	    		
						    	    		}
					    				}
					    			}else{
					    	    		if(cs.getCount()>0){
					    	    			while(cs.moveToNext()){
					    	    				RepData data = new RepData();
					    	    				data.iGoods=cs.getString(1);
							    	    		data.iName=cs.getString(0);
							    	    		data.iCountry=cs.getString(2);
							    	    		// Kind 11 labels the amount as payable and the other
							    	    		// qhead kinds as receivable. DISMONEY (column 9) is
							    	    		// added in brackets when it is nonzero.
							    	    		if(nKind!=11){
									                if(cs.getInt(9)!=0){
										           		data.iImpo="應收:" + new BigDecimal(Math.round(cs.getDouble(8))).toString() +"(折"+ cs.getString(9) +")";
										           	}else{
										           		data.iImpo="應收:" + new BigDecimal(Math.round(cs.getDouble(8))).toString();
										           	}
							    	    		}else{
									                if(cs.getInt(9)!=0){
										           		data.iImpo="應付:" + new BigDecimal(Math.round(cs.getDouble(8))).toString() +"(折"+ cs.getString(9) +")";
										           	}else{
										           		data.iImpo="應付:" + new BigDecimal(Math.round(cs.getDouble(8))).toString();
										           	}
							    	    		}
								                data.iMoney="現金:";	  
									            data.iCompany="訂金";
									            if(cs.getDouble(4) != 0){
									        	    data.iMoney=data.iMoney +  new BigDecimal(Math.round(cs.getDouble(4))).toString();
									        	} 
									        	if(cs.getDouble(5) != 0){
									        	    data.iMoney=data.iMoney + " 票刷:" + new BigDecimal(Math.round(cs.getDouble(5))).toString();
									        	} 
									        	if(cs.getDouble(10) != 0){
									        	    data.iMoney=data.iMoney + " 匯:" + new BigDecimal(Math.round(cs.getDouble(10))).toString();
									        	}			        	    	
									        	if(cs.getDouble(6) != 0){
									        	    data.iCompany=data.iCompany +  new BigDecimal(Math.round(cs.getDouble(6))).toString();
									        	} 
									        	if(cs.getDouble(7) != 0){
									        	    data.iCompany=data.iCompany +  " 票刷:" + new BigDecimal(Math.round(cs.getDouble(7))).toString();
									        	} 
									        	if(cs.getDouble(11) != 0){
									        	    data.iCompany=data.iCompany +  " 墊:" +new BigDecimal(Math.round(cs.getDouble(11))).toString();
									        	} 	    		
												mAdapter1.mList.add(data);
					    	    			}
					    	    			Sok=2;		    	    		
					    	    		}
					    			}
					       			cs.close();
									db.close();	
									// Sok stays 0 when the query returns nothing, so the screen
									// stays at the summary level.
									if (Sok !=0 ) {
										// At level 1 the totals are hidden and the header shows
										// the selected party's row texts. The mode and date
										// buttons are hidden, so the period cannot change while
										// drilled down.
										Floor=1;
					  			    	((TextView) findViewById(R.id.text_t10t)).setVisibility(View.GONE);
								    	((TextView) findViewById(R.id.text_m10)).setVisibility(View.GONE);
								    	((TextView) findViewById(R.id.text_r10t)).setVisibility(View.GONE);	
								    	((TextView) findViewById(R.id.text_t30t)).setVisibility(View.GONE);		
								    	((TextView) findViewById(R.id.text_m30)).setVisibility(View.GONE);		
								    	((TextView) findViewById(R.id.text_r30t)).setVisibility(View.GONE);	
								    	((TextView) findViewById(R.id.text_tott)).setVisibility(View.GONE);			    	
								    	((TextView) findViewById(R.id.text_tot)).setVisibility(View.GONE);		
								    	((TextView) findViewById(R.id.text_mtot)).setVisibility(View.GONE);			    	
								    	((TextView) findViewById(R.id.text_rp0t)).setVisibility(View.GONE);
								    	((TextView) findViewById(R.id.text_rp0)).setVisibility(View.GONE);
										((TextView) findViewById(R.id.text_r10)).setText(datas.iImpo);	
										((TextView) findViewById(R.id.text_t10)).setText(datas.iName);		
								    	((TextView) findViewById(R.id.text_t30)).setText(datas.iCountry);			
										((TextView) findViewById(R.id.text_r30)).setText(datas.iCompany); 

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
									    // The duration line now starts with the party key, which
									    // is held in iFormdate.
									    mTextDuration.setText(datas.iFormdate +"/ "+ mStartDay + "~" +mEndDay);							
									}
					       		}	
								
					   			break;	
						   		case 2:
						   			// Cases 2 to 5 set the print variant first, because ListPrint
						   			// and ListPrintA4 read isPrintDetail.
						   			isPrintDetail=0;
						   			ListPrint();
						   			break;
						   		case 3:
						   			isPrintDetail=1;
						   			ListPrint();	   			
						   			break;	
						   		case 4:
						   			isPrintDetail=3;
						   			ListPrintA4();						   			
						   			break;
						   		case 5:
						   			isPrintDetail=4;
						   			ListPrintA4();
						   			break;
					   		}
			         	}			                    
			    	});
			}
		});
	
		// A tap on a document row offers one action: load that document's goods lines into
		// mAdapter2.
		mListView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long ids) {
				locations=position;
				Utilis.runVibrate(QRep_02.this);										
				DialogUtilis.showDialog(QRep_02.this, "請選擇以下功能", -1,menu_B,new IDialog(){
			         public void onDialogFinish(int itemNo,String retVal){
			     		switch(itemNo)
					   		{
					   		case 0:
					   			
					   			// The list is cleared first, so repeated taps replace the lines
					   			// instead of adding to them.
					   			if(mAdapter2.mList !=null){
					   				mAdapter2.mList.clear();
								}
								// Guards getItem, since the tapped list may have been emptied.
								if(mAdapter1.getCount() > 0){					   			
						        	RepData datas=(RepData)mAdapter1.getItem(locations);
									mBuf = new StringBuffer();
									// (nKind/10)*10 rounds the kind down to its tens, so kind 21
									// sums UNIT20 and kind 11 sums UNIT10.
									mBuf.append("select GOODSNO,GOODSNAME,COLORS,SIZES,PIC,max(UNITPRICE),sum(UNIT" + ((nKind/10)*10) + "),max(DISCOUNT),sum(SUBPRICE) ");								
									// datas.iName is the FORMNO stored by the level-1 row.
									mBuf.append(" from qitems ").append(" where  FORMNO='" + datas.iName + "'");			  
									if (nKind==10) {
										mBuf.append(" and SUPPLY ='" + USERN + "'");
									}
									// Grouping merges repeated lines with the same goods, colour,
									// size and picture into one row with summed quantity and
									// subtotal.
									mBuf.append(" group by GOODSNO,GOODSNAME,COLORS,SIZES,PIC");

									if(Utilis.haveInternet(QRep_02.this) && (Utilis.toInt(Utilis.getIni(QRep_02.this,"SYS", "IMPORT",3))==1) && (mCloud>0)){
										StringBuffer bfstr=new StringBuffer();	
										StringBuffer bfstrF=new StringBuffer();	
										bfstr.append(Utilis.getIni(QRep_02.this,"SYS", "IMPORT",2)).append(";");	
										bfstrF.append("UID").append(";");
										bfstr.append(mKind).append(";");				
										bfstrF.append("QKIND").append(";");			       			
										bfstr.append(USERN).append(";");
										bfstrF.append("USER").append(";");
										bfstr.append(mDept).append(";");
										bfstrF.append("DEPTNO").append(";");		
										bfstr.append(mStartDay).append(";");			       			
										bfstrF.append("STARTDAY").append(";");
										bfstr.append(mEndDay).append(";");					       			
										bfstrF.append("ENDDAY").append(";");	
										bfstr.append(mBuf.toString());						       			
										bfstrF.append("SQLADD");	
										final String[] fields=bfstr.toString().split(";");				       				           		
										final String[] fieldFs=bfstrF.toString().split(";");	
										myDialog = ProgressDialog.show(QRep_02.this, "資料處理中.....", "請稍候.............", true);
										new Thread() {
											public void run() {
												try{
													HttpPost httpRequest =new HttpPost(uriAPI3);					       		                      		
													Log.i("DOWNLOAD_2","呼叫執行緒PHP___到此一遊" + uriAPI3);		           					
													List <NameValuePair> params = new ArrayList <NameValuePair>();			
													for(int x=0;x<(fields.length) ;x++  ){
														params.add(new BasicNameValuePair(fieldFs[x], fields[x]));	
													}                   	
													try{	                		
														httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));				
														HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
														if(httpResponse.getStatusLine().getStatusCode() == 200){
															String strResult = EntityUtils.toString(httpResponse.getEntity());			           					       						
															mHandlerQDR_23.obtainMessage(REFRESH_DATA,  strResult).sendToTarget();
														}
													}catch (Exception e){
														e.printStackTrace();
													}
												}catch (Exception e){
													e.printStackTrace();
												}finally{
													myDialog.dismiss();
												}
											}
										}.start(); 						       			
									}else{
										SQLiteDatabase db=Utilis.getDB(QRep_02.this);
										Cursor cs = db.rawQuery(mBuf.toString(), null);	
										if(cs.getCount()>0){
											while(cs.moveToNext()){
												RepData data = new RepData();
												// The columns are 0 GOODSNO, 1 GOODSNAME, 2 COLORS,
												// 3 SIZES, 4 PIC, 5 unit price, 6 quantity, 7
												// discount and 8 subtotal.
												data.iGoods=cs.getString(0) +"/"+ cs.getString(1);
												data.iPic= cs.getString(4);		
												data.iName=cs.getString(2);																						
												data.iCountry=cs.getString(3);
												data.iImpo="件數:" + cs.getString(6);
												data.iMoney="單價:" + cs.getString(5) +" 折:" +  cs.getString(7);				   			
												data.iCompany="小計:"+ cs.getString(8);
												mAdapter2.mList.add(data);
											}
											// Floor 2 also makes getView load each row's picture
											// from iPic.
											Floor=2;
											mAdapter2.notifyDataSetChanged();  
											((ListView) findViewById(R.id.list_item1)).setVisibility(View.GONE);
											((ListView) findViewById(R.id.list_item2)).setVisibility(View.VISIBLE);
									    }
										cs.close();
										db.close();
									}
							    }	
								break;
							}
			         }
			     });
		       }
		    }
		  );
	 }
	
    @Override
	public void onResume() {
    	// Each resume returns the screen to the summary level and shows the buttons and totals
    	// again. It keeps the summary rows already loaded.
    	super.onResume();

		// DBCloud.aa0_aa1_auto_HI is called with the kind before the view is reset.
		DBCloud.aa0_aa1_auto_HI(QRep_02.this,nKind);			
		Floor = 0; 

    	((Button) findViewById(R.id.btn_btn0)).setVisibility(View.VISIBLE);
    	((Button) findViewById(R.id.btn_btn1)).setVisibility(View.VISIBLE);
    	((Button) findViewById(R.id.btn_btn2)).setVisibility(View.VISIBLE);
    	((Button) findViewById(R.id.btn_btn3)).setVisibility(View.VISIBLE);
    	((Button) findViewById(R.id.btn_btn4)).setVisibility(View.VISIBLE);
    	((ListView) findViewById(R.id.list_item)).setVisibility(View.VISIBLE);

    	((Button) findViewById(R.id.btn_prev_date)).setVisibility(View.VISIBLE);
    	((Button) findViewById(R.id.btn_next_date)).setVisibility(View.VISIBLE);
    	((ListView) findViewById(R.id.list_item1)).setVisibility(View.GONE);
    	
    	((TextView) findViewById(R.id.text_t10t)).setVisibility(View.VISIBLE);
    	((TextView) findViewById(R.id.text_m10)).setVisibility(View.VISIBLE);
    	((TextView) findViewById(R.id.text_r10t)).setVisibility(View.VISIBLE);	
    	((TextView) findViewById(R.id.text_t30t)).setVisibility(View.VISIBLE);
    	((TextView) findViewById(R.id.text_m30)).setVisibility(View.VISIBLE);
    	((TextView) findViewById(R.id.text_r30t)).setVisibility(View.VISIBLE);
    	((TextView) findViewById(R.id.text_tott)).setVisibility(View.VISIBLE);  	
    	((TextView) findViewById(R.id.text_tot)).setVisibility(View.VISIBLE);
    	((TextView) findViewById(R.id.text_mtot)).setVisibility(View.VISIBLE);  	
    	((TextView) findViewById(R.id.text_rp0t)).setVisibility(View.VISIBLE);
    	((TextView) findViewById(R.id.text_rp0)).setVisibility(View.VISIBLE);
    	// Only redraws mAdapter; no new query is run here.
    	mAdapter.notifyDataSetChanged();
	}

	/**
	 * set condition's UI
	 */
	private void setCondition(){
		// Shows the period with its original separators, before makeSQLstr changes them.
		mTextDuration.setText(" " + mStartDay + "~" + mEndDay);
	}  	
	 
	/**
	 * get data on Group
	 */
	public void getGroupData(Context context, String startDayX, String endDayX, String condition, String conditionValue) {
		// The summary rows are cleared first. In the online path the list stays empty until
		// mHandlerQDR_21 refills it.
		if (mAdapter.mList != null) {mAdapter.mList.clear();}	
        StringBuffer bufCategory = new StringBuffer();
		// A null or empty argument keeps the previous dbStartDay or dbEndDay, which starts as
		// null.
		if((startDayX!=null) && (startDayX.length()>0)) {
			dbStartDay = startDayX.replace("/","-");
		}
		if((endDayX!=null) && (endDayX.length()>0)) {
			dbEndDay = endDayX.replace("/","-");
		}
		Toast.makeText(QRep_02.this,"對帳自_" + startDayX +"至_"+ endDayX + "為止",Toast.LENGTH_LONG).show();
		// Every total is reset, so showTitleA and the summary print reflect only this load.
		T11=TT10=TM10=TT30=TM30=TS30=StkT=StkM=TAtm=MAtm=TTrcash=MTrcash=Profit=Profits=TR10=0;                	
		bufCategory=bufCategory.delete(0,bufCategory.toString().length());
        SQLiteDatabase db=null;
	    Cursor cursorGroup = null;
		// Kinds 10, 20 and 21 are summarised from qitems lines. The qhead kinds are summarised
		// from document headers in the else branch.
		if(nKind!=30 && nKind!=31 && nKind!=40 && nKind!=41 && nKind!=11){
			if(nKind==10){
				// Kind 10 gives one row per supplier, with first and last date, distinct goods
				// count, UNIT10 sum and SUBPRICE sum. QFactff callers see only their own confirmed
				// lines.
				bufCategory.append("SELECT  qitems.SUPPLY, qfact.FACTNAME,min(FORMDATE) as MINDATE,max(FORMDATE) as MAXDTE,count(distinct qitems.GOODSNO) as TOTGOODS,sum( qitems.UNIT10) as TOTCOME,sum(qitems.SUBPRICE) as TOTMONEY FROM qitems join qfact on qitems.SUPPLY=qfact.FACTNO where qitems.FORMDATE>='"+ dbStartDay + "' and qitems.FORMDATE<='" + dbEndDay+ "'");      
		      	if(mWho.equalsIgnoreCase("QFactff")){bufCategory.append(" and qitems.SUPPLY = '" + USERN + "' and ISCONFIRM='Y'");}	      			  			
		      	bufCategory.append(" and qitems.QKIND='10' group by  qitems.SUPPLY");      
			}else{
				// Kinds 20 and 21 give one row per customer, using the UNIT20 quantity and only
				// confirmed lines.
				bufCategory.append("SELECT  qitems.USER, qcust.CUSTNAME,min(qitems.FORMDATE) as MINDATE,max(qitems.FORMDATE) as MAXDTE,count(distinct qitems.GOODSNO) as TOTGOODS,sum( qitems.UNIT20) as TOTCOME,sum(qitems.SUBPRICE) as TOTMONEY FROM qitems join qcust on qitems.USER=qcust.CUSTNO where qitems.FORMDATE>='"+ dbStartDay + "' and qitems.FORMDATE<='" + dbEndDay+ "'");             	
		      	bufCategory.append(" and qitems.QKIND like '" + mKind.substring(0, 1) + "%' and ISCONFIRM='Y'");
		      	if(mWho.equalsIgnoreCase("QCustff")){ bufCategory.append(" and qitems.USER = '" + USERN + "'");}
		      	bufCategory.append(" group by qitems.USER order by qitems.USER ");
			}
		}else{	
			// Kind 11 joins suppliers and the other qhead kinds join customers. Both select the
			// same 13 columns: 0 USER, 1 name, 2 BSUM, 3 COSTS, 4 CASH, 5 CARD, 6 ORDCASH, 7
			// ORDCARD, 8 ATOT, 9 DISMONEY, 10 ASUM, 11 ATM, 12 TRCASH.
			if(nKind!=11){ bufCategory.append("select A.USER,B.CUSTNAME,");}else{ bufCategory.append("select A.USER,B.FACTNAME,");}
			bufCategory.append("sum(A.BSUM),sum(A.COSTS),sum(A.CASH),sum(A.CARD),sum(A.ORDCASH),sum(A.ORDCARD),sum(A.ATOT),sum(A.DISMONEY),sum(A.ASUM),sum(A.ATM),sum(A.TRCASH)");
			if(nKind!=11){ bufCategory.append(" from qhead A join qcust B on A.USER=B.CUSTNO");}else{ bufCategory.append(" from qhead A join qfact B on A.USER=B.FACTNO");}				
			bufCategory.append(" where");

			// There is no start bound here, so each sum covers everything open up to the end day.
			// The loop below compares it with the period-only query to derive the previous
			// balance.
			bufCategory.append(" ( (A.FORMDATE <= '" + dbEndDay + "'  and A.ISCONFIRM='Y' and A.ISCHECK='N' ) or ");			
			bufCategory.append(" ( (A.FINEDATE<>'' and A.FINEDATE <= '" +dbEndDay+  "')  and A.ISCONFIRM='Y' and A.ISCHECK='N' )");    		

			if(ORS != 2 ){
				bufCategory.append(" or  ( (A.ORDDATE<>'' and A.ORDDATE <= '" + dbEndDay + "') and ((A.ISCONFIRM='Y') or (A.ISCONFIRM='N' and A.ISCHECK='Y' ) )) )");  
			}else{
				bufCategory.append(")"  );
			}
			
			// Kinds 30 and 31 are also restricted to the department from the intent.
			if(nKind!=30 && nKind!=31){
				bufCategory.append(" and A.QKIND like '" + mKind.substring(0, 1)  + "%'");
			}else{
				bufCategory.append(" and A.DEPTNO='" + mDept + "' and A.QKIND like '" + mKind.substring(0, 1)  + "%'");
			}  			
			if(mWho.equalsIgnoreCase("QCustff")){
				bufCategory.append(" and A.USER = '" + USERN + "'");
			}
			bufCategory.append(" group by A.USER "  );
			// HAVING drops parties whose outstanding amount (BSUM minus CASH, CARD, ORDCASH,
			// ORDCARD and ATM) is zero. QCustff callers keep their own row even at zero.
			if(!mWho.equalsIgnoreCase("QCustff")){
				bufCategory.append(" having sum(A.BSUM-A.CASH-A.CARD-A.ORDCASH-A.ORDCARD-A.ATM)<>0 ");
			}
			bufCategory.append(" order by A.USER ");
		}
		// Online path: the finished SQL is posted to uriAPI1 and mHandlerQDR_21 builds the rows.
		// showTitleA then runs from the handler, not here.
		if(Utilis.haveInternet(this) && (Utilis.toInt(Utilis.getIni(this,"SYS", "IMPORT",3))==1) && (mCloud>0)){
			StringBuffer bfstr=new StringBuffer();	
			StringBuffer bfstrF=new StringBuffer();	
			bfstr.append(Utilis.getIni(this,"SYS", "IMPORT",2)).append(";");	
			bfstrF.append("UID").append(";");
			bfstr.append(mKind).append(";");				
			bfstrF.append("QKIND").append(";");			       			
			bfstr.append(USERN).append(";");
			bfstrF.append("USER").append(";");
			bfstr.append(mDept).append(";");
			bfstrF.append("DEPTNO").append(";");		
			// The dash form of the days is sent, matching the dates inside the SQL text.
			bfstr.append(dbStartDay).append(";");			       			
			bfstrF.append("STARTDAY").append(";");
			bfstr.append(dbEndDay).append(";");					       			
			bfstrF.append("ENDDAY").append(";");	
			bfstr.append(bufCategory.toString());						       			
			bfstrF.append("SQLADD");	
			final String[] fields=bfstr.toString().split(";");				       				           		
			final String[] fieldFs=bfstrF.toString().split(";");	
			myDialog = ProgressDialog.show(QRep_02.this, "資料處理中.....", "請稍候.............", true);
			new Thread() {
				public void run() {
					try{	   					
						HttpPost httpRequest =new HttpPost(uriAPI1);					       		                      		
						Log.i("DOWNLOAD_2","呼叫執行緒PHP___到此一遊" + uriAPI1);		           					
						List <NameValuePair> params = new ArrayList <NameValuePair>();			
			           	for(int x=0;x<(fields.length) ;x++  ){
			           		params.add(new BasicNameValuePair(fieldFs[x], fields[x]));	
			           	}                   	
						try{	                		
							httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));				
							HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
							if(httpResponse.getStatusLine().getStatusCode() == 200){
								String strResult = EntityUtils.toString(httpResponse.getEntity());			           					       						
								mHandlerQDR_21.obtainMessage(REFRESH_DATA,  strResult).sendToTarget();
							}
						}catch (Exception e){
							e.printStackTrace();
						}
					}catch (Exception e){
						e.printStackTrace();
					}finally{
						myDialog.dismiss();
					}
				}
			}.start(); 						       			
		}else{	
    		// Local path: one row per party, with totals added as each row is read.
    		db=Utilis.getDB(context);		
	    		cursorGroup = db.rawQuery(bufCategory.toString(),null);							
			if(cursorGroup!=null){
				if(cursorGroup.getCount() > 0){
					cursorGroup.moveToFirst();
					// Walks the cursor by count and moves to the next row at the end of each pass.
					for( int i =0;i<cursorGroup.getCount();i++){
						RepData data = new RepData();
						int chked=0;
					   	if(nKind!=30 && nKind!=31 && nKind!=40 && nKind!=41 && nKind!=11) {
					   		if(nKind==10){
					   			// Each addition is rounded to a whole number, so fractions never
					   			// build up in the kind 10 totals.
					   			TT10=Math.round(TT10 + cursorGroup.getDouble(6));
					   			TT30=Math.round(TT30 + cursorGroup.getDouble(4));
					   			StkT+=Math.round(cursorGroup.getDouble(5));
					   			// iFormdate holds the party key (column 0), not a date. makeSQLstr
					   			// and the summary print read it later.
					   			data.iFormdate=cursorGroup.getString(0);
					   			data.iGoods=cursorGroup.getString(0) +"/"+ cursorGroup.getString(1);
					   			// iSort 1 marks the rows the summary print includes.
					   			data.iSort=1;
					   			data.iImpo="自:" + cursorGroup.getString(2);
					   			data.iCompany="應付:" + new BigDecimal(Math.round(cursorGroup.getDouble(6))).toString();
					   			data.iMoney="至:" + cursorGroup.getString(3);
					   			data.iCountry="款數:" + cursorGroup.getString(4);
					   			data.iName="件數:" + cursorGroup.getString(5);
					   			mAdapter.mList.add(data);
					   		}else{
					   			// For kind 20 and 21 customers, lines of QKIND 21 whose DEPTNO is
					   			// this customer are subtracted. For example, 50 pieces and 5000
					   			// less 10 pieces and 1000 shows 40 pieces and 4000.
					   			StringBuffer bufDetail = new StringBuffer();
					   			bufDetail.append("SELECT  qitems.DEPTNO, qcust.CUSTNAME,min(qitems.FORMDATE) as MINDATE,max(qitems.FORMDATE) as MAXDTE,count(distinct qitems.GOODSNO) as TOTGOODS,sum( qitems.UNIT20) as TOTCOME,sum(qitems.SUBPRICE) as TOTMONEY FROM qitems left join qcust on qitems.DEPTNO=qcust.CUSTNO where qitems.FORMDATE>='" + dbStartDay + "' and qitems.FORMDATE<='" + dbEndDay + "'");
					   			bufDetail.append(" and qitems.QKIND ='21'");
					   			bufDetail.append(" and qitems.DEPTNO ='" + cursorGroup.getString(0) + "'");
					   			bufDetail.append(" group by qitems.DEPTNO order by qitems.DEPTNO ");
					   			Cursor csd = db.rawQuery(bufDetail.toString(), null);
					   			if(csd.getCount()>0){
					   				csd.moveToFirst();
					   				TT10=Math.round(TT10 + cursorGroup.getDouble(6) - csd.getDouble(6));
					   				TT30=Math.round(TT30 + cursorGroup.getDouble(4));
					   				StkT+=Math.round(cursorGroup.getDouble(5) - csd.getDouble(5));
					   				data.iFormdate=cursorGroup.getString(0);
					   				data.iGoods=cursorGroup.getString(0) +"/"+ cursorGroup.getString(1);
					   				data.iSort=1;
					   				data.iImpo="自:" + cursorGroup.getString(2);
					   				data.iCompany="應付:" + new BigDecimal(Math.round(cursorGroup.getDouble(6) - csd.getDouble(6))).toString();
					   				data.iMoney="至:" + cursorGroup.getString(3);
					   				data.iCountry="款數:" + cursorGroup.getInt(4);
					   				data.iName="件數:" + (cursorGroup.getDouble(5) - csd.getDouble(5));
					   				mAdapter.mList.add(data);
					   			}else{
					   				// With no such QKIND 21 lines, the customer's figures are used
					   				// unchanged.
					   				TT10=Math.round(TT10 + cursorGroup.getDouble(6));
					   				TT30+=cursorGroup.getDouble(4);
					   				StkT+=Math.round(cursorGroup.getDouble(5));
					   				data.iFormdate=cursorGroup.getString(0);
					   				data.iGoods=cursorGroup.getString(0) +"/"+ cursorGroup.getString(1);
					   				data.iSort=1;
					   				data.iImpo="自:" + cursorGroup.getString(2);
					   				data.iCompany="應付:" + new BigDecimal(Math.round(cursorGroup.getDouble(6))).toString();
					   				data.iMoney="至:" + cursorGroup.getString(3);
					   				data.iCountry="款數:" + cursorGroup.getString(4);
					   				data.iName="件數:" + cursorGroup.getString(5);
					   				mAdapter.mList.add(data);
					   			}
					   			csd.close();
					   		}
					   	}else{
					    		data.iFormdate=cursorGroup.getString(0);
					    		data.iGoods=cursorGroup.getString(0) +"/"+ cursorGroup.getString(1);
					    		// iManesT is the cumulative outstanding amount: BSUM minus CASH,
					    		// CARD, ORDCASH, ORDCARD and ATM (columns 2, 4, 5, 6, 7, 11).
					    		double iManesT=cursorGroup.getDouble(2) - (cursorGroup.getDouble(4) + cursorGroup.getDouble(5) + cursorGroup.getDouble(6) + cursorGroup.getDouble(7) + cursorGroup.getDouble(11))  ;
					    		double iManesN=0;  
				    			StringBuffer bufDetail = new StringBuffer();	
				    			if(nKind!=11){ 
					    			bufDetail.append("select A.USER,B.CUSTNAME,");
					    			bufDetail.append("sum(A.BSUM),sum(A.COSTS),sum(A.CASH),sum(A.CARD),sum(A.ORDCASH),sum(A.ORDCARD),sum(A.ATOT),sum(A.DISMONEY),sum(A.ASUM),sum(A.ATM),sum(A.TRCASH)");
					    			bufDetail.append(" from qhead  A join qcust B on A.USER=B.CUSTNO");
				    			}else{ 
					    			bufDetail.append("select A.USER,B.FACTNAME,");
					    			bufDetail.append("sum(A.BSUM),sum(A.COSTS),sum(A.CASH),sum(A.CARD),sum(A.ORDCASH),sum(A.ORDCARD),sum(A.ATOT),sum(A.DISMONEY),sum(A.ASUM),sum(A.ATM),sum(A.TRCASH)");
					    			bufDetail.append(" from qhead  A join qfact B on A.USER=B.FACTNO");
				    			}

					    		// The same sums for this party only, now bounded to the period on
					    		// all three date conditions.
					    		bufDetail.append(" where  (( (A.FORMDATE >= '" + dbStartDay + "' and A.FORMDATE <= '" + dbEndDay + "') and A.ISCONFIRM='Y' and A.ISCHECK='N' ) or  ");			
					    		bufDetail.append(" ( (A.FINEDATE<>'' and A.FINEDATE>='"+dbStartDay+"' and A.FINEDATE <= '" +dbEndDay+ "')  and A.ISCONFIRM='Y' and A.ISCHECK='N' )");    		
					    		if(ORS != 2 ){
					    			bufDetail.append(" or  ( (A.ORDDATE<>'' and A.ORDDATE>='"+dbStartDay+"' and A.ORDDATE <= '" +dbEndDay + "')  and ((A.ISCONFIRM='Y') or (A.ISCONFIRM='N' and A.ISCHECK='Y' ) ) ))");  
					    		}else{
					    			bufDetail.append(")"  );	
					    		}

					    		if(nKind!=30 && nKind!=31){
					    			bufDetail.append("  and A.USER ='" + cursorGroup.getString(0) + "'");					    			
					    		}else{
					    			bufDetail.append(" and A.DEPTNO='" + mDept + "'  and A.USER ='" + cursorGroup.getString(0) + "'");
					    		}   			
				    			bufDetail.append(" and A.QKIND like '" + mKind.substring(0, 1)  + "%'").append(" group by A.USER" );
					    		Cursor csd = db.rawQuery(bufDetail.toString(), null);	 
					    		// A party with no document in the period gets chked 0, so it gets
					    		// no row even if it owes money from earlier.
					    		if(csd.getCount()>0){
					    			csd.moveToFirst();
					    			chked=1;
					    			// iManesN is the outstanding amount inside the period, so
					    			// iManesT minus iManesN is the previous balance. For example,
					    			// cumulative 500 and period 300 give 前帳 200.
					    			iManesN=Math.round(csd.getDouble(2) - (csd.getDouble(4) + csd.getDouble(5) + csd.getDouble(6) + csd.getDouble(7) + csd.getDouble(11)));
					    			
							    		if ((iManesT == 0) && (iManesN == 0) && !(mWho.equalsIgnoreCase("QCustff")) && !(mWho.equalsIgnoreCase("QFactff"))  ) {
								    		if( iManesT !=0){
								    			chked=1;
								    			TR10+= Math.round(iManesT); 
									    		Profits = Math.round(Profits + iManesT); 
											  	data.iImpo="前帳:"   + new BigDecimal(Math.round(iManesT)).toString();     
											  	data.iCompany="未結:"   + new BigDecimal(Math.round(iManesT)).toString();
											  	if(nKind!=11){ 
													data.iName="應收:0(0)";
												}else{ 
											  		data.iName="應付:0(0)";
												}
								        	    if(nKind!=11){ 
										                if(csd.getInt(9)!=0){
										           		data.iCountry="收現: 0 票刷: 0 匯:0 (折)"+ csd.getInt(9);
										           	}else{
										           		data.iCountry="收現: 0 票刷: 0 匯:0";
										           	}			    			
										           	data.iMoney="未收:0" ;
								        	    }else{
								        	    	if(csd.getInt(9)!=0){
										           		data.iCountry="付現: 0 票刷: 0 匯:0 (折)"+ csd.getInt(9);
										           	}else{
										           		data.iCountry="付現: 0 票刷: 0 匯:0";
										           	}			    			
										           	data.iMoney="未付:0" ;
								        	    }
								    		}		    					    	
							    		}else{
				    				    	// iSort 1 puts this party in the summary print.
				    				    	data.iSort=1;
				    				    	TR10+= Math.round(iManesT - iManesN); 
									    	Profits = Math.round(Profits + iManesT); 
      								    	data.iImpo="前帳:"   + new BigDecimal(Math.round(iManesT  -iManesN)).toString();     
 									    	// The per-party values come from the period cursor: 10
 									    	// ASUM, 3 COSTS, 4 CASH, 5 CARD, 6 ORDCASH, 7 ORDCARD,
 									    	// 11 ATM, 12 TRCASH.
 									    	T10	=Math.round(csd.getDouble(10));
					        				T11 =Math.round(T11 + T10);
					        				TT10+=T10;
					        				M10 =csd.getDouble(3);
					        				TM10+=M10;
					        				T30 =csd.getDouble(4);
					        				TT30+=T30;
					        				M30 =csd.getDouble(5);
					        				TM30+=M30;
					        				S30 =Math.round(csd.getDouble(6));
					        				StkT+=S30;
					        				R10 =csd.getDouble(7);
					        				StkM =Math.round(StkM + R10);
								    		
					        				MAtm=Math.round(csd.getDouble(11));
					        				TAtm+=MAtm;			    		    
					        				MTrcash=Math.round(csd.getDouble(12));
					        				TTrcash+=MTrcash;			    		    
					        				// Unsettled for the period is ASUM plus TRCASH minus
					        				// all payments. For example, 1000 + 50 - (300 + 200 +
					        				// 0 + 0 + 100) gives 450.
					        				Profit+=Math.round(T10 + MTrcash - ( T30 + M30 + S30 + R10 + MAtm ));
					        				data.iCompany="未結:"   + new BigDecimal(Math.round(iManesT)).toString();
								    		if(nKind!=11){ 
								        	    data.iName="應收:"  + new BigDecimal(Math.round(T10+MTrcash)).toString();     
								                if(csd.getInt(9)!=0){
									           		// Cash shown is CASH plus ORDCASH, and card shown is
									           		// CARD plus ORDCARD. The discount, when nonzero, is
									           		// appended after "(折)".
									           		data.iCountry="收現:" + new BigDecimal(T30 + S30).toString() +" 票刷:"+ new BigDecimal(M30 + R10).toString() + " 匯:"+ new BigDecimal(MAtm).toString()+"(折)"+ csd.getInt(9);
									           	}else{
									           		data.iCountry="收現:" + new BigDecimal(T30 + S30).toString() +" 票刷:"+ new BigDecimal(M30 + R10).toString() + " 匯:"+ new BigDecimal(MAtm).toString();
									           	}			    			
									           	data.iMoney="未收:" + new BigDecimal(T10 + MTrcash - ( T30 + M30 + S30 + R10 + MAtm )).toString()+" 代運:"+ new BigDecimal(MTrcash).toString();
							        	    }else{
							        	    	data.iName="應付:"  + new BigDecimal(Math.round(T10+MTrcash)).toString();     
								        	    if(csd.getInt(9)!=0){
									           		data.iCountry="付現:" + new BigDecimal(T30 + S30).toString() +" 票刷:"+ new BigDecimal(M30 + R10).toString() + " 匯:"+ new BigDecimal(MAtm).toString()+"(折)"+ new BigDecimal(csd.getInt(9)).toString();
									           	}else{
									           		data.iCountry="付現:" + new BigDecimal(T30 + S30).toString() +" 票刷:"+ new BigDecimal(M30 + R10).toString() + " 匯:"+ new BigDecimal(MAtm).toString();
									           	}			    			
									           	data.iMoney="未付:" + new BigDecimal(T10 + MTrcash - ( T30 + M30 + S30 + R10 + MAtm )).toString()+" 代運:"+ new BigDecimal(MTrcash).toString();
							        	    }    					    	
							    		}
							    		
					    		}
					    		// Only rows flagged by the period query reach the adapter.
					    		if(chked != 0){mAdapter.mList.add(data);}			    		
			    				csd.close();	    				
					    }
					    cursorGroup.moveToNext();
					}
				}
				cursorGroup.close();		
				// Runs only in the local path; the online path calls showTitleA from
				// mHandlerQDR_21.
				showTitleA();
			}
			db.close();	
		}		
	}

	private void showTitleA(){
		// Kind 10 labels the totals as payable money, pieces and item count. Other kinds show
		// amounts, with TTrcash added after "墊".
		if (nKind==10){
	    		((TextView) findViewById(R.id.text_t10)).setText("應付:"  + new BigDecimal(TT10).toString());        	    		    		    		
	    		((TextView) findViewById(R.id.text_tot)).setText("款:"  + new BigDecimal(StkT).toString());	    		
	    		((TextView) findViewById(R.id.text_t30)).setText("件:"  + new BigDecimal(TT30).toString());	
		}else{
           	((TextView) findViewById(R.id.text_tot)).setText("$:"  + new BigDecimal(StkT).toString());
           	((TextView) findViewById(R.id.text_t10)).setText("$:"  + new BigDecimal(TT10).toString());  
          	((TextView) findViewById(R.id.text_t30)).setText("$:"  + new BigDecimal(TT30).toString() + " 墊:"  + new BigDecimal(TTrcash).toString());		   
		}
        ((TextView) findViewById(R.id.text_mtot)).setText("票刷:"  + new BigDecimal(StkM).toString());        	    		    		    		                	
	    ((TextView) findViewById(R.id.text_r10)).setText("$:"  + new BigDecimal(TR10).toString());
		// For example, TT10 9000 and TM10 6500 show "(2500)".
		if(PSWD==0){
	          	((TextView) findViewById(R.id.text_m10)).setText("("  + new BigDecimal(TT10-TM10).toString() + ")");	        		
	    }else{
	        	((TextView) findViewById(R.id.text_m10)).setText("()");	    			
	    }		        		
	    ((TextView) findViewById(R.id.text_m30)).setText("票刷:"  + new BigDecimal(TM30).toString() + " 匯:"  + new BigDecimal(TAtm).toString()); 
	    ((TextView) findViewById(R.id.text_r30)).setText("$:"  + new BigDecimal(Profit).toString());        		    		
	    ((TextView) findViewById(R.id.text_rp0)).setText("$:"  + new BigDecimal(Profits).toString());        		    		
	}	
	private View makeDateDialog() {
		// Builds the range dialog with both pickers preset from the first to the last day of the
		// current month, and keeps the mYear/mMonth/mDay fields in step as the user changes them.
		ScrollView sv = new ScrollView(this);
		View view = LayoutInflater.from(this).inflate(R.layout.search_date, null, false);
		sv.addView(view);
		
		Calendar c = Calendar.getInstance();
		// Day 1 of the current month gives the start date.
		c.set(Calendar.DAY_OF_MONTH, 1);
		mYear1 = c.get(Calendar.YEAR);
		mMonth1 = c.get(Calendar.MONTH) + 1;
		mDay1 = c.get(Calendar.DAY_OF_MONTH);
		
		// Adding one month and then going back one day gives the month's last day, for example 30
		// for a 30-day month.
		c.add(Calendar.MONTH, 1);
		c.add(Calendar.DATE, -1);
		mYear2 = c.get(Calendar.YEAR);
		mMonth2 = c.get(Calendar.MONTH) + 1;
		mDay2 = c.get(Calendar.DAY_OF_MONTH);
		
		dp1 = (DatePicker) view.findViewById(R.id.dp1);
		// DatePicker takes a 0-based month, hence mMonth1-1. The listener turns it back into
		// 1-based.
		dp1.init(mYear1, mMonth1-1, mDay1, new DatePicker.OnDateChangedListener() {
			public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				mYear1 = year;
				mMonth1 = monthOfYear + 1;
				mDay1 = dayOfMonth;
			}
		});

		dp2 = (DatePicker) view.findViewById(R.id.dp2);
		dp2.init(mYear2, mMonth2-1, mDay2, new DatePicker.OnDateChangedListener() {
			public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				mYear2 = year;
				mMonth2 = monthOfYear + 1;
				mDay2 = dayOfMonth;
			}
		});

		return(sv);
	}
	DatePicker dp1, dp2;

	
	/**
	 * set Mode
	 */
	private void chkMode(){
		// Sets the period for the chosen mode, labels the date buttons and reloads the summary.
		// Mode 104 reloads only after the user confirms the dialog.
		switch(mMode) {
		case 101:
			mEndDay = mStartDay = DateUtil.getCurrentDate();
			((Button) findViewById(R.id.btn_next_date)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_next_date)).setText("下一日");  
	        ((Button) findViewById(R.id.btn_prev_date)).setVisibility(View.VISIBLE);
	        ((Button) findViewById(R.id.btn_prev_date)).setText("上一日");    
	        // The title takes the kind name from menu_E, so nKind must be in 10..49.
	        setTitle(getString(R.string.app_name) + menu_E[nKind/10 - 1] +":[每日結算]");
			getGroupData(this, mStartDay, mEndDay, null, null);
			mAdapter.notifyDataSetChanged();
			break;
			
		case 102:
			// Utilis.getWeekDate returns "start~end", which is split into the two days.
			String day1 = Utilis.getWeekDate();
			String[] days1 = day1.split("~");
			mStartDay = days1[0];
			mEndDay = days1[1];
			((Button) findViewById(R.id.btn_next_date)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_next_date)).setText("下一週");  
	        ((Button) findViewById(R.id.btn_prev_date)).setVisibility(View.VISIBLE);
	        ((Button) findViewById(R.id.btn_prev_date)).setText("上一週");
	        setTitle(getString(R.string.app_name)  + menu_E[nKind/10 - 1] + ":[每週結算]");
			getGroupData(this, mStartDay, mEndDay, null, null);
			mAdapter.notifyDataSetChanged();
			break;
			
		case 103:
			String day2 = Utilis.getMonthDate();
			String[] days2 = day2.split("~");
			mStartDay = days2[0];
			mEndDay = days2[1];
			((Button) findViewById(R.id.btn_next_date)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_next_date)).setText("下個月");  
	        ((Button) findViewById(R.id.btn_prev_date)).setVisibility(View.VISIBLE);
	        ((Button) findViewById(R.id.btn_prev_date)).setText("上個月"); 
	        setTitle(getString(R.string.app_name)  + menu_E[nKind/10 - 1] + ":[每月結算]");
			getGroupData(this, mStartDay, mEndDay, null, null);
			mAdapter.notifyDataSetChanged();
			break;

		case 104:
			// The custom range: pressing cancel keeps the previous rows and days.
			AlertDialog.Builder ab2 = new AlertDialog.Builder(this)
			.setTitle(menu_E[nKind/10 - 1] + "對帳單 (起始、結束日期)")
			.setView(makeDateDialog())
			.setNegativeButton(getString(R.string.str_cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				})
			.setPositiveButton(getString(R.string.str_ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Months and days go through Utilis.formatDate, and the parts are joined
						// with "/". getGroupData turns the "/" into "-" for the query.
						String startDay = mYear1 + "/" + Utilis.formatDate(mMonth1) + "/" + Utilis.formatDate(mDay1);
						String endDay = mYear2 + "/" + Utilis.formatDate(mMonth2) + "/" + Utilis.formatDate(mDay2);
						mStartDay = startDay;
						mEndDay = endDay;
						mTextDuration.setText(mStartDay + "~" + mEndDay);
						// The prev and next buttons keep their old handlers. In mode 104 neither
						// changes the days, so pressing them just reloads the same range.
						setTitle(getString(R.string.app_name) +":[日期範圍]");
						((Button) findViewById(R.id.btn_next_date)).setVisibility(View.VISIBLE);
						((Button) findViewById(R.id.btn_next_date)).setText("自訂");  
				        ((Button) findViewById(R.id.btn_prev_date)).setVisibility(View.VISIBLE);
				        ((Button) findViewById(R.id.btn_prev_date)).setText("範圍"); 						
						getGroupData(QRep_02.this, mStartDay, mEndDay, null, null);
						mAdapter.notifyDataSetChanged();
					}
				});
			ab2.show();
			break;
		}
		// Runs at once for every mode. In mode 104 it shows the previous range until OK replaces
		// it.
		setCondition(); 
	}
	private void ListPrintTitle(RepData datas){
		// Starts a receipt: a new buffer from PosUtilis.getPrintKind, Loca reset, then the
		// company, title, period, party and the party row's figures. Each later line goes below at
		// the current Loca.
		sPrintB.delete(0,sPrintB.toString().length());
		sPrintB=PosUtilis.getPrintKind(QRep_02.this,1);
		Loca=0;Loca=Loca+2;
		// Each line has the form "AZ,x,Loca,...,text". The second field changes with the column
		// (30, 130, 232 and so on) and the third is the running vertical offset.
		sPrintB.append("AZ,30," + Loca + ",2,2,0,0," +compStr[0] + sepa);			
		Loca+=50;
		sPrintB.append("AZ,40," + Loca + ",2,2,0,0,<<"+ menu_E[nKind/10 - 1] +"對帳單>>" + sepa);
		Loca+=50;
		sPrintB.append("AZ,30," + Loca + ",1,2,0,0,期間: " + mStartDay + " ~ " + mEndDay + sepa);			
		Loca+=50;
		sPrintB.append("AZ,30," + Loca + ",1,2,0,0,寶號: " + datas.iGoods  + sepa);			
		Loca+=35;				
		sPrintB.append("AZ,10," + Loca + ",1,2,0,0,======================================" + sepa);	
		Loca+=50;			    					
	    sPrintB.append("AZ,30," + Loca + ",1,2,0,0," + datas.iImpo + sepa);
	    sPrintB.append("AZ,232," + Loca + ",1,2,0,0," + datas.iName + sepa);
		Loca+=50;
	    sPrintB.append("AZ,30," + Loca + ",1,2,0,0," + datas.iCountry + sepa);
	    Loca+=50;
	    sPrintB.append("AZ,232," + Loca + ",1,2,0,0," + datas.iCompany + sepa);	 							    					
		// The caller adds its own spacing before the first document line.
		Loca+=25;				
	}
	private void ListDetailPrintLocal(SQLiteDatabase db, StringBuffer mBuf,  RepData datas,  Cursor cs){
		// Clears the caller's buffer before reuse. The caller's cursor was built from its earlier
		// contents, so that cursor is not affected.
		mBuf.delete(0,mBuf.toString().length());	
		// The UNIT column comes from mKind's first digit, so kind 21 sums UNIT20. Column 6 USER is
		// selected so transferred lines can be told apart.
		if(barStr[8].equalsIgnoreCase("4")||barStr[8].equalsIgnoreCase("5")){
			mBuf.append("select SOURCENO,GOODSNAME,sum(UNIT" + mKind.substring(0,1) +  "0),max(UNITPRICE),sum(SUBPRICE),max(PS),USER");						
		}else{
			mBuf.append("select GOODSNO,GOODSNAME,sum(UNIT" + mKind.substring(0,1) + "0),max(UNITPRICE),sum(SUBPRICE),max(PS),USER");							
		}
		// Column 0 of the document cursor is FORMNO in every makeSQLstr shape.
		mBuf.append(" from qitems where FORMNO='" + cs.getString(0) + "'");		    					
		if (nKind==10) {
			mBuf.append(" and SUPPLY='" + USERN + "'");	
		}
		if(barStr[8].equalsIgnoreCase("4")||barStr[8].equalsIgnoreCase("5")){
			mBuf.append(" group by SOURCENO,GOODSNAME" );			
		}else{
			mBuf.append(" group by GOODSNO,GOODSNAME" );						
		}
		mBuf.append(" order by CREATEDATETIME");		    					
		Cursor csi = db.rawQuery(mBuf.toString(), null);
		if(csi.getCount() > 0){					    					
			Loca+=8;
			while(csi.moveToNext()){
				sPrintB.append("AZ,20," + Loca + ",1,1,0,0," + csi.getString(0) + "-" + csi.getString(1) + sepa);
				Loca+=25;	    								
				// A line is printed as sold unless the kind is 20 or 21 and its USER differs from
				// USERN. Such lines are printed as passed to that user with the quantity and
				// subtotal negated, for example 3 and 450 become -3 and -450.
				if((nKind!=20 && nKind!=21) || csi.getString(6).equalsIgnoreCase(USERN)){
					sPrintB.append("AZ,30," + Loca + ",1,1,0,0," + csi.getString(2) + "件 X" + sepa);
					sPrintB.append("AZ,130," + Loca + ",1,1,0,0," + Math.round(csi.getDouble(3)) + sepa);
					sPrintB.append("AZ,230," + Loca + ",1,1,0,0," + "=" + new BigDecimal(Math.round(csi.getDouble(4))).toString() + sepa);
				}else{
						 	sPrintB.append("AZ,30," + Loca + ",1,1,0,0,(轉" + csi.getString(6) + ")" + csi.getInt(2)*-1 + "X" + sepa);
						 	sPrintB.append("AZ,130," + Loca + ",1,1,0,0," + Math.round(csi.getDouble(3))  + sepa);
						 	sPrintB.append("AZ,230," + Loca + ",1,1,0,0," + "=" + new BigDecimal(Math.round(csi.getDouble(4) * -1)).toString() + sepa);

				} 									
				// Column 5 is max(PS), printed at the right-hand column.
				sPrintB.append("AZ,330," + Loca + ",1,1,0,0," + csi.getString(5)  + sepa);
				Loca+=25;	    					
			}
		}
		csi.close();
	}	
	private String ListDetailPrintLocalA4(SQLiteDatabase db, RepData datas,  Cursor cs){
		// Returns one document's goods lines for the A4 layout. Each line has six fields ending in
		// ";" followed by "SSSS\r\n", in the same order as the receipt lines, with transferred
		// lines negated for kinds 20 and 21.
		StringBuffer returnStr=new StringBuffer();
		StringBuffer mBuf=new StringBuffer();
		if(barStr[8].equalsIgnoreCase("4")||barStr[8].equalsIgnoreCase("5")){
			mBuf.append("select SOURCENO,GOODSNAME,sum(UNIT" + mKind.substring(0,1)  +  "0),max(UNITPRICE),sum(SUBPRICE),max(PS),USER");						
		}else{
			mBuf.append("select GOODSNO,GOODSNAME,sum(UNIT" + mKind.substring(0,1) + "0),max(UNITPRICE),sum(SUBPRICE),max(PS),USER");							
		}
		mBuf.append(" from qitems where FORMNO='" + cs.getString(0) + "'");	
		if (nKind==10) {
	    	mBuf.append(" and SUPPLY='" + USERN + "'");	
		}
		if(barStr[8].equalsIgnoreCase("4")||barStr[8].equalsIgnoreCase("5")){
			mBuf.append(" group by SOURCENO,GOODSNAME" );			
		}else{
			mBuf.append(" group by GOODSNO,GOODSNAME" );						
		}
		mBuf.append(" order by CREATEDATETIME");		    					
		Cursor csi = db.rawQuery(mBuf.toString(), null);
		if(csi.getCount() > 0){					    					
			while(csi.moveToNext()){
				// Transfers are checked only for kinds 20 and 21, the kinds whose documents can
				// belong to another USER.
				if((nKind==20) || (nKind==21)){
					if(csi.getString(6).equalsIgnoreCase(USERN)){
						returnStr.append(csi.getString(0) + ";");
						returnStr.append(csi.getString(1) + ";");
						returnStr.append(Math.round(csi.getDouble(2)) + ";");
						returnStr.append(Math.round(csi.getDouble(3)) + ";");
						returnStr.append(new BigDecimal(Math.round(csi.getDouble(4))).toString() + ";");
						returnStr.append(csi.getString(5)+ ";");
					}else{
						returnStr.append(csi.getString(0) + ";");
						returnStr.append(csi.getString(1) + ";");
						returnStr.append("(轉" + csi.getString(6) + ")" + csi.getInt(2)*-1 + ";");
						returnStr.append(Math.round(csi.getDouble(3)) + ";");
						returnStr.append(new BigDecimal(Math.round(csi.getDouble(4)*-1)).toString() + ";");
						returnStr.append(csi.getString(5) + ";");

					}
				}else{	
				 		returnStr.append(csi.getString(0) + ";");
				 		returnStr.append(csi.getString(1) + ";");
				 		returnStr.append(Math.round(csi.getDouble(2)) + ";");
						returnStr.append(Math.round(csi.getDouble(3)) + ";");
				 		returnStr.append(new BigDecimal(Math.round(csi.getDouble(4))).toString() + ";");
				 		returnStr.append(csi.getString(5) + ";");
				} 	
				// For example, a line A1, Shirt, 2, 300, 600, - gives
				// "A1;Shirt;2;300;600;-;SSSS\r\n".
				returnStr.append("SSSS\r\n");				   		    
			}
		}
		csi.close();
		return returnStr.toString();
	}

	private String makeSQLstr(RepData datas,  StringBuffer mBuf){
		// Builds the documents query for the party at locations. It returns "" when mAdapter is
		// empty.
		StringBuffer mBuf1 = new StringBuffer();
		// mAdapter1 is emptied here, so every caller, including the print paths, clears the
		// level-1 list as a side effect.
		if(mAdapter1.mList != null){mAdapter1.mList.clear();}
		if(mAdapter.getCount() > 0){
        	datas =(RepData)mAdapter.getItem(locations);
        	// Sets the shared party key that the query, the posted USER field and the print titles
        	// use.
        	USERN=datas.iFormdate;  
        	if((mStartDay!=null) && (mStartDay.length()>0)) {
        		// The days are rewritten in place with "-", so every later display of mStartDay
        		// and mEndDay uses dashes.
        		mStartDay = mStartDay.replace("/","-");
			}
        	if((mEndDay!=null) && (mEndDay.length()>0)) {
        		mEndDay = mEndDay.replace("/","-");
			}        	
        	// qhead kinds: one row per document, open or in range by form, fine or order date. The
        	// column order is what the list and print code read by index.
        	if(nKind==30 || nKind==31 || nKind==40 || nKind==41 || nKind==11){        	    	      
        		mBuf1.append("select FORMNO,FORMDATE,HANDNO,BSUM,CASH,CARD,ORDCASH,ORDCARD,ASUM,DISMONEY,ATM,TRCASH");
        		mBuf1.append(" from qhead where ");
				mBuf1.append("((( FORMDATE >= '" + mStartDay + "' and FORMDATE <= '" + mEndDay + "') and ISCONFIRM='Y' and ISCHECK='N' )" );
				mBuf1.append(" or ( (FINEDATE<>'' and FINEDATE>='"+mStartDay+"' and FINEDATE <= '" +mEndDay+ "') and ISCONFIRM='Y' and ISCHECK='N' )" );
				if(ORS != 2 ){
					mBuf1.append(" or ( (ORDDATE<>'' and ORDDATE>='"+mStartDay+"' and ORDDATE <= '" +mEndDay+ "')  and ((ISCONFIRM='Y') or (ISCONFIRM='N' and ISCHECK='Y' ) )))");  
				}else{
					mBuf1.append(")"  );	
				}    				
				if(nKind==30 || nKind==31){ 
    	    		mBuf1.append(" and DEPTNO='" + mDept + "'  and QKIND like '" + mKind.substring(0, 1)  + "%'");
				}else{
					mBuf1.append("  and QKIND like '" + mKind.substring(0, 1)  + "%'" );
				}
				
				// The query filters on USER only, so this lists documents owned by the party.
				mBuf1.append(" and USER ='" + USERN + "'" );
				mBuf1.append(" order by FORMDATE,FORMNO" );	        		    		
			}else if (nKind==10){
        		mBuf1.append("select FORMNO,FORMDATE,sum(SUBPRICE),sum(UNIT10),count(GOODSNO)");
        		mBuf1.append(" from qitems where ");			
				mBuf1.append("( FORMDATE >= '" + mStartDay + "' and FORMDATE <= '" + mEndDay + "')");
				mBuf1.append(" and ISCONFIRM='Y' ");	    			
    	    	mBuf1.append(" and QKIND like '" + mKind.substring(0, 1)  + "%'");
				mBuf1.append(" and SUPPLY ='" + USERN + "'");
				mBuf1.append(" group by FORMDATE,FORMNO" );	                		
			}else{
        		// Kinds 20 and 21 add USER and DEPTNO as columns 12 and 13, and match documents
        		// where the party is either one. Column 12 then tells owned documents from passed
        		// ones.
        		mBuf1.append("select FORMNO,FORMDATE,HANDNO,BSUM,CASH,CARD,ORDCASH,ORDCARD,ASUM,DISMONEY,ATM,TRCASH,USER,DEPTNO");
        		mBuf1.append(" from qhead where ");			
				mBuf1.append("(( (FORMDATE >= '" + mStartDay + "' and FORMDATE <= '" + mEndDay + "') and ISCONFIRM='Y' and ISCHECK='N'  )"  ); 
				mBuf1.append(" or ( (FINEDATE<>'' and FINEDATE>='"+mStartDay+"' and FINEDATE <= '" +mEndDay+ "') and ISCONFIRM='Y' and ISCHECK='N' )");
				if(ORS != 2 ){
					mBuf1.append(" or ( (ORDDATE<>'' and ORDDATE>='"+mStartDay+"' and ORDDATE <= '" +mEndDay+ "')  and ((ISCONFIRM='Y') or (ISCONFIRM='N' and ISCHECK='Y' ) )))");  
				}else{
					mBuf1.append(")");
				}	
            	mBuf1.append(" and QKIND like '" + mKind.substring(0, 1)  + "%'");
				mBuf1.append(" and (USER ='" + USERN + "' or DEPTNO ='" + USERN +"')" );
				mBuf1.append(" order by FORMDATE,FORMNO" );	
			}
		}
		return mBuf1.toString();  		
	}
	private String makeSQLstr2(){
		// Builds the goods-line query with the literal FORMNO placeholder '%AFORMNO'. Nothing here
		// fills it in; the text is sent unchanged as the SQLSECOND field.
		StringBuffer mBuf = new StringBuffer();					
		if(barStr[8].equalsIgnoreCase("4") ||barStr[8].equalsIgnoreCase("5")){
			mBuf.append("select SOURCENO,GOODSNAME,sum(UNIT" + mKind.substring(0,1) +  "0),max(UNITPRICE),sum(SUBPRICE),max(PS)");						
		}else{
			mBuf.append("select GOODSNO,GOODSNAME,sum(UNIT" + mKind.substring(0,1) +  "0),max(UNITPRICE),sum(SUBPRICE),max(PS)");							
		}
		mBuf.append(" from qitems where FORMNO='%AFORMNO'"); 
		if(barStr[8].equalsIgnoreCase("4")||barStr[8].equalsIgnoreCase("5")){
			mBuf.append(" group by SOURCENO,GOODSNAME" );			
		}else{
			mBuf.append(" group by GOODSNO,GOODSNAME" );						
		}
		mBuf.append(" order by CREATEDATETIME");
		return mBuf.toString();
	}
	
	
	private void ListPrint() {
		// Prints the receipt statement for the party at locations, with goods lines when
		// isPrintDetail is 1. Online, the title is built now and mHandlerQDR_2P appends the rows
		// and prints when the reply arrives.
		RepData datas =(RepData)mAdapter.getItem(locations);
		mBuf=new StringBuffer();
		// mBuf is passed in and the result is then appended to the same new buffer. mBuf ends up
		// holding only the query, because makeSQLstr builds into its own buffer.
		mBuf.append(makeSQLstr(datas,mBuf)) ;			
		StringBuffer mBuf2=new StringBuffer();
		mBuf2.append(makeSQLstr2()) ;						
		if(Utilis.haveInternet(QRep_02.this) && (Utilis.toInt(Utilis.getIni(QRep_02.this,"SYS", "IMPORT",3))==1) && (mCloud>0))	{
			   		StringBuffer bfstr=new StringBuffer();	
	       			StringBuffer bfstrF=new StringBuffer();

	       			// The title has to be in sPrintB before the thread starts, because the handler
	       			// appends below it at the current Loca.
	       			ListPrintTitle(datas);
			   		bfstr.append(Utilis.getIni(QRep_02.this,"SYS", "IMPORT",2)).append(";");	
	       			bfstrF.append("UID").append(";");
	       			bfstr.append(mKind).append(";");				
	       			bfstrF.append("QKIND").append(";");			       			
	       			bfstr.append(USERN).append(";");
	       			bfstrF.append("USER").append(";");
	       			bfstr.append(mDept).append(";");
	       			bfstrF.append("DEPTNO").append(";");		
	       			bfstr.append(mStartDay).append(";");			       			
	       			bfstrF.append("STARTDAY").append(";");
	       			bfstr.append(mEndDay).append(";");					       			
	       			bfstrF.append("ENDDAY").append(";");	
		       		// This request carries eight pairs, adding SQLSECOND before SQLADD. The name
		       		// list must keep the same order as the values.
		       		bfstr.append(mBuf2).append(";");		
	       			bfstrF.append("SQLSECOND").append(";");							       			
	       			bfstr.append(mBuf.toString());						       			
	       			bfstrF.append("SQLADD");		       			
	           		final String[] fields=bfstr.toString().split(";");				       				           		
	           		final String[] fieldFs=bfstrF.toString().split(";");	
	           		myDialog = ProgressDialog.show(QRep_02.this, "資料處理中.....", "請稍候.............", true);
	           		new Thread() {
	           			public void run() {
	           				try{
	           					HttpPost httpRequest =new HttpPost(uriAPIP);					       		                      		
	           					Log.i("DOWNLOAD_2","呼叫執行緒PHP___到此一遊" + uriAPIP);		           					
	           					List <NameValuePair> params = new ArrayList <NameValuePair>();			
			           			for(int x=0;x<(fields.length) ;x++  ){
			           				params.add(new BasicNameValuePair(fieldFs[x], fields[x]));	
			           			}                   	
	           					try{	                		
	          						httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));				
	           						HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
	           						if(httpResponse.getStatusLine().getStatusCode() == 200){
	           							String strResult = EntityUtils.toString(httpResponse.getEntity());			           					       						
           					       		mHandlerQDR_2P.obtainMessage(REFRESH_DATA,  strResult).sendToTarget();
	           						}
	           					}catch (Exception e){
	           						e.printStackTrace();
	           					}
	           				}catch (Exception e){
	           					e.printStackTrace();
	           				}finally{
	           					myDialog.dismiss();
	           				}
	           			}
	           		}.start(); 						       			
	         
		}else{		
			SQLiteDatabase db=Utilis.getDB(QRep_02.this);		
        	Cursor cs = db.rawQuery(mBuf.toString(), null);
			// Locally, nothing is printed when the party has no documents in the period.
			if(cs.getCount() > 0){
				ListPrintTitle(datas);
				// For qhead kinds and kinds 20 and 21, each document gets a rule, its date and
				// number, and then its amount and quantity.
				if(nKind!=10){
					cs.moveToFirst();	
					for(int ij=0;ij<cs.getCount();ij++){
						Loca+=5;				    				
						sPrintB.append("AZ,10," + Loca + ",1,2,0,0," + "--------------------------------------" + sepa);
						Loca+=35;				    				
						sPrintB.append("AZ,20," + Loca + ",1,1,0,0,日期:" + cs.getString(1) + sepa);						    	
						sPrintB.append("AZ,212," + Loca + ",1,1,0,0,單號:" + cs.getString(0) + sepa);    	    									    			    				
						if((nKind!=21) && (nKind!=20)){
							Loca+=25;
			    				sPrintB.append("AZ,30," + Loca + ",1,2,0,0,金額:" + new BigDecimal(Math.round(cs.getDouble(8))).toString() + sepa);	    									    			    				
		    										    			
						}else{
							// For kinds 20 and 21, a document whose USER (column 12) is not the
							// party is printed as passed on, with the amount negated.
							if(cs.getString(12).equalsIgnoreCase(USERN)){
			    				Loca+=25;
			    				sPrintB.append("AZ,30," + Loca + ",1,2,0,0,金額:" + new BigDecimal(Math.round(cs.getDouble(8))).toString() + sepa);	    									    			    				
							}else{
			    				Loca+=25;
			    				sPrintB.append("AZ,30," + Loca + ",1,2,0,0,(轉:" + cs.getString(12) + ")" + cs.getInt(8)*-1 + sepa);		    									    			    				
							}
						} 
						// The discount (column 9) is added after the quantity only when it is
						// nonzero.
						if(cs.getInt(9) !=0){
							if((nKind!=21) && (nKind!=20)){
			    				sPrintB.append("AZ,232," + Loca + ",1,2,0,0,數量:" + cs.getInt(2)+ "(折)" + cs.getInt(9) + sepa);			
							}else{
								if(cs.getString(12).equalsIgnoreCase(USERN)){
				    				sPrintB.append("AZ,232," + Loca + ",1,2,0,0,數量:" + cs.getInt(2)+ "(折)" + cs.getInt(9) + sepa);			
								}else{
									sPrintB.append("AZ,232," + Loca + ",1,2,0,0,轉量:" + cs.getInt(2)*-1+ "(折)" + cs.getInt(9) + sepa);																		
								}
							}
						}else{
							if((nKind!=21) && (nKind!=20)){
								sPrintB.append("AZ,232," + Loca + ",1,2,0,0,數量:" + cs.getInt(2) + sepa);			
							}else{
								if(cs.getString(12).equalsIgnoreCase(USERN)){
									sPrintB.append("AZ,232," + Loca + ",1,2,0,0,數量:" + cs.getInt(2) + sepa);			
								}else{
									sPrintB.append("AZ,232," + Loca + ",1,2,0,0,轉量:" + cs.getInt(2)*-1  + sepa);																		
								}
							}
						}		    				    											    			    				

						boolean notLine=false;
						// The payments line appears only when CASH, CARD, ORDCASH and ORDCARD do
						// not add up to zero. notLine records this so the ATM/TRCASH line knows
						// whether to share the spacing.
						if((cs.getDouble(4) + cs.getDouble(5) + cs.getDouble(6) + cs.getDouble(7)) !=0){
							notLine=true;
						    	Loca+=50;				    				
						    	sPrintB.append("AZ,30," + Loca + ",1,1,0,0,入金:" + new BigDecimal(cs.getDouble(4)+cs.getDouble(6)).toString()+ sepa);
						    	sPrintB.append("AZ,232," + Loca + ",1,1,0,0,票刷:" + new BigDecimal(cs.getDouble(5)+cs.getDouble(7)).toString() + sepa);
						}
						
						// When there was no payments line, ATM and TRCASH print 50 below at
						// shifted columns instead of 25 below.
						if((cs.getInt(10) != 0) || (cs.getInt(11) != 0)){
							if(notLine){
							    	Loca+=25;
							    	sPrintB.append("AZ,30," + Loca + ",1,1,0,0,匯款:" + new BigDecimal(cs.getDouble(10)).toString()+ sepa);
							    	sPrintB.append("AZ,232," + Loca + ",1,1,0,0,代運:" + new BigDecimal(cs.getDouble(11)).toString() + sepa);
							}else{
							    	Loca+=50;
							    	sPrintB.append("AZ,170," + Loca + ",1,1,0,0,匯款:" + new BigDecimal(cs.getDouble(10)).toString()+ sepa);
							    	sPrintB.append("AZ,310," + Loca + ",1,1,0,0,代運:" + new BigDecimal(cs.getDouble(11)).toString() + sepa);
							}
						}else{
							if(!notLine){Loca+=25;}
						}
						if(isPrintDetail == 1){
							Loca+=22;
							ListDetailPrintLocal(db, mBuf, datas,  cs);
						}	
						// Past 2400 the page is sent as a part, the code pauses for 3000 ms, then
						// starts a fresh buffer at offset 0. The pause runs on the calling thread.
						if(Loca>2400){
				    		PosUtilis.startPartPrint(QRep_02.this, sPrintB, Loca);
				    		sPrintB.delete(0,sPrintB.toString().length());
							SystemClock.sleep(3000);								
							sPrintB=PosUtilis.getPrintKind(QRep_02.this,1);
			    				Loca=0;
						}
						cs.moveToNext();
				    	  }
				}else{
					// Kind 10 documents print the line count, pieces and payable from the qitems
					// columns 4, 3 and 2.
					cs.moveToFirst();	
					for(int ij=0;ij<cs.getCount();ij++){
						Loca+=5;				    				
						sPrintB.append("AZ,10," + Loca + ",1,2,0,0," + "--------------------------------------" + sepa);									    									    			
						Loca+=35;
						sPrintB.append("AZ,20," + Loca + ",1,1,0,0,日期:" + cs.getString(1) + sepa); 	    				
				    	sPrintB.append("AZ,212," + Loca + ",1,1,0,0,單號:" + cs.getString(0) + sepa);
				    	Loca+=28;		
						sPrintB.append("AZ,30," + Loca + ",1,2,0,0,款數:" + cs.getString(4) + sepa);
						sPrintB.append("AZ,150," + Loca + ",1,2,0,0,件數:" + cs.getString(3) +sepa);    	    									    			    				
						sPrintB.append("AZ,290," + Loca + ",1,2,0,0,應付:" + new BigDecimal(Math.round(cs.getDouble(2))).toString() +sepa);
						if(isPrintDetail == 1){
							Loca+=50;
							ListDetailPrintLocal(db, mBuf, datas,  cs);
						}else{
							Loca+=22;
						}	
						if(Loca>2400){
				    		PosUtilis.startPartPrint(QRep_02.this, sPrintB, Loca);
				    		sPrintB.delete(0,sPrintB.toString().length());
							SystemClock.sleep(3000);								
							sPrintB=PosUtilis.getPrintKind(QRep_02.this,1);
			    			 Loca=0;
						}
						cs.moveToNext();
					}	
				}
			       			
		    	// The footer is added only when something is buffered. It prints the phone and fax
		    	// from compStr[3] and compStr[4], the address from compStr[2], the print time and
		    	// a signature line.
		    	if(Loca>0){	    				
		    		sPrintB.append("AZ,10," + Loca + ",1,2,0,0," + "--------------------------------------" + sepa);
		    		Loca+=40;
			    	sPrintB.append("AZ,10," + Loca + ",1,1,0,0, TEL:" + compStr[3] + "/FAX:" + compStr[4] + sepa);
			    	Loca+=30;
			    	sPrintB.append("AZ,10," + Loca + ",1,1,0,0, 地址:" + compStr[2] + sepa);
	    			Loca+=30;
			    	sPrintB.append("AZ,10," + Loca + ",1,1,0,0, 印製:" + DateUtil.getCurrentTime() + sepa);    				
	    			Loca+=100;
			    	sPrintB.append("AZ,20," + Loca + ",1,2,0,0, 簽收人:____________________"  + sepa);
	    			Loca+=150;
			    	PosUtilis.startPrint(QRep_02.this, sPrintB, Loca);
		    	}
			}
			db.close();
			cs.close();
		}
    }

	private void ListPrintA4() {
		// Builds the A4 statement data and opens MkqrSt with it. Online, mHandlerQDR_2PA4 opens
		// MkqrSt when the reply arrives.
		RepData datas =(RepData)mAdapter.getItem(locations);
		StringBuffer mSQLstr = new StringBuffer();			
		mSQLstr.append(makeSQLstr(datas,mBuf)) ;				
		if(Utilis.haveInternet(QRep_02.this) && (Utilis.toInt(Utilis.getIni(QRep_02.this,"SYS", "IMPORT",3))==1) && (mCloud>0))	{
   			StringBuffer bfstr=new StringBuffer();	
   			StringBuffer bfstrF=new StringBuffer();	
   			bfstr.append(Utilis.getIni(QRep_02.this,"SYS", "IMPORT",2)).append(";");	
   			bfstrF.append("UID").append(";");
   			bfstr.append(mKind).append(";");				
   			bfstrF.append("QKIND").append(";");			       			
   			// This request sends the party key as USER and barStr[8] as ISSOURCENO instead of the
   			// department.
   			bfstr.append(datas.iFormdate).append(";");
   			bfstrF.append("USER").append(";");
   			bfstr.append(barStr[8]).append(";");
   			bfstrF.append("ISSOURCENO").append(";");
   			bfstr.append(mStartDay).append(";");			       			
   			bfstrF.append("STARTDAY").append(";");
   			bfstr.append(mEndDay).append(";");					       			
   			bfstrF.append("ENDDAY").append(";");	
			bfstr.append(mSQLstr.toString());						       			
   			bfstrF.append("SQLADD");		
       		final String[] fields=bfstr.toString().split(";");				       				           		
       		final String[] fieldFs=bfstrF.toString().split(";");	
       		myDialog = ProgressDialog.show(QRep_02.this, "資料處理中.....", "請稍候.............", true);
       		new Thread() {
       			public void run() {
       				try{
       					HttpPost httpRequest =new HttpPost(uriAPIPA4);					       		                      		
       					Log.i("CALL_PHP_2A4","呼叫執行緒PHP___到此一遊" + uriAPIPA4);		           					
       					List <NameValuePair> params = new ArrayList <NameValuePair>();			
	           			for(int x=0;x<(fields.length) ;x++  ){
	           				params.add(new BasicNameValuePair(fieldFs[x], fields[x]));	
	           			}                   	
       					try{	                		
      						httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));				
       						HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
       						if(httpResponse.getStatusLine().getStatusCode() == 200){
       							String strResult = EntityUtils.toString(httpResponse.getEntity());			           					       						
  					       		mHandlerQDR_2PA4.obtainMessage(REFRESH_DATA,  strResult).sendToTarget();
       						}
       					}catch (Exception e){
       						e.printStackTrace();
       					}
       				}catch (Exception e){
       					e.printStackTrace();
       				}finally{
       					myDialog.dismiss();
       				}
       			}
       		}.start(); 						       			
		}else{
			SQLiteDatabase db=Utilis.getDB(QRep_02.this);
			Cursor cs = db.rawQuery(mSQLstr.toString(), null);	
			StringBuffer mBufA4=new StringBuffer();
			if(cs.getCount() > 0){       		
	       		// Each document contributes its header columns, each ending in ";", then
	       		// "SSSS\r\n", then its goods lines when isPrintDetail is 4, then ";HHHH\r\n".
	       		// Qhead kinds copy 12 columns, kind 10 five, and kinds 20 and 21 thirteen (up to
	       		// USER).
	       		if((nKind==30 || nKind==31 || nKind==40 || nKind==41 || nKind==11)){
					cs.moveToFirst();	
					for(int ij=0;ij<cs.getCount();ij++){
						for(int jj = 0 ;jj <=11 ;jj++){
							mBufA4.append(cs.getString(jj) + ";");
						}
						mBufA4.append("SSSS\r\n");
						if(isPrintDetail == 4){	
							mBufA4.append(ListDetailPrintLocalA4(db, datas,  cs));
						}
						mBufA4.append(";HHHH\r\n");
						cs.moveToNext();
					}
	       		}else if (nKind==10){
					cs.moveToFirst();	
					for(int ij=0;ij<cs.getCount();ij++){
						for(int jj = 0 ;jj <= 4 ;jj++){
							mBufA4.append(cs.getString(jj) + ";");
						}
						mBufA4.append("SSSS\r\n");
						if(isPrintDetail == 4){	
							mBufA4.append(ListDetailPrintLocalA4(db, datas,  cs));
						}
						mBufA4.append(";HHHH\r\n");
						cs.moveToNext();
					}
				}else{
					cs.moveToFirst();	
					for(int ij=0;ij<cs.getCount();ij++){
						for(int jj = 0 ;jj <= 12 ;jj++){
							mBufA4.append(cs.getString(jj) + ";");
						}
						mBufA4.append("SSSS\r\n");
						if(isPrintDetail == 4){	
							mBufA4.append(ListDetailPrintLocalA4(db, datas,  cs));
						}
						mBufA4.append(";HHHH\r\n");
						cs.moveToNext();
					}
				}
			}
	    	db.close();
	    	cs.close();
		    // MkqrSt is started even when the party has no documents, with an empty BUFSTR.
		    Intent intent = new Intent();
		    intent.putExtra("SERCH", datas.iFormdate);
		    intent.putExtra("QKIND", nKind + "");
		    intent.putExtra("MODE",isPrintDetail);
		    intent.putExtra("DEPTNO",mDept);
		    intent.putExtra("BUFSTR",mBufA4.toString());
		    // BUFTITLE is the party row's six display texts joined by ";", in the order the row
		    // shows them.
		    intent.putExtra("BUFTITLE",datas.iGoods + ";" + datas.iImpo + ";" + datas.iName + ";" + datas.iCountry + ";" + datas.iMoney + ";" + datas.iCompany);
			intent.putExtra("STARTDAY", mStartDay);
			intent.putExtra("ENDDAY", mEndDay);
		    intent.setClass(QRep_02.this, MkqrSt.class);
		    startActivity(intent);
		}
	}		
    /**
     * Appends the online document rows to the receipt that ListPrint started, then prints it. Only
     * replies with "SSSS\r\n" past index 2 are used.
     */
    Handler mHandlerQDR_2P = new Handler() {
    	@Override
    	public void handleMessage(Message msg) {
    		String Hresult=null;
    		switch (msg.what) {
    		case REFRESH_DATA:
					if(msg.obj instanceof String ) {
						Hresult = (String)msg.obj;
					}
					if ((Hresult!=null) && (Hresult.indexOf("SSSS\r\n") > 2)){
		        		// The records start right after the "rep02;" marker, whose six characters
		        		// are skipped. Records are split on "SSSS\r\n" and fields on ";".
		        		Log.i("DOWNLOAD_2P",Hresult.substring(Hresult.indexOf("rep02;")+6));			        		
		        		String[] Linea=Hresult.substring(Hresult.indexOf("rep02;")+6).split("SSSS\r\n");
						for (int xx=0;xx<Linea.length ; xx+=1 ) {
							String[] Lines =Linea[xx].split(";");
        		    						// Fields are read by position in the reply. The amount
        		    						// is fields 9 + 10, field 10 is also shown as the
        		    						// discount, cash is 4 + 7, card 5 + 8, and 6 and 11
        		    						// are the TRCASH and ATM figures.
        		    						if (nKind!=10){
				        		    			Loca+=5;				    				
				        		    			sPrintB.append("AZ,10," + Loca + ",1,2,0,0," + "--------------------------------------" + sepa);
				        		    			Loca+=35;				    				
				        		    			sPrintB.append("AZ,20," + Loca + ",1,1,0,0,日期:" + Lines[1] + sepa);						    	
				        		    			sPrintB.append("AZ,212," + Loca + ",1,1,0,0,單號:" + Lines[0] + sepa);    	    									    			    				
						    					if(nKind!=11){
			        		    					Loca+=28;
						    						sPrintB.append("AZ,30," + Loca + ",1,2,0,0,應收:" + new BigDecimal(Utilis.toDouble(Lines[9])+Utilis.toDouble(Lines[10])).toString() + sepa);	    									    			    				
									    			
								    	}else{
			        		    					Loca+=28;
						    						sPrintB.append("AZ,30," + Loca + ",1,2,0,0,應收:" + new BigDecimal(Utilis.toDouble(Lines[9])+Utilis.toDouble(Lines[10])).toString() + sepa);	    									    			    				
							    				} 
						    					if(Utilis.toInt(Lines[10]) !=0){
						    						sPrintB.append("AZ,232," + Loca + ",1,2,0,0,數量:" + Lines[2]+ "(折)" + Utilis.toInt(Lines[10]) + sepa);			
						    					}else{
							    					sPrintB.append("AZ,232," + Loca + ",1,2,0,0,數量:" + Lines[2] + sepa);			
										}		    				    											    			    				

										    	boolean notLine=false;
										    	if((Utilis.toDouble(Lines[4])+Utilis.toDouble(Lines[5])+Utilis.toDouble(Lines[7])+Utilis.toDouble(Lines[8]))!=0){
								    				notLine=true;
								    				Loca+=50;				    				
										    		sPrintB.append("AZ,30," + Loca + ",1,1,0,0,入金:" + new BigDecimal(Utilis.toDouble(Lines[4])+Utilis.toDouble(Lines[7])).toString() + sepa);
								    				sPrintB.append("AZ,232," + Loca + ",1,1,0,0,票刷:" + new BigDecimal(Utilis.toDouble(Lines[5])+Utilis.toDouble(Lines[8])) + sepa);
								    		}
							
								    		// When fields 6 and 11 are both zero there is no ATM
								    		// line. Loca still moves 25 if no payments line was
								    		// printed either.
								    		if ((Utilis.toDouble(Lines[6]) == 0) && (Utilis.toDouble(Lines[11]) ==0)){
								    			if(!notLine){
								    				Loca+=25;
								    			}
						    				} else{												
							    				if(notLine){
							    					Loca+=25;
										    		sPrintB.append("AZ,30," + Loca + ",1,1,0,0,匯款:" + new BigDecimal(Utilis.toDouble(Lines[11])).toString() + sepa);
									    			sPrintB.append("AZ,232," + Loca + ",1,1,0,0,代運:" + Utilis.toInt(Lines[6])+ sepa);
							    				}else{
									    			Loca+=50;
									    			sPrintB.append("AZ,170," + Loca + ",1,1,0,0,匯款:" + new BigDecimal(Utilis.toDouble(Lines[11])).toString()+ sepa);
									    			sPrintB.append("AZ,310," + Loca + ",1,1,0,0,代運:" + Utilis.toInt(Lines[6])+ sepa);
								    			}
								    		}
							    	}else{
				   		    			// Kind 10 reply records use field 4 for the line count, 3
				   		    			// for pieces and 2 for payable, as in the local kind 10
				   		    			// print.
				   		    			Loca+=5;				    				
				   		    			sPrintB.append("AZ,10," + Loca + ",1,2,0,0," + "--------------------------------------" + sepa);									    									    			
							    		Loca+=35;
								    	sPrintB.append("AZ,20," + Loca + ",1,1,0,0,日期:" + Lines[1] + sepa); 	    				
								    	sPrintB.append("AZ,212," + Loca + ",1,1,0,0,單號:" + Lines[0] + sepa);
								    	Loca+=28;		
								    	sPrintB.append("AZ,30," + Loca + ",1,2,0,0,款數:" + Lines[4] + sepa);
								    	sPrintB.append("AZ,150," + Loca + ",1,2,0,0,件數:" + Lines[3] + sepa);    	    									    			    				
								    	sPrintB.append("AZ,290," + Loca + ",1,2,0,0,應付:" + new BigDecimal(Math.round(Utilis.toDouble(Lines[2]))).toString() + sepa);
							    		Loca+=22;
							    	}	
				    				// Page splitting works as in ListPrint: over 2400 the part is
				    				// printed, the code pauses and the buffer restarts at offset
				    				// 0.
				    				if(Loca>2400){
				 			    		PosUtilis.startPartPrint(QRep_02.this, sPrintB, Loca);
				 			    		sPrintB.delete(0,sPrintB.toString().length());
						    			SystemClock.sleep(3000);								
						    			sPrintB=PosUtilis.getPrintKind(QRep_02.this,1);
						    			Loca=0;
				    				}
							
				        		}	

		    	if(Loca>0){	    				
		    		sPrintB.append("AZ,10," + Loca + ",1,2,0,0," + "--------------------------------------" + sepa);
		    		Loca+=40;
			    	sPrintB.append("AZ,10," + Loca + ",1,1,0,0, TEL:" + compStr[3] + "/FAX:" + compStr[4] + sepa);
			    	Loca+=30;
			    	sPrintB.append("AZ,10," + Loca + ",1,1,0,0, 地址:" + compStr[2] + sepa);
	    			Loca+=30;
			    	sPrintB.append("AZ,10," + Loca + ",1,1,0,0, 印製:" + DateUtil.getCurrentTime() + sepa);    				
	    			Loca+=100;
			    	sPrintB.append("AZ,20," + Loca + ",1,2,0,0, 簽收人:____________________"  + sepa);
	    			Loca+=150;
			    	PosUtilis.startPrint(QRep_02.this, sPrintB, Loca);
				}        		    					
		    	}
		    	break;
    		}
    	}
    };
    /**
     * Opens MkqrSt with the A4 reply once a complete reply arrives, that is one holding "HHHH\r\n"
     * past index 2. The title comes from the row still at locations.
     */
    Handler mHandlerQDR_2PA4 = new Handler() {
    	@Override
    	public void handleMessage(Message msg) {
			// Reads the tapped row when the message arrives, so it depends on mAdapter still
			// holding that row.
			QRep_02.RepData datas =(QRep_02.RepData)mAdapter.getItem(locations);
    		String Hresult=null;
    		switch (msg.what) {
    		case REFRESH_DATA:
				if(msg.obj instanceof String ) {
					Hresult = (String)msg.obj;
				}
				if(Hresult!=null){
	        		Log.i("DOWNLOAD_2PA4",Hresult.substring(Hresult.indexOf("rep02;")+6));			        		
	        		if(Hresult.indexOf("HHHH\r\n") > 2){
	        			// BUFSTR is everything after the "rep02;" marker, in the same record
	        			// layout the local A4 path builds.
	        			Hresult=Hresult.substring(Hresult.indexOf("rep02;")+6);
					    Intent intent = new Intent();
					    intent.putExtra("SERCH", datas.iFormdate);
					    intent.putExtra("QKIND", nKind + "");
					    intent.putExtra("MODE",isPrintDetail);
					    intent.putExtra("DEPTNO",mDept);
					    intent.putExtra("BUFSTR",Hresult);
					    intent.putExtra("BUFTITLE",datas.iGoods + ";" + datas.iImpo + ";" + datas.iName + ";" + datas.iCountry + ";" + datas.iMoney + ";" + datas.iCompany);
						intent.putExtra("STARTDAY", mStartDay);
						intent.putExtra("ENDDAY", mEndDay);
					    intent.setClass(QRep_02.this, MkqrSt.class);
					    startActivity(intent);						 
	        		}
				}
				break;
    		}
    	}
    };
    /**
     * Builds the summary rows from the online reply, matching the local loop in getGroupData. Each
     * record is one party, and totals add up as in the local path.
     */
    Handler mHandlerQDR_21 = new Handler() {
    	@Override
    	public void handleMessage(Message msg) {
    		String Hresult=null;
    		switch (msg.what) {
    		case REFRESH_DATA:
   	   			double sumOwl=0;
   	   			double sumOwl2=0;
   	   			
					if(msg.obj instanceof String ) {
						Hresult = (String)msg.obj;
					}
					if (Hresult !=null){
						if(Hresult.indexOf("SSSS\r\n") > 2){
			        		Log.i("DOWNLOAD_21",Hresult.substring(Hresult.indexOf("rep02;")+6));			        		
			        		String[] Linea=Hresult.substring(Hresult.indexOf("rep02;")+6).split("SSSS\r\n");
							for (int xx=0;xx<Linea.length ; xx+=1 ) {	
								String[] Lines =Linea[xx].split(";");
								int chked=0;
								RepData data = new RepData();
		       					// For item kinds the reply fields are 0 key, 1 name, 2 first date,
		       					// 3 last date, 4 goods count, 5 pieces and 6 money, as in the
		       					// local query.
		       					if (nKind!=30 && nKind!=31 && nKind!=40 && nKind!=41 && nKind!=11)
		       					{
		       							TT10 =(int)( TT10 + Math.round(Utilis.toDouble(Lines[6])));
		       			        		TT30+=Utilis.toDouble(Lines[4]);
		       			        		StkT +=Math.round(Utilis.toDouble(Lines[5]));
		       							data.iFormdate=Lines[0];
		       			    		    data.iGoods=Lines[0] +"/"+ Lines[1];
						    		    data.iSort=1;
						    		    data.iImpo="自:" + Lines[2];
							    		data.iCompany="應付:" + new BigDecimal(Math.round(Utilis.toDouble(Lines[6]))).toString();
							    		data.iMoney="至:" + Lines[3];
							    		data.iCountry="款數:" + Lines[4];
							    		data.iName="件數:" + Lines[5];	
							    		chked=1;
		       					}else{
				    		    	data.iFormdate=Lines[0];
				    		    	data.iGoods=Lines[0] +"/"+ Lines[1];
						    		// Field 13 is the party's cumulative outstanding and field 14
						    		// its period outstanding. Their difference is the previous
						    		// balance, for example 800 - 300 gives 500.
						    		sumOwl= Math.round(Utilis.toDouble(Lines[13]));
						    		sumOwl2=Math.round(Utilis.toDouble(Lines[14]));    		
						    		if ((sumOwl ==0)&&(sumOwl2 ==0) && !(mWho.equalsIgnoreCase("QCustff")) && !(mWho.equalsIgnoreCase("QFactff"))) {
									if( sumOwl !=0 ) {
				    						chked=1;
							    		    TR10+= Math.round(sumOwl); 
											Profits = Math.round(Profits + sumOwl); 
								    		data.iImpo="前帳:"   + new BigDecimal(Math.round(sumOwl)).toString();     
							    		    data.iCompany="未結:"   + new BigDecimal(Math.round(sumOwl)).toString();
						        	    	if (nKind!=11) {
										  		data.iName="應收:0(0)";
								                if(Utilis.toInt(Lines[9])!=0){
								           		data.iCountry="收現: 0 票刷: 0 匯:0 (折)"+ Utilis.toInt(Lines[9]);
								           	}else{
								           		data.iCountry="收現: 0 票刷: 0 匯:0";
								           	}			    			
								           	data.iMoney="未收:0" ;
						        	    }else{
										    	data.iName="應付:0(0)";
						        	    	if(Utilis.toInt(Lines[9])!=0){
								           		data.iCountry="付現: 0 票刷: 0 匯:0 (折)"+ Utilis.toInt(Lines[9]);
								           	}else{
								           		data.iCountry="付現: 0 票刷: 0 匯:0";
								           	}			    			
								           	data.iMoney="未付:0" ;
						        	    }    		
									}
								}else{
		    				    	data.iSort=1;
		    						chked=1;
					    		    TR10+= Math.round(sumOwl-sumOwl2); 
									Profits = Math.round(Profits + sumOwl); 
		    				    	data.iImpo="前帳:"   + new BigDecimal(Math.round(sumOwl-sumOwl2)).toString();     
		    					
		    				    	// Per-party values come from fields 2 to 12: ASUM, COSTS,
		    				    	// CASH, CARD, ORDCASH, ORDCARD, discount at 9, ATM at 11 and
		    				    	// TRCASH at 12.
		    				    	T10 = Math.round(Utilis.toDouble(Lines[2]));
			        				T11 =Math.round(T11 + Utilis.toDouble(Lines[2]));
			        				TT10+=T10;
			        				M10 =Utilis.toDouble(Lines[3]);
			        				TM10+=M10;
			        				T30 =Utilis.toDouble(Lines[4]);
			        				TT30+=T30;
			        				M30 =Utilis.toDouble(Lines[5]);
			        				TM30+=M30;
			        				S30 =Math.round(Utilis.toDouble(Lines[6]));
			        				StkT+=S30;
			        				R10 =Utilis.toDouble(Lines[7]);
			        				StkM+=R10;			    
			        				MAtm=Math.round(Utilis.toDouble(Lines[11]));
			        				TAtm+=MAtm;			    		    
			        				MTrcash=Math.round(Utilis.toDouble(Lines[12]));
			        				TTrcash+=MTrcash;			    		    
			        				// Unsettled here is ASUM minus all payments. TRCASH is shown
			        				// separately as 代運 and is not part of this figure.
			        				Profit=Math.round(Profit + (T10 - ( T30 + M30 + S30 + R10 + MAtm )));
			        				
						    		data.iCompany="未結:"   + new BigDecimal(sumOwl).toString();
					    		
						    		if(nKind!=11){ 
									    data.iName="應收:"  + new BigDecimal(T10).toString();     
									}else{
								        data.iName="應付:"  + new BigDecimal(T10).toString();     
									}
					                if(Utilis.toInt(Lines[9])!=0){
					                	if(nKind!=11){ 
							           		data.iCountry="收現:" + new BigDecimal(T30 + S30).toString() +" 票:"+ Math.round(M30 + R10) + " 匯:"+ new BigDecimal(MAtm).toString()+"(折)"+ Utilis.toInt(Lines[9]);
					                	}else{
							           		data.iCountry="付現:" + new BigDecimal(T30 + S30).toString() +" 票:"+ new BigDecimal(Math.round(M30 + R10)).toString() + " 匯:"+ new BigDecimal(MAtm).toString()+"(折)"+ Utilis.toInt(Lines[9]);
					                	}
						           	}else if(nKind!=11){
						           		data.iCountry="收現:" + new BigDecimal(T30 + S30).toString() +" 票:"+ new BigDecimal(M30 + R10).toString() + " 匯:"+ new BigDecimal(MAtm).toString();
						           	}else{
						           		data.iCountry="付現:" + new BigDecimal(T30 + S30).toString() +" 票:"+ (M30 + R10) + " 匯:"+ new BigDecimal(MAtm).toString();
						           	}			    			
						    		if(nKind!=11){ 
							           	data.iMoney="未收:" + new BigDecimal(T10 - ( T30 + M30 + S30 + R10 + MAtm )).toString()+" 代運:"+ MTrcash;
									}else{
							           	data.iMoney="未付:" + new BigDecimal(T10 - ( T30 + M30 + S30 + R10 + MAtm )).toString()+" 代運:"+ MTrcash;
									}

								}
		       					}
								if(chked!=0){mAdapter.mList.add(data);}
							}
						}
						// Floor is reset and the totals are redrawn only after a non-null reply. A
						// failed request leaves the cleared summary empty.
						Floor=0;
						showTitleA();
						mAdapter.notifyDataSetChanged();
					}
					break;
    		}
    	}
    };
    
    /**
     * Fills mAdapter1 from the online documents reply and switches to level 1, as the local branch
     * of the summary tap does.
     */
    Handler mHandlerQDR_22 = new Handler() {
    	@Override
    	public void handleMessage(Message msg) {
    		String Hresult=null;
    		switch (msg.what) {
    		case REFRESH_DATA:
				if(msg.obj instanceof String ) {
					Hresult = (String)msg.obj;
				}
				if ((Hresult!=null) && (Hresult.indexOf("SSSS\r\n") > 2)){
	        		Log.i("DOWNLOAD_22",Hresult.substring(Hresult.indexOf("rep02;")+6));			        		
					// The tapped party row supplies the key used to tell owned documents from
					// passed ones, and supplies the header texts.
					RepData datas =(RepData)mAdapter.getItem(locations);
	        		String[] Linea=Hresult.substring(Hresult.indexOf("rep02;")+6).split("SSSS\r\n");
					for (int xx=0;xx<Linea.length ; xx+=1 ) {	
						String[] Lines =Linea[xx].split(";");
						RepData data = new RepData();
						if (nKind!=30 && nKind!=31 && nKind!=40 && nKind!=41 && nKind!=11){
							if(nKind==10){
				    		    data.iGoods=Lines[1];
			    				data.iName=Lines[0];	
					    		data.iImpo="應付:"  + new BigDecimal(Math.round(Utilis.toDouble(Lines[2]))).toString();     
					    		data.iMoney="件數:" + Lines[3];
					    		data.iCompany="款數:" + Lines[4];
							}else{
	    				    data.iGoods=Lines[1];
	    				    data.iName=Lines[0];
	    				    data.iCountry=Lines[2];	
					    	// Field 12 is USER. When it is not the selected party, the amount is
					    	// shown as passed to that user.
					    	if(datas.iFormdate.equalsIgnoreCase(Lines[12])){
					    		data.iImpo="出貨:" + new BigDecimal(Utilis.toDouble(Lines[8]) + Utilis.toDouble(Lines[11])).toString();
					    	}else{
					    		data.iImpo="轉給(" + Lines[12] +")" + new BigDecimal(Utilis.toDouble(Lines[8]) + Utilis.toDouble(Lines[11])).toString();
					    	}	    		    					    	    		
					    	data.iMoney="現金:";	
							data.iCompany="訂金";			        	    	
					        if(Utilis.toDouble(Lines[4]) != 0){
					        		data.iMoney=data.iMoney +  new BigDecimal(Utilis.toDouble(Lines[4])).toString();
					        	} 
					        	if(Utilis.toDouble(Lines[5]) != 0){
					        		data.iMoney=data.iMoney + " 票刷:" + new BigDecimal(Utilis.toDouble(Lines[5])).toString();
					        	} 
					        	if(Utilis.toDouble(Lines[10]) != 0){
					        		data.iMoney=data.iMoney + " 匯:" + new BigDecimal(Utilis.toDouble(Lines[10])).toString();
					        	}			        	    	
					        	if(Utilis.toDouble(Lines[6]) != 0){
					        		data.iCompany=data.iCompany +  new BigDecimal(Lines[6]).toString();
					        	} 
					        	if(Utilis.toDouble(Lines[7]) != 0){
					        		data.iCompany=data.iCompany +  " 票刷:" + new BigDecimal(Lines[7]).toString();
					        	} 
					        	if(Utilis.toDouble(Lines[11]) !=0 ){
					        		data.iCompany=data.iCompany +  " 墊:" + Lines[11];
					        	} 	   		
					        }
					    	}else{
    				    	data.iGoods=Lines[1];
    				    	data.iName=Lines[0];
    				    	data.iCountry=Lines[2];	
							// For qhead kinds the reply's field 3 is used as the amount and field
							// 9 as the discount.
							if(nKind!=11){ 
								if(Utilis.toDouble(Lines[9])!=0){
									data.iImpo="應收:" +new BigDecimal(Utilis.toDouble(Lines[3])).toString() + "(折" + Utilis.toInt(Lines[9]) + ")";
								}else{
									data.iImpo="應收:" +new BigDecimal(Utilis.toDouble(Lines[3])).toString();
								}
							}else{ 
								if(Utilis.toDouble(Lines[9])!=0){
									data.iImpo="應付:" +new BigDecimal(Utilis.toDouble(Lines[3])).toString() + "(折" + Utilis.toInt(Lines[9]) + ")";
								}else{
									data.iImpo="應付:" +new BigDecimal(Utilis.toDouble(Lines[3])).toString();
								}
							}
							data.iMoney="現金:";	
							data.iCompany="訂金";			        	    	
							// Payment fields become BigDecimal directly from the reply text, so
							// each must be a plain decimal number, for example "300" or "300.5".
							if(Utilis.toDouble(Lines[4]) != 0){
								data.iMoney=data.iMoney +  new BigDecimal(Lines[4]).toString();
						    	} 
							if(Utilis.toDouble(Lines[5]) != 0){
								data.iMoney=data.iMoney + " 票刷:" + new BigDecimal(Lines[5]).toString();
							} 
							if(Utilis.toDouble(Lines[10]) != 0){
								data.iMoney=data.iMoney + " 匯:" + new BigDecimal(Lines[10]).toString();
							}			        	    	
							if(Utilis.toDouble(Lines[6]) != 0){
								data.iCompany=data.iCompany +  new BigDecimal(Lines[6]).toString();
							} 
							if(Utilis.toDouble(Lines[7]) != 0){
								data.iCompany=data.iCompany +  " 票刷:" + new BigDecimal(Lines[7]).toString();
							} 
							if(Utilis.toDouble(Lines[11]) != 0){
								data.iCompany=data.iCompany +  " 墊:" + new BigDecimal(Lines[11]).toString();
							} 	
							
					    	}
						mAdapter1.mList.add(data);
					}
					// Unlike the local branch, btn_btn0 stays visible at level 1 here.
					Floor=1;
					((TextView) findViewById(R.id.text_t10t)).setVisibility(View.GONE);
			    	((TextView) findViewById(R.id.text_m10)).setVisibility(View.GONE);
			    	((TextView) findViewById(R.id.text_r10t)).setVisibility(View.GONE);	
			    	((TextView) findViewById(R.id.text_t30t)).setVisibility(View.GONE);		
			    	((TextView) findViewById(R.id.text_m30)).setVisibility(View.GONE);		
			    	((TextView) findViewById(R.id.text_r30t)).setVisibility(View.GONE);	
			    	((TextView) findViewById(R.id.text_tott)).setVisibility(View.GONE);			    	
			    	((TextView) findViewById(R.id.text_tot)).setVisibility(View.GONE);		
			    	((TextView) findViewById(R.id.text_mtot)).setVisibility(View.GONE);			    	
			    	((TextView) findViewById(R.id.text_rp0t)).setVisibility(View.GONE);
			    	((TextView) findViewById(R.id.text_rp0)).setVisibility(View.GONE);
				
					((TextView) findViewById(R.id.text_r10)).setText(datas.iImpo);	
					((TextView) findViewById(R.id.text_t10)).setText(datas.iName);		
			    	((TextView) findViewById(R.id.text_t30)).setText(datas.iCountry);			
					((TextView) findViewById(R.id.text_r30)).setText(datas.iCompany); 

			    	((Button) findViewById(R.id.btn_btn1)).setVisibility(View.INVISIBLE);
			    	((Button) findViewById(R.id.btn_btn2)).setVisibility(View.INVISIBLE);
			    	((Button) findViewById(R.id.btn_btn3)).setVisibility(View.INVISIBLE);
			    	((Button) findViewById(R.id.btn_btn4)).setVisibility(View.INVISIBLE);
			    	((Button) findViewById(R.id.btn_prev_date)).setVisibility(View.INVISIBLE);
			    	((Button) findViewById(R.id.btn_next_date)).setVisibility(View.INVISIBLE);
			    	((ListView) findViewById(R.id.list_item)).setVisibility(View.GONE);
			    	((ListView) findViewById(R.id.list_item1)).setVisibility(View.VISIBLE);	
					mAdapter1.notifyDataSetChanged();	
				    mTextDuration.setText(datas.iFormdate +"/ "+ mStartDay + "~" +mEndDay);
				}
				break;
    		}
    	}
    };
    /**
     * Fills mAdapter2 from the online goods-lines reply and switches to level 2.
     */
    Handler mHandlerQDR_23 = new Handler() {
    	@Override
    	public void handleMessage(Message msg) {
    		String Hresult=null;
    		switch (msg.what) {
    		case REFRESH_DATA:
				if(msg.obj instanceof String ) {
					Hresult = (String)msg.obj;
				}
				if (Hresult!=null){
	        		Log.i("DOWNLOAD_23",Hresult.substring(Hresult.indexOf("rep02;")+6));			        		
					if(Hresult.indexOf("SSSS\r\n") > 2){
						String[] Linea=Hresult.substring(Hresult.indexOf("rep02;")+6).split("SSSS\r\n");
						for (int xx=0;xx<Linea.length ; xx+=1 ) {	
							String[] Lines =Linea[xx].split(";");
					    	RepData data = new RepData();
					    	data.iGoods=Lines[0] +"/"+Lines[1];
					    	data.iPic=Lines[4];		
					    	data.iName=Lines[2];	
					       	data.iCountry=Lines[3];
					       	data.iImpo="件數:" + Lines[6];
					       	data.iMoney="單價:" + Lines[5] +" 折:" +  Lines[7];				   			
					       	// Field 8, the subtotal, must be plain decimal text because it is
					       	// passed to new BigDecimal.
					       	data.iCompany="小計:"+ new BigDecimal(Lines[8]).toString();
							mAdapter2.mList.add(data);
						}
						Floor=2;
						mAdapter2.notifyDataSetChanged();  
						((ListView) findViewById(R.id.list_item1)).setVisibility(View.GONE);
						((ListView) findViewById(R.id.list_item2)).setVisibility(View.VISIBLE);
	       		    }	
        		}	
				break;
    		}
    	}
    };
	class MainClick implements View.OnClickListener {
		/**
		 * Dispatches the screen buttons: exit steps back one level, prev and next move the period,
		 * btn0 to btn3 pick the period mode, and btn4 prints the summary statement.
		 */
		public void onClick(View v) {
			int id = v.getId();
			Utilis.runVibrate(QRep_02.this);
			switch (id) {
				case R.id.btn_exit:
					// At the summary level exit finishes with RESULT_CANCELED. The result carries
					// a null user, mode 100, and start and end days set to today.
					if (Floor==0) {
					    Intent intentS = new Intent();
					    USERN=null;
		     		    intentS.putExtra("REP_02USER",USERN);
					    intentS.putExtra("REP_02MODE",100);
    					mStartDay = DateUtil.getCurrentDate();
    					int mDefaultCtime=5;
    					// When the two characters at positions 8-9 of DateUtil.getSystemTime()
    					// parse to 5 or less, both returned days become yesterday.
    					int Ttime=Utilis.toInt(DateUtil.getSystemTime().substring(8,10));
    					if(Ttime <= mDefaultCtime){
    						mStartDay = DateUtil.addDate(mStartDay, -1);
    					}
    					mEndDay = mStartDay;
     		    		intentS.putExtra("REP_02SDAY",mStartDay);
     		    		intentS.putExtra("REP_02EDAY",mEndDay);
		    			QRep_02.this.setResult(RESULT_CANCELED, intentS);
					    finish();
					}else if(Floor==1){
						// From level 1 it returns to the summary, restores the buttons and totals,
						// and redraws the header totals with showTitleA.
						Floor=0;
				    	((Button) findViewById(R.id.btn_btn0)).setVisibility(View.VISIBLE);
				    	((Button) findViewById(R.id.btn_btn1)).setVisibility(View.VISIBLE);
				    	((Button) findViewById(R.id.btn_btn2)).setVisibility(View.VISIBLE);
				    	((Button) findViewById(R.id.btn_btn3)).setVisibility(View.VISIBLE);
				    	((Button) findViewById(R.id.btn_btn4)).setVisibility(View.VISIBLE);
				    	((Button) findViewById(R.id.btn_prev_date)).setVisibility(View.VISIBLE);
				    	((Button) findViewById(R.id.btn_next_date)).setVisibility(View.VISIBLE);

				    	((TextView) findViewById(R.id.text_t10t)).setVisibility(View.VISIBLE);
				    	((TextView) findViewById(R.id.text_m10)).setVisibility(View.VISIBLE);
				    	((TextView) findViewById(R.id.text_r10t)).setVisibility(View.VISIBLE);	
				    	((TextView) findViewById(R.id.text_t30t)).setVisibility(View.VISIBLE);		
				    	((TextView) findViewById(R.id.text_m30)).setVisibility(View.VISIBLE);		
				    	((TextView) findViewById(R.id.text_r30t)).setVisibility(View.VISIBLE);	
				    	((TextView) findViewById(R.id.text_tott)).setVisibility(View.VISIBLE);			    	
				    	((TextView) findViewById(R.id.text_tot)).setVisibility(View.VISIBLE);		
				    	((TextView) findViewById(R.id.text_mtot)).setVisibility(View.VISIBLE);			    	
				    	((TextView) findViewById(R.id.text_rp0t)).setVisibility(View.VISIBLE);
				    	((TextView) findViewById(R.id.text_rp0)).setVisibility(View.VISIBLE);

				    	((ListView) findViewById(R.id.list_item)).setVisibility(View.VISIBLE);
				    	((ListView) findViewById(R.id.list_item1)).setVisibility(View.GONE);			    	
						mTextDuration.setText(" " + mStartDay + "~" + mEndDay);	
						showTitleA();

				   }else if (Floor==2) {
				    	((ListView) findViewById(R.id.list_item1)).setVisibility(View.VISIBLE);	
				    	((ListView) findViewById(R.id.list_item2)).setVisibility(View.GONE);			    	
						// From level 2 it only swaps the lists back; the level-1 rows are still in
						// mAdapter1.
						Floor=1;
				   }
					break;	
				case R.id.btn_prev_date:
					// Mode 104 has no case, so both buttons reload the unchanged custom range.
					switch(mMode) {
					case 101:
						mStartDay = DateUtil.addDate(mStartDay, -1);
						mEndDay = mStartDay;
						break;
						
					case 102:
						mStartDay = DateUtil.addDate(mStartDay, -7);
						mEndDay = DateUtil.addDate(mEndDay, -7);
						break;
						
					case 103:
						// A month step moves the start by one month and sets the end from the new
						// start with DateUtil.addMonth(start, 1).
						mStartDay = DateUtil.addMonth(mStartDay, -1, true);
						mEndDay = DateUtil.addMonth(mStartDay, 1);
						break;
					}
					setCondition();
					getGroupData(QRep_02.this, mStartDay, mEndDay, null, null);
					mAdapter.notifyDataSetChanged();
					break;

				case R.id.btn_next_date:
					switch(mMode) {
					case 101:
						mStartDay = DateUtil.addDate(mStartDay, 1);
						mEndDay = mStartDay;
						break;
						
					case 102:
						mStartDay = DateUtil.addDate(mStartDay, 7);
						mEndDay = DateUtil.addDate(mEndDay, 7);
						break;
						
					case 103:
						mStartDay = DateUtil.addMonth(mStartDay, 1, true);
						mEndDay = DateUtil.addMonth(mStartDay, 1);
						break;
					}
					setCondition();
					getGroupData(QRep_02.this, mStartDay, mEndDay, null, null);
					mAdapter.notifyDataSetChanged();
					break;
					
				case R.id.btn_btn0:	      
					mMode = 101;
					chkMode();
					break;	
			
				case R.id.btn_btn1:	      
					mMode = 102;
					chkMode();
					break;	
			
				case R.id.btn_btn2:
					mMode = 103;
					chkMode();
					break;	
			
				case R.id.btn_btn3:
					mMode = 104;
					chkMode();
					break;	
					
				case R.id.btn_btn4:
					// Prints the whole summary, using a local buffer that is separate from the
					// field sPrintB but sharing the Loca field.
					String sLine="--------------------------------------";					
					StringBuffer sPrintB = new StringBuffer();	
		    		sepa="\r\n";
					sPrintB=PosUtilis.getPrintKind(QRep_02.this,1);					
					Loca=0;Loca=Loca+2;
					sPrintB.append("AZ,10," + Loca + ",2,2,0,0," +compStr[0] + sepa);			
					Loca+=50;
					sPrintB.append("AZ,50," + Loca + ",2,2,0,0," + menu_E[nKind/10 - 1] + "總帳對帳單" + sepa);			
					Loca+=50;
					sPrintB.append("AZ,30," + Loca + ",1,2,0,0,期間: 自" + mStartDay + "~" + mEndDay + sepa);
					// Grand totals are printed for every kind except 10. The total line is TT10
					// plus TTrcash, with T11 in brackets, and 總未收/總未付 prints Profits.
					if(nKind!=10){ 
						if(nKind!=11){ 
							Loca+=50;
							sPrintB.append("AZ,30," + Loca + ",1,2,0,0,總前帳:" + "$" + new BigDecimal(TR10).toString()+sepa);
							sPrintB.append("AZ,232," + Loca + ",1,2,0,0,總應收:" + "$" + new BigDecimal(TT10+TTrcash).toString() + "(" +  new BigDecimal(T11).toString() + ")'" + sepa);
							Loca+=50;
							sPrintB.append("AZ,30," + Loca + ",1,2,0,0,總入金:" + "$"  + new BigDecimal(TT30).toString() + sepa);
							sPrintB.append("AZ,232," + Loca + ",1,2,0,0,總票刷:" + new BigDecimal(TM30).toString() + sepa);
							Loca+=50;
							sPrintB.append("AZ,30," + Loca + ",1,2,0,0,總匯款:" + new BigDecimal(TAtm).toString() + sepa);
							sPrintB.append("AZ,232," + Loca + ",1,2,0,0,總代運:" + new BigDecimal(TTrcash).toString() + sepa);
							Loca+=50;
							sPrintB.append("AZ,232," + Loca + ",1,2,0,0,總未收:" + "$" + new BigDecimal(Profits).toString() + sepa);
						}else{
							Loca+=50;
							sPrintB.append("AZ,30," + Loca + ",1,2,0,0,總前帳:" + "$" + new BigDecimal(TR10).toString()+sepa);
							sPrintB.append("AZ,232," + Loca + ",1,2,0,0,總應付:" + "$" + new BigDecimal(TT10+TTrcash).toString() + "(" +  new BigDecimal(T11).toString() + ")'" + sepa);
							Loca+=50;
							sPrintB.append("AZ,30," + Loca + ",1,2,0,0,總入金:" + "$"  + new BigDecimal(TT30).toString() + sepa);
							sPrintB.append("AZ,232," + Loca + ",1,2,0,0,總票刷:" + new BigDecimal(TM30).toString() + sepa);
							Loca+=50;
							sPrintB.append("AZ,30," + Loca + ",1,2,0,0,總匯款:" + new BigDecimal(TAtm).toString() + sepa);
							sPrintB.append("AZ,232," + Loca + ",1,2,0,0,總代運:" + new BigDecimal(TTrcash).toString() + sepa);
							Loca+=50;
							sPrintB.append("AZ,232," + Loca + ",1,2,0,0,總未付:" + "$" + new BigDecimal(Profits).toString() + sepa);
						}
				    }
					Loca+=35;				
					sPrintB.append("AZ,10," + Loca + ",1,2,0,0," + sLine + sepa);	
					SQLiteDatabase db=Utilis.getDB(QRep_02.this);
					// Each summary row is printed in turn. For kinds other than 10, only rows with
					// iSort above 0 are printed.
					for(int ij=0;ij<mAdapter.getCount();ij++){
						RepData loopMain =(RepData)mAdapter.getItem(ij);
						if(nKind!=10){ 
							if(loopMain.iSort>0) {
								Cursor cs=null;
								if(nKind!=11){ 
					            // The customer's MOBIL is looked up with TR built from the kind's
					            // tens, for example kind 31 gives TR '30', and shown in brackets
					            // when found.
					            cs=db.rawQuery("select MOBIL from qcust where CUSTNO='" + loopMain.iFormdate + "' and TR='" + (nKind/10) + "0'", null);
									if(cs.getCount()>0){
						            	cs.moveToFirst();
						        		Loca+=35;				    				
										sPrintB.append("AZ,10," + Loca + ",1,1,0,0,寶號:" + loopMain.iGoods + "(" + cs.getString(0) + ")" + sepa);
				        			}else{
										Loca+=35;	    				
										sPrintB.append("AZ,10," + Loca + ",1,1,0,0,寶號:" + loopMain.iGoods+ sepa);
				        			}
								}else{
									Loca+=35;	    				
									sPrintB.append("AZ,10," + Loca + ",1,1,0,0,寶號:" + loopMain.iGoods + sepa);
								}
								if(cs!=null){
				        			cs.close();
								}
							    Loca+=25;	    				
							    sPrintB.append("AZ,30," + Loca + ",1,1,0,0," + loopMain.iImpo + sepa);
							    sPrintB.append("AZ,232," + Loca + ",1,1,0,0," + loopMain.iName + sepa);			    				
							    Loca+=25;	    				
							    sPrintB.append("AZ,30," + Loca + ",1,1,0,0," + loopMain.iCountry + sepa);
							    Loca+=25;	    				
							    sPrintB.append("AZ,30," + Loca + ",1,1,0,0," + loopMain.iMoney + sepa);	    								    	
						    	sPrintB.append("AZ,290," + Loca + ",1,1,0,0," + loopMain.iCompany + sepa);	  
				        	}
						}else{
							// Kind 10 looks up the supplier's MOBIL in qfact with TR '10'.
							Cursor cs=db.rawQuery("select MOBIL from qfact where FACTNO='" + loopMain.iFormdate + "' and TR='" + (nKind/10) + "0'", null);
							if(cs.getCount()>0){
				            	cs.moveToFirst();
				        		Loca+=35;				    				
						    	sPrintB.append("AZ,10," + Loca + ",1,1,0,0,廠商:" + loopMain.iGoods + "(" + cs.getString(0) + ")" + sepa);
				        	}else{
				        		Loca+=35;				    				
						    	sPrintB.append("AZ,10," + Loca + ",1,1,0,0,廠商:" + loopMain.iGoods+ sepa);
				        	}
			        		cs.close();
			        		Loca+=25;				    				
			        		sPrintB.append("AZ,30," + Loca + ",1,1,0,0," + loopMain.iImpo + sepa);
			        		sPrintB.append("AZ,232," + Loca + ",1,1,0,0," + loopMain.iMoney + sepa);
	        		    	Loca+=25;				    				
					    	sPrintB.append("AZ,30," + Loca + ",1,1,0,0," + loopMain.iCountry + sepa);
			    	    	sPrintB.append("AZ,150," + Loca + ",1,1,0,0," + loopMain.iName + sepa);
				    	    sPrintB.append("AZ,290," + Loca + ",1,1,0,0," + loopMain.iCompany + sepa);  
				    	}
						// As in the receipt prints, a page past 2400 is sent as a part after a
						// 3000 ms pause.
						if(Loca>2400){
    						PosUtilis.startPartPrint(QRep_02.this, sPrintB, Loca);
    						sPrintB.delete(0,sPrintB.toString().length());
    						SystemClock.sleep(3000);								
							sPrintB=PosUtilis.getPrintKind(QRep_02.this,1);
   				    		Loca=0;
						}
	                }	
					db.close();
			    	Loca+=25;			    					
					sPrintB.append("AZ,10," + Loca + ",1,2,0,0," + sLine + sepa);	
					if(sPrintB.toString().length()>0){
			    		Loca+=65;			    					
				        // The closing lines mark the sheet as an internal settlement list and
				        // stamp the print time.
				        sPrintB.append("AZ,30," + Loca + ",1,1,0,0,[管制單]:這是一份內部結算明細清冊，"+ sepa);
			    		Loca+=30;			    					
				        sPrintB.append("AZ,10," + Loca + ",1,1,0,0,並由相關人員檢視後,進行催帳事宜。"+ sepa);
			    		Loca+=30;			    					
				        sPrintB.append("AZ,10," + Loca + ",1,1,0,0,印製:" + DateUtil.getCurrentTime() + sepa);
				    	Loca+=150;            
						PosUtilis.startPrint(QRep_02.this, sPrintB, Loca);	        	
					}	
					break;
			}
		}
	}

	/**
	 * One class serves all three levels. Each row's text fields map one to one onto the list_posh
	 * views, and the adapter keeps its rows in the public mList that the screen code fills
	 * directly.
	 */
	private class ReportAdapter extends BaseAdapter {
		public LinkedList<RepData> mList = new LinkedList<RepData>();
		private LayoutInflater mInflater;
		
		public RepData getData(int Position) {
			return mList.get(Position);
		}
		
		public ReportAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; the click handlers use positions, not ids.
			return 0;
		}
        private class ViewHolder {
            ImageView imageItem;	
			TextView textGoodsNo;
			TextView textName;
			TextView textCountry;
			TextView textCompany;					
			TextView textNumber;					
			TextView textImpo;			
			TextView textMoney;								
        }
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			
			// Inflated views are reused through the ViewHolder tag, so findViewById runs once per
			// new view.
			if (convertView == null) {
	        	convertView = mInflater.inflate(R.layout.list_posh, null);
	        	holder=new ViewHolder();
                holder.imageItem = (ImageView)  convertView.findViewById(R.id.img_ppic);
				holder.textGoodsNo = (TextView)  convertView.findViewById(R.id.text_pgoodsno);  
				holder.textImpo = (TextView)  convertView.findViewById(R.id.text_pimpo);  
				holder.textName = (TextView)  convertView.findViewById(R.id.text_pname);  
				holder.textMoney = (TextView)  convertView.findViewById(R.id.text_pmoney);  
				holder.textNumber = (TextView)  convertView.findViewById(R.id.text_pnumber);  
				holder.textCountry = (TextView)  convertView.findViewById(R.id.text_pcountry);  	
				holder.textCompany = (TextView)  convertView.findViewById(R.id.text_pcompany);  		
				convertView.setTag(holder);
			} else {
	        	holder=(ViewHolder) convertView.getTag();
			}
			
			DecimalFormat format = new DecimalFormat("0.00");
			RepData data = mList.get(position);
			// Pictures are loaded only at level 2, scaled to 80 by 80, because only the goods-line
			// rows set iPic.
			if((Floor==2)&&(data.iPic.length() > 0)){
                holder.imageItem.setImageBitmap(Utilis.getLimitBitmap(data.iPic,80,80));
			}
        	holder.textGoodsNo.setText(data.iGoods);
			holder.textName.setText(data.iName);
			holder.textCountry.setText(data.iCountry);					
			holder.textCompany.setText(data.iCompany);								
			holder.textMoney.setText(data.iMoney);						
			// No code here sets iNumber, so this view shows no text for these rows.
			holder.textNumber.setText(data.iNumber);
			holder.textImpo.setText(data.iImpo);       	
			return convertView;
		}
	}
	
	/**
	 * Holds the display texts of one row. iFormdate carries the party key at the summary level,
	 * and iSort marks the rows the summary print includes.
	 */
	public class RepData {
		public int iSort;
		public String iFormdate;  
		public String iPic;  
		public String iGoods;
		public String iImpo;
		public String iName; 
		public String iUnit2; 
		public String iMoney ; 
		public String iNumber ;  		
		public String iCountry;
		public String iCompany; 										
	}		
}
