/*
 * Runs a stock-count screen over the qpandn table of an SQLite file on external storage, limited
 * to one user, count date and department taken from the "GalleryChild" intent extra. A gallery of
 * goods pictures and a search box choose a goods number, and Display rebuilds an 11-column table
 * from that row's DATA text: records are split on a full-width comma and fields on an ASCII comma.
 * Tapping a table row, or entering "goods-colour-size", runs searched, which adds the mode step
 * (+1, -1 or 0) to one record's temporary count, subtracts it from the difference and marks the
 * row by lifting its ID above 10000. savedata later folds temporary counts into the counted field
 * for each marked row and lowers the ID again, and reCount writes column sums into the row with ID
 * 3. Fields such as mGoods, mPics, Adata, aInput and mChoiceMode carry state between these steps,
 * so each handler sets them before calling the next method.
 */
package com.zenlelio.lib;

import android.app.Activity;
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

import com.zenlelio.adapter.TableAdapter;
import com.zenlelio.format.IDialog;
import com.fenrero.main.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Keeps all screen state in fields and opens the database file separately for each query or
 * update, closing it again before the handler returns.
 */
public class GalleryVP extends Activity
{
	private LinearLayout lTableView = null;
	
	/**
	 * Picture names parallel to Goods; both are sized and filled by updateListView and indexed by
	 * gallery position.
	 */
	private String[] Apicstr;
	private String[] Goods;
	/**
	 * Records and fields of the DATA text last shown by Display; each record is expected to hold
	 * at least 11 fields.
	 */
	private String[] eachItem, eachField;
    private Bitmap reflactionBitmap;
    private Gallery mGallery01;
	private ImageButton mImgBtnSearch, mImgBtnRobk ;
	private EditText mEdSearch, mTextView07, mTextView08 ;
	private ImageView mImage;
	private TextView mTextView01,mTextView02,mTextView03, mTextView09, mTextView10;
	private Button mBtnBrow,mBtnSum,mBtnDel,mBtnExit;
	/**
	 * Step added to a record's temporary count on each tap or search: 1 counts in, -1 counts out,
	 * 0 only looks up without changing counts.
	 */
	private int mChoiceMode = 1;
	Bundle bundle;

