/*
 * Checks the cloud sync jobs end to end against a local CloudStub, which each test starts in a
 * try-with-resources block so it is closed afterwards. The usual shape is to make a change on this
 * device, wait with CloudStub.await until the row or file shows in cloud.row or under cloud.root,
 * and then turn the device into another one. That switch is done with Utilis.putIni on SYS/DEPT or
 * SYS/ALBUN, followed by deleting the local row and turning on a CLOUD/AUTO download. The test
 * then reopens the screen whose opening starts the download and waits for the row to come back.
 * Every wait polls a condition because the uploads and downloads finish after the triggering call
 * returns.
 */
package com.zenlelio.main;

import static com.zenlelio.main.FirstRun.click;
import static com.zenlelio.main.FirstRun.open;
import static com.zenlelio.main.SalesJobsTest.CODE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Gallery;
import android.widget.ListView;

import com.fenrero.main.R;
import com.zenlelio.code.AddElements;
import com.zenlelio.code.CodeList;
import com.zenlelio.lib.GalleryView;
import com.zenlelio.lib.GalleryViewWeb;
import com.zenlelio.lib.MakeTransDetail;
import com.zenlelio.lib.MkqrList;
import com.zenlelio.lib.QPosSave;
import com.zenlelio.lib.QRep_08;
import com.zenlelio.lib.Utilis;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/** The cloud's sync jobs against the stand-in of stubs/cloud, from the main menu. */
@RunWith(RobolectricTestRunner.class)
public class CloudSyncJobsTest {

    /** A sale checked out here goes up to the cloud's tables; as another device's form it comes down into QPosff. */
    @Test
    public void formsGoUpAndComeDown() throws Exception {
        // CloudStub.switchOn on the first screen opened points the app at the cloud before
        // anything is sold.
        try (CloudStub cloud = CloudStub.start()) {
            MainMenu menu = FirstRun.installAndStart().get();
            CloudStub.switchOn(menu);
            // Sets up received stock of A100 at 1200, so the sale below checks out 1 unit for
            // 1200.
            SalesJobsTest.received("A100", CODE, 1200);
            QPosff list = open(QPosff.class, click(menu, R.id.layout_insert));
            String fno = SalesJobsTest.sell(list);
            // The test takes the local form's TR becoming Y0 as the sign that the cloud has
            // answered the upload.
            CloudStub.await("the cloud's answer", () -> "Y0".equals(Outputs.row("select TR from qhead where FORMNO=?", fno)[0]));
            // The cloud columns are cast to int so that 1200.0 compares as the string 1200.
            assertArrayEquals(new String[]{"1200", "AA01"}, cloud.row("select cast(BSUM as int),BANKNAME from qhead where FORMNO=?", fno));
            // One unit sold, and its line subtotal is the full 1200.
            assertArrayEquals(new String[]{"1", "1200"}, cloud.row("select cast(UNIT30 as int),cast(SUBPRICE as int) from qitems where FORMNO=?", fno));

            // device 02 of the unit, which never had the form, with the automatic form download on
            Utilis.putIni(menu, "SYS", "DEPT", "02", 2);
            // The local qhead and qitems rows are removed so that anything found afterwards can
            // only have come from the cloud.
            SQLiteDatabase db = Utilis.getDB(menu);
            db.execSQL("delete from qhead where FORMNO=?", new Object[]{fno});
            db.execSQL("delete from qitems where FORMNO=?", new Object[]{fno});
            db.close();
            // The automatic form download is switched on only after the rows are gone, and QPosff
            // is reopened because opening it is what starts the download.
            Utilis.putIni(menu, "CLOUD", "AUTO", "1", 3);
            list = open(QPosff.class, click(menu, R.id.layout_insert));
            // Waits for the item line, not just the head, so both tables are in place before the
            // checks below.
            CloudStub.await("the form from the cloud", () -> Outputs.row("select 1 from qitems where FORMNO=?", fno) != null);
            // The downloaded head keeps TR Y0 and the 1200 total.
            SalesJobsTest.assertRow("select TR,BSUM from qhead where FORMNO=?", new String[]{fno}, "Y0", 1200);
            list.findViewById(R.id.btn_sort_number).performClick(); // 已結帳的單據
            ExpandableListView forms = list.findViewById(R.id.list_item_expand);
            // The downloaded form is the only one on this device, so it is group 0 of the
            // number-sorted list.
            assertEquals(fno, ((QPosff.GroupData) forms.getExpandableListAdapter().getGroup(0)).SEARCH);
        }
    }

