/*
 * Pause screen for PlayActivity: it offers resume and home buttons, music and sound toggles saved
 * in PreferenceStore, and an optional native ad. Each exit button stores the user's choice in
 * exitAction before dismissing, so the caller reads that field after the dialog closes. onCreate
 * inflates the layout and wires the views. The ad is sized and requested only on the first window
 * focus change, once the header has a measured width. showNativeAd styles the ad from GameConfig
 * colour and flag values and gives click and impression tracking to the ad object and CmsManager.
 */
package com.zenlerix.customComponents;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.baseball.quiz.appgame.usa.R;
import com.kovacnicaCmsLibrary.CmsManager;
import com.kovacnicaCmsLibrary.customComponents.CMSAutoResizeTextView;
import com.kovacnicaCmsLibrary.models.ads.NativeAd;
import com.zenlerix.PlayActivity;
import com.zenlerix.UIApplication;
import com.zenlerix.managers.GameConfig;
import com.zenlerix.managers.PreferenceStore;
import com.zenlerix.managers.SoundPlayer;

import java.util.ArrayList;
import java.util.List;

public class PauseDialog extends Dialog {

    private LinearLayout contentRoot;
    private RelativeLayout headerLayout;
    /**
     * Ensures the ad container is sized and the ad requested once, on the first focus change only.
     */
    boolean firstFocus = true;
    private ImageView resumeButton, homeButton, musicButton, soundButton;
    PlayActivity playActivity;
    public int exitAction; // -1 for resume and +1 for home
    private RelativeLayout nativeAdContainer;
    private View nativeAdView;
    private LinearLayout nativeItemRoot;
    private CMSAutoResizeTextView nativeAdTitle;
    private ImageView nativeAdImage;
    private RelativeLayout mustViewHolder;
    private CMSAutoResizeTextView nativeAdButton;
    private ProgressBar loadingBar;
    /**
     * Set by showNativeAd once an ad is filled and cleared by hideNativeAd; it is checked before
     * an ad is requested.
     */
    boolean nativeAdShown = false;

    /**
     * playActivity is kept separately from the dialog's context because the click handlers later
     * use it for preferences, resources, sounds and ad calls.
     */
    public PauseDialog(Context context, PlayActivity playActivity) {
        super(context, R.style.AnimatingDialog);
        this.playActivity = playActivity;

    }


