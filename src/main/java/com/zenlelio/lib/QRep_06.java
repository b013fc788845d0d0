/*
 * Builds a local stock, transfer and sales summary for the stores in qcust with TR='20' and shows
 * it as expandable groups of item rows. onCreate loads the store list into the DepNo/DepNa/DepPic
 * arrays and the DepIndex lookup string, then calls startIniDb. startIniDb creates the working
 * tables and then either asks for a start date, or offers to rebuild or keep the last period.
 * startDB rebuilds zansly_adord and then zadord from qitems for bgDate..enDate and ends by calling
 * getGroupData. getGroupData queries zadord, grouped by the mode chosen with the top buttons, into
 * GroupData and PxData lists for ExpandItemAdapter, reusing the shared int counters as scratch.
 * Tapping an item opens GalleryViewS or builds a colour/size grid with makeTable; a long press
 * opens GalleryViewV for a result that can trigger a reload.
 */
package com.zenlelio.lib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlelio.adapter.TableAdapter;
import com.zenlelio.format.IDateDialog;
import com.zenlelio.format.IDialog;
import com.fenrero.main.R;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Every field initializer below runs when the activity object is constructed, before onCreate, so
 * the settings reads and string splits in them happen at that point.
 */
public class QRep_06 extends Activity 
{
	
	/**
	 * Parallel arrays: index 0 holds the activity's own store, and indexes 1..n hold the other
	 * stores, in the order that DepIndex records. The Fact* arrays are filled the same way by
	 * startDB from qfact.
	 */
	String[]  DepNo	,FactNo	,DepNa	,FactNa	,DepPic	,FactPic	,bttns	;
	String[][] ColNoSiz	;
	int Otott[][]	;
	/**
	 * Screen size in pixels, set in onCreate. makeTable uses it to size the grid cells.
	 */
	int Wheight,Wwidth;
	/**
	 * Split on "!&!" from the INIH/ADORD setting in startIniDb. The "continue" choice reads
	 * indexes 6 and 7 as the begin and end dates.
	 */
	private String[] adordIni	;
	DatePicker	dp1		,dp2	;
	LinearLayout mDisplayStk	;
	 /**
	  * Created once in onCreate. getGroupData replaces its data through setData, and the click
	  * listeners read rows back from it by position.
	  */
	 ExpandItemAdapter mExpandAdapter		=null	;
	 TextView mTextDuration		=null	;
	
	  protected static final int REFRESH_DATA 	= 1				;
	
	  //ExpandListView
	private LinkedList<GroupData>	mGroupList	=new LinkedList<GroupData>()		;
	
	  //顯示類型
	int mGroupMode	= GroupMode.TOP1	;
	
	final String myImportPath 	= Environment.getExternalStorageDirectory().getAbsolutePath()
										+ Utilis.getIni(this, "SYS", "YEAR", 7);
	String dfPic		=Environment.getExternalStorageDirectory().getAbsolutePath()+"/zenlelio/para/04.jpg"	 ;
 	
	//部門/廠商清單
	private String[] deptStr=Utilis.getIni(QRep_06.this, "SYS", "DEPT", 9).split("!&!")		;
	/**
	 * Index 2 is parsed as an int, so the split value must have at least three parts, or
	 * construction throws ArrayIndexOutOfBoundsException.
	 */
	private String[] importStr	=Utilis.getIni(QRep_06.this, "SYS", "IMPORT", 9).split("!&!")		;
	
	/**
	 * Request code for GalleryViewV, matched in onActivityResult, so a result is acted on only for
	 * launches that used it.
	 */
	private final int RESULT_GVV	=83	;
	
	int mCloud=Utilis.toInt(importStr[2])	;
	/**
	 * Parts 0 and 1 of importStr, each followed by File.separator, form the base that uriAPI1
	 * extends with a script name.
	 */
	String clouds ="http://"+importStr[0]+java.io.File.separator+importStr[1]+java.io.File.separator	;
	String uriAPI1=clouds+"qrep06_1.php"		;  	    

	/**
	 * deptStr comes from the SYS/DEPT setting. Index 5 is this store's number (mDept), index 6 its
	 * name, index 0 is compared with index 5 to set aPart, and index 4 equal to "0" shows the top
	 * bar.
	 */
	String mDept=deptStr[5],aDept=deptStr[0]		;
	
	//起始/終止日期
	 String bgDate=DateUtil.addDate(DateUtil.getCurrentDate(),-7),
			 enDate=DateUtil.addDate(DateUtil.getCurrentDate(),-1) ;
	 
	 /**
	  * Dash form of the period, used as the FORMDATE bounds in startDB, which recomputes it.
	  * bgDate and enDate are read as yyyy/MM/dd, because the date handlers parse them at offsets
	  * 0-4, 5-7 and 8-10.
	  */
	 String LimitDate=bgDate.replace("/", "-"),	 LastDate=enDate.replace("/", "-") ;
	 
	/**
	 * Scratch values for building the Calendar that seeds a date dialog; both date handlers
	 * overwrite them before use.
	 */
	int mYear=2016,mMonth=1,mDay=1;
	 public ProgressDialog myDialog = null ;
	 
	 /**
	  * onCreate applies the ",###" pattern, so counts print with thousands grouping and no
	  * decimals; for example 12345 prints as "12,345".
	  */
	 DecimalFormat df =new DecimalFormat(); 
	 String style =",###",sepa ="\r\n",sepaA4 =";";
	 StringBuffer sPrintB =new StringBuffer(),sPrintA4 =new StringBuffer() ;
	 
	 int
	 Loca =0,Lgap=550-320 ;        
	 String mTitleP="" ;
	 /**
	  * PSWD becomes 0 when deptStr[4] is "0". aPart becomes 1 when deptStr[0] differs from
	  * deptStr[5] and is passed on to PosUtilis.getQMtrioArray. deptN counts the entries in DepNo.
	  */
	 int 
	 PSWD =1,aPart =0,deptN =1;
	 /**
	  * Lookup string of entries shaped "_<store>_<3-digit index>;". For example,
	  * "_A0_000;_A1_001;" maps A1 to slot 1 through getDeptIndex.
	  */
	 String DepIndex	="";
	 int FactN =1;
	 String FactIndex	="";
	 /**
	  * CountX is the number of sums in CntmSQL, so column CountX is the first grouping column in
	  * every query that starts with CntmSQL.
	  */
	 int ColNoSizN =0,CountX =8;
	 /**
	  * Column order that the readers rely on: 0 AASTK, 1 DSTK, 2 UNIT10, 3 UNIT21_20, 4 UNIT34, 5
	  * UNIT33, 6 UNITDEF, 7 UNITEDIT.
	  */
	 String CntmSQL ="sum(AASTK),sum(DSTK),sum(UNIT10),sum(UNIT21_20),sum(UNIT34),sum(UNIT33),sum(UNITDEF),sum(UNITEDIT)";
	 
	 /**
	  * Indexed by mGroupMode (1 to 4); index 0 is a blank placeholder. The group-by list is cut
	  * from each entry by dropping the leading space and everything from " from"; for example,
	  * mode 2 gives "DEPTNO".
	  */
	 String[] sql_A={""," GOODSNO,GOODSNAME,PIC from zadord "," DEPTNO from zadord "," GOODSTYPE from zadord "," SUPPLY from zadord "};
	 /**
	  * The column that child rows are filtered on for each mode; it is compared to the group's
	  * SEARCH value.
	  */
	 String[] sql_D= { "DEPTNO" ,"GOODSNO" ,"DEPTNO" ,"GOODSTYPE" ,"SUPPLY"};
	 
	  String[] mode_E={"","依貨品","依門市" ,"依類別","依廠商"};
	  String[][] sql_C={{"",""},{"",""},{"DEPTNO" ,"GOODSNO"},{"DEPTNO" ,"GOODSTYPE"},{"DEPTNO" ,"SUPPLY"}}; 
	  String[] sql_AAi={"", " GOODSNOS,GOODSNAME,COLOR,PIC"," GOODSNOS,GOODSNAME,COLOR,PIC"," GOODSTYPE,PIC"," SUPPLY,PIC"};
	  /**
	   * Child columns that follow the sums: CountX is DEPTNO, CountX+1 GOODSNOS, +2 GOODSNAME, +3
	   * COLOR, +4 PIC.
	   */
	  String  sql_B=" DEPTNO,GOODSNOS,GOODSNAME,COLOR,PIC";       
	 double sSort=0.00	;
	 /**
	  * Passed to DBCloud.aa0_aa1_auto_HI on every onResume.
	  */
	 int nKind =30;
	 
	 String 	btns	=null ;
	 
	 /**
	  * Shared scratch counters. getGroupData zeroes some of them and then overwrites them for each
	  * header, group and child row, so their values are meaningful only right after they are
	  * assigned. defUT and edtUT keep running totals over the groups.
	  */
	 int
	 AA_stk=0,AA_stkT=0,
	 D_stk=0,D_stkT=0,
	 U33=0,U33T=0,
	 AAU34=0, U34=0,U34T=0,
	 defU=0,defUT=0,
	 edtU=0,edtUT=0,
	 TT10=0,TM10=0,
	 TT30=0,TM30=0,TS30=0,
	 StkTT=0,StkMM=0, Profits=0,
	 T10=0, M10=0,
	 T30=0,M30=0,S30=0,
	 Profit=0,StkT=0,StkM=0	 ;

	ExpandableListView mExpandListView								=null	;
	 /**
	  * Grid cell height and the number of columns that fit across the screen, both recalculated
	  * from the screen size in onCreate.
	  */
	 int tableHeight	=30			,
	 		tabless	=6			;
	
	private LinearLayout		lTableView								=null	;
	private LinearLayout	mLayoutRoot								=null	;
	/**
	 * Colour codes and colour names for the current grid. makeTable clears and refills both on
	 * each call.
	 */
	private ArrayList<String>	mArrayColorNumber		=new ArrayList<String>()		;
	private ArrayList<String>	mArrayColorName			=new ArrayList<String>()	;
	/**
	 * Column headers of the grid: two fixed columns, then three columns per size.
	 */
	LinkedList<String>	mSizeLink								=new LinkedList<String>()		;
	LinkedList<String>	mSizeLink1							=new LinkedList<String>()		;
	LinkedList<String>	mColorLink								=new LinkedList<String>()		;
	/**
	 * mCountRow maps a grid row to its key base, row*100, and mCountCell maps row*100+column to
	 * the cell text. Keys stay distinct only while a row has fewer than 100 columns, which means
	 * at most 32 sizes.
	 */
	HashMap<Integer, Integer>	mCountRow					=new HashMap<Integer, Integer>()	;
	HashMap<Integer,String>	mCountCell						=new HashMap<Integer, String>();	
	 
	   /**
	    * Placeholder child row that getGroupData creates whenever a group has no sales rows.
	    */
	   PxData		datax=null	;
	
