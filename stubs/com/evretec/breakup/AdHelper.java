// Stand-in for the ad network, which is not rebuilt here: it loads no ad and leaves the slot empty.
package com.evretec.breakup;

import android.app.Activity;
import android.widget.LinearLayout;

public class AdHelper {
    public static void loadAd(Activity activity, LinearLayout layout) {
    }
}
