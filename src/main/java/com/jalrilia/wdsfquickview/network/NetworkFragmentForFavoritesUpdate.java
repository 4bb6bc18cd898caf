/*
 * Refreshes every stored favorite couple from the remote service in an AsyncTask owned by a
 * headless fragment that survives activity recreation. getInstance() finds or adds the fragment
 * under a fixed tag. startDownload() cancels any running task, puts the content type and callback
 * into static fields that the static nested task reads, and starts it. The task checks
 * connectivity, then in the background walks the favorites cursor, fetching, parsing and writing
 * back each couple. It finally hands the callback either a result string or an exception, then
 * calls finishDownloading().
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
import com.jalrilia.wdsfquickview.database.WDSFCoupleParser;
import com.jalrilia.wdsfquickview.database.WDSFCouplesProvider;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.xmlpull.v1.XmlPullParserException;

public class NetworkFragmentForFavoritesUpdate extends Fragment {
    private static final String TAG = "NetworkFragmentFavoritesUpdate";

    private static DownloadTask mDownloadTask;
    private static DownloadCallback mCallbackFragment;

    private static String mContentType;


    /**
     * Looking up the tag first makes repeated calls, including after a configuration change,
     * return the retained fragment instead of adding another one.
     */
    public static NetworkFragmentForFavoritesUpdate getInstance(FragmentManager fragmentManager) {
        NetworkFragmentForFavoritesUpdate networkFragment = (NetworkFragmentForFavoritesUpdate)
                fragmentManager.findFragmentByTag(TAG);
        if (networkFragment == null) {
            networkFragment = new NetworkFragmentForFavoritesUpdate();
            fragmentManager.beginTransaction().add(networkFragment, TAG).commit();
        }

        return networkFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps this fragment, and the task it started, alive when the hosting activity is
        // recreated.
        setRetainInstance(true);
    }

    @Override
    public void onDestroy() {
        // Cancelling stops the couple loop at its next isCancelled() check, and AsyncTask then
        // skips onPostExecute(), so nothing reaches the callback.
        cancelDownload();

        super.onDestroy();
    }

    public void startDownload(String hostname, String resourcePath, String contentType, DownloadCallback callback) {
        // Cancelling first means only the newest task is referenced. The callback and content type
        // are static, so this call also replaces them for any older task still finishing.
        cancelDownload();

        mDownloadTask = new DownloadTask();

        mContentType = contentType;
                mCallbackFragment = callback;
        mDownloadTask.execute(hostname + resourcePath);
    }

    public void cancelDownload() {
        if (mDownloadTask != null) {
            // cancel(true) may interrupt the worker thread; clearing the field lets the next
            // startDownload() begin fresh.
            mDownloadTask.cancel(true);

            mDownloadTask = null;
        }
    }

    private static class DownloadTask extends AsyncTask<String, Integer, DownloadTask.Result> {
            /**
             * Each constructor sets only one field, so a Result holds either the response string
             * or the exception.
             */
            class Result {
            String mResultValue;
            Exception mException;
            Result(String resultValue) {
                mResultValue = resultValue;
            }
            Result(Exception exception) {
                mException = exception;
            }
        }


        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the background work. Without a connected Wi-Fi or
            // mobile network it reports a null string and cancels, so doInBackground() sees
            // isCancelled() and returns null.
            if (mCallbackFragment != null) {
                NetworkInfo networkInfo = mCallbackFragment.getActiveNetworkInfo();
                if (networkInfo == null || !networkInfo.isConnected() ||
                        (networkInfo.getType() != ConnectivityManager.TYPE_WIFI
                                && networkInfo.getType() != ConnectivityManager.TYPE_MOBILE)) {
                    // The cast selects the String overload of updateFromDownload, since an
                    // Exception overload also exists.
                    mCallbackFragment.updateFromDownload((String) null);
                    cancel(true);
                }
            }
        }

        @Override
        protected Result doInBackground(String... strings) {
            Result result = null;
            // A null result makes onPostExecute() do nothing.
            if (!isCancelled() && strings != null && strings.length > 0) {
                try {
                    String resultString = downloadUrl(mContentType);
                    if(resultString != null) {
                        result = new Result(resultString);
                    } else {
                        // downloadUrl() returns null when the cursor is null or no couple was
                        // parsed; that case becomes an error result here.
                        throw new IOException("No response received.");
                    }
                } catch(Exception e) {
                    result = new Result(e);
                }
            }
            return result;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);

            // publishProgress(0) sends a single value, so only the two-value calls (1, 0) and (3,
            // 0) are forwarded.
            if (progress.length >= 2) {
                mCallbackFragment.onProgressUpdate(progress[0], progress[1]);
            }
        }

        @Override
        protected void onCancelled(Result result) {
        }

        @Override
        protected void onPostExecute(Result result) {
            if (result != null && mCallbackFragment != null) {
                if (result.mException != null) {
                    mCallbackFragment.updateFromDownload(result.mException);
                } else if (result.mResultValue != null) {
                    mCallbackFragment.updateFromDownload(result.mResultValue);
                }
                // Called after either outcome, so the callback learns once that the run is over.
                mCallbackFragment.finishDownloading();
            }
        }

        private String downloadUrl(String contentType) throws IOException {
            String returnValue = null;
            HttpsURLConnection conn = null;

            WDSFCouplesProvider couplesProvider = new WDSFCouplesProvider();
            Cursor favoritesCursor = couplesProvider.getCouplesWithField("Favorites", "%", "%");
            if (favoritesCursor != null) {
                try {
                    // Walk the favorites from the last row back to the first.
                    favoritesCursor.moveToLast();
                    // The body runs for the last row before any check. The loop ends once the task
                    // is cancelled or moveToPrevious() finds no earlier row.
                    do {
                        InputStream stream = null;
                        // Column 3 of the favorites row is appended to the couple endpoint path.
                        URL url = new URL("https://services.worlddancesport.org/api/1/couple/"+favoritesCursor.getString(3));
                        try {
                            conn = WDSFConnection.getConnection(url, "GET", contentType);
                            conn.setDoInput(true);
                            conn.connect();
                            publishProgress(0);
                            int responseCode = conn.getResponseCode();
                            if (responseCode != HttpsURLConnection.HTTP_OK) {
                                // A non-OK status throws out of the whole loop, so the remaining
                                // favorites are skipped and this exception becomes the task
                                // result.
                                throw new IOException("HTTP error code: " + responseCode);
                            }
                            stream = conn.getInputStream();
                            publishProgress(1, 0);
                            if (stream != null) {
                                final WDSFCoupleParser.Couple couple = WDSFCoupleParser.parse(stream);

                                couplesProvider.addCouple(couple.name, couple.country, couple.id, couple.division,
                                        couple.ageGroup, couple.status, "false", "false", "false", "true", 0, "");
                                // One successfully parsed couple is enough for the method to
                                // return "1".
                                returnValue = "1";
                                publishProgress(3, 0);
                            }
                        } catch (XmlPullParserException xppe) {
                            // A parse failure only skips this couple; the loop continues with the
                            // previous row.
                            xppe.printStackTrace();
                        } finally {
                            if (stream != null) {
                                stream.close();
                            }
                            if (conn != null) {
                                conn.disconnect();
                            }
                        }
                    } while (!isCancelled() && favoritesCursor.moveToPrevious());
                } finally {
                    // The cursor closes even when an IOException ends the loop early.
                    favoritesCursor.close();
                }
            }

            return returnValue;
        }

    }

}