    /**
     * Item 3G1001 sent to the cloud with its purchase order (下單 → 匯出雲端) comes down to device 02 of the
     * unit, which did not have it, by the automatic item download (CLOUD/AUTO T1 2).
     */
    @Test
    public void itemSentToTheCloudComesDownToAnotherDevice() throws Exception {
        try (CloudStub cloud = CloudStub.start()) {
            // The helper leaves ManageItem open with a single item, 3G1001.
            ManageItem mi = ItemFlow.manageItemWithOneItem();
            CloudStub.switchOn(mi);
            // btn_account in ManageItem opens the MakeTransDetail preferences, where
            // key_exports_cloud sends the item to the cloud.
            MakeTransDetail mk = open(MakeTransDetail.class, click(mi, R.id.btn_account));
            ItemFlow.clickPreference(mk, "key_exports_cloud");
            CloudStub.await("the item in the cloud", () -> cloud.row("select 1 from qdetail where GOODSNO='3G1001'") != null);
            // Compares seven columns of the item, taken from this device before it is deleted,
            // with the cloud's copy and later with the downloaded copy.
            String sql = "select BATCH,GOODSNAME,P0,P3,COLORNO,SIZE,INLIST from qdetail where GOODSNO='3G1001'";
            String[] item = Outputs.row(sql);
            assertArrayEquals(item, cloud.row(sql));

            Utilis.putIni(mi, "SYS", "DEPT", "02", 2);
            SQLiteDatabase db = Utilis.getDB(mi);
            db.execSQL("delete from qdetail where GOODSNO='3G1001'");
            db.close();
            // Sets the item download in CLOUD/AUTO before reopening ManageItem, whose opening runs
            // it.
            Utilis.putIni(mi, "CLOUD", "AUTO", "2", 1);
            ItemFlow.reopenManageItem(null);
            CloudStub.await("the item from the cloud", () -> Outputs.row(sql) != null);
            assertArrayEquals(item, Outputs.row(sql));
        }
    }

    /**
     * A sale changed (變更交易: one more of its goods, so its totals and TR change, then checked out again) and one
     * deleted on this device are listed by QRep_08.
     */
    @Test
    public void changedAndDeletedFormsInTheAuditReport() throws Exception {
        try (CloudStub cloud = CloudStub.start()) {
            MainMenu menu = FirstRun.installAndStart().get();
            CloudStub.switchOn(menu);
            SalesJobsTest.received("A100", CODE, 1200);
            QPosff list = open(QPosff.class, click(menu, R.id.layout_insert));
            // Both sales go through the same received stock, each 1 unit at 1200.
            String changed = SalesJobsTest.sell(list);
            String deleted = SalesJobsTest.sell(list);
            list.findViewById(R.id.btn_sort_number).performClick(); // 已結帳的單據

            // group finds each form's position by number because the list order is not fixed by
            // the test.
            SalesJobsTest.longPressGroup(list, group(list, changed));
            FirstRun.pick(1); // 變更交易
            FirstRun.pick(1); // 變更交易?
            Intent edit = shadowOf(list).getNextStartedActivity();
            APos pos = open(APos.class, edit);
            // Scanning the same code again adds a second unit, doubling the form's totals to 2400.
            SalesJobsTest.scan(pos, CODE);
            Intent save = click(pos, R.id.btn_save);
            // The save intent opens QPosSave, where cash and save check the form out again.
            QPosSave chk = open(QPosSave.class, save);
            chk.findViewById(R.id.now_icash).performClick();
            chk.findViewById(R.id.now_save).performClick();
            // QPosSave's result intent is handed back to APos as its activity result, which is how
            // the changed form reaches the upload.
            shadowOf(pos).receiveResult(save, Activity.RESULT_OK, shadowOf(chk).getResultIntent());
            CloudStub.await("the changed form's upload", () -> "Y0".equals(Outputs.row("select TR from qhead where FORMNO=?", changed)[0]));

            SalesJobsTest.longPressGroup(list, group(list, deleted));
            FirstRun.pick(2); // 整張單刪除
            FirstRun.pick(1); // 當真刪除
            // Waits for the local head to disappear and then checks that the cloud no longer has
            // it either.
            CloudStub.await("the deleted form's upload", () -> Outputs.row("select 1 from qhead where FORMNO=?", deleted) == null);
            assertNull(cloud.row("select 1 from qhead where FORMNO=?", deleted));

            menu.findViewById(R.id.layout_transfer).performClick();
            TransManage t = open(TransManage.class, shadowOf(menu).getNextStartedActivity());
            // Row 2 of the TransManage list opens the audit report QRep_08.
            shadowOf((ListView) t.findViewById(R.id.listview)).performItemClick(2); // 刪單改單異樣報告
            QRep_08 rep = open(QRep_08.class, shadowOf(t).getNextStartedActivity());
            ListView audit = rep.findViewById(R.id.list_item);
            // The report fills its list after it opens, so the test waits until both entries are
            // there.
            CloudStub.await("the audit list", () -> audit.getAdapter().getCount() == 2);
            QRep_08.RepData first = (QRep_08.RepData) audit.getAdapter().getItem(0);
            QRep_08.RepData second = (QRep_08.RepData) audit.getAdapter().getItem(1);
            // The deleted form is listed first and the changed one second, each identified by the
            // "/No: " suffix of iTopLeft.
            assertTrue(first.iTopLeft, first.iTopLeft.endsWith("/No: " + deleted));
            assertTrue(first.iDMiddle, first.iDMiddle.endsWith("刪了:銷貨"));
            assertTrue(second.iTopLeft, second.iTopLeft.endsWith("/No: " + changed));
            assertTrue(second.iDMiddle, second.iDMiddle.endsWith("改了:銷貨"));
            // The changed form shows its new totals, 2 × 1200 = 2400 due and 2400 cash.
            assertEquals("應2400.0/現2400.0", second.iTopRight);
        }
    }

