/*
 * Runs a stock-entry screen: the user picks a size set and colours, fills a colour-by-size grid of
 * counts, and saves it to the qdetail and qitems tables, returning the totals through setResult.
 * changeMode switches panels and rebuilds the grid from mSizeLink (column headers),
 * mArrayColorNumber/mArrayColorName (rows), mCountRow and mCountCell. Every keypad, key and click
 * handler reads and writes those shared maps, so the grid must be built before they act. In item
 * modes 3 to 5 the top buttons instead turn the grid into label jobs through makeBarcode and send
 * them to a network printer from SendBarcodeTask.
 */
package com.zenlelio.main;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlelio.adapter.SizeAdapter;
import com.zenlelio.adapter.TableAdapter;
import com.zenlelio.format.DefaultData;
import com.zenlelio.format.IReqCallback;
import com.zenlelio.format.ItemData;
import com.zenlelio.lib.DBCloud;
import com.zenlelio.lib.DBUtil;
import com.zenlelio.lib.DialogUtilis;
import com.zenlelio.lib.MakeTransDetail;
import com.zenlelio.lib.Utilis;
import com.fenrero.main.R;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * Setup comes from intent extras: mid, batch, item_mode, cong, unit, size, colorno, color,
 * countlist, mkind, unitprice, discount and income_mode. onCreate calls methods directly on size,
 * colorno and mkind, so callers must supply them.
 */
public class AIncomePc extends Activity {
	
	/**
	 * makeBarcode indexes this array directly with the integer SEASON column, so that column's
	 * values must lie between 0 and 4.
	 */
	private static final String season[] = { "春夏", "春夏", "秋", "秋冬", "四季"};

    /** Modes. */
    public static interface IncomeMode {
        /**
         * These are the values of mMode. mItemMode is also compared against Count, which makes
         * item modes 0 to 2 the editing modes and higher modes the label-printing modes.
         */
        public final static int Size = 0;
        public final static int Color = 1;
        public final static int Count = 2;
    }
    
    /**
     * NORMAL starts a fresh entry from the size list. DIRECT opens straight onto the count grid
     * and fills it from the countlist extra.
     */
    public static interface ViewMode {
        public final static int NORMAL = 0;
        public final static int DIRECT = 1;
    }
    
    /**
     * Decides how handleCount applies the keypad value when a count cell is tapped. NORMAL adds to
     * one cell, ROW overwrites a whole colour row, CELL overwrites one size column across all
     * rows, and EDIT commits what was typed into the cell itself.
     */
    public static interface ChoiceMode {
        public final static int NORMAL = 0;
        public final static int ROW = 1;
        public final static int CELL = 2;
        public final static int ALL = 3;
        public final static int EDIT = 6;
    }
    
    /**
     * Sign state of the +/- key. ProcessKeypadInput flips this state and the sign of the keypad
     * buffer together.
     */
    public static interface CountMode {
        public final static int PLUS = 0;
        public final static int NEGATIVE = 1;
    }
    
    /**
     * The panel currently shown, one of IncomeMode. changeMode compares against it and does
     * nothing when asked for the panel that is already showing.
     */
    private int mMode = 0;
    
    private LinearLayout lTableView = null;
    
    private LinearLayout mLayoutColor = null;
    
    private LinearLayout mLayoutCount = null;
    
    private LinearLayout mLayoutSize = null;
	
	final String myImportPath = Environment.getExternalStorageDirectory().getAbsolutePath()+ Utilis.getIni(this,"SYS","YEAR",7);
	/**
	 * Base folder whose para/img_additem.png is the fallback picture shown behind the grid.
	 */
	final String filepath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "ZenleLio";
	private DefaultData mDefaultData = null;
	/**
	 * Split on "!&!". onCreate reads entries 0 to 8 as the labels of the nine discount preset
	 * buttons, so the setting needs at least nine parts.
	 */
	private final String[] DISC = Utilis.getIni(this,"QRP","5X2QR",9).split("!&!");
	/**
	 * When entry 1 equals "1", a brand-new item starts with colour number "00" instead of the
	 * passed one.
	 */
	private final String[] backup = Utilis.getIni(this,"SYS","BACKOUT",9).split("!&!");//備份開關
	/**
	 * When entry 8 equals "1", saveData starts MakeTransDetail for the item it just saved.
	 */
	private String[] DSend = Utilis.getIni(this,"SYS","DEPT_SEND",9).split("!&!");//SEND_開關
    private LinearLayout mLayoutRoot = null;
    private ListView mSizeList = null;
    
    private ColorAdapter mColorAdapter = null;
    private SizeAdapter mSizeAdapter = null;
    private String mSize = null;
    
    /**
     * Current ChoiceMode. The selection keys set it, and ClickDown switches it to EDIT as soon as
     * a count cell receives a key press.
     */
    private int mChoiceMode = 0;
    private int mCountMode = 0;
	/**
	 * The keypad value last applied by handleCount or onSetAll; both re-read it from mBuf on every
	 * use.
	 */
	private int mAddValue = 0;
	
	/**
	 * Screen size drives the cell size: each grid cell is Wwidth / tabless minus 8 pixels wide and
	 * tableHeight pixels high.
	 */
	int Wwidth;// 螢幕寬度
	int Wheight;// 螢幕高度
	int tableHeight = 80;// 基本單元(高度)
	int tabless = 8;

    String aInput = "";
    
    private EditText mInput = null;
    private TextView mDiscount = null;
    private TextView mUnitprice = null;
	private Button BD1;
	private Button BD2;
	private Button BD3;
	private Button BD4;
	private Button BD5;
	private Button BD6;
	private Button BD7;
	private Button BD8;
	private Button BD9;
    
    /**
     * Digits typed on the on-screen keypad, optionally led by "-". processNumber caps it at five
     * characters, and handleCount, onSetAll and the price and discount fields read it.
     */
    private StringBuffer mBuf = new StringBuffer();

    /**
     * Column headers of the grid. Indexes 0 and 1 are the code and colour labels, and indexes from
     * 2 upward are size names. A header's index is the column number used in mCountCell keys.
     */
    LinkedList<String> mSizeLink = new LinkedList<String>();
    LinkedList<String> mColorLink = new LinkedList<String>();
    /**
     * Maps a row index to its key base: row r maps to r*100, and row 0 is the header row.
     * mCountRow.size() serves as the row count, so rows 1 to size-1 are the colour rows.
     */
    HashMap<Integer, Integer> mCountRow = new HashMap<Integer, Integer>();
    /**
     * Cell text keyed by row*100+column. The same number is the id of the EditText that shows the
     * cell, so findViewById(key) on mLayoutRoot finds its view. For example, row 2, column 3 is
     * key 203. The scheme only works with fewer than 100 columns.
     */
    HashMap<Integer, String> mCountCell = new HashMap<Integer, String>();
    /**
     * Adapter positions of the checked colours in the colour grid. Every entry stores 1, so only
     * membership matters.
     */
    private HashMap<Integer, Integer> mColorCheckList = new HashMap<Integer, Integer>();
    LinkedList<String> mColorName = new LinkedList<String>();
	
	/**
	 * Colour numbers and colour names are joined with the full-width comma "，", while sizes use an
	 * ASCII comma. saveData rewrites these three fields after a save, and makeBarcode reads them.
	 */
	private String mSplitColor;//放入之暫存顏值
	private String mSplitColorNo;//放入之暫存顏號
	private String mSplitSizes;//放入之暫存尺寸
	private String mCountList;
	/**
	 * Key of the qdetail row that saveData updates and that makeBarcode reads in single-item mode.
	 */
	private int mMID = 0;
	private String mKind = "30";//初始=30 進貨
	private String mBatch = null;	//送來商品編號
	private int mCong = 1;//0=不許改價錢 1=允許
	private int mItemMode = 0;//預設 0=正常建檔
	private int nbar = 0;//BARCODE 每幾入印一張(最小基本庫存)
	private int nUnit = 1;//(X段進貨)件數出貨
	/**
	 * When isUnit is 1, the grid shows counts divided by nUnit, and saveData multiplies them back
	 * before storing. For example, with nUnit 6 a cell showing 2 is stored as 12.
	 */
	private int isUnit = 0;//0=原始件數 1=轉換後的段數

	/**
	 * Split on "!&!". Entry 1 is the printer host, entry 2 its port, and entry 7 the label
	 * grouping size that is read into nbar.
	 */
	private final String[] barStr = Utilis.getIni(this, "SYS", "BAR_IP",9).split("!&!");
	int PSWD = Utilis.toInt(Utilis.getIni(this, "SYS", "DEPT", 5));//0=部長 1=沒權如員工
	private ItemData mItemData = null;

	private double dDiscount = 0.0;
	private double dUnitprice = 0.0;
    
    /**
     * Colour numbers of the grid rows in row order; grid row r uses index r-1. mArrayColorName is
     * kept parallel, so every add or remove touches both lists at the same index.
     */
    private ArrayList<String> mArrayColorNumber = new ArrayList<String>();
    private ArrayList<String> mArrayColorName = new ArrayList<String>();
    
    /**
     * Current ViewMode. changeMode loads mCountList into the grid only while this is DIRECT, and
     * leaving the count panel through the size or colour keys resets it to NORMAL.
     */
    private int mViewMode = 0;
    
    /**
     * One shared listener serves the numeric keypad, the selection keys, clear, +/- and the close
     * key.
     */
    private ProcessKeypadInput processListener = new ProcessKeypadInput();
    /**
     * Installed on mInput, but every callback is empty, so typed text has no effect until the key
     * listener in onCreate handles Enter.
     */
    private TextWatcher watcherCount = new TextWatcher() {
			public void afterTextChanged(Editable arg0) {}
			public void beforeTextChanged(CharSequence arg0, int arg1,int arg2, int arg3) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {}
    };


    /**
     * Reads the extras and settings, builds the colour and size lists, wires every button, and in
     * DIRECT mode opens the count grid at once. The colour adapter must exist before the DIRECT
     * block because that block searches it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.income_layout);
		/* 取得螢幕解析度 */
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Wwidth = dm.widthPixels;
		// One grid row is a sixteenth of the screen height; for example, a 1280 px high screen
		// gives 80 px rows.
		tableHeight = (Wheight = dm.heightPixels) / 16;
		// Number of cells across the screen width. A 720 px wide screen gives 720/100+2 = 9 cells
		// of 720/9-8 = 72 px each. A 1280 px wide screen gives 1280/140+1 = 10 cells of 120 px
		// each.
		tabless = (Wwidth <= 800) ? (Wwidth / 100) + 2 : (Wwidth / 140) + 1;
		
		mMID = getIntent().getIntExtra("mid", 0);
		mBatch = getIntent().getStringExtra("batch");
		mItemMode = getIntent().getIntExtra("item_mode", 0);//0:正常建檔 1:出貨2:進貨3:吊牌4:條碼5:關帳MAKE
		mCong = getIntent().getIntExtra("cong", 1);// 0= 不許改價錢 1=允許
		nUnit = getIntent().getIntExtra("unit", 1);//進貨段數(魚肚)
		// A segment size of 1 or less means plain pieces. A larger size starts in segment mode,
		// and changeMode later checks whether the loaded counts divide evenly by it.
		if (nUnit <= 1) {
			nUnit = 1;
			isUnit = 0;
		} else {
			isUnit = 1;//假設都是段
		}

		if (isUnit == 0) {
			((Button)findViewById(R.id.btn_unit) ).setText("件");
		} else {
			((Button)findViewById(R.id.btn_unit) ).setText( nUnit +"段");
		}
		mSplitSizes = getIntent().getStringExtra("size");//尺寸名稱 暫為現有
		mSplitColorNo = getIntent().getStringExtra("colorno");
		mSplitColor = getIntent().getStringExtra("color");
		mCountList = getIntent().getStringExtra("countlist");
		
