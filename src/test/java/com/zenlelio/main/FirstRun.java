/*
 * Drives the app's first start on Robolectric so each test begins from a finished install. install
 * launches MainMenu, answers its two dialogs and runs the main looper past the delayed start. It
 * then polls until the title carries "DBV.". installAndStart launches MainMenu a second time on
 * top of that. pick, click and open are small steps the other helpers reuse: each idles the main
 * looper after acting, so posted work and dialogs are in place before the caller asserts. They
 * share Robolectric's static state: the latest alert dialog and the next started activity read
 * from an activity's shadow.
 */
package com.zenlelio.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test helper: the program's own first start, as a new user meets it. */
public final class FirstRun {

    private FirstRun() {
    }

    /**
     * Launches MainMenu on an empty device, answers "database not found" with the full install and
     * confirms it; waits until initPic has unzipped the data and initDB has upgraded the database.
     */
    public static void install() {
        // Runs before the first activity exists, so FileProvider builds its roots again from this
        // test's external-storage folder.
        forgetFileProviderRoots();
        ActivityController<MainMenu> controller = Robolectric.buildActivity(MainMenu.class).setup();
        MainMenu menu = controller.get();
        pick(0); // 全新的安裝
        pick(1); // [確定]銷售王將重新安裝
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS); // the install starts after 2 s
        // Polls at most 100 rounds, 50 ms apart. The real sleeps give work outside the main looper
        // time to progress, and a title containing "DBV." counts as the finished signal.
        for (int i = 0; i < 100 && menu.getTitle().toString().indexOf("DBV.") < 0; i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            ShadowLooper.idleMainLooper();
        }
        // Reached with no "DBV." only when all 100 rounds ran out; the message shows the title
        // actually reached.
        assertTrue("install did not finish: " + menu.getTitle(), menu.getTitle().toString().indexOf("DBV.") >= 0);
        // Tears this MainMenu down, so installAndStart's launch builds a new one as a restart
        // does.
        controller.pause().stop().destroy();
    }

    /**
     * androidx FileProvider caches the roots of its paths in a static map, while every Robolectric test has a new
     * external-storage folder: forget the roots of the test before, so sharing works in every test.
     */
    private static void forgetFileProviderRoots() {
        try {
            java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Installs, then starts the program again as the user does; returns the main menu. */
    public static ActivityController<MainMenu> installAndStart() {
        install();
        ActivityController<MainMenu> controller = Robolectric.buildActivity(MainMenu.class).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /** Picks item {@code index} of the dialog on screen. */
    public static void pick(int index) {
        // Idles first, so a dialog posted by the previous step is showing before the latest one is
        // looked up.
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(index);
        ShadowLooper.idleMainLooper();
    }

    /** Clicks the view {@code id} as a user does; returns the screen it started, if any. */
    public static Intent click(Activity a, int id) {
        a.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
        // Null when the click started no activity; open turns that into an assertion failure.
        return shadowOf(a).getNextStartedActivity();
    }

    /** Opens the screen {@code next} starts, which must be {@code cls}. */
    public static <T extends Activity> T open(Class<T> cls, Intent next) {
        assertNotNull("nothing started", next);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        T a = Robolectric.buildActivity(cls, next).setup().get();
        ShadowLooper.idleMainLooper();
        return a;
    }
}
