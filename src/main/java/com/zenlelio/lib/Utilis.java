/*
 * Static helpers shared across the app. They read and write rows of the system table in the
 * parameter database, open the yearly database whose path comes from that table, format numbers
 * and dates, and wrap the default SharedPreferences and device services. They also copy and zip
 * files and load and resize bitmaps. Most locations are built as the external-storage root plus a
 * value from getIni (SYS/YEAR columns 4, 7 and 8), so every database, backup and thumbnail path
 * depends on it. Each getDB caller owns the returned handle and must close it, and several helpers
 * only forward to PosUtilis, DateUtil, AppUtil, DateAdapter or Mkqr.
 */
package com.zenlelio.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import com.zenlelio.adapter.DateAdapter;
import com.zenlelio.format.IDateDialog;
import com.zenlelio.format.IDialog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Calendar;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * 共用工具: 參數檔 ini.sdb, 年度資料庫, 偏好設定, 數字/日期格式, 圖檔.
 * 已有相同功能的方法 (PosUtilis, DateUtil, AppUtil, DateAdapter, Mkqr) 直接轉呼叫.
 */
public class Utilis {

    /** 參數檔: 外部儲存 + /zenlelio/para/ini.sdb, 表 system (_ID,OBJ,KEY,POINT,T1..T9,PS) */
    private static String iniPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/zenlelio/para/ini.sdb";
    }

    /**
     * 讀參數: mode 1~8 傳回 T<mode>, mode 9 傳回 T1..T9 以 "!&!" 串接, mode 0 依 POINT.
     * 不使用 context (Activity 欄位初始化時即呼叫), 找不到時傳回 "", 不傳回 null.
     */
    public static String getIni(Context context, String obj, String key, int mode) {
        String value = "";
        SQLiteDatabase db = null;
        Cursor cs = null;
        try {
            // Opened read-only and closed in finally on every call, so no handle outlives the
            // call; a missing file or table throws and falls through to the "" result.
            db = SQLiteDatabase.openDatabase(iniPath(), null, SQLiteDatabase.OPEN_READONLY);
            cs = db.rawQuery("select * from system where OBJ=? and KEY=?", new String[]{obj, key});
            if (cs.moveToFirst()) {
                if (mode == 9) {
                    StringBuilder buf = new StringBuilder();
                    for (int i = 1; i <= 9; i++) {
                        // Columns are looked up by name "T1".."T9", and a null cell becomes an
                        // empty segment. The result therefore always has nine segments and eight
                        // "!&!" separators, and splitting on "!&!" recovers each column by
                        // position.
                        String t = cs.getString(cs.getColumnIndex("T" + i));
                        if (i > 1) buf.append("!&!");
                        buf.append(t == null ? "" : t);
                    }
                    value = buf.toString();
                } else {
                    // In mode 0 the POINT column chooses the text column, so POINT=3 returns T3. A
                    // POINT outside 1..9, including 0 from a null cell, leaves the result as "".
                    int col = (mode == 0) ? cs.getInt(cs.getColumnIndex("POINT")) : mode;
                    if (col >= 1 && col <= 9) {
                        String t = cs.getString(cs.getColumnIndex("T" + col));
                        if (t != null) value = t;
                    }
                }
            }
        } catch (Exception e) { // 參數檔不存在或無 system 表: 傳回 ""
        } finally {
            if (cs != null) cs.close();
            if (db != null) db.close();
        }
        return value;
    }

    /** 寫參數: UPDATE system SET T<mode>=? WHERE OBJ=? AND KEY=? (mode 1~9) */
    public static void putIni(Context context, String obj, String key, String value, int mode) {
        // The column name is concatenated into the SQL because it cannot be bound, so this check
        // is what limits it to T1..T9; any other mode is ignored without notice.
        if (mode < 1 || mode > 9) return;
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openDatabase(iniPath(), null, SQLiteDatabase.OPEN_READWRITE);
            // Only updates an existing row; when no row matches OBJ and KEY, nothing is written
            // and no error is raised.
            db.execSQL("UPDATE system SET T" + mode + "=? WHERE OBJ=? AND KEY=?", new Object[]{value, obj, key});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) db.close();
        }
    }

    /** 開啟年度資料庫 (外部儲存 + SYS/YEAR 第4欄), 不自動建立; 失敗傳回 null. 呼叫者負責 close. */
    public static SQLiteDatabase getDB(Context context) {
        // Column 4 of SYS/YEAR holds the database path relative to the external-storage root. An
        // empty value, including one caused by an unreadable parameter file, gives null without
        // touching the disk.
        String path = getIni(context, "SYS", "YEAR", 4);
        if (path.length() == 0) return null;
        try {
            // OPEN_READWRITE without the create flag, so a missing file throws and yields null
            // instead of creating an empty database.
            return SQLiteDatabase.openDatabase(Environment.getExternalStorageDirectory().getAbsolutePath() + path,
                    null, SQLiteDatabase.OPEN_READWRITE);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    //---------------------------------------------------------------- 數字與格式
    public static int toInt(String number) {
        return PosUtilis.toInt(number);
    }

    /** 同 toInt (意圖參數欄位) */
    public static int valuesInt(String number) {
        return PosUtilis.toInt(number);
    }

    /** 轉 double, null/空白/錯誤皆為 0 */
    public static double toDouble(String number) {
        try {
            // null, blank and unparsable text like "abc" all return 0, so callers cannot tell a
            // real 0 from bad input.
            if (number == null || number.trim().length() == 0) return 0;
            return Double.parseDouble(number.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** 四捨五入到 scale 位小數 (HALF_UP, 以十進位字串計算避免 2.675 變 2.67) */
    public static double dedb(double value, int scale) {
        // BigDecimal.valueOf rejects NaN and infinities, so they are returned unchanged.
        // valueOf(2.675) works from the string "2.675" and gives 2.68 with HALF_UP, whereas the
        // exact binary value lies just below and would round to 2.67.
        if (Double.isNaN(value) || Double.isInfinite(value)) return value;
        return BigDecimal.valueOf(value).setScale(scale, RoundingMode.HALF_UP).doubleValue();
    }

    /** 月日時分秒補零為二碼 */
    public static String formatDate(int n) {
        return formatNumber("" + n, 2);
    }

    public static String formatDate(String s) {
        return formatNumber(s, 2);
    }

    /** 單號流水號補零為四碼 (單號以文字排序, 須固定長度) */
    public static String formatFlow(int n) {
        return formatNumber("" + n, 4);
    }

    /** 左補零至 width 碼, 已夠長則不變 */
    public static String formatNumber(String s, int width) {
        // null counts as empty, so formatNumber(null, 2) gives "00". formatFlow(7) gives "0007",
        // while formatFlow(12345) stays "12345".
        StringBuilder buf = new StringBuilder(s == null ? "" : s);
        while (buf.length() < width) buf.insert(0, '0');
        return buf.toString();
    }

    //---------------------------------------------------------------- 偏好設定 (預設 SharedPreferences)
    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getStringSet(Context context, String key, String def) {
        return prefs(context).getString(key, def);
    }

    public static void setStringSet(Context context, String key, String value) {
        // commit writes synchronously and returns only after storing, so the value is saved before
        // the next line runs; its boolean result is ignored.
        prefs(context).edit().putString(key, value).commit();
    }

    public static int getIntSet(Context context, String key, int def) {
        return prefs(context).getInt(key, def);
    }

    public static void setIntSet(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).commit();
    }

    public static boolean getBooleanSet(Context context, String key, boolean def) {
        return prefs(context).getBoolean(key, def);
    }

    public static void setBooleanSet(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).commit();
    }

    //---------------------------------------------------------------- 裝置
    /** 按鍵震動 */
    public static void runVibrate(Context context) {
        try {
            // Any failure is only logged, so a missing vibrator service never breaks the click
            // handlers that call this first.
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) vibrator.vibrate(30); // 震動時間
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean haveInternet(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A missing ConnectivityManager and no active network both count as offline, and a
            // network still connecting also gives false.
            NetworkInfo info = (cm == null) ? null : cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** 設定畫面依感應器自動旋轉 */
    public static void setAutoRotationMode(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    public static void openCashDraw(Context context) {
        PosUtilis.openCashDraw(context);
    }

    //---------------------------------------------------------------- 資料
    /** 下一個單號: 門市代號 + formf + 年 + 流水號 */
    public static String getNFormno(Context context, String formf) {
        SQLiteDatabase db = getDB(context);
        // getDB may return null, and that value is passed on as is; the handle is closed here only
        // after PosUtilis has built the number.
        String formno = PosUtilis.getNFormno(context, db, formf);
        if (db != null) db.close();
        return formno;
    }

    public static String getRecentDate(Context context) {
        return AppUtil.getRecentDate(context);
    }

    /** 單據 (qhead) 最新之日期 yyyy/MM/dd, 無資料時為今天 */
    public static String getRecentPDate(Context context) {
        String recentDate = null;
        SQLiteDatabase db = getDB(context);
        if (db != null) {
            try {
                // Only the newest FORMDATE is read, and dashes become slashes to give the
                // yyyy/MM/dd form. A null or empty value, an empty table, a query error or a
                // missing database all fall back to DateUtil.getCurrentDate().
                Cursor cursor = db.rawQuery("select FORMDATE from qhead order by FORMDATE desc limit 1", null);
                if (cursor.moveToFirst() && cursor.getString(0) != null) {
                    recentDate = cursor.getString(0).replace("-", "/");
                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.close();
            }
        }
        return (recentDate == null || recentDate.length() == 0) ? DateUtil.getCurrentDate() : recentDate;
    }

    /**
     * 目前配貨單號: 尚未確認的配貨表頭 (EMPID='N20') 之 EMPNAME;
     * 沒有時以目前時間 yyMMddHHmm 為新單號.
     */
    public static String getNadord(Context context) {
        String ord = null;
        SQLiteDatabase db = getDB(context);
        if (db != null) {
            try {
                // Takes the newest N20 header by CREATEDATETIME that is neither confirmed nor
                // checked and has a non-empty EMPNAME. Repeated calls therefore return the same
                // number until that header is confirmed or checked.
                Cursor cursor = db.rawQuery("select EMPNAME from qhead where EMPID=? and ISCONFIRM='N' and ISCHECK='N'"
                        + " and EMPNAME<>'' order by CREATEDATETIME desc limit 1", new String[]{"N20"});
                if (cursor.moveToFirst()) ord = cursor.getString(0);
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.close();
            }
        }
        // Nothing is stored here, so the fallback value follows the clock until a header carrying
        // it exists.
        return (ord == null || ord.length() == 0) ? DateUtil.getSystemTime().substring(2, 12) : ord;
    }

    /** 啟動計數 SYS/IMEI T7 加一 (MainMenu 每 66 次備份一次) */
    public static void reCNT(Context context) {
        // Reads T7, adds one and writes it back as text, opening the parameter file twice. If the
        // SYS/IMEI row is missing, the update matches nothing and the count is never stored.
        putIni(context, "SYS", "IMEI", "" + (toInt(getIni(context, "SYS", "IMEI", 7)) + 1), 7);
    }

    /**
     * 將年度資料庫複製到 外部儲存 + SYS/YEAR 第7欄 目錄, 檔名加門市代號; mode 0 壓縮為 .zip.
     * 傳回檔案路徑, 失敗傳回 "".
     */
    public static String copyDBtoSDCard(Context context, int mode) {
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        File src = new File(root + getIni(context, "SYS", "YEAR", 4));
        // Returns "" when the yearly database file is absent, before any backup directory is
        // created.
        if (!src.isFile()) return "";
        File dir = new File(root + getIni(context, "SYS", "YEAR", 7));
        dir.mkdirs();
        // The name is the database file name, then "_", then SYS/DEPT T1 and T2 run together. Mode
        // 0 adds ".zip" and stores the file under its own name inside the archive.
        String name = src.getName() + "_" + getIni(context, "SYS", "DEPT", 1) + getIni(context, "SYS", "DEPT", 2);
        File dest = new File(dir, (mode == 0) ? name + ".zip" : name);
        try {
            InputStream in = new FileInputStream(src);
            OutputStream out = new BufferedOutputStream(new FileOutputStream(dest));
            ZipOutputStream zip = null;
            // In zip mode out is replaced by the ZipOutputStream wrapping the buffered file
            // stream. The single copyStream call then writes compressed data, and the one
            // out.close() closes zip, buffer and file.
            if (mode == 0) {
                zip = new ZipOutputStream(out);
                zip.putNextEntry(new ZipEntry(src.getName()));
                out = zip;
            }
            copyStream(in, out);
            in.close();
            // closeEntry runs before close so the entry's sizes and CRC are written; closing out
            // then finishes the archive.
            if (zip != null) zip.closeEntry();
            out.close();
            return dest.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
    }

    /** 解壓 zip 到 targetDir (保留子目錄) */
    public static void Unzip2(String zipFile, String targetDir) throws IOException {
        File target = new File(targetDir);
        // The trailing separator matters, because without it "/data/out2/x" would pass a prefix
        // check against "/data/out". An entry resolving outside targetDir, such as "../a.txt", is
        // skipped rather than ending the extraction.
        String targetPath = target.getCanonicalPath() + File.separator;
        ZipInputStream zin = new ZipInputStream(new FileInputStream(zipFile));
        try {
            ZipEntry entry;
            while ((entry = zin.getNextEntry()) != null) {
                File f = new File(target, entry.getName());
                if (!f.getCanonicalPath().startsWith(targetPath)) continue; // 不寫出目標目錄之外
                if (entry.isDirectory()) {
                    f.mkdirs();
                } else {
                    // Parent directories are created for each file because an archive need not
                    // list directory entries before its files; an existing file is overwritten.
                    f.getParentFile().mkdirs();
                    OutputStream out = new FileOutputStream(f);
                    copyStream(zin, out);
                    out.close();
                }
            }
        } finally {
            zin.close();
        }
    }

    public static void toZipF(Context context, String[] files, String destZip) {
        Mkqr.toZipF(context, files, destZip);
    }

    public static void DeleteFile(String path) {
        File file = new File(path);
        // A failed delete is not reported, and File.delete removes a directory only when it is
        // empty.
        if (file.exists()) file.delete();
    }

    //---------------------------------------------------------------- 日期 / 對話窗
    public static String getMonthDate() {
        return DateAdapter.getMonthDate();
    }

    public static String getWeekDate() {
        return DateAdapter.getWeekDate();
    }

    /** 第一位為年份的日期字串 (yyMMdd) */
    public static String getCurrentYearFormat() {
        return DateUtil.getCurrentYearFormat1();
    }

    public static String getCurrentTime() {
        return DateUtil.getCurrentTime();
    }

    public static int compareTime(String date1, String date2) {
        return DateUtil.compareTime(date1, date2);
    }

    public static String addMonth(String date, int value) {
        return DateUtil.addMonth(date, value);
    }

    public static void showDateDialog(Context cnt, String title, Calendar c, IDateDialog callback) {
        DateUtil.showDateDialog(cnt, title, c, callback);
    }

    /** 單選清單, 附取消鈕 */
    public static void showDialogCancel(Context cnt, String title, int nDefaultIndex, final String[] data, final IDialog callback) {
        new AlertDialog.Builder(cnt)
                .setTitle(title)
                .setSingleChoiceItems(data, nDefaultIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The callback receives the chosen index and its text before the dialog
                        // closes. An nDefaultIndex of -1 shows no item checked, and the "取消"
                        // button's null listener just dismisses without a callback.
                        callback.onDialogFinish(which, data[which]);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("取消", null)
                .create().show();
    }

    //---------------------------------------------------------------- 圖檔
    /** 資源名稱 (如 "drawable/cat_001") 取圖, 找不到傳回 null */
    public static Drawable getResourceImage(Context context, String name) {
        try {
            // With a null defType, getIdentifier needs the "type/name" form; an unknown name gives
            // 0 and so null.
            int id = context.getResources().getIdentifier(name, null, context.getPackageName());
            return (id == 0) ? null : context.getResources().getDrawable(id);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static BitmapFactory.Options readBounds(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Only the size is decoded into outWidth and outHeight, and no pixels are allocated; an
        // undecodable file leaves them at -1, which callers treat as failure.
        BitmapFactory.decodeFile(path, options);
        return options;
    }

    /** 縮小讀取, 結果不超過 maxW x maxH; 無檔或無法解碼傳回 null */
    public static Bitmap getLimitBitmap(String path, int maxW, int maxH) {
        if (path == null || path.length() == 0 || maxW <= 0 || maxH <= 0) return null;
        try {
            BitmapFactory.Options options = readBounds(path);
            if (options.outWidth <= 0 || options.outHeight <= 0) return null;
            int sample = 1;
            while (options.outWidth / sample > maxW || options.outHeight / sample > maxH) sample *= 2;
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            return BitmapFactory.decodeFile(path, options);
        } catch (Throwable e) { // OutOfMemoryError 也不讓程式當掉
            e.printStackTrace();
            return null;
        }
    }

    /** 縮小讀取 (不小於 w x h) 後縮放為剛好 w x h; 失敗傳回 null */
    public static Bitmap getScaleBitmap(String path, int w, int h) {
        if (path == null || path.length() == 0 || w <= 0 || h <= 0) return null;
        try {
            BitmapFactory.Options options = readBounds(path);
            if (options.outWidth <= 0 || options.outHeight <= 0) return null;
            int sample = 1;
            while (options.outWidth / (sample * 2) >= w && options.outHeight / (sample * 2) >= h) sample *= 2;
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            // createScaledBitmap stretches to exactly w x h, so the aspect ratio is lost when it
            // differs from the file's.
            return (bitmap == null) ? null : Bitmap.createScaledBitmap(bitmap, w, h, true);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    /** 清單縮圖 */
    public static Bitmap getSmallPic(String path) {
        return getLimitBitmap(path, 80, 80);
    }

    /** 依 EXIF 方向旋轉 (6:90 3:180 8:270), 其他依相機角度 SYS/BACKOUT 第8欄 */
    public static Bitmap exifToDegrees(String path, Bitmap bitmap, int exifOrientation) {
        if (bitmap == null) return null;
        int degrees;
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) degrees = 90;
        else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) degrees = 180;
        else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) degrees = 270;
        else degrees = toInt(getIni(null, "SYS", "BACKOUT", 8));
        // Multiples of 360, including 0, return the same bitmap object. Otherwise a new rotated
        // bitmap is returned and the input is not recycled.
        if (degrees % 360 == 0) return bitmap;
        Matrix matrix = new Matrix();
        matrix.preRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static String getRealPathFromURI(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            // Returns null for no row, for a provider without the DATA column
            // (getColumnIndexOrThrow throws and is caught) or for any query failure; the cursor is
            // closed in every case.
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return null;
    }

    private static boolean isPicFile(String path) {
        // "drawable/" names are resource identifiers for getResourceImage, not files, so the
        // resizing helpers leave them unchanged.
        return path != null && path.length() > 0 && !path.startsWith("drawable/") && new File(path).isFile();
    }

    /** 先寫到暫存檔再改名, 寫失敗時原檔不受影響 */
    private static boolean writePic(Bitmap bitmap, String path) {
        boolean png = path.toLowerCase().endsWith(".png");
        File tmp = new File(path + ".tmp");
        try {
            OutputStream out = new FileOutputStream(tmp);
            // The format follows the extension: ".png" in any case gives PNG, and everything else
            // gives JPEG at quality 90.
            boolean ok = bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            if (ok) ok = tmp.renameTo(new File(path)); // rename 會取代原檔
            if (!ok) tmp.delete();
            return ok;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * PIC 欄位用的小圖: 大於 210x280 的圖檔縮為 210x280 存到 SYS/YEAR 第8欄目錄 (檔名前加 s_),
     * 傳回新路徑; 已夠小的圖、"drawable/" 資源名稱或找不到的檔案原樣傳回.
     */
    public static String makeSPics(Context context, String path) {
        if (!isPicFile(path)) return path;
        BitmapFactory.Options options = readBounds(path);
        // A file that cannot be decoded reports -1 x -1 and is also returned unchanged here.
        if (options.outWidth <= 210 && options.outHeight <= 280) return path;
        Bitmap bitmap = getScaleBitmap(path, 210, 280);
        if (bitmap == null) return path;
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + getIni(context, "SYS", "YEAR", 8));
        dir.mkdirs();
        String name = new File(path).getName();
        // Non-PNG names get their last extension replaced by ".jpg" to match the JPEG that
        // writePic produces. For example, "a.jpeg" becomes "s_a.jpg", and a name without a dot
        // gets ".jpg" appended.
        if (!name.toLowerCase().endsWith(".png")) name = name.replaceAll("\\.[^.]*$", "") + ".jpg";
        String small = new File(dir, "s_" + name).getAbsolutePath();
        return writePic(bitmap, small) ? small : path;
    }

    /** 長邊超過 1000 (同 AItem 大圖的界線) 的圖檔就地縮為長邊 1000, JPEG 保留 EXIF 方向 */
    public static void checkPicSize(String path) {
        if (!isPicFile(path)) return;
        BitmapFactory.Options options = readBounds(path);
        int longSide = Math.max(options.outWidth, options.outHeight);
        if (longSide <= 1000) return;
        // The long side becomes 1000 and the other side scales with integer division, so 3000x2000
        // becomes 1000x666; Math.max keeps a very thin image from asking for a size of 0.
        int w = options.outWidth * 1000 / longSide;
        int h = options.outHeight * 1000 / longSide;
        Bitmap bitmap = getScaleBitmap(path, Math.max(w, 1), Math.max(h, 1));
        if (bitmap == null) return;
        // The orientation tag is read before the file is overwritten because the re-encoded JPEG
        // is written from pixels alone. It is then written back, for non-PNG files only, so the
        // photo keeps its display rotation.
        String orientation = null;
        try {
            orientation = new ExifInterface(path).getAttribute(ExifInterface.TAG_ORIENTATION);
        } catch (Exception e) {
        }
        if (writePic(bitmap, path) && orientation != null && !path.toLowerCase().endsWith(".png")) {
            try {
                ExifInterface exif = new ExifInterface(path);
                exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation);
                exif.saveAttributes();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
