/*
 * Shows one kind of qcust record as a horizontal gallery of thumbnails, with a detail panel and a
 * large reflected picture for the selected entry. onCreate sizes the views from the screen and
 * loads the trade and kind labels from the ini. It also loads the country lookup, the defaults and
 * the accounts, then runs the first qcust query. updateListView fills the parallel arrays Aid and
 * Apicstr and installs an ImageAdapter over ChkPic's path list. Display(position) re-reads one row
 * by its _ID from Aid and fills ten text views. Search and restore reuse this same path, so Aid,
 * Apicstr and records must always be replaced together before Display is called.
 */
package com.zenlelio.lib;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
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

import com.zenlelio.format.DefaultData;
import com.zenlelio.main.ManageAccount;
import com.fenrero.main.R;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Each gallery position maps to the same index in Aid and Apicstr, so every query result rebuilds
 * both before any detail is shown.
 */
public class GalleryViewC extends Activity {
	private Gallery mGallery01;
	private ImageView mImage;
	private ImageButton mImgBtnSearch;
	private ImageButton mImgBtnRobk;
	private EditText mEdSearch;
	private LinearLayout nLinear;
	/**
	 * Row _ID values as strings, in the order the last query returned them; Display appends the
	 * indexed value straight into its WHERE clause.
	 */
	private String Aid[];
	/**
	 * PIC paths in the same order as Aid; ChkPic builds the thumbnail list from it and Display
	 * uses it for the large image.
	 */
	private String Apicstr[];
	/**
	 * Six trade labels, overwritten in onCreate from the TRADENAME ini entry and indexed by a
	 * row's TRADETYPE, so that column must hold 0 to 5; being static, the values are shared by
	 * every instance.
	 */
	private static final String[] tradeStr={"","","","","",""};
	/**
	 * Base folder on external storage; the gallery falls back to an image file inside it when a
	 * PIC path is not an image.
	 */
	final String filepath = Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"ZenleLio";
	/**
	 * mCountryList, mCountryIdList and mCountryIcon are kept in step by getCountryData, so one
	 * index gives a country's name, id and icon.
	 */
	private ArrayList<String> mCountryList=new ArrayList<String>();
	private ArrayList<Integer> mCountryIdList=new ArrayList<Integer>();
	private ArrayList<String> mCountryIcon=new ArrayList<String>();
	private ArrayList<String> mAccList=new ArrayList<String>();
	private ArrayList<Integer> mAccIdList=new ArrayList<Integer>();
	int Wwidth,Wheight;
	private TextView mTextView01, mTextView02, mTextView03, mTextView04,
			mTextView05, mTextView06, mTextView07,mTextView08,mTextView09,mTextView10;
	private String[] mAccount;
	private int[] mAccountid;
	LinkedList<String> mSizeLink = new LinkedList<String>();
	LinkedList<String> mColorLink = new LinkedList<String>();
    private LinkedList<ManageAccount.AccountData> mAccountList = null;
    private DefaultData mDefaultData=null;
    /**
     * Default labels for the six kinds, replaced from the CKIND ini entry; the title picks one by
     * the tens digit of nKind.
     */
    String[] pKind={"廠商資料","專櫃資料","會員資料","櫃員資料","保留資料","保留資料"};
    String mKind=null;
    /**
     * Kind code from the intent, 30 when absent; only its tens digit is used, for both the title
     * label and the TR filter.
     */
    int nKind=0;
    int version=1;
    Bundle bundle;
    /**
     * Number of rows held in Aid and Apicstr; ChkPic loops only this far.
     */
    int records=0;
    int positions=0;    
    String strRes="";  
    @Override
    public void onCreate(Bundle savedInstanceState) {	// 覆寫onCreate方法
        super.onCreate(savedInstanceState);		// 將savedInstanceState傳給Activity父類別並呼叫其 onCreate()方法
    	DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);    	
    	Wwidth=dm.widthPixels;
    	Wheight=dm.heightPixels;

