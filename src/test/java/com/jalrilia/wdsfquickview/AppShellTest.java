/*
 * Drives MainActivity and SettingsActivity under Robolectric against the local test server that
 * AppHost starts, and checks what a user would see on screen and what ends up stored. Each test
 * gets a fresh server-backed setup from the @Before method, launches the activity through AppHost,
 * then acts by tapping drawer items, menu items, preferences, swipes or new intents. After any
 * action that may download, the main looper and the AsyncTask pool are run until quiet before
 * anything is asserted. The private helpers read toolbar titles and list rows, tap menu items and
 * preferences, and find the manifest's searchable for the suggestion tests.
 */
package com.jalrilia.wdsfquickview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrilia.wdsfquickview.database.WDSFAgesProvider;
import com.jalrilia.wdsfquickview.database.WDSFCompetitionsProvider;
import com.jalrilia.wdsfquickview.database.WDSFCouplesProvider;
import com.jalrilia.wdsfquickview.settings.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's shell against the stand-in server: start and the last screen, age groups, countries,
 * search and suggestions, settings and quit.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class AppShellTest {
    /**
     * The application context, set before each test; it gives the default SharedPreferences, the
     * system services and the package manager that the tests read.
     */
    private Context app;

    @Before
    public void setUp() throws Exception {
        // Must run before every launch: it starts the server once per JVM, creates the content
        // providers and resets MainActivity's static downloading flag, which would otherwise carry
        // over from the previous test.
        AppHost.setUp();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Builds a fresh row view for each adapter position, so rows that are not on screen are
     * counted too.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        // A list with no adapter yet gives an empty list instead of a NullPointerException,
        // because the loop condition checks the adapter first.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++)
            names.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.fullName)).getText().toString());
        return names;
    }

    /**
     * Runs only what is already posted to the main looper and does not wait for AsyncTask threads,
     * so it is used after dialog clicks that start no download.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String title(MainActivity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString();
    }

    /** Taps an item of the toolbar's options menu, as a user would. */
    private static Menu tapMenuItem(MainActivity activity, int id) throws InterruptedException {
        // The options menu is read from the Toolbar, which holds the activity's menu items in this
        // layout.
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        // Failing here makes a missing item an error; performIdentifierAction on an absent id
        // would otherwise do nothing and the test would go on.
        assertNotNull(menu.findItem(id));
        menu.performIdentifierAction(id, 0);
        AppHost.runUntilDownloadsEnd();
        // The menu is returned so the caller can check item titles that the tap changed, such as
        // Expand all becoming Collapse all.
        return menu;
    }

    /** The rows of a PreferenceActivity's list are clicked as a user would tap them. */
    private static void tapPreference(SettingsActivity settings, String key) throws InterruptedException {
        // The preferences list is the ListView of the fragment placed in android.R.id.content, not
        // a view of the activity itself.
        ListView list = settings.getFragmentManager().findFragmentById(android.R.id.content).getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                // A fresh view for the matching position is passed to performItemClick, which is
                // enough for the list to dispatch the click to the Preference.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                AppHost.runUntilDownloadsEnd();
                return;
            }
        }
        // Reached only when no row's Preference has this key, which catches a renamed or removed
        // preference.
        throw new AssertionError("No preference " + key);
    }

    @Test
    public void firstStartShowsTheStandardRankingWithDrawerToolbarAndFab() throws Exception {
        // With nothing stored yet, the activity must open on the ranking, with the drawer closed
        // and the floating button shown.
        MainActivity activity = AppHost.launch().get();

        assertEquals("Ranking", title(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fab).getVisibility());
        assertFalse(((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
        assertFalse(names(activity.findViewById(R.id.list)).isEmpty());
    }

    @Test
    public void ageGroupsAreDownloadedShownAndReopenedFromStoreAtNextStart() throws Exception {
        ActivityController<MainActivity> first = AppHost.launch();
        AppHost.tapDrawerItem(first.get(), R.id.action_ages);
        ExpandableListView list = first.get().findViewById(R.id.expandableListView1);
        assertEquals("Age group", title(first.get()));
        // The server data holds 12 age groups; index 5 is Youth and index 7 is the one checked
        // below with a 19 to 99 range.
        assertEquals(12, AppHost.groups(list).size());
        assertEquals("16 - 18 : Youth", AppHost.groups(list).get(5));
        // Birth limits follow from the current year: for Youth, 16 - 18, born from (year - 18) on
        // January 1 until (year - 16) on December 31.
        int year = LocalDate.now().getYear();
        View youth = list.getExpandableListAdapter().getChildView(5, 0, true, null, list);
        assertEquals(List.of("Born from", (year - 18) + "-01-01", "Born until", (year - 16) + "-12-31",
                "May also compete in", "Adult, Under 21", "Divisions", "General"), AppHost.texts(youth));
        View risingStar = list.getExpandableListAdapter().getChildView(7, 0, true, null, list);
        assertEquals(List.of("Born from", (year - 99) + "-01-01", "Born until", (year - 19) + "-12-31",
                "Divisions", "General"), AppHost.texts(risingStar));
        // Destroying the first activity lets the second launch reopen the last screen from
        // storage; list still refers to the first activity's view, so its groups are compared with
        // the new one's.
        first.pause().stop().destroy();

        MainActivity second = AppHost.launch().get();
        assertEquals("Age group", title(second));
        assertEquals(AppHost.groups(list), AppHost.groups(second.findViewById(R.id.expandableListView1)));
        // AsUploadedAges must read 1 after the age groups were downloaded and stored.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("AsUploadedAges", 0));
    }

    @Test
    public void anUnknownStoredScreenOpensTheRanking() throws Exception {
        // A stored lastNavigationID that matches no screen must not crash the launch; the activity
        // falls back to the ranking, which holds three couples in the server data.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("lastNavigationID", 0x7f0fffff).commit();
        MainActivity activity = AppHost.launch().get();

        assertEquals("Ranking", title(activity));
        assertEquals(3, names(activity.findViewById(R.id.list)).size());
    }

    @Test
    public void ageGroupsStayOnScreenWhenTheActivityIsRecreated() throws Exception {
        ActivityController<MainActivity> controller = AppHost.launch();
        AppHost.tapDrawerItem(controller.get(), R.id.action_ages);
        // recreate destroys the activity and builds a new one with saved state, as a rotation
        // does; the groups must come back without a tap.
        controller.recreate();
        AppHost.runUntilDownloadsEnd();

        assertEquals("Age group", title(controller.get()));
        assertEquals(12, AppHost.groups(controller.get().findViewById(R.id.expandableListView1)).size());
    }

    @Test
    public void ageGroupsAndCountriesAreOnTheNewActivityAfterRecreationAndAfterTheProcessDied() throws Exception {
        // The Countries drawer item is shown only when this preference is true, so it is set
        // before the loop reaches it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("CountriesMenuVisible", true).commit();
        for (int item : new int[] {R.id.action_ages, R.id.action_countries}) {
            ActivityController<MainActivity> controller = AppHost.launch();
            AppHost.tapDrawerItem(controller.get(), item);
            List<String> groups = AppHost.groups(controller.get().findViewById(R.id.expandableListView1));
            controller.recreate();
            AppHost.runUntilDownloadsEnd();
            ExpandableListView list = controller.get().findViewById(R.id.expandableListView1);
            // The rebuilt list must belong to the new activity, so no view or adapter is left tied
            // to the destroyed one.
            assertSame(controller.get(), list.getContext());
            assertEquals(groups, AppHost.groups(list));

            Bundle state = new Bundle();
            // The saved Bundle is all that a new activity built from it receives, as after the
            // process died.
            controller.pause().stop().saveInstanceState(state).destroy();
            // A new process: only the saved state is left.
            MainActivity again = Robolectric.buildActivity(MainActivity.class).setup(state).get();
            AppHost.runUntilDownloadsEnd();
            assertEquals(groups, AppHost.groups(again.findViewById(R.id.expandableListView1)));
        }
    }

    @Test
    public void ageGroupsAreDownloadedAgainBySwipeAndByFab() throws Exception {
        MainActivity activity = AppHost.launch().get();
        AppHost.tapDrawerItem(activity, R.id.action_ages);
        ExpandableListView list = activity.findViewById(R.id.expandableListView1);

        // Emptying the store before each refresh proves that the groups shown afterwards come from
        // a new download and not from what was already stored.
        new WDSFAgesProvider().clearAllAges();
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeGroupRefresh);
        AppHost.swipe(swipe);
        assertEquals(12, AppHost.groups(activity.findViewById(R.id.expandableListView1)).size());
        // The refresh indicator must be turned off once the download ended, or the spinner would
        // stay on screen.
        assertFalse(swipe.isRefreshing());

        new WDSFAgesProvider().clearAllAges();
        activity.findViewById(R.id.fab).performClick();
        AppHost.runUntilDownloadsEnd();
        assertEquals(12, AppHost.groups(activity.findViewById(R.id.expandableListView1)).size());
        assertNotNull(new WDSFAgesProvider().getAgesWithName("Senior IV"));
    }

    @Test
    public void offlineTheFabKeepsTheStoredAgeGroupsAndSaysSo() throws Exception {
        MainActivity activity = AppHost.launch().get();
        AppHost.tapDrawerItem(activity, R.id.action_ages);
        // A null active network makes the connectivity check report offline, so the floating
        // button cannot download.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        activity.findViewById(R.id.fab).performClick();
        AppHost.runUntilDownloadsEnd();
        assertTrue(AppHost.texts(activity.getWindow().getDecorView()).contains("No network connection"));
        // Readable on the snackbar, as its colour is under the toolbar's white title too.
        AppHost.assertReadable(((TextView) activity.findViewById(R.id.snackbar_text)).getCurrentTextColor(),
                activity.getResources().getColor(R.color.design_snackbar_background_color));
        // The toolbar title is white on colorPrimary, so that pair must pass the same contrast
        // check of at least 3.
        AppHost.assertReadable(Color.WHITE, activity.getResources().getColor(R.color.colorPrimary));
        // Offline, the stored 12 groups must stay on screen instead of being cleared.
        assertEquals(12, AppHost.groups(activity.findViewById(R.id.expandableListView1)).size());
    }

    @Test
    public void countriesItemShownBySettingsListsFlagsThatExpandAllOpensAndCloses() throws Exception {
        ActivityController<MainActivity> controller = AppHost.launch();
        MainActivity activity = controller.get();
        Menu drawer = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        assertFalse(drawer.findItem(R.id.action_countries).isVisible());
        AppHost.tapDrawerItem(activity, R.id.action_settings_top);
        // MainActivity is paused and stopped while SettingsActivity is built on its own, then
        // restarted and resumed so it rereads the preference and shows the item.
        controller.pause().stop();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        tapPreference(settings, "CountriesMenuVisible");
        settings.finish();
        controller.restart().resume();
        // drawer was taken before the settings were opened, so this checks that the same menu
        // object was updated in place.
        assertTrue(drawer.findItem(R.id.action_countries).isVisible());

        AppHost.tapDrawerItem(activity, R.id.action_countries);
        assertEquals("Countries", title(activity));
        ExpandableListView list = activity.findViewById(R.id.expandableListView1);
        List<String> countries = AppHost.groups(list);
        assertEquals(List.of("Afghanistan", "Albania"), countries.subList(0, 2));
        int germany = countries.indexOf("Germany");
        ImageView flag = list.getExpandableListAdapter().getChildView(germany, 0, true, null, list).findViewById(R.id.flag);
        // The flag is checked by the drawable resource it was created from, which ties Germany's
        // row to its own flag image.
        assertEquals(R.drawable.ic_germany_flag, shadowOf(flag.getDrawable()).getCreatedFromResId());

        Menu menu = tapMenuItem(activity, R.id.menu_expandall);
        assertEquals("Collapse all", menu.findItem(R.id.menu_expandall).getTitle().toString());
        // Expand all must reach both the first and the last group, and the title of the item
        // toggles with each tap.
        assertTrue(list.isGroupExpanded(0) && list.isGroupExpanded(countries.size() - 1));
        tapMenuItem(activity, R.id.menu_expandall);
        assertEquals("Expand all", menu.findItem(R.id.menu_expandall).getTitle().toString());
        assertFalse(list.isGroupExpanded(0) || list.isGroupExpanded(countries.size() - 1));
    }

    @Test
    public void searchItemStartsTheSearchAndTheQueryFiltersTheRanking() throws Exception {
        ActivityController<MainActivity> controller = AppHost.launch();
        MainActivity activity = controller.get();
        // The search dialog needs the SearchableInfo that Robolectric's SearchManager does not
        // give, so the item is followed as far as SearchManager.startSearch.
        tapMenuItem(activity, R.id.search);
        // mSearchManager and its mSearchDialog are read by reflection; a non-null dialog shows the
        // tap reached SearchManager.startSearch.
        Object searchManager = ReflectionHelpers.getField(activity, "mSearchManager");
        assertNotNull(searchManager);
        assertNotNull(ReflectionHelpers.getField(searchManager, "mSearchDialog"));

        // singleTop delivers each search to the running activity's onNewIntent.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, app.getPackageManager().getActivityInfo(new ComponentName(app, MainActivity.class), 0).launchMode);
        // "ivan" matches one couple of the ranking; the header reports the count, the query and
        // the current division, discipline and age group.
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "ivan"));
        AppHost.runUntilDownloadsEnd();
        assertEquals(List.of("Ivan Petrov - Olga Ivanova"), names(activity.findViewById(R.id.list)));
        assertEquals("1 couple for \"ivan\" in General - Standard - Adult", ((TextView) activity.findViewById(R.id.text)).getText().toString());

        // The no-match message is checked right after newIntent, without running the looper, and
        // the empty list is hidden instead of left blank.
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "nobody"));
        assertEquals("No couple found for \"nobody\" in General - Standard - Adult", ((TextView) activity.findViewById(R.id.text)).getText().toString());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.list).getVisibility());
    }

    /** The searchable the system builds from the manifest's meta-data for MainActivity. */
    private SearchableInfo searchable() throws Exception {
        // GET_META_DATA is needed so the ActivityInfo carries the searchable meta-data that
        // getActivityMetaData reads.
        ActivityInfo info = app.getPackageManager().getActivityInfo(new ComponentName(app, MainActivity.class), PackageManager.GET_META_DATA);
        return SearchableInfo.getActivityMetaData(app, info, 0);
    }

    @Test
    public void suggestionComesFromTheCouplesAndOpensThatCouplesCompetitions() throws Exception {
        ActivityController<MainActivity> controller = AppHost.launch();
        SearchableInfo searchable = searchable();
        // Suggestions are queried through SearchManager as the search box would; "zhang" must
        // match exactly one stored couple.
        Cursor suggestions = ((SearchManager) app.getSystemService(Context.SEARCH_SERVICE)).getSuggestions(searchable, "zhang");
        assertNotNull(suggestions);
        assertTrue(suggestions.moveToFirst());
        assertEquals(1, suggestions.getCount());
        assertEquals("Wei Zhang - Li Wang", suggestions.getString(suggestions.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
        String id = suggestions.getString(suggestions.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID));

        // The suggest intent data and the row's id together form the URI that onNewIntent
        // receives, as when a user picks the suggestion.
        controller.newIntent(new Intent(searchable.getSuggestIntentAction(), Uri.parse(searchable.getSuggestIntentData() + "/" + id)));
        // Picking the suggestion opens that couple's participations, with the country added to the
        // title after the couple's names.
        AppHost.assertStarted(ParticipantsListActivity.class, "coupleID", "rls-4506", "Title", "Wei Zhang - Li Wang (China, People's Republic of)");
    }

    @Test
    public void searchAndSuggestionsInTheFavouritesKeepToTheFavourites() throws Exception {
        ActivityController<MainActivity> controller = AppHost.launch();
        MainActivity activity = controller.get();
        ListView ranking = activity.findViewById(R.id.list);
        // Ticking the check boxes of ranking rows 1 and 2 marks those two couples as favourites
        // before the Favourites screen is opened.
        ranking.getAdapter().getView(1, null, ranking).findViewById(R.id.check).performClick();
        ranking.getAdapter().getView(2, null, ranking).findViewById(R.id.check).performClick();
        AppHost.tapDrawerItem(activity, R.id.nav_favorites);

        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "wei"));
        AppHost.runUntilDownloadsEnd();
        // In the favourites, "wei" finds only the favourite couple, not other couples of the
        // ranking.
        assertEquals(List.of("Wei Zhang - Li Wang"), names(activity.findViewById(R.id.list)));

        Cursor suggestions = ((SearchManager) app.getSystemService(Context.SEARCH_SERVICE)).getSuggestions(searchable(), "i");
        List<String> suggested = new ArrayList<>();
        for (boolean more = suggestions.moveToFirst(); more; more = suggestions.moveToNext())
            suggested.add(suggestions.getString(suggestions.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
        // "i" also matches Ivan Petrov of the ranking, yet only the two favourites are suggested,
        // in this order.
        assertEquals(List.of("Lukas Becker - Anna Schmidt", "Wei Zhang - Li Wang"), suggested);
    }

    @Test
    public void settingsChangeTheDaysTheListUsesAndTheTopNAndClose() throws Exception {
        MainActivity activity = AppHost.launch().get();
        AppHost.tapDrawerItem(activity, R.id.action_settings_top);
        ShadowActivity.IntentForResult forResult = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SettingsActivity.class.getName(), forResult.intent.getComponent().getClassName());
        // Settings are started for a result with request code 402, so MainActivity can react when
        // they close.
        assertEquals(402, forResult.requestCode);

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, forResult.intent).setup().get();
        AppHost.runUntilDownloadsEnd();
        tapPreference(settings, "latest_nb_of_days");
        // Item 0 of each list dialog is its first entry: 3 days for the latest competitions and 50
        // couples for the top ranking.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle();
        tapPreference(settings, "top_rank_couples_max");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle();
        assertTrue(AppHost.texts(settings.getWindow().getDecorView()).containsAll(List.of("3 days", "50 couples")));
        // The number of days is stored as the string "3", as list preferences store their values.
        assertEquals("3", PreferenceManager.getDefaultSharedPreferences(app).getString("latest_nb_of_days", null));

        shadowOf(settings).clickMenuItem(R.id.menu_close);
        assertTrue(settings.isFinishing());
        // Closing through the menu finishes SettingsActivity with returnKey1 set to "Done" in the
        // result intent.
        assertEquals("Done", shadowOf(settings).getResultIntent().getStringExtra("returnKey1"));

        AppHost.tapDrawerItem(activity, R.id.action_latest_competitions);
        List<String> competitions = AppHost.groups(activity.findViewById(R.id.expandableListView1));
        // With a 3-day window, the last and oldest group of the latest competitions must be the
        // one dated three days ago.
        assertEquals(LocalDate.now().minusDays(3) + " - Blackpool (1)", competitions.get(competitions.size() - 1));
    }

    @Test
    public void settingsClearTheCompetitionsAndCouplesCachesOnlyWhenConfirmed() throws Exception {
        MainActivity activity = AppHost.launch().get();
        AppHost.tapDrawerItem(activity, R.id.action_latest_competitions);
        WDSFCompetitionsProvider competitions = new WDSFCompetitionsProvider();
        WDSFCouplesProvider couples = new WDSFCouplesProvider();
        assertNotNull(competitions.getLatestCompetitions());
        assertNotNull(couples.getCoupleWithID("rls-4506"));

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        AppHost.runUntilDownloadsEnd();
        tapPreference(settings, "competitions_disk_usage");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Clear the competitions cache?", shadowOf(dialog).getTitle().toString());
        // The negative button must leave the competitions in store; only the positive one clears
        // them.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertNotNull(competitions.getLatestCompetitions());
        tapPreference(settings, "competitions_disk_usage");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(competitions.getLatestCompetitions());
        // Clearing the competitions also resets AsUploadedLatest to 0, so the next visit downloads
        // them again.
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(app).getInt("AsUploadedLatest", -1));

        tapPreference(settings, "couples_disk_usage");
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Clear the couples cache?", shadowOf(dialog).getTitle().toString());
        // The couples cache is cleared on confirmation too, so the couple stored by the latest
        // competitions is gone.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(couples.getCoupleWithID("rls-4506"));
    }

    @Test
    public void backClosesTheOpenDrawerThenAsksToQuitAsTheExitItemDoes() throws Exception {
        MainActivity activity = AppHost.launch().get();
        tapMenuItem(activity, R.id.menu_exit);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Quit the app?", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // Declining the quit dialog must leave the activity running.
        assertFalse(activity.isFinishing());

        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        // The dialog list is reset so that a null latest dialog afterwards proves back did not ask
        // to quit while the drawer was open.
        ShadowAlertDialog.reset();
        activity.onBackPressed();
        // The drawer opened without animation but closes with one, so 60 frames of 16 ms each,
        // about a second, are run and drawn until the close ends.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            View screen = activity.getWindow().getDecorView();
            screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // With the drawer closed, back must show the same quit dialog as the exit item, and
        // confirming it finishes the activity.
        activity.onBackPressed();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }
}
