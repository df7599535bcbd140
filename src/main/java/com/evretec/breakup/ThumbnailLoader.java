/*
 * Background half of thumbnail loading: ImageCache.load hands this runnable to its worker pool.
 * run decodes the asset with a bounds-only pass and then a sampled pass, puts the result in the
 * shared cache, and posts the view update to the main looper, the only thread allowed to touch
 * views. The caller must tag the view with the path before the loader runs.
 */
package com.evretec.breakup;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes one asset in the background, sampled down to about the view's size, and caches it.
 * The view gets the drawable only while its tag still names this asset; the tag is then cleared.
 */
public class ThumbnailLoader implements Runnable {
    private final ImageView view;
    private final String path;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ThumbnailLoader(ImageView view, String path) {
        this.view = view;
        this.path = path;
    }

    @Override
    public void run() {
        // A failed decode caches nothing, so a later load for the same path starts a new attempt.
        final BitmapDrawable drawable = decode();
        if(drawable == null) {
            return;
        }
        // Cached before posting, so a later bind for this path gets a hit even if this view has
        // moved on to another asset.
        ImageCache.get(view.getContext()).put(path, drawable);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if(path.equals(view.getTag())) {
                    view.setImageDrawable(drawable);
                    view.setTag(null);
                }
            }
        });
    }

    private BitmapDrawable decode() {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Missing layout params or a non-positive width such as MATCH_PARENT turn off sampling, so
        // the asset decodes at full size.
        int size = params != null ? params.width : 0;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // The bounds pass fills outWidth and outHeight without allocating pixels.
            decodeAsset(options);
            options.inSampleSize = 1;
            // Doubles while one more halving keeps both sides at least size. For example, 1000x800
            // with size 200 goes to 2, then 4, and stops before 8 since 800/8 is 100, so it
            // decodes at 250x200.
            while(size > 0 && options.outWidth / (options.inSampleSize * 2) >= size
                    && options.outHeight / (options.inSampleSize * 2) >= size) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            Bitmap bitmap = decodeAsset(options);
            return bitmap != null ? new BitmapDrawable(view.getResources(), bitmap) : null;
        }
        catch(IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private Bitmap decodeAsset(BitmapFactory.Options options) throws IOException {
        // Each pass opens a fresh stream because decoding consumes it.
        InputStream in = view.getContext().getAssets().open(path);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        }
        finally {
            in.close();
        }
    }
}
