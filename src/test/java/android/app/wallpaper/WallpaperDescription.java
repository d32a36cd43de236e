package android.app.wallpaper;

/**
 * Stand-in for an Android 16 class that Robolectric 4.18.1's ShadowWallpaperManager names in its
 * signatures but android-all 15 lacks; without it WallpaperManager cannot load under SDK 35.
 */
public final class WallpaperDescription {
}
