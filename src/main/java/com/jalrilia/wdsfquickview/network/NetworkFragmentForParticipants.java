package com.jalrilia.wdsfquickview.network;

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
import com.jalrilia.wdsfquickview.database.WDSFParticipantsParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Retained headless fragment that downloads and parses the participations of one couple and
 * reports them to its host Activity, which must implement DownloadCallback.
 */
public class NetworkFragmentForParticipants extends Fragment {
    private static final String TAG = "NetworkFragmentForParticipants";

    public static NetworkFragmentForParticipants getInstance(FragmentManager fragmentManager) {
        NetworkFragmentForParticipants networkFragment = (NetworkFragmentForParticipants) fragmentManager
                .findFragmentByTag(TAG);
        if (networkFragment == null) {
            networkFragment = new NetworkFragmentForParticipants();
            fragmentManager.beginTransaction().add(networkFragment, TAG).commit();
        }
        return networkFragment;
    }

    /**
     * Set from the host in onAttach and cleared in onDetach. startDownload takes no callback, so
     * both the connectivity check and the results go here. The host may call startDownload before
     * the add transaction has run; onPreExecute then skips the check, and the result arrives after
     * onAttach.
     */
    private static DownloadCallback mCallback;

    private DownloadTask mDownloadTask;
    private static String mContentType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retain this Fragment across configuration changes in the host Activity
        setRetainInstance(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host Activity must implement DownloadCallback, or this cast throws
        // ClassCastException.
        mCallback = (DownloadCallback) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clear reference to host Activity to avoid memory leak
        mCallback = null;
    }

    @Override
    public void onDestroy() {
        cancelDownload();
        super.onDestroy();
    }

    public void startDownload(String url, String path, String contentType) {
        cancelDownload();
        mDownloadTask = new DownloadTask();
        mContentType = contentType;
        mDownloadTask.execute(url + path);
    }

    private void cancelDownload() {
        if (mDownloadTask != null) {
            mDownloadTask.cancel(true);
            mDownloadTask = null;
        }
    }

    private static class DownloadTask extends AsyncTask<String, Integer, DownloadTask.Result> {

        // Either the participants or the exception thrown during doInBackground().
        class Result {
            List<Participant> mParticipants;
            Exception mException;

            Result(List<Participant> participants) {
                mParticipants = participants;
            }

            Result(Exception exception) {
                mException = exception;
            }
        }

        @Override
        protected void onPreExecute() {
            if (mCallback != null) {
                NetworkInfo networkInfo = mCallback.getActiveNetworkInfo();
                if (networkInfo == null || !networkInfo.isConnected() ||
                        (networkInfo.getType() != ConnectivityManager.TYPE_WIFI
                                && networkInfo.getType() != ConnectivityManager.TYPE_MOBILE)) {
                    // If no connectivity, cancel task and update Callback with null data.
                    mCallback.updateFromDownload((String) null);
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
                    List<Participant> participants = downloadUrl(url, mContentType);
                    if (participants != null) {
                        result = new Result(participants);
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
            if (progress.length >= 2 && mCallback != null) {
                mCallback.onProgressUpdate(progress[0], progress[1]);
            }
        }

        @Override
        protected void onCancelled(Result result) {
        }

        @Override
        protected void onPostExecute(Result result) {
            if (result != null && mCallback != null) {
                if (result.mException != null) {
                    mCallback.updateFromDownload(result.mException);
                } else if (result.mParticipants != null) {
                    mCallback.updateFromDownload(result.mParticipants);
                }
                // Runs after both success and failure; the host then fetches the competitions.
                mCallback.finishDownloading();
            }
        }

        // Given a URL, sets up a connection and parses the participant list from its body.
        private List<Participant> downloadUrl(URL url, String contentType) throws IOException {
            InputStream stream = null;
            List<Participant> participants = null;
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
                    participants = WDSFParticipantsParser.parse(stream);
                    publishProgress(3, 0);
                }
            } catch (XmlPullParserException e) {
                // A parse error leaves participants null, reported as "No response received.".
                e.printStackTrace();
            } finally {
                if (stream != null) {
                    stream.close();
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return participants;
        }
    }
}
