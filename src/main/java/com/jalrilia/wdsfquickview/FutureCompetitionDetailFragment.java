/*
 * Shows one upcoming competition. onCreate rebuilds a Competition from the fragment arguments,
 * passing an empty date. If the layout has a WebView, onCreateView loads the competition's base
 * page into it and wires Information, Participants and Officials buttons to switch pages. Every
 * click goes through open_WDSF_page, which appends the page suffix to a link made from type,
 * location, eventId, age, discipline and id. It then either loads the link in the WebView and
 * highlights the chosen button, or, when there is no WebView, opens WDSFCompetitionWebViewActivity
 * with the link and a composed title. Unlike the result screen, there is no screen-height check
 * and no date test, so suffixes are always kept.
 */
package com.jalrilia.wdsfquickview;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.jalrilia.wdsfquickview.database.Competition;
import com.jalrilia.wdsfquickview.util.MyString;

/**
 * A fragment representing a single Future Competition detail screen.
 */
public class FutureCompetitionDetailFragment extends Fragment {
    /**
     * The fragment argument representing the item ID that this fragment
     * represents.
     */
    public static final String ARG_ITEM_COMPETITION_ID = "item_competition_Id";
    /**
     * These key strings match those of CompetitionDetailFragment, so one argument Bundle built by
     * the caller fits either fragment.
     */
    public static final String ARG_ITEM_CompetitionLocation = "CompetitionLocation";
    public static final String ARG_ITEM_CompetitionDate = "CompetitionDate";
    public static final String ARG_ITEM_CompetitionType = "CompetitionType";
    public static final String ARG_ITEM_CompetitionDiscipline = "CompetitionDiscipline";
    public static final String ARG_ITEM_CompetitionAge = "CompetitionAge";
    public static final String ARG_ITEM_CompetitionStatus = "CompetitionStatus";
    public static final String ARG_ITEM_CompetitionEventID = "CompetitionEventID";
    public static final String ARG_ITEM_CompetitionCountry = "CompetitionCountry";

    /**
     * The content this fragment is presenting.
     */
    private Competition mCompetition;
    /**
     * Root of the inflated layout. It is searched for the progress bar, WebView and buttons, then
     * returned as the fragment's view.
     */
    private View mRootView;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public FutureCompetitionDetailFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // mCompetition is built only when an id argument is present, and onCreateView reads its
        // status and eventId without a check. The date slot gets an empty string because nothing
        // on this screen tests the date.
        if (args != null && args.containsKey(ARG_ITEM_COMPETITION_ID)) {
            // Load the competition selected by the list view.
            mCompetition = new Competition(
                    args.getString(ARG_ITEM_COMPETITION_ID),
                    args.getString(ARG_ITEM_CompetitionLocation),
                    args.getString(ARG_ITEM_CompetitionType),
                    "",
                    args.getString(ARG_ITEM_CompetitionAge),
                    args.getString(ARG_ITEM_CompetitionDiscipline),
                    "",
                    args.getString(ARG_ITEM_CompetitionStatus),
                    "", "",
                    args.getString(ARG_ITEM_CompetitionEventID),
                    "",
                    args.getString(ARG_ITEM_CompetitionCountry)
            );
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false so that the fragment manager attaches the view. The three buttons
        // are used below without null checks, so this layout must provide them.
        mRootView = inflater.inflate(R.layout.upcoming_competition_detail_web, container, false);
        final ProgressBar progressBar = mRootView.findViewById(R.id.competition_webView_progress);
        if (progressBar!=null) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setIndeterminate(true);
        }

        final WebView urlWebView = mRootView.findViewById(R.id.competitionWebView);
        final  Button informationRadioButton = mRootView.findViewById(R.id.InformationLink);
        final Button participantsRadioButton = mRootView.findViewById(R.id.ParticipantsLink);
        final Button adjudicatorsRadioButton = mRootView.findViewById(R.id.AdjudicatorsLink);

        // PreRegistration hides only the Participants button. Canceled hides all three buttons;
        // their listeners are still set below but cannot be reached.
        if (mCompetition.status.equals("PreRegistration") ) {
            participantsRadioButton.setVisibility(Button.GONE);
        }
        if (mCompetition.status.equals("Canceled") ) {
            participantsRadioButton.setVisibility(Button.GONE);
            informationRadioButton.setVisibility(Button.GONE);
            adjudicatorsRadioButton.setVisibility(Button.GONE);
        }


