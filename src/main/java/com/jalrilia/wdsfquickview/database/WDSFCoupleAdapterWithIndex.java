/*
 * The constructor reads display labels from resources, sets the focus to ten dances on column 8,
 * and builds a prefix-to-row map from indexedColumn whose sorted keys become the sections.
 * bindView fills one recycled row from the cursor and sets the checkbox from whether
 * WDSFCouplesProvider holds the couple with status "IN". It also attaches a click listener that
 * adds or removes that favourite through the provider. setFocusOn changes which column and label
 * the rank line uses for rows bound afterwards.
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
import android.widget.TextView;

import com.jalrilia.wdsfquickview.R;
import com.jalrilia.wdsfquickview.util.MyWorld;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * Lists couples from a cursor with a favourite checkbox, a rank line for the chosen focus, and a
 * section index on a prefix of indexedColumn.
 */
public class WDSFCoupleAdapterWithIndex extends CursorAdapter implements SectionIndexer {
    private HashMap<String, Integer> azIndexer;
    private String[] sections;
    /**
     * Cursor column whose "rank;points" text the rank line shows: 8, 9 and 10 for ten dances,
     * standard and latin, and 6 for favourites.
     */
    private int mFocusColumn;
    private String mFocusLabel;
    private final LayoutInflater inflater;

    private final String mTenDance;
    private final String mStandard;
    private final String mLatin;
    private final String mProfessional;
    private final String mGeneral;

    public WDSFCoupleAdapterWithIndex(Context context, Cursor cursor, int flags, int indexedColumn) {
        super(context, cursor, flags);

        mTenDance = context.getResources().getString(R.string.TenDancesGB);
        mStandard = context.getResources().getString(R.string.StandardGB);
        mLatin = context.getResources().getString(R.string.LatinGB);
        mProfessional = context.getResources().getString(R.string.Professional);
        mGeneral = context.getResources().getString(R.string.General);
        inflater = LayoutInflater.from(context);

        mFocusLabel = mTenDance;
        mFocusColumn = 8;

        azIndexer = new HashMap<>();

        if (cursor != null) {

            // Rows are read from last to first while totalCount counts down, so the last row
            // stores count-1 and the first stores 0. Earlier rows overwrite later ones, so each
            // key ends up with the first row that carries it. Values over three characters are
            // keyed by their first four, so "Smith" gives "Smit".
            cursor.moveToLast();
            int totalCount = cursor.getCount();
            do {
                String value = cursor.getString(indexedColumn);
                if (value.length() > 3) {
                    azIndexer.put(value.substring(0,4), --totalCount);
                } else {
                    azIndexer.put(value, --totalCount);
                }
            } while (cursor.moveToPrevious());
        }

        Set<String> keys = azIndexer.keySet(); // set of letters

        Iterator<String> it = keys.iterator();
        ArrayList<String> keyList = new ArrayList<>(); // list of letters

        while (it.hasNext()) {
            String key = it.next();
            keyList.add(key);
        }

        Collections.sort(keyList);
        sections = new String[keyList.size()]; // section headers (converting to strings)

        keyList.toArray(sections);

    }


    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView fullNameView = view.findViewById(R.id.fullName);
        TextView ageGroupView = view.findViewById(R.id.ageGroup);
        TextView countryView = view.findViewById(R.id.country);
        TextView divisionView = view.findViewById(R.id.division);
        CheckedTextView favCheck  = view.findViewById(R.id.check);

        // Columns are read by position: 1 name, 2 country, 3 couple id, 4 division, 5 age group
        // and 6 status.
        final String coupleID = cursor.getString(3);
        String status = "";

        WDSFCouplesProvider myCouples = new WDSFCouplesProvider();
        Cursor stored = myCouples.getCoupleWithID(cursor.getString(3));
        boolean isFav = false;
        // A couple counts as a favourite only when the provider holds a row for this id whose
        // column 7 is "IN"; an unstored couple keeps status "" and an unchecked box.
        if (!(stored == null || stored.getCount() == 0)) {
            status = stored.getString(7);
        }
        if (stored != null) stored.close();
        if (status.equals("IN")) isFav = true;
        favCheck.setChecked(isFav);

        // Copied into finals so that the listener, set again on every bind of a recycled view,
        // adds the couple of the row it was last bound to.
        final String coupleName = cursor.getString(1);
        final String coupleCountry = cursor.getString(2);
        final String division = cursor.getString(4);
        final String ageGroup = cursor.getString(5);
        final String coupleStatus = cursor.getString(6);

