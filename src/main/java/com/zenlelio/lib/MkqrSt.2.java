package com.zenlelio.lib;

import android.app.Activity;
import android.content.Context;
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
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.zenlelio.format.PItemData;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class MkqrSt extends Activity {

	Paint mPaintT1;
	Paint mPaintT3;
	Paint mPaintT4;
	Paint mPaintT5;
	Paint mPaintT7;
	Bitmap rsizebar;
	private String[] zipList;
	public Bitmap vBitmap = Bitmap.createBitmap(1200, 1600, Bitmap.Config.RGB_565);
	public Canvas vBitmapCanvas = new Canvas(vBitmap);

	DecimalFormat df = new DecimalFormat();
	StringBuffer albun_array = new StringBuffer();
	String mKind = null;
	int xMode = 0;
	String uMobil = "";
	String uAddress = "";
	int counts = 0;
	int half = 0;
	int stdX = -10;
	int stdY = 50;
	int locX = 120;
	int locY = 45;
	int locH = 45;
	int locYgap = 220;
	int max = 0;
	int mmax = 15;
	int PageT = 0;
	int TotRec = 0;
	double PageTT = 0.0;
	String mSerch = null;
	PItemData data = new PItemData();
	
	public void saved(int xMod) {

		// 外框...
		
		if (xMod == 0) {
			// 外框...分5欄位
			vBitmapCanvas.drawRect(stdX + 90, stdY + 189, stdX + 380, stdY + 296 + (max - 2) * locH, mPaintT5);
			vBitmapCanvas.drawRect(stdX + 700, stdY + 189, stdX + 770,stdY + 296 + (max - 2) * locH, mPaintT5);
			// The equal left and right edges give a zero-width rectangle on the column boundary.
			vBitmapCanvas.drawRect(stdX + 883, stdY + 189, stdX + 883,stdY + 296 + (max - 2) * locH, mPaintT5);
			vBitmapCanvas.drawRect(stdX + 90, stdY + 189, stdX + 1050,stdY + 296 + (max - 2) * locH, mPaintT5);
			// 備註
			half = stdY + locYgap + (max + 1) * locH;
			vBitmapCanvas.drawRect(stdX + 90, half, stdX + 1050, half + 80, mPaintT5);
			vBitmapCanvas.drawRect(stdX + 90, half + 40, stdX + 1050, half + 40, mPaintT5);
			vBitmapCanvas.drawText("備註:"+ data.mhPs, stdX+ 100, half + 30, mPaintT4);
			// 合計
			vBitmapCanvas.drawText("總計 :", stdX + 900, half + 70, mPaintT1);
			// Right-aligns the total at x = stdX + 1040. A 5-character string such as "1,234" is
			// shifted by 8 + 16 * 3 = 56.
			vBitmapCanvas.drawText(df.format(data.dBsum), stdX+ 1040- getN(df.format(data.dBsum)),half + 70, mPaintT1);
			vBitmapCanvas.drawRect(stdX + 883, half, stdX + 883, half + 80,mPaintT5);

			// 業務
			vBitmapCanvas.drawText("建檔人員 :" + data.mEmpid + "/"+ data.mEmpname, stdX + 550, half + 30,mPaintT4);
			vBitmapCanvas.drawText("負責業務 :",  stdX + 100, half + 70,mPaintT4);
			// 業務
			vBitmapCanvas.drawText("出貨人員 :", stdX + 350,half + 70, mPaintT4);
			vBitmapCanvas.drawText("客戶簽收 :", stdX + 600, half + 70,mPaintT4);

		} else if (xMod == 3 || xMod == 4) {

			vBitmapCanvas.drawRect(stdX + 45, stdY + locX + 10 + max* locY, stdX + 1133, stdY + locX + 10 + max* locY, mPaintT5);

		} else if (xMod == 7 || xMod == 8 || xMod == 9) {

			vBitmapCanvas.drawRect(stdX + 45, stdY + locX - 50 + max* locY + 6, stdX + 1133, stdY + locX - 50 + max* locY + 6, mPaintT5);
		}

		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// The year value is appended with no separator, so it must begin with one to form a
		// subfolder.
		String filepath = Environment.getExternalStorageDirectory()
				.getAbsolutePath()+ Utilis.getIni(this, "SYS", "YEAR", 6); // 指定的Path
		File myAlbunPath = new File(filepath);
		if (!myAlbunPath.exists()) {
			myAlbunPath.mkdirs();
		}
		FileOutputStream fos = null;
		// Numbering starts at 100, so file names keep three digits and sort in page order up to
		// 899 pages.
		String edpic = filepath + File.separator + "mkqrst_" + (counts + 100)
				+ ".png";

		albun_array.append(edpic + ",");

		counts++;

		// PageTT is reset after every saved page, so the sum added at 369 is a per-page subtotal.
		PageTT = 0;

		int swidth = vBitmap.getWidth();
		int shgh = vBitmap.getHeight();

		Matrix scaleMatrix = new Matrix();
		scaleMatrix.postScale(1, 1);

		rsizebar = Bitmap.createBitmap(vBitmap, 0, 0, swidth, shgh,
				scaleMatrix, true);

		rsizebar.compress(Bitmap.CompressFormat.PNG, 100, stream);

		try {
			fos = new FileOutputStream(edpic);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		try {
			rsizebar.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(this, edpic + "存檔失敗!!", Toast.LENGTH_LONG).show();
		}

	}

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

				// If a path lacks the year folder, indexOf gives -1 and the name instead starts at
				// the folder name's length into the path.
				out.putNextEntry(entry);
				int count;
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

	private List<String> ChkPic() {

		List<String> it = new ArrayList<String>();
		// A non-image entry is replaced by a placeholder path, so the list keeps exactly counts
		// entries in page order.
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
		// With no dot, lastIndexOf gives -1 and the whole name is compared, case-insensitively.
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

		// The flip is stretched 1.2 times, so a reflection of h/2 source rows is 0.6h tall, but
		// only h/5 is added below. For h = 100 it starts at 104 on a 120-high canvas, so 16 rows
		// show.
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
		// DST_IN keeps the drawn reflection only where the gradient is opaque, fading it from half
		// alpha to transparent.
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
	 * Estimates the pixel width of a formatted number for right alignment. Strings of up to 3
	 * characters use a smaller base, e.g. "12" gives 4 + 16 = 20.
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

	private int getNT3(String Tst) {
		int lenn;
		if (Tst.length() <= 3) {
			lenn = 3 + (13 * (Tst.length() - 1));
		} else {
			lenn = 6 + (13 * (Tst.length() - 2));
		}
		return lenn;
	}

	private int getNT4(String Tst) {
		int lenn;
		if (Tst.length() <= 3) {
			lenn = 3 + (11 * (Tst.length() - 1));
		} else {
			lenn = 4 + (11 * (Tst.length() - 2));
		}
		return lenn;
	}

	private int getNT7(String Tst) {
		int lenn;
		if (Tst.length() <= 3) {
			lenn = 3 + (12 * (Tst.length() - 1));
		} else {
			lenn = 6 + (12 * (Tst.length() - 2));
		}
		return lenn;
	}

	private void printAtrade() {

		// 進貨...
		mmax = 38;
		data = DBUtil.PItem.getData(this, mSerch, mKind, true);

		locH = 25;

		// With locH 25 and 38 rows, the last baseline is 50 + 220 + 38 * 25 = 1220. The remarks
		// box then ends at 1325, inside this 1500-high page.
		vBitmap = Bitmap.createBitmap(1150, 1500, Bitmap.Config.RGB_565);
		vBitmapCanvas = new Canvas(vBitmap);

		StringBuffer mBuf = new StringBuffer();
		SQLiteDatabase db = Utilis.getDB(this);
		// The unit column comes from the first character of mKind, which must be at least one
		// character long. For mKind "10" this sums UNIT10 and matches QKIND LIKE '1%'.
		mBuf.append("select GOODSNO,GOODSNAME,sum(UNIT"+ mKind.substring(0, 1)+ "0),UNITPRICE,sum(SUBPRICE),P"+ data.nTrade+",PS");
		mBuf.append(" from qitems where FORMNO= ? and QKIND LIKE ? group by GOODSNO,GOODSNAME,UNITPRICE,PS order by CREATEDATETIME,HANDNO ");

		Cursor cs = db.rawQuery(mBuf.toString(),
				new String[] { String.valueOf(mSerch), mKind.substring(0, 1) + "%" });
		if (cs.getCount() > 0) {

			// Integer division already truncates, so Math.round changes nothing. For example, 39
			// rows at 38 per page give 38 / 38 + 1 = 2 pages.
			PageT = Math.round((cs.getCount() - 1) / mmax + 1);
			TotRec = cs.getCount();
			// 取回客戶的 地址/電話
			mBuf.delete(0, mBuf.toString().length());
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

				vBitmapCanvas.drawText(cs.getString(0), stdX + 100, stdY	+ locYgap + (max + 1) * locH, mPaintT7);

				vBitmapCanvas
						.drawText(cs.getString(1), stdX + 385, stdY
								+ locYgap + (max + 1) * locH, mPaintT3);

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
				half = stdY + locYgap + (max + 1) * locH;

				// page full: save it and start a new one
				if (max % mmax == 0) {
					saved(xMode);
					makeTitle(xMode);
					max = 0;
				}

				cs.moveToNext();
			}

			// An exact multiple of mmax was already saved inside the loop with max reset to 0, so
			// this saves only a partial last page and never saves one twice.
			if (max != 0) {
				saved(xMode);
			}

			cs.close();
			makePic();

		} else {
			// With no rows, the activity closes without drawing or saving any page.
			finish();
		}
		db.close();
	}

}
