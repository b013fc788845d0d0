/*
 * Static helpers for two jobs. The first reads qdetail from the database returned by Utilis.getDB
 * to find recent batches and dates, and to generate the next sequential number for a prefix. The
 * second manages a dated registration state kept in preferences, an encrypted file and an external
 * table. Every database helper opens and closes its own connection and swallows exceptions,
 * returning null or a default. The registration state is a start date, an end date and two
 * 13-digit codes: initPref_err writes the first 67-day values, goRegistAt writes the 368-day
 * values, and isRegSucceed, isRegSuccess and regDialog read them back and decode the codes.
 * compareVarify keeps the encrypted file and the start-date preference in step, and writeVerify is
 * the only writer of that file.
 */
package com.zenlelio.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.fenrero.main.R;

import java.io.File;

/**
 * AppUtil
 */
public class AppUtil {
    /**
     * Rule codes for getItemNo; each picks the searched column and how many trailing counter
     * digits follow the prefix: SourceNo, Batch and BatchSourceNo use three, Company and System
     * five, YearSeason four.
     */
    public interface Format {
        int SourceNo = 1;
        int Batch = 2;
        int Company = 3;
        int System = 4;
        int BatchSourceNo = 6;
        int YearSeason = 7; // 進貨單號開頭為年份與季
    }

    public AppUtil() {
    }

