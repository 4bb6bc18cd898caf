/*
 * Shows recent competitions as an expandable list grouped by date and location, and fetches
 * details for single competitions when needed. A pull-to-refresh, or a start while the stored
 * preference flag is 0, calls doRefresh, which asks the latest-competitions network fragment for a
 * date window. The network callbacks record that flag, rebuild the groups from the local database,
 * and release the orientation lock and the global download flag. Expanding a group queues its
 * competitions; downloadGroupCompetitions starts one detail download at a time, and
 * finishDownloading starts the next one until the queue is empty or an error is reported. Tapping
 * a child shows an inline detail fragment in two-pane layouts, or otherwise a dialog that opens a
 * web page activity.
 */
package com.jalrilia.wdsfquickview.CompetitionGroup;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.jalrilia.wdsfquickview.CompetitionDetailFragment;
import com.jalrilia.wdsfquickview.DownloadCallback;
import com.jalrilia.wdsfquickview.MainActivity;
import com.jalrilia.wdsfquickview.R;
import com.jalrilia.wdsfquickview.WDSFCompetitionWebViewActivity;
import com.jalrilia.wdsfquickview.database.Competition;
import com.jalrilia.wdsfquickview.database.Competitions;
import com.jalrilia.wdsfquickview.database.Participant;
import com.jalrilia.wdsfquickview.database.WDSFCompetitionsProvider;
import com.jalrilia.wdsfquickview.network.NetworkFragmentForCompetition;
import com.jalrilia.wdsfquickview.network.NetworkFragmentForLatestCompetitions;
import com.jalrilia.wdsfquickview.util.MyDate;
import com.jalrilia.wdsfquickview.util.MySnackBar;
import com.jalrilia.wdsfquickview.util.MyString;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Implements DownloadCallback so that both network fragments report back here; MainActivity's
 * static downloading flag is the lock that every start path checks before it begins a download.
 */
public class CompetitionsGroupsFragment extends Fragment implements DownloadCallback {

    /**
     * Static filter values shared by every instance; each newInstance call overwrites them for
     * all, and a fragment recreated by the system sets them again from its arguments.
     */
    private static String mDivision;
    private static long mAgeMask;
    private static int mRegionMask;
    private static String mRegion;


    /**
     * Bundle key for the list's saved state, written in onSaveInstanceState and read back in
     * onActivityCreated.
     */
    private final String LIST_STATE = "LIST_STATE";

    private ExpandableListView expandableListView1;
    private CompetitionsItemGroupAdapter adapter;

    /**
     * True when the inflated layout contains the detail container; together with the screen height
     * it decides between the inline detail fragment and the page-choice dialog.
     */
    private boolean mTwoPane;
    /**
     * Application base context taken at the first inflation; it is used for network checks,
     * preferences and starting the web page activity, so it outlives any single activity.
     */
    private Context mContext;
    /**
     * Root view reused by onCreateView while it is non-null; onDestroyView sets it back to null.
     */
    private View view = null;

    /**
     * Both network fragments are obtained in onCreate; if onCreate had no activity they stay null,
     * and the refresh and detail start paths then do nothing.
     */
    private NetworkFragmentForLatestCompetitions mNetworkFragmentForLatestCompetitions;
    private NetworkFragmentForCompetition mNetworkFragmentForCompetition;

    /**
     * Set when the list download starts, so that finishDownloading can tell that callback apart
     * from a single-competition one.
     */
    private boolean mUpdateCompetitions;
    /**
     * Set by the exception callback and cleared at the end of finishDownloading; while it is set,
     * finishDownloading does not continue the detail queue.
     */
    private boolean mExceptionCatch = false;


    /**
     * Child rows waiting for a detail download; each is a String[] from the adapter whose index 3
     * holds the competition id.
     */
    private ArrayList<String[]> competitionsQueue;

    /**
     * Refilled by the list callback; only its emptiness is read, to decide the preference flag.
     */
    private Competitions mCompetitions = new Competitions();

