package com.jalrilia.wdsfquickview.util;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class helper {

    /**
     * Sets the ListView height to the summed height of its rows and the dividers between them.
     * getView is called for every adapter item, so the cost grows with the item count.
     */
    public static void getListViewSize(ListView myListView) {
        ListAdapter myListAdapter = myListView.getAdapter();
        if (myListAdapter == null) {
            //no adapter, nothing to measure
            return;
        }
        //set listAdapter in loop for getting final size
        int totalHeight = 0;
        Log.i("height of listItem:", "nb items"+myListAdapter.getCount());

        for (int position = 0; position < myListAdapter.getCount(); position++) {
            View listItem = myListAdapter.getView(position, null, myListView);
            // measure(0, 0) passes UNSPECIFIED for both dimensions, so each row reports its
            // natural height.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
            Log.i("height of listItem:", "items " + position + " : " + listItem.getMeasuredHeight());

        }

        //setting listview item in adapter
        ViewGroup.LayoutParams params = myListView.getLayoutParams();
        params.height = totalHeight + myListView.getDividerHeight() * Math.max(0, myListAdapter.getCount() - 1);
        myListView.setLayoutParams(params);
        Log.i("height of listItem:", String.valueOf(totalHeight));
    }
}
