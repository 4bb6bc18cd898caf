package com.jalrilia.wdsfquickview.widget;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.widget.RemoteViewsService;

/**
 * Supplies the row factory for the widget list. Each factory starts from a copy of the last
 * fetched items.
 */
public class LastCompWidgetService extends RemoteViewsService {

        @Override
        public RemoteViewsFactory onGetViewFactory(Intent intent) {
                int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);

                return (new ListProvider(this.getApplicationContext(), intent));
        }

}
