/*
 * Chains the Robolectric steps a user takes from the main menu into 採購單 (ManageItem), and on to
 * item entry, counts, allocation and preferences, so ItemJobsTest can start each case from a known
 * state. openManageItem and reopenManageItem build StockManage and tap its row 1. createItem runs
 * AItem, its category CodeList and AIncome in turn, then hands AItem's result back to ManageItem
 * so the list knows the new batch. Each screen is built from the intent the previous one started,
 * read from that activity's shadow. Most steps idle the main looper so posted work is done before
 * the next assertion.
 */
package com.zenlelio.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrero.main.R;
import com.zenlelio.code.CodeList;
import com.zenlelio.lib.GalleryViewVP;
import com.zenlelio.lib.Utilis;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;


/** The user's way through 採購單 (StockManage row 1 → ManageItem) for the item-master tests. */
final class ItemFlow {

    private ItemFlow() {
    }

    /**
     * Waits ms of real time, then runs what is due on the main looper; newItem uses 700 to get
     * past firstAction's 500 ms.
     */
    static void idle(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        ShadowLooper.idleMainLooper();
    }

    /** First run, then MainMenu → layout_csetting → StockManage → row 1 (採購單) → ManageItem. */
    static ActivityController<ManageItem> openManageItem() {
        // installAndStart returns the second MainMenu, the one a user sees after the install.
        MainMenu menu = FirstRun.installAndStart().get();
        menu.findViewById(R.id.layout_csetting).performClick();
        Intent next = shadowOf(menu).getNextStartedActivity();
        // The tile must start StockManage; that same intent then becomes StockManage's start
        // intent.
        assertEquals(StockManage.class.getName(), next.getComponent().getClassName());
        return reopenManageItem(next);
    }

    /** StockManage (from {@code intent}, or as a fresh start) → row 1 → ManageItem. */
    static ActivityController<ManageItem> reopenManageItem(Intent intent) {
        // A null intent builds StockManage as a fresh start, which manageItemWithOneItem uses
        // after the first ManageItem is gone.
        StockManage stock = (intent == null ? Robolectric.buildActivity(StockManage.class)
                : Robolectric.buildActivity(StockManage.class, intent)).setup().get();
        clickRow((ListView) stock.findViewById(R.id.listview), 1);
        Intent next = shadowOf(stock).getNextStartedActivity();
        assertEquals(ManageItem.class.getName(), next.getComponent().getClassName());
        // Returns the controller rather than the activity, so callers can pause, resume or destroy
        // ManageItem.
        return Robolectric.buildActivity(ManageItem.class, next).setup();
    }

    /** Creates item 3G1001 (see {@link #createItem}), then opens 採購單 again as the user does. */
    static ManageItem manageItemWithOneItem() {
        ActivityController<ManageItem> first = openManageItem();
        // The AIncome screen is finished and the first ManageItem destroyed, so the ManageItem
        // returned loads the saved item on a new start.
        createItem(first.get()).finish();
        first.pause().stop().destroy();
        return reopenManageItem(null).get();
    }

