package com.zenlerix.util;

import android.app.Activity;
import android.app.ProgressDialog;

import com.kovacnicaCmsLibrary.CmsManager;

/**
 * Shows CMS actions (such as the app-start ad) unless a CMS screen is already open, optionally
 * behind a loading spinner until the action opens.
 */
public class CmsHelper {
    private static CmsHelper instance;

    private boolean cmsOpen;
    private ProgressDialog loadingDialog;

    public static synchronized CmsHelper getInstance() {
        if (instance == null)
            instance = new CmsHelper();
        return instance;
    }

    public void onCmsOpened() {
        cmsOpen = true;
        hideLoading();
    }

    public void onCmsFinished() {
        cmsOpen = false;
        hideLoading();
    }

    public void showAction(Activity activity, String tag, boolean showLoading) {
        if (cmsOpen)
            return;
        if (showLoading)
            loadingDialog = ProgressDialog.show(activity, null, null, true);
        if (!CmsManager.showAd(activity, tag))
            hideLoading();
    }

    private void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
        loadingDialog = null;
    }
}
