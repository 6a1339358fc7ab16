package com.zenlerix;

import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The application under Robolectric, the app's host here. The host knows the app's media, so
 * MediaPlayer.create answers a player as on a device; then UIApplication starts as written.
 */
public class HostApplication extends UIApplication {
    @Override
    public void onCreate() {
        // Ten minutes, so the looping music never comes round in a test: the shadow doubles a
        // looping player's pending events at each loop, and the queue soon swamps the looper.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        super.onCreate();
    }
}
