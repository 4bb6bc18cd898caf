/*
 * Binds rows of a favourites cursor into list items that have a star toggle and rank text for each
 * category, and supplies sections for fast scrolling. The constructor scans the cursor once and
 * maps the first four characters of each value in the chosen column to the first row holding them;
 * the sorted keys become the sections. For each row, bindView reads columns 1 to 6 and looks up
 * the same couple ID through WDSFCouplesProvider. That lookup sets the star and feeds the rank
 * lines, and the star's click handler adds the couple to that table or removes it. The looked-up
 * cursor stays open until bindView ends.
 */
package com.jalrilia.wdsfquickview.database;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.SectionIndexer;
import android.widget.TableRow;
import android.widget.TextView;

import com.jalrilia.wdsfquickview.R;
import com.jalrilia.wdsfquickview.WDSF.WDSF_API;
import com.jalrilia.wdsfquickview.util.MyString;
import com.jalrilia.wdsfquickview.util.MyWorld;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

public class WDSFFavouriteAdapterWithIndex extends CursorAdapter implements SectionIndexer {

    private final LayoutInflater inflater;
    private final WDSFFavoritesFragment mFragment;
    /**
     * Maps each section key to the lowest row position holding it. It is filled only in the
     * constructor, from the cursor passed there.
     */
    private final HashMap<String, Integer> azIndexer;
    /**
     * Holds the map's keys in natural String order, so upper-case keys sort before lower-case
     * ones. The section methods take an index into this array.
     */
    private final String[] sections;
    private final String mProfessional;
    private final String mGeneral;


    public WDSFFavouriteAdapterWithIndex(Context context, Cursor cursor,
                                         int flags, int column, WDSFFavoritesFragment fragment) {
        super(context, cursor, flags);
        inflater = LayoutInflater.from(context);

        // Localized division labels, read once here rather than on every bind.
        mProfessional = context.getResources().getString(R.string.Professional);
        mGeneral = context.getResources().getString(R.string.General);
        mFragment = fragment;

        // map each section (first four characters) to its first position

        azIndexer = new HashMap<>();
        // Walks backwards from the last row, so an earlier row with the same key overwrites a
        // later one and each key ends at its first position. For example, rows Abel, Abelard, Bron
        // give Abel→0 and Bron→2. The loop ends when moveToPrevious fails past the first row. A
        // value shorter than four characters is its own key.
        if (cursor != null && cursor.moveToLast()) {
            final int size = cursor.getCount();
            for (int i = size ; ; i--) {
                final String item = cursor.getString(column);
                if (item.length() > 3) {
                    azIndexer.put(item.substring(0, 4), i-1);
                } else azIndexer.put(item, i-1);

                if (cursor.moveToPrevious() == false)
                    break;
            }
        }
        //store all the sections retrieved from the azindexer into an arraylist<string>
        Iterator<String> it = azIndexer.keySet().iterator();
        ArrayList<String> keyList = new ArrayList<>();

        while (it.hasNext()) {
            String key = it.next();
            keyList.add(key);
        }
        // Sorting makes the section array follow the String order of the keys instead of the
        // HashMap's order.
        Collections.sort(keyList);  //sections are sorted
        sections = new String[keyList.size()];  //create sections array
        keyList.toArray(sections);  //copy sections over to final sections array

    }

