package com.app.ultra.hd.image.downloader.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.ultra.hd.image.downloader.R;
import com.app.ultra.hd.image.downloader.callbacks.AdapterCallBack;
import com.app.ultra.hd.image.downloader.ui.SearchActivity;
import com.app.ultra.hd.image.downloader.ui.adapter.CategoryAdapter;
import com.app.ultra.hd.image.downloader.ui.models.Category;
import com.app.ultra.hd.image.downloader.utils.AppConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * List of image categories; a click searches for the category's tag.
 */
public class Tab1Fragment extends Fragment implements AdapterCallBack {

    private CategoryAdapter categoryAdapter;
    private List<Category> list;

    private RecyclerView categoryRv;
    private ProgressBar loader;

    /**
     * Parallel to titleList and imgList: index i of each makes category i. All three hold 16
     * entries and must stay the same length, because both build loops index them up to
     * titleList.size().
     */
    private List<String> tagsList = Arrays.asList(
            "ultra hd wallpaper 4k", "whatsapp status quotes", "ultra hd animal and birds wallpaper 4k",
            "ultra hd music wallpaper 4k", "ultra hd nature wallpaper 4k",
            "ultra hd ocean wallpaper 4k", "ultra hd winter wallpaper 4k",
            "ultra hd flower wallpaper 4k", "ultra hd men wallpaper 4k",
            "ultra hd women wallpaper 4k", "ultra hd kids wallpaper 4k",
            "ultra hd love wallpaper 4k", "ultra hd fire wallpaper 4k",
            "ultra hd galaxy wallpaper 4k", "ultra hd Poetry wallpaper 4k", "ultra hd aircraft wallpaper 4k"
    );

    /**
     * Display titles; for example, index 2 pairs "Animals and Birds" with the tag "ultra hd animal
     * and birds wallpaper 4k" and bg_animals_and_birds.
     */
    private List<String> titleList = Arrays.asList(
            "4K Wallpapers", "Whats-app status", "Animals and Birds",
            "Music", "Nature", "Ocean", "Winter",
            "Flowers", "Men",
            "Women", "Kids",
            "Love", "Fire and Flame",
            "Galaxy",
            "Poetry",
            "Aircraft"

    );

    private List<Integer> imgList = Arrays.asList(
            R.drawable.bg_4k_wallpaper, R.drawable.bg_whatsapp_status,
            R.drawable.bg_animals_and_birds,
            R.drawable.bg_music, R.drawable.bg_nature,
            R.drawable.bg_ocean, R.drawable.bg_winter,
            R.drawable.bg_flowers, R.drawable.bg_men,
            R.drawable.bg_women, R.drawable.bg_kids,
            R.drawable.bg_love, R.drawable.bg_fire_and_flame,
            R.drawable.bg_galaxy,
            R.drawable.bg_poetry,
            R.drawable.bg_aircraft

    );


    private SwipeRefreshLayout swipeRefreshLayout;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_tab3, container, false);

        // Uses the same layout as SearchHistoryFragment; the swipe-to-refresh spinner is turned on
        // here and turned off at the end of onViewCreated.
        categoryRv = root.findViewById(R.id.recyclerView_local_images);
        loader = root.findViewById(R.id.loader);
        swipeRefreshLayout = root.findViewById(R.id.swipe_to_refresh);

        swipeRefreshLayout.setRefreshing(true);

        return root;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        list = new ArrayList<>();

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchCategories();
            }
        });
        // Each category's id is its index, from 0 to 15.
        for (int i = 0; i < titleList.size(); i++) {
            list.add(new Category(i, titleList.get(i), tagsList.get(i), imgList.get(i)));
        }
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        categoryRv.setLayoutManager(linearLayoutManager);
        // The list is built synchronously, so the spinner and loader can be turned off before the
        // adapter is set.
        swipeRefreshLayout.setRefreshing(false);
        loader.setVisibility(View.GONE);

        // The adapter keeps this list reference, which is why fetchCategories refills the same
        // list object.
        categoryAdapter = new CategoryAdapter(getContext(), list, this);
        categoryRv.setAdapter(categoryAdapter);

    }

    @Override
    public void onItemClick(Object data, int position) {
        Category category = (Category) data;

        Intent intent = new Intent(requireContext(), SearchActivity.class);
        // The search tag, not the display title, becomes the query.
        intent.putExtra(AppConstants.PARSE_SEARCH_QUERY, category.getTag());
        startActivity(intent);
    }

    @Override
    public void onDeleteItem(Object data, int position) {

    }


    /**
     * Runs on the main thread, so the spinner is turned on and off within this one call.
     */
    public void fetchCategories() {
        swipeRefreshLayout.setRefreshing(true);
        // Clearing first keeps a refresh from doubling the 16 entries.
        list.clear();
        for (int i = 0; i < titleList.size(); i++) {
            list.add(new Category(i, titleList.get(i), tagsList.get(i), imgList.get(i)));
        }
        categoryAdapter.notifyDataSetChanged();
        swipeRefreshLayout.setRefreshing(false);

    }


}
