/*
 * Keeps a home-screen widget's list of recent WDSF competitions filled. On each start it fetches
 * the last seven days of competitions from the worlddancesport.org API, or reads the database rows
 * flagged "latest" when there is no network or the download fails. Downloaded competitions with
 * status "-" are written back to the database and turned into ListItem rows in the static
 * listItemList, and populateWidget then notifies the list view and broadcasts DATA_FETCHED to
 * WDSF_Ez_LastCompWidgetProvider. Every shown competition is also queued, and GetCompetition tasks
 * fetch the queued ones one at a time, each finished task starting the next queue pass. When a
 * pass empties the queue, FillResults rebuilds the list from the database and processFillResult
 * refreshes the widget and stops the service.
 */
package com.jalrilia.wdsfquickview.widget;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.jalrilia.wdsfquickview.R;
import com.jalrilia.wdsfquickview.connection.WDSFConnection;
import com.jalrilia.wdsfquickview.database.Competition;
import com.jalrilia.wdsfquickview.database.WDSFCompetitionParser;
import com.jalrilia.wdsfquickview.database.WDSFCompetitionsParser;
import com.jalrilia.wdsfquickview.database.WDSFCompetitionsProvider;
import com.jalrilia.wdsfquickview.util.MyString;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import org.xmlpull.v1.XmlPullParserException;

public class LastCompRemoteFetchService extends Service {
    /**
     * Replaced with a new list, never edited in place, by processCompetitions and
     * processFillResult. populateWidget is what tells the widget to read it again.
     */
    public static ArrayList<ListItem> listItemList = new ArrayList<ListItem>();
    static final String TAG = LastCompRemoteFetchService.class.getName();
    /**
     * Stays INVALID_APPWIDGET_ID until a start intent carries an id. It must be set before
     * populateWidget runs, because both the data-changed call and the broadcast use it.
     */
    private int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    private static String headerStr;
    /**
     * Shared between the tasks' doInBackground (worker thread) and the callbacks that run on the
     * main thread. GetCompetitions, FillResults and the offline branch of GetCompetition each
     * replace it.
     */
    private static List<Competition> competitionsList;
    /**
     * Competitions still waiting for a single-competition fetch. processCompetitions fills it, and
     * each pass of downloadCompetitionsOneByOne replaces it with the entries left over.
     */
    private ArrayList<Competition> competitionsQueue = new ArrayList<Competition>();
    private ConnectivityManager cm;
    private SharedPreferences settings;
    /**
     * Last-update text. onStartCommand loads it from the lastResultsUpdate preference, and
     * getLoadAndParseData rebuilds and saves it after a successful download.
     */
    static String lastUpdateStr = "";

    /**
     * Implemented in native-lib. The returned string is not used by this class.
     */
    public native String initJNI();

    static {
        // Runs once when the class is initialised. Without it, the initJNI call in onStartCommand
        // would throw UnsatisfiedLinkError.
        System.loadLibrary("native-lib");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // If a start intent lacks the extra, the id from an earlier start is kept.
        if (intent != null && intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
            appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // The app name, used as the default last-update text when no preference has been saved
        // yet.
        headerStr = getResources().getString((R.string.app_name));

         initJNI();

        cm = (ConnectivityManager) getBaseContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The download is started here, before the foreground notification and before settings is
        // assigned. It runs as an AsyncTask, so the rest of this method finishes first on the main
        // thread.
        fetchDataFromWeb(getBaseContext());

        // On Android 8.0 and higher, the service creates the EzLastComp channel with minimum
        // importance and enters the foreground with a "refresh ongoing" notification. Creating a
        // channel that already exists is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "EzLastComp";      // The id of the channel.
            CharSequence name = "WDSF eZView Latest Competitions Widget service";   // The user-visible name of the channel.
            int importance = NotificationManager.IMPORTANCE_MIN;
            NotificationChannel channel = new NotificationChannel(channelId, name, importance);
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
            Bitmap icon = BitmapFactory.decodeResource(getResources(),
                    R.mipmap.ic_launcher_round);
            Notification notification = new NotificationCompat.Builder(this, channelId)
                    .setContentTitle("WDSF EzView Widget")
                    .setContentText(getString(R.string.refreshOnGoing))
                    .setLargeIcon(icon)
                    .setSmallIcon(android.R.drawable.stat_sys_download).build();

            startForeground(1, notification);
        }

        settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // Key lastResultsUpdate is the same key that getLoadAndParseData writes after a successful
        // download.
        lastUpdateStr = settings.getString("lastResultsUpdate", headerStr); // Show header as default

        // Returns Service's default start mode. The run ends through stopSelf in
        // processCompetitions or processFillResult.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported. The service is used only through start intents.
        return null;
    }

    private void fetchDataFromWeb(Context ctxt) {
        loadCompetitions(ctxt);
    }

