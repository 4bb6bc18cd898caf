/*
 * Feeds license rows from a cursor into license_item views: newView inflates a fresh row and
 * bindView fills it by column position. Column 2 is the type, with column 5 as an optional grade,
 * then 3 is the status, 4 the division, 6 the expiration and 7 a ";"-separated list of
 * disciplines.
 */
package com.jalrilia.wdsfquickview.profile;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;

import com.jalrilia.wdsfquickview.R;

class LicenseAdapter extends CursorAdapter
{
    /**
     * Built once from the constructor's context and reused by every newView call.
     */
    private final LayoutInflater inflater;

    public LicenseAdapter(Context context, Cursor cursor, int flags)
    {
        super(context, cursor, flags);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor)
    {
        TextView mType, mStatus, mDivision, mDisciplines, mExpiration;
        TableRow mDisciplinesRow, mAlignmentRow;

        mType = (TextView) view.findViewById(R.id.lic_type);
        mStatus = (TextView) view.findViewById(R.id.lic_status);
        mDivision = (TextView) view.findViewById(R.id.lic_division);
        mDisciplinesRow = (TableRow) view.findViewById(R.id.lic_disciplines_row);
        mAlignmentRow = (TableRow) view.findViewById(R.id.lic_alignment_row);
        mDisciplines = (TextView) view.findViewById(R.id.lic_disciplines);
        mExpiration = (TextView) view.findViewById(R.id.lic_expiration);

        // The null checks let rows without some of these fields still bind. When column 2 is "A"
        // and grade is "B", the text is "A (B)".
        if (mType != null) {
            String grade = cursor.getString(5);
            if (grade == null || grade.equals(""))
                mType.setText(cursor.getString(2));
            else
                mType.setText(cursor.getString(2) + " (" + grade + ")");
        }

        if (mStatus != null) {
            mStatus.setText(cursor.getString(3));
        }

        if (mDivision != null) {
            mDivision.setText(cursor.getString(4));
        }

        if (mDisciplines != null) {
            String text = cursor.getString(7);

            // An empty list hides both the disciplines row and the alignment row; otherwise both
            // are set visible again, since reused row views may arrive hidden.
            if (text == null || text.equals("")) {
                mDisciplinesRow.setVisibility(View.GONE);
                mAlignmentRow.setVisibility(View.GONE);
            } else {
                mDisciplinesRow.setVisibility(View.VISIBLE);
                mAlignmentRow.setVisibility(View.VISIBLE);
                // A trailing ";" is dropped before splitting, so "Latin;Standard;" shows as
                // "Latin" and "Standard" on two lines with no blank line after.
                if (text.lastIndexOf(";") == text.length() - 1) {
                    // Strip off the trailing ";"
                    text = text.substring(0, text.lastIndexOf(";"));
                }
                text = text.replaceAll(";", "\n");
                mDisciplines.setText(text);
            }
        }

        if (mExpiration != null) {
            mExpiration.setText(cursor.getString(6));
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent)
    {
        return inflater.inflate(R.layout.license_item, parent, false);
    }
}