	private LongClick	mLongClickListener	=new LongClick()	;
	ExpandChildClick	mChildClcik			=new ExpandChildClick()	;
	
	/**
	 * Acts only on RESULT_GVV returns that carry RESULT_OK (-1). A GVP_modify extra of 1 shows the
	 * reset notice and rebuilds the list; any other result changes nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent dataR) {
		super.onActivityResult(requestCode, resultCode, dataR);

		{
			int  imsg 	=0;
			switch (requestCode) {
			case RESULT_GVV:
				if(resultCode==-1){
				imsg 	=dataR.getIntExtra("GVP_modify", 0);
				if(imsg==1){
					
					Toast.makeText(QRep_06.this, "配貨表的擬配已歸零成功!!" 									, Toast.LENGTH_SHORT).show();
					getGroupData(this, null, null)	;
					
				}	
				}
				break;
		} }
	}
	/**
	 * Reads the screen size, wires the views and listeners, loads the store list, highlights the
	 * mode button and calls startIniDb, which may prompt the user and rebuild the data.
	 */
	public void onCreate(Bundle savedInstanceState)	{
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.qrep06);
	    
	    DisplayMetrics dm = new DisplayMetrics();
		QRep_06.this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		Wwidth = dm.widthPixels;	
		Wheight = dm.heightPixels;
		lTableView =(LinearLayout) findViewById(R.id.tableview)						;
		// The row height is one twenty-fourth of the screen height; for example, 1920 px gives 80
		// px.
		tableHeight =(int) Wheight/24;
	    tabless=6	;
		// Narrow screens get more, smaller columns: 720 px gives 720/100+2 = 9, while 1080 px
		// gives 1080/140+1 = 8.
		if(Wwidth<=800)
	    tabless=Wwidth/100+2	;
	    else
	    tabless=Wwidth/140 +1	;
	    
		df.applyPattern(style)	;
		mTextDuration = (TextView) findViewById(R.id.text_stk_duration);
		Intent mIntent = getIntent();
		// The caller can preselect the grouping through the "search_group" extra; without it the
		// screen opens in TOP1 mode.
		mGroupMode = mIntent.getIntExtra("search_group", GroupMode.TOP1);
		((Button) findViewById(R.id.btn_stk_exit)).setOnClickListener(new MainClick());	
		((Button) findViewById(R.id.btn_stk_top1)).setOnClickListener(new MainClick());	
		((Button) findViewById(R.id.btn_stk_top2)).setOnClickListener(new MainClick());	
		((Button) findViewById(R.id.btn_stk_top3)).setOnClickListener(new MainClick());	
		((Button) findViewById(R.id.btn_stk_top4)).setOnClickListener(new MainClick());	

