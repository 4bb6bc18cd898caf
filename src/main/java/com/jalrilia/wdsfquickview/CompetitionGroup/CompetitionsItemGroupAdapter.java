/*
 * Backs a two-level expandable list of competitions. Each group is drawn as a large blue header
 * with its name and country flag, and each child is a String[] row of competition fields drawn as
 * text in one TextView. When a row's status field (index 8) is "-", getChildView looks up the id
 * at index 3 through CompetitionsGroupsFragment.areCompetitionDetailsReady. If a Competition comes
 * back, its fields are copied into the array and written back into the group's list. Rows still
 * lacking a status are drawn grey with fewer fields; complete rows are drawn black, or in the app
 * color for the row last passed to setSelected.
 */
package com.jalrilia.wdsfquickview.CompetitionGroup;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.jalrilia.wdsfquickview.R;
import com.jalrilia.wdsfquickview.database.Competition;
import com.jalrilia.wdsfquickview.util.MyString;
import com.jalrilia.wdsfquickview.util.MyWorld;

import java.util.List;

/**
 * Adapter class that displays the preloaded competitions tree
 *
 */

class CompetitionsItemGroupAdapter extends BaseExpandableListAdapter {

    /**
     * The caller's list is stored itself, not copied, so rows filled in by updateChild are written
     * into the list the adapter was given.
     */
    private final List<CompetitionItemGroup> competitionItemGroups;
    private LayoutInflater inflater;
    private final Context mContext;
    /**
     * Colors are resolved once in the constructor so that binding a row does not look them up
     * again.
     */
    private final int color_holo_blue_light;
    private final int color_black;
    private final int color_app;
    private final int color_grey;

    /**
     * Holds the highlighted row. Both positions start at -1, and list positions are never
     * negative, so no row is highlighted until setSelected is called.
     */
    private int mGroupPosition;
    private int mChildPosition;


