package com.jalrilia.wdsfquickview;

import android.net.NetworkInfo;

import com.jalrilia.wdsfquickview.database.Competition;
import com.jalrilia.wdsfquickview.database.Participant;

import java.util.List;

/**
 * Implemented by whoever runs a download. Progress codes report the stages, and the
 * updateFromDownload overloads carry each kind of result.
 */
public interface DownloadCallback {
    interface Progress {
        int ERROR = -1; //Error occurred during download -> download stops
        int CONNECT_SUCCESS = 0; // Connection with the URL has been established successfully -> download starts
        int GET_INPUT_STREAM_SUCCESS = 1; // Input stream was successfully retrieved from the HttpsURLConnection
        int PROCESS_INPUT_STREAM_IN_PROGRESS = 2; // Input stream is being read. The paired percentComplete value indicates the progress
        int PROCESS_INPUT_STREAM_SUCCESS = 3; // Input stream was successfully processed -> download is complete.
    }
    /**
     * Indicate to callback if external conditions are set correctly for the task to proceed.
     */
    NetworkInfo getActiveNetworkInfo();
    /**
     * Indicate that download is complete.
     */
    void finishDownloading();
    /**
     * Set progress percentage during download.
     */
    void onProgressUpdate(int progressCode, int percentComplete);
    /**
     * Update UI upon receiving download result.
     */
    void updateFromDownload(String result);
    /**
     * The overloads are chosen by the argument's static type. A bare null argument would be
     * ambiguous between them, so it needs a cast.
     */
    void updateFromDownload(List<Competition> result, Boolean displayForCompetitor);
    void updateFromDownload(Exception e);
    void updateFromDownload(Competition comp);
    void updateFromDownload(List<Participant> result);
    void updateFromDownload(Participant result);
}
