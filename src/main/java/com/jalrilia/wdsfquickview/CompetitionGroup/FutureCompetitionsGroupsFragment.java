/*
 * Shows upcoming competitions from the local database as expandable groups, one per distinct date
 * and location, and keeps that data current from a remote web API. A refresh, from a swipe or from
 * onStart when nothing has been stored yet, asks the future-competitions network fragment for a
 * date range; updateFromDownload(List, Boolean) records whether anything came back and rebuilds
 * the adapter from the database. Expanding a group queues its child rows, and
 * downloadGroupCompetitions starts one detail download at a time; each finishDownloading call
 * starts the next one unless an exception was reported. Every start is gated by the shared
 * downloading flag in MainActivity, and on newer platform versions the screen orientation stays
 * locked while a download runs. A click on a row whose details are stored opens a detail pane or a
 * dialog of web pages, and a long press inserts a calendar event.
 */
package com.jalrilia.wdsfquickview.CompetitionGroup;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrilia.wdsfquickview.DownloadCallback;
import com.jalrilia.wdsfquickview.FutureCompetitionDetailFragment;
import com.jalrilia.wdsfquickview.MainActivity;
import com.jalrilia.wdsfquickview.R;
import com.jalrilia.wdsfquickview.WDSFCompetitionWebViewActivity;
import com.jalrilia.wdsfquickview.database.Competition;
import com.jalrilia.wdsfquickview.database.Competitions;
import com.jalrilia.wdsfquickview.database.Participant;
import com.jalrilia.wdsfquickview.database.Participants;
import com.jalrilia.wdsfquickview.database.WDSFCompetitionsProvider;
import com.jalrilia.wdsfquickview.network.NetworkFragmentForCompetition;
import com.jalrilia.wdsfquickview.network.NetworkFragmentForFutureCompetitions;
import com.jalrilia.wdsfquickview.network.NetworkFragmentForParticipants;
import com.jalrilia.wdsfquickview.util.MyDate;
import com.jalrilia.wdsfquickview.util.MySnackBar;
import com.jalrilia.wdsfquickview.util.MyString;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A fragment showing future competitions grouped by date and location.
 * When a detail container is present in the layout, competition details
 * are shown side-by-side in a second pane.
 */
public class FutureCompetitionsGroupsFragment extends Fragment implements DownloadCallback{
    /**
     * Bundle key under which onSaveInstanceState stores the list's expansion and scroll state and
     * onActivityCreated reads it back.
     */
    private final String LIST_STATE = "LIST_STATE";

    /**
     * These are static, set by newInstance, and again from the arguments when the system
     * recreates the fragment, and read when groups are loaded. Every instance shares them, so
     * creating a new one changes the filter for any existing instance.
     */
    private static String mDivision;
    private static long mAgeMask;
    private static int mRegionMask;

    /**
     * Set when the view is first inflated and stays null before that, which is why showGroups and
     * the snackbar paths check it before use.
     */
    private ExpandableListView expandableListView1;

    /**
     * Whether or not the fragment is in two-pane mode.
     */
    private boolean mTwoPane;

    /**
     * True only while a list download started by startDownloadForFutureCompetitions is pending;
     * finishDownloading uses it to tell a list download from a single-competition download and
     * resets it either way.
     */
    private boolean mUpdateCompetitions;

    /**
     * Taken from the activity's fragment manager in onCreate and null if no activity was attached
     * then; the refresh paths check for null before starting anything.
     */
    private NetworkFragmentForFutureCompetitions mNetworkFragmentForFutureCompetitions;
    private NetworkFragmentForCompetition mNetworkFragmentForCompetition;
    private NetworkFragmentForParticipants mNetworkFragmentForParticipants;

    public static FutureCompetitionsGroupsFragment newInstance(String division, long age, int regionMask){
        //Set static vars
        mDivision = division;
        // The statics are set before the instance exists, so LoadCompetitionItemGroups sees the
        // new filter even before onCreate runs.
        mAgeMask = age;
        mRegionMask = regionMask;

        FutureCompetitionsGroupsFragment fragment = new FutureCompetitionsGroupsFragment();
        Bundle arguments = new Bundle();
        // These keys must match the ones onCreate reads back, because only the arguments survive
        // when the system recreates the fragment.
        arguments.putString("division", division);
        arguments.putLong("ageMask", age);
        arguments.putInt("regionMask", regionMask);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The instance is kept across configuration changes, so the queue and in-memory lists
        // outlive the activity; the view and adapter are built again for the new one.
        setRetainInstance(true);
        // With no arguments the statics keep whatever the last newInstance or restored instance
        // set.
        Bundle arguments = getArguments();
        if (arguments != null) {
            mDivision = arguments.getString("division");
            mAgeMask = arguments.getLong("ageMask");
            mRegionMask = arguments.getInt("regionMask");
        }

        // A new instance starts with no list download pending and clears the shared flag, so a
        // flag left set by an earlier screen does not block refreshes here.
        mUpdateCompetitions = false;
        MainActivity.setDownloading(false);

        FragmentActivity activity = getActivity();
        if(null != activity) {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();

            // Both helpers later call back into this fragment through DownloadCallback, because
            // each startDownload call passes this as the listener.
            mNetworkFragmentForFutureCompetitions = NetworkFragmentForFutureCompetitions.getInstance(fragmentManager);
            mNetworkFragmentForCompetition = NetworkFragmentForCompetition.getInstance(fragmentManager);
        }
    }

