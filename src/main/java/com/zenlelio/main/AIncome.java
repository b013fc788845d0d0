/*
 * An Android activity for entering counts per color and per size for one item record, saving them
 * to the local SQLite tables, and sending label text to a network label printer. Normally it
 * starts on a size list, moves to a color checklist, and ends in a count grid. It goes straight to
 * the grid unless the color-number extra is YN, the size extra is F and the count list is empty or
 * 0. The grid lives in mCountRow and mCountCell, keyed row*100+column, and the table cells use the
 * same numbers as view ids, so each edit updates both the map and the view. saveData writes the
 * grid into qdetail and hands it back through the result intent, while makeBarcode turns the grid
 * into printer text that SendBarcodeTask writes to a socket off the main thread.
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


public class AIncome extends Activity 
{
    /**
     * Indexed by the SEASON column of the record in makeBarcode, so a stored SEASON outside 0 to 4
     * throws ArrayIndexOutOfBoundsException while labels are built.
     */
    private static final String[] season = { "\u6625\u590f", "\u6625\u590f", "\u79cb", "\u79cb\u51ac", "\u56db\u5b63" };
	/**
	 * BD1 to BD9 take their captions from DISC entries 0 to 8. A click copies the caption into
	 * mDiscount. They are hidden when PSWD is nonzero and mKind is 10, 20 or 21, and they get no
	 * click listener when mCong is 0.
	 */
	private Button  BD1;
	private Button  BD2;
	private Button  BD3;
	private Button  BD4;
	private Button  BD5;
	private Button  BD6;
	private Button  BD7;
	private Button  BD8;
	private Button  BD9;
	

    /**
     * The screen being shown: IncomeMode.Size, Color or Count. changeMode compares against this
     * value, so asking for the current mode does nothing and does not rebuild the grid.
     */
    private int         mMode           = IncomeMode.Size;

    private LinearLayout lTableView     = null;
    private LinearLayout mLayoutColor   = null;
    private LinearLayout mLayoutCount   = null;
    private LinearLayout mLayoutSize    = null;

    final String        myImportPath    = Environment.getExternalStorageDirectory().getAbsolutePath() + Utilis.getIni(this, "SYS", "YEAR", 7);
    /**
     * Root folder used for the fallback background image para/img_additem.png in onCreate.
     */
    final String        filepath        = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "ZenleLio";
    /**
     * Filled by getDefaultData from the qc_default table. getmCode reads its nCa to nCd fields, so
     * getDefaultData has to run before any label text is built. onCreate runs it for item modes 3
     * to 5, and a save that switches to mode 3 runs it too.
     */
    private DefaultData mDefaultData    = null;
	/**
	 * Split on "!&!". onCreate reads indexes 0 to 8 as the captions of the nine preset buttons, so
	 * the setting needs at least nine parts.
	 */
	private final String[] DISC         = Utilis.getIni(this, "QRP", "5X2QR", 9).split("!&!");
	/**
	 * Only index 1 is read: when it is "1" and the screen starts in normal view, mSplitColorNo is
	 * replaced by "00".
	 */
	private final String[] backup       = Utilis.getIni(this, "SYS", "BACKOUT", 9).split("!&!");
	/**
	 * Only index 8 is read: when it is "1", a successful qdetail update in saveData also starts
	 * MakeTransDetail for the item.
	 */
	private String[]    DSend           = Utilis.getIni(this, "SYS", "DEPT_SEND", 9).split("!&!");
    private LinearLayout mLayoutRoot        = null;
    private ListView    mSizeList           = null;
    private ColorAdapter mColorAdapter      = null;
    private SizeAdapter mSizeAdapter        = null;


    /**
     * Comma-separated size text for the grid columns. It comes from a tap in the size list, or
     * from the size extra in direct view. changeMode(Count) splits it, so it must be non-null
     * before the grid is built; btn_count checks this.
     */
    private String      mSize               = null;
    /**
     * Decides how handleCount spreads the keypad value when a count cell is tapped: into that one
     * cell, across its row, or down its column. The choice buttons set it.
     */
    private int         mChoiceMode         = ChoiceMode.NORMAL;

    /**
     * Sign state of the plus/minus key. Each press flips this and the sign of the number already
     * in mBuf.
     */
    private int         mCountMode          = CountMode.PLUS;
    /**
     * Last keypad value parsed by handleCount or onSetAll.
     */
    private int         mAddValue           = 0;

    /**
     * Screen size in pixels, read once in onCreate. Each cell is Wwidth/tabless-8 wide and
     * tableHeight high.
     */
    int Wheight;
    int Wwidth;
    /**
     * Replaced in onCreate by the screen height divided by 18; for example 1920 gives 106 pixels
     * per row.
     */
    int tableHeight             = 80;
    /**
     * Number of columns that fit across the screen. At widths up to 800 it is width/100+2; 800
     * gives 10, so cells are 72 px wide. Wider screens use width/140+1; 1280 gives 9+1=10, so
     * cells are 120 px wide.
     */
    int tabless                 = 8;
    /**
     * Text of mInput when Enter is pressed. The key listener parses it with Utilis.toInt and
     * writes it into every count cell.
     */
    String aInput               = "";

    private EditText    mInput              = null;
	private TextView    mDiscount           = null;
	private TextView    mUnitprice          = null;
    /**
     * Digits typed on the on-screen keypad, kept to five characters by processNumber. It may carry
     * a leading minus sign after the sign key. handleCount and onSetAll parse it through
     * Utilis.toInt.
     */
    private StringBuffer mBuf               = new StringBuffer();


    /**
     * Grid column headers. The first two entries head the color-number and color-name columns, so
     * size columns start at index 2. Every count loop therefore runs j from 2 to size-1.
     */
    LinkedList<String>  mSizeLink           = new LinkedList<String>();
    LinkedList<String>  mColorLink          = new LinkedList<String>();
    /**
     * Maps a grid row to its base key row*100. Row 0 is the header, so loops that touch counts run
     * from 1 to size-1.
     */
    HashMap<Integer, Integer> mCountRow     = new HashMap<Integer, Integer>();
    /**
     * Text of every grid cell, keyed row*100+column. Header cells use their bare column index.
     * Each color row holds its number at +0, its name at +1 and its counts from +2; for example
     * the second size of row 2 is key 203. Keys stay distinct only while a row has fewer than 100
     * columns.
     */
    HashMap<Integer, String> mCountCell     = new HashMap<Integer, String>();
    /**
     * Adapter positions of the ticked colors. Only key presence matters, because the stored value
     * is always 1. getView reads it to set the checkboxes, and btn_count refuses to open the grid
     * while it is empty.
     */
    private HashMap<Integer, Integer> mColorCheckList = new HashMap<Integer, Integer>();
    LinkedList<String>  mColorName          = new LinkedList<String>();
    /**
     * MID of the qdetail row being edited. saveData updates by it, and makeBarcode mode 0 reads
     * the label record by it.
     */
    private int         mMID                = 0;
    /**
     * Replaced in onCreate by the mkind extra. Kinds 10, 20 and 21 hide the price controls when
     * PSWD is nonzero. Kind 10 together with item mode 2 enables the long-press fill from qitems.
     */
    private String      mKind               = "30";
    /**
     * Goods number that the qdetail and qitems queries match against their GOODSNO column.
     */
    private String      mBatch              = null;
    /**
     * When 0, the discount and price fields keep their layout text and neither they nor the preset
     * buttons get click listeners.
     */
    private int         mCong               = 1;
    /**
     * Modes 0 to 2 make the top buttons navigate between screens and save. Modes 3, 4 and 5 turn
     * the same four buttons into label buttons 1 to 4. Saving in mode 0 or 1 switches to mode 3.
     */
    private int         mItemMode           = 0;
    /**
     * Color numbers, color names and sizes as they came in the extras. onCreate splits color
     * numbers and names on the full-width comma. saveData replaces all three with the lists it
     * writes, and makeBarcode mode 1 overwrites them from the qitems row.
     */
    private String      mSplitSizes,mSplitColorNo,mSplitColor;
    /**
     * Stored counts in the same shape saveData builds: one group per color separated by a
     * full-width comma, counts inside a group separated by an ASCII comma, for example "3,0，1,2".
     */
    private String      mCountList;
    /**
     * Divisor for the number of labels: makeBarcode prints ceil(count/nbar) copies. It is taken
     * from barStr[7], and a parsed 0 is replaced by 1 in onCreate.
     */
    private int         nbar                = 0;
    /**
     * Pieces per unit from the unit extra, never below 1. When isUnit is 1, the grid shows counts
     * divided by nUnit, and saveData multiplies them back before storing.
     */
    private int         nUnit               = 1;
    private int         isUnit              = 0;
    /**
     * Split on "!&!". Index 1 is the printer host, index 2 its port and index 7 the nbar divisor.
     */
    private final String[] barStr           = Utilis.getIni(this, "SYS", "BAR_IP", 9).split("!&!");
    int                 PSWD                = Utilis.toInt(Utilis.getIni(this, "SYS", "DEPT", 5));
    /**
     * The item reloaded after a successful qdetail update. Its fields feed the qitems sync update
     * and the upload intent.
     */
    private ItemData    mItemData           = null;
	/**
	 * Starting discount and unit price from the intent. They are shown only when mCong is nonzero,
	 * and saveData returns whatever text the two fields hold.
	 */
	private double dDiscount                = 0;
	private double dUnitprice               = 0;
    /**
     * Parallel lists: the entry at index i is the number and name of grid row i+1. Add and remove
     * on both together, or rows and names fall out of step.
     */
    private ArrayList<String> mArrayColorNumber= new ArrayList<String>();
    private ArrayList<String> mArrayColorName  = new ArrayList<String>();
    /**
     * DIRECT means the grid is built from the incoming extras and opened at once. Leaving the grid
     * through the size or color button sets NORMAL, so a later grid starts from zero counts
     * instead of mCountList.
     */
    private int         mViewMode           = ViewMode.NORMAL;

    /**
     * Reads the screen size and the intent extras, decides normal or direct view, builds the color
     * grid, size list, keypad and fields, loads a background picture, and wires every listener. In
     * direct view it finishes by opening the count grid.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.income_layout);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        Wwidth          = dm.widthPixels;
        Wheight         = dm.heightPixels;
        // Row height tracks the screen height; the number of columns that fit is chosen by width
        // just below.
        tableHeight     = Wheight/18;
        if (Wwidth<=800)
           tabless      = (Wwidth/100)+2;
        else
           tabless      = (Wwidth/140)+1;
        // Intent extras; mBatch and mSplitColorNo are used without null checks later, so callers
        // are expected to supply them.
        mMID            = getIntent().getIntExtra("mid", 0);
        mBatch          = getIntent().getStringExtra("batch");
        mItemMode       = getIntent().getIntExtra("item_mode", 0);
        mCong           = getIntent().getIntExtra("cong",1);
        nUnit           = getIntent().getIntExtra("unit", 1);
		// A unit of 1 or less is normalised to 1, and the unit button then shows the piece
		// caption. A larger unit starts in unit display with the unit count on the button.
		if (nUnit<=1) {
            nUnit       = 1; isUnit=0;
            ((Button)findViewById(R.id.btn_unit)).setText("\u4ef6");
        }
		else {
            isUnit      = 1;
            ((Button)findViewById(R.id.btn_unit)).setText(nUnit+"\u6bb5");
        }
        mSplitSizes     = getIntent().getStringExtra("size");
        mSplitColorNo   = getIntent().getStringExtra("colorno");
        mSplitColor     = getIntent().getStringExtra("color");
        mCountList      = getIntent().getStringExtra("countlist");

        mKind           = getIntent().getStringExtra("mkind");
		double unitprice= getIntent().getDoubleExtra("unitprice",0);
		double discount = getIntent().getDoubleExtra("discount",0);
        dUnitprice      = unitprice;
        dDiscount       = discount;
        // bar setting
        nbar            = Utilis.toInt(barStr[7]);
		if (nbar==0) {
            nbar        = 1;
        }
        // Label modes relabel the top buttons and load qc_default, because getmCode needs
        // mDefaultData for any label. Only modes 3 and 4 also relabel the save button.
        if (mItemMode == 5) {
            ((Button)findViewById(R.id.btn_size)).setText("\u540a\u724c1");
            ((Button)findViewById(R.id.btn_color)).setText("\u540a\u724c2");
            ((Button)findViewById(R.id.btn_count)).setText("\u689d\u78bc3");
            getDefaultData();
        }
        else if (mItemMode == 3 || mItemMode == 4) {
            ((Button)findViewById(R.id.btn_size)).setText("\u540a\u724c1");
            ((Button)findViewById(R.id.btn_color)).setText("\u540a\u724c2");
            ((Button)findViewById(R.id.btn_count)).setText("\u689d\u78bc3");
            ((Button)findViewById(R.id.btn_save)).setText("\u689d\u78bc4");
            getDefaultData();
        }
        // The color adapter is built before the view-mode check, because direct view matches the
        // incoming color numbers against its rows.
        mColorAdapter = new ColorAdapter(this);
        GridView grid = (GridView)findViewById(R.id.gridview);
        grid.setAdapter(mColorAdapter);

        // get countlist and colorno, check boolean
        if (mSplitColorNo.equalsIgnoreCase("YN") &&
            mSplitSizes.equalsIgnoreCase("F")    && 
            (mCountList==null||mCountList.equalsIgnoreCase("0")) ) {
            // This branch is the normal flow, taken when the color number is YN, the size F and
            // the count list null or "0"; grid rows are then added only as colors are ticked.
            if (backup[1].equalsIgnoreCase("1")) {
                mSplitColorNo  = "00";
            }
            mViewMode          = ViewMode.NORMAL;
        } else {
            mViewMode          = ViewMode.DIRECT;
            // Direct view uses the size extra as is. Each incoming color number and name becomes a
            // grid row, so the names split on the full-width comma need at least as many entries
            // as the numbers.
            mSize              = mSplitSizes;
            String[] cNOarray  = mSplitColorNo.split("\uff0c");
            String[] cColarray = mSplitColor.split("\uff0c");
            for (int i=0; i<cNOarray.length; i++) {
                 mArrayColorNumber.add(cNOarray[i]);
                 mArrayColorName.add(cColarray[i]);
                 boolean suss = false;
                 // Every adapter row whose number matches, ignoring case, is marked ticked.
                 for (int j = 0; j <mColorAdapter.getCount(); j++) {
                     if (mColorAdapter.getColorNumber(j).equalsIgnoreCase(cNOarray[i])) {
                         mColorCheckList.put(j, 1);
                         suss = true;
                     }
                 }
                 // When no adapter row matches, position i is ticked instead. The check list is
                 // then never empty in direct view.
                 if (!suss) mColorCheckList.put(i, 1);
            }          
        }
        lTableView      = (LinearLayout) findViewById(R.id.tableview);
        // mMode comes from the income_mode extra, while the layouts below are always set up for
        // the size screen.
        mMode           = getIntent().getIntExtra("income_mode", 0);
        lTableView.setVisibility(View.GONE);
        mLayoutColor    = (LinearLayout)findViewById(R.id.layout_color);
        mLayoutColor.setVisibility(View.GONE);
        mLayoutSize     = (LinearLayout)findViewById(R.id.layout_size);
        mLayoutSize.setVisibility(View.VISIBLE);
        // Tapping a size stores it and moves to the color screen. A new tap replaces the size
        // rather than adding to it.
        mSizeAdapter    = new SizeAdapter(this);
        mSizeList       = (ListView)findViewById(R.id.list_size);
        mSizeList.setVisibility(View.VISIBLE);
        mSizeList.setAdapter(mSizeAdapter);

        mSizeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int pos, long arg3) {
                String szSize = mSizeAdapter.getSize(pos);
                ((TextView)findViewById(R.id.text_size)).setText("\u76ee\u524d\u9078\u4e2d: " + szSize);
                Toast.makeText(AIncome.this, "\u76ee\u524d\u9078\u4e2d : " + szSize, Toast.LENGTH_SHORT).show();
                mSize = new String(szSize);
                changeMode(IncomeMode.Color);
            }
        });

        mLayoutCount    = (LinearLayout)findViewById(R.id.layout_count);

        // A shared eight-character limit for the typed count, the discount field and the price
        // field.
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(8);

        mInput          = (EditText)findViewById(R.id.text_print);
        mDiscount       = (TextView)findViewById(R.id.text_discount);
        mUnitprice      = (TextView)findViewById(R.id.text_price);
		BD1             = (Button)findViewById(R.id.btn_disc1);
		BD2             = (Button)findViewById(R.id.btn_disc2);
		BD3             = (Button)findViewById(R.id.btn_disc3);
		BD4             = (Button)findViewById(R.id.btn_disc4);
		BD5             = (Button)findViewById(R.id.btn_disc5);
		BD6             = (Button)findViewById(R.id.btn_disc6);
		BD7             = (Button)findViewById(R.id.btn_disc7);
		BD8             = (Button)findViewById(R.id.btn_disc8);
		BD9             = (Button)findViewById(R.id.btn_disc9);
        // DISC entries 0 to 8 become the captions of the nine preset discount buttons.
        BD1.setText(DISC[0]);
        BD2.setText(DISC[1]);
        BD3.setText(DISC[2]);
        BD4.setText(DISC[3]);
        BD5.setText(DISC[4]);
        BD6.setText(DISC[5]);
        BD7.setText(DISC[6]);
        BD8.setText(DISC[7]);
        BD9.setText(DISC[8]);

        mInput.setFilters(FilterArray);
        mInput.addTextChangedListener(watcherCount);

        mDiscount.setFilters(FilterArray);
        mUnitprice.setFilters(FilterArray);
        // With a nonzero PSWD and kind 10, 20 or 21, the price, discount and preset controls are
        // hidden but still hold their values, which saveData still returns.
        if (PSWD!=0 && (mKind.equalsIgnoreCase("10") || mKind.equalsIgnoreCase("20") || mKind.equalsIgnoreCase("21")) ) {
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
        // The background is taken from the PIC of the qdetail row with this goods number and the
        // highest MID.
        SQLiteDatabase db = Utilis.getDB(this);
        String mPics = "";
        // The background is the PIC of the newest qdetail row for this batch, falling back to
        // img_additem.png under the ZenleLio folder. Nothing is set when the file does not exist.
        Cursor cs = db.rawQuery("select PIC from qdetail where GOODSNO=? order by MID desc limit 1", new String[]{ String.valueOf(mBatch) });
        if (cs.getCount()>0) {
            cs.moveToFirst();
            mPics = cs.getString(cs.getColumnIndex("PIC"));
        }
        db.close();
        cs.close();
        // An empty or null PIC falls back to the default image path; a missing file leaves the
        // table without a background.
        if (mPics==null || mPics.length()<=0) mPics=filepath + "/para/img_additem.png";
        File localFile  = new File(mPics);
        if (localFile.exists()) {
            BitmapDrawable d = new BitmapDrawable(mPics);
            ((LinearLayout)findViewById(R.id.tableview)).setBackgroundDrawable(d);
        }
        mBuf.append("");
        mInput.setText("");
        // Discount and price start from the intent values only when mCong is nonzero.
        if (mCong!=0) {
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

        // Direct view opens the grid at once, filled from mCountList.
        if (mViewMode==ViewMode.DIRECT) {
            changeMode(IncomeMode.Count);
        }

        // The key listener handles Enter and Q. Pressing Q closes the activity. Every other key
        // returns false, so the EditText still handles it normally.
        mInput.setOnKeyListener(new View.OnKeyListener() 
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction()==KeyEvent.ACTION_DOWN) {
                    if (keyCode==KeyEvent.KEYCODE_ENTER) 
                    {
                        // Enter with text in the field writes that number into every count cell of
                        // every color row. It then clears the keypad buffer and moves focus to the
                        // save button. Enter with an empty field falls through and returns false.
                        if (mInput.getText().toString().length()>0) {
                            aInput         = mInput.getText().toString();

                            for (int nRow = 1; nRow < mCountRow.size(); ++nRow) 
                            {
                                int nCellKey = mCountRow.get(nRow);
                                for (int i = 2; i < mSizeLink.size(); i++) {
                                    // The same parsed value goes into each count cell; the map
                                    // entry and the cell view with the matching id are both
                                    // updated.
                                    int value  = Utilis.toInt(aInput);
                                    mCountCell.remove(nCellKey + i);
                                    mCountCell.put(nCellKey + i, String.valueOf(value));
                                    TextView view = (TextView) mLayoutRoot.findViewById(nCellKey + i);
                                    view.setText("" + value);
                                }
                            }
                            cleanNumber();  // Clean buffer
                            ((Button)findViewById(R.id.btn_save)).requestFocus();
                            return true; // 表示已完成事件处理，不需再呼叫onKeyUp()
                        }
                    }
                    else if (keyCode==KeyEvent.KEYCODE_Q) {
                        finish();
                    }
                }
                return false;
            }
        });

        //choice row,cell...
        ((Button)findViewById(R.id.btn_choice_cell)).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            // When the cell-choice button gains focus, focus is handed back to mInput so hardware
            // keys keep typing into the count field.
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    mInput.requestFocus();
                }
            }
        });

        // Focus starts in the count field so typed digits and Enter go there first.
        mInput.requestFocus();
    }//  end Create


//====================================================================================================================
    class MainClick implements View.OnClickListener 
    {
        /**
         * Vibrates, then acts on the clicked view's id. The four top buttons change meaning with
         * mItemMode: screen navigation and save in modes 0 to 2, label kinds 1 to 4 in modes 3 to
         * 5.
         */
        @Override
        public void onClick(View view) {
            int id = view.getId();
            Utilis.runVibrate(AIncome.this);
            switch (id) {
                case R.id.btn_size:
                    // Leaving the grid discards unsaved counts, so from the count screen this
                    // first asks for confirmation. Only on confirmation does it drop to normal
                    // view and switch. From the other screens it switches directly.
                    if (mItemMode<=2) {
                        if (mMode == IncomeMode.Count) {
                            DialogUtilis.showDialogChk(AIncome.this, "\u8a0a\u606f\u63d0\u793a", "\u8b66\u544a!\u6b64\u8cc7\u6599\u672a\u5b58\u53d6\uff0c\u82e5\u662f\u96e2\u958b\u6b64\u9801\u8cc7\u6599\u5c07\u6703\u6e05\u7a7a\uff0c\u8acb\u554f\u662f\u5426\u96e2\u958b?", 
                                new IReqCallback() {
                                    @Override
                                    public void onAction() {
                                        // Resetting to normal view keeps the next grid from
                                        // reloading mCountList over the user's new choices.
                                        mViewMode = ViewMode.NORMAL;
                                        changeMode(IncomeMode.Size);
                                    }
                                });
                        }
                        else if (mMode != IncomeMode.Size) {
                            changeMode(IncomeMode.Size);
                        }
                    }
                    else if (mItemMode == 3) {
                        // Mode 3 builds kind-1 label text from the qdetail record and closes the
                        // activity. Mode 4 reads qitems by goods number instead. Mode 5 sends the
                        // same label text as mode 3 but stays open.
                        Toast.makeText(AIncome.this, "\u76ee\u524d\u9078\u4e2dMID : "+mMID, Toast.LENGTH_SHORT).show();
                        String sendS = makeBarcode("1", mBatch, "0");
                        outBarcode(sendS, 1);
                        finish();
                    }
                    else if (mItemMode == 4) {
                        Toast.makeText(AIncome.this, "\u76ee\u524d\u9078\u4e2d\u8ca8\u865f : "+mBatch, Toast.LENGTH_SHORT).show();
                        String sendS = makeBarcode("1", mBatch, "1");
                        outBarcode(sendS, 1);
                        finish();
                    }
                    else if (mItemMode == 5) {
                        Toast.makeText(AIncome.this, "\u76ee\u524d\u9078\u4e2d\u8ca8\u865f : "+mBatch, Toast.LENGTH_SHORT).show();
                        String sendS = makeBarcode("1", mBatch, "0");
                        outBarcode(sendS, 1);
                    }
                    break;

                case R.id.btn_color:
                    if (mItemMode<=2) {
                        if (mMode == IncomeMode.Count) {
                            DialogUtilis.showDialogChk(AIncome.this, "\u8a0a\u606f\u63d0\u793a", "\u8b66\u544a!\u6b64\u8cc7\u6599\u672a\u5b58\u53d6\uff0c\u82e5\u662f\u96e2\u958b\u6b64\u9801\u8cc7\u6599\u5c07\u6703\u6e05\u7a7a\uff0c\u8acb\u554f\u662f\u5426\u96e2\u958b?", 
                                new IReqCallback() {
                                    @Override
                                    public void onAction() {
                                        mViewMode = ViewMode.NORMAL;
                                        changeMode(IncomeMode.Color);
                                    }
                                });
                        }
                        else if (mMode != IncomeMode.Color) {
                            changeMode(IncomeMode.Color);
                        }
                    }
                    else if (mItemMode == 3) {
                        // Kind-2 labels in mode 3 pass mMID as the search text, but sMode "0"
                        // reads qdetail by mMID anyway.
                        String sendS = makeBarcode("2", String.valueOf(mMID), "0");
                        outBarcode(sendS, 2);
                        finish();
                    }
                    else if (mItemMode == 4) {
                        String sendS = makeBarcode("2", mBatch, "1");
                        outBarcode(sendS, 2);
                        finish();
                    }
                    else if (mItemMode == 5) {
                        String sendS = makeBarcode("2", mBatch, "0");
                        outBarcode(sendS, 2);
                    }
                    break;

                case R.id.btn_count:
                    // The grid needs both a chosen size and at least one ticked color; otherwise a
                    // toast explains which is missing.
                    if (mItemMode<=2) {
                        if (mSize != null && mSize.length() > 0) {
                            if (mColorCheckList.size() > 0) {
                                changeMode(IncomeMode.Count);
                            } else {
                                Toast.makeText(AIncome.this, "\u8acb\u9078\u64c7\u4efb\u4e00\u984f\u8272", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(AIncome.this, "\u8acb\u5148\u9078\u64c7 Size", Toast.LENGTH_SHORT).show();
                        }
                    }
                    else if (mItemMode == 3) {
                        String sendS = makeBarcode("3", mBatch, "0");
                        outBarcode(sendS, 3);
                        finish();
                    }
                    else if (mItemMode == 4) {
                        String sendS = makeBarcode("3", mBatch, "1");
                        outBarcode(sendS, 3);
                        finish();
                    }
                    else if (mItemMode == 5) {
                        String sendS = makeBarcode("3", mBatch, "0");
                        outBarcode(sendS, 3);
                    }
                    break;

                case R.id.text_discount:
                    // Tapping the discount or price field moves the keypad buffer into it. The
                    // buffer and the count field are then emptied.
                    mDiscount.setText(mBuf.toString()); // 在螢幕顯示被選取的物件內容
                    mBuf.delete(0, mBuf.toString().length());  // 清空暫存字串
                    mBuf.append("");
                    aInput         = "";
                    mInput.setText("");
                    mInput.requestFocus();
                    break;

                case R.id.text_price:
                    mUnitprice.setText(mBuf.toString());     // 在螢幕顯示被選取的物件內容
                    mBuf.delete(0, mBuf.toString().length());  // 清空暫存字串
                    mBuf.append("");
                    aInput         = "";
                    mInput.setText("");
                    mInput.requestFocus();
                    break;

                case R.id.btn_disc1:
                    // The preset buttons copy their caption into the discount field and leave the
                    // keypad buffer alone.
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

                case R.id.btn_save:
                    // In modes 0 to 2 saving only works from the count screen. After a successful
                    // save, modes 0 and 1 switch to label mode 3 on this same screen, relabelling
                    // the buttons and loading the default data needed for labels. Mode 2 closes.
                    if (mItemMode<=2) {
                        if (mMode == IncomeMode.Count) {
                            if (saveData()) {
                                if (mItemMode < 2) {
                                    mItemMode = 3;
                                    ((Button) findViewById(R.id.btn_size)).setText("\u540a\u724c1");
                                    ((Button) findViewById(R.id.btn_color)).setText("\u540a\u724c2");
                                    ((Button) findViewById(R.id.btn_count)).setText("\u689d\u78bc3");
                                    ((Button) findViewById(R.id.btn_save)).setText("\u689d\u78bc4");
                                    getDefaultData();
                                } else {
                                    finish();
                                }
                            }
                        } else {
                            Toast.makeText(AIncome.this, "\u8a0a\u606f\u63d0\u793a!\u8acb\u65bc\u6578\u91cf\u9801\u9762\u5b58\u53d6\u8cc7\u6599", Toast.LENGTH_SHORT).show();
                        }
                    }
                    else if (mItemMode == 3) {
                        String sendS = makeBarcode("4", mBatch, "0");
                        outBarcode(sendS, 4);
                        finish();
                    }
                    else if (mItemMode == 4) {
                        String sendS = makeBarcode("4", mBatch, "1");
                        outBarcode(sendS, 4);
                        finish();
                    }
                    else if (mItemMode == 5) {
                        // Mode 5 calls saveData, which skips every database write above mode 2 and
                        // only sets the result intent, then closes.
                        if (saveData()) {
                            finish();
                        }
                    }
                    break;

                case R.id.btn_exit:
                    finish();
                    break;

                case R.id.btn_unit:
					// Toggles the grid between units and pieces; nothing happens while nUnit is 1.
					if (nUnit>1) {
                        int err=0;
                        // From units to pieces, every count is multiplied; with nUnit 3 a cell
                        // showing 4 becomes 12.
                        if (isUnit==1) {
                            for (int nRow = 1; nRow < mCountRow.size(); nRow++) {
                                int nCellKey = mCountRow.get(nRow);
                                for (int j = 2; j < mSizeLink.size(); j++) {
                                    int value = Utilis.toInt(mCountCell.get(nCellKey + j)) * nUnit;
                                    mCountCell.remove(nCellKey + j);
                                    mCountCell.put(nCellKey + j, String.valueOf(value));
                                    TextView tview = (TextView) mLayoutRoot.findViewById(nCellKey + j);
                                    tview.setText("" + value);
                                }//-----reset txt--------
                            }
                            isUnit = 0;
                            ((Button) findViewById(R.id.btn_unit)).setText("\u4ef6");
                        }
                        else {
                            // From pieces to units, every nonzero count must divide evenly by
                            // nUnit first. With nUnit 3, a 10 sets err and leaves the grid
                            // unchanged with a toast. Otherwise 12 becomes 4, and zero cells are
                            // skipped.
                            for (int nRow = 1; nRow < mCountRow.size(); nRow++) {
                                int nCellKey = mCountRow.get(nRow);
                                for (int j = 2; j < mSizeLink.size(); j++) {
                                    if (Utilis.toInt(mCountCell.get(nCellKey + j)) != 0 &&
                                        Utilis.toInt(mCountCell.get(nCellKey + j)) % nUnit != 0) { err=1; break; }
                                }
                                if (err != 0) break;
                            }
                            if (err == 0) {
                                for (int nRow = 1; nRow < mCountRow.size(); nRow++) {
                                    int nCellKey = mCountRow.get(nRow);
                                    for (int j = 2; j < mSizeLink.size(); j++) {
                                        if (Utilis.toInt(mCountCell.get(nCellKey + j)) != 0) {
                                            int value = Utilis.toInt(mCountCell.get(nCellKey + j)) / nUnit;
                                            mCountCell.remove(nCellKey + j);
                                            mCountCell.put(nCellKey + j, String.valueOf(value));
                                            TextView tview = (TextView) mLayoutRoot.findViewById(nCellKey + j);
                                            tview.setText("" + value);
                                        }
                                    }//-----reset txt--------
                                }
                                isUnit = 1;
                                ((Button) findViewById(R.id.btn_unit)).setText(nUnit + "\u6bb5");
                            } else {
                                Toast.makeText(AIncome.this, "\u6c92\u6709\u6574\u9664,(\u4ef6)\u7121\u6cd5\u63db\u7b97\u70ba(\u6bb5)", Toast.LENGTH_SHORT).show();
                            }//err
                        }//unit
					}
                    break;
            }//-------end switch
        }//---------end onClick

    }//------------end MainClick


//====================================================================================================================
    class MainLongClick implements View.OnLongClickListener 
    {
        /**
         * A long press on the sign key, for kind 10 with a goods number and item mode 2, rebuilds
         * the grid from qitems. The grid is first cleared through the keypad buffer. Each stored
         * color and size is then given the negated sum, with unknown colors and sizes added as new
         * rows and columns. Returning false leaves the long press unconsumed.
         */
        @Override
        public boolean onLongClick(View view) {
            int id = view.getId();
            Utilis.runVibrate(AIncome.this);
            switch(id)
            {
                case R.id.btn_opreate_plus:
                 {
                      if (mKind.equalsIgnoreCase("10") && mBatch.length()>0 &&
                          mItemMode == 2) {
                          SQLiteDatabase db = Utilis.getDB(AIncome.this);
                          // Rows are grouped by color, UNIT1 and size. COLOR is matched against
                          // the grid's color numbers, and UNIT1 becomes the name of a newly added
                          // row.
                          Cursor cs = db.rawQuery("select COLOR, UNIT1, SIZE, sum(UNIT10) as SUM1, sum(UNIT30) as SUM3, sum(UNIT40) as SUM4 from qitems where GOODSNO=? group by COLOR, UNIT1, SIZE", new String[]{ mBatch });
                          if (cs.getCount()>0) {
                              // The buffer is emptied first. onSetAll then writes Utilis.toInt of
                              // that empty buffer into every count cell, so cells without a qitems
                              // sum keep that value.
                              cleanNumber();  // Clean buffer
                              onSetAll();
                              cs.moveToFirst();
                              for (int xx = 0; xx< cs.getCount(); xx++) {
                                   // colchk becomes the index into the color lists and sizchk the
                                   // grid column; -1 means not yet in the grid.
                                   int colchk= -1;
                                   int sizchk= -1;
                                   for (int i = 0; i < mArrayColorNumber.size(); i++) {
                                       if (mArrayColorNumber.get(i).equalsIgnoreCase(cs.getString(0))) {
                                           colchk = i; break;
                                       }
                                   }
                                   for (int i = 2; i < mSizeLink.size(); i++) {
                                       if (mSizeLink.get(i).equalsIgnoreCase(cs.getString(2))) {
                                           sizchk = i; break;
                                       }
                                   }
                                   // An unknown color becomes row colchk+1 with base key
                                   // (colchk+1)*100. It gets its number and name, and zeros for
                                   // every size column plus the next two keys after the last one.
                                   if (colchk<0) {
                                       mArrayColorNumber.add(cs.getString(0));
                                       mArrayColorName.add(cs.getString(1));
                                       colchk=mArrayColorNumber.size()-1;
                                       mCountRow.put(colchk+1, (colchk+1)*100);
                                       mCountCell.put((colchk+1)*100, cs.getString(0));
                                       mCountCell.put((colchk+1)*100+1, cs.getString(1));
                                       for (int i = 2; i <= mSizeLink.size()+1; ++i) 
                                            mCountCell.put((colchk+1)*100+i, "0");
                                   }
                                   // An unknown size becomes a new last column. Its header sits at
                                   // key sizchk in row 0, and every existing color row gets a zero
                                   // there.
                                   if (sizchk<0) {
                                       mSizeLink.add(cs.getString(2));
                                       sizchk=mSizeLink.size()-1;
                                       mCountCell.put(sizchk, cs.getString(2));
                                       for (int i = 1; i <=mArrayColorNumber.size(); ++i) 
                                            mCountCell.put(i*100+sizchk, "0");
                                   }
                                   // The cell gets minus (SUM1 - SUM3 - SUM4); for example 10, 4
                                   // and 1 give "-5". A difference of zero leaves the cell as it
                                   // was.
                                   if ((cs.getInt(3)-cs.getInt(4)-cs.getInt(5))!=0) 
                                        mCountCell.put((colchk+1)*100+sizchk, ""+(0-(cs.getInt(3)-cs.getInt(4)-cs.getInt(5))));
                                   cs.moveToNext();
                              }
                          }
                          db.close(); cs.close();
                      }
                      // table setting
                      if(mLayoutRoot != null) mLayoutRoot.removeAllViews();
                      // The table is rebuilt in full. Every row reuses the cell sizes of the first
                      // row, and TableRowView reads the cell text back out of mCountCell.
                      ArrayList<TableAdapter.TableRow> table = new ArrayList<TableAdapter.TableRow>();
                      for (int j = 0; j <=mArrayColorNumber.size(); j++) {
                          TableAdapter.TableCell[] titles = new TableAdapter.TableCell[mSizeLink.size()];
                          for (int i = 0; i < titles.length; i++) titles[i] = new TableAdapter.TableCell(Wwidth/tabless-8, tableHeight, 0);
                          table.add(new TableAdapter.TableRow(titles));
                      }
                      TableAdapter.TableRow tableRow = table.get(0);
                      for (int i = 0; i <=mArrayColorNumber.size(); i++) {
                          TableRowView row = new TableRowView(AIncome.this, tableRow, i);
                          mLayoutRoot.addView(row);
                      }
                 }
                 break;
            }
            return false;
        }//------------end onLongClick

    }//------------end MainLongClick

//====================================================================================================================
    class ProcessKeypadInput implements View.OnClickListener 
    {
        /**
         * Vibrates, then handles the keypad. Digits append to mBuf, the sign key flips the
         * buffer's sign, and the choice keys set how cell taps spread. The set-all key writes the
         * buffer everywhere.
         */
        @Override
        public void onClick(View view) {
            Utilis.runVibrate(AIncome.this);
			int id = view.getId();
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

                case R.id.btn_clean_number: // Clean
                    cleanNumber();
                    break;

                case R.id.btn_opreate_plus:
                    // Switching to minus turns a positive buffer negative: "25" becomes "-25".
                    // Switching back to plus makes a negative buffer positive again. A zero buffer
                    // keeps its text either way.
                    if (mCountMode == CountMode.PLUS) {
                        mCountMode = CountMode.NEGATIVE;
                        ((Button) findViewById(R.id.btn_opreate_plus)).setText("-");
                        int value = Utilis.toInt(mBuf.toString());
                        if (value > 0) {
                            mBuf.delete(0, mBuf.length());
                            mBuf.append(0 - value);
                        }
                        mInput.setText(mBuf.toString());
                    }
                    else {
                        mCountMode = CountMode.PLUS;
                        ((Button) findViewById(R.id.btn_opreate_plus)).setText("+");
                        try {
                          int value = Utilis.toInt(mBuf.toString());
                          if (value < 0) {
                              mBuf.delete(0, mBuf.length());
                              mBuf.append(0 - value);
                          }
                          mInput.setText(mBuf.toString());
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;

                case R.id.btn_choice_single:
                    clearAllBackground();
                    ((Button) findViewById(id)).setBackgroundResource(R.drawable.keypad_count_focus);
                    // The single-cell choice is ChoiceMode.NORMAL: a tap adds the buffer to one
                    // cell.
                    mChoiceMode = ChoiceMode.NORMAL;
					break;

				case R.id.btn_choice_row: // row
                    clearAllBackground();
                    ((Button) findViewById(id)).setBackgroundResource(R.drawable.keypad_count_focus);
                    mChoiceMode = ChoiceMode.ROW;
					break;

				case R.id.btn_choice_cell: // cell
                    clearAllBackground();
                    ((Button) findViewById(id)).setBackgroundResource(R.drawable.keypad_count_focus);
                    mChoiceMode = ChoiceMode.CELL; 
					break;

                case R.id.btn_choice_all: // all
					// Writes the buffer into every count cell first, then clears the buffer; the
					// reverse order would write the cleared value.
					onSetAll();
                    cleanNumber();
                    break;
                case R.id.btn_save_item:
                    // Closes without calling saveData and without setting a result, so the caller
                    // receives RESULT_CANCELED.
                    finish();
                    break;
            }
        }//------------end onClick

    }//------------end ProcessKeypadInput

    /**
     * One shared listener instance serves every keypad button, created with the activity before
     * onCreate runs.
     */
    private ProcessKeypadInput processListener = new ProcessKeypadInput();

//====================================================================================================================
    // text counter
    private TextWatcher watcherCount = new TextWatcher() {
        @Override
        public void  beforeTextChanged(CharSequence ss, int start, int count, int after) {
        }

        @Override
        public void  onTextChanged(CharSequence ss, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };  //  end TextWatcher

//====================================================================================================================
    private void changeMode(int newmode) {
        // Switching to Size or Color only changes which layouts are visible. Switching to Count
        // rebuilds the grid from mSize and the color lists, dropping any counts typed before.
        if (newmode != mMode) {
            mMode = newmode;
            switch (mMode) {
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
                    // Old row views are removed before new ones are added, otherwise rows would
                    // pile up on each visit.
                    if(mLayoutRoot != null) mLayoutRoot.removeAllViews();
                    mLayoutSize.setVisibility(View.GONE);
                    mLayoutColor.setVisibility(View.GONE);
                    mLayoutCount.setVisibility(View.VISIBLE);
                    lTableView.setVisibility(View.VISIBLE);
                    ((LinearLayout) findViewById(R.id.layout_count)).setVisibility(View.VISIBLE);
                    mLayoutRoot = (LinearLayout)findViewById(R.id.root);
                    // reset data
                    if(mSizeLink != null) mSizeLink.clear();
                    mCountRow.clear();
                    mCountCell.clear();
                    // The two header columns go first, so sizes start at column 2.
                    mSizeLink.add("\u4ee3\u78bc");
                    mSizeLink.add("\u984f\u8272");
                    // Sizes are split on the ASCII comma; "S,M,L" gives columns 2, 3 and 4.
                    String[] SizeArray = mSize.split(",");
                    for (int i = 0; i < SizeArray.length; i++) 
                         mSizeLink.add(SizeArray[i]);
                    // header row, then one row per color with counts reset to zero
                    for (int i = 0; i <= mArrayColorNumber.size(); i++) {
                         // Two colors and sizes S,M give header keys 0 to 3. Row 1 then has keys
                         // 100 (number), 101 (name), 102 and 103 (counts "0"), and row 2 the same
                         // from 200.
                         mCountRow.put(i, i*100);
                         for (int j = 0; j < mSizeLink.size(); j++) {
                              if (i==0) mCountCell.put(i*100+j,mSizeLink.get(j));
                              else if (j==0) mCountCell.put(i*100+j,mArrayColorNumber.get(i-1));
                              else if (j==1) mCountCell.put(i*100+j,mArrayColorName.get(i-1));
                              else mCountCell.put(i*100+j, "0");
                         }
                    }
                    // In direct view the stored counts are loaded into the fresh grid. Any
                    // exception, such as a count list with fewer groups than color rows, is
                    // printed and the remaining cells keep "0".
                    if (mViewMode == ViewMode.DIRECT) {
                        try {
                          String[] CoArray = mCountList.split("\uff0c");
                          int chk=0;
                          // The divisibility scan runs only while isUnit is 1. Any nonzero stored
                          // count that does not divide by nUnit sets chk and forces piece display.
                          if (isUnit==1) {
                              for (int nRow = 1; nRow < mCountRow.size(); ++nRow) {
                                String[] CeArray = CoArray[nRow - 1].split(",");
                                int xx=0;
                                // every non-zero count of each row is checked
                                for (; xx < CeArray.length; xx++) {
                                   if (Utilis.toInt(CeArray[xx])==0) continue;
                                   if ((Utilis.toInt(CeArray[xx])%nUnit)!=0) { chk=1; break; }
                                }
                                if (chk==1) break;
                              }
                          }
                          // With nUnit 6, a row "12,0,18" passes and shows 2,0,3; a row "12,5"
                          // sets chk, so the grid shows pieces.
                          if (chk==1||nUnit<=1) {isUnit=0; ((Button)findViewById(R.id.btn_unit)).setText("\u4ef6");}
                          else {isUnit=1; ((Button)findViewById(R.id.btn_unit)).setText(nUnit+"\u6bb5");}
                          for (int nRow = 1; nRow < mCountRow.size(); ++nRow) {
                                String[] CeArray = CoArray[nRow - 1].split(",");
                                int nLevel2 = 0;
                                int nCellKey = mCountRow.get(nRow);
                                for (int i = 2; i < mSizeLink.size(); ++i) {
                                     // Counts are matched to sizes by position. Sizes beyond the
                                     // end of the stored group keep "0", and stored counts beyond
                                     // the last size are ignored.
                                     if (nLevel2 < CeArray.length) {
                                         int value = Utilis.toInt(CeArray[nLevel2]);
                                         if (isUnit==1) value = Utilis.toInt(CeArray[nLevel2])/nUnit;
                                         mCountCell.put(nCellKey + i,""+value);
                                     }
                                     nLevel2++;
                                }
                          }
                        }catch (Exception e) { e.printStackTrace(); }
                    }
                    // build the table rows
                    ArrayList<TableAdapter.TableRow> table = new ArrayList<TableAdapter.TableRow>();
                    // One row per color plus the header row. Every cell is Wwidth/tabless-8 wide
                    // and tableHeight high.
                    for (int j = 0; j <= mArrayColorNumber.size(); j++) {
                        TableAdapter.TableCell[] titles = new TableAdapter.TableCell[mSizeLink.size()];
                        for (int i = 0; i < titles.length; i++) 
                             titles[i] = new TableAdapter.TableCell(Wwidth/tabless-8, tableHeight, 0);
                        table.add(new TableAdapter.TableRow(titles));
                    }
                    TableAdapter.TableRow tableRow = table.get(0);
                    for (int i = 0; i <= mArrayColorNumber.size(); i++) {
                        TableRowView row = new TableRowView(AIncome.this, tableRow, i);
                        mLayoutRoot.addView(row);
                    }
                    break;
            }
        }//------end if !=
    }//------end changeMode


    /**
     * Returns all four choice buttons to the normal background before one is highlighted.
     */
    private void clearAllBackground() {
        ((Button) findViewById(R.id.btn_choice_all)).setBackgroundResource(R.drawable.keypad_count2);
        ((Button) findViewById(R.id.btn_choice_cell)).setBackgroundResource(R.drawable.keypad_count2);
        ((Button) findViewById(R.id.btn_choice_row)).setBackgroundResource(R.drawable.keypad_count2);
        ((Button) findViewById(R.id.btn_choice_single)).setBackgroundResource(R.drawable.keypad_count2);
    }//------------end clearAllBackground

    /**
     * Appends one digit to the keypad buffer and shows it. A leading "0" is dropped first, so "0"
     * then "7" gives "7". A sixth character is refused with a toast.
     */
    public void processNumber(String number) {
        if (mBuf.length() < 5) {
            if (mBuf.length() > 0 && mBuf.charAt(0) == '0')
                mBuf.delete(0, 1);
            mBuf.append(number);
            mInput.setText(mBuf.toString());
        }
        else
            Toast.makeText(AIncome.this, "\u8d85\u904e\u986f\u793a\u4f4d\u6578", Toast.LENGTH_SHORT).show();//Exceeding the display points
    }//------------end processNumber

    /**
     * Empties the buffer, but the count field shows "0" rather than blank text.
     */
    public void cleanNumber() {
        int len = mBuf.length();
        if (len > 0) mBuf.delete(0, len);
		mInput.setText("0");
    }//------------end cleanNumber

    // set every count cell to the buffer value
    private void onSetAll() {
        // mLayoutRoot must already hold the grid views, which exist only after changeMode has
        // built the count screen.
        mAddValue = Utilis.toInt(mBuf.toString());
        for (int nRow = 1; nRow < mCountRow.size(); ++nRow) {
            int nCellKey = mCountRow.get(nRow);
            for (int i = 2; i < mSizeLink.size(); i++){
                int value  = Utilis.toInt(mCountCell.get(nCellKey + i));
                value      = mAddValue;
                mCountCell.remove(nCellKey + i);
                mCountCell.put(nCellKey + i, String.valueOf(value));
                TextView view = (TextView) mLayoutRoot.findViewById(nCellKey + i);
                view.setText("" + value);
            }
        }
    }//------------end onSetAll


    /**
     * Applies the keypad value after a cell tap. Single mode adds it to the tapped cell, for
     * example 3 plus 2 gives 5, or sets the cell to 0 when the value is 0. That mode keeps the
     * buffer, so repeated taps keep adding. The row, column and whole-grid modes overwrite with
     * the value and then clear the buffer.
     */
    private void handleCount(int id, int row, int cell, int mode) 
    {
        mAddValue = Utilis.toInt(mBuf.toString());
        // single cell
        if (mode == ChoiceMode.NORMAL) {
            int nCellKey = mCountRow.get(row);
            int value = Utilis.toInt(mCountCell.get(nCellKey + cell));
            // A negative buffer subtracts: 3 with "-2" gives 1.
            if (mAddValue!=0) value += mAddValue; else value = mAddValue;
            mCountCell.remove(nCellKey + cell);
            mCountCell.put(nCellKey + cell, String.valueOf(value));
            TextView view = (TextView) mLayoutRoot.findViewById(id);
            view.setText("" + value);
        }// mode row
        else if (mode == ChoiceMode.ROW) {
            // Row mode overwrites every count cell of the tapped row.
            int nCellKey = mCountRow.get(row);
            for (int i = 2; i < mSizeLink.size(); i++) {
                int value  = Utilis.toInt(mCountCell.get(nCellKey + i));
                value      = mAddValue;
                mCountCell.remove(nCellKey + i);
                mCountCell.put(nCellKey + i, String.valueOf(value));
                TextView view = (TextView) mLayoutRoot.findViewById(nCellKey + i);
                view.setText("" + value);
            }
            cleanNumber();  // Clean buffer
        }// mode cell
        else if (mode == ChoiceMode.CELL) {
            // Column mode overwrites the tapped column in every color row.
            for (int nRow = 1; nRow < mCountRow.size(); ++nRow) {
                int nCellKey = mCountRow.get(nRow);
                int value    = Utilis.toInt(mCountCell.get(nCellKey + cell));
                value        = mAddValue;
                mCountCell.remove(nCellKey + cell);
                mCountCell.put(nCellKey + cell, String.valueOf(value));
                TextView view = (TextView) mLayoutRoot.findViewById(nCellKey + cell);
                view.setText("" + value);
            }
            cleanNumber();  // Clean buffer
        }// mode ALL
        else if (mode == ChoiceMode.ALL) {
            for (int nRow = 1; nRow < mCountRow.size(); ++nRow) {
            int nCellKey = mCountRow.get(nRow);
            	for (int i = 2; i < mSizeLink.size(); i++) {
                    int value  = Utilis.toInt(mCountCell.get(nCellKey + i));
                    value      = mAddValue;
                    mCountCell.remove(nCellKey + i);
                    mCountCell.put(nCellKey + i, String.valueOf(value));
                    TextView view = (TextView) mLayoutRoot.findViewById(nCellKey + i);
                    view.setText("" + value);
                }
            }
            cleanNumber();  // Clean buffer
        }
    }//------------end handleCount

    // Barcode build
    private String makeBarcode(String ID, String search, String sMode) {
        // Builds printer text with one record for each grid cell whose count is above zero. Each
        // record starts with "^KF" plus the label kind and ends with "~P" plus the number of
        // copies, one field per CRLF-terminated line. Only the first row of the query is used.
        String sPrice;
        String sepa   = "\r\n"; //Separator
        SQLiteDatabase db = Utilis.getDB(this);
        StringBuffer sBuffer = new StringBuffer();
        StringBuffer bufQ = new StringBuffer();
        Cursor cursorAlbun;
        // sMode "0" reads the qdetail row by mMID and ignores search. Any other sMode reads qitems
        // by the search goods number, newest first, and fills partly different fields.
        if (sMode.equalsIgnoreCase("0")) {
            String unitColumn = "UNIT2";
            String mark       = "E";
            String rangeSep   = "~";
            bufQ.append("select  * from qdetail");
            bufQ.append(" where MID='" + mMID + "'");
            cursorAlbun = db.rawQuery(bufQ.toString(), null);
            if (cursorAlbun != null && cursorAlbun.getCount() > 0) {
                cursorAlbun.moveToFirst();
                // The country line prints the qc_country NAME for the record's COUNTRY id, or the
                // raw COUNTRY value when no such row exists.
                Cursor cs = db.rawQuery("select * from qc_country where _ID=" + cursorAlbun.getInt(cursorAlbun.getColumnIndex("COUNTRY")), null);
                if (cs.getCount() > 0) {
                    cs.moveToFirst(); sPrice = cs.getString(cs.getColumnIndex("NAME"));
                } else {
                    sPrice = cursorAlbun.getString(cursorAlbun.getColumnIndex("COUNTRY"));
                }
                cs.close();
                for (int nRow = 1; nRow < mCountRow.size(); ++nRow) {
                    int nCellKey = mCountRow.get(nRow);
                    for (int i = 2; i < mSizeLink.size(); i++) {
                         int value = Utilis.toInt(mCountCell.get(nCellKey + i));
                         if (value>0) {
                             sBuffer.append("^KF" + ID + sepa);
                             sBuffer.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("GOODSNO"))) + sepa);
                             sBuffer.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("SOURCENO"))) + sepa);
                             sBuffer.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("GOODSNO"))) + "-");
                             // The third line joins goods number, color number and size header
                             // with hyphens.
                             sBuffer.append(mCountCell.get(nCellKey + 0) + "-");
                             sBuffer.append(mCountCell.get(i) + sepa);
                             sBuffer.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("GOODSNAME"))) + sepa);
                             String[] ColNoE = mSplitColorNo.split(",");
                             // Lists with more than four entries are shortened to first, second
                             // and last, so "A,B,C,D,E" prints "A,B~E". Shorter lists print whole.
                             // This mode splits color numbers on the ASCII comma.
                             if (ColNoE.length > 4) sBuffer.append(ColNoE[0]+ "," + ColNoE[1] + rangeSep + ColNoE[ColNoE.length - 1] + sepa); else sBuffer.append(mSplitColorNo+ sepa);
                             String[] ColE = mSplitColor.split(",");
                             if (ColE.length > 4) sBuffer.append(ColE[0] + "," + ColE[1] + rangeSep + ColE[ColE.length - 1] + sepa); else sBuffer.append(mSplitColor+ sepa);
                             String[] SizeE = mSplitSizes.split(",");
                             if (SizeE.length > 4) sBuffer.append(SizeE[0] + "," + SizeE[1] + rangeSep + SizeE[SizeE.length - 1] + sepa); else sBuffer.append(mSplitSizes + sepa);
                             sBuffer.append(mCountCell.get(nCellKey + 0) + sepa);
                             sBuffer.append(mCountCell.get(nCellKey + 1) + sepa);
                             sBuffer.append(mCountCell.get(i) + sepa);
                             sBuffer.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("SUPPLY"))) + sepa);
                             sBuffer.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("BATCH"))) + sepa);
                             sBuffer.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("P0"))) + sepa);
                             sBuffer.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("P4"))) + sepa);
                             sBuffer.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("P5"))) + sepa);
                             sBuffer.append(season[cursorAlbun.getInt(cursorAlbun.getColumnIndex("SEASON"))] + sepa);
                             sBuffer.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("UNIT"))) + sepa);

                             // Six quality fields come from qc_quality by the record's QUALITY_ID,
                             // padded with a space when absent.
                             String[] Quality = getQuality(cursorAlbun.getString(cursorAlbun.getColumnIndex("QUALITY_ID")));
                             for (int q = 0; q <6; q++) sBuffer.append(Quality[q] + sepa);
                             sBuffer.append(sPrice + sepa);
                             // getmCode packs price, supplier and date fields according to the
                             // qc_default slicing settings.
                             sBuffer.append(getmCode(cursorAlbun, 0) + sepa);
                             sBuffer.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex(unitColumn))) + sepa);
                             sBuffer.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("CREATEDATETIME"))) + sepa);
                             sBuffer.append(mark + sepa);
                             int printn = Utilis.toInt(mCountCell.get(nCellKey + i));
                             // Copies are the count divided by nbar, rounded up: a count of 7 with
                             // nbar 3 prints 3.
                             if (nbar>1) printn = (printn+nbar-1)/nbar;
                             sBuffer.append("~P" + String.valueOf(printn) + sepa);
                         }//---------------end 0 check
                   }
                }
            }
        } else {
            String batchColumn = "BATCH";
            bufQ.append("select distinct * from qitems");
            bufQ.append(" where GOODSNO=?");
            bufQ.append(" order by CREATEDATETIME DESC ");
            cursorAlbun = db.rawQuery(bufQ.toString(), new String[]{ String.valueOf(search) });
            if (cursorAlbun != null && cursorAlbun.getCount() > 0) {
                cursorAlbun.moveToFirst();
                for (int nRow = 1; nRow < mCountRow.size(); ++nRow) {
                    int nCellKey = mCountRow.get(nRow);
                    for (int i = 2; i < mSizeLink.size(); i++) {
                         int value = Utilis.toInt(mCountCell.get(nCellKey + i));
                         if (value > 0) {
                             sBuffer.append("^KF" + ID + sepa);
                             sBuffer.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("GOODSNO"))) + sepa);
                             sBuffer.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("SOURCENO"))) + sepa);
                             sBuffer.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("GOODSNO"))) + "-");
                             sBuffer.append(mCountCell.get(nCellKey + 0) + "-");
                             sBuffer.append(mCountCell.get(i) + sepa);
                             sBuffer.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("GOODSNAME"))) + sepa);
                             // The qitems branch overwrites the three split fields with the qitems
                             // row. Later labels and saveData comparisons then see these values.
                             mSplitColorNo = cursorAlbun.getString(cursorAlbun.getColumnIndex("UNIT2"));
                             mSplitColor   = cursorAlbun.getString(cursorAlbun.getColumnIndex("COLORS"));
                             mSplitSizes   = cursorAlbun.getString(cursorAlbun.getColumnIndex("SIZES"));
                             // Here color numbers are split on the full-width comma, while names
                             // and sizes still split on the ASCII comma.
                             String[] ColNoE = mSplitColorNo.split("\uff0c");
                             if (ColNoE.length > 4) sBuffer.append(ColNoE[0] + "," + ColNoE[1] + "~" + ColNoE[ColNoE.length - 1] + sepa); else sBuffer.append(mSplitColorNo + sepa);
                             String[] ColE = mSplitColor.split(",");
                             if (ColE.length > 4) sBuffer.append(ColE[0] + "," + ColE[1] + "~" + ColE[ColE.length - 1] + sepa); else sBuffer.append(mSplitColor + sepa);
                             String[] SizeE = mSplitSizes.split(",");
                             if (SizeE.length > 4) sBuffer.append(SizeE[0] + "," + SizeE[1] + "~" + SizeE[SizeE.length - 1] + sepa); else sBuffer.append(mSplitSizes + sepa);
                             sBuffer.append(mCountCell.get(nCellKey + 0) + sepa);
                             sBuffer.append(mCountCell.get(nCellKey + 1) + sepa);
                             sBuffer.append(mCountCell.get(i) + sepa);
                             sBuffer.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("SUPPLY"))) + sepa);
                             sBuffer.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex(batchColumn))) + sepa);
                             sBuffer.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("P0"))) + sepa);
                             sBuffer.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("P4"))) + sepa);
                             sBuffer.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("P5"))) + sepa);
                             sBuffer.append(season[cursorAlbun.getInt(cursorAlbun.getColumnIndex("SEASON"))] + sepa);
                             sBuffer.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("ORDDATE"))) + sepa);
                             // qitems labels always use quality row 1 and print YEAR and FORMDATE
                             // where the qdetail labels print the unit and creation time.
                             String[] Quality = getQuality("1");
                             for (int qi = 0; qi < 6; qi++) sBuffer.append(Quality[qi] + sepa);
                             sBuffer.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("COUNTRY"))) + sepa);
                             sBuffer.append(getmCode(cursorAlbun, 1) + sepa);
                             sBuffer.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("YEAR"))) + sepa);
                             sBuffer.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("FORMDATE"))) + sepa);
                             sBuffer.append("E" + sepa);
                             int printn = Utilis.toInt(mCountCell.get(nCellKey + i));
                             if (nbar>1) printn = (printn+nbar-1)/nbar;
                             sBuffer.append("~P" + String.valueOf(printn) + sepa);
                         }//---------------end 0 check
                   }
                }
            }
        }
        db.close(); cursorAlbun.close();
        return sBuffer.toString();
    }//----------------end makeBarcode

    // get default data
    private void getDefaultData() {
        // Loads only the first qc_default row into a new DefaultData. With no rows, mDefaultData
        // stays as it was. Read errors are printed and the cursor still closed.
        SQLiteDatabase sdb = Utilis.getDB(this);
        if (sdb != null) {
            Cursor cursor = sdb.rawQuery("select * from qc_default", null);
            if (cursor != null) {
                try {
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        mDefaultData         = new DefaultData();
                        mDefaultData.nYear   = cursor.getInt(cursor.getColumnIndex("YEAR"));
                        mDefaultData.employ  = cursor.getString(cursor.getColumnIndex("EMPLOY"));
                        mDefaultData.nBarOut = cursor.getInt(cursor.getColumnIndex("BAROUT"));
                        mDefaultData.nFileOut= cursor.getInt(cursor.getColumnIndex("FILEOUT"));
                        mDefaultData.nPrintOut= cursor.getInt(cursor.getColumnIndex("PRINTOUT"));
                        mDefaultData.nCa1    = cursor.getInt(cursor.getColumnIndex("CA1"));
                        mDefaultData.nCa2    = cursor.getInt(cursor.getColumnIndex("CA2"));
                        mDefaultData.nCa3    = cursor.getInt(cursor.getColumnIndex("CA3"));
                        mDefaultData.nCb1    = cursor.getInt(cursor.getColumnIndex("CB1"));
                        mDefaultData.nCb2    = cursor.getInt(cursor.getColumnIndex("CB2"));
                        mDefaultData.nCb3    = cursor.getInt(cursor.getColumnIndex("CB3"));
                        mDefaultData.nCc1    = cursor.getInt(cursor.getColumnIndex("CC1"));
                        mDefaultData.nCc2    = cursor.getInt(cursor.getColumnIndex("CC2"));
                        mDefaultData.nCc3    = cursor.getInt(cursor.getColumnIndex("CC3"));
                        mDefaultData.nCd1    = cursor.getInt(cursor.getColumnIndex("CD1"));
                        mDefaultData.nCd2    = cursor.getInt(cursor.getColumnIndex("CD2"));
                        mDefaultData.nCd3    = cursor.getInt(cursor.getColumnIndex("CD3"));
                    }//  end if > 0
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    cursor.close();
                }//  end finally
            }//  end if cursor != null
            sdb.close();
        }
    }//  end getDefaultData

    // get mcode
    private String getmCode(Cursor cursor, int check) {
        // Builds a code from up to four slices of an eight-field list. The fields are padded P3,
        // P5, P2, P0, SUPPLY, a compact date, P4 and padded P1. Each slice setting gives a 1-based
        // field, a 1-based start and a length; a setting with zero field or start is skipped.
        StringBuffer sBuffer = new StringBuffer();
        // P3 and P1 get leading zeros: 5 gives "005", 45 gives "045", 345 gives "0345". Four or
        // more digits stay as they are.
        String PR3 = "" + cursor.getInt(cursor.getColumnIndex("P3"));
        if (PR3.length()==3 || PR3.length()==2) PR3="0"+PR3;
        else if (PR3.length()==1) PR3="00"+PR3;
        String PR1 = "" + cursor.getInt(cursor.getColumnIndex("P1"));
        if (PR1.length()==3 || PR1.length()==2) PR1="0"+PR1;
        else if (PR1.length()==1) PR1="00"+PR1;
        // qdetail records use CREATEDATETIME and qitems records use FORMDATE for the date field.
        String dDay = "CREATEDATETIME";
        if (check==1) dDay="FORMDATE";
        // The date keeps characters 2-3, 5-6 and everything from index 8, so text shaped
        // YYYY-MM-DD becomes YYMMDD.
        String dPrice = PR3 + "," +
                cursor.getString(cursor.getColumnIndex("P5"))+ "," +
                cursor.getString(cursor.getColumnIndex("P2"))+ "," +
                cursor.getString(cursor.getColumnIndex("P0"))+ "," +
                cursor.getString(cursor.getColumnIndex("SUPPLY"))+ "," +
                cursor.getString(cursor.getColumnIndex(dDay)).substring(2, 4)+
                cursor.getString(cursor.getColumnIndex(dDay)).substring(5, 7)+
                cursor.getString(cursor.getColumnIndex(dDay)).substring(8)+ "," +
                cursor.getString(cursor.getColumnIndex("P4"))+ "," +
                PR1;
        String[] arrayW = dPrice.split(",");
        // A field shorter than start+length-1 is appended whole; otherwise the slice is taken.
        // Field "123456" with start 3 and length 2 gives "34".
        if (mDefaultData.nCa1>0 && mDefaultData.nCa2>0) {
            if (arrayW[mDefaultData.nCa1 - 1].length()<mDefaultData.nCa3+mDefaultData.nCa2-1) 
                 sBuffer.append(arrayW[mDefaultData.nCa1 - 1]);
            else sBuffer.append(arrayW[mDefaultData.nCa1 - 1].substring(mDefaultData.nCa2-1, mDefaultData.nCa3-1+mDefaultData.nCa2));
        }
        if (mDefaultData.nCb1>0 && mDefaultData.nCb2>0) {
            if (arrayW[mDefaultData.nCb1 - 1].length()<mDefaultData.nCb3+mDefaultData.nCb2-1) 
                 sBuffer.append(arrayW[mDefaultData.nCb1 - 1]);
            else sBuffer.append(arrayW[mDefaultData.nCb1 - 1].substring(mDefaultData.nCb2-1, mDefaultData.nCb3-1+mDefaultData.nCb2));
        }
        if (mDefaultData.nCc1>0 && mDefaultData.nCc2>0) {
            if (arrayW[mDefaultData.nCc1 - 1].length()<mDefaultData.nCc3+mDefaultData.nCc2-1) 
                 sBuffer.append(arrayW[mDefaultData.nCc1 - 1]);
            else sBuffer.append(arrayW[mDefaultData.nCc1 - 1].substring(mDefaultData.nCc2-1, mDefaultData.nCc3-1+mDefaultData.nCc2));
        }
        if (mDefaultData.nCd1>0 && mDefaultData.nCd2>0) {
            if (arrayW[mDefaultData.nCd1 - 1].length()<mDefaultData.nCd3+mDefaultData.nCd2-1) 
                 sBuffer.append(arrayW[mDefaultData.nCd1 - 1]);
            else sBuffer.append(arrayW[mDefaultData.nCd1 - 1].substring(mDefaultData.nCd2-1, mDefaultData.nCd3-1+mDefaultData.nCd2));
        }
        return sBuffer.toString();
    }//-----------end getmCode

    private void outBarcode(final String sendText, final int xyz) 
    {
        // The label kind travels as text and is parsed back in the task; kind 4 is sent to a
        // different device.
        new SendBarcodeTask().execute(sendText, String.valueOf(xyz));
    }//----------------end outBarcode

    /**
     * Sends label text over TCP in the background and reports the outcome with a toast on the UI
     * thread. errorType records which step failed.
     */
    private class SendBarcodeTask extends AsyncTask<String, Void, Void> 
    {
        private Exception backgroundException;
        /**
         * 1 is an unknown host, 2 a socket error such as a refused connect, 3 any other I/O
         * failure including the connect timeout, 4 a failed close. A failed close overwrites an
         * earlier error.
         */
        int  errorType=0;

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Any stored exception shows the toast for its errorType; otherwise a success toast is
            // shown.
            if (backgroundException != null) {
                if (errorType == 1)
                    Toast.makeText(AIncome.this, "InetAddress\u7269\u4ef6\u5efa\u7acb\u5931\u6557!!", Toast.LENGTH_LONG).show();
                else if (errorType == 2)
                    Toast.makeText(AIncome.this, "socket\u5efa\u7acb\u5931\u6557", Toast.LENGTH_LONG).show();
                else if (errorType == 3)
                    Toast.makeText(AIncome.this, "\u50b3\u9001\u5931\u6557", Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(AIncome.this, "socket\u95dc\u9589\u5931\u6557", Toast.LENGTH_LONG).show();
            } else
                Toast.makeText(AIncome.this, "\u5df2\u6210\u529f\u50b3\u9001\u8cc7\u8a0a\u5230\u689d\u78bc\u6a5f!!", Toast.LENGTH_LONG).show();
        }//---------------- end onPostExecute

        @Override
        protected Void doInBackground(String... param) {
            String sendText   = param[0];
            int xyz           = Integer.parseInt(param[1]);
            String address    = barStr[1];// The barcode machine IP
            int    port       = Utilis.toInt(barStr[2]);
            // Kind-4 labels read host and port from the SYS DEV ini entries instead of barStr.
            if (xyz==4) {
                address = Utilis.getIni(AIncome.this, "SYS", "DEV", 5 );
                port    = Utilis.toInt(Utilis.getIni(AIncome.this, "SYS", "DEV", 6));
            }

            Socket socket      = new Socket();
            try {
                InetAddress serverAddr = InetAddress.getByName(address);
                SocketAddress sc_add   = new InetSocketAddress(serverAddr, port);
                // Waits at most 5000 ms for the connection.
                socket.connect(sc_add, 5000);// Connecting to the designated server IP 
                DataOutputStream out = new DataOutputStream(socket.getOutputStream());
                // The text is round-tripped through UTF-8, Android's default charset, and then
                // encoded as Big5 bytes for the printer.
                byte[] data =   new String(sendText.getBytes("UTF8")).getBytes("BIG5");//Encoding conversion
                // Pauses 500 ms before writing and again before flushing.
                SystemClock.sleep(500);
                out.write(data, 0, data.length);
                SystemClock.sleep(500);
                out.flush();
            } catch (UnknownHostException e) {
                e.printStackTrace();
                // UnknownHostException is an IOException, so it has to be caught before the
                // general IOException handler to keep its own code.
                backgroundException = e;
                errorType = 1;
            } catch (SocketException e) { 
                e.printStackTrace();
                backgroundException = e;
                errorType = 2;
            } catch (IOException e) {
                e.printStackTrace();
                backgroundException = e;
                errorType = 3;
            } finally {
                try {
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    backgroundException = e;
                    // The socket is closed whether sending succeeded or failed.
                    errorType = 4;
                }
            }
            return null;
        }//------------end doInBackground

    }//------------end SendBarcodeTask


    /**
     * Returns six quality strings taken by position from columns 1 to 6 of the qc_quality row,
     * skipping column 0. The second, fourth and sixth values get a "%" suffix, so "A","40" prints
     * "A","40%". Null or empty values, and a missing row, give " ".
     */
    private String[] getQuality(String ID) {
        String[] quality  = { " ", " ", " ", " ", " ", " " };
        SQLiteDatabase db = Utilis.getDB(this);
        String SQLask     = "select * from qc_quality where _ID=?";
        Cursor cs = db.rawQuery(SQLask, new String[]{ String.valueOf(ID) });
        if (cs.getCount() > 0) {
            cs.moveToFirst();
            for (int i = 0; i < 6; i ++) {
                if (cs.getString(i + 1) == null || cs.getString(i + 1).length() == 0)
                    quality[i] = " ";
                else if ((i % 2) == 1)
                    quality[i] = cs.getString(i + 1) + "%";
                else
                    quality[i] = cs.getString(i + 1);
            }
        }
        db.close(); cs.close();
        return quality;
    }//------end getQuality()


