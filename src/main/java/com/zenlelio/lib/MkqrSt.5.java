package com.zenlelio.lib;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Draws a text buffer as table pages on a bitmap canvas and hands each full page to saved(xMode).
 */
public class MkqrSt extends Activity {

    String[] mBufTitle;

    public Bitmap vBitmap = Bitmap.createBitmap(1200, 1600, Bitmap.Config.RGB_565);
    public Canvas vBitmapCanvas = new Canvas(vBitmap);

    String mBufStr = "";

    int[] xx = {50, 210, 320, 430, 520, 640, 760, 865, 970, 1075, 1180, 1285, 1390, 1495, 1595, 0, 0};
    int stdX = -10, stdY = 50;

    int locX = 120;//表格離上邊界的距離
    int locY = 45;
    int max = 0;
    int mmax = 15;//表格最大矩數

    Paint mPaintT1;

    Paint mPaintT5;

    Paint mPaintT7;
    Paint mPaintT8;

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

        makeTitle(xMode);

        mmax = 45;

        String[] LineH = null, LinesH = null, Lines = null;
        locY = 30;

        // A marker starting at index 0 to 2 does not count as found. With no marker nothing is
        // drawn, no page is saved and makePic is not called.
        if (mBufStr.indexOf("HHHH\r\n")>2) {

            // Drops the last six characters, the length of "HHHH\r\n", then splits the rest into
            // groups of rows.
            LineH = mBufStr.substring(0, mBufStr.length()-6).split(";HHHH\r\n");

            for (int yy = 0; yy < LineH.length; yy++) {

                // Each group loses its last six characters too, the length of "SSSS\r\n", before
                // it is split into rows.
                LineH[yy] = LineH[yy].substring(0, LineH[yy].length()-6);

                LinesH = LineH[yy].split(";SSSS\r\n");

                for (int zz = 0; zz < LinesH.length; zz++) {

                    // Every row needs at least six ";" fields, or Lines[5] throws
                    // ArrayIndexOutOfBoundsException.
                    Lines = LinesH[zz].split(";");

                    // Shades every odd row, or every row when xMode is 15. At max 0 the band runs
                    // from y 130 to 160, and the text baseline is 50+120-50+30 = 150.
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

                    // These zero-width rectangles draw the right border at x 1123 and the left
                    // border at x 35. Each runs 6 px below the row so the borders join.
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

                    // Every mmax (45) rows, the full page goes to saved, the title is drawn again
                    // and the row count restarts. printSTD reads max as it was left and does not
                    // reset it first.
                    if (max % mmax == 0) {
                        saved(xMode);
                        makeTitle(xMode);
                        max = 0;
                    }
                }
            }
            // A partly filled last page is saved only if it has rows.
            if (max != 0) {
                saved(xMode);
            }

            makePic();
        }
    }

    private void printPAN(int xMode) {

        vBitmap = Bitmap.createBitmap(1200, 1650, Bitmap.Config.RGB_565);
        vBitmapCanvas = new Canvas(vBitmap);

        int rightS = 550;

        xx[0] = 50;
        xx[1] = 300;
        xx[2] = 360;
        xx[3] = 430;
        xx[4] = 520;
        // The right half-columns are the left ones shifted by 550. rightS is used again below as a
        // per-record toggle between 0 and 550.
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

        if (mBufStr.indexOf("\r\n")>2) {

            LineH = mBufStr.split("\r\n");//分割列

            for (int zz = 0; zz < LineH.length; zz++) {

                Lines = LineH[zz].split(";");

                // Records alternate halves: even zz goes on the left, odd zz on the right of the
                // same row.
                if ((zz + 1) % 2 != 0) {
                    rightS = 0;
                } else {
                    rightS = 550;
                }

                // Puts a 30 px band before the records at zz 8, 18, 28, and so on.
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

                // A fixed "[____]" takes column xx[2], so fields 0 to 3 go to xx[0], xx[1], xx[3]
                // and xx[4]. Each line needs at least four fields.
                vBitmapCanvas.drawText("[____]",
                        stdX + xx[2] + rightS,
                        stdY + locX - 50 + (max + 1) * locY, mPaintT7);

                vBitmapCanvas.drawText("" + Lines[2],
                        stdX + xx[3] + rightS,
                        stdY + locX - 50 + (max + 1) * locY, mPaintT7);

                vBitmapCanvas.drawText("" + Lines[3],
                        stdX + xx[4] + rightS,
                        stdY + locX - 50 + (max + 1) * locY, mPaintT7);

                // max counts printed rows, and it moves only after a right-half record fills the
                // row.
                if ((zz + 1) % 2 == 0) {//偶數列累計矩數

                    max++;
                }

                // A page is flushed when max+1 reaches 51, which is after 50 rows or 100 records.
                if ((max + 1) % mmax == 0) {

                    saved(xMode);
                    makeTitle(xMode);
                    max = 0;
                }
            }

            // The summary below moves max on by 20 rows. Starting at 29 or less ends it at 49 or
            // less, where the baseline is 50+120-50+50*30 = 1620, inside the 1650 px bitmap.
            if ((max + 1) > 30) {

                saved(xMode);
                makeTitle(xMode);
                max = 0;
            }

            rightS = 550;

            max++;
            max++;

            vBitmapCanvas.drawRect(stdX + 45,
                    stdY + locX - 72 + (max + 1) * locY,
                    stdX + 1133,
                    stdY + locX - 42 + (max + 1) * locY,
                    mPaintT5);

            // mBufTitle must hold at least eight entries. The later labels are drawn without
            // values.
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

            // This last box is 30 px taller than the others so it can hold the signature labels,
            // which are drawn 8 px above its bottom.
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

            // This is always true here, because max was raised by 20 just above, so the last page
            // is always saved.
            if (max != 0) {
                saved(xMode);
            }

            makePic();
        }
    }

}
