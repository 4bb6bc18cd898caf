/*
 * Shows the competitions one couple entered. It downloads the participant list for the couple ID
 * taken from the launching intent and receives every result through the DownloadCallback methods.
 * Each time finishDownloading runs, it fills in the competitions of the visible rows from the
 * local provider, or requests the next missing one from the server, and it sorts the list once a
 * pass needs no download. The nested adapter draws the rows plus a footer that widens the visible
 * window. Item clicks open a detail fragment in two-pane layouts, or otherwise download the
 * participant and show a dialog of competition page links.
 */
package com.jalrilia.wdsfquickview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalrilia.wdsfquickview.database.Competition;
import com.jalrilia.wdsfquickview.database.Participant;
import com.jalrilia.wdsfquickview.database.Participants;
import com.jalrilia.wdsfquickview.database.WDSFCompetitionsProvider;
import com.jalrilia.wdsfquickview.network.NetworkFragmentForCompetition;
import com.jalrilia.wdsfquickview.network.NetworkFragmentForParticipant;
import com.jalrilia.wdsfquickview.network.NetworkFragmentForParticipants;
import com.jalrilia.wdsfquickview.util.MyDate;
import com.jalrilia.wdsfquickview.util.MySnackBar;
import com.jalrilia.wdsfquickview.util.MyString;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * An activity representing the list of competitions a couple took part in.
 * On handsets, touching an item downloads the participant and shows a dialog
 * with links to the competition pages. On tablets, the activity presents the
 * list of items and item details side-by-side using two vertical panes.
 */
public class ParticipantsListActivity extends AppCompatActivity implements DownloadCallback
{

    /**
     * Bundle key under which the selected row position survives recreation; onSaveInstanceState
     * writes it, and both onCreate and onRestoreInstanceState read it.
     */
    private static final String         SELECTED_POSITION_KEY = "SELECTED_POSITION_KEY";
    /**
     * True only when the inflated layout contains the detail container, which decides between the
     * side-by-side fragment and the dialog on item click.
     */
    private              boolean        mTwoPane;
    /**
     * Its ITEMS list is handed by reference to the adapter, so clearing and adding items here
     * changes what the adapter shows after the next notify call.
     */
    private              Participants   mParticipants         = new Participants();
    /**
     * Kept as a plain View and cast to RecyclerView at every use.
     */
    private              View           mRecyclerView;
    /**
     * Participant chosen on a handset, linked to mCompetition; onResume and
     * updateFromDownload(Participant) build the dialog from the pair.
     */
    private              Participant    mParticipant;
    /**
     * Partial competition copy built on click with only the title fields filled; open_WDSF_page
     * builds page paths from it.
     */
    private              Competition    mCompetition;
    /**
     * How many leading rows finishDownloading resolves. It starts at 10 and the adapter's More
     * button raises it by five. Being static, it keeps its raised value for later instances of
     * this activity in the same process.
     */
    private static       int            maxToDisplay          = 10;
    /**
     * -1 means no row is selected, which lets finishDownloading pick one automatically in the
     * two-pane layout.
     */
    private              int            mSelectedPosition;
    /**
     * Waiting dialog shown while a participant download runs; updateFromDownload(Participant)
     * cancels it when the result arrives.
     */
    private              AlertDialog    waiting_dialog;

    private NetworkFragmentForParticipants mNetworkFragmentForParticipants;
    private NetworkFragmentForCompetition  mNetworkFragmentForCompetition;
    private NetworkFragmentForParticipant  mNetworkFragmentForParticipant;
    /**
     * Set by each start method when it really starts a download and cleared only in
     * finishDownloading. While it is set, every further start request is ignored.
     */
    private boolean                        mDownloading    = false;
    /**
     * Set when a download reports an error. finishDownloading then requests no competition
     * downloads for that pass and clears the flag at its end; each start method also clears it.
     */
    private boolean                        mExceptionCatch = false;

    /**
     * Static and only reassigned when the intent has extras, so without extras the values from the
     * previous launch remain.
     */
    private        static String mCoupleID;
    private static String        mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // When the intent carries no extras, no download is started at the end of onCreate and the
        // list stays empty.
        Bundle bundleFromINTENT = getIntent().getExtras();
        if (bundleFromINTENT != null)
        {
            //The coupleid is in the bundle
            mCoupleID = bundleFromINTENT.getString("coupleID");
            mTitle = bundleFromINTENT.getString("Title");
        }

