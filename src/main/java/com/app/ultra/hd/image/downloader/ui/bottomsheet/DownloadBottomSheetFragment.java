/*
 * Reads the GoogleSearchResult passed under "image_object" in onCreate, shows its title and pixel
 * size, and starts a download when the button is tapped. The button stays disabled meanwhile;
 * download runs saveImage on an io thread and returns to the main thread, where success shows the
 * saved path in a toast and dismisses the sheet, and failure logs, shows a toast and re-enables
 * the button. saveImage builds the target file, fetches originalUrl with OkHttp and streams the
 * body to disk.
 */
package com.app.ultra.hd.image.downloader.ui.bottomsheet;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.app.ultra.hd.image.downloader.R;
import com.app.ultra.hd.image.downloader.ui.models.GoogleSearchResult;
import com.app.ultra.hd.image.downloader.utils.CommonMethods;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Shows the image's title and size and downloads it into the app's folder on external storage,
 * under the name ImagesDetailActivity's Share looks for.
 */
public class DownloadBottomSheetFragment extends BottomSheetDialogFragment {

    /**
     * Set in onCreate, before onCreateView reads it.
     */
    private GoogleSearchResult image;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireArguments throws if the sheet was shown without arguments; the result must have
        // been stored with putSerializable under this same key.
        image = (GoogleSearchResult) requireArguments().getSerializable("image_object");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_download_bottom_sheet, container, false);
        ((TextView) root.findViewById(R.id.download_title)).setText(image.title);
        ((TextView) root.findViewById(R.id.download_size)).setText(image.width + " x " + image.height);
        final Button downloadButton = root.findViewById(R.id.download_button);
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling first stops a second tap from starting a parallel download into the
                // same file.
                downloadButton.setEnabled(false);
                download(downloadButton);
            }
        });
        return root;
    }

    private void download(final Button downloadButton) {
        // The application context outlives the sheet, so the toasts still work after it is
        // dismissed.
        final Context context = requireContext().getApplicationContext();
        // fromCallable defers saveImage until subscription, and subscribeOn(io) keeps the network
        // and disk work off the main thread.
        Observable.fromCallable(new Callable<File>() {
            @Override
            public File call() throws IOException {
                return saveImage();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<File>() {
                    @Override
                    public void call(File file) {
                        CommonMethods.showToast(context, "Image saved to " + file.getAbsolutePath());
                        // Allowing state loss lets dismissal go through even when the result
                        // arrives after the host has saved its state.
                        dismissAllowingStateLoss();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.e("appdev", "Download failed " + throwable.getMessage());
                        CommonMethods.showToast(context, "Download failed");
                        // Re-enabled only on failure, so the user can retry.
                        downloadButton.setEnabled(true);
                    }
                });
    }

    /**
     * Writes originalUrl's bytes to <external storage>/com.app.ultra.hd.image.downloader/title.format,
     * with the title's spaces as "_". A failed download leaves no file behind.
     */
    private File saveImage() throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), "com.app.ultra.hd.image.downloader");
        // mkdirs is tried only when the folder is missing, and a false result from it becomes an
        // IOException.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        // e.g. title "red car" with format "jpg" becomes red_car.jpg; an existing file of that
        // name is overwritten.
        File file = new File(dir, image.title.replace(" ", "_") + "." + image.format);
        Request request = new Request.Builder().url(image.originalUrl).get().build();
        // try-with-resources closes the response, releasing its connection, on every path.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("bad http status code:" + response.code());
            }
            // Streams in 8 KB chunks so a large image never has to fit in memory at once.
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
        } catch (IOException | RuntimeException e) {
            // After cleanup the same exception is rethrown, so download's error action receives
            // it.
            file.delete();
            throw e;
        }
        return file;
    }
}
