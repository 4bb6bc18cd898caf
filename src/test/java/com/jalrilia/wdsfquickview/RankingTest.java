/*
 * Drives MainActivity under Robolectric through its ranking screens and checks what the content
 * frame shows, as a flat list of texts in view order. Each test opens the app through AppHost and
 * picks a drawer item. It then acts through the toolbar menu, the floating button, the swipe
 * refresh, the country dialog or taps on the list. Before asserting, it lets downloads end with
 * AppHost.runUntilDownloadsEnd. The top N, the last age group and the last country live in the
 * default shared preferences, which the tests write and read directly, so a changed top N shows
 * only after the next refresh. Names, ranks and points are those the ranking server's data gives.
 */
package com.jalrilia.wdsfquickview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrilia.wdsfquickview.profile.CoupleProfileActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

/**
 * The world ranking (drawer items Standard, Latin, Ten Dance) against the stand-in server: the
 * list, the settings' top N, the age-group menu, the country filter, the grouped view, reset,
 * refresh, the star and a tap on a couple.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class RankingTest {

    @Before
    public void setUp() throws Exception {
        AppHost.setUp();
    }

    /**
     * Opens the app and switches to one drawer entry; the tests assert on the returned activity
     * right away, so the entry's list is already on screen when tapDrawerItem returns.
     */
    private MainActivity start(int drawerItem) throws Exception {
        MainActivity activity = AppHost.launch().get();
        AppHost.tapDrawerItem(activity, drawerItem);
        return activity;
    }

    /**
     * The ranking's menu items sit on the toolbar, so lookups and taps go through the toolbar's
     * Menu.
     */
    private static Menu menu(MainActivity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    /**
     * performIdentifierAction with flag 0 runs the item's action as if the user chose it; the wait
     * that follows lets any download the item starts finish before the caller reads the screen.
     */
    private static void tapMenu(MainActivity activity, int item) throws Exception {
        menu(activity).performIdentifierAction(item, 0);
        AppHost.runUntilDownloadsEnd();
    }

    /**
     * The first entry is the list header, such as "General - Standard (Top 3)", followed by four
     * texts per couple.
     */
    private static List<String> screen(MainActivity activity) {
        return AppHost.texts(activity.findViewById(R.id.content_frame));
    }

    /**
     * The top N is stored as a string; commit() writes synchronously, so the next refresh already
     * reads the new value.
     */
    private static void setTopN(MainActivity activity, String n) {
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("top_rank_couples_max", n).commit();
    }

    /**
     * getCompoundDrawables returns left, top, right, bottom, so side 0 is the icon before the text
     * and 2 the one after it; the shadow reports the drawable resource the icon was made from,
     * which identifies the flag.
     */
    private static int flag(TextView view, int side) {
        return shadowOf(view.getCompoundDrawables()[side]).getCreatedFromResId();
    }

    @Test
    public void standardRankingShowsRankPointsCountryAndFlag() throws Exception {
        MainActivity activity = start(R.id.nav_top_gen_standard);

        // The toolbar carries only "Ranking"; discipline, age group and top N are in the list
        // header instead.
        assertEquals("Ranking", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        // Each couple gives four texts: the names, the discipline with rank and points, the
        // country and the division.
        assertEquals(Arrays.asList("General - Standard (Top 3)",
                "Ivan Petrov - Olga Ivanova", "Standard:  1 (1430 points)", "Russian Federation", "General Division",
                "Lukas Becker - Anna Schmidt", "Standard:  2 (1100 points)", "Germany", "General Division",
                "Wei Zhang - Li Wang", "Standard:  3 (760 points)", "China, People's Republic of", "General Division"),
                screen(activity));
        // The header is not a child of the list, so child 0 is the first couple, the one ranked 1,
        // shown by its Russian flag.
        View first = ((ListView) activity.findViewById(R.id.list)).getChildAt(0);
        assertEquals(R.drawable.ic_russia_flag, flag(first.findViewById(R.id.country), 0));
        // No couple has been starred in this test, so the star is unchecked.
        assertFalse(((CheckedTextView) first.findViewById(R.id.check)).isChecked());
    }

    @Test
    public void latinRankingKeepsTheSettingsTopNWhenTheFabRefreshesIt() throws Exception {
        MainActivity activity = start(R.id.nav_top_gen_latin);
        assertEquals(4, ((ListView) activity.findViewById(R.id.list)).getCount());

        // With N = 2: the Latin points 1250, 990, 990 and 820 give ranks 1, 2, 2 and 4, because
        // the server ranks a couple 1 plus the number of couples with more points, so three
        // couples pass the limit.
        setTopN(activity, "2");
        // The floating button reloads the ranking, which is when the new top N is read.
        activity.findViewById(R.id.fab).performClick();
        AppHost.runUntilDownloadsEnd();

        // Ranks up to 2 are kept, the tie at 2 included.
        assertEquals(Arrays.asList("General - Latin (Top 2)",
                "Marco Rossi - Giulia Bianchi", "Latin:  1 (1250 points)", "Italy", "General Division",
                "Wei Zhang - Li Wang", "Latin:  2 (990 points)", "China, People's Republic of", "General Division",
                "Jonas Weber - Lea Fischer", "Latin:  2 (990 points)", "Germany", "General Division"),
                screen(activity));
    }

    @Test
    public void ageGroupMenuOffersTheRankingAgesAndLoadsTheChosenRanking() throws Exception {
        MainActivity activity = start(R.id.nav_top_gen_standard);
        // These age groups are hidden while a ranking is shown; the next loop checks the ones
        // offered.
        for (int hidden : new int[]{R.id.All, R.id.JuniorI, R.id.JuniorII, R.id.JuvenileI, R.id.JuvenileII, R.id.Under21, R.id.RisingStar})
            assertFalse(menu(activity).findItem(hidden).isVisible());
        for (int shown : new int[]{R.id.Adult, R.id.PD_Adult, R.id.Youth, R.id.SeniorI, R.id.SeniorII, R.id.SeniorIII, R.id.SeniorIV})
            assertTrue(menu(activity).findItem(shown).isVisible());

        tapMenu(activity, R.id.SeniorI);
        assertEquals(Arrays.asList("General - Standard (Top 1)",
                "Hiroshi Tanaka - Yuki Suzuki", "Standard:  1 (900 points)", "Japan", "General Division"), screen(activity));
        // The choice is stored as the menu item's resource id, so it outlives a change of drawer
        // item; 0 is only the default read when nothing is stored.
        assertEquals(R.id.SeniorI, PreferenceManager.getDefaultSharedPreferences(activity).getInt("lastSavedAgeGroupId", 0));

        // Ten Dance has no senior ranking: the saved Senior I falls back to Adult.
        AppHost.tapDrawerItem(activity, R.id.nav_top_gen_10Dances);
        assertEquals(Arrays.asList("General - Ten Dance (Top 2)",
                "Jonas Weber - Lea Fischer", "Ten Dance:  1 (410 points)", "Germany", "General Division",
                "Ivan Petrov - Olga Ivanova", "Ten Dance:  2 (300 points)", "Russian Federation", "General Division"),
                screen(activity));
        assertFalse(menu(activity).findItem(R.id.SeniorI).isVisible());
        assertFalse(menu(activity).findItem(R.id.Youth).isVisible());

        AppHost.tapDrawerItem(activity, R.id.nav_top_gen_latin);
        // PD_Adult switches to the professional division, seen in the header prefix and in each
        // couple's division text.
        tapMenu(activity, R.id.PD_Adult);
        assertEquals(Arrays.asList("Professional - Latin (Top 2)",
                "Michael Johnson - Emily Davis", "Latin:  1 (1500 points)", "United States", "Professional Division",
                "Taras Bondarenko - Oksana Melnyk", "Latin:  2 (1320 points)", "Ukraine", "Professional Division"),
                screen(activity));
    }

    @Test
    public void countryFilterShowsOneCountryAndItsRefreshStoresOnlyThatCountry() throws Exception {
        MainActivity activity = start(R.id.nav_top_gen_latin);
        tapMenu(activity, R.id.menu_countryFilter);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView countries = dialog.getListView();
        // Before any choice, the dialog checks position 0 of R.array.countries.
        assertEquals(0, countries.getCheckedItemPosition());

        // The position is found by name, so the test does not depend on where Germany sits in the
        // array.
        int germany = Arrays.asList(activity.getResources().getStringArray(R.array.countries)).indexOf("Germany");
        // A click on a single-choice item applies the country and closes the dialog, as the
        // assertions below show; the view is null and the id equals the position.
        countries.performItemClick(null, germany, germany);
        AppHost.runUntilDownloadsEnd();
        assertFalse(dialog.isShowing());
        // Only German couples remain, but they keep their world ranks, 2 and 4. The header becomes
        // "<count> couples from <country> in <discipline> - <age group>".
        assertEquals(Arrays.asList("2 couples from Germany in General - Latin - Adult",
                "Jonas Weber - Lea Fischer", "Latin:  2 (990 points)", "Germany", "General Division",
                "Lukas Becker - Anna Schmidt", "Latin:  4 (820 points)", "Germany", "General Division"),
                screen(activity));

        // A refresh with a country keeps that country's first N couples of the world ranking.
        setTopN(activity, "1");
        // With N = 1, of Germany's world ranks 2 and 4 only the first couple stays, and the header
        // turns singular ("1 couple").
        AppHost.swipe(activity.findViewById(R.id.swipeRefresh));
        assertEquals(Arrays.asList("1 couple from Germany in General - Latin - Adult",
                "Jonas Weber - Lea Fischer", "Latin:  2 (990 points)", "Germany", "General Division"),
                screen(activity));
        // The chosen country is saved under "lastCountry", next to the top N in the same
        // preferences.
        assertEquals("Germany", PreferenceManager.getDefaultSharedPreferences(activity).getString("lastCountry", ""));
    }

    @Test
    public void groupedViewShowsCountriesWithFlagsAndResetUngroupsIt() throws Exception {
        MainActivity activity = start(R.id.nav_top_gen_latin);
        // One menu item toggles grouping; its title switches to the opposite action.
        tapMenu(activity, R.id.menu_group_country);
        assertEquals("Ungroup countries", menu(activity).findItem(R.id.menu_group_country).getTitle());
        // Collapsed, there is one row per country with its couple count: 3 countries and 4
        // couples, the four Latin couples of the ungrouped list.
        assertEquals(Arrays.asList("General - Latin : 3 countries, 4 couples",
                "Germany (2)", "Italy (1)", "China, People's Republic of (1)"), screen(activity));
        ExpandableListView groups = activity.findViewById(R.id.expandableListView1);
        // Group rows draw the flag after the name (side 2), while couple rows draw it before the
        // country (side 0).
        assertEquals(R.drawable.ic_germany_flag, flag((TextView) groups.getChildAt(0), 2));
        assertEquals(R.drawable.ic_italy_flag, flag((TextView) groups.getChildAt(1), 2));

        // Expanding Germany numbers its couples within the group, "1:" and "2:", while they keep
        // their world ranks 2 and 4.
        groups.expandGroup(0);
        AppHost.runUntilDownloadsEnd();
        assertEquals(Arrays.asList("General - Latin : 3 countries, 4 couples", "Germany (2)",
                "1: Jonas Weber - Lea Fischer", "Latin:  2 (990 points)", "Germany", "General Division",
                "2: Lukas Becker - Anna Schmidt", "Latin:  4 (820 points)", "Germany", "General Division",
                "Italy (1)", "China, People's Republic of (1)"), screen(activity));

        // The star of a grouped couple adds it to the favourites.
        CheckedTextView star = groups.getChildAt(1).findViewById(R.id.check);
        // Visible child 0 is the Germany group row, so child 1 is its first couple, Jonas Weber -
        // Lea Fischer.
        star.performClick();
        assertTrue(star.isChecked());

        // A tap on a grouped couple opens its profile.
        groups.performItemClick(groups.getChildAt(1), 1, 0);
        // The profile intent carries both partners' MINs, the couple id and the couple name as
        // extras.
        AppHost.assertStarted(CoupleProfileActivity.class, "ManMIN", "10045101", "WomanMIN", "10045102",
                "COUPLE_ID", "rls-4510", "COUPLE_NAME", "Jonas Weber - Lea Fischer");

        // Refresh leaves the grouped view: the menu title reverts and the header is the ungrouped
        // "Top 4" one.
        tapMenu(activity, R.id.menu_refresh);
        assertEquals("Group by country", menu(activity).findItem(R.id.menu_group_country).getTitle());
        assertEquals("General - Latin (Top 4)", screen(activity).get(0));
        ListView list = activity.findViewById(R.id.list);
        // Child 2 of the plain list is the third couple, Jonas Weber (rank 2, after Marco Rossi
        // and the tied Wei Zhang), so the star set in the grouped view was kept.
        assertTrue(((CheckedTextView) list.getChildAt(2).findViewById(R.id.check)).isChecked());
    }

    @Test
    public void groupedViewIsShownAgainAfterTheProcessWasKilled() throws Exception {
        // The controller is kept so that its state can be saved as the system does before killing
        // the process.
        ActivityController<MainActivity> controller = AppHost.launch();
        AppHost.tapDrawerItem(controller.get(), R.id.nav_top_gen_latin);
        tapMenu(controller.get(), R.id.menu_group_country);
        Bundle saved = new Bundle();
        controller.saveInstanceState(saved);

        // A new activity built from the saved bundle plays the restarted process; it must come
        // back grouped without any menu tap.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup(saved).get();
        AppHost.runUntilDownloadsEnd();
        assertEquals(Arrays.asList("General - Latin : 3 countries, 4 couples",
                "Germany (2)", "Italy (1)", "China, People's Republic of (1)"), screen(again));
    }

    @Test
    public void starAddsAndRemovesAFavourite() throws Exception {
        MainActivity activity = start(R.id.nav_top_gen_standard);
        ((ListView) activity.findViewById(R.id.list)).getChildAt(1).findViewById(R.id.check).performClick();
        // Tapping the same drawer item again reloads the list, so the checked star on child 1
        // (Lukas Becker) shows that the favourite was stored, not just drawn.
        AppHost.tapDrawerItem(activity, R.id.nav_top_gen_standard);
        CheckedTextView star = ((ListView) activity.findViewById(R.id.list)).getChildAt(1).findViewById(R.id.check);
        assertTrue(star.isChecked());
        star.performClick();
        assertFalse(star.isChecked());
        // After the only favourite is unstarred, the favourites screen counts 0 couples.
        AppHost.tapDrawerItem(activity, R.id.nav_favorites);
        assertEquals("0 couples in Favorites", screen(activity).get(0));
    }

    @Test
    public void tapOnARankedCoupleOpensItsProfile() throws Exception {
        MainActivity activity = start(R.id.nav_top_gen_standard);
        ListView list = activity.findViewById(R.id.list);
        // Position 1 is the second-ranked couple; the id passed is the adapter's own id for that
        // row.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));

        AppHost.assertStarted(CoupleProfileActivity.class, "ManMIN", "10045011", "WomanMIN", "10045012",
                "COUPLE_ID", "rls-4501", "COUPLE_NAME", "Lukas Becker - Anna Schmidt");
    }
}
