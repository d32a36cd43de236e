/*
 * Tests SearchActivity's result grid: paging by hundreds, the restart on a new query or a tapped
 * suggestion, the offline placeholder, a stale page arriving after a new query, and a request that
 * throws. submit starts the app, opens search from the main toolbar and submits through the
 * SearchView held in the toolbar's action item. One test keeps RxJava's IO work in a list so it
 * can run the queued work later and in reverse order. That test restores the hook in finally, so
 * other tests get the normal scheduler back.
 */
package com.app.ultra.hd.image.downloader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.ultra.hd.image.downloader.ui.SearchActivity;

import com.app.ultra.hd.image.downloader.network.GoogleImageSearchApi;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    static SearchView field(SearchActivity search) {
        Toolbar toolbar = search.findViewById(R.id.toolbar);
        // The SearchView is the action view of the toolbar's search item, not a view found in the
        // layout.
        return (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
    }

    /** From the app's start, opens search from the toolbar and submits query. */
    static SearchActivity submit(String query) throws Exception {
        MainActivity main = (MainActivity) AppHarness.launch().get();
        shadowOf(main).clickMenuItem(R.id.action_search);
        SearchActivity search = AppHarness.next(SearchActivity.class);
        field(search).setQuery(query, true);
        return search;
    }

    @Test
    public void aSubmittedSearchPagesByHundredsAndOfflineShowsThePlaceholder() throws Exception {
        // 150 copies make one full page of 100 and a second page of 50.
        AppHarness.serve(GoogleImageSearchApiTest.wallpapers(temp, 150));
        SearchActivity search = submit("wallpaper");
        RecyclerView grid = search.findViewById(R.id.recyclerView);
        AppHarness.idleUntil(() -> grid.getAdapter().getItemCount() == 100);
        // Scrolling to the last loaded item triggers the next page, which adds the remaining 50.
        grid.scrollToPosition(99);
        AppHarness.idleUntil(() -> grid.getAdapter().getItemCount() == 150);

        // a new query, and then a tapped suggestion, start again from the first page
        field(search).setQuery("wallpaper 1", true);
        AppHarness.idleUntil(() -> grid.getAdapter().getItemCount() == 100);
        grid.scrollToPosition(0);
        AppHarness.idleUntil(() -> grid.findViewHolderForAdapterPosition(0) != null);
        grid.scrollToPosition(99);
        AppHarness.idleUntil(() -> grid.getAdapter().getItemCount() == 150);
        ((EditText) search.findViewById(androidx.appcompat.R.id.search_src_text)).setText("wallpaper 14");
        ListView suggestions = search.findViewById(R.id.list_view);
        // Waiting on the exact first item ensures the suggestions belong to the text just typed.
        AppHarness.idleUntil(() -> suggestions.getVisibility() == View.VISIBLE && "wallpaper 140".equals(suggestions.getAdapter().getItem(0)));
        // performItemClick needs a row view, so one is built from the adapter for position 0.
        suggestions.performItemClick(suggestions.getAdapter().getView(0, null, suggestions), 0, 0);
        AppHarness.idleUntil(() -> grid.getAdapter().getItemCount() == 100);

        ConnectivityManager connectivity = (ConnectivityManager) search.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With a null active network the search button shows the placeholder and hides the grid
        // instead of searching.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        search.findViewById(R.id.text_search).performClick();
        assertEquals(View.VISIBLE, search.findViewById(R.id.place_holder_layout).getVisibility());
        assertEquals(View.GONE, grid.getVisibility());
    }

    /** Runs the background work queued so far on another thread, newest first. */
    static void runNewestFirst(List<Runnable> io) throws InterruptedException {
        // Copying and then clearing means work queued while these tasks run goes into io for a
        // later call rather than into the list being walked.
        List<Runnable> queued = new ArrayList<>(io);
        io.clear();
        Thread network = new Thread(() -> {
            // Walking from the end runs the newest task first, so older requests complete after
            // newer ones.
            for (int i = queued.size() - 1; i >= 0; i--) {
                queued.get(i).run();
            }
        });
        network.start();
        // join blocks until every queued task has run, so the test continues only after all
        // results are posted.
        network.join();
    }

    @Test
    public void aNewQueryDropsThePageStillLoadingThoughSuggestionsCameBetween() throws Exception {
        AppHarness.serve(GoogleImageSearchApiTest.wallpapers(temp, 150));
        // background work waits here until the test runs it
        List<Runnable> io = new ArrayList<>();
        // Every IO scheduler becomes one whose executor only adds tasks to io, so no background
        // work runs until runNewestFirst releases it.
        RxJavaHooks.setOnIOScheduler(scheduler -> Schedulers.from(io::add));
        try {
            SearchActivity search = submit("wallpaper");
            // The first submit queues at least three tasks before any is released.
            AppHarness.idleUntil(() -> io.size() >= 3);
            runNewestFirst(io);
            RecyclerView grid = search.findViewById(R.id.recyclerView);
            AppHarness.idleUntil(() -> grid.getAdapter().getItemCount() == 100);

            grid.scrollToPosition(99);
            // The visible progress bar shows the next-page request is now queued in io.
            AppHarness.idleUntil(() -> search.findViewById(R.id.progressBar).getVisibility() == View.VISIBLE);
            // typed while the next page loads: the suggestions and the history save
            ((EditText) search.findViewById(androidx.appcompat.R.id.search_src_text)).setText("wallpaper 1");
            AppHarness.idleUntil(() -> io.size() >= 3);
            field(search).setQuery("wallpaper 1", true);
            // the old page ends last
            runNewestFirst(io);
            SwipeRefreshLayout refresh = search.findViewById(R.id.swipe_to_refresh);
            AppHarness.idleUntil(() -> !refresh.isRefreshing());
            // 100 means the new query's first page stands and the older page, finished last, was
            // not appended.
            assertEquals(100, grid.getAdapter().getItemCount());
        } finally {
            RxJavaHooks.setOnIOScheduler(null);
        }
    }

    @Test
    public void aRequestThatThrowsStopsTheSpinner() throws Exception {
        // a base URL that is no URL makes the request itself throw
        System.setProperty(GoogleImageSearchApi.BASE_URL_PROPERTY, "no url");
        SearchActivity search = submit("wallpaper");
        SwipeRefreshLayout refresh = search.findViewById(R.id.swipe_to_refresh);
        // The spinner must stop even though the request threw.
        AppHarness.idleUntil(() -> !refresh.isRefreshing());
        AppHarness.serveSamples();
    }
}
