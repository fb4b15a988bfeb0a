/*
 * Background thread that posts the package name, token and password as a form to a status endpoint
 * with OkHttp, parses the JSON reply with Gson into ResponseModel, and hands its post list to
 * OnCommonProgress.OnCommonProgress. The endpoint comes from the videostatus.url system property,
 * falling back to a fixed URL. With a null or empty token nothing is sent and no callback fires.
 * The callback runs on this worker thread, so a receiver must switch to the UI thread before
 * touching views.
 */
package com.seltelix.lite.shortvideostatus.Utils;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.seltelix.lite.shortvideostatus.Interfaces.OnCommonProgress;
import com.seltelix.lite.shortvideostatus.Model.Post;
import com.seltelix.lite.shortvideostatus.Model.ResponseModel;

import java.io.IOException;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class GetCategory extends Thread {
    Context cn;
    OnCommonProgress onCommonProgress;
    String token;
    String listName;
    private String pass = "YOUR_SERVER_PASSWORD";


    public GetCategory(Context cn, String token, String listName, OnCommonProgress onCommonProgress) {
        this.cn = cn;
        this.token = token;
        this.onCommonProgress = onCommonProgress;
        this.listName = listName;
    }

    @Override
    public void run() {
        super.run();
        if (token != null && !token.equalsIgnoreCase("")) {
            OkHttpClient client = new OkHttpClient();

            FormBody body = new FormBody.Builder()
                    .add("package", listName)
                    .add("token", token)
                    .add("password", pass)
                    .build();

            Request request = new Request.Builder()
                    .url(System.getProperty("videostatus.url", "https://videostatus.example/getmagicalvideostatus.php"))
                    .post(body)
                    .build();

            try {
                Response response = client.newCall(request).execute();
                // A non-2xx status closes the response and throws, so the catch reports false with
                // null.
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code " + response);
                }
                // string() reads the whole body into memory and closes it.
                String mMessage = response.body().string();
                Log.e("FFF", "run: " + mMessage);
                Gson gs = new Gson();
                ResponseModel responseModel = gs.fromJson(mMessage, ResponseModel.class);
                List<Post> allPosts = responseModel.getData().getPosts();
                // The callback sits inside the try, so an exception it throws also reaches the
                // catch, and the listener is called a second time with false.
                onCommonProgress.OnCommonProgress(true,allPosts);
                Log.e("AAA", "run: " + allPosts);

            } catch (Exception e) {
                // A refused request, a lost connection or a body that is not the expected JSON.
                e.printStackTrace();
                onCommonProgress.OnCommonProgress(false, null);
            }

        }
    }

}
