/*
 * Shows an activity whose top strip is a gallery of product images read from the local qdetail
 * table, and whose lower area is a grid of quantities for the selected product. With nState 0 the
 * grid comes from Display and makeTable, one row per color and three columns per size. With nState
 * 1, DisplayPart0 builds comma-separated rows in Lines, one per department, either locally from
 * qitems or from an HTTP reply handled by mHandlerQm, and makeCountCellTalbe lays them out. Both
 * grid builders put cells into mCountCell under the key row*200+column, with mCountRow mapping a
 * row index to its key base, and TableRowView reads both maps when each row view is created, so
 * the maps must be filled before rows are added to mLayoutRoot. The color buttons and MainClick
 * change LocX, LocY and mMode, then rebuild the grid from the current Lines.
 */
package com.zenlelio.lib;

import android.app.Activity;
import android.app.ProgressDialog;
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
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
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
import com.fenrero.main.R;

import java.io.File;
import java.lang.reflect.Array;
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

public class GalleryViewS extends Activity{
	/**
	 * Message code the download thread in DisplayPart0 uses to hand the server reply to
	 * mHandlerQm.
	 */
	protected static final int REFRESH_DATA = 1;
	public ItemData iData;
	private Button mBtnCor1, mBtnCor2, mBtnCor3, mBtnCor4, mBtnCor5, mBtnCor6,
			mBtnCor7, mBtnCor8, mBtnCor9, mBtnCor10, mBtnCor11, mBtnCor12,
			mBtnCor13, mBtnCor14, mBtnCor15, mBtnCor16, mBtnCor17, mBtnCor18,
			mBtnCor19, mBtnCor20;
	private TextView mTextView01, mTextView07, mTextView08, mTextView20,
			mTextView21, mTextView22;
	private Gallery mGallery01;
	private LinearLayout lTableView=null;
	private LinearLayout mLayoutRoot=null;
	/**
	 * Fallback image path used by ChkPic for any PIC value whose extension getImageFile rejects.
	 */
	final String filepath = Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"ZenleLio"+File.separator+"PARA"+File.separator+"04.jpg";
	private String uriAPI = null;
	/**
	 * Filled by makeTable from the COLORNO and COLOR strings split on the full-width comma; index
	 * i of both lists describes grid row i+1.
	 */
	private ArrayList<String> mArrayColorNumber=new ArrayList<String>();
	private ArrayList<String> mArrayColorName=new ArrayList<String>();
	/**
	 * Column header list; its size sets the column count in makeTable and, in DisplayPart0, the
	 * offset (size-2) of the bracketed value paired with each cell.
	 */
	private LinkedList<String> mSizeLink = new LinkedList<String>();
	private LinkedList<String> mSizeLink1 = new LinkedList<String>();
	/**
	 * Grid model shared with TableRowView: mCountRow maps row r to r*200, and mCountCell holds the
	 * text of cell c of that row under r*200+c, so a row may hold up to 200 columns.
	 */
	private HashMap<Integer, Integer> mCountRow=new HashMap<Integer, Integer>();
	private HashMap<Integer, String> mCountCell=new HashMap<Integer, String>();
	private ImageButton mImgBtnSearch;
	private ImageButton mImgBtnRobk;
	/**
	 * nState 0 selects the color/size grid (Display), and 1 selects the department grid
	 * (DisplayPart0). nPart becomes 1 in onCreate when DEPT settings 1 and 6 differ.
	 */
	private int Wwidth, Wheight,nState=0,nPart=0;
	private EditText mEdSearch;
	private String[] Amid, Apicstr, Abatch,GoodsNo;
	private String mGoods="";
	/**
	 * PSWD equal to 1 hides the P0/P1 prefix of the price line; records is the number of gallery
	 * items loaded by updateListView.
	 */
	private int records = 0, positions = 0,PSWD= Utilis.toInt(Utilis.getIni(this,"SYS", "DEPT",5));
	/**
	 * ColNoSiz has one row per COLOR/SIZE/UNIT1 group, stored as [0]=COLOR, [1]=UNIT1, [2]=SIZE,
	 * which is also the order of each header triple in Lines[0].
	 */
	private String mSplitColorNo, mSplitSizes, mSplitColor,mCountList,DepNo[],DepNa[],ColNoSiz[][];
	/**
	 * Number of department rows; index 0 of DepNo/DepNa is always the own department from DEPT
	 * setting 6.
	 */
	private int deptN=1;
	/**
	 * Otott[dept] holds 3 values per color/size group in its first half (group*3 + 0, 1, 2) and
	 * the bracketed companions at the same positions offset by ColNoSizN*3. Each xMode row gives,
	 * for the matching mMode, the order in which those three value positions become column groups
	 * in the rotated grid.
	 */
	private int[][] Otot,Otott,xMode={{0,1,2},{2,0,1},{0,2,1},{1,2,0}};
	/**
	 * Lines[0] is the header of group triples, Lines[1] the sub-header, and each later line is one
	 * department: code, name, then one "a(b)" value per column.
	 */
	private String Lines[];
	private int mMode=0;
	/**
	 * modeName is indexed by mMode and names the column-group order that the same-index row of
	 * xMode produces; modeName2 labels the three header rows of the rotated grid.
	 */
	private String[] modeName={"進-銷-存","存-進-銷","進-存-銷","銷-進-存"},modeName2={"NO","顏色","尺寸"};
	private String mDept=Utilis.getIni(this,"SYS", "DEPT",1);
	/**
	 * LocX is the number of leading group triples skipped in the department grid, LocY the number
	 * of leading department rows skipped; ColNoSizN is the number of group triples.
	 */
	private int LocX=0, LocY=0,ColNoSizN=0;
	private String[] menu_X={"追蹤","切換庫存分析","網頁附圖編輯輸出","預購留貨清單","放大","返回"}, numberLevel1, numberLevel2;
	/**
	 * btnSet[i] is the triple index where button slot i starts, and btnNM[i] its label; both are
	 * rebuilt from Lines[0] each time the department grid is built.
	 */
	private int[] btnSet=new int[21];
	private String[] btnNM=new String[21];
	private String aInput=null,batch=null;
	/**
	 * Both are overwritten in onCreate from the screen size; tabless is the number of cells that
	 * share the screen width.
	 */
	private int tableHeight=30,tabless=10;
	/**
	 * Only passed through to handleCount by Clickable.
	 */
	private int mChoiceMode = 3;
	public ProgressDialog myDialog=null;
	/**
	 * A value of 0 makes DisplayPart0 compute the department grid locally even when the network is
	 * available.
	 */
	private int of_line=Utilis.toInt(Utilis.getIni(this,"SYS", "IMPORT",3));
	/**
	 * Runs on the thread that created the activity, so the download thread reaches the views only
	 * through this handler. The reply replaces Lines and resets the button and grid state exactly
	 * as the local branch of DisplayPart0 does.
	 */
	Handler mHandlerQm = new Handler() {
			public void handleMessage(Message msg) {
				String Hresult=null;
				switch (msg.what){
				case REFRESH_DATA:
					//===========QMTRIO================
					if (msg.obj instanceof String) {
						Hresult = (String) msg.obj;
					}
					if(Hresult!=null) {
					Log.i("DOWNLOAD_5_qmtrio_Report===", "" + Hresult);
					// A reply needs at least one CRLF after its third character to count as table
					// data; anything else leaves the current grid untouched.
					if (Hresult.indexOf("\r\n") > 2) {
						mLayoutRoot.removeAllViews();
						mCountRow.clear();
						mCountCell.clear();
						// The reply becomes Lines, so its rows must follow the same layout that
						// DisplayPart0 builds locally: two header lines, then one line per
						// department.
						Lines = Hresult.split("\r\n");
						// This btnNM is a local array that shadows the field of the same name, and
						// it is the one passed to resetBottom.
						String[] btnM, btnNM = new String[21];
						// The two header lines are not departments, so deptN counts only the
						// remaining lines.
						deptN = Lines.length - 2;
						LocX = 0;
						LocY = 0;
						mMode = 0;
						for (int e = 0; e <= 20; e++) {
							btnSet[e] = 0;
						}
						for (int e = 0; e <= 20; e++) {
							btnNM[e] = "";
						}//==============init===============================
						// Button slots come from the middle field of each header triple, at
						// indexes 3, 6, 9 and so on. Slot 0 is the first value, and each later
						// change of value opens a new slot starting at 4.
						btnM = Lines[0].split(",");
						if (btnM.length > 2) {
							int bg = 3;
							String btnCol = btnM[3];
							btnNM[0] = btnM[3];//第一個顏色
							for (int e = 6; e < btnM.length; e = (e + 3)) {
								if (!btnM[e].equalsIgnoreCase(btnCol)) {
									bg = bg + 1;
									// Example: the middle fields read A, A, B at e=3, 6, 9; at e=9
									// the value changes, so bg becomes 4, btnSet[4]=9/3-1=2 and
									// btnNM[4]=B, letting that button skip the first two triples.
									btnSet[bg] = ((e / 3) - 1);
									btnNM[bg] = btnM[e];
									btnCol = btnM[e];
								}
							}
							// reCount_btn reads Lines[2], resetBottom needs btnSet, and
							// makeCountCellTalbe must run last because it fills the maps and then
							// adds the row views.
							reCount_btn();
							resetBottom(btnNM);
							makeCountCellTalbe();
						} else {
							((LinearLayout)findViewById(R.id.layout_color)).setVisibility(View.INVISIBLE);
							Display(positions);
						}
					}
				}
					break;
				}
			}
		};
	/**
	 * Sizes the table from the screen, wires the buttons, then loads gallery items from the
	 * "GalleryChild" extra and shows the first item's department grid.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Wwidth = dm.widthPixels;
		Wheight = dm.heightPixels;
		setContentView(R.layout.galleryps);
		mGallery01 = (Gallery) findViewById(R.id.myGallery1s);
		mImgBtnSearch = (ImageButton) findViewById(R.id.imageButton15s);
		mImgBtnRobk = (ImageButton) findViewById(R.id.imageButton16s);
		mEdSearch = (EditText) findViewById(R.id.edSearchs);
		// The gallery height is fixed in pixels, independent of screen density.
		mGallery01.getLayoutParams().height = 222;
		tabless=10;
		// Each row is one twenty-sixth of the screen height, for example 1920/26 = 73 pixels.
		tableHeight=(Wheight/26);
		// Example: width 1080 gives 1080/140+1 = 8 cells across, and width 720 gives 720/100+2 =
		// 9.
		tabless=(Wwidth>800)? (Wwidth/140+1):(Wwidth/100+2);
		mTextView01 = (TextView) findViewById(R.id.textViewg1s);
		mTextView07 = (TextView) findViewById(R.id.textViewg7s);
		mTextView08 = (TextView) findViewById(R.id.textViewg8s);
		mTextView20= (TextView) findViewById(R.id.textViewg20s);
		mTextView21 = (TextView) findViewById(R.id.textViewg21s);
		mTextView22 = (TextView) findViewById(R.id.textViewg22s);
		//=========================================================
		mBtnCor1 = (Button) findViewById(R.id.btn_col_top1);
		mBtnCor2 = (Button) findViewById(R.id.btn_col_top2);
		mBtnCor3 = (Button) findViewById(R.id.btn_col_top3);
		mBtnCor4 = (Button) findViewById(R.id.btn_col_top4);
		mBtnCor5 = (Button) findViewById(R.id.btn_col_top5);
		mBtnCor6 = (Button) findViewById(R.id.btn_col_top6);
		mBtnCor7 = (Button) findViewById(R.id.btn_col_top7);
		mBtnCor8 = (Button) findViewById(R.id.btn_col_top8);
		mBtnCor9 = (Button) findViewById(R.id.btn_col_top9);
		mBtnCor10 = (Button) findViewById(R.id.btn_col_top10);
		mBtnCor11 = (Button) findViewById(R.id.btn_col_top11);
		mBtnCor12 = (Button) findViewById(R.id.btn_col_top12);
		mBtnCor13 = (Button) findViewById(R.id.btn_col_top13);
		mBtnCor14 = (Button) findViewById(R.id.btn_col_top14);
		mBtnCor15 = (Button) findViewById(R.id.btn_col_top15);
		mBtnCor16 = (Button) findViewById(R.id.btn_col_top16);
		mBtnCor17 = (Button) findViewById(R.id.btn_col_top17);
		mBtnCor18 = (Button) findViewById(R.id.btn_col_top18);
		mBtnCor19 = (Button) findViewById(R.id.btn_col_top19);
		mBtnCor20 = (Button) findViewById(R.id.btn_col_top20);
		((Button)findViewById(R.id.btn_col_all)).setOnClickListener(new MainClick());
		mBtnCor1.setOnClickListener(new MainClick());
		mBtnCor2.setOnClickListener(new MainClick());
		mBtnCor3.setOnClickListener(new MainClick());
		mBtnCor4.setOnClickListener(new MainClick());
		mBtnCor5.setOnClickListener(new MainClick());
		mBtnCor6.setOnClickListener(new MainClick());
		mBtnCor7.setOnClickListener(new MainClick());
		mBtnCor8.setOnClickListener(new MainClick());
		mBtnCor9.setOnClickListener(new MainClick());
		mBtnCor10.setOnClickListener(new MainClick());
		mBtnCor11.setOnClickListener(new MainClick());
		mBtnCor12.setOnClickListener(new MainClick());
		mBtnCor13.setOnClickListener(new MainClick());
		mBtnCor14.setOnClickListener(new MainClick());
		mBtnCor15.setOnClickListener(new MainClick());
		mBtnCor16.setOnClickListener(new MainClick());
		mBtnCor17.setOnClickListener(new MainClick());
		mBtnCor18.setOnClickListener(new MainClick());
		mBtnCor19.setOnClickListener(new MainClick());
		mBtnCor20.setOnClickListener(new MainClick());
		lTableView = (LinearLayout) findViewById(R.id.tableviews);
		lTableView.setVisibility(View.VISIBLE);
		mLayoutRoot=(LinearLayout) findViewById(R.id.root);
		// "GalleryChild" holds three ";"-separated fields: a batch or a list of goods numbers, the
		// lookup kind, and the initial nState. A missing field throws here.
		Bundle extras = getIntent().getExtras();
		String aa = extras.getString("GalleryChild");
		String[] arrayW = aa.split(";");
		batch=arrayW[0];
		int locates=Utilis.valuesInt(arrayW[1]);
		nState=Utilis.valuesInt(arrayW[2]);
		// nPart changes the first size column label in makeTable and the QKIND sent from the
		// long-click menu.
		if (!Utilis.getIni(this,"SYS", "DEPT", 1).equalsIgnoreCase(Utilis.getIni(this,"SYS", "DEPT", 6))){nPart=1;}
		SQLiteDatabase db = Utilis.getDB(this);
		//============================================================//
		Cursor cs1 =null;
        StringBuffer mySqlBuf = new StringBuffer(); 
         // Kind 1 loads every row of one batch; any other kind treats field 0 as a quoted,
         // comma-separated list of GOODSNO values.
         if (locates==1){
    	      mySqlBuf.append("select MID,PIC,GOODSNO,BATCH from qdetail");
  	          mySqlBuf.append(" where BATCH =?");
  	          mySqlBuf.append(" order by MID desc");
  	          cs1 = db.rawQuery(mySqlBuf.toString(),new String[]{String.valueOf(batch)});
    		    if (cs1.getCount()>0) {
	                updateListView(cs1);    //更新listView的内容
	                // The first item's department grid is shown at start whatever nState was
	                // passed in.
	                DisplayPart0(0);
	                // Only a notice is shown at 300 or more rows; all rows are still copied into
	                // the gallery arrays.
	                if (cs1.getCount()>=300){
	                	Toast.makeText(this, "超過300筆的部分無法顯示!請下次縮小範圍!", Toast.LENGTH_SHORT).show();
	                }
                }
         }else{
        	  mySqlBuf.append("select MID,PIC,GOODSNO,BATCH from qdetail");
    	      // One "?" per parsed value, for example "'A1','B2'" gives "in (?,?)" bound to A1 and
    	      // B2.
    	      String[] goodsArgs = splitInList(batch);
    	      StringBuilder marks = new StringBuilder();
    	      for (int q = 0; q < goodsArgs.length; q++) {
    	          if (q > 0) {
    	              marks.append(",");
    	          }
    	          marks.append("?");
    	      }
    	      mySqlBuf.append(" where GOODSNO in (" + marks.toString() +")");
    	      mySqlBuf.append(" order by MID desc");
    	      cs1 = db.rawQuery(mySqlBuf.toString(),goodsArgs);
              if (cs1.getCount()>0) {
                updateListView(cs1);    //更新listView的内容
                DisplayPart0(0);
                if (cs1.getCount()>=300){
            	   	Toast.makeText(this, "超過300筆的部分無法顯示!請下次縮小範圍!", Toast.LENGTH_SHORT).show();
                }
              }
         }
         // The cursor can be closed here because updateListView has already copied every needed
         // column into the arrays.
         cs1.close();
		 db.close();


		// 點擊事件***********************************************************
		mGallery01.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long ids) {
				// 切換下方TableView
				positions=position;
				if (nState==0) {
					Display(positions);
				}else{
					DisplayPart0(positions);
				}
			}
		});
		// A long press vibrates, selects the item and opens a six-entry menu. The last entry (返回)
		// has no case, so choosing it only closes the dialog.
		mGallery01.setOnItemLongClickListener(new OnItemLongClickListener() {

			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				Utilis.runVibrate(GalleryViewS.this);
				positions = position;
				DialogUtilis.showDialog(GalleryViewS.this, "請選擇以下功能", -1, menu_X , new IDialog(){
					public void onDialogFinish(int pos, String choice) {
						Intent intent = new Intent();
						Bundle bundle;
						switch (pos) {
						case 0:
							// Opens the history screen for the selected goods number with kind 30
							// and mode 1.
							mGoods = GoodsNo[positions];
							intent.putExtra("QHis_kind", 30);
							intent.putExtra("QHis_mode", 1);
							intent.putExtra("QHis_User", "");
							intent.putExtra("QHis_Goods", mGoods);
							intent.setClass(GalleryViewS.this, QHis.class);
							startActivity(intent);
							break;
						case 1:
							// Toggles between the two grid views, the same as mImgBtnRobk.
							if (nState==0) {
								nState=1;
								DisplayPart0(positions);
							}else {
								nState=0;
								Display(positions);
							}
							break;
		 				case 2:
							// The web image editor opens only while the color/size grid is shown.
							if (nState==0){
                               bundle = new Bundle();
		  		               bundle.putString("GalleryChild", GoodsNo[positions] + ",0,0");    		
		  		               intent.setClass(GalleryViewS.this, GalleryViewWeb.class);
		  		               intent.putExtras(bundle);
		  		               startActivity(intent);
		  		            }
			                break;
						case 3:
							intent.putExtra("GalleryUser", "");
							intent.putExtra("GalleryGoods", GoodsNo[positions]);
							intent.putExtra("GalleryDept", Utilis.getIni(GalleryViewS.this,"SYS", "DEPT", 1));
							// GalleryASK carries an SQL condition text for the receiving screen,
							// with the goods number quoted inline.
							intent.putExtra("GalleryASK", " and GOODSNO='"+GoodsNo[positions]+"' ");	
							intent.putExtra("FormNo", "");
							// QKIND 30 is sent for nPart 0 and 31 otherwise.
							if (nPart == 0) {
							  intent.putExtra("GalleryQKIND", "30");//===========取得QKIND=表頭類別============
							}else{
							  intent.putExtra("GalleryQKIND", "31");//===========取得QKIND=表頭類別============
							}
							intent.putExtra("GalleryMode", 1);
							intent.setClass(GalleryViewS.this, GalleryViewO.class);
							startActivity(intent);
							break;
						
						case 4:
							// Opens the full-size image; a failure is only logged.
							try{
								intent = new Intent();
								intent.setClass(GalleryViewS.this, Show_imagebig.class);
								intent.putExtra("image", Apicstr[positions]);
								startActivity(intent);
							}catch(Exception e){
								e.printStackTrace();
							}
							break;
						}
					}

				});
				return true;
			}

		});
		
		// Searches only when the box holds text, upper-casing it first.
		mImgBtnSearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mEdSearch != null && mEdSearch.length() > 0) {
					aInput = mEdSearch.getText().toString().toUpperCase();
					searched(aInput);
				}
			}
		});

		// Returns true only when Enter started a search, so every other key keeps its normal
		// handling.
		mEdSearch.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				switch (event.getAction()) {
				case KeyEvent.ACTION_DOWN:
					if (keyCode == KeyEvent.KEYCODE_ENTER) {
						if (mEdSearch.getText().toString().length() > 0) {
							// 搜尋關鍵字
							if (mEdSearch != null && mEdSearch.length() > 0) {
								aInput = mEdSearch.getText().toString()
										.toUpperCase();
								searched(aInput);
								return true;
							}
						}
					}
				}
				return false;
			}

		});

		// Toggles nState and redraws the same item in the other grid view.
		mImgBtnRobk.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			if (nState==0){
				nState=1;
			    DisplayPart0(positions);
			}else {
				nState=0;
				Display(positions);
			}
		}

		});

	}
	
	
	/**
	 * Parses a comma-separated list whose items may be wrapped in single quotes, with '' standing
	 * for one quote inside a quoted item. Example: "'A1', 'B''2',C 3" gives A1, B'2 and C3.
	 */
	private static String[] splitInList(String list) {
		List<String> values = new ArrayList<String>();
		// Null or blank input gives an empty array.
		if (list == null || list.trim().length() == 0) {
			return new String[0];
		}
		StringBuilder cur = new StringBuilder();
		boolean inQuote = false;
		for (int i = 0; i < list.length(); i++) {
			char c = list.charAt(i);
			if (inQuote) {
				if (c == '\'') {
					// A doubled quote inside quotes adds one quote and skips the second character;
					// a single quote ends the quoted part.
					if (i + 1 < list.length() && list.charAt(i + 1) == '\'') {
						cur.append('\'');
						i++;
					} else {
						inQuote = false;
					}
				} else {
					cur.append(c);
				}
			} else if (c == '\'') {
				inQuote = true;
			} else if (c == ',') {
				values.add(cur.toString());
				cur.setLength(0);
			} else if (!Character.isWhitespace(c)) {
				cur.append(c);
			}
		}
		// The last piece is always added, so "A," yields A and an empty string.
		values.add(cur.toString());
		return values.toArray(new String[values.size()]);
	}

