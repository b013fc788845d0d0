/*
 * Browses products stored in a local SQLite database as a thumbnail Gallery, and for the selected
 * entry shows its detail fields, an enlarged picture with a fading reflection, and a color-by-size
 * quantity table. onCreate parses the comma-separated "GalleryChild" extra (batch or search text,
 * start index, mode) and loads matching qdetail rows into the parallel arrays Amid, Apicstr,
 * GoodsNo and Abatch through updateListView. Display then fills the screen for the index in
 * positions, while DisplayPart0 hands the batch to another screen for stock analysis; nState picks
 * between the two. Tapping the large image opens a numbered function menu whose choices start
 * other activities, change prices through chgItems or copy a row into batch ZZZ. onActivityResult
 * rewrites qitems and the qhead summary from a returned quantity grid.
 */
package com.zenlelio.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import com.zenlelio.main.AIncome;
import com.zenlelio.main.AIncomePc;
import com.zenlelio.main.AItem;
import com.fenrero.main.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class GalleryView extends Activity {

	protected static final int REFRESH_DATA = 1;
	private LinearLayout lTableView = null;
	private LinearLayout mLayoutRoot = null;
	/**
	 * Directory under the external storage root; ChkPic substitutes a fixed png from here for
	 * every entry whose PIC path lacks an image extension.
	 */
	final String filepath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "ZenleLio";
	String uriAPI = null;

	/**
	 * Country names and their _ID values, filled together by getCountryData so that index i of one
	 * list matches index i of the other; an id is turned into a name with indexOf, and the raw
	 * column value is used when the id is absent.
	 */
	private ArrayList<String> mCountryList = new ArrayList<String>();
	private ArrayList<Integer> mCountryIdList = new ArrayList<Integer>();
	/**
	 * Goods type names and ids, kept index-aligned by getTypeData in the same way as the country
	 * lists.
	 */
	private ArrayList<String> mTypeList = new ArrayList<String>();
	private ArrayList<Integer> mTypeIdList = new ArrayList<Integer>();
	/**
	 * Color numbers and color names of the goods currently in the table, rebuilt by makeTable from
	 * its fullwidth-comma separated strings.
	 */
	private ArrayList<String> mArrayColorNumber = new ArrayList<String>();
	private ArrayList<String> mArrayColorName = new ArrayList<String>();
	LinkedList<String> mSizeLink = new LinkedList<String>();
	LinkedList<String> mSizeLink1 = new LinkedList<String>();
	LinkedList<String> mColorLink = new LinkedList<String>();
	/**
	 * mCountRow maps table row r to the base key r*200, and mCountCell maps base key plus column
	 * index to the cell text; for example row 2, column 3 is key 403. TableRowView reads both
	 * maps, so a row may hold at most 200 columns before keys collide.
	 */
	HashMap<Integer, Integer> mCountRow = new HashMap<Integer, Integer>();
	HashMap<Integer, String> mCountCell = new HashMap<Integer, String>();
	String[][] ColNoSiz;
	String[] ColLength;
	String[] SizeLength;
	String[] numberLevel1;
	String[] numberLevel2;

	private String mSplitColorNo;
	private String mSplitColor;
	private String mSplitSizes;
	private String mCountList;

	/**
	 * Parallel arrays filled by updateListView, one slot per loaded row; a gallery position
	 * indexes all four, and records holds how many slots are valid.
	 */
	private String[] GoodsNo;
	private String[] Amid;
	private String[] Abatch;
	private String[] Apicstr;
	/**
	 * Department numbers and names: slot 0 holds INI DEPT keys 6 and 7, slots 1 onward hold qcust
	 * rows with TR '20' other than that department.
	 */
	String[] DepNo;
	String[] DepNa;
	/**
	 * Quantity grid rebuilt by Display, rows by color and columns by size, fixed at 30 by 30.
	 */
	int[][] Otot;
	int[][] Otott;

	/**
	 * 0 shows product details through Display; 1 is stock-analysis mode, which hands off through
	 * DisplayPart0 and limits the menu to menu_Y.
	 */
	int nState = 0;
	/**
	 * 1 when the INI DEPT values at keys 1 and 6 differ; it selects the size column labels in
	 * makeTable and the GalleryQKIND value ("31" instead of "30") in menu choice 8.
	 */
	int nPart = 0;
	int version = 1;
	/**
	 * records is the count of loaded gallery entries; positions is the current index into the
	 * parallel arrays and is only set from values below records.
	 */
	int records = 0;
	int positions = 0;
	String mGoods = "";

	/**
	 * Read from the INI file when the instance is built; any nonzero value hides the price text
	 * view, and the value 1 also blocks the item-edit menu choice.
	 */
	int PSWD = Utilis.toInt(Utilis.getIni(this, "SYS", "DEPT", 5));
	/**
	 * When 1, reprinting labels opens AIncomePc, otherwise AIncome.
	 */
	private int isOnkey = Utilis.toInt(Utilis.getIni(this, "SYS", "DEPT", 8));
	/**
	 * Replaced in onCreate by the registration check; the values 3, 4 or 6 and above make the
	 * item-edit choice show a contract-date message instead of opening the editor.
	 */
	int isPass = 5;
	int deptN = 1;// 相關部門數量
	String mDept = Utilis.getIni(this, "SYS", "DEPT", 1);// 部門別
	/**
	 * Form number and form date written to FORMNO and FORMDATE of qitems and qhead in
	 * onActivityResult; a new form with a nonzero total gets fresh values first.
	 */
	private String msFno = "";
	private String msFdate = DateUtil.getCurrentDateDb();
	private int isNew = 0;// 0=>repeat,1=>new

	/**
	 * Full menu for detail mode; its entry position is the case number handled in onDialogFinish,
	 * so reordering entries changes which action runs. The last entry has no case and only closes
	 * the dialog.
	 */
	String[] menu_Z = { "追蹤", "補印條碼", "切換庫存分析", "商品編輯", "(輸出)單筆傳送雲端", "調整定價",
			"網頁附圖編輯輸出", "瀏覽附圖(分享LINE WeChat MAIL 雲端列印)", "預購留貨清單", "快速編圖ZZZ", "返回" };
	/**
	 * Menu actually shown; reassigned to menu_Z or menu_Y on each tap of the large image according
	 * to nState.
	 */
	String[] menu_X = { "追蹤", "補印條碼", "切換庫存分析", "商品編輯", "(輸出)單筆傳送雲端", "調整定價",
			"網頁附圖編輯輸出", "瀏覽附圖(分享LINE WeChat MAIL 雲端列印)", "預購留貨清單", "快速編圖ZZZ", "返回" };
	/**
	 * Shorter menu for stock-analysis mode; taps are still routed by position through the same
	 * switch as menu_Z.
	 */
	String[] menu_Y = { "追蹤", "----------", "切換庫存分析", "--------", "--------", "返回" };
	/**
	 * Request codes that onActivityResult uses to tell which started activity returned.
	 */
	private final int RESULT_AITEM = 1200;
	private final int RESULT_AINCOME = 1201;
	private ImageView mImage;
	/**
	 * Last picture built by createReflectionBitmap in Display; chgItems reuses it as the picture
	 * in its price dialog.
	 */
	private Bitmap reflactionBitmap;
	private Gallery mGallery01;
	private TextView mTextView01;
	private TextView mTextView02;
	private TextView mTextView03;
	private TextView mTextView04;
	private TextView mTextView05;
	private TextView mTextView06;
	private TextView mTextView07;
	private TextView mTextView08;
	private TextView mTextView09;
	private TextView mTextView10;
	private TextView mTextView11;
	String strRes = "";
	String aInput = null;
	private String batch = null;
	/**
	 * Table cell height in pixels and the divisor used for cell widths; onCreate overrides both
	 * according to the screen size.
	 */
	int tableHeight = 30;
	int tabless = 6;

	/**
	 * Screen size in pixels, read once in onCreate and used for layout choices and table cell
	 * widths.
	 */
	int Wwidth, Wheight;
	public ProgressDialog myDialog = null;
	private ImageButton mImgBtnSearch;
	private ImageButton mImgBtnRobk;
	private EditText mEdSearch;
	private final int RESULT_GALLERYO = 5566;
	int of_line = Utilis.toInt(Utilis.getIni(this, "SYS", "IMPORT", 3));
	Bundle bundle;
	public ItemData iData;
	private int[][] Oinlist;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == RESULT_AITEM) {
			if (resultCode == RESULT_OK) {
				Display(positions);
			}
		} else if (requestCode == RESULT_GALLERYO)
		{
			DBCloud.aa0_aa1_auto_HI(this, 30);
		} else if (requestCode == RESULT_AINCOME) {
			if (resultCode == RESULT_OK) {
				// Returned grid text: sizes are separated by ASCII commas, color numbers, color
				// names and count rows by fullwidth commas, and each count row by ASCII commas.
				// For TSIZE "S,M", TCOLORNO "01，02" and TCOUNTLIST "1,2，0,3", aList becomes
				// {{1,2},{0,3}}.
				int total = data.getIntExtra("item_impo", 0);
				String TSIZE = data.getStringExtra("item_size");
				String TCOLOR = data.getStringExtra("item_color");
				String TCOLORNO = data.getStringExtra("item_colorno");
				String TCOUNTLIST = data.getStringExtra("item_countlist");

				String[] InListC = TCOUNTLIST.split("，");
				String[] Asize = TSIZE.split(",");
				String[] Acolor = TCOLOR.split("，");
				String[] Acolorno = TCOLORNO.split("，");
				int intColorL = Acolorno.length;
				int intSizeL = Asize.length;
				int[][] aList = new int[intColorL][intSizeL];
				int isSame = 1;// 1->相同，0->不同
				// Rows come from Acolorno and columns from Asize, so the count list needs at least
				// that many rows, each with at least that many values, or the split arrays are
				// indexed past their end.
				for (int xx = 0; xx < Acolorno.length; xx++) {
					String Inlist[] = InListC[xx].split(",");
					for (int xy = 0; xy < Asize.length; xy++) {
						aList[xx][xy] = Utilis.toInt(Inlist[xy]);
						if (Oinlist[xx][xy] != aList[xx][xy])
							isSame = 0;
					}
				}

				// A new form returned with a zero total counts as cancelled and nothing is
				// written.
				if (isNew == 1 && total == 0)// 新建取消
				{

				} else {
					SQLiteDatabase db;
					db = Utilis.getDB(this);

					// A new form with a nonzero total receives today's date and a number from
					// Utilis.getNFormno before any row is written.
					if (isNew == 1 && total != 0) {
						msFdate = DateUtil.getCurrentDateDb();
						msFno = Utilis.getNFormno(this, "1");
					}

					// Existing rows of this form and goods are deleted first, so the insert loop
					// below writes the grid again instead of adding duplicates.
					if (isNew == 0)// 內容不同則清除項目後重建
					{
						db.execSQL("delete from qitems where FORMNO=? and GOODSNO=?",
								new Object[] { msFno, iData.GoodsNo });
					}

					int Atot = 0;
					double Asum = 0;
					// iData is reloaded from qdetail for its batch and goods; when no row matches,
					// no item rows are inserted but the head row below is still written.
					Cursor cs = db.rawQuery("select * from qdetail where BATCH=? and GOODSNO=?",
							new String[] { iData.batch, iData.GoodsNo });

					if (cs.getCount() > 0) {
						cs.moveToFirst();
						iData = DBUtil.CItem.parseData(cs, false);

						if (total != 0)// 不是新建取消
						{
							// One qitems row per color and size pair, zero quantities included; 2
							// colors by 3 sizes give 6 rows.
							for (int ji = 0; ji < Acolorno.length; ji++) {
								for (int jk = 0; jk < Asize.length; jk++) {
									ContentValues value = new ContentValues();
									value.put("TR", "10");
									value.put("ID", "10");
									value.put("QKIND", "10");
									value.put("HANDNO", iData.batch);
									value.put("GOODSNO", iData.GoodsNo);
									value.put("SOURCENO", iData.sourceNo);
									// Composite key of goods, color number and size joined by
									// hyphens, for example goods "A1", color "01", size "M" give
									// "A1-01-M".
									value.put("GOODSNOS", iData.GoodsNo + "-" + Acolorno[ji] + "-" + Asize[jk]);

									int gtype = iData.nGoodsType;
									// Stores the type name when the id is known, otherwise the
									// numeric type as text.
									int index = mTypeIdList.indexOf(gtype);
									if (index >= 0)
										value.put("GOODSTYPE", mTypeList.get(index));
									else
										value.put("GOODSTYPE", String.valueOf(iData.nGoodsType));

									value.put("GOODSNAME", iData.goodsname);
									value.put("COLORS", TCOLOR);
									value.put("SIZES", TSIZE);
									value.put("COLOR", Acolorno[ji]);
									value.put("SIZE", Asize[jk]);
									value.put("UNIT1", Acolor[ji]);
									value.put("UNIT2", TCOLORNO);
									value.put("UNIT10", aList[ji][jk]);
									value.put("UNIT20", 0);
									value.put("UNIT30", 0);
									value.put("UNIT40", 0);
									value.put("SUPPLY", iData.supply);
									value.put("USER", iData.supply);
									value.put("BATCH", iData.batch);
									value.put("FORMNO", msFno);
									value.put("RATE", iData.dBillRate);
									value.put("P0", iData.dP0);
									value.put("P1", iData.dP1);
									value.put("P2", iData.dP2);
									value.put("P3", iData.dP3);
									value.put("P4", iData.dP4);
									value.put("P5", iData.dP5);
									value.put("PIC", iData.pic1);

									value.put("SEASON", iData.nSeason);

									int gcountry = iData.nCountry;
									int cindex = mCountryIdList.indexOf(gcountry);
									if (cindex >= 0)
										value.put("COUNTRY", mCountryList.get(cindex));
									else
										value.put("COUNTRY", iData.country);

									value.put("EMPID", iData.nUnit1);
									value.put("YEAR", iData.nUnit2);
									// Characters 2 through 11 of the DateUtil system-time string.
									value.put("CREATEDATETIME", DateUtil.getSystemTime().substring(2, 12));
									value.put("FORMDATE", msFdate);
									value.put("DISCOUNT", 100.0);
									value.put("UNITPRICE", iData.dP0);
									value.put("TRADETYPE", "0");
									// Cost, subtotal and rate price are all list price P0 times
									// quantity at a 100 percent discount; P0 120 and quantity 3
									// give 360.
									value.put("ACOST", iData.dP0 * aList[ji][jk]);
									value.put("SUBPRICE", iData.dP0 * aList[ji][jk]);
									value.put("RATEPRICE", iData.dP0 * aList[ji][jk]);
									value.put("ISCONFIRM", "N");
									value.put("ISCHECK", "N");

									String startDepn = Utilis.getIni(this, "SYS", "DEPT", 1);
									value.put("DEPTNO", startDepn);
									db.insert("qitems", null, value);
								}
							}
						}
					}
					cs.close();

					// Totals cover every QKIND '10' item of the form, not just this goods, so the
					// head row reflects the whole form.
					Cursor cs1 = db.rawQuery("select sum(UNIT10),sum(SUBPRICE) from qitems where FORMNO=? and QKIND='10'",
							new String[] { msFno });

					if (cs1.getCount() > 0) {
						cs1.moveToFirst();
						Atot = cs1.getInt(0);
						Asum = cs1.getDouble(1);
					}
					cs1.close();
					ContentValues value = new ContentValues();
					value.put("TR", "10");
					value.put("ID", "10");
					value.put("QKIND", "10");
					// The form total prefixed with a plus sign, for example "+12".
					value.put("HANDNO", "+" + Atot);
					value.put("USER", iData.supply);
					value.put("FORMNO", msFno);
					value.put("CREATEDATETIME", DateUtil.getSystemTime().substring(2, 12));
					value.put("FORMDATE", msFdate);
					value.put("TRADETYPE", "0");
					value.put("EMPID", iData.nUnit1);
					value.put("EMPNAME", iData.batch);
					value.put("BILLRATE", iData.dBillRate);
					value.put("USER", iData.supply);
					value.put("DEPTNO", Utilis.getIni(this, "SYS", "DEPT", 1));
					value.put("ATOT", Atot);
					value.put("ASUM", Asum);
					value.put("BSUM", Asum);
					value.put("CASH", 0);
					value.put("CARD", 0);
					value.put("ORDCASH", 0);
					value.put("ORDCARD", 0);
					value.put("DISMONEY", 0);
					value.put("TURESUM", Asum);
					value.put("COSTS", Asum);
					value.put("ISCONFIRM", "N");
					value.put("ISCHECK", "N");
					// A new form inserts its head row; otherwise the existing row with this form
					// number and QKIND '10' is updated.
					if (isNew == 1)
						db.insert("qhead", null, value);
					else {
						String[] args = { msFno, "10" };
						db.update("qhead", value, "FORMNO=? and QKIND=?", args);
					}
					db.close();
					Display(positions);
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration state checked by the item-edit menu choice.
		isPass = AppUtil.isRegSucceed(this, 1);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Wwidth = dm.widthPixels;
		Wheight = dm.heightPixels;
		setContentView(R.layout.gallerys);

		mGallery01 = (Gallery) findViewById(R.id.myGallery1);
		mImage = (ImageView) findViewById(R.id.imageView105);
		mImgBtnSearch = (ImageButton) findViewById(R.id.imageButton15);
		mImgBtnRobk = (ImageButton) findViewById(R.id.imageButton16);
		mEdSearch = (EditText) findViewById(R.id.edSearch);
		// 依相關螢幕尺寸自動調整大小
		if (Wwidth <= 480 && Wheight <= 800) {
			mImage.getLayoutParams().width = 270;
			mImage.getLayoutParams().height = 350;
			mGallery01.getLayoutParams().height = 120;
		} else if (Wwidth <= 600 && Wheight <= 1000) {
			mImage.getLayoutParams().width = 330;
			mImage.getLayoutParams().height = 450;
			mGallery01.getLayoutParams().height = 120;
			tabless = 8;
		} else if (Wwidth <= 576 && Wheight <= 1024) {
			mImage.getLayoutParams().width = 400;
			mImage.getLayoutParams().height = 500;
			mGallery01.getLayoutParams().height = 120;
			tabless = 8;
		} else if (Wwidth <= 600 && Wheight <= 1018) {
			mImage.getLayoutParams().width = 400;
			mImage.getLayoutParams().height = 500;
			mGallery01.getLayoutParams().height = 120;
			tabless = 8;
		} else if (Wwidth <= 800 && Wheight <= 1000) {
			mImage.getLayoutParams().width = 500;
			mImage.getLayoutParams().height = 500;
			mGallery01.getLayoutParams().height = 120;
			tableHeight = 24;
			tabless = 10;
		} else if (Wwidth <= 800 && Wheight <= 1280) {
			mImage.getLayoutParams().width = 500;
			mImage.getLayoutParams().height = 600;
			mGallery01.getLayoutParams().height = 120;
			tableHeight = 38;
			tabless = 8;
		} else if (Wwidth <= 900 && Wheight <= 1600) {
			mImage.getLayoutParams().width = 500;
			mImage.getLayoutParams().height = 700;
			mGallery01.getLayoutParams().height = 250;
			tableHeight = 30;
			tabless = 10;
		} else if (Wwidth <= 1200 && Wheight <= 1920) {
			mImage.getLayoutParams().width = 550;
			mImage.getLayoutParams().height = 800;
			mGallery01.getLayoutParams().height = 250;
			tableHeight = 60;
			tabless = 6;
		} else if (Wwidth <= 1440 && Wheight <= 2560) {
			mImage.getLayoutParams().width = 800;
			mImage.getLayoutParams().height = 1200;
			mGallery01.getLayoutParams().height = 250;
			tableHeight = 100;
			tabless = 10;
		} else {
			mImage.getLayoutParams().width = 550;
			mImage.getLayoutParams().height = 800;
			mGallery01.getLayoutParams().height = 250;
			tableHeight = 50;
			tabless = 10;
		}
		mTextView01 = (TextView) findViewById(R.id.textViewg1);
		mTextView02 = (TextView) findViewById(R.id.textViewg2);
		mTextView03 = (TextView) findViewById(R.id.textViewg3);
		mTextView04 = (TextView) findViewById(R.id.textViewg4);
		mTextView05 = (TextView) findViewById(R.id.textViewg5);
		mTextView06 = (TextView) findViewById(R.id.textViewg6);
		mTextView07 = (TextView) findViewById(R.id.textViewg7);
		mTextView08 = (TextView) findViewById(R.id.textViewg8);
		mTextView09 = (TextView) findViewById(R.id.textViewg9);
		mTextView10 = (TextView) findViewById(R.id.textViewg10);
		mTextView11 = (TextView) findViewById(R.id.textViewg11);
		// Any nonzero PSWD hides the P1/P0 price field.
		if (PSWD != 0)
			mTextView08.setVisibility(View.INVISIBLE);
		lTableView = (LinearLayout) findViewById(R.id.tableview);
		lTableView.setVisibility(View.VISIBLE);
		mLayoutRoot = (LinearLayout) findViewById(R.id.root);

		String[] arrayW = null;
		int locates = 0;
		// Expects at least three comma-separated fields: batch or search text, start index and
		// mode, for example "B01,3,0".
		arrayW = this.getIntent().getExtras().getString("GalleryChild").split(",");
		batch = arrayW[0];
		locates = Utilis.valuesInt((arrayW[1]));
		nState = Utilis.valuesInt((arrayW[2]));
		if (!Utilis.getIni(this, "SYS", "DEPT", 1).equalsIgnoreCase(
				Utilis.getIni(this, "SYS", "DEPT", 6)))
			nPart = 1;// 1->coldepn,0->dept=dept6
		getTypeData(this);// 取得分類arraylist
		getCountryData(this);// 取得產地arraylist
		SQLiteDatabase db = Utilis.getDB(this);

		StringBuffer mySqlBuf = new StringBuffer();
		// Departments other than the INI department; the arrays get one extra slot so index 0 can
		// hold the INI department itself.
		Cursor cs = db
				.rawQuery("select CUSTNO,CUSTNAME from qcust where TR='20' and  CUSTNO <>?"
						+ " order by CUSTNO", new String[] { Utilis.getIni(this, "SYS", "DEPT", 6) });
		if (cs.getCount() > 0) {
			deptN = cs.getCount() + 1;
			DepNo = new String[deptN];
			DepNa = new String[deptN];
			cs.moveToFirst();
			for (int k = 0; k < cs.getCount(); k++) {
				DepNo[k + 1] = cs.getString(0);
				DepNa[k + 1] = cs.getString(1);
				cs.moveToNext();
			}
		} else {
			deptN = 1;
			DepNo = new String[1];
			DepNa = new String[1];
		}
		DepNo[0] = Utilis.getIni(this, "SYS", "DEPT", 6);
		DepNa[0] = Utilis.getIni(this, "SYS", "DEPT", 7);
		cs.close();
		// Detail mode loads the rows of exactly this batch, while stock mode treats the text as a
		// GOODSNO substring; both list the newest MID first.
		if (nState == 0) {
			mySqlBuf.append("select MID,PIC,GOODSNO,BATCH from qdetail");
			mySqlBuf.append(" where BATCH=?");
			mySqlBuf.append(" order by MID desc");
			Cursor cs1 = db.rawQuery(mySqlBuf.toString(), new String[] { batch });
			if (cs1.getCount() > 0) {
				updateListView(cs1);
				// A start index beyond the loaded rows falls back to the first entry.
				if (locates < cs1.getCount())
					positions = locates;
				else
					positions = 0;
				Display(positions);

				// Warns when the query returns 300 or more rows.
				if (cs1.getCount() >= 300)
					Toast.makeText(this, "超過300筆的部分無法顯示!請下次縮小範圍!", Toast.LENGTH_SHORT).show();
			} else {
				// With no matching rows the screen closes at once.
				db.close();
				finish();
			}
			cs1.close();
		} else {
			mySqlBuf.append("select MID,PIC,GOODSNO,BATCH from qdetail");
			mySqlBuf.append(" where GOODSNO like ?");
			mySqlBuf.append(" order by MID desc");
			Cursor cs1 = db.rawQuery(mySqlBuf.toString(), new String[] { "%" + batch + "%" });
			if (cs1.getCount() > 0) {
				updateListView(cs1);
				if (locates < cs1.getCount())
					positions = locates;
				else
					positions = 0;
				DisplayPart0(positions);

				if (cs1.getCount() >= 300)
					Toast.makeText(this, "超過300筆的部分無法顯示!請下次縮小範圍!", Toast.LENGTH_SHORT)
							.show();
			} else {
				db.close();
				finish();
			}
			cs1.close();
		}
		db.close();
		cs.close();

		mGallery01
				.setOnItemClickListener(new Gallery.OnItemClickListener() {
					// Selecting a thumbnail redisplays it; in stock mode it also launches the
					// analysis screen, then the index is stored as the current position.
					public void onItemClick(AdapterView<?> parent, View v, int position, long ids) {
						if (nState == 0) {
							Display(position);
						} else {
							Display(position);
							DisplayPart0(position);
						}
						positions = position;
					}
				});
		mImgBtnSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Search text is uppercased with the English locale so matching does not depend on
				// the device language.
				if (mEdSearch != null && mEdSearch.length() > 0) {
					Locale locale = Locale.ENGLISH;
					aInput = mEdSearch.getText().toString().toUpperCase(locale);
					searched(aInput);
				}
			}
		});
		// 如果 EditText 事件發生,并且键入 ENTER, 进行搜索
		mEdSearch.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter on key-down with non-empty text runs the search and consumes the event;
				// all other keys are passed on.
				if (event.getAction() == KeyEvent.ACTION_DOWN
						&& keyCode == KeyEvent.KEYCODE_ENTER
						&& mEdSearch.getText().toString().length() > 0) {
					if (mEdSearch != null && mEdSearch.length() > 0) {
						Locale locale = Locale.ENGLISH;
						aInput = mEdSearch.getText().toString().toUpperCase(locale);
						searched(aInput);
						return true;
					}
				} else
					return false;

				return false;
			}
		});
		mImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The menu depends on the mode at tap time, and the chosen index acts on the entry
				// at positions.
				if (nState == 0) {
					menu_X = menu_Z;
				} else {
					menu_X = menu_Y;
				}
				Utilis.runVibrate(GalleryView.this);

				DialogUtilis.showDialog(GalleryView.this, "請選擇以下功能", -1, menu_X, new IDialog() {
					public void onDialogFinish(int pos, String choice) {
						switch (pos) {
						case 0:
							// Opens the QHis history screen for the current goods with kind 10 and
							// mode 1.
							mGoods = GoodsNo[positions];
							Intent intent = new Intent();
							intent.putExtra("QHis_kind", 10);
							intent.putExtra("QHis_mode", 1);
							intent.putExtra("QHis_User", "");
							intent.putExtra("QHis_Goods", mGoods);
							intent.setClass(GalleryView.this, QHis.class);
							startActivity(intent);
							break;
						case 1:
							// Loads the qdetail row by MID and passes its size, color and INLIST
							// grid with unit price and a 100 discount to the income screen, which
							// is started without waiting for a result; stock mode only shows a
							// toast.
							if (nState == 0) {
								SQLiteDatabase db = Utilis.getDB(GalleryView.this);
								Cursor cs = db.rawQuery("select * from qdetail where MID=?",
										new String[] { Amid[positions] });
								if (cs.getCount() > 0) {
									cs.moveToFirst();
									Intent intent1 = new Intent();
									intent1.putExtra("mid", Utilis.toInt(Amid[positions]));
									intent1.putExtra("batch",
											cs.getString(cs.getColumnIndex("GOODSNO")));
									intent1.putExtra("item_mode", 3);
									intent1.putExtra("cong", 0);
									intent1.putExtra("unit", cs.getInt(cs.getColumnIndex("UNIT")));
									intent1.putExtra("size", cs.getString(cs.getColumnIndex("SIZE")));
									intent1.putExtra("colorno",cs.getString(cs.getColumnIndex("COLORNO")));
									intent1.putExtra("color", cs.getString(cs.getColumnIndex("COLOR")));
									intent1.putExtra("countlist",cs.getString(cs.getColumnIndex("INLIST")));
									intent1.putExtra("mkind", "10");
									intent1.putExtra("unitprice", cs.getDouble(cs.getColumnIndex("P0")));
									intent1.putExtra("discount", 100.00);

									if (isOnkey == 1)
										intent1.setClass(GalleryView.this, AIncomePc.class);
									else
										intent1.setClass(GalleryView.this, AIncome.class);
									startActivity(intent1);
								}
								db.close();
								cs.close();
							} else
								Toast.makeText(GalleryView.this,
										"庫存分析不可以補印條碼,請切換回產品資訊!!", Toast.LENGTH_SHORT).show();
							break;
						// Switches between detail and stock-analysis mode, the same toggle as
						// mImgBtnRobk.
						case 2:
							if (nState == 0) {
								nState = 1;
								DisplayPart0(positions);
							} else {
								nState = 0;
								Display(positions);
							}
							break;

						case 3:
							// Registration states 3, 4 and 6 or above show a cancelable spinner
							// message instead of the editor.
							if (isPass >= 6 || isPass == 3 || isPass == 4) {
								ProgressDialog mProgress = null;
								mProgress = new ProgressDialog(GalleryView.this);
								mProgress.setCancelable(true);
								mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
								mProgress
										.setMessage("請檢查您的有效合約使用日期,如有疑問,請連繫Example:0900000000客服");
								mProgress.show();
							} else {
								// Edits open only in detail mode with PSWD other than 1, and the
								// result redisplays the entry through RESULT_AITEM.
								if (nState == 0 && PSWD != 1) {
									Utilis.runVibrate(GalleryView.this);
									Intent intent2 = new Intent();
									intent2.setClass(GalleryView.this, AItem.class);
									intent2.putExtra("item_mode", 1);
									intent2.putExtra("item_mid",Utilis.toInt(Amid[positions]));
									intent2.putExtra("item_from", 1);
									startActivityForResult(intent2, RESULT_AITEM);

								}
							}
							break;
						case 4:
							// Opens MakeTransDetail for the entry's batch, passing the goods
							// number as make_user.
							if (nState == 0) {
								Intent intent3 = new Intent();
								intent3.setClass(GalleryView.this, MakeTransDetail.class);
								intent3.putExtra("make_batch", Abatch[positions]);
								intent3.putExtra("make_mode", 0);
								intent3.putExtra("make_kind", 0);
								intent3.putExtra("make_01", 1);
								intent3.putExtra("make_user", GoodsNo[positions]);
								startActivity(intent3);
							}
							break;

						// Price adjustment works on the goods at positions, which chgItems reads
						// through mGoods.
						case 5:
							mGoods = GoodsNo[positions];
							chgItems();
							break;
						case 6:
							// Passes the same "text,index,mode" comma format that onCreate parses,
							// here with index and mode 0.
							if (nState == 0) {
								Bundle bundle1 = new Bundle();
								Intent intent5 = new Intent();
								bundle1 = new Bundle();
								bundle1.putString("GalleryChild", GoodsNo[positions] + ","
										+ 0 + "," + 0);
								intent5.setClass(GalleryView.this, GalleryViewWeb.class);
								intent5.putExtras(bundle1);
								startActivity(intent5);
							}
							break;
						case 7:
							if (nState == 0) {
								Bundle bundle3 = new Bundle();
								Intent intent7 = new Intent();
								bundle3 = new Bundle();
								bundle3.putString("MkqrList", GoodsNo[positions] + ","
										+ 0 + "," + 0);
								intent7.setClass(GalleryView.this, MkqrList.class);
								intent7.putExtras(bundle3);
								startActivity(intent7);
							}
							break;
						// Opens GalleryViewO filtered by a GOODSNO clause built from the goods
						// number, with QKIND 30 or 31 chosen by nPart; its return triggers the
						// DBCloud call in onActivityResult.
						case 8:
							Intent intenti = new Intent();
							intenti.putExtra("GalleryUser", "");
							intenti.putExtra("GalleryGoods", GoodsNo[positions]);
							intenti.putExtra("GalleryDept",
									Utilis.getIni(GalleryView.this,
											"SYS",
											"DEPT", 1));
							intenti.putExtra("GalleryASK", " and GOODSNO='"
									+ GoodsNo[positions] + "' ");
							intenti.putExtra("FormNo", "");
							if (nPart == 0)
								intenti.putExtra("GalleryQKIND", "30");
							else
								intenti.putExtra("GalleryQKIND", "31");
							intenti.putExtra("GalleryMode", 1);
							intenti.setClass(GalleryView.this, GalleryViewO.class);
							startActivityForResult(intenti, RESULT_GALLERYO);
							break;
						// Copies the newest qdetail row of this goods into batch 'ZZZ' only when
						// no 'ZZZ' row exists for it yet, so repeated taps add at most one copy.
						case 9:// 快速編圖
							SQLiteDatabase dbs = Utilis.getDB(GalleryView.this);
							Cursor css = dbs.rawQuery("select GOODSNO from qdetail where BATCH='ZZZ' and GOODSNO=? order by MID DESC LIMIT 1", new String[] { GoodsNo[positions] });
							if (css.getCount() == 0) {
								Cursor cs1 = dbs.rawQuery("select MID from qdetail where GOODSNO=? order by MID DESC LIMIT 1", new String[] { GoodsNo[positions] });
								if (cs1.getCount() > 0) {
									cs1.moveToFirst();
									ItemData newData = DBUtil.CItem.getData(GalleryView.this, cs1.getInt(0), true);
									ContentValues values = new ContentValues();
									values.put("SUPPLY", newData.supply);
									values.put("SOURCENO", newData.sourceNo);
									values.put("GOODSNO", newData.GoodsNo);
									values.put("GOODSTYPE", newData.nGoodsType);
									values.put("GOODSNAME", newData.goodsname);
									values.put("UNIT1", newData.nUnit1);
									values.put("UNIT2", newData.nUnit2);
									values.put("BILL", newData.dBill);
									values.put("BILLRATE", newData.dBillRate);
									values.put("ADDCOST", newData.dAddCost);
									values.put("COUNTRY", newData.nCountry);
									values.put("BATCH", "ZZZ");
									values.put("P0", newData.dP0);
									values.put("P1", newData.dP1);
									values.put("P2", newData.dP2);
									values.put("P3", newData.dP3);
									values.put("P4", newData.dP4);
									values.put("P5", newData.dP5);
									values.put("CREATEDATETIME", DateUtil.getCurrentDateDb());
									values.put("PS", newData.mPS);
									values.put("SEASON", newData.nSeason);
									values.put("STATE", newData.nState);
									values.put("UNIT", newData.nUnit);
									values.put("PIC", newData.pic1);
									values.put("PICTURE", newData.pic2);
									values.put("QUALITY_ID", newData.nQualityID);
									values.put("WASH_ID", newData.nWashID);
									values.put("IMPO", newData.nTotalCount);
									values.put("ACCOUNT", newData.nAccountId);
									values.put("COLOR", newData.mColors);
									values.put("COLORNO", newData.mColorsNo);
									values.put("SIZE", newData.mSizes);
									values.put("INLIST", newData.mCountList);
									dbs.insert("qdetail", null, values);
								}
								cs1.close();
							}
							css.close();
							dbs.close();
							break;
						}
					}
				});

			}
		});
		// Toggles the mode and redisplays the current position in the new mode.
		mImgBtnRobk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (nState == 0) {
					nState = 1;
					DisplayPart0(positions);
				} else {
					nState = 0;
					Display(positions);
				}
			}
		});

	}

	/**
	 * Returns one path per loaded record, keeping PIC when its extension is an image type and
	 * using the placeholder png otherwise.
	 */
	private List<String> ChkPic() {
		List<String> it = new ArrayList<String>();
		for (int i = 0; i < records; i++) {
			if (getImageFile(Apicstr[i])) {
				it.add(Apicstr[i]);
			} else {
				it.add(filepath + "/0900000000.png");
			}
		}
		return it;
	}

	/**
	 * Checks the extension only, case-insensitively, and never looks at the file itself; "a/b.JPG"
	 * yields "jpg" and passes, and a name without a dot is compared as a whole.
	 */
	private boolean getImageFile(String fName) {
		boolean re;
		Locale locale = Locale.ENGLISH;
		// 取得副檔名
		String end = fName.substring(fName.lastIndexOf(".") + 1, fName.length())
				.toLowerCase(locale);

		if (end.equals("jpg") || end.equals("gif") || end.equals("png")
				|| end.equals("jpeg") || end.equals("bmp")) {
			re = true;
		} else {
			re = false;
		}

		return re;
	}
	/**
	 * Hides the keyboard, queries through DBUtil.GVSQL with the aInput field and the current mode,
	 * then reloads the gallery and shows the first result; with no match only a toast appears and
	 * the current list stays.
	 */
	private void searched(String mEdS) {
		InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		m.hideSoftInputFromWindow(mEdSearch.getWindowToken(), 0);
		if (mEdS.substring(0, 1).equalsIgnoreCase("*")) {
			mEdS.substring(1);
		}
		SQLiteDatabase db = Utilis.getDB(this);
		Cursor cs = DBUtil.GVSQL(this, db, aInput, 0, 1,nState);
		if (cs.getCount() <= 0) {
			Toast.makeText(this, "查無此商品!", Toast.LENGTH_SHORT).show();
		} else {
			positions = 0;
			if (nState == 0) {
				updateListView(cs);
				Display(0);
			} else {
				updateListView(cs);
				DisplayPart0(0);
			}
		}
		cs.close();
		db.close();
	}

	// 更新圖片清單
	private void updateListView(Cursor cs) {
		int record = 0;
		if (cs.getCount() >  0) {
			Amid   = new String[cs.getCount()];
			Apicstr = new String[cs.getCount()];
			GoodsNo = new String[cs.getCount()];
			Abatch  = new String[cs.getCount()];
			while (cs.moveToNext()) {
				// Cursors without a MID column in stock mode store BATCH in Amid instead.
				if (nState == 0 || cs.getColumnIndex("MID") >= 0) Amid[record] = cs.getString(cs.getColumnIndex("MID"));
				else Amid[record] = cs.getString(cs.getColumnIndex("BATCH"));
				Apicstr[record] = cs.getString(cs.getColumnIndex("PIC"));
				GoodsNo[record] = cs.getString(cs.getColumnIndex("GOODSNO"));
				Abatch[record]  = cs.getString(cs.getColumnIndex("BATCH"));
				record++;
			}
		}
		records = record;

		// An empty result closes the screen; otherwise the gallery gets a new adapter over the
		// checked picture paths.
		if (record > 0)
			mGallery01.setAdapter(new ImageAdapter(this, ChkPic()));
		else {
			finish();
		}
	}

	// 產地名稱清單
	public void getCountryData(Context context) {
		if (mCountryIdList != null)
			mCountryIdList.clear();

		if (mCountryList != null)
			mCountryList.clear();
		String sql;
		SQLiteDatabase db = Utilis.getDB(context);
		sql = "select NAME,_ID from qc_country order by _ID";
		Cursor cursor = db.rawQuery(sql, null);

		if (cursor != null) {
			try {

				if (cursor.getCount() > 0) {
					cursor.moveToFirst();

					for (int i = 0; i < cursor.getCount(); i++) {
						int id = cursor.getInt(cursor.getColumnIndex("_ID"));
						String name = cursor.getString(cursor.getColumnIndex("NAME"));
						mCountryIdList.add(id);
						mCountryList.add(name);
						cursor.moveToNext();
					}
				}
			} catch (Exception e) {
			} finally {
				cursor.close();
			}
		}
		db.close();
	}

	// 類別名稱清單
	public void getTypeData(Context context) {
		if (mTypeList != null)
			mTypeList.clear();

		if (mTypeIdList != null)
			mTypeIdList.clear();

		String sql;
		SQLiteDatabase db = Utilis.getDB(context);
		sql = "select GOODTYPE,_ID from qc_type order by _ID";
		Cursor cursor = db.rawQuery(sql, null);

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
			} catch (Exception e) {
			} finally {
				cursor.close();
			}
		}
		db.close();
	}

	/**
	 * Fills the text views from the qdetail rows matching the goods and batch at positionid,
	 * parses each row's quantity grid into Otot, shows the scaled picture with its reflection and
	 * rebuilds the table; positionid must be below records.
	 */
	private void Display(int positionid) {
		// A fixed 30 by 30 grid; a row with more colors or sizes throws inside the try below,
		// which is caught and printed.
		Otot   = new int[30][30];
		for (int i = 0; i < 30; i++) {
			for (int j = 0; j < 30; j++) {
				Otot[i][j] = 0;
			}
		}
		SQLiteDatabase db = Utilis.getDB(this);
		String[] adfs = null;
		int position = positionid;
		StringBuffer mySqlBuf = new StringBuffer();
		mGoods = GoodsNo[position];
		mySqlBuf.append("select GOODSNO,GOODSNAME,GOODSTYPE,COUNTRY,")
				.append("BATCH,SUPPLY,SOURCENO,P0,P1,P2,P3,P4,P5,COLORNO,COLOR,SIZE,INLIST,PS")
				.append(" from qdetail where GOODSNO=? and BATCH=?");
		Cursor cs = db.rawQuery(mySqlBuf.toString(), new String[] { mGoods, Abatch[position] });

		if (cs.getCount() > 0) {
			cs.moveToFirst();
			for (int g = 0; g < cs.getCount(); g++) {
				// Header fields come from the first matching row only, while the grid and the
				// color and size strings are overwritten by each row, so the last row feeds
				// makeTable.
				if (cs.isFirst()) {
					mTextView01.setText(cs.getString(cs.getColumnIndex("GOODSNO")));
					mTextView02.setText(cs.getString(cs.getColumnIndex("GOODSNAME")));
					int gtype = cs.getInt(cs.getColumnIndex("GOODSTYPE"));
					// Type and country ids are shown as names when known, otherwise the raw column
					// text appears.
					int index = mTypeIdList.indexOf(gtype);
					if (index >= 0)
						mTextView03.setText(mTypeList.get(index));
					else
						mTextView03.setText(cs.getString(cs.getColumnIndex("GOODSTYPE")));

					int gcountry = cs.getInt(cs.getColumnIndex("COUNTRY"));
					int cindex = mCountryIdList.indexOf(gcountry);
					if (cindex >= 0)
						mTextView04.setText(mCountryList.get(cindex));
					else
						mTextView04.setText(cs.getString(cs.getColumnIndex("COUNTRY")));
					mTextView05.setText(cs.getString(cs.getColumnIndex("BATCH")));
					mTextView06.setText(cs.getString(cs.getColumnIndex("SUPPLY")));
					mTextView07.setText(cs.getString(cs.getColumnIndex("SOURCENO")));
					mTextView08.setText(cs.getString(cs.getColumnIndex("P1")) + cs.getString(cs.getColumnIndex("P0")));
					mTextView09.setText(cs.getString(cs.getColumnIndex("P2")) + cs.getString(cs.getColumnIndex("P3")));
					mTextView10.setText(cs.getString(cs.getColumnIndex("P4")) + cs.getString(cs.getColumnIndex("P5")));
					mTextView11.setText(cs.getString(cs.getColumnIndex("PS")));
				}

				mSplitColor = cs.getString(cs.getColumnIndex("COLOR"));
				mSplitColorNo = cs.getString(cs.getColumnIndex("COLORNO"));
				// Colors are separated by fullwidth commas and sizes by ASCII commas, the same
				// split rules as the returned grid in onActivityResult.
				adfs = mSplitColorNo.split("，");
				mSplitSizes = cs.getString(cs.getColumnIndex("SIZE"));
				String SizADF[] = mSplitSizes.split(",");
				mCountList = cs.getString(cs.getColumnIndex("INLIST"));

				try {
					for (int nRow = 0; nRow < adfs.length; nRow++) {
						numberLevel1 = mCountList.split("，");
						for (int i = 0; i < SizADF.length; i++) {
							numberLevel2 = numberLevel1[nRow].split(",");
							Otot[nRow][i] = Utilis.toInt(numberLevel2[i]);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				cs.moveToNext();
			}

			// Decodes the picture within a 200 by 200 limit; when it loads, the reflected copy
			// fades in and slides into place over one second.
			Bitmap bm = Utilis.getLimitBitmap(Apicstr[position], 200, 200);
			if (bm != null) {
				reflactionBitmap = createReflectionBitmap(bm);
				mImage.setImageBitmap(reflactionBitmap);
				AnimationSet set = new AnimationSet(true);
				Animation animation = new AlphaAnimation(0.0f, 1.0f);
				set.addAnimation(animation);
				animation = new TranslateAnimation(30, 0, 10, 0.0f);
				set.addAnimation(animation);
				set.setDuration(1000);
				mImage.startAnimation(set);
			}
			makeTable(mGoods, mSplitColorNo.toString(), mSplitColor.toString(),mSplitSizes.toString());
		}
		cs.close();
		db.close();
	}

	/**
	 * Records the goods at positionid and opens GalleryViewS with the batch in a
	 * semicolon-separated "batch;1;1" extra, unlike the comma format parsed here.
	 */
	private void DisplayPart0(int positionid) {
		int position = positionid;
		mGoods = GoodsNo[position];
		Bundle bundle1 = new Bundle();
		Intent intent5 = new Intent();
		bundle1 = new Bundle();
		bundle1.putString("GalleryChild", batch + ";" + 1 + ";" + 1);
		intent5.setClass(GalleryView.this, GalleryViewS.class);

		intent5.putExtras(bundle1);
		startActivity(intent5);
	}

	/**
	 * Copies the set into an int array in the set's iteration order.
	 */
	public int[] toInt(Set<Integer> set) {
		int[] result = new int[set.size()];
		int i = 0;
		for (Integer val : set) {
			result[i++] = val;
		}
		return result;
	}

	/**
	 * Rebuilds the stock table only when sizes, color numbers and color names are all non-empty;
	 * otherwise the previous table stays on screen.
	 */
	private void makeTable(String kGoods, String kSplitColorNo,
			String kSplitColor, String kSplitSizes) {
		if (kSplitSizes != null && kSplitSizes.length() > 0) {
			if (kSplitColorNo != null && kSplitColorNo.length() > 0) {
				if (kSplitColor != null && kSplitColor.length() > 0) {

					mArrayColorNumber.clear();
					mArrayColorNumber.removeAll(mArrayColorNumber);
					mArrayColorName.clear();
					mArrayColorName.removeAll(mArrayColorName);
					String[] anumber = kSplitColorNo.split("，");
					String[] anames = kSplitColor.split("，");
					String[] asizes = kSplitSizes.split(",");

					// 顏色編號
					for (int i = 0; i < anumber.length; i++) {
						mArrayColorNumber.add(anumber[i]);
					}
					// 顏色名稱
					for (int i = 0; i < anames.length; i++) {
						mArrayColorName.add(anames[i]);
					}

					mLayoutRoot.removeAllViews();
					mSizeLink.clear();
					mCountRow.clear();
					mCountCell.clear();

					// 第一欄
					mSizeLink.add("代碼");
					mSizeLink.add("顏色");
					// 第二欄
					int tRows = (anumber.length+1)*3;
					int tCols = (asizes.length+1)*6;
					
					int[][] ttot   = new int[tRows][tCols];
					
					for (int c = 0; c < (asizes.length+1)*6; c++) {
						for (int j = 0; j < (anumber.length+1)*3; j++) {
							ttot[j][c] = 0;
						}
					}
					
					for (int c = 0; c < asizes.length; c++) {
						// nPart only changes the label of the first of each size's three columns.
						if (nPart == 0)
							mSizeLink.add(asizes[c] + "進(訂)");
						else
							mSizeLink.add(asizes[c] + "進(出)");
						mSizeLink.add(asizes[c] + "銷(訂)");
						mSizeLink.add(asizes[c] + "實(存)");
					}
					
					// 第一列
					for (int r = 0; r <= mArrayColorName.size(); r++) {
						mCountRow.put(r, r * 200);
						// 內容
						for (int k = 0; k < mSizeLink.size(); k++) {
							if (r == 0) {
								mCountCell.put(k, mSizeLink.get(k));
							} else {
								// Column 0 of a color row gets its number and every other column
								// its name; the counts below overwrite columns from 2 on.
								if (k == 0) {
									mCountCell.put(r * 200 + k,
											mArrayColorNumber.get(r - 1));
								} else {
									mCountCell.put(r * 200 + k,
											mArrayColorName.get(r - 1));
								}
							}
						}
					}

					// Replaces mCountList with the count text from PosUtilis.getQMtrioArray: rows
					// separated by fullwidth commas, values by ASCII commas.
					mCountList = PosUtilis.getQMtrioArray(GalleryView.this, kGoods,
							kSplitColorNo, kSplitColor, kSplitSizes,mDept, mCountList, nPart, 0);
					// 全部內容
					try {
						String[] numberLevel1 = mCountList.toString().split("，");
						// Color row n takes count row n-1 and fills columns 2 onward in order; a
						// shorter count row leaves the color name in the remaining cells, and too
						// few count rows are caught and printed.
						for (int nRow = 1; nRow < mCountRow.size(); nRow++) {
							String[] numberLevel2 = numberLevel1[nRow - 1].split(",");
							int nLevel2 = 0;
							int nCellKey = mCountRow.get(nRow);
							for (int c = 2; c < mSizeLink.size(); c++) {
								if (nLevel2 < numberLevel2.length) {
									mCountCell.put(nCellKey + c,
											numberLevel2[nLevel2]);
								}
								nLevel2++;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					ArrayList<TableAdapter.TableRow> table = new ArrayList<TableAdapter.TableRow>();
					table.clear();
					table.removeAll(table);
					// The first two columns are Wwidth/(tabless+1)-8 wide and the rest
					// Wwidth/tabless-8; at 1080 pixels with tabless 10 that is 90 and 100.
					for (int r = 0; r <= mArrayColorName.size(); r++) {
						TableAdapter.TableCell[] titles = new TableAdapter.TableCell[mSizeLink.size()];
						for (int k = 0; k < titles.length; k++) {
							if (k <= 1)
								titles[k] = new TableAdapter.TableCell(Wwidth / (tabless + 1)
										- 8, tableHeight, 0);
							else
								titles[k] = new TableAdapter.TableCell(Wwidth / tabless - 8,
										tableHeight, 0);
						}
						table.add(new TableAdapter.TableRow(titles));
					}
					// Only the first row's cells serve as the size template; each TableRowView
					// takes its text from mCountCell by row index.
					TableAdapter.TableRow tableRow = table.get(0);
					for (int r = 0; r <= mArrayColorName.size(); r++) {
						TableRowView row = new TableRowView(
								this, tableRow, 0, r);
						mLayoutRoot.addView(row);
					}
				}
			}
		}
	}

	/**
	 * Reads P2, P3 and P5 from the newest qitems row of mGoods into an edit dialog; with no qitems
	 * row nothing is shown.
	 */
	private void chgItems() {
		SQLiteDatabase db = Utilis.getDB(GalleryView.this);
		StringBuffer mySqlBuf = new StringBuffer();
		mySqlBuf.append("select  P2,P3,P5 from qitems");
		mySqlBuf.append(" where GOODSNO=?");
		mySqlBuf.append(" order by CREATEDATETIME DESC LIMIT 1");
		Cursor cursor = db.rawQuery(mySqlBuf.toString(), new String[] { mGoods });

		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			// 新增畫面
			LayoutInflater factory1 = LayoutInflater.from(this);
			final View v1 = factory1.inflate(R.layout.fcount, null);

			final EditText edtP3 = (EditText) v1.findViewById(R.id.edcount);
			final EditText edtP2 = (EditText) v1.findViewById(R.id.eduprice);
			final EditText edtP5 = (EditText) v1.findViewById(R.id.ediscount);
			final ImageView edtPic = (ImageView) v1.findViewById(R.id.imageV1);

			((TextView) v1.findViewById(R.id.TextView01)).setText("中盤價");
			((TextView) v1.findViewById(R.id.TextView02)).setText("批發價");
			((TextView) v1.findViewById(R.id.TextView03)).setText("零售價");

			// P2 goes into the unit-price field, P3 into the count field and P5 into the discount
			// field of the reused fcount layout, whose labels are changed above.
			edtP2.setText(cursor.getString(0));
			edtP3.setText(cursor.getString(1));
			edtP5.setText(cursor.getString(2));

			edtP2.requestFocus();
			edtPic.setImageBitmap(reflactionBitmap);

			// Original prices, compared with the edited values so unchanged input writes nothing.
			final double OP2 = cursor.getDouble(0);
			final double OP3 = cursor.getDouble(1);
			final double OP5 = cursor.getDouble(2);

			DialogInterface.OnClickListener eP = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					double NP2 = Utilis.toDouble(edtP2.getText().toString());
					double NP3 = Utilis.toDouble(edtP3.getText().toString());
					double NP5 = Utilis.toDouble(edtP5.getText().toString());
					// A change to any of the three prices updates every qitems and qdetail row of
					// the goods, then redisplays the current entry.
					if ((OP2 != NP2) || (OP3 != NP3) || (OP5 != NP5)) {
						SQLiteDatabase dbU = Utilis.getDB(GalleryView.this);
						dbU.execSQL("UPDATE qitems set P2=" + NP2 + ",P3=" + NP3
								+ ",P5=" + NP5 + " where GOODSNO=?",
								new Object[] { mGoods });
						dbU.execSQL("UPDATE qdetail set P2=" + NP2 + ",P3=" + NP3
								+ ",P5=" + NP5 + " where GOODSNO=?",
								new Object[] { mGoods });
						dbU.close();
						Display(positions);
						Toast.makeText(GalleryView.this,
								"貨號:" + mGoods + "_已修改單價成功!",
								Toast.LENGTH_SHORT).show();
					}
				}

			};

			new AlertDialog.Builder(GalleryView.this)
					.setTitle(
							mTextView01.getText().toString() + "/"
									+ mTextView02.getText().toString()
									+ "\n調整單價如下").setView(v1)
					.setNeutralButton("確認改價格", eP)
					.setNegativeButton("放棄編輯",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).show();
		}

		db.close();
		cursor.close();

	}

	/**
	 * Flips the lower half of src vertically with a 1.2 stretch, draws it 4 pixels below src on a
	 * canvas one fifth taller, and fades it with a DST_IN gradient. For a 200 by 200 source the
	 * result is 200 by 240, the 120-row reflection starts at y 204 and only its top 36 rows fit.
	 */
	public static Bitmap createReflectionBitmap(Bitmap src) {
		final int margin = 4;
		final int width = src.getWidth();
		final int height = src.getHeight();
		Matrix matrix = new Matrix();
		matrix.preScale(1, -1.2f);
		Bitmap reflection = Bitmap.createBitmap(src, 0, height / 2, width,
				height / 2, matrix, true);
		Bitmap result = Bitmap.createBitmap(width, height + height / 5,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(src, 0, 0, null);
		canvas.drawBitmap(reflection, 0, height + margin, null);
		Paint paint = new Paint();
		// Gradient from half-opaque white at the source's bottom edge to transparent below the
		// canvas; DST_IN keeps the drawn pixels only to the gradient's alpha.
		LinearGradient shader = new LinearGradient(0, height, 0,
				result.getHeight() + margin, 0x80ffffff, 0x00ffffff,
				Shader.TileMode.CLAMP);
		paint.setShader(shader);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawRect(0, height, width, result.getHeight(), paint);
		return result;
	}

	// 縮圖
	public class ImageAdapter extends BaseAdapter {
		public ImageAdapter(Context c, List<String> li) {
			mContext = c;
			lis = li;
			// Background drawable taken from index 0 of the Gallery styleable and applied to every
			// thumbnail.
			TypedArray a = GalleryView.this
					.obtainStyledAttributes(R.styleable.Gallery);
			mGalleryItemBackground = a.getResourceId(0,
					0);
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
			Bitmap bm = Utilis.getLimitBitmap(lis.get(position).toString(),80, 80);
			i.setImageBitmap(bm);
			i.setScaleType(ImageView.ScaleType.FIT_XY); // 显示比例自动配合Gallery
			// Smaller screens get 100 by 120 thumbnails, others 200 by 240.
			if (Wwidth <= 580 && Wheight <= 1000 || Wwidth <= 800 && Wheight <= 1280)
				i.setLayoutParams(new Gallery.LayoutParams(100, 120));
			else
				i.setLayoutParams(new Gallery.LayoutParams(200, 240));

			i.setBackgroundResource(mGalleryItemBackground);

			return i;
		}

		private Context mContext;
		private List<String> lis;
		int mGalleryItemBackground;
	}

	/**
	 * One horizontal table row of single-line TextViews; 1-pixel right and bottom margins over the
	 * black row background draw the grid lines.
	 */
	public class TableRowView extends LinearLayout {

		public TableRowView(Context context, TableAdapter.TableRow tableRow, int imode,
				int position) {

			super(context);

			setOrientation(LinearLayout.HORIZONTAL);
			for (int i = 0; i < tableRow.getSize(); i++) {
				TableAdapter.TableCell tableCell = tableRow.getCellValue(i);

				android.widget.LinearLayout.LayoutParams layoutParams = new android.widget.LinearLayout.LayoutParams(
						tableCell.width, tableCell.height);

				layoutParams.setMargins(0, 0, 1, 1);
				TextView textCell = new TextView(context);
				textCell.setLines(1);
				textCell.setGravity(Gravity.CENTER);
				textCell.setBackgroundColor(Color.WHITE);
				// Text comes from mCountCell at the row's base key plus the column index, and "X"
				// marks a missing row or cell.
				if (mCountRow.containsKey(position)) {
					int key = mCountRow.get(position);
					if (mCountCell.containsKey(key + i)) {
						textCell.setText(String.valueOf(mCountCell.get(key + i)));
					} else {
						textCell.setText("X");
					}
				} else {
					textCell.setText("X");
				}
				// View ids use the same row*200+column scheme as the cell keys.
				textCell.setId(position * 200 + i);
				textCell.setTextColor(Color.BLACK);
				// Count cells cycle by (i+2)%3, so each size's three columns are yellow, green and
				// blue: i 2 gives 1, i 3 gives 2, i 4 gives 0.
				if (position >= 1 && i >= 2) {
					if ((i + 2) % 3 == 1) {
						textCell.setBackgroundResource(R.drawable.keypad_yellow);
					} else if ((i + 2) % 3 == 2) {
						textCell.setBackgroundResource(R.drawable.keypad_green);
					} else if ((i + 2) % 3 == 0) {
						textCell.setBackgroundResource(R.drawable.keypad_blue2);
					}
				} else if (position > 0 && i == 0 && imode == 0) {
					String colorN = DBUtil.ColorGetTxt(GalleryView.this, textCell.getText().toString());
					String[] colors = colorN.split(";");
					textCell.setBackgroundColor(Utilis.toInt(colors[2]));
				} else if (position == 0 && imode == 1 && i > 1) {
					String colorN = DBUtil.ColorGetTxt(GalleryView.this, textCell.getText().toString());
					String[] colors = colorN.split(";");
					if ((i + 1) % 3 == 0)
					{
						colorN = DBUtil.ColorGetTxt(GalleryView.this, textCell.getText().toString());
						colors = colorN.split(";");
					}
					if ((i + 1) % 3 == 2) {
						textCell.setBackgroundResource(R.drawable.keypad_blue2);
					} else {
						textCell.setBackgroundColor(Utilis.toInt(colors[2]));

					}
				} else {
					// Header cells and any other unmatched cells are light grey.
					textCell.setBackgroundColor(Color.rgb(208, 208, 208));
				}
				addView(textCell, layoutParams);
			}
			setBackgroundColor(Color.BLACK);
		}
	}

	/**
	 * The lifecycle overrides only call through to Activity.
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
