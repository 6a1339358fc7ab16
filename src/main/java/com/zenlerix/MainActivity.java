/*
 * Runs the home screen of the quiz: it builds the menu buttons that the game config allows, shows
 * the coin balance and the daily reward countdown, toggles music and sound, and opens the shop,
 * login-loading and leaderboard dialogs. Coins, unlock state, audio switches and the username all
 * live in PreferenceStore, and every handler reads and writes them there rather than caching them.
 * The single isDialogShowing flag keeps at most one dialog open and also blocks game launches
 * while a dialog is up. onCreate builds the fixed views, the first window focus change adds the
 * buy-more-questions view, and onResume and onStop register and remove the daily reward listener.
 * Native ads arrive through CMS callbacks and are drawn into a preset view by showNativeAd.
 */
package com.zenlerix;

import android.app.AlertDialog;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.baseball.quiz.appgame.usa.R;
import com.drmanager.core.DailyRewardListener;
import com.drmanager.core.DailyRewardManager;
import com.kovacnicaCmsLibrary.CmsManager;
import com.kovacnicaCmsLibrary.customComponents.CMSAutoResizeTextView;
import com.kovacnicaCmsLibrary.models.ads.NativeAd;
import com.kovacnicaCmsLibrary.utils.CmsUtils;
import com.leaderboard.LeaderboardClient;
import com.leaderboard.model.RewardItem;
import com.zenlerix.customComponents.AutoResizeTextView;
import com.zenlerix.customComponents.DpConverter;
import com.zenlerix.customComponents.LeaderboardDialog;
import com.zenlerix.customComponents.LoadingDialog;
import com.zenlerix.customComponents.StoreDialog;
import com.zenlerix.customComponents.StringTruncator;
import com.zenlerix.loaders.NativeAdLoader;
import com.zenlerix.managers.GameConfig;
import com.zenlerix.managers.LeaderboardManager;
import com.zenlerix.managers.PreferenceStore;
import com.zenlerix.managers.SessionManager;
import com.zenlerix.managers.SoundPlayer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Registers itself as a listener with PreferenceStore and DailyRewardManager (both removed again
 * in onDestroy and onStop), with the leaderboard client, and with each StoreDialog it opens.
 */
public class MainActivity extends QuizBaseActivity implements LeaderboardClient.Listener, DailyRewardListener, PreferenceStore.Listener, StoreDialog.Listener {

    private LinearLayout centralContainer;
    private RelativeLayout nativeContainer;
    private ImageView musicButton;
    private ImageView soundButton;
    /**
     * Set true once an ad has been drawn and false in hideNativeAd; onNativeAdReady checks it so a
     * newly ready ad does not replace one already on screen.
     */
    boolean nativeAdShown = false;
    /**
     * Set true at the very end of onCreate and cleared when the UI-hidden memory trim arrives.
     */
    boolean isCreated = false;
    private ComponentCallbacks2 trimMemoryCallbacks;