		((Button) findViewById(R.id.btn_stk_prev_date)).setOnClickListener(new MainClick());	
		((Button) findViewById(R.id.btn_stk_next_date)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_stk_btn0)).setOnClickListener(new MainClick());	
		((Button) findViewById(R.id.btn_stk_btn1)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_stk_btn2)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_stk_btn4)).setOnClickListener(new MainClick());
		
		
		mTextDuration.setOnClickListener(new MainClick());	

		mTextDuration.setText(bgDate+" ~ "+enDate);
	
		mDisplayStk = (LinearLayout) findViewById(R.id.layout_stk_bottom);
		mDisplayStk.setVisibility(View.GONE);
		
		mLayoutRoot		=(LinearLayout) findViewById(R.id.root);
		mExpandListView = (ExpandableListView) findViewById(R.id.list_item_stk_expand);
		mExpandAdapter=new ExpandItemAdapter(this);
		mExpandListView.setAdapter(mExpandAdapter);
		mExpandListView.setOnChildClickListener(mChildClcik);
		mExpandListView.setOnItemLongClickListener(mLongClickListener);		

		// With deptStr[4] equal to "0" the top bar is visible and PSWD is 0; otherwise the bar is
		// hidden and PSWD stays 1.
		if(deptStr[4].equalsIgnoreCase("0")){
			((LinearLayout) findViewById(R.id.layout_stk_top)).setVisibility(View.VISIBLE);
			PSWD =0					;
			}
		else 
			((LinearLayout) findViewById(R.id.layout_stk_top)).setVisibility(View.GONE);
		
		if(!deptStr[0].equalsIgnoreCase(deptStr[5]))
			aPart =1					;
		
		SQLiteDatabase db = Utilis.getDB(QRep_06.this)  ;
    	
		// Lists every TR='20' store except this one, sorted by number; they fill slots 1..n, and
		// slot 0 is reserved for this store.
		Cursor cs = db.rawQuery("select CUSTNO,CUSTNAME,PIC from qcust where TR='20' and  CUSTNO <>? order by CUSTNO", new String[]{deptStr[5]})			;
	    if(cs.getCount()>0){
	    	// The count plus one leaves room for this store at slot 0, so deptN is at least 2
	    	// here.
	    	deptN =cs.getCount()+1  ;
	    	DepNo	=new String[deptN]   ;  	        		
	    	DepNa	=new String[deptN]   ; 
	    	DepPic	=new String[deptN]    		 ;
	    	// This store is always entered in DepIndex at index 000.
	    	DepIndex="_"+deptStr[5]+"_000;"		 ;
	    	
        	cs.moveToFirst();
			for (int i3 = 0; i3 < cs.getCount(); i3++) {   		                  
			     DepNo[i3+1]=cs.getString(0);
			     DepNa[i3+1]=cs.getString(1); 
			     DepPic[i3+1]=cs.getString(2)   ;
			     // Prefixing "000" and keeping the last three characters zero-pads the index: 7
			     // gives "007" and 12 gives "012". A value of 1000 or more keeps only its last
			     // three digits.
			     String FF="000"+(i3+1)             ;
			     
			     DepIndex=DepIndex+"_"+cs.getString(0)+"_"+FF.substring(FF.length()-3)+";"       ;
				cs.moveToNext()							   ;
			  }}
	    else {
	    	// When there are no other stores, slot 1 repeats this store's number and name with the
	    	// default picture, and DepIndex is not filled in this branch.
	    	deptN =2; DepNo	=new String[deptN]    ;  	        		
	    	DepNa	=new String[deptN]   			; 
	    	DepPic	=new String[deptN]    				 ;
	    	DepNo[1]=deptStr[5]			;
	    	DepNa[1]=deptStr[6]			;
	    	DepPic[1]=dfPic   			;
	    }    	
	    	// Slot 0 is set for this store in both branches.
	    	DepNo[0]=deptStr[5]			          		 ;
	    	DepNa[0]=deptStr[6]			;
	    	DepPic[0]=dfPic   			  ;
	    db.close();cs.close()	          		         ;
	
		// Only the button that matches the starting mode is highlighted; modes outside 1 to 4
		// leave every button unchanged.
		switch (mGroupMode) {
			case GroupMode.TOP1:
				resetButton(R.id.btn_stk_top1);
				break;
			case GroupMode.TOP2:
				resetButton(R.id.btn_stk_top2);
				break;
			case GroupMode.TOP3:
				resetButton(R.id.btn_stk_top3);
				break;
			case GroupMode.TOP4:
				resetButton(R.id.btn_stk_top4);
				break;
		}	
		
		
		// Runs after the adapter and the list are set up, because startIniDb can call startDB or
		// getGroupData, which use them.
		startIniDb(this);	
			
			mExpandListView.setOnScrollListener(new AbsListView.OnScrollListener() {         
				
	            @Override
	            public void onScrollStateChanged(AbsListView view, int scrollState) {
	                     switch (scrollState) {
	                     case SCROLL_STATE_FLING:
	                                 break;
	                     case SCROLL_STATE_IDLE:
	                                 break;
	                     case SCROLL_STATE_TOUCH_SCROLL:
	                         // Starting a touch scroll hides the bottom colour/size panel that a
	                         // child click may have opened; flings and idle states leave it as it
	                         // is.
	                         mDisplayStk.setVisibility(View.GONE);
	                                 break;
	                     default: 
	                                 break;
	                     } 
	           }
	            @Override  
	            public void onScroll(AbsListView view, int firstVisibleItem,  
	                     int visibleItemCount, int totalItemCount) {
	            }
	        });
	}
	
	
	   
    @Override
    public void onResume() {
            super.onResume();
            
            // The two DBCloud steps run in this order on the main thread, with a 500 ms pause
            // between them each time the screen resumes.
            DBCloud.aa0_aa1_auto_HI(QRep_06.this, nKind)			;
            SystemClock.sleep(500);
            DBCloud.aa0_aa1_auto_qdetail_n(this);
         } 
	 /**
	  * Rebuilds the header totals and the whole group/child tree from zadord for the current
	  * mGroupMode, then hands the new lists to the adapter. It must run after startDB has filled
	  * zadord. Any exception is printed and leaves the adapter's earlier data in place.
	  */
	 public void getGroupData(Context context,String condition, String conditionValue) {
	    	
		 mExpandListView.setVisibility(View.VISIBLE);
		 ((Button)findViewById(R.id.btn_stk_exit)).setText("離開");
		 
		 // The lists that are displayed are the local groups and childs built below; this field is
		 // only emptied.
		 if (mGroupList != null) {mGroupList.clear();											}
		 SQLiteDatabase db = Utilis.getDB(context);
		 try{
			StringBuffer bufCategory = new StringBuffer();
			// Resets the counters before the header sums, so values from the previous run do not
			// leak into the totals.
			AA_stk=0;AA_stkT=0;
			D_stk=0;D_stkT=0;
			U33=0;U33T=0;
			 U34=0;U34T=0;AAU34=0;
			defU=0;defUT=0;
			edtU=0;edtUT=0;
			T10=0;TT10=0;
			StkT=0;StkTT=0;
			M30=0;TM10=0;
			// No WHERE clause: the header sums every zadord row, across all stores and both row
			// kinds that startDB inserts.
			bufCategory.append("select "+CntmSQL);
			bufCategory.append(" from zadord");
			
			LinkedList<GroupData> groups = new LinkedList<GroupData>();
			LinkedList<List<PxData>> childs=new LinkedList<List<PxData>>();

			// An aggregate query without GROUP BY returns one row even when the table is empty,
			// with NULL sums that getInt reads as 0.
			Cursor cursorGroup = db.rawQuery(bufCategory.toString(),null);
			if (cursorGroup != null && cursorGroup.getCount() > 0){							// 本期總庫存
				cursorGroup.moveToFirst();
				T10=cursorGroup.getInt(2)	;		U34 =cursorGroup.getInt(4)	;
				U33=cursorGroup.getInt(5)	;		D_stk=cursorGroup.getInt(1)	;
				M30=cursorGroup.getInt(3)	;		defU=cursorGroup.getInt(6)	;
				edtU=cursorGroup.getInt(7)	;   
				// Example: with UNIT10 500, UNIT34 120 and DSTK 80, StkT = 380 and AA_stk = 300.
				StkT=T10-U34	;		
				AA_stk=T10-U34-D_stk			;
			}															
			((TextView) findViewById(R.id.text_stk_t10)).setText("本期總進:"+df.format(T10)+"件 /總共已銷:"+df.format(U34)+"件");
			((TextView) findViewById(R.id.text_stk_r10)).setText("本期總倉還有:"+df.format(AA_stk)+"件存貨 /本期共銷:"+df.format(U33)+"件");
			((TextView) findViewById(R.id.text_stk_t30)).setText("本期店面還有:"+df.format(D_stk)+"件未銷");
			((TextView) findViewById(R.id.text_stk_r30)).setText("本期未銷貨還有:"+df.format(StkT)+"件");	

	    	// 本期門市庫存
			bufCategory.delete(0,bufCategory.toString().length());
			// Groups every store except this one by the mode's column, with the best sellers in
			// the current period (highest sum of UNIT33) first.
			bufCategory.append("select "+CntmSQL+",");
			bufCategory.append(sql_A[mGroupMode]);					
			bufCategory.append(" where DEPTNO<>?") ;
    	
		    bufCategory.append(" group by " +sql_A[mGroupMode].substring(1,sql_A[mGroupMode].indexOf(" from"))) ;
		    bufCategory.append(" order by sum(UNIT33) desc") ;
			
			// mDept binds the DEPTNO<>? placeholder, so this store's own rows never form or feed a
			// group here.
			Cursor cursorGroup1= db.rawQuery(bufCategory.toString(),new String[]{mDept});
			if (cursorGroup1 != null){
				if (cursorGroup1.getCount() > 0){
					cursorGroup1.moveToFirst();
					
					
					for (int i = 0; i < cursorGroup1.getCount(); i++) {
			      		
			      		    GroupData data = new GroupData();
			
			      		    // The same buffer is reused for the per-group query that fetches this
			      		    // store's own totals.
			      		    bufCategory=bufCategory.delete(0,bufCategory.toString().length());
			  				bufCategory.append("select "+CntmSQL+",");
			  				bufCategory.append(sql_A[mGroupMode]);
			  				String[] selArgs;
			  				// In mode 2 the group key is a store, so only DEPTNO=mDept is applied.
			  				// The other modes also match the mode's column to this group's key.
			  				if(mGroupMode==2) {	bufCategory.append(" where DEPTNO=?");
			  					selArgs=new String[]{mDept};}
			  				else {  bufCategory.append(" where DEPTNO=? and "+sql_D[mGroupMode]+"=?");
			  					selArgs=new String[]{mDept, String.valueOf(cursorGroup1.getString(CountX))};}
			  	    
			  			    bufCategory.append(" group by " +sql_A[mGroupMode].substring(1,sql_A[mGroupMode].indexOf(" from")));
			  			    bufCategory.append(" order by GOODSNOS");
								
				      		// Only the first row of the result is read. When this store has
				      		// nothing for the key, T10 and AAU34 fall back to 0.
				      		Cursor cursorAA = db.rawQuery(bufCategory.toString(),selArgs);
							if (cursorAA != null){
								if (cursorAA.getCount() > 0){				//匯總	
									
									cursorAA.moveToFirst();
									T10=cursorAA.getInt(2)	;AAU34=cursorAA.getInt(4)	;
								}else {
									T10=0;AAU34=0;
									}
							}cursorAA.close()	;
							// Sold, current-period sold, shop stock, net transfer in, suggested
							// and planned quantities come from the group row, which covers the
							// other stores.
							U34=cursorGroup1.getInt(4)	;		U33=cursorGroup1.getInt(5)	;
							D_stk=cursorGroup1.getInt(1)	;M30=cursorGroup1.getInt(3);		
							defU=cursorGroup1.getInt(6)	;			edtU=cursorGroup1.getInt(7)	;

							// Combines this store's UNIT10 with the other stores' sold and
							// shop-stock totals for the group.
							AA_stk=T10-U34-D_stk	;		
							
					    // Mode 2 labels the group as store number/name through getDeptIndex, and
					    // counts unsold stock as net transfer in (UNIT21_20) minus sold.
					    if(mGroupMode==2) {
							data.strLeftTop =cursorGroup1.getString(CountX) + "/" +   DepNa[getDeptIndex("_"+cursorGroup1.getString(CountX)+"_")] ;	
							data.strPic=DepPic[getDeptIndex("_"+cursorGroup1.getString(CountX)+"_")];
							data.strLeftM ="門市總進:"+df.format(M30)+" 件/ 門市已銷"+df.format(U34 )+"件";
							StkT=M30-U34;
    					}else if(mGroupMode==1) {   
							// Mode 1 groups by GOODSNO, so columns CountX+1 and CountX+2 are the
							// item name and picture.
							data.strLeftTop =cursorGroup1.getString(CountX) + "/" + cursorGroup1.getString(CountX+1)	;	
							data.strPic=cursorGroup1.getString(CountX+2)	;    
							data.strLeftM ="廠商總進:"+df.format(T10)+" 件/ 總銷"+df.format(U34 )+"件";
							StkT=T10-U34;
						}
						     else {   
								// Modes 3 and 4 have only the key column in their select list, so
								// the label shows just the key and the default picture.
								data.strLeftTop =cursorGroup1.getString(CountX) + "/" +"" ;	
								data.strPic=dfPic;    
								data.strLeftM ="廠商總進:"+df.format(T10)+" 件/ 總銷"+df.format(U34 )+"件";
								StkT=T10-U34;
							}

						data.strLeftD ="尚未銷:"+df.format(StkT)+" 件/ 店存:"+df.format(D_stk)+" 件";	 
						if(mGroupMode==2) {
							data.strRightTop = "本銷:"+df.format(U33)+"件";
						}else {
							data.strRightTop = "本銷:"+df.format(U33)+"件/ 總倉存:"+df.format(AA_stk)+" 件";
						}
						
						// Columns 6 and 7 are UNITDEF and UNITEDIT. They are shown as suggested
						// and planned quantities and also added to defUT and edtUT.
						data.strRightD ="應配:"+df.format(cursorGroup1.getInt(6));
						defUT +=cursorGroup1.getInt(6)	;
				         
				         data.strRightM ="擬配:"+df.format(cursorGroup1.getInt(7));
				         edtUT +=cursorGroup1.getInt(7)	;
				         
						// The group key is kept for the child query below and for the long-click
						// launch.
						data.SEARCH=cursorGroup1.getString(CountX)	;
					
					groups.add(data);
					cursorGroup1.moveToNext();
					 }}      
			}
			cursorGroup1.close()	;
			
			// Builds one child list per group, in the same order, so childs.get(i) always belongs
			// to groups.get(i).
			if(groups.size()>0){
				for (int i = 0; i < groups.size(); i++) {
		      		   
	      		 // Lists each store/item/colour line of the other stores that matches the group
	      		 // key on the mode's column; in mode 2 that column is DEPTNO, so the children are
	      		 // that store's lines.
	      		 String SQL2=" select "+CntmSQL+","+sql_B +" from zadord where DEPTNO<>? and ("+sql_D[mGroupMode];
	      		 SQL2=SQL2+"=?)" ;
	      		SQL2=SQL2+" group by "+sql_B +" order by GOODSNOS";
	      		List<PxData> listData=new ArrayList<PxData>();
	      		Cursor cursor2 = db.rawQuery(SQL2, new String[]{mDept, String.valueOf(groups.get(i).SEARCH)});
	  			if (cursor2 != null){
	  				if (cursor2.getCount() > 0){
	  					cursor2.moveToFirst();
	  					for (int j = 0; j < cursor2.getCount(); j++) {
	  					  U34=cursor2.getInt(4)	;		U33=cursor2.getInt(5)	;
                          D_stk=cursor2.getInt(1)	;M30	=cursor2.getInt(3)	;
                          defU=cursor2.getInt(6)	;			edtU=cursor2.getInt(7)	;
                          
                          // Only lines with current-period sales (UNIT33 > 0) become child rows.
                          if(U33>0){

    	      		    	PxData datax = new PxData();
    		      		    	// Totals for the item number across every store, including this
    		      		    	// one, which gives the warehouse figure shown on the row.
    		      		    	String SQLAA="select sum(UNIT10),sum(UNIT34),sum(DSTK) from zadord where GOODSNOS=?" ;
    		      		    					Cursor cursorAA = db.rawQuery(SQLAA,new String[]{String.valueOf(cursor2.getString(CountX+1))});
    		      		    					// T10 and U34T are reset before the lookup, so each
    		      		    					// row starts from zero instead of the previous row's
    		      		    					// values.
    		      		    					T10=0;
    		      		    					U34T=0;
    		      		    							if (cursorAA != null){
    		      		    								if (cursorAA.getCount() > 0){				//匯總	
    		      		    									
    		      		    									cursorAA.moveToFirst();
    		      		    									T10=cursorAA.getInt(0)	;
    		      		    									U34T=cursorAA.getInt(1)	;
    		      		    									D_stkT=cursorAA.getInt(2)	;
    		      		    								}
    		      		    								
    		      		    			}cursorAA.close();
    		      		    			
    		      		    			// Example: 200 received, 60 sold and 40 in shops leaves
    		      		    			// 100 in the warehouse.
    		      		    			AA_stk=T10-U34T-D_stkT;
    		      		    		
    		      		    		// Holds GOODSNOS. The click handlers keep only the part before
    		      		    		// the first "-", so "A123-01" becomes "A123".
    		      		    		datax.iFormdate=cursor2.getString(CountX+1);
					      		  	datax.iTopLeft=cursor2.getString(CountX+1)+"/"+cursor2.getString(CountX+2)+"("+cursor2.getString(CountX+3)+")"	;
					      		  	// The store name comes from DepNa at the slot that DepIndex
					      		  	// records for the row's DEPTNO.
					      		  	datax.iMidLeft=cursor2.getString(CountX)+"/" +DepNa[getDeptIndex("_"+cursor2.getString(CountX)+"_")]		;
					      		    datax.iPic=cursor2.getString(CountX+4)		;
					      		    
					      		 
					      		    datax.iDnLeft= "門市總銷:"+df.format(U34)+" 件/ 店存:"+df.format(D_stk)+" 件";
					      		  
				      		  		
				      		  		datax.iTopRight = "本銷:"+df.format(U33)+"件/ 總倉存:"+df.format(AA_stk)+" 件";	
				      		  		
									datax.iMidRight = "應配:"+df.format(defU )+"件";
									
									datax.iDnRight = "擬配:"+df.format(edtU)+"件";
									
					      		  	listData.add(datax);   
     	      		    			}
	  					cursor2.moveToNext() ;					   
	  			}
	  					
	  			}}cursor2.close()		;
	  		// A group with no selling lines gets a single placeholder whose iFormdate is "none",
	  		// so every group can still be expanded and shows a row.
	  		if (listData.isEmpty()){
	  			this.datax		=new PxData(); 
	  			this.datax.iFormdate="none";
		  		this.datax.iTopLeft="沒有本銷"	;
		  		this.datax.iMidLeft=""	;
		  		this.datax.iPic	 = dfPic;
		  		
			  	this.datax.iTopRight = "本銷:";
				 this.datax.iMidRight = "應配";
				 this.datax.iDnRight = "擬配";
			  	listData.add(this.datax)  ;

	  		}
	  			// Added even when it holds only the placeholder, which keeps childs aligned with
	  			// groups.
	  			childs.add(listData); }
			}
			db.close()	;
		// The adapter takes these list objects as they are; the next call to setData clears them.
		mExpandAdapter.setData(groups, childs);
		mExpandAdapter.notifyDataSetChanged();
	 }catch(Exception e){e.printStackTrace();}
	  finally {
    	 db.close();}
		}	

