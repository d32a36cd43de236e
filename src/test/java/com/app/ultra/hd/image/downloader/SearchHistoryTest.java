package com.app.ultra.hd.image.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.ultra.hd.image.downloader.db.DatabaseClient;
import com.app.ultra.hd.image.downloader.db.QueryDao;
import com.app.ultra.hd.image.downloader.ui.SearchActivity;
import com.app.ultra.hd.image.downloader.ui.models.FilterModel;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class SearchHistoryTest {

    /** Earlier tests' searches leave their database open; each test here starts on a new one. */
    @Before
    public void closeDatabase() throws Exception {
        AppHarness.closeDatabase();
    }

    /** Room refuses queries on the main thread. */
    static <T> T offMain(Callable<T> call) {
        try {
            return Executors.newSingleThreadExecutor().submit(call).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static QueryDao dao() {
        return DatabaseClient.getInstance(AppHarness.context()).getAppDatabase().queryDao();
    }

    @Test
    public void aTypedQuerySuggestsIsSavedAndTheHistoryRerunsAndDeletesIt() throws Exception {
        AppHarness.serveSamples();
        MainActivity main = (MainActivity) AppHarness.launch().get();
        shadowOf(main).clickMenuItem(R.id.action_search);
        SearchActivity search = AppHarness.next(SearchActivity.class);

        ((EditText) search.findViewById(androidx.appcompat.R.id.search_src_text)).setText("ultra hd o");
        ListView suggestions = search.findViewById(R.id.list_view);
        AppHarness.idleUntil(() -> suggestions.getVisibility() == View.VISIBLE);
        assertEquals("ultra hd ocean wallpaper 4k waves", suggestions.getAdapter().getItem(0));
        suggestions.performItemClick(suggestions.getAdapter().getView(0, null, suggestions), 0, 0);
        RecyclerView grid = search.findViewById(R.id.recyclerView);
        AppHarness.idleUntil(() -> grid.getAdapter().getItemCount() == 9);
        assertEquals(View.GONE, suggestions.getVisibility());

        AppHarness.idleUntil(() -> offMain(() -> dao().getAll()).size() == 1);
        assertEquals("ultra hd o", offMain(() -> dao().getAll()).get(0).getQuery());

        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_search_histories, 0);
        View tabs = main.findViewById(R.id.view_pager_container);
        View historyScreen = main.findViewById(R.id.fragment_container);
        AppHarness.idleUntil(() -> historyScreen.findViewById(R.id.recyclerView_local_images) != null);
        RecyclerView histories = historyScreen.findViewById(R.id.recyclerView_local_images);
        AppHarness.idleUntil(() -> histories.getChildCount() == 1);
        assertEquals(View.GONE, tabs.getVisibility());
        assertEquals("ultra hd o", ((TextView) histories.getChildAt(0).findViewById(R.id.history_query)).getText().toString());

        histories.getChildAt(0).performClick();
        SearchActivity rerun = AppHarness.next(SearchActivity.class);
        assertEquals("ultra hd o", rerun.getIntent().getStringExtra("parse_search_query"));
        RecyclerView rerunGrid = rerun.findViewById(R.id.recyclerView);
        AppHarness.idleUntil(() -> rerunGrid.getAdapter().getItemCount() == 9);

        histories.getChildAt(0).findViewById(R.id.history_delete).performClick();
        AppHarness.idleUntil(() -> histories.getAdapter().getItemCount() == 0);
        assertTrue(offMain(() -> dao().getAll()).isEmpty());

        // with no first-launch date stored, back still leaves the history before any rating prompt
        main.onBackPressed();
        assertEquals(View.VISIBLE, tabs.getVisibility());
    }

    @Test
    public void insertAutogeneratesIdsGetItemsByQueryMatchesTheQueryAndDeleteUsesTheId() throws Exception {
        List<FilterModel> cats = offMain(() -> {
            dao().insert(new FilterModel("cat", 1, 2, 3));
            dao().insert(new FilterModel("cat", 0, 0, 0));
            dao().insert(new FilterModel("dog", 0, 0, 0));
            return dao().getItemsByQuery("cat");
        });
        assertEquals(2, cats.size());
        assertNotEquals(cats.get(0).getId(), cats.get(1).getId());

        FilterModel other = new FilterModel("dog", 0, 0, 0);
        other.setId(cats.get(0).getId());
        List<FilterModel> left = offMain(() -> {
            dao().delete(other);
            return dao().getAll();
        });
        assertEquals(2, left.size());
        assertEquals(cats.get(1).getId(), left.get(0).getId());
    }
}
