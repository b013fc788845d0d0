/*
 * Runs a stock-take workflow: the user picks a head-warehouse, store or supplier target, builds a
 * count sheet for the period between the last posted count (Ldate) and the count date (Ddate),
 * records counts by scanning or tapping a colour/size grid, and posts the result as qitems and
 * qhead forms. Sheets live in table qpandn of the SQLite file at mDBPath as one summary row (ID 3)
 * plus one row per goods, whose DATA string packs eleven comma fields per colour/size entry, each
 * entry ended by a full-width comma. When online with of_line non-zero, goCloud posts the request
 * on a worker thread and mHandlerQpandnf reacts to marker words in the reply, mostly by fetching
 * files over FTP and loading them into zpandn, qmtrs or qpandn; offline, local SQL fills the same
 * tables. The screen step nCondition, the posted flag nState, the target kind nDept and the sheet
 * keys mWho, Ldate and Ddate are shared fields that nearly every method reads, so they must be set
 * before its queries run.
 */
package com.zenlelio.lib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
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
import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.content.FileProvider;
import com.fenrero.main.R;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import android.widget.Spinner;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import com.zenlelio.format.IDialog;
import android.widget.ScrollView;
import com.zenlelio.main.AccountList;
import com.zenlelio.main.QCustff;
import android.content.Context;
import java.util.List;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import com.zenlelio.adapter.TableAdapter;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import java.text.DecimalFormat;
import com.zenlelio.format.IDateDialog;
import java.util.Calendar;

public class QpandnF extends Activity {
	
	/**
	 * One list row; the branches reuse fields for different data, e.g. iFormdate holds field 0 for
	 * posted headers but field 9 for details.
	 *
	 * One list row. Fields change meaning by view: iFormdate is the user in sheet lists and the
	 * goods key in the detail view.
	 *
	 * One list row. The fields are reused regardless of their names: iFormdate holds the goods
	 * number used as the match key, iGoods the area, iUnit2 the barcode or search data, and
	 * iFormno the counter.
	 */
	public class RepDataPan{
		/**
		 * Every field holds display text as the loaders build it. The adapter shows iGoods, iName,
		 * iCountry, iCompany, iMoney, iNumber and iImpo in the row's text views, and passes iPic
		 * to Utilis.getLimitBitmap as a picture path.
		 */
		public String iName, iGoods, iNumber, iMoney, iCountry, 
		iImpo, iFormno, iFormdate, iPic, iUnit2;
		/**
		 * Shown in the text_pcompany view; the loaders fill it with the difference quantity and
		 * money, e.g. "盤差:-2/-540.0".
		 */
		public String iCompany;
		public int iSort;
	}
	
	/**
	 * Created in onCreate. Its mList is the one backing list that every loader clears and refills
	 * before notifyDataSetChanged, and the handler branches and list listeners dereference it.
	 */
	ReportAdapter mAdapter = null;
	/**
	 * Goods key, name and picture of the goods being worked on. catched, the grid click handlers
	 * and getStart set goodO; searched and bufSave then use it as the GOODSNO of the qpandn row to
	 * change.
	 */
	String goodO = "", goodOName = "", goodOPic = "";
	/**
	 * These settings are read while the activity is being constructed, which is before onCreate
	 * runs.
	 *
	 * Settings string split on "!&!". Parts 0, 1 and 5 are read, so it needs at least six parts.
	 *
	 * The settings value is split on "!&!". Entries 0 and 1 form bankn, and entry 5 is the user
	 * used for the head-warehouse count.
	 */
	private String [] deptStr = Utilis.getIni(QpandnF.this,"SYS","DEPT",9).split("!&!");
	/**
	 * Entries 0, 3 and 4 go to every FTP download together with port 21, so the value needs at
	 * least five "!&!"-separated parts.
	 *
	 * The value is split on "!&!". Piece 1 is sent as UID and piece 2 is parsed into of_line, so
	 * it must have at least three pieces.
	 */
	private String [] importStr = Utilis.getIni(QpandnF.this,"SYS","IMPORT",9).split("!&!");
	/**
	 * Part 0 of the COMPANY setting is sent as SERCH and DEPTNO when reportPanDetail opens the
	 * on-screen report, and forms the left side of SERCH in qadff.
	 */
	String [] compStr = Utilis.getIni(QpandnF.this,"USER","COMPANY",9).split("!&!");
	/**
	 * Field initializers run top to bottom, so importStr must stay declared above this line. The
	 * IMPORT setting needs at least three "!&!"-separated parts, or constructing the activity
	 * throws.
	 *
	 * 0 means offline: heads are deleted outright and no upload is attempted. Any other value uses
	 * the cloud path when online.
	 */
	int of_line = Utilis.toInt(importStr[2]);
	
	String clouds = "http://"+importStr[0]+File.separator+importStr[1]+File.separator;
	/**
	 * uriAPI1 receives every goCloud request; uriAPI2 receives only the report query that
	 * reportPanDetail sends for mode 2 when online.
	 */
	String uriAPI1 = clouds+"qpandngetdat.php"; 
	String uriAPI2 = clouds+"qpandn_report.php";
	/**
	 * The row last tapped or long-pressed. The menu actions, grid taps and zeroPin copy its
	 * display fields into replacement rows, so it must be set before any of them runs.
	 */
	RepDataPan datas;
	
    /**
     * The DEPT setting must split into at least two parts, or construction throws.
     *
     * bankn is the key in every AA0_…_Qpandn… file name used below.
     */
    String bankn = deptStr[0]+deptStr[1];	//	部門別
    
    /**
     * Labels built for the location choice dialog in btn_savein; each starts with the PNDNDD value
     * padded with underscores, which the OK handler cuts back at the first "__".
     */
    String [] Pndnddlist;
	
    /**
     * Shared report text. reportPanDetail and the report handler start a fresh buffer before
     * filling it, while qadff's non-zero mode writes whatever it currently holds.
     */
    StringBuffer sPrintB = new StringBuffer();
    /**
     * Extra SQL condition on PNDNDD that getDetailData appends; empty means rows of every location
     * are listed.
     */
    String aExtWord = "";
    /**
     * Index last picked in the location dialog; its OK button reads it to find the chosen label.
     */
    private int mRestoreChoice = 0;
    
    /**
     * Screen width and height in pixels and the column divisor of the grid, all set in onCreate;
     * disPlayTable derives the cell widths from them.
     */
    int Wwidth,Wheight,tabless=8;
    /**
     * Becomes 1 in onCreate when this device's store (DEPT part 0) differs from the head warehouse
     * (part 5). Then the head-warehouse button is refused and a store device may only count its
     * own store.
     */
    int nPart=0;
    /**
     * Target kind and index into mKind: 0 head warehouse, 1 store, 2 supplier. It selects the SQL
     * filters, the picker in getCust and the price columns in almost every method.
     */
    int nDept=1;
    /**
     * Set to 1 once the previous count date and stock are known, by getSuccess or the oklastvalue
     * reply. The date button and sheet creation both require it above 0.
     */
    int nSuccess=0;
    /**
     * Result of DateUtil.compareTime(Ldate, picked date); creating a sheet requires it below 0. It
     * starts at 1, so the count date has to be picked in the date dialog before a sheet can be
     * created.
     */
    int nCompares=1;
    /**
     * Price kind, an index into mTradeTypeStr kept at 1 or more. It names the P<n> column in SQL
     * and, plus 3, picks a cursor column in reCountBG and getStart.
     */
    int nTradetype=5;
    /**
     * Stored as PNDNCKIND on new rows; onCreate checks the radio button for its value.
     */
    int nPandnK=0;
    /**
     * Detail filter chosen from menu_E. getDetailData maps 0 to 7 onto ID bands and count
     * conditions; the click handler uses negative values to trigger reports instead.
     */
    int nKind=1;
    /**
     * List position of datas; rows rebuilt after a count or reset are written back at this
     * position.
     */
    int locations=0;
    /**
     * Percent applied to prices, 100 meaning no discount; money values are computed as quantity *
     * price * nDiscount / 100.
     */
    int nDiscount=100;
    /**
     * Running ID for new qpandn detail rows. putData and the offline copy start it at 10 and
     * increment before each insert, so detail rows get 11 and up, above the summary ID 3.
     */
    int nID=0;
    /**
     * Screen step handled by setCondition: 0 choose target, 1 create sheet, 2 sheet list, 3 detail
     * grid of one sheet.
     */
    int nCondition=0;
    /**
     * mState uses the same index, and state 1 adds no suffix to the title.
     *
     * 2 shows earlier sheets and 0 shows current ones. While it is 2, no new sheet can be added.
     */
    int nState=0;		//	狀態
    /**
     * Indexed by nState, so nState must stay within 0..2.
     *
     * Indexed by nState, 0 to 2.
     */
    String [] mState = {"(尚未入帳)","","(已經過帳)"};
    /**
     * Flag set by bufAdd: 1 once the current cursor row was merged into, or appended to, the goods
     * buffer.
     */
    int chkIn=0;
    /**
     * 1 when the goods already has a qpandn row on this sheet, so bufSave updates it; 0 when
     * bufSave inserts a new row.
     */
    int findP=0;
    /**
     * Unit price and cost of the goods being built; getStart reads them from the zpandn price
     * columns, and searched takes nPrice from qdetail for a new row.
     */
    int nPrice=0;
    int nAcost=0;
    /**
     * Per-goods accumulators that getStart resets and bufAdd fills: nAstk expected stock, nAimn
     * incoming, nAstn sales, nAadn outgoing. bufSave turns them into quantities and money;
     * searched reuses nAstk and nAadn for ASTKN and APANN.
     */
    int nAstk=0;
    int nAimn=0;
    int nAstn=0;
    int nAadn=0;
    /**
     * LASTSTKN of the existing qpandn row; bufSave adds it to the expected stock when updating.
     */
    int nLstk=0;
    /**
     * Difference quantity and money last computed by searched or zeroPin, shown in the rebuilt
     * list row.
     */
    int nAdefn=0;
    double nAdefm=0;
    
    /**
     * APIN (pending count) after the last searched call, shown as the pending figure in rebuilt
     * rows.
     */
    int nPin=0;
    /**
     * Quantity and money of the last posted count. reCountBG and the oktitle reply add them to the
     * period's expected stock on the buttons.
     */
    int cLstkn=0;
    int cLstkm=0;
    /**
     * Copies of the previous count that getStart writes into the summary row as LASTSTKN and
     * LASTSTKM.
     */
    int tLastStkn=0;
    double tLastStkm=0;
	
    /**
     * Dialog items that setCondition sets for the current step and state. The list handlers in
     * onCreate switch on the chosen index, so the item order must match those switches.
     */
    String [] menu_E,menu_LE;    
	ListView mListView = null;
    
    /**
     * Parallel lists filled by getCountryData: the id at index i belongs to the name at index i.
     * SaveinQQ looks a qdetail COUNTRY id up here to store its name.
     */
    private ArrayList<String> mCountryList = new ArrayList<String>();
    private ArrayList<Integer> mCountryIdList= new ArrayList<Integer>();
    
    /**
     * Parallel type lists filled by getTypeData; SaveinQQ maps GOODSTYPE ids to names with them
     * and falls back to the raw value.
     */
    private ArrayList<String> mTypeList = new ArrayList<String>();
    private ArrayList<Integer> mTypeIdList= new ArrayList<Integer>();
    
    /**
     * Header labels of the grid, rebuilt by disPlayTable on every draw.
     */
    LinkedList<String> mSizeLink = new LinkedList<String>();
    LinkedList<String> mColorLink = new LinkedList<String>();
    
    private LinearLayout lTableView = null;
    private LinearLayout mLayoutRoot = null;
    /**
     * Grid model. mCountRow maps row r to key r*100 (0 for the header), and mCountCell maps key
     * plus column to the cell text, so row 2, column 5 is mCountCell.get(205).
     */
    HashMap<Integer,Integer> mCountRow = new HashMap<Integer,Integer>();
    HashMap<Integer,String> mCountCell = new HashMap<Integer,String>();
    /**
     * Row height in pixels, replaced in onCreate by a 22nd of the screen height.
     */
    int tableHeight=30;
    /**
     * Colour number and size of the entry being counted, parsed from the input or read from
     * columns 0 and 2 of the tapped grid row.
     */
    String mColor=null,mColorno=null,mySize=null;
    
    /**
     * Cycles 1 (count in, +), then -1 (count out, -), then 0 (query only), then back to 1. The
     * button label follows each change.
     *
     * The default is PLUS, so each tap adds one until the mode changes.
     */
    private int mChoiceMode=1;	// 記錄當前點選的模式
	/**
	 * Upper-cased text of the scan field, which catched parses into goods, colour and size.
	 */
	String aInput=null;

	/**
	 * Progress dialog that SaveinQQ shows while posting and searched shows while it pauses for
	 * goods missing from qdetail.
	 */
	public ProgressDialog myDialog= null;	
	
    EditText pInput;
    
    /**
     * Buttons showing the period's incoming, sales, expected stock and outgoing totals; reCountBG
     * or the oktitle reply writes their text.
     */
    Button mBTain,mBTaim, mBTastn,mBTastkn, mBTastm,mBTastkm;	// 帳務分析
    Button mBTaadn, mBTaadm;
	
	/**
	 * openOrCreateDatabase creates an empty file if none exists; insert then logs and returns -1
	 * for a missing table instead of throwing, so such rows are dropped silently.
	 *
	 * openOrCreateDatabase creates an empty file at this path if none exists.
	 */
	String mDBPath = Environment.getExternalStorageDirectory().getAbsolutePath() 
	+ File.separator + "zenlelio/data/20123/qmtrio.sdb";
	
	/* 檔案管理系統設定 */
	String SD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
	String pathName = "/ZenleLio/cualbun";
	/**
	 * The CSV file written for every share, overwritten each time.
	 */
	String myFilePath = SD_PATH+pathName+"/qpandnf_01.csv";
	
	/**
	 * Title prefix indexed by nDept.
	 */
	String [] mKind = {"總倉","門市","廠商"};
	/**
	 * Status text indexed by nState for the footer line.
	 */
	String [] sKind = {"盤點中","暫盤中","已過帳"};
	/**
	 * True when no earlier posted sheet exists for the target; sheet creation then skips copying
	 * earlier counts.
	 */
	boolean isNew = true;
	/**
	 * Parsed from Ddate to preset the date picker of btn_dpndn.
	 */
	private int mYear = 0;
	private int mMonth = 0;
	private int mDay = 0;
	
	/**
	 * Start of the period, the date of the previous posted count. The value 2012-03-14 is what the
	 * code sets when no posted sheet exists, and it switches off the previous-stock downloads,
	 * queries and recalculation.
	 */
	String Ldate = "2012-03-14";
	/**
	 * End of the period and the sheet's PNDNADAY key; set from the month range in getSuccess or
	 * the oklastvalue reply, or picked in the date dialog.
	 */
	String Ddate = null;
	/**
	 * Spinner labels; the selected index becomes nTradetype, with 0 raised to 1.
	 */
	String [] mTradeTypeStr = {"外幣價","成本價","中盤價","批發價","網購價","零售價","歷史價"};
	
	/**
	 * Code and name of the open sheet's target; most queries bind mWho as USER. mItem and
	 * mItemName are set from the long-pressed row.
	 */
	String mWho=null,mWhoName=null,mItem=null,mItemName=null;
	/**
	 * Location label stored as PNDNDD on rows counted now; set by btn_pdd or the location dialog.
	 */
	String mLocDD = "A區";
	/**
	 * Form number of the sheet from its DEPTSNO column. The literal FORMNO stands for a sheet
	 * without a posting form, and goDelQhead is skipped for it.
	 */
	String mFormno = "";
	