	/**
	 * Builds the gallery path list in item order, substituting filepath for names without an image
	 * extension; it relies on records matching the length of Apicstr.
	 */
	private List<String> ChkPic() {
		List<String> it = new ArrayList<String>();	
		for(int i=0;i<records;i++){
		 if (getImageFile(Apicstr[i])){
		    	it.add(Apicstr[i]);}else{
		    	it.add(filepath);
		    }
		}
		return it;
	}

	/**** 判斷是否為圖片副檔名   **/
    private boolean getImageFile(String fName){
		boolean re;
		
		/* 取得副檔名 */
		String end=fName.substring(fName.lastIndexOf(".") + 1,fName.length()).toLowerCase();
		
		if(end.equals("jpg")||end.equals("gif")||end.equals("png")||end.equals("jpeg")||end.equals("bmp")){
			re = true;
		}else{
			re = false;
		}
		return re;
	}

	/**
	 * Hides the keyboard, reloads the gallery from the search result and shows its first item in
	 * the current view mode.
	 */
	private void searched(String mEdS) {
		InputMethodManager m = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        m.hideSoftInputFromWindow(mEdSearch.getWindowToken(), 0);    
    
		if (mEdS.substring(0, 1).equalsIgnoreCase("*")) {
			mEdS.substring(1);
		}
        SQLiteDatabase db = Utilis.getDB(this);
        // The query uses the aInput field, which both callers set to the same upper-cased text
        // just before calling.
        Cursor cs = DBUtil.GVSQL(this,db, aInput,0,1,nState);
        if (cs.getCount()<=0) {
    			Toast.makeText(this, "查無此商品!", Toast.LENGTH_SHORT).show();
        }else{
            // The selection returns to the first item because the gallery content is replaced.
            positions = 0;
            if (nState==0){
                 updateListView(cs);    //更新listView的内容
                 Display(0);
            }else{
                 updateListView(cs);    //更新listView的内容 
                 DisplayPart0(0);
            }
        }
        cs.close();
		db.close();
	}

