/*
 * Boots MainActivity through AppHarness with the sample images served and waits until the home
 * grid holds images whose thumbnails have all loaded. It then prints the title, the tab count and
 * the result count, and saves a PNG of the whole window. Child 0 of the grid is its search cell,
 * so both the item-count check and the thumbnail loop start counting images from index 1. The
 * fixed screen qualifiers give the decor view a definite size, and the bitmap takes that size.
 */
package com.app.ultra.hd.image.downloader;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.ogaclejapan.smarttablayout.SmartTabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app the way its host does, against the search stand-in on stubs/images, and shows
 * the main screen: mvn test -Dtest=AppLauncher (the test command does not run it).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class AppLauncher {

    @Test
    public void start() throws Exception {
        AppHarness.serveSamples();
        MainActivity activity = (MainActivity) AppHarness.launch().get();
        RecyclerView grid = MainActivityTest.homeGrid(activity);
        // More than one item and more than one child means at least one image cell beyond the
        // search cell is laid out.
        AppHarness.idleUntil(() -> grid.getAdapter().getItemCount() > 1 && grid.getChildCount() > 1);
        // wait for every shown thumbnail to replace its placeholder
        AppHarness.idleUntil(() -> {
            for (int i = 1; i < grid.getChildCount(); i++) {
                // A ColorDrawable still in the cell's ImageView is taken as the placeholder, and
                // any other drawable counts as a loaded thumbnail.
                if (((ImageView) grid.getChildAt(i).findViewById(R.id.grid_image)).getDrawable() instanceof ColorDrawable) {
                    return false;
                }
            }
            return true;
        });

        SmartTabLayout tabs = activity.findViewById(R.id.tabs);
        int tabCount = 0;
        // Tabs are counted by probing getTabAt with rising indexes until it returns null.
        while (tabs.getTabAt(tabCount) != null) {
            tabCount++;
        }
        System.out.println("Screen: " + activity.getTitle() + ", " + tabCount + " icon tabs (Categories, Home, Save), home tab shown");
        System.out.println("Home grid: search cell + " + (grid.getAdapter().getItemCount() - 1)
                + " images for \"ultra hd wallpaper 4k\" from the search stand-in");

        View window = activity.getWindow().getDecorView();
        // The bitmap is ARGB_8888 at the decor view's laid-out size, and NATIVE graphics mode
        // makes draw render real pixels into it.
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 has no effect on the output.
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