    @Override
    public void bindView(View view, final Context context, Cursor cursor) {

        TextView fullname = (TextView) view.findViewById(R.id.fullName);
        TextView age = (TextView) view.findViewById(R.id.ageGroup);
        TextView country = (TextView) view.findViewById(R.id.country);
        TextView division = (TextView) view.findViewById(R.id.division);
        CheckedTextView check = (CheckedTextView) view.findViewById(R.id.check);
        TextView ranks = (TextView) view.findViewById(R.id.ranks);
        TableRow rankRow = (TableRow) view.findViewById(R.id.rankRow);
        // Hidden by default, and made visible again for each rank actually found, so a reused view
        // does not keep the previous row's rank row.
        rankRow.setVisibility(View.GONE);

        //retrieve the big couple table
        WDSFCouplesProvider allCouples = new WDSFCouplesProvider();
        // Column 3 of the row is the couple ID. The couples table holds the favourite flag and the
        // rank columns that this row lacks.
        Cursor thisCouple = allCouples.getCoupleWithID(cursor.getString(3));
        // Favorite
        if (thisCouple != null && thisCouple.getCount() != 0) {
            // The star is checked only when column 7 of the stored couple is exactly IN. A couple
            // missing from that table shows unchecked.
            check.setChecked(thisCouple.getString(7).equals("IN"));
        } else {
            check.setChecked(false);
        }
        // Copied into finals so that the click listener, which runs later, uses this row's values
        // and not wherever the cursor is at click time.
        final String coupleId = cursor.getString(3);
        final String coupleName = cursor.getString(1);
        final String coupleCountry = cursor.getString(2);
        final String coupleDivision = cursor.getString(4);
        final String coupleAgeGroup = cursor.getString(5);
        final String coupleStatus = cursor.getString(6);

        if (check != null) {
            check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WDSFCouplesProvider allCouples = new WDSFCouplesProvider();

                    final CheckedTextView cb = (CheckedTextView) v;
                    // The checked state is read before toggling, so a click on a checked star
                    // removes the couple and clears the star.
                    if (cb.isChecked()) {       // remove from favorites
                        allCouples.removeFromFavourites(coupleId);
                        cb.setChecked(false);
                    } else {
                        // if the couple is already in the WDSFCouplesDatabase, its stored info is used
                        // for the new entry. Otherwise the entry is made from this row's values
                        Cursor thisCouple = allCouples.getCoupleWithID(coupleId);
                        if (thisCouple != null && thisCouple.getCount() != 0) {
                            // The trailing flags, the 0 and the empty string are the same in both
                            // branches. Only the six descriptive fields differ between them.
                            allCouples.addCouple(thisCouple.getString(1),
                                    thisCouple.getString(2),
                                    thisCouple.getString(3),
                                    thisCouple.getString(4),
                                    thisCouple.getString(5),
                                    thisCouple.getString(6),
                                    "false", "false", "false", "true",
                                    0, "");
                            thisCouple.close();
                            cb.setChecked(true);
                        }
                        else {
                            allCouples.addCouple(coupleName, coupleCountry, coupleId, coupleDivision, coupleAgeGroup, coupleStatus,
                                    "false", "false", "false", "true",
                                    0, "");
                            cb.setChecked(true);
                        }
                    }
                }
            });
        }

        if (fullname != null)
            fullname.setText(cursor.getString(1));
        if (country != null) {
            String couple_country = cursor.getString(2);
            country.setText(couple_country);
            MyWorld.setCountryFlag(country, couple_country, true);

        }
        if (division != null) {

            // Only the exact values General and Professional get a localized label. Any other
            // division leaves the field blank.
            switch (cursor.getString(4)) {
                case "General":
                    division.setText(mContext.getString(R.string.CoupleDivision, mGeneral));
                    break;
                case "Professional" :
                    division.setText(mContext.getString(R.string.CoupleDivision, mProfessional));
                    break;
                default:
                    division.setText("");
                    break;
            }
        }
        if (age != null) {
            age.setText(MyString.AgeWithCapitalFirstLetter(cursor.getString(5)));

            // getting the rank information from WDSFCouplesDatabase for this couple
            String separator = "";
            String rankinfo = "";
            // For each category, getRankIndexes gives three column indexes: ten dances, standard
            // and latin, in that order. A first index of 0 skips the whole category.
            for ( final String danceCategory : WDSF_API.RANK_AGES) {
                int[] rankIndexes = WDSFCouplesDatabase.getRankIndexes(danceCategory);
                if ((thisCouple != null) && (rankIndexes[0] != 0))
                {
                    // the category title precedes the first rank shown, later ranks only a line break
                    String header = separator + danceCategory + ":\n";
                    // A stored rank is either OUT or rank;points. Leading zeros of the rank become
                    // one space, but a final digit is kept: 007;123 gives " 7" with points 123,
                    // and 000 gives " 0". Any exception here, such as one from a null value, skips
                    // only this discipline.
                    try {
                        final String tenDances = thisCouple.getString(rankIndexes[0]);
                        if (!tenDances.equals("OUT")) {
                            String[] tindex = tenDances.split(";");
                            String tindexName = "";
                            String tpoints = "";
                            if (tindex.length > 0)
                                tindexName = tindex[0].replaceFirst("^0+(?!$)", " ");
                            if (tindex.length > 1)
                                tpoints = mContext.getString(R.string.withPoints, tindex[1]);
                            rankinfo += header + mContext.getString(R.string.CoupleRankFocus2,
                                    mContext.getString(R.string.TenDances),
                                    tindexName + " " + tpoints);
                            rankRow.setVisibility(View.VISIBLE);
                            // After the first rank shown, later disciplines in this category get
                            // only a line break, and the next category's title starts on a new
                            // line.
                            separator = "\n";
                            header = "\n";
                        }
                    } catch (Exception ignored) {
                    }
                    try {
                        final String standard = thisCouple.getString(rankIndexes[1]);
                        if (!standard.equals("OUT")) {
                            String[] sindex = standard.split(";");
                            String sindexName = "";
                            String spoints = "";
                            if (sindex.length > 0)
                                sindexName =  sindex[0].replaceFirst("^0+(?!$)", " ");
                            if (sindex.length > 1)
                                spoints = mContext.getString(R.string.withPoints, sindex[1]);
                            rankinfo += header + mContext.getString(R.string.CoupleRankFocus2,
                                    mContext.getString(R.string.Standard),
                                    sindexName + " " + spoints);
                            rankRow.setVisibility(View.VISIBLE);
                            separator = "\n";
                            header = "\n";
                        }
                    } catch (Exception ignored) {
                    }
                    try {
                        final String latin = thisCouple.getString(rankIndexes[2]);
                        if (!latin.equals("OUT")) {
                            String[] lindex = latin.split(";");
                            String lindexName = "";
                            String lpoints = "";
                            if (lindex.length > 0)
                                lindexName = lindex[0].replaceFirst("^0+(?!$)", " ");
                            if (lindex.length > 1)
                                lpoints = mContext.getString(R.string.withPoints, lindex[1]);
                            rankinfo += header + mContext.getString(R.string.CoupleRankFocus2,
                                    mContext.getString(R.string.Latin),
                                    lindexName + " " + lpoints);
                            rankRow.setVisibility(View.VISIBLE);
                            separator = "\n";
                        }
                    } catch (Exception ignored) {
                    }
                    // The text is set after each category with everything collected so far, so the
                    // last category that has indexes leaves the full text.
                    if ((rankRow != null) && (ranks != null))
                        ranks.setText(rankinfo);

                    else {
                        ranks.setText(rankinfo);
                        rankRow.setVisibility(View.GONE);
                    }
                }
            }
        }
        // Closed only here because the rank loop above still reads from this cursor.
        if (thisCouple != null) thisCouple.close();
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {

        // Not attached to the parent, because the list view attaches the row itself.
        return inflater.inflate(R.layout.favourite_with_star, parent, false);
    }

    @Override
    public int getPositionForSection(int section) {
        // Returns the first row position whose key is this section, as recorded by the
        // constructor.
        final String sectionName = sections[section];
        return azIndexer.get(sectionName);
    }

    @Override
    public int getSectionForPosition(int position) {
        // Every position reports section 0.
        return 0;
    }

    @Override
    public Object[] getSections() {
        return sections;
    }
}
