/*
 * Runs the item-master jobs end to end on Robolectric, each test starting from a new install built
 * by FirstRun and ItemFlow. The jobs are creating and editing an item, saving arrival counts
 * again, label printing, order export, allocation to a store, the galleries and barcode images.
 * Results are checked where the app leaves them: rows of qdetail, qhead, qitems and qdept read
 * with Outputs.row, text received on a local ServerSocket the printer settings point to, files and
 * zips under external storage, and the intents the screens start.
 */
package com.zenlelio.main;

import static com.zenlelio.main.ItemFlow.addStore;
import static com.zenlelio.main.ItemFlow.allocate;
import static com.zenlelio.main.ItemFlow.calc;
import static com.zenlelio.main.ItemFlow.clickPreference;
import static com.zenlelio.main.ItemFlow.createItem;
import static com.zenlelio.main.ItemFlow.field;
import static com.zenlelio.main.ItemFlow.itemMenu;
import static com.zenlelio.main.ItemFlow.manageItemWithOneItem;
import static com.zenlelio.main.ItemFlow.openAllocation;
import static com.zenlelio.main.ItemFlow.openManageItem;
import static com.zenlelio.main.Outputs.receive;
import static com.zenlelio.main.Outputs.row;
import static com.zenlelio.main.ItemFlow.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.fenrero.main.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.zenlelio.lib.GalleryView;
import com.zenlelio.lib.GalleryViewS;
import com.zenlelio.lib.GalleryViewVP;
import com.zenlelio.lib.MakeTransDetail;
import com.zenlelio.lib.Utilis;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;

/** Item master, labels, purchase order export, allocation to stores, galleries. */
@RunWith(RobolectricTestRunner.class)
public class ItemJobsTest {

    // 採購單 → 新增 (AItem) → 存檔 → 尺寸/顏色/件數 (AIncome, DEPT 第8欄 0) → 存檔; 再從清單編輯
    @Test
    public void createItemWithSizesAndColours_thenEditIt() {
        ActivityController<ManageItem> ctl = openManageItem();
        ManageItem mi = ctl.get();
        createItem(mi);
        // Reads 14 columns but compares 13; MID at index 13 is kept to prove that the edit below
        // keeps the same row.
        String[] r = row("select GOODSNO,SOURCENO,GOODSNAME,SUPPLY,BATCH,P0,P1,P5,COLORNO,COLOR,SIZE,INLIST,IMPO,MID"
                + " from qdetail");
        // INLIST holds pieces per size for each colour, colours split by '，': 3,0,0,0 is 3 黑色-S
        // and 0,1,0,0 is 1 白色-M, and IMPO 4 equals 3 + 1.
        assertArrayEquals(new String[]{"3G1001", "3G1", "條紋襯衫", "K001", "3G1", "10000", "338", "590",
                "01，02", "黑色，白色", "S,M,L,XL", "3,0,0,0，0,1,0,0", "4"}, java.util.Arrays.copyOf(r, 13));

        // Pausing and resuming brings ManageItem back to its list, so the saved batch is shown
        // before group 0 is read.
        ctl.pause().resume(); // back on the list
        ExpandableListView list = (ExpandableListView) mi.findViewById(R.id.list_item_expand);
        assertEquals("3G1", ((ManageItem.GroupData) list.getExpandableListAdapter().getGroup(0)).search);
        Intent next = itemMenu(mi, 0); // 編輯
        assertEquals(AItem.class.getName(), next.getComponent().getClassName());
        // item_mode 1 opens AItem on the existing item instead of a new one.
        assertEquals(1, next.getIntExtra("item_mode", -1));
        AItem edit = Robolectric.buildActivity(AItem.class, next).setup().get();
        assertEquals("條紋襯衫", field(edit, R.id.edit_itemname));
        text(edit, R.id.edit_itemname, "條紋長袖襯衫");
        calc(edit, R.id.edit_retailprice, "690");
        edit.findViewById(R.id.btn_save).performClick();
        assertEquals("修改資料成功", ShadowToast.getTextOfLatestToast());
        // Still one row with the same MID, the new name and 690, and unchanged counts: the edit
        // updates in place.
        assertArrayEquals(new String[]{"1", r[13], "條紋長袖襯衫", "690", "3,0,0,0，0,1,0,0", "4"},
                row("select count(*),MID,GOODSNAME,P5,INLIST,IMPO from qdetail"));
    }

