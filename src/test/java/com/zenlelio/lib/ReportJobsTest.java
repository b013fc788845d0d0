/*
 * Robolectric tests that drive the app from the main menu into the analysis menu, pick a report
 * row, seed the local SQLite database, then build the report activity and check the rows, totals
 * and outputs it shows. The helpers write settled form lines to qitems, form heads to qhead,
 * people and stores to qcust and goods to qdetail. Each test opens its report first, then writes
 * rows and closes the database. Only after that does it build the report activity, because setup()
 * runs the activity's creation and the rows must already be there. Several tests carry on into
 * MkqrSt pages, GalleryViewV allocation edits or a CSV export, and check the files, results or
 * share intents these produce.
 */
package com.zenlelio.lib;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrero.main.R;
import com.zenlelio.main.AnslyManage;
import com.zenlelio.main.FirstRun;
import com.zenlelio.main.MainMenu;
import com.zenlelio.main.Outputs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The analysis menu (MainMenu layout_psetting → AnslyManage) and its reports, local data only. */
@RunWith(RobolectricTestRunner.class)
public class ReportJobsTest {

    /**
     * Gives the current date with slashes turned into dashes, the form the seeded FORMDATE values
     * take.
     */
    static String today() {
        return DateUtil.getCurrentDate().replace("/", "-");
    }

    /**
     * Opens the app's database through Utilis; each test closes it before building a report
     * activity, and reopens it if it must read back.
     */
    static SQLiteDatabase db() {
        return Utilis.getDB(RuntimeEnvironment.getApplication());
    }

    /** Installs, opens AnslyManage from the main menu, clicks row {@code pos}; returns the intent it starts. */
    static Intent openReport(int pos) throws Exception {
        // FirstRun.installAndStart() yields a controller whose get() is the started MainMenu, so
        // every call goes through a fresh install.
        return openReport(FirstRun.installAndStart().get(), pos);
    }

    /** Opens AnslyManage from {@code menu}, clicks row {@code pos}; returns the intent it starts. */
    static Intent openReport(MainMenu menu, int pos) {
        // Clicking the analysis tile posts work, so the main looper is idled before reading the
        // started activity.
        menu.findViewById(R.id.layout_psetting).performClick();
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(menu).getNextStartedActivity();
        // Fails early if the tile no longer leads to AnslyManage, before any report row is
        // clicked.
        assertEquals(AnslyManage.class.getName(), next.getComponent().getClassName());
        AnslyManage ansly = Robolectric.buildActivity(AnslyManage.class, next).setup().get();
        ListView lv = (ListView) ansly.findViewById(R.id.listview);
        // populateItems lays out the list's child views; without it performItemClick has no row to
        // click.
        shadowOf(lv).populateItems();
        shadowOf(lv).performItemClick(pos);
        ShadowLooper.idleMainLooper();
        // Returns the activity AnslyManage starts for row pos; tests then build the report
        // activity from this intent, so its extras reach it.
        return shadowOf(ansly).getNextStartedActivity();
    }

    /** One settled form line of {@code kind}; ACOST = unit * cost. */
    static void item(SQLiteDatabase db, String kind, String date, String dept, String user, String emp, String goods,
                     int unit, double price, double cost) {
        // Integer division maps the kind to one of the four unit columns: "10" gives 1, "20" gives
        // 2, "30" gives 3 and "40" gives 4. A non-numeric kind throws NumberFormatException.
        int k = Integer.parseInt(kind) / 10;
        // FORMNO is "F" + kind + goods, so two lines of the same kind and goods share a form
        // number. ACOST = unit * cost and SUBPRICE = unit * price, with P1 and P2 both set to
        // cost. Only the unit column picked by k gets the pieces. For example, unit 3, price 500
        // and cost 300 give ACOST 900, SUBPRICE 1500 and UNIT30 3.
        db.execSQL("insert into qitems(TR,QKIND,FORMNO,FORMDATE,ISCONFIRM,ISCHECK,EMPID,EMPNAME,USER,USERNAME,DEPTNO,"
                        + "GOODSNO,GOODSNOS,GOODSNAME,UNIT1,UNIT,UNITPRICE,DISCOUNT,ACOST,SUBPRICE,P1,P2,COLOR,SIZE,COLORS,SIZES,"
                        + "UNIT10,UNIT20,UNIT30,UNIT40,PIC,SUPPLY,GOODSTYPE,COUNTRY,YEAR,SEASON,FINEDATE,ORDDATE) "
                        + "values('0',?,?,?,'Y','Y',?,?,?,?,?,?,?,?,'01',?,?,100,?,?,?,?,'01','F','黑色','F',?,?,?,?,'','K001','外套','台灣','2012','1','','')",
                new Object[]{kind, "F" + kind + goods, date, emp, "員" + emp, user, "客" + user, dept, goods, goods + "-01-F",
                        "品" + goods, unit, price, unit * cost, unit * price, cost, cost,
                        k == 1 ? unit : 0, k == 2 ? unit : 0, k == 3 ? unit : 0, k == 4 ? unit : 0});
    }

