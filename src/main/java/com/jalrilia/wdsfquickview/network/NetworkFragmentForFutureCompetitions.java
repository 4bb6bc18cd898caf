/*
 * Downloads the competition list from the remote service and keeps the entries that name a known
 * discipline and have status "-". It stores those entries marked "future" and hands them to a
 * callback sorted by date. getInstance() returns a retained headless fragment found or added by
 * tag. startDownload() cancels any previous task, puts the content type and callback into static
 * fields read by the static DownloadTask, and executes it with one URL. In the background,
 * downloadUrl() fetches and parses the response, clears the stored future entries and sorts the
 * list by numeric id. doInBackground() then filters, enriches, stores and re-sorts the entries,
 * and onPostExecute() passes the list or the exception to the callback before finishDownloading().
 */
package com.jalrilia.wdsfquickview.network;

import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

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

public class NetworkFragmentForFutureCompetitions extends Fragment {

    private static final String TAG = "NetworkFragmentForFutureCompetitions";

    /**
     * Unlike the callback and content type, the task reference belongs to this instance, which the
     * retain flag keeps across activity recreation.
     */
    private DownloadTask mDownloadTask;
    private static DownloadCallback mCallbackFragment;

    private static String mContentType;

    /**
     * Reusing the fragment found by tag keeps one retained instance per FragmentManager across
     * repeated calls.
     */
    public static NetworkFragmentForFutureCompetitions getInstance(FragmentManager fragmentManager) {
        NetworkFragmentForFutureCompetitions networkFragment = (NetworkFragmentForFutureCompetitions)
                fragmentManager.findFragmentByTag(TAG);
        if (networkFragment == null) {
            networkFragment = new NetworkFragmentForFutureCompetitions();
            fragmentManager.beginTransaction().add(networkFragment, TAG).commit();
        }
        return networkFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retaining the instance keeps a running task alive while the hosting activity is
        // recreated.
        setRetainInstance(true);
    }

    @Override
    public void onDestroy() {
        // Cancelling here makes AsyncTask skip onPostExecute(), so no list reaches a callback
        // whose screen is being torn down.
        cancelDownload();

        super.onDestroy();
    }

    public void startDownload(String hostname, String resourcePath,
                              String contentType, DownloadCallback callback) {
        // Only the newest task stays referenced. The static callback and content type are
        // overwritten for any task still running.
        cancelDownload();

        mDownloadTask = new DownloadTask();

        mContentType = contentType;
        mCallbackFragment = callback;

        // The joined hostname and path form the single URL that doInBackground() reads from
        // strings[0].
        mDownloadTask.execute(hostname + resourcePath);
    }

    private void cancelDownload() {
        if (mDownloadTask != null) {
            // cancel(true) may interrupt the worker thread; the field is cleared so a later start
            // builds a new task.
            mDownloadTask.cancel(true);
            mDownloadTask = null;
        }
    }

    private static class DownloadTask extends AsyncTask<String, Integer, DownloadTask.Result> {
        /**
         * Each constructor fills one field, so a Result carries either the competition list or the
         * exception.
         */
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

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread first. Without a connected Wi-Fi or mobile network it reports
            // a null string, using the cast to pick the String overload, and cancels, so
            // doInBackground() returns null.
            if (mCallbackFragment != null) {
                NetworkInfo networkInfo = mCallbackFragment.getActiveNetworkInfo();
                if (networkInfo == null || !networkInfo.isConnected() ||
                        (networkInfo.getType() != ConnectivityManager.TYPE_WIFI
                                && networkInfo.getType() != ConnectivityManager.TYPE_MOBILE)) {
                    mCallbackFragment.updateFromDownload((String) null);
                    cancel(true);
                }
            }
        }

