/*
 * Shows the goods that have quantity in zadord as a scrolling image strip. For the selected goods
 * it shows a grid of colour and size columns against the head office and each store, where the
 * user keys in allocation quantities and saves them back to zadord. onCreate reads the search
 * keyword and search column from the launching intent, loads the store list from qcust and the
 * goods list, then calls Display for the first goods. Display fills the count matrix Otott and the
 * cell-text map mCountCell, which TableRowView renders; handleCount, onSetAll and SAVEDATA edit
 * those two structures. SaveZord writes every allocation that differs from the loaded value, and
 * runs before the goods, search or filter changes and on Back, whose result carries the modify
 * flag as GVP_modify.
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
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.zenlelio.format.PItemData;
import com.fenrero.main.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class GalleryViewV extends Activity {
	protected static final int REFRESH_DATA = 0x00000001;

	private Gallery mGallery01;
	private TextView mTextView01, mTextView02, mTextView03, mTextView04, mTextView05;
	private Button BtMakeXS, BtMake0, BtMakeX2, BtMakePlus;
	private ImageButton mImgBtnSearch;
	private ImageButton mImgBtnRobk;
	private EditText mInput;
	private EditText mEdSearch;
	/**
	 * Picture paths and goods numbers of the gallery, filled by updateListView at the same index;
	 * only the first records entries are set.
	 */
	private String[] Apicstr;
	private String[] GoodsNo;
	private String mSplitSizes,  mCountList;

	private String mSplitColor, mSplitColorNo;

	/**
	 * Pieces of the latest qdetail row split in Display: colour numbers and colour names on the
	 * full-width comma, sizes on the ASCII comma, and the per-colour stock lists on the full-width
	 * comma again.
	 */
	private String[] asizes, anames, anumber, acountlist;

	String[] ColLength;
	/**
	 * Index 0 is the head office taken from deptStr[5] and deptStr[6]; indexes 1 to deptN-1 are
	 * the other stores from qcust. DepLa has two extra slots so that DepLa[deptN+1] can hold the
	 * sum of all GPSLA weights.
	 */
	String[] DepNo, DepNa, SizeLength;
	double[] DepLa;
	/**
	 * One row per colour-size combination, colour-major: [0] colour number, [1] colour name, [2]
	 * size. With 2 colours and 3 sizes, combination 4 is colour 1 with size 1.
	 */
	String[][] ColNoSiz;
	int[][] Otot;
	/**
	 * Counts per department row, row 0 being head office, with ColNoSizN*7 slots: for combination
	 * j, slot 3j is incoming, 3j+1 sales, 3j+2 allocation; 3*ColNoSizN+3j is stock and the next
	 * slot sold; 6*ColNoSizN+j is the UNITEDIT total as loaded, which SaveZord compares against.
	 * With 2 combinations, combination 1's allocation is slot 5 and its loaded value slot 13.
	 */
	int[][] Otott;

	private LinearLayout lTableView = null;
	private LinearLayout mLayoutRoot = null;
	/**
	 * How a tap on an allocation cell applies the keypad number in handleCount: the buttons set 0
	 * for one cell, 1 for the whole store row, 2 for the same column in every store row.
	 */
	private int mChoiceMode = 0;
	private int mAddValue = 0;

	/**
	 * Characters typed on the keypad, at most five including a leading minus; parsed with
	 * Utilis.toInt whenever a value is applied.
	 */
	private StringBuffer mBuf = new StringBuffer();
	/**
	 * Set to 1 when an allocation is written; handed back to the caller as GVP_modify.
	 */
	private int modify = 0;
	final String filepath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "ZenleLio";
	String uriAPI = null;

	/**
	 * Country names and their ids kept at matching indexes by getCountryData.
	 */
	private ArrayList<String> mCountryList = new ArrayList<String>();
	private ArrayList<Integer> mCountryIdList = new ArrayList<Integer>();
	/**
	 * Type names and their ids kept at matching indexes by getTypeData.
	 */
	private ArrayList<String> mTypeList = new ArrayList<String>();
	private ArrayList<Integer> mTypeIdList = new ArrayList<Integer>();

	LinkedList<String> mSizeLink = new LinkedList<String>();
	LinkedList<String> mSizeLink1 = new LinkedList<String>();
	LinkedList<String> mColorLink = new LinkedList<String>();

	/**
	 * mCountRow maps each table row i to the key base i*200, and mCountCell holds each cell's text
	 * under base plus column, so row 3 column 4 is key 604. TableRowView gives each TextView the
	 * same number as its id, which lets the handlers find a cell with findViewById.
	 */
	HashMap<Integer, Integer> mCountRow = new HashMap<Integer, Integer>();
	HashMap<Integer, String> mCountCell = new HashMap<Integer, String>();

	/**
	 * Wwidth and Wheight are the screen size in pixels, read in onCreate and used to size the
	 * gallery, the table cells and the gallery images.
	 */
	int Wwidth, Wheight, nTopK = 0; // nTopK: SerchK 的索引
	String SerchKW = ""; // KEYWORD
	/**
	 * Column names appended directly into the SQL for the search filter; index 0 is empty and
	 * means no filter, so queries add the condition only when nTopK is above 0 (Display and the
	 * goods-number pass of searched need above 1).
	 */
	String[] SerchK = { "", "GOODSNO", "DEPTNO", "GOODSTYPE", "SUPPLY" };
	boolean AllOrSing = true; // true-all; false-只顯示有修改的

	/**
	 * positions is the gallery index shown now, records the number of distinct goods in the
	 * gallery, and deptN the number of DepNo entries including head office.
	 */
	int locates = 0, nPart = 0, deptN = 1, records = -1, positions = 0;
	String mGoods = "";

	String[] numberLevel1, numberLevel2;
	/**
	 * Read from the SYS/DEPT ini entry while the activity object is constructed; field 4 gives
	 * PSWD, field 5 the head office code and field 6 its name.
	 */
	private String[] deptStr = Utilis.getIni(this, "SYS", "DEPT", 9).split("!&!");
	int PSWD = Utilis.toInt(deptStr[4]);
	private int ColNoSizN = 0, mCountMode = 0;
	String strRes = "";
	String aInput = null;
	/**
	 * Cell height and the divisor of the screen width per cell; onCreate recomputes both from the
	 * screen size.
	 */
	int tableHeight = 80, tabless = 6;

	PItemData data = new PItemData();

	public ProgressDialog myDialog = null;

	int of_line = Utilis.toInt(Utilis.getIni(this, "SYS", "IMPORT", 3));

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics dm = new DisplayMetrics(); // 取得螢幕參數
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Wwidth = dm.widthPixels;
		Wheight = dm.heightPixels;

		setContentView(R.layout.galleryv);
		mGallery01 = (Gallery) findViewById(R.id.myGallery1);
		mImgBtnSearch = (ImageButton) findViewById(R.id.imageButton15);
		mImgBtnRobk = (ImageButton) findViewById(R.id.imageButton16);
		mEdSearch = (EditText) findViewById(R.id.edSearch);

		mGallery01.getLayoutParams().height = Wheight / 10;
		// More cells fit across wider screens: 720 px gives 6+7=13 and a cell width of
		// 720/13-8=47, while 1080 px gives 5+7=12 and 1080/12-8=82.
		tabless = Wwidth <= 800 ? (6 + (Wwidth / 100)) : (5 + (Wwidth / 140));
		tableHeight = Wheight / 33;

		mTextView01 = (TextView) findViewById(R.id.textViewg1);
		mTextView02 = (TextView) findViewById(R.id.textViewg2);
		mTextView03 = (TextView) findViewById(R.id.textViewg3);
		mTextView04 = (TextView) findViewById(R.id.textViewg4);
		mTextView05 = (TextView) findViewById(R.id.textViewg5);

		mInput = (EditText) findViewById(R.id.ed_choiced);

		BtMakeXS = (Button) findViewById(R.id.makexs);
		BtMake0 = (Button) findViewById(R.id.make0);
		BtMakeX2 = (Button) findViewById(R.id.makex2);
		BtMakePlus = (Button) findViewById(R.id.makeplus);

		Button mBtn0 = (Button) findViewById(R.id.btn_number_0);
		mBtn0.setOnClickListener(processListener);
		Button mBtn1 = (Button) findViewById(R.id.btn_number_1);
		mBtn1.setOnClickListener(processListener);
		Button mBtn2 = (Button) findViewById(R.id.btn_number_2);
		mBtn2.setOnClickListener(processListener);
		Button mBtn3 = (Button) findViewById(R.id.btn_number_3);
		mBtn3.setOnClickListener(processListener);
		Button mBtn4 = (Button) findViewById(R.id.btn_number_4);
		mBtn4.setOnClickListener(processListener);
		Button mBtn5 = (Button) findViewById(R.id.btn_number_5);
		mBtn5.setOnClickListener(processListener);
		Button mBtn6 = (Button) findViewById(R.id.btn_number_6);
		mBtn6.setOnClickListener(processListener);
		Button mBtn7 = (Button) findViewById(R.id.btn_number_7);
		mBtn7.setOnClickListener(processListener);
		Button mBtn8 = (Button) findViewById(R.id.btn_number_8);
		mBtn8.setOnClickListener(processListener);
		Button mBtn9 = (Button) findViewById(R.id.btn_number_9);
		mBtn9.setOnClickListener(processListener);

		Button mPlusBtn = (Button) findViewById(R.id.btn_opreate_plus);
		mPlusBtn.setOnClickListener(processListener);

		Button mBtnChoiceCell = (Button) findViewById(R.id.btn_choice_cell);
		mBtnChoiceCell.setOnClickListener(processListener);

		Button mBtnChoiceRow = (Button) findViewById(R.id.btn_choice_row);
		mBtnChoiceRow.setOnClickListener(processListener);

		Button mBtnChoiceAll = (Button) findViewById(R.id.btn_choice_all);
		mBtnChoiceAll.setOnClickListener(processListener);

		Button mBtnChoiceStd = (Button) findViewById(R.id.btn_choice_single);
		mBtnChoiceStd.setOnClickListener(processListener);

		Button mBtnCleanNum = (Button) findViewById(R.id.btn_clean_number);
		mBtnCleanNum.setOnClickListener(processListener);

		BtMakeXS.setOnClickListener(processListener);
		BtMake0.setOnClickListener(processListener);
		BtMakeX2.setOnClickListener(processListener);
		BtMakePlus.setOnClickListener(processListener);

		lTableView = (LinearLayout) findViewById(R.id.tableview);
		lTableView.setVisibility(View.VISIBLE);
		mLayoutRoot = (LinearLayout) findViewById(R.id.root);

		// 讀取搜尋參數
		Bundle extras = getIntent().getExtras();
		// The caller passes 'keyword;locates;nTopK'; nTopK picks the SerchK column the keyword is
		// matched against.
		String SERCH = extras.getString("GalleryChild"); // 傳進去的參數
		String[] arrayW = SERCH.split(";");
		SerchKW = arrayW[0];
		locates = Utilis.valuesInt(arrayW[1]);
		nTopK = Utilis.valuesInt(arrayW[2]);
		if (!deptStr[0].equalsIgnoreCase(deptStr[5]))
			nPart = 1;

		// Clears and refills the type and country lists from qc_type and qc_country.
		getTypeData(GalleryViewV.this);
		getCountryData(GalleryViewV.this);

		// INIT VARY DATA
		SQLiteDatabase db = Utilis.getDB(this);
		StringBuffer mySqlBuf = new StringBuffer();
		String DeptSQL = "select CUSTNO,CUSTNAME,GPSLA from qcust where TR='20' and  CUSTNO <>? and CUSTNO in (select distinct DEPTNO from zadord) order by CUSTNO";
		String[] deptArgs = { deptStr[5] };
		// When the search is by department (nTopK 2), the store list is narrowed to the searched
		// store alone.
		if (nTopK == 2) {
			DeptSQL = "select CUSTNO,CUSTNAME,GPSLA from qcust where TR='20' and  CUSTNO <>? and CUSTNO=? ";
			deptArgs = new String[] { deptStr[5], SerchKW };
		}
		int i = 0;
		Cursor cs = db.rawQuery(DeptSQL, deptArgs);
		if (cs.getCount() > 0) {
			// Slot 0 is kept for the head office, so 3 stores give deptN 4 and a DepLa length of
			// 6.
			deptN = cs.getCount() + 1;
			DepNo = new String[deptN];
			DepNa = new String[deptN];
			DepLa = new double[deptN + 2];
			cs.moveToFirst();
			for (i = 0; i < cs.getCount(); i++) {
				DepNo[i + 1] = cs.getString(0);
				DepNa[i + 1] = cs.getString(1);
				DepLa[i + 1] = cs.getDouble(2);
				DepLa[deptN + 1] += cs.getDouble(2); // 總權數
				cs.moveToNext();
			}
		} else {
			deptN = 1;
			DepNo = new String[1];
			DepNa = new String[1];
			DepLa = new double[deptN + 2];
		}
		cs.close();
		// The head office is always slot 0, even when qcust returned no other store.
		DepNo[0] = deptStr[5];
		DepNa[0] = deptStr[6];

		cs = db.rawQuery("select CUSTNO,CUSTNAME,GPSLA from qcust where TR='20' and  CUSTNO =?", new String[] { deptStr[5] });
		if (cs.getCount() > 0) {
			cs.moveToFirst();
			DepLa[0] = cs.getDouble(2);
			DepLa[deptN + 1] += cs.getDouble(2); // 總權數
		} else
			DepLa[0] = 0;
		cs.close();
		// Keeps the weight total positive when no store has a weight.
		if (DepLa[deptN + 1] <= 0)
			DepLa[deptN + 1] = 1;

		// 取得商品編號
		mySqlBuf.append("select sum(UNIT33),sum(UNIT34), GOODSNO,PIC from zadord");
		// Only goods with a positive sum of UNIT33 are listed, largest first; the keyword is bound
		// as a parameter while the column name is text.
		String[] goodsArgs = null;
		if (nTopK > 0) {
			mySqlBuf.append(" where " + SerchK[nTopK] + "=?");
			goodsArgs = new String[] { SerchKW };
		}
		if (!AllOrSing)
			mySqlBuf.append(" and UNITEDIT<>0");
		mySqlBuf.append(" group by GOODSNO,PIC having sum(UNIT33)>0 order by sum(UNIT33) desc");
		cs = db.rawQuery(mySqlBuf.toString(), goodsArgs);
		// With no such goods there is nothing to show, so the activity returns at once with modify
		// still 0.
		if (cs.getCount() > 0) {
			updateListView(cs);
			Display(0);
		} else {
			db.close();
			// 沒有QTY > 0 的SKU 就直接返回了
			Intent intentS = new Intent();
			intentS.putExtra("GVP_modify", modify);
			setResult(RESULT_OK, intentS);
			finish();
		}
		cs.close();
		db.close();

		mGallery01.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long ids) {
				// Tapping the goods already shown does nothing; otherwise the pending edits of the
				// current goods are saved before Display reloads the grid for the new one.
				if (positions != position) {
					// 先儲存目前商品的修改
					SaveZord("");
					// 然後再選取下一個商品
					Display(position); // 根據顏色及尺寸讀取QDETAIL資訊
				}
				positions = position;
			}
		});

		mImgBtnSearch.setOnClickListener(new View.OnClickListener() { // 搜尋商品
			@Override
			public void onClick(View v) {
				if (mEdSearch != null) {
					if (mEdSearch.length() > 0) {
						// The keyword is uppercased before searched matches it with LIKE.
						aInput = mEdSearch.getText().toString().toUpperCase();
						searched(aInput);
					}
				}
			}
		});

		mEdSearch.setOnKeyListener(new View.OnKeyListener() { // 搜尋商品
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_ENTER) {
						if (mEdSearch.getText().toString().length() > 0) {
							if (mEdSearch != null) {
								if (mEdSearch.length() > 0) {
									aInput = mEdSearch.getText().toString().toUpperCase();
									searched(aInput);
									return true;
								}
							}
						}
					}
				}
				return false;
			}
		});

		mImgBtnRobk.setOnClickListener(new View.OnClickListener() { // 切換全部商品或只顯示有修改的商品
			@Override
			public void onClick(View v) {
				// Saves first because the reload replaces the grid, then flips between all goods
				// and only goods with a nonzero UNITEDIT, adding that condition with 'where' or
				// 'and' depending on whether a search filter is already in the query.
				SaveZord("");
				if (AllOrSing)
					AllOrSing = false;
				else
					AllOrSing = true;
				StringBuffer mySqlBuf = new StringBuffer();
				SQLiteDatabase db = Utilis.getDB(GalleryViewV.this);
				mySqlBuf.append("select sum(UNIT33),sum(UNIT34), GOODSNO,PIC from zadord");

				String[] goodsArgs = null;
				if (nTopK > 0) {
					mySqlBuf.append(" where " + SerchK[nTopK] + "=?");
					goodsArgs = new String[] { SerchKW };
				}
				if (!AllOrSing) {
					if (mySqlBuf.toString().indexOf("where") > 0) {
						mySqlBuf.append(" and UNITEDIT<>0");
					} else {
						mySqlBuf.append(" where UNITEDIT<>0");
					}
				}

				mySqlBuf.append(" group by GOODSNO,PIC having sum(UNIT33)>0 order by sum(UNIT33) desc");
				Cursor cs = db.rawQuery(mySqlBuf.toString(), goodsArgs);
				// If the filter leaves no goods, the gallery and grid keep showing the previous
				// list.
				if (cs.getCount() > 0) {
					updateListView(cs);
					Display(0);
					positions = 0;
				}
				cs.close();
				db.close();
			}
		});

	}

	// 重寫返回按鈕
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back saves the displayed goods and returns the modify flag; the method returns true for
		// every key, so no key reaches the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			SaveZord(""); // 依據目前顯示的商品進行儲存
			Intent intentS = new Intent();
			intentS.putExtra("GVP_modify", modify);
			setResult(RESULT_OK, intentS);
			finish();
		}
		return true;
	}

	/**
	 * Builds one path per gallery entry: the PIC value when its extension is an image type,
	 * otherwise the fallback picture under filepath. Only the extension is checked, not whether
	 * the file exists.
	 */
	private List<String> ChkPic() {
		List<String> paths = new ArrayList<String>();
		for (int i = 0; i < records; i++) {
			if (getImageFile(Apicstr[i]) == true) {
				paths.add(Apicstr[i]);
			} else {
				paths.add(filepath + "/" + "0900000000.png");
			}
		}
		return paths;
	}

	// 判斷是否為圖片檔
	private boolean getImageFile(String fName) {
		// Compares the text after the last dot, lowercased, with five image extensions; a name
		// without a dot is compared as a whole, so 'photo' gives false.
		boolean re;
		// 取得副檔名
		String end = fName.substring(fName.lastIndexOf(".") + 1, fName.length()).toLowerCase();
		// 判斷是否為圖片檔
		if (end.equals("jpg") || end.equals("gif") || end.equals("png") || end.equals("jpeg") || end.equals("bmp")) {
			re = true;
		} else {
			re = false;
		}
		return re;
	}

	private void searched(String mEdS) {
		// Saves pending edits, then tries a LIKE match on GOODSNO and, only if that finds nothing,
		// on GOODSNAME. Unlike the gallery query there is no 'having sum(UNIT33)>0', so goods with
		// no quantity can appear.
		SaveZord("");
		boolean catched = false;
		SQLiteDatabase db = Utilis.getDB(this);
		String[] likeArgs = { "%" + mEdS + "%" };
		StringBuffer mySqlBuf = new StringBuffer();
		mySqlBuf.append("select sum(UNIT33),sum(UNIT34),GOODSNO,PIC from zadord");
		mySqlBuf.append(" where GOODSNO  like ?");
		String[] queryArgs = likeArgs;
		// The goods-number pass adds the search column only for nTopK above 1, while the name pass
		// below adds it for any nonzero nTopK.
		if (nTopK > 1) {
			mySqlBuf.append(" and " + SerchK[nTopK] + "=?");
			queryArgs = new String[] { likeArgs[0], SerchKW };
		}
		if (!AllOrSing)
			mySqlBuf.append(" and UNITEDIT<>0");

		mySqlBuf.append(" group by GOODSNO,PIC order by sum(UNIT33) desc");
		Cursor cs = db.rawQuery(mySqlBuf.toString(), queryArgs);
		if (cs.getCount() > 0)
			catched = true;

		if (catched == false) {
			mySqlBuf.delete(0, mySqlBuf.toString().length());
			mySqlBuf.append("select sum(UNIT33),sum(UNIT34),GOODSNO,PIC from zadord");
			mySqlBuf.append(" where GOODSNAME  like ?");
			queryArgs = likeArgs;
			if (nTopK > 0) {
				mySqlBuf.append(" and " + SerchK[nTopK] + "=?");
				queryArgs = new String[] { likeArgs[0], SerchKW };
			}
			if (!AllOrSing)
				mySqlBuf.append(" and UNITEDIT<>0");
			mySqlBuf.append(" group by GOODSNO,PIC order by sum(UNIT33) desc");
			cs.close();
			cs = db.rawQuery(mySqlBuf.toString(), queryArgs);
			if (cs.getCount() > 0)
				catched = true;
		}

		// On no match the current gallery and grid stay as they were.
		if (catched == false) {
			Toast.makeText(this, "查無此商品!", Toast.LENGTH_SHORT).show();
		} else {
			updateListView(cs);
			Display(0);
			positions = 0;
		}
		cs.close();
		db.close();
	}

	private void updateListView(Cursor cs) { // 讀取zadord相關圖片
		// Walks the cursor from before its first row and keeps the first row of each GOODSNO; PAYD
		// collects the numbers seen, each wrapped in single quotes so that 'A1' does not match
		// inside 'A12'. The arrays are sized to the row count, so rows repeating a GOODSNO with
		// another PIC leave unused slots at the end, and records counts the kept entries.
		int record = -1;
		String PAYD = "XXXX";
		if (cs.getCount() > 0) {
			Apicstr = new String[cs.getCount()];
			GoodsNo = new String[cs.getCount()];
			while (cs.moveToNext() == true) {
				if (PAYD.indexOf("'" + cs.getString(cs.getColumnIndex("GOODSNO")) + "'") < 0) {
					record++; // 確認資料是否重複
					Apicstr[record] = cs.getString(cs.getColumnIndex("PIC"));
					GoodsNo[record] = cs.getString(cs.getColumnIndex("GOODSNO"));
					PAYD = PAYD + "'" + GoodsNo[record] + "'";
				}
			}
		}
		records = record + 1;

		if (records >= 0) {
			mGallery01.setAdapter(new ImageAdapter(this, ChkPic()));
		}

	}

	/**
	 * Clears and refills the country names and ids from qc_country in _ID order, so index k of one
	 * list matches index k of the other; an exception while reading is dropped and leaves the
	 * lists partly filled.
	 */
	public void getCountryData(Context context) {
		if (mCountryIdList != null)
			mCountryIdList.clear();
		if (mCountryList != null)
			mCountryList.clear();
		SQLiteDatabase dbs = Utilis.getDB(context);
		Cursor cursor = dbs.rawQuery("select NAME,_ID from qc_country order by _ID", null);
		int size = 0;
		if (cursor != null) {
			try {
				if (cursor.getCount() > 0) {
					size = cursor.getCount();
					cursor.moveToFirst();
					for (int i = 0; i < size; i++) {
						int id = cursor.getInt(cursor.getColumnIndex("_ID"));
						String name = cursor.getString(cursor.getColumnIndex("NAME"));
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
	 * Clears and refills the type names and ids from qc_type in _ID order, index for index; an
	 * exception while reading is dropped and leaves the lists partly filled.
	 */
	public void getTypeData(Context context) {
		if (mTypeList != null)
			mTypeList.clear();
		if (mTypeIdList != null)
			mTypeIdList.clear();
		SQLiteDatabase dbs = Utilis.getDB(context);
		Cursor cursor = dbs.rawQuery("select GOODTYPE,_ID from qc_type order by _ID", null);
		if (cursor != null) {
			try {
				if (cursor.getCount() > 0) {
					int size = cursor.getCount();
					cursor.moveToFirst();
					for (int i = 0; i < size; i++) {
						String name = cursor.getString(cursor.getColumnIndex("GOODTYPE"));
						int id = cursor.getInt(cursor.getColumnIndex("_ID"));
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

	// 顯示進退明細
	private void Display(int positionid) {

		// Rebuilds the whole grid for gallery entry positionid: reads the latest qdetail row of
		// the goods (highest MID) for labels, colours, sizes and head office stock, sums zadord by
		// store and combination into Otott, then builds mCountCell and recreates the table rows.
		int position = positionid;
		SQLiteDatabase db = Utilis.getDB(this);
		StringBuffer mySqlBuf = new StringBuffer();

		mySqlBuf.append("select distinct GOODSNO,GOODSNAME,").append("BATCH,SUPPLY,SOURCENO,P0,P1,P2,P3,P4,P5,COLORNO,COLOR,SIZE,INLIST").append(" from qdetail where GOODSNO=?  order by MID desc limit 1");

		// If qdetail has no row for the goods, mGoods and the grid are left unchanged, since both
		// blocks below need this row.
		Cursor cs = db.rawQuery(mySqlBuf.toString(), new String[] { GoodsNo[position] });
		if (cs.getCount() > 0) {
			mGoods = GoodsNo[position];
			cs.moveToFirst();
			mTextView01.setText(cs.getString(cs.getColumnIndex("GOODSNO")) + "/" + cs.getString(cs.getColumnIndex("GOODSNAME")));
			mTextView02.setText(cs.getString(cs.getColumnIndex("BATCH")));
			mTextView03.setText(cs.getString(cs.getColumnIndex("P0")) + cs.getString(cs.getColumnIndex("P1")));
			mTextView04.setText(cs.getString(cs.getColumnIndex("P2")) + cs.getString(cs.getColumnIndex("P3")));
			mTextView05.setText(cs.getString(cs.getColumnIndex("P4")) + cs.getString(cs.getColumnIndex("P5")));
			mSplitSizes = cs.getString(cs.getColumnIndex("SIZE"));
			mSplitColor = cs.getString(cs.getColumnIndex("COLOR"));
			mSplitColorNo = cs.getString(cs.getColumnIndex("COLORNO"));
			mCountList = cs.getString(cs.getColumnIndex("INLIST"));

			// 組合欄位
			anumber = mSplitColorNo.split("，");
			anames = mSplitColor.split("，");

			asizes = mSplitSizes.split(",");
			acountlist = mCountList.split("，");

			// Every colour gets every size: 2 colours and 3 sizes give 6 combinations and 42 slots
			// per Otott row.
			ColNoSizN = anumber.length * asizes.length; // 顏色及尺寸數量
			ColNoSiz = new String[ColNoSizN][3];
			Otott = new int[deptN + 1][ColNoSizN * 7];
			for (int i = 0; i < deptN + 1; i++) {
				for (int j = 0; j < ColNoSizN * 7; j++) {
					Otott[i][j] = 0;
				}
			}
			// 整理顏色 尺寸
			int iCount = -1; // 顏色尺寸計數
			for (int i = 0; i < anumber.length; i++) {
				// INLIST is read as one comma list per colour, with one head office count per size
				// in size order.
				String[] acount = acountlist[i].split(",");
				for (int j = 0; j < asizes.length; j++) {
					iCount++;
					ColNoSiz[iCount][0] = anumber[i];
					ColNoSiz[iCount][1] = anames[i];
					ColNoSiz[iCount][2] = asizes[j];
					// Seeds head office incoming, slot 3 times the combination index, with that
					// count.
					Otott[0][iCount * 3] = Utilis.toInt(acount[j]); // 本部庫存(未采銷)
				}
			}
			mySqlBuf.delete(0, mySqlBuf.toString().length());
			mySqlBuf.append("select DEPTNO,GOODSNOS,SIZE,sum(DSTK),sum(UNIT21_20),sum(UNIT33),sum(UNIT34),sum(UNITEDIT)").append(" from zadord where GOODSNO=?");
			String[] detailArgs = { mGoods };
			if (nTopK > 1) {
				mySqlBuf.append(" and " + SerchK[nTopK] + "=?");
				detailArgs = new String[] { mGoods, SerchKW };
			}
			mySqlBuf.append(" group by DEPTNO,GOODSNOS,SIZE");
			Cursor css = db.rawQuery(mySqlBuf.toString(), detailArgs);
			if (css.getCount() > 0) {
				while (css.moveToNext() == true) {
					String ColorNo;
					// The colour number is the part of GOODSNOS between its first and last '-', so
					// 'G1-RD-M' yields 'RD'; rows whose colour and size match no combination add
					// nothing.
					ColorNo = css.getString(1).substring(css.getString(1).indexOf("-") + 1, css.getString(1).lastIndexOf("-"));
					for (int i = 0; i < deptN; i++) {
						if (css.getString(0).equalsIgnoreCase(DepNo[i])) {
							for (int j = 0; j < ColNoSizN; j++) {
								if (ColorNo.equalsIgnoreCase(ColNoSiz[j][0])) {
									if (css.getString(2).equalsIgnoreCase(ColNoSiz[j][2])) {
										// For stores other than the head office, the loaded
										// UNITEDIT goes to both the loaded-value slot and the
										// allocation slot, and is added to head office's
										// allocation slot as a running total; head office's own
										// rows add only sales and sold.
										if (!deptStr[5].equalsIgnoreCase(css.getString(0))) {
											Otott[i][(ColNoSizN * 6) + j] += css.getInt(7); // 原有數
											Otott[i][(3 * j) + 2] += css.getInt(7); // 配貨
											Otott[0][(3 * j) + 2] += css.getInt(7);
											Otott[i][(3 * j)] += css.getInt(4); // 進貨
											Otott[i][(ColNoSizN * 3) + (3 * j)] += css.getInt(3); // 庫存
											Otott[i][(3 * j) + 1] += css.getInt(5); // 銷貨
											Otott[i][(ColNoSizN * 3) + (3 * j) + 1] += css.getInt(6); // 已售
										} else {
											Otott[i][(3 * j) + 1] += css.getInt(5); // 銷貨
											Otott[i][(ColNoSizN * 3) + (3 * j) + 1] += css.getInt(6); // 已售
										}
									}
								}
							}
						}
					}
				}
			}
			css.close();
		}
		if (cs.getCount() > 0) {
			// 本部資料
			mySqlBuf.delete(0, mySqlBuf.toString().length());
			// Head office figures are summed over every department of the goods with no search
			// filter: UNIT10 adds to incoming, and UNIT10 minus UNIT34 minus DSTK adds to stock.
			mySqlBuf.append("select GOODSNOS,SIZE,COLOR,sum(UNIT10),sum(UNIT34),sum(DSTK),sum(UNIT33)").append(" from zadord where GOODSNO=?");
			mySqlBuf.append(" group by GOODSNOS,SIZE,COLOR");
			Cursor cs1 = db.rawQuery(mySqlBuf.toString(), new String[] { mGoods });
			if (cs1.getCount() > 0) {
				while (cs1.moveToNext() == true) {
					String ColorNo;
					ColorNo = cs1.getString(0).substring(cs1.getString(0).indexOf("-") + 1, cs1.getString(0).lastIndexOf("-"));
					for (int j = 0; j < ColNoSizN; j++) {
						if (ColorNo.equalsIgnoreCase(ColNoSiz[j][0])) {
							if (cs1.getString(1).equalsIgnoreCase(ColNoSiz[j][2])) {
								Otott[0][(3 * j)] += cs1.getInt(3); // 本部進貨
								Otott[0][(ColNoSizN * 3) + (3 * j)] += (cs1.getInt(3) - cs1.getInt(4) - cs1.getInt(5)); // 本部庫存
							}
						}
					}
				}
			}
			cs1.close();

			// Old rows and cell maps are cleared before the new grid is built.
			mLayoutRoot.removeAllViews();
			mSizeLink.clear();
			mSizeLink1.clear();
			mCountRow.clear();
			mCountCell.clear();

			// mSizeLink becomes the header row (colour, size, then number, name and size per
			// combination) and mSizeLink1 the label row; both end up 2+3*ColNoSizN long.
			mSizeLink.add("顏色");
			mSizeLink.add("尺寸");
			mSizeLink1.add("NO");
			mSizeLink1.add("門市");
			for (int i = 0; i < ColNoSizN; i++) {
				mSizeLink1.add("進/(存)");
				mSizeLink1.add("本/(銷)");
				mSizeLink1.add("配貨");
				for (int j = 0; j < 3; j++) { // 三個並排
					mSizeLink.add(ColNoSiz[i][j]);
				}
			}

			// Rows 0 and 1 are the two header rows, row 2 is head office (DepNo[0]) and rows 3 to
			// deptN+1 are the other stores, so table row i shows Otott row i-2.
			for (int i = 0; i <= deptN + 1; ++i) {
				mCountRow.put(i, i * 200); // 本部+直營店(N)+COUNT(+1)
				// In a data row, column k shows Otott slot k-2: k%3==1 is an allocation (column 4
				// shows slot 2) as a bare number, while k%3 of 2 or 0 shows incoming or sales with
				// stock or sold in brackets, taken 3*ColNoSizN slots further on. With 2
				// combinations, column 2 shows slot 0 followed by slot 6 in brackets.
				for (int k = 0; k < mSizeLink.size(); ++k) {
					if (i == 0) {
						mCountCell.put(k, mSizeLink.get(k));
					} else if (i == 1) {
						mCountCell.put((i * 200) + k, mSizeLink1.get(k));
					} else if (k == 0) {
						mCountCell.put((i * 200) + k, DepNo[i - 2]);
					} else if (k == 1) { // 門市
						mCountCell.put((i * 200) + k, DepNa[i - 2]); // 門市
					} else if (k % 3 == 1) { // 進
						mCountCell.put((i * 200) + k, "" + Otott[i - 2][k - 2]);
					} else if ((k % 3 == 2) | (k % 3 == 0)) { // 退 售
						mCountCell.put((i * 200) + k, Otott[i - 2][k - 2] + "(" + Otott[i - 2][(mSizeLink.size() - 2) + (k - 2)] + ")");
					}
				}
			}
			if (mCountCell.size() > 0) {
				ArrayList<TableAdapter.TableRow> table = new ArrayList<TableAdapter.TableRow>();
				table.removeAll(table);
				for (int i = 0; i <= deptN + 1; ++i) {
					TableAdapter.TableCell[] titles = new TableAdapter.TableCell[ColNoSizN * 3 + 2];
					for (int k = 0; k < titles.length; ++k) {
						titles[k] = new TableAdapter.TableCell(Wwidth / tabless - 8, tableHeight, 0);
					}
					table.add(new TableAdapter.TableRow(titles));
				}
				// Cell texts come from mCountCell by row index and all rows share one cell size,
				// so the first TableRow serves as the template for every row.
				int i = 0;
				TableAdapter.TableRow tableRow = table.get(i);
				for (i = 0; i <= deptN + 1; i++) {
					TableRowView row = new TableRowView(this, tableRow, 1, i);
					mLayoutRoot.addView(row);
				}
			}
		}
		db.close();
		cs.close();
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
	 * 表格中的一列，每一格為一個TextView
	 */
	public class TableRowView extends LinearLayout {

		/**
		 * Lays out one table row of TextViews sized by tableRow's cells, with text from mCountCell
		 * under row i times 200 plus the column, or 'X' when missing. Header rows and the first
		 * two columns take a background from the third ';' field of DBUtil.ColorGetTxt; data
		 * columns are coloured by their place in each group of three, and the allocation cells of
		 * store rows below head office get a Clickable.
		 */
		public TableRowView(Context context, TableAdapter.TableRow tableRow, int iMode, int i) {
			super(context);
			setOrientation(HORIZONTAL);
			for (int j = 0; j < tableRow.getSize(); ++j) {
				TableAdapter.TableCell tableCell = tableRow.getCellValue(j);
				LayoutParams layoutParams = new LayoutParams(tableCell.width, tableCell.height);
				// The right and bottom margins let the black row background show through as grid
				// lines.
				layoutParams.setMargins(0, 0, 1, 1); // 設定邊寬

				TextView textCell = new TextView(context);
				textCell.setLines(1);
				textCell.setGravity(Gravity.CENTER);
				textCell.setBackgroundColor(Color.WHITE);
				if (mCountRow.containsKey(i)) {
					int nCellKey = mCountRow.get(i);
					if (mCountCell.containsKey(nCellKey + j)) {
						textCell.setText(String.valueOf(mCountCell.get(nCellKey + j)));
					} else {
						textCell.setText("X");
					}
				} else {
					textCell.setText("X");
				}
				// The id equals the mCountCell key, so handlers can find this cell again.
				textCell.setId(i * 200 + j); // 最多兩百欄
				textCell.setTextColor(Color.BLACK);

				if (i < 1 || j < 2) {
					// Display passes iMode 1, which sends the two header rows to the
					// colour-and-size branch below.
					if (i > 0 && j == 0 && iMode == 0) {
						// 當如果[0]直排本部各款品名
						String colorN = DBUtil.ColorGetTxt(GalleryViewV.this, (String) textCell.getText().toString());
						String[] colors = colorN.split(";");
						textCell.setBackgroundColor(Utilis.toInt(colors[2])); // 第3個為底色
					} else if ((i == 0 | i == 1) && j > 1 && iMode == 1) {
						// 否則橫列為尺寸顏色
						String colorN = DBUtil.ColorGetTxt(GalleryViewV.this, (String) textCell.getText().toString());
						String[] colors = colorN.split(";");
						if ((j + 1) % 3 == 0) {
							textCell.getText().toString();
							colorN = DBUtil.ColorGetTxt(GalleryViewV.this, (String) textCell.getText().toString());
							colors = colorN.split(";");
						}
						// (j+1)%3==2 picks columns 4, 7, and so on, the size column of each group,
						// which gets a fixed background instead of a colour lookup.
						if ((j + 1) % 3 == 2) {
							textCell.setBackgroundResource(R.drawable.keypad_blue2);
						} else {
							textCell.setBackgroundColor(Utilis.toInt(colors[2])); // 第3個為底色
						}
					} else {
						textCell.setBackgroundColor(Color.rgb(208, 208, 208));
					}
				} else { // 其他品名庫存
					// (j+2)%3 values of 1, 2 and 0 are columns 2, 3 and 4 of each group: incoming
					// with stock, sales with sold, and allocation.
					if ((j + 2) % 3 == 1) {
						textCell.setBackgroundResource(R.drawable.keypad_yellow);
					} else if ((j + 2) % 3 == 2) { // 銷售陪退
						textCell.setBackgroundResource(R.drawable.keypad_green);
					} else if ((j + 2) % 3 == 0) { // 調貨
						// Only store rows below head office (row 2) are editable; the head office
						// allocation is the computed total.
						if (i > 2) {
							textCell.setOnClickListener(new Clickable(i, j));
						}
						if (i == 2) { // 本部
							textCell.setBackgroundResource(R.drawable.keypad_green);
						} else {
							textCell.setBackgroundResource(R.drawable.keypad_blue2);
						}
					}
				}
				addView(textCell, layoutParams);
			}
			setBackgroundColor(Color.BLACK);
		}
	}

	/**
	 * Remembers a cell's table row and column, so that a tap passes them, with the view id and the
	 * current mChoiceMode, to handleCount.
	 */
	class Clickable implements View.OnClickListener {
		private int mRow = 0;
		private int mCell = 0;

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

	private ProcessKeypadInput processListener = new ProcessKeypadInput();

	/**
	 * One listener for the keypad, the choice buttons and the quick-change buttons, dispatching on
	 * the view id after a vibration.
	 */
	class ProcessKeypadInput implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Utilis.runVibrate(GalleryViewV.this);
			int id = v.getId();
			switch (id) {
			case R.id.btn_bsave:
				SAVEDATA(5);
				break;
			case R.id.btn_choice_all:
				// Sets every store allocation to the typed number, then clears the keypad and
				// marks the goods modified.
				onSetAll();
				cleanNumber();
				modify = 1;
				break;
			case R.id.btn_choice_row:
				clearAllBackground();
				Button mBtnChoiceRow = (Button) findViewById(id);
				mBtnChoiceRow.setBackgroundResource(R.drawable.keypad_count_focus);
				mChoiceMode = 1;
				break;
			case R.id.btn_choice_cell:
				clearAllBackground();
				Button mBtnChoiceCell = (Button) findViewById(id);
				mBtnChoiceCell.setBackgroundResource(R.drawable.keypad_count_focus);
				mChoiceMode = 2;
				break;
			case R.id.btn_choice_single:
				clearAllBackground();
				Button mBtnChoiceStd = (Button) findViewById(id);
				mBtnChoiceStd.setBackgroundResource(R.drawable.keypad_count_focus);
				mChoiceMode = 0;
				break;
			case R.id.btn_clean_number:
				cleanNumber();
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
				// Toggles the sign mode: the button shows '-' and a positive buffer is negated, or
				// '+' and a negative buffer is made positive, so '12' becomes '-12' and back.
				if (mCountMode == 0) {
					mCountMode = 1;
					Button mMulBtn = (Button) findViewById(R.id.btn_opreate_plus);
					mMulBtn.setText("-");
					int value = Utilis.toInt((String) mBuf.toString());
					if (value > 0) {
						mBuf.delete(0, mBuf.length());
						mBuf.append(0 - value);
					}
					mInput.setText(mBuf.toString());
				} else {
					mCountMode = 0;
					Button mMulBtn = (Button) findViewById(R.id.btn_opreate_plus);
					mMulBtn.setText("+");
					try {
						int value = Utilis.toInt((String) mBuf.toString());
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
			// Quick changes to every store allocation, applied and saved by SAVEDATA: 3 copies
			// sales, 0 zeroes, 2 doubles, 1 adds one.
			case R.id.makexs:
				SAVEDATA(3);
				break;
			case R.id.make0:
				SAVEDATA(0);
				break;
			case R.id.makeplus:
				SAVEDATA(1);
				break;
			case R.id.makex2:
				SAVEDATA(2);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Resets the four choice buttons to the plain background before the chosen one is highlighted.
	 */
	private void clearAllBackground() {
		Button mBtnChoiceAll = (Button) findViewById(R.id.btn_choice_all);
		mBtnChoiceAll.setBackgroundResource(R.drawable.keypad_count2);
		Button mBtnChoiceCell = (Button) findViewById(R.id.btn_choice_cell);
		mBtnChoiceCell.setBackgroundResource(R.drawable.keypad_count2);
		Button mBtnChoiceRow = (Button) findViewById(R.id.btn_choice_row);
		mBtnChoiceRow.setBackgroundResource(R.drawable.keypad_count2);
		Button mBtnChoiceStd = (Button) findViewById(R.id.btn_choice_single);
		mBtnChoiceStd.setBackgroundResource(R.drawable.keypad_count2);

	}

	/**
	 * Appends a digit while the buffer is under five characters; a leading '0' is dropped first,
	 * so '0' then '7' gives '7'. A minus sign counts towards the limit.
	 */
	public void processNumber(String number) {
		if (mBuf.length() < 5) {
			if (mBuf.length() > 0) {
				if (mBuf.charAt(0) == '0')
					mBuf.delete(0, 1);
			}
			mBuf.append(number);
			mInput.setText(mBuf.toString());
		} else {
			Toast.makeText(this, "超過顯示位數", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Empties the buffer and shows '0' in the input field.
	 */
	public void cleanNumber() {
		int len = mBuf.length();
		if (len > 0)
			mBuf.delete(0, len);
		mInput.setText("0");
	}

	/**
	 * Writes the typed number into every store allocation cell (columns 4, 7, and so on of rows 3
	 * and up), both in mCountCell and in Otott, and rebuilds the head office allocation as their
	 * sum. Head office slots are zeroed first so the sums do not add onto the loaded totals; with
	 * 3 stores and 5 typed, each head office allocation becomes 15.
	 */
	private void onSetAll() {
		for (int j = 4; j < mSizeLink.size(); j = j + 3) {
			Otott[0][j - 2] = 0;
		}
		mAddValue = Utilis.toInt(mBuf.toString());
		for (int i = 3; i < mCountRow.size(); ++i) {
			int nCellKey = mCountRow.get(i);
			for (int j = 4; j < mSizeLink.size(); j = j + 3) {
				Utilis.toInt((String) mCountCell.get(nCellKey + j));
				int value = mAddValue;
				mCountCell.remove(nCellKey + j);
				mCountCell.put(nCellKey + j, String.valueOf(value));
				Otott[i - 2][j - 2] = value;
				Otott[0][j - 2] += value;
				TextView view = (TextView) mLayoutRoot.findViewById(nCellKey + j);
				view.setText(String.valueOf(value));
			}
		}

		int nCellKey = mCountRow.get(2);
		for (int j = 4; j < mSizeLink.size(); j = j + 3) {
			mCountCell.remove(nCellKey + j);
			mCountCell.put(nCellKey + j, String.valueOf(Otott[0][j - 2]));
			TextView view = (TextView) mLayoutRoot.findViewById(nCellKey + j);
			view.setText(String.valueOf(Otott[0][j - 2]));
		}

	}

	/**
	 * Applies the typed number per mode, then recomputes Otott and the head office totals from the
	 * cell texts, so mCountCell holds the new values. Mode 0 adds to one cell and keeps the buffer
	 * for further taps, except that a typed 0 clears the cell; modes 1 to 3 overwrite and clear
	 * the keypad. A cell showing 4 with 3 typed becomes 7 in mode 0 and 3 in mode 2.
	 */
	private void handleCount(int id, int row, int cell, int mode) {
		mAddValue = Utilis.toInt((String) mBuf.toString());

		if (mode == 0) {
			int nCellKey = mCountRow.get(row);
			int value = Utilis.toInt((String) mCountCell.get(nCellKey + cell));
			if (mAddValue != 0)
				value += mAddValue;
			else
				value = mAddValue;
			mCountCell.remove(nCellKey + cell);
			mCountCell.put(nCellKey + cell, String.valueOf(value));
			TextView view = (TextView) mLayoutRoot.findViewById(id);
			view.setText(String.valueOf(value));

		} else if (mode == 1) {
			int nCellKey = mCountRow.get(row);
			// From column 4 on, i%3==1 marks the allocation columns of the tapped row.
			for (int i = 3; i < mSizeLink.size(); i++) {
				if (i % 3 == 1) {
					int value = Utilis.toInt((String) mCountCell.get(nCellKey + i));
					value = mAddValue;
					mCountCell.remove(nCellKey + i);
					mCountCell.put(nCellKey + i, String.valueOf(value));
					TextView view = (TextView) mLayoutRoot.findViewById(nCellKey + i);
					view.setText(String.valueOf(value));
				}
			}
			cleanNumber();

		} else if (mode == 2) {
			for (int i = 3; i < mCountRow.size(); i++) {
				int nCellKey = mCountRow.get(i);
				int value = Utilis.toInt((String) mCountCell.get(nCellKey + cell));
				value = mAddValue;
				mCountCell.remove(nCellKey + cell);
				mCountCell.put(nCellKey + cell, String.valueOf(value));
				TextView view = (TextView) mLayoutRoot.findViewById(nCellKey + cell);
				view.setText(String.valueOf(value));
			}
			cleanNumber();
		} else if (mode == 3) {
			for (int i = 3; i < mCountRow.size(); i++) {
				int nCellKey = mCountRow.get(i);
				for (int j = 4; j < mSizeLink.size(); j = j + 3) {
					int value = Utilis.toInt((String) mCountCell.get(nCellKey + j));
					value = mAddValue;
					mCountCell.remove(nCellKey + j);
					mCountCell.put(nCellKey + j, String.valueOf(value));
					TextView view = (TextView) mLayoutRoot.findViewById(nCellKey + j);
					view.setText(String.valueOf(value));
				}
			}
			cleanNumber();
		}
		// 寫入BUFFER
		for (int j = 4; j < mSizeLink.size(); j = j + 3) {
			Otott[0][j - 2] = 0;
		}
		for (int i = 3; i < mCountRow.size(); ++i) {
			int nCellKey = mCountRow.get(i);
			for (int j = 4; j < mSizeLink.size(); j = j + 3) {
				int value = Utilis.toInt((String) mCountCell.get(nCellKey + j));
				Otott[i - 2][j - 2] = value;
				Otott[0][j - 2] += value;
			}
		}

		// Row 2 is head office; its allocation cells are updated to the new totals.
		int nCellKey = mCountRow.get(2);
		for (int j = 4; j < mSizeLink.size(); j = j + 3) {
			mCountCell.remove(nCellKey + j);
			mCountCell.put(nCellKey + j, String.valueOf(Otott[0][j - 2]));
			TextView view = (TextView) mLayoutRoot.findViewById(nCellKey + j);
			view.setText(String.valueOf(Otott[0][j - 2]));
		}

	}

	// 顯示圖片
	public class ImageAdapter extends BaseAdapter {

		/**
		 * Background resource read from the Gallery styleable and set on every image.
		 */
		int mGalleryItemBackground;
		private Context mContext;
		private List<String> lis;

		public ImageAdapter(Context c, List<String> li) {
			mContext = c;
			lis = li;
			TypedArray a = obtainStyledAttributes(R.styleable.Gallery);
			mGalleryItemBackground = a.getResourceId(0, 0);
			a.recycle();
		}

		@Override
		public int getCount() {
			return lis.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new ImageView is made on each call. Images get 160x200 only when the screen is
			// wider than 800 or taller than 1280, so 1080x1920 gets 160x200 while 720x1280 gets
			// 80x100.
			ImageView imageView = new ImageView(mContext);
			Bitmap bm = Utilis.getLimitBitmap(lis.get(position).toString(), 60, 80);
			imageView.setImageBitmap(bm);
			// 顯示圖片的方式
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			// 設定顯示圖片的配置
			if ((Wwidth > 580 || Wheight > 1000) && (Wwidth > 800 || Wheight > 1280))
				imageView.setLayoutParams(new Gallery.LayoutParams(160, 200));
			else
				imageView.setLayoutParams(new Gallery.LayoutParams(80, 100));
			imageView.setBackgroundResource(mGalleryItemBackground);
			return imageView;
		}
	}

	// 儲存資料
	private void SAVEDATA(int mode) {
		// Applies a quick change to every store allocation, writes each changed value to that
		// store's NEED row, then runs SaveZord and redisplays the goods from the database. Mode 3
		// takes the slot before the allocation, which is sales; mode 5 changes no value and only
		// saves. Doubling 4 gives 8, while +1 on 0 stays 0.
		SQLiteDatabase db = Utilis.getDB(this);
		for (int i = 3; i < mCountRow.size(); i++) {
			int nCellKey = mCountRow.get(i);
			int Loca = -1;
			for (int j = 4; j < mSizeLink.size(); j += 3) {
				Loca++;
				int valueN = Otott[i - 2][j - 2];
				int valueO = valueN;

				// Column 0 of the row holds the store number, used with goods-colour-size as the
				// GOODSNOS key.
				String Deptno = (String) mCountCell.get(nCellKey);
				String[] mS = ColNoSiz[Loca];
				String mColor = mS[0];
				String mSize = mS[2];
				String[] value1 = { Deptno, mGoods + "-" + mColor + "-" + mSize };
				ContentValues value = new ContentValues();
				if (mode == 0) { // 歸零
					valueN = 0;
				} else if (mode == 1) { // +1
					if (valueN != 0)
						valueN++;
				} else if (mode == 2) { // 翻倍
					valueN = valueN * 2;
				} else if (mode == 3) { // 取前一欄數值
					valueN = Otott[i - 2][j - 3];
				}
				Otott[i - 2][j - 2] = valueN;
				value.put("UNITEDIT", Integer.valueOf(valueN));
				// Here valueO is the current in-memory value rather than the loaded one; SaveZord
				// below writes every cell that differs from the loaded value.
				if (valueN != valueO) { // 如果有異動則進行修改
					db.update("zadord", value, "DEPTNO=? and GOODSNOS=? and FDEPTNO='NEED' ", value1);
					modify = 1;
				}
			}
		}

		db.close();
		SaveZord("");
		Display(positions);
	}

	// 儲存資料
	private void SaveZord(String isDATE) {
		// Writes each store allocation that differs from the loaded UNITEDIT to that store's NEED
		// row for goods-colour-size. If no row matched, a NEED row is inserted by copying the
		// goods fields from a zadord row of the same goods, with zero quantities and the new
		// UNITEDIT.
		SQLiteDatabase db = Utilis.getDB(this);
		for (int i = 3; i < mCountRow.size(); i++) {
			int nCellKey = mCountRow.get(i);
			int Loca = -1;
			for (int j = 4; j < mSizeLink.size(); j += 3) {
				Loca++;
				int valueN = Otott[i - 2][j - 2];
				int valueo = Otott[i - 2][(ColNoSizN * 6) + Loca]; // 原有數

				if (valueN != valueo) { // 如果有異動則進行修改
					String Deptno = (String) mCountCell.get(nCellKey);
					String[] mS = ColNoSiz[Loca];
					String mColor = mS[0];
					String mSize = mS[2];

					String[] value1 = { Deptno, mGoods + "-" + mColor + "-" + mSize };
					ContentValues value = new ContentValues();
					value.put("UNITEDIT", Integer.valueOf(valueN));

					int result = db.update("zadord", value, "DEPTNO=? and GOODSNOS=? and FDEPTNO='NEED' ", value1);
					if (result == 0) { // 無資料時重新創建一筆ZORD
						// valueN is an int written into the SQL text while the other values are
						// bound; the row copied is whichever one SQLite returns first for the
						// goods.
						String SQLS = "insert into zadord (DEPTNO,GOODSNO,GOODSNOS,GOODSNAME,GOODSTYPE,SUPPLY,COLOR,SIZE" + ",COLORS,SIZES,PIC,AASTK,DSTK,UNIT10,UNIT21_20,UNIT33,UNIT34" + ",FDEPTNO,UNITDEF,UNITEDIT) " + " select ?," + "A.GOODSNO,?" + ",A.GOODSNAME,A.GOODSTYPE,A.SUPPLY,A.COLOR,A.SIZE" + ",A.COLORS,A.SIZES,A.PIC,0,0,0,0,0,0" + ",'NEED',0," + valueN + " from zadord as A where GOODSNO=? order by ? limit 1";
						db.execSQL(SQLS, new Object[] { Deptno, mGoods + "-" + mColor + "-" + mSize, mGoods, mGoods });
					}

					modify = 1;
				}
			}
		}

		db.close();
	}

	/**
	 * Returns a bitmap h/5 taller than src, with src on top and, below it, src's lower half
	 * flipped and stretched by 1.2, starting 4 px under src and faded by a gradient. For a 100x200
	 * source the reflection is 120 px tall and the result 240 px, so 36 px of the reflection show.
	 */
	public static Bitmap createReflectionBitmap(Bitmap src) {
		int REFLECTION_GAP = 4;
		final int w = src.getWidth();
		final int h = src.getHeight();
		final Matrix matrix = new Matrix();
		matrix.preScale(1, -1.2f);
		final Bitmap rsrc = Bitmap.createBitmap(src, 0, h / 2, w, h / 2, matrix, true);
		final Bitmap rdest = Bitmap.createBitmap(w, (h / 5) + h, Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(rdest);
		canvas.drawBitmap(src, 0, 0, null);
		canvas.drawBitmap(rsrc, 0, h + REFLECTION_GAP, null);
		final Paint p = new Paint();
		// Alpha falls from 0x80 to 0 down the reflection; DST_IN keeps the drawn pixels only as
		// opaque as the gradient.
		final LinearGradient shader = new LinearGradient(0, h, 0, rdest.getHeight() + REFLECTION_GAP, 0x80ffffff, 0x00ffffff, Shader.TileMode.CLAMP);
		p.setShader(shader);
		p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawRect(0, h, w, rdest.getHeight(), p);
		return rdest;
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

}
