package com.jalrilia.wdsfquickview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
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
        AppHost.startStandIn();
        AppHost.installProviders();
    }

    private MainActivity start(int drawerItem) throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.runUntilDownloadsEnd();
        AppHost.tapDrawerItem(activity, drawerItem);
        return activity;
    }

    private static List<String> screen(MainActivity activity) {
        return AppHost.texts(activity.findViewById(R.id.content_frame));
    }

    private static void star(MainActivity activity, int row) {
        ((ListView) activity.findViewById(R.id.list)).getChildAt(row).findViewById(R.id.check).performClick();
    }

    private static Intent tap(ListView list, int row) {
        list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** SwipeRefreshLayout calls its listener at the end of a drag; the host has no finger. */
    private static void swipe(MainActivity activity) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(R.id.swipeRefresh))).onRefresh();
        AppHost.runUntilDownloadsEnd();
    }

    private static void search(MainActivity activity, String name) throws Exception {
        ((EditText) activity.findViewById(R.id.name)).setText(name);
        activity.findViewById(R.id.searchButton).performClick();
        AppHost.runUntilDownloadsEnd();
    }

    @Test
    public void favouritesShowTheStarredCoupleWithItsRanks() throws Exception {
        MainActivity activity = start(R.id.nav_top_gen_latin);
        star(activity, 3);

        AppHost.tapDrawerItem(activity, R.id.nav_favorites);
        assertEquals("Favorites", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        // The couple was ranked in the Standard ranking at start-up and in the Latin one.
        assertEquals(Arrays.asList("1 couple in Favorites", "Lukas Becker - Anna Schmidt", "Adult", "Germany",
                "General Division", "Adult:\nStandard:  2 (1100 points)\nLatin:  4 (820 points)"), screen(activity));
    }

    @Test
    public void refreshReadsEachFavouriteFromTheServerAndATapOpensWhatItsRowHolds() throws Exception {
        // A favourite stored from an earlier Youth ranking, without its partners' MINs.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.runUntilDownloadsEnd();
        new WDSFCouplesProvider().addCouple("Marco Rossi - Giulia Bianchi", "Italy", "rls-4502", "General", "Youth",
                "Active", "false", "false", "false", "true", 0, "");
        AppHost.tapDrawerItem(activity, R.id.nav_favorites);
        assertEquals(Arrays.asList("1 couple in Favorites", "Marco Rossi - Giulia Bianchi", "Youth", "Italy",
                "General Division"), screen(activity));

        ListView list = activity.findViewById(R.id.list);
        Intent participations = tap(list, 0);
        assertEquals(ParticipantsListActivity.class.getName(), participations.getComponent().getClassName());
        assertEquals("rls-4502", participations.getStringExtra("coupleID"));
        assertEquals("Marco Rossi - Giulia Bianchi (Italy)", participations.getStringExtra("Title"));

        swipe(activity);
        assertEquals(Arrays.asList("1 couple in Favorites", "Marco Rossi - Giulia Bianchi", "Adult", "Italy",
                "General Division"), screen(activity));
        Intent profile = tap((ListView) activity.findViewById(R.id.list), 0);
        assertEquals(CoupleProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("10045021", profile.getStringExtra("ManMIN"));
        assertEquals("10045022", profile.getStringExtra("WomanMIN"));
        assertEquals("rls-4502", profile.getStringExtra("COUPLE_ID"));
        assertEquals("Marco Rossi - Giulia Bianchi", profile.getStringExtra("COUPLE_NAME"));
    }

    @Test
    public void starRemovesAFavouriteAndTheEmptyListShowsTheHint() throws Exception {
        MainActivity activity = start(R.id.nav_top_gen_standard);
        star(activity, 0);
        AppHost.tapDrawerItem(activity, R.id.nav_favorites);
        CheckedTextView favourite = ((ListView) activity.findViewById(R.id.list)).getChildAt(0).findViewById(R.id.check);
        assertTrue(favourite.isChecked());

        favourite.performClick();
        assertFalse(favourite.isChecked());
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_refresh, 0);
        AppHost.runUntilDownloadsEnd();
        assertEquals(Arrays.asList("0 couples in Favorites", "Swipe down to refresh"), screen(activity));
    }

    @Test
    public void searchShowsTheResultsActivityOnAPhoneAndItsStarAddsAFavourite() throws Exception {
        MainActivity activity = start(R.id.nav_add_favorite_couples);
        assertEquals("Add favorites", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        ((CheckBox) activity.findViewById(R.id.CategoryYouth)).setChecked(true);
        // "Ro" starts Rossi (Adult) and Romano (Youth); the Youth box leaves one couple.
        search(activity, "Ro");

        Intent results = shadowOf(activity).getNextStartedActivity();
        assertEquals(FavoritesSearchResultAct.class.getName(), results.getComponent().getClassName());
        assertEquals("Ro", results.getStringExtra("query"));
        assertEquals("Favorites", results.getStringExtra("discipline_filter"));
        assertEquals("All", results.getStringExtra("age_group_filter"));
        assertEquals("%", results.getStringExtra("division_filter"));
        FavoritesSearchResultAct resultsScreen = Robolectric.buildActivity(FavoritesSearchResultAct.class, results).setup().get();
        AppHost.runUntilDownloadsEnd();
        View content = resultsScreen.findViewById(R.id.add_favorites_search_detail_container);
        assertEquals(Arrays.asList("1 couple for \"Ro\"", "Luca Ferrari - Sara Romano", "Youth", "Italy", "General Division"),
                AppHost.texts(content));

        ListView list = content.findViewById(R.id.list);
        list.getChildAt(0).findViewById(R.id.check).performClick();
        Intent profile = tap(list, 0);
        assertEquals(CoupleProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("10045111", profile.getStringExtra("ManMIN"));
        assertEquals("10045112", profile.getStringExtra("WomanMIN"));
        assertEquals("rls-4511", profile.getStringExtra("COUPLE_ID"));

        AppHost.tapDrawerItem(activity, R.id.nav_favorites);
        assertEquals(Arrays.asList("1 couple in Favorites", "Luca Ferrari - Sara Romano", "Youth", "Italy",
                "General Division"), screen(activity));
    }

    @Test
    @Config(qualifiers = "sw600dp-w1024dp-h768dp")
    public void searchShowsTheResultsBesideTheFormOnATablet() throws Exception {
        MainActivity activity = start(R.id.nav_add_favorite_couples);
        search(activity, "becker");

        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(Arrays.asList("1 couple for \"becker\"", "Lukas Becker - Anna Schmidt", "Adult", "Germany",
                "General Division", "Adult:\nStandard:  2 (1100 points)"),
                AppHost.texts(activity.findViewById(R.id.search_result_container)));
    }

    @Test
    public void aOneLetterNameIsRefused() throws Exception {
        MainActivity activity = start(R.id.nav_add_favorite_couples);
        search(activity, "B");

        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(MainActivity.ismDownloading());
        assertTrue(AppHost.texts(activity.getWindow().getDecorView()).contains("Please enter at least 2 characters"));
    }
}
