/*
 * Collection of Participant records kept both in insertion order (ITEMS) and in a lookup map keyed
 * by id.
 */
package com.jalrilia.wdsfquickview.database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Participants {
    public final List<Participant> ITEMS = new ArrayList<Participant>();
    private final Map< String,Participant> ITEM_MAP =  new HashMap<String,Participant>();

    public void addItem(Participant item) {
        ITEMS.add(item);
        // Adding an id twice replaces the map entry, but the list keeps both records.
        ITEM_MAP.put(item.id, item);
    }

    public void clearItems() {
        ITEMS.clear();
        ITEM_MAP.clear();
    }

}
