/*
 * Checks the best-seller ranking of QRep_01 against form lines written straight into qitems with
 * the ReportJobsTest helpers. The report's start intent is fetched first, the rows are seeded and
 * the database closed, and only then is the activity built, so its first query sees them. goods
 * flattens the listed goods numbers into one string, which lets a single assertion check both
 * which goods are shown and their order.
 */
package com.zenlelio.lib;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListAdapter;

import com.fenrero.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.zenlelio.lib.ReportJobsTest.*;
import static org.junit.Assert.*;

/** The best-seller ranking rules of QRep_01 (AnslyManage row 1, 暢銷品排行). */
@RunWith(RobolectricTestRunner.class)
public class QRep_01Test {

    /**
     * Walks the adapter in display order and appends each RepData.iGoods followed by a space; trim
     * drops the last space, so an empty list gives an empty string.
     */
    static String goods(ListAdapter ad) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < ad.getCount(); i++) b.append(((QRep_01.RepData) ad.getItem(i)).iGoods).append(' ');
        return b.toString().trim();
    }

    /**
     * Only settled sales (kinds 30/31/40/41, ISCONFIRM Y) of the shown week pick the goods; a goods ranks by all its
     * sales (總銷), the week's part shows as 本銷; 上一週 moves the period.
     */
    @Test
    public void ranksSettledSalesOfTheWeekByTotalSales() throws Exception {
        Intent rep = openReport(1);
        // DateUtil gives slash-separated dates while FORMDATE uses dashes, hence the replace; a
        // date seven days back falls in the period that 上一週 shows.
        String lastWeek = DateUtil.addDate(DateUtil.getCurrentDate(), -7).replace("/", "-");
        SQLiteDatabase db = db();
        item(db, "30", today(), "AA", "M001", "E01", "G01", 3, 500, 300);
        item(db, "30", lastWeek, "AA", "M001", "E01", "G01", 10, 500, 300);
        item(db, "40", today(), "AA", "E02", "E02", "G04", 1, 2000, 900);
        item(db, "30", lastWeek, "AA", "M002", "E01", "G02", 5, 1000, 400);
        item(db, "30", today(), "AA", "M002", "E01", "G03", 9, 900, 400);
        db.execSQL("update qitems set ISCONFIRM='O' where GOODSNO='G03'"); // 預購, not settled
        db.close();
        QRep_01 q = Robolectric.buildActivity(QRep_01.class, rep).setup().get();
        ListAdapter ad = list(q, R.id.list_item);
        // G03 is left out by its ISCONFIRM of O, and G02 sold only last week; G01 (6500 in all)
        // ranks ahead of G04 (2000).
        assertEquals("G01 G04", goods(ad));
        QRep_01.RepData g01 = (QRep_01.RepData) ad.getItem(0);
        // Worked: 3 + 10 = 13 pieces, 13 × 500 = 6500, margin 13 × (500 − 300) = 2600; 總銷 counts
        // both weeks.
        assertEquals("總銷:13 /$:6500/毛:2600", g01.iMoney);
        // Only this week's 3 pieces: 3 × 500 = 1500, margin 3 × 200 = 600.
        assertEquals("本銷:3 /$1500/毛:600", g01.iCompany);
        // The totals add up the listed goods' 總銷: 13 + 1 = 14 pieces and 6500 + 2000 = 8500.
        assertEquals("T:14", text(q, R.id.text_t30));
        assertEquals("$:8500", text(q, R.id.text_m30));

        q.findViewById(R.id.btn_prev_date).performClick(); // 上一週
        // Last week G01 and G02 both sold, so both are listed, and G01's 本銷 becomes last week's 10
        // pieces.
        assertEquals("G01 G02", goods(ad));
        assertEquals("本銷:10 /$5000/毛:2000", ((QRep_01.RepData) ad.getItem(0)).iCompany);
    }

    /**
     * In a store (SYS/DEPT T1 ≠ T6) the store's stock comes in by shipments (20) and transfers (21) whose
     * receiver USER is the store, transfers to others go out, and only the store's own sales (DEPTNO) count.
     */
    @Test
    public void storeCountsShipmentsToItAndItsOwnSales() throws Exception {
        Intent rep = openReport(1);
        // Setting SYS/DEPT to B1 makes the report run as store B1 rather than as the warehouse AA.
        Utilis.putIni(RuntimeEnvironment.getApplication(), "SYS", "DEPT", "B1", 1);
        SQLiteDatabase db = db();
        item(db, "10", today(), "AA", "K001", "001", "G01", 20, 500, 300);
        item(db, "20", today(), "AA", "B1", "001", "G01", 6, 500, 300);
        item(db, "21", today(), "B1", "C1", "001", "G01", 1, 500, 300);
        item(db, "31", today(), "B1", "M001", "E01", "G01", 2, 500, 300);
        item(db, "30", today(), "AA", "M002", "E01", "G01", 4, 500, 300);
        db.close();
        QRep_01 q = Robolectric.buildActivity(QRep_01.class, rep).setup().get();
        ListAdapter ad = list(q, R.id.list_item);
        // The five seeded lines are all G01, so only one row is listed.
        assertEquals(1, ad.getCount());
        QRep_01.RepData g01 = (QRep_01.RepData) ad.getItem(0);
        // Worked: 6 shipped to B1 less the 1 B1 transferred to C1 = 5 in, 5 × 300 = 1500, and 5 −
        // 2 sold = 3 in stock; the receipt at AA and AA's sale to M002 do not count.
        assertEquals("總進:5 /$:1500 總存:3", g01.iImpo);
        assertEquals("總銷:2 /$:1000/毛:400", g01.iMoney);
        // The kind-10 total also shows the store's 5 incoming pieces, not the 20 received at AA.
        assertEquals("T:5", text(q, R.id.text_t10));
    }
}