	String mDBPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator+"zenlelio/data/20123/qmtrio.sdb";
	final String mImagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/zenlelio/para/img_additem.png";
	final String myImportPath = Environment.getExternalStorageDirectory().getAbsolutePath() + Utilis.getIni(GalleryVP.this,"SYS","YEAR",7);
	final String SD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
	/**
	 * Screen size in pixels, read in onCreate and used to choose image, gallery and table cell
	 * sizes.
	 */
	int Wheight, Wwidth;
	LinkedList<String> mSizeLink = new LinkedList<String> ();
	LinkedList<String> mColorLink = new LinkedList<String> ();
	/**
	 * Maps a table row index to the base key of its cells: 0 for the header row and (row + 1) *
	 * 100 for each record.
	 */
	HashMap<Integer, Integer> mCountRow = new HashMap<Integer, Integer>();
	/**
	 * Cell text keyed by row base plus column, so column 3 of the second record is stored at 203;
	 * because columns stop at 10, keys of different rows never collide.
	 */
	HashMap<Integer, String> mCountCell = new HashMap<Integer, String>();
	private LinearLayout mLayoutRoot = null;
	String pWho = "AA";
	int pTrade = 5 ;
	int pDept = 0;
	int pState = 1;
	String aInput = null;
	String pDate = null;
	String mGoods = null;
	String mPics = null;
	String mColor = null;
	String mColorno = null;
	String mySize = null;
	String Adata ="";
	int nPart = 0;
	int isIn = 0;
	int records = 0;
	/**
	 * Last gallery position shown; a click on that same position is ignored to skip a redundant
	 * reload.
	 */
	int oposition = 0;
    /**
     * Discount percentage from the intent; values at or below zero are replaced by 100.
     */
    double dDiscount = 100.f;
    /**
     * Height in pixels of each table cell; raised to 60 on the largest screen bucket.
     */
    int tableHeight = 30;
	/**
	 * Sent back as the "GVP_modify" extra when the Back key closes the screen.
	 */
	int modify=0;
	int change = 1;

	
	/**
	 * Reads the screen size, binds views, sizes them for the display, parses the intent extra,
	 * loads the first list of goods and wires every listener.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		Wheight = getWindowManager().getDefaultDisplay().getHeight();
		Wwidth = getWindowManager().getDefaultDisplay().getWidth();
		setContentView(R.layout.galleryvp);
		
		mGallery01 = (Gallery)findViewById(R.id.myGallery1);
		mImage = (ImageView)findViewById(R.id.imageView105);
		mImgBtnSearch = (ImageButton)findViewById(R.id.imageButton15);
		mImgBtnRobk = (ImageButton)findViewById(R.id.imageButton16);
		mEdSearch = (EditText)findViewById(R.id.edSearch);
		mBtnBrow = (Button)findViewById(R.id.btn_grybrow);
		mBtnSum = (Button)findViewById(R.id.btn_grysum);
		mBtnDel = (Button)findViewById(R.id.btn_grydel);
		mBtnExit = (Button)findViewById(R.id.btn_gryexit);
		mBtnBrow.setText("盤進+");
		
	    // Three size buckets: a 480x800 screen gets a 270x350 picture, a 720x1280 screen falls in
	    // the second bucket, and a 1080x1920 screen gets the 600x800 picture with taller table
	    // cells.
	    if ((Wwidth<=480)&&(Wheight<=800)) {
			mImage.getLayoutParams().width=270;
			mImage.getLayoutParams().height=350;
			mGallery01.getLayoutParams().height=120;
		} else if (((Wwidth<=580)&&(Wheight<=1000))||((Wwidth<=800)&&(Wheight<=1280))) {
			mImage.getLayoutParams().width=330;
			mImage.getLayoutParams().height=450;
			mGallery01.getLayoutParams().height=120;
		} else {
			mImage.getLayoutParams().width=600;
			mImage.getLayoutParams().height=800;
			mGallery01.getLayoutParams().height=220;
			tableHeight = 60;
		}

		mTextView01 = (TextView)findViewById(R.id.textViewg1);
		mTextView02 = (TextView)findViewById(R.id.textViewg2);
		mTextView03 = (TextView)findViewById(R.id.textViewg3);
		mTextView07 = (EditText)findViewById(R.id.textViewg7);
		mTextView08 = (EditText)findViewById(R.id.textViewg8);
		mTextView09 = (TextView)findViewById(R.id.textViewg9);
		mTextView10 = (TextView)findViewById(R.id.textViewg10);
		
		lTableView = (LinearLayout) findViewById(R.id.tableview);
		mLayoutRoot = (LinearLayout) findViewById(R.id.root);
		
        // The extra is a comma list of user, date, department, state and discount; fewer than five
        // parts throws when the missing index is read.
        String arrayW[] = getIntent().getExtras().getString("GalleryChild").split(",");
        pWho = arrayW[0];
        pDate= arrayW[1];
        pDept= Utilis.toInt(arrayW[2]);
        pState= Utilis.toInt(arrayW[3]);
        dDiscount=Utilis.toDouble(arrayW[4]);
        if (dDiscount<= 0) {
        	dDiscount = 100;
        }

 
        String mk = Utilis.getIni(GalleryVP.this,"SYS","DEPT",1);
        String mkname = Utilis.getIni(GalleryVP.this,"SYS","DEPT",6);
        // nPart becomes 1 only when the two DEPT settings read from the ini file differ, ignoring
        // case.
        if (!(mk.equalsIgnoreCase(mkname))) {
        	nPart = 1;
        }

		File fileQmtrio = new File(mDBPath);
		SQLiteDatabase mdb = SQLiteDatabase.openOrCreateDatabase(fileQmtrio, null);        
		StringBuffer mSQL = new StringBuffer();
		// With state below 2 only rows marked in this session (ID 10001 to 19999) with PNDNSTATE
		// below 2 are listed, in creation order; otherwise all rows with ID 11 to 19999 are listed
		// by goods number, which leaves out low IDs such as the totals row 3.
		mSQL.append("select * from qpandn where USER=? and PNDNADAY=?").append(" and PNDNFKIND=" + pDept );
		if (pState<2) {
			mSQL.append(" and PNDNSTATE<2 and ID>10000 and ID<20000  order by CREATEDATETIME");
		} else {
			mSQL.append(" and ID>10 and ID<20000 order by GOODSNO");
		}
		Cursor csm = mdb.rawQuery(mSQL.toString(), new String[] { pWho, pDate });
		// With no matching rows updateListView is skipped, so the gallery stays empty and Goods
		// and Apicstr stay unset.
		if (csm.getCount() > 0) {
			updateListView(csm);
		}

		mdb.close();

		mGallery01.setOnItemClickListener( new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
			{
				if (position != oposition) {
					mGoods = Goods[position];
					mPics  = Apicstr[position];
					Display();
					oposition = position;
				}
			}
		} );
		
		
		mImage.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				
				Utilis.runVibrate(GalleryVP.this);

				// Option 0 opens QHis for the goods number currently shown; option 1 only closes
				// the dialog.
				DialogUtilis.showDialog(GalleryVP.this, "請選擇以下功能", -1, new String[] {"商品追蹤", "返回" }  , new IDialog() {

					@Override
					public void onDialogFinish(int selectID, String selectValueString) 
					{
						switch (selectID) {
						case 0:
							Intent intent = new Intent();
							intent.putExtra("QHis_kind", "30");
							intent.putExtra("QHis_mode", 1);
							intent.putExtra("QHis_User", "");
							intent.putExtra("QHis_Goods", mGoods);
							intent.setClass(GalleryVP.this, QHis.class);
							GalleryVP.this.startActivity(intent);
							break;
						case 1:
							break;
						default:
							break;
						}	
					}

				});
			}
		});

		
		mImgBtnSearch.setOnClickListener(new ImageButton.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{ 
				// An empty search box does nothing; a non-empty one also needs the counter field,
				// which Display fills from PNDNDD, before searched runs.
				if (mEdSearch.getText().length() > 0) 
				{
					if (mTextView07.getText().toString().length() > 0) {
						// When ini setting DEPT 8 equals 1 the input keeps its case; otherwise it
						// is upper-cased before matching.
						if (Utilis.toInt(Utilis.getIni(GalleryVP.this, "SYS", "DEPT", 8))==1) {
							aInput = mEdSearch.getText().toString();
						} else {
							aInput = mEdSearch.getText().toString().toUpperCase();
						}
						searched();
					} else {
						Toast.makeText(GalleryVP.this, "請先輸入櫃位代號或名稱,才可以繼續盤點!", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		
		// Reruns the same list query as onCreate so the gallery again shows the marked rows or the
		// full list.
		mImgBtnRobk.setOnClickListener(new ImageButton.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				File fileQmtrio = new File(mDBPath);
				SQLiteDatabase mdb = SQLiteDatabase.openOrCreateDatabase(fileQmtrio, null);        
				StringBuffer mSQL = new StringBuffer();
				mSQL.append("select * from qpandn where USER=? and PNDNADAY=?").append(" and PNDNFKIND=" + pDept );
				if (pState<2) {
					mSQL.append(" and PNDNSTATE<2 and ID>10000 and ID<20000  order by CREATEDATETIME");
				} else {
					mSQL.append(" and ID>10 and ID<20000 order by GOODSNO");
				}

		        Cursor csm = mdb.rawQuery(mSQL.toString(), new String[] { pWho, pDate });
		        if (csm.getCount() > 0) {
		        	updateListView(csm);
		        }
			    mdb.close();
				
			}
		});
		
		
		// Acts only when exactly one row's goods number contains mGoods; for each record it sets
		// the temporary count to expected minus counted and the difference to 0, so expected 5 and
		// counted 2 give temporary 3 and difference 0.
		mBtnSum.setOnClickListener(new Button.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{ 

				File fileQmtrio = new File(mDBPath);
				SQLiteDatabase mdb = SQLiteDatabase.openOrCreateDatabase(fileQmtrio, null);        
				StringBuffer mSQL = new StringBuffer();
				mSQL.append("select * from qpandn where USER=? and PNDNADAY=?").append(" and PNDNFKIND=" + pDept );
				mSQL.append(" and GOODSNO like ?");
				
		        Cursor csm = mdb.rawQuery(mSQL.toString(), new String[] { pWho, pDate, "%" + mGoods + "%" });
		        if (csm.getCount()==1) {
		        	csm.moveToFirst();
		        	int aID = csm.getInt(csm.getColumnIndex("ID"));
		        	// Lifting the ID above 10000 marks the row as touched, which is what savedata
		        	// and the state-below-2 list look for.
		        	if (aID<10000) {
		        		aID += 10000;
		        	}
		            Adata = csm.getString(csm.getColumnIndex("DATA"));
		            String fieldA[] = Adata.split("，");
		            String fieldB[] = fieldA[0].split(",");
		            StringBuffer Bdata = new StringBuffer();
		            // Each record is rebuilt from fields 0 to 10 followed by the full-width
		            // separator; String.split drops the trailing empty piece, so the next split
		            // sees the same number of records.
		            for (int ij=0; ij < fieldA.length; ij++) {
		            	fieldB = fieldA[ij].split(",");
		            	fieldB[3] = String.valueOf(Utilis.toInt(fieldB[6]) - Utilis.toInt(fieldB[4]));
		            	fieldB[5] = "0";
		                Bdata.append(fieldB[0]);
						for (int ik=1; ik<11;ik++){
							Bdata.append(","+fieldB[ik]);
						}
						Bdata.append("，");
		            }
			        Adata = Bdata.toString();
		            // The pending count becomes the row's expected total minus its counted total.
		            int Pin = csm.getInt(csm.getColumnIndex("ASTKN")) - csm.getInt(csm.getColumnIndex("APANN"));
		            Bdata.delete(0, Bdata.toString().length());

  		            // CDT stores characters 2 to 13 of the system time string returned by
  		            // DateUtil.
  		            Bdata.append("update qpandn set DATA=?,APIN="+Pin+",ADEFN=0,ADEFM=0,CDT='"+DateUtil.getSystemTime().substring(2,14)+"',ID="+aID);
	            	Bdata.append(" where  USER=? and PNDNADAY=? and PNDNFKIND="+pDept+" and GOODSNO=?");
			        mdb.execSQL(Bdata.toString(), new Object[] { Adata, pWho, pDate, csm.getString(csm.getColumnIndex("GOODSNO")) });
		        }
		        mdb.close();
		        csm.close();
			}
		});
		
		// Reverses the fill step for the single matching row: temporary counts go to 0, each
		// difference becomes expected minus counted and APIN returns to 0; the ID is left
		// unchanged.
		mBtnDel.setOnClickListener(new Button.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{ 
				File fileQmtrio = new File(mDBPath);
				SQLiteDatabase mdb = SQLiteDatabase.openOrCreateDatabase(fileQmtrio, null);        
				StringBuffer mSQL = new StringBuffer();
				mSQL.append("select * from qpandn where USER=? and PNDNADAY=?").append(" and PNDNFKIND=" + pDept );
				mSQL.append(" and GOODSNO like ?");
				
		        Cursor csm = mdb.rawQuery(mSQL.toString(), new String[] { pWho, pDate, "%" + mGoods + "%" });
		        if (csm.getCount()==1) {
		        	csm.moveToFirst();
		            Adata = csm.getString(csm.getColumnIndex("DATA"));
		            String fieldA[] = Adata.split("，");
		            String fieldB[] = fieldA[0].split(",");
		            StringBuffer Bdata = new StringBuffer();
		            for (int ij=0; ij < fieldA.length; ij++) {
		            	fieldB = fieldA[ij].split(",");
		            	fieldB[3] = "0"; 
		            	fieldB[5] = String.valueOf(Utilis.toInt(fieldB[6]) - Utilis.toInt(fieldB[4]));
		                Bdata.append(fieldB[0]);
						for (int ik=1; ik<11;ik++){
							Bdata.append(","+fieldB[ik]);
						}
						Bdata.append("，");
		            }
			        Adata = Bdata.toString();
		            // Row-level differences come from expected minus counted, both in pieces and
		            // in money.
		            int adefn = csm.getInt(csm.getColumnIndex("ASTKN"))- csm.getInt(csm.getColumnIndex("APANN"));
		            double adefm = csm.getDouble(csm.getColumnIndex("ASTKM"))- csm.getDouble(csm.getColumnIndex("APANM"));	    
		            Bdata.delete(0, Bdata.toString().length());										
  		            Bdata.append("update qpandn set DATA=?,APIN=0,ADEFN="+adefn+",ADEFM="+adefm+",CDT='"+DateUtil.getSystemTime().substring(2,14)+"'");
	            	Bdata.append(" where  USER=? and PNDNADAY=? and PNDNFKIND="+pDept+" and GOODSNO=?");
			        mdb.execSQL(Bdata.toString(), new Object[] { Adata, pWho, pDate, csm.getString(csm.getColumnIndex("GOODSNO")) });
		        }
		        mdb.close();
		        csm.close();
			}

		});

		
		// Each press cycles the step 1 to -1 to 0 and back to 1, relabelling the button to match.
		mBtnBrow.setOnClickListener(new Button.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{ 
				if (mChoiceMode ==0){
					mChoiceMode = 1;
					mBtnBrow.setText("盤進+1");
				} else if (mChoiceMode == 1){
					mChoiceMode = -1;
					mBtnBrow.setText("盤退-1");
				} else if (mChoiceMode == -1){
					mChoiceMode = 0;
					mBtnBrow.setText("僅查詢");
				}
			}
			
		});
	
		
		mBtnExit.setOnClickListener(new Button.OnClickListener()
		{	
			@Override
			public void onClick(View v)
			{ 
				Utilis.runVibrate(GalleryVP.this);
				// Options 0 and 1 save the marked rows and recount, and 1 also closes; options 2
				// and 3 only recount and close.
				DialogUtilis.showDialog(GalleryVP.this, "請選擇以下功能", -1, new String[] {"暫存入帳後,繼續盤點", "暫存入帳後,返回主盤表", "暫存不入帳,返回主盤表", "繼續盤點"  }  , new IDialog() {

					@Override
					public void onDialogFinish(int selectID, String selectValueString) 
					{
						switch (selectID) {
						case 0:
							savedata();
							reCount();
							break;
						case 1:
							savedata();
							reCount();
							finish();
							break;
						case 2:
							reCount();
							finish();
							break;
						case 3:
							reCount();	
							finish();
							break;
						default:
							break;
						}	
					}

				});
			}
		});
	
	
	 
		mTextView08.setOnClickListener(new TextView.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
	            // Each click cycles the discount text 100.0 to 90.0 to 85.0 to 95.0 and back; any
	            // other text resets to 100.0. The pattern's dot matches any character.
	            if (mTextView08.getText().toString().matches("100.0")) {
	                mTextView08.setText("90.0");
	            }	else if (mTextView08.getText().toString().matches("90.0")) {
	                mTextView08.setText("85.0");
	            }	else if (mTextView08.getText().toString().matches("85.0")) {
	                mTextView08.setText("95.0");
	            } else {
	                mTextView08.setText("100.0");
	            }
	    }
	});


	
	// Enter pressed with the counter field filled runs a search and consumes the key; with an
	// empty box aInput is empty, so the like pattern matches every row of the user, date and
	// department.
	mEdSearch.setOnKeyListener(new View.OnKeyListener()
	{
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event)
        {
    	if (mTextView07.getText().toString().length() > 0) {
            if (event.getAction() == KeyEvent.ACTION_DOWN)
            {
                if (keyCode == KeyEvent.KEYCODE_ENTER)
                {

       		     
    				if (Utilis.toInt(Utilis.getIni(GalleryVP.this,"SYS","DEPT",8))==1) {
    					aInput = mEdSearch.getText().toString();
    				} else {
    					aInput = mEdSearch.getText().toString().toUpperCase();
    				}
                    
    				searched();
    				return true;
                }
            }
        } else {
			// While the counter field is empty, every key event in the search box shows this
			// message and the key is passed on.
			Toast.makeText(GalleryVP.this, "請先輸入櫃位代號或名稱,才可以繼續盤點!", Toast.LENGTH_SHORT).show();
        }
        return false;
        }
	});

	mEdSearch.setOnFocusChangeListener(new View.OnFocusChangeListener()
	{
		@Override
		public void onFocusChange(View view, boolean hasFocus)
		{
			if (hasFocus)
			{
		      int pos = mEdSearch.getSelectionStart();
			}
		}
	});
	
	// Focus on the discount field is handed straight to the search box.
	mTextView08.setOnFocusChangeListener(new View.OnFocusChangeListener()
	{
		@Override
		public void onFocusChange(View view, boolean hasFocus)
		{
			if (hasFocus) mEdSearch.requestFocus();
		}
	});

	    

	}
	
	
	/**
	 * Commits every marked row (ID above 10000): temporary counts are added to counted, temporary
	 * becomes 0, difference becomes expected minus counted, the row totals are recomputed and the
	 * ID drops by 10000. mGoods is left holding the last row's goods number.
	 */
	private void savedata()
	{
			File fileQmtrio = new File(mDBPath);
			SQLiteDatabase mdb = SQLiteDatabase.openOrCreateDatabase(fileQmtrio, null);        
			StringBuffer mSQL = new StringBuffer();
			mSQL.append("select * from qpandn where USER=? and PNDNADAY=?").append(" and PNDNFKIND="+pDept);
			mSQL.append(" and ID>10000");

	        Cursor csm = mdb.rawQuery(mSQL.toString(), new String[] { pWho, pDate });
	        if (csm.getCount() > 0) {
	            csm.moveToFirst();
		        for (int ii=0; ii < csm.getCount(); ii++) {
		        	mGoods = csm.getString(csm.getColumnIndex("GOODSNO"));
		        	int aID =csm.getInt(csm.getColumnIndex("ID"))-10000;
					// Unit value as discount times price; money totals divide by 100, so discount
					// 90 and price 200 give 180 per piece.
					double tDM = csm.getDouble(csm.getColumnIndex("DISCOUNT")) * csm.getDouble(csm.getColumnIndex("UNITPRICE"));	    
					// Expected stock starts from last stock plus AINN minus ASTN, and the loop
					// then adds each record's expected field.
					int dStkn = csm.getInt(csm.getColumnIndex("LASTSTKN")) + csm.getInt(csm.getColumnIndex("AINN")) - csm.getInt(csm.getColumnIndex("ASTN"));
					double dStkm = dStkn * tDM / 100.f;
					int dApann = 0;
					double dApanm = 0;
		            int dAdefn = 0;
		            double dAdefm = 0;	 

					Adata = csm.getString(csm.getColumnIndex("DATA"));
				    String fieldA[] = Adata.split("，");
		            String fieldB[] = fieldA[0].split(",");
		            StringBuffer Bdata = new StringBuffer();
		            for (int ij=0; ij < fieldA.length; ij++) {
		            	fieldB = fieldA[ij].split(",");
		            	// Example record with temporary 2, counted 3 and expected 6 becomes
		            	// temporary 0, counted 5 and difference 1.
		            	fieldB[4] = String.valueOf(Utilis.toInt(fieldB[4]) + Utilis.toInt(fieldB[3]));
		            	fieldB[3] = "0";
		            	fieldB[5] = String.valueOf(Utilis.toInt(fieldB[6]) - Utilis.toInt(fieldB[4]));
		            	dStkn	  += Utilis.toInt (fieldB[6]);
		            	dStkm	  = dStkn * tDM / 100.f;
		            	dApann	  += Utilis.toInt(fieldB[4]);
		            	dApanm	  += Utilis.toInt(fieldB[4]) * tDM / 100.f;
		            	dAdefn	  += Utilis.toInt(fieldB[5]);
		            	dAdefm	  += Utilis.toInt(fieldB[5]) * tDM / 100.f;
		            	
		                Bdata.append(fieldB[0]);
						for (int ik=1; ik<11;ik++){
							Bdata.append(","+fieldB[ik]);
						}
						Bdata.append("，");
		            }
			       	Adata = Bdata.toString();
			        // The update restores the ID without the 10000 mark and sets APIN to 0, so the
			        // row no longer appears among marked rows.
			        mdb.execSQL("update qpandn set ASTKN="+dStkn+",ASTKM="+dStkm+",APANN="+dApann+",APANM="+dApanm+",ADEFN="+dAdefn+",ADEFM="+dAdefm+",DATA=?,APIN=0,ID="+aID+" where USER=? and PNDNADAY=?  and PNDNFKIND="+pDept+ " and GOODSNO=?", new Object[] { Adata, pWho, pDate, mGoods });  
	            	csm.moveToNext();
		        }   
		        mdb.close();
		        csm.close();
		        Toast.makeText(GalleryVP.this, "已成功將暫盤表存入主盤表", Toast.LENGTH_SHORT).show();		        
	        }
	        
	}
	
	
	/**
	 * Sums the count and money columns of all rows with ID above 10, so the summary row itself is
	 * excluded, and writes them into the row with ID 3.
	 */
	private void reCount()
	{
			SQLiteDatabase mdb = SQLiteDatabase.openOrCreateDatabase(new File(mDBPath), null);        
			StringBuffer mSQL = new StringBuffer();
			mSQL.append("select sum(ASTKN),sum(ASTKM),sum(APANN),sum(APANM),sum(ADEFN),sum(ADEFM),sum(APIN) from qpandn where USER=? and PNDNADAY=?").append(" and PNDNFKIND="+pDept);
			mSQL.append(" and ID>10");
	        Cursor csm = mdb.rawQuery(mSQL.toString(), new String[] { pWho, pDate });
	        // An aggregate query returns a single row even when nothing matches, so this branch
	        // runs on every call.
	        if (csm.getCount()>0) {
	            csm.moveToFirst();
	            int dStkn = csm.getInt(0);
	            double dStkm = csm.getDouble(1);
	            int dApann = csm.getInt(2);
	            double dApanm = csm.getDouble(3);
	            int dApin = csm.getInt(6);
	            // Difference in pieces subtracts both counted and pending, so 50 expected, 40
	            // counted and 3 pending give 7; the money difference subtracts only counted money.
	            int dAdefn = dStkn-dApann-dApin;
	            double dAdefm = dStkm - dApanm;
			    mdb.execSQL("update qpandn set ASTKN="+dStkn+",ASTKM="+dStkm+",APANN="+dApann+",APANM="+dApanm+",ADEFN="+dAdefn+",ADEFM="+dAdefm+",APIN="+dApin+ " where USER=? and PNDNADAY=?  and PNDNFKIND="+pDept+ " and ID=3", new Object[] { pWho, pDate } );
	        }
		    csm.close();
		    mdb.close();
	}
	
    
    /**
     * Back returns result -1 with the modify flag and closes the screen without the save or
     * recount done by the exit dialog.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
		    if (keyCode == KeyEvent.KEYCODE_BACK)
		    {
		    	
				Intent intentS= new Intent();
				intentS.putExtra("GVP_modify",modify);
		    	setResult(-1,intentS);
		    	finish();
		    	return true;
			}
			return super.onKeyDown(keyCode, event);
    }
    
    
	/**
	 * Maps the first records picture names to files the gallery can load, substituting the default
	 * image for names without an image extension.
	 */
	private List<String> ChkPic() {
    	
		List<String> it = new ArrayList<String> ();
    	
		    for (int i = 0; i < records; i++)
		    {
	        	it.add(getImageFile(Apicstr[i]));
		    }
    		
		    return it;
	}

	
	/**
	 * Extension checks are case-sensitive and require the extension after index 0, so "A.JPG" or a
	 * name starting with ".png" falls back to mImagePath.
	 */
	private String getImageFile (String fName) {
		
    	String chg;
    	
        if ((fName.indexOf(".jpg") > 0) || (fName.indexOf(".gif") > 0) || (fName.indexOf(".png") > 0) || 
            (fName.indexOf(".jpeg") > 0) || (fName.indexOf(".bmp") > 0)) {
            chg = fName;
        } else {
        	chg = mImagePath;
        }   
    	
    	return chg;
	}

	
	
