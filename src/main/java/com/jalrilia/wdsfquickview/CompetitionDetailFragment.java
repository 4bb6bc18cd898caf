/*
 * Shows one competition chosen from a list. onCreate rebuilds a Competition from the fragment
 * arguments. onCreateView then either shows the competition's pages in an embedded WebView or, on
 * short screens or layouts without one, wires the buttons to launch
 * WDSFCompetitionWebViewActivity. The four buttons are mapped by competition status to page
 * suffixes such as /Ranking, /Marks, /Final, /Officials or /Participants. Every click goes through
 * open_WDSF_page, which builds the relative link and then either loads it in the WebView and
 * highlights the chosen button, or passes it on in an Intent. mCompetition must be set by onCreate
 * before onCreateView runs, because every branch there reads it.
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
import com.jalrilia.wdsfquickview.util.MyDate;

/**
 * A fragment representing a single Competition detail screen.
 */
public class CompetitionDetailFragment extends Fragment {
    /**
     * The fragment argument representing the item ID that this fragment
     * represents.
     */
    public static final String ARG_ITEM_COMPETITION_ID = "item_competition_Id";
    /**
     * Argument keys read by onCreate. The caller stores each competition field as a String under
     * these names. Only the presence of ARG_ITEM_COMPETITION_ID decides whether a Competition is
     * built.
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
     * returned to the framework as this fragment's view.
     */
    private View mRootView;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public CompetitionDetailFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // mCompetition is assigned only inside this branch, so it stays null when the id key is
        // absent, while onCreateView reads its status and eventId directly. Values are passed
        // positionally: the empty strings fill constructor slots this screen does not supply, and
        // the date slot is filled so that open_WDSF_page can test it.
        if (args != null && args.containsKey(ARG_ITEM_COMPETITION_ID)) {
            // Load the competition selected by the list view.
            mCompetition = new Competition(
                    getArguments().getString(ARG_ITEM_COMPETITION_ID),
                    getArguments().getString(ARG_ITEM_CompetitionLocation),
                    getArguments().getString(ARG_ITEM_CompetitionType),
                    getArguments().getString(ARG_ITEM_CompetitionDate),
                    getArguments().getString(ARG_ITEM_CompetitionAge),
                    getArguments().getString(ARG_ITEM_CompetitionDiscipline),
                    "",
                    getArguments().getString(ARG_ITEM_CompetitionStatus),
                    "", "",
                    getArguments().getString(ARG_ITEM_CompetitionEventID),
                    "",
                    getArguments().getString(ARG_ITEM_CompetitionCountry)
            );
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false so that the fragment manager attaches the view itself. The
        // progress bar and WebView are null-checked below, but the four buttons are used without a
        // check, so the layout must contain them.
        mRootView = inflater.inflate(R.layout.competition_detail_web, container, false);
        final ProgressBar progressBar = mRootView.findViewById(R.id.competition_webView_progress);
        if (progressBar!=null) {
            progressBar.setVisibility(View.VISIBLE);
            // The bar spins without a percentage because no load progress is ever fed to it; the
            // WebViewClient below only shows or hides it.
            progressBar.setIndeterminate(true);
        }

        final WebView urlWebView = mRootView.findViewById(R.id.competitionWebView);
        final  Button rankRadioButton = mRootView.findViewById(R.id.rankingLink);
        final Button marksRadioButton = mRootView.findViewById(R.id.marksLink);
        final Button finalRadioButton = mRootView.findViewById(R.id.finalLink);
        final Button adjudicatorsRadioButton = mRootView.findViewById(R.id.OfficialsLink);

        // Before registration opens, or once the competition is cancelled, all four buttons are
        // hidden. The Registering branch further down re-shows buttons only for its own two
        // statuses, so for these two statuses the buttons stay hidden whichever path follows.
        if (mCompetition.status.equals("PreRegistration") || mCompetition.status.equals("Canceled") ) {
            rankRadioButton.setVisibility(Button.GONE);
            marksRadioButton.setVisibility(Button.GONE);
            finalRadioButton.setVisibility(Button.GONE);
            adjudicatorsRadioButton.setVisibility(Button.GONE);
        }

        if (urlWebView != null) {
            // Screens under 500 dp high hide the WebView. The visibility check below then fails,
            // so the buttons are wired to open the separate activity instead. Example: a device
            // reporting a height of 360 dp takes this branch, while one reporting 640 dp goes on
            // to the next test.
            if (getResources().getConfiguration().screenHeightDp < 500) { // too small screen
                urlWebView.setVisibility(View.GONE);
                urlWebView.getSettings().setBuiltInZoomControls(true);
                urlWebView.getSettings().setJavaScriptEnabled(true);
                if (progressBar != null){
                    progressBar.setVisibility(View.GONE);
                    progressBar.setIndeterminate(true);
                }
            } else if (!mCompetition.eventId.equals("?")) { // we have enough space -> WebView is possible
                urlWebView.getSettings().setBuiltInZoomControls(true);
                urlWebView.getSettings().setJavaScriptEnabled(true);
                urlWebView.setVisibility(View.VISIBLE);
                open_WDSF_page("/Ranking",urlWebView,rankRadioButton,marksRadioButton,finalRadioButton,adjudicatorsRadioButton);
            } else {
                urlWebView.setVisibility(View.VISIBLE);
                // Unknown event: no page is loaded, so no progress is shown.
                if (progressBar != null) progressBar.setVisibility(View.GONE);
            }
        }

        // if WebView is visible -> pages are loaded in it
        if (urlWebView != null && urlWebView.getVisibility() == View.VISIBLE) {
            // make rankRadioButton seem to be selected
            rankRadioButton.setBackground(getResources().getDrawable(R.drawable.shape_selected_blue_background));

            // Set WebPage target in current WebView (not in new window)
            // While a page loads, the WebView is hidden and the progress bar shown. onPageFinished
            // reverses this.
            urlWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    // Hiding the view at every start, including for links followed inside the
                    // page, keeps the previous or half-drawn page out of sight until
                    // onPageFinished shows it again.
                    if (progressBar !=null) progressBar.setVisibility(View.VISIBLE);
                    if (urlWebView !=null) urlWebView.setVisibility(View.GONE);
                }
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Each navigation is loaded by this same WebView and reported as handled by
                    // returning true, so links never leave the app for a browser. An empty URL is
                    // dropped but still counts as handled.
                    if (!url.isEmpty() && urlWebView!=null) urlWebView.loadUrl(url);
                    return true;
                }
                @Override
                public void onPageFinished(WebView view,String url) {
                    if (urlWebView !=null){
                        urlWebView.getSettings().setBuiltInZoomControls(true);
                        // Zoom and JavaScript are set again after every page, matching the
                        // settings applied before the first load.
                        urlWebView.getSettings().setJavaScriptEnabled(true);
                        urlWebView.setVisibility(View.VISIBLE);
                    }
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

            // Competitions still taking entries have no results yet, so the buttons are
            // relabelled. Rank becomes Participants, marks becomes Information (an empty suffix,
            // meaning the base competition page), final is hidden, and adjudicators shows
            // Officials.
            if (mCompetition.status.equals("RegistrationClosed") || mCompetition.status.equals("Registering")) {
                rankRadioButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The clicked button is always passed first, because open_WDSF_page
                        // highlights its first button argument and resets the other three to the
                        // plain background.
                        open_WDSF_page("/Participants", urlWebView, rankRadioButton,marksRadioButton,finalRadioButton,adjudicatorsRadioButton);
                    }
                });

                rankRadioButton.setText(R.string.Participants);
                rankRadioButton.setVisibility(View.VISIBLE);

                marksRadioButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The empty suffix loads the competition's base information page.
                        open_WDSF_page("", urlWebView, marksRadioButton,rankRadioButton,finalRadioButton,adjudicatorsRadioButton);
                    }
                });
                marksRadioButton.setVisibility(View.VISIBLE);
                marksRadioButton.setText(R.string.Information);

                finalRadioButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        open_WDSF_page("/Final",urlWebView,finalRadioButton,rankRadioButton,marksRadioButton,adjudicatorsRadioButton);
                    }
                });
                // The final button keeps a listener but is hidden, so it cannot be tapped while
                // the competition has this status.
                finalRadioButton.setVisibility(View.GONE);

                adjudicatorsRadioButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        open_WDSF_page("/Officials", urlWebView, adjudicatorsRadioButton, finalRadioButton, rankRadioButton, marksRadioButton);
                    }
                });
                adjudicatorsRadioButton.setText(R.string.AdjudicatorsOfficials);
                adjudicatorsRadioButton.setVisibility(View.VISIBLE);
            } else {
                // All other statuses keep the default labels and map each button to its result
                // page. open_WDSF_page can still drop the suffix when the date test reports that
                // the competition has not started.
                rankRadioButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        open_WDSF_page("/Ranking", urlWebView, rankRadioButton,marksRadioButton,finalRadioButton,adjudicatorsRadioButton);
                    }
                });
                marksRadioButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        open_WDSF_page("/Marks",urlWebView,marksRadioButton,rankRadioButton,finalRadioButton,adjudicatorsRadioButton);
                    }
                });
                finalRadioButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        open_WDSF_page("/Final",urlWebView,finalRadioButton,rankRadioButton,marksRadioButton,adjudicatorsRadioButton);
                    }
                });
                adjudicatorsRadioButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        open_WDSF_page("/Officials", urlWebView, adjudicatorsRadioButton,rankRadioButton,marksRadioButton,finalRadioButton);
                    }
                });
            }
        } else {
            // No WEB View needed or possible
            // reusing buttons according to competition stage
            if (mCompetition.status.equals("RegistrationClosed") || mCompetition.status.equals("Registering")) {
                rankRadioButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A null WebView sends open_WDSF_page down its Intent path. All button
                        // arguments are null, so no highlighting happens there.
                        open_WDSF_page("/Participants", null, null,null,null,null);
                    }
                });

                rankRadioButton.setText(R.string.Participants);
                rankRadioButton.setVisibility(View.VISIBLE);

                marksRadioButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        open_WDSF_page("", null, null,null,null,null);
                    }
                });
                marksRadioButton.setVisibility(View.VISIBLE);
                marksRadioButton.setText(R.string.Information);

                finalRadioButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        open_WDSF_page("/Final", null, null,null,null,null);
                    }
                });
                finalRadioButton.setVisibility(View.GONE);

                adjudicatorsRadioButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        open_WDSF_page("/Officials", null, null,null,null,null);
                    }
                });
                // Labels and visibility mirror the WebView branch so both layouts offer the same
                // pages for this status.
                adjudicatorsRadioButton.setText(R.string.AdjudicatorsOfficials);
                adjudicatorsRadioButton.setVisibility(View.VISIBLE);
            } else {
                rankRadioButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Same suffix mapping as the WebView branch, but every page opens in the
                        // separate activity.
                        open_WDSF_page("/Ranking", null, null,null,null,null);
                    }
                });
                marksRadioButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        open_WDSF_page("/Marks",null,null,null,null,null);
                    }
                });
                finalRadioButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        open_WDSF_page("/Final",null,null,null,null,null);
                    }
                });
                adjudicatorsRadioButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        open_WDSF_page("/Officials", null, null,null,null,null);
                    }
                });
            }
        }

        // The same root view is returned whichever branch ran. The listeners hold the local views
        // captured above, not mRootView.
        return mRootView;
    }

    private void open_WDSF_page(
                                final String page,
                                final WebView otherWebView,
                                final Button selectedButton,
                                final Button otherButton1,
                                final Button otherButton2,
                                final Button otherButton3) {
        // The suffix chosen here is appended to the end of the link built below.
        String pageSuffix;
        // When isCompetitionDoneOrOnGoing returns false, the result pages do not exist yet: their
        // suffix is dropped and the base page loads. Participants and Officials keep theirs.
        if (MyDate.isCompetitionDoneOrOnGoing(mCompetition.date) || page.equals("/Participants") || page.equals("/Officials")){
            // Example: when the date test returns false, "/Marks" and "/Final" become "", while
            // "/Officials" and "/Participants" are kept.
            pageSuffix = page;
        } else {
            pageSuffix ="";
        }
        // Example: type "gs", location "Paris", eventId "123", age "adult", discipline "standard",
        // id "456" and suffix "/Marks" give "gs-Paris-123/adult-standard-456/Marks". That string
        // is appended to the Event/Competition base URL below, or sent as the url extra.
        final String competitionLink = mCompetition.type + "-" + mCompetition.location + "-" + mCompetition.eventId +
                "/" + mCompetition.age + "-" + mCompetition.discipline + "-" + mCompetition.id + pageSuffix;
        // A null WebView is the only signal for the activity path. Backgrounds are changed only
        // for non-null buttons, so callers may pass nulls for buttons they do not use.
        if (otherWebView != null) {
            // we have a WebView where page can be loaded
            otherWebView.loadUrl("https://www.worlddancesport.org/Event/Competition/" + competitionLink);
            if (selectedButton!=null) selectedButton.setBackground(getResources().getDrawable(R.drawable.shape_selected_blue_background));
            if (otherButton1!=null) otherButton1.setBackground(getResources().getDrawable(R.drawable.shape_blue_background));
            if (otherButton2!=null) otherButton2.setBackground(getResources().getDrawable(R.drawable.shape_blue_background));
            if (otherButton3!=null) otherButton3.setBackground(getResources().getDrawable(R.drawable.shape_blue_background));
        } else {
            // No WebView here -> open the competition web view activity
            Intent myCompetitionWebViewIntent = new Intent(getActivity(), WDSFCompetitionWebViewActivity.class);
            // Only the relative link, without the https base, is passed as the url extra.
            // CompetitionLocation here carries just the plain location string.
            myCompetitionWebViewIntent.putExtra("url", competitionLink);
            myCompetitionWebViewIntent.putExtra("CompetitionLocation", mCompetition.location);
            // The launch uses the application context, which is not an Activity, and Android
            // requires FLAG_ACTIVITY_NEW_TASK for starting an activity from such a context.
            myCompetitionWebViewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getActivity().getApplicationContext().startActivity(myCompetitionWebViewIntent);
        }
    }
}
