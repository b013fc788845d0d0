/*
 * Each test walks the app's own screens under Robolectric, from the main menu through the sales
 * list and the point-of-sale screen, scans an item, and opens the check-out from the intent that
 * the save button starts. The test then presses the check-out buttons and checks toasts, the
 * result code or the qhead and qitems rows of the form. A check-out's result has to be handed back
 * to the sale screen with receiveResult before that screen moves on to a new form or exits.
 * saleOfA100 gives the shared starting point of one A100 scanned at 1200.
 */
package com.zenlelio.lib;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.fenrero.main.R;
import com.zenlelio.main.APos;
import com.zenlelio.main.FirstRun;
import com.zenlelio.main.MainMenu;
import com.zenlelio.main.QPosff;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import static com.zenlelio.main.FirstRun.click;
import static com.zenlelio.main.FirstRun.open;
import static com.zenlelio.main.Outputs.receive;
import static com.zenlelio.main.Outputs.row;
import static com.zenlelio.main.SalesJobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Check-out rules of QPosSave: which amount settles a form, the balance carried over, a deposit makes a pre-order. */
@RunWith(RobolectricTestRunner.class)
public class QPosSaveTest {

    /** 應收 needs exactly this bill paid; 前帳 takes a part payment; what stays unpaid is the next check-out's 前帳. */
    @Test
    public void partPayment_onlyUnderPreviousBalance_carriesToNextCheckOut() {
        MainMenu menu = FirstRun.installAndStart().get();
        received("A100", CODE, 1200);
        QPosff list = open(QPosff.class, click(menu, R.id.layout_insert));
        APos pos = open(APos.class, click(list, R.id.btn_new));
        String first = text(pos, R.id.btn_fno);
        scan(pos, CODE);
        Intent save = click(pos, R.id.btn_save);
        QPosSave chk = open(QPosSave.class, save);
        // Under 應收, 500 paid against a 1200 bill is refused with a toast, and the head stays
        // unconfirmed with CASH 0.
        chk.findViewById(R.id.owl_ibsum).performClick(); // 應收
        ((EditText) chk.findViewById(R.id.now_cash)).setText("500");
        chk.findViewById(R.id.now_save).performClick();
        assertEquals(first + "請檢查結帳金額是否正確!!", ShadowToast.getTextOfLatestToast());
        assertRow("select ISCONFIRM,CASH from qhead where FORMNO=?", new String[]{first}, "N", 0);
        // Under 前帳 the same 500 is taken: the head is confirmed with CASH 500 and BSUM 1200, so
        // 700 is left unpaid.
        chk.findViewById(R.id.owl_ilast).performClick(); // 前帳
        ((EditText) chk.findViewById(R.id.now_cash)).setText("500");
        chk.findViewById(R.id.now_save).performClick();
        assertRow("select ISCONFIRM,CASH,BSUM from qhead where FORMNO=?", new String[]{first}, "Y", 500, 1200);
        // Only once the check-out's result reaches the sale screen, and the looper has run, does
        // that screen show the next form number read below.
        shadowOf(pos).receiveResult(save, Activity.RESULT_OK, shadowOf(chk).getResultIntent());
        ShadowLooper.idleMainLooper();

        String second = text(pos, R.id.btn_fno);
        scan(pos, CODE);
        save = click(pos, R.id.btn_save);
        chk = open(QPosSave.class, save);
        // The 700 left over comes back as -700.0, and the total is -700 − 1200 = -1900.0.
        assertEquals("-700.0", text(chk, R.id.owl_last));
        assertEquals("-1900.0", text(chk, R.id.owl_tot));
        chk.findViewById(R.id.now_icash).performClick(); // 合計: 前帳 + 本單
        chk.findViewById(R.id.now_save).performClick();
        // Paying the total settles both bills with CASH 1900, while BSUM holds only this form's
        // own 1200.
        assertRow("select ISCONFIRM,CASH,BSUM from qhead where FORMNO=?", new String[]{second}, "Y", 1900, 1200);
    }

    /** A long press on 結帳 that cannot settle (nothing paid) leaves the bill, so the check-out that follows saves it. */
    @Test
    public void longPressThatCannotSettle_keepsTheBill() {
        APos pos = saleOfA100();
        String fno = text(pos, R.id.btn_fno);
        QPosSave chk = open(QPosSave.class, click(pos, R.id.btn_save));
        // Nothing has been paid yet, so the long press only shows the toast and the bill stays
        // open.
        chk.findViewById(R.id.now_save).performLongClick();
        assertEquals("請改以手動結帳!!", ShadowToast.getTextOfLatestToast());
        // Filling in the amount due and saving normally confirms the same form at 1200.
        chk.findViewById(R.id.now_icash).performClick(); // 現收 = 應付
        chk.findViewById(R.id.now_save).performClick();
        assertRow("select ISCONFIRM,CASH,BSUM from qhead where FORMNO=?", new String[]{fno}, "Y", 1200, 1200);
    }

