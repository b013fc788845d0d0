/*
 * Renders one chosen report as a series of bitmap pages, saves each page as a PNG, zips the pages
 * and shows them in a gallery for sharing. onCreate reads the Intent parameters, sets offsets and
 * paints, and calls one print method chosen by MODE. That method draws rows on the shared
 * vBitmapCanvas and counts them in max. On a full page it calls saved, which writes the page, then
 * makeTitle, which wipes the canvas and draws the next header. Rows come from the local database,
 * a server reply, or the marker-split BUFSTR extra; makePic then builds zipList.
 */
package com.zenlelio.lib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.zenlelio.format.PItemData;
import com.fenrero.main.R;
import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.widget.Toast;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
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
import java.math.BigDecimal;
import android.content.res.TypedArray;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Draws a report chosen by the MODE extra onto bitmap pages, shows the pages in a gallery and
 * shares them as images.
 *
 * Draws a text buffer as table pages on a bitmap canvas and hands each full page to saved(xMode).
 *
 * Draws a report onto an RGB_565 bitmap 1200 pixels wide, one text row every locY pixels.
 */
public class MkqrSt extends Activity {
    /**
     * Matches the literal 1 that the download thread in printAday passes to obtainMessage. It is
     * the only message code mHandlerQDR_TODAY acts on.
     */
    protected static final int REFRESH_DATA = 1;

	/**
	 * Paints set up in onCreate: T1 is 24px text, T2 36px, T3 22px and T4 18px filled and stroked.
	 * T5 is an unfilled stroke for frames and rules, T6 is 22px (red only in mode 4), T7 20px, T8
	 * a light grey fill for shaded bands, and T9 22px fake-bold.
	 */
	Paint mPaintT1;
	Paint mPaintT2;
	Paint mPaintT3;
	Paint mPaintT4;
	Paint mPaintT5;
	Paint mPaintT6;
	Paint mPaintT7;
    Paint mPaintT8;
    Paint mPaintT9;

	Button mBt1;
	private ImageView mImage;

	/**
	 * Copy of the current page, made in saved just before it is compressed to PNG.
	 */
	Bitmap rsizebar;
	private Gallery mGallery01;

    /**
     * Paths of the saved pages, filled by makePic from albun_array. It stays null when no page was
     * saved, which the share handlers test first. Gallery positions index into it.
     */
    private String[] zipList;

    /**
     * RGB_565 has no alpha channel, so every page is opaque.
     *
     * Both print methods replace this with a 1200x1650 bitmap before drawing.
     */
    public Bitmap vBitmap = Bitmap.createBitmap(1200, 1600 , Bitmap.Config.RGB_565);
    /**
     * All drawing goes through this canvas. Every print method replaces vBitmap and this canvas
     * together, so the canvas always targets the current page bitmap.
     */
    public Canvas vBitmapCanvas = new Canvas(vBitmap);
	final String myImportPath = Environment.getExternalStorageDirectory().getAbsolutePath()+Utilis.getIni(MkqrSt.this, "SYS", "YEAR", 8);
	String uriAPI = null;
	public ProgressDialog myDialog = null;
	public Bitmap bm = null;

    /**
     * onCreate gives it the pattern #,##0, so amounts print as grouped whole numbers: 1234567.8
     * becomes 1,234,568.
     */
    DecimalFormat    df   =new DecimalFormat();
    String style="#,##0";
    String batchFile="";
    /**
     * Each saved call appends the page path plus a comma. makePic drops the final comma and splits
     * on commas to build zipList.
     */
    StringBuffer albun_array = new StringBuffer();

    /**
     * Report parameters from the Intent. Depending on the mode, mSerch serves as a form number, a
     * date or title text. mKind picks quantity columns, titles and captions, and xMode selects the
     * print method.
     */
    String mSerch=null;
	String mKind=null;
	int xMode=0;
	/**
	 * Pre-built report text for modes 3 to 15. It is split on marker strings such as ;HHHH, ;SSSS
	 * and ;SETPAGE, each followed by CR LF.
	 */
	String mBufStr="";
	/**
	 * BUFTITLE split on semicolons. Header and summary code reads fixed indexes from it, up to
	 * index 7 in mode 13.
	 */
	String mBufTitle[];
    String mDept="";
    String uMobil="";
    String uAddress="";
    String titles[];
    TextView tv1;
    /**
     * Outstanding balance printed in the mode 1 and 2 header. It must be set before the first
     * makeTitle call for those modes.
     */
    private double allSum=0;

    Bitmap rsizeBM;

    /**
     * Column x positions. Each report overwrites the entries it uses.
     *
     * Column x positions shared by the body and the headers, given before stdX is added. Modes 5
     * and 6 read up to xx[12] and mode 13 reads up to xx[9]. The last two entries are 0, so any
     * column placed from them falls at the left edge.
     */
    int xx[]={50,210,320,430,520,640,760,865,970,1075,1180,1285,1390,1495,1595,0,0};
    /**
     * Pages saved so far. saved uses it for the file name and increments it, so a header drawn
     * afterwards shows counts+1 as its page number.
     */
    int counts=0;
    /**
     * Top y of the mode 0 remark box, recomputed as rows are added and again in saved.
     */
    int half=0;
    /**
     * Gallery position last tapped. The image click handler shares zipList[GVlocate], which is the
     * first page until a tap happens.
     */
    int GVlocate=0;
    String ini=null;
    /**
     * Default document title. onCreate replaces it for kinds 10, 11, 20, 21, 40 and 41.
     */
    String title="銷 貨 單";
    /**
     * Trade type names from settings. A receipt's trade type column is used directly as an index
     * into this array.
     */
    private String tradeStr[];
    String mStartDay="";
    String mEndDay="";

    /**
     * Offsets added to every x and y on the page; -10 shifts all content 10px left. onCreate
     * raises stdY to 100 for modes 1 to 6.
     */
    int stdX=-10;
    int stdY=50;
    /**
     * Added to stdY in y coordinates, as the reference line for the header and body. onCreate sets
     * 180 for modes 1 to 6 and leaves 120 otherwise.
     */
    int locX=120;
    /**
     * locY is the row height in pixels, mmax the rows per page, and max the rows drawn on the
     * current page.
     *
     * Row height in pixels, used with max to place rows.
     */
    int locY=45;
    /**
     * Row height for mode 0 only; printAtrade sets it to 25. Mode 0 rows sit at stdY + locYgap +
     * (max+1)*locH.
     */
    int locH=45;
    int locYgap=220;
    /**
     * max is the current row on the page. A page break happens when max+1 reaches a multiple of mmax.
     *
     * Row counter. Mode 15 advances it, so callers reading it afterwards see the row after the
     * footer.
     */
    int max=0;
    /**
     * Rows per page. Each print method sets its own value before its loop, for example 38 in mode
     * 0 and 20 in modes 1 and 2.
     */
    int mmax=15;
    /**
     * Total page count printed in some headers. Only printAtrade and the local branch of printAday
     * set it; otherwise it keeps 0.
     */
    int PageT=0;
    int Page=0;
    int TotRec=0;
    /**
     * Running sum of the mode 0 subtotal column. saved sets it back to 0 for each page.
     */
    double PageTT=0;
    /**
     * Form header record for mode 0, loaded in printAtrade and read by makeTitle case 0 and by
     * saved. Other modes keep this empty instance.
     */
    PItemData data=new PItemData();

