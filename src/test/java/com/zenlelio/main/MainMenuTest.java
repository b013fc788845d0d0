/*
 * Robolectric tests of the main menu from a first install onward: database setup and trial dates,
 * the optional start password, every tile and button, the day, week and month dashboard, the time
 * clock, the tools dialog and money accounts. Most tests start from FirstRun.installAndStart and
 * click a view. The click helper then idles the main looper and takes the next started intent, and
 * assertOpens builds the target activity from it to prove the screen really starts. Data a screen
 * should show is inserted straight into the database before the screen refreshes, and results are
 * read back from Cursors, preferences or list rows.
 */
package com.zenlelio.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fenrero.main.R;
import com.zenlelio.lib.AppUtil;
import com.zenlelio.lib.DateUtil;
import com.zenlelio.lib.QMacc;
import com.zenlelio.lib.QRep_05;
import com.zenlelio.lib.Utilis;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipFile;

/** MainMenu: the first run, the start password and every control of the main menu. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    // ---------------------------------------------------------------- the start

    // 第一次執行: 全新安裝 → 主資料庫升級到 57, 參數檔可讀, 試用期 67 天, 尚未註冊
    @Test
    public void firstRun_installsDb57_andStartsTheTrial() {
        // Only the install runs here. No MainMenu is kept, so the checks read the database, ini
        // and preferences directly.
        FirstRun.install();
        Context ctx = RuntimeEnvironment.getApplication();
        SQLiteDatabase db = Utilis.getDB(ctx);
        assertEquals(57, db.getVersion());
        db.close();
        // The ini's YEAR entry at field 4 holds the database path relative to external storage.
        assertEquals("/zenlelio/data/20123/zenlelio.sdb", Utilis.getIni(ctx, "SYS", "YEAR", 4));
        String today = DateUtil.getCurrentDate();
        assertEquals(today, Utilis.getStringSet(ctx, "pref_limit_time_first", ""));
        // The trial end is the install day plus 67 days, computed with the same DateUtil the app
        // uses, so the check does not depend on the calendar.
        assertEquals(DateUtil.addDate(today, 67), Utilis.getStringSet(ctx, "pref_limit_time_last", ""));
        assertEquals("12345678", Utilis.getStringSet(ctx, "pref_limit_time_zonb", ""));
        assertEquals(0, Utilis.getIntSet(ctx, "pay_state", -1));
        // the licence mirror in the ini holds the trial's end
        assertEquals(DateUtil.addDate(today, 67), Utilis.getIni(ctx, "SYS", "IMEI", 6));
    }

    // 找不到資料庫時選「稍後再進場」, 或確認框選「放棄安裝」: 結束, 不安裝
    @Test
    public void firstRun_laterOrGiveUp_finishesWithoutInstalling() {
        MainMenu later = Robolectric.buildActivity(MainMenu.class).setup().get();
        // On a device with no database, index 1 is the "later" choice, and the menu finishes at
        // once.
        FirstRun.pick(1);
        assertTrue(later.isFinishing());
        MainMenu giveUp = Robolectric.buildActivity(MainMenu.class).setup().get();
        // Give-up takes two dialogs, each answered with index 0, before the menu finishes.
        FirstRun.pick(0);
        FirstRun.pick(0);
        assertTrue(giveUp.isFinishing());
        // Delayed work is allowed to run before the check, so a late install step would still
        // leave the folder behind and fail it.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertFalse(new File(Environment.getExternalStorageDirectory(), "ZenleLio").exists());
    }

    // 第二次啟動: 直接進主選單, 標題顯示版本與資料庫版本; 沒設密碼就不問密碼
    @Test
    public void secondStart_opensTheMenuDirectly() {
        MainMenu menu = FirstRun.installAndStart().get();
        String title = menu.getTitle().toString();
        assertTrue(title, title.startsWith(menu.getString(R.string.app_name_version)) && title.contains("DBV.57"));
        // Every queued launch is drained. The assert message is the class name, so an explicit
        // activity launch such as APassword would fail and be named.
        for (Intent i; (i = shadowOf(menu).getNextStartedActivity()) != null; ) {
            assertNull(i.getComponent() == null ? null : i.getComponent().getClassName(), i.getComponent());
        }
        assertFalse(menu.isFinishing());
        // the trial stays in force: still unpaid, same end date, the licence check passes
        assertEquals("12345678", Utilis.getStringSet(menu, "pref_limit_time_zonb", ""));
        assertEquals(DateUtil.addDate(DateUtil.getCurrentDate(), 67), Utilis.getStringSet(menu, "pref_limit_time_last", ""));
        // A result of 0 from isRegSucceed is what a still-valid trial gives, as the test name
        // states.
        assertEquals(0, AppUtil.isRegSucceed(menu, 1));
    }

    // 設了啟動密碼: 先開 APassword (1001); 密碼對 (OK) 留在主選單, 取消 (非 OK) 主選單結束
    @Test
    public void startPassword_comesFirst_nonOkFinishesTheMenu() {
        FirstRun.install();
        // The password must be in the default preferences before the menu is built, because the
        // check runs during setup.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("password_preference", "Abc123").commit();
        MainMenu ok = Robolectric.buildActivity(MainMenu.class).setup().get();
        // peek leaves the intent queued so the next line can still take it.
        assertEquals(1001, shadowOf(ok).peekNextStartedActivityForResult().requestCode);
        Intent ask = shadowOf(ok).getNextStartedActivity();
        assertEquals(APassword.class.getName(), ask.getComponent().getClassName());
        APassword pw = Robolectric.buildActivity(APassword.class, ask).setup().get();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.edtReg)).setText("Abc123");
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The password screen's result code is fed back by hand, because Robolectric does not
        // deliver results between activities on its own.
        shadowOf(ok).receiveResult(ask, shadowOf(pw).getResultCode(), null);
        assertFalse(ok.isFinishing());

        MainMenu bad = Robolectric.buildActivity(MainMenu.class).setup().get();
        ask = shadowOf(bad).getNextStartedActivity();
        pw = Robolectric.buildActivity(APassword.class, ask).setup().get();
        // The negative button cancels the dialog, and the resulting non-OK code finishes the menu.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        shadowOf(bad).receiveResult(ask, shadowOf(pw).getResultCode(), null);
        assertTrue(bad.isFinishing());
    }

    // ---------------------------------------------------------------- the menu's controls

    private static Intent click(MainMenu menu, int id) {
        // The looper is idled after the click so posted work that starts the next screen has run.
        // The assert then fails at once if the control started nothing.
        menu.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }

    private static void assertOpens(Intent next, Class<? extends Activity> target) {
        assertEquals(target.getName(), next.getComponent().getClassName());
        // setup runs create, start and resume, so a crash while the target screen opens fails the
        // test.
        Robolectric.buildActivity(target, next).setup();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void salesTile_opensQPosffKind30() {
        MainMenu menu = FirstRun.installAndStart().get();
        Intent next = click(menu, R.id.layout_insert);
        // The sales tile opens QPosff as kind 30, with search mode 100 and the SOS department.
        assertEquals(30, next.getIntExtra("QPosff", -1));
        assertEquals(100, next.getIntExtra("search_mode", -1));
        assertEquals("SOS", next.getStringExtra("search_dept"));
        assertOpens(next, QPosff.class);
    }

    @Test
    public void analysisTile_opensAnslyManage() {
        assertOpens(click(FirstRun.installAndStart().get(), R.id.layout_psetting), AnslyManage.class);
    }

    @Test
    public void stockTile_opensStockManage() {
        assertOpens(click(FirstRun.installAndStart().get(), R.id.layout_csetting), StockManage.class);
    }

    @Test
    public void addressTile_opensDataManage() {
        assertOpens(click(FirstRun.installAndStart().get(), R.id.layout_manage), DataManage.class);
    }

    @Test
    public void transferTile_opensTransManage() {
        assertOpens(click(FirstRun.installAndStart().get(), R.id.layout_transfer), TransManage.class);
    }

    @Test
    public void maintainTile_opensMainTainManage() {
        assertOpens(click(FirstRun.installAndStart().get(), R.id.layout_maintain), MainTainManage.class);
    }

    @Test
    public void settingButton_opensSetup() {
        assertOpens(click(FirstRun.installAndStart().get(), R.id.btn_setting), Setup.class);
    }

    @Test
    public void maccButton_opensQMacc() {
        Intent next = click(FirstRun.installAndStart().get(), R.id.btn_macc);
        assertEquals(101, next.getIntExtra("search_mode", -1));
        assertEquals(1, next.getIntExtra("search_group", -1));
        // The money-account button passes mode 101 and group 1 to QMacc.
        assertOpens(next, QMacc.class);
    }

    // 離開: 先確認, 取消留下, 確定結束
    @Test
    public void exitButton_asksThenFinishes() {
        MainMenu menu = FirstRun.installAndStart().get();
        menu.findViewById(R.id.btn_exit).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(menu.getString(R.string.msg_exit), shadowOf(d).getMessage().toString());
        // The negative button keeps the menu open. Only the positive button finishes it.
        d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(menu.isFinishing());
        menu.findViewById(R.id.btn_exit).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(menu.isFinishing());
    }

    // ---------------------------------------------------------------- dashboard

    // 日/週/月報表列: 權限 0 時顯示; 點第 0/1/2 列 → QPosff 101/102/103
    @Test
    public void dashboardRows_openQPosffDayWeekMonth() {
        MainMenu menu = FirstRun.installAndStart().get();
        ListView list = menu.findViewById(R.id.list_date);
        assertEquals(View.VISIBLE, list.getVisibility());
        // Positions 0, 1 and 2 map to search modes 101, 102 and 103, all for QPosff kind 30. Only
        // the first is built, to keep the test short.
        for (int pos = 0; pos < 3; pos++) {
            shadowOf(list).performItemClick(pos);
            Intent next = shadowOf(menu).getNextStartedActivity();
            assertEquals(101 + pos, next.getIntExtra("search_mode", -1));
            assertEquals(30, next.getIntExtra("QPosff", -1));
            if (pos == 0) assertOpens(next, QPosff.class);
        }
    }

    // 今日已結帳銷貨 (30 與 31) 計入今日數量與金額 (現金+刷卡+ATM, 加預購收款); 未結帳與進貨不計
    @Test
    public void dashboard_totalsTodaysSettledSales() {
        ActivityController<MainMenu> c = FirstRun.installAndStart();
        MainMenu menu = c.get();
        ListView list = menu.findViewById(R.id.list_date);
        String range = rowText(list, 0, R.id.tv_date);
        // The day is the start of row 0's range, with slashes turned to dashes so it matches the
        // date format stored in qhead.
        String day = range.substring(0, range.indexOf('~')).replace("/", "-");
        SQLiteDatabase db = Utilis.getDB(menu);
        String ins = "insert into qhead(FORMNO,QKIND,ISCONFIRM,ISCHECK,FORMDATE,FINEDATE,ORDDATE,ATOT,CASH,CARD,ATM,ORDCASH,ORDCARD)"
                + " values(?,?,?,?,?,?,?,?,?,?,?,?,?)";
        db.execSQL(ins, new Object[]{"S1", "30", "Y", "", day, day, "", 2, 100, 50, 0, 0, 0});
        db.execSQL(ins, new Object[]{"S2", "31", "Y", "", day, day, "", 1, 0, 0, 30, 0, 0});
        // S3 is unconfirmed and S4 is kind 10, so neither is counted.
        db.execSQL(ins, new Object[]{"S3", "30", "N", "", day, day, "", 5, 999, 0, 0, 0, 0});
        db.execSQL(ins, new Object[]{"S4", "10", "Y", "", day, day, "", 7, 700, 0, 0, 0, 0});
        // S5 is dated only by ORDDATE and has ATOT 0. It adds its order payments of 20 + 10 but no
        // quantity.
        db.execSQL(ins, new Object[]{"S5", "30", "O", "Y", "", "", day, 0, 0, 0, 0, 20, 10});
        db.close();
        // The pause and resume make the menu recompute its totals from the rows just inserted.
        c.pause().resume();
        ShadowLooper.idleMainLooper();
        // Quantity 2 + 1 = 3. Money is S1 100 + 50, plus S2's ATM 30, plus S5's 30, which gives
        // 210.
        assertEquals("T:3 $:210", rowText(list, 0, R.id.tv_score));
        // The month row repeats the totals only when its range starts with the same first eight
        // characters as today's. Otherwise the day falls outside it and the check is skipped.
        if (rowText(list, 2, R.id.tv_date).startsWith(range.substring(0, 8))) { // the day lies in this month
            assertEquals("T:3 $:210", rowText(list, 2, R.id.tv_score));
        }
    }

    private static String rowText(ListView list, int pos, int id) {
        // A fresh row view is built from the adapter, so the text is read without relying on
        // laid-out children.
        View row = list.getAdapter().getView(pos, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    // ---------------------------------------------------------------- time clock

    // 打卡: 輸入櫃員編號 → 顯示姓名; 按[打卡] 寫入 qemp 一筆今日出勤; [報表] (查詢) → QRep_05 帶 WHO/WHONAME
    @Test
    public void timeClock_punchesInAndOpensTheReport() {
        MainMenu menu = FirstRun.installAndStart().get();
        SQLiteDatabase db = Utilis.getDB(menu);
        // TR 40 marks the qcust row the time clock looks up by employee number.
        db.execSQL("insert into qcust(TR,CUSTNO,CUSTNAME,MSN) values(?,?,?,?)", new Object[]{"40", "E01", "王小明", "0"});
        db.close();
        menu.findViewById(R.id.btn_clockx).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        EditText who = d.findViewById(R.id.text_who);
        String day = ((TextView) d.findViewById(R.id.text_vdate)).getText().toString();
        who.setText("E01");
        // The done action triggers the name lookup. Without it the name field stays empty.
        who.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("王小明", ((TextView) d.findViewById(R.id.text_whoname)).getText().toString());
        // Whichever radio button starts checked decides whether the punch is stored as in or out,
        // so the test adapts to it.
        boolean in = ((RadioButton) d.findViewById(R.id.radio0)).isChecked();
        d.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();

        db = Utilis.getDB(menu);
        Cursor cs = db.rawQuery("select QEMPNAME,EMAIL,GMAIL,STATE from qemp where QEMPID=? and MOBIL=?", new String[]{"E01", day});
        assertEquals(1, cs.getCount());
        cs.moveToFirst();
        assertEquals("王小明", cs.getString(0));
        // Per the query, EMAIL holds the in time and GMAIL the out time. STATE is "0" for in and
        // "1" for out.
        String punch = cs.getString(in ? 1 : 2);
        assertTrue(punch, punch.matches("\\d\\d:\\d\\d"));
        assertEquals(in ? "0" : "1", cs.getString(3));
        cs.close();
        db.close();

        menu.findViewById(R.id.btn_clockx).performClick();
        ShadowLooper.idleMainLooper();
        d = ShadowAlertDialog.getLatestAlertDialog();
        ((RadioButton) d.findViewById(R.id.radio2)).setChecked(true);
        who = d.findViewById(R.id.text_who);
        who.setText("E01");
        who.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Intent rep = shadowOf(menu).getNextStartedActivity();
        assertEquals("E01", rep.getStringExtra("WHO"));
        assertEquals("王小明", rep.getStringExtra("WHONAME"));
        d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        rep = shadowOf(menu).getNextStartedActivity();
        assertEquals("E01", rep.getStringExtra("WHO"));
        assertEquals(QRep_05.class.getName(), rep.getComponent().getClassName());
        // the month report shows the punch on its day (days 1-16 left, 17-31 right)
        QRep_05 report = Robolectric.buildActivity(QRep_05.class, rep).setup().get();
        ListView days = report.findViewById(R.id.list_clockitem);
        // The day of month is read from the character at index 8 on.
        int dd = Integer.parseInt(day.substring(8));
        // Days 1 to 16 use rows 0 to 15 and later days wrap to the right half. Day 20 gives row 3
        // and day 5 gives row 4.
        View row = days.getAdapter().getView(dd > 16 ? dd - 17 : dd - 1, null, days);
        int cell = dd > 16 ? (in ? R.id.text_rlu : R.id.text_rld) : (in ? R.id.text_llu : R.id.text_lld);
        assertEquals(punch, ((TextView) row.findViewById(cell)).getText().toString());
    }

    // ---------------------------------------------------------------- tools

    // 工具 0: 備份資料庫為 zip, 交給分享 (FileProvider URI)
    @Test
    public void tool0_zipsTheDbAndSharesIt() throws Exception {
        MainMenu menu = FirstRun.installAndStart().get();
        menu.findViewById(R.id.btn_tool).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog offers exactly one entry per item of the select_tool array.
        assertEquals(menu.getResources().getStringArray(R.array.select_tool).length, d.getListView().getCount());
        shadowOf(d).clickOnItem(0);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent chooser = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The real send intent is wrapped inside the chooser's EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(uri.toString(), uri.toString().startsWith("content://com.fenrero.main.provider/"));
        File zip = new File(Environment.getExternalStorageDirectory(), "zenlelio/IMPORT/20123/zenlelio.sdb_AA01.zip");
        File dbFile = new File(Environment.getExternalStorageDirectory(), "zenlelio/data/20123/zenlelio.sdb");
        try (ZipFile z = new ZipFile(zip)) {
            // The entry's uncompressed size equals the database file length, so the whole file was
            // packed.
            assertEquals(dbFile.length(), z.getEntry("zenlelio.sdb").getSize());
        }
    }

    // 工具 2 (工程師維護): 密碼不對時試用期不變
    @Test
    public void tool2_wrongPasswordKeepsTheTrial() {
        MainMenu menu = FirstRun.installAndStart().get();
        // The trial start is captured before the dialog so any change by the failed login would
        // show.
        String first = Utilis.getStringSet(menu, "pref_limit_time_first", "");
        menu.findViewById(R.id.btn_tool).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(d).clickOnItem(2);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog mt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("工程師系統維護", shadowOf(mt).getTitle().toString());
        ((EditText) mt.findViewById(R.id.edtReg)).setText("123");
        ((EditText) mt.findViewById(R.id.edPswd)).setText("2020/01/01");
        mt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(first, Utilis.getStringSet(menu, "pref_limit_time_first", ""));
    }

    // ---------------------------------------------------------------- money accounts

    // 帳戶: [新增] 填名稱 → account 表多一筆
    @Test
    public void accountButton_addsAnAccount() {
        MainMenu menu = FirstRun.installAndStart().get();
        Intent next = click(menu, R.id.btn_account);
        assertEquals(ManageAccount.class.getName(), next.getComponent().getClassName());
        ManageAccount acc = Robolectric.buildActivity(ManageAccount.class, next).setup().get();
        ListView list = acc.findViewById(R.id.list_account);
        // The count is taken before adding, so the list is shown to refresh by exactly one row.
        int before = list.getAdapter().getCount();
        acc.findViewById(R.id.btn_new).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.edit_text)).setText("玉山銀行");
        ((EditText) d.findViewById(R.id.edit_rate)).setText("1");
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        SQLiteDatabase db = Utilis.getDB(acc);
        Cursor cs = db.rawQuery("select accrate,accpic from account where acctext=?", new String[]{"玉山銀行"});
        assertEquals(1, cs.getCount());
        cs.moveToFirst();
        assertEquals("1", cs.getString(0));
        // The new row's accpic is 1 and its accrate is stored as the text "1".
        assertEquals(1, cs.getInt(1));
        cs.close();
        db.close();
        assertEquals(before + 1, list.getAdapter().getCount());
    }
}
