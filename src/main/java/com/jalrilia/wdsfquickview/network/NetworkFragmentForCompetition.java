package com.jalrilia.wdsfquickview.network;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.jalrilia.wdsfquickview.DownloadCallback;
import com.jalrilia.wdsfquickview.connection.WDSFConnection;
import com.jalrilia.wdsfquickview.database.Competition;
import com.jalrilia.wdsfquickview.database.WDSFCompetitionParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Retained headless fragment that downloads and parses a single competition and reports it to the
 * DownloadCallback given to startDownload. The hosts store the competition themselves.
 */
public class NetworkFragmentForCompetition extends Fragment {
    private static final String TAG = "NetworkFragmentForCompetition";

    // The task belongs to this instance, as MainActivity and ParticipantsListActivity each hold one.
    private DownloadTask mDownloadTask;
    // Static, because the static DownloadTask reaches the outer state only through static fields.
    private static DownloadCallback mCallbackFragment;

    private static String mContentType;

    public static NetworkFragmentForCompetition getInstance(FragmentManager fragmentManager) {
        NetworkFragmentForCompetition networkFragment = (NetworkFragmentForCompetition)
                fragmentManager.findFragmentByTag(TAG);
        if (networkFragment == null) {
            networkFragment = new NetworkFragmentForCompetition();
            fragmentManager.beginTransaction().add(networkFragment, TAG).commit();
        }
        return networkFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retain this Fragment across configuration changes in the host Activity
        setRetainInstance(true);
    }

    @Override
    public void onDestroy() {
        cancelDownload();
        super.onDestroy();
    }

    public void startDownload(String hostname, String resourcePath, String contentType, DownloadCallback callback) {
        cancelDownload();
        mDownloadTask = new DownloadTask();
        mContentType = contentType;
        mCallbackFragment = callback;
        mDownloadTask.execute(hostname + resourcePath);
    }

    private void cancelDownload() {
        if (mDownloadTask != null) {
            mDownloadTask.cancel(true);
            mDownloadTask = null;
        }
    }

    private static class DownloadTask extends AsyncTask<String, Integer, DownloadTask.Result> {

        // Either the competition or the exception thrown during doInBackground().
        class Result {
            Competition mCompetition;
            Exception mException;

            Result(Competition competition) {
                mCompetition = competition;
            }

            Result(Exception exception) {
                mException = exception;
            }
        }

        @Override
        protected void onPreExecute() {
            if (mCallbackFragment != null) {
                NetworkInfo networkInfo = mCallbackFragment.getActiveNetworkInfo();
                if (networkInfo == null || !networkInfo.isConnected() ||
                        (networkInfo.getType() != ConnectivityManager.TYPE_WIFI
                                && networkInfo.getType() != ConnectivityManager.TYPE_MOBILE)) {
                    // If no connectivity, cancel task and update Callback with null data.
                    mCallbackFragment.updateFromDownload((String) null);
                    cancel(true);
                }
            }
        }

        @Override
        protected Result doInBackground(String... urls) {
            Result result = null;
            if (!isCancelled() && urls != null && urls.length > 0) {
                try {
                    URL url = new URL(urls[0]);
                    Competition competition = downloadUrl(url, mContentType);
                    if (competition != null) {
                        result = new Result(competition);
                    } else {
                        throw new IOException("No response received.");
                    }
                } catch (Exception e) {
                    result = new Result(e);
                }
            }
            return result;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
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
                } else if (result.mCompetition != null) {
                    mCallbackFragment.updateFromDownload(result.mCompetition);
                }
                // Runs after both success and failure; the hosts move their queue on here.
                mCallbackFragment.finishDownloading();
            }
        }

        // Given a URL, sets up a connection and parses the competition from its body.
        private Competition downloadUrl(URL url, String contentType) throws IOException {
            InputStream stream = null;
            Competition competition = null;
            HttpsURLConnection connection = null;
            try {
                connection = WDSFConnection.getConnection(url, "GET", contentType);
                connection.setDoInput(true);
                connection.connect();
                publishProgress(0);
                int responseCode = connection.getResponseCode();
                if (responseCode != HttpsURLConnection.HTTP_OK) {
                    throw new IOException("HTTP error code: " + responseCode);
                }
                stream = connection.getInputStream();
                publishProgress(1, 0);
                if (stream != null) {
                    competition = WDSFCompetitionParser.parse(stream);
                    publishProgress(3, 0);
                }
            } catch (XmlPullParserException e) {
                // A parse error leaves competition null, reported as "No response received.".
                e.printStackTrace();
            } finally {
                if (stream != null) {
                    stream.close();
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return competition;
        }
    }
}
