package com.zenlelio.lib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;
import com.fenrero.main.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * Stock-count screen: the picked customer or vendor becomes the target of a new count sheet, after
 * a check that it has no open sheet.
 */
public class QpandnFF extends Activity {

	 int  Wwidth;
	 int  Wheight;
	 RepData datas;
	private static final String[] deptStr  = new String[] {"","","","","","","","",""};
	      String[] Pndnddlist;
	//=================================================
	 public class RepData {
		public int iSort;
		public String iName;
		public String iCompany;
		public String iPic;
		public String iGoods;
		public String iNumber;
		public String iFormdate;
		public String iCountry;
		public String iImpo;
		public String iUnit2;
		public String iMoney;
	}
	 Button  mBTain,mBTaim,mBTaadn,mBTaadm,mBTastn,mBTastm,mBTastkn, mBTastkm;
	 EditText pInput;
	ReportAdapter mAdapter = null;
	String  goodO="",goodOName="",goodOPic="",aExtWord="";
	//
	private int mRestoreChoice = 0;
	int tabless=8;
	int  nPart=0,nDept=1,nSuccess=0,nCompares=1;
	int  nTradetype=5,nPandnK=0,nKind=1,locations=0;
	int  nDiscount=100,nID=0,nCondition=0,nState=0;
	/**
	 * Indexed by PNDNSTATE; state 2 is the posted state, which the duplicate checks below leave
	 * out.
	 */
	String  [] mState= { "(尚未入帳)","", "(已經過帳)"};
	int chkIn=0,findP=0,nPrice=0; 
	int nAcost=0,nAstk=0,nAimn=0,nAstn=0,nAadn=0,nLstk=0,nAdefn=0;
	double nAdefm=0.00;
	int nPin=0,cLstkn=0,cLstkm=0,tLastStkn=0; 
	double tLastStkm=0.00;
	ListView mListView = null;
	//===========================
	private ArrayList<String> mCountryList= new ArrayList<String>();
	private ArrayList<Integer> mCountryIdList = new ArrayList<Integer>(); 
	private ArrayList<String> mTypeList= new ArrayList<String>();
	private ArrayList<Integer> mTypeIdList = new ArrayList<Integer>(); 
	LinkedList<String> mSizeLink=new LinkedList<String>();
	LinkedList<String> mColorLink = new LinkedList<String>();  
	private LinearLayout  lTableView=null;
	private LinearLayout  mLayoutRoot=null; 
	HashMap<Integer, Integer> mCountRow = new HashMap<Integer, Integer>();
	HashMap<Integer, String> mCountCell = new HashMap<Integer, String>();
	private String[] eachField,eachItem;
	int tableHeight=30; 
	String mColor=null,mColorno=null, mySize=null;
	private int mChoiceMode = ListView.CHOICE_MODE_SINGLE;
	String  aInput=null;
	public ProgressDialog myDialog= null;
	/**
	 * The duplicate check opens this file directly, separate from Utilis.getDB;
	 * openOrCreateDatabase creates an empty file if none exists.
	 */
	String mDBPath =Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator 
			+ "zenlelio/data/20123/qmtrio.sdb";
	String SD_PATH =Environment.getExternalStorageDirectory().getAbsolutePath();
	String[]   menu_E,menu_LE;
	String  [] mKind   = { "總倉","門市","廠商" };
	String  [] sKind   = { "盤點中","暫盤中","已過帳" };
	boolean isNew=true;
	//交易時間
	private int   mYear=0, mMonth=0, mDay=0;
	String Ldate ="2012-03-14",Ddate=null;
	/**
	 * Index 0 to 6 lines up with the price spinner, so nTradetype is used as a spinner position.
	 */
	String [] mTradeTypeStr={"外幣價","成本價","中盤價","批發價","網購價","零售價","歷史價"};
	String  mWho=null,mWhoName=null,mItem=null,mItemName=null,mLocDD="A區";
	//====================================================
	private final int RESULT_QCUSTFF= 9999;
	private final int RESULT_QFACT= 1020;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent dataR) {
		super.onActivityResult(requestCode, resultCode, dataR);
		String  mW;int newone=1;
		SQLiteDatabase mdb = null;
		switch (requestCode) {
		case RESULT_QCUSTFF:
			if (resultCode == Activity.RESULT_OK) {  
				newone=1;
				mW=dataR.getStringExtra("qcust_key");
				mdb=SQLiteDatabase.openOrCreateDatabase(new File(mDBPath), null);
				// A sheet counts as open while PNDNSTATE is not 2. Any matching row blocks a
				// second sheet for the same USER and PNDNFKIND.
				Cursor csm = mdb.rawQuery("select PNDNADAY from qpandn where USER=?"
						+" and PNDNFKIND="+nDept+" and PNDNSTATE<>2 and ID="+ 3 , new String[] {String.valueOf(mW)});
				if (csm.getCount()>0){ 
				 newone=0;
				 Toast.makeText(this,"不可以重複建立:"+mW+csm.getCount()+" 門市的盤點表!!",Toast.LENGTH_SHORT).show();
				}  
				csm.close();mdb.close();
				
				if (newone==1){ 
	               // When nDept or nPart is 1, deptStr[5] is refused. When both are 1, only
	               // deptStr[0] is accepted.
	               if ((nDept==1 || nPart==1) && mW.equalsIgnoreCase(deptStr[5])) {
		 	       Toast.makeText(this, "所選的盤點對象不符規定", Toast.LENGTH_SHORT).show();
		            }else if ((nDept==1 && nPart==1) && !mW.equalsIgnoreCase(deptStr[0])){
			 	      Toast.makeText(this, "所選的盤點對象不符規定", Toast.LENGTH_SHORT).show();
	                }else {
	                SQLiteDatabase db=Utilis.getDB(this);	
	            	StringBuffer mySqlBuf =new StringBuffer();
	            	// Only customers with TR '20' qualify. With no match, nSuccess is 0 and the
	            	// screen condition stays as it was.
	            	mySqlBuf.append("select CUSTNO,CUSTNAME,TRADETYPE,DISCOUNT from qcust where CUSTNO=? and TR='20'");
	            	Cursor cs=db.rawQuery(mySqlBuf.toString(),new String[] {String.valueOf(mW)});    
	            	if (cs.getCount()>0){
	            	  cs.moveToFirst(); 
	            	  nTradetype =cs.getInt(2); //交易(價格)型態
					  // A zero or negative type falls back to 1, so the spinner never lands on
					  // index 0 from this path.
					  if (nTradetype<=0) nTradetype=1;
					  mWho =cs.getString(0);
					  mWhoName =cs.getString(1);
					  ((Button) findViewById(R.id.btn_pndnno)).setText(cs.getString(0));  
					  ((Button) findViewById(R.id.btn_pndnname)).setText(cs.getString(1));  
					  ((Spinner)findViewById(R.id.spinner_pri)).setSelection(nTradetype);
					  // A zero discount in qcust falls back to 100.
					  if (cs.getDouble(3)!= 0){ 
					      nDiscount=cs.getInt(3);
						((Button) findViewById(R.id.btn_disc)).setText(""+cs.getString(3)); 
					 }else {
					     nDiscount=100;
						((Button) findViewById(R.id.btn_disc)).setText(""+nDiscount);
					 } 
					 nSuccess=getSuccess();
					 nCondition=1;
					 // Only the customer path moves the screen to condition 1 here.
					 setCondition();	
	            	}else{ 
	            		nSuccess=0;
	            	}
	            	db.close();cs.close();
	               }
				}else { 
			     nCondition=2;setCondition(); 
				}
				
			}break; 
		case RESULT_QFACT:
			if (resultCode == Activity.RESULT_OK) {   
				newone=1;
				mW=dataR.getStringExtra("fact_id");
				mdb=SQLiteDatabase.openOrCreateDatabase(new File(mDBPath), null);
				Cursor csm = mdb.rawQuery("select PNDNADAY from qpandn where USER=?"
						+" and PNDNFKIND="+nDept+" and PNDNSTATE<>2 and ID="+ 3 , new String[] {String.valueOf(mW)});
				if (csm.getCount()>0){ 
				 newone =0;
				 Toast.makeText(this,"不可以重複建立:"+mW+" 的盤點表!!",Toast.LENGTH_SHORT).show();
				}  
				csm.close();mdb.close(); 
				if (newone==1){
				SQLiteDatabase db=Utilis.getDB(this);	
				StringBuffer mySqlBuf =new StringBuffer();
				mySqlBuf.append("select FACTNO,FACTNAME,TRADETYPE,DISCOUNT from qfact where FACTNO=? ");
				Cursor cs=db.rawQuery(mySqlBuf.toString(),new String[] {String.valueOf(mW)}); 
				  if (cs.getCount()>0){
					  cs.moveToFirst(); 
				    nTradetype =cs.getInt(2); //交易(價格)型態
				    if (nTradetype<=0) nTradetype=1;
				    mWho =cs.getString(0);
				    mWhoName =cs.getString(1);  
					((Button) findViewById(R.id.btn_pndnno)).setText(cs.getString(0));  
					((Button) findViewById(R.id.btn_pndnname)).setText(cs.getString(1));  
					((Spinner)findViewById(R.id.spinner_pri)).setSelection(nTradetype);
					// For vendors only a NULL DISCOUNT falls back to 100; a stored 0 is kept as 0.
					if (cs.getString(3)!= null){ 
					    nDiscount=cs.getInt(3);
					   ((Button) findViewById(R.id.btn_disc)).setText(""+cs.getString(3)); 
					}else {
					    nDiscount=100;
					   ((Button) findViewById(R.id.btn_disc)).setText(""+nDiscount);
					}
					nSuccess=getSuccess();
				  }else{
					 nSuccess=0; 
				  }
				  db.close();cs.close();
				}else {
				nCondition=2;setCondition(); 
				} 
			}break;
		  }
		}	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
	}
	private TextWatcher watcherPrice = new TextWatcher() {
	@Override
	public void afterTextChanged(Editable s) {
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Runs on every keystroke, so totals are recounted before the edit is finished.
		reCountBG();
		}
	};
}
