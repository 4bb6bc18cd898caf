/*
 * Exercises the latest-competitions home-screen widget. An update broadcast to the provider makes
 * it ask for LastCompRemoteFetchService, which the tests build and start themselves, then wait on
 * the downloads. The views that Robolectric's AppWidgetManager last applied for the widget id give
 * the header, the refresh text and the progress bar. The list rows are read through the
 * IRemoteViewsFactory that LastCompWidgetService binds. Taps are checked through the next activity
 * or service start the application recorded. setUp binds the widget id to the provider, and every
 * update path needs that binding.
 */
package com.jalrilia.wdsfquickview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.RemoteException;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.widget.IRemoteViewsFactory;
import com.jalrilia.wdsfquickview.widget.LastCompRemoteFetchService;
import com.jalrilia.wdsfquickview.widget.LastCompWidgetService;
import com.jalrilia.wdsfquickview.widget.WDSF_Ez_LastCompWidgetProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

/**
 * The home-screen widget of the latest competitions, against the stand-in server. Robolectric's
 * AppWidgetManager stands in for the home screen and applies the RemoteViews the provider sends;
 * the list rows are read from LastCompWidgetService as a home screen reads them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class WidgetTest {
    /**
     * Any id works, as long as it is bound to the provider before an update names it, which setUp
     * does.
     */
    private static final int WIDGET = 7;
    private Context app;
    private AppWidgetManager manager;
    private ComponentName provider;

    @Before
    public void setUp() throws Exception {
        AppHost.setUp();
        app = RuntimeEnvironment.getApplication();
        manager = AppWidgetManager.getInstance(app);
        provider = new ComponentName(app, WDSF_Ez_LastCompWidgetProvider.class);
        // Without this binding, getViewFor has nothing to return for the id.
        shadowOf(manager).bindAppWidgetId(WIDGET, provider);
    }

    /** Sends the update the system sends for a widget and returns the service start it asks for. */
    private Intent update(int widget) {
        // The broadcast names the provider explicitly and carries one id, so only that widget
        // updates.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(provider)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {widget}));
        // Idling the main looper runs the queued broadcast, so the provider has asked for its
        // service before the start is read.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedService takes the oldest recorded start off the list, so each call sees a
        // given start only once.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }

    private View fetched(int widget) throws InterruptedException {
        Intent service = update(widget);
        // Robolectric records service starts but does not run them, so the fetch service is built
        // here from the recorded intent and given startId 1.
        Robolectric.buildService(LastCompRemoteFetchService.class, service).create().startCommand(0, 1);
        AppHost.runUntilDownloadsEnd();
        // After the downloads, this is the view tree of the provider's latest RemoteViews for the
        // widget.
        return shadowOf(manager).getViewFor(widget);
    }

    /**
     * The rows as a home screen reads them: through LastCompWidgetService's binder, after the data
     * change the fetch service announced. (Robolectric's own list adapter for setRemoteAdapter is
     * not used: it skips the collection-item mark that row taps need.)
     */
    private IRemoteViewsFactory rows() throws Exception {
        // The widget id extra tells the service whose rows to serve.
        Intent rows = new Intent(app, LastCompWidgetService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, WIDGET);
        IRemoteViewsFactory factory = IRemoteViewsFactory.Stub.asInterface(
                Robolectric.buildService(LastCompWidgetService.class, rows).create().get().onBind(rows));
        // A home screen calls onDataSetChanged before it reads counts and rows, so the factory
        // loads the stored competitions here.
        factory.onDataSetChanged();
        return factory;
    }

    private List<List<String>> rows(ListView list) throws Exception {
        IRemoteViewsFactory factory = rows();
        List<List<String>> rows = new ArrayList<>();
        // Each row's RemoteViews are applied with the list as parent and flattened to their texts:
        // location, competition, age group, and date with status.
        for (int i = 0; i < factory.getCount(); i++)
            rows.add(AppHost.texts(factory.getViewAt(i).apply(app, list)));
        return rows;
    }

    /**
     * Shows the rows as children of the widget's list, where a tap merges the row's fill-in into
     * the list's template.
     */
    private void showRows(ListView list) throws Exception {
        // The count is read once, so the adapter keeps the rows as they were at this call.
        final IRemoteViewsFactory factory = rows();
        final int count = factory.getCount();
        list.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return count;
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                try {
                    // RemoteViews are applied again for each position; the binder call's checked
                    // RemoteException cannot leave getView, hence the wrapping.
                    return factory.getViewAt(position).apply(app, parent);
                } catch (RemoteException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        // Without measuring and laying out, the ListView creates no child views, and getChildAt
        // would give the row tap nothing to act on.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
    }

    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    @Test
    public void updateStartsTheFetchServiceThatFillsTheListAndHeader() throws Exception {
        Intent start = update(WIDGET);
        assertEquals(LastCompRemoteFetchService.class.getName(), start.getComponent().getClassName());
        assertEquals(WIDGET, start.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        // Before the fetch runs, the provider's update already shows the progress bar.
        assertEquals(View.VISIBLE, shadowOf(manager).getViewFor(WIDGET).findViewById(R.id.progressBar1).getVisibility());

        LastCompRemoteFetchService service = Robolectric.buildService(LastCompRemoteFetchService.class, start).create().startCommand(0, 1).get();
        // The service runs in the foreground and posts this notification text.
        assertEquals("Refreshing the latest competitions…",
                shadowOf(service).getLastForegroundNotification().extras.getString(Notification.EXTRA_TEXT));
        // It stops itself only once the one-by-one downloads have given the rows their status.
        long end = System.currentTimeMillis() + 30000;
        // Polls for up to 30 seconds, idling the main looper every 20 ms so that the service's
        // main-thread callbacks run; the loop ends early once the service has stopped itself.
        while (!shadowOf(service).isStoppedBySelf() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Right after stopSelf, the first row already carries its status, "InProgress".
        assertEquals(LocalDate.now() + " - InProgress", rows(shadowOf(manager).getViewFor(WIDGET).findViewById(R.id.listViewWidget)).get(0).get(3));
        AppHost.runUntilDownloadsEnd();
        assertTrue(shadowOf(service).isStoppedBySelf());

        View widget = shadowOf(manager).getViewFor(WIDGET);
        // After the fetch the progress bar is hidden but keeps its space (INVISIBLE, not GONE),
        // and the refresh text reads "Refresh".
        assertEquals(View.INVISIBLE, widget.findViewById(R.id.progressBar1).getVisibility());
        assertEquals("Refresh", text(widget, R.id.updatetime));
        DateTimeFormatter day = DateTimeFormatter.ofPattern("dd.MM.yyyy");
        LocalDate today = LocalDate.now();
        // The header spans the seven days up to today: from today minus 7 days to today, both in
        // dd.MM.yyyy, joined by " - ".
        assertEquals(today.minusDays(7).format(day) + " - " + today.format(day), text(widget, R.id.header1));
        assertTrue(text(widget, R.id.header2).startsWith("Last update:"));
        List<List<String>> rows = rows(widget.findViewById(R.id.listViewWidget));
        // Six competitions fall in that span; the asserted rows run newest first, today's at 0 and
        // the one six days back at 5.
        assertEquals(6, rows.size());
        assertEquals(List.of("Moscow", "World Championship - Ten Dance", "Adult", today + " - InProgress"), rows.get(0));
        assertEquals(List.of("Copenhagen", "Open - Standard", "Senior II", today.minusDays(1) + " - Canceled"), rows.get(1));
        assertEquals(List.of("Shanghai", "Grand Slam - Latin", "Adult", today.minusDays(6) + " - Closed"), rows.get(5));
    }

    @Test
    public void headerOpensTheAppRowOpensTheCompetitionPageAndRefreshUpdatesAgain() throws Exception {
        View widget = fetched(WIDGET);
        // A second widget fetched after it leaves this widget's refresh to this widget.
        shadowOf(manager).bindAppWidgetId(WIDGET + 1, provider);
        fetched(WIDGET + 1);

        // The header opens MainActivity.
        widget.findViewById(R.id.header1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent main = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        ListView list = widget.findViewById(R.id.listViewWidget);
        // The rows must be real children of the list for the row tap to merge its fill-in intent
        // into the list's template.
        showRows(list);
        // Row 1 is the Copenhagen competition; its tap opens a VIEW intent to that competition's
        // ranking page.
        list.performItemClick(list.getChildAt(1), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.worlddancesport.org/Event/Competition/Open-Copenhagen-3006/--41007/ranking", browser.getDataString());

        // The refresh text restarts the fetch service for the first widget, even though the second
        // widget was fetched last.
        widget.findViewById(R.id.updatetime).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent again = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(LastCompRemoteFetchService.class.getName(), again.getComponent().getClassName());
        assertEquals(WIDGET, again.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
    }

    @Test
    public void offlineTheWidgetShowsTheStoredCompetitionsAndLastHeader() throws Exception {
        // The header from an online fetch is kept, to compare it with the one shown offline.
        String header = text(fetched(WIDGET), R.id.header1);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        View widget = fetched(WIDGET);
        // Offline, the app shows a toast and keeps the header and the six rows stored by the first
        // fetch.
        assertEquals("No network connection", ShadowToast.getTextOfLatestToast());
        assertEquals(header, text(widget, R.id.header1));
        List<List<String>> rows = rows(widget.findViewById(R.id.listViewWidget));
        assertEquals(6, rows.size());
        assertEquals(List.of("Moscow", "World Championship - Ten Dance", "Adult", LocalDate.now() + " - InProgress"), rows.get(0));
    }
}
