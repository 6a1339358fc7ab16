/*
 * Process-wide setup that runs when the application starts. It prepares the looping background
 * music player shared through static fields and measures the screen into static size and scale
 * values. It also initializes the CMS library from two YES/NO string resources, registers ad test
 * devices and configures the shared image loader. Activities read musicPlayer, musicActive and the
 * screen values directly from these statics.
 */
package com.zenlerix;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.baseball.quiz.appgame.usa.R;
import com.facebook.ads.AdSettings;
import com.kovacnicaCmsLibrary.CmsManager;

public class UIApplication extends Application
{
    /**
     * Shared with QuizBaseActivity, which stops it on pause and replaces it with a new player on
     * resume.
     */
    public static MediaPlayer musicPlayer;
    public static float scaleFactor;
    public static float screenWidth;
    public static float screenHeight;
    public static double screenSizeInches;
    public static double screenDiagonalInches;
    /**
     * Starts true, and QuizBaseActivity sets it to true again on every resume.
     */
    public static boolean musicActive = true;

    @Override
    public void onCreate()
    {
        super.onCreate();
        // The first player is released at once and replaced by one created from bg_music. It is
        // not started here; playback begins when resumeMusic swaps in yet another player.
        musicPlayer = new MediaPlayer();
        musicPlayer.release();
        musicPlayer = MediaPlayer.create(getApplicationContext(), R.raw.bg_music);
        musicPlayer.setLooping(true);
        musicPlayer.setVolume(100, 100);

        UIApplication.screenSizeInches =  computeScreenSize(getApplicationContext());

        // Each flag is true only when its string resource equals YES, ignoring case.
        CmsManager.init(getString(R.string.CMSfromServer).equalsIgnoreCase("YES"), getString(R.string.crossPromotion).equalsIgnoreCase("YES"));

        // Registers device ids with AdSettings so that those devices receive test ads.
        AdSettings.addTestDevice("a302a2748dcefebce1d62e1a840a4bca");
        AdSettings.addTestDevice("eca12d540a2116eb962fcc28091cbef5");
        AdSettings.addTestDevice("410280d2fe58bdb324d418d17bdab050");
        AdSettings.addTestDevice("537DB7B75D936D3B9309FC171CF732C6");
        AdSettings.addTestDevice("0EAB152358A5F1232120F3EFB1A0841E");
        AdSettings.addTestDevice("80608fe8c3da50845a0e08546055d102");
        AdSettings.addTestDevice("39563592f187877aa63ce28e45d6117b");
        AdSettings.addTestDevice("359746c9dfa1876653770890d5b0570b");
        AdSettings.addTestDevice("a9b19d8b7cfeec38285c70b0ea7c0cd8");

        initImageLoader();
    }

    private void initImageLoader()
    {
        // Images are cached in memory, scaled exactly to their target size and decoded as RGB_565,
        // which uses 2 bytes per pixel. Disk cache file names are MD5 hashes of the image URIs.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).defaultDisplayImageOptions(defaultOptions)
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .build();
        ImageLoader.getInstance().init(config);
    }

    public static double computeScreenSize(Context context)
    {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);

        int w = dm.widthPixels;
        int h = dm.heightPixels;
        int dens = dm.densityDpi;

        // The diagonal in inches is the pixel size over density dpi. For example, 1080x1920 at 480
        // dpi gives 2.25 by 4.0 inches, a diagonal of about 4.59.
        double wi = (double) w / (double) dens;
        double hi = (double) h / (double) dens;
        double x = Math.pow(wi,2);
        double y = Math.pow(hi,2);
        double screenInches = Math.sqrt(x+y);

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int widthPixels = metrics.widthPixels;
        int heightPixels = metrics.heightPixels;

        // A second diagonal, computed from the resource metrics, is the one that drives
        // scaleFactor.
        screenDiagonalInches = Math.sqrt(
                (widthPixels * widthPixels)
                        + (heightPixels * heightPixels)) / metrics.densityDpi;

        DisplayMetrics disp = context.getResources().getDisplayMetrics();
        // scaleFactor starts at the display density and is doubled above 9 inches or multiplied by
        // 1.5 above 6. For example, density 2.0 on a 7-inch screen gives 3.0.
        scaleFactor = disp.density;
        // larger screens get a bigger scale factor
        if(screenDiagonalInches > 9)
            scaleFactor *= 2;
        else if(screenDiagonalInches > 6)
            scaleFactor *= 1.5;


        Display display = windowManager.getDefaultDisplay();
        // Width and height come from the default display in pixels, while the method returns the
        // first diagonal, which onCreate stores as screenSizeInches.
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        return screenInches;
    }


}