    /** One settled form head of kind 30 (sales) for {@code dept}. */
    static void head(SQLiteDatabase db, String date, String dept, String emp, double bsum, double costs, double cash,
                     double card, double dismoney) {
        // FORMNO concatenates a double, so dept "AA", emp "E01" and bsum 3000 give "HAAE013000.0".
        // Heads for the same store, clerk and sum would repeat it.
        db.execSQL("insert into qhead(TR,QKIND,FORMNO,FORMDATE,ISCONFIRM,ISCHECK,EMPID,USER,USERNAME,DEPTNO,BSUM,COSTS,CASH,CARD,"
                        + "ORDCASH,ORDCARD,ATOT,DISMONEY,ATM,TRCASH,FINEDATE,ORDDATE,TRADETYPE) "
                        + "values('30','30',?,?,'Y','Y',?,'M001','客M001',?,?,?,?,?,0,0,1,?,0,0,'','','5')",
                new Object[]{"H" + dept + emp + bsum, date, emp, dept, bsum, costs, cash, card, dismoney});
    }

    /**
     * In these tests TR "20" marks a store, "30" a member and "40" a clerk. For a clerk, GPSLO
     * holds the rate the commission test expects as a percentage.
     */
    static void cust(SQLiteDatabase db, String tr, String no, String name, double gpslo) {
        db.execSQL("insert into qcust(TR,CUSTNO,CUSTNAME,GPSLO,PIC,STATE) values(?,?,?,?,'','0')", new Object[]{tr, no, name, gpslo});
    }

    /**
     * Casts the view to ListView, so an id of another view type throws ClassCastException.
     */
    static ListAdapter list(android.app.Activity a, int id) {
        return ((ListView) a.findViewById(id)).getAdapter();
    }

