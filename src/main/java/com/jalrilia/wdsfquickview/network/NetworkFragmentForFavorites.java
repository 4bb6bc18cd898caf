package com.jalrilia.wdsfquickview.network;

import android.support.v4.app.FragmentManager;

import com.jalrilia.wdsfquickview.database.WDSFCoupleParser;
import com.jalrilia.wdsfquickview.database.WDSFCouplesParser;
import com.jalrilia.wdsfquickview.database.WDSFFavoritesProvider;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Retained headless fragment that runs a couple search and stores the couples found in
 * WDSFFavoritesProvider, replacing the previous search. The host opens the result screen in
 * finishDownloading, which reads them from there.
 */
public class NetworkFragmentForFavorites extends NetworkFragment<String> {
    private static final String TAG = "NetworkFragmentForFavorites";

    public static NetworkFragmentForFavorites getInstance(FragmentManager fragmentManager) {
        NetworkFragmentForFavorites networkFragment = (NetworkFragmentForFavorites)
                fragmentManager.findFragmentByTag(TAG);
        return networkFragment != null ? networkFragment : add(fragmentManager, new NetworkFragmentForFavorites(), TAG);
    }

    // Stores every couple found and returns their number as a String.
    @Override
    String parse(InputStream stream) throws IOException, XmlPullParserException {
        List<WDSFCoupleParser.Couple> couples = WDSFCouplesParser.parse(stream);
        WDSFFavoritesProvider favoritesProvider = new WDSFFavoritesProvider();
        favoritesProvider.clearAllCouples();
        // Couple.status already holds "status;man;woman", as the result screen expects.
        for (WDSFCoupleParser.Couple couple : couples) {
            favoritesProvider.addCouple(couple.name, couple.country, couple.id, couple.division,
                    couple.ageGroup, couple.status, "true");
        }
        return "" + couples.size();
    }
}
