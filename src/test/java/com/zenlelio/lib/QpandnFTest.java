package com.zenlelio.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import com.fenrero.main.R;
import com.zenlelio.main.FirstRun;
import com.zenlelio.main.MainMenu;
import com.zenlelio.main.Outputs;
import com.zenlelio.main.QCust;
import com.zenlelio.main.QCustff;
import com.zenlelio.main.StockManage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Stock-taking of a store (StockManage row 8 盤點 → QpandnF 門市): build the count sheet from
 * the booked stock, scan goods, post the temporary counts. Counted-minus-booked is the difference
 * (ADEFN) everywhere: in the DATA entries (field 5), on the sheet row and in the day's totals.
 * The warehouse (總倉) sheet is posted, read back, invoiced and reopened.
 */
@RunWith(RobolectricTestRunner.class)
public class QpandnFTest {

    private static final String QMTRIO = "zenlelio/data/20123/qmtrio.sdb";

    /**
     * From the start to a new store count sheet for store S01 (added through QCustff → QCust),
     * which got 5 pieces of G1-01-M in a shipment and sold 1: 4 booked. Returns the screen in
     * the sheet's detail (counting) view.
     */
    private static QpandnF countSheet() {
        QpandnF pan = openPan();
        pan.findViewById(R.id.layout_deptpndn).performClick(); // 門市
        pan.findViewById(R.id.btn_add).performClick();         // 新增盤表 → pick the store
        Intent pick = shadowOf(pan).getNextStartedActivity();
        assertEquals(QCustff.class.getName(), pick.getComponent().getClassName());
        assertEquals(20, pick.getIntExtra("qcustf_qkind", 0));
        QCustff stores = Robolectric.buildActivity(QCustff.class, pick).setup().get();
        Intent add = shadowOf(stores).getNextStartedActivity(); // no other store yet: QCust to add one
        assertEquals(QCust.class.getName(), add.getComponent().getClassName());
        QCust cust = Robolectric.buildActivity(QCust.class, add).setup().get();
        ((EditText) cust.findViewById(R.id.edCustno)).setText("S01");
        ((EditText) cust.findViewById(R.id.edCustname)).setText("西門店");
        ((EditText) cust.findViewById(R.id.eddiscount)).setText("80");
        cust.findViewById(R.id.btn_save).performClick();
        assertTrue(cust.isFinishing());
        shadowOf(stores).receiveResult(add, Activity.RESULT_OK, shadowOf(cust).getResultIntent());
        tapRow(stores, R.id.mylistView1, 0);
        FirstRun.pick(0); // 選取
        assertTrue(stores.isFinishing());

        bookStock(pan);
        buildSheet(pan, pick, stores);
        return pan;
    }