    public CompetitionsItemGroupAdapter(Context context, List<CompetitionItemGroup> competitionItemGroups) {
        this.competitionItemGroups = competitionItemGroups;
        // With a null context, fixed color values are used and inflater stays null. getGroupView
        // uses inflater and mContext without a check, so drawing group headers relies on the
        // non-null branch.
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
            color_holo_blue_light = 0xf0ba57;
            color_grey = 0xcdccca;
            color_black = 0xf0ba57;
            color_app = 0xf0ba57;
        }
        mGroupPosition = -1;
        mChildPosition = -1;

    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns the String[] row itself; getChildView casts it back and edits it in place.
        return competitionItemGroups.get(groupPosition).getCompetitionItems().get(childPosition);
    }

    /**
     * Stores the row back at the same position. getChildView passes the array it has just changed,
     * so the same reference is written back.
     */
    private void updateChild(int groupPosition, int childPosition, String[] child) {
        competitionItemGroups.get(groupPosition).getCompetitionItems().set(childPosition, child);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are positions within their group.
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
                             View convertView, final ViewGroup parent) {

        // Inflates only when there is no recycled view. When a context is held, the inflater is
        // taken from the parent's context so the row is built with the list's own context.
        if (convertView == null) {
            if (mContext != null)
                inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.latest_competitions_list_item_content, parent, false);
        }
        if (convertView != null) {

            convertView.setSelected(true);
            convertView.setActivated(true);

            // Row indices read or written here: 2 is printed last, 3 is the lookup id, 4 type, 5
            // age, 6 discipline, 8 status, 11 event id and 13 country.
            final String[] child = (String[]) getChild(groupPosition, childPosition);

            // A status of "-" marks a row whose details are not loaded yet. When the lookup
            // returns null, the row is left unchanged and is tried again the next time it is
            // bound.
            if (child[8].equals("-")) { // it is likely an ID that is missing some details
                Competition c = CompetitionsGroupsFragment.areCompetitionDetailsReady(child[3]);
                if (c != null) {
                    child[11] = c.eventId;
                    child[13] = c.country;
                    child[4] = c.type;
                    child[5] = c.age;
                    child[6] = c.discipline;
                    child[8] = c.status;
                    updateChild(groupPosition, childPosition, child);
                }
            }

            TextView item = (TextView) convertView.findViewById(R.id.name);
            // The status is checked again after the lookup, so a row filled in just above is drawn
            // as complete in this same pass.
            if (child[8].equals("-")) { // it is likely an ID that is missing some details
                if (item!=null) {
                    if (mContext != null)
                        item.setText(mContext.getResources().getString(R.string.CoupleFocus3,
                                MyString.AgeInCapital(MyString.WordsWithCapitalFirstLetter(child[4])), "\n", child[2]));
                    else
                        item.setText(MyString.AgeInCapital(MyString.WordsWithCapitalFirstLetter(child[4])) + "\n" +
                                child[2]);
                    // Incomplete rows show only the type and the index 2 value on two lines, in
                    // grey.
                    item.setTextColor(color_grey);
                }
            } else {
                convertView.setVisibility(View.VISIBLE);
                // Example: after setSelected(2, 5), only child 5 of group 2 gets color_app, and
                // every other complete row is black.
                if (childPosition == mChildPosition && mGroupPosition == groupPosition) {
                    item.setTextColor(color_app);
                } else {
                    item.setTextColor(color_black);
                }
                if (item!=null) {
                    // Complete rows show type, discipline, age, the index 2 value and the status.
                    // Without a context, the same pieces are joined directly, with the status in
                    // parentheses.
                    if (mContext !=null)
                        item.setText(mContext.getResources().getString(R.string.Focus5,
                                MyString.WordsWithCapitalFirstLetter(child[4]), MyString.WithCapitalFirstLetter(child[6]),
                                MyString.AgeInCapital(MyString.AgeWithCapitalFirstLetter(child[5])), child[2], child[8]));
                    else
                        item.setText(MyString.WordsWithCapitalFirstLetter(child[4]) + " " +
                                MyString.WithCapitalFirstLetter(child[6]) + "\n" +
                                MyString.AgeInCapital(MyString.AgeWithCapitalFirstLetter(child[5])) + "\n" + child[2] + " (" +
                        child[8] + ")");

                    item.setVisibility(View.VISIBLE);
                }

            }
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return competitionItemGroups.get(groupPosition).getCompetitionItems().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        // The group's name is the header text that getGroupView sets.
        return competitionItemGroups.get(groupPosition).getName();
    }

    private String getGroupCountry(int groupPosition) {
        return competitionItemGroups.get(groupPosition).getCountry();
    }

    public String getGroupCity(int groupPosition) {
        return competitionItemGroups.get(groupPosition).getCity();
    }

    public String getGroupDate(int groupPosition) {
        return competitionItemGroups.get(groupPosition).getDate();
    }

    @Override
    public int getGroupCount() {

        return competitionItemGroups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // Only the text1 TextView of the inflated layout is returned. Recycled group views are
            // therefore that TextView itself, which the cast below relies on.
            convertView = inflater.inflate(R.layout.simple_expandable_list_item_2, parent, false);
            convertView = convertView.findViewById(R.id.text1);
        }

        TextView item = (TextView) convertView;
        item.setText((String) getGroup(groupPosition));
        item.setTextAppearance(mContext, android.R.style.TextAppearance_DeviceDefault_Large);
        item.setTextColor(color_holo_blue_light);

        // The flag is chosen from the group's country.
        MyWorld.setCountryFlag(item, getGroupCountry(groupPosition), false);

        // dp values are converted to pixels and truncated by the int cast. Example: at density
        // 1.5, 30dp gives 45px and 5dp gives 7px (7.5 truncated).
        int dp30pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) 30.0, mContext.getResources().getDisplayMetrics());
        int dp5pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) 5.0, mContext.getResources().getDisplayMetrics());
        // Padding is 30dp on the left, 5dp on the right and -5dp at the top and bottom.
        item.setPadding(dp30pad, -dp5pad, dp5pad, -dp5pad);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, so they identify the same item only while the lists keep their order.
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Only records the positions. The highlight appears when getChildView next binds the rows,
     * since the color is read there.
     */
    public void setSelected(int groupPosition, int childPosition) {
        mGroupPosition = groupPosition;
        mChildPosition = childPosition;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }
}
