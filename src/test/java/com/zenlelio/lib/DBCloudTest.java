/*
 * Tests DBCloud's string cleaners and how sendPostRunnableQC applies server replies to a year
 * database built in setUp. setUp recreates ini.sdb with SYS/YEAR T4 pointing at year.sdb, so the
 * database the handler opens is the file these tests fill and query. Replies are injected by
 * posting a message to mHandlerQC and idling the main looper, so no request goes out.
 * execInsertValues is private and is reached through reflection.
 */
package com.zenlelio.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBCloudTest {
    private Context context;
    /**
     * The year database file that setUp recreates, answer's handler writes to, and query reads
     * back.
     */
    private File yearDb;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        File ext = Environment.getExternalStorageDirectory();
        File para = new File(ext, "zenlelio/para");
        File data = new File(ext, "zenlelio/data");
        para.mkdirs();
        data.mkdirs();
        // ini.sdb: Utilis.getDB opens <ext> + SYS/YEAR T4
        new File(para, "ini.sdb").delete();
        SQLiteDatabase ini = SQLiteDatabase.openOrCreateDatabase(new File(para, "ini.sdb"), null);
        ini.execSQL("CREATE TABLE IF NOT EXISTS system(_ID INTEGER PRIMARY KEY,OBJ TEXT,KEY TEXT,POINT TEXT,"
                + "T1 TEXT,T2 TEXT,T3 TEXT,T4 TEXT,T5 TEXT,T6 TEXT,T7 TEXT,T8 TEXT,T9 TEXT,PS TEXT)");
        // The T4 path is taken relative to external storage, so it resolves to the year.sdb file
        // created below.
        ini.execSQL("INSERT INTO system(OBJ,KEY,T1,T2,T4) VALUES('SYS','YEAR','2024','01','/zenlelio/data/year.sdb')");
        ini.execSQL("INSERT INTO system(OBJ,KEY,T1,T2) VALUES('SYS','DEPT','D1','01')");
        ini.close();
        yearDb = new File(data, "year.sdb");
        // Deleting the files first gives every test fresh tables with no rows left from an earlier
        // test.
        yearDb.delete();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(yearDb, null);
        // qhead holds only the four columns the work 9 test writes and checks.
        db.execSQL("CREATE TABLE qhead(TR varchar(2),FORMNO varchar(10),ISCONFIRM varchar(1),ISCHECK varchar(1))");
        db.execSQL("CREATE TABLE qc_type(_ID INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "ID varchar(2),GOODTYPE varchar(20),COUNTRY varchar(20),SEASON varchar(6),ADDCOST double,PIC TEXT)");
        db.close();
    }

    // 雲端匯出前的字串清理: chkStrB 也拿掉欄位分隔字元 ; 與 , 並把 null 變成 ""
    @Test
    public void chkStr_removesQuotesBreaksAndBlanks_chkStrB_alsoSeparators() {
        String raw = "a'b \"c\"\\d\r\ne;f,g\nh";
        // chkStr drops single and double quotes, backslashes, CR, LF and spaces but keeps ; and ,
        // so the sample shrinks to abcde;f,gh.
        assertEquals("abcde;f,gh", DBCloud.chkStr(raw));
        assertEquals("abcdefgh", DBCloud.chkStrB(raw));
        // On null the two differ: chkStr gives null, chkStrB gives an empty string.
        assertNull(DBCloud.chkStr(null));
        assertEquals("", DBCloud.chkStrB(null));
        // Blanks and separators only leave nothing after chkStrB.
        assertEquals("", DBCloud.chkStrB(" ;, "));
    }

    // work 9: 伺服器回 update_hi_ 後, 刪除 Y2 並把已確認/已審核的單據標成 Y0
    @Test
    public void hiUpdateAnswer_dropsDeletedHeadsAndMarksSentOnes() {
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(yearDb, null);
        db.execSQL("INSERT INTO qhead VALUES('Y2','F1','Y','N')");
        db.execSQL("INSERT INTO qhead VALUES('Y1','F2','Y','N')");
        db.execSQL("INSERT INTO qhead VALUES(NULL,'F3','N','Y')");
        db.execSQL("INSERT INTO qhead VALUES('Y1','F4','N','N')");
        db.close();
        // The table's state before any reply, with a null TR shown as -.
        String heads = "Y2:F1,Y1:F2,-:F3,Y1:F4";

        // A reply that is not an update_hi_ answer must leave every head untouched.
        answer(9, "U1;D101;2024", "UID;QDEPT;QYEARS", "fail");
        assertEquals(heads, query("select ifnull(TR,'-')||':'||FORMNO from qhead order by FORMNO"));

        answer(9, "U1;D101;2024", "UID;QDEPT;QYEARS", "update_hi_ok");
        // F1 with TR Y2 is deleted, F2 (confirmed) and F3 (checked, TR null) become Y0, and F4,
        // neither confirmed nor checked, keeps Y1.
        assertEquals("Y0:F2,Y0:F3,Y1:F4", query("select ifnull(TR,'-')||':'||FORMNO from qhead order by FORMNO"));
    }

    // work 2 (qc_type): new_ 回覆帶回伺服器編號作 _ID 新增; edit 回覆依 _ID 修改
    @Test
    public void codeTableAnswer_insertsWithServerIdThenEdits() {
        String fields = "UID;_ID;ID;GOODTYPE;COUNTRY;SEASON;ADDCOST;PIC";
        // The 57 from the reply becomes the row's _ID in place of the 0 sent in the values, while
        // the ID column keeps 0.
        answer(2, "U1;0;0;Shirt;1;S1;1.5;p1", fields, "new_qc_type_ID=57");
        assertEquals("57:0:Shirt:1:S1:1.5:p1",
                query("select _ID||':'||ID||':'||GOODTYPE||':'||COUNTRY||':'||SEASON||':'||ADDCOST||':'||PIC from qc_type"));

        // The edit reply updates the row whose _ID is 57, changing GOODTYPE and SEASON.
        answer(2, "U1;57;57;Coat;2;S2;2.0;p2", fields, "edit_qc_type");
        assertEquals("57:Coat:S2", query("select _ID||':'||GOODTYPE||':'||SEASON from qc_type"));
    }

    // work 21 匯入: 值串 (v1,v2,...) 以參數寫入, '' 還原為 ', NULL 為 null, 數字轉數值
    @Test
    public void execInsertValues_bindsQuotedNumericAndNullValues() throws Exception {
        // execInsertValues is a private static method of the nested class, so it is made
        // accessible and invoked with a null target.
        Method m = DBCloud.sendPostRunnableQC.class.getDeclaredMethod("execInsertValues",
                SQLiteDatabase.class, String.class, String.class);
        m.setAccessible(true);
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(yearDb, null);
        db.execSQL("CREATE TABLE t(A TEXT,B TEXT,C,D,E)");
        // The values start with CRLF, the quoted text holds a doubled quote, a comma and a
        // semicolon, 3.5 is padded with spaces, and NULL is unquoted.
        m.invoke(null, db, " insert into t (A,B,C,D,E) values ", "\r\n('Y0','O''Neil, a;b',12, 3.5 ,NULL)");
        Cursor c = db.rawQuery("select A,B,typeof(C),C,typeof(D),D,E is null from t", null);
        c.moveToFirst();
        // The doubled quote comes back as one, 12 is stored as integer, 3.5 as real, and E is
        // null.
        assertEquals("Y0|O'Neil, a;b|integer|12|real|3.5|1", c.getString(0) + "|" + c.getString(1) + "|"
                + c.getString(2) + "|" + c.getString(3) + "|" + c.getString(4) + "|" + c.getString(5) + "|" + c.getString(6));
        c.close();
        db.close();
    }

    // 與程式相同: run() 把伺服器回覆交給 mHandlerQC
    private void answer(int work, String values, String fields, String reply) {
        // The runnable is built but never run, so no request is made; only its handler is used.
        DBCloud.sendPostRunnableQC r = new DBCloud.sendPostRunnableQC(context, values, fields, work);
        if (work == 2) {
            r.tableName = "qc_type"; // run() 依 work 2 設定
        }
        // Message what 1 carries the reply text; idling the main looper runs the handler before
        // the assertions.
        r.mHandlerQC.obtainMessage(1, reply).sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Joins the first column of every row with commas; no rows give an empty string.
     */
    private String query(String sql) {
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(yearDb, null);
        Cursor c = db.rawQuery(sql, null);
        StringBuilder sb = new StringBuilder();
        while (c.moveToNext()) {
            sb.append(sb.length() == 0 ? "" : ",").append(c.getString(0));
        }
        c.close();
        db.close();
        return sb.toString();
    }
}