	/**
	 * Receives the reply to reportPanDetail's mode-2 request on the main looper. A reply with
	 * aa1_gpandn after position 2 downloads the detail file prepared for mWho and shares it as a
	 * CSV in the same layout as reportPanDetail's local output.
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandlerQpandnfReport = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String Hresult = null;
			switch (msg.what) {
			case 1:
				if (msg.obj instanceof String) Hresult = (String) msg.obj;
				if (Hresult!=null) {
					if (Hresult.indexOf("aa1_gpandn")>2) {
						Log.i("DOWNLOAD_5_mHandlerQC===", ""+Hresult);
						// The reply is split at each "SSSS\r\n"; part 1 holds the totals as
						// semicolon fields, so the reply needs at least one separator or the index
						// error is caught and only logged below.
						String[] rData=Hresult.split("SSSS\r\n");
						// Local file named after mWho, built from external storage plus the YEAR
						// setting (part 7).
						String FileH = SD_PATH+Utilis.getIni(QpandnF.this,"SYS","YEAR",7)+ File.separator + "AA0_"+mWho+"_pandnfreport.csv";
						File localFileH = new File(FileH);
						// Drops the local root plus "/zenlelio/" to form the server path, e.g.
						// "<root>/zenlelio/d/AA0_x.csv" becomes "/d/AA0_x.csv"; if the YEAR value
						// does not start with "/zenlelio/", nothing is replaced.
						String serverFileH=FileH.replace(Environment.getExternalStorageDirectory().getAbsolutePath()+"/zenlelio/","/");
						// The callback runs with the download outcome; nothing below runs unless
						// it succeeded and the file exists.
						DBCloud.ftpDownloadAndSaveFile(QpandnF.this,importStr[0],21,importStr[3],importStr[4],serverFileH,localFileH, success -> {
							try {
								if (success && localFileH.exists()) {
									sPrintB = new StringBuffer(); 

									String aWhoName="";     //會員名稱 
									int aLastStkN=0,aAstkN=0, aAinN=0,aAstN=0;
									Double aLastStkM=0d,aAstkM=0d, aAinM=0d,aAstM=0d;
									int aChNN=0; Double aChNM=0d;     //本期盤損

									String[] theData=rData[1].split(";");
									aWhoName     	= theData[0];     //會員名稱 
									aLastStkN     = Utilis.toInt(theData[1]);     //上期盤點作業之庫存
									aLastStkM     = Utilis.toDouble(theData[2]);
									aAinN     	= Utilis.toInt(theData[3]);     //庫存進退
									aAinM     	= Utilis.toDouble(theData[4]);  
									aAstkN     	= Utilis.toInt(theData[5]);     //庫存應盤
									aAstkM     	= Utilis.toDouble(theData[6]);  
									aAstN     	= Utilis.toInt(theData[7]);     //庫存銷售
									aAstM     	= Utilis.toDouble(theData[8]);  
									aChNN     	= Utilis.toInt(theData[9])*(-1);     //本期盤損
									aChNM     	= Utilis.toDouble(theData[10]) *(-1d);  
									// Header lines match reportPanDetail's CSV mode, so both paths
									// produce the same layout.
									sPrintB.append(mWho+"/"+aWhoName+","+"自上期盤點:"+Ldate+",後,,,,,到"+Ddate+",為止的盤點清冊,\r\n");
									sPrintB.append("[顏色] 貨品編號,貨品名稱,應存,盤存,單價,折數,,[顏色] 貨品編號,貨品名稱,應存,盤存,單價,折數,\r\n");
									int totItems=0;
									String encodout = "UTF8", Fields=""; //使用UTF8編碼
									StringBuffer buffers = new StringBuffer();
									FileInputStream fis = new FileInputStream(localFileH);
									InputStreamReader isr = new InputStreamReader(fis,encodout);
									// Reads one character at a time and cuts a line whenever
									// "\r\n" appears after position 0, then clears the buffer for
									// the next line.
									Reader in = new BufferedReader(isr); int ch;
									while ((ch = in.read()) > -1) {
										buffers.append((char)ch);
										if (buffers.toString().indexOf("\r\n")>0) {
											Fields=buffers.toString().substring(0,buffers.toString().length()-2);
											// Line fields follow the server query: 0 GOODSNO, 1
											// GOODSNAME, 2 DATA, 3 UNITPRICE, 4 DISCOUNT; DATA is
											// split into colour/size entries at the full-width
											// comma.
											String[] arrayField=Fields.split(";");  //來源資料
											String[] aData=arrayField[2].split("，");

											for (int ii=0; ii<aData.length; ii++){
												// Entries of ten characters or fewer are skipped,
												// which drops empty pieces.
												if (aData[ii].length()>10) {
													String[] dataD=aData[ii].split(",");   
													// Only entries whose expected quantity (field 6) is
													// non-zero are printed.
													if (Utilis.toInt(dataD[6])==0) continue;

													// Goods, colour and size form the key; goods A100
													// with entry "01,Red,M,..." gives "A100-01-M".
													String Goodss=arrayField[0]+"-"+dataD[0]+"-"+dataD[2];
													totItems++;
													sPrintB.append("["+dataD[1]+"] "+Goodss+",").append(arrayField[1]+",").append(dataD[6]+",");
													sPrintB.append(dataD[4]+",");
													sPrintB.append(arrayField[3]+",");
													sPrintB.append(Utilis.toInt(arrayField[4])+","+",");
													// Two items per CSV line: a line break follows every
													// second printed item.
													if (totItems%2==0) {
														sPrintB.append("\r\n");
													}
												}
											}
											buffers.delete(0, buffers.toString().length());
										}
									}
									in.close();

									sPrintB.append("\r\n");
									sPrintB.append("\r\n");
									sPrintB.append("\r\n");
									sPrintB.append("上期盤存量,"+aLastStkN+",,,,,,上期盤存小計,"+aLastStkM+",\r\n");
									sPrintB.append("本期進退量,"+aAinN+",,,,,,本期進退小計,"+aAinM+",\r\n");
									sPrintB.append("本期已銷量,"+aAstN+",,,,,,本期已銷小計,"+aAstM+",\r\n");
									sPrintB.append("本期應盤量,"+aAstkN+",,,,,,本期應盤小計,"+aAstkM+",\r\n");

									Writer oss = null;
									try {
										oss = new BufferedWriter(new OutputStreamWriter( new FileOutputStream(myFilePath), "UTF-8"));
										oss.write(String.valueOf(sPrintB));
									} catch ( Exception e) {
										// 寫檔失敗時仍繼續分享
									} finally {
										try { oss.close(); } catch (Exception e) {}
									}

									// The CSV is offered through a chooser. The FileProvider
									// authority is the package name plus ".provider", which must
									// match the provider the app declares.
									Intent send = new Intent(Intent.ACTION_SEND);
									send.setType("image/jpeg");
									Uri U = FileProvider.getUriForFile(QpandnF.this, getApplicationContext().getPackageName() + ".provider", new File(myFilePath));
									String uriText = "https://www.google.com/cloudprint/addpublicprinter.html?printerid=PRINTER_ID&key=PRINTER_KEY";
									send.putExtra(Intent.ACTION_SENDTO, uriText);
									send.putExtra(Intent.EXTRA_STREAM, U);
									startActivity(Intent.createChooser(send, uriText ));
								}
							} catch (Exception e) {
								Log.i("DB","DB_DIR_Exception:_1 "+e.toString());
								return;
							} 
						});
					}
				}
				break;
			}
		};
	};
	
	/**
	 * Dispatches goCloud replies on the main looper by the marker word they contain. Each branch
	 * ends with break, so the first marker in the order written wins; a marker at the start of the
	 * reply is not recognised because every test needs a position above 0 or 2.
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandlerQpandnf = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String Hresult = null;
			switch (msg.what) {
			case 1:
				if (msg.obj instanceof String) Hresult = (String) msg.obj;
				if (Hresult!=null) {
					// Reply with the sheet data: files _0 and _1 fill zpandn with movements, _2
					// and _3 fill qmtrs with previous stock, then getStart turns them into qpandn
					// rows.
					if (Hresult.indexOf("_okok")>2) { 
						// Clears the visible list first; getStart refills it once the sheet is
						// built.
						if (mAdapter.mList!=null) mAdapter.mList.clear();
						Log.i("DOWNLOAD_5", "取得本期的zpndnf交易資料"+Hresult);
						String FileH = SD_PATH+Utilis.getIni(QpandnF.this,"SYS","YEAR",7)+ File.separator + "AA0_"+bankn+"_Qpandn_0.csv";
						File localFileH = new File(FileH);
						String serverFileH=FileH.replace(Environment.getExternalStorageDirectory().getAbsolutePath()+"/zenlelio/","/");
						DBCloud.ftpDownloadAndSaveFile(QpandnF.this,importStr[0],21,importStr[3],importStr[4], serverFileH,localFileH, success -> {
							try {  
								if ( success && localFileH.exists()) { 		//存在,將其資料INSERT TO zpandn
									// Record fields map by position onto these 16 zpandn columns,
									// so each record needs at least 16 fields; UNITPRICE is left
									// empty on this path.
									String[] puts={"XID","GOODSNO","GOODSNAME","P1","P2","P3","P4","P5","PIC","COLORNO","COLOR","SIZE","UNIT10","UNIT20","UNIT21","UNIT34"};
									File fileQmtrio = new File(mDBPath);
									SQLiteDatabase pdb = SQLiteDatabase.openOrCreateDatabase(fileQmtrio, null);
									String encodout = "UTF8";
									StringBuffer buffers = new StringBuffer();
									FileInputStream fis = new FileInputStream(localFileH);
									InputStreamReader isr = new InputStreamReader(fis,encodout);
									Reader in = new BufferedReader(isr); int ch;
									// One transaction per file: all inserts commit together, and
									// if reading throws, endTransaction without
									// setTransactionSuccessful rolls them back.
									pdb.beginTransaction();
									try {
										while ((ch = in.read()) > -1) {
											buffers.append((char)ch);
											// Records end with "SSSS\r\n". Dropping the last two
											// characters leaves SSSS on the final field, and only
											// the first puts.length fields are read.
											if (buffers.toString().indexOf("SSSS\r\n")>0) {
												String Fields=buffers.toString().substring(0,buffers.toString().length()-2);
												String[] arrayField=Fields.toString().split(";");  //來源資料  
												ContentValues value = new ContentValues();
												for (int ii=0; ii<puts.length;ii++) {
													value.put(puts[ii],arrayField[ii]);
												}
												pdb.insert("zpandn",null,value); //將資料存入Sqlite DB
												buffers.delete(0, buffers.toString().length());
											}
										}//End of While
										in.close(); 		
										pdb.setTransactionSuccessful();//important
									} finally {
										pdb.endTransaction();
										pdb.close();
									}
								}
							} catch (Exception e) {
								Log.i("DB","DB_DIR_Exception:_1 "+e.toString());
								return;
							}
						});

						// Store sheets (nDept 1) also load file _1 into zpandn.
						if (nDept==1) {
							String FileH1 = SD_PATH+Utilis.getIni(QpandnF.this,"SYS","YEAR",7)+ File.separator + "AA0_"+bankn+"_Qpandn_1.csv";
							File localFileH1 = new File(FileH1);
							String serverFileH1=FileH1.replace(Environment.getExternalStorageDirectory().getAbsolutePath()+"/zenlelio/","/");
							DBCloud.ftpDownloadAndSaveFile(QpandnF.this,importStr[0],21,importStr[3],importStr[4], serverFileH1,localFileH1, success -> {
								try {  
									if (success && localFileH1.exists()) { 		//存在,將其資料INSERT TO zpandn
										String[] puts={"XID","GOODSNO","GOODSNAME","P1","P2","P3","P4","P5","PIC","COLORNO","COLOR","SIZE","UNIT10","UNIT20","UNIT21","UNIT34"};
										File fileQmtrio = new File(mDBPath);
										SQLiteDatabase pdb = SQLiteDatabase.openOrCreateDatabase(fileQmtrio, null);
										String encodout = "UTF8";
										StringBuffer buffers = new StringBuffer();
										FileInputStream fis = new FileInputStream(localFileH1);
										InputStreamReader isr = new InputStreamReader(fis,encodout);
										Reader in = new BufferedReader(isr); int ch;
										pdb.beginTransaction();
										try {
											while ((ch = in.read()) > -1) {
												buffers.append((char)ch);
												if (buffers.toString().indexOf("SSSS\r\n")>0) {
													String Fields=buffers.toString().substring(0,buffers.toString().length()-2);
													String[] arrayField=Fields.toString().split(";");  //來源資料  
													ContentValues value = new ContentValues();
													for (int ii=0; ii<puts.length;ii++) {
														value.put(puts[ii],arrayField[ii]);
													}
													pdb.insert("zpandn",null,value); //將資料存入Sqlite DB
													buffers.delete(0, buffers.toString().length());
												}
											}//End of While
											in.close(); 		
											pdb.setTransactionSuccessful();//important
										} finally {
											pdb.endTransaction();
											pdb.close();
										}
									}
								} catch (Exception e) {
									Log.i("DB","DB_DIR_Exception:_1 "+e.toString());
									return;
								}
							});
						} 

						// Previous-stock files are fetched only when a previous count exists, that
						// is, Ldate is not the no-count date.
						if (!Ldate.equalsIgnoreCase("2012-03-14")) {
							Log.i("DOWNLOAD_5", "取得本期的zpndnf上存"+Hresult);
							String FileHm= SD_PATH+Utilis.getIni(QpandnF.this,"SYS","YEAR",7)+ File.separator + "AA0_"+bankn+"_Qpandn_2.csv";
							File localFile= new File(FileHm);
							String serverFile=FileHm.replace(Environment.getExternalStorageDirectory().getAbsolutePath()+"/zenlelio/","/");
							DBCloud.ftpDownloadAndSaveFile(QpandnF.this,importStr[0],21,importStr[3],importStr[4], serverFile,localFile, success -> {
								try {  
									if (success && localFile.exists()) { 		//存在,將其資料INSERT TO qmtrs
										// qmtrs rows are a goods-colour-size key in GOODSNO and a
										// stock quantity in ID; the recheck in getStart sums ID
										// per key.
										String[] puts={"GOODSNO","ID"};
										File fileQmtrio = new File(mDBPath);
										SQLiteDatabase pdb = SQLiteDatabase.openOrCreateDatabase(fileQmtrio, null);
										String encodout = "UTF8";
										StringBuffer buffers = new StringBuffer();
										FileInputStream fis = new FileInputStream(localFile);
										InputStreamReader isr = new InputStreamReader(fis,encodout);
										Reader in = new BufferedReader(isr); int ch;
										pdb.beginTransaction();
										try {
											while ((ch = in.read()) > -1) {
												buffers.append((char)ch);
												if (buffers.toString().indexOf("SSSS\r\n")>0) {
													String Fields=buffers.toString().substring(0,buffers.toString().length()-2);
													String[] arrayField=Fields.toString().split(";");  //來源資料  
													ContentValues value = new ContentValues();
													for (int ii=0; ii<puts.length;ii++) {
														value.put(puts[ii],arrayField[ii]);
													}
													pdb.insert("qmtrs",null,value); //將資料存入Sqlite DB
													buffers.delete(0, buffers.toString().length());
												}
											}//End of While
											in.close(); 		
											pdb.setTransactionSuccessful();//important
										} finally {
											pdb.endTransaction();
											pdb.close();
										}
									}
								} catch (Exception e) {
									Log.i("DB","DB_DIR_Exception:_1 "+e.toString());
									return;
								}
							});

							if (nDept==1) {
								String FileHm1 = SD_PATH+Utilis.getIni(QpandnF.this,"SYS","YEAR",7)+ File.separator + "AA0_"+bankn+"_Qpandn_3.csv";
								File localFileH1 = new File(FileHm1);
								String serverFileH1=FileHm1.replace(Environment.getExternalStorageDirectory().getAbsolutePath()+"/zenlelio/","/");
								DBCloud.ftpDownloadAndSaveFile(QpandnF.this,importStr[0],21,importStr[3],importStr[4], serverFileH1,localFileH1, success -> {
									try {  
										if (success && localFileH1.exists()) { 		//存在,將其資料INSERT TO qmtrs
											String[] puts={"GOODSNO","ID"};
											File fileQmtrio = new File(mDBPath);
											SQLiteDatabase pdb = SQLiteDatabase.openOrCreateDatabase(fileQmtrio, null);
											String encodout = "UTF8";
											StringBuffer buffers = new StringBuffer();
											FileInputStream fis = new FileInputStream(localFileH1);
											InputStreamReader isr = new InputStreamReader(fis,encodout);
											Reader in = new BufferedReader(isr); int ch;
											pdb.beginTransaction();
											try {
												while ((ch = in.read()) > -1) {
													buffers.append((char)ch);
													if (buffers.toString().indexOf("SSSS\r\n")>0) {
														String Fields=buffers.toString().substring(0,buffers.toString().length()-2);
														String[] arrayField=Fields.toString().split(";");  //來源資料  
														ContentValues value = new ContentValues();
														for (int ii=0; ii<puts.length;ii++) {
															value.put(puts[ii],arrayField[ii]);
														}
														pdb.insert("qmtrs",null,value); //將資料存入Sqlite DB
														buffers.delete(0, buffers.toString().length());
													}
												}//End of While
												in.close(); 		
												pdb.setTransactionSuccessful();//important
											} finally {
												pdb.endTransaction();
												pdb.close();
											}
										}
									} catch (Exception e) {
										Log.i("DB","DB_DIR_Exception:_1 "+e.toString());
										return;
									}
								});
							} 
						} //if(!Ldate.equalsIgnoreCase("2012-03-14")) 
						// Queued behind the downloads above (AsyncTask's serial executor), so getStart
						// reads zpandn and qmtrs after their callbacks have filled them.
						AsyncTask.execute(() -> runOnUiThread(QpandnF.this::getStart));
						break; 
					}//(Hresult.indexOf("_okok")>2)
					// Reply with the period totals: fields 1 to 8 go to the total buttons in the
					// pairs in, sales, expected and out.
					if (Hresult.indexOf("oktitle;")>0) { 
						Log.i("DOWNLOAD_5", "取得上存的盤點日期及件數金額"+Hresult);
						String[] Lines=Hresult.split(";");
						mBTain.setText(Lines[1]);
						mBTaim.setText(Lines[2]);

						mBTastn.setText(Lines[5]);
						mBTastm.setText(Lines[6]);
						// The expected stock adds the previous count numerically before turning
						// into text; cLstkn 40 and field 7 "15" give "55".
						mBTastkn.setText(cLstkn+Utilis.toInt(Lines[7])+"");
						mBTastkm.setText(cLstkm+Utilis.toInt(Lines[8])+"");
						mBTaadn.setText(Lines[3]);
						mBTaadm.setText(Lines[4]);
						break;
					}
					// Mirrors getSuccess's offline branch: oklastvalue1 carries the last posted
					// date and its counted quantity and money, and oklastvalue0 means no posted
					// sheet, so the no-count date and zero stock are used.
					if (Hresult.indexOf("oklastvalue")>0) { 
						Log.i("DOWNLOAD_5", "本期的盤點各數據,顯示在一樓_再加上存_"+Hresult);
						if (Hresult.indexOf("oklastvalue1;")>0) { 
							String[] Lines=Hresult.split(";");
							cLstkn = Utilis.toInt(Lines[2]);
							tLastStkn=cLstkn;
							cLstkm = Utilis.toInt(Lines[3]);
							tLastStkm=cLstkm;
							nSuccess = 1;
							Ldate= Lines[1];
							isNew = false;
						} else if (Hresult.indexOf("oklastvalue0;")>0) {  
							isNew = true;
							Ldate = "2012-03-14";
							nSuccess = 1;
							cLstkn = 0;
							tLastStkn =cLstkn;
							cLstkm = 0;
							tLastStkm = cLstkm;
							Toast.makeText(QpandnF.this, "新增盤表:", Toast.LENGTH_SHORT).show();
						}
						((Button)findViewById(R.id.btn_lstkn)).setText(tLastStkn+"");
						((Button)findViewById(R.id.btn_lstkm)).setText(tLastStkm+"");

						// Ddate becomes the end of the range from Utilis.getMonthDate, with '/'
						// replaced by '-' and the two ends split at '~'.
						String[] days = Utilis.getMonthDate().replace("/","-").split("~");
						Ddate = days[1];
						DateUtil.addMonth(Ddate,-1);

						((Button)findViewById(R.id.btn_lpndn)).setText(Ldate);
						((Button)findViewById(R.id.btn_dpndn)).setText(Ddate);

						if (nSuccess==0 && !isNew) {
							((TextView)findViewById(R.id.pndn_title)).setText(mKind[nDept]+"庫存盤點清冊[失敗]");
						} else {
							((TextView)findViewById(R.id.pndn_title)).setText(mKind[nDept]+"盤點清冊"+mState[nState]);
						}
						// Recomputes the totals for the new dates; online this sends goCloud(0),
						// answered by oktitle.
						reCountBG();
						break;
					}
					// Reply to a sheet creation request: the file of earlier counts is copied by
					// putData when it exists, otherwise startIniDb builds from scratch. Either way
					// startIniDb runs, because putData calls it in its finally block.
					if (Hresult.indexOf("getvalue")>0) { 
						Log.i("DOWNLOAD_5", "取得上期末轉入本期"+Hresult);
						nID=10;
						String FileH = SD_PATH+Utilis.getIni(QpandnF.this,"SYS","YEAR",7)+ File.separator + "AA0_"+bankn+"_Qpandn.csv";
						File localFileH = new File(FileH);
						String serverFileH=FileH.replace(Environment.getExternalStorageDirectory().getAbsolutePath()+"/zenlelio/","/");
						DBCloud.ftpDownloadAndSaveFile(QpandnF.this,importStr[0],21,importStr[3],importStr[4],serverFileH,localFileH, success -> {
							// Only the file's existence is tested here, not the download outcome.
							if (localFileH.exists()) { 		//存在
								nID=10;
								putData(localFileH);
							}else{
								nID=10; 
								startIniDb(QpandnF.this);	//沒有存在,第一次使用...ini DB qpandnf
							}
						});

						break; 
					}//(Hresult.indexOf("getvalue")>0) { 
					// Reply listing posted sheets (goCloud 5 from getGroupData). Each record
					// becomes a list row whose picture comes from qfact for suppliers or qcust
					// otherwise, and the default picture is kept when no record matches.
					if (Hresult.indexOf("geteachmax")>0) { 
						Log.i("DOWNLOAD_5", "取得已過帳盤點清單頭"+Hresult);
						String FileH = SD_PATH+Utilis.getIni(QpandnF.this,"SYS","YEAR",7)+ File.separator + "AA0_"+bankn+"_Qpandneach.csv";
						File localFileH = new File(FileH);
						String serverFileH=FileH.replace(Environment.getExternalStorageDirectory().getAbsolutePath()+"/zenlelio/","/");
						DBCloud.ftpDownloadAndSaveFile(QpandnF.this,importStr[0],21,importStr[3],importStr[4],serverFileH,localFileH, success -> {
							String encodout = "UTF8"; //使用UTF8編碼
							StringBuffer buffers = new StringBuffer();
							try {
								FileInputStream fis = new FileInputStream(localFileH);
								InputStreamReader isr;
								Reader in;
								int ch;
								try {
									SQLiteDatabase db =Utilis.getDB(QpandnF.this);
									isr = new InputStreamReader(fis,encodout);
									in = new BufferedReader(isr);
									while ((ch = in.read()) > -1) {
										buffers.append((char)ch);
										if (buffers.toString().indexOf("SSSS\r\n")>0) {
											String Fields=buffers.toString().substring(0,buffers.toString().length()-2);
											String[] arrayField=Fields.toString().split(";");  //來源資料
											RepDataPan repDataPan = new RepDataPan(); 
											repDataPan.iPic = SD_PATH+File.separator+"zenlelio/para/04.jpg"; 

											int nDept = QpandnF.this.nDept;
											Cursor cs=null;
											if (nDept==2) {     //廠商
												cs = db.rawQuery("select PIC from qfact where FACTNO=?", new String[]{arrayField[0]});
											} else {
												cs = db.rawQuery("select PIC from qcust where CUSTNO=?", new String[]{arrayField[0]});
											}
											if (cs.getCount()>0){//叫出照片
												cs.moveToFirst();
												repDataPan.iPic = cs.getString(0);
											}	
											cs.close();
											repDataPan.iGoods = arrayField[0]+"/"+arrayField[1];
											// Fields 3 and 2 are joined as start~end, the same
											// form getGroupData uses, so the click handlers split
											// iName into Ldate and Ddate.
											repDataPan.iName = arrayField[3]+"~"+arrayField[2];
											repDataPan.iNumber = "補價:"+arrayField[12];
											repDataPan.iCountry = "本銷:"+arrayField[6]+"/"+arrayField[7];

											repDataPan.iImpo = "應盤"+arrayField[4]+"/"+arrayField[5];
											repDataPan.iMoney = "已盤:"+arrayField[8]+"/"+arrayField[9];
											repDataPan.iCompany = "盤差:"+arrayField[10]+"/"+arrayField[11];

											repDataPan.iFormdate = arrayField[0];
											// Field 14 is the posting form number; the delete and
											// un-post actions pass it to goDelQhead.
											repDataPan.iFormno = arrayField[14];

											mAdapter.mList.add(repDataPan);

											buffers.delete(0, buffers.toString().length());
										}
									}
									db.close();
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							} finally {
								nCondition = 2; 		//EACH
								setCondition();
								nState = 2;			//已經過帳
								mAdapter.notifyDataSetChanged();
							}
						});

						break; 
					}//(Hresult.indexOf("geteachmax")>0) { 
					// Detail rows of a posted sheet (goCloud 6 from getDetailData). iUnit2 keeps
					// DATA, so a tap can show the grid without local rows.
					if (Hresult.indexOf("getdetail")>0) { 
						Log.i("DOWNLOAD_6", "取得已過帳盤點明細"+Hresult);

						if (mAdapter.mList!=null) mAdapter.mList.clear();
						String FileH = SD_PATH+Utilis.getIni(QpandnF.this,"SYS","YEAR",7)+ File.separator + "AA0_"+bankn+"_Qpandndetail.csv";
						File localFileH = new File(FileH);
						String serverFileH=FileH.replace(Environment.getExternalStorageDirectory().getAbsolutePath()+"/zenlelio/","/");
						DBCloud.ftpDownloadAndSaveFile(QpandnF.this,importStr[0],21,importStr[3],importStr[4],serverFileH,localFileH, success -> {
							String SubStr="",encodout = "UTF8"; //使用UTF8編碼
							StringBuffer buffers = new StringBuffer(); 
							FileInputStream fis;
							try {
								fis = new FileInputStream(localFileH);
								InputStreamReader isr;
								Reader in; 
								try {
									isr = new InputStreamReader(fis,encodout);
									in = new BufferedReader(isr);        
									int ch;
									while ((ch = in.read()) > -1) {
										buffers.append((char)ch);
										if (buffers.toString().indexOf("SSSS\r\n")>0) {
											SubStr=buffers.toString().substring(0,buffers.toString().length()-2);
											String[] arrayField=SubStr.toString().split(";");  //來源資料  
											RepDataPan repDataPan = new RepDataPan(); 

											// Field numbers follow the qpandn column order listed
											// in the getpanedok branch: 9 GOODSNO, 10 GOODSNAME,
											// 11 PIC, 12 UNITPRICE, 15 EXPRICE, 16 DATA, 18
											// PNDNDD, 19 DEPTSNO, and 27 to 32 the expected,
											// counted and difference pairs.
											repDataPan.iPic = arrayField[11];
											repDataPan.iGoods = arrayField[18];
											repDataPan.iName = arrayField[9]+"/"+arrayField[10];
											repDataPan.iCountry = "單價:"+arrayField[12];
											repDataPan.iNumber = "補價:"+arrayField[15];
											repDataPan.iImpo = "應盤"+arrayField[27]+"/"+arrayField[28];
											repDataPan.iMoney = "已盤:"+arrayField[29]+"/"+arrayField[30];
											repDataPan.iCompany = "盤差:"+arrayField[31]+"/"+arrayField[32];

											repDataPan.iFormdate = arrayField[9];
											repDataPan.iFormno = arrayField[19];
											repDataPan.iUnit2 = arrayField[16];

											mAdapter.mList.add(repDataPan);
											buffers.delete(0, buffers.toString().length());
										}
									}//End of while
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}
							} catch (FileNotFoundException e) {
								e.printStackTrace();
								return;
							} finally {
								// Runs after a missing file too, so the detail screen opens even
								// when it stays empty.
								nCondition = 3;
								setCondition();
								mAdapter.notifyDataSetChanged();
							}
						});
						break; 
					}//(Hresult.indexOf("getdetail")>0) { 	 
					// An invoice page built by the server (goCloud 7) goes to qadff exactly like
					// the locally built one.
					if (Hresult.indexOf(";SETPAGE")>0) {
						Log.i("DOWNLOAD_7", "取得本期的請款"+Hresult);
						qadff(Hresult,0);
						break;
					}
					// The server removed the posted sheet (goCloud 8); the local posting form is
					// removed as well unless the sheet never had one.
					if (Hresult.indexOf("pandel_ok")>0) {
						if (!mFormno.equalsIgnoreCase("FORMNO")) {
							goDelQhead(mFormno);
						}
						break;
					}
					// Un-posting path (goCloud 10): the server's copy of the sheet is inserted
					// into qpandn as current rows, the posting form is removed, and goCloud(8),
					// the request the delete menu uses for posted sheets, is sent.
					if (Hresult.indexOf("getpanedok")>0) {
						Log.i("DOWNLOAD_5", "取得SERVER一份已過帳qpndnf資料,轉存入LOCAL"+Hresult); 
						String FileH = SD_PATH+Utilis.getIni(QpandnF.this,"SYS","YEAR",7)+ File.separator + "AA0_"+bankn+"_Qpandndetail.csv";
						File localFileH = new File(FileH);
						String serverFileH=FileH.replace(Environment.getExternalStorageDirectory().getAbsolutePath()+"/zenlelio/","/");
						DBCloud.ftpDownloadAndSaveFile(QpandnF.this,importStr[0],21,importStr[3],importStr[4],serverFileH,localFileH, success -> {
							try {  
								if (success && localFileH.exists()) { 		//存在,將其資料INSERT TO qpandn
									String[] puts={"PNDNFKIND","PNDNPKIND","PNDNCKIND","PNDNSTATE","ID","USER",
											"USERNAME","PNDNADAY","PNDNBDAY","GOODSNO","GOODSNAME","PIC",
											"UNITPRICE","DISCOUNT","ACOST","EXPRICE","DATA","DATA0",
											"PNDNDD","DEPTSNO","PARTSNO",
											"LASTSTKN","LASTSTKM","AINN","AINM","ASTN","ASTM",
											"ASTKN","ASTKM","APANN","APANM","ADEFN","ADEFM",
											"CDT","APIN","SDT","BANKNAME",
											"TR"
									};

									File fileQmtrio = new File(mDBPath);
									SQLiteDatabase pdb = SQLiteDatabase.openOrCreateDatabase(fileQmtrio, null);
									String encodout = "UTF8";
									StringBuffer buffers = new StringBuffer();
									FileInputStream fis = new FileInputStream(localFileH);
									InputStreamReader isr = new InputStreamReader(fis,encodout);
									Reader in = new BufferedReader(isr); int ch;
									pdb.beginTransaction();
									try {
										while ((ch = in.read()) > -1) {
											buffers.append((char)ch);
											if (buffers.toString().indexOf("SSSS\r\n")>0) {
												String Fields=buffers.toString().substring(0,buffers.toString().length()-2);
												String[] arrayField=Fields.toString().split(";");  //來源資料  
												// 照片路徑換成本機的外部儲存路徑
												if (arrayField[11].indexOf("/zenlelio/")>0) 
													arrayField[11] = arrayField[11].replace(arrayField[11].substring(0,arrayField[11].indexOf("/zenlelio/")),Environment.getExternalStorageDirectory().getAbsolutePath());
												// Index 3 is PNDNSTATE, so the copied rows come back
												// unposted.
												arrayField[3]="0";

												ContentValues value = new ContentValues();
												for (int ii=0; ii<puts.length;ii++) {
													value.put(puts[ii],arrayField[ii]);
												}
												pdb.insert("qpandn",null,value); //將資料存入Sqlite DB
												buffers.delete(0, buffers.toString().length());
											}
										}//End of While

										in.close();
										pdb.setTransactionSuccessful();//important
									} finally {
										pdb.endTransaction();
										pdb.close();
										// Runs inside finally, so the posting form is removed even
										// if reading the file failed part way.
										if (!mFormno.equalsIgnoreCase("FORMNO")) {
											goDelQhead(mFormno);
										}

										// Waits three seconds before sending goCloud(8).
										SystemClock.sleep(3000);
										goCloud(8);
										// The copied rows are current (state 0) again, so the list
										// shows the current sheets.
										nState = 0;
										nCondition = 2; 	//	條件
										setCondition();

										getGroupData(QpandnF.this, "", nState,null,null);
										mAdapter.notifyDataSetChanged();
									}
								}
							} catch (Exception e) {
								Log.i("DB","DB_DIR_Exception:_1 "+e.toString());
								return;
							} 
						});
						break; 
					}//(Hresult.indexOf("getpanedok")>0)
				}
				break;
			}
		};
	};

	// 價格變動時重新計算
	private TextWatcher watcherPrice = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		// Each text change calls reCountBG, which sends one request per change when online.
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			reCountBG();
		}
	};
	
	protected static final int REFRESH_DATA = 0x00000001;	// 重新整理資料
	private String[] eachItem;
	
	/**
	 * Request codes; onActivityResult switches on the literal values 9999 and 1020 that getCust
	 * passes.
	 */
	private final int RESULT_QCUSTFF = 9999;
	private final int RESULT_QFACT = 1020;
	private String[] eachField;

