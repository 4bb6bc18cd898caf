/*
 * Hosts the app's main screen: a navigation drawer, a toolbar menu and a floating refresh button
 * around one content frame, whose fragment is swapped for the current mode (ranking couples,
 * favorites, latest or upcoming competitions, profile, age groups, countries). A set of isIn*
 * flags records the mode. Drawer and menu handlers update those flags, build the matching fragment
 * through showFragment and persist the choice to default SharedPreferences, and onCreate replays
 * those preferences, or the saved Bundle, to reopen the same screen. Competition lists are
 * filtered by two masks, one combining age-group and discipline bits and one for regions, which
 * are edited in multi-choice dialogs that map list positions to bits through parallel arrays.
 * Search and view intents reach the current fragment through handleIntent.
 */
package com.jalrilia.wdsfquickview;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.autofill.AutofillManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.jalrilia.wdsfquickview.AgeGroup.AgesGroupsFragment;
import com.jalrilia.wdsfquickview.CompetitionGroup.CompetitionsGroupsFragment;
import com.jalrilia.wdsfquickview.CompetitionGroup.FutureCompetitionsGroupsFragment;
import com.jalrilia.wdsfquickview.CountryGroup.CountriesGroupsFragment;
import com.jalrilia.wdsfquickview.WDSF.WDSF_API;
import com.jalrilia.wdsfquickview.WDSF.WDSF_CONST;
import com.jalrilia.wdsfquickview.database.WDSFCountriesAdapterWithIndex;
import com.jalrilia.wdsfquickview.database.WDSFCouplesFragment;
import com.jalrilia.wdsfquickview.database.WDSFCouplesProvider;
import com.jalrilia.wdsfquickview.database.WDSFFavoritesFragment;
import com.jalrilia.wdsfquickview.database.WDSFLicensesProvider;
import com.jalrilia.wdsfquickview.database.WDSFPersonsProvider;
import com.jalrilia.wdsfquickview.favorites.AddFavoritesFragment;
import com.jalrilia.wdsfquickview.profile.AddProfileFragment;
import com.jalrilia.wdsfquickview.profile.ShowProfileFragment;
import com.jalrilia.wdsfquickview.settings.SettingsActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * Also acts as the drawer's item listener, so onNavigationItemSelected is where most mode changes
 * start; onCreate and onStart rebuild the same modes from stored state.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Reads the download flag; being static, it is one value for the whole process and can be
     * queried by any class without a reference to this activity.
     */
    public static boolean ismDownloading() {
        return mDownloading;
    }

    /**
     * Sets the static flag; the ranking branch of onNavigationItemSelected clears it before
     * building a new couples list, and onSaveInstanceState stores it so it survives recreation.
     */
    public static void setDownloading(boolean mDownloading) {
        MainActivity.mDownloading = mDownloading;
    }

    private static boolean mDownloading = false;
    /**
     * Division handed to list fragments: "General", "Professional" when the professional adult
     * item is chosen, or "%" for favorites, profile, ages and countries; on a fresh start it stays
     * null until manageAdultAgeGroupForRanking or the default branch assigns it.
     */
    private String mDivision;
    /**
     * Mode label: "Standard", "Latin" or "TenDances" for rankings, and "Favorites" for the other
     * non-competition screens; getNavigationID, manageAdultAgeGroupForRanking and
     * onPrepareOptionsMenu compare against these exact strings.
     */
    private String mDiscipline;
    /**
     * Selected country filter, where "All" means no filter; the country dialog converts its "All
     * countries" row into "All" before storing it here.
     */
    private String mCountry;
    private String mRegion;
    /**
     * Discipline as written into request URLs ("STANDARD", "LATIN", "TEN%20DANCE"), persisted as
     * lastDisciplineInURL by setSavedAgeGroupId.
     */
    private String mDisciplineInURL;
    /**
     * Age-group label currently applied to the ranking or favorites list; onPrepareOptionsMenu
     * turns it into the title of the age-group menu item.
     */
    private String mAgeGroup;
    /**
     * Last age-group label picked for rankings; manageAdultAgeGroupForRanking starts from it
     * whenever a ranking discipline is opened.
     */
    private String mSavedAgeGroup;
    /**
     * Competition filter that holds both age-group bits and discipline bits in one long: the age
     * dialog and the discipline dialog both set and clear bits in this same value.
     */
    private long mAgeGroupMaskInComp;
    /**
     * Competition region filter, one bit per entry of regionsId.
     */
    private int mRegionMaskInComp;
    /**
     * Copy of mAgeGroupMaskInComp taken when an age or discipline dialog is confirmed, and written
     * to preferences as lastSavedAgeGroupMaskInComp.
     */
    private long mSavedAgeGroupMaskInComp;
    /**
     * Copy of the region mask taken when the region dialog is confirmed, persisted as
     * lastSavedRegionMaskInComp.
     */
    private int mSavedRegionMaskInComp;
    /**
     * Menu item id of the checked age group; onPrepareOptionsMenu checks the item with this id,
     * and setAgeGroupId leaves it unchanged while a competitions mode is active.
     */
    private int mAgeGroupId;
    /**
     * Menu item id of the age group remembered for rankings, persisted as lastSavedAgeGroupId; the
     * age menu handler does not store Under 21 or Rising Star here.
     */
    private int mSavedAgeGroupId;

    /**
     * Current instance of each mode's fragment; each stays null until its mode is first shown, and
     * after recreation onStart fills a null field from the fragment the FragmentManager kept under
     * that mode's tag.
     */
    private WDSFCouplesFragment fragmentCouples = null;
    private WDSFFavoritesFragment fragmentFavorites = null;
    private CompetitionsGroupsFragment fragmentLatestCompetitions = null;
    private FutureCompetitionsGroupsFragment fragmentFutureCompetitions = null;
    private AddProfileFragment fragmentAddProfile = null;
    private AgesGroupsFragment fragmentAgeGroups = null;
    private CountriesGroupsFragment fragmentCountriesGroups = null;

    /**
     * Labels for the competition age dialog; row i pairs with ageGroupsId[i], so both arrays must
     * keep the same order and length (14).
     */
    CharSequence[] ageGroups;
    /**
     * Age-group bits paired by index with ageGroups.
     */
    long[] ageGroupsId;
    /**
     * Discipline labels paired by index with disciplinesId (19 entries), read by the discipline
     * dialog.
     */
    CharSequence[] disciplines;
    long[] disciplinesId;
    /**
     * Region labels paired by index with regionsId (7 entries); index 0 is the "all" entry in all
     * three label arrays, and the dialogs treat row 0 specially.
     */
    CharSequence[] regions;
    int[] regionsId;
    /**
     * Labels currently ticked in each dialog, rebuilt from a mask by the initSelected* methods and
     * compared with the label arrays through contains(), so a label only shows as ticked when both
     * strings match exactly.
     */
    protected ArrayList<CharSequence> selectedDisciplines = new ArrayList<>();
    protected ArrayList<CharSequence> selectedAgeGroups = new ArrayList<>();
    protected ArrayList<CharSequence> selectedRegions = new ArrayList<>();

    // Used to load the 'native-lib' library on application startup.
    static {
        // Runs once when the class is loaded, before tokenFromJNI or initJNI can be called.
        System.loadLibrary("native-lib");
    }

    /**
     * Bundle keys shared by onSaveInstanceState and the restore code in onCreate and
     * onRestoreInstanceState; a key changed in one of those places must be changed in all three.
     */
    private static final String DIVISION_KEY = "DIVISION_KEY";
    private static final String DISCIPLINE_KEY = "DISCIPLINE_KEY";
    private static final String AGEGROUP_KEY = "AGEGROUP_KEY";
    private static final String SAVED_AGEGROUP_KEY = "SAVED_AGEGROUP_KEY";
    private static final String AGEGROUP_ID_KEY = "AGEGROUP_ID_KEY";
    private static final String SAVED_AGEGROUP_ID_KEY = "SAVED_AGEGROUP_ID_KEY";
    private static final String AGEGROUP_MASK_INCOMP_KEY = "AGEGROUP_MASK_INCOMP_KEY";
    private static final String SAVED_AGEGROUP_MASK_INCOMP_KEY = "SAVED_AGEGROUP_MASK_INCOMP_KEY";
    private static final String REGION_MASK_INCOMP_KEY = "REGION_MASK_INCOMP_KEY";
    private static final String SAVED_REGION_MASK_INCOMP_KEY = "SAVED_REGION_MASK_INCOMP_KEY";
    private static final String COUNTRY_KEY = "COUNTRY_KEY";
    private static final String REGION_KEY = "REGION_KEY";
    private static final String IS_IN_COUPLES_KEY = "IS_IN_COUPLES_KEY";
    private static final String IS_IN_FAVORITES_KEY = "IS_IN_FAVORITES_KEY";
    private static final String IS_IN_COMPETITIONS_KEY = "IS_IN_COMPETITIONS_KEY";
    private static final String IS_IN_FUTURE_COMPETITIONS_KEY = "IS_IN_FUTURE_COMPETITIONS_KEY";
    private static final String DISCIPLINE_IN_URL_KEY = "DISCIPLINE_IN_URL_KEY";
    private static final String DOWNLOADING_KEY = "DOWNLOADING_KEY";
    private static final String IS_IN_PROFILE_KEY = "IS_IN_PROFILE_KEY";
    private static final String IS_IN_AGES_KEY = "IS_IN_AGES_KEY";
    private static final String IS_IN_COUNTRIES_KEY = "IS_IN_COUNTRIES_KEY";
	private static final String IS_GROUPED_BY_COUNTRY_KEY = "IS_GROUPED_BY_COUNTRY_KEY";

    /**
     * Mode flags that each handler sets before showing a fragment; the FAB listener, onStart,
     * onPrepareOptionsMenu, clearFilters and search routing all branch on them.
     */
    private boolean isInCouples, isInCompetitions, isInFutureCompetitions, isInFavorites, isInProfile, isInAges, isInCountries;
    /**
     * Whether the ranking list is grouped by country; toggled by groupByCountry, reset to false by
     * clearFilters and by the mode switches in onCreate.
     */
    private boolean isGroupedByCountry;

	/**
	 * Request code sent with the SettingsActivity launch.
	 */
	private static final int SETTINGS_REQUEST = 402;

    /**
     * Sets up toolbar, drawer and window, then restores state from the Bundle on recreation or
     * from preferences on a fresh start, and only in the fresh case builds the first fragment. It
     * then calls initJNI, wires the FAB, logs an APK manifest digest and fills the label and bit
     * arrays used by the filter dialogs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Clears the toolbar title text.
            actionBar.setTitle("");
        }
        // Keeps the soft keyboard hidden when the activity opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // AutofillManager exists only from Android O, hence the version check; getSystemService
        // may return null, which is guarded.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AutofillManager autofillManager = getSystemService(AutofillManager.class);
            if(autofillManager != null)
                autofillManager.disableAutofillServices();
        }

        // Must run before any showFragment call below, because both showFragment overloads use
        // this static manager.
        mFragmentManager = getSupportFragmentManager();

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The toggle keeps the toolbar's drawer icon in step with the drawer; syncState applies
        // the current open or closed state right away.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        // Drawer item taps are routed to onNavigationItemSelected.
        navigationView.setNavigationItemSelectedListener(this);

        // Enables AppCompat's support for vector drawables referenced from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        // Recreation path: state comes from the Bundle and no fragment is built here; onStart
        // reuses the fragments restored under their tags or creates the ones that are missing.
        if (savedInstanceState != null) {
            mDivision = savedInstanceState.getString(DIVISION_KEY);
            mDiscipline = savedInstanceState.getString(DISCIPLINE_KEY);

            // Only the four discipline-based drawer items can be rechecked from the label; any
            // other label falls back to the Standard item.
            final int navigationID = getNavigationID(mDiscipline);
            navigationView.setCheckedItem(navigationID);

            mCountry = savedInstanceState.getString(COUNTRY_KEY);
            mRegion = savedInstanceState.getString(REGION_KEY);
            mAgeGroup = savedInstanceState.getString(AGEGROUP_KEY);
            mSavedAgeGroup = savedInstanceState.getString(SAVED_AGEGROUP_KEY);

            mAgeGroupId = savedInstanceState.getInt(AGEGROUP_ID_KEY);
            mSavedAgeGroupId = savedInstanceState.getInt(SAVED_AGEGROUP_ID_KEY);

            mAgeGroupMaskInComp = savedInstanceState.getLong(AGEGROUP_MASK_INCOMP_KEY);
            mSavedAgeGroupMaskInComp = savedInstanceState.getLong(SAVED_AGEGROUP_MASK_INCOMP_KEY);

            mRegionMaskInComp = savedInstanceState.getInt(REGION_MASK_INCOMP_KEY);
            mSavedRegionMaskInComp = savedInstanceState.getInt(SAVED_REGION_MASK_INCOMP_KEY);

            mDisciplineInURL = savedInstanceState.getString(DISCIPLINE_IN_URL_KEY);

            isInFavorites = savedInstanceState.getBoolean(IS_IN_FAVORITES_KEY);
            isInCouples = savedInstanceState.getBoolean(IS_IN_COUPLES_KEY);
            isInCompetitions = savedInstanceState.getBoolean(IS_IN_COMPETITIONS_KEY);
            isInFutureCompetitions = savedInstanceState.getBoolean(IS_IN_FUTURE_COMPETITIONS_KEY);
            isInProfile = savedInstanceState.getBoolean(IS_IN_PROFILE_KEY);
            isInAges = savedInstanceState.getBoolean(IS_IN_AGES_KEY);
            isInCountries = savedInstanceState.getBoolean(IS_IN_COUNTRIES_KEY);
			isGroupedByCountry = savedInstanceState.getBoolean(IS_GROUPED_BY_COUNTRY_KEY);
            // The provider keeps its own static copy of the favorites flag, so code that changes
            // isInFavorites also writes it there.
            WDSFCouplesProvider.isInFavorites = isInFavorites;

            mDownloading = savedInstanceState.getBoolean(DOWNLOADING_KEY);

            // Makes sure each filter group in the restored masks has at least its "all" bit when
            // no specific bit is set.
            correctSavedValues();

        } else {
            // Fresh start: settings come from default SharedPreferences, written earlier by
            // saveLast and the setSaved* methods.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

            // Defaults to the Adult menu item when nothing was stored; getAgeGroup then turns the
            // id into a label, e.g. R.id.Adult gives "Adult".
            mSavedAgeGroupId = prefs.getInt("lastSavedAgeGroupId", R.id.Adult);
            mAgeGroup = getAgeGroup(mSavedAgeGroupId);
            mSavedAgeGroup = mAgeGroup;
            // getLong throws ClassCastException when the key holds an int, so the catch rereads it
            // with getInt; with no stored value the default selects all ages and all disciplines.
            try {
                mSavedAgeGroupMaskInComp = prefs.getLong("lastSavedAgeGroupMaskInComp", WDSF_API.ALL_BIT | WDSF_API.ALL_DANCES_BIT);
            }catch (Exception e){
                // An int stored under this key is widened to long; correctSavedValues below adds
                // the "all" bits for any group that ends up empty.
                mSavedAgeGroupMaskInComp = prefs.getInt("lastSavedAgeGroupMaskInComp", 0);
            }
            mAgeGroupMaskInComp = mSavedAgeGroupMaskInComp;
            // Defaults to every region; the live mask starts as a copy of the saved one.
            mSavedRegionMaskInComp = prefs.getInt("lastSavedRegionMaskInComp", WDSF_CONST.ALL_REGIONS_BIT);
            mRegionMaskInComp = mSavedRegionMaskInComp;

            correctSavedValues();

            // The last mode id written by saveLast decides which screen is rebuilt; without one,
            // the Standard ranking opens.
            final int navigationID = prefs.getInt("lastNavigationID",R.id.nav_top_gen_standard);
            navigationView.setCheckedItem(navigationID);

            // For ids other than the four discipline items getNavigationString returns "Standard";
            // the switch below overrides the label where a mode needs another one.
            mDiscipline = getNavigationString(navigationID);
            mDisciplineInURL = prefs.getString("lastDisciplineInURL", "STANDARD");
            mCountry = prefs.getString("lastCountry", "All");

            // Reads the same key again; both reads give the same id, so this switch agrees with
            // navigationID.
            switch (prefs.getInt("lastNavigationID",R.id.nav_top_gen_standard)){
                case R.id.nav_top_gen_standard:
                case R.id.nav_top_gen_latin:
                case R.id.nav_top_gen_10Dances:
                    isInFavorites = false;
                    isInCompetitions = false;
                    isInFutureCompetitions = false;
                    isInProfile = false;
                    isInAges = false;
                    isInCountries = false;
					isGroupedByCountry = false;
                    WDSFCouplesProvider.isInFavorites = false;
                    isInCouples = true;
                    mDownloading = false;
                    // Must run before the fragment is built: on this path mDivision is still null,
                    // and this call sets it together with the age group for the ranking.
                    manageAdultAgeGroupForRanking();
                    invalidateOptionsMenu();
                    // Tagged IN_COUPLES so onStart can find it after recreation.
                    showFragment(fragmentCouples = WDSFCouplesFragment.newInstance(mDiscipline, mDivision, mAgeGroup, mCountry, isGroupedByCountry), "IN_COUPLES");
                    break;
                case R.id.nav_favorites:
                    isInFavorites = true;
                    isInCompetitions = false;
                    isInFutureCompetitions = false;
                    WDSFCouplesProvider.isInFavorites = true;
                    isInCouples = false;
                    isInProfile = false;
                    isInAges = false;
                    isInCountries = false;
					isGroupedByCountry = false;
                    mDownloading = false;
                    mDiscipline = "Favorites";
                    // Favorites open with division "%" and age group "All", the same values the
                    // drawer's favorites item sets.
                    mDivision = "%";
                    mAgeGroup = "All";
                    // The competition flags were just cleared, so setAgeGroupId accepts the All
                    // item as the checked age group.
                    setAgeGroupId(R.id.All);
                    invalidateOptionsMenu();
                    fragmentFavorites = WDSFFavoritesFragment.newInstance(mDiscipline,mDivision,mAgeGroup, "All");
                    fragmentFavorites.setCountry("All");
                    // The one-argument showFragment commits under tag "fragment", so onStart
                    // always builds favorites anew instead of looking them up.
                    showFragment(fragmentFavorites);
                    break;
                case R.id.action_future_competitions:
                    isInFavorites = false;
                    isInCouples = false;
                    isInCompetitions = false;
                    isInFutureCompetitions = true;
                    isInProfile = false;
                    isInAges = false;
                    isInCountries = false;
					isGroupedByCountry = false;
                    WDSFCouplesProvider.isInFavorites = false;
                    // In competition modes the FAB reloads the competition list.
                    findViewById(R.id.fab).setVisibility(View.VISIBLE);
                    // Competition fragments receive the division and both masks read from
                    // preferences above; mDivision may still be null here.
                    fragmentFutureCompetitions = FutureCompetitionsGroupsFragment.newInstance(mDivision, mAgeGroupMaskInComp, mRegionMaskInComp);
                    showFragment(fragmentFutureCompetitions, "FUTURE_COMP");
                    break;
                case R.id.action_latest_competitions:
                    isInFavorites = false;
                    isInCouples = false;
                    isInCompetitions = true;
                    isInFutureCompetitions = false;
                    isInProfile = false;
                    isInAges = false;
                    isInCountries = false;
					isGroupedByCountry = false;
                    WDSFCouplesProvider.isInFavorites = false;
                    findViewById(R.id.fab).setVisibility(View.VISIBLE);
                    fragmentLatestCompetitions = CompetitionsGroupsFragment.newInstance(mDivision, mAgeGroupMaskInComp, mRegionMaskInComp);
                    showFragment(fragmentLatestCompetitions, "LAST_COMP");
                    break;
                case R.id.action_add_my_profile:
                    findViewById(R.id.fab).setVisibility(View.GONE);
                    mDiscipline = "Favorites";
                    mDivision = "%";
                    mAgeGroup = "All";
                    setAgeGroupId(R.id.All);
                    isInFavorites = false;
                    isInCouples = false;
                    isInCompetitions = false;
                    isInFutureCompetitions = false;
                    isInProfile = true;
                    isInAges = false;
                    isInCountries = false;
					isGroupedByCountry = false;
                    // Stored again so the profile screen reopens on the next start.
                    saveLast("lastDiscipline", mDiscipline);
                    saveLast("lastNavigationID", R.id.action_add_my_profile);
                    invalidateOptionsMenu();
                    WDSFCouplesProvider.isInFavorites = isInFavorites;
                    // The context-based factory is used here; the FAB path uses the
                    // identifier-based one.
                    fragmentAddProfile = AddProfileFragment.newInstance(getApplicationContext(), getSupportFragmentManager());
                    showFragment(fragmentAddProfile, "AddProfile");
                    break;
                case R.id.action_ages:
                    isInFavorites = false;
                    isInCouples = false;
                    isInCompetitions = false;
                    isInFutureCompetitions = false;
                    isInProfile = false;
                    isInAges = true;
                    isInCountries = false;
					isGroupedByCountry = false;
                    invalidateOptionsMenu();
                    WDSFCouplesProvider.isInFavorites = isInFavorites;
                    findViewById(R.id.fab).setVisibility(View.VISIBLE);
                    fragmentAgeGroups = AgesGroupsFragment.newInstance();
                    showFragment(fragmentAgeGroups, "AGE_GROUPS");
                    break;
                case R.id.action_countries:
                    isInFavorites = false;
                    isInCouples = false;
                    isInCompetitions = false;
                    isInFutureCompetitions = false;
                    isInProfile = false;
                    isInAges = false;
                    isInCountries = true;
					isGroupedByCountry = false;
                    invalidateOptionsMenu();
                    WDSFCouplesProvider.isInFavorites = isInFavorites;
                    // The countries screen has no FAB action, so the button is hidden; the
                    // visibility check after the FAB listener does not include this mode either.
                    findViewById(R.id.fab).setVisibility(View.INVISIBLE);
                    fragmentCountriesGroups = CountriesGroupsFragment.newInstance();
                    showFragment(fragmentCountriesGroups, "COUNTRIES_GROUPS");
                    break;
                // Any other stored id: getNavigationString gave "Standard" for it, so this branch
                // builds the couples ranking unless the label is "Favorites".
                default:
                    if (mDiscipline.equals("Favorites")) {
                        isInFavorites = true;
                        isInProfile = false;
                        isInCompetitions = false;
                        isInFutureCompetitions = false;
                        isInAges = false;
                        isInCountries = false;
						isGroupedByCountry = false;
                        WDSFCouplesProvider.isInFavorites = true;
                        isInCouples = false;
                        mDownloading = false;
                        fragmentFavorites = WDSFFavoritesFragment.newInstance(mDiscipline, mDivision, mAgeGroup, "All");
                        fragmentFavorites.setCountry("All");
                        showFragment(fragmentFavorites);
                    } else {
                        isInFavorites = false;
                        isInCompetitions = false;
                        isInFutureCompetitions = false;
                        isInProfile = false;
                        isInAges = false;
                        isInAges = false;
                        WDSFCouplesProvider.isInFavorites = false;
                        isInCouples = true;
                        mDownloading = false;
						isGroupedByCountry = false;
						// On a fresh start mDivision is still null here, so it falls back to the
						// general division.
						if (mDivision == null) {
                            mDivision = "General";
                        }
						showFragment(fragmentCouples = WDSFCouplesFragment.newInstance(mDiscipline, mDivision, mAgeGroup, mCountry, isGroupedByCountry), "IN_COUPLES");
                    }
                    break;
            }
        }

        // Native initialisation from the library loaded in the static block; the returned string
        // is not used.
        initJNI();

		FloatingActionButton fab = findViewById(R.id.fab);
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The first chain refreshes one of the four list modes; the second, separate chain
				// handles ages and profile, which the first chain does not cover.
				if (isInFavorites) {
					if (fragmentFavorites != null)
						fragmentFavorites.doRefresh();
				} else if (isInCouples) {
					if (fragmentCouples != null)
						fragmentCouples.doRefresh();
				} else if (isInCompetitions) {
					if (fragmentLatestCompetitions != null)
						fragmentLatestCompetitions.doRefresh();
				} else if (isInFutureCompetitions) {
					if (fragmentFutureCompetitions != null)
						fragmentFutureCompetitions.doRefresh();
				}
				if (isInAges) {
					if (fragmentAgeGroups != null) {
						fragmentAgeGroups.doRefresh();
					}
				} else if (isInProfile) {
					Context appContext = getApplicationContext();
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
					// Read before the reset below, so the new AddProfileFragment still receives
					// the previous identifier.
					String profileMIN = prefs.getString("ProfileMIN", "");

					// Reset the stored profile and partner identifiers so their data are downloaded again
					SharedPreferences.Editor editor = prefs.edit();
					// Each apply() writes the editor's pending edits asynchronously, so after both
					// calls both keys hold empty strings.
					if (appContext != null) {
						editor.putString("ProfileMIN", "");
						editor.apply();
						editor.putString("PartnerMIN", "");
						editor.apply();
					}

					// Removes the locally stored licenses and persons as well, so the profile form
					// starts from an empty store.
					WDSFLicensesProvider wdsfLicensesProvider = new WDSFLicensesProvider();
					wdsfLicensesProvider.clearAllLicenses();

					WDSFPersonsProvider wdsfPersonsProvider = new WDSFPersonsProvider();
					wdsfPersonsProvider.clearAllPersons();

					// Rebuilds the form with the identifier read above; committed with the
					// AddProfile tag so onStart can find it.
					fragmentAddProfile = AddProfileFragment.newInstance(profileMIN, getSupportFragmentManager());
					showFragment(fragmentAddProfile, "AddProfile");
				}
			}
		});

		// Countries mode is left out here, matching its hidden FAB; in any other case the button
		// keeps the visibility set above or by the layout.
		if (isInFavorites || isInCouples || isInCompetitions || isInFutureCompetitions || isInProfile || isInAges)
			fab.setVisibility(View.VISIBLE);


		// Opens the installed APK at sourceDir as a JAR to reach its manifest; each failure is
		// logged and leaves the next step's input null, so the following steps are skipped.
		String fPath = getApplicationInfo().sourceDir;
        Log.d("WDSF_ez source", fPath) ;
        JarFile jarFile = null;

        try {
            jarFile = new JarFile(fPath);
        } catch (IOException e) {
            e.printStackTrace();
        }

        Manifest manifest = null;
        if (jarFile != null) {
            try {
                manifest = jarFile.getManifest();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        Map<String, Attributes> attributesMap = null;
        if (manifest != null) {
            // getEntries returns the per-entry sections of the manifest; the SHA1-Digest attribute
            // of the classes.dex section is written to the debug log.
            attributesMap = manifest.getEntries();
        }


        if(attributesMap != null && !attributesMap.isEmpty()){
			Log.d("WDSF_ez", "checked" + attributesMap.get("classes.dex").getValue("SHA1-Digest"));
		}else
			Log.d("WDSF_ez", "No Map");

        // Label arrays are filled here because they need resources; the dialogs that read them
        // open only later, from the options menu.
        ageGroups = new CharSequence[14];
        ageGroups[0] = getResources().getString(R.string.AllClasses);
        ageGroups[1] = getResources().getString(R.string.JuvenileI);
        ageGroups[2] = getResources().getString(R.string.JuvenileII);
        ageGroups[3] = getResources().getString(R.string.JuniorI);
        ageGroups[4] = getResources().getString(R.string.JuniorII);
        ageGroups[5] = getResources().getString(R.string.Youth);
        ageGroups[6] = getResources().getString(R.string.Adult);
        ageGroups[7] = getResources().getString(R.string.PD_Adult);
        ageGroups[8] = getResources().getString(R.string.Under21);
        ageGroups[9] = getResources().getString(R.string.RisingStar);
        ageGroups[10] = getResources().getString(R.string.SeniorI);
        ageGroups[11] = getResources().getString(R.string.SeniorII);
        ageGroups[12] = getResources().getString(R.string.SeniorIII);
        ageGroups[13] = getResources().getString(R.string.SeniorIV);

        // Bits in the same order as the labels: ticking row i in the age dialog ORs ageGroupsId[i]
        // into mAgeGroupMaskInComp, so index 0 must stay the "all" bit.
        ageGroupsId = new long[14];
        ageGroupsId[0] = WDSF_API.ALL_BIT;
        ageGroupsId[1] = WDSF_API.JUVENILE_I_BIT;
        ageGroupsId[2] = WDSF_API.JUVENILE_II_BIT;
        ageGroupsId[3] = WDSF_API.JUNIOR_I_BIT;
        ageGroupsId[4] = WDSF_API.JUNIOR_II_BIT;
        ageGroupsId[5] = WDSF_API.YOUTH_BIT;
        ageGroupsId[6] = WDSF_API.ADULT_BIT;
        ageGroupsId[7] = WDSF_API.PD_ADULT_BIT;
        ageGroupsId[8] = WDSF_API.UNDER_21_BIT;
        ageGroupsId[9] = WDSF_API.RISING_STAR_BIT;
        ageGroupsId[10] = WDSF_API.SENIOR_I_BIT;
        ageGroupsId[11] = WDSF_API.SENIOR_II_BIT;
        ageGroupsId[12] = WDSF_API.SENIOR_III_BIT;
        ageGroupsId[13] = WDSF_API.SENIOR_IV_BIT;

        // Discipline rows of the discipline dialog; row 0 is the "all classes" entry that greys
        // out the others while ticked.
        disciplines = new CharSequence[19];
        disciplines[0] = getResources().getString(R.string.AllClasses);
        disciplines[1] = getResources().getString(R.string.Standard);
        disciplines[2] = getResources().getString(R.string.Latin);
        disciplines[3] = getResources().getString(R.string.TenDances);
        disciplines[4] = getResources().getString(R.string.Formation_Standard);
        disciplines[5] = getResources().getString(R.string.Formation_Latin);
        disciplines[6] = getResources().getString(R.string.Show_Dance_Standard);
        disciplines[7] = getResources().getString(R.string.Show_Dance_Latin);
        disciplines[8] = getResources().getString(R.string.Wheelchair);
        disciplines[9] = getResources().getString(R.string.Waltz);
        disciplines[10] = getResources().getString(R.string.Tango);
        disciplines[11] = getResources().getString(R.string.VienneseWaltz);
        disciplines[12] = getResources().getString(R.string.Slow_foxtrot);
        disciplines[13] = getResources().getString(R.string.Quickstep);
        disciplines[14] = getResources().getString(R.string.Samba);
        disciplines[15] = getResources().getString(R.string.Chachacha);
        disciplines[16] = getResources().getString(R.string.Rumba);
        disciplines[17] = getResources().getString(R.string.Paso_Doble);
        disciplines[18] = getResources().getString(R.string.Jive);

        // Bits in label order; ticking row i ORs disciplinesId[i] into mAgeGroupMaskInComp, the
        // same mask the age dialog edits.
        disciplinesId = new long[19];
        disciplinesId[0] = WDSF_API.ALL_DANCES_BIT;
        disciplinesId[1] = WDSF_API.STANDARD_BIT;
        disciplinesId[2] = WDSF_API.LATIN_BIT;
        disciplinesId[3] = WDSF_API.TEN_DANCES_BIT;
        disciplinesId[4] = WDSF_API.FORMATION_STANDARD_BIT;
        disciplinesId[5] = WDSF_API.FORMATION_LATIN_BIT;
        disciplinesId[6] = WDSF_API.SHOW_DANCE_STANDARD_BIT;
        disciplinesId[7] = WDSF_API.SHOW_DANCE_LATIN_BIT;
        disciplinesId[8] = WDSF_API.WHEELCHAIR_BIT;
        disciplinesId[9] = WDSF_API.WALTZ_BIT;
        disciplinesId[10] = WDSF_API.TANGO_BIT;
        disciplinesId[11] = WDSF_API.VIENNESE_WALTZ_BIT;
        disciplinesId[12] = WDSF_API.SLOW_FOXTROT_BIT;
        disciplinesId[13] = WDSF_API.QUICKSTEP_BIT;
        disciplinesId[14] = WDSF_API.SAMBA_BIT;
        disciplinesId[15] = WDSF_API.CHA_CHA_CHA_BIT;
        disciplinesId[16] = WDSF_API.RUMBA_BIT;
        disciplinesId[17] = WDSF_API.PASO_DOBLE_BIT;
        disciplinesId[18] = WDSF_API.JIVE_BIT;

        // Region rows of the region dialog; row 0 is the "all regions" entry.
        regions = new CharSequence[7];
        regions[0] = getResources().getString(R.string.AllRegions);
        regions[1] = getResources().getString(R.string.Africa);
        regions[2] = getResources().getString(R.string.America);
        regions[3] = getResources().getString(R.string.Asia);
        regions[4] = getResources().getString(R.string.Europe);
        regions[5] = getResources().getString(R.string.MiddleEast);
        regions[6] = getResources().getString(R.string.Oceania);

        // Region bits in label order; the region dialog indexes this int array with the row
        // position.
        regionsId = new int[7];
        regionsId[0] = WDSF_CONST.ALL_REGIONS_BIT;
        regionsId[1] = WDSF_CONST.AFRICA_BIT;
        regionsId[2] = WDSF_CONST.AMERICA_BIT;
        regionsId[3] = WDSF_CONST.ASIA_BIT;
        regionsId[4] = WDSF_CONST.EUROPE_BIT;
        regionsId[5] = WDSF_CONST.MIDDLE_EAST_BIT;
        regionsId[6] = WDSF_CONST.OCEANIA_BIT;
    }

    /**
     * Maps a mode label to its drawer item so the restored discipline can be checked again;
     * "Favorites" maps to the favorites item, and any label other than the four listed, such as
     * one set by the ages or countries screens, falls back to the Standard ranking item.
     */
    private int getNavigationID(final String discipline) {
        switch (discipline) {
            case "Standard":
                return R.id.nav_top_gen_standard;
            case "Latin":
                return R.id.nav_top_gen_latin;
            case "TenDances":
                return R.id.nav_top_gen_10Dances;
            case "Favorites":
                return R.id.nav_favorites;
            default:
                return R.id.nav_top_gen_standard;
        }
    }

    /**
     * Handles the launch intent only after onCreate has set up the fragment manager and the mode
     * flags, so a search or view intent can reach the current fragment.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        handleIntent(getIntent());
    }


    /**
     * Back first closes an open drawer, then steps back through the competition web page history
     * while it is visible; only when neither applies does it ask whether to quit.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer != null && drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            WebView webView = findViewById(R.id.competitionWebView);
            if (webView != null && webView.getVisibility() == View.VISIBLE) {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    openQuitDialog();
                }
            } else {
                openQuitDialog();
            }
        }
    }

    /**
     * Runs on every start, including the return from settings. It applies the countries-menu
     * setting and, for the active mode, puts back the fragment when its field is null, preferring
     * the instance the FragmentManager kept under the mode's tag.
     */
    @Override
    public void onStart() {
        super.onStart();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Reread on each start so that a change made in settings takes effect when this screen
        // returns.
        boolean countriesMenuVisible = prefs.getBoolean("CountriesMenuVisible", false);

        NavigationView navigationView = findViewById(R.id.nav_view);
        MenuItem item = navigationView.getMenu().findItem(R.id.action_countries);
        item.setVisible(countriesMenuVisible);

        // Favorites are committed under the shared tag "fragment", so they are rebuilt here rather
        // than found by tag.
        if (isInFavorites && (fragmentFavorites == null)) {
            fragmentFavorites = WDSFFavoritesFragment.newInstance(mDiscipline, mDivision, mAgeGroup, "All");
            fragmentFavorites.setCountry("All");
            showFragment(fragmentFavorites);
        }

        if (isInCouples && (fragmentCouples == null)) {
            // After recreation the FragmentManager has restored this fragment but the field is
            // null; reusing the tagged instance keeps its state instead of starting a new list.
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("IN_COUPLES");
            if (fragment != null) {
                fragmentCouples = (WDSFCouplesFragment) fragment;
            } else {
             	fragmentCouples = WDSFCouplesFragment.newInstance(mDiscipline, mDivision, mAgeGroup, mCountry, isGroupedByCountry);
            }

            // Applies the current country to the reused or newly built fragment before it is
            // shown.
            fragmentCouples.setCountry(mCountry);
            showFragment(fragmentCouples, "IN_COUPLES");
        }

        if (isInCompetitions && (fragmentLatestCompetitions == null)) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("LAST_COMP");
            if (fragment != null) {
                fragmentLatestCompetitions = (CompetitionsGroupsFragment) fragment;
            } else {
                fragmentLatestCompetitions = CompetitionsGroupsFragment.newInstance(mDivision, mAgeGroupMaskInComp, mRegionMaskInComp);
            }

            showFragment(fragmentLatestCompetitions, "LAST_COMP");
        }

        if (isInFutureCompetitions && (fragmentFutureCompetitions == null)) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("FUTURE_COMP");
            if (fragment != null) {
                fragmentFutureCompetitions = (FutureCompetitionsGroupsFragment) fragment;
            } else {
                fragmentFutureCompetitions = FutureCompetitionsGroupsFragment.newInstance(mDivision, mAgeGroupMaskInComp, mRegionMaskInComp);
            }

            showFragment(fragmentFutureCompetitions, "FUTURE_COMP");
        }

        // Checked on every start, not only when a field is null: a non-empty cursor from
        // getPersonWithId("") selects the ShowProfile screen, otherwise the add-profile form is
        // shown.
        if (isInProfile){
            WDSFPersonsProvider wdsfPersonsProvider = new WDSFPersonsProvider();
            Cursor cursor = wdsfPersonsProvider.getPersonWithId("");

            if (cursor != null && cursor.getCount() > 0) {
                Fragment fragment = mFragmentManager.findFragmentByTag("ShowProfile");
                if (fragment != null) {
					showFragment(fragment, "ShowProfile");
                } else {
                    showFragment(new ShowProfileFragment(), "ShowProfile");
                }
            } else {
                // The add form is only replaced when the field is null, so a form that is already
                // showing keeps its input.
                if (fragmentAddProfile == null) {
                    Fragment fragment = getSupportFragmentManager().findFragmentByTag("AddProfile");
                    if (fragment != null) {
                        fragmentAddProfile = (AddProfileFragment) fragment;
                    } else {
                        fragmentAddProfile = AddProfileFragment.newInstance(getApplicationContext(), getSupportFragmentManager());
                    }
                    showFragment(fragmentAddProfile, "AddProfile");
                }
            }
		}


        // Same reuse-by-tag scheme for the age-group and countries screens.
        if (isInAges && (fragmentAgeGroups == null)) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("AGE_GROUPS");
            if (fragment != null) {
                fragmentAgeGroups = (AgesGroupsFragment) fragment;
            } else {
                fragmentAgeGroups = AgesGroupsFragment.newInstance();
            }
            showFragment(fragmentAgeGroups, "AGE_GROUPS");
        }
        if (isInCountries && (fragmentCountriesGroups == null)) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("COUNTRIES_GROUPS");
            if (fragment != null) {
                fragmentCountriesGroups = (CountriesGroupsFragment) fragment;
            } else {
                fragmentCountriesGroups = CountriesGroupsFragment.newInstance();
            }
            showFragment(fragmentCountriesGroups, "COUNTRIES_GROUPS");
        }
    }

    /**
     * Confirmation dialog for leaving the app: Cancel does nothing, and Exit calls finishAffinity,
     * which finishes this activity and any below it in the same task.
     */
    private void openQuitDialog() {
        AlertDialog.Builder quitDialog = new AlertDialog.Builder(this);
        quitDialog.setTitle(R.string.button_confirm);
        quitDialog.setNegativeButton(R.string.menu_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        quitDialog.setPositiveButton(R.string.menu_exit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MainActivity.this.finishAffinity();
            }
        });

        quitDialog.setIcon(R.mipmap.ic_launcher);

        quitDialog.show();
    }

    /**
     * Inflates the full menu; onPrepareOptionsMenu then hides, retitles and checks items for the
     * current mode each time the menu is prepared.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * Dispatches toolbar menu taps. The filter items open the competition dialogs only in
     * competition modes; the age-group items change division and age label and rebuild whichever
     * list is showing. Some branches return false after handling, which tells the framework the
     * event was not consumed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        switch (id) {
            // Home breaks out of the switch and reaches the final return true.
            case android.R.id.home:
                break;
            case R.id.action_DanceGroup:
                // The discipline dialog exists only for competition lists; in other modes the tap
                // does nothing here.
                if (isInCompetitions || isInFutureCompetitions) {
                    showDisciplinesSelector();
                }
                return false;
            case R.id.action_AgeGroup:
                if (isInCompetitions || isInFutureCompetitions) {
                    showAgeGroupSelector();
                } else {
                    // Outside competition modes the tap goes to the default handling instead of
                    // opening a dialog.
                    super.onOptionsItemSelected(item);
                }
                return false;
            case R.id.action_region:
                if (isInCompetitions || isInFutureCompetitions) {
                    showRegionsSelector();
                } else {
                    super.onOptionsItemSelected(item);
                }
                return false;
            case R.id.menu_exit:
                openQuitDialog();
                return true;
            case R.id.menu_expandall:
                if (fragmentCountriesGroups != null) {
                    // Toggles between expanded and collapsed country groups and swaps the icon and
                    // title to offer the opposite action next.
                    if (fragmentCountriesGroups.isAllExpanded()) {
                        fragmentCountriesGroups.CollapsedAll();
                        item.setIcon(R.drawable.ic_baseline_keyboard_arrow_down_white_24px);
                        item.setTitle(R.string.menu_expandall);
                    } else {
                        fragmentCountriesGroups.ExpandAll();
                        item.setIcon(R.drawable.ic_baseline_keyboard_arrow_up_white_24px);
                        item.setTitle(R.string.menu_collapseall);
                    }
                }
                return true;
            case R.id.menu_countryFilter:
                showCountrySelector();
                return true;
            case R.id.menu_group_country:
                groupByCountry(item);
                return true;
            case R.id.menu_refresh:
                // The refresh item resets filters through clearFilters rather than reloading data
                // directly.
                clearFilters();
                return true;
			case R.id.menu_add_profile_picture:
				ShowProfileFragment fragmentShowProfile = (ShowProfileFragment) mFragmentManager.findFragmentByTag("ShowProfile");
				if (fragmentShowProfile != null) {
					fragmentShowProfile.managePicture(MainActivity.this, ShowProfileFragment.IMAGE_IMPORT_REQUEST);
				}
				return true;
			case R.id.menu_add_partner_picture:
				ShowProfileFragment fragmentShowProfile2 = (ShowProfileFragment) mFragmentManager.findFragmentByTag("ShowProfile");
				if (fragmentShowProfile2 != null) {
					fragmentShowProfile2.managePicture(MainActivity.this, ShowProfileFragment.PARTNER_IMAGE_IMPORT_REQUEST);
				}
				return true;
            case R.id.search:
                onSearchRequested();
                return false;
            // The All item sets division "%" and the All label; the competition lists are rebuilt
            // with their masks, which this item does not change.
            case R.id.All:
                mDivision = "%";
                mAgeGroup = getResources().getString(R.string.All);
                setAgeGroupId(R.id.All);
                // Flips the item's check mark; the next menu preparation checks the item whose id
                // is mAgeGroupId.
                if (item.isChecked()) {
                    item.setChecked(false);
                } else {
                    item.setChecked(true);
                }

                if (isInFavorites) {
                    fragmentFavorites = WDSFFavoritesFragment.newInstance(mDiscipline, mDivision, mAgeGroup, "All");
                    showFragment(fragmentFavorites);
                } else if (isInCompetitions) {
                    fragmentLatestCompetitions = CompetitionsGroupsFragment.newInstance(mDivision, mAgeGroupMaskInComp, mRegionMaskInComp);
                    showFragment(fragmentLatestCompetitions, "LAST_COMP");
                } else if (isInFutureCompetitions) {
                    fragmentFutureCompetitions = FutureCompetitionsGroupsFragment.newInstance(mDivision, mAgeGroupMaskInComp, mRegionMaskInComp);
                    showFragment(fragmentFutureCompetitions, "FUTURE_COMP");
                } else {
                    fragmentCouples = WDSFCouplesFragment.newInstance(mDiscipline, mDivision, mAgeGroup, mCountry, isGroupedByCountry);
					showFragment(fragmentCouples, "IN_COUPLES");
                }

                return true;
            case R.id.Under21:
            case R.id.Adult:
            case R.id.RisingStar:
            case R.id.PD_Adult:
            case R.id.Youth:
            case R.id.JuvenileI:
            case R.id.JuvenileII:
            case R.id.JuniorI:
            case R.id.JuniorII:
            case R.id.SeniorI:
            case R.id.SeniorII:
            case R.id.SeniorIII:
            case R.id.SeniorIV:
                // Example: for R.id.PD_Adult the division becomes "Professional" and the label is
                // the R.string.Adult text, while mAgeGroupId and the saved id stay PD_Adult so the
                // professional item remains the checked one.
                int ageStringId = getAgeStringId(item.getItemId());
                boolean isChecked = item.isChecked();
                final int itemId = item.getItemId();
                if (itemId == R.id.PD_Adult) {
                    mDivision = "Professional";
                    ageStringId = getAgeStringId(R.id.Adult);
                } else {
                    mDivision = "General";
                }

                mAgeGroup = getResources().getString(ageStringId);
                // The label is also remembered as the saved ranking age group.
                mSavedAgeGroup = mAgeGroup;

                if (isChecked) {
                    item.setChecked(false);
                } else {
                    item.setChecked(true);
                }


                setAgeGroupId(itemId);

                // Under 21 and Rising Star are applied now but not remembered, so the saved id
                // keeps the last other group for manageAdultAgeGroupForRanking to reapply.
                if (itemId != R.id.Under21 && itemId != R.id.RisingStar)
                    setSavedAgeGroupId(itemId);

                if (isInFavorites) {
                    fragmentFavorites = WDSFFavoritesFragment.newInstance(mDiscipline, mDivision, mAgeGroup, "All");
                    showFragment(fragmentFavorites);
                    // Favorites and rankings invalidate the menu so its age title follows the new
                    // selection.
                    invalidateOptionsMenu();
                } else if (isInCompetitions) {
                    fragmentLatestCompetitions = CompetitionsGroupsFragment.newInstance(mDivision, mAgeGroupMaskInComp, mRegionMaskInComp);
                    showFragment(fragmentLatestCompetitions, "LAST_COMP");
                } else if (isInFutureCompetitions) {
                    fragmentFutureCompetitions = FutureCompetitionsGroupsFragment.newInstance(mDivision, mAgeGroupMaskInComp, mRegionMaskInComp);
                    showFragment(fragmentFutureCompetitions, "FUTURE_COMP");
                } else {
                    fragmentCouples = WDSFCouplesFragment.newInstance(mDiscipline, mDivision, mAgeGroup, mCountry, isGroupedByCountry);
					showFragment(fragmentCouples, "IN_COUPLES");
                    invalidateOptionsMenu();
                }
                return true;
            default:
                // Unhandled items go to the default handling, which also covers the drawer toggle.
                return super.onOptionsItemSelected(item);
        }

        return true;
    }


    /**
     * Opens the multi-choice region dialog for competition lists. Each tap toggles the row's label
     * in selectedRegions and its bit in mRegionMaskInComp; OK copies the mask to the saved field,
     * persists it and rebuilds the competition list.
     */
    private void showRegionsSelector() {
        final int count = regions.length;

        // Rebuilds selectedRegions from the live mask so the dialog opens with the current ticks.
        initSelectedRegions(mRegionMaskInComp);

        ArrayAdapter<String> regionsAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice) {
            // Draws each row from selectedRegions rather than from the list's own checked state,
            // so ticks always reflect the mask-derived list.
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                final CheckedTextView checkedTextView = (CheckedTextView) view.findViewById(android.R.id.text1);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
                    checkedTextView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                }
                if (selectedRegions.contains(regions[position])) {
                    checkedTextView.setChecked(true);
                } else {
                    checkedTextView.setChecked(false);
                }
                // While the "all" row 0 is ticked, other rows are disabled and made clickable so
                // the row itself takes the tap and the list's item listener does not toggle them;
                // enabled rows are left non-clickable so taps reach that listener.
                if (position != 0 && selectedRegions.contains(regions[0])) {
                    checkedTextView.setEnabled(false);
                    checkedTextView.setClickable(true);
                } else {
                    checkedTextView.setEnabled(true);
                    checkedTextView.setClickable(false);
                }
                return view;
            }
        };

        // Rows are added in regions[] order, which is the order the click handler indexes with the
        // same position.
        for (int i = 0; i < count; i++) {
            regionsAdapter.add((String) regions[i]);
        }


        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);

        DialogInterface.OnShowListener showListener = new DialogInterface.OnShowListener() {
            // The dialog's ListView is available once it is shown, so the item listener is
            // installed here; it never dismisses the dialog, letting several rows be toggled.
            @Override
            public void onShow(final DialogInterface dialog) {

                final ListView lv = ((android.support.v7.app.AlertDialog) dialog).getListView();
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                        // Example: with only ALL_REGIONS_BIT set, tapping row 0 clears it, leaving
                        // mask 0 and no ticks, so OK is disabled; tapping row 4 then sets
                        // EUROPE_BIT and OK is enabled again.
                        final int regionId = regionsId[position];

                        if (!selectedRegions.contains(regions[position])) {
                            selectedRegions.add(regions[position]);
                            mRegionMaskInComp = mRegionMaskInComp | regionId;
                            lv.setItemChecked(position, true);
                        } else {
                            selectedRegions.remove(regions[position]);
                            mRegionMaskInComp = mRegionMaskInComp & ~regionId;
                            lv.setItemChecked(position, false);
                        }

                        // OK is the negative button; disabling it while nothing is ticked, with
                        // the dialog not cancelable, prevents closing with an empty region
                        // selection.
                        if (selectedRegions.isEmpty()) {
                            (((android.support.v7.app.AlertDialog) dialog)).getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(false);
                        } else {
                            (((android.support.v7.app.AlertDialog) dialog)).getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(true);
                        }
                        // Redraws all rows so getView reapplies ticks and the enabled state after
                        // the "all" row changes.
                        lv.invalidateViews();
                    }
                });
            }
        };

        builder.setTitle(R.string.WorldRegionFilter);
        builder.setIcon(R.mipmap.ic_launcher);
        // OK is registered as the negative button; it stores the mask, persists it and rebuilds
        // whichever competition list is showing.
        builder.setNegativeButton(R.string.OK, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        mSavedRegionMaskInComp = mRegionMaskInComp;
                        // Writes only while a competitions mode is active, and this dialog opens
                        // only in those modes.
                        setSavedRegionMaskGroupId();

                        if (isInCompetitions) {
                            fragmentLatestCompetitions = CompetitionsGroupsFragment.newInstance(mDivision, mAgeGroupMaskInComp, mRegionMaskInComp);
                            showFragment(fragmentLatestCompetitions, "LAST_COMP");
                        } else if (isInFutureCompetitions) {
                            fragmentFutureCompetitions = FutureCompetitionsGroupsFragment.newInstance(mDivision, mAgeGroupMaskInComp, mRegionMaskInComp);
                            showFragment(fragmentFutureCompetitions, "FUTURE_COMP");
                        }
                    }
                }
        );

        // A null listener here; item taps are handled by the listener installed in onShow.
        builder.setAdapter(regionsAdapter, null);

        android.support.v7.app.AlertDialog dialog = builder.create();
        dialog.setOnShowListener(showListener);
        // Not cancelable, so the dialog closes only through OK, which saves the mask.
        dialog.setCancelable(false);
        dialog.show();

    }

    /**
     * Same scheme as the region dialog, applied to the age-group bits of mAgeGroupMaskInComp and
     * the ageGroups rows; OK saves the whole combined mask, discipline bits included.
     */
    private void showAgeGroupSelector() {
        final int count = ageGroups.length;

        // Seeds the ticks from the live combined mask.
        initSelectedAgeGroups(mAgeGroupMaskInComp);

        ArrayAdapter<String> ageGroupsAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                final CheckedTextView checkedTextView = (CheckedTextView) view.findViewById(android.R.id.text1);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
                    checkedTextView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                }
                if (selectedAgeGroups.contains(ageGroups[position])) {
                    checkedTextView.setChecked(true);
                } else {
                    checkedTextView.setChecked(false);
                }
                // While the "all ages" row 0 is ticked, the other rows are disabled and swallow
                // taps, as in the region dialog.
                if (position != 0 && selectedAgeGroups.contains(ageGroups[0])) {
                    checkedTextView.setEnabled(false);
                    checkedTextView.setClickable(true);
                } else {
                    checkedTextView.setEnabled(true);
                    checkedTextView.setClickable(false);
                }
                return view;
            }
        };

        for (int i = 0; i < count; i++) {
            ageGroupsAdapter.add((String) ageGroups[i]);
        }


        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);

        DialogInterface.OnShowListener showListener = new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialog) {

                final ListView lv = ((android.support.v7.app.AlertDialog) dialog).getListView();
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                        // Example: ticking Youth (row 5) ORs YOUTH_BIT into the combined mask and
                        // leaves its discipline bits untouched; ticking it again clears only that
                        // bit.
                        final long agegroupId = ageGroupsId[position];

                        if (!selectedAgeGroups.contains(ageGroups[position])) {
                            selectedAgeGroups.add(ageGroups[position]);
                            mAgeGroupMaskInComp = mAgeGroupMaskInComp | agegroupId;
                            lv.setItemChecked(position, true);
                        } else {
                            selectedAgeGroups.remove(ageGroups[position]);
                            mAgeGroupMaskInComp = mAgeGroupMaskInComp & ~agegroupId;
                            lv.setItemChecked(position, false);
                        }

                        // OK stays disabled while no age group is ticked.
                        if (selectedAgeGroups.isEmpty()) {
                            (((android.support.v7.app.AlertDialog) dialog)).getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(false);
                        } else {
                            (((android.support.v7.app.AlertDialog) dialog)).getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(true);
                        }
                        lv.invalidateViews();
                    }
                });
            }
        };

        builder.setTitle(R.string.AgeGroup);
        builder.setIcon(R.mipmap.ic_launcher);
        // Saves the combined mask under lastSavedAgeGroupMaskInComp and rebuilds the visible
        // competition list.
        builder.setNegativeButton(R.string.OK, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        mSavedAgeGroupMaskInComp = mAgeGroupMaskInComp;
                        setSavedAgeMaskGroupId();

                        if (isInCompetitions) {
                            fragmentLatestCompetitions = CompetitionsGroupsFragment.newInstance(mDivision, mAgeGroupMaskInComp, mRegionMaskInComp);
                            showFragment(fragmentLatestCompetitions, "LAST_COMP");
                        } else if (isInFutureCompetitions) {
                            fragmentFutureCompetitions = FutureCompetitionsGroupsFragment.newInstance(mDivision, mAgeGroupMaskInComp, mRegionMaskInComp);
                            showFragment(fragmentFutureCompetitions, "FUTURE_COMP");
                        }
                    }
                }
        );

        builder.setAdapter(ageGroupsAdapter, null);

        android.support.v7.app.AlertDialog dialog = builder.create();
        dialog.setOnShowListener(showListener);
        dialog.setCancelable(false);
        dialog.show();

    }
    /**
     * Discipline dialog: discipline bits live in mAgeGroupMaskInComp too, so it edits the same
     * mask as the age dialog and saves it under the same preference key.
     */
    private void showDisciplinesSelector() {
        final int count = disciplines.length;

        // The combined mask also seeds the discipline ticks.
        initSelectedDisciplines(mAgeGroupMaskInComp);

        ArrayAdapter<String> disciplinesAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                final CheckedTextView checkedTextView = (CheckedTextView) view.findViewById(android.R.id.text1);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
                    checkedTextView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                }
                if (selectedDisciplines.contains(disciplines[position])) {
                    checkedTextView.setChecked(true);
                } else {
                    checkedTextView.setChecked(false);
                }
                // While the "all classes" row 0 is ticked, the other rows are disabled and swallow
                // taps.
                if (position != 0 && selectedDisciplines.contains(disciplines[0])) {
                    checkedTextView.setEnabled(false);
                    checkedTextView.setClickable(true);
                } else {
                    checkedTextView.setEnabled(true);
                    checkedTextView.setClickable(false);
                }
                return view;
            }
        };

        for (int i = 0; i < count; i++) {
            disciplinesAdapter.add((String) disciplines[i]);
        }


        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);

        DialogInterface.OnShowListener showListener = new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialog) {

                final ListView lv = ((android.support.v7.app.AlertDialog) dialog).getListView();
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                        // Example: ticking Samba (row 14) ORs SAMBA_BIT into the combined mask;
                        // age bits already set are kept.
                        final long disciplineId = disciplinesId[position];

                        if (!selectedDisciplines.contains(disciplines[position])) {
                            selectedDisciplines.add(disciplines[position]);
                            mAgeGroupMaskInComp = mAgeGroupMaskInComp | disciplineId;
                            lv.setItemChecked(position, true);
                        } else {
                            selectedDisciplines.remove(disciplines[position]);
                            mAgeGroupMaskInComp = mAgeGroupMaskInComp & ~disciplineId;
                            lv.setItemChecked(position, false);
                        }

                        if (selectedDisciplines.isEmpty()) {
                            (((android.support.v7.app.AlertDialog) dialog)).getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(false);
                        } else {
                            (((android.support.v7.app.AlertDialog) dialog)).getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(true);
                        }
                        lv.invalidateViews();
                    }
                });
            }
        };

        builder.setAdapter(disciplinesAdapter, null);
        builder.setTitle(R.string.discipline);
        builder.setIcon(R.mipmap.ic_launcher);
        // OK copies and persists the combined mask, then rebuilds the visible competition list
        // with it.
        builder.setNegativeButton(R.string.OK, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        mSavedAgeGroupMaskInComp = mAgeGroupMaskInComp;
                        setSavedAgeMaskGroupId();

                        if (isInCompetitions) {
                            fragmentLatestCompetitions = CompetitionsGroupsFragment.newInstance(mDivision, mAgeGroupMaskInComp, mRegionMaskInComp);
                            showFragment(fragmentLatestCompetitions, "LAST_COMP");
                        } else if (isInFutureCompetitions) {
                            fragmentFutureCompetitions = FutureCompetitionsGroupsFragment.newInstance(mDivision, mAgeGroupMaskInComp, mRegionMaskInComp);
                            showFragment(fragmentFutureCompetitions, "FUTURE_COMP");
                        }
                    }
                }
        );

        android.support.v7.app.AlertDialog dialog = builder.create();
        dialog.setOnShowListener(showListener);
        dialog.setCancelable(false);
        dialog.show();

    }

    /**
     * Switches mode from a drawer tap. Each case sets the mode flags and the provider's favorites
     * flag, saves the id to reopen on the next start, and commits the mode's fragment; the default
     * case covers the ranking disciplines. The drawer is closed afterwards.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id) {
            case R.id.nav_favorites:
                mDiscipline = "Favorites";
                mDivision = "%";
                mAgeGroup = "All";
                // setAgeGroupId reads the mode flags at call time, and they are only cleared
                // below, so coming from a competitions screen it leaves mAgeGroupId unchanged.
                setAgeGroupId(R.id.All);
                saveLast("lastDiscipline", mDiscipline);
                saveLast("lastNavigationID", R.id.nav_favorites);
                // Built before the flags change; showFragment below commits it under the shared
                // tag.
                fragmentFavorites = WDSFFavoritesFragment.newInstance(mDiscipline, mDivision, mAgeGroup, "All");
                isInFavorites = true;
                isInCouples = false;
                isInCompetitions = false;
                isInFutureCompetitions = false;
                isInProfile = false;
                isInAges = false;
                isInCountries = false;
                WDSFCouplesProvider.isInFavorites = true;
                findViewById(R.id.fab).setVisibility(View.VISIBLE);
                showFragment(fragmentFavorites);
                invalidateOptionsMenu();
                break;
            case R.id.nav_add_favorite_couples:
                findViewById(R.id.fab).setVisibility(View.GONE);
                mDiscipline = "Favorites";
                mDivision = "%";
                mAgeGroup = "All";
                setAgeGroupId(R.id.All);
                isInFavorites = false;
                isInCouples = false;
                isInCompetitions = false;
                isInFutureCompetitions = false;
                isInProfile = false;
                isInAges = false;
                isInCountries = false;
                saveLast("lastDiscipline", mDiscipline);
                // Stores the favorites id rather than this item's, so a restart reopens the
                // favorites list instead of the add form.
                saveLast("lastNavigationID", R.id.nav_favorites);

                // Not kept in a field, and every mode flag is false here, so the FAB listener,
                // refresh and search routing all skip this screen.
                showFragment(AddFavoritesFragment.newInstance(mDiscipline, mDivision, mAgeGroup));

                invalidateOptionsMenu();
                WDSFCouplesProvider.isInFavorites = isInFavorites;
                break;
            case R.id.action_future_competitions:
                isInFavorites = false;
                isInCouples = false;
                isInCompetitions = false;
                isInFutureCompetitions = true;
                isInProfile = false;
                isInAges = false;
                isInCountries = false;
                // Competition modes keep the current division and masks; only the mode id is
                // saved.
                saveLast("lastNavigationID", R.id.action_future_competitions);
                WDSFCouplesProvider.isInFavorites = isInFavorites;
                findViewById(R.id.fab).setVisibility(View.VISIBLE);
                fragmentFutureCompetitions = FutureCompetitionsGroupsFragment.newInstance(mDivision, mAgeGroupMaskInComp, mRegionMaskInComp);
                showFragment(fragmentFutureCompetitions, "FUTURE_COMP");
                break;
            case R.id.action_latest_competitions:
                isInFavorites = false;
                isInCouples = false;
                isInCompetitions = true;
                isInFutureCompetitions = false;
                isInProfile = false;
                isInAges = false;
                isInCountries = false;
                saveLast("lastNavigationID", R.id.action_latest_competitions);
                WDSFCouplesProvider.isInFavorites = isInFavorites;
                findViewById(R.id.fab).setVisibility(View.VISIBLE);
                fragmentLatestCompetitions = CompetitionsGroupsFragment.newInstance(mDivision, mAgeGroupMaskInComp, mRegionMaskInComp);
                showFragment(fragmentLatestCompetitions, "LAST_COMP");
                break;
            case R.id.action_settings_top:
				// Opens settings; the countries item's visibility set there is applied in onStart
				// when this activity comes back.
				startActivityForResult(new Intent(this, SettingsActivity.class), SETTINGS_REQUEST);
				break;
            case R.id.action_add_my_profile:
                mDiscipline = "Favorites";
                mDivision = "%";
                mAgeGroup = "All";
                setAgeGroupId(R.id.All);
                isInFavorites = false;
                isInCouples = false;
                isInCompetitions = false;
                isInFutureCompetitions = false;
                isInProfile = true;
                isInAges = false;
                isInCountries = false;
                saveLast("lastDiscipline", mDiscipline);
                saveLast("lastNavigationID", R.id.action_add_my_profile);
                fragmentAddProfile = AddProfileFragment.newInstance(getApplicationContext(), getSupportFragmentManager());
                showFragment(fragmentAddProfile, "AddProfile");
                invalidateOptionsMenu();
                findViewById(R.id.fab).setVisibility(View.VISIBLE);
                WDSFCouplesProvider.isInFavorites = isInFavorites;
                break;
            case R.id.action_ages:
                isInFavorites = false;
                isInCouples = false;
                isInCompetitions = false;
                isInFutureCompetitions = false;
                isInProfile = false;
                isInAges = true;
                isInCountries = false;
                // Ages and countries also set the label to "Favorites" and the age to All, so
                // onPrepareOptionsMenu handles their menu as it does for favorites.
                mDiscipline = "Favorites";
                mDivision = "%";
                mAgeGroup = "All";
                setAgeGroupId(R.id.All);
                saveLast("lastNavigationID", R.id.action_ages);
                saveLast("lastDiscipline", mDiscipline);
                invalidateOptionsMenu();
                WDSFCouplesProvider.isInFavorites = isInFavorites;
                findViewById(R.id.fab).setVisibility(View.VISIBLE);
                fragmentAgeGroups = AgesGroupsFragment.newInstance();
                showFragment(fragmentAgeGroups, "AGE_GROUPS");
                break;
            case R.id.action_countries:
                isInFavorites = false;
                isInCouples = false;
                isInCompetitions = false;
                isInFutureCompetitions = false;
                isInProfile = false;
                isInAges = false;
                isInCountries = true;
                mDiscipline = "Favorites";
                mDivision = "%";
                mAgeGroup = "All";
                setAgeGroupId(R.id.All);
                saveLast("lastNavigationID", R.id.action_countries);
                saveLast("lastDiscipline", mDiscipline);
                invalidateOptionsMenu();
                WDSFCouplesProvider.isInFavorites = isInFavorites;
                findViewById(R.id.fab).setVisibility(View.INVISIBLE);
                fragmentCountriesGroups = CountriesGroupsFragment.newInstance();
                showFragment(fragmentCountriesGroups, "COUNTRIES_GROUPS");
                break;
            // Ranking disciplines: the inner switch sets the label and URL form and saves the id,
            // and any other id keeps the current discipline.
            default:
                isInFavorites = false;
                isInCouples = true;
                isInCompetitions = false;
                isInFutureCompetitions = false;
                isInProfile = false;
                isInAges = false;
                isInCountries = false;
                WDSFCouplesProvider.isInFavorites = false;
                switch (id) {
                    case R.id.nav_top_gen_standard:
                        mDiscipline = "Standard";
                        mDisciplineInURL = "STANDARD";
                        saveLast("lastNavigationID", R.id.nav_top_gen_standard);
                        // Reapplies the remembered age group, replacing ones that this
                        // discipline's ranking menu does not offer.
                        manageAdultAgeGroupForRanking();
                        break;
                    case R.id.nav_top_gen_latin:
                        mDiscipline = "Latin";
                        mDisciplineInURL = "LATIN";
                        saveLast("lastNavigationID", R.id.nav_top_gen_latin);
                        manageAdultAgeGroupForRanking();
                        break;
                    case R.id.nav_top_gen_10Dances:
                        mDiscipline = "TenDances";
                        // %20 is the URL-encoded space.
                        mDisciplineInURL = "TEN%20DANCE";
                        saveLast("lastNavigationID", R.id.nav_top_gen_10Dances);
                        manageAdultAgeGroupForRanking();
                        break;
                    default:
                        break;
                }
                invalidateOptionsMenu();
                findViewById(R.id.fab).setVisibility(View.VISIBLE);
                fragmentCouples = WDSFCouplesFragment.newInstance(mDiscipline,mDivision,mAgeGroup, mCountry, isGroupedByCountry);
                // Clears the static download flag before the new list starts.
                setDownloading(false);
                showFragment(fragmentCouples, "IN_COUPLES");
                break;
        }

        // Reached by every item, settings included, so the drawer always closes after a tap.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

	/**
	 * Chooses division and age group for a ranking from the remembered age group. The professional
	 * adult item gives division "Professional" with age "Adult"; otherwise the division is
	 * "General" and groups the ranking menu hides are replaced by Adult. The results are written
	 * back through setSavedAgeGroupId.
	 */
	private void manageAdultAgeGroupForRanking() {
		if (mSavedAgeGroupId == R.id.PD_Adult) {
			mDivision = "Professional";
			mAgeGroup = "Adult";
            mSavedAgeGroup = "Adult";
            setAgeGroupId(R.id.PD_Adult);
            setSavedAgeGroupId(R.id.PD_Adult);
		} else {
			mDivision = "General";
            // Example: a saved "Junior I" always becomes "Adult"; a saved "Youth" stays for Latin
            // but becomes "Adult" for TenDances, whose menu hides seniors and Youth.
            if (mSavedAgeGroup.equals("Junior I")
                    || mSavedAgeGroup.equals("Junior II")
                    || mSavedAgeGroup.equals("Juvenile I")
                    || mSavedAgeGroup.equals("Juvenile II")
                    || mSavedAgeGroup.equals("Rising Star")
                    || mSavedAgeGroup.equals("Under 21")
                    || (mDiscipline.equals("TenDances") && (mSavedAgeGroup.equals("Senior I")
                    || mSavedAgeGroup.equals("Senior II")
                    || mSavedAgeGroup.equals("Senior III")
                    || mSavedAgeGroup.equals("Senior IV")
                    || mSavedAgeGroup.equals("Youth")))
                    ) {
                    // The replacement is stored both as current and saved group, so the next
                    // ranking opens with Adult as well.
                    mSavedAgeGroup = "Adult";
                    mAgeGroup = mSavedAgeGroup;
                    setAgeGroupId(R.id.Adult);
                    setSavedAgeGroupId(R.id.Adult);
            }else{
                // Otherwise the saved group is reapplied and its id written back to preferences.
                mAgeGroup = mSavedAgeGroup;
                setAgeGroupId(mSavedAgeGroupId);
                setSavedAgeGroupId(mSavedAgeGroupId);
            }
		}
	}

	/**
	 * apply() writes to disk asynchronously, but the new value is visible to later reads in this
	 * process at once.
	 */
	private void saveLast(String tag, int value){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(tag, value);
        editor.apply();
    }

    /**
     * String overload of the same preference write, used for lastDiscipline.
     */
    private void saveLast(String tag, String value){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(tag, value);
        editor.apply();
    }

    /**
     * Static so the public static showFragment can be called from other classes; onCreate must
     * assign it before the first call, and it always refers to the manager of the activity created
     * last.
     */
    private static FragmentManager mFragmentManager;

    /**
     * commit() throws IllegalStateException if called after the activity saved its state;
     * fragments shown here share the tag "fragment", so onStart cannot look them up.
     */
    private static void showFragment(Fragment fragment) {
        mFragmentManager.beginTransaction().replace(R.id.content_frame, fragment, "fragment").commit();
    }

    /**
     * commitAllowingStateLoss permits calls after state is saved, at the cost that such a change
     * may be lost on recreation; the name becomes the tag that onStart searches for.
     */
    public static void showFragment(Fragment fragment, String name) {
        mFragmentManager.beginTransaction().replace(R.id.content_frame, fragment, name).commitAllowingStateLoss();
    }

    /**
     * Receives intents sent to the running instance; getIntent() keeps returning the original
     * launch intent, so the new one is passed on directly.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        handleIntent(intent);
    }

    /**
     * Routes a view intent to the participants screen and a search query to the current list.
     */
    private void handleIntent(Intent intent)
    {
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri uri = intent.getData();
            if (uri != null) {
                // Columns are read by position: for a first row with columns 0 "X" and 1 "Y", the
                // title becomes "X (Y)", and column 2 is passed as coupleID.
                Cursor cursor = getContentResolver().query(uri, null, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        Intent participantsIntent = new Intent(this, ParticipantsListActivity.class);
                        participantsIntent.putExtra("coupleID", cursor.getString(2));
                        participantsIntent.putExtra("Title",cursor.getString(0) + " (" + cursor.getString(1) + ")");
                        // Needed when starting an activity from a context outside an activity
                        // task; here it places the participants screen in a new task when
                        // required.
                        participantsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(participantsIntent);
                    }
                    // Closed whether or not a row was found.
                    cursor.close();
                }
            }
        } else if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String search= intent.getStringExtra(SearchManager.QUERY);

            // Favorites and couples both receive the query; when the fragment field is null a
            // fresh one is committed first, so the query goes to the new instance.
            if (isInFavorites) {
                if (fragmentFavorites == null) {
                    fragmentFavorites = WDSFFavoritesFragment.newInstance(mDiscipline, mDivision, mAgeGroup, "All");
                    showFragment(fragmentFavorites);
                }
                fragmentFavorites.showTop(search);
            }
            if (isInCouples) {
                if (fragmentCouples == null){
                    fragmentCouples = WDSFCouplesFragment.newInstance(mDiscipline, mDivision, mAgeGroup, mCountry, isGroupedByCountry);
					showFragment(fragmentCouples, "IN_COUPLES");
                }
                // The grouped view ignores the query and just shows the country groups; with a
                // country set, the search is limited to that country.
                if (isGroupedByCountry){
                    fragmentCouples.showGroups();
                }else if (!mCountry.equals("All")){
                    fragmentCouples.showTopFrom(mCountry, search);
                }else{
                    fragmentCouples.showTop(search);
                }
            }
        }
    }

    /**
     * Handles the refresh menu item: shows the unfiltered favorites list, rebuilds the ranking
     * ungrouped with only the country filter kept, and reshows the competition groups.
     */
    private void clearFilters() {

        if (isInFavorites) {
            if (fragmentFavorites == null) {
                fragmentFavorites = WDSFFavoritesFragment.newInstance(mDiscipline, mDivision, mAgeGroup, "All");
                showFragment(fragmentFavorites);
            }
            fragmentFavorites.showTop();
        }
        if (isInCouples) {

            // Grouping is dropped and the menu invalidated so its group item shows the "group"
            // title again.
            isGroupedByCountry = false;
            invalidateOptionsMenu();
            fragmentCouples = WDSFCouplesFragment.newInstance(mDiscipline, mDivision, mAgeGroup, mCountry, isGroupedByCountry);

			showFragment(fragmentCouples, "IN_COUPLES");
            // The country filter survives the reset: a chosen country still limits the list.
            if (!mCountry.equals("All")) {
                fragmentCouples.showTopFrom(mCountry);
            } else {
                fragmentCouples.showTop();
            }
        }
        if (isInCompetitions) {
            if (fragmentLatestCompetitions == null) {
                fragmentLatestCompetitions = CompetitionsGroupsFragment.newInstance(mDivision, mAgeGroupMaskInComp, mRegionMaskInComp);
                showFragment(fragmentLatestCompetitions, "LAST_COMP");
            }
            fragmentLatestCompetitions.showGroups();
        }
        if (isInFutureCompetitions) {
            if (fragmentFutureCompetitions == null) {
                fragmentFutureCompetitions = FutureCompetitionsGroupsFragment.newInstance(mDivision, mAgeGroupMaskInComp, mRegionMaskInComp);
                showFragment(fragmentFutureCompetitions, "FUTURE_COMP");
            }
            fragmentFutureCompetitions.showGroups();
        }
    }


    /**
     * Writes every field that onCreate and onRestoreInstanceState read back, so a rotation or
     * process restore reopens the same mode with the same filters.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(DIVISION_KEY, mDivision);
        outState.putString(DISCIPLINE_KEY, mDiscipline);
        outState.putString(DISCIPLINE_IN_URL_KEY, mDisciplineInURL);
        outState.putString(AGEGROUP_KEY, mAgeGroup);
        outState.putString(SAVED_AGEGROUP_KEY, mSavedAgeGroup);
        outState.putInt(AGEGROUP_ID_KEY, mAgeGroupId);
        outState.putInt(SAVED_AGEGROUP_ID_KEY, mSavedAgeGroupId);
        outState.putLong(AGEGROUP_MASK_INCOMP_KEY, mAgeGroupMaskInComp);
        outState.putLong(SAVED_AGEGROUP_MASK_INCOMP_KEY, mSavedAgeGroupMaskInComp);
        outState.putInt(REGION_MASK_INCOMP_KEY, mRegionMaskInComp);
        outState.putInt(SAVED_REGION_MASK_INCOMP_KEY, mSavedRegionMaskInComp);
        outState.putString(COUNTRY_KEY, mCountry);
        outState.putString(REGION_KEY, mRegion);
        outState.putBoolean(IS_IN_COUPLES_KEY, isInCouples);
        outState.putBoolean(IS_IN_FAVORITES_KEY, isInFavorites);
        outState.putBoolean(IS_IN_COMPETITIONS_KEY, isInCompetitions);
        outState.putBoolean(IS_IN_FUTURE_COMPETITIONS_KEY, isInFutureCompetitions);
        outState.putBoolean(IS_IN_AGES_KEY, isInAges);
        outState.putBoolean(IS_IN_COUNTRIES_KEY, isInCountries);
		outState.putBoolean(IS_GROUPED_BY_COUNTRY_KEY, isGroupedByCountry);
        outState.putBoolean(DOWNLOADING_KEY, mDownloading);
        outState.putBoolean(IS_IN_PROFILE_KEY, isInProfile);
        super.onSaveInstanceState(outState);
    }

    /**
     * Called only on recreation, after onStart; it re-reads the keys onCreate already read, then
     * normalises the masks before the framework restores the views.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {

        if (savedInstanceState != null) {
            mDivision = savedInstanceState.getString(DIVISION_KEY);
            mDiscipline = savedInstanceState.getString(DISCIPLINE_KEY);
            mAgeGroup = savedInstanceState.getString(AGEGROUP_KEY);
            mSavedAgeGroup = savedInstanceState.getString(SAVED_AGEGROUP_KEY);
            mAgeGroupId = savedInstanceState.getInt(AGEGROUP_ID_KEY);
            mSavedAgeGroupId = savedInstanceState.getInt(SAVED_AGEGROUP_ID_KEY);
            mAgeGroupMaskInComp = savedInstanceState.getLong(AGEGROUP_MASK_INCOMP_KEY);
            mSavedAgeGroupMaskInComp = savedInstanceState.getLong(SAVED_AGEGROUP_MASK_INCOMP_KEY);
            mRegionMaskInComp = savedInstanceState.getInt(REGION_MASK_INCOMP_KEY);
            mSavedRegionMaskInComp = savedInstanceState.getInt(SAVED_REGION_MASK_INCOMP_KEY);
            mCountry = savedInstanceState.getString(COUNTRY_KEY);
            mRegion = savedInstanceState.getString(REGION_KEY);
            isInCouples = savedInstanceState.getBoolean(IS_IN_COUPLES_KEY);
            isInFavorites = savedInstanceState.getBoolean(IS_IN_FAVORITES_KEY);
            isInCompetitions = savedInstanceState.getBoolean(IS_IN_COMPETITIONS_KEY);
            isInFutureCompetitions = savedInstanceState.getBoolean(IS_IN_FUTURE_COMPETITIONS_KEY);
            WDSFCouplesProvider.isInFavorites = isInFavorites;
            mDisciplineInURL = savedInstanceState.getString(DISCIPLINE_IN_URL_KEY);
            mDownloading = savedInstanceState.getBoolean(DOWNLOADING_KEY);
            isInProfile = savedInstanceState.getBoolean(IS_IN_PROFILE_KEY);
            isInAges = savedInstanceState.getBoolean(IS_IN_AGES_KEY);
            isInCountries = savedInstanceState.getBoolean(IS_IN_COUNTRIES_KEY);
			isGroupedByCountry = savedInstanceState.getBoolean(IS_GROUPED_BY_COUNTRY_KEY);
        }
        correctSavedValues();
        super.onRestoreInstanceState(savedInstanceState);
    }

    // Select "all" in each filter group that has no bit set
    private void correctSavedValues(){
        // Example: a mask of 0 has no dance bit and no ALL_DANCES_BIT, so ALL_DANCES_BIT is added,
        // and the age check below then adds ALL_BIT; the same three checks run on the saved
        // copies.
        if ((mAgeGroupMaskInComp & WDSF_API.ALL_DANCES_BITS) == 0 && (mAgeGroupMaskInComp & WDSF_API.ALL_DANCES_BIT)==0){
            mAgeGroupMaskInComp = mAgeGroupMaskInComp | WDSF_API.ALL_DANCES_BIT;
        }
        if ((mSavedAgeGroupMaskInComp & WDSF_API.ALL_DANCES_BITS) == 0 && (mSavedAgeGroupMaskInComp & WDSF_API.ALL_DANCES_BIT)==0){
            mSavedAgeGroupMaskInComp = mSavedAgeGroupMaskInComp | WDSF_API.ALL_DANCES_BIT;
        }

        if ((mAgeGroupMaskInComp & WDSF_API.ALL_AGES_BITS) == 0 && (mAgeGroupMaskInComp & WDSF_API.ALL_BIT)==0){
            mAgeGroupMaskInComp = mAgeGroupMaskInComp | WDSF_API.ALL_BIT;
        }
        if ((mSavedAgeGroupMaskInComp & WDSF_API.ALL_AGES_BITS) == 0 && (mSavedAgeGroupMaskInComp & WDSF_API.ALL_BIT)==0){
            mSavedAgeGroupMaskInComp = mSavedAgeGroupMaskInComp | WDSF_API.ALL_BIT;
        }

        // Region masks follow the same rule with ALL_REGIONS_BIT as the fallback.
        if ((mRegionMaskInComp & WDSF_CONST.ALL_REGIONS_BITS) == 0 && (mRegionMaskInComp & WDSF_CONST.ALL_REGIONS_BIT)==0){
            mRegionMaskInComp = mRegionMaskInComp | WDSF_CONST.ALL_REGIONS_BIT;
        }
        if ((mSavedRegionMaskInComp & WDSF_CONST.ALL_REGIONS_BITS) == 0 && (mSavedRegionMaskInComp & WDSF_CONST.ALL_REGIONS_BIT)==0){
            mSavedRegionMaskInComp = mSavedRegionMaskInComp | WDSF_CONST.ALL_REGIONS_BIT;
        }

    }

    /**
     * Read by onPrepareOptionsMenu to find and check the current age item.
     */
    private int getAgeGroupId() {
        return mAgeGroupId;
    }

    /**
     * Ignored in competition modes, where the age filter is a mask; it reads the mode flags at
     * call time, so its effect depends on whether the caller updated them first.
     */
    private void setAgeGroupId(int ageGroupId) {
        if (!isInFutureCompetitions && !isInCompetitions) {
            mAgeGroupId = ageGroupId;
        }
    }

    /**
     * Outside competitions the id is stored in the field and in preferences; inside, the saved
     * mask is written instead and the id is left unchanged. Both paths also store the discipline
     * label and its URL form.
     */
    private void setSavedAgeGroupId(int ageGroupId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();

        if (!isInFutureCompetitions && !isInCompetitions) {
            mSavedAgeGroupId = ageGroupId;
            editor.putInt("lastSavedAgeGroupId", mSavedAgeGroupId);
            editor.putString("lastDiscipline", mDiscipline);
            editor.putString("lastDisciplineInURL", mDisciplineInURL);
        } else {
            editor.putLong("lastSavedAgeGroupMaskInComp", mSavedAgeGroupMaskInComp);
            editor.putString("lastDiscipline", mDiscipline);
            editor.putString("lastDisciplineInURL", mDisciplineInURL);
        }

        editor.apply();
    }
    /**
     * Persists the saved age and discipline mask, but only while a competitions mode is active.
     */
    private void setSavedAgeMaskGroupId() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();

        if (isInFutureCompetitions || isInCompetitions) {
            editor.putLong("lastSavedAgeGroupMaskInComp", mSavedAgeGroupMaskInComp);
        }

        editor.apply();
    }
    /**
     * Persists the saved region mask, again only in competition modes.
     */
    private void setSavedRegionMaskGroupId() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();

        if (isInFutureCompetitions || isInCompetitions) {
            editor.putInt("lastSavedRegionMaskInComp", mSavedRegionMaskInComp);
        }

        editor.apply();
    }

    /**
     * Adjusts the inflated menu to the current mode each time it is prepared. Competition modes
     * hide search, country and grouping items and title the filters; other modes show the items
     * each list supports, check the current age item and derive the age menu title from mAgeGroup.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // The expand/collapse item reflects the countries fragment's state, defaulting to "expand"
        // when that fragment does not exist yet.
        if (isInCountries){
            if (fragmentCountriesGroups != null) {
                if (fragmentCountriesGroups.isAllExpanded()){
                    MenuItem item = menu.findItem(R.id.menu_expandall);
                    if (item != null){
                        item.setIcon(R.drawable.ic_baseline_keyboard_arrow_up_white_24px);
                        item.setTitle(R.string.menu_collapseall);
                    }
                }else {
                    MenuItem item = menu.findItem(R.id.menu_expandall);
                    if (item != null){
                        item.setIcon(R.drawable.ic_baseline_keyboard_arrow_down_white_24px);
                        item.setTitle(R.string.menu_expandall);
                    }
                }
            }else {
                MenuItem item = menu.findItem(R.id.menu_expandall);
                if (item != null){
                    item.setIcon(R.drawable.ic_baseline_keyboard_arrow_down_white_24px);
                    item.setTitle(R.string.menu_expandall);
                }
            }
        }

        // Competition lists are filtered only through the three dialogs, so search, country filter
        // and grouping are hidden.
        if (isInCompetitions || isInFutureCompetitions) {

            if (menu.findItem(R.id.search) != null) {
                menu.findItem(R.id.search).setVisible(false);
            }
            if (menu.findItem(R.id.menu_countryFilter) != null) {
                menu.findItem(R.id.menu_countryFilter).setVisible(false);
            }
            if (menu.findItem(R.id.menu_refresh) != null) {
                // Evaluates to false here, since this branch runs only in a competitions mode.
                menu.findItem(R.id.menu_refresh).setVisible(!isInCompetitions && !isInFutureCompetitions);
            }
            if (menu.findItem(R.id.menu_group_country) != null) {
                menu.findItem(R.id.menu_group_country).setVisible(false);
            }
            if (menu.findItem(R.id.action_AgeGroup) != null) {
                menu.findItem(R.id.action_AgeGroup).setEnabled(true);
            }
            menu.findItem(R.id.action_AgeGroup).setTitle(R.string.AgeGroup);
            if (menu.findItem(R.id.action_DanceGroup) != null) {
                menu.findItem(R.id.action_DanceGroup).setTitle(R.string.discipline);
                // Resyncs the age and discipline tick lists from the combined mask; see
                // updateAgeFilter.
                updateAgeFilter(mAgeGroupMaskInComp);
            }
            if (menu.findItem(R.id.action_region) != null) {
                menu.findItem(R.id.action_region).setTitle(R.string.Region);
                // Resyncs the region tick list in the same way.
                updateRegionFilter(mRegionMaskInComp);
            }

        } else {

            // Non-competition items are adjusted only when the menu contains the item for
            // mAgeGroupId; otherwise the menu stays as inflated.
            if (menu.findItem(getAgeGroupId()) != null) {

                if (menu.findItem(R.id.search) != null) {
                    menu.findItem(R.id.search).setVisible(!isInCompetitions && !isInFutureCompetitions);
                }
                if (menu.findItem(R.id.menu_countryFilter) != null) {
                    // The country filter is offered for rankings but not for favorites.
                    menu.findItem(R.id.menu_countryFilter).setVisible(!isInCompetitions && !isInFutureCompetitions && !isInFavorites);
                    if (mCountry.equals("All")) {
                        menu.findItem(R.id.menu_countryFilter).setTitle("All countries");
                    } else {
                        menu.findItem(R.id.menu_countryFilter).setTitle(mCountry);
                    }
                }
                if (menu.findItem(R.id.menu_refresh) != null) {
                    menu.findItem(R.id.menu_refresh).setVisible(!isInCompetitions && !isInFutureCompetitions);
                }
                if (menu.findItem(R.id.action_AgeGroup) != null) {
                    menu.findItem(R.id.action_AgeGroup).setEnabled(true);
                }

                if (menu.findItem(getAgeGroupId()) != null) {
                    menu.findItem(getAgeGroupId()).setChecked(true);
                }


                // Favorites list every age group except Under 21 and Rising Star: the competition
                // check inside is false in this branch, so those two are hidden.
                if (mDiscipline.equals("Favorites")) {
                    if (mCountry.equals("All"))
                        menu.findItem(R.id.menu_countryFilter).setTitle("All countries");
                    else
                        menu.findItem(R.id.menu_countryFilter).setTitle(mCountry);

                    menu.findItem(R.id.All).setEnabled(true);
                    menu.findItem(R.id.All).setVisible(true);
                    if (menu.findItem(R.id.menu_group_country) != null)
                        menu.findItem(R.id.menu_group_country).setVisible(false);
                    menu.findItem(R.id.JuniorI).setVisible(true);
                    menu.findItem(R.id.JuniorII).setVisible(true);
                    menu.findItem(R.id.JuvenileI).setVisible(true);
                    menu.findItem(R.id.JuvenileII).setVisible(true);
                    menu.findItem(R.id.SeniorI).setVisible(true);
                    menu.findItem(R.id.SeniorII).setVisible(true);
                    menu.findItem(R.id.SeniorIII).setVisible(true);
                    menu.findItem(R.id.SeniorIV).setVisible(true);
                    menu.findItem(R.id.Youth).setVisible(true);
                    if (isInFutureCompetitions || isInCompetitions) {
                        menu.findItem(R.id.Under21).setVisible(true);
                        menu.findItem(R.id.RisingStar).setVisible(true);
                    } else {
                        menu.findItem(R.id.Under21).setVisible(false);
                        menu.findItem(R.id.RisingStar).setVisible(false);
                    }
                }

                // Rankings offer grouping by country and hide search while grouped; juvenile,
                // junior, Under 21, Rising Star and All are hidden, matching the groups
                // manageAdultAgeGroupForRanking replaces.
                if (mDiscipline.equals("Standard") || mDiscipline.equals("Latin") || mDiscipline.equals("TenDances")) {
					final MenuItem countryItem = menu.findItem(R.id.menu_countryFilter);
					if (menu.findItem(R.id.search) != null) {
						menu.findItem(R.id.search).setVisible(!isGroupedByCountry);
					}

                    if (menu.findItem(R.id.menu_group_country) != null) {
                        final MenuItem menuItem = menu.findItem(R.id.menu_group_country);
                        menuItem.setVisible(true);
                        if (isGroupedByCountry)
							menu.findItem(R.id.menu_group_country).setTitle(R.string.menu_ungroup_country);
                        else
							menu.findItem(R.id.menu_group_country).setTitle(R.string.menu_group_country);
                    }

                    menu.findItem(R.id.All).setEnabled(false);
                    menu.findItem(R.id.All).setVisible(false);
                    menu.findItem(R.id.JuniorI).setVisible(false);
                    menu.findItem(R.id.JuniorII).setVisible(false);
                    menu.findItem(R.id.JuvenileI).setVisible(false);
                    menu.findItem(R.id.JuvenileII).setVisible(false);
                    menu.findItem(R.id.SeniorI).setVisible(true);
                    menu.findItem(R.id.SeniorII).setVisible(true);
                    menu.findItem(R.id.SeniorIII).setVisible(true);
                    menu.findItem(R.id.SeniorIV).setVisible(true);
                    menu.findItem(R.id.Youth).setVisible(true);
                    menu.findItem(R.id.Under21).setVisible(false);
                    menu.findItem(R.id.RisingStar).setVisible(false);
                }

                // TenDances additionally hides seniors and Youth.
                if (mDiscipline.equals("TenDances")) {
                    menu.findItem(R.id.SeniorI).setVisible(false);
                    menu.findItem(R.id.SeniorII).setVisible(false);
                    menu.findItem(R.id.SeniorIII).setVisible(false);
                    menu.findItem(R.id.SeniorIV).setVisible(false);
                    menu.findItem(R.id.Youth).setVisible(false);
                }

                // Maps the stored label to the age menu title; for "Adult" and "Adult (Pro)" the
                // division chooses between the titles "Adult" and "Adult (Pro)". A label matching
                // none of these keeps the previous title.
                String ageGroup = getAgeGroup();
                if (ageGroup.equals("All"))
					menu.findItem(R.id.action_AgeGroup).setTitle("All");
				if (ageGroup.equals("Youth"))
					menu.findItem(R.id.action_AgeGroup).setTitle("Youth");
				if (ageGroup.equals("Rising Star"))
					menu.findItem(R.id.action_AgeGroup).setTitle("Rising Star");
				if (ageGroup.equals("Under 21"))
					menu.findItem(R.id.action_AgeGroup).setTitle("Under 21");
				if (ageGroup.equals("Junior I"))
					menu.findItem(R.id.action_AgeGroup).setTitle("Junior I");
				if (ageGroup.equals("Junior II"))
					menu.findItem(R.id.action_AgeGroup).setTitle("Junior II");
				if (ageGroup.equals("Juvenile I"))
					menu.findItem(R.id.action_AgeGroup).setTitle("Juvenile I");
				if (ageGroup.equals("Juvenile II"))
					menu.findItem(R.id.action_AgeGroup).setTitle("Juvenile II");
                if (ageGroup.equals("Adult")){
                    if (mDivision.equals("Professional"))
                        menu.findItem(R.id.action_AgeGroup).setTitle("Adult (Pro)");
                    else
                        menu.findItem(R.id.action_AgeGroup).setTitle("Adult");
                }
				if (ageGroup.equals("Adult (Pro)")) {
					if (mDivision.equals("Professional"))
						menu.findItem(R.id.action_AgeGroup).setTitle("Adult (Pro)");
					else
						menu.findItem(R.id.action_AgeGroup).setTitle("Adult");
				}
				if (ageGroup.equals("Senior I"))
					menu.findItem(R.id.action_AgeGroup).setTitle("Senior I");
				if (ageGroup.equals("Senior II"))
					menu.findItem(R.id.action_AgeGroup).setTitle("Senior II");
				if (ageGroup.equals("Senior III"))
					menu.findItem(R.id.action_AgeGroup).setTitle("Senior III");
				if (ageGroup.equals("Senior IV"))
					menu.findItem(R.id.action_AgeGroup).setTitle("Senior IV");
            }

        }
        return true;
    }

    /**
     * Acts only when no specific region bit is set: the mask is copied into both fields unchanged
     * and the region tick list rebuilt from it.
     */
    private void updateRegionFilter(int regionMask){
        if ((regionMask & WDSF_CONST.ALL_REGIONS_BITS) == 0) {
            mRegionMaskInComp = regionMask;
            mSavedRegionMaskInComp = regionMask;
            initSelectedRegions(mRegionMaskInComp);
        }
    }

    /**
     * Same rule per group of the combined mask: when no specific age bit is set the age tick list
     * is rebuilt, and when no specific discipline bit is set the discipline tick list is rebuilt;
     * both fields receive the mask unchanged.
     */
    private void updateAgeFilter(long AgeMask) {
        if ((AgeMask & WDSF_API.ALL_AGES_BITS) == 0) {
            mAgeGroupMaskInComp = AgeMask;
            mSavedAgeGroupMaskInComp = AgeMask;
            initSelectedAgeGroups(mAgeGroupMaskInComp);
        }
        if ((AgeMask & WDSF_API.ALL_DANCES_BITS) == 0) {
            mAgeGroupMaskInComp = AgeMask;
            mSavedAgeGroupMaskInComp = AgeMask;
            initSelectedDisciplines(mAgeGroupMaskInComp);
        }
    }


    /**
     * Turns each set bit into its label; the discipline dialog then ticks rows whose text is
     * contained in this list.
     */
    private void initSelectedDisciplines(long disciplinesMask) {
        selectedDisciplines.clear();
        if ((disciplinesMask & WDSF_API.ALL_DANCES_BIT) == WDSF_API.ALL_DANCES_BIT)
            selectedDisciplines.add(getResources().getString(R.string.AllClasses));
        if ((disciplinesMask & WDSF_API.STANDARD_BIT) == WDSF_API.STANDARD_BIT)
            selectedDisciplines.add(getResources().getString(R.string.StandardGB));
        if ((disciplinesMask & WDSF_API.LATIN_BIT) == WDSF_API.LATIN_BIT)
            selectedDisciplines.add(getResources().getString(R.string.LatinGB));
        if ((disciplinesMask & WDSF_API.TEN_DANCES_BIT) == WDSF_API.TEN_DANCES_BIT)
            selectedDisciplines.add(getResources().getString(R.string.TenDancesGB));
        if ((disciplinesMask & WDSF_API.FORMATION_STANDARD_BIT) == WDSF_API.FORMATION_STANDARD_BIT)
            selectedDisciplines.add(getResources().getString(R.string.Formation_Standard));
        if ((disciplinesMask & WDSF_API.FORMATION_LATIN_BIT) == WDSF_API.FORMATION_LATIN_BIT)
            selectedDisciplines.add(getResources().getString(R.string.Formation_Latin));
        if ((disciplinesMask & WDSF_API.WHEELCHAIR_BIT) == WDSF_API.WHEELCHAIR_BIT)
            selectedDisciplines.add(getResources().getString(R.string.Wheelchair));
        if ((disciplinesMask & WDSF_API.SHOW_DANCE_STANDARD_BIT) == WDSF_API.SHOW_DANCE_STANDARD_BIT)
            selectedDisciplines.add(getResources().getString(R.string.Show_Dance_Standard));
        if ((disciplinesMask & WDSF_API.SHOW_DANCE_LATIN_BIT) == WDSF_API.SHOW_DANCE_LATIN_BIT)
            selectedDisciplines.add(getResources().getString(R.string.Show_Dance_Latin));
        if ((disciplinesMask & WDSF_API.WALTZ_BIT) == WDSF_API.WALTZ_BIT)
            selectedDisciplines.add(getResources().getString(R.string.Waltz));
        if ((disciplinesMask & WDSF_API.TANGO_BIT) == WDSF_API.TANGO_BIT)
            selectedDisciplines.add(getResources().getString(R.string.Tango));
        if ((disciplinesMask & WDSF_API.VIENNESE_WALTZ_BIT) == WDSF_API.VIENNESE_WALTZ_BIT)
            selectedDisciplines.add(getResources().getString(R.string.VienneseWaltz));
        if ((disciplinesMask & WDSF_API.SLOW_FOXTROT_BIT) == WDSF_API.SLOW_FOXTROT_BIT)
            selectedDisciplines.add(getResources().getString(R.string.Slow_foxtrot));
        if ((disciplinesMask & WDSF_API.QUICKSTEP_BIT) == WDSF_API.QUICKSTEP_BIT)
            selectedDisciplines.add(getResources().getString(R.string.Quickstep));
        if ((disciplinesMask & WDSF_API.SAMBA_BIT) == WDSF_API.SAMBA_BIT)
            selectedDisciplines.add(getResources().getString(R.string.Samba));
        if ((disciplinesMask & WDSF_API.CHA_CHA_CHA_BIT) == WDSF_API.CHA_CHA_CHA_BIT)
            selectedDisciplines.add(getResources().getString(R.string.Chachacha));
        if ((disciplinesMask & WDSF_API.RUMBA_BIT) == WDSF_API.RUMBA_BIT)
            selectedDisciplines.add(getResources().getString(R.string.Rumba));
        if ((disciplinesMask & WDSF_API.PASO_DOBLE_BIT) == WDSF_API.PASO_DOBLE_BIT)
            selectedDisciplines.add(getResources().getString(R.string.Paso_Doble));
        if ((disciplinesMask & WDSF_API.JIVE_BIT) == WDSF_API.JIVE_BIT)
            selectedDisciplines.add(getResources().getString(R.string.Jive));
    }

    /**
     * Starts from an empty list, so the remove calls in the else branches find nothing; each set
     * bit adds one label.
     */
    private void initSelectedAgeGroups(long ageGroupsMask) {
        selectedAgeGroups.clear();
        if ((ageGroupsMask & WDSF_API.ALL_BIT) == WDSF_API.ALL_BIT)
            selectedAgeGroups.add(getResources().getString(R.string.AllClasses));
        else
            selectedAgeGroups.remove(getResources().getString(R.string.AllClasses));
        if ((ageGroupsMask & WDSF_API.JUVENILE_I_BIT) == WDSF_API.JUVENILE_I_BIT)
            selectedAgeGroups.add(getResources().getString(R.string.JuvenileI));
        else
            selectedAgeGroups.remove(getResources().getString(R.string.JuvenileI));
        if ((ageGroupsMask & WDSF_API.JUVENILE_II_BIT) == WDSF_API.JUVENILE_II_BIT)
            selectedAgeGroups.add(getResources().getString(R.string.JuvenileII));
        else
            selectedAgeGroups.remove(getResources().getString(R.string.JuvenileII));
        if ((ageGroupsMask & WDSF_API.JUNIOR_I_BIT) == WDSF_API.JUNIOR_I_BIT)
            selectedAgeGroups.add(getResources().getString(R.string.JuniorI));
        else
            selectedAgeGroups.remove(getResources().getString(R.string.JuniorI));
        if ((ageGroupsMask & WDSF_API.JUNIOR_II_BIT) == WDSF_API.JUNIOR_II_BIT)
            selectedAgeGroups.add(getResources().getString(R.string.JuniorII));
        else
            selectedAgeGroups.remove(getResources().getString(R.string.JuniorII));
        if ((ageGroupsMask & WDSF_API.UNDER_21_BIT) == WDSF_API.UNDER_21_BIT)
            selectedAgeGroups.add(getResources().getString(R.string.Under21));
        else
            selectedAgeGroups.remove(getResources().getString(R.string.Under21));
        if ((ageGroupsMask & WDSF_API.RISING_STAR_BIT) == WDSF_API.RISING_STAR_BIT)
            selectedAgeGroups.add(getResources().getString(R.string.RisingStar));
        else
            selectedAgeGroups.remove(getResources().getString(R.string.RisingStar));
        if ((ageGroupsMask & WDSF_API.YOUTH_BIT) == WDSF_API.YOUTH_BIT)
            selectedAgeGroups.add(getResources().getString(R.string.Youth));
        else
            selectedAgeGroups.remove(getResources().getString(R.string.Youth));
        if ((ageGroupsMask & WDSF_API.PD_ADULT_BIT) == WDSF_API.PD_ADULT_BIT)
            selectedAgeGroups.add(getResources().getString(R.string.PD_Adult));
        else
            selectedAgeGroups.remove(getResources().getString(R.string.PD_Adult));
        if ((ageGroupsMask & WDSF_API.ADULT_BIT) == WDSF_API.ADULT_BIT)
            selectedAgeGroups.add(getResources().getString(R.string.Adult));
        else
            selectedAgeGroups.remove(getResources().getString(R.string.Adult));
        if ((ageGroupsMask & WDSF_API.SENIOR_I_BIT) == WDSF_API.SENIOR_I_BIT)
            selectedAgeGroups.add(getResources().getString(R.string.SeniorI));
        else
            selectedAgeGroups.remove(getResources().getString(R.string.SeniorI));
        if ((ageGroupsMask & WDSF_API.SENIOR_II_BIT) == WDSF_API.SENIOR_II_BIT)
            selectedAgeGroups.add(getResources().getString(R.string.SeniorII));
        else
            selectedAgeGroups.remove(getResources().getString(R.string.SeniorII));
        if ((ageGroupsMask & WDSF_API.SENIOR_III_BIT) == WDSF_API.SENIOR_III_BIT)
            selectedAgeGroups.add(getResources().getString(R.string.SeniorIII));
        else
            selectedAgeGroups.remove(getResources().getString(R.string.SeniorIII));
        if ((ageGroupsMask & WDSF_API.SENIOR_IV_BIT) == WDSF_API.SENIOR_IV_BIT)
            selectedAgeGroups.add(getResources().getString(R.string.SeniorIV));
        else
            selectedAgeGroups.remove(getResources().getString(R.string.SeniorIV));
    }

    /**
     * Labels are added in a different order from regions[], which is fine because the dialog only
     * tests membership.
     */
    private void initSelectedRegions(int regionsMask) {
        selectedRegions.clear();
        if ((regionsMask & WDSF_CONST.AMERICA_BIT) == WDSF_CONST.AMERICA_BIT)
            selectedRegions.add(getResources().getString(R.string.America));
        if ((regionsMask & WDSF_CONST.AFRICA_BIT) == WDSF_CONST.AFRICA_BIT)
            selectedRegions.add(getResources().getString(R.string.Africa));
        if ((regionsMask & WDSF_CONST.MIDDLE_EAST_BIT) == WDSF_CONST.MIDDLE_EAST_BIT)
            selectedRegions.add(getResources().getString(R.string.MiddleEast));
        if ((regionsMask & WDSF_CONST.ASIA_BIT) == WDSF_CONST.ASIA_BIT)
            selectedRegions.add(getResources().getString(R.string.Asia));
        if ((regionsMask & WDSF_CONST.EUROPE_BIT) == WDSF_CONST.EUROPE_BIT)
            selectedRegions.add(getResources().getString(R.string.Europe));
        if ((regionsMask & WDSF_CONST.OCEANIA_BIT) == WDSF_CONST.OCEANIA_BIT)
            selectedRegions.add(getResources().getString(R.string.Oceania));
        if ((regionsMask & WDSF_CONST.ALL_REGIONS_BIT) == WDSF_CONST.ALL_REGIONS_BIT)
            selectedRegions.add(getResources().getString(R.string.AllRegions));
    }

    private String getAgeGroup() {
        return mAgeGroup;
    }

    /**
     * Public so other classes can show or hide the FAB; GONE also removes it from the layout.
     */
    public void showRefreshButton(boolean show) {
        View refreshView = findViewById(R.id.fab);

        if (show == true) {
            if (refreshView != null) {
                refreshView.setVisibility(View.VISIBLE);
            }
        } else {
            if (refreshView != null) {
                refreshView.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Opens a single-choice country dialog for the ranking and favorites lists. A row tap stores
     * the country, rebuilds or updates the list for it, refreshes the menu title and closes the
     * dialog; the buttons offer clearing the filter or closing without change.
     */
    private void showCountrySelector() {
        String[] countries = getResources().getStringArray(R.array.countries);

        final int count = countries.length;

        ArrayAdapter<String> countriesAdapter = new WDSFCountriesAdapterWithIndex(this, countries, R.layout.country_item_single_choice);
        for (int i = 0; i < count; i++) {
            countriesAdapter.add(countries[i]);
        }
        final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);

        DialogInterface.OnShowListener showListener = new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialog) {

                final ListView lv = ((android.support.v7.app.AlertDialog) dialog).getListView();

                // Single choice with always-visible fast scroll, which suits a long country list.
                lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                lv.setFastScrollEnabled(true);
                lv.setFastScrollAlwaysVisible(true);

                lv.setItemsCanFocus(true);

                // Ticks row 0 when no country is set, otherwise the first row whose text equals
                // mCountry, then scrolls to that row and stops; rows before it are unticked.
                for (int i = 0; i < count; i++) {

                    if ((i == 0) && (mCountry.equals("All"))) {
                        lv.setItemChecked(i, true);
                        lv.setSelection(i);
                        break;
                    } else if (countries[i].equals(mCountry)) {
                        lv.setItemChecked(i, true);
                        lv.setSelection(i);
                        break;
                    } else {
                        lv.setItemChecked(i, false);
                    }
                }
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {

                        // countries is captured by the listener, so position indexes the same
                        // array the adapter was filled from.
                        mCountry = countries[position];
                        // The row text "All countries" is stored as "All", the value every other
                        // check in this class uses.
                        if (mCountry.equals("All countries")) {
                            mCountry = "All";
                        }

                        if (!mCountry.equals("All")) {

                            // Rankings get a new couples fragment for the country; favorites reuse
                            // their fragment when it exists.
                            if (isInCouples) {
                                fragmentCouples = WDSFCouplesFragment.newInstance(mDiscipline, mDivision, mAgeGroup, mCountry, isGroupedByCountry);
								showFragment(fragmentCouples, "IN_COUPLES");
                                fragmentCouples.setCountry(mCountry);
                                // Grouped lists skip the per-country top view and refresh.
                                if (!isGroupedByCountry) {
                                    fragmentCouples.showTopFrom(mCountry);
									fragmentCouples.doRefresh();
                                }
                            } else {
                                if (fragmentFavorites == null) {
                                    fragmentFavorites = WDSFFavoritesFragment.newInstance(mDiscipline, mDivision, mAgeGroup, mCountry);
                                    showFragment(fragmentFavorites);
                                }

                                fragmentFavorites.setCountry(mCountry);
                                fragmentFavorites.showTopFrom(mCountry);
                            }

                        } else {
                            if (isInCouples) {
								fragmentCouples = WDSFCouplesFragment.newInstance(mDiscipline, mDivision, mAgeGroup, mCountry, isGroupedByCountry);
								showFragment(fragmentCouples, "IN_COUPLES");
                                fragmentCouples.setCountry(mCountry);
                                if (!isGroupedByCountry) {
                                    fragmentCouples.showTop();
									fragmentCouples.doRefresh();
                                }
                            } else {
                                if (fragmentFavorites == null) {
                                    fragmentFavorites = WDSFFavoritesFragment.newInstance(mDiscipline, mDivision, mAgeGroup, mCountry);
                                    showFragment(fragmentFavorites);
                                }

                                fragmentFavorites.setCountry(mCountry);
                                fragmentFavorites.showTop();
                            }

                        }

                        // Updates the menu's country title, then closes the dialog, since one tap
                        // completes the choice.
                        invalidateOptionsMenu();
                        dialog.dismiss();
                    }
                });

            }
        };

        builder.setAdapter(countriesAdapter, null);
        builder.setTitle(R.string.Country);
        builder.setIcon(R.mipmap.ic_launcher);
        // With a country set, the negative button offers "All countries" and a neutral OK closes
        // without change; without one, a single OK closes the dialog.
        if (!mCountry.equals("All")) {
            builder.setNegativeButton("All countries", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Since mCountry was just set to "All", the else branch below is the one that
                    // runs.
                    mCountry = "All";

                    if (!mCountry.equals("All")) {
                        if (isInCouples) {
                            if (fragmentCouples == null) {
                                fragmentCouples = WDSFCouplesFragment.newInstance(mDiscipline, mDivision, mAgeGroup, mCountry, isGroupedByCountry);
								showFragment(fragmentCouples, "IN_COUPLES");
                            }
                            fragmentCouples.setCountry(mCountry);
                            if (!isGroupedByCountry) {
                                fragmentCouples.showTopFrom(mCountry);
								fragmentCouples.doRefresh();
                            }
                        } else {
                            if (fragmentFavorites == null) {
                                fragmentFavorites = WDSFFavoritesFragment.newInstance(mDiscipline, mDivision, mAgeGroup, mCountry);
                                showFragment(fragmentFavorites);
                            }
                            fragmentFavorites.setCountry(mCountry);
                            fragmentFavorites.showTopFrom(mCountry);
                        }
                    } else {
                        if (isInCouples) {
							fragmentCouples = WDSFCouplesFragment.newInstance(mDiscipline, mDivision, mAgeGroup, mCountry, isGroupedByCountry);

							showFragment(fragmentCouples, "IN_COUPLES");
                            fragmentCouples.setCountry(mCountry);
                            if (!isGroupedByCountry) {
                                fragmentCouples.showTop();
								fragmentCouples.doRefresh();
                            }
                        } else {
                            if (fragmentFavorites == null) {
                                fragmentFavorites = WDSFFavoritesFragment.newInstance(mDiscipline, mDivision, mAgeGroup, mCountry);
                                showFragment(fragmentFavorites);
                            }
                            fragmentFavorites.setCountry(mCountry);
                            fragmentFavorites.showTop();
                        }
                    }

                    invalidateOptionsMenu();
                }
            });
            builder.setNeutralButton(R.string.OK, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
        } else {
            builder.setNegativeButton(R.string.OK, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
        }

        // Not cancelable, so the dialog closes only through a row tap or one of its buttons.
        android.support.v7.app.AlertDialog dialog = builder.create();
        dialog.setOnShowListener(showListener);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Toggles country grouping for the ranking list and rebuilds it; in other modes the item does
     * nothing.
     */
    private void groupByCountry(MenuItem item) {

        if (isInCouples) {
            // invalidateOptionsMenu only schedules menu preparation, so the menu sees the flipped
            // flag and switches the item between group and ungroup titles.
            invalidateOptionsMenu();
            isGroupedByCountry = !isGroupedByCountry;
            fragmentCouples = WDSFCouplesFragment.newInstance(mDiscipline, mDivision, mAgeGroup, mCountry, isGroupedByCountry);
			showFragment(fragmentCouples, "IN_COUPLES");
		}
	}

    /**
     * A native method that is implemented by the 'native-lib' native library,
     * which is packaged with this application.
     */
    public static native String tokenFromJNI();

    /**
     * Implemented in the native library; onCreate calls it once and ignores its result.
     */
    public native String initJNI();

	/**
	 * Maps an age menu item id to its label, used on a fresh start to turn the saved id into
	 * mAgeGroup; e.g. R.id.PD_Adult gives "Adult (Pro)", and an unknown id gives "Adult".
	 */
	private String getAgeGroup(int id) {
		String ret;
		switch (id) {
			case R.id.Adult:
				ret = "Adult";
				break;
			case R.id.PD_Adult:
				ret = "Adult (Pro)";
				break;
			case R.id.All:
				ret = "All";
				break;
			case R.id.JuniorI:
				ret = "Junior I";
				break;
			case R.id.JuniorII:
				ret = "Junior II";
				break;
			case R.id.JuvenileI:
				ret = "Juvenile I";
				break;
			case R.id.JuvenileII:
				ret = "Juvenile II";
				break;
			case R.id.Under21:
				ret = "Under 21";
				break;
			case R.id.Youth:
				ret = "Youth";
				break;
			case R.id.RisingStar:
				ret = "Rising Star";
				break;
			case R.id.SeniorI:
				ret = "Senior I";
				break;
			case R.id.SeniorII:
				ret = "Senior II";
				break;
			case R.id.SeniorIII:
				ret = "Senior III";
				break;
			case R.id.SeniorIV:
				ret = "Senior IV";
				break;
            default:
                ret = "Adult";
                break;
		}
		return ret;
	}

	/**
	 * Maps an age menu item id to its string resource for the age menu handler; an unknown id maps
	 * to R.string.All.
	 */
	private int getAgeStringId(final int id) {
		int ret;
		if (id == R.id.Adult) {
			ret = R.string.Adult;
		} else if (id == R.id.PD_Adult) {
			ret = R.string.PD_Adult;
		} else if (id == R.id.All) {
			ret = R.string.All;
		} else if (id == R.id.JuniorI) {
			ret = R.string.JuniorI;
		} else if (id == R.id.JuniorII) {
			ret = R.string.JuniorII;
		} else if (id == R.id.JuvenileI) {
			ret = R.string.JuvenileI;
		} else if (id == R.id.JuvenileII) {
			ret = R.string.JuvenileII;
		} else if (id == R.id.Under21) {
			ret = R.string.Under21;
		} else if (id == R.id.Youth) {
			ret = R.string.Youth;
        } else if (id == R.id.RisingStar){
            ret = R.string.RisingStar;
        } else if (id == R.id.SeniorI){
            ret = R.string.SeniorI;
        } else if (id == R.id.SeniorII){
            ret = R.string.SeniorII;
        } else if (id == R.id.SeniorIII){
            ret = R.string.SeniorIII;
        } else if (id == R.id.SeniorIV){
            ret = R.string.SeniorIV;
        }  else
            ret = R.string.All;
        return ret;
    }

    /**
     * Inverse of getNavigationID for the four discipline and favorites items; any other id, such
     * as a competitions or ages id, yields "Standard".
     */
    private String getNavigationString(final int navigationID) {
        String ret;
        switch (navigationID) {
            case R.id.nav_top_gen_standard:
                ret = "Standard";
                break;
            case R.id.nav_favorites:
                ret = "Favorites";
                break;
            case R.id.nav_top_gen_latin:
                ret = "Latin";
                break;
            case R.id.nav_top_gen_10Dances:
                ret = "TenDances";
                break;
            default:
                ret = "Standard";
                break;
        }
        return ret;
    }
}
