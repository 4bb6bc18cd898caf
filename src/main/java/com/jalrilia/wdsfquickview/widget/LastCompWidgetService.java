/*
 * Gives the widget's list a ListProvider built from the application context and the binding
 * intent.
 */
package com.jalrilia.wdsfquickview.widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class LastCompWidgetService extends RemoteViewsService {

        @Override
        public RemoteViewsFactory onGetViewFactory(Intent intent) {
                return (new ListProvider(this.getApplicationContext(), intent));
        }

}
