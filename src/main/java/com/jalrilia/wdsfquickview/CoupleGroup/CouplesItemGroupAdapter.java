/*
 * Feeds an expandable list with one header per CoupleItemGroup and one row per couple in that
 * group. Header rows show the group name with a flag. Child rows show the name with a place
 * number, the country with a flag, the division, the rank with points in the chosen discipline,
 * and a favourite check box. The check box reads and writes the couple in WDSFCouplesProvider by
 * the id in column 3. setFocusOn picks the rank column and label that child rows use. The group
 * list passed in is held by reference, so getChild and the counts read its current groups and
 * rows.
 */
package com.jalrilia.wdsfquickview.CoupleGroup;

import android.content.Context;
import android.database.Cursor;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.jalrilia.wdsfquickview.R;
import com.jalrilia.wdsfquickview.database.WDSFCoupleParser;
import com.jalrilia.wdsfquickview.database.WDSFCouplesProvider;
import com.jalrilia.wdsfquickview.util.MyWorld;

import java.util.List;

public class CouplesItemGroupAdapter extends BaseExpandableListAdapter {
    private final List<CoupleItemGroup> coupleItemGroups;
    private LayoutInflater inflater;
    private final Context mContext;
    private final int color_holo_blue_light;
    private final int color_black;
    private final int color_app;
    private final int color_grey;
    private final String mTenDance;
    private final String mStandard;
    private final String mLatin;
    private final String mProfessional;
    private final String mGeneral;
    private String mFocusLabel;
    private int mFocusIndex;

    private int mGroupPosition;
    private int mChildPosition;

    /**
     * With a Context, colours and labels come from resources. Without one, fixed colour values and
     * English labels are used, and mContext and inflater stay null.
     */
    public CouplesItemGroupAdapter(Context context, List<CoupleItemGroup> coupleItemGroups) {
        this.coupleItemGroups = coupleItemGroups;
        if (context != null) {
            inflater = LayoutInflater.from(context);
            mContext = context;
            /** Get the Colors */
            color_holo_blue_light = mContext.getResources().getColor(android.R.color.holo_blue_light);
            color_black = mContext.getResources().getColor(android.R.color.black);
            color_app = mContext.getResources().getColor(R.color.colorPrimaryDark);
            color_grey = mContext.getResources().getColor(R.color.colorGrey);

            mTenDance = context.getResources().getString(R.string.TenDancesGB);
            mStandard = context.getResources().getString(R.string.StandardGB);
            mLatin = context.getResources().getString(R.string.LatinGB);
            mProfessional = context.getResources().getString(R.string.Professional);
            mGeneral = context.getResources().getString(R.string.General);

        } else {
            mContext = null;
            inflater = null;
            color_holo_blue_light = 0xF0BA57;
            color_grey = 0xCDCCCA;
            color_black = 0xF0BA57;
            color_app = 0xF0BA57;
            mTenDance = "Ten Dance";
            mStandard = "Standard";
            mLatin = "Latin";
            mProfessional = "Professional Division";
            mGeneral = "General Division";
        }
        // A value of -1 in both positions means no row has been selected through setSelected.
        mGroupPosition = -1;
        mChildPosition = -1;
    }

    public Object getChild(int groupPosition, int childPosition) {
        return coupleItemGroups.get(groupPosition).getCoupleItems().get(childPosition);
    }

    /**
     * The row is replaced in the group's own list, because getCoupleItems returns the stored list,
     * so the next getChild call returns the new array.
     */
    private void updateChild(int groupPosition, int childPosition, String[] child) {
        coupleItemGroups.get(groupPosition).getCoupleItems().set(childPosition, child);
    }

