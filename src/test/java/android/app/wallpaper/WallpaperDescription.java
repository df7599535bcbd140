// Test-only placeholder for a framework class that Android SDK 36 adds: Robolectric 4.18.1's
// WallpaperManager shadow names it in its signatures, and SDK 35, which the tests run on, lacks it.
package android.app.wallpaper;

public final class WallpaperDescription {
}
