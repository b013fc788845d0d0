/*
 * Drives the statement screen QRep_02 and the trace screen QHis under Robolectric and checks the
 * sums and rows they show. It reaches them from the member, supplier and clerk books and from
 * QPosff. Each test first writes settled qhead and qitems rows straight into the app database with
 * addForm and addItem, each of which opens and closes its own connection. It then opens a book,
 * follows a row menu entry, checks the started intent's extras and hands that intent to open.
 * Every expected string is worked out from the seeded amounts, so changing a helper's fixed
 * columns moves the figures the tests assert.
 */
package com.zenlelio.lib;

import static com.zenlelio.main.FirstRun.open;
import static com.zenlelio.main.AddressBookJobsTest.rowMenu;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrero.main.R;
import com.zenlelio.main.AddressBookJobsTest;
import com.zenlelio.main.DataManage;
import com.zenlelio.main.FirstRun;
import com.zenlelio.main.MainMenu;
import com.zenlelio.main.QCustff;
import com.zenlelio.main.QPosff;
import com.zenlelio.main.Qfactff;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Calendar;

/** Statements (QRep_02) and transaction trace (QHis), reached from the member book. */
@RunWith(RobolectricTestRunner.class)
public class StatementJobsTest {

    /** 對帳單 of a member: last month's unpaid rest is 前帳, this month's form gives 應收/收現/票刷/未收. */
    @Test
    public void memberStatementTotalsAndBalance() {
        // The member book is opened before any form is written, so the statement reads the forms
        // only when QRep_02 is opened below.
        QCustff book = AddressBookJobsTest.memberBook();
        // A form dated in the previous month with sum 1000 and cash 400 leaves 600 unpaid, which
        // is the figure the statement carries forward as 前帳.
        addForm("S0001", lastMonth(), "M002", 1000, 400, 0);
        // This month's form gives 2000 receivable, 500 cash and 300 card, so 2000 - 500 - 300 =
        // 1200 is still unpaid.
        addForm("S0002", DateUtil.getCurrentDateDb(), "M002", 2000, 500, 300);
        // Row menu entry 3 of the member row opens the statement; rowMenu returns the intent it
        // started so its extras can be checked before opening it.
        Intent toRep = rowMenu(book, "M002", 3);
        // The toast sums both forms: 1000 + 2000 = 3000 traded, 400 + 500 = 900 cash, 0 + 300 =
        // 300 card.
        assertEquals("王小明:交易:3000 現金:900 刷票:300", ShadowToast.getTextOfLatestToast());
        // The QRep_02 extra carries the form kind; member statements pass 30, the same kind
        // addForm writes.
        assertEquals(30, toRep.getIntExtra("QRep_02", 0));
        assertEquals("M002", toRep.getStringExtra("QRep_user"));
        QRep_02 rep = open(QRep_02.class, toRep);

        ListView lv = rep.findViewById(R.id.list_item);
        // Both forms belong to one member, so the summary list has a single row.
        assertEquals(1, lv.getAdapter().getCount());
        QRep_02.RepData d = (QRep_02.RepData) lv.getAdapter().getItem(0);
        // Each figure traces to the seed: 前帳 600 from last month, 應收 2000 and the cash/card split
        // from this month, 未收 1200, and 未結 600 + 1200 = 1800.
        assertArrayEquals(new String[]{"M002/王小明", "前帳:600", "應收:2000", "收現:500 票刷:300 匯:0", "未收:1200 代運:0", "未結:1800"},
                new String[]{d.iGoods, d.iImpo, d.iName, d.iCountry, d.iMoney, d.iCompany});
        // The footer totals repeat the same three balances as the single list row.
        assertEquals("$:600", text(rep, R.id.text_r10));
        assertEquals("$:1200", text(rep, R.id.text_r30));
        assertEquals("$:1800", text(rep, R.id.text_rp0));

        // row → 交易對帳單: the forms of the period
        AddressBookJobsTest.tapRow(rep, R.id.list_item, 0);
        // Menu entry 1 of the statement row lists the period's forms; S0001 is absent because it
        // falls in the previous month.
        FirstRun.pick(1);
        ListView forms = rep.findViewById(R.id.list_item1);
        assertEquals(1, forms.getAdapter().getCount());
        QRep_02.RepData f = (QRep_02.RepData) forms.getAdapter().getItem(0);
        // The forms list reuses RepData but fills different fields: the form number goes to iName
        // and the receivable to iImpo.
        assertEquals("S0002", f.iName);
        assertEquals("應收:2000", f.iImpo);
    }

