/*
 * Drives the last-competitions home-screen widget. onUpdate starts LastCompRemoteFetchService for
 * each widget, as a foreground service on Android O and later, shows the progress bar and makes
 * both headers open the app. When a DATA_FETCHED broadcast arrives, onReceive rebuilds the layout
 * through updateWidgetListView, binds the list to LastCompWidgetService and wires the refresh
 * label and headers. It then asks for fresh list data and hides the progress bar. The header text
 * comes from the service's static lastUpdateStr. Row clicks return here as OPEN_URL_ACTION and
 * open the competition page in a browser.
 */
package com.jalrilia.wdsfquickview.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.jalrilia.wdsfquickview.MainActivity;
import com.jalrilia.wdsfquickview.R;

public class WDSF_Ez_LastCompWidgetProvider extends AppWidgetProvider {
    static final String TAG = "WDSF_Ez_LastCompWidgetProvider";

    /**
     * These are custom actions that this provider sends to itself through its own pending intents;
     * onReceive tells them apart by action string.
     */
    private static final String OPEN_WDSF_EZ_ACTIVITY_FETCHED = "wdsfEz_LastComp.OPEN_WDSF_EZ_ACTIVITY_FETCHED";
    public static final String DATA_FETCHED = "wdsfEz_LastComp.DATA_FETCHED";
    /**
     * Extra key under which ListProvider's fill-in intent stores a row's url value; onReceive
     * reads it back for OPEN_URL_ACTION.
     */
    public static final String EXTRA_ITEM = "wdsfEz_LastComp.EXTRA_ITEM";
    private static final String OPEN_URL_ACTION = "wdsfEz_LastComp.OPEN_URL_ACTION";

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }


    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        // Perform this loop procedure for each App Widget that belongs to
        // this provider
        for (int appWidgetId : appWidgetIds) {

            Intent intent = new Intent(context, LastCompRemoteFetchService.class);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            // From API 26 a start from the background needs startForegroundService, and the
            // service must then call startForeground promptly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(intent);
                } else {
                    context.startService(intent);
                }

            // Get the layout for the App Widget and attach an on-click
            // listener to the headers
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                    R.layout.widget_layout);

            // Stays visible until the DATA_FETCHED branch of onReceive hides it.
            remoteViews.setViewVisibility(R.id.progressBar1, View.VISIBLE);

            remoteViews.setOnClickPendingIntent(R.id.header1,
                    getPendingSelfIntent(context, OPEN_WDSF_EZ_ACTIVITY_FETCHED));
            remoteViews.setOnClickPendingIntent(R.id.header2,
                    getPendingSelfIntent(context, OPEN_WDSF_EZ_ACTIVITY_FETCHED));

            // Pushes a fresh layout holding only these settings. The list is bound later, once
            // data is fetched.
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);

        }
     }

    private RemoteViews updateWidgetListView(Context context, int appWidgetId) {

        RemoteViews remoteViews = new RemoteViews(
                context.getPackageName(), R.layout.widget_layout);

        Intent svcIntent = new Intent(context, LastCompWidgetService.class);

        svcIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                appWidgetId);

        // Intent.filterEquals ignores extras, so the widget id is folded into the data URI to make
        // each widget's service intent distinct.
        svcIntent.setData(Uri.parse(svcIntent.toUri(Intent.URI_INTENT_SCHEME)));

        remoteViews.setRemoteAdapter(R.id.listViewWidget,
                svcIntent);

        // The empty_view shows while the list adapter has no rows.
        remoteViews.setEmptyView(R.id.listViewWidget, R.id.empty_view);

        //refresh label
        remoteViews.setTextViewText(R.id.updatetime, context.getString(R.string.menu_refresh));

        remoteViews.setViewVisibility(R.id.updatetime, View.VISIBLE);

        // Splits lastUpdateStr around index 23. For a 30-character string, header1 gets characters
        // 0 to 22, the character at 23 is dropped and header2 gets 24 to 29. A string of 24 or
        // fewer characters stays whole in header1.
        if (LastCompRemoteFetchService.lastUpdateStr.length() > 24 ) {
            remoteViews.setTextViewText(R.id.header1, LastCompRemoteFetchService.lastUpdateStr.substring(0,23));
            remoteViews.setTextViewText(R.id.header2, LastCompRemoteFetchService.lastUpdateStr.substring(24));
        } else {
            remoteViews.setTextViewText(R.id.header1, LastCompRemoteFetchService.lastUpdateStr);
            remoteViews.setTextViewText(R.id.header2, "");
        }

        Intent clickIntent = new Intent(context,
                WDSF_Ez_LastCompWidgetProvider.class);

        clickIntent.setAction(OPEN_URL_ACTION);
        clickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);


        // Request code appWidgetId gives each widget its own template. Each row's fill-in intent
        // adds EXTRA_ITEM to it on click.
        PendingIntent clickPI = PendingIntent
                .getBroadcast(context, appWidgetId, clickIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);

        remoteViews.setPendingIntentTemplate(R.id.listViewWidget,
                clickPI);

        return remoteViews;

    }
    protected PendingIntent getPendingSelfIntent(Context context, String action) {

        Intent intent = new Intent(context, getClass());
        intent.setAction(action);

        // Request code 0 and no extras, so all widgets share one pending intent per action.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The superclass handles the standard widget broadcasts, including
        // ACTION_APPWIDGET_UPDATE, which it routes to onUpdate.
        super.onReceive(context, intent);

        if(intent != null) {
        if (intent.getAction().equals(DATA_FETCHED)) {

            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);

            AppWidgetManager appWidgetManager = AppWidgetManager
                    .getInstance(context);

            RemoteViews remoteViews = updateWidgetListView(context,
                    appWidgetId);

            // Create an intent to provide to refresh button click
            Intent refresh = new Intent(context, WDSF_Ez_LastCompWidgetProvider.class);
            final int[] appWidgetIds = {appWidgetId};
            // Clicking the refresh label re-sends ACTION_APPWIDGET_UPDATE for this widget only, so
            // onUpdate restarts the fetch and shows the progress bar again.
            refresh.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            refresh.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
            // Wrap it in a pending intent. The widget id as request code keeps one per widget, so
            // another widget's update does not overwrite this one's extras.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, appWidgetId,
                    refresh, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.updatetime, pendingIntent);

            remoteViews.setOnClickPendingIntent(R.id.header1,
                    getPendingSelfIntent(context, OPEN_WDSF_EZ_ACTIVITY_FETCHED));
            remoteViews.setOnClickPendingIntent(R.id.header2,
                    getPendingSelfIntent(context, OPEN_WDSF_EZ_ACTIVITY_FETCHED));

            // Makes the list's factory run ListProvider.onDataSetChanged, which copies the fetched
            // rows.
            appWidgetManager.notifyAppWidgetViewDataChanged(
                    appWidgetIds, R.id.listViewWidget);
            // Instruct the widget manager to update the widget
            remoteViews.setViewVisibility(R.id.progressBar1, View.INVISIBLE);
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        }

        if (OPEN_WDSF_EZ_ACTIVITY_FETCHED.equals(intent.getAction())) {
            Intent i = new Intent(context, MainActivity.class);
            // A receiver has no activity task, so starting an activity from it needs
            // FLAG_ACTIVITY_NEW_TASK.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The header pending intents carry no widget id, so the value passed here is
            // INVALID_APPWIDGET_ID, as a single int.
            i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intent.getIntExtra(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID));
            context.startActivity(i);
        }


            if (intent.getAction().equals(OPEN_URL_ACTION)) {

                String item = intent.getStringExtra(EXTRA_ITEM);

                String url;
                // An empty item opens the calendar competition page with nothing appended. Any
                // other value, such as 123, is appended after the event competition path.
                if (item.equals(""))
                    url = "https://www.worlddancesport.org/Calendar/Competition/" + item;
                else
                    url = "https://www.worlddancesport.org/Event/Competition/" + item;

                // Shows the full address briefly before the browser opens.
                Toast.makeText(context, "" + url,
                        Toast.LENGTH_SHORT).show();

                Uri uriUrl = Uri.parse(url);
                Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
                launchBrowser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(launchBrowser);
            }



        }

    }



}