	/**
	 * Looks up aInput as "goods", or as "goods-colour-size" to count one piece; an exact single
	 * match updates counts, several matches only refresh the gallery and none shows a toast.
	 */
	private void searched() { 
    
		File fileQmtrio = new File(mDBPath);
		SQLiteDatabase mdb = SQLiteDatabase.openOrCreateDatabase(fileQmtrio, null);        
		StringBuffer mSQL = new StringBuffer();
		mSQL.append("select * from qpandn where USER=? and PNDNADAY=?").append(" and PNDNFKIND=" + pDept );
		String aGoodS = "";
		String goodsArg;
		// A dash after the first character makes the text before it an exact goods number;
		// otherwise the whole input is used as a contains match.
		if (aInput.indexOf("-")>0) {
			aGoodS = aInput.substring(0, aInput.indexOf("-"));
			mSQL.append(" and GOODSNO=?");
			goodsArg = aGoodS;
		} else {
			aGoodS = aInput;
			mSQL.append(" and GOODSNO like ?");
			goodsArg = "%" + aGoodS + "%";
		}
        Cursor csm = mdb.rawQuery(mSQL.toString(), new String[] { pWho, pDate, goodsArg });
        if (csm.getCount()==1) {
        	csm.moveToFirst();
        	// Any single match is marked as touched, even in query-only mode.
        	int aID =csm.getInt(csm.getColumnIndex("ID"));
        	if (aID<10000) {
        		aID += 10000;
        	}
            mGoods = csm.getString(csm.getColumnIndex("GOODSNO")); 
            mPics = csm.getString(csm.getColumnIndex("PIC")); 
            Adata = csm.getString(csm.getColumnIndex("DATA"));
            if (aInput.indexOf("-")>0) {
                    // The colour code is the two characters after the first dash and the size is
                    // everything after the last dash: "A123-01-M" gives colour 01 and size M. A
                    // first dash fewer than two characters from the end throws.
                    String Acol = aInput.substring(aInput.indexOf("-")+1,aInput.indexOf("-")+3);
                    String Asiz = aInput.substring(aInput.lastIndexOf("-")+1);
                    // Counts change only when there are two distinct dashes; "A123-01" just
                    // refreshes the view.
                    if (aInput.indexOf("-")!=aInput.lastIndexOf("-")) {
	                    String fieldA[] = Adata.split("，");
	                    String fieldB[] = fieldA[0].split(",");
	                    int Achk=-1;
	                    for (int ij=0; ij < fieldA.length; ij++) {
	                    	fieldB = fieldA[ij].split(",");
	                    	if ((fieldB[0].equalsIgnoreCase(Acol))&&(fieldB[2].equalsIgnoreCase(Asiz))) {
	                    		Achk=ij;
	                    		break;
	                    	}
	                    }
		                // A found record gets the step applied and the whole DATA text is rebuilt
		                // with a separator after every record, including the last.
		                if (Achk!=-1) {
		                	if (mChoiceMode!=0) {
		                		// The temporary count moves by the step and the difference by the
		                		// opposite step. Temp 2 and diff -3 with mode 1 become 3 and -4.
		                		fieldB[3] = String.valueOf(Utilis.toInt(fieldB[3]) + mChoiceMode); 
		                		fieldB[5] = String.valueOf(Utilis.toInt(fieldB[5]) - mChoiceMode);
								StringBuffer Bdata = new StringBuffer();
								Bdata.append(fieldB[0]);
								for (int ik=1; ik<11;ik++){
									Bdata.append(","+fieldB[ik]);
								}
					            fieldA[Achk] = Bdata.toString();
					            Bdata.delete(0, Bdata.toString().length());
					            for (int ij=0; ij < fieldA.length; ij++) {
					                	Bdata.append(fieldA[ij]+"，");
					            	
					            }
					            
						        Adata = Bdata.toString();
						        int Pin = csm.getInt(csm.getColumnIndex("APIN"));
						        Pin += mChoiceMode;
						        int Pdfn = csm.getInt(csm.getColumnIndex("ADEFN"));	    
						        Pdfn -= mChoiceMode;
						        double Pdfm = csm.getDouble(csm.getColumnIndex("ADEFM"));
						        // The money difference moves by step times price times discount
						        // over 100: price 200, discount 90 and step 1 lower ADEFM by 180.
						        Pdfm -= mChoiceMode* csm.getDouble(csm.getColumnIndex("UNITPRICE"))* csm.getDouble(csm.getColumnIndex("DISCOUNT")) / 100.f;	   
						        Bdata.delete(0, Bdata.toString().length());
				  		        Bdata.append("update qpandn set DATA=?,APIN="+Pin+",ADEFN="+Pdfn+",ADEFM="+Pdfm+",CDT='"+DateUtil.getSystemTime().substring(2,14)+"',ID="+aID);
				            	Bdata.append(" where  USER=? and PNDNADAY=? and PNDNFKIND="+pDept+" and GOODSNO=?");
						        mdb.execSQL(Bdata.toString(), new Object[] { Adata, pWho, pDate, mGoods });
		                	}
		                	Display();

		                } else { 
		                	
		                	// With no matching colour and size, the array split from the last
		                	// record is reused and overwritten as a new record holding temporary
		                	// count = step and difference = -step, so the stored DATA needs at
		                	// least one record of 11 or more fields. This branch runs in
		                	// query-only mode too, appending a record of zeros.
		                	fieldB[0]=Acol;fieldB[1]=ColorGetname(GalleryVP.this,Acol);fieldB[2]=Asiz;fieldB[3]=String.valueOf(mChoiceMode);
			                for (int xx=4; xx<11;xx++) {
			                	fieldB[xx]="0";
			                }
							fieldB[5] = String.valueOf(mChoiceMode * -1);
							StringBuffer Bdata = new StringBuffer();
							Bdata.append(fieldB[0]);
							for (int ik=1; ik<11;ik++){
								Bdata.append(","+fieldB[ik]);
							}
				            // The new record is joined directly to the stored text, so it forms
				            // its own record only when that text ends with the full-width
				            // separator, as the rebuild loops here leave it.
				            Adata+=Bdata.toString();
				            Bdata.delete(0, Bdata.toString().length());
					        int Pin = csm.getInt(csm.getColumnIndex("APIN"));
					        Pin += mChoiceMode;
					        int Pdfn = csm.getInt(csm.getColumnIndex("ADEFN"));	    
					        Pdfn -= mChoiceMode;
					        double Pdfm = csm.getDouble(csm.getColumnIndex("ADEFM"));
					        Pdfm -= mChoiceMode* csm.getDouble(csm.getColumnIndex("UNITPRICE"))* csm.getDouble(csm.getColumnIndex("DISCOUNT")) / 100.f;	   
					        Bdata.delete(0, Bdata.toString().length());
			  		        Bdata.append("update qpandn set DATA=?,APIN="+Pin+",ADEFN="+Pdfn+",ADEFM="+Pdfm+",CDT='"+DateUtil.getSystemTime().substring(2,14)+"',ID="+aID);
		            		Bdata.append(" where  USER=? and PNDNADAY=? and PNDNFKIND="+pDept+" and GOODSNO=?");
					        mdb.execSQL(Bdata.toString(), new Object[] { Adata, pWho, pDate, mGoods });
		                }
                    }
            }
	        // Rewinding before the first row lets updateListView's moveToNext loop read the match,
	        // and its Display call queries the database again, so it shows the updated counts.
	        csm.moveToPosition(-1);
	        updateListView(csm);
            
        } else if (csm.getCount() > 1) {
        	
            // Several matches leave the cursor before its first row, so all of them are listed.
            updateListView(csm);
            
        } else {		    
        
            Toast.makeText(GalleryVP.this, "查無此貨號", Toast.LENGTH_SHORT).show();
        }

        mdb.close();             
        csm.close();
        // The search box is cleared after every search so the next scan or entry starts empty.
        mEdSearch.setText("");
		
	}

	
	/**
	 * Refills the gallery from a cursor that must be positioned before its first row, then shows
	 * the first row in the table.
	 */
	private void updateListView(Cursor cs) {

        records = 0; 
        // With an empty cursor records stays 0 and the existing gallery and table are left
        // unchanged.
        if (cs.getCount() > 0) {

        	Goods = new String[cs.getCount()];
        	Apicstr = new String[cs.getCount()];
        	
        	while (cs.moveToNext()) {
		    	Goods[records] = cs.getString(cs.getColumnIndex("GOODSNO"));
		    	Apicstr[records] = cs.getString(cs.getColumnIndex("PIC"));
		    	records ++;
		    }
        }

		if (records > 0) {

		mGallery01.setAdapter(new ImageAdapter(this, ChkPic()));
        // After the loop the cursor is past the end, so it is moved back to read the first goods
        // number and picture.
        cs.moveToFirst();
        mGoods = cs.getString(cs.getColumnIndex("GOODSNO")); 
        mPics = cs.getString(cs.getColumnIndex("PIC"));
        Display();
        }

	}


