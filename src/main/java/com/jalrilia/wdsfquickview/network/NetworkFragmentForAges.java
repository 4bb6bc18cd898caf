package com.jalrilia.wdsfquickview.network;

import android.support.v4.app.FragmentManager;

import com.jalrilia.wdsfquickview.database.Age;
import com.jalrilia.wdsfquickview.database.WDSFAgesParser;
import com.jalrilia.wdsfquickview.database.WDSFAgesProvider;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Retained headless fragment that downloads the age groups and replaces the contents of
 * WDSFAgesProvider with them. The host rebuilds its groups from there in finishDownloading.
 */
public class NetworkFragmentForAges extends NetworkFragment<String> {
    private static final String TAG = "NetworkFragmentForAges";

    public static NetworkFragmentForAges getInstance(FragmentManager fragmentManager) {
        NetworkFragmentForAges networkFragment = (NetworkFragmentForAges)
                fragmentManager.findFragmentByTag(TAG);
        return networkFragment != null ? networkFragment : add(fragmentManager, new NetworkFragmentForAges(), TAG);
    }

    // Stores every age group found and returns their number as a String.
    @Override
    String parse(InputStream stream) throws IOException, XmlPullParserException {
        List<Age> ages = WDSFAgesParser.parse(stream);
        WDSFAgesProvider agesProvider = new WDSFAgesProvider();
        agesProvider.clearAllAges();
        for (Age age : ages) {
            agesProvider.addAge(age);
        }
        return "" + ages.size();
    }
}
