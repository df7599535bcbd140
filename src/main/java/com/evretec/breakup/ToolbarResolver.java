package com.evretec.breakup;

import android.app.Activity;

public class ToolbarResolver {
    /**
     * The id of the toolbar that every screen's layout holds.
     */
    public static int resolveId(Activity activity) {
        return R.id.toolbar;
    }
}