    /**
     * Queries by user, date and goods number only, without the department, and draws the first
     * matching row's headings, totals, table and picture.
     */
    private void Display() {
		SQLiteDatabase mdb = SQLiteDatabase.openOrCreateDatabase(new File(mDBPath), null);        
		StringBuffer mSQL = new StringBuffer();
		mSQL.append("select * from qpandn where USER=? and PNDNADAY=?").append(" and GOODSNO=?");
        Cursor csm = mdb.rawQuery(mSQL.toString(), new String[] { pWho, pDate, mGoods });
        if (csm.getCount() > 0) {
            csm.moveToFirst();

            mLayoutRoot.removeAllViews();
            
            mSizeLink.clear();
            mCountRow.clear();
            mCountCell.clear();
            
            mTextView01.setText(csm.getString(csm.getColumnIndex("GOODSNO")));
            mTextView02.setText(csm.getString(csm.getColumnIndex("GOODSNAME")));
            mTextView03.setText("應盤:"+csm.getString(csm.getColumnIndex("ASTKN"))+"實盤:"+csm.getString(csm.getColumnIndex("APANN")));

            mTextView07.setText(csm.getString(csm.getColumnIndex("PNDNDD")));
            mTextView08.setText(csm.getString(csm.getColumnIndex("DISCOUNT")));
            mTextView09.setText(csm.getString(csm.getColumnIndex("UNITPRICE")));

            mTextView10.setText("盤差:"+csm.getString(csm.getColumnIndex("ADEFN"))+"件/$:"+csm.getString(csm.getColumnIndex("ADEFM")));
            mSizeLink.add("代碼");
            mSizeLink.add("顏色");
            mSizeLink.add("尺寸"); 
            mSizeLink.add("暫盤");
            mSizeLink.add("已盤");
   		    mSizeLink.add("盤差");
            mSizeLink.add("應盤");
            mSizeLink.add("本銷");
            mSizeLink.add("本出");
            mSizeLink.add("本進");
            mSizeLink.add("上存");
            
            // Header labels go under row key 0 and cells 0 to 10; the record at index i uses base
            // (i + 1) * 100.
            mCountRow.put(0, 0); 
            for (int k=0; k<11;k++) { 
            	mCountCell.put(k, mSizeLink.get(k));
 	        }        

    	    eachItem = csm.getString(csm.getColumnIndex("DATA")).split("，");
 	        for (int i = 0; i < eachItem.length; i++) {
                mCountRow.put((i + 1), ((i + 1) * 100));
 				eachField = eachItem[i].split(",");

                for (int k=0; k<11;k++) {
                    mCountCell.put((i + 1) * 100 + k, eachField[k]);
                }        
            }
 			
            ArrayList<TableAdapter.TableRow> table = new ArrayList<TableAdapter.TableRow> ();
            table.removeAll(table);
			// One row template per record plus the header, each with 11 cells of width Wwidth / 6
			// - 8, which is 112 pixels on a 720-pixel screen.
			for (int i = 0; i <= eachItem.length; i++) {
                TableAdapter.TableCell[] titles = new TableAdapter.TableCell[mSizeLink.size()];
                for (int k=0; k<titles.length;k++) {
                	titles[k] = new TableAdapter.TableCell(Wwidth/6-8, tableHeight, 0);
                }
                table.add(new TableAdapter.TableRow(titles));
            }

            // All templates are identical, so the first one is reused for every row; TableRowView
            // takes each row's text from the maps by row index.
            TableAdapter.TableRow tableRow = table.get(0);

            for (int i = 0; i <= eachItem.length; i++) {
                TableRowView row = new TableRowView(this, tableRow, i);
                mLayoutRoot.addView(row);
            }

            // The picture is loaded at no more than 200x200 and fades in while sliding from 30
            // pixels right and 10 pixels down over one second; when loading returns null the
            // previous picture stays.
            Bitmap bm = Utilis.getLimitBitmap(mPics, 200, 200);
            if (bm != null) {
    	        mImage.setImageBitmap(bm);

	            AnimationSet animation = new AnimationSet(true);

	            AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
	            animation.addAnimation(fadeIn);

	            TranslateAnimation move = new TranslateAnimation(30.0f, 0.0f, 10.0f, 0.0f);
	            animation.addAnimation(move);

	            animation.setDuration(1000);
	            mImage.startAnimation(animation);

            }
        }
        csm.close();
        mdb.close();
    }

    
    /**
     * Handles taps on table cells: header taps and query-only mode are ignored, and any other cell
     * counts the row's colour (column 0) and size (column 2) through searched.
     */
    class Clickable implements View.OnClickListener {
        private int mRow;
        private int mCell;
        Clickable(int row, int cell) {
            this.mRow = row;
            this.mCell = cell;
        }
        
