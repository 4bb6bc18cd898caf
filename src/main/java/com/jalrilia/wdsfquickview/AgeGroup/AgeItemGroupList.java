package com.jalrilia.wdsfquickview.AgeGroup;

import android.database.Cursor;
import android.util.Log;

import com.jalrilia.wdsfquickview.database.Age;
import com.jalrilia.wdsfquickview.database.WDSFAgesProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the groups shown by AgesGroupsFragment, which reads list directly.
 */
class AgeItemGroupList {
	private static final String TAG = AgeItemGroupList.class.getName();
	final ArrayList<AgeItemGroup> list = new ArrayList<>();

	/**
	 * Builds one AgeItemGroup for each of the given ages.
	 */
	public AgeItemGroupList(Age[] ages) {

		prepareListDataAlpha(ages);
	}

	/**
	 * prepareListDataAlpha collects the stored age items matching each age name
	 * and adds a group for every age with at least one item.
	 * Returns the number of collected age items.
	 */
	private int prepareListDataAlpha(Age[] ages) {
		WDSFAgesProvider wdsfAgesProvider = new WDSFAgesProvider();
		int count = 0;
		for (Age groupAge : ages) {
			List<String[]> ageItems = new ArrayList<>();
			try {

				Cursor agesWithName = wdsfAgesProvider.getAgesWithName(groupAge.name);
				if (agesWithName != null) {
					agesWithName.moveToFirst();
					do {
						String[] ageItem = {agesWithName.getString(1),
								agesWithName.getString(2),
								agesWithName.getString(3),
								agesWithName.getString(4),
								agesWithName.getString(5),
								agesWithName.getString(6),
								agesWithName.getString(7) };
						// Only rows whose first column equals the age name exactly are kept. Any
						// other row the query returns is dropped.
						if (agesWithName.getString(1).equals(groupAge.name)) {
							ageItems.add(ageItem);
							count++;
						}
					} while (agesWithName.moveToNext());
					agesWithName.close();
				}
				// Ages without matching rows get no group, so AgeItemGroup never receives an empty
				// list.
				if (ageItems.size() != 0) {
					list.add(new AgeItemGroup(groupAge.name, ageItems));
				}
			} catch (Exception e) {
				// A failure for one age is logged and that age is skipped. The remaining ages are
				// still grouped.
				Log.d(TAG, "Exception in Group " + groupAge + ":" + e);
			}
		}

		return count;
	}
}
