/*
 * Runs the end-of-game screen. It reads this game's stars and coins from PreferenceStore, raises
 * the stored best for the current mode when this game beats it, and submits that best to the
 * leaderboard; the player's rank is filled in when the client's callbacks arrive. The CMS can step
 * in on game over, home and new game through CmsManager.showAd, and when it does, the follow-up
 * step (rating dialog, finish or new game) runs later from onCmsActionHandled. The flags
 * actionLocked, dialogOpen and nativeAdShown are shared by the click handlers, the dialog helpers
 * and the native ad callbacks: they stop repeated actions, overlapping dialogs and repeated ad
 * binding. Entry animations play on the first window focus change, and a spinning image loops from
 * onCreate.
 */
package com.zenlerix;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baseball.quiz.appgame.usa.R;
import com.kovacnicaCmsLibrary.CmsManager;
import com.kovacnicaCmsLibrary.customComponents.CMSAutoResizeTextView;
import com.kovacnicaCmsLibrary.models.ads.NativeAd;
import com.leaderboard.LeaderboardClient;
import com.leaderboard.model.LeaderboardEntry;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zenlerix.customComponents.DpConverter;
import com.zenlerix.customComponents.LeaderboardDialog;
import com.zenlerix.customComponents.LoadingDialog;
import com.zenlerix.customComponents.RaterDialog;
import com.zenlerix.customComponents.StringTruncator;
import com.zenlerix.managers.GameConfig;
import com.zenlerix.managers.LeaderboardManager;
import com.zenlerix.managers.PreferenceStore;
import com.zenlerix.managers.SoundPlayer;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

/**
 * Takes leaderboard client callbacks (registered in initViews) and username callbacks from each
 * LeaderboardDialog opened by showRegisterDialog.
 */
public class FinishActivity extends QuizBaseActivity implements LeaderboardClient.Listener, LeaderboardDialog.UsernameListener {

    private ImageView zrakImage;
    private ImageView homeButton;
    private ImageView newGameButton;
    private TextView usernameText;
    /**
     * Shows the player's rank, or "??" when there is none; showPlayerRank and submitScore write
     * it.
     */
    public TextView playerPositionText;
    private TextView coinsText;
    private TextView starsText;
    private LinearLayout myScoreContainer;
    private AVLoadingIndicatorView loadingIndicator;
    private LinearLayout container;
    private RelativeLayout scoreContainer;
    private ImageView highScoreIcon;
    private ImageView scoreIcon;
    private ImageView coinsIcon;
    private RelativeLayout leaderboardContainer;
    /**
     * Chosen by game mode in initViews. submitScore and onRegisterResult pass it to the
     * leaderboard client, so it must be set before either runs.
     */
    String disciplineId;
    /**
     * Window focus can change many times, for example when dialogs open and close; this flag
     * limits the entry animations to the first change.
     */
    boolean firstFocus = true;
    /**
     * Holds the most recent dialog from showLoadingDialog and stays null until that method first
     * runs. onRegisterResult and onLoginResult dismiss it when it is showing.
     */
    LoadingDialog loadingDialog;
    /**
     * Set by the home and new game buttons so a second tap cannot start another action or game. It
     * is cleared in onCreate, onResume and onCmsActionHandled.
     */
    boolean actionLocked = false;
    /**
     * Shared by showLoadingDialog and showRegisterDialog so that only one of their dialogs is open
     * at a time. Their dismiss listeners clear it, and so do the result callbacks that dismiss the
     * loading dialog.
     */
    public boolean dialogOpen = false;
    private View nativeAdView;
    private LinearLayout nativeItemRoot;
    private CMSAutoResizeTextView nativeAdTitle;
    private ImageView nativeAdImage;
    private RelativeLayout mustViewHolder;
    private CMSAutoResizeTextView nativeButtonTitle;
    private ProgressBar nativeLoader;

    /**
     * Lets onNativeAdReady bind an ad only while none is bound; showNativeAd sets it and
     * hideNativeAd clears it.
     */
    boolean nativeAdShown = false;

