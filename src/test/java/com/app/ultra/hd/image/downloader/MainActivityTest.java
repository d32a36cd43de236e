package com.app.ultra.hd.image.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.ogaclejapan.smarttablayout.SmartTabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static RecyclerView homeGrid(MainActivity activity) {
        return activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.view_pager_container + ":1")
                .requireView().findViewById(R.id.recyclerView);
    }

    @Test
    public void startShowsThreeIconTabsDrawerAndTheHomeSearchResults() throws Exception {
        AppHarness.serveSamples();
        MainActivity activity = (MainActivity) AppHarness.launch().get();

        SmartTabLayout tabs = activity.findViewById(R.id.tabs);
        for (int i = 0; i < 3; i++) {
            assertTrue(((ImageView) tabs.getTabAt(i)).getDrawable() != null);
        }
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        assertTrue(drawer.findViewById(R.id.nav_view) != null);

        // the sample images named with "wallpaper" match "ultra hd wallpaper 4k"; the grid adds its search cell
        int samples = new File("stubs/images").list((dir, name) -> name.contains("wallpaper")).length;
        RecyclerView grid = homeGrid(activity);
        AppHarness.idleUntil(() -> grid.getAdapter().getItemCount() == samples + 1);
        assertEquals(View.VISIBLE, grid.getVisibility());
    }
}
