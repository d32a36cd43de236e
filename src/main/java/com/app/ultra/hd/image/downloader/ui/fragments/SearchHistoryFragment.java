package com.app.ultra.hd.image.downloader.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.ultra.hd.image.downloader.R;
import com.app.ultra.hd.image.downloader.callbacks.AdapterCallBack;
import com.app.ultra.hd.image.downloader.db.DatabaseClient;
import com.app.ultra.hd.image.downloader.ui.SearchActivity;
import com.app.ultra.hd.image.downloader.ui.adapter.SearchHistoriesAdapter;
import com.app.ultra.hd.image.downloader.ui.models.FilterModel;
import com.app.ultra.hd.image.downloader.utils.AppConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class SearchHistoryFragment extends Fragment implements AdapterCallBack {

    private RecyclerView historyRecyclerView;
    private AppCompatImageView noImagePlaceHolder;

    private ProgressBar loader;

    private SearchHistoriesAdapter searchHistoriesAdapter;



    /**
     * Shared with the adapter; the load and the delete change it in place and then call
     * notifyDataSetChanged.
     */
    private List<FilterModel> list;

    public SearchHistoryFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_tab3, container, false);


        // Uses the same layout and view ids as Tab1Fragment.
        historyRecyclerView = root.findViewById(R.id.recyclerView_local_images);
        loader = root.findViewById(R.id.loader);
        noImagePlaceHolder = root.findViewById(R.id.no_image_placeholder);


        return root;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The loader is hidden at once; the history load never shows it.
        loader.setVisibility(View.GONE);
        list = new ArrayList<>();
        // The load starts before the adapter exists, but its subscriber runs later through the
        // main-thread scheduler, after searchHistoriesAdapter has been assigned below.
        fetchSearchHistory();
        searchHistoriesAdapter = new SearchHistoriesAdapter(getContext(), this, list);
        historyRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        historyRecyclerView.setAdapter(searchHistoriesAdapter);

    }


    /**
     * Each call appends every stored row without clearing the list first, so a second call adds
     * the same entries again.
     */
    public void fetchSearchHistory() {
        Observable
                .fromCallable(new Callable<List<FilterModel>>() {
                    @Override
                    public List<FilterModel> call() {
                        return getAllSearchHistory();
                    }
                })
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        Log.e("AppLog", "Throwable " + e.getMessage());

                    }
                })
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<FilterModel>>() {
                    @Override
                    public void call(final List<FilterModel> filterModelList) {
                        list.addAll(filterModelList);
                        searchHistoriesAdapter.notifyDataSetChanged();

                    }
                });


    }

    /**
     * Called only from the io scheduler in fetchSearchHistory, never on the main thread.
     */
    private List<FilterModel> getAllSearchHistory() {
        return DatabaseClient
                .getInstance(getContext())
                .getAppDatabase()
                .queryDao()
                .getAll();
    }

    @Override
    public void onItemClick(Object data, int position) {
        FilterModel filterModel = (FilterModel) data;
        // Only the query text is passed on; the saved color, size and type positions are not.
        Intent intent = new Intent(requireContext(), SearchActivity.class);
        intent.putExtra(AppConstants.PARSE_SEARCH_QUERY, filterModel.getQuery());
        startActivity(intent);
    }

    @Override
    public void onDeleteItem(Object data, int position) {
        // Captured by both the callable and the subscriber, so the same object is deleted from the
        // database and then removed from the list.
        FilterModel filterModel = (FilterModel) data;

        Observable
                .fromCallable(new Callable<List<Void>>() {
                    @Override
                    public List<Void> call() {
                        DatabaseClient
                                .getInstance(getContext())
                                .getAppDatabase()
                                .queryDao()
                                .delete(filterModel);
                        // The returned value is not used; the subscriber needs only the signal
                        // that the delete finished.
                        return null;
                    }
                })
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        Log.e("AppLog", "Throwable " + e.getMessage());

                    }
                })
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<Void>>() {
                    @Override
                    public void call(final List<Void> filterModelList) {
                        // Runs only after the DAO delete returned without throwing, so a failed
                        // delete leaves the entry in the list.
                        list.remove(filterModel);
                        searchHistoriesAdapter.notifyDataSetChanged();

                    }
                });
    }


}
