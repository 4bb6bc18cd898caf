/*
 * Shows a ranking of dance couples read from the local database, filtered by discipline, division,
 * age group and country, either as a flat cursor-backed list or as an expandable list with one
 * group per country. The fragment instance is retained, so its root view and filter fields outlive
 * activity recreation. In onStart, refreshNeeded checks the database; if nothing is stored,
 * doRefresh starts a download through the shared NetworkFragmentForTop, and finishDownloading
 * redraws from the database. MainActivity's static downloading flag is set before a download and
 * cleared afterwards, so it blocks overlapping refreshes. Tapping a couple opens its profile or
 * its participants list, and the static mLastSelection keeps the tapped position for the next
 * redraw.
 */
package com.jalrilia.wdsfquickview.database;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrilia.wdsfquickview.CountryGroup.Country;
import com.jalrilia.wdsfquickview.CoupleGroup.CoupleItemGroup;
import com.jalrilia.wdsfquickview.CoupleGroup.CoupleItemGroupList;
import com.jalrilia.wdsfquickview.CoupleGroup.CouplesItemGroupAdapter;
import com.jalrilia.wdsfquickview.DownloadCallback;
import com.jalrilia.wdsfquickview.MainActivity;
import com.jalrilia.wdsfquickview.ParticipantsListActivity;
import com.jalrilia.wdsfquickview.R;
import com.jalrilia.wdsfquickview.network.NetworkFragmentForTop;
import com.jalrilia.wdsfquickview.profile.CoupleProfileActivity;
import com.jalrilia.wdsfquickview.util.MySnackBar;
import com.jalrilia.wdsfquickview.util.MyWorld;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link WDSFCouplesFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class WDSFCouplesFragment extends Fragment implements DownloadCallback,
        AdapterView.OnItemClickListener {

    /**
     * Bundle keys that newInstance writes and onCreateView reads back. onCreateView also reads a
     * "QUERY" key, which newInstance never writes, so a query only arrives when it has been put
     * into the arguments some other way.
     */
    private static final String ARG_DISCIPLINE_FILTER = "discipline_filter";
    private static final String ARG_DIVISION_FILTER = "division_filter";
    private static final String ARG_AGEGROUP_FILTER = "age_group_filter";
    private static final String ARG_COUNTRY_FILTER = "country_filter";
    private static final String ARG_GROUPED_BY_COUNTRY = "grouped_by_country";
    /**
     * Key under which onSaveInstanceState stores the expandable list's parcelled state, which
     * onActivityCreated hands back to the list after rebuilding the groups.
     */
    private final String LIST_STATE = "LIST_STATE";

    /**
     * Active filters. onCreateView sets them once, when the view is first built. Later only
     * mCountry can change, through setCountry. Every query, header and download request is built
     * from these values.
     */
    private String mDiscipline;
    private String mDivision;
    private String mAgeGroup;
    private String mCountry;
    /**
     * Search text from the arguments. When both this and previousQuery are null, onStart shows the
     * unfiltered list; otherwise it runs a name or country search.
     */
    private String mQuery;
    /**
     * Used for resources and for the connectivity service. It starts as the application's base
     * context and is replaced by the view's context each time a list is rendered.
     */
    private Context mContext;
    /**
     * Set to mQuery after a searched list has been shown. From then on onStart keeps taking the
     * search path, even if mQuery is null.
     */
    private Object previousQuery = null;

    // Save the last position of the selected couple in the listview
    private static int mLastSelection = 0;

    // Manages the state of downloading data asynchronously on a background thread
    private NetworkFragmentForTop mNetworkFragmentTop;

    // A LayoutInflater used to inflate the view of this Fragment.
    private LayoutInflater mInflater;

    /**
     * Root view. Because the instance is retained, onCreateView builds this only once and later
     * just detaches it from its old parent. The show methods inflate a detached copy when it is
     * still null.
     */
    private View view;
    /**
     * Chooses between the grouped expandable layout and the flat list. It also decides which
     * SwipeRefreshLayout doRefresh and finishDownloading drive, and whether onStart or
     * onActivityCreated renders the data.
     */
    private boolean groupedByCountry;
    private ExpandableListView expandableListView1;
    /**
     * Adapter for grouped mode. showGroups creates a new one each time, and the child click
     * listener reads rows from it.
     */
    private CouplesItemGroupAdapter adapter;


    /**
     * The framework recreates fragments through this constructor, so filters must travel in the
     * arguments bundle instead of constructor parameters.
     */
    public WDSFCouplesFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param discipline lets user choose for which discipline data will get displayed.
     * @return A new instance of fragment WDSFCouplesFragment.
     */
    public static WDSFCouplesFragment newInstance(String discipline, String division,
                                                  String ageGroup, String country,
                                                  boolean groupedByCountry) {
        // Packs every filter into the arguments bundle. It also resets the static mLastSelection
        // to 0, so a newly created list scrolls to the top instead of to the position tapped in an
        // earlier list.
        WDSFCouplesFragment fragment = new WDSFCouplesFragment();
        Bundle args = new Bundle();
        args.putString(ARG_DISCIPLINE_FILTER, discipline);
        args.putString(ARG_DIVISION_FILTER, division);
        args.putString(ARG_AGEGROUP_FILTER, ageGroup);
        args.putString(ARG_COUNTRY_FILTER, country);
        args.putBoolean(ARG_GROUPED_BY_COUNTRY, groupedByCountry);
        mLastSelection = 0;
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * setRetainInstance keeps the fields and view alive across rotation. The download fragment is
     * looked up in the activity's fragment manager. Without an activity, mNetworkFragmentTop stays
     * null, and every refresh path then returns without doing anything.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Retain the fragment between orientation changes
        setRetainInstance(true);

        FragmentActivity activity = getActivity();

        if(activity != null) {
            mNetworkFragmentTop =
                    NetworkFragmentForTop.getInstance(activity.getSupportFragmentManager());
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The layout and all listeners are built only on the first call. On later calls (the
        // instance is retained) the existing view is reused.
        if(view == null) { //create View only if not previously created
            mContext = getActivity().getApplication().getBaseContext();

            Bundle args = getArguments();

            // With no arguments, the defaults below are used. A bundle that is present but lacks a
            // key yields null for that field.
            if (args != null) {
                mDiscipline = getArguments().getString(ARG_DISCIPLINE_FILTER);
                mDivision = getArguments().getString(ARG_DIVISION_FILTER);
                mAgeGroup = getArguments().getString(ARG_AGEGROUP_FILTER);
                mCountry = getArguments().getString(ARG_COUNTRY_FILTER);
                mQuery = getArguments().getString("QUERY");
                groupedByCountry = getArguments().getBoolean(ARG_GROUPED_BY_COUNTRY);
            } else {
                //choose Standard General Ranking by default when no arguments were given
                mDiscipline = "STANDARD";
                mDivision = "General";
                mAgeGroup = "Adult";
                mCountry = "All";
                mQuery = "";
                groupedByCountry = false;
            }

            // Both modes inflate the same layout and show only one of its two swipe containers.
            // Here the grouped container and the expandable list become visible.
            if(groupedByCountry) {
                view = inflater.inflate(R.layout.couples_listview, container, false);
                view.findViewById(R.id.swipeRefresh).setVisibility(View.GONE);
                view.findViewById(R.id.swipeGroupRefresh).setVisibility(View.VISIBLE);

                mContext = getActivity().getApplication().getBaseContext();
                expandableListView1 = (ExpandableListView) view.findViewById(R.id.expandableListView1);
                expandableListView1.setVisibility(View.VISIBLE);

                // Both swipe layouts get a listener even though only one is visible. A pull
                // refreshes only when no download is running and a download fragment exists;
                // otherwise the spinner is stopped at once so it does not keep turning.
                final SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) view.
                        findViewById(R.id.swipeRefresh);
                swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        if (!MainActivity.ismDownloading() && (mNetworkFragmentTop != null)) {
                            doRefresh();
                        } else {
                            swipeLayout.setRefreshing(false);
                        }
                    }
                });
                final SwipeRefreshLayout swipeGroupLayout = (SwipeRefreshLayout) view.
                        findViewById(R.id.swipeGroupRefresh);
                swipeGroupLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        if (!MainActivity.ismDownloading() && (mNetworkFragmentTop != null)) {
                            doRefresh();
                        } else {
                            swipeGroupLayout.setRefreshing(false);
                        }
                    }
                });


                // Expanding a country only warns when there is no Wi-Fi or mobile connection. The
                // group still expands with whatever data it already holds.
                expandableListView1.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                    @Override
                    public void onGroupExpand(int groupPosition) {
                        NetworkInfo activeNetwork = getActiveNetworkInfo();
                        boolean connectedWifi = (activeNetwork != null &&
                                activeNetwork.isConnected() &&
                                ((activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
                                ||
                                (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)));
                        if (!connectedWifi) {
                            String msg = getString(R.string.No_network);
                            if (expandableListView1 != null)
                                MySnackBar.showSnackBar(msg, expandableListView1);
                        }
                    }
                });
                // Each child row is a String[] from the adapter, and item[6] holds IDs separated
                // by semicolons. For "a;111;222", the three parts send ManMIN 111 and WomanMIN 222
                // to CoupleProfileActivity. With fewer parts, ParticipantsListActivity opens with
                // item[3] and the title "item[1] (item[2])". The activity is started from the
                // application context, which Android only allows with FLAG_ACTIVITY_NEW_TASK.
                expandableListView1.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

                    @Override
                    public boolean onChildClick(ExpandableListView parent, View v,
                                                int groupPosition,
                                                int childPosition, long id) {
                        NetworkInfo activeNetwork = getActiveNetworkInfo();
                        boolean connectedWifi = (activeNetwork != null &&
                                activeNetwork.isConnected() &&
                                ((activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
                                        ||
                                        (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)));
                        if (connectedWifi) {

                            if (expandableListView1 == null)
                                return false;

                            // Stores the child position in the shared static field, which the
                            // flat-list render methods later use as the scroll target.
                            mLastSelection = childPosition;
                            String[] item = (String[]) adapter.getChild(groupPosition, childPosition);
                            String[] minIDs = item[6].split(";");

                            if (minIDs != null && minIDs.length > 2) {
                                FragmentActivity fragmentActivity = getActivity();

                                if (fragmentActivity == null) return false;

                                Context context = fragmentActivity.getApplicationContext();
                                final Intent intent = new Intent(context, CoupleProfileActivity.class);
                                intent.putExtra("ManMIN", minIDs[1]);
                                intent.putExtra("WomanMIN", minIDs[2]);
                                intent.putExtra("COUPLE_ID", item[3]);
                                intent.putExtra("COUPLE_NAME", item[1]);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                            } else {
                                FragmentActivity fragmentActivity = getActivity();
                                if (fragmentActivity == null) return false;
                                Context context = fragmentActivity.getApplicationContext();
                                final Intent intent = new Intent(context, ParticipantsListActivity.class);
                                intent.putExtra("coupleID", item[3]);
                                intent.putExtra("Title", item[1] + " (" + item[2] + ")");
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                            }
                            // Returning false leaves the click unconsumed in every branch, so the
                            // list's default handling still runs.
                            return false;
                        } else {
                            String msg = getString(R.string.No_network);
                            if (expandableListView1 != null)
                            MySnackBar.showSnackBar(msg, expandableListView1);
                            return false;
                        }
                    }
                });
            } else {
                // Flat mode: the plain ListView with fast scrolling, wired to the same refresh
                // guard as grouped mode.
                view = inflater.inflate(R.layout.couples_listview, container, false);
                ListView mListView = (ListView) view.findViewById(R.id.list);
                mListView.setFastScrollEnabled(true);
                view.findViewById(R.id.swipeGroupRefresh).setVisibility(View.GONE);
                view.findViewById(R.id.swipeRefresh).setVisibility(View.VISIBLE);

                mContext = getActivity().getApplication().getBaseContext();
                final SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) view.
                        findViewById(R.id.swipeRefresh);
                swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        if (!MainActivity.ismDownloading() && (mNetworkFragmentTop != null)) {
                            doRefresh();
                        } else {
                            swipeLayout.setRefreshing(false);
                        }
                    }
                });
                final SwipeRefreshLayout swipeGroupLayout = (SwipeRefreshLayout) view.
                        findViewById(R.id.swipeGroupRefresh);
                swipeGroupLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        if (!MainActivity.ismDownloading() && (mNetworkFragmentTop != null)) {
                            doRefresh();
                        } else {
                            swipeGroupLayout.setRefreshing(false);
                        }
                    }
                });
            }
        }
        else {
            // remove the fragment from its old Parent so it can be used in the new one
            ViewGroup parent = (ViewGroup) view.getParent();
            // The retained view is still attached to the previous activity's container. Adding a
            // view that already has a parent throws an IllegalStateException, so it is detached
            // before being returned.
            if (parent != null) parent.removeView(view);
        }

        // This fragment provides its own options menu
        setHasOptionsMenu(true);

        // Set the toolbar title according to the discipline
        FragmentActivity fragmentActivity = getActivity();
        // Standard, Latin and TenDances all produce the Ranking title, and Favorites produces the
        // Favorites title. Any other discipline leaves id at -1 and header empty, so the toolbar
        // title is cleared.
        if (fragmentActivity != null) {
            Toolbar toolbar = (Toolbar) fragmentActivity.findViewById(R.id.toolbar);
            if(toolbar != null) {
                int id = -1;
                String header = "";
                switch (mDiscipline) {
                    case "Standard":
                        id = 0;
                        break;
                    case "Latin":
                        id = 1;
                        break;
                    case "TenDances":
                        id = 2;
                        break;
                    case "Favorites":
                        id = 3;
                        break;
                }
                switch (id) {
                    case 0:
                        header = getString(R.string.Ranking);
                        break;
                    case 1:
                        header = getString(R.string.Ranking);
                        break;
                    case 2:
                        header = getString(R.string.Ranking);
                        break;
                    case 3:
                        header = getString(R.string.Favorites);
                        break;
                }
                toolbar.setTitle(header);
            }
        }


        return view;
    }

    /**
     * If the database holds no rows for the current filters, a download starts, and
     * finishDownloading renders the list once it ends. Otherwise flat mode renders at once from
     * the database. Grouped mode is not rendered here, because onActivityCreated calls showGroups.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (refreshNeeded()) {
            doRefresh();
        } else if(!groupedByCountry) {
            // show the list of couples from start
            if ((mQuery == null) && (previousQuery == null)) {
                // A country other than "All" narrows the query to that country; the search
                // variants are taken when either the current or an earlier query exists.
                if (!mCountry.equals("All")) showTopFrom(mCountry);
                else showTop();
            }
            else {
                if (!mCountry.equals("All")) showTopFrom(mCountry, mQuery);
                else showTop(mQuery);
                previousQuery = mQuery;
            }
        }

    }

    /**
     * Caches the inflater that the show methods use when view is still null. In grouped mode it
     * builds the groups and, when state was saved, restores expansion and scroll. It then unlocks
     * orientation and clears the downloading flag.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mInflater = getLayoutInflater();
        if(groupedByCountry) {
            // The groups are built afresh; with saved state the expand and scroll state is then
            // restored.
            if (savedInstanceState != null) {
                showGroups();
                Parcelable savedRecyclerLayoutState = savedInstanceState.
                        getParcelable(LIST_STATE);
                expandableListView1.onRestoreInstanceState(savedRecyclerLayoutState);
            } else
                // show the list of couples grouped by country from start
                showGroups();
            Activity activity = getActivity();
            if (activity != null) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                MainActivity.setDownloading(false);
            }
        }
    }



    /**
     * Only grouped mode saves state, namely the expandable list's expanded groups and scroll
     * position. The flat list relies on mLastSelection instead.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if(groupedByCountry && (expandableListView1 != null)) {
            Parcelable listState = expandableListView1.onSaveInstanceState();
            outState.putParcelable(LIST_STATE, listState);
        }
    }




    /**
     * Clearing the menu first keeps entries that the activity or earlier calls already added from
     * appearing twice when the main menu is inflated.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
        if(inflater != null) inflater.inflate(R.menu.main, menu);
    }


    /**
     * Checks whether couples list already present in database
     * or needs to be downloaded (again)
     * returns true if the list needs to be downloaded
     */
    private boolean refreshNeeded() {
        // Returns true when the provider returns a null cursor or one with no rows, and false when
        // at least one row exists. The cursor is closed on both paths because only its count is
        // needed.
        Cursor cursor;
        WDSFCouplesProvider dataAccessObject = new WDSFCouplesProvider();

        // The "All" age group is passed to the provider as "%", the same value the download code
        // uses for an unrestricted discipline.
        if (mAgeGroup.equals("All"))
            cursor = dataAccessObject.getCouplesWithField(mDiscipline, mDivision, "%", "All");
        else
            cursor = dataAccessObject.getCouplesWithField(mDiscipline, mDivision, mAgeGroup, "All");

        if (cursor != null && cursor.getCount() > 0) {
            cursor.close();
            return false;
        } else {
            if (cursor != null) cursor.close();
            return true;
        }
    }


    /**
     * Fills the list of couples in the searchlist where couple name or country
     * is matching the search string
     *
     * @param searchString  search text
     */
    public void showTop(String searchString) {
        // Needs either the view or the cached inflater; with neither (before onActivityCreated) it
        // returns without rendering. The query matches the search text against couple name or
        // country within the current filters.
        Cursor cursor = null;
        WDSFCouplesProvider dataAccessObject = new WDSFCouplesProvider();
        ListView mListView;

        if (view == null) {
            if(mInflater == null) return;
            view = mInflater.inflate(R.layout.couples_listview, null);
            mListView = (ListView) view.findViewById(R.id.list);
            mListView.setFastScrollEnabled(true);
        } else mListView = (ListView) view.findViewById(R.id.list);

        if (mAgeGroup.equals("All"))
            cursor = dataAccessObject.getCoupleWithNameOrCountryField(searchString, mDiscipline,
                    mDivision, "%");
        else
            cursor = dataAccessObject.getCoupleWithNameOrCountryField(searchString, mDiscipline,
                    mDivision, mAgeGroup);

        // From here on, resources come from the view's context, which also replaces mContext for
        // later use such as network checks.
        mContext = view.getContext();

        String header = "";

        // A null cursor gives the "no result" text. A non-null cursor uses its count, so an empty
        // cursor goes through the plural string with zero. Favorites headers read "Favorites -
        // ageGroup".
        if (mDiscipline.equals("Favorites")) {
            if (cursor == null) {
                header = mContext.getResources().getString(R.string.search_no_result,
                searchString, getString(R.string.Favorites_menu));
            }
            else {
                int count = cursor.getCount();
                header = mContext.getResources().getQuantityString(R.plurals.search_couple,
                count, count, searchString, getString(R.string.Favorites_menu) + " - " +
                        mAgeGroup);
            }
        } else {

            String discipline = "";
            int i = -1;
            // Maps the stored discipline to a localized label. An unknown value keeps i at -1 and
            // the label empty, so the header then shows gaps such as " - " between the parts.
            switch (mDiscipline) {
                case "Standard":
                    i = 0;
                    break;
                case "Latin":
                    i = 1;
                    break;
                case "TenDances":
                    i = 2;
                    break;
            }
            switch (i) {
                case 0:
                    discipline = getString(R.string.Standard);
                    break;
                case 1:
                    discipline = getString(R.string.Latin);
                    break;
                case 2:
                    discipline = getString(R.string.TenDances);
                    break;
            }
            String division = "";
            i = -1;
            switch (mDivision) {
                case "General":
                    i = 0;
                    break;
                case "Professional":
                    i = 1;
                    break;
            }
            switch (i) {
                case 0:
                    division = getString(R.string.genDivision);
                    break;
                case 1:
                    division = getString(R.string.profDivision);
                    break;
            }

            // The scope reads "division - discipline - ageGroup", for example "General - Latin -
            // Adult" with the localized division and discipline labels.
            if (cursor == null) {
                header = mContext.getResources().getString(R.string.search_no_result,
                        searchString, (division + " - " + discipline + " - " + mAgeGroup));
            }
            else {
                int count = cursor.getCount();
                header = mContext.getResources().getQuantityString(R.plurals.search_couple,
                        count, count, searchString, (division + " - " + discipline + " - " +
                        mAgeGroup));
            }
        }

        // Without a cursor, the column header and the list are hidden and only the message text
        // stays visible.
        if (cursor == null) {
            view.findViewById(R.id.header).setVisibility(View.INVISIBLE);
            mListView.setVisibility(View.INVISIBLE);
            TextView messageTextView = (TextView) view.findViewById(R.id.text);
            messageTextView.setText(header);
        } else {
            view.findViewById(R.id.header).setVisibility(View.VISIBLE);
            mListView.setVisibility(View.VISIBLE);
            TextView messageTextView = (TextView) view.findViewById(R.id.text);
            messageTextView.setText(header);

            //Index (ranking) column depends on discipline filter
            int rankingColumn = 1;
            if (mDiscipline.equals("TenDances")) rankingColumn = 8;
            if (mDiscipline.equals("Standard")) rankingColumn = 9;
            if (mDiscipline.equals("Latin")) rankingColumn = 10;
            if (mDiscipline.equals("Favorites")) rankingColumn = 1;

            WDSFCoupleAdapterWithIndex cursorAdapter = new
                    WDSFCoupleAdapterWithIndex(mContext, cursor, 0, rankingColumn);
            mListView.setAdapter(cursorAdapter);
            cursorAdapter.setFocusOn(mDiscipline);
            // The fragment handles row taps itself through onItemClick, which reads the columns of
            // the row's cursor.
            mListView.setOnItemClickListener(this);
            cursorAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Fills the list of couples from a specific country where couple name
     * is matching the search string
     *
     * @param country  country of the couples
     * @param searchString  search text
     */
    public void showTopFrom(String country, String searchString) {
        // Same flow as showTop(String), but the query also requires the given country, and the
        // headers use country-specific strings that take the country as an extra format argument.
        Cursor cursor = null;
        WDSFCouplesProvider dataAccessObject = new WDSFCouplesProvider();
        ListView mListView;

        if (view == null) {
            if(mInflater == null) return;
            view = mInflater.inflate(R.layout.couples_listview, null);
            mListView = (ListView) view.findViewById(R.id.list);
            mListView.setFastScrollEnabled(true);
        } else mListView = (ListView) view.findViewById(R.id.list);

        if (mAgeGroup.equals("All"))
            cursor = dataAccessObject.getCoupleWithCountryAndNameField(country, searchString,
                    mDiscipline, mDivision, "%");
        else
            cursor = dataAccessObject.getCoupleWithCountryAndNameField(country, searchString,
                    mDiscipline, mDivision, mAgeGroup);

        // The resource context is taken from the view, as in the other render methods.
        mContext = view.getContext();

        String header = "";

        if (mDiscipline.equals("Favorites")) {
            if (cursor == null) {
                header = mContext.getResources().getString(R.string.search_no_result,
                        searchString, getString(R.string.Favorites_menu));
            }
            else {
                int count = cursor.getCount();
                header = mContext.getResources().getQuantityString(R.plurals.search_couple,
                        count, count, searchString, getString(R.string.Favorites_menu) + " - " +
                                mAgeGroup);
            }
        }
        else {
            String discipline = "";
            int i = -1;
            switch (mDiscipline) {
                case "Standard":
                    i = 0;
                    break;
                case "Latin":
                    i = 1;
                    break;
                case "TenDances":
                    i = 2;
                    break;
            }
            switch (i) {
                case 0:
                    discipline = getString(R.string.Standard);
                    break;
                case 1:
                    discipline = getString(R.string.Latin);
                    break;
                case 2:
                    discipline = getString(R.string.TenDances);
                    break;
            }
            String division = "";
            i = -1;
            switch (mDivision) {
                case "General":
                    i = 0;
                    break;
                case "Professional":
                    i = 1;
                    break;
            }
            switch (i) {
                case 0:
                    division = getString(R.string.genDivision);
                    break;
                case 1:
                    division = getString(R.string.profDivision);
                    break;
            }

            // The no-result text receives the search text, the "division - discipline - ageGroup"
            // scope and the country, in that order.
            if (cursor == null) {
                header = mContext.getResources().getString(R.string.search_no_result_for_country,
                        searchString, (division + " - " + discipline + " - " +
                        mAgeGroup), country);
            }
            else {
                int count = cursor.getCount();
                header = mContext.getResources().getQuantityString(
                        R.plurals.search_couple_for_country,
                        count, count, searchString,
                        (division + " - " + discipline + " - " +
                        mAgeGroup), country);
            }
        }

        // The null-cursor path hides the list. A non-null cursor, even an empty one, shows the
        // list with its count in the header.
        if (cursor == null) {
            view.findViewById(R.id.header).setVisibility(View.INVISIBLE);
            mListView.setVisibility(View.INVISIBLE);
            TextView messageTextView = (TextView) view.findViewById(R.id.text);
            messageTextView.setText(header);
        } else {
            view.findViewById(R.id.header).setVisibility(View.VISIBLE);
            mListView.setVisibility(View.VISIBLE);
            TextView messageTextView = (TextView) view.findViewById(R.id.text);
            messageTextView.setText(header);

            //Index (ranking) column depends on discipline filter
            int rankingColumn = 1;
            if (mDiscipline.equals("TenDances")) rankingColumn = 8;
            if (mDiscipline.equals("Standard")) rankingColumn = 9;
            if (mDiscipline.equals("Latin")) rankingColumn = 10;
            if (mDiscipline.equals("Favorites")) rankingColumn = 1;

            WDSFCoupleAdapterWithIndex cursorAdapter = new
                    WDSFCoupleAdapterWithIndex(mContext, cursor, 0, rankingColumn);
            mListView.setAdapter(cursorAdapter);
            cursorAdapter.setFocusOn(mDiscipline);
            mListView.setOnItemClickListener(this);
            cursorAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Fills the list of couples from a specific country
     *
     */
    public void showTopFrom(String country) {
        // Country filter without search text. Unlike the search variants, this one scrolls back to
        // the last tapped row after the adapter is set.
        Cursor cursor = null;
        WDSFCouplesProvider dataAccessObject = new WDSFCouplesProvider();
        ListView mListView;

        if (view == null) {
            if(mInflater == null) return;
            view = mInflater.inflate(R.layout.couples_listview, null);
            mListView = (ListView) view.findViewById(R.id.list);
            mListView.setFastScrollEnabled(true);
        } else mListView = (ListView) view.findViewById(R.id.list);

        if (mAgeGroup.equals("All"))
            cursor = dataAccessObject.getCoupleWithCountryField(country, mDiscipline,
                    mDivision, "%");
        else
            cursor = dataAccessObject.getCoupleWithCountryField(country, mDiscipline,
                    mDivision, mAgeGroup);

        mContext = view.getContext();

        String header = "";

        // Favorites and ranking headers both pass the country before the scope, in the form
        // "count, country, scope".
        if (mDiscipline.equals("Favorites")) {
            if (cursor == null) {
                header = mContext.getResources().getString(R.string.search_no_result_from,
                        country, getString(R.string.Favorites_menu));
            }
            else {
                int count = cursor.getCount();
                header = mContext.getResources().getQuantityString(R.plurals.search_couple_from,
                        count, count, country, getString(R.string.Favorites_menu) + " - " +
                                mAgeGroup);
            }
        } else {
            String discipline = "";
            int i = -1;
            switch (mDiscipline) {
                case "Standard":
                    i = 0;
                    break;
                case "Latin":
                    i = 1;
                    break;
                case "TenDances":
                    i = 2;
                    break;
            }
            switch (i) {
                case 0:
                    discipline = getString(R.string.Standard);
                    break;
                case 1:
                    discipline = getString(R.string.Latin);
                    break;
                case 2:
                    discipline = getString(R.string.TenDances);
                    break;
            }
            String division = "";
            i = -1;
            switch (mDivision) {
                case "General":
                    i = 0;
                    break;
                case "Professional":
                    i = 1;
                    break;
            }
            switch (i) {
                case 0:
                    division = getString(R.string.genDivision);
                    break;
                case 1:
                    division = getString(R.string.profDivision);
                    break;
            }

            if (cursor == null) {
                header = mContext.getResources().getString(R.string.search_no_result_from,
                        country, (division + " - " + discipline + " - " + mAgeGroup));
            }
            else {
                int count = cursor.getCount();
                header = mContext.getResources().getQuantityString(R.plurals.search_couple_from,
                        count, count, country, (division + " - " + discipline + " - " +
                        mAgeGroup));
            }
        }


        if (cursor == null) {
            view.findViewById(R.id.header).setVisibility(View.INVISIBLE);
            mListView.setVisibility(View.INVISIBLE);
            TextView messageTextView = (TextView) view.findViewById(R.id.text);
            messageTextView.setText(header);
        } else {
            view.findViewById(R.id.header).setVisibility(View.VISIBLE);
            mListView.setVisibility(View.VISIBLE);
            TextView messageTextView = (TextView) view.findViewById(R.id.text);
            messageTextView.setText(header);

            //Index (ranking) column depends on active discipline
            int rankingColumn = 1;
            if (mDiscipline.equals("TenDances")) rankingColumn = 8;
            if (mDiscipline.equals("Standard")) rankingColumn = 9;
            if (mDiscipline.equals("Latin")) rankingColumn = 10;
            if (mDiscipline.equals("Favorites")) rankingColumn = 1;

            WDSFCoupleAdapterWithIndex cursorAdapter = new
                    WDSFCoupleAdapterWithIndex(mContext, cursor, 0, rankingColumn);
            mListView.setAdapter(cursorAdapter);
            cursorAdapter.setFocusOn(mDiscipline);
            mListView.setOnItemClickListener(this);
            // The check allows a position up to and including the row count. With 50 rows, a
            // stored 50 is still passed to setSelection, while 51 is skipped and the list stays at
            // the top.
            if (mLastSelection <= mListView.getCount())
                mListView.setSelection(mLastSelection);
            cursorAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Fills the list of couples with the Top couples
     * over all countries
     *
     */
    public void showTop() {
        // Unfiltered ranking over all countries. If the view is missing it is inflated detached;
        // with no inflater yet, nothing is rendered.
        if (view == null) {
            if(mInflater == null) return;
            view = mInflater.inflate(R.layout.couples_listview, null);
            ListView mListView = (ListView) view.findViewById(R.id.list);
            mListView.setFastScrollEnabled(true);
        }

        Cursor cursor;

        ListView mListView = (ListView) view.findViewById(R.id.list);

        WDSFCouplesProvider dataAccessObject = new WDSFCouplesProvider();

        if (mAgeGroup.equals("All"))
            cursor = dataAccessObject.getCouplesWithField(mDiscipline, mDivision, "%", "All");
        else
            cursor = dataAccessObject.getCouplesWithField(mDiscipline, mDivision, mAgeGroup, "All");

        // Here rankingColumn indexes the array from getRankKeys (0 for TenDances, 1 for Standard,
        // 2 for Latin) to find the rank column name. It is reset to the adapter's column index
        // before the list is filled.
        int rankingColumn = 0;
        int maxRank;
        String message;

        // The Favorites header counts the rows (zero when the cursor is null) and appends the age
        // group unless it is the "%" wildcard.
        if (mDiscipline.equals("Favorites")) {
            maxRank = cursor != null ? cursor.getCount() : 0;
            message = mContext.getResources().getQuantityString(R.plurals.search_results, maxRank,
                    maxRank, getString(R.string.Favorites_menu));
            if(!mAgeGroup.equals("%")) message += " - " + mAgeGroup;
            rankingColumn = 1;
        } else {
            String discipline = "";
            int j = -1;
            switch (mDiscipline) {
                case "Standard":
                    j = 0;
                    break;
                case "Latin":
                    j = 1;
                    break;
                case "TenDances":
                    j = 2;
                    break;
            }
            switch (j) {
                case 0:
                    discipline = getString(R.string.Standard);
                    rankingColumn = 1;
                    break;
                case 1:
                    discipline = getString(R.string.Latin);
                    rankingColumn = 2;
                    break;
                case 2:
                    discipline = getString(R.string.TenDances);
                    rankingColumn = 0;
                    break;
            }
            String division = "";
            j = -1;
            switch (mDivision) {
                case "General":
                    j = 0;
                    break;
                case "Professional":
                    j = 1;
                    break;
            }
            switch (j) {
                case 0:
                    division = getString(R.string.genDivision);
                    break;
                case 1:
                    division = getString(R.string.profDivision);
                    break;
            }

            // The largest rank is the first semicolon-separated part of the last row's rank field,
            // with leading zeros removed. For example "0100;..." becomes 100, and "000" becomes
            // "0" because the lookahead keeps the final digit. The header shows the smaller of row
            // count and that rank: 120 rows with last rank 100 give "Top 100", and 80 rows give
            // "Top 80". Any failure, or an empty cursor, leaves maxRank at 0, which gives "Top 0".
            if (cursor != null) {
                maxRank = 0;
                int totalcount = cursor.getCount();
                try {
                    if (cursor.moveToLast()) {
                        String[] rankKeys = WDSFCouplesDatabase.getRankKeys(mAgeGroup);
                        int columnIndex = cursor.getColumnIndexOrThrow(rankKeys[rankingColumn]);
                        String ranking = cursor.getString(columnIndex);
                        String maxValue = "" + totalcount;
                        final String[] parts = ranking.split(";");
                        if (parts.length > 0) maxValue = parts[0].replaceFirst("^0+(?!$)", "");
                        maxRank = Integer.parseInt(maxValue);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                message = division + " - " + discipline + " (" + getString(R.string.Top) +
                        " " + (Math.min(totalcount, maxRank)) + ")";
            } else
                message = mContext.getResources().getQuantityString(R.plurals.search_results, 0,
                        0, division + " - " + discipline + " - " + mAgeGroup);

        }

        mContext = view.getContext();

        // Without data, the list is removed from the layout and a long dark-gray snackbar asks the
        // user to swipe down, which triggers doRefresh. Centered text alignment exists only from
        // API 17, hence the version check.
        if (cursor == null) {
            view.findViewById(R.id.header).setVisibility(View.INVISIBLE);
            mListView.setVisibility(View.GONE);
            TextView messageTextView = (TextView) view.findViewById(R.id.text);
            messageTextView.setText(message);
            String msg = getString(R.string.swipe_down);
            Snackbar snack = Snackbar.make(view, msg, Snackbar.LENGTH_LONG)
                    .setAction("Action", null);
            View snackView = snack.getView();
            snackView.setBackgroundColor(Color.DKGRAY);
            TextView snackTextView =
                    (TextView) snackView.findViewById(R.id.snackbar_text);
            snackTextView.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                snackTextView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            }
            snack.show();
        } else {
            view.findViewById(R.id.header).setVisibility(View.VISIBLE);
            mListView.setVisibility(View.VISIBLE);
            TextView messageTextView = (TextView) view.findViewById(R.id.text);
            messageTextView.setText(message);

            // Switches back from the rank-key index to the adapter's column index, using the same
            // mapping as the other render methods.
            rankingColumn = 1;
            //Index (ranking) column depends on discipline filter
            if (mDiscipline.equals("TenDances")) rankingColumn = 8;
            if (mDiscipline.equals("Standard")) rankingColumn = 9;
            if (mDiscipline.equals("Latin")) rankingColumn = 10;
            if (mDiscipline.equals("Favorites")) rankingColumn = 1;

            WDSFCoupleAdapterWithIndex cursorAdapter = new
                    WDSFCoupleAdapterWithIndex(mContext, cursor, 0, rankingColumn);
            mListView.setAdapter(cursorAdapter);
            cursorAdapter.setFocusOn(mDiscipline);
            mListView.setOnItemClickListener(this);
            mListView.setItemsCanFocus(true);
            mListView.setItemsCanFocus(true);
            // The last tapped position is restored when it does not exceed the row count.
            if(mLastSelection <= mListView.getCount())
                mListView.setSelection(mLastSelection);
            cursorAdapter.notifyDataSetChanged();
        }
    }

    /** Initiate the asynchronous download of the ranking.
     * This should never be called directly; always use
     * {@link #doRefresh()} to download the ranking.
     */
    private void startDownloadTop(String request, String tenDances,
                                  String standard, String latin,
                                  String favorites, String division,
                                  String ageGroup) {

        // Avoid download if one is already in progress
        if (!MainActivity.ismDownloading() && (mNetworkFragmentTop != null)) {

            // Disable screen rotation
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // From API 18, orientation is locked so that rotation cannot recreate the activity
                // while the download runs. finishDownloading, updateFromDownload(Exception) and
                // onActivityCreated unlock it again.
                FragmentActivity activity = getActivity();
                if(activity != null)
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);

            }

            //load getTop parameter from shared Preferences
            SharedPreferences sharedPrefs =
                    PreferenceManager.getDefaultSharedPreferences(getContext());

            // The preference is stored as a string, with "100" as the default. Integer.parseInt
            // throws on text that is not a number.
            String gettopString = sharedPrefs.
                    getString("top_rank_couples_max", "100");
            int getTop = Integer.parseInt(gettopString);

            // Set the flag to downloading, so screen rotation can be suppressed
            MainActivity.setDownloading(true);

            // The downloading flag is raised before the request starts, so a second pull is
            // rejected by the guards in the listeners and in doRefresh. The fragment itself is
            // passed as the callback, together with the discipline flags, division, age group,
            // result limit and current country.
            mNetworkFragmentTop.startDownload("https://services.worlddancesport.org/api/1/",
                    request,
                    "application/vnd.worlddancesport.ranking", tenDances, standard, latin, favorites,
                    division, ageGroup, this, getTop, mCountry);
        }
    }



    /**
     * The fragment ignores these result callbacks; it reacts only to errors and to
     * finishDownloading, which rereads the database.
     */
    @Override
    public void updateFromDownload(List<Competition> list,
                                   Boolean requestOk) {
    }

    @Override
    public void updateFromDownload(Competition competition) {

    }

    @Override
    public void updateFromDownload(String result) {

    }

    @Override
    public void updateFromDownload(Participant participant) {

    }

    @Override
    public void updateFromDownload(List<Participant> sortedParticipants) {

    }

    /**
     * A failed download shows a "server unavailable" snackbar when the view exists and unlocks
     * orientation, as long as the fragment is attached.
     */
    @Override
    public void updateFromDownload(Exception result) {
        Activity activity = getActivity();
        if(activity != null) {
            String msg = getString(R.string.server_unavailable);
            if (view != null) MySnackBar.showSnackBar(msg, view);
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    /**
     * Uses mContext, so it only works after onCreateView has set it. Returns null when there is no
     * connectivity service or no active network, and every caller treats null as offline.
     */
    @Override
    public NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(connectivityManager == null) return null;
        return connectivityManager.getActiveNetworkInfo();
    }

    /**
     * Steps run in a fixed order: clear the flag so refreshes are possible again, cancel the
     * download fragment's task, stop the visible spinner, unlock orientation, save the country
     * under "lastCountry", then redraw from the database. If the fragment is detached, only the
     * flag is cleared.
     */
    @Override
    public void finishDownloading() {
        Activity activity = getActivity();
        MainActivity.setDownloading(false);

        if (activity != null) {
            if (mNetworkFragmentTop != null) {
                // Reset the download fragment state to null
                mNetworkFragmentTop.cancelDownload();
            }

            if(groupedByCountry) {
                SwipeRefreshLayout swipeLayout =
                        (SwipeRefreshLayout) view.findViewById(R.id.swipeGroupRefresh);
                swipeLayout.setRefreshing(false);
            } else {
                SwipeRefreshLayout swipeLayout =
                        (SwipeRefreshLayout) view.findViewById(R.id.swipeRefresh);
                swipeLayout.setRefreshing(false);
            }
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

            Context context = getContext();
            if(context != null) {
                SharedPreferences sharedPref =
                        PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString("lastCountry", mCountry);
                editor.apply();
            }

            // Redraws with the same mode and country choice that onStart uses, now reading the
            // freshly stored rows.
            if(groupedByCountry) {
                showGroups();
            } else {
                if (!mCountry.equals("All")) showTopFrom(mCountry);
                else showTop();
            }
        }
    }

    /**
     * Perform a refresh if there is a connection to the network.
     * Otherwise display an error message.
     */
    public void doRefresh() {

        // Same guard as startDownloadTop: no second download while one runs, and nothing happens
        // without the download fragment.
        if (MainActivity.ismDownloading() || (mNetworkFragmentTop == null)) return;

        NetworkInfo activeNetwork = getActiveNetworkInfo();
        // "Connected" means an active, connected Wi-Fi or mobile network. Any other network type
        // counts as offline here.
        boolean connectedWifi = (activeNetwork != null &&
                        activeNetwork.isConnected() &&
                        ((activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) ||
                        (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)));
        // Only refresh if you have an active connection to the network.
        // Otherwise display an error.
        if (connectedWifi) {

            // The spinner of the visible container is started by hand, because doRefresh is also
            // called from onStart without a swipe gesture.
            if(groupedByCountry) {
                SwipeRefreshLayout swipeLayout =
                        (SwipeRefreshLayout) view.findViewById(R.id.swipeGroupRefresh);
                swipeLayout.setRefreshing(true);
            } else {
                SwipeRefreshLayout swipeLayout =
                        (SwipeRefreshLayout) view.findViewById(R.id.swipeRefresh);
                swipeLayout.setRefreshing(true);
            }

            // One flag per discipline is set to "true", and the API discipline name is chosen.
            // Favorites sets only its own flag and keeps "%" as the discipline.
            String standard = "false";
            String latin = "false";
            String tenDances= "false";
            String favorites = "false";
            String discipline = "%";


            if (mDiscipline.equals("Standard")) {
                standard = "true";
                discipline = "STANDARD";
            }
            if (mDiscipline.equals("Latin")) {
                latin = "true";
                discipline = "LATIN";
            }
            if (mDiscipline.equals("TenDances")) {
                tenDances = "true";
                discipline = "TEN%20DANCE";
            }
            if (mDiscipline.equals("Favorites")) {
                favorites = "true";
            }

            // Only spaces in the age group are escaped. For Latin, General and "Senior I" the
            // request is "ranking?ageGroup=Senior%20I&discipline=LATIN&division=General".
            startDownloadTop("ranking?ageGroup=" + mAgeGroup.replace(" ", "%20") +
                            "&discipline=" + discipline + "&division=" + mDivision,
                    tenDances, standard, latin, favorites, mDivision, mAgeGroup);

        } else {
            // When offline, the message is shown and the spinner that a swipe may have started is
            // stopped.
            String msg = getString(R.string.No_network);
            if (view != null) {
                MySnackBar.showSnackBar(msg, view);
                if(groupedByCountry) {
                    SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) view.
                            findViewById(R.id.swipeGroupRefresh);
                    swipeLayout.setRefreshing(false);
                } else {
                    SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) view.
                            findViewById(R.id.swipeRefresh);
                    swipeLayout.setRefreshing(false);
                }
            }
        }
    }


    @Override
    public void onProgressUpdate(int progressCode, int percentComplete) {

    }

    /**
     * Only stores the country. The next render, download and saved "lastCountry" use it, but
     * nothing is redrawn here.
     */
    public void setCountry(String country) {
        mCountry = country;
    }

    /**
     * Flat-list version of the child click handler. It reads the same fields from the row's cursor
     * columns 6, 3, 1 and 2. The parameter view shadows the field, so the offline snackbar is
     * attached to the tapped row.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos,
                            long row) {


        NetworkInfo activeNetwork = getActiveNetworkInfo();

        boolean connectedWifi = (activeNetwork != null &&
            activeNetwork.isConnected() &&
            ((activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) ||
            (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)));

        if (connectedWifi) {

            // findViewById on a view returns the view itself when its id matches, so this yields
            // the list that was clicked.
            ListView listview = (ListView) adapterView.findViewById(R.id.list);
            if (listview == null) return;

            mLastSelection = pos;
            Cursor cursor = (Cursor) listview.getItemAtPosition(pos);
            // Column 6 holds IDs separated by semicolons. Three or more parts open the couple
            // profile with parts 1 and 2; fewer open the participants list.
            String[] minIDs = cursor.getString(6).split(";");

            if (minIDs != null && minIDs.length > 2) {
                FragmentActivity fragmentActivity = getActivity();

                if (fragmentActivity == null) return;

                Context context = fragmentActivity.getApplicationContext();
                final Intent intent = new Intent(context, CoupleProfileActivity.class);
                intent.putExtra("ManMIN", minIDs[1]);
                intent.putExtra("WomanMIN", minIDs[2]);
                intent.putExtra("COUPLE_ID", cursor.getString(3));
                intent.putExtra("COUPLE_NAME", cursor.getString(1));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else {
                FragmentActivity fragmentActivity = getActivity();
                if (fragmentActivity == null) return;
                Context context = fragmentActivity.getApplicationContext();
                final Intent intent = new Intent(context, ParticipantsListActivity.class);
                intent.putExtra("coupleID", cursor.getString(3));
                intent.putExtra("Title", cursor.getString(1) + " (" +
                        cursor.getString(2) + ")");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } else {
            String msg = getString(R.string.No_network);
            if (view != null) MySnackBar.showSnackBar(msg, view);
        }
    }

    /**
     * Collects country names from MyWorld.worldCountries in first-seen order, skipping duplicates,
     * so each country forms one group. CoupleItemGroupList then builds the groups for the current
     * filters.
     */
    private List<CoupleItemGroup> loadCoupleItemGroups() {

        ArrayList<String> list = new ArrayList<>();
        for(Country country : MyWorld.worldCountries) {
            if(!found(list, country.name)) {
                list.add(country.name);
            }
        }

        String[] countries = list.toArray(new String[list.size()]);

        CoupleItemGroupList coupleItemGroupList = new CoupleItemGroupList(countries, mDivision,
                mAgeGroup, mDiscipline);

        return coupleItemGroupList.list;
    }



    /**
     * Linear search by equals. A null name never counts as found.
     */
    private boolean found(ArrayList<String> list, String name) {
        for (int x = 0; x < list.size(); x++) {
            if (name != null && name.equals(list.get(x)))
                return true;
        }
        return false;
    }

    /**
     * Builds a new adapter on every call. It is attached only when the expandable list exists,
     * that is, in grouped mode.
     */
    public void showGroups() {

        adapter = new CouplesItemGroupAdapter(getActivity(), loadCoupleItemGroups());


        if(expandableListView1 != null) {
            adapter.setFocusOn(mDiscipline);
            expandableListView1.setAdapter(adapter);


            int numberOfCountries = adapter.getGroupCount();

            // With no groups, the "no ranking available" text replaces the header and list.
            if (numberOfCountries == 0) {
                view.findViewById(R.id.header).setVisibility(View.INVISIBLE);
                view.findViewById(R.id.list).setVisibility(View.INVISIBLE);
                TextView messageTextView = (TextView) view.findViewById(R.id.text);
                messageTextView.setText(R.string.no_ranking_available);
            } else {
                int numberOfCouples = adapter.getAllChildrenCount();
                view.findViewById(R.id.header).setVisibility(View.VISIBLE);
                view.findViewById(R.id.list).setVisibility(View.VISIBLE);

                String division = "";
                int j = -1;
                switch (mDivision) {
                    case "General":
                        j = 0;
                        break;
                    case "Professional":
                        j = 1;
                        break;
                }
                switch (j) {
                    case 0:
                        division = getString(R.string.genDivision);
                        break;
                    case 1:
                        division = getString(R.string.profDivision);
                        break;
                }
                String discipline = "";
                j = -1;
                switch (mDiscipline) {
                    case "Standard":
                        j = 0;
                        break;
                    case "Latin":
                        j = 1;
                        break;
                    case "TenDances":
                        j = 2;
                        break;
                }
                switch (j) {
                    case 0:
                        discipline = getString(R.string.Standard);
                        break;
                    case 1:
                        discipline = getString(R.string.Latin);
                        break;
                    case 2:
                        discipline = getString(R.string.TenDances);
                        break;
                }

                // The header reads "division - discipline : " followed by the plural text, which
                // is chosen by the number of countries and also receives the total number of
                // couples across all groups.
                String message = division + " - " + discipline + " : " +
                        mContext.getResources().getQuantityString(R.plurals.ranked_countries,
                                numberOfCountries, numberOfCountries, numberOfCouples);

                TextView messageTextView = (TextView) view.findViewById(R.id.text);
                messageTextView.setText(message);
            }
        }
    }
}
