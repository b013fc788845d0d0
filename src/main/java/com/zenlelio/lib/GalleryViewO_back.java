/*
 * Shows pre-order rows from the qitems table whose FORMNO starts with mBankn, using a goods
 * picture gallery, a customer picture gallery, a list of grouped rows and a colour-by-size stock
 * grid. onCreate parses the comma-separated "GalleryChild" extra, fills both galleries through
 * updateListView and updateListView2, then calls Display. Display loads the grouped rows for the
 * selected goods or customer into OItemAdapter and calls makeTable, which rebuilds the grid inside
 * mLayoutRoot from the shared maps mCountRow and mCountCell that TableRowView reads. Gallery
 * clicks change positionGoods or positionCust and rerun Display. List clicks can move rows back to
 * form fNo or delete them; makeOrdHead then recomputes the qhead totals, and the back key returns
 * a GVP_modify flag.
 */
package com.zenlelio.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlelio.adapter.TableAdapter;
import com.zenlelio.format.IDialog;
import com.zenlelio.format.PItemData;
import com.fenrero.main.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class GalleryViewO_back extends Activity 
{
	private ImageButton mImgBtnSearch;
	private ImageButton mImgBtnRobk;
	private EditText mEdSearch;
	private Gallery mGalleryGoods;
	private Gallery mGalleryCust;
	ListView mListView = null;
	OItemAdapter mAdapter = null;
	private LinearLayout lTableView = null;
	private LinearLayout mLayoutRoot = null;
	/**
	 * Base directory on external storage; ChkPic and ChkPic2 substitute a fixed png under it for
	 * any picture path without an image extension.
	 */
	final String filepath = Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"ZenleLio";
	/**
	 * Filled by makeTable from the full-width-comma split of the colour numbers and names; index
	 * nRow-1 gives the labels of grid row nRow.
	 */
	private ArrayList<String> mArrayColorNumber = new ArrayList<String>();
	private ArrayList<String> mArrayColorName = new ArrayList<String>();
	/**
	 * Column headers of the grid: two label columns, then three columns per size, so its size is
	 * the column count of every row.
	 */
	LinkedList<String> mSizeLink = new LinkedList<String>();
	LinkedList<String> mColorLink = new LinkedList<String>();
	/**
	 * Maps grid row index to a base key nRow*100, and mCountCell holds each cell's text under
	 * base+column; for example row 2, column 5 is stored under key 205. TableRowView uses the same
	 * scheme for view ids.
	 */
	HashMap<Integer, Integer> mCountRow = new HashMap<Integer, Integer>();
	HashMap<Integer, String> mCountCell = new HashMap<Integer, String>();
	
	/**
	 * Static, so it is shared by all instances; onCreate overwrites it with the first six
	 * TRADENAME fields, and getView indexes it with OItemData.nTrade, so TRADETYPE values must lie
	 * in 0..5.
	 */
	private static final String[] tradeStr = { "", "", "", "", "", "" };
	/**
	 * Goods/ApicstrG come from updateListView and Custs/ApicstrC from updateListView2, each as
	 * parallel arrays indexed by gallery position; Custa/ApicstrA hold every pre-order customer
	 * and picture, loaded once in onCreate.
	 */
	private String[] Goods;
	private String[] ApicstrG;
	private String[] Custs;
	private String[] ApicstrC;
	private String[] Custa;
	private String[] ApicstrA;
	
	/**
	 * Copy of the mode field of the extra: 0 loads all pre-order rows, 1 filters by USER equal to
	 * batch, 2 by GOODSNO equal to batch.
	 */
	int pMode = 0;
	int nMode = 0;
	/**
	 * Chooses what Display lists, using the Disply values: 0 for the selected customer, 1 for the
	 * selected goods.
	 */
	int nDisplay = 0;
	/**
	 * Overwritten from extra field 4; only kinds 30 and 31 let the dialog move rows back to a
	 * form.
	 */
	int nKind = 30;
	/**
	 * Extra field 5; when zero the title marks the screen as query-only and the move-back actions
	 * are refused.
	 */
	int nReback = 0;
	String mKind = "" + nKind;
	String batch = null;
	/**
	 * Form number from extra field 3; when empty, list clicks skip the action dialog and dataH is
	 * never loaded.
	 */
	String fNo = null;
	String mGoods = null;
	String mColors = null;
	String mUnit2 = null;
	String mSizes = null;
	String mGoodsPic = null;
	String mCountry = null;
	String mColor = null;
	String mColorno = null;
	String mySize = null;
	double dDiscount = 0;
	double dUnitprice = 0;
	double dSubprice = 0;
	double defDiscount = 0;
	double units = 0;
	/**
	 * Set to 1 when DEPT field 1 differs from DEPT field 6; makeTable uses it to pick its stock
	 * query.
	 */
	int nPart = 0;
	int locations;
	int Wheight;
	int Wwidth;
	Bundle bundle;

	int isIn = 0;
	/**
	 * Row count of whichever gallery was loaded last; ChkPic and ChkPic2 both loop to it, so each
	 * must run straight after its own updateListView call.
	 */
	int records = 0;
	int positionCust = 0;
	int positionGoods = 0;
	
	String mDept = null;
	String strRes = "";
	PItemData dataH;
	/**
	 * Set to 1 after any move or delete and returned to the caller as GVP_modify.
	 */
	int modify = 0;
	int change = 1;
	/**
	 * Grid cell height and the divisor for grid cell width, both set per screen-size bucket in
	 * onCreate.
	 */
	int tableHeight = 45;
	int tabless = 6;
	/**
	 * FORMNO prefix of all pre-order forms handled here, made from DEPT fields 1 and 2 plus "5";
	 * it is computed when the instance is constructed. Every query matches FORMNO with LIKE on
	 * this prefix, and a customer's own pre-order form number is mBankn followed by the USER
	 * value.
	 */
	String mBankn = Utilis.getIni(this, "SYS", "DEPT", 1)+Utilis.getIni(this, "SYS", "DEPT", 2)+"5";

	/**
	 * Values passed as the dspl argument of Display and stored in nDisplay.
	 */
	public interface Disply
	{
		int CustGoods = 0;
		int GoodsCust = 1;
	}
	/**
	 * Sets up views and sizes, parses the extra, loads the galleries, shows the first selection,
	 * and then attaches all listeners; when nothing matches, the activity finishes with RESULT_OK.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);	
		
		 // Read before setContentView because the size buckets below and the gallery item sizes
		 // both depend on it.
		 Wheight = GalleryViewO_back.this.getWindowManager().getDefaultDisplay().getHeight();
		 Wwidth = GalleryViewO_back.this.getWindowManager().getDefaultDisplay().getWidth();
		setContentView(R.layout.galleryo);
				
		mGalleryGoods = (Gallery) findViewById(R.id.myGallery1);
		mGalleryCust = (Gallery) findViewById(R.id.myGallery2);
		mImgBtnSearch = (ImageButton)findViewById(R.id.imageButton15);
		mImgBtnRobk = (ImageButton)findViewById(R.id.imageButton16);
		mEdSearch = (EditText) findViewById(R.id.edSearch);
		mListView = (ListView)findViewById(R.id.list_pitems);
		lTableView = (LinearLayout)findViewById(R.id.tableview);
		mLayoutRoot = (LinearLayout)findViewById(R.id.root);	
		
		
		// Picks list, gallery and grid sizes by screen bucket; for example 720x1280 misses the
		// first test, passes the 800x1280 test, and gets list height 1280-500=780, cell height 38
		// and width divisor 8.
		if(Wwidth <= 480&&Wheight <= 800 )
		{
			mListView.getLayoutParams().height = 350;
			mGalleryGoods.getLayoutParams().height = 100;
			mGalleryCust.getLayoutParams().height = 80;
			lTableView.getLayoutParams().height = 100;
			tableHeight = 30;
		}
		else if(Wwidth <=600&&Wheight <=1000 
			||Wwidth <= 800&&Wheight <= 1280
			)
		{
			mListView.getLayoutParams().height = Wheight -500;
			mGalleryGoods.getLayoutParams().height = 120;
			mGalleryCust.getLayoutParams().height = 100;
			lTableView.getLayoutParams().height = 100;
			tableHeight = 38;
			tabless = 8;
		}
		else if(Wwidth <= 900&&Wheight <= 1600)
		{
			mListView.getLayoutParams().height = Wheight -500;
			mGalleryGoods.getLayoutParams().height = 120;
			mGalleryCust.getLayoutParams().height = 100;
			lTableView.getLayoutParams().height = 200;
			tableHeight = 38;
			tabless = 8;
		}
		else if(Wwidth <= 1080&&Wheight <= 1920)
		{
			mListView.getLayoutParams().height = Wheight -500;
			mGalleryGoods.getLayoutParams().height = 120;
			mGalleryCust.getLayoutParams().height = 120;
			lTableView.getLayoutParams().height = 100;
			tableHeight = 60;
			tabless = 6;
		}
		else
		{
			mListView.getLayoutParams().height = Wheight -500;
			mGalleryGoods.getLayoutParams().height = 120;
			mGalleryCust.getLayoutParams().height = 120;
			lTableView.getLayoutParams().height = 100;
			tableHeight = 50;
			tabless = 10;
		}
		
		mAdapter = new OItemAdapter(this);
		mListView.setAdapter(mAdapter);
		// The search field first shows the screen height and width; the search button clears it
		// after use.
		mEdSearch.setText("高:"+Wheight+" 寬:"+Wwidth);

		// Expects at least seven comma-separated fields: batch, mode, display, form number, kind,
		// move-back flag and dept, in that order; fewer fields throw here.
		Bundle bundle = this.getIntent().getExtras();
		String fromW = bundle.getString("GalleryChild");
		String [] arrayW = fromW.split(",");
		batch = arrayW[0];
		nMode = Utilis.toInt(arrayW[1]);
		nDisplay = Utilis.toInt(arrayW[2]);
		pMode = nMode;
		
		fNo = arrayW[3];
		nReback = Utilis.toInt(arrayW[5]);
		if(nReback == 0) this.setTitle("預購區-僅供查詢");
		else this.setTitle("預購區-來自暫存單-可以轉回");
		mDept = arrayW[6];
		 if(!Utilis.getIni(this,"SYS", "DEPT", 1).equalsIgnoreCase(Utilis.getIni(this, "SYS", "DEPT", 6)))
		 {
			 nPart=1;
		 }
		nKind = Utilis.toInt(arrayW[4]);
		mKind = "" + nKind;
		// dataH is only loaded when a form number was given; dialog actions 0 and 1 read
		// dataH.mUser and are only reachable with a non-empty fNo.
		if(fNo.length() > 0)
		dataH = DBUtil.PItem.getData(this, fNo, mKind, true);

		// TRADENAME must split on "!&!" into at least six pieces, one per trade label.
		String btns = Utilis.getIni(this, "SYS", "TRADENAME", 9);
		String bttns[] = btns.split("!&!");
		
		for (int i = 0; i < 6; i++)
			tradeStr[i] = bttns[i];
		SQLiteDatabase db = Utilis.getDB(this);
		StringBuffer mySqlBuf = new StringBuffer();
		// DISTINCT applies to the GOODSNO and PIC pair, so a goods number stored with two
		// different pictures gets two gallery entries.
		mySqlBuf.append("select distinct GOODSNO,PIC from qitems");
		mySqlBuf.append(" where  FORMNO like '"+mBankn+"%'");
		String BufGoodsStr = mySqlBuf.toString();
		mySqlBuf.delete(0, mySqlBuf.toString().length());
		// Customer pictures come from qcust, joined on USER equal to CUSTNO, so pre-order users
		// without a qcust row are left out.
		mySqlBuf.append("select distinct A.USER,B.CUSTNO,B.PIC from qitems A inner join qcust B on A.USER=B.CUSTNO");
		mySqlBuf.append(" where  FORMNO like '"+mBankn+"%'");
		String BufUsersStr = mySqlBuf.toString();
		// Loads Custa and ApicstrA from every pre-order customer regardless of pMode; Display uses
		// them to map a USER to its picture when listing by goods.
		Cursor cs = db.rawQuery(BufUsersStr,null);
		int exist = 0;
		if(cs.getCount()>0){
			cs.moveToFirst();
			Custa = new String[cs.getCount()];
			ApicstrA = new String[cs.getCount()];
			for(int i=0;i<cs.getCount();i++){
				Custa[i] = cs.getString(0);
				ApicstrA[i] = cs.getString(2);
				cs.moveToNext();
			}
		}
		cs.close();
		
		try
		{	
			
			// Each mode reloads both galleries with the same filter; exist becomes 1 if either
			// query returned rows.
			if(pMode == 0){
				cs = db.rawQuery(BufGoodsStr, null);
				if(cs.getCount()>0){this.updateListView(cs);exist = 1;}
				cs = db.rawQuery(BufUsersStr, null);
				if(cs.getCount()>0){this.updateListView2(cs);exist = 1;}
			}
			else if(pMode == 1)
			{
				mySqlBuf.delete(0, mySqlBuf.toString().length());
				mySqlBuf.append(BufGoodsStr);
				mySqlBuf.append(" and USER=?");
				cs = db.rawQuery(mySqlBuf.toString(), new String[] { batch });
				if(cs.getCount()>0){this.updateListView(cs);exist = 1;}
				mySqlBuf.delete(0, mySqlBuf.toString().length());
				mySqlBuf.append(BufUsersStr);
				mySqlBuf.append(" and USER=?");
				cs = db.rawQuery(mySqlBuf.toString(), new String[] { batch });
				if(cs.getCount()>0){this.updateListView2(cs);exist = 1;}
			}
			else  if(pMode == 2)
			{
				mySqlBuf.delete(0, mySqlBuf.toString().length());
				mySqlBuf.append(BufGoodsStr);
				mySqlBuf.append(" and GOODSNO=?");
				cs = db.rawQuery(mySqlBuf.toString(), new String[] { batch });
				if(cs.getCount()>0){this.updateListView(cs);exist = 1;}
				mySqlBuf.delete(0, mySqlBuf.toString().length());
				mySqlBuf.append(BufUsersStr);
				mySqlBuf.append(" and GOODSNO=?");
				cs = db.rawQuery(mySqlBuf.toString(), new String[] { batch });
				if(cs.getCount()>0){this.updateListView2(cs);exist = 1;}
			}
			// Nothing matched the filter, so the caller gets its result at once and the screen
			// closes; the finally block still runs.
			if(exist == 0){
				Intent intentS = new Intent();
				intentS.putExtra("GVP_modify",modify);
				this.setResult(Activity.RESULT_OK, intentS);
				db.close();
				cs.close();
				this.finish();
			}
		} 
		catch (Exception e1)
		{
			e1.printStackTrace();
		}
		finally
		{
			db.close();
			cs.close();
			// The first list and grid are drawn only when data was found, starting at gallery
			// position 0 of both galleries.
			if(exist != 0) Display(0,0,nDisplay);
		}
		
		// With a form number, a click opens the action dialog; without one, only the customer view
		// (nDisplay 0) reacts, by building the grid for the clicked row's goods.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				Utilis.runVibrate(GalleryViewO_back.this);
				locations = position;
				if(fNo.length()>0)
				{
				
				// Options by index: move this line back, move all lines of this goods back, delete
				// this line, delete all lines of this goods, show this goods' stock grid, return.
				String[] diaLog = new String[] {
						"本款單筆轉回銷貨單", "本款全部轉回銷貨單", "刪除本筆預購", "刪除本款全部預購","查詢本款進銷存","返回" };
				DialogUtilis.showDialog(GalleryViewO_back.this, "請選擇以下功能", -1, diaLog, new IDialog() 
				{
					@Override
					public void onDialogFinish(int pos, String choice)
					{
						OItemData datas;
						String mFno;
						switch (pos) 
						{
						
						case 0:
							 datas = (OItemData) mAdapter.getItem(locations);
							 mFno = mBankn+ datas.mUser;
							// A move back needs a form number, kind 30 or 31, the row's user equal
							// to the form head's user, and the move-back flag; otherwise only a
							// toast is shown.
							if(fNo.length()>0&&(nKind==30||nKind == 31)&&dataH.mUser.equalsIgnoreCase(datas.mUser)&&nReback!=0)
							{
								SQLiteDatabase db = Utilis.getDB(GalleryViewO_back.this);
								StringBuffer mySqlBuf = new StringBuffer();
								// Moves the lines matching GOODSNOS from the customer's pre-order
								// form mFno into form fNo, shifts UNIT into UNIT30, zeroes UNIT,
								// resets ISCHECK and takes the head's form date.
								mySqlBuf.append("update  qitems set FORMNO =?, ")
								.append("UNIT30=UNIT,UNIT=0, ISCHECK='N',FORMDATE=?")
								.append(" where USER=?")
								.append(" and GOODSNOS=?")
								.append(" and FORMNO=?");
								db.execSQL(mySqlBuf.toString(), new Object[] { fNo, dataH.mFormdate, datas.mUser, datas.mGoodsNos, mFno });
								// Recomputes the totals of the pre-order form mFno that lost rows;
								// the head of fNo is not recalculated here.
								makeOrdHead(db, mFno, 0);
								db.close();
								// Refreshes with the goods view (dspl 1) at the current gallery
								// positions, whatever nDisplay was.
								Display(positionGoods,positionCust,1);
								modify = 1;
								Toast.makeText(GalleryViewO_back.this, "本筆:" + datas.mGoodsNos+ " 已成功轉回暫存單了", Toast.LENGTH_SHORT).show();
							} else
								Toast.makeText(GalleryViewO_back.this, "不可以轉回!!請以暫存單進入!!",Toast.LENGTH_SHORT).show();
							break;
	
						case 1:
							 datas = (OItemData) mAdapter.getItem(locations);
							 mFno = mBankn+ datas.mUser;
							if(fNo.length()>0 && (nKind == 30||nKind == 31)&&dataH.mUser.equalsIgnoreCase(datas.mUser)&&nReback!=0)
							{
								SQLiteDatabase db = Utilis.getDB(GalleryViewO_back.this);
								StringBuffer mySqlBuf = new StringBuffer();
								// Same move as action 0, but it matches every line of the goods by
								// GOODSNO and leaves FORMDATE unchanged.
								mySqlBuf.append("update  qitems set FORMNO =?, ")
								.append("UNIT30=UNIT,UNIT=0, ISCHECK='N'")
								.append(" where USER=?")
								.append(" and GOODSNO=?")
								.append(" and FORMNO=?");
								db.execSQL(mySqlBuf.toString(), new Object[] { fNo, datas.mUser, datas.mGoodsNo, mFno });
								makeOrdHead(db, mFno, 0);
								Toast.makeText(GalleryViewO_back.this, "本款:" + datas.mGoodsNo+ " 已成功轉回暫存單了", Toast.LENGTH_SHORT).show();
								db.close();
								Display(positionGoods,positionCust,1);
								modify = 1;
							} 
							else
								Toast.makeText(GalleryViewO_back.this, "不可以轉回!!請以暫存單進入!!",Toast.LENGTH_SHORT).show();
							break;
						
						case 2:
							 datas = (OItemData) mAdapter.getItem(locations);
							 mFno = mBankn+ datas.mUser;
							SQLiteDatabase db2 = Utilis.getDB(GalleryViewO_back.this);
							StringBuffer mySqlBuf2 = new StringBuffer();
							// Deletes only the line whose GOODSNOS matches, from the customer's
							// pre-order form.
							mySqlBuf2.append("delete  from qitems ")
							.append(" where USER=?")
							.append(" and GOODSNOS=?")
							.append(" and FORMNO=?");
							db2.execSQL(mySqlBuf2.toString(), new Object[] { datas.mUser, datas.mGoodsNos, mFno });
							makeOrdHead(db2, mFno, 0);
							db2.close();
							Display(positionGoods,positionCust,1);
							modify = 1;
							Toast.makeText(GalleryViewO_back.this, "本筆:" + datas.mGoodsNos+ " 已成功刪除了", Toast.LENGTH_SHORT).show();
							break;
							
	
						case 3:
							 datas = (OItemData) mAdapter.getItem(locations);
							 mFno = mBankn+ datas.mUser;
							SQLiteDatabase db3 = Utilis.getDB(GalleryViewO_back.this);
							StringBuffer mySqlBuf3 = new StringBuffer();
							// Deletes every line of this goods number from the customer's
							// pre-order form.
							mySqlBuf3.append("delete  from qitems ")
							.append(" where USER=?")
							.append(" and GOODSNO=?")
							.append(" and FORMNO=?");
							db3.execSQL(mySqlBuf3.toString(), new Object[] { datas.mUser, datas.mGoodsNo, mFno });
							makeOrdHead(db3, mFno, 0);
							db3.close();
							Display(positionGoods,positionCust,1);
							modify = 1;
							Toast.makeText(GalleryViewO_back.this, "本筆:" + datas.mGoodsNos+ " 已成功刪除了", Toast.LENGTH_SHORT).show();
							break;
						case 4:
							 datas = (OItemData) mAdapter.getItem(locations);
							 // Only redraws the grid for the clicked row; nothing in the database
							 // changes and modify stays as it was.
							 makeTable(datas.mGoodsNo,datas.mUnit2,datas.mColors,datas.mSizes);
							break;
	
						default:
							break;
						}
	
					}
				});
				}
				else if(nDisplay ==	0)
				{
					OItemData datas = (OItemData) mAdapter.getItem(locations);
					Toast.makeText(GalleryViewO_back.this, datas.mGoodsNo+"__"+datas.mUnit2+"__"+datas.mColors+"__"+datas.mSizes, Toast.LENGTH_SHORT).show();
					makeTable(datas.mGoodsNo,datas.mUnit2,datas.mColors,datas.mSizes);
				}
			}
		});
		

		// Each gallery listener keeps the other gallery's position, because Display always takes
		// both indexes.
		mGalleryGoods.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
            public void onItemClick(AdapterView<?> parent, View v, int position, long ids)
            {
            	positionGoods = position;
            	Display(positionGoods,positionCust,Disply.GoodsCust);
            }
        });
		mGalleryCust.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View v, int position, long ids)
			{
				positionCust = position;
				Display(positionGoods,positionCust,Disply.CustGoods);
			}
		});
		 
		 
		mImgBtnSearch.setOnClickListener(new View.OnClickListener() 
        {
                @Override
                public void onClick(View v) 
                {
         		// Runs a search only when the field has text, then clears the field in every case.
         		if (pMode <= 2)
				{
					if (mEdSearch.length() > 0)
					searched();                                        
					mEdSearch.setText("");
				}
                }
        });
		 
		 // Resets the view: in mode 0 both galleries are reloaded and the customer view is chosen;
		 // in other modes only Display at positions 0,0 with the current nDisplay runs.
		 mImgBtnRobk.setOnClickListener(new View.OnClickListener() 
	        {
	                @Override
	                public void onClick(View v) 
	                {
	                	
	                	SQLiteDatabase db  = Utilis.getDB(GalleryViewO_back.this);
						StringBuffer mySqlBuf = new StringBuffer();
						mySqlBuf.append("select distinct GOODSNO,PIC from qitems");
						mySqlBuf.append(" where  FORMNO like '"+mBankn+"%'");
						String BufGoodsStr = mySqlBuf.toString();
						mySqlBuf.delete(0, mySqlBuf.toString().length());
						mySqlBuf.append("select distinct A.USER,B.CUSTNO,B.PIC from qitems A inner join qcust B on A.USER=B.CUSTNO");
						mySqlBuf.append(" where  FORMNO like '"+mBankn+"%'");
						String BufUsersStr = mySqlBuf.toString();
						 
						Cursor cs = null;
						try {
							if (pMode == 0){
								cs = db.rawQuery(BufGoodsStr, null);
								if(cs.getCount()>0) updateListView(cs);
								cs = db.rawQuery(BufUsersStr, null);
								if(cs.getCount()>0) updateListView2(cs);
								nDisplay = Disply.CustGoods;
							}
							Display(0,0,nDisplay);
						} 
						catch (Exception e1) 
						{
							e1.printStackTrace();
						}
						finally
						{
							db.close();
							if (cs != null) cs.close();
						}
	                }
	        });
	}
	
	/**
	 * The back key finishes with RESULT_OK and the GVP_modify flag, the same way as the
	 * empty-result paths.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			Intent intentS = new Intent();
			intentS.putExtra("GVP_modify",modify);
			this.setResult(Activity.RESULT_OK, intentS);
			this.finish();
			return true;
		} 
		else 
		{
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * Caches the row views of one list_rep layout so getView inflates each layout once.
	 */
	class ViewHolder 
	{		
	   	ImageView imageItem;
	   	TextView textGoodsNos;
	   	TextView textImpo;
	   	TextView textName;
	   	TextView textMoney;
	   	TextView textNumber;
	   	TextView textCountry;
	   	TextView textCompany;
	   	TextView textTime;
	}

	
	/**
	 * One grouped row from Display. mGoodsNo is the goods key used by whole-goods actions and
	 * makeTable, mGoodsNos is the line key used by single-line actions, and mUnit2, mColors and
	 * mSizes carry the delimited lists that makeTable splits.
	 */
	public class OItemData
	{
		public String mGoodsNos;
		public String mGoodsName;
		public String mColors;
		public String mSizes;
		public String mUser;
		public String mUsername;
		public String mTime;
		public int nTrade;
		public String mUnit1;
		public String mUnit2;
		public double dUnit;		
		public double dDiscount;
		public double dUnitprice;
		public double dsubprice;
		
		public String mGoodsNo;
		public String mPic;
	}
	
	/**
	 * Display fills and clears mPList directly and then calls notifyDataSetChanged; getItemId
	 * always returns 0.
	 */
	class OItemAdapter extends BaseAdapter
	{

		LinkedList<OItemData> mPList = new LinkedList<OItemData>();
		private LayoutInflater mInflater;

		public OItemAdapter(Context context)
		{  
			mInflater = LayoutInflater.from(context);    
		}
		
		@Override
		public int getCount() 
		{
			return mPList.size();
		}
		
		@Override
		public Object getItem(int position) 
		{
			return mPList.get(position);
		}
		
		@Override
		public long getItemId(int position) 
		{
			return 0;
		}
		
		@Override
		public View getView(final int position, View convertView,ViewGroup parent)
		{
			ViewHolder holder = null;    
            if (convertView == null)
            {      
                convertView = mInflater.inflate(R.layout.list_rep, null);    
                holder = new ViewHolder();    
                holder.imageItem = (ImageView) convertView.findViewById(R.id.img_rpic);    
                holder.textGoodsNos = (TextView) convertView.findViewById(R.id.text_rgoodsnos);    
                holder.textImpo = (TextView) convertView.findViewById(R.id.text_rimpo);    
                holder.textName = (TextView) convertView.findViewById(R.id.text_rname); 
                holder.textMoney = (TextView) convertView.findViewById(R.id.text_rmoney);
                holder.textNumber = (TextView) convertView.findViewById(R.id.text_rnumber); 
                holder.textCountry = (TextView) convertView.findViewById(R.id.text_rcountry);
                holder.textCompany = (TextView) convertView.findViewById(R.id.text_rcompany);
                holder.textTime = (TextView) convertView.findViewById(R.id.text_time);
                convertView.setTag(holder);    
            } 
            else 
            {    
                holder = (ViewHolder) convertView.getTag();    
            }    
           
            OItemData datas = new OItemData();
            datas = mPList.get(position);
            // The picture is loaded with 80 by 80 limits on every bind.
            holder.imageItem.setImageBitmap(Utilis.getLimitBitmap(datas.mPic, 80, 80));	
            holder.textGoodsNos.setText(datas.mGoodsNos+"("+datas.mUnit1+")");
            // The trade label is chosen by nTrade and the quantity is rounded, for example 3.0
            // units shown as 3.
            holder.textImpo.setText(tradeStr[datas.nTrade]+": "+Math.round(datas.dUnit)+"件");
           	// Shows discount percent and unit price, each rounded, followed by the rounded
           	// subtotal from SUMSUB.
           	holder.textMoney.setText(Math.round(datas.dDiscount)+"% x"+ Math.round(datas.dUnitprice));
            holder.textCompany.setText("=小計:"+Math.round(datas.dsubprice));
            holder.textNumber.setText(datas.mSizes);
            holder.textName.setText(datas.mUser+"/"+datas.mUsername);
            holder.textCountry.setText(datas.mColors);
            holder.textTime.setText(datas.mTime);
			return convertView;
		}
	}
	
	 /**
	  * Builds the goods gallery's path list from the first records entries of ApicstrG, keeping a
	  * path with an image extension and using the fallback file otherwise; only the extension is
	  * checked, not whether the file exists.
	  */
	 private List<String> ChkPic()
	 {
		 List<String> it = new ArrayList<String>();
		 for(int i=0;i<records;i++)
		 {
			 if(getImageFile(ApicstrG[i]))
			 {
				 it.add(ApicstrG[i])	;
			 }
			 else
				 it.add(filepath+"/0900123456.png");
		 }
		 return it;
	 }
	 /**
	  * Same as ChkPic, but for the customer pictures in ApicstrC.
	  */
	 private List<String> ChkPic2()
	 {
		 List<String> it = new ArrayList<String>();
		 for(int i=0;i<records;i++)
		 {
			 if(getImageFile(ApicstrC[i]))
			 {
				 it.add(ApicstrC[i])	;
			 }
			 else
				 it.add(filepath+"/0900123456.png");
		 }
		 return it;
	 }
	
    //判断文件是否是图片
    private boolean getImageFile(String fName){
        boolean re;
        //获得文件后缀名
        String end=fName.substring(fName.lastIndexOf(".")+1, fName.length()).toLowerCase();   
        if(end.equals("jpg")||end.equals("gif")||end.equals("png")||end.equals("jpeg")||end.equals("bmp")){
            re = true;
        }else {
            re=false;
        }
        return re;
    }
    /**
     * Makes a fresh ImageView for every position without reusing convertView; getItem returns the
     * position itself, and the background is read from the Gallery styleable at index 0.
     */
    public class ImageAdapterGoods extends BaseAdapter 
	{
		int mGalleryItemBackground;
		private Context mContext;
		private List<String> lis;

		
		public ImageAdapterGoods(Context c,List<String> list) 
		{
			mContext = c;
			lis = list;
			TypedArray a = GalleryViewO_back.this.obtainStyledAttributes(R.styleable.Gallery);
			mGalleryItemBackground = a.getResourceId(0, 0);
			
			a.recycle();
		}

		public int getCount() 
		{
			return lis.size();
		}

		public Object getItem(int position) 
		{
			return position;
		}

		public long getItemId(int position) 
		{
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) 
		{	
		    ImageView imageView = new ImageView(mContext);
		    Bitmap bm = Utilis.getLimitBitmap(lis.get(position).toString(), 80, 80);
		    imageView.setImageBitmap(bm);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			// Items are 100 by 90 on screens up to 480x800 and 100 by 110 on all others.
			if(Wwidth <= 480&&Wheight <= 800 ) imageView.setLayoutParams(new Gallery.LayoutParams(100, 90));
			else imageView.setLayoutParams(new Gallery.LayoutParams(100, 110));
			imageView.setBackgroundResource(mGalleryItemBackground);
			
			return imageView;
		}
	}
	/**
	 * Same as ImageAdapterGoods, used for the customer gallery.
	 */
	public class ImageAdapterCust extends BaseAdapter 
	{
		int mGalleryItemBackground;
		private Context mContext;
		private List<String> lis;

		
		public ImageAdapterCust(Context c,List<String> list) 
		{
			mContext = c;
			lis = list;
			TypedArray a = GalleryViewO_back.this.obtainStyledAttributes(R.styleable.Gallery);
			mGalleryItemBackground = a.getResourceId(0, 0);
			
			a.recycle();
		}

		public int getCount() 
		{
			return lis.size();
		}

		public Object getItem(int position) 
		{
			return position;
		}

		public long getItemId(int position) 
		{
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) 
		{	
		    ImageView imageView = new ImageView(mContext);
		    Bitmap bm = Utilis.getLimitBitmap(lis.get(position).toString(), 80, 80);
		    imageView.setImageBitmap(bm);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			if(Wwidth <= 480&&Wheight <= 800 ) imageView.setLayoutParams(new Gallery.LayoutParams(100, 90));
			else imageView.setLayoutParams(new Gallery.LayoutParams(100, 110));
			imageView.setBackgroundResource(mGalleryItemBackground);
			
			return imageView;
		}
	}
	
    //搜尋
	 private void searched() 
	 {
		 SQLiteDatabase db  = Utilis.getDB(this);
		 String searchText = this.mEdSearch.getText().toString();
		 
		StringBuffer mySqlBuf = new StringBuffer();
		mySqlBuf.append("select distinct GOODSNO,PIC from qitems");
		mySqlBuf.append(" where  FORMNO like '"+mBankn+"%'");
		String BufGoodsStr = mySqlBuf.toString();
		mySqlBuf.delete(0, mySqlBuf.toString().length());
		mySqlBuf.append("select distinct A.USER,B.CUSTNO,B.PIC from qitems A inner join qcust B on A.USER=B.CUSTNO");
		mySqlBuf.append(" where  FORMNO like '"+mBankn+"%'");
		String BufUsersStr = mySqlBuf.toString();

		mySqlBuf.delete(0, mySqlBuf.toString().length());				
		mySqlBuf.append(BufGoodsStr);
		mySqlBuf.append(" and GOODSNO=?");
		Cursor cs = db.rawQuery(mySqlBuf.toString(), new String[] { searchText });
		if(cs.getCount()>0) this.updateListView(cs);
		mySqlBuf.delete(0, mySqlBuf.toString().length());
		mySqlBuf.append(BufUsersStr);
		mySqlBuf.append(" and GOODSNO=?");
		cs = db.rawQuery(mySqlBuf.toString(), new String[] { searchText });
		if(cs.getCount()>0) this.updateListView2(cs);
		positionGoods = 0;
		positionCust = 0;
		
		nDisplay = Disply.GoodsCust;
	 }
	 
	 //更新GOODSNO清單
	 private void updateListView(Cursor cs) 
	 {
		 InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		 m.hideSoftInputFromWindow(mEdSearch.getWindowToken(), 0);
		 int record=0;
		 if(cs.getCount()>0)
		 {
			 Goods = new String[cs.getCount()];
			 ApicstrG = new String[cs.getCount()];
			 while(cs.moveToNext())
			 {
				 Goods[record] = cs.getString(cs.getColumnIndex("GOODSNO"));
				 ApicstrG[record] = cs.getString(cs.getColumnIndex("PIC"));
				 record++;
			 }
		 }
		 this.records = record;
		 if(records>0)
		 {
			 mGalleryGoods.setAdapter(new ImageAdapterGoods(GalleryViewO_back.this,ChkPic()));
		 }
		 else
		 {
				Intent intentS = new Intent();
				intentS.putExtra("GVP_modify",modify);
				this.setResult(Activity.RESULT_OK, intentS);
				this.finish();
		 }
	 }

	 //更新USER清單
	 private void updateListView2(Cursor cs) 
	 {
		 InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		 m.hideSoftInputFromWindow(mEdSearch.getWindowToken(), 0);
		 int record=0;
		 if(cs.getCount()>0)
		 {
			 Custs = new String[cs.getCount()];
			 ApicstrC = new String[cs.getCount()];
			 while(cs.moveToNext())
			 {
				 Custs[record] = cs.getString(cs.getColumnIndex("USER"));
				 ApicstrC[record] = cs.getString(cs.getColumnIndex("PIC"));
				 record++;
			 }
		 }
		 this.records = record;
		 if(records>0)
		 {
			 mGalleryCust.setAdapter(new ImageAdapterCust(this,ChkPic2()));
		 }
		 else
		 {
				Intent intentS = new Intent();
				intentS.putExtra("GVP_modify",modify);
				this.setResult(Activity.RESULT_OK, intentS);
				this.finish();
		 }
	 }
	 /**
	  * An aggregate without GROUP BY always yields one row. The unit sum goes into HANDNO with a
	  * leading "+", the subtotal sum into both ASUM and BSUM, and the cost sum into COSTS; for
	  * example, lines with UNIT 3 and 2 give HANDNO "+5".
	  */
	 private void makeOrdHead(SQLiteDatabase db,String mFormno,int mode)
		{
		 	Cursor csi = db.rawQuery("select sum(UNIT),sum(SUBPRICE),sum(ACOST) from qitems where FORMNO='"+mFormno+"'",null);
		 	int aSum = 0;
		 	double aCost = 0;
		 	double aSuma = 0;
		 	if(csi.getCount()>0)
			 {
		 		csi.moveToFirst();
		 		aSum = csi.getInt(0);aSuma = csi.getDouble(1);aCost = csi.getDouble(2);
			 }
		 	db.execSQL("update qhead set TR='Y1',HANDNO='+"+aSum+"',ASUM="+aSuma+",BSUM="+aSuma+",COSTS="+aCost+" where FORMNO='"+mFormno+"'");
		 	csi.close();
		}
	 
	/**
	 * mGoods starts from the goods gallery position. dspl 0 lists the selected customer's rows,
	 * and any other value lists the selected goods' rows. Grouping on every listed column merges
	 * repeated entries, summing their subtotal and units.
	 */
	private void Display(int positionG,int positionC,int dspl)
	{
		this.mGoods = Goods[positionG];
		this.mGoodsPic = ApicstrG[positionG];
		SQLiteDatabase db  = Utilis.getDB(this);
		StringBuffer mySqlBuf = new StringBuffer();
		mySqlBuf.delete(0, mySqlBuf.toString().length());
		mySqlBuf.append("select GOODSNO,GOODSNOS,GOODSNAME,COLOR,SIZE,UNIT1,UNIT2,COLORS,SIZES,");
		mySqlBuf.append("UNITPRICE,P0,DISCOUNT,PIC,USER,USERNAME,TRADETYPE,sum(SUBPRICE) as SUMSUB,");
		mySqlBuf.append("sum(UNIT) as SUBUNIT,HANDNO ");
		if(dspl == 0)
		 mySqlBuf.append(" from qitems  where USER='"+Custs[positionC]+"' and  FORMNO like '"+this.mBankn+"%'");
		else
		mySqlBuf.append(" from qitems  where GOODSNO='"+mGoods+"'  and FORMNO like '"+this.mBankn+"%'");
		mySqlBuf.append(" group by GOODSNO,GOODSNOS,GOODSNAME,COLOR,SIZE,UNIT1,UNIT2,COLORS,SIZES,");
		mySqlBuf.append("UNITPRICE,P0,DISCOUNT,PIC,USER,USERNAME,TRADETYPE,HANDNO");
		Cursor cs = db.rawQuery(mySqlBuf.toString(), null);
		// The list is emptied before refilling, so with no matching rows it shows nothing, while
		// mColors and the related fields keep their previous values.
		if(this.mAdapter.mPList!=null)this.mAdapter.mPList.clear();
		if(cs.getCount()>0)
		{
			while(cs.moveToNext())
			{
				OItemData datas =new OItemData();
				datas.mGoodsNo= cs.getString(cs.getColumnIndex("GOODSNO"));
			    datas.mGoodsNos= cs.getString(cs.getColumnIndex("GOODSNOS"));
			    datas.mGoodsName= cs.getString(cs.getColumnIndex("GOODSNAME"));
				datas.mUser= cs.getString(cs.getColumnIndex("USER"));
				datas.mUsername= cs.getString(cs.getColumnIndex("USERNAME"));
				datas.nTrade=cs.getInt(cs.getColumnIndex("TRADETYPE"));
				datas.dUnit= cs.getDouble(cs.getColumnIndex("SUBUNIT"));
				datas.mTime= cs.getString(cs.getColumnIndex("HANDNO"));
				// In the goods view each row shows its customer's picture from Custa/ApicstrA; if
				// the user is not found, mPic stays null. In the customer view the row's own PIC
				// is used.
				if(dspl==1)
				{
					for(int i=0;i<this.Custa.length;i++)
					{
						 if(datas.mUser.equalsIgnoreCase(Custa[i]))
						 {
							datas.mPic= ApicstrA[i];
						 }
					}
				}
				else
					datas.mPic= cs.getString(cs.getColumnIndex("PIC"));
			
			   datas.dUnitprice= cs.getDouble(cs.getColumnIndex("UNITPRICE"));
		       datas.dDiscount= cs.getDouble(cs.getColumnIndex("DISCOUNT"));
			   datas.dsubprice= cs.getDouble(cs.getColumnIndex("SUMSUB"));			
		       datas.mColors= cs.getString(cs.getColumnIndex("COLORS"));
			   datas.mSizes= cs.getString(cs.getColumnIndex("SIZES"));
			   datas.mUnit1= cs.getString(cs.getColumnIndex("UNIT1"));
		       datas.mUnit2= cs.getString(cs.getColumnIndex("UNIT2"));					
			   // The first row decides which goods and colour/size lists the grid below shows.
			   if(cs.isFirst())
				{
					mGoods=datas.mGoodsNo;
					mColors=datas.mColors;
					mUnit2=datas.mUnit2;
					mSizes=datas.mSizes;
				}
			   mAdapter.mPList.add(datas);	
			}
		}
		db.close();
		cs.close();
		mAdapter.notifyDataSetChanged();
		makeTable(mGoods,mUnit2,mColors,mSizes);
	}
	



	/**
	 * Colour numbers and names are split on the full-width comma "，" and sizes on the ASCII comma.
	 * If any of the three lists is null or empty, it returns at once and the previous grid stays.
	 * For example, sizes "S,M" with two colours give 2+6=8 columns and rows 0 to 2.
	 */
	private void makeTable(String kGoods,String kSplitColorNo ,String kSplitColor,String kSplitSizes)
	{
		
		 if(kSplitSizes == null || kSplitSizes.length()<= 0 ||
			kSplitColorNo == null||kSplitColorNo.length()<=0||
			kSplitColor == null||kSplitColor.length()<=0
				)return;
		   mArrayColorNumber.clear();
		   mArrayColorNumber.removeAll(mArrayColorNumber);
  		   mArrayColorName.clear();
  		   mArrayColorName.removeAll(mArrayColorName);
 			String [] anumber = kSplitColorNo.split("，");
 			String [] anames = kSplitColor.split("，");
 			String [] asizes = kSplitSizes.split(",");
 			double[] attot = new double[asizes.length*anumber.length];
		   for(int i=0;i<anumber.length;i++)
			{
				mArrayColorNumber.add(anumber[i]);
			}
		   for(int i=0;i<anames.length;i++)
		   {
			  	mArrayColorName.add(anames[i]);
		   }
		   // Old rows and both maps are cleared so that labels from a previous goods cannot remain
		   // in the grid.
		   mLayoutRoot.removeAllViews();		   
		   mSizeLink.clear();	
		   mCountRow.clear();
		   mCountCell.clear();
		   mSizeLink.add("代碼");
		   mSizeLink.add("顏色");
		   // three cells per color and size: in, sold(ordered), stock
		   String [] ttot = new String[(asizes.length)*3*anumber.length];
			String [] ptot = new String[(asizes.length)*anumber.length];
			for(int i=0;i<(asizes.length)*3*anumber.length;i++)ttot[i] = "";
			for(int i=0;i<(asizes.length)*anumber.length;i++)ptot[i] = "";
		   for(int i=0;i<asizes.length;i++){
			   	mSizeLink.add(asizes[i]+"進(訂)");
				mSizeLink.add(asizes[i]+"銷(訂)");
				mSizeLink.add(asizes[i]+"實(存)");
		   }	   
		   
		   
			// Row 0 holds the headers at keys 0 onward. Each colour row gets its colour number in
			// column 0 and its colour name in every other column; the count columns are
			// overwritten below where data exists.
			for (int nRow = 0; nRow <= mArrayColorName.size(); nRow++)
			{
				mCountRow.put(nRow, nRow*100);
				for (int k = 0; k < mSizeLink.size(); k++)
				{
					if(nRow==0)
					{
						mCountCell.put(k, mSizeLink.get(k));
					}
					else
					{
						if(k==0)
							mCountCell.put(nRow*100+k, mArrayColorNumber.get(nRow-1));
						else
							mCountCell.put(nRow*100+k, mArrayColorName.get(nRow-1));
					}
				}
			}
			
					try
					{
						SQLiteDatabase db = Utilis.getDB(this);
						StringBuffer mySqlBuf = new StringBuffer();
						mySqlBuf.delete(0, mySqlBuf.toString().length());
						
						Cursor cs;
						// Sums kinds 10, 20, 30 and 40 per colour and size. Rows whose COLOR or
						// SIZE is missing from the lists are ignored.
						if(nPart == 0)
						{
							mySqlBuf.append("select GOODSNO,COLOR,SIZE,");
							mySqlBuf.append("sum(UNIT10) as SUM10,sum(UNIT20) as SUM20,sum(UNIT30) as SUM30,sum(UNIT40) as SUM40,sum(UNIT) as SUM1");
							mySqlBuf.append(" from qitems"+" where GOODSNO='"+kGoods
									+"' and (QKIND ='10' or QKIND ='20' or QKIND ='30' or QKIND ='40')"
									)
								.append(" group by GOODSNO,COLOR,SIZE");
							cs = db.rawQuery(mySqlBuf.toString(), null);
							
							if(cs.getCount()>0)
							{
								cs.moveToFirst();
									for(int i=0;i<cs.getCount();i++)	
									{
										String acol = cs.getString(cs.getColumnIndex("COLOR"));
										String asiz = cs.getString(cs.getColumnIndex("SIZE"));
										for(int j=0;j<anumber.length;j++)
										{
											if(acol.equalsIgnoreCase(anumber[j]))
											{												
												for(int k=0;k<asizes.length;k++)
												{
													if(asiz.equalsIgnoreCase(asizes[k]))
													{
														mySqlBuf.delete(0, mySqlBuf.toString().length());														
														// For example SUM10=10, SUM20=1, SUM30=4, SUM40=0
														// and SUM1=2 give the cells "10", "2(2)" and
														// 10-(1+4+0)=5.
														ttot[j*asizes.length*3+k*3] = (Math.round(cs.getInt(cs.getColumnIndex("SUM10")))+"");
														ttot[j*asizes.length*3+k*3+1] = Math.round(cs.getInt(cs.getColumnIndex("SUM30"))+cs.getInt(cs.getColumnIndex("SUM40"))-cs.getInt(cs.getColumnIndex("SUM1")))+"("+cs.getInt(cs.getColumnIndex("SUM1"))+")";
														ttot[j*asizes.length*3+k*3+2] = Math.round(cs.getInt(cs.getColumnIndex("SUM10"))-(cs.getInt(cs.getColumnIndex("SUM20"))+cs.getInt(cs.getColumnIndex("SUM30"))+cs.getInt(cs.getColumnIndex("SUM40"))))+"";
													}
												}						
											}
										}
										cs.moveToNext();
								}
							}
						}
						else
						{
							// Also groups by USER and QKIND, so cells are accumulated across
							// several cursor rows; getString(3) is USER and getString(4) is QKIND,
							// by their position in the select list.
							mySqlBuf.append("select GOODSNO,COLOR,SIZE,USER,QKIND,");
							mySqlBuf.append("sum(UNIT20) as SUM20,sum(UNIT30) as SUM30,sum(UNIT40) as SUM40,sum(UNIT) as SUM1");
							mySqlBuf.append(" from qitems"+" where GOODSNO='"+kGoods+"'")
								.append(" group by GOODSNO,COLOR,SIZE,USER,QKIND");
							cs = db.rawQuery(mySqlBuf.toString(), null);
							
							if(cs.getCount()>0)
							{
								cs.moveToFirst();
									for(int i=0;i<cs.getCount();i++)	
									{
										String acol = cs.getString(cs.getColumnIndex("COLOR"));
										String asiz = cs.getString(cs.getColumnIndex("SIZE"));
										for(int j=0;j<anumber.length;j++)
										{
											if(acol.equalsIgnoreCase(anumber[j]))
											{												
												for(int k=0;k<asizes.length;k++)
												{
													if(asiz.equalsIgnoreCase(asizes[k]))
													{
														// Kind 20, or kind 21 from the user matching DEPT
														// field 1, adds SUM20 to both the in and stock
														// cells; kind 21 from any other user subtracts it
														// from both.
														if(cs.getString(4).equalsIgnoreCase("20") ||
															cs.getString(3).equalsIgnoreCase(Utilis.getIni(this, "SYS", "DEPT", 1)) && cs.getString(4).equalsIgnoreCase("21"))
														{
															ttot[j*asizes.length*3+k*3] = ((Utilis.toInt(ttot[j*asizes.length*3+k*3]))+Math.round(cs.getInt(cs.getColumnIndex("SUM20")))+"");
															ttot[j*asizes.length*3+k*3+2] = ((Utilis.toInt(ttot[j*asizes.length*3+k*3+2]))+Math.round(cs.getInt(cs.getColumnIndex("SUM20")))+"");
														}
														else
														{
															if(cs.getString(4).equalsIgnoreCase("21") && !cs.getString(3).equalsIgnoreCase(Utilis.getIni(this, "SYS", "DEPT", 1)))
															{
																ttot[j*asizes.length*3+k*3] = ((Utilis.toInt(ttot[j*asizes.length*3+k*3]))-Math.round(cs.getInt(cs.getColumnIndex("SUM20")))+"");
																ttot[j*asizes.length*3+k*3+2] = ((Utilis.toInt(ttot[j*asizes.length*3+k*3+2]))-Math.round(cs.getInt(cs.getColumnIndex("SUM20")))+"");
															}
															else
															{
																int M300=0;
																int M11=0;
																int M30=0;
																// In this branch nPart is 1, so only kinds 31 and 41
																// add to M30; any other kind still adds its SUM1 to
																// the bracketed count.
																if(nPart == 0 && (cs.getString(4).equalsIgnoreCase("30")||cs.getString(4).equalsIgnoreCase("40")))
																{
																	M30 = cs.getInt(cs.getColumnIndex("SUM30"))+cs.getInt(cs.getColumnIndex("SUM40"));
																}
																else if(nPart == 1 && (cs.getString(4).equalsIgnoreCase("31")||cs.getString(4).equalsIgnoreCase("41")))
																{
																	M30 = cs.getInt(cs.getColumnIndex("SUM30"))+cs.getInt(cs.getColumnIndex("SUM40"));
																	
																}
																int M1 = cs.getInt(cs.getColumnIndex("SUM1"));
																ttot[j*asizes.length*3+k*3+2] = ((Utilis.toInt(ttot[j*asizes.length*3+k*3+2]))-M30)+"";
																// The sold cell is kept as "a(b)": a grows by M30
																// and b by SUM1. For example "3(1)" with M30=2 and
																// SUM1=4 becomes "5(5)", and an empty cell counts as
																// the first value.
																if(ttot[j*asizes.length*3+k*3+1].indexOf("(")>-1)
																{
																	M11 = M1+Utilis.toInt(ttot[j*asizes.length*3+k*3+1].substring(ttot[j*asizes.length*3+k*3+1].indexOf("(")+1,ttot[j*asizes.length*3+k*3+1].indexOf(")")));
																	try 
																	{
																		M300 = M30+Utilis.toInt(ttot[j*asizes.length*3+k*3+1].substring(0,ttot[j*asizes.length*3+k*3+1].indexOf("(")));
																	} 
																	catch (Exception e) {
																		e.printStackTrace();
																	}
																}
																else
																{
																	M11 = M1;
																	M300 = M30+Utilis.toInt(ttot[j*asizes.length*3+k*3+1]);
																}
																ttot[j*asizes.length*3+k*3+1] = M300+"("+M11+")";
															}															
														}

													}
												}						
											}
										}
										cs.moveToNext();
								}
							}
						}
						
							db.close();
							cs.close();				
						StringBuffer mCountList = new StringBuffer();
						StringBuffer mInCountList = new StringBuffer();
			      
							// Joins the cells as text, colours separated by "，" and kinds by ",",
							// and then splits them back, so neither separator may appear inside a
							// cell value.
							for(int i=0;i<anumber.length;i++)
					    	{
					    		for(int j=0;j<asizes.length;j++)
					    		{
					    			mInCountList.append(""+Math.round(attot[i*asizes.length+j]));		    			
					    			mCountList.append(ttot[i*asizes.length*3+j*3]).append(",").append(ttot[i*asizes.length*3+j*3+1]).append(",").append(ttot[i*asizes.length*3+j*3+2]);
					    			if(j<asizes.length-1)
					    			{
					    				mCountList.append(",");
					    				mInCountList.append(",");
					    			}
					    		}
					    		if(i<anumber.length-1)
					    		{
					    			mCountList.append("，");
					    			mInCountList.append("，");
					    		}				    				
					    	}
							 String [] numberLevel1 = mCountList.toString().split("，");        		
				        		// nRow walks the colour rows 1 to the row count minus 1, with
				        		// nLevel1 = nRow-1. Count cells start at column 2, so row 1 column
				        		// 4 gets numberLevel2[2] under key 104. Split drops trailing empty
				        		// strings, so columns beyond numberLevel2.length keep the colour
				        		// name.
				        		for (int nRow =1, nLevel1 =0; nRow < mCountRow.size(); nRow++, nLevel1++)
				        		{
				        			String [] numberLevel2 = numberLevel1[nLevel1].split(",");
				        			for (int nLevel2 =2,nCellKey = mCountRow.get(nRow); nLevel2 < mSizeLink.size(); nLevel2++)
				        			{
	                                     if((nLevel2-2)<numberLevel2.length)
	                                     {
	                                    	 mCountCell.put(nCellKey+nLevel2, numberLevel2[nLevel2-2]);
	                                     }
				        			}                                  
				        		}
				        		

					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					
			
				
           // The two label columns get width Wwidth/(tabless+1)-8 and the count columns
           // Wwidth/tabless-8; at width 720 with divisor 8 that is 72 and 82.
           ArrayList<TableAdapter.TableRow> table = new ArrayList<TableAdapter.TableRow>();
           table.removeAll(table);
		
			for (int i = 0; i <= mArrayColorName.size(); i++)
			{
				TableAdapter.TableCell[] titles = new TableAdapter.TableCell[mSizeLink.size()];
				for (int k = 0; k < titles.length; k++) {
					if(k <= 1)
						titles[k] = new TableAdapter.TableCell(Wwidth/(tabless+1)-8, tableHeight, 0);
					else
						titles[k] = new TableAdapter.TableCell(Wwidth/tabless-8, tableHeight, 0);

				}
				table.add(new TableAdapter.TableRow(titles));
			}
			
			TableAdapter.TableRow tableRow;
			// Every row has identical cell sizes, so row 0's sizes are used for all rows, and the
			// position argument selects each row's text.
			tableRow = table.get(0);
			for (int i = 0; i <= mArrayColorName.size(); i++)
			{
				TableRowView row = new TableRowView(this,  tableRow, i);
				mLayoutRoot.addView(row);
			}
		
	}
	
	/**
	 * Builds one horizontal row of single-line centred cells. Text comes from mCountCell at the
	 * row's base key plus the column, and a cell with no entry shows "X". The 1-pixel right and
	 * bottom margins let the black row background show as grid lines.
	 */
	public class TableRowView extends LinearLayout
	{
		public TableRowView(Context context, TableAdapter.TableRow tableRow, int position) 
		{
			super(context);
			this.setOrientation(LinearLayout.HORIZONTAL);

			for (int i = 0; i < tableRow.getSize(); i++)
			{
				TableAdapter.TableCell tableCell = tableRow.getCellValue(i);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(tableCell.width,
						tableCell.height);
				layoutParams.setMargins(0, 0, 1, 1);
				TextView textCell = new TextView(context);
				textCell.setLines(1);
				textCell.setGravity(Gravity.CENTER);
				textCell.setBackgroundColor(Color.WHITE);
				if (mCountRow.containsKey(position))
				{
					int key = mCountRow.get(position);
					if (mCountCell.containsKey(key + i))
					{
						textCell.setText(String.valueOf(mCountCell.get(key + i)));
					}
					else
					{
						textCell.setText("X");
					}
				}
				else
				{
					textCell.setText("X");
				}
				
				textCell.setId(position * 100 + i);
				textCell.setTextColor(Color.BLACK);
								// Count columns cycle through three backgrounds by (i+2)%3: column
								// 2 gives 1 (yellow), column 3 gives 2 (red) and column 4 gives 0
								// (blue), matching the in, sold and stock headers.
								if (position >= 1&&i >= 2)
								{
									if((i+2)%3==1){
									     textCell.setBackgroundResource(R.drawable.keypad_yellow);
									}
									else if((i+2)%3==2){
									     textCell.setBackgroundResource(R.drawable.keypad_reds);
									}
									else if((i+2)%3==0){
									     textCell.setBackgroundResource(R.drawable.keypad_blue2);
									}
								}
								else if (position > 0&& i == 0)
								{
									// The colour-number cell gets the colour stored for that
									// number in qc_color, except "01", which keeps the fixed
									// value.
									int getCol =-6250336;
									if(!textCell.getText().toString().equalsIgnoreCase("01")){
										getCol = ColorGetnumber(GalleryViewO_back.this,textCell.getText().toString());
									}
									textCell.setBackgroundColor(getCol);
								}
								else
								{
									// Header cells and colour-name cells share the grey
									// background.
									textCell.setBackgroundColor(Color.rgb(208,208,208));
								}

				this.addView(textCell, layoutParams);

			}

			this.setBackgroundColor(Color.BLACK);

		}
	}
	
	/**
	 * Looks up the colour number in qc_color and returns its PIC column as an int colour; it
	 * returns 0 when the number is not found. Each call opens and closes its own database, once
	 * per colour row.
	 */
	private int ColorGetnumber(Context context, String key)
	{
		int number = 0;
			SQLiteDatabase db = Utilis.getDB(context);		
			StringBuffer mySqlBuf = new StringBuffer();
			mySqlBuf.append("select distinct NO,PIC from qc_color where NO='"+key+"'");
			Cursor cs = db.rawQuery(mySqlBuf.toString(), null);			
			if(cs.getCount()>0)
			{
				cs.moveToFirst();
				number= cs.getInt(1);
			} 
			db.close();
			cs.close();
		    return number;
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
	protected void onDestroy(){
		super.onDestroy();

	}

}