    // 採購單 → 款分群 → 裝箱到貨 (AIncome 5) → 存檔; 再開同一張進貨單的件數, 不改就存檔: 件數不可加倍
    @Test
    public void arrivalCountsSavedAgainUnchanged_keepQuantities() {
        ManageItem mi = manageItemWithOneItem();
        // Regroups the list (款分群) before the item menu is used.
        mi.findViewById(R.id.btn_sort_invoice).performClick();
        // Two rounds open the same form's counts and save them unchanged, each time handing
        // AIncome's result back to ManageItem as the system would.
        for (int round = 0; round < 2; round++) {
            Intent toCounts = itemMenu(mi, 2); // 裝箱到貨
            assertEquals(5, toCounts.getIntExtra("item_mode", -1));
            AIncome inc = Robolectric.buildActivity(AIncome.class, toCounts).setup().get();
            inc.findViewById(R.id.btn_save).performClick();
            assertTrue(inc.isFinishing());
            shadowOf(mi).receiveResult(toCounts, shadowOf(inc).getResultCode(), shadowOf(inc).getResultIntent());
        }
        // Both the qitems sum and qhead's ATOT for kind '10' must stay 4 (3 + 1), not 8, after the
        // second save.
        assertArrayEquals(new String[]{"4", "4"},
                row("select (select sum(UNIT10) from qitems where QKIND='10'), ATOT from qhead where QKIND='10'"));
    }

    // 採購單 → 商品 → 補印條碼 → AIncome(3) → 吊牌1: 每個有件數的顏色尺寸一段標籤文字, BIG5 送到
    // 條碼機 (SYS/BAR_IP 第2/3欄)
    @Test
    public void reprintLabels_sendsBig5TextToLabelPrinter() throws Exception {
        ActivityController<ManageItem> ctl = openManageItem();
        ManageItem mi = ctl.get();
        createItem(mi).finish();
        ctl.pause().resume();
        // Port 0 takes a free loopback port with backlog 1; try-with-resources closes it at the
        // end of the test.
        try (ServerSocket printer = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            // 條碼機 PORT (BAR_IP 第3欄) set to the port this test listens on; the IP stays 127.0.0.1
            Utilis.putIni(mi, "SYS", "BAR_IP", String.valueOf(printer.getLocalPort()), 3);
            Intent next = itemMenu(mi, 4); // 補印條碼
            assertEquals(AIncome.class.getName(), next.getComponent().getClassName());
            // Mode 3 is the reprint path, where btn_size reads 吊牌1 and prints on a tap.
            assertEquals(3, next.getIntExtra("item_mode", -1));
            AIncome inc = Robolectric.buildActivity(AIncome.class, next).setup().get();
            assertEquals("吊牌1", field(inc, R.id.btn_size));
            inc.findViewById(R.id.btn_size).performClick();
            String sent = receive(printer);
            // Limit -1 keeps empty pieces; the text before the first ^KF is blocks[0], so 3 pieces
            // mean 2 labels.
            String[] blocks = sent.split("\\^KF", -1);
            assertEquals(3, blocks.length); // two labels: 黑色-S ×3, 白色-M ×1
            // A label opens with 1, goods number, batch, goods-colour-size code and name,
            // CRLF-separated, and ends with ~P plus its piece count: 3 for 黑色-S, 1 for 白色-M.
            assertTrue(blocks[1], blocks[1].startsWith("1\r\n3G1001\r\n3G1\r\n3G1001-01-S\r\n條紋襯衫\r\n"));
            assertTrue(blocks[1], blocks[1].contains("\r\n01\r\n黑色\r\nS\r\nK001\r\n3G1\r\n10000\r\n"));
            assertTrue(blocks[1], blocks[1].endsWith("\r\nE\r\n~P3\r\n"));
            assertTrue(blocks[2], blocks[2].startsWith("1\r\n3G1001\r\n3G1\r\n3G1001-02-M\r\n"));
            assertTrue(blocks[2], blocks[2].endsWith("\r\nE\r\n~P1\r\n"));
            assertTrue(inc.isFinishing());
        }
    }