    /**
     * Builds widget rows from a competition list and queues every competition for a detail fetch.
     * With willBeFollowedByGetCompetition true (the call from GetCompetitions), it also starts the
     * queue chain, refreshes the widget, and stops the service when the list is null. With false
     * (the empty-queue branch of the chain), it only rebuilds rows and queue.
     */
    private void processCompetitions(List<Competition> competitionsList, boolean willBeFollowedByGetCompetition) {
        if (competitionsList != null && !competitionsList.isEmpty()) {
            listItemList = new ArrayList<ListItem>();
            for (Competition c : competitionsList) {
                ListItem li = new ListItem();
                li.text0 = c.location;
                // Status "-" means a row without a result status. Its title is the first
                // dash-separated part of the name, passed through the two MyString helpers, and
                // text3 holds the date alone. Any other status shows "type - discipline" with
                // "date - status", e.g. date D and status S give "D - S".
                if (c.status.equals("-")) {
                    String title = c.name.split("-")[0];
                    title = MyString.WordsWithCapitalFirstLetter(title);
                    title = MyString.AgeInCapital(title);
                    li.text1 = title;
                    li.text3 = c.date;
                } else {
                    String typ = MyString.WordsWithCapitalFirstLetter(c.type);
                    String disc = MyString.WordsWithCapitalFirstLetter(c.discipline);
                    li.text1 = typ + " - " + disc;
                    li.text3 = c.date + " - " + c.status;
                }
                String age = MyString.WordsWithCapitalFirstLetter(c.age);
                age = MyString.AgeInCapital(age);
                li.text2 = age;
                // Detail path for the row. For example, type T, location L, eventId 5 and id 9
                // give "T-L-5/--9/ranking".
                li.url = c.type + "-" + c.location + "-" + c.eventId + "/--" + c.id + "/ranking";
                listItemList.add(li);

                // ArrayList.contains uses Competition.equals, so how duplicates are detected
                // depends on that method.
                if (!competitionsQueue.contains(c))
                    competitionsQueue.add(c);
            }
        }
        // The one-by-one chain starts first. populateWidget then refreshes the widget at once with
        // the rows built above. The service stops here only when no chain was started; a chain
        // ends in processFillResult, which stops it.
        if (willBeFollowedByGetCompetition && competitionsList != null) {
            downloadCompetitionsOneByOne();
        }
        if(willBeFollowedByGetCompetition) {
            populateWidget();
            if (competitionsList == null) stopSelf();
        }
    }