		mKind = getIntent().getStringExtra("mkind");
		dUnitprice = getIntent().getDoubleExtra("unitprice", 0.0);
		dDiscount = getIntent().getDoubleExtra("discount", 0.0);
		// A grouping of 0 is raised to 1, so makeBarcode then prints one label per counted item.
		nbar = Utilis.toInt(barStr[7]);
		if (nbar == 0) nbar = 1;
		// Modes 3 to 5 reuse the top buttons for label jobs, and mode 5 keeps the save button as
		// save. getDefaultData must run here because makeBarcode calls getmCode, which reads
		// mDefaultData.
		if (mItemMode == 5) {
			((Button)findViewById(R.id.btn_size)).setText("吊牌1");
			((Button)findViewById(R.id.btn_color)).setText("吊牌2");
			((Button)findViewById(R.id.btn_count)).setText("條碼3");
			getDefaultData();
		} else if (mItemMode == 3 || mItemMode == 4) {
			((Button)findViewById(R.id.btn_size)).setText("吊牌1");
			((Button)findViewById(R.id.btn_color)).setText("吊牌2");
			((Button)findViewById(R.id.btn_count)).setText("條碼3");
			((Button)findViewById(R.id.btn_save)).setText("條碼4");
			getDefaultData();
		}
  
		GridView grid = (GridView) findViewById(R.id.gridview);
		// Constructing the adapter loads the qc_color table immediately, which the DIRECT branch
		// below depends on.
		grid.setAdapter(mColorAdapter = new ColorAdapter(this));

        // Colour number "YN" together with size "F" and no count list (or a list of "0") marks a
        // new item entered from scratch. Any other combination loads the passed sizes, colours and
        // counts straight into the grid.
        if ((mSplitColorNo.equalsIgnoreCase("YN") && mSplitSizes.equalsIgnoreCase("F")) 
            && (mCountList == null || mCountList.equalsIgnoreCase("0"))) {//新商品
        	if (backup[1].equalsIgnoreCase("1")) {//全新需唯一
        		mSplitColorNo = "00";
        	}
            mViewMode = ViewMode.NORMAL;
        } else {
            mViewMode = ViewMode.DIRECT;
            mSize = mSplitSizes;
            // Both lists are split on the full-width comma, so "01，02" gives two grid rows. The
            // name list needs at least as many parts as the number list.
            String[] arrayColorNumber = mSplitColorNo.split("，");
            String[] arrayColorName = mSplitColor.split("，");
            for (int i = 0; i < arrayColorNumber.length; i++) {
                mArrayColorNumber.add(arrayColorNumber[i]);
                mArrayColorName.add(arrayColorName[i]);

                boolean suss = false;
                // Every adapter position whose colour number matches the passed number is marked
                // as checked in mColorCheckList.
                for (int j = 0; j < mColorAdapter.getCount(); j++) {
                    if (mColorAdapter.getColorNumber(j).equalsIgnoreCase(arrayColorNumber[i])) {
                    	mColorCheckList.put(j, 1);
                    	suss = true;
                    }
                }
                	
                // When no adapter colour has a matching number, the adapter position equal to this
                // colour's own index is marked instead.
                if (!suss) {
                	mColorCheckList.put(i, 1);
                }
            }
        }
  
		// The table and colour panel start hidden and the size list visible, so the screen opens
		// on size selection; changeMode switches the panels afterwards.
		lTableView = (LinearLayout) findViewById(R.id.tableview);
		mMode = getIntent().getIntExtra("income_mode", 0);
		lTableView.setVisibility(View.GONE);
  		
		mLayoutColor = (LinearLayout) findViewById(R.id.layout_color);
		mLayoutColor.setVisibility(View.GONE);
		
		mLayoutSize = (LinearLayout) findViewById(R.id.layout_size);
		mLayoutSize.setVisibility(View.VISIBLE);
		mSizeAdapter = new SizeAdapter(this);
		