    /**
     * Ids are the positions themselves, so they are unique only within one group.
     */
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        View itemView = convertView;
        // A recycled view keeps its inflated layout, so inflation happens only when no view is
        // handed in.
        if (itemView == null) {
            if (mContext != null) {
                inflater = LayoutInflater.from(parent.getContext());
            }
            itemView = inflater.inflate(R.layout.couple_with_star, parent, false);
        }
        if (itemView != null) {
            itemView.setSelected(true);
            itemView.setActivated(true);
            final String[] child = (String[]) getChild(groupPosition, childPosition);

            String rank, ranking, rankTxt;
            String[] rankParts;

            TextView fullName = itemView.findViewById(R.id.fullName);
            TextView ageGroup = itemView.findViewById(R.id.ageGroup);
            TextView countryDivision = itemView.findViewById(R.id.country);
            TextView division = itemView.findViewById(R.id.division);

            final CheckedTextView chk = itemView.findViewById(R.id.check);

            WDSFCouplesProvider myCouplesDatabase = new WDSFCouplesProvider();

            // Favourite state is read from the database each time a row is drawn. Column 7 of the
            // couple's record equal to "IN" means favourite; no record leaves the box unchecked.
            Cursor rsCouple = myCouplesDatabase.getCoupleWithID(child[3]);
            boolean isFavourite = false;
            if (rsCouple != null && rsCouple.getCount() != 0) {
                String favourite = rsCouple.getString(7);
                isFavourite = favourite.equals("IN");
                rsCouple.close();
            }
            chk.setChecked(isFavourite);

            // These values are captured as finals so the click listener can still save the couple
            // when the database has no record of it.
            final String name = child[1];
            final String coupleId = child[3];
            final String country = child[2];
            final String coupleCategory = child[4];
            final String coupleMinAge = child[5];
            final String coupleStatus = child[6];

            if (chk != null) {
                chk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WDSFCouplesProvider couplesDatabase = new WDSFCouplesProvider();
                        Cursor rsCouple;
                        CheckedTextView chk = (CheckedTextView) v;
                        // The box's state before the click decides the action: a checked box
                        // removes the favourite, and an unchecked one adds the couple.
                        boolean isFavourite = chk.isChecked();
                        if (isFavourite) {
                            couplesDatabase.removeFromFavourites(coupleId);
                            chk.setChecked(false);
                        } else {
                            rsCouple = couplesDatabase.getCoupleWithID(coupleId);
                            // When a record exists, its columns 1 to 6 are passed to addCouple.
                            // Otherwise the row's own values are passed. Both cases use the same
                            // trailing arguments.
                            if (rsCouple != null && rsCouple.getCount() != 0) {
                                couplesDatabase.addCouple(rsCouple.getString(1), rsCouple.getString(2),
                                        rsCouple.getString(3), rsCouple.getString(4),
                                        rsCouple.getString(5), rsCouple.getString(6),
                                        "false", "false", "false", "true", 0, "");
                                chk.setChecked(true);
                            } else {
                                couplesDatabase.addCouple(name, country, coupleId, coupleCategory, coupleMinAge,
                                        coupleStatus, "false", "false",
                                        "false", "true", 0, "");
                                chk.setChecked(true);
                            }
                            if (rsCouple != null)
                                rsCouple.close();
                        }
                    }
                });
            }

            if (countryDivision != null) {
                countryDivision.setText(country);
                /** Show Flag next to the Nation */
                MyWorld.setCountryFlag(countryDivision, country, true);
            }
            if (division != null) {
                String divisionTxt="";
                // Only "General" and "Professional" get a division label; any other category
                // leaves the view empty.
                switch (coupleCategory){
                    case "General":
                        divisionTxt = mContext.getString(R.string.CoupleDivision, mGeneral);
                        break;
                    case "Professional":
                        divisionTxt = mContext.getString(R.string.CoupleDivision, mProfessional);
                        break;
                }
                division.setText(divisionTxt);
            }
            if (ageGroup != null) {
                // mFocusIndex comes from setFocusOn, so it should be called before rows are
                // drawn.
                rankParts = extractRankAndPoints(child[mFocusIndex]);
                rank = rankParts[0];
                ranking = rankParts[1];

                // Walks backwards over earlier rows with the same rank, so tied couples share the
                // position of the first couple in the tie. For example, ranks 1, 2, 2, 4 at
                // positions 0 to 3 make position 2 stop at 1 and show "2: " before the name.
                // childPosition is overwritten here and is used by fullName below.
                String srank = rank;
                int lower = childPosition-1;
                boolean sameRank = lower>=0;
                String[] sChild;
                while (sameRank){
                    sChild = (String[]) getChild(groupPosition, lower);
                    rankParts = extractRankAndPoints(sChild[mFocusIndex]);
                    rank = rankParts[0];
                    if (rank.equals(srank)) {
                        childPosition = lower; // save lower rank position
                        lower--;
                        sameRank = lower>=0;
                    }else{
                        sameRank = false;
                    }
                }
                // The rank text keeps the leading space that extractRankAndPoints puts in place of
                // stripped zeros.
                rankTxt = mContext.getString(R.string.CoupleRankFocus2, mFocusLabel, srank + " " + ranking);
                ageGroup.setText(rankTxt);
            }
            if (fullName != null) {
                fullName.setText(childPosition + 1 + ": " + name);
            }
        }
        return itemView;
    }

    /**
     * Splits "rank;points" on ";" and returns two strings. The first is the rank with its leading
     * zeros replaced by one space. The second is a points text formatted through
     * R.string.withPoints when a second part exists. For example, "007;120" gives " 7" plus the
     * points string for "120", while "3" gives "3" and "".
     */
    private String[] extractRankAndPoints(String rank) {
        String ranking="", rank0;
        String[] rankParts;
        rankParts = rank.split(";");
        // The lookahead keeps a single "0" as it is. An input made only of ";" splits to no parts
        // and gives "".
        rank0 = rankParts.length > 0 ? rankParts[0].replaceFirst("^0+(?!$)", " ") : "";
        if (rankParts.length>1) {
            ranking = mContext.getString(R.string.withPoints, rankParts[1]);
        }
        return new String[] {rank0, ranking};
    }
    public int getChildrenCount(int groupPosition) {
        return coupleItemGroups.get(groupPosition).getCoupleItems().size();
    }

    /**
     * Returns the display name, such as "Italy (3)", as the group object.
     */
    public Object getGroup(int groupPosition) {
        return coupleItemGroups.get(groupPosition).getName();
    }

    private String getGroupCountry(int groupPosition) {
        return coupleItemGroups.get(groupPosition).getCountry();
    }

    public int getGroupCount() {
        return coupleItemGroups.size();
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Only text1 from the inflated layout is kept as the row view, so a recycled convertView is
     * that TextView itself and is cast directly.
     */
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View itemView = convertView;

        if (itemView == null) {
            itemView = inflater.inflate(R.layout.simple_expandable_list_item_1, parent, false);
            itemView = itemView.findViewById(R.id.text1);
        }

        TextView textView = (TextView) itemView;
        String group =  (String) getGroup(groupPosition);
        textView.setText(group);
        // The appearance style sets its own text colour, so setTextColor must come after it for
        // the blue colour to apply.
        textView.setTextAppearance(mContext, android.R.style.TextAppearance_DeviceDefault_Large);
        textView.setTextColor(color_holo_blue_light);

        /** Show Flag next to the group */
        String country = getGroupCountry(groupPosition);
        MyWorld.setCountryFlag(textView, country, false);
        // dp values convert to pixels by display density; at density 2.0 this gives 60 px on the
        // left and 10 px for the others, and the int cast drops fractions. Top and bottom get the
        // negative of the 5 dp value.
        int paddingLeft = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30,
                mContext.getResources().getDisplayMetrics());
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5,
                mContext.getResources().getDisplayMetrics());
        textView.setPadding(paddingLeft, -padding, padding, -padding);
        return itemView;
    }

    public boolean hasStableIds() {
        return true;
    }



    public boolean isChildSelectable(int groupPosition, int childPosition) {

        return true;
    }

    public boolean areAllItemsEnabled() {
        return true;
    }

    public void setSelected(int groupPosition, int childPosition) {
        mGroupPosition = groupPosition;
        mChildPosition = childPosition;
    }


    /**
     * Looks up a couple by web id and builds a WDSFCoupleParser.Couple from columns 3, 1, 2, 4, 5
     * and 6, in that order. A single record whose column 8 is "-" returns null, as does a null
     * cursor. The cursor is closed on both paths that read it.
     */
    public static WDSFCoupleParser.Couple getCoupleDetails(String webID) {
        WDSFCouplesProvider couplesDatabase;
        Cursor rsCouple;
        WDSFCoupleParser.Couple couple = null;

        couplesDatabase = new WDSFCouplesProvider();
        rsCouple = couplesDatabase.getCoupleWithID(webID);
        if (rsCouple != null && rsCouple.getCount() == 1 && rsCouple.getString(8).equals("-")) {
            rsCouple.close();
            return null;
        }
        if (rsCouple != null) {
            couple = new WDSFCoupleParser.Couple(rsCouple.getString(3), rsCouple.getString(1), rsCouple.getString(2),
                    rsCouple.getString(4), rsCouple.getString(5), rsCouple.getString(6));

            rsCouple.close();
        }
        return couple;
    }

    /**
     * Maps the focus name to a label and a row column: "TenDances" gives 8, "Standard" 9, "Latin"
     * 10, and "Favorites" 6 with the label " - ". Any other value leaves the previous label and
     * index, which start as null and 0.
     */
    public void setFocusOn(String focus) {
        if (focus.equals("TenDances")) {
            mFocusLabel = mTenDance;
            mFocusIndex = 8;
        }
        if (focus.equals("Standard")) {
            mFocusLabel = mStandard;
            mFocusIndex = 9;
        }

        if (focus.equals("Latin")) {
            mFocusLabel = mLatin;
            mFocusIndex = 10;
        }
        if (focus.equals("Favorites")) {
            mFocusLabel = " - ";
            mFocusIndex = 6;
        }

    }

    /**
     * Sums the rows of all groups; headers are not counted.
     */
    public int getAllChildrenCount() {
        int allCount = 0;
        for (int x=0; x<coupleItemGroups.size(); x++) {
            allCount += coupleItemGroups.get(x).getCoupleItems().size();
        }
        return allCount;
    }
}
