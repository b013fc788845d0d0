/*
 * Robolectric tests for the Utilis helpers: reading and writing ini settings, opening the year
 * database, lenient number parsing, half-up rounding, and the month and week date ranges. Before
 * each test, setUp builds a new ini.sdb under external storage with a system table of three rows.
 * It also removes year.sdb, so every test starts with known settings and no year database.
 */
package com.zenlelio.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilisTest {
    private Context context;
    private File ext;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        ext = Environment.getExternalStorageDirectory();
        File para = new File(ext, "zenlelio/para");
        para.mkdirs();
        // Removing the old file first keeps the fixed _ID values 1–3 from clashing with rows left
        // by an earlier test.
        new File(para, "ini.sdb").delete();
        SQLiteDatabase ini = SQLiteDatabase.openOrCreateDatabase(new File(para, "ini.sdb"), null);
        ini.execSQL("CREATE TABLE system(_ID INTEGER PRIMARY KEY,OBJ varchar(10),KEY varchar(10),POINT INTEGER,"
                + "T1 TEXT,T2 TEXT,T3 TEXT,T4 TEXT,T5 TEXT,T6 TEXT,T7 TEXT,T8 TEXT,T9 TEXT,PS TEXT)");
        // POINT is 2 and T1–T9 hold a, b, c, d, NULL, f, g, h, i; the NULL in T5 exercises the
        // empty-field rule.
        ini.execSQL("INSERT INTO system VALUES(1,'SYS','IMPORT',2,'a','b','c','d',NULL,'f','g','h','i','')");
        // T4 of the SYS/YEAR row gives the year database path, relative to external storage.
        ini.execSQL("INSERT INTO system VALUES(2,'SYS','YEAR',4,'2024','','','/zenlelio/year.sdb','','','','','','')");
        ini.execSQL("INSERT INTO system VALUES(3,'USER','IMPORT',1,'u1','u2','','','','','','','','')");
        ini.close();
        // With the year database gone, getDB must return null until a test creates the file.
        new File(ext, "zenlelio/year.sdb").delete();
    }

    // Activity 欄位初始化時 context 還不能用: getIni 以 null context 也要讀得到; 一般欄位依序號, 9 以 "!&!" 串接, 沒有的列或空欄為 ""
    @Test
    public void getIni_readsFieldByIndex_joinsModeNine_neverNull() {
        assertEquals("c", Utilis.getIni(null, "SYS", "IMPORT", 3));
        assertEquals("h", Utilis.getIni(context, "SYS", "IMPORT", 8));
        // Mode 0 falls back to the row's POINT value 2, giving T2.
        assertEquals("b", Utilis.getIni(context, "SYS", "IMPORT", 0)); // POINT=2
        assertEquals("", Utilis.getIni(context, "SYS", "IMPORT", 5));  // NULL 欄
        String[] all = Utilis.getIni(context, "SYS", "IMPORT", 9).split("!&!");
        // split keeps the empty T5 in the middle, and T9 is not empty, so all nine fields survive.
        assertEquals(9, all.length);
        assertEquals("a", all[0]);
        assertEquals("", all[4]);
        assertEquals("i", all[8]);
        // A missing OBJ/KEY row gives "" for a single field and for mode 9 alike.
        assertEquals("", Utilis.getIni(context, "SYS", "NOPE", 1));
        assertEquals("", Utilis.getIni(context, "SYS", "NOPE", 9));
        new File(ext, "zenlelio/para/ini.sdb").delete();
        assertEquals("", Utilis.getIni(context, "SYS", "IMPORT", 3));
        // A read with no ini file returns "" and does not recreate the file.
        assertFalse(new File(ext, "zenlelio/para/ini.sdb").exists());
    }

    // putIni 只改 OBJ+KEY 那一列的 T<mode>, 值以參數傳入 (含引號也安全)
    @Test
    public void putIni_updatesOnlyThatFieldOfThatRow() {
        // A quote in the value is stored exactly as given, which shows the value is bound and not
        // spliced into the SQL text.
        Utilis.putIni(context, "SYS", "IMPORT", "x'y", 2);
        Utilis.putIni(context, "SYS", "IMPORT", "nine", 9);
        assertEquals("x'y", Utilis.getIni(context, "SYS", "IMPORT", 2));
        // Mode 9 writes T9, which is element 8 of the joined read.
        assertEquals("nine", Utilis.getIni(context, "SYS", "IMPORT", 9).split("!&!")[8]);
        assertEquals("a", Utilis.getIni(context, "SYS", "IMPORT", 1));
        // The other fields of the row and the USER row with the same KEY stay unchanged.
        assertEquals("u2", Utilis.getIni(context, "USER", "IMPORT", 2));
    }

    // 年度資料庫 = 外部儲存 + SYS/YEAR 第4欄; 不存在時傳回 null, 也不建立空檔
    @Test
    public void getDB_opensYearDatabase_withoutCreatingIt() {
        File year = new File(ext, "zenlelio/year.sdb");
        assertNull(Utilis.getDB(context));
        assertFalse(year.exists());
        // An empty database file at the configured path is enough for getDB to open it.
        SQLiteDatabase.openOrCreateDatabase(year, null).close();
        SQLiteDatabase db = Utilis.getDB(context);
        assertNotNull(db);
        db.close();
    }

    // 數字欄位: 空白或錯誤輸入為 0; toInt 截掉小數與 % 後的部分
    @Test
    public void toIntAndToDouble_giveZeroOnBadInput() {
        assertEquals(0, Utilis.toInt(null));
        assertEquals(0, Utilis.toInt(""));
        assertEquals(0, Utilis.toInt("abc"));
        // The decimal part is cut off, not rounded: 12.9 gives 12.
        assertEquals(12, Utilis.toInt("12.9"));
        assertEquals(15, Utilis.toInt("15%"));
        assertEquals(-16777216, Utilis.toInt("-16777216"));
        assertEquals(0.0, Utilis.toDouble(null), 0);
        assertEquals(0.0, Utilis.toDouble(""), 0);
        assertEquals(0.0, Utilis.toDouble("1,2x"), 0);
        assertEquals(-3.25, Utilis.toDouble(" -3.25 "), 0);
    }

    // 金額四捨五入 (HALF_UP), 以十進位值計算: 2.675 -> 2.68, 不因二進位誤差變 2.67
    @Test
    public void dedb_roundsHalfUp() {
        // As a double, 2.675 lies just below 2.675, so binary rounding would give 2.67; getting
        // 2.68 shows rounding on the decimal value.
        assertEquals(2.68, Utilis.dedb(2.675, 2), 0);
        assertEquals(1.01, Utilis.dedb(1.005, 2), 0);
        // HALF_UP rounds away from zero, so −1.005 becomes −1.01.
        assertEquals(-1.01, Utilis.dedb(-1.005, 2), 0);
        assertEquals(13.0, Utilis.dedb(12.5, 0), 0);
        assertEquals(0.001, Utilis.dedb(0.0005, 3), 0);
        // AccountUtil: 金額 / 匯率 取 4 位
        assertEquals(33.3333, Calculator.Arith.round(Calculator.Arith.div(100, 3), 4), 0);
    }

    // 報表的本月/本週區間: 本月 1 日到月底; 週一到週日且包含今天 (週日算在前一週)
    @Test
    public void monthAndWeekRanges_coverToday() throws Exception {
        SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
        Calendar today = Calendar.getInstance();
        // getMonthDate returns two yyyy/MM/dd dates joined by "~".
        String[] month = Utilis.getMonthDate().split("~");
        Calendar first = (Calendar) today.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        Calendar last = (Calendar) today.clone();
        last.set(Calendar.DAY_OF_MONTH, today.getActualMaximum(Calendar.DAY_OF_MONTH));
        assertEquals(f.format(first.getTime()), month[0]);
        assertEquals(f.format(last.getTime()), month[1]);

        String[] week = Utilis.getWeekDate().split("~");
        Calendar mon = Calendar.getInstance();
        mon.setTime(f.parse(week[0]));
        // The week always starts on a Monday and ends six days later on Sunday.
        assertEquals(Calendar.MONDAY, mon.get(Calendar.DAY_OF_WEEK));
        mon.add(Calendar.DAY_OF_MONTH, 6);
        assertEquals(f.format(mon.getTime()), week[1]);
        String t = f.format(today.getTime());
        // Zero-padded yyyy/MM/dd strings sort in date order, so plain string comparison checks
        // that today falls inside the week.
        assertTrue(week[0].compareTo(t) <= 0 && t.compareTo(week[1]) <= 0);
    }
}
