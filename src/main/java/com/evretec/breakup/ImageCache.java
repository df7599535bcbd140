package com.evretec.breakup;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One cache of decoded thumbnails for the whole app, keyed by asset path, sized to an eighth of
 * the app's memory class.
 */
public class ImageCache {
    private static ImageCache instance = null;

    private final LruCache<String, BitmapDrawable> cache;
    private final ExecutorService executor = Executors.newFixedThreadPool(2);

    private ImageCache(int maxKilobytes) {
        cache = new LruCache<String, BitmapDrawable>(maxKilobytes) {
            @Override
            protected int sizeOf(String key, BitmapDrawable value) {
                return Math.max(1, value.getBitmap().getByteCount() / 1024);
            }
        };
    }

    public static synchronized ImageCache get(Context context) {
        if(instance == null) {
            ActivityManager am = (ActivityManager)context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            instance = new ImageCache(am.getMemoryClass() * 1024 / 8);
        }
        return instance;
    }

    /**
     * Returns the cached drawable, or starts the loader in the background and returns null.
     */
    public BitmapDrawable load(String path, ThumbnailLoader loader) {
        BitmapDrawable drawable = cache.get(path);
        if(drawable == null) {
            executor.execute(loader);
        }
        return drawable;
    }

    void put(String path, BitmapDrawable drawable) {
        cache.put(path, drawable);
    }
}
