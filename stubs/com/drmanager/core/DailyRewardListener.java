package com.drmanager.core;

/**
 * Stand-in for the daily-reward library's listener, which can't be had here.
 */
public interface DailyRewardListener {

    void onTick(long millisLeft);

    void onRewardAvailable();
}
