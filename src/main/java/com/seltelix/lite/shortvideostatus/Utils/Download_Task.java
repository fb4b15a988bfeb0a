/*
 * Downloads one video over HTTP into a folder named after the app_name string at the external
 * storage root, showing percentage progress in a ProgressBar and TextView, then tells an
 * OnDownloadListener whether it worked. onPreExecute takes a wake lock and resets the progress to
 * 0%, doInBackground runs downloadVideo on a worker thread, which calls publishProgress while
 * copying, and onPostExecute releases the lock and reports. The URL and file name come from the
 * constructor, so the execute arguments are ignored.
 */
package com.seltelix.lite.shortvideostatus.Utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.PowerManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.seltelix.lite.shortvideostatus.Interfaces.OnDownloadListener;
import com.seltelix.lite.shortvideostatus.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Download_Task extends AsyncTask<String, Integer, Boolean> {
    /**
     * Receives the outcome in onPostExecute, on the UI thread.
     */
    OnDownloadListener onDownloadListener;
    private Context context;
    private String data;
    private PowerManager.WakeLock mWakeLock;
    private ProgressBar progressBar;
    /**
     * Remote URL that downloadVideo opens; video_name, trimmed, becomes the saved file's name.
     */
    String video_path;
    String video_name;
    private TextView tvProg;

    public Download_Task(Context context, String path_video, String name_video, ProgressBar progressBar, TextView tvProg, OnDownloadListener onDownloadListener) {
        this.context = context;
        this.onDownloadListener = onDownloadListener;
        this.progressBar = progressBar;
        this.video_path = path_video;
        this.video_name = name_video;
        this.tvProg = tvProg;
    }

    protected Boolean doInBackground(String... params) {
        // downloadVideo gives the saved file's path, an error's text, or null when cancelled.
        String result = downloadVideo(this.video_path, 1);
        // An error string is tested as if it were a path; such text normally names no file, so
        // isFile yields false and only a finished copy counts as success.
        return result != null && new File(result).isFile();
    }

    protected void onPreExecute() {
        super.onPreExecute();
        // A partial wake lock keeps the CPU running if the screen turns off during the copy;
        // onPostExecute releases it.
        this.mWakeLock = ((PowerManager) this.context.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
        this.mWakeLock.acquire();
        tvProg.setText("0%");
        progressBar.setProgress(0);
    }

    public void onProgressUpdate(Integer... values) {
        // values[0] is the whole percentage computed in downloadVideo.
        tvProg.setText(values[0] + "%");
        this.progressBar.setProgress(values[0]);
        super.onProgressUpdate(values);
    }

    protected void onPostExecute(Boolean success) {
        // Released before the listener call, so the lock is freed even when that call throws and
        // the catch below swallows it.
        this.mWakeLock.release();
        try {
            if (success == true) {
                this.onDownloadListener.onDownloadComplete("Done");
            } else {
                this.onDownloadListener.onDownloadError("Something When Wrong, Please Retry Again ");
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns the absolute path of the written file after a full read, a "Server returned HTTP
     * ..." string for a non-200 status, e.toString() for any exception, or null when cancelled
     * during the copy.
     */
    private String downloadVideo(String videoPath, int id) {
        URL url;
        HttpURLConnection httpURLConnection = null;
        InputStream inputStream = null;
        OutputStream outputStream = null;
        File savedName = null;
        String result;

        try {
            int contentLength;
            url = new URL(videoPath);
            httpURLConnection = (HttpURLConnection) url.openConnection();

            httpURLConnection.connect();

            if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // -1 when the server sends no length, which turns off the progress updates below.
                contentLength = httpURLConnection.getContentLength();
                inputStream = httpURLConnection.getInputStream();

                String rootPath = Environment.getExternalStorageDirectory() + "/" + context.getResources().getString(R.string.app_name);
                File dir = new File(rootPath);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                savedName = new File(dir, video_name.trim());
                File[] fileDirectory = dir.listFiles();
                // an existing file with the same name is deleted, and the download takes its place
                if (dir.length() != 0) {
                    for (int index = 0; fileDirectory.length > index; index++) {
                        if (savedName.getName().equals(fileDirectory[index].getName())) {
                            fileDirectory[index].delete();
                            break;
                        }
                    }
                }
                outputStream = new FileOutputStream(savedName);
                byte[] data = new byte[4096];
                long total = 0;
                while (true) {
                    int count = inputStream.read(data);
                    if (count == -1) {
                        result = savedName.getAbsolutePath();
                        break;
                    } else if (isCancelled()) {
                        inputStream.close();
                        return null;
                    } else {
                        total += count;
                        // Example: 500,000 of 2,000,000 bytes gives 500000 * 100 / 2000000 = 25,
                        // shown as "25%"; total is a long, so total * 100 stays out of int
                        // overflow.
                        if (contentLength > 0) {
                            publishProgress(
                                    (int) ((total * 100) / contentLength)
                            );
                        }
                        outputStream.write(data, 0, count);
                    }
                }
            } else {
                result = "Server returned HTTP " + httpURLConnection.getResponseCode() + " " + httpURLConnection.getResponseMessage();
            }
        } catch (Exception e) {
            // The catch returns this text, yet the finally block still runs afterwards and closes
            // the same objects again.
            String error = e.toString();
            try {
                if (outputStream != null) {
                    outputStream.close();
                    // a part of the video would pass for a finished download
                    savedName.delete();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException ignored) {
            }
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
            return error;

        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException ignored) {
            }
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
        return result;
    }
}
