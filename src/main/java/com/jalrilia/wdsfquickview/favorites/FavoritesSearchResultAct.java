/*
 * Hosts the favourites search result screen. On first creation it copies the age group,
 * discipline, division and query from the launching intent into the arguments of a new
 * FavoritesSearchResultDetailFragment. It also sets up the toolbar with an Up button and the query
 * as the bar title. On recreation the fragment manager brings the fragment back, so only the title
 * is read back from the saved state. The Up button and Back both go through onBackPressed, which
 * first steps back through the history of a visible webView1.
 */
package com.jalrilia.wdsfquickview.favorites;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import com.jalrilia.wdsfquickview.R;

public class FavoritesSearchResultAct extends AppCompatActivity {

    /**
     * These key strings equal the fragment's own ARG_* constants, which the fragment uses to read
     * its arguments, so the two sets must keep the same values.
     */
    private static final String ARG_DIVISION_FILTER = "division_filter";
    private static final String ARG_AGEGROUP_FILTER = "age_group_filter";
    private static final String ARG_DISCIPLINE_FILTER = "discipline_filter";
    private static final String ARG_QUERY = "query";
    private static final String TITLE_KEY="TITLE_KEY";
    private String mTitle;
    private String mPreviousQuery;
    private String mAgeGroup;
    private String mDiscipline;
    private String mDivision;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without extras all four fields stay null and are still put into the fragment's arguments
        // as null values.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mAgeGroup=extras.getString(ARG_AGEGROUP_FILTER);
            mDiscipline = extras.getString(ARG_DISCIPLINE_FILTER);
            mDivision=extras.getString(ARG_DIVISION_FILTER);
            mPreviousQuery = extras.getString(ARG_QUERY);
        }

        setContentView(R.layout.activity_add_favorites_search_results_detail2);

        // A saved state means the fragment manager restores the earlier fragment itself; adding
        // one here as well would put a second copy in the container.
        if (savedInstanceState == null) {
            // Create the detail fragment and add it to the activity
            // using a fragment transaction.
            mTitle = getIntent().getStringExtra(FavoritesSearchResultDetailFragment.ARG_ITEM_TITLE);
            Bundle arguments = new Bundle();
            arguments.putString(ARG_AGEGROUP_FILTER, mAgeGroup);
            arguments.putString(ARG_DIVISION_FILTER, mDivision);
            arguments.putString(ARG_DISCIPLINE_FILTER, mDiscipline);
            arguments.putString(ARG_QUERY, mPreviousQuery);

            FavoritesSearchResultDetailFragment fragment = new FavoritesSearchResultDetailFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.add_favorites_search_detail_container, fragment)
                    .commit();
        } else {
            // Read back the title from the saved state.
            mTitle = savedInstanceState.getString(TITLE_KEY);
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.detail_toolbar);
        setSupportActionBar(toolbar);
        // Use the activity title for the toolbar
        toolbar.setTitle(getTitle());

        // Show the Up button in the action bar.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // This title is set after the toolbar title above, so the search text is what the bar
            // shows.
            actionBar.setTitle(mPreviousQuery);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        // The home id is the Up arrow enabled in onCreate; it goes through onBackPressed so it
        // also steps back inside the web view first.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // Navigate back inside a visible web view before leaving the activity.
    @Override
    public void onBackPressed() {
        // findViewById returns null when the current layout has no webView1, and then the default
        // back handling runs.
        WebView engine = (WebView) this.findViewById(R.id.webView1);
        if (engine != null && engine.getVisibility() == View.VISIBLE) {
            if (engine.canGoBack()) {
                engine.goBack();
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * mTitle is read from the intent only on first creation, so it must be saved here to survive
     * recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Save the activity state that you want
        savedInstanceState.putString(TITLE_KEY, mTitle);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // This reads the same key that onCreate's else branch has already read and stores the same
        // value.
        super.onRestoreInstanceState(savedInstanceState);
        // Restore the activity state from the bundle
        if (savedInstanceState != null)
        {
            // Read back the title from the saved state.
            mTitle = savedInstanceState.getString(TITLE_KEY);
        }
    }
}
