/*
 * Lets the user enter a MIN and look up a profile over the network through the retained
 * NetworkFragmentForProfile, with this fragment as its DownloadCallback. A search click checks
 * connectivity and input, records the text in PreviousQuery and calls startDownloadSearch, which
 * sets the shared MainActivity downloading flag and shows the progress view. finishDownloading
 * clears that flag, restores the views and asks WDSFPersonsProvider for a person whose id is
 * PreviousQuery. A hit opens the ShowProfile fragment; a miss shows an unknown-MIN message unless
 * an exception was reported during the download. The typed text survives recreation through the
 * saved-state bundle and the static mPreviousProfile.
 */
package com.jalrilia.wdsfquickview.profile;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jalrilia.wdsfquickview.DownloadCallback;
import com.jalrilia.wdsfquickview.MainActivity;
import com.jalrilia.wdsfquickview.R;
import com.jalrilia.wdsfquickview.database.Competition;
import com.jalrilia.wdsfquickview.database.Participant;
import com.jalrilia.wdsfquickview.database.WDSFPersonsProvider;
import com.jalrilia.wdsfquickview.network.NetworkFragmentForProfile;
import com.jalrilia.wdsfquickview.util.MySnackBar;

import java.util.List;

/*
 * Fragment representing the My/Add Profile tab
 */
public class AddProfileFragment extends Fragment implements DownloadCallback
{
    // CLASS VARIABLES

    private Context mContext;
    /**
     * Static and shared by every instance, so the manager passed to the latest newInstance call is
     * the one initDetailDisplay searches for the ShowProfile fragment.
     */
    private static FragmentManager mFragmentManager;
    private String mMIN;
    /**
     * Inflated once and kept; because the instance is retained, later onCreateView calls hand back
     * this same view tree.
     */
    private View view = null;

    private static NetworkFragmentForProfile mNetworkFragmentForProfile;
    private EditText mMinInput;
    private final String CURRENT_INPUT = "CURRENT_INPUT";
    /**
     * Static, so the last input outlives any one instance; the constructor turns null into "" so
     * the equals("") checks elsewhere never hit null.
     */
    private static String mPreviousProfile;
    /**
     * Set by updateFromDownload(Exception) so finishDownloading skips the unknown-MIN message
     * after a server failure; finishDownloading resets it.
     */
    private boolean mExceptionCatched = false;
    /**
     * The MIN last sent to the server, later used as the id for the local person lookup; it stays
     * null until the first search.
     */
    private String PreviousQuery = null;

    // CONSTRUCTORS

    public AddProfileFragment()
    {
        // Required empty public constructor

        if (mPreviousProfile == null) mPreviousProfile = "";
    }

    /**
     * Seeds the static mPreviousProfile, so setupLayout and onActivityCreated prefill the input
     * with this profile.
     */
    public static AddProfileFragment newInstance(String profile, FragmentManager fragmentManager)
    {
        AddProfileFragment fragment = new AddProfileFragment();

        mPreviousProfile = profile;
        mFragmentManager = fragmentManager;

        return fragment;

    }

