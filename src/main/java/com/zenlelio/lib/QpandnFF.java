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
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import com.zenlelio.format.IDialog;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ScrollView;
import android.widget.TextView;
import com.zenlelio.main.AccountList;
import com.zenlelio.main.QCustff;
import android.content.Context;
import com.zenlelio.adapter.TableAdapter;
import android.content.ContentValues;
import android.view.LayoutInflater;
import com.zenlelio.format.IDateDialog;
import java.util.Calendar;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import java.text.DecimalFormat;

/**
 * Stock-count screen: the picked customer or vendor becomes the target of a new count sheet, after
 * a check that it has no open sheet.
 *
 * Stock-count screen. nCondition is the mode: 0 idle, 1 entering a new sheet's header, 2 sheet
 * list, 3 counting. nDept selects the sheet kind: 0 warehouse, 1 by user or department, 2 by
 * supplier.
 *
 * Activity whose table rows read their cell texts from mCountRow and mCountCell, which must be
 * filled before a TableRowView is built.
 */
public class QpandnFF extends Activity {

	 /**
	  * Screen size in pixels, read once in onCreate; disPlayTable splits Wwidth into cell widths
	  * and tableHeight is derived from Wheight.
	  */
	 int  Wwidth;
	 int  Wheight;
	 /**
	  * List row last tapped or long-pressed. The menu callbacks, Clickable, ClickableLong and
	  * zeroPin copy its picture, name and price labels when they rebuild the row at index
	  * locations, so it must describe the goods shown in the grid.
	  */
	 RepData datas;
	/**
	 * Nine department strings filled in onCreate from the SYS/DEPT ini entry. Index 5 acts as the
	 * warehouse code (DEPTNO of posted forms and mWho of warehouse counts), indexes 0 and 1 start
	 * every form number, and nPart becomes 1 when indexes 0 and 5 differ.
	 */
	private static final String[] deptStr  = new String[] {"","","","","","","","",""};
	      /**
	       * Display lines of the location picker built by btn_savein, one per PNDNDD group, split
	       * back out of an "@@"-joined buffer.
	       */
	      String[] Pndnddlist;
	//=================================================
	 /**
	  * One list row. iFormdate holds a user id in the group view and a goods number in the detail
	  * view, and iName holds the "~"-joined range that is split into Ldate and Ddate.
	  *
	  * Display row for the list. catched stores the goods number in iFormdate and matches on it,
	  * and puts the count labels in iImpo, iMoney and iCompany.
	  *
	  * Row passed into SaveinQQ. Only iName is read there, and its second "~" part is the form
	  * date. As a non-static inner class, it needs an enclosing QpandnFF instance.
	  */
	 public class RepData {
		public int iSort;
		public String iName;
		public String iCompany;
		public String iPic;
		/**
		 * Holds "USER/USERNAME" in the sheet list and the location (PNDNDD or mLocDD) in the goods
		 * list; ReportAdapter marks the row when it is non-empty.
		 */
		public String iGoods;
		public String iNumber;
		public String iFormdate;
		public String iCountry;
		/**
		 * iImpo, iMoney, iCompany, iCountry and iNumber are finished label strings, not numbers;
		 * the posting menu searches iMoney for the pending prefix.
		 */
		public String iImpo;
		public String iUnit2;
		public String iMoney;
	}
	 /**
	  * Total buttons written only by reCountBG: in, out, sales and expected stock, each as a
	  * quantity (n) and an amount (m).
	  */
	 Button  mBTain,mBTaim,mBTaadn,mBTaadm,mBTastn,mBTastm,mBTastkn, mBTastkm;
	 EditText pInput;
	/**
	 * Backs mListView. Its mList is cleared and refilled by getGroupData and getDetailData, and
	 * edited in place at index locations by the counting paths.
	 */
	ReportAdapter mAdapter = null;
	/**
	 * Goods number, name and picture of the goods being built or counted. Sheet creation sets them
	 * per goods group before bufSave; catched, searched and Clickable use goodO for lookups.
	 * aExtWord is an extra SQL condition that getDetailData appends, set by the location picker.
	 */
	String  goodO="",goodOName="",goodOPic="",aExtWord="";
	//
	private int mRestoreChoice = 0;
	/**
	 * Column divisor for disPlayTable cell widths, set in onCreate from the screen width.
	 */
	int tabless=8;
	/**
	 * nPart 1 blocks warehouse counts and limits targets. nSuccess is 1 after a target lookup
	 * found no open sheet. nCompares is the last date comparison; sheet creation needs it below 0,
	 * and it starts at 1 so a date has to be accepted first.
	 */
	int  nPart=0,nDept=1,nSuccess=0,nCompares=1;
	/**
	 * nTradetype picks the price column, 1 to 6, with 0 raised to 1 wherever it is set. nPandnK is
	 * stored as PNDNCKIND, nKind selects the getDetailData filter, and locations is the list index
	 * being edited.
	 */
	int  nTradetype=5,nPandnK=0,nKind=1,locations=0;
	/**
	 * Selects the panel set in setCondition, 0 to 3.
	 *
	 * Indexes mState and sKind. 2 means posted, and it hides the scan input in setCondition.
	 */
	int  nDiscount=100,nID=0,nCondition=0,nState=0;
	/**
	 * Title suffixes indexed by nState; index 1 is empty.
	 */
	String  [] mState= { "(尚未入帳)","", "(已經過帳)"};
	/**
	 * chkIn is set to 1 by bufAdd once the current movement row has been merged or appended. findP
	 * is 1 when the goods already has an item row in the new sheet, so bufSave updates instead of
	 * inserting. nPrice is the per-goods price used by bufSave.
	 */
	int chkIn=0,findP=0,nPrice=0; 
	/**
	 * Running per-goods totals. bufAdd accumulates nAstk (expected stock), nAimn (in), nAstn
	 * (sales) and nAadn (out), and bufSave writes them. searched reuses nAstk and nAadn for the
	 * row it touches and sets nAdefn. They must be reset to 0 before each new goods.
	 */
	int nAcost=0,nAstk=0,nAimn=0,nAstn=0,nAadn=0,nLstk=0,nAdefn=0;
	/**
	 * Difference amount left by the last searched or zeroPin step.
	 */
	double nAdefm=0.00;
	/**
	 * nPin is the pending count after the last searched call. cLstkn and cLstkm are the previous
	 * sheet's counted totals from getSuccess, which reCountBG adds to the stock buttons. tLastStkn
	 * carries the previous header's APANN into the new header's LASTSTKN.
	 */
	int nPin=0,cLstkn=0,cLstkm=0,tLastStkn=0; 
	/**
	 * Previous header's counted amount, written as LASTSTKM of the new header.
	 */
	double tLastStkm=0.00;
	ListView mListView = null;
	//===========================
	private ArrayList<String> mCountryList= new ArrayList<String>();
	private ArrayList<Integer> mCountryIdList = new ArrayList<Integer>(); 
	private ArrayList<String> mTypeList= new ArrayList<String>();
	private ArrayList<Integer> mTypeIdList = new ArrayList<Integer>(); 
	/**
	 * Column titles for disPlayTable, rebuilt on every call.
	 */
	LinkedList<String> mSizeLink=new LinkedList<String>();
	LinkedList<String> mColorLink = new LinkedList<String>();  
	/**
	 * mLayoutRoot holds the colour/size grid and is visible only in the counting panel.
	 */
	private LinearLayout  lTableView=null;
	private LinearLayout  mLayoutRoot=null; 
	HashMap<Integer, Integer> mCountRow = new HashMap<Integer, Integer>();
	HashMap<Integer, String> mCountCell = new HashMap<Integer, String>();
	/**
	 * Scratch arrays of disPlayTable: the entries of one DATA value and the fields of the current
	 * entry.
	 */
	private String[] eachField,eachItem;
	/**
	 * Cell height in pixels, Wheight / 22; an 800-pixel-high screen gives 36.
	 */
	int tableHeight=30; 
	/**
	 * Colour code and size of the entry being counted, parsed by catched or read from the tapped
	 * grid row.
	 */
	String mColor=null,mColorno=null, mySize=null;
	/**
	 * Counting step: 0 looks up only, 1 adds one, -1 subtracts one, cycled by btn_cmd.
	 * ListView.CHOICE_MODE_SINGLE is 1, so the screen starts in add mode.
	 */
	private int mChoiceMode = ListView.CHOICE_MODE_SINGLE;
	/**
	 * Upper-cased scan text, rewritten into goods-colour-size form by catched.
	 */
	String  aInput=null;
	/**
	 * Progress dialog shown while a sheet is created or posted and dismissed when that work ends.
	 */
	public ProgressDialog myDialog= null;
	/**
	 * The duplicate check opens this file directly, separate from Utilis.getDB;
	 * openOrCreateDatabase creates an empty file if none exists.
	 *
	 * Built when the activity object is created. Each query here opens this file and closes it
	 * afterwards.
	 *
	 * Count sheets (table qpandn) live in this file. Movements (table qitems) come from the
	 * database returned by Utilis.getDB.
	 */
	String mDBPath =Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator 
			+ "zenlelio/data/20123/qmtrio.sdb";
	/**
	 * External storage root; sheet list rows fall back to a picture under it.
	 */
	String SD_PATH =Environment.getExternalStorageDirectory().getAbsolutePath();
	String[]   menu_E,menu_LE;
	/**
	 * Sheet-kind names indexed by nDept, used in titles and the status line.
	 */
	String  [] mKind   = { "總倉","門市","廠商" };
	/**
	 * Status names indexed by nState for the status line.
	 */
	String  [] sKind   = { "盤點中","暫盤中","已過帳" };
	/**
	 * True when the target has no sheet at all; sheet creation then skips copying the previous
	 * posted sheet.
	 */
	boolean isNew=true;
	//交易時間
	private int   mYear=0, mMonth=0, mDay=0;
	/**
	 * Ldate is the previous sheet's date (exclusive start) and Ddate the count date (inclusive
	 * end) of every movement query. Both are compared as text and cut by position in btn_dpndn, so
	 * they must keep the yyyy-MM-dd layout.
	 */
	String Ldate ="2012-03-14",Ddate=null;
	/**
	 * Price-type labels. The spinner position is nTradetype; positions 1 to 5 select the P1 to P5
	 * sums, and 6 selects UNITPRICE when a sheet is created.
	 */
	String [] mTradeTypeStr={"外幣價","成本價","中盤價","批發價","網購價","零售價","歷史價"};
	/**
	 * Current target code and name (customer, store or vendor), the selected goods number and
	 * name, and the location that counting writes into PNDNDD.
	 */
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
		// Customer or store picked through QCustff.
		case RESULT_QCUSTFF:
			if (resultCode == Activity.RESULT_OK) {  
				// newone stays 1 unless the target already has an open sheet.
				newone=1;
				mW=dataR.getStringExtra("qcust_key");
				mdb=SQLiteDatabase.openOrCreateDatabase(new File(mDBPath), null);
				// Looks for an unposted header row (ID 3) of the same kind for this target. One
				// such row is enough to refuse a second open sheet.
				Cursor csm = mdb.rawQuery("select PNDNADAY from qpandn where USER=?"
						+" and PNDNFKIND="+nDept+" and PNDNSTATE<>2 and ID="+ 3 , new String[] {String.valueOf(mW)});
				if (csm.getCount()>0){ 
				 newone=0;
				 Toast.makeText(this,"不可以重複建立:"+mW+csm.getCount()+" 門市的盤點表!!",Toast.LENGTH_SHORT).show();
				}  
				// The sheet file is closed before the main database is opened for the target
				// details.
				csm.close();mdb.close();
				
				if (newone==1){ 
	               // A store count may not target deptStr[5], and with nPart 1 it must target
	               // deptStr[0]. Either violation only shows a toast and leaves the panel as it
	               // is.
	               if ((nDept==1 || nPart==1) && mW.equalsIgnoreCase(deptStr[5])) {
		 	       Toast.makeText(this, "所選的盤點對象不符規定", Toast.LENGTH_SHORT).show();
		            }else if ((nDept==1 && nPart==1) && !mW.equalsIgnoreCase(deptStr[0])){
			 	      Toast.makeText(this, "所選的盤點對象不符規定", Toast.LENGTH_SHORT).show();
	                }else {
	                SQLiteDatabase db=Utilis.getDB(this);	
	            	StringBuffer mySqlBuf =new StringBuffer();
	            	// Only qcust rows with TR '20' qualify; no row leaves nSuccess at 0, which
	            	// blocks creation.
	            	mySqlBuf.append("select CUSTNO,CUSTNAME,TRADETYPE,DISCOUNT from qcust where CUSTNO=? and TR='20'");
	            	Cursor cs=db.rawQuery(mySqlBuf.toString(),new String[] {String.valueOf(mW)});    
	            	if (cs.getCount()>0){
	            	  cs.moveToFirst(); 
	            	  nTradetype =cs.getInt(2); //交易(價格)型態
					  // Price type 0 is not used, so it is raised to 1 before it selects the
					  // spinner entry.
					  if (nTradetype<=0) nTradetype=1;
					  mWho =cs.getString(0);
					  mWhoName =cs.getString(1);
					  ((Button) findViewById(R.id.btn_pndnno)).setText(cs.getString(0));  
					  ((Button) findViewById(R.id.btn_pndnname)).setText(cs.getString(1));  
					  ((Spinner)findViewById(R.id.spinner_pri)).setSelection(nTradetype);
					  // A zero discount falls back to 100 percent.
					  if (cs.getDouble(3)!= 0){ 
					      nDiscount=cs.getInt(3);
						((Button) findViewById(R.id.btn_disc)).setText(""+cs.getString(3)); 
					 }else {
					     nDiscount=100;
						((Button) findViewById(R.id.btn_disc)).setText(""+nDiscount);
					 } 
					 // getSuccess also fills Ldate, the default Ddate and the previous totals; its
					 // result gates sheet creation and date changes.
					 nSuccess=getSuccess();
					 nCondition=1;
					 setCondition();	
	            	}else{ 
	            		nSuccess=0;
	            	}
	            	db.close();cs.close();
	               }
				}else { 
			     // Duplicate target: return to the sheet list.
			     nCondition=2;setCondition(); 
				}
				
			}break; 
		// Vendor picked through AccountList; the same duplicate check runs against qfact.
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
					// Here only a null DISCOUNT falls back to 100; a stored 0 is read as 0.
					if (cs.getString(3)!= null){ 
					    nDiscount=cs.getInt(3);
					   ((Button) findViewById(R.id.btn_disc)).setText(""+cs.getString(3)); 
					}else {
					    nDiscount=100;
					   ((Button) findViewById(R.id.btn_disc)).setText(""+nDiscount);
					}
					// nSuccess gates btn_add and btn_dpndn; the panel mode stays as btn_add set it
					// before opening the picker.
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
	/**
	 * Recomputes the movement totals on every change of the discount button text.
	 */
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
		reCountBG();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.pandnf);
		setTitle(getString(R.string.app_name_version));

		lTableView = (LinearLayout) findViewById(R.id.tableview);
		mLayoutRoot = (LinearLayout) findViewById(R.id.root);
		// The Display getters give the raw size. tabless grows with width: 480 px gives 480/80+2 =
		// 8 columns, and 1280 px gives 1280/120+1 = 11.
		Wheight = getWindowManager().getDefaultDisplay().getHeight();
		Wwidth = getWindowManager().getDefaultDisplay().getWidth();
		tableHeight = Wheight / 22;
		if (Wwidth <= 800) {
			tabless = (Wwidth / 80) + 2;
		} else {
			tabless = (Wwidth / 120) + 1;
		}
		// Dept String
		String[] bttns = Utilis.getIni(this, "SYS", "DEPT", 9).split("!&!");
		for (int i = 0; i < 9; i++) {
			deptStr[i] = bttns[i];
		}
		// Different strings at indexes 0 and 5 set nPart 1, which blocks the warehouse panel and
		// restricts targets in onActivityResult.
		if (deptStr[0].equalsIgnoreCase(deptStr[5]) == false) {
			nPart = 1;
		}

		// Spinner
		ArrayAdapter<CharSequence> adapterAccount = new ArrayAdapter<CharSequence>(
				this, android.R.layout.simple_spinner_item, mTradeTypeStr);
		adapterAccount
				.setDropDownViewResource(R.layout.sst_simple_dropdown_item);
		Spinner SpinPri = (Spinner) findViewById(R.id.spinner_pri);
		SpinPri.setAdapter(adapterAccount);
		SpinPri.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView adapterView, View view, int position,
					long id) {
				// The spinner position is the price type itself; reCountBG then reprices the
				// totals.
				nTradetype = position;
				if (nTradetype <= 0) {
					nTradetype = 1;
				}
				reCountBG();
			}

			@Override
			public void onNothingSelected(AdapterView adapterView) {
			}
		});

		// nPandnK is still 0 here, so the first radio button is checked.
		if (nPandnK == 0) {
			((RadioGroup) findViewById(R.id.GroupP)).check(R.id.radioP0);
		} else if (nPandnK == 1) {
			((RadioGroup) findViewById(R.id.GroupP)).check(R.id.radioP1);
		} else {
			((RadioGroup) findViewById(R.id.GroupP)).check(R.id.radioP2);
		}

		// Button
		((LinearLayout) findViewById(R.id.layout_deptpndn))
				.setOnClickListener(new MainClick());
		((LinearLayout) findViewById(R.id.layout_aapndn))
				.setOnClickListener(new MainClick());
		((LinearLayout) findViewById(R.id.layout_factpndn))
				.setOnClickListener(new MainClick());
		((LinearLayout) findViewById(R.id.layout_exitpndn))
				.setOnClickListener(new MainClick());

		((Button) findViewById(R.id.btn_pndnno))
				.setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_disc))
				.setOnClickListener(new MainClick());

		((Button) findViewById(R.id.btn_dpndn))
				.setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_cmd))
				.setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_pdd))
				.setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_add))
				.setOnClickListener(new MainClick());

		((Button) findViewById(R.id.btn_save))
				.setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_savein))
				.setOnClickListener(new MainClick());

		((Button) findViewById(R.id.btn_reset))
				.setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_exit))
				.setOnClickListener(new MainClick());

		// Ainput
		((ImageButton) findViewById(R.id.pbtn_input))
				.setOnClickListener(new MainClick());
		((LinearLayout) findViewById(R.id.line_input)).setVisibility(View.GONE);
		// Scan field and the total buttons that reCountBG writes.
		pInput = (EditText) findViewById(R.id.pedIn);
		mBTain = (Button) findViewById(R.id.btn_ainn);
		mBTaim = (Button) findViewById(R.id.btn_ainm);
		mBTastn = (Button) findViewById(R.id.btn_astn);
		mBTastm = (Button) findViewById(R.id.btn_astm);
		mBTastkn = (Button) findViewById(R.id.btn_astkn);
		mBTastkm = (Button) findViewById(R.id.btn_astkm);
		mBTaadn = (Button) findViewById(R.id.btn_aadn);
		mBTaadm = (Button) findViewById(R.id.btn_aadm);

		((Button) findViewById(R.id.btn_disc)).addTextChangedListener(watcherPrice);

		// List
		mListView = (ListView) findViewById(R.id.list_pditem);
		// The list starts hidden; setCondition shows it in the list and counting panels.
		mAdapter = new ReportAdapter(this);
		mListView.setAdapter(mAdapter);
		mListView.setVisibility(View.GONE);

		// Loads the id-to-name lists that SaveinQQ needs before any posting.
		getCountryData(this);
		getTypeData(this);

		mListView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						// bb stays false outside the list and counting panels, so the long press
						// is not consumed there.
						boolean bb = false;
						locations = position;
						datas = (RepData) mAdapter.getItem(locations);
						mItem = datas.iFormdate;
						mItemName = datas.iGoods;
						// In the list panel the pressed row is a sheet. Its target code and date
						// range become the current target and dates before the menu opens.
						if (nCondition == 2) {
							String[] mDdate = datas.iName.split("~");
							mWho = datas.iFormdate;
							mWhoName = datas.iGoods;
							// iName is PNDNBDAY~PNDNADAY, so index 1 is the sheet date and index 0
							// the previous date.
							Ddate = mDdate[1];
							Ldate = mDdate[0];
							Utilis.runVibrate(QpandnFF.this);

							DialogUtilis.showDialog(QpandnFF.this, "請選擇以下功能", -1, menu_LE, new IDialog() {
								@Override
								public void onDialogFinish(int pos, String choice) {
									// Cc becomes 1 when deletion may go ahead.
									int Cc = 0;
									switch (pos) {
									// Positions follow menu_LE from setCondition. On an open
									// sheet: 0 delete, 2 clear counted, 3 counted equals stock, 4
									// clear pending, 5 commit pending, 6 post. On a posted sheet
									// position 2 undoes the posting.
									case 0: // 刪盤點
										// A posted sheet may be deleted unless it is the newest
										// posted one, whose date getSuccess takes as the start of
										// the next sheet.
										if (nState == 2) {
											SQLiteDatabase mdb = SQLiteDatabase.openOrCreateDatabase(new File(mDBPath), null);
											StringBuffer mySqlBuf = new StringBuffer();
											mySqlBuf.append("select PNDNADAY from qpandn where USER=? and PNDNFKIND=" + nDept);
											mySqlBuf.append(" and PNDNSTATE=2 and ID=3 order by PNDNADAY desc LIMIT 1");
											Cursor cs = mdb.rawQuery(mySqlBuf.toString(), new String[] { String.valueOf(mWho) });

											if (cs.getCount()>0) {
												cs.moveToFirst();
												if (Ddate.equalsIgnoreCase(cs.getString(0))) {
													Toast.makeText(QpandnFF.this, "這是最後歷史盤表,不可以刪除!!", Toast.LENGTH_SHORT).show();
												} else {
													Cc = 1;
												}
											}
											cs.close();
											mdb.close();
										} else {
											Cc = 1;
										}

										if (Cc == 1) {
											DialogUtilis.showDialog(QpandnFF.this, "確定整張單刪除?", -1, new String[] { "取消刪除", datas.iGoods + "的盤點清冊  當真刪除!!" }, new IDialog() {
												@Override
												public void onDialogFinish(int pos, String choice) {
													switch (pos) {
													case 1: {
														SQLiteDatabase mdb = SQLiteDatabase.openOrCreateDatabase(new File(mDBPath), null);
														StringBuffer SQLb = new StringBuffer();
														// Removes every row of the sheet, header and items
														// alike, then reloads the list for the same state.
														SQLb.append("delete from qpandn where USER=? and PNDNFKIND=" + nDept);
														SQLb.append(" and PNDNADAY=?");
														mdb.execSQL(SQLb.toString(), new Object[] { String.valueOf(mWho), Ddate });
														mdb.close();
														getGroupData(QpandnFF.this, mWho,nState);
														mAdapter.notifyDataSetChanged();
														break;
													}
													default:
														break;
													}
												}
											});
										}
										break;
									case 2:
										// On an open sheet zeroPin mode 1 clears every counted
										// quantity.
										if (nState != 2) { // 未過帳
											DialogUtilis.showDialog(QpandnFF.this, "確定已盤好的要歸零,再重新盤點?", -1,
													new String[] { "取消歸零", "當真歸零!起手無回大丈夫!" }, new IDialog() {
														@Override
														public void onDialogFinish(int pos,
																String choice) {
															switch (pos) {
															case 1:
																zeroPin("", 1);
																break;
															default:
																break;
															}
														}
													});
										} else { // 已過帳
											DialogUtilis.showDialog(QpandnFF.this, "已過帳的歷史盤表,要取消過帳?", -1,
													new String[] { "返回", "當真取消過帳!起手無回大丈夫!" }, new IDialog() {
														@Override
														public void onDialogFinish(int pos,
																String choice) {
															switch (pos) {
															case 1: {
																SQLiteDatabase mdb = SQLiteDatabase.openOrCreateDatabase(new File(mDBPath), null);
																StringBuffer SQLb = new StringBuffer();
																SQLb.append("select * from qpandn where USER=? and PNDNFKIND="+ nDept);
																SQLb.append(" and PNDNADAY=? and ID=3");
																mdb.execSQL(SQLb.toString(), new Object[] { String.valueOf(mWho), Ddate });
																mdb.close();
																break;
															}
															default:
																break;
															}
														}
													});
										}
										break;
									case 3: //轉完成盤點
										// zeroPin mode 2 sets each pending count so that the
										// difference becomes zero.
										if (nState != 2) { // 未過帳
											DialogUtilis.showDialog(QpandnFF.this, "已盤同應盤量,先假設全部符合?", -1,
													new String[] { "返回", "當真讓已盤同應盤量!" }, new IDialog() {
														@Override
														public void onDialogFinish(int pos,
																String choice) {
															switch (pos) {
															case 1:
																zeroPin("", 2);
																break;
															default:
																break;
															}
														}
													});
										}
										break;
									case 4: // 此盤歸零
										// zeroPin mode 0 clears pending counts only.
										if (nState != 2) { // 未過帳
											DialogUtilis
													.showDialog(
															QpandnFF.this,
															"確定暫盤要歸零,再重新盤點?",
															-1,
															new String[] { "取消歸零",
																	"當真歸零!起手無回大丈夫!" },
															new IDialog() {
																@Override
																public void onDialogFinish(
																		int pos,
																		String choice) {
																	switch (pos) {
																	case 1:
																		zeroPin("", 0);
																		break;
																	default:
																		break;
																	}
																}
															});
										} 
										break;
									case 5:
										// zeroPin mode 12 moves pending counts into counted ones
										// without asking first.
										zeroPin("",12);
										break;
									case 6: // 盤差過帳
										// Posting needs an open sheet that is not a vendor count
										// and whose list row has no pending prefix. getGroupData
										// writes that prefix only when sum(APIN) is non-zero.
										if (nState != 2&&nDept!=2&&datas.iMoney.indexOf("暫盤:")<0) { //未過帳
											DialogUtilis.showDialog(QpandnFF.this, "請選擇盤點過帳的方式:", -1,
													new String[] { 
														"盤差轉盤銷單", 
														"盤差轉盤退單",
														"實盤量轉雲端",
														"返回" },
													new IDialog() {
														@Override
														public void onDialogFinish(int pos, String choice) {
															switch (pos) {
															case 0: //盤差轉盤銷單
																// Store sheets post with modes 0, 1 and 4, and
																// warehouse sheets with 2, 3 and 5; SaveinQQ maps
																// each mode to a form kind.
																if (nDept == 1) {
																	SaveinQQ(datas, mWho, 0);
																} else {
																	SaveinQQ(datas, mWho, 2);
																}
																break;
															case 1:
																if (nDept == 1) {
																	SaveinQQ(datas, mWho, 1);
																} else {
																	SaveinQQ(datas, mWho, 3);
																}
																break;
															case 2:
																if (nDept == 1) {
																	SaveinQQ(datas, mWho, 4);
																} else {
																	SaveinQQ(datas, mWho, 5);
																}
																break;
															default:
																break;
															}
														}
											});
										} else {
											Toast.makeText(QpandnFF.this,mWho+" 盤點表,請檢查暫盤是否全部轉入已盤!! ",Toast.LENGTH_SHORT).show();
										}
										break;
									default:
										break;
									}
								}
							});
							bb = true;
						} else if (nCondition == 3 && nState != 2) {
							Utilis.runVibrate(QpandnFF.this);
							DialogUtilis.showDialog(QpandnFF.this, "請選擇以下功能", -1, menu_LE, new IDialog() {
								@Override
								public void onDialogFinish(int pos, String choice) {
									switch (pos) {
									case 0:
										zeroPin(datas.iFormdate, 0);
										break;
									case 1:
										zeroPin(datas.iFormdate, 1);
										break;
									case 2:
										zeroPin(datas.iFormdate, 2);
										break;
									default:
										break;
									}
								}
							});
							bb = true;
						}
						return bb;
					}
				});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> myAdapterView, View v,
					int position, long id) {
				locations = position;
				datas = (RepData) mAdapter.getItem(locations);
				Utilis.runVibrate(QpandnFF.this);
				// While counting, a tap shows the colour/size grid of the tapped goods from its
				// stored DATA.
				if (nCondition == 3) {//找出盤點值
					goodO =datas.iFormdate;
					File fileQmtrio = new File(mDBPath);
					SQLiteDatabase mdb = SQLiteDatabase.openOrCreateDatabase(fileQmtrio, null);
					StringBuffer mSQL = new StringBuffer();
					mSQL.append("select * from qpandn where USER=? and PNDNADAY=?").append(" and PNDNFKIND="+ nDept);
					mSQL.append(" and GOODSNO=?");
					Cursor csm = mdb.rawQuery(mSQL.toString(), new String[] { String.valueOf(mWho), String.valueOf(Ddate), String.valueOf(goodO) });
					if (csm.getCount() > 0) {
						csm.moveToFirst();
						disPlayTable(csm.getString(csm.getColumnIndex("DATA")));
					}
					csm.close();
					mdb.close();
				} else {
					// In the list panel a tap opens the sheet: the menu position picks the detail
					// filter, and the last entry (8) returns without opening.
					String[] mDdate = datas.iName.split("~");
					mWho = datas.iFormdate;
					mWhoName = datas.iGoods;
					Ddate = mDdate[1];
					Ldate = mDdate[0];
					DialogUtilis.showDialog(QpandnFF.this, "請選擇以下功能", -1, menu_E, new IDialog() {
						@Override
						public void onDialogFinish(int pos, String choice) {
							switch (pos) {
							case 0:
								nKind = 0;
								break;
							case 1:
								nKind = 1; 
								break;
							case 2:
								nKind = 2; 
								break;
							case 3:
								nKind = 3; 
								break;
							case 4:
								nKind = 4; 
								break;
							case 5:
								nKind = 5; 
								break;
							case 6:
								nKind = 6; 
								break;
							case 7:
								nKind = 7; 
								break;
							case 8:
								nKind = -1; 
								break;
							default:
								break;
							}
							// nKind 0 to 7 opens the counting panel with that filter, after the
							// location filter is cleared.
							if (nKind >= 0) {
								nCondition = 3;
								setCondition();
								aExtWord = "";
								getDetailData(QpandnFF.this, mWho);
								mAdapter.notifyDataSetChanged();
							} else if (nKind == -1) {
								// The return entry restores the default filter and stays in the
								// list.
								nKind = 0;
							}
						}
					});
				}
			}
		});

		pInput.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean bb = false;
				// Enter on the scan field counts the typed code exactly like the input button.
				if (event.getAction() == KeyEvent.ACTION_DOWN
						&& keyCode == KeyEvent.KEYCODE_ENTER) {
					aInput = pInput.getText().toString().toUpperCase();
					catched();
					bb = true;
				}
				return bb;
			}
		});
		pInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					pInput.getSelectionStart();
				}
			}
		});

		mListView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// Focus on the list is handed back to the scan field so typed input keeps
					// landing there.
					pInput.requestFocus();
				}
			}
		});

		// Starts on the target-kind panel.
		nCondition = 0;
		setCondition();
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Back asks for confirmation and finishes only on OK. Other keys return false and are not
        // handled here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            result = true;
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.str_msg))
                    .setMessage("是否結束盤點作業")
                    .setPositiveButton(getString(R.string.str_ok),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {

                                    finish();

                                }
                            })
                    .setNegativeButton(getString(R.string.str_cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                }
                            }).show();
        }
        return result;
    }

    private void catched() {
        // Parses aInput as goods-colour-size, applies the current step through searched, and
        // refreshes or appends the goods' list row. A bare goods code becomes CODE-00-F; a code
        // with exactly one dash is ignored.
        pInput.setSelectAllOnFocus(true);// 當選取時一併選取。
        int Schk = -1;// 模糊搜尋
        int Echk = -1;// 模糊尋,精確尋
        if (aInput.indexOf("-") != aInput.lastIndexOf("-")) {
            // 品號
            goodO = aInput.substring(0, aInput.indexOf("-"));
            mColorno = aInput.substring(aInput.indexOf("-") + 1,
                    aInput.lastIndexOf("-"));
            // 尺寸
            mySize = aInput.substring(aInput.lastIndexOf("-") + 1);

        } else {
            // 可能是貨號
            if (aInput.indexOf("-") < 0) {
                goodO = aInput;
                mColorno = "00";
                mySize = "F";
                aInput = aInput + "-00-F";

            } else {
                // One dash cannot be split into three parts.
                return;
            }
        }

        // 合庫存
        String Adata = searched(mChoiceMode);
        if (Adata.length() > 0) {
            Schk = 1;
            int i;
            // Finds the goods' list row and rebuilds it with the totals searched left in nPin,
            // nAadn, nAdefn and nAdefm.
            for (i = 0; i < mAdapter.mList.size(); i++) {
                datas = (RepData) mAdapter.getItem(i);
                if (datas.iFormdate.equalsIgnoreCase(goodO)) {
                    // 合併
                    RepData data = new RepData();
                    data.iPic = datas.iPic;// PIC
                    data.iGoods = mLocDD;// item
                    data.iName = datas.iName;// NAME
                    data.iCountry = datas.iCountry;// 單價
                    data.iNumber = datas.iNumber;// 補價
                    data.iImpo = datas.iImpo;// 應盤
                    data.iMoney = "暫盤:" + nPin + "/已盤:" + nAadn;// 已盤
                    data.iCompany = "盤差:" + nAdefn + "/" + nAdefm;// 盤差
                    data.iFormdate = datas.iFormdate;// no
                    mAdapter.mList.set(i, data);
                    mAdapter.notifyDataSetChanged();
                    mListView.setSelection(i);
                    disPlayTable(Adata);
                    Echk = 1;
                    break;
                }
            }
        }
        if (Schk == 1) {
            // The goods has a sheet row but is not in the filtered list, so it is read back and
            // appended.
            if (Echk < 0) {
                // 新商品
                File fileQmtrio = new File(mDBPath);
                SQLiteDatabase mdb = SQLiteDatabase.openOrCreateDatabase(fileQmtrio, null);
                StringBuffer mSQL = new StringBuffer();
                mSQL.append(
                        "select * from qpandn where USER=? and "
                                + "PNDNADAY=?")
                        .append(" and PNDNFKIND=" + nDept);
                mSQL.append(" and GOODSNO=?");
                Cursor csm = mdb.rawQuery(mSQL.toString(), new String[] {
                        String.valueOf(mWho), String.valueOf(Ddate), String.valueOf(goodO) });
                // Exactly one row is expected per goods and sheet.
                if (csm.getCount() == 1) {
                    csm.moveToFirst();
                    RepData data = new RepData();
                    data.iPic = csm.getString(csm.getColumnIndex("PIC"));// PIC
                    data.iGoods = csm.getString(csm.getColumnIndex("PNDNDD"));// item
                    data.iName = csm.getString(csm.getColumnIndex("GOODSNO"))
                            + "/"
                            + csm.getString(csm.getColumnIndex("GOODSNAME")); // NAME
                    data.iCountry = "單價:"
                            + csm.getString(csm.getColumnIndex("UNITPRICE"));// 單價
                    data.iNumber = "補價:"
                            + csm.getString(csm.getColumnIndex("EXPRICE"));// 補價
                    data.iImpo = "應盤" + csm.getString(csm.getColumnIndex("ASTKN"))
                            + "/"
                            + csm.getDouble(csm.getColumnIndex("ASTKM")); // 應盤
                    data.iMoney = "暫盤:"
                            + csm.getString(csm.getColumnIndex("APIN")) + "已盤:"
                            + "/" + csm.getString(csm.getColumnIndex("APANN"));// 已盤
                    data.iCompany = "盤差:"
                            + csm.getString(csm.getColumnIndex("ADEFN")) + "/"
                            + csm.getDouble(csm.getColumnIndex("ADEFM"));// 盤差
                    data.iFormdate = csm.getString(csm.getColumnIndex("GOODSNO"));// 品號

                    mAdapter.mList.add(data);
                    mAdapter.notifyDataSetChanged();
                    mListView.setSelection(mAdapter.mList.size() - 1);
                }
                mdb.close();
                csm.close();
            }
        }
    }

    private void getCust() {
        // Opens the target picker for the current nDept: QCustff for warehouse (0) and store (1)
        // counts, AccountList for vendor counts. The literals 9999 and 1020 equal RESULT_QCUSTFF
        // and RESULT_QFACT, which onActivityResult switches on.
        Intent intent = new Intent();
        if (nDept == 0) {
            intent.putExtra("qcustf_qkind", 20);
            intent.putExtra("qcustf_mode", 2);
            intent.putExtra("qcustf_key", mWho);
            intent.putExtra("pos_dept", "AAP");
            intent.setClass(this, QCustff.class);
            startActivityForResult(intent, 9999);
        }
        else if (nDept == 1) {
            intent.putExtra("qcustf_qkind", 20);
            intent.putExtra("pos_dept", "");
            // With nPart 1 the store picker is seeded with the current target.
            if (nPart == 1) {
                intent.putExtra("qcustf_key", mWho);
                intent.putExtra("qcustf_mode", 0);
            } else {
                intent.putExtra("qcustf_key", "");
                intent.putExtra("qcustf_mode", 0);
            }
            intent.setClass(this, QCustff.class);
            startActivityForResult(intent, 9999);
        } else {
            intent.setClass(this, AccountList.class);
            intent.putExtra("mode", 2);
            intent.putExtra("countryid", 0);
            startActivityForResult(intent, 1020);
        }
    }

    private int getSuccess() {
        // 最後一筆在那狀態
        cLstkn=0;
        cLstkm=0;
        File file = new File(mDBPath);
        SQLiteDatabase mdb = SQLiteDatabase.openOrCreateDatabase(file, null);
        // Groups are per date and state; the last group returned is taken as the latest sheet.
        Cursor csm = mdb.rawQuery(
                "select PNDNADAY,PNDNSTATE,sum(APANN),sum(APANM)  from qpandn where USER=?"
                        + " and PNDNFKIND=" + nDept + " and ID=3 group by PNDNADAY,PNDNSTATE",
                new String[] { String.valueOf(mWho) });
        boolean noed = true;
        if (csm.getCount() > 0) {
            csm.moveToLast();
            // State below 2 means the latest sheet is still open.
            if (csm.getInt(1) < 2) {// 尚未過帳
                noed = false;
            } else {
                ((Button) findViewById(R.id.btn_lstkn)).setText(csm.getString(2));
                ((Button) findViewById(R.id.btn_lstkm)).setText(csm.getString(3));
                // Totals are kept as int, so any fraction of the amount is cut.
                cLstkn=csm.getInt(2);
                cLstkm=csm.getInt(3);
            }
            Ldate=csm.getString(0);
            isNew = false;
        } else {
            // No history: a fixed early start date lets every later movement count.
            Ldate="2012-03-14";
            ((Button) findViewById(R.id.btn_lstkn)).setText("0");
            ((Button) findViewById(R.id.btn_lstkm)).setText("0");
            isNew = true;
        }
        // 產生Ddate=月份
        String[] days=Utilis.getMonthDate().replace("/", "-").split("~");
        Ddate=days[1];
        Utilis.addMonth(Ddate, -1);
        ((Button) findViewById(R.id.btn_lpndn)).setText(Ldate);
        ((Button) findViewById(R.id.btn_dpndn)).setText(Ddate);
        csm.close();
        mdb.close();

        // The title reports failure only when an open sheet exists.
        if (!noed && !isNew) {
            ((TextView) findViewById(R.id.pndn_title)).setText(""
                    + mKind[nDept] + "庫存盤點清冊[失敗]");
        } else {
            ((TextView) findViewById(R.id.pndn_title)).setText(""
                    + mKind[nDept] + "盤點清冊"+mState[nState]);
        }
        return noed ? 1 : 0;
    }

    private void setCondition() {
        // Shows the panel set for nCondition and rebuilds the menus that the list listeners index
        // into; nState and nDept pick labels, menu variants and backgrounds. Callers set
        // nCondition, and for modes 2 and 3 also nState, before calling.
        switch (nCondition) {
            // Mode 0: start panel with the three target kinds.
            case 0:
                ((LinearLayout) findViewById(R.id.body))
                        .setBackgroundResource(R.drawable.keypad_gray4);
                ((ScrollView) findViewById(R.id.layout_cctop))
                        .setVisibility(View.GONE);
                mLayoutRoot.setVisibility(View.GONE);
                ((ScrollView) findViewById(R.id.layout_bbtop))
                        .setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
                ((LinearLayout) findViewById(R.id.layout_bottom))
                        .setVisibility(View.GONE);
                ((LinearLayout) findViewById(R.id.line_input))
                        .setVisibility(View.GONE);
                ((TextView) findViewById(R.id.pndn_title)).setText("請選擇盤點對象");
                ((Button) findViewById(R.id.btn_cmd))
                        .setVisibility(View.GONE);
                ((Button) findViewById(R.id.btn_pdd))
                    .setVisibility(View.GONE);
                break;

            // Mode 1: header panel for a new sheet; the lay_ad section appears only for warehouse
            // counts.
            case 1:
                // 建完名單
                mListView.setVisibility(View.GONE);
                ((ScrollView) findViewById(R.id.layout_bbtop))
                        .setVisibility(View.GONE);
                ((ScrollView) findViewById(R.id.layout_cctop))
                        .setVisibility(View.VISIBLE);
                mLayoutRoot.setVisibility(View.GONE);
                ((LinearLayout) findViewById(R.id.line_input))
                        .setVisibility(View.GONE);
                ((LinearLayout) findViewById(R.id.layout_bottom))
                        .setVisibility(View.VISIBLE);
                ((Button) findViewById(R.id.btn_add))
                        .setVisibility(View.VISIBLE);
                ((Button) findViewById(R.id.btn_add)).setText("建立盤點清冊");
                ((Button) findViewById(R.id.btn_save))
                        .setVisibility(View.GONE);
                ((Button) findViewById(R.id.btn_reset))
                        .setVisibility(View.GONE);
                ((Button) findViewById(R.id.btn_savein))
                        .setVisibility(View.GONE);
                ((Button) findViewById(R.id.btn_cmd))
                        .setVisibility(View.GONE);
                ((Button) findViewById(R.id.btn_pdd))
                        .setVisibility(View.GONE);
                if(nDept==0){
                    ((LinearLayout) findViewById(R.id.lay_ad))
                    .setVisibility(View.VISIBLE); 
                }else{
                    ((LinearLayout) findViewById(R.id.lay_ad))
                    .setVisibility(View.GONE); 
                }
                break;

            // Mode 2: sheet list with import and export buttons.
            case 2:

                // 已盤點
                ((ScrollView) findViewById(R.id.layout_cctop))
                        .setVisibility(View.GONE);
                ((ScrollView) findViewById(R.id.layout_bbtop))
                        .setVisibility(View.GONE);
                mLayoutRoot.setVisibility(View.GONE);
                ((LinearLayout) findViewById(R.id.line_input))
                        .setVisibility(View.GONE);
                ((LinearLayout) findViewById(R.id.layout_bottom))
                        .setVisibility(View.VISIBLE);

                ((Button) findViewById(R.id.btn_save))
                        .setVisibility(View.VISIBLE);
                ((Button) findViewById(R.id.btn_save)).setText("匯入盤表");
                ((Button) findViewById(R.id.btn_reset))
                        .setVisibility(View.VISIBLE);
                ((Button) findViewById(R.id.btn_reset)).setText("匯出盤表");

                mListView.setVisibility(View.VISIBLE);
                ((Button) findViewById(R.id.btn_cmd))
                        .setVisibility(View.GONE);
                ((Button) findViewById(R.id.btn_pdd))
                    .setVisibility(View.GONE);
                // Open sheets get the full menus, whose positions must match the switch cases in
                // the list listeners.
                if (nState != 2) {
                    // 暫盤中
                    menu_E = new String[9];
                    menu_E[0] = "暫盤中,繼續盤點";
                    menu_E[1] = "全部的盤點明細";
                    menu_E[2] = "盤點且還有盤差的明細";
                    menu_E[3] = "盤點而沒有盤差的明細";
                    menu_E[4] = "已經有盤過的明細";
                    menu_E[5] = "還沒有盤過的明細";
                    menu_E[6] = "增盤明細(收負帳)";
                    menu_E[7] = "本期沒有盤差的明細";
                    menu_E[8] = "返回";
                    menu_LE = new String[9];
                    menu_LE[0] = "刪除盤表(須重新新增盤表)";
                    menu_LE[1] = "匯出且移除盤表";
                    menu_LE[2] = "盤點表歸零,重新盤點";
                    menu_LE[3] = "盤點量同在庫量";
                    menu_LE[4] = "暫盤表歸零";
                    menu_LE[5] = "暫盤表入帳";
                    menu_LE[6] = "盤好後,盤點過帳";
                    menu_LE[7] = "輸出";
                    menu_LE[8] = "返回";
                    ((Button) findViewById(R.id.btn_add))
                            .setVisibility(View.VISIBLE);
                    ((Button) findViewById(R.id.btn_add)).setText("新增盤表");
                    ((Button) findViewById(R.id.btn_savein))
                            .setVisibility(View.VISIBLE);
                    ((Button) findViewById(R.id.btn_savein)).setText("以前盤表");
                    ((TextView) findViewById(R.id.pndn_title)).setText(""
                            + mKind[nDept] + "盤點清冊"+mState[nState]);
                    if (nDept == 0) {
                        ((LinearLayout) findViewById(R.id.body))
                                .setBackgroundResource(R.drawable.keypad_gray5);
                    } else if (nDept == 1) {
                        ((LinearLayout) findViewById(R.id.body))
                                .setBackgroundResource(R.drawable.keypad_reds);
                    } else if (nDept == 2) {
                        ((LinearLayout) findViewById(R.id.body))
                                .setBackgroundResource(R.drawable.keypad_blue2);
                    }

                } else {// 已過帳
                    // Posted sheets get a five-entry menu in which position 2 undoes the posting.
                    menu_LE = new String[5];
                    menu_LE[0] = "刪除盤表";
                    menu_LE[1] = "匯出且移除盤表";
                    menu_LE[2] = "取消過帳,重新盤點";
                    menu_LE[3] = "輸出";
                    menu_LE[4] = "返回";
                    ((Button) findViewById(R.id.btn_add))
                            .setVisibility(View.GONE);
                    ((Button) findViewById(R.id.btn_savein))
                            .setText("現在盤表");
                    ((TextView) findViewById(R.id.pndn_title))
                            .setText(""+mKind[nDept]+"盤點清冊"+mState[nState]);
                }
                break;
            // Mode 3: counting panel; scanning and the step buttons exist only on open sheets.
            case 3:
                // 進行中
                mListView.setVisibility(View.VISIBLE);
                mLayoutRoot.setVisibility(View.VISIBLE);
                ((Button) findViewById(R.id.btn_savein))
                        .setVisibility(View.VISIBLE);
                ((Button) findViewById(R.id.btn_savein)).setText("櫃位搜尋");
                
                if (nState != 2) {
                    ((LinearLayout) findViewById(R.id.line_input))
                            .setVisibility(View.VISIBLE);
                    ((Button) findViewById(R.id.btn_add))
                            .setVisibility(View.VISIBLE);
                    ((Button) findViewById(R.id.btn_add)).setText("輸出");
                    ((Button) findViewById(R.id.btn_save))
                            .setVisibility(View.VISIBLE);
                    ((Button) findViewById(R.id.btn_save)).setText("(暫盤)存入");
                    ((Button) findViewById(R.id.btn_reset))
                            .setVisibility(View.VISIBLE);
                    ((Button) findViewById(R.id.btn_reset)).setText("(暫盤)歸零");
                    ((Button) findViewById(R.id.btn_cmd))
                            .setVisibility(View.VISIBLE);
                    ((Button) findViewById(R.id.btn_pdd))
                        .setVisibility(View.VISIBLE);
                    // Per-goods long-press menu; positions 0 to 2 map to zeroPin modes 0 to 2 for
                    // one goods.
                    menu_LE = new String[5];
                    menu_LE[0] = "單款(暫盤)歸零";
                    menu_LE[1] = "單款(盤點)歸零";
                    menu_LE[2] = "單款(盤準)零誤差";
                    menu_LE[3] = "補價";
                    menu_LE[4] = "返回";
                    if (nDept == 0) { // 總倉
                        ((LinearLayout) findViewById(R.id.body))
                                .setBackgroundResource(R.drawable.keypad_gray);
                    } else if (nDept == 1) { // 門市
                        ((LinearLayout) findViewById(R.id.body))
                                .setBackgroundResource(R.drawable.keypad_orange);
                    } else if (nDept == 2) {
                        ((LinearLayout) findViewById(R.id.body))
                        .setBackgroundResource(R.drawable.keypad_blue2);
                    }
                    pInput.requestFocus();
                } else {
                    ((LinearLayout) findViewById(R.id.line_input))
                            .setVisibility(View.GONE);
                    ((Button) findViewById(R.id.btn_add))
                            .setVisibility(View.GONE);
                    ((Button) findViewById(R.id.btn_save))
                            .setVisibility(View.GONE);
                    ((Button) findViewById(R.id.btn_reset))
                            .setVisibility(View.GONE);
                    // On a posted sheet the menu has only a return entry, and the long-press
                    // listener already refuses because it checks nState.
                    menu_LE = new String[5];
                    menu_LE[0] = "返回";
                }
                ((TextView) findViewById(R.id.pndn_title)).setText(""
                        + mKind[nDept] + "盤點清冊"+mState[nState]);
                break;

        }
        // 最後一行顯示狀況
        if (nCondition != 0) {
            ((TextView) findViewById(R.id.pndn_end)).setText(mWhoName + "正在"
                    + mKind[nDept] + nCondition + "樓 進行" + sKind[nState]);
        } else {
            ((TextView) findViewById(R.id.pndn_end)).setText("");
            // Leaving to the start panel forgets the target.
            mWho = "";
            mWhoName = "";
        }
    }

