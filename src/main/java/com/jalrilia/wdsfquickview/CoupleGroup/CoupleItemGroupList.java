package com.jalrilia.wdsfquickview.CoupleGroup;

import android.database.Cursor;
import android.util.Log;

import com.jalrilia.wdsfquickview.database.WDSFCouplesProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Builds one CoupleItemGroup per country in the input that has matching couples, kept sorted by
 * group size and best rank.
 */
public class CoupleItemGroupList {
    private static final String TAG = CoupleItemGroupList.class.getName();
    public final ArrayList<CoupleItemGroup> list = new ArrayList<>();

    public CoupleItemGroupList (String[] coupleGroupList, String ageGroup, String selectedCountry,
                                String focusFull) {
        prepareListDataAlpha(coupleGroupList, ageGroup, selectedCountry, focusFull);
    }

    private int prepareListDataAlpha(String[] coupleGroupList, String ageGroup, String selectedCountry, String focusFull) {
        int couples = 0;

        WDSFCouplesProvider couplesDatabase;

        couplesDatabase = new WDSFCouplesProvider();
        // Adding child data
        for (String currentCountry : coupleGroupList) {
            ArrayList<String[]> sizeList = new ArrayList<>();
            Cursor rsHeat;
            try {
                // For "All", "%" is passed in place of a country.
                if (selectedCountry.equals("All")) {
                    rsHeat = couplesDatabase.getCoupleWithCountryField(currentCountry, focusFull, ageGroup, "%");
                } else {
                    rsHeat = couplesDatabase.getCoupleWithCountryField(currentCountry, focusFull, ageGroup, selectedCountry);
                }
                String[] coupleDetails;
                if (rsHeat != null) {
                    // The do/while reads the first row without checking it. An empty cursor throws
                    // in getString, and the catch below then skips this country.
                    rsHeat.moveToFirst();
                    do {
                        coupleDetails = new String[]{
                                rsHeat.getString(0),
                                rsHeat.getString(1),
                                rsHeat.getString(2),
                                rsHeat.getString(3),
                                rsHeat.getString(4),
                                rsHeat.getString(5),
                                rsHeat.getString(6),
                                rsHeat.getString(7),
                                rsHeat.getString(8),
                                rsHeat.getString(9),
                                rsHeat.getString(10),
                        };
                        // Rows whose column 2 is not exactly this country are dropped and not
                        // counted.
                        if (rsHeat.getString(2).equals(currentCountry)) {
                            sizeList.add(coupleDetails);
                            couples++;
                        }
                    } while (rsHeat.moveToNext());
                    rsHeat.close();
                }
                if (sizeList.size() > 0) {
                    list.add(new CoupleItemGroup(currentCountry, focusFull, sizeList));
                }
            } catch (Exception e) {
                Log.d(TAG, "Exception in Group " + currentCountry + ":" +e);
            }
            // Larger groups come first, and equal sizes go by lower First. Sorting inside the loop
            // keeps the list ordered after every country.
            Collections.sort(list, new Comparator<CoupleItemGroup>() {
                @Override
                public int compare(CoupleItemGroup cC, CoupleItemGroup sC) {
                    if ((sC.getSize() < cC.getSize()) ||
                            ((sC.getSize() == cC.getSize()) && (cC.getFirst() < sC.getFirst()))) {
                        return -1;
                    }
                    if (sC.getSize() > cC.getSize()) {
                        return 1;
                    } else if (cC.getFirst() < sC.getFirst()) {
                        return -1;
                    } else {
                        return (cC.getFirst() > sC.getFirst()) ? 1 : 0;
                    }
                }
            });
        }
        // Counts kept rows, not groups. The constructor ignores this value.
        return couples;
    }
}