    /**
     * Returns the TextView's current text as a plain String for equality checks.
     */
    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** 暢銷品排行 ranks the goods by sales amount, shows the totals, and makes the A4 ranking pages to share. */
    @Test
    public void bestSellerRankingToA4() throws Exception {
        // Row 1 of the analysis menu must start QRep_01 with search_group 2.
        Intent rep = openReport(1);
        assertEquals(QRep_01.class.getName(), rep.getComponent().getClassName());
        assertEquals(2, rep.getIntExtra("search_group", 0));
        SQLiteDatabase db = db();
        // One receipt of 10 G01, then sales of 3 G01 and 2 G02. The sales ranking must ignore the
        // receipt line.
        item(db, "10", today(), "AA", "K001", "001", "G01", 10, 500, 300);
        item(db, "30", today(), "AA", "M001", "E01", "G01", 3, 500, 300);
        item(db, "30", today(), "AA", "M001", "E01", "G02", 2, 900, 250);
        db.close();
        QRep_01 q = Robolectric.buildActivity(QRep_01.class, rep).setup().get();

        ListAdapter ad = list(q, R.id.list_item);
        // The ranking is by amount, not pieces: G02 sells 2 × 900 = 1800 with margin 1800 − 2 ×
        // 250 = 1300, ahead of G01 at 3 × 500 = 1500 with margin 1500 − 900 = 600.
        assertEquals(2, ad.getCount());
        QRep_01.RepData first = (QRep_01.RepData) ad.getItem(0);
        QRep_01.RepData second = (QRep_01.RepData) ad.getItem(1);
        assertEquals("G02", first.iGoods);
        assertEquals("總銷:2 /$:1800/毛:1300", first.iMoney);
        assertEquals("G01", second.iGoods);
        assertEquals("總銷:3 /$:1500/毛:600", second.iMoney);
        // G01's received value is 10 × 300 = 3000, and its stock is 10 received − 3 sold = 7.
        assertEquals("總進:10 /$:3000 總存:7", second.iImpo);
        // The totals are 10 pieces received, 3 + 2 = 5 sold, and 1800 + 1500 = 3300 in sales.
        assertEquals("T:10", text(q, R.id.text_t10));
        assertEquals("T:5", text(q, R.id.text_t30));
        assertEquals("$:3300", text(q, R.id.text_m30));

        // long press → 印製暢銷排行A4 → MkqrSt draws the pages as PNG and a zip, then shares them
        ListView lv = (ListView) q.findViewById(R.id.list_item);
        // Calls the long-click listener directly with a null view, so it must rely only on the
        // position.
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 of the long-press menu is the A4 ranking print.
        shadowOf(d).clickOnItem(1);
        Intent a4 = shadowOf(q).getNextStartedActivity();
        assertEquals(MkqrSt.class.getName(), a4.getComponent().getClassName());
        // MkqrSt receives MODE 9 for the ranking pages.
        assertEquals(9, a4.getIntExtra("MODE", 0));
        MkqrSt mk = Robolectric.buildActivity(MkqrSt.class, a4).setup().get();
        String ext = Environment.getExternalStorageDirectory().getAbsolutePath();
        // The page PNG is expected under the external storage root plus the SYS/YEAR ini value,
        // the same path MkqrSt is read with.
        File png = new File(ext + Utilis.getIni(mk, "SYS", "YEAR", 6), "mkqrst_100.png");
        assertTrue(png.getPath(), png.length() > 0);
        // button113 starts a chooser; the actual share intent is wrapped in its EXTRA_INTENT.
        mk.findViewById(R.id.button113).performClick();
        Intent chooser = shadowOf(mk).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        ArrayList<?> uris = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // With this data exactly one stream URI is shared.
        assertEquals(1, uris.size());
    }