    /**
     * Supplier F501 added here (廠商 → 新增) goes to the cloud; device 02 of the unit, which never had it, gets it
     * with its TR by the automatic supplier download (CLOUD/AUTO T6) when it opens the supplier list.
     */
    @Test
    public void supplierComesDownToAnotherDevice() throws Exception {
        try (CloudStub cloud = CloudStub.start()) {
            MainMenu menu = FirstRun.installAndStart().get();
            CloudStub.switchOn(menu);
            DataManage manage = open(DataManage.class, click(menu, R.id.layout_manage));
            // Row 3 of DataManage opens the supplier list, whose btn_new starts the supplier form.
            Qfactff list = open(Qfactff.class, tapRow(manage, R.id.listview, 3));
            list.findViewById(R.id.btn_new).performClick();
            AddressBookJobsTest.addSupplier(list, shadowOf(list).getNextStartedActivity(), "F501", "大同布行");
            // TR is among the compared columns because the downloaded supplier must keep the TR it
            // had in the cloud, 10.
            String sql = "select TR,FACTNAME,MOBIL from qfact where FACTNO='F501'";
            CloudStub.await("the supplier in the cloud", () -> cloud.row(sql) != null);

            Utilis.putIni(menu, "SYS", "DEPT", "02", 2);
            SQLiteDatabase db = Utilis.getDB(menu);
            db.execSQL("delete from qfact where FACTNO='F501'");
            db.close();
            // The supplier download is switched on before the supplier list is opened again, since
            // opening it runs the download.
            Utilis.putIni(menu, "CLOUD", "AUTO", "1", 6);
            open(Qfactff.class, tapRow(manage, R.id.listview, 3));
            CloudStub.await("the supplier from the cloud", () -> Outputs.row(sql) != null);
            assertArrayEquals(new String[]{"10", "大同布行", "0933444555"}, Outputs.row(sql));
        }
    }

