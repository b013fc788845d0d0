/*
 * Shows goods from the local SQLite tables qitems and qdetail as a thumbnail gallery, and lets the
 * user view one item's picture, price, discount and colour-by-size counts, then write edited
 * counts back as qitems rows of the current form. onCreate parses the "GalleryChild" extra and
 * builds one query chosen by pMode. updateListView loads the result into parallel arrays, and
 * Display fills every view for the selected position. visitAincome opens an entry screen, and
 * onActivityResult passes its answer to savedata, which deletes and re-inserts the rows and then
 * reloads the form through roback. The methods share mutable state: mMode and isIn mark whether
 * the goods are already in the form, the o* fields hold a snapshot used to detect edits, and the
 * change flag tells reCount whether to re-read the price views.
 */
package com.zenlelio.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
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
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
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

import com.zenlelio.adapter.TableAdapter;
import com.zenlelio.format.IDialog;
import com.zenlelio.format.ItemData;
import com.zenlelio.format.PItemData;
import com.zenlelio.main.AIncome;
import com.zenlelio.main.AIncomePc;
import com.zenlelio.main.AItem;
import com.zenlelio.main.APos;
import com.zenlelio.main.QPosff;
import com.fenrero.main.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * mMode takes four values here: 0 (from the caller or pMode 6), 1 (goods not yet in the form, or
 * nothing changed), 2 (goods already in the form, or edited) and 3 (browsing after an edit state).
 * searched, roback and delete act only while mMode is 2 or less, and savedata skips its work while
 * mMode is 0.
 */
public class GalleryViewP extends Activity {

	/**
	 * From what Display writes into them, views 07 to 10 show unit price, discount percent, total
	 * units and subtotal; 01 to 03 show goods number, name and the country/PS text.
	 */
	private TextView mTextView01;
	private TextView mTextView02;
	private TextView mTextView03;
	private TextView mTextView07;
	private TextView mTextView08;
	private TextView mTextView09;
	private TextView mTextView10;
	private LinearLayout mLayoutRoot = null;

  private Gallery mGallery01;
	private ImageView mImage;

	private EditText mEdSearch;

  private ImageButton mImgBtnSearch;
  private ImageButton mImgBtnRobk;

  private Button mBtnBrow;
  private Button mBtnNew;
  private Button mBtnDel;
  private Button mBtnExit;

  /**
   * Mirrored picture that Display builds for the large image; chgItems shows the same bitmap in
   * its price dialog, so it holds whatever goods was displayed last.
   */
  private Bitmap reflactionBitmap;

  /**
   * Goods, Apicstr and Atime are parallel arrays indexed by gallery position, holding goods
   * number, picture path and creation time; updateListView fills them from one cursor.
   */
  private String[] Goods;
	private String[] Apicstr;
	private String[] Atime;
  /**
   * anames, anumber and asizes come from splitting the colour names, colour codes and sizes
   * strings; attot is a flat colours-by-sizes grid addressed as sizeIndex + colourIndex *
   * asizes.length.
   */
  private String[] anames;
  private String[] anumber;
  private String[] asizes;
  private double[] attot;

  /**
   * Settings value split on the "!&!" separator; only element 8 is read, as the history-price
   * switch sQhis.
   */
  private final String[] backout = Utilis.getIni(this,"SYS","BACKOUT",9).split("!&!");

  /**
   * mArrayColorNumber and mArrayColorName hold the colour codes and names of the stock table rows
   * that Display builds on a long press.
   */
  private ArrayList<String> mArrayColorNumber = new ArrayList<String>();
  private ArrayList<String> mArrayColorName = new ArrayList<String>();
  /**
   * mSizeLink holds the stock table's header labels. mCountRow maps a table row index hi to the
   * base key hi*100, and mCountCell maps base key plus column index to the text of that cell.
   */
  LinkedList<String> mSizeLink = new LinkedList<String>();
  LinkedList<String> mColorLink = new LinkedList<String>();
  HashMap<Integer,Integer> mCountRow = new HashMap<Integer,Integer>();
	HashMap<Integer,String> mCountCell = new HashMap<Integer,String>();

	/**
	 * Header record of form fNo; it is loaded only when a form number was passed in, and stays
	 * null otherwise.
	 */
	PItemData dataH;
	/**
	 * Set when a history price was found for the current goods; savedata then marks positive
	 * counts with the "追" tag in PS.
	 */
	boolean bQHIS = false;
	/**
	 * Price tier suffix used to read column "P"+mTrade. It starts as "5" and is replaced by the
	 * header's trade value when a form is loaded.
	 */
	String mTrade="5";
	String mDept="SOS";
	/**
	 * pMode is the caller's query mode and picks the SQL in onCreate; mMode is the editing state
	 * described on the class.
	 */
	int pMode=1;
	int mMode=0;
	int sQhis=0;
	/**
	 * Kind code of the form; its first digit picks the quantity column, for example kind 31 uses
	 * UNIT30 and matches QKIND LIKE "3%".
	 */
	int nKind=30;
  String mKind=nKind+"";
	String mTime="";
  /**
   * Row limit read from settings; list queries are capped by it, and onCreate refuses to show a
   * result that reaches it.
   */
  String Maxx="";
  String aInput="";
  /**
   * Selects whether qdetail queries match on GOODSNO (0) or on SOURCENO (any other value).
   */
  int Source=0;
  int Wwidth;
  int Wheight;
  /**
   * Rounding switch: 0 rounds subtotals to whole numbers with Math.round, 1 keeps two decimals
   * through Utilis.dedb.
   */
  int dedbFlag    = 0;

  private final int RESULT_GALLERYO = 5566;
  int nUnit = 0;
  int isUnit = 0;
  int counts = 0;
  int mMid = 0;
  String fNo = "";
	String mPics="";
  String mGoods="";
  String mCountry = "";
  String mColor = "";
  String mColorno = "";
  String mySize = "";
  /**
   * Discounts are percentages where 100 means full price. defDiscount keeps the caller's value and
   * Display restores it for every goods.
   */
  double dDiscount = 100;
  double dUnitprice = 0;
  double dSubprice = 0;
  double defDiscount = 100;
  /**
   * Price and discount found by Qhis; Display copies them into dUnitprice and dDiscount when a
   * history rule applies.
   */
  private double hisDiscount = 100;
  private double hisUnitprice = 0;
  private int nQhis=0;
  /**
   * StdP0 and StdP1 hold the goods' P0 and P1 prices. StdP1 also drives ACOST in savedata and the
   * last menu label; StdP5 holds the P5 text used as the history lookup key.
   */
  private double StdP0 = 0;
  private double StdP1 = 0;
  private String StdP5 = "";
  double units = 0;
  double sumsubs = 0;
  int nPart=0;
  /**
   * 1 when the selected goods already has qitems rows in this form at mTime. savedata then deletes
   * those rows before inserting, so the rows are replaced rather than added to.
   */
  int isIn=0;
  /**
   * Number of rows currently loaded into the gallery arrays; ChkPic loops this many times.
   */
  int records = 0;
  /**
   * Position last shown by Display; the gallery selection listener compares against it so the same
   * item is not loaded twice.
   */
  int oposition = 0;
  String strRes="";
  /**
   * Sizes are separated by "," and colours by the full-width "，". The count list puts one row per
   * colour separated by "，" and one cell per size separated by ",", for example "2,0,1，0,0,3" for
   * two colours and three sizes.
   */
  private String mSplitSizes="";
  private String mSplitColorNo = "";
  private String mSplitColor = "";
  private String mSplitList = "";
  /**
   * Snapshot of units, count list, price and discount taken when an item is displayed or sent to
   * the entry screen; reCount, savedata and onActivityResult compare against it to find edits.
   */
  private double ounits = 0;
  private String oSplitList = "";
	private String oSplitList2 = "";
  private double oUnitprice = 0;
	private double oDiscount = 100;  
  private final int RESULT_INCOME = 1005;
	private final int RESULT_AITEM  = 1200;
  /**
   * Returned to the caller as GVP_modify; it becomes 1 once any price, count or child screen
   * reports a change.
   */
  int modify = 0;
  int localmodify = 0;
	/**
	 * App folder on external storage; the fallback picture para/img_additem.png is resolved under
	 * it.
	 */
	final String filepath = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ File.separator + "ZenleLio"; 
   Bundle bundle;    
  	
