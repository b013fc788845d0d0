/*
 * Builds a product card image for one goods number and shares it. onCreate reads the newest local
 * record for that goods number from SQLite and draws a header, the main photo and text lines onto
 * the shared 1280x1880 canvas. When the device is online and the import setting is non-zero,
 * getInternet posts to a server script on a background thread. The reply reaches mHandlerWP, which
 * downloads up to four pictures by FTP and draws each into a 2x2 grid on the same canvas. It then
 * saves the canvas as a PNG, zips the saved files, fills the gallery and shows a reflected
 * preview; the button and preview tap share the files.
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
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.fenrero.main.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class MkqrList extends Activity {
	/**
	 * Message `what` code; mHandlerWP acts only on messages carrying this value.
	 */
	protected static final int REFRESH_DATA = 0x00000001;
	 
    public String bacoText ="This is a ZenleLio 銷售王";
    /**
     * Every drawing step in the class targets this single 1280x1880 bitmap through vBitmapCanvas,
     * and saved() writes it out. Pixel coordinates used elsewhere are relative to this size.
     */
    public Bitmap vBitmap = Bitmap.createBitmap(1280, 1880, Bitmap.Config.RGB_565);
    public Canvas vBitmapCanvas = new Canvas(vBitmap); 
    /**
     * Read while the field initializers run; getInternet contacts the server only when this value
     * is non-zero.
     */
    int of_line=Utilis.toInt(Utilis.getIni(this, "SYS", "IMPORT", 3));
    public ProgressDialog myDialog = null;	
    String uriAPI = null;
    private String[] Apicstr;
    private int[] StyleSrc;
    /**
     * Top-left corners for server pictures, chosen by picture number. The download loop reads only
     * indices 1 to 4. With 480x600 pictures, {120,600} covers x 120–600 and y 600–1200, and
     * {700,1250} covers x 700–1180 and y 1250–1850, which stays inside the 1880-pixel height.
     */
    private int[][] LocaXY ={{120,600},{120,600},{700,600},{120,1250},{700,1250}};
    /**
     * Size of Apicstr and StyleSrc; both arrays are rebuilt on each REFRESH_DATA message.
     */
    int maxRec=5;
    
    /**
     * Local folder for downloaded pictures. onCreate empties it on entry, and downloaded pictures
     * are written into it.
     */
    public final String SAVE_FOLDER =Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator + "ZenleLio/web/uploadfile/images/";
    
    String prod_id=null;
    String prod_detail=null;
    public Bitmap bm = null;
    Bitmap rsizeBM;
    Bitmap rsizebar;
    /**
     * Comma-terminated list of saved PNG paths. The handler strips the last comma and splits the
     * rest into zipList.
     */
    StringBuffer albun_array=new StringBuffer();
    Calendar cld = Calendar.getInstance();
    /**
     * Index of the gallery item last tapped; the preview's share action sends zipList at this
     * index.
     */
    int GVlocate=0;
    TextView tv1;
    Button mBt1; 
    private ImageView mImage;
    private Gallery mGallery01;
    private String[] zipList;
    String ini=null; 
    // layout parameters: [4],[5] picture width/height, [6] QR x offset, [7] text size
    String[] inis= {
    		"460","25",
    		"350",
    		"600","350",
    		"450",
    		"-75",
    		"40",
    		"10",};
    String[] titles ;
    /**
     * Indexed directly by the qdetail SEASON column, so that column must hold 0 to 4.
     */
    String[] season_array =new String[]{"春裝","夏裝","秋裝","冬裝","四季"};
    String title=null;
    String[] country_array;
    int counts;
    int picX=0;
	int picY=0;
	int qrlocX=0;
	int qrlocY=0;
	int pz=0;
	
	String oedpic="";
	String	eno="";
	String	ename="";
	String	country="";
	String	season="";
	String 	eprice="";   
	String 	eprice3="";
	String 	eprice5="";
	String 	ecolor="";
	String 	esize="";
	String 	epics="";
	String 	ebars="";
	String batch="";
	String supply="";
	String eps="";
	String eps1="";
	String eps2="";
	String eps3="";
	String eps4="";
    

	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); 
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mkqr);
		
		// Only the text before the first comma of the "MkqrList" extra is used as the goods
		// number, e.g. "A123,5" gives "A123".
		batch=getIntent().getExtras().getString("MkqrList").split(",")[0];
		
		picX=Utilis.toInt(inis[4]);
		picY=Utilis.toInt(inis[5]);
		// With the values above, picX=350, picY=450, qrlocX=-75, qrlocY=-75+80=5 and pz=40.
		qrlocY=qrlocX=Utilis.toInt(inis[6]);
		qrlocY+=80;
		pz=Utilis.toInt(inis[7]);	
		
		title=Utilis.getIni(this, "USER", "COMPANY", 9);
		// Index 2 is drawn below, so the company setting needs at least three "!&!"-separated
		// parts. With fewer, the index throws, the catch calls finish(), and drawing stops.
		titles=title.split("!&!");

		tv1=(TextView)findViewById(R.id.tv113);		
		mBt1 =(Button)findViewById(R.id.button113);
		mImage =(ImageView)findViewById(R.id.imageView105);
		
		mGallery01 = (Gallery)findViewById(R.id.myGallery1);
		
		try { 
			// Drops the trailing separator to get the folder path. An existing folder has each
			// plain file deleted by name before new downloads arrive; subfolders are not walked.
			String WEBPATH=SAVE_FOLDER.substring(0, SAVE_FOLDER.length()-1);
		    File myDataPath = new File(WEBPATH);
		    if(!myDataPath.exists()) {
		        myDataPath.mkdirs();
		    }else{
		    	 File vv = new File(WEBPATH);
		    	 File[] file= vv.listFiles();
		            for (int i = 0; file != null && i < file.length; i++) {
		            	Utilis.DeleteFile(SAVE_FOLDER+file[i].getName());
		                Log.d("Files", "FileName:" + file[i].getName());
		            }
		    }

			SQLiteDatabase db= Utilis.getDB(this);
			String SQL="select _ID,NAME from qc_country order by _ID";	    		
			country=new String();
    		Cursor cs = db.rawQuery(SQL, null);
		    if(cs.getCount()>0){
			    // The array is indexed by _ID, not by row number, so only IDs below twice the row
			    // count fit. Slots without a name stay "".
			    country_array = new String[cs.getCount()*2];
			    for (int x=0;x< cs.getCount()*2;x++){
				    country_array[x]="";
			    }
			    while (cs.moveToNext()) {
				    country_array[cs.getInt(0)]=cs.getString(1);    		   
			    }		    	
		    }
		    // Takes only the newest row (highest MID) for the goods number. Columns are read by
		    // position, so the order of this select list matters below.
		    String SQL1="select GOODSNO,GOODSNAME,COUNTRY,P3,P5,COLORNO,COLOR,SIZE,PS,UNIT2,SEASON,PIC from qdetail where GOODSNO=? order by MID desc LIMIT 1";
		    Cursor cs1 = db.rawQuery(SQL1, new String[]{batch});		    	
			if(cs1.getCount()>0){
				cs1.moveToFirst();
				eno="貨號:"+cs1.getString(0);
				ename="品名:"+cs1.getString(1);  
				eprice3="批價:"+cs1.getString(3); 
				eprice5="零售:"+cs1.getString(4); 
				// COUNTRY is used as an index into country_array, and SEASON (index 10) as an
				// index into season_array.
				country="產地:"+country_array[ cs1.getInt(2)];  
				season=cs1.getString(9)+" "+season_array[cs1.getInt(10)];
				supply=cs1.getString(5);
				ecolor=cs1.getString(6);
				esize="尺寸:"+cs1.getString(7);
				// A color text longer than 17 characters keeps 18 characters on its line, and the
				// rest moves in front of the size text. For example, 25 characters leave 18 for
				// ecolor and put 7 before "尺寸:".
				if (ecolor.length()>17) {  					
					esize=ecolor.substring(18)+"  "+esize;
					ecolor=ecolor.substring(0,18);
				}
				eps="規格:"+cs1.getString(8);
            	// The spec text, including its 3-character prefix, is cut into 30-character lines,
            	// up to five. For example, a length of 75 gives eps=0–30, eps1=30–60 and
            	// eps2=60–75. Beyond 120, the fifth line takes all the rest.
            	if (eps.length()>120) {
            		eps1=eps.substring(30,60);
            		eps2=eps.substring(60,90);
            		eps3=eps.substring(90,120);
            		eps4=eps.substring(120);
            		eps=eps.substring(0,30);
            	}else if (eps.length()>90) {
            		eps1=eps.substring(30,60);
            		eps2=eps.substring(60,90);
            		eps3=eps.substring(90);
            		eps=eps.substring(0,30);
				}else if (eps.length()>60) {
            		eps1=eps.substring(30,60);
            		eps2=eps.substring(60);
            		eps=eps.substring(0,30);
				}else if (eps.length()>30) {
            		eps1=eps.substring(30);
            		eps=eps.substring(0,30);
				}
		    	epics=cs1.getString(11);   
			}else{
				// finish() does not stop this method, so the drawing below still runs with the
				// empty fields; an empty epics then falls back to the placeholder.
				finish();
			}
			cs1.close();
			db.close();
			Paint mPaintT1 = new Paint();
			Paint mPaintT2 = new Paint();
			Paint mPaintT3 = new Paint();
			Paint mPaintT5 = new Paint();			
			
			mPaintT1.setStyle(Paint.Style.FILL);
			mPaintT1.setColor(0xffffffff);
			mPaintT1.setStrokeWidth(1);
			mPaintT1.setTextSize(32);
			
			mPaintT2.setStyle(Paint.Style.FILL);
			mPaintT2.setColor(0xffa0a0a0);
			mPaintT2.setStrokeWidth(1);
			mPaintT2.setTextSize(18);
			
			mPaintT3.setStyle(Paint.Style.FILL);
			mPaintT3.setColor(0xff000000);
			mPaintT3.setStrokeWidth(3);
			mPaintT3.setAntiAlias(true);
			
			mPaintT5.setStyle(Paint.Style.FILL);
			mPaintT5.setColor(0xff000000);
			mPaintT5.setStrokeWidth(1);
			mPaintT5.setTextSize(30);
		
			
            vBitmapCanvas.drawColor(getResources().getColor(R.drawable.white));
            // Each black bar is a 50-pixel-tall rectangle (y 20–70) capped by radius-25 circles
            // centred at y=45, giving rounded ends. The thin bar from 350 to 1200 covers only the
            // lower half.
            vBitmapCanvas.drawRect(100, 20, 350, 70, mPaintT3);
            vBitmapCanvas.drawRect(350, 45, 1200, 70, mPaintT3);      
            vBitmapCanvas.drawCircle(100, 45, 25, mPaintT3);
            vBitmapCanvas.drawCircle(350, 45, 25, mPaintT3);  
            
            vBitmapCanvas.drawRect(950, 20, 1200, 70, mPaintT3);            
            vBitmapCanvas.drawCircle(950, 45, 25, mPaintT3);
            vBitmapCanvas.drawCircle(1200, 45, 25, mPaintT3);
 
            vBitmapCanvas.drawText(titles[0], 110, 60, mPaintT1);
    		vBitmapCanvas.drawText(eno,460, 40, mPaintT5);
    		vBitmapCanvas.drawText(season, 1000, 60, mPaintT1);     		
    		vBitmapCanvas.drawText(titles[2],670, 63, mPaintT2);
    		
    		Paint mPaint00 = new Paint();
    		Paint mPaint01 = new Paint();
    		Paint mPaint02 = new Paint();
    		Paint mPaint03 = new Paint();
    		
    		mPaint00.setStyle(Paint.Style.FILL);
    		mPaint00.setColor(0xff175060);
    		mPaint00.setStrokeWidth(1);
    		// Text sizes derive from pz=40: 42, 40, 35 and 44.
    		mPaint00.setTextSize(pz+2);
    		
    		mPaint01.setStyle(Paint.Style.FILL);
    		mPaint01.setColor(getResources().getColor(R.drawable.black));
    		mPaint01.setStrokeWidth(1);
    		mPaint01.setTextSize(pz);
    		
    		mPaint02.setStyle(Paint.Style.FILL);
    		mPaint02.setColor(getResources().getColor(R.drawable.black));
    		mPaint02.setStrokeWidth(1);
    		mPaint02.setTextSize(pz-5); 
    		
    		mPaint03.setStyle(Paint.Style.FILL);
    		mPaint03.setColor(0xffcc0000);
    		mPaint03.setStrokeWidth(1);
    		mPaint03.setTextSize(pz+4); 
    
   		  File file = new File(epics);
   		  // A missing or empty photo path falls back to the bundled placeholder image.
   		  if(!file.exists()||epics.length()<=0){
   			 epics=Environment.getExternalStorageDirectory().getAbsolutePath()+  "/zenlelio/para/img_additem.png";        			  
   		  } 
   		  
                bm = Utilis.getLimitBitmap(epics, 210, 280);

                int swidth=bm.getWidth();
                int shgh=bm.getHeight();
        		// The photo is stretched to exactly picX by picY (350x450) whatever its loaded
        		// size. For example, a 210x280 bitmap scales by 1.667 and 1.607. Drawn at
        		// (60,120), it ends at x=410, left of the text column at 460.
        		float SWx=(float) picX / (float)swidth;
        		float SHx=(float) picY / (float) shgh;
        		Matrix scaleMatrix = new Matrix();
        		scaleMatrix.postScale(SWx, SHx);
        		rsizeBM=Bitmap.createBitmap(bm,0,0,swidth,shgh,scaleMatrix,true);  
			     // The source is recycled only after createBitmap has produced the scaled copy
			     // that gets drawn.
			     if (bm != null) {
		        	   bm.recycle();
				  }
        		vBitmapCanvas.drawBitmap(rsizeBM,60, 120, null); 
    	
     	
        		vBitmapCanvas.drawText(ename,460, 130, mPaint01);
        		vBitmapCanvas.drawText(eprice3,460, 185, mPaint01);
        		vBitmapCanvas.drawText(eprice5,800, 185, mPaint01);
        	
        		vBitmapCanvas.drawText("顏色:"+supply,460, 235, mPaint02);
        		vBitmapCanvas.drawText(ecolor,460, 290, mPaint03);
        		vBitmapCanvas.drawText(esize,460, 345, mPaint03);
        		vBitmapCanvas.drawText(eps,460, 400, mPaint02);
        		vBitmapCanvas.drawText(eps1,460, 450, mPaint02);
        		vBitmapCanvas.drawText(eps2,460, 500, mPaint02);
        		vBitmapCanvas.drawText(eps3,460, 550, mPaint02);
        		vBitmapCanvas.drawText(eps4,460, 600, mPaint02);
		
        		// Runs last, after all local drawing, so the server pictures are added to an
        		// already complete card.
        		getInternet(batch);
        		
		} catch(Exception e) { 	   	    
    		finish();
	    }			
		
		mBt1.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View arg0) { 
				// zipList is set only after the server reply is handled. Before that, or when
				// offline, the share button does nothing.
				if(zipList==null) return;
				ArrayList<Uri> imageUris = new ArrayList<Uri>();
	            for(int xyz=0;xyz<zipList.length;xyz++){
	            	// Files are shared as content URIs from the FileProvider with authority
	            	// "<package>.provider", which must be declared for these paths.
	            	Uri U = FileProvider.getUriForFile(MkqrList.this, getApplicationContext().getPackageName() + ".provider",new File(zipList[xyz]));
	                imageUris.add(U);
	            }
	            Intent shareIntent = new Intent();
	           
	            shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
	            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
	            shareIntent.setType("image/*");
	            startActivity(Intent.createChooser(shareIntent, "Share images to.."));

				
			 }
		});
		

		mGallery01.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long ids) {
		           			  
			  // Loads the tapped saved card (bounded to 500x500), adds a reflection, and fades and
			  // slides it in over one second.
			  Bitmap bm = Utilis.getLimitBitmap(zipList[position], 500, 500);
			  GVlocate=position;
			  if(bm!=null){
				   Bitmap overlayBitmap; 
				   overlayBitmap = createReflectionBitmap(bm);
				   mImage.setImageBitmap(overlayBitmap);
			       AnimationSet animation = new AnimationSet(true);
			       Animation animation1 = new AlphaAnimation(0.0f, 1.0f);
			       animation.addAnimation(animation1);
			       Animation animation2 = new TranslateAnimation(30.0f, 0.0f, 10.0f, 0.0f);
			       animation.addAnimation(animation2);
			       animation.setDuration(1000);
		           mImage.startAnimation(animation);
			  }
			 
        }});
		
	
		mImage.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) { 
				 Intent send = new Intent(Intent.ACTION_SEND);    
	                send.setType("image/jpeg");   
	        		if(zipList==null) return;
	        		// Shares the card chosen in the gallery, or the first card if none was tapped.
	        		// The same string passed as an extra is also used as the chooser title.
	        		Uri U = FileProvider.getUriForFile(MkqrList.this, getApplicationContext().getPackageName() + ".provider",new File(zipList[GVlocate]));	                
	                String uriText="https://www.google.com/cloudprint/addpublicprinter.html?printerid=YOUR_PRINTER_ID&key=YOUR_PRINTER_KEY";
	                send.putExtra(Intent.ACTION_SENDTO, uriText);   
	                send.putExtra(Intent.EXTRA_STREAM, U);                
	                startActivity(Intent.createChooser(send, uriText));
			 }
		});
		
	}

	 private void getInternet(String mGoods){
		 // Offline, or with the import setting 0, nothing is sent. The handler then never runs, so
		 // no PNG or zip is made and zipList stays null.
		 if (Utilis.haveInternet(this)&&of_line != 0 ) {
			 StringBuffer bfstr = new StringBuffer();
			 StringBuffer bfstrF = new StringBuffer();
			 // Values and field names are built as two parallel ';'-joined lists, so a value
			 // containing ';' would shift every later pairing. split drops trailing empty strings,
			 // so an empty last value leaves fields shorter than fieldFs. The loop is bounded by
			 // fields, so that name is not sent.
			 bfstr.append(Utilis.getIni(this,"SYS" , "IMPORT", 2)).append(";");
			 bfstrF.append("UID").append(";");
			
				bfstr.append(mGoods).append(";");
				bfstrF.append("GOODSNO").append(";");	
				
			 bfstr.append(Utilis.getIni(this,"SYS" , "DEPT", 6)).append(";");
			 bfstrF.append("PARTNO").append(";");			
			 bfstr.append(Utilis.getIni(this,"SYS" , "DEPT", 7));
			 bfstrF.append("PARTNA");	
			
			 final String[] fields = bfstr.toString().split(";");
			 final String[] fieldFs = bfstrF.toString().split(";");
			 // The indeterminate dialog is dismissed in the thread's finally block, whether or not
			 // the request succeeds.
			 myDialog= ProgressDialog.show(this, "資料處理中.....", "請稍候.............", true);
			 
			 new Thread() {
				public void run() {
					try {
						uriAPI = "http://"+Utilis.getIni(MkqrList.this,"SYS" , "IMPORT", 1)
								+File.separator+Utilis.getIni(MkqrList.this, "SYS", "IMPORT", 2)
								+File.separator+"getweb_prod.php";
						
						HttpPost httpRequest = new HttpPost(uriAPI); 
						
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						for(int x=0;x<fields.length;x++){
						  params.add(new BasicNameValuePair(fieldFs[x], fields[x]));
						} 
						 try { 
							 	httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
							 	HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
								// Only a 200 reply posts REFRESH_DATA with the body. Any other
								// status or exception ends the thread without a message.
								if (httpResponse.getStatusLine().getStatusCode() == 200) {
									Log.i("DOWNLOAD_2", "呼叫執行緒PHP___到此一遊"+uriAPI);
									String strResult = EntityUtils.toString(httpResponse.getEntity());
									Message msg = mHandlerWP.obtainMessage(REFRESH_DATA, strResult);
									msg.sendToTarget();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}					
			       } catch (Exception e) {
					    e.printStackTrace();
			     }finally {
						myDialog.dismiss();					
					}
				};
			}.start();  
			
		  
		 }

	 }
	 Handler mHandlerWP = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String Hresult = null;

				switch (msg.what) {
				case REFRESH_DATA:
					// A non-string payload leaves Hresult null. The card is still saved and zipped
					// below, but without server pictures.
					if (msg.obj instanceof String) {					

						Hresult = (String) msg.obj;		
					}
					Apicstr=new String[maxRec];
					StyleSrc = new int[maxRec];
					
					for(int g=0;g<maxRec;g++) {
						StyleSrc[g]=0;
					}
					
					for(int g=0;g<maxRec;g++) {
						 Apicstr[g]="";
					}
				 				 				 
					if(Hresult!=null){   
						Log.i("DOWNLOAD_WP", Hresult);
						 // The reply must contain the marker starting at index 3 or later, and
						 // split into at least three parts. For example,
						 // "ok:prod_okok42prod_okok<img src=…>" gives prod_id "42" and the detail
						 // HTML.
						 if(Hresult.indexOf("prod_okok")>2 && Hresult.split("prod_okok").length>2) {
								String[] Lines = Hresult.split("prod_okok");
								prod_id=Lines[1];
								prod_detail=Lines[2];
								String WEBPATH=SAVE_FOLDER.substring(0, SAVE_FOLDER.length()-1);
							    File myDataPath = new File(WEBPATH);
							    if(!myDataPath.exists()) {
							        myDataPath.mkdirs();
							    }
								// Each piece after the first "src=" starts with one picture's
								// attribute. Only pieces 1 to 4 are used, matching LocaXY slots 1
								// to 4.
								String[] prod_pic=prod_detail.split("src=");						 
								if(prod_pic.length>0){
									 for(int g=1;g<prod_pic.length;g++){
										 if(g>4)	break; 
										  // Cuts out the path between the quotes. For
										  // `"../uploadFile/images/a.jpg" style…`, index 1 skips
										  // the opening quote, and indexOf("style")-2 stops before
										  // the closing quote and space. The result is
										  // ../uploadFile/images/a.jpg.
										  prod_pic[g]=prod_pic[g].substring(1,prod_pic[g].indexOf("style")-2);
										  // The local target replaces the relative folder with
										  // WEBPATH, while the server path replaces "../" with
										  // "web/". For example, web/uploadFile/images/a.jpg is
										  // fetched into WEBPATH/a.jpg.
										  String AutoFile=prod_pic[g].replace("../uploadFile/images", WEBPATH);
										  String ServerT=prod_pic[g].replace("../","web/");
										  File localFile =new File(AutoFile);
										  // Skips any picture whose canonical local path does not
										  // resolve below WEBPATH, so nothing is written outside
										  // that folder.
										  if(!isWithinFolder(WEBPATH, localFile)) continue;
										  String serverFile=ServerT;
										  Apicstr[g-1]=AutoFile;	
										  // Captured per picture, so each download callback draws
										  // into its own slot regardless of completion order.
										  int[] xy=LocaXY[g];
										  // The picture is drawn when its download is done.
										  DBCloud.ftpDownloadAndSaveFile(MkqrList.this, Utilis.getIni(MkqrList.this,"SYS","IMPORT",1), 21, 
												  Utilis.getIni(MkqrList.this,"SYS","IMPORT",4),Utilis.getIni(MkqrList.this,"SYS","IMPORT",5), serverFile,
												  localFile, success -> {
								            String PicFile=AutoFile;
									        File file = new File(PicFile);
			        						// If the download failed, the placeholder picture is
			        						// drawn in its slot.
			        						if(!file.exists() || PicFile.length() <=0 ){
			        							PicFile=Environment.getExternalStorageDirectory().getAbsolutePath() + "/zenlelio/para/img_additem.png";
		        							  }				 		      											
					
									        bm = Utilis.getLimitBitmap(PicFile, 210, 280);
									        int swidth=bm.getWidth();
											int shgh=bm.getHeight();										
											// Server pictures are stretched to a fixed 480x600,
											// unlike the main photo's 350x450.
											float SWx=(float) 480 / (float)swidth;
											float SHx=(float) 600 / (float) shgh;
											
											Matrix scaleMatrix = new Matrix();
											scaleMatrix.postScale(SWx, SHx);
											rsizeBM=Bitmap.createBitmap(bm,0,0,swidth,shgh,scaleMatrix,true);  
											 if (bm != null) {
									        	   bm.recycle();
											  }
             						  
					    						vBitmapCanvas.drawBitmap(rsizeBM,xy[0], xy[1], null);
												  });
									}								
								}							
						 }
						
						// Runs even without the marker, so a card with only the locally drawn
						// parts is still saved and zipped. The downloads above run one by one on
						// AsyncTask's serial executor, so this is posted behind the drawing of
						// their pictures.
						AsyncTask.SERIAL_EXECUTOR.execute(() -> mHandlerWP.post(() -> {
						saved();
						// Drops the trailing comma before splitting. After one save, this is a
						// one-element array holding the _6X_100 path.
						zipList=albun_array.toString().substring(0,albun_array.toString().length()-1).split(",");
						toZipF(MkqrList.this,zipList,Environment.getExternalStorageDirectory().getAbsolutePath()
		        				  +Utilis.getIni(MkqrList.this,"SYS","YEAR",8)+File.separator+"zenlelio_albun_"+batch+".zip"); 
						mGallery01.setAdapter(new ImageAdapter(MkqrList.this,ChkPic()));
					    // Previews the first saved card the same way a gallery tap does.
					    Bitmap bm = Utilis.getLimitBitmap(zipList[0], 500, 500);  
						if(bm!=null){
										 Bitmap overlayBitmap; 
										 overlayBitmap = createReflectionBitmap(bm);
										 mImage.setImageBitmap(overlayBitmap);
										 AnimationSet animation = new AnimationSet(true);
										 Animation animation1 = new AlphaAnimation(0.0f, 1.0f);
										 animation.addAnimation(animation1);
										 Animation animation2 = new TranslateAnimation(30.0f, 0.0f, 10.0f, 0.0f);
										 animation.addAnimation(animation2);
										 animation.setDuration(1000);
						                 mImage.startAnimation(animation);
						}
						}));
					}

					break;
				}	 				
			}
		};	
		
	 public void saved(){		 	 
  
		 ByteArrayOutputStream stream = new ByteArrayOutputStream();
		 // Cards go to a folder under external storage named by the YEAR setting 6; toZipF relies
		 // on this same setting to name its entries.
		 String filepath=Environment.getExternalStorageDirectory().getAbsolutePath()+Utilis.getIni(this,"SYS","YEAR",6);
		 File myAlbunPath = new File(filepath);
		 if(!myAlbunPath.exists()){
			 myAlbunPath.mkdirs();
		 }
		 // The name carries counts+100, so the first card is <batch>_6X_100.png. The path is
		 // recorded and counts advanced before the write, so a failed open still leaves the entry
		 // in the list.
		 final String	edpic=filepath +File.separator+batch +"_6X_"+(counts+100)+".png";
		 albun_array.append(edpic+",");			
		 counts++;
		 int swidth=vBitmap.getWidth();
	     int shgh=vBitmap.getHeight();
	     Matrix scaleMatrix = new Matrix();
	     scaleMatrix.postScale(1.0f, 1.0f);
	     // An identity scale, so rsizebar is a full-size copy of the canvas bitmap. The PNG is
	     // written from this copy.
	     rsizebar = Bitmap.createBitmap(vBitmap, 0, 0, swidth, shgh, scaleMatrix, true);
		 rsizebar.compress(Bitmap.CompressFormat.PNG,100,stream);
		 FileOutputStream fos=null;	       

		 try{
			 fos = new FileOutputStream(edpic);
		 } catch(FileNotFoundException e){
			 e.printStackTrace();
			 return;
		 }
		 try{
			 rsizebar.compress(Bitmap.CompressFormat.PNG, 100, fos);
			 fos.close();
		 }catch(IOException e){
			 e.printStackTrace();
			 Toast.makeText(MkqrList.this, edpic+"存檔失敗!!", Toast.LENGTH_LONG).show();			        	
			 
		 }
	    
	}
	
	    public static void toZipF(Context context,String[] files, String destZip)   {
		    final int BUFFER = 2048;
    		BufferedInputStream origin = null;
  	
    		try {
	    		FileOutputStream dest = new FileOutputStream(destZip);
	    		ZipOutputStream out =new ZipOutputStream(new BufferedOutputStream( dest));  
		    	byte data[] = new byte[BUFFER];		    
	    
			 for(int i = 0; i < files.length; i++) {
					Log.v("Compress", "Adding: " + files[i]);
					FileInputStream fi =new FileInputStream(files[i]);  
					origin = new BufferedInputStream(fi, BUFFER);							
					// Each entry is named by the part of the path after the YEAR-6 folder and its
					// separator. For example, <ext><folder>/A123_6X_100.png is stored as
					// A123_6X_100.png.
					ZipEntry entry =new ZipEntry(files[i].substring(files[i].indexOf(Utilis.getIni(context,"SYS","YEAR",6))
								+Utilis.getIni(context,"SYS","YEAR",6).length()+1));
					out.putNextEntry(entry);

					int count;
					while ((count = origin.read(data, 0, BUFFER)) != -1) {
						out.write(data, 0, count);
					}
					// Entries are copied in 2048-byte chunks. Any exception is only logged, which
					// can leave a partly written archive.
					origin.close();
	            }

		        out.close();
    	  } catch(Exception e) {
    		        e.printStackTrace();
    	  }
    	} 
		
	    private  List<String> ChkPic() {			
          List<String> it = new ArrayList<String>();
        
          // Walks the first counts entries of zipList, which saved() keeps equal to the number of
          // recorded paths. Names without an image extension are replaced by the placeholder;
          // saved() always builds .png names.
          for(int i=0;i<counts;i++){          	
                        if (getImageFile(zipList[i])) {
							it.add(zipList[i]);                      	                        	
                        }else{                        	
                        	it.add(Environment.getExternalStorageDirectory().getAbsolutePath() + "/zenlelio/para/img_additem.png");                        	
			               }
	      }    
          
			return it;
			
     }

	private static boolean isWithinFolder(String base, File target) {
		try {
			String basePath = new File(base).getCanonicalPath();
			String targetPath = target.getCanonicalPath();
			// Compares canonical paths with a trailing separator. "../" segments and links are
			// resolved first, and a sibling such as "images2" does not match "images". Any I/O
			// error counts as outside.
			return targetPath.startsWith(basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	// Checks whether the file has an image extension: jpg, gif, png, jpeg, bmp
    private boolean getImageFile(String fName) {
	    // Takes the text after the last dot, lower-cased. A name without a dot yields the whole
	    // name, which then fails unless it is exactly one of the extensions.
	    boolean re;
	    // 取得副檔名
	    String end = fName.substring(fName.lastIndexOf(".") + 1,fName.length()).toLowerCase();

	    if (end.equals("jpg") || end.equals("gif") || end.equals("png") ||
	            end.equals("jpeg") || end.equals("bmp")) {
		    re = true;
	    } else {
		    re = false;
	    }

	    return re;
    }

	/**
	 * create the Reflection Bitmap automatically
	 * @param src The Soucre Bitmap.
	 * @return the source bitmap with a fading reflection below it
	 */
	public static Bitmap createReflectionBitmap(Bitmap src) {
		int margin = 4;
		int width = src.getWidth();
		int height = src.getHeight();

		Matrix matrix = new Matrix();
		// Flips vertically and stretches by 1.2, so the reflection is made from the bottom half of
		// the source.
		matrix.preScale(1, -1.2f);

		Bitmap reflection = Bitmap.createBitmap(src, 0, height / 2, width, height / 2, matrix, true);
		// For a 500x400 source, the reflection is 240 pixels tall, the result is 480 tall, and the
		// reflection starts at y=404. Only its top 76 rows fit; the rest is clipped.
		Bitmap result = Bitmap.createBitmap(width, height / 5 + height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);

		canvas.drawBitmap(src, 0, 0, null);
		canvas.drawBitmap(reflection, 0, height + margin, null);

		Paint paint = new Paint();
	
		// Alpha falls from 0x80 at the source's bottom edge to 0 at result height plus margin.
		// With DST_IN, the reflection keeps only that fraction of its own alpha, so it fades
		// toward the bottom.
		LinearGradient shader = new LinearGradient(0, height, 0, result.getHeight() + margin, 0x80ffffff, 0x00ffffff, Shader.TileMode.CLAMP);
		paint.setShader(shader);
		// keep only the destination pixels, masked by the gradient's alpha
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		// fade out the reflection area
		canvas.drawRect(0,height, width, result.getHeight(), paint);

		return result;
	}
	
	  public class ImageAdapter extends BaseAdapter { 

	        private List<String> lis; 
	    	int mGalleryItemBackground; 

	        public ImageAdapter(Context c,List<String> li){ 
	            mContext = c; 
			   lis=li;
	           
	            // Reads the first attribute of the Gallery styleable as the item background
	            // resource, defaulting to 0, and recycles the array at once.
	            TypedArray a = obtainStyledAttributes(R.styleable.Gallery);
	            mGalleryItemBackground = a.getResourceId(0, 0);
	    		a.recycle();
	        } 
	    
	        public int getCount() { 
	        	return lis.size();
	        } 
	    
	        /**
	         * Returns the position itself rather than the path; callers read zipList by index
	         * instead.
	         */
	        public Object getItem(int position) { 
	            return position; 
	        } 
	    
	        public long getItemId(int position) { 
	            return position; 
	        } 
	    
	        /**
	         * A new ImageView is built for every call, without reusing convertView. Each thumbnail
	         * is loaded bounded to 80x80 and stretched into a 150x100 cell.
	         */
	        public View getView(int position, View convertView, ViewGroup parent) { 
	            ImageView i = new ImageView(mContext); 
	           
	            Bitmap bm = Utilis.getLimitBitmap(lis.get(position).toString(), 80, 80); 
	           
                i.setImageBitmap(bm);
	            
	            i.setScaleType(ImageView.ScaleType.FIT_XY);
	            i.setLayoutParams(new Gallery.LayoutParams(150, 100));
	            i.setBackgroundResource(mGalleryItemBackground);
	            
	            return i;
	        } 
	    
	        private Context mContext; 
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
