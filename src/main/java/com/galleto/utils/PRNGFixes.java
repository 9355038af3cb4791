package com.galleto.utils;

import android.os.Build;

/**
 * Fix of the platform's SecureRandom seeding, needed on Android 4.1-4.3 (API 16-18) before keys
 * are made or requests sent. The manifest's minSdkVersion is 21, so no device that needs it can
 * install the app: only the guard is left.
 */
public final class PRNGFixes {

    private PRNGFixes() {
    }

    public static void apply() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // nothing to fix on this platform
            return;
        }
    }
}
