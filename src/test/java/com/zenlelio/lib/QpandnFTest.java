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

import com.fenrero.main.R;
import com.zenlelio.main.FirstRun;
import com.zenlelio.main.MainMenu;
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J17 stock-taking of a store (StockManage row 8 盤點 → QpandnF 門市): build the count sheet from
 * the booked stock, scan goods, post the temporary counts. Counted-minus-booked is the difference
 * (ADEFN) everywhere: in the DATA entries (field 5), on the sheet row and in the day's totals.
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
        MainMenu menu = FirstRun.installAndStart().get();
        menu.findViewById(R.id.layout_csetting).performClick();
        StockManage stock = Robolectric.buildActivity(StockManage.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();
        Intent next = tapRow(stock, R.id.listview, 8); // 盤點
        assertEquals(QpandnF.class.getName(), next.getComponent().getClassName());
        QpandnF pan = Robolectric.buildActivity(QpandnF.class, next).setup().get();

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
        shadowOf(pan).receiveResult(pick, Activity.RESULT_OK, shadowOf(stores).getResultIntent());
        pan.findViewById(R.id.btn_dpndn).performClick(); // count date: keep the offered one
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        pan.findViewById(R.id.btn_add).performClick();   // 建立盤點清冊
        ShadowLooper.idleMainLooper();

        tapRow(pan, R.id.list_pditem, 0);  // the new sheet of S01
        FirstRun.pick(0);                  // 暫盤中,繼續盤點
        return pan;
    }

    /** Earlier confirmed forms: a shipment of 5 G1-01-M to S01 and a sale of 1 there. */
    private static void bookStock(Activity a) {
        SQLiteDatabase db = Utilis.getDB(a);
        ContentValues v = new ContentValues();
        v.put("TR", "20"); v.put("QKIND", "20"); v.put("FORMNO", "AA012001"); v.put("FORMDATE", "2020-01-15");
        v.put("ISCONFIRM", "Y"); v.put("USER", "S01"); v.put("DEPTNO", "AA");
        v.put("GOODSNO", "G1"); v.put("GOODSNOS", "G1-01-M"); v.put("GOODSNAME", "T恤"); v.put("PIC", "");
        v.put("COLOR", "01"); v.put("UNIT1", "黑色"); v.put("SIZE", "M");
        v.put("P1", 100); v.put("P2", 200); v.put("P3", 250); v.put("P4", 300); v.put("P5", 500);
        v.put("UNIT10", 0); v.put("UNIT20", 5); v.put("UNIT30", 0); v.put("UNIT40", 0);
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
}
