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
    	for (Country c: countries) {
	        ArrayList<String[]> lcompetition_list = new ArrayList<String[]>();
			try {
	        lcompetition_list.add(new String[] {c.name});
	    	if (lcompetition_list.size() != 0) {
	            CountryItemGroup mCountryItemGroup = new CountryItemGroup(c.name, c.drawable, lcompetition_list);
	            list.add(mCountryItemGroup);
	    	}
			} catch (Exception e) {
				Log.d(TAG, "Exception in Group " + c.name + ":" + e);
			}
        }

        return 0;
    }
}
