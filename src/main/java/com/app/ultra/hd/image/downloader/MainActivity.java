/*
 * Runs the app's main screen: a navigation drawer, a three-page tab pager and a fragment container
 * that replaces the pager while search history is shown. Tab and menu actions call public methods
 * on the page fragments, which are found by the tag the pager adapter gives each page position.
 * Filter menu items open a FilterDialogFragment that reports back through finish(), which updates
 * the shared FilterModel and reruns the current query. Searches are debounced through one Timer
 * that each new request cancels and replaces. The timer task hands the actual search back to the
 * UI thread.
 */
package com.app.ultra.hd.image.downloader;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.app.ultra.hd.image.downloader.ui.AboutActivity;
import com.app.ultra.hd.image.downloader.ui.SearchActivity;
import com.app.ultra.hd.image.downloader.ui.WebViewActivity;
import com.app.ultra.hd.image.downloader.ui.dialog.FilterDialogFragment;
import com.app.ultra.hd.image.downloader.ui.fragments.SearchHistoryFragment;
import com.app.ultra.hd.image.downloader.ui.fragments.Tab1Fragment;
import com.app.ultra.hd.image.downloader.ui.fragments.Tab2Fragment;
import com.app.ultra.hd.image.downloader.ui.fragments.Tab3Fragment;
import com.app.ultra.hd.image.downloader.ui.models.FilterModel;
import com.app.ultra.hd.image.downloader.utils.AppRater;
import com.app.ultra.hd.image.downloader.utils.CommonMethods;
import com.google.android.material.navigation.NavigationView;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, FilterDialogFragment.OnMyDialogResult {

    // Filter dialog kinds passed as CommonMethods.DIALOG_TYPE
    private static final int IMAGE_TYPE = 0;
    private static final int COLOR_TYPE = 1;
    private static final int SIZE_TYPE = 2;

    /**
     * Looked up again as a local in onBackPressed; both refer to the same drawer_layout view.
     */
    private DrawerLayout drawer;
    /**
     * Holds the current query and the type, color and size filter codes; every debounced search
     * sends this one instance to the search tab.
     */
    private FilterModel filterModel;
    private SharedPreferences prefs;
    /**
     * Replaced on every search request so that only the most recent request within the 500 ms
     * window can fire; cancelled in onDestroy.
     */
    private Timer mRequestDelayTimer;
    private Menu menu;
    /**
     * False until the delayed startup search has been scheduled; while false, back jumps to the
     * first tab instead of leaving or rating.
     */
    private boolean goBack;
    private SmartTabLayout tabLayout;
    private ViewPager mViewPager;
    private FrameLayout fragmentLayout;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The empty starting query is too short to search on, so a refresh before any query is set
        // does nothing.
        filterModel = new FilterModel("", 0, 0, 0);
        prefs = getSharedPreferences("com.app.ultra.hd.image.downloader", MODE_PRIVATE);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawer = findViewById(R.id.drawer_layout);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.setItemIconTintList(null);

        fragmentLayout = findViewById(R.id.fragment_container);
        mViewPager = findViewById(R.id.view_pager_container);
        tabLayout = findViewById(R.id.tabs);
        // Page order sets the positions used throughout: Tab1Fragment is 0, Tab2Fragment is 1 and
        // Tab3Fragment is 2.
        FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(
                getSupportFragmentManager(), FragmentPagerItems.with(this)
                .add(Tab1Fragment.class.getCanonicalName(), Tab1Fragment.class)
                .add(Tab2Fragment.class.getCanonicalName(), Tab2Fragment.class)
                .add(Tab3Fragment.class.getCanonicalName(), Tab3Fragment.class)
                .create());

        mViewPager.setAdapter(adapter);
        // A limit of 4 exceeds the two neighbours any of the three pages can have, so all pages
        // stay created and the tag lookups below can find them.
        mViewPager.setOffscreenPageLimit(4);
        tabLayout.setCustomTabView(new CustomTabView(LayoutInflater.from(this), getResources()));
        tabLayout.setViewPager(mViewPager);

        // Starting on position 1 makes the search tab current before the delayed startup search
        // checks which page is showing.
        mViewPager.setCurrentItem(1);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The tag matches the one FragmentPagerAdapter assigns to the page at this
                // position, so this finds the fragment now selected.
                Fragment fragment = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager_container + ":" + position);
                if (fragment instanceof Tab3Fragment) {
                    ((Tab3Fragment) fragment).fetchImages();
                }
                // Any action mode held statically by Tab3Fragment is ended on every page change,
                // and the reference is cleared so it is not finished twice.
                if (Tab3Fragment.actionMode != null) {
                    Tab3Fragment.actionMode.finish();
                    Tab3Fragment.actionMode = null;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // After 500 ms the current item is 1, which holds Tab2Fragment, and the 21-character query
        // passes the length check, so a search is scheduled for another 500 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                callFragmentMethodForSearch("ultra hd wallpaper 4k", false);
                goBack = true;
            }
        }, 500);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the downloads tab at position 2 on each resume; if no fragment carries that
        // tag yet, the lookup returns null and the instanceof check skips the call.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager_container + ":" + 2);
        if (fragment instanceof Tab3Fragment) {
            ((Tab3Fragment) fragment).fetchImages();
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Closing an open drawer takes priority; during the startup window goBack is still false,
        // so back instead shows tab 0 and then marks goBack true.
        if (drawer.isDrawerOpen(GravityCompat.START) || !goBack) {
            if (!goBack) {
                mViewPager.setCurrentItem(0);
            }
            goBack = true;
            drawer.closeDrawer(GravityCompat.START);
        } else {
            // 1000 * 60 * 60 * 24 * 6 = 518,400,000 ms, six days, which still fits in an int. When
            // no first-launch time is stored, the default 0 makes this true. Back then goes to
            // AppRater instead of finishing; a back stack entry is still popped first.
            if (getSupportFragmentManager().getBackStackEntryCount() == 0
                    && System.currentTimeMillis() >= (prefs.getLong("date_firstlaunch", 0) + (1000 * 60 * 60 * 24 * 6))) {
                AppRater.app_launched(this);
            } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                // Popping removes the search history fragment added by showPage.
                getSupportFragmentManager().popBackStack();
                // The pager is hidden only while search history is shown, so this restores the tab
                // view in that case.
                if (mViewPager.getVisibility() == View.GONE) {
                    tabLayout.setVisibility(View.VISIBLE);
                    mViewPager.setVisibility(View.VISIBLE);
                    fragmentLayout.setVisibility(View.GONE);
                }
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer can hold a pending search task; cancelling it keeps that task from running
        // after the activity is gone.
        if (mRequestDelayTimer != null) {
            mRequestDelayTimer.cancel();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        this.menu = menu;
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    private void callFragmentMethodForSearch(String newText, boolean submit) {
        // Cancelling first drops any search still waiting, so fast repeated calls result in only
        // the last one being run.
        if (mRequestDelayTimer != null) {
            mRequestDelayTimer.cancel();
        }
        mRequestDelayTimer = new Timer();
        final Fragment fragment = this.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager_container + ":" + mViewPager.getCurrentItem());
        // Queries of zero or one character are ignored, as are calls while the current page is not
        // the search tab. Either way the old timer is already cancelled, so a pending search is
        // dropped too.
        if ((newText.length() <= 1) || !(fragment instanceof Tab2Fragment)) {
            return;
        }
        // Connectivity is checked when the search is scheduled, not when it fires; when offline
        // only a toast is shown.
        if (CommonMethods.isNetworkConnected(getBaseContext())) {
            TimerTask mTask = new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on the timer's own thread, so the model update and fragment
                    // call are posted to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            filterModel.setQuery(newText);
                            ((Tab2Fragment) fragment).searchForImagesWithOutSuggestion(filterModel);
                        }
                    });
                }
            };
            // Example: a call at t=0 schedules a search at t=500 ms; another call at t=300 ms
            // cancels it and schedules one at t=800 ms.
            mRequestDelayTimer.schedule(mTask, 500);
        } else {
            CommonMethods.showToast(getBaseContext(), "Please connect your internet");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each filter item puts the current value of its own filter and the dialog kind in this
        // bundle, which becomes the dialog's arguments.
        Bundle bundle = new Bundle();
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        } else if (id == R.id.size_option) {
            bundle.putInt(CommonMethods.SIZE, filterModel.getSize());
            bundle.putInt(CommonMethods.DIALOG_TYPE, SIZE_TYPE);
            openDialogFragment(bundle);
        } else if (id == R.id.color_option) {
            bundle.putInt(CommonMethods.COLOR, filterModel.getColor());
            bundle.putInt(CommonMethods.DIALOG_TYPE, COLOR_TYPE);
            openDialogFragment(bundle);
        } else if (id == R.id.type_option) {
            bundle.putInt(CommonMethods.TYPE, filterModel.getType());
            bundle.putInt(CommonMethods.DIALOG_TYPE, IMAGE_TYPE);
            openDialogFragment(bundle);
        } else if (id == R.id.action_refresh) {
            Fragment fragment = this.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager_container + ":" + mViewPager.getCurrentItem());
            if (fragment instanceof Tab1Fragment) {
                ((Tab1Fragment) fragment).fetchCategories();
            } else if (fragment instanceof Tab2Fragment) {
                // Reruns the stored query with the current filters; the length check in
                // callFragmentMethodForSearch still applies.
                callFragmentMethodForSearch(filterModel.getQuery(), false);
                goBack = true;
            } else if (fragment instanceof Tab3Fragment) {
                ((Tab3Fragment) fragment).fetchImages();
            }
        } else if (id == R.id.privacy_policy_option) {
            startActivity(new Intent(this, WebViewActivity.class));
        } else if (id == R.id.action_search) {
            startActivity(new Intent(this, SearchActivity.class));
        }

        // Every handled item except action_settings falls through to the superclass result.
        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        showPage(item.getItemId());
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Item ids with no matching case are ignored.
     */
    private void showPage(int itemId) {
        switch (itemId) {
            case R.id.nav_home:
                mViewPager.setCurrentItem(1);
                tabLayout.setVisibility(View.VISIBLE);
                mViewPager.setVisibility(View.VISIBLE);
                fragmentLayout.setVisibility(View.GONE);
                break;

            case R.id.nav_download_image:
                mViewPager.setCurrentItem(2);
                tabLayout.setVisibility(View.VISIBLE);
                mViewPager.setVisibility(View.VISIBLE);
                fragmentLayout.setVisibility(View.GONE);
                break;
            case R.id.nav_search_histories:
                // The pager and tabs are hidden while the container shows search history;
                // onBackPressed makes them visible again when it pops this entry.
                tabLayout.setVisibility(View.GONE);
                mViewPager.setVisibility(View.GONE);
                fragmentLayout.setVisibility(View.VISIBLE);
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.fragment_container, new SearchHistoryFragment());
                // Adding to the back stack lets onBackPressed pop back to the pager instead of
                // finishing.
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;
            case R.id.nav_rate_us:
                launchMarket("com.app.ultra.hd.image.downloader");
                break;
            case R.id.nav_share:
                // Sent as an implicit plain-text send intent, so the system lets the user choose
                // which app shares it.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "Hey check out my app at: https://play.google.com/store/apps/details?id=com.app.ultra.hd.image.downloader");
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
                break;
            case R.id.nav_more_apps:
                launchMarket("uk.hd.video.go.player");
                break;
            case R.id.about:
                startActivity(new Intent(this, AboutActivity.class));
                break;
        }
    }

    @Override
    public void finish(int type, int size, int color, int forWhichFilter) {
        // forWhichFilter carries the DIALOG_TYPE the dialog was opened with, so only that filter
        // field changes. Any other value changes nothing, but the search below still reruns.
        if (forWhichFilter == COLOR_TYPE) {
            filterModel.setColor(color);
        } else if (forWhichFilter == SIZE_TYPE) {
            filterModel.setSize(size);
        } else if (forWhichFilter == IMAGE_TYPE) {
            filterModel.setType(type);
        }
        // Example: choosing a color while the query is "ultra hd wallpaper 4k" stores the color
        // and schedules that query again with it.
        callFragmentMethodForSearch(filterModel.getQuery(), false);
    }

    private void openDialogFragment(Bundle bundle) {
        FilterDialogFragment newFragment = new FilterDialogFragment();
        // Registering this activity as the result listener is what routes the dialog's choice into
        // finish().
        newFragment.setDialogResult(this);
        newFragment.setArguments(bundle);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        newFragment.show(transaction, newFragment.getClass().getCanonicalName());

    }

    private void launchMarket(String appPackageName) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /**
     * Provides the icon view for each tab of the SmartTabLayout; the three position cases match
     * the three pager pages.
     */
    class CustomTabView implements SmartTabLayout.TabProvider {

        final LayoutInflater inflater;
        final Resources resources;

        CustomTabView(LayoutInflater layoutInflater, Resources resources) {
            this.inflater = layoutInflater;
            this.resources = resources;
        }

        @Override
        public View createTabView(ViewGroup container, int position, PagerAdapter adapter) {
            ImageView icon = (ImageView) inflater.inflate(R.layout.custom_tab_icon1, container, false);
            if (position == 0) {
                icon.setImageDrawable(resources.getDrawable(R.drawable.ic_category_list_icon));
            } else if (position == 1) {
                icon.setImageDrawable(resources.getDrawable(R.drawable.ic_home_white_24dp));
            } else if (position == 2) {
                icon.setImageDrawable(resources.getDrawable(R.drawable.ic_save_image));
            } else {
                // Any position other than 0, 1 or 2 throws, so adding a page to the adapter needs
                // an icon case here.
                throw new IllegalStateException("Invalid position: " + position);
            }
            return icon;
        }
    }
}
