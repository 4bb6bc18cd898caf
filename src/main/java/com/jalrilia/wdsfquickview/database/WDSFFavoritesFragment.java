/*
 * Shows the user's favorite couples from the local couples provider, filtered by discipline,
 * division, age group, country and an optional name query, and refreshes them with a ranking
 * download. newInstance packs the filters into the arguments. onCreateView inflates the layout
 * once and reads the filters; the instance is retained, so later calls reuse that view. onStart
 * then picks one of four show methods, which query WDSFCouplesProvider, write a counted title and
 * bind the cursor to a WDSFFavouriteAdapterWithIndex. A swipe runs doRefresh, which sets the
 * app-wide MainActivity downloading flag, and finishDownloading clears it and redraws the list.
 */
package com.jalrilia.wdsfquickview.database;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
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
import android.widget.ListView;
import android.widget.TextView;

import com.jalrilia.wdsfquickview.DownloadCallback;
import com.jalrilia.wdsfquickview.MainActivity;
import com.jalrilia.wdsfquickview.ParticipantsListActivity;
import com.jalrilia.wdsfquickview.R;
import com.jalrilia.wdsfquickview.network.NetworkFragmentForFavoritesUpdate;
import com.jalrilia.wdsfquickview.profile.CoupleProfileActivity;
import com.jalrilia.wdsfquickview.util.MySnackBar;

import java.util.List;

public class WDSFFavoritesFragment extends Fragment implements  DownloadCallback, AdapterView.OnItemClickListener  {

    /**
     * Bundle keys for the four filters; newInstance writes the same keys as string literals, so
     * both must change together.
     */
    private static final String ARG_DISCIPLINE_FILTER = "discipline_filter";
    private static final String ARG_DIVISION_FILTER = "division_filter";
    private static final String ARG_AGEGROUP_FILTER = "age_group_filter";
    private static final String ARG_COUNTRY_FILTER = "country_filter";
    /**
     * Static, so it is shared by every instance of this fragment; onCreate fills it from the
     * activity's fragment manager, and the refresh paths do nothing while it is null.
     */
    private static NetworkFragmentForFavoritesUpdate mNetworkFragmentFavoritesUpdate;
    /**
     * Static list position restored when the list is rebuilt: newInstance resets it to 0 and
     * onItemClick sets it to the clicked row.
     */
    private static int mLastSelection;
    private String mCountry;
    /**
     * The show methods update the screen only when this equals "Favorites"; for any other value
     * they query the provider but leave the view untouched.
     */
    private String mDiscipline = "Favorites";
    private String mDivision;
    private String mAgeGroup;
    private String mQuery;
    /**
     * Set to the last query onStart displayed, so once a query has been shown, later starts keep
     * taking the query branch.
     */
    private Object previousQuery = null;

    /**
     * Set in onActivityCreated; a show method called while view is still null returns without
     * doing anything if this is not yet set.
     */
    private LayoutInflater mInflater;
    private Context mContext;

    /**
     * Cached root view, reused by onCreateView because the instance is retained; the show methods
     * also inflate it themselves if they run first.
     */
    private View view = null;

