package com.evretec.breakup;

public class MarketLinkHelper {
    /**
     * No market restricts this build.
     */
    public static boolean isRestricted() {
        return false;
    }
}
