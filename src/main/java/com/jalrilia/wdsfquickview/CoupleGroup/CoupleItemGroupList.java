/*
 * Builds one CoupleItemGroup per country from provider query results, filtered by age group,
 * discipline and an optional country field, and keeps the groups sorted in the public list. The
 * constructor does all the work, so the list is complete once construction returns. For each
 * country, the rows are copied from the cursor into 11-column string arrays and only rows whose
 * column 2 equals that country are kept. A group is added only if at least one row is kept.
 */
package com.jalrilia.wdsfquickview.CoupleGroup;

import android.database.Cursor;
import android.util.Log;

import com.jalrilia.wdsfquickview.database.WDSFCouplesProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class CoupleItemGroupList {
    private static final String TAG = CoupleItemGroupList.class.getName();
    /**
     * Read by callers after construction. Groups are ordered largest first, then by lowest best
     * rank.
     */
    public final ArrayList<CoupleItemGroup> list = new ArrayList<>();

    public CoupleItemGroupList (String[] coupleGroupList, String ageGroup, String selectedCountry,
                                String focusFull) {
        prepareListDataAlpha(coupleGroupList, ageGroup, selectedCountry, focusFull);
    }

    /**
     * Returns the number of rows kept across all countries; the constructor discards this value.
     */
    private int prepareListDataAlpha(String[] coupleGroupList, String ageGroup, String selectedCountry, String focusFull) {
        int couples = 0;

        WDSFCouplesProvider couplesDatabase;

        couplesDatabase = new WDSFCouplesProvider();
        // Adding child data
        for (String currentCountry : coupleGroupList) {
            ArrayList<String[]> coupleItems = new ArrayList<>();
            Cursor rsCouples;
            try {
                // "All" becomes "%" as the country-field argument; any other value is passed
                // unchanged.
                if (selectedCountry.equals("All")) {
                    rsCouples = couplesDatabase.getCoupleWithCountryField(currentCountry, focusFull, ageGroup, "%");
                } else {
                    rsCouples = couplesDatabase.getCoupleWithCountryField(currentCountry, focusFull, ageGroup, selectedCountry);
                }
                String[] coupleDetails;
                if (rsCouples != null) {
                    rsCouples.moveToFirst();
                    do {
                        coupleDetails = new String[]{
                                rsCouples.getString(0),
                                rsCouples.getString(1),
                                rsCouples.getString(2),
                                rsCouples.getString(3),
                                rsCouples.getString(4),
                                rsCouples.getString(5),
                                rsCouples.getString(6),
                                rsCouples.getString(7),
                                rsCouples.getString(8),
                                rsCouples.getString(9),
                                rsCouples.getString(10),
                        };
                        // Rows whose column 2 differs from currentCountry are dropped, so each
                        // group holds only its own country's rows, which getCountry relies on when
                        // it reads the first row.
                        if (rsCouples.getString(2).equals(currentCountry)) {
                            coupleItems.add(coupleDetails);
                            couples++;
                        }
                    } while (rsCouples.moveToNext());
                    rsCouples.close();
                }
                if (coupleItems.size() > 0) {
                    list.add(new CoupleItemGroup(currentCountry, focusFull, coupleItems));
                }
            } catch (Exception e) {
                Log.d(TAG, "Exception in Group " + currentCountry + ":" +e);
            }
            // The list is re-sorted after each country, so it is ordered after every iteration,
            // not only at the end.
            Collections.sort(list, new Comparator<CoupleItemGroup>() {
                @Override
                public int compare(CoupleItemGroup cC, CoupleItemGroup sC) {
                    // A negative result puts cC first. Larger groups come first, and groups of
                    // equal size are ordered by lower getFirst. For example, sizes 5 and 3 put the
                    // 5-row group first, while two 4-row groups with firsts 2 and 7 put the one
                    // with 2 first.
                    if ((sC.getSize() < cC.getSize()) ||
                            ((sC.getSize() == cC.getSize()) && (cC.getFirst() < sC.getFirst()))) {
                        return -1;
                    }
                    if (sC.getSize() > cC.getSize()) {
                        return 1;
                    } else if (cC.getFirst() < sC.getFirst()) {
                        return -1;
                    } else {
                        // This is reached only with equal sizes, so it orders by getFirst and
                        // returns 0 for a full tie.
                        return (cC.getFirst() > sC.getFirst()) ? 1 : 0;
                    }
                }
            });
        }
        return couples;
    }
}
