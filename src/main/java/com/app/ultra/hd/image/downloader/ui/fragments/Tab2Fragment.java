package com.app.ultra.hd.image.downloader.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.ultra.hd.image.downloader.R;
import com.app.ultra.hd.image.downloader.callbacks.AdapterCallBack;
import com.app.ultra.hd.image.downloader.network.GoogleImageSearchApi;
import com.app.ultra.hd.image.downloader.ui.ImagesDetailActivity;
import com.app.ultra.hd.image.downloader.ui.SearchActivity;
import com.app.ultra.hd.image.downloader.ui.adapter.Tab2ImagesGridAdapter;
import com.app.ultra.hd.image.downloader.ui.models.FilterModel;
import com.app.ultra.hd.image.downloader.ui.models.GoogleSearchResult;
import com.app.ultra.hd.image.downloader.ui.models.SearchQuery;
import com.app.ultra.hd.image.downloader.utils.AppConstants;
import com.app.ultra.hd.image.downloader.utils.CommonMethods;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class Tab2Fragment extends Fragment implements AdapterView.OnItemClickListener, AdapterCallBack {
    /**
     * Shared with the adapter: a new search or refresh replaces its contents, and a
     * scroll-triggered page appends to it.
     */
    private List<GoogleSearchResult> imagesList;

    private RecyclerView recyclerView;
    private Tab2ImagesGridAdapter imagesGridAdapter;

    /**
     * Set only by the scroll trigger and cleared on both success and failure, so scrolling cannot
     * start another page while one is loading.
     */
    private boolean mIsLoading;
    /**
     * First visible adapter position in the first span, kept from the last scroll event.
     */
    private int pastVisibleItems;

    /**
     * The 1-based page sent to the API; new searches and refreshes reset it to 1.
     */
    private int pageNum = 0;
    private StaggeredGridLayoutManager gridLayoutManager;

    private SearchQuery searchQuery;
    /**
     * Stays false until a response brings more than 99 results, so paging is off for small result
     * sets.
     */
    private boolean loadMoreOption;

    /**
     * The request in flight, if any; unsubscribing it drops its results.
     */
    private Subscription subscription;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ProgressBar progressBar;
    private LinearLayout linearLayout;
    private AppCompatTextView searchText;

    public Tab2Fragment() {
        // Required empty public constructor
        pageNum = 0;
        loadMoreOption = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_tab2, container, false);
        recyclerView = root.findViewById(R.id.recyclerView);
        progressBar = root.findViewById(R.id.progressBar);
        linearLayout = root.findViewById(R.id.place_holder_layout);
        searchText = root.findViewById(R.id.text_search);
        swipeRefreshLayout = root.findViewById(R.id.swipe_to_refresh);

        // All four fields start empty, so a refresh or a tap on the search text before any search
        // sends an empty query.
        searchQuery = new SearchQuery("", "", "", "");

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Pages count from 1 once the view exists.
        pageNum = 1;
        imagesList = new ArrayList<>();
        gridLayoutManager = new StaggeredGridLayoutManager(
                CommonMethods.getGridColumnCount(), StaggeredGridLayoutManager.VERTICAL);
        // Lets items move between columns to fill gaps as pages are appended.
        gridLayoutManager.setGapStrategy(
                StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
        recyclerView.setLayoutManager(gridLayoutManager);
        imagesGridAdapter = new Tab2ImagesGridAdapter(getContext(), this, imagesList);
        recyclerView.setAdapter(imagesGridAdapter);

        recyclerView.addOnScrollListener(scrollListener);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh restarts from page 1 and replaces the grid.
                pageNum = 1;
                callFetchImages(pageNum, true);
            }
        });
        searchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reloads the current pageNum with clearing; after pages 1 to 3 have loaded, a tap
                // shows only page 3.
                callFetchImages(pageNum, true);
            }
        });
    }


    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (mIsLoading) {
                return;
            }
            int visibleItemCount = gridLayoutManager.getChildCount();
            int totalItemCount = gridLayoutManager.getItemCount();
            int[] firstVisibleItems = gridLayoutManager.findFirstVisibleItemPositions(null);
            // Only the first span's first visible position is used as the scroll offset.
            if (firstVisibleItems != null && firstVisibleItems.length > 0) {
                pastVisibleItems = firstVisibleItems[0];
            }
            if (!mIsLoading && loadMoreOption) {
                // For example, 10 children shown, first visible 92 and 102 items in total gives
                // 102 >= 102, so page pageNum + 1 is requested; the network check runs before
                // mIsLoading is set.
                if (CommonMethods.isNetworkConnected(requireContext()) && (visibleItemCount + pastVisibleItems) >= totalItemCount) {
                    mIsLoading = true;
                    pageNum += 1;
                    showProgressBar(true);
                    callFetchImages(pageNum, false);
                }
            }

        }
    };

    /**
     * Each filter position indexes its string array resource, so it must be within the array's
     * length; the query is set last, just before the fetch.
     */
    public void searchForImagesWithOutSuggestion(FilterModel filterModel) {
        swipeRefreshLayout.setRefreshing(true);

        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
            subscription = null;
        }

        // Position 0 picks the first entry of color_filter, and so on for size and type.
        String color = requireContext().getResources().getStringArray(R.array.color_filter)[filterModel.getColor()];
        String size = requireContext().getResources().getStringArray(R.array.size_filter)[filterModel.getSize()];
        String type = requireContext().getResources().getStringArray(R.array.type_filter)[filterModel.getType()];

        searchQuery.setColor(color);
        searchQuery.setSize(size);
        searchQuery.setType(type);

        pageNum = 1;
        swipeRefreshLayout.setRefreshing(true);

        searchQuery.setQuery(filterModel.getQuery());
        callFetchImages(pageNum, true);
        CommonMethods.hideKeyboard(requireActivity());
    }


    /**
     * The pageNum parameter hides the field. The callable reads the shared searchQuery when it
     * runs on the IO thread, not when this method is called.
     */
    private void callFetchImages(int pageNum, boolean clearImageList) {
        // Without a network, no request is made and the placeholder replaces the grid.
        if (CommonMethods.isNetworkConnected(requireContext())) {
            showPlaceHolder(false);
            if (subscription != null && !subscription.isUnsubscribed()) {
                subscription.unsubscribe();
                subscription = null;
            }
            subscription = Observable
                    .fromCallable(new Callable<ArrayList<GoogleSearchResult>>() {
                        @Override
                        public ArrayList<GoogleSearchResult> call() throws Exception {
                            return GoogleImageSearchApi.getImagesFromGoogle(searchQuery, pageNum);
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<ArrayList<GoogleSearchResult>>() {
                        @Override
                        public void call(ArrayList<GoogleSearchResult> googleSearchResults) {
                            // Old images are cleared only when new ones arrive, so the grid stays
                            // filled while a request runs.
                            if (clearImageList) {
                                imagesList.clear();
                            }
                            mIsLoading = false;
                            swipeRefreshLayout.setRefreshing(false);
                            // For example, 100 results turn paging on and 40 results turn it off.
                            loadMoreOption = googleSearchResults.size() > 99;
                            showProgressBar(false);
                            imagesList.addAll(googleSearchResults);
                            imagesGridAdapter.notifyDataSetChanged();

                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // A failed request only ends the loading state; the grid stays as it was.
                            mIsLoading = false;
                            swipeRefreshLayout.setRefreshing(false);
                            showProgressBar(false);
                        }
                    });
        } else {
            swipeRefreshLayout.setRefreshing(false);
            showPlaceHolder(true);
        }
    }


    private void showProgressBar(boolean show) {
        if (show) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unsubscribing stops a pending request from touching the views after they are destroyed.
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Sets the query from the tapped TextView and resets the page without fetching; the next
        // refresh or tap on the search text uses it.
        pageNum = 1;
        searchQuery.setQuery(((TextView) view).getText().toString());
    }

    private void showPlaceHolder(boolean show) {
        if (show) {
            showProgressBar(false);
            // The placeholder and the grid are never shown together.
            linearLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            linearLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onItemClick(Object data, int position) {
        if (position == 0) {
            // Position 0 is the adapter's search cell, not an image.
            startActivity(new Intent(requireContext(), SearchActivity.class));
        } else {
            Bundle bundle = new Bundle();
            // The whole list is passed along with the index, so the detail screen gets every
            // loaded image.
            bundle.putSerializable(AppConstants.PARSE_IMAGES_LIST_OBJECT_KEY,
                    (Serializable) imagesList);
            // The adapter's search cell holds position 0, so the image is at list index position - 1.
            bundle.putInt(AppConstants.PARSE_IMAGES_POSITION_OBJECT_KEY, position - 1);
            Intent intent = new Intent(getContext(), ImagesDetailActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    @Override
    public void onDeleteItem(Object data, int position) {

    }


}