    /**
     * A fibre mix added in ACode (成份組合) goes to the cloud's qc_quality, which answers its _ID; a second device
     * (the seed's table and SYS/ALBUN, without the row) gets it back on opening ACode.
     */
    @Test
    public void codeTableRowComesBackToAnotherDevice() throws Exception {
        try (CloudStub cloud = CloudStub.start()) {
            MainMenu menu = FirstRun.installAndStart().get();
            CloudStub.switchOn(menu);
            // Row 5 of ACode's parameter list opens CodeList. buildActivity with setup is used in
            // place of open here.
            CodeList list = Robolectric.buildActivity(CodeList.class, tapRow(openACode(menu), R.id.list_param, 5)).setup().get();
            AddElements add = open(AddElements.class, click(list, R.id.btn_add));
            ((EditText) add.findViewById(R.id.edit_name1)).setText("棉");
            ((EditText) add.findViewById(R.id.edit_value1)).setText("100");
            // Only the first name and value fields are filled; the remaining QUA columns stay
            // empty strings, as the assertions expect.
            add.findViewById(R.id.btn_save).performClick(); // the last values (QUA61 ...) are empty
            String sql = "select _ID,QUA10,QUA11,QUA61 from qc_quality where QUA10='棉'";
            // The local row appears only once the cloud has answered, and it carries the _ID the
            // cloud gave it.
            CloudStub.await("the cloud's new _ID", () -> Outputs.row(sql) != null);
            String[] added = cloud.row(sql);
            assertArrayEquals(new String[]{added[0], "棉", "100", ""}, Outputs.row(sql));

            // Setting SYS/ALBUN to 0 makes this device look like one still holding the seed table,
            // so opening ACode fetches the table again.
            Utilis.putIni(menu, "SYS", "ALBUN", "0", 6); // a second device: the seed's table, version 0
            SQLiteDatabase db = Utilis.getDB(menu);
            db.execSQL("delete from qc_quality where _ID=?", new Object[]{added[0]});
            db.close();
            openACode(menu);
            CloudStub.await("the table from the cloud", () -> Outputs.row(sql) != null);
            assertArrayEquals(new String[]{added[0], "棉", "100", ""}, Outputs.row(sql));
            // The whole table is pinned at three rows after the reload, so the fetched row comes
            // back exactly once.
            assertEquals("3", Outputs.row("select count(*) from qc_quality")[0]);
        }
    }