	/**
	 * Copies MID (or BATCH), PIC, GOODSNO and BATCH of every cursor row into parallel arrays, then
	 * installs a new gallery adapter.
	 */
	private void updateListView(Cursor cs) {
		int record = 0;
		if (cs.getCount() > 0) {
			Amid = new String[cs.getCount()];
			Apicstr = new String[cs.getCount()];
			GoodsNo = new String[cs.getCount()];
			Abatch = new String[cs.getCount()];
			while (cs.moveToNext()) {
				// ==============取得圖片================
				if (nState==0){
					Amid[record] = cs.getString(cs.getColumnIndex("MID"));
				}else{
					Amid[record] = cs.getString(cs.getColumnIndex("BATCH"));
				}
				Apicstr[record] = cs.getString(cs.getColumnIndex("PIC"));
				GoodsNo[record] = cs.getString(cs.getColumnIndex("GOODSNO"));
				Abatch[record] = cs.getString(cs.getColumnIndex("BATCH"));
				record++;
			}
		}
		// records tells ChkPic how many entries of Apicstr to use.
		records=record;
		if (record > 0) {
		// =============載入圖片seetting ================================
			ImageAdapter imap = new ImageAdapter(this, ChkPic());
			mGallery01.setAdapter(imap);
		}else{
			// An empty result closes the activity.
			finish();
		}

	}

