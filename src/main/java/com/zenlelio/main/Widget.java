/*
 * Provides a home-screen widget whose three buttons open app screens, and keeps those button
 * bindings current with a repeating alarm that restarts a service. The provider reacts to
 * lifecycle events: it schedules the alarm when the widget is enabled or updated, stops the
 * service when disabled, and stops the service and cancels the alarm when an instance is deleted.
 * During updates it builds the views for each widget id itself. UpdateService runs each time the
 * alarm fires, rebuilds the same three click bindings and pushes them to every instance at once.
 * The static serviceIntent links the two sides: registerService and removeService both work on it,
 * so the alarm can be rescheduled or cancelled from either side.
 */
package com.zenlelio.main;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.RemoteViews;

import com.zenlelio.format.KeySet;
import com.fenrero.main.R;

/**
 * The provider's callbacks arrive on a fresh receiver instance for each broadcast, so its instance
 * fields only hold values for the length of one callback.
 */
public class Widget extends AppWidgetProvider {

    public   static final String    TAG             = "latoos";
    /**
     * Shared by every instance and replaced for each widget id in the onUpdate loop, so it only
     * ever holds the views last sent.
     */
    private static RemoteViews      views;
    private              Context    mycontext;
    private              SharedPreferences sp;
    private              String     skin            = "blue";
    private              String     keyLang         ="zh";
    Handler handler = new Handler();			

    @Override
    public void onEnabled(Context context) {
        // Runs when the first instance is placed and starts the ten-minute alarm before any update
        // arrives.
        UpdateService.registerService(context);
        super.onEnabled(context);
    }
    @Override
    public void onDisabled(Context context) {
        // Runs when the last instance is removed and only stops the service; the alarm is
        // cancelled through removeService in onDeleted.
        context.stopService(new Intent(context, UpdateService.class));
        super.onDisabled(context);
    }

