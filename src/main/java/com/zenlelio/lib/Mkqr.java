/*
 * Turns a saved list of item records into printable PNG sheets and lets the user browse and share
 * them. onCreate splits a comma-separated intent extra into mode and date fields and sets the grid
 * geometry. It then reads the item list through an allowlisted ObjectInputStream and, for each
 * item or each chunk of its colour list, has AndroidQREncode choose a barcode and drawQRCode paint
 * one grid cell onto the shared page bitmap. saved() writes a page to PNG when it fills, when the
 * supplier changes in mode 4, or after the last item, and collects each path into zipList for the
 * gallery and the share buttons.
 */
package com.zenlelio.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.google.zxing.BarcodeFormat;
import com.fenrero.main.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Mkqr extends Activity {
	TextView tv1;
	Button mBt1;
	private ImageView mImage;
	private Gallery mGallery01;
	public String bacoText="This is a Acme 示範";
	/**
	 * Single page reused for every sheet: cells are drawn into it, saved() copies it out to a PNG,
	 * and a new Canvas over the same bitmap is cleared white before the next page starts.
	 */
	public Bitmap vBitmap=Bitmap.createBitmap(1880, 1280, Bitmap.Config.RGB_565);	
	public Canvas vBitmapCanvas=new Canvas(vBitmap);	
	public  Bitmap bm=null;	
	private List<HashMap<String,Object>> albun_list=null;  

	/**
	 * Holds every saved page path followed by a comma; saved() appends to it and the end of
	 * onCreate strips the final comma and splits it into zipList.
	 */
	StringBuffer albun_array = new StringBuffer();
	Calendar cld = Calendar.getInstance();
	
	String mMode=null; 	//single 
	String xMode=null;  //bacode mode
	/**
	 * Gallery position last tapped; the image click handler shares zipList at this index, and it
	 * starts at 0 so the first page is shared before any tap.
	 */
	int GVlocate=0;
	String ini=null;
	/**
	 * Layout values for modes 1 and 4, by position: eno line y, line spacing, column width, row
	 * height, picture width, picture height, qrlocX, base text size, cells per page.
	 */
	String inis[]={"460", "25", "350", "600", "292", "430", "-75", "25","10"};
	String title=null;
	String titles[];
    Bitmap rsizeBM;
    Bitmap rsizebar;
    String mStartDay="";
    String mEndDay="";    
    /**
     * Number of pages saved so far; it makes each file name unique and bounds the loop in ChkPic.
     */
    int counts;
    int locX=60;
	int locY=60;
	int qrX=0;
	int qrY=0;
	/**
	 * max is the index of the next cell on the current page, mmax the cells per page, momo the
	 * rows per column; cell column is max/momo and row is max%momo.
	 */
	int max=0;
	int mmax=0;
	int momo=0;
	/**
	 * Vertical offsets of each text line inside a cell, measured from the cell top; computed once
	 * in onCreate from enoLineY and lineSpacing.
	 */
	int enoLineY=0;	
	int lineSpacing=0;	
	int enameLineY=0;	
	int epriceLineY=0;	
	int supplyLineY=0;	
	int esizeLineY=0;	
	int ecolorLineY=0;	
	int picX=0;
	int picY=0;
	int qrlocX=0;
	int qrlocY=0;
	int baseTextSize=0;
    String oedpic=null;
    String eno=null;
    String ename=null;
    String eprice=null;
    String ecolor=null;
    String esize=null;
    String epics=null;    
    String ebars=null;    
    String batch=null;
    String supply=null,supplyO=null;    
    /**
     * Paths of the saved pages, in save order; set to an empty array if loading fails, so the
     * click handlers see zero files.
     */
    private String zipList[];  
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//加入隱藏Title Bar
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); 			
		setContentView(R.layout.mkqr);
		Intent intent01 =this.getIntent();
		// The extra is split on commas: index 0 is the album file, 1 the batch, 2 mMode, 4 and 5
		// the date range, and 6 xMode.
		String strBuff01 = intent01.getExtras().getString("Mkqrs");
		String[] strAr01=strBuff01.split(",");
		String myAlbunPath=strAr01[0];//Album path
		this.batch=strAr01[1];//batch sno
		this.mMode=strAr01[2]; 	//single 
		this.xMode=strAr01[6];
	    // With the inis values this gives 10 cells per page in 2 rows, so 5 columns of width 350;
	    // column 4 starts at x 4*350+60=1460 and its 292-wide picture ends near 1752, inside the
	    // 1880 page.
	    if(mMode.equalsIgnoreCase("1") || mMode.equalsIgnoreCase("4")) {	    
			this.locY=40;
			this.qrX=Utilis.toInt(inis[2])+0;
			this.qrY=Utilis.toInt(inis[3])+0;
			this.max=0;
			this.mmax=Utilis.toInt(inis[8]);
			this.momo=2;
			this.enoLineY=Utilis.toInt(inis[0])+2;
			this.lineSpacing=Utilis.toInt(inis[1]);
			this.picX=Utilis.toInt(inis[4])-0;
			this.picY=Utilis.toInt(inis[5]);
			this.qrlocX=Utilis.toInt(inis[6]);
			this.qrlocY=this.qrlocX+80;
			this.baseTextSize=Utilis.toInt(inis[7]);
	    }else{
			// Other modes use 18 cells in 3 rows, so 6 columns of width 292; column 5 starts at x
			// 5*292+60=1520.
			this.qrX=292;
			this.qrY=400;
			this.max=0;
			this.mmax=18;
			this.momo=3;
			this.enoLineY=287;
			this.lineSpacing=23;
			this.picX=230;
			this.picY=260;
			this.qrlocX=-75;
			this.qrlocY=this.qrlocX+80;//5
			this.baseTextSize=24;		    	
	    }
		if(strAr01.length>3) { this.mStartDay=strAr01[4];this.mEndDay=strAr01[5]; }
	    // Mode 3 adds extra gaps between lines. With the fixed layout (enoLineY 287, spacing 23)
	    // this gives ename 315, eprice 343, supply 366, esize 373 and ecolor 403.
	    if(mMode.equalsIgnoreCase("3")) {
			this.enameLineY=this.enoLineY+this.lineSpacing+5;	
			this.epriceLineY=this.enameLineY+this.lineSpacing+5;
			this.supplyLineY=this.epriceLineY+this.lineSpacing;
			this.esizeLineY=this.epriceLineY+this.lineSpacing+7;	
			this.ecolorLineY=this.esizeLineY+this.lineSpacing+7;	
	    }else{
			// Otherwise lines are evenly spaced; in mode 1 that is eno 462, ename 487, eprice 512,
			// supply 537, esize 562 and ecolor 587.
			this.enameLineY=this.enoLineY+this.lineSpacing;	
			this.epriceLineY=this.enameLineY+this.lineSpacing;
			this.supplyLineY=this.epriceLineY+this.lineSpacing;
			this.esizeLineY=this.supplyLineY+this.lineSpacing;	
			this.ecolorLineY=this.esizeLineY+this.lineSpacing;	
	    }
		// The header later reads titles[0] to titles[4] as name, mail, address, telephone and fax,
		// so the stored value must split on "!&!" into at least five parts.
		this.title=Utilis.getIni(this,"USER","COMPANY",9);							//聯絡資訊		
		this.titles = title.split("!&!");
		tv1=(TextView)findViewById(R.id.tv113);
		mBt1=(Button)findViewById(R.id.button113);
		mImage=(ImageView) findViewById(R.id.imageView105);               		//設定ImageView提供顯示圖片
		mGallery01=(Gallery) findViewById(R.id.myGallery1);//加入Gallery1		
		//取原始Pqrs檔已編排資料
		try {
			FileInputStream istream = new FileInputStream(myAlbunPath);
			// resolveClass runs for each class descriptor in the stream, so rejecting names
			// outside isAlbumClass stops the read before any other class is loaded.
			ObjectInputStream br=new ObjectInputStream(istream) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					if(!isAlbumClass(desc.getName())) {
						throw new InvalidClassException(desc.getName(), "unexpected class in album data");
					}
					return super.resolveClass(desc);
				}
			};
			albun_list=(List<HashMap<String,Object>>) br.readObject();
			br.close();
			istream.close();
			String[] keys = {"eno","ename", "eprice","ecolor","esize","ebars","epics","supply"};
			this.max=0;
			Paint mPaintT1 = new Paint();
			Paint mPaintT2 = new Paint();
			Paint mPaintT3 = new Paint();
			Paint mPaintT5 = new Paint();
			mPaintT1.setStyle(Paint.Style.FILL);
			mPaintT1.setColor(Color.WHITE);
			mPaintT1.setStrokeWidth(1);
			mPaintT1.setTextSize(32);	
			mPaintT2.setStyle(Paint.Style.FILL);
			mPaintT2.setColor(0xFFA0A0A0);
			mPaintT2.setStrokeWidth(1);
			mPaintT2.setTextSize(18);
			mPaintT3.setStyle(Paint.Style.FILL);
			mPaintT3.setColor(Color.BLACK);
			mPaintT3.setStrokeWidth(3);
			mPaintT3.setAntiAlias(true);
			mPaintT5.setStyle(Paint.Style.FILL);
			mPaintT5.setColor(Color.BLACK);
			mPaintT5.setStrokeWidth(1);
			mPaintT5.setTextSize(28);				
			// One pass over the items draws cells in order; max carries across items, so a page
			// can hold cells from several items.
			for (int aa=0;aa<albun_list.size();aa++) {
		        HashMap<String,Object> map= (HashMap<String,Object>) albun_list.get(aa);  
		        this.supply=(String)map.get(keys[7]);
		        if(aa==0) { this.supplyO=this.supply; }
		    	// In mode 4, unless xMode is 8, a supplier different from the previous cell's
		    	// closes the current page early, so each page holds one supplier's items.
		    	if(mMode.equalsIgnoreCase("4") ) {			    	
			    	if(this.max>0 && !this.supply.equalsIgnoreCase(this.supplyO) && !xMode.equalsIgnoreCase("8") )    {
		 	            saved();//Save image to new file
		 	            this.max=0;			 
			    	}
		    	}
			    // A new page gets a white background, a black top band with rounded ends, the
			    // company name, the period text, a right-hand label and a grey contact line.
			    if (this.max==0) {
			    	this.supplyO=this.supply;			    	
					vBitmapCanvas=new Canvas(vBitmap);
					Resources resources=this.getResources();
			    	vBitmapCanvas.drawColor(resources.getColor(R.drawable.white));	
			    	//左右兩端小手把
			    	vBitmapCanvas.drawRect(100,15,500,40+25, mPaintT3);//logo框
			    	vBitmapCanvas.drawRect(400,40, 1800, 40+25, mPaintT3);//print rec
			    	vBitmapCanvas.drawCircle(100,40, 25, mPaintT3);//圓圈
			    	vBitmapCanvas.drawCircle(500,40, 25, mPaintT3);//圓圈
			    	vBitmapCanvas.drawRect(1400,15,1800,40+25, mPaintT3);//info框
			    	vBitmapCanvas.drawCircle(1400,40, 25, mPaintT3);//圓圈
					vBitmapCanvas.drawCircle(1800,40, 25, mPaintT3);//圓圈
					vBitmapCanvas.drawText(this.titles[0],100+10,40+15, mPaintT1);
					// xMode 9 and 10 show the start and end days as the period; other modes show
					// the batch value.
					if(this.xMode.equalsIgnoreCase("9") || this.xMode.equalsIgnoreCase("10") ) {  
						vBitmapCanvas.drawText("統計區間:"+mStartDay+"～"+mEndDay,720,40-5, mPaintT5);	
					}else{									
						vBitmapCanvas.drawText("統計區間:"+this.batch,720,40-5, mPaintT5);	
					}				
					if(this.mMode.equalsIgnoreCase("4") && !this.xMode.equalsIgnoreCase("8") ) {
						vBitmapCanvas.drawText("訂單TO:"+this.supply,1450,40+15, mPaintT1);
					}else{
						vBitmapCanvas.drawText("最新資訊:"+DateUtil.getCurrentDate().substring(0,4),1450,40+15, mPaintT1);					
					}
					vBitmapCanvas.drawText("mailTo:"+this.titles[1]+" 地址:"+this.titles[2]+" TEL:"+this.titles[3]+" FAX:"+this.titles[4],500+20, 40+18, mPaintT2);					
		    	}
		    	// A full-width comma after the first character marks a colour list; such items are
		    	// split into several cells of at most mx colours each, and a comma at index 0 is
		    	// not counted.
		    	if(map.get(keys[3]).toString().indexOf("，")>0) {//色,大小
		    		String ChkCol="",ChkSize=map.get(keys[3]).toString(),aSizl=map.get(keys[4]).toString();
		            int mx;
		            String xSize[]=null,xCol[]=null; 
		            if (!mMode.equalsIgnoreCase("3") ) {
		            	// Outside mode 3 the colour field has the form colours/suffix, so it must
		            	// contain "/"; the suffix is added back to each chunk at the chunk
		            	// boundary.
		            	ChkCol=ChkSize.substring(0,ChkSize.indexOf("/"));
		            	xCol=ChkCol.split("，");
				    	xSize=map.get(keys[4]).toString().split("，");
				    	if(mMode.equalsIgnoreCase("1")) {
						   	mx=4;
				    	}else{
						   	mx=6;			    		
				    	}
		            }else{
		            	xCol=ChkSize.split("，");
		            	xSize=ChkSize.split("，");		
		            	mx=5;
		            }
		            String Colors="";
		            String Sizes="";						    	
					// Example in mode 1 (mx 4) with colours A，B，C，D，E/x: when atc reaches 4,
					// Colors is A，B，C，D and a cell with x appended is drawn; atc 5 is the last
					// colour and draws a second cell with E， plus x.
					for (int atc=1;atc<=xCol.length;atc++) {
			            if (!mMode.equalsIgnoreCase("3")) { 
						    if((atc)%mx==0) {
						    	Colors=Colors+xCol[atc-1];
						    	if(atc<=xSize.length) {
						    		Sizes=Sizes+xSize[atc-1];
						    	}
						    } else { 
						    	Colors=Colors+xCol[atc-1]+"，";
						    	if(atc<=xSize.length) {
						    		Sizes=Sizes+xSize[atc-1]+"，";
						    	}
						    }
			            }else{
			            	// In mode 3 every chunk shows the whole size field, and only the
			            	// colours are split.
			            	Sizes=aSizl;
						    if((atc)%mx==0) {
						    	Colors=Colors+xCol[atc-1];
						    }else{
						    	Colors=Colors+xCol[atc-1]+"，";
						    }	
			            }
						// A cell is emitted at every mx-th colour or at the last colour, then
						// Colors and Sizes are cleared for the next chunk.
						if ((atc>1&&(atc)%mx==0)||atc==xCol.length) {
							if (!mMode.equalsIgnoreCase("3")) {
								Colors=Colors+ChkSize.substring(ChkSize.indexOf("/")+1,ChkSize.length());
							} 
							this.eno=(String)map.get(keys[0]); 
							this.ename=(String)map.get(keys[1]); 
							this.eprice=(String)map.get(keys[2]); 
							this.ecolor=Colors;
							this.esize=Sizes; 
							this.ebars=(String)map.get(keys[5]); 
							this.epics=(String)map.get(keys[6]);
							this.supply=(String)map.get(keys[7]);
							//check pic if OK
							File fp=new File(this.epics);
							// A missing or empty picture path falls back to the placeholder image
							// under external storage, so a bitmap is always requested.
							if(!fp.exists() || epics.length()<=0) {
								epics=Environment.getExternalStorageDirectory().getAbsolutePath()+"/zenlelio/para/img_additem.png";
					    	}	
				    		Bitmap bm= Utilis.getLimitBitmap(this.epics,210,280);
				    		int swidth =bm.getWidth();
				    		int shgh=bm.getHeight();
							// The picture is stretched to picX wide and picY tall, less 30 when
							// momo is 2. For example, a 210 by 280 source in mode 1 scales by
							// 292/210 and 400/280.
							float scaleWidtch=(float)this.picX/swidth;
							float scaleHeight;
							if(this.momo==2) {
								scaleHeight=(float)(this.picY-30)/shgh;
							}else {
								scaleHeight=(float)this.picY/shgh;
							}
							Matrix scaleMatrix=new Matrix();
							scaleMatrix.postScale(scaleWidtch, scaleHeight);
							this.rsizeBM = Bitmap.createBitmap(bm, 0, 0, swidth, shgh, scaleMatrix, true);
							if(bm!=null ) { bm.recycle(); }
						    // AndroidQREncode reads the fields just set and draws at the current
						    // max, so max must only be incremented after this call.
						    AndroidQREncode();
						    this.supplyO=this.supply;						    
							// Pre-increment: the cell just drawn counts, and when max reaches mmax
							// (10 or 18) the full page is saved, max resets to 0 and the page is
							// redrawn at once with its header.
							if (++this.max%this.mmax==0) {
					            saved();//Save image to new file
					            this.max=0;							
								vBitmapCanvas=new Canvas(vBitmap);
								Resources resources=this.getResources();
						    	vBitmapCanvas.drawColor(resources.getColor(R.drawable.white));	
						    	//左右兩端小手把
						    	vBitmapCanvas.drawRect(100,15,500,40+25, mPaintT3);//logo框
						    	vBitmapCanvas.drawRect(400,40, 1800, 40+25, mPaintT3);//print rec
						    	vBitmapCanvas.drawCircle(100,40, 25, mPaintT3);//圓圈
						    	vBitmapCanvas.drawCircle(500,40, 25, mPaintT3);//圓圈
						    	vBitmapCanvas.drawRect(1400,15,1800,40+25, mPaintT3);//info框
						    	vBitmapCanvas.drawCircle(1400,40, 25, mPaintT3);//圓圈
								vBitmapCanvas.drawCircle(1800,40, 25, mPaintT3);//圓圈
								vBitmapCanvas.drawText(this.titles[0],100+10,40+15, mPaintT1);
								//title bar									
								if(strAr01.length>3) {
									vBitmapCanvas.drawText("統計區間:"+mStartDay+"～"+mEndDay,720,40-5, mPaintT5);	
								}							
								if(this.mMode.equalsIgnoreCase("4")) {
									vBitmapCanvas.drawText("訂單TO:"+this.supply,1450,40+15, mPaintT1);
								}else{
									vBitmapCanvas.drawText("最新資訊:"+DateUtil.getCurrentDate().substring(0,4),1450,40+15, mPaintT1);
								}								
								vBitmapCanvas.drawText("mailTo:"+this.titles[1]+"   地址:"+this.titles[2]+"   TEL:"+this.titles[3]+"   FAX:"+this.titles[4],500+20, 40+18, mPaintT2);
					    						
							}else{
					    		// A page that is not full is still saved after the last chunk of
					    		// the last item; break leaves the colour loop, and the outer loop
					    		// ends anyway.
					    		if (aa==albun_list.size()-1&&atc==xCol.length) {
							            saved();//Save image to new file
							            break;
					    		}
							}
							Sizes="";Colors="";
				        }	
					}
		    	}else{
		    		// Items without a colour list take one cell each, using the fields as stored.
		    		this.eno=(String)map.get(keys[0]); 
		    		this.ename=(String)map.get(keys[1]); 
		    		this.eprice=(String)map.get(keys[2]); 
		    		this.ecolor=(String)map.get(keys[3]); 
		    		this.esize=(String)map.get(keys[4]); 
		    		this.ebars=(String)map.get(keys[5]); 
		    		this.epics=(String)map.get(keys[6]);
		    		this.supply=(String)map.get(keys[7]);
					//check pic if OK
					File fp=new File(this.epics);
					if(!fp.exists() || epics.length()<=0) {
						epics=Environment.getExternalStorageDirectory().getAbsolutePath()+"/zenlelio/para/img_additem.png";
			    	}	
		    		Bitmap bm= Utilis.getLimitBitmap(this.epics,210,280);
		    		int swidth =bm.getWidth();
		    		int shgh=bm.getHeight();
					float scaleWidtch=(float)this.picX/swidth;
					float scaleHeight;
					if(this.momo==2) {
						scaleHeight=(float)(this.picY-30)/shgh;
					}else {
						scaleHeight=(float)this.picY/shgh;
					}
					Matrix scaleMatrix=new Matrix();
					scaleMatrix.postScale(scaleWidtch, scaleHeight);
					this.rsizeBM = Bitmap.createBitmap(bm, 0, 0, swidth, shgh, scaleMatrix, true);
					if(bm!=null ) { bm.recycle(); }
				    AndroidQREncode();
				    this.supplyO=this.supply;						    
					if (++this.max%this.mmax==0) {
			            saved();//Save image to new file
			            this.max=0;
					}else{							    		
						// The last item saves a partial page; a full page was already saved above,
						// so no page is written twice.
						if (aa==albun_list.size()-1) {
				            saved();//Save image to new file
				            break;								
						}
					}
	    		}
			}//for aa
   	 	// Drops the trailing comma and splits into page paths; if no page was saved, the substring
   	 	// fails and the catch below leaves zipList empty.
   	 	this.zipList=albun_array.toString().substring(0, albun_array.toString().length()-1).split(",");		
 	    // ChkPic yields one gallery entry per saved page, in the same order as zipList, so gallery
 	    // positions index zipList directly.
 	    ImageAdapter ia=new ImageAdapter(this,ChkPic());
        mGallery01.setAdapter(ia);      
        
        Bitmap bm= Utilis.getLimitBitmap(zipList[0],900,600);
		if(bm!=null) {  mImage.setImageBitmap(bm);
		}    	  
		}catch(Exception e) {
			Log.e("Mkqr", "album load failed", e);
			// Only an unset zipList is replaced, so pages saved before a later failure stay
			// shareable.
			if(this.zipList==null) { this.zipList=new String[0]; }
		
		}    	  

		// Shares every saved page at once as a list of content URIs in an ACTION_SEND_MULTIPLE
		// intent.
		mBt1.setOnClickListener(new Button.OnClickListener()
		{@Override
			public void onClick(View v)
			{	   //分享
				  /*
				   * 新增share 分享多筆
				   */
				//取得圖片Uri 
			 ArrayList<Uri> imageUris = new ArrayList<Uri>();
			   // imageUri是要被分享的圖片路徑 
			    for (int xyz=0;xyz<Mkqr.this.zipList.length; xyz++) {
			    	File album_file = new File(Mkqr.this.zipList[xyz]);
			    	// The authority is the package name plus ".provider" and must match a
			    	// FileProvider declared for the app, or getUriForFile throws.
			    	Uri uri = FileProvider.getUriForFile(Mkqr.this, Mkqr.this.getApplicationContext().getPackageName() + ".provider", album_file);
			    	imageUris.add(uri);
			    }
			    Intent xintent = new Intent();
			    xintent.setAction(Intent.ACTION_SEND_MULTIPLE);
			    xintent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
			    xintent.setType("image/*"); 
			    // Intent.createChooser(intent, chosserTitle) 的 chosserTitle 是訂定訊息傳遞時 要秀出的訊息
			    startActivity(Intent.createChooser(xintent,"Share images to.."));                
			}});

        mGallery01.setOnItemClickListener(new Gallery.OnItemClickListener()
		{@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3)
			{
				// Shows the tapped page in the large view and records its position for the
				// single-image share.
				Bitmap bm= Utilis.getLimitBitmap(zipList[arg2],900,600);//取得圖片
				GVlocate=arg2;//取得圖片Locate
			    //報告圖片載入       
				if(bm!=null) {  mImage.setImageBitmap(bm);}             
			}});

        mImage.setOnClickListener(new ImageView.OnClickListener()
		{@Override
			public void onClick(View v){											
				 Intent intent= new Intent("android.intent.action.SEND");
				 intent.setType("image/jpeg");
				 // Leaves without sharing when no page exists at that position, for example when
				 // zipList is empty after a failed load.
				 if(Mkqr.this.GVlocate>=Mkqr.this.zipList.length) { return; }
		    	File album_file = new File(Mkqr.this.zipList[Mkqr.this.GVlocate]);
		    	Uri uri = FileProvider.getUriForFile(Mkqr.this, Mkqr.this.getApplicationContext().getPackageName() + ".provider", album_file);
				 final String stube="請選擇送到哪一個多媒體";
				 intent.putExtra(Intent.ACTION_SENDTO, stube);
				 intent.putExtra(Intent.EXTRA_STREAM, uri);
				 startActivity(Intent.createChooser(intent, stube));
				}});
	}
	public void AndroidQREncode(){
		Bitmap bEncoding=null;		
		try {
			// Periods by date (xMode 9 or 10) and mode 4 print the bar text instead of a barcode,
			// so a null bitmap is passed; with momo 2 those modes skip the bitmap draw in
			// drawQRCode.
			if(this.xMode.equalsIgnoreCase("9")|| this.xMode.equalsIgnoreCase("10") || this.mMode.equalsIgnoreCase("4")) {
				if (mMode.equalsIgnoreCase("3") ) {
					drawQRCode(bEncoding,getResources().getColor(R.drawable.black));
					
				}else{
					drawQRCode(bEncoding,getResources().getColor(R.drawable.black));
				}
			}else{
				String mBars;
				mBars=this.ebars;
				// Only the text before the first semicolon is encoded; a semicolon at index 0
				// leaves the whole string in place.
				int findlocX=mBars.indexOf(";");
				if (findlocX>0) {
					mBars=this.ebars.substring(0,this.ebars.indexOf(";"));
				}				
				
				if (!this.mMode.equalsIgnoreCase("3")) {
					// Mode 3 keeps bEncoding null, and only other modes get a 300 by 60 CODE_128
					// bitmap of the upper-cased text.
					bEncoding= BarcodeUtil.generateBarcode(mBars.toUpperCase(), BarcodeFormat.CODE_128, 300, 60);
				}				
				drawQRCode(bEncoding,getResources().getColor(R.drawable.black));				

			}	
			}catch(Exception e) {
				// Any failure here is only printed; the caller still increments max, so that
				// cell's slot stays blank or half drawn.
				e.printStackTrace();	
			}
	}
	
	/**
	 * Paints one cell at grid slot max: the scaled picture, then the text lines, then the barcode
	 * bitmap bRect. Cell origin x is (max/momo)*qrX+locX and y is (max%momo)*qrY+locY.
	 */
	private void drawQRCode(Bitmap bRect,int colorFill) {
		Paint mPaint00 = new Paint();
		Paint mPaint01 = new Paint();
		Paint mPaint02 = new Paint();
		Paint mPaint03 = new Paint();

		// eno uses dark blue, name and price use colorFill, colour and size are 5 points below
		// baseTextSize, and red is used for supply (price in mode 3).
		mPaint00.setStyle(Paint.Style.FILL);
		mPaint00.setColor(0xFF152460);
		mPaint00.setStrokeWidth(1);
		if (!this.mMode.equalsIgnoreCase("3")) {
			mPaint00.setTextSize(baseTextSize+2);
		}else{
			mPaint00.setTextSize(baseTextSize+6);
		}
		mPaint01.setStyle(Paint.Style.FILL);
		mPaint01.setColor(colorFill);
		mPaint01.setStrokeWidth(1);
		if (!this.mMode.equalsIgnoreCase("3")) {
			mPaint01.setTextSize(baseTextSize);
		}else{
			mPaint01.setTextSize(baseTextSize+4);
		}
		mPaint02.setStyle(Paint.Style.FILL);
		mPaint02.setColor(colorFill);
		mPaint02.setStrokeWidth(1);		
		if (!mMode.equalsIgnoreCase("3")) {
			mPaint02.setTextSize(baseTextSize-5);
		}else{
			mPaint02.setTextSize(baseTextSize-5);
		}	
		mPaint03.setStyle(Paint.Style.FILL);
		mPaint03.setColor(0xFFCC0000);
		mPaint03.setStrokeWidth(1);
		mPaint03.setTextSize(baseTextSize+4);	
	 
	    // Adding picY minus the picture height aligns the picture's bottom edge at picY. In mode
	    // 1, slot 3 is column 1, row 1, so x=350+5+60=415.
	    this.vBitmapCanvas.drawBitmap(this.rsizeBM,(this.max/this.momo*this.qrX)+5+this.locX, (this.max%this.momo*this.qrY)+5+this.locY + (this.picY-rsizeBM.getHeight()), null);//圖
	    if (!mMode.equalsIgnoreCase("3")) {
			this.vBitmapCanvas.drawText(this.eno,(this.max/this.momo*this.qrX)+1+this.locX,(this.max%this.momo*this.qrY)+this.enoLineY+this.locY, mPaint00);
			this.vBitmapCanvas.drawText(this.ename,(this.max/this.momo*this.qrX)+1+this.locX,(this.max%this.momo*this.qrY)+this.enameLineY+this.locY, mPaint01);
			this.vBitmapCanvas.drawText(this.eprice,(this.max/this.momo*this.qrX)+1+this.locX,(this.max%this.momo*this.qrY)+this.epriceLineY+this.locY, mPaint01);
			this.vBitmapCanvas.drawText(this.supply,(this.max/this.momo*this.qrX)+1+this.locX,(this.max%this.momo*this.qrY)+this.supplyLineY+this.locY, mPaint03);
			this.vBitmapCanvas.drawText(this.ecolor,(this.max/this.momo*this.qrX)+1+this.locX,(this.max%this.momo*this.qrY)+this.ecolorLineY+this.locY, mPaint02);
			this.vBitmapCanvas.drawText(this.esize,(this.max/this.momo*this.qrX)+1+this.locX,(this.max%this.momo*this.qrY)+this.esizeLineY+this.locY, mPaint02);
			if(this.xMode.equalsIgnoreCase("9") || this.xMode.equalsIgnoreCase("10") || this.mMode.equalsIgnoreCase("4")) {
				// This line goes one spacing below the colour line, the space a barcode image
				// takes in other modes.
				this.vBitmapCanvas.drawText(this.ebars,(this.max/this.momo*this.qrX)+1+this.locX,(this.max%this.momo*this.qrY)+this.ecolorLineY+this.locY+this.lineSpacing, mPaint02);
			}						
			// rsizeBM is recycled right after drawing; onCreate builds a new one for each cell
			// before calling AndroidQREncode.
			if (this.rsizeBM!=null ) { this.rsizeBM.recycle(); }
	    }else{
			this.vBitmapCanvas.drawText(this.eno,(this.max/this.momo*this.qrX)+1+this.locX,(this.max%this.momo*this.qrY)+this.enoLineY+this.locY, mPaint00);
			this.vBitmapCanvas.drawText(this.ename,(this.max/this.momo*this.qrX)+1+this.locX,(this.max%this.momo*this.qrY)+this.enameLineY+this.locY, mPaint01);
			this.vBitmapCanvas.drawText(this.eprice,(this.max/this.momo*this.qrX)+1+this.locX,(this.max%this.momo*this.qrY)+this.epriceLineY+this.locY, mPaint03);
			this.vBitmapCanvas.drawText(this.ecolor,(this.max/this.momo*this.qrX)+1+this.locX,(this.max%this.momo*this.qrY)+this.ecolorLineY+this.locY, mPaint02);
			this.vBitmapCanvas.drawText(this.esize,(this.max/this.momo*this.qrX)+1+this.locX,(this.max%this.momo*this.qrY)+this.esizeLineY+this.locY, mPaint02);
			if (this.rsizeBM!=null ) { this.rsizeBM.recycle(); }
	    }	
		if(this.momo==2) {
			if((this.xMode.equalsIgnoreCase("9") || this.xMode.equalsIgnoreCase("10"))|| this.mMode.equalsIgnoreCase("4") || this.mMode.equalsIgnoreCase("3")) {//不畫pic，用文字
			
			}else{
		    // With two rows the barcode goes 8 pixels under the colour line; with three rows it
		    // overlaps the lower 30 pixels of the picture area, 10 pixels to the left.
		    this.vBitmapCanvas.drawBitmap(bRect,(this.max/this.momo*this.qrX)+this.locX, (this.max%this.momo*this.qrY)+this.locY + this.ecolorLineY+8, null);//圖	
			}
		}else{
			this.vBitmapCanvas.drawBitmap(bRect,(this.max/this.momo*this.qrX)+this.locX-10, (this.max%this.momo*this.qrY)+this.locY + (this.picY-30), null);//圖	
		}
	}	
   
    /**
     * Writes the current page as a PNG into the directory named by the SYS/YEAR ini value under
     * external storage, and records the path and count only when the output stream was opened.
     */
    public void saved() throws IOException {
    	ByteArrayOutputStream stream=new ByteArrayOutputStream();    	 
    	int swidth=0;
	    int shgh=0;
    	String edpic=null;
    	String filepath = Environment.getExternalStorageDirectory().getAbsolutePath() + Utilis.getIni(this,"SYS","YEAR",6);//開啟檔案目錄	
		File myAlbunPath=new File(filepath);
		if(!myAlbunPath.exists()) { myAlbunPath.mkdirs(); }//若無目錄則建立
		if (!this.mMode.equalsIgnoreCase("1")) {
			// The sequence starts at 100, so the first page of batch B in mode 1 is B_5X2_100.png;
			// every mode other than 1 uses the 6X3 tag.
			edpic=filepath+File.separator+this.batch+"_6X3_"+(this.counts+100)+".png";//batch+seq
		}else{
			edpic=filepath+File.separator+this.batch+"_5X2_"+(this.counts+100)+".png";//batch+seq
		}
	    swidth =this.vBitmap.getWidth();
	    shgh=this.vBitmap.getHeight();
		float scaleWidtch=1;
		float scaleHeight=1;
		Matrix scaleMatrix=new Matrix();
		scaleMatrix.postScale(scaleWidtch, scaleHeight);
		// Identity scale, so this is a full-size copy of the page; it is written out and recycled
		// while vBitmap stays in use for the next page.
		Bitmap rsizebar = Bitmap.createBitmap(this.vBitmap, 0, 0, swidth, shgh, scaleMatrix, true);
		rsizebar.compress(Bitmap.CompressFormat.PNG,100,stream);	
    	FileOutputStream fos=null;
    	try {
    		fos=new FileOutputStream(edpic);
    		rsizebar.compress(Bitmap.CompressFormat.PNG,100,fos);
    	}catch (Exception e)	{ e.printStackTrace(); }
    	finally{
    		try	{
	    		if(fos!=null) {
		    		fos.flush();
		    		fos.close();
		    		// The path is appended and counts raised after the stream is closed, keeping
		    		// albun_array and counts in step for ChkPic.
		    		albun_array.append(edpic+",");
		    		this.counts++;
		    		if(rsizebar!=null) { rsizebar.recycle(); }
	    		}				    		
    		}catch (IOException e){ e.printStackTrace(); }
    	}
    }	
	//Zip to f
    public static void toZipF(Context context,String[] files, String destZip) {
		// Copies each listed file into one zip at destZip through a 2048-byte buffer; any failure
		// is printed and ends the loop, leaving later files out.
		final int BUFFER = 2048;	
		try{
    		FileOutputStream dest = new FileOutputStream(destZip);
    		ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest));// 用于将数据压缩到文件中
    		byte data[] = new byte[BUFFER];// 缓存读写数据
    		for (int i = 0; i < files.length; i++) {
	    		Log.v("Compress","Adding: " + files[i]);// 读取待压缩的文件并写进压缩包里
	    		FileInputStream fi = new FileInputStream(files[i]);
	    		BufferedInputStream origin = new BufferedInputStream(fi, BUFFER);
	    		//filter file.[full]
	    		ZipEntry entry = new ZipEntry(files[i].substring(files[i].indexOf(Utilis.getIni(context,"SYS","YEAR",6))+Utilis.getIni(context,"SYS","YEAR",6).length()+1));
	    		out.putNextEntry(entry);
	    		int count;
	    		while ((count = origin.read(data, 0, BUFFER)) != -1) {
	    			out.write(data, 0, count);
	    		}
	    		origin.close();
    		}
    		out.close();
    	    }catch (Exception e){
    		e.printStackTrace();
    	}
   }

	/**
	 * Allowlist for the album stream. Number is listed because deserializing Integer, Long, Double
	 * or Float also resolves their superclass descriptor.
	 */
	static boolean isAlbumClass(String name) {
		return name.equals("java.util.ArrayList") || name.equals("java.util.LinkedList")
				|| name.equals("java.util.HashMap") || name.equals("java.lang.String")
				|| name.equals("java.lang.Number") || name.equals("java.lang.Integer")
				|| name.equals("java.lang.Long") || name.equals("java.lang.Double")
				|| name.equals("java.lang.Float") || name.equals("java.lang.Boolean");
	}

	/**
	 * Builds one entry per saved page; a path without an image extension is replaced by the
	 * placeholder so the gallery still has a thumbnail.
	 */
	private List<String> ChkPic() {
		List<String> lis=new ArrayList<String>();
		//將檔名存入陣列
        for(int i=0;i<this.counts;i++){
        	if(this.getImageFile(zipList[i])) {
        		lis.add(this.zipList[i]);//FullPath
        	}else{
        		lis.add(Environment.getExternalStorageDirectory().getAbsolutePath()+"/zenlelio/para/img_additem.png");//Nopic loaded
        	}
        }
        return lis;        
	}
	 private boolean getImageFile(String fName) {
		boolean re;       //取得圖檔附檔名
		// With no dot, lastIndexOf gives -1 and the whole name is compared in lower case, which
		// matches no extension.
		String end = fName.substring(fName.lastIndexOf(".") + 1, fName.length()).toLowerCase();
		//判斷圖檔
		if (end.equals("jpg") || end.equals("gif") || end.equals("png") || end.equals("jpeg") || end.equals("bmp")) {
		re = true;
		} else {
		re = false;
		}
	   return re;
	}	

	protected void onResume() { super.onResume(); }
	protected void onPause() { super.onPause(); }
	protected void onDestroy() { super.onDestroy(); }	 
	
	//一維barcode
	private Bitmap mkBar39( String Bars) {
		// Draws a one-dimensional barcode for the text before the first semicolon, wrapped in
		// asterisks, and returns it scaled to 0.55, about 330 by 38 pixels.
		int mw=600;
		int mh=70;
		Bitmap vBarcode=Bitmap.createBitmap(mw, mh, Bitmap.Config.ARGB_8888);
		Canvas vBarcodeCanvas=new Canvas(vBarcode);
    	vBarcodeCanvas.drawColor(getResources().getColor(R.drawable.white));	
		Paint mPaint01 = new Paint();
		ByteArrayOutputStream stream=new ByteArrayOutputStream();
		mPaint01.setStyle(Paint.Style.FILL);
		mPaint01.setColor(getResources().getColor(R.drawable.black));
		mPaint01.setStrokeWidth(2);
		String TT="0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ-. $/+%*";
	     String barData[]={"100100001111001111001","111100100001001001111","100111100001001001111","111100111100001001001",
							"100100001111001001111","111100100001111001001","100111100001111001001","100100001001111001111",
							"111100100001001111001","100111100001001111001","111100100100001001111","100111100100001001111",
							"111100111100100001001","100100111100001001111","111100100111100001001","100111100111100001001",
							"100100100001111001111","111100100100001111001","100111100100001111001","100100111100001111001",
							"111100100100100001111","100111100100100001111","111100111100100100001","100100111100100001111",
							"111100100111100100001","100111100111100100001","100100100111100001111","111100100100111100001",
							"100111100100111100001","100100111100111100001","111100001001001001111","100001111001001001111",
							"111100001111001001001","100001001111001001111","111100001001111001001","100001111001111001001",
							"100001001001111001111","111100001001001111001","100001111001001111001","1000010000100001001",
							"1000010000100100001","1000010010000100001","1001000010000100001","100001001111001111001"};
		String[] iList=Bars.split(";");
		Bars="*"+iList[0]+"*";
		StringBuffer RB39=new StringBuffer();
		for(int i=0;i<Bars.length();i++) {
			// Each character is looked up by its position in TT; characters not in TT are skipped.
			// Each found pattern is followed by two zeros as a gap.
			int index=TT.indexOf(Bars.substring(i,i+1));
			if(index>=0) {
				RB39.append(barData[index]+"00");
			}
		}
		// Every pattern character other than 0 becomes a vertical line; characters are 2 pixels
		// apart starting at x 20, so a pattern of n characters spans 2n pixels.
		for(int i=0;i<RB39.toString().length();i++) {
			if(!RB39.toString().substring(i,i+1).equalsIgnoreCase("0")) {
				vBarcodeCanvas.drawLine((float) (i*2+20), 5, (float) (i*2+20), 5+70, mPaint01);//線
			}
		}
		float scaleWidtch=0.55F;
		float scaleHeight=0.55F;
		Matrix scaleMatrix=new Matrix();
		scaleMatrix.postScale(scaleWidtch, scaleHeight);
		Bitmap rsizebar = Bitmap.createBitmap(vBarcode, 0, 0, mw, mh, scaleMatrix, true);
		rsizebar.compress(Bitmap.CompressFormat.PNG,100,stream);	
		return rsizebar;
	}//mkBaco	
	
	
	////////////////  inner class
    //以下的class為Gallery安裝至Adapter時使用的class	
	public class ImageAdapter extends BaseAdapter {
		/**
		 * Gallery adapter over the page paths from ChkPic; each item is its own position.
		 */
		private Context mContext;
		private List<String> lis;
	 
		public ImageAdapter(Context c,List<String> _lis) {
			mContext = c;
			lis=_lis;
			//讀取圖檔來源
			TypedArray a = obtainStyledAttributes(R.styleable.Gallery);
			mGalleryItemBackground = a.getResourceId(0,0);
			a.recycle();
		}
	 
		public int getCount() {  return lis.size();  //圖檔總數
		}
	 
		public Object getItem(int position) {           //取得圖檔位置
		return position;
			 }
	 
		public long getItemId(int position) {//取得圖檔id
		return position;
		}
	 
		int mGalleryItemBackground;
		/**
		 * A new 150 by 100 ImageView is built on each call from a bitmap limited to 80 by 80, and
		 * convertView is not reused.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
		ImageView i = new ImageView(mContext);//產生ImageView物件
		Bitmap bm=Utilis.getLimitBitmap(lis.get(position).toString(), 80, 80);
		i.setImageBitmap(bm);//指定要顯示的圖檔
	 
		i.setScaleType(ImageView.ScaleType.FIT_XY);//指定ImageView的scaletype。用來調整圖像在View中的位置與大小調整方式。
	 
		//設定Layout的寬、高。
		i.setLayoutParams(new Gallery.LayoutParams(150, 100));//width,height
	 
		//使用XML中定義的Android資源背景效果
		i.setBackgroundResource(mGalleryItemBackground);
	 
		return i;
		}
	 }

} //Main
