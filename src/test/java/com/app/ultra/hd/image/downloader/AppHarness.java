package com.app.ultra.hd.image.downloader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.app.ultra.hd.image.downloader.db.DatabaseClient;
import com.app.ultra.hd.image.downloader.network.GoogleImageSearchApi;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import imagesearch.ImageSearchStub;

/** Starts the app as its host does, against the search stand-in, and waits on its threads. */
public final class AppHarness {

    private static ImageSearchStub sampleStub;

    private AppHarness() {
    }

    /** Points GoogleImageSearchApi at a stand-in serving folder. */
    public static ImageSearchStub serve(File folder) throws Exception {
        ImageSearchStub stub = ImageSearchStub.start(folder, 0);
        System.setProperty(GoogleImageSearchApi.BASE_URL_PROPERTY, stub.baseUrl());
        return stub;
    }

    /** Points GoogleImageSearchApi at the stand-in serving stubs/images. */
    public static void serveSamples() throws Exception {
        if (sampleStub == null) {
            sampleStub = ImageSearchStub.start(new File("stubs/images"), 0);
        }
        System.setProperty(GoogleImageSearchApi.BASE_URL_PROPERTY, sampleStub.baseUrl());
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Resolves the manifest's launcher activity and starts it. */
    public static ActivityController<? extends Activity> launch() throws Exception {
        Intent intent = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(launcher, intent).setup();
    }

    /** Starts the activity that the app asked the host to start last. */
    public static <T extends Activity> T next(Class<T> type) {
        Intent intent = shadowOf((android.app.Application) context()).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main looper, in real and in looper time, until condition holds (10 s at most). */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within 10 s");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Closes the app's database, which outlives one test's application otherwise. */
    public static void closeDatabase() throws Exception {
        Field instance = DatabaseClient.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        DatabaseClient client = (DatabaseClient) instance.get(null);
        if (client != null) {
            client.getAppDatabase().close();
            instance.set(null, null);
        }
    }
}
