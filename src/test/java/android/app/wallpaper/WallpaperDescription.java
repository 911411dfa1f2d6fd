package android.app.wallpaper;

/**
 * Robolectric 4.18.1's ShadowWallpaperManager names this API 36 class in its methods; SDK 35's
 * android-all lacks it, so without it WallpaperManager cannot load under the test host.
 */
public final class WallpaperDescription {
}