private void getGroupData(Context context,String aWho,int xState) {
	// Fills the list with one row per sheet, taken from header rows (ID 3) of the current nDept in
	// state xState and grouped by target and dates, with totals as labels. A non-empty aWho
	// narrows the list to the current mWho.
	if (this.mAdapter.mList != null) {this.mAdapter.mList.clear();} 
	SQLiteDatabase mdb =SQLiteDatabase.openOrCreateDatabase(new File(mDBPath), null);
	  StringBuffer mSQL=new StringBuffer();
      int xx;
     RepData makeData;
	  SQLiteDatabase db=Utilis.getDB(this);
	  // Column order is relied on below: 0 USER, 1 USERNAME, 2 PNDNADAY, 3 PNDNBDAY, 4 to 11 the
	  // sums ASTKN through ADEFM, 12 EXPRICE, 13 APIN.
	  mSQL.append("select USER,USERNAME,PNDNADAY,PNDNBDAY,")
		  .append("sum(ASTKN),sum(ASTKM),sum(ASTN),sum(ASTM),sum(APANN),sum(APANM),sum(ADEFN),sum(ADEFM),sum(EXPRICE),sum(APIN)")
		  .append(" from qpandn where  ID=3 and PNDNFKIND="+nDept+" and PNDNSTATE="+xState);
      if (aWho.length()>0){mSQL.append(" and USER='"+String.valueOf(mWho).replace("'","''")+"'");}
	  mSQL.append(" group by USER,USERNAME,PNDNADAY,PNDNBDAY");
      Cursor csm =mdb.rawQuery(mSQL.toString(), null);
      Toast.makeText(QpandnFF.this, mWho+"_State_"+xState+"_"+csm.getCount()+"盤點表_nDept"+nDept, Toast.LENGTH_SHORT).show();
      if (csm.getCount()>0)
      {  csm.moveToFirst();
      for (xx=0; xx<csm.getCount(); xx++)
       {makeData=new RepData();
        // Default picture, replaced by the target's PIC when one is found.
        makeData.iPic=SD_PATH+File.separator+"zenlelio/para/04.jpg";
        Cursor cs;
        // Vendor sheets take the picture from qfact, others from qcust.
        if(nDept==2)
        	{cs =db.rawQuery("select PIC from qfact where FACTNO='"+String.valueOf(csm.getString(0)).replace("'","''")+"'", null);}
        else
        	{cs =db.rawQuery("select PIC from qcust where CUSTNO='"+String.valueOf(csm.getString(0)).replace("'","''")+"'", null);}
        if (cs.getCount()>0)
        {cs.moveToFirst();
        makeData.iPic=cs.getString(0);
        }
        makeData.iGoods=csm.getString(0)+"/"+csm.getString(1);
        // Stored as start~end, which the tap and long-press listeners split back into Ldate and
        // Ddate.
        makeData.iName=csm.getString(3)+"~"+csm.getString(2);
        makeData.iNumber= "補價:"+csm.getDouble(12);
        makeData.iCountry= "本銷:"+csm.getString(6)+"/"+csm.getDouble(7);
        makeData.iImpo= "應盤"+csm.getString(4)+"/"+csm.getDouble(5);
        // The pending prefix appears only while the sheet has pending counts; posting checks for
        // it.
        if(csm.getInt(13)!=0)
        {makeData.iMoney= "暫盤:"+csm.getString(13)+"/已盤:"+ csm.getString(8);}
         else
        {makeData.iMoney= "已盤:"+csm.getString(8)+"/"+csm.getDouble(9);}
        makeData.iCompany= "盤差:"+csm.getString(10)+"/"+csm.getDouble(11);
        // iFormdate carries the target code, read back as mWho when the row is tapped.
        makeData.iFormdate=csm.getString(0);
        this.mAdapter.mList.add(makeData);
        csm.moveToNext();
       }
 	  }
     db.close();mdb.close();csm.close();
}

