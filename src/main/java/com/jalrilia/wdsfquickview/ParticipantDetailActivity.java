/*
 * Shows the detail screen for one participant by hosting a ParticipantDetailFragment, and keeps
 * the identifiers and competition fields it was started with. On a fresh start, onCreate copies
 * the intent extras into fields and passes them to a new fragment as its arguments. On recreation
 * the same fields come back from the saved-state bundle, and the fragment manager restores the
 * fragment that was already added. As a DownloadCallback, the activity shows download failures in
 * a snackbar and supplies the current network state. onBackPressed steps back through the
 * fragment's WebView history before it leaves the screen.
 */
package com.jalrilia.wdsfquickview;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import com.jalrilia.wdsfquickview.database.Competition;
import com.jalrilia.wdsfquickview.database.Participant;
import com.jalrilia.wdsfquickview.util.MySnackBar;

import java.util.List;

/**
 * An activity representing a single Participant detail screen.
 */
public class ParticipantDetailActivity extends AppCompatActivity implements DownloadCallback {
    /**
     * Keys for this activity's own saved-state bundle, separate from the ParticipantDetailFragment
     * argument keys used for intent extras. Each field must be saved and restored under the same
     * key defined here.
     */
    private static final String COUPLE_ID_KEY = "COUPLE_ID_KEY";
    private static final String TITLE_KEY = "TITLE_KEY";
    private static final String ITEM_ID_KEY = "ITEM_ID_KEY";
    private String mItemID;
    private String mCouple_ID;
    private String mTitle;

    /**
     * Saved-state keys for the competition fields, paired one to one with the mCompetition fields
     * below.
     */
    private static final String ITEM_CompetitionID = "ITEM_CompetitionID";
    private static final String ITEM_CompetitionEventID = "ITEM_CompetitionEventID";
    private static final String ITEM_CompetitionDiscipline = "ITEM_CompetitionDiscipline";
    private static final String ITEM_CompetitionLocation = "ITEM_CompetitionLocation";
    private static final String ITEM_CompetitionAge = "ITEM_CompetitionAge";
    private static final String ITEM_CompetitionType = "ITEM_CompetitionType";
    private static final String ITEM_CompetitionCountry = "ITEM_CompetitionCountry";
    private static final String ITEM_CompetitionDate = "ITEM_CompetitionDate";

    /**
     * Competition fields copied from the intent and passed unchanged to the fragment, which builds
     * its Competition from them. Keeping them here lets them survive recreation.
     */
    private String mCompetitionId;
    private String mCompetitionEventId;
    private String mCompetitionDiscipline;
    private String mCompetitionLocation;
    private String mCompetitionAge;
    private String mCompetitionType;
    private String mCompetitionCountry;
    private String mCompetitionDate;

