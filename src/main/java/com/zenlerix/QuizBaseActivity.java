/*
 * A base activity for the quiz screens that hooks the CMS ad library's callbacks and the
 * background music into the activity lifecycle. onCreate fills GameConfig's question list when it
 * is empty. The CMS callbacks forward to CmsHelper and show or hide the banner container. onPause
 * stops the shared music player held on UIApplication, and onResume replaces it with a fresh one.
 * onCmsExit decides whether music resumes, based on the current screen and the action that closed.
 */
package com.zenlerix;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.baseball.quiz.appgame.usa.R;
import com.kovacnicaCmsLibrary.CmsActivity;
import com.kovacnicaCmsLibrary.CmsManager;
import com.zenlerix.data.QuestionLoader;
import com.zenlerix.util.CmsHelper;
import com.zenlerix.managers.GameConfig;
import com.zenlerix.managers.PreferenceStore;

public class QuizBaseActivity extends CmsActivity
{
    RelativeLayout bannerLayout;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        loadQuestions();
    }
    public void loadQuestions()
    {
        // Loading happens only while the list is empty, so later activities reuse it. A failure is
        // only printed, and the next onCreate tries again if the list is still empty.
        if(GameConfig.getInstance().questions.size() == 0)
        {
            QuestionLoader questionLoader = new QuestionLoader(QuizBaseActivity.this);
            try
            {
                questionLoader.load();
            }
            catch(Exception exception)
            {
               exception.printStackTrace();
            }
        }
    }

    @Override
    public void onCmsOpened(String value) {
        super.onCmsOpened(value);
        CmsHelper.getInstance().onCmsOpened();
    }

    @Override
    public void onCmsFinished(String value) {
        super.onCmsFinished(value);

        CmsHelper.getInstance().onCmsFinished();
    }

    @Override
    public void onCmsStarted() {
        super.onCmsStarted();

        // The third argument is true only when the config value showLoadingAfterCMSRestart equals
        // YES, ignoring case.
        CmsHelper.getInstance().showAction(this, getString(R.string.cms_app_start), GameConfig.getInstance().getValue("showLoadingAfterCMSRestart").equalsIgnoreCase("YES"));
    }

    @Override
    public void onCmsBannerReady(String value)
    {
        // The banner is placed only if the library returns a view, and the container's old
        // children are removed first so that repeated ready calls do not stack banners.
        ViewGroup adView = CmsManager.getBanner(this, getString(R.string.cms_banner));
        if (adView != null)
        {
            bannerLayout = (RelativeLayout) findViewById(R.id.adView);
            bannerLayout.removeAllViews();
            bannerLayout.setVisibility(View.VISIBLE);
            bannerLayout.addView(adView);
            bannerLayout.requestFocus();
        }
        super.onCmsBannerReady(value);
    }

    @Override
    public void onCmsBannerHidden(String value)
    {
        // bannerLayout is set only once a banner has been placed, so a hide request before that
        // does nothing.
        if(bannerLayout != null) {
            bannerLayout.setVisibility(View.GONE);
        }
    }

    public void stopMusic()
    {
        // Stops the player only when music is marked active and a player exists.
        if(UIApplication.musicActive && UIApplication.musicPlayer != null)
            UIApplication.musicPlayer.stop();
    }

    @Override
    public void onPause()
    {
        // Music stops before super.onPause and resumes before super.onResume.
        stopMusic();
        super.onPause();
    }

    @Override
    public void onResume()
    {
        resumeMusic();
        super.onResume();
    }

    public void resumeMusic()
    {
        // musicActive is set to true every time. A new player is created only if the current one
        // is not playing and the isMusicOnValue preference, true by default, allows music.
        UIApplication.musicActive = true;
        if(UIApplication.musicPlayer != null && !UIApplication.musicPlayer.isPlaying() && PreferenceStore.getInstance(getApplicationContext()).getBoolean("isMusicOnValue", true))
        {
            // a stopped player is not reused, so free it before creating a new one
            UIApplication.musicPlayer.release();
            UIApplication.musicPlayer = MediaPlayer.create(getApplicationContext(), R.raw.bg_music);
            UIApplication.musicPlayer.setLooping(true);
            UIApplication.musicPlayer.setVolume(100, 100);
            UIApplication.musicPlayer.start();
        }
    }
    @Override
    public void onCmsMessage(String messageId) {
        super.onCmsMessage(messageId);
    }

    @Override
    public void onCmsExit(String value)
    {
        super.onCmsExit(value);

        // Exit values matching cms_app_exit or "0" leave the music as it is.
        if(value.equalsIgnoreCase(getString(R.string.cms_app_exit)) || value.equalsIgnoreCase("0"))
            return;

        // Other screens resume music. MainActivity stops it, except for the app-start action
        // before isCreated is set, when it is left alone.
        if(!(this instanceof MainActivity))
            resumeMusic();
        else
        {
            if (value.equalsIgnoreCase(getString(R.string.cms_app_start)))
            {
               if(((MainActivity) this).isCreated)
                   stopMusic();
            }
            else
                stopMusic();
        }
    }

    @Override
    public void onNativeAdReady(String value)
    {
        super.onNativeAdReady(value);

    }
}
