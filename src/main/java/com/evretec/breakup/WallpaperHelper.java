package com.evretec.breakup;

import android.app.Activity;
import android.widget.Toast;

public class WallpaperHelper {
    /**
     * This app may set the wallpaper from an asset stream directly.
     */
    public static boolean isStreamBlocked() {
        return false;
    }

    /**
     * The helper's own fallback replaces the direct stream only where streams are blocked.
     */
    public static boolean needsFallback() {
        return isStreamBlocked();
    }

    public static void showFallback(Activity activity) {
        Toast.makeText(activity, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
    }
}
