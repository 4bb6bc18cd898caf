/*
 * Turns a Country array into CountryItemGroups, one group per country, kept in input order in the
 * package-visible field list. Callers read that field after construction.
 */
package com.jalrilia.wdsfquickview.CountryGroup;

import android.util.Log;

import java.util.ArrayList;

/**
 * Fill in hierarchal data structure with countries array
 *
 */
class CountryItemGroupList {
	private static final String TAG = CountryItemGroupList.class.getName();
	final ArrayList<CountryItemGroup> list = new ArrayList<CountryItemGroup>();
    
    public CountryItemGroupList(Country[] countries) {
    	prepareListDataAlpha(countries);
    }
     
    // converts Country[] to Tree data structure
    private int prepareListDataAlpha(Country[] countries) {
    	// Each country gets its own one-element row list holding its name, so the group name is
    	// the country name itself, with no count added.
    	for (Country c: countries) {
	        ArrayList<String[]> countryItems = new ArrayList<String[]>();
			try {
	        countryItems.add(new String[] {c.name});
	    	if (countryItems.size() != 0) {
	            list.add(new CountryItemGroup(c.name, c.drawable, countryItems));
	    	}
			} catch (Exception e) {
				// An exception while building one country's group is logged, that country is left
				// out, and the loop goes on with the next one.
				Log.d(TAG, "Exception in Group " + c.name + ":" + e);
			}
        }

        return 0;
    }
}
