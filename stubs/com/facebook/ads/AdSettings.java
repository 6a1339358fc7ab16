package com.facebook.ads;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Facebook Audience Network settings, which can't be had here: no ads are shown,
 * so the test device ids are only kept.
 */
public class AdSettings {

    static final List<String> testDevices = new ArrayList<>();

    public static void addTestDevice(String deviceIdHash) {
        testDevices.add(deviceIdHash);
    }
}
