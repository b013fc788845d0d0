/*
 * Shows a goods report for a date range in an Android activity, grouped by the mode held in
 * mGroupMode. getGroupData either runs SQL against the local database and fills the adapter at
 * once, or, when online with the import settings on, posts the same SQL to a remote PHP endpoint
 * from a worker thread whose reply a matching Handler parses on the UI thread. All paths share the
 * date fields, the SQLADD filter and the running total fields, which getGroupData zeroes before
 * each load and the summary TextViews show afterwards. A long press opens grouping-specific menus
 * that print, export to MkqrSt, or write purchase rows to qdetail through makeD, makeE and makeF,
 * called in that order. The grids come from makeTable, DisplayPart0 or mHandlerQm, which fill
 * mCountRow and mCountCell before TableRowView reads them.
 */
package com.zenlelio.lib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.view.Menu;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.zenlelio.format.ItemData;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;
import com.zenlelio.adapter.TableAdapter;
import com.fenrero.main.R;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import com.zenlelio.format.IDialog;
import android.content.Context;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.widget.ScrollView;
import android.view.MenuItem;
import com.zenlelio.code.CodeList;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import java.text.DecimalFormat;

/**
 * Report screen. Background download threads post their text replies to the handlers below. Each
 * handler parses one reply format and fills either the table layout or the ranking adapter on the
 * UI thread.
 *
 * Report screen listing goods for the period and grouping chosen by search_mode and search_group.
 * A long press opens a print, export or purchase-order menu for that grouping.
 */
public class QRep_01 extends Activity {


    /**
     * Hold the same values as the two option-menu item ids that onCreateOptionsMenu adds and
     * onOptionsItemSelected switches on, written there as Menu.FIRST + 0 and Menu.FIRST + 1.
     */
    private static final int MENU_NORMAL = Menu.FIRST;
    private static final int MENU_EACH = Menu.FIRST + 1;
	protected static final int REFRESH_DATA = 0x00000001;
	/**
	 * Backs the ranking ListView. Its mList is cleared and refilled by getGroupData and by the
	 * download handlers, and the screen only changes once notifyDataSetChanged is called
	 * afterwards.
	 */
	ReportAdapter mAdapter = null;
	/**
	 * Shows the current start~end range; setCondition and the range dialogs rewrite it.
	 */
	TextView mTextDuration = null;

	/**
	 * Used two ways: makeE sizes it as colors by sizes and makeF reads it back as the count grid,
	 * while DisplayPart0 replaces it with one row per color/size pair holding color, unit and
	 * size.
	 */
	String[][] ColNoSiz;
	/**
	 * Color codes of the goods being written, split by makeE from detailData.mColorsNo on the
	 * fullwidth comma; their order matches the first dimension of ColNoSiz.
	 */
	String[] ColorSplit;
	/**
	 * Department names and numbers in matching order; index 0 is this part from deptStr, the rest
	 * come from qcust rows in onCreate, so both arrays hold deptN entries.
	 */
	String[] DepNa;
	String[] DepNo;
	/**
	 * Per-department counts built by DisplayPart0: one row per department and 6 columns per
	 * color/size pair, the first half for the plain figures and the second half for the ones shown
	 * in parentheses.
	 */
	int[][] Otott;
	String[] SizeSplit;
	/**
	 * Screen width in pixels, divided by tabless to size every table cell.
	 */
	int Wwidth;
	private String batch;
	String[] bttns;
	/**
	 * The qdetail record under construction in the long-press purchase-order actions; a parsed
	 * qdetail row or makeD sets it, makeE prepares its grid, and makeF with makeV writes it.
	 */
	ItemData detailData;
	/**
	 * Date pickers of the range dialog; their listeners copy every change into mYear1..mDay2.
	 */
	DatePicker dp1;
	DatePicker dp2;

	/**
	 * 102 makes the first chkMode call show the weekly range.
	 *
	 * The default is week mode (102). The codes used are 101 day, 102 week, 103 month, 104 year,
	 * 105 quarter and 108 custom.
	 */
	int mMode=102;

	
		/**
		 * Bottom panel: hidden at start and on a touch scroll, shown when the item click reaches
		 * the table path.
		 */
		LinearLayout mDisplayStk;
	/**
	 * Screen height in pixels; onCreate derives tableHeight from it.
	 */
	int Wheight;

	
	/**
	 * Row most recently pressed or long-pressed; goQhis reads its iFormdate, and the print and
	 * export loops reuse it as their loop variable.
	 */
	RepData datas = null;
	
	private final int RESULT_GALLERY = 6666;
	/**
	 * Equals the request code 1001 that selectCountry passes and onActivityResult switches on.
	 */
	private final int COUNTRY_CODE = 1001;
	/**
	 * File that mHandlerQDR_30 writes the serialized album list to and whose path it hands to
	 * Mkqr; it sits under external storage plus field 8 of the YEAR setting.
	 */
	final String myAlbunList=Environment.getExternalStorageDirectory().getAbsolutePath()+Utilis.getIni(this, "SYS", "YEAR",8)+File.separator+"Goods_albun.lst";
	/**
	 * Country name and id returned by the code picker; the query sent from onActivityResult
	 * matches COUNTRY against either one.
	 */
	String countryN="";
	int country=0;
	private List<HashMap<String, Object>> albun_list = null;
	
	/**
	 * Report grouping, 1 to 5: picks the query in getGroupData, the long-press menu, the
	 * highlighted sort button and the title suffix from mode_E.
	 */
	int mGroupMode = 1;
	/**
	 * Range in year/month/day form with a four-digit year, as makeDateDialog slices it at fixed
	 * offsets; queries use copies with '/' turned into '-'.
	 */
	String mEndDay=null;
	String mStartDay=null;
	String dbEndDay=null;
	String dbStartDay=null;
	/**
	 * Earliest start date allowed when WeiLa is non-zero and the grouping is neither 3 nor 5; the
	 * range code moves the start up to it.
	 */
	String mLimitDay=null;
	/**
	 * Set to 1 in onCreate only when PSWD is non-zero and field 2 of DEPT_SEND is 1; it turns on
	 * the mLimitDay clamp.
	 */
	int WeiLa=0;
	/**
	 * Taken from deptStr[4] in onCreate; any non-zero value hides money and margin figures behind
	 * "xxxxxx" and hides the top layout.
	 */
	int PSWD=0;


