/*
 * Background thread that asks the status endpoint for the videos of one category: it posts the
 * category name, token and password as a form with OkHttp, parses the reply with Gson into
 * VideoModel, and passes its Post2 list to OnCommonProgress.OnCommonProgress2. The endpoint is
 * read from the videostatus.url system property, with a fixed URL as fallback. A null or empty
 * token skips the request, and then no callback is made. The result arrives on this worker thread,
 * not the UI thread.
 */
package com.seltelix.lite.shortvideostatus.Utils;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.seltelix.lite.shortvideostatus.Interfaces.OnCommonProgress;
import com.seltelix.lite.shortvideostatus.Model.Post2;
import com.seltelix.lite.shortvideostatus.Model.VideoModel;

import java.io.IOException;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class GetVideos extends Thread {
    Context cn;
    OnCommonProgress onCommonProgress;
    public String categoryName;
    String token;
    private String pass = "YOUR_SERVER_PASSWORD";


    public GetVideos(Context cn, String token, String categoryName, OnCommonProgress onCommonProgress) {
        this.cn = cn;
        this.token = token;
        this.onCommonProgress = onCommonProgress;
        this.categoryName = categoryName;
    }

    @Override
    public void run() {
        super.run();
        if (token != null && !token.equalsIgnoreCase("")) {
            OkHttpClient client = new OkHttpClient();

            FormBody body = new FormBody.Builder()
                    .add("package", categoryName)
                    .add("token", token)
                    .add("password", pass)
                    .build();

            Request request = new Request.Builder()
                    .url(System.getProperty("videostatus.url", "https://videostatus.example/getmagicalvideostatus.php"))
                    .post(body)
                    .build();

            try {
                Response response = client.newCall(request).execute();
                // Any non-2xx status closes the response and throws, which the catch turns into
                // false with a null list.
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code " + response);
                }
                String mMessage = response.body().string();
                Log.e("DDD", "run: " + mMessage);

                Gson gs = new Gson();
                VideoModel videoModel = gs.fromJson(mMessage, VideoModel.class);
                List<Post2> allVideos = videoModel.getData().getPosts();
                // An exception from the listener itself is caught below, so it can be called again
                // with false after a true.
                onCommonProgress.OnCommonProgress2(true, allVideos);
                Log.e("AAA", "run: " + allVideos);
            } catch (Exception e) {
                e.printStackTrace();
                onCommonProgress.OnCommonProgress2(false, null);
            }
        }
    }
}
