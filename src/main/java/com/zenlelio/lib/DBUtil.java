/*
 * Static helpers over the app's local SQLite data: existence checks, a layered goods search,
 * colour and stock text lookups, a chained version upgrade, and readers that turn cursor rows into
 * AccountData, PItemData, ItemData and DefaultData objects, plus creation of qfact and qcust rows.
 * Methods that receive a SQLiteDatabase leave it open for the caller. Methods that receive only a
 * Context open a database through Utilis.getDB and close it before returning. GVSQL hands back an
 * open Cursor that its caller must close. initContentDB moves the stored database version forward
 * one step at a time and records each step with setVersion.
 */
package com.zenlelio.lib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Environment;
import android.widget.Toast;

import com.zenlelio.format.DefaultData;
import com.zenlelio.format.ItemData;
import com.zenlelio.format.PItemData;
import com.zenlelio.main.ManageAccount;

import java.io.File;
import java.util.LinkedList;

/**
 * 工具类 数据库方法
 */
public class DBUtil {

    private Context mCnt;

    public DBUtil(Context cnt) {
        mCnt = cnt;
    }


    /**
     * @param db
     * @param param 查找的数据列
     * @param value 查找的数据值
     * @param bIsString 是否为字符串类型
     * @return 是否存在
     * @Description: 判断指定的某个值(例货号）是否存在
     */
    public static boolean isDataExistQDetail(SQLiteDatabase db, String param, String value, boolean bIsString) {
        // Starts false, so any failure reports the value as absent, including an exception from a
        // column name that does not exist.
        boolean bExist = false; // 是否存在
        try {
            StringBuffer buf = new StringBuffer();
            String[] args = null;
            // param is spliced into the SQL as a column name, so it must name an existing qdetail
            // column; otherwise rawQuery throws, the catch prints it, and the method returns
            // false.
            buf.append("Select * from qdetail where ").append(param);
            if (bIsString) {
                // String search is a substring match: value A12 becomes the bound pattern %A12%,
                // which also matches XA123, so a true result does not mean an exact hit.
                buf.append(" like ?"); // 字符串类型模糊查找
                args = new String[] { "%" + value + "%" };
            } else
                buf.append("=").append(value);
            // limit 1 stops at the first hit, because only existence is needed and not the row
            // itself.
            buf.append(" limit 1");
            Cursor cursor = db.rawQuery(buf.toString(), args);
            if (cursor != null) {
                // Because of the limit, getCount here is either 0 or 1.
                if (cursor.getCount() > 0)
                    bExist = true;
                cursor.close();
            }
        } catch (Exception ex) {
            // Errors are printed and swallowed, so the caller cannot tell a failed query from a
            // missing value; both return false.
            ex.printStackTrace();
        }
        return bExist;
    }