//////////////  mSize value ////////////////////////////////////////////////
    class SizeData {
        int id;
        String strSize;
    }


//////////////  mColor data /////////////////////////////////////////////////////
    class IncomeData {
        int nColor = 0;
        String strColor = null;
        ArrayList<Integer> countlist = new ArrayList<Integer>();
    }

    /**
     * One qc_color row: _ID, PIC used directly as an ARGB background color, TXT as the name and NO
     * as the number.
     */
    public class ColorData{
       int id;
       int color;
       String name;
       String number;
    }

    /**
     * Lists every qc_color row ordered by NO, loaded once when built. Row positions are the keys
     * used in mColorCheckList.
     */
    public class ColorAdapter extends BaseAdapter {
        private LinkedList<ColorData> mList = null;
        private LayoutInflater mInflater;
        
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
         * Clears the list and reloads it; read errors are printed and leave whatever rows were
         * read before the error.
         */
        public void getData(Context context) {
            if (mList != null) {
                mList.clear();
            }
            SQLiteDatabase db = Utilis.getDB(context);
            Cursor cursor = db.rawQuery("select * from qc_color order by NO", null);
            if (cursor != null) {
                try {
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        for (int i=0; i<cursor.getCount(); i++) {
                            ColorData data = new ColorData();
                            data.id        = cursor.getInt(cursor.getColumnIndex("_ID"));
                            data.color     = cursor.getInt(cursor.getColumnIndex("PIC"));
                            data.name      = cursor.getString(cursor.getColumnIndex("TXT"));
                            data.number    = cursor.getString(cursor.getColumnIndex("NO"));
                            mList.add(data); cursor.moveToNext();
                        }
                    }
                } catch (Exception e) { 
                    e.printStackTrace(); 
                } finally { 
                    cursor.close();
                }//------end finally
            }
            db.close();
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        /**
         * getItem returns null and getItemId 0, so callers read rows through getColorData,
         * getColorName and getColorNumber.
         */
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
                convertView  = mInflater.inflate(R.layout.list_color, null);
                holder       = new ViewHolder();
                holder.textName = (TextView)convertView.findViewById(R.id.text_name);
                holder.textColor= (ImageView)convertView.findViewById(R.id.text_color);
                holder.check    = (CheckBox)convertView.findViewById(R.id.checkbox);
                holder.check.setVisibility(View.VISIBLE);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ColorData data = mList.get(position);
            holder.textColor.setBackgroundColor(data.color);
            holder.textName.setText(data.number + " " +data.name);
            // The old listener is removed before setChecked, so a recycled view does not report
            // its previous position's state change.
            holder.check.setOnCheckedChangeListener(null);
            holder.check.setChecked(mColorCheckList.containsKey(position));
            holder.check.setOnCheckedChangeListener(new RadioCheck(position));
            // A color is pre-checked when its number is one of the numbers in mSplitColorNo.
            if (mSplitColorNo!=null && mSplitColorNo.length()>0 && java.util.Arrays.asList(mSplitColorNo.split("\uff0c")).contains(data.number)) {
                // This runs after the new listener is set. A row whose number is in mSplitColorNo
                // but not yet ticked fires RadioCheck, which adds it to the check list and the
                // grid colors.
                holder.check.setChecked(true);
            }
            return convertView;
        }

        private class ViewHolder {
            public TextView textName;
            public ImageView textColor;
            public CheckBox check;
        }//------------end ViewHolder

        private class RadioCheck implements CompoundButton.OnCheckedChangeListener {
            private int mPosition = 0;
            public RadioCheck(int nPos) {
                mPosition = nPos;
            }

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ColorData data = mList.get(mPosition);
                if (isChecked) {
                    if (!mColorCheckList.containsKey(mPosition)) {
                        mColorCheckList.put(mPosition, 1);
                        // add number & name
                        mArrayColorNumber.add(data.number);
                        mArrayColorName.add(data.name);
                     }
                }
                else {
                  if (mColorCheckList.containsKey(mPosition)) {
                    // Nothing is removed when the position was not marked, so an untick with no
                    // matching tick leaves the lists as they are.
                    mColorCheckList.remove(mPosition);
                    // remove number & name
                    for (int i = 0; i <mArrayColorNumber.size(); i++) {
                        if( mArrayColorNumber.get(i).equalsIgnoreCase(data.number)) {
                            mArrayColorNumber.remove(i); mArrayColorName.remove(i); break; }
                    }
                   }
                }
            }//-----end onCheckedChanged()
        }//------------end RadioCheck

    }//------------end ColorAdapter