    /**
     * A picture put on item 3G1001's web page in GalleryViewWeb goes up with the page; the product card
     * (MkqrList), which empties the picture folder first, fetches the page and the picture back from the cloud.
     */
    @Test
    public void productPageComesBackInTheCard() throws Exception {
        try (CloudStub cloud = CloudStub.start()) {
            ManageItem mi = ItemFlow.manageItemWithOneItem();
            CloudStub.switchOn(mi);
            // Gallery menu entry 6 opens the web page editor for the item's picture.
            GalleryViewWeb web = open(GalleryViewWeb.class, galleryMenu(mi, 6)); // 網頁附圖編輯輸出
            // The gallery adapter is set only after the page fetch completes, so its presence is
            // the wait condition.
            CloudStub.await("the page from the cloud", () -> ((Gallery) web.findViewById(R.id.myGallery1)).getAdapter() != null);
            Gallery pics = web.findViewById(R.id.myGallery1);
            ItemFlow.clickRow(pics, 0);
            FirstRun.pick(1); // 相本
            ShadowActivity.IntentForResult pick = shadowOf(web).getNextStartedActivityForResult();
            File photo = new File(web.getCacheDir(), "photo.jpg");
            try (FileOutputStream out = new FileOutputStream(photo)) {
                // A 650 by 952 JPEG is written to the cache and returned below as the album's
                // pick.
                Bitmap.createBitmap(650, 952, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            // Answers the pending album request with the file's Uri, as the picker would.
            shadowOf(web).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
            web.findViewById(R.id.btn_grysave).performClick();
            CloudStub.await("the page in the cloud", () -> cloud.row("select 1 from cloud_web where GOODSNO='3G1001'") != null);
            String page = cloud.row("select PAGE from cloud_web where GOODSNO='3G1001'")[0];
            // The picture's file name is cut from the saved page, from just after "images/" (7
            // characters) through ".jpg" (+4). For example, a src of ../uploadFile/images/x.jpg
            // gives x.jpg.
            String name = page.substring(page.indexOf("images/") + 7, page.indexOf(".jpg") + 4);
            // Uploaded pictures land under the cloud root's web uploadFile images folder.
            File up = new File(cloud.root, "www/zenlelio/web/uploadFile/images/" + name);
            CloudStub.await("the picture in the cloud", up::exists);

            // Entry 7 opens the product card MkqrList, which fetches the page and its pictures
            // into SAVE_FOLDER.
            MkqrList card = open(MkqrList.class, galleryMenu(mi, 7)); // 瀏覽附圖(分享…)
            File down = new File(card.SAVE_FOLDER, name);
            // Waits on equal length first, so the byte comparison does not read a partly written
            // file.
            CloudStub.await("the picture from the cloud", () -> down.length() == up.length());
            assertArrayEquals(Files.readAllBytes(up.toPath()), Files.readAllBytes(down.toPath()));
        }
    }

    /** The product card (MkqrList) is saved with the page's picture from the cloud in its place, not the placeholder. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void productCardIsSavedWithThePictureFromTheCloud() throws Exception {
        try (CloudStub cloud = CloudStub.start()) {
            ManageItem mi = ItemFlow.manageItemWithOneItem();
            CloudStub.switchOn(mi);
            // The page is placed in the cloud directly, with one picture a.jpg.
            cloudPage(cloud, mi, "<p><img src=\"../uploadFile/images/a.jpg\" style=\"width:650px\" /></p>");
            File images = new File(cloud.root, "www/zenlelio/web/uploadFile/images");
            images.mkdirs();
            Bitmap red = Bitmap.createBitmap(480, 600, Bitmap.Config.ARGB_8888);
            // The picture is solid red, so any pixel taken from its place on the card should read
            // as red.
            red.eraseColor(Color.RED);
            try (FileOutputStream out = new FileOutputStream(new File(images, "a.jpg"))) {
                red.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            open(MkqrList.class, galleryMenu(mi, 7)); // 瀏覽附圖(分享…)
            // The card is saved as <goods>_6X_100.png in the external storage folder named by
            // SYS/YEAR.
            File card = new File(Environment.getExternalStorageDirectory(), Utilis.getIni(mi, "SYS", "YEAR", 6) + "/3G1001_6X_100.png");
            CloudStub.await("the card", card::exists);
            // The point 360, 900 lies inside the place of the page's first picture on the card.
            int middle = BitmapFactory.decodeFile(card.getPath()).getPixel(360, 900); // of the first picture's place
            // The thresholds allow for JPEG loss while still rejecting a placeholder; the hex
            // colour is the failure message.
            assertTrue(Integer.toHexString(middle), Color.red(middle) > 200 && Color.green(middle) < 60 && Color.blue(middle) < 60);
        }
    }

    /** A page in the cloud with two pictures, its first one replaced in GalleryViewWeb, keeps the second when saved. */
    @Test
    public void replacingOnePictureKeepsTheOtherPicturesOfThePage() throws Exception {
        try (CloudStub cloud = CloudStub.start()) {
            ManageItem mi = ItemFlow.manageItemWithOneItem();
            CloudStub.switchOn(mi);
            // The page in the cloud holds two pictures, a.jpg and b.jpg.
            cloudPage(cloud, mi, "<p><img src=\"../uploadFile/images/a.jpg\" "
                    + "style=\"width:650px\" /><img src=\"../uploadFile/images/b.jpg\" style=\"width:650px\" /></p>");
            GalleryViewWeb web = open(GalleryViewWeb.class, galleryMenu(mi, 6));
            CloudStub.await("the page from the cloud", () -> ((Gallery) web.findViewById(R.id.myGallery1)).getAdapter() != null);
            // Only the first picture, position 0, is replaced.
            ItemFlow.clickRow(web.findViewById(R.id.myGallery1), 0);
            FirstRun.pick(1); // 相本
            File photo = new File(web.getCacheDir(), "photo.jpg");
            try (FileOutputStream out = new FileOutputStream(photo)) {
                Bitmap.createBitmap(650, 952, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            shadowOf(web).receiveResult(shadowOf(web).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
            web.findViewById(R.id.btn_grysave).performClick();
            String sql = "select PAGE from cloud_web where GOODSNO='3G1001'";
            // The saved page is written with a different start, "<p> <a", which tells it apart
            // from the page inserted above.
            CloudStub.await("the saved page", () -> cloud.row(sql)[0].startsWith("<p> <a"));
            String page = cloud.row(sql)[0];
            // Both picture names must still be in the saved page, so the second picture was not
            // dropped when the first was replaced.
            assertTrue(page, page.contains("images/a.jpg") && page.contains("images/b.jpg"));
        }
    }

    /**
     * The tool menu's item 3 saves the vendor's APK (SYS/VENDOR T1, here the stand-in's vendor folder);
     * Setup's version check fetches AppPos.apk and asks to install it.
     */
    @Test
    public void apkDownloadSavesItsFile() throws Exception {
        try (CloudStub cloud = CloudStub.start()) {
            MainMenu menu = FirstRun.installAndStart().get();
            menu.findViewById(R.id.btn_tool).performClick();
            // Runs the main looper so the tool dialog is showing before it is fetched.
            ShadowLooper.idleMainLooper();
            AlertDialog tools = ShadowAlertDialog.getLatestAlertDialog();
            // Tool list entry 3 is the APK download, which starts once the positive button is
            // pressed.
            shadowOf(tools).clickOnItem(3); // 下載 APK
            tools.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // The download goes to a fixed folder under external storage.
            File apk = new File(Environment.getExternalStorageDirectory(), "zenlelio/IMPORT/20123/ZenleLioPos.apk");
            byte[] vendor = Files.readAllBytes(new File(cloud.root, "vendor/ZenleLioPos.apk").toPath());
            // Waits for the full length before comparing bytes with the vendor file in the cloud
            // root.
            CloudStub.await("the APK", () -> apk.length() == vendor.length);
            assertArrayEquals(vendor, Files.readAllBytes(apk.toPath()));

            Setup setup = open(Setup.class, click(menu, R.id.btn_setting));
            while (shadowOf(setup).getNextStartedActivity() != null) ;
            ItemFlow.clickPreference(setup, "key_share_friend"); // 檢查系統最新版本
            // A one-element array lets the lambda store the intent, since a lambda can only
            // capture effectively final locals.
            Intent[] install = new Intent[1];
            CloudStub.await("the install intent", () -> (install[0] = shadowOf(setup).getNextStartedActivity()) != null);
            // The install request is an ACTION_VIEW intent with the APK MIME type.
            assertEquals(Intent.ACTION_VIEW, install[0].getAction());
            assertEquals("application/vnd.android.package-archive", install[0].getType());
            File app = new File(install[0].getData().getPath());
            // The installed file must match vendor/AppPos.apk byte for byte.
            assertArrayEquals(Files.readAllBytes(new File(cloud.root, "vendor/AppPos.apk").toPath()), Files.readAllBytes(app.toPath()));
        }
    }

    /** Opens GalleryViewWeb once, its fetch making the cloud's database, then puts {@code page} in the cloud as 3G1001's page. */
    private static void cloudPage(CloudStub cloud, ManageItem mi, String page) throws InterruptedException {
        // The first open's fetch is what creates the cloud database that the insert below writes
        // into.
        GalleryViewWeb empty = open(GalleryViewWeb.class, galleryMenu(mi, 6));
        CloudStub.await("the empty page", () -> ((Gallery) empty.findViewById(R.id.myGallery1)).getAdapter() != null);
        // Writes into the cloud's SQLite file directly, under PARTNO AA.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(cloud.root, "db/zenlelio.sdb").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("insert into cloud_web(GOODSNO,PARTNO,PAGE) values('3G1001','AA',?)", new Object[]{page});
        db.close();
    }

    /** ManageItem 圖片瀏覽 (GalleryView of the batch), picture tapped, item {@code item} of its menu. */
    private static Intent galleryMenu(ManageItem mi, int item) {
        // btn_sort_pic opens the item's GalleryView, and tapping imageView105 brings up the
        // picture menu that item picks from.
        GalleryView gv = open(GalleryView.class, click(mi, R.id.btn_sort_pic));
        gv.findViewById(R.id.imageView105).performClick();
        FirstRun.pick(item);
        return shadowOf(gv).getNextStartedActivity();
    }

    /** MainMenu → StockManage → row 6 代碼設定: ACode. */
    private static ACode openACode(MainMenu menu) {
        // StockManage is reached from layout_csetting, and its row 6 opens ACode.
        StockManage stock = open(StockManage.class, click(menu, R.id.layout_csetting));
        return open(ACode.class, tapRow(stock, R.id.listview, 6));
    }

    /**
     * Clicks row pos of the list and returns the next intent the activity started, which is null
     * if the row started nothing.
     */
    private static Intent tapRow(Activity a, int listId, int pos) {
        ItemFlow.clickRow((AdapterView<?>) a.findViewById(listId), pos);
        return shadowOf(a).getNextStartedActivity();
    }

    /** The group of form {@code fno} in QPosff's list. */
    private static int group(QPosff list, String fno) {
        // Looks the form up by the SEARCH field of each group, in list order.
        ExpandableListAdapter forms = ((ExpandableListView) list.findViewById(R.id.list_item_expand)).getExpandableListAdapter();
        for (int i = 0; i < forms.getGroupCount(); i++) {
            if (fno.equals(((QPosff.GroupData) forms.getGroup(i)).SEARCH)) return i;
        }
        // A form number missing from the list fails the test here, rather than yielding a wrong
        // index.
        throw new AssertionError("not listed: " + fno);
    }
}
