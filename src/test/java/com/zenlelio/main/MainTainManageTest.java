/*
 * Robolectric tests for the MainTainManage list screen: each row is clicked and the test checks
 * which activity, if any, that click starts. One test writes its own ini.sdb, and tearDown removes
 * it so later tests start without it.
 */
package com.zenlelio.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.widget.ListView;

import com.fenrero.main.R;
import com.zenlelio.lib.SysSetup;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainTainManageTest {
    /**
     * Shared by tearDown and the pswdOne test.
     */
    private final File ini = new File(Environment.getExternalStorageDirectory(), "zenlelio/para/ini.sdb");

    @After
    public void tearDown() {
        ini.delete();
    }

    /**
     * Returns null when the click started no activity; the tests use that to mean the row opened
     * nothing.
     */
    private Intent click(MainTainManage act, int pos) {
        ListView lv = (ListView) act.findViewById(R.id.listview);
        // Passes pos as both position and id.
        lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
        return shadowOf(act).getNextStartedActivity();
    }

    // 每一列開啟它所列的畫面, 最後一列返回
    @Test
    public void eachRowStartsItsScreen() {
        MainTainManage act = Robolectric.setupActivity(MainTainManage.class);
        assertEquals(4, ((ListView) act.findViewById(R.id.listview)).getAdapter().getCount());
        assertEquals(ACode.class.getName(), click(act, 0).getComponent().getClassName());
        assertEquals(SysSetup.class.getName(), click(act, 1).getComponent().getClassName());
        assertEquals(AParam.class.getName(), click(act, 2).getComponent().getClassName());
        // The last row starts nothing and finishes the screen instead.
        assertNull(click(act, 3));
        assertTrue(act.isFinishing());
    }

    // SYS/DEPT 第5欄為 1: 參數設定不開啟, 代碼設定照常
    @Test
    public void pswdOne_blocksParameterScreens() {
        ini.getParentFile().mkdirs();
        // Removes any old file first, because CREATE TABLE fails if the table already exists.
        ini.delete();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(ini, null);
        db.execSQL("CREATE TABLE system(_ID INTEGER PRIMARY KEY,OBJ varchar(10),KEY varchar(10),POINT INTEGER,"
                + "T1 TEXT,T2 TEXT,T3 TEXT,T4 TEXT,T5 TEXT,T6 TEXT,T7 TEXT,T8 TEXT,T9 TEXT,PS TEXT)");
        // OBJ 'SYS', KEY 'DEPT', with '1' in T5 and every other T column empty.
        db.execSQL("INSERT INTO system VALUES(1,'SYS','DEPT',1,'','','','','1','','','','','')");
        db.close();
        MainTainManage act = Robolectric.setupActivity(MainTainManage.class);
        // With that row in place, rows 1 and 2 start nothing, while row 0 still opens ACode.
        assertNull(click(act, 1));
        assertNull(click(act, 2));
        assertEquals(ACode.class.getName(), click(act, 0).getComponent().getClassName());
    }
}