		mSizeList = (ListView) findViewById(R.id.list_size);
		mSizeList.setVisibility(View.VISIBLE);
		mSizeList.setAdapter(mSizeAdapter);
		// Picking a size set stores it as mSize, a comma-separated list of sizes, and moves on to
		// colour selection.
		mSizeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
			   String size = mSizeAdapter.getSize(pos);
			   ((TextView)AIncomePc.this.findViewById(R.id.text_size)).setText("目前選中: " + size);
			   Toast.makeText(AIncomePc.this, "目前選中 : " + size, Toast.LENGTH_SHORT).show();
			   mSize = size;
			   changeMode(IncomeMode.Color);
			}
        });
		
		mLayoutCount = (LinearLayout) findViewById(R.id.layout_count);

		// The input, discount and price fields each accept at most eight characters.
		InputFilter[] FilterArray = new InputFilter[1];
		FilterArray[0]= new InputFilter.LengthFilter(8);//限制數字長度(8)
		
		mInput = (EditText)findViewById(R.id.text_print);
		mDiscount = (TextView)findViewById(R.id.text_discount);
		mUnitprice = (TextView)findViewById(R.id.text_price);
		BD1 = (Button) findViewById(R.id.btn_disc1);
		BD1.setText(DISC[0]);
		BD2 = (Button) findViewById(R.id.btn_disc2);
		BD2.setText(DISC[1]);
		BD3 = (Button) findViewById(R.id.btn_disc3);
		BD3.setText(DISC[2]);
		BD4 = (Button) findViewById(R.id.btn_disc4);
		BD4.setText(DISC[3]);
		BD5 = (Button) findViewById(R.id.btn_disc5);
		BD5.setText(DISC[4]);
		BD6 = (Button) findViewById(R.id.btn_disc6);
		BD6.setText(DISC[5]);
		BD7 = (Button) findViewById(R.id.btn_disc7);
		BD7.setText(DISC[6]);
		BD8 = (Button) findViewById(R.id.btn_disc8);
		BD8.setText(DISC[7]);
		BD9 = (Button) findViewById(R.id.btn_disc9);
		BD9.setText(DISC[8]);
		
		mInput.setFilters(FilterArray);
		mInput.addTextChangedListener(watcherCount);
		mDiscount.setFilters(FilterArray);
		mUnitprice.setFilters(FilterArray);
		//如果是庫存或銷貨單 單價折數不顯示
		if (PSWD != 0 && (mKind.equalsIgnoreCase("10") || mKind.equalsIgnoreCase("20") || mKind.equalsIgnoreCase("21"))) {
			// On kinds 10, 20 and 21, users whose PSWD is not 0 do not see the price and discount
			// fields or the preset buttons. Their click listeners are still attached below when
			// mCong allows it.
			mDiscount.setVisibility(View.INVISIBLE);
			mUnitprice.setVisibility(View.INVISIBLE);
			BD1.setVisibility(View.INVISIBLE);
			BD2.setVisibility(View.INVISIBLE);
			BD3.setVisibility(View.INVISIBLE);
			BD4.setVisibility(View.INVISIBLE);
			BD5.setVisibility(View.INVISIBLE);
			BD6.setVisibility(View.INVISIBLE);
			BD7.setVisibility(View.INVISIBLE);
			BD8.setVisibility(View.INVISIBLE);
			BD9.setVisibility(View.INVISIBLE);
		}
		// Uses the picture of the newest qdetail row for this goods number, falling back to the
		// bundled sample image. The grid background is set only when that file exists on storage.
		SQLiteDatabase db = Utilis.getDB(AIncomePc.this);
		String mPics = "";
		Cursor cs = db.rawQuery("select PIC from qdetail where GOODSNO=? order by MID desc limit 1",
				new String[] { String.valueOf(mBatch) });
		if (cs.getCount() > 0) {
			cs.moveToFirst();
			mPics = cs.getString(cs.getColumnIndex("PIC"));
		}
		db.close();
		cs.close();
		if (mPics == null || mPics.length() <= 0) mPics = filepath + "/para/img_additem.png";//放期初尚未新增商品範例
		
		File LSTfile = new File(mPics);
		if (LSTfile.exists()) {
			BitmapDrawable d = new BitmapDrawable(mPics);
			((LinearLayout) findViewById(R.id.tableview)).setBackgroundDrawable(d);
		}
        mBuf.append("");
        mInput.setText("");
        
        // When mCong is 0, the price and discount fields keep their layout text, and neither they
        // nor the preset buttons respond to taps. saveData then returns whatever those fields
        // show.
        if (mCong != 0) {
			mDiscount.setText(String.valueOf(dDiscount));
			mUnitprice.setText(String.valueOf(dUnitprice));
			mDiscount.setOnClickListener(new MainClick());
			mUnitprice.setOnClickListener(new MainClick());
			BD1.setOnClickListener(new MainClick());
			BD2.setOnClickListener(new MainClick());
			BD3.setOnClickListener(new MainClick());
			BD4.setOnClickListener(new MainClick());
			BD5.setOnClickListener(new MainClick());
			BD6.setOnClickListener(new MainClick());
			BD7.setOnClickListener(new MainClick());
			BD8.setOnClickListener(new MainClick());
			BD9.setOnClickListener(new MainClick());
        }
        
        ((Button)findViewById(R.id.btn_size)).setOnClickListener(new MainClick());
        ((Button)findViewById(R.id.btn_color)).setOnClickListener(new MainClick());
        ((Button)findViewById(R.id.btn_count)).setOnClickListener(new MainClick());
        ((Button)findViewById(R.id.btn_save)).setOnClickListener(new MainClick());
        ((Button)findViewById(R.id.btn_exit)).setOnClickListener(new MainClick());
        ((Button)findViewById(R.id.btn_unit)).setOnClickListener(new MainClick());
        
        ((Button)findViewById(R.id.btn_number_0)).setOnClickListener(processListener);
        ((Button)findViewById(R.id.btn_number_1)).setOnClickListener(processListener);
        ((Button)findViewById(R.id.btn_number_2)).setOnClickListener(processListener);
        ((Button)findViewById(R.id.btn_number_3)).setOnClickListener(processListener);
        ((Button)findViewById(R.id.btn_number_4)).setOnClickListener(processListener);
        ((Button)findViewById(R.id.btn_number_5)).setOnClickListener(processListener);
        ((Button)findViewById(R.id.btn_number_6)).setOnClickListener(processListener);
        ((Button)findViewById(R.id.btn_number_7)).setOnClickListener(processListener);
        ((Button)findViewById(R.id.btn_number_8)).setOnClickListener(processListener);
        ((Button)findViewById(R.id.btn_number_9)).setOnClickListener(processListener);
        
        ((Button)findViewById(R.id.btn_opreate_plus)).setOnClickListener(processListener);
        ((Button)findViewById(R.id.btn_choice_cell)).setOnClickListener(processListener);
        ((Button)findViewById(R.id.btn_choice_row)).setOnClickListener(processListener);
        ((Button)findViewById(R.id.btn_choice_all)).setOnClickListener(processListener);
        ((Button)findViewById(R.id.btn_choice_single)).setOnClickListener(processListener);
        ((Button)findViewById(R.id.btn_clean_number)).setOnClickListener(processListener);
        ((Button)findViewById(R.id.btn_save_item)).setOnClickListener(processListener);
        
        ((Button)findViewById(R.id.btn_opreate_plus)).setOnLongClickListener(new MainLongClick());

        // DIRECT mode goes straight to the grid. The grid is only built when income_mode is not
        // already Count, because changeMode ignores a request for the current panel.
        if (mViewMode == ViewMode.DIRECT) {
            changeMode(IncomeMode.Count);
        }
        
        // Acts only on key-down. Enter with text in mInput writes that number into every count
        // cell, clears the keypad and moves focus to the save button; Q closes the screen.
        mInput.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_ENTER) {
						if (mInput.getText().toString().length() > 0) {
							aInput = mInput.getText().toString();
				            // Row 0 holds the headers and columns 0 and 1 hold the code and colour
				            // name, so the loops start at row 1 and column 2.
				            for (int nRow = 1; nRow < mCountRow.size(); nRow++) {
				                int nCellKey = mCountRow.get(nRow);
				                
				                for (int i = 2; i < mSizeLink.size(); i++) {
				                    int value = Utilis.toInt(aInput);
				                    mCountCell.remove(nCellKey + i);
				                    mCountCell.put(nCellKey + i, String.valueOf(value));
				                    
				                    TextView view = (TextView) mLayoutRoot.findViewById(nCellKey + i);
				                    view.setText("" + value);
				                }
				            }
				            cleanNumber();
							((Button)findViewById(R.id.btn_save)).requestFocus();
						}
						return false;
					} else if (keyCode == KeyEvent.KEYCODE_Q) {
						AIncomePc.this.finish();
					}
				}
				return false;
			}
        });
       
    }

    /**
     * Removes the highlight from the four selection keys before the pressed key receives it.
     */
    private void clearAllBackground() {
    	((Button)findViewById(R.id.btn_choice_all)).setBackgroundResource(R.drawable.keypad_count2);
		((Button)findViewById(R.id.btn_choice_cell)).setBackgroundResource(R.drawable.keypad_count2);
		((Button)findViewById(R.id.btn_choice_row)).setBackgroundResource(R.drawable.keypad_count2);
		((Button)findViewById(R.id.btn_choice_single)).setBackgroundResource(R.drawable.keypad_count2);
    }

    /**
     * Each press vibrates first. Digits then grow mBuf, selection keys set mChoiceMode and move
     * the highlight, and the +/- key flips mCountMode together with the sign of the buffer.
     */
    class ProcessKeypadInput implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Utilis.runVibrate(AIncomePc.this);
            
            int id = v.getId();
            switch (id) {
                case R.id.btn_choice_single:
                	clearAllBackground();
            		((Button)findViewById(id)).setBackgroundResource(R.drawable.keypad_count_focus);
                    mChoiceMode = ChoiceMode.NORMAL;
                    break;
                case R.id.btn_choice_row:
                	clearAllBackground();
            		((Button)findViewById(id)).setBackgroundResource(R.drawable.keypad_count_focus);
                    mChoiceMode = ChoiceMode.ROW;
                    break;
                case R.id.btn_choice_cell:
                	clearAllBackground();
            		((Button)findViewById(id)).setBackgroundResource(R.drawable.keypad_count_focus);
                    mChoiceMode = ChoiceMode.CELL;
                    break;
                // Unlike the other selection keys, this one applies immediately: every count cell
                // becomes the buffer value, and then the buffer is cleared.
                case R.id.btn_choice_all:
                    onSetAll();
                    cleanNumber();
                    break;
                case R.id.btn_clean_number:
                    cleanNumber();
                    break;
                // Closes the screen without calling saveData, so unsaved counts are dropped.
                case R.id.btn_save_item:
                    finish();
                    break;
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
                	// The buffer's sign follows the key. "12" becomes "-12" when switching to
                	// minus, and "-12" becomes "12" when switching back. A value that already has
                	// the new sign is left unchanged.
                	if (mCountMode == CountMode.PLUS) {
                		mCountMode = CountMode.NEGATIVE;
                		((Button)findViewById(R.id.btn_opreate_plus)).setText("-");
                        int value = Utilis.toInt(mBuf.toString());
        				if (value > 0) {
        					mBuf.delete(0, mBuf.length());
        					mBuf.append(0-value);
        				} 
        				mInput.setText(mBuf.toString());
                	} else {
                		mCountMode = CountMode.PLUS;
                		((Button)findViewById(R.id.btn_opreate_plus)).setText("+");
	                   	try {
	        				int value = Utilis.toInt(mBuf.toString());
	        				if (value < 0) {
	        					mBuf.delete(0, mBuf.length());
	        					mBuf.append(0-value);
	        				} 
	        				mInput.setText(mBuf.toString());
	                   	} catch (Exception e) {
	                   		e.printStackTrace();
						}
					}
					break;
            }
        }
    }
    
    /** 處理數字 */
    public void processNumber(String number) {

        // Digits are accepted while the buffer holds fewer than five characters, a leading "-"
        // included. A lone leading zero is dropped before the next digit is added, so pressing "0"
        // then "7" gives "7".
        if (mBuf.length() < 5) {
            if (mBuf.length() > 0 && mBuf.charAt(0) == '0') {
                mBuf.delete(0, 1);
            }

            mBuf.append(number);
            mInput.setText(mBuf.toString());
        } else {
            Toast.makeText(this, "超過顯示位數", Toast.LENGTH_SHORT).show();
        }
    }

    
     /** 清除數字 */
    public void cleanNumber() {
         // Empties the buffer but displays "0" in the input field.
         int len = mBuf.length();
        if (len > 0) {
            mBuf.delete(0, len);
        }
        mInput.setText("0");
    }

    
    /** 切換介面 */
    private void changeMode(int mode) {
        // Shows one panel and hides the others. Entering Count rebuilds the whole grid from
        // scratch (maps, headers, default zeros, optional loaded counts, then views), so any
        // counts that were not saved are lost.
        if (mode != mMode) {
            mMode = mode;
            
            switch (mode) {
                case IncomeMode.Size:
                    mLayoutSize.setVisibility(View.VISIBLE);
                    mLayoutColor.setVisibility(View.GONE);
                    mLayoutCount.setVisibility(View.GONE);
                    lTableView.setVisibility(View.GONE);
                    break;
                case IncomeMode.Color:
                    mLayoutSize.setVisibility(View.GONE);
                    mLayoutColor.setVisibility(View.VISIBLE);
                    mLayoutCount.setVisibility(View.GONE);
                    lTableView.setVisibility(View.GONE);
                    break;
                case IncomeMode.Count:
                    if (mLayoutRoot != null) {
                        mLayoutRoot.removeAllViews();
                    }
                    mLayoutSize.setVisibility(View.GONE);
                    mLayoutColor.setVisibility(View.GONE);
                    mLayoutCount.setVisibility(View.VISIBLE);
                    lTableView.setVisibility(View.VISIBLE);
                    LinearLayout mLayout = (LinearLayout) findViewById(R.id.layout_count);
                    mLayout.setVisibility(View.VISIBLE);
                    mLayoutRoot = (LinearLayout) findViewById(R.id.root);
 
                    if (mSizeLink != null) {
                        mSizeLink.clear();
                    }
                    
                    mCountRow.clear();
                    mCountCell.clear();
 
                    // Example: mSize "S,M,L" gives headers [code label, colour label, S, M, L].
                    // With colours 01 and 02, keys 0–4 hold the headers, keys 100 and 101 hold
                    // "01" and its name, keys 102–104 hold "0", and keys 200–204 follow the same
                    // pattern.
                    mSizeLink.add("代碼");//0
                    mSizeLink.add("顏色");//1
                    
                    // Sizes are split on an ASCII comma, unlike the colour lists, which use the
                    // full-width comma.
                    String[] arraySize = mSize.split(",");
                    for (int i = 0; i < arraySize.length; i++) {
                        mSizeLink.add(arraySize[i]);
                    }
 
                    // The <= bound gives header row 0 plus one row per colour.
                    for (int i = 0; i <= mArrayColorNumber.size(); i++) {
                        mCountRow.put(i, i * 100);

                        for (int k = 0; k < mSizeLink.size(); k++) {
                            if (i == 0) {
                                mCountCell.put((i * 100 + k), mSizeLink.get(k));
                            } else {
                                if (k == 0) {
                                    mCountCell.put((i * 100 + k), (String) mArrayColorNumber.get(i - 1));
                                } else if (k == 1) {
                                	mCountCell.put((i * 100 + k), (String) mArrayColorName.get(i - 1));
                                } else {
                                    mCountCell.put((i * 100 + k), "0"); 
                                }
                            }
                        }
                    }
                    
                    if (mViewMode == ViewMode.DIRECT) {
                    	try {
	                        // countlist holds one part per colour row, joined by "，". Each part
	                        // lists counts per size, joined by ","; for example "12,0,6，6,6,0".
	                        String[] arraylevel1 = mCountList.split("，");
	                        
	                        int chk = 0;
	        				// With nUnit 6, both rows of the example divide evenly, so the grid
	        				// shows segments "2,0,1" and "1,1,0". A single count such as 3 that is
	        				// not a multiple of 6 sets chk, and the whole grid stays in pieces.
	        				if (isUnit == 1) {
	    	                    for (int nRow = 1; nRow < mCountRow.size(); nRow++) {

	    	                        String[] arraylevel2 = arraylevel1[nRow - 1].split(",");
	    	                        
	    	               	    	for(int xx=0; xx < arraylevel2.length; xx++) {
	    	               	    		if (Utilis.toInt(arraylevel2[xx]) == 0) continue; 
	    	               	    		if ((Utilis.toInt(arraylevel2[xx]) % nUnit) != 0) {
	    	               	    			chk = 1;
	    	               	    			break;
	    	               	    		}
	    	               	    	}
	    	               	    	if (chk == 1) break;
	    	                    }
	        				} 
           				 	if (chk != 1 && nUnit > 1) {//剛好整除
           				 		isUnit = 1;//轉成段
				        		((Button)findViewById(R.id.btn_unit)).setText( nUnit +"段");
			    	        } else {
				        		isUnit = 0;
				        		((Button)findViewById(R.id.btn_unit)).setText("件");
			    	        }
	    	                
	                        for (int nRow = 1; nRow < mCountRow.size(); nRow++) {

		                        String[] arraylevel2 = arraylevel1[nRow - 1].split(",");
		                        
		                        int nLevel2 = 0;
		                        int nCellKey = mCountRow.get(nRow);
		                        
		               	    	// Counts beyond the number of sizes are ignored, and missing
		               	    	// counts leave the default "0". An exception while parsing, for
		               	    	// example fewer parts than colour rows, is printed, and the
		               	    	// remaining cells stay at 0.
		               	    	for(int i = 2; i < mSizeLink.size(); i++) {
		               	    		if(nLevel2 < arraylevel2.length) {
		               	    			int value = Utilis.toInt(arraylevel2[nLevel2]);
		               	    			if (isUnit == 1) {//轉成段
		               	    				value = Utilis.toInt(arraylevel2[nLevel2]) / nUnit;
		               	    			} 
			                   			mCountCell.put((nCellKey + i), "" + value);
		               	    		}
		               	    		nLevel2++;
		    	                }
	                    	}
                    	} catch(Exception e){
                    		e.printStackTrace();
                    	}
                    }
 
                    // All rows share the same cell geometry, so only the first row's cells serve
                    // as the template. Each column is Wwidth/tabless-8 pixels wide and tableHeight
                    // pixels high.
                    ArrayList<TableAdapter.TableRow> tableList = new ArrayList<TableAdapter.TableRow>();

                    for (int i = 0; i <= mArrayColorNumber.size(); i++) {
                        TableAdapter.TableCell[] titles = new TableAdapter.TableCell[mSizeLink.size()];
                        for (int k = 0; k < titles.length; k++) {
                                titles[k] = new TableAdapter.TableCell((Wwidth / tabless) - 8, tableHeight, 1);
                        }
                        tableList.add(new TableAdapter.TableRow(titles));
                    }
 
                    TableAdapter.TableRow tableRow = tableList.get(0);
                    for (int i = 0; i <= mArrayColorNumber.size(); i++) {
                        // TableRowView reads mCountRow and mCountCell in its constructor, so both
                        // maps must be filled before this loop runs.
                        TableRowView row = new TableRowView(this, tableRow, i);
                        mLayoutRoot.addView(row);
                    }
                    break;
            }
        }
    }
    
    /**
     * Stores the typed value of the cell that received the key, then moves focus. Enter and right
     * step to the next size, wrapping from the last size to the first size of the next row; past
     * the last cell, the save button gets focus. Down moves to the same size one row lower when
     * such a row exists. Example with sizes in columns 2–4: Enter on cell 104 moves to 202.
     */
    private void onEDIT(int id, int row, int cell, int keyCode) {
        int nCellKey = mCountRow.get(row);
        EditText view = (EditText) mLayoutRoot.findViewById(id);
        int value = Utilis.toInt(view.getText().toString());
        mCountCell.remove(nCellKey + cell);
        mCountCell.put(nCellKey + cell, String.valueOf(value));
        
        boolean finish = false;
        int nRow = row;
        int nCell = cell;
        if(keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT){
			if ((cell + 1) < mSizeLink.size()) {
				nCell = cell + 1;
			} else {
				nCell = 2;
				if ((row + 1) < mCountRow.size()) {//最後一行下一行回頭
					nRow = row + 1;
				} else {
					finish = true;
				}
			}
		} else if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT){
			if ((cell - 1) <= mSizeLink.size()) {
				nCell = cell - 1;
			} else {
				nCell = 2;
				if ((row - 1) >= mCountRow.size()) {
					nRow = row - 1;
				} else {
					finish = true;
				}
			}
		} else if(keyCode == KeyEvent.KEYCODE_DPAD_UP){
			if ((row - 1) <= mCountRow.size()) {
				nRow = row - 1;
			}
		} else if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN){
			if ((row + 1) < mCountRow.size()) {
				nRow = row + 1;
			}
		}
		
        if (!finish) {
	        // The target id uses the same row*100+column key. Its text is selected so that the
	        // next digits typed replace it.
	        int nid = (nRow*100) + nCell;	
	        EditText nview = (EditText) mLayoutRoot.findViewById(nid);
	        nview.setSelection(0, nview.getText().toString().length());
			nview.requestFocus();
        } else {
        	((Button)findViewById(R.id.btn_save)).requestFocus();
		}
    }
    
    /**
     * Overwrites rather than adds: every size cell of every colour row becomes the buffer value,
     * both in mCountCell and in the cell's EditText.
     */
    private void onSetAll() {
    	mAddValue = Utilis.toInt(mBuf.toString());
        for (int nRow = 1; nRow < mCountRow.size(); nRow++) {
            int nCellKey = mCountRow.get(nRow);
            
            for (int i = 2; i < mSizeLink.size(); i++) {
                int nCount = Utilis.toInt(mCountCell.get(nCellKey + i));
                nCount = mAddValue;
                
                mCountCell.remove(nCellKey + i);
                mCountCell.put(nCellKey + i, String.valueOf(nCount));
                
                EditText view = (EditText) mLayoutRoot.findViewById(nCellKey + i);
                view.setText("" + nCount);
            }
        }
    }
    
    /**
     * NORMAL adds a nonzero buffer to the tapped cell and keeps the buffer, so repeated taps keep
     * adding: a cell at 5 with buffer 3 becomes 8, then 11. A buffer of -2 subtracts, and a zero
     * buffer resets the cell to 0. ROW and CELL overwrite their cells and then clear the buffer.
     */
    private void handleCount(int id, int row, int cell, int choiceMode) {
    	mAddValue = Utilis.toInt(mBuf.toString());
        if (choiceMode == ChoiceMode.NORMAL) {
            int nCellKey = mCountRow.get(row);
            int nCount = Utilis.toInt(mCountCell.get(nCellKey + cell));
            if (mAddValue != 0) {
                nCount += mAddValue;
            } else {
                nCount = mAddValue;
            }
            mCountCell.remove(nCellKey + cell);
            mCountCell.put(nCellKey + cell, String.valueOf(nCount));
            
            EditText view = (EditText) mLayoutRoot.findViewById(id);
            view.setText("" + nCount);

        } else if (choiceMode == ChoiceMode.ROW) {
            int nCellKey = mCountRow.get(row);
            for (int i = 2; i < mSizeLink.size(); i++) {
                int nCount = Utilis.toInt(mCountCell.get(nCellKey + i));
                nCount = mAddValue;
                mCountCell.remove(nCellKey + i);
                mCountCell.put(nCellKey + i, String.valueOf(nCount));
                
                EditText view = (EditText) mLayoutRoot.findViewById(nCellKey + i);
                view.setText("" + nCount);
            }
            cleanNumber();
        } else if (choiceMode == ChoiceMode.CELL) {
            for (int nRow = 1; nRow < mCountRow.size(); nRow++) {
                int nCellKey = mCountRow.get(nRow);
                
                int nCount = Utilis.toInt(mCountCell.get(nCellKey + cell));
                nCount = mAddValue;
                
                mCountCell.remove(nCellKey + cell);
                mCountCell.put(nCellKey + cell, String.valueOf(nCount));
                
                
                EditText view = (EditText) mLayoutRoot.findViewById(nCellKey + cell);
                view.setText("" + nCount);

            }
            cleanNumber();
        } else if (choiceMode == ChoiceMode.EDIT) {
            int nCellKey = mCountRow.get(row);
            EditText view = (EditText) mLayoutRoot.findViewById(id);
            int value = Utilis.toInt(view.getText().toString());
            mCountCell.remove(nCellKey + cell);
            mCountCell.put(nCellKey + cell, String.valueOf(value));
        }
    }
    
    /**
     * Tap handler for one count cell; it remembers the cell's row and column and passes them to
     * handleCount.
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
            int id = v.getId();
            handleCount(id, mRow, mCell, mChoiceMode);
        }
        
    }
    
    /**
     * Key handler for one count cell. Any key-down switches mChoiceMode to EDIT, so later taps
     * commit the typed text until a selection key sets another mode. Navigation keys are consumed;
     * other keys return false so that digits reach the EditText.
     */
    class ClickDown implements View.OnKeyListener {
        private int mRow;
        private int mCell;
        
        ClickDown(int row, int cell) {
            mRow = row;
            mCell = cell;
        }
        
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
                int id = v.getId();
                mChoiceMode = ChoiceMode.EDIT;
                if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                        || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_UP
                        || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    onEDIT(id, mRow, mCell, keyCode);
                    return true;
                }
	        }
	        return false;
		}

    }
    
    /**
     * Colour grid backed by all qc_color rows, ordered by NO. Each item shows a swatch, the colour
     * number and name, and a checkbox tied to mColorCheckList through RadioCheck.
     */
    public class ColorAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private LinkedList<ColorData> mList = null;
        public ColorAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
            mList = new LinkedList<ColorData>();
            getData(context);
        }

        public ColorData getColorData(int pos) {
            return mList.get(pos);
        }

        public String getColorName(int pos) {
            return mList.get(pos).name;
        }
        
        public String getColorNumber(int pos) {
            return mList.get(pos).number;
        }

        /**
         * Reloads mList from the database. A query error is printed and keeps the rows read so
         * far.
         */
        public void getData(Context context) {
            if (mList != null) {
                mList.clear();
            }
            SQLiteDatabase mDb = Utilis.getDB(context);
            
            Cursor mCursor = mDb.rawQuery("select * from qc_color order by NO", null);
            
            if (mCursor != null) {
                try {
                    if (mCursor.getCount() > 0) {
                        mCursor.moveToFirst();
                        
                        for (int i = 0; i < mCursor.getCount(); i++) {
                            ColorData aData = new ColorData();
                            aData.id = mCursor.getInt(mCursor.getColumnIndex("_ID"));
                            aData.color = mCursor.getInt(mCursor.getColumnIndex("PIC"));
                            aData.name = mCursor.getString(mCursor.getColumnIndex("TXT"));
                            aData.number = mCursor.getString(mCursor.getColumnIndex("NO"));
                            
                            mList.add(aData);
                            mCursor.moveToNext();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    mCursor.close();
                }
            }
            mDb.close();
        }
        
        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }
   
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            
            ViewHolder holder;
            
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_color, null);
                holder = new ViewHolder();
                holder.textName = (TextView) convertView.findViewById(R.id.text_name);
                holder.textColor = (ImageView) convertView.findViewById(R.id.text_color);
        		holder.check = (CheckBox) convertView.findViewById(R.id.checkbox);
        		holder.check.setVisibility(View.VISIBLE);
                
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            
            ColorData aData = (ColorData) mList.get(position);
    
            holder.textColor.setBackgroundColor(aData.color);
            holder.textName.setText(aData.number + " " + aData.name);
            // The listener is detached before setting the checked state, so a recycled view does
            // not report a change for the position it showed before.
            holder.check.setOnCheckedChangeListener(null);
            holder.check.setChecked(mColorCheckList.containsKey(position));
            holder.check.setOnCheckedChangeListener(new RadioCheck(position));
            
            // A colour is pre-checked when its number is one of the passed colour numbers.
            if (mSplitColorNo != null && mSplitColorNo.length() > 0 
                	&& isPassedColorNo(aData.number)) {
            	// This call fires RadioCheck, which adds the colour only when its position is not
            	// yet in mColorCheckList, so repeated redraws add no duplicate rows. On a new item
            	// mSplitColorNo is "YN" or "00", so only a colour with that number gets
            	// pre-checked.
            	holder.check.setChecked(true);;
            }
            
            return convertView;
        }
 
        /**
         * Splits mSplitColorNo on the full-width comma and compares each part with the number,
         * ignoring case.
         */
        private boolean isPassedColorNo(String number) {
            for (String no : mSplitColorNo.split("\uff0c")) {
                if (no.equalsIgnoreCase(number)) {
                    return true;
                }
            }
            return false;
        }

        private class ViewHolder {
            TextView textName;
            ImageView textColor;
            CheckBox check;
        }
        
    	/**
    	 * Checking a colour appends it to the end of the row lists, so grid rows follow the order
    	 * in which colours were checked. Unchecking removes the first row with that colour number
    	 * from both lists at the same index.
    	 */
    	private class RadioCheck implements CompoundButton.OnCheckedChangeListener {
    		private int mPosition = 0;
    		
    		public RadioCheck(int nPos) {
    			mPosition = nPos;
    		}
    		
    		@Override
    		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    			ColorData aData = (ColorData) mList.get(mPosition);
    			
    			if (isChecked) {
    				if (!mColorCheckList.containsKey(mPosition)) {
                		mColorCheckList.put(mPosition, 1);
                		mArrayColorNumber.add(aData.number);
                        mArrayColorName.add(aData.name);
    				}
    			} else {
    				if (mColorCheckList.containsKey(mPosition)) {
                		mColorCheckList.remove(mPosition);
                		
                		for (int i = 0; i < mArrayColorNumber.size(); i++) {
                			if (mArrayColorNumber.get(i).equalsIgnoreCase(aData.number)) {
                				mArrayColorNumber.remove(i);
                				mArrayColorName.remove(i);
                				break;
                			}
                		}
                	}
    			}
    		}
		}
    }
    
    /**
     * color holds the PIC column and is used directly as the swatch's int colour. name comes from
     * TXT and number from NO.
     */
    public class ColorData {
        int id;
        int color;
        String name;
        String number;
    }

    /**
     * One grid row of EditTexts laid out horizontally. The 1 px right and bottom margins let the
     * black row background show through as grid lines.
     */
    public class TableRowView extends LinearLayout {

        public TableRowView(Context context, TableAdapter.TableRow tableRow, int position) {
            super(context);
            this.setOrientation(LinearLayout.HORIZONTAL);

            for (int i = 0; i < tableRow.getSize(); i++) {
                TableAdapter.TableCell tableCell = tableRow.getCellValue(i);

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(tableCell.width, tableCell.height);
                layoutParams.setMargins(0, 0, 1, 1);

                EditText textCell = new EditText(context);
                textCell.setSingleLine();
                textCell.setGravity(Gravity.CENTER);
                textCell.setBackgroundColor(Color.WHITE);
                
                 // Cells missing from the maps show "X".
                 if (mCountRow.containsKey(position)) {
                     int key = mCountRow.get(position);
                     
                     if(mCountCell.containsKey(key + i)) {
                         textCell.setText(String.valueOf(mCountCell.get(key + i)));
                     } else {
                         textCell.setText("X");
                     }
                } else {
                    textCell.setText("X");
                }
                
                 // The view id equals the cell's mCountCell key, which is how the handlers find a
                 // cell's view.
                 textCell.setId((position * 100) + i);
                 textCell.setTextColor(Color.BLACK);
                 
                 // Only count cells (row 1 or higher, column 2 or higher) are editable and wired
                 // to Clickable and ClickDown. The first count cell receives focus with its text
                 // selected.
                 if (position >= 1 && i >= 2) {
                     textCell.setOnClickListener(new Clickable(position, i));
                     textCell.setOnKeyListener(new ClickDown(position, i));
                     textCell.setInputType(InputType.TYPE_CLASS_PHONE);     
                     textCell.setBackgroundResource(R.drawable.keypad_table);
                     
                     if (position == 1 && i == 2) {
                    	 textCell.setSelection(0, textCell.getText().toString().length());
                    	 textCell.requestFocus();
                     }
                } else if (position > 0 && i == 0) {
                	// A colour-number cell is tinted with the third ";"-separated field that
                	// DBUtil.ColorGetTxt returns for that number, so that string needs at least
                	// three parts.
                	String[] SSS = DBUtil.ColorGetTxt(AIncomePc.this, textCell.getText().toString()).split(";");
                	textCell.setBackgroundColor(Utilis.toInt(SSS[2]));
                    textCell.setClickable(false);
                } else {
                    // Header cells and colour-name cells are grey and not clickable.
                    textCell.setBackgroundColor(Color.rgb(208, 208, 208));
                    textCell.setClickable(false);
                }

                addView(textCell, layoutParams);
            }
            
            this.setBackgroundColor(Color.BLACK);
 
        }
    }
    
    /**
     * Copies the first qc_default row into mDefaultData. The four Cx1/Cx2/Cx3 groups drive the
     * code that getmCode builds. With an empty table, mDefaultData keeps its previous value.
     */
    private void getDefaultData() {
		SQLiteDatabase sdb = Utilis.getDB(AIncomePc.this);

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
	 * Flattens the grid into text lists, writes them to qdetail row mMID and to qitems in the
	 * editing modes, and returns them through setResult. Returns false only when the qdetail
	 * update matches no row.
	 */
	public boolean saveData() {
		SQLiteDatabase dbC = Utilis.getDB(AIncomePc.this);
		
		String [] tt = {"","",""};
		
		// A fixed 31×31 matrix of count strings, so at most 31 colour rows and 31 distinct sizes
		// fit. Unused cells stay "0".
		String[][] colsiz = new String[31][31]; 
		String [] XmColn = {""};
		String [] XmCol = {""};
		String [] XmSiz = {""};
		
		String cntList = "";
		String cntList_mode2 = "";

		int t1=-1;
		int t2=-1;

		for (int y=0; y<=30; y++) {
			for (int z=0; z<=30; z++) {
				colsiz[y][z] = "0";
			}
		}
		int totalIn = 0;
		// Drops repeated colour numbers: tt[0] and tt[1] collect each new number and its name,
		// joined by "，", and t1 ends as the number of distinct colours minus 1. For example, rows
		// 01, 02, 01 give "01，02" and t1 = 1.
		for (int i = 0; i < mArrayColorNumber.size(); i++) {
			String Coln = mArrayColorNumber.get(i);
			String Col = mArrayColorName.get(i);
			boolean z1 = false;
			for (int z=0; z<=t1; z++) {
				if (XmColn[z].equalsIgnoreCase(Coln)) {
					z1 = true;
				}
			}
			if (!z1) {
				t1 = t1 + 1;
				if (t1 > 0) {tt[0] = tt[0]+"\uff0c";tt[1] = tt[1]+"\uff0c";}
				tt[0] = tt[0] + Coln;XmColn = tt[0].split("\uff0c");
				tt[1] = tt[1] + Col;XmCol = tt[1].split("\uff0c");
			}
		}
		
		for (int i = 1; i < mCountRow.size(); i++) {
			int nCellKey = mCountRow.get(i);
           
            for (int j = 2; j < mSizeLink.size(); j++) {
    			String value = mCountCell.get(nCellKey + j);
    			// In segment mode, counts are converted back into pieces before storing; with
    			// nUnit 6, a cell showing 2 is stored as 12.
    			if (isUnit == 1 && nUnit > 1 && (Utilis.toInt(value) != 0)) {
    				value = ""+ (Utilis.toInt(value) * nUnit);
    			} 
                
               	// Looks up the size's index among the sizes already collected in tt[2] and appends
               	// the size when it is new. chk2 becomes the matrix column.
               	int chk2 = -1;
               	for (int w=0; w<=t2; w++) {
               		if (XmSiz[w].equalsIgnoreCase(mSizeLink.get(j))) {
               			chk2 = w;
               		}
               	}
               	if (chk2 < 0) {
               		t2 = t2 + 1;
        			if (t2 > 0) {
        				tt[2] = tt[2]+",";
        			} 

        			tt[2] = tt[2] + mSizeLink.get(j);XmSiz = tt[2].split(",");
        			chk2 = t2;
				}
                   
				//換算數量
				colsiz[i-1][chk2] = value;					
				// totalIn sums every stored piece count across the grid.
				totalIn += Utilis.toInt(value);
            }
        }
		
		// Matrix rows are joined by "，" and sizes by ",". For example, two colours with sizes S
		// and M and counts 3,0 and 1,2 give "3,0，1,2" and totalIn 6, and the mode-2 list becomes
		// "0,0，0,0".
		for (int i = 0; i <= t1; i++) {
			if (i > 0) cntList += "\uff0c";
			if (i > 0) cntList_mode2 += "\uff0c";
			for (int j = 0; j <= t2; j++) {
				if (j > 0) cntList += ",";
				if (j > 0) cntList_mode2 += ",";
				cntList += colsiz[i][j];
				cntList_mode2 += "0";
			}
		}
		
		// Only editing modes 0 to 2 write to the database. In mode 2 nothing is written when the
		// colours, names and sizes equal the values passed in.
		if (this.mItemMode <= IncomeMode.Count) {//0:正常建檔1:出貨2:進貨3:吊牌4:條碼
			boolean chked = true;
			if (this.mItemMode == 2) {//是進貨 依出貨
				if (tt[0].equalsIgnoreCase(this.mSplitColorNo) && tt[1].equalsIgnoreCase(this.mSplitColor) 
						&& tt[2].equalsIgnoreCase(this.mSplitSizes)) {
					chked = false;
				}
			}
			if (chked) {//存入
				
				ContentValues values = new ContentValues();
				// The stored lists become the current ones, so makeBarcode prints the new lists
				// after the switch to label mode.
				mSplitSizes = tt[2];
				mSplitColorNo = tt[0];
				mSplitColor = tt[1];
				values.put("SIZE", tt[2]);
				values.put("COLOR", tt[1]); 
				values.put("COLORNO", tt[0]);
				// Mode 2 stores the list shape with zero counts and IMPO 0. Other modes store the
				// counts and their total.
				if (this.mItemMode == 2) {
					values.put("INLIST", cntList_mode2);
					values.put("IMPO", 0);
				} else {
					values.put("INLIST", cntList);
					values.put("IMPO", totalIn);
				}
				
				String mSQLSelection = "MID=?";
				String[] mWhere = { String.valueOf(this.mMID) };
				int success = dbC.update("qdetail", values, mSQLSelection, mWhere);
				if (success > 0) {
					Toast.makeText(this, "修改資料成功", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, "修改資料失敗", Toast.LENGTH_SHORT).show();
					return false;
				}
				
				// Reloads the saved item, because both the upload and the qitems update below use
				// its values.
				mItemData = DBUtil.CItem.getData(this, this.mMID, true);
		    	if (DSend[8].equalsIgnoreCase("1")) {//SEND_LOG_開關
		    		Toast.makeText(this, "單品上傳雲端!!", Toast.LENGTH_SHORT).show();
				    Intent intent = new Intent();//上傳單品
					intent.setClass(this, MakeTransDetail.class);
					intent.putExtra("make_batch", mItemData.batch);
					intent.putExtra("make_mode", 0);
					intent.putExtra("make_kind", 0);
					intent.putExtra("make_user", mItemData.GoodsNo);
		    		intent.putExtra("make_01", 1);
					startActivity(intent);
		    	}
		    	// The WHERE clause repeats each value with <>, so only qitems rows of this goods
		    	// number that differ in at least one column are rewritten. The second half of the
		    	// arguments fills those comparison placeholders. UNIT2 receives the colour-number
		    	// list.
		    	dbC.execSQL("update qitems set "+
		    			" PIC=?, "+
		    			" COLORS=?, "+
		    			" SIZES=?, "+
		    			" UNIT2=?, "+
		    			" GOODSNAME=?, "+
		    			" P0=?,"+
		    			" P1=?," +
		    			" P2=?," +
		    			" P3=?," +
		    			" P4=?," +
		    			" P5=?" + 
		    			" where GOODSNO=?" +
		    			" and ( PIC<>?"+
		    			" or COLORS<>?"+
		    			" or SIZES<>?"+
		    			" or UNIT2<>?"+
		    			" or GOODSNAME<>?"+
		    			" or P0<>?"+
		    			" or P1<>?" +
		    			" or P2<>?" +
		    			" or P3<>?" +
		    			" or P4<>?" +
		    			" or P5<>?" + 
		    			" )",
		    			new Object[] {
		    				String.valueOf(mItemData.pic1),
		    				String.valueOf(mItemData.mColors),
		    				String.valueOf(mItemData.mSizes),
		    				String.valueOf(mItemData.mColorsNo),
		    				String.valueOf(DBCloud.chkStrB(mItemData.goodsname)),
		    				mItemData.dP0,
		    				mItemData.dP1,
		    				mItemData.dP2,
		    				mItemData.dP3,
		    				mItemData.dP4,
		    				mItemData.dP5,
		    				String.valueOf(mItemData.GoodsNo),
		    				String.valueOf(mItemData.pic1),
		    				String.valueOf(mItemData.mColors),
		    				String.valueOf(mItemData.mSizes),
		    				String.valueOf(mItemData.mColorsNo),
		    				String.valueOf(DBCloud.chkStrB(mItemData.goodsname)),
		    				String.valueOf(mItemData.dP0),
		    				String.valueOf(mItemData.dP1),
		    				String.valueOf(mItemData.dP2),
		    				String.valueOf(mItemData.dP3),
		    				String.valueOf(mItemData.dP4),
		    				String.valueOf(mItemData.dP5) });
			}
		}

		// The result is set in every mode, including mode 5 and the unchanged mode-2 case. Unit
		// price and discount are parsed from the on-screen fields.
		Intent intent = new Intent();
		intent.putExtra("item_impo", totalIn);
		intent.putExtra("item_size", tt[2]);
		intent.putExtra("item_color", tt[1]);
		intent.putExtra("item_colorno", tt[0]);
		intent.putExtra("item_countlist", cntList);
		intent.putExtra("unitprice", Utilis.toDouble(mUnitprice.getText().toString()));
		intent.putExtra("discount", Utilis.toDouble(mDiscount.getText().toString()));
		setResult(RESULT_OK, intent);
		
		dbC.close();
		return true;
	}
	
	/**
	 * Returns the PIC column of the first qc_color row whose NO equals Key, or 0 when no row
	 * matches.
	 */
	private int ColorGetnumber(Context context, String Key) {
		int number = 0;
        SQLiteDatabase mDb = Utilis.getDB(context);
        StringBuffer mySqlBuf = new StringBuffer();

        mySqlBuf.append("select distinct NO,PIC from qc_color where NO=?");
        Cursor mCursor = mDb.rawQuery(mySqlBuf.toString(), new String[] { String.valueOf(Key) });
        
        if (mCursor.getCount() > 0) {
                mCursor.moveToFirst();
                number = mCursor.getInt(1);
        }
        mDb.close();
        mCursor.close();
		
		return number;
	}
	
	/**
	 * Builds eight comma-joined fields from the record: P3, P5, P2, P0, SUPPLY, a six-character
	 * date, P4 and P1. It then cuts up to four pieces out of them, as set in mDefaultData, and
	 * concatenates the pieces.
	 */
	private String getmCode(Cursor cursor, int check) {
		StringBuffer sPrice = new StringBuffer();
		
		String PR3 = ""+cursor.getInt(cursor.getColumnIndex("P3"));
		// One or two digits are padded to three, and three digits are padded to four: 5 becomes
		// "005", 42 becomes "042", 123 becomes "0123". Four or more digits stay as they are.
		if ((PR3.length() == 3) || (PR3.length() == 2)) {
			PR3 = "0"+PR3;
		} else if (PR3.length() == 1) {
			PR3 = "00"+PR3;
		} 
		String PR1 = ""+cursor.getInt(cursor.getColumnIndex("P1"));
		if ((PR1.length() == 3) || (PR1.length() == 2)) {
			PR1 = "0"+PR1;
		} else if (PR1.length() == 1) {
			PR1 = "00"+PR1;
		} 
		String dDay = "CREATEDATETIME";
		if (check == 1) {//make out
			dDay = "FORMDATE";
		}
		// The date part takes characters 2–3, 5–6 and everything from 8 onward of CREATEDATETIME,
		// or of FORMDATE when check is 1. For a value laid out as YYYY-MM-DD, this gives YYMMDD.
		String dPrice = PR3+ "," + 
				cursor.getString(cursor.getColumnIndex("P5"))+ "," + 
				cursor.getString(cursor.getColumnIndex("P2"))+ "," + 
				cursor.getString(cursor.getColumnIndex("P0"))+ "," + 
				cursor.getString(cursor.getColumnIndex("SUPPLY"))+ "," + 
				cursor.getString(cursor.getColumnIndex(dDay)).substring(2, 4)
				+cursor.getString(cursor.getColumnIndex(dDay)).substring(5, 7)
				+cursor.getString(cursor.getColumnIndex(dDay)).substring(8)+ "," +
				cursor.getString(cursor.getColumnIndex("P4"))+ "," + 
				PR1;
		// Each group names a 1-based field (x1), a 1-based start position (x2) and a length (x3),
		// and is skipped when x1 or x2 is 0 or less. A field shorter than x2+x3-1 is appended
		// whole. Example: x1=1, x2=2, x3=3 on "0123" appends "123", but on "042", which is too
		// short, it appends "042".
		String[] arrayW = dPrice.split(",");
		
		//a ex.02(2碼)00(3碼)
		if (mDefaultData.nCa1 > 0 && mDefaultData.nCa2 > 0)  {
			if ( arrayW[(mDefaultData.nCa1-1)].length() < ((mDefaultData.nCa2 + mDefaultData.nCa3) - 1)) {
				sPrice.append(arrayW[(mDefaultData.nCa1-1)]);
			} else {
				sPrice.append(arrayW[(mDefaultData.nCa1-1)].substring((mDefaultData.nCa2 - 1), ((mDefaultData.nCa2 -1)+ mDefaultData.nCa3) ));
			}
		}
		if (mDefaultData.nCb1 > 0 && mDefaultData.nCb2 > 0)  {
			if ( arrayW[(mDefaultData.nCb1-1)].length() < ((mDefaultData.nCb2 + mDefaultData.nCb3) - 1)) {
				sPrice.append(arrayW[(mDefaultData.nCb1-1)]);
			} else {
				sPrice.append(arrayW[(mDefaultData.nCb1-1)].substring((mDefaultData.nCb2 - 1), ((mDefaultData.nCb2 -1)+ mDefaultData.nCb3) ));
			}
		}
		if (mDefaultData.nCc1 > 0 && mDefaultData.nCc2 > 0)  {
			if ( arrayW[(mDefaultData.nCc1-1)].length() < ((mDefaultData.nCc2 + mDefaultData.nCc3) - 1)) {
				sPrice.append(arrayW[(mDefaultData.nCc1-1)]);
			} else {
				sPrice.append(arrayW[(mDefaultData.nCc1-1)].substring((mDefaultData.nCc2 - 1), ((mDefaultData.nCc2 -1)+ mDefaultData.nCc3) ));
			}
		}
		if (mDefaultData.nCd1 > 0 && mDefaultData.nCd2 > 0)  {
			if ( arrayW[(mDefaultData.nCd1-1)].length() < ((mDefaultData.nCd2 + mDefaultData.nCd3) - 1)) {
				sPrice.append(arrayW[(mDefaultData.nCd1-1)]);
			} else {
				sPrice.append(arrayW[(mDefaultData.nCd1-1)].substring((mDefaultData.nCd2 - 1), ((mDefaultData.nCd2 -1)+ mDefaultData.nCd3) ));
			}
		}

		return sPrice.toString();
	}

	/**
	 * Builds one printer job block per nonzero count cell, with lines separated by CRLF. Each
	 * block starts with "^KF" plus the label number ID and ends with "E" and "~P" plus the label
	 * count. sMode "0" reads qdetail row mMID; any other value reads the newest qitems row for
	 * goods number search. Returns an empty string when the record is missing or every count is 0.
	 */
	private String makeBarcode(String ID, String search, String sMode) {
		String sepa = "\r\n";
		SQLiteDatabase db = Utilis.getDB(this);
		StringBuffer aCn = new StringBuffer();
		StringBuffer bufQ = new StringBuffer();
		Cursor cursorAlbun = null;
		String[] ColNoE;
		String[] ColE;
		String[] SizeE;
		
		if (sMode.equalsIgnoreCase("0")) {
			/*
			 * 從qdetail TABLE抓取資料..
			 */		
			bufQ.append("select  * from qdetail");
			bufQ.append(" where MID='"+this.mMID+"'");
			
			cursorAlbun = db.rawQuery(bufQ.toString(), null);
			if(cursorAlbun != null && cursorAlbun.getCount() > 0) {
				cursorAlbun.moveToFirst();
				String Country = "";
				// The country is looked up by id in qc_country; when no row matches, the raw
				// COUNTRY value is printed.
				Cursor cs = db.rawQuery("select * from qc_country where _ID="+cursorAlbun.getInt(cursorAlbun.getColumnIndex("COUNTRY")), null);
	            if (cs.getCount() > 0) {
	                cs.moveToFirst();
	                Country = cs.getString(cs.getColumnIndex("NAME"));
	        	} else {
	                Country = cursorAlbun.getString(cursorAlbun.getColumnIndex("COUNTRY"));
	            }
	            cs.close();
	            for(int i = 1; i < mCountRow.size(); i++) {

	                int nCellKey = mCountRow.get(i);

	               	for(int j = 2; j < mSizeLink.size(); j++) {
	                    int nCount = Utilis.toInt(mCountCell.get(nCellKey + j));
		                   if (nCount > 0) {
		               	    	aCn.append("^KF");
		               	    	aCn.append(ID + sepa);
	
		               	    	aCn.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("GOODSNO"))) + sepa);
		               	    	aCn.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("SOURCENO"))) + sepa);
		               	    	// This line reads goods-colour-size. mCountCell.get(j) is the
		               	    	// row-0 header of column j, which is that column's size name.
		               	    	aCn.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("GOODSNO"))) + "-");
		               	    	aCn.append(mCountCell.get(nCellKey + 0) + "-");
		               	    	aCn.append(mCountCell.get(j) + sepa);
	
		               	    	aCn.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("GOODSNAME"))) + sepa);
		               	    	
		               	    	ColNoE = mSplitColorNo.split(",");
		               	    	// Lists with more than four entries are shortened to the first
		               	    	// two, then "~", then the last one: "S,M,L,XL,XXL" prints as
		               	    	// "S,M~XXL".
		               	    	if (ColNoE.length > 4) {
			               	    	aCn.append(ColNoE[0] + "," + ColNoE[1] + "~" 
			               	    			+ ColNoE[ColNoE.length-1] + sepa);
		               	    	} else {
		               	    		aCn.append(mSplitColorNo + sepa);
		               	    	}
		               	    	
		               	    	ColE = mSplitColor.split(",");
		               	    	if (ColE.length > 4) {
			               	    	aCn.append(ColE[0] + "," + ColE[1] + "~" 
			               	    			+ ColE[ColE.length-1] + sepa);
		               	    	} else {
		               	    		aCn.append(mSplitColor + sepa);
		               	    	}
		               	    	
		               	    	SizeE = mSplitSizes.split(",");
		               	    	if (SizeE.length > 4) {
			               	    	aCn.append(SizeE[0] + "," + SizeE[1] + "~" 
			               	    			+ SizeE[SizeE.length-1] + sepa);
		               	    	} else {
		               	    		aCn.append(mSplitSizes + sepa);
		               	    	}
		               	    	
		               	    	aCn.append(mCountCell.get(nCellKey + 0) + sepa);
		               	    	aCn.append(mCountCell.get(nCellKey + 1) + sepa);
		               	    	aCn.append(mCountCell.get(j) + sepa);
		               	    	
		               	    	aCn.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("SUPPLY"))) + sepa);
		                   	    aCn.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("BATCH"))) + sepa);
		                   	    aCn.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("P0"))) + sepa);
		                   	    aCn.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("P4"))) + sepa);
		                   	    aCn.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("P5"))) + sepa);
		                   	    aCn.append(season[cursorAlbun.getInt(cursorAlbun.getColumnIndex("SEASON"))] + sepa);
		                   	    
		               	    	aCn.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("UNIT"))) + sepa);
		                   	    // Six quality lines from getQuality follow the unit line.
		                   	    String[] Quality = getQuality(cursorAlbun.getString(cursorAlbun.getColumnIndex("QUALITY_ID")));
		                   	    for(int q = 0; q < 6; q++) {
		               	    	 	aCn.append(Quality[q] + sepa);
		               	    	}
		                   	 
		               	 	    aCn.append(Country + sepa);
		               	    	aCn.append(getmCode(cursorAlbun, 0) + sepa);
		               	    	aCn.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("UNIT2"))) + sepa);
		               	    	
		               	    	aCn.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("CREATEDATETIME"))) + sepa);
		               	    	aCn.append("E" + sepa);
	
		               	    	// Labels are merged nbar to one, rounding up: with nbar 3, a count
		               	    	// of 7 prints (7+2)/3 = 3 labels, and a count of 6 prints 2.
		               	    	int printn = Utilis.toInt(mCountCell.get(nCellKey + j));
		               	    	
		               	    	// nbar 張數合併列印
		           	    	    if (this.nbar > 1) printn = (printn + (this.nbar-1)) / this.nbar;

		               	    	aCn.append("~P" + String.valueOf(printn) + sepa);
	                        }
	               	    }
	                }
			}
		} else {
			// Records are sorted newest first, so moveToFirst picks the latest qitems row for this
			// goods number.
			bufQ.append("select distinct * from qitems");
			bufQ.append(" where GOODSNO=?");
			bufQ.append(" order by CREATEDATETIME DESC ");
			
			cursorAlbun = db.rawQuery(bufQ.toString(), new String[] { String.valueOf(search) });
			if(cursorAlbun != null && cursorAlbun.getCount() > 0) {
				cursorAlbun.moveToFirst();
				
				for(int i = 1; i < mCountRow.size(); i++) {

					int nCellKey = mCountRow.get(i);

	               	for(int j = 2; j < mSizeLink.size(); j++) {
	                    int nCount = Utilis.toInt(mCountCell.get(nCellKey + j));

										if (nCount > 0) {
											aCn.append("^KF");
											aCn.append(ID + sepa);

											aCn.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("GOODSNO"))) + sepa);
											aCn.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("SOURCENO"))) + sepa);
											aCn.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("GOODSNO"))) + "-");
											aCn.append(mCountCell.get(nCellKey + 0) + "-");
											aCn.append(mCountCell.get(j) + sepa);

											aCn.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("GOODSNAME"))) + sepa);
											
											// The mSplit lists are overwritten from the record for
											// each label, so after this call they hold the stored
											// lists. Colour numbers in this branch are split on
											// the full-width comma.
											mSplitColorNo = cursorAlbun.getString(cursorAlbun.getColumnIndex("UNIT2"));
											mSplitColor = cursorAlbun.getString(cursorAlbun.getColumnIndex("COLORS"));
											mSplitSizes = cursorAlbun.getString(cursorAlbun.getColumnIndex("SIZES"));
											
											ColNoE = mSplitColorNo.split("\uff0c");
											if (ColNoE.length > 4) {
												aCn.append(ColNoE[0] + "," + ColNoE[1] + "~" 
														+ ColNoE[ColNoE.length-1] + sepa);
											} else {
												aCn.append(mSplitColorNo + sepa);
											}
											
											ColE = mSplitColor.split(",");
											if (ColE.length > 4) {
												aCn.append(ColE[0] + "," + ColE[1] + "~" 
														+ ColE[ColE.length-1] + sepa);
											} else {
												aCn.append(mSplitColor + sepa);
											}
											
											SizeE = mSplitSizes.split(",");
											if (SizeE.length > 4) {
												aCn.append(SizeE[0] + "," + SizeE[1] + "~" 
														+ SizeE[SizeE.length-1] + sepa);
											} else {
												aCn.append(mSplitSizes + sepa);
											}

											aCn.append(mCountCell.get(nCellKey + 0) + sepa);
											aCn.append(mCountCell.get(nCellKey + 1) + sepa);
											aCn.append(mCountCell.get(j) + sepa);

											aCn.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("SUPPLY"))) + sepa);
											aCn.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("BATCH"))) + sepa);
											aCn.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("P0"))) + sepa);
											aCn.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("P4"))) + sepa);
											aCn.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("P5"))) + sepa);
											aCn.append(season[cursorAlbun.getInt(cursorAlbun.getColumnIndex("SEASON"))] + sepa);
										 
											// This branch prints ORDDATE, quality 1, the raw
											// COUNTRY, YEAR and FORMDATE. The single-item branch
											// prints UNIT, the row's own quality, the looked-up
											// country name, UNIT2 and CREATEDATETIME in those
											// places.
											aCn.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("ORDDATE"))) + sepa);
											String[] Quality = getQuality("1");
											for(int q = 0; q < 6; q++) {
												aCn.append(Quality[q] + sepa);
											}
							  
											aCn.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("COUNTRY"))) + sepa);
											aCn.append(getmCode(cursorAlbun, 1) + sepa);
											aCn.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("YEAR"))) + sepa);
											aCn.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("FORMDATE"))) + sepa);
											aCn.append("E" + sepa);

											int printn = Utilis.toInt(mCountCell.get(nCellKey + j));
										
											if (this.nbar > 1) printn = (printn + (this.nbar-1)) / this.nbar;

											aCn.append("~P" + String.valueOf(printn) + sepa);
	                            }
	               	    	}
	                    }
	               	}
		}

		db.close();
		cursorAlbun.close();
		return aCn.toString();
	}

	/**
	 * Sends the job from a background task. xyz is the button number 1 to 4, and 4 selects the
	 * second printer address.
	 */
	private void outBarcode(String sendText, int xyz) {
		SendBarcodeTask task = new SendBarcodeTask();
		task.execute(new String[]{sendText, String.valueOf(xyz)});
	}

	/**
	 * Returns six strings from columns 1 to 6 of the qc_quality row whose _ID equals ID. Blank
	 * values become " ", and the 2nd, 4th and 6th values get "%" appended, so "60" becomes "60%".
	 * With no matching row, all six are " ".
	 */
	private String[] getQuality(String ID) {
		String[] quality = { " ", " ", " ", " ", " ", " " };
		SQLiteDatabase db = Utilis.getDB(AIncomePc.this);
		String SQLask = "select * from qc_quality where _ID=?";
		Cursor cs = db.rawQuery(SQLask, new String[] { String.valueOf(ID) });
		if (cs.getCount() > 0) {
			cs.moveToFirst();
			for (int i = 0; i < 6; i++) {
				if (cs.getString(i + 1) == null
						|| (cs.getString(i + 1).length() == 0)) {
					quality[i] = " ";
				} else {
					if (i % 2 == 1) {
						quality[i] = cs.getString(i + 1) + "%";
					} else {
						quality[i] = cs.getString(i + 1);
					}
				}
			}
		}
		db.close();
		cs.close();
		return quality;
	}
	
	/**
	 * Opens a TCP socket to the printer, writes the job as Big5 bytes and closes the socket.
	 * Failures are recorded here and reported by onPostExecute on the UI thread.
	 */
	private class SendBarcodeTask extends AsyncTask<String, Void, Void> {
	    private Exception backgroundException;
	    int errorType = 0;
	    @Override
	    protected Void doInBackground(String... params) {
	    	String sendText = params[0];
			int xyz = Integer.parseInt(params[1]);
			String address = barStr[1];
			int port = Utilis.toInt(barStr[2]);
			// Job 4 goes to the SYS/DEV host and port instead of the BAR_IP ones.
			if (xyz==4) {
				address = Utilis.getIni(AIncomePc.this, "SYS", "DEV",5);
				port = Utilis.toInt(Utilis.getIni(AIncomePc.this, "SYS", "DEV",6));
			}
	        Socket socket = new Socket();
	        try {
	            InetAddress serverAddr = InetAddress.getByName(address);
	            SocketAddress sc_add = new InetSocketAddress(serverAddr,port);
				// The connect attempt gives up after 5000 ms.
				socket.connect(sc_add, 5000);
				DataOutputStream out = new DataOutputStream(socket.getOutputStream());
				// The text is encoded to UTF-8, decoded back with the platform charset, and
				// finally encoded as Big5 for the printer.
				byte bytes[] = new String(sendText.getBytes("UTF8")).getBytes("BIG5");
				
				// Half-second pauses come before and after the write.
				SystemClock.sleep(500);//延遲秒數
				out.write(bytes, 0, bytes.length);
				SystemClock.sleep(500);
				
				out.flush();
	        } catch (UnknownHostException e1) {
	        	e1.printStackTrace();
	            backgroundException = e1;
	            errorType = 1;
	        } catch (SocketException e2) {
				e2.printStackTrace();
	            backgroundException = e2;
				errorType = 2;
			} catch (IOException e3) {
				e3.printStackTrace();
	            backgroundException = e3;
				errorType = 3;
			} finally {
				try {
					// 關閉串流
					socket.close();
				} catch (IOException e4) {
					e4.printStackTrace();
		            backgroundException = e4;
					errorType = 4;
				}
			}
			
	        return null;
	    }

	    @Override
	    protected void onPostExecute(Void aVoid) {
	        super.onPostExecute(aVoid);
	        // Error types 1 to 3 have their own messages; any other type shows the close-failure
	        // message.
	        if(backgroundException != null) {
	            if(errorType == 1) {
	            	Toast.makeText(AIncomePc.this, "InetAddress物件建立失敗!!", Toast.LENGTH_LONG).show();
	            } else if(errorType == 2) {
	            	Toast.makeText(AIncomePc.this, "socket建立失敗", Toast.LENGTH_LONG).show();
	            } else if(errorType == 3) {
	            	Toast.makeText(AIncomePc.this, "傳送失敗", Toast.LENGTH_LONG).show();
	            } else {
	            	Toast.makeText(AIncomePc.this, "socket關閉失敗", Toast.LENGTH_LONG).show();
	            }
	        } else {
            	Toast.makeText(AIncomePc.this, "已成功傳送資訊到條碼機!!", Toast.LENGTH_LONG).show();
	        }
	    }

	}
	
	/**
	 * In the editing modes, the four top buttons move between panels and save. In modes 3 to 5
	 * they print label jobs 1 to 4. Mode 3 reads qdetail row mMID and mode 4 reads qitems by
	 * mBatch, and both close the screen after sending. Mode 5 prints like mode 3 but stays open.
	 */
	class MainClick implements View.OnClickListener {
	
	    @Override
	    public void onClick(View v) {
	        int id = v.getId();
	        Utilis.runVibrate(AIncomePc.this);
	        
	        switch (id) {
	        	case R.id.btn_size:
	            	if (mItemMode <= IncomeMode.Count) {
	            		// Leaving the count panel asks for confirmation, because re-entering it
	            		// rebuilds the grid. mViewMode becomes NORMAL, so the passed count list is
	            		// not reloaded.
	            		if (mMode == IncomeMode.Count) {
	            			DialogUtilis.showDialogChk(AIncomePc.this, "訊息提示", "警告!此資料未存取，若是離開此頁資料將會清空，請問是否離開?",
	            					new IReqCallback()
	    			        		{
	    			    				@Override
	    			    				public void onAction()
	    			    				{
	    			    					mViewMode = ViewMode.NORMAL;
	    						            changeMode(IncomeMode.Size);
	    			    				}
	    			            
	    			    	    	});
	            		} else {
	            			if (mMode != IncomeMode.Size) changeMode(IncomeMode.Size);
	            		}
	            	} else {
	            		if (mItemMode == 3) {//3=吊牌
	            			Toast.makeText(AIncomePc.this, "目前選中MID : " + mMID, Toast.LENGTH_SHORT).show();
	            			String sendS = makeBarcode("1", mBatch, "0");//吊牌1 0=單品
	            			outBarcode(sendS, 1);
	           				finish();//關閉子Activity
	            		} else if (mItemMode == 4) {//條碼正常進貨
	            			Toast.makeText(AIncomePc.this, "目前選中貨號 : " + mBatch, Toast.LENGTH_SHORT).show();
	        				String sendS = makeBarcode("1", mBatch, "1");//吊牌1 1=整張
	            			outBarcode(sendS, 1);
	           				finish();//關閉子Activity
	            		} else if (mItemMode == 5) {
	            			Toast.makeText(AIncomePc.this, "目前選中貨號 : " + mBatch, Toast.LENGTH_SHORT).show();
	            			String sendS = makeBarcode("1", mBatch, "0");//吊牌1 0=單品
	            			outBarcode(sendS, 1);
	            		}
	            	}
	                break;
	            case R.id.btn_color:
	            	if (mItemMode <= IncomeMode.Count) {
	            		if (mMode == IncomeMode.Count) {
	            			DialogUtilis.showDialogChk(AIncomePc.this, "訊息提示", "警告!此資料未存取，若是離開此頁資料將會清空，請問是否離開?",
	    				    		new IReqCallback()
	    			        		{
	    			    				@Override
	    			    				public void onAction()
	    			    				{
	    			    					mViewMode = ViewMode.NORMAL;
	    						            changeMode(IncomeMode.Color);
	    			    				}
	    			            
	    			    	    	});
	            		} else {
	            			if (mMode != IncomeMode.Color) changeMode(IncomeMode.Color);
	            		}
	            	} else {
	            		if (mItemMode == 3) {//3=吊牌
	            			String sendS = makeBarcode("2", mMID+"", "0");//吊牌2 0=單品
	            			outBarcode(sendS, 2);
	           				finish();//關閉子Activity
	            		} else if (mItemMode == 4) {//條碼正常進貨
	        				String sendS = makeBarcode("2", mBatch, "1");//吊牌2 1=整張
	            			outBarcode(sendS, 2);
	           				finish();//關閉子Activity
	            		} else if (mItemMode == 5) {
	            			String sendS = makeBarcode("2", mBatch, "0");//吊牌2 0=單品
	            			outBarcode(sendS, 2);
	            		}
	            	}
	                break;
	            case R.id.btn_count:
	            	if (mItemMode <= IncomeMode.Count) {
		            	// The grid needs a chosen size set and at least one checked colour.
		            	if (mSize == null || mSize.length() <= 0) {
		            		Toast.makeText(AIncomePc.this, "請先選擇 Size", Toast.LENGTH_SHORT).show();
		            		return;
		            	}
	            		if (mColorCheckList.size() <= 0) {
	                		Toast.makeText(AIncomePc.this, "請選擇任一顏色", Toast.LENGTH_SHORT).show();
	                		return;
	                	}
	            		changeMode(IncomeMode.Count);
	            	} else {
	            		if (mItemMode == 3) {//3=吊牌製作
	            			String sendS = makeBarcode("3", mBatch, "0");//條碼3 0=單品
	            			outBarcode(sendS, 3);
	           				finish();//關閉子Activity
	            		} else if (mItemMode == 4) {//條碼正常進貨
	            			String sendS = makeBarcode("3", mBatch, "1");//條碼3 1=整張
	            			outBarcode(sendS, 3);
	           				finish();//關閉子Activity
	            		} else if (mItemMode == 5) {
	            			String sendS = makeBarcode("3", mBatch, "0");//條碼3 0=單品
	            			outBarcode(sendS, 3);
	            		}
	            	}
	                break;
	            case R.id.btn_exit:
	            	finish();
	                break;
	            case R.id.btn_save:
	            	if (mItemMode <= IncomeMode.Count) {
		                // Saving is allowed only from the count panel. After a successful save,
		                // modes 0 and 1 turn into label mode 3 with the same grid and load the
		                // defaults that getmCode needs; mode 2 closes the screen.
		                if (mMode == IncomeMode.Count) {
			        		if(saveData()) {
			        			if (mItemMode < 2) {
				        			mItemMode = 3;
									((Button)findViewById(R.id.btn_size)).setText("吊牌1");
									((Button)findViewById(R.id.btn_color)).setText("吊牌2");
									((Button)findViewById(R.id.btn_count)).setText("條碼3");
									((Button)findViewById(R.id.btn_save)).setText("條碼4");
									getDefaultData();
			        			} else {
			        				AIncomePc.this.finish();
			        			}
			        		}
			             } else {
			            	 Toast.makeText(AIncomePc.this, "訊息提示!請於數量頁面存取資料", Toast.LENGTH_SHORT).show();
			             }
	            	} else {
	            		if (mItemMode == 3) {//3=吊牌
	            			String sendS = makeBarcode("4", mBatch, "0");//條碼4 0=單品
	            			outBarcode(sendS, 4);
	           				finish();//關閉子Activity
	            		} else if (mItemMode == 4) {//條碼正常進貨
	            			String sendS = makeBarcode("4", mBatch, "1");//條碼4 1=整張
	            			outBarcode(sendS, 4);
	           				finish();//關閉子Activity
	            		} else if (mItemMode == 5) {
			        		if(saveData()) {
	           					finish();
			        		}
	            		}
	            	}
	                break;
	            // Each preset button copies its own label into the discount field.
	            case R.id.btn_disc1:
					mDiscount.setText(BD1.getText().toString());
	            	break;
	            case R.id.btn_disc2:
					mDiscount.setText(BD2.getText().toString());
	            	break;
	            case R.id.btn_disc3:
					mDiscount.setText(BD3.getText().toString());
	            	break;
	            case R.id.btn_disc4:
					mDiscount.setText(BD4.getText().toString());
	            	break;
	            case R.id.btn_disc5:
					mDiscount.setText(BD5.getText().toString());
	            	break;
	            case R.id.btn_disc6:
					mDiscount.setText(BD6.getText().toString());
	            	break;
	            case R.id.btn_disc7:
					mDiscount.setText(BD7.getText().toString());
	            	break;
	            case R.id.btn_disc8:
					mDiscount.setText(BD8.getText().toString());
	            	break;
	            case R.id.btn_disc9:
					mDiscount.setText(BD9.getText().toString());
	            	break;
	            // Tapping the discount or price field moves the keypad buffer into that field,
	            // then clears the buffer and the input.
	            case R.id.text_discount:
					mDiscount.setText(mBuf.toString());
					mBuf.delete(0, mBuf.toString().length());
					
					mBuf.append("");
		            aInput = "";
		            mInput.setText("");
		            mInput.requestFocus();
		            break;
	            case R.id.text_price:
					mUnitprice.setText(mBuf.toString());
					mBuf.delete(0, mBuf.toString().length());
					
					mBuf.append("");
		            aInput = "";
		            mInput.setText("");
		            mInput.requestFocus();
		            break;
	            // Toggles between pieces and segments. Segments to pieces multiplies every count
	            // by nUnit, so 3 segments of 6 become 18. Pieces to segments first checks that
	            // every nonzero count divides by nUnit and refuses otherwise: with nUnit 6, counts
	            // 12 and 0 become 2 and 0, while 12 and 4 are refused. With nUnit 1 the button
	            // does nothing.
	            case R.id.btn_unit://X件進貨
	            	if (nUnit > 1 && isUnit ==1) {
	            		for(int nRow = 1; nRow < mCountRow.size(); nRow++) {

	    	                int nCellKey = mCountRow.get(nRow);

	    	               	for(int j = 2; j < mSizeLink.size(); j++) {

		                    	int nCellValue = Utilis.toInt(mCountCell.get(nCellKey + j));
		                    	nCellValue = nCellValue*nUnit;
		                    	
		                       	mCountCell.remove(nCellKey + j);
		                       	mCountCell.put(nCellKey + j, String.valueOf(nCellValue));

		                       	TextView tei = (TextView) mLayoutRoot.findViewById(nCellKey + j);
		                    	tei.setText("" + nCellValue);

		                    }
		               		
		               	}
	            		isUnit = 0;
	            		((Button)findViewById(R.id.btn_unit)).setText("件");
	            	} else if (nUnit > 1 && isUnit ==0){
	            		boolean err = false;
	            		for(int nRow = 1; nRow < mCountRow.size(); nRow++) {

	    	                int nCellKey = mCountRow.get(nRow);

	    	               	for(int j = 2; j < mSizeLink.size(); j++) {

	    	               		//有數量卻無法整除
		                    	if( Utilis.toInt(mCountCell.get(nCellKey + j)) != 0 &&
		                        		(Utilis.toInt(mCountCell.get(nCellKey + j)) % nUnit) != 0) {
		               	    		err = true;
		               	    		break;
		               	    	}

		                    }

	    	               	if (err) {
		    	               	break;
		    	            }
		               	}

	            		if (!err) {
	            			for(int nRow = 1; nRow < mCountRow.size(); nRow++) {

	    	                    int nCellKey = mCountRow.get(nRow);

	    	               	    for(int j = 2; j < mSizeLink.size(); j++) {

	    	               	    	if( Utilis.toInt(mCountCell.get(nCellKey + j)) != 0) {
		                        		int nCellValue = Utilis.toInt(mCountCell.get(nCellKey + j)) / nUnit;

				                       	mCountCell.remove(nCellKey + j);
				                       	mCountCell.put(nCellKey + j, String.valueOf(nCellValue));
				
				                       	TextView tei = (TextView) mLayoutRoot.findViewById(nCellKey + j);
				                    	tei.setText("" + nCellValue);
		                    		}
		                       	}
		                    }
	            			isUnit = 1;
	            			((Button)findViewById(R.id.btn_unit)).setText( nUnit +"段");
	            		} else {
		            		Toast.makeText(AIncomePc.this,"沒有整除,(件)無法換算為(段)", Toast.LENGTH_SHORT).show();
		            	}
	            	}
					break;
	        }
	    }
	}
    
    /**
     * A long press on +/- acts for kind "10" with a goods number in mode 2. It fills the grid with
     * the negated stock balance per colour and size from qitems, adding rows and size columns as
     * needed, then redraws the grid.
     */
    class MainLongClick implements View.OnLongClickListener {
    
        @Override
        public boolean onLongClick(View v) {
            int id = v.getId();
            Utilis.runVibrate(AIncomePc.this);
            
            switch (id) {
                case R.id.btn_opreate_plus:
        			if (mKind.equalsIgnoreCase("10") && mBatch.length() > 0 && mItemMode == 2) {
        				SQLiteDatabase db = Utilis.getDB(AIncomePc.this);
        		
        				Cursor cs = db.rawQuery("select COLOR, UNIT1, SIZE, sum(UNIT10) as SUM1, sum(UNIT30) as SUM3, sum(UNIT40) as SUM4 from qitems where GOODSNO=? " +
        						"group by COLOR, UNIT1, SIZE", new String[] { String.valueOf(mBatch) });
        				if(cs.getCount() > 0) {
        					// The buffer is cleared, and onSetAll writes its value into every
        					// existing count cell before the balances are placed.
        					cleanNumber();
            				onSetAll();
        					cs.moveToFirst();
        					for (int xx = 0; xx < cs.getCount(); xx++) {
        						int colchk = -1;
        						int sizchk = -1;
        						for (int i = 0; i < mArrayColorNumber.size(); i++) {
        	                        // Query column 0 (COLOR) is matched against the row colour
        	                        // numbers, and column 2 (SIZE) against the size headers from
        	                        // index 2 upward.
        	                        if (mArrayColorNumber.get(i).equalsIgnoreCase(cs.getString(0))) {
        	                            colchk = i;
        	                            break;
        	                        }
        	                    }
        	                    for (int k = 2; k < mSizeLink.size(); k++) {
        	                        if (mSizeLink.get(k).equalsIgnoreCase(cs.getString(2))) {
        	                            sizchk = k;
        	                            break;
        	                        }
        	                    }
        	                    
        	                    // An unknown colour gets a new row keyed (index+1)*100, named from
        	                    // UNIT1, with "0" in every existing size column.
        	                    if (colchk < 0) {
        	                    	mArrayColorNumber.add(cs.getString(0));
        	                        mArrayColorName.add(cs.getString(1));
        	                        
        	                        colchk = (mArrayColorNumber.size() - 1); 
        	            			mCountRow.put(colchk+1, (colchk+1)*100);
        	            			mCountCell.put((colchk+1)*100, cs.getString(0));
        	            			mCountCell.put((colchk+1)*100+1, cs.getString(1));
        	            			for (int k = 2; k < mSizeLink.size(); k++) {
        	            				mCountCell.put((colchk+1)*100+k, "0");
        	            			}
        	                    }
        	                    
        	                    // An unknown size gets a new column: its header goes into row 0,
        	                    // and "0" goes into every colour row, including rows just added.
        	                    if (sizchk < 0) {
        	                        mSizeLink.add(cs.getString(2));
        	                        sizchk = (mSizeLink.size() - 1); 
        	            			mCountCell.put(sizchk, cs.getString(2));
        	            			for (int i = 1; i <= mArrayColorNumber.size(); i++) {
        		            			mCountCell.put((i*100)+sizchk, "0");
        	            			}
        	                    }
        	                    
        	                    // 庫存差額 = SUM1 - SUM3 - SUM4
        	                    int balance = cs.getInt(3)-cs.getInt(4)-cs.getInt(5);
        	                    if (balance != 0) {
        	                    	mCountCell.put(((colchk+1)*100)+sizchk, ""+(0-balance));
        	            		}

        	            		cs.moveToNext();
        					}
        				}
        				db.close();
        				cs.close();
        			}
        			// The views are rebuilt because rows and columns may have been added to the
        			// maps.
        			if (mLayoutRoot != null) {
        				mLayoutRoot.removeAllViews();
        			}
        			
        			ArrayList<TableAdapter.TableRow> tableList = new ArrayList<TableAdapter.TableRow>();

                    for (int i = 0; i <= mArrayColorNumber.size(); i++) {
                        TableAdapter.TableCell[] titles = new TableAdapter.TableCell[mSizeLink.size()];
                        for (int k = 0; k < titles.length; k++) {
                                titles[k] = new TableAdapter.TableCell((Wwidth / tabless) - 8, tableHeight, 1);
                        }
                        tableList.add(new TableAdapter.TableRow(titles));
                    }

                    TableAdapter.TableRow tableRow = tableList.get(0);
                    for (int i = 0; i <= mArrayColorNumber.size(); i++) {
                        TableRowView row = new TableRowView(AIncomePc.this, tableRow, i);
                        mLayoutRoot.addView(row);
                    }
                    break;
            }
            // Returning false leaves the long press unconsumed, so the key's click handler can
            // still toggle the sign on release.
            return false;
        }
    }
    
    class SizeData {
        int id;
        String strSize;
    }

    class IncomeData {
        int nColor = 0;
        String strColor = null;
        ArrayList<Integer> countlist = new ArrayList<Integer>();
    }
}
