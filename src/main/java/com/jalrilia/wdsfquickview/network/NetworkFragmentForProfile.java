package com.jalrilia.wdsfquickview.network;

import android.support.v4.app.FragmentManager;

import com.jalrilia.wdsfquickview.database.Person;
import com.jalrilia.wdsfquickview.database.WDSFPersonsParser;
import com.jalrilia.wdsfquickview.database.WDSFPersonsProvider;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Retained headless fragment that looks persons up by MIN and stores them in WDSFPersonsProvider.
 * The host reads them back from there in finishDownloading.
 */
public class NetworkFragmentForProfile extends NetworkFragment<String> {
    private static final String TAG = "NetworkFragmentForProfile";

    public static NetworkFragmentForProfile getInstance(FragmentManager fragmentManager) {
        NetworkFragmentForProfile networkFragment = (NetworkFragmentForProfile)
                fragmentManager.findFragmentByTag(TAG);
        return networkFragment != null ? networkFragment : add(fragmentManager, new NetworkFragmentForProfile(), TAG);
    }

    // Stores every person found and returns their number as a String.
    @Override
    String parse(InputStream stream) throws IOException, XmlPullParserException {
        List<Person> persons = WDSFPersonsParser.parse(stream);
        WDSFPersonsProvider personsProvider = new WDSFPersonsProvider();
        for (Person person : persons) {
            personsProvider.addPerson(person.id, person.fullName, person.country, person.sex,
                    person.ageGroup, person.activePartner, person.activeCoupleId, person.activeCoupleAgeGroup);
        }
        return "" + persons.size();
    }
}
