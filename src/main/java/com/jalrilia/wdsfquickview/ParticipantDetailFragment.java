/*
 * Shows one participant's competition details and, on tall enough screens, the competition web
 * page in an embedded WebView. onCreate rebuilds a Competition and a Participant from the
 * arguments and has NetworkFragmentForParticipant download the participant, with the orientation
 * locked and MainActivity's downloading flag set meanwhile. finishDownloading clears the flag,
 * unlocks the orientation and calls showResults to fill the text views and load the Ranking page.
 * All four link buttons go through open_WDSF_page, which loads into the WebView or, when it is
 * hidden, starts WDSFCompetitionWebViewActivity.
 */
package com.jalrilia.wdsfquickview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalrilia.wdsfquickview.database.Competition;
import com.jalrilia.wdsfquickview.database.Participant;
import com.jalrilia.wdsfquickview.network.NetworkFragmentForParticipant;
import com.jalrilia.wdsfquickview.util.MyDate;
import com.jalrilia.wdsfquickview.util.MySnackBar;
import com.jalrilia.wdsfquickview.util.MyString;

import java.util.List;

/**
 * A fragment representing a single Participant detail screen.
 */
public class ParticipantDetailFragment extends Fragment implements DownloadCallback {
    /**
     * The fragment argument representing the item ID that this fragment
     * represents.
     */
    public static final String ARG_ITEM_ID = "item_id";
    /**
     * ParticipantDetailActivity puts only the item ID, couple ID and competition keys into the
     * arguments. Name, country, base point, rank, number and status are read in onCreate but not
     * supplied by that activity, so those Participant fields start as null.
     */
    public static final String ARG_ITEM_COUPLE_ID = "item_coupleID";
    public static final String ARG_ITEM_TITLE = "item_title";
    public static final String ARG_ITEM_NAME= "item_name";
    public static final String ARG_ITEM_COUNTRY= "item_country";
    public static final String ARG_ITEM_BASEPOINT = "item_basepoint";
    public static final String ARG_ITEM_RANK = "item_rank";
    public static final String ARG_ITEM_NUMBER = "item_number";
    public static final String ARG_ITEM_STATUS = "item_status";
    public static final String ARG_ITEM_PREVIOUS_TITLE = "item_previous_title";
    public static final String ARG_ITEM_COMPETITION_ID = "item_competition_Id";

    public static final String ARG_ITEM_CompetitionEventID =  "CompetitionEventID";
    public static final String ARG_ITEM_CompetitionDiscipline =  "CompetitionDiscipline";
    public static final String ARG_ITEM_CompetitionLocation =  "CompetitionLocation";
    public static final String ARG_ITEM_CompetitionAge =    "CompetitionAge";
    public static final String ARG_ITEM_CompetitionType =   "CompetitionType";
    public static final String ARG_ITEM_CompetitionCountry =  "CompetitionCountry";
    public static final String ARG_ITEM_CompetitionDate = "CompetitionDate";