    /**
     * The retained root view; onDestroyView sets it to null, and that is what makes the next
     * onCreateView inflate a fresh layout.
     */
    private View view = null;
    /**
     * Child rows, as the String[] objects taken from the adapter, that are waiting for a detail
     * download. contains compares arrays by reference, so the same row object is never queued
     * twice, but a row from a rebuilt adapter is a different object even when its content is
     * equal.
     */
    private ArrayList<String[]> competitionsQueue = new ArrayList<>();
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once per activity. On later calls the retained view is detached from
        // its old parent before being returned, because a View can have only one parent.
        if(view == null)
        {
            view = inflater.inflate(R.layout.activity_latest_competitions_list_new, container, false);

            // Comes from the application rather than the activity, so connectivity checks,
            // preferences, package lookups and starting the web view do not depend on which
            // activity is current.
            mContext = getActivity().getApplication().getBaseContext();

            expandableListView1 = (ExpandableListView) view.findViewById(R.id.expandableListView1);

            //Set up swipe listener for refreshing
            final SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeGroupRefresh);
            // A swipe made while another download runs, or before a network helper exists, only
            // stops the spinner again so the gesture does not hang.
            swipeLayout.setOnRefreshListener(
                    new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {
                            if (!MainActivity.ismDownloading() && mNetworkFragmentForFutureCompetitions != null){
                                doRefresh();
                            }else{
                                swipeLayout.setRefreshing(false);
                            }
                        }
                    }
            );

            //Set up event for long click listener on groups and competitions
            //to add them to the calendar
            expandableListView1.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> adapterView, View view, int pos, long id) {
                    // The id is a packed position: its type tells a group header from a child row,
                    // and the group index is valid in both cases.
                    int itemType = ExpandableListView.getPackedPositionType(id);
                    int groupPosition = ExpandableListView.getPackedPositionGroup(id);

                    if (itemType == ExpandableListView.PACKED_POSITION_TYPE_GROUP){
                        String ePlace = adapter.getGroupCity(groupPosition);
                        String eTime = adapter.getGroupDate(groupPosition);

                        //Add event to the list
                        String[] dateParts = eTime.split("-");
                        int[] yearMonthDay;
                        // With fewer than three parts, or any part that is not a number, the
                        // method returns false so the long press is not consumed and nothing
                        // opens.
                        if (dateParts.length >= 3) {
                            try {
                                yearMonthDay = new int[]{Integer.parseInt(dateParts[0]), Integer.parseInt(dateParts[1]), Integer.parseInt(dateParts[2])};
                            } catch (Exception e) {
                                return false;
                            }
                            Calendar beginTime = Calendar.getInstance();
                            Calendar endTime = Calendar.getInstance();
                            beginTime.set(yearMonthDay[0], yearMonthDay[1] - 1, yearMonthDay[2], 0, 0);
                            endTime.set(yearMonthDay[0], yearMonthDay[1] - 1, yearMonthDay[2], 23, 59);

                            Intent intent = new Intent(Intent.ACTION_INSERT)
                                    .setData(CalendarContract.Events.CONTENT_URI)
                                    .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, beginTime.getTimeInMillis())
                                    .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime.getTimeInMillis())
                                    .putExtra(CalendarContract.Events.TITLE, "WDSF " + ePlace)
                                    .putExtra(CalendarContract.Events.DESCRIPTION, getString(R.string.WDSF_Competition))
                                    .putExtra(CalendarContract.Events.EVENT_LOCATION, ePlace)
                                    .putExtra(CalendarContract.Events.ALL_DAY, true);
                            // resolveActivity checks that some app can handle the insert; when
                            // none can, the long press falls through to false. AddToCalendar still
                            // catches ActivityNotFoundException for the case where the start
                            // itself fails.
                            if (mContext.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                                return AddToCalendar(intent);
                            }
                        }

                    }else if(itemType == ExpandableListView.PACKED_POSITION_TYPE_CHILD){
                        int childPosition = ExpandableListView.getPackedPositionChild(id);
                        String[] competitionItem = ((String[]) adapter.getChild(groupPosition, childPosition));
                        // Child rows are string arrays: index 1 is the place, 2 the date, 3 the
                        // competition id, and 4, 6 and 5 make up the event title.
                        String competitionId = competitionItem[3];
                        // A long press on a row whose details have not been stored yet is ignored;
                        // a ready row is marked selected before the calendar intent is built.
                        Competition item = areCompetitionDetailsReady(competitionId);
                        if (item == null) {
                            return false;
                        }else{
                            adapter.setSelected(groupPosition, childPosition);
                            adapter.notifyDataSetChanged();
                        }

                        String ePlace = competitionItem[1];
                        String eTime = competitionItem[2];
                        // The title joins parts 4, 6 and 5 in that order with " - " between them.
                        String title = competitionItem[4] + " - " + competitionItem[6] + " - " + competitionItem[5];

                        //Add event to the list
                        String[] dateParts = eTime.split("-");
                        int[]yearMonthDay;
                        if(dateParts.length >= 3) {
                            try {
                                yearMonthDay = new int[]{Integer.parseInt(dateParts[0]), Integer.parseInt(dateParts[1]), Integer.parseInt(dateParts[2])};
                            }catch (Exception e){
                                return false;
                            }
                            Calendar beginTime = Calendar.getInstance();
                            Calendar endTime = Calendar.getInstance();
                            beginTime.set(yearMonthDay[0], yearMonthDay[1]-1, yearMonthDay[2], 0, 0);
                            endTime.set(yearMonthDay[0], yearMonthDay[1]-1, yearMonthDay[2], 23, 59);

                            Intent intent = new Intent(Intent.ACTION_INSERT)
                                    .setData(CalendarContract.Events.CONTENT_URI)
                                    .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, beginTime.getTimeInMillis())
                                    .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime.getTimeInMillis())
                                    .putExtra(CalendarContract.Events.TITLE, ePlace + "\n" + title)
                                    .putExtra(CalendarContract.Events.DESCRIPTION, title)
                                    .putExtra(CalendarContract.Events.EVENT_LOCATION, ePlace)
                                    .putExtra(CalendarContract.Events.ALL_DAY, true);
                            if (mContext.getPackageManager().resolveActivity(intent , PackageManager.MATCH_DEFAULT_ONLY) != null) {
                                return AddToCalendar(intent);
                            }
                        }else{
                            return false;
                        }
                    }
                    return false;
                }
            });

            //Add event listener when a group is expanded to add events to download queue
            expandableListView1.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                @Override
                public void onGroupExpand(int groupPosition) {
                    // Only Wi-Fi or mobile connections count as online here; any other network
                    // type is treated like no network at all.
                    NetworkInfo networkInfo = getActiveNetworkInfo();
                    if(networkInfo == null || !networkInfo.isConnected() ||
                            (networkInfo.getType() != ConnectivityManager.TYPE_WIFI
                                    && networkInfo.getType() != ConnectivityManager.TYPE_MOBILE)) {
                        String message = getString(R.string.No_network);
                        if (expandableListView1 != null){
                            MySnackBar.showSnackBar(message, expandableListView1);
                        }
                    }else {
                        // Every child of the expanded group not already in the queue is added,
                        // then downloadGroupCompetitions starts at most one download and keeps
                        // only the entries that still need one.
                        for(int i = 0; i < adapter.getChildrenCount(groupPosition);i++) {
                            String[] competition = (String[]) adapter.getChild(groupPosition, i);
                            if(!competitionsQueue.contains(competition)) {
                                competitionsQueue.add(competition);
                            }
                        }
                        downloadGroupCompetitions();
                    }
                }
            });

            //Add event listener when clicking on a competition to either view details, if in two-pane mode, or open
            //a dialog for the user to select which page they want opened
            expandableListView1.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, final int childPosition, long id) {
                    NetworkInfo networkInfo = getActiveNetworkInfo();
                    if(networkInfo == null || !networkInfo.isConnected() ||
                            (networkInfo.getType() != ConnectivityManager.TYPE_WIFI
                                    && networkInfo.getType() != ConnectivityManager.TYPE_MOBILE)) {
                        String message = getString(R.string.No_network);
                        if (expandableListView1 != null){
                            MySnackBar.showSnackBar(message, expandableListView1);
                        }
                        return false;
                    }
                    // Clicks are ignored, and left unconsumed, until the row's stored status is no
                    // longer the "-" placeholder; a ready row is marked selected first.
                    String[] competitionItem = ((String[]) adapter.getChild(groupPosition, childPosition));
                    String competitionId = competitionItem[3];
                    final Competition item = areCompetitionDetailsReady(competitionId);
                    if (item == null) {
                        return false;
                    }else{
                        adapter.setSelected(groupPosition, childPosition);
                        adapter.notifyDataSetChanged();
                    }
                    Bundle arguments;

                    int screenheight_dp= getResources().getConfiguration().screenHeightDp;
                    // The detail pane is used only on the two-pane layout and when the screen is
                    // taller than 400 dp; a short two-pane screen gets the dialog instead.
                    if (mTwoPane && screenheight_dp > 400) {
                        // Every field of the stored competition is passed under its own key, so
                        // the detail fragment needs no database lookup of its own.
                        arguments = new Bundle();
                        arguments.putString("item_competition_Id", item.id);
                        arguments.putString("CompetitionEventID",item.eventId);
                        arguments.putString("CompetitionDiscipline", item.discipline);
                        arguments.putString("CompetitionLocation", item.location);
                        arguments.putString("CompetitionAge", item.age);
                        arguments.putString("CompetitionType", item.type);
                        arguments.putString("CompetitionCountry", item.country);
                        arguments.putString("CompetitionDate", item.date);
                        arguments.putString("CompetitionStatus", item.status);
                        FutureCompetitionDetailFragment fragment = new FutureCompetitionDetailFragment();
                        fragment.setArguments(arguments);
                        FragmentActivity activity = getActivity();
                        if(activity != null) {
                            // replace swaps out whatever detail fragment was shown before in the
                            // container, so only one detail is visible at a time.
                            activity.getSupportFragmentManager().beginTransaction()
                                    .replace(R.id.competition_detail_container, fragment)
                                    .commit();
                        }
                    }else {
                        // The dialog title combines type, location and age, each passed through
                        // the capitalization helpers.
                        String title = mContext.getResources().getString(R.string.CompetitionDescription3,
                                MyString.WordsWithCapitalFirstLetter(item.type), MyString.WithCapitalFirstLetter(item.location),
                                MyString.AgeWithCapitalFirstLetter(item.age));
                        Context context = getContext();
                        if(context != null) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setIcon(R.mipmap.ic_launcher);
                            builder.setTitle(title);
                            // Cancel only dismisses the dialog.
                            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            // Each option is centered on platform versions that support text
                            // alignment and drawn on a filled, bordered background.
                            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1) {
                                @Override
                                public View getView(int position, View convertView, ViewGroup parent) {
                                    View view = super.getView(position, convertView, parent);
                                    TextView tv = (TextView) view.findViewById(android.R.id.text1);
                                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                        tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                    }
                                    tv.setBackgroundResource(R.drawable.borderfilled);
                                    return view;
                                }
                            };
                            // The "which" index in each listener is the position in arrayAdapter. Keep
                            // the order of arrayAdapter.add calls in line with the index checks.
                            if (!MyDate.isCompetitionDoneOrOnGoing(item.date)) {
                                arrayAdapter.add(getResources().getString(R.string.Information));
                                arrayAdapter.add(getResources().getString(R.string.AdjudicatorsOfficials));

                                if (item.status.equals("PreRegistration") || item.status.equals("Canceled")) {
                                    builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (which == 1) {
                                                // Index 1 opens the officials page and index 0 the
                                                // main information page.
                                                open_WDSF_page("/Officials", item);
                                            }
                                            if (which == 0) {
                                                open_WDSF_page("", item);
                                            }
                                        }
                                    });
                                } else {
                                    arrayAdapter.add(getResources().getString(R.string.Participants));
                                    builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (which == 2) {
                                                // In this three-option list, index 2 is the
                                                // participants page.
                                                open_WDSF_page("/Participants", item);
                                            }
                                            if (which == 1) {
                                                open_WDSF_page("/Officials", item);
                                            }
                                            if (which == 0) {
                                                open_WDSF_page("", item);
                                            }
                                        }
                                    });
                                }
                            } else {
                                arrayAdapter.add(getResources().getString(R.string.Information));
                                arrayAdapter.add(getResources().getString(R.string.AdjudicatorsOfficials));
                                builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (which == 1) {
                                            open_WDSF_page("/Officials", item);
                                        }
                                        if (which == 0) {
                                            open_WDSF_page("", item);
                                        }
                                    }
                                });
                            }
                            // A child click always returns false, even after opening the pane or
                            // the dialog, so the list's default click handling still runs.
                            AlertDialog alertDialog = builder.create();
                            alertDialog.show();
                        }
                    }
                    return false;
                }
            });

            // mTwoPane is set only while inflating a fresh view and stays false when the layout
            // has no detail container.
            if (view.findViewById(R.id.competition_detail_container) != null) {
                // The detail container view will be present only in the
                // large-screen layouts.
                // If this view is present, then the
                // fragment should be in two-pane mode.
                mTwoPane = true;
            }

            // Without this call the fragment's onCreateOptionsMenu would not be invoked.
            setHasOptionsMenu(true);

            if (getActivity() != null) {
                // The toolbar belongs to the host activity, so its title is changed only when the
                // activity is attached and the toolbar exists in its layout.
                Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
                if(toolbar != null) {
                    toolbar.setTitle(R.string.title_future_competitions_list);
                }
            }
        }else{
            // Remove the view from its parent, if exists
            ViewGroup parent = (ViewGroup) view.getParent();
            // Detaching first lets the retained view be added to the new container without an
            // error about a second parent.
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

    /**
     * Method to add event to calendar app
     * @param intent intent containing event information to add to calendar
     * @return true if successful, false otherwise
     */
    private boolean AddToCalendar(Intent intent){
        try{
            startActivity(intent);
            return true;
        }catch (ActivityNotFoundException ex) {
            // The toast uses the application context, so it can be shown even though this fragment
            // started the intent itself.
            Toast toast = Toast.makeText(mContext, getString(R.string.noCalendar), Toast.LENGTH_SHORT);
            toast.show();
            return false;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu,inflater);
        // The menu is cleared first so that this fragment's menu replaces the host's items instead
        // of being added next to them.
        menu.clear();
        if(inflater != null) {
            inflater.inflate(R.menu.main_in_competitions, menu);
        }
    }

    /**
     * In-memory copy of the last list download; it survives configuration changes with the
     * retained instance, and onStart uses its emptiness to decide whether to refresh.
     */
    private Competitions mCompetitions = new Competitions();

    @Override
    public void onStart() {
        super.onStart();

        // A download starts automatically only when nothing is in memory and the stored flag is 0,
        // meaning no list was ever recorded or the last one came back empty. After a non-empty
        // list has been recorded, a new instance just shows the database rows.
        if (mCompetitions.ITEMS.isEmpty()){
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
            int asUploaded = preferences.getInt("AsUploadedFuture", 0);
            if (asUploaded == 0) {
                //Download from site to update list if there are none
                doRefresh();
            }
        }
    }

    /**
     * Display event groups
     */
    public void showGroups(){
        // The adapter is rebuilt from the database on every call, so any row marked selected on
        // the previous adapter is not carried over.
        adapter = new CompetitionsItemGroupAdapter(getActivity(), LoadCompetitionItemGroups());
        if(expandableListView1 != null) {
            //set the adapter to the ExpandableListView
            expandableListView1.setAdapter(adapter);
        }
    }

    /**
     * Filled by the participant list callback.
     */
    private Participants mParticipants = new Participants();
    /**
     * Null until showGroups first runs; the long-click, expand and click listeners and
     * finishDownloading all call into it.
     */
    private CompetitionsItemGroupAdapter adapter;

    /**
     * Check if competition details exist in database or not
     * @param competitionId 'id' of competition
     * @return competition object with details or null if non-existent
     */
    private static Competition areCompetitionDetailsReady(String competitionId){
        //Get competition details from database based on 'id'
        final WDSFCompetitionsProvider dataManager = new WDSFCompetitionsProvider();
        // A single row whose column 8, the status column, still holds "-" means the details have
        // not arrived yet, and null is returned. Any other non-null cursor is turned into a
        // Competition, with the first four columns passed in the order 3, 1, 4, 2.
        Cursor aCursor = dataManager.getCompetitionWithID(competitionId);
        Competition item = null;
        if (aCursor != null && aCursor.getCount() == 1 && aCursor.getString(8).equals("-")){
            //This competition isn't done downloading yet
            aCursor.close();
            return null;
        }
        if (aCursor != null) {
            item = new Competition(aCursor.getString(3), aCursor.getString(1), aCursor.getString(4), aCursor.getString(2), aCursor.getString(5), aCursor.getString(6), aCursor.getString(7), aCursor.getString(8), aCursor.getString(9), aCursor.getString(10), aCursor.getString(11), aCursor.getString(12), aCursor.getString(13));
            aCursor.close();
        }
        return item;
    }

    /**
     * Download competitions in groups queue
     */
    private void downloadGroupCompetitions() {
        if (!competitionsQueue.isEmpty() ) {
            final WDSFCompetitionsProvider dataManager = new WDSFCompetitionsProvider();
            ArrayList<String[]> tempQueue = new ArrayList<>();
            // Worked example: a queue of A with status "-", B with "Closed" and C with "Upcoming",
            // and no download running, starts A, drops B and keeps C. If a download is already
            // running, A's start fails and both A and C are kept.
            boolean firstItem = true;
            for (String[] competition: competitionsQueue) {
                Cursor aCursor = dataManager.getCompetitionWithID(competition[3]);
                // Any status other than Canceled or Closed, including the "-" placeholder, counts
                // as needing a download. Matching entries after the one started, or all of them
                // when no download can start, are kept for later, and all others leave the queue.
                if (aCursor != null && aCursor.getCount() == 1 && (aCursor.getString(8).equals("-") ||
                        (!aCursor.getString(8).equals("Canceled") && !aCursor.getString(8).equals("Closed")))) {
                    //This competition isn't done downloading yet or wasn't downloaded yet
                    //start download
                    if (firstItem && startDownloadForCompetition(competition[3])) {
                        firstItem = false;
                    } else {
                        tempQueue.add(competition);
                    }
                }
                if (aCursor != null) {
                    aCursor.close();
                }
            }
            // The queue only shrinks here; finishDownloading calls this method again so the next
            // kept entry gets its turn.
            competitionsQueue = tempQueue;
        }
    }

    /**
     * Load from database a list of event groups
     * @return list of groups
     */
    private List<CompetitionItemGroup> LoadCompetitionItemGroups(){
        final WDSFCompetitionsProvider dataManager = new WDSFCompetitionsProvider();
        // Groups are built from the database rows, not from mCompetitions, so they also show rows
        // stored by earlier runs.
        Cursor aCursor = dataManager.getFutureCompetitions();
        ArrayList<DateAndLocation> list = new ArrayList<>();
        DateAndLocation item;
        if (aCursor != null) {
            aCursor.moveToFirst();
            do {
                // Each row gives one date-and-location pair built from columns 2 and 1; duplicates
                // are skipped, so several competitions on the same day in the same place share one
                // group.
                item = new DateAndLocation(aCursor.getString(2), aCursor.getString(1));
                if (!found(list, item)) {
                    list.add(item);
                }
            } while (aCursor.moveToNext());
            aCursor.close();
        }
        DateAndLocation[] array = new DateAndLocation[list.size()];
        array = list.toArray(array);
        // The pairs go to CompetitionItemGroupList together with the static division, age and
        // region filters, and its list becomes the adapter's data.
        return new CompetitionItemGroupList(array, "future", mAgeMask, mDivision, mRegionMask).list;
    }

    /**
     * Check whether an event item is already in a list or not
     * @param current list
     * @param item DateAndLocation item
     * @return true if item already in list
     */
    private boolean found(ArrayList<DateAndLocation> current, DateAndLocation item){
        for (int i = 0; i < current.size(); i++){
            // Matching is a linear scan, and a pair with a null date never matches, so each such
            // pair is added as its own entry.
            if (item.date != null && item.date.equals(current.get(i).date) && item.location.equals(current.get(i).location)){
                return true;
            }
        }
        return false;
    }

    @Override
    public void updateFromDownload(List<Participant> result) {
        // Each result replaces the previous participant list completely rather than adding to it.
        mParticipants.clearItems();
        for(Participant item : result){
            mParticipants.addItem(item);
        }
    }

    @Override
    public void updateFromDownload(Participant result) {
    }

    /**
     * Set by the exception callback, then read and cleared by finishDownloading, so one failed
     * request stops the queue from moving to the next competition.
     */
    private boolean mExceptionCatch = false;
    @Override
    public void updateFromDownload(Exception result) {

        // On a failed request the message is shown, the spinner stopped, the shared flag cleared
        // and the orientation lock released.
        String message = getString(R.string.server_unavailable);
        if(view != null) {
            if (view != null){
                MySnackBar.showSnackBar(message, view);
            }
            SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeGroupRefresh);
            swipeLayout.setRefreshing(false);
        }
        MainActivity.setDownloading(false);
        Activity activity = getActivity();
        if(null != activity) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        mExceptionCatch = true;
    }

    /**
     * Update event groups list when download is complete
     * @param result list of competitions
     */
    @Override
    public void updateFromDownload(List<Competition> result, Boolean downloadingCompetitions) {
        // The memory list is replaced with the result, and the stored flag records whether it was
        // empty, 0, or not, 1, for onStart to read later.
        mCompetitions.clearItems();
        for(Competition item : result){
            mCompetitions.addItem(item);
        }

        Context context = getContext();
        // When the fragment is detached, neither the flag nor the groups are updated for this
        // result.
        if (context != null){
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = preferences.edit();
            if (mCompetitions.ITEMS.isEmpty()){
                editor.putInt("AsUploadedFuture", 0);
            }else{
                editor.putInt("AsUploadedFuture", 1);
            }
            editor.apply();

            showGroups();
        }
    }

    @Override
    public void onProgressUpdate(int progressCode, int percentComplete) {

    }

    /**
     * Update database with competition details if/as it becomes ready
     * @param competition downloaded competition details
     */
    @Override
    public void updateFromDownload(Competition competition) {
        if (competition.age.contains("CUSTOM") && competition.age.contains("(") && competition.age.contains(")")){
            // For a custom age only the text between the first "(" and the first ")" is kept, so
            // "CUSTOM (Over 35)" becomes "Over 35".
            competition.age = competition.age.substring(competition.age.indexOf("(")+1, competition.age.indexOf(")"));
        }
        if (competition.type.contains("GENERIC")){
            // "GENERIC" is removed wherever it occurs and the rest is trimmed, so "GENERIC Open"
            // becomes "Open".
            competition.type = competition.type.replaceAll("GENERIC","").trim();
        }
        final WDSFCompetitionsProvider dataManager = new WDSFCompetitionsProvider();
        // The row is written with the "future" tag; once the stored status is no longer "-",
        // areCompetitionDetailsReady returns it and clicks and long presses on that row start to
        // work.
        dataManager.updateCompetition(competition.id, competition.location, competition.type, competition.date,
                competition.age, competition.discipline, competition.division, competition.status, competition.coefficient,
                competition.lastModifiedDate, competition.eventId, competition.groupId, competition.country, "future");
    }

    @Override
    public void updateFromDownload(String result) {
        // A message from the server gets the same cleanup as an exception, but mExceptionCatch is
        // not set, so the queue still moves on when the download finishes.
        if(view != null) {
            MySnackBar.showSnackBar(result, view);
            SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeGroupRefresh);
            swipeLayout.setRefreshing(false);
        }
        MainActivity.setDownloading(false);
        Activity activity = getActivity();
        if(null != activity) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    private Context mContext;
    @Override
    public NetworkInfo getActiveNetworkInfo() {
        // Callers treat a null result the same way as being offline.
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            return connectivityManager.getActiveNetworkInfo();
        }else{
            return null;
        }
    }

    @Override
    public void finishDownloading() {
        Activity activity = getActivity();
        // This branch handles a finished list download while attached: it clears the pending state
        // and the shared flag, rebuilds the groups if the spinner was showing, and then refreshes
        // the rows.
        if(null != activity && mUpdateCompetitions) {
            mUpdateCompetitions = false;
            MainActivity.setDownloading(false);
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

            // This branch reads the view without a null check, so it expects the view to be
            // present whenever a list download finishes while attached.
            SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeGroupRefresh);

            if (swipeLayout.isRefreshing()) {
                swipeLayout.setRefreshing(false);
                showGroups();
            }

            adapter.notifyDataSetInvalidated();
        }else{
            // Reached after a single-competition download, or after a list download that ended
            // while detached; the rows are invalidated so the new details show up.
            mUpdateCompetitions = false;
            MainActivity.setDownloading(false);
            if(null != activity) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
            adapter.notifyDataSetInvalidated();
            //Try again with next in queue
            if (!mExceptionCatch){
                //when we had a download error/server error don't keep trying
                downloadGroupCompetitions();
            }
        }
        // The flag is cleared last so that the next download starts without the previous error.
        mExceptionCatch = false;
    }

    /**
     * Start downloading future competitions
     * @param fromDate from date
     * @param toDate to date
     */
    private void startDownloadForFutureCompetitions(String fromDate, String toDate){
        Activity activity = getActivity();
        // The call does nothing while another download runs; mUpdateCompetitions is set so that
        // finishDownloading takes its list branch.
        if(!MainActivity.ismDownloading() && mNetworkFragmentForFutureCompetitions!= null) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && null != activity) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
            }
            MainActivity.setDownloading(true);
            mUpdateCompetitions = true;
            // Both dates are passed in yyyy-MM-dd form as the from and to query parameters.
            mNetworkFragmentForFutureCompetitions.startDownload("https://services.worlddancesport.org/api/1/", "competition?from=" + fromDate + "&to=" + toDate, "application/vnd.worlddancesport.competitions", this);
        }
    }

    /**
     * Start downloading a competition
     * @param competitionId 'id' of competition
     * @return false when the download is not started, as while another one runs
     */
    private boolean startDownloadForCompetition(String competitionId){
        Activity activity = getActivity();
        // Unlike the list download, this leaves mUpdateCompetitions false, so finishDownloading
        // treats the finish as a detail download and continues the queue.
        if(!MainActivity.ismDownloading() && mNetworkFragmentForCompetition!= null) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && null != activity) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
            }
            MainActivity.setDownloading(true);
            mNetworkFragmentForCompetition.startDownload("https://services.worlddancesport.org/api/1/", "competition/" + competitionId, "application/vnd.worlddancesport.competition", this);
            return true;
        }
        return false;
    }

    public void doRefresh(){
        if (!MainActivity.ismDownloading() && mNetworkFragmentForFutureCompetitions != null){
            NetworkInfo networkInfo = getActiveNetworkInfo();
            // When offline, the message is shown, the spinner stopped and the groups rebuilt from
            // whatever the database already holds.
            if (networkInfo == null || !networkInfo.isConnected() ||
                    (networkInfo.getType() != ConnectivityManager.TYPE_WIFI
                            && networkInfo.getType() != ConnectivityManager.TYPE_MOBILE)) {
                String message = getString(R.string.No_network);
                if (view != null){
                    MySnackBar.showSnackBar(message, view);
                    SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeGroupRefresh);
                    swipeLayout.setRefreshing(false);
                }
                showGroups();
            }else {
                SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeGroupRefresh);
                swipeLayout.setRefreshing(true);

                SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
                // The number of days ahead comes from the preference, with 15 as the default.
                String futureDaysString = sharedPrefs.getString(
                        "future_nb_of_days", "15");
                // futureDays is a long, so the product is computed in long arithmetic; the one-day
                // offset below is 86,400,000 ms, which still fits in an int.
                long futureDays = Integer.parseInt(futureDaysString);
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                Date now = new Date();
                //Calculate date of *futureDays from today
                String newDateString = simpleDateFormat.format(now.getTime() + futureDays * 24L * 60L * 60L * 1000L);

                //start download
                startDownloadForFutureCompetitions(simpleDateFormat.format(now.getTime() + 24 * 60 * 60 * 1000), newDateString);
            }
        }
    }

    /**
     * Open the WDSF webpage of a competition, optionally its officials or participants page
     * @param ending "/Participants" or "/Officials" to get those pages
     * @param item Competition object
     */
    private void open_WDSF_page(String ending, Competition item){
        //Open website to officials or participants
        String url;
        if (ending.equals("")) {
            // The relative path is built as type-location-eventId/age-discipline-id, and the
            // ending, if any, is appended; for example "/Officials" leads to the officials page.
            url = item.type + "-" + item.location + "-" + item.eventId + "/" + item.age + "-" + item.discipline + "-" + item.id;
        }else{
            url = item.type + "-" + item.location + "-" + item.eventId + "/" + item.age + "-" + item.discipline + "-" + item.id + ending;
        }
        Intent intent = new Intent(mContext, WDSFCompetitionWebViewActivity.class);
        intent.putExtra("url", url);
        // The web view also gets a readable heading made from location, type, discipline and age.
        intent.putExtra("CompetitionLocation", item.location + "-" + MyString.WithCapitalFirstLetter(item.type) + "-" + MyString.WithCapitalFirstLetter(item.discipline) + "-" + MyString.AgeWithCapitalFirstLetter(item.age));
        // NEW_TASK is required because the activity is started from the application context rather
        // than from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.getApplicationContext().startActivity(intent);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The groups are built for the new view; with a saved state the list's expansion and
        // scroll state are then restored onto them.
        if(savedInstanceState != null){
            showGroups();
            Parcelable state = savedInstanceState.getParcelable(LIST_STATE);
            expandableListView1.onRestoreInstanceState(state);
        }else{
            showGroups();
        }

        // Each time the activity is created, the orientation lock and the shared downloading flag
        // are cleared, so the recreated screen starts unlocked.
        Activity activity = getActivity();
        if(null != activity) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            MainActivity.setDownloading(false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the list's expansion and scroll state under LIST_STATE; onActivityCreated restores
        // it after rebuilding the groups.
        outState.putParcelable(LIST_STATE, expandableListView1.onSaveInstanceState());
    }

    private String mRegion;
    public void setRegion(String region){
        mRegion = region;
    }
}
