package com.evretec.breakup;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: does the Android launcher's part, `mvn test -Dtest=LaunchApp`, and prints what the
 * screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    /** Resolves the launcher activity from the manifest and starts it as the launcher would. */
    static Gallery91239 launch() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<?> activityClass = Class.forName(intent.getComponent().getClassName());
        return (Gallery91239)Robolectric.buildActivity(activityClass.asSubclass(Gallery91239.class), intent).setup().get();
    }

    @Test
    public void start() throws Exception {
        Gallery91239 gallery = launch();
        RecyclerView grid = (RecyclerView)gallery.findViewById(R.id.recycler);
        System.out.println("Title: " + gallery.getSupportActionBar().getTitle());
        System.out.println("Thumbnails: " + grid.getAdapter().getItemCount());
    }
}
