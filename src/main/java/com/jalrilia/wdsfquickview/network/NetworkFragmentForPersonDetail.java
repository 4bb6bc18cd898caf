package com.jalrilia.wdsfquickview.network;

import android.support.v4.app.FragmentManager;

import com.jalrilia.wdsfquickview.database.License;
import com.jalrilia.wdsfquickview.database.Person;
import com.jalrilia.wdsfquickview.database.WDSFLicensesProvider;
import com.jalrilia.wdsfquickview.database.WDSFPersonParser;
import com.jalrilia.wdsfquickview.database.WDSFPersonsProvider;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Retained headless fragment that downloads the details of one person and stores them, with the
 * person's licenses, in WDSFPersonsProvider and WDSFLicensesProvider. The hosts read them back
 * from there in finishDownloading, and may start the partner's download from it.
 */
public class NetworkFragmentForPersonDetail extends NetworkFragment<String> {
    private static final String TAG = "NetworkFragmentForPersonDetail";

    public static NetworkFragmentForPersonDetail getInstance(FragmentManager fragmentManager) {
        NetworkFragmentForPersonDetail networkFragment = (NetworkFragmentForPersonDetail)
                fragmentManager.findFragmentByTag(TAG);
        return networkFragment != null ? networkFragment : add(fragmentManager, new NetworkFragmentForPersonDetail(), TAG);
    }

    // Stores the person and its licenses and returns the person's MIN.
    @Override
    String parse(InputStream stream) throws IOException, XmlPullParserException {
        List<License> licenses = new ArrayList<>();
        Person person = WDSFPersonParser.parse(stream, licenses);
        new WDSFPersonsProvider().addPerson(person.id, person.name, person.surname, person.country,
                person.sex, person.nationality, person.ageGroup, person.yearOfBirth,
                person.nationalReference, person.partnerMIN);
        // The licenses of this MIN are replaced, not merged.
        WDSFLicensesProvider licensesProvider = new WDSFLicensesProvider();
        licensesProvider.clearLicensesWithMIN(person.id);
        for (License license : licenses) {
            licensesProvider.addLicense(person.id, license);
        }
        return person.id;
    }
}
