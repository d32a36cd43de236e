/*
 * Covers the image detail screen reached by tapping the first home image: saving through the
 * download bottom sheet, sharing the saved file, a download whose source has vanished, setting the
 * wallpaper, and saving without storage permission. openFirstHomeImage keeps the main activity's
 * controller in the static field main so a test can later pause and resume it. shown reads the
 * result back from the intent extras the grid sent. clickSaveThenDownload presses save and then
 * the sheet's download button. Saved files land in a folder named after the package under external
 * storage.
 */
package com.app.ultra.hd.image.downloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.app.ultra.hd.image.downloader.ui.ImagesDetailActivity;
import com.app.ultra.hd.image.downloader.ui.bottomsheet.DownloadBottomSheetFragment;
import com.app.ultra.hd.image.downloader.ui.models.GoogleSearchResult;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImagesDetailActivityTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    static File savedFolder() {
        return new File(Environment.getExternalStorageDirectory(), "com.app.ultra.hd.image.downloader");
    }

    /**
     * Each call of openFirstHomeImage replaces this controller, and the share test later uses it
     * to pause and resume the main screen.
     */
    private static ActivityController<? extends Activity> main;

    /** From the app's start, taps the home grid's image at list index 0 and opens its detail. */
    static ImagesDetailActivity openFirstHomeImage() throws Exception {
        main = AppHarness.launch();
        RecyclerView grid = MainActivityTest.homeGrid((MainActivity) main.get());
        // Adapter position 1 is the first image, since position 0 is the grid's search cell.
        AppHarness.idleUntil(() -> grid.findViewHolderForAdapterPosition(1) != null);
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        return AppHarness.next(ImagesDetailActivity.class);
    }

    static GoogleSearchResult shown(ImagesDetailActivity detail) {
        // The whole result list and the tapped index travel as extras; with the default of -1, a
        // missing position extra would make get throw.
        List<GoogleSearchResult> list = (List<GoogleSearchResult>) detail.getIntent().getSerializableExtra("parse_images_list_object_key");
        return list.get(detail.getIntent().getIntExtra("parse_images_position_object_key", -1));
    }

    static DownloadBottomSheetFragment clickSaveThenDownload(ImagesDetailActivity detail) {
        detail.findViewById(R.id.save_button).performClick();
        // The first attached fragment is taken to be the sheet, which holds only while no other
        // fragment is attached to the detail activity.
        AppHarness.idleUntil(() -> !detail.getSupportFragmentManager().getFragments().isEmpty());
        DownloadBottomSheetFragment sheet = (DownloadBottomSheetFragment) detail.getSupportFragmentManager().getFragments().get(0);
        sheet.requireView().findViewById(R.id.download_button).performClick();
        return sheet;
    }

    @Test
    public void saveDownloadsTheImageAndShareThenSendsTheSavedFile() throws Exception {
        shadowOf((Application) AppHarness.context()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppHarness.serveSamples();
        ImagesDetailActivity detail = openFirstHomeImage();
        GoogleSearchResult image = shown(detail);

        DownloadBottomSheetFragment sheet = clickSaveThenDownload(detail);
        // The saved name is the title with spaces turned into underscores, plus a dot and the
        // format; a title "a b" with format jpg gives a_b.jpg.
        File saved = new File(savedFolder(), image.title.replace(" ", "_") + "." + image.format);
        // This waits until the sheet's dialog is gone before the bytes are compared.
        AppHarness.idleUntil(() -> sheet.getDialog() == null);
        // Byte-for-byte equality with the served file shows the image is stored unchanged.
        assertArrayEquals(Files.readAllBytes(new File("stubs/images", image.sourceUrl).toPath()), Files.readAllBytes(saved.toPath()));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Image saved"));
        // Pausing and resuming main lets the saved tab reload, after which it must list exactly
        // one file.
        main.pause().resume();
        Tab3FragmentTest.openSavedTab((MainActivity) main.get(), 1);

        detail.findViewById(R.id.share_button).performClick();
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        // The share goes out wrapped in a chooser, so the actual send intent is the chooser's
        // EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The saved file is handed over as a content URI under the app's FileProvider authority
        // rather than as a file path.
        assertEquals("com.app.ultra.hd.image.downloader.fileprovider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("/" + saved.getName()));
    }

    @Test
    public void aFailedDownloadToastsAndLeavesNoFile() throws Exception {
        shadowOf((Application) AppHarness.context()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The file is copied in under a name the home query matches. It is deleted once the grid
        // shows it, so the later download asks for a missing file.
        File gone = temp.newFile("ultra_hd_wallpaper_4k_gone.jpg");
        Files.copy(new File("stubs/images/ultra_hd_wallpaper_4k_mountain.jpg").toPath(), gone.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        AppHarness.serve(temp.getRoot());
        ImagesDetailActivity detail = openFirstHomeImage();
        assertTrue(gone.delete());

        clickSaveThenDownload(detail);
        AppHarness.idleUntil(() -> "Download failed".equals(ShadowToast.getTextOfLatestToast()));
        String[] left = savedFolder().list();
        // list returns null when the folder does not exist, so null counts as no files.
        assertEquals(0, left == null ? 0 : left.length);
    }

    @Test
    public void setAsWallpaperStreamsTheImageIntoWallpaperManager() throws Exception {
        AppHarness.serveSamples();
        ImagesDetailActivity detail = openFirstHomeImage();
        detail.findViewById(R.id.set_wallpaper).performClick();
        // the image is fetched off the main thread, which tells the result once it is back
        assertNull(ShadowToast.getTextOfLatestToast());
        AppHarness.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("This image is set as wallpaper", ShadowToast.getTextOfLatestToast());
        // The shadow WallpaperManager keeps the bitmap set for FLAG_SYSTEM, so a non-null bitmap
        // shows the image reached it.
        assertNotNull(shadowOf(WallpaperManager.getInstance(detail)).getBitmap(WallpaperManager.FLAG_SYSTEM));
    }

    @Test
    public void withoutStoragePermissionSaveShowsThePermissionDialog() throws Exception {
        AppHarness.serveSamples();
        ImagesDetailActivity detail = openFirstHomeImage();
        detail.findViewById(R.id.save_button).performClick();
        // Without the permission, the click shows an AlertDialog, adds no bottom sheet and creates
        // no folder.
        assertTrue(((AlertDialog) ShadowDialog.getLatestDialog()).isShowing());
        assertTrue(detail.getSupportFragmentManager().getFragments().isEmpty());
        assertFalse(savedFolder().exists());
    }
}
