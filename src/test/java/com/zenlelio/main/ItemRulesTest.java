/*
 * Robolectric tests that drive the item screens and check the rules behind them: item-number
 * series, prices derived from cost, the order-time completeness check, keyboard count entry, label
 * print runs, allocation edits and barcode export. Most tests open ManageItem through the ItemFlow
 * helpers, act on AItem, AIncome, AIncomePc or GalleryViewVP, then read results back from qdetail,
 * qhead or qitems via Outputs.row, from the latest toast, or from the next started intent. That
 * intent is passed to Robolectric.buildActivity so the flow continues in the real target screen.
 * Settings are written with Utilis.putIni before the screen that reads them is built, so the order
 * of calls matters.
 */
package com.zenlelio.main;

import static com.zenlelio.main.ItemFlow.addStore;
import static com.zenlelio.main.ItemFlow.allocate;
import static com.zenlelio.main.ItemFlow.calc;
import static com.zenlelio.main.ItemFlow.createItem;
import static com.zenlelio.main.ItemFlow.field;
import static com.zenlelio.main.ItemFlow.itemMenu;
import static com.zenlelio.main.ItemFlow.manageItemWithOneItem;
import static com.zenlelio.main.ItemFlow.newItem;
import static com.zenlelio.main.ItemFlow.openAllocation;
import static com.zenlelio.main.ItemFlow.openManageItem;
import static com.zenlelio.main.ItemFlow.pickSizesAndColours;
import static com.zenlelio.main.Outputs.receive;
import static com.zenlelio.main.ItemFlow.reopenManageItem;
import static com.zenlelio.main.Outputs.row;
import static com.zenlelio.main.ItemFlow.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.fenrero.main.R;
import com.zenlelio.lib.AppUtil;
import com.zenlelio.lib.GalleryViewVP;
import com.zenlelio.lib.Utilis;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.zip.ZipFile;

/** The rules the item jobs rest on: item numbers, prices from cost, checks, label copies, allocation changes. */
@RunWith(RobolectricTestRunner.class)
public class ItemRulesTest {

    /**
     * Adds only the columns the numbering rule reads, with a fixed BATCH. This lets a test seed
     * existing goods numbers without going through the item screen.
     */
    private static void insertGoods(SQLiteDatabase db, String goodsNo, String sourceNo) {
        db.execSQL("insert into qdetail(GOODSNO,SOURCENO,BATCH) values(?,?,'X')", new Object[]{goodsNo, sourceNo});
    }

    // 商品編號規則 (qc_default PRODUCT): 前段 + 流水號; 流水號 = 同長度同前段之最大號 + 1
    @Test
    public void itemNumber_nextSerialPerRule() {
        // Every number must be computed against a freshly installed database, so the expected
        // series start from 1.
        FirstRun.install();
        android.content.Context ctx = RuntimeEnvironment.getApplication();
        assertEquals("3G1001", AppUtil.getItemNo(ctx, 1, "3G1"));      // 1 來源編號 + 3 碼
        assertEquals("K00100001", AppUtil.getItemNo(ctx, 3, "K001"));  // 3 廠商 + 5 碼
        assertEquals("1230001", AppUtil.getItemNo(ctx, 7, "123"));     // 7 年季 + 4 碼
        // An empty prefix yields an empty number rather than a bare serial.
        assertEquals("", AppUtil.getItemNo(ctx, 1, ""));
        SQLiteDatabase db = Utilis.getDB(ctx);
        // Same prefix and length: 3G1009 is the highest, so the next number is 3G1010. 3G1002 is
        // lower and does not matter.
        insertGoods(db, "3G1009", "S12001");
        insertGoods(db, "3G1002", "S12007");
        insertGoods(db, "3G10100", "");  // longer: another series
        insertGoods(db, "K00100041", "");
        insertGoods(db, "1230099", "");
        db.close();
        // The highest serial is taken, not the count of rows. Two 3G1 rows exist, yet the answer
        // follows 009.
        assertEquals("3G1010", AppUtil.getItemNo(ctx, 1, "3G1"));
        assertEquals("3G1010", AppUtil.getItemNo(ctx, 2, "3G1"));      // 4 批號: same as 1
        assertEquals("K00100042", AppUtil.getItemNo(ctx, 3, "K001"));
        // 0099 + 1 carries into 0100 and keeps the four-digit width.
        assertEquals("1230100", AppUtil.getItemNo(ctx, 7, "123"));
        // Kind 6 reads SOURCENO instead of GOODSNO. S12001 and S12007 share the prefix, so 007 + 1
        // gives S12008.
        assertEquals("S12008", AppUtil.getItemNo(ctx, 6, "S12"));      // 6 numbers the source no.
    }