        @Override
        protected Result doInBackground(String... strings) {
            Result result = null;
            // A cancelled task or a missing URL yields null, which onPostExecute() ignores.
            if (!isCancelled() && strings != null && strings.length > 0) {
                String urlString = strings[0];
                try {
                    URL url = new URL(urlString);
                    // Returns the parsed list sorted by descending id, or null when parsing failed
                    // or no stream came back; null is turned into an IOException below.
                    List<Competition> competitions = downloadUrl(url, mContentType);
                    if(competitions != null) {
                        List<Competition> competitionsList = new ArrayList<>();

                        WDSFCompetitionsProvider competitionsProvider = new WDSFCompetitionsProvider();
                        for (Competition c : competitions) {
                            // Only names containing one of these discipline words are processed;
                            // any other entry is dropped without being stored.
                            if (c.name.contains("STANDARD") || c.name.contains("LATIN") ||
                                    c.name.contains("TEN DANCE") || c.name.contains("WALTZ") ||
                                    c.name.contains("VIENNESE WALTZ") || c.name.contains("FORMATION LATIN") ||
                                    c.name.contains("FORMATION STANDARD") || c.name.contains("SHOW DANCE LATIN") ||
                                    c.name.contains("SHOW DANCE STANDARD") || c.name.contains("TANGO") ||
                                    c.name.contains("SLOW FOXTROT") || c.name.contains("QUICKSTEP") ||
                                    c.name.contains("SAMBA") || c.name.contains("JIVE") ||
                                    c.name.contains("RUMBA") || c.name.contains("PASO DOBLE") ||
                                    c.name.contains("WHEELCHAIR") || c.name.contains("CHA CHA CHA")) {
                                // Workarounds
                                if (c.name.contains("CUSTOM")) {
                                    // The first parenthesized group is removed non-greedily before
                                    // splitting, so a hyphen inside it cannot shift the fields.
                                    // For "CUSTOM LATIN (A-B) - L - C - D" the split sees four
                                    // fields, giving date "D" and location "L".
                                    String nameWithoutAge = c.name.replaceFirst("\\(.*?\\)", "");
                                    if (c.name.contains("(") && c.name.contains(")")) {
                                        // The age is the text between the first "(" and the first
                                        // ")" of the full name, "A-B" in the example above.
                                        c.age = c.name.substring(c.name.indexOf("(") + 1, c.name.indexOf(")"));
                                    }
                                    String[] nameFields = nameWithoutAge.split("-");
                                    // At least four fields are needed. The last field is the date
                                    // with '/' turned into '-'. Location is field 1, plus fields
                                    // 2, 3 and 4 when there are 5, 6 or 7 or more fields, so the
                                    // field just before the date is never included. "T - L1 - L2 -
                                    // C - D" gives location "L1-L2" and date "D".
                                    if (nameFields.length > 3) {
                                        c.date = nameFields[nameFields.length - 1].trim().replaceAll("/", "-");
                                        c.location = nameFields[1].trim();
                                        if (nameFields.length >= 5) {
                                            c.location += ("-" + nameFields[2].trim());
                                        }
                                        if (nameFields.length >= 6) {
                                            c.location += ("-" + nameFields[3].trim());
                                        }
                                        if (nameFields.length >= 7) {
                                            c.location += ("-" + nameFields[4].trim());
                                        }
                                    }
                                } else {
                                    // Same field rules as above, but applied to the full name, so
                                    // any parentheses stay in the fields.
                                    String[] nameFields = c.name.split("-");
                                    if (nameFields.length > 3) {
                                        c.date = nameFields[nameFields.length - 1].trim().replaceAll("/", "-");
                                        c.location = nameFields[1].trim();
                                        if (nameFields.length >= 5) {
                                            c.location += ("-" + nameFields[2].trim());
                                        }
                                        if (nameFields.length >= 6) {
                                            c.location += ("-" + nameFields[3].trim());
                                        }
                                        if (nameFields.length >= 7) {
                                            c.location += ("-" + nameFields[4].trim());
                                        }
                                    }
                                }
                                // Only entries whose status is exactly "-" are kept; every other
                                // entry is neither returned nor stored.
                                if (c.status.equals("-")) {
                                    Competition latestCompetition;
                                    // If the id already has a stored row, that row's values are
                                    // reused. Only the discipline, the latest marker and the name
                                    // come from the download.
                                    Cursor competitionCursor = competitionsProvider.getCompetitionWithID(c.id);
                                    if (competitionCursor != null && competitionCursor.getCount() != 0) {
                                        // Both branches call the same constructor, so cursor
                                        // column 3 fills the id slot, column 1 location, column 4
                                        // type, column 2 date, and columns 5 to 13 the remaining
                                        // slots in order through country.
                                        latestCompetition = new Competition(
                                                competitionCursor.getString(3),
                                                competitionCursor.getString(1),
                                                competitionCursor.getString(4),
                                                competitionCursor.getString(2),
                                                competitionCursor.getString(5),
                                                competitionCursor.getString(6),
                                                competitionCursor.getString(7),
                                                competitionCursor.getString(8),
                                                competitionCursor.getString(9),
                                                competitionCursor.getString(10),
                                                competitionCursor.getString(11),
                                                competitionCursor.getString(12),
                                                competitionCursor.getString(13));
                                        // The discipline is recomputed from the freshly downloaded
                                        // name even when the rest comes from the stored row.
                                        latestCompetition.discipline = updateDiscipline(c.name);
                                    } else {
                                        // The type is everything before the first hyphen,
                                        // untrimmed. The country needs the spaced " - " separator
                                        // and more than three parts, then takes the next-to-last
                                        // part. For "T - L - C - D" the type is "T " and the
                                        // country "C".
                                        c.type = c.name.split("-")[0];
                                        String[] part = c.name.split(" - ");
                                        if(part != null && part.length > 3) {
                                            c.country = part[part.length-2];
                                        }

                                        latestCompetition = new Competition(
                                                c.id,
                                                c.location,
                                                c.type,
                                                c.date,
                                                c.age,
                                                c.discipline,
                                                c.division,
                                                c.status,
                                                c.coefficient,
                                                c.lastModifiedDate,
                                                c.eventId,
                                                c.groupId,
                                                c.country);
                                        latestCompetition.discipline = updateDiscipline(c.name);
                                    }
                                    // The cursor is closed once its values are copied; a null
                                    // cursor is skipped.
                                    if (competitionCursor != null) competitionCursor.close();
                                    // Both branches end with the same marker and name before the
                                    // entry is collected and stored.
                                    latestCompetition.latest = "future";
                                    latestCompetition.name = c.name;
                                    competitionsList.add(latestCompetition);

                                    // This runs after downloadUrl() has already cleared the
                                    // previous future entries. Each kept entry is written back
                                    // with "future" as the final argument.
                                    competitionsProvider.addCompetition(
                                            latestCompetition.id,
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
                                            "future");
                                }
                            }
                        }
                        // Orders the kept list by date, latest first, and breaks equal dates by
                        // location in reverse string order. Because downloadUrl() sorted by
                        // descending id, that order only decided the sequence of the writes above.
                        Collections.sort(competitionsList, new Comparator<Competition>() {
                            @Override
                            public int compare(Competition lhsCompetition, Competition rhsCompetition) {
                                int ret = 0;
                                if (lhsCompetition != null && rhsCompetition != null
                                        && lhsCompetition.date != null
                                        && rhsCompetition.date != null) {
                                    // Dates must be "yyyy-MM-dd". The earlier replacement of '/'
                                    // with '-' lets a name date written as year/month/day parse
                                    // here.
                                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                                    try {
                                        @SuppressWarnings("ConstantConditions") Date lhsDateObject = format.parse(lhsCompetition.date);
                                        Date rhsDateObject = format.parse(rhsCompetition.date);
                                        // Comparing rhs to lhs reverses natural order, so the
                                        // later date gets a negative result and sorts first.
                                        ret = rhsDateObject.compareTo(lhsDateObject);
                                        if( ret == 0 && lhsCompetition.location != null && rhsCompetition.location != null) {
                                            ret = rhsCompetition.location.compareTo(lhsCompetition.location);
                                        }
                                    } catch (ParseException e) {
                                        // If either date fails to parse, the pair is ordered by
                                        // numeric id, higher first. A non-numeric id throws
                                        // NumberFormatException, which the surrounding catch turns
                                        // into the error result.
                                        e.printStackTrace();
                                        int lhs;
                                        lhs = Integer.parseInt(lhsCompetition.id);
                                        int rhs;
                                        rhs = Integer.parseInt(rhsCompetition.id);
                                        if (rhs < lhs) {
                                            ret = -1;
                                        } else if (rhs > lhs) {
                                            ret = 1;
                                        }
                                    }
                                } else {
                                    // When either entry or either date is null, ids decide the
                                    // order, higher first. If an entry is null, its id stays null
                                    // and the pair compares as equal.
                                    String lhs = null, rhs = null;
                                    if(lhsCompetition != null) {
                                        lhs = lhsCompetition.id;
                                    }
                                    if(rhsCompetition != null) {
                                        rhs = rhsCompetition.id;
                                    }
                                    if (lhs != null && rhs != null) {
                                        int l = Integer.parseInt(lhsCompetition.id);
                                        int r = Integer.parseInt(rhsCompetition.id);
                                        if (r < l) {
                                            ret = -1;
                                        } else if (r > l) {
                                            ret = 1;
                                        }
                                    }
                                }
                                return ret;
                            }
                        });

                        // The sorted list becomes the success result; any exception thrown above
                        // becomes the error result instead.
                        result = new Result(competitionsList);
                    } else {
                        throw new IOException("No response received.");
                    }
                } catch(Exception e) {
                    result = new Result(e);
                }
            }
            return result;
        }