    /**
     * @param db
     * @param param 查找的数据列
     * @param value 查找的数据值
     * @param bIsString 是否为字符串类型
     * @return 是否存在
     * @Description: 判断指定的某个值(例厂商代号）是否存在
     */
    public static boolean isDataExistQFact(SQLiteDatabase db, String param, String value, boolean bIsString) {
        // Same flow as isDataExistQDetail but against qfact. Any exception leaves this false.
        boolean bExist = false; // 是否存在
        try {
            StringBuffer buf = new StringBuffer();
            String[] args = null;
            // As in the qdetail check, param becomes part of the SQL text and must be a real qfact
            // column.
            buf.append("Select * from qfact where ").append(param);
            if (bIsString) {
                buf.append(" like ?"); // 字符串类型模糊查找
                // Substring match again: value 12 would also match a code such as A120, since the
                // pattern is %12%.
                args = new String[] { "%" + value + "%" };
            } else
                buf.append("=").append(value);
            buf.append(" limit 1");
            Cursor cursor = db.rawQuery(buf.toString(), args);
            if (cursor != null) {
                if (cursor.getCount() > 0)
                    bExist = true;
                // The cursor is closed before returning; only its row count was needed.
                cursor.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return bExist;
    }

    /**
     * 
     * @param context
     * @param db
     * @param aInput 输入的内容
     * @param Source Source==1 时以来源编号(SOURCENO)查找
     * @param mode  mode==0 取 GOODSNO,PIC 栏位, 其余取 MID,PIC,GOODSNO,BATCH 栏位
     * @return 找到的数据列表
     * @Description: 取货品明细资料, 依序以货号/来源编号、品名、供应商、备注查找
     */
    public static Cursor GVSQL(Context context, SQLiteDatabase db, String aInput, int Source, int mode,
            int nState) {
        // cs holds the cursor of the most recent query step, and that cursor is returned open
        // whether or not it has rows; the caller must close it.
        Cursor cs;
        String SQLGVPQdetail, SQLGVQdetail;
        String mOrderByQdetail; // 資料庫排序欄位
        String mOrderBy;
        String SQL;
        String[] args;
        // aInput must not be empty: the prefix checks call substring(0, 1), which throws
        // StringIndexOutOfBoundsException on an empty string, and nothing in this method catches
        // it.
        String serch = aInput; // 查询关键字(去掉特殊符号后)
        int catched; // 是否找到
        // 取掉星号查找关键字
        if (aInput.substring(0, 1).equalsIgnoreCase("*"))
            serch = aInput.substring(1);
        // 若输入小数点 以 HANDNO 取得货号
        if (aInput.substring(0, 1).equalsIgnoreCase(".")) {
            // A leading dot marks aInput as a HANDNO: for .H7 the method looks up qitems rows with
            // HANDNO H7 and, if any exist, replaces serch with the GOODSNO of the first one. With
            // no match serch stays H7, and the later steps search for H7 as ordinary text.
            serch = aInput.substring(1);
            SQL = "select distinct HANDNO,GOODSNO from qitems where HANDNO=?";
            Cursor qitems_cs = db.rawQuery(SQL, new String[] { serch });
            // The branch choices further down all test aInput and not serch, so this lookup
            // changes only the search value, never which WHERE clause is used.
            if (qitems_cs.getCount() > 0) {
                qitems_cs.moveToFirst();
                serch = qitems_cs.getString(1);
            }
            qitems_cs.close();
        }
        // init qdetail sql
        SQLGVPQdetail = "select GOODSNO,PIC,'0' from qdetail"; // 货号,图片
        SQLGVQdetail = "select MID,PIC,GOODSNO,BATCH from qdetail"; // 图片,货号,批号
        // Newest first by CREATEDATETIME, ties broken by GOODSNO descending, with at most 300
        // rows; every query step below appends this same tail.
        mOrderByQdetail = " order by CREATEDATETIME DESC ,GOODSNO DESC LIMIT 300"; // 排序欄位
        StringBuffer mySqlBuf = new StringBuffer();
        // Both branches pick the same ORDER BY; mode only decides the column list.
        if (mode == 0) {
            SQL = SQLGVPQdetail;
            mOrderBy = mOrderByQdetail;
        } else {
            SQL = SQLGVQdetail;
            mOrderBy = mOrderByQdetail;
        }
        mySqlBuf.append(SQL);
        // 含 "-" 时以其前的货号精确查找
        if (aInput.indexOf("-") > 0) {
            // Dash case: in A123-5 the first dash is at index 4, so serch becomes A123 and must
            // match GOODSNO exactly. This overrides any star or dot value set above, and a dash at
            // index 0 fails the > 0 test, so that input is treated as ordinary text.
            serch = aInput.substring(0, aInput.indexOf("-"));
            mySqlBuf.append(" where GOODSNO =?");
            args = new String[] { serch };
        } else if (Source == 1) // 以源单查找
        {
            // With Source==1 a star means the goods number: *AB searches GOODSNO containing AB,
            // while plain AB searches SOURCENO beginning with AB.
            if (aInput.substring(0, 1).equalsIgnoreCase("*")) {
                mySqlBuf.append(" where GOODSNO like ?");
                args = new String[] { "%" + serch + "%" };
            } else {
                mySqlBuf.append(" where SOURCENO like ?");
                args = new String[] { serch + "%" };
            }
        } else if (aInput.substring(0, 1).equalsIgnoreCase("*")) {
            mySqlBuf.append(" where SOURCENO like ?");
            args = new String[] { serch + "%" };
        } else {
            mySqlBuf.append(" where GOODSNO like ?");
            args = new String[] { "%" + serch + "%" };
        }
        // order by
        mySqlBuf.append(mOrderBy);
        // catched becomes 1 as soon as a step returns rows; each later step runs only while it is
        // still 0, so the first step with rows wins.
        catched = 0;
        cs = db.rawQuery(mySqlBuf.toString(), args);
        if (cs.getCount() > 0)
            catched = 1;
        // 以品名查找
        if (catched == 0) {
            // The buffer is emptied and the column list written again, so each fallback clause
            // replaces the previous WHERE instead of being appended to it.
            mySqlBuf.delete(0, mySqlBuf.toString().length());
            mySqlBuf.append(SQL);
            mySqlBuf.append(" where GOODSNAME like ?");
            mySqlBuf.append(mOrderBy);
            // Second step: GOODSNAME containing serch. For example, serch coat matches any goods
            // name with coat anywhere in it, and the dash, dot and star rules no longer affect the
            // pattern.
            cs = db.rawQuery(mySqlBuf.toString(), new String[] { "%" + serch + "%" });
            if (cs.getCount() > 0)
                catched = 1;
        }
        // 以供应商查找
        if (catched == 0) {
            mySqlBuf.delete(0, mySqlBuf.toString().length());
            mySqlBuf.append(SQL);
            mySqlBuf.append(" where SUPPLY like ?");
            mySqlBuf.append(mOrderBy);
            // Third step: SUPPLY containing serch, tried only when neither the first step nor the
            // name step found a row.
            cs = db.rawQuery(mySqlBuf.toString(), new String[] { "%" + serch + "%" });
            if (cs.getCount() > 0)
                catched = 1;
        }
        // 以备注查找
        if (catched == 0) {
            mySqlBuf.delete(0, mySqlBuf.toString().length());
            mySqlBuf.append(SQL);
            mySqlBuf.append(" where PS like ?");
            mySqlBuf.append(mOrderBy);
            // Last step: PS containing serch. Its cursor is returned even when empty, so an empty
            // result means all four steps found nothing.
            cs = db.rawQuery(mySqlBuf.toString(), new String[] { "%" + serch + "%" });
            if (cs.getCount() > 0)
                ;
        }

        // The cursor comes from whichever step first found rows, or from the PS step if none did,
        // and holds at most 300 rows.
        return cs;
    }


    /**
     * Looks up key in qc_color against both NO and TXT, binding the same key twice, and returns
     * the text NO;TXT;colour, where colour is the PIC column read as an int. It opens its own
     * database through Utilis.getDB and closes it before returning.
     */
    public static String ColorGetTxt(Context context, String key) {
        // Fallback when no row matches: code 00, a fixed label, and Color.rgb(208, 208, 208), the
        // opaque light gray int 0xFFD0D0D0, which prints as -3092272.
        String colorn = "00;混色;" + Color.rgb(208, 208, 208);
        SQLiteDatabase db = Utilis.getDB(context);
        StringBuffer mySqlBuf = new StringBuffer();
        mySqlBuf.append("select distinct NO,TXT,PIC from qc_color where NO=? or TXT=?");
        Cursor cs = db.rawQuery(mySqlBuf.toString(), new String[] { String.valueOf(key), String.valueOf(key) });
        // Only the first matching row is used; distinct removes duplicate triples but can still
        // leave several rows when NO and TXT match different entries.
        if (cs.getCount() > 0) { // 取顏色
            cs.moveToFirst();
            // A TXT that contains 黑 keeps its NO and TXT but gets the same light gray as the
            // fallback instead of its stored PIC value; any other row uses PIC as given.
            if (cs.getString(1).indexOf("黑") < 0)
                colorn = cs.getString(0) + ";" + cs.getString(1) + ";" + cs.getInt(2);
            else
                colorn = cs.getString(0) + ";" + cs.getString(1) + ";" + Color.rgb(208, 208, 208);
        }
        db.close();
        cs.close();
        return colorn;
    }

    /**
     * Builds a short text of summed qitems quantities for one GOODSNOS value. nKind picks the
     * formula: 20 and 21 give in, sold and remaining quantities, 30 gives cumulative sales, and 31
     * chooses between those two by comparing Deptno with a setting. Any other nKind returns an
     * empty string. U00 only takes part in the shortage test that decides whether a warning suffix
     * is added.
     */
    public static String getStk(Context context, SQLiteDatabase db, int nKind, String Deptno, String User,
            String Goodsnos, int U00) {
        // Stays empty when nKind is not 20, 21, 30 or 31.
        String getStk = "";
        Cursor cs = null;
        int U20, U21, U30, U40;
        // All totals start at 0, so a branch that reads only some of them leaves the others at 0
        // in its formula.
        U20 = U21 = U30 = U40 = 0;
        if (nKind == 20) {
            // Sums rows with ISCONFIRM Y or R. SUM over zero rows still returns one row holding
            // NULL, which SQLiteCursor.getInt returns as 0, so this count check always passes and
            // missing data reads as 0. The UNIT20 sum goes into U21 and is subtracted from the
            // confirmed in total below.
            Cursor cs1 = db.rawQuery("select sum(UNIT20),sum(UNIT30),sum(UNIT40) from qitems where GOODSNOS=?"
                    + " and DEPTNO=? and (ISCONFIRM='Y' or ISCONFIRM='R')",
                    new String[] { String.valueOf(Goodsnos), String.valueOf(User) });
            if (cs1.getCount() > 0) {
                cs1.moveToFirst();
                U21 = cs1.getInt(0);
                U30 = cs1.getInt(1);
                U40 = cs1.getInt(2);
            }

            // U20 is the UNIT20 sum of rows with ISCONFIRM Y only and QKIND 20 or 21, so rows
            // marked R count in the first query but not in this one.
            cs = db.rawQuery("select sum(UNIT20) from qitems where GOODSNOS=? and USER=?"
                    + " and ISCONFIRM='Y' and (QKIND='20' or QKIND='21')",
                    new String[] { String.valueOf(Goodsnos), String.valueOf(User) });
            if (cs.getCount() > 0) {
                cs.moveToFirst();
                U20 = cs.getInt(0);
            }
            // Worked example: U20=50, U21=10, U30=15, U40=5 gives 進.40 銷.20 存.20, which is
            // U20-U21, then U30+U40, then U20-U21-U30-U40.
            getStk = "進." + (U20 - U21) + " 銷." + (U30 + U40) + " 存." + (U20 - U21 - U30 - U40);
            // For kind 20 a negative U00 is added to the remaining stock: with 存.20 and U00=-25
            // the sum is -5, so the shortage suffix is appended. A zero or positive U00 never adds
            // it.
            if ((U00 < 0) && ((U20 - U21 - U30 - U40 + U00) < 0))
                getStk += " 庫存不足!!";
        } else if (nKind == 21) {
            // Kind 21 runs the same pair of sums as kind 20 but binds Deptno where kind 20 binds
            // User.
            Cursor cs1 = db.rawQuery("select sum(UNIT20),sum(UNIT30),sum(UNIT40) from qitems where GOODSNOS=?"
                    + " and DEPTNO=? and (ISCONFIRM='Y' or ISCONFIRM='R')",
                    new String[] { String.valueOf(Goodsnos), String.valueOf(Deptno) });
            if (cs1.getCount() > 0) {
                cs1.moveToFirst();
                U21 = cs1.getInt(0);
                U30 = cs1.getInt(1);
                U40 = cs1.getInt(2);
            }

            cs = db.rawQuery("select sum(UNIT20) from qitems where GOODSNOS=? and USER=?"
                    + " and ISCONFIRM='Y' and (QKIND='20' or QKIND='21')",
                    new String[] { String.valueOf(Goodsnos), String.valueOf(Deptno) });
            if (cs.getCount() > 0) {
                cs.moveToFirst();
                U20 = cs.getInt(0);
            }
            getStk = "進." + (U20 - U21) + " 銷." + (U30 + U40) + " 存." + (U20 - U21 - U30 - U40);
            // The sign rule is reversed here: a positive U00 is subtracted, so 存.20 with U00=25
            // gives -5 and adds the suffix. Zero or negative U00 never does.
            if ((U00 > 0) && ((U20 - U21 - U30 - U40 - U00) < 0))
                getStk += " 庫存不足!!";
        }
        // 累計銷貨 30 40
        else if (nKind == 30)
        {
            // Kind 30 sums UNIT30 and UNIT40 over QKIND 30 or 40 rows that match both Deptno and
            // User, without any ISCONFIRM filter.
            cs = db.rawQuery("select sum(UNIT30),sum(UNIT40) from qitems where GOODSNOS=?"
                    + " and (DEPTNO=? and USER=?) and (QKIND='30' or QKIND='40')",
                    new String[] { String.valueOf(Goodsnos), String.valueOf(Deptno), String.valueOf(User) });
            if (cs.getCount() > 0) {
                cs.moveToFirst();
                U30 = cs.getInt(0);
                U40 = cs.getInt(1);
            }
            // Uses the kind 20 sign rule: U30=15, U40=5 and U00=-25 give 20-25=-5, so the suffix
            // follows 累計銷.20; a positive U00 leaves only the total.
            if ((U00 < 0) && ((U30 + U40 + U00) < 0))
                getStk = "累計銷." + (U30 + U40) + " 庫存不足!!";
            else
                getStk = "累計銷." + (U30 + U40);
        } else if (nKind == 31)
        {
            // Kind 31 compares Deptno, ignoring case, with the SYS DEPT value read through
            // Utilis.getIni. A different value takes the kind 21 stock formula; an equal value
            // takes the cumulative sales formula.
            if (!Utilis.getIni(context, "SYS", "DEPT", 1).equalsIgnoreCase(Deptno)) {
                // 非本門市
                Cursor cs1 = db.rawQuery("select sum(UNIT20),sum(UNIT30),sum(UNIT40) from qitems where GOODSNOS=?"
                        + " and DEPTNO=? and (ISCONFIRM='Y' or ISCONFIRM='R')",
                        new String[] { String.valueOf(Goodsnos), String.valueOf(Deptno) });
                // Same stock sums and sign rule as kind 21, with Deptno bound to both DEPTNO and
                // USER.
                if (cs1.getCount() > 0) {
                    cs1.moveToFirst();
                    U21 = cs1.getInt(0);
                    U30 = cs1.getInt(1);
                    U40 = cs1.getInt(2);
                }

                cs = db.rawQuery("select sum(UNIT20) from qitems where GOODSNOS=? and USER=?"
                        + " and ISCONFIRM='Y' and (QKIND='20' or QKIND='21')",
                        new String[] { String.valueOf(Goodsnos), String.valueOf(Deptno) });
                if (cs.getCount() > 0) {
                    cs.moveToFirst();
                    U20 = cs.getInt(0);
                }
                getStk = "進." + (U20 - U21) + " 銷." + (U30 + U40) + " 存." + (U20 - U21 - U30 - U40);
                if ((U00 > 0) && ((U20 - U21 - U30 - U40 - U00) < 0))
                    getStk += " 庫存不足!!";
            } else // 本門市
            {
                // Unlike kind 30, this sum filters on ISCONFIRM Y or R rather than on QKIND, so
                // confirmed rows of every kind are counted.
                cs = db.rawQuery("select sum(UNIT30),sum(UNIT40) from qitems where GOODSNOS=?" +
                        " and (DEPTNO=? and USER=?) and" +
                        " (ISCONFIRM='Y' or ISCONFIRM='R')",
                        new String[] { String.valueOf(Goodsnos), String.valueOf(Deptno), String.valueOf(User) });
                if (cs.getCount() > 0) {
                    cs.moveToFirst();
                    U30 = cs.getInt(0);
                    U40 = cs.getInt(1);
                }
                if ((U00 < 0) && ((U30 + U40 + U00) < 0))
                    getStk = "累計銷." + (U30 + U40) + " 庫存不足!!";
                else
                    getStk = "累計銷." + (U30 + U40);
            }
        }
        // cs is still null when nKind matched no branch, hence the check before closing.
        if (cs != null)
            cs.close();
        return getStk;
    }

    /**
     * 
     * @param db
     * @Description: 依目前資料庫版本逐步升級至版本 57
     */
    public static void initContentDB(SQLiteDatabase db, Context cnt) {
        // Runs the upgrade steps in sequence. The switch enters at the stored version and, with no
        // break before case 56, falls through every later case, so a database at version 40 runs
        // cases 40 to 56 in order and ends at 57. Each step stores its own target with setVersion,
        // so if a run stops partway the next call resumes after the last step that was stored.
        int dbVersion = db.getVersion(); // 查询目前版本

        String FileH;
        String serverFileH; // 檔名
        // 57 is the newest version this method knows; a database at or above it is left alone.
        if (dbVersion >= 57)
        {
            return;
        }
        // Versions below 22 reach default and are not changed; only 22 to 56 have upgrade steps.
        switch (dbVersion) {
        case 22:
            // All of step 22 sits in one try block: an exception anywhere in it is printed, and
            // control still falls through to case 23, which stores version 24.
            try {
                // Opens a second database file on external storage that has a system table; each
                // update below rewrites the text columns of one row chosen by _ID.
                File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                        + "/zenlelio/para/ini.sdb");
                SQLiteDatabase dbini = SQLiteDatabase.openOrCreateDatabase(file, null);
                dbini.execSQL("update system set T1='\u9580\u5e02\u8f49\u8ca8\u55ae',T2='\u7e3d\u5009\u51fa\u8ca8\u55ae',T3='\u54e1\u5de5\u81ea\u8cfc',T4='\u76e4\u9ede',T5='\u6545\u969c\u54c1\u767b\u9304(\u4fdd\u7559)',T6='\u9580\u5e02\u5c0d\u5e33\u55ae(\u4fdd\u7559)',T7='(\u4fdd\u7559)',T8='(\u4fdd\u7559)',T9='(\u4fdd\u7559)',PS='' where _ID=17");
                dbini.execSQL("update system set T1='\u5927\u5716\u7de8\u8f2f(\u552f\u8b80)',T2='\u660e\u7d30\u6e05\u518a(\u552f\u8b80)',T3='\u91cd\u8fd4\u7d50\u5e33\u4f5c\u696d',T4='\u5404\u9580\u5e02\u5eab\u5b58\u8868',T5='\u8ffd\u8e64',T6='\u660e\u7d30&\u88dc\u5370\u689d\u78bc',T7='\u4fdd\u7559',T8='\u4fdd\u7559',T9='\u4fdd\u7559',PS='' where _ID=70");
                dbini.execSQL("update system set T1='\u5927\u5716\u7de8\u8f2f',T2='\u660e\u7d30\u6e05\u518a',T3='\u91cd\u8fd4\u7d50\u5e33\u4f5c\u696d',T4='\u5404\u9580\u5e02\u5eab\u5b58\u8868',T5='\u8ffd\u8e64',T6='\u660e\u7d30&\u88dc\u5370\u689d\u78bc',T7='\u4fdd\u7559',T8='\u4fdd\u7559',T9='\u4fdd\u7559',PS='' where _ID=73");
                dbini.execSQL("update system set T1='\u5927\u5716\u7de8\u8f2f',T2='\u660e\u7d30\u6e05\u518a',T3='\u6536\u5c3e\u6b3e\u7d50\u5e33',T4='\u5404\u9580\u5e02\u5eab\u5b58\u8868',T5='\u8ffd\u8e64',T6='\u660e\u7d30&\u88dc\u5370\u689d\u78bc',T7='\u4fdd\u7559',T8='\u4fdd\u7559',T9='\u4fdd\u7559',PS='' where _ID=71");
                dbini.execSQL("update system set T1='\u5927\u5716\u7de8\u8f2f',T2='\u660e\u7d30\u6e05\u518a',T3='\u7d50\u5e33',T4='\u5404\u9580\u5e02\u5eab\u5b58\u8868',T5='\u8ffd\u8e64',T6='\u660e\u7d30&\u88dc\u5370\u689d\u78bc',T7='\u4fdd\u7559',T8='\u4fdd\u7559',T9='\u4fdd\u7559',PS='' where _ID=72");

                dbini.execSQL("update system set T1='\u63a1\u8cfc\u53c3\u6578\u8a2d\u5b9a',T2='\u63a1\u8cfc\u55ae(\u65b0\u54c1&\u8ffd\u52a0)',T3='\u5ee0\u5546\u9032\u8ca8',T4='\u9580\u5e02\u51fa\u8ca8',T5='\u9580\u5e02\u92b7\u8ca8',T6='\u54e1\u5de5\u81ea\u8cfc',T7='\u4ee3\u78bc\u8a2d\u5b9a',T8='\u9580\u5e02\u8f49\u8ca8\u55ae',T9='\u76e4\u9ede',PS='' where _ID=21");

                dbini.execSQL("update system set T1='\u6298\u6578\u4e00',T2='\u6298\u6578\u4e8c',T3='\u6298\u6578\u4e09',T4='\u6298\u6578\u56db',T5='\u6298\u6578\u4e94',T6='\u6298\u6578\u516d',T7='\u6298\u6578\u4e03',T8='\u6298\u6578\u516b',T9='\u6298\u6578\u4e5d',PS='\u5e38\u7528\u6298\u6578\u8a2d\u5b9a' where _ID=1400");

                dbini.execSQL("update system set T1='\u689d\u78bc\u6a5f\u7a2e\u985e:1BRIVENOR',T2='\u689d\u78bc\u6a5f\u8a2d\u5b9aIP(198)',T3='\u689d\u78bc\u6a5f\u8a2d\u5b9aPORT(9101)',T4='\u51fa\u8ca8\u55ae\u5217\u5370\u6307\u5b9aIP(199)',T5='\u51fa\u8ca8\u55ae\u5217\u5370\u6307\u5b9aPORT(9102)',T6='\u9322\u6ac3\u63a7\u5236\u6307\u5b9aIP(232)',T7='\u9322\u6ac3\u63a7\u5236\u6307\u5b9aPORT(9600)',T8='\u689d\u78bc\u6a5f\u5370\u88fd\u6392\u6578',T9='\u71b1\u611f\u5217\u5370:0.\u5927\u660e\u7d301.\u5c0f\u660e\u7d302.\u5927\u4e3b\u8ca83.\u5c0f\u4e3b\u8ca84.\u4f86\u6e90\u660e\u7d305.\u4f86\u6e90\u4e3b\u8ca8',PS='\u689d\u78bc\u6a5f\u7684\u76f8\u95dc\u8a2d\u5b9a,\u53ca\u9322\u6ac3\u8a2d\u5b9a\u7b49' where _ID=1550");
                dbini.execSQL("update system set T9='\u51fa\u55ae0\u4e0d\u5370 1.(60)\u5370\u540d\u7a31 2.(60)\u5370LOGO 3(80)\u5370LOGO 4(80)\u55ae\u7b49\u9577 5-6(100) 9\u5370A4\u55ae' where _ID=1300");
                dbini.execSQL("update system set T9='\u958b\u55ae\u6642\u512a\u5148\u641c\u5c0b0\u8ca8\u865f1\u4f86\u6e90\u7de8\u865f2\u8ca8\u865f+\u76f4\u92b7  ' where _ID=1201");
                dbini.execSQL("update system set T1='0\u6279\u767c1\u96f6\u552e',T7='\u5404\u9580\u5e02\u6703\u54e1\u662f\u5426\u540c\u6b650.\u540c\u6b65(1.\u4e0d\u540c\u6b65)',T8='\u6578\u4f4d\u76f8\u6a5f\u89d2\u5ea6(0)(90)(180)(270)',T9='(0)\u6b77\u53f2\u50f9 (1)\u53d6\u8f03\u5c0f (2)\u6a19\u6e96\u50f9(\u6307\u5b9a\u5bc6\u78bc) ' where _ID=1250");
                dbini.execSQL("update system set T1='0.\u63a1\u8cfc\u96f2\u7aef\u8f38\u51fa\u9078\u98051.\u9810\u8a2d\u96f2\u7aef',T4='0.\u8f38\u51fa\u54c1\u540d1.\u8f38\u51fa\u5099\u8a3b(\u51fa\u5716\u9810\u8a2d\u54c1\u540d)',T5='0.\u8f38\u51fa\u8ca8\u865f1.\u8f38\u51fa\u4f86\u6e90(\u689d\u78bc\u9810\u8a2d\u8ca8\u865f)',T6='0.\u8f38\u51fa\u8ca8\u865f1.\u8f38\u51fa\u4f86\u6e90(\u8a02\u8cfc\u51fa\u5716\u8ca8\u865f)',T7='\u4ea4\u6613\u512a\u5148\u62dc\u8a2a0.\u55ae\u64da1.\u63a1\u8cfc\u55ae',"
                        +
                        "T8='\u7db2\u9801\u4e0a\u67b6 7\u9810\u8a2d\u4e0a\u67b6 0\u4e0d\u4e0a\u67b6',T9='\u63a1\u8cfc\u55ae\u986f\u793a\u70ba0.\u54c1\u540d1.\u5099\u8a3b'  where _ID=1620");
                dbini.execSQL("update system set T1='0.\u9580\u5e02\u540c\u9032\u8ca8\u8f38\u51fa1.\u4e0d\u8a62\u554f',T2='(\u7e3d\u5009)\u96fb\u5b50\u90f5\u4ef6',T3='(\u63a1\u8cfc)\u96fb\u5b50\u90f5\u4ef6',T4='\u9580\u5e02\u696d\u7e3e(0\u672c\u5730\u7aef)(1\u96f2\u7aef)',T5='\u6298\u6578\u662f\u5426\u96b1\u85cf 0\u4e0d\u96b1\u85cf 1\u8981\u96b1\u85cf',T6='\u9810\u8cfc\u7559\u8ca8\u7b97\u61c9\u6536\u5e33\u6b3e(0\u4e0d\u8a08)(1\u8981\u8a08)(2\u5168\u4e0d\u8a08)',T7='\u5e74\u5ea6\u8b04\u6a940\u4e0d\u555f\u52d5 1\u555f\u52d5',"
                        +
                        "T8='\u96f2\u7aef\u9810\u8cfc\u7559\u8ca80\u4e0d\u555f\u52d5 1.\u555f\u52d5',T9='0.\u5efa\u65b0\u54c1\u4e0d\u99ac\u4e0a\u5b58\u5165 1.\u5373\u6642\u5b58\u5165\u4f3a\u670d\u5668',PS='\u9580\u5e02\u7d50\u5e33\u8a2d\u5b9a&\u9580\u5e02\u696d\u7e3e\u7d71\u8a08\u65b9\u5f0f' where _ID=1650");
                dbini.execSQL("update system set T3='\u9810\u8cfc' where _ID=52");
                dbini.execSQL("update system set T1='\u4ea4\u6613\u5099\u8a3b\u4e00',T2='\u4ea4\u6613\u5099\u8a3b\u4e8c',T3='\u4ea4\u6613\u5099\u8a3b\u4e09',T4='\u4ea4\u6613\u5099\u8a3b\u56db',T5='\u4ea4\u6613\u5099\u8a3b\u4e94',T6='\u4ea4\u6613\u5099\u8a3b\u516d',T7='\u4ea4\u6613\u5099\u8a3b\u4e03',T8='\u4ea4\u6613\u5099\u8a3b\u516b',T9='\u4ea4\u6613\u5099\u8a3b\u4e5d',PS='\u4ea4\u6613\u6642,\u5e38\u7528\u7684\u5099\u8a3b\u8a5e\u5f59' where _ID=1500");

                dbini.execSQL("update system set T6='0.\u8ce3\u50f9=\u5b9a\u50f9\u7b56\u7565 1.\u8ce3\u50f9=\u5b9a\u50f9\u7b56\u7565+\u7ba1\u92b7 2.\u516c\u5f0f',T7='0.\u6574\u6578 1.\u5c0f\u657823\u4f4d',T8='0.\u539f\u50f9 1.\u7121\u689d\u4ef6\u6368\u53bb 5.\u56db\u6368\u4e94\u5165\u6cd5 9.\u7121\u689d\u4ef6\u9032\u5165\u6cd5',T9='(\u6210\u672c*)\u4e2d\u76e4\u50f9:\u6279\u50f9 (\u6279\u50f9*)\u7db2\u8cfc\u50f9:\u96f6\u552e' where _ID=1680");

                // The second database is closed before the main one is touched, so it is already
                // closed if a conversion below throws.
                dbini.close();

                /* 将原有的 sqlite 记录转换为新记录 */
                db.execSQL("UPDATE qitems SET COUNTRY='台灣' WHERE COUNTRY='1'");
                // Converts the numeric COUNTRY codes 1, 2, 3, 4 and 6 in qitems to text values;
                // rows with any other code keep it.
                db.execSQL("UPDATE qitems SET COUNTRY='中國' WHERE COUNTRY='2'");
                db.execSQL("UPDATE qitems SET COUNTRY='韓國' WHERE COUNTRY='3'");
                db.execSQL("UPDATE qitems SET COUNTRY='日本' WHERE COUNTRY='4'");
                db.execSQL("UPDATE qitems SET COUNTRY='泰國' WHERE COUNTRY='6'");

                // Replaces NULLs with 0, an empty string or a fixed marker, so later sums and
                // string comparisons see real values. TR also becomes Y0 when it is NULL, sorts
                // below a space, or equals QKIND.
                db.execSQL("UPDATE qitems SET UNIT10=0 WHERE UNIT10 isnull");
                db.execSQL("UPDATE qitems SET UNIT20=0 WHERE UNIT20 isnull");
                db.execSQL("UPDATE qitems SET UNIT30=0 WHERE UNIT30 isnull");
                db.execSQL("UPDATE qitems SET UNIT40=0 WHERE UNIT40 isnull");
                db.execSQL("UPDATE qitems SET TR='Y0' WHERE TR isnull or TR<' ' or TR=QKIND");
                db.execSQL("UPDATE qitems SET FINEDATE='' WHERE FINEDATE isnull ");
                db.execSQL("UPDATE qitems SET PS='' WHERE PS isnull ");
                db.execSQL("UPDATE qdetail SET UNIT='1' WHERE UNIT isnull");
                db.execSQL("UPDATE qdetail SET PS='' WHERE PS isnull");
                db.execSQL("UPDATE qhead SET ORDDATE='' WHERE ORDDATE isnull");
                db.execSQL("UPDATE qhead SET FINEDATE='' WHERE FINEDATE isnull");
                db.execSQL("UPDATE qhead SET PS='' WHERE PS isnull");
                db.execSQL("UPDATE qhead SET PS1='' WHERE PS1 isnull");
                db.execSQL("UPDATE qhead SET PS2='' WHERE PS2 isnull");
                db.execSQL("UPDATE qhead SET ISLIST='N' WHERE ISLIST isnull");

                // Version 23 is stored once the local rows are converted; the uploads that follow
                // are optional and do not affect it.
                db.setVersion(23);

                // Uploads run only when the SYS IMPORT setting at index 3 converts to 1. Each pair
                // joins a local file path under external storage with a server path and passes
                // both to SQLite.ftpSendServer.
                if (Utilis.toInt(Utilis.getIni(cnt, "SYS", "IMPORT", 3)) == 1) {
                    FileH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                            + "ZenleLio/para/aa0_aa1_auto_hi_n.php";
                    serverFileH = "/aa0_aa1_auto_hi_n.php";
                    SQLite.ftpSendServer(cnt, FileH, serverFileH);

                    FileH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                            + "ZenleLio/para/aa1_aa0_hi_update_n.php";
                    serverFileH = "/aa1_aa0_hi_update_n.php";
                    SQLite.ftpSendServer(cnt, FileH, serverFileH);

                    FileH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                            + "ZenleLio/para/aa1_aa0_batch_qdetail_n.php";
                    serverFileH = "/aa1_aa0_batch_qdetail_n.php";
                    SQLite.ftpSendServer(cnt, FileH, serverFileH);

                    FileH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                            + "ZenleLio/para/admin_checkout.php";
                    serverFileH = "/web/admin/admin_checkout.php";
                    SQLite.ftpSendServer(cnt, FileH, serverFileH);

                    FileH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                            + "ZenleLio/para/mem_psn.php";
                    serverFileH = "/web/member/mem_psn.php";
                    SQLite.ftpSendServer(cnt, FileH, serverFileH);

                    FileH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                            + "ZenleLio/para/msg_message_insert.php";
                    serverFileH = "/web/msg/msg_message_insert.php";
                    SQLite.ftpSendServer(cnt, FileH, serverFileH);

                    FileH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                            + "ZenleLio/para/msg_message.js";
                    serverFileH = "/web/js/msg_message.js";
                    SQLite.ftpSendServer(cnt, FileH, serverFileH);
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        case 23:
            // Step 23 has no work of its own and only moves the version to 24.
            db.setVersion(24);
        case 24:
            // Step 24 runs SQLite.initVersion24 only under the IMPORT setting, but it calls
            // createQacc and createQMacc in every case before storing version 25.
            if (Utilis.toInt(Utilis.getIni(cnt, "SYS", "IMPORT", 3)) == 1) {
                SQLite.initVersion24(db, cnt);
            }
            // 建立账户的表格
            SQLite.createQacc(db);
            SQLite.createQMacc(db);
            db.setVersion(25);
        case 25:
            if (Utilis.toInt(Utilis.getIni(cnt, "SYS", "IMPORT", 3)) == 1) {
                FileH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                        + "ZenleLio/para/msg_message.php";
                serverFileH = "/web/msg/msg_message.php";
                SQLite.ftpSendServer(cnt, FileH, serverFileH);

                FileH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                        + "ZenleLio/para/msg_message_content.php";
                serverFileH = "/web/msg/msg_message_content.php";
                SQLite.ftpSendServer(cnt, FileH, serverFileH);

                FileH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                        + "ZenleLio/para/admin_message.php";
                serverFileH = "/web/admin/admin_message.php";
                SQLite.ftpSendServer(cnt, FileH, serverFileH);

                FileH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                        + "ZenleLio/para/mem_psn.php";
                serverFileH = "/web/member/mem_psn.php";
                SQLite.ftpSendServer(cnt, FileH, serverFileH);
            }
            // Steps 25, 26 and 28 only upload files under the IMPORT setting; each stores its next
            // version whether or not anything was uploaded.
            db.setVersion(26);
        case 26:
            if (Utilis.toInt(Utilis.getIni(cnt, "SYS", "IMPORT", 3)) == 1) {
                FileH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                        + "ZenleLio/para/aa0_aa1_auto_qmacc.php";
                serverFileH = "/aa0_aa1_auto_qmacc.php";
                SQLite.ftpSendServer(cnt, FileH, serverFileH);

                FileH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                        + "ZenleLio/para/aa1_aa0_qmacc_update.php";
                serverFileH = "/aa1_aa0_qmacc_update.php";
                SQLite.ftpSendServer(cnt, FileH, serverFileH);
            }
            db.setVersion(27);
        case 27:
            // Step 27 edits two rows of the second database in every case and then uploads one
            // file only under the IMPORT setting. It has no try block, so an exception here
            // propagates to the caller and leaves the version at 27.
            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/zenlelio/para/ini.sdb");
            SQLiteDatabase dbini = SQLiteDatabase.openOrCreateDatabase(file, null);
            dbini.execSQL("update system set T5='\u63a1\u8cfc\u55ae\u7684\u6392\u5e8f 0.\u4f9d\u8f38\u5165\u9806\u5e8f(\u9810\u8a2d) 1.\u4f9d\u8ca8\u865f 2.\u4f9d\u4f86\u6e90\u7de8\u865f' where _ID=1680");
            dbini.execSQL("update system set T5='0' where _ID=1681");
            dbini.close();
            if (Utilis.toInt(Utilis.getIni(cnt, "SYS", "IMPORT", 3)) == 1) {
                FileH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                        + "ZenleLio/para/getweb_pic.php";
                serverFileH = "/getweb_pic.php";
                SQLite.ftpSendServer(cnt, FileH, serverFileH);
            }
            db.setVersion(28);
        case 28:
            if (Utilis.toInt(Utilis.getIni(cnt, "SYS", "IMPORT", 3)) == 1) {
                FileH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                        + "ZenleLio/para/qrep06_1.php";
                serverFileH = "/qrep06_1.php";
                SQLite.ftpSendServer(cnt, FileH, serverFileH);
            }
            db.setVersion(29);
        case 29:
            // qpandn 補欄位
            String mDBPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                    + "zenlelio/data/20123/qmtrio.sdb";
            File fileQmtrio = new File(mDBPath);
            SQLiteDatabase pdb = SQLiteDatabase.openOrCreateDatabase(fileQmtrio, null);
            Cursor res = null;
            try {
                res = pdb.rawQuery("Select * from qpandn limit 1", null);
                // Column names come from a one-row query. getColumnIndex returns -1 for an absent
                // column, so each ALTER runs only until the column exists, and running the step
                // again adds nothing twice.
                int colIndex = res.getColumnIndex("SDT");
                if (colIndex == -1)
                    pdb.execSQL("ALTER TABLE qpandn add COLUMN SDT varchar(12)");

                colIndex = res.getColumnIndex("BANKNAME");
                if (colIndex == -1)
                    pdb.execSQL("ALTER TABLE qpandn add COLUMN BANKNAME varchar(12)");

                colIndex = res.getColumnIndex("TR");
                if (colIndex == -1)
                    pdb.execSQL("ALTER TABLE qpandn add COLUMN TR varchar(6)");
            } catch (Exception ex) {
                // 忽略, 繼續升級
            } finally {
                // Closing the cursor is wrapped in its own try, so a failing close cannot stop the
                // upgrade either.
                if (res != null) {
                    try {
                        res.close();
                    } catch (Exception ressx) {};
                }
            }
            // The extra data file is closed before settings are written and initVersion29 runs.
            pdb.close();

            // Writes the current date under INIH QHIS at indexes 7 and 8 before
            // SQLite.initVersion29 runs.
            Utilis.putIni(cnt, "INIH", "QHIS", DateUtil.getCurrentDate(), 7);
            Utilis.putIni(cnt, "INIH", "QHIS", DateUtil.getCurrentDate(), 8);
            SQLite.initVersion29(cnt);
            db.setVersion(30);
        case 30:
            if (Utilis.toInt(Utilis.getIni(cnt, "SYS", "IMPORT", 3)) == 1) {
                FileH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                        + "ZenleLio/para/qmtrio.php";
                serverFileH = "/qmtrio.php";
                SQLite.ftpSendServer(cnt, FileH, serverFileH);
            }
            db.setVersion(31);
        case 31:
        // Versions 31 to 35 share one step and jump straight to 36.
        case 32:
        case 33:
        case 34:
        case 35:
            if (Utilis.toInt(Utilis.getIni(cnt, "SYS", "IMPORT", 3)) == 1) {
                FileH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                        + "ZenleLio/para/qpandngetdat.php";
                serverFileH = "/qpandngetdat.php";
                SQLite.ftpSendServer(cnt, FileH, serverFileH);
                FileH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                        + "ZenleLio/para/qrep06_1.php";
                serverFileH = "/qrep06_1.php";
                SQLite.ftpSendServer(cnt, FileH, serverFileH);
            }
            db.setVersion(36);
        case 36:
            if (Utilis.toInt(Utilis.getIni(cnt, "SYS", "IMPORT", 3)) == 1) {
                FileH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                        + "ZenleLio/para/aa0_aa1_auto_hi_n.php";
                serverFileH = "/aa0_aa1_auto_hi_n.php";
                SQLite.ftpSendServer(cnt, FileH, serverFileH);

                FileH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                        + "ZenleLio/para/aa0_aa1_dn_hi.php";
                serverFileH = "/aa0_aa1_dn_hi.php";
                SQLite.ftpSendServer(cnt, FileH, serverFileH);
            }
            db.setVersion(37);
        case 37:
            if (Utilis.toInt(Utilis.getIni(cnt, "SYS", "IMPORT", 3)) == 1) {
                FileH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                        + "ZenleLio/para/qpandngetdat.php";
                serverFileH = "/qpandngetdat.php";
                SQLite.ftpSendServer(cnt, FileH, serverFileH);
            }
            db.setVersion(38);
        case 38:
            if (Utilis.toInt(Utilis.getIni(cnt, "SYS", "IMPORT", 3)) == 1) {
                SQLite.initVersion38(db, cnt);
            }

            // Step 38 calls initVersion38 only under the IMPORT setting, but calls createPpri in
            // every case.
            SQLite.createPpri(db);
            db.setVersion(39);
        case 39:
            if (Utilis.toInt(Utilis.getIni(cnt, "SYS", "IMPORT", 3)) == 1) {
                FileH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                        + "ZenleLio/para/qrep01_30.php";
                serverFileH = "/qrep01_30.php";
                SQLite.ftpSendServer(cnt, FileH, serverFileH);
                FileH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                        + "ZenleLio/para/qrep01_3.php";
                serverFileH = "/qrep01_3.php";
                SQLite.ftpSendServer(cnt, FileH, serverFileH);
            }
            db.setVersion(40);
        case 40:
            if (Utilis.toInt(Utilis.getIni(cnt, "SYS", "IMPORT", 3)) == 1) {
                FileH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                        + "ZenleLio/para/qrep_today.php";
                serverFileH = "/qrep_today.php";
                SQLite.ftpSendServer(cnt, FileH, serverFileH);
                // Step 40 calls initVersion38 again under the IMPORT setting and createPpri again
                // in every case, the same two calls step 38 makes.
                SQLite.initVersion38(db, cnt);
            }
            SQLite.createPpri(db);
            db.setVersion(41);
        case 41:
            if (Utilis.toInt(Utilis.getIni(cnt, "SYS", "IMPORT", 3)) == 1) {
                FileH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                        + "ZenleLio/para/qdeptrep_30_N.php";
                serverFileH = "/qdeptrep_30_N.php";
                SQLite.ftpSendServer(cnt, FileH, serverFileH);
                FileH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                        + "ZenleLio/para/qrep_today.php";
                serverFileH = "/qrep_today.php";
                SQLite.ftpSendServer(cnt, FileH, serverFileH);
                FileH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                        + "ZenleLio/para/qdeptrep_31_N.php";
                serverFileH = "/qdeptrep_31_N.php";
                SQLite.ftpSendServer(cnt, FileH, serverFileH);
                FileH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                        + "ZenleLio/para/qdeptrep_32_N.php";
                serverFileH = "/qdeptrep_32_N.php";
                SQLite.ftpSendServer(cnt, FileH, serverFileH);
            }
            db.setVersion(42);
        case 42:
            if (Utilis.toInt(Utilis.getIni(cnt, "SYS", "IMPORT", 3)) == 1) {
                FileH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                        + "ZenleLio/para/getweb_bsumreport.php";
                serverFileH = "/getweb_bsumreport.php";
                SQLite.ftpSendServer(cnt, FileH, serverFileH);
            }
            db.setVersion(43);
        case 43:
            File fileini = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/zenlelio/para/ini.sdb");
            SQLiteDatabase dbini2 = SQLiteDatabase.openOrCreateDatabase(fileini, null);
            // Step 43, like step 27, edits two rows of the second database in every case and has
            // no try block around that work.
            dbini2.execSQL("update system set T5='\u8acb\u8f38\u5165\u689d\u78bc\u56dbIP\u4f4d\u5740(192.168.x.97)',T6='\u8acb\u8f38\u5165\u689d\u78bc\u56dbPort(9103)' where _ID=1203");
            dbini2.execSQL("update system set T5='192.168.x.97',T6='9103' where _ID=1205");
            dbini2.close();
            if (Utilis.toInt(Utilis.getIni(cnt, "SYS", "IMPORT", 3)) == 1) {
                FileH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                        + "ZenleLio/para/qdeptrep_30_N44.php";
                serverFileH = "/qdeptrep_30_N44.php";
                SQLite.ftpSendServer(cnt, FileH, serverFileH);

                FileH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                        + "ZenleLio/para/qdeptrep_32_N44.php";
                serverFileH = "/qdeptrep_32_N44.php";
                SQLite.ftpSendServer(cnt, FileH, serverFileH);
            }
            db.setVersion(44);
        case 44:
            // From step 44 on, each helper reports success. On false, setVersion is skipped, so
            // the stored version stays where it was and the step is tried again on the next call;
            // this call still falls through to the later steps.
            if (SQLite.initVersion44(db, cnt)) {
                db.setVersion(45);
            }
        case 45:
        case 46:
        case 47:
        case 48:
            // Versions 45 to 48 share initVersion45, which on success moves straight to 49.
            if (SQLite.initVersion45(db, cnt)) {
                db.setVersion(49);
            }
        case 49:
        case 50:
        case 51:
            // Versions 49 to 51 share initVersion49 and on success jump to 52.
            if (SQLite.initVersion49(db, cnt))
                db.setVersion(52);
        case 52:
            // From here the helper number is one above the case label, and on success the stored
            // version equals the helper number: case 52 calls initVersion53 and stores 53, and so
            // on up to initVersion56.
            if (SQLite.initVersion53(db, cnt)) {
                db.setVersion(53);
            }
        case 53:
            if (SQLite.initVersion54(db, cnt)) {
                db.setVersion(54);
            }
        case 54:
            if (SQLite.initVersion55(db, cnt)) {
                db.setVersion(55);
            }
        case 55:
            if (SQLite.initVersion56(db, cnt)) {
                db.setVersion(56);
            }
        case 56:
            // Fills qitems.SIZES with the SIZE of a qdetail row that has the same GOODSNO,
            // skipping rows whose SIZES is F or already holds a comma-separated list. A NULL SIZES
            // fails the <> test and is skipped too. When several qdetail rows match, SQLite uses
            // the first row of the subquery; when none match, SIZES becomes NULL.
            db.execSQL(
                    "update qitems set SIZES=(select distinct SIZE from qdetail where qitems.GOODSNO=qdetail.GOODSNO ) where SIZES<>'F' and SIZES not like '%,%';");
            // Reaching 57 ends the chain, and break keeps control out of default.
            db.setVersion(57);
            break;
        default:
            // 版本過舊, 不升級
            break;
        }
    }


    /**
     * Reads the account table into ManageAccount.AccountData objects.
     */
    public static class CAccount {
        /**
         * Returns every account row ordered by accsort descending, so the highest sort value comes
         * first. The list is empty when Utilis.getDB returns null, the table has no rows, or the
         * query fails. strShowInfo joins the text and money, so text Cash and money 500 give Cash
         * $500.
         */
        public static LinkedList<ManageAccount.AccountData> getAccountData(Context context) {
            LinkedList<ManageAccount.AccountData> list = new LinkedList<>();
            SQLiteDatabase db = Utilis.getDB(context);
            if (db != null) {
                try {
                    Cursor cursor = db.rawQuery("select * from account order by accsort DESC", null);
                    if (cursor != null) {
                        try {
                            if (cursor.getCount() > 0) {
                                cursor.moveToFirst();
                                // The loop is bounded by the cursor count and moves one row per
                                // pass, so each row is read once.
                                for (int i = 0; i < cursor.getCount(); i++) {
                                    ManageAccount.AccountData data = new ManageAccount.AccountData();
                                    // Columns are found by name, so their order in the table does
                                    // not matter. A missing column gives index -1 and the getter
                                    // throws; the catch ends the loop, and rows added before that
                                    // point stay in the list.
                                    data.nID = cursor.getInt(cursor.getColumnIndex("_id"));
                                    data.strText = cursor.getString(cursor.getColumnIndex("acctext"));
                                    data.strRate = cursor.getString(cursor.getColumnIndex("accrate"));
                                    data.strNote = cursor.getString(cursor.getColumnIndex("accnote"));
                                    data.nMoney = cursor.getInt(cursor.getColumnIndex("accmoney"));
                                    data.nSort = cursor.getInt(cursor.getColumnIndex("accsort"));
                                    data.nPic = cursor.getInt(cursor.getColumnIndex("accpic"));
                                    data.nInit = cursor.getInt(cursor.getColumnIndex("accinit"));
                                    data.strShowInfo = data.strText + " $" + data.nMoney;
                                    list.add(data);
                                    cursor.moveToNext();
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        } finally {
                            // The cursor is closed in an inner finally and the database in the
                            // outer one, whatever happened while reading.
                            cursor.close();
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    db.close();
                }
            }
            return list;
        }
    }

    /**
     * Maps qhead and qitems rows into PItemData.
     */
    public static class PItem {
        /**
         * 
         * @param context
         * @param strText 单据号码
         * @param strTR 交易类型, 取首字比对 QKIND
         * @param isHead 是否为 qhead
         * @return PItemData
         * @Description: 取单据资料
         */
        public static PItemData getData(Context context, String strText, String strTR, boolean isHead) {
            // Returns null when the database is null, no row matches, or an exception occurs
            // before the object is created. The database is closed in finally.
            PItemData data = null;
            SQLiteDatabase db = Utilis.getDB(context);
            if (db != null) {
                Cursor cursor = null;
                try {
                    if (isHead) {
                        // The head lookup matches FORMNO exactly and QKIND by the first character
                        // of strTR, so strTR 31 gives the pattern 3% and matches QKIND 30 or 31.
                        // An empty strTR makes substring throw inside the try, and the method
                        // returns null.
                        cursor = db.rawQuery(
                                "Select * from qhead where FORMNO=? and QKIND LIKE ?",
                                new String[] { strText, strTR.substring(0, 1) + "%" });
                        // Fields are taken from the first matching row.
                        if (cursor != null && cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            data = new PItemData();
                            for (int i = 0; i < cursor.getCount(); i++) {
                                data.mTR = cursor.getString(cursor.getColumnIndex("TR"));
                                data.nID = cursor.getInt(cursor.getColumnIndex("ID"));
                                data.mFno = cursor.getString(cursor.getColumnIndex("FORMNO"));
                                data.mFormdate = cursor.getString(cursor.getColumnIndex("FORMDATE"));
                                data.mTime = cursor.getString(cursor.getColumnIndex("CREATEDATETIME"));
                                data.mIsconfirm = cursor.getString(cursor.getColumnIndex("ISCONFIRM"));
                                data.mIscheck = cursor.getString(cursor.getColumnIndex("ISCHECK"));
                                data.mEmpid = cursor.getString(cursor.getColumnIndex("EMPID"));
                                data.mEmpname = cursor.getString(cursor.getColumnIndex("EMPNAME"));
                                data.mUser = cursor.getString(cursor.getColumnIndex("USER"));
                                data.mUsername = cursor.getString(cursor.getColumnIndex("USERNAME"));
                                data.nTrade = cursor.getInt(cursor.getColumnIndex("TRADETYPE"));
                                data.mDeptno = cursor.getString(cursor.getColumnIndex("DEPTNO"));
                                data.mOrddate = cursor.getString(cursor.getColumnIndex("ORDDATE"));
                                data.mFinedate = cursor.getString(cursor.getColumnIndex("FINEDATE"));
                                data.mIslist = cursor.getString(cursor.getColumnIndex("ISLIST"));
                                data.mHandno = cursor.getString(cursor.getColumnIndex("HANDNO"));
                                data.mBankno = cursor.getString(cursor.getColumnIndex("BANKNO"));
                                data.mBankname = cursor.getString(cursor.getColumnIndex("BANKNAME"));
                                data.dOrdcash = cursor.getDouble(cursor.getColumnIndex("ORDCASH"));
                                data.dOrdcard = cursor.getDouble(cursor.getColumnIndex("ORDCARD"));
                                data.dCash = cursor.getDouble(cursor.getColumnIndex("CASH"));
                                data.dCard = cursor.getDouble(cursor.getColumnIndex("CARD"));
                                data.dAtot = cursor.getDouble(cursor.getColumnIndex("ATOT"));
                                data.dAsum = cursor.getDouble(cursor.getColumnIndex("ASUM"));
                                data.dBsum = cursor.getDouble(cursor.getColumnIndex("BSUM"));
                                data.dCosts = cursor.getDouble(cursor.getColumnIndex("COSTS"));
                                data.dTuresum = cursor.getDouble(cursor.getColumnIndex("TURESUM"));
                                data.dDismoney = cursor.getDouble(cursor.getColumnIndex("DISMONEY"));
                                data.dAtm = cursor.getDouble(cursor.getColumnIndex("ATM"));
                                data.mAtmdate = cursor.getString(cursor.getColumnIndex("ATMDATE"));
                                data.dTrcash = cursor.getDouble(cursor.getColumnIndex("TRCASH"));
                                data.mhPs = cursor.getString(cursor.getColumnIndex("PS"));
                                data.mhPs1 = cursor.getString(cursor.getColumnIndex("PS1"));
                                data.mhPs2 = cursor.getString(cursor.getColumnIndex("PS2"));
                            }
                        }
                    } else {
                        // The item lookup matches FORMNO only and takes the first row; strTR does
                        // not affect this path.
                        cursor = db.rawQuery("Select * from qitems where FORMNO=?", new String[] { strText });
                        if (cursor != null && cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            data = new PItemData();
                            // A missing column makes getColumnIndex return -1 and the getter
                            // throw; the catch then returns the object filled up to that column.
                            data.mTR = cursor.getString(cursor.getColumnIndex("TR"));
                            data.nID = cursor.getInt(cursor.getColumnIndex("ID"));
                            data.mFno = cursor.getString(cursor.getColumnIndex("FORMNO"));
                            data.mFormdate = cursor.getString(cursor.getColumnIndex("FORMDATE"));
                            data.mTime = cursor.getString(cursor.getColumnIndex("CREATEDATETIME"));
                            data.mIsconfirm = cursor.getString(cursor.getColumnIndex("ISCONFIRM"));
                            data.mIscheck = cursor.getString(cursor.getColumnIndex("ISCHECK"));
                            data.mEmpid = cursor.getString(cursor.getColumnIndex("EMPID"));
                            data.mEmpname = cursor.getString(cursor.getColumnIndex("EMPNAME"));
                            data.mUser = cursor.getString(cursor.getColumnIndex("USER"));
                            data.mUsername = cursor.getString(cursor.getColumnIndex("USERNAME"));
                            data.nTrade = cursor.getInt(cursor.getColumnIndex("TRADETYPE"));
                            data.mDeptno = cursor.getString(cursor.getColumnIndex("DEPTNO"));
                            data.mOrddate = cursor.getString(cursor.getColumnIndex("ORDDATE"));
                            data.mFinedate = cursor.getString(cursor.getColumnIndex("FINEDATE"));
                            data.mSupply = cursor.getString(cursor.getColumnIndex("SUPPLY"));
                            data.mSourceNo = cursor.getString(cursor.getColumnIndex("SOURCENO"));
                            data.mGoodsNo = cursor.getString(cursor.getColumnIndex("GOODSNO"));
                            data.mGoodsNos = cursor.getString(cursor.getColumnIndex("GOODSNOS"));
                            data.mGoodsType = cursor.getString(cursor.getColumnIndex("GOODSTYPE"));
                            data.mGoodsName = cursor.getString(cursor.getColumnIndex("GOODSNAME"));
                            data.dUnit = cursor.getDouble(cursor.getColumnIndex("UNIT"));
                            data.dUnit10 = cursor.getDouble(cursor.getColumnIndex("UNIT10"));
                            data.dUnit20 = cursor.getDouble(cursor.getColumnIndex("UNIT20"));
                            data.dUnit30 = cursor.getDouble(cursor.getColumnIndex("UNIT30"));
                            data.dUnit40 = cursor.getDouble(cursor.getColumnIndex("UNIT40"));
                            data.dUnitprice = cursor.getDouble(cursor.getColumnIndex("UNITPRICE"));
                            data.dAcost = cursor.getDouble(cursor.getColumnIndex("ACOST"));
                            data.dDiscount = cursor.getDouble(cursor.getColumnIndex("DISCOUNT"));
                            data.dRateprice = cursor.getDouble(cursor.getColumnIndex("RATEPRICE"));
                            data.dRealsum = cursor.getDouble(cursor.getColumnIndex("REALSUM"));
                            data.dsubprice = cursor.getDouble(cursor.getColumnIndex("SUBPRICE"));
                            data.dP0 = cursor.getDouble(cursor.getColumnIndex("P0"));
                            data.dP1 = cursor.getDouble(cursor.getColumnIndex("P1"));
                            data.dP2 = cursor.getDouble(cursor.getColumnIndex("P2"));
                            data.dP3 = cursor.getDouble(cursor.getColumnIndex("P3"));
                            data.dP4 = cursor.getDouble(cursor.getColumnIndex("P4"));
                            data.dP5 = cursor.getDouble(cursor.getColumnIndex("P5"));
                            data.mColors = cursor.getString(cursor.getColumnIndex("COLORS"));
                            data.mSizes = cursor.getString(cursor.getColumnIndex("SIZES"));
                            data.dRate = cursor.getDouble(cursor.getColumnIndex("RATE"));
                            data.mPic = cursor.getString(cursor.getColumnIndex("PIC"));
                            data.nSeason = cursor.getInt(cursor.getColumnIndex("SEASON"));
                            data.mUnit1 = cursor.getString(cursor.getColumnIndex("UNIT1"));
                            data.mUnit2 = cursor.getString(cursor.getColumnIndex("UNIT2"));
                            data.mBatch = cursor.getString(cursor.getColumnIndex("BATCH"));
                            data.mCountry = cursor.getString(cursor.getColumnIndex("COUNTRY"));
                            data.mYear = cursor.getString(cursor.getColumnIndex("YEAR"));
                            data.mPS = cursor.getString(cursor.getColumnIndex("PS"));
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    db.close();
                }
            }
            return data;
        }

        /**
         * Reads the row the caller has already positioned the cursor on, and neither moves nor
         * closes the cursor. Unlike getData it reads the COLOR and SIZE columns instead of COLORS
         * and SIZES, and it reads no head columns such as FORMNO or ISCONFIRM. If a column is
         * missing, the fields after it keep their defaults and the partly filled object is
         * returned.
         */
        public static PItemData parseData(Cursor cursor) {
            PItemData data = new PItemData();
            try {
                data.mUser = cursor.getString(cursor.getColumnIndex("USER"));
                data.mSupply = cursor.getString(cursor.getColumnIndex("SUPPLY"));
                data.mSourceNo = cursor.getString(cursor.getColumnIndex("SOURCENO"));
                data.mGoodsNo = cursor.getString(cursor.getColumnIndex("GOODSNO"));
                data.mGoodsNos = cursor.getString(cursor.getColumnIndex("GOODSNOS"));
                data.mGoodsType = cursor.getString(cursor.getColumnIndex("GOODSTYPE"));
                data.mGoodsName = cursor.getString(cursor.getColumnIndex("GOODSNAME"));

                data.mTime = cursor.getString(cursor.getColumnIndex("CREATEDATETIME"));
                data.nTrade = cursor.getInt(cursor.getColumnIndex("TRADETYPE"));
                data.dUnit = cursor.getDouble(cursor.getColumnIndex("UNIT"));
                data.dUnit10 = cursor.getDouble(cursor.getColumnIndex("UNIT10"));
                data.dUnit20 = cursor.getDouble(cursor.getColumnIndex("UNIT20"));
                data.dUnit30 = cursor.getDouble(cursor.getColumnIndex("UNIT30"));
                data.dUnit40 = cursor.getDouble(cursor.getColumnIndex("UNIT40"));
                data.dUnitprice = cursor.getDouble(cursor.getColumnIndex("UNITPRICE"));
                data.dAcost = cursor.getDouble(cursor.getColumnIndex("ACOST"));
                data.dDiscount = cursor.getDouble(cursor.getColumnIndex("DISCOUNT"));
                data.dRateprice = cursor.getDouble(cursor.getColumnIndex("RATEPRICE"));
                data.dRealsum = cursor.getDouble(cursor.getColumnIndex("REALSUM"));
                data.dsubprice = cursor.getDouble(cursor.getColumnIndex("SUBPRICE"));
                data.dP0 = cursor.getDouble(cursor.getColumnIndex("P0"));
                data.dP1 = cursor.getDouble(cursor.getColumnIndex("P1"));
                data.dP2 = cursor.getDouble(cursor.getColumnIndex("P2"));
                data.dP3 = cursor.getDouble(cursor.getColumnIndex("P3"));
                data.dP4 = cursor.getDouble(cursor.getColumnIndex("P4"));
                data.dP5 = cursor.getDouble(cursor.getColumnIndex("P5"));
                data.mOrddate = cursor.getString(cursor.getColumnIndex("ORDDATE"));
                data.mFinedate = cursor.getString(cursor.getColumnIndex("FINEDATE"));
                data.mColor = cursor.getString(cursor.getColumnIndex("COLOR"));
                data.mSize = cursor.getString(cursor.getColumnIndex("SIZE"));
                data.dRate = cursor.getDouble(cursor.getColumnIndex("RATE"));
                data.mPic = cursor.getString(cursor.getColumnIndex("PIC"));
                data.nSeason = cursor.getInt(cursor.getColumnIndex("SEASON"));
                data.mUnit1 = cursor.getString(cursor.getColumnIndex("UNIT1"));
                data.mUnit2 = cursor.getString(cursor.getColumnIndex("UNIT2"));
                data.mBatch = cursor.getString(cursor.getColumnIndex("BATCH"));
                data.mCountry = cursor.getString(cursor.getColumnIndex("COUNTRY"));
                data.mYear = cursor.getString(cursor.getColumnIndex("YEAR"));
                data.mPS = cursor.getString(cursor.getColumnIndex("PS"));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return data;
        }
    }

    /**
     * Maps qdetail rows into ItemData.
     */
    public static class CItem {
        /**
         * Loads the qdetail row whose MID equals mid; isFull also fills the colour, colour number,
         * count list and size fields. Returns null when nothing matches or when Utilis.getDB
         * returns null, and closes the database in finally.
         */
        public static ItemData getData(Context context, int mid, boolean isFull) {
            ItemData data = null;
            SQLiteDatabase db = Utilis.getDB(context);
            if (db != null) {
                Cursor cursor = null;
                try {
                    // The inner join drops any qdetail row whose COUNTRY has no qc_country _ID, so
                    // such an item reads as not found. mid is an int, so the text joined into the
                    // SQL is a plain number.
                    cursor = db.rawQuery(
                            "Select B.Name,A.* from qdetail A inner join qc_country B on A.COUNTRY=B._ID where A.MID="
                                    + mid,
                            null);
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        data = new ItemData();
                        for (int i = 0; i < cursor.getCount(); i++) {
                            data = new ItemData();
                            data.nTR = cursor.getInt(cursor.getColumnIndex("TR"));
                            data.nMid = cursor.getInt(cursor.getColumnIndex("MID"));
                            data.supply = cursor.getString(cursor.getColumnIndex("SUPPLY"));
                            data.nCountry = cursor.getInt(cursor.getColumnIndex("COUNTRY"));
                            // country comes from the NAME column of qc_country through the join,
                            // while nCountry keeps the numeric code.
                            data.country = cursor.getString(cursor.getColumnIndex("NAME"));
                            data.sourceNo = cursor.getString(cursor.getColumnIndex("SOURCENO"));
                            data.GoodsNo = cursor.getString(cursor.getColumnIndex("GOODSNO"));
                            data.nGoodsType = cursor.getInt(cursor.getColumnIndex("GOODSTYPE"));
                            data.goodsname = cursor.getString(cursor.getColumnIndex("GOODSNAME"));
                            data.nUnit1 = cursor.getString(cursor.getColumnIndex("UNIT1"));
                            data.nUnit2 = cursor.getString(cursor.getColumnIndex("UNIT2"));
                            data.nUnit = cursor.getInt(cursor.getColumnIndex("UNIT"));
                            data.batch = cursor.getString(cursor.getColumnIndex("BATCH"));
                            data.dBill = cursor.getDouble(cursor.getColumnIndex("BILL"));
                            data.dBillRate = cursor.getDouble(cursor.getColumnIndex("BILLRATE"));
                            data.dAddCost = cursor.getDouble(cursor.getColumnIndex("ADDCOST"));
                            data.dP0 = cursor.getDouble(cursor.getColumnIndex("P0"));
                            data.dP1 = cursor.getDouble(cursor.getColumnIndex("P1"));
                            data.dP2 = cursor.getDouble(cursor.getColumnIndex("P2"));
                            data.dP3 = cursor.getDouble(cursor.getColumnIndex("P3"));
                            data.dP4 = cursor.getDouble(cursor.getColumnIndex("P4"));
                            data.dP5 = cursor.getDouble(cursor.getColumnIndex("P5"));
                            data.nSeason = cursor.getInt(cursor.getColumnIndex("SEASON"));
                            data.mPS = cursor.getString(cursor.getColumnIndex("PS"));
                            data.time = cursor.getString(cursor.getColumnIndex("CREATEDATETIME"));
                            data.nState = cursor.getInt(cursor.getColumnIndex("STATE"));
                            data.pic1 = cursor.getString(cursor.getColumnIndex("PIC"));
                            data.pic2 = cursor.getString(cursor.getColumnIndex("PICTURE"));
                            data.nQualityID = cursor.getInt(cursor.getColumnIndex("QUALITY_ID"));
                            data.nWashID = cursor.getInt(cursor.getColumnIndex("WASH_ID"));
                            data.nTotalCount = cursor.getInt(cursor.getColumnIndex("IMPO"));
                            data.nAccountId = cursor.getInt(cursor.getColumnIndex("ACCOUNT"));
                            // The colour and size lists are read only on request, so a partial
                            // read leaves them null.
                            if (isFull) {
                                data.mColors = cursor.getString(cursor.getColumnIndex("COLOR"));
                                data.mColorsNo = cursor.getString(cursor.getColumnIndex("COLORNO"));
                                data.mCountList = cursor.getString(cursor.getColumnIndex("INLIST"));
                                data.mSizes = cursor.getString(cursor.getColumnIndex("SIZE"));
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    db.close();
                }
            }
            return data;
        }

        /**
         * Reads the current row of a cursor owned by the caller, without moving or closing it.
         * With isFull, COLOR, COLORNO, INLIST and SIZE are read as well, so the cursor must
         * contain those columns. Errors are printed and the partly filled object is returned.
         */
        public static ItemData parseData(Cursor cursor, boolean isFull) {
            ItemData data = new ItemData();
            try {
                data.nTR = cursor.getInt(cursor.getColumnIndex("TR"));
                data.nMid = cursor.getInt(cursor.getColumnIndex("MID"));
                data.supply = cursor.getString(cursor.getColumnIndex("SUPPLY"));
                data.nCountry = cursor.getInt(cursor.getColumnIndex("COUNTRY"));
                data.country = cursor.getString(cursor.getColumnIndex("PS"));
                data.sourceNo = cursor.getString(cursor.getColumnIndex("SOURCENO"));
                data.GoodsNo = cursor.getString(cursor.getColumnIndex("GOODSNO"));
                data.nGoodsType = cursor.getInt(cursor.getColumnIndex("GOODSTYPE"));
                data.goodsname = cursor.getString(cursor.getColumnIndex("GOODSNAME"));
                data.nUnit1 = cursor.getString(cursor.getColumnIndex("UNIT1"));
                data.nUnit2 = cursor.getString(cursor.getColumnIndex("UNIT2"));
                data.nUnit = cursor.getInt(cursor.getColumnIndex("UNIT"));
                data.batch = cursor.getString(cursor.getColumnIndex("BATCH"));
                data.dBill = cursor.getDouble(cursor.getColumnIndex("BILL"));
                data.dBillRate = cursor.getDouble(cursor.getColumnIndex("BILLRATE"));
                data.dAddCost = cursor.getDouble(cursor.getColumnIndex("ADDCOST"));
                data.dP0 = cursor.getDouble(cursor.getColumnIndex("P0"));
                data.dP1 = cursor.getDouble(cursor.getColumnIndex("P1"));
                data.dP2 = cursor.getDouble(cursor.getColumnIndex("P2"));
                data.dP3 = cursor.getDouble(cursor.getColumnIndex("P3"));
                data.dP4 = cursor.getDouble(cursor.getColumnIndex("P4"));
                data.dP5 = cursor.getDouble(cursor.getColumnIndex("P5"));
                data.nSeason = cursor.getInt(cursor.getColumnIndex("SEASON"));
                data.mPS = cursor.getString(cursor.getColumnIndex("PS"));
                data.time = cursor.getString(cursor.getColumnIndex("CREATEDATETIME"));
                data.nState = cursor.getInt(cursor.getColumnIndex("STATE"));
                data.pic1 = cursor.getString(cursor.getColumnIndex("PIC"));
                data.pic2 = cursor.getString(cursor.getColumnIndex("PICTURE"));
                data.nQualityID = cursor.getInt(cursor.getColumnIndex("QUALITY_ID"));
                data.nWashID = cursor.getInt(cursor.getColumnIndex("WASH_ID"));
                data.nTotalCount = cursor.getInt(cursor.getColumnIndex("IMPO"));
                data.nAccountId = cursor.getInt(cursor.getColumnIndex("ACCOUNT"));
                if (isFull) {
                    data.mColors = cursor.getString(cursor.getColumnIndex("COLOR"));
                    data.mColorsNo = cursor.getString(cursor.getColumnIndex("COLORNO"));
                    data.mCountList = cursor.getString(cursor.getColumnIndex("INLIST"));
                    data.mSizes = cursor.getString(cursor.getColumnIndex("SIZE"));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return data;
        }

        /**
         * Same mapping as parseData called with isFull true: the four colour and size fields are
         * always read. If one of them is missing, it and the fields after it stay unset.
         */
        public static ItemData parseDetailData(Cursor cursor) {
            ItemData data = new ItemData();
            try {
                data.nTR = cursor.getInt(cursor.getColumnIndex("TR"));
                data.nMid = cursor.getInt(cursor.getColumnIndex("MID"));
                data.supply = cursor.getString(cursor.getColumnIndex("SUPPLY"));
                data.nCountry = cursor.getInt(cursor.getColumnIndex("COUNTRY"));
                data.country = cursor.getString(cursor.getColumnIndex("PS"));
                data.sourceNo = cursor.getString(cursor.getColumnIndex("SOURCENO"));
                data.GoodsNo = cursor.getString(cursor.getColumnIndex("GOODSNO"));
                data.nGoodsType = cursor.getInt(cursor.getColumnIndex("GOODSTYPE"));
                data.goodsname = cursor.getString(cursor.getColumnIndex("GOODSNAME"));
                data.nUnit1 = cursor.getString(cursor.getColumnIndex("UNIT1"));
                data.nUnit2 = cursor.getString(cursor.getColumnIndex("UNIT2"));
                data.nUnit = cursor.getInt(cursor.getColumnIndex("UNIT"));
                data.batch = cursor.getString(cursor.getColumnIndex("BATCH"));
                data.dBill = cursor.getDouble(cursor.getColumnIndex("BILL"));
                data.dBillRate = cursor.getDouble(cursor.getColumnIndex("BILLRATE"));
                data.dAddCost = cursor.getDouble(cursor.getColumnIndex("ADDCOST"));
                data.dP0 = cursor.getDouble(cursor.getColumnIndex("P0"));
                data.dP1 = cursor.getDouble(cursor.getColumnIndex("P1"));
                data.dP2 = cursor.getDouble(cursor.getColumnIndex("P2"));
                data.dP3 = cursor.getDouble(cursor.getColumnIndex("P3"));
                data.dP4 = cursor.getDouble(cursor.getColumnIndex("P4"));
                data.dP5 = cursor.getDouble(cursor.getColumnIndex("P5"));
                data.nSeason = cursor.getInt(cursor.getColumnIndex("SEASON"));
                data.mPS = cursor.getString(cursor.getColumnIndex("PS"));
                data.time = cursor.getString(cursor.getColumnIndex("CREATEDATETIME"));
                data.nState = cursor.getInt(cursor.getColumnIndex("STATE"));
                data.pic1 = cursor.getString(cursor.getColumnIndex("PIC"));
                data.pic2 = cursor.getString(cursor.getColumnIndex("PICTURE"));
                data.nQualityID = cursor.getInt(cursor.getColumnIndex("QUALITY_ID"));
                data.nWashID = cursor.getInt(cursor.getColumnIndex("WASH_ID"));
                data.nTotalCount = cursor.getInt(cursor.getColumnIndex("IMPO"));
                data.nAccountId = cursor.getInt(cursor.getColumnIndex("ACCOUNT"));
                data.mColors = cursor.getString(cursor.getColumnIndex("COLOR"));
                data.mColorsNo = cursor.getString(cursor.getColumnIndex("COLORNO"));
                data.mCountList = cursor.getString(cursor.getColumnIndex("INLIST"));
                data.mSizes = cursor.getString(cursor.getColumnIndex("SIZE"));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return data;
        }
    }

    /**
     * Reads the default settings row.
     */
    public static class Default {
        /**
         * Returns the first qc_default row joined with its qc_country entry, or null when the
         * database is null, the join yields no row, or the read fails before the object exists.
         * NAME comes from the country side of the join.
         */
        public static DefaultData getDefaultData(Context cnt) {
            DefaultData data = null;
            SQLiteDatabase db = Utilis.getDB(cnt);
            if (db != null) {
                Cursor cursor = db.rawQuery(
                        "Select B.Name,B.PIC,A.* from qc_default A inner join qc_country B on A.COUNTRY=B._ID", null);
                if (cursor != null) {
                    try {
                        if (cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            data = new DefaultData();
                            data.nCountry = cursor.getInt(cursor.getColumnIndex("COUNTRY"));
                            data.country = cursor.getString(cursor.getColumnIndex("NAME"));
                            data.strCountryPic = cursor.getString(cursor.getColumnIndex("PIC"));
                            data.dBillRate = cursor.getDouble(cursor.getColumnIndex("BILLRATE"));
                            data.batch = cursor.getString(cursor.getColumnIndex("BATCH"));
                            data.factno = cursor.getString(cursor.getColumnIndex("FACTNO"));
                            data.nItemState = cursor.getInt(cursor.getColumnIndex("STATE"));
                            // SOURCENO is read as an int here, while the other readers in this
                            // file read a SOURCENO column as a string.
                            data.nSourceNumber = cursor.getInt(cursor.getColumnIndex("SOURCENO"));
                            data.nItemProduct = cursor.getInt(cursor.getColumnIndex("PRODUCT"));
                            data.nItemFirst = cursor.getInt(cursor.getColumnIndex("ITEMFIRST"));
                            data.nSeason = cursor.getInt(cursor.getColumnIndex("SEASON"));
                            data.nYear = cursor.getInt(cursor.getColumnIndex("YEAR"));
                            data.employ = cursor.getString(cursor.getColumnIndex("EMPLOY"));

                            data.nAccountId = cursor.getInt(cursor.getColumnIndex("ACCOUNT"));
                            data.nHid = cursor.getString(cursor.getColumnIndex("HID"));
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    } finally {
                        // The cursor is closed in finally; the database is closed after that,
                        // outside the try.
                        cursor.close();
                    }
                }
                db.close();
            }
            return data;
        }
    }

    /**
     * Checks and creates qfact rows for kind 10 and qcust rows for other kinds.
     */
    public static class CFact {
        /**
         * Reports whether a row exists for supply: kind 10 looks in qfact by FACTNO, any other
         * kind in qcust by CUSTNO. For kind 10 it also saves a non-empty mobil that differs from
         * the stored MOBIL, ignoring case, and sets STATE to 1.
         */
        public static boolean isQFactExist(Context cnt, String supply, String mobil, int iKind) {
            SQLiteDatabase db = Utilis.getDB(cnt);
            boolean bExist = false;
            String fMobil = "";
            if (db != null) {
                try {
                    StringBuffer buf = new StringBuffer();
                    if (iKind == 10) {
                        buf.append("Select FACTNO,MOBIL from qfact where FACTNO=?");
                    } else {
                        buf.append("Select CUSTNO,CUSTNAME from qcust where CUSTNO=?");
                    }
                    Cursor cursor = db.rawQuery(buf.toString(), new String[] { supply });
                    if (cursor != null) {
                        if (cursor.getCount() > 0) {
                            bExist = true;
                            cursor.moveToFirst();
                            // Column 1 is MOBIL for qfact and CUSTNAME for qcust; only the kind 10
                            // value is compared below.
                            fMobil = cursor.getString(1);
                        }
                    }
                    cursor.close();
                    // Example: a stored MOBIL of 0911 and a mobil of 0922 trigger the update,
                    // while an empty mobil never does. When no row exists, fMobil stays empty, so
                    // a non-empty mobil still runs an update that matches no row.
                    if ((iKind == 10) && (!mobil.equalsIgnoreCase(fMobil))
                            && (mobil.length() > 0)) {// 行動電話不一致自動更新

                        // mobil and supply are bound as arguments rather than written into the SQL
                        // text.
                        db.execSQL("update qfact set MOBIL=?,STATE='1' where FACTNO=?", new Object[] { mobil, supply });

                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    // The database is closed in finally, even when the query or the update throws.
                    db.close();
                }
            }
            return bExist;
        }

        /**
         * Inserts a new record for factno and reports success when the new row id is above 0. Kind
         * 10 builds a qfact row, kind 31 copies an existing qcust record, and any other kind
         * builds a qcust row from defaults. It shows Toast messages, so it has to run on a thread
         * with a Looper, normally the main thread.
         */
        public static boolean createNewFact(Context cnt, String factno, String mPS, int nCountry, int iKind) {
            SQLiteDatabase db = Utilis.getDB(cnt);
            long result = 0;
            if (db != null) {
                try {
                    ContentValues value = new ContentValues();
                    if (iKind == 10) {
                        // TR is the first digit of iKind followed by 0, so 10 gives 10, 20 gives
                        // 20 and 31 gives 30.
                        value.put("TR", (iKind + "").substring(0, 1) + "0"); // 交易狀態
                        value.put("FACTNO", factno);
                        value.put("FACTNAME", factno);
                        value.put("COUNTRY", nCountry);
                        // Takes characters 2 to 13 of DateUtil.getSystemTime(). That string needs
                        // at least 14 characters, or substring throws and nothing is inserted.
                        value.put("CREATEDATETIME", DateUtil.getSystemTime().substring(2, 14));
                        value.put("TRADETYPE", Utilis.getIni(cnt, "INIH", "USERTRADE", 1));
                        value.put("STATE", "1"); // 啟用狀態
                        value.put("DISCOUNT", 100);
                        value.put("GPSLA", 100);
                        value.put("GPSLO", 100);
                        // Department and bank values come from settings read through
                        // Utilis.getIni; BANKNAME joins SYS DEPT entries 1 and 2.
                        value.put("DEPTNO", Utilis.getIni(cnt, "SYS", "DEPT", 6));
                        value.put("BANKNO", Utilis.getIni(cnt, "INIH", "BANK", 1));
                        value.put("BANKNAME",
                                Utilis.getIni(cnt, "SYS", "DEPT", 1)
                                        + Utilis.getIni(cnt, "SYS", "DEPT", 2));
                        value.put("PIC", Environment.getExternalStorageDirectory().getAbsolutePath()
                                + "/zenlelio/para/04.jpg"); // 預設圖片
                        value.put("PS", "");
                        value.put("BIRTHDAY", "");
                        value.put("ADDRESS", "");
                        value.put("EMPID", "1");
                        // For kind 10 the mPS argument is stored as MOBIL; in the generic qcust
                        // branch the same argument goes into DEPTNO.
                        value.put("MOBIL", mPS);
                        value.put("EMAIL", "");
                        value.put("MSN", "");
                        value.put("GMAIL", "");
                        // 新增資料
                        result = db.insert("qfact", null, value);
                    } else {
                        if (iKind == 31) {
                            // Kind 31 inserts only when no qcust row already has CUSTNO factno.
                            Cursor cus = db.rawQuery("select * from qcust where CUSTNO=?", new String[] { factno });
                            Toast.makeText(cnt, "該門市銷貨代號==" + factno, Toast.LENGTH_SHORT).show();
                            if (cus.getCount() <= 0) {
                                // The template is the TR 20 row whose CUSTNO is factno without its
                                // first character, so factno D12 looks up 12. An empty factno
                                // makes substring(1) throw, and the catch returns false.
                                Cursor cursorC =
                                        db.rawQuery(
                                                "select * from qcust where CUSTNO=? and TR='20'",
                                                new String[] { factno.substring(1) });
                                Toast.makeText(cnt,
                                        "該門市是否找到_筆_" + factno.substring(1) + "___" + cursorC.getCount(),
                                        Toast.LENGTH_SHORT).show();
                                // With no template row nothing is inserted, result stays 0, and
                                // the failure toast is shown.
                                if (cursorC.getCount() > 0) {
                                    // 複製 TR=20 的會員資料為 TR=30
                                    cursorC.moveToFirst();
                                    int csCount = cursorC.getColumnCount();
                                    ContentValues valueC = new ContentValues();
                                    // Copies every column except index 0 as text, so the new row
                                    // does not take the template's first column value.
                                    for (int ij = 1; ij < csCount; ij++) {
                                        valueC.put(cursorC.getColumnName(ij), cursorC.getString(ij));
                                    }
                                    // TR, CUSTNO and STATE are rewritten through column positions
                                    // 1, 2 and 19, so qcust must have those columns at those
                                    // positions. For factno D12 the copy gets TR 30, CUSTNO D12,
                                    // DEPTNO 12 and STATE 1.
                                    valueC.remove("TR");
                                    valueC.put(cursorC.getColumnName(1), "30");
                                    valueC.remove("CUSTNO");
                                    valueC.put(cursorC.getColumnName(2), factno);
                                    valueC.remove("DEPTNO");
                                    valueC.put("DEPTNO", factno.substring(1).trim());
                                    valueC.remove("STATE");
                                    valueC.put(cursorC.getColumnName(19), "1");
                                    // 新增資料
                                    result = db.insert("qcust", null, valueC);
                                    cursorC.close();
                                }
                            }
                            cus.close();
                        } else {
                            // Same TR rule as the qfact branch: kind 20 gives 20 and kind 40 gives
                            // 40.
                            value.put("TR", (iKind + "").substring(0, 1) + "0"); // 交易狀態
                            value.put("CUSTNO", factno);
                            value.put("CUSTNAME", factno);
                            value.put("COUNTRY", nCountry);
                            value.put("CREATEDATE", DateUtil.getCurrentDate());
                            value.put("CREATETIME", DateUtil.getSystemTime().substring(2, 14));
                            // Setting indexes come from iKind / 10, so kind 20 reads TRADETYPE and
                            // BANKNO at index 2 and kind 30 at index 3.
                            value.put("TRADETYPE", Utilis.getIni(cnt, "INIH", "USERTRADE", iKind / 10));
                            value.put("STATE", "1"); // 啟用狀態
                            value.put("DISCOUNT", 100);
                            value.put("GPSLA", 1);
                            value.put("GPSLO", 1);
                            value.put("DEPTNO", mPS);
                            value.put("BANKNO", Utilis.getIni(cnt, "INIH", "BANK", iKind / 10));
                            value.put("BANKNAME",
                                    Utilis.getIni(cnt, "SYS", "DEPT", 1)
                                            + Utilis.getIni(cnt, "SYS", "DEPT", 2));

                            value.put("PIC", Environment.getExternalStorageDirectory().getAbsolutePath()
                                    + "/zenlelio/para/04.jpg"); // 預設圖片
                            value.put("PS", "");
                            value.put("BIRTHDAY", "");
                            value.put("ADDRESS", "");
                            value.put("EMPID", "A11");
                            value.put("MOBIL", "");
                            value.put("EMAIL", "");
                            value.put("MSN", "");
                            value.put("GMAIL", "");

                            value.put("C1", 1);
                            value.put("C2", 0);
                            value.put("C3", 0);
                            value.put("M1", 1);
                            value.put("M2", 0);
                            value.put("M3", 0);
                            value.put("S1", 1);
                            value.put("S2", 0);
                            value.put("S3", 0);

                            // 新增資料
                            result = db.insert("qcust", null, value);
                        }
                    }

                    // db.insert returns -1 on failure, and result stays 0 when no insert was
                    // tried, so both cases report failure.
                    if (result > 0) {

                        if (iKind == 10) {
                            Toast.makeText(cnt, "新增廠商資料成功", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(cnt, "新增會員資料成功", Toast.LENGTH_SHORT).show();
                            // Only a successful qcust insert calls DBCloud.aa1_aa0_qcust; a new
                            // qfact row does not.
                            DBCloud.aa1_aa0_qcust(cnt);
                        }
                    } else {
                        Toast.makeText(cnt, "新增廠商或客戶資料失敗", Toast.LENGTH_SHORT).show();

                    }
                } catch (Exception ex) {
                    ex.printStackTrace();

                } finally {
                    // The database is closed in finally. If something throws after a successful
                    // insert, result is already above 0 and the method still returns true.
                    db.close();
                }
            }
            return result > 0;
        }
    }


}
