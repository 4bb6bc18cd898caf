/*
 * Supplies the rows of the widget's list view. The constructor and onDataSetChanged each copy the
 * static list from LastCompRemoteFetchService, so rows change only when the widget manager signals
 * new data. getViewAt turns one copied ListItem into a widget_item view. It adds a fill-in intent
 * carrying the item's url under EXTRA_ITEM, and the provider's pending-intent template turns that
 * into an OPEN_URL_ACTION broadcast.
 */
package com.jalrilia.wdsfquickview.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.jalrilia.wdsfquickview.R;

import java.util.ArrayList;

class ListProvider implements RemoteViewsService.RemoteViewsFactory {

        private ArrayList<ListItem> listItemList = new ArrayList<ListItem>();
        private Context context = null;
        private final int appWidgetId;
        static final String TAG = "ListProvider";

        public ListProvider(Context context, Intent intent) {
            this.context = context;
            appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
              populateListItem();
        }

        private void populateListItem() {

            // ArrayList.clone copies the list but not the items, so later adds or removals in the
            // service's list do not show until the next copy.
            listItemList = (ArrayList<ListItem>) LastCompRemoteFetchService.listItemList.clone();
        }

        @Override
        public int getCount() {
            return listItemList.size();
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, matching hasStableIds returning false.
            return position;
        }

        @Override
        public RemoteViews getLoadingView() {
            // Null lets the system show its default loading view.
            return null;
        }

        @Override
        public RemoteViews getViewAt(int position) {
            final RemoteViews remoteView = new RemoteViews(
                    context.getPackageName(), R.layout.widget_item);
            // Positions past the end of the copied list get a row of four blank texts instead of
            // throwing.
            if (listItemList != null &&  position < listItemList.size()){
                ListItem listItem = listItemList.get(position);
                remoteView.setTextViewText(R.id.text0, listItem.text0);
                remoteView.setTextViewText(R.id.text1, listItem.text1);
                remoteView.setTextViewText(R.id.text2, listItem.text2);
                remoteView.setTextViewText(R.id.text3, listItem.text3);

                Bundle extras = new Bundle();
                extras.putString(WDSF_Ez_LastCompWidgetProvider.EXTRA_ITEM, listItem.url);


                Intent fillInIntent = new Intent();
                fillInIntent.putExtras(extras);
                remoteView.setOnClickFillInIntent(R.id.item_grid,
                        fillInIntent);
  //extra to draw the loading
                try {
                    // Adds 50 ms to every row, so a 20-row list spends about a second sleeping on
                    // the factory's thread.
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            } else {
                remoteView.setTextViewText(R.id.text0, "");
                remoteView.setTextViewText(R.id.text1, "");
                remoteView.setTextViewText(R.id.text2, "");
                remoteView.setTextViewText(R.id.text3, "");
            }
            return remoteView;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public void onCreate() {


        }

        @Override
        public void onDataSetChanged() {
            // Runs after notifyAppWidgetViewDataChanged; replacing the copy here is what makes
            // freshly fetched rows appear.
            listItemList = (ArrayList<ListItem>) LastCompRemoteFetchService.listItemList.clone();
        }

        @Override
        public void onDestroy() {
        }


}