  @Override 
  public void onCreate(Bundle savedInstanceState) {
    // Screen size is read before the layout is sized, because the branches below pick image,
    // gallery and table dimensions from it.
    super.onCreate(savedInstanceState);
    //取得熒幕物件
    DisplayMetrics dm = new DisplayMetrics();
    //取得相關資訊
    getWindowManager().getDefaultDisplay().getMetrics(dm);
    //取得寬度
    Wwidth  = dm.widthPixels;
    //取得長度
    Wheight = dm.heightPixels;

    setContentView(R.layout.gallerysp);
    
	  mGallery01 = (Gallery)findViewById(R.id.myGallery1);
    mImage = (ImageView)findViewById(R.id.imageView105);
    mImgBtnSearch  = (ImageButton)findViewById(R.id.imageButton15);
    mImgBtnRobk = (ImageButton)findViewById(R.id.imageButton16);
    mEdSearch  = (EditText)findViewById(R.id.edSearch);
    mBtnBrow   = (Button)findViewById(R.id.btn_grybrow);
    mBtnNew   = (Button)findViewById(R.id.btn_newitem);
    mBtnDel   = (Button)findViewById(R.id.btn_grydel);
    mBtnExit   = (Button)findViewById(R.id.btn_gryexit);
    
    // The first matching branch wins, so order matters: a 720x1280 screen fails every earlier test
    // and lands on the 800/1280 branch (image 500x600, tableHeight 38, tabless 8). The smaller
    // branches leave tableHeight at its default of 30.
    if (Wwidth<=480 && Wheight<=800) {
      mImage.getLayoutParams().width  = 270;
      mImage.getLayoutParams().height = 350;
      mGallery01.getLayoutParams().height = 120;    	
      tabless = 8;
    } else
    if (Wwidth<=600 && Wheight<=1000) {
      mImage.getLayoutParams().width  = 330;
      mImage.getLayoutParams().height = 450;
      mGallery01.getLayoutParams().height = 120;    	
      tabless = 8;
    } else if (Wwidth<=576 && Wheight<=1024) {
            mImage.getLayoutParams().width  = 400;
            mImage.getLayoutParams().height = 600;
            mGallery01.getLayoutParams().height = 120;
            tabless = 8;
    } else if (Wwidth<=600 && Wheight<=1018) {
        mImage.getLayoutParams().width  = 400;
        mImage.getLayoutParams().height = 500;
        mGallery01.getLayoutParams().height = 120;
        tabless = 8;
    } else if (Wwidth<=800 && Wheight<=1000) {
      mImage.getLayoutParams().width  = 500;
      mImage.getLayoutParams().height = 500;
      mGallery01.getLayoutParams().height = 120;    	
      tableHeight = 24;
      tabless = 10;
    } else if (Wwidth<=800 && Wheight<=1280) {
      mImage.getLayoutParams().width  = 500;
      mImage.getLayoutParams().height = 600;
      mGallery01.getLayoutParams().height = 120;    	
      tableHeight = 38;
      tabless = 8;
    } else if (Wwidth<=900 && Wheight<=1600) {
      mImage.getLayoutParams().width  = 500;
      mImage.getLayoutParams().height = 700;
      mGallery01.getLayoutParams().height = 250;    	
      tableHeight = 30;
      tabless = 10;
    } else if (Wwidth<=1200 && Wheight<=1920) {
      mImage.getLayoutParams().width  = 550;
      mImage.getLayoutParams().height = 800;
      mGallery01.getLayoutParams().height = 250;
      tableHeight = 60;
      tabless = 8;
    } else if (Wwidth <= 1440 && Wheight <= 2560) {
      mImage.getLayoutParams().width  = 800;
      mImage.getLayoutParams().height = 1200;
      mGallery01.getLayoutParams().height = 300;    	
      tableHeight = 100;
      tabless = 10;
    } else {
      mImage.getLayoutParams().width  = 550;
      mImage.getLayoutParams().height = 800;
      mGallery01.getLayoutParams().height = 250;
      tableHeight = 50;
      tabless = 10;
     }
    
    mTextView01 = (TextView)findViewById(R.id.textViewg1);
    mTextView02 = (TextView)findViewById(R.id.textViewg2);
    mTextView03 = (TextView)findViewById(R.id.textViewg3);
    mTextView07 = (TextView)findViewById(R.id.textViewg7);
    mTextView08 = (TextView)findViewById(R.id.textViewg8);
    mTextView09 = (TextView)findViewById(R.id.textViewg9);
    mTextView10 = (TextView)findViewById(R.id.textViewg10);
    mLayoutRoot = (LinearLayout) findViewById(R.id.root);
    
    // The extra is comma-separated and at least nine fields long: 0 search text or goods number, 1
    // history flag, 2 discount, 3 form number, 4 kind, 5 mode, 6 source switch, 7 department, 8
    // creation time.
    String[] arrayW = this.getIntent().getExtras().getString("GalleryChild").split(",");
    String batch = arrayW[0];
    nQhis        = Utilis.toInt(arrayW[1]); 
    sQhis        = Utilis.toInt(backout[8]);
    dDiscount    = Utilis.toDouble(arrayW[2]);
		mTime        = arrayW[8];
    oDiscount    = dDiscount;
    defDiscount  = dDiscount;
    hisDiscount  = dDiscount;
    fNo 				 = arrayW[3];
    nKind = Utilis.toInt(arrayW[4]);
		// A missing or non-positive kind becomes 30, so mKind always has a first digit for the
		// UNITx0 column names.
		if (nKind<=0) {
			nKind = 30;}
    mKind = ""+nKind;
    mMode        = Utilis.toInt(arrayW[5]);	
    pMode        = mMode;
    // mMode collapses to 0 or 1, while pMode keeps the original value to choose the query below.
    if (mMode!=0) mMode=1;
    Source       = Utilis.toInt(arrayW[6]);
    mDept        = arrayW[7];
    
		// With an empty form number no header is read, and mTrade keeps its default tier.
		if (fNo.length()>0) {
			dataH     = DBUtil.PItem.getData(this, fNo, mKind, true);
			mTrade = ""+dataH.nTrade;
		}
    
    // nPart is 1 when the two department settings differ; the stock table then takes the
    // per-department branch instead of the all-department totals.
    if (!(Utilis.getIni(this,"SYS","DEPT",1)).equalsIgnoreCase
    						  (Utilis.getIni(this,"SYS","DEPT",6)))
    	nPart=1;

    if (Utilis.getIni(this,"SYS","SDB",7).equalsIgnoreCase("1"))
    		dedbFlag = 1;
    
    // When QPosff.PSWD is 1 and the kind is 10, 20 or 21, the country, price, discount and
    // subtotal views are hidden.
    if (QPosff.PSWD==1)
    	if (nKind==10 || nKind==20 || nKind==21) {
        mTextView03.setVisibility(View.INVISIBLE);
        mTextView07.setVisibility(View.INVISIBLE);
        mTextView08.setVisibility(View.INVISIBLE);
        mTextView10.setVisibility(View.INVISIBLE);
    }    	

    // The settings index is the kind's tens digit, so kind 31 reads entry 3.
    Maxx=Utilis.getIni(this,"HOST","MAXITEM",nKind/10);

    // Every branch selects GOODSNO, PIC and a third column (CREATEDATETIME or the literal '0'), so
    // updateListView can read three columns the same way. Modes 0, 2 and 6 read the form's own
    // rows; 1, 3 and 7 search qitems by goods number, source prefix or name; 4, 5, 8 and 9 search
    // qdetail.
    StringBuffer mySqlBuf = new StringBuffer();
    String[] sqlArgs = null;
		if (pMode==2) {
			mySqlBuf.append("select distinct GOODSNO,PIC,CREATEDATETIME from qitems");
	    mySqlBuf.append(" where FORMNO=? and GOODSNO =?");
	    mySqlBuf.append(" and CREATEDATETIME=?");
	    mySqlBuf.append(" order by FORMDATE,CREATEDATETIME DESC LIMIT 1");
	    sqlArgs = new String[] {fNo, batch, mTime};
		} else
    if (pMode==0) {
			mySqlBuf.append("select distinct GOODSNO,PIC,CREATEDATETIME from qitems");
    	mySqlBuf.append(" where FORMNO=?");
    	mySqlBuf.append(" and QKIND =?");
    	mySqlBuf.append(" order by GOODSNO ");
    	sqlArgs = new String[] {fNo, mKind};
    } else
    if (pMode==1) {
    	// Search results from outside the form carry '0' as their time, so Display finds no form
    	// rows for them and treats the goods as new.
    	mySqlBuf.append("select distinct GOODSNO,PIC,'0' from qitems");
    	mySqlBuf.append(" where GOODSNO like  ?");
    	mySqlBuf.append(" order by FORMDATE,CREATEDATETIME DESC LIMIT '"+Maxx+"'");
    	sqlArgs = new String[] {"%"+batch+"%"};
    } else
  	if (pMode==3) {
    	mySqlBuf.append("select distinct GOODSNO,PIC,'0' from qitems");
    	mySqlBuf.append(" where SOURCENO like ?");
    	mySqlBuf.append(" order by FORMDATE,CREATEDATETIME DESC LIMIT '"+Maxx+"'");
    	sqlArgs = new String[] {batch+"%"};
    } else
    if (pMode==6) {
      mySqlBuf.append("select distinct GOODSNO,PIC,CREATEDATETIME from qitems");
      mySqlBuf.append(" where FORMNO=?");
      mySqlBuf.append(" and QKIND =?");
      mySqlBuf.append(" order by GOODSNO ");
      sqlArgs = new String[] {fNo, mKind};
      // Mode 6 lists the same rows as mode 0 but starts mMode at 0 whatever the caller passed.
      mMode=0;
    } else
    if (pMode==7) {
      mySqlBuf.append("select distinct GOODSNO,PIC,'0' from qitems");
      mySqlBuf.append(" where GOODSNAME like  ?");
      mySqlBuf.append(" order by FORMDATE,CREATEDATETIME DESC LIMIT '"+Maxx+"'");
      sqlArgs = new String[] {"%"+batch+"%"};
      // After the name search pMode is treated as 1, so the single-result auto open and the pMode
      // checks in savedata behave as for a goods-number search.
      pMode=1;
    } else
    if (pMode==8) {
    	// Source picks the match column: 0 matches the goods number exactly, any other value
    	// matches the source number.
    	mySqlBuf.append("select distinct GOODSNO,PIC,'0' from qdetail");
    	if (Source==0) 
    		mySqlBuf.append(" where GOODSNO =?");
    	else mySqlBuf.append(" where SOURCENO =?");
    	mySqlBuf.append(" order by CREATEDATETIME DESC LIMIT 1");
    	sqlArgs = new String[] {batch};
    } else
    if (pMode==5) {
    	mySqlBuf.append("select distinct GOODSNO,PIC,'0' from qdetail");
    	if (Source==0) {
    		mySqlBuf.append(" where GOODSNO like  ?");
    		sqlArgs = new String[] {"%"+batch+"%"};
    	} else {
    		mySqlBuf.append(" where SOURCENO like  ?");
    		sqlArgs = new String[] {batch+"%"};
    	}
    	mySqlBuf.append(" order by CREATEDATETIME DESC LIMIT '"+Maxx+"'");
    } else
    if (pMode==4) {
    	mySqlBuf.append("select distinct GOODSNO,PIC,'0' from qdetail");
    	mySqlBuf.append(" where GOODSNAME like  ?");
    	mySqlBuf.append(" order by CREATEDATETIME DESC LIMIT '"+Maxx+"'");
    	sqlArgs = new String[] {"%"+batch+"%"};
    } else
    if (pMode==9) {
    	mySqlBuf.append("select distinct GOODSNO,PIC,'0' from qdetail");
    	mySqlBuf.append(" where PS like ?");
    	// PS searches use a fixed limit of 300 instead of the settings value.
    	mySqlBuf.append(" order by CREATEDATETIME DESC LIMIT 300");
    	sqlArgs = new String[] {"%"+batch+"%"};
    }
    
    SQLiteDatabase db = Utilis.getDB(this);
    Cursor cs = db.rawQuery(mySqlBuf.toString(), sqlArgs);
    // A result as large as the limit is rejected rather than cut: with Maxx "200", 200 rows shows
    // the toast and closes the screen with GVP_modify 0.
    if (cs.getCount() > 0) {
      if(cs.getCount()>=Utilis.toInt(Maxx)) {
     		Toast.makeText(this,"超過"+Maxx+"筆的部分無法顯示!請下次縮小範圍!", 
     										Toast.LENGTH_SHORT).show();
        Intent intentS = new Intent();
      	intentS.putExtra("GVP_modify", 0);
        setResult(RESULT_OK, intentS);
        cs.close();//關閉資料庫
        db.close(); 
      	finish();
      } else {
      	updateListView(cs);
        Display(0,0);
      }
    }
    // When exactly one goods was found outside plain form listing, the entry screen opens straight
    // away.
    if (pMode!=0 && records==1) visitAincome();
    cs.close();//關閉資料庫
    db.close();

    // A tap shows the goods and opens the entry screen; a long press vibrates and shows the stock
    // table (isListStk 1) without opening it.
    AdapterView.OnItemClickListener gridviewOnItemClickListener = new AdapterView.OnItemClickListener(){
      public void onItemClick(AdapterView<?> parent,View v, int position,long ids) {
      	Display(position,0);
        oposition=position;
        visitAincome();
      }
    };
    //建立onItemLongClick事件
    AdapterView.OnItemLongClickListener gridviewOnItemLongClickListener=new AdapterView.OnItemLongClickListener(){
      public boolean onItemLongClick(AdapterView<?> parent,View v,int position,long ids) {
      	Utilis.runVibrate(GalleryViewP.this);
      	Display(position,1);
        oposition=position;
        return true;
      }
    };
     
    //建立SetOnItemSelectedListener事件
    AdapterView.OnItemSelectedListener gallerySetOnItemSelectedListener = new AdapterView.OnItemSelectedListener(){
      // Selection fires while the gallery scrolls; redisplaying only on a new position avoids
      // reloading the item that a tap already showed.
      public void onItemSelected(AdapterView<?> parent, View v,int position, long ids) {
        if (position!=oposition) {
        	Display(position,0);
        	oposition=position;
        }
      }
      public void onNothingSelected(AdapterView<?> parent) {
      }
    };
    // The menu labels come from DialogMenu and its index equals the switch case. When PSWD is not
    // 1, the last label is rebuilt to append StdP1 and StdP0 side by side.
    mImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Utilis.runVibrate(GalleryViewP.this);
				if (QPosff.PSWD!=1) 
					DialogMenu[7]="返回("+StdP1+StdP0+")";
				DialogUtilis.showDialog(GalleryViewP.this,"請選擇以下功能",-1,DialogMenu, new IDialog() {
					@Override
					public void onDialogFinish(int id, String filename) {
						// Case 0 opens the history screen for all users, case 5 for the form
						// header's user; dataH is dereferenced there, so that choice needs a
						// loaded form.
						switch (id) {
						case 0:
							Intent intent = new Intent();
			        intent.putExtra("QHis_kind",nKind);
			        intent.putExtra("QHis_mode",1);
			        intent.putExtra("QHis_User","");
			        intent.putExtra("QHis_Goods",mGoods);	        
			        intent.setClass(GalleryViewP.this,QHis.class);
			        startActivity(intent);			
							break;
						case 1:
							chgItems();
							break;
						case 2:
				      Intent intent02 = new Intent();
			      	intent02.putExtra("mid", mMid);
			    		intent02.putExtra("batch", mGoods);
			    		// Item mode 4 with the current grid and prices goes to the entry screen
			    		// without a request code, so its answer is not processed here.
			    		intent02.putExtra("item_mode", 4);
			    		intent02.putExtra("cong",1);//智能清單
			    		intent02.putExtra("unit", nUnit);
			    		intent02.putExtra("size",mSplitSizes);
			    		intent02.putExtra("colorno",mSplitColorNo);
			    		intent02.putExtra("color",mSplitColor);
			    		intent02.putExtra("countlist",mSplitList);
			    		intent02.putExtra("mkind",mKind);
			    		intent02.putExtra("unitprice",dUnitprice);
			    		intent02.putExtra("discount",dDiscount);
		          if (QPosff.isOnkey==1)
				        intent02.setClass(GalleryViewP.this,AIncomePc.class);
		          else
				        intent02.setClass(GalleryViewP.this,AIncome.class);
				      startActivity(intent02);        
							break;
						case 3:
				      Bundle bundleW = new Bundle();
				      bundleW = new Bundle();
				      Intent intentW = new Intent();
		          bundleW.putString("GalleryChild", mGoods+","+"0"+","+"0");
				      intentW.setClass(GalleryViewP.this,GalleryViewWeb.class);
		          intentW.putExtras(bundleW);
				      startActivity(intentW); 				
							break;
						case 4:
				      Bundle bundleL = new Bundle();
				      bundleL = new Bundle();
				      Intent intentL = new Intent();
		          bundleL.putString("MkqrList", mGoods+","+"0"+","+"0");
				      intentL.setClass(GalleryViewP.this,MkqrList.class);
		          intentL.putExtras(bundleL);
				      startActivity(intentL); 				
							break;
						case 5:
							Intent intent05 = new Intent();
			        intent05.putExtra("QHis_kind",nKind);
			        intent05.putExtra("QHis_mode",1);
			        intent05.putExtra("QHis_User",dataH.mUser);
			        intent05.putExtra("QHis_Goods",mGoods);	        
			        intent05.setClass(GalleryViewP.this,QHis.class);
			        startActivity(intent05);			
							break;
						case 6:
							Intent intentgo2 = new Intent();
							intentgo2.putExtra("GalleryUser","");
							intentgo2.putExtra("GalleryGoods",mGoods);
							String Dept=mDept;
              // The placeholder department "SOS" is swapped for the configured department before
              // the order list screen is opened.
              if (mDept.equalsIgnoreCase("SOS"))
              	Dept=Utilis.getIni(GalleryViewP.this,"SYS","DEPT",1);
              intentgo2.putExtra("GalleryDept",Dept);
							intentgo2.putExtra("GalleryASK"," and GOODSNO='"+mGoods+"' ");
							intentgo2.putExtra("FormNo", "");
							intentgo2.putExtra("GalleryQKIND",mKind);
							intentgo2.putExtra("GalleryMode", 1);
							intentgo2.setClass(GalleryViewP.this,GalleryViewO.class);
			        // Returns through RESULT_GALLERYO, where a reported change sets modify and the
			        // form list is reloaded.
			        startActivityForResult(intentgo2,RESULT_GALLERYO);			
							break;
						case 7:

							break;
						}
					}
				});			
			}
		});    
  	//建立OnClick事件
    View.OnClickListener btnOnClickListener = new View.OnClickListener(){
      public void onClick(View v) {
      	// Searching is allowed only in the states 0 to 2, and only with non-empty text, which is
      	// upper-cased before the lookup.
      	if (mMode<=2) {
	      	if (mEdSearch.getText().toString().length()>0) {
      			aInput=mEdSearch.getText().toString().toUpperCase();
    				searched();
	    		} 
      	}
      }
    };

    //建立OnClick事件
    View.OnClickListener btnOnClickListenerR = new View.OnClickListener(){
      public void onClick(View v) {
      	roback();
      }
    };

    //建立OnClick事件
    View.OnClickListener btnOnClickListenerD = new View.OnClickListener(){
      public void onClick(View v) {
      	// Delete works only for goods already stored in the form (isIn 1), and removes exactly the
      	// rows of this form, kind, goods and time.
      	if (mMode<=2 && isIn==1) {
          SQLiteDatabase db = Utilis.getDB(GalleryViewP.this);
          String[] args = { fNo, mKind, mGoods, mTime};
	        db.delete("qitems", "FORMNO=? and QKIND=? and GOODSNO=? and CREATEDATETIME=?", args);
	        db.close();
      	  modify = 1;
      	  dDiscount=oDiscount;
          dUnitprice=oUnitprice;
	      	mSplitList = oSplitList;
          ounits=0;
	      	units=0;
	      	// With change at 0, the watcher call fired by the next setText keeps the restored
	      	// price and discount fields instead of re-reading the views; reCount then sets change
	      	// back to 1.
	      	change=0;
	      	mTextView07.setText(""+dUnitprice);
	      	mTextView08.setText(""+dDiscount);
	      	mTextView09.setText(""+units);
	      	mMode=1;
	      	Display(oposition,0);
	      	chkMode();
	    	}
      }
    };

    //建立OnClick事件
    View.OnClickListener btnOnClickListenerX = new View.OnClickListener(){
      public void onClick(View v) {
  			// Opens the goods master screen to create an item; its goods number comes back through
  			// RESULT_AITEM and is saved into the form.
  			Utilis.runVibrate(GalleryViewP.this);
  			Intent intent = new Intent();
	      intent.setClass(GalleryViewP.this,AItem.class);
	      intent.putExtra("item_mode", 0);
	      intent.putExtra("item_mid", 0);
	      intent.putExtra("item_from", 2);//0智能入帳2商品主檔
			  startActivityForResult(intent, RESULT_AITEM);
      }
    };

    //建立OnClick事件
    View.OnClickListener btnOnClickListenerB = new View.OnClickListener(){
      public void onClick(View v) {
      	// Nothing to browse until a query has filled the gallery arrays.
      	if (Goods==null) return;
      	Display(oposition,0);
        visitAincome();
      }
    };

    
    //設定完成返回
    View.OnClickListener btnOnClickOk = new View.OnClickListener() {
      public void onClick(View v) {
      	Intent intentS = new Intent();
      	//modify在返回時,有傳回從相簿有設變動
      	intentS.putExtra("GVP_modify", modify);
        setResult(RESULT_OK, intentS);
      	finish();
      }
    };
    
    //加入事件
    mGallery01.setOnItemClickListener(gridviewOnItemClickListener);//點選
    mGallery01.setOnItemLongClickListener(gridviewOnItemLongClickListener);//長按
    mGallery01.setOnItemSelectedListener(gallerySetOnItemSelectedListener);
    mImgBtnSearch.setOnClickListener(btnOnClickListener);
    mImgBtnRobk.setOnClickListener(btnOnClickListenerR);
    mBtnDel.setOnClickListener(btnOnClickListenerD);
    mBtnNew.setOnClickListener(btnOnClickListenerX);
    mBtnBrow.setOnClickListener(btnOnClickListenerB);
    mBtnExit.setOnClickListener(btnOnClickOk);     
    
    // Both views also back mTextView07 and mTextView08, so any price or discount text change
    // recomputes the subtotal and the editing state.
    TextView mAPrice=(TextView)findViewById(R.id.textViewg7);
    mAPrice.addTextChangedListener(watcherPrice);
    TextView mAdiscu=(TextView)findViewById(R.id.textViewg8);
    mAdiscu.addTextChangedListener(watcherPrice);
    mEdSearch.setOnKeyListener(new View.OnKeyListener() 
    {
      public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Enter with text runs the search; Enter on an empty field is consumed and only keeps the
        // focus in the field.
        if (event.getAction() == KeyEvent.ACTION_DOWN)
        {
        	if (keyCode == KeyEvent.KEYCODE_ENTER &&
        			mEdSearch.getText().toString().length()>0) {
            aInput=mEdSearch.getText().toString().toUpperCase();
            searched();
            return true;
          }
          else if (keyCode==KeyEvent.KEYCODE_ENTER) {
            mEdSearch.requestFocus();
            return true;
          }
        }
        return false;
    }});

    mEdSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() 
    {	
			public void onFocusChange(View arg0, boolean arg1) {
				if (arg1)
				  mEdSearch.getSelectionStart();
			}
  	});
    
    mBtnBrow.setOnFocusChangeListener(new View.OnFocusChangeListener() 
    {	
			public void onFocusChange(View v, boolean hasFocus) {
				// Focus landing on the browse button is sent back to the search field, so key
				// input keeps going to the search box.
				if (hasFocus) mEdSearch.requestFocus();
			}
  	});
  }

  private TextWatcher watcherPrice = new TextWatcher() 
	{
	  @Override
		public void afterTextChanged(Editable s) {}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {
			reCount();
		}
	};

  /**
   * The snapshot is taken right before launching, so onActivityResult can tell whether the entry
   * screen changed the grid, price or discount. AIncomePc is used instead of AIncome when
   * QPosff.isOnkey is 1.
   */
  private void visitAincome() {
  	oSplitList2 = mSplitList;
    oUnitprice=dUnitprice;
  	oDiscount=dDiscount;
    Intent intent = new Intent();
  	intent.putExtra("mid", mMid);
		intent.putExtra("batch", mGoods);
		intent.putExtra("item_mode", 2);
		intent.putExtra("cong",1);//智能清單
		intent.putExtra("unit", nUnit);
		intent.putExtra("size",mSplitSizes);
		intent.putExtra("colorno",mSplitColorNo);
		intent.putExtra("color",mSplitColor);
		intent.putExtra("countlist",mSplitList);
		intent.putExtra("mkind",mKind);
		intent.putExtra("unitprice",dUnitprice);
		intent.putExtra("discount",dDiscount);
    if (QPosff.isOnkey==1)
      intent.setClass(GalleryViewP.this,AIncomePc.class);
    else
      intent.setClass(GalleryViewP.this,AIncome.class);
		startActivityForResult(intent, RESULT_INCOME);      	
  }
  
  /**
   * Runs only when mMode is not 0 and the grid, discount or price differs from the snapshot, and
   * writes only with a form number. Shared columns are copied from the latest qdetail row of the
   * goods, or else from its latest qitems row. One qitems row is then inserted per non-zero
   * colour/size cell, after which the form list is reloaded and the header totals recounted.
   */
  private void savedata() {
    if (mMode!=0 && (oSplitList.equalsIgnoreCase(mSplitList)==false
    								  || oDiscount!=dDiscount || oUnitprice!=dUnitprice)) {
      if (fNo.length()>0) {
        SQLiteDatabase db = Utilis.getDB(GalleryViewP.this);
        StringBuffer mySqlBuf = new StringBuffer();
        ContentValues value=new ContentValues();
				// The header update fills value first, so header columns become part of every
				// inserted row unless a later put overwrites them.
				APos.upDBH(GalleryViewP.this,2,fNo,value,dataH);

	      mySqlBuf.append("select  * from qdetail");
	      mySqlBuf.append(" where GOODSNO=?");
	      mySqlBuf.append(" order by CREATEDATETIME DESC LIMIT 1");
	      Cursor cursor = null;
	      cursor=db.rawQuery(mySqlBuf.toString(), new String[] {String.valueOf(mGoods)});	      
	      // qdetail is preferred as the source of goods data; a goods with no qdetail row falls
	      // back to its newest qitems row below.
	      if (cursor.getCount()>0) {
	      	cursor.moveToFirst(); 
	        ItemData dataI = DBUtil.CItem.parseData(cursor, true);
	        value.put("ID",dataI.nState);
	        value.put("QKIND",mKind);
					value.put("HANDNO","");
					value.put("RATEPRICE",0);
					value.put("REALSUM",0);
	        value.put("SUPPLY",dataI.supply);
	        value.put("SOURCENO",dataI.sourceNo);
	        value.put("GOODSNO",mGoods);
          // The goods type id is swapped for its name from qc_type; with no matching row the
          // numeric id is stored. Country is resolved from qc_country the same way below.
          Cursor csT = db.rawQuery("select GOODTYPE from qc_type where `_ID`="+dataI.nGoodsType, null);
          if (csT.getCount()>0) {
            csT.moveToFirst();
	          value.put("GOODSTYPE",csT.getString(0));
          } else value.put("GOODSTYPE",dataI.nGoodsType);
					csT.close();
					value.put("GOODSNAME",dataI.goodsname);	
					value.put("DISCOUNT",dDiscount);
					value.put("P1",dataI.dP1);
					value.put("P2",dataI.dP2);
					value.put("P3",dataI.dP3);
					value.put("P4",dataI.dP4);
					value.put("P5",dataI.dP5);
					value.put("ORDDATE",dataI.nUnit);
					value.put("RATE",dataI.dBillRate);
					value.put("PIC",dataI.pic1);
					value.put("SEASON",dataI.nSeason);
					value.put("BATCH",dataI.batch);
					Cursor csC = db.rawQuery("select NAME from qc_country where _ID="+dataI.nCountry, null);
					if (csC.getCount()>0) {
						csC.moveToFirst();
					  value.put("COUNTRY",csC.getString(0)); 		
					} else value.put("COUNTRY",dataI.nCountry);
	        csC.close();
	        value.put("YEAR",dataI.nUnit2);
	        StdP0=dataI.dP0;
	        StdP1=dataI.dP1;
					// pMode 9 is set only while saving a newly created goods. The grid and units
					// then come from qdetail, and the price from the tier P0 to P5 named by the
					// header's trade value; any other trade value leaves dUnitprice unchanged.
					if (pMode==9) {
	          units=dataI.nTotalCount;
  	        mSplitSizes   = dataI.mSizes;
  	      	mSplitColor   = dataI.mColors;
  	      	mSplitColorNo = dataI.mColorsNo;
  	      	mSplitList    = dataI.mCountList;
  	      	// Tier example: trade 3 takes dataI.dP3 as the unit price for every inserted row.
  	      	switch (dataH.nTrade) {
  	      	case 0:
  	      		dUnitprice=dataI.dP0;    	  	      		
  	      		break;
  	      	case 1:
  	      		dUnitprice=dataI.dP1;    	  	      		
  	      		break;
  	      	case 2:
  	      		dUnitprice=dataI.dP2;    	  	      		
  	      		break;
  	      	case 3:
  	      		dUnitprice=dataI.dP3;    	  	      		
  	      		break;
  	      	case 4:
  	      		dUnitprice=dataI.dP4;    	  	      		
  	      		break;
  	      	case 5:
  	      		dUnitprice=dataI.dP5;    	  	      		
  	      		break;
  	      	}
	     		}
	     } else {	//商品檔沒有上下架資料
	      	// The buffer is emptied so the same StringBuffer can hold the fallback query.
	      	mySqlBuf.delete(0,mySqlBuf.toString().length());
		      mySqlBuf.append("select  * from qitems");
		      mySqlBuf.append(" where GOODSNO=?");
		      mySqlBuf.append(" order by FORMDATE,CREATEDATETIME DESC LIMIT 1");
		      Cursor cursor1=db.rawQuery(mySqlBuf.toString(), new String[] {String.valueOf(mGoods)});
			    if (cursor1.getCount()>0) {
			      cursor1.moveToFirst(); 
		        PItemData dataI = DBUtil.PItem.parseData(cursor1);
		        value.put("ID",dataI.nID);
		        value.put("QKIND",mKind);
		        value.put("SUPPLY",dataI.mSupply);
		        value.put("SOURCENO",dataI.mSourceNo);
		        value.put("GOODSNO",mGoods);
		        value.put("GOODSTYPE",dataI.mGoodsType);
		        value.put("GOODSNAME",dataI.mGoodsName);	
						value.put("DISCOUNT",dDiscount);
		        value.put("P1",dataI.dP1);
		        value.put("P2",dataI.dP2);
		        value.put("P3",dataI.dP3);
		        value.put("P4",dataI.dP4);
		        value.put("P5",dataI.dP5);
		        value.put("ORDDATE",dataI.mOrddate);
		        value.put("RATE",dataI.dRate);
		        value.put("PIC",dataI.mPic);
		        value.put("SEASON",dataI.nSeason);
		        value.put("BATCH",dataI.mBatch);
		        value.put("COUNTRY",dataI.mCountry); 		
		        value.put("YEAR",dataI.mYear);
			      StdP0=dataI.dP0;
			      StdP1=dataI.dP1;
			    }
			    cursor1.close();			
	      }
        // Existing rows are removed first, so saving an edited item replaces its rows instead of
        // adding to them.
        if (isIn==1) {
        	
          // The kind is matched by its first digit: kind "31" becomes "3%", which removes rows of
          // kinds 30 and 31 alike.
          String[] args = { fNo, mKind.substring(0,1)+"%", mGoods, mTime};
  	      db.delete("qitems", "FORMNO=? and QKIND LIKE ? and GOODSNO=? and CREATEDATETIME=? ", args);
          // Reusing mTime as the creation time keeps the rewritten rows under the same key that
          // Display and delete query by.
          value.remove("CREATEDATETIME");
  	      value.put("CREATEDATETIME",mTime);
        }
	      cursor.close();
	      // Colour names and codes are split on "，" and sizes on ","; names and codes must have
	      // matching lengths, because hi indexes both.
	      anames = mSplitColor.split("，");
        anumber = mSplitColorNo.split("，");
        asizes  = mSplitSizes.split(",");
        value.put("UNIT2",mSplitColorNo);
        value.put("COLORS",mSplitColor);
        value.put("SIZES",mSplitSizes);
      	// valueSTD refers to the same ContentValues object as value, so each row starts from the
      	// previous row's keys; every per-row column is therefore overwritten in the loop.
      	ContentValues valueSTD = value;
	      String listh[] = mSplitList.split("，");
	      for (int hi=0; hi<anames.length; hi++) {
					value = valueSTD;
      		value.put("COLOR",anumber[hi]);
      		value.put("UNIT1",anames[hi]);
	        // listh holds one entry per colour and listi one count per size. With sizes "S,M,L"
	        // and counts "2,0,1", rows are written for S with 2 and L with 1.
	        String listi[] = listh[hi].split(",");
	        for (int ai=0; ai<asizes.length; ai++) {
	        	// Zero cells produce no row; a negative count such as "-2" is still written and
	        	// gets the return tag in PS.
	        	if (Utilis.toInt(listi[ai])!=0) {
	        		value.put("GOODSNOS",mGoods+"-"+anumber[hi]+"-"+asizes[ai]);
	          	value.put("SIZE",asizes[ai]);
	          	// Cost is count times the P1 price to three decimals, for example 3 × 120 = 360.
	          	value.put("ACOST",Utilis.dedb(Utilis.toInt(listi[ai])*StdP1,3));
	    				value.put("UNIT10",0);
	    				value.put("UNIT20",0);
	    				value.put("UNIT30",0);
	    				value.put("UNIT40",0);
	    				// All four quantity columns are zeroed and then the kind's own column is
	    				// replaced, so kind 30 stores the count in UNIT30 and 0 in UNIT10, UNIT20
	    				// and UNIT40.
	    				value.remove("UNIT"+mKind.substring(0,1)+"0");
           		// UNIT mirrors the count only for a header marked "Y" in kinds 30 or 31; otherwise
           		// it stays 0.
           		if (dataH.mIscheck != null && dataH.mIscheck.equalsIgnoreCase("Y") && 
           				(mKind.equalsIgnoreCase("30") || mKind.equalsIgnoreCase("31")))
                 value.put("UNIT",Utilis.toInt(listi[ai]));
	      			else value.put("UNIT",0);
	      			value.put("UNIT"+mKind.substring(0,1)+"0",Utilis.toInt(listi[ai]));
							value.put("UNITPRICE",dUnitprice);
	            value.put("P0",StdP0);
			        // Subtotal example: 3 pieces at 250 with discount 80 gives 3*250*80/100 = 600;
			        // with dedbFlag 1 the same value is kept to two decimals.
			        if (dedbFlag==0)
	            	value.put("SUBPRICE",Math.round(Utilis.toInt(listi[ai])*dUnitprice*dDiscount/100));
			        else value.put("SUBPRICE",Utilis.dedb(Utilis.toInt(listi[ai])*dUnitprice*dDiscount/100,2));
	            // The PS tag is "追" for a history-priced non-negative count and "退" for a negative
	            // count, then the discount is appended when it is strictly between 0 and 100, for
	            // example "退85".
	            String mPS = "";
	            if (bQHIS && listi[ai].indexOf("-")<0)
	            	mPS = "追";
	            else if (listi[ai].indexOf("-")>=0)
	            	mPS = "退";
	            if (dDiscount<100 && dDiscount>0)
	            	mPS+=(int)dDiscount;
							value.put("PS",mPS);
	            int nKind1 = nKind;
	            // Stock is checked for every kind except 10, and the check's message is stored in
	            // FINEDATE; the warning toast appears only when the text contains "庫存不足" after its
	            // first character.
	            if (nKind1!=10) {
	              String stkAt = DBUtil.getStk(this, db, nKind1, dataH.mDeptno,
	                                dataH.mUser, mGoods+"-"+anumber[hi]+"-"+asizes[ai], Utilis.toInt(listi[ai]));
                value.put("FINEDATE", stkAt);
                if (stkAt.indexOf("庫存不足") > 0) {
                  Toast.makeText(this, stkAt, Toast.LENGTH_SHORT).show();
                }
              } else value.put("FINEDATE","");
	            db.insert("qitems", null, value);
	      		}
	        }
	      }
        // value and valueSTD are one object, so one clear empties both once the loop is done.
        valueSTD.clear();
        value.clear();
        db.close();
        // With the snapshot now equal to the saved grid, a repeated save of the same counts is
        // skipped.
        oSplitList = mSplitList;
      }
      // After saving, the screen returns to state 1, redraws the item, clears the search box,
      // reloads the form's goods, and recomputes the form header totals for this kind.
      mMode=1;
      chkMode();
      Display(oposition,0);
      mEdSearch.requestFocus();
      mEdSearch.setText("");
      roback();
      PosUtilis.reCountHead(this,fNo,"",mKind,dedbFlag);
    }
  }
  
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back acts like the exit button and returns GVP_modify so the caller can refresh.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      Intent intentS = new Intent();
    	intentS.putExtra("GVP_modify", modify);
      setResult(RESULT_OK, intentS);
      finish();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  /**
   * 1 tells reCount to read the price and discount views; Display and delete set it to 0 so their
   * own setText does not re-read half-updated views.
   */
  int change = 1;
  
  private void reCount() {
  	// The flag is consumed once: one watcher call skips the read and every later call reads the
  	// views again.
  	if (change==1) {
  		dUnitprice = Utilis.toDouble(mTextView07.getText().toString());
  		dDiscount = Utilis.toDouble(mTextView08.getText().toString());
  	}
  	change = 1;
  	// Subtotal is price × discount × units / 100, for example 250 × 90 × 4 / 100 = 900.
  	if (dedbFlag==0)
  	  dSubprice = Math.round(dUnitprice*dDiscount*units/100);
  	else dSubprice = Utilis.dedb(dUnitprice*dDiscount*units/100,2);
    mTextView10.setText(""+dSubprice);
    // Any difference from the snapshot marks the screen as edited (state 2, modify 1); matching
    // values return it to state 1 without clearing modify.
    if (dDiscount!=oDiscount || dUnitprice!=oUnitprice || mSplitList!=oSplitList) {
    	mMode=2;
    	modify = 1;
    	chkMode();
    } else {
    	mMode=1;
    	chkMode();
    }
  }
  
  /**
   * Builds one path per loaded row in gallery order; a missing path, or one without an image
   * extension, is replaced by the fallback picture. Only the extension is checked here, not
   * whether the file exists.
   */
  private List<String> ChkPic() {
    List<String> it = new ArrayList<String>();
      for (int i=0;i<records;i++) {
        if (Apicstr[i]!=null && getImageFile(Apicstr[i])) {
	        it.add(Apicstr[i]);
        } else 
          it.add(filepath + "/para/img_additem.png");
      }
    return it;
  }

  /**
   * The extension is the text after the last dot, lower-cased: "a/b.JPG" gives "jpg" and passes,
   * while a name with no dot is compared as a whole and normally fails.
   */
  private boolean getImageFile(String fName) {     
    boolean re;
    // 取得副檔名
    String end = fName.substring(fName.lastIndexOf(".") + 1,fName.length()).toLowerCase();
    // 判斷是否為圖片檔
    if (end.equals("jpg") || end.equals("gif") || end.equals("png") || end.equals("jpeg") || end.equals("bmp")) {
      re = true ;	
    } else {           
      re = false ;
    }
    return re ;
  }  
  
  /**
   * The lookup query comes from DBUtil.GVSQL with the upper-cased input and the source switch.
   * Matches replace the gallery and show the first item; a single match opens the entry screen at
   * once.
   */
  private void searched() {
    if (mMode<=2) {
      SQLiteDatabase db = Utilis.getDB(GalleryViewP.this);
      Cursor cs = DBUtil.GVSQL(this, db, aInput, Source, 0, 0);
      if (cs.getCount() > 0) {
        updateListView(cs);
    	  Display(0,0);
      } else {
        Toast.makeText(GalleryViewP.this, "查無此商品!", 
                Toast.LENGTH_SHORT).show();
        mEdSearch.requestFocus();
      }
      // records and the cursor count must both be 1; after a failed search records still holds the
      // previous list size.
      if (records == 1 && cs.getCount()==1) {
        cs.moveToFirst();
    	  visitAincome();
      } 
      cs.close();//關閉資料庫
      db.close();
    }
    // The search text is cleared even when the state blocks the search.
    mEdSearch.setText("");
  }
  
  /**
   * Reads columns 0 to 2 as goods number, picture and time. An empty cursor leaves the old arrays
   * and adapter in place but sets records to 0.
   */
  private void updateListView(Cursor cs) {
    int record = 0;
    if (cs.getCount() > 0) {
      Goods = new String[cs.getCount()];
      Apicstr = new String[cs.getCount()];
      Atime = new String[cs.getCount()];

      // moveToNext from the starting position visits every row, so the cursor must not have been
      // moved before this call.
      while (cs.moveToNext()) {
        Goods[record]=cs.getString(0);
        Apicstr[record]=cs.getString(1);
        Atime[record]=cs.getString(2);
        record++;
      }
    }
    // A new adapter is made only when rows were read; its picture list comes from ChkPic, which
    // depends on records being set first.
    records=record;
    if (record > 0) {
      //建立ViewGroup
      mGallery01.setAdapter(new ImageAdapter(this,ChkPic()));
    }
  }
  
  /**
   * tableHeight is the stock table cell height and tabless the divisor for cell width; onCreate
   * sets both from the screen size.
   */
  int tableHeight = 30;
  int tabless = 8;

  /**
   * Only relabels the exit button; the editing state itself lives in mMode.
   */
  private void chkMode() {
  	mBtnExit.setText("返回單據");
  }
  
  /**
   * Shows the goods at positionid: picture, colour and size lists, and either the form's stored
   * counts and price (editing) or master data with a tier or history price. It then rewrites the
   * views and the count list snapshot. With isListStk above 0 it also builds the in/sales/stock
   * table for the goods.
   */
  private void Display(int positionid,int isListStk) {
  	int position=positionid;
  	oposition=position;
    // Totals and prices are reset first, so values from the previously shown goods cannot leak
    // into this one.
    units = 0;
    ounits = 0;
    oUnitprice = 0;
    dUnitprice = 0;
    hisDiscount = defDiscount;
    hisUnitprice = 0;
    sumsubs = 0;
  	mGoods=Goods[position];
  	mPics=Apicstr[position];
  	mTime=Atime[position];

  	// 載入圖檔
    if (mPics!=null && mPics.length()>0) {
      File localFile = new File(mPics);
      if (localFile.exists() == false)
      	mPics = filepath + "/para/img_additem.png";
    } else mPics = filepath + "/para/img_additem.png";	

    SQLiteDatabase db = Utilis.getDB(GalleryViewP.this);
    StringBuffer mySqlBuf = new StringBuffer();
   	mSplitSizes = "";
    mSplitColorNo = "";
    mSplitColor = "";
    StdP0=0;
    StdP1=0;
    // Across all qdetail rows of the goods, the longest colour code string and the longest size
    // string win; unit, PS text and MID come from the last row read, and MID is 0 when there is
    // none.
    Cursor cst = db.rawQuery("select distinct COLORNO,COLOR,SIZE,UNIT,PS,MID from qdetail "+
   				" where GOODSNO=?", new String[] {String.valueOf(mGoods)});
    if (cst.getCount()>0) {
      while (cst.moveToNext()) {
      	// For example "01，02" replaces "01", so the most complete colour list is kept.
      	if (cst.getString(0).length()>mSplitColorNo.length()) {
          mSplitColorNo = cst.getString(0);
    	    mSplitColor = cst.getString(1);
    	  }
        if (cst.getString(2).length()>mSplitSizes.length())
      	  mSplitSizes = cst.getString(2);
      	nUnit = cst.getInt(3);
      	mCountry = cst.getString(4);
        mMid = cst.getInt(5);
      }
    } else mMid=0;
  	cst.close();

    
    // Form rows are checked only with a form number and in states 0 to 2; state 3 and screens
    // without a form fall to browsing.
    if (fNo.length()>0 && mMode<=2) {
      mySqlBuf.delete(0,mySqlBuf.toString().length());
      mySqlBuf.append("select GOODSNO,GOODSNAME,COUNTRY,COLOR,SIZE,UNIT1,");
      mySqlBuf.append("UNITPRICE,P0,DISCOUNT,sum(SUBPRICE) as SUMSUB,");
      // SUBUNIT sums the kind's quantity column, for example UNIT30 for kind 31, per colour, size
      // and price group.
      mySqlBuf.append("sum(UNIT"+mKind.substring(0,1)+"0) as SUBUNIT ,CREATEDATETIME,P1");
      mySqlBuf.append(" from qitems "+
                     " where FORMNO=? and GOODSNO=?");
      mySqlBuf.append(" and CREATEDATETIME=?");
      mySqlBuf.append(" group by GOODSNO,GOODSNAME,COUNTRY,COLOR,SIZE,UNIT1,");
      mySqlBuf.append("UNITPRICE,P0,DISCOUNT,CREATEDATETIME,P1");
      Cursor cs = db.rawQuery(mySqlBuf.toString(),
          new String[] {fNo, String.valueOf(mGoods), String.valueOf(mTime)});

      if (cs.getCount() > 0) {
        cs.moveToFirst(); 
      	// Rows found means the goods is already in the form, so the screen enters editing state
      	// with the stored price and discount as the snapshot.
      	mMode=2;
    		setTitle(mGoods+"編輯中!!");
        isIn=1;
      	mTextView01.setText(cs.getString(cs.getColumnIndex("GOODSNO"))); 
      	mTextView02.setText(cs.getString(cs.getColumnIndex("GOODSNAME")));
     	  dUnitprice = cs.getDouble(cs.getColumnIndex("UNITPRICE"));
        dDiscount = cs.getDouble(cs.getColumnIndex("DISCOUNT"));
      	oUnitprice = dUnitprice;
      	oDiscount = dDiscount;
      	mTextView03.setText(cs.getString(cs.getColumnIndex("COUNTRY"))); 
      	StdP0=cs.getDouble(cs.getColumnIndex("P0"));
      	StdP1=cs.getDouble(cs.getColumnIndex("P1"));
        anumber = mSplitColorNo.split("，");
        anames  = mSplitColor.split("，");
        asizes  = mSplitSizes.split(",");
        // Two colours and three sizes give 6 cells; colour 1, size 2 lands at index 2 + 1*3 = 5.
        attot   = new double[asizes.length*anumber.length];
      	mTime = cs.getString(cs.getColumnIndex("CREATEDATETIME"));
      	cs.moveToFirst(); 
  			for (int ii=0;ii<cs.getCount();ii++) {
        	units += cs.getDouble(cs.getColumnIndex("SUBUNIT"));
        	sumsubs += cs.getDouble(cs.getColumnIndex("SUMSUB"));
          for (int hi=0; hi<anumber.length; hi++) {
      	    for (int ai=0; ai<asizes.length; ai++) {
      	    	// Each grouped row adds its quantity to the cell whose colour code and size match;
      	    	// a row with no matching colour or size still counts toward units.
      	    	if (anumber[hi].equalsIgnoreCase(
      	    			cs.getString(cs.getColumnIndex("COLOR")))) 
      	    		if (asizes[ai].equalsIgnoreCase(cs.getString(cs.getColumnIndex("SIZE")))) {
                  attot[(ai)+(hi*asizes.length)] += 
                  	cs.getDouble(cs.getColumnIndex("SUBUNIT"));
                }
      	      }
          }
          cs.moveToNext();
        }
      } else {
      	// No stored rows means a new entry for this goods in the form.
      	mMode=1;
      	isIn=0;
    		setTitle(mGoods+"新增中!!");
      }
      cs.close();
    } else {
  		setTitle(mGoods+"流覽中!!");
    	// When no form rows are read, an editing state 2 becomes 3, so search, delete and reload
    	// stop acting on this goods.
    	if (mMode==2) {
      	mMode=3;
      	isIn=0;
      }
    }

	  // In every state except editing, price and names come from master data and the grid starts
	  // at zero.
	  if (mMode!=2) {
      anumber = mSplitColorNo.split("，");
      anames = mSplitColor.split("，");
      asizes = mSplitSizes.split(",");
      attot = new double[asizes.length*anumber.length];
      
      String mQHisY = "";
      int mQHisSea = 0;
  //取得商品資料    
    	mySqlBuf.delete(0,mySqlBuf.toString().length());
      mySqlBuf.append("select distinct GOODSNO,GOODSNAME,P0,P1,P2,P3,P4,P5,PS,");
    	mySqlBuf.append("SEASON,UNIT2");
      mySqlBuf.append(" from qdetail");
      mySqlBuf.append(" where GOODSNO=? order by CREATEDATETIME DESC LIMIT 1");
      Cursor cs = db.rawQuery(mySqlBuf.toString(), new String[] {String.valueOf(mGoods)});
      if (cs.getCount()>0) {
      	cs.moveToFirst(); 
      	mTextView01.setText(mGoods);
      	mTextView02.setText(cs.getString(cs.getColumnIndex("GOODSNAME")));
      	mCountry = cs.getString(cs.getColumnIndex("PS"));
        dDiscount = defDiscount;
      	// The tier suffix picks the price column, for example mTrade "3" reads P3.
      	dUnitprice = cs.getDouble(cs.getColumnIndex("P"+mTrade));
      	StdP0=cs.getDouble(cs.getColumnIndex("P0"));
      	StdP1=cs.getDouble(cs.getColumnIndex("P1"));
      	StdP5=cs.getString(cs.getColumnIndex("P5"));
      	mQHisY=cs.getString(cs.getColumnIndex("UNIT2"));
      	mQHisSea=cs.getInt(cs.getColumnIndex("SEASON"));
      } else {
        // Goods without a qdetail row are read from their newest qitems row, which stores the year
        // in YEAR instead of UNIT2.
        mySqlBuf.delete(0,mySqlBuf.toString().length());
        mySqlBuf.append("select distinct GOODSNO,GOODSNAME,P0,P1,P2,P3,P4,P5,");
    	  mySqlBuf.append("SEASON,YEAR");
        mySqlBuf.append(" from qitems");
        mySqlBuf.append(" where GOODSNO=? order by FORMDATE,CREATEDATETIME DESC LIMIT 1");
        Cursor cs1 = db.rawQuery(mySqlBuf.toString(), new String[] {String.valueOf(mGoods)});
        if (cs1.getCount()>0) {
      	  cs1.moveToFirst(); 
      	  mTextView01.setText(mGoods);
      	  mTextView02.setText(cs1.getString(cs1.getColumnIndex("GOODSNAME")));
      	  dUnitprice = cs1.getDouble(cs1.getColumnIndex("P"+mTrade));
          dDiscount = defDiscount;
      	  StdP0=cs1.getDouble(cs1.getColumnIndex("P0"));
      	  StdP1=cs1.getDouble(cs1.getColumnIndex("P1"));
      	  StdP5=cs1.getString(cs1.getColumnIndex("P5"));
      	  mQHisY=cs1.getString(cs1.getColumnIndex("YEAR"));
      	  mQHisSea=cs1.getInt(cs1.getColumnIndex("SEASON"));
        }
        cs1.close();
     	}
      cs.close();

    	//抓歷史統計
      hisUnitprice = dUnitprice;
      hisDiscount = dDiscount;
      String myGoodsNo = mGoods;
      bQHIS = false;
      boolean QuseU = false;
      // A name starting with "*" gets full price (discount 100) whenever the discount is positive,
      // and the history rules are skipped.
      if (mTextView02.getText().toString().indexOf("*")==0 && dDiscount>0) {
        dDiscount = 100;
      } else {
        // With setting 4 on trade 3, or setting 5 on trade 5, the price table qc_ppri is searched
        // by the P5 text, year and season, but only for kind 31; a hit replaces price and
        // discount.
        if (dataH != null && ((sQhis==4 && dataH.nTrade==3) || (sQhis==5 && dataH.nTrade==5))) {
          myGoodsNo = StdP5;
          if (nKind==31) bQHIS = Qhis(this, dataH.mUser, myGoodsNo, mQHisY, mQHisSea, 1);
          if (bQHIS) {
            QuseU = true;
            dUnitprice=hisUnitprice;
            dDiscount=hisDiscount;
          }
        }
        // Otherwise, with the caller's history flag set, the last qitems price of this user for
        // the goods is used.
        if (!QuseU) {
          if (nQhis == 1 && dataH != null) {
            bQHIS = Qhis(this, dataH.mUser, mGoods, mQHisY, mQHisSea, 0);
          }
          if (nQhis == 1 && bQHIS) {
            dUnitprice = hisUnitprice;
            dDiscount = hisDiscount;
          }
        }
      }
    	mTextView03.setText(mCountry);
    }
  	// Each snapshot field is set just before its view, and the subtotal view is written last, so
  	// it shows the stored sum rather than the watcher's recomputed value.
  	change = 0;
    oUnitprice=dUnitprice;
    mTextView07.setText(""+dUnitprice);
    oDiscount=dDiscount;
    mTextView08.setText(""+dDiscount);
    ounits = units;
    mTextView09.setText(""+units);
    mTextView10.setText(""+sumsubs);
    // Turns attot back into the count list format, for example [2,0,1,0,0,3] with three sizes
    // gives "2,0,1，0,0,3".
    StringBuffer mInCountList = new StringBuffer();
    for (int hi=0; hi<anumber.length; hi++) {
      for (int ai=0; ai<asizes.length; ai++) {
  	    mInCountList.append(""+Math.round(attot[(ai)+(hi*asizes.length)]));
  	    if (ai<asizes.length-1) mInCountList.append(",");
      }
      if (hi<anumber.length-1) mInCountList.append("，"); 
    }
    // Setting both strings to the same value means no grid change is seen until the entry screen
    // returns a different list.
    oSplitList=mSplitList=mInCountList.toString();

    // The table is built only when sizes, colour codes and colour names are all non-empty.
    if (isListStk>0) {
      if (mSplitSizes!=null && mSplitSizes.length()>0 && 
      	 mSplitColorNo!=null && mSplitColorNo.length()>0) {
        if (mSplitColor!=null && mSplitColor.length()>0) {
          mArrayColorNumber.clear();
          mArrayColorNumber.removeAll(mArrayColorNumber);
          mArrayColorName.clear();
          mArrayColorName.removeAll(mArrayColorName);
          for (int hi=0; hi<anumber.length; hi++) {
            mArrayColorNumber.add(anumber[hi]);
          }
          String names[] = mSplitColor.split("，");
          for (int hi=0; hi<names.length; hi++) {
            mArrayColorName.add(names[hi]);
          }
          mLayoutRoot.removeAllViews();
          mSizeLink.clear();
          mCountRow.clear();
          mCountCell.clear();
          // Header row: code and colour, then three columns per size for in, sales (order) and
          // stock.
          mSizeLink.add("代碼");
          mSizeLink.add("顏色");
          // ttot holds three strings per colour/size cell, at asizes.length*hi*3 + ai*3 plus 0 for
          // in, 1 for sales and 2 for stock.
          String[] ttot = new String[asizes.length*3*anumber.length];
  			  String[] ptot = new String[asizes.length*anumber.length];
  			  for (int ii=0; ii<asizes.length*3*anumber.length; ii++) {
  			    ttot[ii] = "";
  			  }
  			  for (int ii=0; ii<asizes.length*anumber.length; ii++) {
  			    ptot[ii] = "";
  			  }
  			  for (int ai=0; ai<asizes.length; ai++) {
  			    mSizeLink.add(asizes[ai]+"進");    
  			    mSizeLink.add(asizes[ai]+"銷(訂)");
  			    mSizeLink.add(asizes[ai]+"存");
  			  }
          // Row hi gets base key hi*100. Header cells use the column index; data rows put the
          // colour code in column 0 and the colour name in the other columns until the counts
          // overwrite them from column 2. Keys stay distinct while a row has fewer than 100
          // columns.
          for (int hi=0;hi<mArrayColorName.size()+1;hi++) {
            mCountRow.put(hi,hi*100);
            for (int ai=0; ai<mSizeLink.size(); ai++) {
              if (hi==0) {
                mCountCell.put(ai,mSizeLink.get(ai));	
              } else if (ai==0) {                   	
                mCountCell.put(hi*100+ai,mArrayColorNumber.get(hi-1));	
              } else {                   	
                mCountCell.put(hi*100+ai,mArrayColorName.get(hi-1));
              }
            }
          }
        try {                   	
           mySqlBuf.delete(0,mySqlBuf.toString().length());
           Cursor cs;
           // All-department view: one grouped query over kinds 10, 20, 30 and 40 gives the totals
           // for each colour and size.
           if (nPart==0 && 
             (mDept.equalsIgnoreCase("SOS") || 
             mDept.equalsIgnoreCase("AA"))) {
             // 全部門合計：進、銷(訂)、存
             mySqlBuf.append("select GOODSNO,COLOR,SIZE,");
             mySqlBuf.append("sum(UNIT10) as SUM10,sum(UNIT20) as SUM20,sum(UNIT30) as SUM30,sum(UNIT40) as SUM40,sum(UNIT) as SUM1");
             mySqlBuf.append(" from qitems"); 
             mySqlBuf.append(" where GOODSNO=? and (QKIND ='10' or QKIND ='20' or QKIND ='30' or QKIND ='40')");
           	 mySqlBuf.append(" group by GOODSNO,COLOR,SIZE");
           	 cs = db.rawQuery(mySqlBuf.toString(), new String[] {String.valueOf(mGoods)}); 
           	 if (cs.getCount()>0) {
         	     cs.moveToFirst(); 
                 for (int ii = 0;ii<cs.getCount();ii++) {
                   String mColor = cs.getString(cs.getColumnIndex("COLOR"));
                   String mSize = cs.getString(cs.getColumnIndex("SIZE"));
                   for (int hi=0; hi<anumber.length; hi++)                   			                   
                     if (mColor.equalsIgnoreCase(anumber[hi])) {
                       for (int ai=0; ai<asizes.length; ai++)
                   	     if (mSize.equalsIgnoreCase(asizes[ai])) {
                           // In is SUM10. Sales is SUM30+SUM40-SUM1 followed by SUM1 in brackets.
                           // Stock is SUM10-(SUM20+SUM30+SUM40). With 20, 2, 5, 1 and 3 this gives
                           // "20", "3(3)" and "12".
                           ttot[asizes.length*hi*3+ai*3] = ""+
              	    											 Math.round(cs.getInt(cs.getColumnIndex("SUM10"))) ;		        	
                           ttot[asizes.length*hi*3+ai*3+1] = ""+
                   			       Math.round(cs.getInt(cs.getColumnIndex("SUM30"))
                   			       +cs.getInt(cs.getColumnIndex("SUM40"))-cs.getInt(cs.getColumnIndex("SUM1"))) +
                   			       "("+cs.getInt(cs.getColumnIndex("SUM1"))+")" ;     
                           ttot[asizes.length*hi*3+ai*3+2] = ""+
                  	    											Math.round(cs.getInt(cs.getColumnIndex("SUM10"))
                  	    											- (cs.getInt(cs.getColumnIndex("SUM20"))+cs.getInt(cs.getColumnIndex("SUM30"))+cs.getInt(cs.getColumnIndex("SUM40")))
                  	    		  )
                  	    												;			    		
                         }	                   	
                     }
                   cs.moveToNext();
                 }
               }
               cs.close();			
           	} else {
           		// Department view: rows are grouped per user and kind and added into the cells one
           		// by one; departments other than SOS or AA are limited to their own USER or
           		// DEPTNO.
           		String[] stkArgs;
           		mySqlBuf.append("select GOODSNO,COLOR,SIZE,USER,QKIND,");
           		mySqlBuf.append("sum(UNIT20) as SUM20,sum(UNIT30) as SUM30,sum(UNIT40) as SUM40,sum(UNIT) as SUM1");        	     
           		if (mDept.equalsIgnoreCase("SOS") || mDept.equalsIgnoreCase("AA")) {
                     mySqlBuf.append(" from qitems where GOODSNO=?");
                     stkArgs = new String[] {String.valueOf(mGoods)};
           		} else {
           	         mySqlBuf.append(" from qitems where GOODSNO=? and (USER=? or DEPTNO=?)");
           	         stkArgs = new String[] {String.valueOf(mGoods), mDept, mDept};
           		}
               mySqlBuf.append(" group by GOODSNO,COLOR,SIZE,USER,QKIND");
        	     cs = db.rawQuery(mySqlBuf.toString(), stkArgs); 
        	     if (cs.getCount()>0) {
              cs.moveToFirst(); 
              for (int ii = 0;ii<cs.getCount();ii++) {
                String mColor = cs.getString(cs.getColumnIndex("COLOR"));
                String mSize = cs.getString(cs.getColumnIndex("SIZE"));
                for (int hi=0; hi<anumber.length; hi++)     
                  if (mColor.equalsIgnoreCase(anumber[hi])) {
                    for (int ai=0; ai<asizes.length; ai++)
                      if (mSize.equalsIgnoreCase(asizes[ai])) {
                        // Kind 20, or kind 21 from the configured department, adds SUM20 to in and
                        // stock; kind 21 from another department subtracts it from both.
                        if ((cs.getString(4)).equalsIgnoreCase("20") ||
                            ((cs.getString(3)).equalsIgnoreCase(Utilis.getIni(this,"SYS","DEPT",1))
                            && (cs.getString(4)).equalsIgnoreCase("21"))) {
                      		ttot[asizes.length*hi*3+ai*3] = ""+
                      	    		  (Utilis.toInt(ttot[asizes.length*hi*3+ai*3])+Math.round(cs.getInt(cs.getColumnIndex("SUM20"))));
                   	      	ttot[asizes.length*hi*3+ai*3+2] = ""+
                  	    		  (Utilis.toInt(ttot[asizes.length*hi*3+ai*3+2])+Math.round(cs.getInt(cs.getColumnIndex("SUM20"))));
                        } else if ((cs.getString(4)).equalsIgnoreCase("21") &&
                            !(cs.getString(3)).equalsIgnoreCase(Utilis.getIni(this,"SYS","DEPT",1))) {
                          ttot[asizes.length*hi*3+ai*3] = ""+
                        	    					(Utilis.toInt(ttot[asizes.length*hi*3+ai*3])-Math.round(cs.getInt(cs.getColumnIndex("SUM20"))));
                    		  ttot[asizes.length*hi*3+ai*3+2] = ""+
                    		        		(Utilis.toInt(ttot[asizes.length*hi*3+ai*3+2])-Math.round(cs.getInt(cs.getColumnIndex("SUM20"))));
                        } else {
                          // For other kinds, only 31 and 41 rows carry their SUM30+SUM40 amount,
                          // which is taken off stock and added to sales; SUM1 goes into the
                          // bracketed total.
                          int DETAILM = 0;
                          int DETAILSUM1 = 0;
                          int DETAILN = 0;
                         	if (nPart==0 && (!mDept.equalsIgnoreCase("SOS") && !mDept.equalsIgnoreCase("AA"))) {
                         		if ((cs.getString(4)).equalsIgnoreCase("31") || (cs.getString(4)).equalsIgnoreCase("41")) {
                           		DETAILN = cs.getInt(cs.getColumnIndex("SUM30"))
                               				+cs.getInt(cs.getColumnIndex("SUM40"));
                          	}
                         	} else
                         	if (nPart==1) {
                        		if ((cs.getString(4)).equalsIgnoreCase("31") || (cs.getString(4)).equalsIgnoreCase("41")) {
                          		DETAILN = cs.getInt(cs.getColumnIndex("SUM30"))
                              				+cs.getInt(cs.getColumnIndex("SUM40"));
                         		}
                         	}	
                          int DETAIL1 = cs.getInt(cs.getColumnIndex("SUM1"));
                          ttot[asizes.length*hi*3+ai*3+2] = ""+
                          		(Utilis.toInt(ttot[asizes.length*hi*3+ai*3+2])-DETAILN);
                          // 銷售欄格式為 "銷(訂)"
           	    	     if (ttot[asizes.length*hi*3+ai*3+1].indexOf("(")>-1) {
           	    	       DETAILSUM1 = DETAIL1+
           	    	     														 Utilis.toInt(ttot[asizes.length*hi*3+ai*3+1]
 																							       .substring(ttot[asizes.length*hi*3+ai*3+1].indexOf("(")+1,
 																							       ttot[asizes.length*hi*3+ai*3+1].indexOf(")")));
           	    	       try {
           	    	         DETAILM = DETAILN+Utilis.toInt(ttot[asizes.length*hi*3+ai*3+1]
           	    	             .substring(0,ttot[asizes.length*hi*3+ai*3+1].indexOf("(")));
           	    	       } catch (Exception e1) {
           	    	         e1.printStackTrace();
           	    	       }
                          } else DETAILM = DETAILN+Utilis.toInt(ttot[asizes.length*hi*3+ai*3+1]);
                          // The sales cell is rewritten as "m(n)", so the next row for the same
                          // cell can parse it again.
                          ttot[asizes.length*hi*3+ai*3+1] = DETAILM+"("+DETAILSUM1+")";
                        }
                      }
                  }
                cs.moveToNext();
              }
            }
           	cs.close();
                }          
      	  
          // The cell triples are joined into rows separated by "，" and values separated by ",",
          // then split again below to fill the table map.
          StringBuffer mCountList = new StringBuffer();
          for (int hi=0; hi<anumber.length; hi++) {
            for (int ai=0; ai<asizes.length; ai++) {
               mCountList.append(ttot[asizes.length*hi*3+ai*3]+","+
        	   		                 ttot[asizes.length*hi*3+ai*3+1]+","+
        	   		                 ttot[asizes.length*hi*3+ai*3+2]);
        	   		  if (ai<asizes.length-1) mCountList.append(",");
            }
           if (hi<anumber.length-1) mCountList.append("，"); 
      	 }
          // 將各顏色的數量填入表格儲存格
          String[] clists = mCountList.toString().split("，");
          // Data row hi takes its values from list entry hi-1, written into columns 2 and up.
          for (int hi=1; hi<mCountRow.size(); hi++) {
            String[] clist = clists[hi-1].split(",");
            int nCount=0;
            int chi=mCountRow.get(hi);
            for (int ai=2; ai<mSizeLink.size(); ai++) {
              if (nCount<clist.length) mCountCell.put(chi+ai,clist[nCount]); 	 
              nCount++;
            }
          }
    	  } catch (Exception e){
   	        // An error stops the filling, and the cells not yet written keep the colour names set
   	        // above.
   	        e.printStackTrace();   				
    		  }
          // Column 0 and 1 cells are Wwidth/(tabless+1)-8 wide, the rest Wwidth/tabless-8; on a
          // 720-wide screen with tabless 8 that is 72 and 82.
          ArrayList<TableAdapter.TableRow> ar = new ArrayList<TableAdapter.TableRow>();
          ar.removeAll(ar);
          for (int hi=0;hi<mArrayColorName.size()+1;hi++) {
            TableAdapter.TableCell[] items = new TableAdapter.TableCell[mSizeLink.size()];
            for (int ai=0;ai<items.length;ai++) {
              if (ai<=1)
       	         items[ai] = new TableAdapter.TableCell(Wwidth/(tabless+1)-8, tableHeight, 0);
              else
             	   items[ai] = new TableAdapter.TableCell(Wwidth/tabless-8, tableHeight, 0);
            }
            ar.add(new TableAdapter.TableRow(items));
          }
          // Every row view reuses row 0's cell sizes; TableRowView takes each cell's text from
          // mCountCell through the row index.
          TableAdapter.TableRow tr=ar.get(0);
          // 建立表格內容
          for (int hi=0;hi<mArrayColorName.size()+1;hi++) {
            TableRowView trv = new TableRowView(GalleryViewP.this, tr,hi);
            mLayoutRoot.addView(trv);
          }
        }
      }
    } else {
       // Without a table request the old table and its maps are cleared, so a long-press table
       // does not stay under another goods.
       mLayoutRoot.removeAllViews();
       mSizeLink.clear();
       mCountRow.clear();
       mCountCell.clear();
    }
    db.close();
	  
	  // The picture is loaded at no more than 200x200, mirrored, and faded and slid in over one
	  // second.
	  Bitmap bm = Utilis.getLimitBitmap(mPics, 200, 200);//縮圖
    if (bm != null) {
      reflactionBitmap = createReflectionBitmap(bm);
    	mImage.setImageBitmap(reflactionBitmap);
      AnimationSet animation = new AnimationSet(true);
  
      AlphaAnimation alpha=new AlphaAnimation(0,1);
      animation.addAnimation(alpha);

      TranslateAnimation translate=new TranslateAnimation(30, 0, 10, 0);
      animation.addAnimation(translate);

      animation.setDuration(1000);
      mImage.startAnimation(animation);
    }

  	}

  /**
   * Looks up a reference price and returns whether one was found. Mode 0 takes the newest qitems
   * row for this goods and user, storing UNITPRICE, DISCOUNT and P0. Mode 1 takes APRI from
   * qc_ppri by goods key, year and season, with discount 100.
   */
  public boolean Qhis(Context context, String user, String goodsno, String year, int season, int mode) {
    boolean YN = false;
    SQLiteDatabase db = Utilis.getDB(context);
    StringBuffer mySqlBuf = new StringBuffer();
    Cursor cs;
    // Mode 0 orders ascending and moves to the last row, so the newest row by form date and
    // creation time supplies the price.
    if (mode==0) {
      String[] args;
      mySqlBuf.append("select UNITPRICE,DISCOUNT,P0,GOODSNAME from qitems");
      mySqlBuf.append(" where GOODSNO = ?");
      // A user starting with "Z" in kind 31 also matches department rows by the rest of the name:
      // "Z001" matches USER "Z001" or DEPTNO "001".
      if (user.indexOf("Z")==0 && nKind==31) {
        mySqlBuf.append(" and (USER= ? or DEPTNO=?)");
        args = new String[] {String.valueOf(goodsno), user, user.substring(1)};
      } else {
        mySqlBuf.append(" and USER= ? and QKIND= ?");
        args = new String[] {String.valueOf(goodsno), user, mKind};
      }
      mySqlBuf.append(" order by FORMDATE,CREATEDATETIME");
      cs = db.rawQuery(mySqlBuf.toString(), args);
      if (cs.getCount()>0) {
        cs.moveToLast();
        hisUnitprice = cs.getDouble(cs.getColumnIndex("UNITPRICE"));
        hisDiscount = cs.getDouble(cs.getColumnIndex("DISCOUNT"));
        StdP0 = cs.getDouble(cs.getColumnIndex("P0"));
        YN = true;
      }
    } else {
      // The price table needs an exact match on goods key, year and season.
      mySqlBuf.append("select APRI from qc_ppri where BPRI=? and YEAR=? and SEASON=?");
      cs = db.rawQuery(mySqlBuf.toString(),
          new String[] {String.valueOf(goodsno), String.valueOf(year), String.valueOf(season)});
      if (cs.getCount()>0) {
        cs.moveToFirst();
        hisUnitprice = cs.getDouble(0);
        hisDiscount = 100;
        YN = true;
      }
    }
    db.close();
    cs.close();
    return YN;
  }
	
  /**
   * Builds a new thumbnail view for each position from the path list made by ChkPic; convertView
   * is not reused.
   */
  public class ImageAdapter extends BaseAdapter {
    int mGalleryItemBackground;
    private Context mContext;
    private List<String> lis;
    
    /**
     * The background comes from the first attribute of the Gallery styleable and is applied to
     * every thumbnail.
     */
    public ImageAdapter(Context c,List<String> li) {
         mContext = c;
         lis = li;
       //呼叫資源
        TypedArray a=obtainStyledAttributes(R.styleable.Gallery);
       //取得圖片
        mGalleryItemBackground=
        a.getResourceId(0, 0);
        a.recycle();
      }

      //回傳相片陣列的數量
      public int getCount() {
         return lis.size();
      }

      //回傳陣列中指定的物件
      public Object getItem(int position) {
          return position;
      }

      //回傳指定物件的識別碼。
      public long getItemId(int position) {
          return position;
      }

      
	//建立view物件
    public View getView(int position,View convertView, ViewGroup parent) {
      // 產生ImageView物件
      ImageView iv = new ImageView(mContext);
      // Thumbnails are decoded at no more than 80x80 and stretched over the item with FIT_XY.
      Bitmap bm = Utilis.getLimitBitmap(lis.get(position).toString(), 80, 80);
      
      iv.setImageBitmap(bm);
      // 設定顯示比例類型
      iv.setScaleType(ImageView.ScaleType.FIT_XY);
      // Smaller screens use 100x120 items, all others 200x240.
      if ((Wwidth<=580 && Wheight<=1000) || (Wwidth<=800 && Wheight<=1280))
        iv.setLayoutParams(new Gallery.LayoutParams(100, 120));
      else
          iv.setLayoutParams(new Gallery.LayoutParams(200, 240));
      
      iv.setBackgroundResource(mGalleryItemBackground);

        //回傳新建的view物件
        return iv;
      }
  	}

  	
	  //建立列視圖 Class  
  public class TableRowView extends LinearLayout {             	    
    /**
     * Builds one table row as a horizontal line of text cells. Each cell's text is looked up as
     * mCountCell[mCountRow[trno] + i], and "X" shows where either key is missing.
     */
    public TableRowView(Context context, TableAdapter.TableRow row,int trno) {      
      super(context);                  
    //設定樣式：水平繪製 
      setOrientation(LinearLayout.HORIZONTAL);        	
      //取得資料筆數      
      for (int i = 0; i < row.getSize(); i++) {          
      		TableAdapter.TableCell cellValue = row.getCellValue(i);	               
      		//設定資料儲存格寬高                         
      		LinearLayout.LayoutParams tableParam= new LinearLayout.LayoutParams(cellValue.width, cellValue.height);	              
      		//設定佈局邊界
      		tableParam.setMargins(0, 0, 1, 1);         
      		TextView cellView = new TextView (context); 
      		cellView.setLines(1);
      		cellView.setGravity(android.view.Gravity.CENTER);	
      		cellView.setBackgroundColor(0xffffffff);        
      		// Row trno's base key was set to trno*100 by Display, so column 3 of row 2 reads key
      		// 203.
      		if(mCountRow.containsKey(trno)) {
      		  int chi=mCountRow.get(trno);
      		  if(mCountCell.containsKey(chi+i)) {
      		  	cellView.setText(String.valueOf(mCountCell.get(chi+i))); 
	      	  } else {
      		  	cellView.setText("X"); 
      				}
      	    } else {
      		  	cellView.setText("X"); 
      	    }
      		// Cell ids follow the same row*100+column scheme as the map keys.
      		cellView.setId(trno*100+i);
           //表格文字顏色
           cellView.setTextColor(0xff000000);
           //表格底色
           if(trno>=1 && i>=2) {
 							// Data columns rotate by (i+2)%3: column 2 (in) is yellow, column 3
 							// (sales) green and column 4 (stock) blue, repeating for each size.
 							if((i+2)%3==1)
                cellView.setBackgroundResource(R.drawable.keypad_yellow);
 							else
 							if((i+2)%3==2)
                cellView.setBackgroundResource(R.drawable.keypad_green);
 							else
 							if((i+2)%3==0)
                cellView.setBackgroundResource(R.drawable.keypad_blue2);
             } else if (trno>0 && i==0) {
 			        // The colour code cell is painted with the third ";"-separated field of the
 			        // colour record, read as an integer colour.
 			        String[] colors = DBUtil.ColorGetTxt(GalleryViewP.this, (cellView.getText().toString())).split(";");
               cellView.setBackgroundColor(Utilis.toInt(colors[2]));
           }	       	
           else 
           	   cellView.setBackgroundColor(Color.rgb(208, 208, 208));   	
   	 					 
           //設定元件間距 
           addView(cellView, tableParam);                                                
           			}       
      // The black row background shows through the 1-pixel right and bottom margins and draws the
      // grid lines.
      setBackgroundColor(0xff000000);    
    }
	}// end of inner class
	
  /**
   * Reloads every goods of this form and kind, newest first, and shows the first one; the search
   * box is cleared in any state.
   */
  private void roback() {
    if (mMode<=2) {
      SQLiteDatabase db = Utilis.getDB(GalleryViewP.this);
      Cursor cs = null;
      StringBuffer mySqlBuf = new StringBuffer();
        mySqlBuf.append("select distinct GOODSNO,PIC,CREATEDATETIME from qitems");
        mySqlBuf.append(" where FORMNO=?");
        mySqlBuf.append(" and QKIND =?");
        // Ordering by creation time alone lists the most recently saved goods first.
        mySqlBuf.append(" order by CREATEDATETIME DESC");
      cs = db.rawQuery(mySqlBuf.toString(), new String[] {fNo, mKind});
      if (cs.getCount()>0) {
        updateListView(cs);
        Display(0,0);
      }
      cs.close();
      db.close();
    }
    mEdSearch.requestFocus();
    mEdSearch.setText("");
  }

  /**
   * Reads P2, P3 and P5 from the newest qitems row of the goods and offers them for editing in a
   * dialog. On confirm, any changed value is written to all qitems and qdetail rows of this goods
   * and the item is redisplayed.
   */
  private void chgItems() {
    SQLiteDatabase db = Utilis.getDB(GalleryViewP.this);
  	StringBuffer mySqlBuf = new StringBuffer();
    // With no qitems row the dialog is not shown, even if the goods exists in qdetail.
    mySqlBuf.append("select  P2,P3,P5 from qitems"); 
    mySqlBuf.append(" where GOODSNO=?");
    mySqlBuf.append(" order by CREATEDATETIME DESC LIMIT 1");
    Cursor cursor = null;
    cursor=db.rawQuery(mySqlBuf.toString(),new String[] {String.valueOf(mGoods)});
    if (cursor.getCount()>0) {
      cursor.moveToFirst(); 
      View v1 = LayoutInflater.from(GalleryViewP.this).inflate(R.layout.fcount, null);

    	final EditText edtP3 = (EditText) v1.findViewById(R.id.edcount);
    	final EditText edtP2 = (EditText) v1.findViewById(R.id.eduprice);
    	final EditText edtP5 = (EditText) v1.findViewById(R.id.ediscount);
      final ImageView edtPic = (ImageView) v1.findViewById(R.id.imageV1);
      
      TextView mTextView1 = (TextView)v1.findViewById(R.id.TextView01);
      TextView mTextView2 = (TextView)v1.findViewById(R.id.TextView02);
      TextView mTextView3 = (TextView)v1.findViewById(R.id.TextView03);
      mTextView1.setText("中盤價");
      mTextView2.setText("批發價");
      mTextView3.setText("零售價");

      edtP2.setText(cursor.getString(0));
    	edtP3.setText(cursor.getString(1));
    	edtP5.setText(cursor.getString(2));
      edtP2.requestFocus();
      edtPic.setImageBitmap(reflactionBitmap);      
      // The original prices are kept as numbers so the confirm handler can skip the update when
      // nothing was edited.
      final double OP2 = cursor.getDouble(0);
      final double OP3 = cursor.getDouble(1);
      final double OP5 = cursor.getDouble(2);
      
   		new AlertDialog.Builder(this)
        .setTitle(mTextView01.getText().toString()+"/"+mTextView02.getText().toString()+"\n調整單價如下")
       .setView(v1)
       .setNeutralButton("確認改價格", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
          	double NP2 = Utilis.toDouble(edtP2.getText().toString());
          	double NP3 = Utilis.toDouble(edtP3.getText().toString());
          	double NP5 = Utilis.toDouble(edtP5.getText().toString());
          	// The update runs only when at least one of the three prices changed.
          	if (OP2!=NP2 || OP3!=NP3 || OP5!=NP5) {
              SQLiteDatabase dbU = Utilis.getDB(GalleryViewP.this);
              dbU.execSQL("UPDATE qitems set P2="+NP2+",P3="+NP3+",P5="+NP5+
           		             " where GOODSNO=?", new Object[] {String.valueOf(mGoods)});
              dbU.execSQL("UPDATE qdetail set P2="+NP2+",P3="+NP3+",P5="+NP5+
           		             " where GOODSNO=?", new Object[] {String.valueOf(mGoods)});
              dbU.close();
              Display(oposition,0);
              Toast.makeText(GalleryViewP.this, "貨號:"+mGoods+"_已修改單價成功!", Toast.LENGTH_SHORT).show();
          	} 
          }
       })
        .setNegativeButton("放棄編輯", new DialogInterface.OnClickListener(){
          @Override
          public void onClick(DialogInterface arg0, int arg1) {
           }
        }).show();
	}
    db.close();
    cursor.close();
  }
	
	  /**
     * 將參數中的Bitmap透過Matrix把之翻轉，再將兩張圖整合到一起
     * 
     * @param src
     *            要反射的來源 Bitmap
     * @return 反轉後和原來合併成一個新的 Bitmap
     */
    public static Bitmap createReflectionBitmap(Bitmap src) {    	
    	 
        // 建立與來源Bitmap高度為來源Bitmap一半的變形矩陣 
        int margin = 4;
        // Worked example for a 200x200 source: the lower 100 rows are flipped and stretched 1.2
        // times into a 120-row reflection, on a 200x240 canvas.
        int width = src.getWidth();
        int height = src.getHeight();
        Matrix matrix = new Matrix();
        // A negative y scale flips the image upside down; 1.2 makes the reflection 20 percent
        // taller than the half it was cut from.
        matrix.preScale(1, -1.2f);
        Bitmap reflectionImage = Bitmap.createBitmap(src, 0, src.getHeight() / 2,
                src.getWidth(), src.getHeight() / 2, matrix, true);
        // The output is one fifth taller than the source, so only part of the stretched reflection
        // fits; the rest falls outside the bitmap.
        Bitmap bitmap = Bitmap
                .createBitmap(width, height / 5 + height,
                        Bitmap.Config.ARGB_8888);
        // 依剛設定的配置把來源和反射影像放到bitmap中
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(src, 0, 0, null);
        // The reflection starts 4 pixels below the source, leaving a transparent gap.
        canvas.drawBitmap(reflectionImage, 0, height + margin, null);

        // 建立線性填滿的反射漸層
        Paint shaderPaint = new Paint();
        // Alpha runs from half (0x80) at the source's bottom edge to zero, so the reflection fades
        // out downward.
        LinearGradient shader = new LinearGradient(0, src.getHeight(), 0,
                bitmap.getHeight() + margin, 0x80ffffff, 0x00ffffff,
                Shader.TileMode.CLAMP);
        shaderPaint.setShader(shader);
        // DST_IN keeps the already drawn pixels scaled by the gradient's alpha, fading the
        // reflection without tinting it.
        shaderPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        // 在原始影像下方疊加反射漸層遮罩
        canvas.drawRect(0, height, width, bitmap.getHeight(), shaderPaint);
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
   * Handles three child screens: the entry screen (grid and price edits, then saving), the order
   * list (a change flag and a reload), and the goods master (a new goods saved into the form).
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // The entry screen returns units, sizes, colours, the count list, price and discount, and
    // these replace the current values.
    if (requestCode == RESULT_INCOME) {
      if (resultCode == RESULT_OK) {
      	units = data.getIntExtra("item_impo",0);
        mSplitSizes   = data.getStringExtra("item_size");
      	mSplitColor   = data.getStringExtra("item_color");
    		mSplitColorNo = data.getStringExtra("item_colorno");
    		mSplitList = data.getStringExtra("item_countlist");
    		dUnitprice = data.getDoubleExtra("unitprice",0);
    		dDiscount = data.getDoubleExtra("discount",0);
    		// Only a real difference from the snapshot taken in visitAincome updates the changed
    		// views and saves; an unchanged answer writes nothing.
    		if (!oSplitList2.equalsIgnoreCase(mSplitList) 
    				|| dDiscount!=oDiscount || dUnitprice!=oUnitprice) {
    			if (!oSplitList2.equalsIgnoreCase(mSplitList))
            mTextView09.setText(""+units);
          if (dDiscount!=oDiscount)
            mTextView08.setText(""+dDiscount);
          if (dUnitprice!=oUnitprice)
            mTextView07.setText(""+dUnitprice);
        	// Recomputing first updates the subtotal and the editing state that savedata checks
        	// before writing.
        	reCount();
      	  modify = 1;
      	  savedata();
    		}
      }
    } else if (requestCode == RESULT_GALLERYO) {
      if (resultCode == RESULT_OK) {
        // A change in the order list marks this screen modified and runs the cloud sync for this
        // kind; the form list is reloaded either way.
        int goback = data.getIntExtra("GVPO_modify", 0);
      	if (goback==1) {
      	  modify = 1;
      	  DBCloud.aa0_aa1_auto_HI(GalleryViewP.this,nKind);
      	}
      }
      roback();
    } else if (requestCode == RESULT_AITEM) {
      // A new goods from the master screen is found by its number and saved straight into the
      // form.
      if (resultCode == RESULT_OK) {
        mGoods = data.getStringExtra("item_goodsno");
        aInput = data.getStringExtra("item_goodsno");
        SQLiteDatabase db = Utilis.getDB(GalleryViewP.this);
        Cursor cs = DBUtil.GVSQL(this, db, aInput, 0, 0, 0);
        updateListView(cs);
        cs.close();
        db.close();
		  	isIn=0;
		  	// pMode 9 makes savedata take grid and price from qdetail, and isIn 0 prevents any
		  	// delete.
		  	pMode=9;
		  	oSplitList = "";
		  	// Snapshot values that cannot match the loaded ones make savedata's change test pass.
		  	oDiscount = 10;
			  oUnitprice = 10;
        savedata();
      	roback();
      	// pMode goes back to 1 after the save, so later saves use the on-screen values.
      	pMode=1;
      }
    }
  }
  
  private final String[] DISC = Utilis.getIni(this,"QRP","5X2QR",9).split("!&!");
  /**
   * Order matters: each label's index is the case number in the picture menu, and index 7 is
   * relabelled with the prices before the menu is shown.
   */
  private final String[] DialogMenu = {
      "追蹤", "調整定價", "補印條碼", "網頁附圖編輯輸出", "瀏覽附圖(分享LINE WeChat MAIL 雲端列印)", 
      "會員單一商品追蹤", "預購留貨清單","返回"
  };
}
