/*
 * Activity that shows a gallery of products and, for the selected product, a grid of stores by
 * color-size combination in which the user keys allocation quantities and saves them as qitems
 * rows. onCreate loads the store list and the first product list. Display fills the shared Otott
 * matrix either from local qitems totals or from a server reply handed to mHandlerQm, and both
 * paths rebuild the grid from mSizeLink, mSizeLink1, mCountRow and mCountCell. Keypad buttons fill
 * mBuf, and handleCount, onSetAll or onAutoAll copy that value into grid cells and Otott. SAVEDATA
 * compares each store's allocations with the loaded baseline, writes the changed ones to qitems
 * and writes the totals to qhead.
 */
package com.zenlelio.lib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlelio.adapter.TableAdapter.TableCell;
import com.zenlelio.adapter.TableAdapter.TableRow;
import com.zenlelio.format.IDialog;
import com.zenlelio.format.PItemData;
import com.zenlelio.main.AIncome;
import com.zenlelio.main.AIncomePc;
import com.zenlelio.main.AItem;
import com.fenrero.main.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Every per-product array and map below is replaced whenever Display or a list update runs, so at
 * any time they describe only the gallery list and the product at index positions.
 */
public class GalleryViewVP extends Activity {
	
	private Button BtAdord,BtAutoS,BtSaveA,BtSaveB;
	private Gallery mGallery01;
	private ImageView mImage;
	private ImageButton mImgBtnSearch,mImgBtnRobk;
	private EditText mEdSearch;	
	/**
	 * Parallel arrays indexed by gallery position: the MID, picture path, goods number and batch
	 * of each listed product. Only the first records entries are filled.
	 */
	private String[] Apicstr,GoodsNo,Abatch,Amid;
	/**
	 * Built from two Utilis.getIni values at construction and written as BANKNAME on every qhead
	 * row that SAVEDATA writes.
	 */
	private String mBankn= Utilis.getIni(this, "SYS", "DEPT", 1)+Utilis.getIni(this, "SYS", "DEPT", 2);
	private TextView mTextView01,mTextView02,mTextView03,mTextView04,mTextView05,mEdAdord;
	private EditText mInput;	
	private String mSplitSizes;
	private String mSplitColor;
	private String mSplitColorNo;
	private String mCountList;	
	private Bitmap reflactionBitmap;
	private LinearLayout lTableView = null;	
	private LinearLayout mLayoutRoot = null;
	String uriAPI=null;
	/**
	 * Store numbers and names. Index 0 is the own store, taken from the DEPT 6 and 7 settings; the
	 * rest are the other qcust rows with TR '20', in CUSTNO order. Grid row r+2 shows store r.
	 */
	String[] DepNo,DepNa;
	/**
	 * GPSLA value of each store. Index deptN+1 holds their sum, which is forced to 1 when it is
	 * not positive.
	 */
	double[] DepLa;
	
	/**
	 * The only message code whose text mHandlerQm parses. Any message it receives still rebuilds
	 * the grid.
	 */
	protected static final int REFRESH_DATA=1;	
	private String[] anumber;
	private String[] anames;
	private String[] asizes;
	private String[] acountlist;
	String[] ColLength,SizeLength;
	String[] numberLevel1,numberLevel2;
	/**
	 * One row per color-size combination, in color-major order: [0] color number, [1] color name,
	 * [2] size.
	 */
	String[][] ColNoSiz;
	/**
	 * Per-store counters, row r for store DepNo[r], with N = ColNoSizN and combination j: [3j] in,
	 * [3j+1] sales, [3j+2] the allocation being edited, [3N+3j] stock and [3N+3j+1] order (both
	 * shown in brackets), and [6N+j] the allocation last loaded or saved, which SAVEDATA compares
	 * against. Row 0's allocation slots hold the sum over the other stores. For N=2, store 1's
	 * stock for the second combination is Otott[1][9].
	 */
	int[][] Otott,Otot;
	/**
	 * Number of color-size combinations of the shown product. Each one takes three grid columns,
	 * so a row has 3*ColNoSizN+2 cells.
	 */
	private int ColNoSizN=0;
	/**
	 * Target of a tapped allocation cell: 0 is that cell alone, 1 its whole row, 2 its column
	 * across all stores.
	 */
	private int mChoiceMode = 0; 
	private int mAddValue = 0; 
	/**
	 * Digits typed on the keypad, at most five characters, possibly with a leading minus.
	 */
	private StringBuffer mBuf = new StringBuffer();	
	final String filepath=Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"ZenleLio";
	/**
	 * Parallel lists from qc_country: the id at index n belongs to the name at index n. SAVEDATA
	 * uses them to turn a QDETAIL country id into its name.
	 */
	private ArrayList<String> mCountryList=new ArrayList<String>();
	private ArrayList<Integer> mCountryIdList=new ArrayList<Integer>();
	/**
	 * Parallel id and name lists from qc_type, used the same way for GOODSTYPE.
	 */
	private ArrayList<String> mTypeList=new ArrayList<String>();
	private ArrayList<Integer> mTypeIdList=new ArrayList<Integer>();
	/**
	 * Top header row of the grid: two labels, then the color number, color name and size of each
	 * combination.
	 */
	LinkedList<String> mSizeLink=new LinkedList<String>();	
	/**
	 * Second header row: two labels, then the three sub-column labels (in/stock, sales/order,
	 * allocation) for each combination.
	 */
	LinkedList<String> mSizeLink1=new LinkedList<String>();
	LinkedList<String> mColorLink=new LinkedList<String>();
	
