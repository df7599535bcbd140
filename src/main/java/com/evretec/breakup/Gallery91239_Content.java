/*
 * Full-screen photo viewer: after the base class has set the photo_content_main layout and
 * toolbar, onCreate reads the position from the intent and maps it through the
 * Gallery91239_photo_files array to a file name. It then decodes that asset, found under
 * Gallery91239's asset path, into the photo view without any sampling.
 */
package com.evretec.breakup;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shows the full-size photo at the position that the gallery hands on as "index_position".
 */
public class Gallery91239_Content extends AndromoActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must follow super.onCreate, which installs the action bar; before that the bar is null
        // and the title would be skipped.
        setToolbarTitle(R.string.Gallery91239_activity_title);

        // An intent without the extra falls back to the first photo.
        int position = getIntent().getIntExtra("index_position", 0);
        String[] fileNames = getResources().getStringArray(R.array.Gallery91239_photo_files);
        ImageView photo = findViewById(R.id.photo);
        try {
            // A position outside the array throws ArrayIndexOutOfBoundsException, which the
            // IOException catch below does not cover.
            InputStream in = getAssets().open(Gallery91239.ASSETS_IMAGE_PATH + fileNames[position]);
            try {
                photo.setImageBitmap(BitmapFactory.decodeStream(in));
            }
            finally {
                in.close();
            }
        }
        catch(IOException e) {
            // If the asset can't be opened or read, the screen still shows, just without an image.
            e.printStackTrace();
        }
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery91239_activity_title);
    }

    @Override
    protected boolean getHandleCustomWindowColor() { return false; }

    @Override
    public String[] getParentClassNamesArray() {
        return new String[] { Gallery91239.class.getName() };
    }

    @Override
    protected boolean isParentReachable() { return true; }

    @Override
    protected boolean isToolbarEnabled() { return true; }

    @Override
    protected boolean isDetailActivity() { return true; }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_content_main);
    }
}
