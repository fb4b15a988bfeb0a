/*
 * Callback for download events; Download_Task calls only onDownloadComplete, passing the text
 * "Done" rather than a path, and onDownloadError.
 */
package com.seltelix.lite.shortvideostatus.Interfaces;

import android.graphics.Bitmap;

import java.util.ArrayList;

public interface OnDownloadListener {
    void onValidURL(String msg, Bitmap bitmap, ArrayList<String> downloadableUrls);


    void onDownloadComplete(String downloadLocalPath);

    void onRequiredLogin();

    void onDownloadError(String msg);

    void onCounter(Integer count);


}