    /** 銷售分析 totals the day's settled sales per store, then per clerk (by amount, then by pieces), member, supplier. */
    @Test
    public void salesAnalysisPerGroup() throws Exception {
        // Row 4 of the analysis menu must start QRep_03.
        Intent rep = openReport(4);
        assertEquals(QRep_03.class.getName(), rep.getComponent().getClassName());
        SQLiteDatabase db = db();
        cust(db, "20", "B1", "二店", 0);
        cust(db, "40", "E01", "小美", 10);
        cust(db, "40", "E02", "阿明", 5);
        cust(db, "30", "M001", "王小姐", 0);
        cust(db, "30", "M002", "李先生", 0);
        // Store AA gets G01 3 × 500 = 1500, G02 2 × 900 = 1800 and a kind-40 line of G03 1 × 300 =
        // 300. Store B1 gets G01 1 × 500 = 500.
        item(db, "30", today(), "AA", "M001", "E01", "G01", 3, 500, 300);
        item(db, "30", today(), "AA", "M002", "E02", "G02", 2, 900, 250);
        item(db, "40", today(), "AA", "E02", "E02", "G03", 1, 300, 100);
        item(db, "30", today(), "B1", "M001", "E01", "G01", 1, 500, 300);
        db.close();
        QRep_03 q = Robolectric.buildActivity(QRep_03.class, rep).setup().get();
        android.widget.ExpandableListAdapter ad =
                ((android.widget.ExpandableListView) q.findViewById(R.id.list_item_expand)).getExpandableListAdapter();
        // The default grouping is per store. AA has 3 + 2 + 1 = 6 pieces and 3600 in sales. Its
        // margin is 3600 − (900 + 500 + 100) = 2100, and 2100 / 3600 shows as 58%.
        assertEquals(2, ad.getGroupCount());
        QRep_03.GroupData a1 = (QRep_03.GroupData) ad.getGroup(0);
        assertEquals("AA", a1.strTextG1);
        assertEquals("銷:6件", a1.strText2);
        assertEquals("銷$:3,600", a1.strOriMoney);
        assertEquals("毛:$2,100/58%", a1.strMoney);
        // AA has three children, one per goods line.
        assertEquals(3, ad.getChildrenCount(0));
        assertEquals("銷:1件", ((QRep_03.GroupData) ad.getGroup(1)).strText2);
        // The totals are 7 pieces and 3600 + 500 = 4100 across both stores.
        assertEquals("7件", text(q, R.id.text_t10));
        assertEquals("$:4,100", text(q, R.id.text_r10));

        // Per clerk, E02 has 1800 + 300 = 2100 (its kind-40 line counts too) and leads E01's 1500
        // + 500 = 2000.
        q.findViewById(R.id.btn_sort_top2).performClick(); // 依櫃員
        assertEquals(2, ad.getGroupCount());
        assertEquals("E02", ((QRep_03.GroupData) ad.getGroup(0)).strTextG1);
        assertEquals("銷$:2,100", ((QRep_03.GroupData) ad.getGroup(0)).strOriMoney);
        assertEquals("E01", ((QRep_03.GroupData) ad.getGroup(1)).strTextG1);
        assertEquals("銷:4件", ((QRep_03.GroupData) ad.getGroup(1)).strText2);
        // By pieces, E01's 3 + 1 = 4 beats E02's 2 + 1 = 3, so the order flips.
        q.findViewById(R.id.btn_btn5).performClick(); // sort by 件數
        assertEquals("E01", ((QRep_03.GroupData) ad.getGroup(0)).strTextG1);

        q.findViewById(R.id.btn_sort_top1).performClick(); // 依會員 (the clerk's own purchase is under the clerk)
        // Three member groups appear: M001 with 3 + 1 = 4 pieces across both stores, M002, and the
        // kind-40 line whose USER is the clerk E02.
        assertEquals(3, ad.getGroupCount());
        assertEquals("M001", ((QRep_03.GroupData) ad.getGroup(0)).strTextG1);
        assertEquals("銷:4件", ((QRep_03.GroupData) ad.getGroup(0)).strText2);
        q.findViewById(R.id.btn_sort_top4).performClick(); // 依廠商
        // Every seeded line has SUPPLY K001, so the supplier grouping collapses into one group
        // holding the whole 4100.
        assertEquals(1, ad.getGroupCount());
        assertEquals("K001", ((QRep_03.GroupData) ad.getGroup(0)).strTextG1);
        assertEquals("銷$:4,100", ((QRep_03.GroupData) ad.getGroup(0)).strOriMoney);
    }

    /** 銷售分析 依類別: a type with no detail rows (goods without GOODSTYPE) does not shift the next type's goods. */
    @Test
    public void salesByTypeKeepsEachTypesGoodsAfterAnEmptyType() throws Exception {
        Intent rep = openReport(4);
        SQLiteDatabase db = db();
        // G01 sells 1500 and G02 sells 1800; G02 then loses its GOODSTYPE.
        item(db, "30", today(), "AA", "M001", "E01", "G01", 3, 500, 300);
        item(db, "30", today(), "AA", "M001", "E01", "G02", 2, 900, 250);
        db.execSQL("update qitems set GOODSTYPE=NULL where GOODSNO='G02'");
        db.close();
        QRep_03 q = Robolectric.buildActivity(QRep_03.class, rep).setup().get();
        q.findViewById(R.id.btn_sort_top5).performClick(); // 依類別
        android.widget.ExpandableListAdapter ad =
                ((android.widget.ExpandableListView) q.findViewById(R.id.list_item_expand)).getExpandableListAdapter();
        // One group is for the null type and one for 外套. The null-type group ranks first because
        // G02's 1800 is larger.
        assertEquals(2, ad.getGroupCount());
        assertEquals(0, ad.getChildrenCount(0)); // the type-less goods (the best seller) have no detail
        // G01 must stay under its own type rather than move into the empty group before it.
        assertEquals(1, ad.getChildrenCount(1));
        assertEquals("G01", ((QRep_03.PxData) ad.getChild(1, 0)).iGoods); // 外套
    }