        setContentView(R.layout.activity_participants_list);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toolbar first gets the activity title; the action bar title is then replaced by the
        // couple title from the intent when an action bar exists.
        toolbar.setTitle(getTitle());

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(mTitle);
        }

        // The detail container exists only in the two-pane layout variant.
        if (findViewById(R.id.participant_detail_container) != null)
        {
            mTwoPane = true;
        }

        // All three network fragments are fetched before any download can start; each start method
        // does nothing while its fragment is null.
        mNetworkFragmentForParticipants = NetworkFragmentForParticipants.getInstance(getSupportFragmentManager());
        mNetworkFragmentForCompetition = NetworkFragmentForCompetition.getInstance(getSupportFragmentManager());
        mNetworkFragmentForParticipant = NetworkFragmentForParticipant.getInstance(getSupportFragmentManager());
        // A saved position is reused; a fresh start uses -1 so the first loaded row can be
        // auto-selected in two-pane mode.
        if (savedInstanceState != null)
        {
            // Restore the selected position.
            mSelectedPosition = savedInstanceState.getInt(SELECTED_POSITION_KEY);
        }
        else
        {
            mSelectedPosition = -1;
        }

        mRecyclerView = findViewById(R.id.participants_list);
        // The adapter must exist before the download starts, because results are written into the
        // list it wraps and then refreshed through it.
        setupRecyclerView((RecyclerView) mRecyclerView);

        if (bundleFromINTENT != null)
        {
            // Only the participant list is requested here; competitions are requested one by one
            // from finishDownloading afterwards.
            startDownloadForParticipants();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        // The Up arrow behaves like Back, so it also steps back through web view history when a
        // web view is visible.
        if (id == android.R.id.home)
        {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setupRecyclerView(@NonNull RecyclerView recyclerView)
    {
        // The adapter gets the same list object as mParticipants, so later downloads fill it
        // without creating a new adapter.
        SimpleItemRecyclerViewAdapter adapter = new SimpleItemRecyclerViewAdapter(this, mParticipants.ITEMS, mTwoPane);
        adapter.setSelectedPosition(mSelectedPosition);
        recyclerView.setAdapter(adapter);
    }

    /**
     * No progress display; the rows show their own spinners until a competition is known.
     */
    @Override
    public void onProgressUpdate(int progressCode, int percentComplete)
    {

    }

    /**
     * The competition-list variant of the callback is not used by this screen.
     */
    @Override
    public void updateFromDownload(List<Competition> result, Boolean lateResultBoolean)
    {
    }

    @Override
    public void updateFromDownload(List<Participant> result)
    {
        // Replaces the list contents in place so the adapter's reference stays valid. No redraw
        // happens here; finishDownloading refreshes the view afterwards.
        mParticipants.clearItems();
        for (Participant part : result)
        {
            mParticipants.addItem(part);
        }
    }

    /**
     * Display Server not available message
     */
    @Override
    public void updateFromDownload(Exception exception)
    {
        // Network failures are reported in a snack bar on frameLayout when that view exists in the
        // current layout. The flag set below keeps finishDownloading from immediately requesting
        // more competitions.
        String exceptionMessage = getString(R.string.server_unavailable);
        View frameLayout = findViewById(R.id.frameLayout);
        if (null != frameLayout)
        {
            MySnackBar.showSnackBar(exceptionMessage, frameLayout);
        }
        mExceptionCatch = true;
    }

    /**
     * The plain-string variant of the callback is not used by this screen.
     */
    @Override
    public void updateFromDownload(String result)
    {

    }

    /**
     * Saves the competitions to database.
     */
    @Override
    public void updateFromDownload(Competition competition)
    {
        // The age is cut to the text between the first "(" and the first ")". For example, an age
        // of "CUSTOM (X)" becomes "X" before it is stored and used in page paths.
        if (competition.age.contains("CUSTOM") && competition.age.contains("(") && competition.age.contains(")"))
        {
            //We have to change the age to adapt the one in the URL
            int startIndex = competition.age.indexOf("(");
            int endIndex = competition.age.indexOf(")");
            //We extract only the age section that is between parenthesis.
            competition.age = competition.age.substring(startIndex + 1, endIndex);
        }
        // Every occurrence of the literal "GENERIC" is removed and the surrounding spaces are
        // trimmed, so a type of "GENERIC Y" becomes "Y".
        if (competition.type.contains("GENERIC"))
        {
            //We remove the GENERIC marker from the type
            competition.type = competition.type.replaceAll("GENERIC", "").trim();
        }
        // The competition is cached only after normalization, so later lookups in
        // finishDownloading read the cleaned age and type.
        WDSFCompetitionsProvider wdsfCompetitionsProvider = new WDSFCompetitionsProvider();
        //Original competition from network download
        wdsfCompetitionsProvider.addCompetition(competition.id, competition.location, competition.type, competition.date, competition.age, competition.discipline, competition.division, competition.status, competition.coefficient, competition.lastModifiedDate, competition.eventId, competition.groupId, competition.country, competition.latest);
        // A participant's link holds its competition ID. The same Competition object is attached
        // to every matching participant, which also stops finishDownloading from requesting it
        // again.
        for (Participant part : mParticipants.ITEMS)
        {
            //Set the competition
            if (part.link.equals(competition.id))
            {
                part.competition = competition;
            }
        }
        //Refresh the view
        ((RecyclerView) mRecyclerView).getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onResume()
    {
        // This rebuilds the participant dialog when the screen returns to the foreground, for
        // example after the page viewer closes. The reference check holds only while mParticipant
        // still carries the mCompetition object attached on click or in
        // updateFromDownload(Participant).
        super.onResume();
        //Show the participant dialog again when it belongs to the current competition
        if (mParticipant != null && mCompetition != null)
        {
            // A competition whose eventId is the literal "?" gets no dialog, matching the same
            // check in updateFromDownload(Participant).
            if (mParticipant.competition == mCompetition && !mCompetition.eventId.equals("?"))
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(ParticipantsListActivity.this);
                builder.setIcon(R.mipmap.ic_launcher);

                LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
                // The view is inflated without a parent because the dialog supplies its own
                // container for a custom title.
                @SuppressLint("InflateParams") View viewCustom = inflater.inflate(R.layout.custom_title, null);
                TextView compAgeDiscipline = viewCustom.findViewById(R.id.compAgeDiscipline);
                TextView coupleNumber = viewCustom.findViewById(R.id.coupleNumber);
                TextView coupleStatus = viewCustom.findViewById(R.id.coupleStatus);
                TextView coupleRank = viewCustom.findViewById(R.id.coupleRank);
                TextView coupleBasePoints = viewCustom.findViewById(R.id.coupleBasePoints);
                TextView compType = viewCustom.findViewById(R.id.compType);
                compAgeDiscipline.setText(getString(R.string.CompetitionDescription2, MyString.AgeWithCapitalFirstLetter(mCompetition.age), MyString.WithCapitalFirstLetter(mCompetition.discipline)));
                compAgeDiscipline.setVisibility(View.VISIBLE);
                compType.setText(getString(R.string.CompetitionTypeLocation, mCompetition.type, mCompetition.location, mCompetition.country));
                compType.setVisibility(View.VISIBLE);
                compType.setMaxLines(3);
                // Missing rank, base points and number are shown with "?" instead of leaving the
                // fields blank.
                if (mParticipant.rank != null)
                {
                    coupleRank.setText(getString(R.string.RankHeader, mParticipant.rank));
                }
                else
                {
                    coupleRank.setText(getString(R.string.RankHeader, "?"));
                }
                if (mParticipant.basePoints != null)
                {
                    coupleBasePoints.setText(getString(R.string.BasePoint, mParticipant.basePoints));
                }
                else
                {
                    coupleBasePoints.setText(getString(R.string.BasePoint, "?"));
                }
                if (mParticipant.number != null)
                {
                    coupleNumber.setText(getString(R.string.Number, mParticipant.number));
                }
                else
                {
                    coupleNumber.setText(getString(R.string.twoPoints, "?"));
                }
                // Rank and base points stay visible only for the status "Present". When the status
                // is null, both keep the visibility defined in the layout.
                if (mParticipant.status != null)
                {
                    coupleStatus.setText(mParticipant.status);
                    if (mParticipant.status.equals("Present"))
                    {
                        coupleRank.setVisibility(View.VISIBLE);
                        coupleBasePoints.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        coupleRank.setVisibility(View.GONE);
                        coupleBasePoints.setVisibility(View.GONE);
                    }
                }
                builder.setCustomTitle(viewCustom);
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        //Cancel button
                    }
                });

                // The list entries are centered on API 17 and later, where setTextAlignment
                // exists, and every entry gets the bordered background.
                final ArrayAdapter<String> itemList = new ArrayAdapter<String>(ParticipantsListActivity.this, android.R.layout.simple_list_item_1)
                {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent)
                    {
                        View view = super.getView(position, convertView, parent);
                        TextView textView = view.findViewById(android.R.id.text1);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                        {
                            textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                        }
                        textView.setBackgroundResource(R.drawable.borderfilled);
                        return view;
                    }
                };
                // Competitions that are finished or running get four page choices. The index of
                // the chosen entry selects the matching path suffix in the same order, so entry 0
                // maps to "/Ranking" and entry 3 to "/Officials".
                if (MyDate.isCompetitionDoneOrOnGoing(mCompetition.date))
                {
                    itemList.add(getResources().getString(R.string.Ranking));
                    itemList.add(getResources().getString(R.string.Final));
                    itemList.add(getResources().getString(R.string.Marks));
                    itemList.add(getResources().getString(R.string.AdjudicatorsOfficials));
                    builder.setAdapter(itemList, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            String[] values = {"/Ranking", "/Final", "/Marks", "/Officials"};
                            if (which < 4)
                            {
                                open_WDSF_page(values[which], null, null, null, null);
                            }
                        }
                    });
                }
                else
                {
                    // Future competitions get a single entry that opens the page without a suffix.
                    itemList.add(getResources().getString(R.string.Information));
                    builder.setAdapter(itemList, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            open_WDSF_page("", null, null, null, null);
                        }
                    });
                }

                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    }

    @Override
    public NetworkInfo getActiveNetworkInfo()
    {
        // Returns null when the connectivity service is unavailable; the click listener treats
        // null as no network.
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null)
        {
            return null;
        }
        return connectivityManager.getActiveNetworkInfo();
    }

    @Override
    public void finishDownloading()
    {

        // The flag is cleared first so that startDownloadForCompetition, called inside the loop
        // below, can start the next download.
        mDownloading = false;
        WDSFCompetitionsProvider wdsfCompetitionsProvider = new WDSFCompetitionsProvider();
        // The index counts the rows examined; only the first maxToDisplay participants are
        // resolved, and the rest are skipped without work.
        int index = 0;
        boolean notifyChange = false;
        for (Participant part : mParticipants.ITEMS)
        {
            if (index < maxToDisplay)
            {
                if (part.competition == null)
                {
                    // Looks for the competition in the local provider by the participant's link
                    // and reads the cursor's current row.
                    Cursor cursor = wdsfCompetitionsProvider.getCompetitionWithID(part.link);
                    if (cursor != null && cursor.getCount() != 0)
                    {
                        // A cached row whose column 8 holds "-" is handled like a missing row and
                        // downloaded again; otherwise the cursor columns are passed to the
                        // Competition constructor in the order shown.
                        if (!cursor.getString(8).equals("-"))
                        {

                            part.competition = new Competition(cursor.getString(3), cursor.getString(1), cursor.getString(4), cursor.getString(2), cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getString(9), cursor.getString(10), cursor.getString(11), cursor.getString(12), cursor.getString(13));
                        }
                        else
                        {
                            //Trigger a downloading:
                            ((RecyclerView) mRecyclerView).getAdapter().notifyDataSetChanged();
                            // Several rows may request a download in one pass, but only the first
                            // call starts one; the later calls see mDownloading set and return.
                            // For example, with rows 3 and 5 unresolved, row 3 downloads now and
                            // row 5 is requested on the next pass after row 3's result is stored.
                            if (!mExceptionCatch)
                            {
                                startDownloadForCompetition(part.link);
                            }
                            // Marks this pass as incomplete, which postpones the sort and leaves
                            // the orientation lock in place until a pass resolves every visible
                            // row.
                            notifyChange = true;
                        }
                    }
                    else
                    {

                        ((RecyclerView) mRecyclerView).getAdapter().notifyDataSetChanged();
                        if (!mExceptionCatch)
                        {
                            startDownloadForCompetition(part.link);
                        }
                        notifyChange = true;
                    }
                    // The cursor is closed in both branches once its row has been read.
                    if (cursor != null)
                    {
                        cursor.close();
                    }
                }
                else if(mTwoPane && mSelectedPosition == -1)
                {
                    mSelectedPosition = index;
                    ((SimpleItemRecyclerViewAdapter) ((RecyclerView) mRecyclerView).getAdapter()).setSelectedPosition(mSelectedPosition);
                    initDetailDisplay(part);
                    ((RecyclerView) mRecyclerView).getAdapter().notifyDataSetChanged();
                }
                index++;
            }
        }
        // Sorting happens only after a pass that started no download, so rows do not move while
        // their competitions are still arriving.
        if (!notifyChange)
        {
            //Release the orientation lock
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            //ordering the list
            //most recent competition first, by id when the date is unknown
            Collections.sort(mParticipants.ITEMS, new Comparator<Participant>()
            {
                @Override
                public int compare(Participant part1, Participant part2)
                {


                    // If either row lacks a competition, the numerically larger participant id
                    // sorts first. Ids must be numeric strings, because Integer.parseInt throws
                    // otherwise.
                    if (part1.competition == null || part2.competition == null)
                    {

                        int id1 = Integer.parseInt(part1.id);
                        int id2 = Integer.parseInt(part2.id);
                        // With id1 = 50 and id2 = 40, the result is -1, so part1 comes first and
                        // higher ids lead.
                        return id2 < id1 ? -1 : id2 == id1 ? 0 : 1;
                    }
                    // Dates are read with the leading pattern "yyyy-MM-dd";
                    // DateFormat.parse(String) ignores trailing text after a matched date.
                    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                    Date d1, d2;
                    try
                    {
                        d1 = dateFormat.parse(part1.competition.date);
                        d2 = dateFormat.parse(part2.competition.date);
                        // Reversed comparison puts later dates first: a row dated 2019-05-01
                        // precedes one dated 2018-11-20.
                        return d2.compareTo(d1);
                    }
                    catch (ParseException e)
                    {
                        e.printStackTrace();
                        int id1 = Integer.parseInt(part1.id);
                        int id2 = Integer.parseInt(part2.id);
                        return id2 < id1 ? -1 : id2 == id1 ? 0 : 1;
                    }
                }
            });
        }
        // After sorting, a two-pane screen still without a selection selects position 0, but only
        // when that row already has its competition, since initDetailDisplay reads competition
        // fields.
        if (mTwoPane && mSelectedPosition == -1)
        {
            if(!mParticipants.ITEMS.isEmpty() && mParticipants.ITEMS.get(0) != null && mParticipants.ITEMS.get(0).competition != null)
            {
                mSelectedPosition = 0;
                ((SimpleItemRecyclerViewAdapter) ((RecyclerView) mRecyclerView).getAdapter()).setSelectedPosition(mSelectedPosition);
                initDetailDisplay(mParticipants.ITEMS.get(mSelectedPosition));
            }
        }
        ((RecyclerView) mRecyclerView).getAdapter().notifyDataSetChanged();
        // The error flag is cleared so that the next pass may request downloads again.
        mExceptionCatch = false;
    }

    private void startDownloadForParticipants()
    {
        // Each new request clears a previous error before checking the download flag.
        mExceptionCatch = false;
        if (!mDownloading && mNetworkFragmentForParticipants != null)
        {
            // Lock screen orientation right now to ensure we can release it later
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
            {
                // SCREEN_ORIENTATION_LOCKED exists from API 18. The lock is released in
                // finishDownloading once a pass starts no further download.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
            }
            // Execute the download using the API 
            mDownloading = true;
            String baseUrl = "https://services.worlddancesport.org/api/1/";
            String url = "participant?coupleId=";
            // String concatenation turns a null couple ID into the text "null" in the query.
            url += mCoupleID;
            String acceptMediaType = "application/vnd.worlddancesport.participants";
            // The request is built from the service base path, the relative path and the media
            // type sent as the accepted content type.
            mNetworkFragmentForParticipants.startDownload(baseUrl, url, acceptMediaType);
        }
    }

    private void startDownloadForCompetition(String link)
    {
        mExceptionCatch = false;
        // A request made while another download is running is dropped; finishDownloading asks
        // again on a later pass.
        if (!mDownloading && mNetworkFragmentForCompetition != null)
        {
            // Lock screen orientation right now to ensure we can release it later
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
            {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
            }
            // Execute the download using the API endpoint.
            mDownloading = true;
            String baseUrl = "https://services.worlddancesport.org/api/1/";
            String url = "competition/";
            // The participant's link is used as the competition path segment, matching the ID
            // comparison in updateFromDownload(Competition).
            url += link;
            String acceptMediaType = "application/vnd.worlddancesport.competition";
            mNetworkFragmentForCompetition.startDownload(baseUrl, url, acceptMediaType, this);

        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        // The adapter's selection is read because row clicks update it directly; the activity
        // field is refreshed from it before saving.
        mSelectedPosition = ((SimpleItemRecyclerViewAdapter) ((RecyclerView) mRecyclerView).getAdapter()).getSelectedPosition();
        savedInstanceState.putInt(SELECTED_POSITION_KEY, mSelectedPosition);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
        // Always call the superclass so it can restore the view hierarchy
        if (savedInstanceState != null)
        {
            // This runs after onCreate, where the adapter already received the same value from the
            // bundle, so here only the activity field is refreshed.
            mSelectedPosition = savedInstanceState.getInt(SELECTED_POSITION_KEY);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    //Go back in the web view history first when it is shown
    @Override
    public void onBackPressed()
    {
        // The web view is looked up in the current layout and is absent when the layout has none,
        // in which case Back behaves normally.
        WebView simpleWebView = findViewById(R.id.webView1);
        if (simpleWebView != null && simpleWebView.getVisibility() == View.VISIBLE)
        {
            // Back first walks the web view's history and leaves the screen only when there is no
            // earlier page.
            if (simpleWebView.canGoBack())
            {
                simpleWebView.goBack();
            }
            else
            {
                super.onBackPressed();
            }
        }
        else
        {
            super.onBackPressed();
        }
    }

    /**
     * View type IDs for list rows and for the single trailing footer that holds the More button.
     */
    private static class VIEW_TYPES
    {
        final static int Normal = 2;
        final static int Footer = 3;
    }

    public class SimpleItemRecyclerViewAdapter extends RecyclerView.Adapter<SimpleItemRecyclerViewAdapter.ViewHolder>
    {

        private final ParticipantsListActivity mParentActivity;
        private final List<Participant>        mValues;
        private final boolean                  mTwoPane;
        /**
         * Rows at positions at or beyond this limit are bound hidden; the More button raises it.
         */
        private       int                      maxNumberOfItems = 10;
        /**
         * Position of the highlighted row, or -1 for none.
         */
        private       int                      selectedPos;

        /**
         * The More button raises the limit by five, then walks the visible window filling
         * competitions from the local cache. It stops at the first row not found there and
         * requests that one. Here any cached row is accepted. Later rows are resolved by the
         * following finishDownloading passes.
         */
        private final View.OnClickListener mMoreOnClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //Retrieve the competition for each participant
                updateMaxNumberOfItems();
                WDSFCompetitionsProvider wdsfCompetitionsProvider = new WDSFCompetitionsProvider();
                int index = 0;
                for (Participant part : mValues)
                {
                    if (index < maxNumberOfItems)
                    {

                        if (part.competition == null)
                        {
                            Cursor cursor = wdsfCompetitionsProvider.getCompetitionWithID(part.link);
                            if (cursor == null || cursor.getCount() == 0)
                            {

                                notifyDataSetChanged();
                                startDownloadForCompetition(part.link);
                                // Leaving the loop keeps later rows unresolved, so they show
                                // spinners until finishDownloading reaches them.
                                break;
                            }
                            part.competition = new Competition(cursor.getString(3), cursor.getString(1), cursor.getString(4), cursor.getString(2), cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getString(9), cursor.getString(10), cursor.getString(11), cursor.getString(12), cursor.getString(13));
                        }
                        index++;
                    }

                }
                // Rebinding makes the newly uncovered rows visible. For example, with 23
                // participants the limit goes from 10 to 15, so rows 10 to 14 appear.
                notifyDataSetChanged();
            }
        };

        void updateMaxNumberOfItems()
        {
            // Both the adapter limit and the static limit are updated, so finishDownloading
            // resolves the same window that the adapter shows.
            maxNumberOfItems += 5;
            maxToDisplay = maxNumberOfItems;
        }

        void setSelectedPosition(int position)
        {
            selectedPos = position;
        }

        int getSelectedPosition()
        {
            return selectedPos;
        }

        /**
         * A row click needs a connected Wi-Fi or mobile network; any other network type counts as
         * no network and only shows a snack bar.
         */
        private final View.OnClickListener mOnClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                NetworkInfo activeInfo = getActiveNetworkInfo();
                if (activeInfo == null || !activeInfo.isConnected() || (activeInfo.getType() != ConnectivityManager.TYPE_WIFI && activeInfo.getType() != ConnectivityManager.TYPE_MOBILE))
                {
                    String errorMessage = getString(R.string.No_network);
                    if (null != v)
                    {
                        MySnackBar.showSnackBar(errorMessage, v);
                    }
                    return;
                }
                // The clicked position comes from the RecyclerView and the participant from the
                // tag set in onBindViewHolder.
                int newPos = ((RecyclerView) mRecyclerView).getChildAdapterPosition(v);
                Participant selectedParticipant = (Participant) v.getTag();
                // A recycled row can keep this listener from an earlier bind while showing a
                // participant whose competition is still unknown, so such clicks are ignored.
                if (selectedParticipant.competition == null)
                {
                    //Cannot click on item when the competition is not yet loaded
                    return;
                }
                if (mTwoPane)
                {

                    // The detail fragment receives the participant and competition fields as
                    // string arguments, the same set that initDetailDisplay builds.
                    Bundle arguments = new Bundle();
                    arguments.putString("item_id", selectedParticipant.id);
                    arguments.putString("item_country", selectedParticipant.country);
                    arguments.putString("item_number", selectedParticipant.number);
                    arguments.putString("item_status", selectedParticipant.status);
                    arguments.putString("item_name", selectedParticipant.name);
                    arguments.putString("item_competition_Id", selectedParticipant.link);
                    arguments.putString("item_basepoint", selectedParticipant.basePoints);
                    arguments.putString("item_rank", selectedParticipant.rank);
                    arguments.putString("item_coupleID", mCoupleID);
                    arguments.putString("item_title", selectedParticipant.competition.toTitle());
                    arguments.putString("item_previous_title", mTitle);
                    arguments.putString("CompetitionDiscipline", selectedParticipant.competition.discipline);
                    arguments.putString("CompetitionLocation", selectedParticipant.competition.location);
                    arguments.putString("CompetitionAge", selectedParticipant.competition.age);
                    arguments.putString("CompetitionType", selectedParticipant.competition.type);
                    arguments.putString("CompetitionEventID", selectedParticipant.competition.eventId);
                    arguments.putString("CompetitionCountry", selectedParticipant.competition.country);
                    arguments.putString("CompetitionDate", selectedParticipant.competition.date);
                    ParticipantDetailFragment fragment = new ParticipantDetailFragment();
                    fragment.setArguments(arguments);
                    mParentActivity.getSupportFragmentManager().beginTransaction().replace(R.id.participant_detail_container, fragment).commit();
                    //Update Adapter selected item
                    notifyItemChanged(selectedPos);
                    selectedPos = newPos;
                    mSelectedPosition = newPos;
                    notifyItemChanged(selectedPos);

                }
                else
                {

                    if (activeInfo != null && activeInfo.isConnected() && (activeInfo.getType() == ConnectivityManager.TYPE_WIFI || activeInfo.getType() == ConnectivityManager.TYPE_MOBILE))
                    {

                        // The copies carry only the title fields, with empty strings elsewhere.
                        // The waiting dialog and the later result dialog can show location and
                        // type before the participant download finishes.
                        mCompetition = new Competition(selectedParticipant.link, selectedParticipant.competition.location, selectedParticipant.competition.type, selectedParticipant.competition.date, selectedParticipant.competition.age, selectedParticipant.competition.discipline, "", "", "", "", selectedParticipant.competition.eventId, "", selectedParticipant.competition.country);
                        mParticipant = new Participant(selectedParticipant.id, selectedParticipant.number, selectedParticipant.status, selectedParticipant.name, selectedParticipant.country, selectedParticipant.basePoints, selectedParticipant.rank, selectedParticipant.link, mCompetition);
                        //We replace the mParticipant with the mCompetition with uncompleted field in order to display event location and event type in the title
                        if (startDownloadForParticipant())
                        {
                            // The waiting dialog is shown only when the participant download
                            // really started; if another download is running, nothing opens but
                            // the selection still moves.
                            AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                            builder.setIcon(R.mipmap.ic_launcher);
                            LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
                            @SuppressLint("InflateParams") View viewCustom = inflater.inflate(R.layout.custom_title_wait, null);
                            TextView compAgeDiscipline = viewCustom.findViewById(R.id.compAgeDiscipline);
                            TextView compType = viewCustom.findViewById(R.id.compType);
                            compAgeDiscipline.setText(getString(R.string.CompetitionDescription2, MyString.AgeWithCapitalFirstLetter(mCompetition.age), MyString.WithCapitalFirstLetter(mCompetition.discipline)));
                            compAgeDiscipline.setVisibility(View.VISIBLE);
                            compType.setText(getString(R.string.CompetitionTypeLocation, mCompetition.type, mCompetition.location, mCompetition.country));
                            compType.setVisibility(View.VISIBLE);
                            compType.setMaxLines(3);
                            builder.setCustomTitle(viewCustom);
                            builder.setCancelable(true);
                            // Kept in a field so updateFromDownload(Participant) can close it when
                            // the participant arrives.
                            waiting_dialog = builder.create();
                            waiting_dialog.show();

                        }
                    }
                    else
                    {
                        String errorMessage = getString(R.string.No_network);
                        if (null != v)
                        {
                            MySnackBar.showSnackBar(errorMessage, v);
                        }
                    }
                    //Update Adapter selected item
                    notifyItemChanged(selectedPos);
                    selectedPos = newPos;
                    mSelectedPosition = newPos;
                    notifyItemChanged(selectedPos);
                }
            }
        };

        /**
         * The list is stored by reference and never copied, so the activity's updates appear here
         * after a notify call.
         */
        SimpleItemRecyclerViewAdapter(ParticipantsListActivity parent,
                                      List<Participant> participants,
                                      boolean twoPane)
        {
            mValues = participants;
            mParentActivity = parent;
            mTwoPane = twoPane;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {

            // Every type other than Normal inflates the footer layout.
            if (viewType == VIEW_TYPES.Normal)
            {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.participants_list_item_content, parent, false);
                return new ViewHolder(view);
            }
            else
            {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.participants_list_footer, parent, false);
                return new ViewHolder(view);
            }

        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position)
        {
            // The footer's More button is hidden once the limit covers every item. With 12 items
            // and a limit of 10 it shows; after one press the limit is 15 and it disappears.
            if (holder.isFooter)
            {
                holder.mMoreButton.setOnClickListener(mMoreOnClickListener);
                if(maxNumberOfItems >= mValues.size())
                {
                    holder.mMoreButton.setVisibility(View.GONE);
                }
                else
                {
                    holder.mMoreButton.setVisibility(View.VISIBLE);
                }
            }
            else
            {

                Participant part = mValues.get(position);
                // Rows past the limit are collapsed with GONE so they take no space until the More
                // button uncovers them.
                if (position >= maxNumberOfItems)
                {
                    // Hide View properties - Start
                    if (holder.mIdLocation != null)
                    {
                        holder.mIdLocation.setVisibility(View.GONE);
                        holder.mIdLocation.setText(part.id);
                    }
                    if (holder.mContentView != null)
                    {
                        holder.mContentView.setVisibility(View.GONE);
                    }
                    if (holder.mIdDate != null)
                    {
                        holder.mIdDate.setVisibility(View.GONE);
                    }
                    if (holder.mProgress != null)
                    {
                        holder.mProgress.setVisibility(View.GONE);
                    }
                    // Hide View properties - End
                }
                else
                {
                    // A resolved row gets its texts, hides its spinner, and receives the highlight
                    // state, the participant tag and the click listener.
                    if (part.competition != null)
                    {
                        if (holder.mIdLocation != null)
                        {
                            holder.mIdLocation.setText(getString(R.string.CompetitionLocationType, part.competition.location, MyString.WithCapitalFirstLetter(part.competition.type)));
                            holder.mIdLocation.setVisibility(View.VISIBLE);
                        }
                        if (holder.mContentView != null)
                        {

                            holder.mContentView.setText(getString(R.string.CompetitionDescription3, MyString.AgeWithCapitalFirstLetter(part.competition.division), MyString.AgeWithCapitalFirstLetter(part.competition.age), MyString.WithCapitalFirstLetter(part.competition.discipline)));
                            holder.mContentView.setVisibility(View.VISIBLE);
                        }
                        if (holder.mIdDate != null)
                        {
                            holder.mIdDate.setText(part.competition.date);
                            holder.mIdDate.setVisibility(View.VISIBLE);
                        }
                        if (holder.mProgress != null)
                        {
                            holder.mProgress.setVisibility(View.GONE);
                        }
                        if (holder.itemView != null)
                        {
                            holder.itemView.setSelected(position == selectedPos);
                            holder.itemView.setTag(mValues.get(position));
                            holder.itemView.setOnClickListener(mOnClickListener);
                        }
                    }
                    else
                    {
                        if (holder.mIdLocation != null)
                        {
                            holder.mIdLocation.setVisibility(View.INVISIBLE);
                            holder.mIdLocation.setText(part.id);
                        }
                        if (holder.mContentView != null)
                        {
                            holder.mContentView.setVisibility(View.INVISIBLE);
                            holder.mContentView.setText("");
                        }
                        if (holder.mProgress != null)
                        {
                            holder.mProgress.setVisibility(View.VISIBLE);
                            holder.mProgress.setIndeterminate(true);
                        }
                        if (holder.mIdDate != null)
                        {
                            holder.mIdDate.setText("");
                            holder.mIdDate.setVisibility(View.INVISIBLE);
                        }
                        if (holder.itemView != null)
                        {
                            holder.itemView.setTag(mValues.get(position));
                        }
                    }
                }
            }
        }

        @Override
        public int getItemCount()
        {
            // One extra position for the footer, which is therefore present even when the list is
            // empty.
            return mValues.size() + 1;
        }

        @Override
        public int getItemViewType(int position)
        {
            // Only the position just past the last participant is the footer; every other position
            // is a normal row.
            return position == mValues.size() ? VIEW_TYPES.Footer : VIEW_TYPES.Normal;
        }

        class ViewHolder extends RecyclerView.ViewHolder
        {
            final TextView   mIdDate;
            final TextView   mContentView;
            final TextView   mIdLocation;
            final ProgressBar mProgress;
            final Button      mMoreButton;
            final Boolean     isFooter;

            /**
             * The footer is recognized by the presence of the More button; on it the row fields
             * are null, which is why the binding code checks each for null.
             */
            ViewHolder(View view)
            {
                super(view);
                mMoreButton = view.findViewById(R.id.MoreButton);
                if (mMoreButton == null)
                {
                    mIdLocation = view.findViewById(R.id.location_text);
                    mIdDate = view.findViewById(R.id.date_text);
                    mContentView = view.findViewById(R.id.content);
                    mProgress = view.findViewById(R.id.listProgress);
                    isFooter = false;
                }
                else
                {
                    mIdLocation = null;
                    mIdDate = null;
                    mContentView = null;
                    mProgress = null;
                    isFooter = true;
                }

            }
        }
    }

    private void initDetailDisplay(Participant participant)
    {
        // Does nothing on handsets. The caller must pass a participant whose competition is set,
        // because its fields are read for the arguments.
        if (mTwoPane)
        {

            Bundle arguments = new Bundle();
            arguments.putString("item_id", participant.id);
            arguments.putString("item_country", participant.country);
            arguments.putString("item_number", participant.number);
            arguments.putString("item_status", participant.status);
            arguments.putString("item_name", participant.name);
            arguments.putString("item_competition_Id", participant.link);
            arguments.putString("item_basepoint", participant.basePoints);
            arguments.putString("item_rank", participant.rank);
            arguments.putString("item_coupleID", mCoupleID);
            arguments.putString("item_title", participant.competition.toTitle());
            arguments.putString("item_previous_title", mTitle);
            arguments.putString("CompetitionEventID", participant.competition.eventId);
            arguments.putString("CompetitionDiscipline", participant.competition.discipline);
            arguments.putString("CompetitionLocation", participant.competition.location);
            arguments.putString("CompetitionAge", participant.competition.age);
            arguments.putString("CompetitionType", participant.competition.type);
            arguments.putString("CompetitionEventID", participant.competition.eventId);
            arguments.putString("CompetitionCountry", participant.competition.country);
            arguments.putString("CompetitionDate", participant.competition.date);
            ParticipantDetailFragment fragment = new ParticipantDetailFragment();
            fragment.setArguments(arguments);
            // Replacing the fragment in the container shows only one detail at a time.
            getSupportFragmentManager().beginTransaction().replace(R.id.participant_detail_container, fragment).commit();

        }
    }

    private Boolean startDownloadForParticipant()
    {
        // Returns true only when the download really started, which tells the click listener
        // whether to show the waiting dialog.
        mExceptionCatch = false;
        if (!mDownloading && mNetworkFragmentForParticipant != null)
        {
            // Lock screen orientation right now to ensure we can release it later
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
            {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
            }
            // Execute the download using the API endpoint.
            mDownloading = true;
            String baseUrl = "https://services.worlddancesport.org/api/1/";
            String url = "participant/";
            // The participant path uses the id of the participant copied on click.
            url += mParticipant.id;
            String acceptMediaType = "application/vnd.worlddancesport.participant";
            mNetworkFragmentForParticipant.startDownload(baseUrl, url, acceptMediaType, this);
            return true;

        }
        return false;
    }

    @Override
    public void updateFromDownload(Participant participant)
    {
        // The waiting dialog is closed only if it is still showing, because the user may have
        // cancelled it already.
        if (waiting_dialog != null && waiting_dialog.isShowing())
        {
            //We close directly the wait dialog
            waiting_dialog.cancel();
        }
        // The downloaded participant replaces the copy but is linked to the same partial
        // competition object, so onResume's reference check still matches it.
        mParticipant = participant;
        mParticipant.competition = mCompetition;
        // No result dialog is shown when the eventId is the literal "?"; the waiting dialog has
        // already been closed either way.
        if (!mCompetition.eventId.equals("?"))
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(ParticipantsListActivity.this);
            builder.setIcon(R.mipmap.ic_launcher);

            LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
            @SuppressLint("InflateParams") View viewCustom = inflater.inflate(R.layout.custom_title, null);
            TextView compAgeDiscipline = viewCustom.findViewById(R.id.compAgeDiscipline);
            TextView coupleNumber = viewCustom.findViewById(R.id.coupleNumber);
            TextView coupleStatus = viewCustom.findViewById(R.id.coupleStatus);
            TextView coupleRank = viewCustom.findViewById(R.id.coupleRank);
            TextView coupleBasePoints = viewCustom.findViewById(R.id.coupleBasePoints);
            TextView compType = viewCustom.findViewById(R.id.compType);
            compAgeDiscipline.setText(getString(R.string.CompetitionDescription2, MyString.AgeWithCapitalFirstLetter(mCompetition.age), MyString.WithCapitalFirstLetter(mCompetition.discipline)));
            compAgeDiscipline.setVisibility(View.VISIBLE);
            compType.setText(getString(R.string.CompetitionTypeLocation, mCompetition.type, mCompetition.location, mCompetition.country));
            compType.setVisibility(View.VISIBLE);
            compType.setMaxLines(3);
            // The title block is filled as in onResume, with "?" for missing values and rank and
            // base points shown only for "Present".
            if (mParticipant.rank != null)
            {
                coupleRank.setText(getString(R.string.RankHeader, mParticipant.rank));
            }
            else
            {
                coupleRank.setText(getString(R.string.RankHeader, "?"));
            }
            if (mParticipant.basePoints != null)
            {
                coupleBasePoints.setText(getString(R.string.BasePoint, mParticipant.basePoints));
            }
            else
            {
                coupleBasePoints.setText(getString(R.string.BasePoint, "?"));
            }
            if (mParticipant.number != null)
            {
                coupleNumber.setText(getString(R.string.Number, mParticipant.number));
            }
            else
            {
                coupleNumber.setText(getString(R.string.Number, "?"));
            }
            if (mParticipant.status != null)
            {
                coupleStatus.setText(mParticipant.status);
                if (mParticipant.status.equals("Present"))
                {
                    coupleRank.setVisibility(View.VISIBLE);
                    coupleBasePoints.setVisibility(View.VISIBLE);
                }
                else
                {
                    coupleRank.setVisibility(View.GONE);
                    coupleBasePoints.setVisibility(View.GONE);
                }
            }
            builder.setCustomTitle(viewCustom);
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    //Cancel button
                }
            });


            final ArrayAdapter<String> itemList;
            // The adapter is created in each branch; finished or running competitions get four
            // result pages, future ones a single information entry.
            if (MyDate.isCompetitionDoneOrOnGoing(mCompetition.date))
            {
                itemList = new ArrayAdapter<String>(ParticipantsListActivity.this, android.R.layout.simple_list_item_1)
                {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent)
                    {
                        View view = super.getView(position, convertView, parent);
                        TextView textView = view.findViewById(android.R.id.text1);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                        {
                            textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                        }
                        textView.setBackgroundResource(R.drawable.borderfilled);
                        return view;
                    }
                };
                itemList.add(getResources().getString(R.string.Ranking));
                itemList.add(getResources().getString(R.string.Final));
                itemList.add(getResources().getString(R.string.Marks));
                itemList.add(getResources().getString(R.string.AdjudicatorsOfficials));
                builder.setAdapter(itemList, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        String[] values = {"/Ranking", "/Final", "/Marks", "/Officials"};
                        // The guard keeps the index inside the four-entry suffix array.
                        if (which < 4)
                        {
                            open_WDSF_page(values[which], null, null, null, null);
                        }
                    }
                });
            }
            else
            {
                itemList = new ArrayAdapter<String>(ParticipantsListActivity.this, android.R.layout.simple_list_item_1)
                {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent)
                    {
                        View view = super.getView(position, convertView, parent);
                        TextView textView = view.findViewById(android.R.id.text1);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                        {
                            textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                        }
                        textView.setBackgroundResource(R.drawable.borderfilled);
                        return view;
                    }
                };
                itemList.add(getResources().getString(R.string.Information));
                builder.setAdapter(itemList, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        open_WDSF_page("", null, null, null, null);
                    }
                });
            }

            AlertDialog alert = builder.create();
            alert.show();

        }
    }

    private void open_WDSF_page(String suffix, WebView simpleWebView, Button button1, Button button2, Button button3)
    {
        // A future competition always opens the page without a suffix, whatever the caller passed.
        if (!MyDate.isCompetitionDoneOrOnGoing(mCompetition.date))
        {
            //This is a future competition
            suffix = "";
        }
        //Path format: <type>-<location>-<eventId>/<age>-<discipline>-<id><suffix>
        String url = mCompetition.type + "-" + mCompetition.location + "-" + mCompetition.eventId + "/" + mCompetition.age + "-" + mCompetition.discipline + "-" + mCompetition.id + suffix;
        // Both callers pass null for the web view and buttons, so they take the activity branch
        // below.
        if (simpleWebView != null && simpleWebView.getVisibility() == View.VISIBLE)
        {
            // In the web view branch the full page address is loaded in place, the first button is
            // marked selected and the other two are shown unselected.
            simpleWebView.loadUrl("https://www.worlddancesport.org/Event/Competition/" + url);
            if (button1 != null)
            {
                button1.setBackground(getResources().getDrawable(R.drawable.shape_selected_blue_background));
            }
            if (button2 != null)
            {
                button2.setBackground(getResources().getDrawable(R.drawable.shape_blue_background));
            }
            if (button3 != null)
            {
                button3.setBackground(getResources().getDrawable(R.drawable.shape_blue_background));
            }
        }
        else
        {
            // Otherwise the relative path and the location are handed to the page viewer activity.
            // FLAG_ACTIVITY_NEW_TASK is needed because the start goes through the application
            // context rather than an activity.
            Intent myIntent = new Intent(getApplicationContext(), WDSFCompetitionWebViewActivity.class);
            myIntent.putExtra("url", url);
            myIntent.putExtra("CompetitionLocation", mCompetition.location);
            myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getApplicationContext().startActivity(myIntent);
        }
    }
}