    // 整批: 下單 → MakeTransDetail → 設定條碼機IP (寫入 BAR_IP 第2/3欄) → 再進來 → 條碼標籤 40x70:
    // 該批每個有件數的顏色尺寸一段標籤, 一次送出
    @Test
    public void batchLabels_fromOrderScreen_toThePrinterSetThere() throws Exception {
        ManageItem mi = manageItemWithOneItem();
        try (ServerSocket printer = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            // btn_account starts MakeTransDetail, a PreferenceActivity built here from the started
            // intent.
            mi.findViewById(R.id.btn_account).performClick();
            MakeTransDetail mk = Robolectric.buildActivity(MakeTransDetail.class, shadowOf(mi).getNextStartedActivity())
                    .setup().get();
            // key_socketsetup shows a dialog with IP and port fields; its neutral button stores
            // them, and the port then reads back from BAR_IP column 3.
            clickPreference(mk, "key_socketsetup");
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) d.findViewById(R.id.edtip)).setText("127.0.0.1");
            ((EditText) d.findViewById(R.id.edtport)).setText(String.valueOf(printer.getLocalPort()));
            d.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(String.valueOf(printer.getLocalPort()), Utilis.getIni(mk, "SYS", "BAR_IP", 3));
            // Finishing and opening MakeTransDetail again makes the label job run on a fresh start
            // with the stored setting.
            mk.finish();

