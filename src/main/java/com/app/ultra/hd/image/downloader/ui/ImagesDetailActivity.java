/*
 * Shows a swipeable full-screen pager of image results, opened at a chosen index, with actions
 * that apply to whichever page is visible: save or delete, set as wallpaper, and share. The image
 * list and start index come from the launching intent's extras, and the same list is handed to the
 * pager adapter; deleting removes an entry from that list and then refreshes the adapter. Save and
 * share first run a storage permission check, which shows a request dialog when the permission is
 * missing. The grant result only shows a toast, so the user must tap the button again. Sharing
 * uses the on-device file for local items, or a copy already downloaded to an external storage
 * folder, and otherwise opens the download sheet instead.
 */
package com.app.ultra.hd.image.downloader.ui;

import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.app.ultra.hd.image.downloader.R;
import com.app.ultra.hd.image.downloader.ui.adapter.ViewPagerAdapter;
import com.app.ultra.hd.image.downloader.ui.bottomsheet.DownloadBottomSheetFragment;
import com.app.ultra.hd.image.downloader.ui.models.GoogleSearchResult;
import com.app.ultra.hd.image.downloader.utils.AppConstants;
import com.app.ultra.hd.image.downloader.utils.CommonMethods;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ImagesDetailActivity extends AppCompatActivity {

    private ViewPager viewPager;
    private ViewPagerAdapter adapter;
    /**
     * Passed to the adapter at creation and later shrunk by the delete dialog, which then calls
     * notifyDataSetChanged so the pages shift.
     */
    private List<GoogleSearchResult> imagesList;
    /**
     * Index of the page to open first. It stays 0 when there are no extras and is only read during
     * onCreate.
     */
    private int position = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_images_detail);

        AppCompatImageView saveBtn = findViewById(R.id.save_button);
        AppCompatImageView setAsWallpaper = findViewById(R.id.set_wallpaper);
        AppCompatImageView shareImage = findViewById(R.id.share_button);
        Toolbar toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);

        // setSupportActionBar just above is what gives this call an action bar; requireNonNull
        // fails at once if none is set.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        viewPager = findViewById(R.id.images_detail_view_pager);
        // The activity expects both extras. Without them this list stays empty and the
        // get(position) below has nothing to return.
        imagesList = new ArrayList<>();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            imagesList = (List<GoogleSearchResult>) extras.getSerializable(AppConstants.PARSE_IMAGES_LIST_OBJECT_KEY);
            position = extras.getInt(AppConstants.PARSE_IMAGES_POSITION_OBJECT_KEY);
        }
        // The item the screen opened on decides whether the whole pager is treated as local
        // (delete) or remote (save), even after swiping or deleting.
        final boolean fromLocal = imagesList.get(position).fromLocal;
        if (fromLocal) {
            saveBtn.setImageDrawable(getResources().getDrawable(R.drawable.baseline_delete_white_48dp));
        }

        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fromLocal) {
                    // Each click reads the page showing now, not the opening position.
                    File fileToDelete = new File(imagesList.get(viewPager.getCurrentItem()).absolutePath);
                    openDialog(fileToDelete);
                } else {
                    // When permission is missing, the check shows the request dialog and this
                    // click downloads nothing.
                    if (isStoragePermissionGranted()) {
                        Bundle bundle = new Bundle();
                        // The bottom sheet receives the current result under the key image_object.
                        bundle.putSerializable("image_object", imagesList.get(viewPager.getCurrentItem()));
                        DownloadBottomSheetFragment bottomDialog = new DownloadBottomSheetFragment();
                        bottomDialog.setArguments(bundle);
                        bottomDialog.show(getSupportFragmentManager(), bottomDialog.getTag());
                    }
                }
            }
        });
        setAsWallpaper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The image is downloaded on its own thread, off the UI thread; the toast that
                // tells the result is posted back to the UI thread.
                WallpaperManager wm = WallpaperManager.getInstance(ImagesDetailActivity.this);
                // The URL is read before the thread starts, so a swipe during the download does
                // not change which image is used.
                final String imageUrl = imagesList.get(viewPager.getCurrentItem()).originalUrl;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String message = "This image is set as wallpaper";
                        // try-with-resources closes the network stream whether or not setStream
                        // succeeds.
                        try (InputStream stream = new URL(imageUrl).openStream()) {
                            wm.setStream(stream);
                        } catch (IOException e) {
                            e.printStackTrace();
                            // Only an IOException switches the toast to the failure text.
                            message = "Wallpaper not set";
                        }
                        final String result = message;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CommonMethods.showToast(ImagesDetailActivity.this, result);
                            }
                        });
                    }
                }).start();
            }
        });

        shareImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isStoragePermissionGranted()) {
                    // Folder on external storage where downloaded copies are searched for by name.
                    File baseDir = new File(Environment.getExternalStorageDirectory(), "com.app.ultra.hd.image.downloader");
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("image/*");
                    if (fromLocal) {
                        File imageFileToShare = new File(imagesList.get(viewPager.getCurrentItem()).absolutePath);
                        Uri uri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".fileprovider", imageFileToShare);
                        share.putExtra(Intent.EXTRA_TITLE, "Image Loader");
                        share.putExtra(Intent.EXTRA_STREAM, uri);
                        startActivity(Intent.createChooser(share, "Share via Image Loader..."));
                    } else if ((findFilesByName(baseDir, imagesList.get(viewPager.getCurrentItem()).title.replace(" ", "_") + "." +
                            imagesList.get(viewPager.getCurrentItem()).format).length > 0)) {
                        // Builds the same name as the search above, so this file is the one that
                        // was just found.
                        File imageFileToShare = new File(baseDir + "/" + imagesList.get(viewPager.getCurrentItem()).title.replace(" ", "_")
                                + "." + imagesList.get(viewPager.getCurrentItem()).format);
                        Uri uri = FileProvider.getUriForFile(getApplicationContext(), getPackageName()
                                + ".fileprovider", imageFileToShare);
                        // Lets the app chosen in the chooser read the content URI that
                        // FileProvider returned.
                        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        share.putExtra(Intent.EXTRA_TITLE, "Image Loader");
                        share.putExtra(Intent.EXTRA_STREAM, uri);
                        startActivity(Intent.createChooser(share, "Share via Image Loader..."));
                    } else {
                        // No copy is on disk yet, so the download sheet opens instead of sharing.
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("image_object", imagesList.get(viewPager.getCurrentItem()));
                        DownloadBottomSheetFragment bottomDialog = new DownloadBottomSheetFragment();
                        bottomDialog.setArguments(bundle);
                        bottomDialog.show(getSupportFragmentManager(), bottomDialog.getTag());
                    }
                }

            }
        });

        // The adapter also gets the start index along with the list.
        adapter = new ViewPagerAdapter(this, imagesList, position);
        viewPager.setAdapter(adapter);
        // Called after setAdapter so the pager can jump to the tapped image. Before that, it has
        // no pages.
        viewPager.setCurrentItem(position);

    }

    /**
     * Looks only at the direct children of baseDir and returns those whose name equals filename
     * exactly; no subfolders are searched.
     */
    private File[] findFilesByName(File baseDir, final String filename) {
        File[] files = baseDir.listFiles(new FileFilter() {
            public boolean accept(File file) {
                return file.getName().equals(filename);
            }
        });
        // listFiles returns null when the folder does not exist yet
        return files != null ? files : new File[0];
    }

    /**
     * Besides answering, this shows the permission dialog as a side effect when access is missing.
     * It returns false at once instead of waiting for the user.
     */
    public boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("Image_downloader_app", "Permission is granted");
                return true;
            } else {
                openDialogForPermission();
                Log.v("Image_downloader_app", "Permission is revoked");
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.v("Image_downloader_app", "Permission is granted");
            return true;
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The toolbar's up arrow closes this screen; the item is still passed on to super.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, since the request asks for a single permission. On a
        // grant, the user is told to repeat the action.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            CommonMethods.showToast(this, "Click save button again!");
        }
    }

    private void openDialog(File fileToDelete) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are you sure You want to delete this image?");
        builder.setPositiveButton("yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Removes the file for the current page. The matching entry is then dropped at the
                // same pager index so list and disk agree.
                fileToDelete.delete();
                imagesList.remove(viewPager.getCurrentItem());
                // Deleting the last remaining image closes the screen, since the pager would have
                // no pages.
                if (imagesList.size() == 0) {
                    finish();
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Choosing No closes the whole detail screen, not just the dialog.
                finish();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private void openDialogForPermission() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Permission required to access media files.");
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Request code 1; onRequestPermissionsResult does not look at the code and reacts
                // to any grant.
                ActivityCompat.requestPermissions(ImagesDetailActivity.this, new String[]{
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                }, 1);
            }
        });
        // The dialog has only an Ok button, so dismissing it any other way sends no request.
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}
