/*
 * Drives MainActivity under Robolectric through its latest and upcoming competition lists. Each
 * test launches the app through AppHost, picks a drawer item, taps group and child rows with tap,
 * then reads back group names, row texts, dialogs and started intents. Filters reach the list in
 * two ways: through the menu dialogs that filter and checkedRows work, or through saved masks that
 * filteredList writes to the default shared preferences before a launch. After each tap the test
 * calls AppHost.runUntilDownloadsEnd before it reads anything, except where overlapping downloads
 * are what is being tested.
 */
package com.jalrilia.wdsfquickview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckedTextView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.jalrilia.wdsfquickview.CompetitionGroup.CompetitionsGroupsFragment;
import com.jalrilia.wdsfquickview.CompetitionGroup.FutureCompetitionsGroupsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Latest and upcoming competitions (drawer items), against the stand-in: the groups, the details
 * downloaded on expanding, the dialog of pages and the web page it opens, the calendar intent, the
 * detail fragments beside the list on a tablet, and the discipline, age and region filters.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class CompetitionsTest {
    /**
     * Robolectric qualifiers for a large landscape screen: smallest width 600dp, 1024 by 768. The
     * tablet tests use it to get the layout with the detail pane beside the list.
     */
    private static final String TABLET = "sw600dp-w1024dp-h768dp";
    /**
     * The "all" bits of the combined discipline-and-age long mask. The shift is done on a long, so
     * 1L << 31 stays positive at 2147483648, and 1L << 32 is 4294967296, which does not fit in an
     * int.
     */
    private static final long ALL_DISCIPLINES = 1L << 32, ALL_AGES = 1L << 31;
    /**
     * The region mask is an int, so 1 << 31 is the sign bit, Integer.MIN_VALUE (-2147483648). It
     * still works as a bit flag when saved with putInt.
     */
    private static final int ALL_REGIONS = 1 << 31;

    @Before
    public void setUp() throws Exception {
        AppHost.setUp();
    }

    @Test
    public void latestCompetitionsExpandDownloadsDetailsAndRankingOpensWebPage() throws Exception {
        ExpandableListView list = open(R.id.action_latest_competitions);
        // The latest list has seven groups, and Stuttgart, the last one at index 6, holds two
        // competitions. cities drops each group's date before the comparison.
        assertEquals(Arrays.asList("Moscow (1)", "Copenhagen (1)", "Tokyo (1)", "Blackpool (1)", "Warsaw (1)", "Shanghai (1)", "Stuttgart (2)"), cities(list));
        String day = LocalDate.now().minusDays(9).toString();
        assertEquals(day + " - Stuttgart (2)", AppHost.groups(list).get(6));

        // Expanding group 6 downloads the details of its two competitions. The rows then hold the
        // discipline, age, date and status instead of the bare name.
        tap(list, ExpandableListView.getPackedPositionForGroup(6));
        List<String> texts = AppHost.texts(list);
        // With seven group rows at flat indexes 0 to 6, the children of the expanded last group
        // come next, at 7 and 8.
        assertEquals(Arrays.asList("World Open Standard\nAdult\n" + day + " (Closed)", "World Open Latin\nAdult\n" + day + " (Closed)"), texts.subList(7, 9));

        tap(list, ExpandableListView.getPackedPositionForChild(6, 1));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's texts begin with its title, so list item 0 is "Ranking". Child 1 is the
        // Latin competition, which is why the expected URL names LATIN.
        assertEquals(Arrays.asList("World Open - Stuttgart - Adult", "Ranking", "Final", "Marks", "Adjudicators & officials", "Cancel"), AppHost.texts(dialog.getWindow().getDecorView()));
        dialog.getListView().performItemClick(null, 0, 0);

        // The started intent carries only the path after the site's competition prefix, together
        // with the city that becomes the title.
        Intent page = AppHost.assertStarted(WDSFCompetitionWebViewActivity.class,
                "url", "World Open-Stuttgart-3001/Adult-LATIN-41001/Ranking", "CompetitionLocation", "Stuttgart");
        WDSFCompetitionWebViewActivity web = Robolectric.buildActivity(WDSFCompetitionWebViewActivity.class, page).setup().get();
        // Walks from the content frame to its first child and then to that child's first child to
        // reach the WebView. This relies on the web activity's layout keeping that nesting.
        WebView webView = (WebView) ((ViewGroup) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        assertEquals("https://www.worlddancesport.org/Event/Competition/World Open-Stuttgart-3001/Adult-LATIN-41001/Ranking", shadowOf(webView).getLastLoadedUrl());
        assertEquals("Stuttgart", web.getSupportActionBar().getTitle());
    }

    @Test
    @Config(qualifiers = TABLET)
    public void latestCompetitionOnTabletShowsItsDetailBesideTheList() throws Exception {
        ExpandableListView list = open(R.id.action_latest_competitions);
        tap(list, ExpandableListView.getPackedPositionForGroup(6));
        tap(list, ExpandableListView.getPackedPositionForChild(6, 1));

        MainActivity activity = (MainActivity) list.getContext();
        // On the tablet layout, tapping a child opens no dialog. Its page links appear in the
        // detail container instead, in their own order, and Ranking is loaded first.
        assertEquals(Arrays.asList("Ranking", "Marks", "Final", "Adjudicators & officials"), AppHost.texts(activity.findViewById(R.id.competition_detail_container)));
        WebView page = activity.findViewById(R.id.competitionWebView);
        assertEquals("https://www.worlddancesport.org/Event/Competition/World Open-Stuttgart-3001/Adult-LATIN-41001/Ranking", shadowOf(page).getLastLoadedUrl());
        // Each link reloads the same WebView, so only the final path segment changes.
        activity.findViewById(R.id.marksLink).performClick();
        assertEquals("https://www.worlddancesport.org/Event/Competition/World Open-Stuttgart-3001/Adult-LATIN-41001/Marks", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void upcomingCompetitionsOfferTheirPagesAndLongClickGoesToTheCalendar() throws Exception {
        // commit writes the preference at once, before open launches the app. With a 7-day window,
        // only Rimini (day 5) and Miami (day 3) are in range.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("future_nb_of_days", "7").commit();
        ExpandableListView list = open(R.id.action_future_competitions);
        String day = LocalDate.now().plusDays(3).toString();
        // Upcoming groups add a short US weekday after the date, such as "(Mon)". The later date
        // comes first here.
        assertEquals(Arrays.asList(LocalDate.now().plusDays(5) + " (" + weekday(5) + ") - Rimini (1)", day + " (" + weekday(3) + ") - Miami (1)"), AppHost.groups(list));

        tap(list, ExpandableListView.getPackedPositionForGroup(1));
        tap(list, ExpandableListView.getPackedPositionForChild(1, 0));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(Arrays.asList("Pd Super Series - Miami - Adult", "Information", "Adjudicators & officials", "Participants", "Cancel"), AppHost.texts(dialog.getWindow().getDecorView()));
        // Position 2 counts from the first item under the title (Information 0, Adjudicators 1),
        // so it picks "Participants". The location extra here is a longer label than the city
        // alone.
        dialog.getListView().performItemClick(null, 2, 2);
        AppHost.assertStarted(WDSFCompetitionWebViewActivity.class,
                "url", "PD Super Series-Miami-3101/Adult-LATIN-41101/Participants", "CompetitionLocation", "Miami-Pd super series-Latin-Adult");

        // A calendar app stands in for the one a device has.
        ResolveInfo calendarApp = new ResolveInfo();
        // Registers an activity for ACTION_INSERT on the events URI, so the package manager can
        // resolve the calendar intent that the long click starts.
        calendarApp.activityInfo = new ActivityInfo();
        calendarApp.activityInfo.packageName = "com.android.calendar";
        calendarApp.activityInfo.name = "EditEventActivity";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_INSERT).setData(CalendarContract.Events.CONTENT_URI), calendarApp);
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0));
        // getChildAt counts only attached rows from the first visible one, so the flat position is
        // shifted by getFirstVisiblePosition. For example, flat 3 with first visible 0 gives child
        // view 3. performLongClick returns true only if a listener handled it.
        assertTrue(list.getChildAt(flat - list.getFirstVisiblePosition()).performLongClick());
        Intent insert = shadowOf((MainActivity) list.getContext()).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals(CalendarContract.Events.CONTENT_URI, insert.getData());
        assertEquals("Miami\nPD Super Series - LATIN - Adult", insert.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals("Miami", insert.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
        assertTrue(insert.getBooleanExtra(CalendarContract.Events.ALL_DAY, false));
        Calendar begin = Calendar.getInstance();
        begin.setTimeInMillis(insert.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        // %tF prints yyyy-MM-dd, the same form as LocalDate.toString, so the begin time is checked
        // to the day against day 3.
        assertEquals(day, String.format("%tF", begin));
    }

    @Test
    @Config(qualifiers = TABLET)
    public void upcomingCompetitionOnTabletShowsItsDetailBesideTheList() throws Exception {
        ExpandableListView list = open(R.id.action_future_competitions);
        // This list is opened without setting future_nb_of_days, so the group indexes here differ
        // from the 7-day test.
        tap(list, ExpandableListView.getPackedPositionForGroup(3));
        tap(list, ExpandableListView.getPackedPositionForChild(3, 0));

        MainActivity activity = (MainActivity) list.getContext();
        assertEquals(Arrays.asList("Information", "Participants", "Adjudicators & officials"), AppHost.texts(activity.findViewById(R.id.competition_detail_container)));
        WebView page = activity.findViewById(R.id.competitionWebView);
        assertEquals("https://www.worlddancesport.org/Event/Competition/PD Super Series-Miami-3101/Adult-LATIN-41101", shadowOf(page).getLastLoadedUrl());
        activity.findViewById(R.id.ParticipantsLink).performClick();
        assertEquals("https://www.worlddancesport.org/Event/Competition/PD Super Series-Miami-3101/Adult-LATIN-41101/Participants", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void pagesOfferedFollowTheStatusAndTheDate() throws Exception {
        ExpandableListView list = open(R.id.action_latest_competitions);
        // Copenhagen was Canceled.
        assertEquals(Arrays.asList("Information", "Adjudicators & officials", "Cancel"), pages(list, 1));

        MainActivity activity = (MainActivity) list.getContext();
        // Switching the drawer item in the same activity replaces the list, so the view is looked
        // up again rather than reused.
        AppHost.tapDrawerItem(activity, R.id.action_future_competitions);
        list = activity.findViewById(R.id.expandableListView1);
        // Vienna is in PreRegistration: no participants yet.
        assertEquals(Arrays.asList("Information", "Adjudicators & officials", "Cancel"), pages(list, 0));
    }

    @Test
    public void filterDialogsNarrowTheListAndAreKept() throws Exception {
        ExpandableListView list = open(R.id.action_latest_competitions);
        MainActivity activity = (MainActivity) list.getContext();
        // Each dialog: untick "all", tick the rows wanted, OK.
        filter(activity, R.id.action_DanceGroup, 2, 7); // Latin, Show Dance Latin
        filter(activity, R.id.action_AgeGroup, 6); // Adult
        filter(activity, R.id.action_region, 4); // Europe
        // The three filters combine, and only one of Stuttgart's two competitions is left.
        assertEquals(Arrays.asList("Stuttgart (1)"), cities((ExpandableListView) activity.findViewById(R.id.expandableListView1)));

        // A second launch rebuilds the list from saved preferences alone. The same single group,
        // and the same ticked rows in each dialog, show that the choices were kept.
        MainActivity again = AppHost.launch().get();
        assertEquals(Arrays.asList("Stuttgart (1)"), cities((ExpandableListView) again.findViewById(R.id.expandableListView1)));
        assertEquals(Arrays.asList("Latin", "Show Dance Latin"), checkedRows(again, R.id.action_DanceGroup));
        assertEquals(Arrays.asList("Adult"), checkedRows(again, R.id.action_AgeGroup));
        assertEquals(Arrays.asList("Europe"), checkedRows(again, R.id.action_region));
    }

    @Test
    public void filterBitsSelectByDisciplineAgeAndRegionBeforeAndAfterTheDetails() throws Exception {
        // Single bits inside the discipline-and-age long: bits 24 and 26 together, bit 25, and bit
        // 30. Each is combined with ALL_DISCIPLINES so that only the age bits narrow the list.
        long youthAndSeniorI = (1L << 24) | (1L << 26), adult = 1L << 25, pdAdult = 1L << 30;
        // Before the details, the age is read from the competition's name.
        assertEquals(Arrays.asList("Tokyo (1)", "Warsaw (1)"), filtered(ALL_DISCIPLINES | youthAndSeniorI, ALL_REGIONS));
        assertEquals(Arrays.asList("Blackpool (1)"), filtered(ALL_DISCIPLINES | pdAdult, ALL_REGIONS));

        // A launch with every bit set shows all groups, so each can be expanded and have its
        // details downloaded.
        ExpandableListView list = filteredList(ALL_DISCIPLINES | ALL_AGES, ALL_REGIONS);
        // Groups are expanded from last to first. Expanding a group adds child rows only below it,
        // so the flat positions of the groups not yet tapped do not move.
        for (int group = list.getExpandableListAdapter().getGroupCount() - 1; group >= 0; group--)
            tap(list, ExpandableListView.getPackedPositionForGroup(group));
        // After them, from its age and division.
        assertEquals(Arrays.asList("Tokyo (1)", "Warsaw (1)"), filtered(ALL_DISCIPLINES | youthAndSeniorI, ALL_REGIONS));
        assertEquals(Arrays.asList("Blackpool (1)"), filtered(ALL_DISCIPLINES | pdAdult, ALL_REGIONS));
        assertEquals(Arrays.asList("Moscow (1)", "Shanghai (1)", "Stuttgart (2)"), filtered(ALL_DISCIPLINES | adult, ALL_REGIONS));
        // Standard and Ten Dance; Asia and the Middle East.
        assertEquals(Arrays.asList("Moscow (1)", "Copenhagen (1)", "Tokyo (1)", "Blackpool (1)", "Stuttgart (1)"), filtered(1L | (1L << 2) | ALL_AGES, ALL_REGIONS));
        // The region int holds 0x10 | 0x8, which is 24, with every discipline and age.
        assertEquals(Arrays.asList("Tokyo (1)", "Shanghai (1)"), filtered(ALL_DISCIPLINES | ALL_AGES, 0x10 | 0x8));
    }

    @Test
    public void competitionWithoutItsDetailsShowsItsNameWordByWord() throws Exception {
        ExpandableListView list = open(R.id.action_latest_competitions);
        // Offline, Tokyo's details can't be had: its row shows the name from the list.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tap(list, ExpandableListView.getPackedPositionForGroup(2));
        // Index 3 is the first row after group rows 0 to 2, so it is the first child of the
        // expanded group 2.
        assertEquals("World Open Senior I Standard\n" + LocalDate.now().minusDays(2), AppHost.texts(list).get(3));
    }

    @Test
    public void europeListsTheCompetitionsInIreland() throws Exception {
        // The saved lastNavigationID makes the next launch open the upcoming list directly. Region
        // mask 1 is the single region under test, and the 30-day window brings in five groups.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("future_nb_of_days", "30")
                .putInt("lastNavigationID", R.id.action_future_competitions)
                .putLong("lastSavedAgeGroupMaskInComp", ALL_DISCIPLINES | ALL_AGES).putInt("lastSavedRegionMaskInComp", 1).commit();
        assertEquals(Arrays.asList("Dublin (1)", "Paris (1)", "Vienna (1)", "Helsinki (1)", "Rimini (1)"),
                cities((ExpandableListView) AppHost.launch().get().findViewById(R.id.expandableListView1)));
    }

    @Test
    public void groupsTappedWhileADownloadRunsGetAllTheirDetails() throws Exception {
        for (int item : new int[] {R.id.action_latest_competitions, R.id.action_future_competitions}) {
            ExpandableListView list = open(item);
            // The last two groups are tapped. Expanding the last group adds rows only after it, so
            // the flat position of the group before it does not change between the two clicks.
            int last = list.getExpandableListAdapter().getGroupCount() - 1;
            // The second tap comes while the first group's download runs.
            for (int group : new int[] {last, last - 1}) {
                int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
                // Clicks directly, without tap, so runUntilDownloadsEnd is not called between the
                // two groups.
                list.performItemClick(list.getChildAt(flat - list.getFirstVisiblePosition()), flat, list.getItemIdAtPosition(flat));
            }
            AppHost.runUntilDownloadsEnd();
            ExpandableListAdapter adapter = list.getExpandableListAdapter();
            for (int group : new int[] {last, last - 1})
                for (int child = 0; child < adapter.getChildrenCount(group); child++) {
                    // A row with its details ends with its status.
                    String row = AppHost.texts(adapter.getChildView(group, child, false, null, list)).get(0);
                    assertTrue(row, row.endsWith(")"));
                }
        }
    }

    @Test
    public void competitionListsAreOnTheNewActivityAndKeepTheirFilterAfterTheProcessDied() throws Exception {
        for (int item : new int[] {R.id.action_latest_competitions, R.id.action_future_competitions}) {
            ActivityController<MainActivity> controller = AppHost.launch();
            AppHost.tapDrawerItem(controller.get(), item);
            // Row 4 is toggled after the "all" row is unticked. Whichever state it is left in, the
            // list before and after the process restart must match.
            filter(controller.get(), R.id.action_region, 4); // Europe, ticked or unticked
            // recreate replaces the activity as a configuration change does. assertSame then
            // checks that the list belongs to the new instance and not the old one.
            controller.recreate();
            AppHost.runUntilDownloadsEnd();
            ExpandableListView list = controller.get().findViewById(R.id.expandableListView1);
            assertSame(controller.get(), list.getContext());
            List<String> groups = AppHost.groups(list);
            Bundle state = new Bundle();
            // Goes through the lifecycle to saveInstanceState so the Bundle holds what the
            // activity saves before it is destroyed.
            controller.pause().stop().saveInstanceState(state).destroy();
            // A new process: the fragments' static filters are unset, only the saved state is left.
            for (Class<?> fragment : Arrays.asList(CompetitionsGroupsFragment.class, FutureCompetitionsGroupsFragment.class)) {
                // The values match each field's type: null for the object, a long 0L and an int 0.
                // They clear whatever the earlier run left in memory.
                ReflectionHelpers.setStaticField(fragment, "mDivision", null);
                ReflectionHelpers.setStaticField(fragment, "mAgeMask", 0L);
                ReflectionHelpers.setStaticField(fragment, "mRegionMask", 0);
            }
            // setup(state) hands the saved Bundle to the new activity's creation. The groups must
            // then come only from that state and from preferences.
            MainActivity again = Robolectric.buildActivity(MainActivity.class).setup(state).get();
            AppHost.runUntilDownloadsEnd();
            assertEquals(groups, AppHost.groups(again.findViewById(R.id.expandableListView1)));
        }
    }

    /** Starts the app, taps a drawer item and returns the competition list it shows. */
    private static ExpandableListView open(int drawerItem) throws InterruptedException {
        MainActivity activity = AppHost.launch().get();
        AppHost.tapDrawerItem(activity, drawerItem);
        return activity.findViewById(R.id.expandableListView1);
    }

    /** Starts the app on the latest competitions with these filters kept from before. */
    private static ExpandableListView filteredList(long disciplineAndAgeMask, int regionMask) throws InterruptedException {
        // The keys are written with commit, so they are on disk before launch and the new activity
        // reads them when it builds its list.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("lastNavigationID", R.id.action_latest_competitions)
                .putLong("lastSavedAgeGroupMaskInComp", disciplineAndAgeMask)
                .putInt("lastSavedRegionMaskInComp", regionMask).commit();
        return AppHost.launch().get().findViewById(R.id.expandableListView1);
    }

    private static List<String> filtered(long disciplineAndAgeMask, int regionMask) throws InterruptedException {
        return cities(filteredList(disciplineAndAgeMask, regionMask));
    }

    /** The group names without their date, e.g. "Stuttgart (2)". */
    private static List<String> cities(ExpandableListView list) {
        List<String> cities = new ArrayList<>();
        // Keeps the text after the first " - ". An ISO date has no spaced dash, so "<date> -
        // Stuttgart (2)" gives "Stuttgart (2)". The upcoming form "<date> (Mon) - Rimini (1)"
        // gives "Rimini (1)" the same way.
        for (String name : AppHost.groups(list)) cities.add(name.substring(name.indexOf(" - ") + 3));
        return cities;
    }

    private static String weekday(int days) {
        // Locale.US fixes the short English names, such as "Wed", whatever the default locale is.
        return LocalDate.now().plusDays(days).getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.US);
    }

    /** Taps a group or child row of the list, as a finger would, and lets the downloads end. */
    private static void tap(ExpandableListView list, long packedPosition) throws InterruptedException {
        // Packed positions name a group or child. The list needs the flat index of the row as
        // currently expanded, and the view among attached rows offset by the first visible
        // position.
        int flat = list.getFlatListPosition(packedPosition);
        list.performItemClick(list.getChildAt(flat - list.getFirstVisiblePosition()), flat, list.getItemIdAtPosition(flat));
        AppHost.runUntilDownloadsEnd();
    }

    /** Expands a group, taps its first competition and returns the pages its dialog offers. */
    private static List<String> pages(ExpandableListView list, int group) throws InterruptedException {
        tap(list, ExpandableListView.getPackedPositionForGroup(group));
        tap(list, ExpandableListView.getPackedPositionForChild(group, 0));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        List<String> texts = AppHost.texts(dialog.getWindow().getDecorView());
        // Dismissed so the next getLatestDialog cannot return this dialog again.
        dialog.dismiss();
        // Index 0 is the dialog title, so the result starts with the first page offered.
        return texts.subList(1, texts.size());
    }

    private static AlertDialog openFilter(MainActivity activity, int menuItem) throws InterruptedException {
        shadowOf(activity).clickMenuItem(menuItem);
        AppHost.runUntilDownloadsEnd();
        // getLatestDialog returns the dialog just opened by the menu click, as long as nothing
        // else showed a dialog after it.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void filter(MainActivity activity, int menuItem, int... rows) throws InterruptedException {
        AlertDialog dialog = openFilter(activity, menuItem);
        ListView list = dialog.getListView();
        // Tapping row 0, the "all" row, first lets the rows after it select just the wanted
        // values.
        list.performItemClick(null, 0, 0);
        for (int row : rows) list.performItemClick(null, row, row);
        // Presses the negative button. The assertions after each filter call rely on that press to
        // apply the ticked rows to the list.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.runUntilDownloadsEnd();
    }

    private static List<String> checkedRows(MainActivity activity, int menuItem) throws InterruptedException {
        AlertDialog dialog = openFilter(activity, menuItem);
        ListView list = dialog.getListView();
        List<String> checked = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Builds each row through the adapter rather than reading attached children, so rows
            // off screen are read as well.
            CheckedTextView row = (CheckedTextView) list.getAdapter().getView(i, null, list);
            if (row.isChecked()) checked.add(row.getText().toString());
        }
        // Closes the dialog with the same button filter uses. Nothing was ticked or unticked, so
        // the kept selection is unchanged.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        return checked;
    }
}