    // AItem 新增: 編號自動取下一號; 與既有主貨號重複時不存
    @Test
    public void newItem_takesNextNumber_andRefusesExistingGoodsNo() {
        ManageItem mi = manageItemWithOneItem();
        // The helper's existing item holds 3G1001, so the new item proposes the next serial.
        AItem item = newItem(mi);
        assertEquals("3G1002", field(item, R.id.edit_goods_number));
        text(item, R.id.edit_goods_number, "3G1001");
        item.findViewById(R.id.btn_save).performClick();
        assertEquals("新增的主貨號重複了,請檢查或重新輸入 !!", ShadowToast.getTextOfLatestToast());
        // A refused save leaves the screen open for correction, and the row count stays at the
        // single original item.
        assertFalse(item.isFinishing());
        assertEquals("1", row("select count(*) from qdetail")[0]);
    }

    // 價格由成本算 (SYS/SDB 第6欄 定價方式, 第9欄 倍率 中盤:大盤:直營:零售 = 1.3:1.5:1.5:2):
    // 成本 = 進價 × 匯率 + 附加成本; 方式2 中盤/大盤 = 成本 × 倍率, 零售 = 大盤 × 倍率, 皆進位到 10 元;
    // 改大盤只重算兩個零售
    @Test
    public void prices_fromCostBySdbRatios() {
        ActivityController<ManageItem> ctl = openManageItem();
        // The pricing method must be set before the item screen opens, because newItem reads it
        // when building the form.
        Utilis.putIni(ctl.get(), "SYS", "SDB", "2", 6);
        AItem item = newItem(ctl.get()); // 匯率 0.0288 (韓國), 類別附加成本 50
        calc(item, R.id.edit_inprice, "10000");
        assertEquals("338", field(item, R.id.edit_cost));          // 10000 × 0.0288 + 50
        assertEquals("440", field(item, R.id.edit_midprice));      // 1.3 × 338 = 439.4
        assertEquals("510", field(item, R.id.edit_wholeprice));    // 1.5 × 338 = 507
        assertEquals("770", field(item, R.id.edit_netprice));      // 1.5 × 510 = 765
        assertEquals("1020", field(item, R.id.edit_retailprice));  // 2 × 510
        // Changing the wholesale price leaves the mid price at 440. Only the two retail prices are
        // recomputed: 1.5 × 600 = 900 and 2 × 600 = 1200.
        calc(item, R.id.edit_wholeprice, "600");
        assertEquals("440", field(item, R.id.edit_midprice));
        assertEquals("900", field(item, R.id.edit_netprice));
        assertEquals("1200", field(item, R.id.edit_retailprice));
    }

