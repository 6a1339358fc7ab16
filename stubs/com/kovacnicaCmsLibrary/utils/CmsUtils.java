package com.kovacnicaCmsLibrary.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Stand-in for the CMS library's utilities, which can't be had here.
 */
public class CmsUtils {

    /**
     * A release build is one whose manifest is not debuggable.
     */
    public static boolean isReleaseBuild(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0;
    }
}