    /** 門市業績統計 (local) lists each store's receivable, received and unpaid for the month, and for the day. */
    @Test
    public void storePerformanceLocal() throws Exception {
        // Row 6 of the analysis menu must start QRep_12.
        Intent rep = openReport(6);
        assertEquals(QRep_12.class.getName(), rep.getComponent().getClassName());
        SQLiteDatabase db = db();
        cust(db, "20", "B1", "二店", 0);
        // AA's head has sum 3000, cost 1200, cash 2000 and card 500. B1's head has sum 1000, cost
        // 400 and cash 1000.
        head(db, today(), "AA", "E01", 3000, 1200, 2000, 500, 0);
        head(db, today(), "B1", "E01", 1000, 400, 1000, 0, 0);
        db.close();
        QRep_12 q = Robolectric.buildActivity(QRep_12.class, rep).setup().get();
        // Creating the activity shows the date-range dialog; the positive button accepts its
        // defaults, and the looper is idled so the reload runs.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog(); // 起始、結束日期: this month
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ListAdapter ad = list(q, R.id.list_item);
        assertEquals(2, ad.getCount());
        QRep_12.RepData a1 = (QRep_12.RepData) ad.getItem(0);
        assertEquals("AA/本店", a1.iGoods);
        // The bracketed 1800 matches BSUM − COSTS, 3000 − 1200.
        assertEquals("應收:3000(1800)", a1.iName);
        assertEquals("已收:2000 卡:500", a1.iCountry);
        // AA's unpaid amount is 3000 − 2000 cash − 500 card = 500. B1's is 1000 − 1000 − 0 = 0.
        assertEquals("未收:500收支:0", a1.iMoney);
        assertEquals("結欠:500", a1.iCompany);
        assertEquals("未收:0收支:0", ((QRep_12.RepData) ad.getItem(1)).iMoney);
        // The receivable total is 3000 + 1000 = 4000, and the unpaid total is 500 + 0 = 500.
        assertEquals("$:4000", text(q, R.id.text_t10));
        assertEquals("$:500", text(q, R.id.text_r30));

        // row → 列印A4月報表 → MkqrSt draws the store's month report
        ListView lv = (ListView) q.findViewById(R.id.list_item);
        shadowOf(lv).populateItems();
        shadowOf(lv).performItemClick(0);
        // Item 2 of the row dialog is the A4 month report.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        Intent a4 = shadowOf(q).getNextStartedActivity();
        assertEquals(MkqrSt.class.getName(), a4.getComponent().getClassName());
        // The clicked row's store number is passed on as DEPTNO.
        assertEquals("AA", a4.getStringExtra("DEPTNO"));
        MkqrSt mk = Robolectric.buildActivity(MkqrSt.class, a4).setup().get();
        File png = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                + Utilis.getIni(mk, "SYS", "YEAR", 6), "mkqrst_100.png");
        assertTrue(png.getPath(), png.length() > 0);

