/*
 * Exercises the address books reached from the main menu's manage screen. Each test installs and
 * starts the app through FirstRun, then taps a row of DataManage to open a party list: QCustff for
 * members, clerks and stores, Qfactff for suppliers. From there it walks the add, edit, row-menu
 * and export screens by clicking views and reading the next started intent. Results are checked in
 * the app's SQLite tables through Outputs.row and in its ini slots through Utilis.getIni. addParty
 * and addFact seed rows straight into qcust and qfact, and the public helpers are reused by other
 * test classes.
 */
package com.zenlelio.main;

import static com.zenlelio.main.FirstRun.open;
import static com.zenlelio.main.Outputs.receive;
import static com.zenlelio.main.Outputs.row;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.view.Menu;
import android.widget.EditText;
import android.widget.ListView;

import com.fenrero.main.R;
import com.zenlelio.adapter.CompanyAdapter;
import com.zenlelio.lib.CustActivity;
import com.zenlelio.lib.Mkqr;
import com.zenlelio.lib.Qsms_one;
import com.zenlelio.lib.Utilis;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.List;

/** Address books from MainMenu layout_manage → DataManage. */
@RunWith(RobolectricTestRunner.class)
public class AddressBookJobsTest {

    /** Add a member, then edit it. */
    @Test
    public void addAndEditMember() {
        DataManage manage = dataManage();
        // Row 0 of DataManage opens the member book. Its intent carries qcustf_qkind 30, the same
        // TR the saved member row gets below.
        Intent toList = tapRow(manage, R.id.listview, 0);
        assertEquals(30, toList.getIntExtra("qcustf_qkind", 0));
        QCustff list = open(QCustff.class, toList);
        list.findViewById(R.id.btn_new).performClick();
        Intent toAdd = shadowOf(list).getNextStartedActivity();
        // btn_new starts QCust with qcust_mode 1 (add); the long-press edit path further down
        // passes 2.
        assertEquals(1, toAdd.getIntExtra("qcust_mode", 0));
        QCust add = open(QCust.class, toAdd);
        type(add, R.id.edCustno, "M001");
        type(add, R.id.edCustname, "王小明");
        type(add, R.id.edmobil, "0911222333");
        type(add, R.id.edemail, "wang@example.com");
        // Saving both finishes QCust and writes the row. DEPTNO comes back as AA although no store
        // was typed, the same value the first-run store uses.
        add.findViewById(R.id.btn_save).performClick();
        assertTrue(add.isFinishing());
        assertArrayEquals(new String[]{"30", "王小明", "0911222333", "AA"}, row("select TR,CUSTNAME,MOBIL,DEPTNO from qcust where CUSTNO='M001'"));
        // Hands QCust's result intent back to the list, as the system would on return, before the
        // list's row count is read.
        shadowOf(list).receiveResult(toAdd, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        ListView lv = list.findViewById(R.id.mylistView1);
        assertEquals(1, lv.getAdapter().getCount());

        // long-press → 編輯 → QCust in edit mode
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, position(lv, "M001"), 0);
        FirstRun.pick(0);
        Intent toEdit = shadowOf(list).getNextStartedActivity();
        assertEquals(2, toEdit.getIntExtra("qcust_mode", 0));
        QCust edit = open(QCust.class, toEdit);
        // Edit mode loads the stored row into the form, so the name saved above is read back
        // before it is changed.
        assertEquals("王小明", ((EditText) edit.findViewById(R.id.edCustname)).getText().toString());
        type(edit, R.id.edCustname, "王大明");
        edit.findViewById(R.id.btn_save).performClick();
        // The update keeps CUSTNO M001, so the same key finds the renamed row.
        assertEquals("王大明", row("select CUSTNAME from qcust where CUSTNO='M001'")[0]);
    }

