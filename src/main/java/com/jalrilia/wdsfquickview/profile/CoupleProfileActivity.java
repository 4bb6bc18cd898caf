/*
 * Shows a dance couple's profile, starting from the man's MIN in the launching intent. His cached
 * person record fills the upper section. The partner MIN found in that record fills the partner
 * section, and both license lists follow. Records come from local providers; when a person is not
 * cached, NetworkFragmentForPersonDetail downloads it, and finishDownloading renders it, running a
 * second time when a partner exists (man first, then partner). MainActivity's global downloading
 * flag and an orientation lock guard each download. A hidden WebView loads the couple list
 * filtered by the man's MIN, and its JavaScript bridge extracts a magic value into
 * WDSF_Min2MagicProvider, which the couple details button needs before it can open the couple web
 * view.
 */
package com.jalrilia.wdsfquickview.profile;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;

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

import java.util.List;

/**
 * Implements DownloadCallback so the network fragment can report back to it; only the Exception
 * update and finishDownloading do work here, and the other result callbacks are empty.
 */
public class CoupleProfileActivity extends AppCompatActivity implements DownloadCallback {

	/**
	 * Intent extra keys; the title under COUPLE_NAME_KEY is expected as "man - woman" so onCreate
	 * can split it into the two full names.
	 */
	public static final String MAN_MIN_KEY = "ManMIN";
	public static final String WOMAN_MIN_KEY = "WomanMIN";
	public static final String COUPLE_ID_KEY = "COUPLE_ID";
	public static final String COUPLE_NAME_KEY = "COUPLE_NAME";

	/**
	 * Set to this activity in onCreate and setupLayout; the couple details click listener starts
	 * the web view activity through it.
	 */
	private Context mContext;
	/**
	 * Static, so each new launch overwrites them for every instance. The javascriptInterface keeps
	 * its own copy of the MINs.
	 */
	private static String mManMIN;
	private static String mWomanMIN;
	/**
	 * Taken from the intent and forwarded as the coupleID extra when the competitions button opens
	 * ParticipantsListActivity.
	 */
	private String mCoupleID;
	private static String mTitle;
	private static String mWomanFullName;
	private static String mManFullName;
	/**
	 * Written by javascriptInterface.ajaxFinish, which as a static nested class can reach only
	 * static fields; holds the last magic extracted from the page.
	 */
	private static String mMagic = "";
	/**
	 * The man's MIN as read back from column 3 of his cursor; it starts empty, so the equality
	 * test in setupLayout fails on the first pass, and it later drives the WebView filter, the
	 * magic lookup and his license list.
	 */
	private String mMIN = "";
	/**
	 * Performs the person requests; this activity is passed to it as the callback when a download
	 * starts.
	 */
	private NetworkFragmentForPersonDetail mNetworkFragmentForPersonDetail;
	private AlertDialog waiting_dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// get couple id
		Bundle extras = getIntent().getExtras();
		// Without extras no person lookup is started below, and the static couple fields keep
		// whatever an earlier launch left in them.
		if (extras!=null) {
			mManMIN = extras.getString(MAN_MIN_KEY);
			// The partner MIN is cleared on every launch; finishDownloading uses the empty value
			// to tell its first pass (man) from its second (partner).
			mWomanMIN = "";
			mCoupleID = extras.getString(COUPLE_ID_KEY);
			mTitle = extras.getString(COUPLE_NAME_KEY);
			// Example: "X Y - Z W" yields "X Y" and "Z W"; a title without " - " leaves both full
			// names unchanged.
			String[] nameParts = mTitle.split(" - ");
			if (nameParts!=null&&nameParts.length>1) {
				mManFullName = nameParts[0];
				mWomanFullName = nameParts[1];
			}
		}

		// Must come before setupLayout and every findViewById call below.
		setContentView(R.layout.show_couple_profile_frame);
		mContext = this;

		// Obtained before any download can start, because startDownloadPersonDetail does nothing
		// while this is null.
		mNetworkFragmentForPersonDetail = NetworkFragmentForPersonDetail.getInstance(getSupportFragmentManager());

		// Setup Layout
		setupLayout();

		final Toolbar toolbar  = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		if (toolbar!=null) toolbar.setTitle(getTitle());

