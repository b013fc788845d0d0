package com.zenlelio.lib;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import java.math.BigDecimal;
import java.text.DecimalFormat;

public class MkqrSt extends Activity {

	Paint mPaintT3;
	Paint mPaintT5;
	Paint mPaintT6;
	Paint mPaintT7;
	Paint mPaintT8;
	Paint mPaintT9;

	/**
	 * Both print methods replace this with a 1200x1650 bitmap before drawing.
	 */
	public Bitmap vBitmap = Bitmap.createBitmap(1200, 1600, Bitmap.Config.RGB_565);
	public Canvas vBitmapCanvas = new Canvas(vBitmap);
	DecimalFormat df = new DecimalFormat();

	String mKind = null;
	String mBufStr = "";
	// column x positions, rewritten per report layout
	int xx[] = {50, 210, 320, 430, 520, 640,760, 865, 970, 1075, 1180, 1285, 1390, 1495, 1595, 0, 0};
	int stdX = -10, stdY = 50;
	int locX = 120;

	/**
	 * locY is the row height in pixels, mmax the rows per page, and max the rows drawn on the
	 * current page.
	 */
	int locY = 45, max = 0, mmax = 15;
	String mSerch = null;

	private void printApay(int xMode) {
		vBitmap = Bitmap.createBitmap(1200, 1650, Bitmap.Config.RGB_565);
		vBitmapCanvas = new Canvas(vBitmap);
		makeTitle(xMode);
		String[] LineH, Linea, LinesH, Lines;
		mmax = 40;
		locY = 30;
		xx[0] = 180;
		xx[1] = 50;
		xx[2] = 550;
		xx[3] = 400;
		xx[4] = 700;
		xx[5] = 850;
		xx[6] = 1000;

		// Kind 10 headers use these column x positions; the other kinds use xx, which is
		// overwritten just above.
		int[] xi = { 180, 50, 400, 550, 700, 850 };
		int[] it = { 150, 320, 840, 920, 1020, 1120 };
		// Only a buffer whose first "HHHH\r\n" marker starts at index 3 or later is printed.
		// Otherwise nothing is drawn, no page is saved and makePic is not called.
		if (mBufStr.indexOf("HHHH\r\n") > 2) {
			// The buffer's last 6 characters are dropped before it is split into header blocks on
			// ";HHHH\r\n". In each block, the segment before the first ";SSSS\r\n" holds the
			// header fields and every later segment is a detail line.
			LineH = mBufStr.substring(0, mBufStr.length() - 6).split(";HHHH\r\n");
			for (int yy = 0; yy < LineH.length; yy++) {
				LinesH = LineH[yy].substring(0, LineH[yy].length() - 6).split(";SSSS\r\n");
				Linea = LinesH[0].split(";");
				if (mKind.equalsIgnoreCase("10")) {
					if (xMode == 4) {
						// With stdY 50, locX 120 and locY 30, row max=0 gets a band from y 180 to
						// 210 and text on baseline 200, or 202 in mode 4.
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
					if (xMode == 4) {
						vBitmapCanvas.drawRect(stdX + 47, stdY + locX + 10 + (max * locY), stdX + 1133, stdY + locX + 10
								+ ((max + 1) * locY), mPaintT8);
						vBitmapCanvas.drawText("" + Linea[0], stdX + xx[0], stdY + locX + ((max + 1) * locY) + 2, mPaintT9);
						vBitmapCanvas.drawText("" + Linea[1], stdX + xx[1], stdY + locX + ((max + 1) * locY) + 2, mPaintT9);
						vBitmapCanvas.drawText(Linea[2] + " (件)", stdX + xx[2], stdY + locX + ((max + 1) * locY) + 2, mPaintT9);
						// BigDecimal(double) prints whole numbers with no decimal point, but
						// prints a fraction such as 0.1 as the double's full binary expansion.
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
					if (xMode == 4) {
						vBitmapCanvas.drawRect(stdX + 47, stdY + locX + 10 + (max * locY), stdX + 1133, stdY + locX + 10
								+ ((max + 1) * locY), mPaintT8);
					}
					vBitmapCanvas.drawText("" + Linea[0], stdX + xx[0], stdY + locX + ((max + 1) * locY) + 2, mPaintT9);
					vBitmapCanvas.drawText("" + Linea[1], stdX + xx[1], stdY + locX + ((max + 1) * locY) + 2, mPaintT9);
					// This needs at least 13 header fields. When field 12 differs from mSerch
					// (always so while mSerch is null), the row shows as a transfer: "+" in the
					// quantity becomes "-" and the amount is written as "(轉…) -".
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

				// These zero-width rectangles draw the row's right, left and top border lines.
				vBitmapCanvas.drawRect(stdX + 1133, stdY + locX + 10 + max * locY, stdX + 1133, stdY + locX + 10 + ((max + 1) * locY), mPaintT5);
				vBitmapCanvas.drawRect(stdX + 45, stdY + locX + 10 + max * locY, stdX + 45, stdY + locX + 10 + ((max + 1) * locY), mPaintT5);
				vBitmapCanvas.drawRect(stdX + 45, stdY + locX + 10 + max * locY, stdX + 1133, stdY + locX + 10 + (max * locY), mPaintT5);
				// Header and detail rows share one row count. When it reaches mmax (40 here), the
				// page is saved, a fresh title is drawn and max restarts at 0.
				max++;
				if (max % mmax == 0) {
					saved(xMode);
					makeTitle(xMode);
					max = 0;
				}
				if (xMode == 4) {
					for (int xy = 1; xy < LinesH.length; xy++) {
						Lines = LinesH[xy].split(";");
						vBitmapCanvas.drawText("" + Lines[0], stdX + it[0], stdY + locX + ((max + 1) * locY), mPaintT3);
						vBitmapCanvas.drawText("" + Lines[1], stdX + it[1], stdY + locX + ((max + 1) * locY), mPaintT3);
						// Kinds 20 and 21 draw detail field 2 as raw text at a fixed offset; other
						// kinds place it as a number against it[2], shifted by getNT3 of the same
						// text.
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
					vBitmapCanvas.drawRect(stdX + 45, stdY + locX + 10 + max * locY, stdX + 1133, stdY + locX + 10 + max * locY, mPaintT5);
					if (max % mmax == 0) {
						saved(xMode);
						makeTitle(xMode);
						max = 0;
					}
				}

			}
			// This saves the last partial page; a page that filled exactly was already saved
			// inside the loop.
			if (max != 0)
				saved(xMode);
			makePic();
		}
	}

	private void printSupperSale(int xMode) {
		vBitmap = Bitmap.createBitmap(1200, 1650, Bitmap.Config.RGB_565);
		vBitmapCanvas = new Canvas(vBitmap);
		// xx is shared and only partly rewritten. Modes 7, 8 and 9 set 7, 6 and 5 columns, and any
		// other mode keeps the positions left by the previous layout.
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
		makeTitle(xMode);
		// Each page holds 45 rows. max is not reset here, so row placement starts from whatever
		// value it has on entry.
		mmax = 45;
		locY = 30;
		String mBufStrH = mBufStr.substring(0, mBufStr.length() - 6);
		String[] LineH = mBufStrH.split(";SSSS\r\n");

		// The loop starts at 1 to skip the segment before the first ";SSSS\r\n". Each row needs 5
		// fields, 6 for modes below 9, and 7 for mode 7.
		for (int yy = 1; yy < LineH.length; yy++) {
			String[] Lines = LineH[yy].split(";");
			// shade every other row
			if (max % 2 != 0) {
				vBitmapCanvas.drawRect(stdX + 47, stdY + locX - 40 + (max * locY), stdX + 1133, stdY + locX - 40 + ((max + 1) * locY), mPaintT8);
			}
			// Row max=1 is shaded from y 160 to 190 and its text sits on baseline 50 + 120 - 50 +
			// 60 = 180.
			vBitmapCanvas.drawText("" + Lines[0], stdX + xx[0], stdY + locX - 50 + ((max + 1) * locY), mPaintT7);
			vBitmapCanvas.drawText("" + Lines[1], stdX + xx[1], stdY + locX - 50 + ((max + 1) * locY), mPaintT7);
			vBitmapCanvas.drawText("" + Lines[2], stdX + xx[2], stdY + locX - 50 + ((max + 1) * locY), mPaintT7);
			vBitmapCanvas.drawText("" + Lines[3], stdX + xx[3], stdY + locX - 50 + ((max + 1) * locY), mPaintT7);
			vBitmapCanvas.drawText("" + Lines[4], stdX + xx[4], stdY + locX - 50 + ((max + 1) * locY), mPaintT7);
			if (xMode < 9)
				vBitmapCanvas.drawText("" + Lines[5], stdX + xx[5], stdY + locX - 50 + ((max + 1) * locY), mPaintT7);
			if (xMode == 7)
				vBitmapCanvas.drawText("" + Lines[6], stdX + xx[6], stdY + locX - 50 + ((max + 1) * locY), mPaintT7);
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


}
