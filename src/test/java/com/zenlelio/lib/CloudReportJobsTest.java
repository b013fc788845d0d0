package com.zenlelio.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fenrero.main.R;
import com.zenlelio.main.AddressBookJobsTest;
import com.zenlelio.main.CloudStub;
import com.zenlelio.main.DataManage;
import com.zenlelio.main.FirstRun;
import com.zenlelio.main.MainMenu;
import com.zenlelio.main.Outputs;
import com.zenlelio.main.QCust;
import com.zenlelio.main.QCustff;
import com.zenlelio.main.QPosff;
import com.zenlelio.main.SalesJobsTest;
import com.zenlelio.main.StockManage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The cloud's reports and what it computes, with the stand-in of stubs/cloud as its own process and
 * the cloud switched on: the rows in the cloud are the forms this device uploaded when it checked them out.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudReportJobsTest {

    /** A sale of one A100-01-M checked out on this device; waits until the form is in the cloud. Its form date. */
    private static String sale(CloudStub cloud, MainMenu menu) throws Exception {
        SalesJobsTest.received("A100", SalesJobsTest.CODE, 1200);
        String fno = SalesJobsTest.sell(FirstRun.open(QPosff.class, FirstRun.click(menu, R.id.layout_insert)));
        CloudStub.await("the sale in the cloud", () -> cloud.row("select FORMNO from qitems where FORMNO=?", fno) != null);
        return Outputs.row("select FORMDATE from qhead where FORMNO=?", fno)[0];
    }

    /** A clerk added in the address book (通訊錄 → 櫃員通訊錄); waits until the upload has put it in the cloud. */
    private static void addClerk(CloudStub cloud, MainMenu menu, String no, String name) throws Exception {
        DataManage manage = FirstRun.open(DataManage.class, FirstRun.click(menu, R.id.layout_manage));
        QCustff clerks = FirstRun.open(QCustff.class, AddressBookJobsTest.tapRow(manage, R.id.listview, 1));
        QCust add = FirstRun.open(QCust.class, shadowOf(clerks).getNextStartedActivity()); // none yet: QCust to add one
        AddressBookJobsTest.type(add, R.id.edCustno, no);
        AddressBookJobsTest.type(add, R.id.edCustname, name);
        add.findViewById(R.id.btn_save).performClick();
        CloudStub.await("the clerk in the cloud", () -> cloud.row("select 1 from qcust where CUSTNO=? and TR='40'", no) != null);
    }

    /**
     * AnslyManage row 4 (銷售分析) → QRep_03, which opens by store (依門市) on today; 上一日 when {@code day} is the day
     * before, as APos dates a sale made before 6 a.m.
     */
    private static QRep_03 salesAnalysis(MainMenu menu, String day) {
        QRep_03 q = Robolectric.buildActivity(QRep_03.class, ReportJobsTest.openReport(menu, 4)).setup().get();
        if (!day.equals(DateUtil.getCurrentDateDb())) q.findViewById(R.id.btn_prev_date).performClick();
        return q;
    }

    /** What the ranking shows: each group, its goods and the totals. */
    private static List<String> figures(QRep_03 q) {
        ExpandableListAdapter ad = ((ExpandableListView) q.findViewById(R.id.list_item_expand)).getExpandableListAdapter();
        List<String> out = new ArrayList<>();
        for (int g = 0; g < ad.getGroupCount(); g++) {
            QRep_03.GroupData d = (QRep_03.GroupData) ad.getGroup(g);
            out.add(d.strTextG1 + " " + d.strText2 + " " + d.strOriMoney + " " + d.strMoney);
            for (int c = 0; c < ad.getChildrenCount(g); c++) {
                QRep_03.PxData p = (QRep_03.PxData) ad.getChild(g, c);
                out.add(p.iGoods + " " + p.iName + " " + p.iImpo + " " + p.iMoney + " " + p.iCompany);
            }
        }
        for (int id : new int[]{R.id.text_t10, R.id.text_r10, R.id.text_t30, R.id.text_r30}) {
            out.add(ReportJobsTest.text(q, id));
        }
        return out;
    }

    /** With 存放結果 (SYS/DEPT_SEND f4) 1, the cloud: the sales analysis by store and by clerk (依櫃員) shows what the local one shows. */
    @Test
    public void cloudSalesAnalysisShowsTheLocalFigures() throws Exception {
        try (CloudStub cloud = CloudStub.start()) {
            MainMenu menu = FirstRun.installAndStart().get();
            CloudStub.switchOn(menu);
            addClerk(cloud, menu, "001", "小美"); // the sale's clerk; the address book's upload takes the own store along
            String day = sale(cloud, menu);

            Utilis.putIni(menu, "SYS", "DEPT_SEND", "1", 4);
            QRep_03 q = salesAnalysis(menu, day);
            CloudStub.await("the cloud's ranking by store", () -> figures(q).size() > 4);
            List<String> byStore = figures(q);
            q.findViewById(R.id.btn_sort_top2).performClick();
            CloudStub.await("the cloud's ranking by clerk", () -> figures(q).size() > 4 && !figures(q).equals(byStore));
            Utilis.putIni(menu, "SYS", "DEPT_SEND", "0", 4);
            QRep_03 local = salesAnalysis(menu, day);
            assertEquals(figures(local), byStore);
            assertEquals("AA 銷:1件 銷$:1,200 毛:$240/20%", byStore.get(0));
            local.findViewById(R.id.btn_sort_top2).performClick();
            assertEquals(figures(local), figures(q));
            assertEquals("001 銷:1件 銷$:1,200 毛:$240/20%", figures(q).get(0));
        }
    }

    /** AnslyManage row 1 (暢銷品排行) → QRep_01 on the week; 上一週 when {@code day} is before it. */
    private static QRep_01 bestSellers(MainMenu menu, String day) {
        QRep_01 q = FirstRun.open(QRep_01.class, ReportJobsTest.openReport(menu, 1));
        if (day.compareTo(Utilis.getWeekDate().split("~")[0].replace("/", "-")) < 0) q.findViewById(R.id.btn_prev_date).performClick();
        return q;
    }

    /** What the ranking shows: each goods and the totals. */
    private static List<String> figures(QRep_01 q) {
        List<String> out = new ArrayList<>();
        ListView rows = q.findViewById(R.id.list_item);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            QRep_01.RepData d = (QRep_01.RepData) rows.getAdapter().getItem(i);
            out.add(d.iGoods + " " + d.iName + " " + d.iImpo + " " + d.iMoney + " " + d.iCompany);
        }
        for (int id : new int[]{R.id.text_tot, R.id.text_mtot, R.id.text_t10, R.id.text_m10, R.id.text_r10,
                R.id.text_t30, R.id.text_m30, R.id.text_r30, R.id.text_rp0}) {
            out.add(ReportJobsTest.text(q, id));
        }
        return out;
    }

    /**
     * With 存放結果 (SYS/DEPT_SEND f4) 1, the cloud: the best-seller ranking (暢銷品排行) from the cloud's forms, the
     * receipt and the sale, shows what the local one shows; the device's own rows are gone by then.
     */
    @Test
    public void cloudBestSellersShowTheLocalFigures() throws Exception {
        try (CloudStub cloud = CloudStub.start()) {
            MainMenu menu = FirstRun.installAndStart().get();
            CloudStub.switchOn(menu);
            StatementJobsTest.addForm("AA011200001", "2012-01-02", "K001", 0, 0, 0); // the head of sale()'s receipt
            SQLiteDatabase db = Utilis.getDB(menu);
            db.execSQL("update qhead set TR='10',QKIND='10'"); // checked in: it goes up with the sale
            db.close();
            String day = sale(cloud, menu);
            CloudStub.await("the receipt in the cloud", () -> cloud.row("select 1 from qitems where QKIND='10'") != null);
            List<String> local = figures(bestSellers(menu, day));
            assertTrue(local.get(0), local.get(0).contains("總進:10 /$:6000"));
            db = Utilis.getDB(menu);
            db.execSQL("delete from qitems");
            db.close();
            Utilis.putIni(menu, "SYS", "DEPT_SEND", "1", 4);
            QRep_01 q = bestSellers(menu, day);
            CloudStub.await("the cloud's ranking", () -> figures(q).size() > 9);
            assertEquals(local, figures(q));
        }
    }

    /**
     * With the cloud: a member's statement (通訊錄 → 會員 → 交易對帳單) from the forms in the cloud shows the
     * balance before the month, the month's sales, payments and rest, and the totals as the local one does.
     */
    @Test
    public void cloudStatementShowsTheLocalFigures() throws Exception {
        try (CloudStub cloud = CloudStub.start()) {
            MainMenu menu = FirstRun.installAndStart().get();
            CloudStub.switchOn(menu);
            AddressBookJobsTest.addMember("M002", "王小明", "0911222333", "wang@example.com");
            StatementJobsTest.addForm("S0001", StatementJobsTest.lastMonth(), "M002", 1000, 400, 0);
            StatementJobsTest.addForm("S0002", DateUtil.getCurrentDateDb(), "M002", 2000, 500, 300);
            SQLiteDatabase db = Utilis.getDB(menu);
            db.execSQL("update qhead set TR='30'"); // checked out, not yet sent: the next check-out takes them up
            db.close();
            addClerk(cloud, menu, "001", "小美"); // the address book's upload takes M002 along
            sale(cloud, menu);
            CloudStub.await("the forms in the cloud", () -> cloud.row("select 1 from qhead where FORMNO='S0001'") != null);

            DataManage manage = FirstRun.open(DataManage.class, FirstRun.click(menu, R.id.layout_manage));
            QCustff book = FirstRun.open(QCustff.class, AddressBookJobsTest.tapRow(manage, R.id.listview, 0));
            Utilis.putIni(menu, "SYS", "DEPT_SEND", "1", 4);
            QRep_02 byCloud = FirstRun.open(QRep_02.class, AddressBookJobsTest.rowMenu(book, "M002", 3));
            ListView rows = byCloud.findViewById(R.id.list_item);
            CloudStub.await("the cloud's statement", () -> rows.getAdapter().getCount() == 1);
            Utilis.putIni(menu, "SYS", "DEPT_SEND", "0", 4);
            QRep_02 local = FirstRun.open(QRep_02.class, AddressBookJobsTest.rowMenu(book, "M002", 3));
            assertArrayEquals(new String[]{"M002/王小明", "前帳:600", "應收:2000", "收現:500", "未收:1200", "未結:1800",
                    "$:600", "$:1200", "$:1800"}, statement(local));
            assertArrayEquals(statement(local), statement(byCloud));
        }
    }

    /** The statement's one row (its amounts without the labels the two branches word apart) and its totals. */
    private static String[] statement(QRep_02 rep) {
        QRep_02.RepData d = (QRep_02.RepData) ((ListView) rep.findViewById(R.id.list_item)).getAdapter().getItem(0);
        return new String[]{d.iGoods, d.iImpo, d.iName, d.iCountry.split(" ")[0], d.iMoney.split(" ")[0], d.iCompany,
                ReportJobsTest.text(rep, R.id.text_r10), ReportJobsTest.text(rep, R.id.text_r30), ReportJobsTest.text(rep, R.id.text_rp0)};
    }

    private static void longPress(AdapterView<?> lv, int pos) {
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, pos, pos);
        ShadowLooper.idleMainLooper();
    }

    private static void tapRow(Activity a, int listId, int pos) {
        AdapterView<?> lv = (AdapterView<?>) a.findViewById(listId);
        lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
        ShadowLooper.idleMainLooper();
    }

    /**
     * In the cloud: the head office's count sheet is built from the cloud's forms (qpandngetdat 2, 0, 3, 1);
     * posted, it is read back from the cloud and reopened.
     */
    @Test
    public void stockTakingSheetMadeInTheCloud() throws Exception {
        try (CloudStub cloud = CloudStub.start()) {
            MainMenu menu = FirstRun.installAndStart().get();
            CloudStub.switchOn(menu);
            sale(cloud, menu);

            menu.findViewById(R.id.layout_csetting).performClick();
            StockManage stock = Robolectric.buildActivity(StockManage.class, shadowOf(menu).getNextStartedActivity()).setup().get();
            tapRow(stock, R.id.listview, 8); // 盤點
            QpandnF pan = Robolectric.buildActivity(QpandnF.class, shadowOf(stock).getNextStartedActivity()).setup().get();
            pan.findViewById(R.id.layout_aapndn).performClick(); // 總倉
            pan.findViewById(R.id.btn_add).performClick();       // 新增盤表 → the head office AA
            Intent pick = shadowOf(pan).getNextStartedActivity();
            QCustff stores = Robolectric.buildActivity(QCustff.class, pick).setup().get(); // the one match goes back
            assertTrue(stores.isFinishing());
            shadowOf(pan).receiveResult(pick, Activity.RESULT_OK, shadowOf(stores).getResultIntent());
            // the cloud has no earlier count; its totals of the period: 1 sold, stock -1
            CloudStub.await("the period's totals and the last count", () -> "1".equals(ReportJobsTest.text(pan, R.id.btn_astn))
                    && !ReportJobsTest.text(pan, R.id.btn_lpndn).isEmpty());
            assertEquals("2012-03-14", ReportJobsTest.text(pan, R.id.btn_lpndn));
            assertEquals("-1", ReportJobsTest.text(pan, R.id.btn_astkn));

            pan.findViewById(R.id.btn_dpndn).performClick(); // count date: keep the offered one
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            pan.findViewById(R.id.btn_add).performClick();   // 建立盤點清冊
            AdapterView<?> sheets = pan.findViewById(R.id.list_pditem);
            CloudStub.await("the new sheet", () -> sheets.getAdapter() != null && sheets.getAdapter().getCount() == 1);
            SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(
                    new File(Environment.getExternalStorageDirectory(), "zenlelio/data/20123/qmtrio.sdb"), null);
            Cursor c = db.rawQuery("select ASTKN,ASTN,APANN,ADEFN from qpandn where USER='AA' and PNDNFKIND=0 and GOODSNO='A100'", null);
            assertTrue(c.moveToFirst());
            assertEquals("-1 1 0 1", c.getString(0) + " " + c.getString(1) + " " + c.getString(2) + " " + c.getString(3));
            c.close();
            db.close();

            // posted, it goes up; 以前盤表 reads it back (5); 取消過帳 brings it back as a current sheet (10, then 8)
            longPress(sheets, 0);
            FirstRun.pick(7); // 直接將盤表直接過帳
            CloudStub.await("the posted sheet in the cloud",
                    () -> cloud.row("select 1 from qpandn where USER='AA' and PNDNSTATE=2 and GOODSNO='A100'") != null);
            pan.findViewById(R.id.btn_savein).performClick(); // 以前盤表
            CloudStub.await("the posted sheets from the cloud", () -> sheets.getAdapter().getCount() == 1);
            longPress(sheets, 0);
            FirstRun.pick(2); // 取消過帳,重新盤點
            FirstRun.pick(1);
            CloudStub.await("the sheet current again", () -> cloud.row("select 1 from qpandn") == null);
            assertEquals(1, sheets.getAdapter().getCount());
            assertEquals("盤點清冊(尚未入帳)", ReportJobsTest.text(pan, R.id.pndn_title).substring(2));
        }
    }

    /** With the cloud on: the clerk is found in the cloud, the punch goes to the cloud's qemp, the month report reads it back. */
    @Test
    public void clockPunchReachesTheCloud() throws Exception {
        try (CloudStub cloud = CloudStub.start()) {
            MainMenu menu = FirstRun.installAndStart().get();
            CloudStub.switchOn(menu);
            addClerk(cloud, menu, "E01", "王小明");

            menu.findViewById(R.id.btn_clockx).performClick();
            ShadowLooper.idleMainLooper();
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            String day = ((TextView) d.findViewById(R.id.text_vdate)).getText().toString();
            EditText who = d.findViewById(R.id.text_who);
            who.setText("E01");
            who.onEditorAction(EditorInfo.IME_ACTION_DONE);
            Dialog asking = ShadowDialog.getLatestDialog(); // the cloud is asked for the clerk
            CloudStub.await("the clerk from the cloud", () -> !asking.isShowing());
            boolean in = ((RadioButton) d.findViewById(R.id.radio0)).isChecked();
            d.getButton(AlertDialog.BUTTON_NEUTRAL).performClick(); // 打卡
            String punch = in ? "EMAIL" : "GMAIL";
            CloudStub.await("the punch in the cloud",
                    () -> cloud.row("select " + punch + " from qemp where QEMPID='E01' and MOBIL=?", day) != null);
            String time = Outputs.row("select " + punch + " from qemp where QEMPID='E01' and MOBIL=?", day)[0];
            assertArrayEquals(new String[]{"王小明", time, in ? "0" : "1"},
                    cloud.row("select QEMPNAME," + punch + ",STATE from qemp where QEMPID='E01' and MOBIL=?", day));

            shadowOf(menu).clearNextStartedActivities(); // the permission requests of the start
            menu.findViewById(R.id.btn_clockx).performClick(); // 報表: the month from the cloud
            ShadowLooper.idleMainLooper();
            d = ShadowAlertDialog.getLatestAlertDialog();
            ((RadioButton) d.findViewById(R.id.radio2)).setChecked(true);
            d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            ShadowLooper.idleMainLooper();
            QRep_05 report = FirstRun.open(QRep_05.class, shadowOf(menu).getNextStartedActivity());
            ListView days = report.findViewById(R.id.list_clockitem);
            int dd = Integer.parseInt(day.substring(8));
            int cell = dd > 16 ? (in ? R.id.text_rlu : R.id.text_rld) : (in ? R.id.text_llu : R.id.text_lld);
            CloudStub.await("the punch in the month", () -> time.equals(((TextView) days.getAdapter()
                    .getView(dd > 16 ? dd - 17 : dd - 1, null, days).findViewById(cell)).getText().toString()));
        }
    }
}