	/**
	 * DATA_SEND setting split on "!&!"; mHandlerQDR_30 uses field 3 to choose between the name and
	 * PS columns.
	 */
	String[] dataSend=Utilis.getIni(this, "SYS", "DATA_SEND",9).split("!&!");
	/**
	 * Field 3 of IMPORT as a number; a value of 1 together with a network connection sends queries
	 * to the remote endpoints instead of the local database.
	 */
	int off_line=Utilis.toInt(Utilis.getIni(this, "SYS", "IMPORT",3));
	/**
	 * 1 when deptStr[0] and deptStr[5] differ; it switches which quantity columns the queries read
	 * and whether DEPTNO is sent.
	 */
	int nPart=0;
	//주문모드----------------------
	String isSupply="1";
	int orderMode=9;
	/**
	 * Shared buffer for the print commands and the export text built in the long-press menus.
	 */
	StringBuffer sPrintB=new StringBuffer();
	/**
	 * DEPT setting split on "!&!". The code reads index 0 as this department, 4 as PSWD, 5 as the
	 * part number and 6 as the part name.
	 */
	String[] deptStr=Utilis.getIni(this, "SYS", "DEPT",9).split("!&!");
	String[] ImportStr=Utilis.getIni(this, "SYS", "IMPORT",9).split("!&!");
	/**
	 * Field 4 of DEPT_SEND as a number; groupings 1 and 2 take the remote path only when it is
	 * above zero.
	 */
	int mCloud=Utilis.toInt(Utilis.getIni(this, "SYS", "DEPT_SEND",4));
	/**
	 * Base URL built from IMPORT fields 1 and 2, joined with File.separator, which is '/' on
	 * Android.
	 */
	String clouds="http://"+Utilis.getIni(this, "SYS", "IMPORT",1)+File.separator+Utilis.getIni(this, "SYS", "IMPORT",2)+File.separator;
	/**
	 * Each endpoint pairs with one handler: uriAPI1 with mHandlerQDR_11, uriAPI2 with
	 * mHandlerQDR_12, uriAPI3 with mHandlerQDR_13 and uriAPI30 with mHandlerQDR_30.
	 */
	String uriAPI1=clouds+"qrep01_1.php",uriAPI2=clouds+"qrep01_2.php",uriAPI3=clouds+"qrep01_3.php",uriAPI30=clouds+"qrep01_30.php";
	/**
	 * Extra SQL condition appended to the report queries: empty for all data, or " and
	 * DEPTNO='...' " as set by the 108 mode toggle or the options menu. It must start with " and"
	 * because it follows existing WHERE conditions.
	 */
	String SQLADD="";
	/**
	 * Number of entries in DepNo and DepNa, never below 1; the grid code draws deptN + 2 rows:
	 * header, label row and one row per department.
	 */
	int deptN=1;
	String mDept="";
	String mPart="";
	/**
	 * Count of color/size groups in the current grid; each group takes three columns.
	 */
	int ColNoSizN=0;
	/**
	 * Shown on the UI thread before a remote call and dismissed in the worker's finally block, so
	 * it closes on success and on failure.
	 */
	public ProgressDialog myDialog=null;
	/**
	 * Title suffixes indexed by mGroupMode; index 0 is empty, so mGroupMode must stay within 0..5
	 * for setCondition and chkMode.
	 */
	String[] mode_E={"","新品排行","暢銷排行","下單排行","追加排行","預購排行"};
	String mKind=null;
	/**
	 * myPath replaces the leading part of picture paths from remote replies; defPic is shown when
	 * a reply has no usable picture path.
	 */
	final String myImportPath=Environment.getExternalStorageDirectory().getAbsolutePath()+Utilis.getIni(this, "SYS", "YEAR",7);
	final String myPath= Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"zenlelio/IMPORT/";
	final String defPic=Environment.getExternalStorageDirectory().getAbsolutePath()+"/zenlelio/para/img_additem.png";
	/**
	 * Kind code passed to DBCloud in onResume and to QHis in goQhis.
	 */
	int nKind=30;
	String btns=null;
	/**
	 * Running totals shown in the summary TextViews. getGroupData zeroes them before each load and
	 * each row adds to them, so they cover every row of the last load.
	 */
	int TT10=0;
    int TM10=0;
    int TT30=0;
    int TM30=0;
	int TS30=0;
	int StkT=0;
	int StkM=0;
	/**
	 * Per-row figures of the current goods; each row's loop resets or overwrites them before use.
	 */
	int T10=0;
	int M10=0;
	int T30=0;
	int M30=0;
	int S30=0;
	/**
	 * Profit and its percentage of TM30, recomputed after each row so the last value covers all
	 * rows.
	 */
	int Profit=0;
	int Profits=0;

	
	/**
	 * Date parts edited by the range dialog; months here are 1-based, unlike DatePicker's.
	 */
	private int mYear1 = 0;  //年、月、日
    private int mYear2 = 0;
    private int mMonth1 = 0;
    private int mMonth2 = 0;
    private int mDay1 = 0;
    private int mDay2 = 0;
    ListView   mListView=null;//列表
    ExpandableListView mExpandListView=null;
    /**
     * Cell height in pixels; onCreate replaces it with the screen height divided by 24.
     */
    int tableHeight=30;
    /**
     * How many cells fit across the screen; cell width is Wwidth / tabless - 8.
     */
    int tabless=6;
    private LinearLayout lTableView=null;
	private LinearLayout mLayoutRoot=null;
	private ArrayList<String> mArrayColorNumber=new ArrayList<String>();
	private ArrayList<String> mArrayColorName=new ArrayList<String>();
	LinkedList<String> mSizeLink = new LinkedList<String>();
	LinkedList<String> mSizeLink1 = new LinkedList<String>();
	LinkedList<String> mColorLink = new LinkedList<String>();
	/**
	 * Grid model read by TableRowView: mCountRow maps a row number to a base key and mCountCell
	 * maps base key plus column to the cell text. With a base of 200 per row, row 2 column 3 is
	 * key 403.
	 */
	HashMap<Integer,Integer> mCountRow = new HashMap<Integer,Integer>();
	HashMap<Integer,String> mCountCell = new HashMap<Integer,String>();
	
	
	/**
	 * Renders a comma-separated reply as a grid: each line becomes row xx with base key xx * 200
	 * and each field a cell, then deptN + 2 rows are drawn. A no-argument Handler binds to the
	 * Looper of the thread that creates it, here the UI thread.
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
					// Needs a line break past the third character; a shorter or single-line reply
					// leaves the current grid in place.
					if(Hresult.indexOf("\r\n")>2){
						mLayoutRoot.removeAllViews();
						mCountRow.clear();
						mCountCell.clear();
						String[] Lines = Hresult.split("\r\n");
						for(int xx=0;xx<Lines.length;xx++){
							// A base of 200 per row leaves room for 200 columns before keys of two
							// rows would collide.
							mCountRow.put(xx, (xx*200));
							String[] data=Lines[xx].split(",");
							// Reassigned on every line, so the last line sets the group count: 11
							// fields give (11 - 2) / 3 = 3 groups of three after the two leading
							// columns.
							ColNoSizN=(data.length-2)/3;
							for(int jj=0;jj<data.length;jj++){
								mCountCell.put((xx*200)+jj,data[jj]);
							}
						}
						if(mCountCell.size()>0){
							ArrayList<TableAdapter.TableRow> table = new ArrayList<TableAdapter.TableRow>();
							table.removeAll(table);
							
							// Draws deptN + 2 rows no matter how many lines the reply had; rows
							// without cells in mCountCell show "X".
							for (int i=0; i<=(deptN+1); i++) {  
					        	TableAdapter.TableCell[] titles=new TableAdapter.TableCell[(2+(ColNoSizN*3))]; 
					        	for(int k=0;k<titles.length;k++){
					        		// Example: a 720-pixel screen gives tabless 9, so each cell is
					        		// 720 / 9 - 8 = 72 pixels wide.
					        		int cellWidth = Wwidth / tabless - 8;
								 	int tableHeight=QRep_01.this.tableHeight;
								 	titles[k] = new TableAdapter.TableCell(cellWidth,tableHeight, 0);  
					    	    }
					        	table.add(new TableAdapter.TableRow(titles));
					        }
							TableAdapter.TableRow tableRow;
					        // All rows share the first row's cell layout; the position passed to
					        // TableRowView picks which texts from mCountCell appear.
					        tableRow = table.get(0);
					        for(int i = 0;i<=(deptN+1);i++)  {  
								// imode 1 selects the header coloring used for department grids.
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
	
		/**
		 * Parses the grouping-1 reply from uriAPI1 into ranking rows, keeps them sorted by sold
		 * quantity and adds each row to the running totals before the summary views are updated.
		 */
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
						// A reply without the record marker past its first characters is ignored
						// and the list keeps its rows.
						if(Hresult.indexOf("SSSS\r\n")>2){
							if(mAdapter.mList !=null){
								mAdapter.mList.clear();
							}
							// Drops everything up to and including the 6-character "rep01;" tag.
							Hresult=Hresult.substring((Hresult.indexOf("rep01;")+6));
							Log.i("DOWNLOAD_11",Hresult);
							// Removes the last 6 characters of the final record's marker, then
							// splits on the full marker. Example: "A;x;SSSS\r\nB;y;SSSS\r\n"
							// becomes "A;x;SSSS\r\nB;y;", giving records "A;x" and "B;y;", whose
							// trailing ';' the later split drops.
							String[] LineH=Hresult.substring(0,(Hresult.length()-6)).split(";SSSS\r\n");
							for ( int xx = 0; xx < LineH.length; xx++ ) {
								// Fields follow the grouping-1 SQL in getGroupData: 0 goods, 1
								// name, 2 colors, 3 sizes, 4 picture, 5 unit, then summed figures
								// 6 to 13. A record with fewer than 14 fields throws an
								// ArrayIndexOutOfBoundsException.
								String[] Lineshh=LineH[xx].split(";");
								RepData data=new RepData();
								// Only a path longer than 10 characters holding "20123" past index
								// 0 is kept; the text before "20123/" is swapped for myPath, so
								// "x/y/20123/a.jpg" becomes myPath + "20123/a.jpg". Any other path
								// falls back to defPic.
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
								// With PSWD 0 amounts and margin are shown; otherwise only
								// quantities, and iCompany stays empty.
								if(PSWD==0){
									data.iImpo="進:"+Lineshh[6]+"/$:"+Lineshh[7]+" 存:"+Lineshh[8] ;
									data.iCompany="毛:"+Lineshh[11]+" "+Lineshh[12]+"%";
								}else{
									data.iImpo="進:"+Lineshh[6]+" 存:"+Lineshh[8] ;
									data.iCompany="";}
								data.iMoney="銷:"+Lineshh[9]+" /$:"+Lineshh[10] ;
								
								// Totals grow across all records of the reply; nothing in the loop
								// resets them.
								TS30+= Utilis.toInt(Lineshh[12]);
								TT30+= Utilis.toInt(Lineshh[9]);
								TM30+= Utilis.toInt(Lineshh[10]);
								
								// Sort key is field 9, the figure shown after the sales label.
								data.iSort=Utilis.toInt(Lineshh[9]);
								
								TT10+= Utilis.toInt(Lineshh[6]);
								StkT+= Utilis.toInt(Lineshh[8]);
								StkM+= Utilis.toInt(Lineshh[13]);
								
								Profit+= Utilis.toInt(Lineshh[11]);
		    					// Integer math runs before Math.round, so the percent is
		    					// truncated: Profit 333 over TM30 1000 gives 33300 / 1000 = 33. A
		    					// TM30 of zero or less gives 0 instead of dividing.
		    					if(TM30>0){
		    						Profits=Math.round((Profit*100)/TM30);
		    					}else{
		    						Profits=0;
		    					}									
								// Insertion sort into descending iSort order: the new row goes
								// before the first row with a smaller key, so equal keys keep
								// arrival order. Example: keys [50, 30] plus 40 give [50, 40, 30];
								// a further 30 goes after the existing 30.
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
							
							
							// One notify after all inserts redraws the list once.
							mAdapter.notifyDataSetChanged();
							((TextView)findViewById(R.id.text_tot)).setText("T:"+StkT);
							((TextView)findViewById(R.id.text_t10)).setText("T:"+TT10);
							((TextView)findViewById(R.id.text_t30)).setText("T:"+TT30);	
							// These labels mirror the ones getGroupData sets on the local path.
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
		/**
		 * Parses the grouping-2 reply from uriAPI2. Each record carries the period's own figures
		 * and the all-time figures for one goods number; the list is sorted by total sales amount
		 * and stock, profit and percent come from the running sums.
		 */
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
							// Same framing as mHandlerQDR_11: strip the tag and the final marker,
							// then split on ";SSSS\r\n".
							String[] LineH=Hresult.substring(0,(Hresult.length()-6)).split(";SSSS\r\n");
							for ( int xx = 0; xx < LineH.length; xx++ ) {
								String[] Lineshh=LineH[xx].split(";");
								RepData data=new RepData();
								// Fields 2 to 4 hold this period's quantity, amount and cost,
								// matching SUM30, SUNSUB and SUMCOST of the local query.
								int IT30=Utilis.toInt(Lineshh[2]);
								int IM30=Utilis.toInt(Lineshh[3]);
								int IS30=Utilis.toInt(Lineshh[4]);
								// The picture is field 8 here; the same "20123/" prefix swap or
								// defPic fallback applies.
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
								
								// Fields 9 to 13 hold incoming quantity and amount and sales
								// quantity, amount and cost; each is added to its running total.
								T10= Utilis.toInt(Lineshh[9]);
								TT10+=T10;
								M10= Utilis.toInt(Lineshh[10]);
								TM10+=M10;
								T30= Utilis.toInt(Lineshh[11]);
								TT30+=T30;
								M30= Utilis.toInt(Lineshh[12]);
								TM30+=M30;
								S30= Utilis.toInt(Lineshh[13]);
								TS30+=S30;
								// Sort key is the total sales amount M30.
								data.iSort=M30;
								if(PSWD==0){
									// Margin is amount minus cost: M30 1200 and S30 800 show 400.
									data.iMoney="總銷:"+T30+" /$:"+M30+"/毛:"+(M30-S30);
									data.iCompany="本銷:"+IT30+" /$"+IM30+"/毛:"+(IM30-IS30);
								}else{
									data.iMoney="總銷:"+T30+" /$:"+M30;
									data.iCompany="本銷:"+IT30+" /$"+IM30;
								}
								
								// Derived from the running sums after each record, so after the
								// last one they cover the whole reply: stock is incoming minus
								// sold and Profit is TM30 minus TM10.
								StkT =TT10-TT30;
		    					StkM =TM10- TS30;
								Profit=TM30-TM10;
		    					if(TM30>0){
		    						Profits=Math.round((Profit*100)/TM30);
		    					}else{
		    						Profits=0;
		    					}
		    					if(PSWD==0){
		    						// Stock per goods is incoming minus sold, e.g. T10 100 and T30
		    						// 45 show 55.
		    						data.iImpo="總進:"+T10+" /$:"+M10+" 總存:"+(T10-T30);
		    					}else{
		    						data.iImpo="總進:"+T10+" 總存:"+(T10-T30);
		    					}
		    					// Same descending insertion by iSort as in mHandlerQDR_11.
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
		
		
		/**
		 * Parses the grouping-3 reply from uriAPI3 into order rows kept in reply order with only
		 * the ordered quantity filled in; the summary labels are rewritten from the total fields
		 * as they stand, since this handler adds nothing to them.
		 */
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
							// When records end in ";SSSS\r\n", each piece keeps ";SSS" at its end,
							// which only adds a last field; the piece before the first separator
							// is skipped by starting at 1.
							String[] LineH=Hresult.split("S\r\n");
							for ( int xx = 1; xx < LineH.length; xx++ ) {
								String[] Lineshh=LineH[xx].split(";");
								RepData data=new RepData();
								// Only field 2, the ordered quantity, is used; fields 3 and 4 are
								// converted and discarded.
								int IT30=Utilis.toInt(Lineshh[2]);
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
								
								// Per-row figures are zeroed and iSort is 0, so rows stay in reply
								// order.
								T30= 0;
								M30= 0;
								S30= 0;
								T10= 0;
								M10= 0;
								data.iSort=M30;
								data.iMoney="";
								data.iCompany="本訂:"+IT30;
								data.iImpo="";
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
		
		
		/**
		 * Turns the order reply sent from onActivityResult into an album list: consecutive records
		 * of one goods number merge into one map, enriched from the newest QDETAIL row and qfact,
		 * then the list is serialized to myAlbunList and handed to Mkqr.
		 */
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
						// Pieces after the first are records; with only the first piece there is
						// nothing to list and a toast is shown.
						String[] LineH=Hresult.split("S\r\n");
						if(LineH.length>1){
							SQLiteDatabase db=Utilis.getDB(QRep_01.this);	
							// 0 takes GOODSNAME as the entry name; any other value takes PS.
							int mkqrGoods =Utilis.toInt(dataSend[3]);
							albun_list = new ArrayList<HashMap<String, Object>>();
							HashMap<String, Object> mapn = null;
							// ig counts records in the open entry and Toot sums their quantities;
							// iP0 is the price shown.
							int iP0,ig=0,Toot=0;
							StringBuffer isList = new StringBuffer();
							StringBuffer isList1 = new StringBuffer();
							StringBuffer isList2 = new StringBuffer();
							String separator=";";
							String GoodsNo,GoodsM,goodsPic;
							String GoodsNOO,SupplyM="";
							// The open entry starts at the first record's goods number.
							String[] Linesh1=LineH[1].split(separator);
							GoodsNOO=Linesh1[0];
							for(int xx=1;xx < LineH.length;xx++){
								// Record fields follow the query in onActivityResult: 0 GOODSNO, 1
								// SUPPLY, 2 SOURCENO, 3 UNIT1, 4 SIZE, 5 the summed UNIT.
								String[] Lineshh=LineH[xx].split(separator);
								String GoodsN=Lineshh[0];
								// a new goods number or nine entries close the current album entry
								if(!GoodsN.equalsIgnoreCase(GoodsNOO) || ig==9){
									// The open entry is written before this record is counted. Ten
									// records of one goods number give one map of nine and a
									// second map, under the same number, holding the tenth.
									mapn = new HashMap<String, Object>();
									// Takes the newest QDETAIL row for the goods, the one with the
									// highest MID.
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
										// Without a QDETAIL row the price is 99999, the goods
										// number doubles as name and a fixed picture is used;
										// SupplyM keeps the supplier of the last record read, set
										// from each record below.
										iP0=99999;
										GoodsM=GoodsNo=GoodsNOO;
										goodsPic=Environment.getExternalStorageDirectory().getAbsolutePath()+"/zenlelio/para/04.jpg";
									}
									// Appends qfact's second column, MOBIL, to the supplier when a
									// matching FACTNO exists.
									if(SupplyM.length()>0){
										squarybars = "select FACTNAME,MOBIL from qfact where FACTNO=?";
										Cursor csf=db.rawQuery(squarybars,new String[]{SupplyM});
										if(csf.getCount()>0){
											csf.moveToFirst();
											SupplyM=SupplyM+"/"+csf.getString(1);
										}
										csf.close();
									}
									csQdetail.close();
									mapn.put("eno",""+GoodsNo);
									mapn.put("ename",""+GoodsM);
									mapn.put("epics",""+goodsPic);
									// Price text, e.g. P0 120 and 7 pieces give "120 x 7 件".
									mapn.put("eprice",""+iP0+" x "+Toot+" 件");
									mapn.put("supply",""+SupplyM);
									mapn.put("ecolor",""+isList1.toString());
									mapn.put("esize",""+isList.toString());
									mapn.put("ebars",""+isList2.toString());
									albun_list.add(mapn);
									
									// Clears the three buffers for the next entry; Toot and ig
									// restart at 0 below.
									isList.delete(0,isList.toString().length());
									isList1.delete(0,isList1.toString().length());
									isList2.delete(0,isList2.toString().length());
									
									Toot=0;
									ig=0;
									GoodsNOO=GoodsN;
								}
								// Keeps the reply's supplier; the next close uses it when QDETAIL
								// has no row.
								SupplyM = Lineshh[1];
								// Records are dealt round-robin into three strings: ig 0, 3, 6 go
								// to esize, 1, 4, 7 to ecolor and 2, 5, 8 to ebars. Each item
								// reads UNIT1 + SIZE + "(quantity)", so "A", "M", "3" gives
								// "AM(3)".
								if(ig % 3 == 0){
									isList.append(""+Lineshh[3]+Lineshh[4]+"("+Lineshh[5]+")");
								}else if(ig % 3 == 1){
									isList1.append(""+Lineshh[3]+Lineshh[4]+"("+Lineshh[5]+")");
								}else{
									isList2.append(""+Lineshh[3]+Lineshh[4]+"("+Lineshh[5]+")");
								}
								Toot+=Utilis.toInt(Lineshh[5]);//數量
								ig++;
							}
							String keyPrice="eprice";
							String keyPics="epics";
							// Writes the entry still open after the loop; here a missing QDETAIL
							// row also clears SupplyM.
							if(ig > 0) {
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
							
							// The database closes before the file work, as all lookups are done.
							db.close();
							if(albun_list.size()>0){
								try{
									// ArrayList and HashMap are serializable and every value put
									// is a String, so writeObject stores the whole list.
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
									// Mkqr receives one comma-joined string: file path, "ZZZ",
									// isSupply, "123", start day, end day and orderMode.
									bundle.putString("Mkqrs", myAlbunList+",ZZZ,"+isSupply+",123,"+mStartDay+","+mEndDay+","+orderMode);
									intent.setClass(QRep_01.this, Mkqr.class);
									intent.putExtras(bundle);
									// Any exception while writing or starting is caught and
									// ignored, so Mkqr does not open and no message appears.
									startActivity(intent);
								}catch(Exception e){}
							}
						 }else{
							 // Reached when the marker is present but no record follows the first
							 // piece.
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
	
	/**
	 * This is a non-static inner class, so each instance holds a reference to the enclosing
	 * activity. It can only be created through a QRep_01 instance, and keeping one alive keeps the
	 * activity alive.
	 *
	 * One line of the ranking list. The list is kept in descending iSort order where it is sorted.
	 *
	 * One report row. Several of its fields hold "label:value/..." text that the print and export
	 * code splits on ':', '/' and '-'.
	 */
	public class RepData {
		public String iName;
		public String iFormdate;
		public int iSort;
		public String iNumber;
		public String iPic;
		public String iMoney;
		public String iCompany;
		public String iGoods;
		public String iImpo;
		public String iUnit2;
		public String iCountry;
		
	}

	// Handles the result of the country picker: builds a query from the chosen dates and
	// country, then posts it on a background thread and reports the answer through a handler.
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			// 1001 is the picker request sent by selectCountry; other codes fall to the default.
			case 1001:
				if (resultCode == Activity.RESULT_OK) {
					country = data.getIntExtra("country_id", 0);
					countryN = data.getStringExtra("country_name");
					try {
						StringBuffer bufi = new StringBuffer();
						// The query compares FORMDATE with the '-' form of the range, so '/' is
						// replaced first.
						dbStartDay=mStartDay.replace("/","-");
						dbEndDay=mEndDay.replace("/","-");
						// Orders of QKIND 30 or 31 for the picked country by name or id, confirmed
						// as 'O' or unconfirmed but checked.
						bufi.append("select GOODSNO,SUPPLY,SOURCENO,UNIT1,SIZE,sum(UNIT) from qitems ").append(" where FORMDATE>='" + dbStartDay + "' and FORMDATE<='" + dbEndDay + "'").append(" and (QKIND='30' or QKIND='31') and (COUNTRY='" +countryN + "' or COUNTRY='" + country +"')").append("  and (ISCONFIRM='O' or (ISCONFIRM='N' and ISCHECK='Y'))");
						bufi.append(SQLADD);
						// The ORDER BY puts records of one supplier and goods number next to each
						// other, the order mHandlerQDR_30 merges by.
						bufi.append(" group by SUPPLY,GOODSNO,SOURCENO,UNIT1,SIZE order by SUPPLY,GOODSNO,UNIT1,SIZE");
						StringBuffer bfstr = new StringBuffer();
						StringBuffer bfstrF = new StringBuffer();
						// Values and their field names are built in parallel and split on ';'; the
						// SQL is the last value, so a ';' inside it would add values with no
						// matching name.
						bfstr.append(Utilis.getIni(this, "SYS", "IMPORT", 2)).append(";");bfstrF.append("UID").append(";");
						bfstr.append(dbStartDay).append(";");bfstrF.append("STARTDAY").append(";");
						bfstr.append(dbEndDay).append(";");bfstrF.append("ENDDAY").append(";");
						bfstr.append(bufi.toString());bfstrF.append("SQLADD");
						final String[] fields = bfstr.toString().split(";");
						final String[] fieldFs = bfstrF.toString().split(";");
						// Shown here and dismissed by the worker thread in its finally block.
						myDialog = ProgressDialog.show(QRep_01.this,"資料處理中.....", "請稍候.............", true);
						new Thread() {
							public void run() {
								try {
									HttpPostHelper httpPostHelper = new HttpPostHelper();
									String result = httpPostHelper.post(uriAPI30, fieldFs, fields);
									Message msgA = new Message();
									msgA.obj = result;
									msgA.what = 1;
									// The reply goes to the UI thread through the handler, since
									// views may only be touched there.
									mHandlerQDR_30.sendMessage(msgA);
								} catch (Exception e) {
									e.printStackTrace();
								} finally {
									myDialog.dismiss();
								}
							}
						}.start();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			default:
				break;
		}
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qrep01);
		// Assigns PSWD and tests it in one step.
		if ((PSWD = Utilis.toInt(deptStr[4])) != 0) {
			if (Utilis.toInt(Utilis.getIni(this, "SYS", "DEPT_SEND", 2)) == 1) {
				WeiLa = 1;
			}
		}
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Wwidth = dm.widthPixels;

		Wheight = dm.heightPixels;
		// Example: a 1280-pixel-high screen gives rows of 1280 / 24 = 53 pixels.
		tableHeight = Wheight / 24;
		// Narrow screens fit more, smaller cells: 720 pixels gives 720 / 100 + 2 = 9, while 1080
		// gives 1080 / 140 + 1 = 8.
		if (Wwidth <= 800) {
			tabless = ((Wwidth) / 100) + 2;
		} else {
			tabless = ((Wwidth) / 140) + 1;
		}
		mTextDuration = (TextView) findViewById(R.id.text_duration);
		// Today's date as a start value; chkMode below replaces it for the day, week and month
		// modes.
		mStartDay = mEndDay = DateUtil.getCurrentDate();
		// The caller chooses period and grouping; without extras the screen opens in week mode
		// with grouping 1.
		mMode = getIntent().getIntExtra("search_mode", 102);
		mGroupMode = getIntent().getIntExtra("search_group", 1);
		((Button) findViewById(R.id.btn_exit)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_sort_top1)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_sort_top2)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_sort_top3)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_sort_top4)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_prev_date)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_next_date)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_btn0)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_btn1)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_btn2)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_btn3)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_btn4)).setOnClickListener(new MainClick());
		lTableView = (LinearLayout) findViewById(R.id.tableview);
		mLayoutRoot = (LinearLayout) findViewById(R.id.root);
		mDisplayStk = (LinearLayout) findViewById(R.id.layout_bottom);
		mDisplayStk.setVisibility(View.GONE);
		mListView = (ListView) findViewById(R.id.list_item);
		// The adapter must exist before chkMode runs, since getGroupData fills mAdapter.mList.
		mAdapter = new ReportAdapter(this);
		mListView.setAdapter(mAdapter);

		// The totals strip shows only with money figures visible and outside grouping 3.
		if (PSWD == 0 && mGroupMode != 3) {
			((LinearLayout) findViewById(R.id.layout_top)).setVisibility(View.VISIBLE);
		} else {
			((LinearLayout) findViewById(R.id.layout_top)).setVisibility(View.GONE);
		}
		mDept = deptStr[0].toString();
		mPart = deptStr[5];
		// A case-insensitive mismatch of department and part number sets nPart to 1.
		if (!mDept.equalsIgnoreCase(mPart)) {
			nPart = 1;
		}
		SQLiteDatabase db = Utilis.getDB(this);
		// Other parts: qcust rows with TR '20' except this part. Index 0 is kept for this part, so
		// three rows give deptN 4 with the rows at 1 to 3.
		Cursor cs = db.rawQuery("select CUSTNO,CUSTNAME from qcust where TR='20' and  CUSTNO <>? order by CUSTNO",
				new String[] { String.valueOf(mPart) });
		if (cs.getCount() > 0) {
			deptN = cs.getCount() + 1;
			DepNo = new String[deptN];
			DepNa = new String[deptN];
			cs.moveToFirst();
			for (int ii = 0; ii < cs.getCount(); ii++) {
				DepNo[ii + 1] = cs.getString(0);
				DepNa[ii + 1] = cs.getString(1);
				cs.moveToNext();
			}

		} else {
			deptN = 1;
			DepNo = new String[1];
			DepNa = new String[1];
		}
		// Slot 0 is filled in both branches, so index 0 of DepNo and DepNa always holds this part.
		DepNo[0] = mPart;
		DepNa[0] = deptStr[6];
		db.close();
		cs.close();

		// Highlights the sort button of the starting grouping; grouping 5 has no button of its own
		// and shares the third.
		switch (mGroupMode) {
		case 1:
			resetButton(R.id.btn_sort_top1);

			break;
		case 2:
			resetButton(R.id.btn_sort_top2);
			break;
		case 3:
			resetButton(R.id.btn_sort_top3);
			break;
		case 4:
			resetButton(R.id.btn_sort_top4);
			break;
		case 5:
			resetButton(R.id.btn_sort_top3);
			break;
		}
		// Loads the first report; for modes 104 and 105 it only opens the date dialog.
		chkMode();

		// The menu depends on the grouping: 3 and 5 get purchase-order actions, 4 gets restock
		// print and export, 1 and 2 get ranking print and export; each menu has a tracking entry
		// and a last entry with no action.
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				// Kept in datas so goQhis can read the pressed goods number.
				datas = (RepData) mAdapter.getItem(position);
				String[] E_Menu;
				if (mGroupMode == 3 || mGroupMode == 5) {
					E_Menu = new String[] { "輸出採購訂單(附圖)", "依廠商輸出採購訂單(附圖)", "產生採購訂單(放在採購新品)", "依廠商產生採購訂單(放在採購新品)", "追蹤",
							"返回" };
					Utilis.runVibrate(QRep_01.this);
					DialogUtilis.showDialog(QRep_01.this, "請選擇以下功能", -1, E_Menu, new IDialog() {

						@Override
						public void onDialogFinish(int which, String str) {
							Intent intent;
							switch (which) {
							// Entries 0 and 1 open MakeTransDetail with make_mode 9 or 10, passing
							// the range and SQLADD as make_user.
							case 0:
								intent = new Intent();
								intent.setClass(QRep_01.this, MakeTransDetail.class);
								intent.putExtra("make_mode", 9);
								intent.putExtra("make_batch", "");
								intent.putExtra("make_user", SQLADD);
								intent.putExtra("make_kind", 1);
								intent.putExtra("make_startday", mStartDay);
								intent.putExtra("make_endday", mEndDay);
								startActivity(intent);
								break;
							case 1:
								intent = new Intent();
								intent.setClass(QRep_01.this, MakeTransDetail.class);
								intent.putExtra("make_mode", 10);
								intent.putExtra("make_batch", "");
								intent.putExtra("make_user", SQLADD);
								intent.putExtra("make_kind", 1);
								intent.putExtra("make_startday", mStartDay);
								intent.putExtra("make_endday", mEndDay);
								startActivity(intent);
								break;
							case 2: {
								// Writes one qdetail purchase row per goods number, built from the
								// period's checked, unrejected 30/31 items under a batch named
								// after the range.
								SQLiteDatabase db = Utilis.getDB(QRep_01.this);
								StringBuffer bufItems = new StringBuffer();
								String Ddy1 = mStartDay.replaceAll("/", "-");
								String Ddy2 = mEndDay.replaceAll("/", "-");
								// Batch: each '-' date loses its dashes and then its first three
								// characters, and both are joined; eight-digit dates leave five
								// plus five characters.
								String mBATCH = Ddy1.replaceAll("-", "").substring(3)
										+ Ddy2.replaceAll("-", "").substring(3);
								// Deleting the batch first means running the action again replaces
								// its rows instead of adding copies.
								db.execSQL("delete from qdetail where BATCH='" + mBATCH + "'");

								// Sums per goods, color and size; the loop closes a record
								// whenever GOODSNO changes, so rows of one goods number must come
								// out next to each other.
								bufItems.append("select GOODSNO,COLOR,SIZE,sum(UNIT) as SUM30 from qitems");
								bufItems.append(" where FORMDATE >= '" + Ddy1 + "'");
								bufItems.append(" and FORMDATE <= '" + Ddy2 + "'");
								bufItems.append(
										" and ISCHECK='Y' and ISCONFIRM<>'R' and (QKIND ='30' or QKIND ='31')" + SQLADD);
								bufItems.append(" group by GOODSNO,COLOR,SIZE");
								int nNew = 0;
								Cursor cs = db.rawQuery(bufItems.toString(), null);
								if (cs.getCount() > 0) {
									cs.moveToFirst();
									String Goods, GoodsO;
									Goods = cs.getString(0);
									GoodsO = Goods;
									/** 新增新商品 */
									String SQLdetail = "select * from qdetail where GOODSNO=? order by MID DESC LIMIT 1";
									// The newest qdetail row is the template, else makeD builds
									// one from qitems; makeE must then run so the grid matches
									// this goods' colors and sizes.
									Cursor csd = db.rawQuery(SQLdetail, new String[] { String.valueOf(Goods) });
									if (csd.getCount() > 0) {
										csd.moveToFirst();
										detailData = DBUtil.CItem.parseData(csd, true);
									} else {
										detailData = makeD(db, Goods);
									}
									makeE(); // 產生標頭
									for (int ii = 0; ii < cs.getCount(); ii++) {
										Goods = cs.getString(0);
										// A new goods number writes the previous one's record with
										// its piece count, then resets the count and loads the
										// next template.
										if (!GoodsO.equalsIgnoreCase(Goods)) {

											/** 新增一列 */
											makeF(db, mBATCH, nNew);
											nNew = 0;
											GoodsO = Goods;
											/** 新增新商品 */
											SQLdetail = "select * from qdetail where GOODSNO=? order by MID DESC LIMIT 1";
											csd = db.rawQuery(SQLdetail, new String[] { String.valueOf(Goods) });
											if (csd.getCount() > 0) {
												csd.moveToFirst();
												detailData = DBUtil.CItem.parseData(csd, true);
											} else {
												detailData = makeD(db, Goods);
											}
											makeE(); // 產生標頭
										}
										// Puts the row's sum in the cell of the matching color and
										// size, compared case-insensitively; a color or size
										// missing from the template leaves the row out of both
										// grid and count.
										for (int ix = 0; ix < ColorSplit.length; ix++) {
											if (ColorSplit[ix].equalsIgnoreCase(cs.getString(1))) {
												for (int iy = 0; iy < SizeSplit.length; iy++) {
													if (SizeSplit[iy].equalsIgnoreCase(cs.getString(2))) {
														ColNoSiz[ix][iy] = cs.getString(3);
														nNew += cs.getInt(3);
														break;
													}
												}
												break;
											}
										}
										cs.moveToNext();
									}
								}
								// The last goods number is written only when its count is
								// non-zero.
								if (nNew != 0) {
									makeF(db, mBATCH, nNew);
								}
								db.close();
								cs.close();
								break;
							}
							case 3: {
								// Same as entry 2 but repeated per supplier: each supplier's rows
								// go to the batch with "_" and the supplier appended, and the
								// supplier is a bound parameter.
								SQLiteDatabase db = Utilis.getDB(QRep_01.this);
								Cursor csHis = null;
								StringBuffer bufsHis = new StringBuffer();
								String SQLHis = "";
								String Ddy1 = mStartDay.replaceAll("/", "-");
								String Ddy2 = mEndDay.replaceAll("/", "-");

								// Suppliers with unrejected 30/31 items in the range; this list
								// does not require the check flag that the per-supplier sums below
								// do.
								SQLHis = "select SUPPLY from qitems where FORMDATE>='" + Ddy1 + "' and FORMDATE<='"
										+ Ddy2 + "' and ISCONFIRM<>'R' and (QKIND ='30' or QKIND ='31') group by SUPPLY";
								Cursor csSupply = db.rawQuery(SQLHis, null);
								if (csSupply.getCount() > 0) {
									csSupply.moveToFirst();

									for (int i = 0; i < csSupply.getCount(); i++) {
										String Supplys = csSupply.getString(0);
										String mBATCH = Ddy1.replaceAll("-", "").substring(3)
												+ Ddy2.replaceAll("-", "").substring(3) + "_" + Supplys;
										db.execSQL("delete from qdetail where BATCH=?", new Object[] { mBATCH });
										bufsHis.delete(0, bufsHis.toString().length());
										bufsHis.append(
												"select GOODSNO,COLOR,SIZE,sum(UNIT) as SUM30 from qitems");
										bufsHis.append(" where FORMDATE >= '" + Ddy1 + "'");
										bufsHis.append(" and FORMDATE <= '" + Ddy2 + "'");
										bufsHis.append(
												" and ISCHECK='Y' and ISCONFIRM<>'R' and (QKIND ='30' or QKIND ='31')");
										bufsHis.append(" and SUPPLY=? group by GOODSNO,COLOR,SIZE");
										int nNew = 0;
										csHis = db.rawQuery(bufsHis.toString(), new String[] { String.valueOf(Supplys) });
										if (csHis.getCount() > 0) {

											csHis.moveToFirst();
											String Goods, GoodsO;
											Goods = csHis.getString(0);
											GoodsO = Goods;
											/** 新增新商品 */
											String SQLdetail = "select * from qdetail where GOODSNO=? order by MID DESC LIMIT 1";
											Cursor csd = db.rawQuery(SQLdetail, new String[] { String.valueOf(Goods) });
											if (csd.getCount() > 0) {
												csd.moveToFirst();
												detailData = DBUtil.CItem.parseData(csd, true);
											} else {
												detailData = makeD(db, Goods);
											}
											makeE(); // 產生標頭
											for (int ii = 0; ii < csHis.getCount(); ii++) {
												Goods = csHis.getString(0);
												if (!GoodsO.equalsIgnoreCase(Goods)) {
													/** 新增一列 */
													makeF(db, mBATCH, nNew);
													nNew = 0;
													GoodsO = Goods;
													/** 新增新商品 */
													SQLdetail = "select * from qdetail where GOODSNO=? order by MID DESC LIMIT 1";
													csd = db.rawQuery(SQLdetail, new String[] { String.valueOf(Goods) });
													if (csd.getCount() > 0) {
														csd.moveToFirst();
														detailData = DBUtil.CItem.parseData(csd, true);
													} else {
														detailData = makeD(db, Goods);
													}
													makeE(); // 產生標頭
												}
												for (int ix = 0; ix < ColorSplit.length; ix++) {
													if (ColorSplit[ix].equalsIgnoreCase(csHis.getString(1))) {

														for (int iy = 0; iy < SizeSplit.length; iy++) {
															if (SizeSplit[iy].equalsIgnoreCase(csHis.getString(2))) {
																ColNoSiz[ix][iy] = csHis.getString(3);
																nNew += csHis.getInt(3);
																break;
															}
														}
														break;
													}
												}
												csHis.moveToNext();
											}
										}
										// Writes the supplier's last goods number when its count
										// is non-zero.
										if (nNew != 0) {
											makeF(db, mBATCH, nNew);
										}
										csSupply.moveToNext();
									}
									csSupply.close();
									db.close();
									csHis.close();
								}
								break;
							}
							case 4:
								// Entry 4 opens the history screen for the pressed row.
								goQhis();
								break;
							}
						}
					});

				} else if (mGroupMode == 4) {
					// Grouping 4: printer list, A4 export, or tracking.
					E_Menu = new String[] { "印製廠商追加清單", "印製廠商追加清單A4", "追蹤", "返回" };
					Utilis.runVibrate(QRep_01.this);
					DialogUtilis.showDialog(QRep_01.this, "請選擇以下功能", -1, E_Menu, new IDialog() {
						@Override
						public void onDialogFinish(int which, String str) {
							switch (which) {
							case 0:
								// locations is the vertical position of each print line; header
								// steps of 32, 50, 30 and 22 start the rows at 134.
								int locations;
								int nlen;
								locations = 0;
								nlen = mAdapter.getCount();
								if (nlen > 0) {
									String[] compStr = (Utilis.getIni(QRep_01.this, "USER", "COMPANY", 9))
											.split("!&!", -1);
									// separator
									String sepa = "\r\n";
									sPrintB = new StringBuffer();

									// getPrintKind starts the buffer from company setting field 8;
									// the same call restarts it after each part is sent.
									sPrintB = PosUtilis.getPrintKind(QRep_01.this, Utilis.toInt(compStr[8]));
									// title
									locations = locations + 32;
									sPrintB.append("AZ,20," + locations + ",2,2,0,0," + compStr[0] + sepa);
									locations = locations + 50;
									sPrintB.append("AZ,20," + locations + ",1,2,0,0,期間:" + mStartDay + "~" + mEndDay
											+ "  商品暢銷追加建議表 " + sepa);
									locations = locations + 30;
									sPrintB.append("AZ,20," + locations + ",2,2,0,0,===============================" + sepa);

									locations = locations + 22;
									for (int i = 0; i < nlen; i++) {

										datas = (QRep_01.RepData) mAdapter.getItem(i);
										// The color code is the text between the first and last
										// '-' of iGoods, so "A-RD-M" gives "RD"; iGoods needs at
										// least two '-' for this substring.
										String ColName = QRep_01.this.ColorGetName(QRep_01.this, datas.iGoods.substring(
												datas.iGoods.indexOf("-") + 1, datas.iGoods.lastIndexOf("-")));
										locations = locations + 50;

										sPrintB.append("AZ,20," + locations + ",1,2,0,0," + datas.iName + "/  貨號:"
												+ datas.iGoods + "(" + ColName + ")" + sepa);

										locations = locations + 50;
										sPrintB.append("AZ,20," + locations + ",1,2,0,0,品名:" + datas.iCountry + "/    "
												+ datas.iCompany.substring(0, datas.iCompany.indexOf("/")) + "件" + sepa);
										locations = locations + 50;
										sPrintB.append("AZ,20,"
												+ locations + ",1,2,0,0," + datas.iImpo
														.substring(0, datas.iImpo.lastIndexOf("/")) + "    "
												+ datas.iMoney.substring(0, datas.iMoney.lastIndexOf("/")) + "  "
												+ datas.iCompany.substring(datas.iCompany.indexOf("/")) + sepa);
										locations = locations + 25;
										sPrintB.append("AZ,20,"
												+ locations + ",2,2,0,0,--------------------------" + sepa);
										// Each row adds 175, so the buffer goes out in parts: 134
										// + 175 * 13 = 2409 is the first value over 2400, after 13
										// rows. The 3-second sleep runs on the UI thread before a
										// new buffer restarts at 0.
										if (locations > 2400) {
											PosUtilis.startPartPrint(QRep_01.this, sPrintB, locations);
											sPrintB.delete(0,sPrintB.toString().length());
											SystemClock.sleep(3000);
											sPrintB = PosUtilis.getPrintKind(QRep_01.this,Utilis.toInt(compStr[8]));
											locations = 0;
										}
									}
									// Sends the remaining lines as the final part.
									if (sPrintB.toString().length() > 0) {
										PosUtilis.startPrint(QRep_01.this, sPrintB, locations);
									}
								}

								break;
							case 1:
								int nlen0;
								// PSWD 1 refuses the A4 export; other non-zero values still
								// export.
								if (PSWD == 1) {
									return;
								}
								nlen0 = mAdapter.getCount();
								if (nlen0 > 0) {
									int i;
									String[] compStr = (Utilis.getIni(QRep_01.this, "USER", "COMPANY", 9))
											.split("!&!", -1);
									// separator
									String sepa = ";SSSS\r\n";
									sPrintB = new StringBuffer();
									sPrintB.append(
											"期間:" + mStartDay + "~" + mEndDay + "  商品暢銷追加建議表 " + sepa);

									for (i = 0; i < nlen0; i++) {

										datas = (QRep_01.RepData) mAdapter.getItem(i);
										String ColName = QRep_01.this.ColorGetName(QRep_01.this, datas.iGoods.substring(
												datas.iGoods.indexOf("-") + 1, datas.iGoods.lastIndexOf("-")));
										// One record per row, fields joined by ';' and ended by
										// ";SSSS\r\n", the same marker the remote replies use.
										sPrintB.append(datas.iName + ";" + datas.iGoods + "(" + ColName + ");");
										sPrintB.append(
												datas.iCountry + ";" + datas.iCompany.substring(
														datas.iCompany.indexOf(":") + 1, datas.iCompany.indexOf("/"))
														+ ";");

										// Keeps the numbers only: "label:A/label:B/C" gives "A/"
										// from between the first ':' and first '/', plus "B" from
										// between the last ':' and last '/', so "A/B".
										sPrintB.append(datas.iImpo.substring(datas.iImpo.indexOf(":") + 1,
												datas.iImpo.indexOf("/") + 1)
												+ datas.iImpo.substring(datas.iImpo.lastIndexOf(":") + 1,
														datas.iImpo.lastIndexOf("/"))
												+ ";");
										// Same extraction for the sales text: "label:X/label:Y/Z"
										// gives "X/Y".
										sPrintB.append(
												datas.iMoney.substring(datas.iMoney.indexOf(":") + 1,
														datas.iMoney.indexOf("/") + 1)
														+ datas.iMoney.substring(datas.iMoney.lastIndexOf(":") + 1,
																datas.iMoney.lastIndexOf("/"))
														+ ";");
										// The text after the last ':' is the sell-through rate
										// with its '%'.
										sPrintB.append(
												datas.iCompany.substring(datas.iCompany.lastIndexOf(":") + 1) + sepa);
									}

									Intent intent = new Intent();
									intent.putExtra("SERCH", compStr[0]);
									intent.putExtra("QKIND", mStartDay + "~" + mEndDay + "  最新商品排行");
									// MODE 7 for this grouping; groupings 1 and 2 send 8 and 9,
									// with the other extras alike.
									intent.putExtra("MODE", 7);
									intent.putExtra("DEPTNO", mDept);
									intent.putExtra("BUFSTR", sPrintB.toString());
									intent.putExtra("BUFTITLE", "1;2;3");
									intent.putExtra("STARTDAY", mStartDay);
									intent.putExtra("ENDDAY", mEndDay);
									intent.setClass(QRep_01.this, MkqrSt.class);
									startActivity(intent);

								}
								break;
							case 2:
								goQhis();
								break;
							}

						}
					});
				} else if (mGroupMode == 1) {
					// Grouping 1 has the same menu shape as grouping 4: printer list, A4 export,
					// tracking.
					E_Menu = new String[] { "印製新品排行", "印製新品排行A4", "追蹤", "返回" };
					Utilis.runVibrate(QRep_01.this);
					DialogUtilis.showDialog(QRep_01.this, "請選擇以下功能", -1, E_Menu, new IDialog() {
						@Override
						public void onDialogFinish(int which, String str) {
							switch (which) {
							case 0:
								int locations;
								int nlen;
								locations = 0;
								nlen = mAdapter.getCount();
								if (nlen > 0) {
									String[] compStr = (Utilis.getIni(QRep_01.this, "USER", "COMPANY", 9))
											.split("!&!", -1);
									// separator
									String sepa = "\r\n";
									sPrintB = new StringBuffer();

									sPrintB = PosUtilis.getPrintKind(QRep_01.this, Utilis.toInt(compStr[8]));
									// title
									locations = locations + 32;
									sPrintB.append("AZ,20," + locations + ",2,2,0,0," + compStr[0] + sepa);
									locations = locations + 50;
									sPrintB.append(
											"AZ,20," + locations + ",1,2,0,0,期間:" + mStartDay + "~" + mEndDay + "  新品排行 "
													+ sepa);
									locations = locations + 30;
									sPrintB.append("AZ,20," + locations + ",2,2,0,0,===============================" + sepa);
									// The header ends at 122 and each row adds 100 (four steps of
									// 25), so the first part goes out after 23 rows, at 2422.
									locations = locations + 10;
									for (int i = 0; i < nlen; i++) {

										datas = (QRep_01.RepData) mAdapter.getItem(i);
										locations = locations + 25;

										sPrintB.append("AZ,20,"
												+ locations + ",1,1,0,0,商品:" + datas.iGoods + "/" + datas.iName + " ("
												+ datas.iNumber + ")" + sepa);
										locations = locations + 25;
										sPrintB.append("AZ,20," + locations + ",1,1,0,0," + datas.iMoney + "  ("
												+ datas.iCountry + ")" + sepa);
										locations = locations + 25;
										sPrintB.append("AZ,20," + locations + ",1,1,0,0," + datas.iImpo + "  "
												+ datas.iCompany + sepa);
										locations = locations + 25;
										sPrintB.append(
												"AZ,20," + locations + ",2,1,0,0,--------------------------" + sepa);
										if (locations > 2400) {
											PosUtilis.startPartPrint(QRep_01.this, sPrintB, locations);
											sPrintB.delete(0,sPrintB.toString().length());
											SystemClock.sleep(3000);
											sPrintB = PosUtilis.getPrintKind(QRep_01.this,Utilis.toInt(compStr[8]));
											locations = 0;
										}
									}
									if (sPrintB.toString().length() > 0) {
										PosUtilis.startPrint(QRep_01.this, sPrintB, locations);
									}
								}

								break;
							case 1:
								int nlen0;
								nlen0 = mAdapter.getCount();
								if (nlen0 > 0) {
									int i;
									// separator
									String sepa = ";SSSS\r\n";
									String[] compStr = (Utilis.getIni(QRep_01.this, "USER", "COMPANY", 9))
											.split("!&!", -1);
									sPrintB = new StringBuffer();
									sPrintB.append("期間:" + mStartDay + "~" + mEndDay + "  最新商品排行 " + sepa);
									for (i = 0; i < nlen0; i++) {

										datas = (QRep_01.RepData) mAdapter.getItem(i);

										sPrintB.append(datas.iGoods + ";");
										String GoodsName = datas.iName;
										// The name is cut to 10 characters and iCountry to 8 to
										// keep the export columns short.
										if (datas.iName.length() > 10) {
											GoodsName = datas.iName.substring(0, 10);
										}
										sPrintB.append(GoodsName + ";");
										String ColorName = datas.iCountry;
										if (ColorName.length() > 8) {
											ColorName = ColorName.substring(0, 8);
										}
										// iImpo, iMoney and iCompany are sent with their labels,
										// unlike grouping 4's export.
										sPrintB.append(ColorName + ";" + datas.iImpo + ";");
										sPrintB.append(datas.iMoney + ";" + datas.iCompany + sepa);

									}

									Intent intent = new Intent();
									intent.putExtra("SERCH", compStr[0]);
									intent.putExtra("QKIND", mStartDay + "~" + mEndDay + "  最新商品排行");
									intent.putExtra("MODE", 8);
									intent.putExtra("DEPTNO", mDept);
									intent.putExtra("BUFSTR", sPrintB.toString());
									intent.putExtra("BUFTITLE", "1;2;3");
									intent.putExtra("STARTDAY", mStartDay);
									intent.putExtra("ENDDAY", mEndDay);
									intent.setClass(QRep_01.this, MkqrSt.class);
									startActivity(intent);
								}

								break;
							case 2:
								goQhis();
								break;
							}
						}
					});
				} else if (mGroupMode == 2) {
					// Grouping 2 has the same menu shape as groupings 1 and 4.
					E_Menu = new String[] { "印製暢銷排行", "印製暢銷排行A4", "追蹤", "返回" };
					Utilis.runVibrate(QRep_01.this);
					DialogUtilis.showDialog(QRep_01.this, "請選擇以下功能", -1, E_Menu, new IDialog() {
						@Override
						public void onDialogFinish(int which, String str) {
							switch (which) {
							case 0:
								int locations;
								int nlen;
								locations = 0;
								nlen = mAdapter.getCount();
								if (nlen > 0) {
									String[] compStr = (Utilis.getIni(QRep_01.this, "USER", "COMPANY", 9))
											.split("!&!", -1);
									// separator
									String sepa = "\r\n";
									sPrintB = new StringBuffer();

									sPrintB = PosUtilis.getPrintKind(QRep_01.this, Utilis.toInt(compStr[8]));
									// title
									locations = locations + 32;
									sPrintB.append("AZ,20," + locations + ",2,2,0,0," + compStr[0] + sepa);
									locations = locations + 50;
									sPrintB.append("AZ,20," + locations + ",1,2,0,0,期間:" + mStartDay + "~" + mEndDay
											+ "  商品暢銷排行 " + sepa);
									locations = locations + 30;
									sPrintB.append("AZ,20," + locations + ",2,2,0,0,===============================" + sepa);
									// Same layout and part break as grouping 1's print: 122 + 100
									// per row.
									locations = locations + 10;
									for (int i = 0; i < nlen; i++) {

										datas = (QRep_01.RepData) mAdapter.getItem(i);
										locations = locations + 25;

										sPrintB.append("AZ,20,"
												+ locations + ",1,1,0,0,商品:" + datas.iGoods + "/" + datas.iName + " ("
												+ datas.iNumber + ")" + sepa);
										locations = locations + 25;
										sPrintB.append("AZ,20," + locations + ",1,1,0,0," + datas.iMoney + "  ("
												+ datas.iCountry + ")" + sepa);

										locations = locations + 25;
										sPrintB.append("AZ,20," + locations + ",1,1,0,0," + datas.iImpo + "  "
												+ datas.iCompany + sepa);
										locations = locations + 25;
										sPrintB.append(
												"AZ,20," + locations + ",2,1,0,0,--------------------------" + sepa);
										if (locations > 2400) {
											PosUtilis.startPartPrint(QRep_01.this, sPrintB, locations);
											sPrintB.delete(0,sPrintB.toString().length());
											SystemClock.sleep(3000);
											sPrintB = PosUtilis.getPrintKind(QRep_01.this,Utilis.toInt(compStr[8]));
											locations = 0;
										}
									}
									if (sPrintB.toString().length() > 0) {
										PosUtilis.startPrint(QRep_01.this, sPrintB, locations);
									}
								}

								break;
							case 1:
								int nlen0;
								nlen0 = mAdapter.getCount();
								if (nlen0 > 0) {
									int i;
									String[] compStr = (Utilis.getIni(QRep_01.this, "USER", "COMPANY", 9))
											.split("!&!", -1);
									// separator
									String sepa = ";SSSS\r\n";
									sPrintB = new StringBuffer();
									sPrintB.append("期間:" + mStartDay + "~" + mEndDay + "  商品暢銷排行 " + sepa);
									for (i = 0; i < nlen0; i++) {

										datas = (QRep_01.RepData) mAdapter.getItem(i);
										sPrintB.append(datas.iGoods + ";");
										String GoodsName = datas.iName;
										if (datas.iName.length() > 10) {
											GoodsName = datas.iName.substring(0, 10);
										}
										sPrintB.append(GoodsName + ";");
										// Drops only the leading label: "label:5 /$:100 ..." gives
										// "5 /$:100 ...".
										sPrintB.append(
												datas.iImpo.substring(datas.iImpo.indexOf(":") + 1) + ";");
										sPrintB.append(
												datas.iMoney.substring(datas.iMoney.indexOf(":") + 1) + ";");
										sPrintB.append(
												datas.iCompany.substring(datas.iCompany.indexOf(":") + 1) + sepa);
									}

									Intent intent = new Intent();
									intent.putExtra("SERCH", compStr[0]);
									intent.putExtra("QKIND", mStartDay + "~" + mEndDay + "  最新商品排行");
									intent.putExtra("MODE", 9);
									intent.putExtra("DEPTNO", mDept);
									intent.putExtra("BUFSTR", sPrintB.toString());
									intent.putExtra("BUFTITLE", "1;2;3");
									intent.putExtra("STARTDAY", mStartDay);
									intent.putExtra("ENDDAY", mEndDay);
									intent.setClass(QRep_01.this, MkqrSt.class);
									startActivity(intent);
								}

								break;
							case 2:
								goQhis();
								break;
							}
						}
					});
				}
				// Returning true consumes the long press, so the list's item click does not
				// also fire.
				return true;
			}
		});

		// Only a touch-driven scroll acts: it hides the bottom panel and shows a short toast;
		// fling and idle do nothing.
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					mDisplayStk.setVisibility(View.GONE);
					Toast.makeText(QRep_01.this, "touch", Toast.LENGTH_SHORT).show();
					// 控制元素的隐藏和显示
					break;
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}

		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, final View v, final int position, long id) {
				int locations = position;
				datas = (QRep_01.RepData) mAdapter.getItem(locations);
				SQLiteDatabase db = Utilis.getDB(QRep_01.this);
				StringBuffer bufTalble = new StringBuffer();
				// With deptN positive the tap opens GalleryViewS for the row's goods number,
				// passed quoted as "'goods';0;1", closes the database and returns without building
				// a table.
				if (deptN > 0) {
					Bundle arg0 = new Bundle();
					arg0.putString("GalleryChild", "'" + datas.iFormdate + "';0;1");
					Intent intent = new Intent();
					intent.setClass(QRep_01.this, GalleryViewS.class);
					intent.putExtras(arg0);
					startActivity(intent);
					db.close();
					return;
				}

				mDisplayStk.setVisibility(View.VISIBLE);
				StringBuffer mColno = new StringBuffer();
				StringBuffer mColname = new StringBuffer();
				StringBuffer mSiz = new StringBuffer();
				String GoodsNo = datas.iGoods;
				// A goods number with a '-' past index 0 is cut there, so "A100-RD" queries
				// "A100".
				if (datas.iGoods.indexOf("-") > 0) {
					GoodsNo = datas.iGoods.substring(0, datas.iGoods.indexOf("-"));
				}

				// Color numbers and names are joined with the fullwidth comma and sizes with ',',
				// the separators makeTable splits on.
				Cursor cst = db.rawQuery(
						"select COLOR,UNIT1 from qitems  where GOODSNO=? group by COLOR,UNIT1", new String[] { GoodsNo });
				if (cst.getCount() > 0) {
					cst.moveToFirst();
					for (int x = 0; x < cst.getCount(); x++) {
						if (mColno.length() <= 0) {
							mColno.append(cst.getString(0));
							mColname.append(cst.getString(1));
						} else {
							mColno.append("，" + cst.getString(0));
							mColname.append("，" + cst.getString(1));
						}
						cst.moveToNext();
					}
				}
				cst = db.rawQuery("select SIZE from qitems  where GOODSNO=? group by SIZE", new String[] { GoodsNo });
				if (cst.getCount() > 0) {
					cst.moveToFirst();
					for (int x = 0; x < cst.getCount(); x++) {
						if (mSiz.length() <= 0) {
							mSiz.append(cst.getString(0));
						} else {
							mSiz.append("," + cst.getString(0));
						}
						cst.moveToNext();
					}
				}
				cst.close();
				String mSplitSizes = mSiz.toString();
				String mSplitColorNo = mColno.toString();
				String mSplitColor = mColname.toString();
				makeTable(datas.iFormdate, mSplitColorNo, mSplitColor, mSplitSizes);

				db.close();

			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs DBCloud's routine for kind 30 each time the screen returns, then redraws the list.
		DBCloud.aa0_aa1_auto_HI(QRep_01.this, nKind);
		mAdapter.notifyDataSetChanged();
	}

	private void goQhis() {
		try {
			try {
				Intent intent = new Intent();
				intent.putExtra("QHis_kind", nKind);

				// Grouping 3 opens QHis in mode 3; every other grouping, 5 included, uses mode 1.
				// The goods number comes from datas, so a row must have been pressed first.
				if (mGroupMode == 3) {
					intent.putExtra("QHis_mode", 3);
				} else {
					intent.putExtra("QHis_mode", 1);
				}
				intent.putExtra("QHis_User", "");
				intent.putExtra("QHis_Goods", datas.iFormdate);
				intent.setClass(QRep_01.this, QHis.class);
				startActivity(intent);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} finally {
		}

	}

	private void setCondition() {
		// Every case writes the same range text; only the title label differs, and 104, 108 or any
		// other code share 105's label.
		switch (mMode) {
		case 101:
			mTextDuration.setText(" " + mStartDay + "~" + mEndDay);
			setTitle(getString(R.string.app_name) + ":[依每日]" + mode_E[mGroupMode]);
			break;
		case 102:
			mTextDuration.setText(" " + mStartDay + "~" + mEndDay);
			setTitle(getString(R.string.app_name) + ":[依每週]" + mode_E[mGroupMode]);

			break;
		case 103:
			mTextDuration.setText(" " + mStartDay + "~" + mEndDay);
			setTitle(getString(R.string.app_name) + ":[依每月]" + mode_E[mGroupMode]);
			break;
		case 105:
			mTextDuration.setText(" " + mStartDay + "~" + mEndDay);
			setTitle(getString(R.string.app_name) + ":[依日期範圍]" + mode_E[mGroupMode]);
			break;
		default:
			mTextDuration.setText(" " + mStartDay + "~" + mEndDay);
			setTitle(getString(R.string.app_name) + ":[依日期範圍]" + mode_E[mGroupMode]);
			break;
		}
		// btn_btn4's label shows the SQLADD state: one label with a department filter set and
		// another with none.
		if (SQLADD.length() > 0) {
			((Button) findViewById(R.id.btn_btn4)).setText("總倉");
		} else {
			((Button) findViewById(R.id.btn_btn4)).setText("全部");
		}

	}

    /**
     * Reloads list and totals for the range under the current mGroupMode. The local path fills
     * mAdapter.mList at once; the remote path only starts a worker, so the handler fills the list
     * later and the labels set at the end of this method show the zeroed totals until then.
     */
    public void getGroupData(final Context context,String startday,String endday,String dept,String mUser){
    	// Cleared before any path runs, so a failed remote call leaves the list empty.
    	if (mAdapter.mList!=null) mAdapter.mList.clear();
    	SQLiteDatabase db =Utilis.getDB(context);
    	StringBuffer bufCategory = new StringBuffer();
    	//period
    	if (startday!=null && startday.length()>0) { startday = startday.replace("/","-");};
    	if (endday!=null && endday.length()>0) { endday = endday.replace("/","-");};

    	StringBuffer xSQLADD = new StringBuffer();
    	xSQLADD.append("9999999999");
    	
        // Zeroed so the totals cover only this load.
        T10=0;
        M10=0 ;
        T30=0;
        M30=0;
         
        TT10=0;
        TM10=0;
        TT30=0;
        TM30=0;
        TS30=0;
        StkT=0;
        StkM=0;
        
        Profit=0;
        Profits=0; 
        
    	Cursor cursorGroup ; 
    	if (mGroupMode==1){
    		// Grouping 1: goods never recorded before the start day, summed over confirmed items
    		// and ordered by FORSALE, so the local loop needs no sorting. Column 12 is column 11
    		// divided by a hundredth of sum(UNIT30 * UNITPRICE).
    		bufCategory=bufCategory.delete(0,bufCategory.toString().length());
    		//去除開始日前已出現過的貨號
    		bufCategory.append("SELECT GOODSNO,GOODSNAME,max(COLORS),max(SIZES),max(PIC),max(UNIT2),round(sum(UNIT10)),round(sum(UNIT10*P1)),round(sum(UNIT10-UNIT30-UNIT40)),");
    		bufCategory.append("sum(UNIT30)+sum(UNIT40) as FORSALE ,round(sum(UNIT30*UNITPRICE*DISCOUNT/100)),round(sum(UNIT30*UNITPRICE*DISCOUNT/100-UNIT30*P1)),");
    		bufCategory.append("round(sum(UNIT30*UNITPRICE*DISCOUNT/100-UNIT30*P1)/(sum(UNIT30*UNITPRICE)/100)),round(sum(UNIT30*P1)),round(sum(UNIT10-UNIT30-UNIT40)*P1)");
    		bufCategory.append(" FROM qitems WHERE GOODSNO not in");
    		bufCategory.append(" (select distinct GOODSNO from qitems where FORMDATE<'"+startday+"'");
    		bufCategory.append(") and ISCONFIRM='Y'");
    		bufCategory.append(SQLADD);
    		bufCategory.append(" group by GOODSNO,GOODSNAME order by FORSALE DESC");   
            // The remote path needs a connection, off_line 1 and mCloud above 0; otherwise the
            // same SQL runs locally.
            if (Utilis.haveInternet(this)  && off_line==1 && mCloud>0   ) {
        		StringBuffer bfstr=new StringBuffer(); //傳送內容 
        		StringBuffer bfstrF=new StringBuffer();//傳送標題 
            	 bfstr.append(Utilis.getIni(this, "SYS", "IMPORT", 2) ).append(";");bfstrF.append("UID").append(";");
            	 // DEPTNO is sent only when nPart is 1; otherwise an empty value keeps the field
            	 // positions.
            	 if (nPart==1){bfstr.append(mDept); }else{bfstr.append("");}bfstr.append(";");bfstrF.append("DEPTNO").append(";");
            	 bfstr.append(startday).append(";");bfstrF.append("STARTDAY").append(";");
            	 bfstr.append(endday).append(";"); bfstrF.append("ENDDAY").append(";");  
            	 bfstr.append(bufCategory.toString()).append(";");bfstrF.append("SQLADD").append(";");   
            	 bfstr.append("");bfstrF.append("BATCH");   
             final String[] fields = bfstr.toString().split(";") ;
             final String[] fieldFs = bfstrF.toString().split(";") ;
            myDialog = ProgressDialog.show(this, "資料處理中.....","請稍候.............", true);
 		 new Thread()   {public void run(){
 			 try{
 				 HttpPostHelper httpHelper=new HttpPostHelper();
 				 String strResult =httpHelper.post(uriAPI1,fieldFs, fields);
 				 // obtainMessage(1, ...) matches the handler's case 1; a thrown exception skips
 				 // the message and leaves the list empty.
 				 mHandlerQDR_11.obtainMessage(1, strResult).sendToTarget(); 
 			} catch (Exception e){ e.printStackTrace();}  finally{ myDialog.dismiss();}
 			}}.start();
            }else {//in db
            	cursorGroup = db.rawQuery(bufCategory.toString(), null);
            	if (cursorGroup.getCount()>0){
            		cursorGroup.moveToFirst();  
            	    //多少筆資料，就作多少次
            	    for(int x = 0; x < cursorGroup.getCount(); x++){  
            	    	  RepData data = new RepData(); 
            	    	  data.iPic= cursorGroup.getString(4);
            	    	  data.iFormdate =  cursorGroup.getString(0);
            	    	  data.iGoods= cursorGroup.getString(0);
            	    	  data.iName= cursorGroup.getString(1);
            	    	  data.iCountry= cursorGroup.getString(2) ; //color
            	    	  data.iNumber= cursorGroup.getString(3)  ; //size
            	    	  data.iUnit2= cursorGroup.getString(5);
            	    	  // With PSWD 0 amounts, margin and margin percent are shown, otherwise
            	    	  // quantities only.
            	    	  if (PSWD==0){
                	    	  data.iImpo= "進:" +cursorGroup.getString(6)+"/$:"+cursorGroup.getString(7)+" 存:"+cursorGroup.getString(8) ;
                	    	  data.iCompany="毛:"+cursorGroup.getString(11)+" "+cursorGroup.getString(12)+"%" ;
            	    	  }else{
                	    	  data.iImpo= "進:" +cursorGroup.getString(6)+" 存:"+cursorGroup.getString(8);
                	    	  data.iCompany="";
            	    	  }
            	    	  data.iMoney= "銷:"+cursorGroup.getString(9)+" /$:"+cursorGroup.getString(10);
            	    	  
            	    	  TS30=TS30+cursorGroup.getInt(12);
            	    	  TT30=TT30+cursorGroup.getInt(9);
            	    	  TM30=TM30+cursorGroup.getInt(10);
            	    	  // iSort holds the sold quantity; the rows already arrive in that order.
            	    	  data.iSort=cursorGroup.getInt(9) ; 
            	    	  TT10=TT10+cursorGroup.getInt(6);
            	    	  StkT=StkT+cursorGroup.getInt(8);
            	    	  StkM=StkM+cursorGroup.getInt(13);
            	    	  Profit=Profit+cursorGroup.getInt(11);
            	    	  if (TM30>0){
            	    		  // The percent is recomputed after every row; the last value covers
            	    		  // all rows.
            	    		  Profits=Math.round(Profit*100/TM30);  
            	    	  }else{
            	    	      Profits=0;    
            	    	  }
            	    	  mAdapter.mList.add(data);
            	    	  cursorGroup.moveToNext();
            	    	 }
        
            		}
            	    cursorGroup.close();
             }		   
    	}else if (mGroupMode==2){
    		bufCategory=bufCategory.delete(0,bufCategory.toString().length());
    	    // Grouping 2: period sums per goods; the remote call also gets childSQL, the distinct
    	    // goods list under the same filters, and ISPART.
    	    StringBuffer childSQL=new StringBuffer();
    		bufCategory.append("select GOODSNO,GOODSNAME,");
    		bufCategory.append(" sum(UNIT30+UNIT40) as SUM30,round(sum(SUBPRICE)) as SUNSUB, round(sum(ACOST)) as SUMCOST ,max(COLORS) ,max(SIZES),max(UNIT1),max(PIC) ");
    		childSQL.append("select DISTINCT GOODSNO");
    		bufCategory.append(" from qitems where FORMDATE >= '"+ startday +"'" + " and FORMDATE <= '"+endday+"'");
    		childSQL.append(" from qitems where FORMDATE >= '"+ startday +"'" + " and FORMDATE <= '"+endday+"'");
    		bufCategory.append(SQLADD);  
    		childSQL.append(SQLADD);  
    		      bufCategory.append(" and (QKIND ='30' or QKIND ='31' or QKIND ='40' or QKIND ='41' )");
    		      bufCategory.append("and ISCONFIRM='Y' ");
    		      childSQL.append(" and (QKIND ='30' or QKIND ='31' or QKIND ='40' or QKIND ='41' )");
		    	  childSQL.append(" and ISCONFIRM='Y' ");
    		bufCategory.append(" group by GOODSNO,GOODSNAME");
    		int IT30=0;int IM30=0;int IS30=0;
            if (Utilis.haveInternet(this)  && off_line==1 && mCloud>0   ) {
        		StringBuffer bfstr=new StringBuffer(); //傳送內容 
        		StringBuffer bfstrF=new StringBuffer();//傳送標題 
            	 bfstr.append(Utilis.getIni(this, "SYS", "IMPORT", 2) ).append(";");bfstrF.append("UID").append(";");
            	 if (nPart==1){bfstr.append(mDept); }else{bfstr.append("");}bfstr.append(";");bfstrF.append("DEPTNO").append(";");
            	 bfstr.append(startday).append(";");bfstrF.append("STARTDAY").append(";");
            	 bfstr.append(endday).append(";"); bfstrF.append("ENDDAY").append(";"); 
            	 bfstr.append(bufCategory.toString()).append(";");bfstrF.append("SQLADD").append(";");   
            	 bfstr.append(childSQL.toString()).append(";");bfstrF.append("SQLADDCHILD").append(";");   
            	 bfstr.append(nPart+""); bfstrF.append("ISPART");  
             final String[] fields = bfstr.toString().split(";") ;
             final String[] fieldFs = bfstrF.toString().split(";") ;
             myDialog = ProgressDialog.show(this, "資料處理中.....","請稍候.............", true);
 			 new Thread()   {public void run(){
 			 try{
 				 HttpPostHelper httpHelper=new HttpPostHelper();
 				 String strResult =httpHelper.post(uriAPI2,fieldFs, fields);
 				 mHandlerQDR_12.obtainMessage(1, strResult).sendToTarget(); 
 			} catch (Exception e){ e.printStackTrace();}  finally{ myDialog.dismiss();}
 			}}.start();
             }else {//in db
            	cursorGroup = db.rawQuery(bufCategory.toString(), null);
            	if (cursorGroup!=null && cursorGroup.getCount()>0){
            		cursorGroup.moveToFirst();
            		//多少筆資料，就作多少次
            		for(int x = 0; x < cursorGroup.getCount(); x++){    
            		   	IT30=cursorGroup.getInt(2);
            	    	IM30=cursorGroup.getInt(3);
            	    	IS30=cursorGroup.getInt(4);
            	    	// Per-goods breakdown over all dates by kind, user and department; column
            	    	// 1 reads UNIT10 when nPart is 0 and UNIT20 when it is 1. Columns: 0
            	    	// QKIND, 1 quantity in, 2 UNIT30, 3 UNIT40, 4 SUBPRICE, 5 ACOST, 6 USER, 7
            	    	// DEPTNO.
            	    	StringBuffer bufTt=new StringBuffer();
                    	bufTt=bufTt.delete(0,bufCategory.toString().length());
                    	bufTt.append("select QKIND," );
                    	if (nPart==0){ bufTt.append(" sum(UNIT10),sum(UNIT30),sum(UNIT40),round(sum(SUBPRICE)),round(sum(ACOST)),USER,DEPTNO "); 
                    	}else{         bufTt.append(" sum(UNIT20),sum(UNIT30),sum(UNIT40),round(sum(SUBPRICE)),round(sum(ACOST)),USER,DEPTNO "); };
       		    	 	bufTt.append(" from qitems" );
       		    	bufTt.append(" where " );
       		        bufTt.append(" GOODSNO=?" );
       		        bufTt.append(" and (ISCONFIRM='Y') ").append(SQLADD);; 
	     		      bufTt.append(" group by QKIND,USER,DEPTNO");
       		       
       		       Cursor cst = db.rawQuery(bufTt.toString(), new String[]{String.valueOf(cursorGroup.getString(0))});
       		   
       		      RepData data = new RepData(); 
          	      data.iPic= cursorGroup.getString(8);
          	      data.iFormdate =  cursorGroup.getString(0);
          	      data.iGoods= cursorGroup.getString(0);
          	      data.iName= cursorGroup.getString(1);
          	      data.iCountry= cursorGroup.getString(5) ; //color
          	      data.iNumber= cursorGroup.getString(6); //size
          	      data.iUnit2= cursorGroup.getString(7) ;
          	       
          	      // Per-goods figures restart at zero before its breakdown is summed.
          	      T30=0;M30=0;S30=0;T10=0;M10=0; 
       		      if (cst.getCount()>0){
      	    	    	  cst.moveToFirst(); 
      	    	    	  for(int z = 0; z < cst.getCount(); z++){
      	    	    	      // Kind 10 is incoming when nPart is 0. With nPart 1, kinds 20 and 21
      	    	    	      // by this department's user add and kind 21 by another user
      	    	    	      // subtracts. Kinds 30, 31, 40, 41 are sales when nPart is 0 or
      	    	    	      // DEPTNO is this department. Example, nPart 0: kind 10 of 100 at
      	    	    	      // cost 5000 and kind 30 of 40 + 5 with 4500 sales and 2250 cost give
      	    	    	      // T10 100, M10 5000, T30 45, M30 4500, S30 2250.
      	    	    	      if (nPart==0 && cst.getInt(0)==10){
      	    	    	    	  T10=T10+cst.getInt(1);M10=M10+cst.getInt(5);
      	    	    	    	  TT10=TT10+cst.getInt(1);TM10=TM10+cst.getInt(5);
      	    	    	      }else if (nPart==1 && (cst.getInt(0)==20 || cst.getInt(0)==21 ) && cst.getString(6).equalsIgnoreCase(mDept)){
      	    	    	    	  T10=T10+cst.getInt(1);M10=M10+cst.getInt(5);
      	    	    	    	  TT10=TT10+cst.getInt(1);TM10=TM10+cst.getInt(5);    
      	    	    	      }else if (nPart==1 && cst.getInt(0)==21 && !cst.getString(6).equalsIgnoreCase(mDept)){
      	    	    	    	    T10=T10-cst.getInt(1);M10=M10-cst.getInt(5);
  	    	    	    	    	TT10=TT10-cst.getInt(1);TM10=TM10-cst.getInt(5);    
      	    	    	      }else if ((nPart==0 || (nPart==1 && cst.getString(7).equalsIgnoreCase(mDept))) && 
      	    	    	    		   (cst.getInt(0)==30 || cst.getInt(0)==31 || cst.getInt(0)==40 || cst.getInt(0)==41 )){
      	    	    	    	  T30=T30+cst.getInt(2)+cst.getInt(3);M30=M30+cst.getInt(4);S30=S30+cst.getInt(5);
      	    	    	    	  TS30=TS30+cst.getInt(5);TT30=TT30+cst.getInt(2)+cst.getInt(3);TM30=TM30+cst.getInt(4); 
      	    	    	      }	  
      	    	    	        cst.moveToNext();	 
      	    	    	   }	  
      	    	    	 cst.close();
      	    	     }
      	    	    // Sorted by sales amount; the margin shown is M30 - S30, 2250 in that example.
      	    	    data.iSort=M30 ;
      	    	   if (PSWD==0){
      	    		data.iMoney="總銷:"+T30 + " /$:" + M30+ "/毛:"+(M30-S30);
      	    		data.iCompany="本銷:"+IT30+ " /$"+IM30+"/毛:"+(IM30-IS30);
      	    	   }else{
      	    		 data.iMoney="總銷:"+T30 + " /$:" + M30;
      	    		 data.iCompany="本銷:"+IT30+ " /$"+IM30;
      	    	   }
      	    	  // Running stock and profit from the sums so far; the stock amount is TM10 minus
      	    	  // sales cost.
      	    	  StkT=TT10-TT30 ;
      	    	  StkM=TM10-TS30;
  	    	      Profit=TM30-TM10;
  	    	      
      	    	  if (TM30>0){
            	    		Profits=Math.round(Profit*100/TM30);  
            	      }else{
            	    		Profits=0;    
            	      }
      	    	 if (PSWD==0){
      	    	    // Stock per goods is T10 - T30, 55 in the example.
      	    	    data.iImpo= "總進:" +T10+" /$:"+M10+" 總存:"+(T10-T30) ;
      	    	  }else{
      	    	    data.iImpo= "總進:" +T10+" 總存:"+(T10-T30);
      	    	  }
                  
      	    	  //依 iSort 由大到小插入
      	    	  if (mAdapter.mList.size()>0){
      	    		   boolean fnd=false;
				    		  for (int y=0;y<mAdapter.mList.size();y++){
				    			  RepData dataS = mAdapter.mList.get(y);
				    			  // Equal keys go after existing ones, keeping query order among
				    			  // them.
				    			  if (data.iSort>dataS.iSort){
				    				  mAdapter.mList.add(y, data);
				    				  fnd=true;
				    				  break;
				    			  }
				    		  }
				    		  if (!fnd){mAdapter.mList.add(data);}
				    		  
				    	  }else{
				    	   mAdapter.mList.add(data);
      	    	  }
				cursorGroup.moveToNext();
				}
			 }
    	      cursorGroup.close();
           }
             
    	}else if (mGroupMode==3 || mGroupMode==5 ){//Ordered 
    		// Groupings 3 and 5: ordered quantities of kinds 30 and 31 that are confirmed 'O' or
    		// unconfirmed but checked, grouped with PIC as well, so one goods number with two
    		// pictures gives two rows.
    		bufCategory=bufCategory.delete(0, bufCategory.toString().length());
    		bufCategory.append("select GOODSNO,GOODSNAME,")
    				   .append(" sum(UNIT30+UNIT40) as SUM30,round(sum(SUBPRICE)) as SUNSUB, sum(ACOST) as SUMCOST ")
			           .append(",max(COLORS) ,max(SIZES),max(UNIT1),PIC from qitems" );
    		bufCategory.append(" where FORMDATE >= '"+ startday +"'"
    						  +" and FORMDATE <= '"+endday+"'" ); 
    		bufCategory.append(" and (QKIND ='30' or QKIND ='31' )");
    	    bufCategory.append(" and (ISCONFIRM='O' or (ISCONFIRM='N' and ISCHECK='Y'))")
    	               .append(SQLADD);
    		bufCategory.append(" group by GOODSNO,GOODSNAME,PIC");
    		
    		int IT30=0;
            // Only grouping 3 may go remote and mCloud is not consulted; grouping 5 always reads
            // locally.
            if (Utilis.haveInternet(this)  && off_line==1 && mGroupMode==3   ) {
        		StringBuffer bfstr=new StringBuffer(); //傳送內容 
        		StringBuffer bfstrF=new StringBuffer();//傳送標題 
            	 bfstr.append(Utilis.getIni(this, "SYS", "IMPORT", 2) ).append(";");bfstrF.append("UID").append(";");
            	 if (nPart==1){bfstr.append(mDept); }else{bfstr.append("");}bfstr.append(";");bfstrF.append("DEPTNO").append(";");
            	 bfstr.append(startday).append(";");bfstrF.append("STARTDAY").append(";");
            	 bfstr.append(endday).append(";"); bfstrF.append("ENDDAY").append(";"); 
            	 bfstr.append(bufCategory.toString()).append(";");bfstrF.append("SQLADD").append(";");   
            	 bfstr.append("");bfstrF.append("BATCH");   
             final String[] fields = bfstr.toString().split(";") ;
             final String[] fieldFs = bfstrF.toString().split(";") ;
             myDialog = ProgressDialog.show(this, "資料處理中.....","請稍候.............", true);
 			 new Thread()   {public void run(){
 			 try{
 				 HttpPostHelper httpHelper=new HttpPostHelper();
 				 String strResult =httpHelper.post(uriAPI3,fieldFs, fields);
 				 mHandlerQDR_13.obtainMessage(1, strResult).sendToTarget(); 
 			} catch (Exception e){ e.printStackTrace();}  finally{ myDialog.dismiss();}
 			}}.start();
            }else {//in db
       	     	cursorGroup = db.rawQuery(bufCategory.toString(), null);
       	       if (cursorGroup!=null && cursorGroup.getCount()>0){
		    	   
		    	 cursorGroup.moveToFirst();
    	    	 //多少筆資料，就作多少次
            	 for(int x = 0; x < cursorGroup.getCount(); x++){    
            	 	 // Only the ordered quantity, column 2, is shown; columns 3 and 4 are read and
            	 	 // discarded.
            	 	 IT30=cursorGroup.getInt(2);
            	   	 cursorGroup.getInt(3);
            	   	 cursorGroup.getInt(4);
       		   
       		      RepData data = new RepData(); 
          	      data.iPic= cursorGroup.getString(8);
       	    	  data.iFormdate =  cursorGroup.getString(0);
       	    	  data.iGoods= cursorGroup.getString(0);
       	    	  data.iName= cursorGroup.getString(1);
       	    	  data.iCountry= cursorGroup.getString(5) ; //color
       	    	  data.iNumber= cursorGroup.getString(6); //size
       	    	  data.iUnit2= cursorGroup.getString(7) ;
       	    	  
       	    	  StringBuffer bufTt=new StringBuffer();
       	    	  
   	    	      T30=0;M30=0;S30=0;T10=0;M10=0;
      	    	  data.iCompany="本訂:"+IT30;
      	    	  // iSort 0 and plain appends keep the query's order.
      	    	  data.iSort=0 ; 
      	    	  data.iImpo= "";
      	    	  data.iMoney= "";
      	    	  mAdapter.mList.add(data);
				cursorGroup.moveToNext();
				}
			 }
    	      cursorGroup.close();
           }
                           
    	}else{ //依廠商分組的暢銷貨號
    		// Remaining groupings, 4 among them: per supplier and goods, joined to qfact for the
    		// supplier name and limited to goods received in the range. HAVING keeps goods with
    		// more than 10 in and 10 sold, under 10 left and sold over in at least 0.5; 30 in and
    		// 25 sold leave 5.
    		bufCategory=bufCategory.delete(0, bufCategory.toString().length());
    		bufCategory.append("SELECT  qitems.SUPPLY, qfact.FACTNAME,qitems.GOODSNOS, qitems.GOODSNAME,qitems.PIC,");
    		bufCategory.append("qitems.P0  ,qitems.COLORS,qitems.SIZES,qitems.UNIT2,sum( qitems.UNIT10) ,round( max(qitems.P1)*sum(qitems.UNIT10)),");
    		bufCategory.append("sum(qitems.UNITPRICE*qitems.UNIT30) ,sum( qitems.UNIT30),");
    		bufCategory.append("sum( qitems.UNIT10)-sum( qitems.UNIT30), round(sum( qitems.UNIT30)/ sum( qitems.UNIT10)*100)");
    		bufCategory.append(" FROM qitems left join qfact on qitems.SUPPLY=qfact.FACTNO WHERE qitems.GOODSNOS");
    		bufCategory.append(" in(select DISTINCT GOODSNOS from qitems where FORMDATE>='"+startday+"' and FORMDATE<='"+endday+"'  and UNIT10>0 )");
    		bufCategory.append(SQLADD);
    		bufCategory.append(" group by  qitems.SUPPLY, qitems.GOODSNOS, qitems.GOODSNAME,qitems.P0,qitems.PIC");
    		bufCategory.append(" having sum( qitems.UNIT10)-sum( qitems.UNIT30)<10 and");
    		bufCategory.append(" sum( qitems.UNIT30)>10 and sum( qitems.UNIT10)>10 and");
    		bufCategory.append("  sum( qitems.UNIT30) / sum( qitems.UNIT10)>=0.5 ");
    	    bufCategory.append(" order by qitems.SUPPLY,GOODSNOS, sum( qitems.UNIT30) desc");
    	   // T numbers the rows from 1 in query order and becomes iSort.
    	   int T=0;
    	   cursorGroup = db.rawQuery(bufCategory.toString(), null);
    	   if (cursorGroup.getCount()>0){
    		// A fresh cursor sits before the first row, so moveToNext alone visits each row once.
    		while (cursorGroup.moveToNext()){
            	  RepData data = new RepData(); 
                  data.iPic= cursorGroup.getString(4);
                  // iFormdate is the goods number before the first '-', so GOODSNOS must contain a
                  // '-' here.
                  data.iFormdate = cursorGroup.getString(2).substring(0,cursorGroup.getString(2).indexOf("-")); 
	          data.iGoods= cursorGroup.getString(2);
	          data.iName= cursorGroup.getString(0)+"/"+cursorGroup.getString(1);
	          data.iCountry= cursorGroup.getString(3)+"("+cursorGroup.getString(5)+")"; 
		      data.iNumber= cursorGroup.getString(6)+"/"+cursorGroup.getString(7) ;
		      data.iUnit2= cursorGroup.getString(8);
		      // Reusing bufCategory does not affect the outer cursor, whose query already ran.
		      bufCategory=bufCategory.delete(0, bufCategory.toString().length());
  		      // Whole-history sums for this goods over confirmed, 'O', 'R' and
  		      // checked-but-unconfirmed items.
  		      bufCategory.append("select sum(UNIT10),sum(UNIT30),sum(UNIT40) from qitems where GOODSNOS=?");
  		      bufCategory.append(" and (ISCONFIRM='Y' or (ISCONFIRM='O' or ISCONFIRM='R') or (ISCONFIRM='N' and ISCHECK='Y'))");
  		      Cursor cst = db.rawQuery(bufCategory.toString(), new String[]{String.valueOf(data.iGoods)});
	          if (cst.getCount()>0){
	            cst.moveToFirst();
			  data.iImpo= "總進:" +cst.getInt(0)+"/本進:"+cursorGroup.getInt(9)+"/"+cursorGroup.getDouble(10) ;
		      data.iMoney= "總銷:"+(cst.getInt(1)+cst.getInt(2))+"/本銷:" +cursorGroup.getInt(12)+"/"+cursorGroup.getDouble(11) ;
		      data.iCompany= "尚存:" +(cst.getInt(0)-(cst.getInt(1)+cst.getInt(2)))+"/銷率:";
		      // The rate is added only when incoming is positive, in double math: 40 in and 30 + 2
		      // sold give round(32 / 40 * 100) = 80%.
		      if (cst.getInt(0)>0) data.iCompany+=Math.round(((cst.getDouble(1)+cst.getDouble(2))/cst.getDouble(0))*100)+"%";
			  T=T+1;			  
			  data.iSort=T ; 
	          mAdapter.mList.add(data);
	          TT10=TT10+ cst.getInt(0);
	          TM10=TM10+ cursorGroup.getInt(10);
	          TT30=TT30+ cst.getInt(1)+cst.getInt(2) ;
	          TM30=TM30+ cursorGroup.getInt(11);
	          
	          }else{
				  // Uses the outer row's own period figures and its remaining and rate columns 13
				  // and 14.
				  data.iImpo= "本進:" +cursorGroup.getInt(9)+"/"+cursorGroup.getDouble(10) ;
			      data.iMoney= "本銷:" +cursorGroup.getInt(12)+"/"+cursorGroup.getDouble(11) ;
			      data.iCompany= "尚存:" +cursorGroup.getString(13)+"/銷率:"+cursorGroup.getString(14)+"%" ;	
				  T=T+1;			  
				  data.iSort=T ;
		          mAdapter.mList.add(data);
		          TT10=TT10+ cursorGroup.getInt(9);
		          TM10=TM10-cursorGroup.getInt(10);
		          TT30=TT30+ cursorGroup.getInt(12) ;
		          TM30=TM30-cursorGroup.getInt(11);
	          }
	          cst.close();
	          // Recomputed after each row, so the last row's values cover all rows.
	          StkT=TT10-TT30 ;
        	  StkM=TM10-TM30;
        	  
		}
    	cursorGroup.close();
    	}
    	
	  }
    	((TextView)findViewById(R.id.text_tot)).setText("T:"+StkT);
    	((TextView)findViewById(R.id.text_t10)).setText("T:"+TT10);
    	((TextView)findViewById(R.id.text_t30)).setText("T:"+TT30);
    	// PSWD 0 shows the amounts; otherwise every money label reads "xxxxxx".
    	if (PSWD==0){
    	((TextView)findViewById(R.id.text_mtot)).setText("$:"+StkM);    
    	((TextView)findViewById(R.id.text_r10)).setText("$:"+(TM30-TM10));
    	((TextView)findViewById(R.id.text_m10)).setText("$:"+TM10);
    	((TextView)findViewById(R.id.text_m30)).setText("$:"+TM30);
    	((TextView)findViewById(R.id.text_r30)).setText("$:"+Profit);
    	((TextView)findViewById(R.id.text_rp0)).setText("%:"+Profits);
    	}else{   
        	((TextView)findViewById(R.id.text_mtot)).setText("xxxxxx");
        	((TextView)findViewById(R.id.text_r10)).setText("xxxxxx");
        	((TextView)findViewById(R.id.text_m10)).setText("xxxxxx");
        	((TextView)findViewById(R.id.text_m30)).setText("xxxxxx");
        	((TextView)findViewById(R.id.text_r30)).setText("xxxxxx");
        	((TextView)findViewById(R.id.text_rp0)).setText("xxxxxx");
    	}  
    
    // Only the local paths use db; the worker threads do not touch it.
    db.close();
    }

	/**
	 * Sets all four sort buttons green, then the chosen one yellow; the chosen id comes last so
	 * its color wins.
	 */
	private void resetButton(int idx) {  //sort button
		Button sb = (Button) findViewById(R.id.btn_sort_top1);
		sb.setBackgroundResource(R.drawable.keypad_green);
		sb = (Button) findViewById(R.id.btn_sort_top3);
		sb.setBackgroundResource(R.drawable.keypad_green);
		sb = (Button) findViewById(R.id.btn_sort_top2);
		sb.setBackgroundResource(R.drawable.keypad_green);
		sb = (Button) findViewById(R.id.btn_sort_top4);
		sb.setBackgroundResource(R.drawable.keypad_green);
		sb = (Button) findViewById(idx);
		sb.setBackgroundResource(R.drawable.keypad_yellow);
	}

	/**
	 * Builds the start/end picker view used by the 104 and 105 dialogs.
	 */
	private View makeDateDialog() {
		ScrollView sv = new ScrollView(this);
		LayoutInflater inf = LayoutInflater.from(this);
		View m = inf.inflate(R.layout.search_date, null, false);
		sv.addView(m);
		// Reads year, month and day at fixed offsets 0-4, 5-7 and 8-10, so both dates need a
		// four-digit year and one-character separators.
		mYear1 = Utilis.toInt(mStartDay.substring(0, 4));
		mMonth1 = Utilis.toInt(mStartDay.substring(5, 7));
		mDay1 = Utilis.toInt(mStartDay.substring(8, 10));
		mYear2 = Utilis.toInt(mEndDay.substring(0, 4));
		mMonth2 = Utilis.toInt(mEndDay.substring(5, 7));
		mDay2 = Utilis.toInt(mEndDay.substring(8, 10));
		dp1 = (DatePicker) m.findViewById(R.id.dp1);
		// DatePicker months are 0-based, hence -1 here and +1 in the listener; the listeners keep
		// the fields current so the OK handler reads the last picked values.
		dp1.init(mYear1, mMonth1 - 1, mDay1,
				new DatePicker.OnDateChangedListener() {
					@Override
					public void onDateChanged(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						mYear1 = year;
						mMonth1 = monthOfYear + 1;
						mDay1 = dayOfMonth;
					}
				});
		dp2 = (DatePicker) m.findViewById(R.id.dp2);
		dp2.init(mYear2, mMonth2 - 1, mDay2,
				new DatePicker.OnDateChangedListener() {
					@Override
					public void onDateChanged(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						mYear2 = year;
						mMonth2 = monthOfYear + 1;
						mDay2 = dayOfMonth;
					}
				});
		return sv;
	}

	/**
	 * Serializes the color-by-size grid into detailData.mCountList, sets batch and piece count,
	 * and inserts one qdetail row. It reads ColorSplit, SizeSplit and ColNoSiz, so makeE must have
	 * run for this detailData, and it appends to mCountList, which makeE empties. Two colors and
	 * three sizes with grid [[1,0,2],[0,3,0]] give "1,0,2，0,3,0".
	 */
	private void makeF(SQLiteDatabase db, String mBATCH, int Total) {
		for (int j = 0; j < ColorSplit.length; j++) {    // build count list: sizes by ",", colors by fullwidth comma
			for (int k = 0; k < SizeSplit.length; k++) {
				detailData.mCountList += ColNoSiz[j][k];
				if (k < SizeSplit.length - 1)
					detailData.mCountList += ",";
			}
			if (j < ColorSplit.length - 1)
				detailData.mCountList += "\uff0c";
		}
		// Replaces any batch set by makeD, so rows land in the batch the caller deleted first.
		detailData.batch = mBATCH;
		detailData.nTotalCount = Total;
		db.insert("qdetail", null, makeV(mBATCH));
	}

	/**
	 * Prepares an all-"0" grid sized colors by sizes from detailData; mColorsNo splits on the
	 * fullwidth comma and mSizes on ','. "R，B" and "S,M,L" give a 2 by 3 grid.
	 */
	private void makeE() {

		ColorSplit = detailData.mColorsNo.split("\uff0c");
		SizeSplit = detailData.mSizes.split(",");
		detailData.mCountList = ""; // clear
		ColNoSiz = new String[ColorSplit.length][SizeSplit.length];
		for (int x = 0; x < ColorSplit.length; x++) {
			for (int y = 0; y < SizeSplit.length; y++) {
				ColNoSiz[x][y] = "0";
			}
		}
	}

	/**
	 * Returns the newest qdetail row for the goods or, failing that, an ItemData filled from its
	 * newest qitems row with counters and ids at zero and TR 30. When neither table has the goods,
	 * the ItemData comes back without these fields set.
	 */
	private ItemData makeD(SQLiteDatabase db, String Goods) {

		String SQLdetail = "select * from qdetail where GOODSNO=?"
				+ " order by MID DESC LIMIT 1";
		Cursor csd = db.rawQuery(SQLdetail, new String[] { String.valueOf(Goods) });
		ItemData tData;
		if (csd.getCount() > 0) {
			csd.moveToFirst();
			tData = DBUtil.CItem.parseData(csd, true);
		} else {
			// no detail yet: build one from the latest item record
			tData = new ItemData();
			Cursor td = db.rawQuery("select distinct * from qitems where GOODSNO=?"
					+ " order by CREATEDATETIME DESC LIMIT 1", new String[] { String.valueOf(Goods) });
			if (td.getCount() > 0) {
				td.moveToFirst();
				// This batch is later replaced by makeF's.
				tData.batch = mStartDay.replaceAll("-", "").substring(3)
						+ mEndDay.replaceAll("-", "").substring(3);
				tData.nTR = 30;
				tData.supply = td.getString(td.getColumnIndex("SUPPLY"));
				tData.nCountry = 0;
				tData.sourceNo = td.getString(td.getColumnIndex("SOURCENO"));
				tData.GoodsNo = td.getString(td.getColumnIndex("GOODSNO"));
				tData.nGoodsType = td.getInt(td.getColumnIndex("GOODSTYPE"));
				tData.goodsname = td.getString(td.getColumnIndex("GOODSNAME"));
				// Field and column names differ here: nUnit1 takes EMPID and nUnit2 takes YEAR.
				tData.nUnit1 = td.getString(td.getColumnIndex("EMPID"));
				tData.nUnit2 = td.getString(td.getColumnIndex("YEAR"));
				tData.nUnit = td.getInt(td.getColumnIndex("UNIT"));
				tData.batch = mStartDay.replaceAll("-", "").substring(3)
						+ mEndDay.replaceAll("-", "").substring(3);
				tData.dBill = 0;
				tData.dBillRate = td.getDouble(td.getColumnIndex("RATE"));
				tData.dAddCost = 0;
				tData.dP0 = td.getDouble(td.getColumnIndex("P0"));
				tData.dP1 = td.getDouble(td.getColumnIndex("P1"));
				tData.dP2 = td.getDouble(td.getColumnIndex("P2"));
				tData.dP3 = td.getDouble(td.getColumnIndex("P3"));
				tData.dP4 = td.getDouble(td.getColumnIndex("P4"));
				tData.dP5 = td.getDouble(td.getColumnIndex("P5"));
				tData.nSeason = td.getInt(td.getColumnIndex("SEASON"));
				tData.time = td.getString(td.getColumnIndex("FORMDATE"));
				tData.nState = td.getInt(td.getColumnIndex("STATE"));
				tData.pic1 = td.getString(td.getColumnIndex("PIC"));
				// pic2 is the file name after the last '/', e.g. "a/b/c.jpg" gives "c.jpg".
				tData.pic2 = tData.pic1.substring(tData.pic1.lastIndexOf("/") + 1);
				tData.nQualityID = 0;
				tData.nWashID = 0;
				tData.nTotalCount = 1;
				tData.nAccountId = 0;
				tData.mColors = td.getString(td.getColumnIndex("COLORS"));
				// mColorsNo comes from UNIT2 and is what makeE splits on the fullwidth comma.
				tData.mColorsNo = td.getString(td.getColumnIndex("UNIT2"));
				tData.mCountList = "";
				tData.mSizes = td.getString(td.getColumnIndex("SIZES"));
			}
		}
		return tData;
	}

	/**
	 * Maps detailData onto qdetail columns for one insert.
	 */
	private ContentValues makeV(String mBATCH) {
		ContentValues v = new ContentValues();
		v.put("SUPPLY", detailData.supply);
		v.put("SOURCENO", detailData.sourceNo);
		v.put("GOODSNO", detailData.GoodsNo);
		v.put("GOODSTYPE", detailData.nGoodsType);
		v.put("GOODSNAME", detailData.goodsname);
		v.put("UNIT1", detailData.nUnit1);
		v.put("UNIT2", detailData.nUnit2);
		// BILL takes 10 characters of the system time starting at index 2.
		v.put("BILL", DateUtil.getSystemTime().substring(2, 12));
		v.put("BILLRATE", detailData.dBillRate);
		v.put("ADDCOST", detailData.dAddCost);
		v.put("COUNTRY", detailData.nCountry);
		v.put("BATCH", mBATCH);
		v.put("P0", detailData.dP0);
		v.put("P1", detailData.dP1);
		v.put("P2", detailData.dP2);
		v.put("P3", detailData.dP3);
		v.put("P4", detailData.dP4);
		v.put("P5", detailData.dP5);
		v.put("PS", detailData.mPS);
		v.put("SEASON", detailData.nSeason);
		v.put("STATE", detailData.nState);
		v.put("PIC", detailData.pic1);
		v.put("PICTURE", detailData.pic2);
		v.put("WASH_ID", detailData.nWashID);
		v.put("QUALITY_ID", detailData.nQualityID);
		v.put("ACCOUNT", detailData.nAccountId);
		v.put("CREATEDATETIME", DateUtil.getCurrentDateDb());
		// IMPO stores the piece count set by makeF.
		v.put("IMPO", detailData.nTotalCount);
		v.put("COLOR", detailData.mColors);
		v.put("COLORNO", detailData.mColorsNo);
		// INLIST stores the serialized grid from makeF.
		v.put("INLIST", detailData.mCountList);
		v.put("SIZE", detailData.mSizes);
		// Every row written here has TR 30.
		v.put("TR", 30);
		return v;
	}

	/**
	 * Applies mMode: 101 to 103 set the range and reload at once, 104 and 105 open the date dialog
	 * and reload only on OK, and 108 toggles the department filter and reloads. setCondition runs
	 * at the end in every case, so for 104 and 105 it shows the old range until OK.
	 */
	private void chkMode() {
		switch (mMode) {
		case 101:
			// daily
			mStartDay = mEndDay = DateUtil.getCurrentDate();

			getGroupData(this, mStartDay, mEndDay, null, null);
			mAdapter.notifyDataSetChanged();
			((Button) findViewById(R.id.btn_next_date)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_next_date)).setText("\u4e0b\u4e00\u65e5");
			((Button) findViewById(R.id.btn_prev_date)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_prev_date)).setText("\u4e0a\u4e00\u65e5");
			setTitle(getString(R.string.app_name) + ":[\u6bcf\u65e5]"
					+ mode_E[mGroupMode]);
			break;

		case 102:
			// weekly
			String s = Utilis.getWeekDate();
			// getWeekDate returns "start~end", split into the two days.
			String[] ss = s.split("~");
			getGroupData(this, mStartDay = ss[0], mEndDay = ss[1],
					null, null);
			mAdapter.notifyDataSetChanged();
			((Button) findViewById(R.id.btn_next_date)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_next_date)).setText("\u4e0b\u4e00\u9031");
			((Button) findViewById(R.id.btn_prev_date)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_prev_date)).setText("\u4e0a\u4e00\u9031");
			setTitle(getString(R.string.app_name) + ":[\u6bcf\u9031]"
					+ mode_E[mGroupMode]);
			break;

		case 103:
			// monthly
			s = Utilis.getMonthDate();
			ss = s.split("~");
			getGroupData(this, mStartDay = ss[0], mEndDay = ss[1],
					null, null);
			mAdapter.notifyDataSetChanged();
			((Button) findViewById(R.id.btn_next_date)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_next_date)).setText("\u4e0b\u500b\u6708");
			((Button) findViewById(R.id.btn_prev_date)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_prev_date)).setText("\u4e0a\u500b\u6708");
			setTitle(getString(R.string.app_name) + ":[\u6bcf\u6708]"
					+ mode_E[mGroupMode]);
			break;

		case 104:
			getIntent().getIntExtra("accountid", 0);
			new AlertDialog.Builder(this).setTitle("\u92b7\u8ca8\u55ae \u641c\u5c0b(\u8d77\u59cb\u3001\u7d50\u675f\u65e5\u671f)")
					.setView(makeDateDialog())
					.setPositiveButton(getString(R.string.str_ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									String s = mYear1
											+ "/"
											+ Utilis.formatDate(mMonth1)
											+ "/"
											+ Utilis.formatDate(mDay1);
									String s2 = mYear2
											+ "/"
											+ Utilis.formatDate(mMonth2)
											+ "/"
											+ Utilis.formatDate(mDay2);
									mStartDay = s;
									mEndDay = s2;
									// Outside groupings 3 and 5 and with WeiLa set, a start before
									// mLimitDay moves up to it and the end goes 7 days later.
									if (mGroupMode != 5
											&& mGroupMode != 3
											&& WeiLa != 0) {
										if (DateUtil.compareTime(mStartDay,
												mLimitDay) < 0) {
											mStartDay = mLimitDay;
											mEndDay = DateUtil.addDate(
													mStartDay, 7);
										}
									}
									mTextDuration.setText(getString(R.string.str_duration)
											+ " : " + mStartDay + "~" + mEndDay);
									mTextDuration
											.setText(mStartDay + "~" + mEndDay);
									getGroupData(QRep_01.this, mStartDay, mEndDay,
											null, null);
									mAdapter.notifyDataSetChanged();
									setTitle(getString(R.string.app_name)
											+ ":[\u65e5\u671f\u7bc4\u570d]"
											+ mode_E[mGroupMode]);
								}
							})
					.setNegativeButton(getString(R.string.str_cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).show();
			break;
		case 105:
			new AlertDialog.Builder(this).setTitle("\u9810\u8cfc\u55ae \u641c\u5c0b(\u8d77\u59cb\u3001\u7d50\u675f\u65e5\u671f)")
					.setView(makeDateDialog())
					.setPositiveButton(getString(R.string.str_ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									String s = mYear1
											+ "/"
											+ Utilis.formatDate(mMonth1)
											+ "/"
											+ Utilis.formatDate(mDay1);
									String s2 = mYear2
											+ "/"
											+ Utilis.formatDate(mMonth2)
											+ "/"
											+ Utilis.formatDate(mDay2);
									mStartDay = s;
									mEndDay = s2;
									mTextDuration.setText(getString(R.string.str_duration)
											+ " : " + mStartDay + "~" + mEndDay);
									setTitle(getString(R.string.app_name)
											+ ":[\u65e5\u671f\u7bc4\u570d]"
											+ mode_E[mGroupMode]);
									getGroupData(QRep_01.this, mStartDay, mEndDay,
											null, null);
									mAdapter.notifyDataSetChanged();
								}
							})
					.setNegativeButton(getString(R.string.str_cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).show();
			break;

		case 108:
			// toggle the department filter
			if (SQLADD.length() <= 0) {
				// Single quotes in the department are doubled so the SQL literal stays whole, e.g.
				// O'K becomes 'O''K'.
				SQLADD = " and DEPTNO='" + String.valueOf(deptStr[0]).replace("'", "''") + "' ";

			} else
				SQLADD = "";
			getGroupData(this, mStartDay, mEndDay, null,
					null);

			mAdapter.notifyDataSetChanged();

			break;
		}
		// Refreshes range text, title and the btn_btn4 label from the new state.
		setCondition();
	}

	/**
	 * Builds a report grid for one goods number: a header row, then one row per color, with incoming,
	 * sold and stock columns for each size.
	 *
	 * Runs only when the size, color-number and color-name lists are all non-empty; otherwise the
	 * current layout is left untouched.
	 */
	private void makeTable(String GoodsNo, String mColorNum, String mColorName, String mCoSize)
	{
		if(mCoSize != null && mCoSize.length() > 0 && mColorNum != null && mColorNum.length() > 0 && mColorName != null && mColorName.length() > 0)
		{
			mArrayColorNumber.clear();
			mArrayColorNumber.removeAll(mArrayColorNumber);
			mArrayColorName.clear();
			mArrayColorName.removeAll(mArrayColorName);
			// 顏色(號碼 & 名稱)
			String[] ColorNum = mColorNum.split("，");
			String[] ColorName = mColorName.split("，");
			String[] Size = mCoSize.split(",");
			
			double mInCount [] = new double[Size.length*(ColorNum.length)];
			
			for(int i = 0; i < ColorNum.length; i ++)
			{
				mArrayColorNumber.add(ColorNum[i]);
			}
			ColorName = mColorName.split("，");
			for(int i = 0; i < ColorName.length; i ++)
			{
				mArrayColorName.add(ColorName[i]);
			}
			// Clear
			mLayoutRoot.removeAllViews();
			mSizeLink.clear();
			mCountRow.clear();
			mCountCell.clear();
			//
			mSizeLink.add("代碼");
			mSizeLink.add("顏色");
			//
			String[] mCountList = new String[Size.length*3*(ColorNum.length)];
			String mInCountList [] = new String[Size.length*(ColorNum.length)];
			for(int j = 0; j < Size.length*3*(ColorNum.length); j ++)
			{
				mCountList[j] = "0";
			}
			for(int j = 0; j < Size.length*(ColorNum.length); j ++)
			{
				mInCountList[j] = "";
			}
			for(int i = 0; i < Size.length; i ++)
			{
				mSizeLink.add(Size[i] + "進");
				mSizeLink.add(Size[i] + "銷(訂)");
				mSizeLink.add(Size[i] + "存");
			}
			// Row 0 is the header and rows 1.. are one per color with base j * 100. Column 0 takes
			// the color number and every other column the color name; columns from 2 on are
			// overwritten with counts below.
			for(int j = 0; j <= mArrayColorName.size(); j ++)
			{
				mCountRow.put(j, (j*100));
				for(int k = 0; k < mSizeLink.size(); k ++)
				{
					if(j == 0)
					{
						mCountCell.put(k, mSizeLink.get(k));
					}
					else
					{
						if(k == 0)
						{
							mCountCell.put((j*100+k), mArrayColorNumber.get((j-1)));
						}
						else
						{
							mCountCell.put((j*100+k), mArrayColorName.get((j-1)));
						}
					}
				}
			}
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try
			{
				db = Utilis.getDB(this);
				StringBuffer mySql = new StringBuffer();
				mySql.delete(0 , mySql.toString().length());
				// nPart 0: one row per color and size with kinds 10, 20, 30 and 40 summed
				// together.
				if(nPart == 0)
				{
					mySql.append("select GOODSNO,COLOR,SIZE,");
					mySql.append("sum(UNIT10) as SUM10,sum(UNIT20) as SUM20,sum(UNIT30) as SUM30,sum(UNIT40) as SUM40,sum(UNIT) as SUM1");
					mySql.append(" from qitems").append(" where GOODSNO=? and (QKIND ='10' or QKIND ='20' or QKIND ='30' or QKIND ='40')");
					mySql.append(" group by GOODSNO,COLOR,SIZE");
					cursor = db.rawQuery(mySql.toString(), new String[] { String.valueOf(GoodsNo) });
					if(cursor.getCount() > 0)
					{
						cursor.moveToFirst();
						for(int t = 0; t < cursor.getCount(); t ++)
						{
							String mTempCol = cursor.getString(cursor.getColumnIndex("COLOR"));
							String mTempSize = cursor.getString(cursor.getColumnIndex("SIZE"));
							for(int i = 0; i < ColorNum.length; i ++)
							{
								// 符合顏色
								if(mTempCol.equalsIgnoreCase(ColorNum[i]))
								{
									for(int j = 0; j < Size.length; j ++)
									{
										// Cells sit at (color * sizes + size) * 3 plus 0, 1 or 2;
										// with 2 sizes, color 1 size 0 uses 6, 7 and 8. SUM10 20,
										// SUM20 2, SUM30 5, SUM40 1 and SUM1 3 give "20", "3(3)"
										// and 20 - 8 = 12.
										if(mTempSize.equalsIgnoreCase(Size[j]))
										{
											// 進:SUM10
											mCountList[(i*Size.length*3+j*3)] = "" + Math.round(cursor.getInt(cursor.getColumnIndex("SUM10")));
											// 銷:SUM30 + SUM40 - SUM1, 括號內為SUM1
											mCountList[(i*Size.length*3+j*3+1)] = Math.round(cursor.getInt(cursor.getColumnIndex("SUM30")) + cursor.getInt(cursor.getColumnIndex("SUM40")) - cursor.getInt(cursor.getColumnIndex("SUM1"))) + "(" + cursor.getInt(cursor.getColumnIndex("SUM1")) + ")";
											// 結=進-銷(總)
											mCountList[(i*Size.length*3+j*3+2)] = "" + (Math.round(cursor.getInt(cursor.getColumnIndex("SUM10")) - (cursor.getInt(cursor.getColumnIndex("SUM20")) + cursor.getInt(cursor.getColumnIndex("SUM30")) + cursor.getInt(cursor.getColumnIndex("SUM40")))));
										}
									}
								}
							}
							cursor.moveToNext();
						}
					}
				}
				else
				{
					// nPart 1: rows also split by USER and QKIND, so each cell accumulates over
					// several rows.
					mySql.append("select GOODSNO,COLOR,SIZE,USER,QKIND,");
					mySql.append("sum(UNIT20) as SUM20,sum(UNIT30) as SUM30,sum(UNIT40) as SUM40,sum(UNIT) as SUM1");
					mySql.append(" from qitems").append(" where GOODSNO=?");
					mySql.append(" group by GOODSNO,COLOR,SIZE,USER,QKIND");
					cursor = db.rawQuery(mySql.toString(), new String[] { String.valueOf(GoodsNo) });
					if(cursor.getCount() > 0)
					{
						cursor.moveToFirst();
						for(int t = 0; t < cursor.getCount(); t ++)
						{
							String mTempCol = cursor.getString(cursor.getColumnIndex("COLOR"));
							String mTempSize = cursor.getString(cursor.getColumnIndex("SIZE"));
							for(int i = 0; i < ColorNum.length; i ++)
							{
								// 顏色
								if(mTempCol.equalsIgnoreCase(ColorNum[i]))
								{
									for(int j = 0; j < Size.length; j ++)
									{
										if(mTempSize.equalsIgnoreCase(Size[j]))
										{
											// QKIND=20, 或同部門的QKIND=21: 進貨與結存加上SUM20
											if(cursor.getString(4).equalsIgnoreCase("20") || (cursor.getString(3).equalsIgnoreCase(mDept) && cursor.getString(4).equalsIgnoreCase("21")))
											{
												mCountList[(i*Size.length*3+j*3)] = "" + (Utilis.toInt(mCountList[(i*Size.length*3+j*3)]) + Math.round(cursor.getInt(cursor.getColumnIndex("SUM20"))));
												mCountList[(i*Size.length*3+j*3+2)] = "" + (Utilis.toInt(mCountList[(i*Size.length*3+j*3+2)]) + Math.round(cursor.getInt(cursor.getColumnIndex("SUM20"))));
											}
											// 別人的QKIND=21: 進貨與結存扣除SUM20
											else if(cursor.getString(4).equalsIgnoreCase("21") && !cursor.getString(3).equalsIgnoreCase(mDept))
											{
												mCountList[(i*Size.length*3+j*3)] = "" + (Utilis.toInt(mCountList[(i*Size.length*3+j*3)]) - Math.round(cursor.getInt(cursor.getColumnIndex("SUM20"))));
												mCountList[(i*Size.length*3+j*3+2)] = "" + (Utilis.toInt(mCountList[(i*Size.length*3+j*3+2)]) - Math.round(cursor.getInt(cursor.getColumnIndex("SUM20"))));
											}
											// 其他情況: 更新銷售與結存
											else
											{
												int mPreSale = 0, mNowSale = 0, mResult = 0, mSpecialSale = 0;
												// Inside this branch nPart is 1, so only kinds 31
												// and 41 set mPreSale; other kinds still reach the
												// sold and stock updates with mPreSale 0.
												if(nPart == 0 && (cursor.getString(4).equalsIgnoreCase("30") || cursor.getString(4).equalsIgnoreCase("40")))
												{
													mPreSale = (cursor.getInt(cursor.getColumnIndex("SUM30")) + cursor.getInt(cursor.getColumnIndex("SUM40")));
												}
												else if(nPart == 1 && (cursor.getString(4).equalsIgnoreCase("31") || cursor.getString(4).equalsIgnoreCase("41")))
												{
													mPreSale = (cursor.getInt(cursor.getColumnIndex("SUM30")) + cursor.getInt(cursor.getColumnIndex("SUM40")));
												}
												// The sold cell holds "a(b)": a new row turns it
												// into "a + mPreSale(b + mNowSale)". While the cell
												// is still the initial "0", mSpecialSale stays 0 and
												// the cell becomes mPreSale followed by "(0)".
												mNowSale = (cursor.getInt(cursor.getColumnIndex("SUM1")));
												// 結存扣除銷售
												mCountList[(i*Size.length*3+j*3+2)] = "" + (Utilis.toInt(mCountList[(i*Size.length*3+j*3+2)]) - mPreSale);
												// 原有銷售數字
												if(mCountList[(i*Size.length*3+j*3+1)].indexOf("(") > -1)
												{
													// 括號內數量
													mSpecialSale = mNowSale + Utilis.toInt(mCountList[(i*Size.length*3+j*3+1)].substring((mCountList[(i*Size.length*3+j*3+1)].indexOf("(") + 1), mCountList[(i*Size.length*3+j*3+1)].indexOf(")")));
													try
													{
														// 括號前數量
														mResult = mPreSale + Utilis.toInt(mCountList[(i*Size.length*3+j*3+1)].substring(0, mCountList[(i*Size.length*3+j*3+1)].indexOf("(")));
													}
													catch(Exception ee)
													{
														ee.printStackTrace();
													}
												}
												else
												{
													mResult = mPreSale + Utilis.toInt(mCountList[(i*Size.length*3+j*3+1)]);
												}
												// 本次銷售數字
												mCountList[(i*Size.length*3+j*3+1)] = mResult + "(" + mSpecialSale + ")";
											}
										}
									}
								}
							}
							cursor.moveToNext();
						}
					}
				}
				db.close();
				cursor.close();
				// 將異動數量放置cell
				StringBuffer mCountList2 = new StringBuffer(), mInCountList2 = new StringBuffer();
				// Rebuilds the counts as one string per color, ',' between cells and the fullwidth
				// comma between colors, then splits it back per color.
				for(int i = 0; i < ColorNum.length; i ++)
				{
					for(int j = 0; j < Size.length; j ++)
					{
						// 進貨(異動量)
						mInCountList2.append("" + Math.round(mInCount[(i*Size.length+j)]));
						// 進貨
						mCountList2.append(mCountList[(i*Size.length*3+j*3)]).append(",");
						// 銷售
						mCountList2.append(mCountList[(i*Size.length*3+j*3+1)]).append(",");
						// 結存(總數)
						mCountList2.append(mCountList[(i*Size.length*3+j*3+2)]);
						if(j < (Size.length - 1))
						{
							mCountList2.append(",");
							// 進貨(異動量)
							mInCountList2.append(",");
						}
					}
					if(i < (ColorNum.length - 1))
					{
						// 顏色
						mCountList2.append("，");
						// 進貨(異動量)
						mInCountList2.append("，");
					}
				}
				String[] mCountList1 = mCountList2.toString().split("，");
				// Rows start at 1 to skip the header; row i's values fill keys base + 2 onward, so
				// with base 100 the first value lands at 102.
				for(int i = 1; i < mCountRow.size(); i ++)
				{
					int counter = 0;
					String[] mCell = ((String)mCountList1[(i-1)]).split(",");
					int mPos = (mCountRow.get(i)).intValue();
					// 略過前項
					for(int j = 2; j < mSizeLink.size(); j ++)
					{
						if(counter < mCell.length)
						{
							// 放數值(i=列, j=位置)
							mCountCell.put((mPos+j), mCell[counter]);
						}
						counter ++;
					}
				}
			}
			catch (Exception exc)
			{
				exc.printStackTrace();
			}
			
			// One cell layout per row, though only row 0's is used for drawing.
			ArrayList<TableAdapter.TableRow> rows = new ArrayList<TableAdapter.TableRow>();
			rows.removeAll(rows);
			for(int row = 0; row <= mArrayColorName.size(); row++)
			{
				TableAdapter.TableCell[] cells = new TableAdapter.TableCell[mSizeLink.size()];
				for(int cell = 0; cell < cells.length; cell++)
				{
					// The code and color columns are narrower: on 720 pixels with tabless 9 they
					// are 720 / 10 - 8 = 64 wide against 72.
					if(cell <= 1)
						cells[cell] = new TableAdapter.TableCell(((Wwidth/(tabless+1))-8), tableHeight, 0);
					else
						cells[cell] = new TableAdapter.TableCell(((Wwidth/tabless)-8), tableHeight, 0);
				}
				rows.add(new TableAdapter.TableRow(cells));
			}
			TableAdapter.TableRow tableRow1 = rows.get(0);
			for(int rowCnt = 0; rowCnt <= mArrayColorName.size(); rowCnt ++)
			{
				// imode 0 colors the first column by color number.
				TableRowView viewRow = new TableRowView(this, tableRow1, 0, rowCnt);
				mLayoutRoot.addView(viewRow);
			}
		}
	}

	/**
	 * Builds the per-department grid for one goods number. Online with off_line 1 it posts goods
	 * and part to qmtrio.php and mHandlerQm draws the reply; otherwise it sums four local queries
	 * into Otott and draws deptN + 2 rows.
	 */
	private void DisplayPart0(String GoodsNo,int qmtrio){
      if(Utilis.haveInternet(this) && off_line==1) {
    	  StringBuffer bfstr = new StringBuffer();
    	  StringBuffer bfstrF = new StringBuffer();
    	  // Values and their names are built in parallel and split on ';'.
    	  bfstr.append(Utilis.getIni(this, "SYS", "IMPORT", 2)).append(";");
    	  bfstrF.append("UID").append(";");
    	  bfstr.append(GoodsNo).append(";");
    	  bfstrF.append("GOODSNO").append(";");
    	  bfstr.append(deptStr[5]).append(";");
    	  bfstrF.append("PARTNO").append(";");
    	  bfstr.append(deptStr[6]);
    	  bfstrF.append("PARTNA");
    	  String[] fields = bfstr.toString().split(";");
    	  String[] fieldFs = bfstrF.toString().split(";");
    	  
    	  myDialog = ProgressDialog.show(this, "資料處理中.....", "請稍候.............", true);
          	new Thread() {
    			public void run() {
    				try {
    					StringBuffer bfstr = new StringBuffer();
    					bfstr.append("http://");
    					bfstr.append(Utilis.getIni(QRep_01.this, "SYS", "IMPORT", 1)).append(File.separator);
    					bfstr.append(Utilis.getIni(QRep_01.this, "SYS", "IMPORT", 2)).append(File.separator);
    					bfstr.append("qmtrio.php");// ip+directory+php
    					String uriAPI = bfstr.toString(); 
    					HttpPostHelper httpHelper =  new HttpPostHelper();
        			 	final String strResult = httpHelper.post(uriAPI,fieldFs,fields);
        			 	mHandlerQm.obtainMessage(1, strResult).sendToTarget();
            		} catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                    	//關閉ProgressDialog
                    	myDialog.dismiss();
                    }
                }
            }.start();
      }	else {	    	  
	    SQLiteDatabase db = Utilis.getDB(this);
        //----序列尺寸 ---- 
    	StringBuffer mySqlBuf = new StringBuffer();
        Cursor cs;
        // The suffix after the first '-' is dropped, as in the item click.
        if (GoodsNo.indexOf("-")>0) GoodsNo=GoodsNo.substring(0,GoodsNo.indexOf("-"));      	
    	// One entry per color, size and unit combination with its confirmed UNIT10 total; row 0 of
    	// Otott starts from these.
    	mySqlBuf.append("select COLOR,SIZE,UNIT1,sum(UNIT10)");
    	mySqlBuf.append(" from qitems where GOODSNO=? and ISCONFIRM='Y'");
   		mySqlBuf.append(" group by COLOR,SIZE,UNIT1");
        cs = db.rawQuery(mySqlBuf.toString(), new String[] {GoodsNo});
		if (cs.getCount() > 0) {
        	// ColNoSizN becomes the combination count and each ColNoSiz row holds color, unit and
        	// size in that order.
        	ColNoSizN = cs.getCount();
			ColNoSiz = new String[ColNoSizN][3];
            // Per department, combination x uses columns 3x to 3x + 2 for in, sold and remaining,
            // and the same three plus 3 * ColNoSizN for the bracketed figures; with 4 combinations
            // x = 2 uses 6-8 and 18-20.
            Otott = new int[deptN+1][6*ColNoSizN];
            for (int x=0;x<deptN+1;x++) { // depts
	        	for (int x1=0;x1<6*ColNoSizN;x1++){
	        		Otott[x][x1]=0;	
	        	}	
            }	
		    cs.moveToFirst();
		    for (int x=0;x<ColNoSizN;x++){
			     ColNoSiz[x][0]=cs.getString(0);
			     ColNoSiz[x][1]=cs.getString(2);		     
			     ColNoSiz[x][2]=cs.getString(1);
			     Otott[0][0+(x*3)]=cs.getInt(3);
			     // Row 0's remaining and bracketed remaining start equal to the incoming total.
			     Otott[0][2+(x*3)]+=cs.getInt(3);
			     Otott[0][2+(ColNoSizN*3)+(x*3)]+=cs.getInt(3);			     
			     cs.moveToNext();
	      }
        }
        //---- 預定歸屬用戶----
        mySqlBuf.delete(0,mySqlBuf.toString().length());
    	// UNIT20 by user: this part's own rows add to bracketed incoming and lower both remaining
    	// figures; other departments' rows raise incoming and both remaining figures.
    	mySqlBuf.append("select USER,COLOR,SIZE,sum(UNIT20)");
    	mySqlBuf.append(" from qitems where GOODSNO=? and ISCONFIRM='Y'");
   		mySqlBuf.append(" group by USER,COLOR,SIZE");
        cs = db.rawQuery(mySqlBuf.toString(), new String[] {GoodsNo});
		if (cs.getCount() > 0) {
		    cs.moveToFirst();
		    for (int x=0;x<cs.getCount();x++){
		    	for (int xi=0;xi<deptN;xi++) {
		    		if (cs.getString(0).equalsIgnoreCase(DepNo[xi])) {
		    			for (int xj=0;xj<ColNoSizN;xj++) {
					    	if (cs.getString(1).equalsIgnoreCase(ColNoSiz[xj][0]) && cs.getString(2).equalsIgnoreCase(ColNoSiz[xj][2])) {
					    		if (cs.getString(0).equalsIgnoreCase(deptStr[5])) {
					    			Otott[xi][0+(ColNoSizN*3)+(xj*3)]+=cs.getInt(3);
							        Otott[xi][2+(xj*3)]-=cs.getInt(3);
							        Otott[xi][2+(ColNoSizN*3)+(xj*3)]-=cs.getInt(3);
					    		} else {
					    			Otott[xi][0+(xj*3)]+=cs.getInt(3);
							        Otott[xi][2+(xj*3)]+=cs.getInt(3);
							        Otott[xi][2+(ColNoSizN*3)+(xj*3)]+=cs.getInt(3);
					    		}
							}
			    		}
		    		}
		    	}
			    cs.moveToNext();
		      }
		}	
		//---- 銷售訂貨----
        mySqlBuf.delete(0,mySqlBuf.toString().length());
    	// Per department: UNIT20 adds to bracketed incoming, UNIT30 and UNIT40 to sold and UNIT to
    	// bracketed sold; remaining loses UNIT20, UNIT30 and UNIT40, and bracketed remaining loses
    	// those and UNIT.
    	mySqlBuf.append("select DEPTNO,COLOR,SIZE,sum(UNIT20),sum(UNIT30),sum(UNIT40),sum(UNIT)");
    	mySqlBuf.append(" from qitems where GOODSNO=? and (ISCONFIRM='Y' or (ISCONFIRM<>'Y' and ISCHECK<>'Y'))");
   		mySqlBuf.append(" group by DEPTNO,COLOR,SIZE");
        cs = db.rawQuery(mySqlBuf.toString(), new String[] {GoodsNo});
		if (cs.getCount() > 0) {
		    cs.moveToFirst();
		    for (int x=0;x<cs.getCount();x++){ 
		    	for (int xi=0;xi<deptN;xi++) {
		    		if (cs.getString(0).equalsIgnoreCase(DepNo[xi])) {
		    			for (int xj=0;xj<ColNoSizN;xj++) {
					    	if (cs.getString(1).equalsIgnoreCase(ColNoSiz[xj][0]) && cs.getString(2).equalsIgnoreCase(ColNoSiz[xj][2])) {
					    		Otott[xi][0+(ColNoSizN*3)+(xj*3)]+=cs.getInt(3);
					    		Otott[xi][1+(xj*3)]+=cs.getInt(4);
					    		Otott[xi][1+(xj*3)]+=cs.getInt(5);
					    		Otott[xi][1+(ColNoSizN*3)+(xj*3)]+=cs.getInt(6);
					    		Otott[xi][2+(xj*3)]-=cs.getInt(3);
					    		Otott[xi][2+(xj*3)]-=cs.getInt(4);
					    		Otott[xi][2+(xj*3)]-=cs.getInt(5);
					    		Otott[xi][2+(ColNoSizN*3)+(xj*3)]-=cs.getInt(3);
					    		Otott[xi][2+(ColNoSizN*3)+(xj*3)]-=cs.getInt(4);
					    		Otott[xi][2+(ColNoSizN*3)+(xj*3)]-=cs.getInt(5);
					    		Otott[xi][2+(ColNoSizN*3)+(xj*3)]-=cs.getInt(6);
							}
			    		}
		    		}
		    	}
			    cs.moveToNext();
		      }
		}	
		//---領貨待核准 ---	    	
		mySqlBuf.delete(0,mySqlBuf.toString().length());
    	// Checked but unconfirmed rows: UNIT30 + UNIT40 go to bracketed sold and come off
    	// bracketed remaining.
    	mySqlBuf.append("select DEPTNO,COLOR,SIZE,sum(UNIT30),sum(UNIT40)");
    	mySqlBuf.append(" from qitems where GOODSNO=? and ISCONFIRM<>'Y' and ISCHECK='Y'");
   		mySqlBuf.append(" group by DEPTNO,COLOR,SIZE");
        cs = db.rawQuery(mySqlBuf.toString(), new String[] {GoodsNo});
		if (cs.getCount() > 0) {
		    cs.moveToFirst();
		    for (int x=0;x<cs.getCount();x++){ 
		    	for (int xi=0;xi<deptN;xi++) {
		    		if (cs.getString(0).equalsIgnoreCase(DepNo[xi])) {
		    			for (int xj=0;xj<ColNoSizN;xj++) {  
					    	if (cs.getString(1).equalsIgnoreCase(ColNoSiz[xj][0]) && cs.getString(2).equalsIgnoreCase(ColNoSiz[xj][2])) {
					    		Otott[xi][1+(ColNoSizN*3)+(xj*3)]+=(cs.getInt(3)+cs.getInt(4));					    		
					    		Otott[xi][2+(ColNoSizN*3)+(xj*3)]-=cs.getInt(3);
					    		Otott[xi][2+(ColNoSizN*3)+(xj*3)]-=cs.getInt(4);
							}
			    		}
		    		}
		    	}
			    cs.moveToNext();
		   }
	    }
        db.close();
        
        //-----設定顏色寬度 與 尺寸 ----    
        mLayoutRoot.removeAllViews();
        mSizeLink.clear();
        mSizeLink1.clear();
    	mCountRow.clear();
    	mCountCell.clear(); 
        // The header row holds two label cells then each combination's color, unit and size; row 1
        // holds the column labels from mSizeLink1.
        mSizeLink.add("顏色");
        mSizeLink.add("尺寸");
        mSizeLink1.add("NO");
        mSizeLink1.add("門市");
	    for (int x=0;x<ColNoSizN;x++) {
	    	mSizeLink1.add("進/出");
	    	mSizeLink1.add("銷/(訂)");
	    	mSizeLink1.add("實(存)");
	    	for (int x1=0;x1<3;x1++) {
	    		mSizeLink.add(ColNoSiz[x][x1]);
	    	}
	    }
	   
	    // Rows 2 onward are departments DepNo[0..deptN-1], each with base key row * 200.
	    for (int signCount = 0; signCount <= deptN+1; signCount++) {
	    	mCountRow.put(signCount, signCount * 200);
            for (int signRow = 0; signRow < mSizeLink.size(); signRow++) {
                if (signCount == 0) {
               		mCountCell.put(signRow, mSizeLink.get(signRow));
            	} else {
            		if (signCount == 1) {
            			mCountCell.put(signCount * 200 + signRow,mSizeLink1.get(signRow));
               	    } else {
                		if (signRow==0) {
                	   		mCountCell.put(signCount * 200 + signRow,DepNo[signCount-2]);
            			} else {
                			if (signRow==1) {
                				mCountCell.put(signCount * 200 + signRow,DepNa[signCount-2]);
                			} else {
                    			// Each cell shows the plain figure with its bracketed partner,
                    			// since mSizeLink.size() - 2 equals 3 * ColNoSizN; with 2
                    			// combinations column 3 shows Otott[d][1] and Otott[d][7].
                    			mCountCell.put(signCount * 200 + signRow,Otott[signCount-2][signRow-2]+"("+Otott[signCount-2][mSizeLink.size()-2+signRow-2]+")");
                			}
            			}
                	}
               	}
        	}
    	}
        
	    if(mCountCell.size() > 0){
        
        final ArrayList<TableAdapter.TableRow> table = new ArrayList<TableAdapter.TableRow>();
		table.removeAll(table);
		// Every row gets ColNoSizN * 3 + 2 cells of equal width.
		for (int col = 0; col <= deptN+1; col++) {
			TableAdapter.TableCell[] tempCell = new TableAdapter.TableCell[ColNoSizN*3+2];
			for (int signCell = 0; signCell < tempCell.length; signCell++) {
				int cellWidth = Wwidth/tabless-8;
    			int cellHeight = tableHeight;
    			int startLeft = 0;
    			tempCell[signCell] = new TableAdapter.TableCell(cellWidth, cellHeight,startLeft);
			}
			table.add(new TableAdapter.TableRow(tempCell));
        }
		TableAdapter.TableRow tableRow = table.get(0);
	    for (int signRow = 0; signRow <= deptN+1; signRow++) {
    			// imode 1 selects the department-grid header coloring.
    			TableRowView row_old=new TableRowView(this, tableRow, 1,signRow);		
    			mLayoutRoot.addView(row_old);
	    }
	    } 	  
	}  
  }

  /**
   * Looks up the text for a color number in qc_color; with no match the fixed default name is
   * returned. Opens and closes its own database on each call.
   */
  private String ColorGetName(Context con,String key){
	String ColorName="混色"; 
    SQLiteDatabase db = Utilis.getDB(con);
	StringBuffer mySqlBuf = new StringBuffer();
	mySqlBuf.append("select distinct NO,TXT from qc_color where NO=?");
	Cursor cs = db.rawQuery(mySqlBuf.toString(), new String[] {key});
	if (cs.getCount() > 0) {			   
	    	cs.moveToFirst();
	    	ColorName=cs.getString(1);
	}	
	db.close();
	cs.close();
	return ColorName;
  }

  /**
   * Opens the CodeList picker for a result; onActivityResult handles request 1001.
   */
  private void selectCountry () {
		Intent intent=new Intent();
		intent.setClass(this, CodeList.class);
		intent.putExtra("code_mode", 0);
		intent.putExtra("edit_mode", 1);
		startActivityForResult(intent, 1001);	
  }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(Menu.NONE, Menu.FIRST + 0, 0, "總倉(含門市)");
		menu.add(Menu.NONE, Menu.FIRST + 1, 1, "總倉(不含門市)");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		// The first item clears the filter, the second limits to this department's DEPTNO; either
		// way title and list are refreshed.
		switch (item.getItemId()) {
		case Menu.FIRST + 0:
            SQLADD = "";
			break;
		case Menu.FIRST + 1:
				SQLADD = " and DEPTNO='"+deptStr[0]+"' ";
			break;
		}
		this.setCondition();	
		this.getGroupData(this, mStartDay, mEndDay,null,null);
		mAdapter.notifyDataSetChanged();
		return true;
	}

	//=========================================================================
	//List 用

	   private class ReportAdapter extends BaseAdapter {
	       /**
	        * Filled and sorted directly by the outer class; callers must call notifyDataSetChanged
	        * after changing it.
	        */
	       public LinkedList<RepData> mList = new LinkedList<RepData>();
	       private LayoutInflater mInflater;

	  	   public ReportAdapter(Context context) {
	          mInflater = LayoutInflater.from(context);
	       }
	  	   public RepData getData(int Position){
	  		   return mList.get(Position);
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
	           // Every row reports id 0; nothing here reads item ids.
	           return 0;
	       }
	    

	       @Override
	       public View getView(int position, View convertView, ViewGroup parent) {
	           ViewHolder holder;
	           // A recycled row view keeps its ViewHolder in its tag, so the findViewById calls
	           // run only when a view is first inflated.
	           if (convertView == null) {
	               convertView = mInflater.inflate(R.layout.list_posh, null);
	            
	               holder = new ViewHolder();
	               //項目夾件設定
	               holder.imageItem = (ImageView) convertView.findViewById(R.id.img_ppic);
	               holder.textGoodsNo = (TextView) convertView.findViewById(R.id.text_pgoodsno);
	               holder.textImpo= (TextView) convertView.findViewById(R.id.text_pimpo);
	               holder.textName = (TextView) convertView.findViewById(R.id.text_pname);
	               holder.textMoney = (TextView) convertView.findViewById(R.id.text_pmoney);
	               holder.textNumber = (TextView) convertView.findViewById(R.id.text_pnumber);
	               holder.textCountry = (TextView) convertView.findViewById(R.id.text_pcountry);
	               holder.textCompany = (TextView) convertView.findViewById(R.id.text_pcompany);
	            
	               convertView.setTag(holder);
	           } else {
	               holder = (ViewHolder) convertView.getTag();
	           }
	      
	           DecimalFormat df=new DecimalFormat("0.00");
	           //內容用
	           RepData uData = mList.get(position);
	           // Loads the picture limited to 80 by 80 each time a row is bound.
	           holder.imageItem.setImageBitmap(Utilis.getLimitBitmap(uData.iPic,80,80));
	           holder.textGoodsNo.setText(uData.iGoods);
	           holder.textName.setText(uData.iName);
	           holder.textCountry.setText(uData.iCountry);
	           holder.textCompany.setText(uData.iCompany);
	           holder.textMoney.setText(uData.iMoney);
	           holder.textNumber.setText(uData.iNumber);
	           holder.textImpo.setText(uData.iImpo);

	           return convertView;
	       }

	       private class ViewHolder {
	    	   ImageView imageItem;
	    	   TextView textGoodsNo;
	    	   TextView textImpo;
	           TextView textName;
	           TextView textMoney;
	           TextView textNumber;
	           TextView textCountry;
	           TextView textCompany;
	       }
	   }

	//=========================================================================

    public class TableRowView extends LinearLayout {
        /**
         * Draws one grid row as a strip of single-line TextViews sized by the row's cells; text
         * comes from mCountRow and mCountCell for this position, and imode picks the header
         * coloring, 0 for makeTable and 1 for the department grids.
         */
        public TableRowView(Context context, TableAdapter.TableRow tableRow , int imode , int position) {
            super(context);

            setOrientation(LinearLayout.HORIZONTAL);

            for (int i=0; i < tableRow.getSize(); i++) {
                TableAdapter.TableCell tableCell = tableRow.getCellValue(i);
                
                LayoutParams layoutParams = new LayoutParams(tableCell.width, tableCell.height);
                // One-pixel right and bottom margins let the black row background show through as
                // grid lines.
                layoutParams.setMargins(0, 0, 1, 1);
             
                TextView textCell = new TextView(context);
                
                textCell.setLines(1);
                textCell.setGravity(Gravity.CENTER);
                textCell.setBackgroundColor(Color.WHITE);
                
                // Cells missing from the model, or a row with no base key, show "X".
                if( mCountRow.containsKey(position))
                {
                	int key = mCountRow.get(position);
                   	if( mCountCell.containsKey(key+i))
                   	{
                   		
                   		textCell.setText(String.valueOf(mCountCell.get(key+i)) );
                   	}
                   	else
                   	{
                        textCell.setText("X"); //default
                   	}
                }
                else
                {
                	textCell.setText("X"); //default
                }
                
                // The view id follows the same position * 200 + column numbering as the department
                // grid keys.
                textCell.setId(position*200+i);
                textCell.setTextColor(Color.BLACK);

              //背景設定
                if(position>=1 && i>=2)  //品名用
                {
                	// Value columns cycle in threes: column 2 gives (2 + 2) % 3 = 1, yellow;
                	// column 3 green; column 4 blue; and so on.
                	if( (i+2)%3 == 1 ){
    					textCell.setBackgroundResource(R.drawable.keypad_yellow); }
    				else if( (i+2)%3 == 2 ){
    					textCell.setBackgroundResource(R.drawable.keypad_green); }
    				else if( (i+2)%3 == 0){
    					textCell.setBackgroundResource(R.drawable.keypad_blue2); }

                }
                else if(position>0 && i==0 && imode == 0 )  //業者用
                {
                	// The lookup text split on ';' must have a third part, parsed as the color
                	// value.
                	String colorN =  DBUtil.ColorGetTxt(QRep_01.this, textCell.getText().toString() );
                	String[] colors = colorN.split(";");
                	textCell.setBackgroundColor( Utilis.toInt(colors[2]) );
                }
                else if(position == 0 && imode == 1 && i>1)     //S則部份
                {
                	String colorN =  DBUtil.ColorGetTxt(QRep_01.this, textCell.getText().toString() );
                	String[] colors = colorN.split(";");
                	
                	if( (i+1)%3 == 0 ){
	                    //品名與單位(全部標題)
	                    String tmpStr = textCell.getText().toString();
	                    colorN =  DBUtil.ColorGetTxt(QRep_01.this, textCell.getText().toString() );
	                    colors = colorN.split(";"); }
	                
                	//合計
                	if( (i+1)%3 == 2){
	                    textCell.setBackgroundResource(R.drawable.keypad_blue2); }
	                else{
	                	textCell.setBackgroundColor( Utilis.toInt(colors[2]) ); //title背景
	                }
                }
                else{
                	// All other cells are light grey.
                	textCell.setBackgroundColor(Color.rgb( 208, 208, 208) ); //灰色
                }

                addView(textCell, layoutParams);
            }

            setBackgroundColor(Color.BLACK);
        }
    }

	//選項
	public interface GroupMode {
        /**
         * Names for mGroupMode values; MainClick sets TOP1 to TOP4.
         */
        int TOP1 = 1;
        int TOP2 = 2;
        int TOP3 = 3;
        int TOP4 = 4;
        int TOP5 = 5;
        int TOP6 = 6;
        int TOP7 = 7;
        int TOP8 = 8;
        int TOP9 = 9;
    }

    class MainClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Every button vibrates and ends with setCondition, so title and range text follow the
			// new state.
			int id = v.getId();
			
			Utilis.runVibrate(QRep_01.this);
			
			switch(id)
			{
			case R.id.btn_btn0: //日
				mMode = 101;
				chkMode();
				break;
			case R.id.btn_btn1: //週
				mMode = 102;
				chkMode();
				break;
			case R.id.btn_btn2: //月
				mMode = 103;
				chkMode();
				break;
			// 104 and 108 go through chkMode: 104 opens the date dialog and 108 toggles the
			// department filter.
			case R.id.btn_btn3: //年
				mMode = 104;
				chkMode();
				break;
			case R.id.btn_btn4: //自訂
				mMode = 108;
				 chkMode();
				break;
			case R.id.btn_exit:
				finish();
				break;
			case R.id.btn_prev_date:  //往前
				 switch(mMode){ //判斷現在的mMode 決定切換間距
                 case 101: //日
                	 // Day mode steps one day back with start and end equal.
                	 mStartDay = DateUtil.addDate(mStartDay, -1 );
                	 mEndDay = mStartDay;
	                 
                	 //不可早於限制日
                	 if( mGroupMode!=3 && mGroupMode!=5 && WeiLa !=0 && DateUtil.compareTime(mStartDay, mLimitDay)<0 )
                     {
                     	mStartDay = mLimitDay;
                     	mEndDay = mStartDay;
                     }
                	 break;
                 case 102: //週
                	 // Week mode moves both ends back 7 days.
                	 mStartDay = DateUtil.addDate(mStartDay, -7 );
                	 mEndDay = DateUtil.addDate(mEndDay, -7 );
                     
                	 //不可早於限制日
        	         if( mGroupMode!=3 && mGroupMode!=5 && WeiLa !=0 && DateUtil.compareTime(mStartDay, mLimitDay)<0 )
        	         {
        	         	mStartDay = mLimitDay;
        	         	mEndDay = DateUtil.addDate(mStartDay, 7 );
        	         }
                	 break;
                 case 103: //月
                	 // Month mode moves the start back one month and sets the end one month after
                	 // the new start.
                	 mStartDay = DateUtil.addMonth(mStartDay, -1, true );
                	 mEndDay = DateUtil.addMonth(mStartDay, 1 );
                     
                	 //不可早於限制日
                     if( mGroupMode!=3 && mGroupMode!=5 && WeiLa !=0 && DateUtil.compareTime(mStartDay, mLimitDay)<0 )
                     {
                     	mStartDay = mLimitDay;
                     	mEndDay = DateUtil.addDate(mStartDay, 30 );
                     }
                	 break;
                 // Modes 104 and 105 keep the range but still reload.
                 case 104: //年
                	 break;
                 case 105:  //季
                	 break;
                 }
				
				
                 // A second clamp after the switch applies in every mode and puts the end 7 days
                 // after mLimitDay.
                 if( mGroupMode!=3 && mGroupMode!=5 && WeiLa !=0 && DateUtil.compareTime(mStartDay, mLimitDay)<0 )
                 {
                 	mStartDay = mLimitDay;
                 	mEndDay = DateUtil.addDate(mStartDay, 7 );
                 }
                 getGroupData( QRep_01.this ,  mStartDay , mEndDay , null , null );
                 mAdapter.notifyDataSetChanged();
				break;
			case R.id.btn_next_date: //往後 
				
                // Forward steps mirror the backward ones without any clamp.
                switch(mMode){ //判斷現在的mMode 決定切換間距
                case 101: //日
                	mStartDay = DateUtil.addDate(mStartDay, 1 );
               	 	mEndDay = mStartDay;
                	break;
                case 102: //週
                	mStartDay = DateUtil.addDate(mStartDay, 7 );
                	mEndDay = DateUtil.addDate(mEndDay, 7 );
                	break;
                case 103: //月
                	mStartDay = DateUtil.addMonth(mStartDay, 1, true );
               	 	mEndDay = DateUtil.addMonth(mStartDay, 1 );
                	break;
                case 104: //年
                	break;
                case 105: //季
                	break;
                }
            	getGroupData( QRep_01.this ,  mStartDay , mEndDay , null , null );
            	mAdapter.notifyDataSetChanged();
				break;
			//右上角對應
			case R.id.btn_sort_top1:
				 // Sort buttons highlight themselves, set the grouping and reload the current
				 // range.
				 resetButton(id);
				 mGroupMode = GroupMode.TOP1;
				 getGroupData( QRep_01.this ,  mStartDay , mEndDay , null , null );
                 mAdapter.notifyDataSetChanged();
				break;					 
			case R.id.btn_sort_top2:
				 resetButton(id);
				 mGroupMode = GroupMode.TOP2;
				 getGroupData( QRep_01.this ,  mStartDay , mEndDay , null , null );
                 mAdapter.notifyDataSetChanged();
				break;
			case R.id.btn_sort_top3:
				 resetButton(id);
				 mGroupMode = GroupMode.TOP3;
				 getGroupData( QRep_01.this ,  mStartDay , mEndDay , null , null );
                 mAdapter.notifyDataSetChanged();
				break;
			case R.id.btn_sort_top4:
				 resetButton(id);
				 mGroupMode = GroupMode.TOP4;
				 getGroupData( QRep_01.this ,  mStartDay , mEndDay , null , null );
                 mAdapter.notifyDataSetChanged();
				break;
			}
			//設定條件文字
			setCondition();
		}
	}
}