    public CompetitionsGroupsFragment() { competitionsQueue = new ArrayList<>();}

    /**
     * The filters go into static fields, which LoadCompetitionItemGroups reads, and into the
     * fragment's arguments, which onCreate reads back.
     */
    public static CompetitionsGroupsFragment newInstance(String division, long ageMask, int regionMask) {
        mDivision = division;
        mAgeMask = ageMask;
        mRegionMask = regionMask;
        CompetitionsGroupsFragment fragment = new CompetitionsGroupsFragment();
        Bundle arguments = new Bundle();
        arguments.putString("division", division);
        arguments.putLong("ageMask", ageMask);
        arguments.putInt("regionMask", regionMask);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance survives configuration changes, so the download queue and the
        // competitions are reused instead of rebuilt; the view is inflated again for the new
        // activity.
        setRetainInstance(true);
        Bundle arguments = getArguments();
        if (arguments != null) {
            mDivision = arguments.getString("division");
            mAgeMask = arguments.getLong("ageMask");
            mRegionMask = arguments.getInt("regionMask");
        }
        // The network fragments come from the activity's fragment manager; this fragment is passed
        // to them as the callback only when a download starts.
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity != null) {
            mNetworkFragmentForLatestCompetitions = NetworkFragmentForLatestCompetitions.getInstance(fragmentActivity.getSupportFragmentManager());
            mNetworkFragmentForCompetition = NetworkFragmentForCompetition.getInstance(fragmentActivity.getSupportFragmentManager());
        }
        // No download counts as running at creation, so the global flag is cleared and a refresh
        // can begin.
        mUpdateCompetitions = false;
        MainActivity.setDownloading(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // The view is inflated once per activity. A view still held must first be detached from
        // its previous parent, because a view can have only one parent.
        if (view == null) {
            view = inflater.inflate(R.layout.activity_latest_competitions_list_new, container, false);
            mContext = getActivity().getApplication().getBaseContext();

            expandableListView1 = (ExpandableListView) view.findViewById(R.id.expandableListView1);

            final SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeGroupRefresh);

            // A swipe calls doRefresh only when no download is running and the list fragment
            // exists; otherwise the spinner is stopped at once so that it does not keep spinning
            // with nothing pending.
            swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {

                    if (!MainActivity.ismDownloading() && mNetworkFragmentForLatestCompetitions != null) {

                        doRefresh();

                    } else {
                        swipeLayout.setRefreshing(false);
                    }
                }

            });


            // Set group expand listener.
            expandableListView1.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                @Override
                public void onGroupExpand(int groupPosition) {

                    // Only a connected Wi-Fi or mobile network counts; any other network type gets
                    // the same no-network message, and nothing is queued.
                    NetworkInfo networkInfo = getActiveNetworkInfo();

                    if (networkInfo != null && networkInfo.isConnected() &&
                            ((networkInfo.getType() == ConnectivityManager.TYPE_WIFI) ||
                                    (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE))) {
                        // OK
                    } else {
                        String message = getString(R.string.No_network);

                        if (expandableListView1 != null) {
                            MySnackBar.showSnackBar(message, expandableListView1);
                        }
                        return;
                    }

                    // Every child of the expanded group is queued. contains compares arrays by
                    // reference, so a child is skipped only when the adapter returns the same
                    // array object that is already queued.
                    for (int i = 0; i< adapter.getChildrenCount(groupPosition); i++) {
                        // queue the details download of every competition of the group
                        String[] myItem = (String[]) adapter.getChild(groupPosition,i);

                        if (!competitionsQueue.contains(myItem)) {
                            competitionsQueue.add(myItem);
                        }
                    }

                    // This call starts at most one detail download; finishDownloading works
                    // through the rest of the queue one at a time.
                    downloadGroupCompetitions();
                }
            });


            // Set ChildClick listener.
            expandableListView1.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

                // Call when child row clicked
                @Override
                public boolean onChildClick(ExpandableListView parent,
                                            View view,
                                            final int groupPosition,
                                            final int childPosition,
                                            final long id) {


                    // Same network rule as for group expansion; without a network the click is
                    // reported as not handled.
                    NetworkInfo networkInfo = getActiveNetworkInfo();

                    if (networkInfo != null && networkInfo.isConnected() &&
                            ((networkInfo.getType() == ConnectivityManager.TYPE_WIFI) ||
                                    (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE))) {
                        // OK

                    } else {
                        String message = getString(R.string.No_network);
                        if (expandableListView1 != null) {
                            MySnackBar.showSnackBar(message, expandableListView1);
                        }
                        return false;
                    }



                    String[] myItem = (String[]) adapter.getChild(groupPosition, childPosition);

                    // Index 3 is the competition id. A null result means the row still has status
                    // "-" or no cursor came back, so nothing opens until its details have been
                    // stored.
                    final Competition mCompetition = areCompetitionDetailsReady(myItem[3]);

                    if (mCompetition == null) {
                        return false;

                    }

                    // The selection is marked before either pane is chosen, so the row stays
                    // highlighted even if the dialog is cancelled.
                    adapter.setSelected(groupPosition, childPosition);
                    adapter.notifyDataSetChanged();

                    Configuration config = getResources().getConfiguration();
                    int screenHeightDp = config.screenHeightDp;


                    // The inline details need both the detail container and more than 400 dp of
                    // screen height. For example, a two-pane layout only 380 dp tall falls back to
                    // the dialog.
                    if (mTwoPane && screenHeightDp > 400) {
                        // TWO PANE APP

                        Bundle arguments = new Bundle();
                        // These argument keys must match the keys the detail fragment reads.
                        arguments.putString("item_competition_Id", mCompetition.id);
                        arguments.putString("CompetitionEventID", mCompetition.eventId);
                        arguments.putString("CompetitionDiscipline", mCompetition.discipline);
                        arguments.putString("CompetitionLocation", mCompetition.location);
                        arguments.putString("CompetitionAge", mCompetition.age);
                        arguments.putString("CompetitionType", mCompetition.type);
                        arguments.putString("CompetitionCountry", mCompetition.country);
                        arguments.putString("CompetitionDate", mCompetition.date);
                        arguments.putString("CompetitionStatus", mCompetition.status);

                        CompetitionDetailFragment fragment = new CompetitionDetailFragment();
                        fragment.setArguments(arguments);


                        FragmentActivity fragmentActivity = getActivity();

                        if (fragmentActivity != null) {
                            // replace swaps out any earlier detail fragment in the container, so
                            // only the latest selection is shown.
                            fragmentActivity.getSupportFragmentManager().beginTransaction()
                                    .replace(R.id.competition_detail_container, fragment)
                                    .commit();
                        }

                    } else {
                        // SINGLE PANE APP

                        if (mCompetition.eventId.equals("?")) {
                            // unknown event: no page to open
                            return false;
                        }

                        // The dialog title combines the type, location and age, each passed
                        // through the capitalisation helpers.
                        String competitionName = mContext.getResources().getString(R.string.CompetitionDescription3,
                                MyString.WordsWithCapitalFirstLetter(mCompetition.type),
                                MyString.WithCapitalFirstLetter(mCompetition.location),
                                MyString.AgeWithCapitalFirstLetter(mCompetition.age));


                        // let the user choose which page of the competition to open
                        Context context = CompetitionsGroupsFragment.this.getContext();

                        if (context != null) {

                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setIcon(R.mipmap.ic_launcher);
                            builder.setTitle(competitionName);

                            // adding cancel button dynamically

                            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {}
                            });


                            // Each option row is centred, which needs API 17 for text alignment,
                            // and drawn on the bordered background.
                            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1) {
                                @Override
                                public View getView(int position, View convertView, ViewGroup parent) {
                                    View view = super.getView(position, convertView, parent);
                                    TextView textView = (TextView) view.findViewById(android.R.id.text1);
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                        textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                    }
                                    textView.setBackgroundResource(R.drawable.borderfilled);
                                    return view;
                                }
                            };


                            // Result pages are offered only when the date counts as done or
                            // ongoing and the status is Closed, Processing or InProgress.
                            // Otherwise the dialog offers the main page and the officials, plus
                            // the participants for the two registration statuses.
                            if (MyDate.isCompetitionDoneOrOnGoing(mCompetition.date) &&
                                    (mCompetition.status.equals("Closed") ||
                                            mCompetition.status.equals("Processing") ||
                                            mCompetition.status.equals("InProgress")) ) {

                                arrayAdapter.add(getResources().getString(R.string.Ranking));
                                arrayAdapter.add(getResources().getString(R.string.Final));
                                arrayAdapter.add(getResources().getString(R.string.Marks));
                                arrayAdapter.add(getResources().getString(R.string.AdjudicatorsOfficials));

                                builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The suffix array follows the order in which the labels
                                        // were added, so tapping position 1 (Final) gives
                                        // "/Final". The index check keeps any position outside the
                                        // array from reaching it.
                                        String[] options = {"/Ranking", "/Final", "/Marks", "/Officials"};
                                        if (which <4) {
                                            open_WDSF_page(options[which], mCompetition);
                                        }
                                    }
                                });

                            } else {

                                arrayAdapter.add(getResources().getString(R.string.Information));
                                arrayAdapter.add(getResources().getString(R.string.AdjudicatorsOfficials));

                                // Participants is added only when the date counts as done or
                                // ongoing and the status is a registration status, so position 2
                                // exists only in this branch.
                                if (MyDate.isCompetitionDoneOrOnGoing(mCompetition.date) &&
                                        (mCompetition.status.equals("RegistrationClosed") ||
                                                mCompetition.status.equals("Registering")) ) {

                                    arrayAdapter.add(getResources().getString(R.string.Participants));

                                    builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // An empty suffix opens the competition's main page.
                                            String[] options = {"", "/Officials", "/Participants"};
                                            if (which < 3) {
                                                open_WDSF_page(options[which], mCompetition);
                                            }
                                        }
                                    });

                                } else {

                                    builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            String[] options = {"", "/Officials"};
                                            if (which <2){
                                                open_WDSF_page(options[which], mCompetition);
                                            }
                                        }
                                    });
                                }


                            }

                            AlertDialog dialog = builder.create();
                            dialog.show();
                        }

                        return false;
                    }

                    // Every path of this listener returns false, so no path reports the click as
                    // consumed.
                    return false;
                }

            });


            // The two-pane flag follows whichever layout variant was inflated for the current
            // configuration.
            if (view.findViewById(R.id.competition_detail_container) != null) {

                mTwoPane = true;
            }

            // This turns on the fragment's part in the options menu, so onCreateOptionsMenu runs
            // and puts in its own menu.
            setHasOptionsMenu(true);

            Activity activity = getActivity();
            if (activity != null) {
                Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
                if (toolbar != null) {
                    toolbar.setTitle(R.string.title_latest_competitions_list);
                }
            }

        } else {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view holds the activity it was inflated in, so it is not kept past that activity.
        view = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // clear the menu before inflating to avoid double entries
        menu.clear();

        if (inflater != null) {
            inflater.inflate(R.menu.main_in_competitions, menu);

        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // The flag is written by the list callback: 0, or no value at all, means the last list
        // download brought nothing, so starting the fragment fetches again; 1 skips the automatic
        // fetch.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());

        //try to load latest competitions
        int asUploaded = sharedPref.getInt("AsUploadedLatest", 0);

        if (asUploaded == 0) {
            // not loaded yet
            doRefresh();
        }

    }


    /**
     * Builds a new adapter from the database on every call, so the list shows the rows stored most
     * recently; the old adapter and its selection are dropped.
     */
    public void showGroups() {


        // Initialize adapter
        adapter = new CompetitionsItemGroupAdapter(getActivity(),LoadCompetitionItemGroups());
        // Set adapter for listview.

        if (expandableListView1 != null) {
            // The list view exists only after onCreateView; before that, the adapter is built but
            // not attached.
            expandableListView1.setAdapter(adapter);
        }
    }



    /**
     * Looks up one competition row and turns it into a Competition. Column 8 is the status: a
     * single row whose status is "-" gives null, which the child click treats as not ready, and a
     * null cursor also gives null. Otherwise the columns are mapped to fields by fixed index (3 is
     * the id, 1 the type, 4 the location, 2 the date, and so on), so any change to the provider's
     * column order must be made here too.
     */
    public static Competition areCompetitionDetailsReady(String competitionId) {

            // check if these details are already in the local database
            WDSFCompetitionsProvider wdsfCompetitionsProvider = new WDSFCompetitionsProvider();
            Cursor cursor = wdsfCompetitionsProvider.getCompetitionWithID(competitionId);


        if (cursor != null && cursor.getCount() == 1 && cursor.getString(8).equals("-")) {

            cursor.close();
            return null;

        } else {


            Competition myCompetition = null;

            if (cursor !=null) {

                String lastModified = cursor.getString(12);
                String id = cursor.getString(3);
                String type = cursor.getString(1);
                String location = cursor.getString(4);
                String date = cursor.getString(2);
                String age = cursor.getString(5);
                String discipline = cursor.getString(6);
                String division = cursor.getString(7);
                String status = cursor.getString(8);
                String coefficient = cursor.getString(9);
                String groupid = cursor.getString(10);
                String eventId = cursor.getString(11);
                String country = cursor.getString(13);



                myCompetition = new Competition(id, type, location, date, age, discipline, division, status, coefficient, groupid, eventId, lastModified, country);
                // The cursor is closed in both branches that received one.
                cursor.close();
            }

            return myCompetition;


        }
    }

    /**
     * Walks the queue and starts a download for the first competition whose stored status is "-"
     * or anything other than Canceled or Closed. Later items still needing details, and all of
     * them when no download can start, are kept for the next round. Items without exactly one
     * database row, or already Canceled or Closed, are dropped.
     */
    private void downloadGroupCompetitions() {

        if (!competitionsQueue.isEmpty()) {

            WDSFCompetitionsProvider wdsfCompetitionsProvider = new WDSFCompetitionsProvider();
            boolean startedDownload = false;

            ArrayList<String[]> tempList = new ArrayList<>();

            for (String[] item : competitionsQueue) {

                // item[3] is the competition id, the same index the child click reads.
                Cursor cursor = wdsfCompetitionsProvider.getCompetitionWithID(item[3]);

                if (cursor != null && cursor.getCount() == 1) {

                    // The "-" test is already covered by the second clause, so every status except
                    // Canceled and Closed qualifies.
                    if (cursor.getString(8).equals("-") || (!cursor.getString(8).equals("Canceled") && !cursor.getString(8).equals("Closed"))) {

                        // After one download has started, later qualifying items are kept, and so
                        // is an item whose start was refused because another download is running.
                        // Example: the queue [A open, B Closed, C open] with no download running
                        // starts A, drops B and leaves [C].
                        if (!startedDownload && startDownloadForCompetition(item[3])) {
                            startedDownload = true;
                        } else {
                            tempList.add(item);
                        }
                    }
                }

                if (cursor != null) {
                    cursor.close();
                }
            }

            // Replacing the queue also drops the items whose lookup did not return exactly one
            // row.
            competitionsQueue = tempList;

        }
    }

    /**
     * Collects each distinct pair of columns 2 and 1 from the latest competitions, in cursor
     * order, and passes them with the static filters to CompetitionItemGroupList, whose list
     * becomes the adapter's groups.
     */
    private List<CompetitionItemGroup> LoadCompetitionItemGroups() {

        // Load competitions from DB

        WDSFCompetitionsProvider wdsfCompetitionsProvider = new WDSFCompetitionsProvider();
        Cursor cursor = wdsfCompetitionsProvider.getLatestCompetitions();
        ArrayList<DateAndLocation> groups = new ArrayList<DateAndLocation>();

        if (cursor != null) {
            // The do-while reads the current row before it calls moveToNext, so it expects
            // moveToFirst to have landed on a row.
            cursor.moveToFirst();

            do {
                DateAndLocation group = new DateAndLocation(cursor.getString(2), cursor.getString(1));

                if (!found(groups, group)) {
                    groups.add(group);
                }

            } while (cursor.moveToNext());

            cursor.close();
        }

        DateAndLocation[] dateAndLocations = groups.toArray(new DateAndLocation[groups.size()]);

        return new CompetitionItemGroupList(dateAndLocations,"latest", mAgeMask, mDivision, mRegionMask).list;
    }

    /**
     * A linear search, so grouping n rows takes up to n² comparisons. A group with a null date
     * never matches, so each such row adds a group of its own.
     */
    private boolean found(ArrayList<DateAndLocation> groups, DateAndLocation group) {
        boolean found = false;

        for (int i = 0; i < groups.size(); i++) {
            if (group.date != null && group.date.equals(groups.get(i).date) && group.location.equals(groups.get(i).location)) {
                found = true;
                break;
            }
        }

        return found;
    }

    //--------------------------------------------------
    // NETWORK

    @Override
    public void updateFromDownload(List<Participant> result) {
    }

    /**
     * Refills mCompetitions from the result and records in preferences whether it was empty (0) or
     * not (1); the groups are rebuilt only while the fragment has a context.
     */
    @Override
    public void updateFromDownload(List<Competition> result, Boolean neverShowRegionHint) {

        mCompetitions.clearItems();

        for (Competition competition : result) {
            mCompetitions.addItem(competition);
        }

        Context context = getContext();

        if (context != null) {

            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = sharedPref.edit();

            if (mCompetitions.ITEMS.isEmpty()) {
                editor.putInt("AsUploadedLatest", 0);
            } else {
                editor.putInt("AsUploadedLatest", 1);
            }

            editor.apply();
            showGroups();
        }
    }

    @Override
    public void updateFromDownload(Participant result) {
    }

    /**
     * Shows a message string from a download, stops the spinner, clears the global flag and
     * unlocks the orientation; this is the same clean-up the exception callback does.
     */
    @Override
    public void updateFromDownload(String result) {

        View globalView = view;
        if (globalView != null) {
            MySnackBar.showSnackBar(result, globalView);

            SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeGroupRefresh);


            swipeLayout.setRefreshing(false);

        }

        MainActivity.setDownloading(false);

        Activity activity = getActivity();
        if (activity != null) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }


    /**
     * Normalises one downloaded competition and writes it to the local database under the "latest"
     * tag; the status written here is what later decides whether the child click treats the row as
     * ready.
     */
    @Override
    public void updateFromDownload(Competition competition) {

        String age = competition.age;
        // A CUSTOM age keeps only the text between the first "(" and the first ")": "CUSTOM (abc)"
        // becomes "abc".
        if (age.contains("CUSTOM") && age.contains("(") && age.contains(")")) {
            int openBracket = age.indexOf("(");
            int closeBracket = age.indexOf(")");
            competition.age = age.substring(openBracket + 1, closeBracket);
        }

        String type = competition.type;

        // replaceAll removes every GENERIC and trim removes the spaces left behind: "GENERIC
        // Latin" becomes "Latin".
        if (type.contains("GENERIC")) {
            competition.type = type.replaceAll("GENERIC", "");
            competition.type = competition.type.trim();
        }

        WDSFCompetitionsProvider wdsfCompetitionsProvider = new WDSFCompetitionsProvider();
        // The arguments must follow updateCompetition's parameter order, which is not the order of
        // the Competition constructor.
        wdsfCompetitionsProvider.updateCompetition(competition.id, competition.location, competition.type, competition.date, competition.age, competition.discipline, competition.division, competition.status, competition.coefficient, competition.lastModifiedDate, competition.eventId, competition.groupId, competition.country,"latest");
    }

    /**
     * Any exception shows the server-unavailable message and sets mExceptionCatch, which
     * finishDownloading reads so that it stops the detail chain.
     */
    @Override
    public void updateFromDownload(Exception e) {

        String message = getString(R.string.server_unavailable);
        mExceptionCatch = true;

        View globalView = view;
        if (globalView != null) {
            MySnackBar.showSnackBar(message, globalView);

            SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeGroupRefresh);
            swipeLayout.setRefreshing(false);

        }

        MainActivity.setDownloading(false);

        Activity activity = getActivity();
        if (activity != null) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    /**
     * Returns null when no connectivity service is available; every caller treats null as no
     * network.
     */
    @Override
    public NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return null;
        }
        return cm.getActiveNetworkInfo();
    }

    @Override
    public void onProgressUpdate(int progressCode, int percentComplete) {

    }

    /**
     * Called when either network fragment finishes, and mUpdateCompetitions tells which one. The
     * list branch stops the spinner and rebuilds the groups only if the spinner was still running;
     * the detail branch continues the queue unless an error was reported.
     */
    @Override
    public void finishDownloading() {

        Activity activity = getActivity();

        if (activity != null && mUpdateCompetitions) {
            // callback of the latest competitions download

            mUpdateCompetitions = false;
            MainActivity.setDownloading(false);

            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

            SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeGroupRefresh);

            // The groups are rebuilt only while the spinner is still running.
            if (swipeLayout.isRefreshing()) {
                swipeLayout.setRefreshing(false);
                showGroups();
            }
            // Invalidating makes the list redraw its rows from the adapter.
            adapter.notifyDataSetInvalidated();

        } else {

            // callback of a single competition download
            mUpdateCompetitions = false;
            MainActivity.setDownloading(false);

            if (activity != null) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }

            adapter.notifyDataSetInvalidated();

            if (!mExceptionCatch) {
                // Starts the next queued detail download, so the queue is fetched one competition
                // after another.
                downloadGroupCompetitions();
            }
        }
        // Cleared in both branches, so a failure stops only the current chain; the next group
        // expansion starts it again.
        mExceptionCatch = false;
    }

    /**
     * Requests the competitions between the two dates. On API 18 and later the orientation is
     * locked, so a rotation does not recreate the activity during the download; the finish,
     * message and error callbacks release the lock. The global flag set here blocks other starts.
     */
    private void startDownloadForLatestCompetitions(String fromDate, String toDate) {

        Activity activity = getActivity();

        if (!MainActivity.ismDownloading() && mNetworkFragmentForLatestCompetitions != null) {


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // Android 4.3
                if (activity != null) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
                }

            }

            MainActivity.setDownloading(true);

            // Marks this download as the list download for finishDownloading.
            mUpdateCompetitions = true;


            String host = "https://services.worlddancesport.org/api/1/";
            String path = "competition?from=" + fromDate + "&to=" + toDate;
            mNetworkFragmentForLatestCompetitions.startDownload(host, path, "application/vnd.worlddancesport.competitions", this);

        }
    }

    /**
     * Returns false when the download is not started, as while another one runs.
     */
    private boolean startDownloadForCompetition(String id) {

        Activity activity = getActivity();

        if (!MainActivity.ismDownloading() && mNetworkFragmentForCompetition != null) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // Android 4.3
                if (activity != null) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
                }

            }
            MainActivity.setDownloading(true);

            String host = "https://services.worlddancesport.org/api/1/";
            // The path is the competition id added to the base path; mUpdateCompetitions stays
            // false, so finishDownloading treats this as a detail download.
            String path = "competition/" + id;
            mNetworkFragmentForCompetition.startDownload(host, path, "application/vnd.worlddancesport.competition", this);
            return true;
        }
        return false;
    }
