/*
 * Lets the user search for images: typing in the toolbar search view fills a suggestion list,
 * while submitting, tapping a suggestion, changing a filter, refreshing or scrolling to the end
 * loads results into a staggered grid. Every image load goes through callFetchImages. It turns the
 * filter indexes held in filterModel into strings from resource arrays and cancels any running
 * image or suggestion request. It then runs the search on an io thread and applies the result on
 * the main thread. The scroll listener drives paging through pageNum, loadMoreOption and
 * mIsLoading, and tapping a grid item opens the detail screen with the whole current list.
 */
package com.app.ultra.hd.image.downloader.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.ultra.hd.image.downloader.R;
import com.app.ultra.hd.image.downloader.callbacks.AdapterCallBack;
import com.app.ultra.hd.image.downloader.db.DatabaseClient;
import com.app.ultra.hd.image.downloader.network.GoogleImageSearchApi;
import com.app.ultra.hd.image.downloader.ui.adapter.ImagesGridAdapter;
import com.app.ultra.hd.image.downloader.ui.dialog.FilterDialogFragment;
import com.app.ultra.hd.image.downloader.ui.models.FilterModel;
import com.app.ultra.hd.image.downloader.ui.models.GoogleSearchResult;
import com.app.ultra.hd.image.downloader.ui.models.SearchQuery;
import com.app.ultra.hd.image.downloader.utils.AppConstants;
import com.app.ultra.hd.image.downloader.utils.CommonMethods;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Acts as its own listener for filter dialog results (finish), taps on suggestion rows (the
 * AdapterView onItemClick) and grid callbacks from the adapter (onItemClick and onDeleteItem).
 */
public class SearchActivity extends AppCompatActivity implements FilterDialogFragment.OnMyDialogResult, AdapterView.OnItemClickListener, AdapterCallBack {

    /**
     * Backing list handed to imagesGridAdapter in onCreate; it is cleared and appended in place,
     * then the adapter is notified, so the adapter and this field keep pointing at the same list.
     */
    private List<GoogleSearchResult> imagesList;

    private StaggeredGridLayoutManager gridLayoutManager;

    private RecyclerView recyclerView;

    private ProgressBar progressBar;

    /**
     * Base for scroll paging: new searches set it to 1 and the scroll listener adds one before
     * each next-page load. The page actually requested is the argument to callFetchImages, so a
     * submit passes 0 while this field becomes 1, and the first scroll-triggered load asks for
     * page 2.
     */
    private int pageNum = 0;

    private LinearLayout linearLayout;

    private ListView listView;

    /**
     * Set only when the last successful load returned more than 99 results; the scroll listener
     * requests another page only while it is true.
     */
    private boolean loadMoreOption = false;

    private SearchQuery searchQuery;

    /**
     * Holds the chosen indexes into the color, size and type resource arrays (all starting at 0)
     * plus the last typed text, which is also what gets saved to the database.
     */
    private FilterModel filterModel;
    private SearchView searchView;
    private String parseQuery = null;

    private ImagesGridAdapter imagesGridAdapter;

    private SwipeRefreshLayout swipeRefreshLayout;

    private Subscription subscription;

    private Subscription suggestionSubscription;

    /**
     * Cleared around programmatic setQuery calls so the text change they cause does not schedule a
     * suggestion request.
     */
    private boolean showSuggestionList = true;

    /**
     * Debounce timer for suggestion requests; each text change cancels it and creates a new one.
     */
    private Timer mRequestDelayTimer;

    /**
     * Set by the scroll listener when it starts a next-page load and cleared when any load
     * succeeds or fails, so scrolling cannot queue a second page while one is running.
     */
    private boolean mIsLoading;

