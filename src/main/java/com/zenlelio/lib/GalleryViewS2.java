/*
 * Shows a horizontal gallery of product pictures from the local SQLite tables, with a quantity
 * table under it for the selected item. The "GalleryChild" extra carries a key, a start index and
 * a mode. onCreate loads the matching qdetail rows into parallel arrays through updateListView. It
 * then renders either Display, a colour-by-size grid built by makeTable, or DisplayPart0, a
 * per-department grid that is computed from qitems or fetched from a server and drawn by
 * mHandlerQm. Every grid is written into mCountRow and mCountCell before its TableRowView rows are
 * added, because each row reads those maps while it is built.
 */
package com.zenlelio.lib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.database.DatabaseUtils;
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
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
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
import android.widget.TextView;
import android.widget.Toast;

import com.zenlelio.adapter.TableAdapter;
import com.zenlelio.format.IDialog;
import com.zenlelio.format.ItemData;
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

public class GalleryViewS2 extends Activity
{
	/**
	 * Amid, Abatch, Apicstr and GoodsNo are parallel arrays refilled by updateListView and indexed
	 * by gallery position; records holds how many entries are valid.
	 */
	private String[] Amid;
	private String[] Abatch;
	private String[] Apicstr;
	private String[] GoodsNo;
	String[] numberLevel1;
	String[] numberLevel2;
	private String[] Lines;
	String[] DepNo;
	String[] DepNa;
	String[] ColLength;
	String[] SizeLength;
	/**
	 * Quantities parsed by Display from INLIST, indexed [colour row][size column] and capped at 30
	 * by 30; a larger list throws inside Display's try block.
	 */
	int[][] Otot;
	/**
	 * Per-department totals built by DisplayPart0: row r matches DepNo[r], and each colour/size
	 * combination x owns columns x*3..x*3+2 plus companion columns ColNoSizN*3+x*3..+2 that are
	 * shown in parentheses.
	 */
	int[][] Otott;
	/**
	 * One row per qitems COLOR/SIZE/UNIT1 group, stored as [0]=COLOR, [1]=UNIT1, [2]=SIZE; the
	 * column order differs from the SELECT order.
	 */
	String[][] ColNoSiz;
	public ItemData iData;
	private Gallery mGallery01;
	private TextView mTextView01,mTextView02,mTextView07,mTextView08,mTextView11;
	private EditText mEdSearch;
	private ImageButton mImgBtnSearch;
	private ImageButton mImgBtnRobk;
	private String mSplitColor;
	private String mSplitColorNo;
	private String mSplitSizes;
	private String mCountList;
	Bundle bundle;
	protected static final int REFRESH_DATA = 0x00000001;
	int Wheight,Wwidth;
	private int LinesX=1,LinesY=1;
	private LinearLayout lTableView = null,mLayoutRoot = null;
	/**
	 * Fallback picture that ChkPic substitutes for any PIC entry whose extension is not a known
	 * image type.
	 */
	final String filepath=Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"ZenleLio"+File.separator+"PARA"+File.separator+"04.jpg";
	String uriAPI=null;
	private ArrayList<String> mArrayColorNumber = new ArrayList<String>();
	private ArrayList<String> mArrayColorName = new ArrayList<String>();
	LinkedList<String> mSizeLink = new LinkedList<String> ();//尺寸
	LinkedList<String> mSizeLink1 = new LinkedList<String> ();//尺寸
	LinkedList<String> mColorLink = new LinkedList<String> ();//顏色
	/**
	 * Row index mapped to its key base (row*200). mCountCell maps base+column to cell text, so row
	 * 2, column 5 is key 405; this caps a row at 200 columns.
	 */
	HashMap<Integer, Integer> mCountRow = new HashMap<Integer, Integer>();
	HashMap<Integer, String> mCountCell = new HashMap<Integer, String>();
	/**
	 * Selects the renderer: 0 calls Display, any other value calls DisplayPart0. Updating via
	 * updateListView, Amid takes MID in mode 0 and BATCH otherwise.
	 */
	int nState=0;//0商品1批號
	/**
	 * Becomes 1 when the DEPT key 1 ini value differs from key 6. It picks query kind 30 or 31,
	 * the first size heading in makeTable, and is passed to PosUtilis.
	 */
	int nPart=0;//部門進貨總訂單0,較對部門出貨
    /**
     * positions is the index last chosen by a short click or reset by a search; the long-press
     * menu and the toggle button act on it.
     */
    int LocX=1,LocY=1,records=0,positions=0;
    String mGoods="";
    /**
     * Any value other than 1 puts P0 and P1 in parentheses in front of the price line.
     */
    int  PSWD=Utilis.toInt(Utilis.getIni(this,"SYS","DEPT",5));//產品進貨單價
	/**
	 * Number of department rows; DisplayPart0 and mHandlerQm reset it before drawing.
	 */
	int deptN=1;//q show number of Dept or Customer
	String mDept=Utilis.getIni(this,"SYS","DEPT",1);	
	private int ColNoSizN=0;//q number of colorno and size
	/**
	 * onDialogFinish switches on the index of the chosen entry, so cases 0 to 5 follow this order.
	 */
	String[] menu_X={"追蹤","切換庫存分析","網頁附圖編輯輸出","預購留貨清單","放大","返回"};
	String strRes="";
	String aInput=null;
	private String batch=null;
	/**
	 * Cell height and column divisor, both recomputed in onCreate from the screen size.
	 */
	int tableHeight=30;
	int tabless=10;
	public ProgressDialog myDialog = null;	
	/**
	 * 0 forces DisplayPart0 to compute locally even when a network is available.
	 */
	int of_line=Utilis.toInt(Utilis.getIni(this,"SYS","IMPORT",3));//是否離線0離線,1連線
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState); 
        // Screen size drives cell sizes. At 720 px wide tabless is 720/100+2=9, giving 72 px
        // cells; at 1080 px it is 1080/140+1=8, giving 127 px cells. A 1920 px height gives
        // tableHeight 73.
        DisplayMetrics dm = new DisplayMetrics();
       	getWindowManager().getDefaultDisplay().getMetrics(dm);
        Wwidth=dm.widthPixels;
        Wheight=dm.heightPixels;
        setContentView(R.layout.galleryps);
        mGallery01 = (Gallery) findViewById(R.id.myGallery1s);
        mImgBtnSearch = (ImageButton) findViewById(R.id.imageButton15s);
        mImgBtnRobk = (ImageButton) findViewById(R.id.imageButton16s);
        mEdSearch = (EditText) findViewById(R.id.edSearchs); 
        mGallery01.getLayoutParams().height=222;
   		tabless=10;
        tableHeight=Wheight/26;
        if (Wwidth<=800)
        	tabless=Wwidth/100+2;
        else
       		tabless=Wwidth/140+1;
        mTextView01 = (TextView) findViewById(R.id.textViewg1s);
        mTextView07 = (TextView) findViewById(R.id.textViewg7s);
        mTextView08 = (TextView) findViewById(R.id.textViewg8s);
        lTableView = (LinearLayout)findViewById(R.id.tableviews);
        lTableView.setVisibility(View.VISIBLE);
        mLayoutRoot = (LinearLayout)findViewById(R.id.root);
		//-------取得 批號名----------
        int locates=0;
		// The extra must hold at least three comma-separated fields: key, start index and mode.
		// Fewer fields throw an index exception.
		String mStringU=this.getIntent().getExtras().getString("GalleryChild"); 
		String[] arrayW=mStringU.split(",");
		batch=arrayW[0];
		locates=Utilis.valuesInt(arrayW[1]);
		nState=Utilis.valuesInt(arrayW[2]);
		// Marks a branch device: its own department code differs from the head-office code.
		if(!Utilis.getIni(this,"SYS","DEPT",1).equalsIgnoreCase(Utilis.getIni(this,"SYS","DEPT",6)))
			 nPart=1;//非總部
         //取得購貨商數  (by 商品or 批號)
	     SQLiteDatabase db = Utilis.getDB(this);
		 // Finds TR='20' customers, excluding the head office, that appear as USER or DEPTNO in
		 // qitems rows whose GOODSNO equals the passed key.
		 Cursor cs = db.rawQuery("SELECT distinct CUSTNO,CUSTNAME FROM `qcust` WHERE TR='20' and CUSTNO <>? and (CUSTNO in (select distinct USER FROM `qitems` where GOODSNO=?) or CUSTNO in (select distinct DEPTNO FROM `qitems` where GOODSNO=?)) order by CUSTNO",new String[]{String.valueOf(Utilis.getIni(this,"SYS","DEPT",6)),batch,batch});//找出使用到此批號的購貨商
		 if(cs.getCount()>0)
		 {
			 // Slot 0 is reserved for the head office, so 3 matching customers give deptN 4, with
			 // the customers in slots 1 to 3.
			 deptN=cs.getCount()+1;
			 DepNo=new String[deptN];
			 DepNa = new String[deptN];
			 cs.moveToFirst();
			 for(int i=0;i<cs.getCount();i++)
			 {
			    DepNo[i+1]=cs.getString(0);
			    DepNa[i+1]=cs.getString(1);
			    cs.moveToNext();
			 }
		 } 
		 else//無呼叫自動產生
		 {
			deptN=1;
			DepNo=new String[deptN];
			DepNa = new String[deptN];
		 }
	     // In both branches index 0 is filled with the head-office code and name from ini keys 6
	     // and 7.
	     DepNo[0]=Utilis.getIni(this,"SYS","DEPT",6);//總公司
	     DepNa[0]=Utilis.getIni(this,"SYS","DEPT",7);//總公司
	 	 cs.close();
        StringBuffer mySqlBuf = new StringBuffer();
        // Mode 0 loads rows for an exact BATCH. Other modes match GOODSNO with LIKE %key%. Both
        // sort by MID descending, newest first.
        if(nState==0)
        {
	           mySqlBuf.append("select MID,PIC,GOODSNO,BATCH from qdetail");                   
	          mySqlBuf.append(" where BATCH=?");
	          mySqlBuf.append(" order by MID desc");
	          Cursor cs1 = db.rawQuery(mySqlBuf.toString(), new String[]{batch});
	          if(cs1.getCount()>0)
	          {
	            updateListView(cs1);
                // A start index past the end falls back to the first item. With no rows nothing is
                // loaded and the screen stays empty.
                if(locates<cs1.getCount()) 
                	Display(locates);
                else
                	Display(0);
	            // Only a warning; the query has no row limit, so every row is still loaded into
	            // the gallery.
	            if(cs1.getCount()>=300)//限量300張
	            	Toast.makeText(GalleryViewS2.this, "超過300筆的部分無法顯示!請下次縮小範圍!",Toast.LENGTH_SHORT).show();
	         }
	         cs1.close();
        }
        else
        {
	          mySqlBuf.append("select MID,PIC,GOODSNO,BATCH from qdetail");                   
	          mySqlBuf.append(" where GOODSNO like ?");
	          mySqlBuf.append(" order by MID desc");
	          Cursor cs1 = db.rawQuery(mySqlBuf.toString(), new String[]{"%"+batch+"%"});
	          if(cs1.getCount()>0)
	          {
	            updateListView(cs1);
                if(locates<cs1.getCount()) 
                	DisplayPart0(locates);
                else
                	DisplayPart0(0);
	            if(cs1.getCount()>=300)//限量300張
	            	Toast.makeText(GalleryViewS2.this, "超過300筆的部分無法顯示!請下次縮小範圍!",Toast.LENGTH_SHORT).show();
	         }
	         cs1.close();        	
        }
        // Each later method opens its own database through Utilis.getDB and closes it.
        db.close();
        // Redraws the tapped item in the current mode, then remembers it in positions for the menu
        // and the toggle button.
        mGallery01.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
           public void onItemClick(AdapterView<?> parent, View v, int position, long ids) 
           {
        	   if(nState==0)
        	     Display(position);
        	   else
        		 DisplayPart0(position);
        	   positions=position;
           }
        });
        // The menu actions read positions, which is set by short clicks and searches, not the
        // position argument of this long press.
        mGallery01.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) 
            { 
            	 Utilis.runVibrate(GalleryViewS2.this);//震動
           	     DialogUtilis.showDialog(GalleryViewS2.this,"請選擇以下功能",-1,menu_X,new IDialog()
			     { 
			       @Override
				         public void onDialogFinish(int option,String menuitem) 
				         {
				        	 Intent intent=new Intent();
				    	     switch(option)
				    	     {
					    	     // Opens QHis with kind 30 and mode 1 for the goods number.
					    	     case 0://追蹤,
									 mGoods=GoodsNo[positions];
									 intent.putExtra("QHis_kind", 30);
									 intent.putExtra("QHis_mode", 1);
									 intent.putExtra("QHis_User", "");
									 intent.putExtra("QHis_Goods", mGoods);
							    	 intent.setClass(GalleryViewS2.this, QHis.class);
									 startActivity(intent);
					    		   break;
					    	     // Same toggle as the mImgBtnRobk button: flips nState and redraws
					    	     // with the other renderer.
					    	     case 1://切換庫存分析,
				    	        	  if(nState==0)
				    	        	  {
				    	        		  nState=1;
				    	        		  DisplayPart0(positions);
				    	        	  }
				    	        	   else
				    	        	   {
			    	        		   nState=0;
			    	        		   Display(positions);
				    	        	   } 
					    		   break;
					    	     // Available only in mode 0. It reopens the goods in
					    	     // GalleryViewWeb using the same "key,index,mode" extra format
					    	     // this activity reads.
					    	     case 2://網頁附圖編輯輸出
				    	        	  if(nState==0)
				    	        	  {
						        		Bundle bundle=new Bundle();
							        	Bundle bundle1 =new Bundle(); 
							    	    bundle1.putString( "GalleryChild",GoodsNo[positions]+","+0+","+0);
							    	    intent.setClass(GalleryViewS2.this, GalleryViewWeb.class);
							    	    intent.putExtras(bundle1);
							    	    startActivity(intent);
				    	        	  }
					    		   break;
					    	     case 3://預購留貨清單,
					    	    	intent.putExtra("GalleryUser", "");
									intent.putExtra("GalleryGoods", GoodsNo[positions]);
									// The goods number is escaped with sqlEscapeString because
									// GalleryASK is a SQL fragment appended by the receiving
									// activity.
									intent.putExtra("GalleryASK", " and GOODSNO="+DatabaseUtils.sqlEscapeString(GoodsNo[positions])+" ");
									if(nPart==0)
										intent.putExtra("GalleryQKIND", "30");
									else//屬非總機構
										intent.putExtra("GalleryQKIND", "31");
									intent.putExtra("GalleryMode", 1);
							         intent.setClass(GalleryViewS2.this, GalleryViewO.class);
							    	 startActivity(intent);
					    		  break;
					    	     // Passes the raw PIC path, not the ChkPic fallback, to the
					    	     // enlarged-image screen; any exception is only logged.
					    	     case 4://放大
					    		  try
					    		  {
						    			 Intent intent1=new Intent();
					    				intent1.setClass(GalleryViewS2.this, Show_imagebig.class);
					    				intent1.putExtra("image",Apicstr[positions]);
					    				startActivity(intent1);       
					    			}
					    			catch (Exception e)
					    			{
					    				e.printStackTrace();
					    			}  
					    			break;
					    	     case 5://返回
					    		  break;
				    	       }
				         }
			       });
           	      // Returning true consumes the long press, so the short-click listener does not
           	      // also fire.
           	      return true;
            }
         });
         // Searches only for non-empty input, upper-cased before it reaches DBUtil.GVSQL.
         mImgBtnSearch.setOnClickListener(new ImageButton.OnClickListener()
         {
	        public void onClick(View v)
		    {
	        	if(mEdSearch!=null && mEdSearch.length()>0 )
	        	{
	        		aInput=mEdSearch.getText().toString().toUpperCase();
	        		searched(aInput);
        		}
            }
         });
         mEdSearch.setOnKeyListener(new View.OnKeyListener()
         {
             @Override
             public boolean onKey(View v, int keyCode, KeyEvent event) 
	 	     {
               // Reacts only to Enter key-down; consuming it keeps the key-up or a newline from
               // reaching the field.
               if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER))
               {
		    	if( mEdSearch.getText().toString().length()>0 && mEdSearch!=null && mEdSearch.length()>0 )
		       	{
		       		aInput=mEdSearch.getText().toString().toUpperCase();
		      		searched(aInput);
	          	    return true;
		      	}
	           }
	           return false;
	         }
         });                        	
	
		// Switches between the colour grid and the department grid for the current positions
		// entry.
		mImgBtnRobk.setOnClickListener(new ImageButton.OnClickListener()
		{
			public void onClick(View v)
			{
	        	  if(nState==0)
	        	  {
	        		  nState=1;
	        		  DisplayPart0(positions);
	        	  }
	        	   else
	        	   {
        		   nState=0;
        		   Display(positions);
	        	   } 
			}
		});

    }
	/*********************取出圖片**********************/  
		private List<String> ChkPic()
		{ 
			// Builds one path per loaded record in the same order as Apicstr, so gallery positions
			// stay aligned with the parallel arrays.
			List<String> it = new ArrayList<String>();
			for(int i=0;i<records;i++)
			{ 
				if(getImageFile(Apicstr[i]))
					it.add(Apicstr[i]); 
				else 
					it.add(filepath);				
			}
		    return it; 
	    } 
		/**
		 * Checks only the extension, case-insensitively, not whether the file exists. "x/a.JPG"
		 * gives "jpg", which is true. A name with no dot compares its whole lower-cased text, so
		 * it is false unless the name itself is, for example, "png".
		 */
		private boolean getImageFile(String fName)
		{
		  boolean re;
		  // 取得副檔名
		  String end=fName.substring(fName.lastIndexOf(".") + 1,fName.length()).toLowerCase(); 
		  // 依副檔名判斷是否為圖片
		  if (end.equals("jpg")||end.equals("gif")||end.equals("png") ||end.equals("jpeg")||end.equals("bmp")) re = true; 
		  else
		    re = false;
		  return re;
		}
        /**
         * Hides the soft keyboard, reruns the query for the current mode and, on a hit, replaces
         * the gallery and shows item 0. On no hit only a toast appears and the previous gallery
         * stays.
         */
        private void searched(String mEdS)
        {
       		//獲得InputMethodManager 的實例 
    		InputMethodManager m=(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE); 
    		//關閉軟鍵盤 
    		m.hideSoftInputFromWindow(mEdSearch.getWindowToken(), 0);
    		  
        	if(mEdS.substring(0,1).equalsIgnoreCase("*")) 
        		mEdS=mEdS.substring(1);
	        SQLiteDatabase db = Utilis.getDB(this);
    		StringBuffer mySqlBuf = new StringBuffer();
        	// Passes the field aInput, set by both search listeners before this call, together
        	// with nState to DBUtil.GVSQL.
        	Cursor cs= DBUtil.GVSQL(GalleryViewS2.this,db,aInput,0,1,nState);
        	if(cs.getCount()<=0)
   	        	Toast.makeText(GalleryViewS2.this, "查無此商品!", Toast.LENGTH_SHORT).show();
	        else
	        {
	           positions=0;
	           if(nState==0) 
	           {
	        	   updateListView(cs);
	        	   Display(0);
	           }
		       else 
		       {
	           	 updateListView(cs);
	           	 DisplayPart0(0);
	           }
	        }
        	cs.close();
	        db.close();
        }
		/**
		 * Reads from the cursor's current position with moveToNext, so the cursor must still sit
		 * before its first row, as a fresh rawQuery cursor does. Arrays are sized to getCount.
		 */
		private void  updateListView(Cursor cs) 
		{
	          int record=0;
	           if(cs.getCount()>0)
	           {
	        	Amid = new String[cs.getCount()];
	        	Apicstr = new String[cs.getCount()];
	        	GoodsNo = new String[cs.getCount()];
	        	Abatch = new String[cs.getCount()];
	  	        while(cs.moveToNext()) 
		        {
		          if(nState==0)
		        	  Amid[record]= cs.getString(cs.getColumnIndex("MID"));
		          else
		        	  Amid[record]= cs.getString(cs.getColumnIndex("BATCH"));
		          Apicstr[record]= cs.getString(cs.getColumnIndex("PIC"));
		          GoodsNo[record]= cs.getString(cs.getColumnIndex("GOODSNO"));
		          Abatch[record]= cs.getString(cs.getColumnIndex("BATCH"));
		          record++;
		        }
	          }
	          // Zero rows closes the activity with finish(). Otherwise the gallery gets a new
	          // ImageAdapter over ChkPic's list.
	          records=record;
	         if(records>0) mGallery01.setAdapter(new ImageAdapter(this,ChkPic()));
	         else   finish();
		}//updateListView 		  
		/**
		 * Shows the header texts from the first qdetail row for the goods and batch at the given
		 * index, parses each row's INLIST into Otot, then builds the grid from the last row's
		 * colours, sizes and INLIST through makeTable.
		 */
		private void  Display(int positionid)
		{	
			int position=positionid;
    	    Otot = new int[30][30];//尺寸數量
    	    for (int inII=0;inII<30;inII++){				  
	    		    for (int inJJ=0;inJJ<30;inJJ++){				  
	    			   Otot[inII][inJJ]=0;
	    		  }				  
    	    }
	    	SQLiteDatabase db = Utilis.getDB(this);
    		StringBuffer mySqlBuf = new StringBuffer();
    		mGoods=GoodsNo[position];
    		mySqlBuf.append("select GOODSNO,GOODSNAME,GOODSTYPE,COUNTRY," +    		   
    				"BATCH,SUPPLY,SOURCENO,P0,P1,P2,P3,P4,P5,COLORNO,COLOR,SIZE,INLIST,PS"+
        	        " from qdetail where GOODSNO=? and BATCH=?"); 
    		// Abatch[position] narrows to the exact batch of the selected picture, because one
    		// goods number can appear in several batches.
    		Cursor cs = db.rawQuery(mySqlBuf.toString(),new String[]{String.valueOf(mGoods),String.valueOf(Abatch[position])});
    		if(cs.getCount()>0)
	        {
		         cs.moveToFirst();
		         String [] ColNo;
		         String [] SizNo;
		         for(int g=0;g<cs.getCount();g++)
		         {
		           if(cs.isFirst())
		           {
			           mTextView01.setText("貨號."+cs.getString(cs.getColumnIndex("GOODSNO"))+"/"+cs.getString(cs.getColumnIndex("GOODSNAME")));
	 			       mTextView07.setText("批號."+cs.getString(cs.getColumnIndex("BATCH"))+"/來源."+cs.getString(cs.getColumnIndex("SOURCENO"))+"PS."+cs.getString(cs.getColumnIndex("PS")));
			             
				      	 // Price line uses P2 to P5. The ini flag PSWD decides whether P0 and P1
				      	 // are prepended.
				      	 String ShowPr="中:"+cs.getString(cs.getColumnIndex("P2"))+"/批:"+cs.getString(cs.getColumnIndex("P3"))+"/網:"+cs.getString(cs.getColumnIndex("P4"))+"/零"+cs.getString(cs.getColumnIndex("P5"));
				      	 if(PSWD!=1) ShowPr="("+cs.getString(cs.getColumnIndex("P0"))+cs.getString(cs.getColumnIndex("P1"))+")/"+ShowPr;
					     mTextView08.setText(ShowPr);
	            	
		           }
              		   mCountList=cs.getString(cs.getColumnIndex("INLIST"));
		           mSplitColor = cs.getString(cs.getColumnIndex("COLOR"));
		           mSplitColorNo = cs.getString(cs.getColumnIndex("COLORNO"));
		           // Colour codes are separated by the full-width comma; sizes use the ASCII
		           // comma.
		           ColNo=mSplitColorNo.split("，");
		           mSplitSizes = cs.getString(cs.getColumnIndex("SIZE"));
		           SizNo=mSplitSizes.split(",");//尺寸
	               try
	               {
	    	           for(int nRow=0;nRow<ColNo.length;nRow++)
	    	           {
		               	 // INLIST holds one full-width-comma group per colour, each an ASCII-comma
		               	 // list per size. "1,2，3,4" with two colours and two sizes gives
		               	 // Otot[0]={1,2} and Otot[1]={3,4}. A short group throws, and the rest of
		               	 // that row is skipped.
		               	 numberLevel1 = mCountList.split("，"); 
		               	 for(int i2=0;i2<SizNo.length;i2++)
		               	 {
		               		numberLevel2 = numberLevel1[nRow].split(",");
		                    Otot[nRow][i2]=Utilis.toInt(numberLevel2[i2]);			               	
		               	 }
	    	           }
	               }
		           catch(Exception e)
		           {
			              e.printStackTrace();
		           } 
	               cs.moveToNext();
		         }
	             // makeTable receives only the values of the last cursor row, because the loop
	             // overwrote these fields on each row.
	             makeTable(mGoods,mSplitColorNo.toString(),mSplitColor.toString(),mSplitSizes.toString());
             }
	         cs.close();
	         db.close();
		}//Display 
		/**
		 * Fills the header the same way as Display, then builds a department-by-(colour,size)
		 * table. It computes offline from qitems when there is no network or of_line is 0.
		 * Otherwise it posts to the server and leaves drawing to mHandlerQm.
		 */
		private void  DisplayPart0(int positionid)
		{
			int position=positionid;
			SQLiteDatabase db = Utilis.getDB(this);
    		StringBuffer mySqlBuf = new StringBuffer();
    		mGoods=GoodsNo[position];
    		mySqlBuf.append("select GOODSNO,GOODSNAME,GOODSTYPE,COUNTRY," +    		   
    				"BATCH,SUPPLY,SOURCENO,P0,P1,P2,P3,P4,P5,COLORNO,COLOR,SIZE,INLIST,PS"+
        	        " from qdetail where GOODSNO=? and BATCH=?"); 
    		Cursor cs = db.rawQuery(mySqlBuf.toString(),new String[]{String.valueOf(mGoods),String.valueOf(Abatch[position])});
    		if(cs.getCount()>0)
	        {
		         cs.moveToFirst();
	    	     mTextView01.setText("貨號."+cs.getString(cs.getColumnIndex("GOODSNO"))+"/"+cs.getString(cs.getColumnIndex("GOODSNAME")));
			     mTextView07.setText("批號."+cs.getString(cs.getColumnIndex("BATCH"))+"/來源."+cs.getString(cs.getColumnIndex("SOURCENO"))+"/PS"+cs.getString(cs.getColumnIndex("PS")));
			     String ShowPr="中:"+cs.getString(cs.getColumnIndex("P2"))+"/批:"+cs.getString(cs.getColumnIndex("P3"))+"/網:"+cs.getString(cs.getColumnIndex("P4"))+"/零"+cs.getString(cs.getColumnIndex("P5"));
			     if(PSWD!=1) ShowPr="("+cs.getString(cs.getColumnIndex("P0"))+cs.getString(cs.getColumnIndex("P1"))+")/"+ShowPr;
			     mTextView08.setText(ShowPr);
	             String [] ColNo;
	             String [] SizNo;
		         mSplitColor = cs.getString(cs.getColumnIndex("COLOR"));
		         mSplitColorNo = cs.getString(cs.getColumnIndex("COLORNO"));
		         ColNo=mSplitColorNo.split("，");
		         mSplitSizes = cs.getString(cs.getColumnIndex("SIZE"));
		         SizNo=mSplitSizes.split(",");//尺寸
            }
			if(!Utilis.haveInternet(this) || of_line==0)////非連線
			{
				// Rows of Otott line up with DepNo indices. One extra row is allocated beyond
				// deptN.
				deptN=DepNo.length;
		    		if(cs.getCount()>0)
			        {
			    		mySqlBuf.delete(0, mySqlBuf.toString().length());
		        		// Confirmed qitems grouped by COLOR, SIZE and UNIT1. Each group becomes a
		        		// column combination, and its UNIT10 sum seeds the head-office row in slot
		        		// 0, in the stock slot and in the bracketed stock slot.
		        		mySqlBuf.append("select COLOR,SIZE,UNIT1,sum(UNIT10)"+ 
		        	        " from qitems where GOODSNO=? and ISCONFIRM='Y'"+
		        	        " group by COLOR,SIZE,UNIT1");  
		    	        cs.close();
		    	        ColNoSizN=0;
		    	        cs = db.rawQuery(mySqlBuf.toString(),new String[]{String.valueOf(mGoods)});
		    	        if(cs.getCount()>0)
		    	        {
		    	           ColNoSizN=cs.getCount();
		    	           ColNoSiz = new String[ColNoSizN][3];
		   		           // Six columns per combination: three shown values plus three bracketed
		   		           // companions. ColNoSizN=2 gives 12 columns; combination 1 uses 3..5 and
		   		           // 9..11.
		   		           Otott = new int[deptN+1][ColNoSizN*6];
		   		           for (int inII=0;inII<deptN+1;inII++){				  
		   		    		    for (int inJJ=0;inJJ<ColNoSizN*6;inJJ++){				  
		   		    			  Otott[inII][inJJ]=0;
		   		    		  }				  
		   	    	       }
		   	    	       cs.moveToFirst();
		   				   for(int x=0;x<ColNoSizN;x++) 
			   			   {
						          ColNoSiz[x][0]=cs.getString(0);
						          ColNoSiz[x][1]=cs.getString(2);
						          ColNoSiz[x][2]=cs.getString(1);
						          Otott[0][x*3	]=cs.getInt(3);
						          Otott[0][x*3+2]=Otott[0][x*3+2]+cs.getInt(3);
						          Otott[0][ColNoSizN*3+x*3+2]=Otott[0][ColNoSizN*3+x*3+2]+cs.getInt(3);
						          cs.moveToNext();
		   			      }
		    	        }
		        		mySqlBuf.delete(0, mySqlBuf.toString().length());
		        		// Confirmed UNIT20 per USER, colour and size. Matching is
		        		// case-insensitive, and a row with an unknown user or combination is
		        		// ignored.
		        		mySqlBuf.append("select USER,COLOR,SIZE,sum(UNIT20)"+ 
		        	        " from qitems where GOODSNO=? and ISCONFIRM='Y'"+
		        	        " group by USER,COLOR,SIZE");  
		    	        cs.close();
		    	        cs = db.rawQuery(mySqlBuf.toString(),new String[]{String.valueOf(mGoods)});
		    	        if(cs.getCount()>0)
		    	        {
		    	           cs.moveToFirst();
		    	           for(int x=0;x<cs.getCount();x++)
		    			   {
		    	        	   for(int xi=0;xi<deptN;xi++)
		    	        	   {
		    	        		  if(cs.getString(0).equalsIgnoreCase(DepNo[xi]))
		    	        		  {
			    	        	     for(int xj=0;xj<ColNoSizN;xj++)
			    	        	     {
							          // Matches colour and size only, so when one colour/size
							          // appears under two UNIT1 values, both combinations receive
							          // the sum.
							          if(cs.getString(1).equalsIgnoreCase(ColNoSiz[xj][0]) && cs.getString(2).equalsIgnoreCase(ColNoSiz[xj][2]))
							          {
					      			      // For the head-office user the amount goes to the
					      			      // bracketed first slot and is taken off both stock
					      			      // slots. For other users it is added to the first slot
					      			      // and to both stock slots.
					      			      if(cs.getString(0).equalsIgnoreCase(Utilis.getIni(this,"SYS","DEPT",6)))
					      			      {
							                  Otott[xi][ColNoSizN*3+xj*3	]=Otott[xi][ColNoSizN*3+xj*3	]+cs.getInt(3);         		
							                  Otott[xi][xj*3+2]=Otott[xi][xj*3+2]-cs.getInt(3);//總部展庫存自動減少未歸還
							                  Otott[xi][ColNoSizN*3+xj*3+2]=Otott[xi][ColNoSizN*3+xj*3+2]-cs.getInt(3);//零售銷貨跟著減少未歸還
					      			      }
							        	  else
							        	  {
							                  Otott[xi][xj*3	]=Otott[xi][xj*3	]+cs.getInt(3);
							                  Otott[xi][xj*3+2]=Otott[xi][xj*3+2]+cs.getInt(3);
							                  Otott[xi][ColNoSizN*3+xj*3+2]=Otott[xi][ColNoSizN*3+xj*3+2]+cs.getInt(3);
							        	  }
							          }
			    	        	     }
		    	        		  }
		    	        	   }
		 		           cs.moveToNext();
		   			     }
		    	        }
			        	mySqlBuf.delete(0, mySqlBuf.toString().length());
				        // Rows that are confirmed or checked, per DEPTNO. UNIT20 goes to the
				        // bracketed first slot. UNIT30 plus UNIT40 goes to the second slot, and
				        // UNIT to the bracketed second slot. The shown stock loses UNIT20+30+40;
				        // the bracketed stock also loses UNIT.
				        mySqlBuf.append("select DEPTNO,COLOR,SIZE,sum(UNIT20),sum(UNIT30),sum(UNIT40),sum(UNIT)"+ 
				        	        " from qitems where GOODSNO=? and (ISCONFIRM='Y' or ISCHECK='Y')"+
				        	        " group by DEPTNO,COLOR,SIZE");  
			    	    cs.close();
			    	    cs = db.rawQuery(mySqlBuf.toString(),new String[]{String.valueOf(mGoods)});
			    	    if(cs.getCount()>0)
			    	    {
				    	   cs.moveToFirst();
				    	   for(int x=0;x<cs.getCount();x++)
		    			   {
				    		   for(int xi=0;xi<deptN;xi++)
		    	        	   {
				    			  if(cs.getString(0).equalsIgnoreCase(DepNo[xi]))
			    	        	  {
							        for(int xj=0;xj<ColNoSizN;xj++)
								    {
							          if(cs.getString(1).equalsIgnoreCase(ColNoSiz[xj][0]) && cs.getString(2).equalsIgnoreCase(ColNoSiz[xj][2]))
							          {
					                      Otott[xi][ColNoSizN*3+xj*3	]=Otott[xi][ColNoSizN*3+xj*3	]+cs.getInt(3);         		
					                      Otott[xi][xj*3+1]=Otott[xi][xj*3+1]+cs.getInt(4);
					                      Otott[xi][xj*3+1]=Otott[xi][xj*3+1]+cs.getInt(5);
					                      Otott[xi][ColNoSizN*3+xj*3+1]=Otott[xi][ColNoSizN*3+xj*3+1]+cs.getInt(6);
					                      Otott[xi][xj*3+2]=Otott[xi][xj*3+2]-cs.getInt(3)-cs.getInt(4)-cs.getInt(5);//訂單扣除部分	
					                      Otott[xi][ColNoSizN*3+xj*3+2]=Otott[xi][ColNoSizN*3+xj*3+2]-cs.getInt(3)-cs.getInt(4)-cs.getInt(5)-cs.getInt(6);
							          }
								    }
		    	        		  }
		    	        	   }
		 		           cs.moveToNext();
		   			     }
				    	 }
		    	         mySqlBuf.delete(0, mySqlBuf.toString().length());
			        	 // Checked but unconfirmed rows move UNIT30 plus UNIT40 from bracketed
			        	 // stock into the bracketed second slot.
			        	 mySqlBuf.append("select DEPTNO,COLOR,SIZE,sum(UNIT30),sum(UNIT40)"+ 
			        	        " from qitems where GOODSNO=? and ISCONFIRM<>'Y' and ISCHECK='Y'"+
			        	        " group by DEPTNO,COLOR,SIZE");  
		    	         cs.close();
		    	         cs = db.rawQuery(mySqlBuf.toString(),new String[]{String.valueOf(mGoods)});
		    	         if(cs.getCount()>0)
		    	         {
			    	        cs.moveToFirst();
			    	        for(int x=0;x<cs.getCount();x++)
				   		    {
			    	        	
			    	        	for(int xi=0;xi<deptN;xi++)
		    	        	    {
					    			  if(cs.getString(0).equalsIgnoreCase(DepNo[xi]))
				    	        	  {
							        for(int xj=0;xj<ColNoSizN;xj++)
						            {
							          if(cs.getString(1).equalsIgnoreCase(ColNoSiz[xj][0]) && cs.getString(2).equalsIgnoreCase(ColNoSiz[xj][2]))
							          {
							        	  
							        	  Otott[xi][ColNoSizN*3+xj*3+1]=Otott[xi][ColNoSizN*3+xj*3+1]+cs.getInt(3)+cs.getInt(4);
							        	  Otott[xi][ColNoSizN*3+xj*3+2]=Otott[xi][ColNoSizN*3+xj*3+2]-cs.getInt(3)-cs.getInt(4);
							          }
						            }
					    		  }
		    	        	 }
			 		         cs.moveToNext();
				   		    }
		    	         }
			        }
		 		        mLayoutRoot.removeAllViews();
				    	mSizeLink.clear();
						mSizeLink1.clear();
						mCountRow.clear();
						mCountCell.clear();
						// Row 0 headers: two name columns, then colour, unit and size for each
						// combination. Row 1 holds three fixed labels per combination from
						// mSizeLink1.
						mSizeLink.add("顏色");
						mSizeLink.add("尺寸");
						mSizeLink1.add("NO");
						mSizeLink1.add("門市");
				    	for(int i=0;i<ColNoSizN;i++)
				    	{
				    		mSizeLink1.add("進/出");
				    		mSizeLink1.add("銷/(訂)");
				    		mSizeLink1.add("實(存)");
				    		for(int j=0;j<3;j++)
						  	    mSizeLink.add(ColNoSiz[i][j]);
				    	}
							
				    	// Row 0 is headers, row 1 is labels, and row i≥2 is department i-2. Data
				    	// cells read "a(b)": for ColNoSizN=2 and k=3, a=Otott[r][1] and
				    	// b=Otott[r][2*3+1]=Otott[r][7].
				    	for(int i=0;i<deptN+2;i++)
						{
					    	 mCountRow.put(i, i*200);
					     	 for(int k=0;k<mSizeLink.size();k++)
					     	 {
					     		if(i==0)
				    				mCountCell.put(k, mSizeLink.get(k));
					     		else if(i==1)
							     	mCountCell.put(i*200+k, mSizeLink1.get(k));
				    		    else if(k==0)
				    			  mCountCell.put(i*200+k, DepNo[i-2]);
				    		    else if(k==1)
				    			  mCountCell.put(i*200+k, DepNa[i-2]);
				    		    else 
				    			  mCountCell.put(i*200+k,Otott[i-2][k-2]+"("+Otott[i-2][mSizeLink.size()-2+k-2]+")");
					         }
						}				    	   
				        // With no confirmed rows ColNoSizN stays 0, so each row has only the two
				        // name columns and Otott is never read.
				        if(mCountCell.size()>0)
						  {
						          ArrayList<TableAdapter.TableRow> table = new ArrayList<TableAdapter.TableRow>();
								  table.removeAll(table);
								  for(int i=0;i<deptN+2;i++)
								  {//rows->+1
									  //横向
									  TableAdapter.TableCell[] titles=new TableAdapter.TableCell[ColNoSizN*3+2];
									  for(int k=0;k<titles.length;k++)
									  {
								         titles[k] = new TableAdapter.TableCell(Wwidth/tabless-8,tableHeight,0);
									  }
									  table.add(new TableAdapter.TableRow(titles));
								  }		
								  // All rows share one shape, so only the first template row is
								  // passed to every TableRowView, using mode 1 colouring.
								  TableAdapter.TableRow tableRow = table.get(0);
								  for(int i=0;i<deptN+2;i++)
								  {
		                	         TableRowView tableRowView= new TableRowView(this, tableRow,1,i);
		                	         mLayoutRoot.addView(tableRowView);
							      }                                          
						       }
		        }
			else
			{
				//傳入後台
		        StringBuffer bfstr = new StringBuffer();
				StringBuffer bfstrF = new StringBuffer();
				// Values and field names are built in matching order and split on ';', pairing
				// UID, GOODSNO, PARTNO and PARTNA by index.
				bfstr.append(Utilis.getIni(this,"SYS","IMPORT",2)).append(";");
				bfstrF.append("UID").append(";");
				bfstr.append(mGoods).append(";");
				bfstrF.append("GOODSNO").append(";");
				bfstr.append(Utilis.getIni(this,"SYS","DEPT",6)).append(";");
				bfstrF.append("PARTNO").append(";");
				bfstr.append(Utilis.getIni(this,"SYS","DEPT",7));
				bfstrF.append("PARTNA");
				final String[] fields = bfstr.toString().split(";");
				final String[] fieldFs = bfstrF.toString().split(";");
				// The indeterminate dialog blocks the screen while the request runs. The thread's
				// finally dismisses it on success and on every failure.
				myDialog = ProgressDialog.show(GalleryViewS2.this, "資料處理中.....", "請稍候.............",true);//顯示處理中對話框
				new Thread()
				{
		        	@Override
		        	public void run()
		        	{
		        		try
		        		{
		        			// The address comes from IMPORT ini keys 1 (host) and 2 (directory)
		        			// plus a fixed script name, and is posted as a UTF-8 form.
		        			uriAPI="http://"+Utilis.getIni(GalleryViewS2.this,"SYS","IMPORT",1)+File.separator+Utilis.getIni(GalleryViewS2.this,"SYS","IMPORT",2)+File.separator+"qmtrio.php";
		        			HttpPost httpRequest =new HttpPost(uriAPI);
		        		    List <NameValuePair> params=new ArrayList<NameValuePair>();
		        		    for(int x=0;x<fields.length;x++)
		        		        params.add(new BasicNameValuePair(fieldFs[x],fields[x]));						       
							try    
							{
								httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
								HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
								// Only status 200 reaches the handler, as message 1 with the body
								// text. Other statuses and exceptions leave the previous table on
								// screen.
								if(httpResponse.getStatusLine().getStatusCode()==200)
								{//http到正常
									String strResult = EntityUtils.toString(httpResponse.getEntity());
								    mHandlerQm.obtainMessage(1,strResult).sendToTarget();
								}
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}	
		        		}
		        		catch(Exception e)
		    			{
		    				e.printStackTrace();
		    	        } finally {
		    	            myDialog.dismiss();
		    	        }
		        	}}.start();  
			}
			// Closes the last cursor assigned above; each earlier one was closed before cs was
			// reassigned.
			cs.close();
			db.close();
		}//DisplayPart    
		/**
		 * Copies the set's values into an int array in the set's iteration order.
		 */
		public int[] toInt(Set<Integer> set) {
		    int[] result = new int[set.size()];
		    int i = 0;
		    for (Integer value : set)
		        result[i++] = value.intValue();
		    return result;
		} 
 
		/**
		 * Created while the activity is constructed, so it runs messages on the UI thread and can
		 * replace views posted from the network thread.
		 */
		Handler mHandlerQm = new Handler(){
	        public void handleMessage(android.os.Message msg) {
	        	String Hresult = null;
	            switch(msg.what){
	           		case 1:
					     if(msg.obj instanceof String)
					    	 {
			        	    	Hresult=(String)msg.obj; 
					    	 }
					    // The reply is a list of CRLF lines of comma-separated cells, and its
					    // first line must be longer than two characters. The first two lines are
					    // headers, so deptN is the line count minus 2.
					    if(Hresult!=null && Hresult.indexOf("\r\n")>2)
					    {
							 mLayoutRoot.removeAllViews();
							 mCountRow.clear();
							 mCountCell.clear();
							 Lines=Hresult.split("\r\n");//每行以 \r\n 分開
	   	    			     deptN=Lines.length-2;
	   	    	    	     for(int x=0;x<Lines.length;x++)
   						  	 {       
   	    	    	    		mCountRow.put(x, x*200);
				                String[] data = Lines[x].split(",");
				                // Each line has two name columns plus three per combination, so 8
				                // fields give ColNoSizN 2. The last line's value is used for the
				                // widths.
				                ColNoSizN=(data.length-2)/3;
				        		for(int j=0;j<data.length;j++)//col+2
				        		{
				        		     // Body cells must have the "a(b)" form, because both numbers
				        		     // are cut out with substring. A cell where both are 0 is
				        		     // shown blank.
				        		     if(j>1 && x>1 && Utilis.toInt(data[j].substring(0, data[j].indexOf("(")))==0 && Utilis.toInt(data[j].substring(data[j].indexOf("(")+1,data[j].indexOf(")")))==0)
				        		        	 mCountCell.put(x*200+j, "");
				        		     else
				        			     mCountCell.put(x*200+j, data[j]);
				        		}
						     }
				        	if(mCountCell.size()>0)
				            {
				              ArrayList<TableAdapter.TableRow> table = new ArrayList<TableAdapter.TableRow>();
							  table.removeAll(table);
							  for(int i=0;i<deptN+2;i++)
							  {//rows->+2
								  //横向
								  TableAdapter.TableCell[] titles=new TableAdapter.TableCell[ColNoSizN*3+2];
								  for(int k=0;k<titles.length;k++)
							      {
							          titles[k] = new TableAdapter.TableCell(Wwidth/tabless-8,tableHeight,0);
							      }
								  table.add(new TableAdapter.TableRow(titles));
							 }		
							 TableAdapter.TableRow tableRow = table.get(0);
							 for(int i=0;i<deptN+2;i++)
							 {
	                	         TableRowView tableRowView= new TableRowView(GalleryViewS2.this, tableRow,1,i);
	                	         mLayoutRoot.addView(tableRowView);
						      }                                          
				           }
   	    	    		}
   	    	    		break;
	            	}
	        }
	    };        
	    /**
	     * Draws one row per colour with three columns per size. If sizes, colour codes or colour
	     * names are empty, nothing is redrawn and the previous table stays.
	     */
	    private void  makeTable(String kGoods,String kSplitColorNo,String kSplitColor,String kSplitSizes)
	    {
		  if(kSplitSizes!=null && kSplitSizes.length()>0 && kSplitColorNo!=null && kSplitColorNo.length()>0 && kSplitColor!=null && kSplitColor.length()>0)
		  {
 		    mArrayColorNumber.clear();
 		    mArrayColorNumber.removeAll(mArrayColorNumber); 
 		    mArrayColorName.clear();
 		    mArrayColorName.removeAll(mArrayColorName); 
 		    String[] anumber = kSplitColorNo.split("，");//===T001
		    String[] anames = kSplitColor.split("，");  //Red,黑色                                      
		    String[] asizes = kSplitSizes.split(",");    //獲得尺寸:L,XL
		    for(int i=0;i<anumber.length;i++)	
		    	mArrayColorNumber.add(anumber[i]);
		    for(int k=0;k<anames.length;k++)	
		    	mArrayColorName.add(anames[k]);
		    mLayoutRoot.removeAllViews();
	 		mSizeLink.clear();
	 		mCountRow.clear();
			mCountCell.clear();
		    mSizeLink.add("代碼");
		    mSizeLink.add("顏色");
	    //將數量歸零
   		   int [][] ttot = new int[(anumber.length+1)*3][(asizes.length+1)*6];
   		   for (int inII=0;inII<(asizes.length+1)*6;inII++){				  
   		    	for (int inJJ=0;inJJ<(anumber.length+1)*3;inJJ++){				  
   		    		ttot[inJJ][inII]=0;
   		    	}				  
   	       }
		   // The first heading of each size changes with nPart; the other two are fixed. Sizes
		   // "M,L" give 2+6=8 columns.
		   for(int i=0;i<asizes.length;i++)	//	SP	M	L	XS	F
		   {
				if(nPart==0)
					 mSizeLink.add(asizes[i]+"進(訂)");
				else
					 mSizeLink.add(asizes[i]+"進(出)");
				mSizeLink.add(asizes[i]+"銷(訂)");
				mSizeLink.add(asizes[i]+"實(存)");
		   }
		   // Until filled, every column after the code holds the colour name; counts then
		   // overwrite columns from 2 onward.
		   for(int i=0;i<mArrayColorName.size()+1;i++)
		   {
		    	mCountRow.put(i, i*200);
				for(int k=0;k<mSizeLink.size();k++)
	    		{
				  	if(i==0)
			     		mCountCell.put(k, mSizeLink.get(k));
	    		    else if(k==0)
			    	     mCountCell.put(i*200+k, mArrayColorNumber.get(i-1));
	    		    else 
			    	     mCountCell.put(i*200+k, mArrayColorName.get(i-1));
				}
   	       }
		   
		   // PosUtilis returns one full-width-comma group per colour of ASCII-comma values. Row 1
		   // (key 200) takes "1,2,3,4,5,6" into keys 202..207, and missing values keep the colour
		   // name.
		   mCountList=PosUtilis.getQMtrioArray(this,kGoods,kSplitColorNo,kSplitColor,kSplitSizes,mDept,mCountList,nPart,0);
		   try 
		   { 
			 String[] numberLevel1 = mCountList.toString().split("，"); 
    	     for(int nRow=1;nRow<mCountRow.size();nRow++)
    		 {//列迴圈
    		   String[] numberLevel2 = numberLevel1[nRow-1].split(",");																	   
    		   int nLevel2=0;
    		   int nCellKey = mCountRow.get(nRow);
               for(int cell=2;cell<mSizeLink.size();cell++)
    		   {//欄迴圈
            	                if(nLevel2<numberLevel2.length)
	                                 mCountCell.put(nCellKey+cell,numberLevel2[nLevel2]);
	                            nLevel2++;
               }
    		  }
            }
		   catch(Exception e)
		   {
		   		e.printStackTrace();
		   } 
           ArrayList<TableAdapter.TableRow> table = new ArrayList<TableAdapter.TableRow>();
		   table.removeAll(table);
		   for(int i=0;i<mArrayColorName.size()+1;i++)
		   {//rows
			  //横向
			  TableAdapter.TableCell[] titles=new TableAdapter.TableCell[mSizeLink.size()];
			  for(int k=0;k<titles.length;k++)
			  {
				 // The two name columns are narrower: at 720 px with tabless 9 they are
				 // 720/10-8=64 px, against 72 px for the rest.
				 if(k<=1)titles[k] = new TableAdapter.TableCell(Wwidth/(tabless+1)-8,tableHeight,0);//顏色
				 else titles[k] = new TableAdapter.TableCell(Wwidth/tabless-8,tableHeight,0);
			 }
			 table.add(new TableAdapter.TableRow(titles));
		  }	 					  
		  TableAdapter.TableRow tableRow = table.get(0);
		  for(int i=0;i<mArrayColorName.size()+1;i++)
		  {
              TableRowView tableRowView= new TableRowView(this, tableRow,0,i);
              mLayoutRoot.addView(tableRowView);
		  }                                          
       }    
	 }    
	/**
	 * Returns a bitmap height+height/5 tall: the source on top, and below it a copy of the
	 * source's bottom half flipped and stretched 1.2 times. A 200 px source gives a 240 px result,
	 * so only 36 rows of the 120-row reflection fit below the 4 px margin.
	 */
	public static Bitmap createReflectionBitmap(Bitmap src)
	{
		final int margin=4; 
		final int width = src.getWidth();
	    final int height = src.getHeight();
	    Matrix m = new Matrix();
	    m.preScale(1, -1.2f);
	    Bitmap reflectionImage = Bitmap.createBitmap(src, 0, height/2, width, height/2, m, true);
	    Bitmap b = Bitmap.createBitmap(width, height/5 + height, Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(b);
	    canvas.drawBitmap(src, 0, 0, null);
		canvas.drawBitmap(reflectionImage, 0, height + margin, null);
		Paint p = new Paint();
		// 設置倒置圖片和原圖片的透明漸變梯度
	    LinearGradient shader = new LinearGradient(0, height, 0, b.getHeight() + margin, 0x80ffffff, 0x00ffffff, Shader.TileMode.CLAMP);
	    p.setShader(shader);
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawRect(0, height, width,b.getHeight(), p);
		return b;
	}  
	/**
	 * Gallery adapter over picture paths. Items and ids are plain positions, which map straight
	 * into the activity's parallel arrays.
	 */
	public class ImageAdapter extends BaseAdapter
	{
   	 	int mGalleryItemBackground;
   	 	private Context mContext;   
		private List<String> lis; 
        public ImageAdapter(Context context,List<String> list ) 
        {
    		   mContext = context; 
    		   lis=list; 
   		       // Attribute 0 of the Gallery styleable supplies the item background resource.
   		       TypedArray typedArray = obtainStyledAttributes(R.styleable.Gallery);
	           mGalleryItemBackground = typedArray.getResourceId(0, 0);
		       typedArray.recycle();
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
		/**
		 * Creates a new ImageView on each call without reusing convertView. The picture is decoded
		 * at 80 by 80 and stretched with FIT_XY into a 180 by 220 frame.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			    final ImageView imageView = new ImageView(mContext);
			    Bitmap bm = Utilis.getLimitBitmap(lis.get(position).toString(),80, 80);
			    imageView.setImageBitmap(bm);  
			    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			    Gallery.LayoutParams lp=new Gallery.LayoutParams(180, 220);
			    imageView.setLayoutParams(lp);
			    imageView.setBackgroundResource(mGalleryItemBackground);	 
			    return imageView;
		}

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
    /**
     * One table row: a TextView per template cell. A 1 px right and bottom margin over the black
     * row background draws the grid lines.
     */
    public class TableRowView extends LinearLayout
    {      
    	public TableRowView(Context context, TableAdapter.TableRow tableRow,int imode,int position)
	    {
		    super(context);
		    setOrientation(LinearLayout.HORIZONTAL);
		    for (int i = 0; i < tableRow.getSize(); i++) 
	    	{
		        TableAdapter.TableCell tableCell = tableRow.getCellValue(i);
		        LayoutParams layoutParams=null;
		        layoutParams = new LayoutParams(tableCell.width, tableCell.height);
		        layoutParams.setMargins(0, 0, 1, 1);
		        TextView textCell = new TextView(context);
		        textCell.setLines(1);
		        textCell.setGravity(Gravity.CENTER);
		        textCell.setBackgroundColor(Color.WHITE);
		        // Text comes from mCountCell at mCountRow[position]+i, with "X" when the row or
		        // cell key is missing.
		        if(mCountRow.containsKey(position))
		        {
					int key = mCountRow.get(position);
					if(mCountCell.containsKey(key+i) )
       					textCell.setText(String.valueOf(mCountCell.get(key+i)));
					else textCell.setText("X");
				}
				else textCell.setText("X");
       		    // The id reuses the key scheme, position*200+i.
       		    textCell.setId(position*200+i);
				textCell.setTextColor(Color.BLACK);
			    // Data cells cycle by (i+2)%3: i=2 is yellow, i=3 green and i=4 blue, so each
			    // group of three columns repeats yellow, green, blue. In mode 1 this includes the
			    // label row 1.
			    if(position>=1 && i>=2)
			    {
			    	if(((i+2)%3)==1) textCell.setBackgroundResource(R.drawable.keypad_yellow);
			    	else if(((i+2)%3)==2) textCell.setBackgroundResource(R.drawable.keypad_green);
			    	else if(((i+2)%3)==0) textCell.setBackgroundResource(R.drawable.keypad_blue2);
			    }			    		
				else if(position>0 && i==0 && imode==0 )//顏色色塊
				{
					// Colour grid only: the colour-code cell is filled with the third ';' field
					// that DBUtil.ColorGetTxt returns for its text.
					textCell.setBackgroundColor(Utilis.toInt(DBUtil.ColorGetTxt(GalleryViewS2.this,textCell.getText().toString()).split(";")[2]));
				}
			    else if(position==0 && imode==1 && (i>1))//尺寸色塊
				{
					// In the department grid's header the colour lookup is applied to every cell
					// after the two name columns. When (i+1)%3 is 2 (i=4, 7, …), the blue drawable
					// replaces that colour; other cells get a light grey.
					String[] colors = DBUtil.ColorGetTxt(GalleryViewS2.this,textCell.getText().toString()).split(";");
			    	textCell.setBackgroundColor(Utilis.toInt(colors[2]));
			    	if(((i+1)%3)==2)
						textCell.setBackgroundResource(R.drawable.keypad_blue2);
			    	else
			    		textCell.setBackgroundColor(Utilis.toInt(colors[2]));
				}
				else
					textCell.setBackgroundColor(Color.rgb(208,208,208));
				addView(textCell, layoutParams);
	    	}
			setBackgroundColor(Color.BLACK);
	    }
    }  
}
