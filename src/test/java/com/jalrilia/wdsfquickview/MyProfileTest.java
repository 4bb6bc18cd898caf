/*
 * Robolectric tests of the profile screen that MainActivity opens from the drawer, driven only
 * through views, menus, dialogs and lifecycle calls, the way a user would reach it. setUp launches
 * the activity and taps the profile drawer item, so each test starts on the search form, with the
 * activity and controller kept in fields. The private helpers enter a MIN and wait, open both
 * detail tables, read texts, licence lists and barcodes, and answer the picture picker. After each
 * action the tests check the screen and what the app stored: preferences, the person, licence and
 * MIN-to-magic providers, and picture files.
 */
package com.jalrilia.wdsfquickview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.oned.Code128Reader;
import com.jalrilia.wdsfquickview.database.WDSFLicensesProvider;
import com.jalrilia.wdsfquickview.database.WDSFPersonsProvider;
import com.jalrilia.wdsfquickview.database.WDSF_Min2MagicProvider;
import com.jalrilia.wdsfquickview.profile.ShowProfileFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

/** My profile (drawer "My profile"): search by MIN, both cards, buttons, pictures, change. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class MyProfileTest {
    /**
     * Application context used for the files directory, the shadowed content resolver and the
     * default shared preferences that the profile writes.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so lifecycle tests can pause, stop, save state, restart or destroy the same activity
     * instance that setUp launched.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // The host is prepared before the launch, so the activity starts against a ready
        // environment; tapping the profile item afterwards puts every test on the profile screen.
        AppHost.setUp();
        controller = AppHost.launch();
        activity = controller.get();
        AppHost.tapDrawerItem(activity, R.id.action_add_my_profile);
    }

    /** Types a MIN into the search form and taps search, as the user does. */
    private void search(String min) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.name)).setText(min);
        // The click only starts the lookup; waiting for AppHost.runUntilDownloadsEnd before
        // returning lets callers read finished cards instead of a half-built screen.
        activity.findViewById(R.id.searchButton).performClick();
        AppHost.runUntilDownloadsEnd();
    }

    /** Texts on screen with both cards' detail tables opened by a tap on their headers. */
    private List<String> openedCards() {
        // The header tap opens my detail table. The partner header is tapped only when visible,
        // since for a person without a partner it is GONE (see
        // aPersonWithoutPartnerShowsOnlyHisCard).
        activity.findViewById(R.id.MyInfo).performClick();
        if (activity.findViewById(R.id.partnerInfo).getVisibility() == View.VISIBLE)
            activity.findViewById(R.id.partnerInfo).performClick();
        // Texts are gathered after both taps, so the opened tables' labels, such as
        // "Competitions", are part of the list.
        return AppHost.texts(activity.findViewById(R.id.content_frame));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private List<String> licences(int listId) {
        // Reads the row texts of one ListView, so each licence list can be checked apart from the
        // other.
        return AppHost.texts(activity.findViewById(listId));
    }

    /** The text of the Code-128 barcode an ImageView shows, read back with zxing. */
    private String barcode(int id) throws Exception {
        // Fails with a ClassCastException if the ImageView holds anything but a BitmapDrawable, so
        // a missing barcode image shows up here.
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
        // One ARGB int per pixel, read row by row with a stride of the width; a 300 by 100 bitmap
        // gives 30000 ints.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // RGBLuminanceSource turns the pixels into brightness, HybridBinarizer thresholds them to
        // black and white, and Code128Reader decodes them; an unreadable image throws and fails
        // the test.
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)));
        return new Code128Reader().decode(image).getText();
    }

    @Test
    public void searchShowsMyCardThenMyPartnersCard() throws Exception {
        // The MIN of a person whose data names a partner, so both downloads run and both cards
        // fill.
        search("10045011");

        List<String> screen = openedCards();
        assertEquals("Lukas Becker", text(R.id.MyInfo));
        assertEquals("Germany", text(R.id.license_country));
        assertEquals("Germany", text(R.id.license_nationality));
        assertEquals("Adult", text(R.id.license_age_group));
        // The partner MIN printed on my card is the one the second download uses, as the partner
        // fields below show.
        assertEquals("10045012", text(R.id.license_partner_min));
        assertEquals("1996", text(R.id.license_birthYear));
        // The partner's card comes from a second download, started once my card named her MIN.
        assertEquals("Anna Schmidt", text(R.id.partnerInfo));
        assertEquals("Female", text(R.id.partner_sex));
        assertEquals("Germany", text(R.id.partner_nationality));
        assertEquals("DE-4502", text(R.id.partner_license_national));
        assertTrue(screen.contains("Competitions"));
        // Each barcode must encode its own card's MIN, 10045011 on mine and 10045012 on the
        // partner's.
        assertEquals("10045011", barcode(R.id.license_min_picture));
        assertEquals("10045012", barcode(R.id.partner_min_picture));
    }

    @Test
    public void eachCardListsTheLicencesOfItsOwnMin() throws Exception {
        // This MIN has two licences and its partner one, so a list showing the other person's rows
        // would change the counts.
        search("10045071");

        List<String> mine = licences(R.id.licenses_list);
        assertEquals(2, ((ListView) activity.findViewById(R.id.licenses_list)).getCount());
        assertTrue(mine.containsAll(List.of("Professional", "General", "Active", "Retired")));
        assertEquals(1, ((ListView) activity.findViewById(R.id.PartnerLicenses_list)).getCount());
        // "Retired" belongs only to my licences; its absence here shows the partner list reads
        // just the partner's MIN.
        assertFalse(licences(R.id.PartnerLicenses_list).contains("Retired"));
        AppHost.assertAsTallAsItsRows(activity.findViewById(R.id.licenses_list));
        AppHost.assertAsTallAsItsRows(activity.findViewById(R.id.PartnerLicenses_list));
    }

    @Test
    public void aPersonWithoutPartnerShowsOnlyHisCard() throws Exception {
        search("10099001");

        assertEquals("Klaus Wagner", text(R.id.MyInfo));
        // With no partner MIN, the partner header, the couple button and the partner licence
        // section are all GONE, not merely empty.
        assertEquals(View.GONE, activity.findViewById(R.id.partnerInfo).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.coupleButton).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.PartnerLicenses).getVisibility());
        assertTrue(licences(R.id.licenses_list).containsAll(List.of("Adjudicator (A)", "Chairman", "Inactive")));
    }

    @Test
    public void theRestartedAppShowsTheStoredProfileWithoutASearch() throws Exception {
        search("10045011");
        // Destroying the activity and launching a new one makes the profile come from what the app
        // stored, not from the earlier views.
        controller.pause().stop().destroy();

        activity = AppHost.launch().get();

        // A null search field proves the new launch went straight to the stored profile instead of
        // the form.
        assertNull(activity.findViewById(R.id.name));
        // Called only for its header taps; the returned texts are not needed here.
        openedCards();
        assertEquals("Lukas Becker", text(R.id.MyInfo));
        assertEquals("Anna Schmidt", text(R.id.partnerInfo));
        assertEquals(1, ((ListView) activity.findViewById(R.id.licenses_list)).getCount());
    }

    @Test
    public void competitionsButtonOpensOurCouplesCompetitions() throws Exception {
        search("10045011");

        activity.findViewById(R.id.coupleButton).performClick();

        // The couple button passes the couple id and a title made of the couple's name, a newline
        // and the country in parentheses.
        AppHost.assertStarted(ParticipantsListActivity.class, "coupleID", "rls-4501", "Title", "Lukas Becker - Anna Schmidt\n(Germany)");
    }

    /**
     * The hidden WebView loads the couple list filtered by my MIN; its page script would hand the
     * table to the bridge. The host runs no JavaScript, so the bridge is called as the page would.
     */
    @Test
    public void theMagicReadByTheBridgeOpensTheCoupleDetails() throws Exception {
        search("10045011");
        WebView webView = activity.findViewById(R.id.webviewDetails);
        // The hidden WebView must load the couple list page with nameFilter set to my MIN; the
        // trailing "&" shows more parameters follow.
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("https://www.worlddancesport.org/Couple/List#nameFilter=10045011&"));
        // The details button stays GONE until a magic number for my MIN has been stored.
        assertEquals(View.GONE, activity.findViewById(R.id.coupleDetails).getVisibility());

        // The shadow returns the object registered under "javascriptInterface", cast to the
        // fragment's nested bridge class to call it directly.
        ShowProfileFragment.javascriptInterface bridge = (ShowProfileFragment.javascriptInterface) shadowOf(webView).getJavascriptInterface("javascriptInterface");
        // The row's detail link ends in "-38124", and that number is what must land in column 3 of
        // the row found by my MIN.
        bridge.ajaxFinish("<tr><td><a href=\"/Couple/Detail/Lukas-Becker-Anna-Schmidt-38124\">Lukas Becker - Anna Schmidt</a></td></tr>");
        assertEquals("38124", new WDSF_Min2MagicProvider().getMagicWithManMin("10045011").getString(3));

        // Shown the next time the profile is drawn
        AppHost.tapDrawerItem(activity, R.id.action_add_my_profile);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.coupleDetails).getVisibility());
        activity.findViewById(R.id.coupleDetails).performClick();
        // The couple page activity receives both my MIN and the stored magic number as extras.
        AppHost.assertStarted(WDSFCoupleWebViewActivity.class, "min", "10045011", "magic", "38124");
    }

    /** Picks a picture through the options menu's dialog, as the picker app would answer. */
    private void pickPicture(int menuItem, String dialogButtonText, Uri picked) throws InterruptedException {
        // The neutral button reads "Add" before a picture exists and "Change" afterwards; the
        // caller passes the text it expects.
        shadowOf(activity).clickMenuItem(menuItem);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(dialogButtonText, dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        AppHost.runUntilDownloadsEnd();
        // Taking the next result request also checks that the app really asked another app for
        // content.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
        // The answer is RESULT_OK with the picked URI as data, as a picker app returns it; the
        // second wait lets the picture be stored and shown.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(picked));
        AppHost.runUntilDownloadsEnd();
    }

    @Test
    public void optionsMenuAddsChangesAndRemovesThePictures() throws Exception {
        search("10045011");
        // A content URI that the shadow resolver serves; nothing real is read from it.
        Uri picked = Uri.parse("content://com.example.gallery/images/1");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // The supplier makes a fresh stream on each open, so each of the three picks reads the
        // whole 300 by 400 PNG again.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(png.toByteArray()));
        // The picture files are named with a prefix, the owner's MIN and a suffix, so mine and my
        // partner's are told apart by MIN.
        File mine = new File(app.getFilesDir(), "WDSFQezProfile_10045011_.jpg");
        File partners = new File(app.getFilesDir(), "WDSFQezPartner_10045012_.jpg");
        ImageView myPicture = activity.findViewById(R.id.license_picture);

        pickPicture(R.id.menu_add_profile_picture, "Add", picked);
        assertTrue(mine.exists());
        assertEquals(View.VISIBLE, myPicture.getVisibility());
        Bitmap shown = ((BitmapDrawable) myPicture.getDrawable()).getBitmap();
        // The aspect ratio is kept: a shown width of 270 gives 400*270/300 = 360, and the delta of
        // 1 allows for rounding.
        assertEquals(400 * shown.getWidth() / 300, shown.getHeight(), 1);

        // The second pick must offer "Change", since the first one left a file behind.
        pickPicture(R.id.menu_add_profile_picture, "Change", picked);
        assertTrue(mine.exists());

        pickPicture(R.id.menu_add_partner_picture, "Add", picked);
        assertTrue(partners.exists());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.partner_picture).getVisibility());

        // The positive button of the same dialog removes my picture; the partner's file must stay
        // untouched.
        shadowOf(activity).clickMenuItem(R.id.menu_add_profile_picture);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.runUntilDownloadsEnd();
        assertFalse(mine.exists());
        // The ImageView keeps a BitmapDrawable, but with no bitmap in it.
        assertNull(((BitmapDrawable) myPicture.getDrawable()).getBitmap());
        assertTrue(partners.exists());
    }

    @Test
    public void fabChangeProfileClearsItAndReturnsToTheSearchWithTheOldMin() throws Exception {
        search("10045011");

        // The floating button resets the stored profile, and the wait lets the clearing finish
        // before the checks.
        activity.findViewById(R.id.fab).performClick();
        AppHost.runUntilDownloadsEnd();

        // The search form comes back refilled with the old MIN, so the user can edit it instead of
        // typing it again.
        assertEquals("10045011", text(R.id.name));
        // The default "x" would be returned for a missing key, so these checks prove both keys are
        // present and set to "".
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(app).getString("ProfileMIN", "x"));
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(app).getString("PartnerMIN", "x"));
        assertNull(new WDSFPersonsProvider().getPersonWithId(""));
        // My licences are deleted along with the person, so a null cursor is expected.
        assertNull(new WDSFLicensesProvider().getLicensesWithMIN("10045011"));
    }

    @Test
    public void aSearchEndingWhileTheAppIsStoppedShowsTheProfileOnReturn() throws Exception {
        ((EditText) activity.findViewById(R.id.name)).setText("10045011");
        activity.findViewById(R.id.searchButton).performClick();
        // The state is saved and the activity stopped while the search is still running, so its
        // results arrive while nothing is shown.
        controller.pause().saveInstanceState(new Bundle()).stop();
        AppHost.runUntilDownloadsEnd();
        // The activity is started and resumed only after the downloads end; the profile must
        // appear then.
        controller.start().resume();
        AppHost.runUntilDownloadsEnd();
        assertEquals("Lukas Becker", text(R.id.MyInfo));
    }

    @Test
    public void aDetailDownloadFailingAfterTheProfileWasLeftDoesNotCrash() throws Exception {
        // Stored by an earlier search; the server no longer knows the MIN, so its details fail.
        new WDSFPersonsProvider().addPerson("10011111", "Max Braun", "Germany", "Male", "Adult", "", "", "");
        ((EditText) activity.findViewById(R.id.name)).setText("10011111");
        activity.findViewById(R.id.searchButton).performClick();
        // Left as soon as the profile shows, before the details' answer is handled.
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end
                && activity.getSupportFragmentManager().findFragmentByTag("ShowProfile") == null; )
            if (shadowOf(Looper.getMainLooper()).isIdle()) Thread.sleep(5); else shadowOf(Looper.getMainLooper()).runOneTask();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_favorites, 0);
        // Runs the fragment swap now, so the late failure meets a profile that is already gone.
        activity.getSupportFragmentManager().executePendingTransactions();
        AppHost.runUntilDownloadsEnd();
        // Reaching the Favorites title after all downloads end shows the failure was handled
        // without a crash.
        assertEquals("Favorites", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
    }

    @Test
    public void anUnknownMinOrAnEmptyFieldIsTold() throws Exception {
        // 10011111 is not known to the server, so the form stays and tells the user.
        search("10011111");
        assertTrue(AppHost.texts(activity.getWindow().getDecorView()).contains("Unknown MIN"));
        assertNotNull(activity.findViewById(R.id.name));

        // An empty field gets its own message and also keeps the form.
        search("");
        assertTrue(AppHost.texts(activity.getWindow().getDecorView()).contains("Please enter a MIN"));
        assertNotNull(activity.findViewById(R.id.name));
    }
}
