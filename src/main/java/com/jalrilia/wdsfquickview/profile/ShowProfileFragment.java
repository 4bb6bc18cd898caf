/*
 * Shows the user's dance license profile and, when a partner is linked, the partner's profile too.
 * A MIN is read from default shared preferences, and NetworkFragmentForPersonDetail is asked to
 * download person details. finishDownloading then rebuilds the screen from the local person,
 * license and magic providers. mMIN, mPartnerMIN and mMagic are static, so every instance shares
 * them, and so does the static javascriptInterface that a hidden WebView calls. Pictures live in
 * the app's files directory, named prefix + MIN + SUFFIX. A picture pick flows through
 * selectPicture, onActivityResult, copyPictureFile, setPicture and savePicture. MainActivity's
 * shared downloading flag and a locked screen orientation guard each download.
 */
package com.jalrilia.wdsfquickview.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.jalrilia.wdsfquickview.DownloadCallback;
import com.jalrilia.wdsfquickview.MainActivity;
import com.jalrilia.wdsfquickview.ParticipantsListActivity;
import com.jalrilia.wdsfquickview.R;
import com.jalrilia.wdsfquickview.WDSFCoupleWebViewActivity;
import com.jalrilia.wdsfquickview.database.Competition;
import com.jalrilia.wdsfquickview.database.Participant;
import com.jalrilia.wdsfquickview.database.WDSFLicensesProvider;
import com.jalrilia.wdsfquickview.database.WDSFPersonsProvider;
import com.jalrilia.wdsfquickview.database.WDSF_Min2MagicProvider;
import com.jalrilia.wdsfquickview.network.NetworkFragmentForPersonDetail;
import com.jalrilia.wdsfquickview.util.MySnackBar;
import com.jalrilia.wdsfquickview.util.MyWorld;
import com.jalrilia.wdsfquickview.util.helper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class ShowProfileFragment
        extends Fragment
        implements DownloadCallback {

    /**
     * File names take the form prefix + MIN + SUFFIX, so MIN "123" gives
     * "WDSFQezProfile_123_.jpg". The "_" that opens SUFFIX is what cleanWDSFPictures matches with
     * aMin + "_". savePicture writes PNG data into these names.
     */
    public static final String PROFILE_PREFIX = "WDSFQezProfile_";
    public static final String PARTNER_PREFIX = "WDSFQezPartner_";
    public static final String SUFFIX = "_.jpg";
    /**
     * Keys in the default SharedPreferences that hold the user's MIN and the partner's MIN. An
     * empty string means no value is set.
     */
    public static final String PROFILE_MIN_KEY = "ProfileMIN";
    public static final String PARTNER_MIN_KEY = "PartnerMIN";

    private View view = null;
    /**
     * These are static, so the values outlive a fragment instance and are read directly by the
     * static javascriptInterface. mMagic holds the last value that ajaxFinish parsed.
     */
    private static String mMIN;
    private static String mPartnerMIN;
    private static String mMagic = "";


    private AppCompatImageView My_image;
    private AppCompatImageView Partner_image;
    /**
     * Request codes passed to startActivityForResult and compared in onActivityResult. They also
     * decide which image view, MIN, prefix and dialog title the picture code uses.
     */
    public static final int IMAGE_IMPORT_REQUEST = 808;
    public static final int PARTNER_IMAGE_IMPORT_REQUEST = 809;

    private Context mContext;
    private ContentResolver mContentResolver;

    /**
     * COMPLEX_UNIT_MM converts through the display's xdpi, so the result depends on the physical
     * pixel density reported by the screen.
     */
    static private float mmToPixels (Context context, float mm) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, mm, context.getResources().getDisplayMetrics());
    }

    /**
     * Uses xdpi / 160 rather than the logical density. For example, xdpi 320 turns 100 dp into 200
     * px.
     */
    private int convertDpToPx(int dp){
        return  Math.round(dp * (getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * Set in onCreate only when an activity is present. While it is null,
     * startDownloadPersonDetail does nothing and finishDownloading skips cancelling.
     */
    private NetworkFragmentForPersonDetail mNetworkFragmentForPersonDetail;

    /**
     * Bundle keys recording whether the profile and partner detail tables are expanded.
     */
    private final String MY_INFO_STATE = "MY_INFO_STATE";
    private final String PARTNER_INFO_STATE = "PARTNER_INFO_STATE";

    @Override
    public void onCreate(Bundle SavedInstanceState){
        super.onCreate(SavedInstanceState);
        // Keeps this instance across configuration changes, so fields such as the network helper
        // survive a rotation.
        setRetainInstance(true);
        FragmentActivity activity = getActivity();
        if (activity != null) {
            mNetworkFragmentForPersonDetail = NetworkFragmentForPersonDetail.getInstance(activity.getSupportFragmentManager());
        }
        // Clears the shared flag so that startDownloadPersonDetail is not blocked by a value left
        // from another screen. The next line requires the host to be a MainActivity.
        MainActivity.setDownloading(false);
        ((MainActivity)activity).showRefreshButton(true);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Returns "" when no MIN was ever saved.
        mMIN = sp.getString(PROFILE_MIN_KEY,"");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in the field view, which manageNames, finishDownloading,
        // restoreGroupState and the click handlers all read.
        view = inflater.inflate(R.layout.show_profile_frame,container,false);

        Activity activity = getActivity();
        // mContext starts as the application's base context. It is used for file paths and
        // strings, and setupLayout replaces it with the view's context.
        mContext = activity.getApplication().getBaseContext();

        My_image = (AppCompatImageView) view.findViewById(R.id.license_picture);
        Partner_image = (AppCompatImageView) view.findViewById(R.id.partner_picture);

        // The floating button belongs to the host layout, so it is looked up in container rather
        // than in the inflated view.
        FloatingActionButton myFab = (FloatingActionButton) container.findViewById(R.id.fab);
        if (myFab != null) {
            myFab.setVisibility(View.VISIBLE);
        }

        // setupLayout runs while onCreateView is still in progress. restoreGroupState runs later,
        // in onActivityCreated, and overrides the collapsed state set here.
        setupLayout(view);

        // Without this call, onCreateOptionsMenu and onPrepareOptionsMenu are never invoked for
        // this fragment.
        setHasOptionsMenu(true);
        if (activity != null) {
            Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
            String myTitle = getString(R.string.MyProfile);
            if (toolbar != null) {
                toolbar.setTitle(myTitle);
            }
        }
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu mainOptionsMenu, MenuInflater inflater) {
        super.onCreateOptionsMenu(mainOptionsMenu, inflater);
        // Clears the host's items first, so only this screen's menu is shown.
        mainOptionsMenu.clear();
        if (inflater != null) {
            inflater.inflate(R.menu.main_show_profile, mainOptionsMenu);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // The partner-picture item is shown only when a partner MIN is known. Because mPartnerMIN
        // is static, a value set by an earlier instance also counts.
        if ((mPartnerMIN == null) || (mPartnerMIN.equals(""))) {
            menu.findItem(R.id.menu_add_partner_picture).setVisible(false);
        } else {
            menu.findItem(R.id.menu_add_partner_picture).setVisible(true);
        }
    }

    /**
     * With a stored MIN, the screen is built from saved details by finishDownloading. Otherwise
     * the persons provider is queried, and only an exactly-one-row result fills the fields and
     * starts a download. The column positions read here match those in finishDownloading: 2
     * country, 3 MIN, 4 age group, 5 sex, 6 partner name, 7 couple age group.
     */
    private void setupLayout(View fragmentView) {
        TextView mTextView = (TextView) fragmentView.findViewById(R.id.MyInfo);
        WDSFPersonsProvider wdsfPersonsProvider = new WDSFPersonsProvider();
        SharedPreferences Pref = PreferenceManager.getDefaultSharedPreferences(getContext());
        mMIN = Pref.getString(PROFILE_MIN_KEY,"");
        // A stored MIN is shown from the saved details
        if (!mMIN.equals("")) {
            // Called directly, without a network round trip, so it works from whatever details are
            // already stored locally. It also cancels any download in flight.
            finishDownloading();
            return;
        }

        // Only reached when mMIN is "", so the lookup uses the empty string.
        Cursor mPersonCursor = wdsfPersonsProvider.getPersonWithId(mMIN);

        manageNames (mPersonCursor,mTextView,R.id.license_surname,R.id.license_surname_title,R.id.license_name,R.id.license_name_title);
        // Zero rows or several rows leave the fields as the layout defines them and start no
        // download.
        if ((mPersonCursor != null) && (mPersonCursor.getCount() == 1)) {
            TextView countryView = (TextView) fragmentView.findViewById(R.id.license_country);
            countryView.setText(mPersonCursor.getString(2));
            MyWorld.setCountryFlag(countryView, mPersonCursor.getString(2), true);
            // mMIN is replaced by the MIN from the row, so the barcode and the download both use
            // the cursor's value.
            mMIN = mPersonCursor.getString(3);
            ((TextView) fragmentView.findViewById(R.id.license_min)).setText(mMIN);

            ((TextView) fragmentView.findViewById(R.id.license_sex)).setText(mPersonCursor.getString(5));
            ((TextView) fragmentView.findViewById(R.id.license_age_group)).setText(mPersonCursor.getString(4));
            ((TextView) fragmentView.findViewById(R.id.license_partner_name)).setText(mPersonCursor.getString(6));
            ((TextView) fragmentView.findViewById(R.id.license_couple_age_group)).setText(mPersonCursor.getString(7));

            // The barcode sizes are 12 mm and 45 mm converted with mmToPixels, which is based on
            // xdpi. finishDownloading sizes its barcode from logical density instead.
            Bitmap bitmap=code128.createBarCode(mMIN, BarcodeFormat.CODE_128, (int)mmToPixels(mContext,12.0f), (int)mmToPixels(mContext,45.0f));
            AppCompatImageView imgImage=(AppCompatImageView)fragmentView.findViewById(R.id.license_min_picture);
            imgImage.setImageBitmap(bitmap);
            imgImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the barcode opens the profile picture dialog.
                    managePicture(v.getContext(),IMAGE_IMPORT_REQUEST);
                }
            });

            startDownloadPersonDetail(mMIN);
        }
        // mContext is switched to the view's context only after the barcode above has been sized
        // with the earlier context.
        mContext = fragmentView.getContext();
    }

    /**
     * Fills the name and surname rows from a single-row cursor and returns the display name.
     * Column 10 is the surname, 9 the first name, and 1 a full-name fallback. It reads the field
     * view, so it must run after onCreateView has inflated it. For example, first name "Ana" and
     * surname "Lee" give "Ana Lee" and set the header text aTxt.
     */
    private String manageNames (Cursor aCursor,
                                TextView aTxt,
                                int surNameViewID,
                                int surNameTitleViewID,
                                int nameViewID,
                                int nameTitleViewID) {
        String FullName = "";
        String surName = "";
        String name = "";
        // Null, zero or several rows return "" and no view is touched.
        if ((aCursor == null) || (aCursor.getCount() != 1)) {
            return FullName;
        }

        surName = aCursor.getString(10);
        if ((surName == null) || (surName.equals(""))) {
            ((TextView)view.findViewById(surNameViewID)).setVisibility(View.GONE);
            ((TextView)view.findViewById(surNameTitleViewID)).setVisibility(View.GONE);
            // Normalised to "" so that the concatenation below never produces "null".
            surName = "";
        } else {
            TextView tv = (TextView)view.findViewById(surNameViewID);
            tv.setVisibility(View.VISIBLE);
            tv.setText(surName);
            tv = (TextView)view.findViewById(surNameTitleViewID);
            tv.setVisibility(View.VISIBLE);
        }
        name = aCursor.getString(9);
        if ((name != null) && (!name.equals(""))) {
            TextView tv = (TextView)view.findViewById(nameViewID);
            tv.setText(name);
            tv.setVisibility(View.VISIBLE);
            tv = (TextView)view.findViewById(nameTitleViewID);
            tv.setText(R.string.FirstName);
            tv.setVisibility(View.VISIBLE);
            // With no surname, the result keeps a trailing space, for example "Ana ".
            FullName = name + " " + surName;
            aTxt.setText(FullName);
        } else {
            // Column 1 is used when the first name is missing, and the title switches to the
            // full-name label.
            FullName = aCursor.getString(1);
            if ((FullName != null) && (!FullName.equals(""))) {
                TextView tv = (TextView)view.findViewById(nameViewID);
                tv.setText(FullName);
                tv.setVisibility(View.VISIBLE);
                tv = (TextView)view.findViewById(nameTitleViewID);
                tv.setText(R.string.FullName);
                tv.setVisibility(View.VISIBLE);
                aTxt.setText(FullName);
            } else {
                ((TextView)view.findViewById(nameViewID)).setVisibility(View.GONE);
                ((TextView)view.findViewById(nameTitleViewID)).setVisibility(View.GONE);
                // With neither a first name nor a full name, only the surname is returned, and the
                // header text aTxt is left unchanged.
                FullName = surName;
            }
        }

        return FullName;
    }

    /**
     * Does nothing while the shared flag says a download is running or no network helper exists.
     * The flag set here must be cleared by finishDownloading or updateFromDownload(Exception),
     * otherwise every later download is skipped. The fragment itself is passed as the
     * DownloadCallback.
     */
    private void startDownloadPersonDetail(String aMIN) {
        Activity activity = getActivity();
        if ((!MainActivity.ismDownloading())&&(mNetworkFragmentForPersonDetail != null)) {
            // SCREEN_ORIENTATION_LOCKED only exists from API 18, hence the version check. The lock
            // keeps the screen from rotating while the download runs.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && activity != null) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
            }
            ProgressBar pb = (ProgressBar) view.findViewById(R.id.DetailsOnProgress);
            if (pb != null) {
                pb.setVisibility(View.VISIBLE);
            }
            MainActivity.setDownloading(true);
            // The resource path is "person/" + MIN, requested with the vendor person media type.
            // For example, MIN "10001234" gives "person/10001234".
            mNetworkFragmentForPersonDetail.startDownload("https://services.worlddancesport.org/api/1/", "person/" + aMIN, "application/vnd.worlddancesport.person", this);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Activity activity = getActivity();
        if (activity != null) {
            // setPicture returns null until this resolver is set. Any call made from onCreateView,
            // before this point, therefore shows no picture; the pictures are loaded below.
            mContentResolver = activity.getContentResolver();

            // Move a picture saved under the partner prefix to the profile prefix
            File My_File = new File(mContext.getFilesDir() + "/" + PROFILE_PREFIX + mMIN + SUFFIX);
            // The rename happens only when no profile file exists, so an existing profile picture
            // is never overwritten. If renameTo fails, both files stay as they were.
            if (!My_File.exists()){
                File Old_File = new File(mContext.getFilesDir() + "/" + PARTNER_PREFIX + mMIN + SUFFIX);
                if (Old_File.exists()) {
                    Old_File.renameTo(My_File);
                }
            }

            if (My_File.exists()) {
                Uri uri = Uri.fromFile(My_File);
                setPicture(mContext, uri, IMAGE_IMPORT_REQUEST,My_image,mMIN,PROFILE_PREFIX);
            }

            // Move a picture saved under the profile prefix to the partner prefix
            File P_File = new File(mContext.getFilesDir() + "/" + PARTNER_PREFIX + mPartnerMIN + SUFFIX);
            if (!P_File.exists()){
                File Old_PFile = new File(mContext.getFilesDir() + "/" + PROFILE_PREFIX + mPartnerMIN + SUFFIX);
                if (Old_PFile.exists()) {
                    Old_PFile.renameTo(P_File);
                }
            }
            if (P_File.exists()) {
                Uri uri = Uri.fromFile(P_File);
                setPicture(mContext, uri, PARTNER_IMAGE_IMPORT_REQUEST,Partner_image,mPartnerMIN,PARTNER_PREFIX);
            }
            // Deletes every partner-prefixed file whose name lacks mPartnerMIN + "_", leaving only
            // the current partner's picture.
            cleanWDSFPictures(mContext,PARTNER_PREFIX,mPartnerMIN);
        }

        // Runs after onCreateView, so the saved expanded or collapsed state overrides the defaults
        // set by setupLayout.
        restoreGroupState(savedInstanceState);
    }

    /**
     * Download failed. Progress is hidden, and the message, shared flag and rotation lock are
     * handled only when attached.
     */
    @Override
    public void updateFromDownload(Exception result) {
        // The string is read through mContext before any attachment check, so mContext must
        // already be set.
        String mTxt = mContext.getString(R.string.server_unavailable);
        if (view != null && getActivity() != null) {
            MySnackBar.showSnackBar(mTxt,view);
        }
        ProgressBar pb = (ProgressBar) view.findViewById(R.id.DetailsOnProgress);
        if (pb != null) {
            pb.setVisibility(View.GONE);
        }
        Activity activity = getActivity();
        if (activity == null) return;
        MainActivity.setDownloading(false);
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    @Override
    public NetworkInfo getActiveNetworkInfo() {
        // Get a reference to the ConnectivityManager to check state of network connectivity
        ConnectivityManager connMgr = (ConnectivityManager)
                mContext.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Callers treat null as offline. The application context is used so the system service
        // lookup does not depend on the activity.
        if (connMgr == null) {
            return null;
        } else {
            return connMgr.getActiveNetworkInfo();
        }
    }

    /**
     * Progress percentages are ignored. The progress bar is only shown by
     * startDownloadPersonDetail and hidden by the result paths.
     */
    @Override
    public void onProgressUpdate(int progressCode, int percentComplete) {
    }

    /**
     * Clears the download state, then builds the profile from the local details for mMIN. There
     * are three partner cases. If a partner MIN is newly learned, it is saved and downloaded, and
     * the method returns early and runs again when that download ends. If there is no partner, the
     * partner UI is hidden and stale pictures are deleted. Otherwise the partner section, couple
     * button, couple-details link and hidden WebView are set up. The license lists come last.
     */
    @Override
    public void finishDownloading() {
        Activity activity = getActivity();
        // The flag is cleared even when detached, but the remaining work needs the activity.
        MainActivity.setDownloading(false);
        if (activity == null) return;
        if (mNetworkFragmentForPersonDetail != null) mNetworkFragmentForPersonDetail.cancelDownload();
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        Cursor mPersonDetailsCursor;
        WDSFPersonsProvider wdsfPersonsProvider = new WDSFPersonsProvider();
        // Column positions used from this cursor: 2 country, 3 MIN, 4 age group, 5 sex, 6 partner
        // name, 7 couple age group, 8 couple ID, 11 nationality, 12 national license, 13 birth
        // year, 14 partner MIN. Columns 1, 9 and 10 are read through manageNames.
        mPersonDetailsCursor = wdsfPersonsProvider.getPersonDetailsWithId(mMIN);
        TextView mTextView = (TextView) view.findViewById(R.id.MyInfo);

        String mFullName = manageNames (mPersonDetailsCursor,mTextView,R.id.license_surname,R.id.license_surname_title,R.id.license_name,R.id.license_name_title);

        // With no details, the stored MIN is cleared, so the next setupLayout runs its query path.
        // With several rows, manageNames leaves the names untouched, but the fields below still
        // come from the cursor's current row.
        if ((mPersonDetailsCursor == null) || (mPersonDetailsCursor.getCount() < 1)) {
            savePref(getContext(),PROFILE_MIN_KEY,"");
            return;
        }
        TextView countryView = (TextView) view.findViewById(R.id.license_country);
        String lCountry = mPersonDetailsCursor.getString(2);
        countryView.setText(lCountry);
        MyWorld.setCountryFlag(countryView, lCountry, true);
        mMIN = mPersonDetailsCursor.getString(3);
        // The saved preference follows the MIN in the row rather than the value that was looked
        // up.
        savePref(getContext(),PROFILE_MIN_KEY,mMIN);

        ((TextView) view.findViewById(R.id.license_min)).setText(mMIN);
        ((TextView) view.findViewById(R.id.license_sex)).setText(mPersonDetailsCursor.getString(5));
        String sTxt = mPersonDetailsCursor.getString(4);
        // An empty age group hides both the value and its title instead of showing a blank row.
        if ((sTxt == null) || sTxt.equals("")) {
            ((TextView) view.findViewById(R.id.license_age_group)).setVisibility(View.GONE);
            ((TextView) view.findViewById(R.id.license_age_group_title)).setVisibility(View.GONE);
        } else {
            ((TextView) view.findViewById(R.id.license_age_group)).setText(sTxt);
        }
        TextView mPartnerInfo = (TextView) view.findViewById(R.id.partnerInfo);
        String mPartnerName = mPersonDetailsCursor.getString(6);
        mPartnerInfo.setText(mPartnerName);
        ((TextView) view.findViewById(R.id.license_partner_name)).setText(mPartnerName);

        // For example, "Ana Lee" + " - " + "Bob Roe" gives "Ana Lee - Bob Roe". This becomes the
        // title of the participants list.
        mFullName = mFullName + " - " + mPartnerName;
        String mCoupleAgeGroup = mPersonDetailsCursor.getString(7);
        if ((mCoupleAgeGroup == null) || mCoupleAgeGroup.equals("")) {
            ((TextView) view.findViewById(R.id.license_couple_age_group)).setVisibility(View.GONE);
            ((TextView) view.findViewById(R.id.license_couple_age_group_title)).setVisibility(View.GONE);
        } else {
            ((TextView) view.findViewById(R.id.license_couple_age_group)).setText(mCoupleAgeGroup);
        }
        // Pixels per millimetre come from the logical density. Density 2.0 gives 320 dpi and about
        // 12.6 px/mm, so the barcode below is 151 by 503 px.
        float density = getResources().getDisplayMetrics().density;
        float dpi = DisplayMetrics.DENSITY_DEFAULT * density;
        float ppmm = dpi / 25.4f;

        // The couple ID is captured as final for the couple button's click handler.
        final String coupleID = mPersonDetailsCursor.getString(8);
        Bitmap bitmap=code128.createBarCode(mMIN, BarcodeFormat.CODE_128,(int)(ppmm*12.0f),(int)(ppmm*40.0f));
        AppCompatImageView imgImage=(AppCompatImageView)view.findViewById(R.id.license_min_picture);
        imgImage.setImageBitmap(bitmap);
        imgImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                managePicture(v.getContext(),IMAGE_IMPORT_REQUEST);
            }
        });
        SharedPreferences mySettings = PreferenceManager.getDefaultSharedPreferences(getContext());

        final TextView myNationalityView = ((TextView) view.findViewById(R.id.license_nationality));
        String country = mPersonDetailsCursor.getString(11);
        myNationalityView.setText(country);
        MyWorld.setCountryFlag(myNationalityView,country,true);

        sTxt = mPersonDetailsCursor.getString(12);
        if ((sTxt == null) || sTxt.equals("")) {
            ((TextView) view.findViewById(R.id.national_license)).setVisibility(View.GONE);
            ((TextView) view.findViewById(R.id.national_license_title)).setVisibility(View.GONE);
        } else {
            ((TextView) view.findViewById(R.id.national_license)).setText(sTxt);
        }
        ((TextView) view.findViewById(R.id.license_birthYear)).setText(mPersonDetailsCursor.getString(13));

        ProgressBar pb = (ProgressBar) view.findViewById(R.id.DetailsOnProgress);
        if (pb != null) { pb.setVisibility(View.GONE);}

        mTextView.setVisibility(View.VISIBLE);
        mTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.nobox, R.drawable.nobox, R.drawable.nobox, R.drawable.ic_baseline_keyboard_arrow_down_24px);

        // The detail table starts collapsed with a down arrow. Only restoreGroupState, which runs
        // after the onCreateView path, can expand it again.
        final TableLayout tlDetail = (TableLayout) view.findViewById(R.id.MyInfoDetails);
        tlDetail.setVisibility(View.GONE);

        mTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                toggleTBL(v, tlDetail);
            }
        });

        // The partner MIN comes from column 14 and is shown as "" when null.
        String detailsPartnerMIN = mPersonDetailsCursor.getString(14);
        mPartnerInfo = (TextView) view.findViewById(R.id.license_partner_min);
        mPartnerInfo.setText(detailsPartnerMIN==null?"":detailsPartnerMIN);

        // The stored partner MIN wins over the one in the details. For example, stored "" and
        // details "10005678" take the first branch: the value is saved, downloaded and the method
        // returns. The license lists and partner section are then built by the next call. The
        // download can start because the flag was cleared at the top of this method.
        mPartnerMIN = mySettings.getString(PARTNER_MIN_KEY,"");
        if ((mPartnerMIN.equals(""))&&(detailsPartnerMIN != null)&&(!detailsPartnerMIN.equals(""))) {
            mPartnerMIN = detailsPartnerMIN;
            savePref(getContext(),PARTNER_MIN_KEY,mPartnerMIN);
            startDownloadPersonDetail(mPartnerMIN);
            return;
        } else if ((detailsPartnerMIN == null)||(detailsPartnerMIN.equals(""))) {
            ((TextView) view.findViewById(R.id.partnerInfo)).setVisibility(View.GONE);
            ((TextView) view.findViewById(R.id.coupleButton)).setVisibility(View.GONE);
            // With no partner, the first call deletes every partner picture not named with the
            // user's own MIN. The second deletes profile pictures of any other MIN.
            cleanWDSFPictures(mContext,PARTNER_PREFIX,mMIN);
            cleanWDSFPictures(mContext,PROFILE_PREFIX,mMIN);
        } else {
            // If no partner row is found, the partner details stay as the layout defines them. The
            // partner licenses and picture below are still handled.
            Cursor mPartnerDetailCursor = wdsfPersonsProvider.getPersonDetailsWithId(mPartnerMIN);
            if ((mPartnerDetailCursor != null) && (mPartnerDetailCursor.getCount() >= 1)) {
                // The partner MIN is replaced by the MIN from the partner's row and saved.
                mPartnerMIN = mPartnerDetailCursor.getString(3);
                savePref(getContext(),PARTNER_MIN_KEY,mPartnerMIN);

                TextView partnerCountryView = ((TextView) view.findViewById(R.id.partner_country));
                country =mPartnerDetailCursor.getString(2);
                partnerCountryView.setText(country);
                MyWorld.setCountryFlag(partnerCountryView,country,true);

                String mPartnerSex = mPartnerDetailCursor.getString(5);
                ((TextView) view.findViewById(R.id.partner_sex)).setText(mPartnerSex);
                ((TextView) view.findViewById(R.id.partnerInfo)).setText(mPartnerName);
                ((TextView) view.findViewById(R.id.partner_age_group)).setText(mPartnerDetailCursor.getString(4));
                // The partner rows reuse the profile's couple age group, since both partners share
                // one couple value.
                if ((mCoupleAgeGroup == null) || mCoupleAgeGroup.equals("")) {
                    ((TextView) view.findViewById(R.id.partner_couple_age_group)).setVisibility(View.GONE);
                    ((TextView) view.findViewById(R.id.partner_couple_age_group_title)).setVisibility(View.GONE);
                } else {
                    ((TextView) view.findViewById(R.id.partner_couple_age_group)).setText(mCoupleAgeGroup);
                }

                // The partner barcode is sized like the user's. Tapping it opens the partner
                // picture dialog.
                bitmap=code128.createBarCode(mPartnerMIN, BarcodeFormat.CODE_128,(int)(ppmm*12.0f),(int)(ppmm*40.0f));
                imgImage=(AppCompatImageView)view.findViewById(R.id.partner_min_picture);
                imgImage.setImageBitmap(bitmap);
                imgImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        managePicture(v.getContext(),PARTNER_IMAGE_IMPORT_REQUEST);
                    }
                });

                partnerCountryView = ((TextView) view.findViewById(R.id.partner_nationality));
                country =mPartnerDetailCursor.getString(11);
                partnerCountryView.setText(country);
                MyWorld.setCountryFlag(partnerCountryView,country,true);

                sTxt = mPartnerDetailCursor.getString(12);
                if ((sTxt == null) || sTxt.equals("")) {
                    ((TextView) view.findViewById(R.id.partner_license_national)).setVisibility(View.GONE);
                    ((TextView) view.findViewById(R.id.partner_license_national_title)).setVisibility(View.GONE);
                } else {
                    ((TextView) view.findViewById(R.id.partner_license_national)).setText(sTxt);
                }

                ((TextView) view.findViewById(R.id.partner_birthYear)).setText(mPartnerDetailCursor.getString(13));

                final TextView mPartnerInfoText = (TextView) view.findViewById(R.id.partnerInfo);
                mPartnerInfoText.setVisibility(View.VISIBLE);
                final TableLayout tlPartnerInfoDetail = (TableLayout) view.findViewById(R.id.partnerInfoDetails);
                tlPartnerInfoDetail.setVisibility(View.GONE);
                mPartnerInfoText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.nobox, R.drawable.nobox, R.drawable.nobox, R.drawable.ic_baseline_keyboard_arrow_down_24px);

                mPartnerInfoText.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        toggleTBL(v, tlPartnerInfoDetail);
                    }
                });

                final String finalMyName = mFullName;
                // The couple country shown in the participants title is the partner's column 2.
                final String coupleCountry = mPartnerDetailCursor.getString(2);

                final TextView coupleButton = (TextView) view.findViewById(R.id.coupleButton);
                coupleButton.setVisibility(View.VISIBLE);
                coupleButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.nobox, R.drawable.nobox, R.drawable.nobox, R.drawable.ic_baseline_keyboard_arrow_down_24px);

                coupleButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Only a connected Wi-Fi or mobile network counts as online. Any other
                        // network type gets the no-network snackbar.
                        NetworkInfo ni = getActiveNetworkInfo();
                        if ((ni != null)
                                && ni.isConnected()
                                && ((ni.getType() == ConnectivityManager.TYPE_WIFI) || (ni.getType() == ConnectivityManager.TYPE_MOBILE))) {
                            Activity activity = getActivity();
                            if (activity == null) return;
                            Context mContext = activity.getApplicationContext();
                            Intent intent = new Intent(mContext, ParticipantsListActivity.class);
                            intent.putExtra("coupleID", coupleID);
                            // For example, the title is "Ana Lee - Bob Roe" on one line and
                            // "(Spain)" on the next.
                            intent.putExtra("Title", finalMyName + "\n(" + coupleCountry + ")");
                            // The activity is started from the application context, which requires
                            // FLAG_ACTIVITY_NEW_TASK.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.startActivity(intent);
                        } else {
                            String mTxt = getString(R.string.No_network);
                            if (v != null) {
                                MySnackBar.showSnackBar(mTxt, v);
                            }
                        }
                    }
                });

                final WebView webView = (WebView)view.findViewById(R.id.webviewDetails);
                final TextView mCoupleDetails = (TextView) view.findViewById(R.id.coupleDetails);

                // The couple-details link is made visible only when a magic for this MIN is
                // already stored. Otherwise it keeps its layout visibility.
                WDSF_Min2MagicProvider wdsf_min2MagicProvider = new WDSF_Min2MagicProvider();
                Cursor mMagicCursor = wdsf_min2MagicProvider.getMagicWithManMin(mMIN);
                if ((mMagicCursor != null) && (mMagicCursor.getCount() > 0)) {
                    TextView mCurrentTextView = (TextView) view.findViewById(R.id.coupleDetails);
                    if (mCurrentTextView != null) { mCurrentTextView.setVisibility(View.VISIBLE);}
                }

                mCoupleDetails.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        NetworkInfo ni = getActiveNetworkInfo();
                        if ((ni == null) || !ni.isConnected() || ((ni.getType() != ConnectivityManager.TYPE_WIFI) && (ni.getType() != ConnectivityManager.TYPE_MOBILE))) {
                            String mTxt = getString(R.string.No_network);
                            if (view != null) {
                                MySnackBar.showSnackBar(mTxt, view);
                            }
                            return;
                        }
                        WDSF_Min2MagicProvider wdsf_min2MagicProvider = new WDSF_Min2MagicProvider();
                        Cursor mMagicCursor = wdsf_min2MagicProvider.getMagicWithManMin(mMIN);
                        // With a stored magic, the web view activity opens with the MIN and column
                        // 3 of the magic row. Without one, the script below asks the hidden page
                        // to hand its table to ajaxFinish, so a later tap may find a stored magic.
                        if ((mMagicCursor != null) && (mMagicCursor.getCount() > 0)) {
                            TextView mCurrentTextView = (TextView) view.findViewById(R.id.coupleDetails);
                            if (mCurrentTextView != null) { mCurrentTextView.setVisibility(View.VISIBLE); }

                            // mContext here is the fragment's field, not the local variable of the
                            // couple button handler.
                            Intent intent = new Intent(mContext, WDSFCoupleWebViewActivity.class);
                            intent.putExtra("min",mMIN);
                            intent.putExtra("magic",mMagicCursor.getString(3));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.getApplicationContext().startActivity(intent);
                        } else {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                try {
                                    // Runs script in the page currently loaded in the hidden
                                    // WebView. It passes the first tbody's inner HTML to the
                                    // bridge registered below.
                                    webView.loadUrl("javascript: javascriptInterface.ajaxFinish(document.getElementsByTagName('tbody')[0].innerHTML);");
                                } catch (Exception e) {
                                    //javascript support not working...
                                }
                            }
                        }
                    }
                });

                // The bridge is registered under the same name the injected scripts call. It is
                // limited to API 17 and above, where methods annotated with @JavascriptInterface
                // are exposed.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    webView.addJavascriptInterface(new javascriptInterface(), "javascriptInterface");
                    // The WebView stays hidden and only loads the couple list page that ajaxFinish
                    // reads.
                    webView.setVisibility(View.GONE);
                    WebSettings webSettings = webView.getSettings();
                    webSettings.setJavaScriptEnabled(true);
                    webSettings.setBuiltInZoomControls(true);

                    // Each hook except shouldOverrideUrlLoading only calls super. That one loads
                    // every non-empty URL in this same WebView and returns true, so navigation
                    // never leaves it.
                    webView.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onPageFinished(WebView view, String url) {
                            super.onPageFinished(view, url);
                        }

                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            super.shouldOverrideUrlLoading(view, url);
                            if (url.isEmpty()) {
                                Log.d("URL", "empty");
                            } else {
                                webView.loadUrl(url, null);
                            }
                            return true;
                        }

                        @Override
                        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                            super.onReceivedError(view, request, error);
                        }

                        @Override
                        public void onPageStarted(WebView view, String url, Bitmap favicon) {
                            super.onPageStarted(view, url, favicon);
                        }
                    });
                    // The filter values travel in the URL fragment after '#', with this MIN as the
                    // name filter. The table later read by ajaxFinish comes from this page.
                    webView.loadUrl("https://www.worlddancesport.org/Couple/List#nameFilter=" + mMIN + "&divisionFilter=General&divisionFilter=Professional&statusFilter=Active&countryFilter=-1&ageGroupFilter=180&ageGroupFilter=179&ageGroupFilter=177&ageGroupFilter=178&ageGroupFilter=181&ageGroupFilter=182&ageGroupFilter=183&ageGroupFilter=196&ageGroupFilter=205&ageGroupFilter=206&ageGroupFilter=175&ageGroupFilter=176&formAction=go&Column=JoinDate&Direction=Ascending&page=1&pageSize=25", null);
                }
            }
            // The partner license list is filled from the license provider for mPartnerMIN.
            // helper.getListViewSize is called after the adapter is set.
            ListView mPartnerLicenses = (ListView) view.findViewById(R.id.PartnerLicenses_list);
            WDSFLicensesProvider wdsfLicensesProvider = new WDSFLicensesProvider();
            Cursor mLicenses_Cursor = wdsfLicensesProvider.getLicensesWithMIN(mPartnerMIN);
            LicenseAdapter mPartnerLicenseAdapter = new LicenseAdapter(getContext(), mLicenses_Cursor, 0);
            mPartnerLicenses.setAdapter(mPartnerLicenseAdapter);
            helper.getListViewSize(mPartnerLicenses);

            TextView mPartnerLicensesText = (TextView) view.findViewById(R.id.PartnerLicenses);
            mPartnerLicensesText.setVisibility(View.VISIBLE);
            final TableLayout tlLicensesDetail = (TableLayout) view.findViewById(R.id.PartnerLicensesDetails);
            // The license section starts expanded, and tapping its header toggles it without an
            // arrow.
            tlLicensesDetail.setVisibility(View.VISIBLE);

            mPartnerLicensesText.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    toggleTBLNoArrow(v, tlLicensesDetail);
                }
            });

            // This repeats the rename done in onActivityCreated, now with a partner MIN that may
            // have just been learned from the details.
            File P_File = new File(mContext.getFilesDir() + "/" + PARTNER_PREFIX + mPartnerMIN + SUFFIX);
            if (!(P_File.exists())) {
                File Old_PFile = new File(mContext.getFilesDir() + "/" + PROFILE_PREFIX + mPartnerMIN + SUFFIX);
                if (Old_PFile.exists()) {
                    Old_PFile.renameTo(P_File);
                }
            }
            if (P_File.exists()) {
                Uri uri = Uri.fromFile(P_File);
                setPicture(mContext, uri, PARTNER_IMAGE_IMPORT_REQUEST,Partner_image,mPartnerMIN,PARTNER_PREFIX);
            }
            // After the partner picture is shown, pictures of other partners and of other profile
            // MINs are deleted.
            cleanWDSFPictures(mContext,PARTNER_PREFIX,mPartnerMIN);
            cleanWDSFPictures(mContext,PROFILE_PREFIX,mMIN);
        }

        // The user's own license list is built on every path except the two early returns: no
        // details found, or the partner download started.
        ListView myLicensesList = (ListView) view.findViewById(R.id.licenses_list);
        WDSFLicensesProvider wdsfLicensesProvider = new WDSFLicensesProvider();
        Cursor mLicensesCursor = wdsfLicensesProvider.getLicensesWithMIN(mMIN);

        LicenseAdapter myLicensesAdapter = new LicenseAdapter(getContext(), mLicensesCursor, 0);
        myLicensesList.setAdapter(myLicensesAdapter);
        helper.getListViewSize(myLicensesList);

        TextView myLicensesText = (TextView) view.findViewById(R.id.MyLicenses);
        final TableLayout tlLicensesDetail = (TableLayout) view.findViewById(R.id.MyLicensesDetails);
        tlLicensesDetail.setVisibility(View.VISIBLE);

        myLicensesText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                toggleTBLNoArrow(v, tlLicensesDetail);
            }
        });
    }

    /**
     * Switches the table between GONE and VISIBLE and shows an up arrow while expanded. A table
     * that is INVISIBLE counts as expanded and becomes GONE.
     */
    private void toggleTBL(View v, TableLayout aTableLayout) {
        if (aTableLayout.getVisibility() == View.GONE){
            aTableLayout.setVisibility(View.VISIBLE);
            ((TextView)v).setCompoundDrawablesWithIntrinsicBounds(R.drawable.nobox, R.drawable.nobox, R.drawable.nobox, R.drawable.ic_baseline_keyboard_arrow_up_24px);
        } else {
            aTableLayout.setVisibility(View.GONE);
            ((TextView)v).setCompoundDrawablesWithIntrinsicBounds(R.drawable.nobox, R.drawable.nobox, R.drawable.nobox, R.drawable.ic_baseline_keyboard_arrow_down_24px);
        }
    }

    /**
     * Same toggle as toggleTBL, but the header's drawables stay unchanged.
     */
    private void toggleTBLNoArrow(View v, TableLayout aTableLayout) {
        if (aTableLayout.getVisibility() == View.GONE){
            aTableLayout.setVisibility(View.VISIBLE);
        } else {
            aTableLayout.setVisibility(View.GONE);
        }
    }

    /**
     * A static nested class, so it holds no reference to the fragment. It works only through the
     * static fields mMIN, mPartnerMIN and mMagic.
     */
    public static class javascriptInterface {
        /**
         * Returns true when no row exists for the man MIN or the stored magic in column 3 differs.
         * It returns false only on an exact match, which keeps duplicate rows out.
         */
        private Boolean isNewMagic(WDSF_Min2MagicProvider wdsf_min2MagicProvider, String mMIN,String mMagic){
            Cursor mMagicCursor = wdsf_min2MagicProvider.getMagicWithManMin(mMIN);
            if ((mMagicCursor != null) && (mMagicCursor.getCount() > 0)) {
                if (mMagic.equals(mMagicCursor.getString(3))) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Called from page script through the WebView bridge, off the UI thread, with table HTML.
         * It accepts the HTML only when it holds exactly one couple-detail link, and takes the
         * text after the last '-' before that tag's '>', dropping the closing quote. For example,
         * href="/Couple/Detail/x-y-42"> yields "42". If no '-' precedes the tag end, the text is
         * taken from the start of the HTML.
         */
        @JavascriptInterface
        public void ajaxFinish(final String aTxt) {
            if ((aTxt == null) || aTxt.length() == 0) return;
            // An empty profile MIN means there is no owner to store a value for.
            if (mMIN.equals("")) return;

            String [] parts = aTxt.split("href=\"/Couple/Detail/");
            // Zero links, or two or more, leave the split count different from 2, so multi-row or
            // empty results are ignored.
            if ((parts == null) || (parts.length != 2)) return;

            int hrefIndex = aTxt.indexOf("href=\"/Couple/Detail/");
            if (hrefIndex < 0) return;
            int tagEndOffset = aTxt.substring(hrefIndex).indexOf(">");
            String beforeTagEnd = aTxt.substring(0,hrefIndex+tagEndOffset);
            int lastDashIndex = beforeTagEnd.lastIndexOf("-");
            mMagic = aTxt.substring(lastDashIndex+1, hrefIndex + tagEndOffset-1);

            WDSF_Min2MagicProvider wdsf_min2MagicProvider = new WDSF_Min2MagicProvider();
            if (mMagic != null) {
                if (isNewMagic(wdsf_min2MagicProvider,mMIN,mMagic)) {
                    // The row is stored against the current profile and partner MINs only when
                    // isNewMagic reports a change.
                    wdsf_min2MagicProvider.addMagic(mMIN,mPartnerMIN,mMagic,"","OUT");
                }
            }
        }
    }

    /**
     * A null context, for example after detaching, skips the save. apply writes in the background.
     */
    private void savePref(Context aContext, String aKey, String aValue){
        if (aContext != null) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(aContext).edit();
            editor.putString(aKey, aValue);
            editor.apply();
        }
    }

    /**
     * Any type is accepted, narrowed to images through EXTRA_MIME_TYPES on API 19 and above. The
     * result arrives in onActivityResult with aImageCode. When no app can handle the request, a
     * toast is shown instead.
     */
    public void selectPicture(int aImageCode) {
        try {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*"});
            }

            startActivityForResult(intent, aImageCode);
        } catch (ActivityNotFoundException e) {
            String noApps = getResources().getString(R.string.action_no_apps);
            Toast.makeText(mContext, noApps, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The order matters. copyPictureFile writes the picked file first because setPicture decodes
     * pixels from that copy and only the bounds from the URI. savePicture then overwrites the same
     * file with the scaled bitmap as PNG. Cancelled results and unknown codes do nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        Bitmap Image = null;
        if ((requestCode == IMAGE_IMPORT_REQUEST) && (resultCode == Activity.RESULT_OK)) {
            copyPictureFile(resultData.getData(),mContext,mMIN,PROFILE_PREFIX);
            Image = setPicture(mContext, resultData.getData(), requestCode,My_image,mMIN,PROFILE_PREFIX);
            savePicture(Image,mContext,mMIN,PROFILE_PREFIX);
        }
        if ((requestCode == PARTNER_IMAGE_IMPORT_REQUEST) && (resultCode == Activity.RESULT_OK)) {
            copyPictureFile(resultData.getData(),mContext,mPartnerMIN,PARTNER_PREFIX);
            Image = setPicture(mContext, resultData.getData(), requestCode,Partner_image,mPartnerMIN,PARTNER_PREFIX);
            savePicture(Image,mContext,mPartnerMIN,PARTNER_PREFIX);
        }
    }

    /**
     * Failures are only printed, so setPicture may then decode an older file or find none and
     * return null.
     */
    private void copyPictureFile(Uri aUri,Context aContext,String aMin,String aPrefix){
        try {
            File targetFile = new File(aContext.getFilesDir() + "/" + aPrefix + aMin + SUFFIX);
            Toast.makeText(aContext, "Saving " + targetFile.getName(), Toast.LENGTH_SHORT).show();
            copy(aUri,targetFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Halves the image until another halving would drop it below the request. For example,
     * 4000x3000 against 1000 wide and 800 high gives halves of 2000 and 1500. The loop doubles to
     * 2, then stops because 1500 / 2 = 750 < 800, so the result is 2 and the image decodes as
     * 2000x1500. An image already within the request returns 1.
     */
    private static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and requested width.
            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Reads the image bounds from the URI but decodes from the stored file prefix + MIN + SUFFIX.
     * It scales the result to 35 mm wide, shows it, and makes a tap open the picture dialog. It
     * returns null when the URI or resolver is missing or decoding fails. Exceptions are printed,
     * and the bitmap so far is returned.
     */
    Bitmap setPicture(final Context aContext,
                      final Uri uri,
                      int aImageCode,
                      final AppCompatImageView aView,
                      final String aMin,
                      final String aPrefix) {

        Bitmap bitmap = null;
        final int screen_width_dp = getResources().getConfiguration().screenWidthDp;
        final int screen_height_dp = getResources().getConfiguration().screenHeightDp;
        // The requested size is the screen size minus 10 dp, converted with xdpi through
        // convertDpToPx.
        final int screen_height = convertDpToPx(screen_height_dp - 10);
        final int screen_width = convertDpToPx(screen_width_dp - 10);

        if ((uri == null) || (mContentResolver == null)) return bitmap;
        try {
            final File targetFile = new File(aContext.getFilesDir() + "/" + aPrefix + aMin + SUFFIX);

            final BitmapFactory.Options options = new BitmapFactory.Options();
            InputStream image_stream;
            image_stream = mContentResolver.openInputStream(uri);

            // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels
            // are allocated.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(image_stream, null, options);
            if (image_stream != null) image_stream.close();
            options.inSampleSize = calculateInSampleSize(options, screen_width, screen_height);
            options.inJustDecodeBounds = false;
            // The file must already exist. onActivityResult copies it first, and onActivityCreated
            // passes the file's own URI.
            bitmap = BitmapFactory.decodeFile(targetFile.getAbsolutePath(), options);
            if (bitmap == null) return null;

            int height = bitmap.getHeight();
            int width = bitmap.getWidth();

            float density = getResources().getDisplayMetrics().density;
            float dpi = DisplayMetrics.DENSITY_DEFAULT * density;
            float ppmm = dpi / 25.4f;

            //Normalize width to 35 mm
            height = (int) (height * 35.0f * ppmm / width);
            // Height is computed before width is overwritten, because it divides by the original
            // width. At density 2.0 (12.6 px/mm), a 2000x1500 bitmap becomes 440 by 330.
            width = (int) (35.0f * ppmm);

            // Passing false skips filtering, so scaling uses nearest-neighbour sampling.
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
            aView.setImageBitmap(bitmap);
            aView.setVisibility(View.VISIBLE);
            aView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The path is rebuilt when tapped, from the prefix and MIN captured by this
                    // call.
                    File targetFile = new File(aContext.getFilesDir() + "/" + aPrefix + aMin + SUFFIX);
                    openManagePictureDialog(targetFile,aView,aImageCode);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Does nothing for a null bitmap. Otherwise it overwrites the target file as PNG; the quality
     * value has no effect for PNG.
     */
    private void savePicture(final Bitmap aBitmap,Context aContext,String aMin,String aPrefix){
        if (aBitmap == null) return;
        try {
            File targetFile = new File(aContext.getFilesDir() + "/" + aPrefix + aMin + SUFFIX);
            Toast.makeText(aContext, "Saving " + targetFile.getName(), Toast.LENGTH_SHORT).show();
            OutputStream fOutputStream = new FileOutputStream(targetFile);
            aBitmap.compress(Bitmap.CompressFormat.PNG, 85, fOutputStream);
            fOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Collects only the regular files directly inside parentDir. A missing path or a non-directory
     * gives an empty list.
     */
    private static ArrayList<File> getFileList(final File parentDir) {
        final ArrayList<File> inFiles = new ArrayList<>();
        if ((parentDir == null) || (!parentDir.exists()) || (!parentDir.isDirectory())) {
            return inFiles;
        }

        final File[] files = parentDir.listFiles();
        for (final File file : files) {
            if(!file.isDirectory()) {
                inFiles.add(file);
            }
        }
        return inFiles;
    }

    /**
     * Deletes each file whose name contains the prefix but not aMin + "_". For example, with the
     * partner prefix and MIN 222, "WDSFQezPartner_111_.jpg" is deleted and
     * "WDSFQezPartner_222_.jpg" kept. Matching uses contains, so MIN "22" also keeps a file named
     * with "122_".
     */
    private void cleanWDSFPictures(Context aContext,String aPrefix,String aMin){
        if (aMin == null) return;

        final ArrayList<File> fileList = getFileList(aContext.getFilesDir());
        for (final File file : fileList) {
            if (file.getName().contains(aPrefix)&&(!file.getName().contains(aMin + "_"))) {
                file.delete();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        //save the information about expanded groups
        boolean mMyInfo = ((TableLayout)view.findViewById(R.id.MyInfoDetails)).getVisibility()==View.VISIBLE;
        // Only the two detail tables are saved. The license sections are not, because
        // restoreGroupState always expands them.
        savedInstanceState.putBoolean(MY_INFO_STATE,mMyInfo);
        boolean mPartnerInfo = ((TableLayout)view.findViewById(R.id.partnerInfoDetails)).getVisibility()==View.VISIBLE;
        savedInstanceState.putBoolean(PARTNER_INFO_STATE,mPartnerInfo);
    }

    /**
     * A null bundle collapses both detail tables with down arrows. Both license tables are made
     * visible in every case.
     */
    private void restoreGroupState (Bundle savedInstanceState){
        Boolean mMyInfo = false;
        Boolean mPartnerInfo = false;
        if ( savedInstanceState != null ) {
            mMyInfo = savedInstanceState.getBoolean(MY_INFO_STATE);
            mPartnerInfo = savedInstanceState.getBoolean(PARTNER_INFO_STATE);
        }
        final TableLayout tlDetail = (TableLayout) view.findViewById(R.id.MyInfoDetails);
        final TextView myInfo = (TextView) view.findViewById(R.id.MyInfo);
        if (mMyInfo == true) {
            tlDetail.setVisibility(View.VISIBLE);
            myInfo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.nobox, R.drawable.nobox, R.drawable.nobox,R.drawable.ic_baseline_keyboard_arrow_up_24px);
        } else {
            tlDetail.setVisibility(View.GONE);
            myInfo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.nobox, R.drawable.nobox, R.drawable.nobox,R.drawable.ic_baseline_keyboard_arrow_down_24px);
        }

        final TableLayout tlPartnerInfoDetail = (TableLayout) view.findViewById(R.id.partnerInfoDetails);
        final TextView partnerInfo = (TextView) view.findViewById(R.id.partnerInfo);
        if (mPartnerInfo == true) {
            tlPartnerInfoDetail.setVisibility(View.VISIBLE);
            partnerInfo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.nobox, R.drawable.nobox, R.drawable.nobox,R.drawable.ic_baseline_keyboard_arrow_up_24px);
        } else {
            tlPartnerInfoDetail.setVisibility(View.GONE);
            partnerInfo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.nobox, R.drawable.nobox, R.drawable.nobox,R.drawable.ic_baseline_keyboard_arrow_down_24px);
        }

        TableLayout tlLicensesDetail = (TableLayout) view.findViewById(R.id.MyLicensesDetails);
        tlLicensesDetail.setVisibility(View.VISIBLE);
        tlLicensesDetail = (TableLayout) view.findViewById(R.id.PartnerLicensesDetails);
        tlLicensesDetail.setVisibility(View.VISIBLE);
    }

    /**
     * The dialog title comes from the request code. Remove and Change are offered only when the
     * file exists and the image view is visible; otherwise Add is offered. Remove deletes the file
     * and clears the bitmap, so the next dialog finds no file and offers Add.
     */
    private void openManagePictureDialog(final File aFile, final AppCompatImageView aImage, final int imageImportRequest) {
        AlertDialog.Builder builder = new AlertDialog.Builder(aImage.getContext());

        if (imageImportRequest == IMAGE_IMPORT_REQUEST) {
            builder.setTitle(R.string.add_profile_picture);
        }
        if (imageImportRequest == PARTNER_IMAGE_IMPORT_REQUEST) {
            builder.setTitle(R.string.add_partner_picture);
        }

        builder.setNegativeButton(R.string.menu_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Do nothing.
            }
        });

        if ((aFile != null)&&(aFile.exists())&&(aImage.getVisibility() == View.VISIBLE)) {
            builder.setPositiveButton(R.string.menu_remove, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (aFile.exists()) {
                        aFile.delete();
                    }
                    aImage.setImageBitmap(null);
                }
            });
            builder.setNeutralButton(R.string.menu_change, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    selectPicture(imageImportRequest);
                }
            });
        } else {
            builder.setNeutralButton(R.string.menu_add, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    selectPicture(imageImportRequest);
                }
            });
        }
        builder.setIcon(R.mipmap.ic_launcher);
        builder.show();
    }

    /**
     * Builds the picture file path for the given request code. Codes other than the two import
     * requests open nothing.
     */
    public void managePicture(Context aContext, final int imageImportRequest) {
        if (imageImportRequest == IMAGE_IMPORT_REQUEST) {
            final File targetFile = new File(aContext.getFilesDir() + "/" + PROFILE_PREFIX + mMIN + SUFFIX);
            openManagePictureDialog(targetFile,My_image,imageImportRequest);
        }
        if (imageImportRequest == PARTNER_IMAGE_IMPORT_REQUEST) {
            final File targetFile = new File(aContext.getFilesDir() + "/" + PARTNER_PREFIX + mPartnerMIN + SUFFIX);
            openManagePictureDialog(targetFile,Partner_image,imageImportRequest);
        }
    }

    /**
     * Copies in 1 KB chunks until read returns no bytes. A null input stream returns without
     * creating dst. The nested finally blocks close the output before the input, and close the
     * input even when opening the output fails.
     */
    private void copy(Uri aUri, File dst) throws IOException {
        InputStream in = getContext().getContentResolver().openInputStream(aUri);
        if (in == null) return;
        try {
            OutputStream out = new FileOutputStream(dst);
            try {
                // Transfer bytes till EOF
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }


    /**
     * The list, string, participant and competition results of DownloadCallback are not used by
     * this screen.
     */
    @Override
    public void updateFromDownload(List<Participant> result){}

    @Override
    public void updateFromDownload(String result){}

    @Override
    public void updateFromDownload(Participant result){}

    @Override
    public void updateFromDownload(List<Competition> result, Boolean updateHolder){}

    @Override
    public void updateFromDownload(Competition result){}


    @Override
    public void onStop(){
        super.onStop();

        // On API 17 and above, while online over Wi-Fi or mobile, the hidden page's table is
        // handed to ajaxFinish once more before the screen stops, so a couple value it shows can
        // be stored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            NetworkInfo ni = getActiveNetworkInfo();
            if ((ni == null) || !ni.isConnected() || ((ni.getType() != ConnectivityManager.TYPE_WIFI) && (ni.getType() != ConnectivityManager.TYPE_MOBILE))) return;
            try {
                WebView webView = (WebView) view.findViewById(R.id.webviewDetails);
                if (webView != null) {
                    webView.loadUrl("javascript: javascriptInterface.ajaxFinish(document.getElementsByTagName('tbody')[0].innerHTML);");
                }
            } catch (Exception e){
                //javascript support not working...
            }
        }
    }
}
