/*
 * Collection of Competition records kept both in insertion order (ITEMS) and in a lookup map keyed
 * by id.
 */
package com.jalrilia.wdsfquickview.database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Competitions {
    public final List<Competition> ITEMS = new ArrayList<Competition>();
    private final Map< String, Competition> ITEM_MAP =  new HashMap<String, Competition>();

    public void addItem(Competition item) {
        ITEMS.add(item);
        // A repeated id overwrites the map entry, but the list keeps every added item.
        ITEM_MAP.put(item.id, item);
    }

    public void clearItems() {
        ITEMS.clear();
        ITEM_MAP.clear();
    }
}