        @Override
        public void onClick(View v) {
        	int position = v.getId();
        	int nCellKey;

            if (mRow > 0) {

	        	if (mChoiceMode ==0){
	        		return;
	        	}
            	
	        	if (mTextView07.getText().toString().length() > 0) {
		        	// Builds "goods-colour-size" from the row's stored cells, which is the same
		        	// form searched splits on its dashes.
		        	nCellKey = mCountRow.get(mRow);
		 	        mColorno  = mCountCell.get(nCellKey + 0);
		 	        mySize   = mCountCell.get(nCellKey + 2);
		 	        aInput = mGoods+"-"+mColorno+"-"+mySize;
				    Toast.makeText(GalleryVP.this, "點選貨號:"+aInput, Toast.LENGTH_SHORT).show();
		 	        
		 	        searched();
		
				} else {
					Toast.makeText(GalleryVP.this, "請先輸入櫃位代號或名稱,才可以繼續盤點!", Toast.LENGTH_SHORT).show();
				   
				}
            }
        }
    }
    
    
    /**
     * Supplies gallery thumbnails from the picture path list, building a new image view for each
     * position.
     */
    public class ImageAdapter extends BaseAdapter {
    	private Context mContext;
        private List<String> lis;
        int mGalleryItemBackground;  
        