    /**
     * The context argument is not used; only the fragment manager is stored, and mPreviousProfile
     * keeps whatever value it already had.
     */
    public static AddProfileFragment newInstance(Context context, FragmentManager fragmentManager)
    {

        AddProfileFragment fragment = new AddProfileFragment();

        mFragmentManager = fragmentManager;

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Retaining the instance keeps the fields, including the cached view and PreviousQuery,
        // across configuration changes.
        setRetainInstance(true);

        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Instantiate or reconnect to retained NetworkFragmentForProfile
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            mNetworkFragmentForProfile = NetworkFragmentForProfile.getInstance(fragmentManager);

            ((MainActivity) activity).showRefreshButton(false);
        }

    }

    // PUBLIC METHODS


    // Inflate the layout for this fragment
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        mMIN = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("ProfileMIN", "");

        if (view == null) {
            view = inflater.inflate(R.layout.add_profile_frame_activity, container, false);
            // The application's base context is kept so getActiveNetworkInfo and the exception
            // callback can still resolve services and strings later.
            mContext = getActivity().getApplication().getBaseContext();
            setupLayout(view);
            setHasOptionsMenu(true);

            if (getActivity() != null) {
                Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
                String title = getString(R.string.MyProfile);
                if (toolbar != null) toolbar.setTitle(title);
            }
        } else {
            // View already exists: detach it from its old parent before reusing it.
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }
        return view;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mExceptionCatched = false;
        if (savedInstanceState != null) {
            String profile = savedInstanceState.getString(CURRENT_INPUT);
            // mMinInput is set by setupLayout in onCreateView, which runs before this.
            mMinInput.setText(profile);

            // After recreation, the saved text is adopted only when no previous profile is held;
            // otherwise the stored ProfileMIN preference takes over, even though the field shows
            // the saved text.
            if (mPreviousProfile.equals("")) {
                mPreviousProfile = profile;
            } else {
                mPreviousProfile = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("ProfileMIN", "");
            }
        } else if (!mPreviousProfile.equals("")) {
            // On a fresh start with a profile from newInstance, the field is filled with it; with
            // none, the ProfileMIN preference becomes the previous profile without changing the
            // field.
            mMinInput.setText(mPreviousProfile);
        } else {
            mPreviousProfile = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("ProfileMIN", "");
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);

        // Clearing first drops items left by other fragments, so only this fragment's menu is
        // shown.
        menu.clear();

        if (inflater != null) {
            inflater.inflate(R.menu.main_add_profile, menu);
        }

    }

    // PRIVATE METHODS

    private void setupLayout(View view)
    {
        mMinInput = (EditText) view.findViewById(R.id.name);
        mMinInput.setSingleLine(true);
        mMinInput.setOnEditorActionListener(new DoneOnEditorActionListener());

        if (!mPreviousProfile.equals("")) mMinInput.setText(mPreviousProfile);

        int screen_width = getResources().getConfiguration().screenWidthDp;
        Log.d("WDSF_SCREEN", "Width = " + screen_width);

        ImageButton button = (ImageButton) view.findViewById(R.id.searchButton);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null)
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

                NetworkInfo networkInfo = getActiveNetworkInfo();

                // Only a connected Wi-Fi or mobile network counts; no active network or any other
                // type shows the no-network message instead of searching.
                if (networkInfo == null || !networkInfo.isConnected() ||
                        (networkInfo.getType() != ConnectivityManager.TYPE_WIFI
                                && networkInfo.getType() != ConnectivityManager.TYPE_MOBILE)) {
                    String text = getString(R.string.No_network);
                    Snackbar.make(AddProfileFragment.this.view, text, Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                } else {

                    // Only an empty field is rejected; any other text, even spaces alone, goes on
                    // to the search.
                    if (mMinInput.getText().toString().length() < 1) {
                        // Show error
                        String text = getString(R.string.tooShortMIN);
                        Snackbar.make(AddProfileFragment.this.view, text, Snackbar.LENGTH_LONG).setAction("Action", null).show();
                    } else {
                        PreviousQuery = mMinInput.getText().toString();
                        startDownloadSearch(mMinInput.getText().toString());
                    }
                }
            }
        });
    }

    private void startDownloadSearch(String name) {
        // While any download is flagged in MainActivity, a new search does nothing and gives no
        // message.
        if (!MainActivity.ismDownloading()) {

            if (mNetworkFragmentForProfile != null) {
                String hostUrl = "https://services.worlddancesport.org/api/1/";
                // The input is trimmed and inner spaces become commas: " 101 102 " gives
                // "person?min=101,102".
                String path = "person?min=" + name.trim().replaceAll(" ", ",");
                String contentType = "application/vnd.worlddancesport.person";
                mNetworkFragmentForProfile.startDownload(hostUrl, path, contentType, this);
                MainActivity.setDownloading(true);

                // Show progress wheel and hide refresh
                view.findViewById(R.id.searchProgress).setVisibility(View.VISIBLE);
                view.findViewById(R.id.text).setVisibility(View.GONE);
            }
        }
    }

    // DownloadCallback implementation

    @Override
    public void updateFromDownload(Exception e)
    {
        // The string comes from the stored context so it resolves even when detached; the snackbar
        // is shown only while attached.
        String text = mContext.getString(R.string.server_unavailable);
        if (view != null && getActivity() != null) {
            MySnackBar.showSnackBar(text, view);
        }
        mExceptionCatched = true;
    }

    @Override
    public void updateFromDownload(String mResultValue)
    {
        // Update your UI here based on result of download.
        Activity activity = getActivity();

        if (activity != null) {

            // A null result means failure; the message then tells a missing Wi-Fi or mobile
            // connection apart from any other connection error.
            if (mResultValue == null) {
                // ERROR
                NetworkInfo networkInfo = getActiveNetworkInfo();
                if (networkInfo == null || !networkInfo.isConnected() ||
                        (networkInfo.getType() != ConnectivityManager.TYPE_WIFI
                                && networkInfo.getType() != ConnectivityManager.TYPE_MOBILE)) {
                    String text = getString(R.string.No_network);
                    Snackbar.make(AddProfileFragment.this.view, text, Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                } else {
                    String text = getString(R.string.connection_error);
                    Snackbar.make(AddProfileFragment.this.view, text, Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                }
            }

        }

    }

    @Override
    public NetworkInfo getActiveNetworkInfo()
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        // Callers treat a null result as having no network.
        if (connectivityManager == null) return null;

        return connectivityManager.getActiveNetworkInfo();
    }


    @Override
    public void updateFromDownload(Participant participant)
    {
        // Do nothing
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // With a ProfileMIN stored, finishDownloading runs without any request, which resets the
        // downloading state and views and looks up PreviousQuery at once.
        if (!mMIN.equals("")) {
            finishDownloading();
        }

    }

    @Override
    public void updateFromDownload(List<Competition> mEventList, Boolean mIsBiennal)
    {
        // Do nothing
    }

    @Override
    public void updateFromDownload(Competition mEvent)
    {
        // Do nothing
    }

    @Override
    public void updateFromDownload(List<Participant> mParticipantList)
    {
        // Do nothing
    }

    /**
     * Progress codes are ignored; only the progress view set in startDownloadSearch shows
     * activity.
     */
    @Override
    public void onProgressUpdate(int progressCode, int percentComplete) {
    }


    @Override
    public void finishDownloading()
    {
        Activity activity = getActivity();

        // The flag is cleared before the activity check, so it is reset even when the fragment is
        // detached.
        MainActivity.setDownloading(false);

        if (activity != null) {
            view.findViewById(R.id.searchProgress).setVisibility(View.GONE);

            view.findViewById(R.id.text).setVisibility(View.VISIBLE);

            // Clean up all resources
            if (mNetworkFragmentForProfile != null)
                mNetworkFragmentForProfile.cancelDownload();

            // Returns the screen orientation to the system's choice.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

            // Now show the Profile !!
            WDSFPersonsProvider mPersonsProvider = new WDSFPersonsProvider();
            // A query that never happened becomes "", so the provider always receives a string id.
            if (PreviousQuery == null) PreviousQuery = "";
            Cursor mCursor = mPersonsProvider.getPersonWithId(PreviousQuery);
            // Any row for the id counts as a found profile.
            if (mCursor != null && mCursor.getCount() > 0) {
                mCursor.close();
                initDetailDisplay();
            } else {
                if (!mExceptionCatched) {
                    String text = getString(R.string.UnknownMIN);
                    Snackbar.make(AddProfileFragment.this.view, text, Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                }
            }
        }
        // Reset on every path, so the next download starts without the earlier exception hiding
        // its message.
        mExceptionCatched = false;

    }

    private void initDetailDisplay()
    {
        if (getActivity() != null) {
            String tag = "ShowProfile";
            // An existing ShowProfile fragment in the static manager is shown again; only when
            // none is found is a new one created.
            Fragment showProfileFragment = mFragmentManager.findFragmentByTag(tag);

            if (showProfileFragment != null) {
                MainActivity.showFragment(showProfileFragment, tag);
            } else {
                MainActivity.showFragment(new ShowProfileFragment(), tag);
            }
        }

    }

    public void addProfilePicture()
    {}

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // mMinInput is null until setupLayout runs; the text is also copied to the static
        // mPreviousProfile so the next instance can show it.
        if (mMinInput != null) {
            outState.putString(CURRENT_INPUT, mMinInput.getText().toString());
            mPreviousProfile = mMinInput.getText().toString();
        }

    }

    private class DoneOnEditorActionListener implements TextView.OnEditorActionListener
    {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
        {
            // The Done action only hides the keyboard and consumes the event; it does not start a
            // search. Other actions return false and keep the default handling.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null)
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                return true;
            }
            return false;
        }
    }


}