    /**
     * mParticipant is built in onCreate and replaced by the downloaded participant. mCompetition
     * is built once from the arguments and is what showResults and open_WDSF_page read for labels
     * and page addresses.
     */
    private Participant mParticipant;
    private Competition mCompetition;
    private NetworkFragmentForParticipant mNetworkFragmentForParticipant;
    /**
     * mContext holds the application's base context, which open_WDSF_page uses to start an
     * activity. mRootView is the inflated layout that finishDownloading, showResults and the error
     * snackbar search for views.
     */
    private Context mContext;
    private View mRootView;
    public ParticipantDetailFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        // Without an item ID nothing is built and no download starts. mParticipant then stays
        // null, so onCreateView skips all view setup and finishDownloading does nothing.
        if (arguments != null && arguments.containsKey(ARG_ITEM_ID)) {
            // Competition constructor positions that the arguments don't supply are filled with
            // empty strings.
            mCompetition = new Competition(  arguments.getString(ARG_ITEM_COMPETITION_ID),
                    arguments.getString(ARG_ITEM_CompetitionLocation),
                    arguments.getString(ARG_ITEM_CompetitionType),
                    arguments.getString(ARG_ITEM_CompetitionDate),
                    arguments.getString(ARG_ITEM_CompetitionAge),
                    arguments.getString(ARG_ITEM_CompetitionDiscipline),
                    "","","","",
                    arguments.getString(ARG_ITEM_CompetitionEventID),
                    "", arguments.getString(ARG_ITEM_CompetitionCountry));


            // Keys missing from the arguments make Bundle.getString return null, and showResults
            // prints "?" for a null rank, base points or number.
            mParticipant = new Participant(
                    arguments.getString(ARG_ITEM_ID),
                    arguments.getString(ARG_ITEM_NUMBER),
                    arguments.getString(ARG_ITEM_STATUS),
                    arguments.getString(ARG_ITEM_NAME),
                    arguments.getString(ARG_ITEM_COUNTRY),
                    arguments.getString(ARG_ITEM_BASEPOINT),
                    arguments.getString(ARG_ITEM_RANK),
                    arguments.getString(ARG_ITEM_COMPETITION_ID),
                    mCompetition);
            // The download starts only while the fragment is attached, because the network
            // fragment is found through the activity's fragment manager.
            FragmentActivity activity = getActivity();
            if (activity != null) {
                mNetworkFragmentForParticipant = NetworkFragmentForParticipant.getInstance(activity.getSupportFragmentManager());
                startDownloadForParticipant();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Stored for open_WDSF_page, which uses it to launch the web view activity when the
        // WebView is hidden.
        mContext = getActivity().getApplication().getBaseContext();
        mRootView = inflater.inflate(R.layout.participant_detail_web, container, false);
        if (mParticipant != null) {
            mRootView.findViewById(R.id.participant_detail_progress).setVisibility(View.VISIBLE);
            ((ProgressBar) mRootView.findViewById(R.id.participant_detail_progress)).setIndeterminate(true);

            WebView browser = (WebView) mRootView.findViewById(R.id.webView1);
            Button RankingLink = (Button) mRootView.findViewById(R.id.rankingLink);
            Button MarksLink = (Button) mRootView.findViewById(R.id.marksLink);
            Button FinalLink = (Button) mRootView.findViewById(R.id.finalLink);
            Button OfficialsLink = (Button) mRootView.findViewById(R.id.OfficialsLink);
            // Screens under 500 dp tall hide the WebView and open pages in a separate activity.
            // For example, a screen height of 480 dp takes the else branch below, where the
            // buttons pass null views.
            if (getResources().getConfiguration().screenHeightDp < 500) {
               browser.setVisibility(View.GONE);
            } else {
               browser.setVisibility(View.VISIBLE);
            }
            if (browser != null && browser.getVisibility() == View.VISIBLE) {
                ProgressBar progressBar = (ProgressBar) mRootView.findViewById(R.id.participant_webView_progress);
                // Ranking is highlighted at the start because showResults loads the Ranking page
                // first.
                RankingLink.setBackground(getResources().getDrawable(R.drawable.shape_selected_blue_background));
                // Each page load hides the WebView behind its progress bar and shows it again when
                // the load finishes. Clicked links load in the same WebView, and returning true
                // keeps the WebView from handing them to another app. An empty URL is not loaded,
                // and load errors are only logged.
                browser.setWebViewClient(new WebViewClient() {
                    public void onPageStarted(WebView view,String url,Bitmap favicon) {
                        progressBar.setVisibility(View.VISIBLE);
                        browser.setVisibility(View.GONE);
                    }
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        if (!url.isEmpty()) {
                            browser.loadUrl(url);
                        }
                        return true;
                    }
                    public void onPageFinished(WebView view, String url) {
                        browser.getSettings().setBuiltInZoomControls(true);
                        browser.getSettings().setJavaScriptEnabled(true);
                        progressBar.setVisibility(View.GONE);
                        browser.setVisibility(View.VISIBLE);
                        super.onPageFinished(view, url);
                    }
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        Log.d("URL", "error");
                    }
                });

                // this will enable the javascript.
                browser.setWebChromeClient(new WebChromeClient());
                browser.getSettings().setBuiltInZoomControls(true);
                browser.getSettings().setJavaScriptEnabled(true);
                // Each handler passes its own button first, to be highlighted, followed by the
                // other three, to be reset.
                RankingLink.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        open_WDSF_page("/Ranking", browser, RankingLink, MarksLink, FinalLink, OfficialsLink);
                    }
                });
                MarksLink.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        open_WDSF_page("/Marks", browser, MarksLink, RankingLink, FinalLink, OfficialsLink);
                    }
                });
                FinalLink.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        open_WDSF_page("/Final", browser, FinalLink, MarksLink, RankingLink, OfficialsLink);
                    }
                });
                OfficialsLink.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        open_WDSF_page("/Officials", browser, OfficialsLink, FinalLink, RankingLink, MarksLink);
                    }
                });
            } else {
                // With the WebView hidden, open_WDSF_page receives null for the WebView and every
                // button, which sends it down the branch that starts a separate activity.
                RankingLink.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        open_WDSF_page("/Ranking", null, null, null, null, null);
                    }
                });
                MarksLink.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        open_WDSF_page("/Marks", null, null, null, null, null);
                    }
                });
                FinalLink.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        open_WDSF_page("/Final", null, null, null, null, null);
                    }
                });
                OfficialsLink.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        open_WDSF_page("/Officials", null, null, null, null, null);
                    }
                });
            }
        }
        return mRootView;
    }

    @Override
    public void updateFromDownload(Exception e) {
        String str = getString(R.string.server_unavailable);
        if (mRootView != null) {
            MySnackBar.showSnackBar(str, mRootView);
        }
    }
    @Override
    public void updateFromDownload(List<Participant> arrayParticipant) {
        // don't care
    }
    @Override
    public void updateFromDownload(Participant participant) {
        mParticipant = participant;
        mParticipant.competition = mCompetition;
    }
    @Override
    public void updateFromDownload(String result) {
        // don't care
    }

    @Override
    public void updateFromDownload(List<Competition> competitions, Boolean status) {
        // don't care
    }
    @Override
    public void updateFromDownload(Competition competition) {
        // don't care
    }
    @Override
    public void finishDownloading() {
        if (mParticipant != null) {
            mRootView.findViewById(R.id.participant_detail_progress).setVisibility(View.GONE);
            MainActivity.setDownloading(false);
            Activity activity = getActivity();
            if (activity != null) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                showResults();
            }
        }
    }
    /**
     * Does nothing if MainActivity reports a download already in progress or the network fragment
     * is missing. Otherwise it locks the orientation on API 18 and later, where
     * SCREEN_ORIENTATION_LOCKED exists, so that rotation does not recreate the screen
     * mid-download. The shared flag is set before the request, so a second caller is refused while
     * this one runs.
     */
    private void startDownloadForParticipant() {
        if (!MainActivity.ismDownloading()) {
            if (mNetworkFragmentForParticipant !=null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
                    }
                }
                MainActivity.setDownloading(true);
                // Requests the participant resource by mParticipant.id with the participant media
                // type, and this fragment receives the callbacks.
                mNetworkFragmentForParticipant.startDownload(
                        "https://services.worlddancesport.org/api/1/",
                        "participant/" + mParticipant.id,
                        "application/vnd.worlddancesport.participant",
                        this);
            }
        }
    }
    private void showResults() {
        TextView CompAgeDisciplineView = (TextView) mRootView.findViewById(R.id.compAgeDiscipline);
        TextView CoupleNumberView = (TextView) mRootView.findViewById(R.id.coupleNumber);
        TextView CoupleStatusView = (TextView) mRootView.findViewById(R.id.coupleStatus);
        TextView CoupleRankView = (TextView) mRootView.findViewById(R.id.coupleRank);
        TextView CoupleBasePointsView = (TextView) mRootView.findViewById(R.id.coupleBasePoints);
        TextView CompTypeView = (TextView) mRootView.findViewById(R.id.compType);
        WebView browser = (WebView) mRootView.findViewById(R.id.webView1);

        FragmentActivity activity = getActivity();
        if (activity != null) {
            this.mContext = activity.getApplication().getBaseContext();
        }

        if (mContext != null) {
            CompAgeDisciplineView.setText(getString(R.string.CompetitionDescription2,
                    MyString.AgeWithCapitalFirstLetter(mCompetition.age),
                    MyString.WithCapitalFirstLetter(mCompetition.discipline)));
        } else {
            CompAgeDisciplineView.setText("");
        }
        CompAgeDisciplineView.setVisibility(View.VISIBLE);
        CompTypeView.setText(getString(R.string.CompetitionTypeLocation,
                mCompetition.type, mCompetition.location, mCompetition.country));
        CompTypeView.setVisibility(View.VISIBLE);
        CompTypeView.setMaxLines(3);
        // A missing rank or base points prints "?" in its usual format. A missing number falls
        // back to the twoPoints format instead of Number.
        if (mParticipant.rank != null) {
            CoupleRankView.setText(getString(R.string.RankHeader, mParticipant.rank));
        }
        else {
            CoupleRankView.setText(getString(R.string.RankHeader, "?"));
        }
        if (mParticipant.basePoints != null) {
            CoupleBasePointsView.setText(getString(R.string.BasePoint, mParticipant.basePoints));
        }
        else {
            CoupleBasePointsView.setText(getString(R.string.BasePoint,"?"));
        }
        if (mParticipant.number != null) {
            CoupleNumberView.setText(getString(R.string.Number, mParticipant.number));
        } else {
            CoupleNumberView.setText(getString(R.string.twoPoints, "?"));
        }
        // Rank and base points are shown only for the exact status "Present" and hidden for any
        // other status. A null status leaves the text and visibility of both as inflated.
        if (mParticipant.status != null) {
            CoupleStatusView.setText(mParticipant.status);
            if (mParticipant.status.equals("Present")) {
                CoupleRankView.setVisibility(View.VISIBLE);
                CoupleBasePointsView.setVisibility(View.VISIBLE);
            } else {
                CoupleRankView.setVisibility(View.GONE);
                CoupleBasePointsView.setVisibility(View.GONE);
            }
        }
        if (browser != null && browser.getVisibility() == View.VISIBLE) { //Ak je okno dostatocne velke
            // Loads the Ranking page by default, highlighting its button and resetting the other
            // three.
            open_WDSF_page("/Ranking", browser,
                    (Button) mRootView.findViewById(R.id.rankingLink),
                    (Button) mRootView.findViewById(R.id.marksLink),
                    (Button) mRootView.findViewById(R.id.finalLink),
                    (Button) mRootView.findViewById(R.id.OfficialsLink));
            browser.getSettings().setBuiltInZoomControls(true);
            browser.getSettings().setJavaScriptEnabled(true);
        }
        this.mContext = getActivity().getApplication().getBaseContext();
    }

    private void open_WDSF_page(String page, WebView browser, Button buttonToColor, Button otherButton1, Button otherButton2, Button otherButton3) {
        // The sub-page suffix is dropped when MyDate.isCompetitionDoneOrOnGoing returns false for
        // the competition date, so the link opens the competition's main page.
        String sub_page = page;
        if (!(MyDate.isCompetitionDoneOrOnGoing(mCompetition.date))) {
            sub_page = "";
        }
        // Builds the relative address from the competition fields. For example, type "Open",
        // location "Vienna", event 12, age "Adult", discipline "Latin", id 345 and page "/Marks"
        // give "Open-Vienna-12/Adult-Latin-345/Marks". When the suffix was dropped, the result is
        // the same address without "/Marks".
        String url = mCompetition.type + "-" + mCompetition.location + "-" +
                mCompetition.eventId + "/" +
                mCompetition.age + "-" + mCompetition.discipline + "-" +
                mCompetition.id + sub_page;
        // With a WebView, the address is prefixed with the competition page base and loaded in
        // place. The chosen button gets the selected background and the other three get the plain
        // one, and any null button is skipped.
        if (browser != null) {  //Ak je okno dostatocne velke, zobrazi sa v okne internetova stranka
            browser.loadUrl("https://www.worlddancesport.org/Event/Competition/" + url);

            if (buttonToColor != null) {
                buttonToColor.setBackground(getResources().getDrawable(R.drawable.shape_selected_blue_background));
            }
            if (otherButton1 != null) {
                otherButton1.setBackground(getResources().getDrawable(R.drawable.shape_blue_background));
            }
            if (otherButton2 != null) {
                otherButton2.setBackground(getResources().getDrawable(R.drawable.shape_blue_background));
            }
            if (otherButton3 != null) {
                otherButton3.setBackground(getResources().getDrawable(R.drawable.shape_blue_background));
            }
        } else { //Ak je okno prilis male, vola sa potomok s internetovou stranou
            // The started activity receives only the relative address and the location.
            // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from an
            // application context rather than from an activity.
            Intent webViewIntent = new Intent(mContext, WDSFCompetitionWebViewActivity.class);
            webViewIntent.putExtra("url", url);
            webViewIntent.putExtra(ARG_ITEM_CompetitionLocation, mCompetition.location);
            webViewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.getApplicationContext().startActivity(webViewIntent);
        }
    }
        @Override
    public NetworkInfo getActiveNetworkInfo() {
        return null;
    }
    @Override
    public void onProgressUpdate(int progressCode, int percentComplete) {
        // don't care
    }
}