    /**
     * Must run after setContentView, because every lookup here searches the layout set there. The
     * score step near the end calls submitScore, which writes to usernameText, playerPositionText
     * and loadingIndicator, so those three are bound above it.
     */
    private void initViews() {
        nativeAdView = findViewById(R.id.nativeAd);
        nativeItemRoot = (LinearLayout) findViewById(R.id.llNativeItemRoot);
        nativeAdTitle = (CMSAutoResizeTextView) findViewById(R.id.txtNativeAdTitle);
        nativeAdImage = (ImageView) findViewById(R.id.imgNativeAd);
        mustViewHolder = (RelativeLayout) findViewById(R.id.rlMustViewHolder);
        nativeButtonTitle = (CMSAutoResizeTextView) findViewById(R.id.txtNativeAdButtonTitle);
        nativeLoader = (ProgressBar) findViewById(R.id.pgLoading);

        leaderboardContainer = (RelativeLayout) findViewById(R.id.leaderboardFinishContainer);
        container = (LinearLayout) findViewById(R.id.container);
        zrakImage = (ImageView) findViewById(R.id.zrak);
        scoreContainer = (RelativeLayout) findViewById(R.id.scoreContainer);
        starsText = (TextView) findViewById(R.id.starsTextView);
        highScoreIcon = (ImageView) findViewById(R.id.highScore);
        coinsText = (TextView) findViewById(R.id.coinsTextView);
        myScoreContainer = (LinearLayout) findViewById(R.id.myScoreContainer);
        // The platform click sound is turned off on this view and on both buttons below; any
        // sounds on this screen come from SoundPlayer.
        myScoreContainer.setSoundEffectsEnabled(false);
        myScoreContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A missing username defaults to "Guest", so an unset value counts as not
                // registered. Guests get the loading dialog. A named user gets the register dialog
                // directly, or a toast when there is no network.
                if (PreferenceStore.getInstance(getApplicationContext()).getString("usernameValue", "Guest").equals("Guest")) {
                    showLoadingDialog();
                } else {
                    if (MainActivity.isNetworkAvailable(getApplicationContext()))
                        showRegisterDialog();
                    else
                        Toast.makeText(FinishActivity.this, getString(R.string.registerUserError), Toast.LENGTH_SHORT).show();
                }
            }
        });
        usernameText = (TextView) findViewById(R.id.playerUsername);
        playerPositionText = (TextView) findViewById(R.id.playerPositionInScore);
        // The view id comes from the com.google.android.gms R class rather than the app's own R
        // class. This indicator stays visible until a rank is shown or the player turns out to be
        // a guest.
        loadingIndicator = (AVLoadingIndicatorView) findViewById(com.google.android.gms.R.id.progressBar);
        homeButton = (ImageView) findViewById(R.id.homeBtn);
        homeButton.setSoundEffectsEnabled(false);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!actionLocked) {
                    actionLocked = true;
                    UIApplication.musicActive = false;
                    // showAd returns false when no action is shown; the screen then finishes
                    // at once. Otherwise music stops and finish happens in onCmsActionHandled, which
                    // also clears actionLocked.
                    if (!CmsManager.showAd(FinishActivity.this, FinishActivity.this.getString(R.string.cms_home_button)))
                        finish();
                    else
                        stopMusic();
                }
            }
        });
        newGameButton = (ImageView) findViewById(R.id.newGameBtn);
        newGameButton.setSoundEffectsEnabled(false);
        newGameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!actionLocked) {
                    actionLocked = true;
                    if (!CmsManager.showAd(FinishActivity.this, FinishActivity.this.getString(R.string.cms_new_game_button))) {
                        startNewGame();
                    } else {
                        stopMusic();
                    }
                }
            }
        });

        // Uses the shared static typeface from MainActivity for all four texts.
        coinsText.setTypeface(MainActivity.boldTypeface);
        starsText.setTypeface(MainActivity.boldTypeface);
        usernameText.setTypeface(MainActivity.boldTypeface);
        playerPositionText.setTypeface(MainActivity.boldTypeface);

        // Config colour values are hex digits without the '#', so for example "FFD700" becomes
        // "#FFD700". Color.parseColor throws IllegalArgumentException for any string it cannot
        // parse.
        coinsText.setTextColor(Color.parseColor("#" + GameConfig.getInstance().getValue("finishCoins")));
        starsText.setTextColor(Color.parseColor("#" + GameConfig.getInstance().getValue("finishStarsColor")));
        usernameText.setTextColor(Color.parseColor("#" + GameConfig.getInstance().getValue("finishLeaderboardNameColor")));
        playerPositionText.setTextColor(Color.parseColor("#" + GameConfig.getInstance().getValue("finishLeaderboardPositionColor")));

        // Both counters default to 0 when nothing is stored and are shown as plain numbers.
        starsText.setText(String.valueOf(PreferenceStore.getInstance(getApplicationContext()).getInt("starsEarnedInCurrentGameTimeModeValue", 0)));
        coinsText.setText(String.valueOf(PreferenceStore.getInstance(getApplicationContext()).getInt("coinsEarnedInCurrentGameValue", 0)));

        // The listener is set before submitScore below, so any callbacks from that request reach
        // this screen.
        LeaderboardManager.getInstance(FinishActivity.this).getClient().setListener(this);

        // game mode 1 is the time mode, any other is the endless mode
        if (GameConfig.getInstance().gameMode == 1) {
            // A new best needs strictly more stars. Example: 12 stars against a stored best of 10
            // raises the high score count by one, plays the sound and stores 12 as the best, and
            // the icon stays visible. With 10 stars against a best of 10 the icon is hidden and
            // nothing is stored.
            if (PreferenceStore.getInstance(getApplicationContext()).getInt("starsEarnedInCurrentGameTimeModeValue", 0) <= PreferenceStore.getInstance(getApplicationContext()).getInt("highScoreTimeValue", 0)) {
                highScoreIcon.setVisibility(View.GONE);
            } else {
                int highScoreNumber = PreferenceStore.getInstance(getApplicationContext()).getInt("numOfHighScoresValue", 0) + 1;
                PreferenceStore.getInstance(getApplicationContext()).putInt("numOfHighScoresValue", highScoreNumber);
                SoundPlayer.getInstance(getApplicationContext()).play(new int[]{R.raw.high_score});
                PreferenceStore.getInstance(getApplicationContext()).putInt("highScoreTimeValue", PreferenceStore.getInstance(getApplicationContext()).getInt("starsEarnedInCurrentGameTimeModeValue", 0));
            }
            // disciplineId has to be set before submitScore, which reads it; onRegisterResult
            // reads it again later. The stored best is submitted rather than this game's score, so
            // the leaderboard never receives a lower value from this screen.
            disciplineId = getString(R.string.disciplineIDTimeMode);
            int currentHighScoreTimeMode = PreferenceStore.getInstance(getApplicationContext()).getInt("highScoreTimeValue", 0);
            submitScore(currentHighScoreTimeMode);
        } else {
            // Mirrors the time-mode branch, but compares with and updates highScoreEndlessValue.
            // It reads the same stars key as that branch.
            if (PreferenceStore.getInstance(getApplicationContext()).getInt("starsEarnedInCurrentGameTimeModeValue", 0) <= PreferenceStore.getInstance(getApplicationContext()).getInt("highScoreEndlessValue", 0)) {
                highScoreIcon.setVisibility(View.GONE);
            } else {
                int highScoreNumber = PreferenceStore.getInstance(getApplicationContext()).getInt("numOfHighScoresValue", 0) + 1;
                PreferenceStore.getInstance(getApplicationContext()).putInt("numOfHighScoresValue", highScoreNumber);
                SoundPlayer.getInstance(getApplicationContext()).play(new int[]{R.raw.high_score});
                PreferenceStore.getInstance(getApplicationContext()).putInt("highScoreEndlessValue", PreferenceStore.getInstance(getApplicationContext()).getInt("starsEarnedInCurrentGameTimeModeValue", 0));
            }
            disciplineId = getString(R.string.disciplineIDEndlessMode);
            int currentHighScoreEndless = PreferenceStore.getInstance(getApplicationContext()).getInt("highScoreEndlessValue", 0);
            submitScore(currentHighScoreEndless);
        }

        // These two icons are bound last; loadImages, which runs after initViews, sets their
        // images.
        scoreIcon = (ImageView) findViewById(R.id.scoreFinish);
        coinsIcon = (ImageView) findViewById(R.id.coinsFinish);
    }

    /**
     * Shows the stored username first. A registered player's points go to the client as a decimal
     * string, using disciplineId and the shared leaderboard key, and the spinner stays visible
     * until showPlayerRank hides it. A guest submits nothing, sees "??" at once, and the spinner
     * is hidden because no rank will arrive.
     */
    private void submitScore(int points) {
        usernameText.setText(PreferenceStore.getInstance(getApplicationContext()).getString("usernameValue", "Guest"));
        if (!PreferenceStore.getInstance(getApplicationContext()).getString("usernameValue", "Guest").equals("Guest")) {
            LeaderboardManager.getInstance(getApplicationContext()).getClient().submitScore(disciplineId, String.valueOf(points), true, LeaderboardManager.leaderboardKey);
        } else {
            playerPositionText.setText("??");
            loadingIndicator.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finish);

        // When the CMS shows an action for game over, the rating dialog is held back until
        // onCmsActionHandled reports that action, so the two never overlap.
        if (!CmsManager.showAd(this, this.getString(R.string.cms_game_over))) {
            showRatingDialog();
        } else stopMusic();

        // initViews must run before loadImages and startSpinAnimation, because both use the views
        // it binds.
        initViews();
        loadImages();
        startSpinAnimation();
        actionLocked = false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (firstFocus) {
            firstFocus = false;
            playEntryAnimations();
        }
    }

    /**
     * Called from onCreate when no game over action is shown, otherwise from onCmsActionHandled.
     * Besides the count test, the APP_RATER_DISABLED preference (default false) blocks the dialog.
     */
    private void showRatingDialog() {
        int highScoreNumber = PreferenceStore.getInstance(getApplicationContext()).getInt("numOfHighScoresValue", 0);
        PreferenceStore.getInstance(getApplicationContext()).putInt("numOfHighScoresValue", highScoreNumber);
        // The rater opens only when the high score count is exactly 3, so it can show on at most
        // one count value. On the onCreate path this runs before initViews adds this game's high
        // score, so the count covers earlier games only. When a game over action is shown instead,
        // it runs from onCmsActionHandled, after the count has been raised.
        if (highScoreNumber == 3 && !(PreferenceStore.getInstance(getApplicationContext()).getBoolean("APP_RATER_DISABLED", false))) {
            RaterDialog raterDialog = new RaterDialog(this, PreferenceStore.getInstance(getApplicationContext()).getPreferences(), 0, 1, 4, getString(R.string.feedbackMail));
            raterDialog.show();
            raterDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                }
            });
        }
    }

    /**
     * Maps each finished CMS action back to the step it held back: new game starts a game, home
     * finishes the screen, and game over offers the rating dialog. The three tests are
     * independent, and an action that matches none of them only reaches super. Clearing
     * actionLocked here lets the buttons work again.
     */
    @Override
    public void onCmsActionHandled(String action) {
        if (action.equals(getString(R.string.cms_new_game_button))) {
            startNewGame();
            actionLocked = false;
        }
        if (action.equals(getString(R.string.cms_home_button))) {
            finish();
            actionLocked = false;
        }
        if (action.equals(getString(R.string.cms_game_over))) {
            showRatingDialog();
        }

        super.onCmsActionHandled(action);
    }

    /**
     * The current mode is kept, and the matching play screen is started with a click sound. A
     * gameMode other than 1 or 2 starts no activity. In every case finish removes this screen from
     * the back stack.
     */
    private void startNewGame() {
        // game mode 1 is the time mode, 2 the endless mode
        switch (GameConfig.getInstance().gameMode) {
            case 2:
                GameConfig.getInstance().gameMode = 2;
                startActivity(new Intent(this, PlayEndlessModeActivity.class));
                SoundPlayer.getInstance(getApplicationContext()).play(new int[]{R.raw.click});
                UIApplication.musicActive = false;
                break;
            case 1:
                GameConfig.getInstance().gameMode = 1;
                startActivity(new Intent(this, PlayTimeModeActivity.class));
                SoundPlayer.getInstance(getApplicationContext()).play(new int[]{R.raw.click});
                UIApplication.musicActive = false;
                break;
        }
        finish();
    }

    /**
     * Each drawable is resolved by name in this app's package with getIdentifier, which returns 0
     * when no drawable has that name.
     */
    private void loadImages() {
        zrakImage.setImageResource(getResources().getIdentifier("zrak", "drawable", getPackageName()));
        scoreIcon.setImageResource(getResources().getIdentifier("score_finish", "drawable", getPackageName()));
        highScoreIcon.setImageResource(getResources().getIdentifier("high_score", "drawable", getPackageName()));
        coinsIcon.setImageResource(getResources().getIdentifier("coins_finish", "drawable", getPackageName()));
        homeButton.setImageResource(getResources().getIdentifier("home_btn", "drawable", getPackageName()));
        newGameButton.setImageResource(getResources().getIdentifier("new_game_btn", "drawable", getPackageName()));
        leaderboardContainer.setBackgroundResource(getResources().getIdentifier("leaderboard_finish_bg", "drawable", getPackageName()));
        myScoreContainer.setBackgroundResource(getResources().getIdentifier("leaderboard_finish", "drawable", getPackageName()));
    }

    /**
     * Pops four containers in turn: each scales from 0 to 1 on both axes. The set's 250 ms
     * duration applies to every child while the start delays remain, so the score box runs from
     * 100 to 350 ms, the coins from 350 to 600, the score row from 600 to 850 and the buttons from
     * 850 to 1100. Each pop starts as the one before it ends. Only the X animator of each pair
     * plays the blup, so there is one sound per container.
     */
    private void playEntryAnimations() {
        ObjectAnimator scoreX = ObjectAnimator.ofFloat(scoreContainer, "scaleX", 0f, 1f);
        ObjectAnimator scoreY = ObjectAnimator.ofFloat(scoreContainer, "scaleY", 0f, 1f);
        scoreX.setStartDelay(100);
        scoreY.setStartDelay(100);
        addBlupListener(scoreX);

        ObjectAnimator coinsX = ObjectAnimator.ofFloat(findViewById(R.id.coinsContainer), "scaleX", 0f, 1f);
        ObjectAnimator coinsY = ObjectAnimator.ofFloat(findViewById(R.id.coinsContainer), "scaleY", 0f, 1f);
        coinsX.setStartDelay(350);
        coinsY.setStartDelay(350);
        addBlupListener(coinsX);

        ObjectAnimator scoreListX = ObjectAnimator.ofFloat(myScoreContainer, "scaleX", 0f, 1f);
        ObjectAnimator scoreListY = ObjectAnimator.ofFloat(myScoreContainer, "scaleY", 0f, 1f);
        scoreListX.setStartDelay(600);
        scoreListY.setStartDelay(600);
        addBlupListener(scoreListX);

        ObjectAnimator buttonsX = ObjectAnimator.ofFloat(findViewById(R.id.buttonsContainer), "scaleX", 0f, 1f);
        ObjectAnimator buttonsY = ObjectAnimator.ofFloat(findViewById(R.id.buttonsContainer), "scaleY", 0f, 1f);
        buttonsX.setStartDelay(850);
        buttonsY.setStartDelay(850);

        buttonsX.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                SoundPlayer.getInstance(getApplicationContext()).play(new int[]{R.raw.blup});
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });

        AnimatorSet entryAnimation = new AnimatorSet();
        // The overshoot interpolator set on the AnimatorSet applies to all eight children, so each
        // container briefly grows past full size before settling.
        entryAnimation.playTogether(scoreX, coinsX, scoreListX, buttonsX, scoreY, coinsY, scoreListY, buttonsY);
        entryAnimation.setInterpolator(new OvershootInterpolator());
        entryAnimation.setDuration(250);
        entryAnimation.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        actionLocked = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The ad is hidden only when the screen stops without finishing and the CMS asks for it.
        // Clearing nativeAdShown lets the next onNativeAdReady show an ad again.
        if (!isFinishing() && CmsManager.shouldHideNatives()) {
            hideNativeAd();
        }
    }

    /**
     * Plays the blup sound when the given animator starts. Callers attach it to the X animator
     * only, so each X and Y pair sounds once.
     */
    private void addBlupListener(ObjectAnimator popAnimator) {
        popAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                SoundPlayer.getInstance(getApplicationContext()).play(new int[]{R.raw.blup});
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
    }

    /**
     * Turns zrakImage through one full circle every 5000 ms at constant speed, restarting from 0
     * each time. Integer.MAX_VALUE repeats at 5 s each come to about 340 years, so the spin never
     * ends while the screen is open.
     */
    private void startSpinAnimation() {
        ObjectAnimator rotation = ObjectAnimator.ofFloat(zrakImage, "rotation", 0f, 360f);
        rotation.setDuration(5000);
        rotation.setRepeatMode(ValueAnimator.RESTART);
        rotation.setRepeatCount(Integer.MAX_VALUE);
        rotation.setInterpolator(new LinearInterpolator());
        rotation.start();
    }

    /**
     * Success needs both the result flag and a network connection. The stored best for the current
     * mode is submitted again under disciplineId, and the client's username is saved as
     * usernameValue, so later checks no longer treat the player as a guest. On any failure only a
     * toast is shown.
     */
    @Override
    public void onRegisterResult(boolean successful) {
        if (successful && MainActivity.isNetworkAvailable(getApplicationContext())) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                // dialogOpen is cleared here rather than left to the dismiss listener, so that
                // showRegisterDialog below finds it false and opens.
                dialogOpen = false;
            }
            if (GameConfig.getInstance().gameMode == 1) {
                LeaderboardManager.getInstance(getApplicationContext()).getClient().submitScore(disciplineId, String.valueOf(PreferenceStore.getInstance(getApplicationContext()).getInt("highScoreTimeValue", 0)), true, LeaderboardManager.leaderboardKey);
            } else {
                LeaderboardManager.getInstance(getApplicationContext()).getClient().submitScore(disciplineId, String.valueOf(PreferenceStore.getInstance(getApplicationContext()).getInt("highScoreEndlessValue", 0)), true, LeaderboardManager.leaderboardKey);
            }
            PreferenceStore.getInstance(getApplicationContext()).putString("usernameValue", LeaderboardManager.getInstance(getApplicationContext()).getClient().getUsername());
            usernameText.setText(LeaderboardManager.getInstance(getApplicationContext()).getClient().getUsername());
            showRegisterDialog();
        } else {
            Toast.makeText(FinishActivity.this, getString(R.string.registerUserError), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onLeaderboardLoaded(boolean successful, ArrayList<LeaderboardEntry> scores) {

    }

    /**
     * Passes the result on unchanged, so this callback and onPositionChanged show the rank the
     * same way.
     */
    @Override
    public void onPlayerPositionLoaded(boolean successful, String message) {
        showPlayerRank(successful, message);
    }

    /**
     * Example: a successful "17" shows "17", while a failure, a null or "-1" shows "??". The
     * spinner is hidden in every case.
     */
    private void showPlayerRank(boolean successful, String message) {
        if (successful && message != null && !message.equals("-1")) {
            playerPositionText.setText(message);
        } else playerPositionText.setText("??");
        loadingIndicator.setVisibility(View.GONE);
    }

    /**
     * Like onRegisterResult, but it submits no score and stores no username. On failure nothing
     * happens and any loading dialog stays open.
     */
    @Override
    public void onLoginResult(boolean successful) {
        if (successful) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                dialogOpen = false;
            }
            usernameText.setText(LeaderboardManager.getInstance(getApplicationContext()).getClient().getUsername());
            showRegisterDialog();
        }
    }

    /**
     * Does nothing while another dialog from this screen is open. The dismiss listener plays the
     * exit sound and clears dialogOpen, whatever closed the dialog.
     */
    public void showLoadingDialog() {
        if (!dialogOpen) {
            SoundPlayer.getInstance(getApplicationContext()).play(new int[]{R.raw.popup_enter});
            loadingDialog = new LoadingDialog(this);
            loadingDialog.show();
            dialogOpen = true;
            loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    SoundPlayer.getInstance(getApplicationContext()).play(new int[]{R.raw.popup_exit});
                    dialogOpen = false;
                }
            });
        }
    }

    /**
     * dialogOpen is set before the dialog is built, so a second call cannot open another one.
     * Passing this as the listener sends the dialog's username and position updates to the
     * callbacks at the end of the file.
     */
    public void showRegisterDialog() {
        if (!dialogOpen) {
            dialogOpen = true;
            LeaderboardDialog registerUserDialog = new LeaderboardDialog(this);
            registerUserDialog.setListener(this);
            registerUserDialog.show();
            SoundPlayer.getInstance(getApplicationContext()).play(new int[]{R.raw.popup_enter});
            registerUserDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    dialogOpen = false;
                    SoundPlayer.getInstance(getApplicationContext()).play(new int[]{R.raw.popup_exit});
                }
            });
        }
    }

    /**
     * Music stops for every CMS action before super handles it.
     */
    @Override
    public void onCmsActionStarted(String screen) {
        stopMusic();

        super.onCmsActionStarted(screen);
    }

    @Override
    public void onNativeAdReady(String screen) {
        // super runs first, and only then does this screen fetch its own native ad.
        super.onNativeAdReady(screen);

        // Ready shows an ad only once per shown state, while onCmsNativeRequest below always
        // rebinds the newest ad.
        if (!nativeAdShown) {
            NativeAd nativeAd = CmsManager.getNativeAd(this, getString(R.string.cms_native));
            showNativeAd(nativeAd);
        }
    }

    /**
     * A null ad is ignored and leaves the current ad as it is. The ad is shown only when
     * nativesFinish is exactly "YES"; the corner and stroke switches below accept "yes" in any
     * case. If nativesFinish is anything else, the ad view is hidden instead.
     */
    private void showNativeAd(NativeAd nativeAd) {
        if (nativeAd != null) {
            if (GameConfig.getInstance().getValue("nativesFinish") != null
                    && GameConfig.getInstance().getValue("nativesFinish").equals("YES")) {
                nativeAdShown = true;
                nativeAdView.setVisibility(View.VISIBLE);

                nativeAdView.setBackgroundColor(Color.parseColor("#" + GameConfig.getInstance().getValue("nativesFinishBgdColor")));

                nativeAdTitle.setText(StringTruncator.truncate(nativeAd.getTitle()));
                nativeAdTitle.setTextColor(Color.parseColor("#" + GameConfig.getInstance().getValue("nativesFinishTitleColor")));

                GradientDrawable drawable = new GradientDrawable();
                drawable.setShape(GradientDrawable.RECTANGLE);

                // The eight values are the x and y radius for each of the four corners, all set to
                // 5 dp in pixels.
                if (GameConfig.getInstance().getValue("nativesFinishCtaRadius").equalsIgnoreCase("YES")) {
                    float px = DpConverter.dpToPx(5, this);
                    drawable.setCornerRadii(new float[]{px, px, px, px, px, px, px, px});
                }

                drawable.setColor(Color.parseColor("#" + GameConfig.getInstance().getValue("nativesFinishCtaBgdColor")));

                if (GameConfig.getInstance().getValue("nativesFinishCtaStroke").equalsIgnoreCase("YES")) {
                    // The 3 dp stroke width is converted to pixels and cast to int, which drops
                    // any fraction.
                    drawable.setStroke((int) DpConverter.dpToPx(3, this), Color.parseColor("#" +
                            GameConfig.getInstance().getValue("nativesFinishCtaStrokeColor")));
                }
                nativeButtonTitle.setText(nativeAd.getCallToAction());
                nativeButtonTitle.setTextColor(Color.parseColor("#" + GameConfig.getInstance().getValue("nativesFinishCtaTextColor")));
                nativeButtonTitle.setBackgroundDrawable(drawable);

                // The ad content stays invisible with the loader showing until the image loads.
                // After a failed or cancelled load it stays that way.
                nativeItemRoot.setVisibility(View.INVISIBLE);
                nativeLoader.setVisibility(View.VISIBLE);
                String url = nativeAd.getImageUrl();
                ImageLoader.getInstance().displayImage(url, nativeAdImage, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        nativeLoader.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                        // Checks both views for null before switching from the loader to the ad
                        // content.
                        if (nativeLoader != null && nativeItemRoot != null) {
                            nativeLoader.setVisibility(View.INVISIBLE);
                            nativeItemRoot.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });

                // Registers the title, the call-to-action button and the image as clickable views
                // for this ad.
                List<View> clickableViews = new ArrayList<View>();
                clickableViews.add(nativeAdTitle);
                clickableViews.add(nativeButtonTitle);
                clickableViews.add(nativeAdImage);
                nativeAd.registerViews(this, nativeAdView, clickableViews);
                View mustView = nativeAd.getMustView(this);

                // Removes any earlier must view, so that rebinding from onCmsNativeRequest
                // replaces it rather than adding a second one.
                if (mustViewHolder != null && mustViewHolder.getChildCount() > 0) {
                    mustViewHolder.removeAllViews();
                }
                if (mustView != null && mustViewHolder != null) {
                    mustViewHolder.addView(mustView);
                }

                // Reports the ad as shown, by its id, only after it has been fully bound.
                CmsManager.onNativeAdShown(this, nativeAd.getId());
            } else {
                hideNativeAd();
            }
        }
    }

    /**
     * GONE removes the ad's space from the layout. Clearing the flag lets the next onNativeAdReady
     * bind an ad again.
     */
    private void hideNativeAd() {
        nativeAdShown = false;
        nativeAdView.setVisibility(View.GONE);
    }

    /**
     * Unlike onNativeAdReady, this fetches and binds the newest ad whether or not one is already
     * shown.
     */
    @Override
    public void onCmsNativeRequest(String screen) {
        super.onCmsNativeRequest(screen);

        NativeAd nativeAd = CmsManager.getNativeAd(this, getString(R.string.cms_native));
        showNativeAd(nativeAd);
    }

    /**
     * If reading the client's username throws, the name passed in as oldUsername is shown instead.
     */
    @Override
    public void onUsernameRegistered(String oldUsername) {
        try {
            usernameText.setText(LeaderboardManager.getInstance(getApplicationContext()).getClient().getUsername());
        } catch (Exception e) {
            usernameText.setText(oldUsername);
        }
    }

    @Override
    public void onUsernameReceived(String username) {
        usernameText.setText(username);
    }

    /**
     * Treats every position as a success, so a null or "-1" still shows "??" through
     * showPlayerRank.
     */
    @Override
    public void onPositionChanged(String position) {
        showPlayerRank(true, position);
    }
}
