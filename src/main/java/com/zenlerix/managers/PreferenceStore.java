/*
 * Wraps one private SharedPreferences file in a singleton per application context, with typed
 * getters and setters, integer lists stored as comma-joined text, and listeners for coin changes.
 * The change listener registered in the constructor passes only the coinsEarnedValue key on to the
 * added Listeners. It therefore hears every write of that key, including writes made straight
 * through getPreferences. The put methods use apply, which updates memory at once and writes to
 * disk later.
 */
package com.zenlerix.managers;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's one SharedPreferences file. Listeners hear of every change of the stored coins,
 * whoever writes them.
 */
public class PreferenceStore {
    public interface Listener {
        void onCoinsUpdated();
    }

    private static final String FILE_NAME = "quizPreferences";
    private static PreferenceStore instance;

    private final Context context;
    private final SharedPreferences preferences;
    /**
     * Held strongly until removeListener; addListener skips a listener that is already present.
     */
    private final ArrayList<Listener> listeners = new ArrayList<Listener>();
    // Kept in a field: SharedPreferences holds its change listeners only weakly.
    private final SharedPreferences.OnSharedPreferenceChangeListener changeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            if ("coinsEarnedValue".equals(key)) {
                // Loops over a copy, so a listener may add or remove listeners during its callback
                // without a ConcurrentModificationException.
                for (Listener listener : new ArrayList<Listener>(listeners))
                    listener.onCoinsUpdated();
            }
        }
    };

    private PreferenceStore(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        preferences.registerOnSharedPreferenceChangeListener(changeListener);
    }

    public static synchronized PreferenceStore getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // A different application context gets a new store; the old instance is dropped from this
        // field.
        if (instance == null || instance.context != appContext)
            instance = new PreferenceStore(appContext);
        return instance;
    }

    public void addListener(Listener listener) {
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        // Reads through this store see the new value immediately, even before the disk write ends.
        preferences.edit().putInt(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    /** A list stored by putList, empty when there is none. */
    public ArrayList<Integer> getList(String key) {
        ArrayList<Integer> list = new ArrayList<Integer>();
        // A missing key reads as "", and splitting that yields one empty item, which the length
        // check skips, so the result is an empty list. "3,0,12" gives [3, 0, 12]. An item that is
        // not an integer throws NumberFormatException.
        for (String item : preferences.getString(key, "").split(",")) {
            if (item.length() > 0)
                list.add(Integer.valueOf(item));
        }
        return list;
    }

    public void putList(String key, List<Integer> list) {
        StringBuilder builder = new StringBuilder();
        for (Integer item : list) {
            // A comma goes only before the second and later items: [3, 0, 12] becomes "3,0,12",
            // and an empty list becomes "", which getList reads back as empty.
            if (builder.length() > 0)
                builder.append(',');
            builder.append(item);
        }
        putString(key, builder.toString());
    }

    /** What a session is recorded for: the player's name ("Guest" before registering). */
    public Object getUserData() {
        // Returns the stored name as a String, typed as Object.
        return getString("usernameValue", "Guest");
    }
}