    @Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because a window feature can only be requested before
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mkqrst);

    	// Missing extras come back as null. QKIND, DEPTNO and BUFTITLE are dereferenced below
    	// without a check, so callers must always pass them.
    	mSerch=getIntent().getStringExtra("SERCH");
		mKind=getIntent().getStringExtra("QKIND");
		xMode=getIntent().getIntExtra("MODE", 0);
        mDept=getIntent().getStringExtra("DEPTNO");
		mBufStr=getIntent().getStringExtra("BUFSTR");
		mBufTitle=getIntent().getStringExtra("BUFTITLE").split(";");

        mStartDay=getIntent().getStringExtra("STARTDAY");
        mEndDay=getIntent().getStringExtra("ENDDAY");

        // The department value SOS is replaced with the DEPT setting before any query uses mDept.
        if(mDept.length()>0 && mDept.equalsIgnoreCase("SOS"))mDept=Utilis.getIni(MkqrSt.this, "SYS", "DEPT", 6);

        // 依報表模式設定版面位置
        if(xMode==3 || xMode==4 || xMode==5 || xMode==6){
            locX=180;
            stdY=100;
            locY=30;
        }
        else
        if(xMode==7 || xMode==8 || xMode==9){
            locX=120;
        }
        else
        if(xMode==11 || xMode==12){
            locX=120;
        }
        else
        if(xMode==13){
            locX=120;
        }
        else
        if(xMode==14){
            locX=120;
        }
        else
        if(xMode==1 || xMode==2){
            locX=180;
            stdY=100;
        }


        // Company fields are split on !&!. The -1 limit keeps trailing empty fields, so the header
        // can still read positions 0, 2 and 3 when later fields are blank.
        titles=Utilis.getIni(MkqrSt.this, "USER", "COMPANY", 9).split("!&!", -1);

		tv1=(TextView)findViewById(R.id.tv113);

		mBt1=(Button)findViewById(R.id.button113);
		mImage=(ImageView)findViewById(R.id.imageView105);

		mGallery01=(Gallery)findViewById(R.id.myGallery1);

        df.applyPattern(style);
		// Without a limit, trailing empty trade names are dropped from the array.
		tradeStr=Utilis.getIni(MkqrSt.this, "SYS", "TRADENAME", 9).split("!&!");
		// mKind selects the title. Kinds not listed here keep the default, which is the same text
		// kinds 30 and 31 get.
		if(mKind.equalsIgnoreCase("10") || mKind.equalsIgnoreCase("11")){
			title="進 貨 單";
		}
		else if(mKind.equalsIgnoreCase("20")){
			title="出 貨 單";
		}
		else if(mKind.equalsIgnoreCase("21")){
			title="轉 貨 單";
		}
		else if(mKind.equalsIgnoreCase("30") || mKind.equalsIgnoreCase("31")){
			title="銷 貨 單";
		}
		else if(mKind.equalsIgnoreCase("40") || mKind.equalsIgnoreCase("41")){
			title="櫃員銷貨單";
		}

    	// max counts the rows on the current page and starts at 0 before any print method runs.
    	max=0;
		mPaintT1 = new Paint(Paint.DEV_KERN_TEXT_FLAG); 
		mPaintT2 = new Paint();
		mPaintT3 = new Paint();
		mPaintT4 = new Paint();
		mPaintT5 = new Paint();
		mPaintT6 = new Paint();
		mPaintT7 = new Paint();
        mPaintT8 = new Paint();
        mPaintT9= new Paint();

		mPaintT1.setStyle(Paint.Style.FILL);
		mPaintT1.setColor(Color.BLACK);
		mPaintT1.setStrokeWidth(0);
		mPaintT1.setTextSize(24);
		
        mPaintT2.setStyle(Paint.Style.FILL);
        mPaintT2.setColor(Color.BLACK);
        mPaintT2.setStrokeWidth(0);
        mPaintT2.setTextSize(36);
        
		mPaintT3.setStyle(Paint.Style.FILL);
		mPaintT3.setColor(Color.BLACK);
		mPaintT3.setStrokeWidth(0);
		mPaintT3.setTextSize(22);
		
		mPaintT4.setStyle(Paint.Style.FILL_AND_STROKE);
		mPaintT4.setColor(Color.BLACK);
		mPaintT4.setStrokeWidth(0);
		mPaintT4.setTextSize(18);
		
		// T5 has STROKE style and no text size, so drawRect with it outlines a box. A rectangle
		// with equal x values, or equal y values, draws a single rule.
		mPaintT5.setStyle(Paint.Style.STROKE);
		mPaintT5.setColor(Color.BLACK);
		mPaintT5.setStrokeWidth(0);
		
		if(xMode==4){
			mPaintT6.setStyle(Paint.Style.FILL);
			mPaintT6.setColor(0xffcc0000);
			mPaintT6.setStrokeWidth(0);
			mPaintT6.setTextSize(22);
		}
		else{
			mPaintT6.setStyle(Paint.Style.FILL);
			mPaintT6.setColor(Color.BLACK);
			mPaintT6.setStrokeWidth(0);
			mPaintT6.setTextSize(22);
		}
		
		mPaintT7.setStyle(Paint.Style.FILL);
		mPaintT7.setColor(Color.BLACK);
		mPaintT7.setStrokeWidth(0);
		mPaintT7.setTextSize(20);

        // T8 is a filled light grey used for shaded rows and header bands. It is drawn before a
        // row's text, so the text stays on top.
        mPaintT8.setStyle(Paint.Style.FILL);
        mPaintT8.setColor(0xffcfcfcf);
        mPaintT8.setStrokeWidth(2);
        mPaintT8.setAntiAlias(true);

        mPaintT9.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaintT9.setColor(Color.BLACK);
        mPaintT9.setStrokeWidth(0);
        mPaintT9.setTextSize(22);
        mPaintT9.setFakeBoldText(true);
        
		// Exactly one print method runs per activity, and mode 15 shares printSTD with modes 11
		// and 12. Other modes, such as 10, draw nothing and save no page, so zipList stays null
		// and both share handlers return at once.
		if(xMode==0){
			printAtrade();
		}
		else
		if(xMode==1 || xMode==2){
			printAday(xMode);
		}
		else
		if(xMode==3 || xMode==4){
			printApay(xMode);
		}
		else
		if(xMode==5 || xMode==6){
			printAmonth(xMode);
		}
		else
		if(xMode==7 || xMode==8 || xMode==9){
			printSupperSale(xMode);
		}
		else
		if(xMode==11 || xMode==12){
			printSTD(xMode);
		}
		else
		if(xMode==13){
			printPAN(xMode);
		}
		else
		if(xMode==14){
			Pan_Qadff(xMode);
		}
        else
        if(xMode==15){
            printSTD(xMode);
        }


		 //分享所有圖片
		 mBt1.setOnClickListener(new View.OnClickListener() {
		 	@Override
		 	public void onClick(View arg0) {
		 		// Builds one content URI per saved page and offers them all in a single chooser.
		 		ArrayList<Uri> imageUris = new ArrayList<Uri>();

		 		// zipList stays null when no page was saved; then there is nothing to share.
		 		if(zipList==null) return;
		 		for(int xyz=0;xyz<zipList.length;xyz++){
                    // getUriForFile needs a FileProvider whose authority is the package name plus
                    // .provider and whose paths cover the page folder. Otherwise it throws
                    // IllegalArgumentException.
                    Uri U=FileProvider.getUriForFile(MkqrSt.this, getApplicationContext().getPackageName() + ".provider",new File(zipList[xyz]));
                    imageUris.add(U);
                }

                Intent shareIntent=new Intent();
		 	    shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
		 	    shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
		 	    shareIntent.setType("image/*");
		 	    startActivity(Intent.createChooser(shareIntent, "Share images to.."));		 	    
		 	}
		 });

		 mGallery01.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		 	@Override
		 	public void onItemClick(AdapterView<?> parent, View v, int position, long ids) {
		 		// Loads the tapped page through Utilis.getLimitBitmap with limits 600 and 900 and
		 		// remembers its index for the single-image share. A null bitmap leaves the
		 		// previous image shown.
		 		Bitmap bm=Utilis.getLimitBitmap(zipList[position], 600, 900);
		 		GVlocate=position;
		 		if(bm!=null) {
                    mImage.setImageBitmap(bm);
		 		}
		 	}
		 });

         /* 分享目前圖片 */
         mImage.setOnClickListener(new View.OnClickListener(){
             @Override
             public void onClick(View v) {
                 // Shares only the page last picked in the gallery, or the first page if none was
                 // tapped.
                 if(zipList==null) return;
                 Intent send=new Intent(Intent.ACTION_SEND);
                 send.setType("image/jpeg");

                 Uri U=FileProvider.getUriForFile(MkqrSt.this, getApplicationContext().getPackageName() + ".provider",new File(zipList[GVlocate]));
                 String uriText="https://www.google.com/cloudprint/addpublicprinter.html?printerid=YOUR_PRINTER_ID&key=YOUR_PRINTER_KEY";
                 send.putExtra(Intent.ACTION_SENDTO, uriText);
                 send.putExtra(Intent.EXTRA_STREAM,U );
                 startActivity(Intent.createChooser(send, uriText));
                 // Closes this activity right after the chooser is started, leaving the chooser on
                 // top.
                 finish();

             }
         });
	 }
 
 /**
  * Receives the server reply for modes 1 and 2 on the main thread, because the no-argument Handler
  * binds to the looper of the thread that creates the activity. It draws the reply with the same
  * layout as the local branch of printAday.
  */
 Handler mHandlerQDR_TODAY = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			String Hresult=null;
			switch (msg.what){
			case REFRESH_DATA:
				if(msg.obj instanceof String) {
					Hresult = (String)msg.obj;
				}
				if(Hresult!=null) {
					Log.i("DOWNLOAD_6_mHandlerQC===", ""+Hresult);
					// A reply without ;HHHH CR LF past position 2 draws and saves nothing.
					if(Hresult.indexOf("HHHH\r\n")>2){
						Hresult=Hresult.substring(Hresult.indexOf("repto;")+6);
						// The reply is cut after repto; and split into sections on ;HHHH CR LF:
						// section 0 holds totals and section 1 holds receipts. Each piece first
						// loses its last six characters, the length of HHHH CR LF.
						String LineH[]=Hresult.substring(0,Hresult.length()-6).split(";HHHH\r\n");
						String LinesH[]=LineH[0].substring(0,LineH[0].length()-6).split(";SSSS\r\n");
						String Lines[]=LinesH[0].split(";");
						// On the totals line, field 0 is the outstanding balance, fields 1 to 8
						// are the eight amount totals and field 9 is the piece count.
						allSum=Utilis.toDouble(Lines[0]);
						// allSum is set before this fresh landscape page and before makeTitle,
						// because the mode 1 and 2 header prints it.
						vBitmap = Bitmap.createBitmap(1650, 1200, Bitmap.Config.RGB_565); // bitmap 大小
						vBitmapCanvas = new Canvas(vBitmap);
						makeTitle(xMode);
		 				// Right-aligns each total at xx[y]+60 using the width estimate from
		 				// getNT7. With xx[0] = 610 from printAday and the text 1,234 (estimate
		 				// 6+12*3 = 42), x is -10+610+60-42 = 618.
		 				for(int y=0;y<=7;y++){
							vBitmapCanvas.drawText(""+df.format(Utilis.toDouble(Lines[y+1])), stdX+xx[y]+60-getNT7(""+df.format(Utilis.toDouble(Lines[y+1]))), stdY+locX -60, mPaintT7);
		 				}
						vBitmapCanvas.drawText(Utilis.toInt(Lines[9])+"(件)", stdX +150, stdY + locX - 60, mPaintT7);

						// A receipt record may carry item lines after ;IIII CR LF; only mode 2
						// draws them.
						String LinesItem[]=LineH[1].substring(0,LineH[1].length()-6).split(";SSSS\r\n");
						for(int z=0;z<LinesItem.length;z++){
							String Lineiii[]=LinesItem[z].substring(0,LinesItem[z].length()-6).split(";IIII\r\n");
							String Lineii[]=Lineiii[0].split(";");
							vBitmapCanvas.drawText( "" + Lineii[0], stdX+50, stdY + locX + max * locY, mPaintT7);
							vBitmapCanvas.drawText( Lineii[1] + "/"+Lineii[2], stdX + 230, stdY + locX + max * locY, mPaintT7);
							vBitmapCanvas.drawText( "" + Lineii[3], stdX+460, stdY + locX + max * locY, mPaintT7);
	 						for(int y=0;y<=7;y++){
	 							vBitmapCanvas.drawText(""+df.format(Utilis.toDouble(Lineii[y+4])), stdX+xx[y]+60-getNT7(df.format(Utilis.toDouble(Lineii[y+4]))), stdY + locX + max * locY, mPaintT7);
	 	            		}
							vBitmapCanvas.drawText( "" + Lineii[12], stdX+50, stdY + locX + 20 + max * locY, mPaintT7);
                            vBitmapCanvas.drawText( "" + Lineii[13], stdX+160, stdY + locX + 20 + max * locY, mPaintT7);
							vBitmapCanvas.drawText( "" + tradeStr[Utilis.toInt(Lineii[14])], stdX+300, stdY + locX + 20 + max * locY, mPaintT7);

							// Outlines the band from the previous row's baseline plus 24 to this
							// row's baseline plus 24. For max 0 it starts one row above, against
							// the header.
							vBitmapCanvas.drawRect(stdX + 45, stdY+locX + 24 + (max - 1) * locY, stdX + 1600, stdY+locX + 24 + max * locY, mPaintT5);
							// In mode 2 the receipt takes one row and each item line takes one
							// more. max advances and is checked for a full page after every row,
							// so a receipt's items may continue on the next page.
							if(xMode== 2) {
								max++;
								if (max % mmax == 0) {
									saved(xMode);
									makeTitle(xMode);
									max = 0;
								}
								for (int y = 1; y < Lineiii.length; y++) {
									String Lineiis[] = Lineiii[y].split(";");
									vBitmapCanvas.drawText("" + Lineiis[0], stdX + 170, stdY + locX + max * locY, mPaintT7);
									vBitmapCanvas.drawText("" + Lineiis[1], stdX + 400, stdY + locX + max * locY, mPaintT7);
									for (int i3 = 0; i3 <= 3; i3++) {
										vBitmapCanvas.drawText("" + df.format(Utilis.toDouble(Lineiis[i3 + 2])), stdX + xx[i3] + 60 - getNT7(df.format(Utilis.toDouble(Lineiis[i3 + 2]))), stdY + locX + max * locY, mPaintT7);
									}
									max++;
									if (max % mmax == 0) {
										saved(xMode);
										makeTitle(xMode);
										max = 0;
									}
								}
							}
							else{
								max++;
								if (max % mmax == 0) {
									saved(xMode);
									makeTitle(xMode);
									max = 0;
								}
							}
						}
	    				// A partly filled last page is saved too. makePic then builds zipList and
	    				// the gallery.
	    				if(max!=0)saved(xMode);
		             	makePic();
					}
				}
				break;
			default:
				break;
	    	}
		}
 };

	/**
	 * Closes off and writes out the page on vBitmapCanvas. Callers invoke it while max still holds
	 * the page's row count, because the frames drawn here use max, and before makeTitle clears the
	 * canvas for the next page.
	 */
	public void saved(int xMod) {

		// 外框...
		
		if (xMod == 0) {
			// 外框...分5欄位
			vBitmapCanvas.drawRect(stdX + 90, stdY + 189, stdX + 380, stdY + 296 + (max - 2) * locH, mPaintT5);
			// Zero-width rectangles draw the vertical column rules. With locH 25 and a full page
			// of 38 rows, the frame runs from y 239 to 50+296+36*25 = 1246.
			vBitmapCanvas.drawRect(stdX + 700, stdY + 189, stdX + 770,stdY + 296 + (max - 2) * locH, mPaintT5);
			vBitmapCanvas.drawRect(stdX + 883, stdY + 189, stdX + 883,stdY + 296 + (max - 2) * locH, mPaintT5);
			vBitmapCanvas.drawRect(stdX + 90, stdY + 189, stdX + 1050,stdY + 296 + (max - 2) * locH, mPaintT5);
			// 備註
			half = stdY + locYgap + (max + 1) * locH;
			// half is the row after the last one: 50+220+39*25 = 1245 for 38 rows. The 80px remark
			// and total box starts there, with a rule at half+40.
			vBitmapCanvas.drawRect(stdX + 90, half, stdX + 1050, half + 80, mPaintT5);
			vBitmapCanvas.drawRect(stdX + 90, half + 40, stdX + 1050, half + 40, mPaintT5);
			vBitmapCanvas.drawText("備註:"+ data.mhPs, stdX+ 100, half + 30, mPaintT4);
			// 合計
			vBitmapCanvas.drawText("總計 :", stdX + 900, half + 70, mPaintT1);
			// The form total is right-aligned at x 1030 using getN's estimate for 24px text.
			vBitmapCanvas.drawText(df.format(data.dBsum), stdX+ 1040- getN(df.format(data.dBsum)),half + 70, mPaintT1);
			vBitmapCanvas.drawRect(stdX + 883, half, stdX + 883, half + 80,mPaintT5);

			// 業務
			vBitmapCanvas.drawText("建檔人員 :" + data.mEmpid + "/"+ data.mEmpname, stdX + 550, half + 30,mPaintT4);
			vBitmapCanvas.drawText("負責業務 :",  stdX + 100, half + 70,mPaintT4);
			// 業務
			vBitmapCanvas.drawText("出貨人員 :", stdX + 350,half + 70, mPaintT4);
			vBitmapCanvas.drawText("客戶簽收 :", stdX + 600, half + 70,mPaintT4);

		} else if (xMod == 3 || xMod == 4) {

			// Modes 3 and 4 get a closing rule at the top of the next unused row, which is the
			// bottom of the last row drawn.
			vBitmapCanvas.drawRect(stdX + 45, stdY + locX + 10 + max* locY, stdX + 1133, stdY + locX + 10 + max* locY, mPaintT5);

		} else if (xMod == 7 || xMod == 8 || xMod == 9) {

			// Modes 7 to 9 get the closing rule at the height where the side borders of the last
			// row end.
			vBitmapCanvas.drawRect(stdX + 45, stdY + locX - 50 + max* locY + 6, stdX + 1133, stdY + locX - 50 + max* locY + 6, mPaintT5);
		}

		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// Pages go to external storage under the folder from the YEAR setting, which is created on
		// first use.
		String filepath = Environment.getExternalStorageDirectory()
				.getAbsolutePath()+ Utilis.getIni(this, "SYS", "YEAR", 6); // 指定的Path
		File myAlbunPath = new File(filepath);
		if (!myAlbunPath.exists()) {
			myAlbunPath.mkdirs();
		}
		FileOutputStream fos = null;
		// Names start at mkqrst_100.png for the first page and rise by one per page. A new run
		// starts at 100 again, so it overwrites an earlier run's files with the same numbers.
		String edpic = filepath + File.separator + "mkqrst_" + (counts + 100)
				+ ".png";

		// The path is recorded and counts advanced before the file is opened.
		albun_array.append(edpic + ",");

		counts++;

		PageTT = 0;

		int swidth = vBitmap.getWidth();
		int shgh = vBitmap.getHeight();

		Matrix scaleMatrix = new Matrix();
		// A scale of 1 on both axes makes rsizebar the same size as the page.
		scaleMatrix.postScale(1, 1);

		rsizebar = Bitmap.createBitmap(vBitmap, 0, 0, swidth, shgh,
				scaleMatrix, true);

		rsizebar.compress(Bitmap.CompressFormat.PNG, 100, stream);

		try {
			fos = new FileOutputStream(edpic);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		}

		try {
			// PNG is lossless, so the quality argument 100 has no effect.
			rsizebar.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
			// A write failure is shown as a toast naming the file; no retry follows.
			Toast.makeText(this, edpic + "存檔失敗!!", Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Copies each listed file into a zip at destZip, 2048 bytes at a time. Any exception ends the
	 * whole method after printing its stack trace.
	 */
	public static void toZipF(Context context, String[] files, String destZip) {

		int BUFFER = 2048;

		try {
			BufferedInputStream origin = null;
			FileOutputStream dest = new FileOutputStream(destZip);
			ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(
					dest));
			byte data[] = new byte[BUFFER];

			for (int i = 0; i < files.length; i++) {
				Log.v("Compress", "Adding: " + files[i]);
				FileInputStream fi = new FileInputStream(files[i]);
				origin = new BufferedInputStream(fi, BUFFER);

				// entry name is the path relative to the configured year folder
				ZipEntry entry = new ZipEntry(files[i].substring(files[i].indexOf(Utilis.getIni(context, "SYS", "YEAR", 6))
										+  Utilis.getIni(context, "SYS", "YEAR", 6).length()+ 1));

				// The entry name is the part of the path after the YEAR folder text and one
				// separator. For a path ending in that folder plus /mkqrst_100.png, the entry is
				// mkqrst_100.png.
				out.putNextEntry(entry);
				int count;
				// read returns -1 at end of file. Each chunk is written with its actual length, so
				// a short last read adds no stray bytes.
				while ((count = origin.read(data, 0, BUFFER)) != -1) {
					out.write(data, 0, count);
				}
				origin.close();
			}
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Builds the gallery list for the counts saved pages from zipList, which makePic sets first. A
	 * path without an image extension is replaced by a placeholder image; saved always writes .png
	 * names, so each page path is kept.
	 */
	private List<String> ChkPic() {

		List<String> it = new ArrayList<String>();
		for (int i = 0; i < counts; i++) {

			if (getImageFile(zipList[i])) {
				it.add(zipList[i]);
			} else {
				// 取代...
				it.add(Environment.getExternalStorageDirectory()
						.getAbsolutePath()
						+ "/zenlelio/para/img_additem.png");
			}

		}

		return it;
	}

	private boolean getImageFile(String fName) {
		boolean re;
		// Takes the text after the last dot and lowercases it. A name without a dot is compared
		// whole.
		String end = fName.substring(fName.lastIndexOf(".") + 1,
				fName.length()).toLowerCase();

		if (end.equals("jpg") || end.equals("gif") || end.equals("png")
				|| end.equals("jpeg") || end.equals("bmp")) {
			re = true;
		} else {
			re = false;
		}
		return re;
	}

	public static Bitmap createReflectionBitmap(final Bitmap bitmap) {
		int reflectionGap = 4;
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		Matrix matrix = new Matrix();
		matrix.preScale(1, -1.2f);

		Bitmap reflectionBitmap = Bitmap.createBitmap(bitmap, 0, height / 2,
				width, height / 2, matrix, true);

		Bitmap combinedBitmap = Bitmap.createBitmap(width, (height / 5)
				+ height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(combinedBitmap);
		canvas.drawBitmap(bitmap, 0, 0, null);
		
		canvas.drawBitmap(reflectionBitmap, 0, height + reflectionGap, null);

		Paint defaultPaint = new Paint();
		LinearGradient shader = new LinearGradient(0, height, 0,
				combinedBitmap.getHeight() + reflectionGap, 0x80ffffff,
				0x00ffffff, Shader.TileMode.CLAMP);
		defaultPaint.setShader(shader);
		defaultPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawRect(0, height, width, combinedBitmap.getHeight(),
				defaultPaint);

		return combinedBitmap;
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

	/**
	 * Estimates text width for right alignment instead of measuring it. Up to 3 characters cost 4
	 * plus 16 per extra character; longer text costs 8 plus 16 per character beyond two. So 1,234
	 * gives 8+16*3 = 56 and 500 gives 36.
	 */
	private int getN(String Tst) {
		int lenn;
		if (Tst.length() <= 3) {
			lenn = 4 + (16 * (Tst.length() - 1));
		} else {
			lenn = 8 + (16 * (Tst.length() - 2));
		}
		return lenn;
	}

	/**
	 * The same estimate scaled for 22px T3 text, at 13px per character: 1,234 gives 6+13*3 = 45.
	 */
	private int getNT3(String Tst) {
		int lenn;
		if (Tst.length() <= 3) {
			lenn = 3 + (13 * (Tst.length() - 1));
		} else {
			lenn = 6 + (13 * (Tst.length() - 2));
		}
		return lenn;
	}

	/**
	 * Estimate at 11px per character, used with 18px T4 text and also for the mode 1 and 2 totals
	 * line. 1,234 gives 4+11*3 = 37.
	 */
	private int getNT4(String Tst) {
		int lenn;
		if (Tst.length() <= 3) {
			lenn = 3 + (11 * (Tst.length() - 1));
		} else {
			lenn = 4 + (11 * (Tst.length() - 2));
		}
		return lenn;
	}

	/**
	 * Estimate at 12px per character for 20px T7 text: 1,234 gives 42 and 500 gives 27. An empty
	 * string gives 3-12 = -9, which moves it 9px right.
	 */
	private int getNT7(String Tst) {
		int lenn;
		if (Tst.length() <= 3) {
			lenn = 3 + (12 * (Tst.length() - 1));
		} else {
			lenn = 6 + (12 * (Tst.length() - 2));
		}
		return lenn;
	}

	/**
	 * Mode 0 prints the form mSerch from local tables. The header comes from DBUtil.PItem.getData
	 * and the item lines are grouped from qitems, 38 per page; saved adds the frames, remarks and
	 * total.
	 */
	private void printAtrade() {

		// 進貨...
		mmax = 38;
		data = DBUtil.PItem.getData(this, mSerch, mKind, true);

		locH = 25;

		vBitmap = Bitmap.createBitmap(1150, 1500, Bitmap.Config.RGB_565);
		vBitmapCanvas = new Canvas(vBitmap);

		StringBuffer mBuf = new StringBuffer();
		SQLiteDatabase db = Utilis.getDB(this);
		// The quantity column is UNIT plus the first digit of mKind plus 0, so kind 30 sums UNIT30
		// and kind 11 sums UNIT10. Lines with the same goods number, name, price and PS are
		// merged.
		mBuf.append("select GOODSNO,GOODSNAME,sum(UNIT"+ mKind.substring(0, 1)+ "0),UNITPRICE,sum(SUBPRICE),P"+ data.nTrade+",PS");
		mBuf.append(" from qitems where FORMNO= ? and QKIND LIKE ? group by GOODSNO,GOODSNAME,UNITPRICE,PS order by CREATEDATETIME,HANDNO ");

		// The kind filter is the first digit plus %, so kind 31 matches every kind starting with
		// 3.
		Cursor cs = db.rawQuery(mBuf.toString(),
				new String[] { String.valueOf(mSerch), mKind.substring(0, 1) + "%" });
		if (cs.getCount() > 0) {

			// Integer division gives whole pages: 39 lines give 38/38+1 = 2, and 38 lines give 1.
			// Math.round on an int result changes nothing.
			PageT = Math.round((cs.getCount() - 1) / mmax + 1);
			TotRec = cs.getCount();
			// 取回客戶的 地址/電話
			mBuf.delete(0, mBuf.toString().length());
			// Kind 10 looks up the contact in qfact and every other kind in qcust. With no match,
			// uMobil and uAddress keep their earlier values.
			if (mKind.equalsIgnoreCase("10")) {
				mBuf.append("select MOBIL,ADDRESS from qfact where FACTNO=? and TR LIKE ?");
			} else {
				mBuf.append("select MOBIL,ADDRESS from qcust where CUSTNO=? and TR LIKE ?");
			}
			Cursor ccs = db.rawQuery(mBuf.toString(),
					new String[] { String.valueOf(data.mUser), mKind.substring(0, 1) + "%" });
			if (ccs.getCount() > 0) {
				ccs.moveToFirst();
				uMobil = ccs.getString(0);
				uAddress = ccs.getString(1);
			}
			ccs.close();

			half = stdY + 220 + (cs.getCount() + 1) * locH;
			makeTitle(xMode);

			cs.moveToFirst();
			for (int xxx = 0; xxx < cs.getCount(); xxx++) {

				// The first line sits at y 50+220+25 = 295. The goods number uses T7; the other
				// columns use T3.
				vBitmapCanvas.drawText(cs.getString(0), stdX + 100, stdY	+ locYgap + (max + 1) * locH, mPaintT7);

				vBitmapCanvas
						.drawText(cs.getString(1), stdX + 385, stdY
								+ locYgap + (max + 1) * locH, mPaintT3);

				// The quantity is right-aligned at 760 with 16px per character, so 12 starts at
				// -10+760-32 = 718.
				vBitmapCanvas.drawText(cs.getString(2),
						stdX + 760 - (cs.getString(2).length() * 16),
						stdY + locYgap + (max + 1) * locH, mPaintT3);

				vBitmapCanvas.drawText(df.format(cs.getDouble(3)),
						stdX + 870
								- getNT3(df.format(cs.getDouble(3))),
						stdY + locYgap + (max + 1) * locH, mPaintT3);

				vBitmapCanvas.drawText(df.format(cs.getDouble(4)),
						stdX + 1030
								- getNT3(df.format(cs.getDouble(4))),
						stdY + locYgap + (max + 1) * locH, mPaintT3);

				PageTT = PageTT + cs.getDouble(4);

				max++;
				// half follows the row count, so the remark box lands under the last line.
				half = stdY + locYgap + (max + 1) * locH;

				// page full: save it and start a new one
				if (max % mmax == 0) {
					saved(xMode);
					makeTitle(xMode);
					max = 0;
				}

				cs.moveToNext();
			}

			// Only a partly filled last page is saved here. A form whose line count is a multiple
			// of 38 was already fully saved in the loop.
			if (max != 0) {
				saved(xMode);
			}

			cs.close();
			makePic();

		} else {
			// With no item lines nothing is drawn and the activity closes; the database is still
			// closed below.
			finish();
		}
		db.close();
	}

	/**
	 * Modes 1 and 2 print a day report for the date in mSerch on a 1650x1200 landscape page, 20
	 * rows per page, and mode 2 adds each receipt's item lines. With server import active, the SQL
	 * runs remotely and mHandlerQDR_TODAY draws the reply; otherwise the same SQL runs on the
	 * local database.
	 */
	private void printAday(int xMode)
	{
		vBitmap = Bitmap.createBitmap(1650, 1200, Bitmap.Config.RGB_565);
		vBitmapCanvas = new Canvas(vBitmap);
		mmax = 20;
		// Column positions for the eight amounts, with right edges at xx[y]+60. makeTitle places
		// the captions from the same entries, so they must be set before any makeTitle call,
		// including the one in the handler.
		xx[0]=610 ;
		xx[1]=750;
		xx[2]=840;
		xx[3]=940;
		xx[4]=1080;
		xx[5]=1260;
		xx[6]=1390;
		xx[7]=1520;
		xx[8]=1650;
		
		StringBuffer mBuf = new StringBuffer();
		// Without a date nothing is queried and the activity closes.
		if(mSerch!=null && mSerch.length()>0){
			// Slashes become dashes, so the WHERE clauses compare against a dash-separated date.
			mSerch = mSerch.replace("/", "-") ;
			// The balance still owed for this kind across all dates: total BSUM minus the sums of
			// CASH, CARD, ORDCASH, ORDCARD and ATM, rounded.
			String SQL_ALLSUM = "select round(sum(BSUM)-(sum(CASH)+sum(CARD)+sum(ORDCASH)+sum(ORDCARD)+sum(ATM))) from qhead where QKIND='"+ mKind + "' " ;
			int ORS = Utilis.toInt(Utilis.getIni(this, "SYS", "DEPT_SEND", 6));
			String SQL_ALLSUM1;
			// DEPT_SEND 2 counts only confirmed, unchecked rows. Any other value counts confirmed
			// rows plus checked rows that are not confirmed.
			if(ORS==2){SQL_ALLSUM1 = SQL_ALLSUM + " and ISCONFIRM='Y' and ISCHECK='N'"; }
			else {  SQL_ALLSUM1 = SQL_ALLSUM + " and (ISCONFIRM='Y' or (ISCHECK='Y' and ISCONFIRM='N'))"; }		
			if(mDept.length()>0) SQL_ALLSUM1 = SQL_ALLSUM1 + " and DEPTNO='" + mDept + "'" ;
			
			
			// A receipt belongs to the day when its form or finish date equals mSerch and it is
			// confirmed, or when its order date equals mSerch and it is checked. The next two
			// queries use the same condition.
			String SQL_TODAY_TOTAL = "select round(sum(TURESUM)),round(sum(BSUM)),round(sum(BSUM-TURESUM-TRCASH)),round(sum(DISMONEY)),sum(CASH),sum(CARD),sum(ATM),sum(TRCASH),sum(ATOT),sum(ORDCASH),sum(ORDCARD)";
			SQL_TODAY_TOTAL = SQL_TODAY_TOTAL + " from qhead where (((FORMDATE= '"+mSerch+"' or FINEDATE = '"+mSerch+"') and ISCONFIRM='Y' ) or (ORDDATE= '"+mSerch+"' and ISCHECK='Y' )) and QKIND ='"+mKind+"'";
			if(mDept.length()>0) SQL_TODAY_TOTAL = SQL_TODAY_TOTAL + " and DEPTNO='" + mDept + "'" ;
			
			// The per-PS1 breakdown is only sent to the server; the local branch does not run it.
			String SQL_TODAY_PART = "select PS1,round(sum(BSUM))";
			SQL_TODAY_PART = SQL_TODAY_PART + " from qhead where (((FORMDATE= '"+mSerch+"' or FINEDATE = '"+mSerch+"') and ISCONFIRM='Y' ) or (ORDDATE= '"+mSerch+"' and ISCHECK='Y' )) and QKIND ='"+mKind+"'";
			if(mDept.length()>0) SQL_TODAY_PART = SQL_TODAY_PART + " and DEPTNO='" + mDept + "'" ;
			String SQL_TODAY_PART1= SQL_TODAY_PART + " group by PS1" ;

			mBuf.delete(0, mBuf.toString().length());
			// This column order fixes the indexes the drawing code reads: 0 to 3 are text, 4 to 11
			// the eight amounts, 12 PS1, 13 HANDNO and 14 TRADETYPE. ORDCASH and ORDCARD, at 15
			// and 16, are not drawn.
			mBuf.append("select FORMNO,USER,USERNAME,EMPNAME,TURESUM,BSUM,BSUM-TURESUM-TRCASH,DISMONEY,CASH,CARD,ATM,TRCASH,PS1,HANDNO,TRADETYPE,ORDCASH,ORDCARD");
			mBuf.append(" from qhead where  (((FORMDATE= '"+mSerch+"' or FINEDATE = '"+mSerch+"') and ISCONFIRM='Y' ) or (ORDDATE= '"+mSerch+"' and ISCHECK='Y' ))");
			
			
			if(mDept.length()>0) mBuf.append(" and DEPTNO='" + mDept + "'") ;
			mBuf.append(" and QKIND ='"+mKind+"' order by FORMNO,CREATEDATETIME");
			String SQL_TODAY = mBuf.toString();
			
			//品號
			//品名
			//件數
			//單價
			//折扣
			//小計
			String SQL_TODAY_QITEMS = "select GOODSNOS,GOODSNAME,UNIT" + mKind.substring(0, 1) + "0,UNITPRICE,DISCOUNT,SUBPRICE from qitems where FORMNO ='mFORMNO' order by CREATEDATETIME desc";
			
			// The item query keeps the literal mFORMNO, which is replaced per receipt before the
			// query runs, and lists items newest first. Modes other than 2 send WITHOUT in its
			// place.
			if(xMode!=2) SQL_TODAY_QITEMS="WITHOUT";

			//判斷是否連上伺服器
			if(Utilis.haveInternet(this) && Utilis.toInt(Utilis.getIni(this, "SYS", "IMPORT", 3))==1 && !Utilis.getIni(this, "SYS", "DEPT_SEND", 4).equalsIgnoreCase("0")){

				// The remote path needs a network connection, IMPORT field 3 equal to 1, and
				// DEPT_SEND field 4 other than 0.
				StringBuffer bfstr = new StringBuffer();
				StringBuffer bfstrF= new StringBuffer();
				
				// Values and parameter names are built as two parallel semicolon lists and then
				// split again. So neither the SQL nor mSerch, mDept or mKind may contain a
				// semicolon, or names and values would shift. SQL_TODAY has no trailing semicolon,
				// so both lists end with the same count.
				bfstr.append(Utilis.getIni(this, "SYS", "IMPORT", 2)).append(";");bfstrF.append("UID").append(";");
				
				bfstr.append(SQL_ALLSUM1).append(";");bfstrF.append("SQL_ALLSUM").append(";");
				
				bfstr.append(SQL_TODAY_TOTAL).append(";");bfstrF.append("SQL_TODAY_TOTAL").append(";");
				bfstr.append(SQL_TODAY_PART1).append(";");bfstrF.append("SQL_TODAY_PART").append(";");
				bfstr.append(SQL_TODAY_QITEMS).append(";");bfstrF.append("SQL_TODAY_QITEMS").append(";");
				bfstr.append(""+SQL_TODAY);bfstrF.append("SQL_TODAY");
				
				String[] fields = bfstr.toString().split(";");
				String[] fieldFs = bfstrF.toString().split(";");
				// The endpoint is qrep_today.php under the host from IMPORT field 1 and the folder
				// from IMPORT field 2. File.separator is / on Android.
				uriAPI = "http://" + Utilis.getIni(this, "SYS", "IMPORT", 1)+ File.separator + Utilis.getIni(this, "SYS", "IMPORT", 2)+ File.separator+  "qrep_today.php";
				
				HttpPost httpRequest = new HttpPost(uriAPI);
				Log.i("DOWNLOAD_2", "呼叫執行緒PHP___到此一遊"+uriAPI);
				List<NameValuePair> params=new ArrayList<NameValuePair>();
				
				for(int x=0;x<fields.length;x++){
					params.add(new BasicNameValuePair(fieldFs[x], fields[x]));
				}	
				
				// The request runs off the main thread, and only a 200 reply reaches the handler.
				// Any other status, or an exception, draws nothing and saves no page.
				new Thread() {
				public void run() {
				try
				{	
					// Parameters are form-encoded as UTF-8.
					httpRequest.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
					HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
					if(httpResponse.getStatusLine().getStatusCode() == 200)
					{				
						// 取得回應字串
						String strResult = EntityUtils.toString(httpResponse.getEntity());
						
						mHandlerQDR_TODAY.obtainMessage(1, strResult).sendToTarget(); 
					}
				}
				catch (Exception e){
					e.printStackTrace();
				}
				}
				}.start();
				
			}
			else
			{
				// allSum is read before makeTitle, because the header prints it.
				SQLiteDatabase db=Utilis.getDB(this);
				Cursor allcs = db.rawQuery(SQL_ALLSUM1,null);
				allcs.moveToFirst();
				allSum = allcs.getDouble(0);
				allcs.close();
				makeTitle(xMode);
				Cursor csS = db.rawQuery(SQL_TODAY_TOTAL,null);
				if(csS.getCount()>0)
				{
					csS.moveToFirst();
					// The eight day totals go on the header line at y 100+180-60 = 220.
					for(int y=0; y<=7; y++)
					{
						vBitmapCanvas.drawText("" + df.format(csS.getDouble(y)), stdX + xx[y] + 60 - getNT4(""+df.format(csS.getDouble(y))), stdY + locX - 60, mPaintT7);
					}
					// Column 8, the summed ATOT, is printed as the piece count.
					vBitmapCanvas.drawText(csS.getInt(8)+"(件)", stdX + 150, stdY + locX - 60, mPaintT7);
				}
				csS.close();
				
				Cursor cs = db.rawQuery(SQL_TODAY,null);
				if(cs.getCount()>0)
				{

					// 41 receipts give 40/20+1 = 3 pages. Only receipt rows are counted here.
					PageT = Math.round(((cs.getCount()-1) / mmax)+1);
					// A fresh cursor sits before the first row, so moveToNext visits every row.
					while (cs.moveToNext())
					{
						vBitmapCanvas.drawText("" + cs.getString(0), stdX + 50, stdY + locX + (max * locY ), mPaintT7);
						vBitmapCanvas.drawText("" + cs.getString(1)+"/"+cs.getString(2), stdX + 230, stdY + locX + (max * locY ), mPaintT7);
						vBitmapCanvas.drawText("" + cs.getString(3), stdX + 460, stdY + locX + (max * locY ), mPaintT7);
						
						for(int y=0; y<=7; y++)
						{
							vBitmapCanvas.drawText("" + df.format(cs.getDouble(y+4)), stdX + xx[y] + 60 - getNT7(""+df.format(cs.getDouble(y+4))), stdY + locX + (max * locY ), mPaintT7);
						}
						
						vBitmapCanvas.drawText("" + cs.getString(12), stdX + 50, stdY + locX + 20 + (max * locY ), mPaintT7);
						vBitmapCanvas.drawText("" + cs.getString(13), stdX + 160, stdY + locX + 20 + (max * locY ), mPaintT7);
						// TRADETYPE must be a valid index into tradeStr.
						vBitmapCanvas.drawText("" + tradeStr[cs.getInt(14)], stdX + 230, stdY + locX + 20 + (max * locY ), mPaintT7);
						
						// Outlines the receipt's row, from the previous baseline plus 24 to this
						// baseline plus 24.
						vBitmapCanvas.drawRect(stdX + 45, stdY + locX + ((max-1) * locY ) + 24 , stdX + 1600, stdY + locX + (max * locY ) + 24, mPaintT5);
						if(xMode==2)
						{
							// Runs the item query for this receipt. The item caption line shares
							// the receipt's second text line, and then the row count advances.
							String SQL_QITEMS = SQL_TODAY_QITEMS.replace("mFORMNO", cs.getString(0)) ;
							Cursor csi = db.rawQuery(SQL_QITEMS,null);
							
							if(csi.getCount()>0)
							{
								vBitmapCanvas.drawText("貨 號 & 品 名", stdX + 400, stdY + locX + 20 + (max * locY ), mPaintT7);
								vBitmapCanvas.drawText("件 數", stdX + xx[0] + 20, stdY + locX + 20 + (max * locY ), mPaintT7);
								vBitmapCanvas.drawText("單 價", stdX + xx[1] + 20, stdY + locX + 20 + (max * locY ), mPaintT7);
								vBitmapCanvas.drawText("折 數", stdX + xx[2] + 20, stdY + locX + 20 + (max * locY ), mPaintT7);
								vBitmapCanvas.drawText("小 計", stdX + xx[3] + 20, stdY + locX + 20 + (max * locY ), mPaintT7);
								
								max++;
								if((max % mmax) == 0){
									saved(xMode);
									makeTitle(xMode);
									max = 0;
								}
								
								while(csi.moveToNext())
								{
									vBitmapCanvas.drawText("" + csi.getString(0), stdX + 170, stdY + locX + (max * locY ), mPaintT7);
									vBitmapCanvas.drawText("" + csi.getString(1), stdX + 400, stdY + locX + (max * locY ), mPaintT7);
									for(int y=0; y<=3; y++)
									{
										vBitmapCanvas.drawText("" + df.format(csi.getDouble(y+2)), stdX + xx[y] + 60 - getNT7(""+df.format(csi.getDouble(y+2))), stdY + locX + (max * locY ), mPaintT7);
									}
									
									max++;
									if((max % mmax) == 0){
										saved(xMode);
										makeTitle(xMode);
										max = 0;
									}
								}
							}
							else
							{
								max++;
								if((max % mmax) == 0){
									saved(xMode);
									makeTitle(xMode);
									max = 0;
								}
							}
						}
						else
						{
							max++;
							if((max % mmax) == 0){
								saved(xMode);
								makeTitle(xMode);
								max = 0;
							}
						}
					}

					// A partly filled last page is saved; a full one was already saved in the
					// loop.
					if(max!=0) saved(xMode);
				}
				cs.close();
				db.close();
				
				makePic();
			}
		}
		else
		{
			finish();
		}
	}

	/**
	 * Modes 3 and 4 print a statement from mBufStr on a 1200x1650 page, 40 rows per page. Each
	 * record has a summary line, and mode 4 also prints the record's item lines under a shaded
	 * summary row. The layout of the summary line depends on mKind.
	 */
	private void printApay(int xMode) {
		vBitmap = Bitmap.createBitmap(1200, 1650, Bitmap.Config.RGB_565);
		vBitmapCanvas = new Canvas(vBitmap);
		makeTitle(xMode);
		String[] LineH, Linea, LinesH, Lines;
		mmax = 40;
		locY = 30;
		// xx is set after makeTitle, whose mode 3 and 4 header uses fixed x values. xi holds the
		// kind 10 positions and it holds the item columns.
		xx[0] = 180;
		xx[1] = 50;
		xx[2] = 550;
		xx[3] = 400;
		xx[4] = 700;
		xx[5] = 850;
		xx[6] = 1000;

		int[] xi = { 180, 50, 400, 550, 700, 850 };
		int[] it = { 150, 320, 840, 920, 1020, 1120 };
		// Records are separated by ;HHHH CR LF; without that marker after position 2, nothing is
		// drawn or saved. The buffer and each record lose their last six characters before
		// splitting.
		if (mBufStr.indexOf("HHHH\r\n") > 2) {
			LineH = mBufStr.substring(0, mBufStr.length() - 6).split(";HHHH\r\n");
			for (int yy = 0; yy < LineH.length; yy++) {
				// Within a record, the first piece is the summary line, and the rest, split on
				// ;SSSS CR LF, are item lines.
				LinesH = LineH[yy].substring(0, LineH[yy].length() - 6).split(";SSSS\r\n");
				Linea = LinesH[0].split(";");
				// Kind 10 prints fields 0 to 4. The payable amount is parsed straight from the
				// text by BigDecimal, which throws NumberFormatException when field 2 is not a
				// number.
				if (mKind.equalsIgnoreCase("10")) {
					if (xMode == 4) {
						vBitmapCanvas.drawRect(stdX + 47, stdY + locX + 10 + (max * locY), stdX + 1133, stdY + locX + 10
								 + ((max + 1) * locY), mPaintT8);
						vBitmapCanvas.drawText("" + Linea[0], stdX + xi[0], stdY + locX + ((max + 1) * locY) + 2, mPaintT9);
						vBitmapCanvas.drawText("" + Linea[1], stdX + xi[1], stdY + locX + ((max + 1) * locY) + 2, mPaintT9);
						vBitmapCanvas.drawText("應付 : " + new BigDecimal(Linea[2]).toString(), stdX + xi[2], stdY + locX + ((max + 1) * locY) + 2,
								mPaintT9);
						vBitmapCanvas.drawText(Linea[3] + " (件)", stdX + xi[3], stdY + locX + ((max + 1) * locY) + 2, mPaintT9);
						vBitmapCanvas.drawText("共 : " + Linea[4] + " 款", stdX + xi[4], stdY + locX + ((max + 1) * locY) + 2, mPaintT9);
					} else {
						vBitmapCanvas.drawText("" + Linea[0], stdX + xi[0], stdY + locX + ((max + 1) * locY), mPaintT6);
						vBitmapCanvas.drawText("" + Linea[1], stdX + xi[1], stdY + locX + ((max + 1) * locY), mPaintT6);
						vBitmapCanvas.drawText("應付 : " + new BigDecimal(Linea[2]).toString(), stdX + xi[2], stdY + locX + ((max + 1) * locY),
								mPaintT6);
						vBitmapCanvas.drawText(Linea[3] + " (件)", stdX + xi[3], stdY + locX + ((max + 1) * locY), mPaintT6);
						vBitmapCanvas.drawText("共 : " + Linea[4] + " 款", stdX + xi[4], stdY + locX + ((max + 1) * locY), mPaintT6);
					}
				} else if (mKind.equalsIgnoreCase("30") || mKind.equalsIgnoreCase("31") || mKind.equalsIgnoreCase("11")) {
					// Kinds 30, 31 and 11 print fields 0, 1, 2, 8, 4, 5 and 6. new BigDecimal of a
					// double prints its exact binary value: 1500.0 prints as 1500, while 0.1 would
					// print as a long fraction.
					if (xMode == 4) {
						vBitmapCanvas.drawRect(stdX + 47, stdY + locX + 10 + (max * locY), stdX + 1133, stdY + locX + 10
								+ ((max + 1) * locY), mPaintT8);
						vBitmapCanvas.drawText("" + Linea[0], stdX + xx[0], stdY + locX + ((max + 1) * locY) + 2, mPaintT9);
						vBitmapCanvas.drawText("" + Linea[1], stdX + xx[1], stdY + locX + ((max + 1) * locY) + 2, mPaintT9);
						vBitmapCanvas.drawText(Linea[2] + " (件)", stdX + xx[2], stdY + locX + ((max + 1) * locY) + 2, mPaintT9);
						vBitmapCanvas.drawText("應收 : " + new BigDecimal(Utilis.toDouble(Linea[8])).toString(), stdX + xx[3], stdY + locX + ((max + 1) * locY) + 2,
								mPaintT9);
						vBitmapCanvas.drawText("現 : " + new BigDecimal(Utilis.toDouble(Linea[4])).toString(), stdX + xx[4], stdY + locX + ((max + 1) * locY) + 2,
								mPaintT9);
						vBitmapCanvas.drawText("票 : " + new BigDecimal(Utilis.toDouble(Linea[5])).toString(), stdX + xx[5], stdY + locX + ((max + 1) * locY) + 2,
								mPaintT9);
						vBitmapCanvas.drawText("代運 : " + Linea[6], stdX + xx[6], stdY + locX + ((max + 1) * locY) + 2, mPaintT9);
					} else {
						vBitmapCanvas.drawText("" + Linea[0], stdX + xx[0], stdY + locX + ((max + 1) * locY), mPaintT6);
						vBitmapCanvas.drawText("" + Linea[1], stdX + xx[1], stdY + locX + ((max + 1) * locY), mPaintT6);
						vBitmapCanvas.drawText(Linea[2] + " (件)", stdX + xx[2], stdY + locX + ((max + 1) * locY), mPaintT6);
						vBitmapCanvas.drawText("應收 : " + new BigDecimal(Utilis.toDouble(Linea[8])).toString(), stdX + xx[3], stdY + locX + ((max + 1) * locY),
								mPaintT6);
						vBitmapCanvas.drawText("現 : " + new BigDecimal(Utilis.toDouble(Linea[4])).toString(), stdX + xx[4], stdY + locX + ((max + 1) * locY),
								mPaintT6);
						vBitmapCanvas.drawText("票 : " + new BigDecimal(Utilis.toDouble(Linea[5])).toString(), stdX + xx[5], stdY + locX + ((max + 1) * locY),
								mPaintT6);
						vBitmapCanvas.drawText("代運 : " + Linea[6], stdX + xx[6], stdY + locX + ((max + 1) * locY), mPaintT6);
					}
				} else {
					// Other kinds always use the bold paint, and mode 4 adds the shaded band.
					if (xMode == 4) {
						vBitmapCanvas.drawRect(stdX + 47, stdY + locX + 10 + (max * locY), stdX + 1133, stdY + locX + 10
								+ ((max + 1) * locY), mPaintT8);
					}
					vBitmapCanvas.drawText("" + Linea[0], stdX + xx[0], stdY + locX + ((max + 1) * locY) + 2, mPaintT9);
					vBitmapCanvas.drawText("" + Linea[1], stdX + xx[1], stdY + locX + ((max + 1) * locY) + 2, mPaintT9);
					// When field 12 equals mSerch, the row prints as given. Otherwise plus signs
					// in the quantity become minus signs, and the amount is shown after field 12
					// with a leading minus.
					if (Linea[12].equalsIgnoreCase(mSerch)) {
						vBitmapCanvas.drawText(Linea[2] + " (件)", stdX + xx[2], stdY + locX + ((max + 1) * locY) + 2, mPaintT9);
						vBitmapCanvas.drawText("金額 : " + new BigDecimal(Utilis.toDouble(Linea[8])).toString(), stdX + xx[3], stdY + locX + ((max + 1) * locY) + 2,
								mPaintT9);
					} else {
						vBitmapCanvas.drawText(Linea[2].replace("+", "-") + " (件)", stdX + xx[2], stdY + locX + ((max + 1) * locY) + 2, mPaintT9);
						vBitmapCanvas.drawText("(轉" + Linea[12] + ") -" + Linea[8], stdX + xx[3], stdY + locX + ((max + 1) * locY) + 2, mPaintT9);
					}
					vBitmapCanvas.drawText("現 : " + new BigDecimal(Utilis.toDouble(Linea[4])).toString(), stdX + xx[4], stdY + locX + ((max + 1) * locY) + 2,
							mPaintT9);
					vBitmapCanvas.drawText("票 : " + new BigDecimal(Utilis.toDouble(Linea[5])).toString(), stdX + xx[5], stdY + locX + ((max + 1) * locY) + 2,
							mPaintT9);
					vBitmapCanvas.drawText("代運 : " + new BigDecimal(Utilis.toDouble(Linea[6])).toString(), stdX + xx[6], stdY + locX + ((max + 1) * locY) + 2,
							mPaintT9);
				}

				// Zero-width rectangles give the row's left and right borders, and a zero-height
				// one gives its top rule.
				vBitmapCanvas.drawRect(stdX + 1133, stdY + locX + 10 + max * locY, stdX + 1133, stdY + locX + 10 + ((max + 1) * locY), mPaintT5);
				vBitmapCanvas.drawRect(stdX + 45, stdY + locX + 10 + max * locY, stdX + 45, stdY + locX + 10 + ((max + 1) * locY), mPaintT5);
				vBitmapCanvas.drawRect(stdX + 45, stdY + locX + 10 + max * locY, stdX + 1133, stdY + locX + 10 + (max * locY), mPaintT5);
				max++;
				if (max % mmax == 0) {
					saved(xMode);
					makeTitle(xMode);
					max = 0;
				}
				// Item fields 0 and 1 are left-aligned, and fields 2 to 4 are right-aligned at
				// it[2], it[3] and it[4]. The exception is kinds 20 and 21, which print field 2 as
				// plain text starting at it[2]-80.
				if (xMode == 4) {
					for (int xy = 1; xy < LinesH.length; xy++) {
						Lines = LinesH[xy].split(";");
						vBitmapCanvas.drawText("" + Lines[0], stdX + it[0], stdY + locX + ((max + 1) * locY), mPaintT3);
						vBitmapCanvas.drawText("" + Lines[1], stdX + it[1], stdY + locX + ((max + 1) * locY), mPaintT3);
						if (mKind.equalsIgnoreCase("20") || mKind.equalsIgnoreCase("21")) {
							 vBitmapCanvas.drawText(Lines[2], stdX + it[2] - 80, stdY + locX + ((max + 1) * locY), mPaintT3);
						} else {
							vBitmapCanvas.drawText(new BigDecimal(Utilis.toDouble(Lines[2])).toString(), stdX + it[2] - getNT3(new BigDecimal(Utilis.toDouble(Lines[2])).toString()), stdY + locX + ((max + 1) * locY) , mPaintT3);
						}
						 vBitmapCanvas.drawText(new BigDecimal(Utilis.toDouble(Lines[3])).toString(), stdX + it[3] - getNT3(new BigDecimal(Utilis.toDouble(Lines[3])).toString()), stdY + locX + ((max + 1) * locY) , mPaintT3);
						 vBitmapCanvas.drawText("" + df.format(Utilis.toDouble(Lines[4])), stdX + it[4] - getNT3(new BigDecimal(Utilis.toDouble(Lines[4])).toString()), stdY + locX + ((max + 1) * locY) , mPaintT3);
						vBitmapCanvas.drawRect(stdX + 1133, stdY + locX + 10 + max * locY, stdX + 1133, stdY + locX + 10 + ((max + 1) * locY), mPaintT5);
						vBitmapCanvas.drawRect(stdX + 45, stdY + locX + 10 + max * locY, stdX + 45, stdY + locX + 10 + ((max + 1) * locY), mPaintT5);
						// separator band every five detail lines, except after the last one
						if (xy % 5 == 0 && xy != LinesH.length - 1)
							vBitmapCanvas.drawRect(stdX + 47, stdY + locX + 10 + (max + 1) * locY - 5, stdX + 1133, stdY + locX + 10 + (max + 1) * locY - 3, mPaintT8);
						max++;
						if (max % mmax == 0) {
							saved(xMode);
							makeTitle(xMode);
							max = 0;
						}
					}
				} else {
					// Mode 3 closes each record with a rule under its summary row.
					vBitmapCanvas.drawRect(stdX + 45, stdY + locX + 10 + max * locY, stdX + 1133, stdY + locX + 10 + max * locY, mPaintT5);
					if (max != 0 && max % mmax == 0) {
						saved(xMode);
						makeTitle(xMode);
						max = 0;
					}
				}

			}
			if (max != 0)
				saved(xMode);
			makePic();
		}
	}

	/**
	 * Modes 7 to 9 print a goods list from mBufStr, 45 rows per page, with fields at the xx
	 * positions set per mode. Mode 7 prints seven fields, mode 8 six and mode 9 five.
	 */
	private void printSupperSale(int xMode) {
		vBitmap = Bitmap.createBitmap(1200, 1650, Bitmap.Config.RGB_565);
		vBitmapCanvas = new Canvas(vBitmap);
		if (xMode == 7) {
			xx[0] = 50;
			xx[1] = 250;
			xx[2] = 530;
			xx[3] = 850;
			xx[4] = 900;
			xx[5] = 990;
			xx[6] = 1080;
		} else if (xMode == 8) {
			xx[0] = 50;
			xx[1] = 200;
			xx[2] = 430;
			xx[3] = 590;
			xx[4] = 840;
			xx[5] = 990;
		} else if (xMode == 9) {
			xx[0] = 50;
			xx[1] = 200;
			xx[2] = 430;
			xx[3] = 650;
			xx[4] = 890;
		}
		// makeTitle reads xx for its captions, so it runs only after the mode's columns are set.
		makeTitle(xMode);
		mmax = 45;
		locY = 30;
		// The buffer's last six characters are dropped, and the rest is split on ;SSSS CR LF.
		// Piece 0 is skipped, so the data starts at the second piece.
		String mBufStrH = mBufStr.substring(0, mBufStr.length() - 6);
		String[] LineH = mBufStrH.split(";SSSS\r\n");

		for (int yy = 1; yy < LineH.length; yy++) {
			String[] Lines = LineH[yy].split(";");
			// shade every other row
			if (max % 2 != 0) {
				vBitmapCanvas.drawRect(stdX + 47, stdY + locX - 40 + (max * locY), stdX + 1133, stdY + locX - 40 + ((max + 1) * locY), mPaintT8);
			}
			// With stdY 50, locX 120 and locY 30, the first row's baseline is 50+120-50+30 = 150,
			// and each later row is 30px lower.
			vBitmapCanvas.drawText("" + Lines[0], stdX + xx[0], stdY + locX - 50 + ((max + 1) * locY), mPaintT7);
			vBitmapCanvas.drawText("" + Lines[1], stdX + xx[1], stdY + locX - 50 + ((max + 1) * locY), mPaintT7);
			vBitmapCanvas.drawText("" + Lines[2], stdX + xx[2], stdY + locX - 50 + ((max + 1) * locY), mPaintT7);
			vBitmapCanvas.drawText("" + Lines[3], stdX + xx[3], stdY + locX - 50 + ((max + 1) * locY), mPaintT7);
			vBitmapCanvas.drawText("" + Lines[4], stdX + xx[4], stdY + locX - 50 + ((max + 1) * locY), mPaintT7);
			if (xMode < 9)
				vBitmapCanvas.drawText("" + Lines[5], stdX + xx[5], stdY + locX - 50 + ((max + 1) * locY), mPaintT7);
			if (xMode == 7)
				vBitmapCanvas.drawText("" + Lines[6], stdX + xx[6], stdY + locX - 50 + ((max + 1) * locY), mPaintT7);
			// The side borders reach 6px below the baseline; saved draws the closing rule at that
			// same height.
			vBitmapCanvas.drawRect(stdX + 1133, stdY + locX - 50 + (max * locY), stdX + 1133, stdY + locX - 50 + ((max + 1) * locY) + 6, mPaintT5);
			vBitmapCanvas.drawRect(stdX + 45, stdY + locX - 50 + (max * locY), stdX + 45, stdY + locX - 50 + ((max + 1) * locY) + 6, mPaintT5);
			max++;
			if (max % mmax == 0) {
				saved(xMode);
				makeTitle(xMode);
				max = 0;
			}
		}
		if (max != 0)
			saved(xMode);
		makePic();
	}

    /**
     * Modes 11, 12 and 15 print rows of six fields from mBufStr, 45 per page. Unlike
     * printSupperSale, every ;SSSS piece of every ;HHHH record is printed, including the first.
     */
    private void printSTD(int xMode) {

        vBitmap = Bitmap.createBitmap(1200, 1650, Bitmap.Config.RGB_565);
        vBitmapCanvas = new Canvas(vBitmap);

        xx[0] = 50;
        xx[1] = 250;
        xx[2] = 480;
        xx[3] = 620;
        xx[4] = 800;
        xx[5] = 970;
        xx[6] = 1080;

        // This first makeTitle runs before locY becomes 30, so a mode 15 header on the first page
        // uses the row height from onCreate; later headers use 30. In mode 15 the call leaves max
        // at 6, so each page holds 39 data rows.
        makeTitle(xMode);

        mmax = 45;

        String[] LineH = null, LinesH = null, Lines = null;
        locY = 30;

        // Without ;HHHH after position 2, nothing is drawn or saved.
        if (mBufStr.indexOf("HHHH\r\n")>2) {

            LineH = mBufStr.substring(0, mBufStr.length()-6).split(";HHHH\r\n");

            for (int yy = 0; yy < LineH.length; yy++) {

                // Each record loses its last six characters before it is split into rows.
                LineH[yy] = LineH[yy].substring(0, LineH[yy].length()-6);

                LinesH = LineH[yy].split(";SSSS\r\n");

                for (int zz = 0; zz < LinesH.length; zz++) {

                    Lines = LinesH[zz].split(";");

                    // Mode 15 shades every row; the other modes shade only odd rows.
                    if (max % 2 != 0 || xMode == 15) {
                        vBitmapCanvas.drawRect(stdX + 47,
                                stdY + locX - 40 + max * locY,
                                stdX + 1133,
                                stdY + locX - 40 + (max + 1) * locY,
                                mPaintT8);
                    }

                    vBitmapCanvas.drawText("" + Lines[0],
                            stdX + xx[0],
                            stdY + locX - 50 + (max + 1) * locY, mPaintT7);

                    vBitmapCanvas.drawText("" + Lines[1],
                            stdX + xx[1],
                            stdY + locX - 50 + (max + 1) * locY, mPaintT7);

                    vBitmapCanvas.drawText("" + Lines[2],
                            stdX + xx[2],
                            stdY + locX - 50 + (max + 1) * locY, mPaintT7);

                    vBitmapCanvas.drawText("" + Lines[3],
                            stdX + xx[3],
                            stdY + locX - 50 + (max + 1) * locY, mPaintT7);

                    vBitmapCanvas.drawText("" + Lines[4],
                            stdX + xx[4],
                            stdY + locX - 50 + (max + 1) * locY, mPaintT7);

                    vBitmapCanvas.drawText("" + Lines[5],
                            stdX + xx[5],
                            stdY + locX - 50 + (max + 1) * locY, mPaintT7);

                    vBitmapCanvas.drawRect(stdX + 1133,
                            stdY + locX - 50 + max * locY,
                            stdX + 1133,
                            stdY + locX - 50 + (max + 1) * locY + 6,
                            mPaintT5);

                    vBitmapCanvas.drawRect(stdX + 45,
                            stdY + locX - 50 + max * locY,
                            stdX + 45,
                            stdY + locX - 50 + (max + 1) * locY + 6,
                            mPaintT5);

                    max++;

                    // Every mmax (45) rows, the full page goes to saved, the row count restarts
                    // and the title is drawn again from the top, as on the first page.
                    if (max % mmax == 0) {
                        // max is zeroed before makeTitle because mode 15's header adds its own six
                        // title rows to max; resetting afterwards would drop them.
                        saved(xMode);
                        max = 0;
                        makeTitle(xMode);
                    }
                }
            }
            if (max != 0) {
                saved(xMode);
            }

            makePic();
        }
    }

    /**
     * Mode 13 prints a two-column sheet from mBufStr, one line per entry and 50 paired rows per
     * page. A summary block and a signature row follow.
     */
    private void printPAN(int xMode) {

        vBitmap = Bitmap.createBitmap(1200, 1650, Bitmap.Config.RGB_565);
        vBitmapCanvas = new Canvas(vBitmap);

        int rightS = 550;

        xx[0] = 50;
        xx[1] = 300;
        xx[2] = 360;
        xx[3] = 430;
        xx[4] = 520;
        // The right-half columns are the left-half ones plus 550. makeTitle case 13 reads xx[0] to
        // xx[9], so these are set before it runs.
        xx[5] = xx[0] + rightS;
        xx[6] = xx[1] + rightS;
        xx[7] = xx[2] + rightS;
        xx[8] = xx[3] + rightS;
        xx[9] = xx[4] + rightS;

        max = 0;

        makeTitle(xMode);

        mmax = 51;

        locY = 30;

        String[] LineH = null, Lines = null;

        // Entries are split on CR LF alone; a buffer without CR LF after position 2 gives no page.
        if (mBufStr.indexOf("\r\n")>2) {

            LineH = mBufStr.split("\r\n");//分割列

            for (int zz = 0; zz < LineH.length; zz++) {

                Lines = LineH[zz].split(";");

                // Even indexes go to the left half and odd ones to the right. max advances only
                // after the right entry, so entries 0 and 1 share row 0.
                if ((zz + 1) % 2 != 0) {
                    rightS = 0;
                } else {
                    rightS = 550;
                }

                // A grey band is drawn behind entries 8, 18, 28 and so on, which on the first page
                // are rows 4, 9 and 14.
                if ((zz + 2) % 10 == 0 && zz > 0) {

                    vBitmapCanvas.drawRect(stdX + 47,
                            stdY + locX - 40 + max * locY,
                            stdX + 1133,
                            stdY + locX - 10 + max * locY,
                            mPaintT8);
                }

                vBitmapCanvas.drawText("" + Lines[0],
                        stdX + xx[0] + rightS,
                        stdY + locX - 50 + (max + 1) * locY, mPaintT7);

                vBitmapCanvas.drawText("" + Lines[1],
                        stdX + xx[1] + rightS,
                        stdY + locX - 50 + (max + 1) * locY, mPaintT7);

                // Prints a blank box under the caption at xx[2].
                vBitmapCanvas.drawText("[____]",
                        stdX + xx[2] + rightS,
                        stdY + locX - 50 + (max + 1) * locY, mPaintT7);

                vBitmapCanvas.drawText("" + Lines[2],
                        stdX + xx[3] + rightS,
                        stdY + locX - 50 + (max + 1) * locY, mPaintT7);

                vBitmapCanvas.drawText("" + Lines[3],
                        stdX + xx[4] + rightS,
                        stdY + locX - 50 + (max + 1) * locY, mPaintT7);

                if ((zz + 1) % 2 == 0) {//偶數列累計矩數

                    max++;
                }

                // The page breaks when max reaches 50, where max+1 equals 51, so each page holds
                // 50 paired rows.
                if ((max + 1) % mmax == 0) {

                    saved(xMode);
                    makeTitle(xMode);
                    max = 0;
                }
            }

            // With 30 or more rows used, the summary block starts on a new page.
            if ((max + 1) > 30) {

                saved(xMode);
                makeTitle(xMode);
                max = 0;
            }

            // From here rightS is 550, so the second text of each summary row goes to the right
            // half.
            rightS = 550;

            // Each summary row takes two row heights. Its box spans 30px and ends 8px below the
            // text baseline.
            max++;
            max++;

            vBitmapCanvas.drawRect(stdX + 45,
                    stdY + locX - 72 + (max + 1) * locY,
                    stdX + 1133,
                    stdY + locX - 42 + (max + 1) * locY,
                    mPaintT5);

            // The first four summary rows print mBufTitle[0] to [7]; the later rows print labels
            // only.
            vBitmapCanvas.drawText("上期存貨量: " + mBufTitle[0], stdX + xx[0],
                    stdY + locX - 50 + (max + 1) * locY, mPaintT1);

            vBitmapCanvas.drawText("上期存貨小計: " + mBufTitle[1],
                    stdX + xx[0] + rightS,
                    stdY + locX - 50 + (max + 1) * locY, mPaintT1);

            max++;
            max++;

            vBitmapCanvas.drawRect(stdX + 45,
                    stdY + locX - 72 + (max + 1) * locY,
                    stdX + 1133,
                    stdY + locX - 42 + (max + 1) * locY,
                    mPaintT5);
            vBitmapCanvas.drawText("本期進出量: " + mBufTitle[2], stdX + xx[0],
                    stdY + locX - 50 + (max + 1) * locY, mPaintT1);

            vBitmapCanvas.drawText("本期進出小計: " + mBufTitle[3],
                    stdX + xx[0] + rightS,
                    stdY + locX - 50 + (max + 1) * locY, mPaintT1);

            max++;
            max++;

            vBitmapCanvas.drawRect(stdX + 45,
                    stdY + locX - 72 + (max + 1) * locY,
                    stdX + 1133,
                    stdY + locX - 42 + (max + 1) * locY,
                    mPaintT5);

            vBitmapCanvas.drawText("本期已銷量: " + mBufTitle[4], stdX + xx[0],
                    stdY + locX - 50 + (max + 1) * locY, mPaintT1);

            vBitmapCanvas.drawText("本期已銷小計: " + mBufTitle[5],
                    stdX + xx[0] + rightS,
                    stdY + locX - 50 + (max + 1) * locY, mPaintT1);

            max++;
            max++;

            vBitmapCanvas.drawRect(stdX + 45,
                    stdY + locX - 72 + (max + 1) * locY,
                    stdX + 1133,
                    stdY + locX - 42 + (max + 1) * locY,
                    mPaintT5);
            vBitmapCanvas.drawText("本期應盤量: " + mBufTitle[6], stdX + xx[0],
                    stdY + locX - 50 + (max + 1) * locY, mPaintT1);

            vBitmapCanvas.drawText("本期應盤小計: " + mBufTitle[7],
                    stdX + xx[0] + rightS,
                    stdY + locX - 50 + (max + 1) * locY, mPaintT1);

            max++;
            max++;

            vBitmapCanvas.drawRect(stdX + 45,
                    stdY + locX - 72 + (max + 1) * locY,
                    stdX + 1133,
                    stdY + locX - 42 + (max + 1) * locY,
                    mPaintT5);

            vBitmapCanvas.drawText("現場盤退量: ", stdX + xx[0],
                    stdY + locX - 50 + (max + 1) * locY, mPaintT1);

            vBitmapCanvas.drawText("現場盤退小計: ",
                    stdX + xx[0] + rightS,
                    stdY + locX - 50 + (max + 1) * locY, mPaintT1);

            max++;
            max++;

            vBitmapCanvas.drawRect(stdX + 45,
                    stdY + locX - 72 + (max + 1) * locY,
                    stdX + 1133,
                    stdY + locX - 42 + (max + 1) * locY,
                    mPaintT5);

            vBitmapCanvas.drawText("本期收負量: ", stdX + xx[0],
                    stdY + locX - 50 + (max + 1) * locY, mPaintT1);

            vBitmapCanvas.drawText("本期收負小計: ",
                    stdX + xx[0] + rightS,
                    stdY + locX - 50 + (max + 1) * locY, mPaintT1);

            max++;
            max++;

            vBitmapCanvas.drawRect(stdX + 45,
                    stdY + locX - 72 + (max + 1) * locY,
                    stdX + 1133,
                    stdY + locX - 42 + (max + 1) * locY,
                    mPaintT5);

            vBitmapCanvas.drawText("實際盤存量: ", stdX + xx[0],
                    stdY + locX - 50 + (max + 1) * locY, mPaintT1);

            vBitmapCanvas.drawText("實際盤存小計: ",
                    stdX + xx[0] + rightS,
                    stdY + locX - 50 + (max + 1) * locY, mPaintT1);

            max++;
            max++;

            vBitmapCanvas.drawRect(stdX + 45,
                    stdY + locX - 72 + (max + 1) * locY,
                    stdX + 1133,
                    stdY + locX - 42 + (max + 1) * locY,
                    mPaintT5);
            vBitmapCanvas.drawText("本期盤銷量: ", stdX + xx[0],
                    stdY + locX - 50 + (max + 1) * locY, mPaintT1);

            vBitmapCanvas.drawText("本期盤銷小計: ",
                    stdX + xx[0] + rightS,
                    stdY + locX - 50 + (max + 1) * locY, mPaintT1);

            max++;
            max++;

            vBitmapCanvas.drawRect(stdX + 45,
                    stdY + locX - 72 + (max + 1) * locY,
                    stdX + 1133,
                    stdY + locX - 42 + (max + 1) * locY,
                    mPaintT5);

            vBitmapCanvas.drawText("本期共銷量: ", stdX + xx[0],
                    stdY + locX - 50 + (max + 1) * locY, mPaintT1);

            vBitmapCanvas.drawText("本期應收合計: ",
                    stdX + xx[0] + rightS,
                    stdY + locX - 50 + (max + 1) * locY, mPaintT1);

            max++;
            max++;

            // The last box is 72px tall and holds the signature labels at baseline -8.
            vBitmapCanvas.drawRect(stdX + 45,
                    stdY + locX - 72 + (max + 1) * locY,
                    stdX + 1133,
                    stdY + locX + (max + 1) * locY,
                    mPaintT5);



            vBitmapCanvas.drawText("經理:", stdX + xx[0], stdY
                    + locX - 8 + (max + 1) * locY, mPaintT1);

            vBitmapCanvas.drawText("會計:", stdX + xx[2], stdY + locX
                    - 8 + (max + 1) * locY, mPaintT1);

            vBitmapCanvas.drawText("業務:", stdX + xx[0] + rightS, stdY
                    + locX - 8 + (max + 1) * locY, mPaintT1);

            vBitmapCanvas.drawText("客戶:", stdX + xx[2] + rightS, stdY
                    + locX - 8 + (max + 1) * locY, mPaintT1);

            // max is always above 0 after the summary rows, so this last page is always saved.
            if (max != 0) {
                saved(xMode);
            }

            makePic();
        }
    }

	/**
	 * Mode 14 prints a sheet from mBufStr in sections split on ;SETPAGE CR LF: section 1 holds
	 * totals, section 2 entries split on ;HH20, and section 3 sales split on ;HH30 with items
	 * split on ;II30. It prints the two-column entries, then each sale followed by its items, then
	 * a summary built partly from running sums.
	 */
	private void Pan_Qadff(int xMode)
	{
    	vBitmap = Bitmap.createBitmap(1200, 1650, Bitmap.Config.RGB_565);
        vBitmapCanvas = new Canvas(vBitmap);

    	int TdefTotal=0,T30Total=0,itemTotal=0;
    	// Offset of the right half for the ;HH20 entries. It starts at 580, so the second set of
    	// captions lands in the right half.
    	int MinusX=580;

    	// The two halves use xx[0] to xx[3]. The sale and item table uses xx[5] to xx[16], which
    	// reaches x 1060.
    	xx[0] = 50; xx[1] = 200; xx[2] = 360; xx[3] = 480; xx[5] = 50; xx[6] = 170; xx[7] = 290; xx[8] = 350; xx[9] = 440; xx[10] = 520; xx[11] = 700;
    	xx[12] = 750; xx[13] = 820; xx[14] = 870; xx[15] = 970; xx[16] = 1060;
    	max=0;
    	makeTitle(xMode);

    	mmax = 51;
    	locY=30;

	if (mBufStr.indexOf("panok;")>0)
	{
	 // Needs panok; after position 0; without it only the header is drawn and no page is saved.
	 // The -1 limit keeps empty sections, so LineAll indexes stay fixed. Index 2 is read at once,
	 // so the buffer needs at least two ;SETPAGE separators.
	 String[] LineAll = mBufStr.split(";SETPAGE"+"\r\n", -1);
	 String[] LineH20 = LineAll[2].split(";HH20"+"\r\n");

	// The caption row sits at y 50+120-58 = 112 for both halves, and the entries follow two per
	// row as in printPAN.
	if (mBufStr.indexOf(";HH20"+"\r\n")>0)
	 {
		vBitmapCanvas.drawRect(stdX+45, stdY+locX-83, stdX+1180, stdY+locX-50, mPaintT5);

		vBitmapCanvas.drawText("進出日期", stdX+xx[0], stdY+locX-58, mPaintT1);
		vBitmapCanvas.drawText("單號", stdX+xx[1], stdY+locX-58, mPaintT1);
	    vBitmapCanvas.drawText("件數", stdX+xx[2], stdY+locX-58, mPaintT1);
		vBitmapCanvas.drawText("實收金額", stdX+xx[3], stdY+locX-58, mPaintT1);

		vBitmapCanvas.drawText("進出日期", stdX+xx[0]+MinusX, stdY+locX-58, mPaintT1);
		vBitmapCanvas.drawText("單號", stdX+xx[1]+MinusX, stdY+locX-58, mPaintT1);
	    vBitmapCanvas.drawText("件數", stdX+xx[2]+MinusX, stdY+locX-58, mPaintT1);
		vBitmapCanvas.drawText("實收金額", stdX+xx[3]+MinusX, stdY+locX-58, mPaintT1);

		for (int zz = 0; zz < LineH20.length; zz++) {

			 String[] Lines = LineH20[zz].split(";");

			// two entries per row: even index in the left column, odd index in the right column
			if ((zz+1) % 2 != 0) {
				MinusX = 0;
		      } else {
				MinusX = 580;
		      }

		       // A grey band is drawn at entries 8, 18, 28 and so on, every fifth paired row.
		       if ((zz+2) % 10 == 0 && zz > 0) {
		       vBitmapCanvas.drawRect(stdX+47, stdY+locX-40+(max*locY), stdX+1180, stdY+locX-10+(max*locY), mPaintT8);
		       }

		    vBitmapCanvas.drawText(""+Lines[0], stdX+xx[0]+MinusX, stdY+locX-50+((max+1)*locY), mPaintT1);
		    vBitmapCanvas.drawText(""+Lines[1], stdX+xx[1]+MinusX, stdY+locX-50+((max+1)*locY), mPaintT1);
		    vBitmapCanvas.drawText(""+Lines[2], stdX+xx[2]+MinusX, stdY+locX-50+((max+1)*locY), mPaintT1);
		    vBitmapCanvas.drawText(""+Lines[3], stdX+xx[3]+MinusX, stdY+locX-50+((max+1)*locY), mPaintT1);

		    // max advances after each right entry. The check below breaks the page at max 50 and
		    // redraws the captions.
		    if ((zz+1) % 2 == 0)  max++;
		    if ((max+1) % mmax == 0){ saved(xMode); makeTitle(xMode);

			 vBitmapCanvas.drawRect(stdX+47, stdY+locX-35+(max*locY), stdX+1180, stdY+locX-10+(max*locY), mPaintT5);

			  vBitmapCanvas.drawText("進出日期", stdX+xx[0], stdY+locX-58, mPaintT1);
			  vBitmapCanvas.drawText("單號", stdX+xx[1], stdY+locX-58, mPaintT1);
			  vBitmapCanvas.drawText("件數", stdX+xx[2], stdY+locX-58, mPaintT1);
			  vBitmapCanvas.drawText("實收金額", stdX+xx[3], stdY+locX-58, mPaintT1);

			  vBitmapCanvas.drawText("進出日期", stdX+xx[0]+MinusX, stdY+locX-58, mPaintT1);
			  vBitmapCanvas.drawText("單號", stdX+xx[1]+MinusX, stdY+locX-58, mPaintT1);
			  vBitmapCanvas.drawText("件數", stdX+xx[2]+MinusX, stdY+locX-58, mPaintT1);
			  vBitmapCanvas.drawText("實收金額", stdX+xx[3]+MinusX, stdY+locX-58, mPaintT1);
		    max=0;
		    }
	    }

	}else{

		 vBitmapCanvas.drawRect(stdX+45, stdY+locX-80, stdX+1180, stdY+locX-50, mPaintT5);
		   vBitmapCanvas.drawText("本期沒有專櫃出貨單", stdX+xx[0], stdY+locX-58, mPaintT3);

		   // max = ++max+1 adds 2: ++max raises max and yields the new value, then 1 is added and
		   // assigned, so 0 becomes 2.
		   max = ++max+1;
	}

		// Leaves two rows of gap before the sales table, which starts a new page when 40 or more
		// rows are used.
		max = ++max+1;
		if (max+1 > 40){ saved(xMode); makeTitle(xMode); max=0;}

		if ( mBufStr.indexOf(";HH30"+"\r\n") > 0)
		{
			// Each ;HH30 piece is one sale.
			String[] LineH30 = LineAll[3].split(";HH30"+"\r\n");

			if (LineH30.length > 0)
			{
				// A caption box with the twelve sale and item captions, one row above the first
				// sale.
				vBitmapCanvas.drawRect(stdX+45, stdY+locX-35+((max-1)*locY), stdX+1180, stdY+locX-5+((max-1)*locY), mPaintT5);

				vBitmapCanvas.drawText("銷貨日期", stdX+xx[5], stdY+locX-40+max*locY, mPaintT1);
				vBitmapCanvas.drawText("單號", stdX+xx[6], stdY+locX-40+max*locY, mPaintT1);
				vBitmapCanvas.drawText("件數", stdX+xx[7], stdY+locX-40+max*locY, mPaintT1);
				vBitmapCanvas.drawText("小計", stdX+xx[8], stdY+locX-40+max*locY, mPaintT1);
				vBitmapCanvas.drawText("[補價]", stdX+xx[9], stdY+locX-40+max*locY, mPaintT1);
				vBitmapCanvas.drawText("貨號", stdX+xx[10], stdY+locX-40+max*locY, mPaintT1);
				vBitmapCanvas.drawText("件數", stdX+xx[11], stdY+locX-40+max*locY, mPaintT1);
				vBitmapCanvas.drawText("單價", stdX+xx[12], stdY+locX-40+max*locY, mPaintT1);
				vBitmapCanvas.drawText("%", stdX+xx[13], stdY+locX-40+max*locY, mPaintT1);
				vBitmapCanvas.drawText("小計", stdX+xx[14], stdY+locX-40+max*locY, mPaintT1);
				vBitmapCanvas.drawText("補價", stdX+xx[15], stdY+locX-40+max*locY, mPaintT1);
				vBitmapCanvas.drawText("[原價]", stdX+xx[16], stdY+locX-40+max*locY, mPaintT1);

				// Advances one row past the captions.
				if ((++max+1) % mmax == 0){ saved(xMode); makeTitle(xMode); }

			for (int zz = 0; zz < LineH30.length; zz++) {

				 // item lines come first, the sale header line is the last one
				 String[] Lines = LineH30[zz].split(";II30"+"\r\n");
				 int last=Lines.length;
				 String[] LineH30T = Lines[last-1].split(";");

				 // The sale header sits on a grey band. The first item shares this row, in the
				 // columns from xx[10] on, because max is not advanced after the header.
				 vBitmapCanvas.drawRect(stdX+47, stdY+locX-40+(max*locY), stdX+1180, stdY+locX-13+(max*locY), mPaintT8);

				  vBitmapCanvas.drawText(""+LineH30T[0], stdX+xx[5], stdY+locX-50+((max+1)*locY), mPaintT7);
				  vBitmapCanvas.drawText(""+LineH30T[1], stdX+xx[6], stdY+locX-50+((max+1)*locY), mPaintT7);
				  vBitmapCanvas.drawText(""+LineH30T[2], stdX+xx[7], stdY+locX-50+((max+1)*locY), mPaintT7);
				  vBitmapCanvas.drawText(""+LineH30T[3], stdX+xx[8], stdY+locX-50+((max+1)*locY), mPaintT7);
				  vBitmapCanvas.drawText("["+LineH30T[4]+"]", stdX+xx[9], stdY+locX-50+((max+1)*locY), mPaintT7);

				  // Field 4 is summed into TdefTotal and field 3 into T30Total through
				  // Utilis.toInt.
				  TdefTotal=TdefTotal+Utilis.toInt(LineH30T[4]);
				  T30Total=T30Total+Utilis.toInt(LineH30T[3]);

				if ((max+1) % mmax == 0)
				{
					saved(xMode); makeTitle(xMode);

					vBitmapCanvas.drawRect(stdX+45, stdY+locX-83, stdX+1180, stdY+locX-50, mPaintT5);
					vBitmapCanvas.drawText("銷貨日期", stdX+xx[5], stdY+locX-58, mPaintT1);
					vBitmapCanvas.drawText("單號", stdX+xx[6], stdY+locX-58, mPaintT1);
					vBitmapCanvas.drawText("件數", stdX+xx[7], stdY+locX-58, mPaintT1);
					vBitmapCanvas.drawText("小計", stdX+xx[8], stdY+locX-58, mPaintT1);
					vBitmapCanvas.drawText("[補價]", stdX+xx[9], stdY+locX-58, mPaintT1);
					vBitmapCanvas.drawText("貨號", stdX+xx[10], stdY+locX-58, mPaintT1);
					vBitmapCanvas.drawText("件數", stdX+xx[11], stdY+locX-58, mPaintT1);
					vBitmapCanvas.drawText("單價", stdX+xx[12], stdY+locX-58, mPaintT1);
					vBitmapCanvas.drawText("%", stdX+xx[13], stdY+locX-58, mPaintT1);
					vBitmapCanvas.drawText("小計", stdX+xx[14], stdY+locX-58, mPaintT1);
					vBitmapCanvas.drawText("補價", stdX+xx[15], stdY+locX-58, mPaintT1);
					vBitmapCanvas.drawText("[原價]", stdX+xx[16], stdY+locX-58, mPaintT1);

					 max=0;
				}

			for (int yy = 0; yy < Lines.length-1; yy++)
			{
				 String[] LineI = Lines[yy].split(";");
				 // a full-price item shows no percentage, a discounted one no price difference
				 if (LineI[3].indexOf("100") >= 0) {
					 LineI[3] = "";
				 } else {
					 LineI[5] = "";
					 LineI[6] = "";
				 }

				 vBitmapCanvas.drawText(""+LineI[0], stdX+xx[10], stdY+locX-50+((max+1)*locY), mPaintT7);
				 vBitmapCanvas.drawText(""+LineI[1], stdX+xx[11], stdY+locX-50+((max+1)*locY), mPaintT7);
				 vBitmapCanvas.drawText(""+LineI[2], stdX+xx[12], stdY+locX-50+((max+1)*locY), mPaintT7);
				 vBitmapCanvas.drawText(""+LineI[3], stdX+xx[13], stdY+locX-50+((max+1)*locY), mPaintT7);
				 vBitmapCanvas.drawText(""+LineI[4], stdX+xx[14], stdY+locX-50+((max+1)*locY), mPaintT7);
				 vBitmapCanvas.drawText(""+LineI[5], stdX+xx[15], stdY+locX-50+((max+1)*locY), mPaintT7);
				 vBitmapCanvas.drawText("["+LineI[6]+"]", stdX+xx[16], stdY+locX-50+((max+1)*locY), mPaintT7);

				 // Quantity field 1 is summed into itemTotal. Each item line then advances a row
				 // and checks for a full page.
				 itemTotal=itemTotal+Utilis.toInt(LineI[1]);

				if ((++max+1) % mmax == 0)
				{
					saved(xMode); makeTitle(xMode);

					vBitmapCanvas.drawRect(stdX+45, stdY+locX-83, stdX+1180, stdY+locX-50, mPaintT5);
					vBitmapCanvas.drawText("銷貨日期", stdX+xx[5], stdY+locX-58, mPaintT1);
					vBitmapCanvas.drawText("單號", stdX+xx[6], stdY+locX-58, mPaintT1);
					vBitmapCanvas.drawText("件數", stdX+xx[7], stdY+locX-58, mPaintT1);
					vBitmapCanvas.drawText("小計", stdX+xx[8], stdY+locX-58, mPaintT1);
					vBitmapCanvas.drawText("[補價]", stdX+xx[9], stdY+locX-58, mPaintT1);
					vBitmapCanvas.drawText("貨號", stdX+xx[10], stdY+locX-58, mPaintT1);
					vBitmapCanvas.drawText("件數", stdX+xx[11], stdY+locX-58, mPaintT1);
					vBitmapCanvas.drawText("單價", stdX+xx[12], stdY+locX-58, mPaintT1);
					vBitmapCanvas.drawText("%", stdX+xx[13], stdY+locX-58, mPaintT1);
					vBitmapCanvas.drawText("小計", stdX+xx[14], stdY+locX-58, mPaintT1);
					vBitmapCanvas.drawText("補價", stdX+xx[15], stdY+locX-58, mPaintT1);
					vBitmapCanvas.drawText("[原價]", stdX+xx[16], stdY+locX-58, mPaintT1);

					 max=0;
				}
		        }
			}
	        } else {
			 // Runs when splitting on ;HH30 yields no pieces. It shows a notice and leaves two
			 // rows.
			 vBitmapCanvas.drawRect(stdX+45, stdY+locX-80, stdX+1180, stdY+locX-50, mPaintT5);
			   vBitmapCanvas.drawText("本期沒有銷貨明細單", stdX+xx[0], stdY+locX-58, mPaintT3);
			   max = ++max+1;
	        }
		}

		// The summary prints fields 2 to 5, 10 and 11 from section 1.
		String[]LineT = LineAll[1].split(";");

		// The six double-height summary rows start a new page when 36 or more rows are already
		// used.
		if (max+1 > 36){ saved(xMode); makeTitle(xMode); max=0;}

		max = ++max+1;
		vBitmapCanvas.drawRect(stdX+45, stdY+locX-85+((max+1)*locY), stdX+1180, stdY+locX-42+((max+1)*locY), mPaintT5);
		vBitmapCanvas.drawText("上期存貨量: "+LineT[2], stdX+xx[2]+200, stdY+locX-50+((max+1)*locY), mPaintT2);
		vBitmapCanvas.drawText("上期存貨小計:"+LineT[3], stdX+xx[0], stdY+locX-50+((max+1)*locY), mPaintT2);

		max = ++max+1;
		vBitmapCanvas.drawRect(stdX+45, stdY+locX-85+((max+1)*locY), stdX+1180, stdY+locX-42+((max+1)*locY), mPaintT5);
		vBitmapCanvas.drawText("本期進出量: "+LineT[4], stdX+xx[2]+200, stdY+locX-50+((max+1)*locY), mPaintT2);
		vBitmapCanvas.drawText("本期進出小計:"+LineT[5], stdX+xx[0], stdY+locX-50+((max+1)*locY), mPaintT2);

		max = ++max+1;
		vBitmapCanvas.drawRect(stdX+45, stdY+locX-85+((max+1)*locY), stdX+1180, stdY+locX-42+((max+1)*locY), mPaintT5);
		vBitmapCanvas.drawText("本期盤存量: "+LineT[10], stdX+xx[2]+200, stdY+locX-50+((max+1)*locY), mPaintT2);
		vBitmapCanvas.drawText("本期盤存小計:"+LineT[11], stdX+xx[0], stdY+locX-50+((max+1)*locY), mPaintT2);

		max = ++max+1;
		vBitmapCanvas.drawRect(stdX+45, stdY+locX-85+((max+1)*locY), stdX+1180, stdY+locX-42+((max+1)*locY), mPaintT5);
		vBitmapCanvas.drawText("本期銷件數: "+itemTotal, stdX+xx[2]+200, stdY+locX-50+((max+1)*locY), mPaintT2);
		// The sales subtotal is the sum of the field 3 and field 4 totals over all sales.
		vBitmapCanvas.drawText("本期銷貨小計:"+(TdefTotal+T30Total), stdX+xx[0], stdY+locX-50+((max+1)*locY), mPaintT2);

		max = ++max+1;
		vBitmapCanvas.drawRect(stdX+45, stdY+locX-85+((max+1)*locY), stdX+1180, stdY+locX-42+((max+1)*locY), mPaintT5);
		vBitmapCanvas.drawText("本期補價: "+TdefTotal, stdX+xx[2]+200, stdY+locX-50+((max+1)*locY), mPaintT2);
		vBitmapCanvas.drawText("本期應收小計:"+T30Total, stdX+xx[0], stdY+locX-50+((max+1)*locY), mPaintT2);

		// signature row
		max = ++max+1;
		vBitmapCanvas.drawRect(stdX+45, stdY+locX-72+((max+1)*locY), stdX+1180, stdY+locX+((max+1)*locY), mPaintT5);
		vBitmapCanvas.drawText("經理:", stdX+xx[0], stdY+locX-8+((max+1)*locY), mPaintT1);
		vBitmapCanvas.drawText("會計:", stdX+xx[2], stdY+locX-8+((max+1)*locY), mPaintT1);
		vBitmapCanvas.drawText("業務:", stdX+xx[0]+550, stdY+locX-8+((max+1)*locY), mPaintT1);
		vBitmapCanvas.drawText("客戶:", stdX+xx[2]+550, stdY+locX-8+((max+1)*locY), mPaintT1);

		// max only grew in the summary, so the last page is always saved.
		if (max != 0) saved(xMode);

          makePic();
	}
	}

	/**
	 * Modes 5 and 6 print a per-day table from mBufStr on a landscape page, 31 rows per page. Each
	 * value is right-aligned and added to Tot, and the running totals are printed in the header's
	 * total row of every page before it is saved.
	 */
	private void printAmonth(int xMode) {
		mmax = 31;
		locY = 30;
		vBitmap = Bitmap.createBitmap(1650, 1200, Bitmap.Config.RGB_565);
		vBitmapCanvas = new Canvas(vBitmap);
		// This local copy hides the field xx. makeTitle places the captions from the field, so
		// both must hold the same positions, which they do while the field keeps its initial
		// values.
		int[] xx = { 50, 210, 320, 430, 520, 640, 760, 865, 970, 1075, 1180, 1285, 1390, 1495, 1595, 0, 0 };
		// Running totals by column index. They are never reset, so each page's total row covers
		// all rows up to the end of that page.
		double[] Tot = new double[15];
		makeTitle(xMode);
		// Only the first ;HHHH section is used. It loses its last six characters and is split into
		// day records on ;SSSS CR LF.
		String[] LineH = mBufStr.split(";HHHH\r\n");
		String[] LinesH = LineH[0].substring(0, LineH[0].length() - 6)
				.split(";SSSS\r\n");
		for (int yy = 0; yy < LinesH.length; yy++) {
			// shade every other row
			if (yy % 2 != 0)
				vBitmapCanvas.drawRect(
						stdX + 45 + 2,
						stdY + locX + 10 + ((max - 1) - 1) * locY,
						stdX + 1600, stdY + locX + 10 + (max - 1)
								* locY, mPaintT8);
			String[] Linea = LinesH[yy].split(";");
			// Rows sit at stdY+locX+(max-1)*locY. With stdY 100, locX 180 and locY 30, the first
			// row's baseline is 250, just under the captions at 220.
			vBitmapCanvas.drawText("" + Linea[0], stdX + xx[0],
					stdY + locX + (max - 1) * locY, mPaintT4);
			// Fields 11 and 2 print as a pair, and Tot[1] and Tot[0] collect them.
			vBitmapCanvas.drawText(Linea[11] + "/" + Linea[2] + "件", stdX
					+ xx[1] - 50, stdY + locX + (max - 1)
					* locY, mPaintT4);
			Tot[1] += Utilis.toDouble(Linea[11]);
			Tot[0] += Utilis.toDouble(Linea[2]);
			vBitmapCanvas.drawText(
					"" + df.format(Utilis.toDouble(Linea[12])),
					stdX
							+ xx[2]
							- getNT4(""
									+ df.format(Utilis
											.toDouble(Linea[12]))), stdY
							+ locX + (max - 1) * locY, mPaintT4);
			Tot[2] += Utilis.toDouble(Linea[12]);
			// Column 3 shows field 3 minus field 12. Column 5 shows field 3 plus field 13, and
			// column 6 the sum of fields 4 to 8.
			vBitmapCanvas.drawText("" + df.format(Utilis.toDouble(Linea[3]) - Utilis.toDouble(Linea[12])), stdX + xx[3]
					- getNT4("" + df.format(Utilis.toDouble(Linea[3]) - Utilis.toDouble(Linea[12]))), stdY + locX + (max - 1) * locY, mPaintT4);
			Tot[3] += Utilis.toDouble(Linea[3]) - Utilis.toDouble(Linea[12]);
			vBitmapCanvas.drawText("" + df.format(Utilis.toDouble(Linea[13])), stdX + xx[4]
					- getNT4("" + df.format(Utilis.toDouble(Linea[13]))), stdY + locX + (max - 1) * locY, mPaintT4);
			Tot[4] += Utilis.toDouble(Linea[13]);
			vBitmapCanvas.drawText("" + df.format(Utilis.toDouble(Linea[3]) + Utilis.toDouble(Linea[13])), stdX + xx[5]
					- getNT4("" + df.format(Utilis.toDouble(Linea[3]) + Utilis.toDouble(Linea[13]))), stdY + locX + (max - 1) * locY, mPaintT4);
			Tot[5] += Utilis.toDouble(Linea[3]) + Utilis.toDouble(Linea[13]);
			vBitmapCanvas
					.drawText(
							""
									+ df.format(Utilis.toDouble(Linea[4])
											+ Utilis.toDouble(Linea[5])
											+ Utilis.toDouble(Linea[6])
											+ Utilis.toDouble(Linea[7])
											+ Utilis.toDouble(Linea[8])),
							stdX
									+ xx[6]
									- getNT4(""
											+ df.format(Utilis
													.toDouble(Linea[4])
													+ Utilis.toDouble(Linea[5])
													+ Utilis.toDouble(Linea[6])
													+ Utilis.toDouble(Linea[7])
													+ Utilis
															.toDouble(Linea[8]))),
							stdY + locX + (max - 1) * locY,
							mPaintT4);
			Tot[6] += Utilis.toDouble(Linea[4]) + Utilis.toDouble(Linea[5])
					+ Utilis.toDouble(Linea[6]) + Utilis.toDouble(Linea[7])
					+ Utilis.toDouble(Linea[8]);
			vBitmapCanvas.drawText(
					"" + df.format(Utilis.toDouble(Linea[4])),
					stdX
							+ xx[7]
							- getNT4(""
									+ df.format(Utilis
											.toDouble(Linea[4]))), stdY
							+ locX + (max - 1) * locY, mPaintT4);
			Tot[7] += Utilis.toDouble(Linea[4]);
			vBitmapCanvas.drawText(
					"" + df.format(Utilis.toDouble(Linea[5])),
					stdX
							+ xx[8]
							- getNT4(""
									+ df.format(Utilis
											.toDouble(Linea[5]))), stdY
							+ locX + (max - 1) * locY, mPaintT4);
			Tot[8] += Utilis.toDouble(Linea[5]);
			vBitmapCanvas.drawText(
					"" + df.format(Utilis.toDouble(Linea[8])),
					stdX
							+ xx[9]
							- getNT4(""
									+ df.format(Utilis
											.toDouble(Linea[8]))), stdY
							+ locX + (max - 1) * locY, mPaintT4);
			Tot[9] += Utilis.toDouble(Linea[8]);
			vBitmapCanvas.drawText(
					"" + df.format(Utilis.toDouble(Linea[10])),
					stdX
							+ xx[10]
							- getNT4(""
									+ df.format(Utilis
											.toDouble(Linea[10]))), stdY
							+ locX + (max - 1) * locY, mPaintT4);
			Tot[10] += Utilis.toDouble(Linea[10]);
			vBitmapCanvas.drawText(
					"" + df.format(Utilis.toDouble(Linea[6])),
					stdX
							+ xx[11]
							- getNT4(""
									+ df.format(Utilis
											.toDouble(Linea[6]))), stdY
							+ locX + (max - 1) * locY, mPaintT4);
			Tot[11] += Utilis.toDouble(Linea[6]);
			vBitmapCanvas.drawText(
					"" + df.format(Utilis.toDouble(Linea[7])),
					stdX
							+ xx[12]
							- getNT4(""
									+ df.format(Utilis
											.toDouble(Linea[7]))), stdY
							+ locX + (max - 1) * locY, mPaintT4);
			Tot[12] += Utilis.toDouble(Linea[7]);
			vBitmapCanvas.drawRect(
					stdX + 45,
					stdY + locX + 10 + ((max - 1) - 1) * locY,
					stdX + 1600, stdY + locX + 10 + (max - 1)
							* locY, mPaintT5);
			max++;
			// page full: write the totals, save it and start a new page
			if (max % mmax == 0) {
				// The totals go on the header's total row at y 100+180-100 = 180. The first pair
				// prints as doubles, for example 12.0/30.0.
				vBitmapCanvas.drawText(Tot[1] + "/" + Tot[0] + "件", stdX
						+ xx[1] - 90, stdY + locX - 100, mPaintT4);
				for (int xy = 2; xy <= 14; xy++) {
					vBitmapCanvas.drawText(
							"" + df.format(Tot[xy]),
							stdX + xx[xy]
									- getNT4(""
											+ df.format(Tot[xy])),
							stdY + locX - 100, mPaintT4);
				}
				saved(xMode);
				makeTitle(xMode);
				max = 0;
			}
		}
		if (max != 0) { // last page is not full
			vBitmapCanvas.drawText(Tot[1] + "/" + Tot[0] + "件", stdX
					+ xx[1] - 90, stdY + locX - 100, mPaintT4);
			for (int xy = 2; xy <= 14; xy++) {
				vBitmapCanvas.drawText(
						"" + df.format(Tot[xy]),
						stdX + xx[xy]
								- getNT4("" + df.format(Tot[xy])),
						stdY + locX - 100, mPaintT4);
			}
			saved(xMode);
		}
		makePic();
	}

	/**
	 * Turns albun_array into zipList, zips every page into a file named after mSerch under the
	 * YEAR folder, fills the gallery and shows the first page. With no saved pages it does
	 * nothing, and zipList stays null.
	 */
	private void makePic() {
		if (albun_array.toString() != null
				&& albun_array.toString().length() > 0) {
			zipList = albun_array.toString()
					.substring(0, albun_array.toString().length() - 1)
					.split(",");
			toZipF(
					this,
					zipList,
					Environment.getExternalStorageDirectory().getAbsolutePath()
							+ Utilis.getIni(this, "SYS", "YEAR", 8)
							+ File.separator + "zenlelio_albun_" + mSerch
							+ ".zip");
			// ChkPic relies on the zipList set just above.
			mGallery01.setAdapter(new ImageAdapter(this, ChkPic()));
			Bitmap bm = Utilis.getLimitBitmap(zipList[0], 600, 900);
			if (bm != null) {
				mImage.setImageBitmap(bm);
			}
		}
	}

	/**
	 * Draws the page header for report mode xMod onto vBitmapCanvas. Every mode except 10
	 * starts with drawColor, so it wipes whatever was on the page. Mode 10 must come after
	 * a header on the same page. Mode 15 also needs mBufTitle[0] to [3].
	 */
	private void makeTitle(int xMod){
		// Captions are placed from the current stdX, stdY, locX, xx and, for mode 15, max, so
		// these must already hold the mode's values when this is called.
		switch(xMod){
		case 0:
			vBitmapCanvas.drawColor(getResources().getColor(R.drawable.white));
		    vBitmapCanvas.drawRect(stdX+90, stdY+113, stdX+1050, stdY+188,mPaintT5);
		    vBitmapCanvas.drawRect(stdX+450, stdY+115, stdX+450, stdY+188,mPaintT5);
		    vBitmapCanvas.drawText("公司名稱 :"+titles[0] ,stdX +100,stdY+50,mPaintT1);
		    vBitmapCanvas.drawText("地址 :"+titles[2] ,stdX +100,stdY+75,mPaintT4);
		    vBitmapCanvas.drawText("電話 :"+titles[3] ,stdX +100,stdY+100,mPaintT4);
		    vBitmapCanvas.drawText(title ,stdX +550,stdY+100,mPaintT1);
		    // counts+1 is the page being drawn, because saved has already counted the previous
		    // page. PageT comes from printAtrade.
		    vBitmapCanvas.drawText("頁數/總頁數 :"+(counts+1)+"/"+PageT ,stdX +850,stdY+80,mPaintT4);
		    vBitmapCanvas.drawText("製單 :"+DateUtil.getFormatDate() ,stdX +850,stdY+100,mPaintT4);
		    	      
		    vBitmapCanvas.drawText("印單日期 :"+data.mFormdate ,stdX +100,stdY+135,mPaintT3);  
		    vBitmapCanvas.drawText("客戶編號 :"+ data.mUser ,stdX +100,stdY+158,mPaintT3); 
		    vBitmapCanvas.drawText("本單件數 :"+ data.mHandno ,stdX +100,stdY+180,mPaintT3);
		    
		    vBitmapCanvas.drawText("聯絡電話 :"+ uMobil ,stdX +810,stdY+135,mPaintT3);   
		    vBitmapCanvas.drawText("送貨單號 :"+ data.mFno ,stdX +460,stdY+135,mPaintT3);  
		    vBitmapCanvas.drawText("客戶寶號 :"+ data.mUsername ,stdX +460,stdY+158,mPaintT3); 
		    vBitmapCanvas.drawText("送貨地址 :"+ uAddress ,stdX +460,stdY+180,mPaintT3);
		    
		    vBitmapCanvas.drawText("產品編號" ,stdX +100,stdY+211,mPaintT3);
		    vBitmapCanvas.drawText("產品名稱" ,stdX +385,stdY+211,mPaintT3);
		    vBitmapCanvas.drawText("數量" ,stdX +713,stdY+211,mPaintT3);
		    vBitmapCanvas.drawText("單價" ,stdX +833,stdY+211,mPaintT3);
		    vBitmapCanvas.drawText("小計" ,stdX +996,stdY+211,mPaintT3);
           
		    vBitmapCanvas.drawRect(stdX+90, stdY+188, stdX+1050, stdY+215,mPaintT5);	 
			break;
		case 1:
		case 2:
			vBitmapCanvas.drawColor(getResources().getColor(R.drawable.white));		
		    vBitmapCanvas.drawRect(stdX+47, stdY+locX-160, stdX+1600, stdY+locX-80,mPaintT8);
		    vBitmapCanvas.drawText(titles[0]+ "   "+title+" 交易明細表  交易日期 "+mSerch,stdX + 100,stdY+locX-180,mPaintT1);
		    vBitmapCanvas.drawText("頁數/總頁數 :"+(counts+1)+"/"+PageT ,stdX +1250,stdY+locX-185,mPaintT7);	    
		    vBitmapCanvas.drawText("製單 :"+DateUtil.getFormatDate() ,stdX +1250,stdY+locX-165,mPaintT7);
            vBitmapCanvas.drawText("本期合計: ",stdX +50,stdY+locX-60,mPaintT7); 
            // Prints allSum, which must be loaded before the first header is drawn.
            vBitmapCanvas.drawText("總未收金額 : "+df.format(allSum),stdX +230,stdY+locX-60,mPaintT7); 
            vBitmapCanvas.drawText(
		    		"單       號                     會員編號 會員名稱             交易人員",
		    		stdX +50,stdY+locX-30,mPaintT7); 
		    // The amount captions follow the xx columns set by printAday.
		    vBitmapCanvas.drawText("原價金額" ,stdX +xx[0]-16,stdY+locX-30,mPaintT7);
		    vBitmapCanvas.drawText("交易金額" ,stdX +xx[1]-16,stdY+locX-30,mPaintT7);
		    vBitmapCanvas.drawText("折扣金" ,stdX +xx[2]+16,stdY+locX-30,mPaintT7);
		    vBitmapCanvas.drawText("尾數折讓" ,stdX +xx[3]-16,stdY+locX-30,mPaintT7);
		    vBitmapCanvas.drawText("現金收入" ,stdX +xx[4]-16,stdY+locX-30,mPaintT7);
		    vBitmapCanvas.drawText("票刷金額" ,stdX +xx[5]-16,stdY+locX-30,mPaintT7);
		    vBitmapCanvas.drawText("匯款金額" ,stdX +xx[6]-16,stdY+locX-30,mPaintT7);
		    vBitmapCanvas.drawText("代墊運費" ,stdX +xx[7]-16,stdY+locX-30,mPaintT7);
		    		    		   
            vBitmapCanvas.drawRect(stdX+45, stdY+locX-50, stdX+1600, stdY+locX-80,mPaintT5);
            vBitmapCanvas.drawRect(stdX+45, stdY+locX-160, stdX+1600, stdY+locX-23,mPaintT5);
			break;
		case 3:
		case 4:
			vBitmapCanvas.drawColor(getResources().getColor(R.drawable.white));		
		    vBitmapCanvas.drawText(	titles[0]+ "  "+title+" 對帳單 範圍 : "+mStartDay+"~"+mEndDay,stdX + 100,stdY+locX-150,mPaintT1);
		    vBitmapCanvas.drawText("製單 :"+DateUtil.getFormatDate() ,stdX +1250,stdY+locX-145,mPaintT4);
             // Mode 4 adds a shaded summary caption row and puts the item captions on the locX
             // line. Mode 3 puts the summary captions on the locX line.
             if(xMode==4){
            	 vBitmapCanvas.drawRect(stdX+45, stdY+locX-50, stdX+1133, stdY+locX-22,mPaintT8);
             vBitmapCanvas.drawText("交易日期" ,stdX +50,stdY+locX-28,mPaintT9);
		     vBitmapCanvas.drawText("單 號" ,stdX +180,stdY+locX-28,mPaintT9);
		     vBitmapCanvas.drawText("總件數" ,stdX +550,stdY+locX-28,mPaintT9);
		     
		     vBitmapCanvas.drawText("商品編號" ,stdX +150,stdY+locX,mPaintT3);
		     vBitmapCanvas.drawText("品名" ,stdX +320,stdY+locX,mPaintT3);
		     vBitmapCanvas.drawText("件數" ,stdX +800,stdY+locX,mPaintT3);
		     vBitmapCanvas.drawText("單價" ,stdX +880,stdY+locX,mPaintT3);
		     vBitmapCanvas.drawText("小計" ,stdX +975,stdY+locX,mPaintT3);
		     vBitmapCanvas.drawText("折扣" ,stdX +1080,stdY+locX,mPaintT3);
             }else{
            vBitmapCanvas.drawText("交易日期" ,stdX +50,stdY+locX,mPaintT3);
		    vBitmapCanvas.drawText("單 號" ,stdX +180,stdY+locX,mPaintT3);
		    vBitmapCanvas.drawText("總件數" ,stdX +550,stdY+locX,mPaintT3);
             }
		    // Kind 10 uses mBufTitle[0], [2], [3] and [5]; all other kinds use [0] to [5], with
		    // the first label chosen by kind.
		    if (mKind.equalsIgnoreCase("10")){
		    	if(xMode==4){
		    	 vBitmapCanvas.drawText("本單應付" ,stdX +400,stdY+locX-28,mPaintT9);
			     vBitmapCanvas.drawText("計款數" ,stdX +700,stdY+locX-28,mPaintT9);
		    	}else{
		    	 vBitmapCanvas.drawText("本單應付" ,stdX +400,stdY+locX,mPaintT3);
			     vBitmapCanvas.drawText("計款數" ,stdX +700,stdY+locX,mPaintT3);
		    	}  	    	
			     vBitmapCanvas.drawText("廠商 : "+mBufTitle[0] ,stdX +70,stdY+locX-95,mPaintT1);
			     vBitmapCanvas.drawText("日期範圍 : "+mStartDay+"~"+mEndDay,stdX +400,stdY+locX-95,mPaintT1);
			     vBitmapCanvas.drawText("本期"+mBufTitle[5],stdX +70,stdY+locX-60,mPaintT1);
			     vBitmapCanvas.drawText("本期"+mBufTitle[2],stdX +400,stdY+locX-60,mPaintT1);
			     vBitmapCanvas.drawText("本期"+mBufTitle[3],stdX +800,stdY+locX-60,mPaintT1);
		    }else{
		    	if(xMode==4){
		    		 if(!mKind.equalsIgnoreCase("20") &&
				    			!mKind.equalsIgnoreCase("21")){
				     vBitmapCanvas.drawText("本單應收" ,stdX +400,stdY+locX-28,mPaintT9);
				     vBitmapCanvas.drawText("已收現" ,stdX +700,stdY+locX-28,mPaintT9);
				     vBitmapCanvas.drawText("已收票" ,stdX +850,stdY+locX-28,mPaintT9);
				     vBitmapCanvas.drawText("已代運" ,stdX +1000,stdY+locX-28,mPaintT9);
		    		 }else{
		    		 vBitmapCanvas.drawText("本單應付" ,stdX +400,stdY+locX-28,mPaintT9);
					 vBitmapCanvas.drawText("已付現" ,stdX +700,stdY+locX-28,mPaintT9);
					 vBitmapCanvas.drawText("已付票" ,stdX +850,stdY+locX-28,mPaintT9);
					 vBitmapCanvas.drawText("已代運" ,stdX +1000,stdY+locX-28,mPaintT9);
		    		 }
		    	}else{
		    	 vBitmapCanvas.drawText("本單應收" ,stdX +400,stdY+locX,mPaintT3);
		    	 vBitmapCanvas.drawText("已收現" ,stdX +700,stdY+locX,mPaintT3);
		    	 vBitmapCanvas.drawText("已收票" ,stdX +850,stdY+locX,mPaintT3);
		    	 vBitmapCanvas.drawText("已代運" ,stdX +1000,stdY+locX,mPaintT3);
		    	}
		    		 if(mKind.equalsIgnoreCase("30") || mKind.equalsIgnoreCase("31")){
				     	vBitmapCanvas.drawText("客戶 : "+mBufTitle[0] ,stdX +70,stdY+locX-95,mPaintT1); 
				     }else if(mKind.equalsIgnoreCase("40") || mKind.equalsIgnoreCase("41")){
				    	vBitmapCanvas.drawText("櫃員 : "+mBufTitle[0] ,stdX +70,stdY+locX-95,mPaintT1);
				     }else{
				    	vBitmapCanvas.drawText("門市 : "+mBufTitle[0] ,stdX +70,stdY+locX-95,mPaintT1);  
				     }         
		    		 vBitmapCanvas.drawText("本期"+mBufTitle[2] ,stdX +500,stdY+locX-95,mPaintT1);
		    		 vBitmapCanvas.drawText(""+mBufTitle[1] ,stdX +900,stdY+locX-95,mPaintT1);
		    		 vBitmapCanvas.drawText("本期"+mBufTitle[3] ,stdX +70,stdY+locX-60,mPaintT1);
		    		 vBitmapCanvas.drawText("本期"+mBufTitle[4] ,stdX +500,stdY+locX-60,mPaintT1);
		    		 vBitmapCanvas.drawText("合計"+mBufTitle[5] ,stdX +900,stdY+locX-60,mPaintT1);
		    }
		    vBitmapCanvas.drawRect(stdX+45, stdY+locX-140, stdX+1133, stdY+locX+10,mPaintT5);
		    vBitmapCanvas.drawRect(stdX+45, stdY+locX-50, stdX+1133, stdY+locX-50,mPaintT5);
			break;
		case 5:
		case 6:
			vBitmapCanvas.drawColor(getResources().getColor(R.drawable.white));
		    vBitmapCanvas.drawText(titles[0] +" 門市 :"+mDept +" 門市業績表   "+mStartDay+"~"+mEndDay ,stdX +100,stdY+locX-180,mPaintT1);
			vBitmapCanvas.drawText("頁數/總頁數 :"+(counts+1)+"/"+PageT ,stdX +1250,stdY+locX-185,mPaintT4);	   
			vBitmapCanvas.drawText("製單 :"+DateUtil.getFormatDate() ,stdX +1250,stdY+locX-165,mPaintT4); 
		    // Captions sit at fixed offsets left of the field xx columns, matching the
		    // right-aligned values printAmonth draws.
		    vBitmapCanvas.drawText("日      期" ,stdX +xx[0],stdY+locX-60,mPaintT4);	
		    vBitmapCanvas.drawText("總單(件)數" ,stdX +xx[1]-60,stdY+locX-60,mPaintT4); 
		    vBitmapCanvas.drawText("總原價" ,stdX +xx[2]-50,stdY+locX-60,mPaintT4);
		    vBitmapCanvas.drawText("折扣" ,stdX +xx[3]-30,stdY+locX-60,mPaintT4);
		    vBitmapCanvas.drawText("尾數" ,stdX +xx[4]-30,stdY+locX-60,mPaintT4);
		    vBitmapCanvas.drawText("銷售金額" ,stdX +xx[5]-68,stdY+locX-60,mPaintT4);	   
		    vBitmapCanvas.drawText("實收金額" ,stdX +xx[6]-68,stdY+locX-60,mPaintT4);
		    vBitmapCanvas.drawText("現金" ,stdX +xx[7]-30,stdY+locX-60,mPaintT4);
		    vBitmapCanvas.drawText("票刷" ,stdX +xx[8]-30,stdY+locX-60,mPaintT4);
		    vBitmapCanvas.drawText("匯款" ,stdX +xx[9]-30,stdY+locX-60,mPaintT4);
		    vBitmapCanvas.drawText("代墊" ,stdX +xx[10]-30,stdY+locX-60,mPaintT4);
		    vBitmapCanvas.drawText("訂金現金" ,stdX +xx[11]-68,stdY+locX-60,mPaintT4);	   
		    vBitmapCanvas.drawText("應金刷卡" ,stdX +xx[12]-68,stdY+locX-60,mPaintT4);
		    vBitmapCanvas.drawRect(stdX+45, stdY+locX-160, stdX+1600, stdY+locX-20,mPaintT5);
		    vBitmapCanvas.drawRect(stdX+45, stdY+locX-80, stdX+1600, stdY+locX-80,mPaintT5);
		    // The totals label shares the y of locX-100 with the totals printAmonth writes before
		    // each save.
		    vBitmapCanvas.drawText("合      計" ,stdX +50,stdY+locX-100,mPaintT4);    	   
			break;
		case 7:
			vBitmapCanvas.drawColor(getResources().getColor(R.drawable.white));
		    // Modes 7 to 9 print the company name followed directly by mKind.
		    vBitmapCanvas.drawText(titles[0]+mKind ,stdX+100,stdY+locX-100,mPaintT1);
			vBitmapCanvas.drawText("製單 :"+DateUtil.getFormatDate() ,stdX +980,stdY+locX-100,mPaintT4);	
		    vBitmapCanvas.drawRect(stdX+45, stdY+locX-80, stdX+1133, stdY+locX-50,mPaintT5);
		    vBitmapCanvas.drawText("廠商資料" ,stdX +xx[0],stdY+locX-58,mPaintT3);
		    vBitmapCanvas.drawText("商品編號" ,stdX +xx[1],stdY+locX-58,mPaintT3);
		    vBitmapCanvas.drawText("商品描述" ,stdX +xx[2],stdY+locX-58,mPaintT3);
		    vBitmapCanvas.drawText("尚存" ,stdX +xx[3],stdY+locX-58,mPaintT3);
		    vBitmapCanvas.drawText("總/本進" ,stdX +xx[4],stdY+locX-58,mPaintT3);
		    vBitmapCanvas.drawText("總/本銷" ,stdX +xx[5],stdY+locX-58,mPaintT3);
		    vBitmapCanvas.drawText("銷率" ,stdX +xx[6],stdY+locX-58,mPaintT3);
			break;
		case 8:
			vBitmapCanvas.drawColor(getResources().getColor(R.drawable.white));
		    vBitmapCanvas.drawText(titles[0]+mKind ,stdX+100,stdY+locX-100,mPaintT1);
			vBitmapCanvas.drawText("製單 :"+DateUtil.getFormatDate() ,stdX +980,stdY+locX-100,mPaintT4);	
		    vBitmapCanvas.drawRect(stdX+45, stdY+locX-80, stdX+1133, stdY+locX-50,mPaintT5);
		    vBitmapCanvas.drawText("商品編號" ,stdX +xx[0],stdY+locX-58,mPaintT3);
		    vBitmapCanvas.drawText("商品描述" ,stdX +xx[1],stdY+locX-58,mPaintT3);
		    vBitmapCanvas.drawText("規格" ,stdX +xx[2],stdY+locX-58,mPaintT3);
		    vBitmapCanvas.drawText("總進/存貨" ,stdX +xx[3],stdY+locX-58,mPaintT3);
		    vBitmapCanvas.drawText("總銷/毛利" ,stdX +xx[4],stdY+locX-58,mPaintT3);
		    vBitmapCanvas.drawText("毛利/毛率" ,stdX +xx[5],stdY+locX-58,mPaintT3);
			break;
		case 9:
			vBitmapCanvas.drawColor(getResources().getColor(R.drawable.white));
		    vBitmapCanvas.drawText(titles[0]+mKind ,stdX+100,stdY+locX-100,mPaintT1);
			vBitmapCanvas.drawText("製單 :"+DateUtil.getFormatDate() ,stdX +980,stdY+locX-100,mPaintT4);	
		    vBitmapCanvas.drawRect(stdX+45, stdY+locX-80, stdX+1133, stdY+locX-50,mPaintT5);
		    vBitmapCanvas.drawText("商品編號" ,stdX +xx[0],stdY+locX-58,mPaintT3);
		    vBitmapCanvas.drawText("商品描述" ,stdX +xx[1],stdY+locX-58,mPaintT3);
		    vBitmapCanvas.drawText("總進/存貨" ,stdX +xx[2],stdY+locX-58,mPaintT3);
		    vBitmapCanvas.drawText("總銷/毛利" ,stdX +xx[3],stdY+locX-58,mPaintT3);
		    vBitmapCanvas.drawText("本銷/毛利" ,stdX +xx[4],stdY+locX-58,mPaintT3);
			break;
		// Mode 10 draws nothing and, unlike the other modes, does not clear the canvas.
		case 10:                                
			break;
		case 11:
		case 12:
			vBitmapCanvas.drawColor(getResources().getColor(R.drawable.white));
		    vBitmapCanvas.drawText(titles[0]+" "+mSerch  ,stdX +100,stdY+locX-100,mPaintT1);
			vBitmapCanvas.drawText("製單 :"+DateUtil.getFormatDate() ,stdX +980,stdY+locX-100,mPaintT4);
			vBitmapCanvas.drawRect(stdX+45, stdY+locX-80, stdX+1133, stdY+locX-50,mPaintT5);
		    // The first caption begins with mStartDay.
		    vBitmapCanvas.drawText(mStartDay+"/貨號" ,stdX +xx[0],stdY+locX-58,mPaintT3);
		    vBitmapCanvas.drawText("名稱/品名" ,stdX +xx[1],stdY+locX-58,mPaintT3);
		    vBitmapCanvas.drawText("件數小計" ,stdX +xx[2],stdY+locX-58,mPaintT3);
		    vBitmapCanvas.drawText("金額小計" ,stdX +xx[3],stdY+locX-58,mPaintT3);
		    vBitmapCanvas.drawText("成本小計" ,stdX +xx[4],stdY+locX-58,mPaintT3);   
		    vBitmapCanvas.drawText("毛利分析" ,stdX +xx[5],stdY+locX-58,mPaintT3);		   
			break;
		case 13:
			vBitmapCanvas.drawColor(getResources().getColor(R.drawable.white));
			vBitmapCanvas.drawText(mSerch,stdX+300,stdY+locX-130,mPaintT2);
			vBitmapCanvas.drawText(mKind ,stdX +100,stdY+locX-95,mPaintT1);
		    vBitmapCanvas.drawText("製單 :"+DateUtil.getFormatDate() ,stdX +980,stdY+locX-100,mPaintT4);
		    vBitmapCanvas.drawRect(stdX+45, stdY+locX-80, stdX+1133, stdY+locX-50,mPaintT5);
		    // The mode 13 captions use xx[0] to xx[9], the two halves set by printPAN.
		    vBitmapCanvas.drawText("貨品編號" ,stdX +xx[0],stdY+locX-58,mPaintT3);
		    vBitmapCanvas.drawText("存" ,stdX +xx[1],stdY+locX-58,mPaintT3);
		    vBitmapCanvas.drawText("盤存" ,stdX +xx[2],stdY+locX-58,mPaintT3);
		    vBitmapCanvas.drawText("單  價" ,stdX +xx[3],stdY+locX-58,mPaintT3);
		    vBitmapCanvas.drawText("%" ,stdX +xx[4],stdY+locX-58,mPaintT3);	
		    vBitmapCanvas.drawText("貨品編號" ,stdX +xx[5],stdY+locX-58,mPaintT3);	
		    vBitmapCanvas.drawText("存" ,stdX +xx[6],stdY+locX-58,mPaintT3);
		    vBitmapCanvas.drawText("盤存" ,stdX +xx[7],stdY+locX-58,mPaintT3);
            vBitmapCanvas.drawText("單  價" ,stdX +xx[8],stdY+locX-58,mPaintT3);
            vBitmapCanvas.drawText("%" ,stdX +xx[9],stdY+locX-58,mPaintT3);
			break;
		case 14:
			// Mode 14 draws only the title lines; Pan_Qadff draws its own caption rows.
			vBitmapCanvas.drawColor(getResources().getColor(R.drawable.white));
			vBitmapCanvas.drawText(mSerch,stdX+300,stdY+locX-130,mPaintT2);
			vBitmapCanvas.drawText(mKind ,stdX +100,stdY+locX-95,mPaintT1);
		    vBitmapCanvas.drawText("製單 :"+DateUtil.getFormatDate() ,stdX +980,stdY+locX-100,mPaintT4);
		    break;
		// Like the other modes, this one clears the canvas. It places its title rows from the row
		// counter max. With stdY 50, locX 120 and locY 45, a row's baseline is 120 + (max+1)*45.
		// Starting from max 0, the first pair of texts sits at y 165 and the band spans y 188 to
		// 218. The second pair sits at y 255, and max ends at 6.
		case 15:
			vBitmapCanvas.drawColor(getResources().getColor(R.drawable.white));
			int rightS =550;
			vBitmapCanvas.drawText(mBufTitle[0],stdX+xx[0],stdY+locX-50+(max+1)*locY ,mPaintT1);					
			vBitmapCanvas.drawText(mBufTitle[1],stdX+xx[0]+rightS,stdY+locX-50+(max+1)*locY ,mPaintT1);
			max++;
			vBitmapCanvas.drawRect(stdX+45, stdY+locX-72+(max+1)*locY, stdX+1133, stdY+locX-42+(max+1)*locY,mPaintT5);
			max++;
			vBitmapCanvas.drawText(mBufTitle[2],stdX+xx[0],stdY+locX-50+(max+1)*locY ,mPaintT1);					
			vBitmapCanvas.drawText(mBufTitle[3],stdX+xx[0]+rightS,stdY+locX-50+(max+1)*locY ,mPaintT1);
			// move the row counter past the footer rows just drawn
			max += 4;
			 break;
		default:  
			break;
		}
	}

	/**
	 * Feeds the gallery one thumbnail per saved page path. Gallery is deprecated, hence the
	 * warning suppression.
	 */
	@SuppressWarnings("deprecation")
	public class ImageAdapter extends BaseAdapter {
	    private List<String> lis;
	    
	    private Context mContext;
	 
	    int mGalleryItemBackground;
	 
	    /**
	     * Reads the gallery item background from the first attribute of the app's Gallery
	     * styleable, then recycles the TypedArray.
	     */
	    public ImageAdapter(Context c,List<String> buf) {
	        mContext = c;
	        lis = buf;
	        TypedArray attr = MkqrSt.this.obtainStyledAttributes(R.styleable.Gallery);
	        mGalleryItemBackground = attr.getResourceId(0, 0);
	        attr.recycle();
	    }
	 
	    public int getCount() {
	        return lis.size();
	    }
	 
	    /**
	     * Returns the position itself rather than the path.
	     */
	    public Object getItem(int position) {
	        return position;
	    }
	 
	    public long getItemId(int position) {
	        return position;
	    }
	 
	    /**
	     * Builds a new ImageView on each call without reusing convertView. It decodes the page
	     * with limits 80 and 80 and stretches it to 150x100 with FIT_XY.
	     */
	    public View getView(int position, View convertView, ViewGroup parent) {
	        ImageView iv = new ImageView(mContext);
	        Bitmap bitmap = Utilis.getLimitBitmap(lis.get(position).toString(), 80, 80);
	        iv.setImageBitmap(bitmap);
	        iv.setScaleType(ImageView.ScaleType.FIT_XY);
	        iv.setLayoutParams(new Gallery.LayoutParams(150, 100));
	        iv.setBackgroundResource(mGalleryItemBackground);
	        return iv;
	    }
	     
	}
}
