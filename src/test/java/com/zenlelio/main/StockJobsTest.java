/*
 * Runs the purchasing and stock jobs end to end under Robolectric. Each test reaches StockManage
 * through openStock and seeds the database directly (itemMaster, received, raw SQL). It then walks
 * the screens: it takes each started intent, builds the next activity from it, and hands that
 * activity's result intent back with receiveResult. Finally it checks the saved qhead, qitems and
 * qc_default rows through Outputs.row. The order matters: an action must start an activity before
 * getNextStartedActivity is read. The main looper is idled after clicks so that posted work runs
 * before the database is queried.
 */
package com.zenlelio.main;

import static com.zenlelio.main.FirstRun.click;
import static com.zenlelio.main.FirstRun.open;
import static com.zenlelio.main.Outputs.row;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrero.main.R;
import com.zenlelio.code.CodeList;
import com.zenlelio.lib.DateUtil;
import com.zenlelio.lib.GalleryViewP;
import com.zenlelio.lib.QPosSave;
import com.zenlelio.lib.Utilis;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs of the purchasing/stock menu (MainMenu layout_csetting → StockManage). */
@RunWith(RobolectricTestRunner.class)
public class StockJobsTest {

    /** First run, main menu, tap 採購/庫存 (layout_csetting): the StockManage screen. */
    static StockManage openStock() {
        MainMenu menu = FirstRun.installAndStart().get();
        menu.findViewById(R.id.layout_csetting).performClick();
        // getNextStartedActivity removes the intent the menu just started. Building StockManage
        // with that same intent and setup() runs create, start and resume, so its list is filled.
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(StockManage.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(StockManage.class, next).setup().get();
    }

    /** Taps row {@code pos} of the list {@code listId} and returns the intent the screen starts. */
    static Intent tapRow(Activity a, int listId, int pos) {
        ListView lv = (ListView) a.findViewById(listId);
        // performItemClick needs a row view, so the adapter builds a fresh one for pos. After the
        // looper is idled, the intent the tap started is popped; it is null if the tap started
        // nothing.
        lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, lv.getItemIdAtPosition(pos));
        ShadowLooper.idleMainLooper();
        return shadowOf(a).getNextStartedActivity();
    }


    // ---- purchase parameters ----

    @Test
    public void parametersSavedToQcDefault() {
        StockManage stock = openStock();
        Intent next = tapRow(stock, R.id.listview, 0); // 採購參數設定
        assertEquals(AParam.class.getName(), next.getComponent().getClassName());
        AParam param = Robolectric.buildActivity(AParam.class, next).setup().get();
        // The defaults screen opens with the supplier K001 already stored in qc_default, which the
        // second test also relies on.
        assertEquals("K001", ((EditText) param.findViewById(R.id.edit_supply)).getText().toString());

        ((EditText) param.findViewById(R.id.edit_batch)).setText("3G9");
        param.findViewById(R.id.btn_save).performClick();
        // The save posts its toast and finish, so the looper must run before either can be
        // checked.
        ShadowLooper.idleMainLooper();

        assertEquals("修改資料成功", ShadowToast.getTextOfLatestToast());
        assertTrue(param.isFinishing());
        // row returns the columns of the first result row as strings; this shows the new batch
        // reached qc_default.
        assertEquals("3G9", row("select BATCH from qc_default")[0]);
    }