/**
 * Holds the display strings for one child row, assigned to fixed text views by
 * ExpandItemAdapter.getChildView. iFormdate carries the item number used by the click handlers.
 */
class PxData {
       
       public String
       iFormdate,
       iTopLeft,iMidLeft,iDnLeft,iPic,
       iTopRight,iMidRight,iDnRight
    ,iDnMid
       ;
       public double Sort	;
	
}

/**
 * A long press on a group sends its key with the current mode. A long press on a child sends the
 * item number cut at the first "-", with mode 1. Both open GalleryViewV under RESULT_GVV so that
 * onActivityResult can react.
 */
class LongClick implements ExpandableListView.OnItemLongClickListener {
	   @Override
		public boolean onItemLongClick(AdapterView<?> parent, View childView,
				int flatPos, long id) {
        // The flat list position is converted to a packed position to find the group, while the
        // child index and the row type are taken from id.
        long packedPos = ((ExpandableListView) parent).getExpandableListPosition(flatPos);
        int groupPosition = mExpandListView.getPackedPositionGroup(packedPos);
        int childPosition = mExpandListView.getPackedPositionChild(id);
        
        String SerchTop=""	;
        int TopK =mGroupMode  ;
        if (ExpandableListView.getPackedPositionType(id) == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
    		GroupData data = mExpandAdapter.groups.get(groupPosition);
    		SerchTop=data.SEARCH 			;
    		}else{ 
       		 PxData datax = mExpandAdapter.getData(groupPosition, childPosition);
       		 SerchTop =datax.iFormdate;
           	// Cuts at the first "-" only when it is not the first character; otherwise the whole
           	// value is kept.
           	SerchTop=(SerchTop.indexOf("-")>0)?SerchTop.substring(0,SerchTop.indexOf("-")):SerchTop
           			  ;
				TopK =1     	;
				}

		Utilis.runVibrate(QRep_06.this);
		Bundle bundle;	
		bundle = new Bundle();
		Intent intent = new Intent();
		   // Payload format: key;1;mode.
		   bundle.putString("GalleryChild",SerchTop+";1;"+TopK);

		intent.putExtras(bundle);
		intent.setClass(QRep_06.this, GalleryViewV.class);
		startActivityForResult(intent, RESULT_GVV );
		   return true;
		}
		         
	}           
/**
 * Serves the groups and childs lists produced by getGroupData, inflating plist_group for headers
 * and list_posh for items with view-holder reuse. Positions are used as ids.
 */
class ExpandItemAdapter extends BaseExpandableListAdapter {
	
	LinkedList<GroupData> groups = new LinkedList<GroupData>();
	LinkedList<List<PxData>> childs=new LinkedList<List<PxData>>();
	private Context context;
	private AsyncImageFileLoader asyncImageFileLoader;

	public ExpandItemAdapter(Context context) {
		this.context = context;
		asyncImageFileLoader =  new AsyncImageFileLoader();
		
	}
	
	/*
	 * 添加數據
	 */
	public void setData(LinkedList<GroupData> groups, LinkedList<List<PxData>> childs) {
		// The old lists are cleared before the new ones are adopted. Callers must pass fresh list
		// objects, as getGroupData does, or the data they pass in would be emptied.
		if (this.groups != null) {
			this.groups.clear();
		}
		if (this.childs != null) {
			this.childs.clear();
		}
		
		// The references are stored directly; later changes to these lists show up after
		// notifyDataSetChanged.
		this.groups = groups;
		this.childs = childs;
	}

	public PxData getData(int groupPosition, int childPosition){
		return childs.get(groupPosition).get(childPosition);
	}
	/*
	 * (non-Javadoc)
	 * @see android.widget.ExpandableListAdapter#getChild(int, int)
	 */
	public Object getChild(int groupPosition, int childPosition) {
		return childs.get(groupPosition).get(childPosition);
	}