    /**
     * Must run after setContentView, because every findViewById searches the dialog's inflated
     * content. A missing id leaves its field null, and the setOnClickListener calls below would
     * then throw.
     */
    private void initViews() {
        contentRoot = (LinearLayout) findViewById(R.id.root_layout);
        nativeAdView = findViewById(R.id.nativeAd);
        nativeItemRoot = (LinearLayout) findViewById(R.id.llNativeItemRoot);
        nativeAdTitle = (CMSAutoResizeTextView) findViewById(R.id.txtNativeAdTitle);
        nativeAdImage = (ImageView) findViewById(R.id.imgNativeAd);
        mustViewHolder = (RelativeLayout) findViewById(R.id.rlMustViewHolder);
        nativeAdButton = (CMSAutoResizeTextView) findViewById(R.id.txtNativeAdButtonTitle);
        loadingBar = (ProgressBar) findViewById(R.id.pgLoading);
        headerLayout = (RelativeLayout) findViewById(R.id.head);
        resumeButton = (ImageView) findViewById(R.id.resume);
        homeButton = (ImageView) findViewById(R.id.home);
        nativeAdContainer = (RelativeLayout) findViewById(R.id.nativeAdContainer);
        resumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitAction = -1;
                dismiss();
            }
        });
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIApplication.musicActive = false;
                exitAction = +1;
                dismiss();
            }
        });
        musicButton = (ImageView) findViewById(R.id.music);
        soundButton = (ImageView) findViewById(R.id.sound);
        // The icon drawable is looked up by name, for example "music_on" when the setting is true.
        // An unset preference counts as on.
        boolean musicSetting = PreferenceStore.getInstance(playActivity).getBoolean("isMusicOnValue", true);
        musicButton.setImageResource(playActivity.getResources().getIdentifier("music_" + (musicSetting ? "on" : "off"), "drawable", playActivity.getPackageName()));
        musicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPlayer.getInstance(playActivity).play(R.raw.click);
                boolean isMusicOn = PreferenceStore.getInstance(playActivity).getBoolean("isMusicOnValue", true);
                // Reads the stored value before flipping it and shows the opposite icon. If music
                // was on, "music_off" is shown, false is saved and the player is stopped.
                musicButton.setImageResource(playActivity.getResources().getIdentifier("music_" + (isMusicOn ? "off" : "on"), "drawable", playActivity.getPackageName()));
                if (isMusicOn) {
                    PreferenceStore.getInstance(playActivity).putBoolean("isMusicOnValue", false);
                    try {
                        // Any exception here, including one from a null player, is swallowed, so
                        // the preference is still saved.
                        UIApplication.musicPlayer.stop();
                    } catch (Exception ignored) {}
                }
                else {

                    PreferenceStore.getInstance(playActivity).putBoolean("isMusicOnValue", true);
                    try {
                        // The player is rebuilt only when it is not already playing. The old
                        // instance is released, and a new looping player is created from bg_music
                        // and started. If music is still playing, only the preference changes.
                        if (!UIApplication.musicPlayer.isPlaying()) {
                            UIApplication.musicPlayer.release();
                            UIApplication.musicPlayer = MediaPlayer.create(playActivity,
                                    R.raw.bg_music);
                            UIApplication.musicPlayer.setLooping(true);
                            UIApplication.musicPlayer.setVolume(100, 100);
                            UIApplication.musicPlayer.start();

                        }
                    }
                    catch (Exception ignored) {
                    }
                }
            }
        });
        // Sets up the sound icon the same way as the music icon, from "isSoundOnValue", which
        // defaults to on.
        boolean soundSetting = PreferenceStore.getInstance(playActivity).getBoolean("isSoundOnValue", true);
        soundButton.setImageResource(playActivity.getResources().getIdentifier("sound_" + (soundSetting ? "on" : "off"), "drawable", playActivity.getPackageName()));
        soundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon shows the inverted state, like the music toggle. The click plays only
                // after setEnabled, so it follows the setting just chosen.
                boolean isSoundOn = PreferenceStore.getInstance(playActivity).getBoolean("isSoundOnValue", true);
                soundButton.setImageResource(playActivity.getResources().getIdentifier("sound_" + (isSoundOn ? "off" : "on"), "drawable", playActivity.getPackageName()));
                SoundPlayer.getInstance(playActivity).setEnabled(!isSoundOn);
                PreferenceStore.getInstance(playActivity).putBoolean("isSoundOnValue", !isSoundOn);
                SoundPlayer.getInstance(playActivity).play(R.raw.click);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up its views.
        setContentView(R.layout.dialog_pause);
        initViews();

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // The flag is cleared even when the header or container is null, so later focus changes
        // never retry the ad.
        if (firstFocus) {
            firstFocus = false;
            if (headerLayout!=null && nativeAdContainer!=null) {

                // Measured widths are available once the window has focus; before layout, getWidth
                // returns 0. The container takes the header's width and half of it as height, so a
                // 600 px header gives a 600 x 300 container.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(headerLayout.getWidth(), headerLayout.getWidth() / 2);
                nativeAdContainer.setLayoutParams(params);

                if (!nativeAdShown)
                    showNativeAd(CmsManager.getNativeAd(playActivity, playActivity.getString(R.string.cms_native)));
            }
        }

    }

    /**
     * Does nothing when the ad is null. When the "nativesPause" value is exactly "YES"
     * (case-sensitive), it fills and shows the ad view; for any other value it hides the view.
     */
    private void showNativeAd(NativeAd nativeAd ) {

        if (nativeAd != null) {

            if (GameConfig.getInstance().getValue("nativesPause")!=null && GameConfig.getInstance().getValue("nativesPause").equals("YES")) {

                nativeAdShown = true;
                nativeAdView.setVisibility(View.VISIBLE);
                // Config colours are stored without a leading '#', so one is added here.
                // Color.parseColor throws IllegalArgumentException on a malformed value.
                nativeAdView.setBackgroundColor(Color.parseColor("#" + GameConfig.getInstance().getValue("nativesPauseBgdColor")));
                nativeAdTitle.setText(StringTruncator.truncate(nativeAd.getTitle()));
                nativeAdTitle.setTextColor(Color.parseColor("#" + GameConfig.getInstance().getValue("nativesPauseTitleColor")));

                GradientDrawable shape = new GradientDrawable();
                shape.setShape(GradientDrawable.RECTANGLE);

                // Unlike the "nativesPause" check, this is called without a null check, so
                // getValue must return a non-null value for this key.
                if (GameConfig.getInstance().getValue("nativesPauseCtaRadius").equalsIgnoreCase("YES")) {
                    float radius = DpConverter.dpToPx(5, playActivity);
                    // The eight values are x/y radius pairs for the four corners, each 5 dp
                    // converted to pixels.
                    shape.setCornerRadii(new float[]{radius, radius, radius, radius, radius, radius, radius, radius});
                }

                shape.setColor(Color.parseColor("#" + GameConfig.getInstance().getValue("nativesPauseCtaBgdColor")));
                if (GameConfig.getInstance().getValue("nativesPauseCtaStroke").equalsIgnoreCase("YES")) {
                    // The border is 3 dp wide and is drawn only when the stroke flag is "YES",
                    // ignoring case.
                    shape.setStroke((int) DpConverter.dpToPx(3, playActivity), Color.parseColor("#" + GameConfig.getInstance().getValue("nativesPauseCtaStrokeColor")));
                }

                nativeAdButton.setText(nativeAd.getCallToAction());
                nativeAdButton.setTextColor(Color.parseColor("#" + GameConfig.getInstance().getValue("nativesPauseCtaTextColor")));
                nativeAdButton.setBackgroundDrawable(shape);

                // The ad content stays hidden and the spinner shows until the image finishes
                // loading. On failure or cancellation the listener changes nothing, so these
                // visibilities remain as set here.
                nativeItemRoot.setVisibility(View.INVISIBLE);
                loadingBar.setVisibility(View.VISIBLE);

                String url = nativeAd.getImageUrl();
                ImageLoader.getInstance().displayImage(url, nativeAdImage, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                        loadingBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason reason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                        // Null checks guard the callback, since it arrives asynchronously after
                        // the image loads.
                        if (loadingBar != null && nativeItemRoot!=null) {
                            loadingBar.setVisibility(View.INVISIBLE);
                            nativeItemRoot.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });

                // Title, button and image are the views the ad library treats as clickable inside
                // the whole ad view.
                List<View> clickedViews = new ArrayList<>();
                clickedViews.add(nativeAdTitle);
                clickedViews.add(nativeAdButton);
                clickedViews.add(nativeAdImage);
                nativeAd.registerViews(playActivity, nativeAdView, clickedViews);
                View mustView = nativeAd.getMustView(playActivity);
                // Clears the holder before adding, so a second call does not stack another
                // must-view.
                if (mustViewHolder != null && mustViewHolder.getChildCount() > 0) {
                    mustViewHolder.removeAllViews();
                }
                if (mustView != null && mustViewHolder != null) {
                    mustViewHolder.addView(mustView);
                }
                // Reports the impression by ad id, after the views are registered.
                CmsManager.onNativeAdShown(playActivity, nativeAd.getId());

            }
            else {

                hideNativeAd();
            }
        }

    }

    private void hideNativeAd() {

        nativeAdShown = false;
        // GONE also releases the view's space in the layout, unlike INVISIBLE.
        nativeAdView.setVisibility(View.GONE);
    }
}
