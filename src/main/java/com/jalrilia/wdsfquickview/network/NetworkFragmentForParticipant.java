package com.jalrilia.wdsfquickview.network;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.jalrilia.wdsfquickview.DownloadCallback;
import com.jalrilia.wdsfquickview.connection.WDSFConnection;
import com.jalrilia.wdsfquickview.database.Participant;
import com.jalrilia.wdsfquickview.database.WDSFParticipantParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Retained headless fragment that downloads and parses a single participant and reports it to a
 * DownloadCallback.
 */
public class NetworkFragmentForParticipant extends Fragment {
    private static final String TAG = "NetworkFragmentForParticipant";

    /**
     * Returns the fragment registered under TAG, adding one when absent. commit() is asynchronous,
     * so the tag lookup sees the new fragment only after it runs.
     */
    public static NetworkFragmentForParticipant getInstance(FragmentManager fragmentManager) {
        NetworkFragmentForParticipant networkFragment = (NetworkFragmentForParticipant) fragmentManager
                .findFragmentByTag(TAG);
        if (networkFragment == null) {
            networkFragment = new NetworkFragmentForParticipant();
            fragmentManager.beginTransaction().add(networkFragment, TAG).commit();
        }
        return networkFragment;
    }

    /**
     * Set from the host in onAttach and cleared in onDetach. It is used only for the connectivity
     * check, while results go to mCallbackFragment.
     */
    private static DownloadCallback mCallback;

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

    @SuppressLint("NewApi")
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host Activity must implement DownloadCallback, or this cast throws
        // ClassCastException.
        mCallback = (DownloadCallback) context;
    }

    @SuppressLint("NewApi")
    @Override
    public void onDetach() {
        super.onDetach();
        // Clear reference to host Activity to avoid memory leak
        mCallback = null;
    }

    // Clean up by cancelling the download by calling DownloadTask.cancel().
    @SuppressLint("NewApi")
    @Override
    public void onDestroy() {
        cancelDownload();
        super.onDestroy();
    }

    // Creates a new DownloadTask and starts the download request.
    public void startDownload(String url, String path, String contentType, DownloadCallback downloadCallback) {
        cancelDownload();
        // DownloadTask is a static nested class, so it reaches the outer state only through the
        // static fields.
        mDownloadTask = new DownloadTask();
        mContentType = contentType;
        mCallbackFragment = downloadCallback;
        mDownloadTask.execute(url + path);
    }

    // Cancels a download in progress, by calling DownloadTask.cancel().
    private void cancelDownload() {
        if (mDownloadTask != null) {
            mDownloadTask.cancel(true);
            mDownloadTask = null;
        }
    }

    // Implementation of AsyncTask, to fetch the data in the background.
    private static class DownloadTask extends AsyncTask<String, Integer, DownloadTask.Result> {

        // Wrapper class that serves as a union of a result value and an exception.
        // When the download task has completed,
        // either the result value or exception can be a non-null value.
        // This allows you to pass exceptions to the UI thread that were
        // thrown during doInBackground().
        class Result {
            Participant mParticipant;
            Exception mException;

            Result(Participant participant) {
                mParticipant = participant;
            }

            Result(Exception exception) {
                mException = exception;
            }
        }

        // Cancel background network operation if we do not have network connectivity.
        @SuppressLint("NewApi")
        @Override
        protected void onPreExecute() {
            // While detached, mCallback is null and the connectivity check is skipped.
            if (mCallback != null) {
                NetworkInfo networkInfo = mCallback.getActiveNetworkInfo();
                if (networkInfo == null
                        || !networkInfo.isConnected()
                        || (networkInfo.getType() != ConnectivityManager.TYPE_WIFI &&
                        networkInfo.getType() != ConnectivityManager.TYPE_MOBILE)) {
                    // If no connectivity, cancel task and update Callback
                    // with null data; onCancelled then finishes the download.
                    mCallbackFragment.updateFromDownload((String) null);
                    cancel(true);
                }
            }
        }

        // Defines work to perform on the background thread.
        @Override
        @SuppressLint("NewApi")
        protected Result doInBackground(String... urls) {
            Result result = null;
            if (!isCancelled() && urls != null && urls.length > 0) {
                String urlString = urls[0];
                try {
                    URL url = new URL(urlString);
                    Participant participant = downloadUrl(url, mContentType);
                    // A null participant covers both a missing body and a swallowed XML parse
                    // error.
                    if (participant == null) {
                        throw new IOException("No response received.");
                    } else {
                        result = new Result(participant);
                    }
                } catch (Exception e) {
                    result = new Result(e);
                }
            }
            return result;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // publishProgress(0) carries one value and is not forwarded. (1, 0) and (3, 0) are
            // forwarded.
            if (values.length >= 2) {
                mCallbackFragment.onProgressUpdate(values[0], values[1]);
            }
        }

        // Updates the DownloadCallback with the result.
        @Override
        protected void onPostExecute(Result result) {
            if (result != null && mCallbackFragment != null) {
                if (result.mException != null) {
                    // Only the exception message is passed on, so the callback receives a String,
                    // which may be null.
                    mCallbackFragment.updateFromDownload(result.mException.getMessage());
                } else if (result.mParticipant != null) {
                    mCallbackFragment.updateFromDownload(result.mParticipant);
                }
                mCallbackFragment.finishDownloading();
            }
        }

        // A task cancelled before it ran (no connectivity) still ends the progress callback's
        // download, after the callback's view exists.
        @Override
        protected void onCancelled(Result result) {
            if (result == null && mCallbackFragment != null) {
                mCallbackFragment.finishDownloading();
            }
        }

        // Given a URL, sets up a connection and gets an input stream.
        private Participant downloadUrl(URL url, String contentType) throws IOException {
            InputStream stream = null;
            Participant participant = null;
            HttpsURLConnection connection = null;
            try {
                connection = WDSFConnection.getConnection(url, "GET", contentType);
                // Open communications link (network traffic occurs here).
                connection.setDoInput(true);
                connection.connect();

                publishProgress(0);
                int responseCode = connection.getResponseCode();
                if (responseCode != HttpsURLConnection.HTTP_OK) {
                    throw new IOException("HTTP error code: " + responseCode);
                }
                // Retrieve the response body as an InputStream.
                stream = connection.getInputStream();
                publishProgress(1, 0);
                if (stream != null) {
                    // Parse the participant from the XML stream
                    participant = WDSFParticipantParser.parse(stream);
                    publishProgress(3, 0);
                }
            } catch (XmlPullParserException e) {
                // A parse error leaves participant null, which doInBackground turns into "No
                // response received.".
                e.printStackTrace();
            } finally {
                if (stream != null) {
                    stream.close();
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return participant;
        }
    }
}
