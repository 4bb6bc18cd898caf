/*
 * Runs the screen for searching couples by name so they can be added as favorites, filtered by
 * division and age group. setupLayout wires the name field, the category check boxes and the
 * Professional radio button so that visibility and check state stay consistent. A search click
 * checks the network and the name length, builds the division and age-group query parts and hands
 * a request to the shared network fragment, with a static downloading flag on MainActivity
 * blocking overlapping requests. The network fragment reports back through the DownloadCallback
 * methods. After finishDownloading the result screen opens, either as a fragment in the two-pane
 * container or as a separate activity, unless an exception was reported first.
 */
package com.jalrilia.wdsfquickview.favorites;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.jalrilia.wdsfquickview.DownloadCallback;
import com.jalrilia.wdsfquickview.MainActivity;
import com.jalrilia.wdsfquickview.R;
import com.jalrilia.wdsfquickview.database.Competition;
import com.jalrilia.wdsfquickview.database.Participant;
import com.jalrilia.wdsfquickview.network.NetworkFragmentForFavorites;
import com.jalrilia.wdsfquickview.util.MySnackBar;

import java.util.List;

/**
 * Acts as the DownloadCallback for its own requests. Of the result callbacks, only the Exception
 * and String variants do anything here.
 */
public class AddFavoritesFragment extends Fragment implements DownloadCallback {

    /**
     * These keys name both this fragment's arguments and the extras passed to the result screen in
     * initDetailDisplay.
     */
    private static final String ARG_DIVISION_FILTER = "division_filter";
    private static final String ARG_DISCIPLINE_FILTER = "discipline_filter";
    private static final String ARG_AGEGROUP_FILTER = "age_group_filter";
    private static final String ARG_QUERY = "query";
    private String mDivision;
    /**
     * Static, so every instance of this fragment shares the network fragment obtained most
     * recently in onCreate.
     */
    private static NetworkFragmentForFavorites mNetworkFragmentForFavorites;
    private View view = null;
    /**
     * Set by updateFromDownload(Exception) and read and then cleared by finishDownloading, so it
     * covers a single request.
     */
    private boolean mExceptionCatch = false;
    private Context mContext;
    /**
     * Holds the name last submitted through the search button; it is what the result screen
     * receives as its query.
     */
    private String PreviousQuery = null;
    /**
     * Set in onCreateView and recomputed in initDetailDisplay, from whether the inflated layout
     * contains the result container.
     */
    private boolean mTwoPane;

    public AddFavoritesFragment() {
    }

