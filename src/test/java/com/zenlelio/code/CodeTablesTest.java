/*
 * Robolectric tests of the code-table screens, driven through real clicks from a fresh install and
 * checked against both the toasts and the database rows. The helpers chain together: openACode
 * walks from the main menu to ACode, openCodeList taps one ACode row and builds CodeList from the
 * intent that was started, tapRow and longPress simulate list gestures, and count runs a one-value
 * SQL query on its own connection. Robolectric only records started intents, so every next screen
 * is built by hand from the captured intent. Each test starts its own install, and row counts are
 * measured before acting instead of being fixed numbers.
 */
package com.zenlelio.code;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrero.main.R;
import com.zenlelio.lib.Utilis;
import com.zenlelio.main.ACode;
import com.zenlelio.main.FirstRun;
import com.zenlelio.main.MainMenu;
import com.zenlelio.main.StockManage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Code tables, StockManage row 6 代碼設定 → ACode → CodeList → Add*. */
@RunWith(RobolectricTestRunner.class)
public class CodeTablesTest {

    /** First run → main menu → StockManage → row 6 代碼設定: ACode. */
    private static ACode openACode() {
        // installAndStart yields a controller for a MainMenu that has gone through first-run
        // setup; get() takes the activity itself.
        MainMenu menu = FirstRun.installAndStart().get();
        menu.findViewById(R.id.layout_csetting).performClick();
        // Robolectric does not launch the started StockManage, so it is built and set up from the
        // captured intent.
        StockManage stock = Robolectric.buildActivity(StockManage.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();
        // Row 6 of the StockManage list is the code-settings entry; the assert below fails fast if
        // that order changes.
        Intent next = tapRow(stock, R.id.listview, 6);
        assertEquals(ACode.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(ACode.class, next).setup().get();
    }

    private static ActivityController<CodeList> openCodeList(int codeRow) {
        // This overload builds a new ACode every time; deleteRules uses the other overload so that
        // one ACode can open several lists.
        return openCodeList(openACode(), codeRow);
    }

    /** Row {@code codeRow} of ACode: CodeList in edit mode. */
    private static ActivityController<CodeList> openCodeList(ACode code, int codeRow) {
        Intent next = tapRow(code, R.id.list_param, codeRow);
        assertEquals(CodeList.class.getName(), next.getComponent().getClassName());
        // The code_mode extra must equal the tapped row; the default of -1 makes a missing extra
        // fail the assert.
        assertEquals(codeRow, next.getIntExtra("code_mode", -1));
        // Returns the controller rather than the activity so that tests can pause and resume it,
        // which simulates coming back from an add or edit screen.
        return Robolectric.buildActivity(CodeList.class, next).setup();
    }

    private static Intent tapRow(Activity a, int listId, int pos) {
        AdapterView<?> lv = (AdapterView<?>) a.findViewById(listId);
        // performItemClick needs a row view, so one is made through the adapter with no recycled
        // view; the id passed is the position. Idling the main looper runs any posted work before
        // the started intent is read.
        lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
        ShadowLooper.idleMainLooper();
        return shadowOf(a).getNextStartedActivity();
    }

    /** Long-press row {@code pos}, then pick {@code item} of the 編輯/刪除 dialog. */
    private static void longPress(Activity a, int listId, int pos, int item) {
        AdapterView<?> lv = (AdapterView<?>) a.findViewById(listId);
        // The listener is called directly with a null view, which works only while the app's
        // long-click handler ignores the view argument. The dialog it shows is the latest one, and
        // item 1 is 刪除 in every call here.
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, pos, pos);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(d).clickOnItem(item);
        ShadowLooper.idleMainLooper();
    }

    private static int count(Activity a, String sql, String... args) {
        // Opens a separate DB handle and closes it together with the cursor in finally; count(*)
        // always yields exactly one row, so moveToFirst is not checked.
        SQLiteDatabase db = Utilis.getDB(a);
        Cursor c = db.rawQuery(sql, args);
        try {
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            c.close();
            db.close();
        }
    }

    @Test
    public void addColourShowsInTableAndList() {
        ActivityController<CodeList> ctl = openCodeList(2); // 商品顏色
        CodeList list = ctl.get();
        GridView grid = (GridView) list.findViewById(R.id.gridview);
        // Measured first, so that the later check counts exactly one new grid entry whatever the
        // seed contains.
        int before = grid.getCount();

        list.findViewById(R.id.btn_add).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(AddColor.class.getName(), next.getComponent().getClassName());
        // Mode 0 is what the add button sends; tapping an existing colour sends mode 1, as
        // editColourKeepsItsColour checks.
        assertEquals(0, next.getIntExtra("mode", -1));
        AddColor add = Robolectric.buildActivity(AddColor.class, next).setup().get();
        ((EditText) add.findViewById(R.id.edit_number)).setText("29");
        ((EditText) add.findViewById(R.id.edit_name)).setText("霧藍");
        add.findViewById(R.id.btn_save).performClick();

        assertEquals("存取資料成功", ShadowToast.getTextOfLatestToast());
        assertTrue(add.isFinishing());
        // PIC is compared as the exact stored text; this is the value saved when a colour is added
        // without picking one.
        assertEquals(1, count(add, "select count(*) from qc_color where NO=? and TXT=? and PIC=?",
                "29", "霧藍", "0XFFC7C7C7"));
        ctl.pause().resume(); // back on the list
        // After the resume the new colour is the last cell at index before, labelled as number and
        // name joined by a space, here "29 霧藍".
        assertEquals(before + 1, grid.getCount());
        TextView last = (TextView) grid.getAdapter().getView(before, null, grid).findViewById(R.id.text_name);
        assertEquals("29 霧藍", last.getText().toString());
    }

    /** A colour needs a name and a number that is not in use yet. */
    @Test
    public void colourNeedsNameAndUnusedNumber() {
        CodeList list = openCodeList(2).get();
        list.findViewById(R.id.btn_add).performClick();
        AddColor add = Robolectric.buildActivity(AddColor.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        int before = count(add, "select count(*) from qc_color");

        ((EditText) add.findViewById(R.id.edit_number)).setText("29");
        // Only the number is filled in, so the name check must reject the save before the number
        // is checked at all.
        add.findViewById(R.id.btn_save).performClick();
        assertEquals("請輸入顏色名稱", ShadowToast.getTextOfLatestToast());

        ((EditText) add.findViewById(R.id.edit_name)).setText("紅");
        ((EditText) add.findViewById(R.id.edit_number)).setText("05"); // 紅色 has it
        add.findViewById(R.id.btn_save).performClick();
        assertEquals("此顏色代碼已經使用", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        // The unchanged table count shows the refused save wrote nothing, not even a partial row.
        assertEquals(before, count(add, "select count(*) from qc_color"));
    }

    /** Editing a colour and saving without picking keeps its stored colour, also on a second edit. */
    @Test
    public void editColourKeepsItsColour() {
        ActivityController<CodeList> ctl = openCodeList(2);
        // A second pass checks that a row already rewritten once still keeps its PIC when it is
        // edited again.
        for (int edit = 0; edit < 2; edit++) {
            Intent next = tapRow(ctl.get(), R.id.gridview, 0); // 01 黑色
            assertEquals(1, next.getIntExtra("mode", -1));
            AddColor add = Robolectric.buildActivity(AddColor.class, next).setup().get();
            ((EditText) add.findViewById(R.id.edit_name)).setText("黑");
            add.findViewById(R.id.btn_save).performClick();
            assertEquals("修改資料成功", ShadowToast.getTextOfLatestToast());
            // The PIC text must stay exactly as before the edit, because no colour was picked.
            assertEquals(1, count(add, "select count(*) from qc_color where NO='01' and TXT='黑' and PIC='-16777216'"));
            ctl.pause().resume(); // back on the list
        }
    }

    /** A money-category code already in use is refused; no second row is written. */
    @Test
    public void maccCodeMustBeUnused() {
        CodeList list = openCodeList(7).get(); // 收支科目
        list.findViewById(R.id.btn_add).performClick();
        AddMacc add = Robolectric.buildActivity(AddMacc.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        ((EditText) add.findViewById(R.id.edit_accno)).setText("0123");
        ((EditText) add.findViewById(R.id.edit_accname)).setText("雜支");
        // btn_next saves and leaves the fields filled in, so pressing btn_save next submits the
        // same code 0123 a second time.
        add.findViewById(R.id.btn_next).performClick(); // saved; the form stays filled
        assertEquals(1, count(add, "select count(*) from qc_macc where QNOM='0123'"));
        add.findViewById(R.id.btn_save).performClick();
        assertEquals("收支代碼不可重複!!", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        // Still exactly one 0123 row after the refusal, so the duplicate check runs before any
        // insert.
        assertEquals(1, count(add, "select count(*) from qc_macc where QNOM='0123'"));
    }

    /** Editing a size row (tap → AddSize mode 1) rewrites that row; full-width commas become ','. */
    @Test
    public void editSizeRewritesRow() {
        ActivityController<CodeList> ctl = openCodeList(3); // 尺寸規格
        CodeList list = ctl.get();
        int rows = count(list, "select count(*) from qc_size");
        Intent next = tapRow(list, R.id.list_param, 1);
        assertEquals(AddSize.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("mode", -1));
        AddSize edit = Robolectric.buildActivity(AddSize.class, next).setup().get();
        // Row 1 of the seeded size list opens with this stored value already in the field.
        assertEquals("S,M,L,XL", ((EditText) edit.findViewById(R.id.edit_size)).getText().toString());

        ((EditText) edit.findViewById(R.id.edit_size)).setText("XS，S，M");
        edit.findViewById(R.id.btn_save).performClick();
        assertEquals("修改資料成功", ShadowToast.getTextOfLatestToast());
        assertTrue(edit.isFinishing());
        // An unchanged row count together with the matching _ID shows the save updated the row
        // instead of adding one.
        assertEquals(rows, count(list, "select count(*) from qc_size"));
        assertEquals(1, count(list, "select count(*) from qc_size where _ID=? and SIZES=?",
                String.valueOf(next.getIntExtra("id", 0)), "XS,S,M"));
    }

    /** Long-press 刪除: a size row goes; a category an item uses stays; a country is never deleted. */
    @Test
    public void deleteRules() {
        // A single ACode opens all three lists, each through a tap on its own row.
        ACode code = openACode();
        ActivityController<CodeList> sizes = openCodeList(code, 3);
        int rows = count(sizes.get(), "select count(*) from qc_size");
        longPress(sizes.get(), R.id.list_param, 0, 1);
        assertEquals("刪除資料成功", ShadowToast.getTextOfLatestToast());
        // Both the table and the visible list shrink by one, so the list reloads after the delete.
        assertEquals(rows - 1, count(sizes.get(), "select count(*) from qc_size"));
        assertEquals(rows - 1, ((ListView) sizes.get().findViewById(R.id.list_param)).getCount());

        CodeList types = openCodeList(code, 1).get();
        // getID(0) is the qc_type key of the first category; the qdetail row inserted next refers
        // to it and so puts that category in use.
        int typeId = ((com.zenlelio.adapter.CategoryAdapter)
                ((ListView) types.findViewById(R.id.list_param)).getAdapter()).getID(0);
        SQLiteDatabase db = Utilis.getDB(types);
        db.execSQL("insert into qdetail(GOODSNO,GOODSTYPE,GOODSNAME) values('G1',?,'T恤')", new Object[]{typeId});
        // The test's handle is closed before the long-press so that the app reads the new qdetail
        // row through its own connection.
        db.close();
        int t = count(types, "select count(*) from qc_type");
        longPress(types, R.id.list_param, 0, 1);
        assertEquals("錯誤!目前此類別尚有資料使用,無法刪除", ShadowToast.getTextOfLatestToast());
        assertEquals(t, count(types, "select count(*) from qc_type"));

        CodeList countries = openCodeList(code, 0).get();
        int n = count(countries, "select count(*) from qc_country");
        // Deleting a country is refused outright; no usage check is involved, unlike categories.
        longPress(countries, R.id.list_param, 0, 1);
        assertEquals("不可刪除國家,請用修改或新增!!", ShadowToast.getTextOfLatestToast());
        assertEquals(n, count(countries, "select count(*) from qc_country"));
    }
}
