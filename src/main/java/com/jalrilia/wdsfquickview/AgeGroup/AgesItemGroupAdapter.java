/*
 * Feeds an expandable list from a list of age groups: each group row shows the group's heading and
 * each child row shows one stored age record. When a child row is bound, getChildView reads that
 * age again from the database by name and writes the current values back into the row array before
 * displaying it. The list therefore follows the stored data rather than the values it was built
 * with. Colors are resolved once in the constructor.
 */
package com.jalrilia.wdsfquickview.AgeGroup;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.jalrilia.wdsfquickview.R;
import com.jalrilia.wdsfquickview.database.Age;
import com.jalrilia.wdsfquickview.database.WDSFAgesProvider;

import java.util.List;

class AgesItemGroupAdapter extends BaseExpandableListAdapter {
	private final List<AgeItemGroup> ageItemGroups;
	private LayoutInflater inflater;
	private final Context mContext;
	private final int color_holo_blue_light;
	private final int color_black;
	private final int color_app;
	private final int color_grey;
	private int mGroupPosition;
	private int mChildPosition;

	/**
	 * A null context leaves the inflater and context null and falls back to fixed color values.
	 */
	public AgesItemGroupAdapter(final Context context, final List<AgeItemGroup> groups) {
		ageItemGroups = groups;
		if (context != null) {
			inflater = LayoutInflater.from(context);
			mContext = context;
			color_holo_blue_light = mContext.getResources().getColor(android.R.color.holo_blue_light);
			color_black = mContext.getResources().getColor(android.R.color.black);
			color_app = mContext.getResources().getColor(R.color.colorPrimaryDark);
			color_grey = mContext.getResources().getColor(R.color.colorGrey);
		} else {
			mContext = null;
			inflater = null;
			color_holo_blue_light = 0xF0BA57;
			color_black = 0xF0BA57;
			color_app = 0xF0BA57;
			color_grey = 0xCDCCCA;
		}
		// -1 marks that no child has been chosen through setSelected.
		mGroupPosition = -1;
		mChildPosition = -1;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	@Override
	public Object getChild(final int groupPosition, final int childPosition) {
		// Child rows are String[] with the name at 0, then from age, to age, min birth date, max
		// birth date, allowed-to-dance-in and divisions at 1 to 6, matching the fields written in
		// getChildView.
		return ageItemGroups.get(groupPosition).getAgeItems().get(childPosition);
	}

	private void updateChild(final int groupPosition, final int childPosition, String[] ageItem) {
		ageItemGroups.get(groupPosition).getAgeItems().set(childPosition, ageItem);
	}
	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
							 View convertView, ViewGroup parent) {
		if (convertView == null) {
			if (mContext != null) {
				// Inflates with the parent's context, replacing the inflater built in the
				// constructor.
				inflater = LayoutInflater.from(parent.getContext());
			}
			convertView = inflater.inflate(R.layout.age_list_item_content, parent, false);
		}
		if (convertView != null) {
			convertView.setSelected(true);
			convertView.setActivated(true);

			String[] ageItem = (String[]) getChild(groupPosition, childPosition);
			// The lookup is by the row's name; when it returns an Age, fields 1 to 6 are
			// overwritten and the row is stored back, so later reads see the database values.
			Age ageGroupInfo = getAgeGroupInfo(ageItem[0]);
			if (ageGroupInfo != null) {
				ageItem[1] = ageGroupInfo.fromAge;
				ageItem[2] = ageGroupInfo.toAge;
				ageItem[3] = ageGroupInfo.minBirthDate;
				ageItem[4] = ageGroupInfo.maxBirthDate;
				ageItem[5] = ageGroupInfo.allowedToDanceIn;
				ageItem[6] = ageGroupInfo.divisions;
				updateChild(groupPosition, childPosition, ageItem);
			}

			convertView.setVisibility(View.VISIBLE);
			TextView tv = (TextView) convertView.findViewById(R.id.minBirthDate);
			tv.setText(ageItem[3]);
			tv = (TextView) convertView.findViewById(R.id.maxBirthDate);
			tv.setText(ageItem[4]);
			tv = (TextView) convertView.findViewById(R.id.allowedToCompeteIn);
			// An empty allowed-to-dance-in value hides both the value and its header; otherwise
			// both are made visible again, which a recycled row needs. Semicolon lists are shown
			// comma-separated, so "A;B" becomes "A, B".
			if (ageItem[5].equals("")) {
				tv.setVisibility(View.GONE);
				tv = (TextView) convertView.findViewById(R.id.allowedToCompeteInHeader);
				tv.setVisibility(View.GONE);
			} else {
				String allowedToCompeteIn = ageItem[5].replaceAll(";", ", ");
				tv.setText(allowedToCompeteIn);
				tv.setVisibility(View.VISIBLE);
				tv = (TextView) convertView.findViewById(R.id.allowedToCompeteInHeader);
				tv.setVisibility(View.VISIBLE);
			}
			TextView division = (TextView) convertView.findViewById(R.id.ageDivision);
			division.setText(ageItem[6].replaceAll(";", ", "));
		}
		return convertView;
	}

	@Override
	public long getChildId(final int groupPosition, final int childPosition) {
		return childPosition;
	}

	@Override
	public int getChildrenCount(final int groupPosition) {
		return ageItemGroups.get(groupPosition).getAgeItems().size();
	}

	@Override
	public Object getGroup(final int groupPosition) {
		return ageItemGroups.get(groupPosition).getName();
	}

	@Override
	public int getGroupCount() {
		return ageItemGroups.size();
	}

	@Override
	public long getGroupId(final int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Only the text1 TextView of the inflated layout is returned, so a recycled
			// convertView is used directly as that TextView.
			final View view = inflater.inflate(R.layout.simple_expandable_list_item_1, parent, false);
			convertView = view.findViewById(R.id.text1);
		}
		final TextView textView = (TextView) convertView;
		final String group = (String) getGroup(groupPosition);
		textView.setText(group);
		// The text appearance sets its own color, so the color must be set after it for the text
		// to stay light blue.
		textView.setTextAppearance(mContext, android.R.style.TextAppearance_DeviceDefault_Large);
		textView.setTextColor(color_holo_blue_light);
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(final int groupPosition, final int childPosition) {
		return true;
	}
	public void setSelected(int groupPosition,  int childPosition) {
		mGroupPosition = groupPosition;
		mChildPosition = childPosition;
	}

	/**
	 * Builds an Age from columns 1 to 7 of the provider's cursor for that name, in the same order
	 * as the fragment's LoadAgesItemGroups, and closes the cursor; without a cursor it returns
	 * null.
	 */
	public static Age getAgeGroupInfo(String ageGroupName) {
		WDSFAgesProvider wdsfAgesProvider = new WDSFAgesProvider();
		Cursor cursor = wdsfAgesProvider.getAgesWithName(ageGroupName);
		if (cursor != null) {
			Age age = new Age(cursor.getString(1),
					cursor.getString(2),
					cursor.getString(3),
					cursor.getString(4),
					cursor.getString(5),
					cursor.getString(6),
					cursor.getString(7));
			cursor.close();
			return age;
		}
		return null;
	}
}
