/*
 * Turns a purchase batch or a sales form held in local SQLite tables into several outputs. These
 * are a serialized list of label rows for Mkqr, zipped semicolon text files sent by mail or FTP, a
 * CSV, a picture zip, barcode printer jobs sent over a socket, and qitems/qhead forms written back
 * to the database. onCreate fills three static settings arrays and the type, country and
 * coded-price lookups that the later methods read. Its intent extras then either open the country
 * picker, run a cloud export, or show the preference list. Each preference key handled in
 * onPreferenceTreeClick starts one of these paths, and most of them end in makeA5263, saveZip or
 * makeBarcodeAsync.
 */
package com.zenlelio.lib;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.zenlelio.code.CodeList;
import com.zenlelio.format.DefaultData;
import com.fenrero.main.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class MakeTransDetail extends PreferenceActivity {

	/**
	 * Season labels, indexed directly by the integer SEASON column when labels are printed, so
	 * SEASON must be 0 to 4 or the lookup throws.
	 */
	private static final String[] season = { "春夏", "春夏", "秋", "秋冬", "四季" };
	private static final String[] barStr = { "", "", "", "", "", "", "", "", "" }; //index 1 = IP, 2 = port, 7 = labels per print
	/**
	 * Filled in onCreate from the DEPT setting. Entries 0 and 1 joined form the store code used in
	 * generated form numbers, detail rows and cloud posts. Entry 5 is this store's own customer
	 * number, used as DEPTNO and to leave the store out of its own store list.
	 */
	private static final String[] deptStr = { "", "", "", "", "", "", "", "", "" };
	/**
	 * Filled in onCreate from the DATA_SEND setting. Entry 0 equal to "0" means the store is
	 * picked from a list, entry 1 is the mail recipient, entries 3 to 5 pick label fields in
	 * makeA5263 and entry 8 picks name or PS. The array is static, so it is shared by all
	 * instances and overwritten by each onCreate.
	 */
	private static final String[] dataSend = { "", "", "", "", "", "", "", "", "" };
	
	String[][] ColNoSiz;
	String [] DepNo;
	String [] DepNa;
	String [] list;
	String [] listdept;
	String [] listsel;
	int [][] Otott;
	Bundle bundle;
	String mEndDay;
	String mStartDay;
	String dbEndDay; 
    String dbStartDay;
    String cust_no;
    String cust_name;
    /**
     * Single-thread executor, so barcode print jobs queue up and run one after another, never at
     * the same time.
     */
    private ExecutorService executor;
    /**
     * Bound to the main looper so that background jobs can post their toasts to the UI thread.
     */
    private Handler handler;

	/**
	 * Choices for the field spinners in showBeCode. Position 0 turns a code group off, and
	 * positions 1 to 8 select entries 0 to 7 of the value list that getmCode builds.
	 */
	private String[] beCode = { "不編", "批發", "零售", "中盤", "原幣", "供應商", "日期", "網購", "成本" };
	/**
	 * Choices for the start-position spinners; the selected position is used as a 1-based
	 * character start in getmCode.
	 */
	private String[] beCodeLR = { "0", "1", "2", "3", "4", "5", "6", "7", "8" };
	/**
	 * Choices for the length spinners; the selected position is the number of characters getmCode
	 * takes.
	 */
	private String[] beCodeNo = { "0", "1", "2", "3", "4", "5", "6", "7", "8" };

	/**
	 * File that makeMkqr writes the serialized albun_list into for Mkqr to read; onCreate creates
	 * its parent folder first.
	 */
	final String myAlbunList = Environment.getExternalStorageDirectory().getAbsolutePath()+ Utilis.getIni(this, "SYS", "YEAR",8)+File.separator+"Goods_albun.lst";
	/**
	 * Folder where the export CSV, zip and tracking files are written.
	 */
	final String myImportPath = Environment.getExternalStorageDirectory().getAbsolutePath()+ Utilis.getIni(this, "SYS", "YEAR",7);
	final String myImagePath = Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator;
	/**
	 * Request code that ties selectCountry's picker to the branch in onActivityResult.
	 */
	private  int COUNTRY_CODE = 1001;
	/**
	 * Fallback picture used in header rows when the party or the settings supply none.
	 */
	String dfPic = Environment.getExternalStorageDirectory().getAbsolutePath() + "/zenlelio/para/04.jpg";
	/**
	 * Filled in step with mTypeIdList by getTypeData, so the position of a type id in mTypeIdList
	 * gives its name here.
	 */
	private ArrayList<String> mTypeList = new ArrayList<>();  
    private ArrayList<Integer> mTypeIdList = new ArrayList<>();  
    /**
     * mCountryIdList, mCountryList and mCountryIcon are filled in step by getCountryData; a
     * country id's position in the id list indexes its name.
     */
    private ArrayList<Integer> mCountryIdList = new ArrayList<>();  
    private ArrayList<String> mCountryList = new ArrayList<>();  
    private ArrayList<String> mCountryIcon = new ArrayList<>();  
 	/**
 	 * Label rows rebuilt by each makeA5263 run. Every map uses the keys eno, ename, eprice,
 	 * ecolor, esize, ebars, epics and supply.
 	 */
 	private List<HashMap<String,Object>> albun_list = null;
 	/**
 	 * Loaded by getDefaultData; it stays null when qc_default has no row, and showBeCode and
 	 * getmCode read it without checking.
 	 */
 	private DefaultData mDefaultData = null;
 	private int transMode = 0;
 	/**
 	 * From the make_kind extra. The value 0 makes makeA5263 read qdetail instead of qitems, and
 	 * mKind holds its decimal text, whose first character picks the QKIND prefix and the UNITx0
 	 * quantity column.
 	 */
 	int nKind = 0;
 	String [] mailList = null;
 	int goon = 0;
    String mKind = null;
    /**
     * Batch number for qdetail work, or form number for qitems work, depending on the path taken.
     */
    String batch = null;
	/**
	 * Controls cloudselect: 1 exports the single goods named by mUser, 0 exports the whole batch,
	 * and 9 exports every complete row of all batches.
	 */
	int Make01 = 0;
	/**
	 * Values 9 and 10 select the date-range country summary in makeA5263. Two preference keys
	 * overwrite it before exporting.
	 */
	int nMode=0;
	/**
	 * In the date-range queries it is appended to the SQL text as it is, so it must be empty or a
	 * condition beginning with " and". When Make01 is 1 it is matched as a GOODSNO and sent as
	 * QEMP.
	 */
	String mUser = "";
	int deptN = 1;
	int ColNoSizN = 0;
	/**
	 * Running count that makeBarcode uses to decide when to flush a batch of label jobs to the
	 * printer.
	 */
	int nCount = 0;
	/**
	 * aIP, aBase, aFtp and aPswd are set by showImport2Dialog before cloudselect runs; saveZip
	 * reads them for the FTP upload and the cloud post.
	 */
	String aIP = "";
	String aBase = "";
	String aFtp = "";
	String aPort = "";
	String aPswd = "";
	/**
	 * Position last tapped in a store list dialog. It starts at 0 to match the preselected first
	 * item, but it is not reset between dialogs.
	 */
	private int mChoice = 0;
	/**
	 * Price level used by StartImport mode 1 to pick column P<n>. StartImport(0) forces it to 0,
	 * so the store dialog sets it again before each mode 1 run.
	 */
	int cust_tradetype = 5;
	int cust_discount = 100;
	
	/**
	 * Layout code "1" to "4" for makeA5263. It is kept in a field so that onActivityResult can
	 * resume the export after the country picker returns.
	 */
	String exportMode ="1";
	/**
	 * Country id and name from the picker; the date-range query matches the COUNTRY column against
	 * either one.
	 */
	int country = 0;
	String countryN = "韓國";
	/**
	 * Pieces per printed label, taken from barStr[7] in onCreate and never below 1.
	 */
	private int nbar=0;
	LinkedList<String> mSizeLink = new LinkedList<String>();
    LinkedList<String> mSizeLink1 = new LinkedList<String>();
    LinkedList<String> mColorLink = new LinkedList<String>();
    
    HashMap<Integer, Integer> mCountRow = new HashMap<Integer, Integer>();
	HashMap<Integer, String> mCountCell = new HashMap<Integer, String>();
	
	public ProgressDialog myDialog=null;
	boolean success = false;
	
	/**
	 * Must be 1 for the cloud export reached from onCreate or key_exports_cloud; saveZip's
	 * post-upload step only needs it to be nonzero.
	 */
	int of_line = Utilis.toInt(Utilis.getIni(this, "SYS","IMPORT",3));

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		switch (this.getRequestedOrientation()) {
			case ActivityInfo.SCREEN_ORIENTATION_NOSENSOR :
				int orientationTS = newConfig.orientation;
				break;
			case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE :
				int orientationL = newConfig.orientation;
				break;
			case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT :
				int orientationP = newConfig.orientation;
				break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == COUNTRY_CODE  && resultCode == RESULT_OK) {
			// Falls back to 0 when the picker returns no id.
			country= data.getIntExtra("country_id", 0);
			countryN = data.getStringExtra("country_name");
			try {
				// makeA5263 starts Mkqr before finish() runs, so the next screen is already
				// launched when this one closes.
				makeA5263 (exportMode);
				finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
      
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		executor = Executors.newSingleThreadExecutor();
		handler = new Handler(getMainLooper());
		
		// make_batch and make_user must be present when nKind is 1 and nMode is neither 9 nor 10,
		// because length() is called on them below.
		batch = getIntent().getStringExtra("make_batch");
		nMode = getIntent().getIntExtra("make_mode", 0);
		nKind = getIntent().getIntExtra("make_kind", 0);
		mKind = "" + nKind;
		mUser = getIntent().getStringExtra("make_user");
		Make01 = getIntent().getIntExtra("make_01", 0);
    	mStartDay = getIntent().getStringExtra("make_startday");
    	mEndDay = getIntent().getStringExtra("make_endday");
		
    	// Each setting is a "!&!"-separated list that must have at least nine parts. The values
    	// are copied into static arrays so that later methods read them without querying again.
    	String[] bttns = Utilis.getIni(this, "SYS", "BAR_IP",9).split("!&!");
    	for (int i=0; i<9; i++) {
    		barStr[i] = bttns[i];  
    	}
    	// A zero or unparsable labels-per-print value becomes 1, so the label-count rounding in
    	// makeBarcode can divide safely.
    	nbar = Utilis.toInt(barStr[7]);
    	if (nbar==0)
    		nbar = 1; 
    	
    	bttns= Utilis.getIni(this, "SYS","DEPT", 9).split("!&!");
    	for (int i=0; i<9; i++) {
    		deptStr[i] = bttns[i];  
    	}
    	
    	bttns= Utilis.getIni(this, "SYS","DATA_SEND", 9).split("!&!");
    	for (int i=0; i<9; i++) {
    		dataSend[i] = bttns[i];  
    	}
    	
    	// The lookups are loaded before any export so that type and country ids in qdetail can be
    	// written out as names.
    	getDefaultData();
    	getCountryData(this);
    	getTypeData(this);
    	// With nKind 1, nMode 9 and 10 both open the country picker, differing only in the layout
    	// code; the export itself continues in onActivityResult.
    	if (nKind == 1) {
    		if (nMode == 9) {
	    		exportMode  = "1";
	    		selectCountry();
    		} 
    		else if (nMode == 10) {
	    		exportMode  = "4";
	    		selectCountry();
   		    } 
    		else {
    			 if (batch.length()<=0 && mUser.length()<=0) {
    				 if (nMode==0) 
             		    transMode = 2;
    				 else if (nMode == 1) 
    					 transMode = 3;
    				 else if (nMode==4 || nMode == 5) 
    					 transMode = nMode;
    				 else if (nMode==6 || nMode == 7) 
    					 transMode = nMode;
    			 }
    		}
    	}
    	else {
    		// makeMkqr opens the list file for writing without creating folders, so its parent
    		// folder is created here first.
    		File entryFile = new File(myAlbunList);
   		    File entryDir = new File(entryFile.getParent());
   		    if (!entryDir.exists()) 
   		    	entryDir.mkdirs();
		    // Make01 1 skips the preference screen and goes straight to a cloud export when the
		    // device is online and the offline setting allows it.
		    if (Make01==1) {
		    	if (Utilis.haveInternet(this) && of_line==1) {
		    		// The store list is only needed when showImport2Dialog will show a picker.
		    		if (dataSend[0].equalsIgnoreCase("0"))
		    			listdept = getdeptList(0);
	    			showImport2Dialog();
	    			// When dataSend[0] is not "0", showImport2Dialog has already run cloudselect
	    			// synchronously, so the activity can close. With "0" a dialog is still open
	    			// and must stay up.
	    			if (!dataSend[0].equalsIgnoreCase("0"))
	    				finish();
	    		}
	    		else {
	    			Toast.makeText(this, "網路wifi 未開啟或訊號不良,請稍候再試試!!", Toast.LENGTH_SHORT).show();
	    			finish();
	    			}
		    } 
		    else {
                // Any other launch shows the preference list; its clicks arrive in
                // onPreferenceTreeClick.
                Utilis.setAutoRotationMode(this);
                addPreferencesFromResource(R.xml.output_preferences);
		    }
    	}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		executor.shutdown();
		handler.removeCallbacksAndMessages(null);
	}
	
	/**
	 * Writes albun_list to the list file with Java serialization, then starts Mkqr with the other
	 * settings packed into one comma-joined string in the fixed order: path, batch, QR, USER,
	 * start day, end day, nMode. Any exception ends the method silently and Mkqr is not started.
	 */
	private void makeMkqr (String QR, String USER) {
		if (albun_list.size() > 0) {
			try {
				FileOutputStream istream = new FileOutputStream(myAlbunList);
				ObjectOutputStream os = new ObjectOutputStream(istream);
				if (albun_list != null && albun_list.size() > 0) 
					os.writeObject(albun_list);
				os.flush();
				os.close();
				istream.close();
			
				Bundle bundle = new Bundle();
				Intent intent = new Intent();
				bundle.putString("Mkqrs", myAlbunList+","+
						batch+","+
			            QR+","+
			            USER+"," +
			            mStartDay +","+
			            mEndDay+","+
			            nMode) ;
				intent.setClass(this, Mkqr.class);
				intent.putExtras(bundle);
				startActivity(intent);		
			} catch (Exception e) {}
		}
	}
	
	/**
	 * Opens CodeList in code mode 0 and edit mode 1 as a picker. Its result comes back through
	 * onActivityResult under COUNTRY_CODE.
	 */
	private void selectCountry() {
		Intent intent = new Intent();
  		intent.setClass(this, CodeList.class);
  		intent.putExtra("code_mode", 0);
  		intent.putExtra("edit_mode", 1);
  		startActivityForResult(intent, COUNTRY_CODE);
  	}
	
	/**
	 * Builds albun_list in three stages and passes it to makeMkqr. First it picks the source query
	 * from nKind, nMode and the layout code mkqrA. For a single form it then adds two header rows
	 * with party and balance data. Finally it adds one or more label rows per goods. A layout that
	 * spreads quantities ("4", or the date-range summary) starts a new row after every nine size
	 * entries.
	 */
	private void makeA5263(String mkqrA) {
        SQLiteDatabase db = Utilis.getDB(this);
        albun_list = new ArrayList<HashMap<String,Object>>();
       	StringBuffer bufQ = new StringBuffer();
       	String[] queryArgs = null;
		double owlTot = 0, owlLast = 0;
       	
        // This local name refers to the same static array as the field.
        String[] dataSend = MakeTransDetail.dataSend;
        int mkqrGoods =Utilis.toInt(dataSend[3]); //label name: 0 GOODSNAME, else PS
        int mkqrBar   =Utilis.toInt(dataSend[4]);  //barcode: 0 GOODSNO, else SOURCENO
        int mkqrSource  =Utilis.toInt(dataSend[5]); //item number: 0 GOODSNO, else SOURCENO
        // Chooses the wholesale price P3 (value 0) or P5 (any other value) for layout "3".
        int mkqrPrice =Utilis.toInt(Utilis.getIni(this, "SYS", "BACKOUT", 1));

       	 // nKind 0 reads the qdetail batch rows directly. Layout "4" also filters by the picked
       	 // country and orders by supplier.
       	 if (nKind == 0) {
        	 if (mkqrA.equalsIgnoreCase("4")) {
        		 bufQ.append("select * from qdetail");
        		 bufQ.append(" where BATCH=? and COUNTRY=?");
        		 queryArgs = new String[] { String.valueOf(batch), ""+country };
        		 if (mkqrSource==0) 
        			 bufQ.append(" order by SUPPLY,GOODSNO");
        		 else 
        			 bufQ.append(" order by SUPPLY,SOURCENO");
        	 }
        	 else {
        		 bufQ.append("select * from qdetail");
        		 bufQ.append(" where BATCH=?");
        		 queryArgs = new String[] { String.valueOf(batch) };
        		 if (mkqrSource==0) 
        			 bufQ.append(" order by GOODSNO");
        		 else 
       			 bufQ.append(" order by SOURCENO");
        	 }
         }
         else {
        	 // The date-range summary lists each goods once across all confirmed sales forms for
        	 // the picked country.
        	 if (nMode == 9 || nMode == 10) {
        		 // Slashes become dashes ("yyyy/mm/dd" to "yyyy-mm-dd") so that the text
        		 // comparison with FORMDATE works.
        		 dbStartDay = mStartDay.replace("/", "-");
            	 dbEndDay = mEndDay.replace("/", "-");
        		 bufQ.append("select distinct GOODSNO from qitems");
		         bufQ.append(" where FORMDATE>=? and FORMDATE<=?");
		         bufQ.append(" and (QKIND='30' or QKIND='31') and (COUNTRY=? or COUNTRY=?)");
		         // The country can be stored either by name or by id, so both are bound.
		         queryArgs = new String[] { dbStartDay, dbEndDay, String.valueOf(countryN), ""+country };
		         bufQ.append("  and (ISCONFIRM='O' or (ISCONFIRM='N' and ISCHECK='Y'))");
		         bufQ.append(mUser);
		         if (mkqrSource==0)
		        	 bufQ.append(" order by SUPPLY,GOODSNO");
		         else
		        	 bufQ.append(" order by SUPPLY,SOURCENO");
        	 }
        	 else {
        		    // Single form: one row per goods, user and supplier. The first row's USER
        		    // becomes eacherO, which is passed to Mkqr.
        		    bufQ.append("select distinct GOODSNO,USER,SUPPLY from qitems");
        		    bufQ.append(" where FORMNO=?");
        		    bufQ.append(" order by GOODSNO,CREATEDATETIME ");
        		    queryArgs = new String[] { String.valueOf(batch) };
        	 }
         }
        Cursor cursorAlbun = db.rawQuery(bufQ.toString(), queryArgs);
        String eacherO = "";
        String HeadKind = "";
		// Chooses the prefix for the header row's supply cell from the kind code. Any code not
		// listed gets the default label.
		switch (nKind) {
			case 30 :
				HeadKind = "銷貨:";
				break;
			case 31 :
				HeadKind =  "銷貨:";
				break;
			case 20 :
				HeadKind =  "出貨:";
				break;
			case 21 :
				HeadKind =  "轉貨:";
				break;
			case 40 :
				HeadKind = "員購:";
				break;
			case 41 :
				HeadKind = "員購:";
				break;
			case 10 :
				HeadKind = "進貨:";
				break;
			default :
				HeadKind = "預購:";
		}
		
		if (cursorAlbun != null && cursorAlbun.getCount() > 0) {
        	cursorAlbun.moveToFirst();
        	 // The two header rows are added only for a single form, not for the batch layouts or
        	 // the date-range summary.
        	 if (nKind != 0 && nMode != 9 && nMode != 10) {
        		 //single form: two header rows with customer and account balance
        		 eacherO = cursorAlbun.getString(cursorAlbun.getColumnIndex("USER"));
        		 Cursor cursorH = db.rawQuery("select * from qhead where FORMNO=?", new String[] { String.valueOf(batch) });
        		 if (cursorH.getCount() > 0) {
        			 cursorH.moveToFirst();
        			 // Unpaid amount of this form: BSUM minus every payment column. For example,
        			 // BSUM 1000 with CASH 300 and CARD 200 gives 500.
        			 double Bsum =cursorH.getDouble(cursorH.getColumnIndex("BSUM"))
        		           -cursorH.getDouble(cursorH.getColumnIndex("CASH"))-cursorH.getDouble(cursorH.getColumnIndex("CARD"))
        		           -cursorH.getDouble(cursorH.getColumnIndex("ORDCASH"))-cursorH.getDouble(cursorH.getColumnIndex("ORDCARD"))
        		           -cursorH.getDouble(cursorH.getColumnIndex("ATM"));
        			 String YN =cursorH.getString(cursorH.getColumnIndex("ISCONFIRM"));
        			 // The totals query below counts confirmed forms only. An unconfirmed form is
        			 // therefore not in that total, and there is nothing of it to add back.
        			 if (!YN.equalsIgnoreCase("Y"))
        				 Bsum = 0;
	        		 HashMap<String,Object> maps = new HashMap<String,Object>();
	        		 
	        		 String mMobil ="", mAddress ="";
	        		 String mPic = dfPic;
		             Cursor cursorC = null;
		             // Kind 10 takes its party from the supplier table qfact; every other kind
		             // takes it from the customer table qcust.
		             if (nKind != 10) 
		            	 cursorC = db.rawQuery("select * from qcust where CUSTNO=?", new String[] { String.valueOf(cursorH.getString(cursorH.getColumnIndex("USER"))) });
		             else 
		                 cursorC = db.rawQuery("select * from qfact where FACTNO=?", new String[] { String.valueOf(cursorH.getString(cursorH.getColumnIndex("USER"))) });
		                                              
	        		 if (cursorC.getCount() > 0) {
	 				    cursorC.moveToFirst();
	 				    mMobil = cursorC.getString(cursorC.getColumnIndex("MOBIL"));
	 				    mAddress = cursorC.getString(cursorC.getColumnIndex("ADDRESS"));
	 				    if (cursorC.getString(cursorC.getColumnIndex("PIC")) != null &&
	 				    		cursorC.getString(cursorC.getColumnIndex("PIC")).length()> 0) {
	 				    	File file = new File(cursorC.getString(cursorC.getColumnIndex("PIC")));
	 				        if(file.exists()) {//use the picture only if the file exists
	 				           mPic = cursorC.getString(cursorC.getColumnIndex("PIC"));
	 				        }
	 				    }
	 			     }
	 			     cursorC.close();
	 
	 			     maps.put("eno","單號"+cursorH.getString(cursorH.getColumnIndex("FORMNO"))); 
	    			 maps.put("ename",cursorH.getString(cursorH.getColumnIndex("FORMDATE"))+"("+cursorH.getString(cursorH.getColumnIndex("EMPID"))+")"); 
	    			 maps.put("eprice",cursorH.getString(cursorH.getColumnIndex("USER"))+"/"+cursorH.getString(cursorH.getColumnIndex("USERNAME"))); 
	    			 maps.put("esize", "TEL:"+mMobil); 
	    		     maps.put("ecolor","AD:"+mAddress); 
	    		     StringBuffer mBuf = new StringBuffer();
	    		     // Running balance of the party over all confirmed forms whose QKIND starts
	    		     // with the same digit as mKind. For example, nKind 30 matches QKIND '3%'.
	    		     mBuf.append("select sum(BSUM) as BSUMS,sum(CASH) as CASHS,")
	    		         .append("sum(CARD) as CARDS,sum(ORDCASH) as ORDCASHS,")
	    		         .append("sum(ORDCARD) as ORDCARDS,sum(ATM) as ATMS,sum(TRCASH) as TRCASHS ")
	    		         .append(" from qhead")
	    		         .append(" where ISCONFIRM='Y'")
	    		         .append(" and QKIND LIKE '"+mKind.substring(0, 1)+"%'")
	    		         .append(" and USER=?");
	    		     Cursor cursor = db.rawQuery(mBuf.toString(), new String[] { String.valueOf(cursorH.getString(cursorH.getColumnIndex("USER"))) });
	    		     if (cursor.getCount() > 0) {
					      cursor.moveToFirst();
					      // owlTot is payments minus bills, and owlLast adds this form back to
					      // give the balance before it. For example, payments 800 and bills 2000
					      // give -1200, and this confirmed form's 500 gives -700; the row shows
					      // both values negated, as 700 and 1200.
					      owlTot = cursor.getDouble(cursor.getColumnIndex("CASHS"))+
							    cursor.getDouble(cursor.getColumnIndex("CARDS"))+
							    cursor.getDouble(cursor.getColumnIndex("ORDCASHS"))+
							    cursor.getDouble(cursor.getColumnIndex("ORDCARDS"))+
							    cursor.getDouble(cursor.getColumnIndex("ATMS")) -
							    cursor.getDouble(cursor.getColumnIndex("BSUMS"));
					      owlLast = owlTot + Bsum;
	    		     }
	
	    	    	// ebars carries "FORMNO;FORMDATE;USER;" for the first header row.
	    	    	String headInfo = cursorH.getString(cursorH.getColumnIndex("FORMNO"))+";"+
	    	    			cursorH.getString(cursorH.getColumnIndex("FORMDATE"))+";"+
	    	    			cursorH.getString(cursorH.getColumnIndex("USER"))+";";
	    	    	maps.put("ebars",headInfo); 
	    	    	maps.put("epics", mPic);
	    	    	// HANDNO holds the piece-count text, such as "+12", that StartImport writes.
	    	    	maps.put("supply",HeadKind+"件數:"+cursorH.getString(cursorH.getColumnIndex("HANDNO")));
	    	    		    	  
	    	    	albun_list.add(maps);
	
	    		    HashMap<String,Object> map1 = new HashMap<String,Object>();
	    		    // The second header row shows the amount due, the earlier balance, the amount
	    		    // paid, the open balance and the individual payment columns.
	    		    map1.put("eno","應收:"+cursorH.getString(cursorH.getColumnIndex("BSUM")));
	    	        map1.put("ename","前帳:"+ (owlLast * -1) + 
	    		                   " 入金:"+(cursorH.getInt(cursorH.getColumnIndex("CASH")) + 
	    				                     cursorH.getInt(cursorH.getColumnIndex("CARD"))+
	    				                     cursorH.getInt(cursorH.getColumnIndex("ORDCASH"))+
	    				                     cursorH.getInt(cursorH.getColumnIndex("ORDCARD")))); 
	    			map1.put("eprice","未結:"+ (owlTot * -1) + 
	    					" 代墊:"+cursorH.getString(cursorH.getColumnIndex("TRCASH"))); 
	    	    	map1.put("ecolor","現:"+cursorH.getString(cursorH.getColumnIndex("CASH"))+
	    	    		        " 票:"+cursorH.getString(cursorH.getColumnIndex("CARD"))); 
	    	    			map1.put("esize","訂:"+cursorH.getString(cursorH.getColumnIndex("ORDCASH"))+
	    	    					" 刷:"+cursorH.getString(cursorH.getColumnIndex("ORDCARD"))+
	    	    					" 匯:"+cursorH.getString(cursorH.getColumnIndex("ATM"))); 
	
	    	    	// The company details come from fields 1, 2, 4 and 5 of the USER/COMPANY
	    	    	// setting, joined with semicolons.
	    	    	String HeadInfo = Utilis.getIni(this, "USER", "COMPANY",1)+";"
	      		          +Utilis.getIni(this, "USER", "COMPANY",2)+";"
	      		          +Utilis.getIni(this, "USER", "COMPANY",4)+";"
	      		          +Utilis.getIni(this, "USER", "COMPANY",5);
	    	    	map1.put("ebars",HeadInfo); 
	    	    	// The second row's picture comes from setting field 4 of SYS/BACKOUT, or the
	    	    	// fallback picture when that field is empty.
	    	    	String DP = Utilis.getIni(this, "SYS","BACKOUT",4);
	    	    	if (DP==null || DP.length() <=0)
	    	    	     DP = dfPic;
	    	    	map1.put("epics", DP);
	    	    	
	    	    	map1.put("supply","");
	    	    	
	    	    	albun_list.add(map1);
	    	    	
	    	    	cursorH.close();
        		 }
        	 }
         // The cursor is advanced once, at the end of each pass, so no branch inside may move
         // cursorAlbun itself.
         for (int i = 0; i < cursorAlbun.getCount(); i++) {
        	 StringBuffer isList = new StringBuffer();
        	 StringBuffer isList1 = new StringBuffer();
        	 StringBuffer isList2 = new StringBuffer();
        	 if (nKind == 0) {
        		 HashMap<String,Object> maps = new HashMap<String,Object>();
        		 // Supplier cell suffix: "/" plus the supplier's mobile number, or just "/" when
        		 // SUPPLY is empty or unknown.
        		 String SupplyM= "/";
        		 if (cursorAlbun.getString(cursorAlbun.getColumnIndex("SUPPLY")).length() > 0) {
        			 Cursor cs = db.rawQuery("select * from qfact where FACTNO=?", new String[] { cursorAlbun.getString(cursorAlbun.getColumnIndex("SUPPLY")) });
        			 if (cs.getCount() > 0) {
        				 cs.moveToFirst();
        		         SupplyM += cs.getString(cs.getColumnIndex("MOBIL"));
        			 }
        			 cs.close();
        		 }

        		 // The item number shows GOODSNO when dataSend[5] is 0, otherwise SOURCENO.
        		 if (mkqrSource==0)
        		     maps.put("eno",""+cursorAlbun.getString(cursorAlbun.getColumnIndex("GOODSNO")));
        		 else 
                     maps.put("eno",""+cursorAlbun.getString(cursorAlbun.getColumnIndex("SOURCENO")));
        		 
        		 // Layout "4" picks the name or PS through dataSend[3], layout "3" always uses the
        		 // name, and the other layouts use dataSend[8].
        		 if (mkqrA.equalsIgnoreCase("4"))
        		 {
        			 if (mkqrGoods==0)
        			     maps.put("ename",""+cursorAlbun.getString(cursorAlbun.getColumnIndex("GOODSNAME")));
        			 else 
        				 maps.put("ename",""+cursorAlbun.getString(cursorAlbun.getColumnIndex("PS")));
        		 }
        		 else if (mkqrA.equalsIgnoreCase("3")) 
        			 maps.put("ename",""+cursorAlbun.getString(cursorAlbun.getColumnIndex("GOODSNAME")));
     		     else  {
     		    	 if (MakeTransDetail.dataSend[8].equalsIgnoreCase("0"))
        		        maps.put("ename",""+cursorAlbun.getString(cursorAlbun.getColumnIndex("GOODSNAME")));
     		    	 else 
     		    		maps.put("ename",""+cursorAlbun.getString(cursorAlbun.getColumnIndex("PS")));

     		     }
        		 // Layout "3" produces one row per goods with the plain price, colour list and
        		 // size list.
        		 if (mkqrA.equalsIgnoreCase("3"))
        		 {
        			 if (mkqrPrice == 0)
                        maps.put("eprice","批發價 $:"+cursorAlbun.getString(cursorAlbun.getColumnIndex("P3")));
        			 else 
                        maps.put("eprice","會員價 $:"+cursorAlbun.getString(cursorAlbun.getColumnIndex("P5")));
        			 
        			 maps.put("ecolor", ""+cursorAlbun.getString(cursorAlbun.getColumnIndex("COLOR")));
        			 maps.put("esize", ""+cursorAlbun.getString(cursorAlbun.getColumnIndex("SIZE")));
        			 maps.put("ebars",""+cursorAlbun.getString(cursorAlbun.getColumnIndex("GOODSNO")));
        			 maps.put("epics", ""+cursorAlbun.getString(cursorAlbun.getColumnIndex("PIC")));
        		     maps.put("supply",""+cursorAlbun.getString(cursorAlbun.getColumnIndex("SUPPLY"))+SupplyM);
        		     albun_list.add(maps);
        		 }
        		 else  {
        			 // Layouts other than "3" and "4" show the coded price from getmCode and the
        			 // raw INLIST grid.
        			 if (!mkqrA.equalsIgnoreCase("4")) {
        				 
		        		 maps.put("eprice",getmCode(cursorAlbun,0));
		        		 maps.put("ecolor",""+cursorAlbun.getString(cursorAlbun.getColumnIndex("COLOR"))+"/"+cursorAlbun.getString(cursorAlbun.getColumnIndex("SIZE")));
		        		 maps.put("esize", ""+cursorAlbun.getString(cursorAlbun.getColumnIndex("INLIST"))); 
	                    if (mkqrBar==0)
		        		   maps.put("ebars",""+cursorAlbun.getString(cursorAlbun.getColumnIndex("GOODSNO")));
		        		 else 
		        		    maps.put("ebars",""+cursorAlbun.getString(cursorAlbun.getColumnIndex("SOURCENO")));
		        		 maps.put("epics", ""+cursorAlbun.getString(cursorAlbun.getColumnIndex("PIC")));
		        		 maps.put("supply",""+cursorAlbun.getString(cursorAlbun.getColumnIndex("SUPPLY"))+SupplyM);
				         albun_list.add(maps);
		            }
        			else {
        			    // Colours are separated by full-width commas and sizes by ASCII commas.
        			    // INLIST has one full-width-comma group per colour, each holding one
        			    // ASCII-comma quantity per size, so each group must have at least as many
        			    // entries as there are sizes.
        			    String[] iCol = (cursorAlbun.getString(cursorAlbun.getColumnIndex("COLOR"))).split("，");
        		        String[] iSiz = (cursorAlbun.getString(cursorAlbun.getColumnIndex("SIZE"))).split(",");
        		        String[] iLst = (cursorAlbun.getString(cursorAlbun.getColumnIndex("INLIST"))).split("，");
        			    int ig=0, Toot = 0;
	        		    for (int x=0; x<iCol.length; x++) {
        	            	String [] L = iLst[x].split (",");
        	            	for (int y=0; y<iSiz.length; y++) {
        	            		// Only nonzero quantities become entries. They go round-robin into
        	            		// three buffers so that the entries spread over three text cells.
        	            		if (!L[y].equalsIgnoreCase("0")) {
        	            			//spread the non-zero entries over three columns
	        	            		if (ig%3 ==0) 
		        	            	           isList.append(iCol[x]+iSiz[y]+"("+L[y]+")");
	        	            		else if (ig%3 ==1) 
	        	            				   isList1.append(iCol[x]+iSiz[y]+"("+L[y]+")");
	        	        		    else if (ig%3 ==2) 
	        	        							 isList2.append(iCol[x]+iSiz[y]+"("+L[y]+")");
	        	        		    // Toot counts the pieces shown in the current row.
	        	        		    Toot+=Utilis.toInt(L[y]);
	        	        		    ig++;
	        	        		    // For example, 11 nonzero entries give one full row with three
	        	        		    // entries per cell. The last two entries stay in the buffers
	        	        		    // for the tail row.
	        	        		    if ((ig) % 9 == 0) {  //nine entries per row
		        	  	        		HashMap<String,Object> mapn = new HashMap<String,Object>();
	        	         		    	if (mkqrSource==0)
		        	        		        mapn.put("eno",""+cursorAlbun.getString(cursorAlbun.getColumnIndex("GOODSNO")));
			        		            else 
			        		                mapn.put("eno",""+cursorAlbun.getString(cursorAlbun.getColumnIndex("SOURCENO")));
			        		 
			        		            if (mkqrGoods==0)
			        			          mapn.put("ename",""+cursorAlbun.getString(cursorAlbun.getColumnIndex("GOODSNAME")));
			        		            else 
			        				      mapn.put("ename",""+cursorAlbun.getString(cursorAlbun.getColumnIndex("PS")));
	        		         		    mapn.put("eprice",cursorAlbun.getString(cursorAlbun.getColumnIndex("P0"))+" x "+Toot+" 件");
			        		            mapn.put("ecolor",""+isList1.toString()); 
			        		            mapn.put("esize", ""+isList.toString()); 
	        		        		    mapn.put("ebars",""+isList2.toString());
	        		        		    mapn.put("epics", ""+cursorAlbun.getString(cursorAlbun.getColumnIndex("PIC")));
	        		        		    mapn.put("supply",""+cursorAlbun.getString(cursorAlbun.getColumnIndex("SUPPLY"))+SupplyM);
				                        albun_list.add(mapn);
				                        // The buffers and Toot are cleared so that the next row
				                        // starts empty.
				                        isList.delete(0, isList.toString().length());
				                        isList1.delete(0, isList1.toString().length());
				                        isList2.delete(0, isList2.toString().length());
				                        Toot = 0;
	        	            		}
        	            		}
        	                }
	        		    }
	        		    // The tail row goes into maps. When the entry count is an exact multiple
	        		    // of nine, including zero, no tail row is added.
	        		    if ((ig) % 9 != 0) {
		        	    	if (mkqrA.equalsIgnoreCase("4")) {
	        		           maps.put("eprice",cursorAlbun.getString(cursorAlbun.getColumnIndex("P0"))+" x "+Toot+" 件");
	        		           maps.put("ecolor",""+isList1.toString()); 
		        		       maps.put("esize", ""+isList.toString()); 
	        		 		   maps.put("ebars",""+isList2.toString());
				               maps.put("epics", ""+cursorAlbun.getString(cursorAlbun.getColumnIndex("PIC")));
		        		 	   maps.put("supply",""+cursorAlbun.getString(cursorAlbun.getColumnIndex("SUPPLY"))+SupplyM);
		        		       albun_list.add(maps);
		                    }
		                }
	        		}
        		 }
  	         }
  	         else {
  	        	 eacherO = ""; 
  	        	 StringBuffer bufi = new StringBuffer();
  	        	 Cursor cs;
  	        	  // Date-range summary: quantities for each goods are grouped by colour name, size
  	        	  // and price over the range.
  	        	  if (nMode == 9 || nMode == 10) {
  	        	                String GoodsN =cursorAlbun.getString(cursorAlbun.getColumnIndex("GOODSNO"));
  	        	                String Supply="",GoodsNo="",GoodsM="",GoodsPic = "";
      	        	            int iP0=0;
      	        	            // Selected columns by position: 0 GOODSNO, 1 UNIT1, 2 SIZE, 3 P0,
      	        	            // 4 the summed UNIT; the loop below reads them by these numbers.
      	        	            bufi.append("select GOODSNO,UNIT1,SIZE,P0,sum(UNIT) from qitems ")
							    .append(" where GOODSNO=?")
							    .append(" and FORMDATE>=?")
							    .append(" and FORMDATE<=?")
							    .append(" and (QKIND='30' or QKIND='31') and (COUNTRY=? or COUNTRY=?)")
							    .append("  and (ISCONFIRM='O' or (ISCONFIRM='N' and ISCHECK='Y'))")
							    .append(mUser)
							    .append(" group by GOODSNO,UNIT1,SIZE,P0 order by UNIT1,SIZE");
      	        	   	    cs = db.rawQuery(bufi.toString(), new String[] { String.valueOf(GoodsN), dbStartDay, dbEndDay, String.valueOf(countryN), ""+country });
      	        	   	    if (cs != null && cs.getCount() > 0) {
      	        	   	    	int Toot=0;
      	        	   	    	cs.moveToFirst();
      	        	   	    	HashMap<String,Object> maps = new HashMap<String,Object>();
      	        	   	    	// The most recent qdetail row of the goods supplies the price,
      	        	   	    	// name, picture and supplier for the label.
      	        	   	    	Cursor csQdetail = db.rawQuery("select SOURCENO,GOODSNAME,SUPPLY,PIC,PS,P0 from QDETAIL where GOODSNO=? order by BATCH DESC LIMIT 1",new String[] { String.valueOf(GoodsN) });
      	        	            if (csQdetail.getCount()>0) {
      	        	            	csQdetail.moveToFirst();
      	        	            	iP0 = csQdetail.getInt(csQdetail.getColumnIndex("P0"));
      	        	            	// Only the GoodsNo assignment depends on mkqrSource; the name,
      	        	            	// picture and supplier lines below run in both cases.
      	        	            	if (mkqrSource==0)
      	        	            		GoodsNo = GoodsN;
	     	        		            else 
      	        	            		GoodsNo =csQdetail.getString(csQdetail.getColumnIndex("SOURCENO"));
      	        	            		if (mkqrGoods==0)
      	        	            			GoodsM = csQdetail.getString(csQdetail.getColumnIndex("GOODSNAME"));
      	        	            		else 
      	        	            		    GoodsM = csQdetail.getString(csQdetail.getColumnIndex("PS"));
       	        	            		GoodsPic = csQdetail.getString(csQdetail.getColumnIndex("PIC"));
	     	        		 		        Supply = csQdetail.getString(csQdetail.getColumnIndex("SUPPLY"));
	     	        		 		        if (Supply.length() > 0) {
	     	        		 		        	Cursor csf = db.rawQuery("select FACTNAME,MOBIL from qfact where FACTNO=?", new String[] { Supply });
	     	        		 		        	if (csf.getCount() > 0) {
	     	        		 		        		csf.moveToFirst();
	     	        		 		                // Column 1 of this query is MOBIL, appended after a
	     	        		 		                // slash.
	     	        		 		                Supply +="/"+csf.getString(1);
	     	        		 		        	}
	     	        		 		        	csf.close();
	     	        		 		        }
      	        	            }
      	        	            csQdetail.close();
      	        	            
      	        	            int ig=0;
      	        	            // Uses the same nine-per-row, three-cell layout as layout "4",
      	        	            // with each grouped result row counting as one entry.
      	        	            for (int x=0; x<cs.getCount(); x++) {
	        	        	    	if (ig%3 ==0) {
	        	        	    		isList.append(cs.getString(1)+cs.getString(2)+"("+cs.getString(4)+")");
	        	        	    		Toot +=cs.getInt(4);
			        	            }
	        	        	    	else if (ig%3 ==1) {
			        	        		isList1.append(cs.getString(1)+cs.getString(2)+"("+cs.getString(4)+")");
			        	        		Toot +=cs.getInt(4);
			        	        		
			        	        	}
	        	        	    	else if (ig%3 ==2) {
	        	        	    		isList2.append(cs.getString(1)+cs.getString(2)+"("+cs.getString(4)+")");
			        			        Toot +=cs.getInt(4);
			        		
			        			    }
	        	        	    	
	        	        	    	ig++;
	        	        	    	if ((ig) % 9 == 0) {
   	        	        	    		HashMap<String,Object> mapn = new HashMap<String,Object>();
   	        	        	    		mapn.put("eno", ""+GoodsNo);
   	        	        	    		mapn.put("ename", ""+GoodsM);
	        	        	    		mapn.put("epics", ""+GoodsPic);
	        	        	    		mapn.put("eprice",iP0+" x "+Toot+" 件");
			        		            mapn.put("supply",""+Supply);
    	        	        	    	mapn.put("ecolor",""+isList1.toString()); 
    	        	        	    	mapn.put("esize", ""+isList.toString());
    	        	        		    mapn.put("ebars", ""+isList2.toString());
   	        	        	    		albun_list.add(mapn);
   	        	        	    		isList.delete(0, isList.toString().length());
   	        	        	    		isList1.delete(0, isList1.toString().length());
   	        	        	    		isList2.delete(0, isList2.toString().length());
   	        	        	    		Toot = 0;
   	        	        	    	}
	        	        	    	cs.moveToNext();
	        	        	    }
	        	        	    // Tail row for entries left over after the last full row of nine.
	        	        	    if ((ig) % 9 != 0) {
	        	        	    	 maps.put("eno", ""+GoodsNo);
	         	        	    	 maps.put("ename", ""+GoodsM);
	         	        	    	 maps.put("epics", ""+GoodsPic);
	         	        	    	 maps.put("eprice",iP0+" x "+Toot+" 件");
			        		         maps.put("supply",""+Supply);
	         	        	    	 maps.put("ecolor",""+isList1.toString()); 
	        	        	    	 maps.put("esize", ""+isList.toString()); 
	        	        	    	 maps.put("ebars",""+isList2.toString());
	         	        	    	 albun_list.add(maps);
	         	        	    }
	        	        	 
      	        	   	     }
  	        	  
  	        	    }
  	        	    else {
  	        	    	// Single form: sums the quantities and amounts of one goods in this form
  	        	    	// into a colour-by-size grid.
  	        	    	int SUMS=0, SUMA=0;		    
  		                // Positions used below: 2 COLORS, 3 SIZES, 4 UNIT1, 5 SIZE, 10 the summed
  		                // SUBPRICE, 11 the summed UNITx0 column of the kind. For example, kind 30
  		                // sums UNIT30.
  		                bufi.append("select GOODSNO,GOODSNAME,COLORS,SIZES,UNIT1,SIZE,UNIT2,UNITPRICE,DISCOUNT,PIC,sum(SUBPRICE) ")
  			                .append(",sum(UNIT"+mKind.substring(0, 1)+"0),SOURCENO from qitems ")
  			                .append(" where GOODSNO=?")
  			                .append(" and QKIND LIKE '"+mKind.substring(0, 1)+"%'")
  			                .append(" and FORMNO=?")
  	       			        .append(" group by GOODSNO,GOODSNAME,COLORS,SIZES,UNIT1,SIZE,UNIT2,UNITPRICE,DISCOUNT,PIC,SOURCENO");
  	        	    	cs = db.rawQuery(bufi.toString(), new String[] { String.valueOf(cursorAlbun.getString(cursorAlbun.getColumnIndex("GOODSNO"))), String.valueOf(batch) });
  		        	    if (cs != null && cs.getCount() > 0) {
  			        	    cs.moveToFirst();
  			        	    // COLORS and SIZES hold the full lists of the goods, which give the
  			        	    // grid dimensions.
  			        	    String [] iCol = (cs.getString(2)).split("，");
  			                String [] iSiz = (cs.getString(3)).split(",");
  			        	    int [] iList = new int[iCol.length*iSiz.length];
  				            for (int ig=0; ig<cs.getCount(); ig++) {
  				   	            for (int x=0; x<iCol.length; x++) 
  						            for (int y=0; y<iSiz.length; y++) {
  						    	        // UNIT1 holds the colour name and SIZE the size of each
  						    	        // item row, as StartImport writes them.
  						    	        if (cs.getString(4).equalsIgnoreCase(iCol[x]) && cs.getString(5).equalsIgnoreCase(iSiz[y])) {
  						    	        	// The cell index is row-major: with sizes "S,M,L",
  						    	        	// colour 1 and size M gives 3*1+1 = 4.
  						    	        	iList[iSiz.length * x+y ]= iList[iSiz.length * x+y ] + cs.getInt(11);
  				    	                    SUMS += cs.getInt(10);
  				 	                        SUMA += cs.getInt(11);
  				 	                    }
  					                }
	 				              cs.moveToNext();
  	                        }
  	        	 
	  		 	            // The grid is written in INLIST form: ASCII commas between sizes and
	  		 	            // full-width commas between colours, for example "0,2,0，1,4,0".
	  		 	            for (int x=0; x<iCol.length; x++) {
	  	    	                for (int y=0; y<iSiz.length; y++) {
	  	    	            	    isList.append(""+iList[iSiz.length * x + y]);
	 		                        if (y <iSiz.length-1)
	 		                        	isList.append(",");
	 		                    }
	 		                    if (x <iCol.length-1)
	 		                    	isList.append("，");
	 		                }
	                        cs.moveToFirst();
  	                        HashMap<String,Object> maps = new HashMap<String,Object>();
  	                        if (mkqrSource==0)
  		                      maps.put("eno",""+cs.getString(cs.getColumnIndex("GOODSNO")));
  		                    else 
  		                      maps.put("eno",""+cs.getString(cs.getColumnIndex("SOURCENO")));
  	 		                maps.put("ename",""+cs.getString(cs.getColumnIndex("GOODSNAME")));
  	 		                // Shows unit price, total quantity and total amount, as in "UNITPRICE
  	 		                // x SUMA =$:SUMS".
  	 		                maps.put("eprice",cs.getString(cs.getColumnIndex("UNITPRICE"))+"x"+SUMA+"=$:"+SUMS);
  	 		                maps.put("ecolor",cs.getString(cs.getColumnIndex("COLORS"))+"/"+cs.getString(cs.getColumnIndex("SIZES"))); 
  	                        maps.put("esize", ""+isList.toString());
  	 		 		        maps.put("ebars",cs.getString(cs.getColumnIndex("GOODSNO"))+";"+cs.getString(cs.getColumnIndex("GOODSNAME")));
  	 		 		        maps.put("epics", ""+cs.getString(cs.getColumnIndex("PIC")));
  	 		                maps.put("supply",""+cs.getString(cs.getColumnIndex("UNIT2")));
  				            albun_list.add(maps);
  		        	    }
  	        	    }
  	        	    cs.close();
  	         }
  	         // Single advance point for the outer loop.
  	         cursorAlbun.moveToNext();
        }
       if (db.isOpen())
         db.close();
       // Mkqr is started only when at least one row was built. Batch layouts pass no user, while a
       // single form passes its party number.
       if (albun_list.size() > 0) {
    	   if (nKind == 0) 
    	        makeMkqr(mkqrA,""); 
    	   else
                makeMkqr(mkqrA,eacherO);
 
      }
    }
    // This line is reached for both outcomes. When the query returned no rows, the database is
    // still open here and is closed.
    if (db.isOpen())
       db.close();
	}
	
	
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {
		// Each export key runs makeA5263 on a plain thread so that the database work stays off the
		// UI thread. makeA5263 then starts Mkqr from that thread.
		if (preference.getKey().equalsIgnoreCase("key_qra452")) {
			new Thread() {
				@Override
				public void run() {
					try {
						// Resets nMode to 0 unless nMode is 10 or nKind is 9; the resulting nMode
						// is passed on to Mkqr in makeMkqr's settings string.
						if (nMode!=10 && nKind!=9)
							nMode = 0;
						exportMode="1";
						makeA5263(exportMode);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
		} else if (preference.getKey().equalsIgnoreCase("key_qra463")) {
			new Thread() {
				@Override
				public void run() {
					try {
						exportMode="2";
						makeA5263(exportMode);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
		}else if (preference.getKey().equalsIgnoreCase("key_qcust463")) {
			new Thread() {
				@Override
				public void run() {
					try {
						exportMode="3";
						makeA5263(exportMode);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
		}else if (preference.getKey().equalsIgnoreCase("key_qdetail452")) {
			new Thread() {
				@Override
				public void run() {
					try {
						// nMode 8 is passed on to Mkqr. The picker's result runs makeA5263 with
						// layout "4" and then closes this screen.
						nMode = 8;
						exportMode="4";
					    selectCountry();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
		} 
		else if (preference.getKey().equalsIgnoreCase("key_exports_cloud")) {
			// Same cloud export as the Make01 start in onCreate, except that the screen stays open
			// afterwards.
			if (Utilis.haveInternet(this) && of_line==1) {
				if (dataSend[0].equalsIgnoreCase("0"))
					listdept = getdeptList(0);
				showImport2Dialog();
			}
    		else {
    			Toast.makeText(this, "網路wifi 未開啟或訊號不良,請稍候再試試!!", Toast.LENGTH_SHORT).show();
    			}
		} 
		else if (preference.getKey().equalsIgnoreCase("key_exports")) {
			// Writes one price row for each nonzero colour and size cell and one detail row for
			// each qdetail row, collects the pictures, and hands everything to saveZip with tmode
			// 1, which mails the zip.
			SQLiteDatabase db = Utilis.getDB(this);
            
			 StringBuffer bufQ = new StringBuffer();
		     bufQ.append("select * from qdetail");
		     bufQ.append(" where BATCH=?");
		     bufQ.append(" order by BATCH , MID");
		     Cursor csExp = db.rawQuery(bufQ.toString(), new String[] { String.valueOf(batch) }); 
		     
		     String sepa=";";
		     StringBuffer sPrice = new StringBuffer();
		     StringBuffer zipList = new StringBuffer();
		     StringBuffer zipDetail = new StringBuffer();

		     if (csExp != null && csExp.getCount() > 0) {
			        csExp.moveToFirst();
			    	for (int i = 0; i < csExp.getCount(); i++) {
				    	String [] arrayColorNo = (csExp.getString(csExp.getColumnIndex("COLORNO"))).split("，");
				    	        String colorS = csExp.getString(csExp.getColumnIndex("COLOR"));
			 	                String [] arrayColor = colorS.split("，");
			 	                String sizeS = csExp.getString(csExp.getColumnIndex("SIZE"));
			 	                String [] arraySize = sizeS.split(",");
			 	                String inlistT = csExp.getString(csExp.getColumnIndex("INLIST"));
			 	                String [] arrayInlistT = inlistT.split("，");
			 	                int colort = arrayColorNo.length;
		    // The detail row is built once per qdetail row, before its cells are expanded.
		    zipDetail.append(makeDetail(csExp));
			                for (int ji=0; ji<colort; ji++) {
	    			 	                 String [] arrayInlistS = arrayInlistT[ji].split(",");
	    			 	                 for (int jk=0; jk < arrayInlistS.length; jk++) {
	    			 	                	// Cells with zero quantity produce no price row.
	    			 	                	if (Utilis.toInt(arrayInlistS[jk]) != 0) {
	    			 	                		sPrice.append(csExp.getString(csExp.getColumnIndex("TR"))+sepa);
	    			 	                		sPrice.append(DBCloud.chkStrB(csExp.getString(csExp.getColumnIndex("GOODSNO")))+sepa);
	    			 	                		sPrice.append(DBCloud.chkStrB(csExp.getString(csExp.getColumnIndex("SOURCENO")))+sepa);
	    			 	                		// The per-cell code joins goods number, colour
	    			 	                		// number and size with dashes, for example
	    			 	                		// "G1-01-M".
	    			 	                		sPrice.append(DBCloud.chkStrB(csExp.getString(csExp.getColumnIndex("GOODSNO")))+"-");
	    			 	                		sPrice.append(arrayColorNo[ji]+"-");
	    			 	                		sPrice.append(arraySize[jk]+sepa);
	    			 	                		int gtype = csExp.getInt(csExp.getColumnIndex("GOODSTYPE"));
	    			 	                		// A type id found in the lookup is written as its
	    			 	                		// name; otherwise the raw column value is written.
	    			 	                		int index = mTypeIdList.indexOf(gtype);
	    			 	                		if (index >= 0) { 
		                                	    	sPrice.append(mTypeList.get(index)+sepa);
	    			 	                		} 
	    			 	                		else 
		                                	        sPrice.append(DBCloud.chkStrB(csExp.getString(csExp.getColumnIndex("GOODSTYPE")))+sepa);
	    			 	                		
	    			 	                		sPrice.append(DBCloud.chkStrB(csExp.getString(csExp.getColumnIndex("GOODSNAME")))+sepa);
	    			 	                		sPrice.append(DBCloud.chkStrB(csExp.getString(csExp.getColumnIndex("COLORNO")))+sepa);
	    			 	                		sPrice.append(DBCloud.chkStrB(csExp.getString(csExp.getColumnIndex("COLOR")))+sepa);
	    			 	                		// The whole size list is written as one
	    			 	                		// double-quoted field.
	    			 	                		sPrice.append("\""+DBCloud.chkStr(sizeS)+"\""+sepa);
	    			 	                		sPrice.append(DBCloud.chkStr(arrayColorNo[ji])+sepa);
	    			 	                		sPrice.append(DBCloud.chkStr(arrayColor[ji])+sepa);
	    			 	                		sPrice.append(DBCloud.chkStr(arraySize[jk])+sepa);
	    			 	                		sPrice.append(DBCloud.chkStr(arrayInlistS[jk])+sepa);
	    			 	                		sPrice.append(DBCloud.chkStrB(csExp.getString(csExp.getColumnIndex("SUPPLY")))+sepa);
	    			 	                		sPrice.append(DBCloud.chkStrB(csExp.getString(csExp.getColumnIndex("BATCH")))+sepa);
	    			 	                		sPrice.append(csExp.getString(csExp.getColumnIndex("BILLRATE"))+sepa);
	    			 	                		sPrice.append(csExp.getString(csExp.getColumnIndex("P0"))+sepa);
	    			 	                		sPrice.append(csExp.getString(csExp.getColumnIndex("ADDCOST"))+sepa);
	    			 	                		sPrice.append(csExp.getString(csExp.getColumnIndex("P1"))+sepa);
	    			 	                		sPrice.append(csExp.getString(csExp.getColumnIndex("P2"))+sepa);
	    			 	                		sPrice.append(csExp.getString(csExp.getColumnIndex("P3"))+sepa);
	    			 	                		sPrice.append(csExp.getString(csExp.getColumnIndex("P4"))+sepa);
	    			 	                		sPrice.append(csExp.getString(csExp.getColumnIndex("P5"))+sepa);
	    			 	                		sPrice.append(csExp.getString(csExp.getColumnIndex("SEASON"))+sepa);
	    			 	                		sPrice.append(csExp.getString(csExp.getColumnIndex("STATE"))+sepa);
	    			 	                		sPrice.append(csExp.getString(csExp.getColumnIndex("QUALITY_ID"))+sepa);
	    			 	                		sPrice.append(csExp.getString(csExp.getColumnIndex("WASH_ID"))+sepa);
	    			 	                		String picFileN  = csExp.getString(csExp.getColumnIndex("PIC"));
	    			 	                		sPrice.append(picFileN+sepa);
	    			 	                		if (picFileN!=null && picFileN.length()>0 && 
	    			                           !picFileN.equalsIgnoreCase(Environment.getExternalStorageDirectory().getAbsolutePath()+"/zenlelio/para/img_additem.png")) {
	    			                            File file = new File(picFileN);
	    			        	                if (file.exists()) {
	    			        	                	if (ji==0 && jk==0) {
	    			        	                		// Pictures are only considered at the first cell of
	    			        	                		// a row. The indexOf check keeps a file from being
	    			        	                		// listed twice, and the trailing full-width comma is
	    			        	                		// the separator that saveZip splits on.
	    			        	                		if (zipList.toString().indexOf(picFileN)<0) 
	    			        	                	        zipList.append(picFileN+"，");
	    			        	                	}
	    			        	                }
	    			                        }
	    			                		
	    			                		picFileN = csExp.getString(csExp.getColumnIndex("PICTURE"));
	    			                		sPrice.append(picFileN+sepa);
	    			                		if (picFileN!=null && picFileN.length()>0 && 
	    			                           !picFileN.equalsIgnoreCase(Environment.getExternalStorageDirectory().getAbsolutePath()+"/zenlelio/para/img_additem.png")) {
	    			                            File file = new File(picFileN);
	    			        	                if (file.exists()) {
	    			        	                	if (ji==0 && jk==0) {
	    			        	                		if (zipList.toString().indexOf(picFileN)<0) 
	    			        	                	        zipList.append(picFileN+"，");
	    			        	                	}
	    			        	                }
	    			                        }
	    			                		
	    			                		int gcountry = csExp.getInt(csExp.getColumnIndex("COUNTRY"));
	    			                		int cindex = mCountryIdList.indexOf(gcountry);
	                                  		
	                                  		if (cindex >= 0) { 
		                                	    sPrice.append(mCountryList.get(cindex)+sepa);
	                                  		} 
	                                  		else 
	                                  		    sPrice.append(csExp.getString(csExp.getColumnIndex("COUNTRY"))+sepa);
	    			                		
	    			                		sPrice.append(DBCloud.chkStr(csExp.getString(csExp.getColumnIndex("PS")))+sepa);
	    			                		sPrice.append(DBCloud.chkStr(csExp.getString(csExp.getColumnIndex("UNIT1")))+sepa);
	    			                		sPrice.append(DBCloud.chkStr(csExp.getString(csExp.getColumnIndex("UNIT2")))+sepa);
	    			                		// Each price row ends with the "SSSS" marker and CRLF;
	    			                		// makeDetail ends its rows the same way.
	    			                		sPrice.append(csExp.getString(csExp.getColumnIndex("CREATEDATETIME"))+sepa+"SSSS\r\n");
	                                    }
	    			 	                 }
			                 }
			                 csExp.moveToNext();
		                }
			           // count 1 with tmode 1 makes saveZip write the "transs" files and open the
			           // mail chooser.
			           saveZip(sPrice.toString(), zipDetail.toString(), zipList, batch, "1.0", "1.0", 1, 1);
		     }
		    db.close();
		    csExp.close();
		}
		else if (preference.getKey().equalsIgnoreCase("key_export")) {
			// Zips every file in the batch's picture folder under DCIM and offers the zip through
			// a share chooser.
			String SAVE_FOLDER = Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"DCIM/ZenleLio";
			String filepath = Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"DCIM/ZenleLio"+File.separator+batch+File.separator;
			File myDataPath = new File(filepath);
			if (!myDataPath.exists()) 
			{
			    Toast.makeText(this, "查無附圖可以輸出!!", Toast.LENGTH_SHORT).show();
		    }
			else {
			    File f = new File(filepath);
			    File files[] = f.listFiles();
			    if (files != null && files.length > 0) {
				    String zipFileN = myImportPath+File.separator +"zenlelio_Pics_"+batch+".zip";
				    try {
				        BufferedInputStream origin = null;
				        FileOutputStream dest = new FileOutputStream(zipFileN);
				        ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest));
				        int BUFFER = 2048;
				        byte data[] = new byte[BUFFER];
				        for (int i = 0; i < files.length; i++) {
				    	    File file2 = files[i];
					        FileInputStream fi = new FileInputStream(file2);
					        origin = new BufferedInputStream(fi, BUFFER);
					
					        //entry name relative to the DCIM/ZenleLio folder
					        String filePath = files[i].toString();
					        // The entry name is the path relative to SAVE_FOLDER. For example,
					        // SAVE_FOLDER + "/B01/a.jpg" is stored as "B01/a.jpg", which keeps the
					        // batch folder inside the zip.
					        int cutIndex = SAVE_FOLDER.length() + 1;
					        String s1 = filePath.substring(cutIndex);
					        ZipEntry entry = new ZipEntry(s1);
					        out.putNextEntry(entry);
					        int count;
					        while ((count = origin.read(data, 0, BUFFER)) != -1) {
					          out.write(data, 0, count);
					        }
					        origin.close();
				        }
				        out.close();
				    } catch (Exception e) { 
				    	e.printStackTrace();
				    }
			    	// The zip is shared through the app's FileProvider authority, because share
			    	// targets cannot read a raw file path.
			    	ArrayList<Uri> imageUris = new ArrayList<Uri> ();
					File pFile = new File(zipFileN);
			        Uri U = FileProvider.getUriForFile(MakeTransDetail.this, MakeTransDetail.this.getApplicationContext().getPackageName() + ".provider", pFile);
					imageUris.add(U);
					try {
						  Intent shareIntent = new Intent();
			              shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
						  shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
					  	  shareIntent.setType("image/*");
					  	  startActivity(Intent.createChooser(shareIntent, "Share images to.."));
					}
					catch (Exception e) {
					    	e.printStackTrace();
					}
			       }
				   else
					    Toast.makeText(this, "查無附圖可以輸出!!", Toast.LENGTH_SHORT).show();
			}
	     }
		else if (preference.getKey().equalsIgnoreCase("key_txt_output")) {
			String batchFile = "";
			StringBuffer bufQ = new StringBuffer();
			int i=0;
			// The supplier's name and mobile number are joined in from qfact; the left join keeps
			// goods whose supplier is unknown.
			bufQ.append("select a.GOODSNO,a.P0,a.SUPPLY,b.FACTNAME,b.MOBIL,a.GOODSNAME,a.COLOR,a.SIZE,a.INLIST,a.P3,a.P4,a.P5,a.SOURCENO,a.PS  from qdetail a left  join qfact b on a.SUPPLY=b.FACTNO");
			bufQ.append(" where a.BATCH=?");
			bufQ.append(" order by a.GOODSNO");
			
			SQLiteDatabase db = Utilis.getDB(this);
       	    Cursor cs = db.rawQuery(bufQ.toString(), new String[] { String.valueOf(batch) }); 
       	    if (cs.getCount() > 0) {
       		   batchFile = myImportPath+File.separator +"CW_txt_"+batch+".csv";
   		       File file1 = new File(batchFile);
   	           String sepa ="\r\n";
			
   	           // The header names the fourteen columns in the same order as the select list.
   	           String sTxtCsv = "商品編號;原幣;供應商;名稱;電話;商品描述;顏色;尺寸;件數;批發價;網購價;零售價;來源編號;備註"+sepa;
   	           // The cursor starts before the first row, so moveToNext visits every row. Each row
   	           // writes columns 0 to 12 followed by ";" and then column 13 followed by CRLF.
   	           while (cs.moveToNext()) {
   		           for (i=0;i<13;i++)
   		    	       sTxtCsv += cs.getString(i)+";";
   		           sTxtCsv += cs.getString(13)+sepa;
   	           }
   	           db.close();
       	       cs.close();	      
   	           try {
  	         	   FileWriter fw = new FileWriter(batchFile);
  		           BufferedWriter bw = new BufferedWriter(fw);
  		           if (sTxtCsv!=null && sTxtCsv.length()>0)
  		    	      bw.write(sTxtCsv);
  		           bw.close();
  		           // Waits one second after closing the writer before checking that the file
  		           // exists and sharing it.
  		           SystemClock.sleep(1000);
  		           if (file1.exists()) {
  		    	       Intent send = new Intent(Intent.ACTION_SEND); 
  			           send.setType("image/jpeg"); 	
  			           File pFile = new File(batchFile);
  			           Uri U = FileProvider.getUriForFile(MakeTransDetail.this, MakeTransDetail.this.getApplicationContext().getPackageName() + ".provider", pFile);
  		        	   String uriText="請選擇多媒體匯出(ANDFTP匯到伺服器)";
  				       send.putExtra(Intent.ACTION_SENDTO, uriText);
  				       send.putExtra(Intent.EXTRA_STREAM, U);
  				       startActivity(Intent.createChooser(send, uriText));	
  		           }
			   } catch (IOException e) {
     				e.printStackTrace();
			   }
       	    }
		}
        else if (preference.getKey().equalsIgnoreCase("key_import10")) { 
			// First creates or refreshes the supplier receipt for the batch. When DEPT_SEND field
			// 1 is "0" it then offers the other stores, and a choice there creates a store
			// shipment through StartImport(1).
			StartImport(0);
			if (Utilis.getIni(this, "SYS","DEPT_SEND",1).equalsIgnoreCase("0")) {
				listdept = getdeptList(1);
			    if (listdept.length > 0)      	
				    showImport1Dialog();
			}
	    }
        else if (preference.getKey().equalsIgnoreCase("key_bprint4070")) {
					try {
						// The print keys differ only in the label format code passed as ID. Code
						// "4" also sends to a different printer address in outBarcode.
						makeBarcodeAsync("1",batch,mKind);
					} catch (Exception e) {
						e.printStackTrace();
					}
		}
        else if (preference.getKey().equalsIgnoreCase("key_bprint4580")) {
					try {
						makeBarcodeAsync("2",batch,mKind);
					} catch (Exception e) {
						e.printStackTrace();
					}
		}
        else if (preference.getKey().equalsIgnoreCase("key_bprint3525")) { 
			try {
				makeBarcodeAsync("3",batch,mKind);
			} catch (Exception e) {
				e.printStackTrace();
					}

		}
        else if (preference.getKey().equalsIgnoreCase("key_bprint3530")) { 
					try {
						makeBarcodeAsync("4",batch,mKind);
					} catch (Exception e) {
						e.printStackTrace();
					}
		}
	
        else if (preference.getKey().equalsIgnoreCase("key_barcodesetup")) { 
			showBeCode();
		}
        else if (preference.getKey().equalsIgnoreCase("key_socketsetup")) { 
			View v1 = LayoutInflater.from(this).inflate(R.layout.socketbar01, null);
			EditText edtIp = (EditText)v1.findViewById(R.id.edtip);
			EditText edtPort = (EditText)v1.findViewById(R.id.edtport);
        	edtIp.setText(barStr[1]);
        	edtPort.setText(barStr[2]);
        	// Edits the printer IP and port and saves them straight into a fixed row of the system
        	// table in the settings database. barStr keeps the values read in onCreate; this
        	// handler does not update it.
        	new AlertDialog.Builder(this).setTitle("設定條碼機IP:"+ Utilis.getStringSet(this,"bar_ip","127.0.0.1")).setView(v1)
        	.setNeutralButton("OK", new DialogInterface.OnClickListener() {
        		@Override
        		public void onClick(DialogInterface dialog, int which) {
        			try {
        				File sdf = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/zenlelio/para/ini.sdb");
        				SQLiteDatabase dbc = SQLiteDatabase.openOrCreateDatabase(sdf, null);
        				StringBuffer mySqlBuf = new StringBuffer();
        				mySqlBuf.append("update  system ");
        				mySqlBuf.append(" set T2=?");
        				mySqlBuf.append(" ,T3=?");
        				mySqlBuf.append(" where _ID=1551");
        				dbc.execSQL(mySqlBuf.toString(), new Object[] { edtIp.getText().toString(), edtPort.getText().toString() });
        				dbc.close();
        			} 
        			catch (Exception e) {
        				e.printStackTrace();
        			}
                }
        	}).setCancelable(false).show();
       
		}
		// Every key is reported as handled.
		return true;
	}
	
	/**
	 * When dataSend[0] is "0" the FTP target comes from the chosen store's entry; otherwise it
	 * comes from the IMPORT setting fields. Either way, cloudselect then builds and uploads the
	 * export.
	 */
	public void showImport2Dialog() {
		if (dataSend[0].equalsIgnoreCase("0")) {
    		new AlertDialog.Builder(this).setTitle("請選擇匯入門市採購新品 或 返回").setSingleChoiceItems(listdept, 0,    
			    new DialogInterface.OnClickListener() {    
	              @Override
	              public void onClick(DialogInterface dialog, int item) {
	                mChoice = item;
	              }           
		    }).setPositiveButton(this.getString(R.string.str_ok),    
		      new DialogInterface.OnClickListener() {    
			    @Override
			    public void onClick(DialogInterface dialog, int which) {    
		          // Entries come from getdeptList, so positions 4 to 7 are the store's MOBIL,
		          // EMAIL, MSN and ADDRESS columns, read here as password, FTP account, base and
		          // host. The OK button expects listdept to hold at least one entry.
		          String [] deptlist = (listdept[mChoice]).split(",");
		          aPswd = deptlist[4];
		          aFtp = deptlist[5];
		          aBase = deptlist[6];
		          aIP = deptlist[7];
		          cloudselect();
    		}
		    }).setNegativeButton("取消",    
				   new DialogInterface.OnClickListener() {    
			       @Override
			       public void onClick(DialogInterface dialog, int which) {    
		       }
		    }).show();			
		}
		else {
			aIP = Utilis.getIni(this, "SYS","IMPORT",1);
			aFtp    = Utilis.getIni(this, "SYS","IMPORT",4);
			aPswd   = Utilis.getIni(this, "SYS","IMPORT",5);
			aBase   = Utilis.getIni(this, "SYS","IMPORT",2);
    		cloudselect();
		}
	}
	
	/**
	 * Lets the user pick the store a shipment goes to; the chosen store's number, name, price
	 * level and discount drive StartImport(1).
	 */
	public void showImport1Dialog() {
		new AlertDialog.Builder(this).setTitle("請選擇匯入門市(出貨單) 或 返回").setSingleChoiceItems(listdept, 0,    
		    new DialogInterface.OnClickListener() {    
	          @Override
	          public void onClick(DialogInterface dialog, int item) {
	            mChoice = item;
	          }           
	    }).setPositiveButton(this.getString(R.string.str_ok),    
	      new DialogInterface.OnClickListener() {    
		    @Override
		    public void onClick(DialogInterface dialog, int which) {    
	          // Positions 0 to 3 are CUSTNO, CUSTNAME, TRADETYPE and DISCOUNT from getdeptList.
	          String [] deptlist = (listdept[mChoice]).split(",");
	          cust_no = deptlist[0]; 
	          cust_name = deptlist[1]; 
	          cust_tradetype = Utilis.toInt(deptlist[2]); 
	          cust_discount = Utilis.toInt(deptlist[3]);
    		  StartImport(1);
    	    }
	    }).setNegativeButton("取消",    
			   new DialogInterface.OnClickListener() {    
		       @Override
		       public void onClick(DialogInterface dialog, int which) {    
	       }
	    }).show();			
	}
	
	/**
	 * Returns the stores (customers with TR '20') as one comma-joined string per store. With tmode
	 * 1, this store's own number, deptStr[5], is left out. A value that contains a comma or a
	 * semicolon would shift the positions that the dialogs read.
	 */
	public String[] getdeptList (int tmode) {
		
		  StringBuffer lst = new StringBuffer();
		  SQLiteDatabase db = Utilis.getDB(this);
		  String SQLL = "select CUSTNO,CUSTNAME,TRADETYPE,DISCOUNT,MOBIL,EMAIL,MSN,ADDRESS from qcust where TR='20' order by CUSTNO";
		  String[] SQLArgs = null;
		  if (tmode==1) { //leave out this store
	          SQLL = "select CUSTNO,CUSTNAME,TRADETYPE,DISCOUNT,MOBIL,EMAIL,MSN,ADDRESS from qcust where TR='20' and CUSTNO<>? order by CUSTNO";
	          SQLArgs = new String[] { deptStr[5] };
		  }
		  Cursor cs = db.rawQuery(SQLL, SQLArgs);
		  if (cs.getCount() > 0) {
			 cs.moveToFirst();
			 for (int xx=0; xx<cs.getCount(); xx++) {
				lst.append(cs.getString(0)+","+cs.getString(1)+
				         ","+cs.getString(2)+","+cs.getString(3)+
				         ","+cs.getString(4)+","+cs.getString(5)+
			        	 ","+cs.getString(6)+","+cs.getString(7)+";");
				cs.moveToNext();
			 }
		  }
		  db.close();
		  cs.close();
		  // An empty result gives a zero-length array instead of one empty entry, so callers can
		  // test length.
		  String[] lists = lst.length() > 0 ? lst.toString().split(";") : new String[0];
		  if (lists.length<=0) {
			  Toast.makeText(this, "查無門市的資料!!", Toast.LENGTH_SHORT).show();
			  return lists;
		  }
		  else {
			  Toast.makeText(this, "門市的資料!!"+lst.toString(), Toast.LENGTH_SHORT).show();
		      return lists;
		  }
	}
	/**
	 * Copies the batch's qdetail cells into qitems rows and writes one qhead form for them. The
	 * form number is the store code plus "V1" and the batch for a receipt, or "V2", the store
	 * number and the batch for a shipment. Running it again for the same batch replaces the items
	 * and updates the head.
	 */
	private void StartImport(int mode) {  //mode 0: supplier receipt (QKIND 10), otherwise store shipment (QKIND 20)
		String mFormdate = DateUtil.getCurrentDateDb();
		SQLiteDatabase db = Utilis.getDB(this);
		StringBuffer bufQ = new StringBuffer();
        bufQ.append("select * from qdetail");
        bufQ.append(" where BATCH=?");
        bufQ.append(" order by BATCH , MID");
        Cursor csExp = db.rawQuery(bufQ.toString(), new String[] { String.valueOf(batch) }); 
        int Atot=0,Asum=0,Tsum=0,mic=0,inc=0;
        String bKind = "20";
        Integer integer =0;
        String bBatch ="";
        if (mode==0) {
		    bBatch = deptStr[0]+deptStr[1]+"V1"+batch;
		    bKind = "10";
        }
        else {
	        bBatch = deptStr[0]+deptStr[1]+"V2"+cust_no+batch;
        }
        if (csExp != null && csExp.getCount() > 0) {
        	csExp.moveToFirst();
        	boolean hadH = false;
        	int hadI=0;
        	// An existing head is found either by the batch stored in EMPNAME or by the computed
        	// form number, always within the same kind.
        	Cursor csH = db.rawQuery("select FORMNO from qhead where (EMPNAME=? or FORMNO=?) and QKIND=?", new String[] { String.valueOf(batch), bBatch, bKind });
   		    if (csH.getCount() > 0) {
   		    	hadH = true;
   		    	// The old item rows are deleted first so that the loop below can insert the full
   		    	// set again.
   		    	String SQL = "delete from qitems where (HANDNO=? or FORMNO=?) and QKIND =?";
    			db.execSQL(SQL, new Object[] { String.valueOf(batch), bBatch, bKind });

    			// The cursor starts before the first head. The first head found is kept; in mode 0
    			// its form number is reused. Any further heads are marked TR Y2 and unconfirmed.
    			while (csH.moveToNext()) {
   		    		hadI++;
   		    		if (hadI>1) {
   		    	        ContentValues valueH = new ContentValues();
   			            String[] args = new String[2];
   			            args[0] = csH.getString(0);
   			            args[1] = bKind;
   		    	        valueH.put("TR","Y2"); 
   		    	        valueH.put("ISCONFIRM","N"); 
		 	            valueH.put("ISCHECK","N");
   		    	        db.update("qhead", valueH, "FORMNO=? and QKIND=?",args);
   		    		}
   		    		else {
   		    			if (mode==0)
      		    			bBatch = csH.getString(0); 
   		    		}
   		    	}
   		    }
   		    csH.close();
   		    
   		    for (int  i=0; i<csExp.getCount(); i++) {
				String [] arrayColorNo = (csExp.getString(csExp.getColumnIndex("COLORNO"))).split("，");
				String colornS = csExp.getString(csExp.getColumnIndex("COLORNO")); 
							String colorS = csExp.getString(csExp.getColumnIndex("COLOR"));
			                String [] arrayColor = colorS.split("，");
			                String sizeS = csExp.getString(csExp.getColumnIndex("SIZE"));
			                String [] arraySize = sizeS.split(",");
			                String inlistT = csExp.getString(csExp.getColumnIndex("INLIST"));
			                String [] arrayInlistT = inlistT.split("，");
			                int colort = arrayColorNo.length;
			                String emptyStr ="";
			                for (int ji=0; ji<colort; ji++) {
	    			 	       String [] arrayInlistS = arrayInlistT[ji].split(",");
	    			 	       for (int jk=0; jk < arrayInlistS.length; jk++) {
	    			 	    	   // Only nonzero cells become item rows. Negative quantities are
	    			 	    	   // kept and totalled separately in mic.
	    			 	    	   if (Utilis.toInt(arrayInlistS[jk]) != 0) {
	    			 	                ContentValues value = new ContentValues();
	    			 	                value.put("TR",bKind);
	    			 	                value.put("ID",integer);
	    			 	                // ORDDATE stores the pack size from the qdetail UNIT
	    			 	                // column; makeBarcode reads it back as the pack size when
	    			 	                // printing from qitems.
	    			 	                value.put("ORDDATE",csExp.getString(csExp.getColumnIndex("UNIT")));
	    			 	                value.put("QKIND",bKind);
	    			 	                value.put("HANDNO",batch);
	    			 	                
	    			 	                if (csExp.getString(csExp.getColumnIndex("GOODSNO"))!=null)
	    			 	                value.put("GOODSNO",csExp.getString(csExp.getColumnIndex("GOODSNO")));
	    			 	                if (csExp.getString(csExp.getColumnIndex("SOURCENO"))!=null)
	    			 	                value.put("SOURCENO",csExp.getString(csExp.getColumnIndex("SOURCENO")));
	    			 	                
	    			 	                // GOODSNOS is the goods-colour-size code, such as
	    			 	                // "G1-01-M".
	    			 	                value.put("GOODSNOS",csExp.getString(csExp.getColumnIndex("GOODSNO"))+"-"+arrayColorNo[ji]+"-"+arraySize[jk]);
	    			 	                int gtype = csExp.getInt(csExp.getColumnIndex("GOODSTYPE"));
	                                  	int index = mTypeIdList.indexOf(gtype);
	                                  	if (index >= 0) { 
	                                  		value.put("GOODSTYPE", mTypeList.get(index));
	                                  	} 
	                                  	else 
	                                  		value.put("GOODSTYPE", csExp.getString(csExp.getColumnIndex("GOODSTYPE")));
	                                  	
	                                  	value.put("GOODSNAME",csExp.getString(csExp.getColumnIndex("GOODSNAME")));
    			 	                    value.put("COLORS",csExp.getString(csExp.getColumnIndex("COLOR"))); 
	    			 	                value.put("SIZES",csExp.getString(csExp.getColumnIndex("SIZE"))); 
	    			 	                // COLOR receives the colour number, UNIT1 the colour name
	    			 	                // and UNIT2 the full colour-number list; the form layout
	    			 	                // and the barcode code read these columns back.
	    			 	                value.put("COLOR",arrayColorNo[ji]); 
	    			 	                value.put("SIZE",arraySize[jk]);  
	    			 	                value.put("UNIT1",arrayColor[ji]); 
	    			 	                value.put("UNIT2",colornS);
	    			 	                // The quantity goes into UNIT10 for a receipt or UNIT20
	    			 	                // for a shipment, matching the UNITx0 column that the
	    			 	                // readers build from the kind.
	    			 	                if (mode==0) {
	    			 	                	value.put("UNIT10",arrayInlistS[jk]);
	    			 	                	value.put("UNIT20",integer);
	    			 	                	value.put("UNIT30",integer);
	    			 	                	value.put("UNIT40",integer);
	    			 	                }
	    			 	                else {
	    			 	                	value.put("UNIT20",arrayInlistS[jk]);
	    			 	                	value.put("UNIT10",integer);
	    			 	                	value.put("UNIT30",integer);
	    			 	                	value.put("UNIT40",integer);
	    			 	                }
	    			 	                if (Utilis.toInt(arrayInlistS[jk]) >0)
	    			 	            	    inc = inc + Utilis.toInt(arrayInlistS[jk]); 
	    			 	                else
	    			 	                	mic = mic + Utilis.toInt(arrayInlistS[jk]);
	    			 	                
	    			 	                value.put("SUPPLY",csExp.getString(csExp.getColumnIndex("SUPPLY"))); 
	    			 	                if (mode==0) {
	    			 	                   // In a receipt the party is the row's supplier, so the
	    			 	                   // head ends up with the supplier of the last row
	    			 	                   // inserted.
	    			 	                   cust_no = csExp.getString(csExp.getColumnIndex("SUPPLY"));
	    			 	                   cust_name =  csExp.getString(csExp.getColumnIndex("SUPPLY"));
	    			 	                }
	    			 	                value.put("USER",cust_no);
	    			 	                value.put("USERNAME",cust_name);
	    			 	                
	    			 	                value.put("BATCH",batch);
	    			 	                value.put("FORMNO",bBatch);
	    			 	                value.put("RATE",csExp.getString(csExp.getColumnIndex("BILLRATE")));
	    			 	                value.put("P0",csExp.getString(csExp.getColumnIndex("P0")));
	    			 	                value.put("P1",csExp.getString(csExp.getColumnIndex("P1")));
	    			 	                value.put("P2",csExp.getString(csExp.getColumnIndex("P2")));
	    			 	                value.put("P3",csExp.getString(csExp.getColumnIndex("P3")));
	    			 	                value.put("P4",csExp.getString(csExp.getColumnIndex("P4")));
	    			 	                value.put("P5",csExp.getString(csExp.getColumnIndex("P5")));
	    			 	                value.put("PIC",csExp.getString(csExp.getColumnIndex("PIC")));
	    			 	                value.put("SEASON",csExp.getString(csExp.getColumnIndex("SEASON")));
	    			 	                int gcountry = csExp.getInt(csExp.getColumnIndex("COUNTRY"));
	    			 	                int cindex = mCountryIdList.indexOf(gcountry);
	                                  	if (cindex >= 0) { 
	                                  		value.put("COUNTRY", mCountryList.get(cindex));
		   			 	                } 
	                                  	else 
	                                  		value.put("COUNTRY", csExp.getString(csExp.getColumnIndex("COUNTRY")));
				 			            value.put("EMPID",csExp.getString(csExp.getColumnIndex("UNIT1")));
				 			            value.put("YEAR",csExp.getString(csExp.getColumnIndex("UNIT2")));
				 			            
				 			            value.put("CREATEDATETIME",DateUtil.getSystemTime().substring(2, 12));
				 			            value.put("FORMDATE",mFormdate);
				 			            //unit price: P0 for receipts, else the customer's price level
				 			            int sUnitpri=0;
				 			            // A receipt is priced at P0 with no discount. A shipment
				 			            // uses the store's level column, for example tradetype 3
				 			            // reads P3.
				 			            if (mode==0) {
				 			                cust_discount = 100;
				 			                sUnitpri =  csExp.getInt(csExp.getColumnIndex("P0"));
				 			                cust_tradetype = 0;
				 			            }
				 			            else 
				 			                sUnitpri =  csExp.getInt(csExp.getColumnIndex("P"+cust_tradetype));
				 			            
				 			            value.put("DISCOUNT",cust_discount);
				 			            value.put("UNITPRICE",emptyStr+sUnitpri);
				 			            value.put("TRADETYPE",emptyStr+cust_tradetype);
				 			            value.put("ACOST",Utilis.toInt(csExp.getString(csExp.getColumnIndex("P1")))*Utilis.toInt(arrayInlistS[jk]));
				 			            // Integer arithmetic truncates. For example, quantity 5 at
				 			            // 199 with discount 85 gives 995*85/100 = 845.
				 			            value.put("SUBPRICE",(Utilis.toInt(arrayInlistS[jk])*sUnitpri)*cust_discount/100);
				 			            Atot = Atot + Utilis.toInt(arrayInlistS[jk]);
				 			            Asum = Asum + (Utilis.toInt(arrayInlistS[jk])*sUnitpri)*cust_discount/100;
				 			            Tsum = Tsum + Utilis.toInt(csExp.getString(csExp.getColumnIndex("P1")))*Utilis.toInt(arrayInlistS[jk]);
				 			            value.put("RATEPRICE",(Utilis.toInt(arrayInlistS[jk])*sUnitpri)*cust_discount/100);
								        value.put("PS","配");
								        value.put("ISCONFIRM", "Y"); 
		 			                    value.put("ISCHECK","N");
		 			                    value.put("DEPTNO", deptStr[5]);
			 			                db.insert("qitems",null,value);
	    			 	    	   }
	    			 	       }
			                }
		                	csExp.moveToNext();
		             }
		             csExp.moveToFirst();
		             ContentValues value = new ContentValues();
		             String mID =DateUtil.getSystemTime().substring(2, 12);
		             if (hadH)
	    			     value.put("TR","Y1"); 
		             else 
	    			     value.put("TR",bKind); 
	    			 value.put("ID",mID);
	    			 value.put("QKIND",bKind);
                     value.put("FORMNO",bBatch);
                     // The head's piece text shows the positive total and, when there are returns,
                     // the negative total after it. For example, inc 12 and mic -3 give "+12-3".
                     if (mic<0) 
                    	 value.put("HANDNO","+"+inc+mic);
                     else 
                         value.put("HANDNO","+"+inc);
	         	     value.put("CREATEDATETIME",DateUtil.getSystemTime().substring(2, 12));
	         	     value.put("FORMDATE",mFormdate);
	         	     value.put("ISCONFIRM", "Y"); 
	                 value.put("ISCHECK","N");
	                 value.put("ISLIST","");
	                 value.put("TRADETYPE",cust_tradetype);
	         	     value.put("EMPID",csExp.getString(csExp.getColumnIndex("UNIT1")));
	         	     value.put("EMPNAME",batch);
	         	     value.put("BILLRATE",csExp.getString(csExp.getColumnIndex("BILLRATE")));
	    			 value.put("USER",cust_no);
				     value.put("USERNAME",cust_name);
				     
				     value.put("DEPTNO",deptStr[5]);
				     
	    			 value.put("ATOT",Atot);
	    			 value.put("ASUM",Asum);
	                 value.put("BSUM",Asum);
		             value.put("FINEDATE","");
	    			 value.put("ORDDATE","");
	    			 value.put("CASH",integer);
	    			 value.put("CARD",integer);
		             value.put("ORDCASH",integer);
	                 value.put("ORDCARD",integer);                 
	                 value.put("DISMONEY",integer);    
	                 value.put("TURESUM",Tsum);    
	                 value.put("COSTS",Tsum);    
	                 value.put("BANKNO","1");
	                 value.put("BANKNAME",deptStr[0]+deptStr[1]);
    			     value.put("ATM",integer);
	    			 value.put("ATMDATE","");
	    			 value.put("TRCASH",integer);
	    			 value.put("PS","");
	    			 value.put("PS1","");
	    			 value.put("PS2",csExp.getString(csExp.getColumnIndex("UNIT1")));
	    			 // An existing head is updated in place, and TR Y1 marks it as re-imported.
	    			 // Otherwise a new head is inserted with TR equal to the kind.
	    			 if (hadH) {
					      String[] args = new String[2];
					      args[0] = bBatch;
					      args[1] = bKind;
		    			  db.update("qhead", value, "FORMNO=? and QKIND=?",args);
		    			  if (mode==0) 
			      	         Toast.makeText(this, "採購單: "+bBatch+ "  已異動廠商進貨單!", Toast.LENGTH_SHORT).show();
		    			  else 
			      	         Toast.makeText(this, "採購單: "+bBatch+ "  已異動門市出貨單!", Toast.LENGTH_SHORT).show();
	    			 }
	    			 else {  
		    			 db.insert("qhead",null,value);
		    			 if (mode==0) 
			      	         Toast.makeText(this, "採購單: "+bBatch+ "  已新增廠商進貨單!", Toast.LENGTH_SHORT).show();
		    			 else 
			      	         Toast.makeText(this, "採購單: "+bBatch+ "  已新增門市出貨單!", Toast.LENGTH_SHORT).show();  
	    			 }
				     // Marks the batch's qdetail rows as transferred, except those already at TR
				     // 1006.
				     db.execSQL("update qdetail set TR='1000'  where TR not like  '1006' and BATCH=?", new Object[] { String.valueOf(batch) });         
			    }
	            db.close();
                csExp.close();
                DBCloud.aa1_aa0_update_HI(this);
                    
	}	
	
	/**
	 * Builds the cloud export text for the rows chosen by Make01 and hands it to saveZip with
	 * tmode -1, which zips it and uploads it by FTP. Unlike key_exports, every colour and size
	 * cell is written, including zero quantities, and TR is fixed at "10".
	 */
	private void cloudselect() {
		SQLiteDatabase db = Utilis.getDB(this);
        
		 StringBuffer bufQ = new StringBuffer();

	     String[] queryArgs = null;
	     if (Make01==1) {
	    	bufQ.append("select * from qdetail");
		    bufQ.append(" where BATCH=? and GOODSNO=?");
		    // Here mUser is matched as a goods number, and only the first row of that goods in the
		    // batch is taken.
		    queryArgs = new String[] { String.valueOf(batch), String.valueOf(mUser) };
		    bufQ.append(" order by BATCH , MID limit 1");
	     }
	     else if (Make01==0) {
	    	bufQ.append("select * from qdetail");
		    bufQ.append(" where BATCH=?");
		    queryArgs = new String[] { String.valueOf(batch) };
		    bufQ.append(" order by BATCH , MID");
	     }
	     else if (Make01==9) {
		    // Make01 9 exports every batch row that has all five key fields filled. Pictures are
		    // not collected in this mode.
		    bufQ.append("select * from qdetail");
		    bufQ.append(" where BATCH>'' and GOODSNO>'' and GOODSTYPE>'' and SUPPLY>''  and SOURCENO>'' ");
		    bufQ.append(" order by BATCH , MID ");
	     }

	     Cursor csExp = db.rawQuery(bufQ.toString(), queryArgs); 
	     
	     String sepa=";";
	     StringBuffer sPrice = new StringBuffer();
	     StringBuffer zipList = new StringBuffer();
	     StringBuffer zipDetail = new StringBuffer();
	     if (csExp != null && csExp.getCount() > 0) {
	        csExp.moveToFirst();
	    	for (int i = 0; i < csExp.getCount(); i++) {
		    	String [] arrayColorNo = (csExp.getString(csExp.getColumnIndex("COLORNO"))).split("，");
		    	        String colorS = csExp.getString(csExp.getColumnIndex("COLOR"));
	 	                String [] arrayColor = colorS.split("，");
	 	                String sizeS = csExp.getString(csExp.getColumnIndex("SIZE"));
	 	                String [] arraySize = sizeS.split(",");
	 	                String inlistT = csExp.getString(csExp.getColumnIndex("INLIST"));
	 	                String [] arrayInlistT = inlistT.split("，");
	 	                int colort = arrayColorNo.length;
    zipDetail.append(makeDetail(csExp));
                        for (int ji=0; ji<colort; ji++) {
	    			 	                 String [] arrayInlistS = arrayInlistT[ji].split(",");
	    			 	                 for (int jk=0; jk < arrayInlistS.length; jk++) {
	    			 	                		sPrice.append("10"+sepa);
	    			 	                		sPrice.append(DBCloud.chkStrB(csExp.getString(csExp.getColumnIndex("GOODSNO")))+sepa);
	    			 	                		sPrice.append(DBCloud.chkStrB(csExp.getString(csExp.getColumnIndex("SOURCENO")))+sepa);
	    			 	                		sPrice.append(DBCloud.chkStrB(csExp.getString(csExp.getColumnIndex("GOODSNO")))+"-");
	    			 	                		sPrice.append(DBCloud.chkStr(arrayColorNo[ji])+"-");
	    			 	                		sPrice.append(DBCloud.chkStr(arraySize[jk])+sepa);
	    			 	                		int gtype = csExp.getInt(csExp.getColumnIndex("GOODSTYPE"));
	    			 	                		int index = mTypeIdList.indexOf(gtype);
	    			 	                		if (index >= 0) { 
		                                	    	sPrice.append(mTypeList.get(index)+sepa);
	    			 	                		} 
	    			 	                		else 
		                                	        sPrice.append(DBCloud.chkStr(csExp.getString(csExp.getColumnIndex("GOODSTYPE")))+sepa);
	    			 	                		
	    			 	                		sPrice.append(DBCloud.chkStrB(csExp.getString(csExp.getColumnIndex("GOODSNAME")))+sepa);
	    			 	                		sPrice.append(DBCloud.chkStrB(csExp.getString(csExp.getColumnIndex("COLORNO")))+sepa);
	    			 	                		sPrice.append(DBCloud.chkStrB(csExp.getString(csExp.getColumnIndex("COLOR")))+sepa);
	    			 	                		sPrice.append("\""+DBCloud.chkStr(sizeS)+"\""+sepa);
	    			 	                		sPrice.append(DBCloud.chkStr(arrayColorNo[ji])+sepa);
	    			 	                		sPrice.append(DBCloud.chkStr(arrayColor[ji])+sepa);
	    			 	                		sPrice.append(DBCloud.chkStr(arraySize[jk])+sepa);
	    			 	                		sPrice.append(DBCloud.chkStr(arrayInlistS[jk])+sepa);
	    			 	                		sPrice.append(DBCloud.chkStrB(csExp.getString(csExp.getColumnIndex("SUPPLY")))+sepa);
	    			 	                		sPrice.append(DBCloud.chkStrB(csExp.getString(csExp.getColumnIndex("BATCH")))+sepa);
	    			 	                		sPrice.append(csExp.getString(csExp.getColumnIndex("BILLRATE"))+sepa);
	    			 	                		sPrice.append(csExp.getString(csExp.getColumnIndex("P0"))+sepa);
	    			 	                		sPrice.append(csExp.getString(csExp.getColumnIndex("ADDCOST"))+sepa);
	    			 	                		sPrice.append(csExp.getString(csExp.getColumnIndex("P1"))+sepa);
	    			 	                		sPrice.append(csExp.getString(csExp.getColumnIndex("P2"))+sepa);
	    			 	                		sPrice.append(csExp.getString(csExp.getColumnIndex("P3"))+sepa);
	    			 	                		sPrice.append(csExp.getString(csExp.getColumnIndex("P4"))+sepa);
	    			 	                		sPrice.append(csExp.getString(csExp.getColumnIndex("P5"))+sepa);
	    			 	                		sPrice.append(DBCloud.chkStr(csExp.getString(csExp.getColumnIndex("SEASON")))+sepa);
	    			 	                		sPrice.append(csExp.getString(csExp.getColumnIndex("STATE"))+sepa);
	    			 	                		sPrice.append(csExp.getString(csExp.getColumnIndex("QUALITY_ID"))+sepa);
	    			 	                		sPrice.append(csExp.getString(csExp.getColumnIndex("WASH_ID"))+sepa);
	    			 	                		String picFileN  = csExp.getString(csExp.getColumnIndex("PIC"));
	    			 	                		sPrice.append(picFileN+sepa);

	    			 	                		if (Make01 != 9 && picFileN!=null && picFileN.length()>0 && 
	    			                           !picFileN.equalsIgnoreCase(Environment.getExternalStorageDirectory().getAbsolutePath()+"/zenlelio/para/img_additem.png")) {
	    			                            File file = new File(picFileN);
	    			        	                if (file.exists()) {
	    			        	                	if (ji==0 && jk==0) {
	    			        	                		if (zipList.toString().indexOf(picFileN)<0) 
	    			        	                	        zipList.append(picFileN+"，");
	    			        	                	}
	    			        	                }
	    			                        }
	    			                		
	    			                		picFileN = csExp.getString(csExp.getColumnIndex("PICTURE"));
	    			                		sPrice.append(picFileN+sepa);
	    			                		if (Make01 != 9 && picFileN!=null && picFileN.length()>0 && 
	    			                           !picFileN.equalsIgnoreCase(Environment.getExternalStorageDirectory().getAbsolutePath()+"/zenlelio/para/img_additem.png")) {
	    			                            File file = new File(picFileN);
	    			        	                if (file.exists()) {
	    			        	                	if (ji==0 && jk==0) {
	    			        	                		if (zipList.toString().indexOf(picFileN)<0) 
	    			        	                	        zipList.append(picFileN+"，");
	    			        	                	}
	    			        	                }
	    			                        }
	    			                		
	    			                		int gcountry = csExp.getInt(csExp.getColumnIndex("COUNTRY"));
	    			                		int cindex = mCountryIdList.indexOf(gcountry);
	                                  		
	                                  		if (cindex >= 0) { 
		                                	    sPrice.append(mCountryList.get(cindex)+sepa);
	                                  		} 
	                                  		else 
	                                  		    sPrice.append(DBCloud.chkStr(csExp.getString(csExp.getColumnIndex("COUNTRY")))+sepa);
	    			                		
	    			                		sPrice.append(DBCloud.chkStr(csExp.getString(csExp.getColumnIndex("PS")))+sepa);
	    			                		sPrice.append(DBCloud.chkStr(csExp.getString(csExp.getColumnIndex("UNIT1")))+sepa);
	    			                		sPrice.append(DBCloud.chkStr(csExp.getString(csExp.getColumnIndex("UNIT2")))+sepa);
	    			                		sPrice.append(csExp.getString(csExp.getColumnIndex("CREATEDATETIME"))+sepa+"SSSS\r\n");
	    			 	                 }
			                 }
			                 csExp.moveToNext();
		                }
			 // Reached only when rows were found; with no rows nothing is zipped or uploaded.
			 saveZip(sPrice.toString(), zipDetail.toString(), zipList, batch, "1.0", "1.0", 1, -1);
	}
		
    db.close();
    csExp.close();
}
		/**
		 * Reads the first row of qc_default into mDefaultData, including the twelve code-price
		 * settings that getmCode and showBeCode use. An empty table leaves the field null.
		 */
		private void getDefaultData() {
	        SQLiteDatabase sdb = Utilis.getDB(this);
	        if (sdb != null) {
	            Cursor cursor = sdb.rawQuery("select * from qc_default", null);
	            if (cursor != null) {
	                try {
	                    if (cursor.getCount() > 0) {
	                         cursor.moveToFirst();
	                         mDefaultData = new DefaultData();
	                         mDefaultData.nYear = cursor.getInt(cursor.getColumnIndex("YEAR"));
	                         mDefaultData.employ = cursor.getString(cursor.getColumnIndex("EMPLOY"));
	                         mDefaultData.nBarOut = cursor.getInt(cursor.getColumnIndex("BAROUT"));
	                         mDefaultData.nFileOut = cursor.getInt(cursor.getColumnIndex("FILEOUT"));
	                         mDefaultData.nPrintOut = cursor.getInt(cursor.getColumnIndex("PRINTOUT"));
	                         mDefaultData.nCa1 = cursor.getInt(cursor.getColumnIndex("CA1"));
                             mDefaultData.nCa2 = cursor.getInt(cursor.getColumnIndex("CA2"));
	                         mDefaultData.nCa3 = cursor.getInt(cursor.getColumnIndex("CA3"));
	                         mDefaultData.nCb1 = cursor.getInt(cursor.getColumnIndex("CB1"));
	                         mDefaultData.nCb2 = cursor.getInt(cursor.getColumnIndex("CB2"));
	                         mDefaultData.nCb3 = cursor.getInt(cursor.getColumnIndex("CB3"));
	                         mDefaultData.nCc1 = cursor.getInt(cursor.getColumnIndex("CC1"));
	                         mDefaultData.nCc2 = cursor.getInt(cursor.getColumnIndex("CC2"));
	                         mDefaultData.nCc3 = cursor.getInt(cursor.getColumnIndex("CC3"));
	                         mDefaultData.nCd1 = cursor.getInt(cursor.getColumnIndex("CD1"));
	                         mDefaultData.nCd2 = cursor.getInt(cursor.getColumnIndex("CD2"));
	                         mDefaultData.nCd3 = cursor.getInt(cursor.getColumnIndex("CD3")); 
	                     }
	                } catch (Exception e) {
	                    e.printStackTrace();
	                } finally {
	                    cursor.close();
	                } 
	            }
	            sdb.close();
	        }
	    }
		
		/**
		 * Fills the type names and ids in _ID order, clearing both lists first so that positions
		 * in the two lists stay aligned.
		 */
		public void getTypeData(Context context) {
	        if (mTypeList != null)
		        mTypeList.clear();
	        if (mTypeIdList != null)
		        mTypeIdList.clear();
	        
	        SQLiteDatabase dbs = Utilis.getDB(context);
	        Cursor cursor = dbs.rawQuery("select GOODTYPE,_ID from qc_type order by _ID",null);  
	        if (cursor != null) {
	            try {
	                if (cursor.getCount() > 0) {
	                    cursor.moveToFirst();
	                    for (int i = 0; i < cursor.getCount(); i++) { 
	                    	String name = cursor.getString(cursor.getColumnIndex("GOODTYPE"));
	                        int id = cursor.getInt(cursor.getColumnIndex("_ID"));
	                        mTypeList.add(name);
	                        mTypeIdList.add(id);
	                        cursor.moveToNext();
	                    }
	                }
	            } catch (Exception e) {} 
	            finally {
	                cursor.close();
	            }
	        }
	        dbs.close();
	    }

	    /**
	     * Fills the country ids, pictures and names in _ID order, so a position found in
	     * mCountryIdList indexes the name list.
	     */
	    public void getCountryData(Context context) {
	        if (mCountryIcon != null)
	            mCountryIcon.clear();
	        if (mCountryList != null)
	            mCountryList.clear();
    		SQLiteDatabase db = Utilis.getDB(context);
	        Cursor cursor = db.rawQuery("select _ID,NAME,PIC from qc_country order by _ID",null);
	        if (cursor != null) {
	        	try {
	        		if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        for (int i = 0; i < cursor.getCount(); i++) { 
                        	int id = cursor.getInt(cursor.getColumnIndex("_ID"));
                        	String pic = cursor.getString(cursor.getColumnIndex("PIC"));
                        	String name = cursor.getString(cursor.getColumnIndex("NAME"));
                            mCountryIdList.add(id);
                            mCountryIcon.add(pic);
                            mCountryList.add(name);
                            cursor.moveToNext();
                        }
                    }
                } catch (Exception e) {} 
                finally {
	        		cursor.close();
                }
	        }
	        db.close();
	    }
	    
		
	  /**
	   * Shows four code groups, each made of a field, start and length spinner, loaded from
	   * mDefaultData. OK writes the selections back to mDefaultData and to qc_default.
	   */
	  private void showBeCode() {
			AlertDialog.Builder dialogCode=new AlertDialog.Builder(this);
	        View root = getLayoutInflater().inflate(R.layout.dlg_becode, null);
	        
            ArrayAdapter<CharSequence> adapter10 = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, beCode);
            adapter10.setDropDownViewResource(R.layout.sst_simple_dropdown_item);
            Spinner spinner10 = (Spinner) root.findViewById(R.id.trade_10); 
        	spinner10.setAdapter(adapter10);
        	// Spinner positions equal the stored values, so each setting must lie within 0 to 8.
        	spinner10.setSelection(mDefaultData.nCa1);
	        ArrayAdapter<CharSequence> adapter11 = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, beCodeLR);
            adapter11.setDropDownViewResource(R.layout.sst_simple_dropdown_item);
            Spinner spinner11 = (Spinner) root.findViewById(R.id.trade_11); 
        	spinner11.setAdapter(adapter11);
        	spinner11.setSelection(mDefaultData.nCa2);
	        ArrayAdapter<CharSequence> adapter12 = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, beCodeNo);
            adapter12.setDropDownViewResource(R.layout.sst_simple_dropdown_item);
            Spinner spinner12 = (Spinner) root.findViewById(R.id.trade_12); 
        	spinner12.setAdapter(adapter12);
        	spinner12.setSelection(mDefaultData.nCa3);
        	//20
	        ArrayAdapter<CharSequence> adapter20 = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, beCode);
            adapter20.setDropDownViewResource(R.layout.sst_simple_dropdown_item);
            Spinner spinner20 = (Spinner) root.findViewById(R.id.trade_20); 
        	spinner20.setAdapter(adapter20);
        	spinner20.setSelection(mDefaultData.nCb1);
	        ArrayAdapter<CharSequence> adapter21 = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, beCodeLR);
            adapter21.setDropDownViewResource(R.layout.sst_simple_dropdown_item);
            Spinner spinner21 = (Spinner) root.findViewById(R.id.trade_21); 
        	spinner21.setAdapter(adapter21);
        	spinner21.setSelection(mDefaultData.nCb2);
	        ArrayAdapter<CharSequence> adapter22 = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, beCodeNo);
            adapter22.setDropDownViewResource(R.layout.sst_simple_dropdown_item);
            Spinner spinner22 = (Spinner) root.findViewById(R.id.trade_22); 
        	spinner22.setAdapter(adapter22);
        	spinner22.setSelection(mDefaultData.nCb3);
          	//30
	        ArrayAdapter<CharSequence> adapter30 = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, beCode);
            adapter30.setDropDownViewResource(R.layout.sst_simple_dropdown_item);
            Spinner spinner30 = (Spinner) root.findViewById(R.id.trade_30); 
        	spinner30.setAdapter(adapter30);
        	spinner30.setSelection(mDefaultData.nCc1);
	        ArrayAdapter<CharSequence> adapter31 = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, beCodeLR);
            adapter31.setDropDownViewResource(R.layout.sst_simple_dropdown_item);
            Spinner spinner31 = (Spinner) root.findViewById(R.id.trade_31); 
        	spinner31.setAdapter(adapter31);
        	spinner31.setSelection(mDefaultData.nCc2);
	        ArrayAdapter<CharSequence> adapter32 = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, beCodeNo);
            adapter32.setDropDownViewResource(R.layout.sst_simple_dropdown_item);
            Spinner spinner32 = (Spinner) root.findViewById(R.id.trade_32); 
        	spinner32.setAdapter(adapter32);
        	spinner32.setSelection(mDefaultData.nCc3);
          	//40
	        ArrayAdapter<CharSequence> adapter40 = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, beCode);
            adapter40.setDropDownViewResource(R.layout.sst_simple_dropdown_item);
            Spinner spinner40 = (Spinner) root.findViewById(R.id.trade_40); 
        	spinner40.setAdapter(adapter40);
        	spinner40.setSelection(mDefaultData.nCd1);
	        ArrayAdapter<CharSequence> adapter41 = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, beCodeLR);
            adapter41.setDropDownViewResource(R.layout.sst_simple_dropdown_item);
            Spinner spinner41 = (Spinner) root.findViewById(R.id.trade_41); 
        	spinner41.setAdapter(adapter41);
        	spinner41.setSelection(mDefaultData.nCd2);
	        ArrayAdapter<CharSequence> adapter42 = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, beCodeNo);
            adapter42.setDropDownViewResource(R.layout.sst_simple_dropdown_item);
            Spinner spinner42 = (Spinner) root.findViewById(R.id.trade_42); 
        	spinner42.setAdapter(adapter42);
        	spinner42.setSelection(mDefaultData.nCd3);
	        dialogCode.setView(root);
	        dialogCode.setTitle("暗碼設定組合表(1-4)");
	        dialogCode.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Spinner spinner10 = (Spinner) root.findViewById(R.id.trade_10); 
						Spinner spinner11 = (Spinner) root.findViewById(R.id.trade_11);  
						Spinner spinner12 = (Spinner) root.findViewById(R.id.trade_12); 
						Spinner spinner20 = (Spinner) root.findViewById(R.id.trade_20); 
						Spinner spinner21 = (Spinner) root.findViewById(R.id.trade_21); 
						Spinner spinner22 = (Spinner) root.findViewById(R.id.trade_22); 
						Spinner spinner30 = (Spinner) root.findViewById(R.id.trade_30); 
						Spinner spinner31 = (Spinner) root.findViewById(R.id.trade_31); 
						Spinner spinner32 = (Spinner) root.findViewById(R.id.trade_32); 
						Spinner spinner40 = (Spinner) root.findViewById(R.id.trade_40); 
						Spinner spinner41 = (Spinner) root.findViewById(R.id.trade_41); 
						Spinner spinner42 = (Spinner) root.findViewById(R.id.trade_42); 
						mDefaultData.nCa1 = spinner10.getSelectedItemPosition();
						mDefaultData.nCa2 = spinner11.getSelectedItemPosition();
						mDefaultData.nCa3= spinner12.getSelectedItemPosition();
						mDefaultData.nCb1 = spinner20.getSelectedItemPosition();
						mDefaultData.nCb2 = spinner21.getSelectedItemPosition();
						mDefaultData.nCb3= spinner22.getSelectedItemPosition();
						mDefaultData.nCc1 = spinner30.getSelectedItemPosition();
						mDefaultData.nCc2 = spinner31.getSelectedItemPosition();
						mDefaultData.nCc3= spinner32.getSelectedItemPosition();
						mDefaultData.nCd1 = spinner40.getSelectedItemPosition();
						mDefaultData.nCd2 = spinner41.getSelectedItemPosition();
						mDefaultData.nCd3= spinner42.getSelectedItemPosition();
						
						SQLiteDatabase dbc = Utilis.getDB(MakeTransDetail.this);
						Cursor csc = dbc.rawQuery("select * from qc_default", null);
						csc.moveToFirst();
						ContentValues value = new ContentValues();  
						value.put("CA1",mDefaultData.nCa1);
						value.put("CA2",mDefaultData.nCa2);
						value.put("CA3",mDefaultData.nCa3);
						value.put("CB1",mDefaultData.nCb1);
						value.put("CB2",mDefaultData.nCb2);
						value.put("CB3",mDefaultData.nCb3);
						value.put("CC1",mDefaultData.nCc1);
						value.put("CC2",mDefaultData.nCc2);
						value.put("CC3",mDefaultData.nCc3);
						value.put("CD1",mDefaultData.nCd1);
						value.put("CD2",mDefaultData.nCd2);
						value.put("CD3",mDefaultData.nCd3);
						// The empty where clause updates every row of qc_default, not only the
						// first.
						dbc.update("qc_default", value, "", null);   
						csc.close();
						dbc.close();	
				    }
			});
			dialogCode.setNegativeButton("Cancel", new DialogInterface.OnClickListener() { 	
								@Override
								public void onClick(DialogInterface dialog, int which) {
				}
			});
	        dialogCode.show();
		    }
	    
	    //builds the coded price text from up to four (field, start, length) settings
	    private String getmCode(Cursor cursor,int check) {
		    // Builds the coded price from eight values and up to four substring groups read from
		    // mDefaultData. The value list is: P3 padded, P5, P2, P0, SUPPLY, the date as yymmdd,
		    // P4, P1 padded. A group selects value field-1, starting at character start-1 and
		    // taking length characters.
		    StringBuffer sPrice = new StringBuffer(); 
		    String PR3 = "" + cursor.getInt(cursor.getColumnIndex("P3"));
		    // Two or three digits get one leading zero and one digit gets two, so 345 becomes
		    // "0345", 45 becomes "045" and 5 becomes "005".
		    if (PR3.length() == 3 || PR3.length() == 2)
			    PR3 = "0" + PR3;
		    else if (PR3.length() == 1)
			    PR3 = "00" + PR3;
		    String PR1 = "" + cursor.getInt(cursor.getColumnIndex("P1"));
		    if (PR1.length() == 3 || PR1.length() == 2)
			    PR1 = "0" + PR1;
		    else if (PR1.length() == 1)
			    PR1 = "00" + PR1;
		    String dDay = "CREATEDATETIME";
		    // Rows from qitems pass check 1, because they carry the date in FORMDATE instead of
		    // CREATEDATETIME.
		    if (check==1)
		    	dDay = "FORMDATE";
		    // The date part takes characters 2-3, 5-6 and from 8 onward, turning "yyyy-mm-dd" into
		    // "yymmdd". The list is split on commas, so a SUPPLY containing a comma would shift
		    // later values.
		    String dPrice = PR3+","+cursor.getString(cursor.getColumnIndex("P5"))+","+
                    cursor.getString(cursor.getColumnIndex("P2"))+","+
	 	            cursor.getString(cursor.getColumnIndex("P0"))+","+
		            cursor.getString(cursor.getColumnIndex("SUPPLY"))+","+
		            cursor.getString(cursor.getColumnIndex(dDay)).substring(2, 4) + 
				    cursor.getString(cursor.getColumnIndex(dDay)).substring(5, 7) +
				    cursor.getString(cursor.getColumnIndex(dDay)).substring(8)+","+
				    cursor.getString(cursor.getColumnIndex("P4"))+","+PR1;
		    String []arrayW=dPrice.split(",");
		    
		    if (mDefaultData.nCa1 >0 && mDefaultData.nCa2 >0) {
		    	// If the value is shorter than start+length-1, the whole value is used. For
		    	// example, with field 1, start 2 and length 3, "0345" (length 4, not below 4)
		    	// gives substring(1,4) = "345".
		    	if (arrayW[mDefaultData.nCa1-1].length() < mDefaultData.nCa3+mDefaultData.nCa2-1)
			        sPrice.append(arrayW[mDefaultData.nCa1-1]);
		    	else 
			        sPrice.append(arrayW[mDefaultData.nCa1-1].substring(mDefaultData.nCa2-1, mDefaultData.nCa3-1+mDefaultData.nCa2));
		    }
		    if (mDefaultData.nCb1 >0 && mDefaultData.nCb2 >0) {
		    	if (arrayW[mDefaultData.nCb1-1].length() < mDefaultData.nCb3+mDefaultData.nCb2-1)
			        sPrice.append(arrayW[mDefaultData.nCb1-1]);
		    	else
                    sPrice.append(arrayW[mDefaultData.nCb1-1].substring(mDefaultData.nCb2-1, mDefaultData.nCb3-1+mDefaultData.nCb2));
		    }
            if (mDefaultData.nCc1 >0 && mDefaultData.nCc2 >0) {
            	if (arrayW[mDefaultData.nCc1-1].length() < mDefaultData.nCc3+mDefaultData.nCc2-1)
	                sPrice.append(arrayW[mDefaultData.nCc1-1]);
            	else
			        sPrice.append(arrayW[mDefaultData.nCc1-1].substring(mDefaultData.nCc2-1, mDefaultData.nCc3-1+mDefaultData.nCc2));
		    }
            if (mDefaultData.nCd1 >0 && mDefaultData.nCd2 >0) {
            	if (arrayW[mDefaultData.nCd1-1].length() < mDefaultData.nCd3+mDefaultData.nCd2-1)
	                sPrice.append(arrayW[mDefaultData.nCd1-1]);
            	else
			        sPrice.append(arrayW[mDefaultData.nCd1-1].substring(mDefaultData.nCd2-1, mDefaultData.nCd3-1+mDefaultData.nCd2));
		    }
            return sPrice.toString();
	     }
        /**
         * Writes one qdetail row as a semicolon-separated line in a fixed column order ending with
         * the "SSSS" marker. The store code from deptStr is inserted as the ninth field.
         */
        private String makeDetail (Cursor cursorAlbun) {
		     StringBuffer zipDetail = new StringBuffer();
		     String sepa=";";
		     zipDetail.append(cursorAlbun.getString(cursorAlbun.getColumnIndex("TR"))+sepa);
   		     zipDetail.append(cursorAlbun.getString(cursorAlbun.getColumnIndex("MID"))+sepa);
		     zipDetail.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("SUPPLY")))+sepa);
		     zipDetail.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("COUNTRY")))+sepa);
		     zipDetail.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("SOURCENO")))+sepa);
		     zipDetail.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("GOODSNO")))+sepa);
		     zipDetail.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("GOODSTYPE")))+sepa);
		     zipDetail.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("GOODSNAME")))+sepa);
		     zipDetail.append(deptStr[0]+deptStr[1]+sepa);
		     zipDetail.append(DBCloud.chkStr(cursorAlbun.getString(cursorAlbun.getColumnIndex("UNIT2")))+sepa);
		     zipDetail.append(DBCloud.chkStr(cursorAlbun.getString(cursorAlbun.getColumnIndex("UNIT")))+sepa);
		     zipDetail.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("BATCH")))+sepa);
		     zipDetail.append(cursorAlbun.getString(cursorAlbun.getColumnIndex("BILL"))+sepa);
		     zipDetail.append(cursorAlbun.getString(cursorAlbun.getColumnIndex("BILLRATE"))+sepa);
		     zipDetail.append(cursorAlbun.getString(cursorAlbun.getColumnIndex("ADDCOST"))+sepa);
		     zipDetail.append(cursorAlbun.getString(cursorAlbun.getColumnIndex("P0"))+sepa);
		     zipDetail.append(cursorAlbun.getString(cursorAlbun.getColumnIndex("P1"))+sepa);
		     zipDetail.append(cursorAlbun.getString(cursorAlbun.getColumnIndex("P2"))+sepa);
		     zipDetail.append(cursorAlbun.getString(cursorAlbun.getColumnIndex("P3"))+sepa);
		     zipDetail.append(cursorAlbun.getString(cursorAlbun.getColumnIndex("P4"))+sepa);
		     zipDetail.append(cursorAlbun.getString(cursorAlbun.getColumnIndex("P5"))+sepa);
		     zipDetail.append(cursorAlbun.getString(cursorAlbun.getColumnIndex("SEASON"))+sepa);
		     zipDetail.append(DBCloud.chkStr(cursorAlbun.getString(cursorAlbun.getColumnIndex("PS")))+sepa);
	         zipDetail.append(cursorAlbun.getString(cursorAlbun.getColumnIndex("CREATEDATETIME"))+sepa);
		     zipDetail.append(cursorAlbun.getString(cursorAlbun.getColumnIndex("STATE"))+sepa);
		     String picFileN  = cursorAlbun.getString(cursorAlbun.getColumnIndex("PIC"));
 			 zipDetail.append(picFileN+sepa);
             picFileN = cursorAlbun.getString(cursorAlbun.getColumnIndex("PICTURE"));
			 zipDetail.append(picFileN+sepa);
		     zipDetail.append(cursorAlbun.getString(cursorAlbun.getColumnIndex("QUALITY_ID"))+sepa);
		     zipDetail.append(cursorAlbun.getString(cursorAlbun.getColumnIndex("WASH_ID"))+sepa);
		     zipDetail.append(DBCloud.chkStr(cursorAlbun.getString(cursorAlbun.getColumnIndex("COLORNO")))+sepa);
		     zipDetail.append(DBCloud.chkStr(cursorAlbun.getString(cursorAlbun.getColumnIndex("COLOR")))+sepa);
		     zipDetail.append(DBCloud.chkStr(cursorAlbun.getString(cursorAlbun.getColumnIndex("SIZE")))+sepa);
		     zipDetail.append(cursorAlbun.getString(cursorAlbun.getColumnIndex("INLIST"))+sepa);
		     zipDetail.append(cursorAlbun.getString(cursorAlbun.getColumnIndex("IMPO"))+sepa);
		     zipDetail.append(cursorAlbun.getString(cursorAlbun.getColumnIndex("IMPOS"))+sepa);
		     zipDetail.append(cursorAlbun.getString(cursorAlbun.getColumnIndex("OUTPO"))+sepa);
		     zipDetail.append(cursorAlbun.getString(cursorAlbun.getColumnIndex("OUTPOS"))+sepa);
		     zipDetail.append(cursorAlbun.getString(cursorAlbun.getColumnIndex("SPOS"))+sepa);
		     zipDetail.append(cursorAlbun.getString(cursorAlbun.getColumnIndex("SPOSS"))+sepa);
		     zipDetail.append(cursorAlbun.getString(cursorAlbun.getColumnIndex("IM_OUTSTK"))+sepa);
		     zipDetail.append(cursorAlbun.getString(cursorAlbun.getColumnIndex("IM_POSSTK"))+sepa);
		     zipDetail.append(cursorAlbun.getString(cursorAlbun.getColumnIndex("ORD"))+sepa);
		     zipDetail.append(cursorAlbun.getString(cursorAlbun.getColumnIndex("ACCOUNT")));
		     zipDetail.append(sepa+"SSSS\r\n");
		     return zipDetail.toString();
	}
	/**
	 * Builds label jobs and sends them to the printer on the calling thread, showing toasts
	 * directly. makeBarcodeAsync does the same work on the executor. Mode "0" prints one job per
	 * nonzero colour and size cell of a qdetail batch. Any other mode is a QKIND whose qitems
	 * rows, for the given form, are printed.
	 */
	private void makeBarcode(String ID,String search,String sMode) {
		 nCount = 0;
	     String sepa ="\r\n";
	     SQLiteDatabase db = Utilis.getDB(this);
	     StringBuffer sPriceB = new StringBuffer();
	     
	     StringBuffer bufQ = new StringBuffer();  
	     Cursor cursorAlbun;
  	     if (sMode.equalsIgnoreCase("0")) {//labels from the purchase detail
  	    	 bufQ.append("select * from qdetail");
	         bufQ.append(" where BATCH=?");
	         bufQ.append(" order by BATCH , MID");
	         cursorAlbun = db.rawQuery(bufQ.toString(), new String[] { String.valueOf(search) }); 
	         if (cursorAlbun.getCount() > 0) {
	        	cursorAlbun.moveToFirst();
		       for (int i = 0; i < cursorAlbun.getCount(); i++) {
			    	String [] arrayColorNo = (cursorAlbun.getString(cursorAlbun.getColumnIndex("COLORNO"))).split("，");
	    	        String colSS=cursorAlbun.getString(cursorAlbun.getColumnIndex("COLORNO"));
	    	        if (arrayColorNo.length>4)//shorten long lists to the first four and the last
	    	        	colSS = arrayColorNo[0]+","+arrayColorNo[1]+","+arrayColorNo[2]+","+arrayColorNo[3]+"~"+arrayColorNo[arrayColorNo.length-1]; 
	    	        String colorS = cursorAlbun.getString(cursorAlbun.getColumnIndex("COLOR"));
	 	            String [] arrayColor = colorS.split("，");
	 	            String colNaSS=colorS;
	 	            if (arrayColor.length>4)
	 	            	colNaSS = arrayColor[0]+","+arrayColor[1]+"~"+arrayColor[arrayColor.length-1];
	 	            String sizeS = cursorAlbun.getString(cursorAlbun.getColumnIndex("SIZE"));
	 	            String [] arraySize = sizeS.split(",");
	 	            String sizeSS=sizeS;
	 	            if (arraySize.length >4)
	 	            	sizeSS = arraySize[0]+","+arraySize[1]+","+arraySize[2]+","+arraySize[3]+"~"+arraySize[arraySize.length-1];
	 	            String inlistT = cursorAlbun.getString(cursorAlbun.getColumnIndex("INLIST"));
	 	            String [] arrayInlistT = inlistT.split("，");
	 	            int colort = arrayColorNo.length;
	                for (int ji=0; ji<colort; ji++) { 
                        String [] arrayInlistS = arrayInlistT[ji].split(",");
                        for (int jk=0; jk < arrayInlistS.length; jk++) {
                    	    if (Utilis.toInt(arrayInlistS[jk]) > 0) {
                    		    int nUnit = cursorAlbun.getInt(cursorAlbun.getColumnIndex("UNIT"));
                                // A quantity that is an exact multiple of the pack size is printed
                                // in packs. For example, 12 with UNIT 6 gives 2, while 10 stays
                                // 10.
                                if (nUnit>1 && (Utilis.toInt(arrayInlistS[jk])%nUnit)==0)
                                	arrayInlistS[jk] = ""+Utilis.toInt(arrayInlistS[jk])/nUnit;
                                // Each job starts with "^KF" and the format ID. Fields follow,
                                // each ending in CRLF, then "E" and "~P" with the number of
                                // copies.
                                sPriceB.append("^KF"+ID+sepa);
                                sPriceB.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("GOODSNO")))+sepa);
                                sPriceB.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("SOURCENO")))+sepa);
                                sPriceB.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("GOODSNO")))+"-");
                                sPriceB.append(arrayColorNo[ji]+"-");
                                sPriceB.append(arraySize[jk]+sepa);
                                sPriceB.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("GOODSNAME")))+sepa);
                                sPriceB.append(colSS+sepa);
                                sPriceB.append(colNaSS+sepa);
                                sPriceB.append(sizeSS+sepa);
                                sPriceB.append(arrayColorNo[ji]+sepa);
                                sPriceB.append(arrayColor[ji]+sepa);
                                sPriceB.append(arraySize[jk]+sepa);
                                sPriceB.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("SUPPLY")))+sepa);
                                sPriceB.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("BATCH")))+sepa);
                                sPriceB.append(DBCloud.chkStr(cursorAlbun.getString(cursorAlbun.getColumnIndex("P0")))+sepa);
                                sPriceB.append(DBCloud.chkStr(cursorAlbun.getString(cursorAlbun.getColumnIndex("P4")))+sepa);
                                sPriceB.append(DBCloud.chkStr(cursorAlbun.getString(cursorAlbun.getColumnIndex("P5")))+sepa);
                                sPriceB.append(season[cursorAlbun.getInt(cursorAlbun.getColumnIndex("SEASON"))]+sepa);
                                sPriceB.append(DBCloud.chkStr(cursorAlbun.getString(cursorAlbun.getColumnIndex("UNIT")))+sepa);
                                String [] Quality = getQuality(cursorAlbun.getString(cursorAlbun.getColumnIndex("QUALITY_ID")));	
                                // Six quality fields from getQuality are always appended, keeping
                                // the field positions fixed.
                                for (int qi=0; qi<6; qi++)
                                	sPriceB.append(Quality[qi]+sepa);
                                
                                int gcountry = cursorAlbun.getInt(cursorAlbun.getColumnIndex("COUNTRY"));
                                int cindex = mCountryIdList.indexOf(gcountry);
                                if (cindex >= 0) { 
                                	sPriceB.append(DBCloud.chkStrB(mCountryList.get(cindex))+sepa);
                                } 
                                else 
                                	sPriceB.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("COUNTRY")))+sepa);
                                
                                sPriceB.append(DBCloud.chkStrB(getmCode(cursorAlbun,0))+sepa);
                                sPriceB.append(DBCloud.chkStr(cursorAlbun.getString(cursorAlbun.getColumnIndex("UNIT2")))+sepa);
                                sPriceB.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("CREATEDATETIME")))+sepa);
                                sPriceB.append("E"+sepa);
                                int printn = Utilis.toInt(arrayInlistS[jk]);
                                if (nbar >1) {//one label for every nbar pieces, rounded up
                                	// Rounds up to whole labels. For example, 7 pieces with nbar 3
                                	// gives (2+7)/3 = 3.
                                	printn = (nbar -1 + printn) / nbar;
                                }
                                sPriceB.append("~P"+String.valueOf(printn)+sepa); 
                                nCount += printn;
                                // Once more than 30 copies have built up, the jobs are sent, the
                                // method waits five seconds and the buffer is emptied before
                                // continuing.
                                if (nCount > 30) {
                                	try {
                                		outBarcode(sPriceB.toString(),ID);
                                		Toast.makeText(this, sPriceB.toString(), 0).show();
                                		nCount = 0;
                                		Thread.sleep(5000L);
                                		sPriceB.delete(0,sPriceB.toString().length());
                                	} catch (Exception e) {
                                		e.printStackTrace();
                                	}
                                }
                    	    }
                        }
	                }
	                cursorAlbun.moveToNext();
		       }
		       // Any remaining jobs are sent after the last row.
		       if (nCount > 0) {
		    	   try {
		    		   outBarcode(sPriceB.toString(),ID);
		    		   Toast.makeText(this, sPriceB.toString(), 0).show();
		    		   nCount=0;
		    	   } catch (Exception e) {
		    		   e.printStackTrace();
		    	   }
		       }
	         }
  	     }  
	     else {
	    	 String countryKey = "COUNTRY";
		     bufQ.append("select * from qitems");
	         bufQ.append(" where FORMNO=? and QKIND=?");
	         bufQ.append(" order by CREATEDATETIME");
	         cursorAlbun = db.rawQuery(bufQ.toString(), new String[] { String.valueOf(search), sMode }); 
	         if (cursorAlbun != null && cursorAlbun.getCount() > 0) {
        	    cursorAlbun.moveToFirst();
		        for (int i = 0; i < cursorAlbun.getCount(); i++) {
		        	// Only rows with a positive quantity in the kind's UNITx0 column print; for
		        	// example, kind "20" reads UNIT20.
		        	if (Utilis.toInt(cursorAlbun.getString(cursorAlbun.getColumnIndex("UNIT"+sMode.substring(0, 1)+"0"))) > 0) {
		        		sPriceB.append("^KF"+ID+sepa);
		        		// The pack size comes from ORDDATE, where StartImport stored it, with 0
		        		// treated as 1.
		        		int nUnit = cursorAlbun.getInt(cursorAlbun.getColumnIndex("ORDDATE"));
		        		if (nUnit == 0)
		        			nUnit=1;
 	        			sPriceB.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("GOODSNO")))+sepa);
	  	                sPriceB.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("SOURCENO")))+sepa);
	  	                sPriceB.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("GOODSNOS")))+sepa);
	  	                sPriceB.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("GOODSNAME")))+sepa);
	  	                
	                    String colornS = cursorAlbun.getString(cursorAlbun.getColumnIndex("UNIT2"));
	                    String [] arrayColorNo = colornS.split("，");
	                    String colSSShort = colornS;
	                    if (arrayColorNo.length>4)
	                    	colSSShort = arrayColorNo[0]+","+arrayColorNo[1]+","+arrayColorNo[2]+","+arrayColorNo[3]+"~"+arrayColorNo[arrayColorNo.length-1];
	                    String colorS = cursorAlbun.getString(cursorAlbun.getColumnIndex("COLORS"));
	                    String [] arrayColor = colorS.split("，");
	                    String colNaSS=colorS;
	                    if (arrayColor.length>4)
	                    	colNaSS = arrayColor[0]+","+arrayColor[1]+"~"+arrayColor[arrayColor.length-1];
	                    String sizeS = cursorAlbun.getString(cursorAlbun.getColumnIndex("SIZES"));
	                    String [] arraySize = sizeS.split(",");
	                    String sizeSS = sizeS;
	                    if (arraySize.length >4)
	                        sizeSS = arraySize[0]+","+arraySize[1]+","+arraySize[2]+","+arraySize[3]+"~"+arraySize[arraySize.length-1];
	                    
	                    sPriceB.append(colNaSS+sepa);
	                    sPriceB.append(colNaSS+sepa);
	                    sPriceB.append(sizeSS+sepa);
	                    sPriceB.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("COLOR")))+sepa);
	                    sPriceB.append(DBCloud.chkStr(cursorAlbun.getString(cursorAlbun.getColumnIndex("UNIT1")))+sepa);
	                    sPriceB.append(DBCloud.chkStr(cursorAlbun.getString(cursorAlbun.getColumnIndex("SIZE")))+sepa);
	                    sPriceB.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("SUPPLY")))+sepa);
	                    sPriceB.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("BATCH")))+sepa);
	                    sPriceB.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("P0")))+sepa);
	                    sPriceB.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("P4")))+sepa);
	                    sPriceB.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("P5")))+sepa);
	                    sPriceB.append(season[cursorAlbun.getInt(cursorAlbun.getColumnIndex("SEASON"))]+sepa);
	                    sPriceB.append(nUnit+sepa);
	                    
	                    // qitems rows carry no quality id, so quality record "1" is used for every
	                    // label.
	                    String [] Quality = getQuality("1");	
	                    for (int qi=0; qi<6; qi++)
	                    	sPriceB.append(Quality[qi]+sepa);
	                    
	                    sPriceB.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex(countryKey)))+sepa);
	                    sPriceB.append(DBCloud.chkStrB(getmCode(cursorAlbun,1))+sepa);
	                    
	                    sPriceB.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("YEAR")))+sepa);
	                    sPriceB.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("FORMDATE")))+sepa);
	                    sPriceB.append("E"+sepa);
	                    
	                    int printn = cursorAlbun.getInt(cursorAlbun.getColumnIndex("UNIT"+sMode.substring(0, 1)+"0"));
		        		if (nUnit>1 && (printn%nUnit)==0)
                            printn /= nUnit;
	                    if (nbar >1) 
	                    	printn = (nbar -1 + printn) / nbar;
	                    sPriceB.append("~P"+String.valueOf(printn)+sepa); 

		                // In this branch the flush count adds the raw quantity, not the copy
		                // count.
		                nCount += Utilis.toInt(cursorAlbun.getString(cursorAlbun.getColumnIndex("UNIT"+sMode.substring(0, 1)+"0")));
		                if (nCount > 30) {
	                    	try {
	                        	outBarcode(sPriceB.toString(),ID);
	                        	Toast.makeText(this, sPriceB.toString(), 0).show();
	                            sPriceB.delete(0,sPriceB.toString().length());
	    	                    nCount = 0;
	    	                    Thread.sleep(5000L);
	                        } catch (Exception e) {
	                        	e.printStackTrace();
	                        }
	                    }
	       	        }
	                cursorAlbun.moveToNext();
		        }
	            if (nCount > 0) {
	       	        try {
	       		        outBarcode(sPriceB.toString(),ID);
	       		        Toast.makeText(this, sPriceB.toString(), 0).show();
		                sPriceB.delete(0,sPriceB.toString().length());
		                nCount = 0;
	                } catch (Exception e) {
	       		        e.printStackTrace();
	       	        }
	        	}
	        }
	     }
	     db.close();
	     cursorAlbun.close();
	}
	/**
	 * Runs the same label building as makeBarcode as a single queued job on the executor. Toasts
	 * are posted to the main thread through handler, because this code runs on the executor
	 * thread.
	 */
	private void makeBarcodeAsync(String ID,String search,String sMode) {
		executor.execute(()->{
			 nCount = 0;
		     String sepa ="\r\n";
		     SQLiteDatabase db = Utilis.getDB(this);
		     StringBuffer sPriceB = new StringBuffer();
		     
		     StringBuffer bufQ = new StringBuffer();  
		     Cursor cursorAlbun;
	  	     // Mode "0" builds one job per nonzero colour and size cell of the qdetail batch, as
	  	     // in makeBarcode.
	  	     if (sMode.equalsIgnoreCase("0")) {//labels from the purchase detail
	  	    	 bufQ.append("select * from qdetail");
		         bufQ.append(" where BATCH=?");
		         bufQ.append(" order by BATCH , MID");
		         cursorAlbun = db.rawQuery(bufQ.toString(), new String[] { String.valueOf(search) }); 
		         if (cursorAlbun.getCount() > 0) {
		        	cursorAlbun.moveToFirst();
			       for (int i = 0; i < cursorAlbun.getCount(); i++) {
				    	String [] arrayColorNo = (cursorAlbun.getString(cursorAlbun.getColumnIndex("COLORNO"))).split("，");
		    	        String colSS=cursorAlbun.getString(cursorAlbun.getColumnIndex("COLORNO"));
		    	        // Colour numbers and sizes keep the first four and the last around "~";
		    	        // colour names keep the first two and the last.
		    	        if (arrayColorNo.length>4)//shorten long lists to the first four and the last
		    	        	colSS = arrayColorNo[0]+","+arrayColorNo[1]+","+arrayColorNo[2]+","+arrayColorNo[3]+"~"+arrayColorNo[arrayColorNo.length-1]; 
		    	        String colorS = cursorAlbun.getString(cursorAlbun.getColumnIndex("COLOR"));
		 	            String [] arrayColor = colorS.split("，");
		 	            String colNaSS=colorS;
		 	            if (arrayColor.length>4)
		 	            	colNaSS = arrayColor[0]+","+arrayColor[1]+"~"+arrayColor[arrayColor.length-1];
		 	            String sizeS = cursorAlbun.getString(cursorAlbun.getColumnIndex("SIZE"));
		 	            String [] arraySize = sizeS.split(",");
		 	            String sizeSS=sizeS;
		 	            if (arraySize.length >4)
		 	            	sizeSS = arraySize[0]+","+arraySize[1]+","+arraySize[2]+","+arraySize[3]+"~"+arraySize[arraySize.length-1];
		 	            String inlistT = cursorAlbun.getString(cursorAlbun.getColumnIndex("INLIST"));
		 	            String [] arrayInlistT = inlistT.split("，");
		 	            int colort = arrayColorNo.length;
		                for (int ji=0; ji<colort; ji++) { 
	                        String [] arrayInlistS = arrayInlistT[ji].split(",");
	                        for (int jk=0; jk < arrayInlistS.length; jk++) {
	                    	    if (Utilis.toInt(arrayInlistS[jk]) > 0) {
	                    		    int nUnit = cursorAlbun.getInt(cursorAlbun.getColumnIndex("UNIT"));
	                                // A quantity that is an exact multiple of the pack size is
	                                // printed in packs, for example 12 with UNIT 6 prints 2.
	                                if (nUnit>1 && (Utilis.toInt(arrayInlistS[jk])%nUnit)==0)
	                                	arrayInlistS[jk] = ""+Utilis.toInt(arrayInlistS[jk])/nUnit;
	                                sPriceB.append("^KF"+ID+sepa);
	                                sPriceB.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("GOODSNO")))+sepa);
	                                sPriceB.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("SOURCENO")))+sepa);
	                                sPriceB.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("GOODSNO")))+"-");
	                                sPriceB.append(arrayColorNo[ji]+"-");
	                                sPriceB.append(arraySize[jk]+sepa);
	                                sPriceB.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("GOODSNAME")))+sepa);
	                                sPriceB.append(colSS+sepa);
	                                sPriceB.append(colNaSS+sepa);
	                                sPriceB.append(sizeSS+sepa);
	                                sPriceB.append(arrayColorNo[ji]+sepa);
	                                sPriceB.append(arrayColor[ji]+sepa);
	                                sPriceB.append(arraySize[jk]+sepa);
	                                sPriceB.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("SUPPLY")))+sepa);
	                                sPriceB.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("BATCH")))+sepa);
	                                sPriceB.append(DBCloud.chkStr(cursorAlbun.getString(cursorAlbun.getColumnIndex("P0")))+sepa);
	                                sPriceB.append(DBCloud.chkStr(cursorAlbun.getString(cursorAlbun.getColumnIndex("P4")))+sepa);
	                                sPriceB.append(DBCloud.chkStr(cursorAlbun.getString(cursorAlbun.getColumnIndex("P5")))+sepa);
	                                sPriceB.append(season[cursorAlbun.getInt(cursorAlbun.getColumnIndex("SEASON"))]+sepa);
	                                sPriceB.append(DBCloud.chkStr(cursorAlbun.getString(cursorAlbun.getColumnIndex("UNIT")))+sepa);
	                                String [] Quality = getQuality(cursorAlbun.getString(cursorAlbun.getColumnIndex("QUALITY_ID")));	
	                                for (int qi=0; qi<6; qi++)
	                                	sPriceB.append(Quality[qi]+sepa);
	                                
	                                int gcountry = cursorAlbun.getInt(cursorAlbun.getColumnIndex("COUNTRY"));
	                                int cindex = mCountryIdList.indexOf(gcountry);
	                                if (cindex >= 0) { 
	                                	sPriceB.append(DBCloud.chkStrB(mCountryList.get(cindex))+sepa);
	                                } 
	                                else 
	                                	sPriceB.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("COUNTRY")))+sepa);
	                                
	                                sPriceB.append(DBCloud.chkStrB(getmCode(cursorAlbun,0))+sepa);
	                                sPriceB.append(DBCloud.chkStr(cursorAlbun.getString(cursorAlbun.getColumnIndex("UNIT2")))+sepa);
	                                sPriceB.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("CREATEDATETIME")))+sepa);
	                                sPriceB.append("E"+sepa);
	                                // Copies are rounded up to whole labels of nbar pieces, for
	                                // example 7 pieces with nbar 3 give 3.
	                                int printn = Utilis.toInt(arrayInlistS[jk]);
	                                if (nbar >1) {//one label for every nbar pieces, rounded up
	                                	printn = (nbar -1 + printn) / nbar;
	                                }
	                                sPriceB.append("~P"+String.valueOf(printn)+sepa); 
	                                nCount += printn;
	                                // Sends the jobs once more than 30 copies have built up, then
	                                // pauses five seconds before clearing and continuing.
	                                if (nCount > 30) {
	                                	try {
	                                		outBarcode(sPriceB.toString(),ID);
	                                		handler.post(()->{
	                                			Toast.makeText(this, sPriceB.toString(), 0).show();
	                                		});
	                                		nCount = 0;
	                                		Thread.sleep(5000L);
	                                		sPriceB.delete(0,sPriceB.toString().length());
	                                	} catch (Exception e) {
	                                		e.printStackTrace();
	                                	}
	                                }
	                    	    }
	                        }
		                }
		                cursorAlbun.moveToNext();
			       }
			       // Sends whatever is left after the last row.
			       if (nCount > 0) {
			    	   try {
			    		   outBarcode(sPriceB.toString(),ID);
			    		   handler.post(()->{
			    			   Toast.makeText(this, sPriceB.toString(), 0).show();
			    		   });
			    		   nCount=0;
			    	   } catch (Exception e) {
			    		   e.printStackTrace();
			    	   }
			       }
		         }
	  	     }  
		     else {
		    	 String countryKey = "COUNTRY";
			     bufQ.append("select * from qitems");
		         bufQ.append(" where FORMNO=? and QKIND=?");
		         bufQ.append(" order by CREATEDATETIME");
		         cursorAlbun = db.rawQuery(bufQ.toString(), new String[] { String.valueOf(search), sMode }); 
		         if (cursorAlbun != null && cursorAlbun.getCount() > 0) {
	        	    cursorAlbun.moveToFirst();
			        for (int i = 0; i < cursorAlbun.getCount(); i++) {
			        	// Only rows with a positive quantity in the kind's UNITx0 column are
			        	// printed.
			        	if (Utilis.toInt(cursorAlbun.getString(cursorAlbun.getColumnIndex("UNIT"+sMode.substring(0, 1)+"0"))) > 0) {
			        		sPriceB.append("^KF"+ID+sepa);
			        		// The pack size is read from ORDDATE, where StartImport stores it,
			        		// with 0 treated as 1.
			        		int nUnit = cursorAlbun.getInt(cursorAlbun.getColumnIndex("ORDDATE"));
			        		if (nUnit == 0)
			        			nUnit=1;
	 	        			sPriceB.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("GOODSNO")))+sepa);
		  	                sPriceB.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("SOURCENO")))+sepa);
		  	                sPriceB.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("GOODSNOS")))+sepa);
		  	                sPriceB.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("GOODSNAME")))+sepa);
		  	                
		                    String colornS = cursorAlbun.getString(cursorAlbun.getColumnIndex("UNIT2"));
		                    String [] arrayColorNo = colornS.split("，");
		                    String colSSShort = colornS;
		                    if (arrayColorNo.length>4)
		                    	colSSShort = arrayColorNo[0]+","+arrayColorNo[1]+","+arrayColorNo[2]+","+arrayColorNo[3]+"~"+arrayColorNo[arrayColorNo.length-1];
		                    String colorS = cursorAlbun.getString(cursorAlbun.getColumnIndex("COLORS"));
		                    String [] arrayColor = colorS.split("，");
		                    String colNaSS=colorS;
		                    if (arrayColor.length>4)
		                    	colNaSS = arrayColor[0]+","+arrayColor[1]+"~"+arrayColor[arrayColor.length-1];
		                    String sizeS = cursorAlbun.getString(cursorAlbun.getColumnIndex("SIZES"));
		                    String [] arraySize = sizeS.split(",");
		                    String sizeSS = sizeS;
		                    if (arraySize.length >4)
		                        sizeSS = arraySize[0]+","+arraySize[1]+","+arraySize[2]+","+arraySize[3]+"~"+arraySize[arraySize.length-1];
		                    
		                    sPriceB.append(colNaSS+sepa);
		                    sPriceB.append(colNaSS+sepa);
		                    sPriceB.append(sizeSS+sepa);
		                    sPriceB.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("COLOR")))+sepa);
		                    sPriceB.append(DBCloud.chkStr(cursorAlbun.getString(cursorAlbun.getColumnIndex("UNIT1")))+sepa);
		                    sPriceB.append(DBCloud.chkStr(cursorAlbun.getString(cursorAlbun.getColumnIndex("SIZE")))+sepa);
		                    sPriceB.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("SUPPLY")))+sepa);
		                    sPriceB.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("BATCH")))+sepa);
		                    sPriceB.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("P0")))+sepa);
		                    sPriceB.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("P4")))+sepa);
		                    sPriceB.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("P5")))+sepa);
		                    sPriceB.append(season[cursorAlbun.getInt(cursorAlbun.getColumnIndex("SEASON"))]+sepa);
		                    sPriceB.append(nUnit+sepa);
		                    
		                    String [] Quality = getQuality("1");	
		                    for (int qi=0; qi<6; qi++)
		                    	sPriceB.append(Quality[qi]+sepa);
		                    
		                    sPriceB.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex(countryKey)))+sepa);
		                    sPriceB.append(DBCloud.chkStrB(getmCode(cursorAlbun,1))+sepa);
		                    
		                    sPriceB.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("YEAR")))+sepa);
		                    sPriceB.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("FORMDATE")))+sepa);
		                    sPriceB.append("E"+sepa);
		                    
		                    // Converts to packs when the quantity is an exact multiple of the pack
		                    // size, then rounds up to labels of nbar pieces.
		                    int printn = cursorAlbun.getInt(cursorAlbun.getColumnIndex("UNIT"+sMode.substring(0, 1)+"0"));
			        		if (nUnit>1 && (printn%nUnit)==0)
	                            printn /= nUnit;
		                    if (nbar >1) 
		                    	printn = (nbar -1 + printn) / nbar;
		                    sPriceB.append("~P"+String.valueOf(printn)+sepa); 

			                // As in makeBarcode, the flush count here adds the raw quantity.
			                nCount += Utilis.toInt(cursorAlbun.getString(cursorAlbun.getColumnIndex("UNIT"+sMode.substring(0, 1)+"0")));
			                if (nCount > 30) {
		                    	try {
		                        	outBarcode(sPriceB.toString(),ID);
		                        	handler.post(()->{
				                    Toast.makeText(this, sPriceB.toString(), 0).show();
		                        	});
		                            sPriceB.delete(0,sPriceB.toString().length());
		    	                    nCount = 0;
		    	                    Thread.sleep(5000L);
		                        } catch (Exception e) {
		                        	e.printStackTrace();
		                        }
		                    }
		       	        }
		                cursorAlbun.moveToNext();
			        }
		            if (nCount > 0) {
		       	        try {
		       		        outBarcode(sPriceB.toString(),ID);
		       		        handler.post(()->{
				                 Toast.makeText(this, sPriceB.toString(), 0).show();
			                });
			                sPriceB.delete(0,sPriceB.toString().length());
			                nCount = 0;
		                } catch (Exception e) {
		       		        e.printStackTrace();
		       	        }
		        	}
		        }
		     }
		     db.close();
		     cursorAlbun.close();		
	     });
	}
	
	/**
	 * Opens a TCP connection to the label printer with a five-second connect timeout, sends the
	 * text as Big5 bytes and reports the outcome by toast through handler. It returns true only
	 * after the write and flush complete.
	 */
	private boolean outBarcode (String sendText, String nmode) {
		boolean Succed = false;
		String address = barStr[1];
		int port = Utilis.toInt(barStr[2]);
		// Format "4" sends to the address and port in the DEV setting, fields 5 and 6, instead of
		// the barStr printer.
		if (nmode.equalsIgnoreCase("4")) { //mode 4 uses the device address from the settings
			address = Utilis.getIni(this, "SYS","DEV",5);
		    port = Utilis.toInt(Utilis.getIni(this, "SYS","DEV",6));
		}
		Socket socket = new Socket();  
	    try {   
	    	InetAddress serverAddr = InetAddress.getByName(address);
	    	SocketAddress sc_add = new InetSocketAddress(serverAddr, port);
           	socket.connect(sc_add,5000);           
	        DataOutputStream out =new DataOutputStream(socket.getOutputStream());
            // The text is decoded through the default charset and then encoded as Big5 for the
            // printer. Characters that Big5 cannot hold are written as the charset's replacement
            // byte.
            byte[] data = new String(sendText.getBytes("UTF8")).getBytes("BIG5");
            // Waits half a second before and after the write.
            SystemClock.sleep(500);
            out.write(data,0,data.length);
            SystemClock.sleep(500);
            out.flush();
            handler.post(()->{
	            Toast.makeText(this, "已成功傳送資訊到條碼機!!", Toast.LENGTH_LONG).show();
            });
	        Succed = true;
	    }
        catch (UnknownHostException e) {
        	handler.post(()->{
		        Toast.makeText(this, "連線失敗!!", Toast.LENGTH_LONG).show();
        	});
	    } 
       catch (SocketException e3) {
    	   handler.post(()->{
		        Toast.makeText(this, "Socket 連結失敗!!", Toast.LENGTH_LONG).show();
		   });
	    } 
       catch (IOException e2) {
           handler.post(()->{
	    	    Toast.makeText(this, "InetAddress物件建立失敗!!", Toast.LENGTH_LONG).show();
	       });
	    }
       finally {
		   // The socket is closed whether or not the send succeeded.
		   try {
			    socket.close();
			    
		   } catch (IOException e2) {
			    handler.post(()->{
			    	 Toast.makeText(this, "socket關閉失敗", Toast.LENGTH_LONG).show();
			    });
			    e2.printStackTrace();
		    }
	    }
 
	    return Succed;
    }
	/**
	 * Returns six strings from the qc_quality row with the given _ID, taken from the columns at
	 * positions 1 to 6. Empty values become a single space, and filled values at odd positions get
	 * "%" appended. With no matching row, all six stay a single space.
	 */
	private String[] getQuality (String ID) {
		String[] quality = {" ", " ", " ", " ", " ", " "};
		SQLiteDatabase db = Utilis.getDB(this);
		String SQLask = "select * from qc_quality where _ID=?";
		Cursor cs = db.rawQuery(SQLask, new String[] { String.valueOf(ID) });
		if (cs.getCount() > 0) {
			cs.moveToFirst();
			for (int i=0; i<6; i++) {
				if (cs.getString(i+1)==null || cs.getString(i+1).length()==0) {
					quality[i]=" ";
				}
				else {
					if (i%2==1) 
			            quality[i]=cs.getString(i+1)+"%";
					else 
			            quality[i]=cs.getString(i+1);
				}
			}
		}
		db.close();
		cs.close();
		return quality;
	}
	
	/**
	 * Writes the price text, the detail text and a tracking list to files, zips them together with
	 * the listed pictures, then either uploads the zip by FTP (count 1, tmode -1) or offers it by
	 * mail. Files are named "transs" unless tmode is 0, which uses "trans". A qdept row per zip
	 * name records its sent state in TRADTYPE.
	 */
	private void saveZip(String sPrice,String zipDetail, StringBuffer zipList,String iUser,String iMin,String iMax, int count,int tmode) {
        SQLiteDatabase db = Utilis.getDB(this);
	    Cursor csDept= null;
	    StringBuffer qdeptTxt = new StringBuffer();
		File myFile = null;
		String batchFile = null,DetailFile = null,zipFileN = null,IsZipOK = null, qdeptN = null;
		String [] Recv = new String[1];
	    String [] Recvcc = new String[1];
		if (tmode<2) {
			batchFile = myImportPath +File.separator +"zenlelio_transs_"+batch+".csv";
		    zipFileN = myImportPath +File.separator +"zenlelio_transs_"+batch+".zip";
		    qdeptN="zenlelio_transs_"+batch+".zip";
		    if (tmode==0) {
		    	batchFile = myImportPath +File.separator +"zenlelio_trans_"+batch+".csv"; 
		        zipFileN = myImportPath +File.separator +"zenlelio_trans_"+batch+".zip";
		        qdeptN="zenlelio_trans_"+batch+".zip";
		    }
	    
		    // A zip name already tracked is reset to TRADTYPE '0'. Otherwise a new row is
		    // inserted, with iMin and iMax written into the SQL as literal numbers.
		    Cursor fdept = db.rawQuery("select _ID from qdept where DEPTNAME=?", new String[] { qdeptN });
	        if (fdept.getCount()>0) {
	            fdept.moveToFirst();
	            db.execSQL(" update qdept set TRADTYPE='0' where _ID=?", new Object[] { String.valueOf(fdept.getString(0)) });	
	        }
	        else
	            db.execSQL("insert into qdept values ("+null+",?,?,'0',"+iMin+" ,"+iMax+")", new Object[] { String.valueOf(iUser), qdeptN });
			IsZipOK = myImportPath +File.separator +"tr_"+deptStr[5]+".txt";
			DetailFile = myImportPath +File.separator +"zenlelio_detail_"+batch+".csv";
			
		    // The tracking file lists up to 50 tracked export names, in descending name order,
		    // with their TRADTYPE.
		    csDept= db.rawQuery("select * from qdept where DEPTNAME like '%trans%' order by DEPTNAME  desc limit 50", null);
		
			if (csDept.getCount() > 0) {
			   csDept.moveToFirst();
			   for (int i = 0; i < csDept.getCount(); i++) {
				   qdeptTxt.append(csDept.getString(csDept.getColumnIndex("DEPTNAME"))+";"+ 
						           csDept.getString(csDept.getColumnIndex("TRADTYPE"))+"\r\n");

				   csDept.moveToNext();
			   }
			}
		    Recv[0] = dataSend[1];
		    Recvcc[0] = dataSend[2];
	    }
        myFile = new File(batchFile);
	    File myFile1 = new File(DetailFile);
	    File myFile2 = new File(IsZipOK);
	    try {
	    	BufferedWriter bw = new BufferedWriter(new FileWriter(myFile));
		    if (sPrice!=null && sPrice.length()>0)	
		        bw.write(sPrice);	
		    bw.close();
		    BufferedWriter bw1 = new BufferedWriter(new FileWriter(myFile1));
		    if (zipDetail!=null && zipDetail.length()>0)	
		    	 bw1.write(zipDetail);	
		    bw1.close();
		        
		    BufferedWriter bw2 = new BufferedWriter(new FileWriter(myFile2));
		    if (qdeptTxt.toString()!=null && qdeptTxt.toString().length()>0)	
		    	bw2.write(qdeptTxt.toString());	
		    bw2.close();
		        
		    // Entries already in zipList each end in a full-width comma, so the tracking file
		    // joins the list cleanly. It comes first when no pictures were listed.
		    zipList.append(IsZipOK);
		    if (sPrice.length()>0)
	            zipList.append("，"+batchFile);
		    if (zipDetail.length()>0)
	            zipList.append("，"+DetailFile);

		    // The list is split on full-width commas into the paths handed to Utilis.toZipF.
		    String [] arrayZipF=zipList.toString().split("，");
			Utilis.toZipF(this, arrayZipF, zipFileN);
	    } catch (IOException e1) {
		  	 e1.printStackTrace();
		}
		
		if (count==1) {
			if (tmode == -1) {
				// The server path is the local zip path with its folder prefix under external
				// storage replaced by a single slash.
				String serverFile = zipFileN.replace(Environment.getExternalStorageDirectory().getAbsolutePath()+"/zenlelio/", "/");
				File localFile = new File(zipFileN);
				DBCloud.ftpUpdateFile (MakeTransDetail.this,aIP, 21, aFtp, aPswd, serverFile, localFile, success -> {
					if (success) {
						Log.i("DOWNLOAD", "上傳成功");
						if (Utilis.haveInternet(MakeTransDetail.this) && of_line!=0) {
							
							StringBuffer bfstr = new StringBuffer();
							StringBuffer bfstrF = new StringBuffer();
							
							// Values and field names are built as two parallel semicolon lists:
							// UID, BATCH, QYEARS, QEMP, AIP, QDEPT. QEMP is the goods number for a
							// single-goods export and the store code otherwise.
							bfstr.append(aBase).append(";");
							bfstrF.append("UID").append(";");
							bfstr.append(batch).append(";");
							bfstrF.append("BATCH").append(";");
							bfstr.append(Utilis.getIni(this, "SYS", "YEAR", 1)+Utilis.getIni(this, "SYS", "YEAR", 2)).append(";");
							bfstrF.append("QYEARS").append(";");
							if (Make01==1)
								bfstr.append(mUser).append(";");
							else
								bfstr.append(deptStr[0]+deptStr[1]).append(";");
							bfstrF.append("QEMP").append(";");
							
							bfstr.append(aIP).append(";");
							bfstrF.append("AIP").append(";");
							bfstr.append(deptStr[0]+deptStr[1]);
							bfstrF.append("QDEPT");
												
							// The post runs on its own thread; DBCloud.aa1_aa0_qfact is called
							// right after it starts.
							Thread t = new Thread(new DBCloud.sendPostRunnableQC(MakeTransDetail.this,bfstr.toString(),bfstrF.toString(),10));
							t.start();
							
							DBCloud.aa1_aa0_qfact(MakeTransDetail.this);
						}
					} else {
						Log.i("DOWNLOAD", "上傳失敗");
					}
				} );
			}
			else {
			    try {
		            Intent send = new Intent(Intent.ACTION_SEND);
			        File pFile = new File(zipFileN);
			        Uri U = FileProvider.getUriForFile(MakeTransDetail.this, MakeTransDetail.this.getApplicationContext().getPackageName() + ".provider", pFile);
				    // Recipients come from dataSend[1], read into Recv above.
				    send.putExtra(Intent.EXTRA_EMAIL, Recv);
			        send.putExtra(Intent.EXTRA_SUBJECT,"ZenleLioPos銷售王,遠端傳送資料壓縮檔!正在傳送中.........");
			        send.putExtra(Intent.EXTRA_TEXT, "(下載)收到壓縮檔後,請一定要即時完成匯入資料的工作"+"\n\n留言:");
				    		                
				    send.putExtra(Intent.EXTRA_STREAM, U);
				    send.setType("message/rfc822");
				    startActivity(Intent.createChooser(send, getResources().getString(R.string.app_name)+"!訊息傳送中心"));	
			        Toast.makeText(this, batchFile+"已完成傳送的程序!", Toast.LENGTH_SHORT).show();
			        // The tracking row is marked TRADTYPE '1' as soon as the chooser has been
			        // started.
			        db.execSQL("update qdept set TRADTYPE='1' where DEPTNAME=?", new Object[] { String.valueOf(qdeptN) });	
			    } catch (Exception e1) {
			       e1.printStackTrace();
				}
		    }
		}		
	    db.close();
	    csDept.close();
	    // The two CSV files are deleted once their contents are in the zip; the zip and the
	    // tracking file remain.
	    Utilis.DeleteFile(batchFile);
	    Utilis.DeleteFile(DetailFile);
	}
}
