/*
 * Builds MainActivity with native graphics and waits until the video grid has items. After a
 * further half second for image loads, it walks the window's view tree depth first and prints the
 * text of each visible TextView that is not empty. It then draws the whole window into a bitmap
 * and writes it to target/screen.png as a PNG.
 */
package com.seltelix.lite.shortvideostatus;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.seltelix.lite.shortvideostatus.Activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Not a test: the host's part of start.sh. It opens the launcher MainActivity on a phone-sized
 * screen against the server that start.sh started (the videostatus.url setting comes from the
 * command line), prints what the screen shows and saves it to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView videos = activity.findViewById(R.id.vid_recy);
        // No server is started here; the one named by the videostatus.url setting must already be
        // running.
        AppRun.waitFor(() -> videos.getAdapter() != null && videos.getChildCount() > 0);
        // settle sleeps 50 ms ten times, running the looper after each, so images have about half
        // a second to arrive.
        AppRun.settle();

        View screen = activity.getWindow().getDecorView();
        StringBuilder shown = new StringBuilder();
        print(screen, shown);
        System.out.println("The screen shows:\n" + shown);

        // NATIVE graphics mode makes the draw paint real pixels into the bitmap. At xxhdpi, three
        // pixels per dp, the 360dp by 640dp screen comes to about 1080 by 1920 pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screen.png");
    }

    private static void print(View view, StringBuilder shown) {
        // A view that is not VISIBLE is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped, so blank labels add no lines.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            shown.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), shown);
            }
        }
    }
}
