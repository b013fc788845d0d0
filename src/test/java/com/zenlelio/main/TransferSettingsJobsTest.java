/*
 * Robolectric tests that drive the app through its own screens, starting from a freshly installed
 * MainMenu, and then read the results from the app database or from the ini database on external
 * storage. Each screen is reached as a user would reach it: a click records a started Intent, and
 * that same Intent is passed to Robolectric.buildActivity, so the target sees the real extras. The
 * CSV tests write a file into the import folder, pick it in TransManage and confirm the import in
 * DataImports. The settings tests click preference rows through clickPref. Database handles are
 * closed before each UI step and reopened afterwards to read what the app wrote.
 */
package com.zenlelio.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrero.main.R;
import com.zenlelio.lib.AppUtil;
import com.zenlelio.lib.DataImports;
import com.zenlelio.lib.DateUtil;
import com.zenlelio.lib.QRep_08;
import com.zenlelio.lib.SysSetup;
import com.zenlelio.lib.Utilis;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * CSV import, audit report, picture paths (TransManage); system settings
 * (SysSetup); user settings and registration (Setup).
 */
@RunWith(RobolectricTestRunner.class)
public class TransferSettingsJobsTest {
    /**
     * A fresh MainMenu for every test, built in start; every helper clicks from it and reads ini
     * values through it.
     */
    private MainMenu menu;

    @Before
    public void start() {
        menu = FirstRun.installAndStart().get();
    }