        // Both branches make the WebView visible. The later visibility check is therefore true
        // whenever the layout contains a WebView, and the activity path is used only for layouts
        // without one.
        if (urlWebView != null) {
            // A known eventId loads the base competition page at once, which is why the
            // Information button is highlighted below. With "?" the WebView is shown but nothing
            // is loaded into it.
            if (!mCompetition.eventId.equals("?")) { // event known -> load its page in the WebView
                String competitionLink = mCompetition.type + "-" + mCompetition.location + "-" + mCompetition.eventId + "/" + mCompetition.age + "-" + mCompetition.discipline + "-" + mCompetition.id;
                urlWebView.getSettings().setBuiltInZoomControls(true);
                urlWebView.getSettings().setJavaScriptEnabled(true);
                urlWebView.setVisibility(View.VISIBLE);
                urlWebView.loadUrl("https://www.worlddancesport.org/Event/Competition/" + competitionLink);
            } else {
                urlWebView.setVisibility(View.VISIBLE);
            }
        }
        // if WebView is visible -> pages are loaded in it
        if (urlWebView != null && urlWebView.getVisibility() == View.VISIBLE) {
            // make informationRadioButton seem to be selected
            informationRadioButton.setBackground(getResources().getDrawable(R.drawable.shape_selected_blue_background));

            // Set WebPage target in current WebView (not in new window)
            // While a page loads, the WebView is hidden and the progress bar shown. Links reload
            // in the same WebView by returning true.
            urlWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    if (progressBar !=null) progressBar.setVisibility(View.VISIBLE);
                    if (urlWebView !=null) urlWebView.setVisibility(View.GONE);
                }
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // An empty URL is ignored but still reported as handled, so nothing is loaded
                    // for it.
                    if (!url.isEmpty() && urlWebView!=null) urlWebView.loadUrl(url);
                    return true;
                }
                @Override
                public void onPageFinished(WebView view,String url) {
                    if (urlWebView !=null){
                        urlWebView.getSettings().setBuiltInZoomControls(true);
                        urlWebView.getSettings().setJavaScriptEnabled(true);
                        urlWebView.setVisibility(View.VISIBLE);
                    }
                    // Hiding the bar here pairs with showing it in onPageStarted, so it is visible
                    // only while a page is in flight.
                    if (progressBar !=null) progressBar.setVisibility(View.GONE);
                    super.onPageFinished(view,url);
                }
                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    // Load errors are only logged under the tag "URL"; the user sees no message.
                    Log.d("URL","error");
                }
            });
            urlWebView.setWebChromeClient(new WebChromeClient());
            urlWebView.getSettings().setBuiltInZoomControls(true);
            urlWebView.getSettings().setJavaScriptEnabled(true);

            informationRadioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The empty suffix reloads the base page, the same page loaded at start.
                    open_WDSF_page("", urlWebView, informationRadioButton,participantsRadioButton,adjudicatorsRadioButton);
                }
            });

            participantsRadioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The clicked button is passed first because open_WDSF_page highlights its
                    // first button argument and resets the other two to the plain background.
                    open_WDSF_page("/Participants",urlWebView,participantsRadioButton,informationRadioButton,adjudicatorsRadioButton);
                }
            });

            adjudicatorsRadioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    open_WDSF_page("/Officials", urlWebView, adjudicatorsRadioButton, informationRadioButton, participantsRadioButton);
                }
            });
        } else {
            // No WEB View possible
            informationRadioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With a null WebView only the Intent path runs, so the button arguments
                    // passed here are never used for highlighting.
                    open_WDSF_page("", null, informationRadioButton,participantsRadioButton,adjudicatorsRadioButton);
                }
            });
            participantsRadioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    open_WDSF_page("/Participants", null, participantsRadioButton,informationRadioButton,adjudicatorsRadioButton);
                }
            });
            adjudicatorsRadioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    open_WDSF_page("/Officials", null, adjudicatorsRadioButton, informationRadioButton, participantsRadioButton);
                }
            });
        }
        return mRootView;
    }


    private void open_WDSF_page(
            final String page,
            final WebView otherWebView,
            final Button selectedButton,
            final Button otherButton1,
            final Button otherButton2) {
        // The suffix is always appended. Example: page "/Participants" with type "gs", location
        // "Paris", eventId "123", age "adult", discipline "standard" and id "456" gives
        // "gs-Paris-123/adult-standard-456/Participants".
        String competitionLink = mCompetition.type + "-" + mCompetition.location + "-" + mCompetition.eventId +
                "/" + mCompetition.age + "-" + mCompetition.discipline + "-" + mCompetition.id + page;
        if (otherWebView != null) {
            // we have a WebView where page can be loaded
            otherWebView.loadUrl("https://www.worlddancesport.org/Event/Competition/" + competitionLink);
            if (selectedButton!=null) selectedButton.setBackground(getResources().getDrawable(R.drawable.shape_selected_blue_background));
            if (otherButton1!=null) otherButton1.setBackground(getResources().getDrawable(R.drawable.shape_blue_background));
            if (otherButton2!=null) otherButton2.setBackground(getResources().getDrawable(R.drawable.shape_blue_background));
        } else {
            // No WebView here -> open the competition web view activity
            Intent myCompetitionWebViewIntent = new Intent(getActivity(), WDSFCompetitionWebViewActivity.class);
            myCompetitionWebViewIntent.putExtra("url", competitionLink);
            // The CompetitionLocation extra carries a hyphen-joined title: the location, then
            // type, discipline and age, each of the last three passed through a MyString helper.
            // This differs from the bare location sent by the result screen.
            myCompetitionWebViewIntent.putExtra("CompetitionLocation", mCompetition.location+"-"+
                    MyString.WithCapitalFirstLetter(mCompetition.type)+"-"+
                    MyString.WithCapitalFirstLetter(mCompetition.discipline)+"-"+
                    MyString.AgeWithCapitalFirstLetter(mCompetition.age));
            // The launch goes through the application context, which is not an Activity, so
            // Android requires FLAG_ACTIVITY_NEW_TASK.
            myCompetitionWebViewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getActivity().getApplicationContext().startActivity(myCompetitionWebViewIntent);
        }
    }
}