        setContentView(R.layout.galleryc);
		mGallery01 = (Gallery)findViewById(R.id.myGallery21);
		mImage = (ImageView)findViewById(R.id.imageView205);
		mImgBtnSearch=(ImageButton) findViewById(R.id.imageButton25);
		mImgBtnRobk=(ImageButton) findViewById(R.id.imageButton26);
		mEdSearch=(EditText)findViewById(R.id.edSearchp);
		nLinear=(LinearLayout)findViewById(R.id.liner_face);		
		// Only the first branch gives a non-square image, with its height 100 pixels less than the
		// width (480x800 gives 480x380). Every other screen gets a square image, and the gallery
		// is 120 high in all cases.
		if(Wwidth<=480 && Wheight<=800)
		{
			mImage.getLayoutParams().width = Wwidth;
			mImage.getLayoutParams().height = Wwidth-100;
			mGallery01.getLayoutParams().height = 120;			
		}
		else if(((Wwidth==540 && Wheight==960)||(Wwidth==800 && Wheight==1280)))
		{
			mImage.getLayoutParams().width = Wwidth;
			mImage.getLayoutParams().height = Wwidth;
			mGallery01.getLayoutParams().height = 120;					
		}
		else if(((Wwidth==600 && Wheight==976)||(Wwidth==480 && Wheight==764)))
		{
			mImage.getLayoutParams().width = Wwidth;
			mImage.getLayoutParams().height = Wwidth;
			mGallery01.getLayoutParams().height = 120;					
		}		
		else
		{
			mImage.getLayoutParams().width = Wwidth;
			mImage.getLayoutParams().height = Wwidth;
			mGallery01.getLayoutParams().height = 120;			
		}
		
		mTextView01 = (TextView) findViewById(R.id.textViewp1);
		mTextView02 = (TextView) findViewById(R.id.textViewp2);
		mTextView03 = (TextView) findViewById(R.id.textViewp3);
		mTextView04 = (TextView) findViewById(R.id.textViewp4);
		mTextView05 = (TextView) findViewById(R.id.textViewp5);
		mTextView06 = (TextView) findViewById(R.id.textViewp6);
		mTextView07 = (TextView) findViewById(R.id.textViewp7);	
		mTextView08 = (TextView) findViewById(R.id.textViewp8);
		mTextView09 = (TextView) findViewById(R.id.textViewp9);
		mTextView10 = (TextView) findViewById(R.id.textViewp10);		
		
		
	    {
	      // The ini value is split on "!&!" and must yield at least six fields; fewer would throw
	      // on the index reads below.
	      String[] _strRes=Utilis.getIni(GalleryViewC.this, "SYS","TRADENAME",9).split("!&!");
	      tradeStr[0]=_strRes[0];
	      tradeStr[1]=_strRes[1];
	      tradeStr[2]=_strRes[2];
	      tradeStr[3]=_strRes[3];
	      tradeStr[4]=_strRes[4];
	      tradeStr[5]=_strRes[5];	      
	    }
	    {
	      String[] _strRes=Utilis.getIni(GalleryViewC.this, "SYS","CKIND",9).split("!&!");
	      pKind[0]=_strRes[0];
	      pKind[1]=_strRes[1];
	      pKind[2]=_strRes[2];
	      pKind[3]=_strRes[3];
	      pKind[4]=_strRes[4];
	      pKind[5]=_strRes[5];	       
	    }			
	    // Worked example: 35 gives "35", whose first digit yields mKind "30", and the title uses
	    // pKind[(35/10)-1] = pKind[2]. nKind must therefore be between 10 and 69 to index pKind.
	    nKind=getIntent().getIntExtra("qcust_qkind",30);
	    mKind=""+nKind;
	    mKind=mKind.substring(0,1)+"0";	    
	    getIntent().getStringExtra("qcust_key");
	    getIntent().getIntExtra("qcust_locate",0);
	    int jMode=getIntent().getIntExtra("qcust_mode",0);
	    this.setTitle(getResources().getText(R.string.app_name).toString()+ pKind[(nKind/10)-1] + "_速查流覽");
		getCountryData(this);
		getDefaultData();
        // Each account's display text and id go into two parallel arrays; an empty account table
        // leaves a single placeholder entry with id 0.
        mAccountList = DBUtil.CAccount.getAccountData(this);
        if(mAccountList.size()>0){
        	mAccount=new String[mAccountList.size()];
        	mAccountid=new int[mAccountList.size()];
        	for(int i=0;i<mAccountList.size();i++){        		
        		mAccount[i]=mAccountList.get(i).strShowInfo;
        		mAccountid[i]=mAccountList.get(i).nID;
        	}        	
        }
        else
        {
        	// 庫別
        	mAccount=new String[]{"無"};
        	mAccountid=new int[]{0};
        }		
		
