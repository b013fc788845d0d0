/*
 * Robolectric test that places the home-screen widget through ShadowAppWidgetManager and checks
 * what it wires up. Placing the widget starts Widget.UpdateService, whose static serviceIntent
 * must be immutable, and each of the three buttons starts its activity with the expected extras.
 * The click helper also looks up the PendingIntent behind each started Intent to prove it was
 * created immutable.
 */
package com.zenlelio.main;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fenrero.main.R;
import com.zenlelio.format.KeySet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home-screen widget: its three buttons open MainMenu, ManageItem (search 106) and AItem. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    /** Clicks a widget button; its pending intent must be immutable (required from Android 12). */
    private static Intent click(View widget, int id) {
        // Clicking the shadow view fires the bound PendingIntent; the Intent it starts is recorded
        // on the application.
        widget.findViewById(id).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("button started nothing", started);
        // With FLAG_NO_CREATE, getActivity returns only an existing PendingIntent that matches
        // this Intent and request code 0, so the check inspects the one the widget created instead
        // of a new one.
        PendingIntent bound = PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, started,
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        assertTrue(shadowOf(bound).isImmutable());
        return started;
    }

    // onUpdate (placing the widget) arms UpdateService and binds the three buttons.
    @Test
    public void widgetButtons_openMainMenuItemSearchAndNewItem() {
        AppWidgetManager manager = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
        ShadowAppWidgetManager shadow = shadowOf(manager);
        // createWidget runs Widget's onUpdate for the new id and inflates widgetview.
        int id = shadow.createWidget(Widget.class, R.layout.widgetview);
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(Widget.UpdateService.class.getName(), service.getComponent().getClassName());
        // serviceIntent is read straight from UpdateService's static field after onUpdate.
        assertTrue(shadowOf(Widget.UpdateService.serviceIntent).isImmutable()); // the 10-minute alarm

        View widget = shadow.getViewFor(id);
        assertEquals(MainMenu.class.getName(), click(widget, R.id.widget_btn_icon).getComponent().getClassName());

        Intent search = click(widget, R.id.widget_btn_search);
        assertEquals(ManageItem.class.getName(), search.getComponent().getClassName());
        assertTrue(search.getBooleanExtra(KeySet.WIDGET, false));
        // The search button passes 106 under KEY_SEARCH along with the widget flag.
        assertEquals(106, search.getIntExtra(KeySet.KEY_SEARCH, 0));

        Intent add = click(widget, R.id.widget_btn_add);
        assertEquals(AItem.class.getName(), add.getComponent().getClassName());
        assertTrue(add.getBooleanExtra(KeySet.WIDGET, false));
        // The add button's extras carry a bundle under LatoosWidget whose action is wordmanage.
        Bundle latoos = add.getBundleExtra("LatoosWidget");
        assertEquals("wordmanage", latoos.getString("action"));
    }
}
