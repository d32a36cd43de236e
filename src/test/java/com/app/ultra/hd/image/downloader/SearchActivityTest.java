package com.app.ultra.hd.image.downloader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.app.ultra.hd.image.downloader.ui.SearchActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /** From the app's start, opens search from the toolbar and submits query. */
    static SearchActivity submit(String query) throws Exception {
        MainActivity main = (MainActivity) AppHarness.launch().get();
        shadowOf(main).clickMenuItem(R.id.action_search);
        SearchActivity search = AppHarness.next(SearchActivity.class);
        Toolbar toolbar = search.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery(query, true);
        return search;
    }

    @Test
    public void aSubmittedSearchPagesByHundredsAndOfflineShowsThePlaceholder() throws Exception {
        AppHarness.serve(GoogleImageSearchApiTest.wallpapers(temp, 150));
        SearchActivity search = submit("wallpaper");
        RecyclerView grid = search.findViewById(R.id.recyclerView);
        AppHarness.idleUntil(() -> grid.getAdapter().getItemCount() == 100);
        grid.scrollToPosition(99);
        AppHarness.idleUntil(() -> grid.getAdapter().getItemCount() == 150);

        ConnectivityManager connectivity = (ConnectivityManager) search.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        search.findViewById(R.id.text_search).performClick();
        assertEquals(View.VISIBLE, search.findViewById(R.id.place_holder_layout).getVisibility());
        assertEquals(View.GONE, grid.getVisibility());
    }
}
