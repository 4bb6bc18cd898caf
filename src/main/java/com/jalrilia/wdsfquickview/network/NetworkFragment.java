package com.jalrilia.wdsfquickview.network;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.jalrilia.wdsfquickview.DownloadCallback;
import com.jalrilia.wdsfquickview.connection.WDSFConnection;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Retained headless fragment that downloads one resource, has the subclass parse (and store) its
 * body, and reports to a DownloadCallback: no connectivity, progress, the exception or the result,
 * then finishDownloading after both success and failure.
 */
abstract class NetworkFragment<T> extends Fragment {

    // The callback and content type of the latest startDownload, and its running task.
    DownloadCallback mCallback;
    private String mContentType;
    private DownloadTask mDownloadTask;

    // Adds a new fragment under tag, for the subclasses' getInstance.
    static <F extends Fragment> F add(FragmentManager fragmentManager, F fragment, String tag) {
        fragmentManager.beginTransaction().add(fragment, tag).commitAllowingStateLoss();
        return fragment;
    }

    /**
     * Parses the body and stores what the hosts read back. A null result is reported as
     * "No response received.".
     */
    abstract T parse(InputStream stream) throws IOException, XmlPullParserException;

    // Hands a parsed result to the callback; by default the hosts read the stored data instead.
    void report(DownloadCallback callback, T result) {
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
        mCallback = callback;
        mDownloadTask.execute(hostname + resourcePath);
    }

    public void cancelDownload() {
        if (mDownloadTask != null) {
            mDownloadTask.cancel(true);
            mDownloadTask = null;
        }
    }

    // Either the result or the exception thrown during doInBackground().
    private class Result {
        T mValue;
        Exception mException;

        Result(T value) {
            mValue = value;
        }

        Result(Exception exception) {
            mException = exception;
        }
    }

    private class DownloadTask extends AsyncTask<String, Integer, Result> {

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
                    T value = downloadUrl(url, mContentType);
                    if (value != null) {
                        result = new Result(value);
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
        protected void onPostExecute(Result result) {
            if (result != null && mCallback != null) {
                if (result.mException != null) {
                    mCallback.updateFromDownload(result.mException);
                } else {
                    report(mCallback, result.mValue);
                }
                // Runs after both success and failure.
                mCallback.finishDownloading();
            }
        }

        // Given a URL, sets up a connection and has the subclass parse its body.
        private T downloadUrl(URL url, String contentType) throws IOException {
            InputStream stream = null;
            T result = null;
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
                    result = parse(stream);
                    publishProgress(3, 0);
                }
            } catch (XmlPullParserException e) {
                // A parse error leaves the result null, reported as "No response received.".
                e.printStackTrace();
            } finally {
                if (stream != null) {
                    stream.close();
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return result;
        }
    }
}
