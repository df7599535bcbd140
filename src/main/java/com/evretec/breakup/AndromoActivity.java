/*
 * Base for the app's screens: onCreate lets the subclass set its layout first, then, if the
 * subclass enables a toolbar, installs the view ToolbarResolver names as the support action bar.
 * Subclasses answer the abstract hooks for analytics labels, parent screens, window colour
 * handling and detail status. setToolbarTitle only has an effect after super.onCreate has
 * installed that bar.
 */
package com.evretec.breakup;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import java.util.Locale;

public abstract class AndromoActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must exist before the toolbar lookup below, which otherwise returns null.
        setContentView();
        if(isToolbarEnabled()) {
            setSupportActionBar(findViewById(ToolbarResolver.resolveId(this)));
        }
    }

    protected void setToolbarTitle(int titleId) {
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setTitle(titleId);
        }
    }

    public void onDelayedAdLoad() {
    }

    protected abstract String getActivityTypeForAnalytics();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract boolean getHandleCustomWindowColor();

    public abstract String[] getParentClassNamesArray();

    protected abstract boolean isParentReachable();

    protected abstract boolean isToolbarEnabled();

    protected abstract boolean isDetailActivity();

    protected abstract void setContentView();

    static class ThemeChecker {
        /**
         * Whether the name of the application's theme contains the given word, case ignored.
         */
        boolean check(Context context, String word) {
            int themeId = context.getApplicationInfo().theme;
            // An app without a theme reports id 0, which names no resource entry, so such an app
            // matches no word.
            if(themeId == 0) {
                return false;
            }
            String name = context.getResources().getResourceEntryName(themeId);
            return name.toLowerCase(Locale.US).contains(word.toLowerCase(Locale.US));
        }
    }
}