    /**
     * Handles the target picked in getCust: a supplier (1020) or customer (9999). A target that
     * already has an open sheet is refused; otherwise its price kind and discount are loaded and
     * getSuccess reads its previous count.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent dataR) {
        super.onActivityResult(requestCode, resultCode, dataR);
        switch (requestCode) {
            case 1020: //廠商資料查詢
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        boolean newone=true;
                        String mW = dataR.getStringExtra("fact_id");

                        File fileQmtrio = new File(mDBPath);
                        SQLiteDatabase mdb = SQLiteDatabase.openOrCreateDatabase(fileQmtrio, null);
                        // An open sheet is a summary row (ID 3) of this user and kind whose
                        // PNDNSTATE is not 2 (posted).
                        Cursor csm=mdb.rawQuery("select PNDNADAY from qpandn where USER=? and PNDNFKIND="+nDept+" and PNDNSTATE<>2 and ID=3", new String[]{String.valueOf(mW)});
                        if (csm.getCount()>0){
                            newone=false;
                            Toast.makeText(this,"不可以重複建立:"+ mW +" 的盤點表!!",Toast.LENGTH_SHORT).show();
                        }
                        csm.close();
                        mdb.close();
                        if (newone) {
                            SQLiteDatabase db = Utilis.getDB(this);

                            StringBuffer mySqlBuf = new StringBuffer();
                            mySqlBuf.append("select FACTNO,FACTNAME,TRADETYPE,DISCOUNT" + " from qfact where FACTNO=");
                            mySqlBuf.append("? ");
                            Cursor cs = db.rawQuery(mySqlBuf.toString(), new String[]{String.valueOf(mW)});
                            if (cs.getCount() > 0) {
                                cs.moveToFirst();
                                nTradetype = cs.getInt(2);
                                // A trade type of 0 or less becomes 1, so the P<n> price columns
                                // never use P0.
                                nTradetype = (nTradetype <= 0) ? 1 : nTradetype;
                                mWho = cs.getString(0);
                                mWhoName = cs.getString(1);

                                ((Button) findViewById(R.id.btn_pndnno)).setText(mWho);
                                ((Button) findViewById(R.id.btn_pndnname)).setText(mWhoName);
                                ((Spinner) findViewById(R.id.spinner_pri)).setSelection(nTradetype);
                                // An empty or zero DISCOUNT means 100; a stored 85 is used as 85.
                                nDiscount =(cs.getString(3)!=null && cs.getString(3).length()>0 && cs.getInt(3)!=0) ?cs.getInt(3) : 100;
                                ((Button) findViewById(R.id.btn_disc)).setText(""+ nDiscount);
                                getSuccess();
                            } else {
                                nSuccess=0;
                            }
                            db.close();
                            cs.close();

                        }else{
                            // A duplicate target returns to the sheet list.
                            nCondition =2;
                            setCondition();
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 9999: //客戶資料查詢
                switch (resultCode) {
                    case Activity.RESULT_OK:

                        boolean newone=true;
                        String mW = dataR.getStringExtra("qcust_key");

                        File fileQmtrio = new File(mDBPath);
                        SQLiteDatabase mdb = SQLiteDatabase.openOrCreateDatabase(fileQmtrio, null);
                        Cursor csm=mdb.rawQuery("select PNDNADAY from qpandn where USER=? and PNDNFKIND="+nDept+" and PNDNSTATE<>2 and ID=3", new String[]{String.valueOf(mW)});
                        if (csm.getCount()>0){
                            newone=false;
                            Toast.makeText(this,"不可以重複建立:"+ mW + csm.getCount() +" 門市的盤點表!!",Toast.LENGTH_SHORT).show();
                        }
                        csm.close();
                        mdb.close();

                        if (newone) {
                            // Store sheets, and devices that are not the head warehouse, may not
                            // pick the head warehouse (DEPT part 5). The break leaves the result
                            // switch without loading anything.
                            if (nDept==1 || nPart==1){
                                if (mW.equalsIgnoreCase(deptStr[5])){
                                    Toast.makeText(this,"所選的盤點對象不符規定",Toast.LENGTH_SHORT).show();
                                    break;
                                }
                            }
                            // A store device counting stores may only pick its own store, DEPT
                            // part 0.
                            if (nDept==1 && nPart==1){
                                if (!mW.equalsIgnoreCase(deptStr[0])){
                                    Toast.makeText(this,"所選的盤點對象,不是自己門市",Toast.LENGTH_SHORT).show();
                                    break;
                                }
                            }

                            SQLiteDatabase db = Utilis.getDB(this);

                            StringBuffer mySqlBuf = new StringBuffer();
                            mySqlBuf.append("select CUSTNO,CUSTNAME,TRADETYPE,DISCOUNT,S2"
                                    + " from qcust where CUSTNO=");
                            // Only customers with TR '20' qualify; otherwise nSuccess becomes 0
                            // and no sheet can be created.
                            mySqlBuf.append("? and TR='20'");
                            Cursor cs = db.rawQuery(mySqlBuf.toString(), new String[]{String.valueOf(mW)});
                            if (cs.getCount() > 0) {
                                cs.moveToFirst();
                                nTradetype = cs.getInt(2);
                                nTradetype = (nTradetype <= 0) ? 1 : nTradetype;
                                mWho = cs.getString(0);
                                mWhoName = cs.getString(1);

                                ((Button) findViewById(R.id.btn_pndnno)).setText(mWho);
                                ((Button) findViewById(R.id.btn_pndnname)).setText(mWhoName);
                                ((Spinner) findViewById(R.id.spinner_pri)).setSelection(nTradetype);
                                nDiscount =(cs.getString(3)!=null && cs.getString(3).length()>0 && cs.getInt(3)!=0) ?cs.getInt(3) : 100;
                                ((Button) findViewById(R.id.btn_disc)).setText(""+ nDiscount);
                                getSuccess();
                                nCondition =1;
                                setCondition();

                            } else {
                                nSuccess=0;
                            }
                            db.close();
                            cs.close();
                        }else{
                            nCondition =2;
                            setCondition();
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }

    }

    /**
     * When online and not in offline mode, compares the system time text from index 2 to 12, read
     * as a number, with part 1 of the SEASON setting, and starts DBCloud.aa0_aa1_auto_qdetail_n
     * when the gap is above 6.
     */
    @Override
    public void onResume() {
        super.onResume();
        String Tnow = DateUtil.getSystemTime().substring(2, 12);
        String[] T = Utilis.getIni(this, "SYS", "SEASON", 9).split("!&!");
        if (Utilis.haveInternet(this) && of_line!=0 && Utilis.toDouble(Tnow) - Utilis.toDouble(T[1]) > 6) {
            DBCloud.aa0_aa1_auto_qdetail_n(this);
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

	/** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState) {	
        // Sets up the layout, spinner, click listeners and list handlers, then shows step 0 so the
        // user first picks a target kind.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pandnf);
        setTitle(getString(R.string.app_name_version));
        lTableView=(LinearLayout)findViewById(R.id.tableview);
        mLayoutRoot=(LinearLayout)findViewById(R.id.root);
		final DisplayMetrics dm = new DisplayMetrics(); 
        getWindowManager().getDefaultDisplay().getMetrics(dm);	
        Wwidth=dm.widthPixels;                                    
        Wheight=dm.heightPixels;
        // Row height is a 22nd of the screen height. tabless divides the width into grid columns:
        // 800 px gives 800/80+2 = 12, and 1080 px gives 1080/120+1 = 10.
        tableHeight=Wheight/22;
        if(Wwidth<=800) tabless=Wwidth/80+2; else tabless=Wwidth/120+1;;
        // nPart becomes 1 when this device's store is not the head warehouse.
        if(!deptStr[0].equalsIgnoreCase(deptStr[5])) nPart=1;	         
//      SpinP 設定
        ArrayAdapter<CharSequence> adapterAccount = new ArrayAdapter<CharSequence>(this,
	        	android.R.layout.simple_spinner_item,mTradeTypeStr);
	    adapterAccount.setDropDownViewResource(R.layout.sst_simple_dropdown_item);
	    Spinner SpinPri=(Spinner)findViewById(R.id.spinner_pri);
	    SpinPri.setAdapter(adapterAccount);
		SpinPri.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
				// Spinner position 0 is raised to 1, so the first label never becomes the price
				// kind.
				nTradetype=position;
				if(nTradetype<=0) nTradetype=1;
				reCountBG();
			}
			public void onNothingSelected(AdapterView<?> arg0) {}
		});										                  	
	    // Checks the radio button that matches nPandnK: 0, 1, or any other value.
	    if(nPandnK==0) ((RadioGroup) findViewById(R.id.GroupP)).check(R.id.radioP0); else 
	    	if(nPandnK==1) ((RadioGroup) findViewById(R.id.GroupP)).check(R.id.radioP1);
	    	else ((RadioGroup) findViewById(R.id.GroupP)).check(R.id.radioP2);
        ((LinearLayout)findViewById(R.id.layout_deptpndn)).setOnClickListener(new MainClick());
        ((LinearLayout)findViewById(R.id.layout_aapndn)).setOnClickListener(new MainClick());
        ((LinearLayout)findViewById(R.id.layout_factpndn)).setOnClickListener(new MainClick());
        ((LinearLayout)findViewById(R.id.layout_exitpndn)).setOnClickListener(new MainClick());
        ((Button)findViewById(R.id.btn_pndnno)).setOnClickListener(new MainClick());
        ((Button)findViewById(R.id.btn_disc)).setOnClickListener(new MainClick());
        ((Button)findViewById(R.id.btn_dpndn)).setOnClickListener(new MainClick());
        ((Button)findViewById(R.id.btn_cmd)).setOnClickListener(new MainClick());
        ((Button)findViewById(R.id.btn_pdd)).setOnClickListener(new MainClick());
        ((Button)findViewById(R.id.btn_add)).setOnClickListener(new MainClick());
        ((Button)findViewById(R.id.btn_save)).setOnClickListener(new MainClick());
        ((Button)findViewById(R.id.btn_savein)).setOnClickListener(new MainClick());
        ((Button)findViewById(R.id.btn_reset)).setOnClickListener(new MainClick());
        ((Button)findViewById(R.id.btn_exit)).setOnClickListener(new MainClick());
        ((ImageButton)findViewById(R.id.pbtn_input)).setOnClickListener(new MainClick());
        ((LinearLayout)findViewById(R.id.line_input)).setVisibility(View.GONE);
        
        pInput=(EditText)findViewById(R.id.pedIn);
        mBTain=(Button)findViewById(R.id.btn_ainn);
        mBTaim=(Button)findViewById(R.id.btn_ainm);
        mBTastn=(Button)findViewById(R.id.btn_astn);
        mBTastm=(Button)findViewById(R.id.btn_astm);
        mBTastkn=(Button)findViewById(R.id.btn_astkn);
        mBTastkm=(Button)findViewById(R.id.btn_astkm);
        mBTaadn=(Button) findViewById(R.id.btn_aadn);
        mBTaadm=(Button) findViewById(R.id.btn_aadm);
    	mListView=(ListView) findViewById(R.id.list_pditem);
    	
        mAdapter=new ReportAdapter(this);
    	mListView.setAdapter(mAdapter);
    	mListView.setVisibility(View.GONE);
        // Country and type names are loaded once for SaveinQQ.
        getCountryData(this);
        getTypeData(this);
    	// Long press: in the sheet list (step 2) it opens menu_LE for the whole sheet; in the
    	// detail view of a current sheet it opens the per-goods menu; otherwise it returns false
    	// so the press is not consumed.
    	mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,  
					int arg2, long arg3) {
				locations=arg2;
				datas=(RepDataPan)mAdapter.getItem(locations);
				mItem=datas.iFormdate;
				mItemName=datas.iGoods;
				mFormno=datas.iFormno;
				// The row's target and dates become the sheet context before any menu action runs,
				// because every action below reads mWho, Ldate and Ddate.
				if(nCondition==2){
					String[] mDdate=datas.iName.split("~");
					mWho=datas.iFormdate;
					mWhoName=datas.iGoods;				
					Ddate=mDdate[1];
					Ldate=mDdate[0];			
					Utilis.runVibrate(QpandnF.this);
					DialogUtilis.showDialog(QpandnF.this,"請選擇以下功能",-1,menu_LE, 
					new IDialog() {
						public void onDialogFinish(int pos, String choice) {
							String s="'";							
							// Menu positions follow menu_LE: 0 delete, 1 recheck previous stock, 2
							// reset or un-post, 3 counts equal expected or invoice, 4 reset
							// pending or print, 5 move pending into counted, 6 post, 7 post
							// without sales forms.
							switch (pos) {
							case 0:
								DialogUtilis.showDialog(QpandnF.this,"確定整張單刪除?",
								-1,new String[]{"取消刪除",datas.iGoods+"的盤點清冊  \u7576\u771f刪除!!"},
								new IDialog() {
									public void onDialogFinish(int pos, String choice) {
										SQLiteDatabase mdb;
										switch (pos) {
											case 1:
												// A posted sheet with the cloud enabled is deleted
												// on the server (goCloud 8), whose pandel_ok reply
												// removes the posting form; offline, such a delete
												// only shows a message. Other sheets are deleted
												// locally.
												if(of_line!=0&&nState==2){
												 if(Utilis.haveInternet(QpandnF.this)){	
													 goCloud(8);
												 }else Toast.makeText(QpandnF.this, mWho+"/"+mWhoName+
						                         				" 刪除失敗,請檢查網路品質!!! ", Toast.LENGTH_SHORT).show();
												}else{
												 mdb = SQLiteDatabase.openOrCreateDatabase(new File(mDBPath), null);
												 StringBuffer SQLb=new StringBuffer();
												 SQLb.append("delete from qpandn where USER=? and PNDNFKIND="+nDept);
											 	 SQLb.append(" and PNDNADAY=?");
												 // Deletes every row of the sheet for this user, kind
												 // and day, summary and detail alike.
												 mdb.execSQL(SQLb.toString(), new Object[] { mWho, Ddate });			
												 mdb.close();
												 if(nState==2&&!mFormno.equalsIgnoreCase("FORMNO")) 
													 goDelQhead(mFormno);
												}
												getGroupData(QpandnF.this, mWho,nState, null, null);
												mAdapter.notifyDataSetChanged();
										    break;
										    default:
										    break;
										}					
									}
								});		
							break;
							case 1:{
						 	 // Skipped for posted sheets and for sheets without a previous count.
						 	 if(nState==2||Ldate.equalsIgnoreCase("2012-03-14")) break;					
							 SQLiteDatabase pdb = SQLiteDatabase.openOrCreateDatabase(new File(mDBPath), null);			    
							 // The YEAR setting (part 4) is the path of the movement database
							 // under external storage; it is attached as cwdb for the queries
							 // below.
							 String mDBPath1=Environment.getExternalStorageDirectory().getAbsolutePath()+
							 Utilis.getIni(QpandnF.this,"SYS","YEAR", 4);							 
							 pdb.execSQL("attach database ? as cwdb", new String[] { mDBPath1 });					 
							 Cursor cs=pdb.rawQuery("select distinct ID from qmtrs", null);		
							 // qmtrs is emptied before it is refilled with the previous stock.
							 if(cs.getCount()>0) pdb.execSQL("delete from qmtrs");	
							 cs.close();
							 // Stock per goods-colour-size key up to Ldate: sum of UNIT10 minus
							 // UNIT20, UNIT30 and UNIT40 over confirmed items, filtered by
							 // supplier or department as for startIniDb; stores also add their
							 // UNIT20 items recorded as USER.
							 String SQL="insert into qmtrs (GOODSNO,ID)"+
										" select a.GOODSNOS,sum(a.UNIT10)-sum(a.UNIT20)-sum(a.UNIT30)-sum(a.UNIT40)"+
										" from cwdb.qitems as a";
							 if(nDept==2)  SQL+=" where a.SUPPLY=? and a.QKIND<>'21' and a.ISCONFIRM='Y'";
							 else if(nDept==1) SQL+=" where a.DEPTNO=? and a.ISCONFIRM='Y'";
							 else SQL+=" where a.DEPTNO=? and a.QKIND<>'21' and a.ISCONFIRM='Y'";							 
							 SQL+=" and a.FORMDATE<=? group by a.GOODSNOS ";
							 pdb.execSQL(SQL, new Object[] { mWho, Ldate });
							 SystemClock.sleep(1000);
							 if(nDept==1){
							  SQL="insert into qmtrs (GOODSNO,ID) " +
							 		"select a.GOODSNOS,sum(a.UNIT20) from cwdb.qitems as a" +
							 		" where a.USER =? and (a.QKIND='20' or a.QKIND='21') " +
							 		" and a.ISCONFIRM='Y' and a.FORMDATE<=? group by a.GOODSNOS";
							  pdb.execSQL(SQL, new Object[] { mWho, Ldate });
							 }
							 // Each detail row is then re-derived as in getStart: previous stock
							 // (field 10) comes from qmtrs, expected (6) is previous + in (9) -
							 // out (8) - sales (7), and difference (5) is counted (4) minus
							 // expected.
							 cs=pdb.rawQuery(("select USER,PNDNADAY,GOODSNO,DATA,ID,UNITPRICE from QPANDN where PNDNADAY=?" +
									" and USER=? order by GOODSNO").toString(), new String[] { Ddate, mWho });
							 int acLastStk=0,cLastStk,acAin=0,acAadn=0,acAstn=0,acAstkn=0,acApndefn=0,acApan=0,acAupn=0,cAin,cAadn,cAstn,cAstkn,
								 cApndefn,cApan,cAupn,mPri;
							 double acLastStkm=0,acAim=0,acAadm=0,acAstm=0,acAstkm=0,acApndefm=0,acApam=0,cLastStkm,cAim,
							 cAadm,cAstm,cAstkm,cApndefm,cApam,cLastStkm1;
                             if(cs.getCount()>0){        
                              while(cs.moveToNext()){                            	                         	
                            	String  mUser=cs.getString(0);
   						 	    String  mPndnadat=cs.getString(1);
   						 	    String  mGoodsno=cs.getString(2);
   						 	    String  mData=cs.getString(3);
   						 	    String  mID=cs.getString(4);
   						 	    mPri=cs.getInt(5);   						 	       	
   						 	    if(mData.indexOf("，")>0){
   						 	      String[] gData=mData.split("，");
   						 	      cLastStk=0;cLastStkm=0;cAin=0;cAim=0;cAadn=0;cAadm=0;cAstn=0;cAstm=0;cAstkn=0;cAstkm=0;cApndefn=0;cApndefm=0;
   						 	      cApan=0;cApam=0;cAupn=0;String aaData="",s1="，",mGoodS;
   						 	    for(int ii=0;ii<gData.length;ii++){
   						 	    if(gData[ii].indexOf(",")>0&&gData[ii].length()>10){
   						 	      String[] aData=gData[ii].split(",");
   						 	      mGoodS=mGoodsno+"-"+aData[0]+"-"+aData[2];
   						 	      String SQLmtrs="select sum(ID) from qmtrs where GOODSNO=? group by GOODSNO";
   						 	      Cursor CSmtr=pdb.rawQuery(SQLmtrs, new String[] { mGoodS });
							 		  if(CSmtr.getCount()>0){
							 			CSmtr.moveToFirst();
							 			int lastStk=CSmtr.getInt(0);
							 			// Fields 10 and 6 are replaced only when qmtrs disagrees;
							 			// e.g. previous 10, in 5, out 2, sales 3 give expected 10,
							 			// and counted 8 then gives difference -2.
							 			if(lastStk!=Utilis.toInt(aData[10])){
							 				aData[10]=""+lastStk;
							 				aData[6]=""+(lastStk+Utilis.toInt(aData[9])-Utilis.toInt(aData[8])-Utilis.toInt(aData[7]));						 				
							 			}		    	  	 	
							 		  }
							 		  CSmtr.close();
							 		  aData[5]=""+(Utilis.toInt(aData[6])-Utilis.toInt(aData[4]))*-1;						 		
   						 	    	  cLastStk+=Utilis.toInt(aData[10]);
   						 	    	  acLastStk+=Utilis.toInt(aData[10]);
   						 	    	  cLastStkm+=Utilis.toInt(aData[10])*mPri;
   						 	    	  acLastStkm+=Utilis.toInt(aData[10])*mPri;
   						 	    	  cAin+=Utilis.toInt(aData[9]);
   						 	    	  acAin+=Utilis.toInt(aData[9]);
   						 	    	  cAim+=Utilis.toDouble(aData[9])*mPri;
   						 	    	  acAim+=Utilis.toInt(aData[9])*mPri;
   						 	    	  cAadn+=Utilis.toInt(aData[8]);
   						 	    	  acAadn+=Utilis.toInt(aData[8]);
   						 	    	  cAadm+=Utilis.toDouble(aData[8])*mPri;
   						 	    	  acAadm+=Utilis.toInt(aData[8])*mPri;
   						 	    	  cAstn+=Utilis.toInt(aData[7]);
   						 	    	  acAstn+=Utilis.toInt(aData[7]);
   						 	    	  cAstm+=Utilis.toDouble(aData[7])*mPri;
   						 	    	  acAstm+=Utilis.toInt(aData[7])*mPri;
   						 	    	  cAstkn+=Utilis.toInt(aData[6]);
   						 	    	  acAstkn+=Utilis.toInt(aData[6]);
   						 	    	  cAstkm+=Utilis.toDouble(aData[6])*mPri;
   						 	    	  acAstkm+=Utilis.toInt(aData[6])*mPri;
   						 	    	  cApndefn+=Utilis.toInt(aData[5]);
   						 	    	  acApndefn+=Utilis.toInt(aData[5]);
   						 	    	  cApndefm+=Utilis.toDouble(aData[5])*mPri;
   						 	    	  acApndefm+=Utilis.toInt(aData[5])*mPri;
   						 	    	  cApan+=Utilis.toInt(aData[4]);
   						 	    	  acApan+=Utilis.toInt(aData[4]);
   						 	    	  cApam+=Utilis.toDouble(aData[4])*mPri;
   						 	    	  acApam+=Utilis.toInt(aData[4])*mPri;
   						 	    	  cAupn+=Utilis.toInt(aData[3]);
   						 	    	  acAupn+=Utilis.toInt(aData[3]);   						          						 	    				  						 				
   						 	    	  // Rebuilds the entry from its 11 fields, the last one
   						 	    	  // followed by the full-width comma.
   						 	    	  for(int x=0;x<10;x++) aaData+=aData[x]+",";
   						 	    	  aaData+=aData[10]+s1;
   						 	    }
   						 	    }
	   						 	 // A row is written only when its DATA text changed.
	   						 	 if(!mData.equalsIgnoreCase(aaData)){
	   						 		StringBuffer Bdata=new StringBuffer();
	   						 		cLastStkm1=cAstkm;
	   						 		Bdata.append("update qpandn set DATA=?,LASTSTKN='"+cLastStk+"',LASTSTKM='"+cLastStkm+"',ASTKN='"+cAstkn+
	   						 				"',ASTKM='"+cLastStkm1+"',ADEFN="+cApndefn+",ADEFM="+cApndefm);
	   						 	    Bdata.append(" where  USER=? and PNDNADAY=? and ID=? and GOODSNO=?");
	   						 	    pdb.execSQL(Bdata.toString(), new Object[] { aaData, mUser, mPndnadat, mID, mGoodsno });	   						 		
	   						 	 }
   						 	    }
   						 }
                           }else s="'";	
                          cs.close();
                          // The summary row (ID 3) gets the totals of all rows and TR 'Y1'; each
                          // value is closed by s, a single quote, to form a SQL literal.
                          StringBuffer Udata=new StringBuffer();
                          Udata.append("update qpandn set ");
                          Udata.append("PNDNFKIND='"+nDept+s);
                          Udata.append(",AINN='"+acAin+s);
                          Udata.append(",AINM='"+acAim+s);
                          Udata.append(",ASTN='"+acAstn+s);
                          Udata.append(",ASTM='"+acAstm+s);
                          Udata.append(",ASTKN='"+acAstkn+s);
                          Udata.append(",ASTKM='"+acAstkm+s);
                          Udata.append(",APANN='"+acApan+s);
                          Udata.append(",APANM='"+acApam+s);
                          Udata.append(",ADEFN='"+acApndefn+s); 
                          Udata.append(",ADEFM='"+acApndefm+s);
                          Udata.append(",CDT='"+DateUtil.getSystemTime().substring(2,14)+s);
                          Udata.append(",APIN='"+acAupn+s);
                          Udata.append(",SDT='"+DateUtil.getSystemTime().substring(2,14)+s);
             			  Udata.append(",BANKNAME=?");
             			  Udata.append(",TR='Y1'");
             			  Udata.append(" where PNDNADAY=? and USER=? and ID=3");
             		      pdb.execSQL(Udata.toString(), new Object[] { bankn, Ddate, mWho });
                          pdb.close();                     
                          getGroupData(QpandnF.this, mWho,nState, null, null);
                          mAdapter.notifyDataSetChanged();                             						    												
							}
							break;
							case 2:
							 if(nState!=2)
							  DialogUtilis.showDialog(QpandnF.this,"確定已盤好的要歸零,再重新盤點?",
								-1,new String[]{"取消歸零","\u7576\u771f歸零!起手無回大丈夫!"},
								new IDialog() {
									public void onDialogFinish(int pos, String choice) {
										 switch (pos) {
											case 1:											
												// Mode 1 clears the counted quantity of every goods
												// on the sheet.
												zeroPin("",1);
											break;
									        default:
									        break;
										    }					
									}
								});		
							else 
								DialogUtilis.showDialog(QpandnF.this,"已過帳的歷史盤表,要取消過帳?",
							    -1,new String[]{"返回","\u7576\u771f取消過帳!起手無回大丈夫!"},
							    new IDialog() {
								   public void onDialogFinish(int pos, String choice) {
									 SQLiteDatabase mdb;
								 	 switch (pos) {
										case 1:
											 // Online with the cloud enabled, un-posting goes
											 // through goCloud(10), answered by getpanedok.
											 // Otherwise the rows get PNDNSTATE 0 locally and the
											 // posting form is removed.
											 if(of_line!=0&&nState==2){
						                     	if(Utilis.haveInternet(QpandnF.this)){
												 goCloud(10);
						                     	}else Toast.makeText(QpandnF.this, mWho+"/"+mWhoName+
						                         		" 刪除失敗,請檢查網路品質!!! ", Toast.LENGTH_SHORT).show();
											}else{
											 mdb = SQLiteDatabase.openOrCreateDatabase(new File(mDBPath), null);
						 					 StringBuffer SQLb=new StringBuffer();
										 	 SQLb.append("update qpandn set PNDNSTATE=0 where USER=? and PNDNFKIND="+nDept);
										 	 SQLb.append(" and PNDNADAY=? ");
										 	 mdb.execSQL(SQLb.toString(), new Object[] { mWho, Ddate });			
											 mdb.close();
											 if(nState==2&&!mFormno.equalsIgnoreCase("FORMNO")) 
				                     		  goDelQhead(mFormno);	
											}
											 // After un-posting, the view returns to unposted
											 // sheets (state 0, condition 2).
											 nState=0;
											 nCondition=2;
											 setCondition();
											 getGroupData(QpandnF.this, mWho,nState, null, null);
											 mAdapter.notifyDataSetChanged();
									    break;
									    default:
									    break;
									}					
								}
							});							
							break;
							case 3:
							  if(nState!=2) { //假設全符合					
								  DialogUtilis.showDialog(QpandnF.this,"已盤同應盤量,先假設全部符合?",
									-1,new String[]{"返回","\u7576\u771f讓已盤同應盤量!"},
									new IDialog() {
										public void onDialogFinish(int pos, String choice) {
											 switch (pos) {
												case 1:											
													// Mode 2 sets pending so that counted plus pending
													// equals the expected quantity for every goods.
													zeroPin("",2);
												break;
										        default:
										        break;
											    }					
										}
									});		
							}else{
							// For a posted sheet, builds the invoice text for qadff: the summary
							// line, then confirmed sales forms (lines ending HH20), then stock-use
							// forms with their item lines (II30) and a form line (HH30). Each
							// section ends with ";SETPAGE".
							Toast.makeText(QpandnF.this, mWho+"/"+mWhoName+
			                    ""+" 對帳請款單建立中!!請稍後!!! ", Toast.LENGTH_SHORT).show(); 
						    SQLiteDatabase dbc = Utilis.getDB(QpandnF.this);
							Cursor cus=null;
						    // The customer's trade type picks the price column P<n> used in the
						    // stock-use query, P6 (歷史價) being the form's UNITPRICE; 3 is used when
						    // no TR='20' record exists.
						    cus=dbc.rawQuery("select TRADETYPE from qcust where CUSTNO=? and TR='20'", new String[] { mWho });
						    // Falls back to trade type 3 when the target has no TR='20' customer
						    // record.
						    if(cus.getCount()>0) { cus.moveToFirst();nTradetype=cus.getInt(0);}
						    else nTradetype=3;
						    cus.close();dbc.close();								
							// Online with the cloud enabled, the server builds the page (goCloud
							// 7) and the ;SETPAGE reply reaches qadff.
							if(Utilis.haveInternet(QpandnF.this)&&of_line!=0&&nState==2){
								goCloud(7);
								break;
							}
							 File fileQmtrio = new File(mDBPath);
						     SQLiteDatabase mdb = SQLiteDatabase.openOrCreateDatabase(fileQmtrio, null);
						     SQLiteDatabase db=Utilis.getDB(QpandnF.this);		             
							 StringBuffer mySqlBuf=new StringBuffer();
							 StringBuffer myPanData=new StringBuffer();							 
							 myPanData.append("_panok;"+"SETPAGE"+"\r\n");	
							 mySqlBuf.append("select PNDNADAY,PNDNBDAY,LASTSTKN,LASTSTKM,AINN,AINM,ASTKN,ASTKM,ASTN,ASTM,APANN,APANM,ADEFN,ADEFM from qpandn where USER=?");
							 mySqlBuf.append(" and PNDNADAY=? and PNDNBDAY=? and PNDNSTATE=2 and ID=3");
							 Cursor csm=mdb.rawQuery(mySqlBuf.toString(), new String[] { mWho, Ddate, Ldate });
							 if(csm.getCount()>0){
								csm.moveToFirst();
								// All 14 summary columns are joined by ';'.
								for(int x=0;x<=13;x++) myPanData.append(csm.getString(x)+";");
								myPanData.append("SETPAGE"+"\r\n");
								mySqlBuf.delete(0, mySqlBuf.toString().length());
								//Sale
								mySqlBuf.append("select FORMDATE,FORMNO,HANDNO,BSUM from qhead where USER=?");
								mySqlBuf.append(" and FORMDATE>? and FORMDATE<=?");
								mySqlBuf.append(" and ISCONFIRM='Y' and (QKIND='20' or QKIND='21') order by FORMDATE,FORMNO");
								Cursor cs=db.rawQuery(mySqlBuf.toString(), new String[] { mWho, Ldate, Ddate });
								if(cs.getCount()>0)
								 while(cs.moveToNext()){
									 for(int x=0;x<=3;x++) myPanData.append(cs.getString(x)+";");
									  myPanData.append("HH20"+"\r\n");
								 }
								 cs.close();
								myPanData.append(";SETPAGE"+"\r\n");
								//Stock Use
								mySqlBuf.delete(0, mySqlBuf.toString().length());
								mySqlBuf.append("select FORMDATE,FORMNO,HANDNO,BSUM from qhead where DEPTNO=?");
								mySqlBuf.append(" and FORMDATE>? and FORMDATE<=?");
								mySqlBuf.append(" and ISCONFIRM='Y' and (QKIND='30' or QKIND='31') order by FORMDATE,FORMNO");
								Cursor cs1=db.rawQuery(mySqlBuf.toString(), new String[] { mWho, Ldate, Ddate });
								if(cs1.getCount()>0)
								 while(cs1.moveToNext()){
									 int sumDef=0;
									 // Groups items per goods, price and discount. Column 5 is
									 // quantity times the P<nTradetype> price minus SUBPRICE; the
									 // inner select adds UNITPRICE as P6, so trade type 6 works
									 // too.
									 Cursor csi=db.rawQuery("select GOODSNO,sum(UNIT30),UNITPRICE,DISCOUNT,sum(SUBPRICE),sum((UNIT30*P"+
									 		nTradetype+")-SUBPRICE),P"+
											 nTradetype+" from (select *,UNITPRICE as P6 from qitems) where FORMNO=? and DEPTNO=?" +
											 " and (QKIND='30' or QKIND='31') group by GOODSNO,UNITPRICE,DISCOUNT,P"+nTradetype,
											 new String[] { cs1.getString(1), mWho });
									 if(csi.getCount()>0)
						        	 while(csi.moveToNext()){		
						        		myPanData.append(csi.getString(0)+";");
						        		myPanData.append(csi.getString(1)+";");
						        		myPanData.append(csi.getString(2)+";");
						        		myPanData.append(csi.getString(3)+";"); 
						        		myPanData.append(csi.getString(4)+";");
						        		// Lines with a discount other than 100 get blank price
						        		// columns and stay out of sumDef.
						        		if(csi.getInt(3)!=100){ 
						        			myPanData.append(" ;");
						        			myPanData.append(" ;");
						        		}else{
						        		 myPanData.append(csi.getString(5)+";");
						        		 myPanData.append(csi.getString(6)+";");
						        		 sumDef+=csi.getInt(4);
						        		}
						        		myPanData.append("II30"+"\r\n");
						        	 }
									 csi.close();
									for(int x=0;x<=3;x++) myPanData.append(cs1.getString(x)+";");
									   // The form line carries sumDef, the SUBPRICE total of
									   // undiscounted lines, when non-zero, otherwise the form's
									   // BSUM.
									   if(sumDef!=0) 	
										myPanData.append(sumDef+";");
									   else
										myPanData.append(cs1.getString(3)+";");
						            myPanData.append("HH30"+"\r\n");
								}
								cs1.close();
								myPanData.append(";SETPAGE"+"\r\n");
							 }else myPanData.append("_pan000"+"\r\n");								
							mdb.close();csm.close();db.close();
							if(myPanData.toString().indexOf(";SETPAGE")>0) qadff(myPanData.toString(),0);
						}
						break;
					   case 4:						
						if(nState!=2) 
                        	DialogUtilis.showDialog(QpandnF.this,"確定暫盤要歸零,再重新盤點?",
							-1,new String[]{"取消歸零","\u7576\u771f歸零!起手無回大丈夫!"},
							new IDialog() {
								public void onDialogFinish(int pos, String choice) {
									switch (pos) {
									case 1:											
										zeroPin("",0);
									break;
									default:
									break;
									}					
								}
							});											
						 else reportPanDetail(QpandnF.this, mWho,2);						
						break;
						case 5:
						 if(nState!=2) zeroPin("",12);
						break;						
						case 6:// 盤點轉銷售					
					  	// Posting is offered only for current store or head-warehouse sheets whose
					  	// row shows no pending label, i.e. APIN is 0.
					  	if(nState!=2&&nDept!=2&&datas.iMoney.indexOf("暫盤:")<0)
						 DialogUtilis.showDialog(QpandnF.this,"請選擇盤點過帳的方式:",
								 -1,new String[]{"盤差轉盤售單","盤差轉盤退單","返回"},
					    		 new IDialog() {
									public void onDialogFinish(int pos, String choice) {
									 switch (pos) {
										// Stores post with SaveinQQ modes 0 and 1, the head
										// warehouse with 2 and 3.
										case 0:
											if(nDept==1) SaveinQQ(datas,mWho,0);
											else SaveinQQ(datas,mWho,2);
										break;
										case 1:
											if(nDept==1) SaveinQQ(datas,mWho,1);
											else SaveinQQ(datas,mWho,3);
										break;						
								        default:
								        break;
								    	}					
									}
						  });else Toast.makeText(QpandnF.this, mWho+
	                     	" 盤點表,請檢查暫盤是否全部轉入已盤!! ", Toast.LENGTH_SHORT).show();
						break;
						case 7:
						 if(nState!=2) zeroPin("",11);
						default:
					}					
				}
			});
		 	}else{
				// In the detail view of a current sheet, positions 0 to 2 run zeroPin on the
				// pressed goods only, and 3 opens its history in QHis.
				if(nCondition==3&&nState!=2){
				 Utilis.runVibrate(QpandnF.this);
				  DialogUtilis.showDialog(QpandnF.this,"請選擇以下功能",-1,menu_LE, 
					new IDialog() {
						public void onDialogFinish(int pos, String choice) {
							switch ( pos ) {
								case 0: 
									zeroPin(datas.iFormdate,0);
								break ;
								case 1: 
									zeroPin(datas.iFormdate,1);
								break ;
								case 2: 
									zeroPin(datas.iFormdate,2);
								break ;	
								case 3: 
									Intent intent = new Intent();
 					     			intent.putExtra("QHis_kind", 20);
 					     			intent.putExtra("QHis_mode", 1);
 					     			intent.putExtra("QHis_User","");
 					     			intent.putExtra("QHis_Goods", datas.iFormdate);
 					     			intent.setClass(QpandnF.this,QHis.class);
 					     			startActivity(intent);						
								break ;									
								default:
							}						
						}
					});				
				}else return false;
			}
			return true;			
			}
		});
    	
    	mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long ids) {
				locations=position;	
				datas=(RepDataPan)mAdapter.getItem(locations);
				Utilis.runVibrate(QpandnF.this);
				// In the detail view a tap shows the goods grid: current sheets read DATA from
				// qpandn, posted ones use the DATA kept in iUnit2. In the sheet list, current
				// sheets open menu_E and posted ones open their full detail (nKind 1).
				if(nCondition==3){
					if(nState!=2){
						goodO=datas.iFormdate;
		    		   SQLiteDatabase mdb = SQLiteDatabase.openOrCreateDatabase(new File(mDBPath), null);
					   StringBuffer mSQL=new StringBuffer();
					   mSQL.append("select * from qpandn where USER=? and PNDNADAY=?").append(" and PNDNFKIND="+nDept);
					   mSQL.append(" and GOODSNO=?");
					   Cursor   csm=mdb.rawQuery(mSQL.toString(), new String[] { mWho, Ddate, goodO });
					   if(csm.getCount()>0){
						 csm.moveToFirst(); 
						 disPlayTable(csm.getString(csm.getColumnIndex("DATA")));	 
					   }		 
					   csm.close();			
					   mdb.close();
				   }else disPlayTable(datas.iUnit2);//有記錄歷史
				}else {
				if(nState!=2){
				String[] mDdate=datas.iName.split("~");
				mWho=datas.iFormdate;
				mWhoName=datas.iGoods;		
				mFormno=datas.iFormno;
				Ddate=mDdate[1];
				Ldate=mDdate[0];			
					DialogUtilis.showDialog(QpandnF.this,"請選擇以下功能",-1,menu_E, 
					new IDialog() {
						public void onDialogFinish(int pos, String choice) {							
							// Positions 0 to 7 become nKind filters, 8 and 9 become report
							// requests through -2 and -3, and 10 (return) becomes -1, which is
							// reset to 0.
							switch (pos) {
								case 0:
									nKind=0;									
								break;
								case 1:
									nKind=1;									
								break;
								case 2:
									nKind=2;									
								break;
								case 3:
									nKind=3;									
								break;
								case 4:
									nKind=4;									
								break;
								case 5:
									nKind=5;									
								break;
								case 6:
									nKind=6;									
								break;
								case 7:
									nKind=7;									
								break;
								case 8:
									nKind=-2;									
								break;
								case 9:
									nKind=-3;									
								break;								
								case 10:									
									nKind=-1;
								break;						
								default:
							}
							// aExtWord is cleared so rows of every location are listed.
							if(nKind>=0){							
						     nCondition=3;
						 	 setCondition(); 
						 	 aExtWord="";
						 	 getDetailData(QpandnF.this,mWho);
						 	 mAdapter.notifyDataSetChanged();
							}else if(nKind==-1) nKind=0;
							else if(nKind==-2) reportPanDetail(QpandnF.this, mWho,0);	
							else if(nKind==-3) reportPanDetail(QpandnF.this, mWho,1);	
						}
					});
			  }else{//查詢歷史清冊
					String[] mDdate=datas.iName.split("~");
					mWho=datas.iFormdate;
					mWhoName=datas.iGoods;		
					mFormno=datas.iFormno;
					Ddate=mDdate[1];
					Ldate=mDdate[0];
					nKind=1;
					nCondition=3;
					setCondition();
			 		getDetailData(QpandnF.this,mWho);
			 		mAdapter.notifyDataSetChanged();
				}				
			}
			}
    	});
	    //Listener對盤點設定	
		pInput.setOnKeyListener(new View.OnKeyListener(){			
    	// Enter runs catched on the upper-cased text; Back asks before finishing the activity.
    	// Both consume the key, other keys pass on.
    	public boolean onKey(View v, int keyCode, KeyEvent event) {  
    	 if(event.getAction()==KeyEvent.ACTION_DOWN){	    		
    	 if(keyCode==KeyEvent.KEYCODE_ENTER){
    		String xx=pInput.getText().toString(); 
    	 	aInput=xx.toUpperCase();
    		catched();
    		return true;
    	 }else if(keyCode==KeyEvent.KEYCODE_BACK){    	    		    
			 new AlertDialog.Builder(QpandnF.this)
			 .setTitle(getString(R.string.str_msg))
			 .setMessage("是否結束盤點作業")
			 .setPositiveButton(getString(R.string.str_ok), 
			 new DialogInterface.OnClickListener() {
			 public void onClick(DialogInterface dialog, int which) {finish();}
			 })
			 .setNegativeButton(getString(R.string.str_cancel), 
			 new DialogInterface.OnClickListener() {
			 public void onClick(DialogInterface dialog, int which) {}
			 }).show();			 
			 return true;
		     }
	       }
	       return false;
	      }
	    });  
	
	    pInput.setOnFocusChangeListener(new View.OnFocusChangeListener(){
        	public void onFocusChange(View view, boolean hasFocus) {
        		if (hasFocus) pInput.getSelectionStart(); 
        	}	         
	    });	
	    // When the list gains focus, focus returns to the input field so scanned text keeps
	    // landing there.
	    mListView.setOnFocusChangeListener(new View.OnFocusChangeListener(){
        	public void onFocusChange(View view, boolean hasFocus) {
        		if (hasFocus)  pInput.requestFocus();
        	}	         
	    });
    // Starts at step 0, the target choice.
    nCondition=0;										
    setCondition();
  }

	/**
	 * Parses aInput into goodO, mColorno and mySize, counts it through searched with mChoiceMode,
	 * and then replaces the matching list row, or appends the goods row when the list does not
	 * show it.
	 */
	private void catched() {	//先比對barcode是否存在

		if(aInput.length()>0){

			pInput.setSelectAllOnFocus(true);

			int Echk = -1;	//1表示有符合
			int Schk = -1;	//1表示有符合
			int  Chk = 0;
			
			// A leading '.' means a hand number: the earliest qitems line with that HANDNO
			// supplies the goods-colour-size key, which must contain '-'.
			if(aInput.indexOf(".")==0)	{
				int i = 0;
				SQLiteDatabase db = Utilis.getDB(this);
				Cursor cs = db.rawQuery("select GOODSNOS from qitems where HANDNO=? order by FORMDATE LIMIT 1",
						new String[] { aInput.substring(1).trim() });
				if (cs.getCount()>0){
					cs.moveToFirst();
					aInput = cs.getString(i);
					goodO = aInput.substring(0, aInput.indexOf("-"));
					mColorno = aInput.substring(aInput.indexOf("-")+1, aInput.lastIndexOf("-"));
					mySize = aInput.substring(aInput.lastIndexOf("-")+1);

					Chk = 1;
				}
				db.close();
				cs.close();
			} else if (aInput.indexOf("-")!=aInput.lastIndexOf("-")){
				goodO = aInput.substring(0, aInput.indexOf("-"));
				mColorno = aInput.substring(aInput.indexOf("-")+1, aInput.lastIndexOf("-"));
				mySize = aInput.substring(aInput.lastIndexOf("-")+1);

				if (mySize.length()>0&&(mColorno.length()==2||mColorno.length()==3)) {
					if(mySize.indexOf("X")==0&&mySize.length()==1) mySize="XL"; //簡碼XL系列
					Chk = 1;
				}
			} else if(aInput.indexOf("-")==aInput.lastIndexOf("-")&&aInput.indexOf("-")!=0) {
				Chk = 0;
			} else if (aInput.indexOf("-")<0) {
				Chk = 0;
			}

			if (Chk!=0){
				// searched applies mChoiceMode (+1, -1 or 0) and returns the new DATA text, or an
				// empty string when the goods could not be counted.
				String Adata = searched(mChoiceMode);
				if (Adata.length() >0) {
					Schk = 1; //表示找到

					// The first list row whose iFormdate equals goodO is replaced by a copy with
					// the new DATA, location and counts; other rows keep their text.
					for (int ii = 0; ii < mAdapter.mList.size(); ii++) {
						datas = (RepDataPan) mAdapter.getItem(ii);
						if (datas.iFormdate.equalsIgnoreCase(goodO)) {	//相對應的樣板資料來源
							RepDataPan data = new RepDataPan();
							data.iPic = datas.iPic;
							data.iGoods = mLocDD;
							data.iName = datas.iName;
							data.iCountry = datas.iCountry;
							data.iNumber = datas.iNumber;
							data.iImpo = datas.iImpo;
							data.iUnit2 = Adata;
							data.iMoney = "暫盤:" + nPin + "/已盤:" + nAadn;
							data.iCompany = "盤差:" + nAdefn + "/" + nAdefm;
							data.iFormdate = datas.iFormdate;
							data.iFormno=datas.iFormno;
							mAdapter.mList.set(ii, data);
							mAdapter.notifyDataSetChanged();

							mListView.setSelection(ii);

							disPlayTable(Adata);
							Echk= 1;
							break;
						}
					}
				}

				// Counted but not on screen, e.g. just created by searched or hidden by the
				// current filter: the qpandn row is read and appended to the list.
				if (Schk==1&&Echk<0){ //找不到相對應的資料賣產生
					File fileQmtrio = new File(mDBPath);
					SQLiteDatabase mdb = SQLiteDatabase.openOrCreateDatabase(fileQmtrio, null);

					StringBuffer  mSQL = new StringBuffer();
					mSQL.append("select * from qpandn where USER=? and PNDNADAY=?");
					mSQL.append(" and PNDNFKIND="+nDept);
					mSQL.append(" and GOODSNO=?");

					Cursor csm = mdb.rawQuery(mSQL.toString(),
							new String[] { String.valueOf(mWho), String.valueOf(Ddate), goodO });

					// Exactly one matching row is required; otherwise nothing is added.
					if (csm.getCount() ==1) { //庫存修正
						csm.moveToFirst();
						RepDataPan data = new RepDataPan();

						data.iPic = csm.getString(csm.getColumnIndex("PIC"));
						data.iGoods = csm.getString(csm.getColumnIndex("PNDNDD"));
						data.iName = csm.getString(csm.getColumnIndex("GOODSNO"))+"/"+csm.getString(csm.getColumnIndex("GOODSNAME"));
						data.iCountry = "單價:"+csm.getString(csm.getColumnIndex("UNITPRICE"));
						data.iNumber = "補價:"+csm.getString(csm.getColumnIndex("EXPRICE"));
						data.iImpo = "應盤"+csm.getString(csm.getColumnIndex("ASTKN"))+"/"+csm.getDouble(csm.getColumnIndex("ASTKM")) ;
						data.iMoney = "暫盤:"+csm.getString(csm.getColumnIndex("APIN"))+"已盤:/"+csm.getString(csm.getColumnIndex("APANN")) ;
						data.iCompany = "盤差:"+csm.getString(csm.getColumnIndex("ADEFN"))+"/"+ csm.getDouble(csm.getColumnIndex("ADEFM"));

						data.iFormdate = csm.getString(csm.getColumnIndex("GOODSNO"));
						data.iUnit2 = csm.getString(csm.getColumnIndex("DATA"));     //條碼
						data.iFormno = csm.getString(csm.getColumnIndex("DEPTSNO")); //盤點者

						mAdapter.mList.add(data);
						mAdapter.notifyDataSetChanged();

						mListView.setSelection(mAdapter.mList.size()-1);
					}
					mdb.close();
					csm.close();
				}
			} else Toast.makeText(this,aInput+"__貨號輸入不完整!!請重新輸入貨號",Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Opens the picker for the current kind: customers (request 9999) for the head warehouse and
	 * stores, suppliers (1020) otherwise. The choice arrives in onActivityResult.
	 */
	private void getCust() {	//客戶選單

		Intent intent = new Intent();

		if (nDept==0) {
			intent.putExtra("qcustf_qkind", 20);
			intent.putExtra("qcustf_mode", 2);
			intent.putExtra("qcustf_key", mWho);
			intent.putExtra("pos_dept", "AAP");
			intent.setClass(this, QCustff.class);
			startActivityForResult(intent, 9999);
		} else if (nDept==1) {
			intent.putExtra("qcustf_qkind", 20);
			intent.putExtra("pos_dept", "");
			// Both branches open the customer picker in mode 0; only the preset key differs, mWho
			// for a store device and empty otherwise.
			if(nPart==1) {
				intent.putExtra("qcustf_key", mWho);
				intent.putExtra("qcustf_mode", 0);
			} else {
				intent.putExtra("qcustf_key", "");
				intent.putExtra("qcustf_mode", 0);
			}

			intent.setClass(this, QCustff.class);
			startActivityForResult(intent, 9999);
		} else {

			intent.setClass(this, AccountList.class); //廠商
			intent.putExtra("mode", 2);

			intent.putExtra("countryid", 0);

			startActivityForResult(intent,1020);
		}

	}

	/**
	 * Finds the last posted count of mWho to set Ldate and the previous stock. Online with the
	 * cloud enabled it asks the server instead (goCloud 2, answered by oklastvalue).
	 */
	private void getSuccess() {	//取得庫存量
		nSuccess = 0;

		if (!Utilis.haveInternet(this) || of_line==0){

			SQLiteDatabase mdb = SQLiteDatabase.openOrCreateDatabase(new File(mDBPath), null);
			// Latest posted summary row (ID 3) by PNDNADAY; the sums cover the rows of that single
			// date.
			Cursor csm = mdb.rawQuery("select PNDNADAY,PNDNSTATE,sum(APANN),sum(APANM)  from qpandn where USER=? and" +
					" PNDNFKIND="+nDept+" and PNDNSTATE=2 and ID=3" +
					" group by PNDNADAY,PNDNSTATE order by PNDNADAY desc LIMIT 1", new String[] { String.valueOf(mWho) });
			if (csm.getCount() >0) {	//找最後一次倉庫盤點量
				csm.moveToFirst();
				tLastStkn = cLstkn= csm.getInt(2); //上一筆盤點的量
				tLastStkm = cLstkm= csm.getInt(3); //上一筆盤點的量
				nSuccess = 1;
				Ldate = csm.getString(0);
				isNew = false;
			} else {
				Ldate = "2012-03-14";
				cLstkn=0;
				tLastStkn = 0;
				cLstkm=0;
				tLastStkm = 0;
				isNew = true;
				nSuccess = 1;
			}
			((Button)findViewById(R.id.btn_lstkn)).setText(""+tLastStkn);
			((Button)findViewById(R.id.btn_lstkm)).setText(""+tLastStkm);

			String tDdate[] = Utilis.getMonthDate().replace("/", "-").split("~");
			Ddate=tDdate[1];
			DateUtil.addMonth(Ddate,-1);
			((Button)findViewById(R.id.btn_lpndn)).setText(Ldate);
			((Button)findViewById(R.id.btn_dpndn)).setText(Ddate);

			csm.close();
			mdb.close();
			if (nSuccess==0&&!isNew) ((TextView) findViewById(R.id.pndn_title)).setText(mKind[nDept]+"庫存盤點清冊[失敗]");
			else {
				((TextView) findViewById(R.id.pndn_title)).setText(mKind[nDept]+"盤點清冊"+mState[nState]);
				reCountBG();
			}
		
		} else {
			goCloud(2);
		}
	}

	private void setCondition(){
		// Shows the views for nCondition and sets menus, button labels and backgrounds. Step 0
		// also clears mWho and mWhoName at the end.
		switch (nCondition) {
		case 0:	//選擇單別
			((LinearLayout)findViewById(R.id.body)).setBackgroundResource(R.drawable.keypad_gray4);
			((ScrollView) findViewById(R.id.layout_cctop)).setVisibility(View.GONE);
			mLayoutRoot.setVisibility(View.GONE);
			((ScrollView) findViewById(R.id.layout_bbtop)).setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.layout_bottom)).setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.line_input)).setVisibility(View.GONE);
			((TextView) findViewById(R.id.pndn_title)).setText("請選擇盤點對象");
			((Button) findViewById(R.id.btn_cmd)).setVisibility(View.GONE);
			((Button)findViewById(R.id.btn_pdd)).setVisibility(View.GONE);
			
			break;
		case 1:	//選擇建立或是繼續

			mListView.setVisibility(View.GONE);
			((ScrollView) findViewById(R.id.layout_bbtop)).setVisibility(View.GONE);
			((ScrollView) findViewById(R.id.layout_cctop)).setVisibility(View.VISIBLE);
			
			mLayoutRoot.setVisibility(View.GONE);

			((LinearLayout) findViewById(R.id.line_input)).setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.layout_bottom)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_add)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_add)).setText("建立盤點清冊");
			((Button) findViewById(R.id.btn_save)).setVisibility(View.GONE);
			((Button) findViewById(R.id.btn_reset)).setVisibility(View.GONE);
			((Button) findViewById(R.id.btn_savein)).setVisibility(View.GONE);
			((Button) findViewById(R.id.btn_cmd)).setVisibility(View.GONE);
			((Button)findViewById(R.id.btn_pdd)).setVisibility(View.GONE);

			if (nDept==0) {
				((LinearLayout) findViewById(R.id.lay_ad)).setVisibility(View.VISIBLE);
			} else {
				((LinearLayout) findViewById(R.id.lay_ad)).setVisibility(View.GONE);
			}
			break;
		case 2: 

			((ScrollView) findViewById(R.id.layout_cctop)).setVisibility(View.GONE);
			((ScrollView) findViewById(R.id.layout_bbtop)).setVisibility(View.GONE);
			
			mLayoutRoot.setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.line_input)).setVisibility(View.GONE);
			
			((LinearLayout) findViewById(R.id.layout_bottom)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_save)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_save)).setText("搜尋");
			((Button) findViewById(R.id.btn_reset)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_reset)).setText("維護");

			mListView.setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_cmd)).setVisibility(View.GONE);
			((Button)findViewById(R.id.btn_pdd)).setVisibility(View.GONE);
			
			// The order of menu_E and menu_LE must match the switch cases in onCreate's list
			// handlers.
			if (nState!=2) {
				menu_E = new String[] { "暫盤中,繼續盤點", "全部的盤點明細","盤點且還有盤差的明細",
						"盤點而沒有盤差的明細", "已經有盤過的明細", "還沒有盤過的明細","增盤明細(收負帳)",
						"本期沒有盤差的明細","輸出A4盤表表","輸出CSV分享","返回"};
				
				menu_LE = new String[] { "刪除盤表(須重新新增盤表)", "重新校正上存數據",
						"盤點表歸零,重新盤點", "盤點量同在庫量","暫盤表歸零","暫盤表入帳",
						  "盤好後,盤點過帳","直接將盤表直接過帳,不做盤銷!!","返回"};
		
				((Button) findViewById(R.id.btn_add)).setVisibility(View.VISIBLE);
				((Button) findViewById(R.id.btn_add)).setText("新增盤表");

				((Button) findViewById(R.id.btn_savein)).setVisibility(View.VISIBLE);
				((Button) findViewById(R.id.btn_savein)).setText("以前盤表");
			
				((TextView) findViewById(R.id.pndn_title)).setText(mKind[nDept]+"盤點清冊"+mState[nState]);

				if (nDept==0) {
					((LinearLayout) findViewById(R.id.body)).setBackgroundResource(R.drawable.keypad_gray5);
				} else if (nDept==1) {
					((LinearLayout) findViewById(R.id.body)).setBackgroundResource(R.drawable.keypad_reds) ;
				}else if (nDept==2) {
					((LinearLayout) findViewById(R.id.body)).setBackgroundResource(R.drawable.keypad_blue2) ;
				}
			} else {
				
				// Posted sheets get the shorter menu: delete, recheck, un-post, invoice, print and
				// return.
				menu_LE = new String[] { "刪除盤表", "重新校正上存數據",
						"取消過帳,重新盤點","專櫃請款單","印製A4盤點清冊","返回"};
				
				((Button) findViewById(R.id.btn_add)).setVisibility(View.GONE);
				((Button) findViewById(R.id.btn_savein)).setText("現在盤表");
			
				((TextView) findViewById(R.id.pndn_title)).setText(mKind[nDept]+"盤點清冊"+mState[nState]);
				

			}	
			break;
		case 3:
			mListView.setVisibility(View.VISIBLE);

			mLayoutRoot.setVisibility(View.VISIBLE);

			((Button) findViewById(R.id.btn_savein)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_savein)).setText("櫃位搜尋");
			if (nState!=2) {

			((LinearLayout) findViewById(R.id.line_input)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_add)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_add)).setText("輸出");

			((Button) findViewById(R.id.btn_save)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_save)).setText("(暫盤)存入");
			((Button) findViewById(R.id.btn_reset)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_reset)).setText("(暫盤)歸零");
			
			((Button) findViewById(R.id.btn_cmd)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_pdd)).setVisibility(View.VISIBLE);
			menu_LE = new String[] { "單款(暫盤)歸零", "單款(盤點)歸零", "單款(盤準)零誤差","追蹤","返回"}; 

			if (nDept==0) {
				((LinearLayout) findViewById(R.id.body)).setBackgroundResource(R.drawable.keypad_gray) ;
			}  else if (nDept==1) 
				((LinearLayout) findViewById(R.id.body)).setBackgroundResource(R.drawable.keypad_orange) ;
			else if (nDept==2) 
				((LinearLayout) findViewById(R.id.body)).setBackgroundResource(R.drawable.keypad_blue2) ;

			pInput.requestFocus();
			} else {
				((LinearLayout) findViewById(R.id.line_input)).setVisibility(View.GONE);

				((Button) findViewById(R.id.btn_add)).setVisibility(View.GONE);
				((Button) findViewById(R.id.btn_save)).setVisibility(View.GONE);
				((Button) findViewById(R.id.btn_reset)).setVisibility(View.GONE);
				
				// A posted detail view gets a five-slot menu with only the first item set; the
				// detail long press is not offered for posted sheets anyway.
				menu_LE = new String[5];
				menu_LE[0] = "返回";
			}

		((TextView) findViewById(R.id.pndn_title)).setText(mKind[nDept]+"盤點清冊"+mState[nState]);
			break;
		default:
			break;
		}		
		// Footer line built from the target name, kind, step number and status text.
		if (nCondition!=0) ((TextView) findViewById(R.id.pndn_end)).setText(mWhoName+"正在"+mKind[nDept]+""+nCondition+"樓 進行"+sKind[nState]);
		else {
			((TextView) findViewById(R.id.pndn_end)).setText("");
			mWho ="";
			mWhoName ="";
		}

	}

	//盤點彙總列表: 雲端或本機 sdb 載入 mAdapter
	private void getGroupData(Context context, String aWho, int xState, String condition, String conditionValue) {
		// The list is cleared first, so on the server path it stays empty until the geteachmax
		// reply fills it.
		if(mAdapter.mList!=null) {
			mAdapter.mList.clear();
		}
			
		// Posted sheets come from the server when online with the cloud enabled (goCloud 5).
		if (Utilis.haveInternet(this) && of_line !=0 && xState == 2) {//有連線線上 cloud 
			goCloud(5);
			
		}else {
			StringBuffer mSQL = new StringBuffer();
			String[] whoArgs = null;
			mSQL.append("select USER,USERNAME,PNDNADAY,PNDNBDAY,")
				.append("ASTKN,ASTKM,ASTN,ASTM,APANN,APANM,ADEFN,ADEFM,EXPRICE,APIN,DEPTSNO")
				.append(" from qpandn where ");
				mSQL.append("ID=3 and PNDNFKIND="+nDept+" and PNDNSTATE="+xState);
				// For current sheets, a non-empty aWho limits the list to mWho, the field rather
				// than the argument, and only while nState is 0.
				if (xState != 2) {
					if (aWho.length()> 0 && nState==0) { //查詢特定廠商
						mSQL.append(" and USER=?");
						whoArgs = new String[]{String.valueOf(mWho)};
					}
					mSQL.append(" order by USER,USERNAME,PNDNADAY,PNDNBDAY"); 
				}else {
					mSQL.append(" and USER in (select distinct USER from `qpandn` group by USER having (PNDNADAY=MAX(PNDNADAY)))");
					mSQL.append(" order by USER,USERNAME,PNDNADAY,PNDNBDAY"); 
				}
				
			File fileQmtrio;
			fileQmtrio = new File(mDBPath);
			String[] ss = null;
		    SQLiteDatabase mdb= SQLiteDatabase.openOrCreateDatabase(fileQmtrio, null);
			SQLiteDatabase db = Utilis.getDB(this);
			
			Cursor csm, cs;
			csm = mdb.rawQuery(mSQL.toString(),whoArgs);

			Toast.makeText(this, mWho +"_State_"+ xState +"_"+csm.getCount()+"盤點表_nDept"+nDept, Toast.LENGTH_SHORT).show();

			if(csm.getCount() > 0) {
				csm.moveToFirst();
		
				for(int xx=0; xx < csm.getCount(); xx++) {
					RepDataPan data = new RepDataPan();
					data.iPic = SD_PATH + File.separator + "zenlelio/para/04.jpg"; //預設圖
					ss = new String[]{String.valueOf(csm.getString(0))};
					if (nDept ==2) {//從供應商取得圖片
						cs = db.rawQuery("select PIC from qfact where FACTNO=?", ss);
					}else {//從客戶取得圖片
						cs = db.rawQuery("select PIC from qcust where CUSTNO=?", ss);
					}
					if(cs.getCount() > 0 ){
						cs.moveToFirst();
						data.iPic = cs.getString(0);
					}
					cs.close();
					
					data.iGoods = csm.getString(0)+ "/" + csm.getString(1);
					// iName is PNDNBDAY~PNDNADAY, the form the click handlers split into Ldate and
					// Ddate.
					data.iName = csm.getString(3)+ "~" + csm.getString(2);
					data.iNumber ="補價:"+ csm.getDouble(12);
					data.iCountry ="本銷:"+ csm.getString(6) +"/"+ csm.getDouble(7);
					data.iImpo ="應盤"+ csm.getString(4) +"/"+ csm.getDouble(5);
					// Sheets with pending counts (APIN non-zero) show the pending figure before
					// the counted one.
					if(csm.getInt(13) !=0) {  //暫盤存量
						data.iMoney = "暫盤:"+ csm.getString(13) +"/已盤:"+ csm.getString(8);
					}else {
						data.iMoney = "已盤:"+ csm.getString(8) +"/"+ csm.getDouble(9);
					}
					data.iCompany = "盤差:"+ csm.getString(10) +"/"+ csm.getDouble(11);
					data.iFormdate = csm.getString(0);
					data.iFormno = csm.getString(14);
					mAdapter.mList.add(data); //使用自訂的listview
					csm.moveToNext();
				}//for(xx
			}//if(csm
			db.close();
			mdb.close();
			csm.close();
		}
	}

	//指定廠商盤點清冊: mode 0 畫面呈現, 1/2 csv 送出 (2 且有連線時由雲端產生)
	private void reportPanDetail(Context context, String aWho, int mode) { //
		// Local rows are used unless the device is online, the cloud is enabled and mode is 2;
		// that case asks the server and finishes in mHandlerQpandnfReport.
		File fileQmtrio;
		fileQmtrio = new File(mDBPath);
				    			
		StringBuffer mSQL = new StringBuffer();
		String SQLMAIN="", SQLDETAIL="";
		int totItems = 0;
		String qkindStr = "",BufTitle="";
		
		//盤點彙總
		mSQL.append("select USERNAME,LASTSTKN,LASTSTKM,AINN,AINM,ASTKN,ASTKM,ASTN,ASTM,ADEFN,ADEFM,APANN,APANM from qpandn where USER=? and PNDNADAY=?");   //指定的前後期 
		mSQL.append(" and PNDNFKIND=" + nDept + " and ID=3"); //進銷存檔頭
		SQLMAIN = mSQL.toString();
		
		//盤點明細
		mSQL.delete(0, mSQL.toString().length()); //重設
		mSQL.append("select GOODSNO,GOODSNAME,DATA,UNITPRICE,DISCOUNT from qpandn where USER=? and PNDNADAY=?");   //指定的前後期 
		mSQL.append(" and PNDNFKIND=" + nDept + " and ID<>3 order by GOODSNO"); //進銷存檔身
		SQLDETAIL = mSQL.toString();
		
		if (!Utilis.haveInternet(this) || of_line ==0 || mode != 2){//無連線資訊非上雲,LOCAL SDB
			SQLiteDatabase mdb= SQLiteDatabase.openOrCreateDatabase(fileQmtrio, null);
			Cursor csm;
			
			csm = mdb.rawQuery(SQLMAIN, new String[]{String.valueOf(mWho), String.valueOf(Ddate)});
			
			if(csm.getCount() > 0) { //已盤點資料
				String aData[],dataD[],sepa = ";SSSS\r\n";
				String Goodss;
				sPrintB = new StringBuffer();

				csm.moveToFirst();

				//--- 合計-------------------------------------
				String aWhoName = csm.getString(csm.getColumnIndex("USERNAME"));
				int aLastStkN = csm.getInt(csm.getColumnIndex("LASTSTKN"));
				Double aLastStkM = csm.getDouble(csm.getColumnIndex("LASTSTKM"));
				int aAinN = csm.getInt(csm.getColumnIndex("AINN"));
				Double aAinM = csm.getDouble(csm.getColumnIndex("AINM"));
				int aAstkN = csm.getInt(csm.getColumnIndex("ASTKN"));
				Double aAstkM = csm.getDouble(csm.getColumnIndex("ASTKM"));
				int aAstN = csm.getInt(csm.getColumnIndex("ASTN"));
				Double aAstM = csm.getDouble(csm.getColumnIndex("ASTM"));
				int aAdefN = csm.getInt(csm.getColumnIndex("ADEFN")) * -1;
				Double aAdefM = csm.getDouble(csm.getColumnIndex("ADEFM")) * -1;  //盤差金額取負
				int aApanN = csm.getInt(csm.getColumnIndex("APANN"));
				Double aApanM = csm.getDouble(csm.getColumnIndex("APANM"));
				
				qkindStr = mWho +"/"+ aWhoName +"  自上期盤點:"+ Ldate + "後 到"+ Ddate +" 盤點清冊 ";
				// BufTitle holds the previous stock, incoming, sales and expected pairs, quantity
				// then money.
				BufTitle = aLastStkN + ";"+ aLastStkM +";"+ aAinN +";"+ aAinM +";"+ aAstN +";"+ aAstM +";"+ aAstkN +";"+ aAstkM; //合計
				//--- 合計-------------------------------------

				Cursor cs = mdb.rawQuery(SQLDETAIL, new String[]{String.valueOf(mWho), String.valueOf(Ddate)});

				if(cs.getCount() > 0) {
					// Mode 0 builds ';'-separated lines ending ";SSSS\r\n" for MkqrSt: key with
					// colour, expected quantity, unit price and, when not 100, the discount.
					if (mode == 0) { //以 MkqrSt 畫面呈現
						while(cs.moveToNext()) {  // 同 qpandn row 不同顏色/編號 一對多
							aData = cs.getString(cs.getColumnIndex("DATA")).split("，");
							for(int ii=0; ii< aData.length; ii++) {
								if (aData[ii].length() > 10) {
								dataD = aData[ii].split(",");
										if(Utilis.toInt(dataD[6]) != 0) { //盤存 dataD[6] 非0才列印
											Goodss = cs.getString(cs.getColumnIndex("GOODSNO"))+"-"+ dataD[0]+"-"+ dataD[2];
											totItems++;
											sPrintB.append("["+ dataD[1]+"] "+ Goodss+";").append(dataD[6]+";").append(cs.getString(cs.getColumnIndex("UNITPRICE"))+";");
											if( Utilis.toInt(cs.getString(cs.getColumnIndex("DISCOUNT"))) == 100) {
												sPrintB.append(sepa);     //無折扣不顯示
											}else {
												sPrintB.append(Utilis.toInt(cs.getString(cs.getColumnIndex("DISCOUNT")))+sepa); //折扣數	
											}
										} //if(dataD
								} //if(item
							}//for(int ii
						}//while(cs
					}else if (mode ==1 || mode ==2) { //====== 以 csv 方式送出
						 
						 sPrintB.append(mWho +"/"+ aWhoName +",自上期盤點:"+ Ldate + "後,,,,,到"+ Ddate +",為止的盤點清冊,\r\n");
						 sPrintB.append("[顏色] 貨品編號,貨品名稱,應存,盤存,單價,折數,,[顏色] 貨品編號,貨品名稱,應存,盤存,單價,折數,\r\n");
						 
						 while(cs.moveToNext()) {  // 同 qpandn row 不同顏色/編號 一對多
							 aData = cs.getString(cs.getColumnIndex("DATA")).split("，");
							 
							 for(int ii=0; ii< aData.length; ii++) {
								 if (aData[ii].length() > 10) {
								
								 dataD = aData[ii].split(",");
										 if(Utilis.toInt(dataD[6]) != 0) { //盤存 dataD[6] 非0才列印
											 Goodss = cs.getString(cs.getColumnIndex("GOODSNO"))+"-"+ dataD[0]+"-"+ dataD[2];
											 totItems++;
											 sPrintB.append("["+ dataD[1]+"] "+ Goodss+",").append(cs.getString(cs.getColumnIndex("GOODSNAME"))+",").append(dataD[6] +",");
											 // Mode 2 adds the counted quantity (field 4); mode 1
											 // leaves that column blank.
											 if (mode ==2) { //本期盤存
												 sPrintB.append(dataD[4] +",");
											 }else{
												 sPrintB.append(",");
								    		 }
											 sPrintB.append(cs.getString(cs.getColumnIndex("UNITPRICE"))+",");
											 sPrintB.append(Utilis.toInt(cs.getString(cs.getColumnIndex("DISCOUNT"))) + ",,");
											 if( totItems % 2 == 0) { //每行兩筆
												 sPrintB.append("\r\n");
											 }
										 } //if(dataD
								 } //if(item
							 }//for(int ii
						 }
						 sPrintB.append("\r\n");
						 sPrintB.append("\r\n");
						 sPrintB.append("\r\n");
						 sPrintB.append("上期盤存量,"+ aLastStkN +",,,,,,上期盤存小計,"+ aLastStkM+",\r\n");
						 sPrintB.append("本期進退量,"+ aAinN +",,,,,,本期進退小計,"+ aAinM+",\r\n");
						 sPrintB.append("本期已銷量,"+ aAstN +",,,,,,本期已銷小計,"+ aAstM+",\r\n");
						 sPrintB.append("本期應盤量,"+ aAstkN +",,,,,,本期應盤小計,"+ aAstkM+",\r\n");
						 sPrintB.append("本期盤差量,"+ aAdefN +",,,,,,本期盤差小計,"+ aAdefM+",\r\n");
						 sPrintB.append("本期盤存量,"+ aApanN +",,,,,,本期盤存小計,"+ aApanM+",\r\n");
						 sPrintB.append("\r\n");
						 // Settlement quantity is sales plus the negated difference; sales 30 and
						 // ADEFN -2 give 30 + 2 = 32.
						 sPrintB.append("本期結算量,"+ (aAstN + aAdefN) +",,,,,,本期盤差小計,"+ (aAstM + aAdefM) +",\r\n"); 
					 }
				}//if cs
				cs.close();
			} //csm
			csm.close();
			mdb.close();
		} else { //上雲: 將查詢參數送至伺服器
			// Server mode sends both queries as text; sqlText doubles quotes in mWho and Ddate, so
			// a'b becomes a''b.
			SQLMAIN = "select USERNAME,LASTSTKN,LASTSTKM,AINN,AINM,ASTKN,ASTKM,ASTN,ASTM,ADEFN,ADEFM,APANN,APANM from qpandn where USER='"
					+ sqlText(mWho) + "' and PNDNADAY='" + sqlText(Ddate) + "' and PNDNFKIND=" + nDept + " and ID=3";
			String theFile = "/wamp/www/" + importStr[1] + "/IMPORT/20123/AA0_" + sqlText(mWho) + "_pandnfreport.csv";
			SQLDETAIL = "SELECT `GOODSNO`,`GOODSNAME`,`DATA`,`UNITPRICE`,`DISCOUNT`  into outfile '" + theFile
					+ "' fields terminated by ';' lines terminated by '\r\n' FROM `qpandn` where `USER`='" + sqlText(mWho)
					+ "' and `PNDNADAY`='" + sqlText(Ddate) + "'  and `PNDNFKIND`=" + nDept + " and `ID`<>3 order by `GOODSNO`";
			StringBuffer bfstr = new StringBuffer();  //欄位值
			StringBuffer bfstrF = new StringBuffer(); //欄位名稱
			// Values and names are joined with "@#@" and split again, so each name pairs with the
			// value at the same index; a value containing "@#@" would shift the pairs.
			bfstr.append(importStr[1]).append("@#@");
			bfstrF.append("UID").append("@#@");
			bfstr.append(mWho).append("@#@");
			bfstrF.append("USER").append("@#@");
			bfstr.append(Ddate).append("@#@");
			bfstrF.append("PNDNADAY").append("@#@");
			bfstr.append(nDept).append("@#@");
			bfstrF.append("PNDNFKIND").append("@#@");
			bfstr.append(SQLMAIN).append("@#@");
			bfstrF.append("SQLMAIN").append("@#@");
			bfstr.append(SQLDETAIL);
			bfstrF.append("SQLDETAIL");
			String[] fields = bfstr.toString().split("@#@");
			String[] fieldFs = bfstrF.toString().split("@#@");
			// The request runs on a new thread; only a 200 reply is passed to
			// mHandlerQpandnfReport, and other statuses and errors are only logged.
			new Thread() {
				@Override
				public void run() {
					try {
						HttpPost httpRequest = new HttpPost(uriAPI2);
						Log.i("DOWNLOAD_2", "取得上存的數據" + uriAPI2);
						List<NameValuePair> params = new ArrayList<>();
						for (int x = 0; x < fields.length; x++) {
							params.add(new BasicNameValuePair(fieldFs[x], fields[x]));
						}
						try {
							httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
							HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
							if (httpResponse.getStatusLine().getStatusCode() == 200) {
								String strResult = EntityUtils.toString(httpResponse.getEntity());
								mHandlerQpandnfReport.obtainMessage(1, strResult).sendToTarget(); //交由 Handler 處理回傳
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
		// Only the local path fills sPrintB and totItems; the server path arrives here with
		// totItems 0, and its output comes later through the handler.
		if(totItems > 0) { //印出資料
			if (mode == 0) {
				// Mode 0 opens MkqrSt with the lines, the totals and the period dates.
				Intent intent = new Intent();
				intent.putExtra("SERCH", compStr[0]);             //編號
				intent.putExtra("QKIND", qkindStr); 
				intent.putExtra("MODE", 13);             //功能選項 for 盤點
				intent.putExtra("DEPTNO", compStr[0]);             //公司別
				intent.putExtra("BUFSTR", sPrintB.toString());                  //每行各欄明細
				intent.putExtra("BUFTITLE", BufTitle);                     //合計
				intent.putExtra("STARTDAY", Ldate);           //開始日期
				intent.putExtra("ENDDAY", Ddate);               //結束日期
				intent.setClass(this,MkqrSt.class);
				startActivity(intent);
			
			} else {   //寫出 csv 檔後分享
				try {
					Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(myFilePath), "UTF-8"));

					try {
						out.write(sPrintB.toString());
					} finally {
						out.close();
					}
				} catch (Exception e) {
				}
				Intent send = new Intent(Intent.ACTION_SEND);
				send.setType("image/jpeg");
				Uri U = FileProvider.getUriForFile(this, this.getApplicationContext().getPackageName() + ".provider",new File(myFilePath));
				String uriText = "https://www.google.com/cloudprint/addpublicprinter.html?printerid=PRINTER_ID&key=PRINTER_KEY";
				send.putExtra(Intent.ACTION_SENDTO, uriText);
				send.putExtra(Intent.EXTRA_STREAM, U);
				startActivity(Intent.createChooser(send, uriText));
			}
		}
	
	}//reportPanDetail()

	// Quotes a value for use inside a '...' literal of the server SQL text.
	private String sqlText(String v) {
		// String.valueOf turns a null value into the text "null".
		return String.valueOf(v).replace("'", "''");
	}

    // Loads the stock-take rows of one user and day into the list, from the cloud when online.
    private void getDetailData(Context a_context, String aWho) {
        // Posted sheets come from the server when online with the cloud enabled (goCloud 6,
        // answered by getdetail); otherwise local rows are filtered by nKind.
        if( mAdapter.mList!=null) mAdapter.mList.clear();
	    	if(Utilis.haveInternet(QpandnF.this) && of_line !=0 && nState==2)
	    	{
	    		goCloud(6);
	    	}
	    	else
	    	{
		        SQLiteDatabase mdb=SQLiteDatabase.openOrCreateDatabase(new File(mDBPath),null); 
		       
		        StringBuffer mSQL=new StringBuffer();
				mSQL.append("select * from qpandn where USER=? and PNDNADAY=?")
		            .append(" and PNDNFKIND="+nDept+" and PNDNSTATE="+nState);
						    	
		            // nKind filters: 0 rows with pending counts (ID between 100000 and 200000,
		            // APIN non-zero); 1 every detail row; 2 rows with a difference; 3 rows whose
		            // counted plus pending equals expected; 4 counted rows with a location; 5
		            // untouched rows; 6 and 7 fixed ID bands.
		            switch(nKind){
		                case 0:
		                	  mSQL.append(" and  ID>100000 and ID<200000 and APIN<>0");
		                	  
		                	  break;
		                case 1: 
		                	 mSQL.append(" and  ID>10");
		                	break;           
		                case 2:
		               	   mSQL.append(" and  ID>10 and ID<200000");
		               	   mSQL.append(" and  ADEFN<>0");
		               	   break;
		                case 3:
			               	   mSQL.append(" and  ID>10 and ID<200000 ");
			               	   mSQL.append(" and  ADEFN=0 and ((APANN+APIN)=ASTKN)");
			               	   break;
		                case 4:
		               	    mSQL.append(" and  ID>10 and ID<200000");
		            	    mSQL.append(" and  APANN<>0 and PNDNDD>''");
		            	    break;
		                case 5:
		               	    mSQL.append(" and  ID>10 and ID<200000");
		            	    mSQL.append(" and  APANN=0 and APIN=0 and PNDNDD=''");
		            	    break;
		                case 6:
		               	 mSQL.append(" and  ((ID>80000 and ID<100000) or (ID>180000 and ID<200000)) ");
		               	 break;
		                case 7:
	               	         // Band 50000 to 80000 holds rows that bufSave created with expected
	               	         // stock of 0 or less, and band 150000 to 180000 the same rows after
	               	         // searched added its pending mark.
	               	         mSQL.append(" and  ((ID>50000 and ID<80000) or (ID>150000 and ID<180000)) ");
	               	         break;
	               
		          }
		        // aExtWord narrows the list to one location.
		        if(aExtWord.length()>0) mSQL.append(aExtWord);
		        mSQL.append(" order by GOODSNO");
		        Cursor csm=mdb.rawQuery(mSQL.toString(),new String[]{aWho, Ddate});      
		        if(csm.getCount()>0)
		        {
		            csm.moveToFirst();
		           for(int xx=0;xx<csm.getCount();xx++)
		            {
		        	RepDataPan data=new RepDataPan();
		            data.iPic=csm.getString(csm.getColumnIndex("PIC"));
		        	data.iGoods=csm.getString(csm.getColumnIndex("PNDNDD"));
		        	data.iName=csm.getString(csm.getColumnIndex("GOODSNO"))+"/"+csm.getString(csm.getColumnIndex("GOODSNAME"));
		        	data.iCountry="單價:"+csm.getString(csm.getColumnIndex("UNITPRICE"));
		        	data.iNumber="補價:"+csm.getString(csm.getColumnIndex("EXPRICE"));
		            data.iImpo="應盤"+csm.getString(csm.getColumnIndex("ASTKN"))+"/"+csm.getString(csm.getColumnIndex("ASTKM"));
		            data.iUnit2=csm.getString(csm.getColumnIndex("DATA"));	
		        	// IDs above 100000 mark rows that searched or zeroPin gave a pending count, so
		        	// they also show APIN.
		        	if(csm.getInt(csm.getColumnIndex("ID"))>100000) 
		        		data.iMoney="暫盤:"+csm.getInt(csm.getColumnIndex("APIN"))+
		        		    "/已盤:"+csm.getString(csm.getColumnIndex("APANN"))+
		        		    "/"+csm.getString(csm.getColumnIndex("APANM"));
		        	else
			        	data.iMoney="已盤:"+csm.getString(csm.getColumnIndex("APANN"))
                                    +"/"+csm.getDouble(csm.getColumnIndex("APANM"));
			        data.iCompany="盤差:"+csm.getString(csm.getColumnIndex("ADEFN"))+
			                "/"+csm.getDouble(csm.getColumnIndex("ADEFM"));
			        data.iFormdate=csm.getString(csm.getColumnIndex("GOODSNO"));
			        data.iFormno=csm.getString(csm.getColumnIndex("DEPTSNO"));
			        mAdapter.mList.add(data);			  
			      
		            csm.moveToNext();
		           }		  

	           }
	        mdb.close();
	        csm.close();
	        }
	    }

    // Recomputes the in/out/stock totals for the period and shows them on the buttons.
    private void reCountBG() {


        // Online with the cloud enabled the server computes the totals (goCloud 0, answered by
        // oktitle).
        if(Utilis.haveInternet(QpandnF.this) && of_line !=0 )
            goCloud(0);
        else {
            int cAin = 0;
            int cAim = 0;
            int cAstn = 0;
            int cAstm = 0;
            int cAadn = 0;
            int cAadm = 0;
            int cAstkn = 0;
            int cAstkm = 0;
            // This pass uses the previous nDiscount; the discount button text is read into
            // nDiscount only afterwards.
            int nDisc = nDiscount;

            nDiscount = Utilis.toInt(((Button) findViewById(R.id.btn_disc)).getText().toString());
            StringBuffer mySqlBuf = new StringBuffer();
            // Columns 0 to 3 are sums of UNIT10 to UNIT40, and 4 to 8 are P1 to P5, so
            // nTradetype+3 picks P<n>: type 5 reads column 8, type 6 reads column 9, UNITPRICE.
            mySqlBuf.append("select sum(UNIT10),sum(UNIT20),sum(UNIT30),sum(UNIT40),")
                    .append("max(P1),min(P2),min(P3),min(P4),min(P5),UNITPRICE,DISCOUNT from qitems ");
            mySqlBuf.append(" where FORMDATE>? and FORMDATE<=? and ISCONFIRM='Y'");
           SQLiteDatabase db = Utilis.getDB(QpandnF.this);
            Cursor cs;
            if (nDept == 0)
            {
                mySqlBuf.append(" and DEPTNO=? group by GOODSNO");
                cs = db.rawQuery(mySqlBuf.toString(), new String[]{String.valueOf(Ldate), String.valueOf(Ddate), String.valueOf(mWho)});
                if (cs.getCount() > 0) {
                    cs.moveToFirst();
                    for (int x = 0; x < cs.getCount(); x++) {
                        cAin = cAin + cs.getInt(0);
                        // Money is integer: 4 units at 250 with discount 80 give 4*250*80/100 =
                        // 800, and fractions are truncated.
                        cAim = cAim + (cs.getInt(0) * cs.getInt(nTradetype + 3)) * nDisc / 100;
                        cAadn = cAadn + cs.getInt(1);
                        cAadm = cAadm + (cs.getInt(1) * cs.getInt(nTradetype + 3)) * nDisc / 100;
                        cAstn = cAstn + cs.getInt(2);
                        cAstm = cAstm + (cs.getInt(2) * cs.getInt(nTradetype + 3)) * nDisc / 100;
                        // Expected stock is incoming minus outgoing, sales and returns (UNIT20 to
                        // UNIT40).
                        cAstkn = cAstkn + (cs.getInt(0) - (cs.getInt(1) + cs.getInt(2) + cs.getInt(3)));
                        cAstkm = cAstkm + (cs.getInt(0) - (cs.getInt(1) + cs.getInt(2) + cs.getInt(3))) * cs.getInt(nTradetype + 3) * nDisc / 100;
                        cs.moveToNext();
                    }
                }
            } else {
                // Stores count their department's UNIT20 as negative incoming and UNIT30 plus
                // UNIT40 as sales, then add the items they received as USER.
                if (nDept == 1)
                {
                    mySqlBuf.append(" and DEPTNO=? group by GOODSNO");
                    cs = db.rawQuery(mySqlBuf.toString(), new String[]{String.valueOf(Ldate), String.valueOf(Ddate), String.valueOf(mWho)});
                    if (cs.getCount() > 0) {
                        cs.moveToFirst();
                        for (int x = 0; x < cs.getCount(); x++) {
                            cAin = cAin - cs.getInt(1);
                            cAim = cAim - ((cs.getInt(1) * cs.getInt(nTradetype + 3)) * nDisc / 100);
                            cAstn = cAstn + cs.getInt(2) + cs.getInt(3);
                            cAstm = cAstm + (((cs.getInt(2) + cs.getInt(3)) * cs.getInt(nTradetype + 3)) * nDisc / 100);
                            cAstkn = cAstkn - (cs.getInt(1) + (cs.getInt(2) + cs.getInt(3)));
                            cAstkm = cAstkm - ((cs.getInt(1) + (cs.getInt(2) + cs.getInt(3))) * cs.getInt(nTradetype + 3) * nDisc / 100);
                            cs.moveToNext();

                        }

                    }
                    mySqlBuf.delete(0, mySqlBuf.toString().length());
                    // In this query column 0 is sum(UNIT20) and the prices start at column 1, so
                    // nTradetype alone picks P<n>.
                    mySqlBuf.append("select sum(UNIT20),max(P1),min(P2),min(P3),min(P4),min(P5),UNITPRICE,DISCOUNT from qitems ");
                    mySqlBuf.append(" where FORMDATE>? and FORMDATE<=? and ISCONFIRM='Y'");
                    mySqlBuf.append(" and USER=? and QKIND like '2%'");
                    mySqlBuf.append(" group by GOODSNO");
                    cs = db.rawQuery(mySqlBuf.toString(), new String[]{String.valueOf(Ldate), String.valueOf(Ddate), String.valueOf(mWho)});
                    if (cs.getCount() > 0) {
                        cs.moveToFirst();
                        for (int x = 0; x < cs.getCount(); x++) {
                            cAin = cAin + cs.getInt(0);
                            cAim = cAim + ((cs.getInt(0) * cs.getInt(nTradetype)) * nDisc / 100);
                            cAstkn = cAstkn + cs.getInt(0);
                            cAstkm = cAstkm + (cs.getInt(0) * cs.getInt(nTradetype)) * nDisc / 100;
                            cs.moveToNext();
                        }
                    }
                } else
                {
                    // Suppliers filter by SUPPLY and count UNIT30 plus UNIT40 as sales.
                    mySqlBuf.append(" and SUPPLY=?  group by GOODSNO");
                    cs = db.rawQuery(mySqlBuf.toString(), new String[]{String.valueOf(Ldate), String.valueOf(Ddate), String.valueOf(mWho)});
                    if (cs.getCount() > 0) {
                        cs.moveToFirst();
                        for (int x = 0; x < cs.getCount(); x++) {

                            cAin = cAin + cs.getInt(0);
                            cAim = cAim + (cs.getInt(0) * cs.getInt(nTradetype + 3) * nDisc / 100);
                            cAstn = cs.getInt(2) + cAstn + cs.getInt(3);
                            cAstm = cAstm + ((cs.getInt(2) + cs.getInt(3)) * cs.getInt(nTradetype + 3) * nDisc / 100);
                            cAstkn = cAstkn + ((cs.getInt(0) - (cs.getInt(2) + cs.getInt(3))));
                            cAstkm = cAstkm + ((cs.getInt(0) - (cs.getInt(2) + cs.getInt(3))) * cs.getInt(nTradetype + 3) * nDisc / 100);
                            cs.moveToNext();
                        }
                    }

                }


            }
            mBTain.setText("" + cAin);
            mBTaim.setText("" + cAim);
            mBTastn.setText("" + cAstn);
            mBTastm.setText("" + cAstm);
            // Expected stock adds the previous posted count to the period's movements.
            mBTastkn.setText("" + (cLstkn + cAstkn));
            mBTastkm.setText("" + (cLstkm + cAstkm));
            mBTaadn.setText("" + cAadn);
            mBTaadm.setText("" + cAadm);
            db.close();
            cs.close();
        }
    }

    // Builds the size/colour table from the DATA string: rows split by "，", cells by ",".
    private void disPlayTable(String mData){
      mLayoutRoot.removeAllViews();
      mSizeLink.clear();
      mCountRow.clear();	    	  
      mCountCell.clear();
      mSizeLink.add("代碼");
      mSizeLink.add("顏色");	    	  
      mSizeLink.add("尺寸");
  	  mSizeLink.add("暫盤");
  	  mSizeLink.add("已盤");
  	  mSizeLink.add("盤差");	    	  
  	  mSizeLink.add("應盤");
  	  mSizeLink.add("本銷");
  	  // Column 8's label depends on nDept.
  	  if(nDept==0) mSizeLink.add("本出");
        else if(nDept==1)  mSizeLink.add("轉出");
            else mSizeLink.add("保留");
  	  
  	  mSizeLink.add("本進");
  	  mSizeLink.add("上存");
      mCountRow.put(0,0);
      // Row 0 holds the eleven header labels.
      for(int k = 0; k<11; k++){
    	  mCountCell.put(k, mSizeLink.get(k));
      } 
      eachItem=mData.split("，");
      for(int i=0; i<eachItem.length; i++){
        mCountRow.put(i+1, (i+1)*100);
        // Every entry must split into at least 11 fields; split drops the empty piece after the
        // last full-width comma.
        eachField=eachItem[i].split(",");
        for(int k = 0; k<11; k++){
        mCountCell.put((i+1)*100+k, eachField[k]);
        }
      }
     // One row of cell sizes per line. The first three columns are narrower: width 1080 with
     // tabless 10 gives 1080/10-10 = 98 px, while the rest get 1080/8-10 = 125 px.
     ArrayList<TableAdapter.TableRow> table = new ArrayList<TableAdapter.TableRow>();
     table.removeAll(table);
     for(int i=0; i<=eachItem.length; i++){
          TableAdapter.TableCell[] titles = new TableAdapter.TableCell[mSizeLink.size()];
          for(int k = 0; k<titles.length; k++){
              if(k<=2)    titles[k] = new TableAdapter.TableCell( Wwidth/tabless-tabless,tableHeight,0);
	      else   titles[k] = new TableAdapter.TableCell( Wwidth/(tabless-2)-tabless,tableHeight,0);
          }
          table.add(new TableAdapter.TableRow(titles));
      }
      // Row 0's cell sizes serve every line; TableRowView fills the text from mCountRow and
      // mCountCell by position.
      TableAdapter.TableRow  tableRow = table.get(0);
      for(int i=0; i<=eachItem.length; i++){
          TableRowView row = new TableRowView(this, tableRow, i);
          mLayoutRoot.addView(row);
      }   
    }

    // Adjusts the counted quantities of one good (or all goods when aGood is empty)
    // according to aMode, rewrites the rows and the day's totals; mode 11 closes the stock-take.
    private void zeroPin(String aGood, int aMode) {
        // The grid is cleared, since the counts it shows will change.
        mLayoutRoot.removeAllViews();
        File fileQmtrio = new File(mDBPath);
        SQLiteDatabase mdb=SQLiteDatabase.openOrCreateDatabase(fileQmtrio,null);
            StringBuffer mSQL=new StringBuffer();
            StringBuffer Cdata = null;
            StringBuffer Bdata = null;
            mSQL.append("select * from qpandn where USER=? and PNDNADAY=?")
                .append(" and PNDNFKIND=" + nDept);
            // Modes 1, 2 and 11 work on every detail row (ID above 10); modes 0 and 12 only on
            // rows with pending counts (ID above 100000).
            if(aMode>0 && aMode!=12)
                mSQL.append(" and ID>10");
            else
                mSQL.append(" and ID>100000");
            int aGoodLen=aGood.length();
            String[] selArgs;
            if(aGoodLen>0) {
                mSQL.append(" and GOODSNO=?");
                selArgs=new String[]{mWho, Ddate, aGood};
            } else
                selArgs=new String[]{mWho, Ddate};
            Cursor csm=mdb.rawQuery(mSQL.toString(),selArgs);
            if(csm.getCount()>0)
            {
                csm.moveToFirst();
                String Adata="";
                String bGood="";
                int aID=0;
                for(int row=0;row<csm.getCount();row++)
                {
                    Cdata=new StringBuffer();
                	 Adata=csm.getString(csm.getColumnIndex("DATA"));
                    bGood=csm.getString(csm.getColumnIndex("GOODSNO"));
                 	aID= csm.getInt(csm.getColumnIndex("ID"));
                	int tApann=0;
                	double tApanm=0;
                	int tAdefn=0;
                	double tAdefm=0;
                	int tApin=0;

                    String[] fieldA=Adata.split("，");
                	String[] fieldB=fieldA[0].split(",");
                	
                	for(int fieldIndex=0;fieldIndex<fieldA.length;fieldIndex++)
                	{
                		fieldB=fieldA[fieldIndex].split(",");
                        // Mode 0 clears pending (field 3), mode 1 clears counted (field 4); both
                        // drop the 100000 pending mark from the ID.
                        if(aMode==0) {
                            fieldB[3] = "0";
                            if(aID>100000) aID-=100000;
                        } else if(aMode==1) {
                            fieldB[4] = "0";
                            if(aID>100000) aID-=100000;
                        } else if(aMode==2) {
                            // Mode 2 sets pending to pending minus the difference: counted 3,
                            // pending 0 and difference -2 (expected 5) give pending 2, and the
                            // difference below becomes 3+2-5 = 0.
                            fieldB[3] = "" + (Utilis.toInt(fieldB[3]) - Utilis.toInt(fieldB[5]));
                            if(aID<100000) aID+=100000;
                        } else if(aMode==11) {
                            // counts stay as they are
                        } else if(aMode==12 ){
                            fieldB[4] = "" + (Utilis.toInt(fieldB[4]) + Utilis.toInt(fieldB[3]));
                            fieldB[3] = "0";
                            if(aID>100000) aID-=100000;
                        }
                		// The difference is recomputed as counted + pending - expected for every
                		// mode.
                		fieldB[5]=""+(Utilis.toInt(fieldB[4])+Utilis.toInt(fieldB[3])-Utilis.toInt(fieldB[6]));
                		nAdefn=Utilis.toInt(fieldB[5]);
                        // Money uses UNITPRICE * DISCOUNT / 100; difference -2 at price 300 and
                        // discount 90 gives -540.
                        nAdefm=nAdefn*(csm.getInt(csm.getColumnIndex("UNITPRICE"))*csm.getDouble(csm.getColumnIndex("DISCOUNT"))/100);
                		tAdefn+=nAdefn;
                		tAdefm+=nAdefm;
                		
                		tApann+=Utilis.toInt(fieldB[4]);
                		tApanm+=(Utilis.toInt(fieldB[4])*(csm.getDouble(csm.getColumnIndex("UNITPRICE"))*csm.getDouble(csm.getColumnIndex("DISCOUNT"))/100));
                		tApin+=Utilis.toInt(fieldB[3]);
            	        for(int colIndex=0;colIndex<10;colIndex++)
                        {
                           Cdata.append(fieldB[colIndex]+",");

                        }
                        Cdata.append(fieldB[10]+"，");
                	}

            	    Bdata=new StringBuffer();
            	    // The row gets the new DATA, totals, timestamp and the ID with its pending
            	    // mark set or cleared.
            	    Bdata.append("update qpandn set DATA=?,APIN="+tApin+",APANN="+tApann+",APANM="+tApanm+",ADEFN="+tAdefn+",ADEFM="+tAdefm+",CDT='"+DateUtil.getSystemTime().substring(2, 14)+"',ID="+aID);
            	    // Mode 2 also stamps the current location into PNDNDD.
            	    if(aMode==2) Bdata.append(",PNDNDD=?");
            	    Bdata.append(" where  USER=? and PNDNADAY=? and PNDNFKIND="+nDept+" and GOODSNO=?");
                    if(aMode==2)
                        mdb.execSQL(Bdata.toString(), new Object[]{Cdata.toString(), mLocDD, mWho, Ddate, bGood});
                    else
                        mdb.execSQL(Bdata.toString(), new Object[]{Cdata.toString(), mWho, Ddate, bGood});

                    // For a single goods, the list row at locations is rebuilt from datas with the
                    // new counts.
                    if(aGood.length()>0){
                    RepDataPan data=new RepDataPan();
                    data.iPic=datas.iPic;
                    data.iGoods=mLocDD;

		        	data.iName=datas.iName;
		        	data.iCountry=datas.iCountry;
		        	data.iNumber=datas.iNumber;
		            data.iImpo=datas.iImpo;
		            data.iUnit2=Cdata.toString();
		            data.iMoney="暫盤:"+tApin+"/已盤:"+tApann;
			        data.iCompany="盤差:"+tAdefn+"/"+tAdefm;
			        data.iFormdate=datas.iFormdate;

			        data.iFormno=datas.iFormno;
			        

			        mAdapter.mList.set(locations, data);
                    
		           }
	            csm.moveToNext();
                 
                }
                // For all goods, the whole list is reloaded for the current step.
                if(aGood.length()<=0) {
                    if(nCondition==3) getDetailData(QpandnF.this, mWho);
                    else getGroupData(QpandnF.this, mWho, nState, null, null);
                }
                mAdapter.notifyDataSetChanged();
                mSQL.delete(0, mSQL.toString().length());
                // The summary row then takes the totals of all detail rows; mode 12 sets its APIN
                // to 0.
                mSQL.append("select sum(APANN),sum(APANM),sum(ADEFN),sum(ADEFM),sum(APIN) from qpandn where USER=? and PNDNADAY=?")
                    .append(" and PNDNFKIND="+nDept+" and ID>10");
                csm=mdb.rawQuery(mSQL.toString(),new String[]{mWho, Ddate});
                if(csm.getCount()>0)
                {
                	csm.moveToFirst();
                	
                    int qApann=csm.getInt(0);
                    double qApanm=csm.getDouble(1);
                    int qAdefn=csm.getInt(2);
                    double qAdefm=csm.getDouble(3);
                    int qPin=csm.getInt(4);
                    if(aMode==12) qPin=0;
                   	mSQL.delete(0, mSQL.toString().length());
                	mSQL.append("update qpandn set APIN="+qPin+",APANN="+qApann+",APANM="+qApanm+",ADEFN="+qAdefn+",ADEFM="+qAdefm+",CDT='"+DateUtil.getSystemTime().substring(2, 14)+"'");
                	mSQL.append(" where  USER=? and PNDNADAY=? and PNDNFKIND="+nDept+" and ID=3");
                    mdb.execSQL(mSQL.toString(), new Object[]{mWho, Ddate});

                   // Mode 11 posts without sales forms: every row of the sheet gets PNDNSTATE 2,
                   // TR 'Y1' and DEPTSNO mFormno; with of_line 1 and a connection the change is
                   // pushed to the server.
                   if(aMode==11)
                   {
                	   mSQL.delete(0, mSQL.toString().length());
                	   mSQL.append("update qpandn set PNDNSTATE='2',TR='Y1',DEPTSNO=?,BANKNAME=?,CDT='" + DateUtil.getSystemTime().substring(2, 14) + "',SDT='"+DateUtil.getSystemTime().substring(2, 14)+"'");  
                       mSQL.append(" where USER=? and PNDNFKIND="+nDept+" and PNDNADAY=?");
                       mdb.execSQL(mSQL.toString(), new Object[]{mFormno, bankn, mWho, Ddate}); 
                       if(Utilis.haveInternet(QpandnF.this) && of_line==1)
                    	   DBCloud.aa1_aa0_pan_update(QpandnF.this, mWho,Ddate,bankn,nDept);
                       mWho="";
                       getGroupData(QpandnF.this, "", nState, null, null);
                       mAdapter.notifyDataSetChanged(); 
                   }
               }
            }
        csm.close();
        mdb.close();
    }

    // Adds addplus to the counted quantity of the current color/size of goodO,
    // creating the color/size entry or the whole record when it does not exist yet.
    private String searched(int addplus) {
        String Adata = "";
        SQLiteDatabase mdb = SQLiteDatabase.openOrCreateDatabase(new File(mDBPath), null);
        StringBuffer mSQL = new StringBuffer();
        mSQL.append("select * from qpandn where USER=? and PNDNADAY=?")
                .append(" and PNDNFKIND=" + nDept);
        mSQL.append(" and GOODSNO=?");
        Cursor csm = mdb.rawQuery(mSQL.toString(),
                new String[]{String.valueOf(mWho), String.valueOf(Ddate), String.valueOf(goodO)});
        int count = csm.getCount();
        Integer integer = 0;
        String Adata1;
        if (count > 0) {
            csm.moveToFirst();
            int aID = csm.getInt(csm.getColumnIndex("ID"));
            // A counted row gets the 100000 pending mark on its ID.
            if (aID < 100000) {
                aID += 100000;
            }
            Adata1 = csm.getString(csm.getColumnIndex("DATA"));
            int Achk = -1;
            String[] fieldA = Adata1.split("\uff0c");
            String[] fieldB = fieldA[0].split(",");
            for (int ij = 0; ij < fieldA.length; ij++) {
                fieldB = fieldA[ij].split(",");
                // Matches the entry by colour number and size, ignoring case; after the loop
                // fieldB holds the matched entry.
                if (fieldB[0].equalsIgnoreCase(mColorno) && fieldB[2].equalsIgnoreCase(mySize)) {
                    Achk = ij;
                    break;
                }
            }
            StringBuffer Bdata = new StringBuffer();
            if (Achk >= 0) {
                // An addplus of 0 (query mode) changes nothing, though the grid is still redrawn
                // below.
                if (addplus != 0) {
                    // Pending (field 3) and difference (field 5) move together: pending 2 and
                    // difference -3 with +1 become 3 and -2.
                    fieldB[3] = "" + (Utilis.toInt(fieldB[3]) + addplus);
                    fieldB[5] = "" + (Utilis.toInt(fieldB[5]) + addplus);
                    Bdata.append(fieldB[0]);
                    for (int ik = 1; ik < 11; ik++) {
                        Bdata.append("," + fieldB[ik]);
                    }
                    fieldA[Achk] = Bdata.toString();
                    Bdata.delete(0, Bdata.toString().length());
                    for (int ij = 0; ij < fieldA.length; ij++) {
                        Bdata.append(fieldA[ij] + "\uff0c");
                    }
                    Adata1 = Bdata.toString();
                    nAstk = csm.getInt(csm.getColumnIndex("ASTKN"));
                    nAadn = csm.getInt(csm.getColumnIndex("APANN"));
                    // APIN grows by addplus, and ADEFN = (APANN + APIN) - ASTKN, counted minus
                    // booked as in DATA field 5. For example, ASTKN 10, APANN 2 and APIN 3+1 give
                    // ADEFN -4. At UNITPRICE 200 and DISCOUNT 80, ADEFM = -4 * 160 = -640.
                    int i = nPin = (nPin = csm.getInt(csm.getColumnIndex("APIN"))) + addplus;
                    nAdefm = (nAdefn = (nAadn + i) - nAstk) * (csm.getDouble(csm.getColumnIndex("UNITPRICE"))
                            * csm.getDouble(csm.getColumnIndex("DISCOUNT")) / 100.0);
                    Bdata.delete(0, Bdata.toString().length());
                    Bdata.append("update qpandn set DATA=?,APIN=" + nPin + ",ADEFN=" + nAdefn + ",ADEFM="
                            + nAdefm + ",CDT=?,ID=" + aID + ",PNDNDD=?")
                            .append(" where  USER=? and PNDNADAY=? and PNDNFKIND=" + nDept
                            + " and GOODSNO=?");
                    mdb.execSQL(Bdata.toString(), new Object[]{Adata1, DateUtil.getSystemTime().substring(2, 14),
                            String.valueOf(mLocDD), String.valueOf(mWho), String.valueOf(Ddate),
                            String.valueOf(goodO)});
                }
            } else if (!mColorno.equalsIgnoreCase("00") && !mySize.equalsIgnoreCase("F") && mySize.length() > 0) {
                // append a new color/size entry to the record
                String Adata2 = Adata1 + mColorno + ",";
                String Adata3 = Adata2 + ColorGetname(this, mColorno) + ",";
                Adata1 = Adata3 + mySize + ",";
                // A new entry starts as pending 1, counted 0, difference 1 and zero movements,
                // while APIN moves by addplus.
                Adata1 = Adata1 + "1,0,1,0,0,0,0,0\uff0c";
                nAstk = csm.getInt(csm.getColumnIndex("ASTKN"));
                nAadn = csm.getInt(csm.getColumnIndex("APANN"));
                int i = nPin = (nPin = csm.getInt(csm.getColumnIndex("APIN"))) + addplus;
                nAdefm = (nAdefn = (nAadn + i) - nAstk) * (csm.getDouble(csm.getColumnIndex("UNITPRICE"))
                        * csm.getDouble(csm.getColumnIndex("DISCOUNT")) / 100.0);
                Bdata.delete(0, Bdata.toString().length());
                Bdata.append("update qpandn set DATA=?,APIN=" + nPin + ",ADEFN=" + nAdefn + ",ADEFM="
                        + nAdefm + ",CDT=?,ID=" + aID + ",PNDNDD=?")
                        .append(" where  USER=? and PNDNADAY=? and PNDNFKIND=" + nDept
                        + " and GOODSNO=?");
                mdb.execSQL(Bdata.toString(), new Object[]{Adata1, DateUtil.getSystemTime().substring(2, 14),
                        String.valueOf(mLocDD), String.valueOf(mWho), String.valueOf(Ddate),
                        String.valueOf(goodO)});
            }
            // The grid shows the updated DATA.
            disPlayTable(Adata1);
        } else {
            // no record yet: build one from the latest qdetail entry of the goods
            csm = mdb.rawQuery("select * from qpandn where USER=? and PNDNADAY=? and PNDNFKIND='" + nDept
                    + "' and ID<100000 order by ID desc limit 1",
                    new String[]{String.valueOf(mWho), String.valueOf(Ddate)});
            if (csm.getCount() > 0) {
                csm.moveToFirst();
                // The sheet's detail row with the highest ID below 100000 serves as template, and
                // the new row gets that ID plus 1 plus the 100000 pending mark.
                nID = csm.getInt(csm.getColumnIndex("ID")) + 1;
                // The latest qdetail batch of the goods supplies name, picture, prices and its
                // colour and size lists; P6 is its highest confirmed UNITPRICE.
                String SQL_qdetail = "select *,(select max(UNITPRICE) from qitems where GOODSNO=qdetail.GOODSNO and ISCONFIRM='Y') as P6 from qdetail where GOODSNO=? order by BATCH desc limit 1";
                SQLiteDatabase db = Utilis.getDB(this);
                Cursor cs = db.rawQuery(SQL_qdetail, new String[]{String.valueOf(goodO)});
                if (cs.getCount() > 0) {
                    cs.moveToFirst();
                    ContentValues valueI = new ContentValues();
                    valueI.put("PNDNFKIND", csm.getString(csm.getColumnIndex("PNDNFKIND")));
                    valueI.put("PNDNPKIND", csm.getString(csm.getColumnIndex("PNDNPKIND")));
                    valueI.put("PNDNCKIND", csm.getString(csm.getColumnIndex("PNDNCKIND")));
                    valueI.put("PNDNSTATE", integer);
                    valueI.put("ID", Integer.valueOf(nID + 100000));
                    valueI.put("USER", csm.getString(csm.getColumnIndex("USER")));
                    valueI.put("USERNAME", csm.getString(csm.getColumnIndex("USERNAME")));
                    valueI.put("PNDNBDAY", csm.getString(csm.getColumnIndex("PNDNBDAY")));
                    valueI.put("PNDNADAY", csm.getString(csm.getColumnIndex("PNDNADAY")));
                    valueI.put("GOODSNO", cs.getString(cs.getColumnIndex("GOODSNO")));
                    valueI.put("GOODSNAME", cs.getString(cs.getColumnIndex("GOODSNAME")));
                    valueI.put("PIC", cs.getString(cs.getColumnIndex("PIC")));
                    // The unit price column is chosen by trade type, "P5" by default and "P6" (歷史價)
                    // the forms' UNITPRICE, while ACOST always comes from P1.
                    nPrice = cs.getInt(cs.getColumnIndex("P" + nTradetype));
                    valueI.put("UNITPRICE", "" + nPrice);
                    valueI.put("DISCOUNT", Integer.valueOf(nDiscount));
                    valueI.put("ACOST", Integer.valueOf(nAcost = cs.getInt(cs.getColumnIndex("P1"))));
                    Adata1 = "";
                    int having = 0;
                    // COLORNO and COLOR split at the full-width comma, SIZE at ','; every colour
                    // and size pair gets an entry, so colours 01,02 and sizes S,M give four
                    // entries, and only the scanned one starts at pending 1.
                    String[] qColorNo = cs.getString(cs.getColumnIndex("COLORNO")).split("\uff0c");
                    String[] qColor = cs.getString(cs.getColumnIndex("COLOR")).split("\uff0c");
                    String[] qSize = cs.getString(cs.getColumnIndex("SIZE")).split(",");
                    if (qColorNo.length > 0) {
                        int x = 0;
                        String buf;
                        while (true) {
                            buf = Adata1;
                            if (x >= qColorNo.length) {
                                break;
                            }
                            for (int y = 0; y < qSize.length; y++) {
                                buf = buf + qColorNo[x] + "," + qColor[x] + "," + qSize[y] + ",";
                                if (qColorNo[x].equalsIgnoreCase(mColorno) && qSize[y].equalsIgnoreCase(mySize)) {
                                    buf = buf + "1,0,1,0,0,0,0,0\uff0c";
                                    having = 1;
                                } else {
                                    buf = buf + "0,0,0,0,0,0,0,0\uff0c";
                                }
                            }
                            x++;
                            Adata1 = buf;
                        }
                        Adata1 = buf;
                    }
                    // The row is inserted only when the scanned colour and size exist for the
                    // goods; otherwise an empty string is returned and catched shows nothing.
                    if (Adata1.length() > 0 && having == 1) {
                        valueI.put("DATA", Adata1);
                        valueI.put("DATA0", "");
                        valueI.put("PNDNDD", "A");
                        valueI.put("DEPTSNO", "FORMNO");
                        valueI.put("PARTSNO", "");
                        valueI.put("LASTSTKN", integer);
                        valueI.put("LASTSTKM", integer);
                        valueI.put("AINN", integer);
                        valueI.put("AINM", integer);
                        valueI.put("ASTN", integer);
                        valueI.put("ASTM", integer);
                        valueI.put("ASTKN", integer);
                        valueI.put("ASTKM", integer);
                        valueI.put("APANN", integer);
                        valueI.put("APANM", integer);
                        valueI.put("ADEFN", Integer.valueOf(1));
                        // The difference money is one unit at the discounted price: 200 at 80
                        // gives 160.
                        valueI.put("ADEFM", Integer.valueOf(nPrice * nDiscount / 100));
                        valueI.put("CDT", DateUtil.getSystemTime().substring(2, 14));
                        valueI.put("APIN", Integer.valueOf(1));
                        valueI.put("SDT", DateUtil.getSystemTime().substring(2, 14));
                        valueI.put("BANKNAME", bankn);
                        valueI.put("TR", "Y0");
                        mdb.insert("qpandn", null, valueI);
                        disPlayTable(Adata1);
                    } else {
                        Adata1 = Adata;
                    }
                } else {
                    // Goods missing from qdetail: a progress dialog shows for three seconds and an
                    // empty string is returned.
                    myDialog = ProgressDialog.show(this, "\u67e5\u7121\u6b64\u5546\u54c1",
                            "\u8acb\u6309\u4efb\u610f\u9375...\u7e7c\u7e8c\u76e4\u9ede", true);
                    SystemClock.sleep(3000L);
                    myDialog.dismiss();
                    Adata1 = Adata;
                }
                cs.close();
                db.close();
            } else {
                Adata1 = Adata;
            }
        }
        mdb.close();
        csm.close();
        return Adata1;
    }

    private String ColorGetname(Context context, String key) {
        // Returns TXT from qc_color for the colour number, or the default text when none matches.
        String Colname = "\u591a\u8272";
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
        // Returns qc_color's PIC column as an int, used by TableRowView as the background colour;
        // 0 when none matches.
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

	private double SaveinQQ(RepDataPan datas, String WHO, int pMode)
	{
		// Posts the sheet as stock forms: rebuilds this date's "PAN" item lines of kind pKind,
		// adds a qhead for them, marks every sheet row posted with the new form number and
		// rewrites the summary totals. Returns the last insert result, or -1 when nothing was
		// inserted.
		double result = -1;
		// iName is start~end, so LIMITD[1] is the sheet date used as FORMDATE.
		String[] LIMITD = datas.iName.split("~");
		String pKind = "30";
		// pMode picks the form kind: 0 gives 31, 1 gives 20, 2 gives 30, 3 gives 10.
		switch (pMode)
		{
		case 0: // 退貨
			pKind = "31";
			break;
		case 1: // 進貨
			pKind = "20";
			break;
		case 2: // 愛心店退貨
			pKind = "30";
			break;
		case 3: // 庫存
			pKind = "10";
			break;
		}
		SQLiteDatabase db = Utilis.getDB(this);
		// Earlier PAN lines of the same date, kind and target are deleted first, so posting again
		// does not add them twice.
		String SQLDEL = "delete from qitems where FORMDATE=? and EMPID='PAN' and QKIND='" + pKind + "'";
		if (pMode == 1)
		{ // 進貨
			db.execSQL(SQLDEL + " and USER=?", new Object[] { LIMITD[1], String.valueOf(WHO) });
		}
		else if (pMode == 0)
		{ // 退貨
			db.execSQL(SQLDEL + " and DEPTNO=?", new Object[] { LIMITD[1], String.valueOf(WHO) });
		}
		else if (pMode == 2)
		{ // 愛心退貨
			db.execSQL(SQLDEL + " and DEPTNO=?", new Object[] { LIMITD[1], String.valueOf(WHO) });
		}
		else if (pMode == 3)
		{ // 庫存
			db.execSQL(SQLDEL + " and DEPTNO=?", new Object[] { LIMITD[1], String.valueOf(WHO) });
		}
		StringBuffer SQLb = new StringBuffer();
		SQLiteDatabase mdb = SQLiteDatabase.openOrCreateDatabase(new File(mDBPath), null);

		SQLb.append("select GOODSNO,UNITPRICE,DISCOUNT,EXPRICE,DATA,CDT,ID from qpandn where USER=? and PNDNFKIND=" + nDept);
		SQLb.append(" and PNDNADAY=? and ID>10");
		Cursor cursorx = mdb.rawQuery(SQLb.toString(), new String[] { String.valueOf(WHO), LIMITD[1] });
		Toast.makeText(this, WHO + " TOOT_REC!! =" + cursorx.getCount(), Toast.LENGTH_SHORT).show();

		myDialog = ProgressDialog.show(this, "盤好過帳中.....", "請稍候.............", true);
		if (cursorx.getCount() > 0)
		{
			String msFno;
			cursorx.moveToFirst();
			int ii1;
			boolean insertQitems = false;
			double tMoney = 0, tCost = 0, tExtPrice = 0; // 累計總金額
			int tTot = 0, tTotm = 0, tTotp = 0; // 累計累計數量m 取回+p 配出
			// Form prefix: DEPT parts 0 and 1, the first digit of pKind and the first two
			// characters of DateUtil.getCurrentYearFormat1(); parts "A" and "B" with kind 31 start
			// "AB3".
			msFno = deptStr[0] + deptStr[1] + pKind.substring(0, 1) + DateUtil.getCurrentYearFormat1().substring(0, 2);
			// 本次過帳的單號，不寫回欄位
			String mFormno = getNFormno(msFno);

			String CDT = DateUtil.getSystemTime().substring(2, 14);
			for (ii1 = 0; ii1 < cursorx.getCount(); ii1++)
			{
				double uPrice = cursorx.getDouble(1);
				double uDisc = cursorx.getDouble(2);
				// Modes 0 and 1 price the goods from the latest confirmed incoming form (QKIND 20)
				// of this target up to the date; other modes keep the sheet's price and discount.
				if (pMode < 2)
				{
					Cursor csi = db.rawQuery("select UNITPRICE,DISCOUNT from qitems where GOODSNO=?"
							+ " and QKIND='20' and USER=? and ISCONFIRM='Y' and FORMDATE<=? order by FORMDATE desc LIMIT 1",
							new String[] { String.valueOf(cursorx.getString(0)), String.valueOf(WHO), LIMITD[1] });
					if (csi.getCount() > 0)
					{
						csi.moveToFirst();
						uPrice = csi.getDouble(0);
						uDisc = csi.getDouble(1);
					}
					csi.close();
				}
				StringBuffer mySqlBuf = new StringBuffer();
				mySqlBuf.append("select * from qdetail ");
				mySqlBuf.append(" where GOODSNO=? ");
				mySqlBuf.append("order by BATCH desc LIMIT 1");
				// The latest qdetail batch supplies the goods attributes; goods without qdetail
				// get no lines.
				Cursor cs = db.rawQuery(mySqlBuf.toString(), new String[] { String.valueOf(cursorx.getString(0)) });
				if (cs.getCount() > 0)
				{
					int ij;
					cs.moveToFirst();
					// 來源機主,供應商,找商品
					String iSTATE = cs.getString(cs.getColumnIndex("STATE"));
					String iSUPPLY = cs.getString(cs.getColumnIndex("SUPPLY"));
					String iSOURCENO = cs.getString(cs.getColumnIndex("SOURCENO"));
					String iGOODSNO = cursorx.getString(0); // GOODSNO
					String iGOODSNAME = cs.getString(cs.getColumnIndex("GOODSNAME"));
					String iCOLORNO = cs.getString(cs.getColumnIndex("COLORNO"));
					String iUNIT = cs.getString(cs.getColumnIndex("UNIT"));
					String iCOLOR = cs.getString(cs.getColumnIndex("COLOR"));
					String iSIZE = cs.getString(cs.getColumnIndex("SIZE"));
					String iPIC = cs.getString(cs.getColumnIndex("PIC"));
					String iSEASON = cs.getString(cs.getColumnIndex("SEASON"));
					String iBATCH = cs.getString(cs.getColumnIndex("BATCH"));
					String iYEAR = cs.getString(cs.getColumnIndex("UNIT2"));
					double iP0 = cs.getDouble(cs.getColumnIndex("P0"));
					double iP1 = cs.getDouble(cs.getColumnIndex("P1"));
					double iP2 = cs.getDouble(cs.getColumnIndex("P2"));
					double iP3 = cs.getDouble(cs.getColumnIndex("P3"));
					double iP4 = cs.getDouble(cs.getColumnIndex("P4"));
					double iP5 = cs.getDouble(cs.getColumnIndex("P5"));
					double iBILLRATE = cs.getDouble(cs.getColumnIndex("BILLRATE"));
					String iTYPE;
					int gtype = cs.getInt(cs.getColumnIndex("GOODSTYPE"));
					// The type id is mapped to its name through the parallel lists, falling back
					// to the raw column value.
					int index = this.mTypeIdList.indexOf(gtype);
					String s0 = "";
					if (index >= 0)
					{
						iTYPE = this.mTypeList.get(index);
					}
					else
					{
						iTYPE = cs.getString(cs.getColumnIndex("GOODSTYPE"));
					}
					String iCOUNTRY;
					int gcountry = cs.getInt(cs.getColumnIndex("COUNTRY"));
					int cindex = this.mCountryIdList.indexOf(gcountry);
					if (cindex >= 0)
					{
						iCOUNTRY = this.mCountryList.get(cindex);
					}
					else
					{
						iCOUNTRY = cs.getString(cs.getColumnIndex("COUNTRY"));
					}
					String[] FIELDA = cursorx.getString(4).split("，"); // 拆尺寸顏色到FIELDA到字串
					for (ij = 0; ij < FIELDA.length; ij++)
					{
						String[] FIELDB = FIELDA[ij].split(",");
						// Modes up to 3 post entries with a non-zero difference (field 5); modes
						// above 3 would use the counted field 4.
						if ((Utilis.toInt(FIELDB[5]) != 0 && pMode <= 3) || (Utilis.toInt(FIELDB[4]) != 0 && pMode > 3))
						{
							int UnitS;
							ContentValues value = new ContentValues();
							value.put("TR", pKind); // TRA
							value.put("QKIND", pKind); // QKIND
							value.put("ID", iSTATE); // ID
							// Incoming and stock modes book the head warehouse (DEPT part 5) as
							// DEPTNO and the target as USER; return modes book the target as
							// DEPTNO and "Z" plus the target as USER.
							if (pMode == 1 || pMode == 3)
							{ // 進貨 庫存
								value.put("DEPTNO", deptStr[5]);
								value.put("USER", WHO);
							}
							else if (pMode == 0 || pMode == 2)
							{ // 退貨 愛心退
								value.put("DEPTNO", WHO);
								value.put("USER", "Z" + WHO);
							}
							value.put("USERNAME", mWhoName); // USERNAME
							value.put("SUPPLY", iSUPPLY); // SUPPLY
							value.put("FORMDATE", LIMITD[1]); // FORMDATE
							value.put("FORMNO", mFormno); // FORMNO
							value.put("CREATEDATETIME", CDT); // CDT
							value.put("ISCONFIRM", "Y"); // ISCONFIRM
							value.put("ISCHECK", "N"); // ISCHECK
							value.put("EMPID", "PAN"); // EMPID
							value.put("EMPNAME", "盤"); // EMPNAME
							value.put("TRADETYPE", s0 + nTradetype);
							value.put("SOURCENO", iSOURCENO); // SOURCENO
							value.put("GOODSNO", iGOODSNO); // GOODSNO
							value.put("GOODSTYPE", iTYPE); // TYPE
							value.put("GOODSNAME", iGOODSNAME); // GOODSNAME
							value.put("UNIT2", iCOLORNO); // 色號

							// Returns negate the difference: difference -3 posts 3 units.
							if (pMode == 0 || pMode == 2)
							{ // 退貨 愛心退
								UnitS = Utilis.toInt(FIELDB[5]) * -1;
							}
							else if (pMode >= 4)
							{ // 盤 缺 or 盤 剩
								UnitS = Utilis.toInt(FIELDB[4]);
							}
							else
							{ // 庫存 進貨
								UnitS = Utilis.toInt(FIELDB[5]);
							}
							// tTotp adds negative quantities as positive, tTotm adds positive ones
							// as negative; quantities 2 and -3 give tTotp 3 and tTotm -2, so
							// HANDNO reads "+3 -2".
							if (UnitS < 0)
							{
								tTotp -= UnitS;
							}
							else
							{
								tTotm -= UnitS;
							}
							// Line money is rounded: price 250, discount 80 and 3 units give
							// round(250*80*3/100) = 600.
							double aMoney = Math.round(uPrice * uDisc * UnitS / 100); // 成交金額
							double aCost = UnitS * iP1; // 成本
							tMoney += aMoney;
							tCost += aCost;
							value.put("UNITPRICE", uPrice); // UNITPRICE
							value.put("DISCOUNT", uDisc); // DISCOUNT
							value.put("ACOST", aCost); // ACOST
							value.put("SUBPRICE", aMoney); // SUBPRICE
							switch (pMode)
							{
							case 0: // 退貨 => UNIT30
								value.put("UNIT30", UnitS);
								value.put("UNIT10", 0);
								value.put("UNIT20", 0);
								break;
							case 1: // 進貨 => UNIT20
								value.put("UNIT20", UnitS);
								value.put("UNIT10", 0);
								value.put("UNIT30", 0);
								break;
							case 2: // UNIT30
								value.put("UNIT30", UnitS);
								value.put("UNIT10", 0);
								value.put("UNIT20", 0);
								break;
							case 3: // UNIT10
								value.put("UNIT10", UnitS);
								value.put("UNIT20", 0);
								value.put("UNIT30", 0);
								break;
							case 4: // UNIT20
								value.put("UNIT20", UnitS);
								value.put("UNIT10", 0);
								value.put("UNIT30", 0);
								break;
							case 5: // UNIT10
								value.put("UNIT10", Utilis.toInt(FIELDB[4]));
								value.put("UNIT20", 0);
								value.put("UNIT30", 0);
								break;
							}
							value.put("HANDNO", "+1");
							value.put("UNIT", 0);// UNIT 商品來源
							value.put("UNIT40", 0);
							value.put("P0", iP0);
							value.put("P1", iP1); // 進價
							value.put("P2", iP2); // P2
							value.put("P3", iP3); // P3
							value.put("P4", iP4); // P4
							value.put("P5", iP5); // P5
							value.put("ORDDATE", iUNIT);
							value.put("FINEDATE", s0);
							value.put("RATE", iBILLRATE); // 稅率
							value.put("COLORS", iCOLOR); // 顏色
							value.put("SIZES", iSIZE); // SIZE
							value.put("PIC", iPIC); // PIC
							value.put("SEASON", iSEASON);
							value.put("BATCH", iBATCH); // 批號
							value.put("COUNTRY", iCOUNTRY); // 產地
							value.put("YEAR", iYEAR);
							// EXPRICE is added once per posted entry, so a goods with three posted
							// sizes adds it three times.
							tExtPrice += cursorx.getDouble(3); // 自訂售價累計
							value.put("GOODSNOS", cursorx.getString(0) + "-" + FIELDB[0] + "-" + FIELDB[2]);
							value.put("COLOR", FIELDB[0]);
							value.put("SIZE", FIELDB[2]);
							value.put("UNIT1", FIELDB[1]);
							value.put("RATEPRICE", 0); // 未稅單價
							value.put("REALSUM", 0); // 未稅總額
							result = db.insert("qitems", null, value);
							insertQitems = true;
						}
					}
				}
				cs.close();
				cursorx.moveToNext();
			}
			String s0 = "";
			// The qhead is written only when lines were inserted and a total is non-zero;
			// otherwise mFormno becomes empty and the rows get an empty DEPTSNO.
			if ((tMoney != 0 || tCost != 0 || tTot != 0) && result >= 0 && insertQitems)
			{
				// /////////////////////寫head////////////////////////////
				ContentValues value = new ContentValues();
				value.put("TR", pKind); // TR
				value.put("QKIND", pKind); // QKIND
				value.put("ID", pKind); // ID
				if (pMode == 1 || pMode == 3)
				{ // 進貨 庫存
					value.put("DEPTNO", deptStr[5]);
					value.put("USER", WHO);
				}
				else if (pMode == 0 || pMode == 2)
				{ // 退貨 愛心退
					value.put("DEPTNO", WHO);
					value.put("USER", "Z" + WHO);
				}
				value.put("USERNAME", mWhoName); // USERNAME
				value.put("FORMDATE", LIMITD[1]); // FORMDATE
				value.put("FORMNO", mFormno); // FORMNO
				if (tTotm == 0)
				{
					value.put("HANDNO", "+" + tTotp);
				}
				else
				{
					value.put("HANDNO", "+" + tTotp + " " + tTotm);
				}
				value.put("CREATEDATETIME", CDT); // CDT
				value.put("ISCONFIRM", "Y"); // ISCONFIRM
				value.put("ISCHECK", "N"); // ISCHECK
				value.put("EMPID", "PAN"); // EMPID
				value.put("EMPNAME", "盤"); // EMPNAME
				value.put("TRADETYPE", s0 + nTradetype);
				value.put("ATOT", tTotp + tTotm); // ATOT 盤總額度 總+丶－
				value.put("ASUM", tMoney); // ASUM 進銷總額 總+丶－
				value.put("BSUM", tMoney); // BSUM
				value.put("COSTS", tCost); // COSTS
				value.put("CASH", 0); // CASH
				value.put("CARD", 0); // CARD
				value.put("ORDCASH", 0); // ORDCASH
				value.put("ORDCARD", 0); // ORDCARD
				value.put("TURESUM", 0); // TURESUM
				value.put("DISMONEY", tExtPrice); // DISMONEY
				value.put("BANKNO", "1");
				value.put("BANKNAME", bankn);
				value.put("ATMDATE", s0);
				value.put("ATM", 0);
				value.put("TRCASH", 0);
				value.put("PS", s0);
				value.put("PS1", s0);
				value.put("PS2", s0);
				value.put("FINEDATE", s0);
				value.put("ORDDATE", s0);
				value.put("ISLIST", s0);
				value.put("BILLRATE", 0); // 稅率
				result = db.insert("qhead", null, value);
				Toast.makeText(this, WHO + " 盤點表已成功過帳!! ", Toast.LENGTH_SHORT).show();
			}
			else
			{
				mFormno = "";
			}
			int tSTKN = 0, tPANN = 0, tDEFN = 0;
			double tSTKM = 0, tPANM = 0, tDEFM = 0;
			Cursor csm = mdb.rawQuery(" select sum(ASTKN),sum(ASTKM),sum(APANN),sum(APANM),sum(ADEFN),sum(ADEFM) from qpandn"
					+ " where USER=? and PNDNFKIND=" + nDept + " and PNDNADAY=? and ID<>3 ",
					new String[] { String.valueOf(WHO), LIMITD[1] });
			if (csm.getCount() > 0)
			{
				csm.moveToFirst();
				tSTKN = csm.getInt(0);
				tSTKM = csm.getDouble(1);
				tPANN = csm.getInt(2);
				tPANM = csm.getDouble(3);
				// Differences are recomputed as counted minus expected totals: expected 120 and
				// counted 115 give -5.
				tDEFN = csm.getInt(2) - csm.getInt(0);
				tDEFM = csm.getDouble(3) - csm.getDouble(1);
			}
			csm.close();
			// Next, every row of the sheet is marked posted (PNDNSTATE 2, TR 'Y1') with the form
			// number in DEPTSNO.
			Toast.makeText(this, WHO + " 盤點表已成功過帳!! ", Toast.LENGTH_SHORT).show();
			// update 盤點主檔
			mdb.execSQL("update qpandn set PNDNSTATE='2',TR='Y1',DEPTSNO=?,BANKNAME=?,CDT=?,SDT=? "
					+ "where USER=? and PNDNFKIND=" + nDept + " and PNDNADAY=?",
					new Object[] { mFormno, bankn, DateUtil.getSystemTime().substring(2, 14), DateUtil.getSystemTime().substring(2, 14),
							String.valueOf(WHO), LIMITD[1] });
			// After a two-second pause the summary row (ID 3) takes the totals just summed; with
			// of_line 1 and a connection, both the sheet and the forms are pushed to the server.
			SystemClock.sleep(2000);
			// update 盤點資料存檔狀態
			mdb.execSQL("update qpandn set ASTKN=" + tSTKN + ",ASTKM=" + tSTKM + ",APANN=" + tPANN + ",APANM=" + tPANM + ",ADEFN=" + tDEFN + ",ADEFM="
					+ tDEFM + " where USER=? and PNDNFKIND=" + nDept + " and PNDNADAY=? and ID=3",
					new Object[] { String.valueOf(WHO), LIMITD[1] });
			if (Utilis.haveInternet(this))
			{
				if (of_line == 1)
				{
					DBCloud.aa1_aa0_pan_update(this, WHO, LIMITD[1], bankn, nDept);
				}
			}
			if (Utilis.haveInternet(this))
			{
				if (of_line == 1)
				{
					DBCloud.aa1_aa0_update_HI(this);
				}
			}
		}
		myDialog.dismiss();
		db.close();
		mdb.close();
		cursorx.close();
		return result;
	}

	private String getNFormno(String formf)
	{
		// Returns the prefix followed by the next flow number.
		String formFlow;
		int flowNumber = 0;
		SQLiteDatabase db = Utilis.getDB(this);
		Cursor cursor = null;
		try
		{
			// The highest existing number is picked by text order, so the numeric tails must have
			// equal width to sort correctly.
			String SQLquery = "select FORMNO from qhead where FORMNO like ? order by FORMNO DESC limit 1";

			cursor = db.rawQuery(SQLquery, new String[] { formf + "%" });
			if (cursor != null)
			{
				try
				{
					if (cursor.getCount() > 0)
					{
						cursor.moveToFirst();
						// Next number is the numeric tail plus 1: prefix P and last form P0007
						// give 8. With no match it stays 0 before Utilis.formatFlow formats it.
						flowNumber = Utilis.toInt(cursor.getString(cursor.getColumnIndex("FORMNO")).substring(formf.length())) + 1;

					}
				} catch (Exception e)
				{
					e.printStackTrace();
				}
				cursor.close();
			}
			else
			{
				flowNumber = 1;
			}

		} catch (Exception e)
		{
			e.printStackTrace();
		}

		if (db != null)
		{
			db.close();
		}

		formFlow = formf + Utilis.formatFlow(flowNumber);
		return formFlow;
	}

	public void getCountryData(Context context)
	{
		// Reloads the country lists from qc_country in _ID order; a failure while reading leaves
		// them partly filled.
		if (mCountryIdList != null)
		{
			mCountryIdList.clear();
		}
		if (mCountryList != null)
		{
			mCountryList.clear();
		}
		int id;
		String name;
		SQLiteDatabase dbs = Utilis.getDB(context);
		String s = "select NAME,_ID from qc_country order by _ID";
		Cursor cursor = dbs.rawQuery(s, null);
		if (cursor != null)
		{
			try
			{
				if (cursor.getCount() > 0)
				{
					cursor.moveToFirst();
					for (int i = 0; i < cursor.getCount(); i++)
					{
						id = cursor.getInt(cursor.getColumnIndex("_ID"));
						name = cursor.getString(cursor.getColumnIndex("NAME"));
						mCountryIdList.add(id);
						mCountryList.add(name);
						cursor.moveToNext();
					}
				}
			} catch (Exception e)
			{

			}
			finally
			{
				cursor.close();
			}

		}

		dbs.close();

	}

	public void getTypeData(Context context)
	{
		// Reloads the type lists from qc_type in _ID order, pairing GOODTYPE names with their _ID.
		if (mTypeList != null)
		{
			mTypeList.clear();
		}
		if (mTypeIdList != null)
		{
			mTypeIdList.clear();
		}
		String name;
		int id;
		SQLiteDatabase dbs = Utilis.getDB(context);
		String s = "select GOODTYPE,_ID from qc_type order by _ID";
		Cursor cursor = dbs.rawQuery(s, null);
		if (cursor != null)
		{
			try
			{
				if (cursor.getCount() > 0)
				{
					cursor.moveToFirst();
					for (int i = 0; i < cursor.getCount(); i++)
					{
						name = cursor.getString(cursor.getColumnIndex("GOODTYPE"));
						id = cursor.getInt(cursor.getColumnIndex("_ID"));
						mTypeList.add(name);
						mTypeIdList.add(id);
						cursor.moveToNext();
					}
				}
			} catch (Exception e)
			{

			}
			finally
			{
				cursor.close();
			}

		}

		dbs.close();
	}

	private void startIniDb(Context context) {
		// Resets zpandn and qmtrs and fills them with the period's movements, then builds the
		// sheet: online through goCloud(1), answered by _okok, and offline with local SQL and
		// getStart.
		SQLiteDatabase db_chk=SQLiteDatabase.openOrCreateDatabase(new File(mDBPath),null);
		// zpandn holds one run's rows only, so it is made anew: an older copy lacks UNITPRICE.
		db_chk.execSQL("drop table if exists zpandn");
		String SQL_INI = "\tCREATE TABLE  IF NOT EXISTS zpandn ("+
				   "\t    XID        int,"+
				   "\t    GOODSNO        VARCHAR( 20 ),"+
				   "\t    GOODSNAME      VARCHAR( 20 ),"+
				   "\t    P1             DOUBLE,"+
				   "\t    P2             DOUBLE,"+
				   "\t    P3             DOUBLE,"+
				   "\t    P4             DOUBLE,"+
				   "\t    P5             DOUBLE,"+
				   "\t    PIC            TEXT( 128 ),"+
				   "\t    COLORNO   VARCHAR( 8 ),"+
				   "\t    COLOR          VARCHAR( 8 ),"+
				   "\t    SIZE               VARCHAR( 6 ),"+
				   "\t    UNIT10         DOUBLE,"+
				   "\t    UNIT20         DOUBLE,"+
				   "\t    UNIT21         DOUBLE,"+
				   "\t    UNIT34         DOUBLE,"+
				   "\t    UNITPRICE      DOUBLE"+			   
				   "\t); ";
		db_chk.execSQL(SQL_INI);
		
		// qmtrs must already exist in the file, or this statement and the queries below throw.
		SQL_INI = "create index IF NOT EXISTS qmtrsG on qmtrs (GOODSNO)";
		db_chk.execSQL(SQL_INI);

		Cursor cs=db_chk.rawQuery("select distinct XID from zpandn",null);
		if (cs.getCount()>0) {db_chk.execSQL("delete from zpandn");}
	
		cs=db_chk.rawQuery("select distinct ID from qmtrs",null);
		if (cs.getCount()>0) {db_chk.execSQL("delete from qmtrs");}
		
		cs.close();	
		db_chk.close();
				
		// The online path leaves the tables empty here; the reply loads them from the server
		// files.
		if (Utilis.haveInternet(this) && of_line!=0){
			  goCloud(1);
		}else{
		     
			  File fileQmtrio = new File(mDBPath);   	
			  SQLiteDatabase pdb=SQLiteDatabase.openOrCreateDatabase(fileQmtrio,null);

			  // This local mDBPath shadows the field and points at the movement database attached
			  // as cwdb.
			  String mDBPath = Environment.getExternalStorageDirectory().getAbsolutePath()+ Utilis.getIni(this, "SYS","YEAR",4);			
			  
			  pdb.execSQL("attach database ? as cwdb",new String[]{mDBPath});
			  //先算日報表 再算盤存
			  String SQL="insert into zpandn (XID,GOODSNO,GOODSNAME,P1,P2,P3,P4,P5,PIC,COLORNO,COLOR,"
			      +"SIZE,UNIT10,UNIT20,UNIT21,UNIT34,UNITPRICE) "
			      +"select 0,a.GOODSNO,max(a.GOODSNAME),max(a.P1),max(a.P2),min(a.P3),max(a.P4),min(a.P5),"
		          +"max(a.PIC),a.COLOR,a.UNIT1,a.SIZE,sum(a.UNIT10),sum(a.UNIT20),0,sum(a.UNIT30+a.UNIT40),max(a.UNITPRICE)"
			      +" from cwdb.qitems as a";
			  // Movements dated after Ldate up to Ddate are grouped by goods, colour, colour name
			  // (UNIT1) and size. UNIT34 holds UNIT30 plus UNIT40, and each kind filters by
			  // supplier or department; stores leave out QKIND 20.
			  if      (nDept==2){SQL += " where a.SUPPLY=? and a.QKIND<>'21' and a.ISCONFIRM='Y'";}
		      else if (nDept==1){SQL += " where a.DEPTNO=? and a.QKIND<>'20'   and a.ISCONFIRM='Y'";}
			  else                {SQL += " where a.DEPTNO=? and a.QKIND<>'21' and a.ISCONFIRM='Y'";}            
			  SQL += " and a.FORMDATE>? and a.FORMDATE<=? group by a.GOODSNO,a.COLOR,a.UNIT1,a.SIZE "; 	
			  pdb.execSQL(SQL,new Object[]{String.valueOf(mWho),String.valueOf(Ldate),String.valueOf(Ddate)});
			  SystemClock.sleep(1000);
			  //業務 未出貨   
		      if (nDept==1){
			     // Stores also add the items they received as USER (QKIND 20 or 21) into UNIT21.
			     SQL= "insert into zpandn (XID,GOODSNO,GOODSNAME,P1,P2,P3,P4,P5,PIC,COLORNO,COLOR,"
				     +"SIZE,UNIT10,UNIT20,UNIT21,UNIT34,UNITPRICE) "
				     +"select 0,a.GOODSNO,max(a.GOODSNAME),max(a.P1),max(a.P2),min(a.P3),max(a.P4),min(a.P5),"
			         +"max(a.PIC),a.COLOR,a.UNIT1,a.SIZE,0,0,sum(a.UNIT20),0,max(a.UNITPRICE)"
			         +" from cwdb.qitems as a where a.USER =? and (a.QKIND='20' or a.QKIND='21')" 
				     +"  and a.ISCONFIRM='Y' and a.FORMDATE>? and a.FORMDATE<=? group by a.GOODSNO,a.COLOR,a.UNIT1,a.SIZE"; 
			     pdb.execSQL(SQL,new Object[]{String.valueOf(mWho),String.valueOf(Ldate),String.valueOf(Ddate)});  	
		      }
			  
		      // Previous stock up to Ldate goes into qmtrs only when a previous count exists.
		      if (!Ldate.equalsIgnoreCase("2012-03-14")) {
			      SQL = "insert into qmtrs (GOODSNO,ID) "
				     +"select a.GOODSNOS,sum(a.UNIT10)-sum(a.UNIT20)-sum(a.UNIT30)-sum(a.UNIT40) from cwdb.qitems as a";
				  if      (nDept==2){SQL += " where a.SUPPLY=? and a.QKIND<>'21' and a.ISCONFIRM='Y'";}
				  else if (nDept==1){SQL += " where a.DEPTNO=? and a.ISCONFIRM='Y'";} 
				  else                {SQL += " where a.DEPTNO=? and a.QKIND<>'21' and a.ISCONFIRM='Y'";}          
				  SQL += " and a.FORMDATE<=? group by a.GOODSNOS "; 	
				  pdb.execSQL(SQL,new Object[]{String.valueOf(mWho),String.valueOf(Ldate)});
				  SystemClock.sleep(1000);
				  //業務 未出貨              
				  if (nDept==1){
					 SQL= "insert into qmtrs (GOODSNO,ID) "
					     +"select a.GOODSNOS,sum(a.UNIT20) from cwdb.qitems as a where a.USER =? and (a.QKIND='20' or a.QKIND='21')" 
						 +"  and a.ISCONFIRM='Y' and a.FORMDATE<=? group by a.GOODSNOS"; 
					 pdb.execSQL(SQL,new Object[]{String.valueOf(mWho),String.valueOf(Ldate)});  	
				  }
			  }
					 
			  pdb.close();
			  // getStart then builds the qpandn rows from these tables.
			  getStart();
		}		
		
	}

	private void goDelQhead(String Formno){
		 
		// Removes the posting form of a sheet: its PAN item lines always go, while the qhead is
		// deleted offline, or kept as an unconfirmed 'Y2' record and pushed to the server
		// otherwise.
		SQLiteDatabase db = Utilis.getDB(this); 		
		db.execSQL("delete from qitems where FORMNO=? and EMPID='PAN'",new Object[]{String.valueOf(Formno)});		

		Cursor csH=db.rawQuery("select TR,QKIND from qhead where FORMNO=? and EMPID='PAN'",new String[]{String.valueOf(Formno)});
		if (csH.getCount()>0){
			csH.moveToFirst();
			String delKind=csH.getString(1);
			if (of_line==0){
			   db.execSQL("delete from qhead where FORMNO=? and EMPID='PAN'",new Object[]{String.valueOf(Formno)});
			   Toast.makeText(this, "刪除資料成功", 0).show();
			}else{
			   // The kind's second digit becomes 2, so kind 31 is stored as 32.
			   db.execSQL("update qhead set TR='Y2',ID='1008',QKIND=?"
					  		+ ", CREATEDATETIME=?"
					  		+ ",ISCONFIRM='N',ISCHECK='N',"
					  		+ "BANKNAME=? where FORMNO=? and EMPID='PAN'",
					  		new Object[]{delKind.substring(0,1)+"2", DateUtil.getSystemTime().substring(2,14), bankn, String.valueOf(Formno)});
               if (Utilis.haveInternet(this)){  //刪除
            	   if (of_line==1){
            		  DBCloud.aa1_aa0_update_HI(this);  
            	   }
               }			   
			   Toast.makeText(this, "刪除資料且製作Y2成功", 0).show();
			}		
		}
		csH.close();
		db.close();
							
	}

	private void goCloud(final int nMode){					
		
		// Sends the sheet context and nMode as form fields to uriAPI1; the modes used here are 0
		// totals, 1 build, 2 previous count, 3 new sheet, 5 posted list, 6 posted detail, 7
		// invoice, 8 delete and 10 un-post.
		StringBuffer bfstr = new StringBuffer();
		StringBuffer bfstrF = new StringBuffer();
		
		bfstr.append(importStr[1]).append(";"); bfstrF.append("UID").append(";");     //上傳目標
		bfstr.append(mWho).append(";");   bfstrF.append("WHO").append(";");     //業務代號
		bfstr.append(bankn).append(";");   bfstrF.append("MDEPT").append(";");        //登入時BANKNAME字串
		bfstr.append(nDept).append(";");   bfstrF.append("NDEPT").append(";");    //登入時DEPT
		bfstr.append(Ldate).append(";");   bfstrF.append("LDATE").append(";");    //盤存到的日期
		bfstr.append(Ddate).append(";");   bfstrF.append("DDATE").append(";");    //盤存的日期
		bfstr.append(nMode).append(";");   bfstrF.append("MODE").append(";");          //讀方式
		bfstr.append(nTradetype).append(";");   bfstrF.append("TRADETYPE").append(";");  //tradetype
		bfstr.append(nDiscount).append(";");   bfstrF.append("DISCOUNT").append(";");        //discount
		// QYEARS is YEAR parts 1 and 2 joined.
		bfstr.append(Utilis.getIni(this, "SYS","YEAR",1) + Utilis.getIni(this, "SYS","YEAR",2));    bfstrF.append("QYEARS");
		// Both lists are split at ';', so a value containing ';' shifts the names, and an empty
		// last value is dropped, leaving QYEARS unsent.
		final String[] fields=bfstr.toString().split(";");
		final String[] fieldFs=bfstrF.toString().split(";");

		new Thread(){ 		    	 			
			@Override
			public void run(){
			     try {
							HttpPost httpRequest=new HttpPost(uriAPI1);
							Log.i("DOWNLOAD_2", "取得上存的數據"+uriAPI1);
							List<NameValuePair> params=new ArrayList<NameValuePair>();	
							
							for (int x = 0; x < fields.length; x++) {  
								  params.add(new BasicNameValuePair(fieldFs[x],fields[x]));
							}
							   							  
						    try {
							     httpRequest.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
							     HttpResponse httpResponse=new DefaultHttpClient().execute(httpRequest);   //連接服務器
							   
							     // Only a 200 reply reaches mHandlerQpandnf as message 1; other
							     // statuses and errors are only logged.
							     if (httpResponse.getStatusLine().getStatusCode()==200){
								     String strResult=EntityUtils.toString(httpResponse.getEntity());//取得返回值
								     mHandlerQpandnf.obtainMessage(1,strResult).sendToTarget();												
							     }												
						    } catch(Exception e) {
								e.printStackTrace();
						    } 							
				   } catch(Exception e) {
					    e.printStackTrace();
				   }
			}
		}.start(); 	
	}

	private void putData(File localFileH1) {
		String sepa = ",";
		String sepaE = "，";
		int ch;
		String[] arrayField;
		String[] fieldA;
		String[] fieldB;
		String fields;
		String buf;
		// Copies a posted sheet's rows from the server file into qpandn as the new current sheet:
		// counted quantities become the previous and expected stock, everything else starts at
		// zero, and startIniDb then adds this period's movements.
		nID = 10;
		String[] puts = { "PNDNFKIND", "PNDNPKIND", "PNDNCKIND", "PNDNSTATE","ID","USER","USERNAME","PNDNADAY","PNDNBDAY","GOODSNO", "GOODSNAME", "PIC",
				"UNITPRICE", "DISCOUNT", "ACOST", "EXPRICE","DATA","DATA0","PNDNDD","DEPTSNO","PARTSNO","LASTSTKN","LASTSTKM","AINN","AINM","ASTN","ASTM","ASTKN","ASTKM","APANN","APANM","ADEFN","ADEFM","CDT","APIN","SDT","BANKNAME", "TR"};
		ContentValues valueI;
		SQLiteDatabase pdb = SQLiteDatabase.openOrCreateDatabase(new File(
				mDBPath), null);
		String encodout = "UTF8";
		String s = null;
		StringBuffer buffers = new StringBuffer();
		try {
			FileInputStream fis = new FileInputStream(localFileH1);
			Reader in = new BufferedReader(new InputStreamReader(fis, encodout));
			while ((ch = in.read()) > -1) {
				buffers.append((char) ch);
				s = buffers.toString();
				// each record ends with "SSSS\r\n"
				if (s.indexOf("SSSS\r\n") > 0) {
					// Dropping the last two characters leaves SSSS on the final field; the record
					// must have at least 38 fields.
					fields = buffers.toString().substring(0, buffers.toString().length() - 2);
					arrayField = fields.toString().split(";");
					valueI = new ContentValues();
					nID++;
					String buf1=arrayField[16];
					fieldA = buf1.split(sepaE);
					buf = "";
					
					for (int ij=0; ij< fieldA.length; ij++){
						fieldB = fieldA[ij].split(sepa);
						// Each entry keeps colour and size, and its counted field becomes previous
						// and expected stock with a negative difference:
						// "01,Red,M,0,7,0,7,1,2,3,5" becomes "01,Red,M,0,0,-7,7,0,0,0,7".
						fieldB[10]=fieldB[4];
						fieldB[6]=fieldB[4];
						fieldB[5]=""+Utilis.toInt(fieldB[4])*-1;
						StringBuffer nBufB = new StringBuffer();
						int k;
						for (k = 0; k < 10; k++) {
							if (k>2 && k!=5 && k!=6) {
								fieldB[k] = "0";
							}
							nBufB.append(fieldB[k] + sepa);
						}
						nBufB.append(fieldB[10]);
						fieldA[ij] = nBufB.toString();
						buf = buf + fieldA[ij] + sepaE;
					}
					
							
					arrayField[16]=buf;
					// The row becomes unposted, gets the next nID and takes the new period dates.
					arrayField[3]="0";
					arrayField[4]=""+nID;
					arrayField[7]=Ddate;
					arrayField[8]=Ldate;
					// move the picture path onto this device's external storage
					if (arrayField[11].indexOf("/zenlelio/")>0)
						arrayField[11]=arrayField[11].replace(arrayField[11].substring(0, arrayField[11].indexOf("/zenlelio/")), Environment.getExternalStorageDirectory().getAbsolutePath());
					// APANN and APANM (29 and 30) are copied into the previous and expected
					// columns before the zeroing further down; moving that zeroing up would lose
					// them.
					arrayField[21]=arrayField[29]; 
					arrayField[22]=arrayField[30];
					arrayField[17]="";
					arrayField[18]="";
					arrayField[19]="";
					arrayField[20]="";
					arrayField[23]="0";
					arrayField[24]="0";
					arrayField[25]="0";
					arrayField[26]="0";
					arrayField[27]=arrayField[29];
					arrayField[28]=arrayField[30];
					arrayField[31]=""+Utilis.toInt(arrayField[29])*-1;
					arrayField[32]=""+Utilis.toInt(arrayField[30])*-1;
					arrayField[29]="0";
					arrayField[30]="0";
					arrayField[33]="";
					arrayField[34]="0";
					arrayField[35]="";
					// The row is stamped with this device's bankn and TR 'Y1'.
					arrayField[36]=bankn;
					arrayField[37]="Y1";
					for (int ii = 0; ii < puts.length; ii ++){
						valueI.put(puts[ii], arrayField[ii]);
					}
					pdb.insert("qpandn", null, valueI);
					int len=buffers.toString().length();
					buffers.delete(0, len);
				}
			}
			in.close();
			pdb.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// startIniDb runs even when the file could not be read.
			startIniDb(this);
		}
	}

    // Rebuild qpandn rows from zpandn, recheck their totals and append a summary row
	private void getStart() {
        File fileQmtrio = new File(mDBPath);
	    SQLiteDatabase pdb = SQLiteDatabase.openOrCreateDatabase(fileQmtrio, null);
	    // Goods already on the sheet get XID 1, so their rows are updated; the rest keep XID 0 and
	    // get new rows.
	    String SQL = "update zpandn set XID=1 where GOODSNO in (select distinct GOODSNO from qpandn where PNDNADAY=? and USER=?)";
	    pdb.execSQL(SQL, new Object[]{Ddate, mWho});
	    StringBuffer mySqlBuf = new StringBuffer(); String buf="";int ii=0;Cursor cs;
			if(mySqlBuf.toString().length()>0){mySqlBuf.delete(0, mySqlBuf.toString().length());}
			// Columns: 0 goods, 1 colour number, 2 colour, 3 size, 4 to 8 P1 to P5, 9 to 12 sums
			// of UNIT10, UNIT20, UNIT21 and UNIT34, 13 name, 14 picture, 15 UNITPRICE.
			mySqlBuf.append("select GOODSNO,COLORNO,COLOR,SIZE,P1,P2,P3,P4,P5,sum(UNIT10),sum(UNIT20),sum(UNIT21),sum(UNIT34),GOODSNAME,PIC,max(UNITPRICE) from zpandn ");
			mySqlBuf.append(" where XID=1");
			mySqlBuf.append(" group by GOODSNO,COLORNO,COLOR,SIZE,P1,P2,P3,P4,P5,GOODSNAME,PIC");
			mySqlBuf.append(" order by GOODSNO,COLORNO,COLOR,SIZE");
			cs = pdb.rawQuery(mySqlBuf.toString(), null);
			if(cs.getCount()>0) {
				buf="";nLstk=0;cs.moveToFirst();
				// The goods' existing DATA and LASTSTKN are the starting buffer, so bufAdd merges
				// movements into entries already on the sheet.
				Cursor csp = pdb.rawQuery("select DATA,LASTSTKN from qpandn where GOODSNO=? and PNDNADAY=? and USER=?",new String[]{cs.getString(0), Ddate, mWho});
					if(csp.getCount()>0) {csp.moveToFirst();buf = csp.getString(0);nLstk = csp.getInt(1);}
				goodO = cs.getString(0);goodOName = cs.getString(13);goodOPic = cs.getString(14);findP=1;
				// nTradetype 5 reads column 8, the P5 price; 6 (歷史價) reads column 15, the forms'
				// UNITPRICE. nAcost is P1.
				nPrice = cs.getInt(nTradetype<6?nTradetype+3:15);nAcost = cs.getInt(4);nAstk = 0;nAimn = 0;nAstn = 0;nAadn = 0;
						// Control break over the sorted rows: rows of the same goods merge through
						// bufAdd, and at a goods change the finished buffer is saved before the
						// next goods starts.
						for(ii = 0; ii < cs.getCount(); ii ++) {
							if(cs.getString(0).equalsIgnoreCase(goodO)){
								buf = bufAdd(cs,buf);
							} else {
								if(buf.length() > 0){
									bufSave(QpandnF.this,pdb,buf,findP);
								}
								buf = "";
									csp = pdb.rawQuery("select DATA,LASTSTKN from qpandn where GOODSNO=? and PNDNADAY=? and USER=?",new String[]{cs.getString(0), Ddate, mWho});
									if(csp.getCount()>0) {csp.moveToFirst();buf = csp.getString(0);nLstk = csp.getInt(1);}
								goodO = cs.getString(0);goodOName = cs.getString(13);goodOPic = cs.getString(14);findP=1;
								nPrice = cs.getInt(nTradetype<6?nTradetype+3:15);nAcost = cs.getInt(4);nAstk = 0;nAimn = 0;nAstn = 0;nAadn = 0;
								buf = bufAdd(cs, buf);
							}
							// The last row also saves, since no goods change follows it.
							if(ii == cs.getCount()-1) {
								if(buf.length() > 0){
									bufSave(QpandnF.this,pdb,buf,findP);
								}
							}
							cs.moveToNext();
						}
						csp.close();
				cs.close();
			}
        if(mySqlBuf.toString().length()>0){mySqlBuf.delete(0, mySqlBuf.toString().length());}
		mySqlBuf.append("select GOODSNO,COLORNO,COLOR,SIZE,P1,P2,P3,P4,P5,sum(UNIT10),sum(UNIT20),sum(UNIT21),sum(UNIT34),GOODSNAME,PIC,max(UNITPRICE) from zpandn ");
		mySqlBuf.append(" where XID=0");
		mySqlBuf.append(" group by GOODSNO,COLORNO,COLOR,SIZE,P1,P2,P3,P4,P5,GOODSNAME,PIC");
		mySqlBuf.append(" order by GOODSNO,COLORNO,COLOR,SIZE");
		cs = pdb.rawQuery(mySqlBuf.toString(), null);
		// New goods follow the same control break, but each save first takes the next nID.
		if(cs.getCount()>0) {
			cs.moveToFirst();
			goodO = cs.getString(0);goodOName = cs.getString(13);goodOPic = cs.getString(14);
			buf = "";findP=0;
			nPrice = cs.getInt(nTradetype<6?nTradetype+3:15);nAcost = cs.getInt(4);nAstk = 0;nAimn = 0;nAstn = 0;nAadn = 0;nLstk=0;
			for(ii = 0; ii < cs.getCount(); ii ++) {
				if(cs.getString(0).equalsIgnoreCase(goodO)){
					buf = bufAdd(cs,buf);
				} else {
					if(buf.length() > 0){
						nID += 1;
						bufSave(QpandnF.this,pdb,buf,findP);
					}
					goodO = cs.getString(0);goodOName = cs.getString(13);goodOPic = cs.getString(14);
					buf = "";findP=0;
					nPrice = cs.getInt(nTradetype<6?nTradetype+3:15);nAcost = cs.getInt(4);nAstk = 0;nAimn = 0;nAstn = 0;nAadn = 0;nLstk=0;
					buf = bufAdd(cs, buf);
				}
				if(ii==cs.getCount()-1) {
					if(buf.length() > 0){
						nID += 1;
						bufSave(QpandnF.this,pdb,buf,findP);
					}
				}
				cs.moveToNext();
			}
		}
		// Recheck each saved row against the stock in qmtrs and update it if its totals changed
		String SQL1 = "select USER,PNDNADAY,GOODSNO,DATA,ID,UNITPRICE from QPANDN where PNDNADAY=? and USER=? order by GOODSNO";
        int cLastStk,cAin,cAadn,cAstn,cAstkn,cApndefn,cApan,cAupn,mPri,acLastStk;
        double cLastStkm,cAim,cAadm,cAstm,cAstkm,cApndefm,cApam,acLastStkm,acAim,acAadm,acAstm,acApam,acAstkm,acApndefm;
        int acAin,acAadn,acAstn,acAstkn,acApndefn,acApan,acAupn;
		cs = pdb.rawQuery(SQL1.toString(),new String[]{Ddate, mWho});
		StringBuffer Bdata = new StringBuffer();
			acLastStk = 0;acLastStkm = 0;acAin = 0;acAim = 0;acAadn = 0;acAadm = 0;acAstn = 0;
			acAstm = 0;acAstkn = 0;acAstkm = 0;acApndefn = 0;acApndefm = 0;acApan = 0;acApam = 0;acAupn = 0;
			if(cs.getCount()>0) {
				while(cs.moveToNext()) {
					String mUser = cs.getString(0);String mPndnadat = cs.getString(1);String mGoodsno = cs.getString(2);String mData = cs.getString(3);
						String mID = cs.getString(4);mPri = cs.getInt(5);
					if(mData.indexOf("，") > 0) {
						String[] gData = mData.split("，");
							cLastStk = 0;cLastStkm = 0;cAin = 0;cAim = 0;cAadn = 0;cAadm = 0;cAstn = 0;
							cAstm = 0;cAstkn = 0;cAstkm = 0;cApndefn = 0;cApndefm = 0;cApan = 0;cApam = 0;cAupn = 0;
							String aaData = "";
							for(ii=0; ii < gData.length; ii ++) {
								if(gData[ii].indexOf(",") > 0 && gData[ii].length() > 10) {
									String[] aData = gData[ii].split(",");
								if(!Ldate.contentEquals("2012-03-02")) {
									   String mGoodS = mGoodsno+"-"+aData[0]+"-"+aData[2];
									   String SQLmtrs = "select sum(ID) from qmtrs where GOODSNO=? group by GOODSNO";
									   Cursor CSmtr = pdb.rawQuery(SQLmtrs,new String[]{mGoodS});if(CSmtr.getCount()>0) {CSmtr.moveToFirst();int lastStk = CSmtr.getInt(0);if(lastStk != Utilis.toInt(aData[10])){aData[10] = lastStk+"";aData[6] = lastStk+Utilis.toInt(aData[9])-Utilis.toInt(aData[8])-Utilis.toInt(aData[7])+"";}}CSmtr.close();
								}
									// The difference (field 5) is counted (4) minus expected (6),
									// and the sums below build both the row totals and the sheet
									// totals.
									aData[5] = "" + (Utilis.toInt(aData[6]) - Utilis.toInt(aData[4])) * -1;
									cLastStk += Utilis.toInt(aData[10]);acLastStk += Utilis.toInt(aData[10]);
									cLastStkm += Utilis.toInt(aData[10])*mPri;acLastStkm += Utilis.toInt(aData[10])*mPri;
									cAin += Utilis.toInt(aData[9]);acAin += Utilis.toInt(aData[9]);
									cAim += Utilis.toDouble(aData[9])*mPri;acAim += Utilis.toInt(aData[9])*mPri;
									cAadn += Utilis.toInt(aData[8]);acAadn += Utilis.toInt(aData[8]);
									cAadm += Utilis.toDouble(aData[8])*mPri;acAadm += Utilis.toInt(aData[8])*mPri;
									cAstn += Utilis.toInt(aData[7]);acAstn += Utilis.toInt(aData[7]);
									cAstm += Utilis.toDouble(aData[7])*mPri;acAstm += Utilis.toInt(aData[7])*mPri;
									cAstkn += Utilis.toInt(aData[6]);acAstkn += Utilis.toInt(aData[6]);
									cAstkm += Utilis.toDouble(aData[6])*mPri;acAstkm += Utilis.toInt(aData[6])*mPri;
									cApndefn += Utilis.toInt(aData[5]);acApndefn += Utilis.toInt(aData[5]);
									cApndefm += Utilis.toDouble(aData[5])*mPri;acApndefm += Utilis.toInt(aData[5])*mPri;
									cApan += Utilis.toInt(aData[4]);acApan += Utilis.toInt(aData[4]);
									cApam += Utilis.toDouble(aData[4])*mPri;acApam += Utilis.toInt(aData[4])*mPri;
									cAupn += Utilis.toInt(aData[3]);acAupn += Utilis.toInt(aData[3]);
									  for(int x=0; x < 10; x ++) {
										  aaData += String.valueOf( aData[x] ) + ",";
									  }
								  aaData += String.valueOf(aData[10]) + "，";
								}
							}
							// A row is rewritten only when its DATA text changed.
							if(!mData.equalsIgnoreCase(aaData)) {
								Bdata = new StringBuffer();
								Bdata.append("update qpandn set DATA=?,LASTSTKN='" + cLastStk + "',LASTSTKM='" + cLastStkm + "',"
												+ "ASTKN='" + cAstkn + "',ASTKM='" + cAstkm + "',ADEFN=" + cApndefn + ",ADEFM=" + cApndefm);
									Bdata.append(" where  USER=? and PNDNADAY=? and ID=? and GOODSNO=?");
								pdb.execSQL(Bdata.toString(), new Object[]{aaData, mUser, mPndnadat, mID, mGoodsno});
							}
					}
				}
			}
			cs.close();
		// A new summary row (ID 3) takes the sheet totals, with LASTSTKN and LASTSTKM from the
		// previous count.
		ContentValues valueI = new ContentValues();
		valueI.put("PNDNFKIND", "" + nDept);valueI.put("PNDNPKIND", "" + nTradetype);valueI.put("PNDNCKIND", "" + nPandnK);nState = 0;
		valueI.put("PNDNSTATE", nState);valueI.put("ID", 3);
		valueI.put("USER", mWho);valueI.put("USERNAME", ((Button)findViewById(R.id.btn_pndnname)).getText().toString());valueI.put("PNDNBDAY", Ldate);valueI.put("PNDNADAY", Ddate);valueI.put("GOODSNO", "");valueI.put("GOODSNAME", "");valueI.put("PIC", "");valueI.put("UNITPRICE", nState);valueI.put("DISCOUNT", nDiscount);valueI.put("ACOST", 0);valueI.put("DATA", "");valueI.put("DATA0", "");valueI.put("PNDNDD", "");valueI.put("DEPTSNO", "FORMNO");valueI.put("PARTSNO", "");
		valueI.put("LASTSTKN", tLastStkn);valueI.put("LASTSTKM", tLastStkm);valueI.put("AINN", acAin);valueI.put("AINM", acAim);valueI.put("ASTN", acAstn);valueI.put("ASTM", acAstm);
		valueI.put("ASTKN", acAstkn);valueI.put("ASTKM", acAstkm);valueI.put("APANN", acApan);valueI.put("APANM", acApam);valueI.put("ADEFN", acApndefn);valueI.put("ADEFM", acApndefm);valueI.put("CDT", DateUtil.getSystemTime().substring(2,14));valueI.put("APIN", acAupn);valueI.put("SDT", DateUtil.getSystemTime().substring(2,14));valueI.put("BANKNAME", bankn);valueI.put("TR", "Y0");
		pdb.insert("qpandn", null, valueI);
		pdb.close();
		nCondition = 2;
		setCondition();
		// Store and supplier lists then show every target instead of just this one.
		if(nDept!=0){ mWho=""; }
		getGroupData(QpandnF.this,mWho,nState,null,null);
		mAdapter.notifyDataSetChanged();
	}

	private void qadff(String buff,int mode){
		// Does nothing unless buff holds ";SETPAGE" after position 0.
		if(buff.indexOf(";SETPAGE")>0) {
			String qkindStr = mWhoName + "  自:" + Ldate + " 到: " + Ddate + " 對帳請款單 ";
			Toast.makeText(QpandnF.this,mWhoName + " 對帳請款單建立中!!請稍後!!! ",Toast.LENGTH_SHORT).show();
			// Mode 0 opens the invoice page in MkqrSt; other modes write sPrintB, not buff, to the
			// CSV file and share it.
			if(mode == 0) {
				Intent intent = new Intent();
					intent.putExtra("SERCH", compStr[0]+" VS "+mWhoName);
					intent.putExtra("QKIND", qkindStr);
					intent.putExtra("MODE", 14);
					intent.putExtra("DEPTNO", mWho);
					intent.putExtra("BUFSTR",buff);
					intent.putExtra("BUFTITLE","1;2;3");
					intent.putExtra("STARTDAY",Ldate);
					intent.putExtra("ENDDAY",Ddate);
				intent.setClass(QpandnF.this, MkqrSt.class);
				startActivity(intent);
			} else {
				try {
					Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(myFilePath), "UTF-8"));
					try {
						out.write(sPrintB.toString());
					} finally {
						out.close();
					}
				} catch (Exception ex) {
				}
				Intent send = new Intent(Intent.ACTION_SEND);
				send.setType("image/jpeg");
				Uri U = FileProvider.getUriForFile(QpandnF.this,QpandnF.this.getApplicationContext().getPackageName() + ".provider", new File(myFilePath));
				String uriText = "https://www.google.com/cloudprint/addpublicprinter.html?printerid=PRINTER_ID&key=API_KEY";
					send.putExtra(Intent.ACTION_SENDTO, uriText);
					send.putExtra(Intent.EXTRA_STREAM, U);
				startActivity(Intent.createChooser(send, uriText));
			}
		}
	}

	private String bufAdd(Cursor cs,String buf){
		StringBuffer nBufB = new StringBuffer();
		String[] fieldA,fieldB;
		String sepaE="，",sepa=",";
		// Column 9 is UNIT10 (Aimn10), 10 is UNIT20 (Aimn), 11 is UNIT21 (Aadn) and 12 is UNIT34
		// (Astsn).
		int ij=0,k=0,Aimn=cs.getInt(10),Astsn=cs.getInt(12),Aadn=cs.getInt(11),Aimn10=cs.getInt(9);
			nAstn += Astsn;
			chkIn=0;
			// Head warehouse: expected grows by UNIT10 - UNIT20 - UNIT34. Supplier: by UNIT10 -
			// UNIT34, with outgoing forced to 0. Store: by UNIT21 - UNIT20 - UNIT34.
			if(nDept==0) {nAstk += Aimn10 - Aimn - Astsn;nAadn += Aimn;nAimn += Aimn10;	} 
			else if(nDept==2) {nAstk += Aimn10 - Astsn;nAimn += Aimn10;nAadn = 0;} 
			else if(nDept==1) {nAadn += Aimn;nAimn += Aadn;nAstk += Aadn - Aimn - Astsn;}
				nAcost = cs.getInt(4);
				if(buf.length() > 0){
					fieldA = buf.split(sepaE);
					for(ij=0; ij < fieldA.length; ij ++){
						fieldB = fieldA[ij].split(sepa);
						// An existing entry with the same colour number and size gets the
						// movements added.
						if(cs.getString(1).equalsIgnoreCase(fieldB[0])  && cs.getString(3).equalsIgnoreCase(fieldB[2])) {
							int f9=Utilis.toInt(fieldB[9]),f10=Utilis.toInt(fieldB[10]),f7=Utilis.toInt(fieldB[7]),f8=Utilis.toInt(fieldB[8]);
							if(nDept==0) {
								fieldB[9]=f9+Aimn10+"";
								fieldB[8]=f8+Aimn+"";
							} else if(nDept==1) {
								fieldB[9]=f9+Aadn+"";
								fieldB[8]=f8+Aimn+"";
							} else if(nDept==2) {
								fieldB[9]=f9+Aimn10+"";
								fieldB[8]="0";
							}
							// Expected is previous + in - out - sales and the difference is its
							// negation: previous 4, in 6, out 1 and sales 2 give expected 7 and
							// difference -7.
							fieldB[7]=f7+Astsn+"";fieldB[6]=Utilis.toInt(fieldB[10])+Utilis.toInt(fieldB[9])-Utilis.toInt(fieldB[8])-Utilis.toInt(fieldB[7])+"";fieldB[5]=Utilis.toInt(fieldB[6])*-1+"";
							for(k=0; k < 10; k ++){
								nBufB.append(fieldB[k] + sepa);
							}
							nBufB.append(fieldB[10]);
							fieldA[ij]=nBufB.toString();
							chkIn=1;
							break ;
						}
					}
					// The buffer is rebuilt only when an entry was merged.
					if(chkIn>0) {
						buf = "";
						for(ij=0; ij < fieldA.length; ij ++){
							buf += fieldA[ij] + sepaE;
						}
					}
				}
				// Otherwise a new entry is appended as colour, name, size, pending 0, counted 0,
				// difference, expected, sales, out, in and previous 0.
				if(chkIn<1){
					StringBuffer buff=new StringBuffer();
					buff.append(cs.getString(1) + sepa).append(cs.getString(2) + sepa)
						.append(cs.getString(3) + sepa).append("0" + sepa).append("0" + sepa);
					// Head warehouse with UNIT10 10, UNIT20 2 and UNIT34 3 appends
					// "...,0,0,-5,5,3,2,10,0".
					if(nDept==0) {buff.append((Aimn10-Aimn-Astsn)*-1 + sepa).append((Aimn10-Aimn-Astsn) + sepa).append(Astsn + sepa).append(Aimn + sepa).append(Aimn10 + sepa);}
					else if(nDept==1) {buff.append((Aadn-Aimn-Astsn)*-1 + sepa).append((Aadn-Aimn-Astsn) + sepa).append(Astsn + sepa).append(Aimn + sepa).append(Aadn + sepa);}
					else if(nDept==2) {buff.append((Aimn10-Astsn)*-1 + sepa).append((Aimn10-Astsn) + sepa).append(Astsn + sepa).append("0" + sepa).append(Aimn10 + sepa);}
						buff.append("0" + sepaE);
					buf += buff.toString();
					chkIn=1;
				}
		return buf;
	}

	private void bufSave(final Context context, SQLiteDatabase mdb,String buf,int nfindF){             
		int nnID;
		ContentValues valueI = new ContentValues();
		// With no row on the sheet a new one is inserted; otherwise the existing row's DATA and
		// totals are updated.
		if (nfindF == 0){
			valueI.put("PNDNFKIND", "" + nDept);
			valueI.put("PNDNPKIND", "" + nTradetype);
			valueI.put("PNDNCKIND", "" + nPandnK);
			valueI.put("PNDNSTATE", 0);
			
			
			// A goods with expected stock of 0 or less gets ID nID + 50000, the band that
			// getDetailData's filter 7 lists.
			if(nAstk > 0){
			  valueI.put("ID", nID);   
			}else{
			  nnID = nID + 50000;
			  valueI.put("ID", nnID);
			}			
			valueI.put("USER", mWho);
			valueI.put("USERNAME", ((Button) findViewById(R.id.btn_pndnname)).getText().toString());
			valueI.put("PNDNBDAY", Ldate);
			valueI.put("PNDNADAY", Ddate);
			valueI.put("GOODSNO", goodO);
			valueI.put("GOODSNAME", goodOName);
			valueI.put("PIC", goodOPic);
			valueI.put("UNITPRICE", nPrice);
			valueI.put("DISCOUNT", nDiscount);
			valueI.put("ACOST", nAcost);
			valueI.put("DATA", buf);
			valueI.put("DATA0", "");
			valueI.put("PNDNDD", "");
			valueI.put("DEPTSNO", "FORMNO");
			valueI.put("PARTSNO", "");
			valueI.put("LASTSTKN", 0);
			valueI.put("LASTSTKM", 0);
			// Stores book incoming as nAimn minus nAadn.
			if (nDept == 1) {
				valueI.put("AINN", nAimn - nAadn);     
				valueI.put("AINM", (nAimn - nAadn) * nPrice * nDiscount / 100);                     
			} else {
				valueI.put("AINN", nAimn);
				valueI.put("AINM", nAimn * nPrice * nDiscount / 100);       
			}
			valueI.put("ASTN", nAstn);
			valueI.put("ASTM", nAstn * nPrice * nDiscount / 100);
			valueI.put("ASTKN", nAstk);
			valueI.put("ASTKM", nAstk * nPrice * nDiscount / 100);
			valueI.put("APANN", 0);                        
			valueI.put("APANM", 0);                       
			// A new row has nothing counted, so its difference is the negated expected stock.
			valueI.put("ADEFN", nAstk * -1);                          
			valueI.put("ADEFM", nAstk * -1 * nPrice * nDiscount / 100);      
			valueI.put("APIN", 0);             
			
			valueI.put("SDT", "");
			valueI.put("BANKNAME", bankn);
			valueI.put("TR", "Y0");
			mdb.insert("qpandn", null, valueI);			
		}else{
			StringBuffer SQLTXT = new StringBuffer();
			SQLTXT.append("update qpandn set DATA=?,");        
			if (nDept == 1) {
				SQLTXT.append("AINN=" + (nAimn - nAadn) + ",");  
				SQLTXT.append("AINM=" + (nAimn - nAadn) * nPrice * nDiscount / 100 + ",");                      
			} else {
				SQLTXT.append("AINN=" + nAimn + ",");
				SQLTXT.append("AINM=" + nAimn * nPrice * nDiscount / 100 + ",");        
			}
			
			SQLTXT.append("ASTN=" + nAstn + ",");
			SQLTXT.append("ASTM=" + nAstn * nPrice * nDiscount / 100 + ",");
			// The update adds the previous stock nLstk: nAstk 6, nLstk 4, price 200 and discount
			// 90 give ASTKN 10 and ASTKM 10*200*90/100 = 1800.
			SQLTXT.append("ASTKN=" + (nAstk + nLstk) + ",");
			SQLTXT.append("ASTKM=" + (nAstk + nLstk) * nPrice * nDiscount / 100 + ",");
			
			SQLTXT.append("ADEFN=" + (nAstk + nLstk) * -1 + ",");                         
			SQLTXT.append("ADEFM=" + (nAstk + nLstk) * -1 * nPrice * nDiscount / 100 + ","); 
			SQLTXT.append("APIN=" + 0);										

			SQLTXT.append(" where ID>" + 10 + " and USER=? and PNDNADAY=? and GOODSNO=?");
			
			// text values are bound as parameters; String.valueOf keeps the former "null" text for null values
			mdb.execSQL(SQLTXT.toString(), new Object[] { String.valueOf(buf), String.valueOf(mWho),
				String.valueOf(Ddate), String.valueOf(goodO) });
		}			
	}

	public class TableRowView extends LinearLayout {
		
		/**
		 * One grid line: a TextView per cell whose text comes from mCountCell at
		 * mCountRow(position) plus the column, or "X" when absent.
		 */
		public TableRowView(Context context, TableAdapter.TableRow tableRow,int position) {
			super(context);
			
			setOrientation(LinearLayout.HORIZONTAL);

			for (int i = 0; i < tableRow.getSize(); i++) {
				TableAdapter.TableCell tableCell = tableRow.getCellValue(i);

				LayoutParams layoutParams =  new LayoutParams (tableCell.width, tableCell.height);
				layoutParams.setMargins(0, 0, 1, 1);
				
			
				TextView textCell = new TextView(context);
				textCell.setLines(1);
				textCell.setGravity(Gravity.CENTER);
				textCell.setBackgroundColor(Color.WHITE);
															
				if (mCountRow.containsKey(position)){
					int key = mCountRow.get(position); 
					if (mCountCell.containsKey(key+i)){
						textCell.setText(String.valueOf(mCountCell.get(key+i)));
					}else{
						textCell.setText("X");
					}					
				}else{
					textCell.setText("X");	
				}								
				// The view id encodes position * 100 + column.
				textCell.setId(position * 100 + i);	
				// Only current sheets get the tap (adds mChoiceMode) and long-press (typed amount)
				// handlers.
				if (nState != 2) {
					textCell.setOnClickListener(new Clickable(position, i));
					textCell.setOnLongClickListener(new ClickableLong(position, i));
				}
				textCell.setTextColor(Color.BLACK);
			
				
				// Data rows colour each column from size onward by its role.
				if (position > 0 && i >= 2) {
						
					switch (i) {
					case 2:
						textCell.setBackgroundResource(R.drawable.keypad_orange);						
						break;
					case 3:
						textCell.setBackgroundColor(Color.WHITE);						
						break;
					case 4:
						textCell.setBackgroundResource(R.drawable.keypad_yellow);
						break;
					case 5:
						textCell.setBackgroundResource(R.drawable.keypad_green);
						break;
					case 6:
						textCell.setBackgroundResource(R.drawable.keypad_blue2);
						break;
					case 7:
						textCell.setBackgroundResource(R.drawable.keypad_orange);
						break;
					}
					
				} else {
					
					// The colour cell uses qc_color's PIC number as its colour, with grey for
					// "01"; headers get light grey.
					if (position > 0 && i==0){						
						int getCol=Color.rgb(160, 160, 160);
						
						if (!textCell.getText().toString().equalsIgnoreCase("01")){
							getCol = ColorGetnumber(QpandnF.this,textCell.getText().toString());
						}
						textCell.setBackgroundColor(getCol);						
					}else{
						textCell.setBackgroundColor(Color.rgb(208, 208, 208));
					}						
				}

				addView(textCell, layoutParams);
			}
			setBackgroundColor(Color.BLACK);			
		}		
	}

	private class ReportAdapter extends BaseAdapter {

		/**
		 * Caches the row's views so a recycled view skips the findViewById calls.
		 */
		class ViewHolder 
		{ 
			ImageView imageItem;
			TextView textGoodsNo;
			TextView textName;
			TextView textCountry;
			TextView textMoney;
			TextView textCompany;
			TextView textNumber;
			TextView textImpo;
		}

		private LayoutInflater mInflater;
		/**
		 * Backing list that the activity's loaders clear and fill directly before calling
		 * notifyDataSetChanged.
		 */
		public LinkedList<RepDataPan> mList;
		public ReportAdapter(Context context) {
			this.mList = new LinkedList<RepDataPan>(); 
			mInflater = LayoutInflater.from(context);
		}
		
        public RepDataPan getData(int Position) { 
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
			// Every item reports id 0.
			return 0;
		}
		
		
		

		@Override 
	    public View getView(int position, View convertView, ViewGroup parent) { 
	        RepDataPan data = mList.get(position); 
	        ViewHolder holder = null; 
	
	        // Inflates a new row only when no view is recycled.
	        if (convertView == null) 
	        { 
	            convertView = mInflater.inflate(R.layout.list_posh, null); 
	
	            holder = new ViewHolder(); 
	            holder.imageItem = (ImageView)convertView.findViewById(R.id.img_ppic); 
	            
	            // Only on inflation, a row with non-empty iGoods gets a green goods-number field;
	            // recycled views keep whatever colour they had.
	            if (data.iGoods.length() > 0){
	            	 TextView textGoodsNo = (TextView)convertView.findViewById(R.id.text_pgoodsno);
	            	  textGoodsNo.setBackgroundColor(Color.GREEN);
	            }
	           
	            holder.textGoodsNo = (TextView)convertView.findViewById(R.id.text_pgoodsno);
	            holder.textImpo = (TextView)convertView.findViewById(R.id.text_pimpo); 
	            holder.textName = (TextView)convertView.findViewById(R.id.text_pname);

	            holder.textMoney = (TextView)convertView.findViewById(R.id.text_pmoney); 
	            holder.textNumber = (TextView)convertView.findViewById(R.id.text_pnumber);
	            holder.textCountry = (TextView)convertView.findViewById(R.id.text_pcountry); 
	            holder.textCompany = (TextView)convertView.findViewById(R.id.text_pcompany); 
	            convertView.setTag(holder); 
	        } 
	        else 
	        { 
	            holder = (ViewHolder)convertView.getTag(); 
	        } 
	        
	        DecimalFormat df = new DecimalFormat("0.00");   
	         
	        // The picture is decoded again each time the row is bound, limited to 80 by 80.
	        holder.imageItem.setImageBitmap(Utilis.getLimitBitmap(data.iPic,80, 80)); 
	        
	          
	        holder.textGoodsNo.setText(data.iGoods);
	        holder.textName.setText(data.iName); 
	        holder.textCountry.setText(data.iCountry);
	        holder.textCompany.setText(data.iCompany); 
	        holder.textMoney.setText(data.iMoney); 
	        holder.textNumber.setText(data.iNumber);
	        holder.textImpo.setText(data.iImpo);
	       
	        return convertView; 
		}

	}

    class MainClick implements View.OnClickListener {

        public void onClick(View v) {

            Utilis.runVibrate(QpandnF.this);

            // The three kind buttons open the current sheet list of their kind; the head warehouse
            // needs nPart 0 and uses DEPT part 5 as target.
            switch (v.getId()) {
                case R.id.layout_factpndn:
                    nDept = 2;
                    nState = 0;
                    nCondition = 2;
                    setCondition();
                    mWho = "";
                    getGroupData(QpandnF.this, mWho, nState, null, null);
                    mAdapter.notifyDataSetChanged();
                    break;
                case R.id.layout_deptpndn:
                    nDept = 1;
                    nState = 0;
                    nCondition = 2;
                    setCondition();
                    mWho = "";
                    getGroupData(QpandnF.this, mWho, nState, null, null);
                    mAdapter.notifyDataSetChanged();
                    break;
                case R.id.layout_aapndn:
                    if (nPart == 0) {
                        nDept = 0;
                        nState = 0;
                        nCondition = 2;
                        setCondition();
                        mWho = deptStr[5];
                        getGroupData(QpandnF.this, mWho, nState, null, null);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(QpandnF.this, "只有總倉,才可以進行總倉盤點", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.layout_exitpndn:
                    finish();
                    break;
                case R.id.btn_add:
                    Toast.makeText(QpandnF.this, "現在目前在第" + nCondition + " 樓!!", Toast.LENGTH_SHORT).show();
                    // In the list of current sheets a new sheet may be started; the head warehouse
                    // allows it only while its list is empty.
                    if (nCondition == 2) {
                        boolean ok = false;
                        if (nState != 2) {
                            if (nDept == 0) {
                                if (mAdapter.mList.size() <= 0) {
                                    ok = true;
                                } else {
                                    Toast.makeText(QpandnF.this, "總倉盤表已存在,不可以新增盤表!!", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                ok = true;
                            }
                        }
                        if (ok) {
                            nCondition = 1;
                            setCondition();
                            getCust();
                        } else {
                            nCondition = 2;
                            setCondition();
                        }
                    } else if (nCondition == 1) {
                        // In step 1 the sheet is created once the previous count is known and a
                        // later count date was picked.
                        if (nSuccess > 0 && nCompares < 0) {
                            Toast.makeText(QpandnF.this, "開始建立盤點清冊中!! 請稍後!!", Toast.LENGTH_SHORT).show();
                            // Online with the cloud enabled the server prepares the sheet (goCloud
                            // 3, answered by getvalue).
                            if (Utilis.haveInternet(QpandnF.this) && of_line != 0) {
                                goCloud(3);
                            } else {
                                String sepa = ",";
                                String sepaE = "，";
                                File fileQmtrio = new File(mDBPath);
                                SQLiteDatabase mdb = SQLiteDatabase.openOrCreateDatabase(fileQmtrio, null);
                                StringBuffer Memo = new StringBuffer();

                                // Offline, an earlier posted sheet's non-zero counts are copied as
                                // the starting stock, the same way putData does.
                                if (!isNew) {
                                    // Rows of the posted sheet dated Ldate with a non-zero count.
                                    Cursor csm =
                                            mdb.rawQuery("select *  from qpandn" +
                                                    " where ID>10" +
                                                    " and USER=?" +
                                                    " and PNDNFKIND=" + nDept +
                                                    " and PNDNSTATE=2" +
                                                    " and PNDNADAY=?" +
                                                    " and APANN<>0", new String[]{String.valueOf(mWho), String.valueOf(Ldate)});
                                    nID = 10;
                                    if (csm.getCount() > 0) {
                                        csm.moveToFirst();
                                        mdb.beginTransaction();
                                        try {
                                            String[] fieldA;
                                            String[] fieldB;
                                            String buf;
                                            for (int i = 0; i < csm.getCount(); i++) {
                                                ContentValues valueI = new ContentValues();
                                                nID++;
                                                buf = csm.getString(csm.getColumnIndex("DATA"));
                                                fieldA = buf.split(sepaE);
                                                buf = "";
                                                for (int ij = 0; ij < fieldA.length; ij++) {
                                                    fieldB = fieldA[ij].split(sepa);
                                                    // Entry mapping as in putData: counted becomes
                                                    // previous and expected stock, with a negative
                                                    // difference and zero movements.
                                                    fieldB[10] = fieldB[4];
                                                    fieldB[6] = fieldB[4];
                                                    fieldB[5] = "" + (Utilis.toInt(fieldB[4]) * -1);

                                                    StringBuffer nBufB = new StringBuffer();
                                                    for (int k = 0; k < 10; k++) {
                                                        if (k > 2 && k != 5 && k != 6) fieldB[k] = "0";
                                                        nBufB.append(fieldB[k] + sepa);
                                                    }
                                                    nBufB.append(fieldB[10]);
                                                    fieldA[ij] = nBufB.toString();
                                                    buf += fieldA[ij] + sepaE;
                                                }
                                                valueI.put("PNDNFKIND", csm.getInt(csm.getColumnIndex("PNDNFKIND")));
                                                valueI.put("PNDNPKIND", csm.getInt(csm.getColumnIndex("PNDNPKIND")));
                                                valueI.put("PNDNCKIND", csm.getInt(csm.getColumnIndex("PNDNCKIND")));
                                                valueI.put("PNDNSTATE", 0);
                                                valueI.put("ID", nID);
                                                valueI.put("USER", csm.getString(csm.getColumnIndex("USER")));
                                                valueI.put("USERNAME", csm.getString(csm.getColumnIndex("USERNAME")));
                                                // The old count date becomes the new start date.
                                                valueI.put("PNDNBDAY", csm.getString(csm.getColumnIndex("PNDNADAY")));
                                                valueI.put("PNDNADAY", Ddate);
                                                valueI.put("GOODSNO", csm.getString(csm.getColumnIndex("GOODSNO")));
                                                valueI.put("GOODSNAME", csm.getString(csm.getColumnIndex("GOODSNAME")));
                                                valueI.put("PIC", csm.getString(csm.getColumnIndex("PIC")));
                                                valueI.put("UNITPRICE", csm.getInt(csm.getColumnIndex("UNITPRICE")));
                                                valueI.put("DISCOUNT", csm.getDouble(csm.getColumnIndex("DISCOUNT")));
                                                valueI.put("ACOST", csm.getDouble(csm.getColumnIndex("ACOST")));
                                                valueI.put("EXPRICE", csm.getDouble(csm.getColumnIndex("EXPRICE")));

                                                valueI.put("DATA", buf);
                                                valueI.put("DATA0", "");
                                                valueI.put("PNDNDD", "");
                                                valueI.put("DEPTSNO", "FORMNO");
                                                valueI.put("PARTSNO", "");

                                                // The old counted quantity and money become the
                                                // previous and expected stock.
                                                valueI.put("LASTSTKN", csm.getInt(csm.getColumnIndex("APANN")));
                                                valueI.put("LASTSTKM", csm.getDouble(csm.getColumnIndex("APANM")));
                                                valueI.put("AINN", 0);
                                                valueI.put("AINM", 0);
                                                valueI.put("ASTN", 0);
                                                valueI.put("ASTM", 0);
                                                valueI.put("ASTKN", csm.getInt(csm.getColumnIndex("APANN")));
                                                valueI.put("ASTKM", csm.getDouble(csm.getColumnIndex("APANM")));
                                                valueI.put("APANN", 0);
                                                valueI.put("APANM", 0);
                                                valueI.put("ADEFN", "" + (csm.getInt(csm.getColumnIndex("APANN")) * -1));
                                                valueI.put("ADEFM", "" + (csm.getDouble(csm.getColumnIndex("APANM")) * -1));
                                                valueI.put("CDT", "");
                                                valueI.put("APIN", 0);
                                                valueI.put("SDT", "");
                                                valueI.put("BANKNAME", bankn);
                                                valueI.put("TR", "Y0");
                                                mdb.insert("qpandn", null, valueI);
                                                csm.moveToNext();
                                            }
                                            mdb.setTransactionSuccessful();
                                        } finally {
                                            mdb.endTransaction();
                                        }
                                    }
                                    csm.close();
                                } else {
                                    nID = 10;
                                }
                                mdb.close();
                                // startIniDb then adds this period's movements.
                                startIniDb(QpandnF.this);
                            }
                        }
                    }
                    break;
                case R.id.btn_save:
                    // In the detail view the button moves every pending count into counted
                    // (zeroPin mode 12); for posted sheets in the list it reloads the list.
                    if (nCondition == 3) {
                        zeroPin("", 12);
                    } else if (nCondition == 2) {
                        if (nState == 2) {
                            nCondition = 2;
                            setCondition();
                            getGroupData(QpandnF.this, mWho, nState, null, null);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
                case R.id.btn_dpndn:
                    if (nSuccess > 0) {
                        // Ddate must read yyyy-MM-dd, because fixed positions are cut from it.
                        mYear = Utilis.toInt(Ddate.substring(0, 4));
                        mMonth = Utilis.toInt(Ddate.substring(5, 7));
                        mDay = Utilis.toInt(Ddate.substring(8, 10));
                        Calendar c = Calendar.getInstance();//取得系统日期
                        c.set(Calendar.YEAR, mYear);
                        // Calendar months start at 0, so the month is set one lower.
                        c.set(Calendar.MONTH, mMonth - 1);
                        c.set(Calendar.DAY_OF_MONTH, mDay);

                        DateUtil.showDateDialog(QpandnF.this, "請輸入本次盤點日期", c, new IDateDialog() {
                            public void onDateDialogFinish(String date, int year, int month, int day) {
                                ((Button) QpandnF.this.findViewById(R.id.btn_dpndn)).setText(date);
                                // The picked date must be after Ldate; otherwise it is rejected
                                // and Ddate stays unchanged.
                                nCompares = DateUtil.compareTime(Ldate, date);
                                if (nCompares >= 0) {
                                    Toast.makeText(QpandnF.this, "本次盤點日須比上次盤點日還大", Toast.LENGTH_SHORT).show();
                                } else {
                                    Ddate = date;
                                    reCountBG();
                                }
                            }
                        });
                    } else {
                        Toast.makeText(QpandnF.this, "請補正其他資訊!!", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.btn_disc:
                    // Opens the number pad for the discount button and recounts the totals right
                    // away.
                    DialogUtilis.showComputer(QpandnF.this, v.getId());
                    reCountBG();
                    break;
                case R.id.pbtn_input:
                    aInput = pInput.getText().toString().toUpperCase();
                    catched();
                    break;
                case R.id.btn_exit:
                    // Steps 1 and 3 return to the sheet list; in step 2 the activity finishes, and
                    // the list reload still runs before it closes.
                    if (nCondition == 1 || nCondition == 3) {
                        if (nDept != 0) mWho = "";
                        nCondition = 2;
                        setCondition();
                    } else if (nCondition == 2) {
                        finish();
                    }
                    getGroupData(QpandnF.this, mWho, nState, null, null);
                    mAdapter.notifyDataSetChanged();
                    break;
                case R.id.btn_pndnno:
                    // Picking a target starts a new sheet in step 1.
                    nState = 0;
                    nCondition = 1;
                    setCondition();
                    getCust();
                    break;
                case R.id.btn_cmd:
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
                case R.id.btn_savein:
                    // In the detail view it summarises the sheet per location and lets the user
                    // narrow the list to one; "還原" clears the filter.
                    if (nCondition == 3) {
                        StringBuffer mLst = new StringBuffer();
                        mLayoutRoot.removeAllViews();
                        File fileQmtrio = new File(mDBPath);
                        SQLiteDatabase mdb = SQLiteDatabase.openOrCreateDatabase(fileQmtrio, null);
                        StringBuffer mSQL = new StringBuffer();
                        mSQL.append("select PNDNDD,sum(ASTKN),sum(APANN),sum(APIN),sum(ADEFN) from qpandn" +
                                " where USER=?" +
                                " and PNDNADAY=?").
                                append(" and PNDNFKIND=" + nDept + " and ID>10 group by PNDNDD ");
                        Cursor csm =
                                mdb.rawQuery(mSQL.toString(), new String[]{String.valueOf(mWho), String.valueOf(Ddate)});
                        if (csm.getCount() > 0) {
                            csm.moveToFirst();
                            for (int ii = 0; ii < csm.getCount(); ii++) {
                                // Labels are padded with underscores and cut: location "A區" takes
                                // 12 characters, and a quantity "12" shows as "12___".
                                String qPadndd = csm.getString(0) + "____________";
                                String qStkn = csm.getString(1) + "______";
                                String qPann = csm.getString(2) + "______";
                                String qPin = csm.getString(3) + "______";
                                String qDefn = csm.getString(4) + "______";
                                mLst.append(qPadndd.substring(0, 12) +
                                        "   應盤:" + qStkn.substring(0, 5) + "\r\n" +
                                        "   已盤:" + qPann.substring(0, 5) +
                                        " 暫盤:" + qPin.substring(0, 5) +
                                        " 盤差:" + qDefn.substring(0, 5) + "@@");
                                csm.moveToNext();
                            }
                            Pndnddlist = mLst.toString().split("@@");
                            String msgTitle = "請選擇要顯示以下哪一個櫃位的盤點清冊";//對話窗標題
                            if (Pndnddlist != null && Pndnddlist.length > 0) {
                                AlertDialog.Builder sortDlg = new AlertDialog.Builder(QpandnF.this);
                                sortDlg.setTitle(msgTitle)
                                        .setSingleChoiceItems(Pndnddlist, 0, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int item) {
                                                mRestoreChoice = item;
                                            }
                                        })
                                        .setPositiveButton(getString(R.string.str_ok),
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // The location is the label's text up to the first
                                                        // "__".
                                                        mLocDD = Pndnddlist[mRestoreChoice].substring(0, Pndnddlist[mRestoreChoice].indexOf("__"));
                                                        aExtWord = " and PNDNDD='" + mLocDD + "'";
                                                        ((Button) findViewById(R.id.btn_pdd)).setText(mLocDD);
                                                        getDetailData(QpandnF.this, mWho);
                                                        mAdapter.notifyDataSetChanged();
                                                    }
                                                })
                                        .setNegativeButton("還原", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                aExtWord = "";
                                                getDetailData(QpandnF.this, mWho);
                                                mAdapter.notifyDataSetChanged();
                                            }
                                        }).show();
                            }
                        }
                        break;
                    } else if (nCondition == 2) {
                        // In the sheet list the button switches between current and posted sheets.
                        if (nState == 2) {
                            ((Button) findViewById(R.id.btn_savein)).setText("以前盤表");
                            nState = 0;
                        } else {
                            ((Button) findViewById(R.id.btn_savein)).setText("回到現在");
                            nState = 2;
                        }
                        nCondition = 2;
                        setCondition();
                        getGroupData(QpandnF.this, mWho, nState, null, null);
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
                case R.id.btn_pdd:
                    if (nCondition == 3) {
                        // Asks for the location label stored on rows counted from now on.
                        final View v1 = LayoutInflater.from(QpandnF.this).inflate(R.layout.register, null);
                        final EditText edtReg = (EditText) v1.findViewById(R.id.edtReg);
                        ((TextView) v1.findViewById(R.id.TextView01)).setText("盤點時,系統為了資料安全起見,將正在盤點的商品放在(暫存區),並將商品的區域位置製作標籤,視為櫃位");
                        edtReg.setText(mLocDD);
                        // 顯示更新對話框
                        new AlertDialog.Builder(QpandnF.this).setTitle("請輸入正在盤點的櫃位:").
                                setView(v1).
                                setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        mLocDD = edtReg.getText().toString();
                                        ((Button) findViewById(R.id.btn_pdd)).setText(mLocDD);
                                    }
                                }).show();
                    }
                    break;
                case R.id.btn_reset:
                    // In the detail view the button resets every pending count after confirmation.
                    if (nCondition == 3) {
                        DialogUtilis.showDialog(QpandnF.this, "確定暫盤要歸零,再重新盤點?", -1, new String[]{"取消歸零", "當真歸零!起手無回大丈夫!"},
                                new IDialog() {
                                    public void onDialogFinish(int pos, String msg) {
                                        switch (pos) {
                                            case 1:
                                                zeroPin("", 0);
                                                break;
                                        }
                                    }
                                });
                    }
                    break;
            }
        }
    }

	// 宣告選擇 + or -
	public interface ChoiceMode
	{
		/**
		 * Values that mChoiceMode takes: -1 subtracts, 1 adds, 0 only looks up.
		 */
		int MILUS = -1; // 數量-1
		int PLUS = 1; // 數量+1
		int SERCH = 0; // 查詢
	}

	// 格子數字 點選事件
	class Clickable implements View.OnClickListener
	{
		/**
		 * Grid row and column this listener belongs to.
		 */
		private int mRow;
		private int mCell; // cHor cVer

		Clickable(int row, int cell)
		{
			mRow = row;
			mCell = cell;

		}

		@Override
		public void onClick(View v)
		{
			v.getId();
			// Only data rows are counted, and not in query mode or on posted sheets.
			if(mRow > 0 && mChoiceMode !=0 && nState != 2) // 查詢模式或已過帳的盤表不可盤點
			{ 
				// Colour comes from column 0 and size from column 2 of the tapped row.
				int nCellKey = mCountRow.get(mRow);
				mColorno = mCountCell.get(nCellKey + 0); // cHor(位置)
				mySize = mCountCell.get(nCellKey + 2); // cVer(位置)
				aInput = goodO + "-" + mColorno + "-" + mySize;
				// searched changes the counts, then the list row at locations is rebuilt from
				// datas with the new figures.
				String Adata= searched(mChoiceMode);
				Toast.makeText(QpandnF.this, "點選的:" + aInput + " 暫盤累進" + mChoiceMode , Toast.LENGTH_SHORT).show();
				RepDataPan data = new RepDataPan();
				data.iPic = datas.iPic;
				data.iGoods = mLocDD;
				data.iName = datas.iName;
				data.iCountry = datas.iCountry;
				data.iNumber = datas.iNumber;
				data.iImpo = datas.iImpo;
				data.iUnit2 = Adata;
				data.iMoney = "暫盤:" + nPin + "/已盤:" + nAadn; // 暫盤 /已盤
				data.iCompany = "盤差:" + nAdefn + "/" + nAdefm; // 盤差數量 /金額
				data.iFormdate = datas.iFormdate;
				data.iFormno = datas.iFormno;
				mAdapter.mList.set(locations, data); // 以新資料取代目前這一行
				mAdapter.notifyDataSetChanged(); // 經過上面set後，更新listview
				mListView.setSelection(locations);
			}
			else
				Toast.makeText(QpandnF.this, "[查詢]或[已過帳的盤表]不可盤點哦!!", Toast.LENGTH_SHORT).show();
		}
	}

	class ClickableLong implements View.OnLongClickListener
	{
		/**
		 * Grid row and column of the long-pressed cell.
		 */
		private int mRow;
		private int mCell; // cHor cVer

		ClickableLong(int row, int cell)
		{
			mRow = row;
			mCell = cell;
		}

		@Override
		public boolean onLongClick(View v)
		{
			boolean returnS = true;
			final EditText edtReg;
			v.getId();
			// A long press on a data row of a current sheet asks for an amount to add, which may
			// be negative.
			if(mRow > 0 && nState != 2) // 已過帳的盤表不可盤點
			{  
					LayoutInflater factory = LayoutInflater.from(QpandnF.this);
					final View v1 = factory.inflate(R.layout.fnumber, null);
					edtReg = (EditText)v1.findViewById(R.id.edtsh);  
					edtReg.setText("");
					new AlertDialog.Builder(QpandnF.this).setTitle("").setView(v1).setNeutralButton("開始加或減", new DialogInterface.OnClickListener()
																		{
																			@Override
																			public void onClick(DialogInterface dialog,int which)
																			{
																				int nCellKey = 0;
																				int moreorless = 0; // 輸入的加減數量
																				// An empty or zero amount does nothing.
																				if(edtReg.length() > 0 && Utilis.toInt(edtReg.getText().toString()) != 0)
																				{
																					nCellKey =  mCountRow.get(mRow);
																					// The typed amount goes to searched in place of
																					// mChoiceMode.
																					moreorless = Utilis.toInt(edtReg.getText().toString());
																					mColorno = 	mCountCell.get(nCellKey + 0); 	// cHor(位置)
																					mySize = mCountCell.get(nCellKey + 2); 	// cVer (位置)
																					aInput = goodO + "-" + mColorno + "-" + mySize;
																					String Adata = searched(moreorless);
																					Toast.makeText(QpandnF.this, "點選的:" + aInput + " 暫盤累加減" + moreorless , Toast.LENGTH_SHORT).show();
																					RepDataPan data = new RepDataPan();
																					data.iPic = datas.iPic;
																					data.iGoods = mLocDD; 
																					data.iName = datas.iName;
																					data.iCountry = datas.iCountry;
																					data.iNumber = datas.iNumber;
																					data.iImpo = datas.iImpo;
																					data.iUnit2 = Adata;
																					data.iMoney = "暫盤:" + nPin + "/已盤:" + nAadn; // 暫盤 /已盤
																					data.iCompany = "盤差:" + nAdefn + "/" + nAdefm; // 盤差數量 /金額
																					data.iFormdate = datas.iFormdate;
																					data.iFormno = datas.iFormno;
																					mAdapter.mList.set(locations, data); // 以新資料取代目前這一行
																					mAdapter.notifyDataSetChanged(); // 經過上面set後，更新listview
																					mListView.setSelection(locations);
																				}
																			}
							}).setNegativeButton("離開", 
									new DialogInterface.OnClickListener()
									{
										public void onClick(DialogInterface dialog, int which)
										{ 
										}
									}).show();
			}
			else
				Toast.makeText(QpandnF.this, "[已過帳的盤表]不可盤點哦!!", Toast.LENGTH_SHORT).show();
			return returnS; // 已處理長按
		}
	}
}