    /**
     * Parsed from a string resource in initViews; a value that is not a plain integer makes
     * Integer.valueOf throw NumberFormatException there.
     */
    int dailyRewardCoins;
    /**
     * Used by the debug alert in onCreate, whose only button just closes the alert.
     */
    DialogInterface.OnClickListener emptyClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
    };

    /**
     * Makes onWindowFocusChanged build the buy-more-questions view once per activity instance.
     */
    boolean isFirstFocus = true;
    /**
     * Set on the first tap of a mode button and cleared in onResume, so repeated taps before this
     * screen pauses cannot start a second game activity.
     */
    boolean isLaunchingGame = false;

    /**
     * Dispatches on the Integer tag set on each button: 1 is time mode, 2 endless mode and 3 the
     * leaderboard. The (int) cast unboxes the tag, so a view without a tag would throw
     * NullPointerException here.
     */
    View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch ((int) view.getTag()) {
                case 0:
                    SoundPlayer.getInstance(getApplicationContext()).play(R.raw.click);
                    // The price comes from a string resource, so with 150 coins and a price of 100
                    // the stored balance becomes 50 and the view is hidden; with 80 coins only a
                    // toast is shown.
                    int userCoins = PreferenceStore.getInstance(getApplicationContext()).getInt("coinsEarnedValue", 0);
                    if (userCoins >= Integer.valueOf(getApplicationContext().getString(R.string.getMoreQuestions))) {
                        PreferenceStore.getInstance(getApplicationContext()).putInt("coinsEarnedValue", userCoins - Integer.valueOf(getApplicationContext().getString(R.string.getMoreQuestions)));
                        coinsEarnedText.setText(String.valueOf(PreferenceStore.getInstance(getApplicationContext()).getInt("coinsEarnedValue", 0)));
                        GameConfig.getInstance().unlockMoreQuestions(getApplicationContext());
                        getMoreQuestionsView.setVisibility(View.GONE);
                    } else
                        Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.no_enough_coins_message), Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    if (!isLaunchingGame && !isDialogShowing) {
                        isLaunchingGame = true;
                        // The mode is written to the GameConfig singleton before the activity
                        // starts, so the started screen can read it from there.
                        GameConfig.getInstance().gameMode = 1;
                        Intent intent = new Intent(MainActivity.this, PlayTimeModeActivity.class);
                        startActivity(intent);
                        SoundPlayer.getInstance(getApplicationContext()).play(R.raw.click);
                        UIApplication.musicActive = false;
                    }
                    break;
                case 2:
                    if (!isLaunchingGame && !isDialogShowing) {
                        isLaunchingGame = true;
                        GameConfig.getInstance().gameMode = 2;
                        Intent intent = new Intent(MainActivity.this, PlayEndlessModeActivity.class);
                        startActivity(intent);
                        SoundPlayer.getInstance(getApplicationContext()).play(R.raw.click);
                        UIApplication.musicActive = false;
                    }

                    break;

                case 3:
                    SoundPlayer.getInstance(getApplicationContext()).play(R.raw.popup_enter);
                    // A stored username of "Guest" (also the default when none is stored) takes
                    // the login path; otherwise the leaderboard dialog needs a network connection.
                    if (PreferenceStore.getInstance(getApplicationContext()).getString("usernameValue", "Guest").equals("Guest"))

                        showLoginDialog();
                    else if (isNetworkAvailable(getApplicationContext()))
                        showRegisterDialog();
                    else Toast.makeText(MainActivity.this, getString(R.string.registerUserError), Toast.LENGTH_SHORT).show();

                    break;
            }
        }
    };


    /**
     * Starts true so that the first timer tick always swaps the background to the waiting image.
     * After that, the swap happens again only once onRewardAvailable has set the flag back.
     */
    boolean isDailyRewardReady = true;
    boolean isDialogShowing = false;

    private View nativeAdView;
    private LinearLayout nativeItemRoot;
    private CMSAutoResizeTextView nativeAdTitle;
    private ImageView nativeAdImage;
    private RelativeLayout mustViewHolder;
    private CMSAutoResizeTextView nativeAdButtonTitle;
    private ProgressBar loadingProgress;
    private LinearLayout dailyRewardContainer;
    private LinearLayout timeContainer;

    private AutoResizeTextView timeLeftText;
    private AutoResizeTextView coinsForDailyRewardText;
    private AutoResizeTextView coinsEarnedText;
    private LinearLayout coinsEarnedContainer;

    /**
     * Must run after setContentView, since every findViewById here depends on the inflated layout.
     */
    private void initViews() {
        nativeAdView = findViewById(R.id.nativeAd);
        nativeItemRoot = (LinearLayout) findViewById(R.id.llNativeItemRoot);
        nativeAdTitle = (CMSAutoResizeTextView) findViewById(R.id.txtNativeAdTitle);
        nativeAdImage = (ImageView) findViewById(R.id.imgNativeAd);
        mustViewHolder = (RelativeLayout) findViewById(R.id.rlMustViewHolder);
        nativeAdButtonTitle = (CMSAutoResizeTextView) findViewById(R.id.txtNativeAdButtonTitle);
        loadingProgress = (ProgressBar) findViewById(R.id.pgLoading);

        dailyRewardContainer = (LinearLayout) findViewById(R.id.dailyRewardContainer);
        // Platform click sounds are turned off on views whose handlers play their own sound, so a
        // tap does not make two sounds.
        dailyRewardContainer.setSoundEffectsEnabled(false);
        dailyRewardContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showShopDialog();
            }
        });
        timeContainer = (LinearLayout) findViewById(R.id.timeContainer);

        timeLeftText = (AutoResizeTextView) findViewById(R.id.timeLeft);
        coinsForDailyRewardText = (AutoResizeTextView) findViewById(R.id.coinsForDailyReward);
        coinsEarnedText = (AutoResizeTextView) findViewById(R.id.coinsEarned);

        coinsEarnedContainer = (LinearLayout) findViewById(R.id.coinsEarnedContainer);
        coinsEarnedContainer.setSoundEffectsEnabled(false);
        coinsEarnedContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showShopDialog();
            }
        });


        centralContainer = (LinearLayout) findViewById(R.id.centralContainer);
        nativeContainer = (RelativeLayout) findViewById(R.id.nativeContainer);
        musicButton = (ImageView) findViewById(R.id.music);
        soundButton = (ImageView) findViewById(R.id.sound);


        soundButton.setSoundEffectsEnabled(false);

        // Icons are picked by building a drawable name such as "music_on" or "music_off";
        // getIdentifier returns 0 if no drawable has that name.
        boolean musicOn = PreferenceStore.getInstance(getApplicationContext()).getBoolean("isMusicOnValue", true);
        musicButton.setSoundEffectsEnabled(false);
        musicButton.setImageResource(getResources().getIdentifier("music_" + (musicOn ? "on" : "off"), "drawable", getPackageName()));
        musicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SoundPlayer.getInstance(getApplicationContext()).play(R.raw.click);

                // The preference is read again at click time rather than taken from musicOn above,
                // so each tap flips whatever state is stored now.
                boolean isMusicOn = PreferenceStore.getInstance(getApplicationContext()).getBoolean("isMusicOnValue", true);

                // The icon shows the new state, which is the opposite of the one just read.
                musicButton.setImageResource(getResources().getIdentifier("music_" + (isMusicOn ? "off" : "on"), "drawable", getPackageName()));
                if (isMusicOn) {
                    PreferenceStore.getInstance(getApplicationContext()).putBoolean("isMusicOnValue", false);
                    // Any exception while stopping, including one from a null player, is caught
                    // and ignored, and the preference stays off either way.
                    try {
                        UIApplication.musicPlayer.stop();
                    } catch (Exception e) {
                    }
                } else {
                    PreferenceStore.getInstance(getApplicationContext()).putBoolean("isMusicOnValue", true);
                    try {
                        // A new looping player is created only when nothing is playing; the old
                        // instance is released first so that its resources are freed before it is
                        // replaced.
                        if (!UIApplication.musicPlayer.isPlaying()) {
                            UIApplication.musicPlayer.release();
                            UIApplication.musicPlayer = MediaPlayer.create(getApplicationContext(), R.raw.bg_music);
                            UIApplication.musicPlayer.setLooping(true); // Set looping
                            UIApplication.musicPlayer.setVolume(100, 100);
                            UIApplication.musicPlayer.start();

                        }

                    } catch (Exception e) {
                    }

                }
            }
        });

        boolean soundOn = PreferenceStore.getInstance(getApplicationContext()).getBoolean("isSoundOnValue", true);
        soundButton.setImageResource(getResources().getIdentifier("sound_" + (soundOn ? "on" : "off"), "drawable", getPackageName()));
        SoundPlayer.getInstance(getApplicationContext()).setEnabled(soundOn);
        soundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same flip as the music button: read the stored state, show and store the
                // opposite.
                boolean soundOn = PreferenceStore.getInstance(getApplicationContext()).getBoolean("isSoundOnValue", true);

                soundButton.setImageResource(getResources().getIdentifier("sound_" + (soundOn ? "off" : "on"), "drawable", getPackageName()));
                // The player is switched to the new state before the click is played, so the click
                // follows the state just chosen.
                SoundPlayer.getInstance(getApplicationContext()).setEnabled(!soundOn);

                PreferenceStore.getInstance(getApplicationContext()).putBoolean("isSoundOnValue", !soundOn);

                SoundPlayer.getInstance(getApplicationContext()).play(R.raw.click);
            }
        });

        dailyRewardCoins = Integer.valueOf(getString(R.string.dailyRewardCoins));

    }

    /**
     * Order matters: the layout is set before initViews looks up views, and the typeface is
     * created before updateTextColors applies it near the end.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Paired with removeListener in onDestroy.
        PreferenceStore.getInstance(getApplicationContext()).addListener(this);
        initViews();
        preloadSounds();
        boldTypeface = Typeface.createFromAsset(getAssets(), "MyriadPro-Bold.otf");
        // The config value is in seconds and is converted to milliseconds; for example 86400
        // becomes 86,400,000. Because the product is an int, values above 2,147,483 seconds
        // overflow.
        int seconds = Integer.valueOf(GameConfig.getInstance().getValue("dailyRewardTime"));
        DailyRewardManager.getInstance().init(getApplicationContext(), 0, seconds * 1000, R.drawable.ic_launcher, getString(R.string.notification_title), getString(R.string.notification_message), getString(R.string.notification_message), 0);
        coinsForDailyRewardText.setText(getString(R.string.dailyRewardCoins));


        // At this point getMoreQuestionsView is still null because it is built on the first focus
        // change, so only the coin text is updated.
        refreshCoins();
        // Buttons are appended in this order: endless, time, then leaderboard. Their tags match
        // the cases in menuClickListener.
        if (GameConfig.getInstance().getValue("endlessMode").equals("YES")) {
            endlessModeButton = new ImageView(this);
            endlessModeButton.setImageResource(getResources().getIdentifier("endless_mode_btn", "drawable", getPackageName()));
            // Vertical padding scales with the screen; with a scaleFactor of 1.5 it is 12 px above
            // and below.
            endlessModeButton.setPadding(0, (int) (8 * UIApplication.scaleFactor), 0, (int) (8 * UIApplication.scaleFactor));
            centralContainer.addView(endlessModeButton);
            endlessModeButton.setTag(2);
            endlessModeButton.setSoundEffectsEnabled(false);
            endlessModeButton.setOnClickListener(menuClickListener);
        }
        if (GameConfig.getInstance().getValue("timeMode").equals("YES")) {
            timeModeButton = new ImageView(this);
            timeModeButton.setImageResource(getResources().getIdentifier("time_mode_btn", "drawable", getPackageName()));
            timeModeButton.setPadding(0, (int) (8 * UIApplication.scaleFactor), 0, (int) (8 * UIApplication.scaleFactor));
            centralContainer.addView(timeModeButton);
            timeModeButton.setTag(1);
            timeModeButton.setSoundEffectsEnabled(false);
            timeModeButton.setOnClickListener(menuClickListener);
        }
        // When both modes are off, only a non-release build shows a debug alert; a release build
        // simply shows no mode buttons.
        if (!GameConfig.getInstance().getValue("endlessMode").equals("YES") && !GameConfig.getInstance().getValue("timeMode").equals("YES")) {
            if (!CmsUtils.isReleaseBuild(getApplicationContext())) {
                new AlertDialog.Builder(this)
                        .setMessage("I ENDLESS MOD I TIME MOD SU ISKLJUCENI !!!")
                        .setNeutralButton("OK", emptyClickListener)
                        .show();
            }
        }
        leaderboardButton = new ImageView(this);
        leaderboardButton.setImageResource(getResources().getIdentifier("leaderboard_btn", "drawable", getPackageName()));
        leaderboardButton.setPadding(0, (int) (8 * UIApplication.scaleFactor), 0, (int) (8 * UIApplication.scaleFactor));
        centralContainer.addView(leaderboardButton);
        leaderboardButton.setTag(3);
        leaderboardButton.setOnClickListener(menuClickListener);


        // Set here and again in onResume, so results still arrive here after another screen has
        // taken over the client.
        LeaderboardManager.getInstance(this).getClient().setListener(this);

        // If the reward can already be collected at launch, the collect background is shown and
        // the countdown hidden until onTick next runs.
        if (DailyRewardManager.getInstance().isRewardAvailable(getApplicationContext())) {
            dailyRewardContainer.setBackgroundResource(getResources().getIdentifier("daily_reward_collect", "drawable", getPackageName()));
            timeLeftText.setVisibility(View.GONE);
            isDailyRewardReady = true;
        }

        updateTextColors();
        SessionManager.getInstance().start(getApplicationContext(), PreferenceStore.getInstance(getApplicationContext()).getUserData());
        // The callback object is kept in a field so onDestroy can unregister the same instance.
        registerComponentCallbacks(trimMemoryCallbacks = new ComponentCallbacks2() {
            @Override
            public void onTrimMemory(int level) {
                // TRIM_MEMORY_UI_HIDDEN is delivered when the app's UI is no longer visible, so
                // the music stops when the user leaves the app.
                if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
                    stopMusic();
                    isCreated = false;
                }
            }

            @Override
            public void onConfigurationChanged(Configuration newConfig) {
            }

            @Override
            public void onLowMemory() {
            }
        });
        isCreated = true;
    }

    /**
     * Static, so it is shared by all instances and replaced on each onCreate; the get-more view
     * and the coin texts read it.
     */
    public static Typeface boldTypeface;

    ImageView endlessModeButton;
    ImageView timeModeButton;
    ImageView leaderboardButton;
    private View getMoreQuestionsView;
    /**
     * Cleared while a purchase click is being handled and set again at its end; the click handler
     * acts only while it is true.
     */
    boolean canBuyMoreQuestions;

    /**
     * The body runs on the first call whatever hasFocus is, because isFirstFocus is cleared
     * straight away.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        super.onWindowFocusChanged(hasFocus);

        if (isFirstFocus) {
            isFirstFocus = false;

            // The view is built only when not everything is unlocked yet and the config offers
            // buying more questions.
            if (!PreferenceStore.getInstance(getApplicationContext()).getBoolean("unlockAllQuestionsValue", false) && GameConfig.getInstance().getValue("buyMoreQuestions").equals("YES")) {
                canBuyMoreQuestions = true;
                getMoreQuestionsView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_tab_add_more_questions, null);
                getMoreQuestionsView.setBackgroundResource(getResources().getIdentifier("get_more_questions_btn", "drawable", getPackageName()));
                // On screens between 6 and 9 inches the width shrinks to 90 percent; with a
                // scaleFactor of 2 that gives 0.9 × 2 × 275 = 495 px against 550 px elsewhere, and
                // a height of 128 px in both cases.
                float screenProportions = 1;
                if (UIApplication.screenDiagonalInches > 6.0 && UIApplication.screenDiagonalInches <= 9.0)
                    screenProportions = 0.9f;
                int viewWidth = (int) (screenProportions * UIApplication.scaleFactor * 275);
                int viewHeight = (int) (64 * UIApplication.scaleFactor);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(viewWidth, viewHeight);
                layoutParams.gravity = Gravity.CENTER;
                getMoreQuestionsView.setLayoutParams(layoutParams);

                // The same 6 to 9 inch range gets 11 units of padding instead of 8, so a
                // scaleFactor of 2 gives 22 px rather than 16 px above and below.
                int top = 8;
                if (UIApplication.screenDiagonalInches > 6.0 && UIApplication.screenDiagonalInches <= 9.0)
                    top = 11;
                int bottom = 8;
                if (UIApplication.screenDiagonalInches > 6.0 && UIApplication.screenDiagonalInches <= 9.0)
                    bottom = 11;

                getMoreQuestionsView.setPadding(0, (int) (top * UIApplication.scaleFactor), 0, (int) (bottom * UIApplication.scaleFactor));
                // Tag 0 matches case 0 of menuClickListener, but this view gets its own click
                // handler below.
                getMoreQuestionsView.setTag(0);
                getMoreQuestionsView.setSoundEffectsEnabled(false);
                ((TextView) getMoreQuestionsView.findViewById(R.id.coinsNeededTextView)).setTypeface(boldTypeface);
                ((TextView) getMoreQuestionsView.findViewById(R.id.coinsNeededTextView)).setTextColor(Color.parseColor("#" + GameConfig.getInstance().getValue("shopRewardForVideoColor")));

                // Added after the buttons from onCreate, so it appears below the leaderboard
                // button.
                centralContainer.addView(getMoreQuestionsView);
                getMoreQuestionsView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The unlock flag is checked again at click time because the shop can
                        // unlock everything while this view is still on screen.
                        if ((canBuyMoreQuestions && !PreferenceStore.getInstance(getApplicationContext()).getBoolean("unlockAllQuestionsValue", false))) {
                            canBuyMoreQuestions = false;
                            int userCoins = PreferenceStore.getInstance(getApplicationContext()).getInt("coinsEarnedValue", 0);

                            // Same arithmetic as case 0: with 120 coins and a price of 100, 20
                            // remain, questions are unlocked and the view is hidden.
                            if (userCoins >= Integer.valueOf(getApplicationContext().getString(R.string.getMoreQuestions))) {
                                PreferenceStore.getInstance(getApplicationContext()).putInt("coinsEarnedValue", userCoins - Integer.valueOf(getApplicationContext().getString(R.string.getMoreQuestions)));
                                GameConfig.getInstance().unlockMoreQuestions(getApplicationContext());
                                getMoreQuestionsView.setVisibility(View.GONE);
                                if (coinsEarnedText != null) {
                                    coinsEarnedText.setText(String.valueOf(PreferenceStore.getInstance(getApplicationContext()).getInt("coinsEarnedValue", 0)));
                                    coinsEarnedText.invalidate();
                                }
                                getMoreQuestionsView.invalidate();
                            } else {
                                Toast.makeText(getApplicationContext(), getString(R.string.no_enough_coins_message), Toast.LENGTH_SHORT).show();
                                // The resource must hold exactly "YES" for a failed purchase to
                                // open the shop.
                                if (getString(R.string.openShopDialogAfterNotEnoughCoins).equals("YES")) {
                                    showShopDialog();
                                }

                            }
                            // The click sound plays after either outcome, and the guard is set
                            // again so the next tap is handled.
                            SoundPlayer.getInstance(getApplicationContext()).play(R.raw.click);
                            canBuyMoreQuestions = true;
                        }
                    }
                });
            }

        }
    }

    /**
     * Config colours are hex strings without the leading '#', such as RRGGBB or AARRGGBB;
     * Color.parseColor throws IllegalArgumentException for anything else.
     */
    private void updateTextColors() {
        timeLeftText.setTextColor(Color.parseColor("#" + GameConfig.getInstance().getValue("timeColor")));
        coinsForDailyRewardText.setTextColor(Color.parseColor("#" + GameConfig.getInstance().getValue("rewardCoinsColor")));
        coinsEarnedText.setTextColor(Color.parseColor("#" + GameConfig.getInstance().getValue("coinsColor")));

        timeLeftText.setTypeface(boldTypeface);
        coinsForDailyRewardText.setTypeface(boldTypeface);
        coinsEarnedText.setTypeface(boldTypeface);
    }


    /**
     * Preloads the sound effects used by the game screens and allows up to 15 of them to play at
     * once.
     */
    private void preloadSounds() {
        SoundPlayer.getInstance(getApplicationContext()).setMaxStreams(15);
        SoundPlayer.getInstance(getApplicationContext()).preload(R.raw.scretch,
        R.raw.add_coins,
        R.raw.blup,
        R.raw.click,
        R.raw.correct,
        R.raw.high_score,
        R.raw.move_letter_to_answer,
        R.raw.move_letter_to_options,
        R.raw.open_house,
        R.raw.out_of_coins,
        R.raw.popup_enter,
        R.raw.popup_exit,
        R.raw.time_up,
        R.raw.use_help,
         R.raw.wrong);
    }


    /**
     * Kept in a field so onLoginResult and onRegisterResult can dismiss it.
     */
    LoadingDialog loginDialog;

    /**
     * Opens nothing if another dialog is up; the dismiss listener clears the flag and plays the
     * exit sound.
     */
    public void showLoginDialog() {

        if (!isDialogShowing) {
            loginDialog = new LoadingDialog(this);
            loginDialog.show();
            isDialogShowing = true;
            loginDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    isDialogShowing = false;
                    SoundPlayer.getInstance(getApplicationContext()).play(R.raw.popup_exit);
                }
            });


        }
    }

    StoreDialog shopDialog;

    /**
     * Reached from both the daily reward and the coin containers, and from a failed purchase when
     * the resource flag allows it; ignored while any dialog is showing.
     */
    public void showShopDialog() {
        if (!isDialogShowing) {
            SoundPlayer.getInstance(getApplicationContext()).play(R.raw.popup_enter);

            shopDialog = new StoreDialog(this);
            shopDialog.setListener(this);
            shopDialog.show();
            isDialogShowing = true;
            shopDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    isDialogShowing = false;
                    SoundPlayer.getInstance(getApplicationContext()).play(R.raw.popup_exit);
                }
            });
        }


    }

    /**
     * Draws the ad only when the container is taller than a fifth of the screen; with a screen
     * height of 1920 px it must exceed 384 px.
     */
    @Override
    public void onNativeAdReady(String url) {
        super.onNativeAdReady(url);

        if (nativeContainer != null && nativeContainer.getHeight() > UIApplication.screenHeight / 5.0f && !nativeAdShown) {
            showNativeAd(CmsManager.getNativeAd(this, getString(R.string.cms_native)));
        }
    }

    /**
     * Updates the coin text and either restyles the buy-more-questions label or hides the view
     * once everything is unlocked.
     */
    public void refreshCoins() {
        coinsEarnedText.setText(String.valueOf(PreferenceStore.getInstance(getApplicationContext()).getInt("coinsEarnedValue", 0)));
        if (getMoreQuestionsView != null) {
            if (!PreferenceStore.getInstance(getApplicationContext()).getBoolean("unlockAllQuestionsValue", false)) {
                ((TextView) getMoreQuestionsView.findViewById(R.id.coinsNeededTextView)).setTypeface(boldTypeface);
                ((TextView) getMoreQuestionsView.findViewById(R.id.coinsNeededTextView)).setTextColor(Color.parseColor("#" + GameConfig.getInstance().getValue("shopRewardForVideoColor")));

            } else {
                getMoreQuestionsView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Starts a native ad load with the config's loader settings after the base load; any exception
     * is only printed.
     */
    @Override
    public void loadQuestions() {
        super.loadQuestions();
        NativeAdLoader nativeAdLoader = new NativeAdLoader(getApplicationContext(), GameConfig.getInstance().loaderSettings);
        try {
            nativeAdLoader.load();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Re-syncs every on-screen value from PreferenceStore, because another screen may have changed
     * coins, unlock state or audio switches.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (coinsEarnedText != null)
            coinsEarnedText.setText(String.valueOf(PreferenceStore.getInstance(getApplicationContext()).getInt("coinsEarnedValue", 0)));
        // Cleared here so the mode buttons work again after returning from a game.
        isLaunchingGame = false;
        // Paired with removeListener in onStop, so countdown ticks reach this screen only while it
        // is active.
        DailyRewardManager.getInstance().addListener(this);
        LeaderboardManager.getInstance(this).getClient().setListener(this);
        if (soundButton != null) {
            boolean soundOn = PreferenceStore.getInstance(getApplicationContext()).getBoolean("isSoundOnValue", true);
            soundButton.setImageResource(getResources().getIdentifier("sound_" + (soundOn ? "on" : "off"), "drawable", getPackageName()));

            boolean musicOn = PreferenceStore.getInstance(getApplicationContext()).getBoolean("isMusicOnValue", true);
            musicButton.setImageResource(getResources().getIdentifier("music_" + (musicOn ? "on" : "off"), "drawable", getPackageName()));
        }
        if (coinsEarnedText != null)
            coinsEarnedText.setText(String.valueOf(PreferenceStore.getInstance(getApplicationContext()).getInt("coinsEarnedValue", 0)));

        coinsEarnedText.setText(String.valueOf(PreferenceStore.getInstance(getApplicationContext()).getInt("coinsEarnedValue", 0)));

        if (getMoreQuestionsView != null) {
            if (!PreferenceStore.getInstance(getApplicationContext()).getBoolean("unlockAllQuestionsValue", false)) {
                ((TextView) getMoreQuestionsView.findViewById(R.id.coinsNeededTextView)).setTypeface(boldTypeface);
                ((TextView) getMoreQuestionsView.findViewById(R.id.coinsNeededTextView)).setTextColor(Color.parseColor("#" + GameConfig.getInstance().getValue("shopRewardForVideoColor")));

            } else {
                getMoreQuestionsView.setVisibility(View.GONE);
            }
        }

    }

    /**
     * The daily reward listener is removed first so no tick reaches a stopped screen.
     */
    @Override
    protected void onStop() {
        DailyRewardManager.getInstance().removeListener(this);
        super.onStop();
        // The ad is hidden only when the screen stops without finishing and the CMS asks for
        // natives to be hidden.
        if (!isFinishing() && CmsManager.shouldHideNatives())
            hideNativeAd();
    }

    @Override
    protected void onDestroy() {
        // The store and the application would otherwise keep calling this screen after it is gone.
        PreferenceStore.getInstance(getApplicationContext()).removeListener(this);
        unregisterComponentCallbacks(trimMemoryCallbacks);
        super.onDestroy();
    }

    /**
     * Shows the remaining time on each tick; the background swaps to the waiting image only on the
     * first tick after the flag was set.
     */
    @Override
    public void onTick(long remainingTime) {
        timeLeftText.setText(formatTime(remainingTime));
        timeLeftText.setVisibility(View.VISIBLE);
        if (isDailyRewardReady) {
            dailyRewardContainer.setBackgroundResource(getResources().getIdentifier("daily_reward", "drawable", getPackageName()));
            isDailyRewardReady = false;
        }
    }

    /**
     * Switches to the collect image and hides the timer; the flag makes the next onTick swap the
     * background back.
     */
    @Override
    public void onRewardAvailable() {
        dailyRewardContainer.setBackgroundResource(getResources().getIdentifier("daily_reward_collect", "drawable", getPackageName()));
        timeLeftText.setVisibility(View.GONE);
        isDailyRewardReady = true;
    }

    /**
     * Formats a duration in milliseconds as a clock string.
     */
    public static String formatTime(long millis) {
        SimpleDateFormat simpleDateFormat;
        TimeZone timeZone = TimeZone.getTimeZone("UTC");

        // From one hour up it shows hours and minutes, below that minutes and seconds; 5,400,000
        // ms gives "01:30" and 90,000 ms also gives "01:30". HH is the hour of the day, so it
        // covers 0 to 23 hours.
        if (millis >= 3600000) {
            simpleDateFormat = new SimpleDateFormat("HH:mm");
        } else {
            simpleDateFormat = new SimpleDateFormat("mm:ss");
        }
        // Formatting the duration as a date at UTC keeps the local zone offset from shifting the
        // hours.
        simpleDateFormat.setTimeZone(timeZone);
        Date date = new Date(millis);
        return simpleDateFormat.format(date);
    }

    /**
     * Adds the watchVideo amount to the stored balance; 50 coins plus a reward of 25 gives 75. The
     * coin text is not updated here.
     */
    public void grantVideoReward(Context context) {
        int coins = Integer.valueOf(context.getString(R.string.watchVideo));
        int currentCoins = PreferenceStore.getInstance(context).getInt("coinsEarnedValue", 0);
        PreferenceStore.getInstance(context).putInt("coinsEarnedValue", currentCoins + coins);

        Toast.makeText(context, context.getString(R.string.notification_message), Toast.LENGTH_LONG).show();
    }

    /**
     * Only the app-exit placement closes the app, after stopping the music; super is called for
     * every exit point.
     */
    @Override
    public void onCmsExit(String exitPoint) {
        if (exitPoint.equalsIgnoreCase(getString(R.string.cms_app_exit))) {
            stopMusic();
            finish();
        }
        super.onCmsExit(exitPoint);

    }

    @Override
    public void onCmsMessage(String msg) {
        super.onCmsMessage(msg);
    }

    /**
     * The reward is granted before super is called.
     */
    @Override
    public void onVideoWatched(String location) {
        Log.i("TAG", "Video odgledan");

        grantVideoReward(this);

        super.onVideoWatched(location);
    }

    /**
     * Opens the leaderboard dialog unless another dialog is showing; its dismiss listener clears
     * the flag.
     */
    public void showRegisterDialog() {
        if (!isDialogShowing) {
            LeaderboardDialog leaderboardDialog = new LeaderboardDialog(this);
            leaderboardDialog.show();
            isDialogShowing = true;
            leaderboardDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    SoundPlayer.getInstance(getApplicationContext()).play(R.raw.popup_exit);
                    isDialogShowing = false;
                }
            });
        }
    }

    /**
     * The loading dialog's dismiss listener runs later through a posted message, so the flag is
     * cleared right away to let showRegisterDialog below open at once.
     */
    @Override
    public void onLoginResult(boolean login) {
        if (loginDialog != null && loginDialog.isShowing()) {
            loginDialog.dismiss();
            isDialogShowing = false;
        }
        if (login) {

            if (isNetworkAvailable(getApplicationContext())) {
                // The username is stored after a successful login, so the next leaderboard tap
                // skips the login branch.
                PreferenceStore.getInstance(getApplicationContext()).putString("usernameValue", LeaderboardManager.getInstance(getApplicationContext()).getClient().getUsername());
                showRegisterDialog();
            } else
                Toast.makeText(this, getString(R.string.registerUserError), Toast.LENGTH_SHORT).show();

        } else
            Toast.makeText(this, getString(R.string.registerUserError), Toast.LENGTH_SHORT).show();

    }

    @Override
    public void onRewardsListReceived(boolean success, ArrayList<RewardItem> rewards) {

    }

    @Override
    public void onStringResult(boolean success, String result) {

    }

    /**
     * Follows the same steps as onLoginResult, for a registration result.
     */
    @Override
    public void onRegisterResult(boolean register) {
        if (loginDialog != null && loginDialog.isShowing()) {
            loginDialog.dismiss();
            isDialogShowing = false;
        }

        if (register) {
            if (isNetworkAvailable(getApplicationContext())) {
                PreferenceStore.getInstance(getApplicationContext()).putString("usernameValue", LeaderboardManager.getInstance(getApplicationContext()).getClient().getUsername());
                showRegisterDialog();
            } else
                Toast.makeText(this, getString(R.string.registerUserError), Toast.LENGTH_SHORT).show();
        } else
            Toast.makeText(this, getString(R.string.registerUserError), Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns false when there is no active network and true only when the active one reports
     * itself connected.
     */
    public static boolean isNetworkAvailable(Context ctx) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected();
    }

    /**
     * With a dialog up the default back handling runs. Otherwise the exit ad is requested: if none
     * is shown the screen finishes, and if one is shown the music stops and onCmsExit finishes the
     * screen later.
     */
    @Override
    public void onBackPressed() {
        if (isDialogShowing) {
            super.onBackPressed();
            return;
        } else if (!CmsManager.showAd(this, getString(R.string.cms_app_exit))) {
            finish();
        } else {
            stopMusic();
        }
    }

    /**
     * Called when stored coins change; it updates the buy-more-questions view and the balance in
     * the same way as refreshCoins.
     */
    @Override
    public void onCoinsUpdated() {
        if(getMoreQuestionsView!=null) {
            if (!PreferenceStore.getInstance(getApplicationContext()).getBoolean("unlockAllQuestionsValue", false)) {
                ((TextView) getMoreQuestionsView.findViewById(R.id.coinsNeededTextView)).setTypeface(boldTypeface);
                ((TextView) getMoreQuestionsView.findViewById(R.id.coinsNeededTextView)).setTextColor(Color.parseColor("#" + GameConfig.getInstance().getValue("shopRewardForVideoColor")));

            } else {
                getMoreQuestionsView.setVisibility(View.GONE);
            }
        }
        coinsEarnedText.setText(String.valueOf(PreferenceStore.getInstance(getApplicationContext()).getInt("coinsEarnedValue", 0)));
    }

    /**
     * After the shop closes, the buy-more-questions view is hidden if the shop unlocked
     * everything, and the balance is refreshed.
     */
    @Override
    public void onShopClosed() {
        if (getMoreQuestionsView != null && PreferenceStore.getInstance(getApplicationContext()).getBoolean("unlockAllQuestionsValue", false)) {

            getMoreQuestionsView.setVisibility(View.GONE);
        }
        if (coinsEarnedText != null)
            coinsEarnedText.setText(String.valueOf(PreferenceStore.getInstance(getApplicationContext()).getInt("coinsEarnedValue", 0)));
    }

    /**
     * A null ad leaves the screen as it is. If the config turns home natives off, any shown ad is
     * hidden instead.
     */
    private void showNativeAd(NativeAd ad) {

        if (ad != null) {
            // getValue may return null for this key, so it is null-checked before the comparison.
            if (GameConfig.getInstance().getValue("nativesHome") != null && GameConfig.getInstance().getValue("nativesHome").equals("YES")) {
                nativeAdShown = true;
                nativeAdView.setVisibility(View.VISIBLE);
                nativeAdView.setBackgroundColor(Color.parseColor("#" + GameConfig.getInstance().getValue("nativesHomeBgdColor")));
                nativeAdTitle.setText(StringTruncator.truncate(ad.getTitle()));
                nativeAdTitle.setTextColor(Color.parseColor("#" + GameConfig.getInstance().getValue("nativesHomeTitleColor")));

                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setShape(GradientDrawable.RECTANGLE);
                // The eight values are x and y radii for the four corners, all 5 dp.
                if (GameConfig.getInstance().getValue("nativesHomeCtaRadius").equalsIgnoreCase("YES")) {
                    float radius = DpConverter.dpToPx(5, this);
                    gradientDrawable.setCornerRadii(new float[]{radius, radius, radius, radius, radius, radius, radius, radius});
                }
                gradientDrawable.setColor(Color.parseColor("#" + GameConfig.getInstance().getValue("nativesHomeCtaBgdColor")));
                if (GameConfig.getInstance().getValue("nativesHomeCtaStroke").equalsIgnoreCase("YES")) {
                    // The 3 dp stroke in its own colour is added only when the config asks for it.
                    gradientDrawable.setStroke((int) DpConverter.dpToPx(3, this), Color.parseColor("#" + GameConfig.getInstance().getValue("nativesHomeCtaStrokeColor")));
                }
                nativeAdButtonTitle.setText(ad.getCallToAction());
                nativeAdButtonTitle.setTextColor(Color.parseColor("#" + GameConfig.getInstance().getValue("nativesHomeCtaTextColor")));
                nativeAdButtonTitle.setBackgroundDrawable(gradientDrawable);


                // The item stays invisible with a spinner over it until the image finishes
                // loading.
                nativeItemRoot.setVisibility(View.INVISIBLE);
                loadingProgress.setVisibility(View.VISIBLE);

                String url = ad.getImageUrl();
                ImageLoader.getInstance().displayImage(url, nativeAdImage, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        loadingProgress.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        if (loadingProgress != null && nativeItemRoot != null) {
                            loadingProgress.setVisibility(View.INVISIBLE);
                            nativeItemRoot.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }
                });
                // The title, button and image are the views that count as clicks on the ad.
                List<View> clickViews = new ArrayList<>();
                clickViews.add(nativeAdTitle);
                clickViews.add(nativeAdButtonTitle);
                clickViews.add(nativeAdImage);
                ad.registerViews(MainActivity.this, nativeAdView, clickViews);

                // Any earlier view in the holder is removed before the new one is added, so at
                // most one is shown.
                View mustView = ad.getMustView(this);
                if (mustViewHolder != null && mustViewHolder.getChildCount() > 0) {
                    mustViewHolder.removeAllViews();
                }
                if (mustView != null && mustViewHolder != null)
                    mustViewHolder.addView(mustView);

                // Reports the ad's id to the CMS as shown once everything has been set up.
                CmsManager.onNativeAdShown(this, ad.getId());
            } else {
                hideNativeAd();
            }
        }
    }

    /**
     * Clears nativeAdShown so a later onNativeAdReady may draw an ad again.
     */
    private void hideNativeAd() {
        nativeAdShown = false;
        nativeAdView.setVisibility(View.GONE);
    }

    /**
     * Unlike onNativeAdReady, this draws the ad without checking the container height or whether
     * an ad is already shown.
     */
    @Override
    public void onCmsNativeRequest(String position) {
        super.onCmsNativeRequest(position);
        showNativeAd(CmsManager.getNativeAd(this, getString(R.string.cms_native)));
    }

}
