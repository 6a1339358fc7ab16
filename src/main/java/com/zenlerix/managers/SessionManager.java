package com.zenlerix.managers;

import android.content.Context;
import android.util.Log;

/**
 * Records each start of the app: how many sessions there were and when the last one began.
 */
public class SessionManager {
    private static SessionManager instance;

    public static synchronized SessionManager getInstance() {
        if (instance == null)
            instance = new SessionManager();
        return instance;
    }

    public void start(Context context, Object userData) {
        PreferenceStore store = PreferenceStore.getInstance(context);
        int sessions = store.getInt("sessionCountValue", 0) + 1;
        store.putInt("sessionCountValue", sessions);
        store.getPreferences().edit().putLong("lastSessionStartValue", System.currentTimeMillis()).apply();
        Log.i("SessionManager", "session " + sessions + " started for " + userData);
    }
}