	/**
	 * Fills the header texts and the color/size grid for the gallery item at positionid, matching
	 * both its goods number and its batch.
	 */
	private void Display(int positionid) {
		int position=positionid;
		// Otot is a fresh 30 by 30 grid on each call, filled from INLIST with one row per color
		// and one column per size.
		Otot= new int[30][30];
		for (int i=0;i<30;i++){
			for (int j=0;j<30;j++){
				Otot[i][j]=0;
			}
		}
		SQLiteDatabase db = Utilis.getDB(this);
		StringBuffer mySqlBuf = new StringBuffer();
		mGoods = GoodsNo[position];
		mySqlBuf.append("select GOODSNO,GOODSNAME,GOODSTYPE,COUNTRY,")
				.append("BATCH,SUPPLY,SOURCENO,P0,P1,P2,P3,P4,P5,COLORNO,COLOR,SIZE,INLIST,PS")
				.append(" from qdetail where GOODSNO=? and BATCH=?");

		Cursor cs = db.rawQuery(mySqlBuf.toString(),new String[]{String.valueOf(mGoods), String.valueOf(Abatch[position])});
		if (cs.getCount() > 0) {
			cs.moveToFirst();
			// =============內容值================
			for (int g = 0; g < cs.getCount(); g++) {
				// The header texts come from the first matching row only.
				if (cs.isFirst()) {
					mTextView01.setText("貨號."
							+ cs.getString(cs.getColumnIndex("GOODSNO")) + "/"
							+ cs.getString(cs.getColumnIndex("GOODSNAME")));
					mTextView07.setText("批號."+ cs.getString(cs.getColumnIndex("BATCH"))+ "/來源."
							+ cs.getString(cs.getColumnIndex("SOURCENO"))+"PS."+ cs.getString(cs.getColumnIndex("PS")));
		            String ShowPr="中:"+cs.getString(cs.getColumnIndex("P2"))
		              +"/批:"+cs.getString(cs.getColumnIndex("P3"))
		              +"/網:"+cs.getString(cs.getColumnIndex("P4"))
		              +"/零"+cs.getString(cs.getColumnIndex("P5"));
					// The P0 and P1 values are prefixed in brackets unless PSWD equals 1.
					if (PSWD!=1){
					  ShowPr="("+cs.getString(cs.getColumnIndex("P0"))
		              +cs.getString(cs.getColumnIndex("P1"))
		              +")/"+ShowPr;
					}
					mTextView08.setText(ShowPr);
				}
				mSplitColor = cs.getString(cs.getColumnIndex("COLOR"));
				mSplitColorNo = cs.getString(cs.getColumnIndex("COLORNO"));
				// Colors are separated by the full-width comma and sizes by the ASCII comma;
				// INLIST uses the full-width comma between colors and the ASCII comma between
				// sizes.
				String[] ColNo = mSplitColorNo.split("，");//顏色七碼
				mSplitSizes = cs.getString(cs.getColumnIndex("SIZE"));
				String[] SizNo = mSplitSizes.split(",");//尺寸
				mCountList = cs.getString(cs.getColumnIndex("INLIST"));
				// If INLIST has fewer rows or values than the colors and sizes need, the exception
				// stops filling for that cursor row only.
				try {
					for (int nRow = 0; nRow < ColNo.length; nRow++) {
						numberLevel1 =mCountList.split("，");
						for (int i =0; i < SizNo.length; i++) {
							numberLevel2 = numberLevel1[nRow].split(",");
							Otot[nRow][i]=Utilis.toInt(numberLevel2[i]);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
		        cs.moveToNext();
		    }

            // makeTable receives the color, size and INLIST values of the last matching row.
            makeTable(mGoods,mSplitColorNo.toString(),mSplitColor.toString(),mSplitSizes.toString());
		}
		cs.close();
		db.close();
	}
	//====================================================
	//================預設值--顯示部份===================
	//====================================================
	private void DisplayPart0(int positionid) {
		int position = positionid;
		SQLiteDatabase db = Utilis.getDB(this);
		StringBuffer mySqlBuf =new StringBuffer();
		mGoods = GoodsNo[position];
		mySqlBuf.append("select GOODSNO,GOODSNAME,GOODSTYPE,COUNTRY,")
				.append("BATCH,SUPPLY,SOURCENO,P0,P1,P2,P3,P4,P5,COLORNO,COLOR,SIZE,INLIST,PS")
				.append(" from qdetail where GOODSNO=? and BATCH=?");

		Cursor cs = db.rawQuery(mySqlBuf.toString(),new String[]{String.valueOf(mGoods), String.valueOf(Abatch[position])});
		if (cs.getCount() > 0) {
			cs.moveToFirst();
			//=============內容值================
			mTextView01.setText("貨號."+ cs.getString(cs.getColumnIndex("GOODSNO"))+ "/"+ cs.getString(cs.getColumnIndex("GOODSNAME")));
		    mTextView07.setText("批號."+ cs.getString(cs.getColumnIndex("BATCH"))+ "/來源."+ cs.getString(cs.getColumnIndex("SOURCENO"))+"/PS"+ cs.getString(cs.getColumnIndex("PS")));
		    String ShowPr="中:"+cs.getString(cs.getColumnIndex("P2"))
		              +"/批:"+cs.getString(cs.getColumnIndex("P3"))
		              +"/網:"+cs.getString(cs.getColumnIndex("P4"))
		              +"/零"+cs.getString(cs.getColumnIndex("P5"));
			if (PSWD!=1){
				  ShowPr="("+cs.getString(cs.getColumnIndex("P0"))
		              +cs.getString(cs.getColumnIndex("P1"))
		              +")/"+ShowPr;
					}
	        mTextView08.setText(ShowPr);
            // Departments are qcust rows with TR 20, other than the own department, that appear as
            // USER or DEPTNO in qitems for this goods number.
            Cursor csc = db.rawQuery( "SELECT distinct CUSTNO,CUSTNAME FROM `qcust` WHERE TR='20' and CUSTNO <>? and (CUSTNO in (select distinct USER FROM `qitems` where GOODSNO =?) or CUSTNO in (select distinct DEPTNO FROM `qitems` where GOODSNO =?)) order by CUSTNO", new String[]{String.valueOf(Utilis.getIni(this,"SYS", "DEPT",6)), String.valueOf(mGoods), String.valueOf(mGoods)});
            if (csc.getCount()>0){
            	// One extra slot is reserved so that index 0 can hold the own department.
            	deptN=(csc.getCount() +1);
            	DepNo=new String[deptN];
            	DepNa=new String[deptN];
            	csc.moveToFirst();
            	for (int i = 0; i < csc.getCount(); i++) {
                   DepNo[i + 1] = csc.getString(0);
                   DepNa[i + 1] = csc.getString(1);
                   csc.moveToNext();
            	}
            }else{
            	deptN=1;
            	DepNo=new String[1];
            	DepNa=new String[1];
            }
            	// Slot 0 is filled even when no qdetail row matched, so DepNo always has at least
            	// the own department.
            	DepNo[0] = Utilis.getIni(this,"SYS", "DEPT",6);
                DepNa[0] = Utilis.getIni(this,"SYS", "DEPT",7);
            csc.close();
		}

		
		// The server path is used only with a network connection and a nonzero IMPORT setting 3.
		if (Utilis.haveInternet(GalleryViewS.this) && of_line!=0) {
			StringBuffer bfstr=new StringBuffer();
			StringBuffer bfstrF=new StringBuffer();
			// fields and fieldFs are built in step so that index x pairs a value with its post
			// parameter name: UID, GOODSNO, PARTNO and PARTNA.
			bfstr.append(Utilis.getIni(this,"SYS", "IMPORT",2)).append(";");bfstrF.append("UID").append(";");
			bfstr.append(mGoods).append(";");bfstrF.append("GOODSNO").append(";");
			bfstr.append(Utilis.getIni(this,"SYS", "DEPT",6)).append(";");bfstrF.append("PARTNO").append(";");
			bfstr.append(Utilis.getIni(this,"SYS", "DEPT",7));bfstrF.append("PARTNA");			

			final String[] fields = bfstr.toString().split(";");
			final String[] fieldFs = bfstrF.toString().split(";");
			// The indeterminate progress dialog stays up until the thread finishes.
			myDialog = ProgressDialog.show(this, "資料處理中.....","請稍候.............", true);//顯示
			new Thread() {							// 啟動執行緒
			public void run() {
			try {
				uriAPI = "http://"+Utilis.getIni(GalleryViewS.this,"SYS", "IMPORT", 1)+File.separator+Utilis.getIni(GalleryViewS.this,"SYS", "IMPORT", 2)+File.separator+"qmtrio.php";
				HttpPost httpRequest = new HttpPost(uriAPI); //建立HttpPost物件
				Log.i("DOWNLOAD_GO", "呼叫執行緒PHP___"+uriAPI);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				for(int x=0;x<fields.length;x++){
				   params.add(new BasicNameValuePair(fieldFs[x], fields[x]));//代入欄位值
				}
				try {
					httpRequest.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
					//取得HttpResponse--------------
					HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
					//顯示獲得的資料----------------
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						String strResult = EntityUtils.toString(httpResponse.getEntity());
						mHandlerQm.obtainMessage(REFRESH_DATA,strResult).sendToTarget();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
					// Dismissed in the finally block, so the dialog closes whether or not the
					// request succeeded.
					myDialog.dismiss();	//關閉
			}	
		  }
		}.start();
		} else {
			// The local build needs the qdetail row, so with no match Lines is rebuilt from
			// whatever groups and departments were left from earlier calls.
			if (cs.getCount()>0){
				mySqlBuf.delete(0,mySqlBuf.toString().length());
	 			mySqlBuf.append("select COLOR,SIZE,UNIT1,sum(UNIT10)").append(" from qitems where GOODSNO=?").append(" group by COLOR,SIZE,UNIT1");
				cs.close();
				// ColNoSizN is zeroed first so that a goods number with no qitems produces no
				// group columns.
				ColNoSizN=0;
				cs = db.rawQuery(mySqlBuf.toString(),new String[]{String.valueOf(mGoods)});		
				if (cs.getCount()>0){
					ColNoSizN=cs.getCount();
					// One entry per COLOR/SIZE/UNIT1 group, in query order.
					ColNoSiz= new String[cs.getCount()][3];//0=COLOR 1=UNIT1 2=SIZE
					// Example: 2 groups give 12 columns, the main values in 0 to 5 and the
					// bracketed values in 6 to 11.
					Otott= new int[deptN+1][ColNoSizN*6];
					for (int r=0;r<deptN+1;r++){
						for (int j=0;j<ColNoSizN*6;j++){
							Otott[r][j]=0;
						}
					}
					cs.moveToFirst();
					for (int x=0;x<ColNoSizN;x++){
						ColNoSiz[x][0]=cs.getString(0);
						ColNoSiz[x][1]=cs.getString(2);
						ColNoSiz[x][2]=cs.getString(1);
						// The own department row receives the UNIT10 total as its first value and
						// adds it to both stock values of the group.
						Otott[0][(x*3)]=cs.getInt(3);
						Otott[0][(x*3)+2]=Otott[0][(x*3)+2]+cs.getInt(3);
						Otott[0][(ColNoSizN*3)+(x*3)+2]=Otott[0][(ColNoSizN*3)+(x*3)+2]+cs.getInt(3);
						cs.moveToNext();
					}
				}
				mySqlBuf.delete(0,mySqlBuf.toString().length());
	 			mySqlBuf.append("select USER,COLOR,SIZE,sum(UNIT20)").append(" from qitems where GOODSNO=? and ISCONFIRM='Y'").append(" group by USER,COLOR,SIZE");
				cs.close();
				cs = db.rawQuery(mySqlBuf.toString(),new String[]{String.valueOf(mGoods)});		
				if (cs.getCount()>0){
					cs.moveToFirst();
					for (int x=0;x<cs.getCount();x++){
						for (int xi=0;xi<deptN;xi++){
					        // Department rows are matched by USER code, and groups by COLOR and
					        // SIZE only, so groups differing only by UNIT1 all receive the same
					        // sum.
					        if (cs.getString(0).equalsIgnoreCase(DepNo[xi])){        		
								for (int xj=0;xj<ColNoSizN;xj++){
                                    if (cs.getString(1).equalsIgnoreCase(ColNoSiz[xj][0])&&cs.getString(2).equalsIgnoreCase(ColNoSiz[xj][2])){
                                    	// For the own department the sum goes to the bracketed
                                    	// first value and is taken off both stock values; for
                                    	// other departments it is added to the first value and to
                                    	// both stock values.
                                    	if (cs.getString(0).equalsIgnoreCase(Utilis.getIni(this,"SYS", "DEPT",6))){  	
                                    	  Otott[xi][ColNoSizN*3+(xj*3)]=Otott[xi][ColNoSizN*3+(xj*3)]+cs.getInt(3);
                                          Otott[xi][(xj*3)+2]=Otott[xi][(xj*3)+2]-cs.getInt(3);
                                          Otott[xi][(ColNoSizN*3)+(xj*3)+2]=Otott[xi][(ColNoSizN*3)+(xj*3)+2]-cs.getInt(3);
                                    	}else{
                                    	  Otott[xi][(xj*3)]=Otott[xi][(xj*3)]+cs.getInt(3);
                                          Otott[xi][(xj*3)+2]=Otott[xi][(xj*3)+2]+cs.getInt(3);
                                          Otott[xi][(ColNoSizN*3)+(xj*3)+2]=Otott[xi][(ColNoSizN*3)+(xj*3)+2]+cs.getInt(3);
                                    	}
                                    }
								}
						    }
						}
						cs.moveToNext();
					}
				}
				mySqlBuf.delete(0,mySqlBuf.toString().length());
    			// Confirmed rows, or rows neither confirmed nor checked, matched by DEPTNO: UNIT20
    			// adds to the bracketed first value, UNIT30 and UNIT40 to the second value, UNIT
    			// to the bracketed second value.
    			mySqlBuf.append("select DEPTNO,COLOR,SIZE,sum(UNIT20),sum(UNIT30),sum(UNIT40),sum(UNIT)").append(" from qitems where GOODSNO=? and (ISCONFIRM='Y' or (ISCONFIRM<>'Y' and ISCHECK<>'Y'))").append(" group by DEPTNO,COLOR,SIZE");
				cs.close();
				cs = db.rawQuery(mySqlBuf.toString(),new String[]{String.valueOf(mGoods)});		
				if (cs.getCount()>0){
					cs.moveToFirst();
					for (int x=0;x<cs.getCount();x++){	
						for (int xi=0;xi<deptN;xi++){
							if (cs.getString(0).equalsIgnoreCase(DepNo[xi])){  
								for (int xj=0;xj<ColNoSizN;xj++){
                                    if (cs.getString(1).equalsIgnoreCase(ColNoSiz[xj][0])&&cs.getString(2).equalsIgnoreCase(ColNoSiz[xj][2])){
                   	                	Otott[xi][ColNoSizN*3+(xj*3)]=Otott[xi][ColNoSizN*3+(xj*3)]+cs.getInt(3);
                                        Otott[xi][(xj*3)+1]=Otott[xi][(xj*3)+1]+cs.getInt(4);
                                    	Otott[xi][(xj*3)+1]=Otott[xi][(xj*3)+1]+cs.getInt(5);
                                    	Otott[xi][(ColNoSizN*3)+(xj*3)+1]=Otott[xi][(ColNoSizN*3)+(xj*3)+1]+cs.getInt(6);
                                        // The main stock drops by UNIT20+UNIT30+UNIT40, and the
                                        // bracketed stock also by UNIT.
                                        Otott[xi][(xj*3)+2]=Otott[xi][(xj*3)+2]-cs.getInt(3)-cs.getInt(4)-cs.getInt(5);
                                        Otott[xi][(ColNoSizN*3)+(xj*3)+2]=Otott[xi][(ColNoSizN*3)+(xj*3)+2]-cs.getInt(3)-cs.getInt(4)-cs.getInt(5)-cs.getInt(6);
                                    }
								}
							}
						}
						cs.moveToNext();
					}
				}
				mySqlBuf.delete(0,mySqlBuf.toString().length());
    			// Unconfirmed but checked rows add UNIT30+UNIT40 to the bracketed second value and
    			// take the same amount off the bracketed stock.
    			mySqlBuf.append("select DEPTNO,COLOR,SIZE,sum(UNIT30),sum(UNIT40)").append(" from qitems where GOODSNO=? and ISCONFIRM<>'Y' and ISCHECK='Y'").append(" group by DEPTNO,COLOR,SIZE");
				cs.close();
				cs = db.rawQuery(mySqlBuf.toString(),new String[]{String.valueOf(mGoods)});		
				if (cs.getCount()>0){
					cs.moveToFirst();
					for (int x=0;x<cs.getCount();x++){	
						for (int xi=0;xi<deptN;xi++){
							if (cs.getString(0).equalsIgnoreCase(DepNo[xi])){  
		 						for (int xj=0;xj<ColNoSizN;xj++){
                                    if (cs.getString(1).equalsIgnoreCase(ColNoSiz[xj][0])&&cs.getString(2).equalsIgnoreCase(ColNoSiz[xj][2])){	
                                        Otott[xi][ColNoSizN*3+(xj*3)+1]=Otott[xi][ColNoSizN*3+(xj*3)+1]+cs.getInt(3)+cs.getInt(4);
                                    	Otott[xi][ColNoSizN*3+(xj*3)+2]=Otott[xi][ColNoSizN*3+(xj*3)+2]-cs.getInt(3)-cs.getInt(4);
                                    }
								}
						    }
						}
					    cs.moveToNext();
					}
				}      
			}
			// The grid maps are cleared before Lines is rebuilt so that no cells from the previous
			// item remain.
			mLayoutRoot.removeAllViews();
			mSizeLink.clear();
			mSizeLink1.clear();
			mCountRow.clear();
			mCountCell.clear();
	        String data,data2;
			// Lines[0] starts with 顏色,尺寸 and Lines[1] with NO,門市, followed by one triple per
			// group.
			data ="顏色,尺寸";
			data2 ="NO,門市";
			mSizeLink.add("顏色");
			mSizeLink.add("尺寸");
			mSizeLink1.add("NO");
			mSizeLink1.add("門市");
			for (int col=0;col < ColNoSizN; col++) {
				mSizeLink1.add("進/出");
				mSizeLink1.add("銷/(訂)");
				mSizeLink1.add("實(存)");
				data2=data2+",進/出,銷/(訂),實(存)";
	       	   // Header triples follow ColNoSiz order: COLOR, UNIT1, SIZE.
	       	   for (int j = 0; j <3 ; j++) {
	          		mSizeLink.add(ColNoSiz[col][j]);
	          		data=data+","+ColNoSiz[col][j];
	          	}
			}
			Lines = new String[deptN+2];
			Lines[0]=data;
			Lines[1]=data2;
			// Each department line is code, name, then one value per group column.
			for (int dept=2;dept<=deptN+1;dept++){
				for (int k = 0; k <mSizeLink.size() ; k++) {
                    if (k==0){
                       data=DepNo[dept-2];
                    }else if (k==1){
                       data=data+","+DepNa[dept-2];
                    }else{
                      // The bracketed value sits ColNoSizN*3 positions later; example with 2
                      // groups: column k=2 prints Otott[d][0] and Otott[d][6] as "10(2)".
                      data=data+","+ Otott[dept-2][k-2]+"("+ Otott[dept-2][(mSizeLink.size()-2)+k-2]+")";
                    }
				}
				Lines[dept]=data;//====每個部門的內容值
			}
			// A new item always starts unshifted, in the 進-銷-存 order.
			LocX=0;
			LocY=0;
			mMode=0;
			for (int e=0;e<=20;e++){
				btnSet[e]=0;
			}
			for (int e=0;e<=20;e++){
				btnNM[e]="";
			}//==============init===============================
			// Same button slot derivation as in mHandlerQm, here writing the btnNM field.
			String[] btnM=Lines[0].split(",");
			if (btnM.length > 2) {
			int bg=3;
			String btnCol=btnM[3];
			btnNM[0]=btnM[3];//第一個顏色
			for (int e=6;e<btnM.length;e=e+3){
				if (!btnM[e].equalsIgnoreCase(btnCol)){
					bg=bg+1;
					btnSet[bg]=((e/3)-1);
					btnNM[bg]=btnM[e];
					btnCol=btnM[e];
				}
			}
			reCount_btn();
			resetBottom(btnNM);
			makeCountCellTalbe();
			} else {
				((LinearLayout)findViewById(R.id.layout_color)).setVisibility(View.INVISIBLE);
				Display(position);
			}
        
		}//==============有無網路

	cs.close();
	db.close();
    }//--
    
    /**
     * mBtnCor4 always shows slot 0; mBtnCor5 to mBtnCor20 pair with slots 1 to 16 and are shown
     * only when that slot's btnSet value is positive.
     */
    private void resetBottom(String[] aa) {
    	((LinearLayout) findViewById(R.id.layout_color)).setVisibility(View.VISIBLE);

        mBtnCor4.setVisibility(View.VISIBLE);
        mBtnCor4.setText(aa[0]);
        if (btnSet[1]>0) {
        	mBtnCor5.setVisibility(View.VISIBLE);
            mBtnCor5.setText(aa[1]);
          }else{
         	mBtnCor5.setVisibility(View.GONE);
          }
        if (btnSet[2]>0){
        	mBtnCor6.setVisibility(View.VISIBLE);
            mBtnCor6.setText(aa[2]);
          }else{
         	mBtnCor6.setVisibility(View.GONE);
          }
        if (btnSet[3]>0){
        	mBtnCor7.setVisibility(View.VISIBLE);
            mBtnCor7.setText(aa[3]);
          }else{
         	mBtnCor7.setVisibility(View.GONE);
          }
        if (btnSet[4]>0){
          mBtnCor8.setVisibility(View.VISIBLE);
          mBtnCor8.setText(aa[4]);
        }else{
       	 mBtnCor8.setVisibility(View.GONE);
        }
        if (btnSet[5]>0){
          mBtnCor9.setVisibility(View.VISIBLE);
          mBtnCor9.setText(aa[5]);
        }else{
       	 mBtnCor9.setVisibility(View.GONE);
        }
        if (btnSet[6]>0){
          mBtnCor10.setVisibility(View.VISIBLE);
          mBtnCor10.setText(aa[6]);
        }else{
       	 mBtnCor10.setVisibility(View.GONE);
        }        
        if (btnSet[7]>0){
          mBtnCor11.setVisibility(View.VISIBLE);
          mBtnCor11.setText(aa[7]);
        }else{
       	 mBtnCor11.setVisibility(View.GONE);
        }
        if (btnSet[8]>0){
          mBtnCor12.setVisibility(View.VISIBLE);
          mBtnCor12.setText(aa[8]);
        }else{
       	 mBtnCor12.setVisibility(View.GONE);
        }
        if (btnSet[9]>0){
          mBtnCor13.setVisibility(View.VISIBLE);
          mBtnCor13.setText(aa[9]);
        }else{
       	 mBtnCor13.setVisibility(View.GONE);
        }
        if (btnSet[10]>0){
          mBtnCor14.setVisibility(View.VISIBLE);
          mBtnCor14.setText(aa[10]);
        }else{
       	 mBtnCor14.setVisibility(View.GONE);
        }  
        if (btnSet[11]>0){
          mBtnCor15.setVisibility(View.VISIBLE);
          mBtnCor15.setText(aa[11]);
        }else{
       	 mBtnCor15.setVisibility(View.GONE);
        }  
        if (btnSet[12]>0){
          mBtnCor16.setVisibility(View.VISIBLE);
          mBtnCor16.setText(aa[12]);
        }else{
        	mBtnCor16.setVisibility(View.GONE);
        }  
        if (btnSet[13]>0){
          mBtnCor17.setVisibility(View.VISIBLE);
          mBtnCor17.setText(aa[13]);
        }else{
       	 mBtnCor17.setVisibility(View.GONE);
        }
        if (btnSet[14]>0){
          mBtnCor18.setVisibility(View.VISIBLE);
          mBtnCor18.setText(aa[14]);
        }else{
       	 mBtnCor18.setVisibility(View.GONE);
        }
        if (btnSet[15]>0){
          mBtnCor19.setVisibility(View.VISIBLE);
          mBtnCor19.setText(aa[15]);
        }else{
       	 mBtnCor19.setVisibility(View.GONE);
        }
        if (btnSet[16]>0){
          mBtnCor20.setVisibility(View.VISIBLE);
          mBtnCor20.setText(aa[16]);
        }else{
       	 mBtnCor20.setVisibility(View.GONE);
        }
	}  
    
    
	/**
	 * Only reports the long-pressed cell's id, row, column and mode in a toast.
	 */
	private void handleCount(int id, int row, int cell, int mode) {
		Toast.makeText(this,"ID=="+id+"  row="+row+"  cell="+cell+"  mod=e"+mode,Toast.LENGTH_SHORT).show();
	}
	
    
    /**
     * Sums the totals line from Lines: the first value of each triple in Lines[2] gives 總進 and its
     * bracket 總出, and the second value of each triple in every department line gives 總銷 and its
     * bracket 預購.
     */
    private void reCount_btn() {
		String[] data=Lines[2].split(",");
		int btn_tot10=0,btn_tot20=0,btn_tot30=0,btn_tot30order=0;
		int xx=0;
		for (int e=2;e<data.length;e=e+3) {
			// Every value must contain "(" and ")"; example Lines[2] = "S1,Shop,10(2),3(1),5(4)"
			// gives 總進 10, 總出 2, 總銷 3, 預購 1 and 總存 10-3 = 7.
			btn_tot10=btn_tot10+Utilis.toInt(data[e].substring(0,data[e].indexOf("(")));
			btn_tot20=btn_tot20+Utilis.toInt(data[e].substring(data[e].indexOf("(")+1,data[e].indexOf(")")));
		}
		for (xx=2;xx<Lines.length;xx++) {
			data=Lines[xx].split(",");
			for (int e=3;e<data.length;e=e+3) {
				btn_tot30=btn_tot30+Utilis.toInt(data[e].substring(0,data[e].indexOf("(")));
				btn_tot30order=btn_tot30order+Utilis.toInt(data[e].substring(data[e].indexOf("(")+1,data[e].indexOf(")")));
			}
		}
		mTextView20.setText("總進"+btn_tot10+" 總出:"+btn_tot20);
		mTextView21.setText("總銷"+btn_tot30+" 預購:"+btn_tot30order);
		mTextView22.setText("總存"+(btn_tot10-btn_tot30));
	}

	/**
	 * Turns Lines into grid cells and row views, either in the department layout (mMode 0) or
	 * rotated so that each value type forms one block of columns in the order given by xMode.
	 */
	private void makeCountCellTalbe() {
		// The plain layout needs at least one department line and mMode 0; fewer than two lines
		// falls back to the color/size grid; every other case takes the rotated layout.
		if (Lines.length>2 && mMode==0){
				  for (int yy =0;yy<2;yy++) {
				    mCountRow.put(yy,yy*200);
                    String[] data=Lines[yy].split(",");                    
					ColNoSizN=(data.length-2)/3;
                    mCountCell.put(yy*200,data[0]);
                	mCountCell.put(yy*200+1,data[1]);                  
                    // Shifting by LocX triples moves columns left. Example: LocX=2 copies data[8]
                    // into cell 2, while cells 0 and 1 keep the row labels.
                    for(int jj=(LocX*3)+2;jj<data.length;jj++){
                    	mCountCell.put(yy*200+jj-(LocX*3),data[jj]);
                    }
				  }
				  // Department lines before LocY+2 are skipped, and the remaining ones are
				  // renumbered from row 2.
				  for (int yy =LocY+2;yy<Lines.length;yy++) {
						  mCountRow.put((yy-LocY),(yy-LocY) * 200);
                          String[] data=Lines[yy].split(",");
                          mCountCell.put((yy-LocY)*200,data[0]);
                          mCountCell.put((yy-LocY)*200+1,data[1]);   
                          for(int jj=(LocX*3)+2;jj<data.length;jj++) {
                             // A cell whose value and bracket are both 0 is left blank.
                             if (jj>1 && (Utilis.toInt(data[jj].substring(0,data[jj].indexOf("(")))==0 && Utilis.toInt(data[jj].substring(data[jj].indexOf("(")+1,data[jj].indexOf(")")))==0) ){ 
                             	mCountCell.put((yy-LocY)*200+jj-(LocX*3),"");//====數值皆為0就不顯示
                             }else{
                                mCountCell.put((yy-LocY)*200+jj-(LocX*3),data[jj]);
                             }
                          }
				  }
				 if (mCountCell.size()>0){
			      ArrayList<TableAdapter.TableRow> table = new ArrayList<TableAdapter.TableRow>();
			      table.removeAll(table);
			      // Every row uses the same widths, so only the first template built here is used
			      // below.
			      for (int yy =0; yy <=(deptN)-LocY+1; yy++) {
				     TableAdapter.TableCell[] titles = new TableAdapter.TableCell[ColNoSizN*3+2-(LocX*3)];//每一筆
				     for(int xx=0;xx<titles.length;xx++){
					   if (xx==1){
					      // Column 1 holds the department name and is 80 pixels wider than the
					      // others.
					      titles[xx] = new TableAdapter.TableCell(Wwidth/tabless+60, tableHeight, 0);
					    }else{
						  titles[xx] = new TableAdapter.TableCell(Wwidth/tabless-20, tableHeight, 0);					
					    }
				     }
				     table.add(new TableAdapter.TableRow(titles));
			      }
			      TableAdapter.TableRow tableRow = table.get(0);
			      for (int yy =0; yy <=(deptN)-LocY+1; yy++) {
                    TableRowView row = new TableRowView(this, tableRow, 1, yy);
                    mLayoutRoot.addView(row);	
      	            // After every tenth row the two header rows are added again; in this branch
      	            // mMode is 0, so repeat is 1 and rows 0 and 1 are repeated.
      	            if (yy % 10 ==0&&yy>0){
      	    	      int repeat=3;
    	   	          if (mMode==0){repeat=1;}
    	   	          for (int y = 0; y <=repeat; y++) {
    	                TableRowView row0 = new TableRowView(this, tableRow, 1,y);
    	                mLayoutRoot.addView(row0);
    	   	          }
    	          }
			     }
			    }
			  
		} else if(Lines.length<2){
			((LinearLayout) findViewById(R.id.layout_color)).setVisibility(View.INVISIBLE);
			Display(positions);
		} else {
			// Only the first three lines of Lines are copied here, and the department lines are
			// re-read below.
			Class elementType = String.class;
            int[] dims= new int[2];
            dims[1] = Lines[0].split(",").length+1;
			dims[0] = 3;
			String [][]dataA = (String[][]) Array.newInstance(elementType, dims);

			dataA[0]=Lines[0].split(",");
			dataA[1]=Lines[1].split(",");
			dataA[2]=Lines[2].split(",");
			ColNoSizN=(dataA[0].length-2)/3;
			for (int xx =0;xx<3;xx++) {
				if (xx==0){
			      // Three header rows: row qs lists field qs of every group, repeated once per
			      // value block, so each block's headers line up with the reordered values.
			      for (int qs =0;qs<3;qs++) {
				      mCountRow.put((qs),(qs) * 200);
					  mCountCell.put(qs*200,modeName2[qs]);//位置標題
					  mCountCell.put(qs*200+1,modeName[mMode]);//位置標題
					  int writeIn=1;
                      for(int sq=0;sq<3;sq++) {
                         for(int jj=qs+2;jj<dataA[0].length;jj=jj+3) {                       	
					        writeIn=writeIn+1;
  						    mCountCell.put(qs*200+writeIn,dataA[0][jj]);
                         }
                      }
			      }
				}else{
					// Lines[1] becomes row 3; Lines[2] is written to row 4 here and again by the
					// department loop below.
					mCountRow.put((xx +2),(xx +2) * 200);
					mCountCell.put((xx +2)*200,dataA[xx][0]);
					mCountCell.put((xx +2)*200+1,dataA[xx][1]);
					int writeIn=1;
                    // Example with mMode 1, xMode {2,0,1} and two groups: a line
                    // "S,N,a0,b0,c0,a1,b1,c1" becomes "S,N,c0,c1,a0,a1,b0,b1".
                    for(int jj=xMode[mMode][0]+2;jj<dataA[xx].length;jj=jj+3) {
					    writeIn=writeIn+1;
						mCountCell.put((xx +2)*200+writeIn,dataA[xx][jj]);
                    }
                    for(int jj=xMode[mMode][1]+2;jj<dataA[xx].length;jj=jj+3) {
					    writeIn=writeIn+1;
						mCountCell.put((xx +2)*200+writeIn,dataA[xx][jj]);
                    }
					for(int jj=xMode[mMode][2]+2;jj<dataA[xx].length;jj=jj+3) {
                        writeIn=writeIn+1;							
						mCountCell.put((xx +2)*200+writeIn,dataA[xx][jj]);
					}
				}	
			}		
			// Department lines start at grid row 4, after the three header rows and the
			// sub-header.
			for (int xx =2;xx<Lines.length;xx++) {
					mCountRow.put((xx +2),(xx +2) * 200);
					String[] data=Lines[xx].split(",");
					mCountCell.put((xx +2)*200,data[0]);
					mCountCell.put((xx +2)*200+1,data[1]);
					int writeIn=1;
                    for(int jj=xMode[mMode][0]+2;jj<data.length;jj=jj+3) {
  					    writeIn=writeIn+1;
  					    if (jj>1 && (Utilis.toInt(data[jj].substring(0,data[jj].indexOf("(")))==0 && Utilis.toInt(data[jj].substring(data[jj].indexOf("(")+1,data[jj].indexOf(")")))==0) ){ 
                          	mCountCell.put((xx +2)*200+writeIn,"");//====數值皆為0就不顯示
  					    }else{
						  mCountCell.put((xx +2)*200+writeIn,data[jj]);
  					    }
                    }
                    for(int jj=xMode[mMode][1]+2;jj<data.length;jj=jj+3) {
                    	writeIn=writeIn+1;
                    	if (jj>1 && (Utilis.toInt(data[jj].substring(0,data[jj].indexOf("(")))==0 && Utilis.toInt(data[jj].substring(data[jj].indexOf("(")+1,data[jj].indexOf(")")))==0) ){ 
                          	mCountCell.put((xx +2)*200+writeIn,"");//====數值皆為0就不顯示
  					    }else{
						  mCountCell.put((xx +2)*200+writeIn,data[jj]);
  					    }
					}
					for(int jj=xMode[mMode][2]+2;jj<data.length;jj=jj+3) {
                        writeIn=writeIn+1;
  					    if (jj>1 && (Utilis.toInt(data[jj].substring(0,data[jj].indexOf("(")))==0 && Utilis.toInt(data[jj].substring(data[jj].indexOf("(")+1,data[jj].indexOf(")")))==0) ){ 
                          		mCountCell.put((xx +2)*200+writeIn,"");//====數值皆為0就不顯示
  					    }else{ 
						    mCountCell.put((xx +2)*200+writeIn,data[jj]);
  					    }
					}
			}
			if (mCountCell.size()>0){
		      ArrayList<TableAdapter.TableRow> table = new ArrayList<TableAdapter.TableRow>();
		      table.removeAll(table);
		      // The template count is not used beyond the first row; the rendered row count
		      // follows from deptN and LocY below.
		      for (int yy =0; yy <=(deptN)+2+1; yy++) {
			     TableAdapter.TableCell[] titles = new TableAdapter.TableCell[ColNoSizN*3+2];
			     for(int xx=0;xx<titles.length;xx++){
				   if (xx==1){
				      titles[xx] = new TableAdapter.TableCell(Wwidth/tabless+60, tableHeight, 0);
				    }else{
					  titles[xx] = new TableAdapter.TableCell(Wwidth/tabless-20, tableHeight, 0);					
				    }
			     }
			     table.add(new TableAdapter.TableRow(titles));
		      }
		      TableAdapter.TableRow tableRow = table.get(0);
		      // With deptN = Lines.length-2, the last row drawn is Lines.length+1, the last
		      // department row written above.
		      for (int yy =0; yy <=(deptN)+2-LocY+1; yy++) {
                    TableRowView row = new TableRowView(this, tableRow, 2, yy);
                    mLayoutRoot.addView(row);	
      	            if (yy % 10 ==0&&yy>0){
      	    	      int repeat=3;
    	   	          if (mMode==0){repeat=1;}
    	   	          for (int y = 0; y <=repeat; y++) {
    	                TableRowView row0 = new TableRowView(this, tableRow, 2,y);
    	                mLayoutRoot.addView(row0);
    	   	          }
    	          }
			    }  
		    }   
		}
	} 
	
	
/**
 * Every color button and the mode buttons share this listener: it sets mMode, LocX and LocY from
 * the clicked id, then rebuilds the grid from the current Lines without reading the database.
 */
class MainClick implements OnClickListener {
		public void onClick(View arg0) {
			int id = arg0.getId();
			Utilis.runVibrate(GalleryViewS.this);
			switch (id) {
		    // btn_col_all and btn_col_top1 to 3 pick modes 0 to 3, which choose the xMode column
		    // order, and clear both shifts.
		    case R.id.btn_col_all:
		 	   mMode=0;
		 	   LocX=0;
		 	   LocY=0;	
		    	break;
		    case R.id.btn_col_top1:
			   mMode=1;
			   LocX=0;
			   LocY=0;	
				break;
			case R.id.btn_col_top2:
				mMode=2;
				LocX=0;
				LocY=0;	
				break;
			case R.id.btn_col_top3:
				mMode=3;
				LocX=0;
				LocY=0;
				break;
			// btn_col_top4 to 20 return to mode 0 and shift to the first triple of button slots 0
			// to 16; LocY keeps its value.
			case R.id.btn_col_top4:
		     	mMode=0;
		     	LocX=btnSet[0];
		     	break;
		    case R.id.btn_col_top5:
			   mMode=0;
			   LocX=btnSet[1];
			break;
		    case R.id.btn_col_top6:
		       mMode=0;
		       LocX=btnSet[2];
		    break;
		    case R.id.btn_col_top7:
		       mMode=0;
		       LocX=btnSet[3];
		    break;
		    case R.id.btn_col_top8:
		       mMode=0;
		       LocX=btnSet[4];
		    break;
		    case R.id.btn_col_top9:
		       mMode=0;
		       LocX=btnSet[5];
		    break;
		    case R.id.btn_col_top10:
		       mMode=0;
		       LocX=btnSet[6];
		    break;
		    case R.id.btn_col_top11:
		       mMode=0;
		       LocX=btnSet[7];
		    break;
		    case R.id.btn_col_top12:
		       mMode=0;
		       LocX=btnSet[8];
		    break;
		    case R.id.btn_col_top13:
		       mMode=0;
		       LocX=btnSet[9];
		    break;
		    case R.id.btn_col_top14:
		       mMode=0;
		       LocX=btnSet[10];
		    break;
		    case R.id.btn_col_top15:
		       mMode=0;
		       LocX=btnSet[11];
		    break;
		    case R.id.btn_col_top16:
		       mMode=0;
		       LocX=btnSet[12];
		    break;
		    case R.id.btn_col_top17:
		       mMode=0;
		       LocX=btnSet[13];
		    break;
		    case R.id.btn_col_top18:
		       mMode=0;
		       LocX=btnSet[14];
		    break;
		    case R.id.btn_col_top19:
		       mMode=0;
		       LocX=btnSet[15];
		    break;
		    case R.id.btn_col_top20:
		       mMode=0;
		       LocX=btnSet[16];
		    break;
			}	
			// The maps are cleared before the rebuild because makeCountCellTalbe only adds cells.
			mLayoutRoot.removeAllViews();
			mCountRow.clear();
			mCountCell.clear();
			makeCountCellTalbe();
		}
	}
	

	/**
	 * Gallery adapter over a list of image paths; items are identified by position.
	 */
	public class ImageAdapter extends BaseAdapter {
		private List<String> lis;
		int mGalleryItemBackground;
		private Context mContext;

		public ImageAdapter(Context c, List<String> li) {
			mContext = c;
			lis = li;
			// Reads the gallery item background resource from the R.styleable.Gallery attributes
			// and releases the array at once.
			TypedArray styledAttrs = obtainStyledAttributes(R.styleable.Gallery);
			mGalleryItemBackground = styledAttrs.getResourceId(0, 0);
			styledAttrs.recycle();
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
			// A new ImageView is made for every call, ignoring convertView, with the bitmap
			// limited to 80 by 80 and stretched into 180 by 220.
			ImageView i = new ImageView(mContext);
			Bitmap bm;
			bm = Utilis.getLimitBitmap(lis.get(position).toString(),80, 80);

			i.setImageBitmap(bm);
			i.setScaleType(ImageView.ScaleType.FIT_XY);
			i.setLayoutParams(new Gallery.LayoutParams(180, 220));
			i.setBackgroundResource(mGalleryItemBackground);
			return i;
		}
	}

    /**
     * Copies the set into an int array in iteration order; a null element throws when unboxed.
     */
    public int[] toInt(Set<Integer> set) {
        int[] returnSet = new int[set.size()];
        int i = 0;
        for (Integer val : set ) {
            returnSet[i++] = val;
        }
        return returnSet;
    }
    
	/**
	 * Builds the color/size grid: row 0 holds headers, then one row per color with its code, its
	 * name and three values per size taken from PosUtilis.getQMtrioArray.
	 */
	private void makeTable(String kGoods,String kSplitColorNo,String kSplitColor,String kSplitSizes) {
			// Nothing is drawn, and the previous grid stays, when sizes, color numbers or color
			// names are null or empty.
			if (kSplitSizes != null && kSplitSizes.length() > 0
					&& kSplitColorNo != null && kSplitColorNo.length() > 0
					&& kSplitColor != null && kSplitColor.length() > 0) {

				// ===================切割顏色==========================
				mArrayColorNumber.clear();
				mArrayColorNumber.removeAll(mArrayColorNumber);
				mArrayColorName.clear();
				mArrayColorName.removeAll(mArrayColorName);
				// Colors use the full-width comma and sizes the ASCII comma, so a mismatch in
				// separators gives one color or one size.
				String[] anumber = kSplitColorNo.split("，");// 顏色七碼in
				String[] anames = kSplitColor.split("，");// 顏色名稱in
				String[] asizes = kSplitSizes.split(",");// 尺寸in

				for (int i = 0; i < anumber.length; i++) {
					mArrayColorNumber.add(anumber[i]);
				}
				for (int i = 0; i < anames.length; i++) {
					mArrayColorName.add(anames[i]);
				}

				// ===================切割尺寸==========================
				mLayoutRoot.removeAllViews();
				mSizeLink.clear();
				mCountRow.clear();
				mCountCell.clear();
				mSizeLink.add("代碼");
				mSizeLink.add("顏色");
				int ttotRows = (anumber.length + 1) * 3;
		        int ttotCols = (asizes.length + 1) * 6;
		        int[][] ttot = new int[ttotRows][ttotCols];
				for (int idx = 0; idx < (asizes.length + 1) * 6; idx++) {
					for (int j = 0; j < (anumber.length + 1) *3; j++) {
						ttot[j][idx] = 0;
					}
				}
				// The first label of each size triple depends on nPart: 進(訂) for 0, 進(出)
				// otherwise.
				for (int idx = 0; idx < asizes.length; idx++) {
					if (nPart==0){
						mSizeLink.add(asizes[idx]+"進(訂)");
					}else{
						mSizeLink.add(asizes[idx]+"進(出)");
					}
					mSizeLink.add(asizes[idx]+"銷(訂)");
					mSizeLink.add(asizes[idx]+"實(存)");
				}

				// 進貨[位置計數器]
				for (int idx = 0; idx <= mArrayColorName.size(); idx++) {
					mCountRow.put(idx, idx * 200);
					for (int k = 0; k < mSizeLink.size(); k++) {
						if (idx == 0) {
							// 標題
							mCountCell.put(k, mSizeLink.get(k));
						} else {
				             if (k==0){
				        	  mCountCell.put(idx * 200 + k,mArrayColorNumber.get(idx-1));
				             }else{
				        	  // The color name is placed in every cell after the code; value cells
				        	  // overwrite it below, so a size cell without a value shows the name.
				        	  mCountCell.put(idx * 200 + k,mArrayColorName.get(idx-1));
				             }
						}
					}
				}
				
				mCountList = PosUtilis.getQMtrioArray(this,kGoods,kSplitColorNo,kSplitColor,kSplitSizes,mDept,mCountList,nPart,0);
			    try {			
				  // The value list uses the full-width comma between color rows and the ASCII
				  // comma between values; a missing row throws and the catch stops filling the
				  // remaining rows.
				  String[] numberLevel1 = mCountList.toString().split("，");
                  for (int nRow = 1; nRow <mCountRow.size(); nRow++) {
                       String[] numberLevel2 = numberLevel1[nRow-1].split(",");
                       int nLevel2 = 0;
                       int nCellKey = mCountRow.get(nRow);
                       for (int idx = 2; idx < mSizeLink.size(); idx++) {
                             if (nLevel2<numberLevel2.length){
                                mCountCell.put((nCellKey + idx), numberLevel2[nLevel2]);
                             }
                             nLevel2++;
                       }
                  }
                   
			     } catch(Exception e) {
                    e.printStackTrace();
                 }
				
				// ==========設定tableRow table
				ArrayList<TableAdapter.TableRow> table = new ArrayList<TableAdapter.TableRow>();
				table.removeAll(table);
				for (int idx = 0; idx <= mArrayColorName.size(); idx++) {
					TableAdapter.TableCell[] titles = new TableAdapter.TableCell[mSizeLink.size()];
					for (int k = 0; k < titles.length; k++) {
						// The code and name columns share one extra slot of width, so they are
						// narrower than the value columns.
						if (k<=1){//前兩欄寬度不同
							titles[k] = new TableAdapter.TableCell(Wwidth/(tabless+1)-8, tableHeight, 0);
						}else{
						   titles[k] = new TableAdapter.TableCell(Wwidth/tabless-8,tableHeight, 0);// 長度
						}
					}
					table.add(new TableAdapter.TableRow(titles));
				}
				TableAdapter.TableRow tableRow = table.get(0);
				for (int yy = 0; yy <= mArrayColorName.size(); yy++) {
                   TableRowView row = new TableRowView(this, tableRow, 0,yy);
                   mLayoutRoot.addView(row);	
         	       // After every tenth row extra rows numbered from 0 are added, starting with the
         	       // header row 0.
         	       if (yy % 10 == 0&&yy>0){
         	    	   int repeat=3;
       	   	           if (mMode==0){repeat=1;}
       	   	           for (int y = 0; y <=repeat; y++) {
       	                   TableRowView row0 = new TableRowView(this, tableRow, 0,y);
       	                   mLayoutRoot.addView(row0);
       	   	           }
       	           }
		        }
			}
	}      

	
	/**
	 * One horizontal row of cells whose text comes from the shared grid maps; imode 0, 1 and 2
	 * pick the coloring used by makeTable, the department grid and the rotated grid.
	 */
	public class TableRowView extends LinearLayout {
		public TableRowView(Context context,TableAdapter.TableRow tableRow, int imode, int position) {
			super(context);

			this.setOrientation(LinearLayout.HORIZONTAL);

			for (int xx = 0; xx < tableRow.getSize(); xx++) {
				TableAdapter.TableCell tableCell = tableRow.getCellValue(xx);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						tableCell.width, tableCell.height);
				layoutParams.setMargins(0, 0, 1, 1);
				TextView textCell = new TextView(context);
				textCell.setLines(1);
				textCell.setGravity(Gravity.CENTER);
				textCell.setBackgroundColor(Color.WHITE);
				// A row missing from mCountRow, or a cell missing from mCountCell, shows "X".
				if (mCountRow.containsKey(position)) {
					int key = mCountRow.get(position);
					if (mCountCell.containsKey(key + xx)) {
						textCell.setText(String.valueOf(mCountCell.get(key + xx)));
					} else {
						textCell.setText("X");
					}
				} else {
					textCell.setText("X");
				}
				// The view id uses the same row*200+column scheme as the maps.
				textCell.setId(position * 200 + xx);
				textCell.setTextColor(Color.BLACK);
				if (imode==2){
				  if (position<=1&&xx>=2) {
                     // The third ";" field returned for the cell text is used as the background
                     // color value.
                     String colorN = DBUtil.ColorGetTxt(GalleryViewS.this,textCell.getText().toString());
                     String[] colors = colorN.split(";");
                     textCell.setBackgroundColor(Utilis.toInt(colors[2]));
				  }else if (position>2&&xx>=2){
                  	if (position>=3) {
                      // In the rotated grid, value columns get blue, green or yellow backgrounds
                      // depending on mMode and on which block of ColNoSizN columns they fall in;
                      // only green and yellow cells react to long presses.
                      if ((mMode==1 && xx-2-(LocX * 2)<ColNoSizN)||(mMode!=1 && xx-2>=(ColNoSizN)&&xx-2<(ColNoSizN)*2)) {
                      	  textCell.setBackgroundResource(R.drawable.keypad_blue2);
                      }else if ((mMode!=3 && xx-2>=(ColNoSizN)*2)||(mMode==3 && xx-2<(ColNoSizN))) {
  	                      textCell.setBackgroundResource(R.drawable.keypad_green);
  	                      textCell.setOnLongClickListener(new Clickable(position, xx));
  	                  }else{
  	                      textCell.setBackgroundResource(R.drawable.keypad_yellow);
  	                      textCell.setOnLongClickListener(new Clickable(position, xx));
  	                  }      
                	}
				  }else{
 						// Row 2 and the two label columns of the rotated grid are gray.
 						textCell.setBackgroundColor(Color.rgb(208, 208, 208));//淺灰色
				  }
				}else{
			    	if (position>=1&&xx>=2) {
			    	   // Columns 2, 5, 8 are yellow, 3, 6, 9 green and 4, 7, 10 blue; long presses
			    	   // are attached only from row 2 down.
			    	   if ((xx+2)%3==1){
			    		  textCell.setBackgroundResource(R.drawable.keypad_yellow);
			    		  if (position>=2){textCell.setOnLongClickListener(new Clickable(position, xx));}
			    	   }else if ((xx+2)%3==2){
	  	                  textCell.setBackgroundResource(R.drawable.keypad_green);
	  	                  if (position>=2){ textCell.setOnLongClickListener(new Clickable(position, xx));}
	  	               }else if ((xx+2)%3==0){
  		                  textCell.setBackgroundResource(R.drawable.keypad_blue2);
  	               }
			      }else if (position>0&&xx==0&&imode==0) {
                     String colorN = DBUtil.ColorGetTxt(GalleryViewS.this,textCell.getText().toString());
                     String[] colors = colorN.split(";");
                      textCell.setBackgroundColor(Utilis.toInt(colors[2]));
			       }else if(position==0&&imode==1&&xx>1){
                    String colorN = DBUtil.ColorGetTxt(GalleryViewS.this,textCell.getText().toString());
                    String[] colors = colorN.split(";");
                    textCell.setBackgroundColor(Utilis.toInt(colors[2]));
                    if ((xx+1)%3==2) {
                      textCell.setBackgroundResource(R.drawable.keypad_blue2);
                    }else{
                        textCell.setBackgroundColor(Utilis.toInt(colors[2]));
                    }
				  }else{
					 textCell.setBackgroundColor(Color.rgb(208, 208, 208));//淺灰色
				  }
			    }
				addView(textCell, layoutParams);				
			    // An extra gray cell repeating the row's column-1 text follows column 10 and then
			    // every ninth column from 19 on (19, 28, 37).
			    if (((xx-2) % 8 == 0&&xx>2&&xx<11) || ((xx-1) % 9 == 0&&xx>11)) {
					LinearLayout.LayoutParams layoutParams0 = new LinearLayout.LayoutParams(tableCell.width+60, tableCell.height);
					layoutParams0.setMargins(0, 0, 1, 1);
					TextView textCell0 = new TextView(context);
					textCell0.setLines(1);
					textCell0.setGravity(Gravity.CENTER);
					textCell0.setBackgroundColor(Color.rgb(208, 208, 208));//淺灰色
					textCell0.setTextColor(Color.BLACK);
					textCell0.setText(String.valueOf(mCountCell.get(mCountRow.get(position)+1)));
					addView(textCell0, layoutParams0);
				}
			}
			// The black background shows through the 1-pixel right and bottom margins as grid
			// lines.
			this.setBackgroundColor(Color.BLACK);
		}
	}


	/**
	 * Long-press handler that remembers the row and column of the cell it was attached to.
	 */
	class Clickable implements OnLongClickListener {
		private int mRow;
		private int mCell;

		Clickable(int row, int cell) {
			mRow = row;
			mCell = cell;
		}

		public boolean onLongClick(View v) {
			int id = v.getId();
			handleCount(id, mRow, mCell, mChoiceMode);
			// Returning false leaves the long press unconsumed.
			return false;
		}
	}

	/**
	 * Returns a bitmap of the source with a faded mirror of its lower half beneath. Example: a
	 * 100x100 source gives a 100x120 result, the 50-row half flipped and stretched to 60 rows is
	 * drawn from y=104, and the canvas cuts it at 120.
	 */
	public static Bitmap createReflectionBitmap(Bitmap src) {
		int margin = 4;
		int width = src.getWidth();
		int height = src.getHeight();
		Matrix matrix = new Matrix();
		matrix.preScale(1, -1.2f);
		Bitmap reflection = Bitmap.createBitmap(src, 0, height/2, width, height/2, matrix, true);
		Bitmap result = Bitmap.createBitmap(width, (height/5 + height), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(src, 0, 0, null);
		canvas.drawBitmap(reflection, 0, height + margin, null);
		Paint paint = new Paint(); 
		// With DST_IN, the gradient scales the reflection's alpha from half at the top edge down
		// to zero at the bottom.
		LinearGradient shader = new LinearGradient(0, height, 0, (result.getHeight() + margin)  
			     , 0x80ffffff, 0xffffff, Shader.TileMode.CLAMP); 
			    paint.setShader(shader); 
			    paint.setXfermode(
			      new PorterDuffXfermode(PorterDuff.Mode.DST_IN)); 
			    canvas.drawRect(0, height, width	, result.getHeight(), paint);
		return result;
	}

    /**
     * The lifecycle overrides only call the superclass.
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