        // register the checkbox
        if (favCheck != null) {
            favCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WDSFCouplesProvider myCouples = new WDSFCouplesProvider();
                    CheckedTextView cb = (CheckedTextView) v;
                    // A checked box means the click removes the favourite. Otherwise the couple is
                    // added using the stored row's columns 1 to 6 when the provider already has
                    // this id, and this row's values when it does not.
                    if (cb.isChecked()) {
                        myCouples.removeFromFavourites(coupleID);
                        // update the box immediately, before the cursor reloads
                        cb.setChecked(false);
                    } else {
                        // add flag for full couples data
                        boolean hasFullDetails = false;
                        Cursor stored = myCouples.getCoupleWithID(coupleID);
                        if (!(stored == null || stored.getCount() == 0)) {
                            hasFullDetails = true;
                        }
                        if (hasFullDetails) {
                            myCouples.addCouple(stored.getString(1), stored.getString(2), stored.getString(3), stored.getString(4), stored.getString(5), stored.getString(6), "false", "false", "false", "true", 0, "");
                            stored.close();
                            cb.setChecked(true);
                        }
                        else {
                            myCouples.addCouple(coupleName, coupleCountry, coupleID, division, ageGroup, coupleStatus, "false", "false", "false", "true", 0, "");
                            cb.setChecked(true);
                        }
                    }
                }
            });
        }

        // Find fields to populate in inflated template
        if (fullNameView != null) {
            // Extract properties from cursor
            String body = cursor.getString(1);
            // Populate fields with extracted properties
            fullNameView.setText(body);
        }

        // Find country view and update it
        if (countryView != null) {
            String country = cursor.getString(2);
            countryView.setText(country);
            MyWorld.setCountryFlag(countryView, country, true);
        }

        // Find division view and update it
        if (divisionView != null) {
            String divisionName = cursor.getString(4);
            // Only the exact values "General" and "Professional" get a localized division line;
            // any other value clears the view so a recycled row shows no stale text.
            switch (divisionName) {
                case "General":
                    divisionView.setText(mContext.getString(R.string.CoupleDivision, mGeneral));
                    break;
                case "Professional":
                    divisionView.setText(mContext.getString(R.string.CoupleDivision, mProfessional));
                    break;
                default:
                    divisionView.setText("");
                    break;
            }

        }

        // Find ageGroup/Rank view and update it
        if (ageGroupView != null) {
            String rankString = cursor.getString(mFocusColumn);
            // The focus column holds "rank;points"; a value without ";" gives a rank with no
            // points text.
            String[] blocks = rankString.split(";");
            String rank = "";
            if (blocks.length > 0) {
                rank = blocks[0];
            }
            // Leading zeros become a single space unless they are the whole value: "007" becomes "
            // 7", "000" becomes " 0" and "0" stays "0". For example, "012;345" shows rank " 12"
            // with points built from "345".
            rank = rank.replaceFirst("^0+(?!$)", " ");
            String points = "";
            if (blocks.length > 1) {
                points = mContext.getString(R.string.withPoints, blocks[1]);
            }
            ageGroupView.setText(mContext.getString(R.string.CoupleRankFocus2, mFocusLabel, rank + " " + points));
        }

    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflated without attaching to the parent, because the list adds the row view itself.
        return inflater.inflate(R.layout.couple_with_star, parent, false);
    }

    @Override
    public int getPositionForSection(int section) {
        String letter = sections[section];

        // Each section key maps to the first row with that prefix, as built in the constructor.
        return azIndexer.get(letter);
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    @Override
    public Object[] getSections() {
        return sections;
    }

    public void setFocusOn(String focusOn) {
        // An unrecognised value leaves the focus unchanged. Nothing here redraws rows already on
        // screen, so only rows bound later use the new column.
        if (focusOn.equals("TenDances")) {
            mFocusLabel = mTenDance;
            mFocusColumn = 8;
        }
        if (focusOn.equals("Standard")) {
            mFocusLabel = mStandard;
            mFocusColumn = 9;
        }
        if (focusOn.equals("Latin")) {
            mFocusLabel = mLatin;
            mFocusColumn = 10;
        }
        if (focusOn.equals("Favorites")) {
            mFocusLabel = " - ";
            mFocusColumn = 6;
        }
    }
}