    /** USER/COMPANY with its last items (print choices) empty still opens the check-out. */
    @Test
    public void companySettingWithEmptyLastItems_opensCheckOut() {
        APos pos = saleOfA100();
        // Fields 8 and 9 of USER/COMPANY are written empty before 結帳; the check-out must still
        // open on the same form number.
        Utilis.putIni(pos, "USER", "COMPANY", "", 8);
        Utilis.putIni(pos, "USER", "COMPANY", "", 9);
        String fno = text(pos, R.id.btn_fno);
        QPosSave chk = open(QPosSave.class, click(pos, R.id.btn_save));
        assertEquals(fno, text(chk, R.id.btn_fno));
    }

    /** A slip printer still busy (its queue full) does not hold the screen on the print choice; the slip goes out once it is free. */
    @Test
    public void busySlipPrinter_doesNotHoldTheScreen() throws Exception {
        APos pos = saleOfA100();
        // The listener is opened with a backlog of 1, and two sockets connect but are never
        // accepted, so the queue is full before the print starts.
        try (ServerSocket slip = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
             Socket busy = new Socket("127.0.0.1", slip.getLocalPort());
             Socket busy2 = new Socket("127.0.0.1", slip.getLocalPort())) {
            Utilis.putIni(pos, "USER", "COMPANY", "1", 8); // 列印: 依所選聯數
            // Field 5 of SYS/BAR_IP gets only the port number of this local listener.
            Utilis.putIni(pos, "SYS", "BAR_IP", "" + slip.getLocalPort(), 5);
            QPosSave chk = open(QPosSave.class, click(pos, R.id.btn_save));
            chk.findViewById(R.id.now_icash).performClick();
            chk.findViewById(R.id.now_save).performClick();
            long start = System.currentTimeMillis();
            FirstRun.pick(0); // 印存根聯
            // The time is measured around the print pick alone; more than a second would mean the
            // screen waited on the printer.
            long held = System.currentTimeMillis() - start;
            assertTrue("held " + held + " ms", held < 1000);
            // Accepting and closing the two waiting connections frees the queue, so the slip can
            // arrive and receive can read the stub copy's text.
            slip.accept().close();
            slip.accept().close();
            assertTrue(receive(slip).contains("(存根聯)"));
        }
    }

    /** A deposit saved without payment leaves a pre-order (checked, not confirmed), listed under 預購. */
    @Test
    public void depositWithoutPayment_makesPreOrder() {
        MainMenu menu = FirstRun.installAndStart().get();
        received("A100", CODE, 1200);
        QPosff list = open(QPosff.class, click(menu, R.id.layout_insert));
        Intent started = click(list, R.id.btn_new);
        APos pos = open(APos.class, started);
        String fno = text(pos, R.id.btn_fno);
        scan(pos, CODE);
        Intent save = click(pos, R.id.btn_save);
        QPosSave chk = open(QPosSave.class, save);
        // Pressing 訂金 once adds 100 as a deposit, and ord_save saves it without any cash.
        chk.findViewById(R.id.ord_icash).performClick(); // 訂金 +100
        chk.findViewById(R.id.ord_save).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(chk).getResultCode());
        String[] head = row("select FORMDATE from qhead where FORMNO=?", fno);
        // The deposit date is the form's own date and CASH stays 0; the items are also checked but
        // not confirmed, with UNIT 1.
        assertRow("select ISCONFIRM,ISCHECK,ORDCASH,ORDDATE,CASH from qhead where FORMNO=?", new String[]{fno},
                "N", "Y", 100, head[0], 0);
        assertRow("select ISCONFIRM,ISCHECK,UNIT from qitems where FORMNO=?", new String[]{fno}, "N", "Y", 1);
        // The results go back first to the sale screen and then to the list, so the list reloads
        // before it is sorted.
        shadowOf(pos).receiveResult(save, Activity.RESULT_OK, shadowOf(chk).getResultIntent());
        click(pos, R.id.btn_exit);
        shadowOf(list).receiveResult(started, Activity.RESULT_OK, shadowOf(pos).getResultIntent());
        list.findViewById(R.id.btn_sort_cate).performClick(); // 預購
        ExpandableListView lv = list.findViewById(R.id.list_item_expand);
        // The pre-order is the only form in the list, so 預購 shows exactly one group.
        assertEquals(1, lv.getExpandableListAdapter().getGroupCount());
    }

    /** A new sale (QPosff → 新增) with one A100 at 1200 scanned, ready for 結帳. */
    private static APos saleOfA100() {
        MainMenu menu = FirstRun.installAndStart().get();
        received("A100", CODE, 1200);
        // The same path as the first and last tests, folded into one line: 新增 on the sales list
        // opens APos.
        APos pos = open(APos.class, click(open(QPosff.class, click(menu, R.id.layout_insert)), R.id.btn_new));
        scan(pos, CODE);
        return pos;
    }
}