    private int pastVisibleItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        if (getIntent() != null) {
            parseQuery = getIntent().getStringExtra(AppConstants.PARSE_SEARCH_QUERY);
        }
        searchQuery = new SearchQuery("", "", "", "");
        filterModel = new FilterModel("", 0, 0, 0);
        // listView is found further down in this method and searchView only in
        // onCreateOptionsMenu, and callFetchImages uses searchView. The search is therefore posted
        // to run 100 ms later instead of being called here.
        if (parseQuery != null && !parseQuery.isEmpty()) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.setVisibility(View.GONE);
                    searchQuery.setQuery(parseQuery);
                    callFetchImages(0, true);
                }
            }, 100);
        }


        recyclerView = findViewById(R.id.recyclerView);

        progressBar = findViewById(R.id.progressBar);

        linearLayout = findViewById(R.id.place_holder_layout);

        listView = findViewById(R.id.list_view);

        listView.setOnItemClickListener(this);

        AppCompatTextView reloadLayout = findViewById(R.id.text_search);

        swipeRefreshLayout = findViewById(R.id.swipe_to_refresh);

        Toolbar mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // Plain startup sets the page to 1 and starts with an empty grid; nothing is loaded until
        // a query arrives.
        pageNum = 1;
        imagesList = new ArrayList<>();

        gridLayoutManager = new StaggeredGridLayoutManager(CommonMethods.getGridColumnCount(), StaggeredGridLayoutManager.VERTICAL);
        // Lets the staggered layout move items between columns to close gaps left by items of
        // different heights.
        gridLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
        recyclerView.setLayoutManager(gridLayoutManager);

        imagesGridAdapter = new ImagesGridAdapter(this, this, imagesList);
        recyclerView.setAdapter(imagesGridAdapter);
        // scrollListener is a field initializer, so it already exists when onCreate runs.
        recyclerView.addOnScrollListener(scrollListener);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull to refresh reloads page 1 and replaces the grid contents.
                pageNum = 1;
                callFetchImages(pageNum, true);
            }
        });


        reloadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tap target on the offline placeholder retries the current page and replaces
                // the grid with the result.
                callFetchImages(pageNum, true);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the pending suggestion timer and the running image request so their callbacks do
        // not touch this screen's views after it is destroyed.
        if (mRequestDelayTimer != null) {
            mRequestDelayTimer.cancel();
        }
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) searchItem.getActionView();
        // Opened without a passed-in query, the search field is expanded at once so the user can
        // type.
        if (parseQuery == null) {
            searchItem.expandActionView();
        }
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchQuery.setQuery(query);
                pageNum = 1;
                // Page 0 is requested here while pageNum is set to 1; the suggestion list is
                // hidden because a full search is now running.
                callFetchImages(0, true);
                listView.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                callFragmentMethodForSearch(newText);
                return false;
            }
        });
        return true;
    }

    /**
     * Debounces suggestion lookups. Each call cancels the previous timer and, for text of two or
     * more characters, schedules a task 100 ms out. For example, typing "ca" and then "cat" within
     * 100 ms drops the "ca" task, so only "cat" is looked up. Shorter text hides the suggestion
     * list instead.
     */
    private void callFragmentMethodForSearch(final String newText) {
        if (mRequestDelayTimer != null) {
            mRequestDelayTimer.cancel();
        }
        mRequestDelayTimer = new Timer();
        if (newText.length() > 1 && showSuggestionList) {
            if (CommonMethods.isNetworkConnected(getBaseContext())) {
                TimerTask mTask = new TimerTask() {
                    public void run() {
                        // TimerTask runs on the timer's own thread, so the work is moved to the UI
                        // thread before touching filterModel and views.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                // filterModel is updated first because both the suggestion lookup
                                // and the database save read the query from it.
                                filterModel.setQuery(newText);
                                searchListForSuggestion(filterModel);
                                saveValueToDb(filterModel);
                            }
                        });
                    }
                };
                mRequestDelayTimer.schedule(mTask, 100);
            } else {
                // Offline typing of two or more characters only shows this toast; no lookup is
                // scheduled.
                CommonMethods.showToast(getBaseContext(), "Please connect your internet");
            }
        } else {
            listView.setVisibility(View.GONE);

        }
    }

    /**
     * Writes the suggestion subscription that callFetchImages also cancels, so starting an image
     * fetch drops a suggestion result that is still pending.
     */
    public synchronized void searchListForSuggestion(final FilterModel filterModel) {
        suggestionSubscription = Observable.fromCallable(new Callable<ArrayList<String>>() {
            @Override
            public ArrayList<String> call() {
                return GoogleImageSearchApi.getSuggestionList(filterModel.getQuery());
            }
        })
                .subscribeOn(Schedulers.io())
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.e("appdev", "Throwable " + throwable.getMessage());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ArrayList<String>>() {
                    @Override
                    public void call(ArrayList<String> suggestionList) {
                        // A null or empty suggestion result leaves the previous list and its
                        // visibility as they were.
                        if (suggestionList != null && !suggestionList.isEmpty()) {
                            listView.setVisibility(View.VISIBLE);
                            ArrayAdapter adapter = new ArrayAdapter<String>(SearchActivity.this, android.R.layout.simple_list_item_1, suggestionList);
                            listView.setAdapter(adapter);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Logged by doOnError; the list stays as it was.
                    }
                });
    }

    /**
     * The pageNum parameter shadows the field, so the page sent is whatever the caller passes.
     * clearImageList chooses between replacing the grid (new search) and appending to it (next
     * page).
     */
    private void callFetchImages(final int pageNum, final boolean clearImageList) {
        searchView.clearFocus();
        // Each filter index selects a string from its resource array, so indexes must stay within
        // those arrays' bounds; index 0 is what a fresh screen uses.
        searchQuery.setColor(getResources().getStringArray(R.array.color_filter)[filterModel.getColor()]);
        searchQuery.setSize(getResources().getStringArray(R.array.size_filter)[filterModel.getSize()]);
        searchQuery.setType(getResources().getStringArray(R.array.type_filter)[filterModel.getType()]);
        if (CommonMethods.isNetworkConnected(this)) {
            swipeRefreshLayout.setRefreshing(true);
            showPlaceHolder(false);
            // Only one image request runs at a time: a new load cancels the previous one so an
            // older page cannot arrive after the newer request has started.
            if (subscription != null && !subscription.isUnsubscribed()) {
                subscription.unsubscribe();
                subscription = null;
            }
            // Any pending suggestion result is dropped too, so the list does not reappear over the
            // results.
            if (suggestionSubscription != null) {
                suggestionSubscription.unsubscribe();
            }
            subscription = Observable.fromCallable(new Callable<ArrayList<GoogleSearchResult>>() {
                @Override
                public ArrayList<GoogleSearchResult> call() throws Exception {
                    return GoogleImageSearchApi.getImagesFromGoogle(searchQuery, pageNum);
                }
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<ArrayList<GoogleSearchResult>>() {
                        @Override
                        public void call(ArrayList<GoogleSearchResult> list) {
                            // The grid is cleared only once the new results arrive, so old images
                            // stay visible while loading and after a failure.
                            if (clearImageList) {
                                imagesList.clear();
                            }
                            mIsLoading = false;
                            swipeRefreshLayout.setRefreshing(false);
                            // A page of 100 results enables further paging; 99 or fewer ends it
                            // until the next new search.
                            loadMoreOption = list.size() > 99;
                            showProgressBar(false);
                            imagesList.addAll(list);
                            imagesGridAdapter.notifyDataSetChanged();
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // A failed request only ends the loading state; the grid stays as it was.
                            Log.e("appdev", "Throwable " + throwable.getMessage());
                            mIsLoading = false;
                            swipeRefreshLayout.setRefreshing(false);
                            showProgressBar(false);
                        }
                    });
        } else {
            // Offline: the grid and progress bar are hidden and the placeholder with its reload
            // control is shown.
            swipeRefreshLayout.setRefreshing(false);
            showPlaceHolder(true);
        }
    }

    private void showProgressBar(final boolean flag) {
        if (flag) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Runs insertOrUpdate on an io thread; the emitted value is null and success only writes a log
     * line.
     */
    private void saveValueToDb(final FilterModel filterModel) {
        Observable.fromCallable(new Callable<List<Void>>() {
            @Override
            public List<Void> call() {
                insertOrUpdate(filterModel);
                return null;
            }
        })
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.e("appdev", "Throwable " + throwable.getMessage());
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<Void>>() {
                    @Override
                    public void call(List<Void> unused) {
                        Log.e("appdev", "calling query");
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Logged by doOnError.
                    }
                });
    }

    /**
     * Looks up stored rows with the same query text and inserts the current filterModel when none
     * exist, otherwise updates it. It is called from the io thread of saveValueToDb.
     */
    void insertOrUpdate(FilterModel filterModel) {
        List<FilterModel> list = DatabaseClient.getInstance(this).getAppDatabase()
                .queryDao().getItemsByQuery(filterModel.getQuery());
        if (list.isEmpty()) {
            DatabaseClient.getInstance(this).getAppDatabase().queryDao().insert(this.filterModel);
        } else {
            DatabaseClient.getInstance(this).getAppDatabase().queryDao().update(this.filterModel);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Bundle bundle = new Bundle();
        int id = item.getItemId();
        // Dialog type codes are 2 for size, 1 for color and 0 for type; finish() uses the same
        // codes to choose which filter to change.
        if (id == R.id.size_option) {
            bundle.putInt(CommonMethods.SIZE, filterModel.getSize());
            bundle.putInt(CommonMethods.DIALOG_TYPE, 2);
            openDialogFragment(bundle);
        } else if (id == R.id.color_option) {
            bundle.putInt(CommonMethods.COLOR, filterModel.getColor());
            bundle.putInt(CommonMethods.DIALOG_TYPE, 1);
            openDialogFragment(bundle);
        } else if (id == R.id.type_option) {
            bundle.putInt(CommonMethods.TYPE, filterModel.getType());
            bundle.putInt(CommonMethods.DIALOG_TYPE, 0);
            openDialogFragment(bundle);
        } else if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Callers set searchQuery's text before calling this, since callFetchImages reads the query
     * from searchQuery, not from the search view.
     */
    public void setTextToQuery(String query) {
        showSuggestionList = false;
        searchView.setQuery(query, false);
        pageNum = 1;
        callFetchImages(pageNum, true);
        showSuggestionList = true;
    }

    @Override
    public void finish(int type, int size, int color, int dialogType) {
        searchView.clearFocus();
        if (dialogType == 1) {
            filterModel.setColor(color);
        } else if (dialogType == 2) {
            filterModel.setSize(size);
        } else if (dialogType == 0) {
            filterModel.setType(type);
        }

        if (!searchQuery.getQuery().isEmpty()) {
            showSuggestionList = false;
            pageNum = 1;
            callFetchImages(1, true);
            showSuggestionList = true;
        }
    }

    private void openDialogFragment(Bundle bundle) {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        final FilterDialogFragment filterDialogFragment = new FilterDialogFragment();
        // Registers this activity as the receiver of the dialog's result, which arrives in
        // finish().
        filterDialogFragment.setDialogResult(this);
        filterDialogFragment.setArguments(bundle);
        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        filterDialogFragment.show(transaction, filterDialogFragment.getClass().getCanonicalName());
    }

    /**
     * true hides the grid and the progress bar and shows the offline placeholder; false does the
     * reverse for the grid and placeholder only.
     */
    private void showPlaceHolder(boolean flag) {
        if (flag) {
            showProgressBar(false);
            linearLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            linearLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows come from simple_list_item_1, whose root view is a TextView holding the suggestion
        // text.
        String query = ((TextView) view).getText().toString();
        searchQuery.setQuery(query);
        setTextToQuery(query);
        listView.setVisibility(View.GONE);
        CommonMethods.hideKeyboard(this);
    }

    @Override
    public void onDeleteItem(Object object, int position) {

    }

    @Override
    public void onItemClick(Object object, int position) {
        Bundle bundle = new Bundle();
        // imagesList is an ArrayList, which makes the Serializable cast valid; the detail screen
        // gets the full list together with the tapped index.
        bundle.putSerializable(AppConstants.PARSE_IMAGES_LIST_OBJECT_KEY, (Serializable) imagesList);
        bundle.putInt(AppConstants.PARSE_IMAGES_POSITION_OBJECT_KEY, position);
        Intent intent = new Intent(this, ImagesDetailActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }
    /**
     * Starts the next page when the end of the grid is reached. For example, with 100 items, a
     * first visible position of 90 and 12 attached children, 90 + 12 = 102 >= 100 triggers a load.
     * Only the first column's first visible position is used.
     */
    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (mIsLoading) {
                return;
            }
            int visibleItemCount = gridLayoutManager.getChildCount();
            int totalItemCount = gridLayoutManager.getItemCount();
            int[] firstVisibleItems = gridLayoutManager.findFirstVisibleItemPositions(null);
            if (firstVisibleItems != null && firstVisibleItems.length > 0) {
                pastVisibleItems = firstVisibleItems[0];
            }
            // Paging also needs loadMoreOption from the last load and a network connection;
            // offline scrolling does nothing.
            if (!mIsLoading && loadMoreOption && CommonMethods.isNetworkConnected(SearchActivity.this)) {
                if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                    mIsLoading = true;
                    pageNum = pageNum + 1;
                    showProgressBar(true);
                    callFetchImages(pageNum, false);
                }
            }
        }
    };
}