    // Called when the widget is updated. Could be called by the automatic update mechanism or
    // the manual update service.
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
    {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        Log.e(TAG, "Widget onUpdate");
        int N = appWidgetIds.length;

        // Get preference as localization and skin                 
        sp=PreferenceManager.getDefaultSharedPreferences(context);
        // Both preferences fall back to defaults ("blue", "zh") when the keys have never been
        // written.
        skin       =sp.getString ("keyWSkin","blue");
        keyLang      =sp.getString ("keyLang","zh");

        mycontext=context;
        sp=null;
        if (skin==null) skin="blue";

        ComponentName thisWidget = new ComponentName(context, Widget.class);
        // Rescheduling first cancels the pending alarm, so every update restarts the ten-minute
        // countdown. The explicit start then refreshes the buttons at once instead of waiting for
        // the alarm.
        UpdateService.registerService(context);
        context.startService(new Intent(context, UpdateService.class));


        for (int i=0; i<N; i++)
        {
            int appWidgetId = appWidgetIds[i];
            // A new RemoteViews for each id means each id's update carries only the bindings made
            // in this pass.
            views = new RemoteViews(context.getPackageName(),R.layout.widgetview);
            // Attach a click listener to the button
            // it will bring it to my main activity = MainMenu
            try {
                Intent clickIntent1 = new Intent(context, MainMenu.class);
                // All three PendingIntents use request code 0 but target different activity
                // classes, so the system does not treat them as the same intent and they do not
                // replace one another.
                PendingIntent pendingintent1=PendingIntent.getActivity(context, 0,clickIntent1,Intent.FLAG_ACTIVITY_NEW_TASK | PendingIntent.FLAG_IMMUTABLE);
                views.setOnClickPendingIntent(R.id.widget_btn_icon, pendingintent1);
            }catch (Exception e){
            }

            try {
                Intent clickIntent2 = new Intent(context, ManageItem.class);
                clickIntent2.putExtra(KeySet.WIDGET, true);
                // ManageItem is told it was opened from the widget and receives the search key
                // 106.
                clickIntent2.putExtra(KeySet.KEY_SEARCH, 106);

                PendingIntent pendingintent2=PendingIntent.getActivity(context, 0, clickIntent2, Intent.FLAG_ACTIVITY_NEW_TASK | PendingIntent.FLAG_IMMUTABLE);
                views.setOnClickPendingIntent(R.id.widget_btn_search, pendingintent2);
            }catch (Exception e){
            }

            try {			
                Bundle bun2 = new Bundle();
                // The "wordmanage" action is nested in a Bundle under "LatoosWidget", so AItem has
                // to read that bundle to see it.
                bun2.putString("action", "wordmanage");
                Intent clickIntent3 = new Intent(mycontext,AItem.class);
                clickIntent3.putExtra("LatoosWidget", bun2);
                clickIntent3.putExtra(KeySet.WIDGET, true);
                PendingIntent pendingintent3=PendingIntent.getActivity(mycontext, 0,clickIntent3,Intent.FLAG_ACTIVITY_NEW_TASK | PendingIntent.FLAG_IMMUTABLE);
                views.setOnClickPendingIntent(R.id.widget_btn_add, pendingintent3);			
            }catch (Exception  e){
            }       
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        Log.e("engking", "Widget onDelete");
        // Runs whenever any instance is deleted. It stops the service and cancels the alarm even
        // if other instances remain.
        context.stopService(new Intent(context,UpdateService.class));
        UpdateService.removeService(context);
        super.onDeleted(context, appWidgetIds);
    }

    public final static class UpdateService extends Service {

        /**
         * Static, so it is shared by provider and service in the same process. It is null before
         * the first registration and after removeService.
         */
        public static PendingIntent serviceIntent = null;
        private Context mycontext;
        Handler handler = new Handler();
        Handler handler2 = new Handler();
        SQLiteDatabase db = null;
        Cursor c = null;

        public static void registerService(Context context) {
            AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // Cancelling the existing intent before setting it again keeps only one repeating
            // schedule active. A non-null intent is reused rather than rebuilt.
            if (serviceIntent != null) {
                alarm.cancel(serviceIntent);
            }
            if (serviceIntent == null) {
                Intent intent = new Intent(context, UpdateService.class);
                serviceIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            }
            // Repeat the update every ten minutes
            alarm.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + (1000 * 60 * 10),
                    1000 * 60 * 10, serviceIntent);
        }

        private AppWidgetManager manager;
        private RemoteViews      views;
        private ComponentName    thisWidget;			
        private String           skin="blue";

        @Override
        public void onCreate() {
            super.onCreate();
            Log.e("engking", "Service onCreate");
            mycontext=this;
            if (skin==null) skin="blue";
            // Built once per service lifetime and reused on every onStart, so each alarm run
            // rebinds the buttons on this same view object.
            views = new RemoteViews(getPackageName(),R.layout.widgetview);
            thisWidget = new ComponentName(this, Widget.class);
            manager = AppWidgetManager.getInstance(this);

        }


        /**
         * Rebuilds the matching PendingIntent when this process holds none, so the alarm is
         * cancelled either way.
         */
        public static void removeService(Context context) {
            if (serviceIntent == null) {
                Intent intent = new Intent(context, UpdateService.class);
                serviceIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            }
            AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarm.cancel(serviceIntent);
            // Cleared so the next registerService builds a new PendingIntent instead of reusing
            // the cancelled one.
            serviceIntent = null;
        }
        private SharedPreferences  sp;
        @Override
        public void onStart(Intent intent, int startid) {
            // Called each time the repeating alarm fires.

            sp= PreferenceManager.getDefaultSharedPreferences(this);
            // Read on each run so that a changed preference is seen. Here the default is an empty
            // string rather than "blue".
            skin=sp.getString("keyWSkin","");
            sp=null;
            if (skin==null) skin="blue";			

            try {
                Intent clickIntent1 = new Intent(mycontext, MainMenu.class);
                PendingIntent pendingintent1=PendingIntent.getActivity(mycontext, 0,clickIntent1,Intent.FLAG_ACTIVITY_NEW_TASK | PendingIntent.FLAG_IMMUTABLE);
                views.setOnClickPendingIntent(R.id.widget_btn_icon, pendingintent1);
            }catch (Exception e){
            }

            try {
                Intent clickIntent2 = new Intent(mycontext, ManageItem.class);
                clickIntent2.putExtra(KeySet.WIDGET, true);
                clickIntent2.putExtra(KeySet.KEY_SEARCH, 106);

                PendingIntent pendingintent2=PendingIntent.getActivity(mycontext, 0,clickIntent2,Intent.FLAG_ACTIVITY_NEW_TASK | PendingIntent.FLAG_IMMUTABLE);
                views.setOnClickPendingIntent(R.id.widget_btn_search, pendingintent2);
            }catch (Exception e){
            }

            try {			
                Bundle bun2 = new Bundle();
                bun2.putString("action", "wordmanage");
                Intent clickIntent3 = new Intent(mycontext,AItem.class);
                clickIntent3.putExtra("LatoosWidget", bun2);
                clickIntent3.putExtra(KeySet.WIDGET, true);
                PendingIntent pendingintent3=PendingIntent.getActivity(mycontext, 0,clickIntent3,Intent.FLAG_ACTIVITY_NEW_TASK | PendingIntent.FLAG_IMMUTABLE);
                views.setOnClickPendingIntent(R.id.widget_btn_add, pendingintent3);			
            }catch (Exception  e){
            }       

            try {
                // Targets the provider's ComponentName, so every placed instance gets the same
                // views in one call. A failure is swallowed and the widgets keep their previous
                // bindings until the next run.
                manager.updateAppWidget(thisWidget, views);
            }catch (Exception e){
            }             		
        }



        // No binding to other components.
        @Override
        public IBinder onBind(Intent intent) {
            return null ;
        }

        @Override
        public void onDestroy() {

            Log.e("engking", "widget onDestroy");
            // The stop request goes through the base context for this service class.
            Context context = getBaseContext();
            context.stopService(new Intent(context, UpdateService.class));
            super.onDestroy();
        }





    }

}
