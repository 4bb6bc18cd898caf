package com.jalrilia.wdsfquickview.network;

import android.support.v4.app.FragmentManager;

import com.jalrilia.wdsfquickview.DownloadCallback;
import com.jalrilia.wdsfquickview.database.Competition;
import com.jalrilia.wdsfquickview.database.WDSFCompetitionParser;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Retained headless fragment that downloads and parses a single competition and reports it to the
 * DownloadCallback given to startDownload. The hosts store the competition themselves, and move
 * their queue on in finishDownloading.
 */
public class NetworkFragmentForCompetition extends NetworkFragment<Competition> {
    private static final String TAG = "NetworkFragmentForCompetition";

    public static NetworkFragmentForCompetition getInstance(FragmentManager fragmentManager) {
        NetworkFragmentForCompetition networkFragment = (NetworkFragmentForCompetition)
                fragmentManager.findFragmentByTag(TAG);
        return networkFragment != null ? networkFragment : add(fragmentManager, new NetworkFragmentForCompetition(), TAG);
    }

    @Override
    Competition parse(InputStream stream) throws IOException, XmlPullParserException {
        return WDSFCompetitionParser.parse(stream);
    }

    @Override
    void report(DownloadCallback callback, Competition competition) {
        callback.updateFromDownload(competition);
    }
}
