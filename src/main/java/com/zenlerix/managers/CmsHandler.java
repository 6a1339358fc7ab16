package com.zenlerix.managers;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

/**
 * Finds the activity behind a context, such as a dialog's, for the CMS calls that need one.
 */
public class CmsHandler {
    /** The activity, or null for a context that has none (the application context). */
    public static Activity getInstance(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity)
                return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