    /**
     * Stores all three filters as arguments, although only the division filter is read back in
     * this code, in onCreateView.
     */
    public static AddFavoritesFragment newInstance(String discipline_filter, String division_filter, String ageGroup_filter) {
        AddFavoritesFragment fragment = new AddFavoritesFragment();
        Bundle args = new Bundle();
        args.putString(ARG_DISCIPLINE_FILTER, discipline_filter);
        args.putString(ARG_DIVISION_FILTER, division_filter);
        args.putString(ARG_AGEGROUP_FILTER, ageGroup_filter);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, and with it mDivision and PreviousQuery, across configuration
        // changes such as rotation.
        setRetainInstance(true);
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Looked up through the activity's support fragment manager; if there is no activity
            // yet, the static field keeps whatever value it had before.
            mNetworkFragmentForFavorites =
                    NetworkFragmentForFavorites.getInstance(activity.getSupportFragmentManager());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
            view = inflater.inflate(R.layout.add_favorite_frame_activity, container, false);
        else
            view = inflater.inflate(R.layout.add_favorite_frame_activity, container, false);

        // Get Application context.
        mContext = getActivity().getApplication().getBaseContext();

        // mDivision is fixed here, from the arguments or the fallback, and the Professional radio
        // button never changes it. It is passed on unchanged to the result screen.
        Bundle arguments = getArguments();
        if(arguments != null) {
            mDivision = arguments.getString(ARG_DIVISION_FILTER);
        }
        else {
            // Fragments created without arguments fall back to the "%" value.
            mDivision = "%";
        }

        if (view.findViewById(R.id.search_result_container) != null) {
            // The result container is only present in layouts that use two-pane mode.
            mTwoPane = true;
        }

        // Looks up the button in the parent container rather than in this fragment's view, and
        // hides it while this screen is shown.
        final FloatingActionButton floatingActionButton = (FloatingActionButton) container.findViewById(R.id.fab);
        if(floatingActionButton != null)
            floatingActionButton.setVisibility(View.INVISIBLE);

        setupLayout(view);

        setHasOptionsMenu(true);

        // Set Toolbar title.
        if(getActivity() != null) {
            Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
            String title = getString(R.string.AddFavorites);
            if (toolbar != null)
                toolbar.setTitle(title);
        }
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Removes items already added by the activity or other fragments, so the action bar shows
        // only this fragment's menu.
        menu.clear();
        // Inflate the menu; this adds items to the action bar if it is present.
        if(inflater != null)
            inflater.inflate(R.menu.main_add_favoris, menu);
    }
    /**
     * Because each listener below captures the check boxes as final locals, all coupling between
     * parent and child categories lives inside this method.
     */
    private void setupLayout(View view) {

        // Set up edit name field for search.
        final EditText nameEdit = (EditText) view.findViewById(R.id.name);

        nameEdit.setSingleLine(true);
        nameEdit.setOnEditorActionListener(new DoneOnEditorActionListener());

        final RadioButton Professional_Button = (RadioButton) view.findViewById(R.id.Professional);

        // Define check boxes.
        final CheckBox Senior = (CheckBox) view.findViewById(R.id.CategorySenior);
        final CheckBox SeniorI = (CheckBox) view.findViewById(R.id.CategorySeniorI);
        final CheckBox SeniorII = (CheckBox) view.findViewById(R.id.CategorySeniorII);
        final CheckBox SeniorIII = (CheckBox) view.findViewById(R.id.CategorySeniorIII);
        final CheckBox SeniorIV = (CheckBox) view.findViewById(R.id.CategorySeniorIV);
        final CheckBox MasterClassI = (CheckBox) view.findViewById(R.id.CategoryMasterClassI);
        final CheckBox MasterClassII = (CheckBox) view.findViewById(R.id.CategoryMasterClassII);
        final CheckBox Youth = (CheckBox) view.findViewById(R.id.CategoryYouth);
        final CheckBox Adult = (CheckBox) view.findViewById(R.id.CategoryAdult);
        final CheckBox Juvenile = (CheckBox) view.findViewById(R.id.CategoryJuvenile);
        final CheckBox JuvenileI = (CheckBox) view.findViewById(R.id.CategoryJuvenileI);
        final CheckBox JuvenileII = (CheckBox) view.findViewById(R.id.CategoryJuvenileII);
        final CheckBox Junior = (CheckBox) view.findViewById(R.id.CategoryJunior);
        final CheckBox JuniorI = (CheckBox) view.findViewById(R.id.CategoryJuniorI);
        final CheckBox JuniorII = (CheckBox) view.findViewById(R.id.CategoryJuniorII);


        // Use short labels on narrow screens in landscape orientation.
        int screenWidthDp = getResources().getConfiguration().screenWidthDp;
        Resources res = getResources();
        int orientation = res.getConfiguration().orientation;
        Log.d("WDSF_SCREEN", "Width = " + screenWidthDp);
        // For example, at 500dp wide in landscape both this test and the one below pass, so
        // Senior, Junior and Juvenile all get short labels. At 450dp only the Senior labels are
        // shortened.
        if((screenWidthDp < 600) && (orientation == Configuration.ORIENTATION_LANDSCAPE)){
            SeniorI.setText(R.string.SeniorIShort);
            SeniorII.setText(R.string.SeniorIIShort);
            SeniorIII.setText(R.string.SeniorIIIShort);
            SeniorIV.setText(R.string.SeniorIVShort);
        }
        else{
            SeniorI.setText(R.string.SeniorI);
            SeniorII.setText(R.string.SeniorII);
            SeniorIII.setText(R.string.SeniorIII);
            SeniorIV.setText(R.string.SeniorIV);
        }

        if((screenWidthDp < 400) && (orientation == Configuration.ORIENTATION_LANDSCAPE)){
            JuniorI.setText(R.string.JuniorIShort);
            JuniorII.setText(R.string.JuniorIIShort);
            JuvenileI.setText(R.string.JuvenileIShort);
            JuvenileII.setText(R.string.JuvenileIIShort);

        }
        else{
            JuniorI.setText(R.string.JuniorI);
            JuniorII.setText(R.string.JuniorII);
            JuvenileI.setText(R.string.JuvenileI);
            JuvenileII.setText(R.string.JuvenileII);
        }



            // Clears the Junior parent once both children are unchecked. When the parent is
            // already unchecked, setChecked(false) changes nothing and fires no listener, so there
            // is no loop.
            final OnCheckedChangeListener juniorListener = new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!JuniorI.isChecked() && !JuniorII.isChecked()) {
                    Junior.setChecked(false);
                }
            }
        };

        JuniorI.setOnCheckedChangeListener(juniorListener);
        JuniorII.setOnCheckedChangeListener(juniorListener);

        final OnCheckedChangeListener juvenileListener = new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!JuvenileI.isChecked() && !JuvenileII.isChecked()) {
                    Juvenile.setChecked(false);
                }
            }
        };
        JuvenileI.setOnCheckedChangeListener(juvenileListener);
        JuvenileII.setOnCheckedChangeListener(juvenileListener);


        // Does the same job for the four Senior children as the inline Junior and Juvenile
        // listeners do for theirs.
        final OnCheckedChangeListener seniorListener = new SeniorChangeListener(Senior,SeniorI,SeniorII,SeniorIII,SeniorIV);

        SeniorI.setOnCheckedChangeListener(seniorListener);
        SeniorII.setOnCheckedChangeListener(seniorListener);
        SeniorIII.setOnCheckedChangeListener(seniorListener);
        SeniorIV.setOnCheckedChangeListener(seniorListener);


        ImageButton searchButton = (ImageButton) view.findViewById(R.id.searchButton);


        // Hides the keyboard first, then goes on only if there is a connection and the name has at
        // least two characters.
        searchButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String message;
                String ageGroupFilter;
                String divisionFilter;

                 // Hide virtual keyboards.
                InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                if (imm != null)
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                NetworkInfo networkinfo = getActiveNetworkInfo();
                // Only a connected Wi-Fi or mobile network counts; any other active network type
                // gets the same No_network message as no connection at all.
                if (networkinfo == null || !networkinfo.isConnected() || (networkinfo.getType() != ConnectivityManager.TYPE_WIFI && networkinfo.getType() != ConnectivityManager.TYPE_MOBILE)) {

                    message = getString(R.string.No_network);
                    if (AddFavoritesFragment.this.view != null)
                        MySnackBar.showSnackBar(message, AddFavoritesFragment.this.view);
                } else {

                    // Check if minimum two characters are entered.
                    if(nameEdit.getText().toString().length() < 2){
                        // The length test runs on the raw text. The query is only trimmed later,
                        // in startDownloadSearch.
                        message = getString(R.string.tooShortName);
                        Snackbar.make(AddFavoritesFragment.this.view, message, Snackbar.LENGTH_LONG).setAction("Action", null).show();
                    }
                    else {
                        // Recorded before the request starts, so the result screen opened after
                        // finishDownloading gets the name that was searched.
                        PreviousQuery = nameEdit.getText().toString();

                        // Reads the checked state of each box, including boxes that are hidden, so
                        // the parent listeners must clear children when their parent is unchecked.
                        ageGroupFilter = getAgeGroupFilter(JuvenileI, JuvenileII, JuniorI, JuniorII,
                                Youth, Adult, SeniorI, SeniorII, SeniorIII, SeniorIV, MasterClassI,
                                MasterClassII, Professional_Button);

                        divisionFilter = getDivisionFilter(Professional_Button);
                        startDownloadSearch(nameEdit.getText().toString(), ageGroupFilter, divisionFilter);

                    }
                }
            }
        });

        // Fires on both check and uncheck, so the branch depends on the button's current state,
        // not on the event. Adult stays visible in both modes.
        Professional_Button.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (Professional_Button.isChecked()) {
                    Adult.setVisibility(View.VISIBLE);
                    MasterClassI.setVisibility(View.VISIBLE);
                    MasterClassII.setVisibility(View.VISIBLE);
                    // Unchecking Senior first fires its listener, which unchecks the four children
                    // and makes them INVISIBLE. The GONE calls below come after that and override
                    // it, so the rows take no space. Juvenile and Junior are handled the same way.
                    Senior.setChecked(false);
                    Senior.setVisibility(View.GONE);

                    SeniorI.setVisibility(View.GONE);
                    SeniorII.setVisibility(View.GONE);
                    SeniorIII.setVisibility(View.GONE);
                    SeniorIV.setVisibility(View.GONE);
                    Youth.setVisibility(View.GONE);
                    Juvenile.setChecked(false);
                    Juvenile.setVisibility(View.GONE);

                    JuvenileI.setVisibility(View.GONE);
                    JuvenileII.setVisibility(View.GONE);
                    Junior.setChecked(false);
                    Junior.setVisibility(View.GONE);
                    JuniorI.setVisibility(View.GONE);
                    JuniorII.setVisibility(View.GONE);

                } else {
                    Adult.setVisibility(View.VISIBLE);
                    MasterClassI.setVisibility(View.GONE);
                    MasterClassII.setVisibility(View.GONE);
                    Senior.setVisibility(View.VISIBLE);

                    // On the way back to the general mode, the child rows are shown only under
                    // parents that are still checked. After a trip through the professional mode,
                    // no parent is.
                    if (Senior.isChecked()) {
                        SeniorI.setVisibility(View.VISIBLE);
                        SeniorII.setVisibility(View.VISIBLE);
                        SeniorIII.setVisibility(View.VISIBLE);
                        SeniorIV.setVisibility(View.VISIBLE);
                    } else {
                        SeniorI.setVisibility(View.GONE);
                        SeniorII.setVisibility(View.GONE);
                        SeniorIII.setVisibility(View.GONE);
                        SeniorIV.setVisibility(View.GONE);
                    }
                    Youth.setVisibility(View.VISIBLE);
                    Juvenile.setVisibility(View.VISIBLE);

                    if (Juvenile.isChecked()) {
                        JuvenileI.setVisibility(View.VISIBLE);
                        JuvenileII.setVisibility(View.VISIBLE);
                    } else {
                        JuvenileI.setVisibility(View.GONE);
                        JuvenileII.setVisibility(View.GONE);
                    }

                    Junior.setVisibility(View.VISIBLE);

                    if (Junior.isChecked()) {
                        JuniorI.setVisibility(View.VISIBLE);
                        JuniorII.setVisibility(View.VISIBLE);
                    } else {
                        JuniorI.setVisibility(View.GONE);
                        JuniorII.setVisibility(View.GONE);
                    }
                }
            }
        });

        // Checking the parent checks all four children. Unchecking it clears them, and each child
        // change runs SeniorChangeListener, which finds the parent already unchecked.
        Senior.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (Senior.isChecked()) {
                    SeniorI.setVisibility(View.VISIBLE);
                    SeniorI.setChecked(true);
                    SeniorII.setVisibility(View.VISIBLE);
                    SeniorII.setChecked(true);
                    SeniorIII.setVisibility(View.VISIBLE);
                    SeniorIII.setChecked(true);
                    SeniorIV.setVisibility(View.VISIBLE);
                    SeniorIV.setChecked(true);
                } else {
                    // Unlike Junior and Juvenile, which use GONE, the Senior children become
                    // INVISIBLE here and so keep their space in the layout.
                    SeniorI.setVisibility(View.INVISIBLE);
                    SeniorI.setChecked(false);
                    SeniorII.setVisibility(View.INVISIBLE);
                    SeniorII.setChecked(false);
                    SeniorIII.setVisibility(View.INVISIBLE);
                    SeniorIII.setChecked(false);
                    SeniorIV.setVisibility(View.INVISIBLE);
                    SeniorIV.setChecked(false);
                }
            }
        });

        Junior.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (Junior.isChecked()) {
                    JuniorI.setVisibility(View.VISIBLE);
                    JuniorI.setChecked(true);
                    JuniorII.setVisibility(View.VISIBLE);
                    JuniorII.setChecked(true);
                } else {
                    JuniorI.setVisibility(View.GONE);
                    JuniorI.setChecked(false);
                    JuniorII.setVisibility(View.GONE);
                    JuniorII.setChecked(false);
                }
            }
        });

        Juvenile.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (Juvenile.isChecked()) {
                    JuvenileI.setVisibility(View.VISIBLE);
                    JuvenileI.setChecked(true);
                    JuvenileII.setVisibility(View.VISIBLE);
                    JuvenileII.setChecked(true);
                } else {
                    JuvenileI.setVisibility(View.GONE);
                    JuvenileI.setChecked(false);
                    JuvenileII.setVisibility(View.GONE);
                    JuvenileII.setChecked(false);
                }
            }
        });
    }

    /**
     * The returned string starts with '&' so it can be appended directly after the age-group part
     * of the query.
     */
    private String getDivisionFilter(RadioButton professionalButton) {
        String divisionFilter;
        if (professionalButton.isChecked()) {
            divisionFilter = "&division=Professional";
        } else {
            divisionFilter = "&division=General";
        }
        return divisionFilter;
    }

    // Builds the age group query part; returns "" when none or all groups are selected.
    private String getAgeGroupFilter(CheckBox JuvenileI, CheckBox JuvenileII,
            CheckBox JuniorI, CheckBox JuniorII, CheckBox Youth, CheckBox Adult,
            CheckBox SeniorI, CheckBox SeniorII, CheckBox SeniorIII, CheckBox SeniorIV,
            CheckBox Professional_MasterClassI, CheckBox Professional_MasterClassII,
            RadioButton professionalButton) {

        // Starts as if Adult were checked with one filter counted. The branches below reset it to
        // empty and zero when Adult is unchecked.
        String ageGroupFilter = "Adult";
        String separator = ",";
        String nextSeparator;
        int nbFilters = 1;
        if (professionalButton.isChecked()) {
            if (Adult.isChecked()) {
                nextSeparator = ",";
            } else {
                nextSeparator = "";
                ageGroupFilter = "";
                nbFilters = 0;
            }
            if (Professional_MasterClassI.isChecked()) {
                ageGroupFilter = ageGroupFilter + nextSeparator + "Master Class I";
                nbFilters++;
            } else {
                separator = nextSeparator;
            }
            if (Professional_MasterClassII.isChecked()) {
                ageGroupFilter = ageGroupFilter + separator + "Master Class II";
                nbFilters++;
            }
            // Three out of three, or none at all, leaves out the age-group part, so the search
            // covers every professional age group. For example, Adult and Master Class II give
            // "&ageGroup=Adult,Master Class II".
            if (nbFilters == 3 || nbFilters == 0)
                return "";
        } else {
            if (Adult.isChecked()) {
                nextSeparator = ",";
            } else {
                nextSeparator = "";
                ageGroupFilter = "";
                nbFilters = 0;
            }
            // After each box is added, nextSeparator becomes a comma, so only the first item added
            // has no leading comma.
            if (Youth.isChecked()) {
                ageGroupFilter = ageGroupFilter + nextSeparator + "Youth";
                nbFilters++;
                nextSeparator = ",";
            }

            if (JuvenileI.isChecked()) {
                ageGroupFilter = ageGroupFilter + nextSeparator + "Juvenile I";
                nbFilters++;
                nextSeparator = ",";
            }
            if (JuvenileII.isChecked()) {
                ageGroupFilter = ageGroupFilter + nextSeparator + "Juvenile II";
                nbFilters++;
                nextSeparator = ",";
            }
            if (JuniorI.isChecked()) {
                ageGroupFilter = ageGroupFilter + nextSeparator + "Junior I";
                nbFilters++;
                nextSeparator = ",";
            }
            if (JuniorII.isChecked()) {
                ageGroupFilter = ageGroupFilter + nextSeparator + "Junior II";
                nbFilters++;
                nextSeparator = ",";
            }
            if (SeniorI.isChecked()) {
                ageGroupFilter = ageGroupFilter + nextSeparator + "Senior I";
                nbFilters++;
                nextSeparator = ",";
            }
            if (SeniorII.isChecked()) {
                ageGroupFilter = ageGroupFilter + nextSeparator + "Senior II";
                nbFilters++;
                nextSeparator = ",";
            }
            // Senior IV uses separator, not nextSeparator. It keeps its initial comma when Senior
            // III was added; otherwise it takes whatever nextSeparator holds by then, which is
            // empty only if nothing at all was added.
            if (SeniorIII.isChecked()) {
                ageGroupFilter = ageGroupFilter + nextSeparator + "Senior III";
                nbFilters++;
            } else {
                separator = nextSeparator;
            }
            if (SeniorIV.isChecked()) {
                ageGroupFilter = ageGroupFilter + separator + "Senior IV";
                nbFilters++;
            }
            // Ten is the total number of general age groups counted above. For example, Youth and
            // Senior IV alone give "&ageGroup=Youth,Senior IV", and all ten give an empty string.
            if (nbFilters == 10 || nbFilters == 0)
                return "";
        }
        return "&ageGroup=" + ageGroupFilter;
    }

    /**
     * Inner class for the Senior parent. It clears the parent only after all four Senior children
     * are unchecked.
     */
    private class SeniorChangeListener implements OnCheckedChangeListener {

        final CheckBox senior;
        final  CheckBox seniorI;
        final  CheckBox seniorII;
        final  CheckBox seniorIII;
        final  CheckBox seniorIV;

        SeniorChangeListener(CheckBox mSenior, CheckBox mSeniorI, CheckBox mSeniorII,
                CheckBox mSeniorIII, CheckBox mSeniorIV) {

            senior = mSenior;
            seniorI = mSeniorI;
            seniorII = mSeniorII;
            seniorIII = mSeniorIII;
            seniorIV = mSeniorIV;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (!seniorI.isChecked() && !seniorII.isChecked() && !seniorIII.isChecked()
                    && !seniorIV.isChecked()) {
                senior.setChecked(false);
            }
        }
    }

    /**
     * Does nothing, and shows no progress, when another download is marked as running or when no
     * network fragment has been obtained.
     */
    private void startDownloadSearch(String query, String ageGroupFilter, String divisionFilter) {

        if (!MainActivity.ismDownloading()) {

            if (mNetworkFragmentForFavorites != null) {

                String url = "https://services.worlddancesport.org/api/1/";
                // Spaces inside the name become commas, and Uri.encode leaves commas as they are.
                // For example, "Anna Smith" with Youth and the general division yields
                // "couple?name=Anna,Smith&ageGroup=Youth&division=General". Spaces in the
                // age-group names become %20.
                String data = "couple?name=" + Uri.encode(query.trim().replaceAll(" ", ","), ",") + ageGroupFilter.replaceAll(" ", "%20") + divisionFilter;
                String type = "application/vnd.worlddancesport.couple";
                mNetworkFragmentForFavorites.startDownload(url, data, type, this);

                // Raised only after the request is handed off. finishDownloading lowers it again,
                // which lets the next search start.
                MainActivity.setDownloading(true);
                view.findViewById(R.id.searchProgress).setVisibility(View.VISIBLE);
                view.findViewById(R.id.text).setVisibility(View.GONE);

            }


        }
    }

    private class DoneOnEditorActionListener implements OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Done only closes the keyboard and returns true to consume the action; it does not
            // start a search. Other actions return false and get default handling.
            if (actionId == EditorInfo.IME_ACTION_DONE) {

                InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                if (imm != null)
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                return true;
            }
            return false;
        }
    }

    @Override
    public void onProgressUpdate(int progressCode, int percentComplete) {

    }

    @Override
    public void updateFromDownload(Exception result) {
        String message;
        // Uses the context stored in onCreateView, so the message is built even after the fragment
        // has lost its activity. It is shown only while both the view and the activity exist.
        message = mContext.getString(R.string.server_unavailable);
        if (view != null && getActivity() != null) {
            MySnackBar.showSnackBar(message, view);
        }
        FragmentActivity activity = getActivity();
        if(activity != null) {
            // Releases any orientation lock so the screen can rotate again after the failure.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        // Tells the following finishDownloading call not to open the result screen.
        mExceptionCatch = true;
    }

    @Override
    public void onStart() {
        super.onStart();

        final FloatingActionButton floatingActionButton = (FloatingActionButton) view.findViewById(R.id.fab);
        if(floatingActionButton != null)
            floatingActionButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public void updateFromDownload(List<Participant> listParticipants) {

    }

    @Override
    public void updateFromDownload(List<Competition> listCompetition, Boolean finish) {

    }

    @Override
    public void updateFromDownload(Participant result) {
    }

    @Override
    public void updateFromDownload(Competition competition) {
    }

    @Override
    public void updateFromDownload(String result) {

        if(getActivity() != null) {
            // Only a null result gets a message. It says whether a usable Wi-Fi or mobile network
            // exists, to tell a connection error apart from having no network. A non-null result
            // is not handled here.
            if (result == null) {
                String message;

                NetworkInfo networkinfo = getActiveNetworkInfo();
                if (networkinfo != null && networkinfo.isConnected() &&
                        (networkinfo.getType() == ConnectivityManager.TYPE_WIFI ||
                                networkinfo.getType() == ConnectivityManager.TYPE_MOBILE)) {
                    message = this.getString(R.string.connection_error);
                    Snackbar.make(view, message, Snackbar.LENGTH_LONG).setAction("Action", null).show();
                } else {
                    message = this.getString(R.string.No_network);
                    Snackbar.make(view, message, Snackbar.LENGTH_LONG).setAction("Action", null).show();
                }
            }
        }
    }

    @Override
    public NetworkInfo getActiveNetworkInfo() {
        // Goes through mContext, so it needs onCreateView to have run first. It returns null when
        // the service is missing or when no network is active.
        ConnectivityManager connectivityManager =
                (ConnectivityManager) mContext.getApplicationContext().getSystemService(
                        Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return null;
        }
        return connectivityManager.getActiveNetworkInfo();
    }

    @Override
    public void finishDownloading() {

        FragmentActivity activity = getActivity();
        // Cleared even when the fragment is detached, so a later search can start.
        MainActivity.setDownloading(false);
        if (activity != null) {
            view.findViewById(R.id.searchProgress).setVisibility(View.GONE);
            view.findViewById(R.id.text).setVisibility(View.VISIBLE);
            if (mNetworkFragmentForFavorites != null) {
                mNetworkFragmentForFavorites.cancelDownload();
            }
            // Allow screen rotation again after downloading.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        // A download that reported an exception, or that ended after this fragment was detached,
        // opens no result screen. The flag is reset afterwards so the next search starts clean.
        if (!mExceptionCatch && activity != null) {
            initDetailDisplay();
        }
        mExceptionCatch = false;
    }

    private void initDetailDisplay(){
        // Screen height in dp decides, together with the two-pane layout, where the results
        // appear.
        int height = getResources().getConfiguration().screenHeightDp;
        if (view.findViewById(R.id.search_result_container) != null) {
            // The result container is only present in layouts that use two-pane mode.
            mTwoPane = true;
        }
        else {
            mTwoPane = false;
        }

        // Both conditions must hold. For example, a two-pane layout only 480dp tall still opens
        // the separate activity.
        if(mTwoPane & height > 500) {
            Bundle arguments = new Bundle();
            // The age group is always sent as "All" and the discipline as "Favorites". Only the
            // division and the query come from this fragment's state.
            arguments.putString(ARG_AGEGROUP_FILTER, "All");
            arguments.putString(ARG_DIVISION_FILTER, mDivision);
            arguments.putString(ARG_DISCIPLINE_FILTER, "Favorites");
            arguments.putString(ARG_QUERY, PreviousQuery);
            FavoritesSearchResultDetailFragment fragment = new FavoritesSearchResultDetailFragment();
            fragment.setArguments(arguments);
            FragmentActivity activity = getActivity();
            if (activity != null) {
                activity.getSupportFragmentManager().beginTransaction()
                        .replace(R.id.search_result_container, fragment)
                        .commitAllowingStateLoss();
            }
        } else {
            Intent detailIntent = new Intent(getActivity(), FavoritesSearchResultAct.class);
            // Added because the intent is started as a new task, using the same keys as the
            // two-pane branch.
            detailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            detailIntent.putExtra(ARG_AGEGROUP_FILTER, "All");
            detailIntent.putExtra(ARG_DIVISION_FILTER, mDivision);
            detailIntent.putExtra(ARG_DISCIPLINE_FILTER, "Favorites");
            detailIntent.putExtra(ARG_QUERY, PreviousQuery);
            startActivity(detailIntent);
        }
    }
}
