package com.zenlerix;

import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The application under Robolectric, the app's host here. The host knows the app's media, so
 * MediaPlayer.create answers a player as on a device; then UIApplication starts as written.
 */
public class HostApplication extends UIApplication {
    @Override
    public void onCreate() {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(4000, 0));
        super.onCreate();
    }
}
