package com.zenlelio.lib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Environment;
import android.os.Handler;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

public class QpandnF extends Activity {
	
	public class RepDataPan{
		public String iName, iGoods, iNumber, iMoney, iCountry, 
		iImpo, iFormno, iFormdate, iPic, iUnit2;
		public int iSort;
	}
	
	ReportAdapter mAdapter = null;
	String goodO = "", goodOName = "", goodOPic = "";
	/**
	 * These settings are read while the activity is being constructed, which is before onCreate
	 * runs.
	 */
	private String [] deptStr = Utilis.getIni(QpandnF.this,"SYS","DEPT",9).split("!&!");
	private String [] importStr = Utilis.getIni(QpandnF.this,"SYS","IMPORT",9).split("!&!");
	String [] compStr = Utilis.getIni(QpandnF.this,"USER","COMPANY",9).split("!&!");
	/**
	 * Field initializers run top to bottom, so importStr must stay declared above this line. The
	 * IMPORT setting needs at least three "!&!"-separated parts, or constructing the activity
	 * throws.
	 */
	int of_line = Utilis.toInt(importStr[2]);
	
	String clouds = "http://"+importStr[0]+File.separator+importStr[1]+File.separator;
	String uriAPI1 = clouds+"qpandngetdat.php"; 
	String uriAPI2 = clouds+"qpandn_report.php";
	RepDataPan datas;
	
    /**
     * The DEPT setting must split into at least two parts, or construction throws.
     */
    String bankn = deptStr[0]+deptStr[1];	//	部門別
    
    String [] Pndnddlist;
	
    StringBuffer sPrintB = new StringBuffer();
    String aExtWord = "";
    private int mRestoreChoice = 0;
    
    int Wwidth,Wheight,tabless=8;
    int nPart=0;
    int nDept=1;
    int nSuccess=0;
    int nCompares=1;
    int nTradetype=5;
    int nPandnK=0;
    int nKind=1;
    int locations=0;
    int nDiscount=100;
    int nID=0;
    int nCondition=0;
    int nState=0;		//	狀態
    /**
     * Indexed by nState, so nState must stay within 0..2.
     */
    String [] mState = {"(尚未入帳)","","(已經過帳)"};
    int chkIn=0;
    int findP=0;
    int nPrice=0;
    int nAcost=0;
    int nAstk=0;
    int nAimn=0;
    int nAstn=0;
    int nAadn=0;
    int nLstk=0;
    int nAdefn=0;
    double nAdefm=0;
    
    int nPin=0;
    int cLstkn=0;
    int cLstkm=0;
    int tLastStkn=0;
    double tLastStkm=0;
	
    String [] menu_E,menu_LE;    
	ListView mListView = null;
    
    private ArrayList<String> mCountryList = new ArrayList<String>();
    private ArrayList<Integer> mCountryIdList= new ArrayList<Integer>();
    
    private ArrayList<String> mTypeList = new ArrayList<String>();
    private ArrayList<Integer> mTypeIdList= new ArrayList<Integer>();
    
    LinkedList<String> mSizeLink = new LinkedList<String>();
    LinkedList<String> mColorLink = new LinkedList<String>();
    
    private LinearLayout lTableView = null;
    private LinearLayout mLayoutRoot = null;
    HashMap<Integer,Integer> mCountRow = new HashMap<Integer,Integer>();
    HashMap<Integer,String> mCountCell = new HashMap<Integer,String>();
    int tableHeight=30;
    String mColor=null,mColorno=null,mySize=null;
    
    private int mChoiceMode=1;	// 記錄當前點選的模式
	String aInput=null;

	public ProgressDialog myDialog= null;	
	
    EditText pInput;
    
    Button mBTain,mBTaim, mBTastn,mBTastkn, mBTastm,mBTastkm;	// 帳務分析
    Button mBTaadn, mBTaadm;
	
	String mDBPath = Environment.getExternalStorageDirectory().getAbsolutePath() 
	+ File.separator + "zenlelio/data/20123/qmtrio.sdb";
	
	/* 檔案管理系統設定 */
	String SD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
	String pathName = "/ZenleLio/cualbun";
	String myFilePath = SD_PATH+pathName+"/qpandnf_01.csv";
	
	String [] mKind = {"總倉","門市","廠商"};
	String [] sKind = {"盤點中","暫盤中","已過帳"};
	boolean isNew = true;
	private int mYear = 0;
	private int mMonth = 0;
	private int mDay = 0;
	
	String Ldate = "2012-03-14";
	String Ddate = null;
	String [] mTradeTypeStr = {"外幣價","成本價","中盤價","批發價","網購價","零售價","歷史價"};
	
	String mWho=null,mWhoName=null,mItem=null,mItemName=null;
	String mLocDD = "A區";
	String mFormno = "";
	Handler mHandlerQpandnfReport, mHandlerQpandnf;
	private TextWatcher watcherPrice;
	
	protected static final int REFRESH_DATA = 0x00000001;	// 重新整理資料
	private String[] eachItem;

	private final int RESULT_QCUSTFF;
	private final int RESULT_QFACT;
	private String[] eachField;

	
}
