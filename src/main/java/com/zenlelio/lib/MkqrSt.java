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

/**
 * Draws a report chosen by the MODE extra onto bitmap pages, shows the pages in a gallery and
 * shares them as images.
 */
public class MkqrSt extends Activity {
    protected static final int REFRESH_DATA = 1;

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

	Bitmap rsizebar;
	private Gallery mGallery01;

    private String[] zipList;

    /**
     * RGB_565 has no alpha channel, so every page is opaque.
     */
    public Bitmap vBitmap = Bitmap.createBitmap(1200, 1600 , Bitmap.Config.RGB_565);
    public Canvas vBitmapCanvas = new Canvas(vBitmap);
	final String myImportPath = Environment.getExternalStorageDirectory().getAbsolutePath()+Utilis.getIni(MkqrSt.this, "SYS", "YEAR", 8);
	String uriAPI = null;
	public ProgressDialog myDialog = null;
	public Bitmap bm = null;

    DecimalFormat    df   =new DecimalFormat();
    String style="#,##0";
    String batchFile="";
    StringBuffer albun_array = new StringBuffer();

    String mSerch=null;
	String mKind=null;
	int xMode=0;
	String mBufStr="";
	String mBufTitle[];
    String mDept="";
    String uMobil="";
    String uAddress="";
    String titles[];
    TextView tv1;
    private double allSum=0;

    Bitmap rsizeBM;

    int xx[]={50,210,320,430,520,640,760,865,970,1075,1180,1285,1390,1495,1595,0,0};
    int counts=0;
    int half=0;
    int GVlocate=0;
    String ini=null;
    String title="銷 貨 單";
    private String tradeStr[];
    String mStartDay="";
    String mEndDay="";

    int stdX=-10;
    int stdY=50;
    int locX=120;
    int locY=45;
    int locH=45;
    int locYgap=220;
    int max=0;
    /**
     * Rows per page. When max reaches this value, the page is saved and a new one is started.
     */
    int mmax=15;
    int PageT=0;
    int Page=0;
    int TotRec=0;
    double PageTT=0;
    PItemData data=new PItemData();