    /** Picking another country clears the supplier; save is refused until a supplier is picked. */
    @Test
    public void countryChangeClearsSupplierAndSaveNeedsOne() {
        AParam param = Robolectric.buildActivity(AParam.class,
                tapRow(openStock(), R.id.listview, 0)).setup().get();

        param.findViewById(R.id.edit_country).performClick();
        Intent pick = shadowOf(param).getNextStartedActivity();
        assertEquals(CodeList.class.getName(), pick.getComponent().getClassName());
        assertEquals(1, pick.getIntExtra("edit_mode", 0));
        CodeList list = Robolectric.buildActivity(CodeList.class, pick).setup().get();
        tapRow(list, R.id.list_param, 0); // 台灣 (_ID 1)
        assertTrue(list.isFinishing());
        // receiveResult matches the pick intent to its request code and feeds the picker's result
        // back into the open AParam.
        shadowOf(param).receiveResult(pick, Activity.RESULT_OK, shadowOf(list).getResultIntent());

        // Choosing a country empties the supplier field and resets the bill rate to 1.0, even
        // though the stored supplier was K001.
        assertEquals("", ((EditText) param.findViewById(R.id.edit_supply)).getText().toString());
        assertEquals("1.0", ((EditText) param.findViewById(R.id.edit_billrate)).getText().toString());
        param.findViewById(R.id.btn_save).performClick();
        // The supplier is checked first. The batch still holds its old value here, so the refusal
        // comes only from the empty supplier.
        assertEquals("請輸入廠商編號", ShadowToast.getTextOfLatestToast());
        assertFalse(param.isFinishing());
        // Nothing was written: qc_default keeps K001 because the refused save did not touch it.
        assertEquals("K001", row("select FACTNO from qc_default")[0]);

        param.findViewById(R.id.edit_supply).performClick();
        Intent fact = shadowOf(param).getNextStartedActivity();
        assertEquals(AccountList.class.getName(), fact.getComponent().getClassName());
        assertEquals(2, fact.getIntExtra("mode", 0));
        assertEquals(1, fact.getIntExtra("countryid", 0)); // suppliers of the picked country
        AccountList accounts = Robolectric.buildActivity(AccountList.class, fact).setup().get();
        // findRow looks up F1203 by supplier number instead of assuming its position in the list.
        tapRow(accounts, R.id.listview1, findRow(accounts, "F1203"));
        shadowOf(param).receiveResult(fact, Activity.RESULT_OK, shadowOf(accounts).getResultIntent());

        ((EditText) param.findViewById(R.id.edit_batch)).setText("");
        param.findViewById(R.id.btn_save).performClick();
        assertEquals("請輸入批號", ShadowToast.getTextOfLatestToast());
        ((EditText) param.findViewById(R.id.edit_batch)).setText("CN1");
        param.findViewById(R.id.btn_save).performClick();
        assertTrue(param.isFinishing());
        String[] r = row("select FACTNO,COUNTRY,BILLRATE,BATCH from qc_default");
        assertEquals("F1203", r[0]);
        assertEquals("1", r[1]);
        // BILLRATE is compared as a number because its stored text form may be "1" or "1.0".
        assertEquals(1.0, Double.parseDouble(r[2]), 1e-9);
        assertEquals("CN1", r[3]);
    }

    // ---- supplier receipt ----

    /** The item master row (qdetail) of goods {@code goods}: black (01), sizes M,L, from supplier K001. */
    static void itemMaster(Activity a, String goods) {
        // Opens and closes its own database handle. The colour 01 with sizes M,L makes every
        // receipt of this goods expand into two size lines, and P0 to P5 run 100, 120, 200, 250,
        // 300, 500.
        SQLiteDatabase db = Utilis.getDB(a);
        ContentValues v = new ContentValues();
        v.put("TR", "0"); v.put("SUPPLY", "K001"); v.put("COUNTRY", "1"); v.put("SOURCENO", "S-" + goods);
        v.put("GOODSNO", goods); v.put("GOODSTYPE", "1"); v.put("GOODSNAME", "T恤"); v.put("UNIT1", "件"); v.put("UNIT2", "");
        v.put("UNIT", 1); v.put("BATCH", "3G1"); v.put("BILL", 100); v.put("BILLRATE", 1); v.put("ADDCOST", 0);
        v.put("P0", 100); v.put("P1", 120); v.put("P2", 200); v.put("P3", 250); v.put("P4", 300); v.put("P5", 500);
        v.put("SEASON", "1"); v.put("PS", ""); v.put("CREATEDATETIME", "120101100000"); v.put("STATE", "0");
        v.put("PIC", ""); v.put("PICTURE", ""); v.put("QUALITY_ID", 0); v.put("WASH_ID", 0);
        v.put("COLORNO", "01"); v.put("COLOR", "黑色"); v.put("SIZE", "M,L"); v.put("INLIST", "0,0");
        v.put("ACCOUNT", 1);
        db.insert("qdetail", null, v);
        db.close();
    }

