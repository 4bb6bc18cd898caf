/*
 * Array adapter for a list of country names with a fast-scroll index. The constructor maps a short
 * prefix of each name to the first position where it occurs and sorts those prefixes into the
 * sections array. getPositionForSection turns a section number back into a list position through
 * that map, and getView only changes each row's text alignment.
 */
package com.jalrilia.wdsfquickview.database;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class WDSFCountriesAdapterWithIndex extends ArrayAdapter implements SectionIndexer {

    private HashMap<String, Integer> azIndexer;
    private String[] sections;
    private String[] mItems;

    public WDSFCountriesAdapterWithIndex(Context context, String[] items, int resource) {
        super(context, resource);
        mItems = items;
        azIndexer = new HashMap<>();
        // Walking from the end lets an earlier position overwrite a later one with the same key,
        // so each key keeps its first position. The item at position 0 gets a leading space, which
        // sorts before letters, so section 0 leads to position 0. For example,
        // {"Albania","Algeria","Austria"} gives " Alb"→0, "Alg"→1 and "Aus"→2.
        for (int p = mItems.length - 1; p > -1; p--) {
            String item = mItems[p];
            if (item.length() > 3) {
                if (p == 0) {
                    azIndexer.put(" " + item.substring(0, 3), p);
                } else {
                    azIndexer.put(item.substring(0, 3), p);
                }
           } else {
                azIndexer.put(item, p);
            }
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
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        TextView tv = view.findViewById(android.R.id.text1);
        // setTextAlignment exists only from API 17, so older devices keep the default alignment.
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            tv.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        }
        return view;
    }

    @Override
    public int getPositionForSection(int section) {
        String letter = sections[section];

        // Every entry in sections is a key of azIndexer, so the lookup is never null for a section
        // in range; a section outside 0..sections.length-1 throws.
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
}
