package com.jalrilia.wdsfquickview;

/**
 * Shows the couple page of worlddancesport.org, Couple/Detail/<min>-<magic>, from the extras "min"
 * and "magic" (the page id scraped from the couple list). The site's own slug before the magic is
 * not passed, so the MIN stands in for it.
 */
public class WDSFCoupleWebViewActivity extends WDSFCompetitionWebViewActivity {
    @Override
    protected String getPageUrl() {
        return "https://www.worlddancesport.org/Couple/Detail/" + getIntent().getStringExtra("min")
                + "-" + getIntent().getStringExtra("magic");
    }

    // No title is passed, so the activity's own label stays.
    @Override
    protected String getPageTitle() {
        return null;
    }
}