    @Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mkqrst);

    	mSerch=getIntent().getStringExtra("SERCH");
		mKind=getIntent().getStringExtra("QKIND");
		xMode=getIntent().getIntExtra("MODE", 0);
        mDept=getIntent().getStringExtra("DEPTNO");
		mBufStr=getIntent().getStringExtra("BUFSTR");
		// BUFTITLE, DEPTNO and QKIND are used without a null check, so the caller must always
		// supply them.
		mBufTitle=getIntent().getStringExtra("BUFTITLE").split(";");

        mStartDay=getIntent().getStringExtra("STARTDAY");
        mEndDay=getIntent().getStringExtra("ENDDAY");

        // The value "SOS" is replaced by the department stored in the SYS settings.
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


        titles=Utilis.getIni(MkqrSt.this, "USER", "COMPANY", 9).split("!&!");

		tv1=(TextView)findViewById(R.id.tv113);

		mBt1=(Button)findViewById(R.id.button113);
		mImage=(ImageView)findViewById(R.id.imageView105);

		mGallery01=(Gallery)findViewById(R.id.myGallery1);

        df.applyPattern(style);
		tradeStr=Utilis.getIni(MkqrSt.this, "SYS", "TRADENAME", 9).split("!&!");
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
		
		mPaintT5.setStyle(Paint.Style.STROKE);
		mPaintT5.setColor(Color.BLACK);
		mPaintT5.setStrokeWidth(0);
		
		// Mode 4 draws mPaintT6 text in red. All other modes draw it in black.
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

        mPaintT8.setStyle(Paint.Style.FILL);
        mPaintT8.setColor(0xffcfcfcf);
        mPaintT8.setStrokeWidth(2);
        mPaintT8.setAntiAlias(true);

        mPaintT9.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaintT9.setColor(Color.BLACK);
        mPaintT9.setStrokeWidth(0);
        mPaintT9.setTextSize(22);
        mPaintT9.setFakeBoldText(true);
        
		// A mode with no branch here, such as 10, draws nothing.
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
		 		ArrayList<Uri> imageUris = new ArrayList<Uri>();

		 		// zipList must be filled before this button is pressed.
		 		for(int xyz=0;xyz<zipList.length;xyz++){
                    // The authority must match the app's declared FileProvider, and each path must
                    // lie under its shared paths.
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
		 		Bitmap bm=Utilis.getLimitBitmap(zipList[position], 600, 900);
		 		// Stores the selected page so that tapping the preview shares that file.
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
                 Intent send=new Intent(Intent.ACTION_SEND);
                 send.setType("image/jpeg");

                 Uri U=FileProvider.getUriForFile(MkqrSt.this, getApplicationContext().getPackageName() + ".provider",new File(zipList[GVlocate]));
                 String uriText="https://www.google.com/cloudprint/addpublicprinter.html?printerid=YOUR_PRINTER_ID&key=YOUR_PRINTER_KEY";
                 send.putExtra(Intent.ACTION_SENDTO, uriText);
                 send.putExtra(Intent.EXTRA_STREAM,U );
                 startActivity(Intent.createChooser(send, uriText));
                 // The activity closes as soon as the chooser starts.
                 finish();

             }
         });
	 }
 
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
					// The reply is parsed only when "HHHH\r\n" appears after index 2. Any other
					// reply draws and saves nothing.
					if(Hresult.indexOf("HHHH\r\n")>2){
						Hresult=Hresult.substring(Hresult.indexOf("repto;")+6);
						// Drops the 6-character trailer, then splits the text into a summary block
						// and an item block. Both blocks must be present.
						String LineH[]=Hresult.substring(0,Hresult.length()-6).split(";HHHH\r\n");
						String LinesH[]=LineH[0].substring(0,LineH[0].length()-6).split(";SSSS\r\n");
						String Lines[]=LinesH[0].split(";");
						// Summary fields are the grand total, then eight column totals, then the
						// piece count in field 9.
						allSum=Utilis.toDouble(Lines[0]);
						// Replaces the portrait default canvas with a landscape page before the
						// title is drawn.
						vBitmap = Bitmap.createBitmap(1650, 1200, Bitmap.Config.RGB_565); // bitmap 大小
						vBitmapCanvas = new Canvas(vBitmap);
						makeTitle(xMode);
		 				for(int y=0;y<=7;y++){
							// Each number is shifted left from xx[y]+60 by getNT7 of its own text.
							// With "#,##0", the value 12345.6 prints as "12,346".
							vBitmapCanvas.drawText(""+df.format(Utilis.toDouble(Lines[y+1])), stdX+xx[y]+60-getNT7(""+df.format(Utilis.toDouble(Lines[y+1]))), stdY+locX -60, mPaintT7);
		 				}
						vBitmapCanvas.drawText(Utilis.toInt(Lines[9])+"(件)", stdX +150, stdY + locX - 60, mPaintT7);

						String LinesItem[]=LineH[1].substring(0,LineH[1].length()-6).split(";SSSS\r\n");
						for(int z=0;z<LinesItem.length;z++){
							// Part 0 is the item's summary line. Any later parts are detail lines.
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
							// Field 14 must be a valid index into the TRADENAME list.
							vBitmapCanvas.drawText( "" + tradeStr[Utilis.toInt(Lineii[14])], stdX+300, stdY + locX + 20 + max * locY, mPaintT7);

							// The box runs from 24 below the previous baseline to 24 below this
							// one. This encloses both lines of the item, since the second line
							// sits 20 lower.
							vBitmapCanvas.drawRect(stdX + 45, stdY+locX + 24 + (max - 1) * locY, stdX + 1600, stdY+locX + 24 + max * locY, mPaintT5);
							// Only mode 2 prints detail lines. Each detail line counts as a row,
							// so a page can break in the middle of an item.
							if(xMode== 2) {
								max++;
								// In modes 1 and 2 (stdY 100, locX 180, locY 45), rows fall at y
								// 280 through 910 and the totals at y 220.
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
	    				// The last page is saved only if it holds rows. A page that was just
	    				// restarted after a break is not saved.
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
}