    static void clickRow(AdapterView<?> lv, int pos) {
        // Builds the row's view through the adapter and passes the adapter's id for pos, as a real
        // tap does; idling then runs what the listener posted.
        lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, lv.getAdapter().getItemId(pos));
        ShadowLooper.idleMainLooper();
    }

    /** Taps child {@code child} of group {@code group} of an ExpandableListView. */
    static void clickChild(ExpandableListView list, int group, int child) {
        // Expanding first puts the child in the flat list; group 0, child 0 gives flat position 1,
        // the group row itself being 0.
        list.expandGroup(group);
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        // The child index is passed as the row id.
        list.performItemClick(list.getAdapter().getView(flat, null, list), flat, child);
        ShadowLooper.idleMainLooper();
    }

    /** ManageItem: tap the item and choose {@code menuItem} of its menu (menu_U). */
    static Intent itemMenu(ManageItem mi, int menuItem) {
        // Taps the first item of the first group, then picks menuItem in the dialog that tap
        // opens; returns what the choice started, or null.
        clickChild((ExpandableListView) mi.findViewById(R.id.list_item_expand), 0, 0);
        FirstRun.pick(menuItem);
        return shadowOf(mi).getNextStartedActivity();
    }

    /**
     * Calculator key ids indexed by digit, so CALC_KEYS[7] is btn_c7.
     */
    private static final int[] CALC_KEYS = {R.id.btn_c0, R.id.btn_c1, R.id.btn_c2, R.id.btn_c3, R.id.btn_c4,
            R.id.btn_c5, R.id.btn_c6, R.id.btn_c7, R.id.btn_c8, R.id.btn_c9};

    /** AItem number field: opens its calculator (long press for 進價), types digits, OK. */
    static void calc(Activity a, int fieldId, String digits) {
        View field = a.findViewById(fieldId);
        // 進價 opens its calculator on a long press; every other field opens it on a plain click.
        if (fieldId == R.id.edit_inprice) field.performLongClick(); else field.performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        for (char ch : digits.toCharArray()) {
            // ch - '0' is the index, so a character outside '0'..'9' throws
            // ArrayIndexOutOfBoundsException.
            d.findViewById(CALC_KEYS[ch - '0']).performClick();
        }
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Takes any TextView, so it also reads buttons, such as AIncome's btn_size, and EditTexts.
     */
    static String field(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Sets the EditText directly, with no keyboard or focus change.
     */
    static void text(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }


    /** ManageItem btn_new → AItem; the category list it opens first (ITEMFIRST 4) is answered with row 0. */
    static AItem newItem(ManageItem mi) {
        mi.findViewById(R.id.btn_new).performClick();
        Intent next = shadowOf(mi).getNextStartedActivity();
        assertEquals(AItem.class.getName(), next.getComponent().getClassName());
        // item_mode 0 opens AItem for a new item; the edit path in ItemJobsTest gets 1.
        assertEquals(0, next.getIntExtra("item_mode", -1));
        AItem item = Robolectric.buildActivity(AItem.class, next).setup().get();
        idle(700); // firstAction runs after 500 ms
        // AItem asks for the category with a result request; row 0 is tapped in a CodeList built
        // from that intent, and CodeList's result code and intent go back to AItem through
        // receiveResult.
        ShadowActivity.IntentForResult cat = shadowOf(item).getNextStartedActivityForResult();
        assertEquals(CodeList.class.getName(), cat.intent.getComponent().getClassName());
        CodeList cl = Robolectric.buildActivity(CodeList.class, cat.intent).setup().get();
        clickRow((ListView) cl.findViewById(R.id.list_param), 0);
        shadowOf(item).receiveResult(cat.intent, shadowOf(cl).getResultCode(), shadowOf(cl).getResultIntent());
        return item;
    }

    /** AIncome / AIncomePc after a new item's save: size row 1 (S,M,L,XL), colours 01 黑色 and 02 白色, count page. */
    static void pickSizesAndColours(Activity inc) {
        // Size row 1 is the S,M,L,XL set; positions 0 and 1 of the colour grid, 01 黑色 and 02 白色,
        // are checked on the views its adapter builds.
        clickRow((ListView) inc.findViewById(R.id.list_size), 1);
        GridView grid = (GridView) inc.findViewById(R.id.gridview);
        for (int pos = 0; pos < 2; pos++) {
            ((CheckBox) grid.getAdapter().getView(pos, null, grid).findViewById(R.id.checkbox)).setChecked(true);
        }
        // Opens the count page whose cells createItem then taps by id.
        inc.findViewById(R.id.btn_count).performClick();
    }

    /**
     * Creates item 3G1001 (batch 3G1, supplier K001, 進價 10000, 零售 590) with sizes S,M,L,XL and colours
     * 01 黑色 / 02 白色: 3 pieces 黑色-S and 1 piece 白色-M; hands AItem's result back to {@code mi}. Returns the
     * AIncome screen after its save.
     */
    static AIncome createItem(ManageItem mi) {
        AItem item = newItem(mi);
        text(item, R.id.edit_itemname, "條紋襯衫");
        // 10000 and 590 become P0 and P5 of the qdetail row; the save must finish AItem and start
        // AIncome.
        calc(item, R.id.edit_inprice, "10000");
        calc(item, R.id.edit_retailprice, "590");
        item.findViewById(R.id.btn_save).performClick();
        assertTrue(item.isFinishing());
        Intent next = shadowOf(item).getNextStartedActivity();
        assertEquals(AIncome.class.getName(), next.getComponent().getClassName());
        AIncome inc = Robolectric.buildActivity(AIncome.class, next).setup().get();
        pickSizesAndColours(inc);
        // A digit key sets the count and a cell tap takes it: 3 goes to cell 102, then
        // btn_clean_number clears it before 1 goes to cell 203.
        inc.findViewById(R.id.btn_number_3).performClick();
        inc.findViewById(102).performClick(); // 黑色 S
        inc.findViewById(R.id.btn_clean_number).performClick();
        inc.findViewById(R.id.btn_number_1).performClick();
        inc.findViewById(203).performClick(); // 白色 M
        inc.findViewById(R.id.btn_save).performClick();
        ShadowLooper.idleMainLooper();
        // back in 採購單, which gets AItem's answer (the batch saved)
        shadowOf(mi).receiveResult(item.getIntent(), shadowOf(item).getResultCode(), shadowOf(item).getResultIntent());
        return inc;
    }

    /** A store (qcust TR 20) as the address book keeps it: 80 折, priced at 零售 (TRADETYPE 5). */
    static void addStore(String no, String name) {
        // Inserts straight into qcust on the app's database, then closes it; DISCOUNT 80 and 零售
        // 590 are what the allocation test's 944 comes from.
        SQLiteDatabase db = Utilis.getDB(RuntimeEnvironment.getApplication());
        db.execSQL("insert into qcust(TR,CUSTNO,CUSTNAME,DISCOUNT,TRADETYPE,STATE) values('20',?,?,80,'5','0')",
                new Object[]{no, name});
        db.close();
    }

    /** ManageItem 配貨 → GalleryViewVP for the batch shown (3G1, by batch). */
    static GalleryViewVP openAllocation(ManageItem mi) {
        mi.findViewById(R.id.btn_state).performClick();
        Intent next = shadowOf(mi).getNextStartedActivity();
        assertEquals(GalleryViewVP.class.getName(), next.getComponent().getClassName());
        // The extra must name batch 3G1 in the form "3G1;1;0".
        assertEquals("3G1;1;0", next.getStringExtra("GalleryChild"));
        return Robolectric.buildActivity(GalleryViewVP.class, next).setup().get();
    }

    /** Taps a keypad digit, then the 配貨 cell of table row {@code row} (3 = first store), combination 0. */
    static void allocate(GalleryViewVP vp, int row, int digitButton) {
        vp.findViewById(digitButton).performClick();
        // Cell ids are row × 200 + column: row 3 with column 4 gives 604, the 配貨 cell of the first
        // store.
        vp.findViewById(row * 200 + 4).performClick();
    }

    /** Preference row {@code key} of a PreferenceActivity, tapped. */
    static void clickPreference(PreferenceActivity act, String key) {
        ListView lv = act.getListView();
        // Walks the list's adapter, skips items that are not Preferences, and taps the first one
        // whose key matches; throws AssertionError when none does.
        for (int pos = 0; pos < lv.getAdapter().getCount(); pos++) {
            Object p = lv.getAdapter().getItem(pos);
            if (p instanceof Preference && key.equals(((Preference) p).getKey())) {
                clickRow(lv, pos);
                return;
            }
        }
        throw new AssertionError("no preference " + key);
    }

}
