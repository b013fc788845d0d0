package com.zenlelio.main;

import static com.zenlelio.main.FirstRun.click;
import static com.zenlelio.main.FirstRun.open;
import static com.zenlelio.main.Outputs.receive;
import static com.zenlelio.main.Outputs.row;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrero.main.R;
import com.zenlelio.lib.DateUtil;
import com.zenlelio.lib.GalleryViewO;
import com.zenlelio.lib.MkqrSt;
import com.zenlelio.lib.PosUtilis;
import com.zenlelio.lib.QPosSave;
import com.zenlelio.lib.Utilis;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Sales from the main menu, and the totals and form-number rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class SalesJobsTest {

    public static final String CODE = "A100-01-M";

    /** A sale typed in by goods code, checked out with cash; receipt to the slip printer, drawer opened. */
    @Test
    public void sellByCodeAndCheckOutWithCash() throws Exception {
        MainMenu menu = FirstRun.installAndStart().get();
        received("A100", CODE, 1200);
        Intent next = click(menu, R.id.layout_insert);
        assertEquals(30, next.getIntExtra("QPosff", 0));
        QPosff list = open(QPosff.class, next);
        next = click(list, R.id.btn_new);
        assertEquals(0, next.getIntExtra("pos_mode", -1));
        assertEquals(30, next.getIntExtra("pos_qkind", 0));
        assertEquals("SOS", next.getStringExtra("pos_dept"));
        APos pos = open(APos.class, next);
        String fno = text(pos, R.id.btn_fno);
        assertTrue(fno, fno.startsWith("AA013"));

        scan(pos, "a100-01-m");
        assertRow("select UNIT30,SUBPRICE,ISCONFIRM from qitems where FORMNO=? and GOODSNOS=?", new String[]{fno, CODE},
                1, 1200, "N");

        try (ServerSocket slip = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
             ServerSocket drawer = drawer()) {
            Utilis.putIni(pos, "USER", "COMPANY", "1", 8); // 列印: 依所選聯數
            Utilis.putIni(pos, "SYS", "BAR_IP", "" + slip.getLocalPort(), 5);
            Intent save = click(pos, R.id.btn_save);
            assertEquals(QPosSave.class.getName(), save.getComponent().getClassName());
            assertEquals(5555, shadowOf(pos).getNextStartedActivityForResult().requestCode);
            assertEquals(fno, save.getStringExtra("pos_formno"));
            QPosSave chk = open(QPosSave.class, save);
            chk.findViewById(R.id.now_icash).performClick(); // 現收 = 應付
            assertEquals("1200.0", text(chk, R.id.now_cash));
            chk.findViewById(R.id.now_save).performClick();
            FirstRun.pick(0); // 印存根聯
            String receipt = receive(slip);
            assertTrue(receipt, receipt.contains("(存根聯)") && receipt.contains("單號:" + fno)
                    && receipt.contains("A100/") && receipt.contains("(-)現收:1200.0"));
            assertTrue(receive(drawer).startsWith("\u001bp\u0000d"));
            assertEquals(Activity.RESULT_OK, shadowOf(chk).getResultCode());
            assertEquals(1, shadowOf(chk).getResultIntent().getIntExtra("QPosSave_modify", 0));
            shadowOf(pos).receiveResult(save, Activity.RESULT_OK, shadowOf(chk).getResultIntent());
            ShadowLooper.idleMainLooper();
        }
        assertRow("select ISCONFIRM,ISCHECK,CASH,BSUM,HANDNO from qhead where FORMNO=?", new String[]{fno},
                "Y", "N", 1200, 1200, "+1");
        assertRow("select ISCONFIRM,UNIT30 from qitems where FORMNO=?", new String[]{fno}, "Y", 1);
        assertNotEquals(fno, text(pos, R.id.btn_fno)); // 結帳後開新單
    }

    /** Today's settled sale: reprint, reopen it for a change (APos edit mode), then delete the whole form. */
    @Test
    public void reprintChangeAndDeleteASale() {
        MainMenu menu = FirstRun.installAndStart().get();
        received("A100", CODE, 1200);
        QPosff list = open(QPosff.class, click(menu, R.id.layout_insert));
        String fno = sell(list);
        list.findViewById(R.id.btn_sort_number).performClick(); // 已結帳的單據

        longPressGroup(list, 0);
        FirstRun.pick(4); // 補印單據
        Intent reprint = shadowOf(list).getNextStartedActivity();
        assertEquals(QPosSave.class.getName(), reprint.getComponent().getClassName());
        assertEquals(fno, reprint.getStringExtra("pos_formno"));
        assertEquals(5, reprint.getIntExtra("pos_where", 0));
        assertEquals(2, reprint.getIntExtra("pos_mode", 0));

        longPressGroup(list, 0);
        FirstRun.pick(1); // 變更交易
        FirstRun.pick(1); // 變更交易?
        Intent edit = shadowOf(list).getNextStartedActivity();
        assertEquals(1, edit.getIntExtra("pos_mode", 0));
        assertEquals(fno, edit.getStringExtra("pos_formno"));
        assertRow("select ISCONFIRM,TR from qhead where FORMNO=?", new String[]{fno}, "N", "Y1");
        assertRow("select ISCONFIRM from qitems where FORMNO=?", new String[]{fno}, "N");
        APos pos = open(APos.class, edit);
        assertEquals(fno, text(pos, R.id.btn_fno));
        assertEquals(1, ((ListView) pos.findViewById(R.id.list_pitem)).getAdapter().getCount());
        click(pos, R.id.btn_exit);
        shadowOf(list).receiveResult(edit, Activity.RESULT_OK, shadowOf(pos).getResultIntent());

        list.findViewById(R.id.btn_sort_company).performClick(); // 未結帳的單據
        longPressGroup(list, 0);
        FirstRun.pick(2); // 整張單刪除
        FirstRun.pick(1); // 當真刪除
        assertNull(row("select FORMNO from qhead where FORMNO=?", fno));
        assertNull(row("select FORMNO from qitems where FORMNO=?", fno));
    }

    /** An open sale kept for the customer (整張單轉留貨); the kept item then sold from the 留貨轉銷貨 list (GalleryViewO). */
    @Test
    public void keepASaleForTheCustomerThenSellTheKeptItem() {
        MainMenu menu = FirstRun.installAndStart().get();
        received("A100", CODE, 1200);
        QPosff list = open(QPosff.class, click(menu, R.id.layout_insert));
        Intent started = click(list, R.id.btn_new);
        APos pos = open(APos.class, started);
        String fno = text(pos, R.id.btn_fno);
        scan(pos, CODE);
        click(pos, R.id.btn_exit); // 不結帳, 單據留著
        shadowOf(list).receiveResult(started, Activity.RESULT_OK, shadowOf(pos).getResultIntent());

        longPressGroup(list, 0);
        assertEquals(fno + "銷貨_立刻轉留貨", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[4]);
        FirstRun.pick(4);
        String kept = "AA6C0000"; // 單位 + 6 + 會員: 該會員的留貨單
        assertNull(row("select FORMNO from qhead where FORMNO=?", fno));
        assertRow("select QKIND,ISCONFIRM,ISCHECK,ASUM,HANDNO from qhead where FORMNO=?", new String[]{kept},
                "30", "R", "Y", 1200, "+1");
        assertRow("select ISCONFIRM,ISCHECK,UNIT30,UNIT from qitems where FORMNO=?", new String[]{kept}, "R", "Y", 1, 1);

        if (Integer.parseInt(DateUtil.getSystemTime().substring(8, 10)) <= 5) {
            list.findViewById(R.id.btn_next_date).performClick(); // 清晨算前一天, 留貨單是今天的
        }
        list.findViewById(R.id.btn_sort_keepa).performClick();
        longPressGroup(list, 0);
        FirstRun.pick(6); // 會員的留貨轉銷貨清單
        Intent gallery = shadowOf(list).getNextStartedActivity();
        assertEquals(2, gallery.getIntExtra("GalleryMode", 0));
        String sale = gallery.getStringExtra("FormNo"); // PosUtilis.getFno: 該會員的銷貨單
        GalleryViewO kept2sale = open(GalleryViewO.class, gallery);
        ListView items = kept2sale.findViewById(R.id.list_pitems);
        assertEquals(1, items.getAdapter().getCount());
        items.getAdapter().getView(0, null, items).findViewById(R.id.btn_keepa).performClick(); // 銷貨
        click(kept2sale, R.id.btn_save); // 存檔
        assertEquals(sale, shadowOf(kept2sale).getResultIntent().getStringExtra("FormNo"));
        assertNull(row("select FORMNO from qitems where FORMNO=?", kept));
        assertRow("select USER,ISCONFIRM,ISCHECK,ASUM,HANDNO from qhead where FORMNO=?", new String[]{sale}, "C0000", "N", "N", 1200, "+1");
        assertRow("select ISCONFIRM,UNIT30,SUBPRICE from qitems where FORMNO=?", new String[]{sale}, "N", 1, 1200);
    }

    /** The day's closing slip (日結單) and the day total of shipments and sales, to the slip printer. */
    @Test
    public void dailyClosingSlips() throws Exception {
        MainMenu menu = FirstRun.installAndStart().get();
        received("A100", CODE, 1200);
        QPosff list = open(QPosff.class, click(menu, R.id.layout_insert));
        String fno = sell(list);
        try (ServerSocket slip = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            Utilis.putIni(list, "USER", "COMPANY", "1", 8);
            Utilis.putIni(list, "SYS", "BAR_IP", "" + slip.getLocalPort(), 5);
            list.findViewById(R.id.btn_sort_pic).performClick(); // 依日
            longPressGroup(list, 0);
            FirstRun.pick(0); // 印製日結單
            String day = receive(slip);
            assertTrue(day, day.contains("日結單") && day.contains(fno) && day.contains("C0000/散客")
                    && day.contains("合計未結算金額:0") && day.contains("零售應收:1200.0") && day.contains("零售現金:1200.0"));

            list.findViewById(R.id.btn_sort_pic).performLongClick();
            FirstRun.pick(1); // 開始印製
            String total = receive(slip);
            assertTrue(total, total.contains("出貨.銷貨.結帳.總結單") && total.contains(fno)
                    && total.contains("銷貨小計: 1200") && total.contains("現金: 1200"));
        }
    }

    /** 印製日結A4明細單 of a day with 22 forms, all but the first without item lines, goes on to a second page after 20 rows. */
    @Test
    public void dailyA4DetailBreaksPageAfterFormsWithoutLines() {
        MainMenu menu = FirstRun.installAndStart().get();
        received("A100", CODE, 1200);
        QPosff list = open(QPosff.class, click(menu, R.id.layout_insert));
        String fno = sell(list);
        SQLiteDatabase db = Utilis.getDB(menu);
        for (int i = 10; i < 31; i++) {
            db.execSQL("insert into qhead(TR,QKIND,FORMNO,FORMDATE,ISCONFIRM,ISCHECK,USER,USERNAME,DEPTNO,TRADETYPE,BSUM,CASH)"
                    + " select TR,QKIND,FORMNO||?,FORMDATE,ISCONFIRM,ISCHECK,USER,USERNAME,DEPTNO,TRADETYPE,BSUM,CASH from qhead where FORMNO=?",
                    new Object[]{"-" + i, fno});
        }
        db.close();
        MkqrSt mk = dayA4(list, 3); // 印製日結A4明細單
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + Utilis.getIni(mk, "SYS", "YEAR", 6));
        assertTrue(new File(dir, "mkqrst_101.png").exists());
    }

    /** 印製日結A4單 of a day that only another store sold on draws no page; its share button and preview do nothing. */
    @Test
    public void dailyA4OfAnotherStoresDaySharesNothing() {
        MainMenu menu = FirstRun.installAndStart().get();
        received("A100", CODE, 1200);
        QPosff list = open(QPosff.class, click(menu, R.id.layout_insert));
        String fno = sell(list);
        SQLiteDatabase db = Utilis.getDB(menu);
        db.execSQL("update qhead set DEPTNO='S01' where FORMNO=?", new Object[]{fno});
        db.close();
        MkqrSt mk = dayA4(list, 2); // 印製日結A4單
        mk.findViewById(R.id.button113).performClick();
        mk.findViewById(R.id.imageView105).performClick();
        assertFalse(mk.isFinishing());
    }

    /** 預購留貨維護 → 清除所有預購交易 (password 888) clears the pre-orders of this store only, not another store's. */
    @Test
    public void clearAllPreOrders_leavesOtherStoresForms() {
        MainMenu menu = FirstRun.installAndStart().get();
        SQLiteDatabase db = Utilis.getDB(menu);
        for (String dept : new String[]{"AA", "S01"}) {
            db.execSQL("insert into qhead(TR,QKIND,FORMNO,FORMDATE,CREATEDATETIME,ISCONFIRM,ISCHECK,USER,USERNAME,DEPTNO,ASUM)"
                    + " values('30','30',?,'2012-01-05','120105100000','O','Y','M001','王小明',?,1200)", new Object[]{dept + "5M001", dept});
            db.execSQL("insert into qitems(TR,QKIND,FORMNO,FORMDATE,CREATEDATETIME,ISCONFIRM,ISCHECK,USER,USERNAME,DEPTNO,GOODSNO,"
                    + "GOODSNOS,GOODSNAME,PIC,UNIT1,UNIT,UNIT30,UNITPRICE,DISCOUNT,SUBPRICE) values('30','30',?,'2012-01-05','120105100000',"
                    + "'O','Y','M001','王小明',?,'A100',?,'外套','','黑色',1,1,1200,100,1200)", new Object[]{dept + "5M001", dept, CODE});
        }
        db.close();
        AnslyManage ansly = open(AnslyManage.class, click(menu, R.id.layout_psetting));
        GalleryViewO orders = open(GalleryViewO.class, AddressBookJobsTest.tapRow(ansly, R.id.listview, 7)); // 預購留貨維護
        AddressBookJobsTest.tapRow(orders, R.id.list_pitems, 0);
        FirstRun.pick(7); // 清除所有預購交易
        AlertDialog password = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) password.findViewById(R.id.edtReg)).setText("888");
        password.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertRow("select count(*) from qitems where DEPTNO='AA'", new String[0], 0);
        assertRow("select count(*) from qhead where DEPTNO='S01'", new String[0], 1);
        assertRow("select count(*) from qitems where DEPTNO='S01'", new String[0], 1);
    }

    /**
     * 預購留貨維護 → 列印所有會員商品清冊 of 15 members fills two pages; the 3 s pause between them does not hold the
     * screen. Robolectric's SystemClock.sleep moves its clock instead of sleeping, and a slip printer still busy (its
     * queue full) holds the first page, so a pause that waits behind it has not moved the clock yet.
     */
    @Test
    public void preOrderListOfTwoPages_pausesOffTheScreen() throws Exception {
        MainMenu menu = FirstRun.installAndStart().get();
        SQLiteDatabase db = Utilis.getDB(menu);
        for (int i = 10; i < 25; i++) {
            db.execSQL("insert into qitems(TR,QKIND,FORMNO,FORMDATE,CREATEDATETIME,ISCONFIRM,ISCHECK,USER,USERNAME,DEPTNO,GOODSNO,"
                    + "GOODSNOS,GOODSNAME,PIC,UNIT1,UNIT,UNIT30,UNITPRICE,DISCOUNT,SUBPRICE) values('30','30',?,'2012-01-05','120105100000',"
                    + "'O','Y',?,'王小明','AA','A100',?,'外套','','黑色',1,1,1200,100,1200)", new Object[]{"AA5M0" + i, "M0" + i, CODE});
        }
        db.close();
        AnslyManage ansly = open(AnslyManage.class, click(menu, R.id.layout_psetting));
        GalleryViewO orders = open(GalleryViewO.class, AddressBookJobsTest.tapRow(ansly, R.id.listview, 7)); // 預購留貨維護
        try (ServerSocket slip = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
             Socket busy = new Socket("127.0.0.1", slip.getLocalPort());
             Socket busy2 = new Socket("127.0.0.1", slip.getLocalPort())) {
            Utilis.putIni(menu, "SYS", "BAR_IP", "" + slip.getLocalPort(), 5);
            AddressBookJobsTest.tapRow(orders, R.id.list_pitems, 0);
            long start = SystemClock.uptimeMillis();
            FirstRun.pick(0); // 列印所有會員商品清冊
            assertTrue(SystemClock.uptimeMillis() - start < 3000);
            slip.accept().close();
            slip.accept().close();
            assertTrue(receive(slip).contains("M010/王小明"));
            assertTrue(receive(slip).contains("M024/王小明"));
        }
    }

    // ---------------------------------------------------------------- rules

    /** APos.recountHead: SYS/SDB 8 = 1 floors the total to tens by its size, so a return total -1111 gives -1110. */
    @Test
    public void formTotals_roundByMagnitude_returnsCountApart() {
        MainMenu menu = FirstRun.installAndStart().get();
        received("A100", CODE, 1234);
        received("B200", "B200-02-L", 2345);
        Utilis.putIni(menu, "SYS", "SDB", "1", 8);
        APos pos = open(APos.class, click(open(QPosff.class, click(menu, R.id.layout_insert)), R.id.btn_new));
        String fno = text(pos, R.id.btn_fno);
        scan(pos, CODE);
        assertRow("select ASUM,HANDNO from qhead where FORMNO=?", new String[]{fno}, 1230, "+1");
        click(pos, R.id.btn_chg); // 減: 退貨
        scan(pos, "B200-02-L");
        assertRow("select UNIT30,SUBPRICE,PS from qitems where FORMNO=? and GOODSNO='B200'", new String[]{fno}, -1, -2345, "退");
        assertRow("select ASUM,BSUM,ATOT,TURESUM,HANDNO from qhead where FORMNO=?", new String[]{fno},
                -1110, -1110, 0, -1111, "+1 -1");
        assertEquals("-1", text(pos, R.id.btn_mic));
    }

    /** The discount key prices the next lines; the same code again adds to its line (APos.IsExistItem). */
    @Test
    public void discountKey_pricesLines_sameCodeAddsToLine() {
        MainMenu menu = FirstRun.installAndStart().get();
        received("A100", CODE, 1234);
        APos pos = open(APos.class, click(open(QPosff.class, click(menu, R.id.layout_insert)), R.id.btn_new));
        String fno = text(pos, R.id.btn_fno);
        pos.findViewById(R.id.btn_100).performClick(); // 計算機: 90
        AlertDialog calc = ShadowAlertDialog.getLatestAlertDialog();
        calc.findViewById(R.id.btn_c9).performClick();
        calc.findViewById(R.id.btn_c0).performClick();
        calc.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("90", text(pos, R.id.btn_100));
        scan(pos, CODE);
        scan(pos, CODE);
        assertRow("select count(*),sum(UNIT30),sum(SUBPRICE),max(DISCOUNT),max(PS) from qitems where FORMNO=?",
                new String[]{fno}, 1, 2, 2221, 90, "90");
        assertRow("select ASUM,ATOT,HANDNO from qhead where FORMNO=?", new String[]{fno}, 2221, 2, "+2");
    }

    /** Form numbers: unit + device + kind digit + year, then the next number after the last of that prefix. */
    @Test
    public void formNumber_nextAfterLastOfItsPrefix() {
        FirstRun.install();
        Context ctx = RuntimeEnvironment.getApplication();
        String yy = DateUtil.getCurrentYearFormat1().substring(0, 2);
        String last = String.format("%02d", (Integer.parseInt(yy) + 99) % 100);
        head("AA013" + yy + "0007", "C1", "Y", 500);
        head("AA013" + yy + "0003", "C1", "Y", 500);
        head("AA011" + yy + "0042", "K001", "Y", 500);
        head("AA013" + last + "0099", "C1", "Y", 500);
        head("B2013" + yy + "0050", "C1", "Y", 500);
        assertEquals("AA013" + yy + "0008", Utilis.getNFormno(ctx, "3"));
        assertEquals("AA011" + yy + "0043", Utilis.getNFormno(ctx, "1"));
    }

    /** PosUtilis.getFno: the customer's open form, else a blank form to reuse, else a new numbered head. */
    @Test
    public void getFno_openFormThenBlankThenNew() {
        FirstRun.install();
        Context ctx = RuntimeEnvironment.getApplication();
        String yy = DateUtil.getCurrentYearFormat1().substring(0, 2);
        head("AA013" + yy + "0004", "M001", "N", 800);
        head("AA013" + yy + "0005", "M009", "Y", 300);
        assertEquals("AA013" + yy + "0004", PosUtilis.getFno(ctx, "M001", "30", 0));
        String made = PosUtilis.getFno(ctx, "M002", "30", 0);
        assertEquals("AA013" + yy + "0006", made);
        assertRow("select USER,QKIND,ISCONFIRM,ISCHECK,ATOT from qhead where FORMNO=?", new String[]{made}, "M002", "30", "N", "N", 0);
        assertEquals(made, PosUtilis.getFno(ctx, "M003", "30", 0)); // 空白單據再用
        assertRow("select USER from qhead where FORMNO=?", new String[]{made}, "M003");
    }

    // ---------------------------------------------------------------- helpers

    /** The cash sale above without printing: a new sale of one {@link #CODE}, settled in cash; back on the list. */
    public static String sell(QPosff list) {
        Intent started = click(list, R.id.btn_new);
        APos pos = open(APos.class, started);
        String fno = text(pos, R.id.btn_fno);
        scan(pos, CODE);
        Intent save = click(pos, R.id.btn_save);
        QPosSave chk = open(QPosSave.class, save);
        chk.findViewById(R.id.now_icash).performClick();
        chk.findViewById(R.id.now_save).performClick();
        shadowOf(pos).receiveResult(save, Activity.RESULT_OK, shadowOf(chk).getResultIntent());
        click(pos, R.id.btn_exit);
        shadowOf(list).receiveResult(started, Activity.RESULT_OK, shadowOf(pos).getResultIntent());
        ShadowLooper.idleMainLooper();
        return fno;
    }

    /** Long-presses group {@code group} of the form list, as the list reports it to its listener. */
    /** 依日, then the day's print menu: the A4 print at {@code choice}, opened. */
    private static MkqrSt dayA4(QPosff list, int choice) {
        list.findViewById(R.id.btn_sort_pic).performClick(); // 依日
        longPressGroup(list, 0);
        FirstRun.pick(choice);
        return open(MkqrSt.class, shadowOf(list).getNextStartedActivity());
    }

    static void longPressGroup(QPosff list, int group) {
        ExpandableListView lv = list.findViewById(R.id.list_item_expand);
        int flat = lv.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, flat, lv.getItemIdAtPosition(flat));
        ShadowLooper.idleMainLooper();
    }

    /** A form head of kind 30 (ISCONFIRM {@code confirm}) with one line of {@code sum}. */
    static void head(String fno, String user, String confirm, double sum) {
        SQLiteDatabase db = Utilis.getDB(RuntimeEnvironment.getApplication());
        db.execSQL("insert into qhead(TR,ID,QKIND,FORMNO,HANDNO,FORMDATE,CREATEDATETIME,ISCONFIRM,ISCHECK,USER,USERNAME,TRADETYPE,"
                + "DEPTNO,ORDCASH,ORDCARD,CASH,CARD,ATOT,ASUM,BSUM,DISMONEY,ATM,TRCASH) values('30',0,'30',?,'+1','2012-01-05',"
                + "'120105100000',?,'N',?,?,'5','AA',0,0,?,0,1,?,?,0,0,0)", new Object[]{fno, confirm, user, user, "Y".equals(confirm) ? sum : 0, sum, sum});
        db.execSQL("insert into qitems(TR,QKIND,FORMNO,FORMDATE,CREATEDATETIME,ISCONFIRM,ISCHECK,USER,DEPTNO,GOODSNO,GOODSNOS,"
                + "UNIT30,SUBPRICE) values('30','30',?,'2012-01-05','120105100000',?,'N',?,'AA','A100',?,1,?)",
                new Object[]{fno, confirm, user, CODE, sum});
        db.close();
    }

    /** The goods as the store received them: a settled kind-10 receipt line (the columns APos.upDBIN writes). */
    public static void received(String goods, String goodsnos, double price) {
        SQLiteDatabase db = Utilis.getDB(RuntimeEnvironment.getApplication());
        db.execSQL("insert into qitems(TR,ID,QKIND,FORMNO,HANDNO,FORMDATE,CREATEDATETIME,ISCONFIRM,ISCHECK,EMPID,EMPNAME,USER,USERNAME,"
                + "TRADETYPE,DEPTNO,GOODSNO,GOODSNOS,SOURCENO,UNIT1,UNIT2,UNIT,UNITPRICE,DISCOUNT,ACOST,RATE,RATEPRICE,REALSUM,SUBPRICE,"
                + "P0,P1,P2,P3,P4,P5,COLOR,SIZE,ORDDATE,FINEDATE,BATCH,SUPPLY,GOODSTYPE,GOODSNAME,COLORS,SIZES,UNIT10,UNIT20,UNIT30,UNIT40,"
                + "PIC,PS,SEASON,COUNTRY,YEAR) values('10',0,'10','AA011200001','+10','2012-01-02','120102100000','Y','N','001','經手人',"
                + "'K001','預設廠商','1','AA',?,?,?,'黑色','01',0,?,100,?,1,0,0,?,?,?,?,?,?,?,'01','M','0','','B001','K001','外套',"
                + "'羊毛外套','黑色','M',10,0,0,0,'','','1','台灣','2012')",
                new Object[]{goods, goodsnos, goods, price / 2, price * 5, price, price / 2, price * 0.8, price * 0.9, price, price,
                        price});
        db.close();
    }

    /** Types a code into the entry field and presses ENTER. */
    public static void scan(APos pos, String code) {
        EditText in = pos.findViewById(R.id.edIn);
        in.setText(code);
        in.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        ShadowLooper.idleMainLooper();
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The cash drawer's place: SYS/BAR_IP 6/7, opened only when the port is 9600. */
    public static ServerSocket drawer() throws Exception {
        for (int i = 0; ; i++) {
            try {
                return new ServerSocket(9600, 1, InetAddress.getByName("127.0.0.1"));
            } catch (java.net.BindException e) {
                if (i > 20) throw e;
                Thread.sleep(500);
            }
        }
    }


    /** The first row of the query equals {@code expected}; numbers are compared as numbers. */
    public static void assertRow(String sql, String[] args, Object... expected) {
        String[] r = row(sql, args);
        assertNotNull("no row: " + sql, r);
        for (int i = 0; i < expected.length; i++) {
            if (expected[i] instanceof Number) {
                assertEquals(sql + " [" + i + "]", ((Number) expected[i]).doubleValue(), Double.parseDouble(r[i]), 0.001);
            } else {
                assertEquals(sql + " [" + i + "]", expected[i], r[i]);
            }
        }
    }

}