	/*
	 * (non-Javadoc)
	 * @see android.widget.ExpandableListAdapter#getChildId(int, int)
	 */
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.ExpandableListAdapter#getChildView(int, int, boolean,
	 *      android.view.View, android.view.ViewGroup)
	 */
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		// The item's data is looked up for every bind, while the inflated view and its holder are
		// reused through convertView.
		PxData datax = childs.get(groupPosition).get(childPosition);
		LayoutInflater layoutInflater=(LayoutInflater) context
									.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		ViewHolder holder;
	
		 if(convertView == null) {
	        	 convertView =  layoutInflater.inflate(R.layout.list_posh, null);        	 
	        	 holder = new ViewHolder();
	             holder.imageItem=(ImageView)convertView.findViewById(R.id.img_ppic);
	             holder.textGoodsNo =(TextView)convertView.findViewById(R.id.text_pgoodsno);
	     		 holder.textImpo=(TextView)convertView.findViewById(R.id.text_pimpo);
	     		 holder.textName=(TextView)convertView.findViewById(R.id.text_pname);
	     		 holder.textNumber=(TextView)convertView.findViewById(R.id.text_pnumber);
	     		 holder.textMoney =(TextView)convertView.findViewById(R.id.text_pmoney);
	     		 holder.textCountry =(TextView)convertView.findViewById(R.id.text_pcountry);
	     		 holder.textCompany =(TextView)convertView.findViewById(R.id.text_pcompany);
				 convertView.setTag(holder);
	              
	         }else{
	             holder = (ViewHolder)convertView.getTag();
	         }
		 // If loading the picture throws, the error is printed and the text fields are still
		 // filled.
		 try {	        
         	if (datax.iPic != null&&datax.iPic.length()>0) {
				holder.imageItem.setImageDrawable(Utilis.getResourceImage(QRep_06.this, datax.iPic));
			}else              	
				holder.imageItem.setImageResource(R.drawable.icon_store);
           } catch (Exception e) { 
                   e.printStackTrace();
           }
           holder.textGoodsNo.setText(datax.iTopLeft);
           holder.textName.setText(datax.iMidLeft);
           holder.textImpo.setText(datax.iTopRight);
           holder.textMoney.setText(datax.iMidRight);
           holder.textCountry.setText(datax.iDnLeft);
           holder.textNumber.setText(datax.iDnMid);
           holder.textCompany.setText(datax.iDnRight);
             
		return convertView;
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.ExpandableListAdapter#getChildrenCount(int)
	 */
	public int getChildrenCount(int groupPosition) {
		return childs.get(groupPosition).size();
		
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.ExpandableListAdapter#getGroup(int)
	 */
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.ExpandableListAdapter#getGroupCount()
	 */
	public int getGroupCount() {
		return groups.size();
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.ExpandableListAdapter#getGroupId(int)
	 */
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.ExpandableListAdapter#getGroupView(int, boolean,
	 *      android.view.View, android.view.ViewGroup)
	 */
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		
		GroupData data = groups.get(groupPosition);
		LayoutInflater layoutInflater=(LayoutInflater) context
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		 GroupViewHolder holder;
		 if(convertView == null) {
			 // The time field in the group layout is hidden once, when the view is first inflated,
			 // because group rows have no time to show.
			 convertView =  layoutInflater.inflate(R.layout.plist_group, null);        	 
        	 holder = new GroupViewHolder();
        	 ((TextView) convertView.findViewById(R.id.text_ttime)).setVisibility(View.INVISIBLE);
             holder.imageIcon=(ImageView)convertView.findViewById(R.id.img_icon);
             holder.text1=(TextView)convertView.findViewById(R.id.text1);
             holder.text2=(TextView)convertView.findViewById(R.id.text2);
             holder.textMoney =(TextView)convertView.findViewById(R.id.textMoney);
             holder.textOriMidRight=(TextView)convertView.findViewById(R.id.textOriMoney);
             holder.textG1=(TextView)convertView.findViewById(R.id.textg1);
             holder.textG2=(TextView)convertView.findViewById(R.id.textg2);
             
             convertView.setTag(holder);
              
         }else{
             holder = (GroupViewHolder)convertView.getTag();
         }
	    holder.imageIcon.setVisibility(View.VISIBLE);    
	         try {	        
            	if (data.strPic != null&&data.strPic.length()>0) {
    				holder.imageIcon.setImageDrawable(Utilis.getResourceImage(QRep_06.this, data.strPic));
    			}else              	
            		holder.imageIcon.setImageResource(R.drawable.icon_store);
               } catch (Exception e) { 
                       e.printStackTrace();
               }
        	holder.text2.setText(data.strRightTop);
        	holder.textMoney.setText(data.strRightM);
    		holder.text1.setText(data.strLeftM);
    		holder.textOriMidRight.setText(data.strRightD);
    		holder.textG1.setText(data.strLeftTop);
    		holder.textG2.setText(data.strLeftD);
             
		return convertView;
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.ExpandableListAdapter#hasStableIds()
	 */
	public boolean hasStableIds() {
		// Ids are plain positions that change each time the lists are rebuilt, so they are not
		// stable.
		return false;
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.ExpandableListAdapter#isChildSelectable(int, int)
	 */
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	private class GroupViewHolder {
		  	ImageView imageIcon;
     		TextView text1,textOriMidRight,
     				text2,textMoney, 
     				textG1,textG2 ;
	
	}
	private class ViewHolder {
	       ImageView imageItem;
	       TextView textGoodsNo,textImpo, textName ,textNumber,textMoney,textCountry,textCompany;
	}
	 
}   

/**
 * Opens GalleryViewS for the item when deptN is above 1. Otherwise it shows the bottom panel and
 * draws a colour by size grid for the item from qitems. Returns false in both cases.
 */
class ExpandChildClick  implements ExpandableListView.OnChildClickListener{
	
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
			int childPosition, long id) {
		Utilis.runVibrate(QRep_06.this );
		
		 PxData datax = mExpandAdapter.getData(groupPosition, childPosition);
		 String GoodsNo=	datax.iFormdate; 
		 // Keeps only the text before the first "-", as the long-click handler does.
		 GoodsNo		=(GoodsNo.indexOf("-")>0)?GoodsNo.substring(0,GoodsNo.indexOf("-")):GoodsNo						;
		 	if(deptN >1 ){
				Bundle bundle;	
				bundle = new Bundle();
				Intent intent = new Intent();

				// The item number is wrapped in single quotes, followed by ";0;1".
				bundle.putString("GalleryChild","'"+GoodsNo+"';0;1");
				intent.setClass(QRep_06.this, GalleryViewS.class);
				intent.putExtras(bundle);
				
				startActivity(intent);
			}
			else{mDisplayStk.setVisibility(View.VISIBLE);
				
			   // Collects the item's colour codes and names and its sizes as joined strings for
			   // makeTable.
			   SQLiteDatabase	db = Utilis.getDB(QRep_06.this) ;
			   StringBuffer mColno	=new StringBuffer();  
				StringBuffer mColname	=new StringBuffer()	; 
				StringBuffer mSiz	=new StringBuffer()	  ;
			 // Colours are joined with the full-width comma "，", which is the separator that
			 // makeTable splits on; sizes use the ASCII comma.
			 Cursor cst = db.rawQuery("select COLOR,UNIT1 from qitems  where GOODSNO=? group by COLOR,UNIT1",new String[]{GoodsNo})  ; 			
			  if(cst.getCount()>0){
				  cst.moveToFirst(); 
				for (int x = 0; x < cst.getCount();x++) {
				 if(mColno.length()<=0){mColno.append(cst.getString(0)) ;mColname.append(cst.getString(1))	;}
				 else {mColno.append("，"+cst.getString(0)) ;mColname.append("，"+cst.getString(1))		; }				
				 cst.moveToNext();
				 }}
			  
			  Cursor cst1 = db.rawQuery("select SIZE from qitems  where GOODSNO=? group by SIZE",new String[]{GoodsNo})  ; 			
			  if(cst1.getCount()>0){
				  cst1.moveToFirst(); 
				for (int x = 0; x < cst1.getCount();x++) {
				 if(mSiz.length()<=0){mSiz.append(cst1.getString(0)) 	;}
				 else {mSiz.append(","+cst1.getString(0))		; }				
				 cst1.moveToNext();
				 }}	
			  
              cst1.close();
              
              // All three strings must be non-empty, or makeTable draws nothing.
              makeTable(GoodsNo,mColno.toString(),mColname.toString(),mSiz.toString())			  ;
					db.close();
				}
			return false;
		}
	}
 
	class GroupData {
	       
	       public String strLeftTop,strLeftM,strLeftD,strPic,
	       strRightTop,strRightM,strRightD
	       ,SEARCH;
	       public double Sort=0;
		
	}
	
	/**
	 * One horizontal grid row, filled from mCountCell through the key base in mCountRow; cells
	 * with no entry show "X". Margins on a black background draw one-pixel grid lines.
	 */
	public class TableRowView extends LinearLayout 
	{
		
		public TableRowView(Context context, TableAdapter.TableRow tableRow,int imode ,int position) 
		{
			super(context);
			setOrientation(LinearLayout.HORIZONTAL);
			for (int i = 0; i < tableRow.getSize(); i++) 
			{
				TableAdapter.TableCell tableCell = tableRow.getCellValue(i);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						tableCell.width, tableCell.height);
				// The right and bottom margins of 1 px let the black row background show through
				// as cell borders.
				layoutParams.setMargins(0, 0, 1, 1);
				
				TextView textCell = new TextView(context);
			    textCell.setLines(1)		;          
			    textCell.setGravity(Gravity.CENTER)		;
				textCell.setBackgroundColor(Color.WHITE);

				// Looks up the row's key base, then reads cell position*100+i. For example, row 2,
				// column 5 reads key 205.
				if(mCountRow.containsKey(position)){
					int nKey = mCountRow.get(position)	;
					if(mCountCell.containsKey(nKey+i))
						textCell.setText(String.valueOf(mCountCell.get(nKey+i)));
					else
					textCell.setText("X");
				}else{
					textCell.setText("X");
				}
				// Ids are position*200+i, so they stay distinct while a row has fewer than 200
				// cells.
				textCell.setId(position*200 + i);
				textCell.setTextColor(Color.BLACK);	
				
				// Data columns repeat in threes from column 2: (i+2)%3 gives 1 at i=2 (yellow), 2
				// at i=3 (green) and 0 at i=4 (blue), matching the received, sold and stock
				// headers of each size.
				if(position>=1&&i>=2) {
					if( (i+2)%3==1){
						textCell.setBackgroundResource(R.drawable.keypad_yellow);
					}
					else if((i+2)%3==2) textCell.setBackgroundResource(R.drawable.keypad_green);
					else if((i+2)%3==0) textCell.setBackgroundResource(R.drawable.keypad_blue2);
				}
				else if(position>0&&i==0&&imode==0) {
					// In the first column of a colour row, the background comes from part 2 of the
					// ";"-separated text that DBUtil.ColorGetTxt returns for the colour code.
					String colorN =DBUtil.ColorGetTxt(QRep_06.this,textCell.getText().toString())	;
					String[] colors=colorN.split(";");
					textCell.setBackgroundColor(Utilis.toInt(colors[2]))	;
					
				}
				else if(position==0&&imode==1&&i>1) {
					String colorN =DBUtil.ColorGetTxt(QRep_06.this,textCell.getText().toString())	;
					String[] colors=colorN.split(";")	;
					if( (i+1)%3==0){
					String ss=textCell.getText().toString()	;
					colorN =DBUtil.ColorGetTxt(QRep_06.this,textCell.getText().toString())	;
					colors=colorN.split(";");
					}
					if((i+1)%3==2){
					textCell.setBackgroundResource(R.drawable.keypad_blue2)	;
				
					}else
				textCell.setBackgroundColor(Utilis.toInt(colors[2]))	;
					}
				else textCell.setBackgroundColor(Color.rgb(208,208,208)) ;
				
				addView(textCell, layoutParams);
			}
			// The black background is what appears in the 1 px margins between cells.
			setBackgroundColor(Color.BLACK);	
			
			
		}
	}
	/**
	 * Handles every button by view id. Each branch that rebuilds the list collapses all groups
	 * afterwards, so no stale expanded state remains once the lists are replaced.
	 */
	class MainClick implements View.OnClickListener {
		
		@Override
		public void onClick(View v) {
			int id = v.getId();
			Utilis.runVibrate(QRep_06.this );
			switch (id) {
					case R.id.btn_stk_exit:
						finish();			
						break;
						
					// Both date buttons only set sSort and rebuild the list.
					case R.id.btn_stk_prev_date:
					
						sSort=0;
						getGroupData(QRep_06.this, null, null);

						int count = mExpandAdapter.getGroupCount();
				        for (int i = 0; i < count; i++) 
				        {
				        	mExpandListView.collapseGroup(i);
				        }
						mExpandAdapter.notifyDataSetChanged();
					
						break;
					case R.id.btn_stk_next_date:

						sSort=1		;
						getGroupData(QRep_06.this, null, null);

						int count1 = mExpandAdapter.getGroupCount();
				        for (int i1 = 0; i1 < count1; i1++) 
				        {
				        	mExpandListView.collapseGroup(i1);
				        }
						mExpandAdapter.notifyDataSetChanged();
					
						break;
					// Each mode button highlights itself, switches mGroupMode and rebuilds the
					// groups with the new grouping column.
					case R.id.btn_stk_top1:
						resetButton(id);
						mGroupMode = GroupMode.TOP1;
						getGroupData(QRep_06.this, null, null);

						int count2 = mExpandAdapter.getGroupCount();
				        for (int i2 = 0; i2 < count2; i2++) 
				        {
				        	mExpandListView.collapseGroup(i2);
				        }
						mExpandAdapter.notifyDataSetChanged();
						break;
					case R.id.btn_stk_top2:
						resetButton(id);
						mGroupMode = GroupMode.TOP2;
						getGroupData(QRep_06.this, null, null);

						int count3 = mExpandAdapter.getGroupCount();
				        for (int i3 = 0; i3 < count3; i3++) 
				        {
				        	mExpandListView.collapseGroup(i3);
				        }
						mExpandAdapter.notifyDataSetChanged();
						break;
					case R.id.btn_stk_top3:
						resetButton(id);
						mGroupMode = GroupMode.TOP3;
						getGroupData(QRep_06.this, null, null);

						int count4 = mExpandAdapter.getGroupCount();
				        for (int i4 = 0; i4 < count4; i4++) 
				        {
				        	mExpandListView.collapseGroup(i4);
				        }
						mExpandAdapter.notifyDataSetChanged();
						break;	
					case R.id.btn_stk_top4:
						resetButton(id);
						mGroupMode = GroupMode.TOP4;
						getGroupData(QRep_06.this, null, null);

						int count5 = mExpandAdapter.getGroupCount();
				        for (int i5 = 0; i5 < count5; i5++) 
				        {
				        	mExpandListView.collapseGroup(i5);
				        }
						mExpandAdapter.notifyDataSetChanged();
						break;
						
					case R.id.btn_stk_btn0:							  	
						Utilis.runVibrate(QRep_06.this );
						
						Bundle bundle;	
						bundle = new Bundle();
						Intent intent = new Intent();
						// An empty key with ";1;0" is passed, unlike the key;1;mode form used by a
						// long press.
						bundle.putString("GalleryChild",";1"+";0");

						intent.putExtras(bundle);
						intent.setClass(QRep_06.this, GalleryViewV.class);
						startActivityForResult(intent, RESULT_GVV);
						break;
					
					// Asks for confirmation first; only the first choice resets the planned
					// quantities.
					case R.id.btn_stk_btn2:								  	

						final String[] Lmenu 			={"所有擬配歸零@#$%",	
															 				"不要歸零"
															 					};
						DialogUtilis.showDialog(	QRep_06.this, "請注意,一旦歸零,回不去了"    , -1,	Lmenu, new IDialog() 
						{    
							public void onDialogFinish(int position, String value) 
							{	   
								switch (position) 
								{								
								    case 0:
									SQLiteDatabase db = Utilis.getDB(QRep_06.this)  ;						 
									// Sets UNITEDIT to 0 on every zadord row, across all stores
									// and both row kinds, and then rebuilds the list.
									String zeroUnit33SQL="update zadord set UNITEDIT=0" ;
									db.execSQL(zeroUnit33SQL);	
									
									Toast.makeText(QRep_06.this, "配貨表的擬配已歸零成功!!" 									, Toast.LENGTH_SHORT).show();
									getGroupData(QRep_06.this, null, null)	;		
																						   
									break;	
									
								default:
									break;
								}}	   
						});
					
					break;
					
					// Allows a new start date only when the planned quantities on the 'NEED' rows
					// add up to 0, so a rebuild cannot drop planned quantities.
					case R.id.btn_stk_btn4:								  	
						Integer yy=0;
						SQLiteDatabase db = Utilis.getDB(QRep_06.this)  ;
						// SUM over no rows gives NULL, which reads as 0, so an empty table also
						// counts as clear.
						String chkUnit33SQL="select sum(UNITEDIT) from zadord where FDEPTNO='NEED' " ;
						Cursor cst = db.rawQuery(chkUnit33SQL, null)		;
						if(cst!=null&&cst.getCount()>0){
						cst.moveToFirst()	;
						yy=cst.getInt(0);
						}
						
						if(yy==0){
						// Parses bgDate at fixed offsets, so it must be in yyyy/MM/dd form.
						// Calendar months count from 0, hence the minus one.
						mYear=Utilis.toInt(bgDate.substring(0,4))  ;
						mMonth=Utilis.toInt(bgDate.substring(5,7)) ;
						mDay=Utilis.toInt(bgDate.substring(8,10))  ;
						
						final Calendar c= Calendar.getInstance()   ;
						c.set(Calendar.YEAR, mYear)		;
						c.set(Calendar.MONTH, mMonth-1)	;
						c.set(Calendar.DAY_OF_MONTH,mDay)	;					

							DateUtil.showDateDialog(QRep_06.this, "請輸入交易起算日期",	c,
									new IDateDialog() {																				 
									@Override
									public void onDateDialogFinish(String date, int year, int month, int day) 
									{
												// The picked date is stored with slashes, the end is
												// reset to yesterday, and startDB rebuilds both
												// tables for the new period.
												bgDate=date.replace("-", "/");
												enDate=DateUtil.addDate(DateUtil.getCurrentDate()						, -1)	;
									
									Toast.makeText(QRep_06.this, "起算日期已改為:" + bgDate, Toast.LENGTH_SHORT).show();
									
									startDB()													   ;

								}										
							});
						}else{
							// Nothing is rebuilt while planned quantities exist; the reset button
							// clears them first.
							Toast.makeText(QRep_06.this, "還有預定配貨資料,無法更新!! 請先配貨歸零!!", Toast.LENGTH_SHORT).show()	;							
							}
						cst.close()	;
						db.close()	;
					break;

			}
		}
	}
	
	
	/*
	 * 重置Button Background
	 */
	private void resetButton(int id) 
	{
		((Button) findViewById(R.id.btn_stk_top1)).setBackgroundResource(R.drawable.keypad_green);
		((Button) findViewById(R.id.btn_stk_top2)).setBackgroundResource(R.drawable.keypad_green);
		((Button) findViewById(R.id.btn_stk_top3)).setBackgroundResource(R.drawable.keypad_green);
		((Button) findViewById(R.id.btn_stk_top4)).setBackgroundResource(R.drawable.keypad_green);
		((Button) findViewById(id)).setBackgroundResource(R.drawable.keypad_yellow);
	}

	/**
	 * These values double as indexes into sql_A and sql_D, so they must stay 1 to 4.
	 */
	private interface GroupMode 
	{
		int TOP1 						= 0x01;
		int TOP2 						= 0x02;
		int TOP3 						= 0x03;
		int TOP4 						= 0x04;
	}
	
	/**
	 * Builds the colour by size grid in mLayoutRoot. Row 0 holds the headers; every later row
	 * holds one colour's code, its name and three numbers per size from PosUtilis.getQMtrioArray.
	 * If any of the three lists is empty, the grid is left as it was.
	 */
	private void makeTable(String kGoods,String kSplitColorNo,String kSplitColor,String kSplitSizes){
		
		if(kSplitSizes!=null&&kSplitSizes.length()>0
		   &&kSplitColorNo!=null&&kSplitColorNo.length()>0
		   &&kSplitColor!=null&&kSplitColor.length()>0
		)
		{
			mArrayColorNumber.clear()	;mArrayColorNumber.removeAll(mArrayColorNumber)	;
			mArrayColorName.clear()	;mArrayColorName.removeAll(mArrayColorName)	;
			String[] anumber = kSplitColorNo.split("，")	;String[] anames = kSplitColor.split("，")	;
			String[] asizes = kSplitSizes.split(",");
			double[] ds = new double[asizes.length*anumber.length];
			for (int i = 0; i < anumber.length; i++) 
			{
				mArrayColorNumber.add(anumber[i]);
			}
					
			String[] anames2 = kSplitColor.split("，")	;
			for (int i = 0; i < anames2.length; i++) 
			{
				mArrayColorName.add(anames2[i]);	
				
			}
			
			// The previous grid and its cell maps are cleared before new keys are written, so no
			// cells from the last item remain.
			mLayoutRoot.removeAllViews();mSizeLink.clear();mCountRow.clear();mCountCell.clear();	
			
			
			// Column count is 2 + 3 × sizes; for example, 2 sizes give 8 columns.
			mSizeLink.add("代碼");mSizeLink.add("顏色");	
			
			String[] ttot = new String[(asizes.length)*3*(anumber.length)]	;
			String[] ptot = new String[(asizes.length)*(anumber.length)]	;
			
			for (int i = 0; i < (asizes.length)*3*(anumber.length); i++) {ttot[i] = "0"	;}
			for (int i = 0; i < asizes.length*(anumber.length); i++) {ptot[i] = ""	;}
			
			for (int i = 0; i < asizes.length; i++)
			{
				mSizeLink.add(asizes[i]+"進");	
				mSizeLink.add(asizes[i]+"銷(訂)");	
				mSizeLink.add(asizes[i]+"存");	
			
			}
			
			// Row 0 is the header row, so the loop runs one past the colour count. Columns from 1
			// on start with the colour name, and the counts later replace columns 2 and up.
			for (int i = 0; i <= mArrayColorName.size(); i++) 
			{
				// Each row's key base is its index times 100.
				mCountRow.put(i, i*100);	
				for(int k = 0 ; k < mSizeLink.size() ; k++)
				{
					if(i == 0) 
					{		mCountCell.put(k,mSizeLink.get(k) );
					}
					else if(k == 0)
					{
						mCountCell.put(i*100 + k, mArrayColorNumber.get(i-1));
					}
					
					else 
						mCountCell.put(i*100 + k,mArrayColorName.get(i-1) );
				}
			}		
			
			
			 try 
		        {
				 		// The result is read as one "，"-separated entry per colour, each entry
				 		// holding ","-separated numbers in column order.
				 		String mCountList=PosUtilis.getQMtrioArray( QRep_06.this,kGoods,kSplitColorNo, kSplitColor, kSplitSizes,deptStr[5],"",aPart,1);

                	
				 		// If there are fewer entries than colours, the index error is caught and
				 		// printed, and the rows not yet filled keep the colour name in their
				 		// number columns.
				 		String[] numberLevel1 = mCountList.toString().split("，");
				 		for(int nRow=1;nRow<mCountRow.size();nRow++){
			        		String[] numberLevel2 = numberLevel1[nRow-1].split(",");
			        		int l2=0,nlCellKey=mCountRow.get(nRow);
			        		// Numbers beyond the row's columns are ignored; if a row has too few,
			        		// its last columns keep the colour name.
			        		for(int i=2;i<mSizeLink.size();i++){
			        			if(l2<numberLevel2.length){			        			
			        				mCountCell.put(nlCellKey+i,numberLevel2[l2])	;}
			        			l2++	;
								}
			        		}
		        } 
			 catch (Exception e) 
		        {
		           e.printStackTrace();
		        }  
			// Every row gets the same widths: the two label columns use Wwidth/(1+tabless)-8 and
			// the data columns Wwidth/tabless-8. For example, 1080 px with tabless 8 gives 112 and
			// 127.
			ArrayList<TableAdapter.TableRow> table = new ArrayList<TableAdapter.TableRow>();
			table.removeAll(table)	;
			
			for (int i = 0; i <= mArrayColorName.size(); i++) 
			{
				TableAdapter.TableCell[] titles = new TableAdapter.TableCell[mSizeLink.size()];
				for (int k = 0; k < titles.length; k++) 
				{
					
					if(k <= 1)  titles[k] = new TableAdapter.TableCell(Wwidth/(1+tabless)-8, tableHeight,0);
					else titles[k] = new TableAdapter.TableCell(Wwidth/tabless-8, tableHeight,0);
				}
				table.add(new TableAdapter.TableRow(titles));
			}
			
			// The first row serves as the layout template for all rows, because only the cell text
			// and colours differ, and TableRowView fetches those by position.
			TableAdapter.TableRow tRow =table.get(0);
			TableRowView rowView;
				for (int i = 0; i <= mArrayColorName.size(); i++) 
				{
					rowView = new TableRowView(this, tRow,0,i);
					mLayoutRoot.addView(rowView);
				}
			
		}
	}
	/**
	 * Finds "_<store>_" in DepIndex and reads the three digits that follow as the array slot. For
	 * example, searching "_A1_" in "_A0_000;_A1_001;" finds it at 8, reads characters 12-15 as
	 * "001" and returns 1. The closing underscore keeps A1 from matching A10.
	 */
	private int getDeptIndex(String serch)
	  {
	      int x = DepIndex.indexOf(serch)+serch.length()	;
	      return Utilis.toInt(DepIndex.substring(x,x+3))	;}
	

	/**
	 * Rebuilds zansly_adord and then zadord for the period bgDate..enDate, reloads the supplier
	 * arrays, saves the period and refreshes the list. All of this runs on the calling thread,
	 * including the sleeps.
	 */
	private void startDB(){
		 
	       SQLiteDatabase db = Utilis.getDB(QRep_06.this)  ;
		   String SQL     ;
		   // Both working tables are emptied first, so each run starts only from qitems.
		   SQL="delete from zansly_adord"		;   	
		    db.execSQL(SQL)	;
		    SQL="delete from zadord"		;
		    db.execSQL(SQL)	;
		    		LimitDate=bgDate.replace("/", "-");
		    		LastDate=enDate.replace("/", "-");
		     // First pass, per store line: received (UNIT10), returned (UNIT20) and sold
		     // (UNIT30+UNIT40, stored as UNIT34), with cost and amount totals. It covers TR='20'
		     // stores and only items that have any form dated on or after LimitDate. COLOR is
		     // filled from UNIT1.
		     SQL ="insert into zansly_adord (DEPTNO,GOODSNO,GOODSNOS,GOODSNAME,GOODSTYPE,P1,P3,P5,SUPPLY,PIC,SEASON,COUNTRY,COLOR,SIZE,COLORS,SIZES,YEAR,ACOST,SUBPRICE,UNIT10,UNIT20,UNIT21,UNIT34,AASTK,DSTK,UNIT21_20) select a.DEPTNO,a.GOODSNO,a.GOODSNOS,a.GOODSNAME,a.GOODSTYPE,max(a.P1),max(a.P3),max(a.P5),a.SUPPLY,min(a.PIC),a.SEASON,a.COUNTRY,a.UNIT1,a.SIZE,a.COLORS,a.SIZES,a.YEAR,sum(a.UNIT30*a.P1)+sum(a.UNIT40*a.P1),sum(a.UNIT30*a.UNITPRICE*a.DISCOUNT)/100+sum(a.UNIT40*a.UNITPRICE*a.DISCOUNT)/100,sum(a.UNIT10),sum(a.UNIT20),0,sum(a.UNIT30+a.UNIT40),0,0,0 from qitems as a where ((a.QKIND<>'20' and DEPTNO<>?) or (a.QKIND<>'21') ) and (a.ISCONFIRM='Y' or (a.ISCHECK='Y' and a.ISCONFIRM<>'R')) and DEPTNO in (select CUSTNO from qcust where TR='20') and GOODSNO in (select distinct GOODSNO from qitems where FORMDATE>=?) group by a.DEPTNO,a.GOODSNO,a.GOODSNOS,a.GOODSNAME,a.GOODSTYPE,a.SUPPLY,a.SEASON,a.COUNTRY,a.UNIT1,a.SIZE,a.COLORS,a.SIZES,a.YEAR"	;
		     db.execSQL(SQL, new Object[]{deptStr[5], LimitDate});			
		     SystemClock.sleep(1000)				  	         ;
		     // Second pass, keyed by USER as the store: confirmed kind 20/21 forms add their
		     // UNIT20 sum as UNIT21, with all other quantities at 0. These rows are separate from
		     // the first pass rows until zadord groups them.
		     SQL ="insert into zansly_adord (DEPTNO,GOODSNO,GOODSNOS,GOODSNAME,GOODSTYPE,P1,P3,P5,SUPPLY,PIC,SEASON,COUNTRY,COLOR,SIZE,COLORS,SIZES,YEAR,ACOST,SUBPRICE,UNIT10,UNIT20,UNIT21,UNIT34,AASTK,DSTK,UNIT21_20) select a.USER,a.GOODSNO,a.GOODSNOS,a.GOODSNAME,a.GOODSTYPE,max(a.P1),max(a.P3),max(a.P5),a.SUPPLY,min(a.PIC),a.SEASON,a.COUNTRY,a.UNIT1,a.SIZE,a.COLORS,a.SIZES,a.YEAR,0,0,0,0,sum(a.UNIT20),0,0,0,0 from qitems as a where (a.QKIND='20' or a.QKIND='21')  and a.ISCONFIRM='Y' and USER in (select CUSTNO from qcust where TR='20') and GOODSNO in (select distinct GOODSNO from qitems where FORMDATE>=?) group by a.USER,a.GOODSNO,a.GOODSNOS,a.GOODSNAME,a.GOODSTYPE,a.SUPPLY,a.SEASON,a.COUNTRY,a.UNIT1,a.SIZE,a.COLORS,a.SIZES,a.YEAR";	
		     db.execSQL(SQL, new Object[]{LimitDate});	
		  
		     SystemClock.sleep(1000)				  	         ;

			// Drops lines where every quantity is 0, so the lines that remain have some movement.
			SQL="delete from zansly_adord where UNIT10=0 and UNIT20=0 and UNIT21=0 and UNIT34=0"		;
		    db.execSQL(SQL)	;		    				    	
			SQL="update zansly_adord set ACOST=0 where ACOST isnull or ACOST='';"		;
		    db.execSQL(SQL)	;
		    
		    SQL="update zansly_adord set SUBPRICE=0 where SUBPRICE isnull or SUBPRICE='';"		;
		    db.execSQL(SQL)	;
 		    SystemClock.sleep(500);
		    SQL="update zansly_adord set DEPTNAME=0,AASTK=0,DSTK=0"		;
		    db.execSQL(SQL)	;
		    
		    SQL="update zansly_adord set PIC=replace(PIC,'//','/')"		;
		    db.execSQL(SQL)	;
       		    		   
		    SQL="update zansly_adord set PIC=? where PIC isnull or PIC='' "		;
		    db.execSQL(SQL, new Object[]{dfPic})	;
		    
		    // DEPTNAME is reused to hold a number: the value of net transfer in for ordinary
		    // stores, or of received minus returned for the store coded 'AA'.
		    String SQL1                  ="update zansly_adord set DEPTNAME=(UNIT21-UNIT20)*P1 where DEPTNO<>'AA'"		;
		    
		    
		    db.execSQL(SQL1)	;              SystemClock.sleep(500)				  ;		    
		    SQL                  ="update zansly_adord set DEPTNAME=(UNIT10-UNIT20)*P1 where DEPTNO='AA'"		;
		    db.execSQL(SQL)	;

		    SQL="update zansly_adord set AASTK=0,DSTK=0,UNIT21_20=0 "		;
		    db.execSQL(SQL)	;
		    
		       // Warehouse stock for 'AA' rows is received minus transferred out minus sold.
		       SQL                  ="update zansly_adord set AASTK=(UNIT10-UNIT21-UNIT34) where DEPTNO='AA' "		;
		     db.execSQL(SQL)	;
		    
		    // Shop stock is computed per row and summed later. For example, a first pass row with
		    // UNIT20 2 and UNIT34 3 gives -5, a second pass row with UNIT21 10 gives 10, and their
		    // sum in zadord is 5.
		    SQL                  ="update zansly_adord set DSTK=(UNIT21-UNIT20-UNIT34),UNIT21_20=(UNIT21-UNIT20) where DEPTNO<>'AA' "		;
		    db.execSQL(SQL)	;
		    
		    // Merges both passes per store/item/colour/size, keeping only groups with sales or
		    // positive stock. These rows have 0 current-period sales and an empty FDEPTNO.
		    SQL   ="insert into zadord (DEPTNO,GOODSNO,GOODSNOS,GOODSNAME,GOODSTYPE,SUPPLY"	+
		    		                   ",COLOR,SIZE,COLORS,SIZES,PIC,AASTK,DSTK,UNIT10"	+
		    		                  ",UNIT21_20,UNIT33,UNIT34,FDEPTNO,UNITDEF,UNITEDIT) "	+
		    		"select A.DEPTNO,A.GOODSNO,A.GOODSNOS,A.GOODSNAME,GOODSTYPE,SUPPLY,"+
		    		                       "A.COLOR,A.SIZE,max(A.COLORS),max(A.SIZES),max(A.PIC),sum(A.AASTK),sum(A.DSTK),sum(UNIT10),"	 +	
	         "sum(UNIT21_20),0,sum(A.UNIT34), '',0,0 from zansly_adord as A group by A.DEPTNO,A.GOODSNO,A.GOODSNOS,A.GOODSNAME,A.GOODSTYPE,A.SUPPLY,"
             +"A.COLOR,A.SIZE having sum(A.UNIT34)>0 or sum(A.DSTK)>0 or sum(A.AASTK)>0 "		;
		    db.execSQL(SQL)	;				  	         

			    // Adds separate rows for confirmed or checked kind 30/31 forms dated from
			    // LimitDate to LastDate. Their sales go into both UNIT33 and UNITDEF, and FDEPTNO
			    // is 'NEED', which the date-change button checks.
			    SQL                  ="insert into zadord (DEPTNO,GOODSNO,GOODSNOS,GOODSNAME,GOODSTYPE,SUPPLY,COLOR,SIZE,COLORS,SIZES,PIC,AASTK,DSTK,UNIT10"+
				                     ",UNIT21_20,UNIT33,UNIT34,FDEPTNO,UNITDEF,UNITEDIT) "	+
								"select A.DEPTNO,A.GOODSNO,A.GOODSNOS,A.GOODSNAME,A.GOODSTYPE,A.SUPPLY,A.UNIT1,A.SIZE,"+
				     "max(A.COLORS),max(A.SIZES),max(A.PIC),0,0,0,0,sum(UNIT30)+sum(UNIT40),0,'NEED',sum(UNIT30)+sum(UNIT40),0 from qitems as A where "+
				     "(A.FORMDATE>=? and A.FORMDATE<=?) " +
				     " and (A.ISCONFIRM='Y' or (A.ISCHECK='Y' and A.ISCONFIRM<>'R')) "+ 
				     "and (A.QKIND=30 or A.QKIND=31) "+ 
				 " group by A.DEPTNO,A.GOODSNO,A.GOODSNOS,A.GOODSNAME,A.GOODSTYPE,A.SUPPLY,"	+
				 "A.COLOR,A.SIZE having sum(A.UNIT30+A.UNIT40)>0"		;
				 
				db.execSQL(SQL, new Object[]{LimitDate, LastDate})	; 
				// Pictures are refreshed from qdetail by item number, and rows still left without
				// a picture then get dfPic.
				SQL                  ="update zadord set PIC= (select PIC from qdetail where qdetail.goodsno=zadord.goodsno) "		;
				db.execSQL(SQL)	;
	
				     SQL              ="update zadord set PIC=? where PIC isnull or PIC='' "		;
				db.execSQL(SQL, new Object[]{dfPic})	;


		 // Lists only suppliers that appear in the new zadord, keeping slot 0 for K001 as
		 // FactIndex records.
		 Cursor csf = db.rawQuery("select FACTNO,FACTNAME,PIC from qfact where FACTNO in (select distinct SUPPLY from zadord) order by FACTNO", null)			;
		   if(csf.getCount()>0){
		   	FactN=csf.getCount()+1   	;
		    FactNo=new String[FactN]  	;
		    FactNa 	=new String[FactN]   ; 
		    FactPic =new String[FactN] 	; 
		   FactIndex="_K001_000;"		   ;  
			csf.moveToFirst()		     ;
			for (int j = 0; j < csf.getCount(); j++) {   		                  
			    FactNo[j+1]		=csf.getString(0)	;
			    FactNa[j+1]		=csf.getString(1)	;
			    FactPic[j+1]	=csf.getString(2)	;
			     String FF		="000"+(j+1)		;
				 FactIndex=FactIndex+"_"+csf.getString(0)+"_"+FF.substring(FF.length()-3)+";"		;
				 csf.moveToNext()		     ;
			}}
		   else {
		    	// With no matching supplier, only slot 0 (K001) is filled.
		    	FactN =1           ;
		    	FactNo=new String[FactN]  	;
		    	FactNa=new String[FactN] 	; 
		    	FactNo[0]="K001"	;
		    	FactNa[0]="K001"	;
		    }	
		 csf.close()	;
		 db.close()	;

			// Saves the period under INIH/ADORD so it can be shown again on the next start.
			Utilis.putIni(this, "INIH", "ADORD", bgDate, 7)	;
			Utilis.putIni(this, "INIH", "ADORD", enDate, 8)	;
		          
		      	mTextDuration.setText(bgDate+" ~ "+enDate); 
		     
		      	// The list is rebuilt only after every insert and update above has run, so the
		      	// groups read the finished tables.
		      	getGroupData(QRep_06.this, null, null);
		        int count = mExpandAdapter.getGroupCount();
		        for (int i = 0; i < count; i++) 
		        {
		        	mExpandListView.collapseGroup(i);
		        }
		        mExpandAdapter.notifyDataSetChanged()	;
	}
	/**
	 * Creates both working tables and their indexes if missing, checks whether earlier results
	 * exist and adds the auto-allocation setting rows to ini.sdb when they are absent. It then
	 * either asks whether to rebuild or keep the last period, or starts a fresh build.
	 */
	private void startIniDb(Context context)
	{
		int exist_db=0;
		String 
        SQL_INI  	;
		// IF NOT EXISTS makes this safe to run on every start; existing data is kept.
		SQL_INI ="CREATE TABLE  IF NOT EXISTS zansly_adord (DEPTNO         VARCHAR( 8 ),"
	                    +"DEPTNAME         VARCHAR( 20 ),"
	                    +"GOODSNO        VARCHAR( 20 ),"
	                    +"GOODSNOS       VARCHAR( 20 ),"
	                    +"GOODSNAME      VARCHAR( 20 ),"
	                    +"GOODSTYPE      VARCHAR( 20 ),"
	                    +"P1             DOUBLE,"
	                    +"P3             DOUBLE,"
	                    +"P5             DOUBLE,"
	                    +"SUPPLY         VARCHAR( 12 ),"
	                    +"PIC            TEXT( 128 ),"
	                    +"SEASON         VARCHAR( 10 ),"
	                    +"COUNTRY        VARCHAR( 20 ),"
	                    +"COLOR          VARCHAR( 8 ),"
	                    +"SIZE           VARCHAR( 8 ),"
	                    +"COLORS          VARCHAR( 128 ),"
	                    +"SIZES           VARCHAR( 128 ),"
	                    +"YEAR           VARCHAR( 4 ),"
	                    +"ACOST          DOUBLE,"
	                    +"SUBPRICE       DOUBLE,"
	                    +"UNIT10         DOUBLE,"
	                    +"UNIT20         DOUBLE,"
	                    +"UNIT21         DOUBLE,"
	                    +"UNIT34         DOUBLE,"
	                    +"AASTK         DOUBLE,"
	                    +"DSTK         DOUBLE,"
	                    +"UNIT21_20         DOUBLE); ";
		
		SQLiteDatabase db_chk = Utilis.getDB(QRep_06.this)  ;
		    db_chk.execSQL(SQL_INI);
		    
		    
		    SQL_INI="CREATE TABLE  IF NOT EXISTS zadord ( DEPTNO    VARCHAR( 12 ),"+
				    "GOODSNO   VARCHAR( 16 ),"+
				    "GOODSNOS  VARCHAR( 20 ),"+
				    "GOODSNAME VARCHAR( 20 ),"+
				    "GOODSTYPE      VARCHAR( 20 ),"+
				    "SUPPLY         VARCHAR( 12 ),"+
				    "COLOR     VARCHAR( 10 ),"+
				    "SIZE      VARCHAR( 10 ),"+
				    "COLORS    VARCHAR( 254 ),"+
				    "SIZES     VARCHAR( 128 ),"+
				    "PIC       VARCHAR( 512 ),"+
	                "AASTK     DOUBLE,"+
	                "DSTK      DOUBLE,"+
	                "UNIT10    DOUBLE,"+
				    "UNIT21_20    DOUBLE,"+
				    "UNIT33    DOUBLE,"+
				    "UNIT34    DOUBLE,"+
				    "FDEPTNO   VARCHAR( 12 ),"+
				    "UNITDEF   DOUBLE,"+
				    "UNITEDIT  DOUBLE );";
		    	    db_chk.execSQL(SQL_INI);
		    	    
		    // Indexes on the store, item, item-number and supplier columns used by the WHERE and
		    // GROUP BY clauses in getGroupData.
		    SQL_INI="create index IF NOT EXISTS ZADORD_D on zadord (DEPTNO)";	
                db_chk.execSQL(SQL_INI);
                SQL_INI="create index IF NOT EXISTS ZADORD_G on zadord (GOODSNO)";    	              
                db_chk.execSQL(SQL_INI);                   
                SQL_INI="create index IF NOT EXISTS ZADORD_GS on zadord (GOODSNOS)";    	              
		    db_chk.execSQL(SQL_INI);                
                SQL_INI="create index IF NOT EXISTS ZADORD_F on zadord (SUPPLY)";
		    db_chk.execSQL(SQL_INI);		    
		    				// Any row in zansly_adord means an earlier build exists, which selects
		    				// the rebuild-or-continue choice further down.
		    				SQL_INI  ="select distinct DEPTNO from zansly_adord"	;
		    Cursor cs=db_chk.rawQuery(SQL_INI, null);
			if(cs.getCount()>0){			
				exist_db=1 ;	}
			else{
			// With no earlier build, the period resets to the last seven days before today, and a
			// date dialog seeded with the end date asks for the start date.
			bgDate =DateUtil.addDate(DateUtil.getCurrentDate(),-7)+"";
			enDate=DateUtil.addDate(DateUtil.getCurrentDate(),-1)+"";
			mTextDuration.setText(bgDate+" ~ "+enDate); 

			// Parses enDate at fixed offsets 0-4, 5-7 and 8-10; the month is then reduced by one
			// for Calendar.
			mYear=Utilis.toInt(enDate.substring(0,4))  ;
			mMonth=Utilis.toInt(enDate.substring(5,7)) ;
			mDay=Utilis.toInt(enDate.substring(8,10))  ;
			final Calendar c= Calendar.getInstance()   ;
			c.set(Calendar.YEAR, mYear)		;
			c.set(Calendar.MONTH, mMonth-1)	;
			c.set(Calendar.DAY_OF_MONTH,mDay)	;

				// Picking a date rebuilds with startDB. The build at the end of this method does
				// not wait for the dialog, so a pick triggers a second build with the chosen
				// start.
				DateUtil.showDateDialog(QRep_06.this, "請輸入統計起始日期",	c,
						new IDateDialog() {
						public void onDateDialogFinish(String date, int year, int month, int day) {
							bgDate=date.replace("-", "/");
							Toast.makeText(QRep_06.this, "統計起始日期:" + bgDate		, Toast.LENGTH_SHORT).show();
							startDB(); 
							}
						});
			}
		    	
			cs.close()	;
			db_chk.close()	;
			String key="ADORD"	  ;
		  try{
		String SQL;
		
		SQLiteDatabase db_ini = SQLiteDatabase.openOrCreateDatabase(new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/zenlelio/para/ini.sdb"), null);
		// The labelled block lets the break skip both inserts when row 3100 already exists, so the
		// settings rows are written at most once.
		AAA:{	 
		
		   		  SQL="select _ID from system where _ID='3100' and POINT='3100'"		;  
		Cursor csIni=db_ini.rawQuery(SQL, null);			
			if(csIni!=null&&csIni.getCount()>0)
				break AAA;
				ContentValues valueT = new ContentValues();	
				valueT.put("_ID", "3100")		;
				valueT.put("POINT", "3100")		;
				valueT.put("OBJ", "INIH")	;
				valueT.put("KEY", "ADORD_PARA")		;
				valueT.put("T1", "銷售日從幾天前起算")		;  
				valueT.put("T2", "倉存商品最少幾件或以上才要配貨")		;  
				valueT.put("T3", "門市商品最少幾件或以下才要配貨")		;  
				valueT.put("T4", "門市銷售率最少幾%以上才要配貨")		;  
				valueT.put("T5", "最後配貨的門市清單(A1.A2...)")		;  			
			    valueT.put("T6", "是否倉存量>=配貨門市總數才要配貨(Y/N)")		;  
				valueT.put("T7", "總進銷存分析起算日")		;  
				valueT.put("T8", "最後銷售為止日期")		;  
				valueT.put("T9", "保留")		;  
				valueT.put("PS", "自動補貨必要的參數設定")		;  
				valueT.put("PIC", "")		;  
		// Row 3100 holds the labels for fields T1 to T9, and row 3101 holds their starting values
		// under the same POINT.
		db_ini.insert("system", null, valueT); 
					 ContentValues value = new ContentValues();	
					   value.put("_ID", "3101")		;
					   value.put("POINT", "3100")		;
					   value.put("OBJ", "INIH")		;
					   value.put("KEY", "ADORD")		;
					   value.put("T1", "7")	;
					   value.put("T2", "5")			 ;
					   value.put("T3", "1")			 ;					   
					   value.put("T4", "50")			    ;
					   value.put("T5", "A1.A2")	;
					   value.put("T6", "Y")			 ;
					   value.put("T7", "2020/12/03")			 ;
					   value.put("T8", "2020/12/10")			 ;
					   value.put("T9", "")			 ;
					   value.put("PS", "")			 ;
					   value.put("PIC", "")						   ;	 
					 db_ini.insert("system", null, value);
			}
	  
	    	// The settings are read after the inserts, so a first run already sees the new rows.
	    	db_ini.close(); adordIni = Utilis.getIni(QRep_06.this, "INIH", key, 9).split("!&!");
	   }catch(SQLException e){  adordIni = Utilis.getIni(QRep_06.this, "INIH", key, 9).split("!&!");}
		    // With an earlier build, the user either rebuilds for the last seven days or keeps the
		    // stored period and only refreshes the list.
		    if(exist_db==1){
			String[] Lmenu 		={"更新",	
								 		"繼續"
								 		};
			DialogUtilis.showDialog(QRep_06.this, "最後統計期間:\r\n"+mTextDuration.getText().toString(), -1, Lmenu, new IDialog() {
									   
			public void onDialogFinish(int position, String value) {	   
				switch (position) {								
						case 0:
							bgDate=DateUtil.addDate(DateUtil.getCurrentDate(),-7);
							enDate=DateUtil.addDate(DateUtil.getCurrentDate(),-1);
					
							startDB()		      			;			
							break;			
						// Continuing keeps the tables as they are and shows the period from
						// adordIni indexes 6 and 7.
						case 1:
							bgDate =adordIni[6]	;
							enDate=adordIni[7]		    ;
		
							mTextDuration.setText(bgDate+" ~ "+enDate); 			
							getGroupData(QRep_06.this, null, null);
				            int count = mExpandAdapter.getGroupCount();
				            for (int i = 0; i < count; i++) {mExpandListView.collapseGroup(i);}
							mExpandAdapter.notifyDataSetChanged();
							break;
							default:break;}}	
			});
		    	}else
			   {	
				   // With no earlier build, the tables are built right away for the last seven
				   // days, before any date is picked in the dialog.
				   bgDate=DateUtil.addDate(DateUtil.getCurrentDate()						, -7)	;
				   enDate=DateUtil.addDate(DateUtil.getCurrentDate()						, -1)	;
				   startDB();		    				   						    		

			   	   	}
}
}
