package com.zenlelio.lib;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Environment;
import android.widget.Gallery;
import android.widget.ImageView;
import java.io.File;
import java.text.DecimalFormat;

public class MkqrSt extends Activity {

	private void printAmonth(int xMode) {
		// These overrides of the field defaults (15 rows, 45 px spacing) and the 1650x1200 bitmap
		// apply only to this monthly layout.
		mmax = 31;
		locY = 30;
		vBitmap = Bitmap.createBitmap(1650, 1200, Bitmap.Config.RGB_565);
		vBitmapCanvas = new Canvas(vBitmap);
		// This local xx shadows the field of the same name.
		int[] xx = { 50, 210, 320, 430, 520, 640, 760, 865, 970, 1075, 1180, 1285, 1390, 1495, 1595, 0, 0 };
		double[] Tot = new double[15];
		makeTitle(xMode);
		String[] LineH = mBufStr.split(";HHHH\r\n");
		// The last 6 characters of the first block are cut off before it is split into rows. The
		// whole buffer needs at least 6 characters before its first ";HHHH" marker, or substring
		// throws.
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
			// Every row must have at least 14 fields, since indices up to 13 are read.
			String[] Linea = LinesH[yy].split(";");
			vBitmapCanvas.drawText("" + Linea[0], stdX + xx[0],
					stdY + locX + (max - 1) * locY, mPaintT4);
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
			// This column shows field 3 minus field 12, and the next computed column shows field 3
			// plus field 13.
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
			// The row is drawn with the old value (max - 1) before this increment. Example: with
			// stdY 50, locX 120 and locY 30, the first row (max 0) gets its baseline at y 140.
			max++;
			// page full: write the totals, save it and start a new page
			if (max % mmax == 0) {
				// Tot is never cleared between pages, so each page's total line is a running total
				// of all rows so far, not a page subtotal. The total line sits at y 70, above the
				// first data row.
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
				// This saves the filled page before makeTitle starts the next page on the same
				// canvas.
				saved(xMode);
				makeTitle(xMode);
				max = 0;
			}
		}
		// If the rows exactly filled the last page, max is 0 and no extra empty page is saved.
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

	private void makePic() {
		if (albun_array.toString() != null
				&& albun_array.toString().length() > 0) {
			// This drops the last character of albun_array before splitting on commas, and
			// zipList[0] becomes the preview image.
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
			mGallery01.setAdapter(new ImageAdapter(this, ChkPic()));
			Bitmap bm = Utilis.getLimitBitmap(zipList[0], 600, 900);
			if (bm != null) {
				mImage.setImageBitmap(bm);
			}
		}
	}

	private Gallery mGallery01;
	private ImageView mImage;
	Paint mPaintT4;
	Paint mPaintT5;
	Paint mPaintT8;
	private String[] zipList;

	public Bitmap vBitmap = Bitmap.createBitmap(1200, 1600, Bitmap.Config.RGB_565);
	public Canvas vBitmapCanvas = new Canvas(vBitmap);
	public Bitmap bm = null;
	DecimalFormat df = new DecimalFormat();
	StringBuffer albun_array = new StringBuffer();
	String mBufStr = "";
	int[] xx = { 50, 210, 320, 430, 520, 640, 760, 865, 970, 1075, 1180,
			1285, 1390, 1495, 1595, 0, 0 };
	int stdX = -10;
	int stdY = 50;
	int locX = 120;
	int locY = 45;
	int max = 0;
	int mmax = 15;
	String mSerch = null;

}