    /**
     * Order matters here. The list view is told its data changed, and only then is the provider
     * told with the widget id.
     */
    private void populateWidget() {

        Intent widgetUpdateIntent = new Intent(getBaseContext(),
                WDSF_Ez_LastCompWidgetProvider.class);

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getBaseContext());
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.listViewWidget);

        widgetUpdateIntent.setAction(WDSF_Ez_LastCompWidgetProvider.DATA_FETCHED);
        widgetUpdateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                appWidgetId);
        getBaseContext().sendBroadcast(widgetUpdateIntent);
    }

    /**
     * Uses the active network only. A missing network or one that is not connected counts as
     * offline.
     */
    private boolean isNetworkAvailable() {
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    private void loadCompetitions(Context ctxt) {
        Boolean hasNetworkAccess = isNetworkAvailable();
        if (!isNetworkAvailable()) {
            Toast.makeText(ctxt, getString(R.string.No_network), Toast.LENGTH_SHORT).show();
        }
        // The task is started even without network. The false flag sends GetCompetitions down its
        // database branch, so the widget still shows the stored rows.
        new GetCompetitions(ctxt).execute(hasNetworkAccess);
    }

    private void loadCompetition(Context ctxt, String competitionId) {
        Boolean hasNetworkAccess = isNetworkAvailable();
        if (!isNetworkAvailable()) {
            Toast.makeText(ctxt, getString(R.string.No_network), Toast.LENGTH_SHORT).show();
        }
        // The same offline rule applies here: without network, GetCompetition reads the database
        // instead of fetching the competition.
        new GetCompetition(ctxt, competitionId).execute(hasNetworkAccess);
    }

    /**
     * One step of the detail chain. It picks at most one competition to fetch and keeps the rest
     * for later. Example: queue [A with status "-", B "Closed", C "Final", D with no DB row] loads
     * A now and leaves [C]; B and D are dropped. On the next pass, started by A's task, C is
     * loaded and the queue is empty, so FillResults starts in that same pass.
     */
    private void downloadCompetitionsOneByOne() {

        if (!competitionsQueue.isEmpty()) {
            // get one competition, check in DB if it is not fully known yet from another source
            // if it is, remove it from the queue, else retrieve the result from internet
            // We will attempt to download a single competition info from worlddancesport.
            WDSFCompetitionsProvider competitionsProvider = new WDSFCompetitionsProvider();
            ArrayList<Competition> nextQueue = new ArrayList<Competition>();
            boolean doLoadCompetition = false;
            String competitionIdToLoad = "";

            for (Competition cp: competitionsQueue){
                // Column 8 of the row is status, matching the Competition constructor order used
                // in getLoadOfflineAndParseData.
                Cursor existingCompetitionfromDB = competitionsProvider.getCompetitionWithID(cp.id);
                // Only an id with exactly one stored row stays in play. No row, several rows or a
                // null cursor drops the competition from the queue.
                if ((existingCompetitionfromDB != null) && (existingCompetitionfromDB.getCount() == 1)){
                    if (existingCompetitionfromDB.getString(8).equals("-")){
                        if (!doLoadCompetition) {
                            competitionIdToLoad = cp.id;
                            doLoadCompetition = true;
                        } else {
                            nextQueue.add(cp);
                        }
                    }else{
                        // Canceled and Closed competitions are not fetched again. Every other
                        // status, like "-" above, is either picked now or kept for a later pass.
                        if(existingCompetitionfromDB.getString(8).equals("Canceled") || existingCompetitionfromDB.getString(8).equals("Closed")){
                            // Do not add again
                        } else {
                            if (!doLoadCompetition) {
                                competitionIdToLoad = cp.id;
                                doLoadCompetition = true;
                            } else {
                                nextQueue.add(cp);
                            }
                        }
                    }
                }
                if (existingCompetitionfromDB != null) existingCompetitionfromDB.close();
            }
            // The queue is replaced before the task starts, so the next pass sees only the
            // leftovers.
            competitionsQueue = nextQueue;

            // Both branches below can run in one pass. The GetCompetition task and FillResults
            // then both start; with AsyncTask's default serial executor, their background work
            // runs in the order they were started.
            if(doLoadCompetition) loadCompetition(getBaseContext(), competitionIdToLoad);
            if (competitionsQueue.size() == 0) {
                new FillResults(getBaseContext()).execute(false);
            }

        }else{
            // if the queue is empty, this is a refresh of data from DB
           processCompetitions(competitionsList, false);
        }

    }

    /**
     * Final rebuild from the database after the queue is drained. It ends the run through
     * populateWidget and stopSelf.
     */
    private void processFillResult(List<Competition> competitionsList) {
        // A null list skips the rebuild and the queue pass, but the widget is still refreshed and
        // the service is still stopped below.
        if (competitionsList != null) {
            if (!competitionsList.isEmpty()) {
                listItemList = new ArrayList<ListItem>();
                for (Competition c : competitionsList) {
                    ListItem li = new ListItem();
                    li.text0 = c.location;
                    // This branch tests country, not status as in processCompetitions. Text3 is
                    // always the bare date here.
                    if (c.country.equals("-")) {
                            String title = c.name.split("-")[0];
                            title = MyString.WordsWithCapitalFirstLetter(title);
                            title = MyString.AgeInCapital(title);
                            li.text1 = title;
                    } else {
                        String typ = MyString.WordsWithCapitalFirstLetter(c.type);
                        String disc = MyString.WordsWithCapitalFirstLetter(c.discipline);
                        li.text1 = typ + " - " + disc;
                    }
                    String age = MyString.WordsWithCapitalFirstLetter(c.age);
                    age = MyString.AgeInCapital(age);
                    li.text2 = age;
                    li.text3 = c.date;
                    li.url = c.type + "-" + c.location + "-" + c.eventId + "/--" + c.id + "/ranking";
                    listItemList.add(li);
                    // Reset on every loop iteration. After the loop the queue is empty, so the
                    // call below takes its empty-queue branch.
                    competitionsQueue = new ArrayList<Competition>();
                }
            }
            // With the queue empty, this calls processCompetitions(competitionsList, false), which
            // rebuilds listItemList once more from the shared field in its status-based layout and
            // refills the queue. That version of the rows is the one populateWidget announces.
            downloadCompetitionsOneByOne();
        }

        populateWidget();
        stopSelf();
    }

    /**
     * Final database read of the chain. doInBackground sets the shared competitionsList from the
     * database, and onPostExecute hands it to processFillResult on the main thread. The returned
     * status string is not used.
     */
    class FillResults extends
            AsyncTask<Boolean, Void, String> {

        final Context ctxt;

        FillResults(Context ctxt) {
            this.ctxt = ctxt;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Boolean... params) {

            // disable the update button, it will also disable appwidget controls
            RemoteViews widgetLayout = new RemoteViews(
                    ctxt.getPackageName(), R.layout.widget_layout);
            widgetLayout.setBoolean(R.id.updatetime, "setEnabled", false);

            // get from db
            competitionsList = getLoadOfflineAndParseData();

            if(competitionsList != null){
                if (competitionsList.isEmpty()) return "No Update";
                else return "Update";
            }
            else return "No update";

        }

        @Override
        protected void onPostExecute(String msg) {
            // The argument is the shared field that doInBackground has just set.
            processFillResult(competitionsList);
        }

        /**
         * Reads every row of getLatestCompetitions into Competition objects, then closes the
         * cursor. A null cursor gives an empty list, never null.
         */
        private List<Competition> getLoadOfflineAndParseData() {
            WDSFCompetitionsProvider competitionsDataSource = new WDSFCompetitionsProvider();
            Cursor existingCompetitionsfromDB = competitionsDataSource.getLatestCompetitions();

            List<Competition> comps = new ArrayList<Competition>();
            Competition competition;

            if (existingCompetitionsfromDB != null) {
                boolean bContinue = existingCompetitionsfromDB.moveToFirst();
                while (bContinue) {
                    // Argument order matches the constructor call in getLoadAndParseData: column 3
                    // is id, 1 location, 4 type, 2 date, then columns 5 to 13 in order (age,
                    // discipline, division, status, coefficient, lastModifiedDate, eventId,
                    // groupId, country).
                    competition = new Competition(existingCompetitionsfromDB.getString(3),
                            existingCompetitionsfromDB.getString(1),
                            existingCompetitionsfromDB.getString(4),
                            existingCompetitionsfromDB.getString(2),
                            existingCompetitionsfromDB.getString(5),
                            existingCompetitionsfromDB.getString(6),
                            existingCompetitionsfromDB.getString(7),
                            existingCompetitionsfromDB.getString(8),
                            existingCompetitionsfromDB.getString(9),
                            existingCompetitionsfromDB.getString(10),
                            existingCompetitionsfromDB.getString(11),
                            existingCompetitionsfromDB.getString(12),
                            existingCompetitionsfromDB.getString(13));
                    comps.add(competition);

                    bContinue = existingCompetitionsfromDB.moveToNext();
               }
                existingCompetitionsfromDB.close();
            }
            return comps;
        }
    }

    /**
     * Fetches the list of competitions for the last seven days, or reads the database when
     * offline. onPostExecute always passes the result to processCompetitions with true, so this
     * task starts both the widget refresh and the detail chain.
     */
    class GetCompetitions extends
            AsyncTask<Boolean, Void, String> {

        final Context ctxt;

        GetCompetitions(Context ctxt) {
            this.ctxt = ctxt;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Boolean... params) {

            // disable the update button, it will also disable appwidget controls
            RemoteViews widgetLayout = new RemoteViews(
                    ctxt.getPackageName(), R.layout.widget_layout);
            widgetLayout.setBoolean(R.id.updatetime, "setEnabled", false);
            String download = "No Update";
            try {
                // params[0] is the network flag from loadCompetitions. False reads the database
                // instead of downloading.
                if ((params != null) && (params[0])) {
                    final SimpleDateFormat sdf = new SimpleDateFormat(
                            "yyyy-MM-dd", Locale.US);
                    final Date currentLocalTime = new Date();
                    // The window starts 604,800,000 ms before now (7 × 24 × 60 × 60 × 1000, which
                    // still fits in an int). DateFormat.format accepts the double because it
                    // formats any Number as milliseconds.
                    double currentTimeStamp = currentLocalTime.getTime();
                    String dtStart = null;
                    String dtEnd = null;
                    final SimpleDateFormat sdf_match = new SimpleDateFormat(
                            "dd.MM.yyyy");
                    String comp_date = null;
                    // Use Locale.US to prevent non latin digits; the range covers the last 7 days
                    dtStart = sdf.format(currentTimeStamp - 1000 * 60 * 60
                            * 24 * 7);
                    dtEnd = sdf.format(currentLocalTime.getTime());

                    final String urlString = "https://services.worlddancesport.org/api/1/competition?from="
                            + dtStart + "&to=" + dtEnd;

                    // The same window start in dd.MM.yyyy. It is used only as the first part of
                    // lastUpdateStr. This formatter uses the default locale.
                    comp_date = sdf_match.format(currentTimeStamp
                            - 1000 * 60 * 60 * 24 * 7);

                    competitionsList = getLoadAndParseData(urlString, "application/vnd.worlddancesport.competitions", comp_date);

                } else {
                    competitionsList = getLoadOfflineAndParseData();
                }
            } catch (Exception e) {
                // Any exception that escapes getLoadAndParseData, or comes from building the URL
                // and dates, also falls back to the stored rows.
                competitionsList = getLoadOfflineAndParseData();
                e.printStackTrace();
            }

            // An empty list becomes null. processCompetitions then skips the chain, refreshes the
            // widget and stops the service. The returned status is always "Update".
            if(competitionsList != null && competitionsList.isEmpty()) competitionsList = null;
            download = "Update";

            return download;

        }

        @Override
        protected void onPostExecute(String msg) {
            processCompetitions(competitionsList, true);
        }

        /**
         * Performs the GET with the given Accept header and parses the whole response into
         * competitions. The finally block closes the stream and disconnects whether parsing
         * succeeded or not.
         */
        private List<Competition> downloadUrl(URL url, String acceptHeader)
                throws IOException {
            InputStream is = null;
            List<Competition> comps = null;

            HttpsURLConnection conn = null;
            try {
                conn = WDSFConnection.getConnection(url, "GET", acceptHeader);
                conn.setDoInput(true);
                // Starts the query
                conn.connect();
                int response = conn.getResponseCode();
                // Any status other than 200 is reported as an IOException to getLoadAndParseData,
                // which then returns the list stored in the database.
                if (response != HttpsURLConnection.HTTP_OK) { // != OK
                    throw new IOException("HTTP error code: " + response);
                }

                is = conn.getInputStream();
                // clear the latest flags and parse the new list
                if (is != null) {
                    WDSFCompetitionsProvider competitionsProvider = new WDSFCompetitionsProvider();
                    // The "latest" flags are cleared once the list is parsed. Only entries written
                    // back in this run end up flagged again; a failed parse keeps them.
                    comps = WDSFCompetitionsParser.parse(is);
                    competitionsProvider.ClearLatest();
                }
            } catch (XmlPullParserException e) {
                // After an XML error, comps stays null. The sort below then throws, and
                // getLoadAndParseData's catch returns the list stored in the database.
                e.printStackTrace();
            } finally {
                if (is != null) {
                    is.close();
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }

            // sort this list based on the id of the comp, latest first
            Collections.sort(comps, new Comparator<Competition>() {
                @Override
                public int compare(Competition lhs, Competition rhs) {
                    // The ids are parsed as integers and sorted highest first: "1200", "1350",
                    // "1100" become 1350, 1200, 1100. A non-numeric id throws
                    // NumberFormatException, which getLoadAndParseData's catch also turns into the
                    // database fallback.
                    int id1 = Integer.parseInt(lhs.id);
                    int id2 = Integer.parseInt(rhs.id);

                    if (id2 < id1)
                        return -1;
                    else if (id2 > id1)
                        return 1;
                    else
                        return 0;
                }
            });

            return comps;
        }

        /**
         * A cancelled task or a null URL returns null. Otherwise it downloads, filters, reshapes
         * and stores the status "-" competitions, sorts them newest first and saves the
         * last-update text. Any exception, including the IOException raised for a null download,
         * ends in the database fallback at the bottom.
         */
        private List<Competition> getLoadAndParseData(String urlString, String acceptHeader, String comp_date) {
            List<Competition> competitions;

            if (isCancelled()) {
                return null;
            }

            try {
                if (urlString == null)
                    return null;

                URL newURL = new URL(urlString);

                competitions = downloadUrl(newURL, acceptHeader);

                if (competitions == null) {
                    throw new IOException("No response received.");
                } else {
                    // list contains all results, but some will not be updated yet and will have
                    // status "-";

                    WDSFCompetitionsProvider competitionsDataSource = new WDSFCompetitionsProvider();
                    List<Competition> latestCompetitions = new ArrayList<Competition>();
                    Cursor existingCompetitionfromDB = null;
                    Competition latestCompetition = null;

                    Date date = new Date();
                    // The last-update text is set here and assigned again in a different layout
                    // after sorting. Only that later text is saved to the preferences.
                    lastUpdateStr = comp_date + "-" + DateFormat.format("dd.MM.yyyy kk:mm", date).toString() + "\n" +
                            getBaseContext().getString(R.string.lastupdate) +
                            DateFormat.format("kk:mm", date).toString();


                    for(Competition comp: competitions) {
                        // A competition is kept only when its name contains STANDARD or at least
                        // one of the listed discipline words. A name with none of them is logged
                        // and skipped.
                        if(!comp.name.contains("STANDARD"))
                            if(!comp.name.contains("LATIN") &&
                                    !comp.name.contains("TEN DANCE") &&
                                    !comp.name.contains("WALTZ") &&
                                    !comp.name.contains("VIENNESE WALTZ") &&
                                    !comp.name.contains("FORMATION LATIN") &&
                                    !comp.name.contains("FORMATION STANDARD") &&
                                    !comp.name.contains("SHOW DANCE LATIN") &&
                                    !comp.name.contains("SHOW DANCE STANDARD") &&
                                    !comp.name.contains("TANGO") &&
                                    !comp.name.contains("SLOW FOXTROT") &&
                                    !comp.name.contains("QUICKSTEP") &&
                                    !comp.name.contains("SAMBA") &&
                                    !comp.name.contains("JIVE") &&
                                    !comp.name.contains("RUMBA") &&
                                    !comp.name.contains("PASO DOBLE") &&
                                    !comp.name.contains("WHEELCHAIR") &&
                                    !comp.name.contains("CHA CHA CHA")){
                                Log.d("WDSF_", "Unexpected content " + comp.name);
                                continue;
                            }

                        if(!comp.name.contains("CUSTOM")) {
                            // A name with more than three dash parts overrides date and location.
                            // "A-B-C-D" gives location "B" and date "D", "A-B-C-D-E" gives
                            // location "B-C" and date "E", and "A-B-C-D-E-F" gives "B-C-D" and
                            // "F". Slashes in the last part become dashes, so "x/y/z" becomes
                            // "x-y-z".
                            String[] compParts = comp.name.split("-");
                            if (compParts.length > 3) {
                                // Update date and location from the name parts
                                comp.date = compParts[compParts.length - 1].trim().replaceAll("/", "-");
                                comp.location = compParts[1].trim();
                                if (compParts.length >= 5) comp.location += "-" + compParts[2].trim();
                                if (compParts.length >= 6) comp.location += "-" + compParts[3].trim();
                                if (compParts.length >= 7) comp.location += "-" + compParts[4].trim();
                            }
                        }else{ // remove (...) from the name, the bracketed part is the age
                            // Only the first bracketed group is removed, and it becomes the age.
                            // "CUSTOM (U21)-B-C-D" gives age "U21" and splits "CUSTOM -B-C-D" into
                            // four parts: location "B", date "D".
                            String nameWithoutAge = comp.name.replaceFirst("\\(.*?\\)", "");
                            if (comp.name.contains("(") && (comp.name.contains(")")))
                                comp.age = comp.name.substring(comp.name.indexOf("(") + 1, comp.name.indexOf(")"));
                            String[] compParts = nameWithoutAge.split("-");
                            if (compParts.length > 3) {
                                comp.date = compParts[compParts.length-1].trim().replaceAll("/", "-");
                                comp.location = compParts[1].trim();
                                if (compParts.length >= 5) comp.location += "-" + compParts[2].trim();
                                if (compParts.length >= 6) comp.location += "-" + compParts[3].trim();
                                if (compParts.length >= 7) comp.location += "-" + compParts[4].trim();
                            }
                        }

                        // Only status "-" competitions continue. All others are neither returned
                        // nor stored by this method, so the returned list holds only status "-"
                        // entries.
                        if(comp.status.equals("-")){
                            existingCompetitionfromDB = competitionsDataSource.getCompetitionWithID(comp.id);
                            // A stored row takes precedence over the downloaded fields, so its
                            // type, location and date are kept. A new competition takes its type
                            // from the first dash part of the full name, e.g. "T-B-C-D" gives type
                            // "T".
                            if(existingCompetitionfromDB != null && existingCompetitionfromDB.getCount()!=0){
                                latestCompetition = new Competition(existingCompetitionfromDB.getString(3),
                                        existingCompetitionfromDB.getString(1),
                                        existingCompetitionfromDB.getString(4),
                                        existingCompetitionfromDB.getString(2),
                                        existingCompetitionfromDB.getString(5),
                                        existingCompetitionfromDB.getString(6),
                                        existingCompetitionfromDB.getString(7),
                                        existingCompetitionfromDB.getString(8),
                                        existingCompetitionfromDB.getString(9),
                                        existingCompetitionfromDB.getString(10),
                                        existingCompetitionfromDB.getString(11),
                                        existingCompetitionfromDB.getString(12),
                                        existingCompetitionfromDB.getString(13));
                            } else {
                                String[] nameParts = comp.name.split("-");
                                comp.type = nameParts[0];

                                latestCompetition = new Competition(comp.id, comp.location,
                                        comp.type, comp.date, comp.age,
                                        comp.discipline, comp.division,
                                        comp.status, comp.coefficient,
                                        comp.lastModifiedDate, comp.eventId,
                                        comp.groupId, comp.country);
                            }
                            if (existingCompetitionfromDB != null) existingCompetitionfromDB.close();

                            // The latest marker is set both on the returned object and, through
                            // the last argument below, in the database. It is the same flag that
                            // ClearLatest reset before this loop.
                            latestCompetition.latest = "latest";

                            // addCompetition receives no name argument, so the name exists only on
                            // the returned object.
                            latestCompetition.name = comp.name; // note this is different than type
                            latestCompetitions.add(latestCompetition);

                            competitionsDataSource.addCompetition(latestCompetition.id,
                                    latestCompetition.location, latestCompetition.type,
                                    latestCompetition.date, latestCompetition.age,
                                    latestCompetition.discipline, latestCompetition.division,
                                    latestCompetition.status, latestCompetition.coefficient,
                                    latestCompetition.lastModifiedDate, latestCompetition.eventId,
                                    latestCompetition.groupId, latestCompetition.country, "latest");
                        }
                    }

                    // From here on, only the status "-" competitions built in the loop are
                    // returned, not the whole download.
                    competitions = latestCompetitions;

                    // Sorts newest date first, parsing yyyy-MM-dd. If either date fails to parse
                    // or is null, the pair falls back to numeric id, highest first. A pair with a
                    // null element compares as equal.
                    Collections.sort(competitions, new Comparator<Competition>() {
                        @Override
                        public int compare(Competition lhs, Competition rhs) {
                            if (lhs != null && rhs != null && lhs.date != null
                                    && rhs.date != null) { // check for null date.

                                final SimpleDateFormat sdf = new SimpleDateFormat(
                                        "yyyy-MM-dd", Locale.US);
                                try {
                                    Date d1 = sdf.parse(lhs.date);
                                    Date d2 = sdf.parse(rhs.date);

                                    // same date: order by location
                                    int compValue = d2.compareTo(d1);
                                    // On the same date, location sorts in reverse alphabetical
                                    // order, since rhs is compared to lhs: "B" comes before "A".
                                    if (compValue == 0 && (lhs.location != null)
                                            && (rhs.location != null))
                                        return rhs.location.compareTo(lhs.location);
                                    else
                                        return compValue;
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                    int id1 = Integer.parseInt(lhs.id);
                                    int id2 = Integer.parseInt(rhs.id);
                                    if (id2 < id1)
                                        return -1;
                                    else if (id2 > id1)
                                        return 1;
                                    else
                                        return 0;
                                }
                            } else if (lhs != null && rhs != null) {
                                int id1 = Integer.parseInt(lhs.id);
                                int id2 = Integer.parseInt(rhs.id);
                                if (id2 < id1)
                                    return -1;
                                else if (id2 > id1)
                                    return 1;
                                else
                                    return 0;
                            } else {
                                return 0;
                            }
                        }
                    });

                    // Update Last update time
                    try {
                        Date date_now = new Date();
                        // Layout: window start, " - ", today's dd.MM.yyyy date, a new line, then
                        // the lastupdate resource text, a space and "dd.MM kk:mm".
                        lastUpdateStr = comp_date
                                + " - "
                                + new SimpleDateFormat("dd.MM.yyyy").format(date_now) + "\n" +
                                getBaseContext().getString(R.string.lastupdate) + " " +
                                DateFormat.format("dd.MM kk:mm", date_now).toString();

                        // Saved under lastResultsUpdate for the next onStartCommand. A failure in
                        // this block is only logged, and the sorted list is still returned.
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putString("lastResultsUpdate", lastUpdateStr);
                        editor.apply();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return competitions;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached after any caught exception. The widget then shows the rows stored in the
            // database.
            return getLoadOfflineAndParseData();
        }

        /**
         * Same database read as in FillResults: rows from getLatestCompetitions mapped by column
         * position, cursor closed, and an empty list when the cursor is null.
         */
        private List<Competition> getLoadOfflineAndParseData() {
            WDSFCompetitionsProvider competitionsDataSource = new WDSFCompetitionsProvider();
            Cursor existingCompetitionsfromDB = competitionsDataSource.getLatestCompetitions();

            List<Competition> comps = new ArrayList<Competition>();
            Competition competition;

            if (existingCompetitionsfromDB != null) {
                boolean bContinue = existingCompetitionsfromDB.moveToFirst();
                while (bContinue) {
                    competition = new Competition(existingCompetitionsfromDB.getString(3),
                            existingCompetitionsfromDB.getString(1),
                            existingCompetitionsfromDB.getString(4),
                            existingCompetitionsfromDB.getString(2),
                            existingCompetitionsfromDB.getString(5),
                            existingCompetitionsfromDB.getString(6),
                            existingCompetitionsfromDB.getString(7),
                            existingCompetitionsfromDB.getString(8),
                            existingCompetitionsfromDB.getString(9),
                            existingCompetitionsfromDB.getString(10),
                            existingCompetitionsfromDB.getString(11),
                            existingCompetitionsfromDB.getString(12),
                            existingCompetitionsfromDB.getString(13));
                    comps.add(competition);

                    bContinue = existingCompetitionsfromDB.moveToNext();
                }
                existingCompetitionsfromDB.close();
            }
            return comps;
        }

        /**
         * Same queue pass as downloadCompetitionsOneByOne, working on the service's shared
         * competitionsQueue.
         */
        private void getCompetitionsOneByOne() {

            if (!competitionsQueue.isEmpty()) {
                // get one competition, check in DB if it is not fully known yet from another source
                // if it is, remove it from the queue, else retrieve the result from internet
                // We will attempt to download a single competition info from worlddancesport.
                WDSFCompetitionsProvider competitionsProvider = new WDSFCompetitionsProvider();
                ArrayList<Competition> nextQueue = new ArrayList<Competition>();
                boolean doLoadCompetition = false;
                String competitionIdToLoad = "";

                for (Competition cp: competitionsQueue){
                    Cursor existingCompetitionfromDB = competitionsProvider.getCompetitionWithID(cp.id);
                    if ((existingCompetitionfromDB != null) && (existingCompetitionfromDB.getCount() == 1)){
                        if (existingCompetitionfromDB.getString(8).equals("-")){
                            if (!doLoadCompetition) {
                                competitionIdToLoad = cp.id;
                                doLoadCompetition = true;
                            } else {
                                nextQueue.add(cp);
                            }
                        }else{
                            if(existingCompetitionfromDB.getString(8).equals("Canceled") || existingCompetitionfromDB.getString(8).equals("Closed")){
                                // Do not add again
                            } else {
                                if (!doLoadCompetition) {
                                    competitionIdToLoad = cp.id;
                                    doLoadCompetition = true;
                                } else {
                                    nextQueue.add(cp);
                                }
                            }
                        }
                    }
                    if (existingCompetitionfromDB != null) existingCompetitionfromDB.close();
                }
                competitionsQueue = nextQueue;

                if(doLoadCompetition) loadCompetition(getBaseContext(), competitionIdToLoad);
                if (competitionsQueue.size() == 0) {
                    new FillResults(getBaseContext()).execute(false);
                }

            }else{
                // if the queue is empty, this is a refresh of data from DB
                processCompetitions(competitionsList, false);
            }

        }
    }

    /**
     * Fetches one competition by id and updates its database row. onPostExecute always resumes the
     * chain through downloadCompetitionsOneByOne, whether the fetch succeeded, failed or ran
     * offline. It keeps only the package name, not the Context.
     */
    class GetCompetition extends
            AsyncTask<Boolean, Void, String> {

        final String mPackageName;
        final String competitionId;

        GetCompetition(Context ctxt, String competitionId) {
            this.mPackageName = ctxt.getPackageName();
            this.competitionId = competitionId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Boolean... params) {

            // disable the update button, it will also disable appwidget controls
            RemoteViews widgetLayout = new RemoteViews(
                    mPackageName, R.layout.widget_layout);
            widgetLayout.setBoolean(R.id.updatetime, "setEnabled", false);
            String download = "No Update";
            try {
                if ((params != null) && (params[0])) {

                    final String urlString = "https://services.worlddancesport.org/api/1/competition/" + competitionId;
                    // The returned Competition is not used here. What matters is the database
                    // update inside getLoadAndParseCompetition.
                    getLoadAndParseCompetition(urlString, "application/vnd.worlddancesport.competitions");

                } else {
                    // Offline, the shared competitionsList is replaced by the stored rows. The
                    // read in the catch below discards its result.
                    competitionsList = getLoadOfflineAndParseData();
                }
            } catch (Exception e) {
                getLoadOfflineAndParseData();
                e.printStackTrace();
            }

            download = "Update";

            return download;

        }

        @Override
        protected void onPostExecute(String msg) {
            // Continues the chain. The next pass picks another queued competition or, once the
            // queue is empty, starts FillResults.
            downloadCompetitionsOneByOne();
        }

        /**
         * A non-200 status throws IOException, and an XML error is logged and yields null. The
         * stream and connection are closed in every case.
         */
        private Competition downloadUrl(URL url, String acceptHeader)
                throws IOException {
            InputStream is = null;
            Competition comp = null;

            HttpsURLConnection conn = null;
            try {
                conn = WDSFConnection.getConnection(url, "GET", acceptHeader);
                conn.setDoInput(true);
                // Starts the query
                conn.connect();
                int response = conn.getResponseCode();
                if (response != HttpsURLConnection.HTTP_OK) { // != OK
                    throw new IOException("HTTP error code: " + response);
                }

                is = conn.getInputStream();
                if (is != null) {
                    comp = WDSFCompetitionParser.parse(is);
                }
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } finally {
                if (is != null) {
                    is.close();
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }

            return comp;
        }

        private Competition getLoadAndParseCompetition(String urlString, String acceptHeader) {
            Competition competition;

            if (isCancelled()) {
                return null;
            }

            try {
                if (urlString == null)
                    return null;

                URL newURL = new URL(urlString);

                competition = downloadUrl(newURL, acceptHeader);

                if (competition != null) {
                    // Cleans up before saving. An age such as "CUSTOM (U21)" becomes "U21"; an age
                    // without both brackets stays as it is.
                    WDSFCompetitionsProvider competitionsDataSource = new WDSFCompetitionsProvider();

                    // cleanup
                    if (competition.age.contains("CUSTOM") && competition.age.contains("(") && (competition.age.contains(")")))
                                    competition.age = competition.age.substring(competition.age.indexOf("(")+1, competition.age.indexOf(")"));

                    // Every "GENERIC" in the type is removed and the rest is trimmed, so "GENERIC
                    // X" becomes "X".
                    if (competition.type.contains("GENERIC"))
                                    competition.type = competition.type.replaceAll("GENERIC", "").trim();

                    // update this competition in the database
                    competitionsDataSource.updateCompetition(competition.id,
                                    competition.location, competition.type,
                                    competition.date, competition.age,
                                    competition.discipline, competition.division,
                                    competition.status, competition.coefficient,
                                    competition.lastModifiedDate, competition.eventId,
                                    competition.groupId, competition.country, "latest");

                    // The row is rewritten with the latest flag, so FillResults' database read
                    // includes the updated details.
                    return competition;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Null means the download, parse or update failed, or the response was empty. The
            // exception is only logged.
            return null;
        }

        /**
         * Same column mapping as the other database reads, ending with the cursor closed and an
         * empty list for a null cursor.
         */
        private List<Competition> getLoadOfflineAndParseData() {
            WDSFCompetitionsProvider competitionsDataSource = new WDSFCompetitionsProvider();
            Cursor existingCompetitionsfromDB = competitionsDataSource.getLatestCompetitions();

            List<Competition> comps = new ArrayList<Competition>();
            Competition competition;

            if (existingCompetitionsfromDB != null) {
                boolean bContinue = existingCompetitionsfromDB.moveToFirst();
                while (bContinue) {
                    competition = new Competition(existingCompetitionsfromDB.getString(3),
                            existingCompetitionsfromDB.getString(1),
                            existingCompetitionsfromDB.getString(4),
                            existingCompetitionsfromDB.getString(2),
                            existingCompetitionsfromDB.getString(5),
                            existingCompetitionsfromDB.getString(6),
                            existingCompetitionsfromDB.getString(7),
                            existingCompetitionsfromDB.getString(8),
                            existingCompetitionsfromDB.getString(9),
                            existingCompetitionsfromDB.getString(10),
                            existingCompetitionsfromDB.getString(11),
                            existingCompetitionsfromDB.getString(12),
                            existingCompetitionsfromDB.getString(13));
                    comps.add(competition);

                    bContinue = existingCompetitionsfromDB.moveToNext();
                }
                existingCompetitionsfromDB.close();
            }
            return comps;
        }
    }
}