            mi.findViewById(R.id.btn_account).performClick();
            mk = Robolectric.buildActivity(MakeTransDetail.class, shadowOf(mi).getNextStartedActivity()).setup().get();
            // key_bprint4070 sends all labels of the batch in one transmission: the same two
            // blocks as the reprint test.
            clickPreference(mk, "key_bprint4070");
            String sent = receive(printer);
            String[] blocks = sent.split("\\^KF", -1);
            assertEquals(3, blocks.length);
            assertTrue(blocks[1], blocks[1].startsWith("1\r\n3G1001\r\n3G1\r\n3G1001-01-S\r\n條紋襯衫\r\n"));
            assertTrue(blocks[1], blocks[1].endsWith("\r\nE\r\n~P3\r\n"));
            assertTrue(blocks[2], blocks[2].startsWith("1\r\n3G1001\r\n3G1\r\n3G1001-02-M\r\n"));
            assertTrue(blocks[2], blocks[2].endsWith("\r\nE\r\n~P1\r\n"));
        }
    }

    // 新安裝 → 採購單 → 新增一款 → 回到採購單 (批號 3G1) → 下單 → MakeTransDetail → 匯出明細 (key_exports):
    // 批號明細壓縮檔寫到匯入資料夾 (SYS/YEAR 第7欄), 以 e-mail (DATA_SEND 第2欄) 交給系統, qdept 記為已送; 匯出文字檔; 匯入
    @Test
    public void placeOrder_exportsBatchZipAndMailsIt() throws Exception {
        ActivityController<ManageItem> ctl = openManageItem();
        ManageItem mi = ctl.get();
        createItem(mi).finish();
        ctl.pause().resume();
        assertEquals("批號 : 3G1", field(mi, R.id.text_duration));
        mi.findViewById(R.id.btn_account).performClick();
        Intent next = shadowOf(mi).getNextStartedActivity();
        assertEquals(MakeTransDetail.class.getName(), next.getComponent().getClassName());
        // The batch shown in ManageItem's header travels as make_batch; make_01 must be 0.
        assertEquals("3G1", next.getStringExtra("make_batch"));
        assertEquals(0, next.getIntExtra("make_01", -1));
        MakeTransDetail mk = Robolectric.buildActivity(MakeTransDetail.class, next).setup().get();
        // key_exports writes the batch zip and starts a chooser wrapping an ACTION_SEND mail
        // intent.
        clickPreference(mk, "key_exports");

        Intent chooser = shadowOf(mk).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        // The recipient must equal whatever DATA_SEND column 2 holds, read back instead of fixed
        // here.
        assertArrayEquals(new String[]{Utilis.getIni(mk, "SYS", "DATA_SEND", 2)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        Uri stream = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared URI must end with the zip's path under external storage; the file itself is
        // opened below.
        assertTrue(stream.toString(), stream.toString().endsWith("/zenlelio/IMPORT/20123/zenlelio_transs_3G1.zip"));

        File zip = new File(Environment.getExternalStorageDirectory(), "zenlelio/IMPORT/20123/zenlelio_transs_3G1.zip");
        String csv;
        try (ZipFile z = new ZipFile(zip)) {
            List<String> names = new ArrayList<String>();
            // Entry names are collected in zip order, and that order is asserted too.
            for (Enumeration<? extends ZipEntry> e = z.entries(); e.hasMoreElements(); ) names.add(e.nextElement().getName());
            // the files by their own names, as the receiver unpacks them into its exchange folder
            assertEquals(java.util.Arrays.asList("tr_AA.txt", "zenlelio_transs_3G1.csv", "zenlelio_detail_3G1.csv"), names);
            csv = new String(z.getInputStream(z.getEntry("zenlelio_transs_3G1.csv")).readAllBytes(), "UTF-8");
        }
        // String.split drops trailing empty strings, so a final CRLF leaves no empty last line.
        String[] lines = csv.split("\r\n");
        assertEquals(2, lines.length); // one line per colour/size with pieces
        // Each line holds goods, batch and the colour-size code, then colour number, colour, size,
        // pieces, supplier and batch.
        assertTrue(lines[0], lines[0].startsWith("1004;3G1001;3G1;3G1001-01-S;"));
        assertTrue(lines[0], lines[0].contains(";01;黑色;S;3;K001;3G1;"));
        assertTrue(lines[1], lines[1].contains(";3G1001-02-M;") && lines[1].contains(";02;白色;M;1;K001;3G1;"));
        // qdept records the send: the batch, the zip's name and TRADTYPE 1.
        assertArrayEquals(new String[]{"3G1", "zenlelio_transs_3G1.zip", "1"}, row("select DEPTID,DEPTNAME,TRADTYPE from qdept"));

        // 匯出文字檔(CSV): the header and each goods with the 14 columns it names
        clickPreference(mk, "key_txt_output");
        String[] txt = new String(java.nio.file.Files.readAllBytes(new File(Environment.getExternalStorageDirectory(),
                "zenlelio/IMPORT/20123/CW_txt_3G1.csv").toPath()), "UTF-8").split("\r\n");
        assertEquals(2, txt.length);
        // Limit -1 keeps empty fields, so empty columns count toward the 14.
        assertEquals(14, txt[0].split(";", -1).length);
        assertEquals(14, txt[1].split(";", -1).length);

        // 匯入 on a fresh install, no store but the own one: nothing to pick
        clickPreference(mk, "key_import10");
        // Only the own store exists after install, so 匯入 ends in the toast and picks nothing.
        assertEquals("查無門市的資料!!", ShadowToast.getTextOfLatestToast());
    }

    // 採購單 → 配貨 (GalleryViewVP): 配 2 件 黑色-S 給門市 S01, 配貨結 → 已確認的門市出貨單 (kind 20)
    @Test
    public void allocateToStore_writesConfirmedShipmentForm() {
        ManageItem mi = manageItemWithOneItem();
        addStore("S01", "信義店");
        GalleryViewVP vp = openAllocation(mi);
        // The form number shown in ed_deptord must end up in qhead's EMPNAME.
        String ord = field(vp, R.id.ed_deptord);
        // 600 is row 3, column 0: the first store's number; row 2 is the own store.
        assertEquals("S01", field(vp, 3 * 200));
        assertEquals("3(0)", field(vp, 2 * 200 + 2)); // 本店: 3 ordered 黑色-S, none in stock
        // Digit 2 first, then cell 604, S01's 配貨 cell.
        allocate(vp, 3, R.id.btn_number_2);
        assertEquals("2", field(vp, 3 * 200 + 4));
        assertEquals("2", field(vp, 2 * 200 + 4)); // home row shows the total allocated
        // save_20 writes the kind 20 form and closes the screen.
        vp.findViewById(R.id.save_20).performClick();
        assertTrue(vp.isFinishing());

        String[] head = row("select QKIND,USER,USERNAME,EMPNAME,ISCONFIRM,ATOT,ASUM,DEPTNO,FORMNO from qhead");
        // 2 pieces × 零售 590 × 80 折 = 944
        assertArrayEquals(new String[]{"20", "S01", "信義店", ord, "Y", "2", "944", "AA"}, java.util.Arrays.copyOf(head, 8));
        // The one line carries the 2 pieces in UNIT20, with 590 at 80 giving 944.
        assertArrayEquals(new String[]{"1", head[8], "3G1001-01-S", "2", "590", "80", "944", "Y"},
                row("select count(*),FORMNO,GOODSNOS,UNIT20,UNITPRICE,DISCOUNT,SUBPRICE,ISCONFIRM from qitems"));
    }

    // 採購單 → 商品 → 各門市庫存表 before any form line; 圖片瀏覽 (GalleryView) 顯示該批商品 → 切換庫存分析 →
    // 各門市庫存表 (GalleryViewS)
    @Test
    public void galleryShowsItem_andPerStoreStock() {
        ManageItem mi = manageItemWithOneItem();
        // item menu 各門市庫存表 before any form line: the colour/size grid of the item
        GalleryViewS fresh = FirstRun.open(GalleryViewS.class, itemMenu(mi, 8));
        assertEquals("貨號.3G1001/條紋襯衫", field(fresh, R.id.textViewg1s));
        // 2 holds the S header and 201 the first colour name, read before any form line exists.
        assertEquals("S進(訂)", field(fresh, 2));
        assertEquals("黑色", field(fresh, 201));
        addStore("S01", "信義店");
        GalleryViewVP vp = openAllocation(mi);
        // Allocating 2 黑色-S to S01 gives the stock view a form line to show.
        allocate(vp, 3, R.id.btn_number_2);
        vp.findViewById(R.id.save_20).performClick();

        mi.findViewById(R.id.btn_sort_pic).performClick();
        Intent next = shadowOf(mi).getNextStartedActivity();
        assertEquals(GalleryView.class.getName(), next.getComponent().getClassName());
        // GalleryView's extra uses commas, "3G1,0,0", where the allocation screen's uses
        // semicolons.
        assertEquals("3G1,0,0", next.getStringExtra("GalleryChild"));
        GalleryView gv = Robolectric.buildActivity(GalleryView.class, next).setup().get();
        assertEquals("3G1001", field(gv, R.id.textViewg1));
        assertEquals("條紋襯衫", field(gv, R.id.textViewg2));
        assertEquals("黑色", field(gv, 201));
        assertEquals("白色", field(gv, 401));

        // imageView105 opens a menu whose row 2 is 切換庫存分析.
        gv.findViewById(R.id.imageView105).performClick();
        FirstRun.pick(2); // 切換庫存分析
        next = shadowOf(gv).getNextStartedActivity();
        assertEquals(GalleryViewS.class.getName(), next.getComponent().getClassName());
        GalleryViewS gs = Robolectric.buildActivity(GalleryViewS.class, next).setup().get();
        assertEquals("貨號.3G1001/條紋襯衫", field(gs, R.id.textViewg1s));
        assertEquals("S01", field(gs, 600));
        assertEquals("信義店", field(gs, 601));
        assertEquals("2(0)", field(gs, 602)); // 黑色-S: 2 in at S01
        assertEquals("2(2)", field(gs, 604)); // and 2 in stock there
        assertEquals("0(2)", field(gs, 402)); // 本店: 2 out
    }

    // 採購單 → 長按批號 → 輸出該批號商品條碼圖檔: 每個顏色尺寸一張 CODE 128 條碼圖, 壓縮後分享
    @Test
    public void batchBarcodeImages_zippedAndShared() throws Exception {
        ManageItem mi = manageItemWithOneItem();
        ExpandableListView list = (ExpandableListView) mi.findViewById(R.id.list_item_expand);
        // The group row's flat position comes from its packed position; the long-click listener is
        // called directly with that row's view and id.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(0));
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(flat, null, list),
                flat, list.getAdapter().getItemId(flat));
        // Row 4 of the batch long-press menu is 輸出該批號商品條碼圖檔.
        FirstRun.pick(4);

        Intent share = shadowOf(mi).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // These images go under ZenleLio/ALBUN, a different folder from the zenlelio/IMPORT
        // export.
        assertTrue(stream.toString(), stream.toString().endsWith("/ZenleLio/ALBUN/20123/3G1_BACO.zip"));
        List<String> codes = new ArrayList<String>();
        try (ZipFile z = new ZipFile(new File(Environment.getExternalStorageDirectory(), "ZenleLio/ALBUN/20123/3G1_BACO.zip"))) {
            for (Enumeration<? extends ZipEntry> e = z.entries(); e.hasMoreElements(); ) {
                ZipEntry en = e.nextElement();
                String code = decode(z.getInputStream(en));
                // Every entry is named 3G1_3G1001- plus its code; each image is decoded and its
                // text kept in entry order.
                assertTrue(en.getName(), en.getName().startsWith("3G1_3G1001-"));
                codes.add(code);
            }
        }
        // 8 codes are 2 colours × 4 sizes, combinations without pieces included, from 3G1001-01-S
        // to 3G1001-02-XL.
        assertEquals(8, codes.size());
        assertEquals("3G1001-01-S", codes.get(0));
        assertEquals("3G1001-02-XL", codes.get(7));
    }

    /** Reads the barcode in a JPEG (plain JVM image decoding and zxing). */
    private static String decode(InputStream jpeg) throws Exception {
        // ImageIO decodes the JPEG on the JVM; getRGB with scan width w fills w × h ARGB ints row
        // by row, which RGBLuminanceSource takes, and decode throws NotFoundException when no
        // barcode is found.
        BufferedImage img = ImageIO.read(jpeg);
        int w = img.getWidth(), h = img.getHeight();
        int[] px = img.getRGB(0, 0, w, h, null, 0, w);
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px))))
                .getText();
    }
}
