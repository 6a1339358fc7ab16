package com.zenlerix.loaders;

import android.content.Context;

import com.baseball.quiz.appgame.usa.R;
import com.kovacnicaCmsLibrary.CmsManager;
import com.zenlerix.managers.CmsHandler;

import org.json.JSONObject;

/**
 * Asks the CMS ahead of time for the menu's native ad when the config (the settings QuestionLoader
 * keeps in GameConfig.loaderSettings) shows natives on the menu. The ad itself is placed later by
 * MainActivity.onNativeAdReady.
 */
public class NativeAdLoader {
    private final Context context;
    private final Object settings;

    public NativeAdLoader(Context context, Object settings) {
        this.context = context;
        this.settings = settings;
    }

    public void load() {
        if (!(settings instanceof JSONObject) || !"YES".equals(((JSONObject) settings).optString("nativesHome")) || CmsManager.shouldHideNatives())
            return;
        // CmsHandler gives null for the application context, which MainActivity passes.
        CmsManager.getNativeAd(CmsHandler.getInstance(context), context.getString(R.string.cms_native));
    }
}
