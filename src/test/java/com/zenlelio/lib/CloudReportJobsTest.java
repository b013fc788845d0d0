package com.zenlelio.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.widget.AdapterView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.fenrero.main.R;
import com.zenlelio.main.CloudStub;
import com.zenlelio.main.FirstRun;
import com.zenlelio.main.MainMenu;
import com.zenlelio.main.QCustff;
import com.zenlelio.main.QPosff;
import com.zenlelio.main.SalesJobsTest;
import com.zenlelio.main.StockManage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The cloud's reports and what it computes (issue 12), with the stand-in of stubs/cloud as its own process and
 * the cloud switched on: the rows in the cloud are the forms this device uploaded when it checked them out.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudReportJobsTest {

    /** A sale of one A100-01-M checked out on this device; waits until the form is in the cloud. */
    private static void sale(CloudStub cloud, MainMenu menu) throws Exception {
        SalesJobsTest.received("A100", SalesJobsTest.CODE, 1200);
        String fno = SalesJobsTest.sell(FirstRun.open(QPosff.class, FirstRun.click(menu, R.id.layout_insert)));
        CloudStub.await("the sale in the cloud", () -> cloud.row("select FORMNO from qitems where FORMNO=?", fno) != null);
    }

    /** AnslyManage row 4 (銷售分析) → QRep_03, ranked by category (依類別). */
    private static QRep_03 salesByCategory(MainMenu menu) {
        QRep_03 q = Robolectric.buildActivity(QRep_03.class, ReportJobsTest.openReport(menu, 4)).setup().get();
        q.findViewById(R.id.btn_sort_top5).performClick();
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

    /** J23 with 存放結果 (SYS/DEPT_SEND f4) 1, the cloud: the sales analysis shows what the local one shows. */
    @Test
    public void cloudSalesAnalysisShowsTheLocalFigures() throws Exception {
        try (CloudStub cloud = CloudStub.start()) {
            MainMenu menu = FirstRun.installAndStart().get();
            CloudStub.switchOn(menu);
            sale(cloud, menu);

            Utilis.putIni(menu, "SYS", "DEPT_SEND", "1", 4);
            QRep_03 byCloud = salesByCategory(menu);
            CloudStub.await("the cloud's ranking", () -> figures(byCloud).size() > 4);
            Utilis.putIni(menu, "SYS", "DEPT_SEND", "0", 4);
            List<String> local = figures(salesByCategory(menu));
            assertEquals(local, figures(byCloud));
            assertTrue(local.toString(), local.get(0).endsWith("銷:1件 銷$:1,200 毛:$240/20%"));
        }
    }

    private static void tapRow(Activity a, int listId, int pos) {
        AdapterView<?> lv = (AdapterView<?>) a.findViewById(listId);
        lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
        ShadowLooper.idleMainLooper();
    }

    /** J17 in the cloud: the head office's count sheet is built from the cloud's forms (qpandngetdat 2, 0, 3, 1). */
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
            CloudStub.await("the period's totals", () -> "1".equals(ReportJobsTest.text(pan, R.id.btn_astn)));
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
        }
    }
}