		// The initial load, capped at 1000 rows, newest CUSTNAME first; a count of exactly 1000
		// means rows may have been cut, so the toast warns.
		SQLiteDatabase db = Utilis.getDB(this);
		StringBuffer mySqlBuf = new StringBuffer();
		 mySqlBuf.append("select * from qcust");
		 mySqlBuf.append(" where TR='"+mKind+"' order by CUSTNAME DESC LIMIT 1000");
		Cursor cs = db.rawQuery(mySqlBuf.toString(),null);
		if(cs.getCount()>0)
		{
		   // updateListView must run before Display, because Display reads Aid and Apicstr by
		   // position.
		   updateListView(cs);
		   Display(0);
			if(cs.getCount()>=1000){	
			Toast.makeText(GalleryViewC.this, "超過1000筆的部分無法顯示!請下次縮小範圍!", 0).show();
			}
		   db.close();

		}
		else
		{
		   // With no rows of this kind there is nothing to browse, so the activity closes itself.
		   db.close();
		   finish();
		}
		
		// Mode 1 shows the search field at once; otherwise the first search tap reveals it.
		if(jMode==1){
			mEdSearch.setVisibility(View.VISIBLE);
		}

		// Selecting a thumbnail reloads its detail row and remembers the position.
		mGallery01.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long ids) {
			Display(position);
			positions=position;
			}
		});
		
		// The first tap only reveals the field if the text is empty; a search runs only for
		// non-empty text, and the field is cleared afterwards either way.
		mImgBtnSearch.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				if(!mEdSearch.isShown())mEdSearch.setVisibility(View.VISIBLE);
				if(mEdSearch.length()>0){ 
					searched();
				}
				mEdSearch.setText("");
			}});
		
		// Restores the full list by rerunning the same query as onCreate, replacing any search
		// result and showing the first entry.
		mImgBtnRobk.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				SQLiteDatabase db = Utilis.getDB(GalleryViewC.this);
				StringBuffer mySqlBuf = new StringBuffer();
				 mySqlBuf.append("select * from qcust");
				 mySqlBuf.append(" where TR='"+mKind+"' order by CUSTNAME DESC LIMIT 1000");
				Cursor cs = db.rawQuery(mySqlBuf.toString(),null);
				if(cs.getCount()>0)
				{
				   updateListView(cs);
				   Display(0);
					if(cs.getCount()>=1000){	
					Toast.makeText(GalleryViewC.this, "超過1000筆的部分無法顯示!請下次縮小範圍!", 0).show();
					}
				   db.close();

				}
				else
				{
				   db.close();
				   finish();
				}				
			}
		});		
	}
	 
	/**
	 * Builds a new ImageView for every position rather than reusing convertView; each item is a
	 * thumbnail decoded from the path list within an 80 by 80 limit.
	 */
	public class ImageAdapter extends BaseAdapter {
		int mGalleryItemBackground;
		private Context mContext;
		private List<String> lis;
		public ImageAdapter(Context c,List<String> li) {
			mContext = c;
			lis=li;
			// obtainStyledAttributes here is the enclosing activity's, reading the Gallery
			// styleable's first attribute for the item background.
			TypedArray attr = obtainStyledAttributes(R.styleable.Gallery);
			mGalleryItemBackground = attr.getResourceId(0, 0);
			attr.recycle();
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
	    	ImageView imageView = new ImageView(mContext);
	    	try{
		    	Bitmap bm=Utilis.getLimitBitmap(lis.get(position).toString(),80,80);
		    	imageView.setImageBitmap(bm);	    		
	    	}catch(Exception e){
	    		Utilis.getLimitBitmap(filepath + "/0900000000.png",80,80);
	    	}
	    	imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // Items are 100x90 on screens up to 480x800 and 100x120 otherwise, matching the branch
            // chosen in onCreate.
            if(Wwidth<=480 && Wheight<=800)
            {
            	imageView.setLayoutParams(new Gallery.LayoutParams(100, 90));
        	}
        	else
        	{
        		imageView.setLayoutParams(new Gallery.LayoutParams(100, 120)); 
        	}
	    	imageView.setBackgroundResource(mGalleryItemBackground);
	    	return imageView;
	    }
	}
	
	/**
	 * Walks the first records PIC paths: a path ending in an image extension is kept, anything
	 * else is replaced by the fallback file. For example, "a.JPG" is kept and "a.txt" becomes the
	 * fallback.
	 */
	private List<String> ChkPic(){
		 List<String> list = new ArrayList<String>(); 
		for(int i=0;i<records;i++){
			if(getImageFile(Apicstr[i])){
			   list.add(Apicstr[i]); 
			}
			else
			{
			   list.add(filepath + "/0900000000.png");
			}
	    }		
		return list;
	}
	
	/**
	 * Compares the text after the last dot, lowercased; a name with no dot is compared whole, so
	 * "png" alone passes.
	 */
	private boolean getImageFile(String fName){
		boolean re;
		String end=fName.substring(fName.lastIndexOf(".") + 1,
			                                     fName.length()).toLowerCase();
		if (end.equals("jpg") || end.equals("gif") || 
				      end.equals("png") || end.equals("jpeg")||end.equals("bmp")) {
			re = true;
		} else {
			re = false;
		}
		return re;
	}	
	
	/**
	 * Hides the keyboard, then searches CUSTNO, CUSTNAME, MOBIL and EMAIL in that order, all
	 * within the current kind. The first column with any match replaces the gallery and shows its
	 * first row, and the later columns are not tried.
	 */
	private void searched(){
		InputMethodManager imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mEdSearch.getWindowToken(), 0);
		SQLiteDatabase db = Utilis.getDB(this);
		StringBuffer mySqlBuf = new StringBuffer();
		int catched=0;
		// search text is bound as a parameter
		String[] likeArgs=new String[]{"%" + mEdSearch.getText()+"%"};
        mySqlBuf.append("select * from qcust");
		mySqlBuf.append(" where TR='"+mKind+"' and CUSTNO  like ? order by _ID DESC LIMIT 1000");
		Cursor	cs = db.rawQuery(mySqlBuf.toString(),likeArgs);
		if(cs.getCount()>0)
		{	
			catched=1;
			updateListView(cs);
			Display(0);
		}	    		
		if(catched==0)
		{
			mySqlBuf.delete(0, mySqlBuf.length());
			mySqlBuf.append("select * from qcust");
			mySqlBuf.append(" where TR='"+mKind+"' and CUSTNAME  like ? order by _ID DESC LIMIT 1000");
			cs = db.rawQuery(mySqlBuf.toString(),likeArgs);
			if(cs.getCount()>0)
			{				
				catched=1;
				updateListView(cs);
				Display(0);
			}
		}

		if(catched==0)
		{
			mySqlBuf.delete(0, mySqlBuf.length());
			mySqlBuf.append("select * from qcust");
			mySqlBuf.append(" where TR='"+mKind+"' and MOBIL  like ? order by _ID DESC LIMIT 1000");
			cs = db.rawQuery(mySqlBuf.toString(),likeArgs);
			if(cs.getCount()>0)
			{			
			    catched=1;
				updateListView(cs);
				Display(0);
			}
		}

       	if(catched==0)
       	{
       		
			mySqlBuf.delete(0, mySqlBuf.length());
			mySqlBuf.append("select * from qcust");
			mySqlBuf.append(" where TR='"+mKind+"' and EMAIL  like ? order by _ID DESC LIMIT 1000");
			Cursor cs1 = db.rawQuery(mySqlBuf.toString(),likeArgs);
			if(cs1.getCount()>0)
			{
				catched=1;
				updateListView(cs1);
				Display(0);
			}
       		
        }							        	

		// When no column matched, the toast is shown and the gallery keeps what it showed before.
		if(catched<=0)
		{
			  Toast.makeText(GalleryViewC.this, "查無此會員!", 0).show();
		}
		db.close();
	}		
	
    /**
     * A fresh cursor starts before its first row, so the moveToNext loop visits every row; both
     * arrays are sized to the count first.
     */
    private void updateListView(Cursor cs) {
        int record = 0;
        if (cs.getCount() > 0) {
            Aid = new String[(int) cs.getCount()];
            Apicstr= new String[(int) cs.getCount()];
            while (cs.moveToNext()) {
                Aid[record] = cs.getString(cs.getColumnIndex("_ID"));
    	  	    Apicstr[record] = cs.getString(cs.getColumnIndex("PIC"));
                record++;
            }
        }
    	records=record;
        // Each call installs a new adapter, replacing the gallery contents. Zero rows close the
        // activity.
        if (record>0) {	    	
			mGallery01.setAdapter(new ImageAdapter(this,ChkPic()));
		}
		else
		{
		  finish();
		}
    }    
  
    /**
     * Reads only the first qc_default row into mDefaultData, leaving it null when the table is
     * empty; a read error is printed, and the cursor is closed in every case.
     */
    private void getDefaultData(){
        SQLiteDatabase db;
        Cursor cursor;
    	db=Utilis.getDB(this);
    	if(db!=null){
    		cursor=db.rawQuery("select * from qc_default", null);
    	    if(cursor!=null){
    	        try{
         	        if(cursor.getCount()>0){
         	        	cursor.moveToFirst();
         	        	mDefaultData=new DefaultData();
         	        	mDefaultData.nCountry=cursor.getInt(cursor.getColumnIndex("COUNTRY"));
         	        	mDefaultData.dBillRate=cursor.getDouble(cursor.getColumnIndex("BILLRATE"));
         	        	mDefaultData.batch=cursor.getString(cursor.getColumnIndex("BATCH"));
         	        	mDefaultData.factno=cursor.getString(cursor.getColumnIndex("FACTNO"));
         	        	mDefaultData.nItemState=cursor.getInt(cursor.getColumnIndex("STATE"));
         	        	mDefaultData.nSourceNumber=cursor.getInt(cursor.getColumnIndex("SOURCENO"));
         	        	mDefaultData.nItemProduct=cursor.getInt(cursor.getColumnIndex("PRODUCT"));
         	        	mDefaultData.nItemFirst=cursor.getInt(cursor.getColumnIndex("ITEMFIRST"));
         	        	mDefaultData.nSeason=cursor.getInt(cursor.getColumnIndex("SEASON"));
         	        	mDefaultData.nYear=cursor.getInt(cursor.getColumnIndex("YEAR"));
         	        	mDefaultData.employ=cursor.getString(cursor.getColumnIndex("EMPLOY"));
         	        	mDefaultData.nAccountId=cursor.getInt(cursor.getColumnIndex("ACCOUNT"));
         	        	mDefaultData.nHid=cursor.getString(cursor.getColumnIndex("HID"));           	        	
         	        }
        	    }catch(Exception e){
        	    	e.printStackTrace();
        	    }finally{
        	    	cursor.close();
        	    }
        	 }
         	db.close();
    	}	
  	  
    }
    
    /**
     * Clears and refills the three country lists in _ID order, giving Display its id-to-name
     * lookup.
     */
    public void getCountryData(Context context){
		if(mCountryIdList!=null){
			mCountryIdList.clear();
		}
		if(mCountryList!=null){
			mCountryList.clear();
		}
		if(mCountryIcon!=null){
			mCountryIcon.clear();
		}
		SQLiteDatabase db=Utilis.getDB(context);
		Cursor cursor=db.rawQuery("select _ID,NAME,PIC from qc_country order by _ID",null);
		if(cursor!=null){
			try{
				if(cursor.getCount()>0){
					cursor.moveToFirst();
					for(int index=0; index<cursor.getCount(); index++){
						int id=cursor.getInt(cursor.getColumnIndex("_ID"));
						String mPic=cursor.getString(cursor.getColumnIndex("PIC"));
						String name=cursor.getString(cursor.getColumnIndex("NAME"));
						mCountryIdList.add(id);
						mCountryIcon.add(mPic);
						mCountryList.add(name);
						cursor.moveToNext();
					}
				}
			}catch(Exception e){}
			finally{
				cursor.close();
			}
		}
		db.close();
	}				
		
	/**
	 * Clears and refills mAccList and mAccIdList from qc_account in _id order, keeping the two
	 * lists index-aligned.
	 */
	public void getAccount(Context context){
		if(mAccList!=null){
			mAccList.clear();
		}
		if(mAccIdList!=null){
			mAccIdList.clear();
		}

		SQLiteDatabase dbs=Utilis.getDB(context);
		Cursor cursor=dbs.rawQuery("select acctext,_id from qc_account order by _id",null);
		if(cursor!=null){
			try{
				if(cursor.getCount()>0){
					cursor.moveToFirst();
					for(int index=0; index<cursor.getCount(); index++){
						String name=cursor.getString(cursor.getColumnIndex("acctext"));
						int id=cursor.getInt(cursor.getColumnIndex("_id"));
						mAccList.add(name);
						mAccIdList.add(id);
						cursor.moveToNext();
					}
				}
			}catch(Exception e){}
			finally{
				cursor.close();
			}
			
		}
		dbs.close();
	}	   	
	
	/**
	 * Re-queries one row by the _ID stored at this gallery position and fills the ten text views;
	 * positionid must be below records.
	 */
	private void Display(int positionid){
		SQLiteDatabase db = Utilis.getDB(GalleryViewC.this);	
		StringBuffer mySqlBuf = new StringBuffer();
		 mySqlBuf.append("select * from qcust");
		 mySqlBuf.append(" where TR='"+mKind+"' and _ID="+Aid[positionid]);
		Cursor cs = db.rawQuery(mySqlBuf.toString(),null);
		cs.moveToFirst();
		if(cs.getCount()>0){
			mTextView01.setText(cs.getString(cs.getColumnIndex("CUSTNO")));
			mTextView02.setText(cs.getString(cs.getColumnIndex("CUSTNAME")));			
			mTextView03.setText(cs.getString(cs.getColumnIndex("BANKNAME")));
			int gcountry=cs.getInt(cs.getColumnIndex("COUNTRY"));
			// The COUNTRY id is looked up in the cached list. If 3 sits at index 1,
			// mCountryList.get(1) is shown; an unknown id shows the raw column value.
			int cindex=mCountryIdList.indexOf(gcountry);
			if(cindex >=0 ){
			  mTextView04.setText(mCountryList.get(cindex));
			} else {
			  mTextView04.setText(cs.getString(cs.getColumnIndex("COUNTRY")));	
			}			 			
			mTextView05.setText(cs.getString(cs.getColumnIndex("MOBIL")));
			mTextView06.setText(cs.getString(cs.getColumnIndex("EMAIL")));			
			int gtrade=cs.getInt(cs.getColumnIndex("TRADETYPE"));
			mTextView07.setText(tradeStr[gtrade]);
			mTextView08.setText(cs.getString(cs.getColumnIndex("DISCOUNT"))+"%");
			mTextView09.setText(""+cs.getString(cs.getColumnIndex("ADDRESS")));			
			mTextView10.setText(""+cs.getString(cs.getColumnIndex("PS")));			
			
			// A non-empty path is decoded within a 320 by 480 limit and given a reflection. A null
			// or empty path, or a failed decode, shows the default drawable.
			String picPath=Apicstr[positionid];		
				if(picPath!=null && picPath.length()>0){
			    	Bitmap mbitmap=Utilis.getLimitBitmap(Apicstr[positionid],320,480);
			    	if (mbitmap != null) {
			    		Bitmap reflactionBitmap = null;
			    		reflactionBitmap = createReflectionBitmap(mbitmap);
			    		mImage.setImageBitmap(reflactionBitmap);
		                    AnimationSet animation = new AnimationSet(true);
		                    AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f,1.0f);
		                    animation.addAnimation(alphaAnimation);
		                    // Over 1000 ms the image fades in, slides from offset (30,10) to its
		                    // place, and turns from 320 to 360 degrees about its top-left corner.
		                    TranslateAnimation mTranslateAnimation = new TranslateAnimation(30.0f,0.0f,10.0f,0.0f);
		                    animation.addAnimation(mTranslateAnimation);
		                    RotateAnimation mRotateAnimation = new RotateAnimation(320,360, 0.0f, 0.0f);
		                    animation.addAnimation(mRotateAnimation);
		                    animation.setDuration(1000);
		                    mImage.startAnimation(animation); 		    		
			    	}
			    	else {
			           mImage.setImageResource(R.drawable.dsc010892);
			       }			    	
			    	
               }				
	           else
	        	{
	        	   mImage.setImageResource(R.drawable.dsc010892); 
	        	} 				
        }		
		db.close();
	}
		
	/**
	 * Copies the set into an int array in the set's iteration order.
	 */
	public int[] toInt(Set<Integer> set){
	    int [] result = new int[set.size()];
	    int index = 0;
	    for(int value:set){
	        result[index++] = value;
	    }
	    return result;
	}
	

    /**
     * Returns a new bitmap with the original on top and a faded mirror below. For a 320x480 input
     * the result is 320 by 480+96 = 576. The bottom 240 rows are flipped and stretched by 1.2 to
     * 288 rows and drawn from y 484. Only the first 92 of those rows fit inside the canvas.
     */
    public static Bitmap createReflectionBitmap(Bitmap bitmap) {
        final int REFLECTION_GAP = 4;
        Bitmap reflactionBitmap = null;
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        // scaling
        Matrix matrix = new Matrix();
        matrix.preScale(1f, -1.2f);        
        // flipped copy of the bitmap's bottom half
        Bitmap reflactionSrcBitmap = Bitmap.createBitmap(bitmap, 0, bitmapHeight / 2, bitmapWidth, bitmapHeight/ 2, matrix, true);
        reflactionBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight / 5 + bitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(reflactionBitmap);
        canvas.drawBitmap(bitmap, 0f, 0f, null);
        canvas.drawBitmap(reflactionSrcBitmap, 0f, bitmapHeight + REFLECTION_GAP, null);
        Paint paint = new Paint();
        // The gradient runs from half alpha at the image's bottom edge to zero at the full height
        // plus the gap. DST_IN multiplies what is already drawn by that alpha, so the reflection
        // fades out downward.
        Shader shader = new LinearGradient(0f, bitmapHeight, 0f,reflactionBitmap.getHeight() + REFLECTION_GAP, 0x80ffffff,0x00ffffff, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawRect(0f, bitmapHeight, bitmapWidth,reflactionBitmap.getHeight(), paint);
        
        return reflactionBitmap;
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