    static void type(APos pos, String code) {
        EditText in = (EditText) pos.findViewById(R.id.edIn);
        in.setText(code);
        // Enter on the input field is how APos takes a typed code. Idling lets the lookup and any
        // started screen happen before the caller looks.
        in.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void supplierReceiptOfNewGoods() {
        StockManage stock = openStock();
        itemMaster(stock, "G1");
        itemMaster(stock, "G2");
        Intent next = tapRow(stock, R.id.listview, 2); // 廠商進貨
        // The receipt row opens the form list with kind 10, searching department AA.
        assertEquals(10, next.getIntExtra("QPosff", 0));
        assertEquals("AA", next.getStringExtra("search_dept"));
        QPosff list = open(QPosff.class, next);
        Intent started = click(list, R.id.btn_new);
        assertEquals(10, started.getIntExtra("pos_qkind", 0));
        APos pos = open(APos.class, started);
        String fno = ((TextView) pos.findViewById(R.id.btn_fno)).getText().toString();
        // The form number begins AA011. A kind 10 qhead row with the default supplier K001 as USER
        // exists as soon as APos opens, before any line is added.
        assertTrue(fno, fno.startsWith("AA011"));
        assertEquals("K001", row("select USER from qhead where FORMNO=? and QKIND='10'", fno)[0]);

        // 3 of each of the two sizes gives 6 in UNIT10 on two lines, and nothing in UNIT30. The
        // code is typed in lower case, yet the lines hold G1.
        receive(pos, "g1", "3");                            // new goods: 3 of every size
        String[] r = row("select count(*),sum(UNIT10),sum(UNIT30),min(SUPPLY),min(QKIND) from qitems where FORMNO=?", fno);
        assertEquals("2", r[0]);   // G1-01-M and G1-01-L
        assertEquals(6, Double.parseDouble(r[1]), 0);
        assertEquals(0, Double.parseDouble(r[2]), 0);
        assertEquals("K001", r[3]);
        assertEquals("10", r[4]);
        assertEquals(2, ((ListView) pos.findViewById(R.id.list_pitem)).getAdapter().getCount());
        receive(pos, "g2", "2");                            // the next goods: priced as the first
        // G2 lines take DISCOUNT 100, so SUBPRICE sums to 2 sizes × 2 pieces × 100 = 400.
        r = row("select count(*),sum(UNIT10),min(DISCOUNT),sum(SUBPRICE) from qitems where FORMNO=? and GOODSNO='G2'", fno);
        assertEquals("2", r[0]);
        assertEquals(4, Double.parseDouble(r[1]), 0);
        assertEquals(100, Double.parseDouble(r[2]), 0);
        assertEquals(4 * 100, Double.parseDouble(r[3]), 0);

        Intent save = click(pos, R.id.btn_save);           // 存檔: check-out screen
        assertEquals(10, save.getIntExtra("pos_qkind", 0));
        QPosSave chk = open(QPosSave.class, save);
        chk.findViewById(R.id.now_icash).performClick();   // paid in cash, the whole amount
        chk.findViewById(R.id.now_save).performClick();
        ShadowLooper.idleMainLooper();
        // Only after the check-out result is handed back to APos does the form settle, marking
        // qhead and every qitems line ISCONFIRM Y.
        shadowOf(pos).receiveResult(save, Activity.RESULT_OK, shadowOf(chk).getResultIntent());
        ShadowLooper.idleMainLooper();
        r = row("select ISCONFIRM,ASUM,HANDNO from qhead where FORMNO=?", fno);
        assertEquals("Y", r[0]);
        // ASUM is (6 + 4) pieces × 100 = 1000.
        assertEquals(10 * 100, Double.parseDouble(r[1]), 0); // K001's trade type 0: P0 (外幣價)
        assertEquals("Y", row("select min(ISCONFIRM) from qitems where FORMNO=?", fno)[0]);
    }

    /** Picking the supplier of a receipt (Qfactff 選取) puts its trade type number on the form and its lines. */
    @Test
    public void pickedSupplier_setsItsTradeTypeOnFormAndLines() {
        StockManage stock = openStock();
        itemMaster(stock, "G1");
        AddressBookJobsTest.addFact("F001", "大同布行");      // trade type 5
        APos pos = open(APos.class, click(open(QPosff.class, tapRow(stock, R.id.listview, 2)), R.id.btn_new));
        String fno = ((TextView) pos.findViewById(R.id.btn_fno)).getText().toString();
        // One piece of each size gives the two lines that the trade type must later reach.
        receive(pos, "g1", "1");

        Intent custp = click(pos, R.id.btn_custp);
        Qfactff facts = open(Qfactff.class, custp);
        AddressBookJobsTest.rowMenu(facts, "F001", 0);       // 選取
        // The Qfactff result carries F001. APos writes it as USER and copies its trade type 5 onto
        // the head and both existing lines.
        shadowOf(pos).receiveResult(custp, Activity.RESULT_OK, shadowOf(facts).getResultIntent());
        ShadowLooper.idleMainLooper();
        String[] h = row("select USER,TRADETYPE from qhead where FORMNO=?", fno);
        assertEquals("F001", h[0]);
        assertEquals("5", h[1]);
        String[] i = row("select count(*),min(TRADETYPE),max(TRADETYPE) from qitems where FORMNO=?", fno);
        assertEquals("2", i[0]);
        assertEquals("5", i[1]);
        assertEquals("5", i[2]);
    }

    /** Types new goods {@code code} in APos: its colour x size grid, {@code n} of every size in AIncome, back. */
    static void receive(APos pos, String code, String n) {
        type(pos, code);
        // Typing a goods number that is not yet on the form opens the colour-by-size grid in
        // GalleryViewP.
        Intent gallery = shadowOf(pos).getNextStartedActivity();
        GalleryViewP grid = open(GalleryViewP.class, gallery);
        Intent income = shadowOf(grid).getNextStartedActivity(); // one match: straight to the counts
        assertEquals(2, income.getIntExtra("item_mode", 0));
        AIncome counts = open(AIncome.class, income);
        EditText each = (EditText) counts.findViewById(R.id.text_print);
        each.setText(n);
        // Enter on the count field applies n before save. Save must finish AIncome, or there is no
        // result to hand back.
        each.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        counts.findViewById(R.id.btn_save).performClick();
        assertTrue(counts.isFinishing());
        // Results travel back in order: the counts go to the grid first, and only after
        // btn_gryexit finishes the grid does its result reach APos and write the lines.
        shadowOf(grid).receiveResult(income, Activity.RESULT_OK, shadowOf(counts).getResultIntent());
        ShadowLooper.idleMainLooper();
        grid.findViewById(R.id.btn_gryexit).performClick();
        shadowOf(pos).receiveResult(gallery, Activity.RESULT_OK, shadowOf(grid).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    // ---- shipments and transfers, employee purchase, sales for a branch ----

    /** The goods as the store received them: a settled receipt line of 3 G1-01-M (P0..P5: 100, 120, 200, 250, 300, 500). */
    static void received(Activity a) {
        // Writes one qitems line straight into form AA011200001, with no qhead row. UNIT10 is 3
        // and SUBPRICE is 3 × 100 = 300, which later tests ship, import or sell from.
        SQLiteDatabase db = Utilis.getDB(a);
        ContentValues v = new ContentValues();
        v.put("TR", "10"); v.put("ID", 0); v.put("QKIND", "10"); v.put("FORMNO", "AA011200001"); v.put("HANDNO", "+3");
        v.put("FORMDATE", "2012-01-02"); v.put("CREATEDATETIME", "120102100000"); v.put("ISCONFIRM", "Y"); v.put("ISCHECK", "N");
        v.put("EMPID", "001"); v.put("EMPNAME", "經手人"); v.put("USER", "K001"); v.put("USERNAME", "預設廠商");
        v.put("TRADETYPE", "0"); v.put("DEPTNO", "AA"); v.put("GOODSNO", "G1"); v.put("GOODSNOS", "G1-01-M");
        v.put("SOURCENO", "S-G1"); v.put("UNIT1", "黑色"); v.put("UNIT2", "01"); v.put("UNIT", 0); v.put("UNITPRICE", 100);
        v.put("DISCOUNT", 100); v.put("ACOST", 120); v.put("RATE", 1); v.put("RATEPRICE", 0); v.put("REALSUM", 0);
        v.put("SUBPRICE", 300); v.put("P0", 100); v.put("P1", 120); v.put("P2", 200); v.put("P3", 250); v.put("P4", 300);
        v.put("P5", 500); v.put("COLOR", "01"); v.put("SIZE", "M"); v.put("ORDDATE", "1"); v.put("FINEDATE", "");
        v.put("BATCH", "3G1"); v.put("SUPPLY", "K001"); v.put("GOODSTYPE", "T恤"); v.put("GOODSNAME", "T恤");
        v.put("COLORS", "黑色"); v.put("SIZES", "M,L"); v.put("UNIT10", 3); v.put("UNIT20", 0); v.put("UNIT30", 0);
        v.put("UNIT40", 0); v.put("PIC", ""); v.put("PS", ""); v.put("SEASON", "1"); v.put("COUNTRY", "台灣"); v.put("YEAR", "2012");
        db.insert("qitems", null, v);
        db.close();
    }

    /** The party list is empty: it opened QCust; add store {@code no} there and come back to the list. */
    static void addStore(QCustff parties, String no, int trade, String discount) {
        // Precondition: the party list found nothing and started QCust itself. Otherwise the next
        // started intent is null and open fails.
        Intent add = shadowOf(parties).getNextStartedActivity();
        QCust cust = open(QCust.class, add);
        ((EditText) cust.findViewById(R.id.edCustno)).setText(no);
        ((EditText) cust.findViewById(R.id.edCustname)).setText(no + "店");
        ((EditText) cust.findViewById(R.id.eddiscount)).setText(discount);
        ((android.widget.Spinner) cust.findViewById(R.id.spinner_trade)).setSelection(trade);
        cust.findViewById(R.id.btn_save).performClick();
        assertTrue(cust.isFinishing());
        shadowOf(parties).receiveResult(add, Activity.RESULT_OK, shadowOf(cust).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    /** Taps party {@code no} in the list and takes 選取: the list closes with it as its result. */
    static Intent pick(QCustff parties, String no) {
        ListView lv = (ListView) parties.findViewById(R.id.mylistView1);
        for (int i = 0; i < lv.getCount(); i++) {
            // Rows are maps, and "tv_no" holds the party number. The first match is tapped and its
            // row dialog answered with item 0.
            if (no.equals(((java.util.Map<?, ?>) lv.getAdapter().getItem(i)).get("tv_no"))) {
                tapRow(parties, R.id.mylistView1, i);
                FirstRun.pick(0);
                assertTrue(parties.isFinishing());
                return shadowOf(parties).getResultIntent();
            }
        }
        // Reaching here means no row carried that number.
        throw new AssertionError(no + " not listed");
    }

    @Test
    public void shipmentToAStore() {
        StockManage stock = openStock();
        received(stock);
        // The shipment row opens the form list with kind 20 under "SOS", while the form itself is
        // stored under department AA.
        Intent next = tapRow(stock, R.id.listview, 3); // 門市出貨
        assertEquals(20, next.getIntExtra("QPosff", 0));
        assertEquals("SOS", next.getStringExtra("search_dept"));
        APos pos = open(APos.class, click(open(QPosff.class, next), R.id.btn_new));
        String fno = ((TextView) pos.findViewById(R.id.btn_fno)).getText().toString();
        assertTrue(fno, fno.startsWith("AA012"));

        Intent custp = click(pos, R.id.btn_custp);          // 門市: the store to ship to
        assertEquals(20, custp.getIntExtra("qcustf_qkind", 0));
        QCustff stores = open(QCustff.class, custp);         // own store AA is not offered
        addStore(stores, "S01", 3, "90");                    // 批發價, 9 折
        // The picked store S01 becomes USER, and its trade type 3 and discount 90 set the price of
        // the lines typed next.
        shadowOf(pos).receiveResult(custp, Activity.RESULT_OK, pick(stores, "S01"));
        ShadowLooper.idleMainLooper();
        type(pos, "G1-01-M");
        // Typing the full code twice adds to the same line, giving one line of quantity 2 instead
        // of two lines.
        type(pos, "G1-01-M");

        String[] h = row("select QKIND,USER,DEPTNO,ASUM from qhead where FORMNO=?", fno);
        assertEquals("20", h[0]);
        assertEquals("S01", h[1]);
        assertEquals("AA", h[2]);
        String[] i = row("select count(*),sum(UNIT20),max(UNITPRICE),max(DISCOUNT),sum(SUBPRICE) from qitems where FORMNO=?", fno);
        assertEquals("1", i[0]);
        assertEquals(2, Double.parseDouble(i[1]), 0);
        assertEquals(250, Double.parseDouble(i[2]), 0);      // P3 批發價
        assertEquals(90, Double.parseDouble(i[3]), 0);
        // 2 × 250 × 0.9 = 450, and the head's ASUM carries the same total as the line.
        assertEquals(2 * 250 * 0.9, Double.parseDouble(i[4]), 0.001);
        assertEquals(2 * 250 * 0.9, Double.parseDouble(h[3]), 0.001);
    }

    /** 門市轉貨單: pick the store that gives the goods; its transfer list and a new transfer form. */
    @Test
    public void transferFromAStore() {
        StockManage stock = openStock();
        received(stock);
        // Unlike the shipment, this row first asks for the giving store. Only its result starts
        // the form list, with that store as the search department.
        Intent pickStore = tapRow(stock, R.id.listview, 7);  // 門市轉貨單
        assertEquals(QCustff.class.getName(), pickStore.getComponent().getClassName());
        assertEquals(21, pickStore.getIntExtra("qcustf_qkind", 0));
        QCustff stores = open(QCustff.class, pickStore);
        addStore(stores, "S02", 5, "100");
        // Handing the picked store back to StockManage is what starts the QPosff intent read on
        // the next line.
        shadowOf(stock).receiveResult(pickStore, Activity.RESULT_OK, pick(stores, "S02"));
        Intent next = shadowOf(stock).getNextStartedActivity();
        assertEquals(21, next.getIntExtra("QPosff", 0));
        assertEquals("S02", next.getStringExtra("search_dept"));

        Intent started = click(open(QPosff.class, next), R.id.btn_new);
        assertEquals("S02", started.getStringExtra("pos_dept"));
        APos pos = open(APos.class, started);
        String fno = ((TextView) pos.findViewById(R.id.btn_fno)).getText().toString();
        // The transfer form is stored under kind 21 and the giving store's department S02, not AA.
        String[] h = row("select QKIND,DEPTNO from qhead where FORMNO=?", fno);
        assertEquals("21", h[0]);
        assertEquals("S02", h[1]);

        // the receiver is another store (qcust TR 20): none but S02 and the own AA yet, so the list opens QCust
        Intent custp = click(pos, R.id.btn_custp);
        assertEquals("S02", custp.getStringExtra("pos_dept"));
        QCustff receivers = open(QCustff.class, custp);
        addStore(receivers, "S01", 3, "90");                 // 批發價, 9 折
        shadowOf(pos).receiveResult(custp, Activity.RESULT_OK, pick(receivers, "S01"));
        ShadowLooper.idleMainLooper();
        type(pos, "G1-01-M");
        h = row("select USER,ASUM from qhead where FORMNO=?", fno);
        assertEquals("S01", h[0]);
        // One piece at P3 with 9 折: 250 × 0.9 = 225.
        assertEquals(250 * 0.9, Double.parseDouble(h[1]), 0.001);
    }

    /** A settled receipt of today can be copied into a shipment for a store (選擇匯入門市出貨單). */
    @Test
    public void importReceiptIntoStoreShipment() {
        StockManage stock = openStock();
        received(stock);
        String day = DateUtil.getCurrentDate();
        // When the two digits at positions 8 to 10 of the system time are 5 or less, the previous
        // day is used. The receipt then carries the date that the import expects as today.
        if (Integer.parseInt(DateUtil.getSystemTime().substring(8, 10)) <= 5) day = DateUtil.addDate(day, -1);
        day = day.replace("/", "-");
        // The form number is AA011, then the first two characters of getCurrentYearFormat1, then
        // 0001.
        String fno = "AA011" + DateUtil.getCurrentYearFormat1().substring(0, 2) + "0001";
        SQLiteDatabase db = Utilis.getDB(stock);
        // The seeded line moves onto that form and date, and a settled head (ISCONFIRM Y, ASUM
        // 300, PS2 empty) is added for it. The import needs both.
        db.execSQL("update qitems set FORMNO=?,FORMDATE=? where FORMNO='AA011200001'", new Object[]{fno, day});
        db.execSQL("insert into qhead(TR,ID,QKIND,FORMNO,HANDNO,FORMDATE,CREATEDATETIME,ISCONFIRM,ISCHECK,USER,USERNAME,TRADETYPE,"
                + "DEPTNO,ORDCASH,ORDCARD,CASH,CARD,ATOT,ASUM,BSUM,COSTS,DISMONEY,ATM,TRCASH,PS2) values('10',0,'10',?,'+3',?,"
                + "'120105100000','Y','N','K001','預設廠商','0','AA',0,0,300,0,3,300,300,360,0,0,0,'')", new Object[]{fno, day});
        // S01 is a store (TR 20) of AA with discount 90 and trade type 3. It is the only store the
        // import may offer.
        db.execSQL("insert into qcust(TR,CUSTNO,CUSTNAME,DEPTNO,DISCOUNT,TRADETYPE,STATE,S2) values('20','S01','西門店','AA',90,'3','1','0')");
        db.close();

        QPosff list = open(QPosff.class, tapRow(stock, R.id.listview, 2));
        list.findViewById(R.id.btn_sort_number).performClick(); // 已結帳的單據
        ShadowLooper.idleMainLooper();
        ExpandableListView lv = (ExpandableListView) list.findViewById(R.id.list_item_expand);
        // The first group's packed position is turned into a flat list position. The long-click
        // listener is called directly with no row view.
        int flat = lv.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(0));
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, flat, lv.getItemIdAtPosition(flat));
        ShadowLooper.idleMainLooper();
        // The item at index 5 is checked to be the import entry before it is picked.
        assertEquals("選擇匯入門市出貨單", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[5]);
        FirstRun.pick(5);
        AlertDialog stores = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(1, shadowOf(stores).getItems().length);       // S01 only, not the own store
        stores.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // After the import, PS2 of the receipt holds the new shipment's form number, which links
        // the two forms.
        String ship = row("select PS2 from qhead where FORMNO=?", fno)[0];
        assertTrue(ship, ship.startsWith("AA012"));
        String[] h = row("select QKIND,USER,ISCONFIRM from qhead where FORMNO=?", ship);
        assertEquals("20", h[0]);
        assertEquals("S01", h[1]);
        String[] i = row("select GOODSNOS,UNIT10,UNIT20,UNITPRICE,SUBPRICE from qitems where FORMNO=?", ship);
        assertEquals("G1-01-M", i[0]);
        assertEquals(0, Double.parseDouble(i[1]), 0);
        assertEquals(3, Double.parseDouble(i[2]), 0);           // the received quantity
        assertEquals(250, Double.parseDouble(i[3]), 0);         // the store's trade type 3: P3
        // 3 × 250 × 0.9 = 675.
        assertEquals(3 * 250 * 0.9, Double.parseDouble(i[4]), 0.001);
    }

    /**
     * 員工自購: the purchasing unit picked decides the form kind: the own store gives kind 40 under
     * "SOS", another unit gives kind 41 under that unit.
     */
    @Test
    public void employeePurchase() {
        StockManage stock = openStock();
        received(stock);
        SQLiteDatabase db = Utilis.getDB(stock);
        // S01 is inserted directly, so the unit list is not empty and opens no QCust.
        db.execSQL("insert into qcust(TR,CUSTNO,CUSTNAME,DEPTNO,DISCOUNT,TRADETYPE,STATE,S2) values('20','S01','西門店','AA',90,'3','1','0')");
        db.close();

        Intent units = tapRow(stock, R.id.listview, 5);      // 員工自購
        assertEquals(QCustff.class.getName(), units.getComponent().getClassName());
        // The unit picker is keyed on the own department AA.
        assertEquals("AA", units.getStringExtra("qcustf_key"));
        shadowOf(stock).receiveResult(units, Activity.RESULT_OK, pick(open(QCustff.class, units), "S01"));
        Intent next = shadowOf(stock).getNextStartedActivity();
        // Picking another unit gives kind 41, searched under that unit.
        assertEquals(41, next.getIntExtra("QPosff", 0));
        assertEquals("S01", next.getStringExtra("search_dept"));

        units = tapRow(stock, R.id.listview, 5);
        // Picking the own store AA gives kind 40 under "SOS" instead.
        shadowOf(stock).receiveResult(units, Activity.RESULT_OK, pick(open(QCustff.class, units), "AA"));
        next = shadowOf(stock).getNextStartedActivity();
        assertEquals(40, next.getIntExtra("QPosff", 0));
        assertEquals("SOS", next.getStringExtra("search_dept"));

        APos pos = open(APos.class, click(open(QPosff.class, next), R.id.btn_new));
        String fno = ((TextView) pos.findViewById(R.id.btn_fno)).getText().toString();
        assertTrue(fno, fno.startsWith("AA014"));
        type(pos, "G1-01-M");
        String[] h = row("select QKIND,USER,DEPTNO,ASUM from qhead where FORMNO=?", fno);
        assertEquals("40", h[0]);
        assertEquals("001", h[1]);                            // the clerk (INIH/USER 4)
        assertEquals("AA", h[2]);
        String[] i = row("select UNIT40,UNIT30,UNITPRICE from qitems where FORMNO=?", fno);
        assertEquals(1, Double.parseDouble(i[0]), 0);
        assertEquals(0, Double.parseDouble(i[1]), 0);
        // With one piece, the head's ASUM equals the line's unit price. The test does not fix
        // which price column that is.
        assertEquals(Double.parseDouble(i[2]), Double.parseDouble(h[3]), 0.001);
    }

    /** 門市銷貨: a sale booked for another store: customer "Z"+store, department the store. */
    @Test
    public void salesForABranch() {
        StockManage stock = openStock();
        received(stock);
        // The branch-sale row uses the same kind 21 store picker as the transfer. After the pick,
        // the form list opens with kind 31.
        Intent pickStore = tapRow(stock, R.id.listview, 4);  // 門市銷貨
        assertEquals(21, pickStore.getIntExtra("qcustf_qkind", 0));
        QCustff stores = open(QCustff.class, pickStore);
        addStore(stores, "S01", 5, "100");                    // 零售價
        shadowOf(stock).receiveResult(pickStore, Activity.RESULT_OK, pick(stores, "S01"));
        Intent next = shadowOf(stock).getNextStartedActivity();
        assertEquals(31, next.getIntExtra("QPosff", 0));
        assertEquals("S01", next.getStringExtra("search_dept"));

        APos pos = open(APos.class, click(open(QPosff.class, next), R.id.btn_new));
        String fno = ((TextView) pos.findViewById(R.id.btn_fno)).getText().toString();
        assertTrue(fno, fno.startsWith("AA013"));
        assertEquals("ZS01", row("select USER from qhead where FORMNO=?", fno)[0]); // the store's own customer, made with it

        // member M001 of the store, whose sale (kind 30) is still open: picked, the form takes M001
        SQLiteDatabase db = Utilis.getDB(pos);
        // Member M001 (TR 30) belongs to department S01, so it can be offered for this store's
        // sale.
        db.execSQL("insert into qcust(TR,CUSTNO,CUSTNAME,DEPTNO,DISCOUNT,TRADETYPE,STATE,S2) values('30','M001','王小明','S01',100,'5','1','0')");
        db.close();
        SalesJobsTest.head("AA013000001", "M001", "N", 800);
        Intent custp = click(pos, R.id.btn_custp);
        assertEquals(31, custp.getIntExtra("qcustf_qkind", 0));
        // The member picker opens with kind 31. Picking M001 replaces ZS01 as USER on the head and
        // on lines typed afterwards.
        shadowOf(pos).receiveResult(custp, Activity.RESULT_OK, pick(open(QCustff.class, custp), "M001"));
        ShadowLooper.idleMainLooper();
        type(pos, "G1-01-M");
        String[] h = row("select QKIND,USER,DEPTNO,ASUM from qhead where FORMNO=?", fno);
        assertEquals("31", h[0]);
        assertEquals("M001", h[1]);
        assertEquals("S01", h[2]);
        // One piece at P5 with discount 100: 1 × 500 = 500.
        assertEquals(500, Double.parseDouble(h[3]), 0);       // P5 零售價
        String[] i = row("select UNIT30,DEPTNO,USER from qitems where FORMNO=?", fno);
        assertEquals(1, Double.parseDouble(i[0]), 0);
        assertEquals("S01", i[1]);
        assertEquals("M001", i[2]);
    }

    private static int findRow(AccountList a, String factNo) {
        ListView lv = (ListView) a.findViewById(R.id.listview1);
        for (int i = 0; i < lv.getCount(); i++) {
            // Rows are matched by the supplier number that CompanyAdapter.getFactNo returns for
            // each position.
            if (((com.zenlelio.adapter.CompanyAdapter) lv.getAdapter()).getFactNo(i).equals(factNo)) return i;
        }
        // Reaching here means no row carried that supplier number.
        throw new AssertionError(factNo + " not listed");
    }
}
