/*
 * Stand-in for the watch SDK's extension utility library, which no registry serves here: only
 * what this project calls, written from its callers.
 */
package com.sonyericsson.extras.liveware.extension.util;

import android.content.ContentResolver;
import android.content.Context;

public final class ExtensionUtils {

    private ExtensionUtils() {
    }

    /** The android.resource:// URI of one of the app's resources, from which the host loads it. */
    public static String getUriString(Context context, int resourceId) {
        return ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + resourceId;
    }
}
