/*
 * Covers the favourites screen and the couple search that adds to it, both shown in MainActivity's
 * content frame and reached through the drawer. Favourites are starred from ranking rows or search
 * results, or written straight through WDSFCouplesProvider. The tests check that each favourite
 * shows its ranks for every age group, and that refresh rereads a favourite and so changes what a
 * tap opens. The search tests cover a phone, which starts FavoritesSearchResultAct, and a tablet,
 * which shows results beside the form. A search ending after the screen was stopped or left, and a
 * one-letter query, are covered too. Helpers wait for downloads wherever a server answer must
 * arrive before views are read.
 */
package com.jalrilia.wdsfquickview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;

import com.jalrilia.wdsfquickview.database.WDSFCouplesProvider;
import com.jalrilia.wdsfquickview.favorites.FavoritesSearchResultAct;
import com.jalrilia.wdsfquickview.profile.CoupleProfileActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/**
 * The favourites (drawer item Favorites) and the couple search that adds them (drawer item Add
 * favorites) against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class FavouritesTest {

    @Before
    public void setUp() throws Exception {
        AppHost.setUp();
    }

    /**
     * Launches MainActivity and switches the content frame to the given drawer item.
     */
    private MainActivity start(int drawerItem) throws Exception {
        MainActivity activity = AppHost.launch().get();
        AppHost.tapDrawerItem(activity, drawerItem);
        return activity;
    }

    /**
     * Every text in the content frame, in view order, so whole screens compare as one list.
     */
    private static List<String> screen(MainActivity activity) {
        return AppHost.texts(activity.findViewById(R.id.content_frame));
    }

    /**
     * Taps the star check on a laid-out row; row indexes count visible children, not adapter
     * positions.
     */
    private static void star(MainActivity activity, int row) {
        ((ListView) activity.findViewById(R.id.list)).getChildAt(row).findViewById(R.id.check).performClick();
    }

    /**
     * Passes the row view, its position and its adapter id, as a real item click would.
     */
    private static void tap(ListView list, int row) {
        list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
    }

    /**
     * Sets the name field, presses Search and waits, so results are ready on return.
     */
    private static void search(MainActivity activity, String name) throws Exception {
        ((EditText) activity.findViewById(R.id.name)).setText(name);
        activity.findViewById(R.id.searchButton).performClick();
        AppHost.runUntilDownloadsEnd();
    }

    @Test
    public void favouritesShowTheStarredCoupleWithItsRanks() throws Exception {
        // Row 3 of the General Latin ranking is Lukas Becker - Anna Schmidt.
        MainActivity activity = start(R.id.nav_top_gen_latin);
        star(activity, 3);

        // Favorites is opened from the same activity, so the star is read back from storage.
        AppHost.tapDrawerItem(activity, R.id.nav_favorites);
        assertEquals("Favorites", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        // The couple was ranked in the Standard ranking at start-up and in the Latin one.
        assertEquals(Arrays.asList("1 couple in Favorites", "Lukas Becker - Anna Schmidt", "Adult", "Germany",
                "General Division", "Adult:\nStandard:  2 (1100 points)\nLatin:  4 (820 points)"), screen(activity));
    }

    @Test
    public void favouritesShowTheRanksOfEveryAgeGroupAndUnstarringOneLeavesTheOthers() throws Exception {
        // Row 1 of the General Ten Dance ranking is Ivan Petrov - Olga Ivanova, ranked 2 there.
        MainActivity activity = start(R.id.nav_top_gen_10Dances);
        star(activity, 1);
        // Ranked earlier in a Youth ranking, and a favourite whose id is part of Jonas Weber's (rls-4510).
        WDSFCouplesProvider couples = new WDSFCouplesProvider();
        // The rank 5 and points "200" come back as the Youth Latin line under this couple.
        couples.addCouple("Ivan Petrov - Olga Ivanova", "Russian Federation", "rls-4503", "General", "Youth",
                "Active", "false", "false", "true", "false", 5, "200");
        couples.addCouple("Anton Lis - Vera Lis", "Ukraine", "rls-451", "General", "Adult",
                "Active", "false", "false", "false", "true", 0, "");
        // Row 0 of the Ten Dance ranking is Jonas Weber - Lea Fischer.
        star(activity, 0);

        AppHost.tapDrawerItem(activity, R.id.nav_favorites);
        // Here the three favourites appear with names in alphabetical order. Ivan Petrov's Youth
        // ranks are listed with his Adult ones, and rls-451 stays a separate favourite from
        // rls-4510.
        assertEquals(Arrays.asList("3 couples in Favorites", "Anton Lis - Vera Lis", "Adult", "Ukraine", "General Division",
                "Ivan Petrov - Olga Ivanova", "Adult", "Russian Federation", "General Division",
                "Youth:\nLatin:  5 (200 points)\nAdult:\nTen Dance:  2 (300 points)\nStandard:  1 (1430 points)",
                "Jonas Weber - Lea Fischer", "Adult", "Germany", "General Division", "Adult:\nTen Dance:  1 (410 points)"),
                screen(activity));

        // Row 0 is now Anton Lis - Vera Lis; unstarring it leaves the other two favourites.
        star(activity, 0);
        AppHost.tapDrawerItem(activity, R.id.nav_favorites);
        assertEquals("2 couples in Favorites", screen(activity).get(0));
    }

    @Test
    public void refreshReadsEachFavouriteFromTheServerAndATapOpensWhatItsRowHolds() throws Exception {
        // A favourite stored from an earlier Youth ranking, without its partners' MINs.
        MainActivity activity = AppHost.launch().get();
        // Stored as Youth with no MINs, so the favourite can open only the competitions list.
        new WDSFCouplesProvider().addCouple("Marco Rossi - Giulia Bianchi", "Italy", "rls-4502", "General", "Youth",
                "Active", "false", "false", "false", "true", 0, "");
        AppHost.tapDrawerItem(activity, R.id.nav_favorites);
        assertEquals(Arrays.asList("1 couple in Favorites", "Marco Rossi - Giulia Bianchi", "Youth", "Italy",
                "General Division"), screen(activity));

        // With no MINs in the row, a tap opens the couple's competitions titled with the country
        // in parentheses.
        tap(activity.findViewById(R.id.list), 0);
        AppHost.assertStarted(ParticipantsListActivity.class, "coupleID", "rls-4502", "Title", "Marco Rossi - Giulia Bianchi (Italy)");

        // The swipe rereads the couple from the server, which returns Adult and fills in both
        // MINs.
        AppHost.swipe(activity.findViewById(R.id.swipeRefresh));
        assertEquals(Arrays.asList("1 couple in Favorites", "Marco Rossi - Giulia Bianchi", "Adult", "Italy",
                "General Division"), screen(activity));
        // The same row now holds MINs, so a tap opens the profile instead.
        tap(activity.findViewById(R.id.list), 0);
        AppHost.assertStarted(CoupleProfileActivity.class, "ManMIN", "10045021", "WomanMIN", "10045022",
                "COUPLE_ID", "rls-4502", "COUPLE_NAME", "Marco Rossi - Giulia Bianchi");
    }

    @Test
    public void starRemovesAFavouriteAndTheEmptyListShowsTheHint() throws Exception {
        MainActivity activity = start(R.id.nav_top_gen_standard);
        star(activity, 0);
        AppHost.tapDrawerItem(activity, R.id.nav_favorites);
        // The favourites row carries its own star, already checked.
        CheckedTextView favourite = ((ListView) activity.findViewById(R.id.list)).getChildAt(0).findViewById(R.id.check);
        assertTrue(favourite.isChecked());

        // Unchecking removes the favourite; the refresh from the menu then reloads the list
        // without it.
        favourite.performClick();
        assertFalse(favourite.isChecked());
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_refresh, 0);
        AppHost.runUntilDownloadsEnd();
        // With no favourites, the count reads 0 and the pull-to-refresh hint is shown.
        assertEquals(Arrays.asList("0 couples in Favorites", "Swipe down to refresh"), screen(activity));
    }

    @Test
    public void searchShowsTheResultsActivityOnAPhoneAndItsStarAddsAFavourite() throws Exception {
        MainActivity activity = start(R.id.nav_add_favorite_couples);
        assertEquals("Add favorites", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        ((CheckBox) activity.findViewById(R.id.CategoryYouth)).setChecked(true);
        // "Ro" starts Rossi (Adult) and Romano (Youth); the Youth box leaves one couple.
        search(activity, "Ro");

        // On a phone the search is handed to FavoritesSearchResultAct through these extras, and
        // the query is kept as typed.
        Intent results = AppHost.assertStarted(FavoritesSearchResultAct.class, "query", "Ro", "discipline_filter", "Favorites",
                "age_group_filter", "All", "division_filter", "%");
        // The results activity is built from the captured intent, as the system would start it.
        FavoritesSearchResultAct resultsScreen = Robolectric.buildActivity(FavoritesSearchResultAct.class, results).setup().get();
        AppHost.runUntilDownloadsEnd();
        View content = resultsScreen.findViewById(R.id.add_favorites_search_detail_container);
        assertEquals(Arrays.asList("1 couple for \"Ro\"", "Luca Ferrari - Sara Romano", "Youth", "Italy", "General Division"),
                AppHost.texts(content));

        ListView list = content.findViewById(R.id.list);
        // Starring in the results adds the couple to favourites before the tap opens its profile.
        list.getChildAt(0).findViewById(R.id.check).performClick();
        tap(list, 0);
        AppHost.assertStarted(CoupleProfileActivity.class, "ManMIN", "10045111", "WomanMIN", "10045112", "COUPLE_ID", "rls-4511");

        // The main activity's favourites read the couple stored from the results screen.
        AppHost.tapDrawerItem(activity, R.id.nav_favorites);
        assertEquals(Arrays.asList("1 couple in Favorites", "Luca Ferrari - Sara Romano", "Youth", "Italy",
                "General Division"), screen(activity));
    }

    @Test
    @Config(qualifiers = "sw600dp-w1024dp-h768dp")
    public void searchShowsTheResultsBesideTheFormOnATablet() throws Exception {
        MainActivity activity = start(R.id.nav_add_favorite_couples);
        search(activity, "becker");

        // On a tablet nothing is started; the results fill the container beside the form.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(Arrays.asList("1 couple for \"becker\"", "Lukas Becker - Anna Schmidt", "Adult", "Germany",
                "General Division", "Adult:\nStandard:  2 (1100 points)"),
                AppHost.texts(activity.findViewById(R.id.search_result_container)));

        // Both surnames of one couple: each word is matched on its own.
        search(activity, "Becker Schmidt");
        // A match needs each word, so two surnames of one couple still find just that couple.
        assertEquals("1 couple for \"Becker Schmidt\"", AppHost.texts(activity.findViewById(R.id.search_result_container)).get(0));
    }

    @Test
    @Config(qualifiers = "sw600dp-w1024dp-h768dp")
    public void aSearchEndingWhileTheScreenIsStoppedOrLeftDoesNotCrash() throws Exception {
        // The controller is kept so the test can drive the lifecycle while the search runs.
        ActivityController<MainActivity> controller = AppHost.launch();
        MainActivity activity = controller.get();
        AppHost.tapDrawerItem(activity, R.id.nav_add_favorite_couples);
        ((EditText) activity.findViewById(R.id.name)).setText("becker");
        activity.findViewById(R.id.searchButton).performClick();
        // The screen is paused, saved and stopped before the answer arrives, so the results land
        // while it is stopped.
        controller.pause().saveInstanceState(new Bundle()).stop();
        AppHost.runUntilDownloadsEnd();
        // Back in the foreground, the results from the stopped period are on screen.
        controller.start().resume();
        assertEquals("1 couple for \"becker\"", AppHost.texts(activity.findViewById(R.id.search_result_container)).get(0));

        // Left while the search runs: the screen is gone before the answer comes.
        activity.findViewById(R.id.searchButton).performClick();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_favorites, 0);
        // Runs the fragment switch at once, so the search fragment is gone before the answer
        // comes.
        activity.getSupportFragmentManager().executePendingTransactions();
        AppHost.runUntilDownloadsEnd();
        // The answer arriving after leaving does not bring back the search screen.
        assertEquals("Favorites", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
    }

    @Test
    public void aOneLetterNameIsRefused() throws Exception {
        MainActivity activity = start(R.id.nav_add_favorite_couples);
        // A one-letter name is rejected before any download starts.
        search(activity, "B");

        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(MainActivity.ismDownloading());
        // The refusal message is looked for across the whole window.
        assertTrue(AppHost.texts(activity.getWindow().getDecorView()).contains("Please enter at least 2 characters"));
    }
}
