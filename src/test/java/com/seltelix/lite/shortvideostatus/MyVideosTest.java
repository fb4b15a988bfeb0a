/*
 * Robolectric tests of the My Videos tab. Each setUp leaves two videos in the app's folder:
 * older.mp4, written directly with a timestamp set a day back, and sad_blue.mp4, fetched from the
 * server through DownloadVideosActivity's download button. This gives the grid two items in a
 * known order. Each test then opens My Videos from MainActivity, waits for both items, and presses
 * the play, share or delete button of an item by its position.
 */
package com.seltelix.lite.shortvideostatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import androidx.recyclerview.widget.RecyclerView;

import com.seltelix.lite.shortvideostatus.Activities.DownloadVideosActivity;
import com.seltelix.lite.shortvideostatus.Activities.MainActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;

import videostatus.VideoServer;

/** Jobs 9 and 10: My Videos lists the saved videos, newest first, and plays, shares and deletes them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class MyVideosTest {
    private HttpServer server;
    /**
     * With the newest first, downloaded sits at position 0 and older at position 1.
     */
    private File older;
    private File downloaded;

    @Before
    public void setUp() throws Exception {
        AppRun.resetAppState();
        server = AppRun.startServer(AppRun.PASSWORD);
        File folder = new File(Environment.getExternalStorageDirectory(), "Short Video Status");
        folder.mkdirs();
        older = new File(folder, "older.mp4");
        Files.write(older.toPath(), new byte[]{1, 2, 3});
        // 86400000 ms is one day, so older sorts after the file downloaded a moment later.
        older.setLastModified(System.currentTimeMillis() - 86400000L);

        Intent intent = new Intent()
                .putExtra("path", VideoServer.address(server) + "/Sad/sad_blue.mp4")
                .putExtra("name", "sad_blue.mp4")
                .putExtra("size", "2.47 KB");
        DownloadVideosActivity download = Robolectric.buildActivity(DownloadVideosActivity.class, intent).setup().get();
        download.findViewById(R.id.ic_down).performClick();
        // The download must be complete before My Videos lists the folder.
        AppRun.waitFor(() -> !DownloadVideosActivity.isDownloading);
        downloaded = new File(folder, "sad_blue.mp4");
    }

    @After
    public void tearDown() throws InterruptedException {
        AppRun.stopServer(server);
    }

    private MainActivity openMyVideos() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.tab_my_videos).performClick();
        // grid can be null until the fragment's view is in place, so it is checked before its
        // items are counted.
        AppRun.waitFor(() -> grid(activity) != null && grid(activity).getChildCount() == 2);
        return activity;
    }

    private static RecyclerView grid(MainActivity activity) {
        return activity.findViewById(R.id.recyclerview);
    }

    private static Uri played(MainActivity activity, int position) {
        // Each play button starts an ACTION_VIEW of video/mp4, and its data is the file's URI.
        grid(activity).getChildAt(position).findViewById(R.id.play).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("video/mp4", intent.getType());
        return intent.getData();
    }

    @Test
    public void listsSavedVideosNewestFirstAndPlaysAndSharesThem() throws Exception {
        MainActivity activity = openMyVideos();
        assertEquals(Uri.fromFile(downloaded), played(activity, 0));
        assertEquals(Uri.fromFile(older), played(activity, 1));

        // Share on a saved video starts the chooser at once, with the same extras as on the video
        // screen.
        grid(activity).getChildAt(1).findViewById(R.id.share).performClick();
        DownloadVideosTest.assertShared(shadowOf(activity).getNextStartedActivity(), older);
    }

    @Test
    public void deleteAsksFirstAndRemovesTheVideoOnlyOnYes() throws Exception {
        MainActivity activity = openMyVideos();

        grid(activity).getChildAt(0).findViewById(R.id.delete).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // No closes the dialog and leaves the file in place.
        dialog.findViewById(R.id.no).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(downloaded.exists());

        grid(activity).getChildAt(0).findViewById(R.id.delete).performClick();
        dialog = ShadowDialog.getLatestDialog();
        // SetData refills the list that the grid shows from its background thread; run in place,
        // it cannot race the grid's layout in this test.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Yes deletes the file before the list is refilled. The grid then drops to one item,
        // leaving older at position 0.
        dialog.findViewById(R.id.yes).performClick();
        assertFalse(downloaded.exists());
        AppRun.waitFor(() -> grid(activity).getChildCount() == 1);
        assertEquals(Uri.fromFile(older), played(activity, 0));
    }
}
