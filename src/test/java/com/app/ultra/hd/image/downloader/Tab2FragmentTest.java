package com.app.ultra.hd.image.downloader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.ultra.hd.image.downloader.network.GoogleImageSearchApi;

import com.app.ultra.hd.image.downloader.ui.ImagesDetailActivity;
import com.app.ultra.hd.image.downloader.ui.SearchActivity;
import com.app.ultra.hd.image.downloader.ui.fragments.Tab2Fragment;
import com.app.ultra.hd.image.downloader.ui.models.FilterModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Tab2FragmentTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void theHomeGridPagesByHundredsAndATapOpensThatImage() throws Exception {
        AppHarness.serve(GoogleImageSearchApiTest.wallpapers(temp, 150));
        MainActivity main = (MainActivity) AppHarness.launch().get();
        RecyclerView grid = MainActivityTest.homeGrid(main);
        AppHarness.idleUntil(() -> grid.getAdapter().getItemCount() == 101);

        grid.scrollToPosition(100);
        AppHarness.idleUntil(() -> grid.getAdapter().getItemCount() == 151);

        grid.scrollToPosition(0);
        AppHarness.idleUntil(() -> grid.findViewHolderForAdapterPosition(3) != null);
        grid.findViewHolderForAdapterPosition(3).itemView.performClick();
        ImagesDetailActivity detail = AppHarness.next(ImagesDetailActivity.class);
        assertEquals("wallpaper 002", ImagesDetailActivityTest.shown(detail).title);

        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        AppHarness.next(SearchActivity.class);
    }

    @Test
    public void offlineTheGridGivesWayToAPlaceholderWhoseTextRetries() throws Exception {
        AppHarness.serveSamples();
        MainActivity main = (MainActivity) AppHarness.launch().get();
        RecyclerView grid = MainActivityTest.homeGrid(main);
        AppHarness.idleUntil(() -> grid.getAdapter().getItemCount() == 10);
        View home = (View) grid.getParent().getParent();
        View retry = home.findViewById(R.id.text_search);
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = connectivity.getActiveNetworkInfo();

        shadowOf(connectivity).setActiveNetworkInfo(null);
        retry.performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.place_holder_layout).getVisibility());
        assertEquals(View.GONE, grid.getVisibility());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        retry.performClick();
        assertEquals(View.GONE, home.findViewById(R.id.place_holder_layout).getVisibility());
        assertEquals(View.VISIBLE, grid.getVisibility());
    }

    @Test
    public void aRequestThatThrowsStopsTheSpinner() throws Exception {
        MainActivity main = (MainActivity) AppHarness.launch().get();
        Tab2Fragment home = (Tab2Fragment) main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.view_pager_container + ":1");
        SwipeRefreshLayout refresh = home.requireView().findViewById(R.id.swipe_to_refresh);
        // a base URL that is no URL makes the request itself throw
        System.setProperty(GoogleImageSearchApi.BASE_URL_PROPERTY, "no url");
        home.searchForImagesWithOutSuggestion(new FilterModel("wallpaper", 0, 0, 0));
        AppHarness.idleUntil(() -> !refresh.isRefreshing());
        AppHarness.serveSamples();
    }
}