    	public ImageAdapter(Context c, List<String> li) {
    		mContext = c;
    		lis = li;
            // Reads the background resource at index 0 of the Gallery styleable from the activity
            // theme, falling back to 0.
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
			// Items are identified only by position; the path list is read directly in getView.
			return position;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView i = new ImageView(mContext);
            
		    // Thumbnails are loaded at no more than 80x80 and then stretched to the view size.
		    Bitmap bm = Utilis.getLimitBitmap(lis.get(position).toString(), 80, 80); 
		    i.setImageBitmap(bm);
			
		    i.setScaleType(ImageView.ScaleType.FIT_XY);
		    
			// The small bucket covers screens up to 580x1000 or 800x1280, so a 480x800 screen also
			// gets 100x120 items.
			if (((Wwidth<=580)&&(Wheight<=1000))||((Wwidth<=800)&&(Wheight<=1280))) {
	                i.setLayoutParams(new Gallery.LayoutParams(100, 120));
			} else {
				    i.setLayoutParams(new Gallery.LayoutParams(200, 240));
				    
			}
            i.setBackgroundResource(mGalleryItemBackground);
            
			return i;
		}
			

	}
	
    /**
     * Builds one horizontal table row of text cells from the shared cell maps; a 1-pixel right and
     * bottom margin over the black row background draws the grid lines.
     */
    public class TableRowView extends LinearLayout {
        @SuppressWarnings("deprecation")
		public TableRowView(Context context, TableAdapter.TableRow tableRow, int position) {
            super(context);
            setOrientation(HORIZONTAL);
            for (int i = 0; i < tableRow.getSize(); i ++) {
                TableAdapter.TableCell tableCell = tableRow.getCellValue(i);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        tableCell.width, tableCell.height);
                layoutParams.setMargins(0, 0, 1, 1);
                TextView textCell = new TextView(context);
                textCell.setLines(1);
                textCell.setGravity(Gravity.CENTER);
                textCell.setBackgroundColor(Color.WHITE);

               // Missing rows or cells show "X" instead of failing.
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
               
               // Cell ids encode row * 100 + column, the same scheme as the cell map keys.
               textCell.setId(position*100 + i);
               textCell.setOnClickListener(new Clickable(position, i));
               textCell.setTextColor(Color.BLACK);
                
                // Record columns 2 to 7 get fixed colours, columns 8 to 10 stay white, column 1
                // and the header row get grey.
                if ((position >= 1) && (i >= 2)) {
                  switch (i) {
                  case 2:
                     textCell.setBackgroundResource(R.drawable.keypad_orange);
                      break;
                  case 3:
                      textCell.setBackgroundColor(Color.rgb(208, 208, 208));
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
                } else if ((position > 0) && (i ==0)) {
                	// Colour code "01" is drawn grey; other codes take their colour from qc_color,
                	// and an unknown code gives 0, which is fully transparent.
                	int getCol = 0xffa0a0a0;
                	if (!textCell.getText().toString().equalsIgnoreCase("01")) {
                		getCol = ColorGetnumber(GalleryVP.this, textCell.getText().toString());	
                	}
               	    textCell.setBackgroundColor(getCol);
                } else {
                	textCell.setBackgroundColor(Color.rgb(208, 208, 208));
                }
                addView(textCell, layoutParams);
            }
            this.setBackgroundColor(Color.BLACK);
        }
    }
   