    /**
     * Builds the fragment with its filter arguments; a "QUERY" argument is not set here, so mQuery
     * stays null unless a caller adds it.
     */
    public static WDSFFavoritesFragment newInstance(String discipline, String division, String ageGroup, String country) {
        WDSFFavoritesFragment fragment = new WDSFFavoritesFragment();
        Bundle args = new Bundle();
        args.putString("discipline_filter", discipline);
        args.putString("division_filter", division);
        args.putString("age_group_filter", ageGroup);
        args.putString("country_filter", country);
        mLastSelection = 0;

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeping the instance across configuration changes is what lets onCreateView reuse the
        // cached view and filter fields instead of rebuilding them.
        this.setRetainInstance(true);
        FragmentActivity activity = getActivity();
        if (activity != null) {
            mNetworkFragmentFavoritesUpdate =  NetworkFragmentForFavoritesUpdate.getInstance(activity.getSupportFragmentManager());
        }
   }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
        mInflater = getLayoutInflater();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Filters are read from the arguments only on this first inflation; a reused view keeps
        // the filter values it already has.
        if(view == null) {
            // Inflate the layout for this fragment
            view = inflater.inflate(R.layout.couples_listview, container, false);
            ListView list = (ListView) view.findViewById(R.id.list);
            list.setFastScrollEnabled(true);
            (view.findViewById(R.id.swipeRefresh)).setVisibility(View.VISIBLE);
            // The application base context is what getActiveNetworkInfo and showTopFrom(country)
            // use until a show method replaces it with the view's context.
            mContext = this.getActivity().getApplication().getBaseContext();
            final SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefresh);
            swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Starts a refresh only when no download is running anywhere in the app;
                    // otherwise the spinner is stopped at once so it does not keep turning.
                    if (!MainActivity.ismDownloading() && mNetworkFragmentFavoritesUpdate != null) {
                        doRefresh();
                    } else {
                        swipeLayout.setRefreshing(false);
                    }
                }
            });

            Bundle args = getArguments();
            if (args != null) {
                mDiscipline = args.getString(ARG_DISCIPLINE_FILTER);
                mDivision = args.getString(ARG_DIVISION_FILTER);
                mAgeGroup = args.getString(ARG_AGEGROUP_FILTER);
                mCountry = args.getString(ARG_COUNTRY_FILTER);
                mQuery = getArguments().getString("QUERY");
            } else {
                // Defaults without arguments: the show methods replace an age group of "All" by
                // "%", and a country of "All" selects the methods without a country filter.
                mDiscipline = "Favorites";
                mDivision = "%";
                mAgeGroup = "All";
                mCountry = "All";
                mQuery = "";
            }
        } else {
            /**
             * Mutating the view hierarchy of a fragment that is retained across configuration changes is problematic.
             * That means you should first check if the parent of a cached fragment's view is null and,
             * if it is not, remove the view from its parent before re-using it for the fragment's view hierarchy.
             * (Note that the view is not recreated here.)
             */
            ViewGroup parent = (ViewGroup) view.getParent();
            // An Android view can have only one parent, so returning the cached view while it is
            // still attached to the old container would throw when it is added again.
            if (parent != null) {
                parent.removeView(view);
            }
        }

        // Needed for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);

        FragmentActivity myActivity = getActivity();
        if (myActivity != null) {
            Toolbar toolbar = (Toolbar) myActivity.findViewById(R.id.toolbar);
            toolbar.setTitle(getString(R.string.Favorites));
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

       // Picks the display: for example, a country of "All" with no query calls showTop(), while a
       // country of "Spain" with the query "Smith" calls showTopFrom("Spain", "Smith").
       if (mQuery == null && previousQuery == null) {
            if (!mCountry.equals("All")) {
                showTopFrom(mCountry);
            } else {
                showTop();
            }
        } else {
            if (!mCountry.equals("All")) {
                showTopFrom(mCountry, mQuery);
            } else {
                showTop(mQuery);
            }
            previousQuery = mQuery;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first keeps the activity's menu items from appearing twice when the main menu
        // is inflated here.
        menu.clear();
        if(inflater != null) {
            inflater.inflate(R.menu.main, menu);
        }

    }

    /**
     * Lists favorites whose name or country matches query. The count decides the plural form and
     * is also the first format argument; for example, 1 match in English picks the "one" form with
     * 1 in the text.
     */
    public void showTop(String query) {
        WDSFCouplesProvider couples = new WDSFCouplesProvider();
        // If called before onCreateView, the layout is inflated without a parent, so it is filled
        // but not shown until onCreateView returns it.
        if(view == null)
        {
            if(mInflater == null) { return; }
            view = mInflater.inflate(R.layout.couples_listview,null);
            ListView list = (ListView) view.findViewById(R.id.list);
            list.setFastScrollEnabled(true);
        }
        ListView list = (ListView)view.findViewById(R.id.list);
        Cursor cr;
        // The provider is given "%" in place of "All", here and in the other three show methods.
        if(mAgeGroup.equals("All")) {
            cr = couples.getCoupleWithNameOrCountryField(query, mDiscipline, mDivision, "%");
        } else {
            cr = couples.getCoupleWithNameOrCountryField(query, mDiscipline, mDivision, mAgeGroup);
        }

        String title;
        // Resources are resolved through the view's context from here on.
        mContext = view.getContext();

        if(mDiscipline.equals("Favorites")) { // Favorites without country filter
            if(cr == null) {
                title = mContext.getResources().getString(R.string.search_no_result, query, getString(R.string.Favorites_menu));
            } else {
                int cnt = cr.getCount();
                title = mContext.getResources().getQuantityString(R.plurals.search_couple,cnt,cnt, query, getString(R.string.Favorites_menu));
            }
            // The age group is appended to the title, for example "... (Youth)".
            if(!mAgeGroup.equals("All")) { title += " ("+mAgeGroup +")"; }

            // A null cursor hides the header and list but keeps their space (INVISIBLE) and leaves
            // only the title text.
            if (cr == null) {
                view.findViewById(R.id.header).setVisibility(View.INVISIBLE);
                view.findViewById(R.id.list).setVisibility(View.INVISIBLE);
                ((TextView) view.findViewById(R.id.text)).setText(title);
            } else {

                view.findViewById(R.id.header).setVisibility(View.VISIBLE);
                view.findViewById(R.id.list).setVisibility(View.VISIBLE);

                ((TextView) view.findViewById(R.id.text)).setText(title);
                // The adapter wraps the cursor and is also given this fragment.
                WDSFFavouriteAdapterWithIndex adapter = new WDSFFavouriteAdapterWithIndex(mContext,cr,0,1,this);
                list.setAdapter(adapter);
                // Row taps go to onItemClick, which opens the participants list or the couple
                // profile.
                list.setOnItemClickListener(this);

                adapter.notifyDataSetChanged();

            }
        }
    }

    /**
     * Same flow as showTop(query), but the provider also restricts by country and the title names
     * the country.
     */
    private void showTopFrom(String country, String query) {
        WDSFCouplesProvider couples = new WDSFCouplesProvider();
        if(view == null)
        {
            if(mInflater == null) { return; }
            view = mInflater.inflate(R.layout.couples_listview,null);
            ListView list = (ListView) view.findViewById(R.id.list);
            list.setFastScrollEnabled(true);
        }
        ListView list = (ListView)view.findViewById(R.id.list);
        Cursor cr;
        if(mAgeGroup.equals("All")) {
            cr = couples.getCoupleWithCountryAndNameField(country, query, mDiscipline, mDivision, "%");
        } else {
            cr = couples.getCoupleWithCountryAndNameField(country, query, mDiscipline, mDivision, mAgeGroup);
        }

        String title;
        mContext = view.getContext();

        if (mDiscipline.equals("Favorites")) {
            if (cr == null) {
                title = mContext.getResources().getString(R.string.search_no_result_for_country, query,  getString(R.string.Favorites_menu), country);
            } else {
                int cnt = cr.getCount();
                title = mContext.getResources().getQuantityString(R.plurals.search_couple_for_country, cnt, cnt, query, getString(R.string.Favorites_menu), country);
            }
            if (!mAgeGroup.equals("All")) {
                title += " (" + mAgeGroup + ")";
            }

            if (cr == null) {
                view.findViewById(R.id.header).setVisibility(View.INVISIBLE);
                view.findViewById(R.id.list).setVisibility(View.INVISIBLE);
                ((TextView) (view.findViewById(R.id.text))).setText(title);
            } else {
                view.findViewById(R.id.header).setVisibility(View.VISIBLE);
                view.findViewById(R.id.list).setVisibility(View.VISIBLE);

                ((TextView) view.findViewById(R.id.text)).setText(title);
                WDSFFavouriteAdapterWithIndex adapter = new WDSFFavouriteAdapterWithIndex(mContext, cr, 0, 1,this);
                list.setAdapter(adapter);
                list.setOnItemClickListener(this);

                adapter.notifyDataSetChanged();

            }
        }
    }

        /**
         * Lists all favorites from one country. The title is resolved with whatever context
         * mContext holds when the method starts, so mContext must already be set.
         */
        public void showTopFrom(String country) {
        WDSFCouplesProvider couples = new WDSFCouplesProvider();
        if(view == null) {
            if (mInflater == null) {
                return;
            }
            view = mInflater.inflate(R.layout.couples_listview, null);
            ListView list = (ListView)view.findViewById(R.id.list);
            list.setFastScrollEnabled(true);

        }

        ListView list = (ListView)view.findViewById(R.id.list);
        Cursor cr;
        if(mAgeGroup.equals("All")) {
            cr = couples.getCoupleWithCountryField(country, mDiscipline, mDivision, "%");
        } else {
            cr = couples.getCoupleWithCountryField(country, mDiscipline, mDivision, mAgeGroup);
        }

        String title;
        if(mDiscipline.equals("Favorites")) {
            if(cr == null) {
                title = mContext.getResources().getString(R.string.search_no_result_from, country, getString(R.string.Favorites_menu));
            } else {
                int cnt = cr.getCount();
                title = mContext.getResources().getQuantityString(R.plurals.search_couple_from, cnt, cnt,country, getString(R.string.Favorites_menu));
            }
            if(!mAgeGroup.equals("All")) { title += " ("+mAgeGroup +")"; }
            // The view's context is used from here on, including for the snackbar colour.
            mContext = view.getContext();

            if (cr == null) {
                view.findViewById(R.id.header).setVisibility(View.INVISIBLE);
                // Unlike the query variants, an empty result removes the list from the layout
                // (GONE) and prompts the user to swipe down.
                view.findViewById(R.id.list).setVisibility(View.GONE);

                ((TextView) view.findViewById(R.id.text)).setText(title);

                String message = getString(R.string.swipe_down);
                Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG)
                        .setAction("Action", null);
                View snV = snackbar.getView();
                snV.setBackgroundColor(Color.DKGRAY);
                TextView textView = (TextView) snV.findViewById(R.id.snackbar_text);
                textView.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
                // center the snackbar message
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                }
                snackbar.show();

            } else {

                view.findViewById(R.id.header).setVisibility(View.VISIBLE);
                view.findViewById(R.id.list).setVisibility(View.VISIBLE);

                ((TextView) view.findViewById(R.id.text)).setText(title);
                WDSFFavouriteAdapterWithIndex adapter = new WDSFFavouriteAdapterWithIndex(mContext,cr,0,1,this);
                list.setAdapter(adapter);
                list.setOnItemClickListener(this);
                list.setItemsCanFocus(true);
                // Restores the row last clicked, so the user returns to the same spot after
                // opening a couple.
                if(mLastSelection <= list.getCount()) { list.setSelection(mLastSelection); }

                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Lists all favorites without a country or name filter. A null cursor counts as 0; for
     * example, 0 selects the search_no_results plural and 5 selects search_results with 5.
     */
    public void showTop() {
        WDSFCouplesProvider couples = new WDSFCouplesProvider();
        if(view == null) {
            if (mInflater == null) {
                return;
            }
            view = mInflater.inflate(R.layout.couples_listview, null);
            ListView list = (ListView) view.findViewById(R.id.list);
            list.setFastScrollEnabled(true);
        }
        ListView list = (ListView)view.findViewById(R.id.list);
        Cursor cr;
        if(mAgeGroup.equals("All")) {
            cr = couples.getCouplesWithField(mDiscipline, mDivision, "%");
        } else {
            cr = couples.getCouplesWithField(mDiscipline, mDivision, mAgeGroup);
        }

        String title;

        if (mDiscipline.equals("Favorites")) {
            int cnt;
            if (cr == null) {
                cnt = 0;
            } else {
                cnt = cr.getCount();
            }
            if(cnt == 0) {
                title = mContext.getResources().getQuantityString(R.plurals.search_no_results, 0, 0,getString(R.string.Favorites_menu));
            } else {
                title = mContext.getResources().getQuantityString(R.plurals.search_results, cnt, cnt, getString(R.string.Favorites_menu));
            }
            if (!mAgeGroup.equals("All")) {
                title += " (" + mAgeGroup + ")";
            }
            // The view's context is used from here on, including for the snackbar colour.
            mContext = view.getContext();

            // A cursor that is present but empty still takes the list branch below, showing the
            // no-results title over an empty list.
            if (cr == null) {
                view.findViewById(R.id.header).setVisibility(View.INVISIBLE);
                view.findViewById(R.id.list).setVisibility(View.GONE);

                ((TextView) view.findViewById(R.id.text)).setText(title);

                String message = getString(R.string.swipe_down);
                Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG)
                        .setAction("Action", null);
                View snV = snackbar.getView();
                snV.setBackgroundColor(Color.DKGRAY);
                TextView textView = (TextView) snV.findViewById(R.id.snackbar_text);
                textView.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
                // center the snackbar message
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                }
                snackbar.show();
            } else {
                view.findViewById(R.id.header).setVisibility(View.VISIBLE);
                view.findViewById(R.id.list).setVisibility(View.VISIBLE);

                ((TextView) view.findViewById(R.id.text)).setText(title);
                WDSFFavouriteAdapterWithIndex adapter = new WDSFFavouriteAdapterWithIndex(mContext, cr, 0, 1,this);
                list.setAdapter(adapter);
                list.setOnItemClickListener(this);
                list.setItemsCanFocus(true);
                if(mLastSelection <= list.getCount()) { list.setSelection(mLastSelection); }

                adapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * Starts the ranking download through the shared network fragment and returns silently if one
     * is already running or the fragment is missing.
     */
    private void startDownloadTop(String action) {
        if (MainActivity.ismDownloading() || mNetworkFragmentFavoritesUpdate == null) {
            return;
        }
        // SCREEN_ORIENTATION_LOCKED exists only from API 18; locking keeps the activity from being
        // recreated by a rotation while the download runs, and the orientation is released on
        // error or finish.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                //noinspection ResourceType
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
            }
        }
        // The app-wide flag is set before starting, so the swipe handler and doRefresh refuse a
        // second download until finishDownloading clears it.
        MainActivity.setDownloading(true);
        // The request goes to the WDSF API base with the ranking filter as action, the couple
        // media type and this fragment as callback.
        mNetworkFragmentFavoritesUpdate.startDownload("https://services.worlddancesport.org/api/1/", action, "application/vnd.worlddancesport.couple", this);
    }


    // required by network fragment

    @Override
    public void updateFromDownload(Competition competition) {
    }

    @Override
    public void updateFromDownload(List<Competition> competitions, Boolean current) {

    }

    @Override
    public void updateFromDownload(Participant participant) {
    }

    @Override
    public void updateFromDownload(String result) {
    }

    /**
     * Shows a server-unavailable message and releases the orientation lock taken in
     * startDownloadTop.
     */
    @Override
    public void updateFromDownload(Exception e) {

        String message = getString(R.string.server_unavailable);
        if (view != null) {
            MySnackBar.showSnackBar(message, view);
        }

        Activity activity = getActivity();
        if (activity != null) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    @Override
    public void updateFromDownload(List<Participant> result) {
    }


    @Override
    public void onProgressUpdate(int progressCode, int percentComplete) {
 }

    /**
     * Uses mContext, so it needs onCreateView to have run; returns null when no
     * ConnectivityManager is available, which callers treat as offline.
     */
    @Override
    public NetworkInfo getActiveNetworkInfo() {
        // Gets the active network
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return null;
        }
        return connectivityManager.getActiveNetworkInfo();
    }

    /**
     * Ends a download: the flag is cleared even if the fragment has no activity, and the rest runs
     * only while it is attached.
     */
    @Override
    public void finishDownloading() {
        Activity activity = getActivity();

        MainActivity.setDownloading(false);
        if (activity != null) {
            if (mNetworkFragmentFavoritesUpdate != null) {
                mNetworkFragmentFavoritesUpdate.cancelDownload();
            }
            // stop the refresh indicator
            ((SwipeRefreshLayout) view.findViewById(R.id.swipeRefresh)).setRefreshing(false);
            // Releases the lock taken in startDownloadTop, then reloads the list from the provider
            // so newly stored data appear; the name query is not reapplied here.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

            if (!mCountry.equals("All")) {
                showTopFrom(mCountry);
            } else {
                showTop();
            }
        }
    }


    /**
     * Builds the ranking filter and starts the download. It requires a connected Wi-Fi or mobile
     * network; otherwise it shows a message and stops the spinner.
     */
    public void doRefresh() {
        if (MainActivity.ismDownloading() || mNetworkFragmentFavoritesUpdate == null) {
            return;
        }

        NetworkInfo networkInfo = getActiveNetworkInfo();


        if (networkInfo == null || !networkInfo.isConnected() ||
                (networkInfo.getType() != ConnectivityManager.TYPE_WIFI
                 && networkInfo.getType() != ConnectivityManager.TYPE_MOBILE)) {
            String message = getString(R.string.No_network);
            if (view != null) {
                MySnackBar.showSnackBar(message, view);
                ((SwipeRefreshLayout) view.findViewById(R.id.swipeRefresh)).setRefreshing(false);
            }
            return;
        }

        // show the refresh indicator
        ((SwipeRefreshLayout) view.findViewById(R.id.swipeRefresh)).setRefreshing(true);

        // this is the ranking filter
        String disciplineFilter = "%";

        // Maps the discipline to the ranking value; any other value, including "Favorites", stays
        // "%".
        if (mDiscipline.equals("Standard")) {
            disciplineFilter = "STANDARD";
        }
        if (mDiscipline.equals("Latin")) {
            disciplineFilter = "LATIN";
        }
        if (mDiscipline.equals("TenDances")) {
            disciplineFilter = "TEN%20DANCE";
        }

        String divisionFilter = mDivision;

        // Only spaces are encoded, by hand. For example, age group "Senior II", discipline "Latin"
        // and division "General" give
        // "ranking?ageGroup=Senior%20II&discipline=LATIN&division=General"; the division is passed
        // unchanged.
        String ageGroupFilter = mAgeGroup.replace(" ", "%20");
        String filter = String.format("ranking?ageGroup=%s&discipline=%s&division=%s", ageGroupFilter, disciplineFilter, divisionFilter);

        // end of filter

        startDownloadTop(filter);
    }

    /**
     * The new country takes effect on the next onStart or finishDownloading, which pick the
     * country variant when it is not "All".
     */
    public void setCountry(String country) { mCountry = country; }

    /**
     * Opens details for a tapped row, but only with a connected Wi-Fi or mobile network, since the
     * target screens load remote data.
     */
    @Override
    public void onItemClick(AdapterView<?> list, View v, int position, long id) {

        NetworkInfo networkInfo = getActiveNetworkInfo();


        if (networkInfo == null || !networkInfo.isConnected() ||
                (networkInfo.getType() != ConnectivityManager.TYPE_WIFI
                        && networkInfo.getType() != ConnectivityManager.TYPE_MOBILE)) {
            String message = getString(R.string.No_network);
            if (v != null) {
                MySnackBar.showSnackBar(message, v);
            }
            return;
        }

        // findViewById returns the view itself when its id matches, so this finds the clicked list
        // whenever it carries the list id.
        ListView couples = (ListView) list.findViewById(R.id.list);
        if (couples == null) {
            return;
        }
        mLastSelection = position;

        Cursor couple = (Cursor) couples.getItemAtPosition(position);
        // Column 6 holds semicolon-separated IDs; for example "x;111;222" splits into 3 parts and
        // opens the profile with ManMIN "111" and WomanMIN "222".
        String combinedCoupleId = couple.getString(6);

        String[] coupleID = combinedCoupleId.split(";");
        // With two parts or fewer there are no member IDs, so the participants list is opened
        // instead, keyed by the ID in column 3 and titled "column 1 (column 2)".
        if (coupleID == null || coupleID.length <= 2) {
            FragmentActivity activity = getActivity();
            if (activity == null) {
                return;
            }
            Context context = activity.getApplicationContext();

            Intent intent = new Intent(context, ParticipantsListActivity.class);
            intent.putExtra("coupleID" ,  couple.getString(3));          // WDSF ID number
            String title = couple.getString(1) + " (" + couple.getString(2) + ")";
            intent.putExtra("Title", title);
            // Starting an activity from the application context requires FLAG_ACTIVITY_NEW_TASK,
            // since that context is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

            return;
        }

        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        Context context = activity.getApplicationContext();


        // Profile screen gets both member IDs, the WDSF couple ID from column 3 and the couple
        // name from column 1.
        Intent intent = new Intent(context, CoupleProfileActivity.class);
        intent.putExtra("ManMIN" ,  coupleID[1]);                               // MIN
        intent.putExtra("WomanMIN" ,  coupleID[2]);                             // MIN
        intent.putExtra("COUPLE_ID" ,  couple.getString(3));                    // WDSF ID
        intent.putExtra("COUPLE_NAME" ,  couple.getString(1));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
}

}
