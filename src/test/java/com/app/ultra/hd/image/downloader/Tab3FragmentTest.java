package com.app.ultra.hd.image.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.app.ultra.hd.image.downloader.ui.ImagesDetailActivity;
import com.app.ultra.hd.image.downloader.ui.SearchActivity;
import com.app.ultra.hd.image.downloader.ui.fragments.Tab3Fragment;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class Tab3FragmentTest {

    private static final File SAMPLE = new File("stubs/images/ultra_hd_flower_wallpaper_4k_rose.png");

    static File save(String name) throws Exception {
        File dir = ImagesDetailActivityTest.savedFolder();
        dir.mkdirs();
        File file = new File(dir, name);
        Files.copy(SAMPLE.toPath(), file.toPath());
        return file;
    }

    /** From the app's start, taps the saved tab's icon and waits for it to list count images. */
    static Tab3Fragment openSavedTab(MainActivity main, int count) {
        ((SmartTabLayout) main.findViewById(R.id.tabs)).getTabAt(2).performClick();
        Tab3Fragment tab3 = (Tab3Fragment) main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager_container + ":2");
        RecyclerView grid = tab3.requireView().findViewById(R.id.recyclerView_local_images);
        AppHarness.idleUntil(() -> grid.getAdapter().getItemCount() == count && grid.getChildCount() == count);
        return tab3;
    }

    static View cell(Tab3Fragment tab3, int position) {
        return ((RecyclerView) tab3.requireView().findViewById(R.id.recyclerView_local_images)).getChildAt(position);
    }

    @Test
    public void listsOnlyJpgPngGifAndDeletesTheLongPressSelection() throws Exception {
        for (String name : new String[]{"a.jpg", "b.png", "c.gif", "notes.txt", "upper.JPG"}) {
            save(name);
        }
        MainActivity main = (MainActivity) AppHarness.launch().get();
        Tab3Fragment tab3 = openSavedTab(main, 3);

        cell(tab3, 0).performLongClick();
        assertEquals("1 Selected", Tab3Fragment.actionMode.getTitle());
        cell(tab3, 1).performClick();
        assertEquals("2 Selected", Tab3Fragment.actionMode.getTitle());
        cell(tab3, 1).performClick();
        assertEquals("1 Selected", Tab3Fragment.actionMode.getTitle());
        cell(tab3, 2).performClick();

        tab3.onActionItemClicked(Tab3Fragment.actionMode, Tab3Fragment.actionMode.getMenu().findItem(R.id.action_delete));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RecyclerView grid = tab3.requireView().findViewById(R.id.recyclerView_local_images);
        AppHarness.idleUntil(() -> grid.getAdapter().getItemCount() == 1);
        String[] left = ImagesDetailActivityTest.savedFolder().list();
        Arrays.sort(left);
        assertEquals(3, left.length);
        assertEquals(Arrays.asList("notes.txt", "upper.JPG"), Arrays.asList(left).subList(1, 3));
        assertTrue(Tab3Fragment.actionMode == null);

        // with the selection over, a tap opens the image again
        cell(tab3, 0).performClick();
        assertEquals(ImagesDetailActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSavedImageOpensWithDeleteWhichRemovesTheFileAfterConfirming() throws Exception {
        File rose = save("rose.png");
        File tulip = save("tulip.png");
        MainActivity main = (MainActivity) AppHarness.launch().get();
        // the last image: after one delete, the index it opened on is past the list's end
        cell(openSavedTab(main, 2), 1).performClick();
        ImagesDetailActivity detail = AppHarness.next(ImagesDetailActivity.class);

        for (int left = 1; left >= 0; left--) {
            detail.findViewById(R.id.save_button).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            int count = left;
            AppHarness.idleUntil(() -> (rose.exists() ? 1 : 0) + (tulip.exists() ? 1 : 0) == count);
        }
        assertTrue(detail.isFinishing());
    }

    @Test
    public void anEmptySavedTabShowsThePlaceholderWhoseTextOpensSearch() throws Exception {
        MainActivity main = (MainActivity) AppHarness.launch().get();
        Tab3Fragment tab3 = openSavedTab(main, 0);
        View placeholder = tab3.requireView().findViewById(R.id.place_holder_layout);
        AppHarness.idleUntil(() -> placeholder.getVisibility() == View.VISIBLE);
        tab3.requireView().findViewById(R.id.text_search).performClick();
        AppHarness.next(SearchActivity.class);
    }
}