        /**
         * First match wins, so order matters: "VIENNESE WALTZ" is tested before "WALTZ", and the
         * formation and show dance names are kept out of "STANDARD" and "LATIN". Names matching
         * nothing yield "?".
         */
        private String updateDiscipline(String name) {
            // Every branch tests the whole name, so a name such as "STANDARD TANGO" yields
            // "STANDARD" and never reaches the TANGO branch.
            String updatedDiscipline;
            if (name.contains("STANDARD") && !name.contains("FORMATION STANDARD") && !name.contains("SHOW DANCE STANDARD")) {
                updatedDiscipline = "STANDARD";
            } else if (name.contains("LATIN") && !name.contains("FORMATION LATIN") && !name.contains("SHOW DANCE LATIN")) {
                updatedDiscipline = "LATIN";
            } else if (name.contains("TEN DANCE")) {
                updatedDiscipline = "TEN DANCE";
            } else if (name.contains("VIENNESE WALTZ")) {
                updatedDiscipline = "VIENNESE WALTZ";
            } else if (name.contains("WALTZ")) {
                updatedDiscipline = "WALTZ";
            } else if (name.contains("FORMATION LATIN")) {
                updatedDiscipline = "FORMATION LATIN";
            } else if (name.contains("FORMATION STANDARD")) {
                updatedDiscipline = "FORMATION STANDARD";
            } else if (name.contains("SHOW DANCE LATIN")) {
                updatedDiscipline = "SHOW DANCE LATIN";
            } else if (name.contains("SHOW DANCE STANDARD")) {
                updatedDiscipline = "SHOW DANCE STANDARD";
            } else if (name.contains("TANGO")) {
                updatedDiscipline = "TANGO";
            } else if (name.contains("SLOW FOXTROT")) {
                updatedDiscipline = "SLOW FOXTROT";
            } else if (name.contains("QUICKSTEP")) {
                updatedDiscipline = "QUICKSTEP";
            } else if (name.contains("SAMBA")) {
                updatedDiscipline = "SAMBA";
            } else if (name.contains("JIVE")) {
                updatedDiscipline = "JIVE";
            } else if (name.contains("RUMBA")) {
                updatedDiscipline = "RUMBA";
            } else if (name.contains("PASO DOBLE")) {
                updatedDiscipline = "PASO DOBLE";
            } else if (name.contains("WHEELCHAIR")) {
                updatedDiscipline = "WHEELCHAIR";
            } else if (name.contains("CHA CHA CHA")) {
                updatedDiscipline = "CHA CHA CHA";
            } else {
                // Unknown discipline
                updatedDiscipline = "?";
            }
            return updatedDiscipline;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);

