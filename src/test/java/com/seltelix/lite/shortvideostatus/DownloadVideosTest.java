/*
 * Robolectric tests of the video screen. setUp resets the app's static state and starts the
 * server. Most tests build DownloadVideosActivity directly from an intent whose path, name and
 * size extras point at a file the server serves; openingAVideoCardShowsTheVideo reaches it instead
 * by tapping a card in MainActivity. Playback is driven through the shadows of VideoView and
 * SeekBar. Downloads are followed through the static isDownloading flag, which the tests wait on.
 * Saved files are then read back from the app's folder in external storage. assertShared holds the
 * checks on a share chooser and is also used by MyVideosTest.
 */
package com.seltelix.lite.shortvideostatus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import videostatus.VideoServer;

/** Jobs 5 to 8: open a video, play, pause and seek it, download it and share it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class DownloadVideosTest {
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        AppRun.resetAppState();
        server = AppRun.startServer(AppRun.PASSWORD);
    }

    @After
    public void tearDown() throws InterruptedException {
        AppRun.stopServer(server);
    }

    /** DownloadVideosActivity as a video card starts it (openingAVideoCard checks that hand-off). */
    private DownloadVideosActivity open(String category, String name, String size) {
        return start(category, name, size).get();
    }

    private ActivityController<DownloadVideosActivity> start(String category, String name, String size) {
        // The extras match what a video card sends. path is the full URL, name the file name, and
        // size the already formatted text that the screen shows as given, as openingAVideoCard's
        // 1.77 KB shows.
        Intent intent = new Intent()
                .putExtra("path", url(category, name))
                .putExtra("name", name)
                .putExtra("size", size);
        // setup() runs create, start and resume, so the VideoView has its URI and listeners before
        // a test touches them.
        return Robolectric.buildActivity(DownloadVideosActivity.class, intent).setup();
    }

    private String url(String category, String name) {
        // The server's address plus /category/name; for example, Love and love_red.mp4 give the
        // address followed by /Love/love_red.mp4.
        return VideoServer.address(server) + "/" + category + "/" + name;
    }

    private static File saved(String name) {
        // The folder downloads are saved in; MyVideosTest lists the same folder.
        return new File(Environment.getExternalStorageDirectory(), "Short Video Status/" + name);
    }

    private static int image(DownloadVideosActivity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String text(DownloadVideosActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void openingAVideoCardShowsTheVideo() throws Exception {
        // This uses the server from setUp, and Love is the category shown first, so the second
        // card is love_red.mp4.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView videos = main.findViewById(R.id.vid_recy);
        AppRun.waitFor(() -> videos.getChildCount() > 0);

        // In Robolectric the click only records the started intent; the new activity is then built
        // from that intent by hand.
        videos.getChildAt(1).performClick();

        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(DownloadVideosActivity.class.getName(), started.getComponent().getClassName());
        DownloadVideosActivity activity = Robolectric.buildActivity(DownloadVideosActivity.class, started).setup().get();
        assertEquals("love_red.mp4", text(activity, R.id.file_name));
        assertEquals("love_red.mp4", text(activity, R.id.file_name2));
        assertEquals("1.77 KB", text(activity, R.id.file_size));
        assertEquals("1.77 KB", text(activity, R.id.file_size2));
        VideoView video = activity.findViewById(R.id.videoView);
        // The video is not saved yet, so it plays from the server's URL rather than a local path.
        assertEquals(url("Love", "love_red.mp4"), shadowOf(video).getVideoURIString());
        assertEquals(R.drawable.vid_download_button, image(activity, R.id.ic_down));
    }

    @Test
    public void playPauseAndSeek() {
        ActivityController<DownloadVideosActivity> controller = start("Sad", "sad_gray.mp4", "1.99 KB");
        DownloadVideosActivity activity = controller.get();
        VideoView video = activity.findViewById(R.id.videoView);
        // The shadow plays no real media, so the test sets the duration and calls onPrepared
        // itself; 65000 ms shows as 1:05.
        shadowOf(video).setDuration(65000);
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        assertTrue(video.isPlaying());
        assertEquals(R.drawable.ic_pause, image(activity, R.id.iv_play));
        assertEquals("1:05", text(activity, R.id.tv_end));

        activity.findViewById(R.id.iv_play).performClick();
        assertFalse(video.isPlaying());
        assertEquals(R.drawable.ic_play, image(activity, R.id.iv_play));
        activity.findViewById(R.id.iv_play).performClick();
        assertTrue(video.isPlaying());

        SeekBar seekBar = activity.findViewById(R.id.seekBar);
        // Only a change with fromUser true seeks: 12000 ms moves the video, and the later 3000 ms
        // change without fromUser must leave it at 12000.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 12000, true);
        assertEquals(12000, video.getCurrentPosition());
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 3000, false);
        assertEquals(12000, video.getCurrentPosition());
        // Advancing the clock 100 ms lets the screen's recurring update copy the 12000 ms position
        // into tv_start as 0:12.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("0:12", text(activity, R.id.tv_start));

        // a closed screen no longer updates its seek bar
        controller.pause().stop().destroy();
        // After destroy, the recurring update must be gone: the seek to 30000 ms would otherwise
        // show 0:30.
        video.seekTo(30000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("0:12", text(activity, R.id.tv_start));
    }

    @Test
    public void timerShowsHoursOnlyWhenThereAreAnyAndTwoDigitSeconds() {
        DownloadVideosActivity activity = open("Sad", "sad_gray.mp4", "1.99 KB");
        // 9999 ms is 9 whole seconds, so 0:09. 3723000 ms is 1 h 2 min 3 s, and minutes are not
        // padded after hours, giving 1:2:03.
        assertEquals("0:00", activity.milliSecondsToTimer(0));
        assertEquals("0:09", activity.milliSecondsToTimer(9999));
        assertEquals("10:00", activity.milliSecondsToTimer(600000));
        assertEquals("1:2:03", activity.milliSecondsToTimer(3723000));
    }

    @Test
    public void downloadSavesTheVideoInTheAppsFolder() throws Exception {
        DownloadVideosActivity other = open("Love", "love_pink.mp4", "2.00 KB");
        DownloadVideosActivity activity = open("Love", "love_red.mp4", "1.77 KB");
        activity.findViewById(R.id.ic_down).performClick();

        // a second download while this one runs, and back, are held
        other.findViewById(R.id.ic_down).performClick();
        // Back is refused while the download runs: the activity stays open, and a toast says why.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        // There are two toasts: one for the held second download and one for Back.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("Currently Downloading !", ShadowToast.getTextOfLatestToast());

        // isDownloading is static and shared by every video screen, which is why the click on the
        // other screen was held.
        AppRun.waitFor(() -> !DownloadVideosActivity.isDownloading);
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/Love/love_red.mp4")),
                Files.readAllBytes(saved("love_red.mp4").toPath()));
        // Shows that the held click started no download of its own.
        assertFalse(saved("love_pink.mp4").exists());
        assertEquals(100, ((ProgressBar) activity.findViewById(R.id.progressBar)).getProgress());
        assertEquals("100%", text(activity, R.id.tvProg));
        assertEquals(R.drawable.vid_download_button_press, image(activity, R.id.ic_down));

        // Clicking again on a saved file only shows a toast. A new screen for the same name then
        // plays the saved file by its path and shows the pressed download icon.
        activity.findViewById(R.id.ic_down).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Already Downloaded", ShadowToast.getTextOfLatestToast());
        DownloadVideosActivity again = open("Love", "love_red.mp4", "1.77 KB");
        assertEquals(saved("love_red.mp4").getPath(), shadowOf((VideoView) again.findViewById(R.id.videoView)).getVideoPath());
        assertEquals(R.drawable.vid_download_button_press, image(again, R.id.ic_down));
    }

    @Test
    public void shareFetchesAVideoNotYetDownloadedThenSharesIt() throws Exception {
        DownloadVideosActivity activity = open("Sad", "sad_navy.mp4", "2.22 KB");
        // The file is not saved yet, so share first fetches it behind a dialog; the chooser starts
        // only once the dialog is closed and the file exists.
        activity.findViewById(R.id.ic_share).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        AppRun.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null
                && !ShadowDialog.getLatestDialog().isShowing());
        File file = saved("sad_navy.mp4");
        assertTrue(file.exists());
        assertShared(shadowOf(activity).getNextStartedActivity(), file);

        // Now the file is on disk, so share starts the chooser at once, with no looper run in
        // between.
        activity.findViewById(R.id.ic_share).performClick();
        assertShared(shadowOf(activity).getNextStartedActivity(), file);
    }

    @Test
    public void aFailedDownloadOrShareIsReportedAndFreesTheScreen() throws Exception {
        // gone.mp4 is not in the Love folder, so the server's answer fails the download.
        DownloadVideosActivity activity = open("Love", "gone.mp4", "1.00 KB");
        activity.findViewById(R.id.ic_down).performClick();
        AppRun.waitFor(() -> !DownloadVideosActivity.isDownloading);
        assertFalse(saved("gone.mp4").exists());
        // After the failure, the icon, the progress bar and the back and share buttons return to
        // their idle state so the user can retry.
        assertEquals(R.drawable.vid_download_button, image(activity, R.id.ic_down));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.progressBar).getVisibility());
        assertTrue(activity.findViewById(R.id.back).isEnabled());
        assertTrue(activity.findViewById(R.id.ic_share).isEnabled());
        assertEquals("Something When Wrong, Please Retry Again ", ShadowToast.getTextOfLatestToast());

        // Sharing the missing file fails too: its dialog closes and no chooser is started.
        activity.findViewById(R.id.ic_share).performClick();
        AppRun.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    static void assertShared(Intent chooser, File file) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Let Me Recommend You This Application"));
    }
}
