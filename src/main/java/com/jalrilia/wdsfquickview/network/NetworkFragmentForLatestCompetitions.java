/*
 * A retained, UI-less fragment that downloads a competition list over HTTPS on an AsyncTask,
 * parses it from XML, and reports the outcome to a DownloadCallback. startDownload cancels any
 * running task and stores the content type and callback in static fields, which the task reads on
 * both the background and UI threads. In the background, each competition whose name holds a dance
 * keyword has its location, date, type and country taken from the dash-separated name. Only rows
 * with status "-" are kept: each is merged with any stored row of the same ID, marked "latest" and
 * written back through WDSFCompetitionsProvider. The kept list is sorted newest first, and the
 * callback gets the list, or the exception, and then finishDownloading.
 */
package com.jalrilia.wdsfquickview.network;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import com.jalrilia.wdsfquickview.DownloadCallback;
import com.jalrilia.wdsfquickview.connection.WDSFConnection;
import com.jalrilia.wdsfquickview.database.Competition;
import com.jalrilia.wdsfquickview.database.WDSFCompetitionsParser;
import com.jalrilia.wdsfquickview.database.WDSFCompetitionsProvider;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import org.xmlpull.v1.XmlPullParserException;

public class NetworkFragmentForLatestCompetitions extends Fragment {
    /**
     * Used as the fragment manager tag, so getInstance(FragmentManager) finds the same retained
     * instance again after the Activity is recreated.
     */
    private static final String TAG = "NetworkFragmentForLatestCompetitions";

    // Returns the fragment registered under TAG in the fragment manager,
    // adding a new one if none exists yet.
    public static NetworkFragmentForLatestCompetitions getInstance(FragmentManager fragmentManager) {
        // Recover or create the competition list fragment.
        NetworkFragmentForLatestCompetitions networkFragmentForLatestCompetitions = (NetworkFragmentForLatestCompetitions) fragmentManager
                .findFragmentByTag(TAG);
        // The add transaction is committed asynchronously, so an immediate second lookup may still
        // miss the new fragment.
        if (networkFragmentForLatestCompetitions == null) {
            networkFragmentForLatestCompetitions = new NetworkFragmentForLatestCompetitions();
            fragmentManager.beginTransaction().add(networkFragmentForLatestCompetitions, TAG)
                    .commit();
        }

        return networkFragmentForLatestCompetitions;
    }

    /**
     * Returns a fresh instance that is not registered with any fragment manager, so it is neither
     * retained nor found again by tag.
     */
    public static NetworkFragmentForLatestCompetitions getInstance() {
        return new NetworkFragmentForLatestCompetitions();
    }

    // The DownloadTask instance will be called from here
    private DownloadTask mDownloadTask;
    // The content type
    private static String mContentType;