    // 下單前檢查: 批號內有商品缺類別 (或件數/來源/廠商) 時不開 MakeTransDetail
    @Test
    public void order_refusedWhileAnItemLacksItsCategory() {
        ActivityController<ManageItem> ctl = openManageItem();
        ctl.get().findViewById(R.id.btn_new).performClick();
        // The intent ManageItem queued is built into a real AItem, so saving and the follow-on
        // launches run as in the app.
        AItem item = Robolectric.buildActivity(AItem.class, shadowOf(ctl.get()).getNextStartedActivity()).setup().get();
        ItemFlow.idle(700); // the category list opens; the user leaves it without a choice
        assertEquals(com.zenlelio.code.CodeList.class.getName(),
                shadowOf(item).getNextStartedActivity().getComponent().getClassName());
        // The CodeList launch is discarded so the later null check sees only what saving starts.
        shadowOf(item).clearNextStartedActivities();
        text(item, R.id.edit_itemname, "未分類");
        item.findViewById(R.id.btn_save).performClick();
        // Saving itself succeeds. The missing category shows only in the absence of a follow-on
        // screen.
        assertEquals("存取明細資料成功", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(item).getNextStartedActivity()); // no category: no quantities screen
        // The controller is torn down so the reopened ManageItem reloads the saved item from the
        // database.
        ctl.pause().stop().destroy();
        ManageItem mi = reopenManageItem(null).get();
        shadowOf(mi).clearNextStartedActivities();
        mi.findViewById(R.id.btn_account).performClick();
        // The check at order time names the incomplete item by its number and starts nothing.
        assertEquals("3G1001 的資料不完整!!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(mi).getNextStartedActivity());
    }

    // DEPT 第8欄 1 (電腦鍵盤): 件數在 AIncomePc 以鍵盤輸入 (Enter 移到下一格)
    @Test
    public void pcKeyboardSetting_entersCountsInAIncomePc() {
        AIncomePc inc = pcKeyboardCounts();
        // Count cells use computed view ids. The next cell in entry order has id 104, as the focus
        // check below shows.
        EditText cell = (EditText) inc.findViewById(103); // 黑色 M
        cell.setText("5");
        cell.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertTrue(inc.findViewById(104).isFocused());
        inc.findViewById(R.id.btn_save).performClick();
        // INLIST holds one group per colour, split by a full-width comma, with one count per size.
        // The 5 sits in the second size of the first group, and IMPO holds the total of 5.
        assertArrayEquals(new String[]{"S,M,L,XL", "01，02", "0,5,0,0，0,0,0,0", "5"},
                row("select SIZE,COLORNO,INLIST,IMPO from qdetail"));
    }

    // 電腦鍵盤: 數字鍵打進件數格, Enter 後存檔
    @Test
    public void pcKeyboardSetting_digitKeysTypeIntoCountCell() {
        AIncomePc inc = pcKeyboardCounts();
        EditText cell = (EditText) inc.findViewById(103); // 黑色 M
        cell.requestFocus();
        // The cursor is placed at the end so KEYCODE_DEL removes the cell's current last character
        // before 5 is typed.
        cell.setSelection(cell.length());
        for (int key : new int[]{KeyEvent.KEYCODE_DEL, KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_ENTER}) {
            // Each key is sent as a down event followed by an up event, matching real key presses.
            cell.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            cell.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        inc.findViewById(R.id.btn_save).performClick();
        assertArrayEquals(new String[]{"0,5,0,0，0,0,0,0", "5"}, row("select INLIST,IMPO from qdetail"));
    }

    /** DEPT 第8欄 1 (電腦鍵盤): a new item saved opens AIncomePc, whose sizes and colours are then picked. */
    private AIncomePc pcKeyboardCounts() {
        ActivityController<ManageItem> ctl = openManageItem();
        Utilis.putIni(ctl.get(), "SYS", "DEPT", "1", 8);
        AItem item = newItem(ctl.get());
        // Saving the new item is what opens the count screen chosen by the DEPT setting.
        item.findViewById(R.id.btn_save).performClick();
        Intent next = shadowOf(item).getNextStartedActivity();
        assertEquals(AIncomePc.class.getName(), next.getComponent().getClassName());
        AIncomePc inc = Robolectric.buildActivity(AIncomePc.class, next).setup().get();
        pickSizesAndColours(inc);
        return inc;
    }

    // 標籤張數 = 件數 ÷ 每次印製排數 (BAR_IP 第8欄) 進位; 條碼4 送到第四台條碼機 (SYS/DEV 第5/6欄)
    @Test
    public void labels_copiesPerPrintRun_andFourthPrinter() throws Exception {
        ActivityController<ManageItem> ctl = openManageItem();
        ManageItem mi = ctl.get();
        // The item is created and its screen closed. The pause and resume that follow let
        // ManageItem show the new item before the label menu is opened.
        createItem(mi).finish();
        ctl.pause().resume();
        // Port 0 binds a free local port with a backlog of one. The socket stands in for the
        // fourth printer and is closed when the block ends.
        try (ServerSocket printer4 = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            Utilis.putIni(mi, "SYS", "DEV", "127.0.0.1", 5); // 條碼四 IP/Port, as set in 系統參數
            // The printer address and port are stored in the settings before AIncome is built, so
            // the label screen reads them.
            Utilis.putIni(mi, "SYS", "DEV", String.valueOf(printer4.getLocalPort()), 6);
            Utilis.putIni(mi, "SYS", "BAR_IP", "2", 8);
            AIncome inc = Robolectric.buildActivity(AIncome.class, itemMenu(mi, 4)).setup().get();
            assertEquals("條碼4", field(inc, R.id.btn_save));
            inc.findViewById(R.id.btn_save).performClick();
            // 3 pieces at 2 per run give ceil(3 / 2) = 2 jobs. Each job starts with ^KF4: the
            // first has copy count ~P2 and the second ~P1.
            String sent = receive(printer4);
            assertTrue(sent, sent.startsWith("^KF4\r\n3G1001\r\n"));
            assertTrue(sent, sent.contains("\r\n~P2\r\n^KF4\r\n")); // 3 pieces, 2 per run
            assertTrue(sent, sent.endsWith("\r\n~P1\r\n"));         // 1 piece
        }
    }

    // 配貨: 存檔 (未結) 後可再改; 改為 0 時刪去該行, 出貨單合計歸零
    @Test
    public void allocation_savedOpen_thenSetToZeroRemovesTheLine() {
        ManageItem mi = manageItemWithOneItem();
        addStore("S01", "信義店");
        GalleryViewVP vp = openAllocation(mi);
        // The order number is kept so the second opening can be shown to reuse the same open
        // order.
        String ord = field(vp, R.id.ed_deptord);
        allocate(vp, 3, R.id.btn_number_2);
        vp.findViewById(R.id.btn_bsave).performClick();
        // An open (unconfirmed) save keeps the allocation screen up and marks the head N with a
        // total of 2.
        assertFalse(vp.isFinishing());
        assertArrayEquals(new String[]{"N", "2", "+2"}, row("select ISCONFIRM,ATOT,HANDNO from qhead"));

        GalleryViewVP again = openAllocation(mi);
        assertEquals(ord, field(again, R.id.ed_deptord)); // the open order is taken up again
        // The cell's view id is derived as 3 × 200 + 4 = 604, for the same index 3 that allocate
        // was given.
        assertEquals("2", field(again, 3 * 200 + 4));
        allocate(again, 3, R.id.btn_number_0);             // 0 resets the cell
        assertEquals("0", field(again, 3 * 200 + 4));
        again.findViewById(R.id.btn_bsave).performClick();
        // Setting the only line to 0 deletes its qitems row, and the head's ATOT, ASUM and HANDNO
        // all drop to zero.
        assertEquals("0", row("select count(*) from qitems")[0]);
        assertArrayEquals(new String[]{"N", "0", "0", "+0"}, row("select ISCONFIRM,ATOT,ASUM,HANDNO from qhead"));
    }

    // 配貨畫面 → 補印條碼: AIncome(3) 取得該商品的 MID 與進價 (以 int/double 傳遞)
    @Test
    public void allocationScreen_reprintLabels_passesTheItem() {
        ManageItem mi = manageItemWithOneItem();
        GalleryViewVP vp = openAllocation(mi);
        vp.findViewById(R.id.imageView105).performClick();
        // The choice made after the icon click selects the reprint action that starts AIncome.
        FirstRun.pick(1);
        Intent next = shadowOf(vp).getNextStartedActivity();
        assertEquals(AIncome.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra("item_mode", -1));
        // The mid is read back from qdetail because it is assigned when the row is inserted.
        assertEquals(Integer.parseInt(row("select MID from qdetail")[0]), next.getIntExtra("mid", 0));
        // The unit price travels as a double extra, so it is compared with a zero delta.
        assertEquals(10000, next.getDoubleExtra("unitprice", 0), 0);
    }

    // 週檢視 (點批號列) 有數個批號時, 長按其中一批輸出條碼圖檔: 輸出的是長按的那一批
    @Test
    public void weekView_barcodeExport_usesThePressedBatch() throws Exception {
        ActivityController<ManageItem> ctl = openManageItem();
        createItem(ctl.get()).finish();
        // A second item with its own batch gives the weekly view two groups to choose between.
        AItem second = newItem(ctl.get());
        text(second, R.id.edit_batch, "3G2");
        second.findViewById(R.id.btn_save).performClick();
        ctl.pause().stop().destroy();
        ManageItem mi = reopenManageItem(null).get();
        mi.findViewById(R.id.text_duration).performClick(); // 批號 → 本週
        ExpandableListView list = (ExpandableListView) mi.findViewById(R.id.list_item_expand);
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        // Group indexes must be converted to a flat list position before the long-press listener,
        // which works in flat positions, can be called.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(1)); // 3G1 (3G2 first)
        // The listener is invoked directly with a null view. Only the position and id identify the
        // pressed group.
        list.getOnItemLongClickListener().onItemLongClick(list, null, flat, list.getAdapter().getItemId(flat));
        FirstRun.pick(4);
        File zip = new File(Environment.getExternalStorageDirectory(), "ZenleLio/ALBUN/20123/3G1_BACO.zip");
        try (ZipFile z = new ZipFile(zip)) {
            // The archive is named after the pressed batch, and its first entry is prefixed with
            // that batch and its item number. This proves the other batch was not exported.
            assertEquals(8, z.size());
            assertTrue(z.entries().nextElement().getName().startsWith("3G1_3G1001-"));
        }
    }
}