   @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_participant_detail);
        Toolbar toolbar = (Toolbar) findViewById(R.id.detail_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(getTitle());
        // A null bundle means a fresh start, so the extras are read and the fragment is added. On
        // recreation the fragment manager restores the fragment already in the container, so
        // adding another here would place a second copy in it.
        if (savedInstanceState == null) {
            // getStringExtra returns null for any extra the caller left out, so any of these
            // fields may be null and is passed on as null.
            mItemID = getIntent().getStringExtra(ParticipantDetailFragment.ARG_ITEM_ID);
            mCouple_ID =getIntent().getStringExtra(ParticipantDetailFragment.ARG_ITEM_COUPLE_ID);
            mTitle =getIntent().getStringExtra(ParticipantDetailFragment.ARG_ITEM_TITLE);

            mCompetitionId = getIntent().getStringExtra(ParticipantDetailFragment.ARG_ITEM_COMPETITION_ID);
            mCompetitionEventId = getIntent().getStringExtra(ParticipantDetailFragment.ARG_ITEM_CompetitionEventID);
            mCompetitionDiscipline = getIntent().getStringExtra(ParticipantDetailFragment.ARG_ITEM_CompetitionDiscipline);
            mCompetitionLocation = getIntent().getStringExtra(ParticipantDetailFragment.ARG_ITEM_CompetitionLocation);
            mCompetitionAge = getIntent().getStringExtra(ParticipantDetailFragment.ARG_ITEM_CompetitionAge);
            mCompetitionType = getIntent().getStringExtra(ParticipantDetailFragment.ARG_ITEM_CompetitionType);
            mCompetitionCountry = getIntent().getStringExtra(ParticipantDetailFragment.ARG_ITEM_CompetitionCountry);
            mCompetitionDate = getIntent().getStringExtra(ParticipantDetailFragment.ARG_ITEM_CompetitionDate);

           // The fragment reads only its arguments, not the intent, so every value it needs must
           // be copied into this bundle. The title stays with the activity for the action bar and
           // is not put in the bundle.
           Bundle arguments = new Bundle();
            arguments.putString(ParticipantDetailFragment.ARG_ITEM_ID,  mItemID);
            arguments.putString(ParticipantDetailFragment.ARG_ITEM_COUPLE_ID, mCouple_ID);
            arguments.putString(ParticipantDetailFragment.ARG_ITEM_COMPETITION_ID, mCompetitionId);
            arguments.putString(ParticipantDetailFragment.ARG_ITEM_CompetitionEventID, mCompetitionEventId);
            arguments.putString(ParticipantDetailFragment.ARG_ITEM_CompetitionDiscipline, mCompetitionDiscipline);
            arguments.putString(ParticipantDetailFragment.ARG_ITEM_CompetitionLocation, mCompetitionLocation);
            arguments.putString(ParticipantDetailFragment.ARG_ITEM_CompetitionAge, mCompetitionAge);
            arguments.putString(ParticipantDetailFragment.ARG_ITEM_CompetitionType, mCompetitionType);
            arguments.putString(ParticipantDetailFragment.ARG_ITEM_CompetitionEventID, mCompetitionEventId);
            arguments.putString(ParticipantDetailFragment.ARG_ITEM_CompetitionCountry, mCompetitionCountry);
            arguments.putString(ParticipantDetailFragment.ARG_ITEM_CompetitionDate, mCompetitionDate);


            ParticipantDetailFragment fragment = new ParticipantDetailFragment();
            fragment.setArguments(arguments);
            // The fragment's onCreate starts the participant download, so committing this
            // transaction is what sends the network request.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.participant_detail_container, fragment)
                    .commit();
        } else {
            // Only the fields are reloaded here, because the restored fragment keeps its own
            // arguments.
            mCouple_ID = savedInstanceState.getString(COUPLE_ID_KEY);
            mTitle = savedInstanceState.getString(TITLE_KEY);
            mItemID = savedInstanceState.getString(ITEM_ID_KEY);
            mCompetitionId =savedInstanceState.getString(ITEM_CompetitionID);
            mCompetitionEventId = savedInstanceState.getString(ITEM_CompetitionEventID);
            mCompetitionDiscipline =savedInstanceState.getString(ITEM_CompetitionDiscipline);
            mCompetitionLocation =savedInstanceState.getString(ITEM_CompetitionLocation);
            mCompetitionAge =savedInstanceState.getString(ITEM_CompetitionAge);
            mCompetitionType =savedInstanceState.getString(ITEM_CompetitionType);
            mCompetitionCountry =savedInstanceState.getString(ITEM_CompetitionCountry);
            mCompetitionDate =savedInstanceState.getString(ITEM_CompetitionDate);


        }
        // Show the Up button in the action bar.
        ActionBar actionBar = getSupportActionBar();
        // mTitle replaces the toolbar title set from getTitle() above, so the action bar shows the
        // title passed in the intent.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(mTitle);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // android.R.id.home is the Up button enabled in onCreate. Routing it through onBackPressed
        // means Up also steps back through the WebView history first.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void updateFromDownload(Exception e) {
        String str = getString(R.string.server_unavailable);
        View aContainer =  findViewById(R.id.participant_detail_container);
        if (aContainer != null) {
            MySnackBar.showSnackBar(str, aContainer);
        }
    }
    @Override

    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putString(COUPLE_ID_KEY, mCouple_ID );
        savedInstanceState.putString(TITLE_KEY, mTitle );
        savedInstanceState.putString(ITEM_ID_KEY,mItemID);
        savedInstanceState.putString(ITEM_CompetitionID, mCompetitionId);
        savedInstanceState.putString(ITEM_CompetitionAge, mCompetitionAge);
        savedInstanceState.putString(ITEM_CompetitionDiscipline, mCompetitionDiscipline);
        savedInstanceState.putString(ITEM_CompetitionLocation, mCompetitionLocation);
        savedInstanceState.putString(ITEM_CompetitionType, mCompetitionType);
        savedInstanceState.putString(ITEM_CompetitionEventID, mCompetitionEventId);
        savedInstanceState.putString(ITEM_CompetitionCountry,  mCompetitionCountry);
        savedInstanceState.putString(ITEM_CompetitionDate,  mCompetitionDate);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            mCouple_ID = savedInstanceState.getString(COUPLE_ID_KEY);
            mTitle = savedInstanceState.getString(TITLE_KEY);
            mItemID = savedInstanceState.getString(ITEM_ID_KEY);
            mCompetitionId =savedInstanceState.getString(ITEM_CompetitionID);
            mCompetitionEventId = savedInstanceState.getString(ITEM_CompetitionEventID);
            mCompetitionDiscipline =savedInstanceState.getString(ITEM_CompetitionDiscipline);
            mCompetitionLocation =savedInstanceState.getString(ITEM_CompetitionLocation);
            mCompetitionAge =savedInstanceState.getString(ITEM_CompetitionAge);
            mCompetitionType =savedInstanceState.getString(ITEM_CompetitionType);
            mCompetitionCountry =savedInstanceState.getString(ITEM_CompetitionCountry);
            mCompetitionDate =savedInstanceState.getString(ITEM_CompetitionDate);
        }
    }

    @Override
    public void finishDownloading() {
        // do nothing
    }
    /**
     * The result callbacks from here on are left empty, because ParticipantDetailFragment handles
     * the participant result itself.
     */
    @Override
    public void updateFromDownload(List<Participant> participants) {
        // don't care
    }

    @Override
    public void updateFromDownload(Participant participant) {
        // don't care
    }

    @Override
    public void updateFromDownload(List<Competition> competitions, Boolean Status) {
        // don't care
    }

    @Override
    public void updateFromDownload(Competition competition) {
        // don't care
    }
    @Override
    public void updateFromDownload(String result) {
        // don't care
    }

    @Override
    public void onProgressUpdate(int progressCode, int percentComplete) {
        // don't care
    }

    @Override
    public NetworkInfo getActiveNetworkInfo() {
        // NetworkFragmentForParticipant checks the connection through its host activity; callers
        // treat null as no network.
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // If no ConnectivityManager is returned, the method returns null instead of calling it,
        // the same value returned when there is no active network.
        return connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
    }

    @Override
       public void onBackPressed() {
            WebView browser = (WebView) findViewById(R.id.webView1);
            if (browser != null && browser.getVisibility() == View.VISIBLE) {
                /* handle the back press */
                if (browser.canGoBack()) {
                    browser.goBack();
                } else {
                    super.onBackPressed();
                }
            } else {
                super.onBackPressed();
            }
    }
}
