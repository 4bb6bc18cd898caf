package com.jalrilia.wdsfquickview.CountryGroup;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.jalrilia.wdsfquickview.MainActivity;
import com.jalrilia.wdsfquickview.R;
import com.jalrilia.wdsfquickview.util.MyWorld;

import java.util.ArrayList;
import java.util.List;

/**
 * List of countries that serves as the basis to display individual results
 *
 */
public class CountriesGroupsFragment extends Fragment {
	private final String LIST_STATE = "LIST_STATE";
	private final String ALL_EXPANDED = "ALL_EXPANDED";

	private ExpandableListView expandableListView1;
	private View view = null;

	private CountriesItemGroupAdapter adapter;
    private boolean allexpanded = false;
	
	public static CountriesGroupsFragment newInstance() {
		return new CountriesGroupsFragment();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The fragment instance is kept across configuration changes; its view is released in
		// onDestroyView, and the view and adapter are built again for the new activity.
		setRetainInstance(true);
		
		MainActivity.setDownloading(false);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated once per activity. On later calls the retained view is detached from
		// its old parent first, because a view with a parent cannot be added to another one.
		if (view == null) {
			view = inflater.inflate(R.layout.country_group_list_fragment, container, false);
			
			expandableListView1 = (ExpandableListView)view.findViewById(R.id.expandableListView1);
			expandableListView1.setFastScrollEnabled(true);

			setHasOptionsMenu(true);

			if (getActivity() != null) {
                Toolbar myToolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
                if (myToolbar !=null)
				    myToolbar.setTitle(R.string.Countries);
			}
		}
		else {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null)
				parent.removeView(view);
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
	public 
	void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    	  super.onCreateOptionsMenu(menu, inflater);
    	  // Drops items added by others before this fragment's menu is inflated.
    	  menu.clear();
    	  
    	  if (inflater != null)
    		  inflater.inflate(R.menu.main_countries, menu);
	}
	
	public void showGroups() {
		adapter = new CountriesItemGroupAdapter(getActivity(), LoadCountriesItemGroups());
		if (expandableListView1 != null) {
		    expandableListView1.setAdapter(adapter);
		}
	}

	/**
	 * Removes countries that repeat a name, keeping the first occurrence. A country with a null
	 * name never matches, so it is always kept.
	 */
	private List<CountryItemGroup> LoadCountriesItemGroups() {
		ArrayList<Country> countries = new ArrayList<Country>();
		for (Country country: MyWorld.worldCountries)
			if (!found(countries, country))
				countries.add(country);

		return new CountryItemGroupList(countries.toArray(new Country[countries.size()])).list;
	}
    
    private boolean found(ArrayList<Country> list, Country country) {
        for (int i=0; i<list.size(); i++)
            if (country.name!=null && country.name.equals(list.get(i).name))
                return true;
        return false;
    }

    /**
     * Needs showGroups to have run first, since adapter is only set there.
     */
    public void ExpandAll() {
        for (int group = 0; group < adapter.getGroupCount(); group++) {
            expandableListView1.expandGroup(group);
        }
        allexpanded = true;
    }

    public void CollapsedAll() {
        for (int group = 0; group < adapter.getGroupCount(); group++) {
            expandableListView1.collapseGroup(group);
        }
        allexpanded = false;
    }

    public boolean isAllExpanded() {
        return allexpanded;
    }


		
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Groups are built for the new view; with a saved state the list view's saved state and the
		// expanded flag are then restored.
		if (savedInstanceState != null) {
			showGroups();
            Parcelable state = savedInstanceState.getParcelable(LIST_STATE);
            allexpanded = savedInstanceState.getBoolean(ALL_EXPANDED);
			expandableListView1.onRestoreInstanceState(state);
		} else {
			showGroups();
		}

        Activity activity = getActivity();
		if (activity != null) {
            // Lets this screen follow the device rotation again.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            Toolbar myToolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
			if (myToolbar != null)
			    myToolbar.setTitle(R.string.Countries);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(LIST_STATE, expandableListView1.onSaveInstanceState());
    	outState.putBoolean(ALL_EXPANDED, allexpanded);
	}

}
