/*
 * Displays grouped qitems lines as checkbox entries, each holding a first and a second count that
 * row buttons shift between, and saves the edits back into qitems and qhead. Loading runs
 * QuerySqlUser, then either a server POST answered through mHandlerGVO or a local query, then
 * showList, which builds entries through showCheckBoxListViewC and may print or export via
 * printForm1–4. Saving in MainClick edits lines inside a transaction, recounts heads with
 * reCountHeadO and posts the change set, whose reply mHandlerGVOB stores. Shared fields such as
 * list, ServerStr, mFnO, mFnR and mUser are overwritten step by step, so each phase relies on the
 * previous one.
 */
package com.zenlelio.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.zenlelio.format.IDialog;
import com.zenlelio.format.PItemData;
import com.fenrero.main.R;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class GalleryViewO extends Activity {
	/**
	 * Message code used by both handlers; each network thread posts its HTTP reply body as msg.obj
	 * under this code.
	 */
	protected static final int REFRESH_DATA = 1;
	/**
	 * Field initializers like this one run while the instance is constructed, before onCreate. The
	 * split uses limit -1, so trailing empty entries are kept and the indexes 0, 3 and 8 read by
	 * the print code exist as long as the stored string has enough separators. deptStr below uses
	 * the default split, which drops trailing empties; its entries 0, 1 and 5 are read.
	 */
	private String[] compStr =  Utilis.getIni(this, "USER", "COMPANY", 9).split("!&!", -1);
	private String[] deptStr = Utilis.getIni(this, "SYS", "DEPT", 9).split("!&!");
	/**
	 * Set to 1 in onCreate when SYS SDB slot 7 is "1"; every amount calculation then replaces
	 * Math.round with Utilis.dedb, passing 3 for costs and 2 for prices.
	 */
	int dedbEnabled=0;
	/**
	 * Running coordinate for the printer commands: getPrintitle resets it and each appended line
	 * advances it by a fixed step; printForm1 and printForm2 flush a page once it passes 2400.
	 */
	private int Loca=0;
	/**
	 * Report selector set by QuerySqlUser: 0 only displays, 1 and 2 print through PosUtilis, 3 and
	 * 4 write a CSV file. It is read in showList after the data arrives, so for a server load the
	 * report is produced when the reply is handled, not when the menu item is chosen.
	 */
	private int printYN=0;
	private StringBuffer sPrintB= new StringBuffer();
	/**
	 * Payload built by the save button: sections closed by ;HHHH CR LF lines, starting with
	 * updateserver, then the item records, then head rows, then the list held in
	 * ServerRecountHead.
	 */
	private StringBuffer ServerStr= new StringBuffer();
	/**
	 * Comma-prefixed list of quoted form numbers whose heads were recounted; the leading comma is
	 * dropped before sending, and a non-empty value makes the result flag GVPO_modify 1.
	 */
	private String ServerRecountHead="";
	/**
	 * The same List instance is handed to MyAdapter1, so edits through the row buttons and through
	 * MainClick act on one set of maps. It is null until showList adds the first entry, and
	 * QuerySqlUser sets it back to null before each load.
	 */
	private List<HashMap<String, Object>> list=null;
	/**
	 * Static, so the view and adapter outlive one instance and are reachable from the static
	 * MyAdapter1, whose ItemCount notifies adapter1 directly; showCheckBoxListViewC replaces
	 * adapter1 for every entry it adds.
	 */
	static ListView mListView=null;
	static MyAdapter1 adapter1 ;
	private LinearLayout lTableView = null;
	private LinearLayout mLayoutRoot = null;
	final String filepath=Environment.getExternalStorageDirectory().getAbsolutePath()
	+File.separator+"ZenleLio";
	final String myImportPath=Environment.getExternalStorageDirectory().getAbsolutePath()+Utilis.getIni(this, "SYS", "YEAR", 7);
	String SD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
	String pathName ="/ZenleLio/cualbun";
	/**
	 * CSV targets for printForm3 and printForm4 under external storage; each export overwrites the
	 * previous file.
	 */
	String myFilePath = SD_PATH+pathName+"/cu_order_keep.csv";
	String myFilePathG = SD_PATH+pathName+"/goods_order_keep.csv";
	/**
	 * nKind starts at 30 and mUNIT is built from it once, here. onCreate may switch nKind to 31,
	 * but mUNIT is not reassigned in this class, so the quantity updates in the save branch
	 * address the UNIT30 column in either kind.
	 */
	int nKind=30;
	String mKind=""+nKind;
	String mUNIT="UNIT"+nKind;
	String mUser=null;
	/**
	 * Thirteen grouped columns; every query in this class selects them in this order plus
	 * sum(UNIT) as UNITS, so result rows carry fields 0–12 in this order and the summed units at
	 * index 13, which showList and the local reader in QuerySqlUser index into directly.
	 */
	String SQLSTD  =" USER,USERNAME,GOODSNOS,GOODSNAME,PIC,ISCONFIRM,ISCHECK,FORMDATE,UNIT1,FORMNO,DISCOUNT,UNITPRICE,CREATEDATETIME ";
	String fNo=null;
	String mGoods =null;
	String mColors =null;
	String mUnit2 =null;
	String mSizes =null;
	String mGoodsPic =null;
	String mCountry =null;
	String mColor =null;
	String mColorno =null;
	String mySize =null;
	int Wwidth, Wheight;
	Bundle bundle;
	double dDiscount=0;
	double dUnitprice=0;
	double dSubprice=0;
	double defDiscount=0;
	/**
	 * Set from the GalleryMode extra (default 2): 0 a member's checked lines, 1 one goods number,
	 * 2 a member's lines with ISCONFIRM R, 3 and 4 all lines of the kind with the ASK filter.
	 * Static so MyAdapter1 can read it to relabel its buttons.
	 */
	static int mMode=0;
	static int positionGoods=0;
	private EditText mEdSearch;
	private ImageButton mImgBtnSearch,mImgBtnRobk;
	/**
	 * ASKg is the extra filter passed in by the caller; ASK is the filter currently appended by
	 * SearchByUser and SearchByGoods, reset to ASKg by the menu and back button or replaced by the
	 * search box; ASKc keeps the last WHERE clause built.
	 */
	String ASK="";
	String ASKg="";
	String ASKc="";
	private String sepa = "\r\n";
	/**
	 * SYS IMPORT slot 3 as a number: 0 keeps loading local; any other value, with a connection,
	 * loads from the server and posts saves to it; the steps commented as host mode additionally
	 * require exactly 1.
	 */
	int of_line=Utilis.toInt( Utilis.getIni(this, "SYS", "IMPORT", 3));
	double units =0;
	int nPart=0;
	int records = 0;
	int positionCust=0;
	PItemData dataH;
	/**
	 * Form numbers of the two documents an entry belongs to; showList and the save branches
	 * overwrite them row by row, defaulting to department + "6" + user for mFnR and department +
	 * "5" + user for mFnO.
	 */
	String mFnR="";
	String mFnO="";
	String strRes="";
	int modify=0;
	int change=1;
	int tableHeight=45;
	String BufUserStr,BufGoodsStr;
	int tabless=6;
	int locations;
	/**
	 * mBankn is deptStr[0] joined with deptStr[1]; mDept comes from the GalleryDept extra with SOS
	 * mapped to deptStr[0] in onCreate.
	 */
	String mBankn="";
	String mDept="";
	/**
	 * Created during construction on the main thread, so handleMessage runs there and may touch
	 * views. It receives the load reply posted by QuerySqlUser: a body containing aa0aa1_gvor is
	 * cut at the first ;HHHH CR LF and parsed by showList in mode 0, while any other body closes
	 * the activity with GVPO_modify 0.
	 */
	Handler mHandlerGVO = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String Hresult=null;
			switch (msg.what) {
			case REFRESH_DATA:
				if (msg.obj instanceof String) {
					Hresult = (String)msg.obj;
				}
				if (Hresult!=null) {
					Log.i("DOWNLOAD_5_mHandlerQC===",""+Hresult);
					if (Hresult.indexOf("aa0aa1_gvor")>=0) {
						String[] LineH=Hresult.split(";HHHH\r\n");
						showList(LineH[0],0);
					} else {
						Intent intentS=new Intent();
						intentS.putExtra("GVPO_modify", 0);
						setResult(RESULT_OK, intentS);
						GalleryViewO.this.finish();
					}
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Receives the save reply. When the marker aa1_aa0_gvo; appears after position 0, the token
	 * after the first ';' is stored as SYS AUPDATE slot 4, which later requests send back as
	 * LUPDATE. Example: a reply "ok aa1_aa0_gvo;T7;" splits into "ok aa1_aa0_gvo" and "T7", so T7
	 * is stored.
	 */
	Handler mHandlerGVOB = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String Hresult=null;
			switch (msg.what) {
			case REFRESH_DATA:
				if (msg.obj instanceof String) {
					Hresult = (String)msg.obj;
				}
				if (Hresult!=null) {
					if (Hresult.indexOf("aa1_aa0_gvo;")>0) {
						String[] EchoStr=Hresult.split(";");
						Utilis.putIni(GalleryViewO.this, "SYS", "AUPDATE", EchoStr[1],4);
					}
				}
				break;
			default:
				break;
			}
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When online in host mode, pending qhead rows (TR not Y0 and confirmed or checked) block
		// the screen: an upload is started and the activity finishes. finish() only schedules the
		// close, so the rest of onCreate still runs afterwards.
		if (Utilis.haveInternet(this)) {
			if (of_line==1) {
				SQLiteDatabase db = Utilis.getDB(this);
				Cursor cs=db.rawQuery("select FORMNO from qhead where TR<>'Y0' and (ISCONFIRM='Y' or ISCHECK='Y')", null);
				if (cs.getCount()>0) {
					//有單據尚未傳到雲端
					DBCloud.aa1_aa0_update_HI(this);
					Toast.makeText(GalleryViewO.this, "有單據尚未傳送到雲端,稍後再執行...", Toast.LENGTH_LONG).show();
					Intent intentS=new Intent();
					intentS.putExtra("GVPO_modify", 0);
					setResult(RESULT_OK, intentS);
					GalleryViewO.this.finish();
				}
				db.close();
				cs.close();
			}
		}
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Wwidth = dm.widthPixels;
		Wheight = dm.heightPixels;
		setContentView(R.layout.galleryo);
		mImgBtnSearch = (ImageButton)findViewById(R.id.imageButton15);
		mImgBtnRobk = (ImageButton)findViewById(R.id.imageButton16);
		mEdSearch=(EditText)findViewById(R.id.edSearch);
		mListView=(ListView) findViewById(R.id.list_pitems);
		ViewGroup.LayoutParams params = mListView.getLayoutParams();
		// The list takes the screen height minus 300 pixels.
		params.height =Wheight-300;
		lTableView = (LinearLayout) findViewById(R.id.tableview);
		((Button)findViewById(R.id.btn_allyes)).setOnClickListener(new MainClick());
		((Button)findViewById(R.id.btn_allno)).setOnClickListener(new MainClick());
		((Button)findViewById(R.id.btn_rcount)).setOnClickListener(new MainClick());
		((Button)findViewById(R.id.btn_save)).setOnClickListener(new MainClick());
		((Button)findViewById(R.id.btn_exit)).setOnClickListener(new MainClick());
		((EditText)findViewById(R.id.edSearch)).setOnClickListener(new MainClick());
		mImgBtnSearch.setOnClickListener(new MainClick());
		mImgBtnRobk.setOnClickListener(new MainClick());
		mLayoutRoot = (LinearLayout) findViewById(R.id.root);
		// adapter1 is static and may still hold an adapter from an earlier instance, or null; the
		// list is rebound when showCheckBoxListViewC creates the adapter for this load.
		mListView.setAdapter(adapter1);
		mBankn=deptStr[0]+deptStr[1];
		mUser = getIntent().getStringExtra("GalleryUser");
		mGoods = getIntent().getStringExtra("GalleryGoods");
		mDept=getIntent().getStringExtra("GalleryDept");
		ASKg=getIntent().getStringExtra("GalleryASK");
		mFnR=getIntent().getStringExtra("FormNo");
		mKind=getIntent().getStringExtra("GalleryQKIND");
		// Without the extra the activity opens in mode 2, the kept-line view.
		mMode=getIntent().getIntExtra("GalleryMode",2);
		nKind=Utilis.toInt(mKind);
		// A department equal to deptStr[5] uses kind 30; any other uses kind 31 with nPart 1,
		// which later blocks the two erase-all menu actions.
		if (mDept.equalsIgnoreCase("SOS")) {
			mDept=deptStr[0];
		}
		if (Utilis.getIni(this, "SYS", "SDB", 7).equalsIgnoreCase("1")) {
			dedbEnabled=1;
		}
		if (mDept.equalsIgnoreCase(deptStr[5])) {
			nKind=30;
		} else {
			nKind=31;
			nPart=1;
		}
		mKind=nKind+"";
		// The initial load uses the mode's own query and print mode 0, so it only displays.
		BufUserStr =SearchBG();
		QuerySqlUser(0);
		// Tapping a row vibrates, stores the row index in locations and opens a 14-item action
		// menu; the chosen index selects a case below, and the last item (index 13) falls to
		// default.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0,
					View arg1, int position, long arg3) {
				Utilis.runVibrate(GalleryViewO.this);
				locations= position;
				String[] CtyText={"列印所有會員商品清冊",
						"列印(原始所有商品)會員清冊",
						"刪除該筆預購商品",
						"列印客戶名條",
						"列印客戶標籤",
						"追蹤","放大",
						"清除所有預購交易",
						"清除所有留貨交易",
						"留貨維護","預購維護",
						"(會員)商品清冊輸出CSV",
						"(商品)會員清冊輸出CSV","返回"};
				DialogUtilis.showDialog(GalleryViewO.this, "請選擇以下功能", -1, CtyText, new IDialog() {
					@Override
					public void onDialogFinish(int which, String choice) {
						switch (which) {
						// Cases 0, 1, 11 and 12 rebuild the query with the caller's filter,
						// ordered by user (0, 11) or by goods (1, 12), and pass print modes 1–4;
						// the report itself is produced in showList once the reload finishes.
						case 0:  //列印所有會員商品清冊
							ASK=ASKg;
							BufUserStr=SearchByUser();
							QuerySqlUser(1);
							adapter1.notifyDataSetChanged();
							break;
						case 1: //列印原始商品會員清冊
							if (list!=null && list.size()>0) {
								ASK=ASKg;
								BufUserStr=SearchByGoods();
								QuerySqlUser(2);
								adapter1.notifyDataSetChanged();
							}
							break;
						case 2:   //刪除該筆預購商品
							// Not available in the kept-line view. An entry with a non-zero first
							// count shows a toast with goods, member, date and loaded count, then
							// gets its first count set to 0 and is flagged changed so the save
							// picks it up; the second count is left as it is.
							if (mMode!=2) {
								HashMap<String, Object> map = list.get(locations);
								if (Utilis.toInt(map.get("item_rcc").toString())!=0) {
									Toast.makeText(GalleryViewO.this,map.get("item_rul").toString()+map.get("item_rdl").toString()+map.get("item_rdc").toString()+map.get("item_rh1").toString(), Toast.LENGTH_LONG).show();
									map.put("item_rcc", "0");
									map.put("item_rcb", true);
									list.set(locations, map);
									list.listIterator(locations);
									adapter1.notifyDataSetChanged();
								}
							}
							break;
						case 3: //列印客戶名條
							{
								StringBuffer sPrintB = new StringBuffer();
								HashMap<String, Object> map = list.get(locations);
								// item_rdl is built as customer number + "/" + name in showList,
								// so the text before the slash is the customer number; a value
								// without a slash makes substring throw.
								String  users=map.get("item_rdl").toString().substring(0,map.get("item_rdl").toString().indexOf("/"));
								SQLiteDatabase db = Utilis.getDB(GalleryViewO.this);
								Cursor cs=db.rawQuery("select * from qcust where CUSTNO='"+users+"'", null);
								if (cs.getCount()>0){
									cs.moveToFirst();
									// Label commands are joined with CR LF and sent over a socket
									// by SocketAsyncTask; its callback reports success or failure
									// in a toast.
									sPrintB.append("^Q230,0,0"+sepa);
									sPrintB.append("^W56"+sepa+"^H10"+sepa+"^P1"+sepa+"^S4"+sepa+"^AD"+sepa
											+"^C1"+sepa+"^R0"+sepa+"~Q+0"+sepa+"^O0"+sepa+"^D0"+sepa+"^E11"+sepa
											+"~R20"+sepa+"^L"+sepa+"Dy2-me-dd"+sepa+"Th:m:s"+sepa);
									sPrintB.append("AZ,320,98,6,6,0,1,"+users+"-"+cs.getString(cs.getColumnIndex("CUSTNAME"))+ " 收"+sepa);
									sPrintB.append("AZ,424,96,2,2,0,1,"+cs.getString(cs.getColumnIndex("ADDRESS"))+"-"+cs.getString(cs.getColumnIndex("MOBIL"))+ " 收"+sepa);
									sPrintB.append("AZ,96,266,3,3,0,1,"+compStr[0]+"/"+compStr[3]+"寄"+sepa);
									sPrintB.append("E"+sepa);
									if (sPrintB.toString().length() > 0) {
										// The address-strip printer uses SYS BAR_IP slots 4 and 5
										// for address and port, while the customer label in case 4
										// uses slots 2 and 3.
										String address=Utilis.getIni(GalleryViewO.this, "SYS", "BAR_IP", 4);
										int port=Utilis.toInt(Utilis.getIni(GalleryViewO.this, "SYS","BAR_IP",5));
										new SocketAsyncTask(address,port,sPrintB.toString(),result -> {
											if (result) {
												Toast.makeText(GalleryViewO.this, "已成功傳送名條到條碼機!!", Toast.LENGTH_LONG).show();
											} else {
												Toast.makeText(GalleryViewO.this, "傳送名條到條碼機失敗!!", Toast.LENGTH_LONG).show();
											}
										}).execute();
									}
								}
								cs.close();
								db.close();
								break;
							}
						case 4: //列印客戶標籤
							{
								StringBuffer sPrintB = new StringBuffer();
								HashMap<String, Object> map = list.get(locations);
								String  users=map.get("item_rdl").toString().substring(0,map.get("item_rdl").toString().indexOf("/"));
								SQLiteDatabase db = Utilis.getDB(GalleryViewO.this);
								Cursor cs=db.rawQuery("select * from qcust where CUSTNO='"+users+"'", null);
								if (cs.getCount()>0){
									cs.moveToFirst();
									sPrintB.delete(0,sPrintB.toString().length());
									sPrintB.append("^KQCUST"+sepa);
									sPrintB.append(cs.getString(cs.getColumnIndex("CUSTNO"))+"/"+cs.getString(cs.getColumnIndex("CUSTNAME"))+sepa);
									sPrintB.append("$"+cs.getString(cs.getColumnIndex("CUSTNO"))+sepa);
									sPrintB.append("M:"+cs.getString(cs.getColumnIndex("MOBIL"))+sepa);
									sPrintB.append("E: "+cs.getString(cs.getColumnIndex("EMAIL"))+sepa);
									sPrintB.append("W:"+cs.getString(cs.getColumnIndex("ADDRESS"))+sepa);
									sPrintB.append("PS:"+cs.getString(cs.getColumnIndex("PS"))+sepa);
									sPrintB.append("E"+sepa);
									sPrintB.append("~P1"+sepa);
									if (sPrintB.toString().length() > 0) {
										String address=Utilis.getIni(GalleryViewO.this, "SYS", "BAR_IP", 2);
										int port=Utilis.toInt(Utilis.getIni(GalleryViewO.this, "SYS","BAR_IP",3));
										new SocketAsyncTask(address,port,sPrintB.toString(),result -> {
											if (result) {
												Toast.makeText(GalleryViewO.this, "已成功傳送名條到條碼機!!", Toast.LENGTH_LONG).show();
											} else {
												Toast.makeText(GalleryViewO.this, "傳送名條到條碼機失敗!!", Toast.LENGTH_LONG).show();
											}
										}).execute();
									}
								}
								cs.close();
								db.close();
								break;
							}
						case 5: //追蹤
							{
								HashMap<String, Object> map = list.get(locations);
								// The goods number is cut at the first dash when one appears after
								// the start, e.g. A100-RED becomes A100; QHis then gets mode 6 in
								// the kept-line view and 5 otherwise, with an empty user.
								String GoodsNo=map.get("item_rul").toString();
								if (GoodsNo.indexOf("-")>0){
									GoodsNo=GoodsNo.substring(0,GoodsNo.indexOf("-"));
								}
								try {
									Intent intent=new Intent();
									intent.putExtra("QHis_kind",nKind);
									if (mMode==2){
										intent.putExtra("QHis_mode",6);
									} else {
										intent.putExtra("QHis_mode",5);
									}
									intent.putExtra("QHis_User", "");
									intent.putExtra("QHis_Goods", GoodsNo);
									intent.setClass(GalleryViewO.this, QHis.class);
									startActivity(intent);
								} catch (Exception e) {
									e.printStackTrace();
								}
								break;
							}
						case 6: //放大照片
							{
								String mImagePath=list.get(locations).get("item_rpic").toString();
								if (mImagePath!=null) {
									try {
										// Only paths longer than 10 characters open the enlarged
										// image; shorter values count as no picture.
										if (mImagePath.length()>10) {
											Intent intent=new Intent();
											intent.setClass(GalleryViewO.this, Show_imagebig.class);
											intent.putExtra("image", mImagePath);
											startActivity(intent);
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								break;
							}
						case 7:  //清除所有預購交易
							// Erase-all is limited to non-kept views of kind 30 (nPart 0); 13 and
							// 15 tell gotoAllErase which ISCONFIRM states to remove.
							if (mMode!=2 && nPart==0) {
								gotoAllErase(13);
							}
							break;
						case 8: //清除所有留貨交易
							if (mMode!=2 && nPart==0) {
								gotoAllErase(15);
							}
							break;
						case 9: //留貨維護
							// Maintenance needs a connection and host mode; SEASON slot 4 equal to
							// "0" means a regular sync is running, so only a notice is shown. The
							// last argument to DBCloud.aa0_aa1_auto_HI_ORNY is "0" here, "1" in
							// case 10 and "2" in showList.
							if (Utilis.haveInternet(GalleryViewO.this)) {
								if (of_line==1) {
									if (!Utilis.getIni(GalleryViewO.this, "SYS", "SEASON", 4).equalsIgnoreCase("0")) {
										DBCloud.aa0_aa1_auto_HI_ORNY(GalleryViewO.this,"","0");
										Toast.makeText(GalleryViewO.this, "留貨維護中,請稍後!!", Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(GalleryViewO.this, "正常同步程序正在進行中,請稍後!!", Toast.LENGTH_SHORT).show();
									}
								}
							}
							break;
						case 10: //預購維護
							if (Utilis.haveInternet(GalleryViewO.this)) {
								if (of_line==1) {
									if (!Utilis.getIni(GalleryViewO.this, "SYS", "SEASON", 4).equalsIgnoreCase("0")) {
										DBCloud.aa0_aa1_auto_HI_ORNY(GalleryViewO.this,"","1");
										Toast.makeText(GalleryViewO.this, "預購維護維護中,請稍後!!", Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(GalleryViewO.this, "正常同步程序正在進行中,請稍後!!", Toast.LENGTH_SHORT).show();
									}
								}
							}
							break;
						case 11: //(會員)商品清冊輸出CSV
							ASK=ASKg;
							BufUserStr=SearchByUser();
							QuerySqlUser(3);
							adapter1.notifyDataSetChanged();
							break;
						case 12: //(商品)會員清冊輸出CSV
							ASK=ASKg;
							BufUserStr=SearchByGoods();
							QuerySqlUser(4);
							adapter1.notifyDataSetChanged();
							break;
						default:
							break;
						}
					}
				});
			}
		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back asks for confirmation; the event is consumed, so the default back handling does not
		// close the screen on its own. If any entry is flagged in item_rcb a second dialog asks
		// before discarding. Leaving this way always returns RESULT_OK with GVPO_modify 0.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(this)
			.setTitle(getString(R.string.str_msg))
			.setMessage(getString(R.string.msg_exitgalleryviewo))
			.setPositiveButton(getString(R.string.str_ok),
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					int chk=0;
					if (list!=null && list.size()>0){
						for(int x=0;x<list.size();x++) {
							HashMap<String, Object> map = list.get(x);
							if ((Boolean)map.get("item_rcb")) {
								chk=1;
								break;
							}
						}
						if (chk==1) {
							DialogUtilis.showDialog(GalleryViewO.this, "資料已異動!!是否放棄轉單?",
									-1,
									new String[]{"放棄轉單" , "繼續執行"}, new IDialog() {
								@Override
								public void onDialogFinish(int pos, String choice) {
									switch (pos) {
									case 0:
										if (list!=null && list.size()>0){
											list.clear();
										}
										Intent intentS=new Intent();
										intentS.putExtra("GVPO_modify", 0);
										setResult(RESULT_OK, intentS);
										GalleryViewO.this.finish();
										break;
									default:
										break;
									}
								}
							});
						}
					}
					// chk stays 1 when the second dialog is shown, so closing then waits for that
					// dialog's first choice.
					if (chk==0) {
						if (list!=null && list.size()>0){
							list.clear();
						}
						Intent intentS=new Intent();
						intentS.putExtra("GVPO_modify", 0);
						setResult(RESULT_OK, intentS);
						GalleryViewO.this.finish();
					}
				}
			})
			.setNegativeButton(getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which){
				}
			})
			.show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Builds the initial query for mMode and leaves its WHERE clause in ASKc. Every mode filters
	 * ISCHECK Y, the kind and the department; 0 adds the user, 1 the goods number, 2 the user with
	 * ISCONFIRM R, and 3 and 4 copy ASKg into ASK and append it. Grouping by all SQLSTD columns
	 * folds identical lines into one row with UNITS summed. An unknown mode returns an empty
	 * string.
	 */
	private String SearchBG () {
		StringBuffer  mySqlBuf =new StringBuffer();
		/* items of the user */
		if (mMode==0) {
			mySqlBuf.append("select"+SQLSTD+",sum(UNIT) as UNITS from qitems");
			ASKc=" where USER='"+mUser+"'"
			+" and ISCHECK='Y' and QKIND='"+mKind+"' and DEPTNO='"+mDept+"'" ;
			mySqlBuf.append(ASKc+" group by"+SQLSTD+"order by GOODSNOS,FORMDATE,UNITPRICE,DISCOUNT,CREATEDATETIME,ISCONFIRM");
		}
		/* items of the goods number */
		else if (mMode==1) {
			mySqlBuf.append("select"+SQLSTD+",sum(UNIT) as UNITS from qitems");
			ASKc=" where GOODSNO='"+mGoods+"'"
			+" and ISCHECK='Y' and QKIND='"+mKind+"' and DEPTNO='"+mDept+"'" ;
			mySqlBuf.append(ASKc+" group by"+SQLSTD+"order by GOODSNOS,FORMDATE,UNITPRICE,DISCOUNT,CREATEDATETIME,ISCONFIRM");
		}
		/* kept items of the user */
		else if(mMode==2) {
			mySqlBuf.append("select"+SQLSTD+",sum(UNIT) as UNITS from qitems");
			ASKc=" where USER='"+mUser+"' and  (ISCONFIRM='R' and ISCHECK='Y')"
			+" and QKIND='"+mKind+"' and DEPTNO='"+mDept+"'" ;
			mySqlBuf.append(ASKc+" group by"+SQLSTD+"order by GOODSNOS,FORMDATE,UNITPRICE,DISCOUNT,CREATEDATETIME,ISCONFIRM");
		}
		/* items of the kind */
		else if(mMode==3) {
			ASK=ASKg;
			mySqlBuf.append("select"+SQLSTD+",sum(UNIT) as UNITS from qitems");
			ASKc=" where ISCHECK='Y' and QKIND='"+mKind+"'  and DEPTNO='"+mDept+"'"
			+ASK;
			mySqlBuf.append(ASKc+" group by"+SQLSTD+"order by GOODSNOS,FORMDATE,USER,UNITPRICE,DISCOUNT,CREATEDATETIME,ISCONFIRM");
		}
		/* items of the kind */
		else if(mMode==4) {
			ASK=ASKg;
			mySqlBuf.append("select"+SQLSTD+",sum(UNIT) as UNITS from qitems");
			ASKc=" where ISCHECK='Y' "
			+" and DEPTNO='"+mDept+"' and QKIND='"+mKind+"' "+ASK;
			mySqlBuf.append(ASKc+" group by"+SQLSTD+"order by GOODSNOS,FORMDATE,USER,UNITPRICE,DISCOUNT,CREATEDATETIME,ISCONFIRM");
		}
		return mySqlBuf.toString();
	}
	/**
	 * Lines of the kind and department plus the ASK filter, sorted goods first; printForm2 and
	 * printForm4 start a new block whenever goods number and name change, so they rely on this
	 * order.
	 */
	private String SearchByGoods () { //商品檔
		StringBuffer  mySqlBuf =new StringBuffer();
		mySqlBuf.append("select"+SQLSTD+",sum(UNIT) as UNITS from qitems");
		ASKc=" where ISCHECK='Y'"
		+" and DEPTNO='"+mDept+"' and QKIND='"+mKind+"' "+ASK;
		mySqlBuf.append(ASKc+" group by"+SQLSTD+"order by GOODSNOS,FORMDATE,USER,UNITPRICE,DISCOUNT,CREATEDATETIME");
		return mySqlBuf.toString();
	}
	/**
	 * Same filter sorted user first, which printForm1 and printForm3 rely on to emit one block per
	 * member.
	 */
	private String SearchByUser () { //會員檔
		StringBuffer  mySqlBuf =new StringBuffer();
		mySqlBuf.append("select"+SQLSTD+",sum(UNIT) as UNITS from qitems");
		ASKc=" where ISCHECK='Y' "
		+" and DEPTNO='"+mDept+"' and QKIND='"+mKind+"' "+ASK;
		mySqlBuf.append(ASKc+" group by"+SQLSTD+"order by USER,GOODSNOS,FORMDATE,UNITPRICE,DISCOUNT,CREATEDATETIME");
		return mySqlBuf.toString();
	}
	/**
	 * Loads the rows for BufUserStr, so callers set BufUserStr first. The adapter's list is the
	 * same object as list, so clearing it empties the current entries; dropping the reference
	 * makes showList start a fresh list.
	 */
	private void QuerySqlUser(int print) {
		printYN=print;
		if(adapter1!=null && adapter1.getCount()>0){
			adapter1.list.clear();
		}
		list=null;
		// With a connection and of_line non-zero the SQL text itself is posted to the server,
		// which answers through mHandlerGVO; with of_line 0 the same SQL runs on local SQLite; a
		// non-zero of_line without a connection closes the screen.
		if (Utilis.haveInternet(this) && of_line!=0) {
			StringBuffer bfstr=new StringBuffer();
			StringBuffer bfstrF=new StringBuffer();
			// Values and field names are kept in two parallel ;-joined buffers and split again
			// below, so pairing holds only while no value, including the SQL in BufUserStr,
			// contains ';'. An empty LUPDATE at the end is dropped by split, and the loop counts
			// values, so that last name is then not sent.
			bfstr.append(Utilis.getIni(this, "SYS", "IMPORT", 2)).append(";");
			bfstrF.append("UID").append(";");
			bfstr.append(mBankn).append(";");
			bfstrF.append("BANKNAME").append(";");
			bfstr.append(mDept).append(";");
			bfstrF.append("DEPTNO").append(";");
			bfstr.append(deptStr[5]).append(";");
			bfstrF.append("QPART").append(";");
			bfstr.append(Utilis.getIni(this, "SYS", "TRADENAME", 8)).append(";");
			bfstrF.append("ALONE").append(";");
			bfstr.append(BufUserStr).append(";");
			bfstrF.append("ASKSQL").append(";");
			bfstr.append(Utilis.getIni(this, "SYS", "AUPDATE", 4));
			bfstrF.append("LUPDATE");
			String []fields=bfstr.toString().split(";");
			String []fieldFs=bfstrF.toString().split(";");
			// The request runs on a plain thread; the reply reaches mHandlerGVO only on status
			// 200, while other statuses and exceptions leave the screen unchanged.
			new Thread() {
				public void run() {
					try {
						String uriAPI = "http://"+Utilis.getIni(GalleryViewO.this, "SYS", "IMPORT", 1)
						+File.separator+Utilis.getIni(GalleryViewO.this, "SYS", "IMPORT", 2)+File.separator
						+"aa0_aa1_gvor.php";
						HttpPost httpRequest =new HttpPost(uriAPI);
						Log.i("DOWNLOAD_GalleryViewOR_","VISIT_PHP="+uriAPI);

						List <NameValuePair> params = new ArrayList<NameValuePair>();
						for (int x=0;x<fields.length;x++) {
							params.add(new BasicNameValuePair(fieldFs[x],fields[x]));
						}
						try {
							httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
							HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
							//若狀態碼為200 ok
							if (httpResponse.getStatusLine().getStatusCode() == 200) {
								String strResult = EntityUtils.toString(httpResponse.getEntity());
								mHandlerGVO.obtainMessage(REFRESH_DATA,strResult).sendToTarget();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
		} else if (of_line==0) {
			SQLiteDatabase db = Utilis.getDB(this);
			Cursor cs=db.rawQuery(BufUserStr, null);
			if (cs.getCount()>0) {
				// Local rows are formatted like a server reply: a header chunk starting with
				// aa0aa1_gvor, then one chunk per row holding the 14 columns (13 from SQLSTD plus
				// UNITS), each followed by ';', and each chunk ends with SSSS CR LF. An empty
				// result closes the screen instead.
				String returnstr ="aa0aa1_gvor;"+"SSSS"+"\r\n";
				while(cs.moveToNext()){
					for (int read=0;read<=13;read++) {
						returnstr =returnstr+cs.getString(read)+";";
					}
					returnstr =returnstr+"SSSS"+"\r\n";
				}
				db.close();
				cs.close();
				showList(returnstr,2);
			} else {
				db.close();
				cs.close();
				Intent intentS=new Intent();
				intentS.putExtra("GVPO_modify", 0);
				setResult(RESULT_OK, intentS);
				GalleryViewO.this.finish();
			}
		} else {
			Intent intentS=new Intent();
			intentS.putExtra("GVPO_modify", 0);
			setResult(RESULT_OK, intentS);
			GalleryViewO.this.finish();
		}
	}
	/**
	 * Appends one entry map. item_rcc and item_rcr are the editable first and second counts,
	 * item_rh1 and item_rh2 keep the loaded values for comparison and reset, item_rh3 and item_rh4
	 * snapshot mFnO and mFnR at this moment, and item_rcb starts false. A new MyAdapter1 over the
	 * same list is bound for every entry; the key order must match the indexes MyAdapter1 reads.
	 */
	public void showCheckBoxListViewC(String mUs,String mGo,String mGn,String mPg,String OD,String RD,int Ot,int Rt,
			String DISC,String UNITP,String CTIME) {
		if(list==null){
			list = new ArrayList<HashMap<String, Object>>();
		}
		HashMap<String, Object> map = null;
		map = new HashMap<String, Object>();
		map.put("item_rul", mGo);
		map.put("item_rcl", mGn);
		map.put("item_rcc", ""+Ot);
		map.put("item_rcr", ""+Rt);
		map.put("item_rdl", mUs);
		map.put("item_rdc", OD);
		map.put("item_rdr", RD);
		map.put("item_rh1", ""+Ot);
		map.put("item_rh2", ""+Rt);
		map.put("item_rh3", ""+mFnO);
		map.put("item_rh4", ""+mFnR);
		map.put("item_rpic", mPg);
		map.put("item_riv", null);
		map.put("item_rcb", false);
		map.put("item_acl", DISC);
		map.put("item_acc",UNITP);
		map.put("item_acr", "");
		map.put("item_rtm", CTIME);
		list.add(map);
		adapter1 = new MyAdapter1(this,list,R.layout.list_repo,
				new String[] { "item_rul", "item_rcl", "item_rcc", "item_rcr","item_rdl",
						"item_rdc", "item_rdr","item_rh1","item_rh2","item_rh3","item_rh4","item_rpic","item_riv",
						"item_rcb","item_acl","item_acc","item_acr","item_rtm"
				},
				new int[] { R.id.item_rul, R.id.item_rcl, R.id.item_rcc,R.id.item_rcr,R.id.item_rdl,
						R.id.item_rdc,R.id.item_rdr,R.id.item_rh1,R.id.item_rh2,R.id.item_rh3,R.id.item_rh4,
						R.id.item_rpic,R.id.item_riv,R.id.item_rcb,R.id.item_acl,R.id.item_acc,R.id.item_acr,R.id.item_rtm });
		mListView.setAdapter(adapter1);
	}

	/**
	 * Starts a page: resets Loca and appends the company name, a heading for 0 (members) or 1
	 * (goods), and two rule lines. Loca ends at 30 + 2 + 50 + 25 + 5 = 112; any other argument
	 * leaves Loca and the buffer unchanged.
	 */
	private void getPrintitle(int selectTitle) {
		if (selectTitle==0){
			Loca=30;
			Loca =Loca+2;
			sPrintB.append("AZ,20,"+Loca+",2,2,0,0,"+compStr[0]+sepa);
			Loca =Loca+50;
			sPrintB.append("AZ,20,"+Loca+",1,2,0,0,會員 - 預購留貨明細理貨清單"+sepa);
			//表頭
			Loca =Loca+25;
			sPrintB.append("AZ,20,"+Loca+",1,2,0,0,-------------------------------------------------"+sepa);
			Loca =Loca+5;
			sPrintB.append("AZ,20,"+Loca+",1,2,0,0,-------------------------------------------------"+sepa);
		} else if (selectTitle==1){
			Loca=30;
			Loca =Loca+2;
			sPrintB.append("AZ,20,"+Loca+",2,2,0,0,"+compStr[0]+sepa);
			Loca =Loca+50;
			sPrintB.append("AZ,20,"+Loca+",1,2,0,0,商品 - 預購留貨明細理貨清單"+sepa);
			//表頭
			Loca =Loca+25;
			sPrintB.append("AZ,20,"+Loca+",1,2,0,0,-------------------------------------------------"+sepa);
			Loca =Loca+5;
			sPrintB.append("AZ,20,"+Loca+",1,2,0,0,-------------------------------------------------"+sepa);
		}
	}
	/**
	 * Parses chunks separated by SSSS CR LF. Chunk 0 holds aa0aa1_gvor followed by the server's
	 * record count up to the first ';', and offset 11 is the length of that marker. Each later
	 * chunk is one grouped row in SQLSTD order with UNITS at index 13.
	 */
	private void showList(String Data,int SCmode) {
		String[]  Linea=Data.split("SSSS\r\n");
		int recordServer=Utilis.toInt(Linea[0].substring(Linea[0].indexOf("aa0aa1_gvor")+11,Linea[0].indexOf(";")));
		Toast.makeText(this, "雲端的總筆數=="+recordServer, Toast.LENGTH_LONG).show();
		String mUserO="";
		String mUserN="";
		int Otot=0;
		int Rtot=0;
		String mGoodsO="";
		String mGoodsN="";
		String Ofdate="";
		String PicO="";
		String DISC="";
		String UNITP="";
		String oDISC="";
		String oUNITP="";
		String CTIME="";
		String Rfdate="";
		String path="";
		int aPare=0;
		int records = 0;
		// Outside mode 2, consecutive rows with the same goods, user, discount, unit price and
		// creation time fold into one entry: ISCONFIRM R units add to Rtot, all others to Otot,
		// and the date of the last row of each kind is kept.
		for (int read=1;read<Linea.length;read++) {
			String[] arrayField=Linea[read].split(";");
			records++;
			if (mMode!=2){
				// The first row seeds the running group. mFnO takes the row's FORMNO when
				// ISCONFIRM is O, or N with ISCHECK Y; otherwise it and mFnR keep the department +
				// 5/6 + user defaults.
				if (records==1){
					mUserO=arrayField[0];
					mUser=mUserO;
					mUserN=arrayField[1];
					mGoodsO=arrayField[2];
					mGoodsN=arrayField[3]+"/"+arrayField[8];
					String aFno=arrayField[9];
					DISC=arrayField[10];
					UNITP=arrayField[11];
					oDISC=DISC;
					oUNITP=UNITP;
					CTIME=arrayField[12];
					mFnR=mDept+"6"+mUser;
					mFnO=mDept+"5"+mUser;
					if (arrayField[5].equalsIgnoreCase("O")
							|| (arrayField[5].equalsIgnoreCase("N") && arrayField[6].equalsIgnoreCase("Y"))){
						mFnO=aFno;
					}
					aPare=1;
					PicO=arrayField[4];
					// Picture paths recorded elsewhere are rebased: everything before /zenlelio/
					// is replaced with this device's external storage root, e.g.
					// /mnt/x/zenlelio/p.jpg becomes root + /zenlelio/p.jpg. A path that starts
					// with /zenlelio/ (index 0) is kept as is.
					if (PicO.indexOf("/zenlelio/")>0) {
						path=PicO.substring(0,PicO.indexOf("/zenlelio/"));
						PicO=PicO.replace(path,Environment.getExternalStorageDirectory().getAbsolutePath());
						arrayField[4]=PicO;
					}
				}
				// aPare gates folding: it is 1 after a group starts and is cleared once a second
				// row has been added, so a group holds at most two rows. Trace for three rows with
				// the same key: row 1 seeds and matches itself, row 2 folds in and clears aPare,
				// row 3 emits the pair and starts a new entry.
				if (arrayField[2].equalsIgnoreCase(mGoodsO) &&
						arrayField[0].equalsIgnoreCase(mUser) &&
						arrayField[10].equalsIgnoreCase(oDISC) &&
						arrayField[11].equalsIgnoreCase(oUNITP) &&
						arrayField[12].equalsIgnoreCase(CTIME) && aPare!=0) {
					CTIME=arrayField[12];
					if (arrayField[5].equalsIgnoreCase("R")){
						mFnR=arrayField[9];
					} else {
						mFnO=arrayField[9];
					}
					if (records != 1) {
						aPare=0;
					}
					if (!arrayField[5].equalsIgnoreCase("R")) {
						Otot+=Utilis.toInt(arrayField[13]);
						Ofdate=arrayField[7];
					} else {
						Rtot+=Utilis.toInt(arrayField[13]);
						Rfdate=arrayField[7];
					}
				} else {
					// A changed key or a closed pair emits the finished group, then restarts the
					// running values from this row, placing its units directly into Otot or Rtot.
					showCheckBoxListViewC(mUserO+"/"+mUserN,mGoodsO,mGoodsN,PicO,Ofdate,Rfdate,Otot,Rtot,
							DISC,UNITP,CTIME);   //mPg 圖片路徑
					Otot=0;
					Rtot=0;
					Ofdate="";
					Rfdate="";
					mUserO=arrayField[0];
					mUser=mUserO;
					String aFno=arrayField[9];
					DISC=arrayField[10];
					UNITP=arrayField[11];
					oDISC=DISC;
					oUNITP=UNITP;
					mFnO=mDept+"5"+mUser;  //留貨
					mFnR=mDept+"6"+mUser;  //預購
					CTIME=arrayField[12];
					aPare=1;
					if (arrayField[5].equalsIgnoreCase("R")){
						mFnR=aFno;
					} else {
						mFnO=aFno;
					}
					mUserN=arrayField[1];
					mGoodsO=arrayField[2];
					mGoodsN=arrayField[3]+"/"+arrayField[8];
					PicO=arrayField[4];
					if (PicO.indexOf("/zenlelio/")>0) {
						path=PicO.substring(0,PicO.indexOf("/zenlelio/"));
						PicO=PicO.replace(path,Environment.getExternalStorageDirectory().getAbsolutePath());
						arrayField[4]=PicO;
					}
					if (!arrayField[5].equalsIgnoreCase("R")) {
						Otot=Utilis.toInt(arrayField[13]);
						Ofdate=arrayField[7];
					} else {
						Rtot=Utilis.toInt(arrayField[13]);
						Rfdate=arrayField[7];
					}
				}
			} else {
				// Kept-line view: each row becomes its own entry with all units in the first count
				// and 0 in the second, mFnO set to the row's FORMNO, and Ofdate filled from field
				// 9.
				mUserO=arrayField[0];
				mUser=mUserO;
				mUserN=arrayField[1];
				mGoodsO=arrayField[2];
				mGoodsN=arrayField[3]+"/"+arrayField[8];
				DISC=arrayField[10];
				UNITP=arrayField[11];
				mFnO=arrayField[9];  //留貨單號
				aPare=0;
				PicO=arrayField[4];
				if (PicO.indexOf("/zenlelio/")>0) {
					path=PicO.substring(0,PicO.indexOf("/zenlelio/"));
					PicO=PicO.replace(path,Environment.getExternalStorageDirectory().getAbsolutePath());
					arrayField[4]=PicO;
				}
				Otot=Utilis.toInt(arrayField[13]);
				Rtot=0;
				Ofdate=arrayField[9];
				CTIME=arrayField[12];
				showCheckBoxListViewC(mUserO+"/"+mUserN,mGoodsO,mGoodsN,PicO,Ofdate,Rfdate,Otot,Rtot,
						DISC,UNITP,CTIME);   //mPg 圖片路徑
			}
		}
		// The last open group is emitted here, because inside the loop only a following row
		// triggers emission.
		if (records>0 && mMode!=2) {
			showCheckBoxListViewC(mUserO+"/"+mUserN,mGoodsO,mGoodsN,PicO,Ofdate,Rfdate,Otot,Rtot,
					DISC,UNITP,CTIME);   //mPg 圖片路徑
		}
		// Reports run on the freshly built list; print modes 1 and 2 are skipped when SCmode is 1.
		if (printYN==1 && SCmode!=1) {
			printForm1();
		} else if (printYN==2 && SCmode!=1) {
			printForm2();
		} else if (printYN==3) {
			printForm3();
		} else if (printYN==4) {
			printForm4();
		}
		// The same query is counted locally; when the server's count differs, DBCloud is asked
		// with argument "2" to resync.
		SQLiteDatabase db = Utilis.getDB(this);
		Cursor cs=db.rawQuery(BufUserStr, null);
		int recordLocal=cs.getCount();
		cs.close();
		db.close();
		if (recordServer!=recordLocal) {//雲端與地端的資料總數有出入
			DBCloud.aa0_aa1_auto_HI_ORNY(this,"","2");
		}
	}
	/**
	 * Upserts qhead rows from SSSS CR LF separated rows of ;-separated fields laid out as
	 * colNames: field 3 is the FORMNO key, TR is forced to Y0, and fields reading NULL or nu
	 * become "0". Each row updates by FORMNO and is inserted when nothing matched. All rows share
	 * one transaction; any exception skips setTransactionSuccessful, so the whole batch rolls
	 * back, including a row with more fields than colNames.
	 */
	private void updateQhead(String Data) {
		String[]  Linea=Data.split("SSSS\r\n");
		String[] colNames={"TR","ID","QKIND","FORMNO","HANDNO","FORMDATE","CREATEDATETIME","ISCONFIRM","ISCHECK","ISLIST","EMPID","EMPNAME",
				"USER","USERNAME","TRADETYPE","DEPTNO","ORDCASH","ORDCARD","CASH","CARD","ATOT","ORDDATE","FINEDATE",
				"ASUM","BSUM","BILLRATE","COSTS","TURESUM","DISMONEY","BANKNO","BANKNAME","ATM","ATMDATE","TRCASH",
				"PS","PS1","PS2"};
		SQLiteDatabase db = Utilis.getDB(this);
		db.beginTransaction();
		try {
			for (int read=0;read<Linea.length;read++) {
				ContentValues value = new ContentValues(); //要修改的內容
				String[] arrayField=Linea[read].split(";");
				String[] args={arrayField[3]};
				value.put(colNames[0],"Y0");
				for (int ff=1;ff<arrayField.length;ff++) {
					if (arrayField[ff]== null || arrayField[ff].equalsIgnoreCase("NULL")
							|| arrayField[ff].equalsIgnoreCase("nu")) {
						arrayField[ff]="0";
					}
					value.put(colNames[ff],arrayField[ff]);
				}
				int sucUpdate=db.update("qhead" ,value ,"FORMNO=?", args);
				if (sucUpdate==0) {
					db.insert("qhead", null, value);
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception ex) {
		} finally {
			db.endTransaction();
		}
		db.close();
	}
	/**
	 * Asks for a password in a non-cancelable dialog and, only when the entry matches the fixed
	 * code, clears the department's lines with ISCHECK Y in the chosen state: 13 those with
	 * ISCONFIRM N or O, 15 those with ISCONFIRM R. Any other entry just closes the dialog.
	 */
	private void gotoAllErase(int mode) {
		final int ischk=mode;
		LayoutInflater factory = LayoutInflater.from(GalleryViewO.this);
		final View v1 = factory.inflate(R.layout.exinput, null);
		TextView view1=(TextView)v1.findViewById(R.id.TextView01);
		final EditText  edtReg=(EditText)v1.findViewById(R.id.edtReg);
		edtReg.setText("");
		new AlertDialog.Builder(GalleryViewO.this).setTitle("清除所有預購留貨專用密碼").setMessage("請輸入密碼")
		.setView(v1)
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (edtReg.getText().toString().equalsIgnoreCase("888")) {
					SQLiteDatabase db = Utilis.getDB(GalleryViewO.this);
					// Host mode keeps the heads but marks them TR Y2, sets QKIND to the kind's
					// first digit + 2 and both flags to N, deletes the lines, then starts
					// DBCloud.aa1_aa0_update_HI so the marks are uploaded; otherwise heads and
					// lines are deleted outright.
					if (of_line==1 && Utilis.haveInternet(GalleryViewO.this)) { //主機模式
						if (ischk==13) {	 //刪除所有預購資料
							db.execSQL("update qhead set TR='Y2',PS2='ORNY',ID='1008',QKIND='"
									+mKind.substring(0, 1)+"2',CREATEDATETIME='"
									+DateUtil.getSystemTime().substring(2, 12)
									+"',ISCONFIRM='N',ISCHECK='N' ,BANKNAME='"+mBankn+"' where DEPTNO='"
									+mDept+"' and ((ISCONFIRM='N' and ISCHECK='Y') or (ISCONFIRM='O' and ISCHECK='Y'))");
							db.execSQL("delete from qitems where DEPTNO='"
									+mDept+"' and ((ISCONFIRM='N' and ISCHECK='Y') or (ISCONFIRM='O' and ISCHECK='Y'))");
						} else {  //刪除所有留貨資料
							db.execSQL("update qhead set TR='Y2',PS2='ORNY',ID='1008',QKIND='"
									+mKind.substring(0, 1)+"2',CREATEDATETIME='"
									+DateUtil.getSystemTime().substring(2, 12)
									+"',ISCONFIRM='N',ISCHECK='N' ,BANKNAME='"+mBankn+"' where DEPTNO='"
									+mDept+"' and (ISCONFIRM='R' and ISCHECK='Y')");
							db.execSQL("delete from qitems where DEPTNO='"
									+mDept+"' and (ISCONFIRM='R' and ISCHECK='Y')");
						}
						DBCloud.aa1_aa0_update_HI(GalleryViewO.this);

					} else {
						if (ischk==13) { //刪除所有預購資料
							db.execSQL("delete from qhead where DEPTNO='"
									+mDept+"' and ((ISCONFIRM='N' and ISCHECK='Y') or (ISCONFIRM='O' and ISCHECK='Y'))");
							db.execSQL("delete from qitems where DEPTNO='"
									+mDept+"' and ((ISCONFIRM='N' and ISCHECK='Y') or (ISCONFIRM='O' and ISCHECK='Y'))");
						} else {   //刪除所有留貨資料
							db.execSQL("delete from qhead where DEPTNO='"
									+mDept+"' and ISCONFIRM='R' and ISCHECK='Y'");
							db.execSQL("delete from qitems where DEPTNO='"
									+mDept+"' and ISCONFIRM='R' and ISCHECK='Y'");
						}
					}
					db.close();
				}
			}
		}).setCancelable(false).show();

	}
	/**
	 * Printer report grouped by member (item_rdl), so the list must be sorted user first. Each
	 * member starts with a name line and a barcode line for the customer number; the member's
	 * totals are only known after its items, so they are written then, at the coordinate saved in
	 * LocaC.
	 */
	private void printForm1() {//會員預購留貨明細表
		if (list!=null && list.size()>0) {
			int OrderC=0;
			int KeepC=0;
			int OrderCM=0;
			int KeepCM=0;
			sPrintB=PosUtilis.getPrintKind(this,Utilis.toInt(compStr[8]));
			getPrintitle(0);
			HashMap<String,Object>map=list.get(0);
			String mCust=map.get("item_rdl").toString();
			Loca =Loca+35;
			sPrintB.append("AZ,20,"+Loca+",1,1,0,0,"+mCust+" 訂日"+map.get("item_rdc").toString()+sepa);
			sPrintB.append("BQ,440,"+Loca+",1,5,15,0,0,$"+mCust.substring(0,mCust.indexOf("/"))+sepa);
			// line for the customer's totals, filled in when the customer changes
			int LocaC=Loca+25;
			Loca =Loca+40;
			sPrintB.append("AZ,20,"+Loca+",1,1,0,0,-------------------------------------------------"+sepa);
			for(int x=0;x<list.size();x++) {
				map=list.get(x);
				if (!mCust.equalsIgnoreCase(map.get("item_rdl").toString())) {
					sPrintB.append("AZ,20,"+LocaC+",1,1,0,0, (訂:"+OrderC+"件 $"+OrderCM+")(留:"+KeepC+"件 $"+KeepCM+")"+sepa);
					// Pages are split only at member boundaries: once Loca passes 2400 the buffer
					// is printed and a fresh buffer with a new title is started, so one member's
					// lines stay in one buffer.
					if (Loca>2400) {//列印
						PosUtilis.startPrint(this,sPrintB,Loca);
						// The 3 s pause before the next page waits on AsyncTask's serial executor,
						// behind this page's send, not on the UI thread.
						AsyncTask.SERIAL_EXECUTOR.execute(() -> SystemClock.sleep(3000));
						sPrintB=PosUtilis.getPrintKind(this,Utilis.toInt(compStr[8]));
						getPrintitle(0);
					}
					mCust=map.get("item_rdl").toString();
					Loca =Loca+25;
					sPrintB.append("AZ,20,"+Loca+",1,2,0,0,-------------------------------------------------"+sepa);
					Loca =Loca+5;
					sPrintB.append("AZ,20,"+Loca+",1,2,0,0,-------------------------------------------------"+sepa);
					Loca =Loca+35;
					sPrintB.append("AZ,20,"+Loca+",1,1,0,0,"+mCust+" 訂日"+map.get("item_rdc").toString()+sepa);
					sPrintB.append("BQ,440,"+Loca+",1,5,15,0,0,$"+mCust.substring(0,mCust.indexOf("/"))+sepa);
					LocaC=Loca+25;
					Loca =Loca+40;
					sPrintB.append("AZ,20,"+Loca+",1,1,0,0,-------------------------------------------------"+sepa);
					OrderC=0;
					KeepC=0;
					OrderCM=0;
					KeepCM=0;
				}
				Loca =Loca+15;
				sPrintB.append("AZ,20,"+Loca+",1,2,0,0,"+map.get("item_rul").toString()+" 訂("+map.get("item_rh1").toString()+")留("+map.get("item_rh2").toString()+")"+sepa);
				Loca =Loca+50;
				sPrintB.append("AZ,20,"+Loca+",1,1,0,0,"+map.get("item_rcl").toString()+" 訂日"+map.get("item_rdc").toString()+sepa);
				Loca =Loca+10;
				sPrintB.append("AZ,20,"+Loca+",1,1,0,0,-------------------------------------------------"+sepa);
				// Amounts are count × item_acl × item_acc × 0.01, each factor passed through
				// Utilis.toInt; the compound += narrows the double to int, so fractions are
				// dropped at every addition. Example: 2 × 50 × 100 × 0.01 adds 100.
				OrderCM+=Utilis.toInt(map.get("item_rh1").toString())*Utilis.toInt(map.get("item_acl").toString())*Utilis.toInt(map.get("item_acc").toString())*0.01;
				KeepCM+=Utilis.toInt(map.get("item_rh2").toString())*Utilis.toInt(map.get("item_acl").toString())*Utilis.toInt(map.get("item_acc").toString())*0.01;
				OrderC+=Utilis.toInt(map.get("item_rh1").toString());
				KeepC+=Utilis.toInt(map.get("item_rh2").toString());

			}
			// The trailing totals line is written only when a count or the second amount is
			// positive.
			if (KeepCM>0 || OrderC>0 || KeepC>0) {
				sPrintB.append("AZ,20,"+LocaC+",1,1,0,0, (訂:"+OrderC+"件 $"+OrderCM+")(留:"+KeepC+"件 $"+KeepCM+")"+sepa);
			}
			if (sPrintB.toString().length() > 0) {
				PosUtilis.startPrint(this,sPrintB,Loca);
			}
		}
	}
	/**
	 * Printer report grouped by goods number and name, so the list must be sorted goods first.
	 * Unlike printForm1, each group's totals follow its lines directly, and the page check runs
	 * after them, so a group and its totals stay in one buffer.
	 */
	private void printForm2() {//商品預購留貨明細表
		int CountTot=0;
		int CountTotR=0;
		if (list!=null && list.size()>0) {
			sPrintB=PosUtilis.getPrintKind(this,Utilis.toInt(compStr[8]));
			getPrintitle(1);
			HashMap<String,Object>map=list.get(0);
			String mGoods=map.get("item_rul").toString()+"/"+map.get("item_rcl").toString();
			Loca =Loca+35;
			sPrintB.append("AZ,20,"+Loca+",1,1,0,0,"+mGoods+sepa);
			Loca =Loca+15;
			sPrintB.append("AZ,20,"+Loca+",1,1,0,0,-------------------------------------------------"+sepa);
			for(int x=0;x<list.size();x++) {
				map=list.get(x);
				if (!mGoods.equalsIgnoreCase(map.get("item_rul").toString()+"/"+map.get("item_rcl").toString())) {
					Loca =Loca+20;
					sPrintB.append("AZ,20,"+Loca+",1,1,0,0,合計(預購件數)"+CountTot+" (已留貨件數)"+CountTotR+sepa);
					Loca =Loca+20;
					sPrintB.append("AZ,20,"+Loca+",1,1,0,0,-------------------------------------------------"+sepa);
					if (Loca>2400) {//列印
						PosUtilis.startPrint(this,sPrintB,Loca);
						// The 3 s pause before the next page waits on AsyncTask's serial executor,
						// behind this page's send, not on the UI thread.
						AsyncTask.SERIAL_EXECUTOR.execute(() -> SystemClock.sleep(3000));
						sPrintB=PosUtilis.getPrintKind(this,Utilis.toInt(compStr[8]));
						getPrintitle(1);
					}
					mGoods=map.get("item_rul").toString()+"/"+map.get("item_rcl").toString();
					Loca =Loca+35;
					sPrintB.append("AZ,20,"+Loca+",1,1,0,0,"+mGoods+sepa);
					Loca =Loca+15;
					sPrintB.append("AZ,20,"+Loca+",1,1,0,0,-------------------------------------------------"+sepa);
					CountTot=0;
					CountTotR=0;
				}
				Loca =Loca+15;
				sPrintB.append("AZ,20,"+Loca+",1,2,0,0,"+map.get("item_rdl").toString()+" 訂("+map.get("item_rh1").toString()+")留("+map.get("item_rh2").toString()+")"+sepa);
				Loca =Loca+45;
				sPrintB.append("AZ,20,"+Loca+",1,1,0,0,-------------------------------------------------"+sepa);
				CountTot+=Utilis.toInt(map.get("item_rh1").toString());
				CountTotR+=Utilis.toInt(map.get("item_rh2").toString());
			}
			Loca =Loca+20;
			sPrintB.append("AZ,20,"+Loca+",1,1,0,0,合計(預購件數)"+CountTot+" (已留貨件數)"+CountTotR+sepa);
			Loca =Loca+20;
			sPrintB.append("AZ,20,"+Loca+",1,1,0,0,-------------------------------------------------"+sepa);
			if (sPrintB.toString().length() > 0) {
				PosUtilis.startPrint(this,sPrintB,Loca);
			}
		}
	}
	/**
	 * CSV form of the member report with ';' separated fields, written as UTF-8 to myFilePath and
	 * offered through an ACTION_SEND chooser with a FileProvider URI whose authority is the
	 * package name + .provider. Write errors are swallowed, so the share still starts with
	 * whatever file exists.
	 */
	private void printForm3() {//會員預購留貨明細表--CSV
		if (list!=null && list.size()>0) {
			int OrderC=0;
			int KeepC=0;
			int OrderCM=0;
			int KeepCM=0;
			// Reuses the shared sPrintB after clearing it, while the printer forms take a fresh
			// buffer from PosUtilis.
			sPrintB.delete(0,sPrintB.toString().length());
			sPrintB.append(compStr[0]+" 會員 - 預購留貨明細理貨清單"+sepa);
			HashMap<String,Object>map=list.get(0);
			String mCust=map.get("item_rdl").toString();
			sPrintB.append(mCust+" 訂日"+map.get("item_rdc").toString()+sepa);
			for(int x=0;x<list.size();x++) {
				map=list.get(x);
				if (!mCust.equalsIgnoreCase(map.get("item_rdl").toString())) {
					sPrintB.append("合計(預購:"+OrderC+"件 $"+OrderCM+")(留貨:"+KeepC+"件 $"+KeepCM+")"+sepa+sepa);
					mCust=map.get("item_rdl").toString();
					sPrintB.append(mCust+";訂日;"+map.get("item_rdc").toString()+sepa);
					OrderC=0;
					KeepC=0;
					OrderCM=0;
					KeepCM=0;
				}
				sPrintB.append(map.get("item_rul").toString()+";訂("+map.get("item_rh1").toString()+");留("+map.get("item_rh2").toString()+");");
				sPrintB.append(map.get("item_rcl").toString()+";訂日"+map.get("item_rdc").toString()+sepa);
				OrderCM+=Utilis.toInt(map.get("item_rh1").toString())*Utilis.toInt(map.get("item_acl").toString())*Utilis.toInt(map.get("item_acc").toString())*0.01;
				KeepCM+=Utilis.toInt(map.get("item_rh2").toString())*Utilis.toInt(map.get("item_acl").toString())*Utilis.toInt(map.get("item_acc").toString())*0.01;
				OrderC+=Utilis.toInt(map.get("item_rh1").toString());
				KeepC+=Utilis.toInt(map.get("item_rh2").toString());

			}
			if (KeepCM>0 || OrderC>0 || KeepC>0) {
				sPrintB.append("(合計(預購:"+OrderC+"件  $"+OrderCM+")(留貨:"+KeepC+"件$"+KeepCM+")"+sepa);
			}
			if (sPrintB.toString().length() > 0) {
				try {
					Writer out = new BufferedWriter(new OutputStreamWriter(
							new FileOutputStream(myFilePath),"UTF-8")); //內容
					try {
						out.write(sPrintB.toString());
					} finally {
						out.close();
					}
				} catch (Exception ex) {}

				Intent send=new Intent (Intent.ACTION_SEND);
				send.setType("image/jpeg");
				File pFile= new File(myFilePath);
				Uri U = FileProvider.getUriForFile(GalleryViewO.this, getApplicationContext().getPackageName() + ".provider", pFile);
				String uriText="https://www.google.com/cloudprint/addpublicprinter.html?printerid=YOUR_PRINTER_ID&key=YOUR_KEY";
				send.putExtra(Intent.ACTION_SENDTO,uriText);
				send.putExtra(Intent.EXTRA_STREAM,U);
				startActivity(Intent.createChooser(send,uriText));

			}
		}
	}
	/**
	 * CSV grouped by goods: one line per member with both counts, a totals line per goods block,
	 * saved to myFilePathG and shared the same way as printForm3.
	 */
	private void printForm4() {//商品預購留貨彙總表--CSV
		int CountTot=0;
		int CountTotR=0;
		if (list!=null && list.size()>0) {
			sPrintB.delete(0,sPrintB.toString().length());
			sPrintB.append(compStr[0]+" 商品 - 預購留貨明細理貨清單"+sepa+sepa);
			HashMap<String,Object>map=list.get(0);
			String mGoods=map.get("item_rul").toString()+"/"+map.get("item_rcl").toString();
			sPrintB.append(mGoods+sepa);
			for(int x=0;x<list.size();x++) {
				map=list.get(x);
				if (!mGoods.equalsIgnoreCase(map.get("item_rul").toString()+"/"+map.get("item_rcl").toString())) {
					sPrintB.append("合計(預購:"+CountTot+"件) (留貨"+CountTotR+"件)"+sepa+sepa);
					mGoods=map.get("item_rul").toString()+"/"+map.get("item_rcl").toString();
					sPrintB.append(mGoods+sepa);
					CountTot=0;
					CountTotR=0;
				}
				sPrintB.append(map.get("item_rdl").toString()+";預購;("+map.get("item_rh1").toString()+"件);留貨;("+map.get("item_rh2").toString()+"件)"+sepa);

				CountTot+=Utilis.toInt(map.get("item_rh1").toString());
				CountTotR+=Utilis.toInt(map.get("item_rh2").toString());
			}
			sPrintB.append("合計(預購:"+CountTot+"件 ) (留貨"+CountTotR+"件)"+sepa);
			if (sPrintB.toString().length() > 0) {
				try {
					Writer out = new BufferedWriter(new OutputStreamWriter(
							new FileOutputStream(myFilePathG),"UTF-8")); //內容
					try {
						out.write(sPrintB.toString());
					} finally {
						out.close();
					}
				} catch (Exception ex) {}

				Intent send=new Intent (Intent.ACTION_SEND);
				send.setType("image/jpeg");
				File pFile= new File(myFilePathG);
				Uri U = FileProvider.getUriForFile(GalleryViewO.this, getApplicationContext().getPackageName() + ".provider", pFile);
				String uriText="https://www.google.com/cloudprint/addpublicprinter.html?printerid=YOUR_PRINTER_ID&key=YOUR_KEY";
				send.putExtra(Intent.ACTION_SENDTO,uriText);
				send.putExtra(Intent.EXTRA_STREAM,U);
				startActivity(Intent.createChooser(send,uriText));
			}
		}
	}
	/**
	 * Binds entry maps to list_repo rows through keyString positions: 0–10 text fields, 11 the
	 * picture path, 13 the changed flag, 14–17 more text. The row buttons and checkbox edit the
	 * counts through ItemCount.
	 */
	public static class MyAdapter1 extends BaseAdapter {
		private Context context = null;
		private LayoutInflater inflater = null;
		private List<HashMap<String,Object>> list = null;
		private String[] keyString = null;
		private String itemString = null;
		private Boolean itemBoolean = true;
		private int[] idValue = null;
		/**
		 * from and to are copied, so later changes to the caller's arrays do not affect the
		 * bindings; the list itself is shared, not copied.
		 */
		public MyAdapter1(Context context,
				List<HashMap<String, Object>> list,
				int resource, String[] from, int[] to) {
			this.context = context;
			this.list = list;
			keyString = new String[from.length];
			idValue = new int[to.length];
			System.arraycopy(from, 0, keyString, 0, from.length);
			System.arraycopy(to, 0, idValue, 0, to.length);
			inflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {

			return list.size();
		}
		@Override
		public Object getItem(int arg0) {
			return list.get(arg0);
		}
		@Override
		public long getItemId(int arg0) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			// newView is true, so a holder is rebuilt on every bind and only the inflated view is
			// reused when convertView is given.
			ViewHolder1 holder = null;
			boolean newView = true;
			positionGoods=position;
			if (newView) {
				holder = new ViewHolder1();
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.list_repo, null);
				}

				holder.rul= (TextView) convertView.findViewById(R.id.item_rul);
				holder.rcl= (TextView) convertView.findViewById(R.id.item_rcl);
				holder.rcc = (TextView) convertView.findViewById(R.id.item_rcc);
				holder.rcr = (TextView) convertView.findViewById(R.id.item_rcr);
				holder.acl= (TextView) convertView.findViewById(R.id.item_acl);
				holder.acc = (TextView) convertView.findViewById(R.id.item_acc);
				holder.acr = (TextView) convertView.findViewById(R.id.item_acr);
				holder.rtm= (TextView) convertView.findViewById(R.id.item_rtm);
				holder.rdl = (TextView) convertView.findViewById(R.id.item_rdl);
				holder.rdc = (TextView) convertView.findViewById(R.id.item_rdc);
				holder.rdr = (TextView) convertView.findViewById(R.id.item_rdr);
				holder.rh1 = (TextView) convertView.findViewById(R.id.item_rh1);
				holder.rh2 = (TextView) convertView.findViewById(R.id.item_rh2);
				holder.rh3 = (TextView) convertView.findViewById(R.id.item_rh3);
				holder.rh4 = (TextView) convertView.findViewById(R.id.item_rh4);
				holder.rpic= (TextView) convertView.findViewById(R.id.item_rpic);
				holder.riv= (ImageView) convertView.findViewById(R.id.item_riv);
				holder.rcb= (CheckBox) convertView.findViewById(R.id.item_rcb);

				// In the kept-line view the two row buttons are relabelled; they still trigger the
				// same ItemCount actions.
				if (mMode==2) {
					((Button) convertView.findViewById(R.id.btn_order)).setText("留貨");
					((Button) convertView.findViewById(R.id.btn_keepa)).setText("銷貨");
				}
				holder.btn_ord= (Button) convertView.findViewById(R.id.btn_order);
				holder.btn_keepa= (Button) convertView.findViewById(R.id.btn_keepa);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder1) convertView.getTag();
			}
			// Listeners are replaced on each bind so they capture the current position: a tap on
			// the first button moves one unit from the second count to the first, a tap on the
			// second moves one back, long presses move everything, and the checkbox either
			// restores or moves all.
			ViewTag viewTag = new ViewTag((Button)convertView.findViewById(R.id.btn_order),(Button)convertView.findViewById(R.id.btn_keepa),(CheckBox)convertView.findViewById(R.id.item_rcb));
			viewTag.btn1.setOnClickListener(new ItemButton_order(context, position));
			viewTag.btn2.setOnClickListener(new ItemButton_keepa(context, position));
			viewTag.cbx1.setOnClickListener(new ItemButton_chkbox(context,position));
			viewTag.btn1.setOnLongClickListener(new Button_Long_order(context, position));
			viewTag.btn2.setOnLongClickListener(new Button_Long_keepa(context, position));
			HashMap<String, Object> map = list.get(position);
			if (map != null) {
				itemString = (String) map.get(keyString[0]);
				holder.rul.setText(itemString);
				itemString = (String) map.get(keyString[1]);
				holder.rcl.setText(itemString);
				itemString = (String) map.get(keyString[2]);
				holder.rcc.setText(itemString);
				itemString = (String) map.get(keyString[3]);
				holder.rcr.setText(itemString);
				itemString = (String) map.get(keyString[4]);
				holder.rdl.setText(itemString);
				itemString = (String) map.get(keyString[5]);
				holder.rdc.setText(itemString);
				itemString = (String) map.get(keyString[6]);
				holder.rdr.setText(itemString);
				itemString = (String) map.get(keyString[7]);
				holder.rh1.setText(itemString);
				itemString = (String) map.get(keyString[8]);
				holder.rh2.setText(itemString);
				itemString = (String) map.get(keyString[9]);
				holder.rh3.setText(itemString);
				itemString = (String) map.get(keyString[10]);
				holder.rh4.setText(itemString);
				itemString = (String) map.get(keyString[11]);
				holder.rpic.setText(itemString);
				// Empty paths and paths containing drawable/ show the default m053 image; others
				// are loaded by Utilis.getLimitBitmap with limits 60 and 60, and a null result
				// leaves the view's previous image in place.
				String FgetPath =(String)map.get(keyString[11]);
				itemString=FgetPath;
				if (itemString!=null && itemString.length()>0) {
					if (itemString.indexOf("drawable/")<0) {
						Bitmap bmp=Utilis.getLimitBitmap(itemString, 60, 60);
						if (bmp!=null) {
							holder.riv.setImageBitmap(bmp);
						}
					} else {
						holder.riv.setImageResource(R.drawable.m053);
					}
				} else {
					holder.riv.setImageResource(R.drawable.m053);
				}
				itemBoolean = (Boolean) map.get(keyString[13]);
				holder.rcb.setChecked(itemBoolean);
				itemString = (String) map.get(keyString[14]);
				holder.acl.setText(itemString);
				itemString = (String) map.get(keyString[15]);
				holder.acc.setText(itemString);
				itemString = (String) map.get(keyString[16]);
				holder.acr.setText(itemString);
				itemString = (String) map.get(keyString[17]);
				holder.rtm.setText(itemString);
			}
			return convertView;
		}
		public class ViewHolder1 {
			public TextView rul = null;
			public TextView rcl = null;
			public TextView rcc = null;
			public TextView rcr = null;
			public TextView acl = null;
			public TextView acc = null;
			public TextView acr = null;
			public TextView rdl = null;
			public TextView rdc = null;
			public TextView rdr = null;
			public TextView rh1 = null;
			public TextView rh2 = null;
			public TextView rh3 = null;
			public TextView rh4 = null;
			public TextView rpic= null;
			public ImageView riv = null;
			public CheckBox rcb = null;
			public Button btn_ord = null;
			public Button btn_keepa = null;
			public TextView rtm = null;
		}
		public class ViewTag{
			Button btn1;
			Button btn2;
			CheckBox cbx1;
			public ViewTag(Button b1,Button b2,CheckBox ch1) {
				btn1 = b1;
				btn2 = b2;
				cbx1 = ch1;
			}
		}
		/**
		 * Each listener keeps its row position; the context argument is not stored, and ItemCount
		 * receives the adapter's own context field.
		 */
		class ItemButton_order implements View.OnClickListener {
			private int position;
			ItemButton_order(Context context, int position){
				this.position = position;
			}
			@Override
			public void onClick(View v) {
				ItemCount(context, -1, position);

			}
		}
		class ItemButton_keepa implements View.OnClickListener {
			private int position;
			ItemButton_keepa(Context context, int position){
				this.position = position;
			}
			@Override
			public void onClick(View v) {
				ItemCount(context, 1, position);
			}
		}
		class ItemButton_chkbox implements View.OnClickListener {
			private int position;
			ItemButton_chkbox(Context context, int position){
				this.position = position;
			}
			@Override
			public void onClick(View v) {
				// A flagged entry is restored to its loaded counts (func 0); an unflagged one
				// moves all units to the second count (func 99).
				HashMap<String, Object> map = list.get(position);
				if ((Boolean)map.get(keyString[13])){
					ItemCount(context, 0, position);
				} else {
					ItemCount(context, 99, position);
				}
			}
		}
		class Button_Long_order implements View.OnLongClickListener {
			private int position;
			Button_Long_order(Context context, int position) {
				this.position = position;
			}
			@Override
			public boolean onLongClick(View v) {
				ItemCount(context, 88, position);
				return false;
			}
		}

		class Button_Long_keepa implements View.OnLongClickListener {
			private int position;
			Button_Long_keepa(Context context, int position) {
				this.position = position;
			}
			@Override
			public boolean onLongClick(View v) {
				ItemCount(context, 99, position);
				return false;
			}
		}
		/**
		 * Shifts units between the first count (keyString[2]) and the second (keyString[3]): -1
		 * moves one from second to first, 1 one from first to second, 88 all from second to first,
		 * 99 all from first to second, 0 restores the loaded values from keyString[7] and [8].
		 * Taking from an empty count does nothing. Example: counts 3/2, func -1 gives 4/1, func 99
		 * gives 0/5.
		 */
		private void ItemCount(Context context,int func,int position) {
			HashMap<String, Object> map = list.get(position);
			int order=Utilis.toInt( map.get(keyString[2]).toString());
			int keepa=Utilis.toInt( map.get(keyString[3]).toString());
			switch(func){
			case 88:
				if (keepa>0) {
					map.put(keyString[2], ""+(order+keepa));
					map.put(keyString[3], "0");
				}
				break;
			case -1:
				if (keepa>0) {
					map.put(keyString[2], ""+(order+1));
					map.put(keyString[3], ""+(keepa-1));
				}
				break;
			case 0:
				map.put(keyString[2],map.get(keyString[7]).toString());
				map.put(keyString[3],map.get(keyString[8]).toString());
				break;
			case 1:
				if (order>0) {
					map.put(keyString[2], ""+(order-1));
					map.put(keyString[3], ""+(keepa+1));
				}
				break;
			case 99:
				if (order>0) {
					map.put(keyString[2], "0");
					map.put(keyString[3], ""+(order+keepa));
				}
				break;
			}
			// The entry is flagged only when both counts differ from the loaded values; the
			// non-short-circuit & evaluates both sides. Moves keep the sum, so a real move changes
			// both: loaded 3/2 moved to 4/1 flags, while 88 on 3/0 changes nothing and unflags.
			if (!map.get(keyString[2]).toString().equalsIgnoreCase(map.get(keyString[7]).toString()) &
					!map.get(keyString[3]).toString().equalsIgnoreCase(map.get(keyString[8]).toString())) {
				map.put(keyString[13], true);
			}
			else {
				map.put(keyString[13], false);
			}
			list.set(position, map);
			list.listIterator(position);
			// Notifies the static adapter1, the adapter most recently created by
			// showCheckBoxListViewC.
			adapter1.notifyDataSetChanged();
		}
	}
	class  MainClick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			int id = v.getId();
			Utilis.runVibrate(GalleryViewO.this);
			switch (id) {
			// Discards all edits: counts return to the loaded values and every flag clears.
			case R.id.btn_allno:
				if (list!=null && list.size()>0) {
					for(int x=0;x<list.size();x++) {
						HashMap<String, Object> map = list.get(x);
						map.put("item_rcc", map.get("item_rh1").toString());
						map.put("item_rcr", map.get("item_rh2").toString());
						map.put("item_rcb", false);
						list.set(x, map);
						list.listIterator(x);
					}
					adapter1.notifyDataSetChanged();
				}
				break;
			// Moves each entry's whole quantity into the second count and flags it, e.g. loaded
			// 3/2 becomes 0/5; an entry already at 0/5 is flagged as well.
			case R.id.btn_allyes:
				if (list!=null && list.size()>0) {
					for(int x=0;x<list.size();x++) {
						HashMap<String, Object> map = list.get(x);
						int z=Utilis.toInt(map.get("item_rh1").toString())
								+Utilis.toInt(map.get("item_rh2").toString());
						map.put("item_rcc", "0");
						map.put("item_rcr", ""+z);
						map.put("item_rcb", true);
						list.set(x, map);
						list.listIterator(x);
					}
					adapter1.notifyDataSetChanged();
				}
				break;
			case R.id.btn_exit:
				{
					int chk=0;
					if (list!=null && list.size()>0){
						for(int x=0;x<list.size();x++) {
							HashMap<String, Object> map = list.get(x);
							if ((Boolean)map.get("item_rcb")) {
								chk=1;
								break;
							}
						}
						if (chk==1) {
							DialogUtilis.showDialog(GalleryViewO.this, "資料已異動!!是否放棄轉單?",
									-1,
									new String[]{"放棄轉單" , "繼續執行"}, new IDialog() {
								@Override
								public void onDialogFinish(int pos, String choice) {
									switch (pos) {
									case 0:
										if (list!=null && list.size()>0){
											list.clear();
										}
										Intent intentS=new Intent();
										intentS.putExtra("GVPO_modify", 0);
										setResult(RESULT_OK, intentS);
										GalleryViewO.this.finish();
										break;
									default:
										break;
									}
								}
							});
						}
					}
					if (chk==0) {
						if (list!=null && list.size()>0){
							list.clear();
						}
						Intent intentS=new Intent();
						intentS.putExtra("GVPO_modify", 0);
						setResult(RESULT_OK, intentS);
						GalleryViewO.this.finish();
					}
					break;
				}
			// Shows last counts from rh1/rh2, this session's differences and the current counts.
			// Example: loaded 3/2 edited to 1/4 gives last 3 and 2, changes -2 and +2, current 1
			// and 4.
			case R.id.btn_rcount:
				if (list!=null && list.size()>0) {
					int zzo=0,zzr=0,zzoxx=0,zzrxx=0;
					for(int x=0;x<list.size();x++) {
						HashMap<String, Object> map = list.get(x);
						zzo+=Utilis.toInt(map.get("item_rh1").toString());
						zzr+=Utilis.toInt(map.get("item_rh2").toString());
						zzoxx+=Utilis.toInt(map.get("item_rcc").toString());
						zzrxx+=Utilis.toInt(map.get("item_rcr").toString());
					}
					DialogUtilis.showDialog(GalleryViewO.this, "會員:"+mUser+"預購&留貨統計一覽表",
							-1,
							new String[]{"上次預購_"+zzo, "上次留貨_"+zzr, "本次預購_"+(zzoxx-zzo),
									"本次留貨_"+(zzrxx-zzr),"預購尚有_"+zzoxx,"留貨合計_"+zzrxx},
							new IDialog() {
						@Override
						public void onDialogFinish(int pos, String choice) {
						}
					});
				}
				break;
			case R.id.btn_save:
				{
					// Nothing happens unless at least one entry is flagged; list must already be
					// loaded here.
					int goon=0;
					for(int x=0;x<list.size();x++) {
						HashMap<String, Object> map = list.get(x);
						if ((Boolean)map.get("item_rcb")){
							goon=1;
							break;
						}
					}
					if (goon!=0){
						int chkSave=0;
						String needRcountHeadO="";
						String needRcountHeadR="";
						// The form date is today, moved back one day when characters 8–9 of
						// DateUtil.getSystemTime() read as 5 or less, then written with dashes.
						String FormD=DateUtil.getCurrentDate();
						int Ttime=Utilis.toInt(DateUtil.getSystemTime().substring(8,10));
						if (Ttime<=5){
							FormD=DateUtil.addDate(FormD, -1);
						}
						FormD=FormD.replace("/", "-");
						// ServerStr is rebuilt for each save; getListData and getQitemsData append
						// to it as entries are processed.
						ServerStr.delete(0,ServerStr.toString().length());
						ServerRecountHead="";
						ServerStr.append("updateserver;HHHH\r\n");
						// Kept-line save on the form mFnO = department + 6 + user. For each
						// flagged entry whose second count changed, the matching line of that form
						// is rewritten with the first count as its quantity, and the change is
						// added to, or inserted as, a line on mFnR, which in this mode still holds
						// the FormNo extra.
						if (mMode==2) {
							SQLiteDatabase db = Utilis.getDB(GalleryViewO.this);
							mFnO=mDept+"6"+mUser;
							db.beginTransaction();
							try {
								for(int x=0;x<list.size();x++) {
									HashMap<String, Object> map = list.get(x);
									if (!(Boolean)map.get("item_rcb")){
										continue;
									}
									int lastR=Utilis.toInt(map.get("item_rh2").toString());
									int nowO=Utilis.toInt(map.get("item_rcc").toString());
									int nowR=Utilis.toInt(map.get("item_rcr").toString());
									double adisc=Utilis.toDouble(map.get("item_acl").toString());
									double aunitp=Utilis.toDouble(map.get("item_acc").toString());
									int thisR=nowR-lastR;
									String CTIME=map.get("item_rtm").toString();
									mGoods=map.get("item_rul").toString();
									// Entry data goes into ServerStr before the unchanged check,
									// so skipped entries still contribute their map fields.
									getListData(map);
									String []args={mFnO,mGoods,mUser,""+adisc,""+aunitp,CTIME};
									if (thisR==0) {
										continue;
									}
									String SQL="select * from qitems where FORMNO='"+mFnO+"'"
											+" and GOODSNOS"+"='"+mGoods+"' and USER='"+mUser+"' and DISCOUNT="+adisc+" and UNITPRICE="
											+aunitp+" and CREATEDATETIME='"+CTIME+"'";
									Cursor csc1=db.rawQuery(SQL,null);
									// No matching line means the local data is behind: in host
									// mode a maintenance run for mFnO is requested, chkSave
									// becomes -1 and the loop stops, so the transaction is never
									// marked successful and every change of this save rolls back.
									if (csc1.getCount()<=0) {
										if (Utilis.haveInternet(GalleryViewO.this) && of_line==1) { //主機模式
											if (!Utilis.getIni(GalleryViewO.this, "SYS", "SEASON", 4).equalsIgnoreCase("0")) {
												DBCloud.aa0_aa1_auto_HI_ORNY(GalleryViewO.this,mFnO,"0");
												Toast.makeText(GalleryViewO.this, "請看到留貨維護成功後,再按一次[轉單]!!", Toast.LENGTH_SHORT).show();
											} else {
												Toast.makeText(GalleryViewO.this, "正常同步程序正在進行中,請稍後,再按[轉單]!!", Toast.LENGTH_SHORT).show();
											}
										}
										csc1.close();
										chkSave=-1;
										break;
									}
									csc1.moveToFirst();
									double aCost=csc1.getDouble(csc1.getColumnIndex("P1"));
									ContentValues value = new ContentValues();
									csc1.moveToFirst();
									String[] Fields=new String[csc1.getColumnCount()];
									for (int xx=0;xx<csc1.getColumnCount();xx++) {
										Fields[xx]=csc1.getString(xx);
									}
									// Fixed qitems column positions are overwritten: 0 with Y1, 20
									// and 46 with the new first count, 23 with count × P1 and 27
									// with count × unit price × discount / 100, both rounded, and
									// 44, 45 and 47 with 0. Example: count 2, price 150, discount
									// 90 gives 270 in column 27.
									Fields[0]="Y1";
									Fields[20]=""+nowO;
									Fields[46]=""+nowO;
									Fields[23]=""+Math.round(nowO*aCost);
									Fields[27]=""+Math.round(nowO*aunitp*adisc/100.0);
									Fields[44]="0";
									Fields[45]="0";
									Fields[47]="0";
									for (int xx=0;xx<csc1.getColumnCount();xx++) {
										value.put(csc1.getColumnName(xx), Fields[xx]);
										ServerStr.append(Fields[xx]+";");
									}
									ServerStr.append("\r\n");
									db.update("qitems" ,value ,"FORMNO=? and GOODSNOS=? and USER=? and DISCOUNT=? and UNITPRICE=? and CREATEDATETIME=?", args);
									ContentValues value1 = new ContentValues();
									String SQL1="select * from qitems where FORMNO='"+mFnR+"'"
											+" and GOODSNOS"+"='"+mGoods+"' and USER='"+mUser+"' and DISCOUNT="+adisc+" and UNITPRICE="
											+aunitp;
									Cursor csc2=db.rawQuery(SQL1,null);
									// An existing mFnR line, matched without creation time, gets
									// the change added to column 46 and its amounts recomputed
									// from that total; otherwise a line is inserted from the mFnO
									// row copy with FORMNO set to mFnR and the change as its
									// quantity.
									if (csc2.getCount()>0) {
										csc2.moveToFirst();
										for (int xx=0;xx<csc2.getColumnCount();xx++) {
											Fields[xx]=csc2.getString(xx);
										}
										double aCost1=csc2.getDouble(csc2.getColumnIndex("P1"));
										String cTime=csc2.getString(csc2.getColumnIndex("CREATEDATETIME"));
										Fields[0]="Y0";
										Fields[7]="N";
										Fields[8]="N";
										Fields[20]="0";
										Fields[46]=""+(Utilis.toInt(Fields[46])+thisR);
										Fields[23]=""+Math.round(Utilis.toInt(Fields[46])*aCost1);
										Fields[27]=""+Math.round(Utilis.toInt(Fields[46])*aunitp*adisc/100.0);
										if (dedbEnabled!=0) {
											Fields[23]=""+Utilis.dedb(Utilis.toDouble(Fields[46])*aCost1,3);
											Fields[27]=""+Utilis.dedb(Utilis.toDouble(Fields[46])*aunitp*adisc/100.0,2);
										}
										Fields[44]="0";
										Fields[45]="0";
										Fields[47]="0";
										for (int xx=0;xx<csc2.getColumnCount();xx++) {
											value1.put(csc2.getColumnName(xx), Fields[xx]);
										}
										// args is reused for the mFnR update, taking the creation
										// time from the matched mFnR line.
										args[0]=mFnR;
										args[5]=cTime;
										db.update("qitems" ,value1 ,"FORMNO=? and GOODSNOS=? and USER=? and DISCOUNT=? and UNITPRICE=? and CREATEDATETIME=?", args);
									} else {
										Fields[0]="Y0";
										Fields[3]=mFnR;
										Fields[7]="N";
										Fields[8]="N";
										Fields[20]="0";
										Fields[46]=""+thisR;
										Fields[23]=""+Math.round(thisR*aCost);
										Fields[27]=""+Math.round(thisR*aunitp*adisc/100.0);
										if (dedbEnabled!=0) {
											Fields[23]=""+Utilis.dedb(thisR*aCost,3);
											Fields[27]=""+Utilis.dedb(thisR*aunitp*adisc/100.0,2);
										}
										Fields[44]="0";
										Fields[45]="0";
										Fields[47]="0";
										for (int xx=0;xx<csc1.getColumnCount();xx++) {
											value1.put(csc1.getColumnName(xx), Fields[xx]);
										}
										db.insert("qitems",null,value1);
									}
									csc2.close();
									value1.clear();
									csc1.close();
								}
								// Only a loop that ran to the end commits; an exception goes to
								// the catch, which requests maintenance and resets chkSave, and
								// endTransaction then rolls back.
								if (chkSave==0) {
									db.setTransactionSuccessful();
									chkSave=1;
								}
							} catch(Exception e){
								if (Utilis.haveInternet(GalleryViewO.this) && of_line==1) { //主機模式
									if (!Utilis.getIni(GalleryViewO.this, "SYS", "SEASON", 4).equalsIgnoreCase("0")) {
										DBCloud.aa0_aa1_auto_HI_ORNY(GalleryViewO.this,mFnO,"0");
										Toast.makeText(GalleryViewO.this, "請看到留貨維護成功後,再按一次[轉單]!!", Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(GalleryViewO.this, "正常同步程序正在進行中,請稍後,再按[轉單]!!", Toast.LENGTH_SHORT).show();
									}
								}
								chkSave=0;
							} finally {
								db.endTransaction();
							}
							db.close();
							// Both form numbers are queued for head recounting after the commit.
							needRcountHeadR=mFnR+";";
							needRcountHeadO=mFnO+";";
						} else if (mMode<4) {
							SQLiteDatabase db = Utilis.getDB(GalleryViewO.this);
							db.beginTransaction();
							try {
								for(int x=0;x<list.size();x++) {
									HashMap<String, Object> map = list.get(x);
									if (!(Boolean)map.get("item_rcb")){
										continue;
									}
									int lastO=Utilis.toInt(map.get("item_rh1").toString());
									int lastR=Utilis.toInt(map.get("item_rh2").toString());
									int nowO=Utilis.toInt(map.get("item_rcc").toString());
									int nowR=Utilis.toInt(map.get("item_rcr").toString());
									int thisO=nowO-lastO;
									int thisR=nowR-lastR;
									double adisc=Utilis.toDouble(map.get("item_acl").toString());
									double aunitp=Utilis.toDouble(map.get("item_acc").toString());
									String CTIME=map.get("item_rtm").toString();
									mUser=map.get("item_rdl").toString().substring(0,map.get("item_rdl").toString().indexOf("/"));
									mFnO=map.get("item_rh3").toString();
									if (mFnO==null || mFnO.length()<=0) {
										mFnO=mDept+"5"+mUser;  //留貨
									}
									mFnR=mDept+"6"+mUser;  //預購
									// Form numbers are collected for every entry, duplicates
									// included, and de-duplicated after the commit; both lists
									// grow together, so index y pairs an entry's mFnR with its
									// mFnO.
									needRcountHeadO+=mFnO+";";
									needRcountHeadR+=mFnR+";";
									getListData(map);
									mGoods=map.get("item_rul").toString();
									String []args={mFnR,mGoods,mUser,""+adisc,""+aunitp,CTIME};
									// the cursor row is sent to the server only once per item
									int getItems=0;
									// Second count changed: an existing mFnR line gets the change
									// added to its mUNIT column with ACOST and SUBPRICE recomputed
									// from P1, unit price and discount; if there is none, the mFnO
									// line is copied to mFnR as ISCONFIRM R, ISCHECK Y, carrying
									// only the change. Example: 3 units plus 2 at price 100,
									// discount 90 gives 5 units and SUBPRICE 450.
									if (thisR!=0) {
										String  SQL="select * from qitems where FORMNO='"+mFnR+"' and GOODSNOS='"+mGoods+"'"
												+" and USER='"+mUser+"' and DISCOUNT="+adisc+" and UNITPRICE="+aunitp+" and CREATEDATETIME='"+CTIME+"'";
										Cursor csc=db.rawQuery(SQL, null);
										if (csc.getCount()>0){
											csc.moveToFirst();
											if (getItems==0) {
												getQitemsData(csc);
												getItems=1;
											}
											int   relR=csc.getInt(csc.getColumnIndex(mUNIT))+thisR;
											double nPrice=csc.getDouble(csc.getColumnIndex("UNITPRICE"));
											double dDisc=csc.getDouble(csc.getColumnIndex("DISCOUNT"));
											double aCost=csc.getDouble(csc.getColumnIndex("P1"));
											double aCost1=Math.round(relR*aCost);
											double aPrice=Math.round(relR*nPrice*dDisc/100.0);
											if (dedbEnabled!=0) {
												aCost1=Utilis.dedb(relR*aCost,3);
												aPrice=Utilis.dedb(relR*nPrice*dDisc/100.0,2);
											}
											ContentValues value = new ContentValues();
											value.put("TR", "Y0");
											value.put(mUNIT, relR);
											value.put("ACOST", aCost1);
											value.put("SUBPRICE",aPrice);
											value.put("UNIT", relR);
											db.update("qitems" ,value ,"FORMNO=? and GOODSNOS=? and USER=? and DISCOUNT=? and UNITPRICE=? and CREATEDATETIME=?",args);
										} else {
											String  SQL1="select  * from qitems where FORMNO='"+mFnO+"' and GOODSNOS='"+mGoods+"'"
													+" and USER='"+mUser+"' and DISCOUNT="+adisc+" and UNITPRICE="+aunitp+" and CREATEDATETIME='"+CTIME+"'";
											Cursor csc1=db.rawQuery(SQL1, null);
											if (csc1.getCount()>0){
												csc1.moveToFirst();
												if (getItems==0) {
													getQitemsData(csc1);
													getItems=1;
												}
												int relR=thisR;
												double nPrice=csc1.getDouble(csc1.getColumnIndex("UNITPRICE"));
												double dDisc=csc1.getDouble(csc1.getColumnIndex("DISCOUNT"));
												double aCost=csc1.getDouble(csc1.getColumnIndex("P1"));
												double aCost1=Math.round(relR*aCost);
												double aPrice=Math.round(relR*nPrice*dDisc/100.0);
												if (dedbEnabled!=0) {
													aCost1=Utilis.dedb(relR*aCost,3);
													aPrice=Utilis.dedb(relR*nPrice*dDisc/100.0,2);
												}
												ContentValues value = new ContentValues();
												csc1.moveToFirst();
												String[] Fields=new String[csc1.getColumnCount()];
												for (int xx=0;xx<csc1.getColumnCount();xx++) {
													Fields[xx]=csc1.getString(xx);
												}
												Fields[0]="Y0";
												Fields[3]=mFnR;
												Fields[7]="R";
												Fields[8]="Y";
												Fields[20]=""+thisR;
												Fields[46]=""+thisR;
												double nPrice1=Utilis.toDouble(Fields[21]);
												double dDisc1=Utilis.toDouble(Fields[22]);
												double aCostF=Utilis.toDouble(Fields[29]);
												double aCost11;
												double aPrice1;
												if (dedbEnabled==0) {
													aCost11=Math.round(thisR*aCostF);
													aPrice1=Math.round(thisR*nPrice1*dDisc1/100.0);
												} else {
													aCost11=Utilis.dedb(thisR*aCostF,3);
													aPrice1=Utilis.dedb(thisR*nPrice1*dDisc1/100.0,2);
												}
												Fields[23]=""+aCost11;
												Fields[27]=""+aPrice1;
												Fields[44]="0";
												Fields[45]="0";
												Fields[47]="0";
												for (int xx=0;xx<csc1.getColumnCount();xx++) {
													value.put(csc1.getColumnName(xx), Fields[xx]);
												}
												db.insert("qitems",null,value);
											}
											csc1.close();
										}
										csc.close();
									}
									// First count changed: an existing mFnO line is set to
									// ISCONFIRM O with the change added to its quantity;
									// otherwise, when the new first count is non-zero, the mFnR
									// line is copied to mFnO as ISCONFIRM O, ISCHECK Y.
									if (thisO!=0) {
										args[0]=mFnO;
										String SQL="select  * from qitems where FORMNO='"+mFnO+"' and GOODSNOS='"+mGoods+"'"
												+" and USER='"+mUser+"' and DISCOUNT="+adisc+" and UNITPRICE="+aunitp+" and CREATEDATETIME='"+CTIME+"'";
										Cursor csc=db.rawQuery(SQL,null);
										if (csc.getCount()>0){
											csc.moveToFirst();
											if (getItems==0) {
												getQitemsData(csc);
												getItems=1;
											}
											ContentValues value = new ContentValues();
											args[0]=mFnO;
											value.put("TR", "Y0");
											value.put("ISCONFIRM", "O");
											value.put("ISCHECK", "Y");
											value.put("FORMNO", mFnO);
											int relO=thisO+csc.getInt(csc.getColumnIndex(mUNIT));
											double aPrice=csc.getDouble(csc.getColumnIndex("UNITPRICE"));
											double aDisc=csc.getDouble(csc.getColumnIndex("DISCOUNT"));
											double aCost=csc.getDouble(csc.getColumnIndex("P1"));
											if (dedbEnabled==0) {
												aCost=Math.round(relO*aCost);
												aPrice=Math.round(relO*aPrice*aDisc/100.0);
											} else {
												aCost=Utilis.dedb(relO*aCost,3);
												aPrice=Utilis.dedb(relO*aPrice*aDisc/100.0,2);
											}
											value.put(mUNIT, relO);
											value.put("UNIT", relO);
											value.put("ACOST", aCost);
											value.put("SUBPRICE", aPrice);
											db.update("qitems" ,value ,"FORMNO=? and GOODSNOS=? and USER=? and DISCOUNT=? and UNITPRICE=? and CREATEDATETIME=?", args);
										} else if (nowO!=0) {
											String SQL1="select  * from qitems where FORMNO='"+mFnR+"' and GOODSNOS='"+mGoods+"'"
													+" and USER='"+mUser+"' and DISCOUNT="+adisc+" and UNITPRICE="+aunitp+" and CREATEDATETIME='"+CTIME+"'";
											Cursor cse=db.rawQuery(SQL1, null);
											if (cse.getCount()>0){
												ContentValues value = new ContentValues();
												cse.moveToFirst();
												if (getItems==0) {
													getQitemsData(cse);
													getItems=1;
												}
												String[] Fields=new String[cse.getColumnCount()];
												for (int xx=0;xx<cse.getColumnCount();xx++) {
													Fields[xx]=cse.getString(xx);
												}
												Fields[0]="Y0";
												Fields[3]=mFnO;
												Fields[7]="O";
												Fields[8]="Y";
												Fields[20]=""+nowO;
												Fields[46]=""+nowO;
												double nPrice=Utilis.toDouble(Fields[21]);
												double dDisc=Utilis.toDouble(Fields[22]);
												double aCost=Utilis.toDouble(Fields[29]);
												double aPrice1;
												if (dedbEnabled==0) {
													aCost=Math.round(thisO*aCost);
													aPrice1=Math.round(thisO*nPrice*dDisc/100.0);
												} else {
													aCost=Utilis.dedb(thisO*aCost,3);
													aPrice1=Utilis.dedb(thisO*nPrice*dDisc/100.0,2);
												}
												Fields[23]=""+aCost;
												Fields[27]=""+aPrice1;
												Fields[44]="0";
												Fields[45]="0";
												Fields[47]="0";
												for (int xx=0;xx<cse.getColumnCount();xx++) {
													value.put(cse.getColumnName(xx), Fields[xx]);
												}
												db.insert("qitems",null,value);
											}
											cse.close();
										}
										csc.close();
									}
									// An entry with no matched line still ends its ServerStr
									// record with a line break.
									if (getItems==0) {
										ServerStr.append("\r\n");
									}
								}
								db.setTransactionSuccessful();
								chkSave=1;
							} catch(Exception e){
								if (Utilis.haveInternet(GalleryViewO.this) && of_line==1) { //主機模式
									if (!Utilis.getIni(GalleryViewO.this, "SYS", "SEASON", 4).equalsIgnoreCase("0")) {
										DBCloud.aa0_aa1_auto_HI_ORNY(GalleryViewO.this,mFnO,"1");
										Toast.makeText(GalleryViewO.this, "請看到預購維護成功後,再按一次[轉單]!!", Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(GalleryViewO.this, "正常同步程序正在進行中,請稍後,再按[轉單]!!", Toast.LENGTH_SHORT).show();
									}
								}
								chkSave=0;
							} finally {
								db.endTransaction();
							}
							db.close();
						}
						// After the commit: the item section is closed, then each distinct form
						// number has its zero lines removed, gets a head if it lacks one, is
						// recounted with reCountHeadO, and its head row goes into ServerStr.
						if (chkSave==1) {
							ServerStr.append(";HHHH\r\n");
							SQLiteDatabase db = Utilis.getDB(GalleryViewO.this);
							String[] hListR=needRcountHeadR.split(";");
							String[] hListO=needRcountHeadO.split(";");
							String needRcountHeadR1="";
							String needRcountHeadO1="";
							if (hListR.length>0) {
								for (int y=0;y<hListR.length;y++) {
									if (hListR[y].length()>0 && needRcountHeadR1.indexOf(hListR[y]+";")<0) {
										needRcountHeadR1+=hListR[y]+";";
										if (mMode!=2) {
											ServerRecountHead+=",'"+hListR[y]+"'";
										}
										// Lines with UNIT30 equal to 0 are removed from the mFnR
										// form; the mFnO pass below also removes negative ones.
										db.execSQL("delete from qitems where FORMNO='"+hListR[y]+"' and UNIT30=0 ");
										String SQL="select * from qhead where FORMNO='"+hListR[y]+"'";
										Cursor csH=db.rawQuery(SQL,null);
										// Missing head: one is created from the paired form's head
										// at the same index, with FORMNO, date, status flags and
										// payment fields replaced and column 0 taking the value of
										// column 2. Its row goes into ServerStr only when ISCHECK
										// ends up Y, which holds outside mode 2.
										if (csH.getCount()<=0) {
											//沒有預購單,依留貨單內容取代
											SQL="select * from qhead where FORMNO='"+hListO[y]+"'";
											csH=db.rawQuery(SQL,null);
											if (csH.getCount()>0) {
												csH.moveToFirst();
												String[] Fields=new String[csH.getColumnCount()];
												for (int x=0;x<csH.getColumnCount();x++) {
													Fields[x]=csH.getString(x);
												}
												Fields[0]=Fields[2];
												Fields[3]=hListR[y];
												Fields[5]=FormD;
												if (mMode!=2) {
													Fields[7]="R";
													Fields[8]="Y";
													Fields[36]="ORNY";

												} else {
													Fields[7]="N";
													Fields[8]="N";
													Fields[36]="";
												}
												Fields[16]="0";
												Fields[17]="0";
												Fields[18]="0";
												Fields[19]="0";
												Fields[21]="";
												Fields[22]="";
												Fields[30]=mBankn;
												Fields[31]="0";
												Fields[32]="";
												Fields[33]="0";
												Fields[34]="";
												Fields[35]="";
												ContentValues value = new ContentValues();
												for (int x=0;x<csH.getColumnCount();x++) {
													value.put(csH.getColumnName(x), Fields[x]);
													if (Fields[8].equalsIgnoreCase("Y")) {
														ServerStr.append(Fields[x]+";");
													}
												}
												db.insert("qhead", null, value);
												if (Fields[8].equalsIgnoreCase("Y")) {
													ServerStr.append("\r\n");
												}
											}
										} else {
											if (mMode!=2) {
												csH.moveToFirst();
												for (int x=0;x<csH.getColumnCount();x++) {
													ServerStr.append(csH.getString(x)+";");
												}
												ServerStr.append("\r\n");
											}
										}
										csH.close();
										reCountHeadO(db,hListR[y]);
									}
								}
							}
							if (hListO.length>0) {
								for (int y=0;y<hListO.length;y++) {
									// The mFnO pass adds its form to ServerRecountHead and sends
									// the head row in every mode.
									if (hListO[y].length()>0 && needRcountHeadO1.indexOf(hListO[y]+";")<0) {
										needRcountHeadO1+=hListO[y]+";";
										ServerRecountHead+=",'"+hListO[y]+"'";
										db.execSQL("delete from qitems where FORMNO='"+hListO[y]+"' and UNIT30<=0 ");
										String SQL="select * from qhead where FORMNO='"+hListO[y]+"'";
										Cursor csH=db.rawQuery(SQL,null);
										if (csH.getCount()<=0) {
											//沒有留貨單,依預購單內容取代
											SQL="select  * from qhead where FORMNO='"+hListR[y]+"'";
											csH=db.rawQuery(SQL,null);
											if (csH.getCount()>0) {
												csH.moveToFirst();
												String[] Fields=new String[csH.getColumnCount()];
												for (int x=0;x<csH.getColumnCount();x++) {
													Fields[x]=csH.getString(x);
												}
												Fields[0]=Fields[2];
												Fields[3]=hListO[y];
												Fields[5]=FormD;
												if (mMode!=2) {
													Fields[7]="O";
													Fields[8]="Y";
												} else {
													Fields[7]="R";
													Fields[8]="Y";
												}
												Fields[16]="0";
												Fields[17]="0";
												Fields[18]="0";
												Fields[19]="0";
												Fields[21]="";
												Fields[22]="";
												Fields[30]=mBankn;
												Fields[31]="0";
												Fields[32]="";
												Fields[33]="0";
												Fields[34]="";
												Fields[35]="";
												Fields[36]="ORNY";
												ContentValues value = new ContentValues();
												for (int x=0;x<csH.getColumnCount();x++) {
													value.put(csH.getColumnName(x), Fields[x]);
													ServerStr.append(Fields[x]+";");
												}
												db.insert("qhead", null, value);
												ServerStr.append("\r\n");

											}
										} else {
											csH.moveToFirst();
											for (int x=0;x<csH.getColumnCount();x++) {
												ServerStr.append(csH.getString(x)+";");
											}
											ServerStr.append("\r\n");
										}
										csH.close();
										reCountHeadO(db,hListO[y]);
									}

								}
							}
							db.close();
							Toast.makeText(GalleryViewO.this, "已成功轉單!!", Toast.LENGTH_SHORT).show();
							// The payload is sent only when of_line is non-zero and some head was
							// recounted. Fields are joined with !#% instead of ';' because
							// ServerStr itself is full of ';'. The reply goes to mHandlerGVOB.
							if (of_line!=0){
								ServerStr.append(";HHHH\r\n");
								// Example: ",'A6x','A5x'" becomes "'A6x','A5x'".
								if (ServerRecountHead.indexOf(",")==0){
									ServerRecountHead=ServerRecountHead.substring(1);
								}
								if (ServerRecountHead.length()>0) {
									ServerStr.append(ServerRecountHead+";HHHH\r\n");
									StringBuffer bfstr=new StringBuffer();
									StringBuffer bfstrF=new StringBuffer();
									bfstr.append(Utilis.getIni(GalleryViewO.this, "SYS", "IMPORT", 2)).append("!#%");
									bfstrF.append("UID").append("!#%");
									bfstr.append(mBankn).append("!#%");
									bfstrF.append("BANKNAME").append("!#%");
									bfstr.append(mDept).append("!#%");
									bfstrF.append("DEPTNO").append("!#%");
									bfstr.append(deptStr[5]).append("!#%");
									bfstrF.append("QPART").append("!#%");
									bfstr.append("0").append("!#%");
									bfstrF.append("ALONE").append("!#%");
									bfstr.append(""+mMode).append("!#%");
									bfstrF.append("MODE").append("!#%");
									bfstr.append(ServerStr.toString()).append("!#%");
									bfstrF.append("SERVERSTR").append("!#%");
									bfstr.append(Utilis.getIni(GalleryViewO.this, "SYS", "AUPDATE", 3)).append("!#%");
									bfstrF.append("LUPDATET3").append("!#%");
									bfstr.append(Utilis.getIni(GalleryViewO.this, "SYS", "AUPDATE", 4));
									bfstrF.append("LUPDATE");
									final String []fields=bfstr.toString().split("!#%");
									final String []fieldFs=bfstrF.toString().split("!#%");
									Log.i("DOWNLOAD_bufDtr",bfstr.toString()+"___"+bfstrF.toString());
									new Thread() {
										public void run() {
											try {
												String uriAPI = "http://"+Utilis.getIni(GalleryViewO.this, "SYS", "IMPORT", 1)+
														File.separator+Utilis.getIni(GalleryViewO.this, "SYS", "IMPORT", 2)+File.separator
														+"aa1_aa0_gvor.php";
												HttpPost httpRequest =new HttpPost(uriAPI);
												Log.i("DOWNLOAD_2", "呼叫執行緒PHP___到此一遊"+uriAPI);
												List <NameValuePair> params = new ArrayList<NameValuePair>();
												for (int x=0;x<fields.length;x++) {
													params.add(new BasicNameValuePair(fieldFs[x],fields[x]));
												}
												try {
													httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
													HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
													//若狀態碼為200 ok
													if (httpResponse.getStatusLine().getStatusCode() == 200) {
														String strResult = EntityUtils.toString(httpResponse.getEntity());
														mHandlerGVOB.obtainMessage(REFRESH_DATA,strResult).sendToTarget();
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
							}
							if (list!=null && list.size()>0) {
								list.clear();
							}
							// GVPO_modify tells the caller whether any head was recounted; in mode
							// 2 the mFnR form number is returned as well.
							int mmm=ServerRecountHead.length()>0? 1:0;
							Intent intentS=new Intent();
							intentS.putExtra("GVPO_modify", mmm);
							if (mMode==2) {
								intentS.putExtra("FormNo", mFnR);
								intentS.putExtra("GalleryMode", 2);
							} else {
								intentS.putExtra("FormNo", "");
								intentS.putExtra("GalleryMode", 0);
							}
							setResult(RESULT_OK, intentS);
							GalleryViewO.this.finish();
							// A successful save leaves the switch here, so the hint below appears
							// only when the transaction did not commit.
							break;
						}
						Toast.makeText(GalleryViewO.this, "請執行預購維護!!或留貨維護!!後,再繼續轉單!!!", Toast.LENGTH_SHORT).show();
					}
					break;
				}
			case R.id.imageButton15: //查詢
				if (mMode!=2) {
					// The search box filters goods numbers with LIKE %text%, doubling single
					// quotes in the text; the kept-line view ignores it. Results use the
					// goods-first query with print mode 0.
					ASK=" and GOODSNO LIKE '%"+mEdSearch.getText().toString().replace("'", "''")+"%' ";
					BufUserStr=SearchByGoods();
					QuerySqlUser(0);
					adapter1.notifyDataSetChanged();
				}
				break;
			case R.id.imageButton16: //返回
				// Back restores the caller's filter and the mode's initial query.
				ASK=ASKg;
				BufUserStr=SearchBG();
				QuerySqlUser(0);
				adapter1.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	}
	/**
	 * Appends 16 map values to ServerStr, each followed by ';', in a fixed order the server
	 * payload is read in; a missing key appends the text null.
	 */
	private void getListData(HashMap<String, Object> map) {
		ServerStr.append(map.get("item_rul")+";");
		ServerStr.append(map.get("item_rcl")+";");
		ServerStr.append(map.get("item_rcc")+";");
		ServerStr.append(map.get("item_rcr")+";");
		ServerStr.append(map.get("item_acl")+";");
		ServerStr.append(map.get("item_acc")+";");
		ServerStr.append(map.get("item_acr")+";");
		ServerStr.append(map.get("item_rtm")+";");
		ServerStr.append(map.get("item_rdl")+";");
		ServerStr.append(map.get("item_rdc")+";");
		ServerStr.append(map.get("item_rdr")+";");
		ServerStr.append(map.get("item_rh1")+";");
		ServerStr.append(map.get("item_rh2")+";");
		ServerStr.append(map.get("item_rh3")+";");
		ServerStr.append(map.get("item_rh4")+";");
		ServerStr.append(map.get("item_rpic")+";");
	}
	/**
	 * Appends columns 0 through 52 of the current cursor row, 53 values each followed by ';', and
	 * ends the record with CR LF; the cursor must be positioned on a row with at least 53 columns.
	 */
	private void getQitemsData(Cursor csc) {
		for (int items=0;items<52;items++) {
			ServerStr.append(csc.getString(items)+";");
		}
		ServerStr.append(csc.getString(52)+";\r\n");
	}
	private void reCountHeadO(SQLiteDatabase db,String mKey) {
		String mySql="";
		StringBuffer mySqlBuf =new StringBuffer();
		StringBuffer handNo= new StringBuffer();
		double SUBP=0;
		double SUBQ=0;
		double Costs=0; //進貨成本
		double Atot=0;
		// Same date rule as the save button: back one day when characters 8–9 of the system time
		// read 5 or less.
		String FormD=DateUtil.getCurrentDate();
		if (Utilis.toInt(DateUtil.getSystemTime().substring(8,10))<=5){
			FormD=DateUtil.addDate(FormD, -1);
		}
		FormD=FormD.replace("/", "-");
		mySqlBuf.delete(0,mySqlBuf.toString().length());
		mySqlBuf.append("select sum(UNIT"+mKind.substring(0, 1)+"0)");
		mySqlBuf.append(" from qitems where FORMNO ='"+mKey+"'")
		.append(" and QKIND ='"+mKind+"'");
		mySql=mySqlBuf.toString();
		mySqlBuf.append(" and UNIT"+mKind.substring(0, 1)+"0 >=0 ");
		Cursor cursory=db.rawQuery(mySqlBuf.toString(), null);
		if (cursory.getCount()>0){
			cursory.moveToFirst();
			handNo.append("+"+cursory.getInt(0));
		} else {
			handNo.append("+"+"0");
		}
		cursory.close();
		mySqlBuf.delete(0,mySqlBuf.toString().length());
		mySqlBuf.append(mySql);
		mySqlBuf.append(" and UNIT"+mKind.substring(0, 1)+"0 <0 ");
		Cursor cursorz=db.rawQuery(mySqlBuf.toString(), null);
		if (cursorz.getCount()>0){
			cursorz.moveToFirst();
			if (cursorz.getInt(0)<0) {
				handNo.append(cursorz.getInt(0)+"");
			}
		}
		cursorz.close();
		mySqlBuf.delete(0,mySqlBuf.toString().length());
		Cursor cursorw=db.rawQuery("select TRCASH,DISMONEY,ISCHECK from qhead where FORMNO ='"+mKey
				+"' and QKIND ='"+mKind+"'", null);
		if (cursorw.getCount()>0) {
			cursorw.moveToFirst();
			int dTrcash=Utilis.toInt(cursorw.getString(0));
			int dDismoney=Utilis.toInt(cursorw.getString(1));
			// SUBP is TRCASH minus DISMONEY from the head itself and is added to the line total
			// for BSUM.
			SUBP=dTrcash-dDismoney;
			cursorw.getString(2);
		}
		cursorw.close();
		mySqlBuf.delete(0,mySqlBuf.toString().length());
		mySqlBuf.append("select sum(UNIT"+mKind.substring(0, 1)+"0) as UNITS,sum(SUBPRICE) as SUBPRIS,");
		mySqlBuf.append("sum(ACOST) as ACOSTS from qitems");
		mySqlBuf.append(" where FORMNO ='"+mKey+"'")
		.append(" and QKIND ='"+mKind+"'");
		Cursor cursorx=db.rawQuery(mySqlBuf.toString(), null);
		if (cursorx.getCount()>0) {
			ContentValues value = new ContentValues(); //要修改的內容
			cursorx.moveToFirst();
			Costs=Math.round(cursorx.getDouble(cursorx.getColumnIndex("ACOSTS")));
			// SYS SDB slot 8 picks how the line total is rounded: 5 to the nearest ten, 1 down to
			// ten, 9 up to ten, anything else to the nearest unit. Example 1234.6 gives 1230,
			// 1230, 1240 and 1235; with dedbEnabled, Utilis.dedb replaces both this result and the
			// cost.
			if (Utilis.getIni(GalleryViewO.this,"SYS","SDB", 8).equalsIgnoreCase("5")){
				//四捨五入
				SUBQ=Math.round(cursorx.getDouble(cursorx.getColumnIndex("SUBPRIS"))/10.0)*10;
			} else if (Utilis.getIni(GalleryViewO.this,"SYS","SDB", 8).equalsIgnoreCase("1")){
				//捨去法
				SUBQ=Math.floor(cursorx.getDouble(cursorx.getColumnIndex("SUBPRIS"))/10)*10;
			} else if (Utilis.getIni(GalleryViewO.this,"SYS","SDB", 8).equalsIgnoreCase("9")){
				//進位法
				SUBQ=Math.ceil(cursorx.getDouble(cursorx.getColumnIndex("SUBPRIS"))/10)*10;
			} else {
				SUBQ=Math.round(cursorx.getDouble(cursorx.getColumnIndex("SUBPRIS")));
			}

			if (dedbEnabled!=0) {
				SUBQ=Utilis.dedb(cursorx.getDouble(cursorx.getColumnIndex("SUBPRIS")),2);
				Costs=Utilis.dedb(cursorx.getDouble(cursorx.getColumnIndex("ACOSTS")),3);
			}
			Atot=cursorx.getDouble(cursorx.getColumnIndex("UNITS"));
			// The head is rewritten with the totals, TR Y0 and PS2 ORNY; the update matches both
			// form number and kind.
			value.put("TR", "Y0");
			value.put("FORMDATE", FormD);
			value.put("ASUM", SUBQ);
			value.put("BSUM", SUBP+SUBQ);
			value.put("ATOT", Math.round(Atot)); //總件數
			value.put("COSTS", Math.round(Costs));
			value.put("HANDNO", handNo.toString());
			value.put("BANKNAME",mBankn);
			value.put("PS2","ORNY");
			String[] args={mKey,mKind};
			db.update("qhead" ,value ,"FORMNO=? and QKIND=?", args);
		} else {
			// Without a totals row, a head with all payment fields zero (ORDCASH, ORDCARD, CASH,
			// CARD, ATM, TRCASH) is deleted when of_line is 0 or otherwise marked TR Y2 with QKIND
			// first digit + 2 and both flags N; a head with payments stays but is reset to zero
			// totals, HANDNO +0, ISCONFIRM Y and ISCHECK N.
			Cursor csH=db.rawQuery("select * from qhead where FORMNO='"+mKey+"'",null);
			if (csH.getCount()>0) {
				csH.moveToFirst();
				if (csH.getDouble(csH.getColumnIndex("ORDCASH"))==0 &&
						csH.getDouble(csH.getColumnIndex("ORDCARD"))==0 &&
						csH.getDouble(csH.getColumnIndex("CASH"))==0 &&
						csH.getDouble(csH.getColumnIndex("CARD"))==0 &&
						csH.getDouble(csH.getColumnIndex("ATM"))==0 &&
						csH.getDouble(csH.getColumnIndex("TRCASH"))==0){
					if (of_line==0) {
						db.execSQL("delete from qhead where FORMNO='"+mKey+"' and QKIND LIKE '"+mKind.substring(0, 1)+"%'");
					} else {
						db.execSQL("update qhead set TR='Y2',PS2='ORNY',ID='1008',QKIND='"
								+mKind.substring(0, 1)+"2',CREATEDATETIME='"+DateUtil.getSystemTime().substring(2, 12)
								+"',ISCONFIRM='N',ISCHECK='N' ,BANKNAME='"+mBankn+"' where FORMNO='"+mKey+"'");
					}
				} else {
					String SQL="update qhead set TR='Y1',PS2='ORNY',ID='1056',HANDNO='+0',ISCONFIRM='Y',ISCHECK='N',"
							+"ATOT='0',ASUM=0,BSUM=0,COSTS=0 where FORMNO='"+mKey+"'";
					db.execSQL(SQL);
				}
			}
			csH.close();
		}
		cursorx.close();
	}
	/**
	 * The lifecycle overrides only call the framework methods and add no behavior of their own.
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
