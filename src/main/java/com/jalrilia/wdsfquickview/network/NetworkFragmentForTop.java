package com.jalrilia.wdsfquickview.network;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.jalrilia.wdsfquickview.DownloadCallback;
import com.jalrilia.wdsfquickview.connection.WDSFConnection;
import com.jalrilia.wdsfquickview.database.WDSFCouplesProvider;
import com.jalrilia.wdsfquickview.database.WDSFRankingParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Implementation of headless Fragment that runs an AsyncTask to fetch data from the network.
 */
public class NetworkFragmentForTop extends Fragment {
    /**
     * Tag under which getInstance looks up and adds this headless fragment, so every lookup finds
     * the same instance.
     */
    private static final String TAG = "NetworkFragmentTop";

    /**
     * All fields are static, so every instance and the task share one set of request parameters.
     * Each startDownload overwrites them.
     */
    private static DownloadCallback mCallbackFragment;
    private static DownloadTask mDownloadTask;
    private static int mMaxNumberOfCouples;

    private static String mContentType;
    private static String mIsTop10Dance;
    private static String mIsTopStandard;
    private static String mIsTopLatin;
    private static String mIsFavorite;
    private static String mDivision;
    private static String mAgeGroup;
    private static String mCountry;

    /**
     * Returns the retained NetworkFragmentForTop, adding it to the FragmentManager if needed.
     */
    public static NetworkFragmentForTop getInstance(FragmentManager fragmentManager) {
        NetworkFragmentForTop networkFragment = (NetworkFragmentForTop) fragmentManager.findFragmentByTag(
                NetworkFragmentForTop.TAG);
        if (networkFragment == null) {
            networkFragment = new NetworkFragmentForTop();
            fragmentManager.beginTransaction().add(networkFragment, NetworkFragmentForTop.TAG).commit();
        }

        return networkFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The instance survives configuration changes, so a running task is not lost on rotation.
        setRetainInstance(true);
    }

    @Override
    public void onDestroy() {
        // With a retained instance this runs only when the fragment is finally removed.
        cancelDownload();
        super.onDestroy();
    }

    /**
     * Start non-blocking execution of DownloadTask.
     */
    public void startDownload(String hostURL, String path, String contentType, String isTop10Dance, String isTopStandard, String isTopLatin, String isFavorite, String division, String ageGroup, DownloadCallback callbackFragment, int maxNumberOfCouples, String country) {

        // Only one task runs at a time; a new request cancels the previous one.
        cancelDownload();

        mDownloadTask = new DownloadTask();
        mContentType = contentType;
        mIsTop10Dance = isTop10Dance;
        mIsTopStandard = isTopStandard;
        mIsTopLatin = isTopLatin;
        mIsFavorite = isFavorite;
        mDivision = division;
        mAgeGroup = ageGroup;
        mCallbackFragment = callbackFragment;
        mMaxNumberOfCouples = maxNumberOfCouples;
        mCountry = country;
        // The parameters are set before execute because the background thread reads them.
        mDownloadTask.execute(hostURL + path);
    }

    /**
     * Cancel (and interrupt if necessary) any ongoing DownloadTask execution.
     */
    public void cancelDownload() {
        if (mDownloadTask != null) {
            mDownloadTask.cancel(true);
            mDownloadTask = null;
        }
    }

    /**
     * Implementation of AsyncTask designed to fetch data from the network.
     */
    private static class DownloadTask extends AsyncTask<String, Integer, DownloadTask.Result> {