    /**
     * 取回最新之資料批次
     */
    public static String getRecentBatch(final Context context) {
        // Holds the largest BATCH by text ordering, not the batch of the newest row
        // (getCurrentBatch gives that); it stays null when qdetail is empty, the database is
        // unavailable or the query throws.
        String recentBatch = null;

        SQLiteDatabase dbc = null;
        Cursor cursor = null;
        dbc = Utilis.getDB(context);
        if (dbc != null) {
            try {
                cursor = dbc.rawQuery(
                        "Select BATCH from qdetail Order by BATCH Desc limit 1",
                        null);
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        recentBatch = cursor.getString(0);
                    }
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Each helper opens its own connection and closes it here, so no handle is held
                // between calls; the cursor is closed only on the non-throwing path.
                dbc.close();
            }
        }
        return recentBatch;
    }

    /** 取回資料中最新之日期, 無資料時為今天 */
    public static String getRecentDate(final Context context) {
        String recentDate = null;

        SQLiteDatabase dbc = null;
        Cursor cursor = null;
        dbc = Utilis.getDB(context);
        if (dbc != null) {
            try {
                cursor = dbc
                        .rawQuery(
                                "Select CREATEDATETIME from qdetail Order by CREATEDATETIME Desc limit 1",
                                null);
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        recentDate = cursor.getString(0);
                        // Dashes become slashes, so a stored 2025-06-30 comes back as 2025/06/30,
                        // the slash layout that the fixed substring indexes in the registration
                        // methods expect.
                        recentDate = recentDate.replace("-", "/");
                    }
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                dbc.close();
            }
        }

        // The fallback covers both an empty table and a failed query, so unlike
        // getCurrentBatchDate this method does not hand back null for those cases.
        if (recentDate == null) {
            recentDate = DateUtil.getCurrentDate();
        }
        return recentDate;
    }

    /** 格式化部別編號為三碼 */
    public static String formatSource(String source) {
        // 前面補零為三碼字串
        if (source.length() == 0)
            source = "000";
        else if (source.length() == 1)
            source = "00" + source;
        else if (source.length() == 2)
            source = "0" + source;
        // Strings shorter than three characters are zero-padded on the left, e.g. 7 gives 007 and
        // 12 gives 012; three or more characters pass unchanged, so 1234 stays 1234; a null
        // argument throws because length() is called unguarded.
        return source;
    }

    /** 取得日期中”年”二碼字串 */
    public static String getYearString(String date) {
        String year = null;
        try {
            // Takes the characters at indexes 2 and 3, so 2025/06/30 gives 25; a string shorter
            // than four characters throws, which is caught and leaves null as the result.
            year = date.substring(2, 4);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return year;
    }

    /**
     * Returns the BATCH of the row with the newest CREATEDATETIME, which can differ from
     * getRecentBatch when batches were not created in text order; null on an empty table or
     * failure.
     */
    public static String getCurrentBatch(Context cnt) {
        SQLiteDatabase dbc = null;
        Cursor cursor = null;
        String batch = null;
        dbc = Utilis.getDB(cnt);
        if (dbc != null) {
            try {
                cursor = dbc
                        .rawQuery(
                                "Select BATCH from qdetail order by CREATEDATETIME DESC Limit 1",
                                null);
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        batch = cursor.getString(0);
                    }
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                dbc.close();
            }
        }
        return batch;
    }

    /**
     * Same lookup as getRecentDate but without the dash-to-slash rewrite and without the today
     * fallback, so it returns the raw stored text or null.
     */
    public static String getCurrentBatchDate(Context cnt) {
        SQLiteDatabase dbc = null;
        Cursor cursor = null;
        String batch = null;
        dbc = Utilis.getDB(cnt);
        if (dbc != null) {
            try {
                cursor = dbc
                        .rawQuery(
                                "Select CREATEDATETIME from qdetail order by CREATEDATETIME DESC Limit 1",
                                null);
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        batch = cursor.getString(0);
                    }
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                dbc.close();
            }
        }
        return batch;
    }

    /** 寫入驗證碼 */
    public static void writeVerify(String strInfos) {
        // The text is encrypted with AESHelper under a fixed key and overwrites
        // FileUtil.FILE_COMPARE; compareVarify decrypts with the same key, so the two key
        // arguments must stay identical.
        FileUtil.writeToFile(FileUtil.FILE_COMPARE,
                AESHelper.encrypt(strInfos, "AES_KEY_PLACEHOLDER"));
    }

    /*
     * 處理用來紀錄隱形日期
     */
    public static void compareVarify(Context cnt) {
        // The file and the pref_limit_time_first preference back each other up: readable file text
        // wins and rewrites the start and end preferences, otherwise the file is recreated from
        // the preference, or from today's date when that is empty too.
        String verifyText = AESHelper.decrypt(
                FileUtil.getFileText(FileUtil.FILE_COMPARE), "AES_KEY_PLACEHOLDER");
        try {
            if (verifyText != null && verifyText.length() > 0) {
                Utilis.setStringSet(cnt, "pref_limit_time_first", verifyText);
                // Whenever the file decrypts to text, the end date is recomputed as start plus 67
                // days, replacing whatever pref_limit_time_last held before, including a start
                // plus 368 value from goRegistAt.
                String limit = DateUtil.addDate(verifyText, 67);
                Utilis.setStringSet(cnt, "pref_limit_time_last", limit);
            } else {
                String date = Utilis.getStringSet(cnt, "pref_limit_time_first",
                        "");
                if (date != null && date.length() > 0)
                    writeVerify(date);
                else {
                    String strDate = DateUtil.getCurrentDate();
                    writeVerify(strDate);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 依規則取得下一個單號
     *
     * @param cnt Context
     * @param rule 單號規則, 見 Format
     * @param value 單號前段
     * @return String */
    public static String getItemNo(Context cnt, int rule, String value) {
        StringBuffer query = new StringBuffer();
        StringBuffer buf = new StringBuffer();
        String strFindValue = null;

        // 如果沒有前段值, 就維持空值
        if (value == null || value.length() <= 0) {
            // A null or empty prefix returns an empty string before any database access, so
            // callers get "" rather than a bare counter.
            return "";
        }

        boolean bFind = false;
        SQLiteDatabase dbc = Utilis.getDB(cnt);
        if (dbc != null) {
            try {
                // 依條件組合查詢語法
                switch (rule) {
                    default:
                        break;
                    case Format.SourceNo:
                    case Format.Batch:
                        // The length filter equals prefix length plus counter width, so only
                        // numbers with exactly that many characters after a matching prefix are
                        // candidates, e.g. Batch with value A12 searches 6-character GOODSNO like
                        // A12%.
                        int length = value.length() + 3;
                        query.append("SELECT GOODSNO from qdetail where length(GOODSNO)="
                                + length
                                + " and GOODSNO like ?"
                                + " Order By GOODSNO DESC LIMIT 1");
                        break;
                    case Format.Company:
                        length = value.length() + 5;
                        query.append("SELECT GOODSNO from qdetail where length(GOODSNO)="
                                + length
                                + " and GOODSNO like ?"
                                + " Order By GOODSNO DESC LIMIT 1");
                        break;
                    case Format.System:
                        // System always searches 7-character numbers regardless of the prefix
                        // length, though the like pattern still uses the prefix.
                        query.append("SELECT GOODSNO from qdetail where length(GOODSNO)=7 and GOODSNO like ?"
                                + " order by GOODSNO desc limit 1");
                        break;
                    case Format.BatchSourceNo:
                        length = value.length() + 3;
                        // BatchSourceNo searches SOURCENO instead of GOODSNO, with the same
                        // three-digit counter as SourceNo and Batch.
                        query.append("SELECT SOURCENO from qdetail where length(SOURCENO)="
                                + length
                                + " and SOURCENO like ?"
                                + " Order By SOURCENO DESC LIMIT 1");
                        break;
                    case Format.YearSeason: // 進貨單號開頭為年份與季
                        length = value.length() + 4;
                        query.append("SELECT GOODSNO from qdetail where length(GOODSNO)="
                                + length
                                + " and GOODSNO like ?"
                                + " Order By GOODSNO DESC LIMIT 1");
                        break;
                }
                // The prefix is bound as a parameter with a trailing % wildcard. Because all
                // candidates share one length, descending text order with LIMIT 1 returns the
                // highest counter. SQLite LIKE ignores ASCII case, which fits the final
                // toUpperCase.
                Cursor cursor = dbc.rawQuery(query.toString(), new String[]{value + "%"});
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        strFindValue = cursor.getString(0);
                        bFind = true;
                    }
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                dbc.close();
            }

        }

        buf.append(value);

        if (bFind) {
            // Trace: rule Batch, value A12, found A12007. Length is 6 and lastNoLength is 3, so
            // strFlue is 007; toInt gives 7, plus 1 is 8, which goes to formatNumber with width 3
            // and is appended after A12.
            int length = strFindValue.length();
            int lastNoLength = 0; // 末段號碼長度
            if (rule == Format.SourceNo || rule == Format.Batch
                    || rule == Format.BatchSourceNo) {
                lastNoLength = 3;
            } else if (rule == Format.Company || rule == Format.System) {
                lastNoLength = 5;
            } else if (rule == Format.YearSeason) { // 進貨單號開頭為年份與季
                lastNoLength = 4;
            }

            String strFlue = strFindValue.substring(length - lastNoLength,
                    length);
            buf.append(Utilis.formatNumber(""
                    + (Utilis.toInt(strFlue) + 1), lastNoLength));
        } else {
            // When nothing is found, the counter starts at 1, padded to the rule's width, e.g.
            // value A12 with Batch gives A12001.
            if (rule == Format.SourceNo || rule == Format.Batch
                    || rule == Format.BatchSourceNo) {
                buf.append("001");
            } else if (rule == Format.Company || rule == Format.System) {
                buf.append("00001");
            } else if (rule == Format.YearSeason) { // 進貨單號開頭為年份與季
                buf.append("0001");
            }
        }
        // Uppercasing covers both the prefix and the suffix, so a lowercase prefix still yields an
        // uppercase number.
        return buf.toString().toUpperCase();
    }

    /**
     * 註冊對話窗
     *
     * @param activity 呼叫的 Activity
     */
    public static void regDialog(final Activity activity) {
        // Shows a non-cancelable dialog whose title carries the stored pref_limit_time_zone code
        // and whose field is prefilled from pref_limit_time_zonb. Every invalid path calls this
        // method again, so the user leaves only by a successful check, the exit button or the
        // purchase button.
        final View v = LayoutInflater.from(activity).inflate(R.layout.register,
                null);
        final EditText edtReg = (EditText) v.findViewById(R.id.edtReg);
        edtReg.setText(Utilis.getStringSet(activity, "pref_limit_time_zonb", ""));
        new AlertDialog.Builder(activity)
                .setTitle(
                        activity.getString(R.string.sys_msg_regtitle)
                                + Utilis.getStringSet(activity,
                                "pref_limit_time_zone", "")) // 購買號碼
                .setView(v)
                .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // The typed text is saved before it is checked, because isRegSuccess reads
                        // pref_limit_time_zonb from preferences rather than from the field.
                        Utilis.setStringSet(activity, "pref_limit_time_zonb",
                                edtReg.getText().toString());
                        // Anything other than exactly 13 characters is rejected here without
                        // calling isRegSuccess, and the dialog reopens after the message is
                        // acknowledged.
                        if (edtReg.getText().toString().length() != 13) {
                            new AlertDialog.Builder(activity)
                                    .setTitle(
                                            activity.getString(R.string.sys_msg_title))
                                    .setMessage(
                                            activity.getString(R.string.sys_msg_reg_plzinput))
                                    .setPositiveButton("OK",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog,
                                                                    int whichButton) {
                                                    regDialog(activity);
                                                }
                                            }).setCancelable(false).show();

                        } else if (isRegSuccess(activity)) {
                            new AlertDialog.Builder(activity)
                                    .setTitle(
                                            activity.getString(R.string.sys_msg_title))
                                    .setMessage(
                                            activity.getString(R.string.sys_msg_reg_success))
                                    .setPositiveButton("OK",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog,
                                                                    int whichButton) {
                                                    // isRegSuccess has already set pay_state to 1 on
                                                    // success; this repeats it when the user confirms
                                                    // the success message.
                                                    Utilis.setIntSet(activity, "pay_state", 1);
                                                }
                                            }).setCancelable(false).show();
                        } else {
                            new AlertDialog.Builder(activity)
                                    .setTitle(
                                            activity.getString(R.string.sys_msg_title))
                                    .setMessage(
                                            activity.getString(R.string.sys_msg_reg_plzinput))
                                    .setPositiveButton("OK",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog,
                                                                    int whichButton) {
                                                    regDialog(activity);
                                                }
                                            }).setCancelable(false).show();

                        }
                    }
                })
                .setNegativeButton("離開", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Finishing the calling activity is the only exit that leaves registration
                        // unchanged, since the dialog cannot be cancelled.
                        activity.finish();

                    }
                })
                .setPositiveButton("購買",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {

                                // With connectivity the browser intent is started and the activity
                                // is finished even if startActivity throws; without it a toast is
                                // shown and the dialog reopens.
                                if (Utilis.haveInternet(activity)) {
                                    try {
                                        Intent goToBuy = new Intent(
                                                Intent.ACTION_VIEW,
                                                Uri.parse("http://www.vendor.example"));
                                        activity.startActivity(goToBuy);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    } finally {
                                        activity.finish();
                                    }
                                } else {
                                    Toast.makeText(activity, "需開啟3G or Wifi無線網路", Toast.LENGTH_SHORT).show();
                                    regDialog(activity);
                                }
                            }
                        }).setCancelable(false).show();
    }

    public static void goRegistAt(Context context, String Regday) {
        // Takes everything from index 8 of getSystemTime as a tail shared by both codes below; the
        // later substring(11) calls need this tail to be at least seven characters long.
        String begins = DateUtil.getSystemTime().substring(8);
        // The end date is Regday plus 368 days, and Regday becomes the new start date;
        // isRegSucceed later accepts an end date equal to start plus 368 or start plus 67.
        String limit = DateUtil.addDate(Regday, 368); // 有效日期加 368 天
        Utilis.setStringSet(context, "pref_limit_time_last", limit);
        Utilis.setStringSet(context, "pref_limit_time_first", Regday); // 初始日期

        // Builds twelve digits from the end date's last year digit, month and day, then the time
        // tail, e.g. end 2025/06/30 gives 50630 followed by the tail; index 11 onward is read as
        // one number.
        String limits = limit.substring(3, 4)
                + limit.substring(5, 7)
                + limit.substring(8, 10) + begins;
        StringBuffer buf = new StringBuffer();
        // Each digit is shifted by 1, 3, 5 repeating, modulo 10: the leading 5,0,6,3,0 of the
        // example become 6,3,1,4,3.
        buf.append("" + (((Utilis.toInt(limits.substring(0, 1)) + 1) % 10)))
                .append("" + (((Utilis.toInt(limits.substring(1, 2)) + 3) % 10)))
                .append("" + (((Utilis.toInt(limits.substring(2, 3)) + 5) % 10)))
                .append("" + (((Utilis.toInt(limits.substring(3, 4)) + 1) % 10)))
                .append("" + (((Utilis.toInt(limits.substring(4, 5)) + 3) % 10)))
                .append("" + (((Utilis.toInt(limits.substring(5, 6)) + 5) % 10)))
                .append("" + (((Utilis.toInt(limits.substring(6, 7)) + 1) % 10)))
                .append("" + (((Utilis.toInt(limits.substring(7, 8)) + 3) % 10)))
                .append("" + (((Utilis.toInt(limits.substring(8, 9)) + 5) % 10)))
                .append("" + (((Utilis.toInt(limits.substring(9, 10)) + 1) % 10)))
                .append("" + (((Utilis.toInt(limits.substring(10, 11)) + 3) % 10)))
                .append("" + (((Utilis.toInt(limits.substring(11)) + 5) % 10)));

        // 各位數加總之個位數作為檢查碼
        int limitn = 0;
        // The check digit is the sum of the twelve shifted digits modulo 10, placed in front,
        // making a 13-character code when every piece parses as a single digit.
        for (int i = 0; i < 12; i++) {
            limitn = limitn
                    + Utilis.toInt(buf.toString()
                    .substring(i, i + 1));
        }
        Utilis.setStringSet(context, "pref_limit_time_zone", limitn % 10 + buf.toString()); // 購買號碼

        // The same encoding is applied to Regday instead of the end date, using the same tail, and
        // the result is stored as pref_limit_time_zonb.
        limits = Regday.substring(3, 4) + Regday.substring(5, 7)
                + Regday.substring(8, 10)
                + begins;
        StringBuffer buf1 = new StringBuffer();
        buf1.append("" + (((Utilis.toInt(limits.substring(0, 1)) + 1) % 10)))
                .append("" + (((Utilis.toInt(limits.substring(1, 2)) + 3) % 10)))
                .append("" + (((Utilis.toInt(limits.substring(2, 3)) + 5) % 10)))
                .append("" + (((Utilis.toInt(limits.substring(3, 4)) + 1) % 10)))
                .append("" + (((Utilis.toInt(limits.substring(4, 5)) + 3) % 10)))
                .append("" + (((Utilis.toInt(limits.substring(5, 6)) + 5) % 10)))
                .append("" + (((Utilis.toInt(limits.substring(6, 7)) + 1) % 10)))
                .append("" + (((Utilis.toInt(limits.substring(7, 8)) + 3) % 10)))
                .append("" + (((Utilis.toInt(limits.substring(8, 9)) + 5) % 10)))
                .append("" + (((Utilis.toInt(limits.substring(9, 10)) + 1) % 10)))
                .append("" + (((Utilis.toInt(limits.substring(10, 11)) + 3) % 10)))
                .append("" + (((Utilis.toInt(limits.substring(11)) + 5) % 10)));
        // 各位數加總之個位數作為檢查碼
        limitn = 0;
        for (int i = 0; i < 12; i++) {
            limitn = limitn
                    + Utilis.toInt(buf1.toString()
                    .substring(i, i + 1));
        }
        // 使用者購買號碼驗證碼
        Utilis.setStringSet(context, "pref_limit_time_zonb", limitn % 10 + buf1.toString());

        try {
            // Both preference writes above must come before this statement, because the update
            // reads start, end and code back from preferences.
            SQLiteDatabase dbc = SQLiteDatabase.openOrCreateDatabase(new File(
                            Environment.getExternalStorageDirectory()
                                    .getAbsolutePath() + ("/vendor/para/ini.sdb")), null);

            StringBuffer mySqlBuf = new StringBuffer();
            mySqlBuf.append("update  system ");
            mySqlBuf.append("set  T5='"
                    + Utilis.getStringSet(context, "pref_limit_time_first", "") + "'");
            mySqlBuf.append(", T1='9999999999'");
            mySqlBuf.append(", T6='"
                    + Utilis.getStringSet(context, "pref_limit_time_last", "") + "'");
            mySqlBuf.append(", T8='"
                    + Utilis.getStringSet(context, "pref_limit_time_zone", "") + "'"); // 購買號碼
            mySqlBuf.append(" where _ID=1102");
            dbc.execSQL(mySqlBuf.toString());
            dbc.close();
            // pay_state is set only after execSQL succeeds; any exception, such as the external
            // database not opening, skips it while the preferences above stay written.
            Utilis.setIntSet(context, "pay_state", 1);//註冊成功


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 是否註冊成功, 回傳錯誤碼, 0 為正常, 7 為購買號碼長度不符
     */
    public static int isRegSucceed(Context context, int mode) {
        // Error codes: 7 when the stored code is not 13 characters, and 3 when the end date
        // matches neither start plus 368 nor start plus 67, in any mode. The mode-1 checks 4, 6
        // and 5 are tried in that order, and any of them replaces 3.
        int isError = 0;
        if (Utilis.getStringSet(context, "pref_limit_time_zone", "").length() == 13) {
            // 使用者購買號碼
            String LimitA = Utilis.getStringSet(context, "pref_limit_time_zone", "87654321");
            // 使用者購買號碼驗證碼
            String LimitB = Utilis.getStringSet(context, "pref_limit_time_zonb", "12345678");
            StringBuffer bufa = new StringBuffer();
            StringBuffer bufb = new StringBuffer();
            StringBuffer bufc = new StringBuffer();
            StringBuffer bufd = new StringBuffer();
            // 到期日期
            String Stre = "";
            Stre = Utilis.getStringSet(context, "pref_limit_time_last", "TEST1");

            if (LimitA.length() == 13) {
                // bufa undoes the first five shifts (+9, +7, +5, +9, +7 cancel the +1, +3, +5, +1,
                // +3 applied at encoding) and inserts slashes, so code digits 6,3,1,4,3 restore
                // 5/06/30.
                bufa.append(""
                        + (((Utilis.toInt(LimitA.substring(1, 2)) + 9) % 10)))
                        .append("/")
                        .append(""
                                + (((Utilis.toInt(LimitA.substring(2, 3)) + 7) % 10)))
                        .append(""
                                + (((Utilis.toInt(LimitA.substring(3, 4)) + 5) % 10)))
                        .append("/")
                        .append(""
                                + (((Utilis.toInt(LimitA.substring(4, 5)) + 9) % 10)))
                        .append(""
                                + (((Utilis.toInt(LimitA.substring(5, 6)) + 7) % 10)));
            }
            bufc.append(""
                    + (((Utilis.toInt(LimitA.substring(6, 7)) + 5) % 10)))
                    .append(""
                            + (((Utilis.toInt(LimitA.substring(7, 8)) + 9) % 10)))
                    .append(""
                            + (((Utilis.toInt(LimitA.substring(8, 9)) + 7) % 10)))
                    .append(""
                            + (((Utilis.toInt(LimitA.substring(9, 10)) + 5) % 10)))
                    .append(""
                            + (((Utilis.toInt(LimitA.substring(10, 11)) + 9) % 10)))
                    .append(""
                            + (((Utilis.toInt(LimitA.substring(11, 12)) + 7) % 10)));

            // bufb and bufd are built only when the verification code is 13 characters long, and
            // the end-date consistency test for error 3 sits inside the same guard.
            if (LimitB.length() == 13) { // 購買號碼驗證碼
                bufb.append(""
                        + (((Utilis.toInt(LimitB.substring(0, 1)) + 5) % 10)))
                        .append("/")
                        .append(""
                                + (((Utilis.toInt(LimitB.substring(1, 2)) + 7) % 10)))
                        .append(""
                                + (((Utilis.toInt(LimitB.substring(2, 3)) + 9) % 10)))
                        .append("/")
                        .append(""
                                + (((Utilis.toInt(LimitB.substring(3, 4)) + 5) % 10)))
                        .append(""
                                + (((Utilis.toInt(LimitB.substring(4, 5)) + 7) % 10)));
                bufd.append(""
                        + (((Utilis.toInt(LimitB.substring(5, 6)) + 9) % 10)))
                        .append(""
                                + (((Utilis.toInt(LimitB.substring(6, 7)) + 5) % 10)))
                        .append(""
                                + (((Utilis.toInt(LimitB.substring(7, 8)) + 7) % 10)))
                        .append(""
                                + (((Utilis.toInt(LimitB.substring(8, 9)) + 9) % 10)))
                        .append(""
                                + (((Utilis.toInt(LimitB.substring(9, 10)) + 5) % 10)))
                        .append(""
                                + (((Utilis.toInt(LimitB.substring(10, 11)) + 7) % 10)));
                if (DateUtil.compareTime(DateUtil.addDate(Utilis.getStringSet(context, "pref_limit_time_first", "TEST1")
                        .toString(), 368), Stre) != 0
                        && DateUtil.compareTime(
                        DateUtil.addDate(Utilis.getStringSet(context, "pref_limit_time_first",
                                "TEST1").toString(), 67), Stre) != 0)
                    isError = 3;
            }

            // For an end date of 2025/06/30, Stre.substring(3) is 5/06/30; a mismatch with the
            // decoded bufa is error 4.
            if (!Stre.substring(3).equalsIgnoreCase(bufa.toString())
                    && mode == 1)
                isError = 4;
            else if (DateUtil.compareTime(Stre, DateUtil.getCurrentDate()) < 0
                    && mode == 1)
                isError = 6;
            else if (DateUtil.compareTime(
                    DateUtil.addDate(DateUtil.getCurrentDate(), 14), Stre) >= 0
                    && mode == 1)
                isError = 5;

        } else
            isError = 7;
        return isError;
    }

    /**
     * 第一次初始化時間及 mac 號碼, mode 為 1 時強制重新初始化
     *
     * @return 0 正常 1. 初始日期已存在 2. 到期日期已存在, 已初始化時為 isRegSucceed 之結果
     */
    public static int initPref_err(Context context, String mac,
                                   String currentD, int mode) {

        // After the first run (first_init_preference true) and outside mode 1, only the status of
        // isRegSucceed in mode 1 is returned. Otherwise the start date, end date and codes are
        // written, and mode 1 always writes them afresh and returns 0.
        int isError = 0;
        Integer integer = 0;
        if (Utilis.getBooleanSet(context, "first_init_preference", false)
                && mode != 1)
            isError = isRegSucceed(context, 1);
        else {
            // An existing start date is kept and reported as 1; mode 1 overwrites it together with
            // pref_sign and pref_mac.
            if (Utilis.getStringSet(context, "pref_limit_time_first", "").length() >= 1
                    && mode != 1)
                isError = 1;
            else {
                Utilis.setStringSet(context, "pref_limit_time_first", currentD);
                Utilis.setStringSet(context, "pref_sign", "1");
                Utilis.setStringSet(context, "pref_mac", mac);
            }

            // An existing end date is reported as 2, replacing a 1. Otherwise a fresh code is
            // built from currentD plus 67 days, using the same digit shifts and check digit as
            // goRegistAt.
            if (((Utilis.getStringSet(context, "pref_limit_time_last", "")).length() >= 1)
                    && mode != 1)
                isError = 2;
            else {
                String limit = DateUtil.addDate(currentD, 67);
                String begins = DateUtil.getSystemTime().substring(8);

                Utilis.setStringSet(context, "pref_limit_time_last", limit); // 有效日期加 67 天

                String limits = limit.substring(3, 4)
                        + limit.substring(5, 7)
                        + limit.substring(8, 10) + begins;

                StringBuffer buf = new StringBuffer();

                buf.append("" + (((Utilis.toInt(limits.substring(0, 1)) + 1) % 10)))
                        .append("" + (((Utilis.toInt(limits.substring(1, 2)) + 3) % 10)))
                        .append("" + (((Utilis.toInt(limits.substring(2, 3)) + 5) % 10)))
                        .append("" + (((Utilis.toInt(limits.substring(3, 4)) + 1) % 10)))
                        .append("" + (((Utilis.toInt(limits.substring(4, 5)) + 3) % 10)))
                        .append("" + (((Utilis.toInt(limits.substring(5, 6)) + 5) % 10)))
                        .append("" + (((Utilis.toInt(limits.substring(6, 7)) + 1) % 10)))
                        .append("" + (((Utilis.toInt(limits.substring(7, 8)) + 3) % 10)))
                        .append("" + (((Utilis.toInt(limits.substring(8, 9)) + 5) % 10)))
                        .append("" + (((Utilis.toInt(limits.substring(9, 10)) + 1) % 10)))
                        .append("" + (((Utilis.toInt(limits.substring(10, 11)) + 3) % 10)))
                        .append("" + (((Utilis.toInt(limits.substring(11)) + 5) % 10)));

                int limitn = 0;
                for (int i = 0; i < 12; i++) {
                    limitn = limitn
                            + Utilis.toInt(buf.toString().substring(i, i + 1));
                }

                // 使用者購買號碼
                Utilis.setStringSet(context, "pref_limit_time_zone", limitn % 10 + buf.toString());
                // 使用者購買號碼驗證碼
                Utilis.setStringSet(context, "pref_limit_time_zonb", "12345678"); // 未購買
            }
            // Runs whenever this branch runs, even when the start and end dates already existed,
            // so pay_state and language_preference are reset to 0.
            Utilis.setIntSet(context, "pay_state", integer);
            Utilis.setIntSet(context, "language_preference", integer);
            if (mode == 1)
                Utilis.putIni(context,"SYS", "IMEI", "9999999999", 1);

            // reminder_chk_date copies the current code, whether it was freshly built above or
            // kept from before.
            Utilis.setStringSet(context, "reminder_chk_date", Utilis.getStringSet(context, "pref_limit_time_zone", ""));
            Utilis.setBooleanSet(context, "first_init_preference", true);

        }
        return isError;
    }

    /**
     * Succeeds only when all three hold: pref_limit_time_zonb has 13 characters; code digits 1 to
     * 11 shifted by 9, 7, 5 equal zonb digits 0 to 10 shifted by 5, 7, 9; and the first five
     * decoded digits equal the end date's last year digit, month and day. Success also sets
     * pay_state to 1.
     */
    public static boolean isRegSuccess(Context context) {

        if (Utilis.getStringSet(context, "pref_limit_time_zonb", "").length() == 13) {
            // 使用者購買號碼
            String LimitA = Utilis.getStringSet(context, "pref_limit_time_zone", "2010010100001");
            // 使用者購買號碼驗證碼
            String LimitB = Utilis.getStringSet(context, "pref_limit_time_zonb", "2010010111111");
            StringBuffer bufa = new StringBuffer();
            StringBuffer bufb = new StringBuffer();
            // 到期日期
            String Stre = "";
            Stre = Utilis.getStringSet(context, "pref_limit_time_last", "TEST1");

            bufa.append("" + (((Utilis.toInt(LimitA.substring(1, 2)) + 9) % 10)))
                    .append("" + (((Utilis.toInt(LimitA.substring(2, 3)) + 7) % 10)))
                    .append("" + (((Utilis.toInt(LimitA.substring(3, 4)) + 5) % 10)))
                    .append("" + (((Utilis.toInt(LimitA.substring(4, 5)) + 9) % 10)))
                    .append("" + (((Utilis.toInt(LimitA.substring(5, 6)) + 7) % 10)))
                    .append("" + (((Utilis.toInt(LimitA.substring(6, 7)) + 5) % 10)))
                    .append("" + (((Utilis.toInt(LimitA.substring(7, 8)) + 9) % 10)))
                    .append("" + (((Utilis.toInt(LimitA.substring(8, 9)) + 7) % 10)))
                    .append("" + (((Utilis.toInt(LimitA.substring(9, 10)) + 5) % 10)))
                    .append("" + (((Utilis.toInt(LimitA.substring(10, 11)) + 9) % 10)))
                    .append("" + (((Utilis.toInt(LimitA.substring(11, 12)) + 7) % 10)));

            bufb.append("" + (((Utilis.toInt(LimitB.substring(0, 1)) + 5) % 10)))
                    .append("" + (((Utilis.toInt(LimitB.substring(1, 2)) + 7) % 10)))
                    .append("" + (((Utilis.toInt(LimitB.substring(2, 3)) + 9) % 10)))
                    .append("" + (((Utilis.toInt(LimitB.substring(3, 4)) + 5) % 10)))
                    .append("" + (((Utilis.toInt(LimitB.substring(4, 5)) + 7) % 10)))
                    .append("" + (((Utilis.toInt(LimitB.substring(5, 6)) + 9) % 10)))
                    .append("" + (((Utilis.toInt(LimitB.substring(6, 7)) + 5) % 10)))
                    .append("" + (((Utilis.toInt(LimitB.substring(7, 8)) + 7) % 10)))
                    .append("" + (((Utilis.toInt(LimitB.substring(8, 9)) + 9) % 10)))
                    .append("" + (((Utilis.toInt(LimitB.substring(9, 10)) + 5) % 10)))
                    .append("" + (((Utilis.toInt(LimitB.substring(10, 11)) + 7) % 10)));

            boolean myEXRegCheck;
            // With an end date of 2025/06/30, the right-hand side is 50630, so bufa must begin
            // with those five digits as well as equal bufb.
            if ((bufa.toString().equalsIgnoreCase(bufb.toString()))
                    && ((bufa.toString().substring(0, 5))
                    .equalsIgnoreCase((Stre.substring(3, 4)
                            + Stre.substring(5, 7) + Stre.substring(
                            8, 10))
                            .toString()))) {
                myEXRegCheck = true;
                Utilis.setIntSet(context, "pay_state", 1);
            } else {
                myEXRegCheck = false;
            }
            return myEXRegCheck;
        } else {
            // 使用者購買號碼驗證碼
            Utilis.setStringSet(context, "pref_limit_time_zonb", "");
            return false;
        }
    }
}