//-----------------------------------------------------------------------------





    public void doRefresh() {

        // Starts a list download for the last N days, where N comes from the latest_nb_of_days
        // preference (default 10). Without a usable network it shows the message, stops the
        // spinner and shows the groups already stored.
        if (!MainActivity.ismDownloading() && mNetworkFragmentForLatestCompetitions != null) {

            NetworkInfo networkInfo = getActiveNetworkInfo();

            if (networkInfo != null && networkInfo.isConnected() &&
                    ((networkInfo.getType() == ConnectivityManager.TYPE_WIFI) ||
                            (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE))) {

                SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeGroupRefresh);
                if (swipeLayout != null) {
                    swipeLayout.setRefreshing(true);
                }

                // days to be included
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
                String myNb = settings.getString("latest_nb_of_days", "10");
                // parseInt throws NumberFormatException if the stored preference is not a whole
                // number.
                int nb = Integer.parseInt(myNb);

                // Locale.US keeps the digits and separators in plain ASCII whatever the device
                // locale is.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                Date now = new Date();
                // Days are turned into milliseconds as a double, so the product cannot overflow an
                // int: 10 days gives 10 × 86,400,000 = 864,000,000 ms.
                double myInterval = nb * 24.0 * 60.0 * 60.0 * 1000.0;
                Date before = new Date((long) (now.getTime() - myInterval));


                // With 10 days, a run on day D gives from = D minus 10 days and to = D, both as
                // yyyy-MM-dd.
                String fromDate = format.format(before);
                String toDate = format.format(now.getTime());


                startDownloadForLatestCompetitions(fromDate, toDate);

            } else {
                String message = getString(R.string.No_network);
                if (view != null) {
                    MySnackBar.showSnackBar(message, view);
                }

                SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeGroupRefresh);
                if (swipeLayout != null) {
                    swipeLayout.setRefreshing(false);
                }

                // The groups already stored are still shown when offline.
                showGroups();
            }
        }
    }

    /**
     * Builds a relative page path from the type, location, event id, age, discipline and id, adds
     * the chosen suffix and opens it in the web page activity. For a competition that is not yet
     * done or ongoing the suffix is dropped, so only the main page opens. Example: the suffix
     * "/Marks" gives type-location-eventId/age-discipline-id/Marks.
     */
    private void open_WDSF_page(String URL_Extension, Competition myCompetition) {

        if (!MyDate.isCompetitionDoneOrOnGoing(myCompetition.date)) {
            URL_Extension = "";
        }

        String competitionPath = myCompetition.type + "-" + myCompetition.location + "-" + myCompetition.eventId + "/"
                + myCompetition.age + "-" + myCompetition.discipline + "-" + myCompetition.id;

        String url = competitionPath + URL_Extension;

        Intent intent = new Intent(mContext, WDSFCompetitionWebViewActivity.class);
        intent.putExtra("url", url);

        intent.putExtra("CompetitionLocation", myCompetition.location);

        // NEW_TASK is needed because the activity is started from the application context rather
        // than from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.getApplicationContext().startActivity(intent);

    }

    // -------------------------------------------------------------------
    // LIFECYCLE

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The groups are built for the new view; after recreation the saved expansion and scroll
        // state is then restored.
        if (savedInstanceState != null) {
            showGroups();
            Parcelable listState = savedInstanceState.getParcelable(LIST_STATE);
            expandableListView1.onRestoreInstanceState(listState);
        } else {
            showGroups();
        }


        // Clears the global flag and unlocks the orientation for the new activity, so a refresh is
        // not blocked after recreation.
        Activity activity = getActivity();
        if (activity != null) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            MainActivity.setDownloading(false);
        }

    }

    /**
     * Reads expandableListView1, so it expects onCreateView to have run first.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Save list state
        Parcelable listState = expandableListView1.onSaveInstanceState();
        savedInstanceState.putParcelable(LIST_STATE, listState);

    }

    /**
     * Writes the static region that all instances share.
     */
    public void setRegion(String region) {
        mRegion = region;

    }

}
