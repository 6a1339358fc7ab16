package com.kovacnicaCmsLibrary.models.ads;

import android.app.Activity;
import android.view.View;

import java.util.List;

/**
 * Stand-in for the CMS library's native ad, which can't be had here. The stand-in CmsManager never
 * hands one out, so only the shape the callers use is declared.
 */
public abstract class NativeAd {

    public abstract String getTitle();

    public abstract String getCallToAction();

    public abstract String getImageUrl();

    public abstract String getId();

    public abstract void registerViews(Activity activity, View adView, List<View> clickableViews);

    public abstract View getMustView(Activity activity);
}
