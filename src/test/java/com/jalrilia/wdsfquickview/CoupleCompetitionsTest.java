/*
 * Drives ParticipantsListActivity and ParticipantDetailActivity under Robolectric at phone and
 * tablet sizes. It checks the participation rows, paging by More, the result dialog and the detail
 * panel with its page links. Each test builds an activity from an intent shaped like the app's
 * own, then waits in AppHost.runUntilDownloadsEnd before reading views, so the asserted texts come
 * from finished downloads. rows binds every adapter position into a fresh holder, so rows that are
 * not laid out are read too. day produces ISO dates relative to today, so the expected dates
 * follow the clock the data is built from.
 */
package com.jalrilia.wdsfquickview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A couple's competitions: ParticipantsListActivity started with the extras its callers send
 * (coupleID, Title), against the stand-in: the participations with their competitions, "More",
 * the result dialog and its pages, the detail panel beside the list on a tablet, and
 * ParticipantDetailActivity started with the extras the list hands that panel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class CoupleCompetitionsTest {
    /**
     * Competition label expected at the end of every rls-4509 row; a row's texts are joined as
     * "place | date | label".
     */
    private static final String SENIOR_II = "General - Senior II - Standard";
    /**
     * Base URL of the Aarhus Senior II Standard competition. The detail panel loads it with a page
     * suffix such as "/Ranking" or "/Officials".
     */
    private static final String AARHUS = "https://www.worlddancesport.org/Event/Competition/Open-Aarhus-2801/Senior II-STANDARD-40801";

    @Before
    public void setUp() throws Exception {
        // Runs before every test; the opens and downloads below rely on the state AppHost.setUp
        // prepares.
        AppHost.setUp();
    }

    @Test
    public void listShowsTheParticipationsAndMoreLoadsTheRest() throws Exception {
        // open returns only after downloads end, so the list is already filled.
        ParticipantsListActivity activity = open("rls-4509");
        // The toolbar holds the Title extra as its only text.
        assertEquals(Arrays.asList("Lars Jensen - Mette Hansen"), AppHost.texts(activity.findViewById(R.id.toolbar)));
        RecyclerView list = activity.findViewById(R.id.participants_list);
        // 11 participations, most recent first: the first 10 shown with their competition.
        List<String> rows = rows(list);
        // Ten participation rows, then an empty row at index 10 and the More row at index 11.
        assertEquals(12, rows.size());
        assertEquals("Copenhagen - Open | " + day(-1) + " | " + SENIOR_II, rows.get(0));
        // Index 9 is the tenth and last participation shown before More, 285 days back.
        assertEquals("Groningen - International open | " + day(-285) + " | " + SENIOR_II, rows.get(9));
        assertEquals(Arrays.asList("", "More"), rows.subList(10, 12));

        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // the More row is scrolled into view first.
        list.scrollToPosition(11);
        AppHost.runUntilDownloadsEnd();
        // More asks for the participations beyond the first ten.
        list.findViewHolderForAdapterPosition(11).itemView.findViewById(R.id.MoreButton).performClick();
        AppHost.runUntilDownloadsEnd();
        rows = rows(list);
        // The eleventh participation, 315 days back, now fills index 10 and an empty row follows
        // it; More has left the list because nothing is left to load.
        assertEquals(Arrays.asList("Gothenburg - World open | " + day(-315) + " | " + SENIOR_II, ""), rows.subList(10, 12));

        // Served oldest first: the list shows them most recent first all the same.
        List<String> places = new ArrayList<>();
        // split(" ")[0] keeps the place, the first word of each row; the trailing empty row gives
        // "".
        for (String row : rows(open("rls-4502").findViewById(R.id.participants_list))) places.add(row.split(" ")[0]);
        // Three participations and the empty row, with no More row because the count is under ten.
        assertEquals(Arrays.asList("Shanghai", "Stuttgart", "Rome", ""), places);
    }

    @Test
    public void tapShowsTheResultDialogAndItsPages() throws Exception {
        ParticipantsListActivity activity = open("rls-4509");
        RecyclerView list = activity.findViewById(R.id.participants_list);
        // Child 1 is the second row laid out, the Aarhus participation below the most recent one
        // at Copenhagen.
        list.getChildAt(1).performClick();
        AppHost.runUntilDownloadsEnd();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // On a phone the dialog lists the header lines, then the pages in the order Ranking,
        // Final, Marks, then Cancel.
        assertEquals(Arrays.asList("Senior II Standard", "Open in Aarhus (Denmark)", "Number: 10", "Present", "Rank: 1", "Base points: 6",
                "Ranking", "Final", "Marks", "Adjudicators & officials", "Cancel"), AppHost.texts(dialog.getWindow().getDecorView()));

        // Item position 2 is Marks, counted from Ranking at 0 and Final at 1.
        dialog.getListView().performItemClick(null, 2, 2);
        // The started intent's url ends with the competition path and "/Marks", and the location
        // extra is carried along.
        AppHost.assertStarted(WDSFCompetitionWebViewActivity.class, "url", "Open-Aarhus-2801/Senior II-STANDARD-40801/Marks", "CompetitionLocation", "Aarhus");
    }

    @Test
    @Config(qualifiers = "sw600dp-w1024dp-h768dp")
    public void tabletShowsTheResultBesideTheListWithItsPageButtons() throws Exception {
        // The sw600dp qualifier gives the two-pane layout, so the detail container exists and is
        // filled without a tap.
        ParticipantsListActivity activity = open("rls-4509");
        // The most recent participation is selected: Copenhagen, where the couple was excused.
        assertEquals(Arrays.asList("Senior II Standard", "Open in Copenhagen (Denmark)", "Number: 9", "Excused",
                "Ranking", "Marks", "Final", "Adjudicators & officials"), AppHost.texts(activity.findViewById(R.id.participant_detail_container)));

        RecyclerView list = activity.findViewById(R.id.participants_list);
        // On a tablet the tap refills the panel beside the list and opens no dialog.
        list.getChildAt(1).performClick();
        AppHost.runUntilDownloadsEnd();
        // The panel orders Marks before Final, unlike the dialog, and has no Cancel.
        assertEquals(Arrays.asList("Senior II Standard", "Open in Aarhus (Denmark)", "Number: 10", "Present", "Rank: 1", "Base points: 6",
                "Ranking", "Marks", "Final", "Adjudicators & officials"), AppHost.texts(activity.findViewById(R.id.participant_detail_container)));
        // The panel embeds its own WebView, so the page buttons only change the URL it loads.
        WebView page = activity.findViewById(R.id.webView1);
        // The Ranking page is loaded first.
        assertEquals(AARHUS + "/Ranking", shadowOf(page).getLastLoadedUrl());
        // The Officials button reloads the same WebView with the Officials suffix.
        activity.findViewById(R.id.OfficialsLink).performClick();
        assertEquals(AARHUS + "/Officials", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void participantDetailActivityShowsTheResultEachTimeItIsStarted() throws Exception {
        // id 150810 with competition 40801 and event 2801 is the Aarhus participation, 45 days
        // back.
        ParticipantDetailActivity first = detail("150810", "40801", "2801", "Aarhus", day(-45));
        assertEquals(Arrays.asList("Senior II Standard", "Open in Aarhus (Denmark)", "Number: 10", "Present", "Rank: 1", "Base points: 6",
                "Ranking", "Marks", "Final", "Adjudicators & officials"), AppHost.texts(first.findViewById(R.id.participant_detail_container)));
        // The embedded WebView opens on the Ranking page, as in the tablet panel.
        assertEquals(AARHUS + "/Ranking", shadowOf((WebView) first.findViewById(R.id.webView1)).getLastLoadedUrl());

        // Started again while the first is still open: the download fragment is then attached.
        ParticipantDetailActivity second = detail("152011", "41007", "3006", "Copenhagen", day(-1));
        assertEquals(Arrays.asList("Senior II Standard", "Open in Copenhagen (Denmark)", "Number: 9", "Excused",
                "Ranking", "Marks", "Final", "Adjudicators & officials"), AppHost.texts(second.findViewById(R.id.participant_detail_container)));
        // The shared download flag is cleared again once the second activity's download ends.
        assertFalse(MainActivity.ismDownloading());

        // Offline, a third start ends its progress and leaves the next download free to start.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ParticipantDetailActivity third = detail("150810", "40801", "2801", "Aarhus", day(-45));
        // Even with no download possible, the progress indicator is hidden instead of left
        // spinning.
        assertEquals(View.GONE, third.findViewById(R.id.participant_detail_progress).getVisibility());
        assertFalse(MainActivity.ismDownloading());
    }

    /** Starts ParticipantDetailActivity with the extras ParticipantsListActivity hands its detail fragment. */
    private static ParticipantDetailActivity detail(String id, String competitionId, String eventId, String location, String date) throws InterruptedException {
        // item_title joins location and date with "\n - ", and item_previous_title carries the
        // couple's name.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ParticipantDetailActivity.class)
                .putExtra("item_id", id).putExtra("item_coupleID", "rls-4509").putExtra("item_title", location + "\n - " + date)
                .putExtra("item_previous_title", "Lars Jensen - Mette Hansen").putExtra("item_competition_Id", competitionId)
                .putExtra("CompetitionEventID", eventId).putExtra("CompetitionDiscipline", "STANDARD").putExtra("CompetitionLocation", location)
                .putExtra("CompetitionAge", "Senior II").putExtra("CompetitionType", "Open")
                .putExtra("CompetitionCountry", "Denmark").putExtra("CompetitionDate", date);
        // setup runs create, start and resume before the downloads are awaited.
        ParticipantDetailActivity activity = Robolectric.buildActivity(ParticipantDetailActivity.class, intent).setup().get();
        AppHost.runUntilDownloadsEnd();
        return activity;
    }

    private static ParticipantsListActivity open(String coupleId) throws InterruptedException {
        // Carries the same coupleID and Title extras as the callers' intents.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ParticipantsListActivity.class)
                .putExtra("coupleID", coupleId).putExtra("Title", "Lars Jensen - Mette Hansen").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ParticipantsListActivity activity = Robolectric.buildActivity(ParticipantsListActivity.class, intent).setup().get();
        AppHost.runUntilDownloadsEnd();
        return activity;
    }

    /**
     * LocalDate.toString gives the yyyy-MM-dd form that the rows display.
     */
    private static String day(int offset) {
        return LocalDate.now().plusDays(offset).toString();
    }

    /** The texts of every row as the list binds it (rows past the limit are hidden). */
    private static List<String> rows(RecyclerView list) {
        // Reads through the adapter rather than the RecyclerView's children, so every row is bound
        // even when it is off screen.
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A new holder of the row's own view type is made for each position, so the More row
            // and the empty row bind with their own layouts.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            // Joining with " | " gives one string per row that the tests compare whole.
            rows.add(String.join(" | ", AppHost.texts(holder.itemView)));
        }
        return rows;
    }
}
