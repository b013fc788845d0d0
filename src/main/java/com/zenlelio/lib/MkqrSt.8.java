package com.zenlelio.lib;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.zenlelio.format.PItemData;
import com.fenrero.main.R;
import java.text.DecimalFormat;
import java.util.List;

public class MkqrSt extends Activity {
	/*共用變數*/
	public Canvas  vBitmapCanvas =new Canvas(vBitmap);	
	public Bitmap bm = null;

	DecimalFormat df = new DecimalFormat();  //實例化一個DecimalFormat 
	
	String mKind = null;
 
	int xMode = 0;
	
	String mDept = "";
	
	String uMobil = "";
	
	String uAddress = "";
	
	private double allSum = 0.0;
	
	/**
	 * Column x positions shared by the body and the headers, given before stdX is added. Modes 5
	 * and 6 read up to xx[12] and mode 13 reads up to xx[9]. The last two entries are 0, so any
	 * column placed from them falls at the left edge.
	 */
	int xx[] = {50,210,320,430,520,640,760,865,970,1075,1180,1285,1390,1495,1595,0,0};
	int counts = 0;
	 
	String[] titles;

	String title = "銷 貨 單";
	
	String mStartDay ="";
	String mEndDay ="";
	 
	String[] mBufTitle;
	
	/*字型類別 */
	Paint mPaintT1; 
	Paint mPaintT3;
	Paint mPaintT2;
	Paint mPaintT4;
	Paint mPaintT5;
	Paint mPaintT7; 
	Paint mPaintT8;
	Paint mPaintT9;
	
	/**
	 * Origin offsets added to every x and y drawn on the page.
	 */
	int stdX = -10;
	int stdY =  50;
	/**
	 * Base y of the header block. Most modes draw relative to it, for example stdY+locX-30 = 140
	 * for the heading row of modes 1 and 2.
	 */
	int locX=120;
	/**
	 * Row height in pixels, used with max to place rows.
	 */
	int locY = 45;
	/**
	 * Row counter. Mode 15 advances it, so callers reading it afterwards see the row after the
	 * footer.
	 */
	int max = 0;
	int PageT =0;

	String mSerch = null;
	
	
	PItemData data = new PItemData();
	 

