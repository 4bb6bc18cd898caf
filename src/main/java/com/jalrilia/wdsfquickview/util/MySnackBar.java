/*
 * Shows a message in a Snackbar that stays until its OK action dismisses it, with up to five lines
 * of text in the app's primary colour.
 */
package com.jalrilia.wdsfquickview.util;

import android.content.Context;
import android.content.res.Resources;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.TextView;

import com.jalrilia.wdsfquickview.R;

public class MySnackBar {

    public static void showSnackBar(String info, View view) {

        // LENGTH_INDEFINITE keeps the bar on screen until it is dismissed, here by the OK action.
        final Snackbar snackBar = Snackbar.make(view, info, Snackbar.LENGTH_INDEFINITE);

        snackBar.setAction("OK", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (snackBar != null){
                    snackBar.dismiss();
                }
            }
        });

        // Looks up the design library's message TextView by id. If it is missing, the snackbar
        // still shows, only unstyled.
        TextView tv = (TextView) snackBar.getView().findViewById(R.id.snackbar_text);
        if (tv != null) {
            tv.setMaxLines(5);

            Context context = view.getContext();
            if (context != null) {
                Resources resources = context.getResources();
                if (resources != null) {
                    tv.setTextColor(resources.getColor(R.color.colorPrimary));
                }
            }
        }

        snackBar.show();
    }
}