    /** From the start: MainMenu → 採購/庫存 → StockManage row 8 (盤點) → QpandnF. */
    private static QpandnF openPan() {
        MainMenu menu = FirstRun.installAndStart().get();
        menu.findViewById(R.id.layout_csetting).performClick();
        StockManage stock = Robolectric.buildActivity(StockManage.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();
        Intent next = tapRow(stock, R.id.listview, 8); // 盤點
        assertEquals(QpandnF.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(QpandnF.class, next).setup().get();
    }

    /** The party picked in {@code picker} comes back; keep the offered count date, build the sheet, open it to count. */
    private static void buildSheet(QpandnF pan, Intent pick, Activity picker) {
        shadowOf(pan).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        pan.findViewById(R.id.btn_dpndn).performClick(); // count date: keep the offered one
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        pan.findViewById(R.id.btn_add).performClick();   // 建立盤點清冊
        ShadowLooper.idleMainLooper();

        tapRow(pan, R.id.list_pditem, 0);  // the new sheet
        FirstRun.pick(0);                  // 暫盤中,繼續盤點
    }

    /**
     * Earlier confirmed forms: a receipt of 10 G1-01-M at the warehouse AA, a shipment of 5 of them
     * to S01 and a sale of 1 there; the goods' item master row.
     */
    private static void bookStock(Activity a) {
        SQLiteDatabase db = Utilis.getDB(a);
        ContentValues d = new ContentValues();
        d.put("TR", "0"); d.put("SUPPLY", "K001"); d.put("GOODSNO", "G1"); d.put("GOODSNAME", "T恤"); d.put("BATCH", "3G1");
        d.put("P0", 80); d.put("P1", 100); d.put("P2", 200); d.put("P3", 250); d.put("P4", 300); d.put("P5", 500);
        d.put("COLORNO", "01"); d.put("COLOR", "黑色"); d.put("SIZE", "M,L"); d.put("INLIST", "0,0"); d.put("PIC", "");
        db.insert("qdetail", null, d);
        ContentValues v = new ContentValues();
        v.put("TR", "10"); v.put("QKIND", "10"); v.put("FORMNO", "AA011201"); v.put("FORMDATE", "2020-01-15");
        v.put("ISCONFIRM", "Y"); v.put("USER", "K001"); v.put("DEPTNO", "AA");
        v.put("GOODSNO", "G1"); v.put("GOODSNOS", "G1-01-M"); v.put("GOODSNAME", "T恤"); v.put("PIC", "");
        v.put("COLOR", "01"); v.put("UNIT1", "黑色"); v.put("SIZE", "M");
        v.put("P1", 100); v.put("P2", 200); v.put("P3", 250); v.put("P4", 300); v.put("P5", 500);
        v.put("UNIT10", 10); v.put("UNIT20", 0); v.put("UNIT30", 0); v.put("UNIT40", 0);
        db.insert("qitems", null, v);
        v.put("TR", "20"); v.put("QKIND", "20"); v.put("FORMNO", "AA012001"); v.put("USER", "S01");
        v.put("UNIT10", 0); v.put("UNIT20", 5);
        db.insert("qitems", null, v);
        v.put("TR", "31"); v.put("QKIND", "31"); v.put("FORMNO", "A1312001"); v.put("USER", "ZS01");
        v.put("DEPTNO", "S01"); v.put("UNIT20", 0); v.put("UNIT30", 1);
        db.insert("qitems", null, v);
        db.close();
    }

    private static Intent tapRow(Activity a, int listId, int pos) {
        AdapterView<?> lv = (AdapterView<?>) a.findViewById(listId);
        lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
        ShadowLooper.idleMainLooper();
        return shadowOf(a).getNextStartedActivity();
    }

    /** Long-presses row {@code pos} of the list; returns whether the press was taken. */
    private static boolean longPress(QpandnF pan, int pos) {
        AdapterView<?> lv = (AdapterView<?>) pan.findViewById(R.id.list_pditem);
        boolean taken = lv.getOnItemLongClickListener().onItemLongClick(lv, null, pos, pos);
        ShadowLooper.idleMainLooper();
        return taken;
    }

    private static int rows(QpandnF pan) {
        return ((AdapterView<?>) pan.findViewById(R.id.list_pditem)).getAdapter().getCount();
    }

    private static void scan(QpandnF pan, String code) {
        ((EditText) pan.findViewById(R.id.pedIn)).setText(code);
        pan.findViewById(R.id.pbtn_input).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** ASTKN, APANN, APIN, ADEFN, ADEFM, UNITPRICE, DISCOUNT, DATA of the S01 row with this GOODSNO. */
    private static String[] pandn(String goods) {
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(
                new File(Environment.getExternalStorageDirectory(), QMTRIO), null);
        Cursor c = db.rawQuery("select ASTKN,APANN,APIN,ADEFN,ADEFM,UNITPRICE,DISCOUNT,DATA from qpandn"
                + " where USER=? and PNDNFKIND=1 and GOODSNO=?", new String[]{"S01", goods});
        try {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            String[] r = new String[8];
            for (int i = 0; i < 8; i++) r[i] = c.getString(i);
            return r;
        } finally {
            c.close();
            db.close();
        }
    }

    private static double d(String s) {
        return Double.parseDouble(s);
    }

    /** Booked 4, one counted: the difference is 1 − 4 = −3 on the row, in DATA and after posting. */
    @Test
    public void countOnePieceShowsDifference() {
        QpandnF pan = countSheet();
        String[] r = pandn("G1");
        assertEquals(4, d(r[0]), 0);  // booked: 5 shipped in − 1 sold
        assertEquals(-4, d(r[3]), 0); // nothing counted yet
        assertEquals(80, d(r[6]), 0); // the store's discount

        scan(pan, "g1-01-m");
        r = pandn("G1");
        double price = d(r[5]);
        assertEquals(1, d(r[2]), 0);                    // APIN: counted, temporary
        assertEquals(-3, d(r[3]), 0);                   // ADEFN = (APANN + APIN) − ASTKN
        assertEquals(-3 * price * 80 / 100, d(r[4]), 1e-6); // ADEFM = ADEFN × UNITPRICE × DISCOUNT/100
        assertTrue(r[7], r[7].startsWith("01,黑色,M,1,0,-3,4,"));

        pan.findViewById(R.id.btn_save).performClick(); // (暫盤)存入
        ShadowLooper.idleMainLooper();
        r = pandn("G1");
        assertEquals(1, d(r[1]), 0);  // APANN
        assertEquals(0, d(r[2]), 0);  // APIN
        assertEquals(-3, d(r[3]), 0);
        assertEquals(-3 * price * 80 / 100, d(r[4]), 1e-6);
        String[] total = pandn("");   // the sheet's total row (ID 3)
        assertEquals(4, d(total[0]), 0);
        assertEquals(1, d(total[1]), 0);
        assertEquals(-3, d(total[3]), 0);
    }

    /** An incomplete code is refused; 盤退(-) takes a piece off; an unbooked size is added. */
    @Test
    public void scanRules() {
        QpandnF pan = countSheet();
        scan(pan, "G1-01");
        assertEquals("G1-01__貨號輸入不完整!!請重新輸入貨號", ShadowToast.getTextOfLatestToast());
        assertEquals(0, d(pandn("G1")[2]), 0);

        scan(pan, "G1-01-M");
        scan(pan, "G1-01-M");
        pan.findViewById(R.id.btn_cmd).performClick(); // 盤進(+) → 盤退(-)
        scan(pan, "G1-01-M");
        String[] r = pandn("G1");
        assertEquals(1, d(r[2]), 0);
        assertEquals(-3, d(r[3]), 0);

        pan.findViewById(R.id.btn_cmd).performClick(); // → 僅查詢
        pan.findViewById(R.id.btn_cmd).performClick(); // → 盤進(+)
        scan(pan, "G1-01-L");
        r = pandn("G1");
        assertEquals(2, d(r[2]), 0);
        assertEquals(-2, d(r[3]), 0);
        assertTrue(r[7], r[7].contains("，01,黑色,L,1,0,1,0,"));
    }

    /**
     * 總倉 (the own warehouse AA, 5 booked): 3 counted; 暫盤表入帳 keeps the sheet listed; 盤差轉盤售單
     * books the 2 missing at the sheet's price; the posted sheet opens and its goods take a long
     * press; 專櫃請款單 draws its A4 page; 取消過帳 lists the sheet again among the current ones.
     */
    @Test
    public void headWarehousePostInvoiceAndReopen() {
        QpandnF pan = openPan();
        bookStock(pan);
        pan.findViewById(R.id.layout_aapndn).performClick(); // 總倉
        pan.findViewById(R.id.btn_add).performClick();       // 新增盤表: the warehouse comes back at once
        Intent pick = shadowOf(pan).getNextStartedActivity();
        buildSheet(pan, pick, Robolectric.buildActivity(QCustff.class, pick).setup().get());
        for (int i = 0; i < 3; i++) scan(pan, "G1-01-M");
        pan.findViewById(R.id.btn_exit).performClick();       // back to the sheet list
        ShadowLooper.idleMainLooper();

        longPress(pan, 0);
        FirstRun.pick(5);                                    // 暫盤表入帳
        assertEquals(1, rows(pan));
        longPress(pan, 0);
        FirstRun.pick(6);                                    // 盤好後,盤點過帳
        FirstRun.pick(0);                                    // 盤差轉盤售單
        String[] line = Outputs.row("select QKIND,DEPTNO,UNIT30,UNITPRICE,SUBPRICE from qitems where EMPID='PAN'");
        assertEquals("30", line[0]);
        assertEquals("AA", line[1]);
        assertEquals(2, d(line[2]), 0);                        // 5 booked − 3 counted
        assertEquals(250, d(line[3]), 0);                      // the warehouse's 批發價 (AA trade type 3)
        assertEquals(500, d(line[4]), 0);

        pan.findViewById(R.id.btn_savein).performClick();      // 以前盤表
        ShadowLooper.idleMainLooper();
        tapRow(pan, R.id.list_pditem, 0);                       // the posted sheet's goods
        assertEquals(1, rows(pan));
        assertFalse(longPress(pan, 0));                         // a posted goods row has no menu
        pan.findViewById(R.id.btn_exit).performClick();
        ShadowLooper.idleMainLooper();

        longPress(pan, 0);
        FirstRun.pick(3);                                      // 專櫃請款單: the sale of the difference
        invoiceDrawn(pan);
        longPress(pan, 0);
        FirstRun.pick(2);                                      // 取消過帳,重新盤點
        FirstRun.pick(1);
        assertEquals(1, rows(pan));
        assertNull(Outputs.row("select FORMNO from qitems where EMPID='PAN'"));

        longPress(pan, 0);
        FirstRun.pick(7);                                      // 直接將盤表直接過帳: no form
        pan.findViewById(R.id.btn_savein).performClick();      // 以前盤表
        ShadowLooper.idleMainLooper();
        longPress(pan, 0);
        FirstRun.pick(3);                                      // 專櫃請款單 with neither shipments nor sales
        invoiceDrawn(pan);
    }

    /**
     * QpandnFF, 總倉 with 歷史價 (the last price type) picked: the totals and the new sheet take the forms'
     * UNITPRICE, not a count.
     */
    @Test
    public void historyPriceSheetTakesTheFormsUnitPrice() {
        QpandnFF pan = Robolectric.buildActivity(QpandnFF.class, openPan().getIntent()).setup().get();
        bookStock(pan);
        SQLiteDatabase db = Utilis.getDB(pan);
        db.execSQL("update qitems set UNITPRICE=450");
        db.close();
        pan.findViewById(R.id.layout_aapndn).performClick(); // 總倉
        pan.findViewById(R.id.btn_add).performClick();       // 新增盤表: the warehouse comes back at once
        Intent pick = shadowOf(pan).getNextStartedActivity();
        shadowOf(pan).receiveResult(pick, Activity.RESULT_OK,
                shadowOf(Robolectric.buildActivity(QCustff.class, pick).setup().get()).getResultIntent());
        ((Spinner) pan.findViewById(R.id.spinner_pri)).setSelection(6); // 歷史價
        ShadowLooper.idleMainLooper();
        pan.findViewById(R.id.btn_dpndn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        pan.findViewById(R.id.btn_add).performClick();       // 建立盤點清冊
        ShadowLooper.idleMainLooper();
        SQLiteDatabase q = SQLiteDatabase.openOrCreateDatabase(new File(Environment.getExternalStorageDirectory(), QMTRIO), null);
        assertEquals("450", Outputs.first(q, "select UNITPRICE from qpandn where USER='AA' and GOODSNO='G1'")[0]);
    }

    /**
     * 總倉 whose trade type is 歷史價: its new sheet and a goods scanned onto it take the forms' UNITPRICE,
     * not a count, and its counter invoice is drawn.
     */
    @Test
    public void historyPriceCountSheetTakesTheFormsUnitPrice() {
        QpandnF pan = openPan();
        bookStock(pan);
        SQLiteDatabase db = Utilis.getDB(pan);
        db.execSQL("update qitems set UNITPRICE=450");
        db.execSQL("update qcust set TRADETYPE=6 where CUSTNO='AA'");
        db.execSQL("insert into qdetail (GOODSNO,BATCH,COLORNO,COLOR,SIZE) values ('G2','3G2','01','黑色','M')");
        db.execSQL("insert into qitems (GOODSNO,ISCONFIRM,UNITPRICE) values ('G2','Y',600)");
        db.close();
        pan.findViewById(R.id.layout_aapndn).performClick(); // 總倉
        pan.findViewById(R.id.btn_add).performClick();       // 新增盤表: the warehouse comes back at once
        Intent pick = shadowOf(pan).getNextStartedActivity();
        buildSheet(pan, pick, Robolectric.buildActivity(QCustff.class, pick).setup().get());
        scan(pan, "G2-01-M");                                // goods not on the sheet yet
        SQLiteDatabase q = SQLiteDatabase.openOrCreateDatabase(new File(Environment.getExternalStorageDirectory(), QMTRIO), null);
        String[] price = Outputs.first(q, "select (select UNITPRICE from qpandn where USER='AA' and GOODSNO='G1'),"
                + "(select UNITPRICE from qpandn where USER='AA' and GOODSNO='G2')");
        assertEquals(450, d(price[0]), 0);
        assertEquals(600, d(price[1]), 0);
        pan.findViewById(R.id.btn_exit).performClick();
        ShadowLooper.idleMainLooper();
        longPress(pan, 0);
        FirstRun.pick(6);                                    // 盤好後,盤點過帳
        FirstRun.pick(0);                                    // 盤差轉盤售單
        pan.findViewById(R.id.btn_savein).performClick();    // 以前盤表
        ShadowLooper.idleMainLooper();
        longPress(pan, 0);
        FirstRun.pick(3);                                    // 專櫃請款單
        invoiceDrawn(pan);
    }

    /** The screen started MkqrSt for a counter invoice (MODE 14), which drew its first page. */
    private static void invoiceDrawn(QpandnF pan) {
        Intent a4 = shadowOf(pan).getNextStartedActivity();
        assertEquals(MkqrSt.class.getName(), a4.getComponent().getClassName());
        assertEquals(14, a4.getIntExtra("MODE", 0));
        MkqrSt mk = Robolectric.buildActivity(MkqrSt.class, a4).setup().get();
        File png = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                + Utilis.getIni(mk, "SYS", "YEAR", 6), "mkqrst_100.png");
        assertTrue(png.getPath(), png.length() > 0);
        png.delete();
    }
}
