package com.jalrilia.wdsfquickview.network;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.jalrilia.wdsfquickview.DownloadCallback;
import com.jalrilia.wdsfquickview.connection.WDSFConnection;
import com.jalrilia.wdsfquickview.database.Person;
import com.jalrilia.wdsfquickview.database.WDSFPersonsParser;
import com.jalrilia.wdsfquickview.database.WDSFPersonsProvider;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Retained headless fragment that looks persons up by MIN and stores them in WDSFPersonsProvider.
 * The host reads them back from there in finishDownloading.
 */
public class NetworkFragmentForProfile extends Fragment {
    private static final String TAG = "NetworkFragmentForProfile";

    private static DownloadTask mDownloadTask;
    private static DownloadCallback mCallbackFragment;

    private static String mContentType;

    public static NetworkFragmentForProfile getInstance(FragmentManager fragmentManager) {
        NetworkFragmentForProfile networkFragment = (NetworkFragmentForProfile)
                fragmentManager.findFragmentByTag(TAG);
        if (networkFragment == null) {
            networkFragment = new NetworkFragmentForProfile();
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

    public void cancelDownload() {
        if (mDownloadTask != null) {
            mDownloadTask.cancel(true);
            mDownloadTask = null;
        }
    }

    private static class DownloadTask extends AsyncTask<String, Integer, DownloadTask.Result> {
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
                    String resultString = downloadUrl(url, mContentType);
                    if (resultString != null) {
                        result = new Result(resultString);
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
                } else if (result.mResultValue != null) {
                    mCallbackFragment.updateFromDownload(result.mResultValue);
                }
                // Runs after both success and failure; the host shows the stored person here.
                mCallbackFragment.finishDownloading();
            }
        }

        /**
         * Stores every person found and returns their number as a String, or null if the reply
         * could not be parsed.
         */
        private String downloadUrl(URL url, String contentType) throws IOException {
            InputStream stream = null;
            HttpsURLConnection connection = null;
            String result = null;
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
                    List<Person> persons = WDSFPersonsParser.parse(stream);
                    WDSFPersonsProvider personsProvider = new WDSFPersonsProvider();
                    for (Person person : persons) {
                        personsProvider.addPerson(person.id, person.fullName, person.country, person.sex,
                                person.ageGroup, person.activePartner, person.activeCoupleId, person.activeCoupleAgeGroup);
                    }
                    result = "" + persons.size();
                    publishProgress(3, 0);
                }
            } catch (XmlPullParserException e) {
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