    // The fragment that indicates the progress
    private static DownloadCallback mCallbackFragment;

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retain this Fragment across configuration changes in the host Activity
        setRetainInstance(true);
    }

    // Clean up by cancelling the download by calling DownloadTask.cancel().
    @SuppressLint("NewApi")
    @Override
    public void onDestroy() {
        // Cancelling first means a task still running when the fragment dies cannot deliver its
        // result afterwards.
        cancelDownload();
        super.onDestroy();
    }

    // Creates a new DownloadTask and starts the download request.
    public void startDownload(String url, String path, String contentType, DownloadCallback downloadCallback) {
        // At most one task per fragment: a running one is cancelled before the new one starts.
        cancelDownload();
        mDownloadTask = new DownloadTask();
        // Both fields are static, so they are shared by every instance, and a later startDownload
        // replaces the callback and content type that any still-running task reads.
        mContentType = contentType;
        mCallbackFragment = downloadCallback;
        // The URL and path are joined as-is with no separator, so the caller must supply any
        // slash.
        mDownloadTask.execute(url + path);
    }

    // Cancels a download in progress, by calling DownloadTask.cancel().
    private void cancelDownload() {
        if (mDownloadTask != null) {
            // Once cancelled, AsyncTask calls onCancelled instead of onPostExecute, and that
            // method is empty here, so the callback gets neither a result nor finishDownloading.
            mDownloadTask.cancel(true);
            mDownloadTask = null;
        }
    }

    /**
     * Maps a competition name to a discipline label by keyword. The first keyword contained in the
     * name wins; "VIENNESE WALTZ" is tested before "WALTZ", and the formation and show dance names
     * are kept out of "STANDARD" and "LATIN".
     */
    private String updateDiscipline(String name) {
        // "?" is returned when no keyword matches. For example, "FORMATION LATIN" fails the LATIN
        // branch and falls through to its own branch.
        String discipline = "?";
        if (name.contains("STANDARD") && !name.contains("FORMATION STANDARD") && !name.contains("SHOW DANCE STANDARD")) {
            discipline = "STANDARD";
        } else if (name.contains("LATIN") && !name.contains("FORMATION LATIN") && !name.contains("SHOW DANCE LATIN")) {
            discipline = "LATIN";
        } else if (name.contains("TEN DANCE")) {
            discipline = "TEN DANCE";
        } else if (name.contains("VIENNESE WALTZ")) {
            discipline = "VIENNESE WALTZ";
        } else if (name.contains("WALTZ")) {
            discipline = "WALTZ";
        } else if (name.contains("FORMATION LATIN")) {
            discipline = "FORMATION LATIN";
        } else if (name.contains("FORMATION STANDARD")) {
            discipline = "FORMATION STANDARD";
        } else if (name.contains("SHOW DANCE LATIN")) {
            discipline = "SHOW DANCE LATIN";
        } else if (name.contains("SHOW DANCE STANDARD")) {
            discipline = "SHOW DANCE STANDARD";
        } else if (name.contains("TANGO")) {
            discipline = "TANGO";
        } else if (name.contains("SLOW FOXTROT")) {
            discipline = "SLOW FOXTROT";
        } else if (name.contains("QUICKSTEP")) {
            discipline = "QUICKSTEP";
        } else if (name.contains("SAMBA")) {
            discipline = "SAMBA";
        } else if (name.contains("JIVE")) {
            discipline = "JIVE";
        } else if (name.contains("RUMBA")) {
            discipline = "RUMBA";
        } else if (name.contains("PASO DOBLE")) {
            discipline = "PASO DOBLE";
        } else if (name.contains("WHEELCHAIR")) {
            discipline = "WHEELCHAIR";
        } else if (name.contains("CHA CHA CHA")) {
            discipline = "CHA CHA CHA";
        }

        return discipline;
    }

    // Implementation of AsyncTask, to fetch the data in the background.
    private class DownloadTask extends AsyncTask<String, Integer, DownloadTask.Result> {

        // Wrapper class that serves as a union of a result value and an exception.
        // When the download task has completed,
        // either the result value or exception can be a non-null value.
        // This allows you to pass exceptions to the UI thread that were
        // thrown during doInBackground().
        class Result {
            List<Competition> mCompetitions;
            Exception mException;

            Result(List<Competition> competitions) {
                mCompetitions = competitions;
            }

            Result(Exception exception) {
                mException = exception;
            }
        }

        // Cancel background network operation if we do not have network connectivity.
        @SuppressLint("NewApi")
        @Override
        protected void onPreExecute() {
            // With no callback set, the connectivity check is skipped and the download goes ahead.
            if (mCallbackFragment != null) {
                NetworkInfo networkInfo = mCallbackFragment
                        .getActiveNetworkInfo();
                // Only Wi-Fi and mobile connections pass; any other connected type, such as
                // Ethernet, cancels the task just like having no network.
                if (networkInfo == null
                        || !networkInfo.isConnected()
                        || (networkInfo.getType() != ConnectivityManager.TYPE_WIFI &&
                        networkInfo.getType() != ConnectivityManager.TYPE_MOBILE)) {
                    // If no connectivity, cancel task and update Callback
                    // with null data.
                    mCallbackFragment.updateFromDownload((String) null);
                    // Cancelling here makes isCancelled true in doInBackground, so it returns null
                    // without touching the network.
                    cancel(true);
                }
            }
        }

        // Defines work to perform on the background thread.
        @Override
        @SuppressLint("NewApi")
        protected DownloadTask.Result doInBackground(String... urls) {
            // Stays null when the task was cancelled or no URL was given; onPostExecute ignores a
            // null result.
            DownloadTask.Result result = null;
            if (!isCancelled() && urls != null && urls.length > 0) {
                String urlString = urls[0];
                try {
                    URL url = new URL(urlString);
                    List<Competition> competitions = downloadUrl(url, mContentType);
                    // downloadUrl returns null when the stream was null or XML parsing failed, and
                    // that is reported as this IOException.
                    if (competitions == null) {
                        throw new IOException("No response received.");
                    }

                    // Find latest competitions
                    List<Competition> latestCompetitions = new ArrayList<>();
                    // One provider instance serves every lookup and insert in the loop below.
                    WDSFCompetitionsProvider provider = new WDSFCompetitionsProvider();
                    for (Competition competition : competitions) {
                        // A name with none of these keywords is only logged and left out of the
                        // result. A name with "VIENNESE WALTZ" or "FORMATION LATIN" already passes
                        // through "WALTZ" or "LATIN".
                        if (competition.name.contains("STANDARD") ||
                                competition.name.contains("LATIN") ||
                                competition.name.contains("TEN DANCE") ||
                                competition.name.contains("WALTZ") ||
                                competition.name.contains("VIENNESE WALTZ") ||
                                competition.name.contains("FORMATION LATIN") ||
                                competition.name.contains("FORMATION STANDARD") ||
                                competition.name.contains("SHOW DANCE LATIN") ||
                                competition.name.contains("SHOW DANCE STANDARD") ||
                                competition.name.contains("TANGO") ||
                                competition.name.contains("SLOW FOXTROT") ||
                                competition.name.contains("QUICKSTEP") ||
                                competition.name.contains("SAMBA") ||
                                competition.name.contains("JIVE") ||
                                competition.name.contains("RUMBA") ||
                                competition.name.contains("PASO DOBLE") ||
                                competition.name.contains("WHEELCHAIR") ||
                                competition.name.contains("CHA CHA CHA")) {
                            // For CUSTOM names, the first parenthesised part is removed before
                            // splitting on "-", so dashes inside it do not create extra fields.
                            if (competition.name.contains("CUSTOM")) {
                                // The reluctant ".*?" stops at the first ")", so only the first "(
                                // … )" group is removed.
                                String customStringWithoutAge = competition.name.replaceFirst("\\(.*?\\)", "");
                                // From first to last occurrence of parenthesis:
                                if (competition.name.contains("(") && competition.name.contains(")")) {
                                    // The age is the text between the first "(" and the first ")",
                                    // without the brackets.
                                    competition.age = competition.name.substring(competition.name.indexOf("(") + 1, competition.name.indexOf(")"));
                                }

                                // Example: "A - B - C - D" splits into 4 fields, giving date "D"
                                // (with "/" turned into "-") and location "B". Five fields "A - B
                                // - C - D - E" give location "B-C" and date "E". At most fields 1
                                // to 4 are joined into the location.
                                String[] nameFields = customStringWithoutAge.split("-");
                                if (nameFields.length > 3) {
                                    competition.date = nameFields[nameFields.length - 1].trim().replaceAll("/", "-");
                                    competition.location = nameFields[1].trim();
                                    if (nameFields.length >= 5) {
                                        competition.location = competition.location + "-" + nameFields[2].trim();
                                    }
                                    if (nameFields.length >= 6) {
                                        competition.location = competition.location + "-" + nameFields[3].trim();
                                    }
                                    if (nameFields.length >= 7) {
                                        competition.location = competition.location + "-" + nameFields[4].trim();
                                    }
                                }
                            } else {
                                // Same field layout as the CUSTOM branch, but the split uses the
                                // full name, so a parenthesised part stays inside its field.
                                String[] nameFields = competition.name.split("-");
                                if (nameFields.length > 3) {
                                    competition.date = nameFields[nameFields.length - 1].trim().replaceAll("/", "-");
                                    competition.location = nameFields[1].trim();
                                    if (nameFields.length >= 5) {
                                        competition.location = competition.location + "-" + nameFields[2].trim();
                                    }
                                    if (nameFields.length >= 6) {
                                        competition.location = competition.location + "-" + nameFields[3].trim();
                                    }
                                    if (nameFields.length >= 7) {
                                        competition.location = competition.location + "-" + nameFields[4].trim();
                                    }
                                }
                            }

                            // Only competitions whose status is exactly "-" are returned and
                            // stored; all others are parsed above but then dropped.
                            if (competition.status.equals("-")) {
                                Competition latestCompetition;
                                Cursor competitionCursor = provider.getCompetitionWithID(competition.id);
                                // When a stored row with this ID exists, the competition is
                                // rebuilt from the stored columns. Only its discipline, name and
                                // latest flag are taken from the fresh download.
                                if (competitionCursor != null && competitionCursor.getCount() != 0) {
                                    latestCompetition = new Competition(competitionCursor.getString(3),      // ID
                                            competitionCursor.getString(1),      // Location
                                            competitionCursor.getString(4),      // Type
                                            competitionCursor.getString(2),      // Date
                                            competitionCursor.getString(5),      // Age
                                            competitionCursor.getString(6),      // Discipline
                                            competitionCursor.getString(7),      // Division
                                            competitionCursor.getString(8),      // Status
                                            competitionCursor.getString(9),      // Coeff
                                            competitionCursor.getString(10),      // Last modified date
                                            competitionCursor.getString(11),      // Event ID
                                            competitionCursor.getString(12),      // Group ID
                                            competitionCursor.getString(13));     // Country
                                    // The discipline is always worked out again from the
                                    // downloaded name, replacing the stored column value.
                                    latestCompetition.discipline = updateDiscipline(competition.name);
                                } else {
                                    // The type is the text before the first "-", not trimmed, so
                                    // it usually keeps a trailing space.
                                    competition.type = competition.name.split("-")[0];
                                    // Example: "W - X - Y - Z" gives 4 fields, so the country is
                                    // "Y", the second-to-last field. Names with 3 or fewer " - "
                                    // fields leave the country unchanged.
                                    String[] fields = competition.name.split(" - ");
                                    if (fields != null) {
                                        if (fields.length > 3) {
                                            competition.country = fields[fields.length - 2];
                                        }
                                    }
                                    latestCompetition = new Competition(competition.id,
                                            competition.location,
                                            competition.type,
                                            competition.date,
                                            competition.age,
                                            competition.discipline,
                                            competition.division,
                                            competition.status,
                                            competition.coefficient,
                                            competition.lastModifiedDate,
                                            competition.eventId,
                                            competition.groupId,
                                            competition.country);           // Country

                                    latestCompetition.discipline = updateDiscipline(competition.name);
                                }
                                // Closed on both branches, since the cursor is no longer needed
                                // once the Competition is built.
                                if (competitionCursor != null) competitionCursor.close();
                                // These two fields are set on the returned object only; the stored
                                // row gets its "latest" marker through the last argument of
                                // addCompetition.
                                latestCompetition.latest = "latest";
                                latestCompetition.name = competition.name;
                                latestCompetitions.add(latestCompetition);
                                // Written back whether or not a stored row already existed, so the
                                // provider's row reflects the merged values.
                                provider.addCompetition(latestCompetition.id,
                                        latestCompetition.location,
                                        latestCompetition.type,
                                        latestCompetition.date,
                                        latestCompetition.age,
                                        latestCompetition.discipline,
                                        latestCompetition.division,
                                        latestCompetition.status,
                                        latestCompetition.coefficient,
                                        latestCompetition.lastModifiedDate,
                                        latestCompetition.eventId,
                                        latestCompetition.groupId,
                                        latestCompetition.country,
                                        "latest");
                            }
                        }
                        else {
                            Log.d("WDSF", "Unexpected content " + competition.name);
                        }
                    }

                    // Sort the latest competitions
                    Collections.sort(latestCompetitions, new Comparator<Competition>() {
                        @SuppressLint("DefaultLocale")
                        @Override
                        public int compare(Competition o1, Competition o2) {
                            // Sorts dates newest first, ties by location in reverse alphabetical
                            // order, and falls back to descending numeric ID when either date is
                            // null or unparsable. Null elements compare as equal.
                            if ((o1 != null) && (o2 != null)) {
                                int id1;
                                int id2;
                                if ((o1.date != null) && (o2.date != null)) {
                                    // A new formatter per comparison keeps SimpleDateFormat, which
                                    // is not thread-safe, local to this call.
                                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                                    Date date1;
                                    Date date2;

                                    try {
                                        date1 = dateFormat.parse(o1.date);
                                        date2 = dateFormat.parse(o2.date);
                                        // The arguments are reversed to sort newest first: if o2
                                        // is later than o1, difference is positive and o2 sorts
                                        // ahead.
                                        int difference = date2.compareTo(date1);
                                        if (difference == 0) {
                                            if ((o1.location != null) && (o2.location != null)) {
                                                return o2.location.compareTo(o1.location);
                                            } else {
                                                return difference;
                                            }
                                        } else {
                                            return difference;
                                        }
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }

                                    // A date could not be parsed: fall back to the ID order
                                    id1 = Integer.parseInt(o1.id);
                                    // Integer.parseInt throws NumberFormatException on a
                                    // non-numeric ID. That escapes Collections.sort and is caught
                                    // below, so it becomes an error Result.
                                    id2 = Integer.parseInt(o2.id);
                                    if (id2 < id1) {
                                        return -1;
                                    } else if (id2 > id1) {
                                        return 1;
                                    } else {
                                        return 0;
                                    }
                                } else {
                                    // Reached when either date is null. Example: IDs "12" and "7"
                                    // return -1, so 12 sorts first.
                                    id1 = Integer.parseInt(o1.id);
                                    id2 = Integer.parseInt(o2.id);
                                    if (id2 < id1) {
                                        return -1;
                                    } else if (id2 > id1) {
                                        return 1;
                                    } else {
                                        return 0;
                                    }
                                }
                            } else {
                                return 0;
                            }
                        }
                    });

                    // Sorting and storing are done before this line, so a failure part-way may
                    // leave some rows already stored while the callback receives only the
                    // exception.
                    result = new Result(latestCompetitions);
                } catch (Exception e) {
                    // Any exception, including a malformed URL, an HTTP error or a bad ID, is
                    // handed to the UI thread instead of crashing the background thread.
                    result = new Result(e);
                }
            }
            return result;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Only two-value updates reach the callback: publishProgress(1, 0) is forwarded, while
            // publishProgress(0) is dropped.
            if (values.length >= 2) {
                if (mCallbackFragment != null) {
                    mCallbackFragment.onProgressUpdate(values[0], values[1]);
                }
            }
        }

        // Updates the DownloadCallback with the result.
        @Override
        protected void onPostExecute(DownloadTask.Result result) {
            // A null result, from a cancelled task or an empty URL array, produces no callback at
            // all, including no finishDownloading.
            if (result != null && mCallbackFragment != null) {
                if (result.mException != null) {
                    mCallbackFragment.updateFromDownload(result.mException);
                } else if (result.mCompetitions != null) {
                    // The list is passed with the boolean true.
                    mCallbackFragment.updateFromDownload(result.mCompetitions, true);
                }
                // Called after either the error or the list has been delivered.
                mCallbackFragment.finishDownloading();
            }
        }

        // Override to add special behavior for cancelled AsyncTask.
        @Override
        protected void onCancelled(DownloadTask.Result result) {
        }

        // Given a URL, sets up a connection and gets an input stream.
        private List<Competition> downloadUrl(URL url, String contentType) throws IOException {
            InputStream stream = null;
            List<Competition> competitions = null;
            HttpsURLConnection connection = null;
            try {
                // Request setup such as headers and timeouts is left to WDSFConnection, which
                // receives the method and content type.
                connection = WDSFConnection.getConnection(url, "GET", contentType);
                // Open communications link (network traffic occurs here).
                connection.setDoInput(true);
                connection.connect();

                // A single value, so onProgressUpdate does not forward it.
                publishProgress(0);
                int responseCode = connection.getResponseCode();
                // The IOException leaves downloadUrl, after the finally block closes the stream
                // and connection, and becomes an error Result in doInBackground.
                if (responseCode != HttpsURLConnection.HTTP_OK) {
                    throw new IOException("HTTP error code: " + responseCode);
                }
                // Retrieve the response body as an InputStream.
                stream = connection.getInputStream();
                // The steps reported are 1 when the body is available and 3 after parsing.
                publishProgress(1, 0);
                if (stream != null) {
                    // Remove latest flag in all entries in the database
                    WDSFCompetitionsProvider provider = new WDSFCompetitionsProvider();
                    // Parse the competitions from the XML stream
                    competitions = WDSFCompetitionsParser.parse(stream);
                    // This runs after parsing, so a failed parse keeps the stored latest flags.
                    provider.ClearLatest();
                    publishProgress(3, 0);
                }
            } catch (XmlPullParserException e) {
                // A parse error is only printed. competitions stays null, which the caller reports
                // as "No response received."
                e.printStackTrace();
            } finally {
                // The stream and connection are released on every path: success, HTTP error or
                // parse error.
                if (stream != null) {
                    stream.close();
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
            // Order the list so latest ID is first
            if (competitions != null) {
                // Orders by numeric ID, highest first; for example "12" comes before "7". A
                // non-numeric ID throws NumberFormatException out of this method.
                Collections.sort(competitions, new Comparator<Competition>() {
                    @Override
                    public int compare(Competition o1, Competition o2) {
                        int id1 = Integer.parseInt(o1.id);
                        int id2 = Integer.parseInt(o2.id);
                        if (id2 < id1) {
                            return -1;
                        } else if (id2 > id1) {
                            return 1;
                        } else {
                            return 0;
                        }
                    }
                });
            }
            // Null when no stream was obtained or parsing failed; otherwise the parsed list sorted
            // by ID.
            return competitions;
        }
    }

}