	/**
	 * Draws the page header for report mode xMod onto vBitmapCanvas. Every mode except 10 and 15
	 * starts with drawColor, so it wipes whatever was on the page. Modes 10 and 15 must come after
	 * a header on the same page. Mode 15 also needs mBufTitle[0] to [3].
	 */
	private void makeTitle(int xMod){
		switch(xMod){
		// This layout uses fixed offsets from stdX and stdY and ignores locX. With stdX -10 and
		// stdY 50, the info box spans x 80 to 1040 and y 163 to 238.
		case 0:
			vBitmapCanvas.drawColor(getResources().getColor(R.drawable.white));
		    vBitmapCanvas.drawRect(stdX+90, stdY+113, stdX+1050, stdY+188,mPaintT5);
		    // Its left and right edges are equal, so this rect only marks the divider at x 440
		    // between the two info blocks.
		    vBitmapCanvas.drawRect(stdX+450, stdY+115, stdX+450, stdY+188,mPaintT5);
		    vBitmapCanvas.drawText("公司名稱 :"+titles[0] ,stdX +100,stdY+50,mPaintT1);
		    vBitmapCanvas.drawText("地址 :"+titles[2] ,stdX +100,stdY+75,mPaintT4);
		    vBitmapCanvas.drawText("電話 :"+titles[3] ,stdX +100,stdY+100,mPaintT4);
		    vBitmapCanvas.drawText(title ,stdX +550,stdY+100,mPaintT1);
		    // counts is zero-based, so page 1 of PageT shows when counts is 0.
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
            vBitmapCanvas.drawText("總未收金額 : "+df.format(allSum),stdX +230,stdY+locX-60,mPaintT7); 
            vBitmapCanvas.drawText(
		    		"單       號                     會員編號 會員名稱             交易人員",
		    		stdX +50,stdY+locX-30,mPaintT7); 
		    // The heading x is shifted 16 left of its column x, so the text sits over the figures
		    // drawn at xx.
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
             // Inside this case the layout follows the field xMode, not the xMod argument. Calling
             // makeTitle(4) while xMode holds 3 draws the mode 3 columns.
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
		    // mKind must be non-null before modes 3 and 4, because it is dereferenced here. "10"
		    // takes the payable, supplier layout, which reads mBufTitle[0], [2], [3] and [5].
		    // Every other kind reads mBufTitle[0] through [5], so the array needs at least six
		    // entries.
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
		    		 // "20" and "21" swap the receivable labels for payable ones, but only in the
		    		 // detailed layout of mode 4. Mode 3 always shows the receivable labels.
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
		    		 // Only the label of the party line depends on the kind. "30"/"31" is labelled
		    		 // as a customer and "40"/"41" as a clerk; anything else falls back to the
		    		 // store label.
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
		    // A zero-height rect drawn as the rule under the summary block, at y stdY+locX-50 =
		    // 120.
		    vBitmapCanvas.drawRect(stdX+45, stdY+locX-50, stdX+1133, stdY+locX-50,mPaintT5);
			break;
		case 5:
		case 6:
			vBitmapCanvas.drawColor(getResources().getColor(R.drawable.white));
		    vBitmapCanvas.drawText(titles[0] +" 門市 :"+mDept +" 門市業績表   "+mStartDay+"~"+mEndDay ,stdX +100,stdY+locX-180,mPaintT1);
			vBitmapCanvas.drawText("頁數/總頁數 :"+(counts+1)+"/"+PageT ,stdX +1250,stdY+locX-185,mPaintT4);	   
			vBitmapCanvas.drawText("製單 :"+DateUtil.getFormatDate() ,stdX +1250,stdY+locX-165,mPaintT4); 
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
		    // A zero-height rect at y 90 separating the totals line from the column headings.
		    vBitmapCanvas.drawRect(stdX+45, stdY+locX-80, stdX+1600, stdY+locX-80,mPaintT5);
		    vBitmapCanvas.drawText("合      計" ,stdX +50,stdY+locX-100,mPaintT4);    	   
			break;
		case 7:
			vBitmapCanvas.drawColor(getResources().getColor(R.drawable.white));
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
		// Mode 10 draws nothing and leaves both the canvas and max untouched.
		case 10:                                
			break;
		case 11:
		case 12:
			vBitmapCanvas.drawColor(getResources().getColor(R.drawable.white));
		    vBitmapCanvas.drawText(titles[0]+" "+mSerch  ,stdX +100,stdY+locX-100,mPaintT1);
			vBitmapCanvas.drawText("製單 :"+DateUtil.getFormatDate() ,stdX +980,stdY+locX-100,mPaintT4);
			vBitmapCanvas.drawRect(stdX+45, stdY+locX-80, stdX+1133, stdY+locX-50,mPaintT5);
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
			vBitmapCanvas.drawColor(getResources().getColor(R.drawable.white));
			vBitmapCanvas.drawText(mSerch,stdX+300,stdY+locX-130,mPaintT2);
			vBitmapCanvas.drawText(mKind ,stdX +100,stdY+locX-95,mPaintT1);
		    vBitmapCanvas.drawText("製單 :"+DateUtil.getFormatDate() ,stdX +980,stdY+locX-100,mPaintT4);
		    break;
		// Unlike the other modes, this one does not clear the canvas. It appends footer rows below
		// the rows already drawn, placing them from the row counter max. With stdY 50, locX 120
		// and locY 45, a row's baseline is 120 + (max+1)*45. Starting from max 0, the first pair
		// of texts sits at y 165 and the band spans y 188 to 218. The second pair sits at y 255,
		// and max ends at 6.
		case 15:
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

	@SuppressWarnings("deprecation")
	public class ImageAdapter extends BaseAdapter {
	    private List<String> lis;
	    
	    private Context mContext;
	 
	    int mGalleryItemBackground;
	 
	    /**
	     * Reads the first attribute of the Gallery styleable as the item background; 0 means no
	     * background. recycle must come after getResourceId, since the TypedArray cannot be read
	     * once it is recycled.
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
	     * This returns the position, not the path stored in lis.
	     */
	    public Object getItem(int position) {
	        return position;
	    }
	 
	    public long getItemId(int position) {
	        return position;
	    }
	 
	    public View getView(int position, View convertView, ViewGroup parent) {
	        ImageView iv = new ImageView(mContext);
	        // The bitmap is loaded with an 80 by 80 limit and then stretched by FIT_XY into a 150
	        // by 100 cell, so the aspect ratio is not kept. Each call builds a new ImageView and
	        // loads the bitmap again.
	        Bitmap bitmap = Utilis.getLimitBitmap(lis.get(position).toString(), 80, 80);
	        iv.setImageBitmap(bitmap);
	        iv.setScaleType(ImageView.ScaleType.FIT_XY);
	        iv.setLayoutParams(new Gallery.LayoutParams(150, 100));
	        iv.setBackgroundResource(mGalleryItemBackground);
	        return iv;
	    }
	     
	}

}
