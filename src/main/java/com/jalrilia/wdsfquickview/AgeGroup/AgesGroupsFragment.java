/*
 * Shows the stored age groups in an expandable list and refreshes them from the web service.
 * onStart either records that ages are already stored or calls doRefresh. doRefresh checks the
 * network, starts the swipe spinner and has startDownloadForAges begin the download through the
 * retained network fragment, with this fragment as callback. finishDownloading then clears the
 * shared MainActivity downloading flag, unlocks screen orientation and, if the spinner was
 * showing, rebuilds the groups. That flag is checked before every download start, so only one runs
 * at a time.
 */
package com.jalrilia.wdsfquickview.AgeGroup;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.jalrilia.wdsfquickview.DownloadCallback;
import com.jalrilia.wdsfquickview.MainActivity;
import com.jalrilia.wdsfquickview.R;
import com.jalrilia.wdsfquickview.database.Age;
import com.jalrilia.wdsfquickview.database.Competition;
import com.jalrilia.wdsfquickview.database.Participant;
import com.jalrilia.wdsfquickview.database.WDSFAgesProvider;
import com.jalrilia.wdsfquickview.network.NetworkFragmentForAges;
import com.jalrilia.wdsfquickview.util.MySnackBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Use the {@link AgesGroupsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class AgesGroupsFragment extends Fragment implements DownloadCallback {

	/**
	 * Bundle key for the expandable list's expansion and scroll state, written in
	 * onSaveInstanceState and read in onActivityCreated.
	 */
	private final String LIST_STATE = "LIST_STATE";
	private View view = null;

	// Keep a reference to the NetworkFragment, which owns the AsyncTask that is used to download ages from the api.
	private NetworkFragmentForAges mNetworkFragmentForAges;
	/**
	 * Application base context, set in onCreateView; getActiveNetworkInfo reads the
	 * ConnectivityManager from it, so a network check needs the view to have been created first.
	 */
	private Context mContext;
	private AgesItemGroupAdapter adapter;
	private ExpandableListView expandableListView1;
	private boolean mUpdateAges;

	public AgesGroupsFragment() {
		// Required empty public constructor
	}
	public static AgesGroupsFragment newInstance() {
		return new AgesGroupsFragment();
	}



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The fragment is retained across configuration changes. That keeps the network fragment
		// alive; the view is released in onDestroyView and inflated again for the new activity.
		setRetainInstance(true);

		// Get the FragmentManager, we need it to retrieve our NetworkFragment
		FragmentActivity fragmentActivity = getActivity();
		if (fragmentActivity != null) {
			mNetworkFragmentForAges = NetworkFragmentForAges.getInstance(fragmentActivity.getSupportFragmentManager());
		}

		// Clears the shared flag so a value left set does not make doRefresh and the swipe
		// listener ignore every refresh.
		MainActivity.setDownloading(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if(view == null) {
			view = inflater.inflate(R.layout.age_group_list_fragment, container, false);
			mContext = getActivity().getApplication().getBaseContext();

			expandableListView1 = (ExpandableListView) view.findViewById(R.id.expandableListView1);

			final SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeGroupRefresh);
			swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

				@Override
				public void onRefresh() {
					// A swipe during a running download, or without a network fragment, only stops
					// the spinner, so no second download starts.
					if (MainActivity.ismDownloading() || mNetworkFragmentForAges == null)
						swipeLayout.setRefreshing(false);
					else {
						doRefresh();
					}
				}
			});

			expandableListView1.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
				@Override
				public void onGroupExpand(int groupPosition) {

				}
			});
			setHasOptionsMenu(true);  // call before setting the view to Toolbar

			if (getActivity() != null) {
				Toolbar mToolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
				if (mToolbar != null) {
					mToolbar.setTitle(R.string.AgeGroup);
				}
			}
		} else {
			// A view can have only one parent, so a cached view is detached before it is handed
			// back to the new container.
			ViewGroup parent = (ViewGroup) view.getParent();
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

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		menu.clear();
		if (inflater != null) {
			inflater.inflate(R.menu.main_ages, menu);
		}
	}

	@Override
	public void onStart() {

		super.onStart();

		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences((getContext()));
		// Ages already stored: remember it, otherwise download them
		WDSFAgesProvider wdsfAgesProvider = new WDSFAgesProvider();
		// Any row in the ages store sets the AsUploadedAges preference; an empty store or a
		// missing cursor starts a download instead, and the cursor is closed in both cases.
		Cursor c = wdsfAgesProvider.getAgesWithNameOrdered("%");
		if (c != null && c.getCount() > 0) {
			sharedPref.edit().putInt("AsUploadedAges", 1).apply();
		} else {
			doRefresh();
		}
		if (c != null)
			c.close();
	}

	public void showGroups() {

		// Rebuilds the groups from the database on every call; the list view is null until
		// onCreateView has run, and then only the adapter field is set.
		adapter = new AgesItemGroupAdapter(getActivity(), LoadAgesItemGroups());

		if (expandableListView1 != null) {
			expandableListView1.setAdapter(adapter);
		}
	}


	/**
	 * Keeps the first Age for each name, in cursor order, and lets AgeItemGroupList collect every
	 * stored row per name: rows named A, A, B give the array [A, B] and two groups.
	 */
	private List<AgeItemGroup> LoadAgesItemGroups() {
		WDSFAgesProvider wdsfAgesProvider = new WDSFAgesProvider();
		Cursor c = wdsfAgesProvider.getAgesWithNameOrdered("%");

		ArrayList<Age> ages = new ArrayList<>();
		if (c != null) {
			c.moveToFirst();
			do {
				Age age = new Age(c.getString(1), c.getString(2),
						c.getString(3), c.getString(4),
						c.getString(5), c.getString(6),
						c.getString(7));
				if (!found(ages, age)) {
					ages.add(age);
				}
			} while (c.moveToNext());

			c.close();
		}
		Age[] groups = ages.toArray(new Age[ages.size()]);

		return new AgeItemGroupList(groups).list;
	}


	/**
	 * Linear scan by name, so deduplication grows quadratically with the row count; an age with a
	 * null name is never reported as found, so each such row is added.
	 */
	private boolean found(ArrayList<Age> ages, Age age) {
		int size = ages.size();
		for(int i = 0; i< size; i++) {
			if (age.name != null)
				if (age.name.equals(ages.get(i).name)) {
					return true;
				}
		}
		return false;
	}


	/**
	 * This screen takes no action on these result variants; the list is rebuilt from the database
	 * in finishDownloading instead.
	 */
	@Override
	public void updateFromDownload(List<Competition> competitionList, Boolean newCompetitionList) {

	}

	@Override
	public void updateFromDownload(String result) {

	}

	@Override
	public void updateFromDownload(Competition competition) {

	}

	@Override
	public void updateFromDownload(Participant participant) {

	}

	@Override
	public void updateFromDownload(List<Participant> participantList) {

	}

	@Override
	public void updateFromDownload(Exception result) {
		// On a failed download the user sees a snackbar when a view exists, and the orientation
		// lock from startDownloadForAges is released.
		String message = getString(R.string.server_unavailable);

		if (view != null)
			MySnackBar.showSnackBar(message, view);
		Activity activity = getActivity();
		if (activity != null) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
	}

	@Override
	public NetworkInfo getActiveNetworkInfo() {
		ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (connectivityManager == null) return null;
		return connectivityManager.getActiveNetworkInfo();
	}

	@Override
	public void onProgressUpdate(int progressCode, int percentComplete) {
	}

	@Override
	public void finishDownloading() {

		// Acts only while attached. Groups are rebuilt only when the spinner is showing, which
		// doRefresh turns on before a download; the adapter is invalidated either way so the list
		// redraws.
		Activity activity = getActivity();
		if (activity != null) {
			MainActivity.setDownloading(false);
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeGroupRefresh);
			if (swipeLayout.isRefreshing()) {
				swipeLayout.setRefreshing(false);
				showGroups();
			}
			adapter.notifyDataSetInvalidated();
		}
	}

	/**
	 * Start downloading the Age list from the webService
	 */
	private void startDownloadForAges() {
		// Execute the async download.
		FragmentActivity activity = getActivity();
		if (!MainActivity.ismDownloading() && mNetworkFragmentForAges != null) {
			// SCREEN_ORIENTATION_LOCKED exists from API level 18, hence the version check; the
			// lock stops a rotation mid-download and is released in finishDownloading,
			// updateFromDownload(Exception) and onActivityCreated.
			if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) &&
					(activity != null)) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
			}
			MainActivity.setDownloading(true);
			mUpdateAges = true;

			// Arguments are the API base url, the age list path, the Accept media type and the
			// callback that receives the results.
			mNetworkFragmentForAges.startDownload(
					"https://services.worlddancesport.org/api/1/",	// base url
					"age/",											// age list
					"application/vnd.worlddancesport.ages",			// Accept
					this // DownloadCallback
			);
		}
	}

	/**
	 * Downloads the ages if a network is available, otherwise shows the stored groups
	 */
	public void doRefresh() {
		// download the age list only if there is no download in progress
		if (MainActivity.ismDownloading() || mNetworkFragmentForAges == null)
			return;

		// Only a connected WiFi or mobile network counts; any other type, or no network info, is
		// handled as offline.
		NetworkInfo networkInfo = getActiveNetworkInfo();
		// Check for a connected WiFi or mobile network.

		if (networkInfo == null ||
				!networkInfo.isConnected() ||
				(!(networkInfo.getType() == ConnectivityManager.TYPE_WIFI) &&
						!(networkInfo.getType() == ConnectivityManager.TYPE_MOBILE))
				) {
			String message = getString(R.string.No_network);

			if (view != null) {
				MySnackBar.showSnackBar(message, view);
			}
			SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeGroupRefresh);
			if (swipeLayout != null)
				swipeLayout.setRefreshing(false);
			// When offline, the groups stored earlier are shown and no download starts.
			showGroups();
			return;
		}
		SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeGroupRefresh);
		// The spinner is turned on before the download so finishDownloading knows to rebuild the
		// groups.
		if (swipeLayout != null)
			swipeLayout.setRefreshing(true);

		startDownloadForAges();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Groups are built for the new view; with saved state the list's expansion and scroll state
		// is then restored.
		if (savedInstanceState != null) {
			// showGroups must run first, because the restored expansion state applies only once
			// the adapter holds the groups.
			showGroups();
			// Restore last state for checked position.
			Parcelable myParcelable = savedInstanceState.getParcelable(LIST_STATE);
			expandableListView1.onRestoreInstanceState(myParcelable);
		} else {
			showGroups();
		}
		Activity activity = getActivity();
		if (activity != null) {
			// After the activity is created, any orientation lock or downloading flag left set is
			// cleared so that later refreshes are not blocked.
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			MainActivity.setDownloading(false);
			Toolbar mToolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
			if (mToolbar != null)
				mToolbar.setTitle(R.string.AgeGroup);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putParcelable(LIST_STATE, expandableListView1.onSaveInstanceState());
	}

}
