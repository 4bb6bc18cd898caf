/*
 * A list preference whose summary is the label of the selected entry, refreshed whenever the value
 * changes or the dialog closes.
 */
package com.jalrilia.wdsfquickview.settings;

import android.content.Context;
import android.preference.ListPreference;
import android.text.TextUtils;
import android.util.AttributeSet;

class MyListPreference extends ListPreference {

    public MyListPreference(Context context) {
        super(context);
    }

    public MyListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setValue(String value)
    {
        String oldValue = getValue();

        super.setValue(value);

        // TextUtils.equals treats two nulls as equal, so only a real change calls notifyChanged
        // and redraws the summary.
        if (!TextUtils.equals(value, oldValue)) {
            notifyChanged();
        }
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);

            setSummary(getSummary());
    }

    @Override
    public CharSequence getSummary(){
        try{
            int position = findIndexOfValue(getValue());

            // An unmatched or null value gives index -1, so the array access throws and the catch
            // returns an empty summary.
            return getEntries()[position];

        } catch(Exception e){ e.printStackTrace(); return "";}

    }
}