	/**
	 * Maps a grid row index to the base key row*200. Cell keys and TextView ids are this base plus
	 * the column, so they stay distinct only while a row has fewer than 200 cells.
	 */
	HashMap<Integer, Integer> mCountRow= new HashMap<Integer, Integer>();
	/**
	 * Text of every grid cell, keyed by row*200+column. Allocation edits are read and written here
	 * first and then copied into Otott.
	 */
	HashMap<Integer,String> mCountCell= new HashMap<Integer, String>();
	/**
	 * nState 0 lists the batch's products and 1 lists the products of the order name in mEdAdord.
	 * locates picks which batch query runs. records counts the gallery entries.
	 */
	int nState=0,locates=0,nPart=0,records=-1;
	Bundle bundle; 
	private int mCountMode=0;
	/**
	 * Index of the product currently shown; Display and gallery taps update it.
	 */
	int positions=0;
	String mGoods="";
	/**
	 * Read at construction. PSWD 0 enables the item-edit menu entry.
	 */
	int Wwidth,Wheight,PSWD= Utilis.toInt(Utilis.getIni(this, "SYS", "DEPT", 5));
	/**
	 * A value of 1 sends the barcode reprint to AIncomePc; any other value sends it to AIncome.
	 */
	private int isOnkey = Utilis.toInt(Utilis.getIni(this, "SYS", "DEPT", 8));
	/**
	 * Number of store rows in the grid, own store included. It stays 1 when no other store exists.
	 */
	int deptN=1;
	private final int RESULT_AITEM = 1200;	
	/**
	 * Menu order matters, because the dialog handler switches on the entry index. Index 4 has no
	 * case, so choosing it only closes the dialog.
	 */
	String[] menu_X={"追蹤","補印條碼","商品編輯","單筆傳送雲端","返回"};
	String strRes="",aInput=null;
	private String batch=null;
	/**
	 * One listener instance handles every keypad and action button and tells them apart by view
	 * id.
	 */
	private ProcessKeypadInput processListener = new ProcessKeypadInput();
	/**
	 * Defaults that onCreate replaces with values derived from the screen size.
	 */
	int tableHeight=80,tabless=6;
	/**
	 * Scratch totals that SAVEDATA computes before writing a header.
	 */
	PItemData data=new PItemData();
	public ProgressDialog myDialog=null;
	/**
	 * A non-zero value, together with a network connection, makes Display fetch figures from the
	 * server instead of local tables.
	 */
	int of_line= Utilis.toInt(Utilis.getIni(this, "SYS", "IMPORT", 3));
	// Merges the totals returned by the server into Otott, then rebuilds the table
	Handler mHandlerQm = new Handler() {
		// The Handler is created with the activity, so this runs on the main thread; that lets
		// Display's worker thread hand over the reply while the grid views are changed here.
		// Expected reply: rows split by CRLF. Row 0 is a header in which each combination takes
		// three comma fields starting at index 2 (color at jj, size at jj+2). Row 1 is skipped.
		// From row 2 on there is one row per store, with fields in the form a(b).
		@Override
		public void handleMessage(Message msg) {
			String Hresult=null;
			switch (msg.what) {
			case REFRESH_DATA:
				if (msg.obj instanceof String)
					Hresult=(String) msg.obj;
				// The reply is parsed only when its first CRLF sits past position 2. Anything
				// else, including the empty message sent after a failed request, goes straight to
				// rebuilding the grid from what Display already put into Otott.
				if (Hresult!=null && Hresult.indexOf("\r\n")>2) {
					String[] Lines=Hresult.split("\r\n");
					String[] dataH=Lines[0].split(",");
					for (int xx=2;xx<Lines.length;xx++) {
						String[] lineData=Lines[xx].split(",");
						for (int xi=0;xi<deptN;xi++) {
							// Only stores listed in DepNo are kept. A combination matches on color
							// number and size, ignoring case.
							if (lineData[0].equalsIgnoreCase(DepNo[xi])) {
								for (int jj=2;jj<dataH.length;jj+=3) {
									for (int xj=0;xj<ColNoSizN;xj++) {
										if (dataH[jj].equalsIgnoreCase(ColNoSiz[xj][0]) && 
												dataH[jj+2].equalsIgnoreCase(ColNoSiz[xj][2])) {
											// The third field of the triple gives stock: '7(2)'
											// adds 7.
											int Value=Utilis.toInt(lineData[jj+2].substring(0, lineData[jj+2].indexOf("(")));
											Otott[xi][(ColNoSizN*3)+xj*3]=Otott[xi][(ColNoSizN*3)+xj*3]+Value;
											// The own store's in column keeps its INLIST count.
											// Other stores get the outer number minus the
											// bracketed one, so '12(3)' adds 9.
											if (xi!=0) {
												Value=Utilis.toInt(lineData[jj].substring(0, lineData[jj].indexOf("(")))-
														Utilis.toInt(lineData[jj].substring(lineData[jj].indexOf("(")+1, lineData[jj].indexOf(")")));
												Otott[xi][xj*3]=Otott[xi][xj*3]+Value;
											}
											// The second field feeds two slots: its outer number
											// goes to sales and its bracketed number to the order
											// slot.
											int Value1=Utilis.toInt(lineData[jj+1].substring(0, lineData[jj+1].indexOf("(")));
											Otott[xi][(xj*3)+1]=Otott[xi][(xj*3)+1]+Value1;
											Value1=Utilis.toInt(lineData[jj+1].substring(lineData[jj+1].indexOf("(")+1, lineData[jj+1].indexOf(")")));
											Otott[xi][(ColNoSizN*3)+xj*3+1]=Otott[xi][(ColNoSizN*3)+xj*3+1]+Value1;
										}
									}
								}
							}
						}
					}
				}
				break;
			default:
				break;
			}
			// Grid rebuild, the same steps as the end of Display's offline branch: clear the views
			// and maps, rebuild both header lists, then fill mCountCell row by row.
			mLayoutRoot.removeAllViews();								  	
			mSizeLink.clear();
			mSizeLink1.clear();
			mCountRow.clear();
			mCountCell.clear();
			mSizeLink.add("顏色");mSizeLink.add("尺寸");
			mSizeLink1.add("NO");mSizeLink1.add("門市");
			for (int i=0;i<ColNoSizN;i++) {
				mSizeLink1.add("進/(存)");
				mSizeLink1.add("銷/(訂)");
				mSizeLink1.add("配貨");
				for (int j=0;j<3;j++) 	
				  mSizeLink.add(ColNoSiz[i][j]);			  					
			}
			// Rows 0 and 1 are headers, and row r+2 shows store r. Columns 0 and 1 hold the store
			// number and name; column k>=2 shows Otott[r][k-2].
			for (int i=0;i<(deptN+2);i++) {
		   	  mCountRow.put(i, i*200);
		   	  for (int k=0;k<mSizeLink.size();k++) {				  				 
		   		  if (i==0)
		   			mCountCell.put(0*200+k,mSizeLink.get(k));
		   		  else if (i==1)
		   			mCountCell.put(1*200+k,mSizeLink1.get(k));
		   		  else {
		   			  if (k==0)
		   				mCountCell.put(i*200+k,DepNo[i-2]);
		   			  else if (k==1) 
		   				mCountCell.put(i*200+k,DepNa[i-2]);
		   			  else if (k%3==1)
		   				  mCountCell.put(i*200+k,""+Otott[i-2][k-2]);
		   			  else
		   				  mCountCell.put(i*200+k,Otott[i-2][k-2]+"("+Otott[i-2][mSizeLink.size()-2+k-2]+")");
		   		  }
		   	  }
		   	}
		  	// Every row is built from row 0's cell list, so all cells share one size:
		  	// Wwidth/tabless-8 wide and tableHeight tall.
		  	if ( mCountCell.size()>0 ) {
		  	  ArrayList<TableRow> table = new ArrayList<TableRow>();			  
		  	  table.removeAll(table);
		  	  for (int i=0;i<deptN+2;i++) {
		  		  TableCell[] titles = new TableCell[3*ColNoSizN+2];					
				  for (int k=0;k<titles.length;k++) {						
			            titles[k] = new TableCell(Wwidth/tabless-8,tableHeight, 0);								                            
			      }
				  table.add(new TableRow(titles));
			  }
			  TableRow tableRow = table.get(0); 				 
			  for (int i=0;i<deptN+2;i++) {
			    // imode 1 selects the color-coded header layout. The view reads its text from
			    // mCountCell and gives each cell the id position*200+column.
			    TableRowView row = new TableRowView(GalleryViewVP.this,tableRow,1,i);
			    mLayoutRoot.addView(row);
			  }				  
		  	}
		}
	};
	/**
	 * When the item editor started from the menu returns RESULT_OK, the current product is
	 * reloaded so the edited details and grid are shown.
	 */
	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case RESULT_AITEM:
			if (Activity.RESULT_OK == resultCode) {
				Display(positions);
			}
			break;
		}
	}	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics dm = new DisplayMetrics();
 	    getWindowManager().getDefaultDisplay().getMetrics(dm); 
 	    Wwidth = dm.widthPixels;
 	    Wheight = dm.heightPixels; 
		setContentView(R.layout.galleryvp);	
		mGallery01 = (Gallery) findViewById(R.id.myGallery1);
		mImage = (ImageView) findViewById(R.id.imageView105);		
		mImgBtnSearch=(ImageButton)findViewById(R.id.imageButton15);
		mImgBtnRobk=(ImageButton)findViewById(R.id.imageButton16);
		mEdSearch= (EditText) findViewById(R.id.edSearch);	
		// The preview takes 2/5 of the screen width and a quarter of its height; the gallery takes
		// a seventh of the height.
		mImage.getLayoutParams().width=(int) (Wwidth/2.5);
	   	mImage.getLayoutParams().height=Wheight/4;
	   	mGallery01.getLayoutParams().height=Wheight/7;	
	   	// Number of columns across the screen: 720 px gives 7+2=9 and 1080 px gives 7+1=8, so
	   	// cells are 72 and 127 px wide after the 8 px trim.
	   	tabless=(Wwidth<=800)? ((Wwidth/100)+2):((Wwidth/140)+1);
	   	tableHeight=Wheight/22;		
	   	mTextView01= (TextView) findViewById(R.id.textViewg1);
	   	mTextView02= (TextView) findViewById(R.id.textViewg2);
	   	mTextView03= (TextView) findViewById(R.id.textViewg3);
	   	mTextView04= (TextView) findViewById(R.id.textViewg4);
	   	mTextView05= (TextView) findViewById(R.id.textViewg5);
	  
	   	mInput=(EditText) findViewById(R.id.ed_choiced);
	   	mEdAdord =(TextView) findViewById(R.id.ed_deptord);
	   	// Order name used as EMPNAME for lookups and saves. Changing it changes which allocations
	   	// Display loads and where SAVEDATA writes.
	   	mEdAdord.setText(Utilis.getNadord(this));
	   	
	   	BtAdord = (Button) findViewById(R.id.deptord);
	   	BtAutoS = (Button) findViewById(R.id.auto_s);
	   	BtSaveA = (Button) findViewById(R.id.save_20);
	   	BtSaveB = (Button) findViewById(R.id.btn_bsave);
	   	((Button) findViewById(R.id.btn_number_0)).setOnClickListener(processListener);
		((Button) findViewById(R.id.btn_number_1)).setOnClickListener(processListener);
		((Button) findViewById(R.id.btn_number_2)).setOnClickListener(processListener);
		((Button) findViewById(R.id.btn_number_3)).setOnClickListener(processListener);
		((Button) findViewById(R.id.btn_number_4)).setOnClickListener(processListener);
		((Button) findViewById(R.id.btn_number_5)).setOnClickListener(processListener);
		((Button) findViewById(R.id.btn_number_6)).setOnClickListener(processListener);
		((Button) findViewById(R.id.btn_number_7)).setOnClickListener(processListener);
		((Button) findViewById(R.id.btn_number_8)).setOnClickListener(processListener);
		((Button) findViewById(R.id.btn_number_9)).setOnClickListener(processListener);
		((Button) findViewById(R.id.btn_opreate_plus)).setOnClickListener(processListener);
		((Button) findViewById(R.id.btn_choice_cell)).setOnClickListener(processListener);
		((Button) findViewById(R.id.btn_choice_row)).setOnClickListener(processListener);
		((Button) findViewById(R.id.btn_choice_all)).setOnClickListener(processListener);
		((Button) findViewById(R.id.btn_choice_single)).setOnClickListener(processListener);
		((Button) findViewById(R.id.btn_clean_number)).setOnClickListener(processListener);
	   	BtAdord.setOnClickListener(processListener);
	   	BtAutoS.setOnClickListener(processListener);
	   	BtSaveA.setOnClickListener(processListener);
	   	BtSaveB.setOnClickListener(processListener);
	   	
	    lTableView = (LinearLayout)findViewById(R.id.tableview);
	    lTableView.setVisibility(View.VISIBLE); 	
	    mLayoutRoot =(LinearLayout)findViewById(R.id.root); 
	   	
	    // The extras must hold GalleryChild with at least three ';'-separated fields: the batch,
	    // the locates query selector and the starting nState.
	    String[] arrayW =getIntent().getExtras().getString("GalleryChild").split(";");
	    batch=arrayW[0];
	    locates=Utilis.valuesInt(arrayW[1]);
	    nState=Utilis.valuesInt(arrayW[2]);
	    if (!(Utilis.getIni(this, "SYS", "DEPT", 1)).equalsIgnoreCase(Utilis.getIni(this, "SYS", "DEPT", 6)))
	    	nPart=1;
		// The type and country lists are loaded here so SAVEDATA can map ids to names later.
		getTypeData(this);	  		
		getCountryData(this);	
		SQLiteDatabase db= Utilis.getDB(this);	
		StringBuffer mySqlBuf=new StringBuffer();														
		// Other stores are read first, so deptN counts them plus the own store at index 0.
		Cursor cs=db.rawQuery("select CUSTNO,CUSTNAME,GPSLA from qcust where TR='20' and  CUSTNO <>? order by CUSTNO",
								new String[]{Utilis.getIni(this, "SYS", "DEPT", 6)});
		if (cs.getCount()>0) {
			deptN=cs.getCount()+1;
			DepNo=new String[deptN];
			DepNa=new String[deptN];
			// Two extra slots: index 0 is filled below for the own store, and index deptN+1 holds
			// the running GPSLA sum.
			DepLa=new double[deptN+2];
			cs.moveToFirst();
			for (int i=0;i<cs.getCount();i++) {
				DepNo[i+1]=cs.getString(0);
				DepNa[i+1]=cs.getString(1);
				DepLa[i+1]=cs.getDouble(2);
				DepLa[deptN+1]=DepLa[deptN+1]+cs.getDouble(2);
				cs.moveToNext();
			}
		}else {
			deptN=1;
			DepNo=new String[1];
			DepNa=new String[1];
			DepLa=new double[deptN+2];
		}
		cs.close();	
		DepNo[0]=Utilis.getIni(this, "SYS", "DEPT", 6);
		DepNa[0]=Utilis.getIni(this, "SYS", "DEPT", 7);
		
		cs=db.rawQuery("select CUSTNO,CUSTNAME,GPSLA from qcust where TR='20' and  CUSTNO =?",
			new String[]{Utilis.getIni(this, "SYS", "DEPT", 6)});
		if (cs.getCount()>0) {	
			cs.moveToFirst();
			DepLa[0]=cs.getDouble(2);	
			DepLa[deptN+1]=DepLa[deptN+1]+cs.getDouble(2);
		}else
			DepLa[0]=0;		
		cs.close();
		if (DepLa[deptN+1]<=0)
			DepLa[deptN+1]=1;
		Toast.makeText(this, 
				"DepLaT="+ DepLa[deptN+1]+"DepLaA="+DepLa[1], Toast.LENGTH_SHORT).show();
		// locates 1 lists the batch's own qdetail rows. Otherwise it lists the products referenced
		// by qitems rows whose FORMNO equals the batch value.
		if (locates==1) {	
			mySqlBuf.append("select MID,PIC,GOODSNO,BATCH from qdetail");				
			mySqlBuf.append(" where BATCH=?");
			mySqlBuf.append(" order by BATCH desc");
			cs=db.rawQuery(mySqlBuf.toString(), new String[]{batch});
			if (cs.getCount()>0) {
				updateListView(cs);
				Display(0);
				if (cs.getCount()>=300)
					Toast.makeText(this, "超過300筆的部分無法顯示!"+"請下次縮小範圍!", Toast.LENGTH_SHORT).show();				
			}else {
				// An empty batch closes the activity straight away.
				db.close();
				finish();
			}
			cs.close();										
		}else {			
			cs=db.rawQuery("select distinct MID,PIC,BATCH,GOODSNO from qdetail where GOODSNO in (select GOODSNO from qitems where FORMNO=?"+
						") order by BATCH desc", new String[]{batch});
			if (cs.getCount()>0) {
				updateListView(cs);
				Display(0);
				if (cs.getCount()>=300)
					Toast.makeText(this, "超過300筆的部分無法顯示!"+"請下次縮小範圍!", Toast.LENGTH_SHORT).show();				
			}				
			cs.close();
		}						
		db.close();		
		// Before switching product, unsaved allocations of the shown one are saved in mode 0, but
		// only when a different item is tapped.
		mGallery01.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent,
					View v, int position, long ids) {				
				if (positions!=position) {
					SAVEDATA(mEdAdord.getText().toString(),0);
					Display(position);
				}					
				positions=position;				
			}
		});						
		// The search text is upper-cased before matching.
		mImgBtnSearch.setOnClickListener(new View.OnClickListener() {							
			@Override
			public void onClick(View v) {				
				if (mEdSearch !=null && mEdSearch.length()>0) {
					aInput=mEdSearch.getText().toString().toUpperCase();					
					searched(aInput);
				}					
			}
		});		
		// The Enter key runs the same search and consumes the key event; other keys pass through.
		mEdSearch.setOnKeyListener(new View.OnKeyListener() {				
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {					  
	            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER 
	          		  && mEdSearch.getText().toString().length()>0) {
		            	 if (mEdSearch !=null && mEdSearch.length()>0) {		             	 
		             		aInput=mEdSearch.getText().toString().toUpperCase();
		             		searched(aInput);
		             	}            	 
		            return true;
	            }
	            return false;
			}              
		});		
		mImage.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {	
				Utilis.runVibrate(GalleryViewVP.this);
				// Menu actions act on the product at positions, using the parallel arrays filled
				// by the last list update.
				DialogUtilis.showDialog(GalleryViewVP.this,"請選擇以下功能", -1, menu_X,
                        new IDialog() {
                            @Override
                            public void onDialogFinish(int position, String item) {
                                switch (position) {
                                    case 0:                       	
                                    	// Opens the history screen for the shown goods number.
                                    	mGoods=GoodsNo[positions];                        
                                        Intent intent = new Intent();
                                        intent.putExtra("QHis_kind",10);
                                        intent.putExtra("QHis_mode",1);
                                        intent.putExtra("QHis_User", "");
                                        intent.putExtra("QHis_Goods",mGoods);
                                        intent.setClass(GalleryViewVP.this, QHis.class);
                                        startActivity(intent);
                                        break;                        
                                    case 1:
                                    		// Looks up the qdetail row for this MID and passes its
                                    		// size, color and count lists to the receiving screen
                                    		// in item mode 3.
                                    		SQLiteDatabase db= Utilis.getDB(GalleryViewVP.this);
                                    		Cursor cs=db.rawQuery("select * from qdetail where MID=?", new String[]{Amid[positions]});
                                    		if (cs.getCount()>0) {
                                    			cs.moveToFirst();
                        						intent = new Intent();
                        						intent.putExtra("mid", Utilis.toInt(Amid[positions]));
                        						intent.putExtra("batch", cs.getString(cs.getColumnIndex("GOODSNO")));    						
                        						intent.putExtra("item_mode", 3);
                        						intent.putExtra("cong", 0);
                        						intent.putExtra("unit", cs.getInt(cs.getColumnIndex("UNIT")));
                        						intent.putExtra("size", cs.getString(cs.getColumnIndex("SIZE")));
                        						intent.putExtra("colorno", cs.getString(cs.getColumnIndex("COLORNO")));
                        						intent.putExtra("color", cs.getString(cs.getColumnIndex("COLOR")));    						
                        						intent.putExtra("countlist",cs.getString(cs.getColumnIndex("INLIST")));
                        						intent.putExtra("mkind", "10");
                        						intent.putExtra("unitprice", cs.getDouble(cs.getColumnIndex("P0")));
                        						intent.putExtra("discount", 100.00);                        						
                        						if (isOnkey ==1) 
                        							intent.setClass(GalleryViewVP.this, AIncomePc.class);
                        						else
                        							intent.setClass(GalleryViewVP.this, AIncome.class);                        						
                        						startActivity(intent);
                                    		}
                                    		db.close();
                                    		cs.close();
                                    	break;                       
                                    case 2:			
                                    	// Editing is offered only when PSWD is 0. The result comes
                                    	// back to onActivityResult under RESULT_AITEM.
                                    	if (PSWD ==0 ) {
                                    		Utilis.runVibrate(GalleryViewVP.this); 			
                                        	intent = new Intent();
                                        	intent.setClass(GalleryViewVP.this, AItem.class);
            								intent.putExtra("item_mode", 1);
            								intent.putExtra("item_mid", Utilis.toInt(Amid[positions]));   
            								intent.putExtra("item_from", 1);
            								startActivityForResult(intent,RESULT_AITEM);             								
                                    	}
                                    	break;
                                    case 3:
                                        // Sends the shown product's batch to MakeTransDetail, with
                                        // the goods number as make_user.
                                        intent = new Intent();
                                        intent.setClass(GalleryViewVP.this,MakeTransDetail.class);
                            			intent.putExtra("make_batch",Abatch[positions]);
                            			intent.putExtra("make_mode",0);
                            			intent.putExtra("make_kind",0);
                            			intent.putExtra("make_01", 1);
                            			intent.putExtra("make_user", GoodsNo[positions]);							
                            			startActivity(intent);
                                    	break;                                    	                                                                   
                                }
                            }
                        });
			}
		});
		mImgBtnRobk.setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View v) {								
			}
		});		
	} 
	/**
	 * Builds the gallery's path list for the first records entries. Any path without an image
	 * extension is replaced by 0900000000.png under filepath; whether the file exists is not
	 * checked.
	 */
	private List<String> ChkPic() {			
		List<String> it = new ArrayList<String>();							
		for (int i=0;i<records;i++) {
		   if (getImageFile(Apicstr[i]))
		   	   it.add(Apicstr[i]);
		   else
			   it.add(filepath+"/0900000000.png");
		}					
		return it;
	}
	/**
	 * Tests only the text after the last dot, ignoring case: 'a/B.JPG' passes. A name without a
	 * dot is compared whole, so 'photo' fails.
	 */
	private boolean getImageFile(String fName) {
	        boolean re;	    	        
	        String end=fName.substring(fName.lastIndexOf(".") + 1,
	                                   fName.length()).toLowerCase();
	        if (end.equals("jpg") || end.equals("gif") || end.equals("png") ||end.equals("jpeg") ||end.equals("bmp")) 
	            re = true;
	        else
	            re = false;     
	        return re;
	}
	/**
	 * Tries goods number, then goods name, then supplier, each as a LIKE '%text%' match limited to
	 * 300 rows in descending MID order, and stops at the first query that returns rows.
	 */
	private void searched(String mEdS) {
		SQLiteDatabase db= Utilis.getDB(this);
		StringBuffer mySqlBuf=new StringBuffer();
		boolean set=false;
		String[] likeArgs={"%"+mEdS+"%"};
		mySqlBuf.append("select MID,PIC,GOODSNO,BATCH from qdetail");				
		mySqlBuf.append(" where GOODSNO  like ? order by MID desc LIMIT 300");					
		Cursor cs=db.rawQuery(mySqlBuf.toString(), likeArgs);							
		if (cs.getCount()>0)
			set=true;
		if (!set) {
			mySqlBuf.delete(0, mySqlBuf.toString().length());
			mySqlBuf.append("select MID,PIC,GOODSNO,BATCH from qdetail");				
			mySqlBuf.append(" where GOODSNAME  like ? order by MID desc LIMIT 300");				
			cs=db.rawQuery(mySqlBuf.toString(), likeArgs);							
			if (cs.getCount()>0)
				set=true;
		}
		if (!set) {
			mySqlBuf.delete(0, mySqlBuf.toString().length());
			mySqlBuf.append("select MID,PIC,GOODSNO,BATCH from qdetail");				
			mySqlBuf.append(" where SUPPLY  like ? order by MID desc LIMIT 300");				
			cs=db.rawQuery(mySqlBuf.toString(), likeArgs);							
			if (cs.getCount()>0)
				set=true;
		}

		// Only a match replaces the gallery. Otherwise the current list stays and a toast reports
		// that nothing was found.
		if (set) {
			updateListView(cs);
			Display(0);
		}else
			Toast.makeText(this, "查無此商品!", Toast.LENGTH_SHORT).show();
		
		cs.close();
		db.close();
	}
	/**
	 * Copies cursor rows into the parallel arrays, keeping the first row of each goods number and
	 * skipping later ones. The cursor must sit before its first row, because the loop starts with
	 * moveToNext.
	 */
	private void updateListView(Cursor cs) {
			int record=-1;
			String PAYD="XXXX";	
		if (cs.getCount()>0) {	
			Amid= new String[cs.getCount()]; 
			Apicstr= new String[cs.getCount()];  
			GoodsNo= new String[cs.getCount()]; 
			Abatch= new String[cs.getCount()]; 
		
			while (cs.moveToNext()) {
				// PAYD collects quoted goods numbers, so 'A' is not confused with 'AB'. Rows A, A,
				// B leave PAYD as XXXX'A''B' and records as 2.
				if (PAYD.indexOf("'"+cs.getString(cs.getColumnIndex("GOODSNO"))+"'")<0) {			
					record++;				
					Amid[record]=cs.getString(cs.getColumnIndex("MID"));
					Apicstr[record]=cs.getString(cs.getColumnIndex("PIC"));
					GoodsNo[record]=cs.getString(cs.getColumnIndex("GOODSNO"));
					Abatch[record]=cs.getString(cs.getColumnIndex("BATCH"));
					PAYD=PAYD+"'"+GoodsNo[record]+"'";									
				}
			}
			
		}
		// records counts the filled entries. When duplicates were skipped, the arrays keep unused
		// slots at the end.
		records=record+1;
		if (records>=0)
			mGallery01.setAdapter(new ImageAdapter(GalleryViewVP.this,ChkPic()));					
	}
	/**
	 * Lists every goods number that has qitems rows under the given order name, each shown through
	 * its highest-MID qdetail row. Goods without a qdetail row are skipped, so records can be
	 * smaller than the array length.
	 */
	private void updateListViewOrd(ProcessKeypadInput processKeypadInput,String StrOrd) {
		int record=-1;		
		SQLiteDatabase dbs= Utilis.getDB(this);
		Cursor csi=dbs.rawQuery("select distinct GOODSNO,EMPNAME from QITEMS where EMPNAME=? order by GOODSNO", new String[]{StrOrd});
		Amid= new String[csi.getCount()]; 
		Apicstr= new String[csi.getCount()];  
		GoodsNo= new String[csi.getCount()]; 
		Abatch= new String[csi.getCount()]; 
		if (csi.getCount()>0) {
			csi.moveToFirst();
			for (int i=0;i<csi.getCount();i++) {
				String goods =csi.getString(0);
				Cursor cs=dbs.rawQuery("select MID,GOODSNO,PIC,BATCH from QDETAIL where GOODSNO=? order by MID desc LIMIT 1", new String[]{goods});
				if (cs.getCount()>0) {
					cs.moveToFirst();
					record++;					
					Amid[record]=cs.getString(0);
					Apicstr[record]=cs.getString(2);
					GoodsNo[record]=cs.getString(1);
					Abatch[record]=cs.getString(3);
				}
				cs.close();
				csi.moveToNext();
			}	
		}
		csi.close();
		records=record+1;
		if (records>=0)
			mGallery01.setAdapter(new ImageAdapter(GalleryViewVP.this,ChkPic()));					
		dbs.close();	
	}
	/**
	 * Refills the parallel id and name lists in _ID order. If reading fails partway, the entries
	 * added so far remain.
	 */
	public void getCountryData(Context context) {
		if (mCountryIdList!=null)
			mCountryIdList.clear();
		if (mCountryList!=null)
			mCountryList.clear();
		SQLiteDatabase dbs= Utilis.getDB(context);
		Cursor cursor=dbs.rawQuery("select NAME,_ID from qc_country order by _ID", null);
		if (cursor!=null) {
			try {
				if (cursor.getCount()>0) {
					cursor.moveToFirst();
					for (int i=0;i<cursor.getCount();i++) {
						int id=cursor.getInt(cursor.getColumnIndex("_ID"));
						String name=cursor.getString(cursor.getColumnIndex("NAME"));
						mCountryIdList.add(id);
						mCountryList.add(name);
						cursor.moveToNext();
					}
				}
			} catch (Exception e) {
			}
		}
		cursor.close();
		dbs.close();
	}
	/**
	 * Same pattern for goods types: names and ids in _ID order, in two parallel lists.
	 */
	public void getTypeData(Context context) {
		if (mTypeList!=null)
			mTypeList.clear();
		if (mTypeIdList!=null)
			mTypeIdList.clear();
		SQLiteDatabase dbs= Utilis.getDB(context);
		Cursor cursor=dbs.rawQuery("select GOODTYPE,_ID from qc_type order by _ID", null);
		if (cursor!=null) {
			try {
				if (cursor.getCount()>0) {
					cursor.moveToFirst();
					for (int i=0;i<cursor.getCount();i++) {
						String name=cursor.getString(cursor.getColumnIndex("GOODTYPE"));
						int id=cursor.getInt(cursor.getColumnIndex("_ID"));
						mTypeList.add(name);
						mTypeIdList.add(id);
						cursor.moveToNext();
					}
				}
			} catch (Exception e) {
			}
		}
		dbs.close();
		cursor.close();
	}
	/**
	 * Vibrates, then dispatches every keypad and action button by view id.
	 */
	class ProcessKeypadInput implements View.OnClickListener {
		public void onClick(View v) {
			Utilis.runVibrate(GalleryViewVP.this);
			int id = v.getId();
			switch (id) {				
				case R.id.btn_number_0:
					processNumber("0");
					break;
				case R.id.btn_number_1:
					processNumber("1");
					break;
				case R.id.btn_number_2:
					processNumber("2");
					break;
				case R.id.btn_number_3:
					processNumber("3");
					break;
				case R.id.btn_number_4:
					processNumber("4");
					break;
				case R.id.btn_number_5:
					processNumber("5");
					break;
				case R.id.btn_number_6:
					processNumber("6");
					break;
				case R.id.btn_number_7:
					processNumber("7");
					break;
				case R.id.btn_number_8:
					processNumber("8");
					break;
				case R.id.btn_number_9:
					processNumber("9");
					break;
				case R.id.btn_opreate_plus:
					// The plus button toggles sign mode: buffer '15' becomes '-15' and the button
					// shows '-'; pressing it again turns the value positive. An empty or zero
					// buffer stays unchanged.
					if (mCountMode == 0) {
						mCountMode = 1;
						((Button)findViewById(R.id.btn_opreate_plus)).setText("-");
						int value = Utilis.toInt(mBuf.toString());
						if (value > 0) {	
							mBuf.delete(0, mBuf.length());
							mBuf.append(0 - value);
						}
						mInput.setText(mBuf.toString());
					} 
					else {
						mCountMode = 0;
						((Button)findViewById(R.id.btn_opreate_plus)).setText("+");
						try {
							int value = Utilis.toInt(mBuf.toString());
							if (value < 0) {	
								mBuf.delete(0, mBuf.length());
								mBuf.append(0 - value);
							}							
							mInput.setText(mBuf.toString());
						} catch (Exception e) {
							e.printStackTrace();
						}						
					}
					break;
				case R.id.btn_clean_number:
					cleanNumber();
					break;
				// Choice buttons set mChoiceMode for later cell taps and highlight only the button
				// pressed.
				case R.id.btn_choice_single:
					clearAllBackground();
					((Button) findViewById(id)).setBackgroundResource(R.drawable.keypad_count_focus);
					mChoiceMode = 0;
					break;
				case R.id.btn_choice_row:
					clearAllBackground();
					((Button) findViewById(id)).setBackgroundResource(R.drawable.keypad_count_focus);							
					mChoiceMode = 1;
					break;
				case R.id.btn_choice_cell:
					clearAllBackground();
					((Button) findViewById(id)).setBackgroundResource(R.drawable.keypad_count_focus);							
					mChoiceMode = 2;
					break;	
				// Fill-all needs the grid to exist, which is checked through row key 2. The buffer
				// is cleared afterwards.
				case R.id.btn_choice_all:
					if (mCountRow.containsKey(2))
						onSetAll();
					cleanNumber();
					break;	
				// Toggles between the order-name list and the batch list, showing the first
				// product when there is one. The batch queries match onCreate's but sort by MID.
				case R.id.deptord:					
					if (nState==0) {
						nState=1;	
						updateListViewOrd(this,mEdAdord.getText().toString());
						if (records>0)
							Display(0);		
					} 
					else {											
						nState=0;	
						SQLiteDatabase db= Utilis.getDB(GalleryViewVP.this);	
						if (locates==1) {
							Cursor cs=db.rawQuery("select MID,PIC,GOODSNO,BATCH from qdetail where BATCH=?"+
																			" order by MID desc", new String[]{batch});							
							if (cs.getCount()>0) {
								updateListView(cs);
								if(records>=0)
									Display(0);
							}
							cs.close();		
						}else {
							Cursor cs=db.rawQuery("select distinct MID,PIC,BATCH,GOODSNO from qdetail where GOODSNO in (select GOODSNO from qitems where FORMNO=?"+
															") order by MID desc", new String[]{batch});
							if (cs.getCount()>0) {
								updateListView(cs);
								if(records>=0)
									Display(0);
							}				
							cs.close();
						}																								
						db.close();	
					}
					break;	
				// Auto-fill copies each store's order quantity into its allocations; it needs the
				// grid to exist.
				case R.id.auto_s:
					if (mCountRow.containsKey(2))
						onAutoAll();
					break;
				// Mode 1 saves, then confirms all records of the order name and closes the
				// activity; the mode 0 button below only saves.
				case R.id.save_20:
						SAVEDATA(mEdAdord.getText().toString(),1);
					break;

				case R.id.btn_bsave:
					SAVEDATA(mEdAdord.getText().toString(),0);
					break;					
				case R.id.btn_save_item:	
					finish();
					break;				
				default:
					break;
			}
		}     
	 }
	/**
	 * Adapter over a list of paths. Each item is its own position, and getView builds a new
	 * ImageView on every call.
	 */
	public class ImageAdapter extends BaseAdapter {
		int mGalleryItemBackground;
		private Context mContext;
		private List<String> lis;
		public ImageAdapter(Context c,List<String> li) {
			mContext = c;
			lis=li;
			// Background resource taken from the first attribute of the app's Gallery styleable,
			// or 0 when it is absent.
			TypedArray a = obtainStyledAttributes(R.styleable.Gallery);
			mGalleryItemBackground = a.getResourceId(0, 0);
			a.recycle();
		}
		public int getCount() {
			return lis.size();
		}
		public Object getItem(int position) {
			return position;
		}
		public long getItemId(int position) {
			return position;
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView i = new ImageView(mContext);
		    Bitmap bm = Utilis.getLimitBitmap(lis.get(position).toString(),80,80);
			i.setImageBitmap(bm);
			i.setScaleType(ImageView.ScaleType.FIT_XY);
			// Small item size for screens up to 580x1000 or 800x1280: a 720x1280 screen gets
			// 100x120, and a 1080x1920 screen gets 200x240.
			if ((Wwidth<=580 && Wheight<=1000) || (Wwidth<=800 && Wheight<=1280))
				i.setLayoutParams(new Gallery.LayoutParams(100, 120));
			else
				i.setLayoutParams(new Gallery.LayoutParams(200, 240));
			i.setBackgroundResource(mGalleryItemBackground);
			return i;
		}	
	}
	/**
	 * Loads product positionid in this order: text fields, the color-size layout, Otott, the
	 * preview image, then the grid. The grid is built either from the server reply via mHandlerQm
	 * or from local qitems totals. GoodsNo and Abatch must hold this index.
	 */
	private void Display(int positionid) {
		int position=positionid;
		positions=positionid;
		SQLiteDatabase db= Utilis.getDB(this);	
		StringBuffer mySqlBuf=new StringBuffer();
		mGoods=GoodsNo[position];
		mySqlBuf.append("select distinct GOODSNO,GOODSNAME,");				
		mySqlBuf.append("BATCH,SUPPLY,SOURCENO,P0,P1,P2,P3,P4,P5,COLORNO,COLOR,SIZE,INLIST");
		// The latest qdetail row of the goods in that batch supplies the prices and the COLORNO,
		// COLOR, SIZE and INLIST lists.
		mySqlBuf.append(" from qdetail where GOODSNO=? and BATCH=? order by MID desc limit 1");						
		Cursor cs=db.rawQuery(mySqlBuf.toString(), new String[]{mGoods,Abatch[position]});			
		if (cs.getCount()>0) {	
			cs.moveToFirst();											
			mTextView01.setText(cs.getString(cs.getColumnIndex("GOODSNO"))+"/"+cs.getString(cs.getColumnIndex("GOODSNAME")));
			mTextView02.setText(cs.getString(cs.getColumnIndex("BATCH")));
			mTextView03.setText(cs.getString(cs.getColumnIndex("P0"))+cs.getString(cs.getColumnIndex("P1")));
			mTextView04.setText(cs.getString(cs.getColumnIndex("P2"))+cs.getString(cs.getColumnIndex("P3")));
			mTextView05.setText(cs.getString(cs.getColumnIndex("P4"))+cs.getString(cs.getColumnIndex("P5")));
			mSplitSizes =cs.getString(cs.getColumnIndex("SIZE"));
			mSplitColor =cs.getString(cs.getColumnIndex("COLOR"));
			mSplitColorNo =cs.getString(cs.getColumnIndex("COLORNO"));
			mCountList  =cs.getString(cs.getColumnIndex("INLIST"));	
		  	// Color lists are split on the full-width comma and sizes on the ASCII comma. INLIST
		  	// has one full-width-separated entry per color, each an ASCII-comma list of per-size
		  	// counts.
		  	anumber = mSplitColorNo.split("，");
			anames = mSplitColor.split("，");
			asizes = mSplitSizes.split(",");
			acountlist = mCountList.split("，");
		  	// Example: two colors and sizes S,M,L give 6 combinations in the order color1/S,
		  	// color1/M, color1/L, color2/S and so on, and Otott rows of 42 ints.
		  	ColNoSizN =anumber.length*asizes.length;
		  	ColNoSiz= new String[ColNoSizN][3];
		  	Otott= new int[deptN+1][ColNoSizN*7];
		  	for (int i=0;i<(deptN+1);i++) {
		  		for (int j=0;j<ColNoSizN*7;j++)
		  			Otott[i][j]=0;
		  	}		  		
			  String[] acnt = null;
			  int z=-1;			
			  for (int x = 0; x < anumber.length; x++) {
					acnt = acountlist[x].split(",");				
					for (int y = 0; y < asizes.length; y++) {
						z=z+1;
						ColNoSiz[z][0]=anumber[x];
						ColNoSiz[z][1]=anames[x];
						ColNoSiz[z][2]=asizes[y];
						// The own store's in column starts from the INLIST count for that color
						// and size. Other stores' in columns are filled later from the server or
						// from local totals.
						Otott[0][z*3]=Utilis.toInt(acnt[y]);
					}									
			  }		  		
			  // Allocations already recorded under this order name, summed per store, color and
			  // size.
			  mySqlBuf.delete(0, mySqlBuf.toString().length());					
			  mySqlBuf.append("select USER,COLOR,SIZE,sum(UNIT20)");						
			  mySqlBuf.append(" from qitems where GOODSNO=? and EMPNAME=?");
			  mySqlBuf.append(" group by USER,COLOR,SIZE");							
		      Cursor css=db.rawQuery(mySqlBuf.toString(), new String[]{mGoods,mEdAdord.getText().toString()});		
		   	  if (css.getCount()>0) {
		   	    while (css.moveToNext()) {
		   	    	for (int xi=0;xi<deptN;xi++) {
		   	    		if (css.getString(0).equalsIgnoreCase(DepNo[xi])) {
		   	    			for (int xj=0;xj<ColNoSizN;xj++) {
		   	    				if (css.getString(1).equalsIgnoreCase(ColNoSiz[xj][0]) && 
		   	    						css.getString(2).equalsIgnoreCase(ColNoSiz[xj][2])) {
		   	    					// Sets both the baseline and the editable allocation, and adds
		   	    					// the value to row 0's total.
		   	    					Otott[xi][(ColNoSizN*6)+xj]=Otott[xi][(ColNoSizN*6)+xj]+css.getInt(3);
		   	    					Otott[xi][xj*3+2]=Otott[xi][xj*3+2]+css.getInt(3);
		   	    					Otott[0][xj*3+2]=Otott[0][xj*3+2]+css.getInt(3);
		   	    				}	 	   	    				
		   	    			}
		   	    		}
		   	    	}
		   	    }
		   	  }
		   	  css.close();			  						
		}
		// The preview shows the image with its reflection and fades in while sliding from a 30,10
		// px offset over one second. If no bitmap is returned, the old preview stays.
		Bitmap bm = Utilis.getLimitBitmap(Apicstr[position],200,200);
		if (bm !=null) {			
			reflactionBitmap = createReflectionBitmap(bm);
			mImage.setImageBitmap(reflactionBitmap);
			AnimationSet animation = new AnimationSet(true);							
			AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);							
			TranslateAnimation translateAnimation = new TranslateAnimation(30,0,10,0);							
			animation.addAnimation(alphaAnimation);
			animation.addAnimation(translateAnimation);							
			animation.setDuration(1000);
			mImage.startAnimation(animation);	
		}
		
		  // The online branch posts UID, GOODSNO, PARTNO and PARTNA as a UTF-8 form to qmtrio.php
		  // on a worker thread, behind a progress dialog that is dismissed in finally.
		  if (Utilis.haveInternet(this)==true && of_line !=0) {
			  StringBuffer bfstr=new StringBuffer();
			  StringBuffer bfstrF=new StringBuffer();
			  bfstr.append(Utilis.getIni(this, "SYS", "IMPORT", 2)).append(";");					 					 						
			  bfstrF.append("UID").append(";");
			  bfstr.append(mGoods).append(";");
			  bfstrF.append("GOODSNO").append(";");
			  bfstr.append(Utilis.getIni(this, "SYS", "DEPT", 6)).append(";");
			  bfstrF.append("PARTNO").append(";");
			  bfstr.append(Utilis.getIni(this, "SYS", "DEPT", 7));
			  bfstrF.append("PARTNA");
	    	  // Values and field names are built as ';' lists and split back into pairs by index,
	    	  // so no value may contain ';' if names and values are to stay paired.
	    	  final String[] fields = bfstr.toString().split(";");	
	    	  final String[] fieldFs = bfstrF.toString().split(";");
	      	  myDialog	=	ProgressDialog.show(GalleryViewVP.this, 
	     				"資料處理中.....", "請稍候.............", true);  
	      	  new Thread() {
	      		  public void run(){
	   			  try {
	   				// The URL is made of the IMPORT 1 host and the IMPORT 2 path segment, followed
	   				// by qmtrio.php.
	   				uriAPI= "http://"+Utilis.getIni(GalleryViewVP.this, "SYS", "IMPORT", 1)+
								File.separator+Utilis.getIni(GalleryViewVP.this, "SYS", "IMPORT", 2)+File.separator+"qmtrio.php";
	   				HttpPost httpRequest =new HttpPost(uriAPI);
	   			    List <NameValuePair> params=new ArrayList <NameValuePair>();		   			     
	   			    for (int x=0;x< fields.length;x++) 
	   			    	params.add(new BasicNameValuePair(fieldFs[x], fields[x]));
	   			
	   		        try {
	  			      httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8")); 				      
	  			      HttpResponse httpResponse=new DefaultHttpClient().execute(httpRequest);
	  			      // Only an HTTP 200 posts the server text; on any other status or an exception,
	  			      // an empty message rebuilds this product's table without the server's stock and sales.
	  			      if (httpResponse.getStatusLine().getStatusCode()==200) { 				      				    	
	  			        String strResult=EntityUtils.toString(httpResponse.getEntity());
	  			        mHandlerQm.obtainMessage(REFRESH_DATA, strResult).sendToTarget();
	  			      }else
	  			        mHandlerQm.obtainMessage(REFRESH_DATA).sendToTarget();
	  			    } catch (Exception e) {
	  			      e.printStackTrace();
	  			      mHandlerQm.obtainMessage(REFRESH_DATA).sendToTarget();
	  			    }
	
	  			  } catch (Exception ex) {
	  				ex.printStackTrace();
	  		      }
	  		      finally{
	  				  myDialog.dismiss();
	  			  }
	  		   }
	      	  }.start();	  	  	
		  }else {
				// The offline branch runs four grouped qitems queries that add into Otott,
				// matching stores by DepNo and combinations by color number and size.
				if (cs.getCount()>0) {  			  
					mySqlBuf.delete(0, mySqlBuf.toString().length());
					// Confirmed UNIT10 per color and size goes to the own store's stock slot.
					mySqlBuf.append("select COLOR,SIZE,UNIT1,sum(UNIT10)");				
					mySqlBuf.append(" from qitems where GOODSNO=? and ISCONFIRM='Y'");
					mySqlBuf.append(" group by COLOR,SIZE,UNIT1");				
					Cursor cs1=db.rawQuery(mySqlBuf.toString(), new String[]{mGoods});				
					if (cs1.getCount()>0) {
						while (cs1.moveToNext()) {
							for (int xj=0;xj<ColNoSizN;xj++) {
								if (cs1.getString(0).equalsIgnoreCase(ColNoSiz[xj][0]) && 
										cs1.getString(1).equalsIgnoreCase(ColNoSiz[xj][2])) {
									Otott[0][(ColNoSizN*3)+xj*3]=Otott[0][(ColNoSizN*3)+xj*3]+cs1.getInt(3);								
								}	 	   	    				
							}
						}
					}
					cs1.close();
					mySqlBuf.delete(0, mySqlBuf.toString().length());					
					// Confirmed UNIT20 per destination store adds to that store's stock. For
					// stores other than the own store it also adds to the in column.
					mySqlBuf.append("select USER,DEPTNO,COLOR,SIZE,sum(UNIT20)");						
					mySqlBuf.append(" from qitems where GOODSNO=? and ISCONFIRM='Y'");
					mySqlBuf.append(" group by USER,DEPTNO,COLOR,SIZE");							
					Cursor css=db.rawQuery(mySqlBuf.toString(), new String[]{mGoods});		
				   	while (css.moveToNext()) {
				   		for (int xi=0;xi<deptN;xi++) {
				   			if (css.getString(0).equalsIgnoreCase(DepNo[xi])) {
				   				for (int xj=0;xj<ColNoSizN;xj++) {
				   					if (css.getString(2).equalsIgnoreCase(ColNoSiz[xj][0]) && 
				   							css.getString(3).equalsIgnoreCase(ColNoSiz[xj][2])) {
				   						Otott[xi][(ColNoSizN*3)+xj*3]=Otott[xi][(ColNoSizN*3)+xj*3]+css.getInt(4);
				   						if (!css.getString(0).equalsIgnoreCase(Utilis.getIni(this, "SYS", "DEPT", 6)))
				   							Otott[xi][xj*3]=Otott[xi][xj*3]+css.getInt(4);
				   					}	
				   				}
				   			 }
				   		}
				   	}
				   		css.close();			  	
					mySqlBuf.delete(0, mySqlBuf.toString().length());					
					// For confirmed or R rows of each DEPTNO, UNIT30 plus UNIT40 count as sales,
					// and UNIT20, UNIT30 and UNIT40 are subtracted from stock.
					mySqlBuf.append("select DEPTNO,COLOR,SIZE,sum(UNIT20),sum(UNIT30),sum(UNIT40)");
					mySqlBuf.append(" from qitems where GOODSNO=? and (ISCONFIRM='Y' or ISCONFIRM='R')");
					mySqlBuf.append(" group by DEPTNO,COLOR,SIZE");							
					Cursor cs3=db.rawQuery(mySqlBuf.toString(), new String[]{mGoods});		
				   	while (cs3.moveToNext()) {
				   		for (int xi=0;xi<deptN;xi++) {
				   			if (cs3.getString(0).equalsIgnoreCase(DepNo[xi])) {
				   				for (int xj=0;xj<ColNoSizN;xj++) {
				   					if (cs3.getString(1).equalsIgnoreCase(ColNoSiz[xj][0]) && 
				   							cs3.getString(2).equalsIgnoreCase(ColNoSiz[xj][2])) {
				   						Otott[xi][(xj*3)+1]=Otott[xi][(xj*3)+1]+cs3.getInt(4)+cs3.getInt(5);
				   						Otott[xi][(ColNoSizN*3)+xj*3]=Otott[xi][(ColNoSizN*3)+xj*3]-cs3.getInt(3)-cs3.getInt(4)-cs3.getInt(5);
				   					}	 	   	    				
				   				}
				   			 }
				   		}
				   	}
				   	cs3.close();
					mySqlBuf.delete(0, mySqlBuf.toString().length());					
					// For checked rows not marked R, UNIT30 plus UNIT40 go to the order slot and
					// are subtracted from stock.
					mySqlBuf.append("select DEPTNO,COLOR,SIZE,sum(UNIT30),sum(UNIT40)");
					mySqlBuf.append(" from qitems where GOODSNO=? and (ISCONFIRM<>'R' and ISCHECK='Y')");
					mySqlBuf.append(" group by DEPTNO,COLOR,SIZE");							
					Cursor cs4=db.rawQuery(mySqlBuf.toString(), new String[]{mGoods});		
				   	while (cs4.moveToNext()) {
				   		for (int xi=0;xi<deptN;xi++) {
				   			if (cs4.getString(0).equalsIgnoreCase(DepNo[xi])) {
				   				for (int xj=0;xj<ColNoSizN;xj++) {
				   					if (cs4.getString(1).equalsIgnoreCase(ColNoSiz[xj][0]) && 
				   							cs4.getString(2).equalsIgnoreCase(ColNoSiz[xj][2])) {
				   						Otott[xi][(ColNoSizN*3)+xj*3+1]=Otott[xi][(ColNoSizN*3)+xj*3+1]+cs4.getInt(3)+cs4.getInt(4);
				   						Otott[xi][(ColNoSizN*3)+xj*3]=Otott[xi][(ColNoSizN*3)+xj*3]-cs4.getInt(3)-cs4.getInt(4);
				   					}	 	   	    				
				   				}
				   			 }
				   		}
				   	}
				   	cs4.close();
				}
				mLayoutRoot.removeAllViews();								  	
				mSizeLink.clear();
				mSizeLink1.clear();
				mCountRow.clear();
				mCountCell.clear();
				mSizeLink.add("顏色");mSizeLink.add("尺寸");
				mSizeLink1.add("NO");mSizeLink1.add("門市");
				for (int i=0;i<ColNoSizN;i++) {
					mSizeLink1.add("進/(存)");
					mSizeLink1.add("銷/(訂)");
					mSizeLink1.add("配貨");
					for (int j=0;j<3;j++) 	
					  mSizeLink.add(ColNoSiz[i][j]);			  					
				}					
			
				for (int i=0;i<(deptN+2);i++) {
			   	  mCountRow.put(i, i*200);
			   	  for (int k=0;k<mSizeLink.size();k++) {				  				 
			   		  if (i==0)
			   			mCountCell.put(0*200+k,mSizeLink.get(k));
			   		  else if (i==1)
			   			mCountCell.put(1*200+k,mSizeLink1.get(k));
			   		  else {
			   			  if (k==0)
			   				mCountCell.put(i*200+k,DepNo[i-2]);
			   			  else if (k==1) 
			   				mCountCell.put(i*200+k,DepNa[i-2]);
			   			  else if (k%3==1)
			   				  mCountCell.put(i*200+k,""+Otott[i-2][k-2]);
			   			  else
			   				  mCountCell.put(i*200+k,Otott[i-2][k-2]+"("+Otott[i-2][mSizeLink.size()-2+k-2]+")");
			   		  }
			   	  }
			   	}  						
			  	if ( mCountCell.size()>0 ) {
			  	  ArrayList<TableRow> table = new ArrayList<TableRow>();			  
			  	  table.removeAll(table);
			  	  for (int i=0;i<deptN+2;i++) {
			  		  TableCell[] titles = new TableCell[3*ColNoSizN+2];					
					  for (int k=0;k<titles.length;k++) {						
				            titles[k] = new TableCell(Wwidth/tabless-8,tableHeight, 0);								                            
				      }
					  table.add(new TableRow(titles));
				  }
				  TableRow tableRow = table.get(0); 				 
				  for (int i=0;i<deptN+2;i++) {
				    TableRowView row = new TableRowView(this,tableRow,1,i);
				    mLayoutRoot.addView(row);
				  }				  
			  	}
	      }
		db.close();
		cs.close();
	}
	/**
	 * Copies the set into an int array in the set's iteration order. An empty set gives an empty
	 * array.
	 */
	public int[] toInt(Set<Integer> set) {
		int[] a = new int[set.size()]; 
		   int i=0;
		   for(Integer val : set) a[i++] = val;		 
		   return a;
	}	
	 /**
	  * For each store row below the own store, writes the shown product's changed allocations as
	  * qitems rows of an open header for that store and order name, creating the header when none
	  * exists, then recomputes the header totals. Mode 1 then confirms every header with ATOT>0
	  * and every qitems row of the order name, runs the cloud update and closes the activity.
	  */
	 private void SAVEDATA(String ordNo,int mode) {		
		  // Grid row 3 onward maps to Otott row 1 and up. The own store's row 2 holds totals and
		  // is never saved.
		  for (int nRow=3;nRow<mCountRow.size();nRow++) {
			  int nCellKey = mCountRow.get(nRow);			
			  int Loca=-1,isModify=0,isModifyRow=0,valueN;
			  // Columns 4, 7, 10 and so on are the allocation columns. Loca counts combinations,
			  // so column i reads Otott index i-2 = 3*Loca+2.
			  for (int i = 4 ; i < mSizeLink.size(); i+=3) {
				    Loca=Loca+1;	
				    valueN = Otott[nRow-2][i-2];			
				    if (valueN != Otott[nRow-2][(ColNoSizN*6)+Loca]) {
				    	isModifyRow=1;
				    	break;					
				    }
			  }
			  if (isModifyRow==1) {
				  Loca=-1;
				  double Disc =100;		
				  // Column 0 of the row holds the store number.
				  String Deptno=mCountCell.get(nCellKey);
				  int StepOk=1,isExist=0;				 
				  ContentValues value=null;
				  SQLiteDatabase db= Utilis.getDB(GalleryViewVP.this);
				  // An open header is one that is neither confirmed nor checked, for this store
				  // and order name. The first one found is reused.
				  Cursor cs=db.rawQuery("select * from QHEAD where USER=? and EMPNAME=?"+
	                      " and ISCONFIRM='N' and ISCHECK='N'", new String[]{Deptno,mEdAdord.getText().toString()});
				  String[] Fields;
				  // Fields follows QHEAD's column order and is read by position. Building a new
				  // header writes indexes up to 36, so QHEAD needs at least 37 columns.
				  Fields =new String[cs.getColumnCount()];
				  if (cs.getCount()>0) {
						cs.moveToFirst();					
						for (int xx=0;xx<cs.getColumnCount();xx++) 
							Fields[xx]=cs.getString(xx);
						isExist=1;					
				  }				  	  
				  else {					
						Cursor csc=db.rawQuery("select CUSTNO,CUSTNAME,DISCOUNT,TRADETYPE from QCUST where CUSTNO=? and TR='20'", new String[]{Deptno});
						if (csc.getCount()>0) {
							csc.moveToFirst();
							// A new header gets the store's CUSTNO, CUSTNAME and TRADETYPE, QKIND
							// '20', a new form number from getNFormno with prefix '2', the current
							// date and time, and zeroed money fields.
							Fields[12]=csc.getString(0);
							Fields[13]=csc.getString(1);
							Fields[14]=csc.getString(3);
							Disc=csc.getDouble(2);
							// Discount percent. Values of 1 or less become 100, so 85 stays 85 and
							// 0 becomes 100.
							Disc=(Disc>1)?Disc:100;
							Fields[1]="1004";
							Fields[2]="20";	
							Fields[0]=Fields[2];
							Fields[3]=Utilis.getNFormno(GalleryViewVP.this,Fields[2].substring(0, 1));
							Fields[5]=DateUtil.getCurrentDateDb();
							Fields[6]=DateUtil.getSystemTime().substring(2, 14);
							Fields[7]="N";
							Fields[8]="N";		
							Fields[10]="N20";
							Fields[11]= mEdAdord.getText().toString();
							Fields[15]= Utilis.getIni(this, "SYS", "DEPT", 6);
							for (int xx=16;xx<21;xx++)
								Fields[xx]="0";
							for (int xx=23;xx<29;xx++)
								Fields[xx]="0";
							Fields[21]="";
							Fields[22]="";
							Fields[29]="1";
							Fields[30]=mBankn;
							Fields[31]="0";
							Fields[33]="0";
							Fields[32]="";
							Fields[34]="";
							Fields[35]="";
							Fields[36]="";					  	
						}else StepOk=0;						
						csc.close();
					}
				  cs.close();	
			  		if (StepOk==1) {
			  			for (int i = 4 ; i < mSizeLink.size(); i+=3) {		 				 	
						    Loca=Loca+1;				
						    String[] ss=ColNoSiz[Loca]; 
						    String mColor=ss[0]; 
						    String mColorName=ss[1]; 
						    String mSize=ss[2];	   
						    valueN = Otott[nRow-2][i-2];					    
						    String[] args={Fields[3],mGoods+"-"+mColor+"-"+mSize };						
						    if (valueN != Otott[nRow-2][(ColNoSizN*6)+Loca] ) {						 	
						    	// A zero on an existing header removes the qitems row matched by
						    	// form number and the goods-color-size key.
						    	if (valueN==0 && isExist==1) {
						    		db.delete("qitems", "FORMNO=? and GOODSNOS=?", args);
						    		isModify=1;
						    	}
						    	else {			    		
									Cursor csg=db.rawQuery("select * from QDETAIL where GOODSNO=? order by MID desc LIMIT 1", new String[]{mGoods});
									if (csg.getCount()>0) {
										csg.moveToFirst();
										value= new ContentValues();
										value.put("TR",Fields[0]);
										value.put("ID",Fields[1]);
										value.put("QKIND",Fields[2]);
										value.put("FORMNO",Fields[3]);
										value.put("HANDNO","+0");
										value.put("FORMDATE",Fields[5]);
										value.put("CREATEDATETIME",Fields[6]);
										value.put("ISCONFIRM",Fields[7]);
										value.put("ISCHECK",Fields[8]);
										value.put("EMPID",Fields[10]);
										value.put("EMPNAME",Fields[11]);
										value.put("USER",Fields[12]);
										value.put("USERNAME",Fields[13]);
										value.put("TRADETYPE",Fields[14]);
										value.put("DEPTNO",Fields[15]);
										value.put("GOODSNO",mGoods);
										value.put("GOODSNOS",mGoods+"-"+mColor+"-"+mSize);								
										value.put("SOURCENO",csg.getString(csg.getColumnIndex("SOURCENO")));
										value.put("UNIT1",mColorName);
										value.put("UNIT2",csg.getString(csg.getColumnIndex("COLORNO")));								
										value.put("UNIT",0);
										// The price column is chosen by trade type: TRADETYPE '2'
										// reads P2.
										value.put("UNITPRICE",csg.getDouble(csg.getColumnIndex("P"+Fields[14])));
										value.put("DISCOUNT",Disc);
										// ACOST is P1, read as an int, times the quantity.
										value.put("ACOST",""+(csg.getInt(csg.getColumnIndex("P1"))*valueN));
										value.put("RATE",1);
										value.put("RATEPRICE",0);
										value.put("REALSUM",0);
										// Example: 3 units at price 500 with discount 90 give
										// 3*90*500/100 = 1350.
										value.put("SUBPRICE",(valueN*Disc*csg.getDouble(csg.getColumnIndex("P"+Fields[14])))/100);
										value.put("P0",csg.getDouble(csg.getColumnIndex("P0")));
										value.put("P1",csg.getDouble(csg.getColumnIndex("P1")));
										value.put("P2",csg.getDouble(csg.getColumnIndex("P2")));
										value.put("P3",csg.getDouble(csg.getColumnIndex("P3")));
										value.put("P4",csg.getDouble(csg.getColumnIndex("P4")));
										value.put("P5",csg.getDouble(csg.getColumnIndex("P5")));
										value.put("COLOR",mColor);
										value.put("SIZE",mSize);								
										value.put("ORDDATE","");
										value.put("FINEDATE","");
										value.put("BATCH",csg.getString(csg.getColumnIndex("BATCH")));
										value.put("SUPPLY",csg.getString(csg.getColumnIndex("SUPPLY")));								
										// Type and country ids are stored as names when they
										// appear in the loaded lists; otherwise the stored value
										// is kept.
										int gtype = csg.getInt(csg.getColumnIndex("GOODSTYPE"));								
										int index = mTypeIdList.indexOf(gtype);
										if (index >=0) 
											value.put("GOODSTYPE",mTypeList.get(index));
										else 
											value.put("GOODSTYPE",csg.getString(csg.getColumnIndex("GOODSTYPE")));
										
										value.put("GOODSNAME",csg.getString(csg.getColumnIndex("GOODSNAME")));
										value.put("COLORS",csg.getString(csg.getColumnIndex("COLOR")));
										value.put("SIZES",csg.getString(csg.getColumnIndex("SIZE")));
										value.put("UNIT10",0);
										value.put("UNIT20",valueN);													
										value.put("UNIT30",0);
										value.put("UNIT40",0);
										value.put("PIC",csg.getString(csg.getColumnIndex("PIC")));
										value.put("PS","");						
										value.put("SEASON",csg.getInt(csg.getColumnIndex("SEASON")));
										int gcountry = csg.getInt(csg.getColumnIndex("COUNTRY"));								
										int cindex = mCountryIdList.indexOf(gcountry);
										if (cindex >= 0) 
											value.put("COUNTRY", mCountryList.get(cindex));
										else 
											value.put("COUNTRY", csg.getString(csg.getColumnIndex("COUNTRY")));
										value.put("YEAR",csg.getString(csg.getColumnIndex("UNIT2")));
							    		// A baseline of 0 means no qitems row exists yet, so it
							    		// inserts; otherwise it updates the existing row.
							    		if (Otott[nRow-2][(ColNoSizN*6)+Loca]==0) {
							    			db.insert("qitems", null, value);
							    		}else {
							    			db.update("qitems", value, "FORMNO=? and GOODSNOS=?", args);
							    		}
							    		isModify=1;
									}
									csg.close();							    		
						    	}							    	
						    	// The baseline follows the saved value, so the next save sees no
						    	// change for this combination.
						    	Otott[nRow-2][(ColNoSizN*6)+Loca]=valueN;
						     }
				    	}			    	
			  			if (isModify >0) {
							StringBuffer mySqlBuf=new StringBuffer();					  										
								mySqlBuf.delete(0, mySqlBuf.toString().length());
								// The base query text is kept in mySql so the two filters,
								// non-negative and negative UNIT20, can each be appended to it.
								mySqlBuf.append("select sum(UNIT20) as UNITS");
								mySqlBuf.append(" from qitems where FORMNO =?");
								mySqlBuf.append(" and QKIND =? ");
								String[] formArgs={Fields[3],Fields[2]};
								String mySql=mySqlBuf.toString();
								mySqlBuf.append("and UNIT20 >=0 ");
								Cursor cursory=db.rawQuery(mySqlBuf.toString(), formArgs);
		  						if (cursory.getCount()>0) {
		  							cursory.moveToFirst();
		  							data.dInc=cursory.getInt(cursory.getColumnIndex("UNITS"));					  							
		  						}else
		  							data.dInc=0;		  						
		  						cursory.close();
		  						
								mySqlBuf.delete(0, mySqlBuf.toString().length());
								mySqlBuf.append(mySql);
								mySqlBuf.append("and UNIT20 <0 ");
								Cursor cursorz=db.rawQuery(mySqlBuf.toString(), formArgs);
		  						if (cursorz.getCount()>0) {
		  							cursorz.moveToFirst();
		  							data.dMic=cursorz.getInt(cursorz.getColumnIndex("UNITS"));					  							
		  						}else
		  							data.dMic=0;			
		  						cursorz.close();
								
								mySqlBuf.delete(0, mySqlBuf.toString().length());
								mySqlBuf.append("select FORMNO,sum(UNIT20) as UNITS,sum(SUBPRICE) as SUBPRIS,");
								mySqlBuf.append("sum(ACOST) as ACOSTS from qitems");
								mySqlBuf.append(" where FORMNO =?");
								mySqlBuf.append(" and QKIND =?");
								mySqlBuf.append(" group by FORMNO");
								Cursor cursorx=db.rawQuery(mySqlBuf.toString(), formArgs);
		  						if (cursorx.getCount()>0) {
		  							value= new ContentValues();		  							
		  							cursorx.moveToFirst();
		  							// SDB setting 8 picks how the item total is rounded. For
		  							// 1234.5: 5 gives 1230, 1 gives 1230, 9 gives 1240, and any
		  							// other value gives 1235.
		  							int pers =Utilis.toInt(Utilis.getIni(this, "SYS", "SDB", 8));	
		  							double SUBP;
		  							if (pers==5) {
		  								SUBP=Math.round(cursorx.getDouble(cursorx.getColumnIndex("SUBPRIS"))/10)*10L;
		  							}else if (pers==1){
		  								SUBP=Math.floor(cursorx.getDouble(cursorx.getColumnIndex("SUBPRIS"))/10)*10;
		  							}else if (pers==9){
		  								SUBP=Math.ceil(cursorx.getDouble(cursorx.getColumnIndex("SUBPRIS"))/10)*10;
		  							}else {
		  								SUBP=Math.round(cursorx.getDouble(cursorx.getColumnIndex("SUBPRIS")));	
		  							}	  								
		  							data.dAtot=cursorx.getDouble(cursorx.getColumnIndex("UNITS"));
		  							data.dCosts=Math.round(cursorx.getDouble(cursorx.getColumnIndex("ACOSTS")));
		  							// HANDNO records the positive sum and, when there is one, the
		  							// negative sum: 12 and -2 give '+12 -2'.
		  							if (data.dMic==0)
		  								data.mHandno="+"+data.dInc;
		  							else
		  								data.mHandno="+"+data.dInc+" "+data.dMic;
		  							
		  							value.clear();
		  							value.put("TR",Fields[0]);
									value.put("ID",Fields[1]);
									value.put("QKIND",Fields[2]);
									value.put("FORMNO",Fields[3]);
									value.put("HANDNO",data.mHandno);
									value.put("FORMDATE",Fields[5]);
									value.put("CREATEDATETIME",Fields[6]);
									value.put("ISCONFIRM",Fields[7]);
									value.put("ISCHECK",Fields[8]);
									value.put("EMPID",Fields[10]);
									value.put("EMPNAME",Fields[11]);
									value.put("USER",Fields[12]);
									value.put("USERNAME",Fields[13]);
									value.put("TRADETYPE",Fields[14]);
									value.put("DEPTNO",Fields[15]);
									value.put("ORDCASH",Fields[16]);
									value.put("ORDCARD",Fields[17]);
									value.put("CASH",Fields[18]);
									value.put("CARD",Fields[19]);
									value.put("ATOT",Math.round(data.dAtot));
									value.put("ORDDATE",Fields[21]);
									value.put("FINEDATE",Fields[22]);
									value.put("ASUM",Math.round(SUBP));
									value.put("BSUM",Math.round(SUBP));	
									value.put("BILLRATE",1);
									value.put("COSTS",Math.round(data.dCosts));
									value.put("TURESUM",0);
									value.put("DISMONEY",0);
									value.put("BANKNO",Fields[29]);
									value.put("BANKNAME",mBankn);
									value.put("ATM",0);
									value.put("ATMDATE","");
									value.put("TRCASH",0);
									
									value.put("PS","");
									value.put("PS1","");
									value.put("PS2","");
									// Existing headers are updated by form number, kind and store;
									// new ones are inserted.
									if (isExist==1) {
										String[] args1={Fields[3],Fields[2],Fields[12]};
										db.update("qhead", value, "FORMNO=? and QKIND LIKE ? and USER=?", args1);
									}	
									else {
										db.insert("qhead", null, value);
									}
								}else
				    				db.execSQL("update qhead set TR=?,ASUM=0,ATOT=0,COSTS=0,HANDNO='+0',"+
				    							"ISCONFIRM='N',ISCHECK='N',FINEDATE='',ORDDATE='' where FORMNO=?", new Object[]{Fields[2],Fields[3]});
								cursorx.close();
			  			 }		  						  					  						  		
					}
			  		db.close();
			  }				
		}
		// Confirmation covers every header and qitems row of the order name, not only the shown
		// product.
		if (mode==1) {			
			SQLiteDatabase db= Utilis.getDB(GalleryViewVP.this);
			db.execSQL("update qhead set TR='20',ISCONFIRM='Y',ISCHECK='N' where EMPNAME=? and (ATOT>0)", new Object[]{mEdAdord.getText().toString()});
			db.execSQL("update qitems set TR='20',ISCONFIRM='Y',ISCHECK='N' where EMPNAME=?", new Object[]{mEdAdord.getText().toString()});	
			db.close();
			DBCloud.aa1_aa0_update_HI(this);	
			finish();
		}		
	} 
	/**
	 * Resets all four choice buttons before one of them is highlighted.
	 */
	private void clearAllBackground() {
		((Button) findViewById(R.id.btn_choice_all)).setBackgroundResource(R.drawable.keypad_count2);
		((Button) findViewById(R.id.btn_choice_cell)).setBackgroundResource(R.drawable.keypad_count2);
		((Button) findViewById(R.id.btn_choice_row)).setBackgroundResource(R.drawable.keypad_count2);
		((Button) findViewById(R.id.btn_choice_single)).setBackgroundResource(R.drawable.keypad_count2);
	}

	  /**
	   * Appends a digit while the buffer holds fewer than five characters, dropping a lone leading
	   * zero: '0' then '7' gives '7'. A press at five characters only shows a toast.
	   */
	  public void processNumber(String number) 
	  {		  		  
		  if (mBuf.length() < 5) 
		  {
			  if (mBuf.length() > 0 && mBuf.charAt(0) == '0') 
			  {
				  mBuf.delete(0, 1);
			  }
			  mBuf.append(number);
			  mInput.setText(mBuf.toString());  
		  }else
			  Toast.makeText(GalleryViewVP.this,"超過顯示位數", Toast.LENGTH_SHORT).show();		  
	  } 
	  
	  /**
	   * Empties the buffer and shows 0. Sign mode is left as it is.
	   */
	  public void cleanNumber() {		  	
		  int len = mBuf.length();
		  if (len > 0) {
		    	mBuf.delete(0, len);			
		  }
		  mInput.setText("0");
	  }
	  
	  /**
	   * Sets every store's allocation for every combination to the buffer value and recomputes the
	   * row 2 totals. With three stores besides the own one and buffer 5, each combination's total
	   * shows 15.
	   */
	  private void onSetAll() {	
		  for (int i = 4 ; i < mSizeLink.size(); i+=3) {
			 Otott[0][i-2]=0;
		  }			
		  mAddValue = Utilis.toInt(mBuf.toString());
		  for (int nRow=3;nRow<mCountRow.size();nRow++) {						 
			int nCellKey = mCountRow.get(nRow);	
			for (int i = 4 ; i < mSizeLink.size(); i+=3) {					  
			  int key = nCellKey + i;						  
			  int value = Utilis.toInt(mCountCell.get(key));
			  value = mAddValue;
			  mCountCell.remove(key);
			  mCountCell.put(key, String.valueOf(value));
			  Otott[nRow-2][i-2]=value;
			  Otott[0][i-2]=Otott[0][i-2]+value;
			  // Views are found by the same key that serves as their id.
			  TextView view = (TextView) mLayoutRoot.findViewById(key);
			  view.setText(""+value);			  
		    }
		  }
		  // Row 2 cells show the totals over the store rows from 3 onward.
		  int nCellKey = mCountRow.get(2);			  			
		  for (int i = 4 ; i < mSizeLink.size(); i+=3) {
			  int key = nCellKey + i;	
			  mCountCell.remove(key);
			  mCountCell.put(key, String.valueOf(Otott[0][i-2]));
			  TextView view = (TextView) mLayoutRoot.findViewById(key);
			  view.setText(""+Otott[0][i-2]);				  
		 }				  	  
	  }
	  /**
	   * Copies each store's order quantity into its allocation and recomputes the totals. The
	   * source index 3N+i-3 is the order slot of the combination whose allocation column is i; for
	   * example, with N=2, column 7 reads index 10.
	   */
	  private void onAutoAll() {		
		  for (int i = 4 ; i < mSizeLink.size(); i+=3) {
				Otott[0][i-2]=0;				  			
		  }
		  for (int nRow=3;nRow<mCountRow.size();nRow++) {						 
		    int nCellKey = mCountRow.get(nRow);		  
			for (int i = 4 ; i < mSizeLink.size(); i+=3) {				
			  int key = nCellKey + i;						  
			  int value=Otott[nRow-2][mSizeLink.size()-2+i-3];
			  mCountCell.remove(key);
			  mCountCell.put(key, String.valueOf(value));
			  Otott[nRow-2][i-2]=value;
			  Otott[0][i-2]=Otott[0][i-2]+value;				 
			  TextView view = (TextView) mLayoutRoot.findViewById(key);
			  view.setText(""+value);
			}			 
		  }
		  int nCellKey = mCountRow.get(2);		
		  for (int i = 4 ; i < mSizeLink.size(); i+=3) {
			  int key = nCellKey + i;	
			  mCountCell.remove(key);
			  mCountCell.put(key, String.valueOf(Otott[0][i-2]));
			  TextView view = (TextView) mLayoutRoot.findViewById(key);
			  view.setText(""+Otott[0][i-2]);				
		  }  				  				 
	  }
	  
	  /**
	   * Applies the buffer to the allocation cells chosen by mode, then recomputes every store's
	   * Otott allocation from the cell text and refreshes the row 2 totals. Mode 0 adds a non-zero
	   * buffer to the tapped cell, or sets the cell to zero when the buffer is zero. It keeps the
	   * buffer, so each tap adds again: cell 4 with buffer 3 becomes 7, then 10.
	   */
	  private void handleCount(int id,int row,int cell,int mode) {	
		  mAddValue = Utilis.toInt(mBuf.toString());
		  if (mode == 0) {
				int nCellKey = mCountRow.get(row);
				int key = nCellKey + cell;	
				int value = Utilis.toInt(mCountCell.get(key));
				if (mAddValue != 0) {
					value=value+mAddValue;
				}
				else 
				  value = mAddValue; 
				mCountCell.remove(key);
				mCountCell.put(key, String.valueOf(value));
				TextView view = (TextView) mLayoutRoot.findViewById(id);
				view.setText(""+value);							
		  }
		  else if (mode == 1) {				
				int nCellKey = mCountRow.get(row);			
				for (int i = 3 ; i < mSizeLink.size(); i++) {	
					if (i%3==1) {
					   int key = nCellKey + i;					
					   int value = Utilis.toInt(mCountCell.get(key));					   
					   value = mAddValue;  
					   mCountCell.remove(key);
					   mCountCell.put(key, String.valueOf(value));
					   TextView view = (TextView) mLayoutRoot.findViewById(key);
					   view.setText(""+value);	  
					}
				}
				cleanNumber();
		 }
		  else if (mode == 2) {			
				for (int nRow=3;nRow<mCountRow.size();nRow++) {
					int nCellKey = mCountRow.get(nRow);	
					int key = nCellKey + cell;					
					int value = Utilis.toInt(mCountCell.get(key));										
					value = mAddValue;  
					mCountCell.remove(key);
					mCountCell.put(key, String.valueOf(value));
					TextView view = (TextView) mLayoutRoot.findViewById(nCellKey + cell);
					view.setText(""+value);
				}
				cleanNumber();
		 }		  
		  else if (mode == 3) {
				for (int nRow=3;nRow<mCountRow.size();nRow++) {
					int nCellKey = mCountRow.get(nRow);		
					for (int i = 4 ; i < mSizeLink.size(); i+=3) {
						int key = nCellKey + i;	
						int value = Utilis.toInt(mCountCell.get(key));
						value = mAddValue;
						mCountCell.remove(key);
						mCountCell.put(key, String.valueOf(value));
						TextView view = (TextView) mLayoutRoot.findViewById(key);
						view.setText(""+value);
					}	
				}
				cleanNumber();
		 }
		  // Totals are always recomputed from the cell text, so Otott matches the grid whichever
		  // mode ran.
		  for (int i = 4 ; i < mSizeLink.size(); i+=3) {					 
			   Otott[0][i-2]=0;
		  }
		  for (int nRow=3;nRow<mCountRow.size();nRow++) {						 
		    int nCellKey = mCountRow.get(nRow);	
			for (int i = 4 ; i < mSizeLink.size(); i+=3) {					  
			  int key = nCellKey + i;
			  int value=Utilis.toInt(mCountCell.get(key));
			  Otott[nRow-2][i-2]=value;
			  Otott[0][i-2]=Otott[0][i-2]+value;
		    }
		  }
		  int nCellKey = mCountRow.get(2);			  			
		  for (int i = 4 ; i < mSizeLink.size(); i+=3) {
			  int key = nCellKey + i;	
			  mCountCell.remove(key);
			  mCountCell.put(key, String.valueOf(Otott[0][i-2]));
			  TextView view = (TextView) mLayoutRoot.findViewById(key);
			  view.setText(""+Otott[0][i-2]);				
		  }			  
	  }		  	  	
	  
		/**
		 * Returns a bitmap 1.2 times the source height. The source sits on top; 4 px below it
		 * comes its lower half, flipped and stretched by 1.2 and faded by a gradient mask. For a
		 * 200x200 source the result is 200x240, and the 120-row reflection starts at row 204, so
		 * only its top 36 rows show.
		 */
		public static Bitmap createReflectionBitmap(Bitmap src) { 
			int margin = 4;
			int width = src.getWidth();
			int height = src.getHeight(); 	
			Matrix matrix = new Matrix();	
			matrix.preScale(1, -1.2f);
			Bitmap reflection = Bitmap.createBitmap(src, 0, height / 2, width, height / 2, matrix, true); 
			Bitmap bitmap = Bitmap.createBitmap(width, height/5  + height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);	
			canvas.drawBitmap(src, 0, 0, null);	
			canvas.drawBitmap(reflection, 0, height + margin , null);	
			Paint paint = new Paint(); 	
			LinearGradient shader = new LinearGradient(0, height, 0, bitmap.getHeight() + margin, 
															0x80FFFFFF, 0x00FFFFFF,  Shader.TileMode.CLAMP); 	
			paint.setShader(shader);	
			// DST_IN keeps the drawn pixels scaled by the gradient's alpha, from half at the
			// source's bottom edge down to none at the end.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN)); 
			canvas.drawRect(0, height, width, bitmap.getHeight(), paint);
			return bitmap;  
		}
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
		/**
		 * Remembers a cell's grid row and column. mChoiceMode is read at tap time, so changing the
		 * mode affects cells that already exist.
		 */
		class Clickable implements View.OnClickListener {
			private int mRow;
			private int mCell;
			
			Clickable(int row, int cell) {
				mRow = row;
				mCell = cell;
			}
		
			public void onClick(View v) {
				int id = v.getId();
				handleCount(id, mRow, mCell, mChoiceMode);
			} 
		}	
		/**
		 * One grid row of TextViews sized from the cells, with 1 px right and bottom margins over
		 * a black background so the gaps show as grid lines.
		 */
		public class TableRowView extends LinearLayout {

			  public TableRowView(Context context, TableRow tableRow,int imode,int position) {
			    super(context);
			    setOrientation(LinearLayout.HORIZONTAL);
			    for (int i = 0; i < tableRow.getSize(); i++) {
			      TableCell tableCell = tableRow.getCellValue(i);
			      LayoutParams layoutParams = new LayoutParams(
			          tableCell.width, 
			          tableCell.height);
			      layoutParams.setMargins(0, 0, 1, 1);
			      TextView textCell = new TextView(context);
			      textCell.setLines(1);
			      textCell.setGravity(Gravity.CENTER);
			      textCell.setBackgroundColor(Color.WHITE);
			      // Text comes from mCountCell under key row*200+column, or X where no cell
			      // exists.
			      if (mCountRow.containsKey(position)) {
					  int key = mCountRow.get(position);
					  if (mCountCell.containsKey(key+i)) {												
						  textCell.setText(String.valueOf(mCountCell.get(key+i)));
						  
					  } 
					  else {
						  textCell.setText("X");				
					  }	
			      } 
			      else {
					  textCell.setText("X");		  
			      }			      
			      // The id equals the cell key, which the count methods use to find this view.
			      textCell.setId(position*200+i);
			      textCell.setTextColor(Color.BLACK);				
				  // Below the top header, column i>=2 has a role set by i%3: 2 is in/stock
				  // (yellow), 0 is sales/order (green), 1 is allocation. Allocation cells are
				  // tappable only from row 3 on; row 2's start blank on green and receive totals
				  // when counts run.
				  if (position>=1 && i>=2) {
					  if ((i+2)%3==1) 
					   		 textCell.setBackgroundResource(R.drawable.keypad_yellow);
					  else if ((i+2)%3==2) 
					   		 textCell.setBackgroundResource(R.drawable.keypad_green);
					  else if ((i+2)%3==0) {
						  if (position>2)
						   	   textCell.setOnClickListener(new Clickable(position,i));						   	
						  if (position==2) {
						   	 textCell.setBackgroundResource(R.drawable.keypad_green);
						   	 textCell.setText("");
						  }else 			   						 
						   	 textCell.setBackgroundResource(R.drawable.keypad_blue2);  
					  }
				  }
				  else if (position>0 && i==0 && imode==0) {
					   String colorN =DBUtil.ColorGetTxt(GalleryViewVP.this, textCell.getText().toString());
					   String[] colors = colorN.split(";");
					   textCell.setBackgroundColor(Utilis.toInt(colors[2]));
				  }
				  else if (position==0 && imode==1 && i>1) {
				   	String colorN =DBUtil.ColorGetTxt(GalleryViewVP.this, textCell.getText().toString());
				    String[] colors = colorN.split(";");	
				    if ((i+1)%3==0) {
				    	colorN =DBUtil.ColorGetTxt(GalleryViewVP.this, textCell.getText().toString());
					    colors = colorN.split(";"); 
				    }
				    
				    if ((i+1)%3==2) 
				   		 textCell.setBackgroundResource(R.drawable.keypad_blue2);
				    else {
				   		 textCell.setBackgroundColor(Utilis.toInt(colors[2])); 						   		
				   	}	 
				  }
				  else
				   	  textCell.setBackgroundColor(Color.rgb(208, 208, 208));
			      addView(textCell, layoutParams);
			    }
			    setBackgroundColor(Color.BLACK);
			  }
			}
}
