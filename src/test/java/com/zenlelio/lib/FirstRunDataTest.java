/*
 * Tests the data a first start leaves behind: install() repeats MainMenu.initPic's copy and unzip,
 * so each test begins with the seeded ini.sdb and main database under external storage. initDB
 * opens the database named by SYS/YEAR T4 with the app's SQLite class, which upgrades it. One test
 * writes rows into the version 22 database, upgrades, and checks the effects of several steps; the
 * others read the seeded settings and the SYS setup pages in ini.sdb.
 */
package com.zenlelio.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.fenrero.main.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * First start: MainMenu.initPic copies R.raw.zenlelio_img_wash to a file and unzips it into
 * external storage, then MainMenu.initDB upgrades the main database named by SYS/YEAR T4.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstRunDataTest {
    private Context ctx;
    private String ext;

    @Before
    public void install() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        ext = Environment.getExternalStorageDirectory().getAbsolutePath();
        new File(ext).mkdirs();
        String zip = ext + "/zenlelio_img_wash";
        InputStream is = ctx.getResources().openRawResource(R.raw.zenlelio_img_wash);
        FileOutputStream fos = new FileOutputStream(zip);
        byte[] buffer = new byte[8192];
        int count;
        // read returns -1 at the end of the stream, which ends the copy loop.
        while ((count = is.read(buffer)) > 0) {
            fos.write(buffer, 0, count);
        }
        fos.close();
        is.close();
        Utilis.Unzip2(zip, ext);
        // The copied zip is removed once unpacked, as on a real first start.
        Utilis.DeleteFile(zip);
    }

    private void initDB() {
        // Opening and closing the SQLite object is enough to bring the database to version 57, as
        // the upgrade test checks after this call.
        SQLite db = new SQLite(ctx, Utilis.getIni(ctx, "SYS", "YEAR", 4));
        db.close();
    }

    private static String one(SQLiteDatabase db, String sql) {
        Cursor cs = db.rawQuery(sql, null);
        try {
            // The query is the failure message, and an empty result fails here instead of reaching
            // getString.
            assertTrue(sql, cs.moveToFirst());
            return cs.getString(0);
        } finally {
            cs.close();
        }
    }

    @Test
    public void upgradeRunsEveryStepFrom22To57() {
        SQLiteDatabase db = Utilis.getDB(ctx);
        // The seeded database ships at version 22, the upgrade's starting point.
        assertEquals(22, db.getVersion());
        // step 22 ends with the qhead update: it runs only if every statement before it found its columns
        db.execSQL("insert into qhead (FORMNO) values ('T1')");
        // Rows are added before the upgrade so its update steps have data to change: COUNTRY '1'
        // and SIZES 'M' on G1, with qdetail holding G1's full size list.
        db.execSQL("insert into qitems (GOODSNO,COUNTRY,SIZES) values ('G1','1','M')");
        db.execSQL("insert into qdetail (GOODSNO,SIZE) values ('G1','S,M,L')");
        db.close();

        initDB();

        db = Utilis.getDB(ctx);
        assertEquals(57, db.getVersion());
        assertEquals("N", one(db, "select ISLIST from qhead"));
        assertEquals("台灣", one(db, "select COUNTRY from qitems"));
        // After the upgrade G1's SIZES equals the SIZE list qdetail holds for G1.
        assertEquals("S,M,L", one(db, "select SIZES from qitems"));   // step 56
        assertEquals("0", one(db, "select count(*) from qmacc"));     // step 24
        assertEquals("0", one(db, "select count(*) from qc_ppri"));   // step 38
        assertEquals("qitemsG", one(db, "select name from sqlite_master where name='qitemsG'"));  // step 44
        db.close();
        // steps 27 and 29 write ini.sdb
        assertEquals("0", Utilis.getIni(ctx, "SYS", "SDB", 5));
        // QHIS holds today's date, so the check depends on running on the day of the upgrade.
        assertEquals(DateUtil.getCurrentDate(), Utilis.getIni(ctx, "INIH", "QHIS", 7));
    }

    @Test
    public void seededSettingsAreUsable() {
        assertTrue(new File(ext, "ZenleLio").isDirectory());
        // Fields 6 and 8 of SYS/YEAR are paths under external storage that the unzip has created.
        assertTrue(new File(ext + Utilis.getIni(ctx, "SYS", "YEAR", 6)).isDirectory());
        assertTrue(new File(ext + Utilis.getIni(ctx, "SYS", "YEAR", 8)).isDirectory());
        assertEquals("0", Utilis.getIni(ctx, "SYS", "DEPT", 5));
        assertEquals("0", Utilis.getIni(ctx, "SYS", "IMPORT", 3));
        assertEquals("127.0.0.1", Utilis.getIni(ctx, "SYS", "BAR_IP", 6));
        // no licence data: MainMenu copies the trial preferences into SYS/IMEI
        assertEquals("9999999999", Utilis.getIni(ctx, "SYS", "IMEI", 1));
        assertEquals("", Utilis.getIni(ctx, "SYS", "IMEI", 6));
        // mode 9 values are split on "!&!" and indexed up to [8]; a trailing empty field would be lost
        String[][] nine = {{"SYS", "DEPT"}, {"SYS", "IMPORT"}, {"SYS", "IMEI"}, {"SYS", "STOCK"}, {"SYS", "MAILFROM"},
                {"SYS", "PKIND"}, {"SYS", "CKIND"}, {"SYS", "TRADENAME"}, {"SYS", "SDB"}, {"SYS", "BACKOUT"},
                {"SYS", "DEPT_SEND"}, {"SYS", "DATA_SEND"}, {"SYS", "ALBUN"}, {"USER", "COMPANY"}, {"QRP", "5X2QR"},
                {"QRP", "6X3QR"}, {"INIH", "M_NUMBER"}, {"INIH", "M_CATEGORY"}, {"INIH", "M_PIC"}, {"INIH", "M_COMPANY"},
                {"INIH", "USER"}, {"INIH", "BTN_SEARCH"}};
        for (String[] k : nine) {
            // The key is the failure message; String.split drops trailing empty strings, so a
            // value whose last field is empty splits into fewer than 9 parts.
            assertEquals(k[1], 9, Utilis.getIni(ctx, k[0], k[1], 9).split("!&!").length);
        }
    }

    @Test
    public void everySysSetupPageFindsItsCaptionRowThenItsValueRow() {
        SQLiteDatabase ini = SQLiteDatabase.openDatabase(ext + "/zenlelio/para/ini.sdb", null, SQLiteDatabase.OPEN_READONLY);
        int[] pages = {1200, 1201, 1250, 1300, 1400, 1500, 1550, 1600, 1620, 1650, 1680};
        for (int page : pages) {
            // For each page, the first two rows at or above its POINT, ordered by POINT then _ID.
            Cursor cs = ini.rawQuery("select * from system where POINT>=" + page + " ORDER BY POINT,_ID LIMIT 2", null);
            assertEquals(2, cs.getCount());
            cs.moveToFirst();
            String caption = cs.getString(3);
            cs.moveToNext();
            // Column 3 of the first row must be column 3 of the second followed by _PARA; the page
            // number is in the message.
            assertEquals("page " + page, caption, cs.getString(3) + "_PARA");
            cs.close();
        }
        // cloudSetup shows the first row with POINT=1700 and writes it back to _ID=1700
        assertEquals("1700", one(ini, "select _ID from system where POINT=1700 ORDER BY POINT,_ID"));
        ini.close();
    }
}