        /**
         * Wrapper class that serves as a union of a result value and an exception. When the download
         * task has completed, either the result value or exception can be a non-null value.
         * This allows you to pass exceptions to the UI thread that were thrown during doInBackground().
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
            if (mCallbackFragment != null) {
                NetworkInfo networkInfo = mCallbackFragment.getActiveNetworkInfo();
                if (networkInfo == null || !networkInfo.isConnected() ||
                        (networkInfo.getType() != ConnectivityManager.TYPE_WIFI
                                && networkInfo.getType() != ConnectivityManager.TYPE_MOBILE)) {
                    // If no connectivity, cancel task and update Callback with null data.
                    mCallbackFragment.updateFromDownload((String) null);
                    // After cancel, AsyncTask calls onCancelled instead of onPostExecute. The
                    // callback therefore gets the null update but never finishDownloading.
                    cancel(true);
                }
            }
        }

        /**
         * Defines work to perform on the background thread.
         */
        @Override
        protected DownloadTask.Result doInBackground(String... urls) {
            Result result = null;
            // A task cancelled in onPreExecute, or one started without a URL, returns null.
            // onPostExecute ignores a null result.
            if (!isCancelled() && urls != null && urls.length > 0) {
                String urlString = urls[0];
                try {
                    URL url = new URL(urlString);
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

        /**
         * Updates the DownloadCallback with the result.
         */
        @Override
        protected void onPostExecute(Result result) {
            if (result != null && mCallbackFragment != null) {
                if (result.mException != null) {
                    mCallbackFragment.updateFromDownload(result.mException);
                } else if (result.mResultValue != null) {
                    mCallbackFragment.updateFromDownload(result.mResultValue);
                }
                // Runs after both the exception path and the success path, so the callback can
                // always reset its progress UI.
                mCallbackFragment.finishDownloading();
            }
        }

        /**
         * Override to add special behavior for cancelled AsyncTask.
         */
        @Override
        protected void onCancelled(Result result) {
        }

        /**
         * Forwards progress updates to the callback.
         */
        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            // publishProgress(0) carries one value and is not forwarded. Only the two-value calls
            // (1,0) and (3,0) reach the callback.
            if (progress.length >= 2) {
                mCallbackFragment.onProgressUpdate(progress[0], progress[1]);
            }
        }

        /**
         * Given a URL, downloads the ranking, stores the matching couples and returns the number
         * of ranking entries as a String. Returns null if the ranking could not be parsed;
         * throws an IOException on network errors.
         */
        private String downloadUrl(URL url, String contentType) throws IOException {
            InputStream stream = null;
            HttpsURLConnection connection = null;
            String result = null;

            // Copies of the shared parameters are taken when the download starts.
            int maxNumberOfCouples = mMaxNumberOfCouples;
            String isTop10Dance = mIsTop10Dance;
            String isTopStandard = mIsTopStandard;
            String isTopLatin = mIsTopLatin;
            String isFavorite = mIsFavorite;
            String division = mDivision;
            String ageGroup = mAgeGroup;
            String country = mCountry;

            try {
                connection = WDSFConnection.getConnection(url, "GET", contentType);
                // Already true by default but setting just in case; needs to be true since this request
                // is carrying an input (response) body.
                connection.setDoInput(true);
                // Open communications link (network traffic occurs here).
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
                    List<WDSFRankingParser.Rank> rankingList = WDSFRankingParser.parse(stream);

                    WDSFCouplesProvider couplesProvider = new WDSFCouplesProvider();
                    // Clearing runs before any couple is added, so the stored set holds only this
                    // download. If a later step throws, the set stays partly filled.
                    couplesProvider.ClearCouplesWithField(isTop10Dance, isTopStandard, isTopLatin, isFavorite, division, ageGroup);
                    int couplesAdded = 0;

                    // country must not be null here. "All" keeps the top of the world ranking; any
                    // other value keeps only couples from that country.
                    if (country.equals("All")) {
                        // Example: 25 entries and a maximum of 10 give 10. The loop stops at the
                        // first entry ranked above 10.
                        float couplesToAdd = Math.min(rankingList.size(), maxNumberOfCouples);

                        for (WDSFRankingParser.Rank wdsfRank : rankingList) {
                            // A non-numeric rank throws NumberFormatException. doInBackground
                            // catches it and delivers it as an exception result.
                            int rankNumber = Integer.parseInt(wdsfRank.rank);
                            if (rankNumber > couplesToAdd) break;

                            couplesProvider.addCouple(wdsfRank.name, wdsfRank.country, wdsfRank.id, division, ageGroup, ";" + wdsfRank.manMIN + ";" + wdsfRank.womanMIN, isTop10Dance, isTopStandard, isTopLatin, isFavorite, rankNumber, wdsfRank.points);
                        }
                    } else {
                        float couplesToAdd = Math.min(rankingList.size(), maxNumberOfCouples);

                        for (WDSFRankingParser.Rank wdsfRank : rankingList) {
                            int rankNumber = Integer.parseInt(wdsfRank.rank);
                            // Matching couples are taken in list order and keep their world rank.
                            // Example: with a maximum of 10, the first 10 entries from the country
                            // are stored, whatever their rank.
                            if (couplesAdded < couplesToAdd && wdsfRank.country.equals(country)) {
                                couplesAdded++;

                                couplesProvider.addCouple(wdsfRank.name, wdsfRank.country, wdsfRank.id, division, ageGroup, ";" + wdsfRank.manMIN + ";" + wdsfRank.womanMIN, isTop10Dance, isTopStandard, isTopLatin, isFavorite, rankNumber, wdsfRank.points);
                            } else if (couplesAdded >= couplesToAdd) {
                                break;
                            }
                        }
                    }
                    // The returned value is the total entry count, not the number stored. Example:
                    // "25" even if only 10 couples were added.
                    result = "" + rankingList.size();
                    publishProgress(3, 0);
                }
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } finally {
                // Close Stream and disconnect HTTPS connection.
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