//====================================================================================================================
// The click button for each cell
    class Clickable implements View.OnClickListener {
        private int mRow;
        private int mCell;

        /**
         * Row and column of one count cell, fixed when the row view is built.
         */
        Clickable(int row, int cell){
            mRow  = row;
            mCell = cell;
        }

        @Override
        public void onClick(View view) {
            int id = view.getId();
            handleCount(id, mRow, mCell, mChoiceMode);
        }
    }//------------end Clickable


//====================================================================================================================
// One table row; cell ids are row * 100 + column
    public class TableRowView extends LinearLayout {

        /**
         * Builds one horizontal row with one TextView per cell. Each cell shows mCountCell at
         * position*100+column, or "X" when the key is missing, and takes that number as its id.
         */
        public TableRowView(Context context, TableAdapter.TableRow tableRow, int position) {
            super(context);
            setOrientation(LinearLayout.HORIZONTAL);

            for (int i = 0; i < tableRow.getSize(); i++) {
                TableAdapter.TableCell tableCell   = tableRow.getCellValue(i);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(tableCell.width, tableCell.height);            
                // The 1 px right and bottom margins let the black row background show through as
                // grid lines.
                layoutParams.setMargins(0, 0, 1, 1);
                TextView textCell = new TextView(context);
                textCell.setSingleLine();
                textCell.setGravity(Gravity.CENTER);
                textCell.setBackgroundColor(Color.WHITE);
                if (mCountRow.containsKey(position)) {
                    int key = mCountRow.get(position);
                    if (mCountCell.containsKey(key+i)) 
                         textCell.setText(String.valueOf(mCountCell.get(key + i)));
                    else textCell.setText("X");
                } else textCell.setText("X");
                textCell.setId(position*100+i);
                textCell.setTextColor(Color.BLACK);
                // Only count cells, in rows from 1 and columns from 2, are tappable.
                if (position>=1&&i>=2){
                   textCell.setOnClickListener(new Clickable(position,i));
                   textCell.setBackgroundResource(R.drawable.keypad_table);
                 } else if (position>0&&i==0) {
                     // Color-number cells are tinted with the third ";"-separated field returned
                     // by DBUtil.ColorGetTxt; header and name cells are grey.
                     String[] listColor = DBUtil.ColorGetTxt(AIncome.this, textCell.getText().toString()).split(";");
                     textCell.setBackgroundColor(Utilis.toInt(listColor[2]));
                 } else {
                     textCell.setBackgroundColor(Color.rgb(208, 208, 208));
                }
                addView(textCell, layoutParams);
            }
            setBackgroundColor(Color.BLACK);
        }//------------end TableRowView()

    }//------------end class TableRowView



 //============================================================================================================================
    public boolean saveData() {
        // Flattens the grid into color, name and size lists plus a count list and a total. In
        // modes 0 to 2 it writes them to qdetail and syncs qitems. It then returns everything
        // through the result intent. It returns false only when the qdetail update matches no row.
        SQLiteDatabase dbC = Utilis.getDB(this);
        String[] tt        = { "", "", "" };
        // Counts sit at [row-1][size index], so the grid fits at most 31 colors by 31 sizes.
        String[][] colsiz  = new String[31][31];
        String[] XmColn    = { "" };
        String[] XmSiz     = { "" };
        String cntList     = "";
        String cntList_mode2 = "";
        // t1 and t2 are the last indexes used in the color and size lists, -1 while empty.
        int    t1 = -1;
        int    t2 = -1;
        for (int y = 0; y <= 30; y++) {
            for (int z = 0; z <= 30; z++) colsiz[y][z] = "0";
        }
        int totalIn = 0;
        // Color numbers and names are joined with the full-width comma; a number already listed,
        // ignoring case, is skipped.
        for (int i = 0; i < mArrayColorNumber.size(); i++) {
             String Coln = mArrayColorNumber.get(i);
             String Col  = mArrayColorName.get(i);
             int chk1=-1;
             for (int z=0; z<=t1; z++) if (XmColn[z].equalsIgnoreCase(Coln)) chk1=z;
             if (chk1<0) {
                 ++t1; if (t1>0) {tt[0]+="，"; tt[1]+="，";}
                 tt[0]+=Coln;
                 tt[1]+=Col;
                 XmColn = tt[0].split("，");
                 String[] XmCol= tt[1].split("，");
             }
        }
        for (int nRow = 1; nRow < mCountRow.size(); ++nRow) 
        {
            int nCellKey = mCountRow.get(nRow);
            for (int j = 2; j < mSizeLink.size(); j++) {
                 String value = mCountCell.get(nCellKey + j);
                 // Grids shown in units are stored in pieces: with nUnit 3, a cell showing 4 is
                 // saved as 12.
                 if (isUnit==1 && nUnit>1) {
                     if (Utilis.toInt(value)!=0) value=""+(Utilis.toInt(value)*nUnit);
                 }
                 int chk2=-1;
                 // Size headers are joined with the ASCII comma, each once; chk2 is the column for
                 // this value.
                 for (int w=0; w<=t2; w++) if (XmSiz[w].equalsIgnoreCase(mSizeLink.get(j))) chk2=w;
                 if (chk2<0) {
                     if (++t2>0) tt[2]+=",";
                     tt[2]+=mSizeLink.get(j);
                     XmSiz = tt[2].split(",");
                     chk2=t2;
                 }
                 // totalIn sums the stored piece counts of every cell.
                 colsiz[nRow-1][chk2] = value; totalIn+=Utilis.toInt(value);
            }
        }
        // Two colors with counts 3,0 and 1,2 give "3,0，1,2"; cntList_mode2 has the same shape with
        // every count 0.
        for (int i = 0; i <= t1; i++) {
            if (i>0) {cntList += "，"; cntList_mode2 += "，";}
            for (int j = 0; j <= t2; j++) {
                if (j>0) {cntList += ","; cntList_mode2 += ",";}
                cntList+=colsiz[i][j];
                cntList_mode2+="0";
            }
        }
        // 進貨
        if (mItemMode <= 2) {
            // Mode 2 skips the update when numbers, names and sizes all match the incoming extras.
            boolean chked= true;
            if (mItemMode==2 && tt[0].equalsIgnoreCase(mSplitColorNo) && tt[1].equalsIgnoreCase(mSplitColor) && tt[2].equalsIgnoreCase(mSplitSizes) ) chked=false;
            if (chked) {
                ContentValues values = new ContentValues();
                mSplitSizes   = tt[2];
                mSplitColorNo = tt[0];
                mSplitColor   = tt[1];
                values.put("SIZE",tt[2]);
                values.put("COLOR",tt[1]);
                values.put("COLORNO",tt[0]);
                // Mode 2 stores zero counts and a zero total; modes 0 and 1 store the real ones.
                if (mItemMode==2) {
                    values.put("INLIST",cntList_mode2);
                    values.put("IMPO",0);
                }
                else {
                    values.put("INLIST",cntList);
                    values.put("IMPO",totalIn);
                }
                // 更新 qdetail
                String[] strs= new String[]{ String.valueOf(mMID) };
                // Zero rows updated means no qdetail row has this MID; a toast is shown and false
                // returned without a result.
                int nUpdate = dbC.update("qdetail", values, "MID=?", strs);
                if (nUpdate <= 0) {
                    Toast.makeText(AIncome.this, "\u4fee\u6539\u8cc7\u6599\u5931\u6557", Toast.LENGTH_SHORT).show();//Fail to modify data
                    return false;
                } else {
                    Toast.makeText(AIncome.this, "\u4fee\u6539\u8cc7\u6599\u6210\u529f", Toast.LENGTH_SHORT).show();//Data modification success
                    mItemData = DBUtil.CItem.getData(AIncome.this, mMID, true);
                    // DSend[8] equal to "1" also starts MakeTransDetail to upload this item.
                    if (DSend[8].equalsIgnoreCase("1")) {
                        Toast.makeText(AIncome.this, "單品上傳雲端!!", Toast.LENGTH_SHORT).show();// upload data
                        Intent intent = new Intent();
                        intent.setClass(this, MakeTransDetail.class);
                        intent.putExtra("make_batch", mItemData.batch);
                        intent.putExtra("make_mode", 0);
                        intent.putExtra("make_kind", 0);
                        intent.putExtra("make_user", mItemData.GoodsNo);
                        intent.putExtra("make_01", 1);
                        startActivity(intent);
                    }
                    // Copies the refreshed item fields onto every qitems row with the same goods
                    // number where any of those fields differs.
                    dbC.execSQL("update qitems set  PIC=?, COLORS=?, SIZES=?, UNIT2=?" +
                        ", GOODSNAME=?, P0=?,P1=?,P2=?, P3=?, P4=?, P5=?" +
                        " where GOODSNO=? and ( PIC<>? or COLORS<>? or SIZES<>? or UNIT2<>?" +
                        " or GOODSNAME<>? or P0<>? or P1<>? or P2<>? or P3<>? or P4<>? or P5<>? )",
                        new Object[]{ mItemData.pic1, mItemData.mColors, mItemData.mSizes, mItemData.mColorsNo,
                            DBCloud.chkStrB(mItemData.goodsname), mItemData.dP0, mItemData.dP1, mItemData.dP2, mItemData.dP3, mItemData.dP4, mItemData.dP5,
                            mItemData.GoodsNo, mItemData.pic1, mItemData.mColors, mItemData.mSizes, mItemData.mColorsNo,
                            DBCloud.chkStrB(mItemData.goodsname), String.valueOf(mItemData.dP0), String.valueOf(mItemData.dP1), String.valueOf(mItemData.dP2),
                            String.valueOf(mItemData.dP3), String.valueOf(mItemData.dP4), String.valueOf(mItemData.dP5) });//modify other data
                }
            }
        }
        dbC.close();
        // This part runs in every item mode. The caller gets the total, the three lists, the count
        // list and the parsed price and discount text.
        Intent intent = new Intent();
		intent.putExtra("item_impo",totalIn);
		intent.putExtra("item_size",tt[2]);
		intent.putExtra("item_color",tt[1]);
		intent.putExtra("item_colorno",tt[0]);
		intent.putExtra("item_countlist",cntList);
		intent.putExtra("unitprice",Utilis.toDouble(mUnitprice.getText().toString()));
		intent.putExtra("discount",Utilis.toDouble(mDiscount.getText().toString()));
        setResult(RESULT_OK, intent);
        return true;
    }//----------------end saveData

	/**
	 * Returns the PIC value of the first qc_color row with this number, or 0 when none matches.
	 */
	private int ColorGetnumber( Context context, String search) {
        int intPIC=0;
		StringBuffer mySqlBuf  = new StringBuffer();
		SQLiteDatabase db = Utilis.getDB(context);
		mySqlBuf.append("select distinct NO,PIC from qc_color where NO=?");
		Cursor cs = db.rawQuery(mySqlBuf.toString(), new String[]{ String.valueOf(search) });
		if (cs.getCount()>0) {
		    cs.moveToFirst(); intPIC=cs.getInt(1);
		}
		db.close(); cs.close();
		return intPIC;
	}//-------end ColorGetnumber

//====================================================================================================================
    public interface ChoiceMode {
        int NORMAL = 0;
        int ROW    = 1;
        int CELL   = 2;
        int ALL    = 3;
        int EDIT   = 6;
    }//------------end ChoiceMode

    /**
     * NORMAL builds the grid only from ticked colors; DIRECT fills it from the incoming count
     * list.
     */
    public interface ViewMode {
        int NORMAL = 0;
        int DIRECT = 1;
    }//------------end ViewMode


    /**
     * The three screens changeMode switches between.
     */
    public interface IncomeMode {
        int Size   = 0;
        int Color  = 1;
        int Count  = 2;
    }//------------end IncomeMode

    /**
     * The sign state of the keypad buffer.
     */
    public interface CountMode {
        int PLUS = 0;
        int NEGATIVE = 1;
    }//------------end CountMode

} //------------end main
