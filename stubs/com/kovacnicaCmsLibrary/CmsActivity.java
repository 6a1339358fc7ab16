package com.kovacnicaCmsLibrary;

import android.app.Activity;

/**
 * Stand-in for the CMS/ad library's base activity, which can't be had here. The stand-in CMS never
 * calls these callbacks by itself; subclasses override the ones they react to.
 */
public class CmsActivity extends Activity {

    public void onCmsOpened(String value) {
    }

    public void onCmsFinished(String value) {
    }

    public void onCmsStarted() {
    }

    public void onCmsBannerReady(String value) {
    }

    public void onCmsBannerHidden(String value) {
    }

    public void onCmsMessage(String msg) {
    }

    public void onCmsExit(String exitPoint) {
    }

    public void onNativeAdReady(String screen) {
    }

    public void onCmsNativeRequest(String screen) {
    }

    public void onCmsEvent(String event) {
    }

    public void onCmsActionStarted(String action) {
    }

    public void onCmsActionHandled(String action) {
    }

    public void onVideoWatched(String location) {
    }
}