private void getDetailData(Context context,String aWho){
	 // Fills the list with item rows of sheet mWho/Ddate in state nState, filtered by nKind and
	 // aExtWord and ordered by goods number.
	 if (this.mAdapter.mList != null) {this.mAdapter.mList.clear();}
		 File fileG = new File(mDBPath);
	     SQLiteDatabase mdb =SQLiteDatabase.openOrCreateDatabase(fileG, null); 
	     StringBuffer mSQL=new StringBuffer();
	     int xx;
	     RepData makeData;
		  mSQL.append("select * from qpandn where USER='"+String.valueOf(aWho).replace("'","''") +"' and PNDNADAY='"+String.valueOf(Ddate).replace("'","''")+"'")
			  .append(" and PNDNFKIND="+nDept+" and PNDNSTATE="+nState); 
			  // Id ranges act as flags: searched and zeroPin mode 2 add 100000 while a row has
			  // pending counts, and bufSave adds 50000 when a row is created with expected stock
			  // of 0 or less.
			  switch (nKind)
			  {case 0:
					  mSQL.append(" and  ID>100000 and ID<200000 and APIN<>0");break;
			   case 1:
					  // Every item row.
					  mSQL.append(" and  ID>10");break;
			   case 2:
				      mSQL.append(" and  ID>10 and ID<200000");
				      // Rows with any difference.
				      mSQL.append(" and  ADEFN<>0");break;
			   case 3:
			  	      mSQL.append(" and  ID>10 and ID<200000 ");
			  	      // Rows whose counted plus pending equals the expected stock.
			  	      mSQL.append(" and  ADEFN=0 and ((APANN+APIN)=ASTKN)");break;
			   case 5:
			  	      mSQL.append(" and  ID>10 and ID<200000");
			  	      // Untouched rows: nothing counted or pending and no location.
			  	      mSQL.append(" and  APANN=0 and APIN=0 and PNDNDD=''");break;
			   case 4:
				      mSQL.append(" and  ID>10 and ID<200000");
				      // Counted rows that have a location.
				      mSQL.append(" and  APANN<>0 and PNDNDD>''");break;
			   case 6:
				      // Ids 80000 to 100000, and the same band with the pending flag.
				      mSQL.append(" and  ((ID>80000 and ID<100000) or (ID>180000 and ID<200000)) ");break;
			   case 7:
			  	      // Ids 50000 to 80000, the band bufSave uses for rows with no positive stock,
			  	      // plus the same band with the pending flag.
			  	      mSQL.append(" and  ((ID>50000 and ID<80000) or (ID>150000 and ID<180000)) ");break;
			 default:break;}
		  if (aExtWord.length()>0){mSQL.append(aExtWord);}
		  mSQL.append(" order by GOODSNO");
	      Cursor csm =mdb.rawQuery(mSQL.toString(), null);
	      
	      if (csm.getCount()>0)
	      {  csm.moveToFirst();
	      for (xx=0; xx<csm.getCount(); xx++)
	       {makeData=new RepData();
	       makeData.iPic=csm.getString(csm.getColumnIndex("PIC"));
	        makeData.iGoods=csm.getString(csm.getColumnIndex("PNDNDD"));
	        makeData.iName=csm.getString(csm.getColumnIndex("GOODSNO"))+"/"+csm.getString(csm.getColumnIndex("GOODSNAME"));
	        makeData.iCountry="單價:"+csm.getString(csm.getColumnIndex("UNITPRICE"));
	        makeData.iNumber= "補價:"+csm.getString(csm.getColumnIndex("EXPRICE"));
	        makeData.iImpo= "應盤"+csm.getString(csm.getColumnIndex("ASTKN"))+"/"+csm.getString(csm.getColumnIndex("ASTKM"));
	        
	        // A pending-flagged row shows pending, counted quantity and amount; others show
	        // counted quantity and amount.
	        if(csm.getInt(csm.getColumnIndex("ID"))>100000)
	        {makeData.iMoney= "暫盤:"+csm.getInt(csm.getColumnIndex("APIN"))+"/已盤:"+ csm.getString(csm.getColumnIndex("APANN"))+"/"+csm.getString(csm.getColumnIndex("APANM"));}
	         else
	        {makeData.iMoney= "已盤:"+csm.getString(csm.getColumnIndex("APANN"))+"/"+csm.getDouble(csm.getColumnIndex("APANM"));}
	        makeData.iCompany= "盤差:"+csm.getString(csm.getColumnIndex("ADEFN"))+"/"+csm.getDouble(csm.getColumnIndex("ADEFM"));
	        makeData.iFormdate=csm.getString(csm.getColumnIndex("GOODSNO"));
	        this.mAdapter.mList.add(makeData);
	        csm.moveToNext();
	       }
	}
	 mdb.close();
	 csm.close();
}

private void reCountBG(){
	// Recomputes in, out, sales and expected stock of target mWho from confirmed movements after
	// Ldate up to Ddate, priced with the current type and discount, and writes them to the total
	// buttons. Each amount is cut per goods by integer division: 3 units at 250 with 90 percent
	// give 3*250*90/100 = 675.
	int cAin = 0,cAim = 0,cAstn = 0, cAstm = 0,cAadn = 0, cAadm = 0,cAstkn = 0, cAstkm = 0	;
	// The discount is read back from its button, so the button text is the source of the value.
	nDiscount=Utilis.toInt(((Button)findViewById(R.id.btn_disc)).getText().toString());
	StringBuffer mySqlBuf=new StringBuffer();
	mySqlBuf.append("select sum(UNIT10),sum(UNIT20),sum(UNIT30),sum(UNIT40),max(P1),min(P2),min(P3),min(P4),min(P5),UNITPRICE from qitems ");
	mySqlBuf.append(" where FORMDATE>'"+String.valueOf(Ldate).replace("'","''")+"' and FORMDATE<='"+String.valueOf(Ddate).replace("'","''")+"' and ISCONFIRM='Y'");
	mySqlBuf.toString();
	SQLiteDatabase db=Utilis.getDB(this);
	Cursor cs;
	// Warehouse: UNIT10 is in, UNIT20 out and UNIT30 sales; stock is in minus UNIT20, UNIT30 and
	// UNIT40.
	if (nDept==0)
	{
		mySqlBuf.append(" and DEPTNO='"+String.valueOf(mWho).replace("'","''")+"' group by GOODSNO");
		cs =db.rawQuery(mySqlBuf.toString(), null);	
		if (cs.getCount()>0)
			{cs.moveToFirst();
			for (int x=0; x<cs.getCount(); x++)
			{  cAin=cAin+cs.getInt(0);
			   // Column nTradetype+3 picks the price for the trade type: columns 0-3 are the UNIT
			   // sums, 4 is max(P1), 5-8 are min(P2)..min(P5) and 9 is UNITPRICE (歷史價). With
			   // nTradetype 5 this reads column 8, min(P5).
			   cAim=cAim+(cs.getInt(0)*cs.getInt(nTradetype+3)*nDiscount/100);
			   cAadn=cAadn+cs.getInt(1);
			   cAadm=cAadm+cs.getInt(1)*cs.getInt(nTradetype+3)*nDiscount/100;
			   cAstn=cAstn+cs.getInt(2);
			   cAstm=cAstm+cs.getInt(2)*cs.getInt(nTradetype+3)*nDiscount/100;
			   // In 10, out 2, sales 3 and UNIT40 1 add 4 to the stock.
			   cAstkn=cAstkn+cs.getInt(0)-(cs.getInt(1)+cs.getInt(2)+cs.getInt(3));
			   cAstkm=cAstkm+(cs.getInt(0)-(cs.getInt(1)+cs.getInt(2)+cs.getInt(3)))
			           *cs.getInt(nTradetype+3)*nDiscount/100;
			   cs.moveToNext();
			}
		}
	}
	else if(nDept==1)
	  {mySqlBuf.append(" and DEPTNO='"+String.valueOf(mWho).replace("'","''")+"' group by GOODSNO");
		// Store: UNIT20 counts as negative in, UNIT30 plus UNIT40 as sales, and all three lower
		// the stock.
		cs =db.rawQuery(mySqlBuf.toString(), null);
		if (cs.getCount()>0)
		{cs.moveToFirst();
			 for (int x=0; x<cs.getCount(); x++)
		{
		 cAin=cAin-cs.getInt(1);
		 cAim=cAim-cs.getInt(1)*cs.getInt(nTradetype+3)*nDiscount/100;
		 cAstn=cAstn+cs.getInt(2)+cs.getInt(3);
		 cAstm=cAstm+(cs.getInt(2)+cs.getInt(3))*cs.getInt(nTradetype+3)*nDiscount/100;
		 cAstkn=cAstkn-(cs.getInt(1)+(cs.getInt(2)+cs.getInt(3)));
		 cAstkm=cAstkm-(cs.getInt(1)+(cs.getInt(2)+cs.getInt(3)))
		          *cs.getInt(nTradetype+3)*nDiscount/100;
			 cs.moveToNext();
		 }}
		// second pass: items of the user's own QKIND 2 forms
		mySqlBuf.delete(0,mySqlBuf.toString().length()-0);
		// Columns here are 0 sum(UNIT20), 1 max(P1), 2 to 5 min(P2..P5) and 6 UNITPRICE, so the
		// price index is nTradetype itself: 5 reads min(P5) and 6 reads UNITPRICE.
		mySqlBuf.append("select sum(UNIT20),max(P1),min(P2),min(P3),min(P4),min(P5),UNITPRICE from qitems ");
		mySqlBuf.append(" where FORMDATE>'"+String.valueOf(Ldate).replace("'","''")+"' and FORMDATE<='"+String.valueOf(Ddate).replace("'","''")+"' and ISCONFIRM='Y'");
		mySqlBuf.append(" and USER='"+String.valueOf(mWho).replace("'","''")+"' and QKIND like '2%'  group by GOODSNO");
		cs =db.rawQuery(mySqlBuf.toString(), null);
		if (cs.getCount()>0)
		{cs.moveToFirst();
		 for (int x=0; x<cs.getCount(); x++)
		{   cAin=cAin+cs.getInt(0);
			cAim=cAim+cs.getInt(0)*cs.getInt(nTradetype)*nDiscount/100;
			cAstkn=cAstkn+cs.getInt(0);
			cAstkm=cAstkm+cs.getInt(0)*cs.getInt(nTradetype)*nDiscount/100;
			cs.moveToNext();
		}}}
	else//SUPPLY
	{mySqlBuf.append(" and SUPPLY='"+String.valueOf(mWho).replace("'","''")+"'  group by GOODSNO");
	// Vendor: in and sales as for the warehouse, but UNIT20 does not lower the stock and out stays
	// 0.
	cs =db.rawQuery(mySqlBuf.toString(), null);
	if (cs.getCount()>0)
	{cs.moveToFirst();
     for (int x=0; x<cs.getCount(); x++)
	 {  cAin=cAin+cs.getInt(0);
		cAim=cAim+(cs.getInt(0)*cs.getInt(nTradetype+3)*nDiscount/100);
		cAstn=cAstn+cs.getInt(2)+cs.getInt(3);
		cAstm=cAstm+(cs.getInt(2)+cs.getInt(3))*cs.getInt(nTradetype+3)*nDiscount/100;
		cAstkn=cAstkn+cs.getInt(0)-(cs.getInt(2)+cs.getInt(3));
		cAstkm=cAstkm+(cs.getInt(0)-(cs.getInt(2)+cs.getInt(3)))
		           *cs.getInt(nTradetype+3)*nDiscount/100;
		 cs.moveToNext();}
	  }
	}
	mBTain.setText(cAin+"");mBTaim.setText(cAim+"");mBTastn.setText(cAstn+"");mBTastm.setText(cAstm+"");
	// Stock buttons add the previous counted totals from getSuccess.
	mBTastkn.setText(cLstkn+cAstkn+"");mBTastkm.setText(cLstkm+cAstkm+"");
	mBTaadn.setText(cAadn+"");mBTaadm.setText(cAadm+"");
	db.close();
	cs.close();
}

