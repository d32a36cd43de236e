/*
 * Drives the filter dialog from both the main toolbar and the search toolbar, and checks that a
 * picked filter reruns the shown search with fewer results. pick is the shared step. It opens the
 * dialog through a menu item, asserts that only the container holding the requested radio group is
 * visible and that the group's first button starts checked, then checks another button and presses
 * OK. The counts waited for come from the sample images that AppHarness.serveSamples serves, so
 * changing those images changes the expected numbers.
 */
package com.app.ultra.hd.image.downloader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.app.ultra.hd.image.downloader.ui.SearchActivity;
import com.app.ultra.hd.image.downloader.ui.dialog.FilterDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FilterTest {

    /** Opens the filter dialog from the toolbar, checks that only its group shows, picks index and taps OK. */
    static void pick(AppCompatActivity activity, int menuItem, int group, int index) {
        shadowOf(activity).clickMenuItem(menuItem);
        // The dialog fragment is looked up by its canonical class name tag, and only after that
        // fragment exists.
        AppHarness.idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(FilterDialogFragment.class.getCanonicalName()) != null);
        View dialog = activity.getSupportFragmentManager().findFragmentByTag(FilterDialogFragment.class.getCanonicalName()).requireView();
        for (int container : new int[]{R.id.type_view_container, R.id.color_view_container, R.id.size_view_container}) {
            View shown = dialog.findViewById(container);
            // Each of the three containers must be VISIBLE if it holds group and GONE otherwise;
            // for the color group, for example, only color_view_container shows.
            assertEquals(shown.findViewById(group) != null ? View.VISIBLE : View.GONE, shown.getVisibility());
        }
        RadioGroup radios = dialog.findViewById(group);
        // Index 0 is checked by default, so this asserts the dialog opened fresh before the pick.
        assertEquals(true, ((RadioButton) radios.getChildAt(0)).isChecked());
        ((RadioButton) radios.getChildAt(index)).setChecked(true);
        dialog.findViewById(R.id.ok_button).performClick();
    }

    @Test
    public void theMainToolbarsTypeFilterRerunsTheHomeSearchWithIt() throws Exception {
        AppHarness.serveSamples();
        MainActivity main = (MainActivity) AppHarness.launch().get();
        RecyclerView grid = MainActivityTest.homeGrid(main);
        // 10 is the home grid's search cell plus nine matching samples.
        AppHarness.idleUntil(() -> grid.getAdapter().getItemCount() == 10);

        // Index 5 of the type group is the animated option; the awaited count of 2 is the search
        // cell plus the one GIF.
        pick(main, R.id.type_option, R.id.image_type_radio_grp, 5);
        // itp:animated: only the two-frame GIF is left
        AppHarness.idleUntil(() -> grid.getAdapter().getItemCount() == 2);
    }

    @Test
    public void theSearchToolbarsColorAndSizeFiltersRerunTheSearch() throws Exception {
        AppHarness.serveSamples();
        SearchActivity search = SearchActivityTest.submit("wallpaper");
        RecyclerView grid = search.findViewById(R.id.recyclerView);
        // This grid has no search cell, so the nine matching samples give 9 rather than the home
        // grid's 10.
        AppHarness.idleUntil(() -> grid.getAdapter().getItemCount() == 9);

        pick(search, R.id.color_option, R.id.color_type_radio_grp, 2);
        // ic:gray: only the gray snow image is left
        AppHarness.idleUntil(() -> grid.getAdapter().getItemCount() == 1);
        // The dialog is reopened for the size group, and the color picked before stays in force.
        pick(search, R.id.size_option, R.id.size_type_radio_grp, 3);
        // ic:gray and isz:i: nothing is both
        AppHarness.idleUntil(() -> grid.getAdapter().getItemCount() == 0);

        // typing after a filter suggests again
        ((EditText) search.findViewById(androidx.appcompat.R.id.search_src_text)).setText("ultra hd o");
        ListView suggestions = search.findViewById(R.id.list_view);
        // Waiting on the exact first item, and not only on visibility, ensures the list holds
        // suggestions for the text just typed.
        AppHarness.idleUntil(() -> suggestions.getVisibility() == View.VISIBLE && "ultra hd ocean wallpaper 4k waves".equals(suggestions.getAdapter().getItem(0)));
    }
}
