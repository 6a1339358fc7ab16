package com.drmanager.core;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/**
 * Stand-in for the daily-reward library, which can't be had here. The time of the next reward is
 * kept in SharedPreferences; while listeners are registered a once-a-second tick on the main looper
 * reports the time left, and when it runs out they hear onRewardAvailable and a notification is
 * posted.
 */
public class DailyRewardManager {

    private static final String CHANNEL = "daily_reward";
    private static DailyRewardManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ArrayList<DailyRewardListener> listeners = new ArrayList<>();
    private Context context;
    private int iconRes;
    private String title;
    private String text;
    /** True while a countdown is running, so only a reward that falls due during it is notified. */
    private boolean counting;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long left = nextRewardTime(context) - System.currentTimeMillis();
            for (DailyRewardListener listener : new ArrayList<>(listeners)) {
                if (left > 0) listener.onTick(left);
                else listener.onRewardAvailable();
            }
            if (left > 0) {
                counting = true;
                handler.postDelayed(this, 1000);
            } else {
                if (counting) postNotification();
                counting = false;
            }
        }
    };

    public static DailyRewardManager getInstance() {
        if (instance == null) instance = new DailyRewardManager();
        return instance;
    }

    /** Keeps what the notification shows; a new install gets a reward at once. The interval is given again to scheduleNextReward. */
    public void init(Context context, int mode, int intervalMs, int iconRes, String title, String text, String text2, int flags) {
        this.context = context.getApplicationContext();
        this.iconRes = iconRes;
        this.title = title;
        this.text = text;
        if (!prefs(context).contains("nextRewardTime"))
            prefs(context).edit().putLong("nextRewardTime", System.currentTimeMillis()).apply();
    }

    public void addListener(DailyRewardListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
        restart();
    }

    public void removeListener(DailyRewardListener listener) {
        listeners.remove(listener);
        if (listeners.isEmpty()) {
            handler.removeCallbacks(tick);
            counting = false;
        }
    }

    public boolean isRewardAvailable(Context context) {
        return nextRewardTime(context) <= System.currentTimeMillis();
    }

    public void scheduleNextReward(Context context, int intervalMs) {
        this.context = context.getApplicationContext();
        prefs(context).edit().putLong("nextRewardTime", System.currentTimeMillis() + intervalMs).apply();
        restart();
    }

    private void restart() {
        handler.removeCallbacks(tick);
        if (!listeners.isEmpty() && context != null) handler.post(tick);
    }

    private static long nextRewardTime(Context context) {
        return prefs(context).getLong("nextRewardTime", 0);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("daily_reward", Context.MODE_PRIVATE);
    }

    private void postNotification() {
        if (iconRes == 0) return; // init has not run in this process: nothing to show
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, title, NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(iconRes).setContentTitle(title).setContentText(text).setAutoCancel(true);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null)
            builder.setContentIntent(PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_IMMUTABLE));
        manager.notify(1, builder.build());
    }
}
