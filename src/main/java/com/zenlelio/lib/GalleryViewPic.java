/*
 * Shows one goods record of a batch, with a faded reflection of its stored picture, above a
 * Gallery of up to maxRec photo slots. Each slot is a JPEG in a per-batch folder under DCIM, and
 * it is filled from the camera or from a picked image. onCreate parses "batch,goods" from the
 * intent, loads the type and country lookups, reads the record, and builds the slot arrays Apicstr
 * and StyleSrc from the files already in the folder. The buttons and gallery taps set the shared
 * index positions before starting a camera or picker activity. onActivityResult then rotates the
 * image by its EXIF orientation, writes it to that slot's path and rebuilds the adapter.
 */
package com.zenlelio.lib;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlelio.format.IDialog;
import com.zenlelio.format.ItemData;
import com.fenrero.main.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class GalleryViewPic extends Activity {
   
	/**
	 * Root photo folder, created before a new file is named; unlike filepath it never gets the
	 * batch appended.
	 */
	String SAVE_FOLDER = Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"DCIM/ZenleLio"; 	
	   
	/**
	 * Becomes root/<batch>/ in onCreate, and every slot path and the gallery placeholder path
	 * start with it.
	 */
	String filepath  = Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"DCIM/ZenleLio";
	
	String uriAPI    = null;
      
    Bitmap mBitmap   = null;  
    
    /**
     * Fallback angle that exifToDegrees returns for orientations other than 90, 180 or 270, so
     * those images are not rotated.
     */
    private static int     nPicDegree = 0;  
    
    private int rotationInDegrees = 0;  
    
    private ImageView mImage;             
    
    private TextView mTextView01;
    
    private TextView mTextView02;
    
    private TextView mTextView03;
  
    private TextView mTextView04; 
    
    private TextView mTextView05;
    
    private Bitmap reflactionBitmap;
    
    public ItemData iData;
    
    Bundle bundle;
    
	private final int TPICTURE=1009;   	
	
	private final int SELECT_PICTURE=1010;
		
	private String mImagePath =null; 

	private Gallery mGallery01;

	/**
	 * Per-slot flag: 0 means the slot is empty, 1 means it holds a file or was changed; it also
	 * indexes menu_Y for the dialog labels.
	 */
	private int[] StyleSrc;     //是否有照片

	/**
	 * Per-slot file path, parallel to StyleSrc; an emptied slot holds "" and an unused slot stays
	 * null.
	 */
	private String []Apicstr;   //陣列
    
	/**
	 * Set in eventImgCapture and read in onActivityResult, so the camera result is found at the
	 * same file the camera was told to write.
	 */
	Uri mImageCaptureUri = null; // 相片路徑
	
    private ArrayList<String>  mCountryList   = new ArrayList<String>();
	
	private ArrayList<Integer> mCountryIdList = new ArrayList<Integer>();
	
	private ArrayList<String>  mTypeList      = new ArrayList<String>();

	private ArrayList<Integer> mTypeIdList    = new ArrayList<Integer>();
	
	HashMap  <Integer, Integer> mCountRow = new HashMap();
	HashMap  <Integer, String>  mCountCell = new HashMap();

	int Wwidth;                         //螢幕寬
	int Wheight;                        //螢幕高

	/**
	 * Number of gallery slots; it sizes Apicstr and StyleSrc, bounds positionP, and ChkPic always
	 * yields this many entries.
	 */
	int maxRec = 20;                    //幾張照片 
	/**
	 * Slot being edited, shared by the click handlers and onActivityResult; it must be set before
	 * an activity is started.
	 */
	int positions = 0;
	
	/**
	 * Entries 0 and 1 are rewritten before each dialog to show whether the tapped slot has
	 * changed.
	 */
	private String[] DialogMenu={"編輯-照相","編輯-相本","移除","返回"};
	
	String[] menu_X =new String[]{"追蹤","返回"};
    
	String[] menu_Y =new String[]{"沒有異動過","已異動過"};
	
	String goodsPic ="";
    private String batch =null;
	private String goods =null;
    
	/**
	 * Handles both picker and camera results for slot positions; results that are not RESULT_OK
	 * are ignored and leave the slot arrays untouched.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {		
		super.onActivityResult(requestCode, resultCode, data);	
		String OutPhotoURI = "";		
		if (requestCode==SELECT_PICTURE && resultCode == RESULT_OK) {
			Uri selectedImageUri = data.getData();	
			Bitmap bitmap = null;
			// An empty slot gets a new name from goods plus the system time from index 12 on, and
			// an occupied slot reuses its path so the pick overwrites it.
			if(StyleSrc[positions]==0){			    
				File file = new File(SAVE_FOLDER);
				if(!file.exists()){
				   file.mkdirs();	
				} 
				mImagePath = filepath+goods+"_"+String.valueOf(DateUtil.getSystemTime()).substring(12)+".jpg";
				Apicstr[positions]=mImagePath; //指給陣列	
				StyleSrc[positions]=1;        //指給種類為新增  				
			}else{
				mImagePath = Apicstr[positions];
				StyleSrc[positions]=1; //標記為改變過  			
			}		
			
			try {				   
                  // Decodes the picked content through a file descriptor, so any content URI the
                  // resolver can open works, not only file paths.
                  ParcelFileDescriptor parcelFileDescriptor =
                  getContentResolver().openFileDescriptor(selectedImageUri, "r");			 
                  FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                  bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor);
                  parcelFileDescriptor.close();
                  
                  ByteArrayOutputStream bos = new ByteArrayOutputStream(); 
                  bitmap.compress( Bitmap.CompressFormat.JPEG, 100, bos );  
          		  FileOutputStream fos = null;	 
			      try { 
		            // If the target file cannot be opened, the method returns early and the
		            // gallery is not refreshed.
		            fos = new FileOutputStream(mImagePath); 		           
                 }catch (FileNotFoundException e) {
		              e.printStackTrace();
		              return;
		         }		   
			     try { 
		             bitmap.compress( Bitmap.CompressFormat.JPEG, 100, fos ); 
		             fos.close();
		             // The saved full-size JPEG is re-read as a 650x952 scaled bitmap, which the
		             // rotation below crops from.
		             mBitmap = Utilis.getScaleBitmap(mImagePath,650,952 );  				     
			              
                     //照相角度
                     try{   			     
                        InputStream exifIn = getContentResolver().openInputStream(selectedImageUri);
                        // The stream-based ExifInterface constructor exists only from API 24, so
                        // older devices read tags from the saved copy instead.
                        ExifInterface exif = android.os.Build.VERSION.SDK_INT >= 24 ? new ExifInterface(exifIn) : new ExifInterface(mImagePath);
                        exifIn.close();
                        //照相角度 
                        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL); 
                        rotationInDegrees = exifToDegrees(orientation); 
                        Matrix matrix = new Matrix(); 
                        matrix.preRotate(rotationInDegrees); 
                        //創建新的Bitmap
                        bitmap = Bitmap.createBitmap(mBitmap,0,0, 650, 952, matrix, true);                                                    
                        try { 
     	                    fos = new FileOutputStream(mImagePath); 
     	                    bitmap.compress( Bitmap.CompressFormat.JPEG, 100, fos ); 
                            fos.close(); 
                            mBitmap= bitmap; 
                        } catch (FileNotFoundException e) { 
               	            e.printStackTrace(); 
                        } 
                     }catch(IOException e){ 
                        e.printStackTrace();   
                     }                  
	             }catch (IOException e) {
		             e.printStackTrace();
	             }    
			   } catch (FileNotFoundException e) {          
                  e.printStackTrace();            
		       }catch (IOException e) {				  
                  e.printStackTrace();              
		       }
			   // bitmap is non-null once decoding succeeded, even if a later write or rotation
			   // failed, and the adapter is rebuilt from ChkPic either way.
			   if(bitmap!=null){	    			
                  StyleSrc[positions]=1; //標記為改變過 
                  mGallery01.setAdapter(new ImageAdapter(this,ChkPic()));                  
               }	   			
		}else if (requestCode==TPICTURE && resultCode == RESULT_OK) {			
		         // The camera was given EXTRA_OUTPUT, so the photo is read from mImageCaptureUri;
		         // this branch rotates it only in memory and does not rewrite the file.
		         if(data !=null){
		           try {
		     	   Bundle extras = data.getExtras();		     
		           if (extras != null) {
		        	 OutPhotoURI = mImageCaptureUri.getPath();
		        	 Bitmap bitmap = Utilis.getLimitBitmap(mImageCaptureUri.getPath(),650,952);				 	
				 	 if(bitmap!=null){
				 		try {				 		   
				 		 Matrix matrix = new Matrix();       //旋轉角度  			     
				 	     new ExifInterface(OutPhotoURI); 
				 	     ExifInterface exif = new ExifInterface(OutPhotoURI); 
				 	     //得到照片實際角度  
				 	     int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL); 
		                 rotationInDegrees = exifToDegrees(orientation);  					 	 
		                 matrix.preRotate(rotationInDegrees);  
		                 //創建新的Bitmap
		                 Bitmap newbitmap = Bitmap.createBitmap(bitmap,0,0, bitmap.getWidth(), bitmap.getHeight(), matrix,true); 				 		
				 		 mBitmap= newbitmap;
				 		}catch (Exception e) {						
						} 
				 	 }else{
				 		mBitmap = null;
				 	    mImagePath =null;				 		
				 	 }					 	
				   }
		           }catch (Exception e) {
		           }
		         }else{
			     	
		try {		
			        // When data is null the photo is loaded from the output file, rotated by its
			        // EXIF angle, and written back over that same file.
			        OutPhotoURI = mImageCaptureUri.getPath();
			        Bitmap bitmap = Utilis.getLimitBitmap(OutPhotoURI,650,952);	
				 	if(bitmap!=null){
				 	   try{ 
				 	     			 	 
				 	     Matrix matrix = new Matrix();       //旋轉角度
				 	     ExifInterface exif = new ExifInterface(OutPhotoURI); 
				 	    //得到照片實際角度  
				 	     int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL); 
		                 rotationInDegrees = exifToDegrees(orientation); 	
		                 matrix.preRotate(rotationInDegrees);  
		                 //創建新的Bitmap
		                 Bitmap newbitmap = Bitmap.createBitmap(bitmap,0,0, bitmap.getWidth(), bitmap.getHeight(), matrix,true);
		                 
		                 ByteArrayOutputStream bos = new ByteArrayOutputStream(); 
		                 newbitmap.compress( Bitmap.CompressFormat.JPEG, 100, bos );  
				 		 FileOutputStream fos = null;	 
					        try { 
					            fos = new FileOutputStream(OutPhotoURI); 					           
					        }catch (FileNotFoundException e) {
					             e.printStackTrace();
					        }		   
						        try { 
						            newbitmap.compress( Bitmap.CompressFormat.JPEG, 100, fos );
						            fos.close();		              
						            mBitmap= newbitmap; 
						        }catch (IOException e) {
						             e.printStackTrace();
						        }
				 		}catch (Exception e) {						
			            }  
				 	}		    
			  
		        }catch (Exception e) {
			 	
		        }		    
		         }
			        			     
		  // Only a non-null mBitmap records the slot; the slot path becomes the captured file path
		  // and the gallery is rebuilt.
		  if(mBitmap !=null){
			  // positionP is called only for its side effect of moving positions to the first free
			  // slot; its return value is not used here.
			  if(positions==0 && StyleSrc[positions]!=1)positionP();
			  
			  Apicstr[positions]=OutPhotoURI; //指給陣列
			  StyleSrc[positions]=1;        //指給種類為新增 
			  mGallery01.setAdapter(new ImageAdapter(this,ChkPic()));  			  
		 }
	  }	
		
     }
   
	/**
	 * Order matters: the type and country lists must be loaded before Display maps ids to names,
	 * and getInternet must fill the slot arrays before any listener reads them.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		
		DisplayMetrics dm = new DisplayMetrics();      
	    getWindowManager().getDefaultDisplay().getMetrics(dm);
	    Wwidth = dm.widthPixels;
	    Wheight = dm.heightPixels;
	         	    
		setContentView(R.layout.gallerypic); 
			
        mGallery01 = (Gallery) findViewById(R.id.myGallery1);
        
        mImage = (ImageView) this.findViewById(R.id.imageView105);
        // The reflected thumbnail is sized to a quarter of the screen width and 1/3.5 of the
        // screen height.
        mImage.getLayoutParams().width  = Wwidth/4;
        mImage.getLayoutParams().height = (int) (Wheight/3.5);
		
        mTextView01 = (TextView)findViewById(R.id.textViewg1);
        mTextView02 = (TextView)findViewById(R.id.textViewg2);
  	    
        mTextView03 = (TextView)findViewById(R.id.textViewg3);
  	    
        mTextView04 = (TextView)findViewById(R.id.textViewg4);
        mTextView05 = (TextView)findViewById(R.id.textViewg5);
  	    
	    // The extra is "batch,goods"; index 0 is taken as the batch and index 1 as the goods
	    // number.
	    String cGoods = this.getIntent().getExtras().getString("GalleryPic");
	    String []arrayW = cGoods.split(",");
	    batch = arrayW[0];
	    goods = arrayW[1];
	    filepath=filepath+File.separator+batch+File.separator;	
	    	    
	    this.getTypeData(GalleryViewPic.this);
	    this.getCountryData(GalleryViewPic.this);
        File myDataPath=new File(filepath);
	    if(!myDataPath.exists())myDataPath.mkdirs();	    
	    SQLiteDatabase db = Utilis.getDB(GalleryViewPic.this);
	    StringBuffer mySqlBuf = new StringBuffer();
	    mySqlBuf.append("select PIC from qdetail");
	    mySqlBuf.append(" where GOODSNO =? and BATCH=?");
	    // Reads PIC, the path of the record's own picture that Display shows; if no row matches,
	    // finish() is requested.
	    Cursor cs = db.rawQuery(mySqlBuf.toString(), new String[]{goods, batch});		
	    if (cs.getCount() > 0) {
	    	cs.moveToFirst();
	    	goodsPic=cs.getString(cs.getColumnIndex("PIC"));			
		}else{
			db.close();
		    GalleryViewPic.this.finish();
		}	   	   
		db.close();
		cs.close();
		
		// getInternet reads filepath, so it must come after the batch folder is set and created
		// above.
		this.getInternet(goods);	   
		this.Display();

	    Button btn_gvycam    =(Button) findViewById(R.id.btn_gvycam);   //相機
		Button btn_gvycatch  =(Button) findViewById(R.id.btn_gvycatch); //相簿
		Button btn_gvyexit   =(Button) findViewById(R.id.btn_gvyexit);  //結束
		
		btn_gvycam.setOnClickListener(new View.OnClickListener() {
	           public void onClick(View v) {
	        	   // Both buttons target the first empty slot, or the last slot when all maxRec
	        	   // are filled.
	        	   positions=positionP();	    		
	        	   eventImgCapture(TPICTURE);
	           }	            
	    });
	    
		btn_gvycatch.setOnClickListener(new View.OnClickListener() {
	           public void onClick(View v) {
	        	   positions=positionP();	    		
	        	   eventImgFile();
	           }	            
	    });
		
		btn_gvyexit.setOnClickListener(new View.OnClickListener() {
	           public void onClick(View v) {
	        	   GalleryViewPic.this.finish();
	           }	            
	    });
					
		// A long click and a short click on a slot show the same dialog; returning true keeps the
		// long click from also firing an item click.
		mGallery01.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
	           public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
					Utilis.runVibrate(GalleryViewPic.this);
	            
										
					   positions = position;
	            	   // menu_Y[StyleSrc[...]] picks the first label for 0 and the second for 1;
	            	   // any other value would go past the two-entry array.
	            	   DialogMenu[0] ="照相-"+menu_Y[StyleSrc[positions]];
	            	   DialogMenu[1] ="相本-"+menu_Y[StyleSrc[positions]];
                       DialogUtilis.showDialog(GalleryViewPic.this,"請選擇以下功能",-1,DialogMenu,new IDialog()
                       {
                          public void onDialogFinish(int selected,String selectSet)
	                      {
	                    	switch(selected){
	                           case 0: eventImgCapture(TPICTURE);                         //照相   
			                       break;
	                           case 1: eventImgFile();                                    //相本
	                             break;
	                           // Clearing marks the slot empty, deletes its file and sets the path
	                           // to "", so ChkPic shows the placeholder there.
	                           case 2: StyleSrc[positions]=0;                             //清除
	                                   Utilis.DeleteFile(Apicstr[positions]);
	                                   Apicstr[positions]="";	
	                                   mGallery01.setAdapter(new ImageAdapter(GalleryViewPic.this,ChkPic()));		                               
	                             break;
	                           case 3: 
	                         	break;
	                        }	                  	
	                      }
            	    }); 
	             return true;
                }
            });
					

		// Sets positions to the tapped slot, so camera and album results overwrite that slot's
		// existing path, or name a new file if the slot is empty.
		mGallery01.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	           public void onItemClick(AdapterView<?> parent, View v,int position, long ids) {	        	   		        		
					Utilis.runVibrate(GalleryViewPic.this);  	                          
				    positions = position;
	            	DialogMenu[0] ="照相-"+menu_Y[StyleSrc[positions]];
	            	DialogMenu[1] ="相本-"+menu_Y[StyleSrc[positions]];
                    DialogUtilis.showDialog(GalleryViewPic.this,"請選擇以下功能",-1,DialogMenu,new IDialog()
                    {
                       public void onDialogFinish(int selected,String selectSet)
	                   {
	                    	  switch(selected){
	                           case 0: eventImgCapture(TPICTURE);                          //照相
		                           break;
		                       case 1: eventImgFile();                                     //相本 
	                             break;
	                           case 2: StyleSrc[positions]=0;                              //清除
	                                   Utilis.DeleteFile(Apicstr[positions]);
	                                   Apicstr[positions]="";
	                                   mGallery01.setAdapter(new ImageAdapter(GalleryViewPic.this,ChkPic()));	                         		                                        		                                      
		                         break;
		                       case 3: 
		                     	break; 
		                     }	   	         		                 	  
	                  }
            }); 
  		}	        		
					
       });
					
	   // Choice 0 opens QHis for this goods number with fixed kind 10, mode 1 and an empty user;
	   // choice 1 only closes the dialog.
	   mImage.setOnClickListener(new View.OnClickListener() {
	           public void onClick(View v) {	     
	        	   Utilis.runVibrate(GalleryViewPic.this);
	        	   
	        	   DialogUtilis.showDialog(GalleryViewPic.this,"請選擇以下功能",-1,menu_X,new IDialog()
				          {
				             public void onDialogFinish(int selected,String selectSet)
					          {
					        	   switch(selected){
					        	     case 1:break;
					               case 0: 	                           	 
                                        Intent intent = new Intent();      // 開啟QHis
			                            intent.putExtra("QHis_kind",10);
			                           	intent.putExtra("QHis_mode",1);
			                           	intent.putExtra("QHis_User","");
			                           	intent.putExtra("QHis_Goods",goods);
			                           	intent.setClass(GalleryViewPic.this, QHis.class);
			                           	startActivity(intent);		            	                    		           	                     
	                                   break;
					             }	
					          	                     
					          } 
				     });
	           }	            
	    });						
					
	}
	
	/**
	 * Rebuilds both slot arrays from scratch, so every previous slot state is dropped, and then
	 * refreshes the gallery.
	 */
	private void getInternet(String mGoods){
		 //抓取檔案
	     File Idir = new File(filepath); 	     	 
	     File[] files ;
	     files = Idir.listFiles();
	    
	     int getPic=-1;
	     
	     Apicstr=new String[maxRec];
	     StyleSrc=new int[maxRec];
	     
	     // Files whose path contains goods+"_" fill slots 0, 1, 2... in listing order; other files
	     // in the batch folder are ignored.
	     for(int L=0;L<files.length;L++){  	    		
	        if(files[L].toString().indexOf(goods+"_")>=0){	       
	           getPic++;
	           Apicstr[getPic]=files[L].toString();
	           StyleSrc[getPic]=1;   //1: 有檔案	           
	        }	       
	     }	 
	     mGallery01.setAdapter(new ImageAdapter(this,ChkPic())); 
	}
	

	/**
	 * Returns the first slot whose flag is not 1. For flags [1,1,0,...] positions is incremented
	 * twice and then set to 2. If every slot is filled, positions grows by maxRec and is clamped
	 * to maxRec-1.
	 */
	private int positionP(){		
	   for(int x=0;x<maxRec;x++){        
         if(StyleSrc[x]!=1){
            positions=x;
            break;
         }
         positions++;   
       }		
	   if(positions>=maxRec)positions=maxRec-1;
	 return positions;	 
	}
	
	/**
	 * Always returns maxRec paths in slot order, so gallery position k maps to Apicstr[k].
	 */
	private List<String> ChkPic(){		
		 List<String> lis = new ArrayList<String>();
		 for(int k=0;k<maxRec;k++){
           if(getImageFile(Apicstr[k])){
              lis.add(Apicstr[k]);	
           }else{
      	      // A slot without an image path shows a fixed png name in the batch folder.
      	      lis.add(filepath+"0916961962.png");	
      	   }
         }	 
		return lis;	 
	}
	
	/**
	 * Decides by extension only and does not check that the file exists. For "x/a_1.JPG" the
	 * extension is "jpg", which gives true; a name without "." is compared whole.
	 */
	private boolean getImageFile(String fName){
        boolean re;
  
        if(fName==null||fName.length()<=0){
            return false;
        }
  
        /* 取得副檔名 */
        String end=fName.substring(fName.lastIndexOf(".") + 1,fName.length()).toLowerCase();  
  
        /* 依附檔名的類型決定是否為圖檔 */
        if(end.equals("jpg")||end.equals("gif")||end.equals("png")||end.equals("jpeg")||end.equals("bmp")){
            re=true;
        }
        else{
            re=false;
        }
        return re;
    } 
	
	/**
	 * Fills the parallel lists mCountryIdList and mCountryList in _ID order, so an id's index in
	 * one list gives its name in the other.
	 */
	public void getCountryData( Context context) {	
		if(mCountryIdList!=null)mCountryIdList.clear();
		if (mCountryList != null) mCountryList.clear();
		
		SQLiteDatabase dbs= Utilis.getDB(context);
		Cursor cursor = dbs.rawQuery("select NAME,_ID from qc_country order by _ID", null);
		if (cursor != null) {
			try {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					for (int i = 0; i < cursor.getCount(); i++) {
						final int id = cursor.getInt(cursor.getColumnIndex("_ID"));
						final String country = cursor.getString(cursor.getColumnIndex("NAME"));
						mCountryIdList.add(id);
						mCountryList.add(country);
						cursor.moveToNext();
					}
				} 
			} catch (Exception e) {		
			} finally {
				cursor.close();
			}
		}
	    dbs.close();
	}
	
	/**
	 * Same parallel-list scheme as getCountryData, for qc_type ids and GOODTYPE names.
	 */
	public void getTypeData( Context context) {
		if (mTypeList != null) mTypeList.clear();
		if(mTypeIdList!=null)mTypeIdList.clear();
	
		SQLiteDatabase dbs= Utilis.getDB(context);
		Cursor cursor = dbs.rawQuery("select GOODTYPE,_ID from qc_type order by _ID", null);
		if (cursor != null) {
			try {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					for (int i = 0; i < cursor.getCount(); i++) {
						final String type = cursor.getString(cursor.getColumnIndex("GOODTYPE"));
						final int id = cursor.getInt(cursor.getColumnIndex("_ID"));
						
						mTypeList.add(type);
						mTypeIdList.add(id);
						cursor.moveToNext();
					}
				}			
			} catch (Exception e) {
			} finally {
				cursor.close();
			}
		}		 
		dbs.close();
	}
	
	private void Display(){
		
		SQLiteDatabase db = Utilis.getDB(GalleryViewPic.this);
		
		StringBuffer mySqlBuf = new StringBuffer();
	    mySqlBuf.append("select GOODSNO,GOODSNAME,GOODSTYPE,COUNTRY,");
	    mySqlBuf.append("BATCH,SUPPLY,SOURCENO,P0,P1,P2,P3,P4,P5,COLORNO,COLOR,SIZE,INLIST,PS");
	    mySqlBuf.append(" from qdetail where GOODSNO=? and BATCH=?");
	    Cursor cs = db.rawQuery(mySqlBuf.toString(), new String[]{goods, batch});		   
	    
 	    if (cs.getCount() > 0) {
	    	cs.moveToFirst();
	    	mTextView01.setText(cs.getString(cs.getColumnIndex("GOODSNO")));
	    	mTextView02.setText(cs.getString(cs.getColumnIndex("GOODSNAME")));
	    	
	    	int gtype = cs.getInt(cs.getColumnIndex("GOODSTYPE"));	    
	    	// The GOODSTYPE value is looked up as an id, and the raw column text is shown when it
	    	// is not in qc_type; COUNTRY below works the same way.
	    	int index = mTypeIdList.indexOf(gtype);
	    	if(index>=0){
	    	   mTextView03.setText(mTypeList.get(index));
	    	}else{
	    	   mTextView03.setText(cs.getString(cs.getColumnIndex("GOODSTYPE")));
	    	}			
			
	    	int gcountry = cs.getInt(cs.getColumnIndex("COUNTRY"));
	    	int cindex = mCountryIdList.indexOf(gcountry);
	    	if(cindex>=0){
		    	mTextView04.setText(mCountryList.get(cindex));
	    	}else{
	    		mTextView04.setText(cs.getString(cs.getColumnIndex("COUNTRY")));		
	    	}			
	    	mTextView05.setText(cs.getString(cs.getColumnIndex("COLOR")));
	    }
        // Loads the record's picture with limits of 200x200 and shows it with the reflection,
        // fading in over one second while sliding from an offset of (30,10) to its place.
        Bitmap bm = Utilis.getLimitBitmap(goodsPic,200,200);	    
	   
	    if(bm!=null){
            reflactionBitmap = createReflectionBitmap(bm); 
	   	    mImage.setImageBitmap(reflactionBitmap);
	        
	        AnimationSet a = new AnimationSet(true);
	        a.addAnimation(new AlphaAnimation(0, 1));
	        a.addAnimation(new TranslateAnimation(30,0,10,0));
	        a.setDuration(1000);
	        mImage.startAnimation(a);
	    }    
	    cs.close();		  
		db.close();	
	}
	
	/**
	 * The PHOTO argument is the request code that comes back to onActivityResult; a missing camera
	 * app is silently ignored.
	 */
	private void eventImgCapture(int PHOTO){
		Toast.makeText(GalleryViewPic.this, "相機請使用直拍", Toast.LENGTH_SHORT).show();
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		
		if(StyleSrc[positions]==0){			    
			File file = new File(SAVE_FOLDER);
			if(!file.exists()){
			   file.mkdirs();	
			} 
			// New files are named <goods>_<time digits>.jpg in the batch folder, which matches the
			// goods+"_" filter used by getInternet.
			mImagePath = filepath+goods+"_"+String.valueOf(DateUtil.getSystemTime()).substring(12)+".jpg";
		}else{
			mImagePath = Apicstr[positions];
		}	
		final File file = new File(mImagePath);
		
		mImageCaptureUri = Uri.fromFile(file);		 
		
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
		try {
			intent.putExtra("return-data", true);
			startActivityForResult(intent, PHOTO);
		} catch (ActivityNotFoundException e) {
		} catch (Exception e) {
		}
	}
	
	/**
	 * Resolves a MediaStore URI to its DATA column path, and falls back to the URI's own path when
	 * the query returns no cursor.
	 */
	public String getPath(Uri uri) {
	    if( uri == null ) {
	        return null;
	    }
	    String[] projection = { MediaStore.Images.Media.DATA };
	    Cursor cursor = managedQuery(uri, projection, null, null, null);
	    if( cursor != null ){
	        int column_index = cursor .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	        cursor.moveToFirst();
	        return cursor.getString(column_index);
	    }
	    return uri.getPath();
	}      
  
	/**
	 * Maps the three EXIF rotation constants to clockwise degrees; normal, flipped or unknown
	 * values give nPicDegree.
	 */
	private static int exifToDegrees(int exifOrientation) { 
	    if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) { 
	        return 90; 
	    } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) { 
	        return 180; 
	    } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) { 
	        return 270; 
	    }            
	 return nPicDegree; 
   } 
	
	/**
	 * The chooser's result arrives as SELECT_PICTURE and is written into slot positions, which the
	 * caller must set first.
	 */
	private void eventImgFile(){
	    Intent intent = new Intent();	   
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_PICTURE);		   
	}
	
    /**
     * Copies the set into an int array in its iteration order; a null element would fail on
     * unboxing.
     */
    public int[] toInt(Set<Integer> set)
    {
        int[] result = new int[set.size()];
        int i = 0;
        for(Integer val : set) {
            result[i++]=val;
        }    
      return result;
    }  
	
	/**
	 * Each position is one slot path from ChkPic; getItem and getItemId simply return the
	 * position.
	 */
	public class ImageAdapter extends BaseAdapter {
	      
		private Context mContext;
		
	    int mGalleryItemBackground;
	    
	    private List<String> lis;
	    
	    public ImageAdapter(Context c,List<String> li) {
	        //解析styleble(xml中)
	        mContext = c;
	        lis = li;
	        // The first attribute of the Gallery styleable gives the item background resource, or
	        // 0 if it is not set.
	        TypedArray a = obtainStyledAttributes(R.styleable.Gallery);
	        mGalleryItemBackground = a.getResourceId(0, 0);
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
	  
	    /**
	     * Creates and decodes a new view on every call without reusing convertView; FIT_XY
	     * stretches the image to the item size.
	     */
	    public View getView(int position, View convertView, ViewGroup parent) {
	        ImageView i = new ImageView(mContext);
	        
	        Bitmap bm = Utilis.getLimitBitmap(lis.get(position).toString(),650,952);	      
	        i.setImageBitmap(bm);
	        i.setScaleType(ImageView.ScaleType.FIT_XY);
	        i.setBackgroundResource(mGalleryItemBackground);
	  
	        return i;
	    }
	}
	
	/**
	 * For an image with h=100, the bottom half (50 rows) is flipped and stretched by 1.2 to 60
	 * rows and drawn at y=104, on a canvas h+h/5=120 tall, so only 16 rows show.
	 */
	public static Bitmap createReflectionBitmap(Bitmap originalImage)	{
		  
		  final int reflectionGap = 4;
		  final int w = originalImage.getWidth();
		  final int h = originalImage.getHeight();
		  final Matrix matrix = new Matrix();
		  matrix.preScale(1f, -1.2f); 
		  Bitmap reflectionBitmap = Bitmap.createBitmap(originalImage, 0, h/2, w,h/2, matrix, true);  		  
		  Bitmap bitmapWithReflection   = null;		  
		  bitmapWithReflection = Bitmap.createBitmap(w, h/5 + h, Bitmap.Config.ARGB_8888);
		  
		  Canvas canvas = new Canvas(bitmapWithReflection);
		  final Paint paint =  new Paint();
		  
		  canvas.drawBitmap(originalImage, 0, 0, null);		  
		  canvas.drawBitmap(reflectionBitmap, 0, h + reflectionGap, null);		
		  // The gradient runs from 0x80 alpha at y=h to 0 past the bottom, and DST_IN multiplies
		  // the reflection's alpha by it, so the reflection fades downward.
		  paint.setShader(new LinearGradient(0, h, 0, 
				  bitmapWithReflection.getHeight()+ reflectionGap,
				                   0x80ffffff, 0x00ffffff, Shader.TileMode.CLAMP)); 		  
		  paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		  canvas.drawRect(0, h, w, bitmapWithReflection.getHeight(), paint);
		  
		  return bitmapWithReflection;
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
