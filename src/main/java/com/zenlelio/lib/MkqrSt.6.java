package com.zenlelio.lib;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Draws a report onto an RGB_565 bitmap 1200 pixels wide, one text row every locY pixels.
 */
public class MkqrSt extends Activity {

Paint mPaintT1,mPaintT2,mPaintT3,mPaintT5,mPaintT7,mPaintT8;

public Bitmap vBitmap = Bitmap.createBitmap(1200, 1600, Bitmap.Config.RGB_565);
public Canvas vBitmapCanvas = new Canvas(vBitmap);
String mBufStr="";
/**
 * Column x positions. Each report overwrites the entries it uses.
 */
int[] xx={50,210,320,430,520,640,760,865,970,1075,1180,1285,1390,1495,1595,0,0};
/**
 * max is the current row on the page. A page break happens when max+1 reaches a multiple of mmax.
 */
int stdX=-10,stdY=50,locX=120,locY=45,max=0,mmax=15;

	/**
	 * Row n's text baseline is stdY+locX-50+(n+1)*locY, which is 150 for row 0. Every x is shifted
	 * by stdX, so xx[0]=50 is drawn at 40.
	 */
	private void Pan_Qadff(int xMode)
	{
    	// The page is 1650 pixels tall, not 1600. Before the summary max is at most 35, so the
    	// signature row lands at max 47 and its box ends at 50+120+48*30 = 1610.
    	vBitmap = Bitmap.createBitmap(1200, 1650, Bitmap.Config.RGB_565);
        vBitmapCanvas = new Canvas(vBitmap);

    	int TdefTotal=0,T30Total=0,itemTotal=0;
    	int MinusX=580;

    	// Entries 0 to 3 are the HH20 columns and 5 to 16 the HH30 columns. Entry 4 is left as it
    	// was.
    	xx[0] = 50; xx[1] = 200; xx[2] = 360; xx[3] = 480; xx[5] = 50; xx[6] = 170; xx[7] = 290; xx[8] = 350; xx[9] = 440; xx[10] = 520; xx[11] = 700;
    	xx[12] = 750; xx[13] = 820; xx[14] = 870; xx[15] = 970; xx[16] = 1060;
    	max=0;
    	makeTitle(xMode);

    	// With 51, the break comes when max reaches 50.
    	mmax = 51;
    	locY=30;

	// A marker at position 0 does not count. Without "panok;" nothing is drawn, saved or passed to
	// makePic.
	if (mBufStr.indexOf("panok;")>0)
	{
	 // Segment 1 holds the totals line, segment 2 the HH20 rows and segment 3 the HH30 rows. Once
	 // "panok;" is found, segments 1 and 2 are always read, so the buffer must split into at least
	 // three parts.
	 String[] LineAll = mBufStr.split(";SETPAGE"+"\r\n");
	 String[] LineH20 = LineAll[2].split(";HH20"+"\r\n");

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

			 // Each HH20 entry needs at least four ";" fields.
			 String[] Lines = LineH20[zz].split(";");

			// two entries per row: even index in the left column, odd index in the right column
			if ((zz+1) % 2 != 0) {
				MinusX = 0;
		      } else {
				MinusX = 580;
		      }

		       // Shades every fifth row. For example, zz = 8 is reached with max = 4.
		       if ((zz+2) % 10 == 0 && zz > 0) {
		       vBitmapCanvas.drawRect(stdX+47, stdY+locX-40+(max*locY), stdX+1180, stdY+locX-10+(max*locY), mPaintT8);
		       }

		    vBitmapCanvas.drawText(""+Lines[0], stdX+xx[0]+MinusX, stdY+locX-50+((max+1)*locY), mPaintT1);
		    vBitmapCanvas.drawText(""+Lines[1], stdX+xx[1]+MinusX, stdY+locX-50+((max+1)*locY), mPaintT1);
		    vBitmapCanvas.drawText(""+Lines[2], stdX+xx[2]+MinusX, stdY+locX-50+((max+1)*locY), mPaintT1);
		    vBitmapCanvas.drawText(""+Lines[3], stdX+xx[3]+MinusX, stdY+locX-50+((max+1)*locY), mPaintT1);

		    // max advances only after the right-hand entry, so a pair shares one row.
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

		   // max = ++max+1 advances max by two rows, for example 3 becomes 5.
		   max = ++max+1;
	}

		max = ++max+1;
		// A new page starts when the HH20 part has used more than 40 rows, so the HH30 heading and
		// first sale sit on the same page.
		if (max+1 > 40){ saved(xMode); makeTitle(xMode); max=0;}

		if ( mBufStr.indexOf(";HH30"+"\r\n") > 0)
		{
			// The HH30 rows are read from a fourth segment.
			String[] LineH30 = LineAll[3].split(";HH30"+"\r\n");

			if (LineH30.length > 0)
			{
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

				// The heading takes one row.
				if ((++max+1) % mmax == 0){ saved(xMode); makeTitle(xMode); }

			for (int zz = 0; zz < LineH30.length; zz++) {

				 // item lines come first, the sale header line is the last one
				 String[] Lines = LineH30[zz].split(";II30"+"\r\n");
				 int last=Lines.length;
				 // The sale header needs at least five fields. Field 3 goes into T30Total and
				 // field 4 into TdefTotal.
				 String[] LineH30T = Lines[last-1].split(";");

				 vBitmapCanvas.drawRect(stdX+47, stdY+locX-40+(max*locY), stdX+1180, stdY+locX-13+(max*locY), mPaintT8);

				  vBitmapCanvas.drawText(""+LineH30T[0], stdX+xx[5], stdY+locX-50+((max+1)*locY), mPaintT7);
				  vBitmapCanvas.drawText(""+LineH30T[1], stdX+xx[6], stdY+locX-50+((max+1)*locY), mPaintT7);
				  vBitmapCanvas.drawText(""+LineH30T[2], stdX+xx[7], stdY+locX-50+((max+1)*locY), mPaintT7);
				  vBitmapCanvas.drawText(""+LineH30T[3], stdX+xx[8], stdY+locX-50+((max+1)*locY), mPaintT7);
				  vBitmapCanvas.drawText("["+LineH30T[4]+"]", stdX+xx[9], stdY+locX-50+((max+1)*locY), mPaintT7);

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

			// The first item is drawn on the sale header's row, in the right-hand columns, because
			// the header step does not advance max.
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

				 // Field 1 is the item count summed for the sales count.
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
			 vBitmapCanvas.drawRect(stdX+45, stdY+locX-80, stdX+1180, stdY+locX-50, mPaintT5);
			   vBitmapCanvas.drawText("本期沒有銷貨明細單", stdX+xx[0], stdY+locX-58, mPaintT3);
			   max = ++max+1;
	        }
		}

		// Fields up to index 11 are read from the totals line.
		String[]LineT = LineAll[1].split(";");

		// The six summary steps add 12 to max. Breaking above 36 keeps the signature row at max 47
		// or less, below the mmax break at 50.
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
		// The sales subtotal adds both totals. The receivable below shows only T30Total.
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

		if (max != 0) saved(xMode);

          makePic();
	}
	}
}