        // Both heads are dated today, so the single-day view keeps the same rows and totals.
        q.findViewById(R.id.btn_btn0).performClick(); // 單日: today's forms, the last day of the range included
        assertEquals(2, ad.getCount());
        assertEquals("應收:3000(1800)", ((QRep_12.RepData) ad.getItem(0)).iName);
        assertEquals("$:4000", text(q, R.id.text_t10));
    }

    /** 總庫存分析 rebuilds the stock table: stock = received − sold, per store. */
    @Test
    public void totalStockPerStore() throws Exception {
        // Row 8 of the analysis menu must start QRep_07.
        Intent rep = openReport(8);
        assertEquals(QRep_07.class.getName(), rep.getComponent().getClassName());
        SQLiteDatabase db = db();
        item(db, "10", today(), "AA", "K001", "001", "G01", 10, 500, 300);
        item(db, "10", today(), "AA", "K001", "001", "G02", 5, 900, 250);
        item(db, "30", today(), "AA", "M001", "E01", "G01", 3, 500, 300);
        item(db, "30", today(), "AA", "M002", "E02", "G02", 2, 900, 250);
        db.close();
        QRep_07 q = Robolectric.buildActivity(QRep_07.class, rep).setup().get();
        // Accepting the start-date dialog with its default starts the stock rebuild.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog(); // 統計起始日期, four months back
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        android.widget.ExpandableListAdapter ad =
                ((android.widget.ExpandableListView) q.findViewById(R.id.list_item_stk_expand)).getExpandableListAdapter();
        assertEquals(1, ad.getGroupCount()); // 依門市: the one store
        QRep_07.GroupData a1 = (QRep_07.GroupData) ad.getGroup(0);
        assertEquals("AA/總公司", a1.strLeftTop);
        // The store received 10 + 5 = 15 pieces and sold 3 + 2 = 5.
        assertTrue(a1.strRightTop, a1.strRightTop.endsWith("進:15"));
        assertTrue(a1.strRightD, a1.strRightD.endsWith("5件"));
        // the head office AA's stock value is (UNIT10 − UNIT20) × P1 less the cost of the sold pieces:
        // G01 (10 − 0) × 300 − 3 × 300 + G02 (5 − 0) × 250 − 2 × 250 = 2,850 (7 × 300 + 3 × 250)
        assertEquals("(2,850)存:10件", a1.strRightM);
        assertEquals(2, ad.getChildrenCount(0));
        QRep_07.PxData g01 = (QRep_07.PxData) ad.getChild(0, 0); // best seller first
        assertEquals("G01/", g01.iMidLeft);
        // G01's stock is 10 − 3 = 7, and G02's is 5 − 2 = 3.
        assertTrue(g01.iDnRight, g01.iDnRight.endsWith("存:7件:"));
        assertTrue(((QRep_07.PxData) ad.getChild(0, 1)).iDnRight.endsWith("存:3件:"));
        // The overall footer repeats the single store's 10 pieces and 2,850 value.
        assertEquals("總存:10件$: 2,850", text(q, R.id.text_stk_r30));
    }

    /** 總庫存分析 → 印製總表A4 draws its page on white, as the other A4 reports do. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void totalStockA4OnAWhitePage() throws Exception {
        Intent rep = openReport(8);
        SQLiteDatabase db = db();
        item(db, "10", today(), "AA", "K001", "001", "G01", 10, 500, 300);
        db.close();
        QRep_07 q = Robolectric.buildActivity(QRep_07.class, rep).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        android.widget.ExpandableListView lv = (android.widget.ExpandableListView) q.findViewById(R.id.list_item_stk_expand);
        // The id comes from getItemIdAtPosition so the listener sees the group's real id.
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, lv.getItemIdAtPosition(0));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2); // 印製總表(不印明細)A4
        Intent a4 = shadowOf(q).getNextStartedActivity();
        // The summary-only A4 print uses MODE 15.
        assertEquals(15, a4.getIntExtra("MODE", 0));
        MkqrSt mk = Robolectric.buildActivity(MkqrSt.class, a4).setup().get();
        android.graphics.Bitmap page = android.graphics.BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()
                .getAbsolutePath() + Utilis.getIni(mk, "SYS", "YEAR", 6) + "/mkqrst_100.png");
        // Pixel (5, 5) sits in the page margin, so it shows the page background.
        assertEquals(android.graphics.Color.WHITE, page.getPixel(5, 5));
    }

    /** 門市補貨配貨 builds the allocation plan; a goods row opens GalleryViewV, whose plan is saved back. */
    @Test
    public void replenishmentPlan() throws Exception {
        // Row 9 of the analysis menu must start QRep_06.
        Intent rep = openReport(9);
        assertEquals(QRep_06.class.getName(), rep.getComponent().getClassName());
        // The plan is built from the previous day's forms, so the seeded lines are dated
        // yesterday.
        String yesterday = DateUtil.addDate(DateUtil.getCurrentDate(), -1).replace("/", "-");
        SQLiteDatabase db = db();
        cust(db, "20", "B1", "二店", 0);
        item(db, "10", yesterday, "AA", "K001", "001", "G01", 10, 500, 300);
        item(db, "30", yesterday, "AA", "M001", "E01", "G01", 3, 500, 300);
        item(db, "30", yesterday, "B1", "M002", "E02", "G01", 2, 500, 300);
        // The plan lists goods from qdetail, so G01 needs a goods row there.
        goodsG01(db);
        db.close();
        QRep_06 q = Robolectric.buildActivity(QRep_06.class, rep).setup().get();
        // Idling lets work posted during creation finish before the list is read.
        ShadowLooper.idleMainLooper();
        android.widget.ExpandableListView elv = (android.widget.ExpandableListView) q.findViewById(R.id.list_item_stk_expand);
        android.widget.ExpandableListAdapter ad = elv.getExpandableListAdapter();
        assertEquals(1, ad.getGroupCount());
        QRep_06.GroupData g01 = (QRep_06.GroupData) ad.getGroup(0);
        assertEquals("G01/品G01", g01.strLeftTop);
        assertEquals("應配:2", g01.strRightD); // B1 sold 2 yesterday
        assertEquals("擬配:0", g01.strRightM);
        // the warehouse (head office AA) keeps 10 received − 3 it sold; store B1 sold 2 it never got
        assertEquals("本期總倉還有:7件存貨 /本期共銷:5件", text(q, R.id.text_stk_r10));

        // long press on the goods → GalleryViewV; 取前一欄 copies each store's sales into its plan
        elv.getOnItemLongClickListener().onItemLongClick(elv, null, 0, elv.getAdapter().getItemId(0));
        Intent gv = shadowOf(q).getNextStartedActivity();
        assertEquals(GalleryViewV.class.getName(), gv.getComponent().getClassName());
        // The extra passed to GalleryViewV is checked exactly as sent, without being interpreted.
        assertEquals("G01;1;1", gv.getStringExtra("GalleryChild"));
        GalleryViewV v = Robolectric.buildActivity(GalleryViewV.class, gv).setup().get();
        v.findViewById(R.id.makexs).performClick();
        // Pressing back makes GalleryViewV finish with RESULT_OK and GVP_modify 1, which marks the
        // plan as edited.
        v.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(v).getResultCode());
        Intent back = shadowOf(v).getResultIntent();
        assertEquals(1, back.getIntExtra("GVP_modify", 0));
        // The database was closed earlier, so it is reopened to read the saved plan.
        db = db();
        android.database.Cursor c = db.rawQuery("select sum(UNITEDIT) from zadord where DEPTNO='B1' and FDEPTNO='NEED'", null);
        c.moveToFirst();
        // B1's NEED rows in zadord hold 2, the pieces it sold, copied by 取前一欄.
        assertEquals(2, c.getInt(0));
        c.close();
        db.close();
        // Passing the result back makes QRep_06 refresh, so the group's 擬配 shows the saved 2.
        shadowOf(q).receiveResult(gv, android.app.Activity.RESULT_OK, back);
        assertEquals("擬配:2", ((QRep_06.GroupData) ad.getGroup(0)).strRightM);
    }

    /** 門市補貨配貨: a store without sales gets its keypad-typed allocation, then +1, stored by GalleryViewV. */
    @Test
    public void allocationTypedOnTheKeypadIsStoredByPlusOne() throws Exception {
        Intent rep = openReport(9);
        String yesterday = DateUtil.addDate(DateUtil.getCurrentDate(), -1).replace("/", "-");
        SQLiteDatabase db = db();
        cust(db, "20", "B1", "二店", 0);
        cust(db, "20", "B2", "三店", 0);
        item(db, "10", yesterday, "AA", "K001", "001", "G01", 10, 500, 300);
        item(db, "30", yesterday, "B1", "M002", "E02", "G01", 2, 500, 300);
        item(db, "20", yesterday, "AA", "B2", "001", "G01", 4, 500, 300); // B2 got 4 and sold none: no plan row yet
        goodsG01(db);
        db.close();
        QRep_06 q = Robolectric.buildActivity(QRep_06.class, rep).setup().get();
        ShadowLooper.idleMainLooper();
        android.widget.ExpandableListView elv = (android.widget.ExpandableListView) q.findViewById(R.id.list_item_stk_expand);
        elv.getOnItemLongClickListener().onItemLongClick(elv, null, 0, elv.getAdapter().getItemId(0));
        GalleryViewV v = Robolectric.buildActivity(GalleryViewV.class, shadowOf(q).getNextStartedActivity()).setup().get();
        // Typing 2 on the keypad, then choosing the cell, puts 2 into B2's allocation; +1 then
        // raises it.
        v.findViewById(R.id.btn_number_2).performClick();
        v.findViewById(4 * 200 + 4).performClick(); // B2's 配貨 cell
        v.findViewById(R.id.makeplus).performClick(); // +1
        // The plan reads 2 typed + 1 = 3. Outputs.row returns the first row's columns as strings.
        assertEquals(3, Integer.parseInt(Outputs.row("select sum(UNITEDIT) from zadord where DEPTNO='B2' and FDEPTNO='NEED'")[0]));
    }

    /** Goods G01 (batch B001, supplier K001, one colour and size) in qdetail, as the allocation plan lists it. */
    private static void goodsG01(SQLiteDatabase db) {
        // P1 is 300, matching the cost used on the seeded G01 form lines.
        db.execSQL("insert into qdetail(TR,GOODSNO,GOODSNAME,BATCH,SUPPLY,P0,P1,P2,P3,P4,P5,COLORNO,COLOR,SIZE,INLIST,PIC) "
                + "values('30','G01','品G01','B001','K001',500,300,300,400,500,500,'01','黑色','F','0','')");
    }

    /** 櫃員業務業績統計 gives each clerk's achieved sales and commission for the month, and exports CSV. */
    @Test
    public void clerkCommission() throws Exception {
        // Row 10 of the analysis menu must start QRep_14.
        Intent rep = openReport(10);
        assertEquals(QRep_14.class.getName(), rep.getComponent().getClassName());
        SQLiteDatabase db = db();
        cust(db, "40", "E01", "小美", 10);
        cust(db, "40", "E02", "阿明", 5);
        item(db, "30", today(), "AA", "M001", "E01", "G01", 3, 500, 300);
        item(db, "30", today(), "AA", "M002", "E02", "G02", 2, 900, 250);
        // E02's head adds a rounding discount (DISMONEY) of 100 to its 1800 receivable.
        head(db, today(), "AA", "E02", 1800, 500, 1800, 0, 100);
        db.close();
        QRep_14 q = Robolectric.buildActivity(QRep_14.class, rep).setup().get();
        ListAdapter ad = list(q, R.id.list_item);
        assertEquals(2, ad.getCount());
        QRep_14.RepData e02 = (QRep_14.RepData) ad.getItem(1);
        // E02 is the second row, after E01.
        assertEquals("E02/阿明", e02.iGoods);
        assertEquals("應收:1800尾數折讓:100", e02.iName);
        assertEquals("業績獎金:60", e02.iMoney); // (1800 − 2×250 − 100) × 5%
        assertEquals("業績獎金:60", ((QRep_14.RepData) ad.getItem(0)).iMoney); // (1500 − 3×300) × 10%
        // The commission total is 60 + 60 = 120.
        assertEquals("$:120", text(q, R.id.text_r30));

        // Item 1 of the export dialog writes the CSV file and then starts a share chooser.
        q.findViewById(R.id.btn_btn4).performClick(); // 輸出 → 輸出CSV
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        File csv = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                + Utilis.getIni(q, "SYS", "YEAR", 7), "SalesReport.txt");
        // The file is read as UTF-8; its fields are separated by semicolons.
        String body = new String(java.nio.file.Files.readAllBytes(csv.toPath()), java.nio.charset.StandardCharsets.UTF_8);
        assertTrue(body, body.contains("業績獎金:$;120;"));
        assertTrue(body, body.contains("E02/阿明;應收:1800尾數折讓:100;"));
        // The chooser wraps a single-file ACTION_SEND that carries the file as EXTRA_STREAM.
        Intent share = shadowOf(q).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
