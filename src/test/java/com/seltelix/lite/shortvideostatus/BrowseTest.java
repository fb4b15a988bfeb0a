/*
 * Robolectric tests of browsing the portrait and landscape lists. Each test resets the app's
 * static state, starts the server with a password and builds MainActivity, whose onCreate shows
 * PortraitFragment. The tests then run the main looper through AppRun until the video list shows
 * an expected first file name, and only then check the texts and backgrounds of the category and
 * video items. tearDown stops the server only after pending requests have ended, so a late result
 * cannot reach the next test's screen.
 */
package com.seltelix.lite.shortvideostatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.seltelix.lite.shortvideostatus.Activities.MainActivity;
import com.seltelix.lite.shortvideostatus.Adapters.Landscape_VideosAdapter;
import com.seltelix.lite.shortvideostatus.Adapters.Portrait_VideosAdapter;
import com.seltelix.lite.shortvideostatus.Fragments.LandscapeFragment;
import com.seltelix.lite.shortvideostatus.Fragments.PortraitFragment;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

/** Jobs 1 to 4: the start, the portrait and landscape lists, and changing the category. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class BrowseTest {
    /**
     * Null when a test never starts the server, as in fileSizesTakeTheLargestUnitAboveOne;
     * tearDown checks for that.
     */
    private HttpServer server;

    @Before
    public void setUp() {
        // Runs before any server or activity exists, so the first list load reads the reset
        // positions.
        AppRun.resetAppState();
    }

    @After
    public void tearDown() throws InterruptedException {
        if (server != null) {
            AppRun.stopServer(server);
        }
    }

    /**
     * The server must start before the activity: startServer sets the videostatus.url property
     * that the app's requests use, and setup() runs onCreate, which already asks for the portrait
     * lists.
     */
    private MainActivity start(String password) throws Exception {
        server = AppRun.startServer(password);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Waiting for a given first name, not just for any item, matters after a category change. For
     * example, after Sad is tapped the grid can still hold love_pink.mp4 until sad_blue.mp4 is
     * laid out.
     */
    private static RecyclerView showsVideos(MainActivity activity, String first) throws InterruptedException {
        RecyclerView videos = activity.findViewById(R.id.vid_recy);
        AppRun.waitFor(() -> videos.getChildCount() > 0
                && AppRun.texts(videos, R.id.file_name).get(0).equals(first));
        return videos;
    }

    /**
     * The tab click only schedules the fragment swap, so the looper must run until
     * LandscapeFragment is in the container before its lists are looked up.
     */
    private static void openLandscape(MainActivity activity) throws InterruptedException {
        activity.findViewById(R.id.tab_landscape).performClick();
        AppRun.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof LandscapeFragment);
    }

    @Test
    public void startOpensOnPortraitWithThreeTabs() throws Exception {
        MainActivity activity = start(AppRun.PASSWORD);
        assertEquals("Portrait", ((Button) activity.findViewById(R.id.tab_portrait)).getText().toString());
        assertEquals("Landscape", ((Button) activity.findViewById(R.id.tab_landscape)).getText().toString());
        assertEquals("My Videos", ((Button) activity.findViewById(R.id.tab_my_videos)).getText().toString());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof PortraitFragment);
    }

    @Test
    public void portraitShowsCategoriesAndTheSelectedCategorysVideos() throws Exception {
        MainActivity activity = start(AppRun.PASSWORD);
        RecyclerView videos = showsVideos(activity, "love_pink.mp4");

        // PortraitFragment keeps its token in a static field, and it must be set once the portrait
        // lists have loaded.
        assertNotNull(PortraitFragment.token);
        assertTrue(videos.getLayoutManager() instanceof GridLayoutManager);
        assertEquals(Arrays.asList("love_pink.mp4", "love_red.mp4"), AppRun.texts(videos, R.id.file_name));
        // Sizes come from the server's byte counts, turned into KB with two decimals by
        // formatFileSize.
        assertEquals(Arrays.asList("2.00 KB", "1.77 KB"), AppRun.texts(videos, R.id.file_size));
        RecyclerView categories = activity.findViewById(R.id.cat_recy);
        assertEquals(Arrays.asList("Love", "Sad"), AppRun.texts(categories, R.id.cat_name));
        // slider_press marks the selected category; with selectedPosition reset to 0, Love is the
        // one highlighted.
        assertEquals(R.drawable.slider_press, background(categories, 0));
        assertEquals(R.drawable.slider, background(categories, 1));
    }

    @Test
    public void tappingACategoryShowsItsVideos() throws Exception {
        MainActivity activity = start(AppRun.PASSWORD);
        showsVideos(activity, "love_pink.mp4");
        RecyclerView categories = activity.findViewById(R.id.cat_recy);

        // The second item is Sad; clicking it makes the fragment ask the server for Sad's videos.
        categories.getChildAt(1).performClick();

        RecyclerView videos = showsVideos(activity, "sad_blue.mp4");
        assertEquals(Arrays.asList("sad_blue.mp4", "sad_gray.mp4", "sad_navy.mp4"), AppRun.texts(videos, R.id.file_name));
        // The highlight is checked by waiting, because the category list rebinds its items after
        // the click rather than during it.
        AppRun.waitFor(() -> categories.getChildCount() == 2 && background(categories, 1) == R.drawable.slider_press);
        assertEquals(R.drawable.slider, background(categories, 0));
    }

    @Test
    public void landscapeShowsItsCategoriesInOneColumn() throws Exception {
        MainActivity activity = start(AppRun.PASSWORD);
        openLandscape(activity);

        RecyclerView videos = showsVideos(activity, "love_wide_pink.mp4");
        assertTrue(videos.getAdapter() instanceof Landscape_VideosAdapter);
        // Landscape videos sit in one column: the layout manager is not a grid, unlike the
        // portrait one.
        assertFalse(videos.getLayoutManager() instanceof GridLayoutManager);
        assertEquals(Arrays.asList("love_wide_pink.mp4", "love_wide_red.mp4"), AppRun.texts(videos, R.id.file_name));
        assertEquals(Arrays.asList("Love", "Sad"), AppRun.texts(activity.findViewById(R.id.cat_recy), R.id.cat_name));
    }

    @Test
    public void landscapeStartsOnItsFirstCategoryWhenThePortraitOneIsPastItsList() throws Exception {
        // the landscape list holds one category; the second portrait one is chosen first
        Path data = Files.createTempDirectory("data");
        // Symbolic links reuse the shared folders without copying them. Linking
        // Likely_Landscape_categories as a whole would bring back both landscape categories, so
        // that folder is made anew holding LoveLandscape.png alone.
        for (String folder : new String[]{"Likely_portrait_categories", "Love", "Sad", "LoveLandscape"}) {
            Files.createSymbolicLink(data.resolve(folder), Paths.get("stubs/server/data", folder).toAbsolutePath());
        }
        Files.createDirectory(data.resolve("Likely_Landscape_categories"));
        Files.copy(Paths.get("stubs/server/data/Likely_Landscape_categories/LoveLandscape.png"),
                data.resolve("Likely_Landscape_categories/LoveLandscape.png"));
        server = AppRun.startServer(data, AppRun.PASSWORD);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        showsVideos(activity, "love_pink.mp4");
        ((RecyclerView) activity.findViewById(R.id.cat_recy)).getChildAt(1).performClick();
        showsVideos(activity, "sad_blue.mp4");

        openLandscape(activity);
        // Landscape must fall back to position 0 and show Love's wide videos rather than stop on a
        // position it does not have.
        showsVideos(activity, "love_wide_pink.mp4");
    }

    @Test
    public void aRefusedRequestShowsNoListAndClosesTheLoadingDialog() throws Exception {
        // The wrong password makes the server refuse both requests, so no adapter is ever set on
        // either list.
        MainActivity activity = start("another password");
        AppRun.finishRequests();
        assertNull(((RecyclerView) activity.findViewById(R.id.cat_recy)).getAdapter());
        assertNull(((RecyclerView) activity.findViewById(R.id.vid_recy)).getAdapter());
        // The loading dialog opened for the request must be closed on a refusal too.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Landscape makes its own request and shows its own dialog, so it is checked the same way.
        openLandscape(activity);
        AppRun.finishRequests();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void fileSizesTakeTheLargestUnitAboveOne() {
        // The unit moves up only when the value is above 1024 of the next one. So 1024 stays
        // 1024.00 Bytes, 1536 / 1024 gives 1.50 KB, and 5242880 / 1048576 gives 5.00 MB.
        assertEquals("512.00 Bytes", Portrait_VideosAdapter.formatFileSize(512));
        assertEquals("1024.00 Bytes", Portrait_VideosAdapter.formatFileSize(1024));
        assertEquals("1.50 KB", Portrait_VideosAdapter.formatFileSize(1536));
        assertEquals("5.00 MB", Portrait_VideosAdapter.formatFileSize(5242880));
        // 2L << 30 is 2 × 2^30 bytes and 3L << 40 is 3 × 2^40 bytes. The long shifts keep 2^31 and
        // above from overflowing int.
        assertEquals("2.00 GB", Portrait_VideosAdapter.formatFileSize(2L << 30));
        // Landscape_VideosAdapter has its own formatFileSize, held to the same rule here.
        assertEquals("3.00 TB", Landscape_VideosAdapter.formatFileSize(3L << 40));
    }

    private static int background(RecyclerView categories, int position) {
        // getCreatedFromResId gives the drawable resource the background came from, which tells
        // slider and slider_press apart.
        return shadowOf(categories.getChildAt(position).findViewById(R.id.main_lay).getBackground()).getCreatedFromResId();
    }
}
