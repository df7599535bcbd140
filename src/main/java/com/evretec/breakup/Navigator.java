/*
 * Starts the given intent from the given activity, adding nothing.
 */
package com.evretec.breakup;

import android.app.Activity;
import android.content.Intent;

public class Navigator {
    public static void start(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
