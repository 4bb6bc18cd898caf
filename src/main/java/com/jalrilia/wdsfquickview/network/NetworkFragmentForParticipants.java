package com.jalrilia.wdsfquickview.network;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.jalrilia.wdsfquickview.DownloadCallback;
import com.jalrilia.wdsfquickview.database.Participant;
import com.jalrilia.wdsfquickview.database.WDSFParticipantsParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Retained headless fragment that downloads and parses the participations of one couple and
 * reports them to its host Activity, which must implement DownloadCallback. The host then fetches
 * the competitions in finishDownloading.
 */
public class NetworkFragmentForParticipants extends NetworkFragment<List<Participant>> {
    private static final String TAG = "NetworkFragmentForParticipants";

    public static NetworkFragmentForParticipants getInstance(FragmentManager fragmentManager) {
        NetworkFragmentForParticipants networkFragment = (NetworkFragmentForParticipants) fragmentManager
                .findFragmentByTag(TAG);
        return networkFragment != null ? networkFragment : add(fragmentManager, new NetworkFragmentForParticipants(), TAG);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host Activity must implement DownloadCallback, or this cast throws
        // ClassCastException.
        mCallback = (DownloadCallback) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clear reference to host Activity to avoid memory leak
        mCallback = null;
    }

    /**
     * The callback is the host set in onAttach. The host may call this before the add transaction
     * has run; onPreExecute then skips the connectivity check, and the result arrives after onAttach.
     */
    public void startDownload(String url, String path, String contentType) {
        startDownload(url, path, contentType, mCallback);
    }

    @Override
    List<Participant> parse(InputStream stream) throws IOException, XmlPullParserException {
        return WDSFParticipantsParser.parse(stream);
    }

    @Override
    void report(DownloadCallback callback, List<Participant> participants) {
        callback.updateFromDownload(participants);
    }
}