    /**
     * The transfer tile only records an Intent, so the test checks that Intent's target and builds
     * TransManage from it; setup runs the full create-to-resume sequence before any list row is
     * clicked.
     */
    private TransManage openTransManage() {
        menu.findViewById(R.id.layout_transfer).performClick();
        // getNextStartedActivity consumes the recorded Intent, so a later call sees only
        // activities started after this point.
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(TransManage.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(TransManage.class, next).setup().get();
    }

    /**
     * Returns every column of the first result row as strings and fails the test when the query
     * yields no row; extra rows are ignored, so callers either expect a single row or aggregate
     * with count, sum or min.
     */
    private static String[] row(SQLiteDatabase db, String sql, String... args) {
        Cursor c = db.rawQuery(sql, args);
        assertTrue("no row: " + sql, c.moveToFirst());
        String[] r = new String[c.getColumnCount()];
        for (int i = 0; i < r.length; i++) r[i] = c.getString(i);
        c.close();
        return r;
    }

    // ---------------------------------------------------------------- CSV import

    /** Writes a CSV into the import folder <ext>/<SYS/BACKOUT T5>, picks it in TransManage row 0, opens DataImports. */
    private DataImports openCsv(String name, String content) throws Exception {
        // The folder name is column 5 of the SYS/BACKOUT ini row; mkdirs lets the first import
        // work on a fresh install where the folder does not exist yet.
        File dir = new File(Environment.getExternalStorageDirectory(), Utilis.getIni(menu, "SYS", "BACKOUT", 5));
        dir.mkdirs();
        // try-with-resources closes the file before TransManage lists the folder.
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
        TransManage t = openTransManage();
        shadowOf((ListView) t.findViewById(R.id.listview)).performItemClick(0); // CSV匯入資料庫
        // Idling the main looper runs the posted work, so the file-pick dialog exists before it is
        // read.
        ShadowLooper.idleMainLooper();
        AlertDialog pick = ShadowAlertDialog.getLatestAlertDialog();
        // Pins the dialog's first entry to this file before the positive button confirms the pick.
        assertEquals(name, pick.getListView().getAdapter().getItem(0));
        pick.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(t).getNextStartedActivity();
        assertEquals(DataImports.class.getName(), next.getComponent().getClassName());
        // DataImports receives the full file path in the make_mode extra.
        assertEquals(new File(dir, name).getPath(), next.getStringExtra("make_mode"));
        return Robolectric.buildActivity(DataImports.class, next).setup().get();
    }

    /** RB_3031 (銷貨單), btn_tool, 開始匯入. */
    private static void importAsSales(DataImports di) {
        di.findViewById(R.id.RB_3031).performClick();
        di.findViewById(R.id.btn_tool).performClick();
        FirstRun.pick(1); // 開始匯入
        // isFinishing shows that the import ran and DataImports closed itself; the database checks
        // that follow depend on this.
        assertTrue(di.isFinishing());
    }

    // A CSV (header, goods-colour-size,quantity,price; CRLF lines) imported as sales becomes
    // one pending sales form (qhead kind 30, default customer) with a qitems line per row, dated
    // today as APos dates its forms (yyyy-MM-dd, what QPosff, the dashboard and the reports select on).
    @Test
    public void csvImport_asSales_writesSalesForm() throws Exception {
        // Goods A100 with P1 100 must exist before the import so that each line's cost can be
        // computed; the colours are listed with a full-width comma in COLORNO and COLOR.
        SQLiteDatabase db = Utilis.getDB(menu); // the goods (AItem writes it)
        db.execSQL("insert into qdetail(GOODSNO,GOODSNAME,COLORNO,COLOR,SIZE,BATCH,P1,PIC) values(?,?,?,?,?,?,?,?)",
                new Object[]{"A100", "條紋T恤", "01，05", "黑色，紅色", "S,M,L", "3G1", 100,
                        Environment.getExternalStorageDirectory().getAbsolutePath() + "/zenlelio/para/img_additem.png"});
        db.close();
        // A header plus two data lines: 3 × 120 = 360 and 2 × 150 = 300.
        DataImports di = openCsv("sale1.csv", "貨號,數量,單價\r\nA100-01-M,3,120\r\nA100-05-L,2,150\r\n");
        // The preview list holds only the two data lines; the header is not a row.
        assertEquals(2, ((ListView) di.findViewById(R.id.list_csv_data)).getAdapter().getCount());
        importAsSales(di);

        db = Utilis.getDB(menu);
        String[] h = row(db, "select QKIND,USER,DEPTNO,ISCONFIRM,ATOT,ASUM,HANDNO,FORMNO,COSTS,FORMDATE from qhead");
        assertEquals("30", h[0]);
        assertEquals("C0000", h[1]);   // INIH/USER T3 散客
        assertEquals("AA", h[2]);
        assertEquals("N", h[3]);
        // ATOT sums the quantities: 3 + 2 = 5.
        assertEquals(5.0, Double.parseDouble(h[4]), 0.001);
        // ASUM sums the line amounts: 360 + 300 = 660.
        assertEquals(660.0, Double.parseDouble(h[5]), 0.001);
        // There is no negative quantity, so the in-out text has only the positive part.
        assertEquals("+5.0", h[6]);
        assertEquals(500.0, Double.parseDouble(h[8]), 0.001); // quantities × P1
        // DateUtil gives the date with slashes, and the form stores it with dashes.
        assertEquals(DateUtil.getCurrentDate().replace("/", "-"), h[9]);
        // The earliest item date on this form matches the head's FORMDATE.
        assertEquals(h[9], row(db, "select min(FORMDATE) from qitems where FORMNO=?", h[7])[0]);
        // Ordering by COLOR puts colour 01, the M line, first, so the first row is the 3 × 120
        // line.
        Cursor c = db.rawQuery("select GOODSNAME,COLOR,SIZE,UNIT30,UNITPRICE,SUBPRICE from qitems where FORMNO=? order by COLOR",
                new String[]{h[7]});
        assertEquals(2, c.getCount());
        c.moveToFirst();
        assertEquals("條紋T恤/01/M/3.0/120.0/360.0", c.getString(0) + "/" + c.getString(1) + "/" + c.getString(2) + "/"
                + c.getDouble(3) + "/" + c.getDouble(4) + "/" + c.getDouble(5));
        c.close();
        db.close();
    }

    // Parsing rules: the separator is taken from the first data line (';' here), repeated
    // goods-colour-size-price lines merge, "goods-colour" means size F, lines with a quantity of 0
    // or with fewer than three fields are skipped, a negative quantity is a return (HANDNO +in-out).
    @Test
    public void csvImport_parsingRules() throws Exception {
        // There is no header here. The two A200-02 lines merge into 5 at 50 = 250 with size F. The
        // A300 line with quantity 0 is dropped, and the A300 line with -2 at 99 gives -198. The
        // A400-01;3 line has only two fields and is dropped.
        DataImports di = openCsv("mix.csv", "A200-02;4;50\r\nA200-02;1;50\r\nA300-01-XL;0;99\r\n"
                + "A300-01-XL;-2;99\r\nA400-01;3\r\n");
        importAsSales(di);

        SQLiteDatabase db = Utilis.getDB(menu);
        String[] h = row(db, "select ATOT,ASUM,HANDNO from qhead");
        // 5 + (-2) = 3.
        assertEquals(3.0, Double.parseDouble(h[0]), 0.001);
        // 250 - 198 = 52.
        assertEquals(52.0, Double.parseDouble(h[1]), 0.001);
        // In and out totals are kept apart: +5.0 for the sale and -2.0 for the return.
        assertEquals("+5.0-2.0", h[2]);
        Cursor c = db.rawQuery("select COLOR,SIZE,UNIT30 from qitems order by COLOR", null);
        // Only the merged A200 line and the A300 return remain.
        assertEquals(2, c.getCount());
        c.moveToFirst();
        assertEquals("01/XL/-2.0", c.getString(0) + "/" + c.getString(1) + "/" + c.getDouble(2));
        c.moveToNext();
        assertEquals("02/F/5.0", c.getString(0) + "/" + c.getString(1) + "/" + c.getDouble(2));
        c.close();
        db.close();
    }

    // An empty line between data lines does not end the import, and each line keeps its cost (quantity × P1).
    @Test
    public void csvImport_emptyLine_importsLaterLinesWithCost() throws Exception {
        // The same goods row as in the first CSV test, so the cost uses P1 100.
        SQLiteDatabase db = Utilis.getDB(menu);
        db.execSQL("insert into qdetail(GOODSNO,GOODSNAME,COLORNO,COLOR,SIZE,BATCH,P1,PIC) values(?,?,?,?,?,?,?,?)",
                new Object[]{"A100", "條紋T恤", "01，05", "黑色，紅色", "S,M,L", "3G1", 100,
                        Environment.getExternalStorageDirectory().getAbsolutePath() + "/zenlelio/para/img_additem.png"});
        db.close();
        // The blank CRLF line sits between the two data lines.
        importAsSales(openCsv("gap.csv", "貨號,數量,單價\r\nA100-01-M,3,120\r\n\r\nA100-05-L,2,150\r\n"));

        db = Utilis.getDB(menu);
        String[] i = row(db, "select count(*),sum(UNIT30),sum(ACOST) from qitems");
        assertEquals("2", i[0]);
        assertEquals(5.0, Double.parseDouble(i[1]), 0.001);
        // ACOST is (3 + 2) × 100 = 500; it would be 300 if the import stopped at the blank line.
        assertEquals(500.0, Double.parseDouble(i[2]), 0.001);
        db.close();
    }

    // ---------------------------------------------------------------- audit report, picture paths

    // The audit report exists only on the cloud (qrep08_1.php + FTP); with the cloud off
    // (IMPORT T3 = 0) QRep_08 closes at once.
    @Test
    public void auditReport_cloudOff_closesAtOnce() {
        TransManage t = openTransManage();
        // Row 2 of TransManage's list starts QRep_08.
        shadowOf((ListView) t.findViewById(R.id.listview)).performItemClick(2); // 刪單改單異樣報告
        Intent next = shadowOf(t).getNextStartedActivity();
        assertEquals(QRep_08.class.getName(), next.getComponent().getClassName());
        QRep_08 rep = Robolectric.buildActivity(QRep_08.class, next).setup().get();
        // isFinishing right after setup shows that QRep_08 closed itself during creation, before
        // any report work.
        assertTrue(rep.isFinishing());
    }

    // Long-press row 1 rewrites picture paths of the old storage roots (/mnt/sdcard/...,
    // /mnt/sdcard/0/...) to the current one; paths already under it stay.
    @Test
    public void longPressRow1_movesPicturePathsToCurrentRoot() throws Exception {
        // The current root is the external storage path plus zenlelio/.
        String root = Environment.getExternalStorageDirectory().getAbsolutePath() + "/zenlelio/";
        SQLiteDatabase db = Utilis.getDB(menu);
        // PIC uses one old root and PICTURE uses the other, so both prefixes are rewritten in one
        // row.
        db.execSQL("insert into qdetail(GOODSNO,PIC,PICTURE) values(?,?,?)",
                new Object[]{"A100", "/mnt/sdcard/zenlelio/pic/a.jpg", "/mnt/sdcard/0/zenlelio/pic/b.jpg"});
        db.execSQL("update qcust set PIC=? where CUSTNO='AA'", new Object[]{"/mnt/sdcard/zenlelio/pic/shop.png"});
        // K001's path is already under the current root, so it must come out unchanged.
        db.execSQL("update qfact set PIC=? where FACTNO='K001'", new Object[]{root + "pic/k.png"});
        db.close();

        TransManage t = openTransManage();
        ListView list = t.findViewById(R.id.listview);
        // The listener is called directly with position and id 1 and a null view; only the
        // position selects the action.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        // The result is reported by a toast that can arrive later, so the loop sleeps and idles
        // the main looper up to 100 times 50 ms (about five seconds) and stops as soon as a toast
        // exists.
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("所有圖檔已更新路徑成功!!", ShadowToast.getTextOfLatestToast());

        db = Utilis.getDB(menu);
        String[] d = row(db, "select PIC,PICTURE from qdetail where GOODSNO='A100'");
        // Both old prefixes, /mnt/sdcard/ and /mnt/sdcard/0/, are replaced by the current root and
        // the rest of each path is kept.
        assertEquals(root + "pic/a.jpg", d[0]);
        assertEquals(root + "pic/b.jpg", d[1]);
        assertEquals(root + "pic/shop.png", row(db, "select PIC from qcust where CUSTNO='AA'")[0]);
        assertEquals(root + "pic/k.png", row(db, "select PIC from qfact where FACTNO='K001'")[0]);
        db.close();
    }

    // ---------------------------------------------------------------- preference screens

    /** Clicks the preference with this key as the user does (its row in the screen's list). */
    private static void clickPref(PreferenceActivity a, String key) {
        // Idle first so the list adapter is filled before it is searched.
        ShadowLooper.idleMainLooper();
        ListView lv = a.getListView();
        ListAdapter ad = lv.getAdapter();
        for (int i = 0; i < ad.getCount(); i++) {
            // Rows are compared by identity with the Preference object for the key, so the click
            // lands on exactly that preference's row.
            if (ad.getItem(i) == a.findPreference(key)) {
                // performItemClick with a real row view takes the list's item-click path, as a tap
                // does.
                lv.performItemClick(ad.getView(i, null, lv), i, ad.getItemId(i));
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // Reached when the key is not in this screen's list.
        throw new AssertionError("no preference " + key);
    }

    /** Empties the record of started activities (MainMenu's permission request and so on). */
    private static void drain(Activity a) {
        while (shadowOf(a).getNextStartedActivity() != null) ;
    }

    /**
     * Opens Setup from MainMenu's settings button, capturing the Intent in the same way as
     * openTransManage.
     */
    private Setup openSetup() {
        menu.findViewById(R.id.btn_setting).performClick();
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(Setup.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(Setup.class, next).setup().get();
    }

    // Setup 系統設定 → SysSetup; the printer/drawer page (key_socketsetup, ini rows 1550/1551)
    // shows the captions and values; OK writes the edited value row back (the slip printer port).
    @Test
    public void systemSettings_slipPrinterPortSaved() {
        Setup setup = openSetup();
        clickPref(setup, "key_setup");
        Intent next = shadowOf(setup).getNextStartedActivity();
        assertEquals(SysSetup.class.getName(), next.getComponent().getClassName());
        SysSetup sys = Robolectric.buildActivity(SysSetup.class, next).setup().get();
        clickPref(sys, "key_socketsetup");
        // The printer page is the latest alert dialog after the click; TextView05 and edt05 hold
        // the caption and the value of the same field.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("出貨單列印指定PORT(9102)", ((TextView) d.findViewById(R.id.TextView05)).getText().toString());
        EditText port = d.findViewById(R.id.edt05);
        assertEquals("9102", port.getText().toString());
        port.setText("9109");
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // OK wrote the edited value into column 5 of SYS/BAR_IP.
        assertEquals("9109", Utilis.getIni(menu, "SYS", "BAR_IP", 5));
        // Column 7 of the same row keeps its value, so only the edited field changed.
        assertEquals("9600", Utilis.getIni(menu, "SYS", "BAR_IP", 7));
        assertEquals("1550", row0ini("select POINT from system where _ID=1550")); // caption row untouched
    }

    /**
     * Reads the first column of the first row from ini.sdb on external storage; the database is
     * opened read-only and closed after the read.
     */
    private String row0ini(String sql) {
        SQLiteDatabase ini = SQLiteDatabase.openDatabase(Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/zenlelio/para/ini.sdb", null, SQLiteDatabase.OPEN_READONLY);
        String v = row(ini, sql)[0];
        ini.close();
        return v;
    }

    // Permission: staff (SYS/DEPT T5 = 1) open no system settings, from Setup or TransManage row 1;
    // the manager (0) opens them from TransManage too.
    @Test
    public void systemSettings_onlyForTheManager() {
        TransManage t = openTransManage();
        shadowOf((ListView) t.findViewById(R.id.listview)).performItemClick(1); // 上傳下載設定
        // With the default DEPT value, the row-1 click starts SysSetup.
        assertEquals(SysSetup.class.getName(), shadowOf(t).getNextStartedActivity().getComponent().getClassName());

        // Column 5 of SYS/DEPT set to "1" marks staff; the screens opened after this read it when
        // clicked.
        Utilis.putIni(menu, "SYS", "DEPT", "1", 5);
        t = openTransManage();
        // drain clears whatever TransManage started during setup, so the assertNull below sees
        // only the click's result.
        drain(t);
        shadowOf((ListView) t.findViewById(R.id.listview)).performItemClick(1);
        assertNull(shadowOf(t).getNextStartedActivity());
        Setup setup = openSetup();
        // The same clearing for Setup, so a null result means key_setup started nothing.
        drain(setup);
        clickPref(setup, "key_setup");
        assertNull(shadowOf(setup).getNextStartedActivity());
    }

    // The start password set in Setup (password_preference) is asked at the next start
    // (APassword, request 1001); the language dialog offers the languages with the stored one checked.
    @Test
    public void userSettings_startPasswordAskedAtNextStart() {
        Setup setup = openSetup();
        clickPref(setup, "password_preference");
        // The preference click opens its dialog; the text is set on the preference's own EditText,
        // which that dialog shows, and the positive button saves it.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditTextPreference) setup.findPreference("password_preference")).getEditText().setText("7788");
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Saved as a string under password_preference.
        assertEquals("7788", Utilis.getStringSet(setup, "password_preference", ""));

        clickPref(setup, "language_preference");
        AlertDialog lang = ShadowAlertDialog.getLatestAlertDialog();
        // One list row per entry of select_lang.
        assertEquals(setup.getResources().getStringArray(R.array.select_lang).length, lang.getListView().getCount());
        // The checked row equals the stored index, or 0 when nothing is stored.
        assertEquals(Utilis.getIntSet(setup, "language_preference", 0), lang.getListView().getCheckedItemPosition());

        // A second MainMenu stands for the next start; its first activity-for-result must be
        // APassword with request code 1001.
        MainMenu next = Robolectric.buildActivity(MainMenu.class).setup().get();
        ShadowActivity.IntentForResult ask = shadowOf(next).getNextStartedActivityForResult();
        assertEquals(APassword.class.getName(), ask.intent.getComponent().getClassName());
        assertEquals(1001, ask.requestCode);
    }

    // Registration: within the trial (67 days, more than 14 left) Setup says none is needed; the
    // registration dialog refuses a wrong 13-digit code and a short one, and the licence stays as it was.
    @Test
    public void registration_wrongCodeRefused_licenceUnchanged() {
        // The expiry values are read first so they can be compared after each refused code.
        String last = Utilis.getStringSet(menu, "pref_limit_time_last", "");
        String zone = Utilis.getStringSet(menu, "pref_limit_time_zone", "");
        Setup setup = openSetup();
        clickPref(setup, "key_reg");
        // Within the trial, key_reg shows only this toast quoting the stored expiry.
        assertEquals("有效期限:" + last + "無需註冊", ShadowToast.getTextOfLatestToast());

        // A wrong 13-digit code and a 5-digit code get the same refusal.
        for (String code : new String[]{"1234567890123", "12345"}) {
            // Because key_reg gave only the toast, the registration dialog is opened directly
            // through AppUtil.regDialog.
            AppUtil.regDialog(setup);
            AlertDialog reg = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) reg.findViewById(R.id.edtReg)).setText(code);
            // The neutral button submits the typed code.
            reg.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
            ShadowLooper.idleMainLooper();
            AlertDialog msg = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(setup.getString(R.string.sys_msg_reg_plzinput), shadowOf(msg).getMessage().toString());
            // Both expiry preferences keep the values read before the loop.
            assertEquals(last, Utilis.getStringSet(setup, "pref_limit_time_last", ""));
            assertEquals(zone, Utilis.getStringSet(setup, "pref_limit_time_zone", ""));
            msg.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // back to the dialog
            ShadowLooper.idleMainLooper();
        }
        // Setup stays open after both refusals.
        assertFalse(setup.isFinishing());
    }
}