		// Show the Up button in the action bar.
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			// Replaces the toolbar title set just above with the couple title from the intent.
			actionBar.setTitle(mTitle);
		}

		if (extras!=null) {
			// load additional data
			WDSFPersonsProvider provider = new WDSFPersonsProvider();
			// Cache check for the man: a miss starts a network download, while a hit renders at
			// once through finishDownloading, which then also takes care of the partner.
			Cursor cursor = provider.getPersonWithId(mManMIN);
			if (cursor == null || cursor.getCount() == 0) {
				// If no cached data, get data from network
				startDownloadPersonDetail(mManMIN);
			} else {
				finishDownloading();
			}
		}

		// Eventuell gespeicherter STATE:
		restoreGroupState(savedInstanceState);

	}

	/**
	 * Pre-fills the man's section from the basic person record before the detail render in
	 * finishDownloading; apart from the header text, nothing is set unless the cursor has exactly
	 * one row.
	 */
	private void setupLayout() {

		TextView tvMyInfo = (TextView) findViewById(R.id.MyInfo);
		tvMyInfo.setText(mManFullName);

		WDSFPersonsProvider provider = new WDSFPersonsProvider();
		Cursor cursor;
		// Because mMIN starts empty, this shortcut fires only when it already holds the man's MIN;
		// then the full render in finishDownloading is used instead of this partial one.
		if (mMIN.equals(mManMIN)) {
			// if already downloaded in this activity, do not download again
			finishDownloading();
			return;
		} else {
			// get data form provider
			cursor = provider.getPersonWithId(mManMIN);
			manageNames(cursor, tvMyInfo, R.id.license_surname, R.id.license_surname_title, R.id.license_name, R.id.license_name_title, mManFullName);
			// Basic record columns used here: 2 country, 3 MIN, 4 age group, 5 sex, 6 partner
			// name, 7 couple age group.
			if (cursor != null && cursor.getCount() == 1) {
				final TextView tvCountry = (TextView) findViewById(R.id.license_country);
				tvCountry.setText(cursor.getString(2));
				MyWorld.setCountryFlag(tvCountry, cursor.getString(2), true);

				mMIN = cursor.getString(3);
				final TextView tvMIN = (TextView) findViewById(R.id.license_min);
				tvMIN.setText(mMIN);
				// The MIN is kept in its view but hidden together with its title.
				tvMIN.setVisibility(View.GONE);
				(((TextView) findViewById(R.id.license_min_title))).setVisibility(View.GONE);
				((TextView) findViewById(R.id.license_sex)).setText(cursor.getString(5));
				((TextView) findViewById(R.id.license_age_group)).setText(cursor.getString(4));
				((TextView) findViewById(R.id.license_partner_name)).setText(cursor.getString(6));
				((TextView) findViewById(R.id.license_couple_age_group)).setText(cursor.getString(7));

				// Bild verstecken
				((AppCompatImageView) findViewById(R.id.license_min_picture)).setVisibility(View.GONE);
			}
		}

		mContext = this;
	}

	/**
	 * Name praktisch oder offiziell
	 * @param cursor 9: FirstName, 10: FamilyName
	 */
	private String manageNames(Cursor cursor, TextView tvName, int familyNameView, int familyNameTitle, int firstNameView, int firstNameTitle, String fullName) {

		// Fills the name rows and the header from columns 9 (first name) and 10 (family name) only
		// when the cursor has exactly one row; otherwise no view changes and the result is an
		// empty string.
		String name = "";
		if (cursor != null && cursor.getCount() == 1) {
			// FamilyName
			String familyName = cursor.getString(10);
			if (familyName != null && !familyName.equals("")) {
				TextView tvFamilyName = ((TextView) findViewById(familyNameView));
				tvFamilyName.setVisibility(View.VISIBLE);
				tvFamilyName.setText(familyName);
				((TextView) findViewById(familyNameTitle)).setVisibility(View.VISIBLE);
				name = familyName;
			} else {
				((TextView) findViewById(familyNameView)).setVisibility(View.GONE);
				((TextView) findViewById(familyNameTitle)).setVisibility(View.GONE);
			}
			// FirstName
			String firstName = cursor.getString(9);
			// First name wins: with first "A" and family "B" the header becomes "A B"; with an
			// empty family name it becomes "A " because name was still empty.
			if (firstName != null && !firstName.equals("")) {
				// firstName bevorzugen
				TextView tvfirstName = ((TextView) findViewById(firstNameView));
				tvfirstName.setText(firstName);
				tvfirstName.setVisibility(View.VISIBLE);
				TextView tvFirstNameTitle = (TextView) findViewById(firstNameTitle);
				tvFirstNameTitle.setText(R.string.FirstName);
				tvFirstNameTitle.setVisibility(View.VISIBLE);
				name = firstName + " " + name;
				tvName.setText(name);
			} else if (fullName != null && !fullName.equals("")) {
				// fullName
				TextView tvFullName = ((TextView) findViewById(firstNameView));
				// Without a first name, the full name from the intent title goes into the
				// first-name row, relabelled with the FullName string, and into the header.
				tvFullName.setText(fullName);
				tvFullName.setVisibility(View.VISIBLE);
				TextView tvFirstNameTitle = (TextView) findViewById(firstNameTitle);
				tvFirstNameTitle.setText(R.string.FullName);
				tvFirstNameTitle.setVisibility(View.VISIBLE);
				tvName.setText(fullName);
				name = fullName;
			} else {
				((TextView) findViewById(firstNameView)).setVisibility(View.GONE);
				((TextView) findViewById(firstNameTitle)).setVisibility(View.GONE);
			}
		}
		// Returns the header text built above, or the family name alone when neither a first name
		// nor a full name is available.
		return name;
	}

	/**
	 * Allows at most one download at a time across the app: if MainActivity's flag is already set
	 * or the fragment is missing, the call does nothing and the progress bar stays hidden.
	 */
	private void startDownloadPersonDetail(String min) {
		if (!MainActivity.ismDownloading() && mNetworkFragmentForPersonDetail != null) {
			// lock rotation while downloading
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				// A rotation would recreate the activity during the download; finishDownloading
				// releases the lock. SCREEN_ORIENTATION_LOCKED exists only from API 18, hence the
				// version check.
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
			}
			// show progressbar
			ProgressBar pb = (ProgressBar) findViewById(R.id.DetailsOnProgress);
			if (pb!=null) pb.setVisibility(View.VISIBLE);
			// The flag is set before the request starts, so any further call made in the meantime
			// is refused.
			MainActivity.setDownloading(true);
			// Requests "person/" plus the MIN relative to the service base address, asking for the
			// person media type.
			mNetworkFragmentForPersonDetail.startDownload("https://services.worlddancesport.org/api/1/", "person/" + min,
					"application/vnd.worlddancesport.person", this);
		}
	}

	/*
	 *
	 * NETWORK INFO
	 *
	 */
	@Override
	public void updateFromDownload(Exception e) {
		// show error in snackbar
		String msg = getString(R.string.server_unavailable);
		// snackbar
		FrameLayout fl = (FrameLayout) findViewById(R.id.frameLayout);
		// Every download failure is handled the same way: a server-unavailable snackbar, a hidden
		// progress bar and a cleared global flag so another download can start; the exception
		// itself is not inspected.
		if (fl !=null) MySnackBar.showSnackBar(msg, fl);
		// hide progressbar
		ProgressBar pb = (ProgressBar) findViewById(R.id.DetailsOnProgress);
		if (pb!=null) pb.setVisibility(View.GONE);
		MainActivity.setDownloading(false);
	}
	/**
	 * Result types used by other downloads; nothing to do for them on this screen.
	 */
	@Override
	public void updateFromDownload(Competition result) {
	}
	@Override
	public void updateFromDownload(String result) {
	}
	@Override
	public void updateFromDownload(List<Competition> result, Boolean refreshList) {
	}
	@Override
	public void updateFromDownload(Participant result) {
	}
	@Override
	public void updateFromDownload(List<Participant> result) {
	}
	@Override
	public void onProgressUpdate(int progressCode, int percentComplete) {
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	// Check network connection
	@Override
	public NetworkInfo getActiveNetworkInfo() {
		// Returns null when the connectivity service is unavailable, and callers treat null as
		// offline.
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null) {
			return null;
		}
		return connectivityManager.getActiveNetworkInfo();
	}
    
    /**
     * DownloadCallback completion step, also called directly on a cache hit. It renders the man
     * from getPersonDetailsWithId. Then it either looks up the partner (first pass) or renders the
     * partner, the buttons, the WebView and both license lists (second pass, or the only pass when
     * there is no partner).
     */
    @Override
	public void finishDownloading() {

		MainActivity.setDownloading(false);
		if (mNetworkFragmentForPersonDetail !=null) {
			// The fragment's request is cancelled whether this was reached from a download or from
			// the cache.
			mNetworkFragmentForPersonDetail.cancelDownload();
		}
		// enable rotation
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

		WDSFPersonsProvider provider = new WDSFPersonsProvider();
		Cursor cursor;
		// Detail record columns used below: 2 country, 3 MIN, 4 age group, 5 sex, 7 couple age
		// group, 9 first name, 10 family name, 11 nationality, 12 national license, 13 birth year,
		// 14 partner MIN.
		cursor = provider.getPersonDetailsWithId(mManMIN);

		// Name anzeigen
		final TextView tvMyInfo = (TextView)findViewById(R.id.MyInfo);
		manageNames(cursor, tvMyInfo, R.id.license_surname, R.id.license_surname_title, R.id.license_name, R.id.license_name_title, mManFullName);

		// This test accepts one or more rows, while manageNames needs exactly one; with several
		// rows the name rows are skipped but everything else still renders from the current row.
		if (cursor != null && cursor.getCount() >= 1) {
			// Country
			final TextView tvCountry = (TextView)findViewById(R.id.license_country);
			tvCountry.setText(cursor.getString(2));
			MyWorld.setCountryFlag(tvCountry, cursor.getString(2), true);

			mMIN = cursor.getString(3);
			final TextView tvMIN = (TextView)findViewById(R.id.license_min);
			tvMIN.setText(mMIN);
			tvMIN.setVisibility(View.GONE);
			((TextView) findViewById(R.id.license_min_title)).setVisibility(View.GONE);
			((TextView)findViewById(R.id.license_sex)).setText(cursor.getString(5));

			// An empty age group hides both the value and its title, so no blank row appears.
			String ageGroup = cursor.getString(4);
			if (ageGroup != null && !ageGroup.equals("")) {

				TextView tvAgeGroup = ((TextView)findViewById(R.id.license_age_group));
				tvAgeGroup.setText(ageGroup);
			} else {

				((TextView)findViewById(R.id.license_age_group)).setVisibility(View.GONE);
				((TextView)findViewById(R.id.license_age_group_title)).setVisibility(View.GONE);
			}
			// Captured for the competitions title, e.g. "X Y - Z W".
			final String myFullName = mManFullName + " - " + mWomanFullName;
			// Couple Age Group
			final String coupleAgeGroup = cursor.getString(7);
			if (coupleAgeGroup != null && !coupleAgeGroup.equals("")) {

				((TextView)findViewById(R.id.license_couple_age_group)).setText(coupleAgeGroup);
			} else {

				((TextView)findViewById(R.id.license_couple_age_group)).setVisibility(View.GONE);
				((TextView)findViewById(R.id.license_couple_age_group_title)).setVisibility(View.GONE);
			}

			// Bild verstecken
			((AppCompatImageView)findViewById(R.id.license_min_picture)).setVisibility(View.GONE);

			final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);

			// Nationality
			final TextView tvNationality = ((TextView)findViewById(R.id.license_nationality));
			tvNationality.setText(cursor.getString(11));
			MyWorld.setCountryFlag(tvNationality, cursor.getString(11), true);
			tvNationality.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Each tap on the nationality flips the shared CountriesMenuVisible
					// preference; apply saves it in the background.
					boolean visible = settings.getBoolean("CountriesMenuVisible", false);
					SharedPreferences.Editor prefEditor = settings.edit();
					prefEditor.putBoolean("CountriesMenuVisible", !visible);
					prefEditor.apply();
				}
			});

			// national License
			String nationalLicense = cursor.getString(12);
			if (nationalLicense != null && !nationalLicense.equals("")) {

				((TextView)findViewById(R.id.national_license)).setText(nationalLicense);
			} else {

				((TextView)findViewById(R.id.national_license)).setVisibility(View.GONE);
				((TextView)findViewById(R.id.national_license_title)).setVisibility(View.GONE);
			}

			// BirthYear
			((TextView)findViewById(R.id.license_birthYear)).setText(cursor.getString(13));

			final ProgressBar pb = (ProgressBar)findViewById(R.id.DetailsOnProgress);
			if (pb!=null) pb.setVisibility(View.GONE);

			// TextView sichtbar machen
			tvMyInfo.setVisibility(View.VISIBLE);
			// The header starts collapsed with a down arrow; restoreGroupState may reopen it when
			// it runs after this method.
			tvMyInfo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.nobox, R.drawable.nobox, R.drawable.nobox, R.drawable.ic_baseline_keyboard_arrow_down_24px);
			final TableLayout tlMyInfoDetail = (TableLayout)findViewById(R.id.MyInfoDetails);
			tlMyInfoDetail.setVisibility(View.GONE);
			// listener auf textview setzen
			tvMyInfo.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					toggleTBL(v, tlMyInfoDetail);
				}
			});
			// nun das partner Info
			String partnerMin = cursor.getString(14);
			TextView tvPartnerMin = (TextView) findViewById(R.id.license_partner_min);
			// A null partner MIN becomes empty so the equals tests below can run; an empty value
			// means there is no partner.
			if (partnerMin==null) partnerMin="";
			tvPartnerMin.setText(partnerMin);
			tvPartnerMin.setVisibility(View.GONE);
			(((TextView) findViewById(R.id.license_partner_min_title))).setVisibility(View.GONE);

			// First pass: the partner MIN has not been taken yet. It is stored before the lookup
			// so that the next finishDownloading call takes the else branch. Example: the man is
			// rendered, partner MIN P is found and cached, so finishDownloading runs again and
			// renders P.
			if (mWomanMIN.equals("")&&!partnerMin.equals("")) {
				// partner not handled yet in this activity
				mWomanMIN = partnerMin;
				cursor = provider.getPersonWithId(mWomanMIN);
				if (cursor == null || cursor.getCount() == 0) {
					// If no cached data, get data from network
					startDownloadPersonDetail(mWomanMIN);
				} else {
					// The recursion stops after one level, because mWomanMIN is now non-empty and
					// the nested call cannot enter this branch again.
					finishDownloading();
				}
			} else {
				// Reached on the second pass, or on the only pass when there is no partner.
				if (!partnerMin.equals("")) {
					// Partner
					cursor = provider.getPersonDetailsWithId(mWomanMIN);
					if (cursor != null && cursor.getCount() >= 1) {
						// mWomanMIN is replaced by the MIN as stored in the partner's own record.
						mWomanMIN = cursor.getString(3);
						// Country
						final TextView tvPCountry = (TextView) findViewById(R.id.partner_country);
						tvPCountry.setText(cursor.getString(2));
						MyWorld.setCountryFlag(tvPCountry, cursor.getString(2), true);

						// Sex
						String sex = cursor.getString(5);
						((TextView) findViewById(R.id.partner_sex)).setText(sex);
						TextView tvPartnerInfo = (TextView) findViewById(R.id.partnerInfo);
						// Name praktisch oder offiziell
						String FirstName = cursor.getString(9);
						String FamilyName = cursor.getString(10);
						// Plain concatenation of columns 9 and 10, whereas the man's header goes
						// through manageNames.
						String PartnerName = FirstName + " " + FamilyName;
						tvPartnerInfo.setText(PartnerName);
						((TextView) findViewById(R.id.license_partner_name)).setText(PartnerName);

						// PartnerAgeGroup
						((TextView) findViewById(R.id.partner_age_group)).setText(cursor.getString(4));

						// Couple Age Group
						if (coupleAgeGroup != null && !coupleAgeGroup.equals("")) {

							((TextView) findViewById(R.id.partner_couple_age_group)).setText(coupleAgeGroup);
						} else {

							((TextView) findViewById(R.id.partner_couple_age_group)).setVisibility(View.GONE);
							((TextView) findViewById(R.id.partner_couple_age_group_title)).setVisibility(View.GONE);
						}

						// Bild verstecken
						((AppCompatImageView) findViewById(R.id.partner_min_picture)).setVisibility(View.GONE);

						// Nationality
						TextView tvPartnerNationality = ((TextView) findViewById(R.id.partner_nationality));
						tvPartnerNationality.setText(cursor.getString(11));
						MyWorld.setCountryFlag(tvPartnerNationality, cursor.getString(11), true);

						// National License
						String PartnerLicenseNational = cursor.getString(12);
						if (PartnerLicenseNational != null && !PartnerLicenseNational.equals("")) {

							((TextView) findViewById(R.id.partner_license_national)).setText(PartnerLicenseNational);
						} else {
							((TextView) findViewById(R.id.partner_license_national)).setVisibility(View.GONE);
							((TextView) findViewById(R.id.partner_license_national_title)).setVisibility(View.GONE);
						}

						// BIRTHYEAR
						((TextView) findViewById(R.id.partner_birthYear)).setText(cursor.getString(13));

						// Partner Info TextView sichtbar machen
						tvPartnerInfo = (TextView) findViewById(R.id.partnerInfo);
						tvPartnerInfo.setVisibility(View.VISIBLE);
						final TableLayout tlPartnerInfoDetail = (TableLayout) findViewById(R.id.partnerInfoDetails);
						tlPartnerInfoDetail.setVisibility(View.GONE);
						tvPartnerInfo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.nobox, R.drawable.nobox, R.drawable.nobox, R.drawable.ic_baseline_keyboard_arrow_down_24px);
						// listener auf textview setzen
						tvPartnerInfo.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								toggleTBL(v, tlPartnerInfoDetail);
							}
						});

						// Couple Competitions
						final String partnerCountry = cursor.getString(2);
						final TextView tvCouple = (TextView) findViewById(R.id.coupleButton);
						tvCouple.setVisibility(View.VISIBLE);
						tvCouple.setText(R.string.Competitions);
						tvCouple.setCompoundDrawablesWithIntrinsicBounds(R.drawable.nobox, R.drawable.nobox, R.drawable.nobox, R.drawable.ic_baseline_keyboard_arrow_down_24px);
						tvCouple.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
							NetworkInfo networkInfo = getActiveNetworkInfo();
							// Only Wi-Fi and mobile connections count as online; any other
							// connection type gets the no-network snackbar.
							if (networkInfo != null && networkInfo.isConnected()
									&& (networkInfo.getType() == ConnectivityManager.TYPE_WIFI || networkInfo.getType() == ConnectivityManager.TYPE_MOBILE)) {
								// Wifi or Mobile
								Context context = getApplicationContext();
								Intent intent = new Intent(context, ParticipantsListActivity.class);
								intent.putExtra("coupleID", mCoupleID);
								// Title example: "X Y - Z W" on the first line and "(C)" on the
								// second, where C is the partner's country.
								intent.putExtra("Title", myFullName + "\n" + "(" + partnerCountry + ")");
								// The activity is started from the application context, which
								// requires FLAG_ACTIVITY_NEW_TASK.
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(intent);

							} else {
								// Not connected
								String msg = getString(R.string.No_network);
								if (v != null)
									MySnackBar.showSnackBar(msg, v);
							}
							}
						});

						// Couple Details
						final WebView wvDetails = (WebView) findViewById(R.id.webviewDetails);
						// Couple Details
						TextView tvCoupleDetails = (TextView) findViewById(R.id.coupleDetails);
						// The couple details button is made visible only when a magic is already
						// cached for the man's MIN.
						cursor = new WDSF_Min2MagicProvider()
								.getMagicWithManMin(mMIN);
						if (cursor != null && cursor.getCount() > 0) {
							tvCoupleDetails = (TextView) findViewById(R.id.coupleDetails);
							if (tvCoupleDetails!=null) tvCoupleDetails.setVisibility(View.VISIBLE);
						}
						tvCoupleDetails.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								NetworkInfo networkInfo = getActiveNetworkInfo();
								if (networkInfo != null && networkInfo.isConnected()
										&& (networkInfo.getType() == ConnectivityManager.TYPE_WIFI || networkInfo.getType() == ConnectivityManager.TYPE_MOBILE)) {
									// Wifi or Mobile

									Cursor cursor = new WDSF_Min2MagicProvider()
											.getMagicWithManMin(mMIN);
									// The lookup is repeated at click time because the bridge may
									// have stored a magic since this screen was built.
									if (cursor != null && cursor.getCount() > 0
											) {

										Intent intent = new Intent(mContext,
												WDSFCoupleWebViewActivity.class);
										intent.putExtra("min", mMIN);
										// Column 3 of the min-to-magic row holds the magic, the
										// same column that isNewMagic compares.
										intent.putExtra("magic", cursor.getString(3));
										intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										Context context = mContext.getApplicationContext();
										context.startActivity(intent);

									} else {

										if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
											try {
												// With no cached magic, the hidden page is asked to
												// pass its first table body to ajaxFinish, which
												// extracts and stores it so a later click can open
												// the details page; any exception from the call is
												// ignored.
												wvDetails.loadUrl("javascript: javascriptInterface.ajaxFinish(document.getElementsByTagName('tbody')[0].innerHTML);");
											} catch (Exception e) {}
										}
									}
								} else {
									// Not connected
									String msg = getString(R.string.No_network);
									if (v != null) MySnackBar.showSnackBar(msg, v);
								}
							}
						});

						// WebView MIN Details
						wvDetails.setVisibility(View.GONE);

						// From API 17 only methods marked @JavascriptInterface are exposed to the
						// page, and the bridge and both harvesting calls are limited to those
						// versions.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {

							// The bridge receives the MINs as they are now, so a later launch that
							// overwrites the static fields does not change what this page stores.
							wvDetails.addJavascriptInterface(new javascriptInterface(mManMIN, mWomanMIN), "javascriptInterface");

							final WebSettings webSettings = wvDetails.getSettings();
							webSettings.setJavaScriptEnabled(true);
							webSettings.setBuiltInZoomControls(true);

							// spart Datenverkehr
							webSettings.setBlockNetworkImage(true);
							// With image blocking and no automatic image loading the hidden page
							// loads only its markup, which is all the bridge reads.
							webSettings.setLoadsImagesAutomatically(false);

							wvDetails.setWebViewClient(new WebViewClient() {
								public void onPageFinished(WebView view, String url)
								{
									super.onPageFinished(view, url);
								}

								@Override
								public boolean shouldOverrideUrlLoading(WebView view, String url) {
									// Every navigation stays inside this WebView: returning true
									// keeps the system from handling it, and empty URLs are only
									// logged.
									if (url.isEmpty()) {
										Log.d("URL", "empty");
									} else {
										wvDetails.loadUrl(url, null);
									}
									return true;
								}

								@Override
								public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
									super.onReceivedError(view, request, error);
								}

								@Override
								public void onPageStarted (WebView view, String url, Bitmap favicon) {
									super.onPageStarted(view, url, favicon);
								}
							});

							// Loads the couple list with the man's MIN as its name filter, passed
							// in the URL fragment together with a fixed set of other filters.
							wvDetails.loadUrl("https://www.worlddancesport.org/Couple/List#" +
									"nameFilter="+mMIN+
									"&" +
									"divisionFilter=General&divisionFilter=Professional&statusFilter=Active&countryFilter=-1&ageGroupFilter=180&ageGroupFilter=179&ageGroupFilter=177&ageGroupFilter=178&ageGroupFilter=181&ageGroupFilter=182&ageGroupFilter=183&ageGroupFilter=196&ageGroupFilter=205&ageGroupFilter=206&ageGroupFilter=175&ageGroupFilter=176&formAction=go&Column=JoinDate&Direction=Ascending&page=1&pageSize=25",
									null);

						}


					}

					// PartnerLicenses
					ListView lvLicenses = (ListView) findViewById(R.id.PartnerLicenses_list);
					// The partner's licenses are loaded by her MIN, and her license table starts
					// expanded.
					WDSFLicensesProvider licensesProvider = new WDSFLicensesProvider();
					cursor = licensesProvider.getLicensesWithMIN(mWomanMIN);
					LicenseAdapter adapter = new LicenseAdapter(this, cursor, 0);
					lvLicenses.setAdapter(adapter);
					// important
					helper.getListViewSize(lvLicenses);
					TextView tvLicenses = (TextView) findViewById(R.id.PartnerLicenses);
					tvLicenses.setVisibility(View.VISIBLE);
					final TableLayout tlLicencesDetail = (TableLayout) findViewById(R.id.PartnerLicensesDetails);
					tlLicencesDetail.setVisibility(View.VISIBLE);
					// listener auf textview setzen
					tvLicenses.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							toggleTBLNoArrow(v, tlLicencesDetail);
						}
					});
				} else {
					((TextView) findViewById(R.id.partnerInfo)).setVisibility(View.GONE);
					((TextView) findViewById(R.id.coupleButton)).setVisibility(View.GONE);
				}

				// Licenses
				ListView lvLicenses = (ListView) findViewById(R.id.licenses_list);
				// The man's licenses are rendered on the second pass or when he has no partner; on
				// a first pass that finds a partner they wait for the next call.
				WDSFLicensesProvider licensesProvider = new WDSFLicensesProvider();
				cursor = licensesProvider.getLicensesWithMIN(mMIN);
				LicenseAdapter adapter = new LicenseAdapter(this, cursor, 0);
				lvLicenses.setAdapter(adapter);
				// important
				helper.getListViewSize(lvLicenses);
				TextView tvLicenses = (TextView) findViewById(R.id.MyLicenses);
				final TableLayout tlLicencesDetail = ((TableLayout) findViewById(R.id.MyLicensesDetails));
				tlLicencesDetail.setVisibility(View.VISIBLE);
				// listener auf textview setzen
				tvLicenses.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						toggleTBLNoArrow(v, tlLicencesDetail);
					}
				});
			}

		}
	}

	/**
	 * Expands or collapses a detail table and swaps the header's end arrow to match; any state
	 * other than GONE counts as open and is collapsed.
	 */
	private void toggleTBL(View v, TableLayout tl) {
		if (tl.getVisibility() == View.GONE) {
			tl.setVisibility(View.VISIBLE);
			((TextView) v).setCompoundDrawablesWithIntrinsicBounds(R.drawable.nobox, R.drawable.nobox, R.drawable.nobox, R.drawable.ic_baseline_keyboard_arrow_up_24px);
		} else {
			tl.setVisibility(View.GONE);
			((TextView) v).setCompoundDrawablesWithIntrinsicBounds(R.drawable.nobox, R.drawable.nobox, R.drawable.nobox, R.drawable.ic_baseline_keyboard_arrow_down_24px);
		}
	}
	
	/**
	 * Same toggle without the arrow, used for the license headers.
	 */
	private void toggleTBLNoArrow(View v, TableLayout tl) {
		if (tl.getVisibility() == View.GONE) {
			tl.setVisibility(View.VISIBLE);
		} else {
			tl.setVisibility(View.GONE);
		}
	}

	/**
	 * Bundle keys recording whether each detail table was expanded when the state was saved.
	 */
	private static final String MAN_INFO_STATE = "MAN_INFO_STATE";
	private static final String WOMAN_INFO_STATE = "WOMAN_INFO_STATE";
	private static final String MAN_LICENSES_INFO_STATE = "MAN_LICENSES_INFO_STATE";
	private static final String WOMAN_LICENSES_INFO_STATE = "WOMAN_LICENSES_INFO_STATE";

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		TableLayout tlMyInfoDetail = (TableLayout)findViewById(R.id.MyInfoDetails);
		savedInstanceState.putBoolean(MAN_INFO_STATE, tlMyInfoDetail.getVisibility() == View.VISIBLE);
		TableLayout tlPartner = (TableLayout) findViewById(R.id.partnerInfoDetails);
		savedInstanceState.putBoolean(WOMAN_INFO_STATE, tlPartner.getVisibility() == View.VISIBLE);
		TableLayout tlMyLicences = ((TableLayout) findViewById(R.id.MyLicensesDetails));
		savedInstanceState.putBoolean(MAN_LICENSES_INFO_STATE, tlMyLicences.getVisibility() == View.VISIBLE);
		TableLayout tlPartnerLicences = (TableLayout) findViewById(R.id.PartnerLicensesDetails);
		savedInstanceState.putBoolean(WOMAN_LICENSES_INFO_STATE, tlPartnerLicences.getVisibility() == View.VISIBLE);
		super.onSaveInstanceState(savedInstanceState);
	}

	/**
	 * Runs at the end of onCreate, after any render from the cache, so the saved expanded state
	 * overrides the collapsed headers set by finishDownloading; without a saved state both info
	 * tables start collapsed.
	 */
	private void restoreGroupState(Bundle savedInstanceState) {
		Boolean manVisible = false;
		Boolean womanVisible = false;
		if (savedInstanceState != null) {
			// getBoolean returns false for a missing key, so an absent entry means collapsed.
			manVisible = savedInstanceState.getBoolean(MAN_INFO_STATE);
			womanVisible = savedInstanceState.getBoolean(WOMAN_INFO_STATE);
		}
		TableLayout tlMyInfoDetail = (TableLayout)findViewById(R.id.MyInfoDetails);
		TextView tvMyInfo = (TextView)findViewById(R.id.MyInfo);
		if (manVisible) {
			tlMyInfoDetail.setVisibility(View.VISIBLE);
			tvMyInfo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.nobox, R.drawable.nobox, R.drawable.nobox, R.drawable.ic_baseline_keyboard_arrow_up_24px);
		} else {
			tlMyInfoDetail.setVisibility(View.GONE);
			tvMyInfo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.nobox, R.drawable.nobox, R.drawable.nobox, R.drawable.ic_baseline_keyboard_arrow_down_24px);
		}
		TableLayout tlPartner = (TableLayout) findViewById(R.id.partnerInfoDetails);
		TextView tvPartnerInfo = (TextView) findViewById(R.id.partnerInfo);
		if (womanVisible) {
			tlPartner.setVisibility(View.VISIBLE);
			tvPartnerInfo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.nobox, R.drawable.nobox, R.drawable.nobox, R.drawable.ic_baseline_keyboard_arrow_up_24px);
		} else {
			tlPartner.setVisibility(View.GONE);
			tvPartnerInfo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.nobox, R.drawable.nobox, R.drawable.nobox, R.drawable.ic_baseline_keyboard_arrow_down_24px);
		}
		// The license tables always reopen here, whatever was saved for them.
		TableLayout tlMyLicences = ((TableLayout) findViewById(R.id.MyLicensesDetails));
		tlMyLicences.setVisibility(View.VISIBLE);
		TableLayout tlPartnerLicences = (TableLayout) findViewById(R.id.PartnerLicensesDetails);
		tlPartnerLicences.setVisibility(View.VISIBLE);
	}

	// Toolbar / back button
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// This ID represents the Home or Up button. In the case of this
				// activity, the Up button is shown. Use NavUtils to allow users
				// to navigate up one level in the application structure.
				NavUtils.navigateUpFromSameTask(this);
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Exposed to the page as "javascriptInterface"; being static, it holds no reference to the
	 * activity and reaches only the outer class's static fields.
	 */
	public static class javascriptInterface {
		// The MINs of the couple this bridge's page was loaded for; a later launch overwrites the
		// static ones.
		private final String mManMIN;
		private final String mWomanMIN;

		javascriptInterface(String manMIN, String womanMIN) {
			mManMIN = manMIN;
			mWomanMIN = womanMIN;
		}

		// WebView MIN Details: extracts the magic from the first couple detail link
		@JavascriptInterface
		public void ajaxFinish(String text) {
			// Called from JavaScript on a WebView background thread, not the UI thread, with the
			// inner HTML of the page's first table body.
			if (text != null) {

				// Without a man MIN there is nothing to key the magic by.
				if (!mManMIN.equals("")) {
					String[] parts = text.split("href=\"/Couple/Detail/");
					// Length 2 means the detail link marker occurs exactly once with text after
					// it, so bodies listing several couples, or none, are ignored.
					if (parts != null && parts.length == 2) {
						int hrefIndex = text.indexOf("href=\"/Couple/Detail/");
						if (hrefIndex < 0) {
							return;
						}
						// magic lies between the last "-" and the closing quote before ">"
						int endIndex = hrefIndex + text.substring(hrefIndex).indexOf(">");
						// Example: for a link ending "a-b-123\">", endIndex points at the ">", the
						// last "-" before it precedes "123", and endIndex - 1 drops the closing
						// quote, giving "123".
						mMagic = text.substring(text.substring(0, endIndex).lastIndexOf("-") + 1, endIndex - 1);

						// check if mMagic is not already in list and if so, save to db
						WDSF_Min2MagicProvider provider = new WDSF_Min2MagicProvider();
						// The magic is stored only if it differs from the one cached for this man,
						// together with both MINs, an empty value and "OUT".
						if (mMagic != null && isNewMagic(provider, mManMIN, mMagic)) {
							// add min2magic data
							provider.addMagic(mManMIN, mWomanMIN, mMagic, "", "OUT");
						}
					}
				}

			}
		}

		/**
		 * True unless the cursor's current cached row for the man's MIN already holds this magic
		 * in column 3. Example: cached "123" and new "123" give false; cached "122" gives true, so
		 * another row is added; no cached row also gives true.
		 */
		private Boolean isNewMagic(WDSF_Min2MagicProvider provider, String min, String magic) {
			boolean newMagicFlag = true;
			Cursor cursor = provider.getMagicWithManMin(min);
			if (cursor!=null&&cursor.getCount()>0) {
				newMagicFlag = true;
				if (magic.equals(cursor.getString(3))) newMagicFlag = false;
			}
			return newMagicFlag;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// When the screen is left while online, the hidden page is asked once more to pass its
		// table body to ajaxFinish, so a magic can still be stored; failures are ignored.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			// check internet
			NetworkInfo networkInfo = getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isConnected()
					&& (networkInfo.getType() == ConnectivityManager.TYPE_WIFI || networkInfo.getType() == ConnectivityManager.TYPE_MOBILE)) {
				// Wifi or Mobile
				try {
					// web view
					final WebView wvDetails = (WebView) findViewById(R.id.webviewDetails);
					if (wvDetails!=null) wvDetails.loadUrl("javascript: javascriptInterface.ajaxFinish(document.getElementsByTagName('tbody')[0].innerHTML);");

				} catch (Exception e) {
				}
			}
		}
	}

}