	/**
	 * Returns the PIC column of the first qc_color row with this code as an int colour, or 0 when
	 * none exists.
	 */
	private int ColorGetnumber(Context context, String key) 
	{
		int number = 0;
		SQLiteDatabase db = Utilis.getDB(context);
		StringBuffer mySqlBuf = new StringBuffer();
		mySqlBuf.append("select distinct NO,PIC from qc_color where NO=?");
		Cursor cs = db.rawQuery(mySqlBuf.toString(), new String[] { key });
		if (cs.getCount() > 0) {
			cs.moveToFirst();
			number = cs.getInt(1);
		}
		db.close();
		cs.close();
		return number;
	}

	/**
	 * Returns the TXT name of the colour code from qc_color, or the default label when no row
	 * matches.
	 */
	private String ColorGetname(Context context, String key) 
	{
		String Colname ="多色";
		SQLiteDatabase db = Utilis.getDB(context);
		StringBuffer mySqlBuf = new StringBuffer();
		mySqlBuf.append("select distinct NO,TXT from qc_color where NO=?");
		Cursor cs = db.rawQuery(mySqlBuf.toString(), new String[] { key });
		if (cs.getCount() > 0) {
			cs.moveToFirst();
			Colname = cs.getString(1);
		}
		db.close();
		cs.close();
		return Colname;
	}

	
	/**
	 * Returns a new bitmap one fifth taller than src, with the bottom half flipped and stretched
	 * by 1.2 below it and faded by a white gradient. For height 100 the reflection is 60 rows
	 * tall, drawn from row 104, so 16 rows remain visible.
	 */
	public static Bitmap createReflectionBitmap(Bitmap src)
	{
		int ff=4;
		final int width = src.getWidth();
		final int height = src.getHeight();

		final Matrix matrix = new Matrix();
		matrix.preScale(1f, -1.2f);

		final Bitmap reflection = Bitmap.createBitmap(src, 0, height / 2,width, height / 2, matrix, true);

		final Bitmap result = Bitmap.createBitmap(width, height / 5 + height, Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(result);
		canvas.drawBitmap(src, 0, 0, null);
		canvas.drawBitmap(reflection, 0, height+ff, null);

		final Paint paint = new Paint();
		final LinearGradient shader = new LinearGradient(0, height, 0,result.getHeight()+ff, 0x80ffffff,
		0x00ffffff,
		Shader.TileMode.CLAMP);
		paint.setShader(shader);
		// DST_IN keeps the drawn pixels scaled by the gradient alpha, fading from about half
		// opacity at the top edge to transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

		canvas.drawRect(0, height, width, result.getHeight(), paint);

		return result;
	}

 
	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	
}
