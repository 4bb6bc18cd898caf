/*
 * Collection of Age records kept both in insertion order (ITEMS) and in a lookup map keyed by
 * name.
 */
package com.jalrilia.wdsfquickview.database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Ages {
    public final List<Age> ITEMS = new ArrayList<Age>();
    private final Map< String, Age> ITEM_MAP =  new HashMap<String, Age>();

    public void addItem(Age item) {
        ITEMS.add(item);
        // A duplicate name replaces the map entry, but the list keeps both records.
        ITEM_MAP.put(item.name, item);
    }

    public void clearItems() {
        ITEMS.clear();
        ITEM_MAP.clear();
    }
}
