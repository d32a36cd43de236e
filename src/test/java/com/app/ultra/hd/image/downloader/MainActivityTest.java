/*
 * Exercises MainActivity: its three icon tabs and drawer, the home search grid, the category list,
 * the toolbar items, the drawer's actions and the sequence of back presses. homeGrid finds the
 * home tab fragment by the tag that ViewPager's fragment adapter gives it: android:switcher, then
 * the pager id, then the position. That fragment exists only once its page has been created.
 * onlyABrowserOpens registers a browser for one web address and turns on activity checking, so
 * intents nothing can handle, such as a market link, fail and the app falls back to that web page.
 */
package com.app.ultra.hd.image.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.app.ultra.hd.image.downloader.ui.AboutActivity;
import com.app.ultra.hd.image.downloader.ui.SearchActivity;
import com.app.ultra.hd.image.downloader.ui.WebViewActivity;
import com.app.ultra.hd.image.downloader.ui.fragments.Tab3Fragment;
import com.google.android.material.navigation.NavigationView;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static RecyclerView homeGrid(MainActivity activity) {
        // Position 1 is the home tab; the drawer test below shows home at page 1 and downloads at
        // page 2.
        return activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.view_pager_container + ":1")
                .requireView().findViewById(R.id.recyclerView);
    }

    /** Leaves the app no market app: only a browser, for the web page given. */
    static void onlyABrowserOpens(MainActivity main, String web) {
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        // With checkActivities on, startActivity throws for any intent that nothing resolves, and
        // that failure sends the app to its fallback.
        shadowOf(main.getApplication()).checkActivities(true);
    }

    @Test
    public void startShowsThreeIconTabsDrawerAndTheHomeSearchResults() throws Exception {
        AppHarness.serveSamples();
        MainActivity activity = (MainActivity) AppHarness.launch().get();

        SmartTabLayout tabs = activity.findViewById(R.id.tabs);
        // Each tab is an ImageView with a drawable, so the tabs are icons rather than text.
        for (int i = 0; i < 3; i++) {
            assertTrue(((ImageView) tabs.getTabAt(i)).getDrawable() != null);
        }
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        assertTrue(drawer.findViewById(R.id.nav_view) != null);

        // the sample images named with "wallpaper" match "ultra hd wallpaper 4k"; the grid adds its search cell
        int samples = new File("stubs/images").list((dir, name) -> name.contains("wallpaper")).length;
        RecyclerView grid = homeGrid(activity);
        // The expected count depends on the files in stubs/images, so adding a sample with
        // wallpaper in its name raises it.
        AppHarness.idleUntil(() -> grid.getAdapter().getItemCount() == samples + 1);
        assertEquals(View.VISIBLE, grid.getVisibility());
    }

    @Test
    public void categoriesListSixteenAndATapSearchesTheCategoryTag() throws Exception {
        AppHarness.serveSamples();
        MainActivity main = (MainActivity) AppHarness.launch().get();
        RecyclerView categories = main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.view_pager_container + ":0")
                .requireView().findViewById(R.id.recyclerView_local_images);
        // There are 16 categories, and adapter position 5 is Ocean.
        assertEquals(16, categories.getAdapter().getItemCount());
        // Scrolling first lets the holder at position 5 be bound, since
        // findViewHolderForAdapterPosition returns null for items not laid out.
        categories.scrollToPosition(5);
        AppHarness.idleUntil(() -> categories.findViewHolderForAdapterPosition(5) != null);
        View ocean = categories.findViewHolderForAdapterPosition(5).itemView;
        assertEquals("Ocean", ((TextView) ocean.findViewById(R.id.category_title)).getText().toString());

        ocean.performClick();
        SearchActivity search = AppHarness.next(SearchActivity.class);
        // The category is sent as the search query extra, and the 9 results are the samples that
        // match it.
        assertEquals("ultra hd ocean wallpaper 4k", search.getIntent().getStringExtra("parse_search_query"));
        RecyclerView grid = search.findViewById(R.id.recyclerView);
        AppHarness.idleUntil(() -> grid.getAdapter().getItemCount() == 9);
    }

    @Test
    public void theToolbarOpensSearchAndThePrivacyPolicyAndRefreshesTheShownTab() throws Exception {
        MainActivity main = (MainActivity) AppHarness.launch().get();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        // The settings item starts no activity.
        assertNull(shadowOf(main).getNextStartedActivity());
        shadowOf(main).clickMenuItem(R.id.action_search);
        AppHarness.next(SearchActivity.class);

        shadowOf(main).clickMenuItem(R.id.privacy_policy_option);
        WebViewActivity policy = AppHarness.next(WebViewActivity.class);
        assertEquals("Privacy Policy", policy.getSupportActionBar().getTitle());
        assertEquals("https://privacy.example/image_finder_privacy_policy.html",
                shadowOf((WebView) policy.findViewById(R.id.webView)).getLastLoadedUrl());
        // The up button in the action bar finishes the web page activity.
        shadowOf(policy).clickMenuItem(android.R.id.home);
        assertTrue(policy.isFinishing());

        Tab3Fragment saved = Tab3FragmentTest.openSavedTab(main, 0);
        // A file written after the saved tab opened shows up only after the refresh item, so the
        // count of 1 shows the refresh reloaded the tab.
        Tab3FragmentTest.save("new.png");
        shadowOf(main).clickMenuItem(R.id.action_refresh);
        RecyclerView grid = saved.requireView().findViewById(R.id.recyclerView_local_images);
        AppHarness.idleUntil(() -> grid.getAdapter().getItemCount() == 1);
    }

    @Test
    public void theDrawerSwitchesTabsSharesRatesAndOpensAbout() throws Exception {
        MainActivity main = (MainActivity) AppHarness.launch().get();
        Menu drawer = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        ViewPager pager = main.findViewById(R.id.view_pager_container);
        drawer.performIdentifierAction(R.id.nav_download_image, 0);
        // The downloads item selects pager page 2 and the home item selects page 1.
        assertEquals(2, pager.getCurrentItem());
        drawer.performIdentifierAction(R.id.nav_home, 0);
        assertEquals(1, pager.getCurrentItem());

        drawer.performIdentifierAction(R.id.nav_share, 0);
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text ends in the app's own package id.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=com.app.ultra.hd.image.downloader"));
        drawer.performIdentifierAction(R.id.nav_rate_us, 0);
        // Rate opens a market-scheme link to the app's package.
        assertEquals("market://details?id=com.app.ultra.hd.image.downloader", shadowOf(main).getNextStartedActivity().getDataString());

        // without a market app, the store's web page opens
        String web = "http://play.google.com/store/apps/details?id=uk.hd.video.go.player";
        // The browser is registered for exactly the address that the more-apps item falls back to,
        // so any other address would fail to start.
        onlyABrowserOpens(main, web);
        drawer.performIdentifierAction(R.id.nav_more_apps, 0);
        assertEquals(web, shadowOf(main).getNextStartedActivity().getDataString());
        // Activity checking is switched back off, so the About activity starts without a
        // registered resolver.
        shadowOf(main.getApplication()).checkActivities(false);

        drawer.performIdentifierAction(R.id.about, 0);
        AboutActivity about = AppHarness.next(AboutActivity.class);
        assertEquals("Version 1.0.2", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
        shadowOf(about).clickMenuItem(android.R.id.home);
        assertTrue(about.isFinishing());
    }

    @Test
    public void backGoesToTheFirstTabBeforeTheFirstSearchThenAsksForARatingThenLeaves() throws Exception {
        MainActivity main = (MainActivity) AppHarness.launch().get();
        // The first back press moves the pager from home to the first tab instead of leaving.
        main.onBackPressed();
        assertEquals(0, ((ViewPager) main.findViewById(R.id.view_pager_container)).getCurrentItem());

        // no first-launch date is stored yet: back shows the rating dialog, and rating stores one
        main.onBackPressed();
        Dialog rating = ShadowDialog.getLatestDialog();
        rating.findViewById(R.id.dialog_rating_button_positive).performClick();
        assertEquals("market://details?id=com.app.ultra.hd.image.downloader", shadowOf(main).getNextStartedActivity().getDataString());
        // Rating dismisses the dialog and keeps the activity open; the date it stores lets the
        // third press finish the activity.
        assertFalse(rating.isShowing());
        assertFalse(main.isFinishing());

        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void withoutAMarketAppTheRatingDialogOpensTheStoresWebPage() throws Exception {
        MainActivity main = (MainActivity) AppHarness.launch().get();
        String web = "http://play.google.com/store/apps/details?id=com.app.ultra.hd.image.downloader";
        // Two back presses reach the rating dialog, as in the test above; its positive button then
        // falls back to the web page because no market handler exists.
        onlyABrowserOpens(main, web);
        main.onBackPressed();
        main.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_rating_button_positive).performClick();
        assertEquals(web, shadowOf(main).getNextStartedActivity().getDataString());
    }
}
