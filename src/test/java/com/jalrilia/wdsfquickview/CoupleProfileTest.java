/*
 * Covers CoupleProfileActivity as opened from a tap on the start-up world ranking. It checks both
 * partners' licence details, the Competitions button and the hidden WebView whose JavaScript
 * bridge stores the couple's magic number. It also checks that a second profile opened on top does
 * not take over the first, that the nationality toggles a preference, and the Up navigation. setUp
 * captures the intent the ranking tap starts, and open rebuilds the activity from that same
 * intent, so a reopened profile sees whatever an earlier step stored.
 */
package com.jalrilia.wdsfquickview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.support.v4.app.NavUtils;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrilia.wdsfquickview.database.WDSF_Min2MagicProvider;
import com.jalrilia.wdsfquickview.profile.CoupleProfileActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/** A couple's profile, opened by a tap on a row of the world ranking the app starts with. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class CoupleProfileTest {
    /**
     * The application context whose default preferences hold the drawer toggle read in the
     * nationality test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Intent captured from the ranking tap. Reusing it makes every open match what the app itself
     * sends.
     */
    private Intent rowTap;
    /**
     * Replaced by open when a test needs a fresh profile for the same couple.
     */
    private CoupleProfileActivity activity;

    @Before
    public void setUp() throws Exception {
        AppHost.setUp();
        // The ranking list is cursor-backed, and column 1 of each row holds the couple's name.
        ListView ranking = AppHost.launch().get().findViewById(R.id.list);
        // Scans every position, so the couple is found wherever the ranking puts it.
        for (int i = 0; i < ranking.getCount(); i++)
            if ("Lukas Becker - Anna Schmidt".equals(((Cursor) ranking.getItemAtPosition(i)).getString(1)))
                ranking.performItemClick(null, i, ranking.getItemIdAtPosition(i));
        // assertStarted returns the intent, which is kept for building the profile.
        rowTap = AppHost.assertStarted(CoupleProfileActivity.class);
        activity = open();
    }

    private CoupleProfileActivity open() throws InterruptedException {
        // Downloads are awaited so the partner details and licences are filled before assertions.
        CoupleProfileActivity opened = Robolectric.buildActivity(CoupleProfileActivity.class, rowTap).setup().get();
        AppHost.runUntilDownloadsEnd();
        return opened;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsBothPartnersWithTheirLicences() throws Exception {
        // Both name headers are tapped before the detail fields are read.
        activity.findViewById(R.id.MyInfo).performClick();
        activity.findViewById(R.id.partnerInfo).performClick();

        assertEquals("Lukas Becker - Anna Schmidt", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals("Lukas Becker", text(R.id.MyInfo));
        assertEquals("Germany", text(R.id.license_country));
        assertEquals("Male", text(R.id.license_sex));
        assertEquals("Germany", text(R.id.license_nationality));
        assertEquals("DE-4501", text(R.id.national_license));
        // The partner's details are downloaded after the man's, from the MIN his details name.
        assertEquals("Anna Schmidt", text(R.id.partnerInfo));
        assertEquals("Female", text(R.id.partner_sex));
        assertEquals("1998", text(R.id.partner_birthYear));
        assertEquals("DE-4502", text(R.id.partner_license_national));
        // containsAll ignores order and any extra cells. The disciplines share one cell, joined by
        // a newline.
        List<String> licences = AppHost.texts(activity.findViewById(R.id.licenses_list));
        assertTrue(licences.containsAll(List.of("Athlete", "Active", "General", "Standard\nLatin")));
        // The partner has exactly one licence row, and its section is shown.
        assertEquals(1, ((ListView) activity.findViewById(R.id.PartnerLicenses_list)).getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.PartnerLicenses).getVisibility());
        // Each licence list must be as tall as its rows, so no row is hidden inside the profile.
        AppHost.assertAsTallAsItsRows(activity.findViewById(R.id.licenses_list));
        AppHost.assertAsTallAsItsRows(activity.findViewById(R.id.PartnerLicenses_list));
    }

    @Test
    public void competitionsButtonOpensTheCouplesCompetitions() throws Exception {
        assertEquals("Competitions", text(R.id.coupleButton));
        activity.findViewById(R.id.coupleButton).performClick();

        // The Title extra adds the country in parentheses on a second line.
        AppHost.assertStarted(ParticipantsListActivity.class, "coupleID", "rls-4501", "Title", "Lukas Becker - Anna Schmidt\n(Germany)");
    }

    /**
     * The hidden WebView loads the couple list filtered by the man's MIN; its page script would
     * hand the table to the bridge. The host runs no JavaScript, so the bridge is called as the
     * page would call it.
     */
    @Test
    public void theMagicReadByTheBridgeOpensTheCoupleDetails() throws Exception {
        WebView webView = activity.findViewById(R.id.webviewDetails);
        // nameFilter carries the man's MIN, 10045011.
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("https://www.worlddancesport.org/Couple/List#nameFilter=10045011&"));
        // The details button stays hidden while no magic is stored for this MIN.
        assertEquals(View.GONE, activity.findViewById(R.id.coupleDetails).getVisibility());

        // The bridge is fetched by the name it is registered under in the WebView.
        CoupleProfileActivity.javascriptInterface bridge = (CoupleProfileActivity.javascriptInterface) shadowOf(webView).getJavascriptInterface("javascriptInterface");
        // The link's href ends in "-38124", the number expected as the couple's magic.
        bridge.ajaxFinish("<tr><td><a href=\"/Couple/Detail/Lukas-Becker-Anna-Schmidt-38124\">Lukas Becker - Anna Schmidt</a></td></tr>");
        // Column 3 of the stored row holds the magic for the man's MIN.
        Cursor stored = new WDSF_Min2MagicProvider().getMagicWithManMin("10045011");
        assertEquals("38124", stored.getString(3));

        // Shown the next time the couple is opened
        activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.coupleDetails).getVisibility());
        activity.findViewById(R.id.coupleDetails).performClick();
        // The couple web page is opened with both the man's MIN and the stored magic.
        AppHost.assertStarted(WDSFCoupleWebViewActivity.class, "min", "10045011", "magic", "38124");
    }

    /** A second couple opened over the first leaves the first one's button and bridge on the first couple. */
    @Test
    public void aSecondCoupleOpenedOverTheFirstLeavesItsButtonAndBridgeOnTheFirst() throws Exception {
        // A second profile for another couple, with its own MINs, is built on top of the first.
        Robolectric.buildActivity(CoupleProfileActivity.class, new Intent(app, CoupleProfileActivity.class)
                .putExtra("ManMIN", "10045021").putExtra("WomanMIN", "10045022").putExtra("COUPLE_ID", "rls-4502")
                .putExtra("COUPLE_NAME", "Marco Rossi - Giulia Bianchi")).setup();
        AppHost.runUntilDownloadsEnd();

        // The first activity's button still opens rls-4501, not the couple opened last.
        activity.findViewById(R.id.coupleButton).performClick();
        AppHost.assertStarted(ParticipantsListActivity.class, "coupleID", "rls-4501");
        WebView webView = activity.findViewById(R.id.webviewDetails);
        ((CoupleProfileActivity.javascriptInterface) shadowOf(webView).getJavascriptInterface("javascriptInterface"))
                .ajaxFinish("<tr><td><a href=\"/Couple/Detail/Lukas-Becker-Anna-Schmidt-38124\">Lukas Becker - Anna Schmidt</a></td></tr>");
        // The first activity's bridge still stores the magic under the first man's MIN.
        assertEquals("38124", new WDSF_Min2MagicProvider().getMagicWithManMin("10045011").getString(3));
    }

    @Test
    public void aTapOnTheNationalityTogglesTheCountriesDrawerItem() throws Exception {
        activity.findViewById(R.id.MyInfo).performClick();
        // Each tap flips the CountriesMenuVisible preference: the first sets it true, the second
        // false.
        activity.findViewById(R.id.license_nationality).performClick();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("CountriesMenuVisible", false));
        activity.findViewById(R.id.license_nationality).performClick();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("CountriesMenuVisible", true));
    }

    /**
     * Up goes through NavUtils to the manifest's parent; the host's ActivityClient does not carry
     * out navigateUpTo, so the test stops at the parent intent the framework is handed.
     */
    @Test
    public void upReturnsToMainActivity() throws Exception {
        // clickMenuItem returns true only when the activity handled the home item.
        assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
        assertEquals(MainActivity.class.getName(), NavUtils.getParentActivityIntent(activity).getComponent().getClassName());
    }
}
