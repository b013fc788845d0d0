/*
 * Drives the APassword activity under Robolectric. setUp stores a known value under the default
 * shared preference key password_preference. Each test then builds the activity, takes its latest
 * AlertDialog, types into the dialog's field and presses a button. Finally it checks whether the
 * activity is finishing and which result code it set.
 */
package com.zenlelio.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.fenrero.main.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class APasswordTest {
    @Before
    public void setUp() {
        // commit() writes synchronously, so the stored value is in place before setupActivity runs
        // in each test. The tests then type a lower-case form of it ("abc123") and a short prefix
        // of it ("abc").
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("password_preference", "Abc123").commit();
    }

    /**
     * The typed value is always set before the positive button is clicked, so the dialog reads the
     * new text when it handles the press.
     */
    private void enter(AlertDialog dlg, String text) {
        ((EditText) dlg.findViewById(R.id.edtReg)).setText(text);
        dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    // 整個密碼相符 (不分大小寫) 才傳回 RESULT_OK 並關閉
    @Test
    public void rightPassword_returnsOk() {
        APassword act = Robolectric.setupActivity(APassword.class);
        // The dialog is shown while the activity is set up, so the latest AlertDialog is already
        // the password prompt.
        enter(ShadowAlertDialog.getLatestAlertDialog(), "abc123");
        assertTrue(act.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
    }

    // 密碼錯誤: 告知使用者, 畫面留著; 再按取消才關閉, 結果不是 OK (MainMenu 因此結束)
    @Test
    public void wrongPassword_staysAndTells_cancelIsNotOk() {
        APassword act = Robolectric.setupActivity(APassword.class);
        AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
        enter(dlg, "abc");
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertFalse(act.isFinishing());
        assertTrue(dlg.isShowing());
        dlg.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Runs queued main-looper work so that whatever the negative button posted has happened
        // before the finish and the result code are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(act.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(act).getResultCode());
    }
}