    /** 對帳單A4 of 40 forms fills one page exactly: one page file, no blank page after it. */
    @Test
    public void memberStatementA4OfOneFullPage() {
        QCustff book = AddressBookJobsTest.memberBook();
        // Forty forms, S0010 to S0049, each fully paid in cash, so only the row count matters for
        // the page layout.
        for (int i = 10; i < 50; i++) addForm("S00" + i, DateUtil.getCurrentDateDb(), "M002", 100, 100, 0);
        QRep_02 rep = open(QRep_02.class, rowMenu(book, "M002", 3));
        AddressBookJobsTest.tapRow(rep, R.id.list_item, 0);
        FirstRun.pick(4); // 列印A4對帳單
        MkqrSt mk = open(MkqrSt.class, shadowOf(rep).getNextStartedActivity());
        // The page files are written under external storage in a folder read from the SYS/YEAR
        // setting, the same setting the A4 job itself reads.
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + Utilis.getIni(mk, "SYS", "YEAR", 6));
        // The first page file is numbered 100.
        assertTrue(new File(dir, "mkqrst_100.png").exists());
        // With exactly forty forms the next number, 101, must not exist; a second file would mean
        // a blank page was added after a full one.
        assertFalse(new File(dir, "mkqrst_101.png").exists());
    }

    /** 追蹤 of a member lists the goods of the member's settled sales with their forms. */
    @Test
    public void memberTraceListsTheGoodsBought() {
        QCustff book = AddressBookJobsTest.memberBook();
        // The form's sum equals its cash, so the member owes nothing; only the settled line
        // matters to the trace.
        addForm("S0002", DateUtil.getCurrentDateDb(), "M002", 1800, 1800, 0);
        // Two units at 900 give the 1800 subprice that the trace group shows as 合計.
        addItem("S0002", "30", "M002", "G100", "棉質襯衫", 2, 900);
        // Row menu entry 4 is the trace; the member's number travels in the QHis_User extra.
        Intent toHis = rowMenu(book, "M002", 4);
        assertEquals("M002", toHis.getStringExtra("QHis_User"));
        QHis his = open(QHis.class, toHis);

        ExpandableListView lv = his.findViewById(R.id.list_item_expandh);
        ExpandableListAdapter a = lv.getExpandableListAdapter();
        // One group per goods item bought, here only G100.
        assertEquals(1, a.getGroupCount());
        View g = a.getGroupView(0, true, null, lv);
        assertEquals("棉質襯衫", text(g, R.id.text1));
        // The count is shown as a decimal, so 2 units read as 2.0.
        assertEquals("銷貨:2.0件", text(g, R.id.text2));
        assertEquals("合計:1800", text(g, R.id.textOriMoney));
        // Each group's children are the forms that contain the goods, here the one form S0002.
        assertEquals(1, a.getChildrenCount(0));
        assertEquals("S0002", text(a.getChildView(0, 0, true, null, lv), R.id.text_pcountry));
    }



    /** 追蹤 of a goods line in the day's sales (QPosff 依單號 → item → 追蹤) lists every member who bought it. */
    @Test
    public void goodsTraceFromTheSalesList() {
        // Unlike the tests that start from memberBook, this one starts the whole app so the sales
        // list can be opened from the main menu.
        MainMenu menu = FirstRun.installAndStart().get();
        AddressBookJobsTest.addMember("M002", "王小明", "0911222333", "wang@example.com");
        AddressBookJobsTest.addMember("M003", "李大同", "0922333444", "lee@example.com");
        String today = DateUtil.getCurrentDateDb();
        // Two members each buy G100 on the same day, 2 units and 1 unit, so the goods trace should
        // list both.
        addForm("S0002", today, "M002", 1800, 1800, 0);
        addItem("S0002", "30", "M002", "G100", "棉質襯衫", 2, 900);
        addForm("S0003", today, "M003", 900, 900, 0);
        addItem("S0003", "30", "M003", "G100", "棉質襯衫", 1, 900);
        // layout_insert on the main menu starts QPosff.
        menu.findViewById(R.id.layout_insert).performClick();
        QPosff pos = open(QPosff.class, shadowOf(menu).getNextStartedActivity());
        // btn_sort_number switches the list to forms by number, which puts S0002 and S0003 in it
        // as two groups.
        pos.findViewById(R.id.btn_sort_number).performClick();
        if (Utilis.toInt(DateUtil.getSystemTime().substring(8, 10)) <= 5) { // before 6:00 the list shows yesterday
            // Stepping one day forward brings the list back to today, where the seeded forms are
            // dated.
            pos.findViewById(R.id.btn_next_date).performClick();
        }
        ExpandableListView forms = pos.findViewById(R.id.list_item_expand);
        assertEquals(2, forms.getExpandableListAdapter().getGroupCount());
        forms.expandGroup(0);
        // With group 0 expanded, flat position 0 is the group row and position 1 is its first
        // child, the G100 line of S0002.
        forms.performItemClick(null, 1, 0); // the first goods line of the first form
        FirstRun.pick(4); // 追蹤
        Intent toHis = shadowOf(pos).getNextStartedActivity();
        // A goods trace passes the goods number in QHis_Goods instead of a member in QHis_User.
        assertEquals("G100", toHis.getStringExtra("QHis_Goods"));
        QHis his = open(QHis.class, toHis);

        ExpandableListView lv = his.findViewById(R.id.list_item_expandh);
        ExpandableListAdapter a = lv.getExpandableListAdapter();
        // Here the groups are the buying members, ordered M002 then M003.
        assertEquals(2, a.getGroupCount());
        // A member group is labelled with the member number and the form date joined by a slash.
        assertEquals("M002/" + today, text(a.getGroupView(0, true, null, lv), R.id.textg1));
        assertEquals("銷貨:2.0件", text(a.getGroupView(0, true, null, lv), R.id.text2));
        assertEquals("M003/" + today, text(a.getGroupView(1, true, null, lv), R.id.textg1));
    }

    // ---------------------------------------------------------------- rules

    /** 對帳 from the sales list (QPosff btn_account) lists only members who still owe; the member book's
     *  statement of a paid-up member still shows the member. */
    @Test
    public void rule_posStatementListsOnlyMembersWhoOwe() {
        MainMenu menu = FirstRun.installAndStart().get();
        AddressBookJobsTest.addMember("M002", "王小明", "0911222333", "wang@example.com");
        AddressBookJobsTest.addMember("M003", "李大同", "0922333444", "lee@example.com");
        String today = DateUtil.getCurrentDateDb();
        // M002 owes 2000 - 500 - 300 = 1200.
        addForm("S0002", today, "M002", 2000, 500, 300);
        // M003's 800 is fully covered by card, leaving 0 owed, so the sales-list statement should
        // leave this member out.
        addForm("S0003", today, "M003", 800, 0, 800);
        menu.findViewById(R.id.layout_insert).performClick();
        QPosff pos = open(QPosff.class, shadowOf(menu).getNextStartedActivity());
        // btn_account starts QRep_02 with QRep_who set to QPosff, which is the extra that switches
        // on the filter for members who still owe.
        pos.findViewById(R.id.btn_account).performClick();
        Intent toRep = shadowOf(pos).getNextStartedActivity();
        assertEquals("QPosff", toRep.getStringExtra("QRep_who"));
        QRep_02 rep = open(QRep_02.class, toRep);
        ListView lv = rep.findViewById(R.id.list_item);
        // Only M002 remains, and the grand total text_rp0 is M002's 1200 alone.
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals("M002/王小明", ((QRep_02.RepData) lv.getAdapter().getItem(0)).iGoods);
        assertEquals("$:1200", text(rep, R.id.text_rp0));
    }

    /** 廠商對帳單 (Qfactff row menu 3) sums the settled receipt lines of the supplier only. */
    @Test
    public void rule_supplierStatementCountsSettledReceiptsOnly() {
        DataManage manage = AddressBookJobsTest.dataManage();
        AddressBookJobsTest.addFact("F001", "大同布行");
        // Receipt lines are kind 10, and for that kind addItem writes the supplier into SUPPLY; 3
        // units at 900 give 2700.
        addItem("R0001", "10", "F001", "G100", "棉質襯衫", 3, 900);
        // This second line is marked unconfirmed below, so its 500 and its one unit must not be
        // counted.
        addItem("R0002", "10", "F001", "G200", "羊毛外套", 1, 500);
        SQLiteDatabase db = Utilis.getDB(RuntimeEnvironment.getApplication());
        // ISCONFIRM is flipped after the insert because addItem always writes 'Y'.
        db.execSQL("update qitems set ISCONFIRM='N' where FORMNO=?", new Object[]{"R0002"});
        db.close();
        // Row 3 of the DataManage list opens the supplier book Qfactff.
        Qfactff book = open(Qfactff.class, AddressBookJobsTest.tapRow(manage, R.id.listview, 3));
        Intent toRep = rowMenu(book, "F001", 3);
        // Supplier statements carry kind 10 in the QRep_02 extra, against 30 for members.
        assertEquals(10, toRep.getIntExtra("QRep_02", 0));
        QRep_02 rep = open(QRep_02.class, toRep);
        ListView lv = rep.findViewById(R.id.list_item);
        assertEquals(1, lv.getAdapter().getCount());
        QRep_02.RepData d = (QRep_02.RepData) lv.getAdapter().getItem(0);
        // Only R0001 counts: 應付 2700, 件數 3 units, 款數 1 line.
        assertArrayEquals(new String[]{"F001/大同布行", "應付:2700", "件數:3", "款數:1"},
                new String[]{d.iGoods, d.iCompany, d.iName, d.iCountry});
    }

    /** 追蹤 from the clerk book lists the clerk's 員購 (kind 40), from the supplier book the 進貨 (kind 10). */
    @Test
    public void rule_traceFollowsTheBooksKind() {
        DataManage manage = AddressBookJobsTest.dataManage();
        AddressBookJobsTest.addParty("40", "E01", "陳店員", "0955666777", "");
        AddressBookJobsTest.addFact("F001", "大同布行");
        // A kind-40 line for the clerk, one unit at 700.
        addItem("P0001", "40", "E01", "G100", "棉質襯衫", 1, 700);
        addItem("R0001", "10", "F001", "G200", "羊毛外套", 3, 500);

        // Row 1 of the DataManage list opens the clerk book, which is also a QCustff.
        QCustff clerks = open(QCustff.class, AddressBookJobsTest.tapRow(manage, R.id.listview, 1));
        // Trace entry 4 of the clerk row; firstGroup also checks that exactly one group is listed.
        View g = firstGroup(open(QHis.class, rowMenu(clerks, "E01", 4)));
        assertEquals("員購:1.0件", text(g, R.id.text2));

        // Row 3 of DataManage opens the supplier book, as in the supplier statement test.
        Qfactff facts = open(Qfactff.class, AddressBookJobsTest.tapRow(manage, R.id.listview, 3));
        g = firstGroup(open(QHis.class, rowMenu(facts, "F001", 4)));
        // The label follows the book's kind, 進貨 for kind 10, with 3 units at 500 giving 合計 1500.
        assertEquals("進貨:3.0件", text(g, R.id.text2));
        assertEquals("合計:1500", text(g, R.id.textOriMoney));
    }

    // ---------------------------------------------------------------- helpers

    /** A settled (ISCONFIRM Y) kind-30 form of store AA. */
    static void addForm(String formno, String date, String user, double sum, double cash, double card) {
        // Each helper opens its own database handle and closes it, so the screens opened
        // afterwards see committed rows.
        SQLiteDatabase db = Utilis.getDB(RuntimeEnvironment.getApplication());
        // TR is 'Y0', QKIND '30', ISCONFIRM 'Y' and DEPTNO 'AA', and USERNAME is always the same
        // fixed name. The date parameter fills both FORMDATE and CREATEDATETIME. CASH and CARD
        // take cash and card, while ASUM, BSUM and TURESUM all take sum, so the unpaid rest a
        // statement shows is sum - cash - card.
        db.execSQL("insert into qhead(TR,ID,QKIND,FORMNO,HANDNO,FORMDATE,CREATEDATETIME,ISCONFIRM,ISCHECK,ISLIST,EMPID,EMPNAME,USER,USERNAME,"
                + "TRADETYPE,DEPTNO,ORDCASH,ORDCARD,CASH,CARD,ATOT,ORDDATE,FINEDATE,ASUM,BSUM,BILLRATE,COSTS,TURESUM,DISMONEY,BANKNO,BANKNAME,"
                + "ATM,ATMDATE,TRCASH,PS,PS1,PS2) values('Y0',0,'30',?,'+1-0',?,?,'Y','N','N','001','經手人',?,'王小明','5','AA',0,0,?,?,2,'','',?,?,1,0,?,0,'','',0,'',0,'','','')",
                new Object[]{formno, date, date, user, cash, card, sum, sum, sum});
        db.close();
    }

    /**
     * Writes one settled goods line in which SUBPRICE is unit times price, e.g. 2 × 900 = 1800,
     * and UNIT10 to UNIT40 all hold the same count.
     */
    static void addItem(String formno, String kind, String user, String goods, String name, int unit, double price) {
        SQLiteDatabase db = Utilis.getDB(RuntimeEnvironment.getApplication());
        // FORMDATE is always today whatever date the form has. Colour 白, size M and discount 100
        // are fixed, and GOODSNOS is the goods number with -01-M appended. SUPPLY is the user for
        // kind 10 and K001 for every other kind.
        db.execSQL("insert into qitems(TR,QKIND,FORMNO,FORMDATE,ISCONFIRM,ISCHECK,USER,USERNAME,DEPTNO,GOODSNO,GOODSNOS,GOODSNAME,COLORS,SIZES,PIC,"
                + "UNIT1,UNIT,UNITPRICE,DISCOUNT,SUBPRICE,UNIT10,UNIT20,UNIT30,UNIT40,SUPPLY) values('Y0',?,?,?,'Y','N',?,'',"
                + "'AA',?,?,?,'白','M','','件',?,?,100,?,?,?,?,?,?)",
                new Object[]{kind, formno, DateUtil.getCurrentDateDb(), user, goods, goods + "-01-M", name, unit, price, unit * price,
                        unit, unit, unit, unit, "10".equals(kind) ? user : "K001"});
        db.close();
    }

    /** The first group row of the trace list (fails when the list is empty). */
    static View firstGroup(QHis his) {
        ExpandableListView lv = his.findViewById(R.id.list_item_expandh);
        // Asserting exactly one group makes a wrong or empty trace fail here rather than at a
        // later text lookup.
        assertEquals(1, lv.getExpandableListAdapter().getGroupCount());
        return lv.getExpandableListAdapter().getGroupView(0, true, null, lv);
    }

    /** The last day of the previous month, yyyy-MM-dd. */
    static String lastMonth() {
        // Setting the day to 1 and then subtracting one day always lands on the last day of the
        // previous month. Calendar rolls back the month and, for a January date, the year as well.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.DAY_OF_MONTH, -1);
        // Calendar months start at 0, hence the + 1 before formatting.
        return String.format("%04d-%02d-%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Reads a TextView's text from an activity; a view of another type fails with
     * ClassCastException.
     */
    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Same read as above, but inside a list row or group view rather than an activity.
     */
    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
