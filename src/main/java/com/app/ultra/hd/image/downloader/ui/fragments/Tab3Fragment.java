/*
 * Shows the images saved in the app's folder on external storage as a staggered grid, and lets the
 * user open them or select and delete them. fetchImages reads the folder on an IO thread through
 * loadSavedImages, then on the main thread refills imagesList, the list handed to
 * ImagesGridAdapter, and shows or hides the empty placeholder. Selection is kept in two places:
 * each GoogleSearchResult's activated flag, which deletion reads, and selectedItems, which counts
 * selections for the contextual action bar title. Deletion goes from the action bar through a
 * confirm dialog to deleteEntries, which removes the flagged files, clears the selection and
 * reloads.
 */
package com.app.ultra.hd.image.downloader.ui.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.ultra.hd.image.downloader.R;
import com.app.ultra.hd.image.downloader.callbacks.AdapterCallBack;
import com.app.ultra.hd.image.downloader.ui.ImagesDetailActivity;
import com.app.ultra.hd.image.downloader.ui.SearchActivity;
import com.app.ultra.hd.image.downloader.ui.adapter.ImagesGridAdapter;
import com.app.ultra.hd.image.downloader.ui.models.GoogleSearchResult;
import com.app.ultra.hd.image.downloader.utils.AppConstants;
import com.app.ultra.hd.image.downloader.utils.CommonMethods;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class Tab3Fragment extends Fragment implements ActionMode.Callback ,AdapterCallBack {

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView storageRecyclerView;
    private ProgressBar loader;
    /**
     * Static, so one action mode is shared by every instance of this fragment; null means no
     * selection is in progress, and onDeleteItem and toggleSelection rely on that to decide
     * whether to start or finish it.
     */
    public static ActionMode actionMode;
    private ImagesGridAdapter imagesGridAdapter;
    /**
     * Created in onViewCreated and changed in place rather than replaced, since the adapter and
     * onItemClick work from this same reference.
     */
    private List<GoogleSearchResult> imagesList;
    private File dir;
    private LinearLayout linearLayout;
    /**
     * Maps an adapter position to true for each selected item; entries are removed on deselect, so
     * size() is the selected count.
     */
    private SparseBooleanArray selectedItems;


    /**
     * Only binds views and wires the search field; the refresh spinner is switched on here and is
     * only switched off once fetchImages delivers a result.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.fragment_tab3, container, false);
        storageRecyclerView = view.findViewById(R.id.recyclerView_local_images);
        loader = view.findViewById(R.id.loader);
        linearLayout = view.findViewById(R.id.place_holder_layout);
        swipeRefreshLayout = view.findViewById(R.id.swipe_to_refresh);
        AppCompatTextView searchTextView = view.findViewById(R.id.text_search);

        searchTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(requireContext(), SearchActivity.class));
            }
        });

        swipeRefreshLayout.setRefreshing(true);
        return view;
    }

    @Override
    public void onViewCreated(View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        selectedItems = new SparseBooleanArray();
        imagesList = new ArrayList<>();

        // The saved images folder sits directly under the external storage root and is named after
        // the app package.
        dir = new File(Environment.getExternalStorageDirectory(), "com.app.ultra.hd.image.downloader");
        // Column count comes from CommonMethods.getGridColumnCount: 2 on API 18 or lower, 3 otherwise.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(CommonMethods.getGridColumnCount(), StaggeredGridLayoutManager.VERTICAL);
        // Lets items move between columns to fill gaps left by images of differing heights.
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
        storageRecyclerView.setLayoutManager(layoutManager);

        // The adapter reports taps and selection presses back to this fragment through
        // AdapterCallBack, arriving in onItemClick and onDeleteItem.
        imagesGridAdapter = new ImagesGridAdapter(getContext(), this, imagesList);
        storageRecyclerView.setAdapter(imagesGridAdapter);



        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchImages();
            }
        });

    }

    /**
     * Reloads the grid from disk: loadSavedImages runs on an IO thread, then the result is applied
     * on the main thread, where views may be touched; errors are logged through doOnError.
     */
    public void fetchImages() {
        swipeRefreshLayout.setRefreshing(true);
        Observable<List<GoogleSearchResult>> observable = Observable.fromCallable(new Callable<List<GoogleSearchResult>>() {
            @Override
            public List<GoogleSearchResult> call() throws Exception {
                return loadSavedImages(dir);
            }
        });

        observable.doOnError(new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Log.e("appdebug", "Throwable " + throwable.getMessage());
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<GoogleSearchResult>>() {
                    @Override
                    public void call(List<GoogleSearchResult> googleSearchResults) {
                        // Clearing and re-adding keeps the same list object, and the freshly built
                        // entries all start unactivated, so any earlier selection marks disappear
                        // on reload.
                        imagesList.clear();
                        swipeRefreshLayout.setRefreshing(false);
                        loader.setVisibility(View.GONE);
                        imagesList.addAll(googleSearchResults);
                        imagesGridAdapter.notifyDataSetChanged();
                        // The placeholder layout shows only when the folder held no matching
                        // image.
                        if (imagesList.isEmpty()) {
                            linearLayout.setVisibility(View.VISIBLE);
                        } else {
                            linearLayout.setVisibility(View.GONE);
                        }
                    }
                });
    }

    private List<GoogleSearchResult> loadSavedImages(File saveDirectory) {
        List<GoogleSearchResult> images = new ArrayList<>();

        if (saveDirectory.exists()) {
            File[] files = saveDirectory.listFiles();
            if (files != null && files.length > 0) {
                for (File file : files) {
                    String path = file.getAbsolutePath();
                    String extension = path.substring(path.lastIndexOf("."));
                    // Matching is case-sensitive and keeps the leading dot, so "photo.JPG" is
                    // skipped and format holds ".jpg", not "jpg".
                    if (extension.equals(".jpg") || extension.equals(".gif") || extension.equals(".png")) {
                        GoogleSearchResult googleSearchResult = new GoogleSearchResult();
                        googleSearchResult.thumbnailUrl = String.valueOf(Uri.fromFile(file));
                        googleSearchResult.originalUrl = String.valueOf(Uri.fromFile(file));
                        googleSearchResult.title = path.substring(path.lastIndexOf("/") + 1);
                        googleSearchResult.format = extension;
                        // fromLocal and absolutePath mark the entry as an on-disk file;
                        // deleteImages uses absolutePath to remove it.
                        googleSearchResult.fromLocal = true;
                        googleSearchResult.absolutePath = path;
                        images.add(googleSearchResult);
                    }
                }
            }
        }
        return images;
    }

    @Override
    public void onItemClick(Object object, int position) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(AppConstants.PARSE_IMAGES_LIST_OBJECT_KEY, (Serializable) imagesList);
        bundle.putInt(AppConstants.PARSE_IMAGES_POSITION_OBJECT_KEY, position);
        Intent intent = new Intent(getContext(), ImagesDetailActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        requireActivity().getMenuInflater().inflate(R.menu.delete, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {

            case R.id.action_delete:
                openDialog();
                break;
        }
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        cancelActionMode();
    }

    @Override
    public void onDeleteItem(Object object, int position) {
        if (actionMode == null) {
            actionMode =requireActivity().startActionMode(Tab3Fragment.this);
        }
        toggleSelection(position);
    }

    /**
     * The model's activated flag is what the grid shows and what deleteImages reads. selectedItems
     * is used only for counting.
     */
    public void itemSelection(int position) {
        if (selectedItems.get(position, false)) {
            selectedItems.delete(position);
            imagesList.get(position).setActivated(false);
        } else {
            selectedItems.put(position, true);
            imagesList.get(position).setActivated(true);
        }
        imagesGridAdapter.notifyItemChanged(position);
    }

    /**
     * Applies a flip and updates the bar: with nothing selected it finishes the mode, otherwise
     * the title shows the count, so two selected items give "2 Selected".
     */
    private void toggleSelection(int position) {
        itemSelection(position);
        int count = selectedItems.size();

        if (count == 0) {
            // finish() leads to onDestroyActionMode and cancelActionMode; setting null here as
            // well keeps the static field cleared for the next onDeleteItem.
            actionMode.finish();
            actionMode = null;
        } else {
            actionMode.setTitle(count + " Selected");
            actionMode.invalidate();
        }
    }

    // deselect the selected items and destroy the contextual action bar
    public void cancelActionMode() {
        // Activated flags are reset on every call, while selectedItems and the action bar are
        // reset only when a mode exists.
        if (imagesList.size() > 0) {
            for (int i = 0; i < imagesList.size(); i++) {
                if (imagesList.get(i).isActivated()) {
                    imagesList.get(i).setActivated(false);
                }
            }
        }
        if (actionMode != null) {
            selectedItems.clear();
            actionMode.finish();
            actionMode = null;
            imagesGridAdapter.setLongPressed(false);
        }
    }


    /**
     * Deletes the selected files off the main thread, then on the main thread clears the selection
     * and reloads the folder; the emitted list is ignored.
     */
    private void deleteEntries() {
        Observable<List<GoogleSearchResult>> observable = Observable.fromCallable(new Callable<List<GoogleSearchResult>>() {
            @Override
            public List<GoogleSearchResult> call() throws Exception {
                return deleteImages();
            }
        });
        observable.doOnError(new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Log.e("appdebug", "Throwable " + throwable.getMessage());
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<GoogleSearchResult>>() {
                    @Override
                    public void call(List<GoogleSearchResult> unused) {
                        // Must come after deleteImages, which reads the activated flags that
                        // cancelActionMode resets; in the other order nothing would be deleted.
                        cancelActionMode();
                        swipeRefreshLayout.setRefreshing(false);
                        // fetchImages turns the spinner back on and rebuilds the list from what
                        // remains on disk, so the grid matches the folder after deletion.
                        fetchImages();
                    }
                });
    }

    /**
     * Deletes the file at absolutePath for each activated entry and returns an empty list, which
     * deleteEntries ignores.
     */
    private List<GoogleSearchResult> deleteImages() {
        List<GoogleSearchResult> result = new ArrayList<>();
        for (int i = 0; i < imagesList.size(); i++) {
            if (imagesList.get(i).isActivated()) {
                File file = new File(imagesList.get(i).absolutePath);
                file.delete();
            }
        }
        return result;
    }


    /**
     * Confirms deletion: yes shows the spinner and starts deleteEntries, no drops the whole
     * selection and ends the action mode.
     */
    private void openDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setMessage("Are you sure You want to delete this image?");
        builder.setPositiveButton("yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                swipeRefreshLayout.setRefreshing(true);
                deleteEntries();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancelActionMode();
            }
        });
        builder.create().show();
    }
}
