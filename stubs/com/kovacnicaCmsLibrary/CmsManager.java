package com.kovacnicaCmsLibrary;

import android.app.Activity;
import android.view.ViewGroup;

import com.kovacnicaCmsLibrary.models.ads.NativeAd;

/**
 * Stand-in for the CMS/ad library, which can't be had here: shows no ad. Every request answers
 * "nothing shown", so the callers take their no-ad branches; no callback is ever sent.
 */
public class CmsManager {

    static boolean cmsFromServer;
    static boolean crossPromotion;

    public static void init(boolean fromServer, boolean crossPromo) {
        cmsFromServer = fromServer;
        crossPromotion = crossPromo;
    }

    public static boolean showAd(Activity activity, String tag) {
        return false;
    }

    public static boolean showVideo(Activity activity, String tag) {
        return false;
    }

    public static ViewGroup getBanner(Activity activity, String tag) {
        return null;
    }

    public static NativeAd getNativeAd(Activity activity, String tag) {
        return null;
    }

    public static void onNativeAdShown(Activity activity, String adId) {
    }

    public static boolean shouldHideNatives() {
        return false;
    }
}
