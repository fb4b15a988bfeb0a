package com.seltelix.lite.shortvideostatus;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.seltelix.lite.shortvideostatus.Activities.DownloadVideosActivity;
import com.seltelix.lite.shortvideostatus.Adapters.Category_Adapter;
import com.seltelix.lite.shortvideostatus.Adapters.Portrait_VideosAdapter;
import com.seltelix.lite.shortvideostatus.Utils.GetCategory;
import com.seltelix.lite.shortvideostatus.Utils.GetVideos;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import videostatus.VideoServer;

/** The host's part in the tests: the stand-in server, and letting the app's background work finish. */
public class AppRun {
    public static final String PASSWORD = "YOUR_SERVER_PASSWORD";

    /** Starts the stand-in server on 127.0.0.1 at a free port and points the app's setting at it. */
    public static HttpServer startServer(String password) throws IOException {
        return startServer(Paths.get("stubs/server/data"), password);
    }

    public static HttpServer startServer(Path data, String password) throws IOException {
        HttpServer server = VideoServer.start(0, data, password);
        System.setProperty("videostatus.url", VideoServer.address(server) + VideoServer.PAGE);
        return server;
    }

    /** Lets the app's requests end and their results reach the UI before the server stops. */
    public static void stopServer(HttpServer server) throws InterruptedException {
        finishRequests();
        server.stop(0);
    }

    /**
     * Runs the main looper until no category or video request is left and their results are in
     * the UI. The fragments keep their views in static fields, so a late result would land in the
     * next test's screen.
     */
    public static void finishRequests() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (awaitRequests(end));
    }

    /**
     * Waits for the app's category and video threads to end, so that the lists they fill are not
     * laid out while they change. Tells whether any was running.
     */
    private static boolean awaitRequests(long end) throws InterruptedException {
        boolean waited = false;
        boolean running = true;
        while (running) {
            running = false;
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if ((thread instanceof GetCategory || thread instanceof GetVideos) && thread.isAlive()) {
                    running = waited = true;
                    thread.join(Math.max(1, end - System.currentTimeMillis()));
                }
            }
            if (running && System.currentTimeMillis() > end) {
                throw new AssertionError("the app's requests did not end in ten seconds");
            }
        }
        return waited;
    }

    /** The app keeps its selection and download state in static fields: each test starts afresh. */
    public static void resetAppState() {
        Category_Adapter.selectedPosition = 0;
        Portrait_VideosAdapter.categoryPosition = 0;
        DownloadVideosActivity.isDownloading = false;
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            awaitRequests(end);
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the app did not get there in ten seconds");
            }
            Thread.sleep(20);
        }
    }

    /** Gives image loads and other posted work a moment, then runs the main looper. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The text of the view with this id in each item that the list shows. */
    public static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            texts.add(((TextView) item.findViewById(id)).getText().toString());
        }
        return texts;
    }
}
