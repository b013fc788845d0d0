package com.zenlelio.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.fenrero.main.R;
import com.zenlelio.code.CodeList;
import com.zenlelio.main.FirstRun;
import com.zenlelio.main.MainMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Cash in/out and daily settlement (QMacc, AMacc), with the cloud sync off. */
@RunWith(RobolectricTestRunner.class)
public class CashJobsTest {
    private MainMenu menu;

    @Before
    public void start() {
        menu = FirstRun.installAndStart().get();
        // 收支代碼 (CodeList/AddMacc write it)
        SQLiteDatabase db = Utilis.getDB(menu);
        db.execSQL("insert into qc_macc(QNOM,TXT,IOKEY,PIC) values(?,?,?,?)", new Object[]{"5101", "文具", "0", ""});
        db.close();
    }

    /** MainMenu btn_macc → QMacc: daily view, grouped by date. */
    private QMacc openQMacc() {
        menu.findViewById(R.id.btn_macc).performClick();
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(QMacc.class.getName(), next.getComponent().getClassName());
        assertEquals(101, next.getIntExtra("search_mode", 0));
        assertEquals(1, next.getIntExtra("search_group", 0));
        return Robolectric.buildActivity(QMacc.class, next).setup().get();
    }

    /** btn_btn4a → AMacc (收支單): amounts, code 5101 picked in CodeList, save; result back to QMacc. */
    private String addEntry(QMacc q, String in, String out) {
        q.findViewById(R.id.btn_btn4a).performClick();
        ShadowActivity.IntentForResult next = shadowOf(q).getNextStartedActivityForResult();
        assertEquals(AMacc.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(1, next.intent.getIntExtra("MODE", -1));
        assertEquals(0, next.intent.getIntExtra("ADDEDIT", -1));
        AMacc a = Robolectric.buildActivity(AMacc.class, next.intent).setup().get();
        ((EditText) a.findViewById(R.id.edit_into)).setText(in);
        ((EditText) a.findViewById(R.id.edit_out)).setText(out);
        a.findViewById(R.id.btn_anom).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(CodeList.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals(7, pick.intent.getIntExtra("code_mode", -1));
        CodeList codes = Robolectric.buildActivity(CodeList.class, pick.intent).setup().get();
        shadowOf((ListView) codes.findViewById(R.id.list_param)).performItemClick(0);
        shadowOf(a).receiveResult(pick.intent, shadowOf(codes).getResultCode(), shadowOf(codes).getResultIntent());
        a.findViewById(R.id.btn_saveacc).performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        shadowOf(q).receiveResult(next.intent, Activity.RESULT_OK, shadowOf(a).getResultIntent());
        return next.intent.getStringExtra("FORMDATE");
    }

    private static double[] row(SQLiteDatabase db, String sql, String... args) {
        Cursor c = db.rawQuery(sql, args);
        assertTrue("no row: " + sql, c.moveToFirst());
        double[] r = new double[c.getColumnCount()];
        for (int i = 0; i < r.length; i++) r[i] = c.getDouble(i);
        c.close();
        return r;
    }

    // A cash-out entry with a 收支代碼 becomes a qmacc row, and the day's settlement header
    // (QNOM 0000) is created for it with the entry's net amount.
    @Test
    public void cashOutEntry_writesQmaccRowAndSettlementHeader() {
        QMacc q = openQMacc();
        String day = addEntry(q, "0", "200");

        SQLiteDatabase db = Utilis.getDB(menu);
        Cursor c = db.rawQuery("select QNOM,QATYPE,MINTO,MOUT,DEPTNO,FORMNO,EMPID from qmacc where FORMDATE=? and QNOM<>'0000'",
                new String[]{day});
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("5101", c.getString(0));
        assertEquals("文具", c.getString(1));
        assertEquals(0.0, c.getDouble(2), 0.001);
        assertEquals(200.0, c.getDouble(3), 0.001);
        assertEquals("AA", c.getString(4));
        assertTrue(c.getString(5), c.getString(5).startsWith("AA018"));
        assertEquals("001", c.getString(6));
        c.close();
        assertEquals(-200.0, row(db, "select MINTO from qmacc where FORMDATE=? and DEPTNO='AA' and QNOM='0000'", day)[0], 0.001);
        db.close();
    }

    // The header's MINTO is the net of the day's live entries: recomputed when an entry is added,
    // and again when one is deleted from the QMacc list (long-press 刪除-收支單).
    @Test
    public void settlementHeader_followsEntriesAddedAndDeleted() {
        QMacc q = openQMacc();
        String day = addEntry(q, "0", "200");
        sleep(1100); // CTIME (yyMMddHHmmss) tells a day's entries apart: a user takes that long
        addEntry(q, "500", "0");
        SQLiteDatabase db = Utilis.getDB(menu);
        String header = "select MINTO from qmacc where FORMDATE=? and DEPTNO='AA' and QNOM='0000'";
        assertEquals(300.0, row(db, header, day)[0], 0.001);
        db.close();

        if (!day.replace("-", "/").equals(DateUtil.getCurrentDate())) { // before 6 am the entry is the day before
            q.findViewById(R.id.btn_prev_datea).performClick();
        }
        ExpandableListView list = q.findViewById(R.id.list_item_expanda);
        list.expandGroup(0);
        // children: 0 = "add" placeholder, then the entries by CTIME; flat position 2 = first entry (out 200)
        list.getOnItemLongClickListener().onItemLongClick(list, null, 2, ExpandableListView.getPackedPositionForChild(0, 1));
        FirstRun.pick(1); // 刪除-收支單 (PSWD 0: no password asked)

        db = Utilis.getDB(menu);
        assertEquals(1, (int) row(db, "select count(*) from qmacc where FORMDATE=? and QNOM<>'0000'", day)[0]);
        assertEquals(500.0, row(db, header, day)[0], 0.001);
        db.close();
    }

    // 下一日 to a day without entries empties the list: the day before's settlement is no longer shown.
    @Test
    public void nextDayWithoutEntries_showsNoSettlement() {
        QMacc q = openQMacc();
        String day = addEntry(q, "0", "200");
        if (!day.replace("-", "/").equals(DateUtil.getCurrentDate())) { // before 6 am the entry is the day before
            q.findViewById(R.id.btn_prev_datea).performClick();
        }
        ExpandableListView list = q.findViewById(R.id.list_item_expanda);
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        q.findViewById(R.id.btn_next_datea).performClick();
        assertEquals(0, list.getExpandableListAdapter().getGroupCount());
    }

    // Daily settlement: MBETWEEN = this store's cash takings of the day (CASH+ORDCASH of settled
    // forms, plus pre-order payments), MINTO = net of the entries, MAFTER = MBEFORE + MBETWEEN +
    // MBALANCE + MINTO - MOUT. Another store's forms do not count. A second settlement for the
    // same day and store is refused.
    @Test
    public void dailySettlement_computedFromTheStoresTakingsAndEntries() {
        QMacc q = openQMacc();
        String day = addEntry(q, "0", "200");
        SQLiteDatabase db = Utilis.getDB(menu);
        String ins = "insert into qhead(TR,QKIND,FORMNO,DEPTNO,ISCONFIRM,ISCHECK,FINEDATE,ORDDATE,CASH,ORDCASH,CARD,ORDCARD,ATM,TRCASH)"
                + " values('0','30',?,?,?,?,?,?,?,?,?,0,0,0)";
        db.execSQL(ins, new Object[]{"F1", "AA", "Y", "N", day, "", 1200, 300, 400});  // settled sale
        db.execSQL(ins, new Object[]{"F2", "AA", "N", "Y", "", day, 100, 0, 0});      // pre-order paid today
        db.execSQL(ins, new Object[]{"F3", "B2", "N", "Y", "", day, 999, 0, 0});      // other store
        db.close();

        if (!day.replace("-", "/").equals(DateUtil.getCurrentDate())) {
            q.findViewById(R.id.btn_prev_datea).performClick();
        }
        ExpandableListView list = q.findViewById(R.id.list_item_expanda);
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, ExpandableListView.getPackedPositionForGroup(0));
        FirstRun.pick(0); // 編輯-結算單
        ShadowActivity.IntentForResult edit = shadowOf(q).getNextStartedActivityForResult();
        assertEquals(0, edit.intent.getIntExtra("MODE", -1));
        assertEquals(1, edit.intent.getIntExtra("ADDEDIT", -1));
        AMacc a = Robolectric.buildActivity(AMacc.class, edit.intent).setup().get();
        assertEquals(1600.0, Utilis.toDouble(((EditText) a.findViewById(R.id.edit_between)).getText().toString()), 0.001);
        assertEquals(-200.0, Utilis.toDouble(((EditText) a.findViewById(R.id.edit_minto)).getText().toString()), 0.001);
        ((EditText) a.findViewById(R.id.edit_before)).setText("1000");
        ((EditText) a.findViewById(R.id.edit_balance)).setText("-50");
        ((EditText) a.findViewById(R.id.edit_mout)).setText("800");
        assertEquals(1550.0, Utilis.toDouble(((EditText) a.findViewById(R.id.edit_after)).getText().toString()), 0.001);
        a.findViewById(R.id.btn_saveacc).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());

        db = Utilis.getDB(menu);
        double[] h = row(db, "select MBEFORE,MBETWEEN,MBALANCE,MINTO,MOUT,MAFTER from qmacc where FORMDATE=? and DEPTNO='AA' and QNOM='0000'", day);
        assertArrayEquals(new double[]{1000, 1600, -50, -200, 800, 1550}, h, 0.001);
        assertEquals(1, (int) row(db, "select count(*) from qmacc where QNOM='0000'")[0]);
        db.close();

        // a new settlement (btn_btn5a) for the same day and store is refused
        shadowOf(q).receiveResult(edit.intent, Activity.RESULT_OK, null);
        q.findViewById(R.id.btn_btn5a).performClick();
        Intent settle = shadowOf(q).getNextStartedActivityForResult().intent;
        AMacc s = Robolectric.buildActivity(AMacc.class, settle).setup().get();
        ShadowLooper.idleMainLooper();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("已存在"));
        assertTrue(s.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(s).getResultCode());
    }

    // The title button opens the cash drawer: ESC p 0 d … to SYS/BAR_IP T6:T7 (127.0.0.1:9600),
    // only when T7 is 9600 or 9100; another port only tells the user.
    @Test
    public void titleButton_opensCashDrawerOnlyOnDrawerPort() throws Exception {
        QMacc q = openQMacc();
        q.findViewById(R.id.btn_btn4a).performClick();
        Intent next = shadowOf(q).getNextStartedActivityForResult().intent;
        AMacc a = Robolectric.buildActivity(AMacc.class, next).setup().get();

        ServerSocket drawer;
        try {
            drawer = new ServerSocket(9600, 1, InetAddress.getByName("127.0.0.1"));
        } catch (BindException e) { // 9600 busy here: the code takes 9100 too
            drawer = new ServerSocket(9100, 1, InetAddress.getByName("127.0.0.1"));
            Utilis.putIni(menu, "SYS", "BAR_IP", "9100", 7);
        }
        try {
            drawer.setSoTimeout(10000);
            a.findViewById(R.id.ibtn_title).performClick();
            byte[] got;
            try (Socket s = drawer.accept(); InputStream in = s.getInputStream()) {
                got = readAll(in);
            }
            assertEquals(5, got.length);
            assertArrayEquals(new byte[]{0x1b, 'p', 0, 'd'}, Arrays.copyOf(got, 4));
        } finally {
            drawer.close();
        }

        Utilis.putIni(menu, "SYS", "BAR_IP", "9102", 7);
        a.findViewById(R.id.ibtn_title).performClick();
        assertEquals("電子錢櫃,尚未連結,無法開櫃", ShadowToast.getTextOfLatestToast());
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[64];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    // With the cloud off (SYS/IMPORT T3 = 0, the seed) saving and listing qmacc send nothing:
    // no upload file <YEAR T7>/AA01_aa0_QMACC.csv, the sync stamp SYS/SEASON T5 stays 0, rows stay TR 0.
    @Test
    public void cloudOff_qmaccSyncSendsNothing() {
        QMacc q = openQMacc();
        String day = addEntry(q, "500", "0");
        q.findViewById(R.id.btn_top2a).performClick(); // grouping change also runs the sync
        File upload = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                + Utilis.getIni(menu, "SYS", "YEAR", 7), "AA01_aa0_QMACC.csv");
        assertFalse(upload.exists());
        assertEquals("0", Utilis.getIni(menu, "SYS", "SEASON", 5));
        SQLiteDatabase db = Utilis.getDB(menu);
        assertEquals(2, (int) row(db, "select count(*) from qmacc where FORMDATE=? and TR='0'", day)[0]);
        db.close();
    }
}