    /** The first run's own store AA opens for editing in the store book and saves. */
    @Test
    public void editTheOwnStore() {
        // Row 2 of DataManage is the store book, opened with qcustf_qkind 20 as the rule test
        // below asserts. The first-run store AA is listed there.
        QCustff list = open(QCustff.class, tapRow(dataManage(), R.id.listview, 2));
        ListView lv = list.findViewById(R.id.mylistView1);
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, position(lv, "AA"), 0);
        FirstRun.pick(0); // 編輯
        QCust edit = open(QCust.class, shadowOf(list).getNextStartedActivity());
        assertEquals("本店", ((EditText) edit.findViewById(R.id.edCustname)).getText().toString());
        type(edit, R.id.edmobil, "02-00000000");
        edit.findViewById(R.id.btn_save).performClick();
        assertEquals("02-00000000", row("select MOBIL from qcust where CUSTNO='AA'")[0]);
    }

    /** A member's row menu: SMS and e-mail hand a list file to Qsms_one, 撥號 hands tel: to the system. */
    @Test
    public void smsMailAndCallAMember() throws Exception {
        // memberBook seeds M002 before the list opens, so it is listed without any result
        // hand-back.
        QCustff list = memberBook();

        // Row-menu item 1 is SMS. The Qsms extra is "file path,kind", and the file holds a
        // serialized list of maps, which readList reads back.
        Intent sms = rowMenu(list, "M002", 1);
        assertEquals(Qsms_one.class.getName(), sms.getComponent().getClassName());
        String[] qsms = sms.getStringExtra("Qsms").split(",");
        assertEquals("sms", qsms[1]);
        assertEquals("0911222333", readList(qsms[0]).get(0).get("emobil"));

        // Item 2 uses the same extra with kind email; the list entry carries the member's mail
        // under eemail.
        Intent mail = rowMenu(list, "M002", 2);
        qsms = mail.getStringExtra("Qsms").split(",");
        assertEquals("email", qsms[1]);
        assertEquals("wang@example.com", readList(qsms[0]).get(0).get("eemail"));

        // Item 9 dials the member: an ACTION_VIEW intent with the mobile as a tel: URI rather than
        // a screen of the app.
        Intent call = rowMenu(list, "M002", 9);
        assertEquals(Intent.ACTION_VIEW, call.getAction());
        assertEquals("tel:0911222333", call.getDataString());
    }

    /** Options menu 簡訊 → CustActivity lists the members with a mobile; [傳送] opens Qsms_one with them.
     *  相簿名單 → CustActivity with two members ticked → [傳送] → Mkqr draws their cards on a sheet. */
    @Test
    public void bulkSmsThroughCustActivity() throws Exception {
        QCustff list = memberBook();
        // Options item Menu.FIRST + 1 opens CustActivity with extra Qcustf 1. Only the one seeded
        // member, which has a mobile, is listed.
        shadowOf(list).clickMenuItem(Menu.FIRST + 1);
        Intent toCust = shadowOf(list).getNextStartedActivity();
        assertEquals(1, toCust.getIntExtra("Qcustf", 0));
        CustActivity cust = open(CustActivity.class, toCust);
        assertEquals(1, ((ListView) cust.findViewById(R.id.lv)).getAdapter().getCount());
        // M002's trade type 5 is 零售價 (SYS/TRADENAME T6)
        assertEquals("零售(90)折", ((Map<?, ?>) ((ListView) cust.findViewById(R.id.lv)).getAdapter().getItem(0)).get("item_tv3"));
        // selectall ticks every listed row before btn_send, so the file handed on holds all of
        // them.
        cust.findViewById(R.id.selectall).performClick();
        cust.findViewById(R.id.btn_send).performClick();
        Intent sms = shadowOf(cust).getNextStartedActivity();
        assertEquals(Qsms_one.class.getName(), sms.getComponent().getClassName());
        String[] qsms = sms.getStringExtra("Qsms").split(",");
        assertEquals("sms", qsms[1]);
        assertEquals("0911222333", readList(qsms[0]).get(0).get("emobil"));

        // A second member is seeded after the list opened. The album picker opened next lists
        // both, so it reads the table when it opens.
        addMember("M003", "李小華", "0922333444", "lee@example.com");
        // Menu.FIRST + 4 is the 相簿名單 entry, which leads to Mkqr instead of Qsms_one.
        shadowOf(list).clickMenuItem(Menu.FIRST + 4);
        CustActivity album = open(CustActivity.class, shadowOf(list).getNextStartedActivity());
        assertEquals(2, ((ListView) album.findViewById(R.id.lv)).getAdapter().getCount());
        album.findViewById(R.id.selectall).performClick();
        album.findViewById(R.id.btn_send).performClick();
        Intent toSheet = shadowOf(album).getNextStartedActivity();
        // The Mkqrs extra has the same comma form; its first field is the list file holding both
        // ticked members.
        assertEquals(2, readList(toSheet.getStringExtra("Mkqrs").split(",")[0]).size());
        Mkqr sheet = open(Mkqr.class, toSheet);
        // Mkqr writes its sheet under the external storage root joined with the SYS/YEAR ini value
        // of slot 6, as Cust_6X3_100.png.
        assertTrue(new File(Environment.getExternalStorageDirectory() + Utilis.getIni(sheet, "SYS", "YEAR", 6),
                "Cust_6X3_100.png").isFile());
    }

    /** 列印會員卡 goes to the label printer (BAR_IP 2/3), 列印名條 to BAR_IP 4/5. */
    @Test
    public void printMemberCardAndMailingLabel() throws Exception {
        QCustff list = memberBook();
        // Two loopback server sockets on ephemeral ports (port 0, backlog 1) act as the two
        // printers. Try-with-resources closes them even when an assertion fails.
        try (ServerSocket label = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
             ServerSocket slip = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            // BAR_IP slots 3 and 5 get the listening ports, so the card and the label are sent to
            // these sockets.
            Utilis.putIni(list, "SYS", "BAR_IP", "" + label.getLocalPort(), 3);
            Utilis.putIni(list, "SYS", "BAR_IP", "" + slip.getLocalPort(), 5);
            rowMenu(list, "M002", 6);
            // Outputs.receive returns what the app wrote to the socket. The card payload starts
            // with ^KQCUST, then the number and name, the number after $, and M: with the mobile,
            // on CRLF-separated lines.
            String card = receive(label);
            assertTrue(card, card.startsWith("^KQCUST\r\nM002/王小明\r\n$M002\r\nM:0911222333\r\n"));
            // Row-menu item 10 prints the mailing label to the second socket. Its text holds the
            // receiver, the address joined to the mobile, and the sending store with its phone.
            rowMenu(list, "M002", 10);
            String post = receive(slip);
            assertTrue(post, post.contains("M002-王小明 收") && post.contains("台北市101號-0911222333 收")
                    && post.contains("銷售王示範店/02-00000000寄"));
        }
    }

    /** [輸出] 畫面的資料 writes cust_report.csv and hands it to the share chooser. */
    @Test
    public void exportMembersAndShare() throws Exception {
        QCustff list = memberBook();
        // btn_photo opens the output choice, and entry 0 exports the on-screen data.
        list.findViewById(R.id.btn_photo).performClick();
        FirstRun.pick(0);
        Intent chooser = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
        // The CSV lands under external storage at ZenleLio/cualbun and is read as UTF-8. Its first
        // line starts with M002's number, name, mobile, address and mail.
        File csv = new File(Environment.getExternalStorageDirectory(), "ZenleLio/cualbun/cust_report.csv");
        String text = new String(Files.readAllBytes(csv.toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.startsWith("M002,王小明,0911222333,台北市101號,wang@example.com,"));
    }

    /** Add two suppliers, edit one, long-press delete the other. */
    @Test
    public void addEditDeleteSupplier() {
        // Row 3 is the supplier book, and Qfactff gets mode 1. AddCompany, by contrast, gets mode
        // 0 when adding (see addSupplier) and mode 1 when editing.
        Intent toList = tapRow(dataManage(), R.id.listview, 3);
        assertEquals(1, toList.getIntExtra("mode", 0));
        Qfactff list = open(Qfactff.class, toList);
        list.findViewById(R.id.btn_new).performClick();
        addSupplier(list, shadowOf(list).getNextStartedActivity(), "F001", "大同布行");
        list.findViewById(R.id.btn_new).performClick();
        addSupplier(list, shadowOf(list).getNextStartedActivity(), "F002", "小林紡織");
        // addSupplier typed only the number, name, mobile, mail and address. TR 10 and STATE 1
        // come from AddCompany's own save.
        assertArrayEquals(new String[]{"10", "大同布行", "0933444555", "1"}, row("select TR,FACTNAME,MOBIL,STATE from qfact where FACTNO='F001'"));
        // imageButton22 switches the list to all suppliers. The count taken next is the baseline
        // for the delete check.
        list.findViewById(R.id.imageButton22).performClick(); // 全部廠商
        ListView lv = list.findViewById(R.id.mylistView1);
        int suppliers = lv.getAdapter().getCount();

        lv.getOnItemLongClickListener().onItemLongClick(lv, null, position(lv, "F001"), 0);
        FirstRun.pick(0); // 編輯
        Intent toEdit = shadowOf(list).getNextStartedActivity();
        assertEquals(1, toEdit.getIntExtra("mode", 0));
        AddCompany edit = open(AddCompany.class, toEdit);
        assertEquals("F001", ((EditText) edit.findViewById(R.id.edit_factno)).getText().toString());
        type(edit, R.id.edit_factname, "大同布行二店");
        edit.findViewById(R.id.btn_save).performClick();
        assertEquals("大同布行二店", row("select FACTNAME from qfact where FACTNO='F001'")[0]);

        // The same ListView is reused after the edit; position searches it again, so a changed
        // order does not matter.
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, position(lv, "F002"), 0);
        // Deleting takes two picks: entry 1 of the row menu, then entry 0 of the confirmation.
        FirstRun.pick(1); // 刪除
        FirstRun.pick(0); // 確定刪除
        assertNull(row("select FACTNO from qfact where FACTNO='F002'"));
        assertEquals("刪除資料成功", ShadowToast.getTextOfLatestToast());
        // The adapter shrinks by exactly one, so the delete both removed the row and refreshed the
        // list.
        assertEquals(suppliers - 1, lv.getAdapter().getCount());
    }

    // ---------------------------------------------------------------- rules

    /** QCust: an empty number is refused; a store also gets its "Z" member (TR 30, DEPTNO = store);
     *  a number any kind already uses is refused. */
    @Test
    public void rule_partyNumberEmptyDuplicateAndStoreMember() {
        // Row 2 opens the store book; the qkind 20 there becomes the TR of the saved store.
        Intent toList = tapRow(dataManage(), R.id.listview, 2);
        assertEquals(20, toList.getIntExtra("qcustf_qkind", 0));
        QCustff list = open(QCustff.class, toList);
        list.findViewById(R.id.btn_new).performClick();
        QCust add = open(QCust.class, shadowOf(list).getNextStartedActivity());
        type(add, R.id.edCustname, "西門店");
        add.findViewById(R.id.btn_save).performClick();
        // With an empty number, QCust stays open and only shows the hint toast.
        assertFalse(add.isFinishing());
        assertEquals("編號不可留白,建議可以輸入會員的生日!", ShadowToast.getTextOfLatestToast());
        type(add, R.id.edCustno, "S01");
        add.findViewById(R.id.btn_save).performClick();
        assertTrue(add.isFinishing());
        // The new store gets TR 20 and DEPTNO AA. Saving it also inserts member "Z"+number (here
        // ZS01) with TR 30, DEPTNO set to the store's number and the store's name.
        assertArrayEquals(new String[]{"20", "AA"}, row("select TR,DEPTNO from qcust where CUSTNO='S01'"));
        assertArrayEquals(new String[]{"30", "S01", "西門店"}, row("select TR,DEPTNO,CUSTNAME from qcust where CUSTNO='ZS01'"));

        list.findViewById(R.id.btn_new).performClick();
        QCust again = open(QCust.class, shadowOf(list).getNextStartedActivity());
        // ZS01 is already taken by that member row, so a store with this number is refused
        // although the kinds differ, and the existing row keeps its name.
        type(again, R.id.edCustno, "ZS01");
        type(again, R.id.edCustname, "東區店");
        again.findViewById(R.id.btn_save).performClick();
        assertFalse(again.isFinishing());
        assertEquals("編號不可重複,請新輸入", ShadowToast.getTextOfLatestToast());
        assertEquals("西門店", row("select CUSTNAME from qcust where CUSTNO='ZS01'")[0]);
    }

    /** 設為預設: a member becomes the default customer of sales with its discount (INIH slot 3);
     *  a clerk (numbers of 3 characters) the default clerk of every form kind. */
    @Test
    public void rule_defaultCustomerWithDiscountAndDefaultClerk() {
        DataManage manage = dataManage();
        addMember("M002", "王小明", "0911222333", "wang@example.com");
        QCustff members = open(QCustff.class, tapRow(manage, R.id.listview, 0));
        // Row-menu item 5 (設為預設) writes INIH slot 3: USER and USERNAME get the member. DISBTN6
        // gets 90, the DISCOUNT addParty stores, and EMPID stays 001.
        rowMenu(members, "M002", 5);
        assertEquals("M002", Utilis.getIni(members, "INIH", "USER", 3));
        assertEquals("王小明", Utilis.getIni(members, "INIH", "USERNAME", 3));
        assertEquals("90", Utilis.getIni(members, "INIH", "DISBTN6", 3));
        assertEquals("001", Utilis.getIni(members, "INIH", "EMPID", 3));

        QCustff clerks = open(QCustff.class, tapRow(manage, R.id.listview, 1));
        // No btn_new click is needed here: opening the clerk book already started QCust, so the
        // next started intent is the add screen.
        Intent toAdd = shadowOf(clerks).getNextStartedActivity();
        QCust add = open(QCust.class, toAdd);
        // The typed number E0123 is stored as E01, cut to 3 characters, and the row gets TR 40.
        type(add, R.id.edCustno, "E0123");
        type(add, R.id.edCustname, "陳店員");
        add.findViewById(R.id.btn_save).performClick();
        assertEquals("40", row("select TR from qcust where CUSTNO='E01'")[0]);
        shadowOf(clerks).receiveResult(toAdd, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        rowMenu(clerks, "E01", 5);
        // The default clerk goes into EMPID and EMPNAME of slots 1 to 3, while slot 3's default
        // customer stays M002.
        for (int slot = 1; slot <= 3; slot++) {
            assertEquals("E01", Utilis.getIni(clerks, "INIH", "EMPID", slot));
            assertEquals("陳店員", Utilis.getIni(clerks, "INIH", "EMPNAME", slot));
        }
        assertEquals("M002", Utilis.getIni(clerks, "INIH", "USER", 3));
    }

    /** AddCompany: a supplier number is required and must be new; editing may keep its own number. */
    @Test
    public void rule_supplierNumberRequiredAndUnique() {
        DataManage manage = dataManage();
        addFact("F001", "大同布行");
        Qfactff list = open(Qfactff.class, tapRow(manage, R.id.listview, 3));
        list.findViewById(R.id.btn_new).performClick();
        AddCompany add = open(AddCompany.class, shadowOf(list).getNextStartedActivity());
        type(add, R.id.edit_factname, "小林紡織");
        add.findViewById(R.id.btn_save).performClick();
        // With an empty supplier number, AddCompany refuses the save and keeps the form.
        assertEquals("請輸入廠商編號", ShadowToast.getTextOfLatestToast());
        type(add, R.id.edit_factno, "F001");
        add.findViewById(R.id.btn_save).performClick();
        // F001 already exists, so the save is refused, the form stays open, and the stored name is
        // untouched.
        assertEquals("此廠商編號已存在，請重新命名", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        assertEquals("大同布行", row("select FACTNAME from qfact where FACTNO='F001'")[0]);

        // Editing may keep the number F001, so the duplicate check does not count the row being
        // edited.
        AddCompany edit = editSupplier(list, "F001");
        type(edit, R.id.edit_factname, "大同布行總店");
        edit.findViewById(R.id.btn_save).performClick();
        assertTrue(edit.isFinishing());
        assertEquals("大同布行總店", row("select FACTNAME from qfact where FACTNO='F001'")[0]);
    }

    /** AddCompany: editing a supplier to a new, unused number renames its row. */
    @Test
    public void rule_supplierEditToNewNumberRenamesIt() {
        DataManage manage = dataManage();
        addFact("F001", "大同布行");
        Qfactff list = open(Qfactff.class, tapRow(manage, R.id.listview, 3));
        AddCompany edit = editSupplier(list, "F001");
        // Changing the number to the unused F009 moves the row: F009 then holds the name and F001
        // is gone.
        type(edit, R.id.edit_factno, "F009");
        edit.findViewById(R.id.btn_save).performClick();
        // The latest toast is the assertion message, so a refused save reports why.
        assertTrue(ShadowToast.getTextOfLatestToast().toString(), edit.isFinishing());
        assertEquals("大同布行", row("select FACTNAME from qfact where FACTNO='F009'")[0]);
        assertNull(row("select FACTNO from qfact where FACTNO='F001'"));
    }

    /** Qfactff: a seed supplier without mobile or e-mail (K001): 撥打電話, 傳送電郵 and 傳送簡訊 start nothing. */
    @Test
    public void rule_supplierWithoutPhoneOrMailDialsAndMailsNothing() {
        Qfactff list = open(Qfactff.class, tapRow(dataManage(), R.id.listview, 3));
        // K001 is a seed supplier whose MOBIL and EMAIL are both null.
        assertArrayEquals(new String[]{null, null}, row("select MOBIL,EMAIL from qfact where FACTNO='K001'"));
        // Clearing pending intents first means a null from rowMenu shows that the menu item
        // started nothing.
        shadowOf(list).clearNextStartedActivities();
        assertNull(rowMenu(list, "K001", 9));
        assertNull(rowMenu(list, "K001", 2));
        assertNull(rowMenu(list, "K001", 1));
        assertFalse(list.isFinishing());
    }

    /** 廠商主檔 (AccountList, opened by AParam to pick a supplier): long-press 刪除 removes the row while the cloud is off. */
    @Test
    public void rule_accountListDeletesSupplierWhileOffline() {
        // Path to AccountList: main menu, layout_csetting (StockManage), row 0 (AParam), then
        // AParam's supplier field.
        MainMenu menu = FirstRun.installAndStart().get();
        addFact("F001", "大同布行");
        menu.findViewById(R.id.layout_csetting).performClick();
        StockManage stock = open(StockManage.class, shadowOf(menu).getNextStartedActivity());
        AParam param = open(AParam.class, tapRow(stock, R.id.listview, 0));
        param.findViewById(R.id.edit_supply).performClick();
        Intent toList = shadowOf(param).getNextStartedActivity();
        // AParam opens the supplier list in mode 2, the pick mode, unlike Qfactff's 1.
        assertEquals(2, toList.getIntExtra("mode", 0));
        // AParam's default country; the supplier is of that country so the pick list shows it
        String country = "" + toList.getIntExtra("countryid", 0);
        SQLiteDatabase db = Utilis.getDB(menu);
        db.execSQL("update qfact set COUNTRY=? where FACTNO=?", new Object[]{country, "F001"});
        db.close();
        AccountList accounts = open(AccountList.class, toList);
        ListView lv = accounts.findViewById(R.id.listview1);
        CompanyAdapter facts = (CompanyAdapter) lv.getAdapter();
        // CompanyAdapter items are looked up through getFactNo rather than position, because
        // position reads Map items. pos stays -1 if F001 is missing.
        int count = facts.getCount(), pos = -1;
        for (int i = 0; i < count; i++) if ("F001".equals(facts.getFactNo(i))) pos = i;
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, pos, 0);
        // Here entry 1 (刪除) deletes at once, with no second pick for a confirmation.
        FirstRun.pick(1); // 刪除
        assertNull(row("select FACTNO from qfact where FACTNO='F001'"));
        assertEquals(count - 1, facts.getCount());
    }

    // ---------------------------------------------------------------- helpers

    public static DataManage dataManage() {
        // Each call installs and starts the app through FirstRun before clicking the manage tile.
        MainMenu menu = FirstRun.installAndStart().get();
        menu.findViewById(R.id.layout_manage).performClick();
        // Idling runs queued main-thread work, so the DataManage intent is recorded before it is
        // read.
        ShadowLooper.idleMainLooper();
        return open(DataManage.class, shadowOf(menu).getNextStartedActivity());
    }

    public static Intent tapRow(Activity a, int listId, int pos) {
        ListView lv = a.findViewById(listId);
        // performItemClick fires the list's item listener. Idling then runs anything it posted,
        // and the intent it started, or null, is returned.
        shadowOf(lv).performItemClick(pos);
        ShadowLooper.idleMainLooper();
        return shadowOf(a).getNextStartedActivity();
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The member book with one member, M002. */
    public static QCustff memberBook() {
        DataManage manage = dataManage();
        addMember("M002", "王小明", "0911222333", "wang@example.com");
        return open(QCustff.class, tapRow(manage, R.id.listview, 0));
    }

    /** A member as the address book stores it (QCust.savedata's columns). */
    public static void addMember(String no, String name, String mobil, String email) {
        // Members are TR 30. Clerks (40) and stores (20) use addParty directly.
        addParty("30", no, name, mobil, email);
    }

    /** A member (TR 30), clerk (40) or store (20) of store AA. */
    public static void addParty(String tr, String no, String name, String mobil, String email) {
        SQLiteDatabase db = Utilis.getDB(RuntimeEnvironment.getApplication());
        // Only TR, number, name, mobile and mail vary. DEPTNO AA, DISCOUNT 90, the address,
        // TRADETYPE '5' and the C/M/S flags are fixed for every seeded party.
        db.execSQL("insert into qcust(TR,CUSTNO,CUSTNAME,MOBIL,EMAIL,MSN,GPSLA,GPSLO,DEPTNO,EMPID,DISCOUNT,ADDRESS,PS,BANKNO,BANKNAME,"
                + "COUNTRY,TRADETYPE,STATE,PIC,CREATEDATE,CREATETIME,BIRTHDAY,C1,C2,C3,M1,M2,M3,S1,S2,S3)"
                + " values(?,?,?,?,?,'',0,0,'AA','',90,'台北市101號','VIP',1,'現金',1,'5','1','','2012/01/01','120101000000','0101',"
                + "'1','0','0','1','0','0','1','0','0')", new Object[]{tr, no, name, mobil, email});
        // Each helper opens its own handle from Utilis.getDB and closes it once the insert is
        // done.
        db.close();
    }

    /** A supplier as AddCompany.saveData stores it. */
    public static void addFact(String no, String name) {
        SQLiteDatabase db = Utilis.getDB(RuntimeEnvironment.getApplication());
        // Mobile, mail and address are the same values addSupplier types, so seeded and typed
        // suppliers look alike.
        db.execSQL("insert into qfact(TR,FACTNO,FACTNAME,MOBIL,EMAIL,MSN,GMAIL,GPSLA,GPSLO,DEPTNO,EMPID,DISCOUNT,ADDRESS,PS,BANKNO,BANKNAME,"
                + "COUNTRY,TRADETYPE,STATE,PIC,BIRTHDAY,CREATEDATETIME) values('10',?,?,'0933444555','sales@example.com','','',0,0,'AA','1',100,"
                + "'新北市1號','',0,'AA0',1,5,'1','','','120101000000')", new Object[]{no, name});
        db.close();
    }

    /** AddCompany in add mode, as Qfactff opened it: type a supplier, save, hand the result back. */
    public static void addSupplier(Qfactff list, Intent toAdd, String no, String name) {
        // AddCompany's add mode is 0. The default of -1 makes a missing extra fail instead of
        // passing as 0.
        assertEquals(0, toAdd.getIntExtra("mode", -1));
        AddCompany add = open(AddCompany.class, toAdd);
        type(add, R.id.edit_factno, no);
        type(add, R.id.edit_factname, name);
        type(add, R.id.edit_mobil, "0933444555");
        type(add, R.id.edit_email, "sales@example.com");
        type(add, R.id.edit_address, "新北市1號");
        add.findViewById(R.id.btn_save).performClick();
        // The toast is the message, so a refused save shows its reason.
        assertTrue(ShadowToast.getTextOfLatestToast().toString(), add.isFinishing());
        // Returns AddCompany's result to the list the way the system would, so the list is updated
        // before the caller reads it.
        shadowOf(list).receiveResult(toAdd, Activity.RESULT_OK, shadowOf(add).getResultIntent());
    }

    /** The row of party number {@code no} in a QCustff/Qfactff list. */
    /** Long-presses supplier {@code no} in the supplier list and picks 編輯; returns the AddCompany it opens. */
    private static AddCompany editSupplier(Qfactff list, String no) {
        // Long-presses the row of that number and picks entry 0, 編輯, which starts AddCompany.
        ListView lv = list.findViewById(R.id.mylistView1);
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, position(lv, no), 0);
        FirstRun.pick(0); // 編輯
        return open(AddCompany.class, shadowOf(list).getNextStartedActivity());
    }

    public static int position(ListView lv, String no) {
        // Linear scan comparing each adapter item's tv_no, which requires Map items.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (no.equals(((java.util.Map<?, ?>) lv.getAdapter().getItem(i)).get("tv_no"))) return i;
        }
        // An unlisted number fails the test instead of returning -1, so a wrong row is never
        // pressed.
        throw new AssertionError(no + " not listed");
    }

    /** Taps the row of party {@code no} in the party list and picks item {@code item} of its menu. */
    public static Intent rowMenu(Activity list, String no, int item) {
        // Taps the row, picks entry {@code item} of the dialog it shows and returns the next
        // started intent, which is null when the entry started nothing.
        tapRow(list, R.id.mylistView1, position((ListView) list.findViewById(R.id.mylistView1), no));
        FirstRun.pick(item);
        return shadowOf(list).getNextStartedActivity();
    }

    @SuppressWarnings("unchecked")
    public static List<HashMap<String, Object>> readList(String path) throws Exception {
        // The list files are Java-serialized objects; the unchecked cast assumes a List of HashMap
        // as the senders write it.
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(path))) {
            return (List<HashMap<String, Object>>) in.readObject();
        }
    }


}