            // Single-value calls such as publishProgress(0) are filtered out, and nothing is
            // forwarded once the callback is null.
            if (progress.length >= 2 && mCallbackFragment != null) {
                mCallbackFragment.onProgressUpdate(progress[0], progress[1]);
            }
        }

        /**
         * AsyncTask calls this instead of onPostExecute() after a cancel, so a cancelled run sends
         * nothing to the callback.
         */
        @Override
        protected void onCancelled(Result result) {
        }

        @Override
        protected void onPostExecute(Result result) {
            // Nothing is reported when the result is null, for example after a failed connectivity
            // check; otherwise finishDownloading() follows either outcome.
            if (result != null && mCallbackFragment != null) {
                if (result.mException != null) {
                    mCallbackFragment.updateFromDownload(result.mException);
                } else if (result.mCompetitions != null) {
                    // The list arrives already sorted by date.
                    mCallbackFragment.updateFromDownload(result.mCompetitions, true);
                }
                mCallbackFragment.finishDownloading();
            }
        }

        private List<Competition> downloadUrl(URL url, String contentType) throws IOException {
            List<Competition> returnValue = null;
            InputStream stream = null;
            HttpsURLConnection connection = null;
            try {
                connection = WDSFConnection.getConnection(url,"GET", contentType);
                // Already true by default but setting just in case needs
                // changed.
                connection.setDoInput(true);

                // Open communications link (network traffic occurs here).
                connection.connect();
                // A single value, so onProgressUpdate() does not forward it.
                publishProgress(0);
                int responseCode = connection.getResponseCode();
                if (responseCode != HttpsURLConnection.HTTP_OK) {
                    // A non-OK status aborts with an IOException that reaches the catch in
                    // doInBackground().
                    throw new IOException("HTTP error code: " + responseCode);
                }

                // Retrieve the response body as an InputStream.
                stream = connection.getInputStream();
                publishProgress(1, 0);
                if (stream != null) {
                    WDSFCompetitionsProvider competitionsProvider = new WDSFCompetitionsProvider();
                    // Runs once the response is parsed, so a failed parse keeps the stored future
                    // entries. doInBackground() re-adds the filtered ones afterwards.
                    returnValue = WDSFCompetitionsParser.parse(stream);
                    competitionsProvider.ClearFuture();
                    publishProgress(3, 0);
                }
            } catch (XmlPullParserException xppe) {
                // A parse error leaves returnValue null, which doInBackground() reports as "No
                // response received."
                xppe.printStackTrace();
            } finally {
                // Close Stream and disconnect HTTPS connection.
                if (stream != null) {
                    // Stream and connection are released in finally, whether parsing succeeded or
                    // threw.
                    stream.close();
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }

            if (returnValue != null) {
                // Sorts by numeric id, highest first: ids "12", "7", "30" come out as 30, 12, 7.
                Collections.sort(returnValue, new Comparator<Competition>() {
                    @Override
                    public int compare(Competition lhsCompetition, Competition rhsCompetition) {
                        int ret = 0;
                        // A non-numeric id throws NumberFormatException, which ends the download
                        // and becomes the error result.
                        int lhs = Integer.parseInt(lhsCompetition.id);
                        int rhs = Integer.parseInt(rhsCompetition.id);
                        if (rhs < lhs) {
                            ret = -1;
                        } else if (rhs > lhs) {
                            ret = 1;
                        }
                        return ret;
                    }
                });
            }
            return returnValue;
        }

    }
}