private void disPlayTable(String mData)
{   mLayoutRoot.removeAllViews();
    mSizeLink.clear();mCountRow.clear();mCountCell.clear();
    mSizeLink.add("代碼");	mSizeLink.add("顏色");	mSizeLink.add("尺寸");	mSizeLink.add("暫盤");
	mSizeLink.add("已盤");	mSizeLink.add("盤差");	mSizeLink.add("應盤");	mSizeLink.add("本銷");
	// Column 8's title depends on the sheet kind.
	if (nDept==0)
	{  mSizeLink.add("本出");}
	else if (nDept==1)
	{  mSizeLink.add("轉出");}
	else
		{  mSizeLink.add("保留");}
	mSizeLink.add("本進");
	mSizeLink.add("上存");
    // The header row starts at key 0 and row i at i*100, so the size of the second entry is key
    // 202.
    mCountRow.put(0, 0);int i,k;
    for(k=0;k<11;k++)
    	{mCountCell.put(k, mSizeLink.get(k));}
	// split drops trailing empty strings, so a DATA value ending in "，" adds no empty row.
	eachItem=mData.split("，");
	for(i=0;i<eachItem.length;i++)
	{
	 mCountRow.put(i+1, (i+1)*100);
	 eachField=eachItem[i].split(",");
	 for(k=0;k<11;k++)
		{mCountCell.put((i+1)*100+k, eachField[k]);}
	}
	ArrayList<TableAdapter.TableRow> table = new ArrayList<TableAdapter.TableRow>();
    table.removeAll(table);
    // Every row gets the same cell sizes: columns 0 to 2 are Wwidth/tabless − tabless wide and the
    // others Wwidth/(tabless−2) − tabless, e.g. 52 and 72 at 480 px with 8 columns.
    for (i = 0; i <= eachItem.length; i++) {
        TableAdapter.TableCell[] titles = new TableAdapter.TableCell[mSizeLink.size()];
       for (k = 0; k < titles.length; k++) {if (k<=2)
                  {     titles[k] = new TableAdapter.TableCell(Wwidth/tabless-tabless,tableHeight, 0);
                   }
                  else
                  {
                	  titles[k] = new TableAdapter.TableCell(Wwidth/(tabless-2)-tabless,tableHeight, 0);
                  }}
        table.add(new TableAdapter.TableRow(titles));
    }
    // Only the first row's sizes are used; each TableRowView reads its own texts by index.
    TableAdapter.TableRow tableRow=table.get(0);
    for (i = 0; i <= eachItem.length; i++) {
    TableRowView row = new TableRowView(QpandnFF.this,tableRow,i);
    mLayoutRoot.addView(row);}
	
}

	private void zeroPin(String goodNo, int mode) {
		// Resets or commits counts of the current sheet for one goods (non-empty goodNo) or all
		// goods, recomputes every entry's difference, rewrites the item rows, then copies the
		// summed totals into the header row (ID 3). Mode 0 clears pending, 1 clears counted, 2
		// sets pending so the difference is zero, and 12 adds pending into counted.
		mLayoutRoot.removeAllViews();
		File fileQmtrio = new File(mDBPath);
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(fileQmtrio, null);
		Cursor cursor;
		StringBuffer sql = new StringBuffer();
		sql.append("select * from qpandn where USER=? and PNDNADAY=?").append(" and PNDNFKIND="+nDept);
		// Modes 1 and 2 touch every item row; modes 0 and 12 only rows flagged pending, with ids
		// above 100000.
		if(mode>0&&mode!=12)sql.append(" and ID>10"); else sql.append(" and ID>100000"); 
		if (goodNo.length() > 0)sql.append(" and GOODSNO=?");
		String[] args = goodNo.length() > 0
				? new String[]{String.valueOf(mWho), String.valueOf(Ddate), goodNo}
				: new String[]{String.valueOf(mWho), String.valueOf(Ddate)};
		cursor = db.rawQuery(sql.toString(), args);
        if (cursor.getCount() > 0) {
        	int tApann=0,tAdefn=0,tApin=0;
        	double tApanm=0.00,tAdefm=0.00;
    		int rowId;
    		String data,bGood;
            cursor.moveToFirst();
            for (int ii = 0; ii < cursor.getCount(); ii++) {
            	// Totals restart for each item row.
            	tApann=0;tApanm=0.00;tAdefn=0;tAdefm=0.00;tApin=0;
            	StringBuffer cdata = new StringBuffer();
        		data = cursor.getString(cursor.getColumnIndex("DATA"));
        		bGood = cursor.getString(cursor.getColumnIndex("GOODSNO"));
        		rowId = cursor.getInt(cursor.getColumnIndex("ID"));
        		String records[] = data.split("，");
        		records[0].split(",");
                
        		for(int ij=0;ij<records.length;ij++){
        			String strs[] = records[ij].split(",");
        			// mode 0 clears the pending count, 1 the counted one, 2 moves the difference, 12 commits pending into counted
        			if(mode==0){
        			    // Clearing pending also drops the pending flag from the row id.
        			    strs[3]="0";
        			    if(rowId>100000)rowId=rowId-100000;
        			}else if(mode==1){
        				strs[4]="0";
        				if(rowId>100000)rowId=rowId-100000;
        			}else if(mode==2){
        				// Expected 8, counted 5, pending 0 and difference -3 give pending 0−(−3) =
        				// 3, and the difference below becomes 5+3−8 = 0; the row is then flagged
        				// pending.
        				strs[3]=""+(Utilis.toInt(strs[3])-Utilis.toInt(strs[5]));
        				if(rowId<100000)rowId=rowId+100000;
        			}else if(mode==12){
        				// Counted 5 and pending 2 become counted 7 and pending 0.
        				strs[4]=""+(Utilis.toInt(strs[4])+Utilis.toInt(strs[3]));
        				strs[3]="0";
        				if(rowId>100000)rowId=rowId-100000;
        			}
        			// Difference = counted + pending − expected (field 6).
        			strs[5] = ""+(Utilis.toInt(strs[4])+Utilis.toInt(strs[3])-Utilis.toInt(strs[6]));
        			nAdefn = Utilis.toInt(strs[5]);
        			// Amounts are quantity × UNITPRICE × DISCOUNT / 100.
        			nAdefm = nAdefn * (cursor.getInt(cursor.getColumnIndex("UNITPRICE")) * cursor.getDouble(cursor.getColumnIndex("DISCOUNT")) / 100);
        			tAdefn = tAdefn + nAdefn;
        			tAdefm = tAdefm + nAdefm;
        			tApann = tApann + Utilis.toInt(strs[4]);
        			tApanm = tApanm + Utilis.toInt(strs[4])*(cursor.getDouble(cursor.getColumnIndex("UNITPRICE")) * cursor.getDouble(cursor.getColumnIndex("DISCOUNT")) / 100);
        			tApin = tApin + Utilis.toInt(strs[3]);
        			// Fields 0 to 10 are written back in order, and each entry ends with "，".
        			for (int ik = 0; ik < 10; ik++)cdata.append(strs[ik]+",");
        			cdata.append(strs[10]+"，");
        		}
        		StringBuffer bdata = new StringBuffer();
				bdata.append("update qpandn set DATA=?"+
						",APIN="+tApin+",APANN="+tApann+",APANM="+tApanm+
						",ADEFN="+tAdefn+",ADEFM="+tAdefm+
						",CDT='"+DateUtil.getSystemTime().substring(2, 14)+"',ID="+rowId);
				// Mode 2 also stamps the current location on the row.
				if(mode==2)bdata.append(",PNDNDD=?");
				bdata.append(" where  USER=? and PNDNADAY=? and PNDNFKIND="+nDept+" and GOODSNO=?");
				if(mode==2)db.execSQL(bdata.toString(), new Object[]{cdata.toString(), mLocDD, String.valueOf(mWho), String.valueOf(Ddate), String.valueOf(bGood)});
				else db.execSQL(bdata.toString(), new Object[]{cdata.toString(), String.valueOf(mWho), String.valueOf(Ddate), String.valueOf(bGood)});
        		// For one goods the list row at locations is rebuilt from datas, so both must
        		// point at that goods.
        		if(goodNo.length() > 0){
    				QpandnFF.RepData data2 = new QpandnFF.RepData();
    				data2.iPic = datas.iPic;
    				data2.iGoods = mLocDD;
    				data2.iName = datas.iName; 
    				data2.iCountry = datas.iCountry;
    				data2.iNumber = datas.iNumber;
    				data2.iImpo = datas.iImpo;
    				data2.iMoney = "暫盤:"+tApin+"/"+"已盤:"+tApann;
    				data2.iCompany = "盤差:"+tAdefn+"/"+tAdefm;
    				data2.iFormdate = datas.iFormdate;
    				this.mAdapter.mList.set(locations, data2); 
    			}
				cursor.moveToNext();
			}
        	// For all goods the filtered list is reloaded instead.
        	if(goodNo.length() <= 0)getDetailData(QpandnFF.this, mWho);
        	this.mAdapter.notifyDataSetChanged();
        	// store the summed totals in the summary row (ID=3)
            sql.delete(0, sql.toString().length());
        	// Header totals are the sums over every item row of the sheet.
        	sql.append("select sum(APANN),sum(APANM),sum(ADEFN),sum(ADEFM),sum(APIN) from qpandn where USER=? and PNDNADAY=?").append(" and PNDNFKIND="+nDept+" and ID>10");
            cursor = db.rawQuery(sql.toString(), new String[]{String.valueOf(mWho), String.valueOf(Ddate)});
            if (cursor.getCount() > 0) {
            	cursor.moveToFirst();
            	int qApann = cursor.getInt(0);
            	double qApanm = cursor.getDouble(1);
            	int qAdefn = cursor.getInt(2);
            	double qAdefm = cursor.getDouble(3);
            	int qPin = cursor.getInt(4);
            	sql.delete(0, sql.toString().length());
            	sql.append("update qpandn set APIN="+qPin+",APANN="+qApann+",APANM="+qApanm+
            			",ADEFN="+qAdefn+",ADEFM="+qAdefm+",CDT='"+
            			DateUtil.getSystemTime().substring(2, 14)+"'").
            			append(" where  USER=? and PNDNADAY=? and PNDNFKIND="+nDept+" and ID=3");
            	db.execSQL(sql.toString(), new Object[]{String.valueOf(mWho), String.valueOf(Ddate)});
            }
        }
        cursor.close();
        db.close();
	}

	private String searched(int addplus) {
		// Adds a step of addplus to the pending count of colour mColorno and size mySize of goods
		// goodO in the current sheet and returns the goods' DATA, or "" when the sheet has no
		// single row for it. With addplus 0 nothing is written, but the grid is still shown. After
		// a change, nPin, nAstk, nAadn, nAdefn and nAdefm hold the row's new totals for the
		// caller.
		String data = "";
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(mDBPath), null);
		Cursor cursor;
		StringBuffer str = new StringBuffer();
		str.append("select * from qpandn where USER=? and PNDNADAY=?").append(" and PNDNFKIND="+nDept);
		str.append(" and GOODSNO=?");
		cursor = db.rawQuery(str.toString(), new String[]{String.valueOf(mWho), String.valueOf(Ddate), String.valueOf(goodO)});
        if (cursor.getCount() == 1) {
        	cursor.moveToFirst();
        	int rowId = cursor.getInt(cursor.getColumnIndex("ID"));
        	// Any write flags the row as pending by lifting its id above 100000.
        	if(rowId<100000)rowId = rowId+100000;
    		data = cursor.getString(cursor.getColumnIndex("DATA"));
			int successed=-1;
			String records[] = data.split("，");
	        String strs[] = records[0].split(",");
        	for(int ij=0;ij<records.length;ij++){
				strs = records[ij].split(",");
				// Entries match on colour code (field 0) and size (field 2), ignoring case.
				if (strs[0].equalsIgnoreCase(mColorno) && strs[2].equalsIgnoreCase(mySize)) {
					successed = ij;
					break;
				}
			}
        	StringBuffer bdata = new StringBuffer();
        	boolean changed = false;
			if (successed >= 0){//means only need changed the input values
				if(addplus!=0){
					// Pending 2 and difference -5 with step 1 become 3 and -4.
					strs[3] = ""+(Utilis.toInt(strs[3])+addplus);
					strs[5] = ""+(Utilis.toInt(strs[5])+addplus);//ADEFN
					bdata.append(strs[0]);
					for (int ik = 1; ik < 11; ik++)bdata.append(","+strs[ik]);
					records[successed]=bdata.toString();
					bdata.delete(0, bdata.toString().length());
					// Every rebuilt entry ends with "，".
					for (int ij = 0; ij < records.length; ij++)bdata.append(records[ij] + "，");
					data = bdata.toString();
					changed = true;
				}
			} else {
				// An unknown entry is appended only when colour and size both differ from the
				// defaults 00 and F that catched fills in for a bare goods code.
				if((!mColorno.equalsIgnoreCase("00"))&&(!mySize.equalsIgnoreCase("F"))){
				// append a new color/size entry
				data = data + mColorno + ",";
				data = data + ColorGetname(this, mColorno)+",";
				data = data + mySize + ",";
				// A new entry starts with pending and difference equal to the step, and every other count at 0.
				data = data + addplus + ",0," + addplus + ",0,0,0,0,0，";
				changed = true;
				}
			}
			if (changed) {
			// recalculate the difference and store the row
			nAstk = cursor.getInt(cursor.getColumnIndex("ASTKN"));
			nAadn = cursor.getInt(cursor.getColumnIndex("APANN"));
			nPin = cursor.getInt(cursor.getColumnIndex("APIN"));
			nPin = nPin+addplus;
			// Example: stock 10, counted 4, pending 3 gives a difference of -3.
			nAdefn = (nAadn + nPin) - nAstk;
			nAdefm = nAdefn * (cursor.getDouble(cursor.getColumnIndex("UNITPRICE")) * cursor.getDouble(cursor.getColumnIndex("DISCOUNT")) / 100);
			bdata.delete(0, bdata.toString().length());
			bdata.append("update qpandn set DATA=?"+
			",APIN="+nPin+",ADEFN="+nAdefn+",ADEFM="+nAdefm+
			",CDT='"+DateUtil.getSystemTime().substring(2, 14)+"',ID="+rowId+",PNDNDD=?");
			bdata.append(" where  USER=? and PNDNADAY=? and PNDNFKIND="+nDept+" and GOODSNO=?");
			db.execSQL(bdata.toString(), new Object[]{data, mLocDD, String.valueOf(mWho), String.valueOf(Ddate), String.valueOf(goodO)});
			}
			
			disPlayTable(data);
			
        }
        db.close();
        cursor.close();
        return data;
	}

	private String ColorGetname(Context context, String key) {
		// Returns the TXT of colour code key from qc_color, or the default name when the code is
		// unknown.
		String Colname = "多色";
		SQLiteDatabase db = Utilis.getDB(context);
		StringBuffer mySqlBuf = new StringBuffer();
		mySqlBuf.append("select distinct NO,TXT from qc_color where NO=?");
		Cursor cs = db.rawQuery(mySqlBuf.toString(), new String[]{String.valueOf(key)});
		if (cs.getCount() > 0) {
			cs.moveToFirst();
			Colname = cs.getString(1);
		}
		db.close();
		cs.close();
		return Colname;
	}

	private int ColorGetnumber(Context context, String key) {
		// Returns the PIC column of colour code key as an int, which TableRowView uses as an ARGB
		// background; with no row it is 0, fully transparent.
		int number = 0;
		SQLiteDatabase db = Utilis.getDB(context);
		StringBuffer mySqlBuf = new StringBuffer();
		mySqlBuf.append("select distinct NO,PIC from qc_color where NO=?");
		Cursor cs = db.rawQuery(mySqlBuf.toString(), new String[]{String.valueOf(key)});
		if (cs.getCount() > 0) {
			cs.moveToFirst();
			number = cs.getInt(1);
		}
		db.close();
		cs.close();
		return number;
	}

	/***
	 * 儲存在別的檔案
	 * @param pvData
	 * @param WHO
	 * @param pMode
	 */
	private double SaveinQQ(RepData pvData,String WHO,int pMode) {
		// Posts the sheet whose date is the second part of pvData.iName. It deletes earlier
		// posting rows of the same kind and date, writes one qitems row per non-zero colour/size
		// entry and one qhead row under a fresh form number, and marks every row of the sheet
		// posted. Returns the last insert result, or -1 when nothing was inserted.
		double sReturn = -1;

		String[] LIMITD=pvData.iName.split("~");			
		ContentValues value;
		SQLiteDatabase db = Utilis.getDB(this);    	
		SQLiteDatabase mdb=null;  
		String SQLDEL;
		String pKind="30";
		// Form kind per mode: 0 gives 31, 1 gives 20, 2 gives 30, 3 gives 10, 4 gives 20 and 5
		// gives 10.
		switch (pMode) {
			case 0:
				pKind="31";				
				break;
			case 1:
				pKind="20";
				
				break;
			case 2:
				pKind="30";
				
				break;
			case 3:
				pKind="10";
				
				break;				
			case 4:
				pKind="20";
				break;	
			case 5:
				pKind="10";
				break;	
		}
		// Rows from an earlier posting carry EMPID PAN, so posting the same date again replaces
		// them instead of adding a second set.
		SQLDEL="delete from qitems where FORMDATE=? and EMPID='PAN' and QKIND=?";
		if (pMode == 1 ) {
			SQLDEL=SQLDEL + " and USER=?";     
			db.execSQL(SQLDEL, new Object[] { LIMITD[1], pKind, String.valueOf(WHO) }); //delete	
		}	
		if (pMode == 3 ) {
			SQLDEL=SQLDEL + " and DEPTNO=?";     
			db.execSQL(SQLDEL, new Object[] { LIMITD[1], pKind, String.valueOf(WHO) }); //delete	
		}	
		if (pMode == 4 ) {
			SQLDEL=SQLDEL + " and USER=?";     
			db.execSQL(SQLDEL, new Object[] { LIMITD[1], pKind, String.valueOf(WHO) }); //delete	
		}	
		if (pMode == 5 ) {
			SQLDEL=SQLDEL + " and DEPTNO=?";     
			db.execSQL(SQLDEL, new Object[] { LIMITD[1], pKind, String.valueOf(WHO) }); //delete	
		}			
		if (pMode == 0 ) {
			SQLDEL=SQLDEL + " and DEPTNO=?";     
			db.execSQL(SQLDEL, new Object[] { LIMITD[1], pKind, String.valueOf(WHO) }); //delete   刪除一個門市的
		}			
		if (pMode == 2 ) {   //
			// Mode 2 deletes only rows whose USER is 888.
			SQLDEL=SQLDEL + " and DEPTNO=? and USER='888'";     
			db.execSQL(SQLDEL, new Object[] { LIMITD[1], pKind, String.valueOf(WHO) }); //delete   刪除一個門市的
		}		
		
		// 一進來，先從盤點明細中，將未上傳的記錄(如果重覆，先刪除):
		StringBuffer SQLb=new StringBuffer();
		File fileQmtrio  = new File(mDBPath);
		mdb = SQLiteDatabase.openOrCreateDatabase(fileQmtrio, null); 
  
		// Item rows only; their DATA holds the entries to post.
		SQLb.append("select GOODSNO,UNITPRICE,DISCOUNT,EXPRICE,DATA,CDT,ID from qpandn where USER=? and PNDNFKIND=" + nDept +"");
		SQLb.append(" and PNDNADAY=? and ID>10");
		Cursor cursorx =mdb.rawQuery(SQLb.toString(), new String[] { String.valueOf(WHO), LIMITD[1] });
		  		 
		
		
		Toast.makeText(this, WHO +" TOOT_REC!! =" + cursorx.getCount(), Toast.LENGTH_SHORT).show();
		myDialog=ProgressDialog.show(QpandnFF.this, "盤好過帳中.....", "請稍候.............", true);  
		
		if (cursorx.getCount()>0) {
				
			cursorx.moveToFirst();
			int tTot=0;
		    int tTotm=0;
		    int tTotp=0;	 
			double tMoney=0;		
			double tCost=0;
			double tExtPrice=0;
			
			String CDT="";
			
			int gcountry;
			int gtype;
			String iCOUNTRY;
			String iTYPE;
			String[] FIELDA;
			String[] FIELDB;
			String msFno;
			String mFormno;
			int cindex;
			int index;

			// Form prefix: deptStr[0] + deptStr[1] + the first digit of the kind + the first
			// character of Utilis.getCurrentYearFormat().
			msFno=deptStr[0] + deptStr[1] + pKind.substring(0, 1) + Utilis.getCurrentYearFormat().substring(0, 1);
			mFormno=getNFormno(msFno);  // 資料庫的進貨表
		
			
			CDT= DateUtil.getSystemTime().substring(2,14);			
			// 銷售明細
			for (int ii=0;ii<cursorx.getCount();ii++) {
				StringBuffer mySqlBuf =new StringBuffer();
				mySqlBuf.append("select * from qdetail ");
				
				
				// Goods attributes come from the newest qdetail row, the one with the highest MID;
				// goods without one are skipped entirely.
				mySqlBuf.append(" where GOODSNO=? order by MID desc LIMIT 1");
				Cursor cs = db.rawQuery(mySqlBuf.toString(), new String[] { String.valueOf(cursorx.getString(0)) });
				if (cs.getCount()>0) {
					cs.moveToFirst();			
					String iSTATE=cs.getString(cs.getColumnIndex("STATE"));	
					String iSUPPLY=cs.getString(cs.getColumnIndex("SUPPLY"));
					String iSOURCENO=cs.getString(cs.getColumnIndex("SOURCENO"));	
					String iGOODSNO=cursorx.getString(0);					
					String iGOODSNAME=cs.getString(cs.getColumnIndex("GOODSNAME"));	
					String iCOLORNO=cs.getString(cs.getColumnIndex("COLORNO"));
					String iUNIT=cs.getString(cs.getColumnIndex("UNIT"));	
					String iCOLOR=cs.getString(cs.getColumnIndex("COLOR"));	
					String iSIZE=cs.getString(cs.getColumnIndex("SIZE"));	
					String iPIC=cs.getString(cs.getColumnIndex("PIC"));				
					String iSEASON=cs.getString(cs.getColumnIndex("SEASON"));	
					String iBATCH=cs.getString(cs.getColumnIndex("BATCH"));			
					String iYEAR=cs.getString(cs.getColumnIndex("UNIT2"));						
					double iP0=cs.getDouble(cs.getColumnIndex("P0"));	
					double iP1=cs.getDouble(cs.getColumnIndex("P1"));			
					double iP2=cs.getDouble(cs.getColumnIndex("P2"));				
					double iP3=cs.getDouble(cs.getColumnIndex("P3"));			
					double iP4=cs.getDouble(cs.getColumnIndex("P4"));				
					double iP5=cs.getDouble(cs.getColumnIndex("P5"));	
					double iBILLRATE=cs.getDouble(cs.getColumnIndex("BILLRATE"));  // 庫存表
					
					gtype=cs.getInt(cs.getColumnIndex("GOODSTYPE"));  	  //COUNTRY，GOODSTYPE要用名稱
					// Type and country ids are mapped to names through the parallel lists; unknown
					// ids are written as stored.
					index = mTypeIdList.indexOf(gtype);
					if (index >= 0) {
					    iTYPE= mTypeList.get(index);
					}   else {
						iTYPE=cs.getString(cs.getColumnIndex("GOODSTYPE"));	
					}
					gcountry=cs.getInt(cs.getColumnIndex("COUNTRY"));  	  //COUNTRY，GOODSTYPE要用名稱
					cindex = mCountryIdList.indexOf(gcountry);
					if (cindex >= 0) {
					      iCOUNTRY= mCountryList.get(cindex);
					}   else {
						iCOUNTRY=cs.getString(cs.getColumnIndex("COUNTRY"));	
					}					
					// 用全形逗號切開多筆明細
					FIELDA=cursorx.getString(4).split("，");

				 	for (int ij=0;ij<FIELDA.length;ij++) {								
				 		FIELDB=FIELDA[ij].split(",");   // 某筆盤點記錄中的多個明細			

		 			    // pMode<=3 看第6欄，pMode>3 看第5欄
						if ( ( Utilis.toInt(FIELDB[5])!=0 &&  pMode<=3 )  || ( Utilis.toInt(FIELDB[4])!=0 &&  pMode>=4 )    ) {		
						 	value = new ContentValues();
						 	
							value.put("TR",  pKind);
							value.put("QKIND", pKind);			
							value.put("ID",iSTATE);
						
							// Modes 1, 3, 4 and 5 book the warehouse code as DEPTNO; modes 0 and 2
							// book the target itself.
							if (pMode==1  || pMode==3 ) {	
								value.put("DEPTNO", deptStr[5]);	 // iSupply
								value.put("USER", mWho);	// 盤點
								
							} else if (pMode==0  || pMode==2 ) {
								value.put("DEPTNO", mWho);	// 門市
								value.put("USER", mWho);	// 盤點								
							}	else if (pMode==4 || pMode==5  ) {		
								value.put("DEPTNO", deptStr[5]);	 // iSupply
								value.put("USER", mWho);	// 盤點					
							}		
								
							value.put("USERNAME", "");
						
							value.put("SUPPLY",iSUPPLY);	
				
							
							value.put("FORMDATE", LIMITD[1]);	// 進貨日期
							value.put("FORMNO", mFormno);				
							value.put("CREATEDATETIME",CDT);
							value.put("ISCONFIRM","Y");
							value.put("ISCHECK","N");
							value.put("EMPID","PAN");	// 作業人員編號
							value.put("EMPNAME","盤");	// 作業人員名稱
									

							value.put("TRADETYPE", ""+nTradetype);   
							// 商品資料
							
							value.put("SOURCENO", iSOURCENO);
							value.put("GOODSNO", iGOODSNO);
							value.put("GOODSTYPE",iTYPE);
							value.put("GOODSNAME",iGOODSNAME);	
				
							value.put("UNIT2", iCOLORNO);	// 編號

							double aCost=0;
							double aMoney=0;
							
							
							
					 		switch (pMode) {
					 		// Difference -3 with P1 120, UNITPRICE 200 and DISCOUNT 80 gives
					 		// UNIT30 = 3, cost 3*120 = 360 and amount 3*200*80/100 = 480.
					 		case 0: 	value.put("UNIT30", Utilis.toInt(FIELDB[5]) * -1);
								value.put("UNIT10",   0  );
								value.put("UNIT20",   0  );	
								aCost=Utilis.toInt(FIELDB[5]) * -1 *iP1;
								aMoney=Utilis.toInt(FIELDB[5]) * -1 *cursorx.getInt(1) *cursorx.getDouble(2)/100;
								// In modes 0 and 2 negative differences add to tTotp and the rest
								// to tTotm; modes 1, 3, 4 and 5 sort them the other way.
								if    (Utilis.toInt(FIELDB[5])<0){	
									tTotp=tTotp+Utilis.toInt(FIELDB[5]);		
								}
								else {						
									tTotm=tTotm+Utilis.toInt(FIELDB[5]);			
								}								
								
								break;
					 		
					 		case 2: value.put("UNIT30", Utilis.toInt(FIELDB[5]) * -1);
								value.put("UNIT10",   0  );
								value.put("UNIT20",   0  );	
								
								aCost=Utilis.toInt(FIELDB[5]) * -1 *iP1;
								aMoney=Utilis.toInt(FIELDB[5]) * -1 *cursorx.getInt(1) *cursorx.getDouble(2)/100;
								if	(Utilis.toInt(FIELDB[5])<0){ 	
									tTotp=tTotp+Utilis.toInt(FIELDB[5]);		
								}
								else{						
									tTotm=tTotm+Utilis.toInt(FIELDB[5]);			
								}								
								
								break;
							case 1: value.put("UNIT20", Utilis.toInt(FIELDB[5]));
								value.put("UNIT10",   0  );
								value.put("UNIT30",   0  );				
							
								aCost=Utilis.toInt(FIELDB[5]) *iP1;
								aMoney=Utilis.toInt(FIELDB[5]) *cursorx.getInt(1) *cursorx.getDouble(2)/100;
								if    (Utilis.toInt(FIELDB[5])<0){	
									tTotm=tTotm+Utilis.toInt(FIELDB[5]);		
								}
								else {
									tTotp=tTotp+Utilis.toInt(FIELDB[5]);		
								}						
								 
								break;
								
					 		case 3: 
								value.put("UNIT10", Utilis.toInt(FIELDB[5]));
								value.put("UNIT20", 0  );
								value.put("UNIT30", 0  );

								aCost=Utilis.toInt(FIELDB[5]) *iP1;
								aMoney=Utilis.toInt(FIELDB[5]) *cursorx.getInt(1) *cursorx.getDouble(2)/100;
								if    (Utilis.toInt(FIELDB[5])<0){
									tTotm=tTotm+Utilis.toInt(FIELDB[5]);		
								}
								else {
									tTotp=tTotp+Utilis.toInt(FIELDB[5]);		
								}									   
								break;								
								
					 		case 4: 
								value.put("UNIT20", Utilis.toInt(FIELDB[4]));
								value.put("UNIT10",   0  );
								value.put("UNIT30",   0  );				
							
								aCost=Utilis.toInt(FIELDB[4]) *iP1;
								aMoney=Utilis.toInt(FIELDB[4]) *cursorx.getInt(1) *cursorx.getDouble(2)/100;
								if    (Utilis.toInt(FIELDB[4])<0){
									tTotm=tTotm+Utilis.toInt(FIELDB[4]);		
								}
								else {
									tTotp=tTotp+Utilis.toInt(FIELDB[4]);		
								}									 
								 
								break;
								
					 		case 5: 
								value.put("UNIT10", Utilis.toInt(FIELDB[4]));
								value.put("UNIT20", 0  );
								value.put("UNIT30", 0  );

								aCost=Utilis.toInt(FIELDB[4]) *iP1;
								aMoney=Utilis.toInt(FIELDB[4]) *cursorx.getInt(1) *cursorx.getDouble(2)/100;
								if    (Utilis.toInt(FIELDB[4])<0){
									tTotm=tTotm+Utilis.toInt(FIELDB[4]);		
								}
								else {
									tTotp=tTotp+Utilis.toInt(FIELDB[4]);		
								}									   
								break;		
					 		}
							value.put("HANDNO","+1");					
							value.put("UNIT", 0);	// 廠牌
							value.put("UNIT40",   0);	



							value.put("P0", Double.valueOf(iP0));
							value.put("P1", Double.valueOf(iP1));
							value.put("P2", Double.valueOf(iP2));
							value.put("P3", Double.valueOf(iP3));
							value.put("P4", Double.valueOf(iP4));
							value.put("P5", Double.valueOf(iP5));

							value.put("ORDDATE",iUNIT);
							value.put("FINEDATE","");
							value.put("RATE", Double.valueOf(iBILLRATE));							
							value.put("COLORS",iCOLOR);
							value.put("SIZES",iSIZE);	
							value.put("PIC",iPIC);	
							
							value.put("SEASON",iSEASON);	
							value.put("BATCH",iBATCH);						
							value.put("COUNTRY", iCOUNTRY);   
							value.put("YEAR", iYEAR);   						
							// EXPRICE is added once per posted entry, so a goods with three posted
							// entries adds its EXPRICE three times.
							tExtPrice=tExtPrice+cursorx.getDouble(3);       // DISMONEY 小記
							// GOODSNOS is goods-colour-size, the same form that catched parses.
							value.put("GOODSNOS", cursorx.getString(0) + "-" + FIELDB[0] + "-"+  FIELDB[2]);  // 25123512-256-s		
							 


							value.put("COLOR", FIELDB[0]);  
							value.put("SIZE", FIELDB[2]);		
							value.put("UNIT1", FIELDB[1]);   // 非價格，是轉入轉出的型態編號

							
							
							
							value.put("RATEPRICE",0);		 // 是價格
							value.put("UNITPRICE",cursorx.getString(1));
							value.put("DISCOUNT",cursorx.getString(2));

							value.put("ACOST",aCost);
							value.put("SUBPRICE",aMoney);
							value.put("REALSUM",0);		     // 銷售需要      	
							tMoney=tMoney+aMoney;					
							tCost=tCost+aCost;				
							sReturn=db.insert("qitems",null,value);													
				        }  // 要看每一筆, FIELDB.length多次	
				 		
				 	}  // FIELDA  多筆資料	的for迴圈
				}   // if getCount 		
				 cs.close(); 
				 cursorx.moveToNext();
			}  // 明細的迴圈				

			
			// The header is written only when the items produced some amount or cost and the last
			// item insert succeeded.
			if (tMoney!=0 || tCost!=0  || tTot!=0 ) {
				if (sReturn>=0) {	
					value = new ContentValues();
				 	value.put("TR",  pKind);
					value.put("QKIND", pKind);
					
					value.put("ID", pKind);
					if (pMode==1 || pMode==3) {

						value.put("DEPTNO", deptStr[5]);	 // iSupply
						value.put("USER", mWho);	// 盤點
						
					} else if (pMode==0  || pMode==2 ) {
						value.put("DEPTNO", mWho);	// 門市
						value.put("USER", mWho);	// 盤點								
					}		else if (pMode==4 || pMode==5 ) {		
					value.put("DEPTNO", deptStr[5]);	 
					value.put("USER", mWho);	// 盤點					
					}							

					value.put("USERNAME", "");
					
					value.put("FORMDATE", LIMITD[1]);	// 進貨日期
					value.put("FORMNO", mFormno);
					// HANDNO joins the two totals as text, not as a sum: tTotp 5 and tTotm -3 give
					// +5-3.
					value.put("HANDNO","+"+tTotp+tTotm);		
					value.put("CREATEDATETIME",CDT);
					
					value.put("ISCONFIRM","Y");           // 這邊的確認是 進貨表
					value.put("ISCHECK","N");
					
					value.put("EMPID","PAN");	// 作業人員編號
					value.put("EMPNAME","盤");	// 作業人員名稱
					value.put("TRADETYPE", ""+nTradetype);
					value.put("ATOT", tTotp+tTotm);				
					value.put("ASUM", tMoney);   
					value.put("BSUM", tMoney);

					value.put("COSTS", Double.valueOf(tCost));
					value.put("CASH", 0);   // CASH
					value.put("CARD", 0);
					value.put("ORDCASH", 0);   // CASH
					value.put("ORDCARD", 0);					
					value.put("TURESUM",0);
		
					value.put("DISMONEY", tExtPrice);	// 小記總合
					value.put("BANKNO","1");	// 銀行ID
					value.put("BANKNAME",deptStr[0]+deptStr[1]);	// 銀行名稱
					
					value.put("ATMDATE","");	// 匯入日期
					value.put("ATM", 0);	// 匯款
					value.put("TRCASH", 0);	// 現金
					value.put("PS","");	// 備註	
					value.put("PS1","");	// 備註	
					value.put("PS2","");	// 備註	
					value.put("FINEDATE","");	// 預計到貨日	
					value.put("ORDDATE","");           //  下定日
					value.put("ISLIST","");
					value.put("BILLRATE",0);				
					sReturn=db.insert("qhead",null,value);	
					Toast.makeText(this,mWho +" 盤點表已成功過帳!! " , Toast.LENGTH_SHORT).show();
				}							
			}		
			
			// pMode 4 另外再做一張進貨單
			if ( pMode == 4 ) {
				// Mode 4 also writes a second form of kind 10 holding the counted quantities as
				// UNIT10, priced from P1.
				cursorx.moveToFirst();
				tMoney=0;		
				tCost=0;
				tExtPrice=0;
				 tTot=0;
			     tTotm=0;
			     tTotp=0;	 
				
				 // Its number uses the digit 1 in place of the kind digit.
				 msFno=deptStr[0] + deptStr[1] + "1" + Utilis.getCurrentYearFormat().substring(0, 1);
				 mFormno=getNFormno(msFno);  // 資料庫的進貨表				
				 // 銷售明細
				 for (int ii=0;ii<cursorx.getCount();ii++) {
					StringBuffer mySqlBuf =new StringBuffer();
					mySqlBuf.append("select * from qdetail ");
					mySqlBuf.append(" where GOODSNO=? order by MID desc LIMIT 1");
					Cursor cs = db.rawQuery(mySqlBuf.toString(), new String[] { String.valueOf(cursorx.getString(0)) });
					if (cs.getCount()>0) {
						cs.moveToFirst();			
						String iSTATE=cs.getString(cs.getColumnIndex("STATE"));	
						String iSUPPLY=cs.getString(cs.getColumnIndex("SUPPLY"));
						String iSOURCENO=cs.getString(cs.getColumnIndex("SOURCENO"));	
						String iGOODSNO=cursorx.getString(0);					
						String iGOODSNAME=cs.getString(cs.getColumnIndex("GOODSNAME"));	
						String iCOLORNO=cs.getString(cs.getColumnIndex("COLORNO"));
						String iUNIT=cs.getString(cs.getColumnIndex("UNIT"));	
						String iCOLOR=cs.getString(cs.getColumnIndex("COLOR"));	
						String iSIZE=cs.getString(cs.getColumnIndex("SIZE"));	
						String iPIC=cs.getString(cs.getColumnIndex("PIC"));				
						String iSEASON=cs.getString(cs.getColumnIndex("SEASON"));	
						String iBATCH=cs.getString(cs.getColumnIndex("BATCH"));			
						String iYEAR=cs.getString(cs.getColumnIndex("UNIT2"));						
						double iP0=cs.getDouble(cs.getColumnIndex("P0"));	
						double iP1=cs.getDouble(cs.getColumnIndex("P1"));			
						double iP2=cs.getDouble(cs.getColumnIndex("P2"));				
						double iP3=cs.getDouble(cs.getColumnIndex("P3"));			
						double iP4=cs.getDouble(cs.getColumnIndex("P4"));				
						double iP5=cs.getDouble(cs.getColumnIndex("P5"));	
						double iBILLRATE=cs.getDouble(cs.getColumnIndex("BILLRATE"));  // 庫存表
						
						gtype=cs.getInt(cs.getColumnIndex("GOODSTYPE"));  	  //COUNTRY，GOODSTYPE要用名稱
						index = mTypeIdList.indexOf(gtype);
						if (index >= 0) {
						    iTYPE= mTypeList.get(index);
						}   else {
							iTYPE=cs.getString(cs.getColumnIndex("GOODSTYPE"));	
						}
						gcountry=cs.getInt(cs.getColumnIndex("COUNTRY"));  	  //COUNTRY，GOODSTYPE要用名稱
						cindex = mCountryIdList.indexOf(gcountry);
						if (cindex >= 0) {
						      iCOUNTRY= mCountryList.get(cindex);
						}   else {
							iCOUNTRY=cs.getString(cs.getColumnIndex("COUNTRY"));	
						}					
						// 用全形逗號切開多筆明細
						FIELDA=cursorx.getString(4).split("，");
					 	for (int ij=0;ij<FIELDA.length;ij++) {
					 		FIELDB=FIELDA[ij].split(",");  // 某筆盤點記錄中的多個明細
							if (   Utilis.toInt(FIELDB[4])!=0    ) {		

								 	value = new ContentValues();
									value.put("TR", "10");
									value.put("QKIND", "10");			
									value.put("ID", iSTATE);							
									value.put("DEPTNO", deptStr[5]);	 // iSupply
									value.put("USER", mWho);	// 盤點											
									value.put("USERNAME", "");
									value.put("SUPPLY", iSUPPLY);
									value.put("FORMDATE", LIMITD[1]);	// 進貨日期
									value.put("FORMNO", mFormno);				
									value.put("CREATEDATETIME",CDT);
									value.put("ISCONFIRM","Y");
									value.put("EMPID","PAN");	// 作業人員編號
									value.put("EMPNAME","盤進");	// 作業人員名稱
											

									value.put("TRADETYPE","1");   
									// 商品資料
									
									value.put("SOURCENO", iSOURCENO);
									value.put("GOODSNO", iGOODSNO);
									value.put("GOODSTYPE", iTYPE);
									value.put("GOODSNAME", iGOODSNAME);	
						
									value.put("UNIT2", iCOLORNO);	// 編號
		
									double aCost=0;
									double aMoney=0;
									
											
									
									value.put("UNIT10", Utilis.toInt(FIELDB[4]));
									value.put("UNIT20",   0  );
									value.put("UNIT30",   0  );	

									aCost=Utilis.toInt(FIELDB[4]) *iP1;
									// The amount here is quantity × P1 × DISCOUNT / 100.
									aMoney=Utilis.toInt(FIELDB[4]) *iP1 *cursorx.getDouble(2)/100;
									if    (Utilis.toInt(FIELDB[4])<0){
										tTotm=tTotm+Utilis.toInt(FIELDB[4]);			
									}
									else {						
										tTotp=tTotp+Utilis.toInt(FIELDB[4]);									
									}									
									value.put("HANDNO","+1");										
									value.put("UNIT", 0);	// 廠牌
									value.put("UNIT40",   0);	



									value.put("P0", Double.valueOf(iP0));
									value.put("P1", Double.valueOf(iP1));
									value.put("P2", Double.valueOf(iP2));
									value.put("P3", Double.valueOf(iP3));
									value.put("P4", Double.valueOf(iP4));
									value.put("P5", Double.valueOf(iP5));

									value.put("ORDDATE","" );
									value.put("FINEDATE","");
									value.put("RATE", Double.valueOf(iBILLRATE));							
									value.put("COLORS",iCOLOR);
									value.put("SIZES",iSIZE);	
									value.put("PIC",iPIC);	
									
									value.put("SEASON",iSEASON);	
									value.put("BATCH",iBATCH);						
									value.put("COUNTRY", iCOUNTRY);   
									value.put("YEAR", iYEAR);   						
									tExtPrice=tExtPrice+cursorx.getDouble(3);       // DISMONEY 小記
									value.put("GOODSNOS", cursorx.getString(0) + "-" + FIELDB[0] + "-"+  FIELDB[2]);  // 25123512-256-s		
									 
		
									value.put("COLOR", FIELDB[0]);  
									value.put("SIZE", FIELDB[2]);		
									value.put("UNIT1", FIELDB[1]);   // 非價格，是轉入轉出的型態編號
									
									
									
									value.put("RATEPRICE",0);		 // 是價格
									value.put("UNITPRICE",cursorx.getString(1));
									value.put("DISCOUNT",cursorx.getString(2));
									value.put("ACOST",aCost);
									value.put("SUBPRICE",aMoney);
									value.put("REALSUM",0);		     // 銷售需要      	
									tMoney=tMoney+aMoney;					
									tCost=tCost+aCost;				
									sReturn=db.insert("qitems",null,value);													
						        
							}  // 要看每一筆, FIELDB.length多次	
					 		
					 	}  // FIELDA  多筆資料	的for迴圈
					}   // if getCount 		
					 cs.close(); 
					 cursorx.moveToNext();
				}  // 明細的迴圈				

				
				if (tMoney!=0 || tCost!=0  || tTot!=0 ) {
					if (sReturn>=0) {
				 		value = new ContentValues();
						value.put("TR",  "10");
						value.put("QKIND", "10");
						
						value.put("ID", "10");

						value.put("DEPTNO", deptStr[5]);	 // iSupply
						value.put("USER", mWho);	// 盤點
											

						value.put("USERNAME", "");
						
						value.put("FORMDATE", LIMITD[1]);	// 進貨日期
						value.put("FORMNO", mFormno);
						// Here HANDNO puts a dash between the two totals.
						value.put("HANDNO","+"+tTotp + "-" + tTotm);		
						value.put("CREATEDATETIME",CDT);
						
						value.put("ISCONFIRM","Y");           // 這邊的確認是 進貨表
						value.put("ISCHECK","N");
						
						value.put("EMPID","PAN");	// 作業人員編號
						value.put("EMPNAME","盤進");	// 作業人員名稱
						value.put("TRADETYPE", ""+nTradetype);    
						value.put("ATOT", tTotp+tTotm);				
						value.put("ASUM", tMoney);   
						value.put("BSUM", tMoney);

						value.put("COSTS", Double.valueOf(tCost));
						value.put("CASH", 0);   // CASH
						value.put("CARD", 0);
						value.put("ORDCASH", 0);   // CASH
						value.put("ORDCARD", 0);					
						value.put("TURESUM",0);
			
						value.put("DISMONEY", tExtPrice);	// 小記總合
						value.put("BANKNO","1");	// 銀行ID
						value.put("BANKNAME",deptStr[0]+deptStr[1]);	// 銀行名稱
						sReturn=db.insert("qhead",null,value);	
						Toast.makeText(this,mWho +" 盤點表已成功過帳!! " , Toast.LENGTH_SHORT).show();
					}							
				}		
			}
			// 將盤點的記錄改成已盤點，DEPTSNO改成盤點的單號，但是沒在明細表放進貨的單號
			mdb.execSQL("update qpandn set PNDNSTATE='2',DEPTSNO=?,CDT=? where USER=? and PNDNFKIND=" + nDept +" and PNDNADAY=?",
					new Object[] { String.valueOf(mFormno), DateUtil.getSystemTime().substring(2,14), String.valueOf(mWho), LIMITD[1] });
		}      
		// The dialog is dismissed even when the sheet had no rows; the posted state is written
		// only when it had.
		myDialog.dismiss();
		//Close your database here
		db.close(); 
		mdb.close(); 
		cursorx.close();
		return sReturn;		
	}

    // next form number: the given prefix followed by the highest existing flow number plus one
    private String getNFormno(String formf)
    {
    	// flowNumber is the numeric tail after the prefix of the highest matching FORMNO, plus
    	// one; for prefix X with highest X0041 it is 42. With no match it stays 0, and only a null
    	// cursor sets 1. Utilis.formatFlow turns it into the tail.
    	int flowNumber = 0;
    	SQLiteDatabase db = Utilis.getDB(this);
    	try {
    		Cursor cursor = db.rawQuery("select FORMNO from qhead where FORMNO like ? order by FORMNO DESC limit 1", new String[] { formf + "%" });
    		if (cursor!=null)
    		{
    			try {
    				if (cursor.getCount()>0)
    				{
    					cursor.moveToFirst();
    					// The text after the prefix is parsed through Utilis.toInt.
    					flowNumber = Utilis.toInt(cursor.getString(cursor.getColumnIndex("FORMNO")).substring(formf.length())) + 1;
    				}
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
    			cursor.close();
    		} else {
    			flowNumber = 1;
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	if (db!=null) db.close();
    	return formf + Utilis.formatFlow(flowNumber);
    }

    public void getCountryData(Context context)
    {
    	// Reloads the country ids and names in step. On an exception it returns with the lists
    	// filled up to the failing row.
    	if (mCountryIdList!=null) mCountryIdList.clear();
    	if (mCountryList!=null) mCountryList.clear();
    	SQLiteDatabase dbs = Utilis.getDB(context);
    	Cursor cursor = dbs.rawQuery("select NAME,_ID from qc_country order by _ID", null);
    	if (cursor!=null)
    	{
    		try {
    			if (cursor.getCount()>0)
    			{
    				cursor.moveToFirst();
    				for (int i=0;i<cursor.getCount();i++)
    				{
    					int id = cursor.getInt(cursor.getColumnIndex("_ID"));
    					String name = cursor.getString(cursor.getColumnIndex("NAME"));
    					mCountryIdList.add(id);
    					mCountryList.add(name);
    					cursor.moveToNext();
    				}
    			}
    		} catch (Exception e) {
    			cursor.close();
    			dbs.close();
    			return;
    		} catch (Error e) {
    			cursor.close();
    			throw e;
    		}
    		cursor.close();
    	}
    	dbs.close();
    }

    public void getTypeData(Context context)
    {
    	// Reloads the goods-type names and ids in step, with the same early return on an
    	// exception.
    	if (mTypeList!=null) mTypeList.clear();
    	if (mTypeIdList!=null) mTypeIdList.clear();
    	SQLiteDatabase dbs = Utilis.getDB(context);
    	Cursor cursor = dbs.rawQuery("select GOODTYPE,_ID from qc_type order by _ID", null);
    	if (cursor!=null)
    	{
    		try {
    			if (cursor.getCount()>0)
    			{
    				cursor.moveToFirst();
    				for (int i=0;i<cursor.getCount();i++)
    				{
    					String name = cursor.getString(cursor.getColumnIndex("GOODTYPE"));
    					int id = cursor.getInt(cursor.getColumnIndex("_ID"));
    					mTypeList.add(name);
    					mTypeIdList.add(id);
    					cursor.moveToNext();
    				}
    			}
    		} catch (Exception e) {
    			cursor.close();
    			dbs.close();
    			return;
    		} catch (Error e) {
    			cursor.close();
    			throw e;
    		}
    		cursor.close();
    	}
    	dbs.close();
    }

    // merges the current row's counts into the color/size buffer and updates the running totals
    private String bufAdd(SQLiteDatabase db, Cursor cs, String buf)
    {
    	// cs must be a row of the grouped movement query: 0 GOODSNO, 1 COLOR, 2 UNIT1, 3 SIZE, 4
    	// max(P1), 9 to 12 sum(UNIT10..UNIT40). Its movements are added into the goods totals and
    	// into the DATA entry with the same colour and size, which is appended when missing.
    	StringBuffer nBufB = new StringBuffer();
    	String sepaE = "，";
    	String sepa = ",";
    	int Aimn = cs.getInt(10);
    	// Sales are UNIT30 plus UNIT40.
    	int Astsn = cs.getInt(11) + cs.getInt(12);
    	int Aadn = 0;
    	nAstn = nAstn + Astsn;
    	chkIn = 0;
    	if (nDept==0)
    	{
    		// Warehouse: stock rises by in (UNIT10) minus out (UNIT20) minus sales.
    		nAstk = nAstk + cs.getInt(9) - Aimn - Astsn;
    		nAadn = nAadn + Aimn;
    		nAimn = nAimn + cs.getInt(9);
    	} else if (nDept==2) {
    		// Vendor: out is ignored and nAadn stays 0.
    		nAstk = nAstk + cs.getInt(9) - Astsn;
    		nAimn = nAimn + cs.getInt(9);
    		nAadn = 0;
    	} else if (nDept==1) {
    		// Store: Aadn is the UNIT20 of this colour and size booked to this store on forms 20
    		// or 21 in the period. It is removed from Aimn and also subtracted as out, so UNIT20
    		// 10, Aadn 4 and sales 2 give in 6 and stock 6−4−2 = 0.
    		Cursor csi = db.rawQuery("select sum(UNIT20) from qitems where GOODSNO=?  and COLOR=? and SIZE=? and ISCONFIRM='Y' and DEPTNO=? and (QKIND='21' or QKIND='20') and FORMDATE>? and FORMDATE<=?",
    				new String[] { String.valueOf(cs.getString(0)), String.valueOf(cs.getString(1)), String.valueOf(cs.getString(3)), String.valueOf(mWho), String.valueOf(Ldate), String.valueOf(Ddate) });
    		if (csi.getCount()>0)
    		{
    			csi.moveToFirst();
    			Aadn = csi.getInt(0);
    			Aimn = Aimn - Aadn;
    			nAadn = nAadn + Aadn;
    		}
    		nAimn = nAimn + Aimn;
    		nAstk = nAstk + Aimn - Aadn - Astsn;
    		csi.close();
    	}
    	// Goods cost is the max(P1) of the latest row folded in.
    	nAcost = cs.getInt(4);
    	if (buf.length()>0)
    	{
    		String[] fieldA = buf.split(sepaE);
    		for (int ij=0;ij<fieldA.length;ij++)
    		{
    			String[] fieldB = fieldA[ij].split(sepa);
    			// Same colour and size as an existing entry: the movements are added into it.
    			if (cs.getString(1).equalsIgnoreCase(fieldB[0]) && cs.getString(3).equalsIgnoreCase(fieldB[2]))
    			{
    				if (nDept==0)
    				{
    					fieldB[9] = "" + (cs.getInt(9) + Utilis.toInt(fieldB[9]));
    					fieldB[8] = "" + (cs.getInt(10) + Utilis.toInt(fieldB[8]));
    				} else if (nDept==1) {
    					fieldB[9] = "" + (Utilis.toInt(fieldB[9]) + Aimn);
    					fieldB[8] = "" + (Utilis.toInt(fieldB[8]) + Aadn);
    				} else if (nDept==2) {
    					fieldB[9] = "" + (cs.getInt(9) + Utilis.toInt(fieldB[9]));
    					fieldB[8] = "0";
    				}
    				fieldB[7] = "" + (Utilis.toInt(fieldB[7]) + Astsn);
    				// Expected = previous stock (10) + in (9) − out (8) − sales (7), e.g. 5+3−1−2
    				// = 5, and the difference is set to its negative.
    				fieldB[6] = "" + (Utilis.toInt(fieldB[10]) + Utilis.toInt(fieldB[9]) - Utilis.toInt(fieldB[8]) - Utilis.toInt(fieldB[7]));
    				fieldB[5] = "" + (Utilis.toInt(fieldB[6]) * -1);
    				for (int k=0;k<10;k++)
    				{
    					nBufB.append(fieldB[k] + sepa);
    				}
    				nBufB.append(fieldB[10]);
    				fieldA[ij] = nBufB.toString();
    				chkIn = 1;
    				break;
    			}
    		}
    		if (chkIn>0)
    		{
    			// The whole buffer is rebuilt with the changed entry in place.
    			buf = "";
    			for (int ij=0;ij<fieldA.length;ij++)
    			{
    				buf = buf + fieldA[ij] + sepaE;
    			}
    		}
    	}
    	if (chkIn<1)
    	{
    		StringBuffer buff = new StringBuffer();
    		// New entry: code, field 1 from UNIT1, size, pending 0, counted 0, then difference,
    		// expected, sales, out, in, and previous stock 0.
    		buff.append(cs.getString(1) + sepa).append(cs.getString(2) + sepa).append(cs.getString(3) + sepa).append("0" + sepa).append("0" + sepa);
    		if (nDept==0)
    		{
    			// In 10, out 2 and sales 4 give difference -4 and expected 4.
    			buff.append((cs.getInt(9) - cs.getInt(10) - Astsn) * -1 + sepa).append((cs.getInt(9) - cs.getInt(10) - Astsn) + sepa).append(Astsn + sepa).append(cs.getInt(10) + sepa).append(cs.getInt(9) + sepa);
    		} else if (nDept==1) {
    			buff.append((Aimn - Aadn - Astsn) * -1 + sepa).append((Aimn - Aadn - Astsn) + sepa).append(Astsn + sepa).append(Aadn + sepa).append(Aimn + sepa);
    		} else if (nDept==2) {
    			buff.append((cs.getInt(9) - Astsn) * -1 + sepa).append((cs.getInt(9) - Astsn) + sepa).append(Astsn + sepa).append("0" + sepa).append(cs.getInt(9) + sepa);
    		}
    		buff.append("0" + sepaE);
    		buf = buf + buff.toString();
    		chkIn = 1;
    	}
    	return buf;
    }

    // inserts a new qpandn row when nfindF is 0, otherwise updates the existing one
    private void bufSave(Context context, SQLiteDatabase mdb, String buf, int nfindF)
    {
    	// Writes the current goods (goodO, goodOName, goodOPic, nPrice, nDiscount, nAcost and the
    	// running totals) as an item row of sheet mWho/Ddate. An insert uses id nID, or nID +
    	// 50000 when expected stock is 0 or less. An update keeps the id and adds the carried
    	// stock nLstk.
    	ContentValues valueI = new ContentValues();
    	if (nfindF==0)
    	{
    		valueI.put("PNDNFKIND", "" + nDept);
    		valueI.put("PNDNPKIND", "" + nTradetype);
    		valueI.put("PNDNCKIND", "" + nPandnK);
    		valueI.put("PNDNSTATE", Integer.valueOf(0));
    		if (nAstk>0)
    		{
    			valueI.put("ID", Integer.valueOf(nID));
    		} else {
    			valueI.put("ID", Integer.valueOf(nID + 50000));
    		}
    		valueI.put("USER", mWho);
    		valueI.put("USERNAME", ((Button) findViewById(R.id.btn_pndnname)).getText().toString());
    		valueI.put("PNDNBDAY", Ldate);
    		valueI.put("PNDNADAY", Ddate);
    		valueI.put("GOODSNO", goodO);
    		valueI.put("GOODSNAME", goodOName);
    		valueI.put("PIC", goodOPic);
    		valueI.put("UNITPRICE", Integer.valueOf(nPrice));
    		valueI.put("DISCOUNT", Integer.valueOf(nDiscount));
    		valueI.put("ACOST", Integer.valueOf(nAcost));
    		valueI.put("DATA", buf);
    		valueI.put("DATA0", "");
    		valueI.put("PNDNDD", "");
    		valueI.put("DEPTSNO", "");
    		valueI.put("PARTSNO", "");
    		valueI.put("LASTSTKN", Integer.valueOf(0));
    		valueI.put("LASTSTKM", Integer.valueOf(0));
    		valueI.put("AINN", Integer.valueOf(nAimn));
    		// 7 units at price 250 and discount 80 give 7*250*80/100 = 1400; integer division
    		// drops fractions.
    		valueI.put("AINM", Integer.valueOf(nAimn * nPrice * nDiscount / 100));
    		valueI.put("ASTN", Integer.valueOf(nAstn));
    		valueI.put("ASTM", Integer.valueOf(nAstn * nPrice * nDiscount / 100));
    		valueI.put("ASTKN", Integer.valueOf(nAstk));
    		if (nDept==1)
    		{
    			// On store sheets ASTKM receives the out quantity nAadn.
    			valueI.put("ASTKM", Integer.valueOf(nAadn));
    		} else {
    			valueI.put("ASTKM", Integer.valueOf(nAstk * nPrice * nDiscount / 100));
    		}
    		valueI.put("APANN", Integer.valueOf(0));
    		valueI.put("APANM", Integer.valueOf(0));
    		// A fresh row has nothing counted, so the difference is minus the expected stock.
    		valueI.put("ADEFN", Integer.valueOf(nAstk * -1));
    		valueI.put("ADEFM", Integer.valueOf(nAstk * -1 * nPrice * nDiscount / 100));
    		valueI.put("APIN", Integer.valueOf(0));
    		mdb.insert("qpandn", null, valueI);
    	} else {
    		StringBuffer SQLTXT = new StringBuffer();
    		// Update path: the row was copied from the previous sheet, whose counted stock is in
    		// nLstk.
    		SQLTXT.append("update qpandn set DATA=?,").append("AINN=" + nAimn + ",")
    			.append("AINM=" + nAimn * nPrice * nDiscount / 100 + ",").append("ASTN=" + nAstn + ",")
    			.append("ASTM=" + nAstn * nPrice * nDiscount / 100 + ",").append("ASTKN=" + (nAstk + nLstk) + ",");
    		if (nDept==1)
    		{
    			SQLTXT.append("ASTKM=" + nAadn + ",");
    		} else {
    			SQLTXT.append("ASTKM=" + (nAstk + nLstk) * nPrice * nDiscount / 100 + ",");
    		}
    		SQLTXT.append("ADEFN=" + (nAstk + nLstk) * -1 + ",")
    			.append("ADEFM=" + (nAstk + nLstk) * -1 * nPrice * nDiscount / 100 + ",").append("APIN=0")
    			.append(" where ID>10 and USER=? and PNDNFKIND=" + nDept + " and PNDNADAY=? and GOODSNO=?");
    		mdb.execSQL(SQLTXT.toString(), new Object[] { String.valueOf(buf), String.valueOf(mWho), String.valueOf(Ddate), String.valueOf(goodO) });
    	}
    }

 /**
  * Named values of the three mChoiceMode steps.
  */
 public interface ChoiceMode {
     static final int SERCH = 0;
     static final int PLUS = 1;
     static final int MILUS = -1;
 }

 /**
  * Tap handler of one grid cell: applies the current step to that row's entry and refreshes the
  * list row at locations.
  */
 class Clickable implements View.OnClickListener {
     private int mRow;
     private int mCell;
     
     Clickable(int row, int cell) {
         mRow = row;
         mCell = cell;
     }

     @Override
     public void onClick(View v) {
         v.getId();
         // Header row, look-up mode and posted sheets never change counts.
         if (mRow<1 || mChoiceMode==0 || nState==2) { 
         	 Toast.makeText(QpandnFF.this, "[查詢]或[已過帳的盤表]不可盤點哦!!", Toast.LENGTH_SHORT).show();
         } else {
	         // The row index maps to its key base, so base+0 is the colour code and base+2 the
	         // size.
	         int myy = mCountRow.get(mRow);
	         mColorno = mCountCell.get(myy+0);
	         mySize = mCountCell.get(myy+2); 
	         aInput = goodO+"-"+mColorno+"-"+mySize; 
	         searched(mChoiceMode); 
	         Toast.makeText(QpandnFF.this, "點選的:"+aInput+" 暫盤累進"+mChoiceMode, Toast.LENGTH_SHORT).show();
	         // Rebuilds the list row from datas and the totals searched set, so datas must be the
	         // goods shown in the grid.
	         RepData hu = new RepData();
	         hu.iPic = datas.iPic;
	         hu.iGoods = mLocDD;
	         hu.iName = datas.iName;
	         hu.iCountry = datas.iCountry;
	         hu.iNumber = datas.iNumber;
	   	     hu.iImpo = datas.iImpo;
	   	     hu.iMoney = "暫盤:"+nPin+"/已盤:"+nAadn;
	   	     hu.iCompany = "盤差:"+nAdefn+"/"+nAdefm;
	   	     hu.iFormdate =datas.iFormdate;
	   	     mAdapter.mList.set(locations, hu);
	         mAdapter.notifyDataSetChanged();
	         mListView.setSelection(locations);
         }
     }
 };

 /**
  * Long-press handler of one grid cell: asks for a signed amount and applies it as one step,
  * whatever the current mode.
  */
 class ClickableLong implements View.OnLongClickListener {
     private int mRow;
     private int mCell;
     ClickableLong(int row, int cell) {
         mRow = row;
         mCell = cell;
     }

     @Override
     public boolean onLongClick(View v) {
         v.getId();
         if (mRow<1 || nState==2) { 
         	Toast.makeText(QpandnFF.this, "[已過帳的盤表]不可盤點哦!!", Toast.LENGTH_SHORT).show();
         } else {
	    	 LayoutInflater inflater = LayoutInflater.from(QpandnFF.this);
	         final View v1 = inflater.inflate(R.layout.fnumber, null);
	         final EditText edtReg = (EditText) v1.findViewById(R.id.edtsh);
			 edtReg.setText("");
			 new AlertDialog.Builder(QpandnFF.this)
			 .setTitle("")
			 .setView(v1)
			 .setNeutralButton("開始加或減", new DialogInterface.OnClickListener() {
				@Override 
		         public void onClick(DialogInterface dialog, int which) {   
			         // Empty or zero input does nothing.
			         if (edtReg.length()>0 && Utilis.toInt(edtReg.getText().toString())!=0)
			         {
				         int myy = mCountRow.get(mRow);
				         int moreorless = Utilis.toInt(edtReg.getText().toString());
				         mColorno = mCountCell.get(myy+0);
				         mySize = mCountCell.get(myy+2); 
				         aInput = goodO+"-"+mColorno+"-"+mySize; 
				         searched(moreorless); 
				         Toast.makeText(QpandnFF.this, "點選的:"+aInput+" 暫盤累加減"+moreorless, Toast.LENGTH_SHORT).show();
				         RepData hu = new RepData();
				         hu.iPic = datas.iPic;
				         hu.iGoods = mLocDD;
				         hu.iName = datas.iName;
				         hu.iCountry = datas.iCountry;
				         hu.iNumber = datas.iNumber;
				         hu.iImpo = datas.iImpo;
				   	     hu.iMoney = "暫盤:"+nPin+"/已盤:"+nAadn;
				   	     hu.iCompany = "盤差:"+nAdefn+"/"+nAdefm;
				   	     hu.iFormdate =datas.iFormdate;
				   	     mAdapter.mList.set(locations, hu);
				   	     mAdapter.notifyDataSetChanged();
				   	     mListView.setSelection(locations);
			    	}
		         }
			 })	
			.setNegativeButton("離開", new DialogInterface.OnClickListener() { 
		           public void onClick(DialogInterface dialog, int whichButton) {
		        	   
		           }
		       }).show();			 	    	 
	       }
            return true;
         }
     };

	/**
	 * Click handler shared by every button and panel of the screen, switching on the view id.
	 */
	class MainClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			String sepa = ",", sepaE = "，";
			Utilis.runVibrate(QpandnFF.this);
			switch (v.getId()) {
			case R.id.btn_reset:
				// btn_reset clears pending counts of the whole sheet, only while counting.
				if (nCondition == 3) {
					DialogUtilis.showDialog(QpandnFF.this,
							"確定暫盤要歸零,再重新盤點?", -1,
							new String[] { "取消歸零","當真歸零!起手無回大丈夫!"},
							new IDialog() {
								@Override
								public void onDialogFinish(int pos, String choice) {
									switch (pos) {
									case 1:
										zeroPin("", 0);
										break;
									}
								}
							});
				}
				break;
				
			case R.id.btn_dpndn:
				// A date change needs a successful target lookup. A date not later than Ldate is
				// rejected and Ddate is kept.
				if (nSuccess > 0) {
					mYear = Utilis.toInt(Ddate.substring(0, 4));
					mMonth = Utilis.toInt(Ddate.substring(5, 7));
					mDay = Utilis.toInt(Ddate.substring(8, 10));

					Calendar c = Calendar.getInstance();
					c.set(Calendar.YEAR, mYear);
					c.set(Calendar.MONTH, mMonth - 1);
					c.set(Calendar.DAY_OF_MONTH, mDay);
					Utilis.showDateDialog(QpandnFF.this, "請輸入本次盤點日期", c,
						new IDateDialog() {
							@Override
							public void onDateDialogFinish(String date,int year, int month, int day) {
								((Button) findViewById(R.id.btn_dpndn)).setText(date);
								// Only a negative compareTime result accepts the date, and sheet
								// creation requires it too.
								nCompares = Utilis.compareTime(Ldate, date); 
								if (nCompares >= 0) {
									Toast.makeText(QpandnFF.this,
										"本次盤點日須比上次盤點日還大",Toast.LENGTH_SHORT).show();
								} else {
									Ddate = date;
									reCountBG();
								}
							}
						});
				} else {
					Toast.makeText(QpandnFF.this, "請補正其他資訊!!", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.btn_add:
				boolean newone = false;
				// From the list: a new sheet is allowed on the open list, and for the warehouse
				// only while no sheet is listed.
				if (nCondition == 2) { 
					if (nState != 2) {
						if (nDept == 0) {
							if (mAdapter.mList.size() <= 0) {
								newone = true;								
							} else {
								Toast.makeText(QpandnFF.this, "總倉盤表已存在,不可以新增盤表!!", Toast.LENGTH_SHORT).show();
							}
						} else {
							newone = true;
						}
					}
					if (newone) {
						nCondition = 1;
						setCondition();
						getCust();
					} else {
						nCondition = 2;
						setCondition();
					}
				} else if (nCondition == 1) {
					// From the header panel: builds the sheet when the lookup succeeded and a
					// valid date was accepted.
					if (nSuccess > 0 && nCompares < 0) {
						   myDialog = ProgressDialog.show(QpandnFF.this, "建立盤表清冊中.....", "請稍候.............", true);
						   tLastStkn=0;
						   tLastStkm=0;
						   Toast.makeText(QpandnFF.this, "Begin Create step02!!", Toast.LENGTH_SHORT).show();
						   File fileQmtrio = new File(mDBPath);
						   SQLiteDatabase mdb = SQLiteDatabase.openOrCreateDatabase(fileQmtrio, null);
						   SQLiteDatabase db =Utilis.getDB(QpandnFF.this);
						   String buf="";
						   StringBuffer mySqlBuf = new StringBuffer();
						   Cursor csm;
						   // Item ids count up from 11; nID still at 10 after the copy step means
						   // no rows were copied.
						   nID = 10;
						   // isNew is false when getSuccess found an earlier sheet; the copy reads
						   // the posted sheet dated Ldate.
						   if (!isNew) {
							   // carry the counted stock of the previous closed sheet over as the new starting stock
							   csm = mdb.rawQuery("select APANN,APANM  from qpandn where ID==3 and USER=? and PNDNFKIND="+nDept+" and PNDNSTATE=2 and PNDNADAY=?", new String[] { String.valueOf(mWho), String.valueOf(Ldate) });
							   if (csm.getCount() > 0) {
								   csm.moveToFirst();
								   tLastStkn  = csm.getInt(0);
								   tLastStkm  = csm.getDouble(1);
								   csm.close();
							   }
							   // Only goods counted non-zero on the previous sheet are copied.
							   csm = mdb.rawQuery("select *  from qpandn where ID>10 and USER=? and PNDNFKIND="+nDept+" and PNDNSTATE=2 and PNDNADAY=? and APANN<>0", new String[] { String.valueOf(mWho), String.valueOf(Ldate) });
							   nID = 10;
							   ContentValues valueI;
							   if (csm.getCount() > 0) {
								   csm.moveToFirst();
								   for (int i = 0; i < csm.getCount(); i++) {
									   valueI    = new ContentValues();
								   	   nID++;
									   buf = csm.getString(csm.getColumnIndex("DATA"));
									   String[] fieldA = buf.split(sepaE);
									   buf = "";										
									   for (int ij = 0; ij < fieldA.length; ij++) {
										   String[] fieldB = fieldA[ij].split(sepa);
										   // The counted quantity becomes both previous and
										   // expected stock and every other count is zeroed:
										   // 05,Red,M,0,7,-1,8,2,1,3,5 becomes
										   // 05,Red,M,0,0,-7,7,0,0,0,7.
										   fieldB[10] = fieldB[4];
										   fieldB[6] = fieldB[4];
										   fieldB[5] = "" + Utilis.toInt(fieldB[4]) * -1;
										   StringBuffer nBufB = new StringBuffer();
										   for (int k = 0; k < 10; k++) {
											if (k>2 && k != 5 && k != 6) fieldB[k] = "0";
											nBufB.append(fieldB[k] + sepa);
										   }
										   nBufB.append(fieldB[10]);
										   fieldA[ij] = nBufB.toString();
										   buf = buf + fieldA[ij] + sepaE;
									   }
									   valueI.put("PNDNFKIND", csm.getInt(csm.getColumnIndex("PNDNFKIND")));
									   valueI.put("PNDNPKIND", csm.getInt(csm.getColumnIndex("PNDNPKIND")));
									   valueI.put("PNDNCKIND", csm.getInt(csm.getColumnIndex("PNDNCKIND")));
									   valueI.put("PNDNSTATE", 0);
									   valueI.put("ID",        nID);
									   valueI.put("USER",      csm.getString(csm.getColumnIndex("USER")));
									   valueI.put("USERNAME",  csm.getString(csm.getColumnIndex("USERNAME")));
									   // The old sheet's date becomes the new row's start date.
									   valueI.put("PNDNBDAY",  csm.getString(csm.getColumnIndex("PNDNADAY")));
									   valueI.put("PNDNADAY",  Ddate);
									   valueI.put("GOODSNO",   csm.getString(csm.getColumnIndex("GOODSNO")));
									   valueI.put("GOODSNAME", csm.getString(csm.getColumnIndex("GOODSNAME")));
									   valueI.put("PIC", 		 csm.getString(csm.getColumnIndex("PIC")));
									   valueI.put("UNITPRICE", csm.getInt(csm.getColumnIndex("UNITPRICE")));
									   valueI.put("DISCOUNT",  csm.getDouble(csm.getColumnIndex("DISCOUNT")));
									   valueI.put("ACOST",     csm.getDouble(csm.getColumnIndex("ACOST")));
									   valueI.put("EXPRICE",   csm.getDouble(csm.getColumnIndex("EXPRICE")));
									   valueI.put("DATA", 	   buf);
									   valueI.put("DATA0",     "");
									   valueI.put("PNDNDD",    "");
									   valueI.put("DEPTSNO",   "");
									   valueI.put("PARTSNO",   "");
									   valueI.put("LASTSTKN",  csm.getInt(csm.getColumnIndex("APANN")));
									   valueI.put("LASTSTKM",  csm.getDouble(csm.getColumnIndex("APANM")));
									   valueI.put("AINN", 	  	 0);
									   valueI.put("AINM", 	  	 0);
									   valueI.put("ASTN", 	  	 0);
									   valueI.put("ASTM", 	  	 0);
									   valueI.put("ASTKN",     csm.getInt(csm.getColumnIndex("APANN")));
									   if (nDept != 1) {
										   valueI.put("ASTKM",     csm.getDouble(csm.getColumnIndex("APANM")));
									   } else {
										   valueI.put("ASTKM",     0);
									   }
									   valueI.put("APANN", 		 0);
									   valueI.put("APANM", 		 0);
									   valueI.put("ADEFN", "" + csm.getInt(csm.getColumnIndex("APANN")) * -1);
									   valueI.put("ADEFM", "" + csm.getDouble(csm.getColumnIndex("APANM")) * -1);
									   valueI.put("CDT",       "");
									   valueI.put("APIN", 0);
									   mdb.insert("qpandn", null, valueI);	
									   csm.moveToNext();
								   }
								   // With copied rows present, movements are folded into them.
								   // Each goods' existing row is loaded into buf with findP 1, so
								   // bufSave updates it; goods without a copied row are inserted.
								   if (nID>=11) {
									   // merge the confirmed movements since the last count into the carried-over rows
									   if (mySqlBuf.toString().length() > 0) mySqlBuf.delete(0, mySqlBuf.toString().length());
									   if (nDept!=1) {
										   // Grouping by goods, colour, UNIT1 and size gives
										   // bufAdd one row per entry; rows of one goods must come
										   // one after another for the goods-change test below.
										   mySqlBuf.append("select GOODSNO,COLOR,UNIT1,SIZE,max(P1),min(P2),min(P3),min(P4),min(P5),sum(UNIT10),sum(UNIT20),sum(UNIT30),sum(UNIT40),max(GOODSNAME),max(PIC),UNITPRICE from qitems ");
										   mySqlBuf.append(" where FORMDATE>? and FORMDATE<=? and ISCONFIRM='Y'");
										   if (nDept == 0) {
											mySqlBuf.append(" and DEPTNO=?");
										   } else {
											mySqlBuf.append(" and SUPPLY=?");
										   }
										   mySqlBuf.append(" group by GOODSNO,COLOR,UNIT1,SIZE");
										   Cursor cs = db.rawQuery(mySqlBuf.toString(), new String[] { String.valueOf(Ldate), String.valueOf(Ddate), String.valueOf(mWho) });
										   if (cs.getCount() > 0) {
											  cs.moveToFirst();
											  goodO = cs.getString(0);
											  goodOName = cs.getString(13);
											  goodOPic  = cs.getString(14);
											  buf = "";
											  findP = 0;
											  // Columns 4-8 are max(P1) and min(P2)..min(P5), so
											  // nTradetype 1-5 picks that price; the default 5
											  // reads column 8, min(P5). 6 (歷史價) reads UNITPRICE,
											  // column 15.
											  nPrice = cs.getInt(nTradetype < 6 ? nTradetype + 3 : 15);
											  nAcost = cs.getInt(4);
											  nAstk = 0;
											  nAimn = 0;
											  nAstn = 0;
											  nAadn = 0;
											  nLstk = 0;
											  csm = mdb.rawQuery("select *  from qpandn where ID>10 and USER=? and PNDNFKIND="+nDept+" and PNDNADAY=? and GOODSNO=?", new String[] { String.valueOf(mWho), String.valueOf(Ddate), String.valueOf(goodO) });
											  if (csm.getCount() > 0) {
												 csm.moveToFirst();
												 buf = csm.getString(csm.getColumnIndex("DATA"));
												 findP=1;
												 nLstk  = csm.getInt(csm.getColumnIndex("LASTSTKN"));
											  }
											  // Goods boundary: the previous goods is saved when
											  // the number changes, and the last goods after its
											  // last row.
											  for (int ii = 0; ii < cs.getCount(); ii++) {
												  if (cs.getString(0).equalsIgnoreCase(goodO)) {
													  chkIn=0;
													  buf = bufAdd(db, cs, buf);
												  } else {
													  if (buf.length() > 0) {
														 // Only inserts take a new id.
														 if (findP==0) nID++;
														 bufSave(QpandnFF.this, mdb, buf, findP);
													  }
													  goodO = cs.getString(0);
													  goodOName = cs.getString(13);
													  goodOPic  = cs.getString(14);
													  buf = "";
													  findP = 0;
													  nPrice = cs.getInt(nTradetype < 6 ? nTradetype + 3 : 15);
													  nAcost = cs.getInt(4);
													  nAstk = 0;
													  nAimn = 0;
													  nAstn = 0;
													  nAadn = 0;
													  nLstk = 0;
													  chkIn = 0;
													  csm = mdb.rawQuery("select *  from qpandn where ID>10 and USER=? and PNDNFKIND="+nDept+" and PNDNADAY=? and GOODSNO=?", new String[] { String.valueOf(mWho), String.valueOf(Ddate), String.valueOf(cs.getString(0)) });
													  if (csm.getCount() > 0) {
														  csm.moveToFirst();
														  buf = csm.getString(csm.getColumnIndex("DATA"));
														  findP = 1;
														  nLstk  = csm.getInt(csm.getColumnIndex("LASTSTKN"));
													  }
												  		  buf = bufAdd(db, cs, buf);
												  }
												  if (ii==cs.getCount()-1 && buf.length()>0) {
													 if (findP==0) nID++;
													 bufSave(QpandnFF.this, mdb, buf, findP);
												  }
												  cs.moveToNext();
											  }
										   }
										   if (cs.toString().length() > 0) cs.close();
									   } else {
										   // Store sheets take movements where the store is either
										   // USER or DEPTNO.
										   mySqlBuf.append("select GOODSNO,COLOR,UNIT1,SIZE,max(P1),min(P2),min(P3),min(P4),min(P5),sum(UNIT10),sum(UNIT20),sum(UNIT30),sum(UNIT40),max(GOODSNAME),max(PIC),UNITPRICE from qitems ");
										   mySqlBuf.append(" where FORMDATE>? and FORMDATE<=? and ISCONFIRM='Y'");
										   mySqlBuf.append(" and (USER=? or DEPTNO=?)");
										   mySqlBuf.append(" group by GOODSNO,COLOR,UNIT1,SIZE");
										   Cursor cs = db.rawQuery(mySqlBuf.toString(), new String[] { String.valueOf(Ldate), String.valueOf(Ddate), String.valueOf(mWho), String.valueOf(mWho) });
										   if (cs.getCount() > 0) {
												cs.moveToFirst();
												goodO = cs.getString(0);
												goodOName = cs.getString(13);
												goodOPic  = cs.getString(14);
												buf = "";
												findP = 0;
												nPrice = cs.getInt(nTradetype < 6 ? nTradetype + 3 : 15);
												nAcost = cs.getInt(4);
												nAstk = 0;
												nAimn = 0;
												nAstn = 0;
												nAadn = 0;
												nLstk = 0;
												csm = mdb.rawQuery("select *  from qpandn where ID>10 and USER=? and PNDNFKIND="+nDept+" and PNDNADAY=? and GOODSNO=?", new String[] { String.valueOf(mWho), String.valueOf(Ddate), String.valueOf(goodO) });
												if (csm.getCount() > 0) {
													csm.moveToFirst();
													buf = csm.getString(csm.getColumnIndex("DATA"));
													findP=1;
													nLstk  = csm.getInt(csm.getColumnIndex("LASTSTKN"));
												}
												for (int ii = 0; ii < cs.getCount(); ii++) {
													 if (cs.getString(0).equalsIgnoreCase(goodO)) {
														 chkIn=0;
														 buf = bufAdd(db, cs, buf);
													 } else {
														 if (buf.length() > 0) {
															 if (findP==0) nID++;
															 bufSave(QpandnFF.this, mdb, buf, findP);
														 }
														 goodO = cs.getString(0);
														 goodOName = cs.getString(13);
														 goodOPic  = cs.getString(14);
														 buf = "";
														 findP = 0;
														 nPrice = cs.getInt(nTradetype < 6 ? nTradetype + 3 : 15);
														 nAcost = cs.getInt(4);
														 nAstk = 0;
														 nAimn = 0;
														 nAstn = 0;
														 nAadn = 0;
														 nLstk = 0;
														 chkIn = 0;
														 csm = mdb.rawQuery("select *  from qpandn where ID>10 and USER=? and PNDNFKIND="+nDept+" and PNDNADAY=? and GOODSNO=?", new String[] { String.valueOf(mWho), String.valueOf(Ddate), String.valueOf(goodO) });
														 if (csm.getCount() > 0) {
															csm.moveToFirst();
															buf = csm.getString(csm.getColumnIndex("DATA"));
															findP=1;
															nLstk  = csm.getInt(csm.getColumnIndex("LASTSTKN"));
														 }
														 buf = bufAdd(db, cs, buf);
													 }
													 if (ii==cs.getCount()-1 && buf.length()>0) {
														if (findP==0) nID++;
														bufSave(QpandnFF.this, mdb, buf, findP);
													 }
												 cs.moveToNext();
											   }
										     }
										     if (cs.toString().length() > 0) cs.close();
									   }
								   }
							   }
							   if (csm.toString().length()>0) csm.close();
						   }
						   // No copied rows: nID restarts and the sheet is built from movements
						   // alone, with every goods inserted.
						   if (nID <= 10) {
							   // no carried-over sheet: build the sheet from the confirmed movements only
							   nID = 10;
							   if (nDept!=1) {
								   mySqlBuf.append("select GOODSNO,COLOR,UNIT1,SIZE,max(P1),min(P2),min(P3),min(P4),min(P5),sum(UNIT10),sum(UNIT20),sum(UNIT30),sum(UNIT40),max(GOODSNAME),max(PIC),UNITPRICE from qitems ");
								   mySqlBuf.append(" where FORMDATE>? and FORMDATE<=? and ISCONFIRM='Y'");
								   if (nDept == 0) {
									   mySqlBuf.append(" and DEPTNO=?");
								   } else {
									   mySqlBuf.append(" and SUPPLY=?");
								   }
								   mySqlBuf.append(" group by GOODSNO,COLOR,UNIT1,SIZE");
								   Cursor cs = db.rawQuery(mySqlBuf.toString(), new String[] { String.valueOf(Ldate), String.valueOf(Ddate), String.valueOf(mWho) });
								   if (cs.getCount() > 0) {
									   cs.moveToFirst();
									   buf = "";
									   goodO = cs.getString(0);
									   goodOName = cs.getString(13);
									   goodOPic  = cs.getString(14);
									   nPrice = cs.getInt(nTradetype < 6 ? nTradetype + 3 : 15);
									   nAcost = cs.getInt(4);
									   nAstk = 0;
									   nAimn = 0;
									   nAstn = 0;
									   nAadn = 0;
									   nLstk = 0;
									   chkIn = 0;
									   for (int ii = 0; ii < cs.getCount(); ii++) {
										   // A new goods number saves the finished buffer first.
										   if (!cs.getString(0).equalsIgnoreCase(goodO)) {
									   		   nID++;
									   		   bufSave(QpandnFF.this, mdb, buf, 0);
									   		   nPrice = cs.getInt(nTradetype < 6 ? nTradetype + 3 : 15);
									   		   nAcost = cs.getInt(4);
									   		   nAstk = 0;
									   		   nAimn = 0;
									   		   nAstn = 0;
									   		   nAadn = 0;
									   		   nLstk = 0;
									   		   chkIn = 0;
									   		   buf = "";
									   		   goodO = cs.getString(0);
									   		   goodOName = cs.getString(13);
									   		   goodOPic  = cs.getString(14);
										   }
										   buf = bufAdd(db, cs, buf);
	
										   // The last row always closes its goods.
										   if (ii == cs.getCount() - 1) {
											   nID++;
											   bufSave(QpandnFF.this, mdb, buf, 0);
										   }
										   cs.moveToNext();
									   }
								   }
								   if (cs.toString().length() > 0) cs.close();
							   } else {
								   mySqlBuf.delete(0,mySqlBuf.toString().length());
								   mySqlBuf.append("select GOODSNO,COLOR,UNIT1,SIZE,max(P1),min(P2),min(P3),min(P4),min(P5),sum(UNIT10),sum(UNIT20),sum(UNIT30),sum(UNIT40),max(GOODSNAME),max(PIC),UNITPRICE from qitems ");
								   mySqlBuf.append(" where FORMDATE>? and FORMDATE<=? and ISCONFIRM='Y'");
								   mySqlBuf.append(" and (USER=? or DEPTNO=?)");
								   // The store query also orders the rows so each goods stays
								   // contiguous.
								   mySqlBuf.append(" group by GOODSNO,COLOR,UNIT1,SIZE order by GOODSNO,COLOR,UNIT1,SIZE");
								   Cursor cs = db.rawQuery(mySqlBuf.toString(), new String[] { String.valueOf(Ldate), String.valueOf(Ddate), String.valueOf(mWho), String.valueOf(mWho) });
								   if (cs.getCount() > 0) {
									   cs.moveToFirst();
									   goodO = cs.getString(0);
									   goodOName = cs.getString(13);
									   goodOPic  = cs.getString(14);
									   buf = "";
									   findP = 0;
									   nPrice = cs.getInt(nTradetype < 6 ? nTradetype + 3 : 15);
									   nAcost = cs.getInt(4);
									   nAstk = 0;
									   nAimn = 0;
									   nAstn = 0;
									   nAadn = 0;
									   nLstk = 0;
									   for (int ii = 0; ii < cs.getCount(); ii++) {
										   if (!cs.getString(0).equalsIgnoreCase(goodO)) {
														   nID++;
									   					   bufSave(QpandnFF.this, mdb, buf, 0);
									   					   nPrice = cs.getInt(nTradetype < 6 ? nTradetype + 3 : 15);
									   					   nAcost = cs.getInt(4);
									   					   nAstk = 0;
									   					   nAimn = 0;
									   					   nAstn = 0;
									   					   nAadn = 0;
									   					   nLstk = 0;
									   					   chkIn = 0;
									   					   buf = "";
									   					   goodO = cs.getString(0);
									   					   goodOName = cs.getString(13);
									   					   goodOPic  = cs.getString(14);
									   				   }
									   				   buf = bufAdd(db, cs, buf);
										   			   if (ii==cs.getCount()-1) {
										   					   nID++;
										   					   bufSave(QpandnFF.this, mdb, buf, 0);
									   				   }
									   				   cs.moveToNext();
									   }
								   }
								   if (cs.toString().length() > 0) cs.close();
									
							   }
						   }
						   db.close();
						   // write the sheet's header row (ID 3) with the totals of its item rows
						   StringBuffer mSQL = new StringBuffer();
						   // Header row (ID 3) sums the item rows just written.
						   mSQL.append("select sum(AINN),sum(AINM),sum(ASTN),sum(ASTM),sum(ASTKN),sum(ASTKM),sum(ADEFN),sum(ADEFM) from qpandn where USER=? and PNDNADAY=?").append(" and PNDNFKIND="+nDept+" and PNDNSTATE="+nState+" and  ID>10");
						   csm = mdb.rawQuery(mSQL.toString(), new String[] { String.valueOf(mWho), String.valueOf(Ddate) });
						   if (csm.getCount()>0) {
								csm.moveToFirst();
								// Expected stock is the negated sum of ADEFN, which equals
								// sum(ASTKN) because every item row was written with ADEFN =
								// −ASTKN.
								int cAin = csm.getInt(0), cAim = csm.getInt(1), cAstn = csm.getInt(2), cAstm =csm.getInt(3), cAstkn = csm.getInt(6) * -1;
								double  cAstkm = csm.getInt(7) * -1;
								ContentValues valueI = new ContentValues();
								valueI.put("PNDNFKIND", ""+nDept);
								valueI.put("PNDNPKIND", ""+nTradetype);
								valueI.put("PNDNCKIND", ""+nPandnK);
								// The new sheet is open, state 0.
								nState=0;
								valueI.put("PNDNSTATE", nState);
								valueI.put("ID", 3);
								valueI.put("USER", 	      mWho);
								valueI.put("USERNAME",  ((Button) findViewById(R.id.btn_pndnname)).getText().toString());
								valueI.put("PNDNBDAY",  Ldate);
								valueI.put("PNDNADAY",  Ddate);
								valueI.put("GOODSNO",   ""); 
								valueI.put("GOODSNAME", "");
								valueI.put("PIC",       "");
								valueI.put("UNITPRICE", 0);
								valueI.put("DISCOUNT", 	nDiscount);
								valueI.put("ACOST", 		0);
								valueI.put("DATA", 	     "");
								valueI.put("DATA0", 	   "");
								valueI.put("PNDNDD",     "");
								valueI.put("DEPTSNO",    "");
								valueI.put("PARTSNO",    "");
								valueI.put("LASTSTKN", tLastStkn);
								valueI.put("LASTSTKM", tLastStkm);
								valueI.put("AINN", 	  cAin);
								valueI.put("AINM", 	  cAim);
								valueI.put("ASTN", 	  cAstn);
								valueI.put("ASTM", 	  cAstm);
								valueI.put("ASTKN", 	cAstkn);
								valueI.put("ASTKM", 	cAstkm);
								valueI.put("APANN", 		0);
								valueI.put("APANM", 		0);
								valueI.put("ADEFN", 		cAstkn * -1);
								valueI.put("ADEFM", 		(-1.0 * cAstkm));
								valueI.put("APIN", 0);
								mdb.insert("qpandn", null, valueI);
							}		   
						   mdb.close();
						   myDialog.dismiss();
					}
					// Whether or not a sheet was built, the list reloads; store and vendor lists
					// then show every target.
					nCondition = 2;
					setCondition();
					if (nDept != 0) mWho = "";
					getGroupData(QpandnFF.this, mWho, nState);
					mAdapter.notifyDataSetChanged();	
				}
				break;
			case R.id.btn_savein:
				if (nCondition == 3) {
					StringBuffer mLst = new StringBuffer();
					final ArrayList<String> mLocList = new ArrayList<String>();
					mLayoutRoot.removeAllViews();
	           	    File fileQmtrio = new File(mDBPath);
	           	    SQLiteDatabase mdb = SQLiteDatabase.openOrCreateDatabase(fileQmtrio, null);
                	int ii=0;
                	StringBuffer mSQL = new StringBuffer();
                	// One line per location with summed expected, counted, pending and difference.
                	mSQL.append("select PNDNDD,sum(ASTKN),sum(APANN),sum(APIN),sum(ADEFN) from qpandn where USER=? and PNDNADAY=?").append(" and PNDNFKIND="+nDept+" and ID>10 group by PNDNDD ");
                	Cursor csm = mdb.rawQuery(mSQL.toString(), new String[] { String.valueOf(mWho), String.valueOf(Ddate) });
                	if (csm.getCount()>0) {
                		csm.moveToFirst();
                	    for (ii=0;ii<csm.getCount();ii++) {
                	    	// Pads with underscores and cuts to fixed widths, 12 for the location
                	    	// and 5 per number, so 15 becomes 15___.
                	    	String qPadndd =csm.getString(0)+"____________";
                	    	mLocList.add(String.valueOf(csm.getString(0)));
                	    	String qStkn   =csm.getString(1)+"______";
                	    	String qPann   =csm.getString(2)+"______";
                	    	String qPin    =csm.getString(3)+"______";
                	    	String qDefn   =csm.getString(4)+"______";
                	    	mLst.append(qPadndd.substring(0,12)+"   應盤:"+qStkn.substring(0,5)+"\r\n   已盤:"+qPann.substring(0,5)+" 暫盤:"+qPin.substring(0,5)+" 盤差:"+qDefn.substring(0,5)+"@@");
                	        csm.moveToNext();
                	    }
                     	Pndnddlist = mLst.toString().split("@@");
                     	String msgTitle="請選擇要顯示以下哪一個櫃位的盤點清冊";
                     	if ((Pndnddlist!=null)&& (Pndnddlist.length > 0) ) {
                            AlertDialog.Builder sortDlg = new AlertDialog.Builder(QpandnFF.this);
                            sortDlg.setTitle(msgTitle)
                                   .setSingleChoiceItems(Pndnddlist,0,new DialogInterface.OnClickListener() {
                                      public void onClick(DialogInterface dialog, int item) {
                                    	  mRestoreChoice=item;
                                      }
                                   })
                                   .setPositiveButton(getString(R.string.str_ok),new DialogInterface.OnClickListener() {

                                      public void onClick(DialogInterface dialog,int which) {
                                   	    // The location is taken from the stored PNDNDD value of
                                   	    // the chosen entry.
                                   	    mLocDD=mLocList.get(mRestoreChoice);
                                        aExtWord=" and PNDNDD='"+mLocDD.replace("'", "''")+"'";
                                        ((Button) findViewById(R.id.btn_pdd)).setText(mLocDD);
                                        getDetailData(QpandnFF.this, mWho);
                                        mAdapter.notifyDataSetChanged();
                                      }
                                    })
                                    .setNegativeButton("還原",new DialogInterface.OnClickListener() {
                                      public void onClick(DialogInterface dialog,int which) {
                                        // The negative button drops the location filter.
                                        aExtWord="";
                                        getDetailData(QpandnFF.this, mWho);
                                        mAdapter.notifyDataSetChanged();
                                      }
                                    }).show();
                           }
					    }
				} else if (nCondition == 2) {
					// From the list the button toggles between open (0) and posted (2) sheets.
					if (nState == 2) {
						((Button) findViewById(R.id.btn_savein)).setText("以前盤表");
						nState = 0;
					} else {
						((Button) findViewById(R.id.btn_savein)).setText("回到現在");
						nState = 2;
					}
					nCondition = 2;
					setCondition();
					getGroupData(QpandnFF.this, mWho, nState);
					mAdapter.notifyDataSetChanged();
				}
				break;
			case R.id.btn_disc:
				// Opens the calculator for the discount button; the totals are recomputed now and
				// again by watcherPrice when the text changes.
				DialogUtilis.showComputer(QpandnFF.this, v.getId());
				reCountBG();
				break;
			case R.id.btn_save:
				if (nCondition == 3) {
					// btn_save commits pending counts of the whole sheet.
					zeroPin("", 12);
				} 
				
				break;
			case R.id.btn_pdd:
					// Sets the location that counting stamps into PNDNDD; nothing is reloaded.
					if (nCondition == 3) {
						LayoutInflater factory = LayoutInflater.from(QpandnFF.this);
						final View v1 = factory.inflate(R.layout.register, null);
						final EditText edtReg = (EditText) v1.findViewById(R.id.edtReg);
						TextView txtView = (TextView) v1.findViewById(R.id.TextView01);
					    txtView.setText("盤點時,系統為了資料安全起見,將正在盤點的商品放在(暫存區),並將商品的區域位置製作標籤,視為櫃位");
						edtReg.setText(mLocDD);
						new AlertDialog.Builder(QpandnFF.this).setTitle("請輸入正在盤點的櫃位:").setView(v1)
						.setNeutralButton("OK",new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int which) {
										mLocDD = edtReg.getText().toString();
										((Button) findViewById(R.id.btn_pdd)).setText(mLocDD);
									}
								}).show();
					}
				break;
			// Each target-kind panel opens that kind's sheet list with every target. The warehouse
			// list is limited to deptStr[5] and is allowed only when nPart is 0.
			case R.id.layout_deptpndn:
				nDept = 1;
				nState = 0;
				nCondition = 2;
				setCondition();
				mWho = "";
				getGroupData(QpandnFF.this, mWho, nState);
				mAdapter.notifyDataSetChanged();
				break;
			case R.id.layout_factpndn:
				nDept = 2;
				nState = 0;
				nCondition = 2;
				setCondition();
				mWho = "";
				getGroupData(QpandnFF.this, mWho, nState);
				mAdapter.notifyDataSetChanged();
				break;
			case R.id.pbtn_input:
				// The input button counts the typed code exactly like Enter.
				aInput = pInput.getText().toString().toUpperCase();
				catched();
				break;
			case R.id.layout_aapndn:
				if (nPart == 0) {
					nDept = 0;
					nState = 0;
					nCondition = 2;
					setCondition();
					mWho = deptStr[5];
					getGroupData(QpandnFF.this, mWho, nState);
					mAdapter.notifyDataSetChanged();
				} else {
					Toast.makeText(QpandnFF.this, "只有總倉,才可以進行總倉盤點", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.layout_exitpndn:
				finish();
				break;
			case R.id.btn_cmd:
				// Cycles the step 0 → 1 → −1 → 0.
				if (mChoiceMode == 0) {
					mChoiceMode = 1;
					((Button) findViewById(R.id.btn_cmd)).setText("盤進(+)");
				} else if (mChoiceMode == 1) {
					mChoiceMode = -1;
					((Button) findViewById(R.id.btn_cmd)).setText("盤退(-)");
				} else if (mChoiceMode == -1) {
					mChoiceMode = 0;
					((Button) findViewById(R.id.btn_cmd)).setText("僅查詢");
				}
				break;
			case R.id.btn_exit:
				// Goes back one panel: header or counting to the list, and the list to the start
				// panel. The list reloads in every case.
				if (nCondition == 1
						|| nCondition == 3) {
					if (nDept != 0) mWho = "";
					nCondition = 2;
					setCondition();
				} else if (nCondition == 2) {
					nCondition = 0;
					setCondition();
				}
				getGroupData(QpandnFF.this, mWho, nState);
				mAdapter.notifyDataSetChanged();
				break;
			case R.id.btn_pndnno:
				// The target button always switches to store counts before opening the picker.
				nDept = 1;
				nState = 0;
				nCondition = 1;
				setCondition();
				getCust();
				break;
			}
		}
	}

	/*
	 * 表格row view
	 * @param rowIndex 行index
	 */
	public class TableRowView extends LinearLayout {
		/**
		 * Builds one grid row. Cell i shows mCountCell[mCountRow[rowIndex] + i], or X when that
		 * key is missing, and gets tap and long-press handlers for its row; cell ids are
		 * rowIndex*100 + i.
		 */
		public TableRowView(Context context, TableAdapter.TableRow row, int rowIndex) 
		{
	        super(context);
	        setOrientation(LinearLayout.HORIZONTAL);
	 
	        for (int i = 0; i < row.getSize(); i++) 
	        {
	            TableAdapter.TableCell cell = row.getCellValue(i);
	 
	            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(cell.width, cell.height);
	            // A one-pixel right and bottom gap over the black row background draws the grid
	            // lines.
	            params.setMargins(0, 0, 1, 1);

	            TextView tv = new TextView(context);
	            tv.setLines(1);
	            tv.setGravity(Gravity.CENTER);
	            tv.setBackgroundColor(0xffffffff);
	            
	            boolean bf = false;
	            int rowid = 0;
	            if(mCountRow.containsKey(rowIndex))
	            {
	            	rowid = mCountRow.get(rowIndex);
	            	if(mCountCell.containsKey(rowid + i))
	            	{
	            		tv.setText(String.valueOf(mCountCell.get(rowid + i)));
	            		bf = true;
	            	}
	            }  
	            if(!bf) tv.setText("X");
	            
	            tv.setId(rowIndex*100 + i);
	            tv.setOnClickListener(new Clickable(rowIndex, i));
	            tv.setOnLongClickListener(new ClickableLong(rowIndex, i));
	            tv.setTextColor(0xff000000);
	
	            // Data rows colour the count columns 2 to 7 by meaning; column 8 and above stay
	            // white.
	            if(rowIndex>0&&i>=2)
	            {
		            switch(i)
		            {
		            case 2:
		            	tv.setBackgroundResource(R.drawable.keypad_orange);
		            	break;
		            case 3:
		            	tv.setBackgroundColor(0xffffffff);
		            	break;
		            case 4:
		            	tv.setBackgroundResource(R.drawable.keypad_yellow);
		            	break;
		            case 5:
		            	tv.setBackgroundResource(R.drawable.keypad_green);
		            	break;
		            case 6:
		            	tv.setBackgroundResource(R.drawable.keypad_blue2);
		            	break;
		            case 7:
		            	tv.setBackgroundResource(R.drawable.keypad_orange);
		            	break;
		            } 
	            }
	            else
	            {  
	            	// Column 0 of a data row is painted with the colour looked up for its code;
	            	// code 01 keeps the grey.
	            	if(rowIndex>0&&i==0)
	            	{
		            	int argb = Color.rgb(160, 160, 160);
		            	if(tv.getText().toString().equalsIgnoreCase("01"))
		            	{
		            		
		            	}
		            	else
		            	{
		            		argb = QpandnFF.this.ColorGetnumber(QpandnFF.this, tv.getText().toString());
		            	}
		            	tv.setBackgroundColor(argb);
	            	}
	            	else
	            	tv.setBackgroundColor(Color.rgb(208, 208, 208));
	            }
	            
	            addView(tv, params); 
	            
	        }
	 
	        setBackgroundColor(0xff000000);
	    }
	}

	private class ReportAdapter extends BaseAdapter
	{
		
		/**
		 * Rows shown by mListView; callers mutate it directly and then call notifyDataSetChanged.
		 */
		public LinkedList<RepData> mList = new LinkedList<RepData>();
		private LayoutInflater mInflater;

		
		public ReportAdapter(Context context)
		{
			mInflater = LayoutInflater.from(context);
		}

		public RepData getData(int index)
		{
			return mList.get(index);
		}
		
		@Override
		public int getCount()
		{
			return mList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return mList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// Every row reports id 0, so the listeners work by position.
			return 0;
		}

		private class ViewHolder
		{
			ImageView imageItem;
			 
			TextView textGoodsNo;
			TextView textImpo;
			TextView textName;
			TextView textMoney;
			TextView textNumber;
			TextView textCountry;
			TextView textCompany;
		} 

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			RepData entity = mList.get(position);
			ViewHolder holder;
			if (convertView == null)
			{
				convertView = mInflater.inflate(R.layout.list_posh, null);
				holder = new ViewHolder(); 
				
				holder.imageItem = (ImageView) convertView.findViewById(R.id.img_ppic);
				
				// The green marking is set only while a new view is inflated; a recycled view
				// keeps its earlier background.
				if(entity.iGoods.length()>0) ((TextView)convertView.findViewById(R.id.text_pgoodsno)).setBackgroundColor(0xff00ff00);
				
				holder.textGoodsNo = (TextView) convertView.findViewById(R.id.text_pgoodsno);
				holder.textImpo = (TextView) convertView.findViewById(R.id.text_pimpo);
				holder.textName = (TextView) convertView.findViewById(R.id.text_pname);
				holder.textMoney = (TextView) convertView.findViewById(R.id.text_pmoney);
				holder.textNumber = (TextView) convertView.findViewById(R.id.text_pnumber);
				holder.textCountry = (TextView) convertView.findViewById(R.id.text_pcountry);
				holder.textCompany = (TextView) convertView.findViewById(R.id.text_pcompany);

				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			
			new DecimalFormat("0.00");
			
			// Each bind loads the picture from the path in iPic, limited to 80×80.
			holder.imageItem.setImageBitmap(Utilis.getLimitBitmap(entity.iPic, 80, 80));
			holder.textGoodsNo.setText(entity.iGoods);
			holder.textName.setText(entity.iName);
			holder.textCountry.setText(entity.iCountry);
			holder.textCompany.setText(entity.iCompany);
			holder.textMoney.setText(entity.iMoney);
			holder.textNumber.setText(entity.iNumber);
			holder.textImpo.setText(entity.iImpo);
			
			return convertView;
		}
	}
}
